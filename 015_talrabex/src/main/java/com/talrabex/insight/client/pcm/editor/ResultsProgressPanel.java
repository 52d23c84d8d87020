/*
 * Displays how a retrieval from one collection is going, as a listener that is told of each stage.
 * Three rows stack from top to bottom: a contact status label, a message label, and a thin holder
 * whose inner highlight-colored panel widens with progress. The listener methods fill these rows:
 * serverContacted sets the status line, setResultCounts the expected count, setResultProgress the
 * bar, and resultLoadComplete or resultLoadFailed the final message. The collection name is read
 * from the search view each time it is shown. Completion is passed on to the owning
 * ResultsController, which then replaces this panel with a status message.
 */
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
 *  <b>Title: </b>ResultsProgressPanel.java<br>
 *  <b>Description: </b> JPanel dispays the progress of retrieving the
 *  results from Collectionin the Search Dialog.<br>
 */

public class ResultsProgressPanel extends JPanel implements ResultsProgressListener {
    public static void debugOut(String msg) { debugOut(msg, 2); }
    public static void debugOut(String msg, int level) { Debug.debugOut("ResultsProgressPanel: " + msg, level); }

    /**
     * ResultsController also uses this value to size this panel and to build its own preferred
     * height.
     */
    public static int PREFERRED_HEIGHT = 200;
    public static int PROGRESS_BAR_HEIGHT = 5;
    public static int SPACING = 10;

    protected ResultsController rc;
    protected TrinityCollectionInfo info;

    protected JLabel name;
    protected JLabel contactStatus;
    protected JLabel message;
    protected JPanel progressHolder;
    protected JPanel progressBar;
    /**
     * The number of results shown as loaded: one past the last zero-based progress value, and
     * never above progressEnd. resultLoadFailed reports this number.
     */
    protected int lastProgress;
    /**
     * The expected total from setResultCounts, used as the denominator of the bar width.
     */
    protected int progressEnd;
    protected boolean repaintImmediately = false;

	/** Our pointer to the main Search View in MDE. */
	protected PersonalCollectionsSearchView searchView = null;

    public ResultsProgressPanel(PersonalCollectionsSearchView searchView, ResultsController rc){
        super(null);
        
        this.searchView = searchView;
        setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        setOpaque(false);

        this.rc = rc;

        // The search view must already carry collection parameters, because the status text is
        // built here from the collection name.
        CollectionBuildingObject collectionObj = searchView.
        		getCollectionParameters().getCollectionBuildingObject();
        contactStatus = createLabel(MedeResources.SPEED_SEARCH_CONTACTING + " " +
                collectionObj.getCollectionName());
        message = createLabel("");
        progressBar = new JPanel(null);
        progressBar.setOpaque(true);
        progressBar.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
        // Zero bounds keep the bar invisible until the first setResultProgress call.
        progressBar.setBounds(0, 0, 0, 0);

        progressHolder = new JPanel(null);
        progressHolder.setOpaque(false);
        progressHolder.add(progressBar);

        add(contactStatus);
        add(message);
        add(progressHolder);
    }

    public void setRepaintImmediately(boolean b){
		repaintImmediately = b;
	}

    /**
     * Rows are placed at x = 0, 10 pixels apart, starting 10 pixels down. With 20-pixel labels,
     * the status row sits at y 10, the message at 40 and the 5-pixel holder at 70. The message and
     * holder stretch to the panel width, while the status label keeps the width it was created
     * with.
     */
    public void doLayout(){
        Rectangle bounds = getBounds();
        int x = 0;
        int y = 0;

        y += SPACING;
        contactStatus.setLocation(x, y);
        y += contactStatus.getHeight() + SPACING;
        if (message != null)
        {
			message.setLocation(x, y);
			message.setSize(bounds.width - message.getX(), message.getHeight());

			y += message.getHeight() + SPACING;
			progressHolder.setBounds(message.getX(), message.getY()+ message.getHeight() + SPACING, bounds.width - message.getX(), PROGRESS_BAR_HEIGHT );
		}
    }

    /**
     * Puts the text and bar back to their starting state so the panel can show a new retrieval.
     */
    public void clearProgress(){
        contactStatus.setText(MedeResources.SPEED_SEARCH_CONTACTING + " " +
        		searchView.getCollectionParameters().getCollectionBuildingObject().getCollectionName());
        message.setText("");
        progressBar.setBounds(0, 0, 0, 0);

    }

