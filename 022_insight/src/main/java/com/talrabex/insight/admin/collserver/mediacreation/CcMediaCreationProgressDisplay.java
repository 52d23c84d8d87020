package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.VerticalStackResizeWidthLayout;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Provides a visual display of the progress of the batch media creation process.
 *
 * @see     CcMediaCreator
 */
public class CcMediaCreationProgressDisplay extends JPanel
{
	/**
	 * The default size for the panel.
	 */
	protected static final Dimension DEFAULT_SIZE = new Dimension(340, 200);
	/**
	 * The common height of the progress bar.
	 */
	protected static final int PROGRESS_BAR_HEIGHT = 25;

	/**
	 * The media creator that is creating the media, so its progress can be tracked.
	 */
	protected CcMediaCreator mediaCreator;
	/**
	 * The current media record that is being created.
	 */
	protected CcMediaSourceRecord currentMedia = null;
	/**
	 * The thumbnail of the current media record being processed.
	 */
	protected JLabel thumbLabel = createLabel("");
	/**
	 * This label describes the source file currently being processed.
	 */
	protected JLabel sourceFileLabel = createLabel("Source file:", SwingConstants.LEFT);
	/**
	 * This label contains the source filename of the current media record being processed.
	 */
	protected JLabel sourceFileValueLabel = createLabel("", SwingConstants.LEFT);
	/**
	 * This label describes the current media being processed.
	 */
	protected JLabel mediaIDLabel = createLabel("Media ID:", SwingConstants.LEFT);
	/**
	 * This label contains the record id of the current media being created.
	 */
	protected JLabel mediaIDValueLabel = createLabel("", SwingConstants.LEFT);
	/**
	 * This label displays a message corresponding to the current process.
	 */
	protected JLabel messageLabel = createLabel("Preparing for media creation.", SwingConstants.LEFT);
	/**
	 * This label describes the current media resolution size being processed.
	 */
	protected JLabel sizeLabel = createLabel("Resolution size:", SwingConstants.LEFT);
	/**
	 * This label contains the current media resolution size being processed.
	 */
	protected JLabel sizeValueLabel = createLabel("", SwingConstants.LEFT);
	/**
	 * This label describes the filename of the media being created.
	 */
	protected JLabel destFileLabel = createLabel("Output file:", SwingConstants.LEFT);
	/**
	 * This label contains the name of the filename of the media being created.
	 */
	protected JLabel destFileValueLabel = createLabel("", SwingConstants.LEFT);
	/**
	 *  This label describes the width of the media being created.
	 */
	protected JLabel destWidthLabel = createLabel("Width:", SwingConstants.LEFT);
	/**
	 * This label displays the width of the media being created.
	 */
	protected JLabel destWidthValueLabel = createLabel("", SwingConstants.LEFT);
	/**
	 * This label describes the height of the media being created.
	 */
	protected JLabel destHeightLabel = createLabel("Height:", SwingConstants.LEFT);
	/**
	 *  This label displays the height of the media being created.
	 */
	protected JLabel destHeightValueLabel = createLabel("", SwingConstants.LEFT);
	/**
	 * This label describes the amount of media completed.
	 */
	protected JLabel completedLabel = createLabel("Media completed:", SwingConstants.LEFT);
	/**
	 * This label displays the amount of media completed.
	 */
	protected JLabel completedValueLabel = createLabel("", SwingConstants.LEFT);
	/**
	 * This label describes the amount of media remaining.
	 */
	protected JLabel remainingLabel = createLabel("Media remaining:", SwingConstants.LEFT);
	/**
	 * This label displays the amount of media remaining.
	 */
	protected JLabel remainingValueLabel = createLabel("", SwingConstants.LEFT);
	/**
	 * The progress bar for the process.
	 */
	protected JProgressBar progressBar;
	/**
	 * This panel contains the components that describe the current thumbnail.
	 */
	protected JPanel thumbnailPanel;
	/**
	 * This panel contains the components that describe the current source file.
	 */
	protected JPanel sourcePanel;
	/**
	 * This panel contains the components that describe the current output file.
	 */
	protected JPanel outputPanel;
	/**
	 * This panel contains the components that describe the overall progress.
	 */
	protected JPanel overallProgressPanel;

