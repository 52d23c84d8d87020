package com.talrabex.insight.client;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JWindow;

/**
 * This is a class that exists simply to allow a JWindow to be focusable,
 * since JWindows by default do not have that capability.
 */
public class FocusableJWindow extends JWindow implements FocusListener
{
	public FocusableJWindow(JFrame parent)
	{
		super(parent);
		addFocusListener(this);
		// A WINDOW_ACTIVATED event is dispatched at construction and on every focus gain, so the
		// window is treated as active.
		dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_ACTIVATED));
	}

	/**
	 * Losing focus needs no handling.
	 */
	public void focusLost(FocusEvent e)
	{}

	public void focusGained(FocusEvent e)
	{
		dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_ACTIVATED));
	}
}
