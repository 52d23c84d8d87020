/*
 * Shows one page of thumbnails in a panel with no layout manager, so every child is placed by hand
 * in positionComponents: a title strip with the selected-records label, two one-pixel rules, the
 * ThumbnailViewer, and the select-all and select-none buttons along the bottom. Paging requests
 * from the arrow commands or from pageChanged go through populateResults. That method moves the
 * ThumbnailViewPagePosition, empties the viewer and asks the ThumbnailView to fetch the page
 * starting at the paging panel's start. The fetched list comes back through populate, which wraps
 * each item as a PCThumbnail and clears the populating flag so the next page request is accepted.
 * Selection is not stored in this panel: every selection method reads the data editor window's
 * vector through getSelectionVector, so the list and image views share it.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.NoLayoutPanel;
import com.talrabex.insight.client.PagingControlPanel;
import com.talrabex.insight.client.PagingControlPanelListener;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.datawindow.MultilineLabel;
import com.talrabex.insight.client.groupworkspace.GroupThumbnail;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightSmartClientResults;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

/**
 * Displays a page of thumbnails with selection controls.
 */
public class ThumbnailViewPanel extends JPanel implements ActionListener, PagingControlPanelListener
{
	/**
	 * Loaded once when the class loads, and shared by every panel through createMenuButton.
	 */
	public static final ImageIcon FIRST_PAGE_ARROW 			= CoreUtilities.getIcon("images/passive-first-page-arrow.gif");
	public static final ImageIcon LEFT_ARROW 				= CoreUtilities.getIcon("images/passive-left-arrow.gif");
	public static final ImageIcon RIGHT_ARROW 				= CoreUtilities.getIcon("images/passive-right-arrow.gif");
	public static final ImageIcon LAST_PAGE_ARROW 			= CoreUtilities.getIcon("images/passive-last-page-arrow.gif");
	public static final ImageIcon ROLLOVER_FIRST_PAGE_ARROW = CoreUtilities.getIcon("images/rollover-first-page-arrow.gif");
	public static final ImageIcon ROLLOVER_LEFT_ARROW 		= CoreUtilities.getIcon("images/rollover-left-arrow.gif");
	public static final ImageIcon ROLLOVER_RIGHT_ARROW 		= CoreUtilities.getIcon("images/rollover-right-arrow.gif");
	public static final ImageIcon ROLLOVER_LAST_PAGE_ARROW	= CoreUtilities.getIcon("images/rollover-last-page-arrow.gif");
	public static final ImageIcon DISABLED_ARROW			= CoreUtilities.getIcon("images/disabled-arrow.gif");

	protected static final int SPACING = 0;
	/**
	 * Matches the fixed 50-record page that ThumbnailViewPagePosition uses in all of its
	 * arithmetic.
	 */
	protected static final int PAGE_SIZE = 50;
	public static final int TITLE_BAR_HEIGHT = 19;
	protected static final int BUTTON_SPACING = 10;
	protected static final int BUTTON_HEIGHT = 17;
	protected static final int BUTTON_WIDTH = 100;

	public static final String FIRST_PAGE_COMMAND = "first-page";
	public static final String PREV_PAGE_COMMAND = "previous-page";
	public static final String NEXT_PAGE_COMMAND = "next-page";
	public static final String LAST_PAGE_COMMAND = "last-page";

	protected ThumbnailView thumbnailView = null;
	protected List entityThumbnails;

    protected JLabel titleLabel;
    protected JPanel titlePanel;
    protected JLabel rule1;
    protected JLabel rule2;

    protected int leftInset = 20;
    protected int spacing = 9;

    protected PagingControlPanel pagingControlPanel = null;
    protected JLabel selectedRecordsLabel;
    protected JButton selectAllButton;
    protected JButton selectNoneButton;
	protected boolean fullLengthPosition = true;
    protected JLabel pleaseWait;

    protected ThumbnailViewer tv;

    /**
     * Set by populateResults and cleared only at the end of populate, so it spans the whole fetch
     * started by thumbnailView.goToPage.
     */
    protected boolean populating = false;

