/*
 * Tests PostModel. Its constructor refuses a window that ends before it starts. Loading a post
 * list skips '#' and blank lines and turns a malformed pathname into a null slot with a
 * SyntaxError statistic. Saving writes only the valid entries, one per line, each ended with the
 * platform line separator.
 */
package hec.data.extractpost;

import static org.junit.jupiter.api.Assertions.*;

import hec.data.tx.InvalidTimeWindowException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PostModelTest {
	static final String P1 = "a.Flow.Inst.1Hour.0.raw;/R/A/FLOW//1HOUR/RAW/";
	static final String P2 = "b.Stage.Inst.1Hour.0.raw;/R/B/STAGE//1HOUR/RAW/";

	@Test
	void loadsAndSavesPostList(@TempDir Path dir) throws Exception {
		String path = dir.resolve("p.lst").toString();
		TimeZone tz = TimeZone.getTimeZone("UTC");
		// A start of 10 and an end of 9 are refused at construction.
		assertThrows(InvalidTimeWindowException.class, () -> new PostModel(null, path, 10, 9, tz));

		// The last line's pathname has only three parts.
		Files.writeString(Path.of(path), "# posts\n" + P1 + "\n\n" + P2 + "\nb;/too/few/parts/\n");
		PostModel m = new PostModel(null, path, 0, 10, tz);
		assertTrue(m.loadFromFile());
		assertEquals(3, m.size());
		assertEquals(P1, m.get(0).toString());
		assertEquals(P2, m.get(1).toString());
		assertNull(m.get(2));
		assertSame(m.get(1), m.get(P2));
		ListStatisticsModel stats = m.getStatistics();
		// Valid slots get a PostStatistic whose toString matches the entry.
		assertTrue(stats.get(0) instanceof PostStatistic);
		assertEquals(P2, stats.get(1).toString());
		assertTrue(stats.get(2) instanceof SyntaxError);

		// The saved file holds just the two valid entries, so the reload has size 2 and no null
		// slot.
		assertTrue(m.saveToFile());
		String nl = System.lineSeparator();
		assertEquals(P1 + nl + P2 + nl, Files.readString(Path.of(path)));
		PostModel back = new PostModel(null, path, 0, 10, tz);
		assertTrue(back.loadFromFile());
		assertEquals(2, back.size());
		assertEquals(P2, back.get(1).toString());
	}
}
