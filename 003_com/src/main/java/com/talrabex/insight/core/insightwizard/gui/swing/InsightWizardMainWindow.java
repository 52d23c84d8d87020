package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventConsts;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
//****************************************************************************
//**
//**  InsightWizardMainWindow.java
//**
//****************************************************************************

/**
 *   Subclass of JFrame to implement wizard specific window behaviour.
*/

public class InsightWizardMainWindow
    extends JFrame
    implements ComponentListener, EventConsts
{
    /**
     * The wizard node is cleared by dispose, so no window code may use it after that call.
     */
    protected UINode wizard;
    /**
     * Integer.MIN_VALUE marks "no minimum set"; componentResized checks only minWidth for it, so
     * setMinimumSize must set both values together.
     */
    protected int minWidth = Integer.MIN_VALUE;
    protected int minHeight = Integer.MIN_VALUE;
    protected String separator = " :: ";
    protected String prefix = "";
    protected String application = "";

    /*******************************************************************
     * Constructor.
     */
    public InsightWizardMainWindow(UINode wizard) {
        this(wizard, "WIZARD_WINDOW");
    }

    /*******************************************************************
     * Constructor.
     * @param wizard wizard uiNode container.
     * @param resourceKey resource bundle key.
     */
    public InsightWizardMainWindow(UINode wizard, String resourceKey) {
        // A null resource key gives an empty title rather than passing null to JFrame.
        super(resourceKey == null ? "" : resourceKey);
        this.wizard = wizard;
        // Closing is never automatic; the window listener turns the close request into a wizard
        // exit event instead.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setIconImage(CoreUtilities.getIcon(
            wizard.getUIManager().getWizard().getApplicationIconName()).getImage());
        addComponentListener(this);
        addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    try {
                        // Exit is routed through the wizard controller as event 12 "event_exit",
                        // so the wizard decides whether and how the window goes away.
                        InsightWizardMainWindow.this.wizard.getBaseControllerAdapter().createEvent(
                            IWEventType.EXIT_EVENT, "event_exit").fireEvent();
                    } catch (InsightWizardException ex) {
                        // A failed exit event is only logged, so the window stays open.
                        CoreUtilities.logException("iwm", ex);
                    }
                }
            });
    }

    /*******************************************************************
     * Sets the application name and wizard name.
     * @param application application name.
     * @param wizardName wizard name.
     */
    public void setTitle(String application, String wizardName) {
        // A null application name still appends as the text "null" when a prefix or wizard name
        // follows.
        String newTitle = application;
        // The local prefix shadows the field, going through the getter so an override of
        // getTitlePrefix is used.
        String prefix = getTitlePrefix();
        // Empty or null parts are skipped, so no dangling separator appears; e.g. "App", "",
        // "Setup" gives "App :: Setup".
        if (prefix != null && !prefix.equals("")) newTitle += getTitleSeparator() + prefix;
        if (wizardName != null && !wizardName.equals(""))
            newTitle += getTitleSeparator() + wizardName;
        super.setTitle(newTitle);
    }

    /*******************************************************************
     * Centers this window on the desktop.
     */
    public void centerWindow() {
        UIManager.centerWindowOnDesktop(this);
    }

    /*******************************************************************
     * Returns the wizard UINode container.
     * @return wizard UINode container.
     */
    public UINode getWizardNode() {
        return wizard;
    }

    /*******************************************************************
     * Returns the title prefix.
     * @return the title prefix.
     */
    public String getTitlePrefix() {
        return prefix;
    }

    /*******************************************************************
     * Sets the title prefix
     * @param prefix the window title prefix.
     */
    public void setTitlePrefix(String prefix) {
        this.prefix = prefix;
    }

    /*******************************************************************
     * Returns the title seperator.
     * @return the title seperator.
     */
    public String getTitleSeparator() {
        return separator;
    }

    /*******************************************************************
     * Sets the title seperator.
     * @param separator the seperator use to distinguish title elements
     */
    public void setTitleSeparator(String separator) {
        this.separator = separator;
    }

    /*******************************************************************
     * Sets the minimum witdh and height of the window.
     * @param width minimum width.
     * @param height minimum height.
     */
    public void setMinimumSize(int width, int height) {
        minWidth = width;
        minHeight = height;
    }

    /*******************************************************************
     * Terminates the IW runtime kernel.
     */
    public void dispose() {
        // Terminating the wizard comes first; if it throws, the node is kept and the frame is not
        // disposed, leaving the window alive.
        try {
            wizard.terminate();
            // Clearing the node means a second dispose call would fail on the null wizard.
            wizard = null;
            super.dispose();
        } catch (InsightWizardException e) {
            CoreUtilities.logException("IWMainWindows#dispose", e);
        }
    }

    /*******************************************************************
     * ComponentListener implementation : Implements automatic resizing.
     */
    public void componentResized(ComponentEvent e) {
        boolean resize = false;
        // Until setMinimumSize is called, resizing is left alone.
        if (minWidth == Integer.MIN_VALUE) return;  // no minimum size set yet
        int width = getWidth();
        int height = getHeight();

        // Each dimension is clamped on its own; e.g. 300x500 with minimum 400x200 becomes 400x500.
        if (width < minWidth) {
            width = minWidth;
            resize = true;
        }
        if (height < minHeight) {
            height = minHeight;
            resize = true;
        }
        if (resize == true) {
            setSize(width, height);
            // The content is laid out again at the size just applied.
            validate();
        }
    }
    public void componentMoved(ComponentEvent e) {}
    public void componentShown(ComponentEvent e) {}
    public void componentHidden(ComponentEvent e) {}
}
