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

/**
 * <p>This class allows text components (JLabel and JTextComponent) to cycle
 * through a list of given messages, kind of like a school crossing marquee.</p>
 *
 * Example Use:
 * <pre>
 * String [] messages = {"$", "$$", "$$$"};
 * JLabel label = new JLabel("Hello: ");
 * label.setLocation(0, 0);
 * label.setSize(label.getPreferredSize());
 * TextStatusFlasher flasher = new TextStatusFlasher(label, messages, 1000, false);
 * </pre>
 *
 * <p>As can be seen above, the message array is rotated and set to the component
 * repeatedly, with the time between message changes specified in milliseconds
 * by the third parameter.</p>
 *
 */
public class TextStatusFlasher implements ActionListener, AncestorListener
{
	/**
	 * Sends a string to the debug out source of this class.
	 * @see com.talrabex.insight.server.Debug
	 * @param debugMe String to be sent.
	 */
	public static void debugOut(String debugMe) 
	{
		debugOut(debugMe, Debug.MEDIUM);
	}

	/**
	 * Sends a string to the debug out source of this class at the requested verbosity.
	 * @see com.talrabex.insight.server.Debug
	 * @param debugMe String to be sent.
	 */
	public static void debugOut(String debugMe, int debugLevel) 
	{
		Debug.debugOut("TextStatusFlasher: " + debugMe, debugLevel);
	}

	/**
	 * The component on which the messages will be shown.
	 */
	protected JComponent textComponent;

	/**
	 * The array containing the messages that will be displayed.
	 */
	protected String[] messages = null;
	
	/**
	 * The current message index.  This is the message to display next.
	 */
	protected int currentMessage = 0;

	/**
	 * Whether the message should be appended to the component's text
	 */
	protected boolean appendMessages = false;

	/**
	 * Whether the text component should be repainted immediately when
	 * its text changes.
	 */
	protected boolean repaintImmediately;

	/**
	 * The initial text of the component that this flasher was applied to.
	 */
	protected String initialMessage = null;

	/**
	 * The timer used to time the message changes.
	 */
	protected Timer timer;

	/**
	 * A flag telling the timer whether to cycle or not.
	 */
	protected MutableBoolean keepGoing = new MutableBoolean(true);
	
	/**
	 * The constructor; instantiates a TextStatusFlasher instance with the
	 * specified component, messages and delay.  The delay is in milliseconds
	 * and represents the amount of time between changing the messages
	 * that are being displayed.  This is done via a Swing timer.
	 *
	 * @param textComponent  The JComponent that will have its message changed.
	 * @param messages  The messages to display.  These are shown in order,
	 *    rotating back to the first message when the last has been displayed.
	 * @param delay  The amount of time, in milliseconds, between changing
	 *    messages on the textComponent.
	 * @param repaintImmediately  Should the text component 
	 *    be repainted immediately when the text changes?
	 */	
	public TextStatusFlasher(JComponent textComponent,
		String[] messages,
		int delay,
		boolean repaintImmediately)
	{
		this(textComponent, messages, delay, false, repaintImmediately);
	}

	/**
	 * The constructor; instantiates a TextStatusFlasher instance with the
	 * specified component, messages, delay and append flag.  The delay is 
	 * in milliseconds and represents the amount of time between changing the
	 * messages that are being displayed.  The append flag says whether the
	 * messages should replace the information already contained by
	 * textComponent (false), or if the messages should be appended to it
	 * (true).
	 *
	 * @param textComponent  The JComponent that will have its message changed.
	 * @param messages  The messages to display.  These are shown in order,
	 *    rotating back to the first message when the last has been displayed.
	 * @param delay  The amount of time, in milliseconds, between changing
	 *    messages on the textComponent.
	 * @param appendMessages  Whether the flash messages should be added to 
	 *    existing text (true) or if they should replace them (false).
	 * @param repaintImmediately  Should the text component 
	 *    be repainted immediately when the text changes?
	 */	
	public TextStatusFlasher(JComponent textComponent,
		String[] messages,
		int delay,
		boolean appendMessages,
		boolean repaintImmediately)
	{
		this.textComponent = textComponent;
		this.appendMessages = appendMessages;
		this.repaintImmediately = repaintImmediately;
		setMessages(messages);

		// The listener is this object; each tick shows one message, and the first waits one full
		// delay.
		timer = new Timer(delay, this);
		timer.setRepeats(true);

		// Don't start flashing until the component is on screen.
		textComponent.addAncestorListener(this);
		// A component that already has a parent gets no ancestorAdded event when first shown, so
		// the timer is started here.
		if (textComponent.getParent() != null) setKeepGoing(true);
	}

