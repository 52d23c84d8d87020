/*
 * Swing panel with no layout manager that shows one page of thumbnails in a ThumbnailViewer, under
 * a title bar holding the selected-records count, between two rules, above select-all and
 * select-none buttons. positionComponents places every child by hand. Paging runs in two steps:
 * populateResults empties the viewer, updates the ThumbnailViewPagePosition and asks the
 * ThumbnailView for the page at the paging control's start. populate then fills the viewer with
 * the returned results and clears the populating flag. Selection is held by the data editor
 * window, and the add, remove and clear calls here change that vector and notify the window.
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
import javax.swing.border.MatteBorder;

/*
**  Container Widget that controls the display of the PC Data 
**  Viewing window and updates the labels at the bottom of the displayed screen.
**
*/ 
public class ThumbnailViewPanel extends JPanel
    implements ActionListener, PagingControlPanelListener
{

    public static void debugOut(String s)
    {
        debugOut(s, Debug.MEDIUM);
    }


	public static void debugOut(String s, int level)
	{
        Debug.debugOut("ThumbnailViewPanel: " + s, level);
	}


    /**
     * Paging arrow icons, loaded once when the class initializes; createMenuButton pairs a passive
     * icon with its rollover icon.
     */
    public static final ImageIcon FIRST_PAGE_ARROW = CoreUtilities.getIcon("images/passive-first-page-arrow.gif");
	public static final ImageIcon LEFT_ARROW = CoreUtilities.getIcon("images/passive-left-arrow.gif");
    public static final ImageIcon RIGHT_ARROW = CoreUtilities.getIcon("images/passive-right-arrow.gif");
    public static final ImageIcon LAST_PAGE_ARROW = CoreUtilities.getIcon("images/passive-last-page-arrow.gif");

    public static final ImageIcon ROLLOVER_FIRST_PAGE_ARROW = CoreUtilities.getIcon("images/rollover-first-page-arrow.gif");
	public static final ImageIcon ROLLOVER_LEFT_ARROW = CoreUtilities.getIcon("images/rollover-left-arrow.gif");
    public static final ImageIcon ROLLOVER_RIGHT_ARROW = CoreUtilities.getIcon("images/rollover-right-arrow.gif");
    public static final ImageIcon ROLLOVER_LAST_PAGE_ARROW = CoreUtilities.getIcon("images/rollover-last-page-arrow.gif");

    public static final ImageIcon DISABLED_ARROW = CoreUtilities.getIcon("images/disabled-arrow.gif");

	/**
	 * Margin on each side of a createMenuButton button; zero keeps the button exactly the size of
	 * its icon.
	 */
	protected static final int SPACING = 0;
	protected static final int PAGE_SIZE = 50;
	public static final int TITLE_BAR_HEIGHT = 19;
	
	protected static final int BUTTON_SPACING = 10;
	protected static final int BUTTON_HEIGHT = 17;
	protected static final int BUTTON_WIDTH = 100;
	
    /**
     * Action commands that actionPerformed matches to move to the first, previous, next or last
     * page.
     */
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

    protected JButton selectNoneButton;
	protected JButton selectAllButton;

	protected boolean fullLengthPosition = true;
	protected JLabel pleaseWait;

    protected ThumbnailViewer tv;

	/**
	 * Set by populateResults and cleared only at the end of populate. While it is set, further
	 * populateResults calls are ignored, so a second page request cannot start before the first
	 * page is filled.
	 */
	protected boolean populating = false;

	protected ThumbnailViewPagePosition tvPagePosition = null;

    protected Vector selectionVector;


    public ThumbnailViewPanel(ThumbnailView thumbnailView, List entityThumbnails)
    {
        // A null layout means every child's bounds must be set by hand, in positionComponents and
        // refreshTitleBar.
        super(null);

        this.thumbnailView = thumbnailView;
        this.entityThumbnails = entityThumbnails;
        
        selectionVector = (Vector)entityThumbnails;
        
		selectedRecordsLabel = new JLabel();
		titleLabel = new JLabel();
		pleaseWait = new JLabel("Please wait...");

		rule1 = new JLabel();
		rule2 = new JLabel();

		tvPagePosition = new ThumbnailViewPagePosition();

		tv = new ThumbnailViewer(this);


		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		titleLabel = new JLabel();
        titlePanel = new NoLayoutPanel();
        titlePanel.add(selectedRecordsLabel);
		titlePanel.setBorder(null);

		String selectNoneButtonLabel = InsightResourceBundleManager.getInstance().getResourceString(
				"T_THUMBNAIL_VIEW_SELECT_NONE_BUTTON_LABEL", null, null, "select none");
		String selectAllButtonLabel = InsightResourceBundleManager.getInstance().getResourceString(
				"T_THUMBNAIL_VIEW_SELECT_ALL_BUTTON_LABEL", null, null, "select all");

        selectNoneButton = SimpleComponent.createRolloverButton(
				selectNoneButtonLabel, ThumbnailView.COMMAND_SELECT_NONE, this, 0);
		selectAllButton = SimpleComponent.createRolloverButton(
				selectAllButtonLabel, ThumbnailView.COMMAND_SELECT_ALL, this, 0);

		// Hidden until positionComponents sizes and places them and makes them visible.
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
     * Builds a borderless, transparent icon button sized to the passive icon. It shows the
     * rollover icon on hover and the passive icon when pressed, and its clicks reach
     * actionPerformed with the given command.
     */
    protected JButton createMenuButton(ImageIcon passive, ImageIcon rollover, String action)
    {
        JButton aButton = new JButton(passive);

        if (aButton != null)
        {
            aButton.setOpaque(false);
            aButton.setBorderPainted(false);
            aButton.setFocusPainted(false);
            aButton.setContentAreaFilled(false);
            aButton.setMargin(new Insets(SPACING, SPACING, SPACING, SPACING));
            aButton.setRolloverIcon(rollover);
            aButton.setPressedIcon(passive);
            aButton.setActionCommand(action);
            aButton.addActionListener(this);
            aButton.setContentAreaFilled(false);
            aButton.setSize(passive.getIconWidth(), passive.getIconHeight());
        }

        return aButton;
    }


	/**
	 * Starts loading a page. A new search resets the page state and the paging control. Otherwise
	 * newPage goes to setPage, which ignores a number outside 1..page count. The viewer is
	 * detached, the panel repaints at once, and the ThumbnailView is asked for the data. The
	 * viewer is added back in populate.
	 */
	public void populateResults(boolean newSearch, int newPage)
	{
		if (!populating)
		{
			populating = true;

			// Disabled for as long as the page is loading.
			pagingControlPanel.setEnabled(false);

			tv.removeAllThumbnails();
			remove(tv);
			
			if (newSearch)
			{
				tvPagePosition.clearCounts();
				pagingControlPanel.reset();
			}
			else
			{
				tvPagePosition.setPage(newPage);
			}
			
			positionComponents();
			updateStatus();
			repaint();
			Repainter.repaintImmediately();

		    // The offset is taken from the paging control, not from tvPagePosition.
		    thumbnailView.goToPage(pagingControlPanel.getStart());
		}
	}
	
	/**
	 * Fills the viewer with a fetched page. GroupThumbnail and InsightSmartClientResults elements
	 * are wrapped in new PCThumbnails; any other element is cast to PCThumbnail. A null or empty
	 * vector leaves the viewer empty.
	 */
	public void populate(Vector results)
	{
		remove(pleaseWait);
		tv.removeAllThumbnails();

		positionComponents();

		
		// The viewer is re-added before thumbnails are added, so they appear in a panel that is
		// already attached.
		add(tv);
		tv.repaint();
		Repainter.repaintImmediately();

		

		// True for any non-empty result, and passed unchanged with every thumbnail added.
		boolean thumbsFound = false;
		if (results != null && results.size() > 0){
		    thumbsFound = true;
		}

        for (int i = 0; results != null && i < results.size(); ++i)
        {
            if(results.get(i) instanceof GroupThumbnail)
            {
                PCThumbnail newThumbnail = new PCThumbnail((GroupThumbnail)results.get(i), tv);
                tv.addThumbnail(newThumbnail, thumbsFound);
            }
            else if (results.get(i) instanceof InsightSmartClientResults){
                InsightSmartClientResults iscr =  (InsightSmartClientResults) results.get(i);

                PCThumbnail newThumbnail = new PCThumbnail(  iscr, tv);
                tv.addThumbnail(newThumbnail, thumbsFound);
                
    		}
    		else
            {
                tv.addThumbnail((PCThumbnail)results.get(i), thumbsFound);
            }
        }

		positionComponents();
		updateStatus();

		positionComponents();

		repaint();
		// Clearing the flag lets the next populateResults call run.
		populating = false;


	}


	/**
	 * Builds the status text from the thumbnails shown and the stored result count. Example: start
	 * 50, 25 shown, result count 75 gives position 51, last 51+25-1=75, total 75, so "Records 51 -
	 * 75 of 75". An empty viewer gives the no-records text.
	 */
	public String getRangeData()
	{
		StringBuffer toReturn = new StringBuffer(30);
		int totalThumbs = tvPagePosition.getResultCount();
		String[] recordNumbers;

		if (getShownElements() > 0)
		{
			int position = tvPagePosition.getPosition();

			// With no stored result count, the number of thumbnails shown is used as the total.
			if (totalThumbs == 0)
			{
				String search = "Records "+position+" - "+
										   (position+getShownElements() -1)+
										   " of  "+getShownElements() ;
				
				recordNumbers = new String[]{position+"",
											 (position+getShownElements() - 1) + "",
											 getShownElements() + ""
											};

				toReturn.append(InsightResourceBundleManager.getInstance().getResourceString("T_THUMBNAIL_VIEW_RECORD_STATUS_LABEL",
																				null, recordNumbers, search));
			}
			else
			{
				// First, last and total, in the same order as $S1, $S2 and $S3 in the fallback
				// text.
				recordNumbers = new String[]
						{position+"",
						 (position+getShownElements() - 1)+"",
						 totalThumbs+""
						};

				toReturn.append(InsightResourceBundleManager.getInstance().getResourceString("T_THUMBNAIL_VIEW_RECORD_STATUS_LABEL",
																	null, recordNumbers, "Records $S1 - $S2 of $S3"));
			}
		}
		else
		{
			toReturn.append(InsightResourceBundleManager.getInstance().getResourceString(
					"T_THUMBNAIL_VIEW_NO_RECORDS_STATUS_LABEL", null, null, "No images"));
		}

		return toReturn.toString();
	}


    /**
     * Counts thumbnails in the viewer, not tvPagePosition's page length.
     */
    public int getShownElements()
    {
        return tv.getThumbnailCount();
    }


	/**
	 * Only repaints, including an immediate repaint. No label text is changed here.
	 */
	public void updateStatus()
	{ 
		repaint();
		Repainter.repaintImmediately();
	}

    /**
     * Lays out children from the current size. The title bar is refreshed through setActive, rule1
     * sits just under the 19-pixel title bar, and the viewer starts at y 20. Example w 600, h 400:
     * viewer 0,20,600,359, so it ends at 379, where rule2 lies at h-21.
     */
    public void positionComponents()
	{
		int w = getWidth();
		int h = getHeight();
		int x = getX();
		int y = getY();

		int outerMargin = 19;
		setActive(true);

		rule1.setBounds(rule1.getBounds());
		rule1.setBounds(0,TITLE_BAR_HEIGHT, w, 1);

		rule2.setBounds(0, h - 21, w, 1);
		tv.setBounds(0, 20, w, h - outerMargin - 22);

		refreshSelectedRecordsLabel();

	    int firstPageX = 2;
		// Despite its name, this x places selectAllButton; select-none follows it. Example w 600:
		// x = 600-200-10-2 = 388, y = 400-17 = 383.
		int selectNoneX = w - BUTTON_WIDTH*2 - BUTTON_SPACING - firstPageX;
		int selectNoneY = h - BUTTON_HEIGHT;
		
		int buttonWidth = 0;
		int spaceLeft = w - 20 - firstPageX;
		
		// The integer division happens before the Double, so this is spaceLeft/2 truncated, capped
		// at 100. Example w 600: spaceLeft 578 gives 289, capped to 100. Buttons end at
		// 388+100+10+100 = 598, leaving 2 pixels at the right edge.
		buttonWidth = new Double(spaceLeft / 2).intValue();
		if (buttonWidth > BUTTON_WIDTH) buttonWidth = BUTTON_WIDTH;

		selectAllButton.setSize(buttonWidth, BUTTON_HEIGHT);
		selectAllButton.setLocation(selectNoneX, selectNoneY);
		selectAllButton.setVisible(true);

		selectNoneButton.setSize(buttonWidth, BUTTON_HEIGHT);
		selectNoneButton.setLocation(selectNoneX + buttonWidth + BUTTON_SPACING, selectNoneY);
		selectNoneButton.setVisible(true);

		// Given the same rectangle as the viewer, so the wait text would fill the thumbnail area.
		pleaseWait.setBounds(0, 20, w, h - outerMargin - 22);
		pleaseWait.setHorizontalAlignment(JLabel.CENTER);
		pleaseWait.setVerticalAlignment(JLabel.CENTER);

		repaint();
		Repainter.repaintImmediately();
	}


	/**
	 * The title panel spans the full width at 19 pixels high. The title label starts at x 16 and
	 * is 20 pixels narrower than the panel, so 580 wide when the panel is 600.
	 */
	public void refreshTitleBar()
	{
		int panelWidth = getWidth();
        int xPos = panelWidth;
        xPos -= 2;
		int labelHeight = titleLabel.getPreferredSize().height;
        titlePanel.setBounds(0, 0, panelWidth, TITLE_BAR_HEIGHT);
        titleLabel.setSize((xPos - 18), labelHeight);
        titleLabel.setLocation(16, 1);
	}


	/**
	 * Any selection gives the selected-records text: the plural key with the count as its argument
	 * when more than one is selected, otherwise the singular key. An empty selection collapses the
	 * label to zero bounds, so nothing is shown.
	 */
	public void refreshSelectedRecordsLabel()
	{
		String[] selectedLabelStrings ={"0"};

		if (getSelectionVector().size() > 0)
		{
			int w = getWidth();

			if (getSelectionVector().size() > 1)
			{
				selectedLabelStrings = new String[]{new Integer(getSelectionVector().size()).toString()};

				if (getSelectionVector().size() == 0)
				{
					selectedRecordsLabel.setText(InsightResourceBundleManager.getInstance().getResourceString(
							"T_THUMBNAIL_VIEW_MULTIPLE_AVAILABLE_RECORDS_LABEL", null, selectedLabelStrings,
							getSelectionVector().size() + " Records Available"));
				}
				else
				{
					selectedRecordsLabel.setText(InsightResourceBundleManager.getInstance().getResourceString(
							"T_THUMBNAIL_VIEW_MULTIPLE_SELECTED_RECORDS_LABEL", null, selectedLabelStrings,
							getSelectionVector().size() + " Records Selected"));
				}
			}
			else
			{
				if (getSelectionVector().size() == 0)
				{
					selectedRecordsLabel.setText(InsightResourceBundleManager.getInstance().getResourceString(
							"T_THUMBNAIL_VIEW_SINGLE_AVAILABLE_RECORDS_LABEL", null, null,
							"1 Record Available"));
				}
				else
				{
					selectedRecordsLabel.setText(InsightResourceBundleManager.getInstance().getResourceString(
							"T_THUMBNAIL_VIEW_SINGLE_SELECTED_RECORDS_LABEL", null, null,
							"1 Record Selected"));
				}
			}

			int selectedRecordsTextWidth = MultilineLabel.computeStringWidth(
                    CollectionConfiguration.ALT_TITLE_FONT, selectedRecordsLabel.getText());
			// Right-aligned 20 pixels from the edge, using the width measured in ALT_TITLE_FONT.
			// Example: panel 600 and text 120 give x 460.
			selectedRecordsLabel.setBounds(w - selectedRecordsTextWidth - 20, 1,
										   selectedRecordsTextWidth, 15);
			selectedRecordsLabel.setOpaque(true);
		}
		else
		{
			selectedRecordsLabel.setBounds(0, 0, 0, 0);
		}
	}


    /**
     * Call this method to have an open collection show itself as an activated component
     */
    public void setActive(boolean newActive)
    {
        // Re-lays the title bar, reapplies its colors and gives the viewer keyboard focus, then
        // repaints at once.
        refreshTitleBar();
		titleLabel.setBorder(new MatteBorder(1,1,1,1,CollectionConfiguration.WINDOW_BACKGROUND));
        titleLabel.setHorizontalAlignment(JLabel.LEFT);
        titleLabel.setVerticalAlignment(JLabel.CENTER);
        titleLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
        titlePanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		titleLabel.setBorder(new MatteBorder(1,1,1,1,CollectionConfiguration.WINDOW_BACKGROUND));

		if (tv != null)
		{
			tv.requestFocus();
		}
        
 		titlePanel.repaint();
 		titleLabel.repaint();
		Repainter.repaintImmediately();
    }


    /**
     * Checks the window's selection vector; the window is not notified.
     */
    public boolean selectionContains(PCThumbnail thumb)
    {
        return getSelectionVector().contains(thumb);
    }


    public void addSelection(PCThumbnail thumb)
    {
		addSelection(thumb, true);
    }


	/**
	 * With update false the window is not notified, so a caller can change several items and
	 * notify once.
	 */
	public void addSelection(PCThumbnail thumb, boolean update)
	{
        getSelectionVector().add(thumb);
        
        if (update)
        {
        	thumbnailView.getDataEditorWindow().selectionChanged();
        }
	}


	public void resetSelection(PCThumbnail thumb)
	{
	}
	

    public void removeSelection(PCThumbnail thumb)
    {
		removeSelection(thumb, true);
    }


	public void removeSelection(PCThumbnail thumb, boolean update)
	{
        getSelectionVector().remove(thumb);
        
        if (update)
        {
		    thumbnailView.getDataEditorWindow().selectionChanged();
		}
	}


    /**
     * Clears the window's selection and notifies it, then clears the selected look of the
     * thumbnails in the viewer.
     */
    public void deselectAllSelections()
    {
        getSelectionVector().clear();
        thumbnailView.getDataEditorWindow().selectionChanged();

        tv.deselectAllThumbnails();
    }


	/**
	 * Delegates to the viewer. Unlike selectEverything, it neither notifies the window nor
	 * refreshes the label here.
	 */
	protected void selectAll(boolean select)
	{
		tv.selectAllThumbnails(select);
	}


	/**
	 * Select all thumbnails in the entire result set, not just those
	 * currently displayed
	 */
	protected void selectEverything()
	{
		tv.selectEverything();
		thumbnailView.getDataEditorWindow().selectionChanged();
		refreshSelectedRecordsLabel();
	}


	/**
	 * De-select all thumbnails in the entire result set, not just those
	 * currently displayed
	 */
	protected void selectNone()
	{
		deselectAllSelections();
		refreshSelectedRecordsLabel();
	}


    /**
     * Dispatches button commands while the wait cursor is shown. Each paging command acts only
     * when a move is possible: previous on page 1 or next on page 3 of 3 does nothing.
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        debugOut("ThumbnailViewPanel received action: " + command);

		InsightConstants.main.showWaitCursor(true);

        if (command.equals(FIRST_PAGE_COMMAND))
		{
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
            // The page count compared here is the value cached by the last markPagePosition.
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
		else if (command.equals(ThumbnailView.COMMAND_SELECT_NONE))
		{
			selectNone();
		}
		else if (command.equals(ThumbnailView.COMMAND_SELECT_ALL))
		{
			selectAll(true);
		}
        else if (command.equals(ThumbnailView.COMMAND_SELECT_EVERYTHING))
		{
			selectEverything();
		}

		InsightConstants.main.showWaitCursor(false);
    }


	/**
	 * Overridden so that sizing through setSize(Dimension) also lays out the children again.
	 */
	public void setSize(Dimension d)
	{
		super.setSize(d);

		positionComponents();
	}


	public void exportXML()
	{
	}
	             
	             
    public Vector getSelectedEntities()
    {
		return getSelectionVector();
    }


    /**
     * Fetched fresh from the data editor window on every call, so selection changes made there are
     * seen here.
     */
    protected Vector getSelectionVector()
    {
        return thumbnailView.getDataEditorWindow().getSelectedCollectionObjects();
    }

    /**
     * Paging control callback; loads the chosen page the same way the arrow commands do.
     */
    public void pageChanged(PagingControlPanel ctrlPanel, int pageNumber)
    {
        populateResults(false, pageNumber);
    }
}
