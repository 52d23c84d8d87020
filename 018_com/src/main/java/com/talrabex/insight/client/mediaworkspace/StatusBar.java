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
 * This class is used by MediaWorkspace to display a status line. This line
 * gives the user the basic current status of the client, an optional flashing
 * message beside it, and a task bar holding control panels on the right side.
 */
public class StatusBar extends JPanel
{
	/**
	 * Shared by every StatusBar and only filled in when resource bundles are on; each new
	 * StatusBar replaces it, so all instances end up sharing the latest array.
	 */
	protected static ResourceBundleString[] NO_STATUS_ARRAY = null;

	protected static final String NO_STATUS = "No information available.";
	protected static final int X_SPACING = 6, DEFAULT_X_POSITION = 10;

	// The media workspace
	protected MediaWorkspace mWorkspace;

	/**
	 * Sends the given message to Debug.debugOut.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 * Sends the given message to Debug.debugOut at the given debug level.
	 */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("StatusBar: " + message, debugLevel);
	}

	/**
	 * Width left of the task bar, recomputed on every layout; stays 0 until the first layout runs.
	 */
	protected int maxTextWidth = 0;

	// Real status message
	protected ResourceBundleString[] realStatusArray = null;
	protected String realStatus = new String(NO_STATUS); 	// used when resource bundles are off
	protected int realXPosition = DEFAULT_X_POSITION;
	protected Color realColor = Color.white;

	// Temporary status message
	protected ResourceBundleString[] tempStatusArray = null;
	protected String tempStatus = new String(NO_STATUS); 	// used when resource bundles are off
	protected int tempXPosition = DEFAULT_X_POSITION;
	protected Color tempColor = Color.white;

	// true if there is a flashing message
	protected boolean flashing = false;

	// Labels within the status bar
	protected JLabel textLabel = null, flashLabel = null;
	protected TaskBar taskBar = null;

	/**
	 * Constructs a StatusBar as a child of the given MediaWorkspace.
	 */
	public StatusBar(MediaWorkspace mWorkspace)
	{
		// With a null layout nothing sizes the children, so doLayout must set every child's bounds
		// itself.
		super(null);	// use absolute layout

		this.mWorkspace = mWorkspace;
		this.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		// Under resource bundles the labels must be LocaleAwareJLabel, because later code casts
		// them to that type whenever the same flag is true.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			NO_STATUS_ARRAY = new ResourceBundleString[] { new KeyString("T_NO_INFO_AVAILABLE") };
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
			((LocaleAwareJLabel) textLabel).setText(NO_STATUS_ARRAY);
		else
			textLabel.setText(NO_STATUS);

		taskBar = new TaskBar();
		taskBar.setBorder(new EmptyBorder(0,0,0,0));

		add(textLabel);
		add(flashLabel);
		add(taskBar);
	}

	/**
	 * Sets the bounds of the status bar.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x,y,width,height);
	}

	/**
	 * Wrapper method for Repainter.repaintImmediatelyReportInterrupts(JComponent).
	 */
	public boolean forceRepaint()
	{
		return Repainter.repaintImmediatelyReportInterrupts(this);
	}

	/**
	 * Overridden to call positionComponents at the real x position.
	 */
	public void doLayout()
	{
		positionComponents(realXPosition);
	}

	/**
	 * Positions the main status text and the flash message at the given x position.
	 */
	protected void positionComponents(int xPosition)
	{
		// in case the font settings have changed, reset the font for the label
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel) textLabel).setFont("D_TITLE_FONT");
			((LocaleAwareJLabel) flashLabel).setFont("D_TITLE_FONT");
		}
		else
			textLabel.setFont(CollectionConfiguration.TITLE_FONT);

		Rectangle bounds = getBounds();

		// set the size of the taskBar to either the size of
		// it's preferred size or 2/3 of the StatusBar's
		// width depending on which is smaller

		int maxTaskBarWidth = 2 * bounds.width / 3;

		// Caps the task bar at two thirds of the bar's width. For example, a 900 pixel bar allows
		// at most 600 pixels; a preferred width of 250 is kept as is.
		if (taskBar.getPreferredSize().width > maxTaskBarWidth)
			taskBar.setSize(maxTaskBarWidth,getHeight());
		else
			taskBar.setSize(taskBar.getPreferredSize().width,getHeight());

		// Place it at the right side of the StatusBar
		taskBar.setLocation(getWidth()-taskBar.getWidth(),0);
		taskBar.doLayout();

		int taskBarX = taskBar.getX();

		// Text may only use the space left of the task bar. With a 900 pixel bar and a 250 pixel
		// task bar this gives 650.
		maxTextWidth = taskBarX;

		// Either both labels share the space left of the task bar, or textLabel
		// gets all of it.

		if (flashing)
		{
			// With maxTextWidth 650 the flash label is 216 pixels wide. The text label then gets
			// 650 - xPosition - 216, which is 424 when xPosition is 10.
			int flashWidth = maxTextWidth / 3;

			// flashLabel gets 1/3 of the available text width

			textLabel.setBounds(xPosition,0,taskBarX-xPosition-flashWidth,bounds.height-2);
			// Placed directly after the text label, so the two labels together end at the task
			// bar's left edge.
			flashLabel.setBounds(xPosition+textLabel.getWidth(),0,flashWidth,bounds.height-2);
		}
		else
		{
			// The height is reduced by 2, so the labels never reach the bottom edge of the bar.
			textLabel.setBounds(xPosition,0,taskBarX-xPosition,bounds.height-2);
			// A zero-sized flash label hides any leftover flash text without removing the
			// component.
			flashLabel.setBounds(0,0,0,0);
		}
	}

	public int getTextWidth()
	{
		return maxTextWidth;
	}

	/**
	 * Redisplays the real status message at the real x position. Flashing stops
	 * unless the flash message is a loading message.
	 */
	public void refreshRealStatus()
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			updateStatus(realStatusArray, realXPosition, realColor);
		else
			updateStatus(realStatus, realXPosition, realColor);

		// A loading message keeps flashing across status updates; any other flash message is
		// cleared. A null flash text is left as it is.
		if (flashLabel.getText() != null && !flashLabel.getText().startsWith(ControlPanel.LOADING_MESSAGE[0]))
			stopFlashing();
	}

	/**
	 * Resets the real status to the "no information" message.
	 */
	public boolean updateStatus()
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			return updateStatus(NO_STATUS_ARRAY, DEFAULT_X_POSITION, Color.white);
		else
			return updateStatus(NO_STATUS, DEFAULT_X_POSITION, Color.white);
	}

	/**
	 * Updates the status bar with the real status.
	 */
	public boolean updateStatus(String text)
	{
		// Wraps plain text as a single ValueString so that both modes share one code path.
		return updateStatus(new ResourceBundleString[] { new ValueString(text) });
	}

	/**
	 * Updates the status bar with the real resource bundle status.
	 */
	public boolean updateStatus(ResourceBundleString[] statusArray)
	{
		return updateStatus(statusArray, DEFAULT_X_POSITION, Color.white);
	}

	/**
	 * Updates the status bar with the real status starting at the given position and colored
	 * with the given color.
	 */
	public boolean updateStatus(String text, int xPosition, Color color)
	{
		return updateStatus(new ResourceBundleString[] { new ValueString(text) }, xPosition, color);
	}

	/**
	 * Updates the status bar with the real resource bundle status starting at the given position and colored
	 * with the given color.
	 */
	public boolean updateStatus(ResourceBundleString[] statusArray, int xPosition, Color color)
	{
		// Which field holds the status depends on the mode. Without bundles, only the first
		// element is kept, and null is kept for an empty or null array.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			realStatusArray = statusArray;
		else
			realStatus = (statusArray != null && statusArray.length > 0 ? statusArray[0].getString() : null);

		realXPosition = xPosition;
		realColor = color;

		// A null or empty array shows the "no information" text on screen, but the stored real
		// status still holds the null or empty value.
		if (statusArray != null && statusArray.length != 0)
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
				((LocaleAwareJLabel) textLabel).setText(statusArray);
			else
				textLabel.setText(statusArray[0].getString());
		}
		else
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
				((LocaleAwareJLabel) textLabel).setText(NO_STATUS_ARRAY);
			else
				textLabel.setText(NO_STATUS);
		}
		textLabel.setForeground(color);

		if (flashLabel.getText() != null && !flashLabel.getText().startsWith(ControlPanel.LOADING_MESSAGE[0]))
			stopFlashing();

		updateBounds();
		// Lays out at the real position just set, so any earlier temporary position is dropped.
		positionComponents(realXPosition);

		// Returns the result of the immediate repaint, not whether the text changed.
		return forceRepaint();
	}

	/**
	 * Temporarily replaces the status bar starting at the default x position.
	 */
	public void tempStatus(String text)
	{
		tempStatus(new ResourceBundleString[] { new ValueString(text) });
	}

	/**
	 * Temporarily replaces the resource bundle status bar starting at the default x position.
	 * Empty or null status shows the "no information" message.
	 */
	public void tempStatus(ResourceBundleString[] statusArray)
	{
		tempStatus(statusArray, DEFAULT_X_POSITION, Color.white);
	}

	/**
	 * Temporarily replaces the status bar starting at the given position and colored
	 * with the given color.
	 */
	public void tempStatus(String text, int xPosition, Color color)
	{
		tempStatus(new ResourceBundleString[] { new ValueString(text) }, xPosition, color);
	}

	/**
	 * Temporarily replaces the resource bundle status bar starting at the given position and colored
	 * with the given color. Empty or null status shows the "no information" message.
	 */
	public void tempStatus(ResourceBundleString[] statusArray, int xPosition, Color color)
	{
		// The temporary fields are written here but never read back in this class. The real status
		// is left untouched, so refreshRealStatus can bring it back.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			tempStatusArray = statusArray;
		else
			tempStatus = (statusArray != null && statusArray.length > 0 ? statusArray[0].getString() : null);

		tempXPosition = xPosition;
		tempColor = color;

		if (statusArray != null && statusArray.length != 0)
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
				((LocaleAwareJLabel) textLabel).setText(statusArray);
			else
				textLabel.setText(statusArray[0].getString());
		}
		else
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
				((LocaleAwareJLabel) textLabel).setText(NO_STATUS_ARRAY);
			else
				textLabel.setText(NO_STATUS);
		}
		textLabel.setForeground(color);

		// Unlike updateStatus, this neither repaints immediately nor stops flashing.
		positionComponents(tempXPosition);
	}

	/**
	 * Flashes the given message to the side of the regular status bar message.
	 */
	public void flashStatus(String text, Color color)
	{
		flashStatus(new ResourceBundleString[] { new ValueString(text) }, color);
	}

	/**
	 * Flashes the given resource bundle status message to the side of the regular status bar message.
	 * Empty or null status stops flashing.
	 */
	public void flashStatus(ResourceBundleString[] statusArray, Color color)
	{
		// Only a non-empty array turns flashing on. With null or empty, the color is ignored,
		// which lets stopFlashing pass null.
		if (statusArray != null && statusArray.length != 0)
		{
			flashing = true;

			if (InsightConstants.USE_RESOURCE_BUNDLE)
				((LocaleAwareJLabel) flashLabel).setText(statusArray);
			else
				flashLabel.setText(statusArray[0].getString());
			flashLabel.setForeground(color);
		}
		else
		{
			flashLabel.setText("");
			flashing = false;
		}

		// The flash layout is always based on the real x position, even while a temporary status
		// is shown.
		positionComponents(realXPosition);
	}

	/**
	 * Stops flashing status message.
	 */
	public void stopFlashing()
	{
		// The cast picks the array overload, because a bare null would be ambiguous between the
		// String and array versions.
		flashStatus((ResourceBundleString[]) null, null);
	}

	/**
	 * Handles updating instances where the status bar might change in size.
	 */
	public void updateBounds()
	{
		// Passing the current bounds back to setBounds makes Swing revalidate the component, so a
		// change in task bar size reaches the layout.
		setBounds(getBounds());
	}

	public void addControlPanel(final JPanel panel)
	{
		taskBar.addComponent(panel);

		// Refreshing relays out the labels around the task bar's new width. It also clears any
		// flash message that is not a loading message.
		refreshRealStatus();

		updateBounds();
	}

	public void removeControlPanel(final JPanel panel)
	{
		taskBar.removeComponent(panel);

		refreshRealStatus();

		updateBounds();

		if (mWorkspace != null)
		{
			// The resize event is dispatched later on the event thread, after the current removal
			// and layout have finished.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// post a resize event to the frame to trigger component location repairs and layout
					ComponentEvent e = new ComponentEvent(mWorkspace.getFrame(), ComponentEvent.COMPONENT_RESIZED);
					mWorkspace.getFrame().dispatchEvent(e);
				}
			});
		}
	}
}
