/*
 * A unit label such as "ft" or "cfs"; UnitUtil knows how to convert between the labels it lists.
 */
package mil.peldaren.usace.hec.metadata;

public final class Units extends TextValue {

    public Units(String label) {
        super(label);
    }
}