	protected ThumbnailViewPagePosition tvPagePosition = null;

	protected Vector selectionVector;

    public static void debugOut(String toDebug)
    {
		debugOut(toDebug, 2);
	}


    public static void debugOut(String toDebug, int debugLevel)
    {
		Debug.debugOut("ThumbnailViewPanel: " + toDebug, debugLevel);
	}

	/**
	 * This class is a panel that relies on positioning components manually to display properly. No LayoutManager is needed.
	 */
	public ThumbnailViewPanel(ThumbnailView tView, List entityThumbnails)
	{
		// A null layout manager means children appear only where positionComponents and
		// refreshSelectedRecordsLabel put them with explicit bounds.
		super(null);

		thumbnailView = tView;
		this.entityThumbnails = entityThumbnails;
		// The cast needs the list passed in to be a Vector; any other List type throws
		// ClassCastException here.
		selectionVector = (Vector)entityThumbnails;

    	// set up labels for display
		selectedRecordsLabel = new JLabel();
		titleLabel = new JLabel();
		pleaseWait = new JLabel("Please wait...");
		rule1 = new JLabel();
		rule2 = new JLabel();

		tvPagePosition = new ThumbnailViewPagePosition();

		// Created before the add calls below so that it can be added to the panel and then removed
		// and re-added during paging.
		tv = new ThumbnailViewer(this); // all thumbnails go directly in here
		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		// end label set up

		titleLabel = new JLabel();
		titlePanel = new NoLayoutPanel();
		titlePanel.add(selectedRecordsLabel);
		titlePanel.setBorder(null);

		// The variable named for select-all holds the select-none label and is given to
		// selectNoneButton, and the next string goes to selectAllButton, so each button gets the
		// label that matches its command.
		String selectAllButtonText = InsightResourceBundleManager.getInstance().getResourceString(
																"T_THUMBNAIL_VIEW_SELECT_NONE_BUTTON_LABEL",
																null,
													            null,
																"select none");

		String selectNoneButtonText = InsightResourceBundleManager.getInstance().getResourceString(
																"T_THUMBNAIL_VIEW_SELECT_ALL_BUTTON_LABEL",
																null,
													            null,
																"select all");

		selectNoneButton = SimpleComponent.createRolloverButton(selectAllButtonText, thumbnailView.COMMAND_SELECT_NONE, this, 0);
		selectAllButton = SimpleComponent.createRolloverButton(selectNoneButtonText, thumbnailView.COMMAND_SELECT_ALL, this, 0);

		// Kept hidden until positionComponents gives them a size and location, then made visible
		// there.
		selectNoneButton.setVisible(false);
		selectAllButton.setVisible(false);

		add(selectAllButton);
		add(selectNoneButton);
		add(titlePanel);
		add(rule1);
		add(rule2);
		add(tv);

		titlePanel.setOpaque(true);
		titleLabel.setOpaque(false);
		selectedRecordsLabel.setOpaque(false);
		selectedRecordsLabel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		selectedRecordsLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

		pleaseWait.setOpaque(true);
		rule1.setOpaque(true);
		rule2.setOpaque(true);

		updateStatus();
	}

	/**
	 * With no layout manager the button is sized to its icon. Its pressed icon is the passive
	 * icon, so only the rollover image changes on screen, and its clicks come back to
	 * actionPerformed as actionCommand.
	 */
	protected JButton createMenuButton(ImageIcon icon, ImageIcon rolloverIcon, String actionCommand)
	{
		JButton button = new JButton(icon);

		if (button != null)
		{
			button.setOpaque(false);
			button.setBorderPainted(false);
			button.setFocusPainted(false);
			button.setContentAreaFilled(false);
			button.setMargin(new Insets(0, 0, 0, 0));
			button.setRolloverIcon(rolloverIcon);
			button.setPressedIcon(icon);
			button.setActionCommand(actionCommand);
			button.addActionListener(this);
			button.setContentAreaFilled(false);
			button.setSize(icon.getIconWidth(), icon.getIconHeight());
		}

		return button;
	}

