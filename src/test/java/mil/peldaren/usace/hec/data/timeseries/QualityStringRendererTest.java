/*
 * Tests how QualityStringRenderer renders an int quality code: fixed-width binary, octal and hex
 * text; short symbols for the quality, the revision and the failed tests; a description with one
 * fact per line; and HTML that colours each symbol from a map. CODE adds up to 0x80000000 +
 * 0x20000 + 0x8000 + 0x400 + 0x5 = 0x80028405.
 */
package mil.peldaren.usace.hec.data.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class QualityStringRendererTest {

    // protected, original accepted, failed absolute magnitude and rate of change, screened, missing
    private static final int CODE = 1 << 31 | 4 << 8 | 1 << 15 | 1 << 17 | 1 | 4;

    @Test
    void rendersCodeAsRadixSymbolicAndDescriptionText() {
        // 31 is five one bits. It is padded to 32 binary digits, 11 octal digits ("37") and 8 hex
        // digits, the widths that any 32-bit int needs.
        assertEquals("00000000000000000000000000011111",
            QualityStringRenderer.getString(31, QualityStringRenderer.BINARY_STRING));
        assertEquals("00000000037", QualityStringRenderer.getString(31, QualityStringRenderer.OCTAL_STRING));
        assertEquals("0000001f", QualityStringRenderer.getString(31, QualityStringRenderer.HEX_STRING));
        assertEquals("80028405", QualityStringRenderer.getString(CODE, QualityStringRenderer.HEX_STRING));
        // The bytes 0x80, 0x02, 0x84, 0x05 are CODE's bytes, most significant first, so this gives
        // CODE in binary.
        assertEquals("10000000000000101000010000000101",
            QualityStringRenderer.toBinaryStringFromBytes(new byte[] {(byte) 0x80, 2, (byte) 0x84, 5}));

        // The test expects "PM" for protected and missing, "A" for the accepted original value,
        // and "AM,RC" for the two failed tests, joined by a comma.
        assertEquals("PM", QualityStringRenderer.getSymbolicString(CODE));
        assertEquals("A", QualityStringRenderer.getSymbolicRevisedString(CODE));
        assertEquals("AM,RC", QualityStringRenderer.getSymbolicTestsString(CODE));
        // Code 0 is expected to show " * ". Code 3 shows two spaces and no symbol. Adding bit 11
        // to 3 makes its revision symbol "I".
        assertEquals(" * ", QualityStringRenderer.getSymbolicString(0));
        assertEquals("  ", QualityStringRenderer.getSymbolicString(3));
        assertEquals("I", QualityStringRenderer.getSymbolicRevisedString(3 | 1 << 11));

        // The expected line order is screening and missing, then revision, then each failed test,
        // then protection.
        String[] description = QualityStringRenderer.getStringDescription(CODE).split("\n");
        assertEquals("Screened, Set to Missing", description[0]);
        assertTrue(description[1].startsWith("Original value accepted in "));
        assertEquals("Failed Test: Absolute Magnitude", description[2]);
        assertEquals("Failed Test: Rate-of-change", description[3]);
        assertEquals("PROTECTED from change or replacement", description[4]);
        assertEquals("Quality is undetermined", QualityStringRenderer.getStringDescription(0));
        // 8 | 2 << 5 is 8 + 64 = 72. It has no screened bit, and the test expects the value 2
        // shifted by 5 to read as the second-to-third range limit.
        assertEquals("Not Screened?, Questionable Quality\nValue is between second and third range limit",
            QualityStringRenderer.getStringDescription(8 | 2 << 5));
    }

    @Test
    void rendersSymbolsAsColouredHtml() {
        Map<String, String> colors = new HashMap<>();
        // Keys are each symbol with BG_COLOR_PREFIX or FG_COLOR_PREFIX in front, the form
        // getColoredHtmlSymbolicString reads. The expected output joins the symbols with "&nbsp;".
        QualityStringRenderer.getDefaultSymbolicBgColorMap().forEach(
            (symbol, color) -> colors.put(QualityStringRenderer.BG_COLOR_PREFIX + symbol, color));
        QualityStringRenderer.getDefaultSymbolicFgColorMap().forEach(
            (symbol, color) -> colors.put(QualityStringRenderer.FG_COLOR_PREFIX + symbol, color));
        assertEquals("<font bgColor= \"#00ffff\" color= \"#000000\">P</font>&nbsp;"
            + "<font bgColor= \"#000000\" color= \"#ffffff\">M</font>&nbsp;"
            + "<font bgColor= \"#00b200\" color= \"#ffffff\">A</font>",
            QualityStringRenderer.getColoredHtmlSymbolicString(CODE, colors));

        // the cached HTML is dropped when a colour is missing from the new map or added to it
        String full = QualityStringRenderer.getColoredHtmlSymbolicString(0, colors);
        assertTrue(full.contains("<font bgColor= \"#0000ff\" color= \"#ffffff\">*</font>"), full);
        Map<String, String> onlyR = Map.of(QualityStringRenderer.BG_COLOR_PREFIX + "R", "red",
            QualityStringRenderer.FG_COLOR_PREFIX + "R", "white");
        // With only R coloured, "*" is expected to drop out. Going back to the full map must again
        // give the first HTML.
        assertFalse(QualityStringRenderer.getColoredHtmlSymbolicString(0, onlyR).contains("*"));
        assertEquals(full, QualityStringRenderer.getColoredHtmlSymbolicString(0, colors));
    }
}
