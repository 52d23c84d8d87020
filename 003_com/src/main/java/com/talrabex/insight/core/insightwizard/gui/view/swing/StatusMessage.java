/*
 * Status line of the status pane: an icon label and a text label on a panel colored from the
 * "statuspane" style. setStatusMessage keeps a message only if its level is at least the current
 * one. A lower-level message therefore cannot replace a higher one until clearStatus drops the
 * level to 0. A daemon thread started in the constructor checks the level every 500 ms. While the
 * level equals 3, it alternates the error icon with its blank variant to make it blink.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.gui.model.PaneModel;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

class StatusMessage extends JPanel implements Runnable
{
	static final int ICON_SIZE = 24;

	static ImageIcon ERROR_ICON = CoreUtilities.getIcon
		("com/talrabex/insight/core/icons/Error_small.gif");
	static ImageIcon ERROR_BLINK = CoreUtilities.getIcon
		("com/talrabex/insight/core/icons/Error_small_blank.gif");
	static ImageIcon INFO_ICON = CoreUtilities.getIcon
		("com/talrabex/insight/core/icons/Inform_small.gif");
	static ImageIcon WARN_ICON = CoreUtilities.getIcon
		("com/talrabex/insight/core/icons/Warn_small.gif");

	int level;
	StatusPaneViewAdapter statusView;
	JLabel myMessage;
	JLabel myImage;
	/**
	 * The colors fall back to "c0c0c0" and "black" when the style lacks these properties.
	 */
	Color bgcolor = InsightWizardUtils.decodeColor(UIMapManager.
		getStyle("statuspane").getProperty("StatusPane.msgBackground","c0c0c0"));
	Color fgcolor = InsightWizardUtils.decodeColor(UIMapManager.
		getStyle("statuspane").getProperty("StatusPane.msgForeground","black"));
	boolean isFlashing = false;
	Thread flasher;

	StatusMessage(StatusPaneViewAdapter statusView)
	{
		this.statusView = statusView;

		setName("StatusMessage");
		setLayout(new FlowLayout(FlowLayout.LEFT, 10, 4));
		add(myImage = new JLabel());
		myMessage = new JLabel();
		myMessage.setFont(statusView.getUINode().getStyle().getFont());
		setForeground(fgcolor);
		setBackground(bgcolor);
		add(myMessage);

		// As a daemon, the thread never keeps the JVM alive on its own; its loop runs for the life
		// of the JVM.
		flasher = new Thread(this, "MessageFlasher");
		flasher.setDaemon(true);
		flasher.start();
	}

	void setStatusMessage(int level, String messageID, Object[] args)
	{
		synchronized (this)
		{
			if (level >= this.level)
			{
				this.level = level;
				String finalMsg = statusView.getUINode().getUIManager()
					.getDisplayResource(messageID, args);

				// Messages over 97 characters are cut to 92 plus " ...", so a 120-character
				// message is shown as 96 characters.
				if (finalMsg.length() > 97)
					finalMsg = finalMsg.substring(0, 92) + " ...";

				myMessage.setText(finalMsg);

				switch (level)
				{
					case PaneModel.STATUS_INFO:
						myImage.setIcon(INFO_ICON);
						break;

					case PaneModel.STATUS_WARNING:
						myImage.setIcon(WARN_ICON);
						break;

					case PaneModel.STATUS_ERROR:
						myImage.setIcon(ERROR_ICON);
						break;
				}
			}
		}

		// Runs outside the lock, and also when the message was rejected.
		statusView.getJComponent().revalidate();
	}

	public void run()
	{
		int currentLevel = level;
		boolean isShowing = false;

		while (true)
		{
			if (level == 3)
			{
				if (currentLevel != level)
				{
					//just switched to error level: restart the blink and beep
					isShowing = false;
					Toolkit.getDefaultToolkit().beep();
				}

				try
				{
					// isShowing was reset on entry, so the first half-second shows ERROR_ICON,
					// then ERROR_BLINK, and so on.
					ImageIcon icon = isShowing ? ERROR_BLINK : ERROR_ICON;
					isShowing = !isShowing;
					myImage.setIcon(icon);
				}
				catch (Exception e)
				{}
			}

			currentLevel = level;

			try
			{
				Thread.sleep(500);
			}
			catch (Exception e)
			{}
		}
	}

	int getStatusLevel()
	{
		return (level);
	}

	String getStatusMessage()
	{
		return (myMessage.getText());
	}

	public void clearStatus()
	{
		synchronized (this)
		{
			level = 0;
			isFlashing = false;
			myMessage.setText("");
			myImage.setIcon(null);
		}
	}
}//end StatusMessage