	/**
	 * Controls whether the status flasher should continue flashing messages
	 * or not.
	 * 
	 * @param keepGoing  Whether to continue or not.
	 */
	public void setKeepGoing(boolean keepGoing)
	{
		// The same lock is held in actionPerformed, so a tick never sees a half-changed state.
		synchronized (this.keepGoing)
		{
			this.keepGoing.setValue(keepGoing);

			if (this.keepGoing.getValue())
			{
				if (timer.isRunning())
				{
					debugOut("Restarting timer.");

					// A second start request restarts the delay instead of leaving it running.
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
	 * Halts the flashing and empties the messages array.
	 */
	public void stopFlasher()
	{
		setKeepGoing(false);
		// Setting messages to null makes the next tick, if one is already queued, stop the timer.
		setMessages(null);
	}

	/**
	 * Sets the messages to be displayed, and resets
	 * the internal message tracker to reflect the new
	 * message set.
	 *
	 * @param messages  The array of messages to be shown.
	 */
	public void setMessages(String[] messages)
	{
		this.messages = messages;
		
		// Clearing initialMessage makes the next appending tick take the component's current text
		// as the new base.
		initialMessage = null;
		currentMessage = 0;
	}

	/**
	 * Gets the current array of messages being displayed.
	 */
	public String[] getMessages()
	{
		return messages;
	}
	
	/**
	 * Sets the text of the component that we are traversing text to.
	 */
	protected void setText(String text)
	{
		if (textComponent instanceof JLabel)
		{
			((JLabel) textComponent).setText(text);
		}
		else if (textComponent instanceof JTextComponent)
		{
			((JTextComponent) textComponent).setText(text);
		}
	}
		
	/**
	 * Gets the text of the component that we are traversing.
	 */
	protected String getText()
	{
		if (textComponent instanceof JLabel)
		{
			return ((JLabel) textComponent).getText();
		}
		else if (textComponent instanceof JTextComponent)
		{
			return ((JTextComponent) textComponent).getText();
		}

		// Components that are neither label nor text component read as empty and ignore setText,
		// so the flasher has no visible effect on them.
		return "";
	}

	/**
	 * Ancestor event handler.
	 */
	public void ancestorAdded(AncestorEvent event)
	{
		debugOut("Ancestor added.");

		setKeepGoing(true);
	}

	/**
	 * Ancestor event handler.
	 */
	public void ancestorMoved(AncestorEvent event) {}
	
	/**
	 * Ancestor event handler.
	 */
	public void ancestorRemoved(AncestorEvent event)
	{
		debugOut("Ancestor removed.");
		
		setKeepGoing(false);
	}	
	
	/**
	 * Scrolls through the text message called from the timer.  Implements
	 * the method of the ActionListener interface.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		synchronized (this.keepGoing)
		{
			if (!keepGoing.getValue()) return;
			else if (textComponent.getParent() != null && 
				messages != null)
			{					
				// An empty array would throw at the index below, so messages must hold at least
				// one entry.
				String message = "";

				if (appendMessages)
				{
					// If need be, track the initial text so that
					// label text doesn't get overwritten.
					if (initialMessage == null)
					{
						// Taken once on the first tick; later ticks append to this base, not to
						// the previous message. With "Hello: " and {"$","$$"} the text goes
						// "Hello: $", then "Hello: $$".
						initialMessage = getText();
					}

					message = initialMessage + messages[currentMessage];
				}
				// If we are to replace the whole label text.
				else
				{
					message = messages[currentMessage];
				}

				// Width uses the component's current font, so the size only matches if the font
				// does not change between ticks.
				FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(textComponent.getFont());
				int width = SwingUtilities.computeStringWidth(metrics, message);
					
				setText(message);

				// Resize the component to the width of the new text.
				textComponent.setSize(width, textComponent.getHeight());

				// Repaint our text component and our status dialog.
				if (repaintImmediately)
				{
					textComponent.repaint();
					Repainter.repaintImmediately();
				}

				// Increment the message array to the next message item.
				currentMessage++;

				// If we're at the end of the array, start over.
				if (currentMessage >= messages.length)
				{
					currentMessage = 0;
				}
			}
			else
			{
				// A component with no parent or no messages ends the cycle; it restarts only
				// through setKeepGoing or ancestorAdded.
				setKeepGoing(false);
			}
		}
	}
	
}
