/*
 * Rebuilds an object graph from the line-oriented text that AsciiSerializer writes, filling in an
 * object the caller supplies. The constructor or reset reads the header line to set the format
 * version. deserializeObject passes version 1 to AsciiDeserializerV1 and parses version 2 and
 * later here. Every line is split around "=" into a type tag and a parameter, and readNextObject
 * dispatches on the tag to the scalar readers or to readOBJECT and readArrayOBJECT, which recurse
 * through fields, collections, maps and elements until a line beginning with "}". ID lines record
 * each built object in _objectTable so that later REF lines return the same instance, and the
 * shared cursor fields _curLine, _curType and _curParam carry the parse position from one method
 * to the next.
 */
package hec.io;

import hec.appInterface.AppDaddy;
import hec.heclib.util.HecTime;
import hec.lang.DeserializeObjectException;
import hec.model.PairedValues;
import hec.model.SeasonalRecord;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.WeakHashMap;

import rma.util.RMAIO;
import rma.util.logging.MarkingClassLogger;
import rma.util.logging.marking.AsciiDeserializerLoggingMarker;

/**
 * <p>: AsciiDeserializer reads objects written by the AsciiSerializer</p>
 *
 * @see AsciiDeserializable
 * @see AsciiSerializer
 */
public class AsciiDeserializer implements AsciiSerializableConstants {

    /**
     * Every warning and timing message in this class goes through this one marker logger.
     */
    private static final MarkingClassLogger ASCII_DESERIALIZER_LOGGER = MarkingClassLogger.forMarkingClass(AsciiDeserializerLoggingMarker.class);

	/**
	 * Shared boxed special values, returned by the fallback branches of readFloat, readDouble and
	 * getArrayElement when a token spells an infinity or NaN.
	 */
	protected final static Float FLOAT_NAN = Float.valueOf(Float.NaN);
    protected final static Float FLOAT_POSITIVE_INFINITY = Float.valueOf(Float.POSITIVE_INFINITY);
    protected final static Float FLOAT_NEGATIVE_INFINITY = Float.valueOf(Float.NEGATIVE_INFINITY);
    
    protected final static Double DOUBLE_NAN = Double.valueOf(Double.NaN);
    protected final static Double DOUBLE_POSITIVE_INFINITY = Double.valueOf(Double.POSITIVE_INFINITY);
    protected final static Double DOUBLE_NEGATIVE_INFINITY = Double.valueOf(Double.NEGATIVE_INFINITY);
    
    /**
     * Source of lines; when null, deserializeObject returns false at once, and deserializeObjectV2
     * sets it back to null when it finishes.
     */
    protected BufferedReader _in = null;
    
    /**
     * Empty argument arrays for the reflective lookup and call of the no-argument
     * cleanupFromDeSerialization hook in deserializeObject.
     */
    private static final Class[] NULL_CLASS_ARGS = new Class[0];
    private static final Object[] NULL_METHOD_ARGS = new Object[0];
    
    /**
     * Maps the Integer from an ID line to the object built for that block; readREFERENCE looks REF
     * ids up here, and clear() empties it between reads.
     */
    protected Map<Object, Object> _objectTable = new HashMap<Object, Object>();
	Stack _objectStack = new Stack();
	Object _currentObject = null;
	/**
	 * Parse cursor: the last line read, its tag before "=", and its value after "=". Each reader
	 * overwrites all three, so a caller must use them before it calls another reader.
	 */
	protected String _curLine;
	protected String _curType;
	protected String _curParam;
	/**
	 * Format version from the header; it stays 1 when no header is found. readOBJECT uses it to
	 * choose the dedicated readers: 3 and up for PairedValues, 4 for SeasonalRecord, 5 for
	 * TextFileReference.
	 */
	int _version = 1;
//Debug Timing parameters
	static protected boolean _showTiming = false;
	
	// maps old class names to their new class names
	private Map<String, String> _clsMappings = new HashMap<String, String>(); 
	// stores the information of class and it's available(after making them accessible) sub-set of fields
	private Map< Class, Map< String, WeakReference<Field> > > _accessibleFields = 
			new WeakHashMap<Class, Map< String, WeakReference<Field> > >(); 
           
	
	static {
		// Boolean.getBoolean is true only when the system property equals "true", ignoring case;
		// the flag turns on timing output and the missing-field warnings.
		_showTiming = Boolean.getBoolean("AsciiSerializer.showTiming");
    }
     
    /**
     * Construct  an AsciiDeserializer from a BufferedReader.
     */
	public AsciiDeserializer(BufferedReader in) {
        _in = in;     
        // With a null reader no header is read, and the version keeps its default of 1.
        if(_in == null)
        	return;
        // getVersion consumes lines up to and including the header, so the stream is already past
        // it when deserializeObject runs.
        getVersion();
	}

	/**
	 * Registers an object under an id just as an ID line does, so later REF lines with that id
	 * resolve to it.
	 */
	protected void putObjectInTable(Object id, Object obj){
		_objectTable.put(id, obj);
	}
	
	/**
	 * clears previous data and prepares a new execution of read
	 * @see clear();
	 */
	public void reset(BufferedReader in){
		_in = in;
        // clear() sets the version back to 1 before the new header is read, so a stream without a
        // header line is treated as version 1.
        clear();
        if(_in == null)
        	return;
		getVersion();
	}
	
	/**
	 * clears object stack and table
	 */
	public void clear(){
		// The class mappings and the field cache are left alone here, so names registered with
		// addClassMapping stay in force across reset.
		_objectTable.clear();
		_objectStack.clear();
		_currentObject = null;
		_version = 1;
		_curLine = null;
		_curType = null;
		_curParam = null;
	}
	
	/**
	 * read the serialized object return in the supplied object
	 */
	public boolean deserializeObject(Object obj){
		// With no reader, false is returned before the try, so the cleanup hook in the finally
		// block is not called.
		if(_in == null )
			return(false);
		try {
			// Version 1 is parsed by a new AsciiDeserializerV1 that reads from the same stream,
			// which is already past the header.
			if(_version == 1) {
				AsciiDeserializerV1 v1deserializer = new AsciiDeserializerV1(_in);
				return(v1deserializer.deserializeObject(obj));
			}
			else if(_version >= 2)
				return(deserializeObjectV2(obj));
			// Any version that is neither 1 nor 2 or more, for example 0, ends up here and gives
			// false.
			ASCII_DESERIALIZER_LOGGER.atWarning()
					.log("deserializeObject: unknown version " + _version);
            if(AppDaddy.getApp() != null) 
                AppDaddy.getApp().postError("Load Error unknown AsciiSerialized File version" + _version, "Load Error");
			return false;
        } finally { 
            // Runs after every outcome, success or failure. getDeclaredMethod searches only obj's
            // own class, not its superclasses, and any exception, including a missing method, is
            // ignored.
            try {
                Class c = obj.getClass();
                Method m = c.getDeclaredMethod("cleanupFromDeSerialization", NULL_CLASS_ARGS);
                m.invoke(obj, NULL_METHOD_ARGS);
            } catch(Exception e) {}
        }
	}

