/*
 * Prefixes printed text with the calling user's id unless the system property
 * hec.rmi.server.doNotShowCaller is true or fine logging for the user-id marker is enabled.
 */
package hec.server;

import hec.lang.UserId;

import java.io.PrintStream;

import rma.util.logging.MarkingClassLogger;
import rma.util.logging.marking.UserIDLoggingMarker;

public class RmiUserPrintStream extends PrintStream
{
    private static final MarkingClassLogger USERID_LOGGER = MarkingClassLogger.forMarkingClass( UserIDLoggingMarker.class );
    private static final String DO_NOT_SHOW_CALLER_FLAG = "hec.rmi.server.doNotShowCaller";

    private PrintStream _out;
    /**
     * Starts true; only the constructor clears it.
     */
    private boolean _showDebug = true;

    public RmiUserPrintStream(PrintStream out)
    {
        super(out);
        boolean doNotShowCaller = Boolean.getBoolean( DO_NOT_SHOW_CALLER_FLAG );

        if ( doNotShowCaller || USERID_LOGGER.atFine().isEnabled() )
        {
            _showDebug = false;
        }

    }

    /*
    Prefixes printed text with the id of the calling user unless disabled.
    */
    public void print(String s)
    {

        if (_showDebug == true)
        {
            s = UserId.getUserId() + ":" + s;
        }


        super.print(s);
    }

    /**
     * When prefixing, println("") is used because PrintStream routes it through the overridden
     * print, so blank lines carry the user id too.
     */
    public void println()
    {
        if (_showDebug == true)
        {
            super.println("");
        }
        else
        {
            super.println();
        }
    }
}
