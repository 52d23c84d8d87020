package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This is the class representing the message panel within the
 * StatusPane.
 *
 * The StatusPane consists of two sections - the title label and
 * the message label.
 *
 */
class StatusMessage
	extends JPanel
	implements Runnable
{
/** The size of the status icons. */
	static final int ICON_SIZE = 24;

/** The status icons. */
	static ImageIcon ERROR_ICON = CoreUtilities.getIcon("com/talrabex/insight/core/icons/Error_small.gif");
	/**
	 * Swapped with the error icon every half second to make it blink.
	 */
	static ImageIcon ERROR_BLINK = CoreUtilities.getIcon("com/talrabex/insight/core/icons/Error_small_blank.gif");
	static ImageIcon INFO_ICON  = CoreUtilities.getIcon("com/talrabex/insight/core/icons/Inform_small.gif");
	static ImageIcon WARN_ICON  = CoreUtilities.getIcon("com/talrabex/insight/core/icons/Warn_small.gif");

/** The current message level. */
	int level;

/** A pointer back to the status panel. */
	StatusPaneViewAdapter statusView;

/** This is one of the actual message labels used. */
	JLabel myMessage;

/** The other one. */
	JLabel myImage;

	/** A color object to store a color for the message background. */
	Color bgcolor =
	InsightWizardUtils.decodeColor(UIMapManager.getStyle("statuspane").getProperty(
	"StatusPane.msgBackground", "c0c0c0"));

/** A color object to store a color for the message foreground. */
	Color fgcolor =
	InsightWizardUtils.decodeColor(UIMapManager.getStyle("statuspane").getProperty(
	"StatusPane.msgForeground", "black"));

/** A boolean indicating whether the icon is currently flashing. */
	boolean isFlashing = false;

/**	A thread used to control the flashing of the icon. */
	Thread flasher;

	/**
	 * Constructor.
	 *
	 * @param statusView - A pointer back to the StatusPaneViewAdapter which this class represents.
	 */
	StatusMessage(StatusPaneViewAdapter statusView)
	{
		this.statusView = statusView;
		setName("StatusMessage");
		setLayout(new FlowLayout(FlowLayout.CENTER, 10, 4));

		add(myImage = new JLabel());

		myMessage = new JLabel();
		myMessage.setFont(statusView.getUINode().getStyle().getFont());
		setForeground(fgcolor);
		setBackground(bgcolor);
		add(myMessage);

		// Every StatusMessage starts its own daemon thread that loops forever, so it does not keep
		// the application from exiting.
		flasher = new Thread(this, "MessageFlasher");
		flasher.setDaemon(true);
		flasher.start();
	}


	/**
	 * This method is used to set the message and message level
	 * to be displayed within the message panel.
	 *
	 * @param level   - the level of this status
	 * @param messageID - the key of the message to display
	 * @param args - the arguments to display within the message
	 */
	void setStatusMessage(int level, String messageID, Object [] args)
	{
		synchronized(this)
		{
			// A message replaces the current one only if its level is at least as high, so a
			// lower-level message is dropped until clearStatus sets the level back to 0.
			if( level >= this.level )
			{
				this.level = level;

				String finalMsg = statusView.getUINode().getUIManager().getDisplayResource(messageID, args);

				// Text longer than 97 characters is cut to 92 plus " ...", making 96 characters.
				if ( finalMsg.length() > 97 ) {
					finalMsg =  new StringBuffer().append( finalMsg.substring( 0, 92 ) ).append( " ..." ).toString(); // Chopped!
				}
	
				// stick our message there
				myMessage.setText( finalMsg );

				// set our image level (1 = info, 2 = warning, 3 = error)
				switch ( level )
				{
					case 1 :
						myImage.setIcon(INFO_ICON);
						break;
					case 2 :
						myImage.setIcon(WARN_ICON);
						break;
					case 3 :
						myImage.setIcon(ERROR_ICON);
						break;
				}
			}
		}
		// Runs outside the lock so the status view relayouts even when the message was dropped.
		statusView.getJComponent().revalidate();
	}


	/**
	 * This method serves as the run method for the flasher thread.<br>
	 * This method is used to control whether the error icon is
	 * visible or not and how often it flashes.
	 */
	public void run()
	{
		// Tracks the last seen level so that entering the error level beeps once and starts from
		// the visible icon.
		int currentLevel = level;
		boolean isShowing = false;
		ImageIcon lclIcon = null;
		while(true)
		{
			// error level
			if(level == 3)
			{
				// Level 3 is error; only errors flash, other levels keep their icon.
				if(currentLevel != level)
				{
					isShowing = false;
					Toolkit.getDefaultToolkit().beep();
				}
				try
				{
					lclIcon = isShowing ?
						ERROR_BLINK : ERROR_ICON;
					isShowing = !isShowing;
					myImage.setIcon(lclIcon);
				}
				catch(Exception e) {}
			}
			currentLevel = level;

			try
			{
				Thread.sleep(500);
			}
			catch(Exception e) {}
		}
	}


	/**
	 * This method gets the message level
	 *
	 * @return the int of the current message message level
	 */
	int getStatusLevel()
	{
		return level;
	}


	/**
	 * This method is used to retrieve the message text.
	 *
	 * @return a String representing the message text
	 */
	String getStatusMessage()
	{
		return myMessage.getText();
	}


	/**
	 * This method is used to clear the status of the message.
	 *
	 * Sets the level to 0, no flashing icon, no text, and no icon.
	 */
	public void clearStatus()
	{
		synchronized( this )
		{
			level       = 0;
			isFlashing  = false;
			myMessage.setText( "" );
			myImage.setIcon(null);
		}
	}
}