	/**
	 * Scans for the first line whose tag is exactly "{" and names the class of obj, then fills obj
	 * in place. It returns true only when readOBJECT gives a result that is not null. The finally
	 * block clears all state and drops the reader, so a second call returns false until reset
	 * supplies a new stream.
	 */
	private boolean deserializeObjectV2(Object obj) {
		long t1 = System.currentTimeMillis();
		
		if(obj == null)
			return(false);
		try{
			_curLine = _in.readLine();
			while(_curLine != null) {
				if(_curLine.length() == 0) {
					_curLine = _in.readLine();
				continue;
				}	
				_curType = RMAIO.getType(_curLine, "=");
				// Only the exact tag "{" can open the root object; tags such as "{COLLECT" or "{["
				// are passed over by this scan.
				if(_curType.equals("{")) {
					_curParam = RMAIO.getParam(_curLine, "=");
					// The mapping is applied before the name comparison, so a file that names an
					// old class still matches obj's renamed class if addClassMapping registered
					// it.
					_curParam = getNewClassMapping(_curParam);
					if(obj.getClass().getName().equals(_curParam)){
						try {
						   if(_showTiming == true) ASCII_DESERIALIZER_LOGGER.atInfo().log("readObject:");
							// readOBJECT reuses obj because its class equals the named class, and
							// it reads the body up to the matching "}".
							if(readOBJECT(obj) == null) return false;
						} catch(DeserializeObjectException e) {
							ASCII_DESERIALIZER_LOGGER.atWarning().log( "DeserializeObject error " +e);
							if(AppDaddy.getApp() != null)
								AppDaddy.getApp().postError("Load Error "+e, "Error");
							return false;
						} finally {
							// Ends the line of progress dots that readOBJECT prints while timing
							// is on.
							if(_showTiming == true) System.out.println("\n");
						}
						long t2 = System.currentTimeMillis();
						if(_showTiming == true) 
							ASCII_DESERIALIZER_LOGGER.atInfo().log("deserializeObjectV2 " + obj.getClass() + " took " + (t2-t1) + " ms.");	
						return true;
					}
					// A mismatch does not skip the block: the scan goes on line by line and can
					// match a "{" line nested inside it.
					ASCII_DESERIALIZER_LOGGER.atWarning().log( " ERROR expected a " +obj.getClass().getName() + " but found a " + _curParam);
				}
				_curLine = _in.readLine();
			}
			return false;
		} catch (IOException e) {
			ASCII_DESERIALIZER_LOGGER.atWarning().log( "Error reading file in AsciiDeserializer." + e);
			return(false);
		} finally {
			// The V2 path runs clear() and drops _in, which the V1 path does not do.
			clear();
			_in = null;
		}
	}
	
	
	
    /**
	 * read the next object from the input file
     * @return Object read from file
     */
    private Object readNextObject() throws DeserializeObjectException
    {
        // Returns the value of the next non-blank line. ID, FLD and "}" lines and the end of the
        // stream all give null, which collection, map and array readers take as the end of their
        // sequence. The line that ended the read stays in _curLine.
        Object obj = null;
        try
        {
            _curLine = _in.readLine();

            while(_curLine != null)
            {
                if(_curLine.length() == 0)
                {
                    _curLine = _in.readLine();
                    continue;
                }

                // Exact matches such as "{" and "{ENUM" must be tested before the general prefix
                // test for "{", or their blocks would be skipped rather than read.
                _curType = RMAIO.getType(_curLine, "=");
                if(_curType.equals("I"))
                {
                    return(readInteger());
                }
                else if(_curType.equals("B"))
                {
                    return(readByte());
                }
                else if(_curType.equals("F"))
                {
                    return(readFloat());
                }
                else if(_curType.equals("D"))
                {
                    return(readDouble());
                }
                else if(_curType.equals("J"))
                {
                    return(readLong());
                }
                else if(_curType.equals("S"))
                {
                    return(readShort());
                }
                else if(_curType.equals("C"))
                {
                    return(readCharacter());
                }
                else if(_curType.equals("Z"))
                {
                    return(readBoolean());
                }
                else if(_curType.equals("L"))
                {
                    return(readClass());
                }
                else if(_curType.equals("STR"))
                {
                    return(readString());
                }
                else if(_curType.equals("java.awt.Shape"))
                {
                    // readShape reads the list block on the following lines, so its nested lines
                    // never reach this dispatch loop.
                    return(readShape(RMAIO.getParam(_curLine, "=")));
                }
                else if(_curType.equals("{ENUM"))
                {
                    return(readEnumType());
                }
                else if(_curType.equals("hec.heclib.util.HecTime"))
                {
                    return(readHecTime());
                }
                else if(_curType.equals("java.awt.Color"))
                {
                    return(readColor());
                }
                else if(_curType.equals("java.awt.Insets"))
                {
                    return(readInsets());
                }
                else if(_curType.equals("java.time.Duration"))
                {
                    return(readJavaDuration());
                }
                else if(_curType.equals("java.awt.Font"))
                {
                    return(readFont());
                }
                else if(_curType.equals("REF"))
                {
                    return(readREFERENCE());
                }
                else if(_curType.equals("{"))
                {
                    // Passing null makes readOBJECT build a new instance of the named class rather
                    // than reuse one.
                    return(readOBJECT(null));
                }
                else if(_curType.indexOf("{") == 0)
                {
                    // An unrecognised block such as a stray "{COLLECT" is skipped together with
                    // its nested blocks, and the search continues at the line after its closing
                    // brace.
                    skipToNextEnd();
                }
                else if(_curType.equals("ID"))
                {
                    return(null);
                }
                else if(_curType.equals("FLD"))
                {
                    return(null);
                }
                else if(_curType.indexOf("}") == 0)
                {
                    // Reaching a closing brace means the enclosing block has no more values;
                    // callers such as readObjectCollection rely on this null to stop.
                    return(null);
                }

                _curLine = _in.readLine();
            }

            // Reached only at end of stream, where obj is still null.
            return(obj);
        }
        catch(IOException e)
        {
        	ASCII_DESERIALIZER_LOGGER.atWarning().log( "Error reading file in AsciiDeserializer."+e);
        	ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
            throw(new DeserializeObjectException("Error reading file in AsciiDeserializer." + e));
        }
    }

    /**
	 * read an Integer object
     * @return Integer object from the file
     */
    protected Integer readInteger()
    {
        // Used both for "I" lines and for the numbers on ID lines; text that is not an integer
        // gives null, and readOBJECT then registers nothing.
        _curParam = RMAIO.getParam(_curLine, "=");
        try
        {
            return(Integer.parseInt(_curParam));
        }
        catch(NumberFormatException e)
        {
        }
        return null;
    }
    
    private Byte readByte()
    {
        _curParam = RMAIO.getParam(_curLine, "=");
        try
        {
            return(Byte.parseByte(_curParam));
        }
        catch(NumberFormatException e)
        {
        }
        return null;
    }
    
