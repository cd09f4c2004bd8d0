/*
 * Keeps one record per program (name, description, standard-model flag, script name and input
 * model number) and a shared, ordered registry of these records that the static methods edit and
 * read. Records are matched by the equals methods, which compare names and also compare the
 * NamedType index when both records have one. So insert, add and remove treat a record with the
 * same name as one already present. getProgramOrderItems hands out a copy of the registry. The
 * static isStandardModel looks up a name in that copy first and falls back to a fixed list of
 * names.
 */
package hec.supplemental.model;

import hec.io.AsciiSerializable;
import hec.lang.NamedType;
import hec.lang.WorkspaceNameFactory;
import hec.model.ModelConstants;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import rma.util.logging.MarkingClassLogger;
import rma.util.logging.marking.ProgramOrderLoggingMarker;

/** A class used to hold information related to a program.
  * It holds information such as
  *
  * <dl>
  * <dt>Name</dt><dd> - the unique name of the program.</dd>
  * <dt>Description</dt><dd> - a short description of the program.</dd>
  * <dt>standard model</dt><dd> - whether or not the program represents a standard model.</dd>
  * </dl>
 */
public class ProgramOrderItem extends NamedType implements Serializable, AsciiSerializable, ModelConstants,Cloneable {

    /** logger used to record executable order. */
    private static final MarkingClassLogger PROGRAM_ORDER_LOGGER = MarkingClassLogger.forMarkingClass(ProgramOrderLoggingMarker.class);

  /**
   * The registry is declared before the model constants, so it already exists when they are built.
   * The static block runs after them, so it adds entries that are not null. Only RSS, RAS and FIA
   * start in the registry; the other constants exist but are not registered until a caller adds
   * them.
   */
  private static List<ProgramOrderItem> _programOrderItems = new Vector<>();

  public static final ProgramOrderItem HEC5Q_MODEL = new ProgramOrderItem("HEC5Q","Water Quality",true,3);
  public static final ProgramOrderItem RMA2_MODEL = new ProgramOrderItem("RMA2","Hydrodynamics",true,3);
  public static final ProgramOrderItem RMA11_MODEL = new ProgramOrderItem("RMA11","Water Quality",true,3);
  public static final ProgramOrderItem MFP_MODEL = new ProgramOrderItem("MFP","Precipitation",true,-1);
  public static final ProgramOrderItem HFP_MODEL = new ProgramOrderItem("HFP","Hydrologic",true,1);
  public static final ProgramOrderItem RSS_MODEL = new ProgramOrderItem("RSS","Reservoir Op.",true,2);
  public static final ProgramOrderItem RAS_MODEL = new ProgramOrderItem("RAS","Hydraulics",true,3);
  public static final ProgramOrderItem FIA_MODEL = new ProgramOrderItem("FIA","Economics",true,3);
  public static final ProgramOrderItem RESPRM_MODEL = new ProgramOrderItem("ResPRM","ResPRM",true,2);

  public static final int NO_INPUT_SELECTED = -1;


  private boolean _standardModel;
  private String _script;
  /**
   * Starts as NO_INPUT_SELECTED (-1) unless the four-argument or copy constructor sets it; MFP_MODEL also
   * passes -1 there.
   */
  private int _inputModelNum = NO_INPUT_SELECTED;

  static {
      _programOrderItems.add(RSS_MODEL);
      _programOrderItems.add(RAS_MODEL);
      _programOrderItems.add(FIA_MODEL);
  }

  /** Returns whether the specified model name is a Standard model.
   * @param name the name of a model
   * @return whether the model is a standard model
   */
  public static boolean isStandardModel(String name){
    // case-insensitive equality
    name = WorkspaceNameFactory.getWorkspaceName(name);
    // Iterates a snapshot copy, so a concurrent insert or remove on the registry cannot shift the
    // indexes during the scan. A registered record's own flag decides the answer, even when its
    // name is also in the fallback list below.
    List l = getProgramOrderItems();
    int size = l.size();
    ProgramOrderItem poi;
    for(int i = 0; i < size; i++) {
        poi = (ProgramOrderItem)l.get(i);
        if(name.equalsIgnoreCase(poi.getName())){
            return poi.isStandardModel();
        }
    }

    // not in the program order list, so fall back to the built-in standard model names
    return (name.equalsIgnoreCase("MFP") ||
           name.equalsIgnoreCase("HFP") ||
           name.equalsIgnoreCase("RSS") ||
           name.equalsIgnoreCase("RAS") ||
           name.equalsIgnoreCase("FIA") ||
           name.equalsIgnoreCase("ResPRM") ||
           name.equalsIgnoreCase("rma"));
  }

  public ProgramOrderItem() {}

  /** Constructs an instance with a name and standardModel flag.
      @param name The name of the program.
      @param standardModel The standardModel flag.
  */
  public ProgramOrderItem(String name, boolean standardModel) {
      super(name);
      _standardModel = standardModel;
  }

  /** Constructs an instance with a pre-defined input model number.
      @param name The name of the program.
      @param description The description of the program.
      @param standardModel The standard model flag.
      @param input The input model number of the program.
  */
  public ProgramOrderItem(String name, String description, boolean standardModel, int input) {
    super(name,description);
    _standardModel = standardModel;
    _inputModelNum = input;
  }

