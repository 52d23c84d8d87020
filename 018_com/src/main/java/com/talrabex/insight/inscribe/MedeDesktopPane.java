package com.talrabex.insight.inscribe;

import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JLayeredPane;

/**
 *  This is the desktop pane on which all the windows are layered.  This class provides
 *  some enhanced layout functionality specific to the windows that go on top of it.
 */

public class MedeDesktopPane extends JDesktopPane
{
    /** The starting x position for a new component added to the desktop. */
    protected final static int START_WINDOW_X = 10;

    /** The starting y position for a new component added to the desktop. */
    protected final static int START_WINDOW_Y = 10;

    /** The last x position used for a component, an attempt to avoid overlapping windows */
    protected static int LAST_WINDOW_X = 10;

    /** The last y position used for a component, an attempt to avoid overlapping windows */
    protected static int LAST_WINDOW_Y = 10;

    /** The number of pixels each new added to go to the lower right hand position from its previous. */
    protected static int INCREMENT_X = 30;

    /** The number of pixels each new added to go to the lower right hand position from its previous. */
    protected static int INCREMENT_Y = 30;

    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }

    public static void debugOut(String msg, int level)
    {
        Debug.debugOut("MedeDesktopPane: " + msg, level);
    }

    /**
     *  Returns the default window position.
     *
     *  @return a Point of the default window position for a new window.
     */
    public static Point getDefaultWindowPosition()
    {
        // Returns a new Point each call, so callers may change it freely.
        return new Point(START_WINDOW_X, START_WINDOW_Y);
    }

    /**
     *  Reposition all components that exist within the desktop pane.  This will make
     *  sure they do not extend outside of the bounds of the desktop pane; maximized
     *  windows are maximized again.  This method should be called when the size of
     *  the desktop pane changes somehow.
     */
    public void positionDesktopComponents()
    {
        Component[] comps = getComponents();
        int wkspcW = getWidth();
        int wkspcH = getHeight();
        int newX = 0;
        int newY = 0;

        // Make sure the windows do not extend out of the desktop pane.
        for (int i = 0; (comps != null) && (i < comps.length); i++)
        {
            // Assumes every child is a JComponent; any other child throws ClassCastException.
            JComponent comp = (JComponent) comps[i];

            // If the component is a maximized window, maximize it when
            // the desktop pane is resized
            if (comp instanceof MedeWindow &&
                ( (MedeWindow) comp).isMaximized())
            {
                ( (MedeWindow) comp).maximizeWindowBounds();
                ( (MedeWindow) comp).doLayout();
            }

            // When not maximized, only move window if it sticks outside desktop pane area
            else
            {
                newX = comp.getX();
                newY = comp.getY();

                // Right and bottom overflow are fixed first, then clamped to 0. A window larger
                // than the desktop is therefore pinned at the top-left.
                if (comp.getX() + comp.getWidth() > wkspcW)
                {
                    newX = wkspcW - comp.getWidth();
                }

                if (comp.getY() + comp.getHeight() > wkspcH)
                {
                    newY = wkspcH - comp.getHeight();
                }

                if (newX < 0)
                {
                    newX = 0;
                }

                if (newY < 0)
                {
                    newY = 0;
                }

                // Only moves components that actually changed position.
                if (newX != comp.getX() ||
                    newY != comp.getY())
                {
                    comp.setLocation(newX, newY);
                }
            }
        }

        repaint();
    }

    /**
     *  Call this method to ask all the windows determine if they need
     *  to be active or not.
     */
    public void windowActivated()
    {
        Component[] comps = getComponents();

        for (int i = 0; (comps != null) && (i < comps.length); i++)
        {

            JComponent comp = (JComponent) comps[i];

            if (comp instanceof MedeWindow)
            {
                ( (MedeWindow) comp).determineActiveStatus();
            }
        }
    }

    /**
     *  Adds the window to the desktop in the default position and brings it to the
     *  front of the windows.
     *
     *  @param window the MedeWindow to add to the desktop pane.
     */
    public void addWindow(JComponent window)
    {
        addWindow(window, true);
    }

    /**
     *  Adds a MedeWindow to the this pane and places it front and center.
     *
     *  @param window the MedeWindow to add.
     */
    public void addWindow(JComponent window, boolean updatePosition)
    {
        if (window != null)
        {
            if (updatePosition)
            {
                window.setLocation(getNextLocation(window.getSize()));
            }

            // Index 0 puts the window at the front of the default layer.
            add(window, JLayeredPane.DEFAULT_LAYER, 0);
            if (window instanceof MedeWindow)
			{
				((MedeWindow)window).toFront();
			}
        }
		repaint();
    }

    /**
     *  Gets the next location for a new window.
     *
     *  @param windowSize the Size of the window in order to make sure the next location will fit
     *
     *  @return the next location for a new window.
     */
    public Point getNextLocation(Dimension windowSize)
    {
        // The cursor fields are static, so every desktop pane shares one cascade position.
        Point pt = null;

        // Try to place the next window at an open position on the desktop
        if (( (LAST_WINDOW_Y + windowSize.height) > getHeight()))
        {
            // Wraps to the start only when the window would run past the bottom; width is not
            // checked. With height 600, y 490 and a 120 px window, 610 > 600, so it restarts at
            // (10, 10).
            LAST_WINDOW_X = START_WINDOW_X;
            LAST_WINDOW_Y = START_WINDOW_Y;
        }

        pt = new Point(LAST_WINDOW_X, LAST_WINDOW_Y);

        // Adjust the LAST_WINDOW_X and _Y for the next call
        LAST_WINDOW_X += INCREMENT_X;
        // The cursor advances on every call, even if the caller discards the point.
        LAST_WINDOW_Y += INCREMENT_Y;

        return pt;
    }

    /**
     * Returns a List of all of the MedeWindows on this desktop.
     *
     *
     * @return a List of all MedeWindows.
     */
    public List getMedeWindows()
    {
        List entities = new Vector(getComponentCount());

        // Loop through the desktop components and add those that are MedeWindows.
        Component[] comps = getComponents();
        for (int i = 0; i < comps.length; i++)
        {
            if (comps[i] instanceof MedeWindow)
            {
                entities.add(comps[i]);
            }
        }

        return entities;
    }

    /**
     *  Rearranges all the visible components of the desktop in a cascade layout.
     */
    public void cascadeWindows()
    {
        LAST_WINDOW_X = START_WINDOW_X;
        LAST_WINDOW_Y = START_WINDOW_Y;

        Component[] comps = getComponents();
        // Walks from the back of the stacking order to the front, so the frontmost window gets the
        // last, lowest-right slot.
        for (int i = comps.length - 1; i >= 0; i--)
        {
            // Zero-size components, such as a minimized control panel, keep their place and use no
            // slot.
            if ( (comps[i].getWidth() > 0) &&
                (comps[i].getHeight() > 0))
            {
                comps[i].setLocation(getNextLocation(comps[i].getSize()));
            }
        }

        // Reset so the next added window starts at the origin again.
        LAST_WINDOW_X = START_WINDOW_X;
        LAST_WINDOW_Y = START_WINDOW_Y;

        repaint();
    }

    /**
     *  Rearranges all the open MedeWindows in a tiled layout,
     *  pretty dull, but useful.
     */
    public void tileWindows()
    {
        MedeWindow [] windows = (MedeWindow[]) getMedeWindows().toArray(new MedeWindow[0]);
        int numWindows = windows.length;
        int rows = 0;
        int cols = 0;
        int currWindow = 0;

        if (numWindows > 0)
        {

            // Get an initial value for the number of rows (or columns, doesn't really matter)
            // I thought the square root was the best starting point.
            rows = (int) Math.sqrt(numWindows);
            if (rows == 0)
            {
                rows = 1;
            }

            // Determine the initial col value (the number of columns)
            int xPos = 0;
            int yPos = 0;
            int desktopWidth = getWidth();
            int desktopHeight = getHeight();

            // rows = floor(sqrt n), cols = n / rows, then rows = n / cols. For 7 windows: rows 2,
            // cols 3, rows 2. Two full columns hold 4 windows and the last column holds 3. Since
            // cols × rows ≤ n, the last column always has at least rows windows, so the division
            // below never divides by zero.
            cols = numWindows / rows;

            // Get the row value (I am sure there is a way to make this more fun but...)
            rows = numWindows / cols;

            // Get some initital column and row sizes
            int winWidth = desktopWidth / cols;
            int winHeight = desktopHeight / rows;
            int adjHeight = 0;

            // Should be some pretty tiles!
            for (int i = 0; i < cols - 1; i++)
            {
                for (int j = 0; j < rows; j++)
                {
                    windows[currWindow].setLocation(i * winWidth, j * winHeight);
                    windows[currWindow].setSize(winWidth, winHeight);
                    currWindow++;
                }
            }

            // Get the number of windows for the last column (May be different than all others)
            int lastColWins = numWindows - currWindow;

            // Some maining to make the smaller number of components fit right
            adjHeight = desktopHeight / lastColWins;

            // Just get the last ones in (The last column must be dealt with separately)
            for (int i = 0; i < lastColWins; i++)
            {
                windows[currWindow].setLocation((cols - 1) * winWidth, i * adjHeight);
                windows[currWindow].setSize(winWidth, adjHeight);
                currWindow++;
            }
        }

        repaint();
    }

    /**
     *  Sets the display for the dimmed full window info keys on all windows.
     *
     *  @param fullDim whether or not to display the the full information.
     */
    public void fullWindowDim(boolean fullDim)
    {
        // The shared static is set before the existing windows are updated one by one.
        MedeWindow.FULL_WINDOW_DIM = fullDim;

        Component[] comps = getComponents();
        for (int i = comps.length - 1; i >= 0; i--)
        {
            if (comps[i] instanceof MedeWindow)
            {
                ((MedeWindow)comps[i]).setFullWindowDim(fullDim);
            }
        }
        repaint();
    }

    /**
     *
     *  @return true if the workspace is okay to close, false otherwise
     */
    public boolean workspaceClosing()
    {
        Component[] comps = getComponents();
        for (int i = 0; i < comps.length; i++)
        {
            // Stops at the first window that refuses. Windows earlier in the loop have already had
            // closeWindow called.
            if ((comps[i] instanceof MedeWindow) && !((MedeWindow)comps[i]).closeWindow())
            {
                return false;
            }
        }
        return true;
    }
}