	/**
	 * assign the new records to the view
	 */
	public void populateResults(boolean forFirstTime, int newGoTo)
	{
		// Any request made while a page is still loading is dropped, so two quick next-page clicks
		// move only one page.
		if (!populating)
		{
			populating = true;

			pagingControlPanel.setEnabled(false);

			tv.removeAllThumbnails();
			remove(tv);

			// A first load goes back to page 1. Otherwise setPage ignores pages below 1 or above
			// the cached page count, and that count stays 1 after clearCounts until
			// getPageCount(true) or markPagePosition works it out again.
			if (forFirstTime)
			{
				tvPagePosition.clearCounts();
				pagingControlPanel.reset();
			}
			else
			{
				tvPagePosition.setPage(newGoTo);
			}

			positionComponents();
			updateStatus();
			repaint();
			Repainter.repaintImmediately();

			// The fetch offset is read from the paging control panel, not from tvPagePosition, so
			// the two must agree on the start.
			thumbnailView.goToPage(pagingControlPanel.getStart());
		}
	}

	/**
	 * Populate thumbnails and add them to view.
	 */
	public void populate(Vector theList)
	{
		// Undoes the removal of tv done in populateResults before the new thumbnails are added.
		remove(pleaseWait);
		tv.removeAllThumbnails();
		positionComponents();
		add(tv);
		tv.repaint();
		Repainter.repaintImmediately();

		// Worked out once for the whole list and passed unchanged with every thumbnail, so it is
		// true for each add whenever the list has at least one item.
		boolean hasItems = false;
		if (theList != null && theList.size() > 0)
		{
			hasItems = true;
		}

		// Group thumbnails and search records are wrapped in a new PCThumbnail. Any other element
		// must already be a PCThumbnail, or the cast throws. A null list adds nothing but still
		// lays out and repaints.
		for (int i = 0; theList != null && i < theList.size(); i++)
		{
			PCThumbnail temp;
			if (theList.get(i) instanceof GroupThumbnail)
			{
				temp = new PCThumbnail((GroupThumbnail)theList.get(i), tv);
				tv.addThumbnail(temp, hasItems);
			}
			else if (theList.get(i) instanceof InsightSmartClientResults)
			{
				InsightSmartClientResults searchRecord = (InsightSmartClientResults)theList.get(i);

				temp = new PCThumbnail(searchRecord, tv);
				tv.addThumbnail(temp, hasItems);
			}
			else
			{
				tv.addThumbnail((PCThumbnail)theList.get(i), hasItems);
			}
		}

		positionComponents();
		updateStatus();
		positionComponents();

		repaint();
		// Clearing this last lets populateResults accept the next paging request.
		populating = false;
	}

	/**
	 * Builds the status text from one-based positions. For example, with start 100, 50 thumbnails
	 * shown and 420 results, cur is 101 and the text is Records 101 - 150 of 420 after $S1, $S2
	 * and $S3 are filled in.
	 */
	public String getRangeData()
	{
		StringBuffer buf = new StringBuffer(30);
		int total = tvPagePosition.getResultCount();

		if (getShownElements() > 0)
		{
			int cur = tvPagePosition.getPosition();

			// With no result count recorded, the shown count stands in as the total: 12 thumbnails
			// from start 0 give Records 1 - 12 of 12.
			if (total == 0)
			{
				String[] dataElements = new String[3];
				dataElements[0] = cur + "";
				dataElements[1] = (cur + getShownElements() - 1 ) + "";
				dataElements[2] = getShownElements() + "";

				buf.append(InsightResourceBundleManager.getInstance().getResourceString(
																				"T_THUMBNAIL_VIEW_RECORD_STATUS_LABEL",
																				null,
																				dataElements,
																				"Records " +
																				cur + " - " +
																				(cur + getShownElements() - 1) +
																				" of  " + getShownElements()));
			}
			else
			{
				String[] dataElements = new String[3];
				dataElements[0] = cur + "";
				dataElements[1] = (cur + getShownElements() - 1 ) + "";
				dataElements[2] = total + "";

				buf.append(InsightResourceBundleManager.getInstance().getResourceString(
																				"T_THUMBNAIL_VIEW_RECORD_STATUS_LABEL",
																				null,
																				dataElements,
																				"Records $S1 - $S2 of $S3"));
			}
		}
		else
		{
			buf.append(InsightResourceBundleManager.getInstance().getResourceString(
																				"T_THUMBNAIL_VIEW_NO_RECORDS_STATUS_LABEL",
																				null,
																				null,
																				"No images"));
		}

		return buf.toString();
	}

