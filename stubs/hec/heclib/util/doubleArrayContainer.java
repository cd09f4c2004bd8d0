/*
 * Stand-in for the native DSS library (hec.heclib.util.doubleArrayContainer), which cannot be had
 * here: a holder the library fills with a double array.
 */
package hec.heclib.util;

public class doubleArrayContainer {
    public double[] array;
}