    private Float readFloat()
    {
        _curParam = RMAIO.getParam(_curLine, "=");
        try
        {
            // When Float.valueOf rejects the text, the fallback below accepts only the two
            // infinity spellings; anything else gives null.
            return(Float.valueOf(_curParam));
        }
        catch(NumberFormatException e)
        {
        	if( _curParam.equals("-Infinity") ) {
        		return FLOAT_NEGATIVE_INFINITY;
        	} else if ( _curParam.equals("Infinity") ) {
        		return FLOAT_POSITIVE_INFINITY;
        	}
        }
        return null;
    }
    
    private Long readLong()
    {
        _curParam = RMAIO.getParam(_curLine, "=");
        try
        {
            return(Long.parseLong(_curParam));
        }
        catch(NumberFormatException e)
        {
        }
        return null;
    }
    
    private Double readDouble()
    {
        _curParam = RMAIO.getParam(_curLine, "=");
        try
        {
            return(Double.valueOf(_curParam));
        }
        catch(NumberFormatException e)
        {
        	if( _curParam.equals("-Infinity") ) {
        		return DOUBLE_NEGATIVE_INFINITY;
        	} else if ( _curParam.equals("Infinity") ) {
        		return DOUBLE_POSITIVE_INFINITY;
        	}
        }
        return null;
    }
    
    private Short readShort()
    {
        _curParam = RMAIO.getParam(_curLine, "=");
        try
        {
            return(Short.parseShort(_curParam));
        }
        catch(NumberFormatException e)
        {
        }
        return null;
    }
    
    private Character readCharacter()
    {
        _curParam = RMAIO.getParam(_curLine, "=");
        try
        {
            // The first character of the value is taken, so "C=x" gives 'x'.
            return(_curParam.charAt(0));
        }
        catch(NumberFormatException e)
        {
        }
        return null;
    }
    
    private Boolean readBoolean()
    {
        _curParam = RMAIO.getParam(_curLine, "=");
        try
        {
            // Boolean.valueOf is true only for "true" in any case; every other text gives false,
            // never null.
            return(Boolean.valueOf(_curParam));
        }
        catch(NumberFormatException e)
        {
        }
        return null;
    }
    
    private String readString()
    {
        // Each '\1' character in the stored value becomes a newline, which lets a multi-line
        // string sit on one line of this line-based format.
        return(RMAIO.getParam(_curLine, "=").replace('\1', '\n'));
    }

	/**
	 * reads a class created while serializing
	*/
	private Class readClass(){
        Class cls = null;
		// Both load errors are rethrown as DeserializeObjectException with no throws clause here,
		// so the exception is unchecked and goes up through readNextObject.
		_curParam = RMAIO.getParam(_curLine, "=");
		_curParam = getNewClassMapping(_curParam);
		try{
			cls = Class.forName(_curParam);
		} catch(ClassNotFoundException ce){
			ASCII_DESERIALIZER_LOGGER.atWarning().log("Class not found " + _curParam + " Error " + ce);
			ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
			throw(new DeserializeObjectException("Error finding class for object " + _curParam + " Error " + ce.toString()));
		 } catch(NoClassDefFoundError ne){
			ASCII_DESERIALIZER_LOGGER.atWarning().log("Class not found " + _curParam + " Error " + ne);
			ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
			throw(new DeserializeObjectException("Error finding class for object " + _curParam + " Error " + ne.toString()));
		 }
		return(cls);
	}

    private Color readColor()
    {
        _curParam = RMAIO.getParam(_curLine, "=");

        // The value is one packed int; new Color(int) takes red, green and blue from its low 24
        // bits with full alpha, so 16711680 (0xFF0000) gives pure red.
        int rgb = Integer.parseInt(_curParam.trim());

        return(new Color(rgb));
    }

    private Font readFont()
    {
        _curParam = RMAIO.getParam(_curLine, "=");
        // The tokens are name, size, style, in that order; Font's constructor takes style before
        // size, so "Dialog,12,1" becomes new Font("Dialog", 1, 12).
        StringTokenizer strTok = new StringTokenizer(_curParam, ",", false);
        String fontName = strTok.nextToken();
        int fontSize = Integer.parseInt(strTok.nextToken());
        int fontStyle = Integer.parseInt(strTok.nextToken());
        return(new Font(fontName, fontStyle, fontSize));
    }

    private Duration readJavaDuration()
    {
        _curParam = RMAIO.getParam(_curLine, "=");
        try
        {
            // The text uses Duration's ISO-8601 form, such as "PT1H30M"; text it rejects gives
            // null.
            return(Duration.parse(_curParam));
        }
        catch(DateTimeParseException e)
        {
        }
        return null;
    }

    private Insets readInsets()
    {
        _curParam = RMAIO.getParam(_curLine, "=");
        // Four comma-separated ints in the order top, left, bottom, right, for example
        // "5,10,5,10".
        StringTokenizer strTok = new StringTokenizer(_curParam, ",", false);
        int top = Integer.parseInt(strTok.nextToken());
        int left = Integer.parseInt(strTok.nextToken());
        int bot = Integer.parseInt(strTok.nextToken());
        int rt = Integer.parseInt(strTok.nextToken());
        return(new Insets(top, left, bot, rt));
    }

    private Object readShape(String className)
    {
        try
        {
            // The line after the shape tag has to be the "{" header of a list; it is parsed here
            // so that readOBJECT sees it in _curParam.
            _curLine = _in.readLine();
            _curType = RMAIO.getType(_curLine, "=");
            _curParam = RMAIO.getParam(_curLine, "=");

            // The list holds lists of points, each point a double[] of x and y. The new ArrayList
            // is filled in place only when the header names java.util.ArrayList exactly; otherwise
            // readOBJECT builds its own instance.
            List shapeList = (List)readOBJECT(new ArrayList());

            if(shapeList == null || shapeList.size() == 0)
            {
                return null;
            }

            GeneralPath path = new GeneralPath();
            Line2D.Double lineSeg = new Line2D.Double();

            // Each inner list becomes consecutive segments; for [[0,0],[1,0],[1,1]] they run
            // (0,0)-(1,0) then (1,0)-(1,1). A list with a single point adds no segment.
            for(int j = 0; j < shapeList.size(); ++j)
            {
                List ptList = (List)shapeList.get(j);
                double[] pt0 = (double[]) ptList.get(0);

                for(int i = 1; i < ptList.size(); ++i)
                {
                    double[] pt1 = (double[]) ptList.get(i);
                    lineSeg.setLine(pt0[0], pt0[1], pt1[0], pt1[1]);
                    // With connect set, Path2D turns the first moveTo of each appended segment
                    // into a lineTo once the path is not empty, so separate point lists are joined
                    // end to start.
                    path.append(lineSeg, true);
                    pt0 = pt1;
                }
            }

            // Area closes the subpaths implicitly. Any exception while reading or building, such
            // as a bad cast, is logged and null is returned.
            return(new Area(path));
        }
        catch(Exception e)
        {
            ASCII_DESERIALIZER_LOGGER.atWarning().log("Error reading shape " + e);
        }
        return null;
    }

