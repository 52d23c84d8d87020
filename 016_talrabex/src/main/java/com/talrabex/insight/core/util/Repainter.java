package com.talrabex.insight.core.util;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * Provides static method to repaint JComponents
 */
public class Repainter {

	/**
	 * Paints all dirty regions immediately, independant of component
	 */
	public static void repaintImmediately(){
		try{
			if( SwingUtilities.isEventDispatchThread() ) {

				/*
				* Any component can be used to look up the current
				* RepaintManager, so a fresh panel is passed here.
				*/
				RepaintManager repaintManager = RepaintManager.currentManager(new JPanel());
				// On the event thread, dirty regions are painted synchronously.
				repaintManager.paintDirtyRegions();
			} else {
				Runnable doRepaint = new Runnable() {
					public void run() {
						RepaintManager repaintManager = RepaintManager.currentManager(new JPanel());
						repaintManager.paintDirtyRegions();
					}
				};
				// invokeAndWait so that the repaint has happened on return.
				SwingUtilities.invokeAndWait(doRepaint);
			}
		} catch (Exception e){
			CoreUtilities.logException("Exception at repaintImmediately(): ",e);
		}
	}

	/**
	* @param component in which the component.repaint() will be called
	* to create the dirty region.
	*/
	public static void repaintImmediately(final JComponent component){
		try{
			if( SwingUtilities.isEventDispatchThread() ) {
				component.repaint();
				RepaintManager manager = RepaintManager.currentManager(component);
				// The whole component is marked dirty explicitly as well, since repaint() alone
				// only queues a later paint.
				manager.addDirtyRegion(component, 0, 0, component.getWidth(), component.getHeight());
				manager.paintDirtyRegions();

			} else {
				final JComponent finalComp = component;
				Runnable doRepaint = new Runnable() {
					public void run() {
						finalComp.repaint();
						RepaintManager manager = RepaintManager.currentManager(finalComp);
						manager.addDirtyRegion(finalComp, 0, 0, finalComp.getWidth(), finalComp.getHeight());
						manager.paintDirtyRegions();
					}
				};
				// invokeAndWait so that the repaint has happened on return.
				SwingUtilities.invokeAndWait(doRepaint);
			}
		}catch(Throwable thrown){
			CoreUtilities.logException("Exception at repaintImmediately():",thrown);
		}
	}
}
