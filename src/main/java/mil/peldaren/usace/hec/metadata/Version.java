/*
 * Wraps a version text; equality and hashing follow that text.
 */
package mil.peldaren.usace.hec.metadata;

public final class Version extends TextValue {

    public Version(String version) {
        super(version);
    }
}
