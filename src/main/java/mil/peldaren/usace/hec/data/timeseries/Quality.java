/*
 * One 32-bit quality code per value, in the layout DSS stores as flags: bit 0 screened, 1 okay,
 * 2 missing, 3 questionable, 4 rejected, 5-6 range (1-3), 7 different value, 8-10 revision
 * (1 automatic, 2 interactive, 3 manual, 4 original accepted), 11-14 replacement (1 linear
 * interpolation, 2 manual change, 3 with missing, 4 graphical), 15-20 failed tests AM, CV, RC, RM,
 * DM and NI, 22 gage list, 24 user-defined test, 25 distribution test, 31 protected. The static
 * tests read a code split big-endian into four bytes, as QualityStringRenderer passes it.
 */
package mil.peldaren.usace.hec.data.timeseries;

import java.io.Serializable;

public class Quality implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final int SCREENED = 1;
    private static final int OKAY = 1 << 1;
    private static final int MISSING = 1 << 2;
    private static final int QUESTION = 1 << 3;
    private static final int REJECT = 1 << 4;
    private static final int DIFFERENT_VALUE = 1 << 7;
    private static final int GAGE_LIST = 1 << 22;
    private static final int USER_DEFINED = 1 << 24;
    private static final int DISTRIBUTION = 1 << 25;
    private static final int PROTECTED = 1 << 31;
    private static final int RANGE_SHIFT = 5;
    private static final int REVISION_SHIFT = 8;
    private static final int REPLACEMENT_SHIFT = 11;
    private static final int TEST_SHIFT = 15;

    /** PADDING[k] is k zeros, k from 0 to 31. */
    public static final String[] PADDING = new String[32];
    static {
        for (int k = 0; k < PADDING.length; k++) {
            PADDING[k] = "0".repeat(k);
        }
    }

    private final int[] _codes;

    public Quality(int size) {
        _codes = new int[size];
    }

    public Quality(Quality quality) {
        _codes = quality._codes.clone();
    }

    public int getSize() {
        return _codes.length;
    }

    public int getIntegerAt(int i) {
        return _codes[i];
    }

    public void setIntegerAt(int value, int i) {
        _codes[i] = value;
    }

    public boolean isOkay(int i) {
        return (_codes[i] & OKAY) != 0;
    }

    public boolean isMissing(int i) {
        return (_codes[i] & MISSING) != 0;
    }

    public boolean isScreened(int i) {
        return (_codes[i] & SCREENED) != 0;
    }

    public boolean isRejected(int i) {
        return (_codes[i] & REJECT) != 0;
    }

    /** Codes from index from on, size of them; indexes outside this quality give 0. */
    Quality copy(int from, int size) {
        Quality copy = new Quality(size);
        for (int i = 0; i < size; i++) {
            if (from + i >= 0 && from + i < _codes.length) {
                copy._codes[i] = _codes[from + i];
            }
        }
        return copy;
    }

    /** The code of four big-endian bytes: byte 0 holds bits 31-24. */
    public static int getInteger(byte[] bytes) {
        return (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | bytes[3] & 0xFF;
    }

    private static boolean has(byte[] bytes, int mask) {
        return (getInteger(bytes) & mask) != 0;
    }

    private static boolean test(byte[] bytes, int number) {
        return has(bytes, 1 << (TEST_SHIFT + number));
    }

    private static int range(byte[] bytes) {
        return getInteger(bytes) >>> RANGE_SHIFT & 3;
    }

    private static int revision(byte[] bytes) {
        return getInteger(bytes) >>> REVISION_SHIFT & 7;
    }

    private static int replacement(byte[] bytes) {
        return getInteger(bytes) >>> REPLACEMENT_SHIFT & 15;
    }

    /** True when none of screened, okay, missing, questionable and rejected is set. */
    public static boolean isQualityClear(byte[] bytes) {
        return !has(bytes, SCREENED | OKAY | MISSING | QUESTION | REJECT);
    }

    public static boolean isScreened(byte[] bytes) {
        return has(bytes, SCREENED);
    }

    public static boolean isOkay(byte[] bytes) {
        return has(bytes, OKAY);
    }

    public static boolean isMissing(byte[] bytes) {
        return has(bytes, MISSING);
    }

    public static boolean isQuestion(byte[] bytes) {
        return has(bytes, QUESTION);
    }

    public static boolean isReject(byte[] bytes) {
        return has(bytes, REJECT);
    }

    public static boolean isRange1(byte[] bytes) {
        return range(bytes) == 1;
    }

    public static boolean isRange2(byte[] bytes) {
        return range(bytes) == 2;
    }

    public static boolean isRange3(byte[] bytes) {
        return range(bytes) == 3;
    }

    public static boolean isDifferentValue(byte[] bytes) {
        return has(bytes, DIFFERENT_VALUE);
    }

    public static boolean isRevisedAutomatically(byte[] bytes) {
        return revision(bytes) == 1;
    }

    public static boolean isRevisedInteractively(byte[] bytes) {
        return revision(bytes) == 2;
    }

    public static boolean isRevisedManually(byte[] bytes) {
        return revision(bytes) == 3;
    }

    public static boolean isRevisedToOriginalAccepted(byte[] bytes) {
        return revision(bytes) == 4;
    }

    /** Symbol A: the original value was accepted. */
    public static boolean isAccepted(byte[] bytes) {
        return isRevisedToOriginalAccepted(bytes);
    }

    public static boolean isReplaceLinearInterpolation(byte[] bytes) {
        return replacement(bytes) == 1;
    }

    public static boolean isReplaceManualChange(byte[] bytes) {
        return replacement(bytes) == 2;
    }

    public static boolean isReplaceWithMissing(byte[] bytes) {
        return replacement(bytes) == 3;
    }

    public static boolean isReplaceGraphicalChange(byte[] bytes) {
        return replacement(bytes) == 4;
    }

    /** Symbol I: replaced by linear interpolation. */
    public static boolean isInterpolated(byte[] bytes) {
        return isReplaceLinearInterpolation(bytes);
    }

    /** Symbol K: replaced by a value keyed in. */
    public static boolean isKeyboardInput(byte[] bytes) {
        return isReplaceManualChange(bytes);
    }

    /** Symbol E: replaced by a graphical estimate. */
    public static boolean isGraphicalEstimate(byte[] bytes) {
        return isReplaceGraphicalChange(bytes);
    }

    public static boolean isAbsoluteMagnitude(byte[] bytes) {
        return test(bytes, 0);
    }

    public static boolean isConstantValue(byte[] bytes) {
        return test(bytes, 1);
    }

    public static boolean isRateOfChange(byte[] bytes) {
        return test(bytes, 2);
    }

    public static boolean isRelativeMagnitude(byte[] bytes) {
        return test(bytes, 3);
    }

    public static boolean isDurationMagnitude(byte[] bytes) {
        return test(bytes, 4);
    }

    public static boolean isNegativeIncremental(byte[] bytes) {
        return test(bytes, 5);
    }

    public static boolean isGageList(byte[] bytes) {
        return has(bytes, GAGE_LIST);
    }

    public static boolean isUserDefinedTest(byte[] bytes) {
        return has(bytes, USER_DEFINED);
    }

    public static boolean isDistributionTest(byte[] bytes) {
        return has(bytes, DISTRIBUTION);
    }

    public static boolean isProtected(byte[] bytes) {
        return has(bytes, PROTECTED);
    }
}