    private HecTime readHecTime()
    {
        _curParam = RMAIO.getParam(_curLine, "=");
        // The value must contain a comma; the text before the first comma is the first int and the
        // text after it the second, so "1234,60" gives new HecTime(1234, 60).
        int idx = _curParam.indexOf(',');
        int val = Integer.parseInt(_curParam.substring(0, idx));
        int incr = Integer.parseInt(_curParam.substring(idx + 1));
        return(new HecTime(val, incr));
    }

    /**
	 * read the referenced object returned when an object has already been written
     * @return Object
     */
    protected Object readREFERENCE()
    {
        _curParam = RMAIO.getParam(_curLine, "=");
        Integer id;
        try
        {
            // A value that is not an integer is logged and gives null; no table lookup is made.
            id = Integer.parseInt(_curParam);
        }
        catch(NumberFormatException e)
        {
            ASCII_DESERIALIZER_LOGGER.atWarning().log("NumberFormatException parsing [" + _curParam + "]");
            id = null;
        }

        if(id == null)
        {
            return(null);
        }

        // ID lines are registered as soon as readOBJECT reaches them, before the fields that
        // follow, so a field can refer back to its own enclosing object. An id not yet registered
        // gives null with a warning.
        Object obj = _objectTable.get(id);
        
        if (obj == null) {
			ASCII_DESERIALIZER_LOGGER.atWarning().log("ref " + id + " is null");
		}
        
        return (obj);
    }

    /**
	 * a new object
     * @return Object
     */
    protected Object readOBJECT(Object oldobj)
    {
        Object obj;
        Class c;
        int idx;

        // On entry _curLine holds the "{" header whose value is the class name; the method returns
        // after consuming the matching "}" or at end of stream.
        _curParam = RMAIO.getParam(_curLine, "=");
        // For "null" no instance is made, but the body loop below still runs so that the block's
        // lines up to its "}" are consumed.
        if(_curParam.equals("null"))
        {
            obj = null;
        }
        else
        {
            _curParam = getNewClassMapping(_curParam);
            // These classes have dedicated readers, chosen by class name and the minimum version
            // that wrote them in that layout; older versions fall through to generic reflection.
            if(_curParam.equals("hec.model.PairedValues") && (_version >= 3))
            {
                return(readPairedValues());
            }
            else if(_curParam.equals("hec.model.PairedValuesExt"))
            {
                // Returns null at once and reads none of the block's body lines; the caller's loop
                // then meets them.
                return null;
            }
            else if(_curParam.equals("hec.model.SeasonalRecord") && (_version >= 4))
            {
                return(readSeasonalRecord());
            }
            else if(_curParam.equals("hec.io.TextFileReference") && (_version >= 5))
            {
                return(readTextFileReference());
            }

            try
            {
                // Class loading problems, including native link errors from static initialisers,
                // are rethrown as DeserializeObjectException carrying the offending line in the
                // log.
                c = Class.forName(_curParam);
            }
            catch(ClassNotFoundException e)
            {
                ASCII_DESERIALIZER_LOGGER.atWarning().log("Error finding class for object " + _curParam + " Error " + e.toString());
                ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
                throw(new DeserializeObjectException("Error finding class for object " + _curParam + " Error " + e.toString()));
            }
            catch(NoClassDefFoundError ne)
            {
                ASCII_DESERIALIZER_LOGGER.atWarning().log("Error finding class for object " + _curParam + " Error " + ne.toString());
                ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
                throw(new DeserializeObjectException("Error finding class for object " + _curParam + " Error " + ne.toString()));
            }
        catch(UnsatisfiedLinkError e)
		{
			ASCII_DESERIALIZER_LOGGER.atWarning().log("Error finding class for object " + _curParam + " Error " + e.toString());
			ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
			throw(new DeserializeObjectException("Error finding class for object " + _curParam + " Error " + e.toString()));
		}

        // Array classes such as "[D" or "[Ljava.lang.String;" have their own block layout, which
        // readArrayOBJECT parses from the same header line.
        if(c.isArray() == true)
            {
                return(readArrayOBJECT(oldobj));
            }

            // Reuse needs the exact class; a subclass instance in oldobj is not reused. This is
            // how deserializeObjectV2 gets the root object filled in place.
            if((oldobj != null) && (oldobj.getClass() == c))
            {
                obj = oldobj;
            }
            else
            {
                // A '$' after the first character marks a nested class; the text before it names
                // the outer class, which is loaded first.
                if((idx = _curParam.indexOf('$')) > 0)
                {
                    try
                    {
                        // make sure outer class is loaded before we create inner class
                        Class.forName(_curParam.substring(0, idx));
                    }
                    catch(ClassNotFoundException e)
                    {
                        ASCII_DESERIALIZER_LOGGER.atWarning().log("Error finding outer class for object " + _curParam.substring(0, idx) + " Error " + e.toString());
                        System.out.println("Line: " + _curLine);
                        throw(new DeserializeObjectException("Error finding class for object " + _curParam + " Error " + e.toString()));
                    }
                    catch(NoClassDefFoundError ce)
                    {
                        ASCII_DESERIALIZER_LOGGER.atWarning().log("Error finding outer class for object " + _curParam + " Error " + ce.toString());
                        System.out.println("Line: " + _curLine);
                        throw(new DeserializeObjectException("Error finding class for object " + _curParam + " Error " + ce.toString()));
                    }

                    // The first declared constructor is called with oldobj as its only argument,
                    // which serves as the enclosing instance. getDeclaredConstructors returns
                    // constructors in no fixed order, so this needs a nested class with a single
                    // constructor that takes just that one argument.
                    Object[] params = { oldobj };
                    try
                    {
                        obj = c.getDeclaredConstructors()[0].newInstance(params);
                    }
                    catch(UnsatisfiedLinkError e)
                    {
                    	ASCII_DESERIALIZER_LOGGER.atWarning().log("Error creating inner class object " + c.getName() + " Error " + e);
                    	ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
                        throw(new DeserializeObjectException("Error creating object " + c.getName() + " Error " + e));
                    }
                    catch(NoSuchMethodError e)
                    {
                    	ASCII_DESERIALIZER_LOGGER.atWarning().log("Error creating inner class object. (probably no default constructor) " + c.getName() + " Error " + e);
                    	ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
                        throw(new DeserializeObjectException("Error creating object. (probably no default constructor) " + c.getName() + " Error " + e));
                    }
                    catch(InstantiationException e)
                    {
                    	ASCII_DESERIALIZER_LOGGER.atWarning().log("Error creating inner class object " + c.getName() + " Error " + e.toString());
                    	ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
                        throw(new DeserializeObjectException("Error creating object " + c.getName() + " Error " + e.toString()));
                    }
                    catch(IllegalAccessException e)
                    {
                    	ASCII_DESERIALIZER_LOGGER.atWarning().log("Error creating inner class object " + c.getName() + " Error " + e.toString());
                    	ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
                        throw(new DeserializeObjectException("Error creating object " + c.getName() + " Error " + e.toString()));
                    }
                    catch(InvocationTargetException e)
                    {
                    	ASCII_DESERIALIZER_LOGGER.atWarning().log("Error creating inner class object " + c.getName() + " Error " + e.toString() + " " + e.getMessage());
                    	ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
                        throw(new DeserializeObjectException("Error creating object " + c.getName() + " Error " + e.toString() + " " + e.getMessage() ));
                    }
                }
                else
                {
                    try
                    {
                        // Class.newInstance needs an accessible no-argument constructor, and it
                        // passes on any exception the constructor throws.
                        obj = c.newInstance();
                    }
                    catch(UnsatisfiedLinkError e)
                    {
                    	ASCII_DESERIALIZER_LOGGER.atWarning().log("Error creating object " + c.getName() + " Error " + e);
                    	ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
                        throw(new DeserializeObjectException("Error creating object " + c.getName() + " Error " + e));
                    }
                    catch(NoSuchMethodError e)
                    {
                    	ASCII_DESERIALIZER_LOGGER.atWarning().log("Error creating object. (probably no default constructor) " + c.getName() + " Error " + e);
                    	ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
                        throw(new DeserializeObjectException("Error creating object. (probably no default constructor) " + c.getName() + " Error " + e));
                    }
                    catch(InstantiationException e)
                    {
                    	ASCII_DESERIALIZER_LOGGER.atWarning().log("Error creating object " + c.getName() + " Error " + e.toString());
                    	ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
                        throw(new DeserializeObjectException("Error creating object " + c.getName() + " Error " + e.toString()));
                    }
                    catch(IllegalAccessException e)
                    {
                    	ASCII_DESERIALIZER_LOGGER.atWarning().log("Error creating object " + c.getName() + " Error " + e.toString());
                    	ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
                        throw(new DeserializeObjectException("Error creating object " + c.getName() + " Error " + e.toString()));
                    }
                }
            }
        }

        try
        {
            Collection col;
            Map map;

            // Body loop: each non-blank line is dispatched on its tag, and lines with other tags,
            // such as the value line of a field that was not found, are ignored.
            _curLine = _in.readLine();
            while(_curLine != null)
            {
                if(_curLine.length() == 0)
                {
                    _curLine = _in.readLine();
                    continue;
                }

                _curType = RMAIO.getType(_curLine, "=");
                if(_showTiming == true) ASCII_DESERIALIZER_LOGGER.atInfo().log(".");
                // The object goes into the table as soon as its ID line is read, before its fields
                // are filled, so self and cyclic references resolve.
                if(_curType.equals("ID"))
                {
                    Integer id = readInteger();
                    if(id != null)
                    {
                        _objectTable.put(id, obj);
                    }
                }
                else if(_curType.equals("FLD"))
                {
                    // readObjectField reads the field's value from the following line or lines and
                    // sets it on obj; with obj null the call cannot succeed.
                    readObjectField(obj);
                }
                else if(_curType.equals("{COLLECT"))
                {
                    // readObjectCollection reads up to and including the block's "}", so that
                    // brace is not mistaken for the end of this object.
                    if(obj instanceof Collection)
                    {
                        col = (Collection)obj;
                        readObjectCollection(col);
                    }
                    else
                    {
                        ASCII_DESERIALIZER_LOGGER.atWarning().log("incorrect Collection data in AsciiDeserialize");
                        skipToNextEnd();
                    }
                }
                else if(_curType.equals("{MAP"))
                {
                    if(obj instanceof Map)
                    {
                        map = (Map)obj;
                        readObjectMap(map);
                    }
                    else
                    {
                        ASCII_DESERIALIZER_LOGGER.atWarning().log("incorrect Map data in AsciiDeserialize");
                        skipToNextEnd();
                    }
                }
                else if(_curType.indexOf("}") == 0)
                {
                    // This brace closes the object itself; nested blocks consume their own closing
                    // lines, so only the matching one reaches here.
                    return(obj);
                }
                else if(_curType.indexOf("{") == 0)
                {
                    // Any other block, including those of unknown kind, is skipped whole along
                    // with everything nested inside it.
                    skipToNextEnd();
                }
                
                _curLine = _in.readLine();
            }
            // At end of stream the partly filled object is returned.
            return(obj);
        }
        catch(IOException e)
        {
        	ASCII_DESERIALIZER_LOGGER.atWarning().log("Error reading file in AsciiDeserializer. " + e.toString());
        	ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
            throw(new DeserializeObjectException("Error reading file in AsciiDeserializer. Error " + e.toString()));
        }
    }

