/*
 * Wraps an office identifier text; equality follows that text.
 */
package mil.peldaren.usace.hec.metadata;

public final class OfficeId extends TextValue {

    public OfficeId(String officeId) {
        super(officeId);
    }

    public String getOfficeId() {
        return toString();
    }
}
