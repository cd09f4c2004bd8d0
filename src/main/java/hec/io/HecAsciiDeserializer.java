/*
 * Rebuilds objects from a line-oriented text stream of "type=value" lines, adding special handling
 * for paired values, seasonal records and text file references on top of the base deserializer.
 * readOBJECT reads the class name on the current line and either hands off to one of these readers
 * or creates the class by reflection and fills it from its ID, FLD, collection and map lines. Each
 * reader moves the shared _curLine forward until a line whose type starts with "}" and registers
 * its object under any ID line so later references can find it. Records that carry a DSSPATH line,
 * or a FILEPATH line, load their data from a DSS file or a text file under the workspace. For
 * that, setWorkspacePath, setDssFileManager and setFileManager must be called before reading;
 * otherwise the reader logs the problem and returns an object without the data.
 */
package hec.io;

import hec.csinterface.BaseDSSManager;
import hec.csinterface.RmiFileManager;
import hec.data.DataSetIllegalArgumentException;
import hec.data.Parameter;
import hec.data.Units;
import hec.heclib.util.HecTime;
import hec.lang.DeserializeObjectException;
import hec.lang.UserId;
import hec.model.PairedValues;
import hec.model.PairedValuesExt;
import hec.model.SeasonalRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

import rma.util.RMAIO;
import rma.util.logging.MarkingClassLogger;
import rma.util.logging.marking.AsciiDeserializerLoggingMarker;

/**
 * This derived AsciiDeserializer allows deserialization of paired values ext
 *
 *
 */
public class HecAsciiDeserializer extends AsciiDeserializer implements AsciiSerializableConstants {

    /**
     * One logger for every instance, tied to the deserializer logging marker so these messages can
     * be filtered as a group.
     */
    private static final MarkingClassLogger ASCII_DESERIALIZER_LOGGER = MarkingClassLogger.forMarkingClass(AsciiDeserializerLoggingMarker.class);
    /**
     * Used to read paired data containers and time series for DSS-backed records; while it is null
     * those readers return empty objects.
     */
    private BaseDSSManager _dssManager = null;
    /**
     * Directory that DSS file names are joined to with "/" and text file names are joined to with
     * concatPath; while it is null the DSS and text file readers return early.
     */
    private String _workspacePath = null;
    /**
     * Opens the files named by text file references; while it is null readTextFileReference keeps
     * only the file name.
     */
    private RmiFileManager _fileManager = null;

    /**
     * The base class keeps the reader as _in; readPairedValuesExtFromDss relies on its mark/reset
     * support to look one line ahead.
     */
    public HecAsciiDeserializer(BufferedReader in) {
        super(in);
    }

    public void setWorkspacePath(String path) {
        _workspacePath = path;
    }

    public void setDssFileManager(BaseDSSManager dssManager) {
        _dssManager = dssManager;
    }

    public void setFileManager(RmiFileManager fileManager) {
        _fileManager = fileManager;
    }

