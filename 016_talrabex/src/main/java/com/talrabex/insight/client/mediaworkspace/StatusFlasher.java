package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.MutableBoolean;

/**
 * This class is used to flash a message consisting of a sequence of strings
 * repeatedly in the flasher area of the status bar.
 *
 * @see StatusBar
 */
public class StatusFlasher extends Thread
{
	protected int xPosition;

	/** The delay in milliseconds between setting the next message. */
	protected int messageDelay;

	/** The index of the current message to flash. */
	protected int currentMessage = 0;
	
	/** An array of the messages to flash. */
	public String[] messages;

	/** The status bar on which to flash messages. */
	protected StatusBar statusBar;
	
	/** When true, this thread causes the status bar to flash messages.
	 * When false, this thread finishes. */
	protected MutableBoolean keepGoing = new MutableBoolean(true);
	
	
	/**
	 * Class constructor.
	 * 
	 * @param statusBar The status bar on which to flash messages.
	 * @param messages An array of the messages to flash.
	 * @param messageDelay The delay in milliseconds between setting the next message.
	 * 
	 * @see #messages
	 * @see #messageDelay
	 */
	public StatusFlasher(
		StatusBar statusBar,
		String[] messages, 
		int messageDelay)
	{
		super("Status Flasher");

		this.statusBar = statusBar;
		this.messages = messages;
		this.messageDelay = messageDelay;
	}

	
	public void run()
	{
		// The flag is checked again under the lock, so no message is flashed after
		// setKeepGoing(false) has cleared the flasher.
		while(keepGoing.getValue())
		{
			// show the next message
			synchronized (keepGoing)
			{
				if (keepGoing.getValue())
				{
					statusBar.flashStatus(
						messages[currentMessage], 
						CollectionConfiguration.HIGHLIGHT_COLOR);
		
					currentMessage++;
					// The index wraps to 0 after the last message. An empty messages array fails
					// at index 0.
					if (currentMessage >= messages.length)
					{
						currentMessage = 0;
					}
				}
			}
			
			try
			{
				// Interrupts are ignored, and the loop ends only when keepGoing becomes false.
				Thread.sleep(messageDelay);
			}
			catch (InterruptedException iexc) 
			{ 
			}
			
		}
	}

	
	/**
	 * This method lets this class know whether or not to keep flashing the current animation or
	 * not. The point of this is that it lets the class keep from using up CPU cycles when it
	 * doesn't need to.
	 * 
	 * @param keepGoing If true, the flashing will continue to flash messages.
	 *		  If false, it will stop as soon as possible.
	 */
	public synchronized void setKeepGoing(boolean keepGoing)
	{
		// This is the same lock run() holds, so stopFlashing cannot be followed by a late
		// flashStatus.
		synchronized (this.keepGoing)
		{
			this.keepGoing.setValue(keepGoing);
			if (keepGoing == false)
			{
				statusBar.stopFlashing();
			}
		}
	}
}
