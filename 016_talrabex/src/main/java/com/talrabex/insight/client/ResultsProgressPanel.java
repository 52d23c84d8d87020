/*
 * Shows one group's search progress as a small panel: a contact-status label followed by the
 * collection name on the first row, a message line below it, and a thin progress bar beneath that.
 * Calls on the ResultsProgressListener methods drive it in order. serverContacted swaps the status
 * and message, setResultCounts records the expected count that setResultProgress scales the bar
 * against, and resultLoadComplete reports back to the owning ResultsController. The panel has no
 * layout manager, so doLayout places every child from the panel's current bounds. Each text path
 * is chosen by InsightConstants.USE_RESOURCE_BUNDLE: key strings through LocaleAwareJLabel, or
 * literal strings through a plain JLabel.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ResultsProgressListener;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.ValueString;

import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ResultsProgressPanel
		extends JPanel
		implements ResultsProgressListener
{
	/**
	* The text next to a server name signifying that the program is contacting
	* that server.
	*/
	public static String CONTACTING = "Contacting:  ";

	/**
	* The text next to a server name signifying that the program connected to
	* that server.
	*/
	public static String CONTACTED = "Contacted:  ";

	/**
	* The text next to a server name signifying that the program failed to
	* connect to that server.
	*/
	public static String NOT_CONTACTED = "Not contacted:  ";

	/**
	* The preferred height of this panel
	*/
	public static int PREFERRED_HEIGHT = 50;

	/**
	* The height of the progress bar that shows search progress.
	*/
	public static int PROGRESS_BAR_HEIGHT = 5;

	/**
	* The number of pixels between the separate lines of this panel
	*/
	public static int SPACING = 2;

	/**
	 * Owner that supplies the result wording for setResultCounts and is told through
	 * resultsDownloaded when this panel finishes.
	 */
	protected ResultsController rc;
	protected GroupInformation groupInfo;
	protected TrinityCollectionInfo info;

	protected JLabel name;

	protected JLabel contactStatus;

	protected JLabel message;

	protected JPanel progressHolder;
	protected JPanel progressBar;

	/**
	 * One-based count of results received so far, capped at progressEnd; it also feeds the count
	 * in the interrupted-download message.
	 */
	protected int lastProgress;

	/**
	 * The actual result count from setResultCounts, used as the denominator for the bar width; it
	 * stays 0 until that call.
	 */
	protected int progressEnd;

	/**
	 * Width comes from the preferred size, but the height is fixed to MENU_HEIGHT, so doLayout can
	 * stack the message a fixed distance below the name.
	 */
	public static JLabel createLabel(String text)
	{
		JLabel aLabel = new JLabel(text, SwingConstants.LEFT);
		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		aLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		aLabel.setSize(aLabel.getPreferredSize().width, CollectionConfiguration.MENU_HEIGHT);
		return aLabel;
	}

	/**
	 * Localized variant that passes the font and height as resource keys to LocaleAwareJLabel
	 * instead of fixed values.
	 */
	public static JLabel createLabel(ResourceBundleString text)
	{
		JLabel aLabel = new LocaleAwareJLabel(new ResourceBundleString[] {text}, SwingConstants.LEFT);
		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		((LocaleAwareJLabel)aLabel).setFont("D_BUTTON_FONT");
		((LocaleAwareJLabel)aLabel).setSize(aLabel.getPreferredSize().width, "D_MENU_HEIGHT");
		return aLabel;
	}
	
	public ResultsProgressPanel(ResultsController rc, GroupInformation gi)
	{
		super((LayoutManager) null);

		this.setOpaque(false);

		this.rc = rc;
		groupInfo = gi;
		info = groupInfo.getTci();

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// With a VCI reference this reads "<VCI collection> - <collection>", e.g. "Arts -
			// Maps"; without one it is a single space followed by the collection name.
			name = this.createLabel(new ValueString(
					(info.getVCIReference() == null ? " " : info.getVCIReference().getCollectionName() + " - ")
					+ info.getCollectionName()));
			contactStatus = this.createLabel(new KeyString("T_CONTACTING"));
			message = this.createLabel(new KeyString("T_SPACE_CHAR"));
		}
		else
		{
			name = this.createLabel(
					(info.getVCIReference() == null ? " " : info.getVCIReference().getCollectionName() + " - ")
					+ info.getCollectionName());
			contactStatus = this.createLabel(CONTACTING);
			message = this.createLabel("");
		}

		// The bar starts with zero bounds, so nothing shows until setResultProgress sizes it; the
		// holder's width is the full-length track.
		progressBar = new JPanel(null);
		progressBar.setOpaque(true);
		progressBar.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
		progressBar.setBounds(0, 0, 0, 0);

		progressHolder = new JPanel(null);
		progressHolder.setOpaque(false);
		progressHolder.add(progressBar);

		this.add(name);
		this.add(contactStatus);
		this.add(message);
		this.add(progressHolder);
	}

	/**
	 * For plain labels of height h, the status and name sit at y 0, the message at h + 2, and the
	 * bar strip at 2h + 4.
	 */
	public void doLayout()
	{
		Rectangle bounds = this.getBounds();

		int startX = 0;
		int startY = 0;

		contactStatus.setLocation(startX, startY);

		// The name starts where the status label ends, so a status label of a different width
		// needs this layout to run again.
		name.setLocation(contactStatus.getWidth(), startY);

		name.setSize(bounds.width - contactStatus.getX() - contactStatus.getWidth(),
				name.getHeight());

		if (message != null)
		{
			message.setLocation(startX, name.getY() + name.getHeight() + SPACING);
			message.setSize(bounds.width - message.getX(), message.getHeight());
			progressHolder.setBounds(message.getX(),
					message.getY() + message.getHeight() + SPACING,
					bounds.width - message.getX(),
					PROGRESS_BAR_HEIGHT);
		}
	}

	public GroupInformation getGroupInfo()
	{
		return groupInfo;
	}

	/**
	 * The old labels are removed before new ones are added. On the localized path both are new
	 * objects; on the plain path only the status is recreated and the message keeps its object
	 * with new text. The layout then reruns because the status width changes.
	 */
	public void serverContacted(boolean successful)
	{
		this.remove(contactStatus);
		this.remove(message);
		if (successful)
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				contactStatus = this.createLabel(new KeyString("T_CONTACTED"));
				message = this.createLabel(new KeyString("T_SEARCHING_UC"));
			}
			else
			{
				contactStatus = this.createLabel(CONTACTED);
				message.setText("Searching...");
			}
		}
		else
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				contactStatus = this.createLabel(new KeyString("T_NOT_CONTACTED"));
				message = this.createLabel(new KeyString("T_NO_RESULTS_FOUND"));
			}
			else
			{
				contactStatus = this.createLabel(NOT_CONTACTED);
				message.setText("No results found.");
			}
		}

		this.add(contactStatus);
		this.add(message);
		this.doLayout();
		this.repaint();
	}

	/**
	 * Stores actualCount as progressEnd. The localized path picks the plural key only when
	 * actualCount > 1, while the plain path leaves the suffix to Insight.pluralize.
	 */
	public void setResultCounts(int totalHitCount, int actualCount)
	{
		progressEnd = actualCount;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel)message).setText(new ResourceBundleString[] {new KeyString("T_LOADING"), new KeyString("T_SPACE_CHAR"), new ValueString(actualCount + ""), new KeyString("T_SPACE_CHAR"), (actualCount > 1 ? rc.getKeyStringPlural() : rc.getKeyStringSingular()), new ValueString(". ")});
		}
		else
		{
			message.setText("Loading " + actualCount + " " + rc.getResultText()
					+ Insight.pluralize(actualCount) + ". ");
		}
		message.repaint();
		this.repaint();
	}

	/**
	 * Example: progressEnd 40, holder width 200, progress 9 gives lastProgress 10 and a bar 10 /
	 * 40 * 200 = 50 wide. With progressEnd 0 the ratio is NaN, and the int cast yields 0.
	 */
	public void setResultProgress(int progress)
	{
		lastProgress = progress + 1;
		if (lastProgress > progressEnd)
		{
			lastProgress = progressEnd;
		}
		int barWidth = (int) (((float) lastProgress / (float) progressEnd)
				* (float) progressHolder.getWidth());
		progressBar.setBounds(0, 0, barWidth, progressHolder.getHeight());

		this.repaint();
	}

	public void findingPage()
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel)message).setText(new KeyString("T_PROCESSING_RESULT"));
		}
		else
		{
			message.setText("Processing results...");  
		}
		message.repaint();
		this.repaint();
	}

	/**
	 * The text is updated before the owner is notified. The owner counts finished panels and swaps
	 * in its assembling message once every panel has reported.
	 */
	public void resultLoadComplete()
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJLabel)message).setText(new KeyString("T_RESULTS_DOWNLOADED"));
		}
		else
		{
			message.setText("Results downloaded.");  
		}
		message.repaint();
		this.repaint();

		rc.resultsDownloaded(this);
	}

	public void resultLoadFailed()
	{
		message.setText("Download interrupted, " + lastProgress + " result"
				+ Insight.pluralize(lastProgress) + " received.");

		message.repaint();
		this.repaint();
	}

	public void repaint()
	{
		super.repaint();
	}
}