    /**
     * Called by readOBJECT while _curLine is the class line. Returns null when the next line is
     * not a DSSPATH line, so that readOBJECT falls back to reflection. Otherwise it returns an
     * object filled from DSS, and it consumes the record up to its closing brace.
     */
    protected PairedValuesExt readPairedValuesExtFromDss() {
        PairedValuesExt pv;
        int y,z;
        // The class line's value goes through the class-name mapping before the "null" test, so a
        // record written as null yields a null object.
        _curParam = getNewClassMapping(RMAIO.getParam(_curLine,"="));
        boolean firstArray = true;
        if (_curParam.equals("null")) {
            return null;
        }

        try {
            // The mark lets reset put the reader back just after the class line when the
            // look-ahead line is not DSSPATH. A BufferedReader drops a mark after more than 500
            // characters have been read, so a longer look-ahead line makes reset throw
            // IOException; the catch below turns that into DeserializeObjectException.
            _in.mark(500);
            String line = _in.readLine();
            // End of stream (a null line) also takes the reset branch, so the caller gets null and
            // the reflective path sees the same position.
            if((line != null) && RMAIO.getType(line,"=").trim().equals("DSSPATH")){
                _curLine = line;
                _curParam = RMAIO.getParam(_curLine,"=");
            }else {
                _in.reset();
                return null;
            }
            // The DSSPATH value is the record path inside the DSS file. The line read next must
            // hold the DSS file name, relative to the workspace.
            String dssPath = RMAIO.getParam(_curLine,"=");
            _curLine = _in.readLine();
            pv = new PairedValuesExt();

            // Both checks run after the DSSPATH and file-name lines have been read, so the stream
            // has already moved past them when the empty object is returned.
            if (_workspacePath == null) {
                ASCII_DESERIALIZER_LOGGER.atInfo().log("----------------------------------------------------------------------------");
                ASCII_DESERIALIZER_LOGGER.atInfo().log("Error <readPairedValuesExtFromDSS()> : Null Workspace Path, Returning  ");
                ASCII_DESERIALIZER_LOGGER.atInfo().log("empty PairedValuesExt object");
                ASCII_DESERIALIZER_LOGGER.atInfo().log("Can't get here unless Paired Values Ext was written to DSS. Serious Problem");
                 ASCII_DESERIALIZER_LOGGER.atInfo().log("----------------------------------------------------------------------------");
                return pv;
            }

            if (_dssManager == null) {
                ASCII_DESERIALIZER_LOGGER.atInfo().log("----------------------------------------------------------------------------");
                ASCII_DESERIALIZER_LOGGER.atInfo().log("Error <readPairedValuesExtFromDSS()> : Null DSS Manager Path, Returning");
                ASCII_DESERIALIZER_LOGGER.atInfo().log("empty PairedValuesExt object");
                ASCII_DESERIALIZER_LOGGER.atInfo().log("Can't get here unless Paired Values Ext was written to DSS. Serious Problem");
                 ASCII_DESERIALIZER_LOGGER.atInfo().log("----------------------------------------------------------------------------");
                return pv;
            }


            // For example, workspace "/data/ws" and a file-name value "rss/sim.dss" give
            // "/data/ws/rss/sim.dss"; the DSS identifier pairs that file with the record path.
            String dssFilePath = _workspacePath + "/" + RMAIO.getParam(_curLine, "=");
            PairedDataContainer pdc = _dssManager.readPairedDataContainer(new DSSIdentifier(dssFilePath, dssPath));

            // The container holds y values as [curve][ordinate], and each pair needs one y from
            // every curve. With 2 curves and 3 ordinates, the loop adds 3 pairs. Pair z=1 is
            // xOrdinates[1] with {yOrdinates[0][1], yOrdinates[1][1]}.
            for (z=0; z<pdc.numberOrdinates; z++) {
                double yords[] = new double[pdc.yOrdinates.length];
                for (y=0; y<pdc.yOrdinates.length; y++) {
                    yords[y] = pdc.yOrdinates[y][z];
                }
                pv.addPair(pdc.xOrdinates[z], yords);
            }

            try {
                // An unrecognised parameter name gives id -1 instead of stopping the read; both
                // ids are still set.
                pv.setParamXId(new Parameter(pdc.xparameter).getParameterId());
            }
            catch(DataSetIllegalArgumentException e) {
                pv.setParamXId(-1);
                ASCII_DESERIALIZER_LOGGER.atFine().withCause(e).log();
            }
            try {
                pv.setParamYId(new Parameter(pdc.yparameter).getParameterId());
            }
            catch(DataSetIllegalArgumentException e) {
                pv.setParamYId(-1);
                ASCII_DESERIALIZER_LOGGER.atFine().withCause(e).log();
            }
            // A message is logged only when neither the x nor the y parameter was recognised.
            if (pv.getParamYId()==-1 && pv.getParamXId()==-1)
                ASCII_DESERIALIZER_LOGGER.atFine().log("Undefined units in - %s \nfrom file - %s", dssPath, dssFilePath);
            try {
                // The unit system comes from the y units, and from the x units when the y units
                // are not recognised. If neither is recognised, the unit system keeps whatever
                // value the new object started with.
                pv.setUnitSystem(Units.getUnitSystemForUnits(pdc.yunits));
            }
            catch(IllegalArgumentException e) {
                try {
                    pv.setUnitSystem(Units.getUnitSystemForUnits(pdc.xunits));
                }
                catch(IllegalArgumentException f) {
                    ASCII_DESERIALIZER_LOGGER.atFine().withCause(f).log("Undefined units in - %s \nfrom file - %s", dssPath, dssFilePath);
                }
            }
            // Labels are copied only when the container marks them as used and actually holds an
            // array.
            if (pdc.labelsUsed && pdc.labels != null) {
                pv.setCurveLabels(pdc.labels);
            }

            // The remaining lines of the record are read for an ID line, which registers this
            // object, and for the closing brace, which returns it. Any other non-blank line is
            // ignored.
            _curLine = _in.readLine();
            // consume the rest of the record
            while (_curLine != null) {
                _curLine = _curLine.trim();
                if (_curLine.length() == 0) {
                    _curLine = _in.readLine();
                    continue;
                }

                _curType  = RMAIO.getType(_curLine,"=");
                if (_curType.equals("ID")) {
                    Integer objId = readInteger();
                    if (objId != null){
                        putObjectInTable(objId,pv);
                    }
        		}
        		else if (_curType.equals("}")) {
        		    return pv;
        		}

                _curLine = _in.readLine();
            }
        } catch (IOException e) {
            ASCII_DESERIALIZER_LOGGER.atWarning().log("Error reading file in AsciiDeserializer. " + e.toString());
            ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
            throw new DeserializeObjectException("Error reading file in AsciiDeserializer. Error " + e.toString());
        }
        // Reached only when the stream ends before a closing brace; the value returned is a new
        // empty object, not the one filled above.
        return new PairedValuesExt();
    }