    public void serverContacted(boolean connected)
    {
		// The status label is replaced with a new one because createLabel sizes its width to the
		// text. The message label is reused with only its text changed, and doLayout then places
		// both again.
		remove(contactStatus);
		remove(message);
		String name = searchView.getCollectionParameters().getCollectionBuildingObject().getCollectionName();

		if (connected){
			contactStatus = createLabel(MedeResources.SPEED_SEARCH_CONTACTED + " " + name);
			message.setText(MedeResources.SPEED_SEARCH_SEARCHING_ELLIPSE);
		}
		else{
			contactStatus = createLabel(MedeResources.SPEED_SEARCH_NOT_CONTACTED + " " + name);
			message.setText(MedeResources.SPEED_SEARCH_NO_RESULTS_FOUND);
        }
        add(contactStatus);
        add(message);
        doLayout();
        repaint();
    }

    /**
     * With result text, the noun is that text plus whatever InsightUtilities.pluralize returns for
     * the count. Otherwise, an expected count of exactly 1 picks the singular key string and any
     * other count picks the plural. The message reads: the loading text, the count, a space, the
     * noun and a period.
     */
    public void setResultCounts(int num, int expected)
    {
		progressEnd = expected;
		// A controller made with key strings has no result text; its key string names the results.
		String results = (rc.getResultText() != null) ? rc.getResultText() + InsightUtilities.pluralize(expected)
			: InsightResourceBundleManager.getInstance().getResourceString((expected == 1 ? rc.getKeyStringSingular() : rc.getKeyStringPlural()).getString());
		message.setText(MedeResources.SPEED_SEARCH_LOADING + expected + " " + results + ". ");
		message.repaint();
		repaint();
	}

    public void setResultProgress(int progress)
    {
		// Progress is taken as zero-based. Progress 49 of 200 gives lastProgress 50, and in a
		// 292-pixel holder the bar is 50 / 200 * 292 = 73 pixels wide. Progress 250 is clamped to
		// 200, which fills the bar.
		lastProgress = progress + 1;
        if (lastProgress > progressEnd) { lastProgress = progressEnd; }

		int width = (int)((((float)lastProgress) / ((float)progressEnd)) * progressHolder.getWidth());

        progressBar.setBounds(0, 0, width, progressHolder.getHeight());

        repaint();
        // When the flag is set, the bar is also painted at once with its own Graphics instead of
        // waiting for the queued repaint.
        if (repaintImmediately) {progressBar.paint(progressBar.getGraphics());}

    }

    public void findingPage(){
		message.setText(MedeResources.SPEED_SEARCH_PROCESSING_RESULTS);
		message.repaint();

		repaint();
	}

    public void resultLoadComplete()
    {
		message.setText(MedeResources.SPEED_SEARCH_RESULTS_DOWNLOADED);
		message.repaint();
		repaint();

		// The text is set first. The controller then swaps its children for a status message,
		// which takes this panel off screen.
		rc.resultsDownloaded(this);
	}

    public void resultLoadFailed()
    {
		// The count and its pluralize result are passed as the two format arguments of the
		// interrupted-download resource text.
		String [] messageFormat = {(new Integer(lastProgress)).toString(), InsightUtilities.pluralize(lastProgress)};
		String actual = MedeResources.get(MedeResources.SPEED_SEARCH_RESULTS_DOWNLOAD_INTERUPTED , messageFormat);
        message.setText(actual);    
    	message.repaint();
		repaint();
    }

    public void repaint(){
		super.repaint();
	}

    public static JLabel createLabel(String text)
    {
        JLabel label = new JLabel(text, SwingConstants.LEFT);
        label.setOpaque(false);
        label.setForeground(CollectionConfiguration.TEXT_COLOR);
        label.setFont(CollectionConfiguration.BUTTON_FONT);

        // The width follows the text, but the height is fixed at the menu height, so the rows in
        // doLayout stack at an even pitch.
        label.setSize(label.getPreferredSize().width, CollectionConfiguration.MENU_HEIGHT);
        return label;
    }
    
    /** A localized compentent needed to change locales when needed. */
     public static JLabel createLabel(ResourceBundleString keyString)
     {
 	 	// Wrapped in a one-element array because LocaleAwareJLabel takes an array of resource
 	 	// strings. Its font and height are then set by resource name rather than by value.
 	 	ResourceBundleString[] numberOfMusicFiles = 
 	 		{keyString};
 		
 		JLabel label = new LocaleAwareJLabel(numberOfMusicFiles, SwingConstants.LEFT);
 		
 		label.setOpaque(false);
 		label.setForeground(CollectionConfiguration.TEXT_COLOR);
 		((LocaleAwareJLabel)label).setFont("D_BUTTON_FONT");

 		((LocaleAwareJLabel)label).setSize(label.getPreferredSize().width, "D_MENU_HEIGHT");
 		return label;
 	}
 	
	/**
	 * @see com.talrabex.insight.server.ResultsProgressListener#getGroupInfo()
	 */
	public GroupInformation getGroupInfo(){
		return null;
	}
}
