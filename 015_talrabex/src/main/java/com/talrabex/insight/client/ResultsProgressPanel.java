package com.talrabex.insight.client;

import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ResultsProgressListener;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.ValueString;

import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Contains information on the progress of a particular search over
 * a particular collection.  This can included connecting to the
 * collection, retrieving results, adding them to the insight client,
 * etc.
 */
public class ResultsProgressPanel extends JPanel implements ResultsProgressListener
{
	public static String CONTACTING = "Contacting:  ";
	public static String CONTACTED = "Contacted:  ";
	public static String NOT_CONTACTED = "Not contacted:  ";
	/**
	 * ResultsController sizes each panel to this height and sums it into its own preferred height.
	 */
	public static int PREFERRED_HEIGHT = 50;
	public static int PROGRESS_BAR_HEIGHT = 5;
	public static int SPACING = 2;

	protected ResultsController rc;
	protected GroupInformation groupInfo;
	protected TrinityCollectionInfo info;

	protected JLabel name;
	protected JLabel contactStatus;
	protected JLabel message;

	protected JPanel progressHolder;
	protected JPanel progressBar;

	protected int lastProgress;
	protected int progressEnd;

	/**
	 * Creates the label wrapper method this if not USE_RESOURCE_BUNDLE.
	 *
	 * @param label The label to set.
	 *
	 * @return The corresponding JLabel.
	 */
	public static JLabel createLabel(String label)
	{
		JLabel tempLabel = new JLabel(label, SwingConstants.LEFT);
		tempLabel.setOpaque(false);
		tempLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		tempLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		// Height is fixed to MENU_HEIGHT rather than the text's height, so even an empty label
		// holds one line of space.
		tempLabel.setSize(tempLabel.getPreferredSize().width, CollectionConfiguration.MENU_HEIGHT);
		return tempLabel;
	}

	/**
	 * Creates the resource bundle corresponding label.
	 *
	 * @param label The label to set.
	 *
	 * @return The corresponding JLabel.
	 */
	public static JLabel createLabel(ResourceBundleString label)
	{
		ResourceBundleString[] labelArray =
			new ResourceBundleString[]{label};
		JLabel tempLabel = new LocaleAwareJLabel(labelArray, SwingConstants.LEFT);
		tempLabel.setOpaque(false);
		tempLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

		((LocaleAwareJLabel)tempLabel).setFont("D_BUTTON_FONT");
		((LocaleAwareJLabel)tempLabel).setSize(tempLabel.getPreferredSize().width, "D_MENU_HEIGHT");
		return tempLabel;
	}

	/**
	 * Creates a single ResultsProgressPanel.
	 *
	 * @param rc An instance of the ResultsController driving this panel.
	 * @param groupInfo The information corresponding to the data source
	 * being queried.
	 */
	public ResultsProgressPanel(ResultsController rc, GroupInformation groupInfo)
	{
		super(null);

		setOpaque(false);

		this.rc = rc;
		this.groupInfo = groupInfo;
		info = this.groupInfo.getTci();

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// Shown as "Parent - Collection" when a VCI reference exists, otherwise as the
			// collection name after a single space.
			name = createLabel(new ValueString(((info.getVCIReference() == null) ? " " : (info.getVCIReference().getCollectionName() + " - ")) + info.getCollectionName()));
			contactStatus = createLabel(new KeyString("T_CONTACTING"));
			message = createLabel(new KeyString("T_SPACE_CHAR")); //space character, keep space for one line of text
		}
		else
		{
			name = createLabel(((info.getVCIReference() == null) ? " " : (info.getVCIReference().getCollectionName() + " - ")) + info.getCollectionName());
			contactStatus = createLabel(CONTACTING);
			// The empty text still reserves a line, since createLabel fixes the height.
			message = createLabel("");
		}
		progressBar = new JPanel(null);
		progressBar.setOpaque(true);
		progressBar.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
		// Starts at zero width; setResultProgress widens it.
		progressBar.setBounds(0, 0, 0, 0);
		progressHolder = new JPanel(null);
		progressHolder.setOpaque(false);
		progressHolder.add(progressBar);