    protected SeasonalRecord readSeasonalRecordFromDss() {
        TimeSeriesContainer tsc;
        SeasonalRecord sr;
        DSSIdentifier dssId;
        // Called by readSeasonalRecord while _curLine is the DSSPATH line, so this value is the
        // DSS record path and not a class name.
        _curParam = RMAIO.getParam(_curLine,"=");
        if ("null".equals(_curParam)) {
            return null;
        }
        try {
            String dssPath = RMAIO.getParam(_curLine,"=");
            // The line after DSSPATH holds the DSS file name. The full path is built before the
            // workspace check; with a null workspace the joined string is never used because the
            // method returns first.
            _curLine = _in.readLine();
            String dssFilePath = _workspacePath + "/" + RMAIO.getParam(_curLine, "=");

            sr = new SeasonalRecord();

            if (_workspacePath == null) {
                ASCII_DESERIALIZER_LOGGER.atInfo().log("----------------------------------------------------------------------------");
                ASCII_DESERIALIZER_LOGGER.atInfo().log("Error <readSeasonalRecordFromDSS()> : Null Workspace Path, Returning  ");
                ASCII_DESERIALIZER_LOGGER.atInfo().log("empty SeasonalRecord object");
                ASCII_DESERIALIZER_LOGGER.atInfo().log("Can't get here unless SeasonalRecord was written to DSS. Serious Problem");
                 ASCII_DESERIALIZER_LOGGER.atInfo().log("----------------------------------------------------------------------------");
                return sr;
            }

            if (_dssManager == null) {
                ASCII_DESERIALIZER_LOGGER.atInfo().log("----------------------------------------------------------------------------");
                ASCII_DESERIALIZER_LOGGER.atInfo().log("Error <readSeasonalRecordFromDSS()> : Null DSS Manager Path, Returning");
                ASCII_DESERIALIZER_LOGGER.atInfo().log("empty SeasonRecord object");
                ASCII_DESERIALIZER_LOGGER.atInfo().log("Can't get here unless SeasonalRecord was written to DSS. Serious Problem");
                 ASCII_DESERIALIZER_LOGGER.atInfo().log("----------------------------------------------------------------------------");
                return sr;
            }

            dssId = new DSSIdentifier(dssFilePath, dssPath);

            // The time window is gathered from the record's start and end lines. A missing line
            // leaves a fresh HecTime, and an unparseable value is set as 0.
            HecTime end = new HecTime();
            HecTime start = new HecTime();
            // Blank lines are skipped. interpType, start, end and param parse as integers with 0
            // as the default, while units defaults to 1. An ID line registers the record, and "}"
            // ends the loop; other lines are ignored.
            while ((_curLine = _in.readLine()) != null){
                _curLine = _curLine.trim();
                if (_curLine.length() == 0) {
                    continue;
                }

                _curType  = RMAIO.getType(_curLine,"=");

                if (_curType.equals("ID")){
                    Integer objId = readInteger();
                    if (objId != null){
                        putObjectInTable(objId,sr);
                    }
        		}
        		else if (_curType.equals("interpType")){
                    _curParam = RMAIO.getParam(_curLine,"=");
                    sr.setInterpolationType(RMAIO.parseInt(_curParam,0));
        		}
        		else if (_curType.equals("start")){
                    _curParam = RMAIO.getParam(_curLine,"=");
                    start.set(RMAIO.parseInt(_curParam,0));
        		}
        		else if (_curType.equals("end")){
                    _curParam = RMAIO.getParam(_curLine,"=");
                    end.set(RMAIO.parseInt(_curParam,0));
        		}
        		else if (_curType.equals("param")){
                    _curParam = RMAIO.getParam(_curLine,"=");
                    sr.setParameterId(RMAIO.parseInt(_curParam,0));
        		}
        		else if (_curType.equals("units")){
                    _curParam = RMAIO.getParam(_curLine,"=");
                    sr.setUnitSystem(RMAIO.parseInt(_curParam,1));
        		}
        		else if (_curType.equals("}")) {
        		    break;
        		}
            }
            // The window is applied only after the whole record has been read, so the start and
            // end lines may appear in either order.
            dssId.setTimeWindow(start, end);
            tsc = null;
            try {
                // A failed read is logged and not thrown. The record then keeps only the header
                // fields read above and has no times or values.
                tsc = _dssManager.readTS(dssId, false, false);
            }
            catch(Exception e) {
                ASCII_DESERIALIZER_LOGGER.atWarning().log("Error reading TimeSeries " + dssId + " Error:" + e);
            }
            if(tsc == null) {
                return sr;
            }


            // Once the series is loaded, the parameter id is always replaced: by the id for the
            // series type, or by -1. The value from the param line therefore does not survive.
            sr.setArrays(tsc.times, tsc.values);
            try {
                sr.setParameterId(new Parameter(tsc.type).getParameterId());
            }
            catch(DataSetIllegalArgumentException e) {
                sr.setParameterId(-1);
                System.out.println("readSeasonalRecordFromDss:" + e + "\n");
            }
            try {
                // The unit system from the units line is replaced only when the series units are
                // recognised; otherwise the earlier value stays.
                sr.setUnitSystem(Units.getUnitSystemForUnits(tsc.units));
            }
            catch(IllegalArgumentException e){
                ASCII_DESERIALIZER_LOGGER.atWarning().log("Undefined units in - " + dssPath + " \nfrom file - " + dssFilePath);
            }
        } catch (IOException e) {
            ASCII_DESERIALIZER_LOGGER.atWarning().log("Error reading file in AsciiDeserializer. " + e.toString());
            ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
            throw new DeserializeObjectException("Error reading file in AsciiDeserializer. Error " + e.toString());
        }
        return sr;
    }

