/*
 * Stand-in for the native DSS library (hec.heclib.dss.HecTimeSeries), which cannot be had here.
 * One instance works on one record of a DSS file at a time: its pathname, a time window and the
 * record's data. The file is plain text and holds records keyed by pathname without its D part,
 * each with wall-clock minute times, values, flags, units, type, time zone and supplemental info.
 */
package hec.heclib.dss;

import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intArrayContainer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HecTimeSeries {
    private static final double MISSING = -3.4028234663852886E38;
    private static final int NO_RECORD = -2;
    private static final int IO_ERROR = -3;
    // E part units, largest first, with their minutes.
    private static final String[] UNIT_NAMES = {"YEAR", "MON", "WEEK", "DAY", "HOUR", "MIN"};
    private static final int[] UNIT_MINUTES = {525600, 43200, 10080, 1440, 60, 1};
    private static final Pattern E_PART = Pattern.compile("~?(\\d+)([A-Z]+)");
    private static final int TRI_MONTH = 14400;
    private static final int SEMI_MONTH = 21600;
    private static final LocalDateTime BASE = LocalDateTime.of(1899, 12, 31, 0, 0);

    private String _dssFileName;
    private final DSSPathname _pathname = new DSSPathname("");
    private HecTime _startTime = new HecTime();
    private HecTime _endTime = new HecTime();
    protected RecordData _recordData = new RecordData();

    // The data of the record being written or just read; in the file, one record.
    protected static class RecordData {
        private int[] _times;
        private double[] _values;
        private int[] _flags;
        private String _units = "";
        private String _type = "";
        private TimeZone _timeZone;
        public String supplementalInfo;

        private NavigableMap<Integer, Sample> samples() {
            NavigableMap<Integer, Sample> samples = new TreeMap<>();
            for (int i = 0; _values != null && i < _values.length; ++i) {
                samples.put(_times[i], new Sample(_values[i], _flags != null && i < _flags.length ? _flags[i] : 0));
            }
            return samples;
        }

        private void setSamples(Map<Integer, Sample> samples) {
            _times = new int[samples.size()];
            _values = new double[samples.size()];
            _flags = new int[samples.size()];
            int i = 0;
            for (Map.Entry<Integer, Sample> entry : samples.entrySet()) {
                _times[i] = entry.getKey();
                _values[i] = entry.getValue().value();
                _flags[i++] = entry.getValue().flag();
            }
        }
    }

    private record Sample(double value, int flag) {
    }

    public void setDSSFileName(String dssFileName) {
        _dssFileName = dssFileName;
    }

    public void setPathname(String pathname) {
        _pathname.set(pathname);
    }

    public String pathname() {
        return _pathname.pathname();
    }

    public String bPart() {
        return _pathname.part(DSSPathname.B);
    }

    public String cPart() {
        return _pathname.part(DSSPathname.C);
    }

    public String ePart() {
        return _pathname.part(DSSPathname.E);
    }

    public String fPart() {
        return _pathname.part(DSSPathname.F);
    }

    public void setAPart(String part) {
        _pathname.setPart(DSSPathname.A, part);
    }

    public void setBPart(String part) {
        _pathname.setPart(DSSPathname.B, part);
    }

    public void setCPart(String part) {
        _pathname.setPart(DSSPathname.C, part);
    }

    public void setEPart(String part) {
        _pathname.setPart(DSSPathname.E, part);
    }

    public void setFPart(String part) {
        _pathname.setPart(DSSPathname.F, part);
    }

    // Names the interval in the largest unit that divides it: 60 gives 1HOUR, 90 gives 90MIN;
    // semi- and tri-months have names of their own.
    public void setInterval(int minutes) {
        if (minutes == SEMI_MONTH || minutes == TRI_MONTH) {
            setEPart(minutes == SEMI_MONTH ? "SEMI-MONTH" : "TRI-MONTH");
            return;
        }
        int unit = 0;
        while (minutes % UNIT_MINUTES[unit] != 0) {
            ++unit;
        }
        setEPart(minutes / UNIT_MINUTES[unit] + UNIT_NAMES[unit]);
    }

    // The E part's interval in minutes; 0 for an irregular (IR-) or unreadable E part.
    public int interval() {
        String ePart = ePart().toUpperCase(Locale.ROOT);
        if (ePart.matches("~?(SEMI|TRI)-MONTH")) {
            return ePart.contains("SEMI") ? SEMI_MONTH : TRI_MONTH;
        }
        Matcher matcher = E_PART.matcher(ePart);
        if (matcher.matches()) {
            for (int unit = 0; unit < UNIT_NAMES.length; ++unit) {
                if (matcher.group(2).startsWith(UNIT_NAMES[unit])) {
                    return Integer.parseInt(matcher.group(1)) * UNIT_MINUTES[unit];
                }
            }
        }
        return 0;
    }

    public void setStartTime(HecTime startTime) {
        _startTime = startTime;
    }

    public void setEndTime(HecTime endTime) {
        _endTime = endTime;
    }

    public HecTime startTime() {
        return _startTime;
    }

    public HecTime endTime() {
        return _endTime;
    }

    public void setTimes(int[] times) {
        _recordData._times = times;
    }

    public void setData(double[] values) {
        _recordData._values = values;
    }

    public void setFlags(int[] flags) {
        _recordData._flags = flags;
    }

    public int getData(doubleArrayContainer data) {
        data.array = _recordData._values;
        return data.array == null ? 0 : data.array.length;
    }

    public int getTimes(intArrayContainer times) {
        times.array = _recordData._times;
        return times.array == null ? 0 : times.array.length;
    }

    // Greater than zero only when the record read has flags.
    public int getFlags(intArrayContainer flags) {
        flags.array = _recordData._flags;
        return flags.array == null ? 0 : flags.array.length;
    }

    public void setUnits(String units) {
        _recordData._units = units;
    }

    public String units() {
        return _recordData._units;
    }

    public void setType(String type) {
        _recordData._type = type;
    }

    public String type() {
        return _recordData._type;
    }

    public void setTimeZone(TimeZone timeZone) {
        _recordData._timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return _recordData._timeZone;
    }

    public String getSupplementalInfo() {
        return _recordData.supplementalInfo;
    }

    // Keeps the file and the pathname; drops the window and the record data.
    public void clear() {
        _startTime = new HecTime();
        _endTime = new HecTime();
        _recordData = new RecordData();
    }

    // Reads the record's values inside the window (an undefined end is open; an undefined start
    // is Integer.MIN_VALUE, so open as well). A regular E part gives a gap-free grid at its step
    // from the first value in the window, with MISSING in the gaps. Returns the count, 0 when the
    // window holds no value, -2 when there is no record, -3 when the file cannot be read.
    public int read() {
        RecordData stored;
        try {
            stored = load().get(recordKey());
        } catch (IOException e) {
            return IO_ERROR;
        }
        if (stored == null) {
            return NO_RECORD;
        }
        int end = _endTime.value() == Integer.MIN_VALUE ? Integer.MAX_VALUE : _endTime.value();
        NavigableMap<Integer, Sample> inWindow = _startTime.value() > end ? new TreeMap<>()
                : stored.samples().subMap(_startTime.value(), true, end, true);
        boolean hasFlags = Arrays.stream(stored._flags).anyMatch(flag -> flag != 0);
        int step = interval();
        if (step > 0 && !inWindow.isEmpty()) {
            NavigableMap<Integer, Sample> grid = new TreeMap<>();
            for (int k = 0, t = inWindow.firstKey(); t <= inWindow.lastKey(); t = gridMinute(inWindow.firstKey(), ++k, step)) {
                grid.put(t, inWindow.getOrDefault(t, new Sample(MISSING, 0)));
            }
            inWindow = grid;
        }
        stored.setSamples(inWindow);
        if (!hasFlags) {
            stored._flags = null;
        }
        _recordData = stored;
        return inWindow.size();
    }

    // Merges the values set into the record by minute, creating it when needed: a value replaces
    // the one stored at its minute (the translator always writes with overwrite).
    // Units and type are replaced; zone and supplemental info when set. Returns 0, or -3 on an
    // I/O error.
    public int write(boolean overwrite) {
        try {
            Map<String, RecordData> records = load();
            RecordData stored = records.computeIfAbsent(recordKey(), key -> new RecordData());
            NavigableMap<Integer, Sample> samples = stored.samples();
            samples.putAll(_recordData.samples());
            stored.setSamples(samples);
            stored._units = _recordData._units;
            stored._type = _recordData._type;
            if (_recordData._timeZone != null) {
                stored._timeZone = _recordData._timeZone;
            }
            if (_recordData.supplementalInfo != null) {
                stored.supplementalInfo = _recordData.supplementalInfo;
            }
            save(records);
            return 0;
        } catch (IOException e) {
            return IO_ERROR;
        }
    }

    // Grid point k from the first: fixed steps up to a week; years, months, semi-months (days 1 and
    // 16) and tri-months (days 1, 11 and 21) by the calendar.
    private static int gridMinute(int first, int k, int step) {
        LocalDateTime time = BASE.plusMinutes(first);
        if (step == SEMI_MONTH || step == TRI_MONTH) {
            int[] days = step == SEMI_MONTH ? new int[] {1, 16} : new int[] {1, 11, 21};
            int index = k;
            while (index - k + 1 < days.length && days[index - k + 1] <= time.getDayOfMonth()) {
                ++index;
            }
            time = time.plusMonths(index / days.length).withDayOfMonth(days[index % days.length]);
        } else if (step % UNIT_MINUTES[0] == 0) {
            time = time.plusYears((long) k * (step / UNIT_MINUTES[0]));
        } else if (step % UNIT_MINUTES[1] == 0) {
            time = time.plusMonths((long) k * (step / UNIT_MINUTES[1]));
        } else {
            return first + k * step;
        }
        return (int) ChronoUnit.MINUTES.between(BASE, time);
    }

    private String recordKey() {
        DSSPathname key = new DSSPathname(pathname());
        key.setPart(DSSPathname.D, "");
        return key.pathname();
    }

    ////////////////////////////////////
    // The plain text form of the file //
    ////////////////////////////////////
    //   record /A/B/C//E/F/
    //   units CFS
    //   type INST-VAL
    //   zone -18000000 GMT-05:00        (raw offset in millis and id; only when set)
    //   info text                       (only when set)
    //   44000 12.5 0                    (minute, value, flag; one line each)
    //   end
    // Text is escaped so that it stays on its line.

    private Map<String, RecordData> load() throws IOException {
        Map<String, RecordData> records = new LinkedHashMap<>();
        Path file = Paths.get(_dssFileName);
        if (!Files.exists(file)) {
            return records;
        }
        RecordData record = null;
        NavigableMap<Integer, Sample> samples = new TreeMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] words = line.split(" ", 2);
            String rest = words.length > 1 ? unescape(words[1]) : "";
            switch (words[0]) {
                case "record" -> {
                    record = new RecordData();
                    samples.clear();
                    records.put(rest, record);
                }
                case "units" -> record._units = rest;
                case "type" -> record._type = rest;
                case "zone" -> {
                    String[] zone = rest.split(" ", 2);
                    record._timeZone = zoneOf(Integer.parseInt(zone[0]), zone[1]);
                }
                case "info" -> record.supplementalInfo = rest;
                case "end" -> record.setSamples(samples);
                default -> {
                    String[] row = line.split(" ");
                    samples.put(Integer.parseInt(row[0]), new Sample(Double.parseDouble(row[1]), Integer.parseInt(row[2])));
                }
            }
        }
        return records;
    }

    private void save(Map<String, RecordData> records) throws IOException {
        List<String> lines = new ArrayList<>();
        records.forEach((key, record) -> {
            lines.add("record " + escape(key));
            lines.add("units " + escape(record._units));
            lines.add("type " + escape(record._type));
            if (record._timeZone != null) {
                lines.add("zone " + record._timeZone.getRawOffset() + " " + escape(record._timeZone.getID()));
            }
            if (record.supplementalInfo != null) {
                lines.add("info " + escape(record.supplementalInfo));
            }
            for (int i = 0; i < record._times.length; ++i) {
                lines.add(record._times[i] + " " + record._values[i] + " " + record._flags[i]);
            }
            lines.add("end");
        });
        Files.write(Paths.get(_dssFileName), lines, StandardCharsets.UTF_8);
    }

    // The zone the id names when Java knows it with that raw offset; otherwise a fixed-offset zone
    // under the id.
    private static TimeZone zoneOf(int rawOffset, String id) {
        TimeZone named = TimeZone.getTimeZone(id);
        if (named.getID().equals(id) && named.getRawOffset() == rawOffset) {
            return named;
        }
        return new SimpleTimeZone(rawOffset, id);
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                c = text.charAt(++i);
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
