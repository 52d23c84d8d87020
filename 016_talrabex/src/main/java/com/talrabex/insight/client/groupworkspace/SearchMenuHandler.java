/*
 * Builds and drives the search panel that a group workspace menu shows. It takes string commands
 * through handleCommand and rebuilds its own child components for each step of a keyword search, a
 * field/relation/value data-field search, a fuzzy-date search, a hierarchy-node search or a
 * picked-field list search. Typing, list selections and key presses come back through the listener
 * methods, which show or enable buttons or simulate clicks that return as commands. The criterion
 * being edited lives in currentCriterion, finished ones collect in criteria, and searchNow hands
 * criteria to the active GroupWindow. Speed-search values are gathered by a UniqueListGatherer
 * given this handler, and uniqueListResultsReceived lays them out; searchState tells it which
 * screen is showing.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.FocusableTextField;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightHtmlLabel;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.LocaleAwareJDialog;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.LocaleAwareJTextField;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.ResultsController;
import com.talrabex.insight.client.ScrollList;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.VerticalScroller;
import com.talrabex.insight.client.hierarchy.HierarchyNode;
import com.talrabex.insight.client.layouts.StackLayout;
import com.talrabex.insight.core.insightwizard.gui.swing.VerticalStackLayout;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.DateCriterionValue;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldListResult;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.KeywordsFieldCriterion;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;
import com.talrabex.insight.server.hierarchy.HierarchyNodeFieldCriterion;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.ucb.FuzzyDateFieldCriterion;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
* The SearchMenuHandler does the work required for the Search Menu.  The Search
* Menu is capable of many search techniques including keywords search, data
* field search fuzzy date searching, and tree node search.
*
*/
public class SearchMenuHandler
	extends JPanel
	implements MenuHandler, MouseListener, DocumentListener, KeyListener, ListSelectionListener
//-----------------------------------------------------------------------------
{
	/**
	 * Vertical gap in pixels between components stacked down the panel; each step adds it to the
	 * previous component's bottom edge to place the next one.
	 */
	protected static final int V_SPACING = 2;
	/**
	 * Horizontal gap in pixels between buttons on the same row, such as OR after AND or clear
	 * after search, and between the two keyword buttons.
	 */
	protected static final int H_SPACING = 15;

	/**
	* Used to signify that a data field speed search is being performed.
	*/
	public static final int DATA_FIELDS_SPEED_SEARCH = 5;

	/**
	* Used to signify that a data field speed search is being processed.
	*/
	public static final int DATA_FIELDS_PROCESS_SPEED_SEARCH = 6;

	/**
	 * Relation suffixes that handleCommand strips off CMD_SEARCH_FIELD commands and passes to
	 * searchByDataFieldsGetValue. For example "search-field-contains" minus the "search-field-"
	 * prefix leaves "contains", which matches CONTAINS.
	 */
	public static final String BEGINS = "begins";
	public static final String CONTAINS = "contains";
	public static final String DOES_NOT_CONTAIN = "doesnotcontain";
	public static final String ENDS = "ends";
	public static final String EQUALS = "equals";
	public static final String GREATER = "greater";
	public static final String LESS = "less";
	public static final String NOT_EQUALS = "notequals";

	/**
	 * Action command strings. Those ending in '-' are prefixes: the menu appends an index, so
	 * CMD_DATA_FIELD_SELECTED + 3 gives "data-field-selected-3", and handleCommand parses the
	 * number back out of the suffix.
	 */
	public static final String CMD_CLOSE_ARTIST_STORY = "close-artist-story";
	public static final String CMD_DATA_FIELD_SELECTED = "data-field-selected-";
	public static final String CMD_DATA_FIELD_KEYWORDS_SELECTED = "data-field-keywords-selected-";
	public static final String CMD_FUZZY_DATE = "fuzzy-date";
	public static final String CMD_FUZZY_DATE_HELP = "fuzzy-date-help";
	/**
	 * Tested after CMD_SEARCH_FIELD is stripped, so "search-field-hierarchy-fm" leaves
	 * "hierarchy-fm", which starts with this prefix and opens the tree search.
	 */
	public static final String CMD_HIERARCHY = "hierarchy-";
	public static final String CMD_PROCESS_DATA_FIELDS_SEARCH_FUZZY_DATE = "process-data-fields-search-fuzzy-date";
	public static final String CMD_PROCESS_DATA_FIELDS_SPEED_SEARCH = "process-data-fields-speed-search";
	public static final String CMD_PROCESS_UNIQUE_LIST_SELECTION_VALUES = "process-unique-list-selection-values";
	public static final String CMD_SEARCH_AND = "search-and";
	public static final String CMD_SEARCH_BROADEN = "search-broaden";
	public static final String CMD_SEARCH_BY_DATA_FIELDS = "search-by-data-fields";
	public static final String CMD_SEARCH_BY_DATA_RELATION = "search-by-data-relation";
	public static final String CMD_SEARCH_BY_DATA_VALUE = "search-by-data-value";
	public static final String CMD_SEARCH_BY_PICKED_FIELD = "search-by-picked-field-";
	public static final String CMD_SEARCH_BY_TEXT = "search-by-text";
	/**
	 * Shared prefix of every CMD_SEARCH_FIELD_* command below. handleCommand tests it only after
	 * its exact-match cases, and none of those exact commands begin with it.
	 */
	public static final String CMD_SEARCH_FIELD = "search-field-";
	public static final String CMD_SEARCH_FIELD_BEGINS = "search-field-begins";
	public static final String CMD_SEARCH_FIELD_CONTAINS = "search-field-contains";
	public static final String CMD_SEARCH_FIELD_DOES_NOT_CONTAIN = "search-field-doesnotcontain";
	public static final String CMD_SEARCH_FIELD_ENDS = "search-field-ends";
	public static final String CMD_SEARCH_FIELD_EQUALS = "search-field-equals";
	/**
	 * Stripping CMD_SEARCH_FIELD from this leaves "fuzzy-date", which equals CMD_FUZZY_DATE and
	 * routes to the fuzzy date entry screen.
	 */
	public static final String CMD_SEARCH_FIELD_FUZZY_DATE = "search-field-fuzzy-date";
	public static final String CMD_SEARCH_FIELD_GREATER = "search-field-greater";
	public static final String CMD_SEARCH_FIELD_HIERARCHY_FM = "search-field-hierarchy-fm";
	public static final String CMD_SEARCH_FIELD_LESS = "search-field-less";
	public static final String CMD_SEARCH_FIELD_NOT_EQUALS = "search-field-notequals";
	public static final String CMD_SEARCH_NARROW = "search-narrow";
	public static final String CMD_SEARCH_NEW = "search-new";
	public static final String CMD_SEARCH_NOW = "search-now";
	public static final String CMD_SEARCH_OR = "search-or";
	public static final String CMD_SEARCH_TEXT_NOW = "search-text-now";

	/**
	* The question mark icons for displaying fuzzy date help.
	*/
	protected static final ImageIcon HELP_PASSIVE = CoreUtilities.getIcon("images/question-mark-gray.gif");
	/**
	 * The gray icon is shown at rest and when disabled, the white one on rollover and press. The
	 * help button is sized from the gray icon's width and height.
	 */
	protected static final ImageIcon HELP_ROLLOVER = CoreUtilities.getIcon("images/question-mark-white.gif");

	/**
	* The GroupWorkspaceMenu that holds this menu handler.
	*/
	protected GroupWorkspaceMenu gMenu;

	/**
	* The 'field, relation, value' buttons that are displayed in this
	* menu handler.
	*/
	protected List frvButtons;

	/**
	* The 'field' button.
	*/
	protected JButton fieldButton;

	/**
	* The 'relation' button.
	*/
	protected JButton relationButton;

	/**
	* The 'value' button.
	*/
	protected JButton valueButton;

	/**
	* The data relations buttons.
	*/
	protected JButton relationFuzzyDate;

	/**
	* The data relations buttons.
	*/
	protected JButton relationEquals;

	/**
	* The data relations buttons.
	*/
	protected JButton relationNotEqual;

	/**
	* The data relations buttons.
	*/
	protected JButton relationContains;

	/**
	* The data relations buttons.
	*/
	protected JButton relationDoesNotContain;

	/**
	* The data relations buttons.
	*/
	protected JButton relationLess;

	/**
	* The data relations buttons.
	*/
	protected JButton relationGreater;

	/**
	* The data relations buttons.
	*/
	protected JButton relationBegins;

	/**
	* The data relations buttons.
	*/
	protected JButton relationEnds;

	/**
	* The name of the search field that was selected from 'Fields' sub-menu.
	*/
	protected JLabel searchFieldLabel;

	/**
	* The search relationship label display.
	*/
	protected JLabel searchRelationshipLabel;

	/**
	* The previous search relationship.
	*/
	protected String searchLastRelationship = "";

	/**
	* The keywords text field used for 'Keywords' search.
	*/
	protected JTextField searchKeywordsField;

	/**
	* The search text field used for 'Data Fields' search.
	*/
	protected JTextField searchTextField;

	/**
	* The search button used for 'Data Fields' search.
	*/
	protected JButton searchNowButton;

	/**
	* The clear search button used for 'Data Fields' search.
	*/
	protected JButton clearSearchButton;

	/**
	* The search button used for 'Keywords' search.
	*/
	protected JButton searchKeywordsNowButton;

	/**
	* The clear search button used for 'Keywords' search.
	*/
	protected JButton clearKeywordsSearchButton;

	/**
	* The AND button used for 'Data Fields' search.
	*/
	protected JButton andButton;

	/**
	* The OR button used for 'Data Fields' search.
	*/
	protected JButton orButton;

	/**
	* The new search button used for 'Data Fields' search.
	*/
	protected JButton newSearchButton;

	/**
	* The broaden search button used for 'Data Fields' search.
	*/
	protected JButton broadenSearch;

	/**
	* The narrow search button used for 'Data Fields' search.
	*/
	protected JButton narrowSearch;

	/**
	* The speed search text label .
	*/
	protected JLabel speedSearchLabel;

	/**
	* The speed search message label.
	*/
	protected InsightHtmlLabel speedSearchMessage;

	/**
	* The speed search text field.
	*/
	protected JTextField speedSearchTextField;

	/**
	* The speed search button.
	*/
	protected JButton processSpeedSearchButton;

	/**
	* The button for searching on the selected unique list values.
	*/
	protected JButton processUniqueListSearchButton;

	/**
	* The gatherer used to gather unique list values.
	*/
	protected UniqueListGatherer uniqueListGatherer = null;

	/**
	* The ResultsController that houses the uniqueListGatherer
	*/
	protected ResultsController resultsController = null;

	/**
	* The scroll list for the unique values.
	*/
	protected JScrollPane searchUnique;

	/**
	* List of unique values.
	*/
	protected JList searchUniqueList;

	/**
	* Array ob unique values.
	*/
	protected CriterionValue[] uniqueElements;

	/**
	* The search text that the user has typed for equality.
	*/
	protected String searchTextEquals;

	/**
	* The search text that the user has chosen.
	*/
	protected Object[] searchSelectedValues = new Object[0];

    /**
    * The FieldMapping that was selected from the List Menu
    */
    protected FieldMapping searchByPickedField = null;

	/**
	* The last values selected for a picked field search
	*/
	protected Object[] lastSelectedValues = new Object [0];

	/**
	* Flag set to say whether we are searching from a picked field (true) or
	* Search menu (false).
	*/
	protected boolean pickedFieldSearch = false;

	/**
	* The name of the current hierarchy .
	*/
	protected String currentHierarchyName = "";

	/**
	* The data divider.
	*/
	protected JLabel dataDivider;

	/**
	* The fuzzy date text field used for 'Data Fields' search.
	*/
	protected JTextField fuzzyDateTextField;

	/**
	* The process fuzzy date button used for 'Data Fields' search.
	*/
	protected JButton processFuzzyDateButton;

	/**
	* If true, fuzzy date help is currently displayed.
	*/
	protected boolean fuzzyHelpDisplayed = false;

	/**
	* The help label.
	*/
	protected InsightHtmlLabel fuzzyHelpLabel;

	/**
	* The help button.
	*/
	protected JButton fuzzyHelpButton;

	/**
	* Scrolls the fuzzy date message.
	*/
	protected JScrollPane fuzzyHelpScroller = null;

	/**
	* The components saved while the artist story is displayed.
	*/
	protected Component[] searchPanelComponents;

	/**
	* Scrolls the artist description.
	*/
	protected JScrollPane artistDescriptionScroller;

	/**
	* Button for closing the artist description.
	*/
	protected JButton closeArtistStoryButton;

	/**
	* Passed FieldCriterion that is used during a search of one field.
	*/
	protected FieldCriterion currentCriterion = new FieldCriterion();

	/**
	* Vector of FieldCriterion objects for boolean searching.
	*/
	protected Vector criteria = new Vector(0);

	/**
	* Used for searching states that have common components.
	*/
	protected int searchState;

//-----------------------------------------------------------------------------
	public SearchMenuHandler(GroupWorkspaceMenu gMenu)
//-----------------------------------------------------------------------------
	{
		// A null layout manager means every child is placed by explicit setLocation or setBounds
		// in the step methods; doLayout hands the work to the menu's own routine.
		super(null);

		setOpaque(false);
		setBorder(GroupWorkspaceMenu.MENU_CONTENT_BORDER);

		this.gMenu = gMenu;

		// init must run after gMenu is assigned, because most buttons it builds register gMenu as
		// their action listener.
		init();
	}

//-----------------------------------------------------------------------------
	protected void init()
//-----------------------------------------------------------------------------
	{
		// Both branches build the same widgets. The resource bundle branch makes locale-aware
		// components from keys, and later code casts to LocaleAwareJButton or LocaleAwareJLabel
		// whenever this flag is set, so the flag must hold the same value between init and later
		// use.
		if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
		{
			fieldButton = GroupWorkspaceMenu.createSearchMenuButton(new KeyString("T_FIELD"), CMD_SEARCH_BY_DATA_FIELDS, gMenu);
			relationButton = GroupWorkspaceMenu.createSearchMenuButton(new KeyString("T_RELATION"), CMD_SEARCH_BY_DATA_RELATION, gMenu);
			valueButton = GroupWorkspaceMenu.createSearchMenuButton(new KeyString("T_VALUE"), CMD_SEARCH_BY_DATA_VALUE, gMenu);
			relationFuzzyDate = GroupWorkspaceMenu.createSubMenuButton(new KeyString("T_FUZZY_DATE"), CMD_SEARCH_FIELD_FUZZY_DATE, gMenu);
			relationContains = GroupWorkspaceMenu.createSubMenuButton(new KeyString("T_CONTAINS"), CMD_SEARCH_FIELD_CONTAINS, gMenu);
			relationDoesNotContain = GroupWorkspaceMenu.createSubMenuButton(new KeyString("T_DOES_NOT_CONTAIN"), CMD_SEARCH_FIELD_DOES_NOT_CONTAIN, gMenu);
			relationBegins = GroupWorkspaceMenu.createSubMenuButton(new KeyString("T_BEGINS_WITH"), CMD_SEARCH_FIELD_BEGINS, gMenu);
			relationEnds = GroupWorkspaceMenu.createSubMenuButton(new KeyString("T_ENDS_WITH"), CMD_SEARCH_FIELD_ENDS, gMenu);
			relationGreater = GroupWorkspaceMenu.createSubMenuButton(new KeyString("T_GREATER_THAN"), CMD_SEARCH_FIELD_GREATER, gMenu);
			relationLess = GroupWorkspaceMenu.createSubMenuButton(new KeyString("T_LESS_THAN"), CMD_SEARCH_FIELD_LESS, gMenu);
			relationEquals = GroupWorkspaceMenu.createSubMenuButton(new KeyString("T_EQUALS"), CMD_SEARCH_FIELD_EQUALS, gMenu);
			relationNotEqual = GroupWorkspaceMenu.createSubMenuButton(new KeyString("T_DOES_NOT_EQUAL"), CMD_SEARCH_FIELD_NOT_EQUALS, gMenu);
			searchNowButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_SEARCH"), CMD_SEARCH_NOW, gMenu);
			// Clear search sends the same command as the field button, so clearing restarts the
			// data-field search through restartDataFieldsSearch with an empty criteria list.
			clearSearchButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_CLEAR_SEARCH"), CMD_SEARCH_BY_DATA_FIELDS, gMenu);
			searchKeywordsNowButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_SEARCH"), CMD_SEARCH_TEXT_NOW, gMenu);
			// The keywords clear button sends "cancel"; handleCommand has no branch for that
			// string and returns false for it.
			clearKeywordsSearchButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_CLEAR_SEARCH"), "cancel", gMenu);
			newSearchButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_NEW_SEARCH"), CMD_SEARCH_NEW, gMenu);
			((LocaleAwareJButton) newSearchButton).setFont("D_BUTTON_FONT");
			((LocaleAwareJButton) newSearchButton).setSize(105, "D_MENU_HEIGHT");

			// AND and OR are built directly rather than through the menu factory; the shared code
			// after this branch styles them as borderless text links.
			andButton = new LocaleAwareJButton(new ResourceBundleString[]{ new KeyString("T_AND") });
	        ((LocaleAwareJButton) andButton).setFont("D_BUTTON_FONT");
			((LocaleAwareJButton) andButton).setSize(25, "D_MENU_HEIGHT");

	        orButton = new LocaleAwareJButton(new ResourceBundleString[]{ new KeyString("T_OR") });
	        ((LocaleAwareJButton) orButton).setFont("D_BUTTON_FONT");
			((LocaleAwareJButton) orButton).setSize(35, "D_MENU_HEIGHT");

			searchTextField = new LocaleAwareJTextField();

			((LocaleAwareJTextField) searchTextField).setFont("D_ALT_TITLE_FONT");

			broadenSearch = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_BROADEN_SEARCH"), CMD_SEARCH_BROADEN, gMenu);
			((LocaleAwareJButton) broadenSearch).setSize(broadenSearch.getWidth(), "D_MENU_HEIGHT");

			narrowSearch = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_NARROW_SEARCH"), CMD_SEARCH_NARROW, gMenu);
			((LocaleAwareJButton) narrowSearch).setSize(narrowSearch.getWidth(), "D_MENU_HEIGHT");

			speedSearchLabel = new LocaleAwareJLabel(new ResourceBundleString[]{ new KeyString("T_ENTER_SPEED_SEARCH") }, SwingConstants.LEFT);
			((LocaleAwareJLabel) speedSearchLabel).setFont("D_BUTTON_FONT");
			speedSearchLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

			speedSearchTextField = new LocaleAwareJTextField();
			((LocaleAwareJTextField) speedSearchTextField).setFont("D_ALT_TITLE_FONT");

			processSpeedSearchButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_LIST"), CMD_PROCESS_DATA_FIELDS_SPEED_SEARCH, gMenu);

			processUniqueListSearchButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_SELECT"), CMD_PROCESS_UNIQUE_LIST_SELECTION_VALUES, gMenu);

			searchKeywordsField = new  LocaleAwareJTextField();
		}
		else
		{
			fieldButton = GroupWorkspaceMenu.createSearchMenuButton("field", CMD_SEARCH_BY_DATA_FIELDS, gMenu);
			relationButton = GroupWorkspaceMenu.createSearchMenuButton("relation", CMD_SEARCH_BY_DATA_RELATION, gMenu);
			valueButton = GroupWorkspaceMenu.createSearchMenuButton("value", CMD_SEARCH_BY_DATA_VALUE, gMenu);
			relationFuzzyDate = GroupWorkspaceMenu.createSubMenuButton("fuzzy date", CMD_SEARCH_FIELD_FUZZY_DATE, gMenu);
			relationContains = GroupWorkspaceMenu.createSubMenuButton("contains", CMD_SEARCH_FIELD_CONTAINS, gMenu);
			relationDoesNotContain = GroupWorkspaceMenu.createSubMenuButton("does not contain", CMD_SEARCH_FIELD_DOES_NOT_CONTAIN, gMenu);
			relationBegins = GroupWorkspaceMenu.createSubMenuButton("begins with",CMD_SEARCH_FIELD_BEGINS, gMenu);
			relationEnds = GroupWorkspaceMenu.createSubMenuButton("ends with", CMD_SEARCH_FIELD_ENDS, gMenu);
			relationGreater = GroupWorkspaceMenu.createSubMenuButton("is greater than", CMD_SEARCH_FIELD_GREATER, gMenu);
			relationLess = GroupWorkspaceMenu.createSubMenuButton("is less than", CMD_SEARCH_FIELD_LESS, gMenu);
			relationEquals = GroupWorkspaceMenu.createSubMenuButton("equals", CMD_SEARCH_FIELD_EQUALS, gMenu);
			relationNotEqual = GroupWorkspaceMenu.createSubMenuButton("does not equal", CMD_SEARCH_FIELD_NOT_EQUALS, gMenu);
			searchNowButton = GroupWorkspaceMenu.createSmallSubMenuButton("search", CMD_SEARCH_NOW, gMenu);
			clearSearchButton = GroupWorkspaceMenu.createSmallSubMenuButton("clear search", CMD_SEARCH_BY_DATA_FIELDS, gMenu);
			searchKeywordsNowButton = GroupWorkspaceMenu.createSmallSubMenuButton("search", CMD_SEARCH_TEXT_NOW, gMenu);
			clearKeywordsSearchButton = GroupWorkspaceMenu.createSmallSubMenuButton("clear search", "cancel", gMenu);
			newSearchButton = GroupWorkspaceMenu.createSmallSubMenuButton("new search", CMD_SEARCH_NEW, gMenu);
			newSearchButton.setSize(105, CollectionConfiguration.MENU_HEIGHT);
			andButton = new JButton("and");
			andButton.setFont(CollectionConfiguration.BUTTON_FONT);
			andButton.setSize(25, CollectionConfiguration.MENU_HEIGHT);
	        orButton = new JButton("or");
			orButton.setFont(CollectionConfiguration.BUTTON_FONT);
			orButton.setSize(35, CollectionConfiguration.MENU_HEIGHT);
			// Without resource bundles, the value and speed search fields are FocusableTextField
			// instances and get their fonts directly.
			searchTextField = new FocusableTextField();
			searchTextField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
			broadenSearch = GroupWorkspaceMenu.createSmallSubMenuButton("broaden search", CMD_SEARCH_BROADEN, gMenu);
			narrowSearch = GroupWorkspaceMenu.createSmallSubMenuButton("narrow search", CMD_SEARCH_NARROW, gMenu);
			speedSearchLabel = new JLabel("Enter speed search:");
			speedSearchLabel.setFont(CollectionConfiguration.BUTTON_FONT);
			speedSearchLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
			speedSearchTextField = new FocusableTextField();
			speedSearchTextField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
			processSpeedSearchButton =  GroupWorkspaceMenu.createSmallSubMenuButton("list", CMD_PROCESS_DATA_FIELDS_SPEED_SEARCH, gMenu);
			processUniqueListSearchButton = GroupWorkspaceMenu.createSmallSubMenuButton("select", CMD_PROCESS_UNIQUE_LIST_SELECTION_VALUES, gMenu);

			searchKeywordsField = new  FocusableTextField();
		}

		// AND and OR are drawn in RULE_COLOR and switch to TEXT_COLOR while the pointer is over
		// them. repaintImmediately shows the colour change at once, not on the next repaint pass.
		andButton.setForeground(CollectionConfiguration.RULE_COLOR);
		andButton.setOpaque(false);
		andButton.setBorderPainted(false);
		andButton.setActionCommand(CMD_SEARCH_AND);
		andButton.addActionListener(gMenu);
		andButton.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				andButton.setForeground(CollectionConfiguration.TEXT_COLOR);
				Repainter.repaintImmediately(andButton);
			}

			public void mouseExited(MouseEvent e)
			{
				andButton.setForeground(CollectionConfiguration.RULE_COLOR);
				Repainter.repaintImmediately(andButton);
			}
		});
		// Zero margin, an empty border and left alignment make the link text sit flush at the
		// button's location, so its placed x matches the fields above.
		andButton.setMargin(new Insets(0, 0, 0, 0));
		andButton.setBorder(new EmptyBorder(0, 0, 0, 0));
		andButton.setHorizontalAlignment(SwingConstants.LEFT);

		orButton.setForeground(CollectionConfiguration.RULE_COLOR);
		orButton.setOpaque(false);
		orButton.setBorderPainted(false);
		orButton.setActionCommand(CMD_SEARCH_OR);
		orButton.addActionListener(gMenu);
		orButton.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				orButton.setForeground(CollectionConfiguration.TEXT_COLOR);
				Repainter.repaintImmediately(orButton);
			}

			public void mouseExited(MouseEvent e)
			{
				orButton.setForeground(CollectionConfiguration.RULE_COLOR);
				Repainter.repaintImmediately(orButton);
			}
		});
		orButton.setMargin(new Insets(0, 0, 0, 0));
		orButton.setBorder(new EmptyBorder(0, 0, 0, 0));
		orButton.setHorizontalAlignment(SwingConstants.LEFT);

		// The value fields are drawn inverted, with TEXT_COLOR as background and WINDOW_BACKGROUND
		// as text and caret. The matte border uses the background colour, so it adds 4 pixels of
		// padding on each side without a visible line.
		searchTextField.setEnabled(true);
		searchTextField.setBackground(CollectionConfiguration.TEXT_COLOR);
		searchTextField.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		searchTextField.setCaretColor(CollectionConfiguration.WINDOW_BACKGROUND);
		searchTextField.setBorder(new MatteBorder(0, 4, 0, 4, CollectionConfiguration.TEXT_COLOR));
		// The document listener lets typing show or hide AND, OR, search and clear through
		// insertUpdate and removeUpdate; the key listener handles Enter in keyReleased.
		searchTextField.getDocument().addDocumentListener(this);
		searchTextField.addKeyListener(this);

		speedSearchTextField.setEnabled(true);
		speedSearchTextField.setBackground(CollectionConfiguration.TEXT_COLOR);
		speedSearchTextField.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		speedSearchTextField.setCaretColor(CollectionConfiguration.WINDOW_BACKGROUND);
		speedSearchTextField.setBorder(new MatteBorder(0, 4, 0, 4, CollectionConfiguration.TEXT_COLOR));
		// Editing the speed search field relabels and enables the list button through
		// updateProcessSpeedSearchButton.
		speedSearchTextField.getDocument().addDocumentListener(this);
		speedSearchTextField.addKeyListener(this);

		// One-pixel rule placed above the fuzzy date help text. It must be opaque for its
		// background colour to paint.
		dataDivider = new JLabel();
		dataDivider.setBackground(CollectionConfiguration.RULE_COLOR);
		dataDivider.setOpaque(true);

		// searchByDataFieldsGetFuzzyDate replaces this field with a fresh one each time. This
		// first instance keeps the field non-null, so the listener comparisons against its
		// document can run before the fuzzy screen has been shown.
		fuzzyDateTextField = new FocusableTextField();
		fuzzyDateTextField.setEnabled(true);
		fuzzyDateTextField.setBackground(CollectionConfiguration.TEXT_COLOR);
		fuzzyDateTextField.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		fuzzyDateTextField.setCaretColor(CollectionConfiguration.WINDOW_BACKGROUND);
		fuzzyDateTextField.setBorder(new MatteBorder(0, 4, 0, 4, CollectionConfiguration.TEXT_COLOR));
		fuzzyDateTextField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
		fuzzyDateTextField.getDocument().addDocumentListener(this);
		fuzzyDateTextField.addKeyListener(this);

		// The help button draws only its icon: no border, no filled content area and no opaque
		// background.
		fuzzyHelpButton = new JButton(HELP_PASSIVE);
		fuzzyHelpButton.setOpaque(false);
		fuzzyHelpButton.setBorderPainted(false);
		fuzzyHelpButton.setContentAreaFilled(false);
		fuzzyHelpButton.setPressedIcon(HELP_ROLLOVER);
		fuzzyHelpButton.setRolloverIcon(HELP_ROLLOVER);
		fuzzyHelpButton.setDisabledIcon(HELP_PASSIVE);
		fuzzyHelpButton.setActionCommand(CMD_FUZZY_DATE_HELP);
		fuzzyHelpButton.addActionListener(gMenu);
		// Sized to the icon so it can be right-aligned by subtracting its width from the panel's
		// inner right edge.
		fuzzyHelpButton.setSize(HELP_PASSIVE.getIconWidth(), HELP_PASSIVE.getIconHeight());
		fuzzyHelpButton.setMargin(new Insets(0, 0, 0, 0));
		fuzzyHelpButton.setBorder(new EmptyBorder(0, 0, 0, 0));
		fuzzyHelpButton.setHorizontalAlignment(SwingConstants.LEFT);

		searchKeywordsField.setBackground(CollectionConfiguration.TEXT_COLOR);
		searchKeywordsField.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		searchKeywordsField.setCaretColor(CollectionConfiguration.WINDOW_BACKGROUND);
		searchKeywordsField.setBorder(new MatteBorder(0, 4, 0, 4, CollectionConfiguration.TEXT_COLOR));
		searchKeywordsField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
		// The keywords field gets only a key listener, so typing in it toggles no buttons; its
		// search and clear buttons stay as searchByKeywords placed them.
		searchKeywordsField.addKeyListener(this);

		// Order matters: field, relation, value is the order handed to setTopMenuButtons whenever
		// the data-field search is shown.
		frvButtons = new Vector(3);
		frvButtons.add(fieldButton);
		frvButtons.add(relationButton);
		frvButtons.add(valueButton);
	}

