/*
 * Tests how TimeWindowFileReader finds byte offsets in text logs whose lines start with an "HH:mm"
 * time. Each test writes ASCII lines ending in "\n" to a temp file and computes the expected
 * offsets with offsetOf. It checks findStartOffset, which gives the offset of the first line of a
 * minute. It checks findEndOffset, which gives the last byte before the next minute's first line.
 * Failures are expected as FileOffsetError codes.
 */
package hec.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.io.FileOffsetError;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimeWindowFileReaderTest
{
	@TempDir
	Path _dir;

	private File write(String name, List<String> lines) throws IOException
	{
		Path path = _dir.resolve(name);
		Files.write(path, (String.join("\n", lines) + "\n").getBytes(StandardCharsets.US_ASCII));
		return path.toFile();
	}

	/**
	 * Adds each earlier line's length plus one for its "\n". For lines "ab" and "c", index 2 gives
	 * 3 + 2 = 5. This holds only because write uses one-byte ASCII characters and "\n" separators.
	 */
	private static long offsetOf(List<String> lines, int index)
	{
		long offset = 0;
		for (int i = 0; i < index; i++)
		{
			offset += lines.get(i).length() + 1;
		}
		return offset;
	}

	@Test
	void findsTheWindowOfALog() throws IOException
	{
		List<String> lines = new ArrayList<>();
		for (int minute = 0; minute < 60; minute++)
		{
			lines.add(String.format("10:%02d:00: first message of the minute", minute));
			lines.add(String.format("10:%02d:30: second message of the minute", minute));
		}
		File file = write("log.txt", lines);
		TimeWindowFileReader reader = new TimeWindowFileReader();
		long start = reader.findStartOffset(file, "10:20");
		assertEquals(offsetOf(lines, 40), start);
		assertEquals(offsetOf(lines, 52) - 1, reader.findEndOffset(file, "10:25", start));
		// "11:00" comes after the last minute in the log, so no start can be found.
		assertEquals(FileOffsetError.SPECIFIED_DATA_NOT_FOUND.getErrorCode(), reader.findStartOffset(file, "11:00"));
		assertEquals(FileOffsetError.INVALID_ARGUMENTS.getErrorCode(), reader.findStartOffset(file, ""));
		File untimed = write("plain.txt", List.of("no time here", "nor here"));
		// A file whose lines carry no leading time is expected to give INVALID_ARGUMENTS, like an
		// empty time does.
		assertEquals(FileOffsetError.INVALID_ARGUMENTS.getErrorCode(), reader.findStartOffset(untimed, "10:00"));
	}

	/**
	 * Every minute of small logs, with continuation lines and with the minute on the first lines,
	 * is found at its first line, and its end at the last line before the next minute.
	 */
	@Test
	void findsEveryMinuteOfSmallLogs() throws IOException
	{
		List<List<String>> logs = List.of(
				List.of("09:59:00:a", "10:00:00:b", "10:00:30:c", "10:01:00:d", "10:02:00:e"),
				List.of("10:00:00:a", "10:00:30:b", "10:01:00:c", "10:02:00:d"),
				List.of("10:00:00:a", "10:01:00:b", "10:02:00:" + "x".repeat(60)),
				List.of("10:00:00:a", "  continued", "10:01:00:b", "  continued", "  continued",
						"10:02:00:c", "  continued", "10:03:00:d", "  continued", "10:04:00:e", "  continued",
						"10:05:00:f", "  continued", "  continued", "10:06:00:g"));
		TimeWindowFileReader reader = new TimeWindowFileReader();
		int n = 0;
		for (List<String> lines : logs)
		{
			File file = write("log" + n++ + ".txt", lines);
			for (int i = 0; i < lines.size(); i++)
			{
				// The first five characters are the "HH:mm" minute. On a continuation line they
				// begin with spaces, so the digit check below skips that line.
				String minute = lines.get(i).substring(0, 5);
				// Skips continuation lines and lines whose minute an earlier line already started,
				// so each minute is tested once, from its first line.
				if (!Character.isDigit(minute.charAt(0)) || i > 0 && lines.get(i - 1).startsWith(minute))
				{
					continue;
				}
				// Moves past continuation lines and lines of the same minute. next stops at the
				// next minute's first line or at lines.size(). offsetOf(lines.size()) is the file
				// length, so the last minute is expected to end on the final "\n".
				int next = i + 1;
				while (next < lines.size() && !Character.isDigit(lines.get(next).charAt(0))
						|| next < lines.size() && lines.get(next).startsWith(minute))
				{
					next++;
				}
				long start = reader.findStartOffset(file, minute);
				assertEquals(offsetOf(lines, i), start, file.getName() + " start " + minute);
				assertEquals(offsetOf(lines, next) - 1, reader.findEndOffset(file, minute, start),
						file.getName() + " end " + minute);
			}
		}
	}
}