    /**
     * Single-curve version of the DSS read, called by readPairedValues while _curLine is a DSSPATH
     * line. It also copies datum, shift and offset, which the multi-curve reader does not.
     */
    private PairedValues readPairedValuesFromDss() {
        try {
            PairedValues pv = new PairedValues();
            _curParam = RMAIO.getParam(_curLine,"=");
            String dssPath = RMAIO.getParam(_curLine,"=");
            _curLine = _in.readLine();
            // The value of the line after DSSPATH is the DSS file name, joined to the workspace
            // with "/" as in the other DSS readers.
            String dssFilePath = _workspacePath + "/" + RMAIO.getParam(_curLine, "=");

            if (_workspacePath == null) {
                ASCII_DESERIALIZER_LOGGER.atInfo().log("----------------------------------------------------------------------------");
                ASCII_DESERIALIZER_LOGGER.atInfo().log("Error <readPairedValuesExtFromDSS()> : Null Workspace Path, Returning ");
                ASCII_DESERIALIZER_LOGGER.atInfo().log("empty PairedValuesExt object");
                ASCII_DESERIALIZER_LOGGER.atInfo().log("Can't get here unless Paired Values Ext was written to DSS. Serious Problem");
                 ASCII_DESERIALIZER_LOGGER.atInfo().log("----------------------------------------------------------------------------");
                return pv;
            }

            if (_dssManager == null) {
                ASCII_DESERIALIZER_LOGGER.atInfo().log("----------------------------------------------------------------------------");
                ASCII_DESERIALIZER_LOGGER.atInfo().log("Error <readPairedValuesExtFromDSS()> : Null DSS Manager Path, Returning ");
                ASCII_DESERIALIZER_LOGGER.atInfo().log("empty PairedValuesExt object");
                ASCII_DESERIALIZER_LOGGER.atInfo().log("Can't get here unless Paired Values Ext was written to DSS. Serious Problem");
                 ASCII_DESERIALIZER_LOGGER.atInfo().log("----------------------------------------------------------------------------");
                return pv;
            }

            PairedDataContainer pdc = _dssManager.readPairedDataContainer(new DSSIdentifier(dssFilePath, dssPath));

            // Only curve 0 is used. A container with 3 curves and 4 ordinates gives 4 pairs
            // (xOrdinates[z], yOrdinates[0][z]), and the other two curves are dropped.
            for (int z=0; z<pdc.numberOrdinates; z++)
                pv.addPair(pdc.xOrdinates[z], pdc.yOrdinates[0][z]);

            try {
                pv.setParamXId(new Parameter(pdc.xparameter).getParameterId());
            }
            catch(DataSetIllegalArgumentException e) {
                pv.setParamXId(-1);
                ASCII_DESERIALIZER_LOGGER.atFine().withCause(e).log();
            }
            try {
                pv.setParamYId(new Parameter(pdc.yparameter).getParameterId());
            }
            catch(DataSetIllegalArgumentException e) {
                pv.setParamYId(-1);
                ASCII_DESERIALIZER_LOGGER.atFine().withCause(e).log();
            }
            try {
                pv.setUnitSystem(Units.getUnitSystemForUnits(pdc.yunits));
            }
            catch(IllegalArgumentException e) {
                try {
                    pv.setUnitSystem(Units.getUnitSystemForUnits(pdc.xunits));
                }
                catch(IllegalArgumentException f) {
                    ASCII_DESERIALIZER_LOGGER.atFine().withCause(f).log("Undefined units in - %s \nfrom file - %s", dssPath, dssFilePath);
                }
            }
            if (pdc.labelsUsed && pdc.labels != null) {
                // A single label is kept to match the single curve taken above.
                pv.setCurveLabel(pdc.labels[0]);
			}
            pv.setDatum(pdc.datum);
            pv.setShift(pdc.shift);
            pv.setOffset(pdc.offset);

        // The rest of the record is read the same way as in the multi-curve reader: ID registers
        // the object, "}" returns it and other lines are ignored.
        _curLine = _in.readLine();
        // consume the rest of the record
        while (_curLine != null) {
            _curLine = _curLine.trim();
            if (_curLine.length() == 0) {
                _curLine = _in.readLine();
                continue;
            }

            _curType  = RMAIO.getType(_curLine,"=");
            if (_curType.equals("ID")) {
                Integer objId = readInteger();
                if (objId != null){
                    putObjectInTable(objId,pv);
                }
    		}
    		else if (_curType.equals("}")) {
    		    return pv;
    		}

            _curLine = _in.readLine();
        }
        } catch (IOException e) {
            ASCII_DESERIALIZER_LOGGER.atWarning().log("Error reading file in AsciiDeserializer. " + e.toString());
            ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
            throw new DeserializeObjectException("Error reading file in AsciiDeserializer. Error " + e.toString());
        }
        // Reached only when the stream ends before the closing brace; a new empty object is
        // returned in place of the filled one.
        return new PairedValues();
    }


