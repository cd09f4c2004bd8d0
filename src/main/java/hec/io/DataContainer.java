package hec.io;

import java.io.Serializable;

import mil.peldaren.usace.hec.metadata.VerticalDatumContainer;
import mil.peldaren.usace.hec.metadata.VerticalDatumException;

/**
 * What a DSS record carries beside its values: the supplemental info, a text of "key:value;"
 * entries. The vertical datum of the values is kept there in three entries.
 */
public class DataContainer implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String NATIVE_DATUM = "verticalDatum";
	private static final String ELEVATION = "verticalDatumElevation";
	private static final String UNITS = "verticalDatumUnits";

	public String supplementalInfo;

	/**
	 * Replaces any vertical datum entries with those of vdc (none when vdc is null); other
	 * entries stay.
	 */
	public void insertVerticalDatum(VerticalDatumContainer vdc)
	{
		StringBuilder sb = new StringBuilder();
		for (String entry : entries())
		{
			if (!isDatumKey(key(entry)))
			{
				sb.append(entry).append(';');
			}
		}
		if (vdc != null)
		{
			sb.append(NATIVE_DATUM).append(':').append(vdc.getNativeDatum()).append(';')
					.append(ELEVATION).append(':').append(vdc.getElevation()).append(';')
					.append(UNITS).append(':').append(vdc.getUnits()).append(';');
		}
		supplementalInfo = sb.toString();
	}

	/**
	 * @return the vertical datum held in the supplemental info, or null when it holds none
	 */
	public VerticalDatumContainer extractVerticalDatum() throws VerticalDatumException
	{
		String nativeDatum = null;
		String elevation = null;
		String units = null;
		for (String entry : entries())
		{
			String value = entry.substring(Math.min(entry.length(), key(entry).length() + 1));
			switch (key(entry))
			{
				case NATIVE_DATUM -> nativeDatum = value;
				case ELEVATION -> elevation = value;
				case UNITS -> units = value;
				default -> { }
			}
		}
		if (nativeDatum == null)
		{
			return null;
		}
		try
		{
			return new VerticalDatumContainer(nativeDatum, Double.parseDouble(elevation), units);
		}
		catch (NullPointerException | NumberFormatException e)
		{
			throw new VerticalDatumException("No valid vertical datum elevation in: " + supplementalInfo);
		}
	}

	private String[] entries()
	{
		return supplementalInfo == null || supplementalInfo.isEmpty() ? new String[0] : supplementalInfo.split(";");
	}

	private static String key(String entry)
	{
		int colon = entry.indexOf(':');
		return colon < 0 ? entry : entry.substring(0, colon);
	}

	private static boolean isDatumKey(String key)
	{
		return key.equals(NATIVE_DATUM) || key.equals(ELEVATION) || key.equals(UNITS);
	}
}
