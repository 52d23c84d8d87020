package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 *  This class represents the data editor view. In this view there are several tabs, each representing a
 * record type, each record type has it's fields in the data editor view.
 *
 */
public abstract class AbstractEditorView extends JPanel
{
    protected boolean isInitialized = false;

    /**
     *  Constructor taking the name of the view.
     *
     */
    public AbstractEditorView(String frameTitle)
    {
        // Passing a null layout manager means subclasses must position every child themselves;
        // nothing here is laid out automatically.
        super((LayoutManager)null);
        setName(frameTitle);
        setOpaque(false);
        setBorder(MedeMetalTheme.DATA_EDITOR_VIEW_BORDER);
    }


    /**
     * Called to tell the bottom button controller classes to set there states
     * according to which kind of editor is currently active.
     */
    public void setBottomButtonStates()
    {

    }

    /**
     * This abstract method is used for setting up the specified fields of a the
     * components of the extended entity.
     */
    public abstract void initializeFields();

    /**
     * This abstract method is the one that needs to be implemented, in order for a particular sub class
     * to format itself completely.
     */
    public abstract void formatTabbedComponent();

    //*****************************************************************************************************************
    // DEBUGGING

    public static void debugOut(String text)
    {
        // Level 2 is the default level for messages sent without an explicit one.
        debugOut(text, Debug.MEDIUM);
    }

    public static void debugOut(String text, int debugLevel)
    {
        // The prefix tags each message with this class so it can be picked out of the shared debug
        // output.
        String debugText = "AbstractEditorView: " + text;
        Debug.debugOut(debugText, debugLevel);
    }
}