    //******************************************************
    //
    //           AS OBJECT ROUTINES
    //
    //******************************************************
	@Override
	protected Object readOBJECT(Object oldobj) {
		// Builds one object from the record that starts at the class line in _curLine. oldobj is
		// reused when it has exactly the named class, and it is also passed as the only
		// constructor argument for nested classes. The loop at the end reads the object's ID,
		// fields and contents up to its closing brace.
		Class clazz;
		Object obj;
        Object pvExt;

        // When the value is "null", obj stays null, but the loop below still runs and consumes the
        // record up to its closing brace.
        _curParam = RMAIO.getParam(_curLine,"=");
		if (_curParam.equals("null")) {
			obj = null;
		}
		else {
			_curParam = getNewClassMapping(_curParam);
            // The format version decides which path is taken. PairedValues uses its own reader
            // from version 3, SeasonalRecord from 4 and TextFileReference from 5; older streams
            // create these classes by reflection.
            if (_curParam.equals("hec.model.PairedValues") && _version >=3) {
				return readPairedValues();
			}
            // PairedValuesExt is checked at every version, but the DSS reader returns null unless
            // a DSSPATH line follows. In that case the stream has been reset, and the class is
            // built by reflection below.
            if (_curParam.equals("hec.model.PairedValuesExt")) {
                if((pvExt = readPairedValuesExtFromDss()) != null)
                    return pvExt;
            }
            if (_curParam.equals("hec.model.SeasonalRecord") && _version >=4) {
                return readSeasonalRecord();
            }
            if (_curParam.equals("hec.io.TextFileReference") && _version >=5) {
                return readTextFileReference();
            }
			try {
				// Missing classes, failed class definitions and missing native libraries are all
				// reported as DeserializeObjectException, with the current line logged.
				clazz =  Class.forName(_curParam);
			} catch (ClassNotFoundException e) {
				ASCII_DESERIALIZER_LOGGER.atWarning().log("Error finding class for object " + _curParam + " Error " + e.toString());
				ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
				throw(new DeserializeObjectException("Error finding class for object " + _curParam + " Error " + e.toString()));
			} catch (NoClassDefFoundError ne) {
				ASCII_DESERIALIZER_LOGGER.atWarning().log("Error finding class for object " + _curParam + " Error " + ne.toString());
				ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
				throw(new DeserializeObjectException("Error finding class for object " + _curParam + " Error " + ne.toString()));
			} catch (UnsatisfiedLinkError e) {
				ASCII_DESERIALIZER_LOGGER.atWarning().log("Error finding class for object " + _curParam + " Error " + e.toString());
				ASCII_DESERIALIZER_LOGGER.atWarning().log("Line: " + _curLine);
				throw(new DeserializeObjectException("Error finding class for object " + _curParam + " Error " + e.toString()));
			}


			// For array types, the base class reads the elements from here on.
			if (clazz.isArray()) {
				return readArrayOBJECT(oldobj);
			}

			// Reuse requires exactly the same class; an instance of a subclass or superclass is
			// replaced by a new object.
			if (oldobj != null && oldobj.getClass() == clazz) {
				obj = oldobj;
			}
			else {
		        int idx;
                // A "$" after the first character marks a nested class name such as
                // "a.Outer$Inner". The part before it is loaded first, so that a missing outer
                // class is reported as such.
                if ((idx=_curParam.indexOf("$")) > 0) {
					// inner class: make sure the outer class can be loaded
					try {
						Class.forName(_curParam.substring(0,idx));
					} catch (ClassNotFoundException e) {
						ASCII_DESERIALIZER_LOGGER.atWarning().log("Error finding outer class for object " + _curParam.substring(0,idx) + " Error " + e.toString());
						ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
						throw(new DeserializeObjectException("Error finding class for object " + _curParam + " Error " + e.toString()));
					} catch (NoClassDefFoundError ce) {
						ASCII_DESERIALIZER_LOGGER.atWarning().log("Error finding outer class for object " + _curParam + " Error " + ce.toString());
						ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
						throw(new DeserializeObjectException("Error finding class for object " + _curParam + " Error " + ce.toString()));
					}
                    // The first declared constructor is called with oldobj as its only argument.
                    // That constructor must take one parameter that oldobj (possibly null) can be
                    // passed to.
                    Object[] params = new Object[1];
                    params[0] = oldobj;
                    try {
                        Constructor[] constructors = clazz.getDeclaredConstructors();
                        obj = constructors[0].newInstance(params);
                    } catch (UnsatisfiedLinkError | InstantiationException | IllegalAccessException e) {
                        ASCII_DESERIALIZER_LOGGER.atWarning().log("Error creating inner class object " + clazz.getName() + " Error " + e );
                        ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
                        throw(new DeserializeObjectException("Error creating object " + clazz.getName() + " Error " + e));
                    } catch (NoSuchMethodError e) {
                        ASCII_DESERIALIZER_LOGGER.atWarning().log("Error creating inner class object. (probably no default constructor) " + clazz.getName() + " Error " + e );
                        ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
                        throw(new DeserializeObjectException("Error creating object. (probably no default constructor) " + clazz.getName() + " Error " + e));
                    }  catch (InvocationTargetException e) {
                        ASCII_DESERIALIZER_LOGGER.atWarning().log("Error creating inner class object " + clazz.getName() + " Error " + e.toString() + " " + e.getMessage() );
                        ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
                        throw(new DeserializeObjectException("Error creating object " + clazz.getName() + " Error " + e.toString() + " " + e.getMessage()));
                    }
				}
				else {
					try {
						// Top-level classes need a no-argument constructor that can be reached
						// from here.
						obj = clazz.newInstance();
					} catch (UnsatisfiedLinkError | InstantiationException | IllegalAccessException e) {
						ASCII_DESERIALIZER_LOGGER.atWarning().log("Error creating object " + clazz.getName() + " Error " + e );
						ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
						throw(new DeserializeObjectException("Error creating object " + clazz.getName() + " Error " + e));
					} catch (NoSuchMethodError e) {
						ASCII_DESERIALIZER_LOGGER.atWarning().log("Error creating object. (probably no default constructor) " + clazz.getName() + " Error " + e );
						ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
						throw(new DeserializeObjectException("Error creating object. (probably no default constructor) " + clazz.getName() + " Error " + e));
					}
				}
			}
		}

        // Lines are not trimmed in this loop. ID registers obj, FLD reads one field into it, and
        // {COLLECT and {MAP fill it when it is a collection or map. A "}" ends the object, and any
        // other "{" block is skipped whole.
        try {
            _curLine = _in.readLine();
    		while (_curLine != null){
    		    if (_curLine.length() == 0) {
    		        _curLine = _in.readLine();
    		        continue;
    		    }

        		_curType  = RMAIO.getType(_curLine,"=");
        		// When timing is on, a dot is printed for each line handled, as a progress trace.
        		if (_showTiming)
        		    System.out.print(".");
        		// ID, {COLLECT and {MAP are tested before the generic "{" case because that case
        		// would otherwise swallow the {COLLECT and {MAP blocks.
        		if (_curType.equals("ID")){
        		    Integer id = readInteger();
        		    if (id != null){
        		        _objectTable.put(id,obj);
        		    }
        		}
        		else if (_curType.equals("FLD")){
        		    readObjectField(obj);
        		}
        		else if (_curType.equals("{COLLECT")){
        		    if (obj instanceof Collection) {
        		        readObjectCollection((Collection)obj);
        		    }
                    else {
                        ASCII_DESERIALIZER_LOGGER.atWarning().log("incorrect Collection data in AsciiDeserialize");
                        skipToNextEnd();
        		    }
        		}
        		else if (_curType.equals("{MAP")){
                    if (obj instanceof Map) {
                        readObjectMap((Map)obj);
                    }
                    else {
                        ASCII_DESERIALIZER_LOGGER.atWarning().log("incorrect Map data in AsciiDeserialize");
                        skipToNextEnd();
        		    }
        		}
        		else if (_curType.indexOf("}") == 0) {
        		    break;
        		}
        		else if (_curType.indexOf("{") == 0) {
        		    skipToNextEnd();
        		}
        		_curLine = _in.readLine();
            }
        } catch (IOException e) {
            ASCII_DESERIALIZER_LOGGER.atWarning().log("Error reading file in AsciiDeserializer. " + e.toString());
            ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
            throw(new DeserializeObjectException("Error reading file in AsciiDeserializer. Error " + e.toString()));
        }
        return obj;
    }


