package com.talrabex.insight.client;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JWindow;

/**
 * JWindow that can be focused, ie.. while JWindow by default
 * can't be considred a top level component for key and focus events,
 * this class is hacked to be one.
 * The thing that makes this "happen" is the hack of doing such inside a window event.
 * <P>
 */
public class FocusableJWindow extends JWindow implements FocusListener
{

	/**
	 * Constructor.
	 */
	public FocusableJWindow(JFrame parent)
	{
		super(parent);
		addFocusListener(this);

		// A synthetic activation event, so key and focus events reach this window although it is a
		// JWindow.
		dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_ACTIVATED));
	}

	/**
	 * Focus listener method (called when window loses focus).
	 */
        public void focusLost(FocusEvent evt)
        {
        }

	/**
	 * Focus listener method (called when window gains focus).
	 */
        public void focusGained(FocusEvent evt)
        {
        	// Re-sends the activation event on every focus gain to keep the window receiving keys.
        	dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_ACTIVATED));
        }
}
