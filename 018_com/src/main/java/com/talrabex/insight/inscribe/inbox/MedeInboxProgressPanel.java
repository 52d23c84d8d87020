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
* Small panel displayed in the MDE inbox to let users know
* some work is being done on their behalf.
*/
public class MedeInboxProgressPanel
		extends JPanel
{
	public static final int PREFERRED_HEIGHT = 200;

	public static final int PROGRESS_BAR_HEIGHT = 5;

	public static final int H_SPACING = 25;
	public static final int V_SPACING = 10;

	public static final Border PANEL_BORDER =
		BorderFactory.createLineBorder(Color.lightGray, 3);

	protected JLabel name;
	protected JLabel contactStatus;


	/**
	* Creates a new <code>MedeInboxProgressPanel</code> instance.
	*/
	public MedeInboxProgressPanel()
	{
		// Null layout: doLayout places the status label by hand, and createLabel gives it a fixed
		// size.
		super(null);

		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		setBorder(PANEL_BORDER);

		contactStatus = createLabel(MedeResources.INBOX_PROGRESS_INDICATOR_TEXT + " . . .");
		add(contactStatus);
	}


	/**
	* Implementation of the Swing
	* <code>doLayout</code> method.
	*/
	public void doLayout()
	{
		// The returned bounds are not used.
		getBounds();
		contactStatus.setLocation(0 + H_SPACING, 0 + V_SPACING);
	}


	/**
	* Implementation of the Swing
	* <code>repaint</code> method.
	*/
	public void repaint()
	{
		super.repaint();
	}


	/**
	* Updates the status label text.
	*
	* @param text	the new text
	*/
	public void setText( String text )
	{
		if (contactStatus != null)
		{
			contactStatus.setText( text );
		}
	}


	/**
	* Cycles the trailing dots of the progress text for as long as
	* the given tree view shows its progress panel.
	*/
	public void animate(MedeInboxTreeView inboxTreeView)
	{
		// The first frame shows the full three-dot text, held for 300 ms before the loop starts.
		StringBuffer text = new StringBuffer(MedeResources.INBOX_PROGRESS_INDICATOR_TEXT + " . . .");

		String stringToAppend = " .";
		int finalStringCount = 3;

		try
		{
			contactStatus.setText( text.toString() );
			repaint();
			// Painting directly as well as repainting lets the frame show while this thread is
			// kept busy by the loop.
			paint(getGraphics());

			try
			{
				Thread.sleep(300);
			}
			catch (Exception ex)
			{
			}

			int i = 0;
			// Blocks the calling thread until the view's showProgressPanel flag turns false, so
			// another thread has to clear it.
			while( inboxTreeView.showProgressPanel == true)
			{
				// Cycle of four 500 ms frames: i = 0, 4, 8 reset to bare text, then one, two and
				// three " ." are appended.
				if (i % (finalStringCount + 1) == 0)
					{ text = new StringBuffer(MedeResources.INBOX_PROGRESS_INDICATOR_TEXT); }
				else
					{ text.append(stringToAppend); }


				contactStatus.setText( text.toString() );
				repaint();
				paint(getGraphics());

				try
				{
					Thread.sleep(500);
				}
				catch (Exception ex)
				{
				}

				i++;
			}
		}
		catch (Exception ex)
		{}

	}


	/**
	* Returns a <code>JLabel</code> that is initialized
	* to the given text.  Uses styles from CollectionConfiguration.
	*
	* @param text	the label text
	* @return	a new <code>JLabel</code>
	*/
	public static JLabel createLabel( String text )
	{
		JLabel label = new JLabel( text, JLabel.LEFT );

		label.setOpaque( false );
		label.setForeground( CollectionConfiguration.TEXT_COLOR );
		label.setFont( CollectionConfiguration.BUTTON_FONT );
		// Fixed size is needed because the panel has no layout manager.
		label.setSize( label.getPreferredSize().width, CollectionConfiguration.MENU_HEIGHT );

		return label;
	}

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}


	public static void debugOut(String s, int inDebugLevel)
	{
		Debug.debugOut("MedeInboxProgressPanel: " + s, inDebugLevel);
	}
}
