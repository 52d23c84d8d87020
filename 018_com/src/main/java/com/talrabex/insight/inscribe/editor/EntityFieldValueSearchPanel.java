package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.PagingControlPanel;
import com.talrabex.insight.client.PagingControlPanelListener;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.inscribe.EntitySearchController;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedePreferences;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWindowListener;
import com.talrabex.insight.inscribe.ResultsController;
import com.talrabex.insight.inscribe.SearchListener;
import com.talrabex.insight.inscribe.layouts.VerticalStackResizeWidthLayout;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * This is a class used to display the results produced by a search in inscribe.
 */
public class EntityFieldValueSearchPanel
	extends JPanel
	implements ActionListener, KeyListener, DocumentListener,
			PagingControlPanelListener, SearchListener, MedeWindowListener
{

	/** The result number of rows to display per page. */
	public static final int PAGE_SIZE = 20;

	protected static final int SPACING = 0;
	protected static final int TOP_PANEL_HEIGHT = 30;
	protected static final int LOWER_PANEL_MIN_HEIGHT = 100;
	protected static final int TOP_BUTTON_WIDTH = 50;
	protected static final int ELEMENT_MIN_WIDTH = 100;
	protected static final int COMPONENT_MIN_X_SPACE = 5;

	protected static final int TOP_BUTTON_HEIGHT = 20;
	protected static final int SEPARATOR_HEIGHT = 2;

	protected static final String COMMAND_FIND = "command-find";


	protected EntityFieldValueSearchWindow parentWindow;


	/**
	 * Custom debug output method.
	 *
	 * @param message  the message to display.
	 */
	public static void debugOut(String message) {
		debugOut(message, Debug.MEDIUM);
	}


	/**
	 * Custom debug output method.
	 *
	 * @param message  the message to display.
	 * @param debugFlag  The level at which to display this message.
	 */
	public static void debugOut(String message, int debugFlag) {
		Debug.debugOut("EntityFieldValueSearchPanel: " + message, debugFlag);
	}


	protected EntityFieldValueSearchThumbnail activeThumb = null;

	protected EntityType entityType;
	protected String entityTypeDisplayName;

	protected Field searchField;
	protected String searchFieldDisplayName = "[unknown]";
	protected int searchFieldID;

	protected String searchValue;


	protected JLabel fieldLabel;
	protected JTextComponent searchTextArea;
	protected JButton findButton;

	protected JTextArea directionsLabel;
	protected JSeparator directionsSeparator;

	protected JScrollPane scroller;
	protected JPanel entityThumbPanel;

	protected JPanel noDataMessagePanel;
	protected JPanel pleaseWaitPanel;

	protected List searchResults = new Vector(0);
	protected boolean isSearching = false;

	protected PagingControlPanel pagingControlPanel;

	/** The ResultsController for this panel. */
	protected ResultsController entityRC;

	/** The EntitySearchQuery used for entity data query for this panel. */
	protected EntitySearchQuery entitySearchQuery;

	/** The EntitySearchController to delegate searches for this panel to. */
	protected EntitySearchController entitySearchController;



	/**
	 * The panel uses absolute positioning (null layout); doLayout places every child by hand.
	 */
	public EntityFieldValueSearchPanel(EntityFieldValueSearchWindow addParentWindow) {
		super(null);

		parentWindow = addParentWindow;
		parentWindow.addWindowListener(this);


		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setOpaque(false);

		fieldLabel = MedeComponentFactory.createLabel("");

		searchTextArea = MedeComponentFactory.createTextField("");
		searchTextArea.addKeyListener(this);
		searchTextArea.getDocument().addDocumentListener(this);

		findButton = MedeComponentFactory.createRolloverButton(MedeResources.EDITOR_HIERARCHY_FIND_TAB_NAME,
				COMMAND_FIND,
				this, 0);

		directionsLabel = MedeComponentFactory.createTextAreaLabel("");
        directionsLabel.setBorder(new EmptyBorder(2, 10, 2, 0));
        directionsLabel.setBackground(Color.black);
        directionsLabel.setOpaque(true);
        directionsLabel.setForeground(Color.white);
        directionsLabel.setFont(MedeMetalTheme.TEXT_FONT);

		directionsSeparator = new JSeparator();

		add(fieldLabel);
		add(searchTextArea);
		add(findButton);
		add(directionsLabel);
		add(directionsSeparator);

		entityRC = new ResultsController(MedeResources.THUMBNAIL_VIEW_PROGRESS_LABEL, false, false);
		entitySearchController = new EntitySearchController();
		entitySearchController.addSearchListener(this);
		entitySearchController.addResultsProgressListener(entityRC.getResultsProgressPanel());

		pagingControlPanel = new PagingControlPanel(PAGE_SIZE,
				MedeComponentFactory.createImageButton(ThumbnailViewPanel.FIRST_PAGE_ARROW,
						ThumbnailViewPanel.ROLLOVER_FIRST_PAGE_ARROW, ThumbnailViewPanel.ROLLOVER_FIRST_PAGE_ARROW, ThumbnailViewPanel.DISABLED_ARROW, null),
				MedeComponentFactory.createImageButton(ThumbnailViewPanel.LEFT_ARROW,
						ThumbnailViewPanel.ROLLOVER_LEFT_ARROW, ThumbnailViewPanel.ROLLOVER_LEFT_ARROW, ThumbnailViewPanel.DISABLED_ARROW, null),
				MedeComponentFactory.createImageButton(ThumbnailViewPanel.RIGHT_ARROW,
						ThumbnailViewPanel.ROLLOVER_RIGHT_ARROW, ThumbnailViewPanel.ROLLOVER_RIGHT_ARROW, ThumbnailViewPanel.DISABLED_ARROW, null),
				MedeComponentFactory.createImageButton(ThumbnailViewPanel.LAST_PAGE_ARROW,
						ThumbnailViewPanel.ROLLOVER_LAST_PAGE_ARROW, ThumbnailViewPanel.ROLLOVER_LAST_PAGE_ARROW, ThumbnailViewPanel.DISABLED_ARROW, null),
				MedeResources.PAGE_DATA_COMPLETE,
				MedeResources.PAGE_DATA_COMPLETE_PL,
				MedeResources.RESULTS_RANGE_DATA,
				MedeResources.NO_RESULTS,
				4, 4);
		pagingControlPanel.setOpaque(true);
		pagingControlPanel.setBackground(MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND);
		pagingControlPanel.setFont(MedeMetalTheme.TEXT_FONT);
		pagingControlPanel.setForeground(MedeMetalTheme.TEXT_COLOR);
		pagingControlPanel.setBorder(new EmptyBorder(1, 5, 1, 0));
		pagingControlPanel.addPagingControlPanelListener(this);

		add(pagingControlPanel);


		entityThumbPanel = new JPanel(new VerticalStackResizeWidthLayout());

		entityThumbPanel.setBackground(MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND);
		entityThumbPanel.setOpaque(true);

      	scroller = new JScrollPane();
      	add(scroller);
      	scroller.setViewportView(getNoDataMessage());

		doLayout();
	}


	public Dimension getPreferredSize() {
		Dimension returnSize = getSize();

		if (getParent() instanceof JViewport) {
			returnSize.width = ((JViewport)getParent()).getExtentSize().width;
		}

		Insets insets = getInsets();

		// Height is the insets plus each child's height after laying it out at the usable width,
		// with SPACING between; width is the viewport extent when inside one.
		returnSize.height = insets.top + insets.bottom;
		int useWidth = (returnSize.width - insets.left - insets.right);

		Component allComps[] = getComponents();
		for (int i = 0; i < allComps.length; i++) {
			allComps[i].setSize(useWidth, allComps[i].getPreferredSize().height);
			allComps[i].doLayout();

			returnSize.height += allComps[i].getHeight() + SPACING;
		}

		return returnSize;
	}


	public void doLayout() {
		Insets insets = getInsets();
		int currX = insets.left;
		int currY = insets.top;

		int useWidth = getWidth() - insets.left - insets.right;
		int useHeight = getHeight() - insets.top - insets.bottom;


		//find the length to display Field name
		FontMetrics fm = (Toolkit.getDefaultToolkit()).getFontMetrics(fieldLabel.getFont());
		int fieldLabelWidth = SwingUtilities.computeStringWidth(fm, fieldLabel.getText());

		//  need to set the label size here, because getPreferredSize uses component size to
		//  compute width
		fieldLabel.setBounds(currX, currY, fieldLabelWidth, fieldLabel.getPreferredSize().height);
		fieldLabel.doLayout();
		//  need to reset size to fit width now that label is packed
		fieldLabel.setSize(fieldLabel.getWidth(), fieldLabel.getPreferredSize().height);

		// Text field width is what is left after the label, five gaps of COMPONENT_MIN_X_SPACE and
		// the button, with a floor of ELEMENT_MIN_WIDTH. For example 400 wide with a 60 pixel
		// label gives 400-60-25-50 = 265.
		int availableWidth = useWidth - fieldLabelWidth - (COMPONENT_MIN_X_SPACE * 5) - TOP_BUTTON_WIDTH;

		if (availableWidth < ELEMENT_MIN_WIDTH) {
			availableWidth = ELEMENT_MIN_WIDTH;
		}

		//  Reduce the size of the text field as needed
		searchTextArea.setBounds(currX + fieldLabelWidth + COMPONENT_MIN_X_SPACE, currY,
				availableWidth, TOP_BUTTON_HEIGHT);
		searchTextArea.doLayout();

		// findButton needs to be beyond the width of the field
		int newFindButtonX = useWidth - TOP_BUTTON_WIDTH;
		// When the floor pushes the text field past the button's right-aligned slot, the button
		// moves right of the field instead, possibly beyond the panel's width.
		if ((currX + fieldLabelWidth + COMPONENT_MIN_X_SPACE + availableWidth) > newFindButtonX) {
			newFindButtonX = currX + fieldLabelWidth + COMPONENT_MIN_X_SPACE +
				availableWidth + COMPONENT_MIN_X_SPACE;
		}

		// the find button needs to be within the holding panel bounds
		findButton.setBounds(newFindButtonX, currY,
				TOP_BUTTON_WIDTH, TOP_BUTTON_HEIGHT);
		findButton.setEnabled(searchTextArea.getText().length() > 0);


		currY += TOP_PANEL_HEIGHT;

		int height = 0;

		if ((searchResults != null) && (searchResults.size() > 0)) {
			directionsLabel.setVisible(true);
			directionsSeparator.setVisible(true);

			height = directionsLabel.getPreferredSize().height;

			directionsLabel.setBounds(currX, currY, useWidth, height);
			currY += height;

			directionsSeparator.setBounds(currX, currY, useWidth, SEPARATOR_HEIGHT);
			currY += SEPARATOR_HEIGHT;

			// From here availableWidth holds the height left for the scroller and paging panel,
			// not a width.
			availableWidth = (useHeight - TOP_PANEL_HEIGHT - height - SEPARATOR_HEIGHT);
		}
		else {
			directionsLabel.setBounds(0, 0, 0, 0);
			directionsSeparator.setBounds(0, 0, 0, 0);
			availableWidth = (useHeight - TOP_PANEL_HEIGHT);
		}

		// The lower area never gets less than LOWER_PANEL_MIN_HEIGHT, even if that overflows the
		// panel.
		if (availableWidth < LOWER_PANEL_MIN_HEIGHT) {
			availableWidth = LOWER_PANEL_MIN_HEIGHT;
		}

		scroller.setBounds(currX, currY, useWidth, availableWidth - pagingControlPanel.getPreferredHeight());
		scroller.doLayout();
		currY += scroller.getHeight();

		pagingControlPanel.setBounds(currX, currY, useWidth, pagingControlPanel.getPreferredHeight());
		pagingControlPanel.doLayout();

		// place the progress panel above all other components.
		if (entityRC.getResultsProgressPanel() != null) {
			// The progress panel is centred over the scroller at half its width and 80 pixels
			// high; it is added at index 0 during a search so it draws above the other children.
			int progressPanelWidth = scroller.getWidth() / 2;
			int progressPanelHeight = 80;
			int progressPanelX = scroller.getX() + ((scroller.getWidth() - progressPanelWidth) / 2);
			int progressPanelY = scroller.getY() + ((scroller.getHeight() - progressPanelHeight) / 2);

			entityRC.getResultsProgressPanel().setBounds(progressPanelX, progressPanelY, progressPanelWidth, progressPanelHeight);
			entityRC.getResultsProgressPanel().doLayout();
		}

	}


	/**
	 * Call this method to prepare for a new search to take place.  This resets the UI and sets
	 * the search parameters.
	 * NOTE: This should be the first method called to start a new search.
	 * <p>
	 *
	 * @param  addEntityType   the type of entity being searched for
	 * @param  addSearchField  the field to be used for searching
	 * @param  addSearchValue  the value to be used for searching
	 */
	public void initSearch(EntityType addEntityType, Field addSearchField, String addSearchValue) {
		// Any null argument leaves the previous search state untouched.
		if ((addEntityType == null) || (addSearchField == null) || (addSearchValue == null)) {
			return;
		}

		entityType = addEntityType;
		entityTypeDisplayName = entityType.getDisplayName();

		searchField = addSearchField;
		searchFieldDisplayName = searchField.fieldDisplayName;
		searchFieldID = searchField.fieldID;

		searchValue = addSearchValue;

		fieldLabel.setText(searchFieldDisplayName + ":");

		searchTextArea.setText(searchValue);

		pagingControlPanel.reset();

		entityThumbPanel.removeAll();
      	scroller.setViewportView(getNoDataMessage());

		doLayout();
	}


	/**
	 * Call this method to determine if a search has been initialized with the given parameters.
	 * <p>
	 *
	 * @param  addEntityType   the type of entity being searched for
	 * @param  addSearchField  the field to be used for searching
	 * @param  addSearchValue  the value to be used for searching
	 *
	 * @return  true if a search has been initialized with the given parameters, else false
	 */
	public boolean lastSearched(EntityType addEntityType, Field addSearchField, String addSearchValue) {
		boolean returnCheck = false;

		// No search has been initialised yet, so nothing can match.
		if ((entityType == null) || (searchField == null) || (searchValue == null)) {
			return false;
		}

		if ((addEntityType == null) || (addSearchField == null) || (addSearchValue == null)) {
			return false;
		}

		if (addSearchValue.equals(searchValue) && addSearchField.equals(searchField) && addEntityType.equals(entityType)) {
			returnCheck = true;
		}

		return returnCheck;
	}


	/**
	 * Call this method to display search results.
	 * <p>
	 *
	 * @param  addSearchResults       the search results to display
	 * @param  addTotalEntityCount  the total actual number of entities returned in
	 *                              the query (not the number limited to the page size)
	 */
	public void populate(List addSearchResults, int addTotalEntityCount) {
		searchResults = addSearchResults;
		activeThumb = null;
		pagingControlPanel.setResultCount(addTotalEntityCount);

		pagingControlPanel.setEnabled(true);

		if ((searchResults != null) && (searchResults.size() > 0)) {
			// A total of exactly one selects the singular message; zero never reaches here because
			// the result list would be empty.
			if(addTotalEntityCount == 1) {
				directionsLabel.setText(MedeResources.get(MedeResources.ENTITY_FIELD_VALUE_SEARCH_DIRECTIONS,
						new String[] {"" + addTotalEntityCount, entityTypeDisplayName, searchValue, searchFieldDisplayName}));
			}
			else {
				directionsLabel.setText(MedeResources.get(MedeResources.ENTITY_FIELD_VALUE_SEARCH_DIRECTIONS_PL,
						new String[] {"" + addTotalEntityCount, entityTypeDisplayName, searchValue, searchFieldDisplayName}));
			}

			// add thumbnails to panel
			entityThumbPanel.removeAll();

			for (int i = 0; i < searchResults.size(); i++) {
				entityThumbPanel.add(new EntityFieldValueSearchThumbnail((EntitySearchResult)searchResults.get(i), this));
			}
			scroller.setViewportView(entityThumbPanel);
		}
		else {
      		scroller.setViewportView(getNoDataMessage());
		}

		doLayout();
		SimpleComponent.refreshLayout(scroller);
	}


	/**
	 * Determines if search is currently active.
	 *
	 * @return  true if a search has been started and has not been finished, else false.
	 */
	synchronized public boolean isSearching() {
		return isSearching;
	}


	/**
	 * Sets whether a search is currently active.
	 *
	 * @param  addIsSearching  true if a search has been started, else false.
	 */
	synchronized public void setSearching(boolean addIsSearching) {
		isSearching = addIsSearching;

		return;
	}


	/**
	 * Call this method to start a new search for data.  This method
	 * should be called after initSearch() has been called to reset
	 * the UI.
	 */
	public void startSearch() {
		// Empty text or a search already running makes this a no-op, so repeated Find clicks do
		// not start overlapping searches.
		if ((searchTextArea.getText().length() > 0) && (isSearching() == false)) {
			setSearching(true);
      		scroller.setViewportView(getPleaseWait());
			doLayout();
			doSearch();
		}
	}


	/**
	 * Calls doSearch() with the current search value set in the UI.
	 */
	protected void doSearch() {
		doSearch(searchTextArea.getText());
	}


	/**
	 * Call this method to delegate the search for information to the EntitySearchController.
	 */
	protected void doSearch(String newSearchValue) {
		// Only a changed value resets paging to the first page; the same value keeps the current
		// page, which is how page changes re-run the query.
		boolean newQuery = (searchValue == null || (searchValue.equals(newSearchValue) == false));

		if (newQuery) {
			pagingControlPanel.reset();
		}

		pagingControlPanel.setEnabled(false);

		// Any earlier search is stopped before the query and page are replaced.
		entitySearchController.stopSearch();

		searchValue = newSearchValue;

		// show results progress
		entityRC.getResultsProgressPanel().setRepaintImmediately(true);
		// Index 0 puts the progress panel first in the child list, so it paints over the scroller.
		add(entityRC.getResultsProgressPanel(), 0);
		entityRC.getResultsProgressPanel().clearProgress();
		doLayout();

		entitySearchController.setSearchQuery(getEntitySearchQuery(entityType, searchField, searchValue));
		entitySearchController.setPage(pagingControlPanel.getStart(), pagingControlPanel.getLength());
		entitySearchController.startSearch();

		return;
	}


	/**
	 * Creates a properly-defined EntitySearchQuery object for the specified set of parameters.
	 *
	 * @param  searchEntityType  the type of entity to search for.
	 * @param  searchField       the field to be used for searching.
	 * @param  searchValue       the value to search for.
	 *
	 * @return  the generated EntitySearchQuery.
	 */
	public EntitySearchQuery getEntitySearchQuery(EntityType searchEntityType, Field searchField, String searchValue) {
		EntitySearchQuery returnQuery = new EntitySearchQuery();

		int searchEntityTypeID = searchEntityType.getEntityTypeID();
		returnQuery.setEntityTypeID(searchEntityTypeID);
		returnQuery.setCaptionFields(MedePreferences.getInstance().getEntityPreferencesCaptionFields(searchEntityTypeID));
		returnQuery.setSortFields(MedePreferences.getInstance().getEntityPreferencesSortFields(searchEntityTypeID));

		FieldCriterion enFieldCriterion = new FieldCriterion();
		enFieldCriterion.booleanOperator = 1;
		enFieldCriterion.setField(searchField);
		enFieldCriterion.relationship = 1;
		enFieldCriterion.setEquivalence(new StringCriterionValue(searchValue));

		returnQuery.addFieldCriterion(enFieldCriterion);

		return returnQuery;
	}


	/**
    * Method that highlights the current thumbnail, selecting
    * it and deselecting the old thumbnail.  Also, will trigger
    * an EntityKeySelectionEvent
    *
    * @param  thumb  the thumbnail that was clicked on
	 * @param  clickCount  the number of recent consecutive clicks.
    */
	public void thumbnailPressed(EntityFieldValueSearchThumbnail thumb, int clickCount) {
		if (activeThumb != null) {
			activeThumb.select(false);
		}

		activeThumb = thumb;

		if (activeThumb != null) {
			activeThumb.select(true);
		}

		// A double click hands the entity key to the window's listener and closes the window; a
		// single click only selects.
		if (clickCount > 1 && thumb != null && parentWindow.getEntityKeySelectionListener() != null) {
			parentWindow.getEntityKeySelectionListener().entityKeySelected(thumb.getEntityKey(), this);
			parentWindow.closeWindow();
		}
	}


	/**
	 * This is what happens when an action event occurs
	 * <p>
	 *
	 * @param  ae  the ActionEvent
	 */
	public void actionPerformed(ActionEvent ae) {
		String command = ae.getActionCommand();

		if (command.equals(COMMAND_FIND)) {
			startSearch();
		}
	}


	/**
	 * DocumentListener method
	 * <p>
	 *
	 * @param  de  the DocumentEvent
	 */
	public void changedUpdate(DocumentEvent de) {
	}


	/**
	 * DocumentListener method
	 * <p>
	 *
	 * @param  de  the DocumentEvent
	 */
	public void insertUpdate(DocumentEvent de) {
		findButton.setEnabled(searchTextArea.getText().length() > 0);
	}


	/**
	 * DocumentListener method
	 * <p>
	 *
	 * @param  de  the DocumentEvent
	 */
	public void removeUpdate(DocumentEvent de) {
		findButton.setEnabled(searchTextArea.getText().length() > 0);
	}


	/**
	* What happens when the user presses a key in the text area
	* @param  ke  the KeyEvent
	*/
	public void keyPressed(KeyEvent ke) {
		char c = ke.getKeyChar();

		// Enter goes through the Find button so it obeys the same enabled check as a click.
		if (c == '\n') {
			findButton.doClick();
			ke.consume();
		}
	}


	/**
	 * KeyListener interface, not used
	 * <p>
	 *
	 * @param  ke  the KeyEvent
	 */
	public void keyReleased(KeyEvent ke) {
	}


	/**
	 * KeyListener interface, not used
	 * <p>
	 *
	 * @param  ke  the KeyEvent
	 */
	public void keyTyped(KeyEvent ke) {
	}


	/**
    * Called when a page change is requested
    * <p>
    *
    * @param  ppcp   the PageControlPanel
    * @param  index  the index
    */
	public void pageChanged(PagingControlPanel ppcp, int index) {
		// The panel re-runs the search for the new page; searchValue is unchanged so paging is not
		// reset.
		if (ppcp == pagingControlPanel) {
			pagingControlPanel.setEnabled(false);
			startSearch();
		}
	}


	/**
	 * SearchListener method, called when the search starts
	 * <p>
	 *
	 * @param  queryBean  the query bean
	 */
	public void searchStarted(Object queryBean) {
		// Events from other controllers are ignored by comparing against this panel's own
		// controller.
		if (queryBean == entitySearchController) {
			debugOut("Entity search started.");
		}
	}


	/**
	 * SearchListener method, called when the search finishes
	 * <p>
	 *
	 * @param  queryBean  the query bean
	 */
	public void searchFinished(Object queryBean) {
		if (queryBean == entitySearchController) {
			debugOut("Entity search finished.");
			// remove results progress
			remove(entityRC.getResultsProgressPanel());
			entityRC.getResultsProgressPanel().clearProgress();

			// Clearing the flag here is what allows the next startSearch to run.
			setSearching(false);
		}
	}


	/**
	 * Called when the results come back from the controller
	 * <p>
	 *
	 * @param  results          the thumbnails to display
	 * @param  totalThumbCount  the total number of thumbnails
	 * @param  queryBean        the query bean
	 */
	public void receiveResults(Object[] results, int totalThumbCount, Object queryBean) {
		if (queryBean == entitySearchController) {
			debugOut("Receiving entity search results.");
			// The result array is converted to a Vector for populate.
			populate(InsightUtilities.toVector(results), totalThumbCount);
		}
	}


	/**
	 * This method is called when the window is about to be closed.
	 *
	 * @return  true if the window should be closed.
	 */
	public boolean windowClosing(MedeWindow medeWindow) {
		// Stop any running search when the parent window closes.
		if (parentWindow == medeWindow) {
			entitySearchController.stopSearch();
		}

		return true;
	}


	protected JPanel getNoDataMessage() {
		// The status panels are built once and reused on each switch of the viewport.
		if (noDataMessagePanel == null) {
			noDataMessagePanel = getStatusPanel(MedeResources.EDITOR_HIERARCHY_DATA_NOT_FOUND_LABEL);
		}

		return noDataMessagePanel;
	}


	protected JPanel getPleaseWait() {
		if (pleaseWaitPanel == null) {
			pleaseWaitPanel = getStatusPanel("");
		}

		return pleaseWaitPanel;
	}


   protected JPanel getStatusPanel(String messageText) {
		JPanel returnPanel = new JPanel(new BorderLayout());
		returnPanel.setBackground(Color.black);

		JLabel returnStatusLabel = new JLabel(messageText);
		returnStatusLabel.setFont(MedeMetalTheme.TEXT_FONT);
		returnStatusLabel.setBackground(Color.black);
		returnStatusLabel.setForeground(Color.white);
		returnStatusLabel.setHorizontalAlignment(JLabel.CENTER);
		returnStatusLabel.setVerticalAlignment(JLabel.CENTER);

		returnPanel.add(returnStatusLabel);

		return returnPanel;
	}

}
