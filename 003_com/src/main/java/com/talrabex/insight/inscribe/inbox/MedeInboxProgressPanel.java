package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Displays an animated progress indicator over the in-box tree view.
 */
public class MedeInboxProgressPanel
extends JPanel
{
	/** preferred height of the panel. */
	public static final int PREFERRED_HEIGHT = 200;

	// fixed sizes
	public static final int PROGRESS_BAR_HEIGHT = 5;
	/**
	 * H_SPACING and V_SPACING are pixel offsets from the panel's top-left corner, applied in
	 * doLayout.
	 */
	public static final int H_SPACING = 25; // horizontal offset of the status label
	public static final int V_SPACING = 10; // vertical offset of the status label
	public static final Border PANEL_BORDER = BorderFactory.createLineBorder(Color.lightGray, 3);

// labels
	/** name label (not created by this panel) */
	protected JLabel name;

	/** Displays the progress status text. */
	protected JLabel contactStatus;


// constructors
	/**
	* Creates a new <code>MedeInboxProgressPanel</code>.
	*/
	public MedeInboxProgressPanel()
	{
		// With a null layout, components get no size or position from a layout manager, which is
		// why createLabel sizes the label itself.
		super(null); // no layout manager, see doLayout()
		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		setBorder(PANEL_BORDER);
		contactStatus = createLabel(MedeResources.INBOX_PROGRESS_INDICATOR_TEXT+" . . .");

		add(contactStatus);
	} // end constructor


// methods
	/**
	* Overriden to allow custom layout of the details panel.
	*/
	public void doLayout()
	{
		// The returned bounds are not used; positions are always measured from (0,0).
		getBounds();
		int startX = 0;
		int startY = 0;
		int xPos = startX;

		// - - - - - - - - - - - contact status display.
		int yPos = startY + V_SPACING;
		xPos += H_SPACING;
		contactStatus.setLocation(xPos, yPos);
	}


	/**
	* Overriden; simply delegates to the superclass.
	*/
	public void repaint()
	{
		super.repaint();
	} // end repaint()

	/**
	 * Sets the progress panel text
	 */
	public void setText(String text)
	{
		if (contactStatus != null)
		{
			contactStatus.setText(text);
		}
	}

	/**
	 * Cycles the trailing dots of the progress text for as long as the given tree view shows
	 * its progress panel.
	 */
	public void animate(MedeInboxTreeView treeView)
	{
		final int maxDots = 3;
		final String dotString = " .";
		final long dotChangeRate = 500;
		final long startupWait = 300;

		final StringBuffer text = new StringBuffer(MedeResources.INBOX_PROGRESS_INDICATOR_TEXT+" . . .");

		try {
			contactStatus.setText(text.toString());
			this.repaint();
			// Painting directly through getGraphics draws right away instead of waiting for the
			// repaint queue; the call below assumes the panel is displayable, and any exception
			// ends the animation silently.
			this.paint(getGraphics()); // ask for a synchronous repaint

			// wait a reasonable amount of time to ensure that the ui
			// manager has caught up to show the updated text
			try { Thread.sleep(startupWait); }
			catch (Exception e) {}

			int counter = 0;
			// This loop blocks the calling thread until another thread clears showProgressPanel,
			// so it must not run on the event dispatch thread.
			while (treeView.showProgressPanel)
			{
				// With maxDots 3 the text cycles base, base ., base . ., base . . . and then
				// resets, a full cycle being four steps or 2 seconds at 500 ms each.
				if ((counter % (maxDots+1)) == 0)
				{
					text.setLength(0);
					text.append(MedeResources.INBOX_PROGRESS_INDICATOR_TEXT);
				}
				else text.append(dotString);
				contactStatus.setText(text.toString());
				this.repaint();
				this.paint(getGraphics());

				try { Thread.sleep(dotChangeRate); }
				catch (Exception e) {}

				counter++;

			}

		} catch (Exception e) {}
	}

	public static JLabel createLabel(String text)
	{
		JLabel aLabel = new JLabel(text, JLabel.LEFT);
		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		aLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		// The height comes from MENU_HEIGHT, and the width is fixed to the initial text, so a
		// longer later text from setText may be clipped.
		aLabel.setSize(aLabel.getPreferredSize().width, CollectionConfiguration.MENU_HEIGHT);
		return aLabel;
	}

	public static void debugOut(String msg) { debugOut(msg, 2); }

	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("MedeInboxProgressPanel: "+msg, debugLevel);
	}

} // end MedeInboxProgressPanel
