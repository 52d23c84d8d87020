package com.talrabex.insight.inscribe;

import javax.swing.JComponent;

/**
 * A common interface which allows elements of the MEDE desktops to be used as a cohesive collection.
 */
public interface MedeInternalFrame
{
    /**
     *  Attempts to bring the window to the front.
     *
     */
    public void toFront();

    /**
     *  Attempts to send the window to the back.
     *
     */
    public void toBack();

    /**
     * Returns whether or not this window can be maximized.
     *
     * @return true if the window can be maximazed.
     */
    public boolean isMaximizable();

    /**
     * Returns whether or not this window can be minimized.
     *
     * @return true if the window can be minimazed.
     */
    public boolean isMinimizable();

    /**
     * Returns whether or not this window can be resized by the user.
     *
     * @return true if the window can be resized by the user.
     */
    public boolean isResizable();

    /**
     * Returns whether or not this window is maximized.
     *
     * @return true if the window is maximized.
     */
    public boolean isMaximized();

    /**
     * Returns whether or not this window is minimized.
     *
     * @return true if the window is minimized.
     */
    public boolean isMinimized();

    /**
     * Returns the AWT/Swing component associated with this window.
     *
     * @return the AWT/Swing component associated with this window.
     */
    public JComponent getComponent();

}
