/*
 * Lays out the minimized title strip, with the restore button flush right at its current width and
 * the minimized label filling the space to its left. It reports a preferred size that fits both
 * side by side.
 */
package com.talrabex.insight.client.mediaworkspace;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class InsightInternalWindowClosure4
    extends JPanel
{
    private final InsightInternalWindow window;

    InsightInternalWindowClosure4(InsightInternalWindow window, LayoutManager layout) {
        super(layout);
        this.window = window;
    }

    public void doLayout() {
        Insets insets = getInsets();
        int height = getHeight() - insets.top - insets.bottom;

        // The button must be placed first, because the label's width below is derived from the
        // button's new x.
        window.restoreButton.setBounds(
            getWidth() - window.restoreButton.getWidth() - insets.right, // x
            insets.top, // y
            window.restoreButton.getWidth(), // width
            height); // height

        window.minimizedLabel.setSize(window.minimizedLabel.getPreferredSize());
        // The label spans from the left inset to the button's left edge. For example, with a panel
        // width of 100, zero insets and a 16-pixel button, the button sits at x=84 and the label
        // is 84 wide.
        window.minimizedLabel.setBounds(
            insets.left, // x
            insets.top, // y
            window.restoreButton.getX() - insets.left, // width
            height); // height
    }

    /**
     * Width adds both insets, the label's preferred width and the button's current width. Height
     * is the taller of the two plus the vertical insets. For example, a 60x14 label and a 16x18
     * button with no insets give 76x18.
     */
    public Dimension getPreferredSize() {
        Insets insets = getInsets();

        return new Dimension(
            insets.left + insets.right +
            window.minimizedLabel.getPreferredSize().width +
            window.restoreButton.getWidth(),
            insets.top + insets.bottom +
            Math.max(
                window.minimizedLabel.getPreferredSize().height,
                window.restoreButton.getHeight()));
    }
}
