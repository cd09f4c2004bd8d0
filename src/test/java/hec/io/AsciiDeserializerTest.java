/*
 * Tests AsciiDeserializer on line-based object text. An optional AsciiSerializer=n header gives
 * the version; "{=class" opens an object that "}" closes, ID labels it for a later REF, and FLD
 * names the field that the next value line fills. Value lines start with a type prefix, and
 * arrays, collections, maps and enums have their own block forms, while some platform classes fit
 * on one line. It also covers class-name remapping, a headerless file, refusal of a wrong top
 * class or an unknown class, and an ID placed after a blank line.
 */
package hec.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The object the test files describe. */
class Sample
{
	/**
	 * The fields cover each value form the tests write.
	 */
	int _i;
	Integer _boxed;
	boolean _flag;
	long _long;
	String _text;
	double[] _doubles;
	Object[] _parts;
	List<Object> _list;
	Map<Object, Object> _map;
	DayOfWeek _day;
	Color _color;
	Font _font;
	Insets _insets;
	Duration _duration;
	HecTime _time;
	Sample _child;
	Object _same;
	boolean _cleaned;

	/**
	 * Sets _cleaned so the tests can check that the deserializer calls this hook once the object
	 * is filled.
	 */
	void cleanupFromDeSerialization()
	{
		_cleaned = true;
	}
}

class AsciiDeserializerTest
{
	@TempDir
	Path _dir;

	/**
	 * Writes the text to a new temp file and opens a reader on it, since the deserializer reads
	 * from a BufferedReader.
	 */
	BufferedReader file(String text) throws IOException
	{
		Path path = Files.writeString(Files.createTempFile(_dir, "obj", ".txt"), text);
		return Files.newBufferedReader(path);
	}

	/** Reads a field the classes keep to themselves. */
	static Object get(Object obj, String name) throws ReflectiveOperationException
	{
		// The deserializer is built with a null reader only to use its field lookup by name.
		Field fld = new AsciiDeserializer(null).getField(obj.getClass(), name);
		fld.setAccessible(true);
		return fld.get(obj);
	}

	@Test
	void restoresVersion5Object() throws Exception
	{
		// Prefixes I, Z, J, STR, C and D give int, boolean, long, string, char and a comma-ended
		// list of doubles. The Java escape \001 puts a U+0001 character in the file, which is
		// expected back as a line break. REF=1 inside the child points to the enclosing object
		// that is still being filled, and REF=2 points back to the finished child.
		AsciiDeserializer in = new AsciiDeserializer(file("""
				AsciiSerializer=5
				{=hec.io.Sample
				ID=1
				FLD=_i
				I=4
				FLD=_boxed
				I=5
				FLD=_flag
				Z=true
				FLD=_long
				J=6
				FLD=_text
				STR=two\001lines
				FLD=_doubles
				{=[D
				{[=3
				D=1.5,NaN,-Infinity,
				}
				}
				FLD=_parts
				{=[Ljava.lang.Object;
				{[=2
				STR=a
				C=b
				}
				}
				FLD=_list
				{=java.util.ArrayList
				{COLLECT
				I=1
				STR=x
				}
				}
				FLD=_map
				{=java.util.HashMap
				{MAP
				STR=k
				D=2.5
				}
				}
				FLD=_day
				{ENUM
				L=java.time.DayOfWeek
				STR=friday
				}
				FLD=_color
				java.awt.Color=16711680
				FLD=_font
				java.awt.Font=Dialog,12,1
				FLD=_insets
				java.awt.Insets=1,2,3,4
				FLD=_duration
				java.time.Duration=PT1H30M
				FLD=_time
				hec.heclib.util.HecTime=2,1440
				FLD=_child
				{=old.Part
				ID=2
				FLD=_i
				I=9
				FLD=_same
				REF=1
				}
				FLD=_same
				REF=2
				}
				"""));
		// The mapping must be added before reading so that the old.Part child is created as a
		// Sample.
		in.addClassMapping("old.Part", "hec.io.Sample");
		Sample s = new Sample();
		// The given object is filled in place and true comes back on success.
		assertTrue(in.deserializeObject(s));
		assertEquals(4, s._i);
		assertEquals(5, s._boxed);
		assertTrue(s._flag);
		assertEquals(6L, s._long);
		assertEquals("two\nlines", s._text);
		assertArrayEquals(new double[] {1.5, Double.NaN, Double.NEGATIVE_INFINITY}, s._doubles);
		assertArrayEquals(new Object[] {"a", 'b'}, s._parts);
		assertEquals(List.of(1, "x"), s._list);
		assertEquals(Map.of("k", 2.5), s._map);
		// The ENUM block names the enum class on its L line and the constant on its STR line;
		// lower-case "friday" still gives FRIDAY.
		assertEquals(DayOfWeek.FRIDAY, s._day);
		assertEquals(Color.RED, s._color);
		assertEquals(new Font("Dialog", Font.BOLD, 12), s._font);
		assertEquals(new Insets(1, 2, 3, 4), s._insets);
		assertEquals(Duration.ofMinutes(90), s._duration);
		assertEquals("02Jan1900 00:00", s._time.toString());
		assertEquals(9, s._child._i);
		// References resolve to the same instances: REF=1 is the top object itself and REF=2 is
		// the child.
		assertSame(s, s._child._same);
		assertSame(s._child, s._same);
		assertTrue(s._cleaned);
	}

