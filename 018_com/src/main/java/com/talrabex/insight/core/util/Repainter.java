/*
 * Forces pending Swing repaints to be painted synchronously on the event dispatch thread. When the
 * caller is already on that thread the work runs directly; otherwise invokeAndWait blocks the
 * caller until it finishes. Failures are logged rather than thrown.
 */
package com.talrabex.insight.core.util;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

public class Repainter
{
	public static void repaintImmediately() {
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				// The panel serves only to select the RepaintManager; paintDirtyRegions then
				// paints the regions already queued as dirty.
				RepaintManager r = RepaintManager.currentManager(new JPanel());
				r.paintDirtyRegions();
			}
			else {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						RepaintManager r = RepaintManager.currentManager(new JPanel());
						r.paintDirtyRegions();
					}
				});
			}
		} catch (Exception e) {
			CoreUtilities.logException("Exception at repaintImmediately(): ", e);
		}
	}
	
	public static void repaintImmediately (final JComponent comp) {
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				comp.repaint();
				RepaintManager r = RepaintManager.currentManager(comp);
				// Marking the whole component dirty makes the following paint cover all of it, not
				// only the areas queued earlier.
				r.addDirtyRegion(comp, 0, 0, comp.getWidth(), comp.getHeight());
				r.paintDirtyRegions();
			}
			else {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						comp.repaint();
						RepaintManager r = RepaintManager.currentManager(comp);
						r.addDirtyRegion(comp, 0, 0, comp.getWidth(), comp.getHeight());
						r.paintDirtyRegions();
					}
				});
			}
		} catch (Throwable e) {
			CoreUtilities.logException("Exception at repaintImmediately():", e);
		}
	}
}
