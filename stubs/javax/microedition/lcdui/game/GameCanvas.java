/*
 * Stand-in for the device's MIDP 2.0 GameCanvas, for running this game in MicroEmulator 2.0.4.
 * MicroEmulator's own GameCanvas differs from MIDP 2.0: its flushGraphics() only asks for a
 * repaint, so the canvas's own paint(Graphics) is called instead of the off-screen buffer being
 * shown, and setFullScreenMode() makes a new buffer, so a Graphics taken at construction draws into
 * one that is never shown. This class keeps one buffer of the full screen's size for the canvas's
 * whole life and copies it onto the screen in flushGraphics(), as MIDP 2.0 says. It holds only what
 * the game and MicroEmulator call; it is compiled before microemu-midp on the class path.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.GameCanvasKeyAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;

public abstract class GameCanvas extends Canvas {

    private final boolean suppressKeyEvents;

    private final Image buffer;

    protected GameCanvas(boolean suppressKeyEvents) {
        this.suppressKeyEvents = suppressKeyEvents;
        DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
        buffer = Image.createImage(display.getFullWidth(), display.getFullHeight());
        // MicroEmulator's Display and Canvas call every GameCanvas through this.
        MIDletBridge.registerGameCanvasKeyAccess(this, new GameCanvasKeyAccess() {
            public boolean suppressedKeyEvents(GameCanvas canvas) {
                return canvas.suppressKeyEvents;
            }

            // The game reads no key states: its keys come through keyPressed.
            public void recordKeyPressed(GameCanvas canvas, int gameCode) {
            }

            public void recordKeyReleased(GameCanvas canvas, int gameCode) {
            }

            public void setActualKeyState(GameCanvas canvas, int keyState) {
            }

            // The buffer is already the full screen's size, so a size change keeps it.
            public void initBuffer() {
            }
        });
    }

    protected Graphics getGraphics() {
        return buffer.getGraphics();
    }

    public void flushGraphics() {
        DisplayComponent component = DeviceImpl.getEmulatorContext().getDisplayComponent();
        MutableImage shown = component.getDisplayImage();
        if (shown == null) {
            // The screen's image is made by the first repaint.
            repaint();
            serviceRepaints();
            return;
        }
        synchronized (shown) {
            shown.getGraphics().drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (component instanceof java.awt.Component) {
            ((java.awt.Component) component).repaint();
        }
    }
}
