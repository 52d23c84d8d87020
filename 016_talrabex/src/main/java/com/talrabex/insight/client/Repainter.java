package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
   Utility methods that force Swing components to be repainted immediately.
*/

public class Repainter
{

    /**
     * Uses the same debug level 2 as the other client classes.
     */
    public static void debugOut(String s) { debugOut(s, 2); }

    public static void debugOut(String s, int level)
    {
        Debug.debugOut("Repainter: " + s, level);
    }

    //========================================================================
    /*	Ensures the Swing components get repainted immediately */
    
    public static void repaintImmediately() {
        
        try {
            
            // invokeAndWait may not be called on the event thread, so that case paints directly.
            if(SwingUtilities.isEventDispatchThread()) {
                
                RepaintManager repaintManager =
                    RepaintManager.currentManager(new JPanel());
                
                repaintManager.paintDirtyRegions();
            }
            else {
                
                Runnable doRepaint = new Runnable() {
                    
                    public void run() {
                        
                        RepaintManager repaintManager =
                            RepaintManager.currentManager(new JPanel());
                        
                        repaintManager.paintDirtyRegions();
                    }
                };
                
                // Blocks the caller until painting has finished on the event thread.
                SwingUtilities.invokeAndWait(doRepaint);
            }
        }
        catch(Exception e) {
            
            debugOut("Exception at repaintImmediately():\n" +
                InsightUtilities.getStackTrace(e));
        }
    }

	/** Repaints the component immediately; returns true if interrupted while waiting. */
	public static boolean repaintImmediatelyReportInterrupts(JComponent component)
	{
		 try
		 {
			if(SwingUtilities.isEventDispatchThread())
			{
				// forces the double buffered comp to be repainted
				component.repaint();
				
				// forces the double buffered comp to be painted on the screen
				RepaintManager manager = RepaintManager.currentManager (component);
				// repaint() alone only queues the work, so the whole area is marked dirty and
				// painted now.
				manager.addDirtyRegion(component,0,0,component.getWidth(),component.getHeight());
				manager.paintDirtyRegions();
			}
			else
			{
				final JComponent finalComp = component;
				Runnable doRepaint = new Runnable()
				{
					public void run()
					{
						// forces the double buffered comp to be repainted
						finalComp.repaint();
						
						// forces the double buffered comp to be painted on the screen
						RepaintManager manager = RepaintManager.currentManager (finalComp);
						manager.addDirtyRegion(finalComp,0,0,finalComp.getWidth(),finalComp.getHeight());
						manager.paintDirtyRegions();
					}
				};
			
				SwingUtilities.invokeAndWait(doRepaint);
			}
		 }
		catch(InterruptedException e)
		{
			debugOut("Interrupt in repaintImmediately():\n" +
				InsightUtilities.getStackTrace(e));
			return true;
		}
		catch(Exception e)
		{
			debugOut("Exception at repaintImmediately():\n" +
				InsightUtilities.getStackTrace(e));
		}
		catch(Error e)
		{
			debugOut("Error at repaintImmediately():\n" +
				InsightUtilities.getStackTrace(e));
		}
		
		return false;
	}
	
/**
 * Same as the reporting version but drops the interrupt result.
 */
public static void repaintImmediately(JComponent component)
	{
		repaintImmediatelyReportInterrupts(component);
	}
}
