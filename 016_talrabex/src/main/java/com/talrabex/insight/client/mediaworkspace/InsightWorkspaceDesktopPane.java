/*
 * Desktop pane that places internal windows in a cascade, tiles them in a grid and keeps them
 * inside its bounds when the frame is resized. The cascade position lives in static fields, so
 * every instance shares one next-window position, and getNextLocation moves it 30 pixels down and
 * right each call. addWindow and cascadeWindows both draw positions from getNextLocation, and
 * cascadeWindows resets the shared position before and after it runs.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JLayeredPane;

public class InsightWorkspaceDesktopPane extends JDesktopPane
{
    public static void debugOut(String s) { debugOut(s, Debug.MEDIUM); }
    public static void debugOut(String s, int level) { Debug.debugOut("InsightWorkspaceDesktopPane: " + s, level); }

    protected static final int START_WINDOW_X = 10;
    protected static final int START_WINDOW_Y = 10;
    /**
     * Shared by every instance: the position the next cascaded window will receive.
     */
    protected static int LAST_WINDOW_X = START_WINDOW_X;
    protected static int LAST_WINDOW_Y = START_WINDOW_Y;

    protected static int INCREMENT_X = 30;
    protected static int INCREMENT_Y = 30;

    public static Point getDefaultWindowPosition()
    {
        return new Point(START_WINDOW_X, START_WINDOW_Y);
    }

    /**
     * Moves each component left or up until its right and bottom edges fit in the desktop, then
     * clamps to zero, so a component larger than the desktop is placed at the top left edge.
     * Example: desktop width 800, component at x 700 with width 300 moves to x 500.
     */
    public void positionDesktopComponents()
    {
        Component[] components = getComponents();
        int x = 0;
        int y = 0;
        int width = getWidth();
        int height = getHeight();

        for (int i = 0; (components != null) && (i < components.length); i++)
        {
            // Assumes every child is a JComponent; any other child would make this cast fail.
            JComponent aComponent = (JComponent)components[i];

            x = aComponent.getX();
            y = aComponent.getY();

            if ((aComponent.getX() + aComponent.getWidth()) > width)
            {
                x =  width - aComponent.getWidth();
            }

            if ((aComponent.getY() + aComponent.getHeight()) > height)
            {
                y = height - aComponent.getHeight();
            }

            if (x < 0)  x = 0;
            if (y < 0)  y = 0;

            if ((x != aComponent.getX()) || (y != aComponent.getY()))
            {
                aComponent.setLocation(x, y);
            }
        }

        repaint();
    }

    public void windowActivated()
    {
        Component[] components = getComponents();

        for (int i = 0; (components != null) && (i < components.length); i++)
        {
            JComponent aComponent = (JComponent)components[i];
        }
    }

    public void addWindow(JComponent window)  { addWindow(window, true); }

    public void addWindow(JComponent window, boolean setLocation)
    {
        if (window != null)
        {
            if (setLocation)
            {
                window.setLocation(getNextLocation(window.getSize()));
            }

            // Position 0 puts the window in front of the others in the default layer.
            add(window, JLayeredPane.DEFAULT_LAYER, 0);
        }

        repaint();
    }

    /**
     * Only the vertical fit is checked: once the window would extend below the desktop, the
     * cascade restarts at (10, 10). Example: desktop height 600 and window height 400, with the
     * next position at y 220, gives 620, which exceeds 600, so (10, 10) is returned.
     */
    public Point getNextLocation(Dimension size)
    {
        if ((LAST_WINDOW_Y + size.height) > getHeight())
        {
            LAST_WINDOW_X = START_WINDOW_X;
            LAST_WINDOW_Y = START_WINDOW_Y;
        }

        Point location = new Point(LAST_WINDOW_X, LAST_WINDOW_Y);

        LAST_WINDOW_X += INCREMENT_X;
        LAST_WINDOW_Y += INCREMENT_Y;

        return location;
    }

    public void cascadeWindows()
    {
        LAST_WINDOW_X = START_WINDOW_X;
        LAST_WINDOW_Y = START_WINDOW_Y;

        Component[] components = getComponents();

        // Goes from the last child to the first, so the child at the highest index gets the first
        // cascade slot; zero-sized children keep their place.
        for (int i = components.length - 1; i >= 0; i--)
        {
            if ((components[i].getWidth() > 0) && (components[i].getHeight() > 0))
            {
                components[i].setLocation(getNextLocation(components[i].getSize()));
            }
        }

        // Resetting afterwards makes the next window added through addWindow start again at the
        // top left.
        LAST_WINDOW_X = START_WINDOW_X;
        LAST_WINDOW_Y = START_WINDOW_Y;

        repaint();
    }

    public void tileWindows()
    {
        Component[] windows = getComponents();
        int frameCount = windows.length;

        if (frameCount > 0)
        {
            // Columns are the window count divided by its integer square root and rows the count
            // divided by columns; the last column takes the rest. Example: 5 windows gives 2
            // columns of 2 rows, the first column holds 2 windows of half height and the last
            // holds 3 of a third of the height.
            int squareRoot = (int)Math.sqrt(frameCount);

            if (squareRoot == 0)
            {
                squareRoot = 1;
            }

            int desktopWidth = getWidth();
            int desktopHeight = getHeight();
            int columns = frameCount / squareRoot;
            int rows = frameCount / columns;
            int widthPerWindow = desktopWidth / columns;
            int heightPerWindow = desktopHeight / rows;
            int windowNumber = 0;
            int column = 0;
            int row = 0;

            // first put 'rows' windows into each column except the last
            for (column = 0; column < (columns - 1); column++)
            {
                for (row = 0; row < rows; row++)
                {
                    windows[windowNumber].setLocation((column * widthPerWindow), (row * heightPerWindow));
                    windows[windowNumber].setSize(widthPerWindow, heightPerWindow);

                    windowNumber++;
                }
            }

            // put all remaining windows into the last column
            int remainder = frameCount - windowNumber;

            // The last column divides the full height among its remaining windows, so its windows
            // can be shorter than those in earlier columns.
            heightPerWindow = desktopHeight / remainder;

            for (int i = 0; i < remainder; i++)
            {
                windows[windowNumber].setLocation((column * widthPerWindow), (i * heightPerWindow));
                windows[windowNumber].setSize(widthPerWindow, heightPerWindow);
                windowNumber++;
            }
        }

        repaint();
    }

    public void fullWindowDim(boolean fullWndDim)
    {
        Component[] components = getComponents();

        for (int i = components.length - 1; i >= 0; i--)
        {
        }

        repaint();
    }

    /**
     * Returns true in every case, so closing the workspace is never blocked by this pane.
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
