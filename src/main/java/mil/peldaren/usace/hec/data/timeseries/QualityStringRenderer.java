/*
 * Renders integer quality codes as text: getString splits the int into four big-endian bytes, asks
 * Quality which flags are set, and builds radix, decimal, symbolic, revised or failed-test
 * strings. convertToColoredHtml turns the symbolic and revised characters into HTML by looking up
 * each character's color names in a map, parsing them into AWT colors and wrapping the character
 * in a font tag. That map is built from user Preferences over the default tables. Rendered HTML is
 * cached per input in static state and dropped whenever a call passes colors that differ from the
 * last map seen.
 */
package mil.peldaren.usace.hec.data.timeseries;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

public final class QualityStringRenderer {

	public static final String FG_COLOR_PREFIX = "qf_color_";
	public static final String BG_COLOR_PREFIX = "qf_bg_color_";

	/**
	 * Maps a symbol string to its rendered HTML; an entry is valid only for the colors in
	 * previousColorMap, because the key does not include the map.
	 */
	private static final Map<String, String> SYMBOL_TO_COLORED_HTML_CACHE = new HashMap<>();

	/**
	 * Default background color names per symbol; its key set also decides which symbols
	 * generateColorPrefMap reads from preferences, so a new symbol needs an entry here and in the
	 * foreground table.
	 */
	private static final Map<String, String> SYMBOLIC_BG_COLOR_MAP;
	static {
		Map<String, String> bgColorMap = new HashMap<>();
		bgColorMap.put("A", "darkgreen");
		bgColorMap.put("*", "blue");
		bgColorMap.put("Q", "yellow");
		bgColorMap.put("R", "red");
		bgColorMap.put("M", "black");
		bgColorMap.put("P", "cyan");
		bgColorMap.put("I", "lightpurple");
		bgColorMap.put("K", "purple");
		bgColorMap.put("E", "darkpurple");
		SYMBOLIC_BG_COLOR_MAP = Collections.unmodifiableMap(bgColorMap);
	}

	/**
	 * Must hold the same keys as SYMBOLIC_BG_COLOR_MAP, since generateColorPrefMap iterates the
	 * background keys and looks each one up here for its default.
	 */
	private static final Map<String, String> symbolicFgColorMap;
	static {
		Map<String, String> fgColorMap = new HashMap<>();
		fgColorMap.put("A", "white");
		fgColorMap.put("*", "white");
		fgColorMap.put("Q", "black");
		fgColorMap.put("R", "white");
		fgColorMap.put("M", "white");
		fgColorMap.put("P", "black");
		fgColorMap.put("I", "white");
		fgColorMap.put("K", "white");
		fgColorMap.put("E", "white");
		symbolicFgColorMap = Collections.unmodifiableMap(fgColorMap);
	}

	/**
	 * Fixed tints returned by parseColorString for the exact light* names, instead of applying
	 * brighter() to the base color.
	 */
	private static final Color LIGHT_RED = new Color(255, 90, 90);
	private static final Color LIGHT_BLUE = new Color(0, 200, 255);
	private static final Color LIGHT_CYAN = new Color(150, 255, 255);
	private static final Color LIGHT_GREEN = new Color(150, 255, 150);
	private static final Color LIGHT_MAGENTA = new Color(255, 125, 255);
	private static final Color LIGHT_PINK = new Color(255, 210, 210);
	private static final Color LIGHT_YELLOW = new Color(255, 255, 150);
	private static final Color LIGHT_ORANGE = new Color(255, 200, 125);
	private static final Color PURPLE = new Color(128, 0, 128);

	/**
	 * String representation types
	 */
	static final int BINARY_STRING = 0, OCTAL_STRING = 1, HEX_STRING = 2, INTEGER_STRING = 3, SYMBOLIC_STRING = 4,
			SYMBOLIC_REVISED_STRING = 5, SYMBOLIC_TESTS_STRING = 6;

	/**
	 * Map used by the last convertToColoredHtml call; null until the first call, which only
	 * records it. It holds the caller's map object itself.
	 */
	private static Map<String, String> previousColorMap = null;

	private QualityStringRenderer() {
		// Thrown so that even reflective construction fails; every member is static.
		throw new AssertionError("Utility class");
	}

	/**
	 * Returns the default foreground colors for each symbolic quality.
	 * @return Default symbolic foreground color map
	 */
	public static Map<String, String> getDefaultSymbolicFgColorMap() {
		return symbolicFgColorMap;
	}