//-----------------------------------------------------------------------------
	/**
	* The doLayout routine lines up any subcomponents that have been added to this
	* Panel.
	*/
	public void doLayout()
//-----------------------------------------------------------------------------
	{
		// Delegates to the menu's shared content layout; the step methods still set each child's
		// bounds themselves.
		GroupWorkspaceMenu.doMenuContentLayout(this);
	}

//-----------------------------------------------------------------------------
	public boolean handleCommand(String cmd)
//-----------------------------------------------------------------------------
	{
		// Walks a chain of prefix and exact tests and returns true once a branch handles the
		// command, false if none matches. Handled branches return true even when they catch an
		// exception, so a failed command is still reported as consumed.
		debugOut("Received command: " + cmd);

		if (cmd.startsWith(CMD_SEARCH_BY_PICKED_FIELD))
		{
			try
			{
				// The suffix is the picked-field index: "search-by-picked-field-2" gives 2, the
				// third picked field. A non-numeric suffix or an index outside the array throws
				// and is logged by the catch below.
				int index = Integer.parseInt(cmd.substring(CMD_SEARCH_BY_PICKED_FIELD.length()));
		        FieldMapping fm = gMenu.getGroupWorkspace().getPickedFields()[index];
		        // Fields with a hierarchy mode above none, other than inscribe-only, go straight
		        // to the tree search. All other fields go through searchByPickedField, which
		        // offers fuzzy date or the speed search list.
		        if (fm.hierarchyMode > Field.HIERARCHY_MODE_NONE && fm.hierarchyMode != Field.HIERARCHY_MODE_INSCRIBE_ONLY)
				{
					pickedFieldSearch = true;
					// The flag is set before the hierarchy step so that a node choice later runs
					// the search immediately rather than offering AND/OR.
					currentCriterion = gMenu.getInsight().getFieldCriterion(currentCriterion, fm);
					searchByDataFieldsHierarchy();
				}
				else
				{
					searchByPickedField(fm);
				}
			}

			catch (Exception e)
			{
				debugOut("Exception in handleCommand():\n" + InsightUtilities.getStackTrace(e));
			}
			return true;
		}

		else if (cmd.equals(CMD_SEARCH_BY_TEXT))
		{
			searchByKeywords();
			return true;
		}
		else if (cmd.equals(CMD_SEARCH_TEXT_NOW))
		{
			searchByKeywordsNow();
			return true;
		}
		else if (cmd.equals(CMD_SEARCH_BY_DATA_FIELDS))
		{
			restartDataFieldsSearch();
			return true;
		}

		else if (cmd.startsWith(CMD_DATA_FIELD_SELECTED))
		{
			try
			{
				// The suffix is an index into getFieldMappings(). It is range-checked here, so an
				// out-of-range number silently does nothing.
				int fieldSelected = Integer.parseInt(cmd.substring(CMD_DATA_FIELD_SELECTED.length()));
				FieldMapping[] fieldMappings = gMenu.getGroupWorkspace().getFieldMappings();

				if (fieldMappings != null && (fieldSelected >= 0 && fieldSelected < fieldMappings.length))
				{
					// The returned criterion replaces currentCriterion for the chosen mapping, and
					// the relation step then lists the relations that suit its type.
					currentCriterion = gMenu.getInsight().getFieldCriterion(currentCriterion, fieldMappings[fieldSelected]);
					searchByDataFieldsGetRelation();
				}
			}

			catch (Exception e)
			{
				debugOut("Exception at handleCommand():\n" + InsightUtilities.getStackTrace(e));
			}
			return true;
		}

		else if (cmd.startsWith(CMD_DATA_FIELD_KEYWORDS_SELECTED))
		{
			debugOut("Searching by KEYWORDS field.");

			try
			{
				// Keywords may start a search in any case, but once criteria exist, a pending OR
				// operator (0) makes the handler refuse with a warning dialog and leave
				// currentCriterion unchanged.
				if (criteria.size() > 0 && currentCriterion != null)
				{
					// boolean operator 0 is OR
					if (currentCriterion.booleanOperator == 0)
					{
						debugOut("Keywords searching is not supported with \"OR\"");

						if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
						{
							ResourceBundleString[] message = {new KeyString("T_ERROR_KEYWORD_SUPPORT_OR")};
							ResourceBundleString[] title = {new KeyString("T_WARNING_TITLE_BAR")};

							LocaleAwareJDialog.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(),
								message, title,
								LocaleAwareJDialog.OK_OPTION,
								JOptionPane.WARNING_MESSAGE);

						}
						else
						{
							JOptionPane.showMessageDialog(gMenu.getGroupWorkspace().getFrame(), "Not supported with \"OR\"", "Warning", JOptionPane.WARNING_MESSAGE);
						}

						return true;
					}
				}

				// The criterion for a keywords search is fetched with no field mapping, so the
				// keywords screen labels itself with the literal text instead of a field name.
				currentCriterion = gMenu.getInsight().getFieldCriterion(currentCriterion, null, true);
				searchByDataFieldsKeywords();
			}

			catch (Exception e)
			{
				debugOut("Exception at handleCommand():\n" + InsightUtilities.getStackTrace(e));
			}
			return true;
		}

		else if (cmd.equals(CMD_SEARCH_BY_DATA_RELATION))
		{
			searchByDataFieldsGetRelation();
			return true;
		}
		else if (cmd.equals(CMD_SEARCH_BY_DATA_VALUE))
		{
			// The value tab returns to keywords entry when the current criterion is a keywords one
			// or the last relationship was the "KEYWORDS" marker. Otherwise it redoes the value
			// step with the last relation suffix.
			if ((currentCriterion instanceof KeywordsFieldCriterion) || (searchLastRelationship == "KEYWORDS"))
			{
				searchByDataFieldsKeywords();
			}
			else
			{
				searchByDataFieldsGetValue(searchLastRelationship);
			}
			return true;
		}
		else if (cmd.startsWith(CMD_SEARCH_FIELD))
		{
			try
			{
				// The remainder after "search-field-" picks fuzzy date, hierarchy or one of the
				// plain relations; an unknown remainder still reaches searchByDataFieldsGetValue.
				String relationship = cmd.substring(CMD_SEARCH_FIELD.length());

				if (relationship.equals(CMD_FUZZY_DATE))
				{
					debugOut("Searching by fuzzy date.");
					searchByDataFieldsGetFuzzyDate();
				}
				else if (relationship.startsWith(CMD_HIERARCHY))
				{
					debugOut("Searching by hierarchy.");
					searchByDataFieldsHierarchy();
				}
				else
				{
					debugOut("Searching with relation " + relationship);
					searchByDataFieldsGetValue(relationship);
				}
			}

			catch (Exception e)
			{
				debugOut("Exception at handleCommand():\n" + InsightUtilities.getStackTrace(e));
			}
			return true;
		}

		else if (cmd.equals(CMD_SEARCH_NOW))
		{
			searchNow();
			return true;
		}

		else if (cmd.equals(CMD_SEARCH_NEW))
		{
			newSearch();
			return true;
		}

		else if (cmd.equals(CMD_SEARCH_NARROW))
		{
			// Narrow and broaden pass false because, after searchNow, the typed value was already
			// moved into criteria. Only the operator for the next criterion is set before the
			// field list is shown again.
			searchAnd(false);
			return true;
		}

		else if (cmd.equals(CMD_SEARCH_BROADEN))
		{
			searchOr(false);
			return true;
		}

		else if (cmd.equals(CMD_SEARCH_AND))
		{
			// AND and OR from the value screen pass true, so the pending value is first moved into
			// criteria.
			searchAnd(true);
			return true;
		}

		else if (cmd.equals(CMD_SEARCH_OR))
		{
			searchOr(true);
			return true;
		}
		else if (cmd.equals(CMD_PROCESS_DATA_FIELDS_SEARCH_FUZZY_DATE))
		{
			// Sent by the fuzzy date enter button, and simulated by Enter in the fuzzy date field
			// through keyReleased.
			searchByDataFieldsProcessFuzzyDate();
			return true;
		}
		else if (cmd.equals(CMD_PROCESS_DATA_FIELDS_SPEED_SEARCH))
		{
			searchByDataFieldsProcessSpeedSearch();
			return true;
		}
		else if (cmd.equals(CMD_FUZZY_DATE_HELP))
		{
			fuzzyDateHelp();
			return true;
		}
		else if (cmd.equals(CMD_PROCESS_UNIQUE_LIST_SELECTION_VALUES))
		{
			// Reached from the select button and also called directly by a double-click in
			// mouseClicked.
			searchOnSelectedUniqueListValues();
			return true;
		}
		else if (cmd.equals(CMD_CLOSE_ARTIST_STORY))
		{
			searchArtistHideStory();
			return true;
		}

		// Not one of this handler's commands.
		return false;
	}

