package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JLayeredPane;

/**
 * A <code>JComponent</code> that provides a platform-independent
 * mechanism for doing MDI.
 */
public class InsightWorkspaceDesktopPane extends JDesktopPane
{
    public static void debugOut(String s)
    {
        // Defaults to debug level 2.
        debugOut(s, 2);
    }

    public static void debugOut(String s, int level)
    {
        Debug.debugOut("InsightWorkspaceDesktopPane: " + s, level);
    }

    /** The starting x location of the first window */
    protected static final int START_WINDOW_X = 10;

    /** The starting y location of the first window */
    protected static final int START_WINDOW_Y = 10;

    /** The last x location of the last window */
    protected static int LAST_WINDOW_X = START_WINDOW_X;

    /** The last y location of the last window */
    protected static int LAST_WINDOW_Y = START_WINDOW_Y;

    /** The number of pixels to offset the windows */
    protected static int INCREMENT_X = 30;

    /** The number of pixels to offset the windows */
    protected static int INCREMENT_Y = 30;

    /**
     * The cascade's start point, independent of where the last window was placed.
     */
    public static Point getDefaultWindowPosition()
    {
        return new Point(START_WINDOW_X, START_WINDOW_Y);
    }

    /**
     * Pulls each component back inside the desktop, for example after a resize. The right and
     * bottom edges are clamped first, then x and y are clamped to 0. A component larger than the
     * desktop therefore ends at 0 with its far side cut off.
     */
    public void positionDesktopComponents()
    {
        // get all the components of the desktop (image windows, GW Group Window ...)
        Component[] c = this.getComponents();

        int mostSize = 0;
        int biggestIndex = 0;
        int x, y;
        int dtWidth = getWidth();
        int dtHeight = getHeight();

        // for all desktop components...
        for (int i = 0; (c!= null) && (i < c.length); i++)
        {
            // get the component
            JComponent comp = (JComponent)c[i];

            x = comp.getX();
            y = comp.getY();

            // if the components right edge is off the desktop screen
            // then reposition the components -x location
            if ((comp.getX() + comp.getWidth()) > dtWidth)
            {
                // Example: a 300-wide window at x=600 on a 800-wide desktop moves to x=500.
                x = dtWidth - comp.getWidth();
            }

            // if the components bottom edge is off the desktop screen
            // then reposition the components -y location
            if ((comp.getY() + comp.getHeight()) > dtHeight)
            {
                y = dtHeight - comp.getHeight();
            }

            // if the components x location is off the screen
            // then reposition the component
            if (x < 0)
            {
                x = 0;
            }

            // if the components y location is off the screen
            // then reposition the component
            if (y < 0)
            {
                y = 0;
            }

            // if the x or y location changed...
            // then actually reposition the component
            if ((x != comp.getX()) || (y != comp.getY()))
            {
                comp.setLocation(x, y);
            }
        }

        repaint();
    }

    /**
     * Called when the window is activated; the desktop components are not changed.
     */
    public void windowActivated()
    {
        // get all the components of the desktop
        Component[] C = this.getComponents();

        // for all the desktop components
        for (int i = 0; (C!= null) && (i < C.length); i++)
        {
            JComponent comp = (JComponent) C[i];
        }
    }

    /**
     * Adds a component to the desktop pane at the next cascade location.
     *
     * @param window the component to be added to the desktop pane
     */
    public void addWindow(JComponent window)
    {
        addWindow(window, true);
    }

    /**
     * Index 0 places the window in front of the others in the default layer.
     */
    public void addWindow(JComponent window, boolean setPostion)
    {
        if (window != null)
        {
            if (setPostion)
            {
                window.setLocation(getNextLocation(window.getSize()));
            }

            add(window, JLayeredPane.DEFAULT_LAYER, 0);
        }

        repaint();
    }

    /**
     * The cascade position is static, so it is shared by every pane and advances on each call.
     * Each call moves 30 pixels right and down. The position returns to (10,10) when the window's
     * bottom would pass the pane height. Example: a 300-high window on a 400-high pane gets y=10,
     * 40, 70, 100. The next y of 130 gives 430, which is over 400, so it goes back to (10,10).
     */
    public Point getNextLocation(Dimension windowSize)
    {
        if ((LAST_WINDOW_Y + windowSize.height) > getHeight())
        {
            LAST_WINDOW_X = START_WINDOW_X;
            LAST_WINDOW_Y = START_WINDOW_Y;
        }

        Point windowLoc = new Point(LAST_WINDOW_X, LAST_WINDOW_Y);

        LAST_WINDOW_X = LAST_WINDOW_X + INCREMENT_X;
        LAST_WINDOW_Y = LAST_WINDOW_Y + INCREMENT_Y;

        return windowLoc;
    }

    /**
     * Method - cascades the windows in the workspace
     */
    public void cascadeWindows()
    {
        // reset these for the coming cascade
        LAST_WINDOW_X = START_WINDOW_X;
        LAST_WINDOW_Y = START_WINDOW_Y;

        Component[] components = getComponents();

        // Components run from back to front, so the front window is placed last, lowest and
        // furthest right. Components of zero width or height are left where they are.
        for (int i = (components.length - 1); i >= 0; i--)
        {
            if ((components[i].getWidth() > 0) && (components[i].getHeight() > 0))
            {
                components[i].setLocation(getNextLocation(components[i].getSize()));
            }
        }

        // Resetting again makes the next added window start a fresh cascade.
        LAST_WINDOW_X = START_WINDOW_X;
        LAST_WINDOW_Y = START_WINDOW_Y;

        repaint();
    }

    /**
     * Method - tiles the windows in columns; the last column takes the remaining windows
     */
    public void tileWindows()
    {
        Component[] components = getComponents();
        int numWindows = components.length;

        if (numWindows > 0)
        {
            // The column count is the number of windows divided by their integer square root. The
            // last column takes what is left. Example: 5 windows give root 2, 2 columns and 2 rows
            // per column, so the first column holds 2 and the last holds 3 at height/3 each. 10
            // windows give 3 columns of 3, 3 and 4.
            int root =  (int) Math.sqrt(numWindows);

            if (root == 0)
            {
                root = 1;
            }

            int windowW = getWidth();
            int windowH = getHeight();
            int numCols = numWindows / root;
            int rowsPerCol = numWindows / numCols;
            int colW = windowW / numCols;
            int rowH = windowH / rowsPerCol;
            int index = 0;
            int xLoc = 0;
            int yLoc = 0;
            int col;

            for (col = 0; col < numCols - 1; col++)
            {
                for (int row = 0; row < rowsPerCol; row++)
                {
                    components[index].setLocation(col * colW, row * rowH);
                    components[index].setSize(colW, rowH);
                    index++;
                }
            }

            int remaining = numWindows - index;
            int lastRowH = windowH / remaining;

            for (int row = 0; row < remaining; row++)
            {
                components[index].setLocation(col * colW, row * lastRowH);
                components[index].setSize(colW, lastRowH);
                index++;
            }
        }

        repaint();
    }

    /**
     * Method - dims the windows in full screen mode 
     */
    public void fullWindowDim(boolean eTT)
    {
        Component[] components = getComponents();

        for (int i = (components.length - 1); i >= 0; i--)
        {
        }

        repaint();
    }

    /**
     * Method - checks to see if the window can close
     *
     * @return true if the window can close, false otherwise
     */
    public boolean workspaceClosing()
    {
        Component[] components = getComponents();

        for (int i = 0; i < components.length; i++)
        {

        }

        return true;
    }
}
