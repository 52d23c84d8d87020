/*
 * Lays out the panel of a minimized MedeWindow by hand, ignoring its layout manager: the window's
 * restore button sits at the right edge and its minimized label fills the space to the left, both
 * spanning the inner height.
 */
package com.talrabex.insight.inscribe;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * This class is the JPanel used to layout the components when an
 * MedeWindow is minimized.
 */
        class MedeWindowClosure3 extends JPanel
{
	private final MedeWindow window;

	MedeWindowClosure3(MedeWindow window, LayoutManager layout)
	{
		super(layout);
		this.window = window;
	}

   	public void doLayout()
    {
        Insets winInsets = getInsets();
        int btnH = getHeight() - winInsets.top - winInsets.bottom;

	 		// Size and position the restore button
        this.window.restoreButton.setBounds(getWidth() - this.window.restoreButton.getWidth() - (winInsets.right),
                                      winInsets.top,
					                          this.window.restoreButton.getWidth(),
					                          btnH);

				// Size and position the title label
        this.window.minimizedLabel.setSize(this.window.minimizedLabel.getPreferredSize());
        // The label is placed after the button because its width is the button's x minus the left
        // inset; a 200 wide panel with 2 pixel insets and a 20 wide button puts the button at x
        // 178 and makes the label 176 wide.
        this.window.minimizedLabel.setBounds(winInsets.left,
                                      winInsets.top,
					                          this.window.restoreButton.getX() - (winInsets.left),
					                          btnH);

    }

    public Dimension getPreferredSize()
    {
        Insets winInsets = getInsets();

        return new Dimension(winInsets.left + winInsets.right +
                 this.window.minimizedLabel.getPreferredSize().width +
                 this.window.restoreButton.getWidth(),
                 winInsets.top + winInsets.bottom +
                 Math.max(this.window.minimizedLabel.getPreferredSize().height,
                          this.window.restoreButton.getHeight()));
    }

} // end MedeWindowClosure3 class