	/**
	 * Creates a new CcMediaCreationProgressDisplay and associates it with the given media creator.
	 *
	 * @param mediaCreator The media creator to use to get the progress for the panels.
	 */

	public CcMediaCreationProgressDisplay(CcMediaCreator mediaCreator)
	{
		this.mediaCreator = mediaCreator;
		initialize();
	}

	/**
	 * Initializes the panel.
	 */

	protected void initialize()
	{
		setSize(DEFAULT_SIZE);
		// No layout manager; the components are laid out manually in doLayout().
		setLayout(null);
		setBorder(new EmptyBorder(5, 5, 5, 5));

		// For panel interiors.
		Insets i = new Insets(3, 3, 3, 3);
		// Line frame border with an empty border on the inside.
		CompoundBorder b = new CompoundBorder(BorderFactory.createLineBorder(MetalLookAndFeel.getPrimaryControl()),
		                                      new EmptyBorder(i));

		// Thumbnail panel.
		// Sets the layout manager to a border layout with 2px horizontal and vertical gaps between items on it.
		thumbnailPanel = new JPanel(new BorderLayout(2, 2));
		// 1px line border on left and top, in the primary control color.
		thumbnailPanel.setBorder(new MatteBorder(1, 1, 0, 0, MetalLookAndFeel.getPrimaryControl()));
		// Adds just the thumbnail label to this panel in the center of the thumbnail panel's border layout.
		thumbnailPanel.add(thumbLabel, BorderLayout.CENTER);
		add(thumbnailPanel);

		// Source media panel.
		// Creates the panel to contain the labels showing the source media.
		sourcePanel = new JPanel(new GridLayout(2, 2, 5, 3));
		// Framed border.
		sourcePanel.setBorder(b);
		// Starts creating the 2x2 grid.
		sourcePanel.add(sourceFileLabel);
		// Left column has labels describing the corresponding right column's value labels.
		// Right column has value labels that show the current status of the corresponding left column labels.
		sourcePanel.add(sourceFileValueLabel);
		sourcePanel.add(mediaIDLabel);
		sourcePanel.add(mediaIDValueLabel);
		add(sourcePanel);

		// Message label.
		// 1px line border on left, top and right.
		messageLabel.setBorder(new CompoundBorder(new MatteBorder(1, 1, 0, 1, MetalLookAndFeel.getPrimaryControl()),
		                                          new EmptyBorder(i)));
		add(messageLabel);

		// Destination media panel.
		// Creates the panel to contain the labels showing the output media.
		outputPanel = new JPanel(new GridLayout(4, 2, 5, 3));
		// 1px line border on left and right, in the primary control color.
		outputPanel.setBorder(new CompoundBorder(new MatteBorder(0, 1, 0, 1, MetalLookAndFeel.getPrimaryControl()),
		                                          new EmptyBorder(i)));
		// Starts creating the 4x2 grid.
		outputPanel.add(sizeLabel);
		// Right column has value labels that correspond to the left column's labels.
		outputPanel.add(sizeValueLabel);
		outputPanel.add(destFileLabel);
		outputPanel.add(destFileValueLabel);
		outputPanel.add(destWidthLabel);
		outputPanel.add(destWidthValueLabel);
		outputPanel.add(destHeightLabel);
		outputPanel.add(destHeightValueLabel);
		add(outputPanel);

		// Overall progress panel.
		// This panel holds the completed and remaining counts.
		JPanel p = new JPanel(new GridLayout(2, 2, 5, 3));
		// Starts creating the 2x2 grid.
		p.add(completedLabel);
		// Right column has value labels that correspond to the left column's labels.
		p.add(completedValueLabel);
		p.add(remainingLabel);
		p.add(remainingValueLabel);
		// Sized now since the stack layout uses each child's current size.
		p.setSize(p.getPreferredSize());

		// Progress bar.
		// Sets the minimum to 0 and the maximum to 100, 100 being 100%.
		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		// Only the height matters here; the vertical stack layout resets the width to the panel's
		// width.
		progressBar.setSize(5, PROGRESS_BAR_HEIGHT);

		// Creates the VerticalStackResizeWidthLayout and sets a 3px vertical gap between the panel and progress bar.
		overallProgressPanel = new JPanel(new VerticalStackResizeWidthLayout(3));
		overallProgressPanel.setBorder(b);
		overallProgressPanel.add(p);
		overallProgressPanel.add(progressBar);
		// Adds the overall progress panel to us in the 0th component position.
		add(overallProgressPanel, 0);
	}