    /**
	 * reads arrays of objects written to the file
     * @return Object
     */
    protected Object readArrayOBJECT(Object oldobj)
    {
        Object obj;
        Integer id;
        int len;
        Class c;
        int[] dim;

        // Mapping handles arrays of renamed classes, for example "[La.Old;" becoming "[Lb.New;".
        _curParam = RMAIO.getParam(_curLine, "=");
        _curParam = getNewClassMapping(_curParam);

        try
        {
            // Only ClassNotFoundException is caught here; a NoClassDefFoundError from this lookup
            // propagates to the caller.
            c = Class.forName(_curParam);
            obj = null;
            id = null;
        }
        catch(ClassNotFoundException e)
        {
        	ASCII_DESERIALIZER_LOGGER.atWarning().log("Failed to find Array Class " + _curParam);
            return(null);
        }

        try
        {
            _curLine = _in.readLine();
            while(_curLine != null)
            {
                if(_curLine.length() == 0)
                {
                    _curLine = _in.readLine();
                    continue;
                }

                // Expected order is an ID line, then a "{[=length" line, then the elements. The id
                // must come before the length line, because the array is registered only when that
                // line is reached.
                _curType = RMAIO.getType(_curLine, "=");
                if(_curType.equals("ID"))
                {
                    id = readInteger();
                }
                else if(_curType.equals("{["))
                {
                    _curParam = RMAIO.getParam(_curLine, "=");
                    // Integer.MIN_VALUE from RMAIO.parseInt is taken as no usable length, and the
                    // whole read gives null.
                    len = RMAIO.parseInt(_curParam);

                    if(len == Integer.MIN_VALUE)
                        return(null);
                    dim = new int[1];
                    dim[0] = len;

                    // An existing array of exactly the same class is reused as is; otherwise a new
                    // one of length len is made, and a negative length gives null with a warning.
                    if((oldobj != null) && (oldobj.getClass() == c))
                    {
                        obj = oldobj;
                    }
                    else
                    {
                        try
                        {obj = Array.newInstance(c.getComponentType(), dim); }
                        catch(NegativeArraySizeException e)
                        {
                        	ASCII_DESERIALIZER_LOGGER.atWarning().log("negative array error for " + c.getName() + " error " + e.toString());
                            return(null);
                        }
                        catch(IllegalArgumentException e)
                        {
                        	ASCII_DESERIALIZER_LOGGER.atWarning().log("IllegalArgumentException error for " + c.getName() + " error " + e.toString());
                            return(null);
                        }
                    }

                    if(id != null)
                    {
                        _objectTable.put(id, obj);
                    }

                    // Primitive elements come as comma-separated lines that readArrayElements
                    // parses; object elements are read one value at a time with readNextObject.
                    if(c.getComponentType().isPrimitive())
                    {
                        readArrayElements(obj);
                    }
                    else
                    {
                        // Both element readers consume the element block's closing "}", so the
                        // next "}" this loop sees closes the array header.
                        readObjectArrayElements(obj, len);
                    }
                }
                else if(_curType.indexOf("}") == 0)
                {
                    return(obj);
                }
                else if(_curType.indexOf("{") == 0)
                {
                    skipToNextEnd();
                }
                
                _curLine = _in.readLine();
            }

            return(obj);
        }
        catch(IOException e)
        {
        	ASCII_DESERIALIZER_LOGGER.atWarning().log("Error reading file in AsciiDeserializer. " + e.toString());
        	ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
            throw(new DeserializeObjectException("Error reading file in AsciiDeserializer. Error " + e.toString()));
        }
    }

