/*
 * Stand-in for the native DSS library (hec.heclib.dss.DSSPathname), which cannot be had here. A
 * pathname is six parts, A to F, written "/A/B/C/D/E/F/".
 */
package hec.heclib.dss;

import java.util.Arrays;

public class DSSPathname {
    static final int A = 0, B = 1, C = 2, D = 3, E = 4, F = 5;

    private final String[] _parts = new String[6];

    public DSSPathname(String pathname) {
        set(pathname);
    }

    public String pathname() {
        return "/" + String.join("/", _parts) + "/";
    }

    // Missing parts are left empty.
    void set(String pathname) {
        Arrays.fill(_parts, "");
        String inner = pathname.startsWith("/") ? pathname.substring(1) : pathname;
        if (inner.endsWith("/")) {
            inner = inner.substring(0, inner.length() - 1);
        }
        String[] parts = inner.split("/", -1);
        System.arraycopy(parts, 0, _parts, 0, Math.min(parts.length, _parts.length));
    }

    String part(int index) {
        return _parts[index];
    }

    void setPart(int index, String part) {
        _parts[index] = part == null ? "" : part;
    }
}