	@Override
	protected SeasonalRecord readSeasonalRecord() {
		// Called with _curLine on the class line. A DSSPATH line hands the whole record to the DSS
		// reader, which builds its own SeasonalRecord, so the one created here is then discarded.
		// A REF line returns the object that was already read.
		SeasonalRecord sr;

		_curParam = RMAIO.getParam(_curLine,"=");
		if (_curParam.equals("null")) {
			sr = null;
		}
		else {
            sr = new SeasonalRecord();
            try {
                // Reading happens in the loop condition, so blank lines can simply use continue
                // without reading again at the bottom.
                while ((_curLine = _in.readLine()) != null){
                    if (_curLine.length() == 0) {
                        continue;
                    }

                    _curType  = RMAIO.getType(_curLine,"=");
                    if (_curType.equals("DSSPATH")){
                        return readSeasonalRecordFromDss();
            		}

            		if (_curType.equals("ID")){
                        Integer id = readInteger();
                        if (id != null){
                            _objectTable.put(id,sr);
                        }
					}
					else if (_curType.equals("REF")){
                        return (SeasonalRecord)readREFERENCE();
					}
					else if (_curType.equals("FLD")){
						readObjectField(sr);
					}
					else if (_curType.indexOf("}") == 0) {
						break;
					}
					else if (_curType.indexOf("{") == 0) {
						skipToNextEnd();
					}
				}
			} catch (IOException e) {
                ASCII_DESERIALIZER_LOGGER.atWarning().log("Error reading file in AsciiDeserializer. " + e.toString());
                ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
				throw(new DeserializeObjectException("Error reading file in AsciiDeserializer. Error " + e.toString()));
			}
		}
		return sr;
	}
	@Override
	protected PairedValues readPairedValues() {
		// Inline arrays are read in order: the first "{[" block is the x values, and each later
		// one is y values paired with those same x values.
		PairedValues pv;
		double[] xValues = null;
		double[] yValues = null;
		_curParam = RMAIO.getParam(_curLine,"=");
		int len;
		boolean firstArray = true;
		if (_curParam.equals("null")) {
			pv = null;
		}
		else {
			pv = new PairedValues();
			try {
				_curLine = _in.readLine();
				while (_curLine != null){
					if (_curLine.length() == 0) {
						_curLine = _in.readLine();
						continue;
					}

					_curType  = RMAIO.getType(_curLine,"=");
					// A DSSPATH line means the values are kept in DSS; the rest of the record is
					// read by the DSS reader.
					if (_curType.equals("DSSPATH")){
                        return readPairedValuesFromDss();
					}
                    else if (_curType.equals("ID")){
                        Integer id = readInteger();
                        if (id != null){
                            _objectTable.put(id,pv);
                        }
					}
					else if (_curType.equals("{[")){
						_curParam = RMAIO.getParam(_curLine,"=");
						len =  RMAIO.parseInt(_curParam);
						// parseInt returns Integer.MIN_VALUE for an unreadable length, and the
						// block header is ignored.
						if (len == Integer.MIN_VALUE) {
							// unreadable array length: skip this line
						}
						else {
							if (firstArray) {
								xValues = new double[len];
								readArrayElements(xValues);
								firstArray = false;
							}
							else {
								yValues = new double[len];
								readArrayElements(yValues);
								// With "{[=3" followed by three x values and then "{[=3" with
								// three y values, three pairs are added: (x0,y0), (x1,y1),
								// (x2,y2).
								for (int i=0; i<len; i++) {
									pv.addPair(xValues[i], yValues[i]);
								}
							}
						}
					}
					else if (_curType.equals("FLD")){
						readObjectField(pv);
					}
					else if (_curType.indexOf("}") == 0) {
						break;
					}
					else if (_curType.indexOf("{") == 0) {
						skipToNextEnd();
					}
					_curLine = _in.readLine();
				}
			} catch (IOException e) {
	            ASCII_DESERIALIZER_LOGGER.atWarning().log("Error reading file in AsciiDeserializer. " + e.toString());
	            ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
				throw(new DeserializeObjectException("Error reading file in AsciiDeserializer. Error " + e.toString()));
			}
		}
		return pv;
	}


