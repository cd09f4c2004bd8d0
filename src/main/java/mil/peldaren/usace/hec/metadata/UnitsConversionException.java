/*
 * Thrown by UnitUtil when a unit is unknown or the dimensions differ.
 */
package mil.peldaren.usace.hec.metadata;

public class UnitsConversionException extends DataSetException {

    public UnitsConversionException(String message) {
        super(message);
    }
}
