/*
 * Wraps a ScriptIdentifierData for clipboard or drag-and-drop transfer. It advertises only its
 * custom script flavor, but getTransferData also answers the plain-text and string flavors with
 * the data's toString form, for plain text as a stream in that flavor's charset. Requests for the
 * custom flavor or the local object-reference MIME type return the held data object itself.
 */
package hec.script;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import rma.util.logging.MarkingClassLogger;
import rma.util.logging.marking.ScriptingLoggingMarker;

public class ScriptIdentifierSelection implements Transferable {
    private static final MarkingClassLogger SCRIPTING_LOGGER = MarkingClassLogger
        .forMarkingClass( ScriptingLoggingMarker.class );

    public static final DataFlavor plainTextFlavor = DataFlavor.plainTextFlavor;
    public static final DataFlavor localStringFlavor = DataFlavor.stringFlavor;

    public static DataFlavor SCRIPTID_FLAVOR = null;
    public static DataFlavor[] flavors = null;

    static {
        try {
            // The flavor represents the transferred ScriptIdentifierData under the name "Script"; on
            // failure it is only printed, leaving both fields null.
            SCRIPTID_FLAVOR = new DataFlavor( ScriptIdentifierData.class, "Script" );
            flavors = new DataFlavor[] { SCRIPTID_FLAVOR };
        } catch (Exception e) {
            System.out.println( "error creating DataFlavors " + e );
        }
    }

    /**
     * Declared after the static block so the textual initialization order gives it the
     * already-built flavors array.
     */
    private static final List flavorList = Arrays.asList( flavors );

    private ScriptIdentifierData _sid = new ScriptIdentifierData();

    public ScriptIdentifierSelection(ScriptIdentifierData sid) {
        // Holds a new ScriptIdentifierData built from the given one rather than the caller's
        // instance.
        _sid = new ScriptIdentifierData( sid );
    }

    public synchronized DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    public boolean isDataFlavorSupported(
                                          DataFlavor flavor ) {
        SCRIPTING_LOGGER.atFine().log( "checking flavor %s", flavor );
        // Only flavors in the advertised list count as supported, even though getTransferData also
        // accepts the text flavors.
        return flavorList.contains( flavor );
    }

    public synchronized Object
           getTransferData(
                            DataFlavor flavor )
                                               throws UnsupportedFlavorException,
                                               IOException {
        if (flavor.equals( SCRIPTID_FLAVOR )) {
            return _sid;
        } else if (flavor.equals( plainTextFlavor )) {
            return new ByteArrayInputStream( _sid.toString().getBytes( plainTextFlavor.getParameter( "charset" ) ) );
        } else if (flavor.equals( localStringFlavor )) {
            return _sid.toString();
        } else if (flavor.equals( "application/x-java-jvm-local-objectref" )) {
            return _sid;
        } else {
            System.out.println( "getTransferData: unsupported flavor " + flavor );
        }
        // Any flavor not matched above ends here, after a console message.
        throw new UnsupportedFlavorException( flavor );
    }

    public String toString() {
        return "ScriptIdentifierSelection";
    }

    public void
            lostOwnership(
                           Clipboard clipboard,
                           Transferable contents ) {}
}