	@Override
	protected TextFileReference readTextFileReference() {
		// Called with _curLine on the class line. The FILEPATH line sets the file name and then
		// reads the file's contents through the file manager; ID, FLD and nested blocks are
		// handled as in readOBJECT.
		TextFileReference retval;
        _curParam = RMAIO.getParam(_curLine,"=");
		if (_curParam.equals("null")) {
			retval = null;
		}
		else {
			retval = new TextFileReference();
			try {
				_curLine = _in.readLine();
				while (_curLine != null){
					if (_curLine.length() == 0) {
						_curLine = _in.readLine();
						continue;
					}

					_curType  = RMAIO.getType(_curLine,"=");
					if (_curType.equals("FILEPATH")){
    		            _curParam = RMAIO.getParam(_curLine,"=");
    		            // The value after "=" is the file name, stored before the checks below so
    		            // that even an early return keeps it.
    		            String filepath = RMAIO.getParam(_curLine,"=");
                        retval.setFilename(filepath);

                        // Without a workspace or a file manager, the object is returned with its
                        // file name only, and the lines left in the record stay unread.
                        if (_workspacePath == null) {
                            ASCII_DESERIALIZER_LOGGER.atInfo().log("----------------------------------------------------------------------------");
                            ASCII_DESERIALIZER_LOGGER.atInfo().log("Error <readTextFileReference()> : Null Workspace Path, Returning ");
                            ASCII_DESERIALIZER_LOGGER.atInfo().log("empty TextFileReference object");
                            ASCII_DESERIALIZER_LOGGER.atInfo().log("Can't get here unless TextFileReference was written to File. Serious Problem");
                            ASCII_DESERIALIZER_LOGGER.atInfo().log("----------------------------------------------------------------------------");
                            return retval;
                        }

                        if (_fileManager == null) {
                            ASCII_DESERIALIZER_LOGGER.atInfo().log("----------------------------------------------------------------------------");
                            ASCII_DESERIALIZER_LOGGER.atInfo().log("Error <readTextFileReference()> : Null FileManager, Returning ");
                            ASCII_DESERIALIZER_LOGGER.atInfo().log("empty TextFileReference object");
                            ASCII_DESERIALIZER_LOGGER.atInfo().log("Can't get here unless TextFileReference was written to File. Serious Problem");
                            ASCII_DESERIALIZER_LOGGER.atInfo().log("----------------------------------------------------------------------------");
                            return retval;
                        }

                        // A failed read is only logged; the loop goes on to read the rest of the
                        // record.
                        boolean readWasOK = readFile(_fileManager,_workspacePath,retval);
                        if(!readWasOK) {
                            ASCII_DESERIALIZER_LOGGER.atInfo().log("----------------------------------------------------------------------------");
                            ASCII_DESERIALIZER_LOGGER.atInfo().log("Error <readTextFileReference()> : The referenced file:" + filepath + " could not be read.");
                            ASCII_DESERIALIZER_LOGGER.atInfo().log("Can't get here unless TextFileReference was written to File. Serious Problem");
                            ASCII_DESERIALIZER_LOGGER.atInfo().log("----------------------------------------------------------------------------");
                        }
    		        }
    		        else if (_curType.equals("ID")){
    		            Integer id = readInteger();
    		            if (id != null){
    		                _objectTable.put(id,retval);
    		            }
    				}
    				else if (_curType.equals("FLD")){
    					readObjectField(retval);
    				}
    				else if (_curType.indexOf("}") == 0) {
    					break;
    				}
    				else if (_curType.indexOf("{") == 0) {
    					skipToNextEnd();
    				}
    				_curLine = _in.readLine();
    			}
			} catch (IOException e) {
                ASCII_DESERIALIZER_LOGGER.atWarning().log("Error reading file in AsciiDeserializer. " + e.toString());
                ASCII_DESERIALIZER_LOGGER.atInfo().log("Line: " + _curLine);
				throw(new DeserializeObjectException("Error reading file in AsciiDeserializer. Error " + e.toString()));
			}
		}

		return retval;
	}