	@Test
	void restoresHeaderlessVersion1File() throws Exception
	{
		// With no header the file is still read. The child has no ID, and the private _xOrdinates
		// field of hec.model.PairedValues is filled from its nested array.
		AsciiDeserializer in = new AsciiDeserializer(file("""
				{=hec.io.Sample
				ID=1
				FLD=_i
				I=3
				FLD=_child
				{=hec.io.Sample
				FLD=_same
				REF=1
				}
				FLD=_parts
				{=[Ljava.lang.Object;
				{[=1
				{=hec.model.PairedValues
				FLD=_xOrdinates
				{=[D
				{[=1
				D=7.0,
				}
				}
				}
				}
				}
				}
				"""));
		Sample s = new Sample();
		assertTrue(in.deserializeObject(s));
		assertEquals(3, s._i);
		assertSame(s, s._child._same);
		assertArrayEquals(new double[] {7}, (double[]) get(s._parts[0], "_xOrdinates"));
		assertTrue(s._cleaned);
	}

	@Test
	void otherTopClassOrUnknownClassGivesFalse() throws Exception
	{
		Sample s = new Sample();
		// A top class other than Sample gives false, and so does an unknown class further in, in
		// which case _child stays null.
		assertFalse(new AsciiDeserializer(file("AsciiSerializer=5\n{=java.lang.String\n}\n")).deserializeObject(s));
		assertFalse(new AsciiDeserializer(file("AsciiSerializer=5\n{=hec.io.Sample\nFLD=_child\n{=no.Such\n}\n}\n"))
				.deserializeObject(s));
		assertNull(s._child);
	}

	@Test
	void idAfterBlankLineInSeasonalRecordIsKept() throws Exception
	{
		// A blank line comes before ID=7 in the SeasonalRecord, yet the label is still registered,
		// because REF=7 later resolves to that record.
		AsciiDeserializer in = new AsciiDeserializer(file("""
				AsciiSerializer=4
				{=hec.io.Sample
				FLD=_parts
				{=[Ljava.lang.Object;
				{[=1
				{=hec.model.SeasonalRecord

				ID=7
				FLD=_interpolationType
				I=2
				}
				}
				}
				FLD=_same
				REF=7
				}
				"""));
		Sample s = new Sample();
		assertTrue(in.deserializeObject(s));
		assertEquals(2, get(s._parts[0], "_interpolationType"));
		assertSame(s._parts[0], s._same);
	}
}