  /** Constructs an instance from an existing ProgramOrderItem.
   * @param poi object to copy from.
   **/
  public ProgramOrderItem(ProgramOrderItem poi) {
    // When poi is null, the early return leaves the flag false and the script null.
    super(poi);
    if(poi == null) return;
    _standardModel = poi._standardModel;
    _script = poi._script;
    _inputModelNum = poi._inputModelNum;

  }

  /** The user name of this instance.
      @return The user name of this instance.
  */
  @Override
  public String toString(){
    // Two of the built-in names map to different display labels; every other name, including case
    // variants of those two, is returned unchanged.
    String name = getName();
    if( name.equals("RSS") )
      return "ResSim";
    else if( name.equals("HFP") )
      return "HMS";
    else
      return getName();
  }

  /** The description of this instance.
      @return String The space delimited string of values represented by this instance.
  */
  public String paramString(){
    // The getIndex value is the NamedType index that equals(ProgramOrderItem) compares.
    return "Name=" + getName() +
      " description=" + getDescription() +
      " standardModel=" + _standardModel +
      " ModelPosition=" + getIndex() +
      " inputPosition="+_inputModelNum;
  }

  /** Sets the standard model flag to determine whether
      or not this program is a standard model.
      @param b New setting.
  */
  public void setStandardModel(boolean b) {
      _standardModel = b;
  }

  /** A flag representing whether
      or not this program is considered to be a standard model.
      @return The standard model flag.
  */
  public boolean isStandardModel(){
      return _standardModel;
  }

  /** Sets the name of the script file that's associated with this program.
   * @param script the name of the script associated with the program.
   */
  public void setScript(String script){
    _script = script;
  }

  /** Returns the name of a script associated with the program. */
  public String getScript(){
    return _script;
  }

  /** Test if this record equals another object.
      @param obj The object to check equality.
      @return The result testing equality.
  */
  @Override
  public boolean equals(Object obj) {
      // Lets List.contains and List.remove on the registry use the name-and-index rule below.
      if(obj instanceof ProgramOrderItem) {
          return equals((ProgramOrderItem) obj);
      }
      return false;
  }

  /** Test if this record equals another record.
      @param that The record to check equality.
      @return The result testing equality.
  */
  public boolean equals(ProgramOrderItem that) {
      if(that == this) return true;
      // Names are compared case-sensitively. If either index is -1, a matching name alone is
      // enough: a record named RAS with index -1 equals a RAS record with index 4, but RAS index 2
      // does not equal RAS index 4.
      if(that._name.equals(_name)) {
          if(that._index != -1 && _index != -1) {
             return (that._index == _index);
          }
          else return true;
      }
      return false;
  }


  public int getInputModelNumber(){
    return _inputModelNum;
  }

  public void setInputModelNumber(int num){
    _inputModelNum = num;
  }

  @Override
  public Object clone(){
      try{
          // The field copy comes from super.clone(); the catch returns null rather than throwing.
          return super.clone();
      }
      catch(CloneNotSupportedException e){
          //this should never happen, but the compiler requires that it be caught
          return null;
      }
  }

  public static void addProgramOrderItem(ProgramOrderItem poi) {

    if(poi == null)
      return;
    // A duplicate by the equals rule is ignored silently, so the registry holds at most one
    // matching record.
    if (_programOrderItems.contains(poi)) {
        return;
    }

    _programOrderItems.add(poi);
    PROGRAM_ORDER_LOGGER.atFine().log("Order now: %s", _programOrderItems);
  }

  public static void insertProgramOrderItem(ProgramOrderItem poi, int pos){
      if(poi == null)
          return;
      PROGRAM_ORDER_LOGGER.atFine().log("inserting %s at %s", poi, pos);
      if( _programOrderItems.contains(poi)) {
          PROGRAM_ORDER_LOGGER.atFine().log("%s already in ProgramOrder", poi);
          return;
      }
      // Negative positions go to the front. A position past the end appends through
      // addProgramOrderItem: with three records, pos 5 appends, and pos 3 also ends up last
      // through add(pos, poi).
      if( pos < 0 ){
          pos = 0;
      }
      if( pos > _programOrderItems.size() ){
          addProgramOrderItem(poi);
      }
      else{
          _programOrderItems.add(pos, poi);
          PROGRAM_ORDER_LOGGER.atFine().log("order now: %s", _programOrderItems);
      }
  }


  public static void removeProgramOrderItem(ProgramOrderItem poi){
      // Removes the first record that equals poi by the name-and-index rule, which is not
      // necessarily the same instance.
      _programOrderItems.remove(poi);
  }

  public static List getProgramOrderItems(){
      // The list is a new Vector, so callers may modify it without changing the registry, but the
      // records in it are the shared instances.
      List l = new Vector(_programOrderItems.size());
      l.addAll(_programOrderItems);
      return l;
  }

  @Override
  public Object getFieldObject(Field fld) {
      try{
          // Reads the field reflectively on this instance and hands the field to the superclass
          // only when access is refused.
          return fld.get(this);
      }
      catch(java.lang.IllegalAccessException e){
          return super.getFieldObject(fld);
      }
  }
  @Override
  public boolean setFieldObject(Field fld, Object fobj) {
      try{
          // An IllegalArgumentException, such as a value of the wrong type for the field, is also
          // passed to the superclass instead of being thrown.
          fld.set(this, fobj);
          return true;

      }
      catch(java.lang.IllegalAccessException e){
        return super.setFieldObject(fld, fobj);
      }
      catch(java.lang.IllegalArgumentException e) {
        return super.setFieldObject(fld, fobj);
      }
  }
}
