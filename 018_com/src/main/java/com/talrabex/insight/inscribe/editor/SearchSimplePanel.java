/*
 * Builds a keyword search panel with a header row (a title and a records-found label) and a search
 * row (a label, an editable keyword drop-down and a search button), all placed by hand in doLayout
 * because the panel has no layout manager. Typing into the drop-down's editor enables the button
 * only while the text is non-blank. Pressing Enter or clicking the button saves the keyword
 * through the search view's query file manager, reloads the drop-down from that list, and then
 * builds and runs the query. Each query combines the selected keyword and the entity type with
 * caption fields, sort fields and a query name read from the search view, and goes to
 * searchView.executeSearch. Result counts come back through setRecordsFoundLabel.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.EntitySearchQueryFileManager;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Simple keyword search panel.
 */

public class SearchSimplePanel extends JPanel
	implements ActionListener, KeyListener, DocumentListener
{
	/**
	 * Logs at Debug.MEDIUM; the two-argument form adds the class-name prefix so log lines show
	 * their source.
	 */
	public static void debugOut(String msg)
	{ debugOut(msg, Debug.MEDIUM); }

	public static void debugOut(String msg, int level)
	{ Debug.debugOut("SearchSimplePanel: " + msg, level); }

	protected JComboBox keywordDropDown;
	protected JButton searchButton;
	protected JLabel simpleSearchLabel;
	protected JLabel byKeywordLabel;
	protected JLabel recordsFoundLabel;
	protected JPanel topPanel;
	/**
	 * Zero, so the inner empty border adds no inset and getPreferredSize adds no gap between
	 * children.
	 */
	protected static final int SPACING = 0;

	/**
	 * Fixed pixel sizes used by doLayout; the button width and the centre space are taken from the
	 * row width before the drop-down gets the rest.
	 */
	protected static final int TOP_BUTTON_HEIGHT = 20;
	protected static final int TOP_BUTTON_WIDTH = 60;
	protected static final int TOP_BUTTON_CENTER_SPACE = 20;
	protected static final int ELEMENT_MIN_WIDTH = 100;
	protected static final int COMPONENT_MIN_X_SPACE = 5;
	protected static final int COMBO_HEIGHT = 22;
	protected static final int TOP_PANEL_HEIGHT = 28;

	/**
	 * Action command given to the search button and matched in actionPerformed.
	 */
	protected static String COMMAND_KEYWORD_SEARCH = "command-keyword-search";

	protected SearchView searchView;
	protected EntityType entityType;
	/**
	 * Holds the query built by the most recent runSearch; each search replaces it.
	 */
	protected EntitySearchQuery entitySearchQuery;

	/**
	 * Document and text component of the drop-down's editor; both are set only when the editor is
	 * a JTextComponent and stay null otherwise.
	 */
	protected Document keyWordComboDocument;
	protected JTextComponent keyWordComboComponent;

	protected EntitySearchQueryFileManager entitySearchQueryFileManager = null;

	public SearchSimplePanel(EntityType entityType, SearchView searchView)
	{
		super(null); // layout will be handled in doLayout()

		this.searchView = searchView;
		this.entityType = entityType;
		// Keywords are loaded from and saved to the file manager owned by the search view.
		this.entitySearchQueryFileManager = searchView.getEntitySearchQueryFileManager();

		simpleSearchLabel = MedeComponentFactory.createLabel(MedeResources.SEARCH_TAB_SIMPLE_SEARCH_LABEL);
		simpleSearchLabel.setFont(new Font("Dialog", Font.BOLD, 16));
		simpleSearchLabel.setVerticalAlignment(SwingConstants.CENTER);

		recordsFoundLabel = MedeComponentFactory.createLabel("");
		recordsFoundLabel.setVerticalAlignment(SwingConstants.CENTER);


		topPanel = new JPanel();
		Border topPanelBorder =
			BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white);
		topPanelBorder =
			BorderFactory.createCompoundBorder(
				topPanelBorder, new EmptyBorder(5, 5, 5, 5));
		topPanel.setBorder(topPanelBorder);
		topPanel.setLayout(new BorderLayout());

		topPanel.add(simpleSearchLabel, BorderLayout.WEST);
		topPanel.add(recordsFoundLabel, BorderLayout.EAST);
		add(topPanel);

		byKeywordLabel = MedeComponentFactory.createLabel(MedeResources.SEARCH_TAB_SEARCH_BY_KEY_LABEL);
		byKeywordLabel.setFont(new Font("Dialog", Font.BOLD, 16));
		byKeywordLabel.setBorder(new EmptyBorder(0, 5, 0, 0));
		add(byKeywordLabel);

		// The key listener goes on both the combo and, below, its editor component, since keys
		// typed into an editable combo reach the editor.
		keywordDropDown = MedeComponentFactory.createEditableDropDown(null);
		keywordDropDown.addKeyListener(this);

		// Document listening, and with it the enabling of the search button, happens only when the
		// editor is a text component.
		if(keywordDropDown.getEditor().getEditorComponent() instanceof JTextComponent)
		{
			keyWordComboComponent = (JTextComponent)keywordDropDown.getEditor().getEditorComponent();
			keyWordComboDocument = keyWordComboComponent.getDocument();
			keyWordComboDocument.addDocumentListener(this);
		}

		add(keywordDropDown);

		keywordDropDown.getEditor().getEditorComponent().addKeyListener(this);

		//saved keywords
		populateDropDown();

		//Initialized to be blank
		keywordDropDown.insertItemAt("", 0);
		// Selecting the blank first entry leaves the editor empty at start, matching the disabled
		// search button.
		keywordDropDown.setSelectedIndex(0);

		searchButton = MedeComponentFactory.createObviousRolloverButton(MedeResources.SEARCH_TAB_SEARCH_BUTTON_LABEL,
							COMMAND_KEYWORD_SEARCH, this, SwingConstants.CENTER);
		searchButton.setEnabled(false);	// not enabled, keyword not specified
		searchButton.setBorder(new EmptyBorder(0,0,0,5));
		add(searchButton);

		// Borders nest as a 5px empty border outside, a 1px white line, then SPACING; with SPACING
		// 0 the insets are 6 on each side, which doLayout and getPreferredSize subtract.
		Border myOuterBorder = new EmptyBorder(5, 5, 5, 5);
		Border myInnerBorderLine = BorderFactory.createMatteBorder(1,1, 1, 1, Color.white);
		Border myInnerBorder = new EmptyBorder(SPACING, SPACING, SPACING, SPACING);

		Border myInnerBorderInnerLine = BorderFactory.createCompoundBorder(
			myOuterBorder, myInnerBorderLine);

		Border myBorder = BorderFactory.createCompoundBorder(
			myInnerBorderInnerLine, myInnerBorder);

		setBorder(myBorder);
	}

	public Dimension getPreferredSize()
	{
		Dimension dim = getSize();
		//if we're in a viewport, the preferred width of this panel should match the
		//current viewable width of the viewport we're in
		if(getParent() instanceof JViewport)
		{dim.width = ((JViewport)getParent()).getExtentSize().width;}

		// Height is the top and bottom insets plus each child's height after it is given the
		// working width and zero height and laid out, plus SPACING per child.
		Insets insets = getInsets();
		dim.height = insets.top + insets.bottom;

		int workingWidth = dim.width - insets.left - insets.right;

		Component[] comps = getComponents();
		for(int i = 0; i < comps.length; i++)
		{
			comps[i].setSize(workingWidth, 0);
			comps[i].doLayout();
			dim.height += comps[i].getHeight() + SPACING;
		}
		return dim;

	}

	public void doLayout()
	{
		Insets insets = getInsets();
		int startX = insets.left;
		int startY = insets.top;
		int workingWidth = getWidth() - insets.left - insets.right;
		int workingHeight = getHeight() - insets.top - insets.bottom;

		int y = startY;

		topPanel.setBounds(startX, y, workingWidth, TOP_PANEL_HEIGHT);
		y += (

			new Double(((workingHeight - TOP_PANEL_HEIGHT) / 2)).intValue()
			+ TOP_PANEL_HEIGHT
				- new Double(byKeywordLabel.getHeight() / 2).intValue());

		// The row's y is measured up from the bottom: working height minus label height minus half
		// the button height, e.g. working height 80 and label height 20 give y = 80 - 20 - 10 =
		// 50.
		y = workingHeight - byKeywordLabel.getHeight() - TOP_BUTTON_HEIGHT / 2;

		// Label width is the rendered text width in the label's font plus COMPONENT_MIN_X_SPACE,
		// so the drop-down starts just after the text.
		int byKeyWidth =
			SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(byKeywordLabel.getFont()),
											  byKeywordLabel.getText()
											  );

		byKeyWidth += COMPONENT_MIN_X_SPACE;

		byKeywordLabel.setBounds(startX, y, byKeyWidth, byKeywordLabel.getPreferredSize().height);
		byKeywordLabel.doLayout();

		// Height is reset to the preferred height after layout, in case layout changed it.
		byKeywordLabel.setSize(byKeywordLabel.getWidth(), byKeywordLabel.getPreferredSize().height);

		// The drop-down takes what remains after the label, the button width and the centre space,
		// but never less than ELEMENT_MIN_WIDTH; e.g. working width 400 and label width 95 give
		// 400 - 95 - 60 - 20 = 225.
		int comboWidth = workingWidth - byKeyWidth - TOP_BUTTON_WIDTH - TOP_BUTTON_CENTER_SPACE;
		if(comboWidth < ELEMENT_MIN_WIDTH)
		{
			comboWidth = ELEMENT_MIN_WIDTH;
		}

		int comboXPos = startX + byKeyWidth + COMPONENT_MIN_X_SPACE;

		keywordDropDown.setBounds(comboXPos, y, comboWidth, COMBO_HEIGHT);
		keywordDropDown.doLayout();

		// The button sits at the right edge unless the drop-down would reach past that point, and
		// then it moves just right of the drop-down. E.g. working width 250, label width 95 and
		// left inset 6 give a 100px drop-down from x 106 to 206, which passes 190, so the button
		// goes to 211.
		int searchButtonPos = workingWidth - TOP_BUTTON_WIDTH;
		if(comboXPos + comboWidth > searchButtonPos)
		{
			searchButtonPos = comboXPos + comboWidth + COMPONENT_MIN_X_SPACE;
		}

		searchButton.setBounds(searchButtonPos, y, TOP_BUTTON_WIDTH,
							   TOP_BUTTON_HEIGHT);

	}

	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();
		debugOut("command " + command);

		// Only the search button's command is handled; other commands are logged and ignored.
		if(command.equals(COMMAND_KEYWORD_SEARCH))
		{
			debugOut("focus " + keywordDropDown.getEditor().getEditorComponent().hasFocus());

			doCleanUpAndSearch();

		}
	}

	/**
	 * The keyword is saved before the drop-down reloads so the new entry appears in the list, and
	 * focus moves off the editor to the button before the query is built.
	 */
	private void doCleanUpAndSearch()
	{
		//SaveString
		saveKeyword();

		//Repopulate drop down
		populateDropDown();

		//RemoveFocus
		searchButton.grabFocus();

		//run search
		runSearch();
	}


	/**
	 * Clears every item and re-adds the file manager's list in its order; the blank entry the
	 * constructor inserts is not restored here.
	 */
	private void populateDropDown()
	{
		keywordDropDown.removeAllItems();

		List entryList = getKeywords();

		for(int i=0; i < entryList.size(); i++)
		{
			keywordDropDown.addItem(entryList.get(i));
		}


	}

	private List getKeywords()
	{
		return entitySearchQueryFileManager.getKeywordSearchList();
	}

	/**
	 * Reads the editor text rather than the selected item; only null and the empty string are
	 * skipped, so whitespace-only text passes this check.
	 */
	private void saveKeyword()
	{
	 	//save keyword
		String keywordString = keyWordComboComponent.getText();

		if(((keywordString != null) && (!keywordString.equals(""))))
		{
			entitySearchQueryFileManager.addKeyword(keywordString);
		}

	}

	/**
	 * Takes the keyword from the drop-down's selected item rather than the editor text, and
	 * initializes the data editor window's entity preferences before reading caption and sort
	 * fields from that window.
	 */
	public EntitySearchQuery createQuery()
	{
		EntitySearchQuery searchQuery = new EntitySearchQuery();

 		searchQuery.addKeyword((String)keywordDropDown.getSelectedItem());
		searchQuery.setKeywordSearch(true);

		searchQuery.setEntityTypeID(entityType.getEntityTypeID());

		searchView.getDataEditorWindow().initializeEntityPreferences();

		// add caption fields, if specified and applicable
		searchQuery.setCaptionFields(searchView.getDataEditorWindow().getCaptionFields());

		// add sort fields, if specified and applicable
		searchQuery.setSortFields(searchView.getDataEditorWindow().getSortFields());

		// add query name
		searchQuery.setName(searchView.getSelectedQueryName());

		return searchQuery;
	}

	public void runSearch()
	{
		debugOut("running keyword search");
		// The new query is stored in the field first, then passed to the view with false as the
		// first argument.
		entitySearchQuery = createQuery();

		debugOut("runSearch keyword? " + entitySearchQuery.isKeywordSearch() );

		searchView.executeSearch(false, entitySearchQuery);

	}

 	public void setRecordsFoundLabel(String newLabel)
	{
		debugOut("key word set label " + newLabel);
		recordsFoundLabel.setText(newLabel);
		// Lays the panel out again after the label text changes.
		doLayout();

	}

	public void keyPressed(KeyEvent evt)
	{
		// Enter is detected by key char; the event is consumed even when blank text skips the
		// search, so it is not passed on to other handlers.
		if(evt.getKeyChar() == KeyEvent.VK_ENTER)
		{
			if(isValidSearchString(keyWordComboComponent.getText()) == true)
			{
				doCleanUpAndSearch();
			}
			evt.consume();
		}

	}

	public void keyReleased(KeyEvent evt){}

	public void keyTyped(KeyEvent evt){}

	public void searchCriteriaChanged()
	{
		// Any exception, such as one from a null editor component, is swallowed and leaves the
		// button state as it was.
		try
		{
			if(isValidSearchString(keyWordComboComponent.getText()) == true)
			{
				searchButton.setEnabled(true);
			}
			else
			{
				searchButton.setEnabled(false);
			}
		}
		catch(Exception e){}
	}



  /**
	* Gives notification that there was an insert into the document.  The
	* range given by the DocumentEvent bounds the freshly inserted region.
	*
	* @param e the document event
	*/
	public void insertUpdate(DocumentEvent e)
	{
		// Only edits made while the editor has focus update the button, so text the program sets
		// while focus is elsewhere leaves it alone.
		if(keyWordComboComponent.hasFocus() == true)
		{
			searchCriteriaChanged();
		}
	}

	/**
	* Gives notification that a portion of the document has been
	* removed.  The range is given in terms of what the view last
	* saw (that is, before updating sticky positions).
	*
	* @param e the document event
	*/
	public void removeUpdate(DocumentEvent e)
	{
		if(keyWordComboComponent.hasFocus() == true)
		{
			searchCriteriaChanged();
		}
	}

	/**
	* Gives notification that an attribute or set of attributes changed.
	*
	* @param e the document event
	*/
	public void changedUpdate(DocumentEvent e)
	{
	}

	private boolean isValidSearchString(String inString)
	{
		boolean returnValue = false;

		// Null, empty and whitespace-only strings are invalid; e.g. "  " fails and " a " passes.
		if((inString != null) && (inString.trim().equals("") != true))
		{
			returnValue = true;
		}

		return returnValue;
	}

}