	/**
	 * Returns false without reading when no file manager is given. A non-empty workspace is joined
	 * to the stored file name with concatPath; otherwise the name is used as it stands. For
	 * example, "/data/ws" and "notes.txt" give the joined path.
	 */
	protected boolean readFile(RmiFileManager fileManager, String workspacePath, TextFileReference tfr) throws IOException {
	    boolean readWasOK = false;
	    String filename = tfr.getFilename();
	    String fullFilePath = null;

	    // prefix the workspace path when one is given
	    if (workspacePath != null && !workspacePath.isEmpty()) {
	        fullFilePath = RMAIO.concatPath(workspacePath, filename);
	    } else {
	        fullFilePath = filename;
	    }

        if (fileManager != null && fullFilePath != null) {
            // When the file does not exist, openFile returns null, and that null is what readValue
            // receives.
            Identifier remoteId = openFile(fileManager, fullFilePath);
            readWasOK = tfr.readValue( remoteId );
        }
            return readWasOK;
	}



    /**
     * Opens the file for the current user only after checking that it exists. The result is null
     * when there is no file manager or the file is missing, and remote failures are thrown as
     * RemoteException.
     */
    public static Identifier openFile(RmiFileManager fm, String filepath) throws RemoteException {
        Identifier remoteId = null;
        if (fm != null) {
            if (fm.fileExists(filepath)) {
                Identifier tfrId = new Identifier(filepath);
                remoteId = fm.openFile(UserId.getUserId(), tfrId);
            }
        }
        return remoteId;
    }
}