//-----------------------------------------------------------------------------
	public void handlerDeactivated()
//-----------------------------------------------------------------------------
	{
	 // unneeded
	}

//-----------------------------------------------------------------------------
	public void flush()
//-----------------------------------------------------------------------------
	{
		// Dropping the cached help label makes the next fuzzyDateHelp build a new label and
		// scroller, because it only builds them when the label is null.
		fuzzyHelpLabel = null;
		searchKeywordsField.setText("");
	}

//-----------------------------------------------------------------------------
	public void mousePressed(MouseEvent e)
//-----------------------------------------------------------------------------
	{
		// unused implementation
	}

//-----------------------------------------------------------------------------
	public void mouseClicked(MouseEvent e)
//-----------------------------------------------------------------------------
	{
		// A double-click on the unique value list acts like the select button. The source test
		// ignores double-clicks elsewhere.
		if (e.getClickCount() >= 2 && e.getSource() == searchUniqueList)
		{
			searchOnSelectedUniqueListValues();
		}
	}

//-----------------------------------------------------------------------------
	public void mouseEntered(MouseEvent e)
//-----------------------------------------------------------------------------
	{
		// unused implementation
	}

//-----------------------------------------------------------------------------
	public void mouseExited(MouseEvent e)
//-----------------------------------------------------------------------------
	{
		// unused implementation
	}

//-----------------------------------------------------------------------------
	public void mouseReleased(MouseEvent e)
//-----------------------------------------------------------------------------
	{
		// unused implementation
	}

//-----------------------------------------------------------------------------
	public void changedUpdate(DocumentEvent e)
//-----------------------------------------------------------------------------
	{
		// unused implementation
	}

//-----------------------------------------------------------------------------
	public void insertUpdate(DocumentEvent e)
//-----------------------------------------------------------------------------
	{
		// One listener serves three documents, told apart by identity. The fuzzy field is replaced
		// on each fuzzy screen, so the comparison always uses the current field's document.
		if (e.getDocument() == searchTextField.getDocument())
		{
			updateAndOrButtons();
		}
		else if (e.getDocument() == fuzzyDateTextField.getDocument())
		{
			updateProcessFuzzyDateButton();
		}
		else if (e.getDocument() == speedSearchTextField.getDocument())
		{
			updateProcessSpeedSearchButton();
		}
	}

//-----------------------------------------------------------------------------
	public void removeUpdate(DocumentEvent e)
//-----------------------------------------------------------------------------
	{
		if (e.getDocument() == searchTextField.getDocument())
		{
			updateAndOrButtons();
		}
		else if (e.getDocument() == fuzzyDateTextField.getDocument())
		{
			updateProcessFuzzyDateButton();
		}
		else if (e.getDocument() == speedSearchTextField.getDocument())
		{
			updateProcessSpeedSearchButton();
		}
	}

//-----------------------------------------------------------------------------
	protected void updateAndOrButtons()
//-----------------------------------------------------------------------------
	{
		// AND, OR, search and clear are shown and enabled only while the value text is non-empty.
		// Clearing the field hides all four again.
		andButton.setVisible(InsightUtilities.isNonEmpty(searchTextField.getText()));
		andButton.setEnabled(InsightUtilities.isNonEmpty(searchTextField.getText()));
		orButton.setVisible(InsightUtilities.isNonEmpty(searchTextField.getText()));
		orButton.setEnabled(InsightUtilities.isNonEmpty(searchTextField.getText()));
		searchNowButton.setVisible(InsightUtilities.isNonEmpty(searchTextField.getText()));
		searchNowButton.setEnabled(InsightUtilities.isNonEmpty(searchTextField.getText()));
		clearSearchButton.setVisible(InsightUtilities.isNonEmpty(searchTextField.getText()));
		clearSearchButton.setEnabled(InsightUtilities.isNonEmpty(searchTextField.getText()));
	}

//-----------------------------------------------------------------------------
	protected void updateProcessFuzzyDateButton()
//-----------------------------------------------------------------------------
	{
		// Shows the enter button as soon as the fuzzy date field holds any text and hides it when
		// the field is emptied.
		processFuzzyDateButton.setVisible(!fuzzyDateTextField.getText().equals(""));
	}

//-----------------------------------------------------------------------------
	protected void updateProcessSpeedSearchButton()
//-----------------------------------------------------------------------------
	{
		// Reads the list mode from the picked field in a picked-field search, otherwise from the
		// current criterion's mapping, so whichever applies must be set.
		int listMode = (pickedFieldSearch) ? searchByPickedField.getListMode() : currentCriterion.getFieldMapping().getListMode();

		if (speedSearchTextField.getText().equals(""))
		{
			// With empty text, a field that allows listing gets an enabled "list all" button. A
			// field at NO_LIST_ALL gets a disabled button until letters are typed. Any typed text
			// gives an enabled "list" button.
			if (listMode > Field.NO_LIST_ALL)
			{
				if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
				{
					((LocaleAwareJButton) processSpeedSearchButton).setText(new ResourceBundleString[]{ new KeyString("T_LIST_ALL") });
				}
				else
				{
					processSpeedSearchButton.setText("list all");
				}

				processSpeedSearchButton.setEnabled(true);
			}
			else
			{
				processSpeedSearchButton.setEnabled(false);
			}
		}
		else
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
			{
				((LocaleAwareJButton) processSpeedSearchButton).setText(new ResourceBundleString[]{ new KeyString("T_LIST") });
			}
			else
			{
				processSpeedSearchButton.setText("list");
			}

			processSpeedSearchButton.setEnabled(true);
		}
	}

//-----------------------------------------------------------------------------
	public void keyPressed(KeyEvent e)
//-----------------------------------------------------------------------------
	{
		// unused implementation
	}

//-----------------------------------------------------------------------------
	public void keyReleased(KeyEvent e)
//-----------------------------------------------------------------------------
	{
		// Enter acts only when the P_USE_IME resource integer is 0, which is also its value when
		// the key is absent. Other keys pass through untouched except for the consume call.
		InsightResourceBundle irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();

		if (e.getSource() == searchTextField)
		{
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				if (irb.getInteger("P_USE_IME", 0) == 0 && searchTextField.isEnabled() && InsightUtilities.isNonEmpty(searchTextField.getText()))
				{
					// The field is disabled before the simulated click, so a repeated Enter fails
					// the isEnabled test and cannot submit twice.
					searchTextField.setEnabled(false);
					searchNowButton.doClick();
				}
			}
			// Every key release from these fields goes to GroupWorkspace.consumeKeyEvent, not only
			// Enter.
			GroupWorkspace.consumeKeyEvent(e);
		}
		else if (e.getSource() == fuzzyDateTextField)
		{
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				// The button check matters because processFuzzyDateButton is null until the first
				// fuzzy date screen is built.
				if (irb.getInteger("P_USE_IME", 0) == 0 && fuzzyDateTextField.isEnabled() && processFuzzyDateButton != null && InsightUtilities.isNonEmpty(fuzzyDateTextField.getText()))
				{
					processFuzzyDateButton.doClick();
				}
			}
			GroupWorkspace.consumeKeyEvent(e);
		}
		else if (e.getSource() == speedSearchTextField)
		{
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				// Unlike the other fields, Enter here does not require text, because an empty
				// speed search is a valid "list all" request when the field allows it.
				if (irb.getInteger("P_USE_IME", 0) == 0 && speedSearchTextField.isEnabled() && processSpeedSearchButton != null)
				{
					processSpeedSearchButton.doClick();
				}
			}
			GroupWorkspace.consumeKeyEvent(e);
		}
		else if (e.getSource() == searchKeywordsField)
		{
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				if (irb.getInteger("P_USE_IME", 0) == 0 && searchKeywordsField.isEnabled() && InsightUtilities.isNonEmpty(searchKeywordsField.getText()))
				{
					searchKeywordsField.setEnabled(false);
					searchKeywordsNowButton.doClick();
				}
			}
			GroupWorkspace.consumeKeyEvent(e);
		}
	}

//-----------------------------------------------------------------------------
	public void keyTyped(KeyEvent e)
//-----------------------------------------------------------------------------
	{
		// unused implementation
	}

//-----------------------------------------------------------------------------
	public void valueChanged(ListSelectionEvent e)
//-----------------------------------------------------------------------------
	{
		// The select button is enabled only while at least one row of the unique list is selected.
		if (e.getSource() == searchUniqueList)
		{
			int[] fieldsSelected;
			fieldsSelected = searchUniqueList.getSelectedIndices();
			processUniqueListSearchButton.setEnabled(fieldsSelected.length > 0);
		}
	}

//-----------------------------------------------------------------------------
	protected void searchOnSelectedUniqueListValues()
//-----------------------------------------------------------------------------
	{
		int[] fieldsSelected;

		fieldsSelected = searchUniqueList.getSelectedIndices();

		// Returns without searching when more indices are selected than values are held.
		// uniqueElements must already be set by a results callback.
		if (fieldsSelected.length < 0 || fieldsSelected.length > uniqueElements.length)
		{
			return;
		}

		searchUniqueList.repaint();

		// The chosen values are kept for searchGrabEquivalence and the picked-field search. Their
		// text joined with " OR " becomes the label shown in place of typed text.
		searchSelectedValues = searchUniqueList.getSelectedValues();
		searchTextEquals = createConcatenatedString(searchUniqueList.getSelectedValues());
		searchByDataFieldsUniquePicked();
	}

//-----------------------------------------------------------------------------
	protected String createConcatenatedString(Object[] strings)
//-----------------------------------------------------------------------------
	{
		// Joins the strings with " OR ", so ["Oil", "Ink"] gives "Oil OR Ink" and an empty array
		// gives "". The separator is skipped while the result is still empty, so ["", "A"] gives
		// "A".
		String toReturn = "";

		for (int i = 0; i < strings.length; i++)
		{
			if (toReturn.length() > 0)
			{
				toReturn += " OR ";
			}

			toReturn += strings[i];
		}

		return toReturn;
	}

//-----------------------------------------------------------------------------
	protected void searchByPickedField(FieldMapping fieldPicked)
//-----------------------------------------------------------------------------
	{
		debugOut("Search by picked field");

		// Highlights the Search menu button so a picked-field search appears under the search menu
		// even though it started elsewhere.
		gMenu.deselectMenus();
		gMenu.getSearchMenuButton().setSelected(true);

		pickedFieldSearch = true;
		searchByPickedField = fieldPicked;

		if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
		{
			gMenu.setMenuTitle(new ResourceBundleString[]{ new KeyString("T_SEARCH_BY"), new ValueString("" + searchByPickedField) });
		}
		else
		{
			gMenu.setMenuTitle("Search by " + searchByPickedField);
		}

		removeAll();
		gMenu.setMenuContent(this);
		// Resetting the last selection means the first choice in this session always counts as new
		// in searchByDataFieldsUniquePicked.
		lastSelectedValues = new Object[0];

        // A fuzzy date entry is offered when the server supports fuzzy dates and the field is
        // fuzzy-searchable. Otherwise the field's values are listed through speed search.
        if (gMenu.getInsight().serverSupportsFuzzyDates() && searchByPickedField != null && searchByPickedField.isFuzzyDateSearchable())
        {
            currentCriterion = gMenu.getInsight().getFieldCriterion(searchByPickedField);
            searchByDataFieldsGetFuzzyDate();
        }
		else if (searchByPickedField != null)
		{
			searchByDataFieldsSpeedSearch();
		}
	}

//-----------------------------------------------------------------------------
	protected void restartDataFieldsSearch()
//-----------------------------------------------------------------------------
	{
	    // Only the criteria list is cleared; currentCriterion keeps whatever operator and mapping
	    // it held.
	    criteria = new Vector();

		searchByDataFields();

	}

