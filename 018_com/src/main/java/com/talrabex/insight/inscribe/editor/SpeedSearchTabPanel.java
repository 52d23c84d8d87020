/*
 * Shows the results of an entity search for one element panel and lets the user copy a result into
 * that panel's search text. startSpeedSearch records the calling panel and entity type, puts a
 * ResultsController placeholder in the result area and starts an EntityListGatherer. The gatherer
 * reports back through entityListResultsReceived, which swaps the placeholder for a scrolling
 * list, or for a no-match message with an optional create button. The panel has no layout manager,
 * so each show or hide is a remove/add pair followed by doLayout or revalidate and repaint.
 * Buttons, list clicks and list selection all act on the element panel stored by the latest
 * startSpeedSearch.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.ScrollList;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.ResultsController;
import com.talrabex.insight.inscribe.SearchListController;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel that shows the speed search results for an element panel and lets
 * the user pick one of them.
 */
public class SpeedSearchTabPanel extends JPanel
		implements ActionListener, ListSelectionListener, MouseListener {
	////////////////////////////////////
	//                                //
	//    Basic Object Information    //
	//                                //
	////////////////////////////////////

	protected static String COMMAND_SELECT = "command-select";
	/**
	 * Action commands given to the buttons and compared with equals in actionPerformed, together
	 * with COMMAND_SELECT above.
	 */
	protected static String COMMAND_LISTALL = "command-list-all";
	protected static String COMMAND_CLOSE = "command-close";
	protected static String COMMAND_CREATE = "command-create";

	/**
	 * Pixel sizes used by doLayout: buttons are 109 by 22, and the second button starts 120 pixels
	 * right of the first, which leaves an 11 pixel gap; rows are 12 pixels apart.
	 */
	protected final static int BUTTON_HEIGHT = 22;
	protected final static int BUTTON_WIDTH = 109;
	protected final static int BUTTON_SPACING = 120;
	protected final static int ROW_SPACING = 12;

	/**
	 * The passive icon is the close button's normal look; the rollover icon is passed as both the
	 * second and third icon to createImageButton.
	 */
	protected final static ImageIcon PASSIVE_CLOSE_ICON = IconMaker.createImage("images/passive-close-x-icon.gif");
	protected final static ImageIcon ROLLOVER_CLOSE_ICON = IconMaker.createImage("images/rollover-close-icon.gif");

	protected JLabel speedSearchLabel;
	/**
	 * The message and the create button are only added to the panel when a no-match result
	 * arrives, and they are removed again by the next startSpeedSearch.
	 */
	protected JTextArea speedSearchMessage;
	protected JButton processSpeedSearchButton;
	protected JButton selectButton;
	protected JButton closeButton;
	protected JButton createButton;

	/**
	 * Logs at Debug.MEDIUM, with the class prefix added by the two-argument form.
	 */
	public static void debugOut(String msg) {
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int debugLevel) {
		Debug.debugOut("SpeedSearchTabPanel: " + msg, debugLevel);
	}

	///////////////////////////
	//                       //
	//    Other Variables    //
	//                       //
	///////////////////////////

	protected EntityType entityType = null;

	//makes the curent speedsearch
	protected EntitySearchQuery entitySearchQuery;

	//gets current speedsearch results
	protected EntityListGatherer entityListGatherer = null;

	//list display
	protected ResultsController resultsController = null;

	//form vairiables
	protected CriterionValue[] uniqueElements;

	//list and list displays
	protected JList searchUniqueList;
	/**
	 * A new ScrollList wraps each new searchUniqueList; the old one is removed rather than reused.
	 */
	protected ScrollList searchUnique;

	//element panel that caled most recent gatherer thread
	protected SearchListController fieldElementPanel = null;

	/**
	 * May be null; when set, it gets alert calls on every button action and list click, and its
	 * mouse listener is attached to this panel.
	 */
	protected ClearMessageManager clearMessageManager;

	////////////////////////
	//                    //
	//    Constructors    //
	//                    //
	////////////////////////

	public SpeedSearchTabPanel() {
		// Builds a panel without any clear-message handling.
		this(null);
	}

	public SpeedSearchTabPanel(ClearMessageManager clearMessageManager) {
		// No layout manager, so components are placed only by doLayout and explicit setBounds
		// calls.
		super(null);

		///////////////////////////////////////////////
		//                                           //
		//    Initialize members and add comps.      //
		//                                           //
		///////////////////////////////////////////////

		this.clearMessageManager = clearMessageManager;
		if (clearMessageManager != null)
			addMouseListener(clearMessageManager.getClearMessageMouseListener());

		setBorder(new EmptyBorder(5, 5, 5, 5));

		speedSearchLabel = MedeComponentFactory.createLabel(MedeResources.SPEED_SEARCH_LABEL);
		add(speedSearchLabel);

		closeButton = MedeComponentFactory.createImageButton(
				PASSIVE_CLOSE_ICON, ROLLOVER_CLOSE_ICON, ROLLOVER_CLOSE_ICON, COMMAND_CLOSE, null, this);
		add(closeButton);

		// Created here, but only added to the panel by entityListResultsReceived when nothing is
		// found.
		speedSearchMessage = MedeComponentFactory.createTextAreaLabel("");
		speedSearchMessage.setWrapStyleWord(true);

		processSpeedSearchButton = MedeComponentFactory.createRolloverButton(MedeResources.SPEED_SEARCH_LIST_ALL_BUTTON_LABEL, COMMAND_LISTALL, this, 0);
		selectButton = MedeComponentFactory.createRolloverButton(MedeResources.SPEED_SEARCH_SELECT_BUTTON_LABEL, COMMAND_SELECT, this, 0);
		// Stays disabled until valueChanged sees a selected list entry.
		selectButton.setEnabled(false);
		// Not added here; entityListResultsReceived adds it only for a final empty result.
		createButton = MedeComponentFactory.createRolloverButton(MedeResources.SPEED_SEARCH_CREATE_BUTTON_LABEL, COMMAND_CREATE, this, 0);

		add(processSpeedSearchButton);
		add(selectButton);

	}

	/////////////////////////
	//                     //
	//    Layout Methods   //
	//                     //
	/////////////////////////

	//just use our current size
	public Dimension getPreferredSize() {
		// Returns the current size, so a parent layout keeps whatever size this panel was given.
		return getSize();
	}

	public void doLayout() {
		// Places rows top to bottom from the top inset, and y gathers each row's height plus
		// ROW_SPACING. With a 5 pixel inset and a 16 pixel label, the buttons land at y 33 and the
		// list starts at y 67.
		Insets insets = getInsets();
		int x = insets.left;
		int y = insets.top;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;

		//speedSearch label
		int searchLabelWidth = SwingUtilities.computeStringWidth(
				Toolkit.getDefaultToolkit().getFontMetrics(speedSearchLabel.getFont()), speedSearchLabel.getText());
		speedSearchLabel.setBounds(x, y, searchLabelWidth, speedSearchLabel.getPreferredSize().height);

		// The close button's x is the content width minus 5; with a 250 pixel panel and 5 pixel
		// insets that is x 235.
		closeButton.setBounds(width - 5, y, closeButton.getPreferredSize().width,
				closeButton.getPreferredSize().height);

		y += speedSearchLabel.getHeight() + ROW_SPACING;

		processSpeedSearchButton.setBounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
		selectButton.setBounds(x + BUTTON_SPACING, y, BUTTON_WIDTH, BUTTON_HEIGHT);
		y += selectButton.getHeight() + ROW_SPACING;

		// Before any results arrive there is no list to place; once placed, the list fills the
		// rest of the height.
		if (searchUnique != null)
			searchUnique.setBounds(x, y, width, height - y);

		SwingUtilities.computeStringWidth(
				Toolkit.getDefaultToolkit().getFontMetrics(speedSearchMessage.getFont()), speedSearchMessage.getText());
		if (speedSearchMessage != null) {
			// The message starts at the same y as the list. It first gets a width so the wrapping
			// text area can work out its preferred height, and is then resized to that height so
			// every wrapped line shows.
			speedSearchMessage.setBounds(x, y, width, speedSearchLabel.getHeight());
			speedSearchMessage.doLayout();
			speedSearchMessage.setSize(speedSearchMessage.getWidth(), speedSearchMessage.getPreferredSize().height);
			y += speedSearchMessage.getHeight() + ROW_SPACING;
		}

		// The create button sits one row below the message.
		if (createButton != null)
			createButton.setBounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
	}

	///////////////////////////////////////
	//                                   //
	//    Component Action Listening     //
	//                                   //
	///////////////////////////////////////

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		debugOut("Action " + command);

		// The clear-message alert fires for every command before the command itself is handled.
		if (clearMessageManager != null)
			clearMessageManager.alert();

		if (command.equals(COMMAND_SELECT)) {
			// Copies the selected list value into the element panel's search text, then returns
			// focus to its input.
			setAsSelected();

			if (fieldElementPanel instanceof AbstractEntityElementPanel)
				((AbstractEntityElementPanel) fieldElementPanel).getInputComponent().requestFocus();
		} else if (command.equals(COMMAND_LISTALL)) {
			// Runs the search again for the stored panel and type, but with an empty search text
			// instead of the panel's current text.
			startSpeedSearch(fieldElementPanel, "", entityType);

			if (fieldElementPanel instanceof AbstractEntityElementPanel)
				((AbstractEntityElementPanel) fieldElementPanel).getInputComponent().requestFocus();
		} else if (command.equals(COMMAND_CLOSE)) {
			// Closing is left to the element panel that started the latest search.
			fieldElementPanel.closeSpeedSearch();
		} else if (command.equals(COMMAND_CREATE) && fieldElementPanel instanceof EntityFormElementPanel) {
			((EntityFormElementPanel) fieldElementPanel).createNewRecord(
					((AbstractEntityElementPanel) fieldElementPanel).getEntityType(),
					fieldElementPanel.getField(),
					fieldElementPanel.getSearchText());
		}
	}

	/**
	 * Starts a new speed search for the current search text of the given
	 * element panel in the given entity type.
	 */
	public void startSpeedSearch(SearchListController fieldElementPanel, EntityType entityType) {
		// Uses the element panel's current search text and moves focus to its input.
		startSpeedSearch(fieldElementPanel, entityType, false);
	}

	public void startSpeedSearch(SearchListController fieldElementPanel, EntityType entityType, boolean suppressFocus) {
		// Reads the search text from the panel at call time.
		startSpeedSearch(fieldElementPanel, fieldElementPanel.getSearchText(), entityType, suppressFocus);
	}

	public void startSpeedSearch(SearchListController fieldElementPanel, String searchText, EntityType entityType) {
		startSpeedSearch(fieldElementPanel, searchText, entityType, false);
	}

	public void startSpeedSearch(SearchListController fieldElementPanel,
								 String searchText,
								 EntityType entityType,
								 boolean suppressFocus) {
		// Stored for later callbacks, the list-all and close buttons, and list clicks.
		this.entityType = entityType;
		this.fieldElementPanel = fieldElementPanel;
		String query = searchText;
		int searchScopeID = entityType.getEntityTypeID();

		// Unless suppressed, focus goes back to the input so the user can keep typing while
		// results load.
		if (!suppressFocus)
			if (fieldElementPanel instanceof AbstractEntityElementPanel)
				((AbstractEntityElementPanel) fieldElementPanel).getInputComponent().requestFocus();

		// Clears the whole result area. Each component is removed whether it is currently shown or
		// not.
		remove(processSpeedSearchButton);
		remove(selectButton);
		if (createButton != null)
			remove(createButton);
		if (searchUnique != null)
			remove(searchUnique);
		if (speedSearchMessage != null)
			remove(speedSearchMessage);
		if (resultsController != null)
			remove(resultsController);

		// init the form
		resultsController = null;
		// A fresh placeholder for every search; it stays in view until entityListResultsReceived
		// removes it.
		resultsController = new ResultsController("item");

		int resultsXLoc = 10;
		int resultsYLoc = 68;
		int resultsWidth = 225;
		int resultsHeight = resultsController.getPreferredHeight();
		// The height is clamped to the space below y 68. For example, a 200 pixel panel with a 300
		// pixel preferred height gives 132.
		if (resultsHeight > (getHeight() - resultsYLoc))
			resultsHeight = getHeight() - resultsYLoc;

		resultsController.setBounds(resultsXLoc, resultsYLoc, resultsWidth, resultsHeight);
		// Laid out directly because the panel has no layout manager to do it.
		resultsController.doLayout();
		// replaced by the results list in entityListResultsReceived
		add(resultsController);

		repaint();
		// Forces a repaint so the placeholder is visible before the gatherer starts.
		Repainter.repaintImmediately();

		// The previous gatherer, if any, is marked as no longer needed before a new one replaces
		// it.
		if (entityListGatherer != null)
			entityListGatherer.setStillNeeded(false);

		// The gatherer gets this panel and the placeholder, so it can report back through
		// entityListResultsReceived.
		entityListGatherer = new EntityListGatherer(searchScopeID, resultsController, this,
				fieldElementPanel.getField(), query, -1, suppressFocus);
		entityListGatherer.start();

		repaint();
		Repainter.repaintImmediately();
	}

	public void clearList() {
		// Does nothing until a search has created a placeholder.
		if (resultsController != null) {
			// An empty list replaces any shown results.
			searchUniqueList = new JList();

			// reset the close button's rollover state
			closeButton.dispatchEvent(new MouseEvent(closeButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
					0, 0, 0, 0, false));

			// The buttons stay disabled until results arrive and entityListResultsReceived enables
			// list-all again.
			if (processSpeedSearchButton != null)
				processSpeedSearchButton.setEnabled(false);
			if (selectButton != null)
				selectButton.setEnabled(false);
			if (createButton != null)
				createButton.setEnabled(false);

			if (searchUnique != null)
				remove(searchUnique);

			searchUnique = new ScrollList();
			searchUnique.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			searchUnique.addList(searchUniqueList);

			remove(resultsController);
			// Adding at index 0 puts the buttons at the front of the z-order; adding a component
			// that is already present moves it instead of duplicating it.
			add(processSpeedSearchButton, 0);
			add(selectButton, 0);
			add(searchUnique);

			revalidate();
			if (searchUnique != null) {
				searchUnique.doLayout();
				searchUnique.invalidate();
				searchUnique.validate();
				searchUnique.repaint();
			}
			repaint();
			Repainter.repaintImmediately();
			repaint();
		}
	}

	/**
	 * Called by the gatherer thread when results are returned. Shows the
	 * results list, or a message when nothing was found, and selects the
	 * exact match if there is one.
	 *
	 * @param uniqueElements    the values found
	 * @param searchText    the string that was searched for
	 * @param finalResults    whether this is the last query processed, or more will follow.
	 */
	public void entityListResultsReceived(CriterionValue[] uniqueElements,
										  String searchText,
										  boolean finalResults) {
		// Set only by the exact-match check, which runs on final results alone.
		boolean exactMatchFound = false;

		// A null or empty result leads to the no-match branch.
		if (uniqueElements != null && uniqueElements.length > 0) {
			this.uniqueElements = uniqueElements;

			resultsController.setFormattingResultsMessage();
			repaint();
			Repainter.repaintImmediately();

			// Selection and mouse events from the new list come back to this panel through
			// valueChanged, mouseClicked and mousePressed.
			searchUniqueList = new JList(this.uniqueElements);
			searchUniqueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			searchUniqueList.addListSelectionListener(this);
			searchUniqueList.addMouseListener(this);

			searchUniqueList.setFont(CollectionConfiguration.BUTTON_FONT);
			searchUniqueList.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
			searchUniqueList.setBackground(CollectionConfiguration.TEXT_COLOR);
			searchUniqueList.setBorder(new EmptyBorder(0, 3, 0, 3));
			// The list's size and cell width are fixed at 219 pixels, and the scroll list never
			// shows a horizontal bar.
			searchUniqueList.setSize(219, searchUniqueList.getHeight());
			searchUniqueList.setFixedCellWidth(219);
			searchUniqueList.setAutoscrolls(false);

			if (searchUnique != null)
				remove(searchUnique);

			searchUnique = new ScrollList();
			searchUnique.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			searchUnique.addList(searchUniqueList);

			// The placeholder gives way to the buttons and the new list.
			remove(resultsController);
			add(processSpeedSearchButton, 0);
			add(selectButton, 0);
			add(searchUnique);

			revalidate();
			repaint();
			Repainter.repaintImmediately();

			// The exact-match check compares each element's toString with the search text using
			// case-sensitive equals, so "Smith" against "smith" does not match.
			if (finalResults) // Only check after the last results
				if (searchText != null)
					for (int i = 0; uniqueElements != null && i < uniqueElements.length; i++)
						if (uniqueElements[i] != null)
							if (uniqueElements[i].toString().equals(searchText)) {
								exactMatchFound = true;
								break;
							}
		} else {
			remove(resultsController);

			// The message uses the panel's current search text, not the searchText argument; a
			// null or empty text gives the general no-data message.
			String bestMatch = "";
			if (fieldElementPanel.getSearchText() != null)
				bestMatch = fieldElementPanel.getSearchText();

			String noMatchFoundMessage;
			if (bestMatch.length() > 0) {
				noMatchFoundMessage = MedeResources.get(MedeResources.SPEED_SEARCH_NO_DATA_BEGINING__WITH_FOUND, bestMatch);
			} else {
				noMatchFoundMessage = MedeResources.SPEED_SEARCH_NO_DATA_FOUND;
			}


			// The create option appears only on final results, and only for a form element panel
			// of a related or vocabulary entity.
			if (finalResults && fieldElementPanel instanceof EntityFormElementPanel && ((EntityFormElementPanel) fieldElementPanel).isRelatedOrVocabEntity()) {
				add(createButton, 0);
				createButton.setEnabled(true);

				String[] args = {fieldElementPanel.getField().fieldDisplayName,
						((AbstractEntityElementPanel) fieldElementPanel).getEntityType().getDisplayName()};
				// The value-not-exists text goes on a new line, naming the field and the entity
				// type.
				noMatchFoundMessage += "\n" + MedeResources.get(MedeResources.ENTITY_EDITOR_VALUE_NOT_EXISTS, args);
			}
			speedSearchMessage.setText(noMatchFoundMessage);

			add(speedSearchMessage);
			add(processSpeedSearchButton, 0);

			// A synthetic mouse-exit resets the list-all button's rollover look.
			processSpeedSearchButton.dispatchEvent(new MouseEvent(processSpeedSearchButton,
					MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));

			// Called directly, because revalidate on a panel without a layout manager would not
			// place the message.
			doLayout();
			repaint();
		}

		// List-all is enabled again after every result, empty or not.
		if (processSpeedSearchButton != null)
			processSpeedSearchButton.setEnabled(true);

		if (searchUnique != null) {
			searchUnique.doLayout();
			searchUnique.invalidate();
			searchUnique.validate();
			searchUnique.repaint();
		}
		repaint();
		Repainter.repaintImmediately();
		repaint();

		// Selection, focus and error handling run only once the final results are in.
		if (finalResults)
			if (exactMatchFound) {
				// highlight the exact match
				searchUniqueList.setSelectedValue(searchText, true);

				if (clearMessageManager != null)
					clearMessageManager.alert();

				// Writes the matched text into the element panel's field.
				fieldElementPanel.setSearchText(searchText);

				// Focus returns to the input only when there is more than one result.
				if (uniqueElements != null && uniqueElements.length > 1)
					((AbstractEntityElementPanel) fieldElementPanel).getInputComponent().requestFocus();
			} else if (fieldElementPanel instanceof AbstractEntityElementPanel) {

				// With no exact match, the error dialog appears only if results exist and text was
				// typed. For example, 3 results with an empty text show no dialog, but 3 results
				// for "abc" do.
				if (uniqueElements == null || uniqueElements.length <= 0 ||
						searchText == null || searchText.length() <= 0)
					// If there are no elements or nothing was entered, do nothing
				;
				else {
					((AbstractEntityElementPanel) fieldElementPanel).editorView.validateErrorDialog(
							MedeResources.get(MedeResources.ENTITY_EDITOR_VALUE_NOT_IN_LIST,
									fieldElementPanel.getField().fieldDisplayName));
				}

				((AbstractEntityElementPanel) fieldElementPanel).getInputComponent().requestFocus();
			}
	} // end entityListResultsReceived

	/////////////////////////////
	//                         //
	//   ListSelection Methods //
	//                         //
	/////////////////////////////
	public void valueChanged(ListSelectionEvent e) {
		// The select button is enabled exactly while a list entry is selected.
		selectButton.setEnabled((searchUniqueList.getSelectedValue() != null));
	}

	private void setAsSelected() {
		// Does nothing when there is no list or no selection.
		if (searchUniqueList != null && searchUniqueList.getSelectedValue() != null)
			fieldElementPanel.setSearchText(searchUniqueList.getSelectedValue().toString());
	}

	/////////////////////////////
	//                         //
	//   MouseListener Methods //
	//                         //
	/////////////////////////////
	public void mouseClicked(MouseEvent e) {
		if (clearMessageManager != null)
			clearMessageManager.alert();

		// Only a double click on a selected entry of the results list copies it into the element
		// panel.
		if (e.getSource() == searchUniqueList)
			if (e.getClickCount() == 2 && searchUniqueList.getSelectedValue() != null) {
				// setFocusOnError is set on form panels before the search text changes.
				if (fieldElementPanel instanceof EntityFormElementPanel) {
					((EntityFormElementPanel) fieldElementPanel).setFocusOnError(true);
				}

				fieldElementPanel.setSearchText(searchUniqueList.getSelectedValue().toString());
			}
	} //end mouseClicked(MouseEvent e)

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		// Pressing on the list sends focus straight back to the element panel's input.
		if (e.getSource() == searchUniqueList)
			if (fieldElementPanel instanceof AbstractEntityElementPanel) {
				if (fieldElementPanel instanceof EntityFormElementPanel)
					((EntityFormElementPanel) fieldElementPanel).setFocusOnError(true);
				((AbstractEntityElementPanel) fieldElementPanel).getInputComponent().requestFocus();
			}
	}

	public void mouseReleased(MouseEvent e) {
	}
}
// end class SpeedSearchTabPanel
