/*
 * Stand-in for the native DSS library (hec.heclib.util.intArrayContainer), which cannot be had
 * here: a holder the library fills with an int array.
 */
package hec.heclib.util;

public class intArrayContainer {
    public int[] array;
}