//-----------------------------------------------------------------------------
	protected void newSearch()
//-----------------------------------------------------------------------------
	{
		// The new search button's command is switched so the next click restarts the data-field
		// search, while broaden and narrow are placed under it to continue the current one.
		newSearchButton.setActionCommand(CMD_SEARCH_BY_DATA_FIELDS);
		pickedFieldSearch = false;

		Insets insets = getInsets();

        broadenSearch.setLocation(insets.left, newSearchButton.getY() + newSearchButton.getHeight() + V_SPACING);
        add(broadenSearch);

        narrowSearch.setLocation(insets.left, broadenSearch.getY() + broadenSearch.getHeight() + V_SPACING);
        add(narrowSearch);

		repaint();
	}

//-----------------------------------------------------------------------------
	protected void searchByDataFields()
//-----------------------------------------------------------------------------
	{
		// Lists every data-field-searchable mapping as a button, grouped under a header for each
		// FieldListResult, inside a vertical scroller that fills the panel.
		gMenu.deselectMenus();

		pickedFieldSearch = false;

		fieldButton.setEnabled(true);
		fieldButton.setSelected(true);
		relationButton.setEnabled(false);
		relationButton.setSelected(false);
		valueButton.setEnabled(false);
		valueButton.setSelected(false);

		gMenu.setTopMenuButtons(frvButtons);

		if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
        {
            gMenu.setMenuTitle(new ResourceBundleString[]{ new KeyString("T_SEARCH_BY_DATA_FIELDS") });
        }
        else
        {
            gMenu.setMenuTitle("Search by Data Fields");
        }

		removeAll();
		gMenu.setMenuContent(this);

		Rectangle iBounds = getInnerBounds();
		VerticalScroller vScroller = new VerticalScroller();

		JButton newButton;
		List fieldListResults = gMenu.getGroupWorkspace().getFieldListResults();
		FieldListResult flr;
		FieldMapping fm;
		List fieldMappings;
		// The index advances for every mapping, searchable or not, so it counts positions across
		// all groups in order; handleCommand looks that number up in getFieldMappings(). For
		// example, a group of three with the second unsearchable, then a group of two, gives
		// buttons numbered 0, 2, 3 and 4.
		int index = 0;
		boolean keywordsFieldSearchingAdded = false;

		for (int i = 0; fieldListResults != null && i < fieldListResults.size(); i++)
		{
			flr = (FieldListResult) fieldListResults.get(i);
			fieldMappings = flr.getFieldMappings();

			// A spacer goes before each non-empty group after the first, so groups are visually
			// separated without a leading gap.
			if (i > 0 && InsightUtilities.isNonEmpty(fieldMappings))
			{
				vScroller.addComponent(GroupWorkspaceMenu.createSubMenuSpacer(iBounds.width));
			}

			boolean headerAdded = false;

			for (int j = 0; fieldMappings != null && j < fieldMappings.size(); j++)
			{
				fm = (FieldMapping) fieldMappings.get(j);

				if (!fm.isDataFieldSearchable())
				{
					index++;
					continue;
				}

                if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
                {
                    newButton = GroupWorkspaceMenu.createSubMenuButton(new ValueString(fm.fieldDisplayName), CMD_DATA_FIELD_SELECTED + index, gMenu);
                }
                else
                {
                    newButton = GroupWorkspaceMenu.createSubMenuButton(fm.fieldDisplayName, CMD_DATA_FIELD_SELECTED + index, gMenu);
                }

				// Support tooltips are added only when field standards are not assumed
				// synchronized. A mapping with no referencing collection gets a "not supported"
				// tooltip and a disabled button.
				if (!InsightSmartClient.ASSUME_SYNCHRONIZED_FIELD_STANDARDS)
				{
					if (fm.getReferenceCount() > 0)
					{
						if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
						{
							((LocaleAwareJButton) newButton).setToolTipText(new ResourceBundleString[]
																			   {
																				   new KeyString("T_SUPPORTED_BY"),
																				   new KeyString("T_SPACE_CHAR"),
																				   new ValueString("" + fm.referenceCount),
																				   new KeyString("T_SPACE_CHAR"),
																				   new KeyString("T_OF"),
																				   new KeyString("T_SPACE_CHAR"),
																				   new ValueString("" + InsightSmartClient.TOTAL_CONNECTIONS),
																				   new KeyString("T_SPACE_CHAR"),
																				   new KeyString((InsightSmartClient.TOTAL_CONNECTIONS != 1) ? "T_COLLECTIONS" : "T_COLLECTION"),
																				   new KeyString("T_SUPPORT_THIS_FIELD")

																			   });
						}
						else
						{
							newButton.setToolTipText("Supported by " + fm.referenceCount + " of "
								+ InsightSmartClient.TOTAL_CONNECTIONS + " collection" + Insight.pluralize(InsightSmartClient.TOTAL_CONNECTIONS));
						}
					}
					else
					{
						// The wording depends only on how many collections are selected: "any
						// collection" for more than one, "collection" otherwise.
						if (CollectionConfiguration.SELECTED_COLLECTIONS.size() > 1)
						{
							if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
							{
								((LocaleAwareJButton) newButton).setToolTipText(new ResourceBundleString[]
																				   {
																					   new KeyString("T_NOT_SUPPORTED_BY_ANY_COLLECTION")
																				   });
							}
							else
							{
								newButton.setToolTipText("Not supported by any collection");
							}
						}
						else
						{
							if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
							{
								((LocaleAwareJButton) newButton).setToolTipText(new ResourceBundleString[]
																				   {
																					   new KeyString("T_NOT_SUPPORTED_BY_COLLECTION")
																				   });
							}
							else
							{
								newButton.setToolTipText("Not supported by collection");
							}
						}

						newButton.setEnabled(false);
					}
				}

				// The header is added at the first searchable mapping of a group, so a group with
				// no searchable mappings shows no header at all.
				if (!headerAdded)
				{
					debugOut("Adding subMenuLabel: " + flr.standardName);

					if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
					{
						vScroller.addComponent(GroupWorkspaceMenu.createSubMenuLabel(
							new ResourceBundleString[]{ new ValueString(flr.standardName) },
							CollectionConfiguration.SUB_MENU_LABEL_TEXT_COLOR));
					}
					else
					{
						vScroller.addComponent(GroupWorkspaceMenu.createSubMenuLabel(flr.standardName, CollectionConfiguration.SUB_MENU_LABEL_TEXT_COLOR));
					}

					headerAdded = true;
				}

				debugOut("Adding subMenuButton: " + fm.fieldDisplayName);
				vScroller.addComponent(newButton);
				index++;
			}

			// The KEYWORDS entry is added once, after the first group that showed a header. Its
			// numeric suffix is the running index, which handleCommand does not parse because it
			// only tests the prefix.
			if (headerAdded && !keywordsFieldSearchingAdded)
			{
				if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
				{
					newButton = GroupWorkspaceMenu.createSubMenuButton
					(            new ValueString("KEYWORDS"), CMD_DATA_FIELD_KEYWORDS_SELECTED + index, gMenu);
				}
				else
				{
					newButton = GroupWorkspaceMenu.createSubMenuButton("KEYWORDS", CMD_DATA_FIELD_KEYWORDS_SELECTED + index, gMenu);
				}

				// When keywords field searching is off, the entry is still listed but disabled,
				// with a not-supported tooltip worded by collection count.
				if (CollectionConfiguration.KEYWORDS_FIELD_SEARCHING)
				{
					if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
					{
						((LocaleAwareJButton) newButton).setToolTipText(
							new ResourceBundleString[]
							   {
								   new KeyString("T_SUPPORTED_BY"),
								   new KeyString("T_SPACE_CHAR"),
								   new KeyString(InsightSmartClient.TOTAL_CONNECTIONS != 1 ? "T_COLLECTIONS" : "T_COLLECTION"),
								   new KeyString("T_SUPPORT_THIS_FIELD")
							   });
					}
					else
					{
						newButton.setToolTipText("Supported by  collection" + Insight.pluralize(InsightSmartClient.TOTAL_CONNECTIONS));
					}
				}
				else
				{
					if (CollectionConfiguration.SELECTED_COLLECTIONS.size() > 1)
					{
						if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
						{
							((LocaleAwareJButton) newButton).setToolTipText(new ResourceBundleString[]
																			   {
																				   new KeyString("T_NOT_SUPPORTED_BY_ANY_COLLECTION")
																			   });
						}
						else
						{
							newButton.setToolTipText("Not supported by any collection");
						}
					}
					else
					{
						if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
						{
							((LocaleAwareJButton) newButton).setToolTipText(new ResourceBundleString[]
																			   {
																				   new KeyString("T_NOT_SUPPORTED_BY_COLLECTION")
																			   });
						}
						else
						{
							newButton.setToolTipText("Not supported by collection");
						}
					}

					newButton.setEnabled(false);
				}

				debugOut("Adding subMenuButton: KEYWORDS");
				vScroller.addComponent(newButton);
				keywordsFieldSearchingAdded = true;
			}
		}

		Insets insets = getInsets();
		// The scroller fills the area inside the insets; refreshLayout then sizes its contents to
		// that area.
		vScroller.setBounds(insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
		add(vScroller);
		SimpleComponent.refreshLayout(vScroller);

		repaint();
	}

//-----------------------------------------------------------------------------
	protected void searchByDataFieldsGetRelation()
//-----------------------------------------------------------------------------
	{
		// Relation step: the field tab stays clickable, relation is selected and value is disabled
		// until a relation is chosen.
		fieldButton.setEnabled(true);
		fieldButton.setSelected(false);
		relationButton.setEnabled(true);
		relationButton.setSelected(true);
		valueButton.setEnabled(false);
		valueButton.setSelected(false);

		Rectangle iBounds = getInnerBounds();
		Insets insets = getInsets();

		removeAll();
		// Any hierarchy tree left from a previous tree step is taken down before the relation list
		// is shown.
		gMenu.getGroupWorkspace().removeHierarchyInterface();

		if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
        {
            // The field label shows the lower-cased display name and stays at the top for the
            // value, speed search and fuzzy steps.
            searchFieldLabel = new LocaleAwareJLabel(new ValueString(currentCriterion.getFieldMapping().getDisplayName().toLowerCase()));
            ((LocaleAwareJLabel) searchFieldLabel).setFont("D_BUTTON_FONT");
            ((LocaleAwareJLabel) searchFieldLabel).setSize(iBounds.width, "D_MENU_HEIGHT");
        }
        else
        {
            searchFieldLabel = new JLabel(currentCriterion.fieldMapping.fieldDisplayName.toLowerCase());
            searchFieldLabel.setFont(CollectionConfiguration.BUTTON_FONT);
            searchFieldLabel.setSize(iBounds.width, CollectionConfiguration.MENU_HEIGHT);
        }

		searchFieldLabel.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));
		searchFieldLabel.setBackground(CollectionConfiguration.RULE_COLOR);
		searchFieldLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		searchFieldLabel.setOpaque(true);
		searchFieldLabel.setLocation(iBounds.x, iBounds.y);
		add(searchFieldLabel);

		// add relations

		JPanel relationsPanel = new JPanel(new VerticalStackLayout());
		relationsPanel.setOpaque(false);

		JButton aButton;

		// A hierarchy-capable field (mode above none and not inscribe-only) gets a "by
		// <hierarchy>" option at the top of the list.
		if (currentCriterion.getFieldMapping().getHierarchyMode() > Field.HIERARCHY_MODE_NONE &&
            currentCriterion.getFieldMapping().getHierarchyMode() != Field.HIERARCHY_MODE_INSCRIBE_ONLY)
        {
            if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
            {
                aButton = GroupWorkspaceMenu.createSubMenuButton(
					new ResourceBundleString[] {
						new KeyString("T_BY"),
						new KeyString("T_SPACE_CHAR"),
						new ValueString(currentCriterion.getFieldMapping().getHierarchyName())
					},
					CMD_SEARCH_FIELD_HIERARCHY_FM, gMenu);
            }
            else
            {
                aButton = GroupWorkspaceMenu.createSubMenuButton(
                    "by " + currentCriterion.getFieldMapping().getHierarchyName(),
                    CMD_SEARCH_FIELD_HIERARCHY_FM, gMenu);
            }

			relationsPanel.add(aButton);

		}

		// isDate is tested before the type branches, so when it is true only fuzzy date (if
		// supported) and equals are offered. Integers get four comparisons, strings six, TYPE_DATE
		// three, and any other type gets none.
		if (currentCriterion.getFieldMapping().isDate())
		{
			if (gMenu.getInsight().serverSupportsFuzzyDates() && currentCriterion.getFieldMapping().isFuzzyDateSearchable())
				relationsPanel.add(relationFuzzyDate);
			relationsPanel.add(relationEquals);
		}
		else if (currentCriterion.getFieldMapping().getFieldType() == Field.TYPE_INTEGER)
		{
			relationsPanel.add(relationEquals);
			relationsPanel.add(relationNotEqual);
			relationsPanel.add(relationGreater);
			relationsPanel.add(relationLess);
		}
		else if (currentCriterion.getFieldMapping().getFieldType() == Field.TYPE_STRING)
		{
			relationsPanel.add(relationEquals);
			relationsPanel.add(relationNotEqual);
			relationsPanel.add(relationContains);
			relationsPanel.add(relationDoesNotContain);
			relationsPanel.add(relationBegins);
			relationsPanel.add(relationEnds);
		}
		else if (currentCriterion.getFieldMapping().getFieldType() == Field.TYPE_DATE)
		{
			relationsPanel.add(relationEquals);
			relationsPanel.add(relationGreater);
			relationsPanel.add(relationLess);
		}

		// The relations panel starts one gap below the field label and stretches to the bottom
		// inset.
		relationsPanel.setLocation(iBounds.x, searchFieldLabel.getY() + searchFieldLabel.getHeight() + V_SPACING);
		relationsPanel.setSize(iBounds.width, getHeight() - insets.bottom - relationsPanel.getY());
		relationsPanel.doLayout();

		add(relationsPanel);

		repaint();
	}

//-----------------------------------------------------------------------------
	protected void searchByDataFieldsGetValue(String relationship)