	/**
	 * doLayout is reimplemented to manually layout the components within the panel because there is not a real combinaton of layout managers
	 * that we can use to have the needed effect.
	 */

	public void doLayout()
	{
		// Gap between the panels.
		int gap = 0;

		// Bounds for the panels within us.
		Insets i = getInsets();
		int left = i.left;
		int top = i.top;
		int w = getWidth() - i.left - i.right;
		int h = getHeight() - i.top - i.bottom;

		// Overall progress panel, placed at the bottom.
		// Since the overall progress panel has two components within itself using the
		// VerticalStackResizeWidthLayout Panel, it has to be re-laid out manually so its appearance changes.
		overallProgressPanel.setBounds(left, getHeight() - i.bottom - overallProgressPanel.getPreferredSize().height, w, getHeight() - i.bottom - (getHeight() - i.bottom - overallProgressPanel.getPreferredSize().height));
		// The panel's bottom edge sits on the inner bottom inset; its height is its preferred
		// height, which the long height expression reduces to. It is laid out at once because
		// later bounds depend on its y position.
		overallProgressPanel.doLayout();

		// Thumbnail panel. Its width is the first resolution pixel size plus a margin.
		thumbnailPanel.setBounds(left, top, CcBatchProfileResolution.PIXEL_SIZES[0] + 5, overallProgressPanel.getY() - gap - left);
		thumbnailPanel.doLayout();

		// Prepares the x and width for the three components to be laid out from the right side of the thumbnail panel.
		int x = left + thumbnailPanel.getWidth() + gap;
		// The remaining width to the right of the thumbnail column, e.g. panel width 340, right
		// inset 5, x 200 gives 135.
		w = getWidth() - i.right - x;

		// Source panel.
		sourcePanel.setBounds(x, top, w, sourcePanel.getPreferredSize().height);
		sourcePanel.doLayout();

		// Message label.
		messageLabel.setBounds(x, overallProgressPanel.getY() - gap - messageLabel.getPreferredSize().height, w, messageLabel.getPreferredSize().height);
		messageLabel.doLayout();

		// Output panel.
		outputPanel.setBounds(x, sourcePanel.getY() + sourcePanel.getHeight() + gap, w, messageLabel.getY() - gap - (sourcePanel.getY() + sourcePanel.getHeight() + gap));
		outputPanel.doLayout();

		// No need to manually layout the content panels because the default layout manager takes care of them.
	}

	/**
	 * Sets the current media record, used to update the progress display.
	 *
	 * @param m The current media record to be processed.
	 *
	 * @see CcMediaSourceRecord
	 */

	public void setCurrentMedia(CcMediaSourceRecord m)
	{
		// This uncaches the thumbnail icon so that the memory used by it can be freed.
		if (currentMedia != null)
			currentMedia.flushThumbnailImages();

		// Null clears all per-media labels in updateProgress.
		currentMedia = m;
		updateProgress();
	}

	/**
	 * Sets the status message in the label.
	 *
	 * @param message  The new message to place on the status label.
	 */

	public void setStatusMessage(String message)
	{
		messageLabel.setText(message);
		updateProgress();
	}

	/**
	 * This is the main method that updates the progress display. It updates the display information,
	 * retrieves progress information from the associated CcMediaCreator and updates the progress bar.
	 */

