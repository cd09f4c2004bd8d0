/*
 * Finds byte offsets in a text file whose lines begin with a clock time, so that the lines of a
 * time window can be cut out by offset. findStartOffset and findEndOffset each open the file,
 * parse the requested time and call findTimeOffset. findTimeOffset checks that one of the opening
 * lines carries a time, then binary-searches byte positions for any line with exactly that time.
 * From that hit, the start search walks backwards in fixed blocks and then forwards to the first
 * line with that time, while the end search walks forward to where that time stops. The binary
 * search assumes line times rise through the file, and callers here treat any negative result as a
 * FileOffsetError code.
 */
package hec.server;

import com.google.common.flogger.FluentLogger;

import hec.io.FileOffsetError;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeWindowFileReader {

  private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();

  private static final int DEFAULT_TIMESTAMP_FILE_IDENTIFICATION_LINES = 20;
  /**
   * Read from the system property; Integer.getInteger falls back to 20 when the property is absent
   * or is not an integer.
   */
  private static final int TIMESTAMP_FILE_IDENTIFICATION_LINES = Integer
      .getInteger("TimeWindowFileReader.identifylogfile.lines", DEFAULT_TIMESTAMP_FILE_IDENTIFICATION_LINES);
  /**
   * A line counts as timestamped only when it starts with three colon-separated two-digit groups,
   * then a colon and at least one more character.
   */
  private static final Pattern TIME_PATTERN = Pattern.compile("^[0-9][0-9]:[0-9][0-9]:[0-9][0-9]:.+$");
  private static final String TIME_FORMAT = "HH:mm";
  private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern(TIME_FORMAT);
  /**
   * Only the first five characters ("HH:mm") of a matching line are parsed, so seconds are ignored
   * and times are compared per minute; for example "12:34:56:msg" parses as 12:34.
   */
  private static final int TIME_FORMAT_LENGTH = TIME_FORMAT.length();
  /**
   * Used to step back from the start of one line to the end of the previous one: 1 for "\n" and 2
   * for "\r\n". RandomAccessFile.readLine accepts any separator, so this assumes the file uses the
   * platform's separator.
   */
  private static final int NEWLINE_LENGTH = System.lineSeparator().length();

  /**
   * Returns the offset of the first line whose time equals startTimeString, or an error code for
   * null or empty arguments, a failed search or an I/O failure.
   */
  public long findStartOffset(File file, String startTimeString) {

    if (file == null) {
      LOGGER.atFine().log("file is null. returning");
      return FileOffsetError.INVALID_ARGUMENTS.getErrorCode();
    }
    if (startTimeString == null) {
      LOGGER.atFine().log("start time is null. returning.");
      return FileOffsetError.INVALID_ARGUMENTS.getErrorCode();
    }
    if (startTimeString.isEmpty()) {
      LOGGER.atFine().log("Start time is empty");
      return FileOffsetError.INVALID_ARGUMENTS.getErrorCode();
    }

    // ISO parsing throws an unchecked DateTimeParseException on malformed input, and that
    // exception is not caught here.
    final LocalTime start = LocalTime.parse(startTimeString);

    LOGGER.atFine().log("File %s starting at %s", file, start);

    try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
      // The binary search lands on some line with the start time, not necessarily the first one,
      // which is why the backward walk follows.
      final long startOffset = findTimeOffset(0, start, raf);
      LOGGER.atFine().log("Found start offset: %s", startOffset);
      if (startOffset < 0) {
        LOGGER.atFine().log("Start offset is invalid. Abort.");
        return startOffset;
      }
      long calculatedOffset = startOffset;
      long previousCalculatedOffset = startOffset;
      long lineOffset = startOffset;
      boolean lastOffsetWasValid = false;
      // Step backwards in 2048-byte blocks until a line with a different time is found
      while (!lastOffsetWasValid) {
        // Example: with a hit at 5000 the walk probes 2952, then 904, then 0 (clamped from -1144),
        // and the next pass stops at the check below.
        previousCalculatedOffset = calculatedOffset;
        calculatedOffset = previousCalculatedOffset - 2048;
        LOGGER.atFiner().log("New calcualted offset: %s", calculatedOffset);
        if (calculatedOffset < 0) {
          LOGGER.atFiner().log("Corrected offset to 0");
          calculatedOffset = 0;
        }
        // Both offsets are 0 only after a probe at the file's beginning has already failed to
        // leave the time, so further stepping is pointless and the forward scan starts at line 1.
        if (previousCalculatedOffset == 0 && calculatedOffset == 0) {
          LOGGER.atFiner().log("Read first line multiple times. Specified time begins at beginning of file.");
          raf.seek(0);
          break;
        }
        LOGGER.atFiner().log("Seeking back to %s", calculatedOffset);
        raf.seek(calculatedOffset);
        // Seeking usually lands mid-line, so the rest of that line is discarded to reach a line
        // boundary.
        String partialLine = raf.readLine();
        LOGGER.atFiner().log("Read partial line %s", partialLine);
        lineOffset = raf.getFilePointer();
        LOGGER.atFiner().log("Line offset (start of next line): %s", lineOffset);
        String line = raf.readLine();
        LOGGER.atFiner().log("Read complete line: %s", line);
        final Matcher timeMatcher = getLineTimeIdentificationPattern().matcher(line);
        if (timeMatcher.matches()) {
          LOGGER.atFiner().log("Line matches.");
          final LocalTime localTime =
              LocalTime.parse(line.substring(0, getTimeFormatLength()), getTimeFormatter());
          LOGGER.atFiner().log("Parsed time %s", localTime);
          final int comparisonResult = localTime.compareTo(start);
          LOGGER.atFiner().log("Comparison Result: %s", comparisonResult);
          // Only a timestamped line with a different time ends the walk. Lines without a
          // timestamp, or with the same time, keep the walk stepping back.
          if (comparisonResult != 0) {
            lastOffsetWasValid = true;
          }
        }
      }
      // Scan forward for the first line carrying the start time
      lineOffset = raf.getFilePointer();
      // The forward scan begins just past the line that ended the backward walk, or at the
      // beginning of the file.
      for (String line = raf.readLine(); line != null; line = raf.readLine()) {
        LOGGER.atFiner().log("Current line offset %s", lineOffset);
        LOGGER.atFiner().log("Read line %s", line);
        final Matcher timeMatcher = getLineTimeIdentificationPattern().matcher(line);
        if (timeMatcher.matches()) {
          LOGGER.atFiner().log("Line matches.");
          final LocalTime localTime =
              LocalTime.parse(line.substring(0, getTimeFormatLength()), getTimeFormatter());
          LOGGER.atFiner().log("Parsed time %s", localTime);
          final int comparisonResult = localTime.compareTo(start);
          LOGGER.atFiner().log("Comparison result: %s", comparisonResult);
          if (comparisonResult == 0) {
            LOGGER.atFiner().log("Time matches. Returning current line offset %s", lineOffset);
            return lineOffset;
          } LOGGER.atFiner().log("Time doesn't match. Moving to next line.");
        }
        // Taken after the read, so it holds the start of the next line for the following
        // iteration.
        lineOffset = raf.getFilePointer();
      }
      // Reached only when end of file comes before any line with the start time.
      return FileOffsetError.UNKNOWN.getErrorCode();
    } catch (IOException exception) {
      LOGGER.atSevere().withCause(exception).log();
      return FileOffsetError.IO_EXCEPTION.getErrorCode();
    }
  }

  /**
   * Returns the offset just past the content of the last line that still has endTimeString's time,
   * searching no earlier than fileStartOffset.
   */
  public long findEndOffset(File file, String endTimeString, long fileStartOffset) {
    if (file == null) {
      LOGGER.atFine().log("file is null. returning");
      return FileOffsetError.INVALID_ARGUMENTS.getErrorCode();
    }
    if (endTimeString == null) {
      LOGGER.atFine().log("start time is null. returning.");
      return FileOffsetError.INVALID_ARGUMENTS.getErrorCode();
    }
    if (endTimeString.isEmpty()) {
      LOGGER.atFine().log("Start time is empty");
      return FileOffsetError.INVALID_ARGUMENTS.getErrorCode();
    }

    final LocalTime end = LocalTime.parse(endTimeString);

    LOGGER.atFine().log("File %s ends at %s", file, end);

    try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
      // fileStartOffset bounds the binary search from below, so the end is looked for only after
      // the window's start.
      final long endOffset = findTimeOffset(fileStartOffset, end, raf);
      LOGGER.atFine().log("Binary search found offset %s", endOffset);
      if (endOffset < 0) {
        LOGGER.atFine().log("Offset is < 0, time not found, returning.");
        return endOffset;
      }
      LOGGER.atFine().log("Seeking to offset %s", endOffset);
      raf.seek(endOffset);
      long lineOffset = endOffset;
      long lastValidLineEnd = lineOffset;
      // Lines without a timestamp do not stop the scan, so they stay inside the window.
      for (String line = raf.readLine(); line != null; line = raf.readLine()) {
        LOGGER.atFiner().log("Current line offset %s, last valid %s", lineOffset, lastValidLineEnd);
        LOGGER.atFiner().log("Read line %s", line);
        final Matcher timeMatcher = getLineTimeIdentificationPattern().matcher(line);
        if (timeMatcher.matches()) {
          LOGGER.atFiner().log("Line matches.");
          final LocalTime localTime =
              LocalTime.parse(line.substring(0, getTimeFormatLength()), getTimeFormatter());
          LOGGER.atFiner().log("Parsed time %s", localTime);
          final int comparisonResult = localTime.compareTo(end);
          LOGGER.atFiner().log("Comparison result: %s", comparisonResult);
          // Example: with "\n" endings, if the previous line starts at 100 and holds 20
          // characters, this line starts at 121 and 120 is returned, the position of the
          // separator.
          if (comparisonResult != 0) {
            LOGGER.atFiner()
                .log("Time doesn't match. Returning end of last line %s",
                    lineOffset - getNewlineLength());
            return lineOffset - getNewlineLength();
          }
          LOGGER.atFiner().log("Time matches. Moving to next line.");
          lastValidLineEnd = lineOffset;
        }
        lineOffset = raf.getFilePointer();
      }
      // At end of file lineOffset equals the file length, so this subtracts the newline length
      // just as the mismatch case does, when the last line ends with one.
      raf.seek(lineOffset - 1);
      final long lastLineEnd = raf.read() == '\n' ? lineOffset - getNewlineLength() : lineOffset;
      LOGGER.atFine().log("Hit EoF. Returning end of last line %s", lastLineEnd);
      return lastLineEnd;
    } catch (IOException exception) {
      LOGGER.atSevere().withCause(exception).log();
      return FileOffsetError.IO_EXCEPTION.getErrorCode();
    }
  }

  // Binary search over byte offsets for a line whose time equals the given time
  protected long findTimeOffset(long start, LocalTime time, RandomAccessFile randomAccessFile)
      throws IOException {
    // This check moves the file pointer. That is harmless here because readNextLine starts false,
    // so the first pass always seeks.
    if (!isTimestampedFile(randomAccessFile)) {
      LOGGER.atFine().log("Not a timestamped file.");
      return FileOffsetError.INVALID_ARGUMENTS.getErrorCode();
    }
    LOGGER.atFine().log("Finding offset for File %s for time %s", randomAccessFile, time);
    long startOffset = start;
    if (startOffset < 0) {
      LOGGER.atWarning().log("Invalid start parameter %s. Resetting to 0.", start);
      startOffset = 0;
    }

    // Inclusive last byte. An empty file gives -1, so the loop never runs and
    // SPECIFIED_DATA_NOT_FOUND is returned.
    long endOffset = randomAccessFile.length() - 1;

    LOGGER.atFine().log("Initial end offset is %s, initial start offset is %s", endOffset, startOffset);
    randomAccessFile.seek(startOffset);
    final String firstLine = randomAccessFile.readLine();
    if (firstLine != null && getLineTimeIdentificationPattern().matcher(firstLine).matches()
        && LocalTime.parse(firstLine.substring(0, getTimeFormatLength()), getTimeFormatter()).equals(time)) {
      return startOffset;
    }
    int iterations = 0;
    boolean readNextLine = false;
    while (endOffset > startOffset) {
      LOGGER.atFiner().log("Starting iteration with start %s end %s", startOffset, endOffset);
      // Example: for a 1000-byte file, the first probe is (0 + 999) / 2 = 499.
      final long filePointerPosition = (startOffset + endOffset) / 2;
      // After an untimed line the bounds are unchanged, so seeking would probe the same midpoint
      // again. Reading instead continues from the current pointer, further into the file.
      if (readNextLine) {
        LOGGER.atFiner().log("Reading next line, previous line not valid.");
      } else {
        LOGGER.atFiner().log("Seeking to new pos: %s", filePointerPosition);
        randomAccessFile.seek(filePointerPosition);
      }
      LOGGER.atFiner().log("Seeking to start of line");
      // Discarding to the line boundary means the line holding the probe byte is not examined; the
      // line at the lower bound is checked before the loop. After an untimed line the pointer is
      // already at a line boundary.
      String partialLine = readNextLine ? null : randomAccessFile.readLine();
      LOGGER.atFiner().log("Read possibly incomplete line: %s", partialLine);
      final long beginningOfLinePos = randomAccessFile.getFilePointer();
      LOGGER.atFiner().log("Advanced to start of line at new pos: %s", beginningOfLinePos);
      final String line = randomAccessFile.readLine();
      LOGGER.atFiner().log("Read line %s", line);

      // A probe inside the last line reaches the end of the file: no line starts after it.
      if (line == null) {
        endOffset = filePointerPosition - 1;
        readNextLine = false;
        continue;
      }

      final Matcher timeMatcher = getLineTimeIdentificationPattern().matcher(line);
      if (timeMatcher.matches()) {
        readNextLine = false;
        LOGGER.atFiner().log("Matches TIME_PATTERN");
        final LocalTime localTime =
            LocalTime.parse(line.substring(0, getTimeFormatLength()), getTimeFormatter());
        LOGGER.atFiner().log("Parsed time %s", localTime);
        final int comparisonResult = localTime.compareTo(time);

        LOGGER.atFiner().log("comparisonResult: %s", comparisonResult);

        if (comparisonResult == 0) {
          LOGGER.atFine().log("Found position %s in %s iterations", beginningOfLinePos, iterations);
          return beginningOfLinePos;
        } else if (comparisonResult >= 1) {
          // The later time means the target lies before the probe, so the upper half is dropped.
          // The lower bound is moved the same way in the other branch.
          endOffset = filePointerPosition - 1;
          LOGGER.atFiner().log("Reversing farther back into the file. New endOffset: %s", endOffset);
        } else {
          LOGGER.atFiner().log("Advancing further into the file. New startOffset: %s", startOffset);
          startOffset = filePointerPosition + 1;
        }
      } else {
        LOGGER.atFiner().log("Does NOT match TIME_PATTERN. Skipping to next line.");
        readNextLine = true;
      }
      iterations++;
    }
    LOGGER.atFine().log("Terminating search. Start is %s, end is %s. Invalid.", startOffset, endOffset);
    return FileOffsetError.SPECIFIED_DATA_NOT_FOUND.getErrorCode();
  }

  /**
   * Reports whether any of the first N lines, counted from offset 0, matches the time pattern. A
   * short file ends the check early and returns false.
   */
  protected boolean isTimestampedFile(RandomAccessFile raf) throws IOException {
    int attempts = getTimestampFileIdentficationLineCount();
    // Zero is accepted and makes this method always return false. Only negative counts fall back
    // to the default.
    if (attempts < 0) {
      LOGGER.atWarning()
          .log("Invalid number of identification lines(%s). Using %s.",
              attempts, getDefaultTimestampFileIdentificationLineCount());
      attempts = getDefaultTimestampFileIdentificationLineCount();
    }

    LOGGER.atFine().log("Using %s attempts to identify timestamped file.", attempts);

    // The file pointer is left after the last line read, so callers must seek before their own
    // reads.
    raf.seek(0);

    for (int i = 0; i < attempts; i++) {
      final String line = raf.readLine();

      if (line == null) {
        LOGGER.atFine().log("Hit EOF on iteration %s", i);
        break;
      }

      final Matcher timeMatcher = getLineTimeIdentificationPattern().matcher(line);
      if (timeMatcher.matches()) {
        LOGGER.atFine().log("File is timestamped file on iteration %s", i);
        return true;
      } else {
        LOGGER.atFiner().log("Did not find timestamp on iteration %s", i);
      }
    }
    LOGGER.atFine().log("Not a timestamped file.");
    return false;
  }

  protected int getTimestampFileIdentficationLineCount() {
    return TIMESTAMP_FILE_IDENTIFICATION_LINES;
  }

  protected int getDefaultTimestampFileIdentificationLineCount() {
    return DEFAULT_TIMESTAMP_FILE_IDENTIFICATION_LINES;
  }

  /**
   * Subclasses can override these hooks, but they must stay consistent: every line the pattern
   * accepts needs at least getTimeFormatLength characters that the formatter can parse.
   */
  protected Pattern getLineTimeIdentificationPattern() {
    return TIME_PATTERN;
  }

  protected DateTimeFormatter getTimeFormatter() {
    return TIME_FORMATTER;
  }

  protected int getTimeFormatLength() {
    return TIME_FORMAT_LENGTH;
  }

  protected int getNewlineLength() {
    return NEWLINE_LENGTH;
  }
}
