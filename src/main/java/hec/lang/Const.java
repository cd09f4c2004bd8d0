package hec.lang;

/**
 * The replace rules a post may ask for when it stores values over existing ones. A rule's text may
 * end with " Override Protection" to ask that protected values be replaced too.
 */
public final class Const
{
	private static final String[] RULES = {"Replace All", "Do Not Replace", "Replace Missing Values Only",
			"Replace With Non Missing", "Delete Insert"};
	private static final String OVERRIDE_PROTECTION = " Override Protection";

	private Const()
	{
	}

	/**
	 * @return the text of rule number num (1 to 5), or null for any other number
	 */
	public static String getRule(int num)
	{
		return num >= 1 && num <= RULES.length ? RULES[num - 1] : null;
	}

	/**
	 * @return the number of the rule the text names, case ignored, or Integer.MIN_VALUE for unknown text
	 */
	public static int getRuleNumber(String text)
	{
		String rule = text.trim();
		if (getOverrideProtection(rule))
		{
			rule = rule.substring(0, rule.length() - OVERRIDE_PROTECTION.length());
		}
		for (int i = 0; i < RULES.length; i++)
		{
			if (RULES[i].equalsIgnoreCase(rule.trim()))
			{
				return i + 1;
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * @return whether the rule's text asks to override protection
	 */
	public static boolean getOverrideProtection(String text)
	{
		String t = text.trim();
		int start = t.length() - OVERRIDE_PROTECTION.length();
		return start >= 0 && t.regionMatches(true, start, OVERRIDE_PROTECTION, 0, OVERRIDE_PROTECTION.length());
	}
}