	public void updateProgress()
	{
		// Sets up thumbnail label.
		if (currentMedia == null)
		{
			thumbLabel.setText(null);
			thumbLabel.setIcon(null);
		}
		// Without a thumbnail image, use the source filename, otherwise display the thumbnail.
		else if (currentMedia.getThumbnailImage() == null)
		{
			thumbLabel.setText(currentMedia.getSrcFilename());
			thumbLabel.setIcon(null);
		}
		else
		{
			thumbLabel.setText(null);
			thumbLabel.setIcon(currentMedia.getThumbnailImage());
		}
		thumbLabel.repaint();

		// Sets up remaining labels.
		sourceFileValueLabel.setText((currentMedia == null) ? "" : currentMedia.getSrcFilename());
		mediaIDValueLabel.setText((currentMedia == null) ? "" : currentMedia.getDestMediaID() + "");
		sizeValueLabel.setText((currentMedia == null) ? "" : currentMedia.getResolutionSize() + "");
		destFileValueLabel.setText((currentMedia == null) ? "" : currentMedia.getDestFilename());
		destWidthValueLabel.setText((currentMedia == null) ? "" : currentMedia.getDestWidth() + "");
		destHeightValueLabel.setText((currentMedia == null) ? "" : currentMedia.getDestHeight() + "");

		// Sets up the minimum and maximum values for the progress bar.
		progressBar.setString(null);
		// The bar range comes from the creator, so the 0..100 set at construction only holds until
		// the first update.
		progressBar.setMinimum(mediaCreator.getProgressMin());
		progressBar.setMaximum(mediaCreator.getProgressMax());
		progressBar.setValue(mediaCreator.getProgressCurrent());
		completedValueLabel.setText(mediaCreator.getCompletedImageCount() + "");
		remainingValueLabel.setText(mediaCreator.getRemainingImageCount() + "");
		repaint();
	}

	/**
	 * Sets up the display when the batch has completed processing.
	 */

	public void batchProcessComplete()
	{
		debugOut("in batchProcessComplete()");

		// Sets the minimum and maximum values for the progress bar.
		messageLabel.setText("Complete.");
		progressBar.setString("COMPLETE");
		progressBar.setMinimum(mediaCreator.getProgressMin());
		progressBar.setMaximum(mediaCreator.getProgressMax());
		// The value is forced to the maximum so the bar reads full even if the creator's current
		// value lags.
		progressBar.setValue(mediaCreator.getProgressMax());
		completedValueLabel.setText("" + mediaCreator.getCompletedImageCount());
		// Remaining is shown as 0 rather than read from the creator.
		remainingValueLabel.setText("0");
		repaint();
	}

	/**
	 * This method is a general way for creating labels.
	 * By default it uses centered alignment.
	 *
	 * @param s  The label's text
	 *
	 * @return   The created label
	 */

	protected JLabel createLabel(String s)
	{
		// Both alignments default to centered, used for the thumbnail label.
		return createLabel(s, SwingConstants.CENTER, SwingConstants.CENTER);
	}

	/**
	 * This method is a general way for creating labels.
	 * By default it uses centered vertical alignment.
	 *
	 * @param s  The label's text
	 * @param horizontalAlignment  Horizontal alignment
	 *
	 * @return   The created label
	 */

	protected JLabel createLabel(String s, int horizontalAlignment)
	{
		return createLabel(s, horizontalAlignment, SwingConstants.CENTER);
	}

	/**
	 * This method is a general way for creating labels.
	 *
	 * @param s  The label's text
	 * @param horizontalAlignment  Horizontal alignment
	 * @param verticalAlignment    Vertical alignment
	 *
	 * @return   The created label
	 */

	protected JLabel createLabel(String s, int horizontalAlignment, int verticalAlignment)
	{
		JLabel l = new JLabel(s);
		// Sized to the preferred size of the initial text; later text changes do not resize the
		// label.
		l.setSize(l.getPreferredSize());
		l.setHorizontalAlignment(horizontalAlignment);
		l.setVerticalAlignment(verticalAlignment);

		return l;
	}

	/**
	 * Prints a standard header with the class name to the debug output, with a level of 2.
	 *
	 * @param message The message to print to the debug output.
	 */

	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 * Prints a standard header with the class name to the debug output.
	 *
	 * @param message The message to print to the debug output.
	 * @param level The level of the message.
	 */

	public static void debugOut(String message, int level)
	{
		Debug.debugOut("CcMediaCreationProgressDisplay: " + message, level);
	}
}
