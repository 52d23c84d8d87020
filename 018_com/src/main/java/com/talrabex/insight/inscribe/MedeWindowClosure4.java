/*
 * Mirrors hover over the component this adapter is added to onto the restore button's rollover
 * state, and turns a click into a programmatic press of that button so its registered action runs.
 */
package com.talrabex.insight.inscribe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The listener used by the minimized-state restore button
 */
        class MedeWindowClosure4 extends MouseAdapter
{
	private final MedeWindow window;

	MedeWindowClosure4(MedeWindow window)
	{
		this.window = window;
	}

        public void mouseEntered(MouseEvent evt)
        {
            this.window.restoreButton.getModel().setRollover(true);

            return;
        }

        public void mouseClicked(MouseEvent evt)
        {
            this.window.restoreButton.doClick();

            return;
        }

        public void mouseExited(MouseEvent evt)
        {
            this.window.restoreButton.getModel().setRollover(false);

            return;
        }
}