	/**
	 * Builds the 18-entry map convertToColoredHtml expects: for each of the nine symbols, keys
	 * qf_color_X and qf_bg_color_X are read from the user-root Preferences node, falling back to
	 * the default tables. For A the defaults are white on darkgreen.
	 */
	static Map<String, String> generateColorPrefMap() {
		Map<String, String> output = new HashMap<>();
		Preferences prefs = Preferences.userRoot();

		Map<String, String> defBgColorMap = getDefaultSymbolicBgColorMap();
		Map<String, String> defFgColorMap = getDefaultSymbolicFgColorMap();
		for (String s : defBgColorMap.keySet()) {
			StringBuilder fgSb = new StringBuilder(FG_COLOR_PREFIX);
			StringBuilder bgSb = new StringBuilder(BG_COLOR_PREFIX);
			fgSb.append(s);
			bgSb.append(s);
			output.put(fgSb.toString(), prefs.get(fgSb.toString(), defFgColorMap.get(s)));
			output.put(bgSb.toString(), prefs.get(bgSb.toString(), defBgColorMap.get(s)));
		}

		return output;
	}

	/**
	 *
	 * Converts any string to an html string containing encoded html fonts with
	 * coloring for the background color and foreground color using the map (using
	 * the keys given by "qf_bg_color_" + "character" and "qf_color_" +
	 * "character"). Characters are separated by non-breaking spaces and results
	 * are cached per input until the colors change.
	 *
	 * @param input A string type of quality flag
	 * @param map   a dictionary data structure with keys
	 *              "qf_bg_color_" + character and "qf_color_" + character
	 * @return html string of type font bgColor= "#XXXXXX" color= "#XXXXXX"
	 */
	static String convertToColoredHtml(String input, Map<String, String> map) {
		StringBuilder output = new StringBuilder();
		StringBuilder newInputSb = new StringBuilder();

		// The new map is compared with the last one, keys added or missing included; any difference
		// clears the whole cache and remembers the new map, otherwise cached HTML is reused.
		if (previousColorMap != null) {
			boolean containsDifferentColors = !map.equals(previousColorMap);
			//don't make it here if we've already generated the colors before
			if (containsDifferentColors) {
				SYMBOL_TO_COLORED_HTML_CACHE.clear();
				previousColorMap = map;
			}
		} else {
			previousColorMap = map;
		}

		// On a miss, a space is put between characters, so "PA" becomes "P A", and then each
		// character is rendered: spaces become &nbsp; and the rest become font tags.
		String cache = SYMBOL_TO_COLORED_HTML_CACHE.get(input);
		if (cache == null) {
			// For " * A" (clear quality, accepted) the loop and the final append yield "  *   A",
			// seven characters, five of which render as &nbsp;.
			for (int i = 0; i < input.length() - 1; ++i) {
				char c1 = input.charAt(i);
				newInputSb.append(c1);
				newInputSb.append(' ');
			}
			newInputSb.append(input.charAt(input.length() - 1));
			String newInput = newInputSb.toString();
			for (int i = 0; i < newInput.length(); ++i) {
				char c = newInput.charAt(i);
				output.append(getColorLineForChar(c, map));
			}
			// Stored under the raw input, not the interleaved string.
			SYMBOL_TO_COLORED_HTML_CACHE.put(input, output.toString());
		} else {
			output = new StringBuilder(cache);
		}

		return output.toString();
	}

	/**
	 * Returns the default background colors for each symbolic quality.
	 *
	 * @return Default symbolic bg color map
	 */
	public static Map<String, String> getDefaultSymbolicBgColorMap() {
		return SYMBOLIC_BG_COLOR_MAP;
	}