		add(name);
		add(contactStatus);
		add(message);
		add(progressHolder);
	}

	/**
	 * Sizes and lays out the various progress stages on the progress panel.
	 * First, the contact status, then the destination name, and then the
	 * message are placed on the panel. Finally, the progress holder is sized and
	 * placed.
	 */
	public void doLayout()
	{
		Rectangle bounds = getBounds();
		int startX = 0, startY = 0;

		contactStatus.setLocation(startX, startY);

		// The name starts where the status label ends and takes the rest of the width, so a change
		// in the status text shifts it.
		name.setLocation(contactStatus.getWidth(), startY);
		name.setSize(bounds.width - contactStatus.getX() - contactStatus.getWidth(), name.getHeight());

		if(message != null)
		{
			// Below the name: the message sits 2 px lower, then the 5 px progress holder 2 px
			// below the message.
			message.setLocation(startX, name.getY() + name.getHeight() + SPACING);
			message.setSize(bounds.width - message.getX(), message.getHeight());

			progressHolder.setBounds(message.getX(), message.getY() + message.getHeight() + SPACING,
				bounds.width - message.getX(), PROGRESS_BAR_HEIGHT);
		}
	}

	/**
	 * Returns the Group Information of the group that this progress panel is tracking.
	 *
	 * @return The Group Information of the group that this progress panel is tracking.
	 */
	public GroupInformation getGroupInfo()
	{
		return groupInfo;
	}

	/**
	 * Indicates whether the destination of the progress panel has been
	 * contacted.
	 *
	 * @param contacted the servers contacted status
	 */
	public void serverContacted(boolean contacted)
	{
		// Both labels are removed before they are replaced. In resource-bundle mode new label
		// objects are made, and the old ones would otherwise stay in the panel.
		remove(contactStatus);
		remove(message);
		if (contacted)
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				contactStatus = createLabel(new KeyString("T_CONTACTED"));
				message = createLabel(new KeyString("T_SEARCHING_UC"));
			}
			else
			{
				contactStatus = createLabel(CONTACTED);
				message.setText("Searching...");
			}
		}
		else
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				contactStatus = createLabel(new KeyString("T_NOT_CONTACTED"));
				message = createLabel(new KeyString("T_NO_RESULTS_FOUND"));
			}
			else
			{
				contactStatus = createLabel(NOT_CONTACTED);
				message.setText("No results found.");
			}
		}
		add(contactStatus);
		add(message);
		// The new labels sit at 0,0 until laid out.
		doLayout();
		repaint();
	}

	/**
	 * Inform the panel as to the number of items being retrieved
	 * from the destination and the preferred chunk size.
	 *
	 * @param chunkSize size of chunks requested from collection
	 * @param hits number of hits to be returned by collection
	 */
	public void setResultCounts(int chunkSize, int hits)
	{
		// This is the divisor used by setResultProgress, so it must be set before progress is
		// reported.
		progressEnd = hits;

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel)message).setText(new ResourceBundleString[] {new KeyString("T_LOADING"), new KeyString("T_SPACE_CHAR"), new ValueString("" + hits), new KeyString("T_SPACE_CHAR"), (hits == 1 ? rc.getKeyStringSingular() : rc.getKeyStringPlural()), new ValueString(". ")});
		}
		else
		{
			message.setText("Loading " + hits + " " + rc.getResultText() + (Insight.pluralize(hits)) + ". ");
		}

		message.repaint();
		repaint();
	}

	/**
	 * Sizes the progress bar to the appropriate width based on the
	 * result index of the last result.
	 *
	 * @param thisResult index of result just added to insight client
	 */
	public void setResultProgress(int thisResult)
	{
		lastProgress = thisResult + 1;  //indexes vs. displays - display one higher than index
		// Clamped so the bar never grows past the holder.
		if (lastProgress > progressEnd)
		{
			lastProgress = progressEnd;
		}

		// For example, 200 hits and thisResult 49 give 50 / 200 * 400 px = 100 px. With 0 hits
		// both values are 0, the float division gives NaN and the cast yields width 0.
		int width = (int)(((float)lastProgress / progressEnd) * progressHolder.getWidth());
		progressBar.setBounds(0,0,width,progressHolder.getHeight());
		repaint();
	}

	/**
	 * Indicates that the downloading of results has advanced to another page.
	 */
	public void findingPage()
	{
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel)message).setText(new KeyString("T_PROCESSING_RESULT"));
		}
		else
		{
			message.setText("Processing results...");
		}

		message.repaint();
		repaint();
	}

	/**
	 * Informs us that the download was complete and that the panel should alert
	 * the result controller that the progress panel is done.
	 */
	public void resultLoadComplete()
	{
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel)message).setText(new KeyString("T_RESULTS_DOWNLOADED"));
		}
		else
		{
			message.setText("Results downloaded.");
		}

		message.repaint();
		repaint();
		// Reported last, after the text is set, because the controller may then replace all of its
		// panels with a message.
		rc.resultsDownloaded(this);
	}

	/**
	 * Indicates that the retrieval process from the destination was
	 * not completed.
	 */
	public void resultLoadFailed()
	{
		// lastProgress counts the results received, and stays 0 if no progress was ever reported.
		message.setText("Download interrupted, " +
			lastProgress + " result" + (Insight.pluralize(lastProgress)) + " received." );
		message.repaint();
		repaint();
	}

	/**
	 * Repaints the panel.
	 */
	public void repaint()
	{
		super.repaint();
	}

}
