/*
 * Tests ExtractModel, which reads and writes extract list files either straight from a path or
 * through an RmiFileManager. Option lines in the list set values for the entries that follow them,
 * and bad lines become null slots with SyntaxError statistics at the same index. A save followed
 * by a reload must reproduce every entry along with its options, and a reload must drop the
 * entries that were loaded before.
 */
package hec.data.extractpost;

import static org.junit.jupiter.api.Assertions.*;

import hec.csinterface.RmiFileManager;
import hec.io.Identifier;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtractModelTest {
	static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	static final String A = "a.Flow.Inst.1Hour.0.raw;/R/A/FLOW//1HOUR/RAW/";
	static final String C = "c.Flow.Inst.1Hour.0.raw;/R/C/FLOW//1HOUR/RAW/";
	/**
	 * Lines starting with '#' or '!' and blank lines are skipped. Option lines apply to the
	 * entries after them. The spaces around ';' in the b entry are trimmed away. The line with
	 * "many" and the line with no ';' become syntax errors. Before any option is set, A shows 1
	 * interval, 0 minutes and SI, and C ends with 0 intervals and 30 minutes rather than the
	 * earlier 5.
	 */
	static final String LIST = "# extract list\n\nPreserveRejectedAndMissingValues=false\n" + A + "\n"
			+ "MaximumIntervalsOverWhichToInterpolate=5\nUnitSystem=English\n! comment\n"
			+ "  b.Stage.Inst.1Hour.0.raw ; /R/B/STAGE//1HOUR/RAW/\n"
			+ "MaximumIntervalsOverWhichToInterpolate=many\n"
			+ "MaximumTimeInMinutesOverWhichToInterpolate=30\nno pathname here\n" + C + "\n";

	@TempDir
	Path dir;

	/** A file service on this machine, as an application would hand one in. */
	static class LocalFileManager implements RmiFileManager {
		@Override
		public Identifier openFile(String caller, Identifier file) {
			return ((File) file.getFile()).exists() ? file : null;
		}

		@Override
		public Identifier newFile(String caller, Identifier file) {
			return file;
		}

		@Override
		public boolean fileExists(String path) {
			return new File(path).exists();
		}
	}

	/**
	 * The time window runs from 0 to one hour (3,600,000 ms) in UTC, and the file lives in the
	 * per-test temp directory.
	 */
	ExtractModel model(RmiFileManager fm, String name) throws Exception {
		return new ExtractModel(fm, dir.resolve(name).toString(), 0, 3_600_000, UTC);
	}

	/**
	 * Adds the four option values to toString, so comparisons also cover options that toString
	 * leaves out.
	 */
	static String options(Extract e) {
		return e + " " + e.getPreserveRejectedAndMissingValues() + " " + e.getMaxIntervalsOverWhichToInterpolate()
				+ " " + e.getMaxTimeInMinutesOverWhichToInterpolate() + " " + e.getUnitSystem();
	}

	/**
	 * Skips null slots, so syntax-error lines take no part in comparing saved and reloaded models.
	 */
	static List<String> entries(ExtractModel m) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < m.size(); i++) {
			if (m.get(i) != null) list.add(options(m.get(i)));
		}
		return list;
	}

	@Test
	void loadsAndSavesLocalFile() throws Exception {
		Files.writeString(dir.resolve("x.lst"), LIST);
		ExtractModel m = model(null, "x.lst");
		assertTrue(m.loadFromFile());
		// There are five slots: three entries plus two syntax errors, each kept at its line's
		// position among the entries.
		assertEquals(5, m.size());
		assertEquals(A + " false 1 0 SI", options(m.get(0)));
		assertEquals("b.Stage.Inst.1Hour.0.raw;/R/B/STAGE//1HOUR/RAW/ false 5 0 English", options(m.get(1)));
		assertNull(m.get(2));
		assertNull(m.get(3));
		assertEquals(C + " false 0 30 English", options(m.get(4)));
		// Looking up the full "tsid;pathname" text gives the same object as looking it up by
		// index.
		assertSame(m.get(4), m.get(C));
		assertNull(m.get("x;/A/B/C/D/E/F/"));

		// Statistics follow the model index for index: an ExtractStatistic for each entry and a
		// SyntaxError that quotes the bad text.
		ListStatisticsModel stats = m.getStatistics();
		assertEquals(5, stats.size());
		for (int i : new int[] {0, 1, 4}) {
			assertTrue(stats.get(i) instanceof ExtractStatistic);
			assertEquals(m.get(i).toString(), stats.get(i).toString());
		}
		assertTrue(stats.get(2) instanceof SyntaxError);
		assertTrue(stats.get(2).toString().contains("many"));
		assertTrue(stats.get(3).toString().contains("no pathname here"));

		// the minutes limit of the last entry must survive the save
		assertSavedAs(m, m, null, "x.lst");
	}

	/**
	 * Saves, reloads into a fresh model with the given manager, and compares the non-null entries
	 * together with their options.
	 */
	void assertSavedAs(ExtractModel expected, ExtractModel saving, RmiFileManager fm, String name) throws Exception {
		assertTrue(saving.saveToFile());
		ExtractModel back = model(fm, name);
		assertTrue(back.loadFromFile());
		assertEquals(entries(expected), entries(back));
	}

	@Test
	void loadsAndSavesThroughFileManager() throws Exception {
		RmiFileManager fm = new LocalFileManager();
		ExtractModel m = model(fm, "x.lst");
		assertFalse(m.loadFromFile());
		Files.writeString(dir.resolve("x.lst"), LIST);
		assertTrue(m.loadFromFile());

		ExtractModel copy = model(fm, "new.lst");
		List<ListParameter> params = new ArrayList<>();
		for (int i = 0; i < m.size(); i++) params.add(m.getListParameter(i));
		// With an empty statistics list addAll returns false; the same parameters with the
		// source's statistics are accepted.
		assertFalse(copy.addAll(params, List.of()));
		assertTrue(copy.addAll(params, m.getStatistics()));
		assertSavedAs(m, copy, fm, "new.lst");
	}

	@Test
	void reloadForgetsOldEntries() throws Exception {
		Path f = dir.resolve("x.lst");
		Files.writeString(f, LIST);
		ExtractModel m = model(null, "x.lst");
		assertTrue(m.loadFromFile());
		assertNotNull(m.get(A));
		// After the file is rewritten with only a comment, the size is 0 and lookup by name fails,
		// so loading clears both the slots and the name index.
		Files.writeString(f, "# emptied\n");
		assertTrue(m.loadFromFile());
		assertEquals(0, m.size());
		assertNull(m.get(A));
	}
}
