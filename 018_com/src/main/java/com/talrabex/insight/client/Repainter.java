package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
  * This class is used to hold a number of methods that might be used by
  * outside sources to force repaint action across a number of components
  * in any given UI.
  */
public class Repainter
{
	/** debugging method
	  */
	public static void debugOut(String debugMessage)
	{
		debugOut(debugMessage, Debug.MEDIUM);
	}

	/** Writes a debug message prefixed with this class name
	  */
	public static void debugOut(String debugMessage, int priorityLevel)
	{
		Debug.debugOut("Repainter: "+debugMessage, priorityLevel);
	}

	/** Repaints immediately by asking the repaint manager to paint the
	  * dirty regions immediately on the event-dispatching thread
	  */
	public static void repaintImmediately()
	{
		try
		{
			// If we are on the event dispatch thread, paint right away.
			if (SwingUtilities.isEventDispatchThread())
			{
				// Any component returns the shared manager here, so a throwaway panel is enough.
				RepaintManager.currentManager(new JPanel()).paintDirtyRegions();
			}
			// Otherwise, issue the job and wait for it to finish
			else
			{
				// invokeAndWait blocks until painting finishes, so the caller sees the result
				// already on screen.
				SwingUtilities.invokeAndWait(new Runnable()
					{
						public void run()
						{
							RepaintManager.currentManager(
								new JPanel()).paintDirtyRegions();
						}
					});
			}
		}
		catch(Exception ex)
		{
			debugOut("Exception at repaintImmediately():\n"
				+InsightUtilities.getStackTrace(ex));
		}
	}

	/** Allows a user to repaint and get a return status about whether the
	  * Thread has been interrupted for some reason.  We can do this because
	  * we call an invokeAndWait operation and swallow the InterruptedException
	  * for the purposes of returning.
	  */
	public static boolean repaintImmediatelyReportInterrupts(
		final JComponent finalComp)
	{
		try
		{
			// If we are on the event dispatch thread, paint right away.
			if (SwingUtilities.isEventDispatchThread())
			{
				// Adding the whole area as dirty ensures the full component is painted, not only
				// regions already queued.
				finalComp.repaint();
				RepaintManager manager =
					RepaintManager.currentManager(finalComp);
				manager.addDirtyRegion(finalComp, 0, 0, finalComp.getWidth(),
					finalComp.getHeight());
				manager.paintDirtyRegions();
			}
			// Otherwise, issue the job and wait for it to finish
			else
			{
				// invokeAndWait must not be called on the event dispatch thread, which is why that
				// case runs inline.
				SwingUtilities.invokeAndWait(new Runnable()
					{
						public void run()
						{
							finalComp.repaint();
							RepaintManager manager =
								RepaintManager.currentManager(finalComp);
							manager.addDirtyRegion(finalComp, 0, 0,
								finalComp.getWidth(),
								finalComp.getHeight());
							manager.paintDirtyRegions();
						}
					});
			}
		}
		catch(InterruptedException ie)
		{
			debugOut("Interrupt in repaintImmediately():\n"
				+InsightUtilities.getStackTrace(ie));
			return true;
		}
		catch(Exception ex)
		{
			debugOut("Exception at repaintImmediately():\n"
				+InsightUtilities.getStackTrace(ex));
		}
		catch(Error er)
		{
			debugOut("Error at repaintImmediately():\n"
				+InsightUtilities.getStackTrace(er));
		}
		return false;
	}

	/** Repaints the given component immediately, ignoring interrupts.
	  */
	public static void repaintImmediately(JComponent frame)
	{
		// The interrupt result is discarded.
		repaintImmediatelyReportInterrupts(frame);
	}
}
