package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The status bar is responsible for showing messages to the user about operations that are
 * happening in the application.  Within the status bar, messages can be displayed either in
 * "permanent" mode or in "temporary" mode.
 * <p>
 * When changes are made to the permanent message, the status bar saves these changes; those values
 * will be used by default until the next change is made.  This allows the developer to be confident
 * that there will always be an appropriate message for each situation.  After setting a temporary
 * message, call {@link #refreshRealStatus} to switch the status bar back to its saved real value.
 *
 * @see #updateStatus(String)
 * @see #updateStatus(String, int, Color)
 * @see #tempStatus(String)
 * @see #tempStatus(String, int, Color)
 * @see #refreshRealStatus
 */
public class StatusBar extends JPanel
{
	/**
	 * This is static but assigned by every constructor in resource-bundle mode, so all status bars
	 * share the most recently built array.
	 */
	protected static ResourceBundleString[] NO_STATUS_ARRAY = null;

	// sets the default status message for the status bar. Used when the status is unknown
	protected static final String NO_STATUS = "No information available.";

	protected static final int X_SPACING = 6; //used to allow for some padding around the inner components of the status bar

	/** The default distance, in pixels, from the left edge of the status bar to the start of
	 * textual status information.
	 */
	protected static final int DEFAULT_X_POSITION = 10;

	//the reference to the MediaWorkspace
	protected MediaWorkspace mWorkspace;

	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	public static void debugOut(String message, int level)
	{
		Debug.debugOut("StatusBar: " + message, level);
	}

	protected int maxTextWidth = 0; //the maximum width of the text inside the StatusBar - also, the X location of where the flashLabel gets positioned

	protected ResourceBundleString[] realStatusArray = null; //this is the permanent message - that we save everything in
	/**
	 * Only one of realStatus and realStatusArray is kept up to date, chosen by
	 * USE_RESOURCE_BUNDLE. The same holds for the temp pair.
	 */
	protected String realStatus = new String(NO_STATUS);
	protected int realXPosition = DEFAULT_X_POSITION;
	protected Color realColor = Color.white;

	//these are all the little temporary messages that we place upon the status bar
	protected ResourceBundleString[] tempStatusArray = null;
	protected String tempStatus = new String(NO_STATUS);
	protected int tempXPosition = DEFAULT_X_POSITION;
	protected Color tempColor = Color.white;

	protected boolean flashing = false; //so we know if we're currently flashing or not - this is checked before trying to flash anything

	protected JLabel textLabel = null; //the text message to dispaly in the status bar
	protected JLabel flashLabel = null; //the flasher portion of the status bar

	protected TaskBar taskBar = null;

	/**
	 * Creates a new StatusBar for the given workspace.
	 */
	public StatusBar(MediaWorkspace workspace)
	{
		// With no layout manager, positionComponents places the children and doLayout triggers it.
		super(null); //set up without a layout manager - we'll manage that ourselves

		this.mWorkspace = workspace;

		//set the color
		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		// The casts to LocaleAwareJLabel elsewhere depend on this same flag having chosen the
		// label class here.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			NO_STATUS_ARRAY = new ResourceBundleString[] { 
				new KeyString("T_NO_INFO_AVAILABLE") };

			realStatusArray = NO_STATUS_ARRAY;
			tempStatusArray = NO_STATUS_ARRAY;
			textLabel = new LocaleAwareJLabel();
			flashLabel = new LocaleAwareJLabel();
		}
		else
		{
			textLabel = new JLabel();
			flashLabel = new JLabel();
		}

		textLabel.setVerticalAlignment(SwingConstants.CENTER);
		textLabel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		textLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel)textLabel).setText(NO_STATUS_ARRAY);
		}
		else
		{
			textLabel.setText(NO_STATUS);
		}
		// note that width isn't set
		
		taskBar = new TaskBar();
		taskBar.setBorder(new EmptyBorder(0, 0, 0, 0));

		//add the components to the layout
		add(textLabel);
		add(flashLabel);
		add(taskBar);
	}

	/**
	 * Sets the current bounds of the StatusBar.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
	}

	public boolean forceRepaint()
	{
		return Repainter.repaintImmediatelyReportInterrupts(this);
	}

	public void doLayout()
	{
		// Layout always uses the permanent x position. A relayout while a temporary message shows
		// moves that message to realXPosition.
		positionComponents(realXPosition);
	}
	
	
	/**
	 * This method sets the visual locations of our inner components
	 */
	protected void positionComponents(int xPosition)
	{
		// The flash label font is only set in resource-bundle mode.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel)textLabel).setFont("D_TITLE_FONT");
			((LocaleAwareJLabel)flashLabel).setFont("D_TITLE_FONT");
		}
		else
		{
			textLabel.setFont(CollectionConfiguration.TITLE_FONT);
		}
		Rectangle bounds = getBounds();

		//set the task bar:
		int currentX = 0;
		// The task bar gets at most two thirds of the width. For example, a 900-pixel bar caps it
		// at 600, leaving at least 300 for text.
		int maxTaskBarWidth = (2 * bounds.width) / 3;
		if (taskBar.getPreferredSize().width > maxTaskBarWidth)
		{
			taskBar.setSize(maxTaskBarWidth, getHeight());
		}
		else
		{
			taskBar.setSize(taskBar.getPreferredSize().width, getHeight());
		}
		// The task bar is right-aligned, so its x is the right edge of the text area, which
		// becomes maxTextWidth.
		taskBar.setLocation(getWidth() - taskBar.getWidth(), 0);
		taskBar.doLayout();
		currentX = taskBar.getX();
			
		//save this value
		maxTextWidth = currentX;

		// While flashing, the flasher takes a third of maxTextWidth, right after the text. For
		// example, with maxTextWidth 300 and xPosition 10, the flasher is 100 wide, the text runs
		// from 10 with width 190, and the flasher starts at 200.
		if (flashing)
		{
			//split the size of the text component in 1/3's
			int flasherWidth = maxTextWidth / 3;

			//set the text area...
			textLabel.setBounds(xPosition, 0, currentX - xPosition - flasherWidth, bounds.height - 2);

			//... and then the flasher area
			flashLabel.setBounds(xPosition + textLabel.getWidth(), 0, flasherWidth, bounds.height - 2);
		}
		else
		{
			//set the text area...
			textLabel.setBounds(xPosition, 0, currentX - xPosition, bounds.height - 2);

			//... and then the flasher area
			flashLabel.setBounds(0, 0, 0, 0);
		}
	}

	/**
	 * This method returns the text width of the status bar, which is the maximum width of the text and
	 * the right edge of the text portion of the status bar.
	 * @return The width in pixels of the text portion and location of the right edge of the text
	 *		   portion of the status bar.
	 */
	public int getTextWidth()
	{
		return maxTextWidth;
	}

	/**
	 * Shows the StatusBar's saved permanent message again, using its saved X position and color.
	 */
	public void refreshRealStatus()
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			updateStatus(realStatusArray, realXPosition, realColor);
		}
		else
		{
			updateStatus(realStatus, realXPosition, realColor);
		}

		// A flash message starting with the first loading message survives the refresh, so the
		// loading indicator keeps showing.
		if (flashLabel.getText() != null && !(flashLabel.getText().startsWith(ControlPanel.LOADING_MESSAGE[0])))
		{
			stopFlashing();
		}
	}

	/**
	 * Sets the status and X position of the StatusBar back to the defaults.
	 *
	 */
	public boolean updateStatus()
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			return updateStatus(NO_STATUS_ARRAY, DEFAULT_X_POSITION, Color.white);
		}
		else
		{
			return updateStatus(NO_STATUS, DEFAULT_X_POSITION, Color.white);
		}
	}

	/**
	 * Sets the current permanent status displayed by the StatusBar to the specified string, using the default X position, with white
	 * text.
	 */
	public boolean updateStatus(String status)
	{
		// The string is wrapped in a ValueString so both modes go through the array overload.
		return updateStatus(new ResourceBundleString[] { new ValueString(status) });
	}
	
	/**
	 * Sets the current permanent status displayed by the StatusBar to the specified array of String
	 * objects, using the default X position, with white text.
	 */
	public boolean updateStatus(ResourceBundleString[] status)
	{
		return updateStatus(status, DEFAULT_X_POSITION, Color.white);
	}
	
	/**
	 * Sets the current permanent status displayed by the StatusBar to the specified string, the
	 * starting X position for textual status information, and the text color of the status.
	 *
	 * @param xPosition The distance in pixels from the left edge of the status bar where status
	 * information may be displayed.
	 * @param textColor The display color of the status information, which is typically white for
	 * most messages, or red for error messages.
	 */
	public boolean updateStatus(String status, int xPosition, Color textColor)
	{
		return updateStatus(new ResourceBundleString[] { new ValueString(status) }, xPosition, textColor);
	}
	
	/**
	 * Sets the current permanent status displayed by the StatusBar to the specified string, the
	 * starting X position for textual status information, and the text color of the status.
	 *
	 * @param xPosition The distance in pixels from the left edge of the status bar where status
	 * information may be displayed.
	 * @param textColor The display color of the status information, which is typically white for
	 * most messages, or red for error messages.
	 */
	public boolean updateStatus(ResourceBundleString[] status, int xPosition, Color textColor)
	{
		// The caller's array reference is stored as is. In plain mode only the first element's
		// string is kept.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			realStatusArray = status;
		}
		else
		{
			realStatus = (status != null && status.length > 0) ?
				status[0].getString() : null;
		}
		realXPosition = xPosition;
		realColor = textColor;

		// For null or empty input the default text is shown, but the stored real status stays null
		// or empty, so refreshRealStatus shows the default again.
		if ( status == null || status.length == 0)
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJLabel)textLabel).setText(NO_STATUS_ARRAY);
			}
			else
			{
				textLabel.setText(NO_STATUS);
			}
		}
		else
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJLabel)textLabel).setText(status);
			}
			else
			{
				textLabel.setText(status[0].getString());
			}
		}

		textLabel.setForeground(textColor);

		if (flashLabel.getText() != null && !(flashLabel.getText().startsWith(ControlPanel.LOADING_MESSAGE[0])))
		{
			stopFlashing();
		}

		//update the bounds and reposition the components:
		updateBounds();

		positionComponents(realXPosition);

		return forceRepaint();
	}

	
	/**
	 * Sets the current temporary status displayed by the StatusBar to the specified string, using
	 * the default X position, with white text.
	 */
	public void tempStatus(String status)
	{
		tempStatus(new ResourceBundleString[] { new ValueString(status) });
	}

	/**
	 * Sets the current temporary status displayed by the StatusBar to the specified array of String
	 * objects, using the default X position, with white text.
	 */
	public void tempStatus(ResourceBundleString[] status)
	{
		tempStatus(status, DEFAULT_X_POSITION, Color.white);
	}
	
	/**
	 * Sets the current temporary status displayed by the StatusBar to the specified String, the
	 * starting X position for textual status information, and the text color of the status.
	 *
	 * @param xPosition The distance in pixels from the left edge of the status bar where status
	 * information may be displayed.
	 * @param textColor The display color of the status information, which is typically white for
	 * most messages, or red for error messages.
	 */
	public void tempStatus(String status, int xPosition, Color textColor)
	{
		tempStatus(new ResourceBundleString[] { new ValueString(status) }, xPosition, textColor);
	}
	
	/**
	 * Sets the current temporary status displayed by the StatusBar to the specified String, the
	 * starting X position for textual status information, and the text color of the status.
	 *
	 * @param xPosition The distance in pixels from the left edge of the status bar where status
	 * information may be displayed.
	 * @param textColor The display color of the status information, which is typically white for
	 * most messages, or red for error messages.
	 */
	public void tempStatus(ResourceBundleString[] status, int xPosition, Color textColor)
	{
		// The temporary values are stored but are not used by refreshRealStatus. Unlike
		// updateStatus, nothing here stops the flasher or forces a repaint.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			tempStatusArray = status;
		}
		else
		{
			tempStatus = (status != null && status.length > 0) ?
				status[0].getString() : null;
		}
		tempXPosition = xPosition;
		tempColor = textColor;

		if ( status == null || status.length == 0)
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJLabel)textLabel).setText(NO_STATUS_ARRAY);
			}
			else
			{
				textLabel.setText(NO_STATUS);
			}
		}
		else
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJLabel)textLabel).setText(status);
			}
			else
			{
				textLabel.setText(status[0].getString());
			}
		}

		textLabel.setForeground(textColor);
		positionComponents(tempXPosition);
	}

	/**
	 * Places a little flashing message in the current status bar.
	 */
	public void flashStatus(String text, Color c)
	{
		flashStatus(new ResourceBundleString[] { new ValueString(text) }, c);
	}

	/**
	 * Places a little flashing message in the current status bar.  A null or empty message
	 * clears the flasher area.
	 */
	public void flashStatus(ResourceBundleString[] text, Color c)
	{
		// A null or empty message clears the flasher and turns flashing off.
		if (text != null && text.length != 0)
		{
			flashing = true;
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJLabel)flashLabel).setText(text);
			}
			else
			{
				flashLabel.setText(text[0].getString());
			}
			flashLabel.setForeground(c);
		}
		else
		{
			flashLabel.setText("");
			flashing = false;
		}
		// A relayout is needed because the flashing flag changes how the width is split between
		// text and flasher.
		positionComponents(realXPosition);
	}

	public void stopFlashing()
	{
		// The cast selects the array overload. The String overload would wrap null into a
		// one-element array and keep flashing.
		flashStatus((ResourceBundleString[]) null, null);	 //doing this calls flashLabel.setText("") and flashing = false inside flashStatus()
	}

	public void updateBounds()
	{
		setBounds(getBounds());
	}
	
	/**
	 * Adding a panel changes the task bar's width, so the text area is refreshed and laid out
	 * again.
	 */
	public void addControlPanel(JPanel cp)
	{
		taskBar.addComponent(cp);
		refreshRealStatus();
		updateBounds();
	}
	
	public void removeControlPanel(JPanel cp)
	{
		taskBar.removeComponent(cp);
		refreshRealStatus();
		updateBounds();
		
		if (mWorkspace != null)
		{
			// This runs after the current event completes, so the frame re-lays out once the task
			// bar has shrunk.
			SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{
						ComponentEvent ce = new ComponentEvent(mWorkspace.getFrame(),
							ComponentEvent.COMPONENT_RESIZED);

						mWorkspace.getFrame().dispatchEvent(ce);
					}
				});
		}
	}
}
