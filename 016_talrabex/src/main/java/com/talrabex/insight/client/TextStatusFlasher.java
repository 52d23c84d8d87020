/*
 * Cycles the text of a JLabel or JTextComponent through an array of messages on a repeating Swing
 * Timer, either replacing the text or appending each message to the text found on the first tick.
 * Ancestor events start the timer when the component joins a hierarchy and stop it when it leaves.
 * Each tick also stops the timer if the component has no parent or the messages are null. The
 * keepGoing object is both the run flag and the lock shared by setKeepGoing and actionPerformed,
 * and setMessages resets the index and the captured starting text.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.MutableBoolean;

import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.text.JTextComponent;

public class TextStatusFlasher implements ActionListener, AncestorListener
{
	/**
	 * Only JLabel and JTextComponent are handled; for any other component setText does nothing and
	 * getText returns "".
	 */
	protected JComponent textComponent;

//debug
	public static void debugOut(String theOut) { Debug.debugOut("TextStatusFlasher: " + theOut, 2); }
	public static void debugOut(String theOut, int levelCode) { Debug.debugOut("TextStatusFlasher: " + theOut, levelCode); }


	/**
	 * A null array makes the next tick stop the timer instead of showing text.
	 */
	protected String[] messages = null;
	protected int currentMessage = 0;
	protected boolean appendMessages = false;
	protected boolean repaintImmediately;
	/**
	 * Captured on the first append tick and cleared by setMessages, so after new messages the
	 * starting text is read again from the component.
	 */
	protected String initialMessage = null;
	/**
	 * Java monitors are reentrant, so actionPerformed can call setKeepGoing while already holding
	 * this lock.
	 */
	protected MutableBoolean keepGoing = new MutableBoolean(true);
	protected Timer timer;


	public TextStatusFlasher(JComponent theTextComponent, String[] theMessages, int messageDelay, boolean repaintImmediately)
	{
		this(theTextComponent, theMessages, messageDelay, false, repaintImmediately);
	}

	public TextStatusFlasher(JComponent theTextComponent, String[] theMessages, int messageDelay, boolean appendToExistingText, boolean repaintImmediately)
	{
		this.textComponent = theTextComponent;
		appendMessages = appendToExistingText;
		this.repaintImmediately = repaintImmediately;
		setMessages(theMessages);

		// The timer calls actionPerformed every messageDelay milliseconds on the event dispatch
		// thread until stopped.
		timer = new Timer(messageDelay, this);
		timer.setRepeats(true);

		// If the component is already in a hierarchy the timer starts now; otherwise ancestorAdded
		// starts it later.
		theTextComponent.addAncestorListener(this);
		if (theTextComponent.getParent() != null)
			setKeepGoing(true);
	}

	/**
	 * Lets the text status timer to start or stop.
	 * @param newKeepGoing True to let the timer keep going (or start if not alreay).
	 *  False to make the timer stop.
	 */
	public void setKeepGoing(boolean newKeepGoing)
	{
		synchronized(keepGoing)
		{
			keepGoing.setValue(newKeepGoing);

			if (keepGoing.getValue())
			{
				if (timer.isRunning())
				{
					debugOut("Restarting timer.");
					// restart resets the delay, so the next message waits a full interval.
					timer.restart();
				}
				else
				{
					debugOut("Starting timer.");
					timer.start();
				}
			}
			else
			{
				debugOut("Stopping timer.");
				timer.stop();
			}
		}
	}

	/**
	 * Stops the beauty flash, by stopping the messages.
	 */
	public void stopFlasher()
	{
		setKeepGoing(false);
		setMessages(null);
	}

	/**
	 * Changes the messages that are displayed by the text component.
	 * @param newMessages The new messages for this flasher.
	 */
	public void setMessages(String[] newMessages)
	{
		messages = newMessages;
		// Resetting the index keeps a shorter new array from being read past its end.
		currentMessage = 0;
		initialMessage = null;
	}

	/**
	 * Gets the messages currently being used on this flasher.
	 * @return the current messages.
	 */
	public String[] getMessages()
	{
		return messages;
	}

	protected void setText(String newText)
	{
		if (textComponent instanceof JLabel)
			((JLabel)textComponent).setText(newText);
		else if (textComponent instanceof JTextComponent)
			((JTextComponent)textComponent).setText(newText);
	}

	protected String getText()
	{
		if (textComponent instanceof JLabel)
			return ((JLabel)textComponent).getText();
		else if (textComponent instanceof JTextComponent)
			return ((JTextComponent)textComponent).getText();
		else
			return "";
	}

	public void ancestorAdded(AncestorEvent e)
	{
		debugOut("Ancestor added.");
		setKeepGoing(true);
	}

	public void ancestorRemoved(AncestorEvent e)
	{
		debugOut("Ancestor removed.");
		setKeepGoing(false);
	}

	public void ancestorMoved(AncestorEvent e)
	{

	}

	public void actionPerformed(ActionEvent e)
	{
		synchronized (keepGoing)
		{
			if (keepGoing.getValue())
			{
				// Stops the timer if the component was detached without an ancestorRemoved event
				// or if the messages were cleared.
				if (textComponent.getParent() == null || messages == null) // this component isn't being used, don't do anything!
				{
					setKeepGoing(false); // make sure that we're not playing pointless animations...
					return;
				}

				FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(textComponent.getFont());
				String nextMessage = "";

				if (appendMessages)
				{
					if (initialMessage == null)
						initialMessage = getText();
					// For example, starting text "Loading" and messages {".", ".."} give
					// "Loading." and then "Loading..".
					nextMessage = initialMessage + messages[currentMessage];
				}
				else
					nextMessage = messages[currentMessage];

				int textWidth = SwingUtilities.computeStringWidth(fm, nextMessage);
				setText(nextMessage);
				// The width is set to the measured width of the new string, and the height is
				// kept.
				textComponent.setSize(textWidth, textComponent.getHeight());

				if (repaintImmediately)
				{
					textComponent.repaint();
					Repainter.repaintImmediately();
				}

				// With three messages the index runs 0, 1, 2, 0, and so on.
				currentMessage++;
				if (currentMessage >= messages.length)
					currentMessage = 0;
			}
		}
	}
}
