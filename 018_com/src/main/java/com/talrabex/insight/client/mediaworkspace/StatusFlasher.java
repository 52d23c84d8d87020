package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.MutableBoolean;

/**
 * This class is used to flash statuses in the StatusBar, cycling through
 * a list of messages on its own thread.
 */
public class StatusFlasher extends Thread
{
	protected StatusBar statusBar;
	public String[] messages;
	protected int xPosition, messageDelay, currentMessage = 0;
	/**
	 * Serves as both the stop flag and the lock shared by run and setKeepGoing.
	 */
	protected MutableBoolean keepGoing = new MutableBoolean(true);

	/**
	 * Constructs a StatusFlasher with the given messageDelay milliseconds delay. It
	 * will be flashing the given message array in the given StatusBar.
	 *
	 * @param statusBar StatusBar in which the messages will be flashed.
	 * @param messages The messages which will be flashing. Caller keeps reference.
	 * @param messageDelay The delay between displaying messages. This is in milliseconds.
	 */
	public StatusFlasher(StatusBar statusBar, String[] messages, int messageDelay)
	{
		super("Status Flasher");		// name the thread accordingly

		this.statusBar = statusBar;
		this.messages = messages;
		this.messageDelay = messageDelay;
	}

	/**
	 * Cycles through the message list, pausing messageDelay milliseconds between messages.
	 * Uses HIGHLIGHT_COLOR as the flash message color.
	 */
	public void run()
	{
		// This unsynchronized check only ends the loop. The check under the lock is the one that
		// prevents a flash after stopping.
		while (keepGoing.getValue())
		{
			synchronized (keepGoing)
			{
				// checked again in case setKeepGoing was called after we checked keepGoing
				// and before it was synched
				if (keepGoing.getValue())
				{
					// messages must not be empty, otherwise index 0 throws. The caller may change
					// the array while the thread runs.
					statusBar.flashStatus(messages[currentMessage], CollectionConfiguration.HIGHLIGHT_COLOR);

					currentMessage += 1;
					if (currentMessage >= messages.length)
						currentMessage = 0;
				}
			}

			try
			{
				// An interrupt only cuts the sleep short. Stopping is done through keepGoing
				// alone.
				Thread.sleep(messageDelay);
			}
			catch (InterruptedException ie)
			{
			}

		}
	}

	/**
	 * Tells the StatusFlasher to keep going through its list of messages or to stop flashing.
	 *
	 * @param bool Continue going if true, else stop.
	 */
	public synchronized void setKeepGoing(boolean bool)
	{
		synchronized (keepGoing)
		{
			keepGoing.setValue(bool);

			// Stopping is done while holding keepGoing so that no further
			// message is flashed after the status bar has been cleared.
			if (bool == false)
				statusBar.stopFlashing();
		}
	}
}