	/**
	 *
	 * Aux function that gets the bg and fg colors of a character and
	 * creates a html string for the color of the specific character
	 *
	 * @param c   A char for a quality flag
	 * @param map a dictionary data structure
	 * @return html string for a character
	 */
	static StringBuilder getColorLineForChar(char c, Map<String, String> map) {
		// Spaces, both interleaved and from the symbolic string, are never colored; each becomes
		// one non-breaking space entity.
		if (c == ' ') {
			return new StringBuilder("&nbsp;");
		}

		StringBuilder output = new StringBuilder();

		StringBuilder colorPref = new StringBuilder(FG_COLOR_PREFIX);
		colorPref.append(c);
		StringBuilder bgColorPref = new StringBuilder(BG_COLOR_PREFIX);
		bgColorPref.append(c);

		// If either color name is absent or cannot be parsed, nothing is appended, so the
		// character drops out of the output instead of appearing uncolored.
		Color bgColor = parseColorString(map.get(bgColorPref.toString()));
		if (bgColor != null) {
			// Masks off the alpha byte so that only the 24-bit RGB value is written in the tag, as
			// six hex digits.
			int bgColorVal = bgColor.getRGB() & 0xFFFFFF;
			Color fgColor = parseColorString(map.get(colorPref.toString()));
			if (fgColor != null) {
				int fgColorVal = fgColor.getRGB() & 0xFFFFFF;

				output.append("<font bgColor= \"#");
				output.append(String.format("%06x", bgColorVal));
				output.append("\" color= \"#");
				output.append(String.format("%06x", fgColorVal));
				output.append("\">");
				output.append(c);
				output.append("</font>");
			}
		}

		return output;
	}

	/**
	 * Returns a color for the string color representation.
	 *
	 * @param colorString color string representation
	 * @return the new color value
	 */
	private static Color parseColorString(String colorString)
	{
		// A null name, as for a key missing from the map, yields null, which getColorLineForChar
		// treats as no color.
		if(colorString == null)
		{
			return null;
		}
		// Lowercased once so the indexOf and startsWith checks below match in any case; the
		// exact-name checks use equalsIgnoreCase anyway.
		colorString = colorString.toLowerCase();
		Color color = null;
		// Exact names return at once and skip the dark/light adjustment at the end; lightblue, for
		// example, is the fixed LIGHT_BLUE, not Color.blue.brighter().
		if("darkGray".equalsIgnoreCase(colorString))
		{
			return Color.darkGray;
		}
		if("gray".equalsIgnoreCase(colorString))
		{
			return Color.gray;
		}
		if("lightGray".equalsIgnoreCase(colorString))
		{
			return Color.lightGray;
		}
		if("lightred".equalsIgnoreCase(colorString))
		{
			return LIGHT_RED;
		}
		if("lightblue".equalsIgnoreCase(colorString))
		{
			return LIGHT_BLUE;
		}
		if("lightcyan".equalsIgnoreCase(colorString))
		{
			return LIGHT_CYAN;
		}
		if("lightgreen".equalsIgnoreCase(colorString))
		{
			return LIGHT_GREEN;
		}
		if("lightmagenta".equalsIgnoreCase(colorString))
		{
			return LIGHT_MAGENTA;
		}
		if("lightyellow".equalsIgnoreCase(colorString))
		{
			return LIGHT_YELLOW;
		}
		if("lightorange".equalsIgnoreCase(colorString))
		{
			return LIGHT_ORANGE;
		}
		if("lightpink".equalsIgnoreCase(colorString))
		{
			return LIGHT_PINK;
		}
		// From here a base color is only chosen and is adjusted below. The substring tests run in
		// this order, so a name with two color words takes the first one matched; darkgreen falls
		// to green and is then darkened.
		if("purple".equalsIgnoreCase(colorString))
		{
			color = PURPLE;
		}
		else if(colorString.indexOf("blue") > -1)
		{
			color = Color.blue;
		}
		else if(colorString.indexOf("black") > -1)
		{
			color = Color.black;
		}
		else if(colorString.indexOf("cyan") > -1)
		{
			color = Color.cyan;
		}
		else if(colorString.indexOf("green") > -1)
		{
			color = Color.green;
		}
		else if(colorString.indexOf("magenta") > -1)
		{
			color = Color.magenta;
		}
		else if(colorString.indexOf("pink") > -1)
		{
			color = Color.pink;
		}
		else if(colorString.indexOf("red") > -1)
		{
			color = Color.red;
		}
		else if(colorString.indexOf("white") > -1)
		{
			color = Color.white;
		}
		else if(colorString.indexOf("yellow") > -1)
		{
			color = Color.yellow;
		}
		else if(colorString.indexOf("orange") > -1)
		{
			color = Color.orange;
		}
		else if(colorString.indexOf("purple") > -1)
		{
			color = PURPLE;
		}
		else
		{
			// A comma means an r,g,b[,a] list, which is returned directly without the dark/light
			// adjustment.
			if(colorString.indexOf(',') > -1)
			{
				return parseRGBString(colorString);
			}
			else
			{
				try
				{
					// parseInt rejects anything that is not a plain decimal integer, such as
					// #ff0000, so only decimal values reach Color.decode; 16711680 gives pure red.
					Integer.parseInt(colorString);
					color = Color.decode(colorString);
				}
				catch(Exception e)
				{
					// not a numeric color; leave it unset
				}
			}
		}
		// Prefix adjustment: the default lightpurple becomes PURPLE.brighter() and darkpurple
		// becomes PURPLE.darker(); bright is treated like light.
		if(color != null)
		{
			if(colorString.startsWith("dark"))
			{
				color = color.darker();
			}
			else if(colorString.startsWith("bright") || colorString.startsWith("light"))
			{
				color = color.brighter();
			}
		}
		return color;
	}