    /**
	 * reads an object field from the file
     * @param obj Object to set field on
     */
    protected void readObjectField(Object obj) throws IOException
    {
        Field fld;
        Object fobj;
        String fname;

        // The FLD value is the field's name; its value is on the next line or lines.
        _curParam = RMAIO.getParam(_curLine, "=");
        fname = _curParam;
        // The search starts at the object's runtime class and walks up through its superclasses.
        fld = getAccessibleField(obj.getClass(),fname);
        // An unknown field returns before its value is read; the caller's loop then ignores a
        // scalar value line and skips a "{" block, so the value is dropped rather than misread.
        if (fld == null){
 			if(_showTiming == true) 
 			   ASCII_DESERIALIZER_LOGGER.atWarning().log("Error finding Field " +fname +
 			    " in Class " +obj.getClass().getName());
 			return;
        }
        
        fobj = readNextObject();
        // A null value leaves the field untouched, so the value set by the constructor stays.
        if(fobj == null) return;
        setFieldValue(obj,fld, fobj);
   }

   /**
 	* finds field in the supllied object's class or parent's class.
    * @param fname String Field Name
    * @return Field
    */
	public Field getField(Class fclass, String fname){
		// Walks from fclass up through its superclasses and returns the first declared field of
		// that name, so a subclass field hides one of the same name higher up. A SecurityException
		// stops the search and gives null.
		Field fld = null;
		while(fclass != null){
			try {
				fld = fclass.getDeclaredField(fname);
				return(fld);
			} catch(NoSuchFieldException e){
				fclass = fclass.getSuperclass();
			} catch(SecurityException e) {
 			   ASCII_DESERIALIZER_LOGGER.atWarning().log(e.toString());
 			   break;
			}
		}
				
		return(null);
	}

	private Field getAccessibleField(Class fclass, String fname) {
		Field fld = null;
		Field retval = null; 
		// Cache lookup keyed by the class that was asked for, not the declaring class; a cleared
		// weak reference counts as a miss.
		Map<String, WeakReference<Field> > mapForClass = _accessibleFields.get(fclass);
		if (mapForClass != null) {
			WeakReference<Field> weakRef = mapForClass.get(fname);
			if (weakRef != null) {
				retval = weakRef.get();
			}
		}
		
		// On a miss the field is looked up again and made accessible, and it is cached only if
		// setAccessible succeeded.
		if (retval == null) {
			fld = getField(fclass, fname);
			if (fld != null) {
				try {
					fld.setAccessible(true);
					retval = fld;
					addAccessibleField(fclass, fname, retval);
				} catch(SecurityException e) { }
			}
		}
		
		// If setAccessible threw, the field found is still returned, uncached and not accessible;
		// setFieldValue then tries again.
		if (retval == null) {
			retval = fld;
		}
		return retval;
	}

	private void addAccessibleField(Class fclass, String fname, Field retval) {
		// The per-class map is created on first use; the outer WeakHashMap lets a class's entry go
		// once the class itself is no longer referenced.
		Map<String, WeakReference<Field> > mapForClass = _accessibleFields.get(fclass);
		if (mapForClass == null) {
			mapForClass = new HashMap<String, WeakReference<Field> >();
			_accessibleFields.put(fclass, mapForClass);
		}
		mapForClass.put(fname, new WeakReference<Field>(retval));
	}
   
   /**
	 * sets the value to the supplied field in the supplied object.
	 * Non-public fields that cannot be made accessible are handed to AsciiSerializable objects.
    * @param obj Object to set data in
    */
    public void setFieldValue(Object obj, Field fld, Object fobj){
        // A null value does nothing. Otherwise the field is made accessible if possible and set;
        // the object's setFieldObject hook gets the value instead when access cannot be granted to
        // a non-public field, or when the value's type does not fit.
        if(fobj != null) {
			if (!fld.isAccessible()){
				try{
					fld.setAccessible(true);
				} catch(SecurityException se){
					// When access fails for a public field, or the object is not
					// AsciiSerializable, the code falls through to fld.set below.
					if ((!Modifier.isPublic(fld.getModifiers()) 
							&& (obj instanceof AsciiSerializable))) {
						((AsciiSerializable)obj).setFieldObject(fld,fobj);
						return;
					}
				}
			}
 			
            try {
                // Field.set only unboxes and widens, so a Double read for a float field, for
                // example, throws IllegalArgumentException.
                fld.set(obj, fobj);
			} catch(IllegalAccessException e)
			{
                System.out.println("Field " + fld.getName() + " " + e.toString());
                e.printStackTrace();
            } catch(IllegalArgumentException e)
            {
                // The value is offered to the object's setFieldObject hook, and the mismatch is
                // logged only at fine level.
                if (obj instanceof AsciiSerializable)
					((AsciiSerializable)obj).setFieldObject(fld,fobj);
                ASCII_DESERIALIZER_LOGGER.atFine().withCause(e).log(	"field %s", fld.getName());
            }
        }
    }

    /**
	 * readArrayElements read the elements of an array from the file
    * @param obj Object array of primatives
    */
    protected void readArrayElements(Object obj) throws IOException
    {
        String token;
        Object elem;
        int icnt = 0;
        int startIdx = 0;
        int endIdx = 0;
        
        // Each line's tag is the primitive type code and its value a run of comma-separated items;
        // reading stops after the line that begins with "}", which is consumed.
        while((_curLine = _in.readLine()) != null)
        {
            endIdx = 0;
            startIdx = 0;
            _curType = RMAIO.getType(_curLine, "=");

            if(_curType.indexOf("}") == 0)
            {
                return;
            }

            _curParam = RMAIO.getParam(_curLine, "=");

            // Only items followed by a comma are read: "D=1.0,2.5," gives two elements, and any
            // text after the last comma is not used.
            while((endIdx = _curParam.indexOf(',', startIdx)) > -1)
            {
                token = _curParam.substring(startIdx, endIdx);

                if(token == null)
                    break;

                // icnt keeps counting across lines, so elements from later lines continue at the
                // next index. An index past the end, or a null element placed into a primitive
                // array, makes Array.set throw, which is logged, and the slot keeps its default.
                elem = getArrayElement(_curType, token);
                if(obj != null)
                {
                    try
                    {
                        Array.set(obj, icnt, elem);
                    }
                    catch(Exception e)
                    {
                    	ASCII_DESERIALIZER_LOGGER.atWarning().log(" error " + e.toString());
                    }
                }
                startIdx = endIdx + 1;
                ++icnt;
            }
        }
    }

