package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.MedeResources;
import com.talrabex.insight.client.pcm.PersonalCollectionsSearchView;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ResultsProgressListener;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;

import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Displays the progress of results retrieved from one collection.
 */
public class ResultsProgressPanel
	extends JPanel
	implements ResultsProgressListener
{

	//~ Static fields/initializers
	//-----------------------------------------------------------------------------
	public static int PREFERRED_HEIGHT = 200;
	/**
	 * Height in pixels of the strip under the message text.
	 */
	public static int PROGRESS_BAR_HEIGHT = 5;
	public static int SPACING = 10;

	//~ Instance fields
	//-----------------------------------------------------------------------------
	protected ResultsController rc;
	protected TrinityCollectionInfo info;
	protected JLabel name;
	protected JLabel contactStatus;
	protected JLabel message;
	protected JPanel progressHolder;
	protected JPanel progressBar;
	protected int lastProgress;
	/**
	 * Total set by setResultCounts; setResultProgress caps progress at this value.
	 */
	protected int progressEnd;
	protected boolean repaintImmediately = false;
	protected PersonalCollectionsSearchView searchView= null;

	public ResultsProgressPanel(PersonalCollectionsSearchView searchView, ResultsController rc)
	{
		//create the JPanel with no layout manager, I'll do it in doLayout()
		super(null);

		//save search view to get access to things like CollectionYMLParms
		this.searchView= searchView;

		// The panel is non-opaque, so this background is not drawn.
		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		setOpaque(false);
		this.rc = rc;

		//create labels
		CollectionBuildingObject cbo= searchView.getCollectionParameters().getCollectionBuildingObject();
		contactStatus = createLabel(MedeResources.SPEED_SEARCH_CONTACTING + " " + cbo.getCollectionName());
		message = createLabel("");

		//create progress bars
		progressBar = new JPanel(null);
		progressBar.setOpaque(true);
		progressBar.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
		// Zero width keeps the bar hidden until progress is reported.
		progressBar.setBounds(0, 0, 0, 0);

		progressHolder = new JPanel(null);
		progressHolder.setOpaque(false);
		progressHolder.add(progressBar);

		//add everything
		add(contactStatus);
		add(message);
		add(progressHolder);
	}


   	public void setRepaintImmediately(boolean repaintImmediately)
	{
		this.repaintImmediately = repaintImmediately;
	}


	public void doLayout()
	{
		Rectangle bounds = getBounds();

		//starting x,y of this RPP
		int startX = 0;
		int startY = 0;

		// Labels stack down from the top with SPACING between them: contact status, then message,
		// then the progress strip.
		int yPos = startY + SPACING;

		contactStatus.setLocation(startX, yPos);
		yPos += contactStatus.getHeight() + SPACING;
		if (message != null) {
			message.setLocation(startX, yPos);
			message.setSize(bounds.width - message.getX(), message.getHeight());
			yPos += message.getHeight() + SPACING;
			// The strip starts SPACING below the message and uses the full width from the
			// message's x.
			progressHolder.setBounds(message.getX(), message.getY() + message.getHeight() + SPACING, bounds.width - message.getX(), PROGRESS_BAR_HEIGHT);
		}
	}


	/**
	 * Clears the progress bar and restores the original contact status text.
	 */
	public void clearProgress()
	{
		//put back the original text for the contact status label
		contactStatus.setText(MedeResources.SPEED_SEARCH_CONTACTING + " " + searchView.getCollectionParameters().getCollectionBuildingObject().getCollectionName());
		message.setText("");

		//hide the progress bars
		progressBar.setBounds(0, 0, 0, 0);
	}


	/** Sets the status of the to-server contact. */
	public void serverContacted(boolean successful)
	{
		// The contact label is made again with new text, so the old one is removed first. Message
		// is removed and added back only to keep the child order.
		remove(contactStatus);
		remove(message);

		String cName= searchView.getCollectionParameters().getCollectionBuildingObject().getCollectionName();
		if (successful)
		{
			//set the contact statuses
			contactStatus = createLabel(MedeResources.SPEED_SEARCH_CONTACTED + " " + cName);
			message.setText(MedeResources.SPEED_SEARCH_SEARCHING_ELLIPSE);
		}
		else
		{
			contactStatus = createLabel(MedeResources.SPEED_SEARCH_NOT_CONTACTED + " " + cName);
			message.setText(MedeResources.SPEED_SEARCH_NO_RESULTS_FOUND);
		}

		add(contactStatus);
		add(message);

		doLayout();
		repaint();
	}


	/** Sets the total number of results that our search hit and we'll actually try to load. */
	public void setResultCounts(int totalHitCount, int actualCount)
	{
		progressEnd = actualCount;
		// A controller made with key strings has no result text; its key string names the results.
		String results = (rc.getResultText() != null) ? rc.getResultText() + InsightUtilities.pluralize(actualCount)
			: InsightResourceBundleManager.getInstance().getResourceString((actualCount == 1 ? rc.getKeyStringSingular() : rc.getKeyStringPlural()).getString());
		message.setText(MedeResources.SPEED_SEARCH_LOADING + actualCount + " " + results + ". ");
		message.repaint();
		repaint();
	}


	/**
	 * Set the current number of results that have been loaded.  Note: this is actually the 0th based counter - aka the
	 * result ordinal (1st, 2nd, 3rd...) is <code>(progress + 1)</code>.
	 *
	 * @param progress an integer representing the result ordinal of the most recently downloaded result (starting at
	 * 0).
	 */
	public void setResultProgress(int progress)
	{
		// Turns the 0-based index into a count and caps it. For example, progress 49 of 100 at a
		// holder width of 300 gives a bar of 150 pixels.
		lastProgress = progress + 1;

		if (lastProgress > progressEnd) {
			lastProgress= progressEnd;
		}

		//set the progress bar totals
		int barWidth = (int)((((float)lastProgress / (float)progressEnd) * progressHolder.getWidth()));
		progressBar.setBounds(0, 0, barWidth, progressHolder.getHeight());
		repaint();
		if (repaintImmediately) {
			// Draws the bar at once instead of waiting for the queued repaint.
			progressBar.paint(progressBar.getGraphics());
		}
	}


	public void findingPage()
	{
		message.setText(MedeResources.SPEED_SEARCH_PROCESSING_RESULTS);
		message.repaint();
		repaint();
	}


	public void resultLoadComplete()
	{
		message.setText(MedeResources.SPEED_SEARCH_RESULTS_DOWNLOADED);
		message.repaint();
		repaint();

		rc.resultsDownloaded(this);
	}


	public void resultLoadFailed()
	{
		// Reports how many results arrived before the download was interrupted.
		String[] params = {(new Integer(lastProgress)).toString(), InsightUtilities.pluralize(lastProgress)};
		String interuptMessage = MedeResources.get(MedeResources.SPEED_SEARCH_RESULTS_DOWNLOAD_INTERUPTED, params);
		message.setText(interuptMessage);
		message.repaint();
		repaint();
	}


	public void repaint()
	{
		super.repaint();
	}


	public GroupInformation getGroupInfo()
	{
		return null;
	}


	/** Creates a label with this panel's colors and font. */
	public static JLabel createLabel(String text)
	{
		JLabel aLabel = new JLabel(text, SwingConstants.LEFT);
		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		aLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		aLabel.setSize(aLabel.getPreferredSize().width, CollectionConfiguration.MENU_HEIGHT);

		return aLabel;
	}


	public static JLabel createLabel(ResourceBundleString text)
	{
 		JLabel aLabel = new LocaleAwareJLabel(new ResourceBundleString[] {text}, JLabel.LEFT);
		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		((LocaleAwareJLabel)aLabel).setFont("D_BUTTON_FONT");
		((LocaleAwareJLabel)aLabel).setSize(aLabel.getPreferredSize().width, "D_MENU_HEIGHT");

		return aLabel;
	}

	/** Writes a debug message. */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	/** Writes a debug message at the given level. */
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("ResultsProgressPanel: " + s, level);
	}
}