	/**
	 * Fewer than three comma-separated tokens gives black; a fourth token sets alpha, otherwise
	 * alpha is 255. "0,128,255" gives an opaque color with those channels.
	 */
	private static Color parseRGBString(String rgbaStr) {
		if (rgbaStr == null) {
			return Color.black;
		}
		StringTokenizer strTok = new StringTokenizer(rgbaStr, ",", false);
		int r, g, b, a = 255;
		if (strTok.countTokens() < 3) {
			return Color.black;
		} else {
			r = parseInt(strTok.nextToken());
			g = parseInt(strTok.nextToken());
			b = parseInt(strTok.nextToken());
			if (strTok.hasMoreTokens()) {
				a = parseInt(strTok.nextToken());
			}
		}
		// An unparsable token arrives as Integer.MIN_VALUE, and any component outside 0..255 gives
		// no color, as an unknown color name does.
		try {
			return new Color(r, g, b, a);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Trims and parses a decimal integer; null or unparsable text yields Integer.MIN_VALUE as a
	 * marker instead of throwing.
	 */
	private static int parseInt(String str) {
		if (str == null) {
			return Integer.MIN_VALUE;
		}
		str = str.trim();
		int val;
		int idx = str.indexOf(',');
		if (idx >= 0) {
			str = removeChar(str, ',');
		}
		try {
			val = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			val = Integer.MIN_VALUE;
		}
		return val;
	}

	/**
	 * Copies every character except c into a buffer pre-sized to the input, then cuts the tail by
	 * the number removed: for "1,2,3", cnt is 2 and the result is "123".
	 */
	private static String removeChar(String s, char c) {
		if (s == null) {
			return s;
		}
		StringBuilder buf = new StringBuilder(s.length());
		buf.setLength(s.length());
		int current = 0;
		int cnt = 0;
		for (int i = 0; i < s.length(); i++) {
			char cur = s.charAt(i);
			if (cur != c) {
				buf.setCharAt(current++, cur);
			} else {
				cnt++;
			}
		}
		buf.setLength(buf.length() - cnt);
		return buf.toString();
	}

	/**
	 * Returns the String representation for the encoded symbolic quality.
	 * @param intQuality integer quality
	 * @return symbolic representation for the quality
	 */
	public static String getSymbolicString(int intQuality) {
		return getString(intQuality, SYMBOLIC_STRING);
	}

	/**
	 * Returns the String representation for the encoded symbolic revised quality.
	 * @param intQuality integer quality
	 * @return symbolic-revised representation for the quality
	 */
	public static String getSymbolicRevisedString(int intQuality) {
		return getString(intQuality, SYMBOLIC_REVISED_STRING);
	}

	/**
	 * Returns html representation for colored symbolic quality
	 *
	 * @param intQuality integer quality
	 * @return colored-symbolic representation for the quality
	 */
	public static String getColoredHtmlSymbolicString(int intQuality) {
		// Reads preferences on every call, so edited colors take effect at once and, through the
		// comparison in convertToColoredHtml, flush stale cached HTML.
		return getColoredHtmlSymbolicString(intQuality, generateColorPrefMap());
	}

	public static String getColoredHtmlSymbolicString(int intQuality, Map<String,String> colorMap) {
		// Concatenates the symbolic and revised strings; a protected, missing, accepted value
		// gives "PMA", rendered as three colored characters separated by non-breaking spaces.
		return convertToColoredHtml(getSymbolicString(intQuality) + getSymbolicRevisedString(intQuality), colorMap);
	}

	/**
	 * Returns the String representation for the encoded failed tests.
	 * @param intQuality integer quality
	 * @return symbolic-tests representation for the quality
	 */
	public static String getSymbolicTestsString(int intQuality) {
		return getString(intQuality, SYMBOLIC_TESTS_STRING);
	}

	/**
	 * Returns the specified String representation for the encoded quality values.
	 * @param intQuality integer quality
	 * @param stringType the stringType
	 * @return format string identifying the quality
	 */
	public static String getString(int intQuality, int stringType) {
		// Splits the int big-endian: 0x01020304 gives bytes {1, 2, 3, 4}, with bytes[0] the most
		// significant, and this array is what every Quality flag test below receives.
		byte[] bytes = new byte[4];
		int n = intQuality;
		bytes[3] = (byte) (n & 0xFF);
		bytes[2] = (byte) ((n >> 8) & 0xFF);
		bytes[1] = (byte) ((n >> 16) & 0xFF);
		bytes[0] = (byte) ((n >> 24) & 0xFF);

		if (stringType == BINARY_STRING) {
			// Radix strings are padded to fixed widths by pad; the decimal form is not padded.
			return pad(Integer.toBinaryString(n), BINARY_STRING);
		} else if (stringType == HEX_STRING) {
			return pad(Integer.toHexString(n), HEX_STRING);
		} else if (stringType == OCTAL_STRING) {
			return pad(Integer.toOctalString(n), OCTAL_STRING);
		} else if (stringType == INTEGER_STRING) {
			return Integer.toString(n);
		} else if (stringType == SYMBOLIC_STRING) {
			// First character is P if protected, else a space; M, R and Q follow for each flag
			// set. With no flag set a space is added, so an unflagged value gives two spaces and a
			// protected reject gives "PR"; a clear quality gives " * " instead.
			StringBuffer qualString = new StringBuffer();
			if (Quality.isQualityClear(bytes)) {
				qualString.append(" * ");
			} else {
				if (Quality.isProtected(bytes)) {
					qualString.append("P");
				} else {
					qualString.append(" ");
				}
				if (Quality.isMissing(bytes)) {
					qualString.append("M");
				}
				if (Quality.isReject(bytes)) {
					qualString.append("R");
				}
				if (Quality.isQuestion(bytes)) {
					qualString.append("Q");
				}
				if (qualString.length() == 1) {
					qualString.append(" ");
				}
			}
			return qualString.toString();
		} else if (stringType == SYMBOLIC_REVISED_STRING) {
			StringBuilder qualString = new StringBuilder();
			// Only the first matching revision is shown, checked in the order A, I, K, E; with
			// none a single space is returned, so the result is always one character.
			if (Quality.isAccepted(bytes)) {
				qualString.append("A");
			} else if (Quality.isInterpolated(bytes)) {
				qualString.append("I");
			} else if (Quality.isKeyboardInput(bytes)) {
				qualString.append("K");
			} else if (Quality.isGraphicalEstimate(bytes)) {
				qualString.append("E");
			} else {
				qualString.append(" ");
			}
			return qualString.toString();
		} else if (stringType == SYMBOLIC_TESTS_STRING) {
			// Codes for every failed test, in this fixed order and joined by commas: absolute
			// magnitude plus rate of change gives "AM,RC"; no failures give an empty string.
			StringBuilder qualString = new StringBuilder();
			if (Quality.isAbsoluteMagnitude(bytes)) {
				qualString.append("AM");
			}
			if (Quality.isConstantValue(bytes)) {
				if (qualString.length() > 0) {
					qualString.append(",");
				}
				qualString.append("CV");
			}
			if (Quality.isRateOfChange(bytes)) {
				if (qualString.length() > 0) {
					qualString.append(",");
				}
				qualString.append("RC");
			}
			if (Quality.isRelativeMagnitude(bytes)) {
				if (qualString.length() > 0) {
					qualString.append(",");
				}
				qualString.append("RM");
			}
			if (Quality.isDurationMagnitude(bytes)) {
				if (qualString.length() > 0) {
					qualString.append(",");
				}
				qualString.append("DM");
			}
			if (Quality.isNegativeIncremental(bytes)) {
				if (qualString.length() > 0) {
					qualString.append(",");
				}
				qualString.append("NI");
			}
			if (Quality.isGageList(bytes)) {
				if (qualString.length() > 0) {
					qualString.append(",");
				}
				qualString.append("GL");
			}
			if (Quality.isUserDefinedTest(bytes)) {
				if (qualString.length() > 0) {
					qualString.append(",");
				}
				qualString.append("UD");
			}
			if (Quality.isDistributionTest(bytes)) {
				if (qualString.length() > 0) {
					qualString.append(",");
				}
				qualString.append("DS");
			}
			return qualString.toString();
		}
		// Any other stringType falls back to unpadded hex.
		return Integer.toHexString(n);
	}

	/**
	 * Converts the encoded quality integer to a binary string.
	 * @param bytes array of byte representing the quality
	 * @return binary string
	 */
	public static String toBinaryStringFromBytes(byte[] bytes) {
		// Rebuilds the int from the bytes through Quality.getInteger and pads it to 32 binary
		// digits.
		int i = Quality.getInteger(bytes);
		return pad(Integer.toBinaryString(i), BINARY_STRING);
	}

	/**
	 * shouldBe holds target widths indexed by stringType, so BINARY, OCTAL and HEX must stay 0, 1
	 * and 2. For hex of 31, "1f" has length 2, need is 6, and Quality.PADDING[6] is put in front.
	 */
	static String pad(String string, int stringType) {
		int[] shouldBe = {32, 11, 8};
		if (stringType == INTEGER_STRING) {
			return string;
		}
		int have, need;
		have = string.length();
		need = shouldBe[stringType] - have;
		return Quality.PADDING[need] + string;
	}

	/**
	 * Returns a readable string that describes the quality.
	 * @param intQuality integer quality
	 * @return description of the specified encoded quality
	 */
	public static String getStringDescription(int intQuality) {
		// Same big-endian split as getString.
		byte[] bytes = new byte[4];
		int n = intQuality;
		bytes[3] = (byte) (n & 0xFF);
		bytes[2] = (byte) ((n >> 8) & 0xFF);
		bytes[1] = (byte) ((n >> 16) & 0xFF);
		bytes[0] = (byte) ((n >> 24) & 0xFF);

		if (Quality.isQualityClear(bytes)) {
			return "Quality is undetermined";
		}

		StringBuilder sb = new StringBuilder();
		// The first line always starts with Screened or Not Screened?, so every later length check
		// is true: status flags join that line after a comma and each later flag goes on its own
		// line. A screened, okay, missing value begins "Screened, Passed tests OK, Set to
		// Missing".
		if (Quality.isScreened(bytes)) {
			sb.append("Screened");
		} else {
			sb.append("Not Screened?");
		}
		if (Quality.isOkay(bytes)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append("Passed tests OK");
		}
		if (Quality.isMissing(bytes)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append("Set to Missing");
		}
		if (Quality.isQuestion(bytes)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append("Questionable Quality");
		}
		if (Quality.isReject(bytes)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append("Rejected Quality");
		}

		if (Quality.isRange1(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Value is between first and second range limit");
		}
		if (Quality.isRange2(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Value is between second and third range limit");
		}
		if (Quality.isRange3(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Value is above third range limit");
		}

		if (Quality.isDifferentValue(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Current value is different from original value");
		}

		if (Quality.isRevisedAutomatically(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Revised automatically by DATCHK or other Process");
		}
		if (Quality.isRevisedInteractively(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Revised interactively with DATVUE or CWMS Verification Editor");
		}
		if (Quality.isRevisedManually(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Manual entry with DATVUE or CWMS Verification Editor");
		}
		if (Quality.isRevisedToOriginalAccepted(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Original value accepted in DATVUE or CWMS Verification Editor");
		}

		if (Quality.isReplaceLinearInterpolation(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Replacement method: linear interpolation");
		}
		if (Quality.isReplaceManualChange(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Replacement method: manual change");
		}
		if (Quality.isReplaceWithMissing(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Replacement method: replace with missing value");
		}
		if (Quality.isReplaceGraphicalChange(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Replacement method: graphical change");
		}

		if (Quality.isAbsoluteMagnitude(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Failed Test: Absolute Magnitude");
		}
		if (Quality.isConstantValue(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Failed Test: Constant Value");
		}
		if (Quality.isRateOfChange(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Failed Test: Rate-of-change");
		}
		if (Quality.isRelativeMagnitude(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Failed Test: Relative Magnitude");
		}
		if (Quality.isDurationMagnitude(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Failed Test: Duration-magnitude");
		}
		if (Quality.isNegativeIncremental(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Failed Test: Negative Incremental Value");
		}
		if (Quality.isGageList(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Failed Test: On GAGE list as faulty gage");
		}
		if (Quality.isUserDefinedTest(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Failed Test: User-defined Test");
		}
		if (Quality.isDistributionTest(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("Failed Test: Distribution Test");
		}

		if (Quality.isProtected(bytes)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("PROTECTED from change or replacement");
		}

		return sb.toString();
	}

}