	/**
	 * Counts the thumbnails now in the viewer, which can differ from the total result count held
	 * in tvPagePosition.
	 */
	public int getShownElements()
	{
		return tv.getThumbnailCount();
	}

	/**
	 * update status here
	 */
	public void updateStatus()
	{
		repaint();
		Repainter.repaintImmediately();
	}

	/**
	 * Lays out the title bar, rules, thumbnail viewer and selection buttons.
	 */
	public void positionComponents()
	{
		int pw = getWidth();
		int ph = getHeight();

		int spacing = 2;
		int x = getX();
		int y = getY();

		setActive(true);

		// now set the positions with gaps.
		rule1.setBounds(rule1.getBounds());
		rule1.setBounds(0, TITLE_BAR_HEIGHT , pw, 1);
		rule2.setBounds(0, ph - 21, pw , 1);
		tv.setBounds(0, TITLE_BAR_HEIGHT + 1 , pw, ph - 41);

		refreshSelectedRecordsLabel();
		//selectAllButton
		int buttonx = pw - (BUTTON_WIDTH * 2) - BUTTON_SPACING - spacing;
		int buttony = ph - BUTTON_HEIGHT;

		int buttonWidth = 0;

		// The division is done in int before it becomes a double, so it truncates: pw = 151 gives
		// 64. Wider panels are capped at 100.
		double calculated = (pw - 20 - spacing) / 2;
		buttonWidth = new Double(calculated).intValue();
		if (buttonWidth > BUTTON_WIDTH) buttonWidth = BUTTON_WIDTH;

		selectAllButton.setSize(buttonWidth, BUTTON_HEIGHT);
		selectAllButton.setLocation(buttonx, buttony);
		selectAllButton.setVisible(true);

		selectNoneButton.setSize(buttonWidth, BUTTON_HEIGHT);
		selectNoneButton.setLocation(buttonx + (buttonWidth + BUTTON_SPACING), buttony);
		selectNoneButton.setVisible(true);

		// Takes the same rectangle as the viewer, so the wait label covers the thumbnail area
		// whenever it is in the panel.
		pleaseWait.setBounds(0, TITLE_BAR_HEIGHT + 1 , pw, ph - 41);
		pleaseWait.setHorizontalAlignment(SwingConstants.CENTER);
		pleaseWait.setVerticalAlignment(SwingConstants.CENTER);
		repaint();
		Repainter.repaintImmediately();
    }

    public void refreshTitleBar()
    {
		int pw = getWidth();
		int spacing = 2;
		int localleftInset = pw - spacing;
		int ph = titleLabel.getPreferredSize().height;

		// The height of 19 matches TITLE_BAR_HEIGHT, so the title strip ends just above rule1.
		titlePanel.setBounds(0, 0, pw, 19);
		titleLabel.setSize(localleftInset - 18, ph);
		titleLabel.setLocation(16, 1);
	}