//-----------------------------------------------------------------------------
	{
		// Value step: all three tabs are enabled and value is selected.
		fieldButton.setEnabled(true);
		fieldButton.setSelected(false);
		relationButton.setEnabled(true);
		relationButton.setSelected(false);
		valueButton.setEnabled(true);
		valueButton.setSelected(true);

		Rectangle iBounds = getInnerBounds();
		Insets insets = getInsets();

		removeAll();
		// Reuses the field label built by the relation or keywords step, so one of those must have
		// run first.
		add(searchFieldLabel);

		if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
        {
            searchRelationshipLabel = new LocaleAwareJLabel();
            ((LocaleAwareJLabel) searchRelationshipLabel).setFont("D_BUTTON_FONT");
            ((LocaleAwareJLabel) searchRelationshipLabel).setSize(iBounds.width, "D_MENU_HEIGHT");

        }
        else
        {
            searchRelationshipLabel = new JLabel();
            searchRelationshipLabel.setFont(CollectionConfiguration.BUTTON_FONT);
            searchRelationshipLabel.setSize(iBounds.width, CollectionConfiguration.MENU_HEIGHT);
        }

		searchRelationshipLabel.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));
		searchRelationshipLabel.setBackground(CollectionConfiguration.RULE_COLOR);
		searchRelationshipLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		searchRelationshipLabel.setOpaque(true);
		searchRelationshipLabel.setLocation(iBounds.x, searchFieldLabel.getY() + searchFieldLabel.getHeight() + V_SPACING);
		add(searchRelationshipLabel);

		// Remembered so the value tab can return to this step with the same relation.
		searchLastRelationship = relationship;

		// change the text for searchRelationshipLabel and set the criterion's relationship

		if (relationship.equals(CONTAINS))
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
			{
				((LocaleAwareJLabel) searchRelationshipLabel).setText(new KeyString("T_CONTAINS"));
			}
			else
			{
				searchRelationshipLabel.setText("contains");
			}

			// Each suffix sets its own relationship code on the criterion: equals 1, contains 2,
			// begins 3, ends 4, greater 5, less 6, does not contain 9, not equals 10. An unknown
			// suffix leaves the previous code in place.
			currentCriterion.relationship = 2;
		}
		else if (relationship.equals(DOES_NOT_CONTAIN))
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
			{
				((LocaleAwareJLabel) 	searchRelationshipLabel).setText(new KeyString("T_DOES_NOT_CONTAIN"));
			}
			else
			{
				searchRelationshipLabel.setText("does not contain");
			}

			currentCriterion.relationship = 9;
		}
		else if (relationship.equals(EQUALS))
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
			{
				((LocaleAwareJLabel) 	searchRelationshipLabel).setText(new KeyString("T_EQUALS"));
			}
			else
			{
				searchRelationshipLabel.setText("equals");
			}

			currentCriterion.relationship = 1;
		}
		else if (relationship.equals(NOT_EQUALS))
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
			{
				((LocaleAwareJLabel) searchRelationshipLabel).setText(new KeyString("T_DOES_NOT_EQUAL"));
			}
			else
			{
				searchRelationshipLabel.setText("does not equal");
			}

			currentCriterion.relationship = 10;
		}
		else if (relationship.equals(GREATER))
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
			{
				((LocaleAwareJLabel) searchRelationshipLabel).setText(new KeyString("T_GREATER_THAN"));
			}
			else
			{
				searchRelationshipLabel.setText("is greater than");
			}

			currentCriterion.relationship = 5;
		}
		else if (relationship.equals(LESS))
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
			{
				((LocaleAwareJLabel) searchRelationshipLabel).setText(new KeyString("T_LESS_THAN"));
			}
			else
			{
				searchRelationshipLabel.setText("is less than");
			}

			currentCriterion.relationship = 6;
		}
		else if (relationship.equals(BEGINS))
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
			{
				((LocaleAwareJLabel) searchRelationshipLabel).setText(new KeyString("T_BEGINS_WITH"));
			}
			else
			{
				searchRelationshipLabel.setText("begins with");
			}

			currentCriterion.relationship = 3;
		}
		else if (relationship.equals(ENDS))
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
			{
				((LocaleAwareJLabel) searchRelationshipLabel).setText(new KeyString("T_ENDS_WITH"));
			}
			else
			{
				searchRelationshipLabel.setText("ends with");
			}

			currentCriterion.relationship = 4;
		}

		// equals and not equals pick from the speed search list instead of free text
		if (currentCriterion.relationship != 1 && currentCriterion.relationship != 10)
		{
			// Free-text relations show the text field. AND, OR, search and clear are positioned
			// but hidden until updateAndOrButtons sees typed text.
			searchTextField.setEnabled(true);

			if (searchTextField instanceof LocaleAwareJTextField)
			{
				((LocaleAwareJTextField) searchTextField).setSize(iBounds.width, "D_MENU_HEIGHT");
			}
			else
			{
				searchTextField.setSize(iBounds.width, CollectionConfiguration.MENU_HEIGHT);
			}

			searchTextField.setLocation(iBounds.x, searchRelationshipLabel.getY() + searchRelationshipLabel.getHeight() + V_SPACING);

			andButton.setLocation(iBounds.x, searchTextField.getY() + searchTextField.getHeight() + V_SPACING);
			// The 15-pixel gap is the same value as H_SPACING.
			orButton.setLocation(andButton.getX() + andButton.getWidth() + 15, andButton.getY());
			searchNowButton.setLocation(iBounds.x, andButton.getY() + andButton.getHeight() + 4);
			clearSearchButton.setLocation(searchNowButton.getX() + searchNowButton.getWidth() + H_SPACING, searchNowButton.getY());

			andButton.setVisible(false);
			orButton.setVisible(false);
			searchNowButton.setVisible(false);
			clearSearchButton.setVisible(false);

			add(searchTextField);
			add(searchNowButton);
			add(clearSearchButton);
			add(andButton);
			add(orButton);

			// Focus goes to the text field so the user can type the value immediately.
			searchTextField.requestFocus();
		}

		else
		{
			// Equals and not-equals continue to the speed search list, keeping the field and
			// relation labels above it.
			searchByDataFieldsSpeedSearch();
		}

		repaint();
	}

//-----------------------------------------------------------------------------
	protected void searchByDataFieldsKeywords()
//-----------------------------------------------------------------------------
	{
		// Keywords step: there is no relation to choose, so the relation tab is disabled while
		// value is selected.
		fieldButton.setEnabled(true);
		fieldButton.setSelected(false);
		relationButton.setEnabled(false);
		relationButton.setSelected(false);
		valueButton.setEnabled(true);
		valueButton.setSelected(true);

		Rectangle iBounds = getInnerBounds();
		Insets insets = getInsets();

		removeAll();

		if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
        {
            searchFieldLabel = new LocaleAwareJLabel(new ValueString("KEYWORDS"));
            ((LocaleAwareJLabel) searchFieldLabel).setFont("D_BUTTON_FONT");
            ((LocaleAwareJLabel) searchFieldLabel).setSize(iBounds.width, "D_MENU_HEIGHT");
        }
        else
        {
            searchFieldLabel = new JLabel("KEYWORDS");
            searchFieldLabel.setFont(CollectionConfiguration.BUTTON_FONT);
            searchFieldLabel.setSize(iBounds.width, CollectionConfiguration.MENU_HEIGHT);
        }

		searchFieldLabel.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));
		searchFieldLabel.setBackground(CollectionConfiguration.RULE_COLOR);
		searchFieldLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		searchFieldLabel.setOpaque(true);
		searchFieldLabel.setLocation(iBounds.x, iBounds.y);
		add(searchFieldLabel);

		if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
        {
            searchRelationshipLabel = new LocaleAwareJLabel();
            ((LocaleAwareJLabel) searchRelationshipLabel).setFont("D_BUTTON_FONT");
            ((LocaleAwareJLabel) searchRelationshipLabel).setSize(iBounds.width, "D_MENU_HEIGHT");

        }
        else
        {
            searchRelationshipLabel = new JLabel();
            searchRelationshipLabel.setFont(CollectionConfiguration.BUTTON_FONT);
            searchRelationshipLabel.setSize(iBounds.width, CollectionConfiguration.MENU_HEIGHT);
        }

		searchRelationshipLabel.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));
		searchRelationshipLabel.setBackground(CollectionConfiguration.RULE_COLOR);
		searchRelationshipLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		searchRelationshipLabel.setOpaque(true);
		// The relationship label is positioned but never added on this screen; it only serves as
		// the anchor for the text field below it.
		searchRelationshipLabel.setLocation(iBounds.x, searchFieldLabel.getY() + searchFieldLabel.getHeight() + V_SPACING);
		// Marker value checked by the value command, so returning to the value tab reopens
		// keywords entry.
		searchLastRelationship = "KEYWORDS";
		searchTextField.setEnabled(true);

		if (searchTextField instanceof LocaleAwareJTextField)
		{
			((LocaleAwareJTextField) searchTextField).setSize(iBounds.width, "D_MENU_HEIGHT");
		}
		else
		{
			searchTextField.setSize(iBounds.width, CollectionConfiguration.MENU_HEIGHT);
		}

		searchTextField.setLocation(iBounds.x, searchRelationshipLabel.getY() + searchRelationshipLabel.getHeight() + V_SPACING);

		// Only AND is placed and added. OR is left out, matching handleCommand's refusal of
		// keywords after an OR operator.
		andButton.setLocation(iBounds.x, searchTextField.getY() + searchTextField.getHeight() + V_SPACING);
		searchNowButton.setLocation(iBounds.x, andButton.getY() + andButton.getHeight() + 4);
		clearSearchButton.setLocation(searchNowButton.getX() + searchNowButton.getWidth() + H_SPACING, searchNowButton.getY());

		andButton.setVisible(false);
		searchNowButton.setVisible(false);
		clearSearchButton.setVisible(false);

		add(searchTextField);
		add(searchNowButton);
		add(clearSearchButton);
		add(andButton);
		searchTextField.requestFocus();

		repaint();
	}

//-----------------------------------------------------------------------------
	public void searchByDataFieldsSpeedSearch()
//-----------------------------------------------------------------------------
	{
		// Shows the speed search screen and starts gathering values for the field, unless its list
		// mode forbids listing without typed letters.
		Rectangle iBounds = getInnerBounds();
		FieldMapping field;
		int listMode;

		removeAll();

		field = (pickedFieldSearch) ? searchByPickedField : currentCriterion.getFieldMapping();
		listMode = field.getListMode();

		// The prompt asks for a speed search when the field may be listed, and for the first few
		// letters when it may not.
		if (speedSearchLabel instanceof LocaleAwareJLabel)
		{
			if (listMode > Field.NO_LIST_ALL)
			{
				((LocaleAwareJLabel) speedSearchLabel).setText(new ResourceBundleString[]{new KeyString("T_ENTER_SPEED_SEARCH")});
			}
			else
			{
				((LocaleAwareJLabel) speedSearchLabel).setText(new ResourceBundleString[]{new KeyString("T_ENTER_SPEED_SEARCH_LETTERS")});
			}

			((LocaleAwareJLabel) speedSearchLabel).setSize(iBounds.width, "D_MENU_HEIGHT");
		}
		else
		{
			if (listMode > Field.NO_LIST_ALL)
			{
				speedSearchLabel.setText("Enter speed search:");
			}
			else
			{
				speedSearchLabel.setText("Enter the first few letters:");
			}

			speedSearchLabel.setSize(iBounds.width, CollectionConfiguration.MENU_HEIGHT);
		}

		// A picked-field search has no field or relation labels, so the prompt starts at the top
		// of the inner area.
		if (pickedFieldSearch)
		{
			speedSearchLabel.setLocation(iBounds.x, iBounds.y);
		}
		else
		{
			add(searchFieldLabel);
			add(searchRelationshipLabel);
			speedSearchLabel.setLocation(iBounds.x, searchRelationshipLabel.getY() + searchRelationshipLabel.getHeight() + V_SPACING);
		}

		if (speedSearchTextField instanceof LocaleAwareJTextField)
		{
			((LocaleAwareJTextField) speedSearchTextField).setSize(iBounds.width, "D_MENU_HEIGHT");
		}
		else
		{
			speedSearchTextField.setSize(iBounds.width, CollectionConfiguration.MENU_HEIGHT);
		}

		// The speed search text is cleared every time the screen is rebuilt.
		speedSearchTextField.setText("");
		speedSearchTextField.setEnabled(true);
		speedSearchTextField.setLocation(iBounds.x, speedSearchLabel.getY() + speedSearchLabel.getHeight() + 10);

		processSpeedSearchButton.setActionCommand(CMD_PROCESS_DATA_FIELDS_SPEED_SEARCH);

		// NO_LIST_ALL shows a disabled "list" button until text is typed. LIST_ALL and
		// LIST_ALL_AUTO both show "list all".
		if (listMode == Field.NO_LIST_ALL)
		{
			if (processSpeedSearchButton instanceof LocaleAwareJButton)
			{
				((LocaleAwareJButton) processSpeedSearchButton).setText(new KeyString("T_LIST"));
			}
			else
			{
				processSpeedSearchButton.setText("list");
			}

			processSpeedSearchButton.setEnabled(false);
		}

		else if (listMode == Field.LIST_ALL)
		{
			if (processSpeedSearchButton instanceof LocaleAwareJButton)
			{
				((LocaleAwareJButton) processSpeedSearchButton).setText(new KeyString("T_LIST_ALL"));
			}
			else
			{
				processSpeedSearchButton.setText("list all ");
			}
		}

		else if (listMode == Field.LIST_ALL_AUTO)
		{
			if (processSpeedSearchButton instanceof LocaleAwareJButton)
			{
				((LocaleAwareJButton) processSpeedSearchButton).setText(new KeyString("T_LIST_ALL"));
			}
			else
			{
				processSpeedSearchButton.setText("list all ");
			}
		}

		processSpeedSearchButton.setVisible(true);
		processSpeedSearchButton.setLocation(iBounds.x, speedSearchTextField.getY() + speedSearchTextField.getHeight() + 12);

		// Select stays disabled until valueChanged sees a selection, and is right-aligned with the
		// text field's edge.
		processUniqueListSearchButton.setVisible(true);
		processUniqueListSearchButton.setEnabled(false);

		processUniqueListSearchButton.setLocation(
			speedSearchTextField.getWidth() + speedSearchTextField.getX() - processUniqueListSearchButton.getWidth(),
			processSpeedSearchButton.getY());

		String message;
		Font font;

		if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
		{
			message = InsightResourceBundleManager.getInstance().getResourceString("T_LOADING_SPEED_SEARCH");
			font = InsightResourceBundleManager.getInstance().getResourceFont("D_BUTTON_FONT");
		}
		else
		{
			message = "Loading speed search, please wait...";
			font = CollectionConfiguration.BUTTON_FONT;
		}

		if (speedSearchMessage != null)
		{
			remove(speedSearchMessage);
		}

		// The text appearance is set before the label is constructed, because it is set statically
		// rather than on the label instance.
		InsightHtmlLabel.setTextAppearance(font, CollectionConfiguration.TEXT_COLOR);
		speedSearchMessage = new InsightHtmlLabel(message);
		// The label gets a provisional height of 100 so doLayout can wrap the text at the inner
		// width; its real height then comes from the preferred size.
		speedSearchMessage.setSize(iBounds.width, 100);
		speedSearchMessage.doLayout();
		speedSearchMessage.setBounds(iBounds.x, speedSearchLabel.getY(), speedSearchMessage.getWidth(), speedSearchMessage.getPreferredSize().height);
		add(speedSearchMessage);
		// Tells uniqueListResultsReceived that results belong to the initial listing, not a typed
		// speed search.
		searchState = DATA_FIELDS_SPEED_SEARCH;

		// With NO_LIST_ALL nothing is gathered; calling the receiver with null just swaps the
		// loading message for the label, field and button.
		if (listMode == Field.NO_LIST_ALL)
		{
			uniqueListResultsReceived(null);
		}
		else
		{
			resultsController = new ResultsController(gMenu.getGroupWindowManager().getActiveWindow().getMultiGroupInfo().getGroupInfos(), "item");

			// An older gatherer still running is told it is no longer needed before a new one
			// replaces it.
			if (uniqueListGatherer != null)
			{
				uniqueListGatherer.setStillNeeded(false);
			}

			// get the top 100 unique values of this Field for the highlighted Field

			int threshold = 100;

			// LIST_ALL gathers up to 100 values. LIST_ALL_AUTO passes -1, the same threshold that
			// an explicit list request uses.
			if (listMode == Field.LIST_ALL_AUTO)
			{
				threshold = -1;
			}

			uniqueListGatherer =
				new UniqueListGatherer(resultsController, gMenu.getGroupWindowManager().getActiveWindow(), field, "", threshold, this,
				gMenu.getInsight().getUserGroupShellsVector());
			uniqueListGatherer.start();
		}

		Repainter.repaintImmediately(this);
	}

//-----------------------------------------------------------------------------
	protected void searchByDataFieldsProcessSpeedSearch()
//-----------------------------------------------------------------------------
	{
		// Runs a listing for the typed text: the entry buttons, message and any previous list are
		// removed and a results controller is shown while a new gatherer runs.
		Rectangle iBounds = getInnerBounds();
		Insets insets = getInsets();
		FieldMapping field;
		String speedSearch;
		int rcX, rcY, rcWidth, rcHeight; // bounds for the results controller pane

		field = (pickedFieldSearch) ? searchByPickedField : currentCriterion.getFieldMapping();
		speedSearch = speedSearchTextField.getText();

		remove(processSpeedSearchButton);

		if (processUniqueListSearchButton != null)
		{
			remove(processUniqueListSearchButton);
		}

		if (speedSearchMessage != null)
		{
			remove(speedSearchMessage);
		}

		// The field is disabled while gathering; uniqueListResultsReceived re-enables it and
		// selects its text.
		speedSearchTextField.setEnabled(false);
		searchState = DATA_FIELDS_PROCESS_SPEED_SEARCH;

		if (searchUnique != null)
		{
			remove(searchUnique);
		}

		resultsController =
			new ResultsController(gMenu.getGroupWindowManager().getActiveWindow().getMultiGroupInfo().getGroupInfos(), "item");

		// The controller takes the list button's old position. Its height is clipped to the space
		// left, so with panel height 400, bottom inset 10 and a top at 150, a preferred 300
		// becomes 240.
		rcX = iBounds.x;
		rcY = processSpeedSearchButton.getY();
		rcWidth = iBounds.width;
		rcHeight = resultsController.getPreferredHeight();

		// if the ResultsController pane is going to be too big to fits on the menu, shrink it down a little

		if (rcHeight > getHeight() - insets.bottom - rcY)
		{
			rcHeight = getHeight() - insets.bottom - rcY;
		}

		resultsController.setBounds(rcX, rcY, rcWidth, rcHeight);
		resultsController.doLayout();
		this.add(resultsController);
		Repainter.repaintImmediately(this);

		// Any earlier gatherer is marked not needed before the new one starts.
		if (uniqueListGatherer != null)
		{
			uniqueListGatherer.setStillNeeded(false);
		}

		uniqueListGatherer =
			new UniqueListGatherer(
				resultsController, gMenu.getGroupWindowManager().getActiveWindow(), field, speedSearch, -1, this,
				gMenu.getInsight().getUserGroupShellsVector());
		uniqueListGatherer.start();
	}

