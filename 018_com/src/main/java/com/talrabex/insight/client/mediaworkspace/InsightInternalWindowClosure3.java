/*
 * Docks the window's size control against the right edge of this panel when the window is
 * resizable, and otherwise moves it out of view.
 */
package com.talrabex.insight.client.mediaworkspace;

import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class InsightInternalWindowClosure3
    extends JPanel
{
    private final InsightInternalWindow window;

    InsightInternalWindowClosure3(InsightInternalWindow window, LayoutManager layout) {
        super(layout);
        this.window = window;
    }

    /**
     * The size control runs the full height inside the top and bottom insets. Only the right inset
     * is subtracted from the width, because the control's x is measured back from the right edge.
     */
    public void doLayout() {
        Insets insets = getInsets();
        int height = getHeight() - insets.top - insets.bottom;
        int width = getWidth() - insets.right;

        if (window.isResizable) {
            // Takes on the preferred size first, so the getWidth() calls below use the preferred
            // width when placing the control.
            window.sizeControl.setSize(window.sizeControl.getPreferredSize());

            window.sizeControl.setBounds(
                width - window.sizeControl.getWidth(), // x
                insets.top, // y
                window.sizeControl.getWidth(), // width
                height); // height

            int topX = window.sizeControl.getX();
        }
        else {
            // Moves the control to (-1000, -1000), outside any area of the panel that has positive
            // bounds, while leaving it in the panel.
            window.sizeControl.setLocation(-1_000, -1_000);
        }
    }
}