    /**
     * Picks the single or multiple selected-records string by the size of the shared selection,
     * for example 7 Records Selected, and then right-aligns the label 20 pixels from the panel
     * edge at the text's measured width.
     */
    public void refreshSelectedRecordsLabel()
    {
		String translatedString = "";

		if (getSelectionVector().size() > 0)
		{
			int pw = getWidth();
			if (getSelectionVector().size() > 1)
			{
				String[] dataElements = new String[1];
				dataElements[0] = new Integer(getSelectionVector().size()).toString();

				if (getSelectionVector().size() == 0)
				{
					translatedString = InsightResourceBundleManager.getInstance().getResourceString(
																		"T_THUMBNAIL_VIEW_MULTIPLE_AVAILABLE_RECORDS_LABEL",
																		null,
														            	dataElements,
																		getSelectionVector().size() +
																		" Records Available");

					selectedRecordsLabel.setText(translatedString);
				}
				else
				{
					translatedString = InsightResourceBundleManager.getInstance().getResourceString(
																"T_THUMBNAIL_VIEW_MULTIPLE_SELECTED_RECORDS_LABEL",
																null,
													            dataElements,
																getSelectionVector().size() +
																" Records Selected");

					selectedRecordsLabel.setText(translatedString);
				}

			}
			else
			{

				if (getSelectionVector().size() == 0)
				{
					translatedString = InsightResourceBundleManager.getInstance().getResourceString(
												            					"T_THUMBNAIL_VIEW_SINGLE_AVAILABLE_RECORDS_LABEL",
																				null,
													            				null,
																				"1 Record Available");
					selectedRecordsLabel.setText(translatedString);
				}
				else
				{
					translatedString = InsightResourceBundleManager.getInstance().getResourceString(
					            "T_THUMBNAIL_VIEW_SINGLE_SELECTED_RECORDS_LABEL",
					            null,
					            null,
					            "1 Record Selected");

					selectedRecordsLabel.setText(translatedString);
				}
			}

			// The width is measured with ALT_TITLE_FONT, so the label is sized for that font. With
			// pw = 500 and text 120 pixels wide, the label starts at x 360.
			int localleftInset2 = MultilineLabel.computeStringWidth(CollectionConfiguration.ALT_TITLE_FONT, selectedRecordsLabel.getText());
			selectedRecordsLabel.setBounds(pw - localleftInset2 - 20, 1, localleftInset2, 15);
			selectedRecordsLabel.setOpaque(true);
		}
		else
		{
			// With nothing selected the label collapses to zero size instead of being hidden.
			selectedRecordsLabel.setBounds(0, 0, 0, 0);
		}
    }

