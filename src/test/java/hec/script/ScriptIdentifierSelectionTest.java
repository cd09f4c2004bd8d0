/*
 * Checks that ScriptIdentifierSelection offers a ScriptIdentifierData for transfer in several
 * flavors. The selection keeps its own copy, made when it is built, so changing sid afterwards
 * does not reach the transferred name.
 */
package hec.script;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class ScriptIdentifierSelectionTest {
    @Test
    void transfersCopyAndText() throws Exception {
        ScriptIdentifierData sid = new ScriptIdentifierData();
        sid.name = "Flow Report";
        sid.group = "daily";
        ScriptIdentifierSelection sel = new ScriptIdentifierSelection( sid );
        sid.name = "changed";

        ScriptIdentifierData got = (ScriptIdentifierData) sel.getTransferData( ScriptIdentifierSelection.SCRIPTID_FLAVOR );
        assertNotSame( sid, got );
        assertEquals( "Flow Report", got.name );
        assertEquals( "daily", got.group );
        assertTrue( sel.isDataFlavorSupported( ScriptIdentifierSelection.SCRIPTID_FLAVOR ) );
        assertEquals( "Flow Report", sel.getTransferData( DataFlavor.stringFlavor ) );
        InputStream text = (InputStream) sel.getTransferData( ScriptIdentifierSelection.plainTextFlavor );
        // plainTextFlavor yields a stream of the name encoded with Java's "unicode" charset.
        assertEquals( "Flow Report", new String( text.readAllBytes(), "unicode" ) );
        DataFlavor local = new DataFlavor( DataFlavor.javaJVMLocalObjectMimeType + ";class=hec.script.ScriptIdentifierData" );
        // The JVM-local flavor hands back the same copy the SCRIPTID flavor gave, and an
        // unsupported flavor such as an image throws.
        assertSame( got, sel.getTransferData( local ) );
        assertThrows( UnsupportedFlavorException.class, () -> sel.getTransferData( DataFlavor.imageFlavor ) );
    }
}
