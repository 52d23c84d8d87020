package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ResultsProgressListener;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>Title: ResultsProgressPanel</p>
 * <p> * A JComponent used to show download progress of a collection's results.
 * This displays a contact status, a message and a progress bar.
 * </p>
 */
public class ResultsProgressPanel
	extends JPanel
	implements ResultsProgressListener
{
	/**
	 * These are mutable statics, so a change applies to every panel; ResultsController reads
	 * PREFERRED_HEIGHT for its own height.
	 */
	public static int PREFERRED_HEIGHT = 200;
	public static int PROGRESS_BAR_HEIGHT = 5;
	public static int SPACING = 10;

	protected ResultsController rc;

	/** The TrinityCollectionInfo which represents the collection this object lists the results of */
	protected TrinityCollectionInfo info;

	/** The name of the collection represented by this object. */
	protected JLabel name;

	/** The label telling whether the collection was contacted */
	protected JLabel contactStatus;

	/** The status of the search: searching.../no results/received <n> results */
	protected JLabel message;

	/** The holder for the progress bar, contains the progressBar */
	protected JPanel progressHolder;

	/** The bar that fills up as the results are being transferred */
	protected JPanel progressBar;

	/** Used to determine when the progress bar should be filled */
	protected int lastProgress;

	/** Used to determine when the progress bar is complete for the progress bar */
	protected int progressEnd;

	/**
	 * Used to determine if we should be aggressive on doing our own repaints for the bar
	 **/
	protected boolean repaintImmediately = false;

	/**
	 * <p> * The constructor of a ResultsProgressPanel which initializes its attributes,
	 * creates its JComponents, and adds all the JComponents to itself.
	 *
	 * @param rc, The ResultsController which represents this RPP
	 * </p>
	 */
	public ResultsProgressPanel(ResultsController rc)
	{
		// A null layout; children are placed only by doLayout.
		super(null);
		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		setOpaque(false);

		//init attributes
		this.rc = rc;

		//create gui components, (status JLabels don't need bounds because they will be set in doLayout)
		contactStatus = createLabel(MedeResources.SPEED_SEARCH_CONTACTING + " "
						+ (InsightMede.MEDE_COLLECTION.getCollectionName()));
		// Starts empty; each progress callback below replaces the text.
		message = createLabel("");

		//progressbar color
		progressBar = new JPanel(null);
		progressBar.setOpaque(true);
		progressBar.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
		// A zero-size bar shows nothing until setResultProgress widens it.
		progressBar.setBounds(0, 0, 0, 0);

		//bounds set on doLayout()
		progressHolder = new JPanel(null);
		progressHolder.setOpaque(false);

		progressHolder.add(progressBar);

		add(contactStatus);
		add(message);
		add(progressHolder);
	}

	public void setRepaintImmediately(boolean repaintImmediately)
	{
		this.repaintImmediately = repaintImmediately;
	}

	// **** Methods in JPanel ****************************************************************** //

	/** Lay out all the JComponents contained by this JPanel. */
	public void doLayout()
	{
		Rectangle bounds = getBounds();
		int vertPos = 0;
		int horizPos = 0;

		// Rows are stacked top-down with SPACING (10) above each; the contact label and the
		// message use the MENU_HEIGHT set by createLabel.
		vertPos += SPACING;

		//set the bounds for all the sub labels
		contactStatus.setLocation(horizPos, vertPos);
		vertPos += contactStatus.getHeight() + SPACING;

		if(message != null){
			//set the bounds of the message label and the progressBar
			message.setLocation(horizPos, vertPos);
			message.setSize(bounds.width - message.getX(), message.getHeight());
			vertPos += message.getHeight() + SPACING;

			// The bar holder is placed one SPACING below the message and spans the rest of the
			// width, 5 pixels high.
			progressHolder.setBounds(message.getX(),
									 message.getY() + message.getHeight() + SPACING,
									 bounds.width - message.getX(),
									 PROGRESS_BAR_HEIGHT);
		}
	}

	/**
	 * clear all of the showing information and put it into the INITAL state
	 **/
	public void clearProgress()
	{
		contactStatus.setText(MedeResources.SPEED_SEARCH_CONTACTING +
								" " + (InsightMede.MEDE_COLLECTION.getCollectionName()));
		message.setText("");
		progressBar.setBounds(0, 0, 0, 0);
	}

	/**
	 * Tell this RPC that the server has been contacted (or not), lets the user know that their search is
	 * under way or failed.
	 */
	public void serverContacted(boolean contacted)
	{
		// The contact label is swapped for a new one, not retitled, so it is removed and added
		// again to keep the child list in step.
		remove(contactStatus);
		remove(message);

		if(contacted){
			contactStatus = createLabel(MedeResources.SPEED_SEARCH_CONTACTED + " "
							+ (InsightMede.MEDE_COLLECTION.getCollectionName()));
			message.setText(MedeResources.SPEED_SEARCH_SEARCHING_ELLIPSE);
		}else{
			contactStatus = createLabel(MedeResources.SPEED_SEARCH_NOT_CONTACTED + " "
							+ (InsightMede.MEDE_COLLECTION.getCollectionName()));
			message.setText(MedeResources.SPEED_SEARCH_NO_RESULTS_FOUND);
		}

		add(contactStatus);
		add(message);
		doLayout();
		repaint();
	}

	/**
	 * Tell this RPC the number of results has changed, lets the user know how many results
	 * a search has found.
	 */
	public void setResultCounts(int newResultCount, int maxResults)
	{
		progressEnd = maxResults;
		// The count shown is maxResults, not newResultCount.
		// A controller made with key strings has no result text; its key string names the results.
		String results = (rc.getResultText() != null) ? rc.getResultText() + InsightUtilities.pluralize(maxResults)
			: InsightResourceBundleManager.getInstance().getResourceString((maxResults == 1 ? rc.getKeyStringSingular() : rc.getKeyStringPlural()).getString());
		message.setText(MedeResources.SPEED_SEARCH_LOADING + (maxResults) + " " + results + ". ");
		message.repaint();
		repaint();
	}

	/**
	 * Tell this RPC the progress of its search has changed, updates the progress bar.
	 */
	public void setResultProgress(int currentProgress)
	{
		// Progress is taken as zero-based: on the last item of 40 (39) the bar reaches 40/40 and
		// fills the holder.
		lastProgress = currentProgress + 1; //have to increment by one, so that the bar will get filled on the last image

		//don't let the progress go beyond the progress end
		if(lastProgress > progressEnd){
			lastProgress = progressEnd;
		}

		// Example: 10 of 40 in a 200 pixel holder gives a 50 pixel bar. A zero progressEnd gives
		// NaN (or infinity), and the int cast makes that 0 or the largest int.
		int newBarWidth = (int)((((float)lastProgress / (float)progressEnd)) * progressHolder.getWidth());
		progressBar.setBounds(0, 0, newBarWidth, progressHolder.getHeight());

		repaint();

		if(repaintImmediately && isVisible()){
			// paint the bar ourselves instead of waiting for the repaint
			if(progressBar.getGraphics() != null){
				try{
					// Paints at once through the bar's own Graphics instead of waiting for the
					// queued repaint.
					progressBar.paint(progressBar.getGraphics());
				}catch(NullPointerException npe){
					// if this page wasn't in view, we can't paint.  That's ok,
					// just don't let it throw a fit.
				}
			}
		}
	}

	/**
	 * Tell this RPC that the results are going to be found and processed
	 **/
	public void findingPage()
	{
		message.setText(MedeResources.SPEED_SEARCH_PROCESSING_RESULTS);
		message.repaint();
		repaint();
	}

	/**
	 * This method is called when all of the results are done being loaded.
	 **/
	public void resultLoadComplete()
	{
		message.setText(MedeResources.SPEED_SEARCH_RESULTS_DOWNLOADED);
		message.repaint();
		repaint();

		//let the ResultsController know that we're done
		rc.resultsDownloaded(this);
	}

	/**
	 * This method is called when the results were interrupted during loading
	 **/
	public void resultLoadFailed()
	{
		// Reports how many items arrived before the interruption, using the clamped progress
		// count.
		String args[] = {new Integer(lastProgress).toString(),
				 InsightUtilities.pluralize(lastProgress)};
		String downloaded = MedeResources.get(MedeResources.SPEED_SEARCH_RESULTS_DOWNLOAD_INTERUPTED,
												args);
		message.setText(downloaded);
		message.repaint();
		repaint();
	}

	public void repaint()
	{
		super.repaint();
	}

	/**
	 * Factory method for creating the standard JLabel instance for this
	 * object.
	 **/
	public static JLabel createLabel(String message)
	{
		JLabel toReturn = new JLabel(message, JLabel.LEFT);

		toReturn.setOpaque(false);
		toReturn.setForeground(CollectionConfiguration.TEXT_COLOR);
		toReturn.setFont(CollectionConfiguration.BUTTON_FONT);
		// Width follows the text, while the height is the fixed MENU_HEIGHT so that rows line up
		// in doLayout.
		toReturn.setSize(toReturn.getPreferredSize().width, CollectionConfiguration.MENU_HEIGHT);

		return toReturn;
	}

	/**
	 * Factory method for creating the standard locale aware JLabel instance for this
	 * object.
	 **/
	public static JLabel createLabel(ResourceBundleString message)
	{
		ResourceBundleString messageBundle[] = {message};

		JLabel toReturn = new LocaleAwareJLabel(messageBundle, JLabel.LEFT);

		toReturn.setOpaque(false);
		toReturn.setForeground(CollectionConfiguration.TEXT_COLOR);
		((LocaleAwareJLabel)toReturn).setFont("D_BUTTON_FONT");
		((LocaleAwareJLabel)toReturn).setSize(toReturn.getPreferredSize().width, "D_MENU_HEIGHT");

		return toReturn;
	}

	public GroupInformation getGroupInfo()
	{
		// Always null; this panel carries no group information.
		return null;
	}

	// **** Debug Printing Methods ************************************************************* //
	/**
	 * Debug Printing method to write if the Debug level is >=  LOW.
	 *
	 * @param msg to print message.
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Debug Printing method to write according to the level passed.
	 *
	 * @param msg to print message.
	 * @param level if Debug.level is >= level the msg will be shown.
	 */
	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("ResultsProgressPanel: " + msg, level);
	}

}
