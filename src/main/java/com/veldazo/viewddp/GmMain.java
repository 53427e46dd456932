/*
 * MIDlet entry point: the constructor stores itself in instance and creates and starts the shared
 * canvas, startApp shows that canvas, and exit ends the MIDlet and clears instance.
 */
package com.veldazo.viewddp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BrickGameCanvas;

public class GmMain extends MIDlet {
    public static GmMain instance;
    public static BrickGameCanvas canvas;

    public GmMain() {
        instance = this;
        canvas = new BrickGameCanvas(this);
    	canvas.start();
    }

    public void startApp() {
    	Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
    
    /**
     * Static so other classes can end the MIDlet; relies on instance being set by the constructor.
     */
    public static void exit(){
	    try {
			instance.destroyApp(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    instance.notifyDestroyed();
	    instance=null;
    }

}