    private Object getArrayElement(String primType, String value)
    {
        try
        {
            // Only the first character of the tag selects the parser, so the tag has to begin with
            // one of the JVM primitive codes Z, D, F, C, J, I, S or B.
            switch(primType.charAt(0))
            {
                // boolean
                case 'Z':
                    return(Boolean.valueOf(value));
                case 'D':
                    return(Double.valueOf(value));
                case 'F':
                    return(Float.valueOf(value));
                case 'C':
                    return(value.charAt(0));
                case 'J':
                    return(Long.parseLong(value));
                case 'I':
                    return(Integer.parseInt(value));
                case 'S':
                    return(Short.parseShort(value));
                case 'B':
                    return(Byte.parseByte(value));
                default:
                	ASCII_DESERIALIZER_LOGGER.atWarning().log("unknown type " + primType + " value " + value);
            }
        }
        catch(NumberFormatException e)
        {
        	// The fallback covers only F and D, where the infinity and NaN spellings map to the
        	// shared constants; any other failed text gives null.
        	switch (primType.charAt(0)) {
        	case 'F':
        		if ( value.equals("-Infinity")) {
					return(FLOAT_NEGATIVE_INFINITY);
				} else if (value.equals("Infinity")) {
					return(FLOAT_POSITIVE_INFINITY);
				} else if (value.equals("NaN")) {
					return(FLOAT_NAN);
				}
				return null;
        	case 'D':
				if (value.equals("-Infinity")) {
					return(DOUBLE_NEGATIVE_INFINITY);
				} else if (value.equals("Infinity")) {
					return(DOUBLE_POSITIVE_INFINITY);
				} else if (value.equals("NaN")) {
					return(DOUBLE_NAN);
				}
				return null;
        	}
        }
        	catch(Exception e)
        {
            // Other exceptions, such as charAt on an empty token for C, are printed to standard
            // output and give null.
            System.out.println("error creating object for type " + primType + " value " + value);
            System.out.println("\terror " + e);
            return(null);
        }

        return(null);
    }

    private void readObjectArrayElements(Object obj, int len) throws IOException
    {
        Object vobj;
        int icnt;

        // Exactly len values are read, one per readNextObject call; a nested object or array
        // counts as one value because it consumes its own lines.
        for(icnt = 0; icnt < len; ++icnt)
        {
            vobj = readNextObject();
            try
            {
                Array.set(obj, icnt, vobj);
            }
            catch(Exception e)
            {
            	ASCII_DESERIALIZER_LOGGER.atWarning().log( " error " + e.toString());
            }
        }
        // read the terminating line of the array
        readNextObject();
    }