//-----------------------------------------------------------------------------
	protected void uniqueListResultsReceived(CriterionValue[] results)
//-----------------------------------------------------------------------------
	{
		// Lays out gathered values. The same code serves the initial listing and a typed speed
		// search, so it branches on searchState.
		Rectangle iBounds = getInnerBounds();
		Insets insets = getInsets();

		// For the initial listing, the loading message and buttons are removed and the label,
		// field and list button restored. The button is added at index 0, which puts it on top of
		// overlapping siblings.
		if (searchState == DATA_FIELDS_SPEED_SEARCH)
		{
			if (speedSearchMessage != null)
			{
				remove(speedSearchMessage);
			}

			if (processSpeedSearchButton != null)
			{
				remove(processSpeedSearchButton);
			}

			if (processUniqueListSearchButton != null)
			{
				remove(processUniqueListSearchButton);
			}

			add(speedSearchLabel);
			add(speedSearchTextField);
			add(processSpeedSearchButton, 0);

			Repainter.repaintImmediately(this);

			// Only a non-empty result builds the list; otherwise the screen keeps just the
			// restored field and button.
			if (results != null && results.length > 0)
			{
				uniqueElements = results;
				resultsController.setFormattingResultsMessage();
				Repainter.repaintImmediately(this);
				// Multiple-interval selection lets the user pick several values, which become
				// several equals criteria later.
				searchUniqueList = createUniqueList(uniqueElements, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, iBounds.width);

				if (searchUnique != null)
				{
					remove(searchUnique);
				}

				searchUnique = new ScrollList();
				((ScrollList) searchUnique).addList(searchUniqueList);
				searchUnique.setLocation(iBounds.x, processSpeedSearchButton.getY() + processSpeedSearchButton.getHeight() + 10);
				// The list fills from one gap below the list button down to the bottom inset.
				searchUnique.setSize(iBounds.width, getHeight() - insets.bottom - searchUnique.getY());

				remove(resultsController);

				add(processUniqueListSearchButton, 0);
				add(searchUnique);
			}
			speedSearchTextField.requestFocus();
		}

		else if (searchState == DATA_FIELDS_PROCESS_SPEED_SEARCH)
		{
			// For a typed speed search, results replace the results controller with a new list.
			if (results != null && results.length > 0)
			{
				if (processUniqueListSearchButton != null)
				{
					remove(processUniqueListSearchButton);
				}

				uniqueElements = results;
				resultsController.setFormattingResultsMessage();

				Repainter.repaintImmediately(this);

				searchUniqueList = createUniqueList(uniqueElements, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, iBounds.width);

				if (searchUnique != null)
				{
					remove(searchUnique);
				}

				searchUnique = new ScrollList();
				((ScrollList) searchUnique).addList(searchUniqueList);
				searchUnique.setLocation(iBounds.x, processSpeedSearchButton.getY() + processSpeedSearchButton.getHeight() + 10);
				searchUnique.setSize(iBounds.width, getHeight() - insets.bottom - searchUnique.getY());

				remove(resultsController);

				add(processUniqueListSearchButton, 0);
				add(searchUnique);
			}
			else
			{
				// With no results, the controller gives way to a message that quotes the typed
				// prefix, or a plain "No data found." when the text is empty.
				remove(resultsController);

				String speedText = "";
				String message;

				if (speedSearchTextField != null)
				{
					speedText = speedSearchTextField.getText();
				}

				if (speedText.length() > 0)
				{
					if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
					{
						message = InsightResourceBundleManager.constructFinalString
						(
							new ResourceBundleString[]
								{
									new KeyString("T_NO_DATA_BEGINNING_WITH"),
									new KeyString("T_SPACE_CHAR"),
									new ValueString("'"),
									new ValueString(speedText),
									new ValueString("'"),
									new KeyString("T_SPACE_CHAR"),
									new KeyString("T_FOUND")
								}
						);
					}

					else
					{
						message = "No data beginning with '" + speedText + "' found.";
					}
				}

				else
				{
					if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
					{
						message = InsightResourceBundleManager.constructFinalString
						(
							new ResourceBundleString[]
							{
								new KeyString("T_NO_DATA_FOUND")
							}
						);
					}

					else
					{
						message = "No data found.";
					}
				}

				InsightHtmlLabel.setTextAppearance(CollectionConfiguration.BUTTON_FONT, CollectionConfiguration.TEXT_COLOR);

				if (speedSearchMessage != null)
				{
					remove(speedSearchMessage);
				}

				speedSearchMessage = new InsightHtmlLabel(message);
				speedSearchMessage.setSize(iBounds.width, 100);
				speedSearchMessage.doLayout();
				speedSearchMessage.setBounds(iBounds.x, processSpeedSearchButton.getY() + processSpeedSearchButton.getHeight() + 10, iBounds.width,
											 speedSearchMessage.getPreferredSize().height);
				add(speedSearchMessage);
			}

			// The list button is re-added on top and relabelled for the current text, and its
			// stuck rollover is cleared. The field is re-added, re-enabled and selected for the
			// next try.
			if (processSpeedSearchButton != null)
			{
				remove(processSpeedSearchButton);
			}

			add(processSpeedSearchButton, 0);
			updateProcessSpeedSearchButton();
			processSpeedSearchButton.getModel().setRollover(false);
			remove(speedSearchTextField);
			add(speedSearchTextField);
			speedSearchTextField.setEnabled(true);
			speedSearchTextField.selectAll();
			speedSearchTextField.requestFocus();
		}

		// The scroll list is relaid out whenever one exists, including one kept from an earlier
		// call.
		if (searchUnique != null)
		{
			SimpleComponent.refreshLayout(searchUnique);
		}

		Repainter.repaintImmediately(this);
		repaint();
	}

//-----------------------------------------------------------------------------
	protected void searchByDataFieldsUniquePicked()
//-----------------------------------------------------------------------------
	{
		// Handles the user's choice of list values: a picked-field search runs at once, while the
		// step search shows the choice and offers AND, OR and search.
		Rectangle iBounds = getInnerBounds();

		fieldButton.setEnabled(true);
		fieldButton.setSelected(false);
		relationButton.setEnabled(true);
		relationButton.setSelected(false);
		valueButton.setEnabled(true);
		valueButton.setSelected(false);

		// A picked-field search runs only when the selection differs from the last one, compared
		// by length and then position by position. [A, B] after [B, A] therefore counts as new.
		if (pickedFieldSearch)
		{
			boolean newSearch = false;
			Object [] selections = searchSelectedValues;

			// The pending values are cleared so a later searchGrabEquivalence cannot reuse them.
			searchSelectedValues = new Object [0];

			if (lastSelectedValues == null || selections == null || lastSelectedValues.length != selections.length)
			{
				newSearch = true;
			}

			else
			{
				for (int i=0; i < selections.length && !newSearch; i++)
				{
					if (!selections[i].equals(lastSelectedValues[i]))
					{
						newSearch = true;
					}
				}
			}

			if (newSearch && selections != null && selections.length > 0)
			{
				GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

				if (gw != null)
				{
					FieldCriterion fc;

					// A single value from a field named Artist (any case) also opens the artist's
					// story, when artist stories are enabled.
					if (searchByPickedField.getFieldName().equalsIgnoreCase("Artist") &&
						CollectionConfiguration.DISPLAY_ARTIST_STORIES &&
						selections.length == 1)
					{
						searchArtistDisplayStory(((CriterionValue) selections[0]).getSearchValue());
					}

					// Builds one criterion per selected value, each with relationship code 1 and
					// that value as its equivalence, and replaces the window's criteria with them.
					Vector pickedCriteria = new Vector();

					for (int i = 0; i < selections.length; i++)
					{
						fc = gMenu.getInsight().getFieldCriterion(searchByPickedField);

						fc.relationship = 1;
						fc.equivalence = (CriterionValue) selections[i];
						pickedCriteria.add(fc);
					}

					gw.setCriteria(pickedCriteria);
				}

				// Recorded only when a search actually ran, so reselecting the same values later
				// triggers nothing.
				lastSelectedValues = selections;
			}
		}

		else
		{
			// In the step search, the list and speed search controls give way to a label of the
			// joined values. The values stay in searchSelectedValues until AND, OR or search grabs
			// them.
			JLabel searchTextLabel;

			remove(searchUnique);

			if (processUniqueListSearchButton != null)
			{
				remove(processUniqueListSearchButton);
			}

			if (speedSearchLabel != null)
			{
				remove(speedSearchLabel);
			}

			if (speedSearchTextField != null)
			{
				remove(speedSearchTextField);
			}

			if (processSpeedSearchButton != null)
			{
				remove(processSpeedSearchButton);
			}

			if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
			{
				searchTextLabel = new LocaleAwareJLabel(new ValueString(searchTextEquals));
				((LocaleAwareJLabel) searchTextLabel).setFont("D_BUTTON_FONT");
				((LocaleAwareJLabel) searchTextLabel).setSize(iBounds.width, "D_MENU_HEIGHT");
			}

			else
			{
				searchTextLabel = new JLabel(searchTextEquals);
				searchTextLabel.setFont(CollectionConfiguration.BUTTON_FONT);
				searchTextLabel.setSize(iBounds.width, CollectionConfiguration.MENU_HEIGHT);
			}

			searchTextLabel.setBackground(CollectionConfiguration.RULE_COLOR);
			searchTextLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
			searchTextLabel.setOpaque(true);
			searchTextLabel.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));
			searchTextLabel.setLocation(iBounds.x, searchRelationshipLabel.getY() + searchRelationshipLabel.getHeight() + V_SPACING);

			add(searchTextLabel);

			andButton.setLocation(iBounds.x, searchTextLabel.getY() + searchTextLabel.getHeight() + V_SPACING);
			orButton.setLocation(andButton.getX() + andButton.getWidth() + H_SPACING, andButton.getY());
			searchNowButton.setLocation(iBounds.x, andButton.getY() + andButton.getHeight() + 4);
			clearSearchButton.setLocation(searchNowButton.getX() + searchNowButton.getWidth() + H_SPACING, searchNowButton.getY());
			andButton.setVisible(true);
			orButton.setVisible(true);
			searchNowButton.setVisible(true);
			clearSearchButton.setVisible(true);
			andButton.setEnabled(true);
			orButton.setEnabled(true);
			searchNowButton.setEnabled(true);
			clearSearchButton.setEnabled(true);

			add(searchNowButton);
			add(clearSearchButton);
			add(andButton);
			add(orButton);
		}

		repaint();
	}

//-----------------------------------------------------------------------------
	protected void searchByDataFieldsHierarchy()
//-----------------------------------------------------------------------------
	{
		// Hierarchy step: the field and relation labels are shown and the workspace opens a tree
		// for the field; the value tab is selected.
		Rectangle iBounds = getInnerBounds();

		fieldButton.setEnabled(true);
		fieldButton.setSelected(false);
		relationButton.setEnabled(true);
		relationButton.setSelected(false);
		valueButton.setEnabled(true);
		valueButton.setSelected(true);

		removeAll();

		// The field label can still be null when a picked-field search goes straight here, so it
		// is only placed when it exists.
		if (searchFieldLabel != null)
		{
			searchFieldLabel.setLocation(iBounds.x, iBounds.y);
			add(searchFieldLabel);
		}

		if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
		{
			searchRelationshipLabel = new LocaleAwareJLabel(new ResourceBundleString[]
																{
                                 				new KeyString("T_BY"),
																	new ValueString(
																		currentCriterion.fieldMapping.hierarchyName)
																});
			((LocaleAwareJLabel) searchRelationshipLabel).setFont("D_BUTTON_FONT");
			((LocaleAwareJLabel) searchRelationshipLabel).setSize(iBounds.width, "D_MENU_HEIGHT");
		}

		else
		{
			searchRelationshipLabel = new JLabel("by " + currentCriterion.fieldMapping.hierarchyName);
			searchRelationshipLabel.setFont(CollectionConfiguration.BUTTON_FONT);
			searchRelationshipLabel.setSize(iBounds.width, CollectionConfiguration.MENU_HEIGHT);
		}

		searchRelationshipLabel.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));
		searchRelationshipLabel.setBackground(CollectionConfiguration.RULE_COLOR);
		searchRelationshipLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		searchRelationshipLabel.setOpaque(true);
		searchRelationshipLabel.setHorizontalAlignment(SwingConstants.LEFT);

		if (searchFieldLabel != null)
		{
			searchRelationshipLabel.setLocation(iBounds.x, searchFieldLabel.getY() + searchFieldLabel.getHeight() + V_SPACING);
		}

		add(searchRelationshipLabel);

		// The tree is attached for the current criterion's mapping, with this handler passed along
		// to receive the chosen node.
		gMenu.getGroupWorkspace().addHierarchyInterface(currentCriterion.getFieldMapping(), this);
	}

//-----------------------------------------------------------------------------
	public void searchByDataFieldsProcessTreeNode(HierarchyNode node)
//-----------------------------------------------------------------------------
	{
		// Unpacks the node's data and its search-all-children flag for the two-argument form.
		searchByDataFieldsProcessTreeNode(node.getNodeData(),node.searchAllChildren());
	}

//-----------------------------------------------------------------------------
	public void searchByDataFieldsProcessTreeNode(HierarchyNodeData nodeData, boolean searchAllChildren)
//-----------------------------------------------------------------------------
	{
		Rectangle iBounds = getInnerBounds();
		// The tree is removed first, then a label with the node name is placed under the
		// relationship label.
		gMenu.getGroupWorkspace().removeHierarchyInterface();

		JLabel nodeLabel;

		if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
		{
			nodeLabel = new LocaleAwareJLabel( new ResourceBundleString[] {
												   new ValueString(nodeData.getNodeName())
											   });
			((LocaleAwareJLabel) nodeLabel).setFont("D_BUTTON_FONT");
			((LocaleAwareJLabel) nodeLabel).setSize(iBounds.width, "D_MENU_HEIGHT");
		}
		else
		{
			nodeLabel = new JLabel(nodeData.getNodeName());
			nodeLabel.setFont(CollectionConfiguration.BUTTON_FONT);
			nodeLabel.setSize(iBounds.width, CollectionConfiguration.MENU_HEIGHT);
		}

		nodeLabel.setBackground(CollectionConfiguration.RULE_COLOR);
		nodeLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		nodeLabel.setHorizontalAlignment(SwingConstants.LEFT);
		nodeLabel.setOpaque(true);
		nodeLabel.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));
		// Depends on searchRelationshipLabel, which the hierarchy step built.
		nodeLabel.setLocation(iBounds.x, searchRelationshipLabel.getY() + searchRelationshipLabel.getHeight() + V_SPACING);

		add(nodeLabel);

		// The node criterion takes the current boolean operator and is added straight to criteria;
		// currentCriterion is left as it was.
		FieldCriterion fc = new HierarchyNodeFieldCriterion(
			nodeData, currentCriterion.booleanOperator, searchAllChildren);

		criteria.addElement(fc);

		debugOut("pickedFieldSearch: " + pickedFieldSearch);

		// A picked-field search runs immediately through searchNow(true), which skips disabling
		// buttons and swapping the search label. Otherwise AND, OR, search and clear are offered.
		if (pickedFieldSearch)
		{
			searchNow(true);

		}
		else
		{
			// prepare the SearchMenu behavior

			andButton.setLocation(iBounds.x, nodeLabel.getY() + nodeLabel.getHeight() + V_SPACING);
			orButton.setLocation(andButton.getX() + andButton.getWidth() + H_SPACING, andButton.getY());
			searchNowButton.setLocation(iBounds.x, andButton.getY() + andButton.getHeight() + 4);
			clearSearchButton.setLocation(searchNowButton.getX() + searchNowButton.getWidth() + H_SPACING, searchNowButton.getY());

			andButton.setVisible(true);
			orButton.setVisible(true);
			searchNowButton.setVisible(true);
			clearSearchButton.setVisible(true);
			andButton.setEnabled(true);
			orButton.setEnabled(true);
			searchNowButton.setEnabled(true);
			clearSearchButton.setEnabled(true);

			add(searchNowButton);
			add(clearSearchButton);
			add(andButton);
			add(orButton);
			Repainter.repaintImmediately(this);
		}
	}

//-----------------------------------------------------------------------------
	protected void searchByDataFieldsGetFuzzyDate()
