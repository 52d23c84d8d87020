package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.datawindow.ResizableDataWindow;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This class is the cover that goes behind viewers/dataWindows within a GroupWindow.
 *
 */
public class GroupWorkspaceCover extends JPanel implements MouseListener
{
	/** The parent GroupWorkspace. */
	protected GroupWorkspace gw;

	/** The data window that is closed when the cover is pressed. */
	protected ResizableDataWindow dataWindow;

	/** Prints the given debug message to the output device with the class name. */
	public static void debugOut(String theDebugString)
	{
		debugOut(theDebugString, Debug.MEDIUM);
	}

	/**
	 * Prints the given debug message to the output device with the class name at the
	 * given debug level.
	 */
	public static void debugOut(String theDebugString, int theDebugLevel)
	{
		Debug.debugOut("GroupWorkspaceCover: " + theDebugString, theDebugLevel);
	}

	/** Constructs a GroupWorkspaceCover. */
	public GroupWorkspaceCover(GroupWorkspace gw, ResizableDataWindow dataWindow)
	{
		super(null);
		this.gw = gw;
		this.dataWindow = dataWindow;
		setOpaque(false);
		addMouseListener(this);
	}

	/** Keeps all the components within the bounds of the JPanel. */
	public void doLayout()
	{
		// Moves each child back inside the panel when it extends past the right or bottom edge.
		int x = 0, y = 0, width = getWidth(), height = getHeight();
		Component[] components = getComponents();
		JComponent aComponent;

		for (int i = 0; components != null && i < components.length; i++)
		{
			// Every child is assumed to be a JComponent; any other child type throws
			// ClassCastException.
			aComponent = (JComponent)components[i];
			x = aComponent.getX();
			y = aComponent.getY();

			if (aComponent.getX() + aComponent.getWidth() > width)
			{
				x = (width - aComponent.getWidth());
			}
			if (aComponent.getY() + aComponent.getHeight() > height)
			{
				y = (height - aComponent.getHeight());
			}
			// A child larger than the panel is pinned at 0, so its far edge still overflows.
			if (x < 0)
			{
				x = 0;
			}
			if (y < 0)
			{
				y = 0;
			}
			if (x != aComponent.getX() || y != aComponent.getY())
			{
				aComponent.setLocation(x, y);
			}
		}

		repaint();
	}

	// MOUSE LISTENER INTERFACE METHODS
	//
	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	/**
	 * A press on the cover closes the data window only if it is open.
	 */
	public void mousePressed(MouseEvent e)
	{
		if (gw.isDataWindowOpen())
		{
			debugOut("Closing data window.");
			dataWindow.closeWindow();
		}
	}

	public void mouseReleased(MouseEvent e)
	{
	}
}