    protected void readObjectCollection(Collection obj) throws IOException
    {
        Object vobj;

        // Values are added until readNextObject returns null; this happens at the collection's own
        // "}" line, which it consumes, or at end of stream.
        vobj = readNextObject();
        while(vobj != null)
        {
            obj.add(vobj);
            vobj = readNextObject();
        }
    }
    protected Object readEnumType() {
		try {
			// An ENUM block holds two values, a class line followed by the constant's text; a
			// first value that is not a Class makes the cast fail, which is logged, and null is
			// returned.
			Object enumClassObj = readNextObject();
			Object enumNameObj = readNextObject();
			Class enumClass = (Class) enumClassObj;
			// getEnumConstants is null for a class that is not an enum, which gives null.
			Object [] enumConstants = enumClass.getEnumConstants();
			if (enumConstants == null) return null;
			for (Object enumObj :enumConstants) {
				// Matching is on toString, ignoring case, so an enum that overrides toString is
				// matched by that text rather than by name().
				if (enumObj.toString().equalsIgnoreCase((enumNameObj.toString()))) {
					// Consumes the rest of the ENUM block up to its "}" so the caller resumes
					// after it.
					skipToNextEnd();
					return enumObj;
				}
			}
		} 
		catch (Exception e)
		{
			ASCII_DESERIALIZER_LOGGER.atWarning().log(e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

    protected void readObjectMap(Map obj) throws IOException
    {
        Object kobj;
        Object tobj;

        // Keys and values alternate; a null key, met at the map's own "}" line, ends the block and
        // consumes that line. A null value also stops reading.
        kobj = readNextObject();
        while(kobj != null)
        {
            tobj = readNextObject();
            if(tobj != null)
            {
                obj.put(kobj, tobj);
            }
            else
            {
                break;
            }
            kobj = readNextObject();
        }
    }

    protected void skipToNextEnd() throws IOException
    {
        // Call with _curLine on an opening line; lines are read until a line whose tag begins with
        // "}" at the same depth. End of stream returns quietly.
        _curLine = _in.readLine();
        while(_curLine != null)
        {
            if(_curLine.length() == 0)
            {
                _curLine = _in.readLine();
                continue;
            }
            _curType = RMAIO.getType(_curLine, "=");
            if(_curType.indexOf("}") == 0)
            {
                return;
            }
            else if(_curType.indexOf("{") == 0)
            {
                // A nested opening line recurses, so its own "}" is consumed there and does not
                // end this skip; for "{a", "{b", "}", "}" the outer call stops at the last line.
                skipToNextEnd();
            }
            
            _curLine = _in.readLine();
        }
    }

    protected void getVersion()
    {
        try
        {
            // Scans the leading lines for the header; blank lines are passed over.
            _curLine = _in.readLine();
            while(_curLine != null)
            {
            	if(_curLine.length() > 0){
            		_curType = RMAIO.getType(_curLine, "=");
					// A header such as "AsciiSerializer=3" sets the version, and the header line
					// is consumed.
					if(_curType.equals("AsciiSerializer")){
						_curParam = RMAIO.getParam(_curLine, "=");
						// RMAIO.parseInt is given 1 as its second argument.
						_version = RMAIO.parseInt(_curParam,1);
						return;
					} else if(_curType.indexOf("{") == 0)
						return;
               	}
                _curLine = _in.readLine();
            }
            return;
        }
        catch(IOException ioe){
        }
        return;
    }

    public void setCurParam(String curParam)
    {
        // These accessors expose the shared cursor; the values reflect whichever reader ran last.
        _curParam = curParam;
    }

    public String getCurParam()
    {return(_curParam);}

    public String getCurLine()
    {return(_curLine);}
    
    /**
     * Register mappings before deserializeObject; they apply to root, field, class and array class
     * names and are kept across clear and reset.
     */
    public void addClassMapping(String oldClass, String newClass) {
        _clsMappings.put(oldClass, newClass);
    }

    protected String getNewClassMapping(String curClass)
    {
        // A null name comes back as null, and a name with no mapping comes back unchanged.
        if(curClass == null)
        {
            return(curClass);
        }
        String newClass;
        // For an object array name such as "[La.Old;" only the element name between "[L" and ";"
        // is looked up, and the mapped name is wrapped in the same form again.
        if(curClass.startsWith("[L") && curClass.endsWith(";"))
        {
            String tempClass = curClass.substring(2, curClass.length()-1);

            newClass = _clsMappings.get(tempClass);
            if(newClass != null)
            {
                newClass = "[L" + newClass + ";";
                return(newClass);
            }
        }
        else
        {
            newClass = _clsMappings.get(curClass);
            if(newClass != null)
            {
                return(newClass);
            }
        }
        return(curClass);
    }
    
    protected SeasonalRecord readSeasonalRecord()
    {
        SeasonalRecord sr;
         
        // Used for version 4 and later. The record's body may hold DSSPATH, ID, REF, FLD and
        // nested block lines, and reading stops at its "}".
        _curParam = RMAIO.getParam(_curLine, "=");
        if(_curParam.equals("null"))
        {
            return(null);
        }

            sr = new SeasonalRecord();
            try
            {
                // Here the read happens in the loop condition, so the continue statements for
                // blank and DSSPATH lines still move on to the next line.
                while((_curLine = _in.readLine()) != null)
                {
                    if(_curLine.length() == 0)
                    {
                        continue;
                    }
                    _curType = RMAIO.getType(_curLine, "=");
                    if(_curType.equals("DSSPATH"))
                    {
                        continue;
                    }
                    else if(_curType.equals("ID"))
                    {
                        Integer id = readInteger();
                        if(id != null)
                        {
                            _objectTable.put(id, sr);
                        }
                    }
                    else if(_curType.equals("REF"))
                    {
                        // A REF line inside the block returns the referenced record in place of
                        // the new one, and the rest of the block is left unread.
                        return((SeasonalRecord)readREFERENCE());
                    }
                    else if(_curType.equals("FLD"))
                    {
                        readObjectField(sr);
                    }
                    else if(_curType.indexOf("}") == 0)
                    {
                        return(sr);
                    }
                    else if(_curType.indexOf("{") == 0)
                    {
                        skipToNextEnd();
                    }
                }

                return(sr);
            }
            catch(IOException e)
            {
            	ASCII_DESERIALIZER_LOGGER.atWarning().log( "Error reading file in AsciiDeserializer. " + e.toString());
            	ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
                throw(new DeserializeObjectException("Error reading file in AsciiDeserializer. Error " + e.toString()));
            }
    }

    protected PairedValues readPairedValues()
    {
        PairedValues pv;
         
        // Used for version 3 and later. The first "{[" array becomes the x values and the second
        // the y values, and the pairs are added once the second array has been read.
        _curParam = RMAIO.getParam(_curLine, "=");
        if(_curParam.equals("null"))
        {
            return(null);
        }

            pv = new PairedValues();
            int i, len;
            boolean firstArray;
            double xValues[] = null, yValues[] = null;
            firstArray = true;
            try
            {
                _curLine = _in.readLine();
                while(_curLine != null)
                {
                    if(_curLine.length() == 0)
                    {
                        _curLine = _in.readLine();
                        continue;
                    }

                    _curType = RMAIO.getType(_curLine, "=");
                    if(_curType.equals("DSSPATH"))
                    {
                        // DSSPATH lines are skipped
                    }
                    else if(_curType.equals("ID"))
                    {
                        Integer id = readInteger();
                        if(id != null)
                        {
                            _objectTable.put(id, pv);
                        }
                    }
                    else if(_curType.equals("{["))
                    {
                        // readArrayElements consumes the array's own "}", so this loop continues
                        // with the line after the array.
                        _curParam = RMAIO.getParam(_curLine, "=");
                        len = RMAIO.parseInt(_curParam);
                        // When no length can be parsed the header line is passed over, and this
                        // iteration reads the next line itself before continuing.
                        if(len == Integer.MIN_VALUE)
                        {
                            _curLine = _in.readLine();
                            continue;
                        }
                        if(firstArray)
                        {
                            xValues = new double[len];
                            readArrayElements(xValues);
                            firstArray = false;
                        }
                        else
                        {
                            yValues = new double[len];
                            readArrayElements(yValues);
                            // Pairs are formed index by index, so x {0,1,2} and y {10,20,30} give
                            // (0,10), (1,20) and (2,30); the y array's length sets the count.
                            for(i = 0; i < len; i++)
                                pv.addPair(xValues[i], yValues[i]);
                        }

                    }
                    else if(_curType.equals("FLD"))
                    {
                        readObjectField(pv);
                    }
                    else if(_curType.indexOf("}") == 0)
                    {
                        return(pv);
                    }
                    else if(_curType.indexOf("{") == 0)
                    {
                        skipToNextEnd();
                    }

                    _curLine = _in.readLine();
                }

                return(pv);
            }
            catch(IOException e)
            {
            	ASCII_DESERIALIZER_LOGGER.atWarning().log( "Error reading file in AsciiDeserializer. " + e.toString());
            	ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
                throw(new DeserializeObjectException("Error reading file in AsciiDeserializer. Error " + e.toString()));
            }
    }

    protected TextFileReference readTextFileReference()
    {
        TextFileReference retval;
        
        // Used for version 5 and later; FILEPATH lines are passed over, ID registers the new
        // reference, FLD lines set its fields, and its "}" ends the block.
        _curParam = RMAIO.getParam(_curLine, "=");
        if(_curParam.equals("null"))
        {
            return(null);
        }

        retval = new TextFileReference();
        try
        {
            _curLine = _in.readLine();
            while(_curLine != null)
            {
                if(_curLine.length() == 0)
                {
                    _curLine = _in.readLine();
                    continue;
                }

                _curType = RMAIO.getType(_curLine, "=");
                if(_curType.equals("FILEPATH"))
                {
                    // FILEPATH lines are skipped
                }
                else if(_curType.equals("ID"))
                {
                    Integer id = readInteger();
                    if(id != null)
                    {
                        _objectTable.put(id, retval);
                    }
                }
                else if(_curType.equals("FLD"))
                {
                    // Fields are set by reflection through readObjectField, in the same way as for
                    // objects read by readOBJECT.
                    readObjectField(retval);
                }
                else if(_curType.indexOf("}") == 0)
                {
                    return(retval);
                }
                else if(_curType.indexOf("{") == 0)
                {
                    skipToNextEnd();
                }

                _curLine = _in.readLine();
            }

            return(retval);
        }
        catch(IOException e)
        {
        	ASCII_DESERIALIZER_LOGGER.atWarning().log( "Error reading file in AsciiDeserializer. " + e.toString());
        	ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
            throw(new DeserializeObjectException("Error reading file in AsciiDeserializer. Error " + e.toString()));
        }
    }


}