//-----------------------------------------------------------------------------
	{
		// Fuzzy date entry screen: a prompt or relation label, a fresh text field, a hidden enter
		// button and the help button on the same row.
		fieldButton.setEnabled(true);
		fieldButton.setSelected(false);
		relationButton.setEnabled(true);
		relationButton.setSelected(false);
		valueButton.setEnabled(true);
		valueButton.setSelected(true);

		removeAll();

		Rectangle iBounds = getInnerBounds();
		Insets insets = getInsets();

		// A picked-field search shows a plain prompt without the field label. The step search
		// shows the field label with a "fuzzy date" relation label under it.
		if (pickedFieldSearch)
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
            {
                searchRelationshipLabel = new LocaleAwareJLabel
                (                new ResourceBundleString[]{ new ValueString("Enter fuzzy date:") }, SwingConstants.LEFT);
                ((LocaleAwareJLabel) searchRelationshipLabel).setFont("D_BUTTON_FONT");
            }
            else
            {
                searchRelationshipLabel = new JLabel("Enter fuzzy date:");
                searchRelationshipLabel.setFont(CollectionConfiguration.BUTTON_FONT);
            }

			searchRelationshipLabel.setBorder(new EmptyBorder(0, 3, 0, 3));
			searchRelationshipLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
			searchRelationshipLabel.setBounds(iBounds.x, iBounds.y, iBounds.width, CollectionConfiguration.MENU_HEIGHT);
			add(searchRelationshipLabel);

		}
		else
		{
			searchFieldLabel.setBounds(iBounds.x, iBounds.y, iBounds.width, CollectionConfiguration.MENU_HEIGHT);
			add(searchFieldLabel);

			if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
            {
                searchRelationshipLabel = new LocaleAwareJLabel
                (                new ResourceBundleString[]{ new KeyString("T_FUZZY_DATE") }, SwingConstants.LEFT);
                ((LocaleAwareJLabel) searchRelationshipLabel).setFont("D_BUTTON_FONT");
            }

            else
            {
                searchRelationshipLabel = new JLabel("fuzzy date");
                searchRelationshipLabel.setFont(CollectionConfiguration.BUTTON_FONT);
            }

			searchRelationshipLabel.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));
			searchRelationshipLabel.setBackground(CollectionConfiguration.RULE_COLOR);
			searchRelationshipLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
			searchRelationshipLabel.setOpaque(true);
			searchRelationshipLabel.setBounds(iBounds.x, searchFieldLabel.getY() + searchFieldLabel.getHeight() + V_SPACING, iBounds.width,
											  CollectionConfiguration.MENU_HEIGHT);
			add(searchRelationshipLabel);
		}

		// A new field is created on every visit, and the listeners are attached to it again, so
		// the shared listener compares against this new document.
		fuzzyDateTextField = new FocusableTextField();
		fuzzyDateTextField.setEnabled(true);
		fuzzyDateTextField.setBackground(CollectionConfiguration.TEXT_COLOR);
		fuzzyDateTextField.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		fuzzyDateTextField.setCaretColor(CollectionConfiguration.WINDOW_BACKGROUND);
		fuzzyDateTextField.setBorder(new MatteBorder(0, 4, 0, 4, CollectionConfiguration.TEXT_COLOR));
		fuzzyDateTextField.setFont(CollectionConfiguration.ALT_TITLE_FONT);

		fuzzyDateTextField.getDocument().addDocumentListener(this);
		fuzzyDateTextField.addKeyListener(this);
		fuzzyDateTextField.setBounds(iBounds.x, searchRelationshipLabel.getY() + searchRelationshipLabel.getHeight() + V_SPACING, iBounds.width,
									 CollectionConfiguration.MENU_HEIGHT);
		add(fuzzyDateTextField);

		if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
		{
			processFuzzyDateButton =
				GroupWorkspaceMenu.createSmallSubMenuButton(new ResourceBundleString[]{ new KeyString("T_ENTER") }, CMD_PROCESS_DATA_FIELDS_SEARCH_FUZZY_DATE, gMenu);
		}

		else
		{
			processFuzzyDateButton = GroupWorkspaceMenu.createSmallSubMenuButton("enter", CMD_PROCESS_DATA_FIELDS_SEARCH_FUZZY_DATE, gMenu);
		}

		// The enter button stays hidden until updateProcessFuzzyDateButton sees text.
		processFuzzyDateButton.setVisible(false);
		processFuzzyDateButton.setLocation(iBounds.x, fuzzyDateTextField.getY() + fuzzyDateTextField.getHeight() + V_SPACING);
		add(processFuzzyDateButton);

		fuzzyHelpButton.setVisible(true);
		// The help button sits on the enter button's row, flush with the right inset.
		fuzzyHelpButton.setLocation(getWidth() - insets.right - fuzzyHelpButton.getWidth(), processFuzzyDateButton.getY());
		add(fuzzyHelpButton);

		fuzzyHelpDisplayed = false;

		// requestFocus is used when the runtime version value is below 140, and
		// requestFocusInWindow otherwise.
		if (InsightConstants.JVM_VERSION < 140)
		{
			fuzzyDateTextField.requestFocus();
		}

		else
		{
			fuzzyDateTextField.requestFocusInWindow();
		}
		repaint();
	}


//-----------------------------------------------------------------------------
	protected void searchByDataFieldsProcessFuzzyDate()
//-----------------------------------------------------------------------------
	{
		// Converts the typed fuzzy date on the calling thread. The please-wait label is painted
		// immediately beforehand, because nothing repaints during the conversion.
		Rectangle iBounds = getInnerBounds();
		Insets insets = getInsets();
		String fuzzyDate;

		fuzzyDate = fuzzyDateTextField.getText();

		// The entry controls and any help text are removed while converting, and the help flag is
		// reset to match.
		remove(processFuzzyDateButton);
		remove(fuzzyDateTextField);
		remove(fuzzyHelpButton);

		if (dataDivider != null)
		{
			remove(dataDivider);
		}

		if (fuzzyHelpScroller != null)
		{
			remove(fuzzyHelpScroller);
		}

		fuzzyHelpDisplayed = false;

		JLabel searchTextLabel = null;

		if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
        {
            searchTextLabel = new LocaleAwareJLabel(new ResourceBundleString[]{ new ValueString(fuzzyDate) }, SwingConstants.LEFT);
            ((LocaleAwareJLabel) searchTextLabel).setFont("D_BUTTON_FONT");
            ((LocaleAwareJLabel) searchTextLabel).setSize(iBounds.width, "D_MENU_HEIGHT");
        }

        else
        {
            searchTextLabel = new JLabel(fuzzyDate);
            searchTextLabel.setFont(CollectionConfiguration.BUTTON_FONT);
            searchTextLabel.setSize(iBounds.width, CollectionConfiguration.MENU_HEIGHT);
        }

		searchTextLabel.setBackground(CollectionConfiguration.RULE_COLOR);
		searchTextLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		searchTextLabel.setOpaque(true);
		searchTextLabel.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));

		// In a picked-field search, the echo label takes the text field's own row; otherwise it
		// goes under the relationship label.
		if (pickedFieldSearch)
		{
			searchTextLabel.setLocation(iBounds.x, fuzzyDateTextField.getY());
		}
		else
		{
			searchTextLabel.setLocation(iBounds.x, searchRelationshipLabel.getY() + searchRelationshipLabel.getHeight() + V_SPACING);
		}

		add(searchTextLabel);

		JLabel pleaseWait = null;

		if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
        {
            pleaseWait = new LocaleAwareJLabel
            (            new ResourceBundleString[]{ new KeyString("T_CONVERTING_FUZZY_DATE") }, SwingConstants.LEFT);
            ((LocaleAwareJLabel) pleaseWait).setFont("D_BUTTON_FONT");
        }

        else
        {
            pleaseWait = new JLabel("Converting fuzzy date please wait...");
            pleaseWait.setFont(CollectionConfiguration.BUTTON_FONT);
        }

		pleaseWait.setForeground(CollectionConfiguration.TEXT_COLOR);
		pleaseWait.setHorizontalAlignment(SwingConstants.CENTER);
		pleaseWait.setBounds(iBounds.x, searchTextLabel.getY() + searchTextLabel.getHeight() + V_SPACING, iBounds.width, CollectionConfiguration.MENU_HEIGHT);
		add(pleaseWait);
		Repainter.repaintImmediately(this);

		FieldCriterion conversion = null;
		// A null range means the text could not be read as a fuzzy date.
		FuzzyDateJulianRange range = UcbFuzzyDateMachine.getFuzzyDateJulianRange(fuzzyDate);

		if (range != null)
		{
			// A link criterion takes the range in place. Any other criterion is replaced by a
			// fuzzy date criterion carrying its boolean operator and field mapping.
			if (currentCriterion instanceof LinkFieldCriterion)
			{
				conversion = currentCriterion;
				((LinkFieldCriterion) conversion).setFuzzyDateJulianRange(range);
			}
			else
			{
				conversion = new FuzzyDateFieldCriterion(currentCriterion.booleanOperator, range);
				conversion.setFieldMapping(currentCriterion.getFieldMapping());
			}
		}
		else
		{
			debugOut("Unable to convert '" + fuzzyDate + "'.");
		}

		remove(pleaseWait);
		Repainter.repaintImmediately(this);

		// The field is moved to the echo label's row and its text selected, ready for another
		// entry.
		fuzzyDateTextField.setBounds(iBounds.x, searchTextLabel.getY(), iBounds.width, CollectionConfiguration.MENU_HEIGHT);
		fuzzyDateTextField.setEnabled(true);

		fuzzyDateTextField.selectAll();

		processFuzzyDateButton.setVisible(InsightUtilities.isNonEmpty(fuzzyDateTextField.getText()));
		processFuzzyDateButton.setLocation(iBounds.x, fuzzyDateTextField.getY() + fuzzyDateTextField.getHeight() + V_SPACING);
		fuzzyHelpButton.setVisible(true);
		fuzzyHelpButton.setLocation(getWidth() - insets.right - fuzzyHelpButton.getWidth(), processFuzzyDateButton.getY());

		// When conversion fails, the entry controls return and the help opens so the user can see
		// accepted forms.
		if (conversion == null) // unable to convert date
		{
			remove(searchTextLabel);
			add(fuzzyDateTextField);
			add(processFuzzyDateButton);
			add(fuzzyHelpButton);

			fuzzyDateHelp();
			fuzzyDateTextField.requestFocus();
		}
		else if (pickedFieldSearch)
		{
			GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

			if (gw != null)
			{
				Vector searchCriteria = new Vector();
				searchCriteria.addElement(conversion);
				gw.setCriteria(searchCriteria);
			}

			remove(searchTextLabel);
			add(fuzzyDateTextField);
			add(processFuzzyDateButton);
			add(fuzzyHelpButton);
			fuzzyDateTextField.requestFocus();
		}
		else
		{
			// The step search appends the conversion to criteria, starts a fresh current criterion
			// and offers AND, OR and search under the echo label.
			criteria.addElement(conversion);
			currentCriterion = new FieldCriterion();

			andButton.setLocation(iBounds.x, searchTextLabel.getY() + searchTextLabel.getHeight() + V_SPACING);
			orButton.setLocation(andButton.getX() + andButton.getWidth() + H_SPACING, andButton.getY());
			searchNowButton.setLocation(iBounds.x, andButton.getY() + andButton.getHeight() + 4);
			clearSearchButton.setLocation(searchNowButton.getX() + searchNowButton.getWidth() + H_SPACING, searchNowButton.getY());
			andButton.setVisible(true);
			orButton.setVisible(true);
			searchNowButton.setVisible(true);
			clearSearchButton.setVisible(true);
			andButton.setEnabled(true);
			orButton.setEnabled(true);
			searchNowButton.setEnabled(true);
			clearSearchButton.setEnabled(true);

			add(searchNowButton);
			add(clearSearchButton);
			add(andButton);
			add(orButton);
		}
		repaint();
	}

//-----------------------------------------------------------------------------
	protected void fuzzyDateHelp()
