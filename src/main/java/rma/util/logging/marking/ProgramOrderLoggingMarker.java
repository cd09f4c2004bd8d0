package rma.util.logging.marking;

/**
 * Marks the loggers of one area so that their level can be set together.
 */
public final class ProgramOrderLoggingMarker
{
	private ProgramOrderLoggingMarker()
	{
	}
}
