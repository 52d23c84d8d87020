package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.lunametal.LunaMetalTheme;
import com.talrabex.insight.server.Debug;

import javax.swing.JPanel;

/**
*
* <p>An abstract editor view class that contains any functionality that is required for all
* classes that derive from this class.
*
*/
public abstract class AbstractEditorView extends JPanel {

    /************************************ DEBUG METHODS *************************************/

    /** Print debug output for this class. */
    public static void debugOut(String msg) {debugOut(msg, Debug.MEDIUM);}
    /** Print debug output for this class if appropriate. */
    public static void debugOut(String msg, int errLevel) {Debug.debugOut("AbstractEditorView: " + msg, errLevel);}

    /*
    *   Define anything that the children of this class
    *   can do as methods, for now just class initialization.
    */

    // Methods
    public abstract void initializeFields();
    /**
     * Subclasses call this to run initializeFields once, guarded by isInitialized.
     */
    public abstract void formatTabbedComponent();
    public void setBottomButtonStates() {}

    /** Flag to denote if this class has been initialized. */
    protected boolean isInitialized = false;


    /**
     * The title becomes the component name, and the null layout means subclasses must either
     * install a layout manager or position children themselves.
     */
    public AbstractEditorView(String title) {
        super(null);
        setName(title);
        setOpaque(false);
        setBorder(LunaMetalTheme.DATA_EDITOR_VIEW_BORDER);
    }
}