//-----------------------------------------------------------------------------
	{
		// Toggles the help text. Divider and scroller are removed first, so the off state needs
		// only the flag reset.
		Rectangle iBounds = getInnerBounds();
		Insets insets = getInsets();

		if (dataDivider != null)
		{
			remove(dataDivider);
		}

		if (fuzzyHelpScroller != null)
		{
			remove(fuzzyHelpScroller);
		}

		if (!fuzzyHelpDisplayed)
		{
			// The label is built once and cached until flush. Its width leaves 22 pixels for the
			// vertical scrollbar, and its height comes from the preferred size after wrapping.
			if (fuzzyHelpLabel == null)
			{
				InsightHtmlLabel.setTextAppearance(CollectionConfiguration.BUTTON_FONT, CollectionConfiguration.TEXT_COLOR);
				fuzzyHelpLabel = new InsightHtmlLabel(getFuzzyHelpMessage());
				fuzzyHelpLabel.setSize(iBounds.width - 22, 100);
				fuzzyHelpLabel.doLayout();
				fuzzyHelpLabel.setSize(fuzzyHelpLabel.getWidth(), fuzzyHelpLabel.getPreferredSize().height);

				fuzzyHelpScroller = new JScrollPane(fuzzyHelpLabel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				fuzzyHelpScroller.setBorder(new EmptyBorder(0, 0, 0, 0));
				fuzzyHelpScroller.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
				fuzzyHelpScroller.setOpaque(false);
				fuzzyHelpScroller.getViewport().setOpaque(false);
			}

			// The divider spans the full panel width under the help button, and the scroller fills
			// from one gap below it to the bottom inset.
			dataDivider.setBounds(0, fuzzyHelpButton.getY() + fuzzyHelpButton.getHeight() + V_SPACING, getWidth(), 1);
			add(dataDivider);
			fuzzyHelpScroller.setLocation(iBounds.x, dataDivider.getY() + dataDivider.getHeight() + V_SPACING);
			fuzzyHelpScroller.setSize(iBounds.width, getHeight() - insets.bottom - fuzzyHelpScroller.getY());
			fuzzyHelpScroller.doLayout();
			add(fuzzyHelpScroller);
			SimpleComponent.refreshLayout(fuzzyHelpScroller);
			fuzzyHelpDisplayed = true;
		}

		else
		{
			fuzzyHelpDisplayed = false;
		}

		repaint();
		// Focus and selection return to the date field after each toggle, so typing replaces the
		// old text.
		fuzzyDateTextField.selectAll();
		fuzzyDateTextField.requestFocus();
	}

//-----------------------------------------------------------------------------
	public String getFuzzyHelpMessage()
//-----------------------------------------------------------------------------
	{
		return gMenu.getInsight().getFuzzyHelpMessage();
	}

//-----------------------------------------------------------------------------
	protected void searchAnd(boolean grabEquivalence)
//-----------------------------------------------------------------------------
	{
		// Clears rollover and sends a synthetic exit so the hover listeners restore the link
		// colour, because the buttons are removed while the pointer may still be over them.
		andButton.getModel().setRollover(false);
		narrowSearch.getModel().setRollover(false);
		andButton.dispatchEvent(new MouseEvent(andButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		narrowSearch.dispatchEvent(new MouseEvent(narrowSearch, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));

		if (grabEquivalence)
		{
			searchGrabEquivalence();
		}

		// boolean operator 1 is AND
		currentCriterion.booleanOperator = 1;
		// After the grab, currentCriterion is a fresh criterion carrying only the operator. It is
		// the criterion handleCommand passes to getFieldCriterion when the next field is chosen.
		searchByDataFields();
	}

//-----------------------------------------------------------------------------
	protected void searchOr(boolean grabEquivalence)
//-----------------------------------------------------------------------------
	{
		// Same rollover reset as searchAnd, for OR and broaden.
		orButton.getModel().setRollover(false);
		broadenSearch.getModel().setRollover(false);
		orButton.dispatchEvent(new MouseEvent(orButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		broadenSearch.dispatchEvent(new MouseEvent(broadenSearch, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));

		if (grabEquivalence)
		{
			searchGrabEquivalence();
		}

		// boolean operator 0 is OR
		currentCriterion.booleanOperator = 0;
		// Operator 0 on the fresh criterion makes the next field an OR term; keywords are then
		// refused by handleCommand.
		searchByDataFields();
	}

//-----------------------------------------------------------------------------
	protected void searchGrabEquivalence()
//-----------------------------------------------------------------------------
	{
		// Turns the pending value, either list selections or typed text, into criteria appended to
		// criteria, and leaves a fresh currentCriterion.
		FieldCriterion equalsCriterion;
		Vector newCriteriaSet = new Vector();

		// For relations other than equals and not-equals the typed text is the value. For those
		// two, searchTextEquals was already set from the list selection.
		if (currentCriterion.getRelationship() != FieldCriterion.EQUALTO && currentCriterion.getRelationship() != FieldCriterion.NOT_EQUAL_TO)
		{
			searchTextEquals = searchTextField.getText();
		}

		// Each selected value gets its own clone. The first keeps the current operator and the
		// rest use OR (0), so AND with [A, B, C] yields A by AND, then B and C by OR. Clones with
		// no relationship are dropped.
		if (searchSelectedValues != null && searchSelectedValues.length > 0)
		{
			for (int i = 0; i < searchSelectedValues.length; i++)
			{
				equalsCriterion = (FieldCriterion) currentCriterion.clone();
				equalsCriterion.setEquivalence((CriterionValue) searchSelectedValues[i]);

				if (i > 0)
				{
					equalsCriterion.booleanOperator = 0;
				}
				else
				{
					equalsCriterion.booleanOperator = currentCriterion.booleanOperator;
				}

				if (equalsCriterion.getRelationship() != FieldCriterion.NO_RELATIONSHIP)
				{
					newCriteriaSet.add(equalsCriterion);
				}
			}

			currentCriterion = new FieldCriterion();
			searchSelectedValues = new Object[0];
		}

		else
		{
			// Typed text becomes a DateCriterionValue for TYPE_DATE fields and a
			// StringCriterionValue otherwise.
			if (currentCriterion.getFieldMapping() != null && currentCriterion.getFieldMapping().getFieldType() == Field.TYPE_DATE)
			{
				currentCriterion.setEquivalence(new DateCriterionValue(searchTextEquals));
			}
			else
			{
				currentCriterion.setEquivalence(new StringCriterionValue(searchTextEquals));
			}

			// The criterion is kept if it has a relationship or is a keywords criterion, which may
			// have none.
			if (currentCriterion.getRelationship() != FieldCriterion.NO_RELATIONSHIP || (currentCriterion instanceof KeywordsFieldCriterion))
			{
				newCriteriaSet.add(currentCriterion);
			}

			currentCriterion = new FieldCriterion();
		}

		// New criteria are appended in order after any already collected.
		for (int i = 0; i < newCriteriaSet.size(); i++)
		{
			criteria.add(newCriteriaSet.get(i));
		}
	}

//-----------------------------------------------------------------------------
	protected void searchNow()
//-----------------------------------------------------------------------------
	{
		// Full search from the search button, including the button and label changes.
		searchNow(false);
	}

//-----------------------------------------------------------------------------
	protected void searchNow(boolean justSearch)
//-----------------------------------------------------------------------------
	{
		JLabel searchLabel;

		if (!justSearch)
		{
			searchNowButton.setEnabled(false);
			orButton.setEnabled(false);
			andButton.setEnabled(false);
		}

		Rectangle iBounds;
		Insets insets;
		JLabel searchTextLabel;

		// The relationship and keywords flag are captured before the grab, because the grab
		// replaces currentCriterion.
		int relationship = currentCriterion.getRelationship();
		boolean keywordsFieldSearch = (currentCriterion instanceof KeywordsFieldCriterion);

		searchGrabEquivalence();

		if (currentCriterion.getRelationship() != FieldCriterion.EQUALTO && currentCriterion.getRelationship() != FieldCriterion.NOT_EQUAL_TO)
		{
			if (!justSearch)
			{
				remove(searchTextField);
			}

			// The submitted text is shown as a label when the captured criterion had a
			// relationship or was a keywords one.
			if ((relationship != 0) || keywordsFieldSearch)
			{
				iBounds = getInnerBounds();
				insets = getInsets();

				if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
           {
               searchTextLabel = new LocaleAwareJLabel(new ValueString(searchTextEquals));
               ((LocaleAwareJLabel) searchTextLabel).setFont("D_BUTTON_FONT");
               ((LocaleAwareJLabel) searchTextLabel).setSize(iBounds.width, "D_MENU_HEIGHT");
           }
           else
           {
               searchTextLabel = new JLabel(searchTextEquals);
               searchTextLabel.setSize(iBounds.width, CollectionConfiguration.MENU_HEIGHT);
           }

				searchTextLabel.setBackground(CollectionConfiguration.RULE_COLOR);
				searchTextLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
				searchTextLabel.setOpaque(true);
				searchTextLabel.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));
				searchTextLabel.setLocation(iBounds.x, searchRelationshipLabel.getY() + searchRelationshipLabel.getHeight() + V_SPACING);
				add(searchTextLabel);
			}
		}

		// In a full search the tabs are locked and the search button is swapped for a highlighted
		// "search" label at the same bounds while the window searches.
		if (!justSearch)
		{
			fieldButton.setEnabled(false);
			fieldButton.setSelected(false);
			relationButton.setEnabled(false);
			relationButton.setSelected(false);
			valueButton.setEnabled(false);
			valueButton.setSelected(false);
			clearSearchButton.setVisible(false);
			remove(searchNowButton);

			if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
	        {
	            searchLabel = new LocaleAwareJLabel
	            (                new ResourceBundleString[]{ new KeyString("T_SEARCH") }, SwingConstants.LEFT);
	            ((LocaleAwareJLabel) searchLabel).setFont("D_BUTTON_FONT");
	        }
			else
			{
				searchLabel = new JLabel("search");
			}

			searchLabel.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
			searchLabel.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.HIGHLIGHT_COLOR));
			searchLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
			searchLabel.setOpaque(true);
			searchLabel.setBounds(searchNowButton.getBounds());
			add(searchLabel);
			repaint();
		}

		// An active window is required here. The callback flag is set only for step searches, and
		// the collected criteria are handed over.
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
		gw.setCallbackGroupWrkspce(!pickedFieldSearch);
		gw.setCriteria(criteria);

		// A picked-field search leaves picked mode and starts a new criteria list once it has run.
		if (pickedFieldSearch)
		{
			pickedFieldSearch = false;
			criteria = new Vector();
		}
	}

//-----------------------------------------------------------------------------
	protected void searchByDataFieldsDone(GroupWindow gw)
//-----------------------------------------------------------------------------
	{
		// Shows the result count under the search button, followed by the new search button. The
		// plain text branch adds " of <total> found." only when the found count does not exceed
		// the group size, for example " of 40 found." for 12 of 40.
		Rectangle iBounds = getInnerBounds();
		Insets insets = getInsets();
		JLabel searchResultsLabel = null;

		if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
        {
            searchResultsLabel = new LocaleAwareJLabel
            (            new ResourceBundleString[]
                            {
                                new KeyString("T_FOUND_BEGINNING"),
                                new ValueString("" + gw.getTotalElements()),
                                new KeyString("T_SPACE_CHAR"),
                                new KeyString((gw.getTotalElements() == 1) ? "T_IMAGE" : "T_IMAGES"),
                                new KeyString("T_SPACE_CHAR"),
                                new KeyString("T_OF"),
                                new KeyString("T_SPACE_CHAR"),
                                new ValueString("" + gw.getGroupTotalSize()),
                                new KeyString("T_SPACE_CHAR"),
                                new KeyString("T_FOUND_END")
                            }, SwingConstants.LEFT);
            ((LocaleAwareJLabel) searchResultsLabel).setFont("D_BUTTON_FONT");
            ((LocaleAwareJLabel) searchResultsLabel).setSize(iBounds.width, "D_MENU_HEIGHT");
        }

        else
        {
            String resultText = gw.getTotalElements() + " image" + Insight.pluralize(gw.getTotalElements());

            if (gw.getTotalElements() <= gw.getGroupTotalSize())
            {
                resultText += " of " + gw.getGroupTotalSize() + " found.";
            }

            searchResultsLabel = new JLabel(resultText);
            searchResultsLabel.setSize
            (            iBounds.width, CollectionConfiguration.MENU_HEIGHT);
        }

		searchResultsLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		searchResultsLabel.setLocation(iBounds.x, searchNowButton.getY() + searchNowButton.getHeight() + V_SPACING);
		add(searchResultsLabel);
		// The button first sends CMD_SEARCH_NEW, which shows broaden and narrow; newSearch then
		// switches it so a second click restarts the field search.
		newSearchButton.setActionCommand(CMD_SEARCH_NEW);
		newSearchButton.setLocation(iBounds.x, searchResultsLabel.getY() + searchResultsLabel.getHeight() + V_SPACING);
		add(newSearchButton);

		if (clearSearchButton != null)
		{
			clearSearchButton.setVisible(true);
		}

		repaint();
	}

//-----------------------------------------------------------------------------
	protected void searchByKeywords()
//-----------------------------------------------------------------------------
	{
		// Keywords screen: one text field, with search and clear buttons sharing the row below.
		pickedFieldSearch = false;

		gMenu.deselectMenus();
		gMenu.getSearchMenuButton().setSelected(true);

		if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
        {
            gMenu.setMenuTitle(new ResourceBundleString[]{ new KeyString("T_SEARCH_BY_KEYWORDS") });
        }
        else
        {
            gMenu.setMenuTitle("Search by Keywords");
        }

		removeAll();
		gMenu.setMenuContent(this);

		Rectangle iBounds = getInnerBounds();
		searchKeywordsField.setBounds(iBounds.x, iBounds.y, iBounds.width, CollectionConfiguration.MENU_HEIGHT);

		// The two buttons split the inner width around one gap, so an inner width of 215 gives
		// (215 - 15) / 2 = 100 pixels each.
		int buttonWidth = (iBounds.width - H_SPACING) / 2;
		searchKeywordsNowButton.setBounds(iBounds.x, searchKeywordsField.getY() + searchKeywordsField.getHeight() + V_SPACING, buttonWidth,
										  searchKeywordsNowButton.getHeight());

		clearKeywordsSearchButton.setBounds(searchKeywordsNowButton.getX() + searchKeywordsNowButton.getWidth() + H_SPACING, searchKeywordsNowButton.getY(),
											buttonWidth, clearKeywordsSearchButton.getHeight());

		add(searchKeywordsField);
		add(searchKeywordsNowButton);
		add(clearKeywordsSearchButton);

		repaint();
		searchKeywordsField.setEnabled(true);
		searchKeywordsField.selectAll();
		searchKeywordsField.requestFocus();
	}

//-----------------------------------------------------------------------------
	protected void searchByKeywordsNow()
//-----------------------------------------------------------------------------
	{
		// Splits the keywords on whitespace, so "red  oil lamp" becomes [red, oil, lamp], and
		// passes that list to the active window as its criteria. Nothing happens for empty text.
		if (InsightUtilities.isNonEmpty(searchKeywordsField.getText()))
		{
			GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

			if (gw != null)
			{
				StringTokenizer st = new StringTokenizer(searchKeywordsField.getText());
				List keywords = new Vector(1);

				while (st.hasMoreTokens())
				{
					keywords.add(st.nextToken());
				}

				gw.setCriteria(keywords);
			}
			// Re-enables the field that keyReleased disabled before the simulated click and
			// selects its text for the next search.
			searchKeywordsField.setEnabled(true);
			searchKeywordsField.selectAll();
			searchKeywordsField.requestFocus();

		}
	}

//-----------------------------------------------------------------------------
	protected void searchArtistDisplayStory(String artist)
//-----------------------------------------------------------------------------
	{
		// The story is fetched synchronously from a client for the selected collections, and its
		// connections are closed before layout.
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
		String story = isc.getArtistStory(artist);
		isc.closeConnections();

		Rectangle iBounds = getInnerBounds();
		Insets insets = getInsets();

		JPanel storyPanel = new JPanel();
		storyPanel.setLayout(new StackLayout(1, iBounds.width, 0));

		// Text appearance is set before the label is constructed, as for the other HTML labels
		// here.
		InsightHtmlLabel.setTextAppearance(CollectionConfiguration.STORY_FONT, CollectionConfiguration.TEXT_COLOR);

		InsightHtmlLabel label = new InsightHtmlLabel(story);
		label.setSize(iBounds.width, 100);
		label.doLayout();
		// The label wraps at the inner width, then takes its preferred height so the scroller can
		// scroll it.
		label.setSize(label.getWidth(), label.getPreferredSize().height);
		storyPanel.add(label);

		storyPanel.setSize(iBounds.width, storyPanel.getPreferredSize().height);
		storyPanel.doLayout();
		storyPanel.repaint();
		artistDescriptionScroller = new JScrollPane(storyPanel);
		artistDescriptionScroller.setOpaque(false);
		artistDescriptionScroller.getViewport().setOpaque(false);
		artistDescriptionScroller.setBorder(new EmptyBorder(6, 10, 10, 0));
		artistDescriptionScroller.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

		// remove all of the current components and save them for restoring when done displaying artist story
		searchPanelComponents = getComponents();
		// The saved component array keeps the search screen's children, so the screen can return
		// exactly as it was when the story closes.
		removeAll();

		// The close button is created once and reused; it sends CMD_CLOSE_ARTIST_STORY to the
		// menu.
		if (closeArtistStoryButton == null)
		{
			closeArtistStoryButton = GroupWorkspaceMenu.createRolloverButton(
				UIManager.getIcon("InsightInternalWindow.closeIcon"), null, CMD_CLOSE_ARTIST_STORY, gMenu);
		}

		closeArtistStoryButton.setLocation(
			getWidth() - insets.right - closeArtistStoryButton.getWidth(),
			iBounds.y);
		// The story scroller fills from one gap below the close button to the bottom inset.
		artistDescriptionScroller.setLocation(iBounds.x, closeArtistStoryButton.getY() + closeArtistStoryButton.getHeight() + V_SPACING);
		artistDescriptionScroller.setSize(iBounds.width, getHeight() - insets.bottom - artistDescriptionScroller.getY());
		artistDescriptionScroller.doLayout();
		add(closeArtistStoryButton);
		add(artistDescriptionScroller);
		SimpleComponent.refreshLayout(artistDescriptionScroller);
		storyPanel.doLayout();
		repaint();
	}

//-----------------------------------------------------------------------------
	protected void searchArtistHideStory()
//-----------------------------------------------------------------------------
	{
		// Removes the story and re-adds the saved components in their saved order.
		remove(artistDescriptionScroller);
		remove(closeArtistStoryButton);

		boolean speedSearchTextFieldAdded = false;

		for (int i = 0; searchPanelComponents != null && i < searchPanelComponents.length; i++)
		{
			speedSearchTextFieldAdded = (searchPanelComponents[i] == speedSearchTextField && !speedSearchTextFieldAdded);
			add(searchPanelComponents[i]);
		}

		// When the speed search field is among the restored components, its text is selected and
		// it takes focus.
		if (speedSearchTextFieldAdded)
		{
			speedSearchTextField.selectAll();
			speedSearchTextField.requestFocus();
		}
		repaint();
	}

//-----------------------------------------------------------------------------
	protected JList createUniqueList(Object[] results, int selectionMode, int width)
//-----------------------------------------------------------------------------
	{
		// Rows align with the window through a 3-pixel border on each side. The width also leaves
		// 22 pixels for the scrollbar, so a width of 200 gives 200 - 3 - 3 - 22 = 172.
		EmptyBorder LIST_BORDER = new EmptyBorder(0, 3, 0, 3); // make it align with the rest of the window
		Insets BORDER_INSETS = LIST_BORDER.getBorderInsets();
		int LIST_WIDTH = width - BORDER_INSETS.left - BORDER_INSETS.right - 22; // leave room for the scroller
		JList list = new JList(results);

		list.setSelectionMode(selectionMode);
		// This handler listens for selection, to enable select, and for double-clicks, to search.
		list.addListSelectionListener(this);
		list.addMouseListener(this);

		if (InsightConstants.USE_RESOURCE_BUNDLE) // InsightResourceBundle
		{
			list.setFont(InsightResourceBundleManager.getInstance().getInsightResourceBundle().getFont("D_BUTTON_FONT"));
		}
		else
		{
			list.setFont(CollectionConfiguration.BUTTON_FONT);
		}

		list.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		list.setBackground(CollectionConfiguration.TEXT_COLOR);
		list.setBorder(LIST_BORDER);
		list.setSize(LIST_WIDTH, list.getHeight());
		// The fixed cell width comes from the list width, so rows do not resize to fit their
		// content.
		list.setFixedCellWidth(list.getWidth());
		list.setAutoscrolls(false);
		return list;
	}

//-----------------------------------------------------------------------------
	protected Rectangle getInnerBounds()
//-----------------------------------------------------------------------------
	{
		// The inner area inside the panel's insets, used to place every step's components.
		return SimpleComponent.getInnerBounds(this);
	}

//-----------------------------------------------------------------------------
	public static void debugOut(String str)
//-----------------------------------------------------------------------------
	{
		// Logs at level 2 by default.
		debugOut(str, 2);
	}

//-----------------------------------------------------------------------------
	public static void debugOut(String str, int level)
//-----------------------------------------------------------------------------
	{
		// Every message is prefixed with the class name before it goes to the shared debug output.
		Debug.debugOut("SearchMenuHandler: " + str, level);
	}
}