	/**
	 * Refreshes the title bar styling and requests focus for the viewer.
	 */
	public void setActive(boolean active)
	{
		refreshTitleBar();

		titleLabel.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));
		titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
		titleLabel.setVerticalAlignment(SwingConstants.CENTER);
		titleLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

		titlePanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		titleLabel.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));

		if (tv != null)
		{
		    tv.requestFocus();
		}

		titlePanel.repaint();
		titleLabel.repaint();
		Repainter.repaintImmediately();
    }

	/**
	 * Checks whether the thumbnail is selected
	 *
	 * @param		clickedOn		PCThumbnail that was clicked on
	 */
	public boolean selectionContains(PCThumbnail clickedOn)
	{
		return getSelectionVector().contains(clickedOn);
	}

	/**
	 * Select thumbnail
	 *
	 * @param		clickedOn		PCThumbnail that was clicked on
	 */
	public void addSelection(PCThumbnail clickedOn)
	{
		// Notifies the data editor window. Use the two-argument form with false to change many
		// thumbnails without a notification for each one.
		addSelection(clickedOn, true);
	}

	/**
	 * Select thumbnail
	 *
	 * @param		clickedOn		PCThumbnail that was clicked on
	 */
	public void addSelection(PCThumbnail clickedOn, boolean notify)
	{
		// Vector.add does not check for duplicates, so adding a thumbnail that is already selected
		// stores it twice.
		getSelectionVector().add(clickedOn);
		if (notify) thumbnailView.getDataEditorWindow().selectionChanged();
	}

	/**
	 * Does nothing.
	 *
	 * @param		clickedOn		PCThumbnail that was clicked on
	 */
	public void resetSelection(PCThumbnail clickedOn)
	{}

	/**
	 * Remove thumnail from selection
	 *
	 * @param		clickedOn		PCThumbnail that was clicked on
	 */
	public void removeSelection(PCThumbnail clickedOn)
	{
		removeSelection(clickedOn, true);
	}

	/**
	 * Remove thumnail from selection
	 *
	 * @param		clickedOn		PCThumbnail that was clicked on
	 */
	public void removeSelection(PCThumbnail clickedOn, boolean notify)
	{
		// Vector.remove takes out only the first equal element, so a thumbnail added twice stays
		// selected after one removal.
		getSelectionVector().remove(clickedOn);
		if (notify) thumbnailView.getDataEditorWindow().selectionChanged();
	}

	/**
	 * Returns the selected item list to none.
	 */
	public void deselectAllSelections()
	{
		// Clears the shared list and notifies the window before the viewer clears its selection
		// marks, so listeners see an empty selection first.
		getSelectionVector().clear();
		thumbnailView.getDataEditorWindow().selectionChanged();

		tv.deselectAllThumbnails();
	}

	/**
	 * @param select	<TT>true</TT> to select all, or <TT>false</TT> to deselect all
	 */
	protected void selectAll(boolean select)
	{
		tv.selectAllThumbnails(select);
	}

	/**
	 * Selects everything, even those not on this page of thumbnails.
	 * This method should only be called if the user wants to select every
	 * single thumbnail in the selection group.
	 */
	protected void selectEverything()
	{
		tv.selectEverything();
		thumbnailView.getDataEditorWindow().selectionChanged();
		refreshSelectedRecordsLabel();
	}

	/**
	 * Clears the selection and refreshes the selected records label.
	 */
	protected void selectNone()
	{
		deselectAllSelections();
		refreshSelectedRecordsLabel();
	}

    public void actionPerformed(ActionEvent event)
    {
        String command = event.getActionCommand();

        debugOut("ThumbnailViewPanel received action: " + command);
		// The wait cursor is shown around every command. A command that matches none of the
		// branches only turns the cursor on and off.
		InsightConstants.main.showWaitCursor(true);

		if (command.equals(FIRST_PAGE_COMMAND))
        {
            // Each paging command checks its bounds first, so first or previous on page 1 and next
            // or last on the last page do nothing. On page 3 of 5, previous loads page 2.
            if (tvPagePosition.getPageNumber() > 1)
            {
				populateResults(false, 1);
			}
        }
        else if (command.equals(PREV_PAGE_COMMAND))
        {
            if (tvPagePosition.getPageNumber() > 1)
            {
				populateResults(false, tvPagePosition.getPageNumber() - 1);
			}
        }
        else if (command.equals(NEXT_PAGE_COMMAND))
        {
            if (tvPagePosition.getPageNumber() < tvPagePosition.getPageCount())
            {
				populateResults(false, tvPagePosition.getPageNumber() + 1);
			}
        }
        else if (command.equals(LAST_PAGE_COMMAND))
        {
            if (tvPagePosition.getPageNumber() < tvPagePosition.getPageCount())
            {
				populateResults(false, tvPagePosition.getPageCount());
			}
        }
		else if (command.equals(thumbnailView.COMMAND_SELECT_NONE))
		{
			selectNone();
		}
		else if (command.equals(thumbnailView.COMMAND_SELECT_ALL))
		{
			selectAll(true);
		}
        else if (command.equals(thumbnailView.COMMAND_SELECT_EVERYTHING))
        {
            selectEverything();
        }

		InsightConstants.main.showWaitCursor(false);
    }

    /**
     * Resizes the panel and lays out its components again.
     *
     * @param   dim     The Dimension to set this panel to
     */
    public void setSize(Dimension dim)
    {
        super.setSize(dim);
        positionComponents();
    }

	/**
	 * Does nothing yet.
	 */
	public void exportXML()
	{
	}

	/**
	 * Gets the elements that may be acted on
	 */
	public Vector getSelectedEntities()
	{
		return getSelectionVector();
	}

	/**
	 * Method to get the proper selection vector.  We need to pull the selections from
	 * the DEW so that they are in sync between the list and images view.
	 */
	protected Vector getSelectionVector()
	{
		return thumbnailView.getDataEditorWindow().getSelectedCollectionObjects();
	}

	/**
	 * Paging panel callbacks follow the same path as the arrow commands and are likewise dropped
	 * while a page is loading.
	 */
	public void pageChanged(PagingControlPanel source, int newPage)
	{
		populateResults(false, newPage);
	}

}
