package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.veldazo.viewddp.GmMain;

/** Ends the MIDlet, so Surefire runs it in a JVM of its own. */
public class ExitTest {

    @Test
    public void j12ExitOnAResultScreenEndsTheMidlet() {
        GameTest.startMidlet();
        GmMain midlet = GmMain.instance;
        BrickGameCanvas.elapsedMs = 120500;
        GameTest.waitFor(() -> BrickGameCanvas.gameState == 7);
        GameTest.press(GameTest.RIGHT, GameTest.FIRE);
        assertNull(GmMain.instance);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
