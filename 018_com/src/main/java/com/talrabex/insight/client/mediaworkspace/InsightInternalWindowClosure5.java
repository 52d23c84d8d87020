/*
 * Makes the component it is attached to act like the window's restore button, mirroring the
 * rollover state on enter and exit and clicking the button on a mouse click.
 */
package com.talrabex.insight.client.mediaworkspace;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class InsightInternalWindowClosure5
    extends MouseAdapter
{
    private final InsightInternalWindow window;

    InsightInternalWindowClosure5(InsightInternalWindow window) {
        this.window = window;
    }

    public void mouseEntered(MouseEvent e) {
        window.restoreButton.getModel().setRollover(true);
    }

    public void mouseClicked(MouseEvent e) { window.restoreButton.doClick(); }

    public void mouseExited(MouseEvent e) {
        window.restoreButton.getModel().setRollover(false);
    }
}
