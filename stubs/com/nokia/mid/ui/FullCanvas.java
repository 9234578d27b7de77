/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves:
 * a MIDP 2.0 Canvas that covers the whole screen. Only what GameCanvas uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, this accepts commands instead of throwing IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
