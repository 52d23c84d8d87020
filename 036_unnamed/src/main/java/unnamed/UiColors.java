/*
 * Picks the shared interface colors once, when the class loads, then hands them out through static
 * getters. The static initializer sets background, panel and button colors to light gray when the
 * system control color is pure black or white, or when the OS name contains "hp". Otherwise they
 * use the system control color. Highlight prefers Swing's "control" color, read after
 * SwingSetup.init(), and falls back through similar checks. The other getters return fixed Color
 * or SystemColor values. defaultBackground() returns white when Settings.whiteBackground is set or
 * Platform.getType() returns 2.
 */
package unnamed;

import java.awt.Color;
import java.awt.SystemColor;

import javax.swing.UIManager;

/**
 * Shared colors used by the user interface.
 */

public class UiColors {

    private static Color background;
    private static Color panelColor;

    private static Color buttonColor;

    /**
     * The static initializer assigns this light gray to background, panel, button and highlight
     * when a fallback is needed.
     */
    private static final Color disabledColor = Color.lightGray;

    private static final Color textColor = SystemColor.text;

    private static Color highlight;

    private static final Color controlColor = SystemColor.control;
    private static final Color controlHighlight = SystemColor.control;
    private static final Color selectionColor = SystemColor.textHighlight;
    private static final Color selectionTextColor = SystemColor.textHighlightText;
    private static final Color windowText = SystemColor.windowText;
    private static final Color blackColor = Color.black;
    private static final Color inkColor = Color.black;
    private static final Color blackAlt = Color.black;
    private static final Color redColor = Color.red;
    private static final Color blueColor = Color.blue;
    private static final Color alertColor = Color.red;
    private static final Color controlTextColor = SystemColor.controlText;

    public static final Color navyColor = new Color(0,0,64);

    static {

	// Fall back to light gray when the system control color is
	// pure black or white.

	if(SystemColor.control.getRGB() == Color.black.getRGB() ||
	   SystemColor.control.getRGB() == Color.white.getRGB()) {
	    // Checked before the OS-name test, so this branch wins whenever the control color is pure
	    // black or white.
	    background = disabledColor;
	    panelColor = disabledColor;
	    buttonColor = disabledColor;
	}

	// Light gray on HP-UX.

	else if(System.getProperty("os.name").toLowerCase().indexOf("hp") != -1) {
	    
	    background = disabledColor;
	    panelColor = disabledColor;
	    buttonColor = disabledColor;
	}

	else {
	    background = SystemColor.control;
	    panelColor = SystemColor.control;
	    buttonColor = SystemColor.control;
	}

	Color uiManagerCol = null;

	// Any Throwable from Swing setup or the lookup is caught and treated as no UIManager color, so
	// class loading still completes and the SystemColor checks below decide highlight.
	try {
	    SwingSetup.init();
	    uiManagerCol = UIManager.getColor("control");
	}

	catch(Throwable t) { uiManagerCol = null; }

	// A non-null UIManager color takes precedence over the controlLtHighlight test; only an "hp"
	// or "aix" OS name can still override it.
	if(uiManagerCol != null) {

	    // Light gray on HP-UX and AIX.
	    
	    if(System.getProperty("os.name").toLowerCase().indexOf("hp") != -1 ||
	       System.getProperty("os.name").toLowerCase().indexOf("aix") != -1) {
		highlight = disabledColor;
	    }

	    else {
		highlight = uiManagerCol;
	    }
	}

	else if(SystemColor.controlLtHighlight.getRGB() == Color.black.getRGB() ||
		SystemColor.controlLtHighlight.getRGB() == Color.white.getRGB()) {
	    highlight = disabledColor;
	}

	// Light gray on HP-UX.

	else if(System.getProperty("os.name").toLowerCase().indexOf("hp") != -1) {
	    highlight = disabledColor;
	}

	else {
	    highlight = SystemColor.control;
	}
    }

  
    static public Color getBackground() {
	return background;
    }

    
    static public Color getPanelColor() {
	return panelColor;
    }

    static public Color getTextColor() {
	return textColor;
    }

    static public Color getHighlight() {
	return highlight;
    }

    static public Color getWindowText() {
	return windowText;
    }

    static public Color getTextText() {
	return SystemColor.textText;
    }

    static public Color getInkColor() {
	return inkColor;
    }

    static public Color getAlertColor() {
	return alertColor;
    }

    static public Color getSelectionColor() {
	return selectionColor;
    }

    static public Color getSelectionTextColor() {
	return selectionTextColor;
    }

    static public Color getControlTextColor() {
	return controlTextColor;
    }

    static public Color defaultBackground() {

	// This local shadows the static field; the else branch reads the static value through
	// getBackground().
	Color background = null;

	// Either condition alone gives white; for example, whiteBackground false with
	// Platform.getType() returning 2 still yields Color.white.
	if (Settings.whiteBackground || Platform.getType() == 2) {
	    background = Color.white;
	}

	else {
	    background = getBackground();
	}

        return background;
    }
}
