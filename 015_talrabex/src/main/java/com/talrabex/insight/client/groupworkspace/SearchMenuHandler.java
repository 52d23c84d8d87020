/*
 * Drives the left-panel search menu as a set of Swing screens that are rebuilt by hand on one
 * absolutely positioned panel. handleCommand receives the command strings that GroupWorkspaceMenu
 * routes here and dispatches to screen builders, which clear the panel with removeAll and place
 * each child at coordinates derived from getInnerBounds. A data-field search walks field, relation
 * and value screens while filling currentCriterion; searchGrabEquivalence turns it into finished
 * criteria in the shared criteria vector, and searchNow hands that vector to the active
 * GroupWindow. Picked-field, keyword, fuzzy-date, hierarchy and speed-search flows run alongside
 * it, with unique-value lists coming back through uniqueListResultsReceived. The document, key,
 * mouse and list-selection listeners keep buttons visible and enabled to match the text fields and
 * list selection.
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
import com.talrabex.insight.client.layouts.VerticalStackLayout;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This is the handler for the left panel search menu.
 */

public class SearchMenuHandler extends JPanel
    implements MenuHandler, MouseListener, DocumentListener, KeyListener, ListSelectionListener
{
  /** Vertical space between label and and menu button. */
  protected static final int V_SPACING = 2;

  /** Horizontal space between two menu buttons. */
  protected static final int H_SPACING = 15;

  /** Flag for speed searching fields. */
  public static final int DATA_FIELDS_SPEED_SEARCH = 5;

  /** Flag for processing speed searching fields. */
  public static final int DATA_FIELDS_PROCESS_SPEED_SEARCH = 6;

  // Relationship types as sent from the menu.

  /** String relationship. */
  public static final String BEGINS = "begins";

  /** String relationship. */
  public static final String CONTAINS = "contains";

  /** String relationship. */
  public static final String DOES_NOT_CONTAIN = "doesnotcontain";

  /** String relationship. */
  public static final String ENDS = "ends";

  /** String relationship. */
  public static final String EQUALS = "equals";

  /** String relationship. */
  public static final String GREATER = "greater";

  /** String relationship. */
  public static final String LESS = "less";

  /** String relationship. */
  public static final String NOT_EQUALS = "notequals";

  // Commands called from menu.

  /** Command. */
  public static final String CMD_CLOSE_ARTIST_STORY = "close-artist-story";

  /** Command. */
  public static final String CMD_DATA_FIELD_SELECTED = "data-field-selected-";

  /** Command. */
  public static final String CMD_DATA_FIELD_KEYWORDS_SELECTED = "data-field-keywords-selected-";

  /** Command. */
  public static final String CMD_FUZZY_DATE = "fuzzy-date";

  /** Command. */
  public static final String CMD_FUZZY_DATE_HELP = "fuzzy-date-help";

  /** Command. */
  public static final String CMD_HIERARCHY = "hierarchy-";

  /** Command. */
  public static final String CMD_PROCESS_DATA_FIELDS_SEARCH_FUZZY_DATE = "process-data-fields-search-fuzzy-date";

  /** Command. */
  public static final String CMD_PROCESS_DATA_FIELDS_SPEED_SEARCH = "process-data-fields-speed-search";

  /** Command. */
  public static final String CMD_PROCESS_UNIQUE_LIST_SELECTION_VALUES = "process-unique-list-selection-values";

  /** Command. */
  public static final String CMD_SEARCH_AND = "search-and";

  /** Command. */
  public static final String CMD_SEARCH_BROADEN = "search-broaden";

  /** Command. */
  public static final String CMD_SEARCH_BY_DATA_FIELDS = "search-by-data-fields";

  /** Command. */
  public static final String CMD_SEARCH_BY_DATA_RELATION = "search-by-data-relation";

  /** Command. */
  public static final String CMD_SEARCH_BY_DATA_VALUE = "search-by-data-value";

  /** Command. */
  public static final String CMD_SEARCH_BY_PICKED_FIELD = "search-by-picked-field-";

  /** Command. */
  public static final String CMD_SEARCH_BY_TEXT = "search-by-text";

  /** Command. */
  public static final String CMD_SEARCH_FIELD = "search-field-";

  /** Command. */
  public static final String CMD_SEARCH_FIELD_BEGINS = "search-field-begins";

  /** Command. */
  public static final String CMD_SEARCH_FIELD_CONTAINS = "search-field-contains";

  /** Command. */
  public static final String CMD_SEARCH_FIELD_DOES_NOT_CONTAIN = "search-field-doesnotcontain";

  /** Command. */
  public static final String CMD_SEARCH_FIELD_ENDS = "search-field-ends";

  /** Command. */
  public static final String CMD_SEARCH_FIELD_EQUALS = "search-field-equals";

  /** Command. */
  public static final String CMD_SEARCH_FIELD_FUZZY_DATE = "search-field-fuzzy-date";

  /** Command. */
  public static final String CMD_SEARCH_FIELD_GREATER = "search-field-greater";

  /** Command. */
  public static final String CMD_SEARCH_FIELD_HIERARCHY_FM = "search-field-hierarchy-fm";

  /** Command. */
  public static final String CMD_SEARCH_FIELD_LESS = "search-field-less";

  /** Command. */
  public static final String CMD_SEARCH_FIELD_NOT_EQUALS = "search-field-notequals";

  /** Command. */
  public static final String CMD_SEARCH_NARROW = "search-narrow";

  /** Command. */
  public static final String CMD_SEARCH_NEW = "search-new";

  /** Command. */
  public static final String CMD_SEARCH_NOW = "search-now";

  /** Command. */
  public static final String CMD_SEARCH_OR = "search-or";

  /** Command. */
  public static final String CMD_SEARCH_TEXT_NOW = "search-text-now";

  /** Help icon for passive mode. */
  protected static final ImageIcon HELP_PASSIVE = CoreUtilities.getIcon("images/question-mark-gray.gif");

  /** Help icon for rollover mode. */
  protected static final ImageIcon HELP_ROLLOVER = CoreUtilities.getIcon("images/question-mark-white.gif");

  /**
   * Prints a debug out message.
   * @param message The message to post to the debug out.
   */
  public static void debugOut(String message)
  {
    // Delegates with a fixed debug level of 2, so every one-argument call in this class logs at
    // that level.
    debugOut(message, 2);
  }


  /**
   * Prints a debug out message using the specified debug level.
   * @param message The message to post to the debug out.
   * @param line The debug level argument.
   */
  public static void debugOut(String message, int line)
  {
    // The class-name prefix lets this handler's lines be told apart in the shared debug output.
    Debug.debugOut("SearchMenuHandler: " + message, line);
  }

  /** The groupworkspace menu that we're handling. */
  protected GroupWorkspaceMenu gMenu;

  // Used throughout the life of this menu.

  /** The criterion we are currently building. */
  protected FieldCriterion currentCriterion = new FieldCriterion();

  /** The criteria of this search. */
  protected Vector criteria = new Vector(0);

  /** The current state of our search. */
  protected int searchState;

  /** Contains the unique list we are currently working with. */
  protected UniqueListGatherer uniqueListGatherer = null;

  /** Result controller for working with the unique list. */
  protected ResultsController resultsController = null;

  // Compnonents of the FRV panel.

  /** Button label. */
  protected JButton fieldButton;

  /** Button label. */
  protected JButton relationButton;

  /** Button label. */
  protected JButton valueButton;

  /** The buttons actually at the top of the menu. */
  protected List frvButtons;

  /** Button label. */
  protected JButton relationFuzzyDate;

  /** Button label. */
  protected JButton relationEquals;

  /** Button label. */
  protected JButton relationNotEqual;

  /** Button label. */
  protected JButton relationContains;

  /** Button label. */
  protected JButton relationDoesNotContain;

  /** Button label. */
  protected JButton relationLess;

  /** Button label. */
  protected JButton relationGreater;

  /** Button label. */
  protected JButton relationBegins;

  /** Button label. */
  protected JButton relationEnds;

  /** Label showing the field being searched. */
  protected JLabel searchFieldLabel;

  /** For Fuzzy dates and data fields search. */
  protected JLabel searchRelationshipLabel;

  /** Last relationship chosen by the user. */
  protected String searchLastRelationship = "";

  /** The text field the user enters the search text into. */
  protected JTextField searchTextField;

  /** Button label. */
  protected JButton searchNowButton;

  /** Button label. */
  protected JButton clearSearchButton;

  /** Button label. */
  protected JButton searchKeywordsNowButton;

  /** Button label. */
  protected JButton clearKeywordsSearchButton;

  /** Button label. */
  protected JButton andButton;

  /** Button label. */
  protected JButton orButton;

  /** Button label. */
  protected JButton newSearchButton;

  /** Button label. */
  protected JButton broadenSearch;

  /** Button label. */
  protected JButton narrowSearch;

  // Used for the list all speed search.

  /** Label for the speed search text field. */
  protected JLabel speedSearchLabel;

  /** Placeholder for displaying messages related to speed searching. */
  protected InsightHtmlLabel speedSearchMessage;

  /** The speed search the user enters here. */
  protected JTextField speedSearchTextField;

  /** Button label. */
  protected JButton processSpeedSearchButton;

  /** Process the list selected unique values. */
  protected JButton processUniqueListSearchButton;

  // Used when searching by unique list.

  /** Scrolls the seach unique list. */
  protected JScrollPane searchUnique;

  /** The unique list being displayed. */
  protected JList searchUniqueList;

  /** The unique elements. */
  protected CriterionValue[] uniqueElements;

  /** The text we are searching equals for. */
  protected String searchTextEquals;

  /** Selected values from the picked field list. */
  protected Object[] searchSelectedValues = new Object[] {};

  // Used when searching by a picked field.

  /** Display the picked field. Used when changing relationships in the menu. */
  protected FieldMapping searchByPickedField = null;

  /** Newly selected value. */
  protected Object[] lastSelectedValues = new Object[] {};

  // Used by the searching by keywords.

  /** Placeholder for the user entered keywords. */
  protected JTextField searchKeywordsField;

  // Used by the data fields search.

  /** Determines if the user is currently searching by a picked field. */
  protected boolean pickedFieldSearch = false;

  /** determines what the current hierarchy we are searching by. */
  protected String currentHierarchyName = "";

  /** A visual divider between the fuzzy date description and the users search value. */
  protected JLabel dataDivider;

  /** The text field used to speed search for a fuzzy date. */
  protected JTextField fuzzyDateTextField;

  /** Button label. */
  protected JButton processFuzzyDateButton;

  /** Determine if the help label is displayed on the screen. */
  protected boolean fuzzyHelpDisplayed = false;

  /** The displayed fuzzy help label. */
  protected InsightHtmlLabel fuzzyHelpLabel;

  /** The fuzzy date help button. */
  protected JButton fuzzyHelpButton;

  // Used by fuzzy date search.

  /** The verticle scroller. */
  protected JScrollPane fuzzyHelpScroller = null;

  // Used by the artist detail display.

  /** Everything from the search menu that is removed from the display. */
  protected Component[] searchPanelComponents;

  // Artist details.

  /** Artist description. */
  protected JScrollPane artistDescriptionScroller;

  /** Button label. */
  protected JButton closeArtistStoryButton;

  /**
   * The default constructor.
   * @param gMenu The left panel menu that is being handled.
   */
  public SearchMenuHandler(GroupWorkspaceMenu gMenu)
  {
    // A null layout manager means no child is ever placed automatically; every screen builder
    // below must call setLocation, setSize or setBounds on each component it adds, or the
    // component keeps its current bounds.
    super(null);// Absolute positioning

    setOpaque(false);

    setBorder(GroupWorkspaceMenu.MENU_CONTENT_BORDER);

    // gMenu must be stored before init runs, because init passes it to every button factory and to
    // addActionListener as the receiver of button commands; calling init first would register a
    // null listener.
    this.gMenu = gMenu;

    init();
  }


  /** Initializes all swing components on the menu. */
  protected void init()
  {
    // Both branches assign the same set of component fields, so the shared styling code after the
    // if works with either. The resource-bundle branch builds locale-aware components from message
    // keys, and the other builds plain Swing components with fixed English text. Later code often
    // tests instanceof LocaleAwareJTextField or LocaleAwareJButton instead of the flag to pick the
    // sizing call.
    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      // Structure menu
      fieldButton =
        GroupWorkspaceMenu.createSearchMenuButton(new KeyString("T_FIELD"), CMD_SEARCH_BY_DATA_FIELDS, gMenu);

      relationButton =
        GroupWorkspaceMenu.createSearchMenuButton(new KeyString("T_RELATION"), CMD_SEARCH_BY_DATA_RELATION, gMenu);

      valueButton =
        GroupWorkspaceMenu.createSearchMenuButton(new KeyString("T_VALUE"), CMD_SEARCH_BY_DATA_VALUE, gMenu);

      // sub menu
      relationFuzzyDate =
        GroupWorkspaceMenu.createSubMenuButton(new KeyString("T_FUZZY_DATE"), CMD_SEARCH_FIELD_FUZZY_DATE, gMenu);

      relationContains =
        GroupWorkspaceMenu.createSubMenuButton(new KeyString("T_CONTAINS"), CMD_SEARCH_FIELD_CONTAINS, gMenu);

      relationDoesNotContain =
        GroupWorkspaceMenu.createSubMenuButton(new KeyString("T_DOES_NOT_CONTAIN"), CMD_SEARCH_FIELD_DOES_NOT_CONTAIN, gMenu);

      relationBegins =
        GroupWorkspaceMenu.createSubMenuButton(new KeyString("T_BEGINS_WITH"), CMD_SEARCH_FIELD_BEGINS, gMenu);

      relationEnds =
        GroupWorkspaceMenu.createSubMenuButton(new KeyString("T_ENDS_WITH"), CMD_SEARCH_FIELD_ENDS, gMenu);

      relationGreater =
        GroupWorkspaceMenu.createSubMenuButton(new KeyString("T_GREATER_THAN"), CMD_SEARCH_FIELD_GREATER, gMenu);

      relationLess =
        GroupWorkspaceMenu.createSubMenuButton(new KeyString("T_LESS_THAN"), CMD_SEARCH_FIELD_LESS, gMenu);

      relationEquals =
        GroupWorkspaceMenu.createSubMenuButton(new KeyString("T_EQUALS"), CMD_SEARCH_FIELD_EQUALS, gMenu);

      relationNotEqual =
        GroupWorkspaceMenu.createSubMenuButton(new KeyString("T_DOES_NOT_EQUAL"), CMD_SEARCH_FIELD_NOT_EQUALS, gMenu);

      // The clear-search button built next reuses CMD_SEARCH_BY_DATA_FIELDS, so clearing goes
      // through restartDataFieldsSearch and discards every criterion collected so far instead of
      // only emptying the text field.
      searchNowButton =
        GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_SEARCH"), CMD_SEARCH_NOW, gMenu);

      // cancel
      clearSearchButton =
        GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_CLEAR_SEARCH"), CMD_SEARCH_BY_DATA_FIELDS, gMenu);

      // The keyword search button sends CMD_SEARCH_TEXT_NOW. The clear button after it sends
      // "cancel", which none of the handleCommand branches match, so handleCommand returns false
      // for that command.
      searchKeywordsNowButton =
        GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_SEARCH"), CMD_SEARCH_TEXT_NOW, gMenu);

      // cancel
      clearKeywordsSearchButton =
        GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_CLEAR_SEARCH"), "cancel", gMenu);

      // bottom menu
      newSearchButton =
        GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_NEW_SEARCH"), CMD_SEARCH_NEW, gMenu);

      ((LocaleAwareJButton)newSearchButton).setFont("D_BUTTON_FONT");
      ((LocaleAwareJButton)newSearchButton).setSize(105, "D_MENU_HEIGHT");

      // The and and or buttons are built directly rather than through a GroupWorkspaceMenu
      // factory, so they get no action command or listener here; the shared block after the if
      // adds both. The widths 25 and 35 are fixed, and only the height comes from the
      // D_MENU_HEIGHT key.
      andButton = new LocaleAwareJButton(new ResourceBundleString[] {new KeyString("T_AND")});
      ((LocaleAwareJButton)andButton).setFont("D_BUTTON_FONT");
      ((LocaleAwareJButton)andButton).setSize(25, "D_MENU_HEIGHT");

      orButton = new LocaleAwareJButton(new ResourceBundleString[] {new KeyString("T_OR")});
      ((LocaleAwareJButton)orButton).setFont("D_BUTTON_FONT");
      ((LocaleAwareJButton)orButton).setSize(35, "D_MENU_HEIGHT");

      // Structure search
      searchTextField = new LocaleAwareJTextField();
      ((LocaleAwareJTextField)searchTextField).setFont("D_ALT_TITLE_FONT");

      // The width chosen by the factory is kept and only the height is replaced with the localized
      // menu height, so the broaden and narrow buttons line up with the other menu rows.
      broadenSearch =
        GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_BROADEN_SEARCH"), CMD_SEARCH_BROADEN, gMenu);
      ((LocaleAwareJButton)broadenSearch).setSize(broadenSearch.getWidth(), "D_MENU_HEIGHT");

      narrowSearch =
        GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_NARROW_SEARCH"), CMD_SEARCH_NARROW, gMenu);
      ((LocaleAwareJButton)narrowSearch).setSize(narrowSearch.getWidth(), "D_MENU_HEIGHT");

      // Structure speed search
      speedSearchLabel =
        new LocaleAwareJLabel(new ResourceBundleString[] {new KeyString("T_ENTER_SPEED_SEARCH")}, SwingConstants.LEFT);
      ((LocaleAwareJLabel)speedSearchLabel).setFont("D_BUTTON_FONT");
      // The color is not localized, so it is set the same way in both branches.
      speedSearchLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

      speedSearchTextField = new LocaleAwareJTextField();
      ((LocaleAwareJTextField)speedSearchTextField).setFont("D_ALT_TITLE_FONT");

      // The label starts as "list". searchByDataFieldsSpeedSearch and
      // updateProcessSpeedSearchButton swap it for "list all" whenever the text is empty and the
      // field's list mode allows listing everything.
      processSpeedSearchButton =
        GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_LIST"), CMD_PROCESS_DATA_FIELDS_SPEED_SEARCH, gMenu);

      // This select button stays disabled until valueChanged sees at least one selected row in the
      // unique list. It sends CMD_PROCESS_UNIQUE_LIST_SELECTION_VALUES, the same path a
      // double-click takes through mouseClicked.
      processUniqueListSearchButton =
        GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_SELECT"), CMD_PROCESS_UNIQUE_LIST_SELECTION_VALUES, gMenu);

      // Structure search keywords
      searchKeywordsField = new LocaleAwareJTextField();
    }
    else
	  {
	    // Structure menu
      fieldButton =
        GroupWorkspaceMenu.createSearchMenuButton("field", CMD_SEARCH_BY_DATA_FIELDS, gMenu);

      relationButton =
        GroupWorkspaceMenu.createSearchMenuButton("relation", CMD_SEARCH_BY_DATA_RELATION, gMenu);

      valueButton =
        GroupWorkspaceMenu.createSearchMenuButton("value", CMD_SEARCH_BY_DATA_VALUE, gMenu);

      // sub menu
      relationFuzzyDate =
        GroupWorkspaceMenu.createSubMenuButton("fuzzy date", CMD_SEARCH_FIELD_FUZZY_DATE, gMenu);

      relationContains =
        GroupWorkspaceMenu.createSubMenuButton("contains", CMD_SEARCH_FIELD_CONTAINS, gMenu);

      relationDoesNotContain =
        GroupWorkspaceMenu.createSubMenuButton("does not contain", CMD_SEARCH_FIELD_DOES_NOT_CONTAIN, gMenu);

      relationBegins =
        GroupWorkspaceMenu.createSubMenuButton("begins with", CMD_SEARCH_FIELD_BEGINS, gMenu);

      relationEnds =
        GroupWorkspaceMenu.createSubMenuButton("ends with", CMD_SEARCH_FIELD_ENDS, gMenu);

      relationGreater =
        GroupWorkspaceMenu.createSubMenuButton("is greater than", CMD_SEARCH_FIELD_GREATER, gMenu);

      relationLess =
        GroupWorkspaceMenu.createSubMenuButton("is less than", CMD_SEARCH_FIELD_LESS, gMenu);

      relationEquals =
        GroupWorkspaceMenu.createSubMenuButton("equals", CMD_SEARCH_FIELD_EQUALS, gMenu);

      relationNotEqual =
        GroupWorkspaceMenu.createSubMenuButton("does not equal", CMD_SEARCH_FIELD_NOT_EQUALS, gMenu);

      searchNowButton =
        GroupWorkspaceMenu.createSmallSubMenuButton("search", CMD_SEARCH_NOW, gMenu);

      // cancel
      clearSearchButton =
        GroupWorkspaceMenu.createSmallSubMenuButton("clear search", CMD_SEARCH_BY_DATA_FIELDS, gMenu);

      searchKeywordsNowButton =
        GroupWorkspaceMenu.createSmallSubMenuButton("search", CMD_SEARCH_TEXT_NOW, gMenu);

      // cancel
      clearKeywordsSearchButton =
        GroupWorkspaceMenu.createSmallSubMenuButton("clear search", "cancel", gMenu);

      // bottom menu
      newSearchButton =
        GroupWorkspaceMenu.createSmallSubMenuButton("new search", CMD_SEARCH_NEW, gMenu);
      // The new-search button gets the same fixed width of 105 as in the localized branch, with
      // the configured menu height.
      newSearchButton.setSize(105, CollectionConfiguration.MENU_HEIGHT);

      andButton = new JButton("and");
      andButton.setFont(CollectionConfiguration.BUTTON_FONT);
      andButton.setSize(25, CollectionConfiguration.MENU_HEIGHT);

      orButton = new JButton("or");
      orButton.setFont(CollectionConfiguration.BUTTON_FONT);
      orButton.setSize(35, CollectionConfiguration.MENU_HEIGHT);

      // Structure search
      searchTextField = new FocusableTextField();
      // Here the search field is a FocusableTextField, not a LocaleAwareJTextField, which is why
      // the layout code later checks instanceof before choosing setSize(width, key).
      searchTextField.setFont(CollectionConfiguration.ALT_TITLE_FONT);

      broadenSearch =
        GroupWorkspaceMenu.createSmallSubMenuButton("broaden search", CMD_SEARCH_BROADEN, gMenu);

      narrowSearch =
        GroupWorkspaceMenu.createSmallSubMenuButton("narrow search", CMD_SEARCH_NARROW, gMenu);

      // Structure speed search
      speedSearchLabel = new JLabel("Enter speed search:");
      speedSearchLabel.setFont(CollectionConfiguration.BUTTON_FONT);
      speedSearchLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

      speedSearchTextField = new FocusableTextField();
      speedSearchTextField.setFont(CollectionConfiguration.ALT_TITLE_FONT);

      processSpeedSearchButton =
        GroupWorkspaceMenu.createSmallSubMenuButton("list", CMD_PROCESS_DATA_FIELDS_SPEED_SEARCH, gMenu);

      processUniqueListSearchButton =
        GroupWorkspaceMenu.createSmallSubMenuButton("select", CMD_PROCESS_UNIQUE_LIST_SELECTION_VALUES, gMenu);

      // Structure search keywords
      searchKeywordsField = new FocusableTextField();
    }

    // The and and or buttons are styled as flat text links: transparent, no border or margin, left
    // aligned, drawn in RULE_COLOR. Their commands reach handleCommand through gMenu as
    // CMD_SEARCH_AND and CMD_SEARCH_OR, which call searchAnd(true) and searchOr(true). Each also
    // gets a separate mouse listener object built around this handler.
    andButton.setForeground(CollectionConfiguration.RULE_COLOR);
    andButton.setOpaque(false);
    andButton.setBorderPainted(false);
    andButton.setActionCommand(CMD_SEARCH_AND);
    andButton.addActionListener(gMenu);
    andButton.addMouseListener(new SearchMenuHandlerClosure(this));
    andButton.setMargin(new Insets(0, 0, 0, 0));
    andButton.setBorder(new EmptyBorder(0, 0, 0, 0));
    andButton.setHorizontalAlignment(SwingConstants.LEFT);

    orButton.setForeground(CollectionConfiguration.RULE_COLOR);
    orButton.setOpaque(false);
    orButton.setBorderPainted(false);
    orButton.setActionCommand(CMD_SEARCH_OR);
    orButton.addActionListener(gMenu);
    orButton.addMouseListener(new SearchMenuHandlerClosure2(this));
    orButton.setMargin(new Insets(0, 0, 0, 0));
    orButton.setBorder(new EmptyBorder(0, 0, 0, 0));
    orButton.setHorizontalAlignment(SwingConstants.LEFT);

    // The search field's colors are swapped relative to the panel: the box is filled with
    // TEXT_COLOR and the text and caret use WINDOW_BACKGROUND. The matte border uses the fill
    // color, so it only adds 4 pixels of padding on the left and right.
    searchTextField.setEnabled(true);
    searchTextField.setBackground(CollectionConfiguration.TEXT_COLOR);
    searchTextField.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
    searchTextField.setCaretColor(CollectionConfiguration.WINDOW_BACKGROUND);
    searchTextField.setBorder(new MatteBorder(0, 4, 0, 4, CollectionConfiguration.TEXT_COLOR));
    // Every edit fires insertUpdate or removeUpdate, which route this document to
    // updateAndOrButtons. The key listener lets keyReleased turn Enter into a click on the search
    // button.
    searchTextField.getDocument().addDocumentListener(this);
    searchTextField.addKeyListener(this);

    speedSearchTextField.setEnabled(true);
    speedSearchTextField.setBackground(CollectionConfiguration.TEXT_COLOR);
    speedSearchTextField.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
    speedSearchTextField.setCaretColor(CollectionConfiguration.WINDOW_BACKGROUND);
    speedSearchTextField.setBorder(new MatteBorder(0, 4, 0, 4, CollectionConfiguration.TEXT_COLOR));
    // Edits to this document go to updateProcessSpeedSearchButton, which swaps the list button
    // between "list" and "list all" as the text becomes empty or non-empty.
    speedSearchTextField.getDocument().addDocumentListener(this);
    speedSearchTextField.addKeyListener(this);

    // The divider is an opaque label whose background is the rule color. fuzzyDateHelp later sets
    // its height to 1 so it draws a horizontal line above the help text.
    dataDivider = new JLabel();
    dataDivider.setBackground(CollectionConfiguration.RULE_COLOR);
    dataDivider.setOpaque(true);

    // This first fuzzy-date field is replaced with a fresh one every time
    // searchByDataFieldsGetFuzzyDate runs. The document listener compares the event's document
    // with the current field's document, so each replacement must register its own listeners, as
    // that method does.
    fuzzyDateTextField = new FocusableTextField();
    fuzzyDateTextField.setEnabled(true);
    fuzzyDateTextField.setBackground(CollectionConfiguration.TEXT_COLOR);
    fuzzyDateTextField.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
    fuzzyDateTextField.setCaretColor(CollectionConfiguration.WINDOW_BACKGROUND);
    fuzzyDateTextField.setBorder(new MatteBorder(0, 4, 0, 4, CollectionConfiguration.TEXT_COLOR));
    fuzzyDateTextField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
    fuzzyDateTextField.getDocument().addDocumentListener(this);
    fuzzyDateTextField.addKeyListener(this);

    // The help button shows the gray icon at rest and when disabled, and the white icon on
    // rollover or press. It is sized to the icon because the null layout never sizes it. Its
    // command toggles the fuzzy-date help through fuzzyDateHelp.
    fuzzyHelpButton = new JButton(HELP_PASSIVE);
    fuzzyHelpButton.setOpaque(false);
    fuzzyHelpButton.setBorderPainted(false);
    fuzzyHelpButton.setContentAreaFilled(false);
    fuzzyHelpButton.setPressedIcon(HELP_ROLLOVER);
    fuzzyHelpButton.setRolloverIcon(HELP_ROLLOVER);
    fuzzyHelpButton.setDisabledIcon(HELP_PASSIVE);
    fuzzyHelpButton.setActionCommand(CMD_FUZZY_DATE_HELP);
    fuzzyHelpButton.addActionListener(gMenu);
    fuzzyHelpButton.setSize(HELP_PASSIVE.getIconWidth(), HELP_PASSIVE.getIconHeight());
    fuzzyHelpButton.setMargin(new Insets(0, 0, 0, 0));
    fuzzyHelpButton.setBorder(new EmptyBorder(0, 0, 0, 0));
    fuzzyHelpButton.setHorizontalAlignment(SwingConstants.LEFT);

    // The keyword field gets a key listener for Enter but no document listener, so none of the
    // keyword screen's buttons change state as the user types.
    searchKeywordsField.setBackground(CollectionConfiguration.TEXT_COLOR);
    searchKeywordsField.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
    searchKeywordsField.setCaretColor(CollectionConfiguration.WINDOW_BACKGROUND);
    searchKeywordsField.setBorder(new MatteBorder(0, 4, 0, 4, CollectionConfiguration.TEXT_COLOR));
    searchKeywordsField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
    searchKeywordsField.addKeyListener(this);

    // These three buttons form the field, relation and value strip that searchByDataFields
    // installs at the top of the menu. Each later screen enables and selects them to show how far
    // the current criterion has progressed.
    frvButtons = new Vector(3);
      frvButtons.add(fieldButton);
      frvButtons.add(relationButton);
      frvButtons.add(valueButton);
  }


  // Public instance methods.

  /** Causes this menu to layout its components. */
  public void doLayout()
  {
    // The panel has no layout manager, so layout requests are passed to the shared menu-content
    // layout instead of relying on JPanel's own.
    GroupWorkspaceMenu.doMenuContentLayout(this);
  }


  /**
   * Tells this menuHandler that one of its menu command has been called. If this
   * menuHandler does not respond to the passed in command, it must return false.
   * @param command The command that needs to be executed.
   * @return True if this menuHandler responded to the command, false otherwise.
   */
  public boolean handleCommand(String command)
  {
    debugOut("Received command: " + command);

    // Commands with a trailing number carry an index. For example, "search-by-picked-field-3"
    // minus the prefix leaves "3", which selects entry 3 of the workspace's picked fields.
    if(command.startsWith(CMD_SEARCH_BY_PICKED_FIELD))
    {
      try
      {
        // A number that does not parse, or an index outside the picked-field array, throws. The
        // catch below only logs it, and the command is still reported as handled.
        int fieldNum = Integer.parseInt(command.substring(CMD_SEARCH_BY_PICKED_FIELD.length()));

        FieldMapping fieldMap = gMenu.getGroupWorkspace().getPickedFields()[fieldNum];

        // Fields that have a hierarchy mode above NONE, other than INSCRIBE_ONLY, are searched
        // through the hierarchy selector. Every other picked field goes to the fuzzy-date or
        // speed-search flow.
        if(fieldMap.hierarchyMode > Field.HIERARCHY_MODE_NONE &&
           fieldMap.hierarchyMode != Field.HIERARCHY_MODE_INSCRIBE_ONLY)
        {
          // The flag must be set before searchByDataFieldsHierarchy runs, because
          // searchByDataFieldsProcessTreeNode reads it to decide whether to search at once or
          // offer and/or buttons.
          pickedFieldSearch = true;

          currentCriterion = gMenu.getInsight().getFieldCriterion(currentCriterion, fieldMap);

          searchByDataFieldsHierarchy();
        }
        else
        {
          searchByPickedField(fieldMap);
        }
      }
      catch(Exception e)
      {
        debugOut("Exception in handleCommand():\n" + InsightUtilities.getStackTrace(e));
      }

      // Returning true tells the caller this handler consumed the command, even when the index was
      // bad and nothing changed on screen.
      return true;
    }

    if(command.equals(CMD_SEARCH_BY_TEXT))
    {
      searchByKeywords();
      return true;
    }

    if(command.equals(CMD_SEARCH_TEXT_NOW))
    {
      searchByKeywordsNow();
      return true;
    }

    if(command.equals(CMD_SEARCH_BY_DATA_FIELDS))
    {
      // Starting the field screen through this path throws away all earlier criteria, so the field
      // button also acts as a reset.
      restartDataFieldsSearch();
      return true;
    }

    if(command.startsWith(CMD_DATA_FIELD_SELECTED))
    {
      try
      {
        // The number was produced by the fl counter in searchByDataFields. That counter advances
        // for every field of every list, searchable or not, so it indexes the workspace's field
        // mappings by position.
        int fieldNum = Integer.parseInt(command.substring(CMD_DATA_FIELD_SELECTED.length()));

        FieldMapping[] fieldMaps = gMenu.getGroupWorkspace().getFieldMappings();

        // An index outside the mapping array, or a missing array, is ignored silently and the
        // current screen stays as it is.
        if(fieldMaps != null && (fieldNum >= 0) && (fieldNum < fieldMaps.length))
        {
          currentCriterion = gMenu.getInsight().getFieldCriterion(currentCriterion, fieldMaps[fieldNum]);

          searchByDataFieldsGetRelation();
        }
      }
      catch(Exception e)
      {
        debugOut("Exception at handleCommand():\n" + InsightUtilities.getStackTrace(e));
      }

      return true;
    }

    if(command.startsWith(CMD_DATA_FIELD_KEYWORDS_SELECTED))
    {
      debugOut("Searching by KEYWORDS field.");

      try
      {
        // Operator 0 is OR.
        if(criteria.size() > 0 && currentCriterion != null && currentCriterion.booleanOperator == 0)
        {
          debugOut("Keywords searching is not supported with \"OR\"");

          if(InsightConstants.USE_RESOURCE_BUNDLE)
          {
            LocaleAwareJDialog.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(),
                                           new ResourceBundleString[] {new KeyString("T_ERROR_KEYWORD_SUPPORT_OR")},
                                           new ResourceBundleString[] {new KeyString("T_WARNING_TITLE_BAR")},
                                           LocaleAwareJDialog.OK_OPTION,
                                           JOptionPane.WARNING_MESSAGE);
          }
          else
          {
            JOptionPane.showMessageDialog(gMenu.getGroupWorkspace().getFrame(),
                            "Not supported with \"OR\"",
                            "Warning",
                            JOptionPane.WARNING_MESSAGE);
          }

          return true;
        }

        // The returned criterion replaces currentCriterion before the keyword value screen is
        // shown. The command's numeric suffix is never parsed in this branch.
        currentCriterion = gMenu.getInsight().getFieldCriterion(currentCriterion, null, true);

        searchByDataFieldsKeywords();
      }
      catch(Exception e)
      {
        debugOut("Exception at handleCommand():\n" + InsightUtilities.getStackTrace(e));
      }

      return true;
    }

    if(command.equals(CMD_SEARCH_BY_DATA_RELATION))
    {
      searchByDataFieldsGetRelation();
      return true;
    }

    if(command.equals(CMD_SEARCH_BY_DATA_VALUE))
    {
      // The value button goes back to the keyword entry screen when the pending criterion is a
      // keyword criterion or the last relationship was recorded as the "KEYWORDS" marker.
      // Otherwise it rebuilds the value screen with the relationship chosen last.
      if((currentCriterion instanceof KeywordsFieldCriterion) || (searchLastRelationship == "KEYWORDS"))
      {
        searchByDataFieldsKeywords();
      }
      else
      {
        searchByDataFieldsGetValue(searchLastRelationship);
      }

      return true;
    }

    if(command.startsWith(CMD_SEARCH_FIELD))
    {
      try
      {
        // Stripping "search-field-" leaves the relation name. For example, "search-field-contains"
        // gives "contains", "search-field-fuzzy-date" gives "fuzzy-date", and
        // "search-field-hierarchy-fm" gives "hierarchy-fm", which matches the "hierarchy-" test.
        String relationship = command.substring(CMD_SEARCH_FIELD.length());

        if(relationship.equals("fuzzy-date"))
        {
          debugOut("Searching by fuzzy date.");

          searchByDataFieldsGetFuzzyDate();
        }
        else if(relationship.startsWith("hierarchy-"))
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
      catch(Exception e)
      {
        debugOut("Exception at handleCommand():\n" + InsightUtilities.getStackTrace(e));
      }

      return true;
    }

    if(command.equals(CMD_SEARCH_NOW))
    {
      searchNow();
      return true;
    }

    if(command.equals(CMD_SEARCH_NEW))
    {
      newSearch();
      return true;
    }

    // The narrow and broaden buttons pass false, so no value is read from the screen. They only
    // set how the next criterion joins those already collected after a finished search.
    if(command.equals(CMD_SEARCH_NARROW))
    {
      searchAnd(false);
      return true;
    }

    if(command.equals(CMD_SEARCH_BROADEN))
    {
      searchOr(false);
      return true;
    }

    // The and and or buttons pass true, so the criterion on screen is completed and appended
    // before the join operator is set for the next one.
    if(command.equals(CMD_SEARCH_AND))
    {
      searchAnd(true);
      return true;
    }

    if(command.equals(CMD_SEARCH_OR))
    {
      searchOr(true);
      return true;
    }

    if(command.equals(CMD_PROCESS_DATA_FIELDS_SEARCH_FUZZY_DATE))
    {
      searchByDataFieldsProcessFuzzyDate();
      return true;
    }

    if(command.equals(CMD_PROCESS_DATA_FIELDS_SPEED_SEARCH))
    {
      searchByDataFieldsProcessSpeedSearch();
      return true;
    }

    if(command.equals(CMD_FUZZY_DATE_HELP))
    {
      fuzzyDateHelp();
      return true;
    }

    if(command.equals(CMD_PROCESS_UNIQUE_LIST_SELECTION_VALUES))
    {
      searchOnSelectedUniqueListValues();
      return true;
    }

    if(command.equals(CMD_CLOSE_ARTIST_STORY))
    {
      searchArtistHideStory();
      return true;
    }

    // An unmatched command returns false, so the caller can treat it as not handled here.
    return false;
  }


  /** A hook for this MenuHandler to be notified when it is deactivated. */
  public void handlerDeactivated()
  {
    // nothing to do here.
  }


  /**
   * Tear down this menu so everything can be garbage collected.
   */
  public void flush()
  {
    // Dropping the label makes fuzzyDateHelp build a new label and scroller the next time help is
    // shown. The keyword field is emptied so the next keyword screen starts blank.
    fuzzyHelpLabel = null;
    searchKeywordsField.setText("");
  }


  // MouseListener methods.

  /**
   * Invoked when a mouse button has been pressed on a component.
   */
  public void mousePressed(MouseEvent e)
  {
    // nothing to do here
  }


  /**
   * Invoked when the mouse has been clicked on a component.
   */
  public void mouseClicked(MouseEvent evt)
  {
    // A double-click on the current unique list behaves like the select button. The source check
    // ignores clicks from lists that an earlier speed search built and that still send events
    // here.
    if (evt.getClickCount() >= 2 && evt.getSource() == searchUniqueList)
    {
      searchOnSelectedUniqueListValues();
    }
  }


  /**
   * Invoked when the mouse enters a component.
   */
  public void mouseEntered(MouseEvent e)
  {
    // nothing right now
  }


  /**
   * Invoked when the mouse exits a component.
   */
  public void mouseExited(MouseEvent e)
  {
    // nothing right now
  }


  /**
   * Invoked when a mouse button has been released on a component.
   */
  public void mouseReleased(MouseEvent e)
  {
    // nothing right now
  }


  // DocumentListener methods.

  /**
   * Gives notification that an attribute or set of attributes changed.
   */
  public void changedUpdate(DocumentEvent evt)
  {
    // nothing right now
  }


  /**
   * Gives notification that there was an insert into the document. The
   * range given by the DocumentEvent bounds the freshly inserted region.
   */
  public void insertUpdate(DocumentEvent evt)
  {
    // One listener serves three text fields, so the event's document is compared by identity with
    // each field's current document to choose the update method.
    if(evt.getDocument() == searchTextField.getDocument())
    {
      updateAndOrButtons();
    }
    else if(evt.getDocument() == fuzzyDateTextField.getDocument())
    {
      updateProcessFuzzyDateButton();
    }
    else if(evt.getDocument() == speedSearchTextField.getDocument())
    {
      updateProcessSpeedSearchButton();
    }
  }


  /**
   * Gives notification that a portion of the document has been
   * removed.  The range is given in terms of what the view last
   * saw (that is, before updating sticky positions).
   */
  public void removeUpdate(DocumentEvent evt)
  {
    if(evt.getDocument() == searchTextField.getDocument())
    {
      updateAndOrButtons();
    }
    else if(evt.getDocument() == fuzzyDateTextField.getDocument())
    {
      updateProcessFuzzyDateButton();
    }
    else if(evt.getDocument() == speedSearchTextField.getDocument())
    {
      updateProcessSpeedSearchButton();
    }
  }


  /** Enables or disables the And and Or buttons depending on weather there is text in the searchTextField or not. */
  protected void updateAndOrButtons()
  {
    // Each button's visibility and enabled state follow whether the search field has non-empty
    // text. Typing the first character shows and, or, search and clear together, and deleting the
    // last character hides all four.
    andButton.setVisible(InsightUtilities.isNonEmpty(searchTextField.getText()));
    andButton.setEnabled(InsightUtilities.isNonEmpty(searchTextField.getText()));
    orButton.setVisible(InsightUtilities.isNonEmpty(searchTextField.getText()));
    orButton.setEnabled(InsightUtilities.isNonEmpty(searchTextField.getText()));

    searchNowButton.setVisible(InsightUtilities.isNonEmpty(searchTextField.getText()));
    searchNowButton.setEnabled(InsightUtilities.isNonEmpty(searchTextField.getText()));
    clearSearchButton.setVisible(InsightUtilities.isNonEmpty(searchTextField.getText()));
    clearSearchButton.setEnabled(InsightUtilities.isNonEmpty(searchTextField.getText()));
  }


  /** Toggles the visibility of the processFuzzyDateButton. */
  protected void updateProcessFuzzyDateButton()
  {
    // For example, typing "c" shows the enter button, and deleting it again hides the button, so
    // an empty fuzzy date cannot be submitted by clicking.
    processFuzzyDateButton.setVisible(!fuzzyDateTextField.getText().equals(""));
  }


  /** Updates the processSpeedSearchButton with appropriate labels and toggles its enabled state. */
  protected void updateProcessSpeedSearchButton()
  {
    // The list mode comes from the picked field in picked-field mode and from the criterion's
    // mapping otherwise, so pickedFieldSearch must match which of the two is set.
    int field_listMode;

    if(pickedFieldSearch)
    {
      field_listMode = searchByPickedField.getListMode();
    }
    else
    {
      field_listMode = currentCriterion.getFieldMapping().getListMode();
    }

    // With empty text, the button reads "list all" and is enabled only when the list mode is above
    // NO_LIST_ALL. With any text, it reads "list" and is always enabled. For example, a
    // NO_LIST_ALL field starts disabled, and typing "a" enables "list".
    if(speedSearchTextField.getText().equals(""))
    {
      if(field_listMode > Field.NO_LIST_ALL)//LIST_ALL or LIST_ALL_AUTO
      {
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
          ((LocaleAwareJButton)processSpeedSearchButton).setText(new ResourceBundleString[] {new KeyString("T_LIST_ALL")});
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
      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
        ((LocaleAwareJButton)processSpeedSearchButton).setText(new ResourceBundleString[] {new KeyString("T_LIST")});
      }
      else
      {
        processSpeedSearchButton.setText("list");
      }

      processSpeedSearchButton.setEnabled(true);
    }
  }


  // KeyListener methods.

  /**
   * Invoked when a key has been pressed.
   */
  public void keyPressed(KeyEvent evt)
  {
    // nothing here...
  }


  /**
   * Invoked when a key has been released.
   */
  public void keyReleased(KeyEvent evt)
  {
    // The bundle's P_USE_IME integer, defaulting to 0, controls every Enter shortcut below. Any
    // non-zero value turns them all off while leaving normal typing alone.
    InsightResourceBundle resourceBundle = InsightResourceBundleManager.getInstance().getInsightResourceBundle();

    if(evt.getSource() == searchTextField)
    {
      if(evt.getKeyCode() == KeyEvent.VK_ENTER && resourceBundle.getInteger("P_USE_IME", 0) == 0)
      {
        if(searchTextField.isEnabled() && InsightUtilities.isNonEmpty(searchTextField.getText()))
        {
          // The field is disabled before the programmatic click, so a second Enter arriving before
          // the search finishes fails the isEnabled test and cannot start another search.
          searchTextField.setEnabled(false);

          searchNowButton.doClick();
        }
      }

      // Every key release from this field is passed to GroupWorkspace.consumeKeyEvent, not only
      // Enter.
      GroupWorkspace.consumeKeyEvent(evt);
    }
    else if(evt.getSource() == fuzzyDateTextField)
    {
      if(evt.getKeyCode() == KeyEvent.VK_ENTER && resourceBundle.getInteger("P_USE_IME", 0) == 0)
      {
        // The enter button only exists after searchByDataFieldsGetFuzzyDate has built it, hence
        // the null check. Empty text is also ignored here, just as the hidden button ignores it.
        if(fuzzyDateTextField.isEnabled() && processFuzzyDateButton != null && InsightUtilities.isNonEmpty(fuzzyDateTextField.getText()))
        {
          processFuzzyDateButton.doClick();
        }
      }

      GroupWorkspace.consumeKeyEvent(evt);
    }
    else if(evt.getSource() == speedSearchTextField)
    {
      if(evt.getKeyCode() == KeyEvent.VK_ENTER && resourceBundle.getInteger("P_USE_IME", 0) == 0)
      {
        // Unlike the other fields, the speed-search Enter does not require text, because an empty
        // field is the "list all" request when the list mode allows it.
        if(speedSearchTextField.isEnabled() && processSpeedSearchButton != null)
        {
          processSpeedSearchButton.doClick();
        }
      }

      GroupWorkspace.consumeKeyEvent(evt);
    }
    else if(evt.getSource() == searchKeywordsField)
    {
      if(evt.getKeyCode() == KeyEvent.VK_ENTER && resourceBundle.getInteger("P_USE_IME", 0) == 0)
      {
        if(searchKeywordsField.isEnabled() && InsightUtilities.isNonEmpty(searchKeywordsField.getText()))
        {
          // The keyword field is disabled first to block repeated Enter presses, and
          // searchByKeywordsNow enables it again once the criteria have been handed to the window.
          searchKeywordsField.setEnabled(false);

          searchKeywordsNowButton.doClick();
        }
      }

      GroupWorkspace.consumeKeyEvent(evt);
    }
  }


  /**
   * Invoked when a key has been typed.
   */
  public void keyTyped(KeyEvent evt)
  {
    // nothing here....
  }


  // ListSelectionListener methods.

  /**
   * Called whenever the value of the selection changes.
   * @param evt the event that characterizes the change.
   */
  public void valueChanged(ListSelectionEvent evt)
  {
    if(evt.getSource() == searchUniqueList)
    {
      int[] selCount = searchUniqueList.getSelectedIndices();

      // The select button is enabled exactly when at least one row is selected, so clearing the
      // selection disables it again.
      processUniqueListSearchButton.setEnabled(selCount.length > 0);
    }
  }


  /** Searches on the selected unique list values. */
  protected void searchOnSelectedUniqueListValues()
  {
    int[] selCount = searchUniqueList.getSelectedIndices();

    if(selCount.length < 0 || selCount.length > uniqueElements.length)
      return;

    // The repaint is requested before the selection is read, so the list is redrawn with its final
    // selection while the screen changes.
    searchUniqueList.repaint();

    // The selected objects are the CriterionValue entries from uniqueElements. They are kept for
    // searchGrabEquivalence or the picked-field search, while the joined string is used only as
    // the visible label.
    searchSelectedValues = searchUniqueList.getSelectedValues();
    // For example, selecting "Oil" and "Tempera" gives the label "Oil OR Tempera".
    searchTextEquals = createConcatenatedString(searchUniqueList.getSelectedValues());

    searchByDataFieldsUniquePicked();
  }


  /**
   * Returns a concatenated string representation of a list.
   * @param vals The list to create the string from.
   * @return The contatenated string.
   */
  protected String createConcatenatedString(Object[] vals)
  {
    // The separator is added only once the result is non-empty. So an empty array gives "", ["a",
    // "b"] gives "a OR b", and ["", "b"] gives just "b".
    String ret = "";

    for(int x = 0; x < vals.length; x++)
    {
      if(ret.length() > 0)
        ret += " OR ";

      ret += vals[x];
    }

    return ret;
  }


  /** Begins the process of search by a picked field. */
  protected void searchByPickedField(FieldMapping fieldMap)
  {
    debugOut("Search by picked field");
    // The other top menus are deselected and the search menu button is marked selected, so the
    // left panel shows which menu owns the content set below.
    gMenu.deselectMenus();
    gMenu.getSearchMenuButton().setSelected(true);

    pickedFieldSearch = true;

    searchByPickedField = fieldMap;

    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      gMenu.setMenuTitle(new ResourceBundleString[] {new KeyString("T_SEARCH_BY"), new ValueString("" + searchByPickedField)});
    }
    else
    {
      gMenu.setMenuTitle("Search by " + searchByPickedField);
    }

    removeAll();

    gMenu.setMenuContent(this);

    // Resetting the remembered selection makes the first pick in this field always count as a
    // change in searchByDataFieldsUniquePicked.
    lastSelectedValues = new Object[] {};

    // A fuzzy-date prompt is used only when both the server and the field support fuzzy dates; it
    // needs a criterion built for the field first. Every other picked field goes straight to the
    // speed-search list, which reads searchByPickedField directly.
    if(gMenu.getInsight().serverSupportsFuzzyDates() &&
       searchByPickedField != null &&
       searchByPickedField.isFuzzyDateSearchable())
    {
      currentCriterion = gMenu.getInsight().getFieldCriterion(searchByPickedField);

      searchByDataFieldsGetFuzzyDate();
    }
    else if(searchByPickedField != null)
    {
      searchByDataFieldsSpeedSearch();
    }
  }


  /** Begins the process of restarting the search by data fields screens. */
  protected void restartDataFieldsSearch()
  {
    // A new vector is made instead of clearing the old one, so a vector already handed to a group
    // window by searchNow is left intact. currentCriterion is not reset here.
    criteria = new Vector();//remove old criteria

    searchByDataFields();
  }


  /** Begins the process of a new search by data fields search. */
  protected void newSearch()
  {
    // Resetting the command makes the next click on this button restart the data-field search.
    // searchByDataFieldsDone sets it back to CMD_SEARCH_NEW after each search.
    newSearchButton.setActionCommand(CMD_SEARCH_BY_DATA_FIELDS);

    pickedFieldSearch = false;

    Insets ins = getInsets();

    // Broaden and narrow are stacked under the new-search button with V_SPACING between rows. For
    // example, with the button at y 200 and height 20, broaden is placed at y 222 and narrow at
    // 222 plus broaden's height plus 2.
    broadenSearch.setLocation(ins.left, newSearchButton.getY() + newSearchButton.getHeight() + V_SPACING);
    add(broadenSearch);
    narrowSearch.setLocation(ins.left, broadenSearch.getY() + broadenSearch.getHeight() + V_SPACING);
    add(narrowSearch);

    repaint();
  }


  /** Search by Data Fields Process Picks source type.*/
  protected void searchByDataFields()
  {
    gMenu.deselectMenus();

    pickedFieldSearch = false;

    // On the field screen only the field button is enabled and selected; relation and value stay
    // disabled until a field is picked.
    fieldButton.setEnabled(true);
    fieldButton.setSelected(true);
    relationButton.setEnabled(false);
    relationButton.setSelected(false);
    valueButton.setEnabled(false);
    valueButton.setSelected(false);
    gMenu.setTopMenuButtons(frvButtons);

    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      gMenu.setMenuTitle(new ResourceBundleString[] {new KeyString("T_SEARCH_BY_DATA_FIELDS")});
    }
    else
    {
      gMenu.setMenuTitle("Search by Data Fields");
    }

    removeAll();

    gMenu.setMenuContent(this);

    Rectangle r = getInnerBounds();

    // Add the fields.

    VerticalScroller vscr = new VerticalScroller();

    // fl counts every field seen across all lists and becomes the numeric suffix of each field's
    // command, which handleCommand later uses as an index into the workspace's field mappings.
    int fl = 0; // field list index
    boolean keywordsAdded = false; // KEYWORDS

    List lists = gMenu.getGroupWorkspace().getFieldListResults();

    // The lists are walked in order, and a null list collection simply produces an empty menu.
    for(int irlnumber = 0; lists != null && irlnumber < lists.size(); irlnumber++)
    {
      FieldListResult list = (FieldListResult)lists.get(irlnumber);

      List fields = list.getFieldMappings();

      // pad the field list labels from the last list
      if(irlnumber > 0 && InsightUtilities.isNonEmpty(fields))
      {
        // A spacer is inserted before each list after the first that has fields, separating the
        // groups visually.
        vscr.addComponent(GroupWorkspaceMenu.createSubMenuSpacer(r.width));
      }

      boolean gotLabel = false;

      for(int ifacl = 0; fields != null && ifacl < fields.size(); ifacl++)
      {
        FieldMapping field = (FieldMapping)fields.get(ifacl);

        // Fields that are not searchable get no button and no label, but fl still advances for
        // them further down, so later indices keep their position.
        if(field.isDataFieldSearchable()) //only add searchable fields.
        {
          JButton addme;

          if(InsightConstants.USE_RESOURCE_BUNDLE)
          {
            addme =
              GroupWorkspaceMenu.createSubMenuButton(new ValueString(field.fieldDisplayName), CMD_DATA_FIELD_SELECTED + fl, gMenu);
          }
          else
          {
            addme =
              GroupWorkspaceMenu.createSubMenuButton(field.fieldDisplayName, CMD_DATA_FIELD_SELECTED + fl, gMenu);
          }

          // Support tooltips and disabling are only applied when field standards are not assumed
          // to be synchronized across collections.
          if(InsightSmartClient.ASSUME_SYNCHRONIZED_FIELD_STANDARDS == false)
          {
            // set enablilty and setup tool tip
            if(field.getReferenceCount() > 0)
            {
              // A field with a non-zero reference count gets a "supported by" tooltip. For
              // example, a count of 2 with 3 total connections reads "Supported by 2 of 3
              // collection" followed by Insight.pluralize of the total in the plain branch.
              if(InsightConstants.USE_RESOURCE_BUNDLE)
              {
                ((LocaleAwareJButton)addme).setToolTipText(new ResourceBundleString[] {
                  new KeyString("T_SUPPORTED_BY"),
                  new KeyString("T_SPACE_CHAR"),
                    new ValueString("" + field.referenceCount),
                    new KeyString("T_SPACE_CHAR"),
                  new KeyString("T_OF"),
                  new KeyString("T_SPACE_CHAR"),
                    new ValueString("" + InsightSmartClient.TOTAL_CONNECTIONS),
                    new KeyString("T_SPACE_CHAR"),
                    new KeyString((InsightSmartClient.TOTAL_CONNECTIONS != 1)?"T_COLLECTIONS":"T_COLLECTION"),
                  new KeyString("T_SUPPORT_THIS_FIELD")
                });
              }
              else
              {
                addme.setToolTipText("Supported by " + field.referenceCount + " of "
                    + InsightSmartClient.TOTAL_CONNECTIONS + " collection"
                    + Insight.pluralize(InsightSmartClient.TOTAL_CONNECTIONS));
              }
            }
            else//not supported by any
            {
              // A field no collection supports is disabled. The tooltip wording depends on whether
              // more than one collection is selected.
              if(CollectionConfiguration.SELECTED_COLLECTIONS.size() > 1)//asking for multigroup
              {
                if(InsightConstants.USE_RESOURCE_BUNDLE)
                {
                  ((LocaleAwareJButton)addme).setToolTipText(new ResourceBundleString[] {new KeyString("T_NOT_SUPPORTED_BY_ANY_COLLECTION")});
                }
                else
                {
                  addme.setToolTipText("Not supported by any collection");
                }
              }
              else//searching single group, the one collection doesn't support this field
              {
                if(InsightConstants.USE_RESOURCE_BUNDLE)
                {
                  ((LocaleAwareJButton)addme).setToolTipText(new ResourceBundleString[] {new KeyString("T_NOT_SUPPORTED_BY_COLLECTION")});
                }
                else
                {
                  addme.setToolTipText("Not supported by collection");
                }
              }

              addme.setEnabled(false);
            }
          }

          // Each list's heading label is added only when its first searchable field is found, so a
          // list with no searchable fields shows no heading.
          if(gotLabel == false)
          {
            debugOut("Adding subMenuLabel: " + list.standardName);

            if(InsightConstants.USE_RESOURCE_BUNDLE)
            {
              vscr.addComponent(
                GroupWorkspaceMenu.createSubMenuLabel(
                  new ResourceBundleString[] {new ValueString(list.standardName)}, CollectionConfiguration.SUB_MENU_LABEL_TEXT_COLOR));
            }
            else
            {
              vscr.addComponent(
                GroupWorkspaceMenu.createSubMenuLabel(
                  list.standardName, CollectionConfiguration.SUB_MENU_LABEL_TEXT_COLOR));
            }

            gotLabel = true;
          }

          debugOut("Adding subMenuButton: " + field.fieldDisplayName);

          vscr.addComponent(addme);
        }

        // The counter advances for every field, including skipped ones, keeping command numbers
        // aligned with field positions.
        fl++;
      }

      // The KEYWORDS entry is added once, right after the first list that produced a heading. Its
      // command suffix is the current fl, but the keyword branch of handleCommand never reads it.
      if(gotLabel && keywordsAdded == false)
      {
        JButton addme = null;

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
          addme =
            GroupWorkspaceMenu.createSubMenuButton(new ValueString("KEYWORDS"), CMD_DATA_FIELD_KEYWORDS_SELECTED + fl, gMenu);
        }
        else
        {
          addme =
            GroupWorkspaceMenu.createSubMenuButton("KEYWORDS", CMD_DATA_FIELD_KEYWORDS_SELECTED + fl, gMenu);
        }

         // The KEYWORDS entry is enabled only when keyword field searching is configured;
         // otherwise it is disabled with a "not supported" tooltip chosen the same way as for data
         // fields.
         if(CollectionConfiguration.KEYWORDS_FIELD_SEARCHING)
         {
           if(InsightConstants.USE_RESOURCE_BUNDLE)
           {
             ((LocaleAwareJButton)addme).setToolTipText(new ResourceBundleString[] {
               new KeyString("T_SUPPORTED_BY"),
               new KeyString("T_SPACE_CHAR"),
               new KeyString((InsightSmartClient.TOTAL_CONNECTIONS != 1)?"T_COLLECTIONS":"T_COLLECTION"),
               new KeyString("T_SUPPORT_THIS_FIELD")
             });
           }
           else
           {
             addme.setToolTipText("Supported by " + " collection" + Insight.pluralize(InsightSmartClient.TOTAL_CONNECTIONS));
           }
         }
         else//not supported by any
         {
           if(CollectionConfiguration.SELECTED_COLLECTIONS.size() > 1)//asking for multigroup
           {
             if(InsightConstants.USE_RESOURCE_BUNDLE)
             {
               ((LocaleAwareJButton)addme).setToolTipText(new ResourceBundleString[] {new KeyString("T_NOT_SUPPORTED_BY_ANY_COLLECTION")});
             }
             else
             {
               addme.setToolTipText("Not supported by any collection");
             }
           }
           else//searching single group, the one collection doesn't support this field
           {
             if(InsightConstants.USE_RESOURCE_BUNDLE)
             {
               ((LocaleAwareJButton)addme).setToolTipText(new ResourceBundleString[] {new KeyString("T_NOT_SUPPORTED_BY_COLLECTION")});
             }
             else
             {
               addme.setToolTipText("Not supported by collection");
             }
           }

           addme.setEnabled(false);
         }

        debugOut("Adding subMenuButton: KEYWORDS");

        vscr.addComponent(addme);

        keywordsAdded = true;
      }
    }

    Insets ins = getInsets();

    // The scroller fills the panel inside its insets, so long field lists scroll instead of
    // overflowing the menu.
    vscr.setBounds(ins.left, ins.top,
                   getWidth() - ins.left - ins.right, getHeight() - ins.top - ins.bottom);

    add(vscr);

    // The scroller is laid out explicitly, because a panel with a null layout does not lay out its
    // children.
    SimpleComponent.refreshLayout(vscr);

    repaint();
  }


  /** Gets the relationship for the field. */
  protected void searchByDataFieldsGetRelation()
  {
    // On the relation screen the field and relation buttons are enabled and relation is selected;
    // value stays disabled until a relation is chosen.
    fieldButton.setEnabled(true);
    fieldButton.setSelected(false);
    relationButton.setEnabled(true);
    relationButton.setSelected(true);
    valueButton.setEnabled(false);
    valueButton.setSelected(false);

    Rectangle r = getInnerBounds();

    Insets ins = getInsets();

    removeAll();

    // Flush any hierarchy interfaces.

    gMenu.getGroupWorkspace().removeHierarchyInterface();

    // Everything else.

    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      // The lower-cased display name becomes searchFieldLabel, which searchByDataFieldsGetValue,
      // the speed-search and the fuzzy-date screens reuse without rebuilding. They therefore
      // depend on this screen having run first.
      searchFieldLabel =
        new LocaleAwareJLabel(new ValueString(currentCriterion.getFieldMapping().getDisplayName().toLowerCase()));

      ((LocaleAwareJLabel)searchFieldLabel).setFont("D_BUTTON_FONT");
      ((LocaleAwareJLabel)searchFieldLabel).setSize(r.width, "D_MENU_HEIGHT");
    }
    else
    {
      searchFieldLabel = new JLabel(currentCriterion.fieldMapping.fieldDisplayName.toLowerCase());
      searchFieldLabel.setFont(CollectionConfiguration.BUTTON_FONT);
      searchFieldLabel.setSize(r.width, CollectionConfiguration.MENU_HEIGHT);
    }

    searchFieldLabel.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));
    searchFieldLabel.setBackground(CollectionConfiguration.RULE_COLOR);
    searchFieldLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
    searchFieldLabel.setOpaque(true);
    searchFieldLabel.setLocation(r.x, r.y);

    add(searchFieldLabel);

    // The relation buttons are shared instances created in init. Adding them to this new panel
    // moves them out of any panel built by an earlier visit, as Swing allows a component only one
    // parent.
    JPanel sb = new JPanel(new VerticalStackLayout());
    sb.setOpaque(false);

    // Hierarchical fields are offered a "by <hierarchy name>" entry at the top of the relation
    // list. Its command reaches searchByDataFieldsHierarchy through the "hierarchy-" test in
    // handleCommand.
    if(currentCriterion.getFieldMapping().getHierarchyMode() > Field.HIERARCHY_MODE_NONE &&
       currentCriterion.getFieldMapping().getHierarchyMode() != Field.HIERARCHY_MODE_INSCRIBE_ONLY)
    {
      JButton addme;

      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
        addme =
          GroupWorkspaceMenu.createSubMenuButton(
            new ResourceBundleString[] {new KeyString("T_BY"), new KeyString("T_SPACE_CHAR"),
            new ValueString(currentCriterion.getFieldMapping().getHierarchyName())},
            CMD_SEARCH_FIELD_HIERARCHY_FM, gMenu);
      }
      else
      {
        addme =
          GroupWorkspaceMenu.createSubMenuButton(
            "by " + currentCriterion.getFieldMapping().getHierarchyName(),
            CMD_SEARCH_FIELD_HIERARCHY_FM, gMenu);
      }

      sb.add(addme);
    }

    // Offer the relations that fit the field type.
    if(currentCriterion.getFieldMapping().isDate())
    {
      if(gMenu.getInsight().serverSupportsFuzzyDates() &&
         currentCriterion.getFieldMapping().isFuzzyDateSearchable())
      {
        sb.add(relationFuzzyDate);
      }

      sb.add(relationEquals);
    }
    else if(currentCriterion.getFieldMapping().getFieldType() == 2)
    {
      sb.add(relationEquals);
      sb.add(relationNotEqual);
      sb.add(relationGreater);
      sb.add(relationLess);
    }
    else if(currentCriterion.getFieldMapping().getFieldType() == 1)
    {
      sb.add(relationEquals);
      sb.add(relationNotEqual);
      sb.add(relationContains);
      sb.add(relationDoesNotContain);
      sb.add(relationBegins);
      sb.add(relationEnds);
    }
    else if(currentCriterion.getFieldMapping().getFieldType() == 3)
    {
      sb.add(relationEquals);
      sb.add(relationGreater);
      sb.add(relationLess);
    }

    // The relation panel starts one row below the field label and extends to the bottom inset.
    // doLayout is called by hand because the panel is placed directly, not through a layout
    // manager.
    sb.setLocation(r.x, searchFieldLabel.getY() + searchFieldLabel.getHeight() + V_SPACING);

    sb.setSize(r.width, getHeight() - ins.bottom - sb.getY());
    sb.doLayout();

    // Done.

    add(sb);
    repaint();
  }


  /**
   * Gets the value to compare the field to.
   * @param relationship The relationship between the field and the value,
   *                     as sent from the menu.
   */
  protected void searchByDataFieldsGetValue(String relationship)
  {
    // On the value screen all three top buttons are enabled and value is selected, so the user can
    // go back to either earlier step.
    fieldButton.setEnabled(true);
    fieldButton.setSelected(false);
    relationButton.setEnabled(true);
    relationButton.setSelected(false);
    valueButton.setEnabled(true);
    valueButton.setSelected(true);

    Rectangle r = getInnerBounds();

    getInsets();

    removeAll();

    // searchFieldLabel is reused from the relation screen with its existing bounds.
    add(searchFieldLabel);

    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      searchRelationshipLabel = new LocaleAwareJLabel();
      ((LocaleAwareJLabel)searchRelationshipLabel).setFont("D_BUTTON_FONT");
      ((LocaleAwareJLabel)searchRelationshipLabel).setSize(r.width, "D_MENU_HEIGHT");
    }
    else
    {
      searchRelationshipLabel = new JLabel();
      searchRelationshipLabel.setFont(CollectionConfiguration.BUTTON_FONT);
      searchRelationshipLabel.setSize(r.width, CollectionConfiguration.MENU_HEIGHT);
    }
    searchRelationshipLabel.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));
    searchRelationshipLabel.setBackground(CollectionConfiguration.RULE_COLOR);
    searchRelationshipLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
    searchRelationshipLabel.setOpaque(true);
    searchRelationshipLabel.setLocation(r.x, searchFieldLabel.getY() + searchFieldLabel.getHeight() + V_SPACING);

    add(searchRelationshipLabel);

    // The raw relation name is remembered so the value button can rebuild this screen later
    // through handleCommand.
    searchLastRelationship = relationship;

    // Each relation name sets both the visible label and the criterion's relationship code:
    // contains 2, does not contain 9, equals 1, does not equal 10, greater 5, less 6, begins 3,
    // ends 4. An unknown name leaves the label blank and the code unchanged.
    if(relationship.equals(CONTAINS))
    {
      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
        ((LocaleAwareJLabel)searchRelationshipLabel).setText(new KeyString("T_CONTAINS"));
      }
      else
      {
        searchRelationshipLabel.setText(CONTAINS);
      }

      currentCriterion.relationship = 2;
    }
    else if(relationship.equals(DOES_NOT_CONTAIN))
    {
      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
        ((LocaleAwareJLabel)searchRelationshipLabel).setText(new KeyString("T_DOES_NOT_CONTAIN"));
      }
      else
      {
        searchRelationshipLabel.setText(DOES_NOT_CONTAIN);
      }

      currentCriterion.relationship = 9;
    }
    else if(relationship.equals(EQUALS))
    {
      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
        ((LocaleAwareJLabel)searchRelationshipLabel).setText(new KeyString("T_EQUALS"));
      }
      else
      {
        searchRelationshipLabel.setText(EQUALS);
      }

      currentCriterion.relationship = 1;
    }
    else if(relationship.equals(NOT_EQUALS))
    {
      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
        ((LocaleAwareJLabel)searchRelationshipLabel).setText(new KeyString("T_DOES_NOT_EQUAL"));
      }
      else
      {
        searchRelationshipLabel.setText("does not equal");
      }

      currentCriterion.relationship = 10;
    }
    else if(relationship.equals(GREATER))
    {
      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
        ((LocaleAwareJLabel)searchRelationshipLabel).setText(new KeyString("T_GREATER_THAN"));
      }
      else
      {
        searchRelationshipLabel.setText("is greater than");
      }

      currentCriterion.relationship = 5;
    }
    else if(relationship.equals(LESS))
    {
      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
        ((LocaleAwareJLabel)searchRelationshipLabel).setText(new KeyString("T_LESS_THAN"));
      }
      else
      {
        searchRelationshipLabel.setText("is less than");
      }

      currentCriterion.relationship = 6;
    }
    else if(relationship.equals(BEGINS))
    {
      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
        ((LocaleAwareJLabel)searchRelationshipLabel).setText(new KeyString("T_BEGINS_WITH"));
      }
      else
      {
        searchRelationshipLabel.setText("begins with");
      }

      currentCriterion.relationship = 3;
    }
    else if(relationship.equals(ENDS))
    {
      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
        ((LocaleAwareJLabel)searchRelationshipLabel).setText(new KeyString("T_ENDS_WITH"));
      }
      else
      {
        searchRelationshipLabel.setText("ends with");
      }

      currentCriterion.relationship = 4;
    }

    // Codes 1 and 10 switch to the speed-search list, so equality values are picked from actual
    // data. Every other code shows a free-text field.
    if(currentCriterion.relationship == 1 ||
       currentCriterion.relationship == 10)//list view
    {
      searchByDataFieldsSpeedSearch();
    }
    else//search view
    {
      searchTextField.setEnabled(true);

      if(searchTextField instanceof LocaleAwareJTextField)
      {
        ((LocaleAwareJTextField)searchTextField).setSize(r.width, "D_MENU_HEIGHT");
      }
      else
      {
        searchTextField.setSize(r.width, CollectionConfiguration.MENU_HEIGHT);
      }

      // The rows stack downward from the relationship label. For example, with the label at y 32
      // and height 20, the text field sits at 54; the and/or row sits V_SPACING below it, and the
      // search/clear row 4 pixels below that.
      searchTextField.setLocation(r.x, searchRelationshipLabel.getY() + searchRelationshipLabel.getHeight() + V_SPACING);

      andButton.setLocation(r.x, searchTextField.getY() + searchTextField.getHeight() + V_SPACING);
      orButton.setLocation(andButton.getX() + andButton.getWidth() + H_SPACING, andButton.getY());

      searchNowButton.setLocation(r.x, andButton.getY() + andButton.getHeight() + 4);
      clearSearchButton.setLocation(searchNowButton.getX() + searchNowButton.getWidth() + H_SPACING, searchNowButton.getY());

      // The four action buttons start hidden; updateAndOrButtons shows them as soon as the search
      // field's document changes.
      andButton.setVisible(false);
      orButton.setVisible(false);
      searchNowButton.setVisible(false);
      clearSearchButton.setVisible(false);

      add(searchTextField);
      add(searchNowButton);
      add(clearSearchButton);
      add(andButton);
      add(orButton);

      searchTextField.requestFocus();
    }

    repaint();
  }


  /**
   * Asks the user for the keywords.
   */
  protected void searchByDataFieldsKeywords()
  {
    fieldButton.setEnabled(true);
    fieldButton.setSelected(false);
    // A keyword criterion has no relation step, so the relation button is disabled while field and
    // value stay available.
    relationButton.setEnabled(false);
    relationButton.setSelected(false);
    valueButton.setEnabled(true);
    valueButton.setSelected(true);

    Rectangle r = getInnerBounds();

    getInsets();

    removeAll();

    // displays KEYWORDS as field

    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      searchFieldLabel = new LocaleAwareJLabel(new ValueString("KEYWORDS"));
      ((LocaleAwareJLabel)searchFieldLabel).setFont("D_BUTTON_FONT");
      ((LocaleAwareJLabel)searchFieldLabel).setSize(r.width, "D_MENU_HEIGHT");
    }
    else
    {
      searchFieldLabel = new JLabel("KEYWORDS");
      searchFieldLabel.setFont(CollectionConfiguration.BUTTON_FONT);
      searchFieldLabel.setSize(r.width, CollectionConfiguration.MENU_HEIGHT);
    }

    searchFieldLabel.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));
    searchFieldLabel.setBackground(CollectionConfiguration.RULE_COLOR);
    searchFieldLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
    searchFieldLabel.setOpaque(true);
    searchFieldLabel.setLocation(r.x, r.y);

    add(searchFieldLabel);

    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      searchRelationshipLabel = new LocaleAwareJLabel();
      ((LocaleAwareJLabel)searchRelationshipLabel).setFont("D_BUTTON_FONT");
      ((LocaleAwareJLabel)searchRelationshipLabel).setSize(r.width, "D_MENU_HEIGHT");
    }
    else
    {
      searchRelationshipLabel = new JLabel();
      searchRelationshipLabel.setFont(CollectionConfiguration.BUTTON_FONT);
      searchRelationshipLabel.setSize(r.width, CollectionConfiguration.MENU_HEIGHT);
    }
    searchRelationshipLabel.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));
    searchRelationshipLabel.setBackground(CollectionConfiguration.RULE_COLOR);
    searchRelationshipLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
    searchRelationshipLabel.setOpaque(true);
    // The relationship label is rebuilt and positioned although nothing is placed in it, because
    // searchNow places the entered keywords one row below searchRelationshipLabel.
    searchRelationshipLabel.setLocation(r.x, searchFieldLabel.getY() + searchFieldLabel.getHeight() + V_SPACING);

    // This marker is what the value button checks to reopen the keyword screen instead of the
    // relation-based value screen.
    searchLastRelationship = "KEYWORDS";

    searchTextField.setEnabled(true);

    if(searchTextField instanceof LocaleAwareJTextField)
    {
      ((LocaleAwareJTextField)searchTextField).setSize(r.width, "D_MENU_HEIGHT");
    }
    else
    {
      searchTextField.setSize(r.width, CollectionConfiguration.MENU_HEIGHT);
    }
    searchTextField.setLocation(r.x, searchRelationshipLabel.getY() + searchRelationshipLabel.getHeight() + V_SPACING);

    andButton.setLocation
      (r.x, searchTextField.getY() + searchTextField.getHeight() + V_SPACING);

    searchNowButton.setLocation
      (r.x, andButton.getY() + andButton.getHeight() + 4);
    clearSearchButton.setLocation
      (searchNowButton.getX() + searchNowButton.getWidth() + H_SPACING, searchNowButton.getY());

    // Only the and button is positioned and added here; the or button is left off this screen.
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


  /** Performs a speed search. */
  public void searchByDataFieldsSpeedSearch()
  {
    Rectangle r = getInnerBounds();

    removeAll();

    FieldMapping field;

    // In picked-field mode the field comes from the picked mapping; otherwise it comes from the
    // criterion chosen on the field screen.
    if(pickedFieldSearch)
    {
      field = searchByPickedField;
    }
    else
    {
      field = currentCriterion.getFieldMapping();
    }

    int field_listMode = field.getListMode();

    // The prompt depends on the list mode: modes above NO_LIST_ALL can list everything, so the
    // prompt asks for a speed search; NO_LIST_ALL asks for the first few letters instead.
    if(speedSearchLabel instanceof LocaleAwareJLabel)
    {
      if(field_listMode > Field.NO_LIST_ALL)//LIST_ALL or LIST_ALL_AUTO
      {
        ((LocaleAwareJLabel)speedSearchLabel).setText(new ResourceBundleString[] {new KeyString("T_ENTER_SPEED_SEARCH")});
      }
      else
      {
        ((LocaleAwareJLabel)speedSearchLabel).setText(new ResourceBundleString[] {new KeyString("T_ENTER_SPEED_SEARCH_LETTERS")});
      }

      ((LocaleAwareJLabel)speedSearchLabel).setSize(r.width, "D_MENU_HEIGHT");
    }
    else
    {
      if(field_listMode > Field.NO_LIST_ALL)//LIST_ALL or LIST_ALL_AUTO
      {
        speedSearchLabel.setText("Enter speed search:");
      }
      else
      {
        speedSearchLabel.setText("Enter the first few letters:");
      }

      speedSearchLabel.setSize(r.width, CollectionConfiguration.MENU_HEIGHT);
    }

    // Picked-field mode has no field or relation labels, so the prompt starts at the top.
    // Otherwise the two labels from the value screen are added again and the prompt goes below
    // them.
    if(pickedFieldSearch)
    {
      speedSearchLabel.setLocation(r.x, r.y);
    }
    else
    {
      add(searchFieldLabel);
      add(searchRelationshipLabel);

      speedSearchLabel.setLocation
        (r.x, searchRelationshipLabel.getY() + searchRelationshipLabel.getHeight() + V_SPACING);
    }

    if(speedSearchTextField instanceof LocaleAwareJTextField)
    {
      ((LocaleAwareJTextField)speedSearchTextField).setSize(r.width, "D_MENU_HEIGHT");
    }
    else
    {
      speedSearchTextField.setSize(r.width, CollectionConfiguration.MENU_HEIGHT);
    }

    // The speed-search text is cleared each time this screen opens, so the list button starts in
    // its empty-text state.
    speedSearchTextField.setText("");
    speedSearchTextField.setEnabled(true);
    speedSearchTextField.setLocation
      (r.x, speedSearchLabel.getY() + speedSearchLabel.getHeight() + 10);

    processSpeedSearchButton.setActionCommand(CMD_PROCESS_DATA_FIELDS_SPEED_SEARCH);

    // With NO_LIST_ALL the button reads "list" and stays disabled until text is typed. LIST_ALL
    // and LIST_ALL_AUTO read "list all" and keep whatever enabled state the button already had.
    if(field_listMode == Field.NO_LIST_ALL)
    {
      if(processSpeedSearchButton instanceof LocaleAwareJButton)
      {
        ((LocaleAwareJButton)processSpeedSearchButton).setText(new KeyString("T_LIST"));
      }
      else
      {
        processSpeedSearchButton.setText("list");
      }

      processSpeedSearchButton.setEnabled(false);
    }
    else if(field_listMode == Field.LIST_ALL)
    {
      if(processSpeedSearchButton instanceof LocaleAwareJButton)
      {
        ((LocaleAwareJButton)processSpeedSearchButton).setText(new KeyString("T_LIST_ALL"));
      }
      else
      {
        processSpeedSearchButton.setText("list all ");
      }
    }
    else if(field_listMode == Field.LIST_ALL_AUTO)
    {
      if(processSpeedSearchButton instanceof LocaleAwareJButton)
      {
        ((LocaleAwareJButton)processSpeedSearchButton).setText(new KeyString("T_LIST_ALL"));
      }
      else
      {
        processSpeedSearchButton.setText("list all ");
      }
    }

    processSpeedSearchButton.setVisible(true);
    processSpeedSearchButton.setLocation
      (r.x, speedSearchTextField.getY() + speedSearchTextField.getHeight() + 12);

    processUniqueListSearchButton.setVisible(true);
    processUniqueListSearchButton.setEnabled(false);
    // The select button is right-aligned with the text field. For example, a field at x 10 with
    // width 180 and a 50-pixel button puts the button at x 140.
    processUniqueListSearchButton.setLocation
      (
        speedSearchTextField.getWidth() + speedSearchTextField.getX() - processUniqueListSearchButton.getWidth(),
        processSpeedSearchButton.getY()
      );

    String loadingSpeedSearch;
    Font speedSearchFont;

    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      loadingSpeedSearch =
        InsightResourceBundleManager.getInstance().getResourceString("T_LOADING_SPEED_SEARCH");

      speedSearchFont =
        InsightResourceBundleManager.getInstance().getResourceFont("D_BUTTON_FONT");
    }
    else
    {
      loadingSpeedSearch = "Loading speed search, please wait...";
      speedSearchFont = CollectionConfiguration.BUTTON_FONT;
    }

    // Any message left from an earlier visit is removed so only one message label is ever on the
    // panel.
    if(speedSearchMessage != null)
    {
      remove(speedSearchMessage);
    }

    InsightHtmlLabel.setTextAppearance(speedSearchFont, CollectionConfiguration.TEXT_COLOR);
    speedSearchMessage = new InsightHtmlLabel(loadingSpeedSearch);
    speedSearchMessage.setSize(r.width, 100);
    speedSearchMessage.doLayout();
    // The loading message is placed where the prompt would sit. The prompt, text field and list
    // button are positioned here but only added by uniqueListResultsReceived, so until then only
    // the message shows.
    speedSearchMessage.setBounds(r.x, speedSearchLabel.getY(), speedSearchMessage.getWidth(), speedSearchMessage.getPreferredSize().height);

    add(speedSearchMessage);

    // searchState tells uniqueListResultsReceived that this is the initial load, which re-adds the
    // entry widgets before showing any list.
    searchState = DATA_FIELDS_SPEED_SEARCH;

    // NO_LIST_ALL fields gather nothing up front. Calling the result method directly with null
    // swaps the loading message for the empty entry form at once.
    if(field_listMode == Field.NO_LIST_ALL)
    {
      uniqueListResultsReceived(null);
    }
    else
    {
      resultsController =
         new ResultsController(gMenu.getGroupWindowManager().getActiveWindow().getMultiGroupInfo().getGroupInfos(), "item");

      // Any gatherer still running from an earlier screen is told it is no longer needed before a
      // new one replaces it.
      if(uniqueListGatherer != null)
      {
        uniqueListGatherer.setStillNeeded(false);
      }

      // -1 gathers without a limit
      int maxNeeded = 100;

      // LIST_ALL gathers up to 100 values, while LIST_ALL_AUTO gathers without a limit.
      if(field_listMode == Field.LIST_ALL_AUTO)
      {
        maxNeeded = -1;
      }

      uniqueListGatherer =
        new UniqueListGatherer
        (
          resultsController,
          gMenu.getGroupWindowManager().getActiveWindow(),
          field,
          "",
          maxNeeded,
          this,
          gMenu.getInsight().getUserGroupShellsVector()
        );

      // The gatherer receives this handler and the results controller. uniqueListResultsReceived
      // is the method here that lays out the gathered values.
      uniqueListGatherer.start();
    }

    Repainter.repaintImmediately(this);
  }


  /** Performs the speed search. */
  protected void searchByDataFieldsProcessSpeedSearch()
  {
    Rectangle r = getInnerBounds();
    Insets ins = getInsets();

    FieldMapping field;

    if(pickedFieldSearch)
    {
      field = searchByPickedField;
    }
    else
    {
      field = currentCriterion.getFieldMapping();
    }

    // The typed text is passed to the gatherer as the required beginning of each value; an empty
    // string places no restriction.
    String searchForBeginning = speedSearchTextField.getText();

    remove(processSpeedSearchButton);

    if(processUniqueListSearchButton != null)
    {
      remove(processUniqueListSearchButton);
    }

    if(speedSearchMessage != null)
    {
      remove(speedSearchMessage);
    }

    // The text field is disabled while values are gathered, and uniqueListResultsReceived enables
    // it again when results arrive.
    speedSearchTextField.setEnabled(false);

    // The processing state makes uniqueListResultsReceived keep the entry widgets and show either
    // the list or a "no data" message.
    searchState = DATA_FIELDS_PROCESS_SPEED_SEARCH;

    if(searchUnique != null)
    {
      remove(searchUnique);//remove list of unique elements
    }

    resultsController =
          new ResultsController(gMenu.getGroupWindowManager().getActiveWindow().getMultiGroupInfo().getGroupInfos(), "item");

    int rcX = r.x;
    int rcY = processSpeedSearchButton.getY();
    int rcWidth = r.width;
    int rcHeight = resultsController.getPreferredHeight();

    // The results controller is capped so it ends at the bottom inset. For example, a panel 600
    // high with a bottom inset of 10 and rcY 150 allows at most 440, so a preferred height of 500
    // becomes 440.
    if(rcHeight > (getHeight() - ins.bottom - rcY))
    {
      rcHeight = getHeight() - ins.bottom - rcY;
    }

    resultsController.setBounds(rcX, rcY, rcWidth, rcHeight);
    resultsController.doLayout();

    add(resultsController);

    Repainter.repaintImmediately(this);

    // An earlier gatherer is told it is no longer needed before this one replaces it. This
    // gatherer is given -1 and the typed prefix.
    if(uniqueListGatherer != null)
    {
      uniqueListGatherer.setStillNeeded(false);
    }

    uniqueListGatherer =
      new UniqueListGatherer
      (
        resultsController,
        gMenu.getGroupWindowManager().getActiveWindow(),
        field,
        searchForBeginning,
        -1,
        this,
        gMenu.getInsight().getUserGroupShellsVector()
      );

    uniqueListGatherer.start();
  }


  /**
   * Displays the gathered unique values.
   */
  protected void uniqueListResultsReceived(CriterionValue[] elements)
  {
    Rectangle r = getInnerBounds();
    Insets ins = getInsets();

    // After the initial load, the loading message and the buttons are removed and the entry
    // widgets are added again. The list button goes to index 0, the front of the painting order.
    if(searchState == DATA_FIELDS_SPEED_SEARCH)
    {
        if(speedSearchMessage != null)
        {
          remove(speedSearchMessage);
        }

        if(processSpeedSearchButton != null)
        {
          remove(processSpeedSearchButton);
        }

        if(processUniqueListSearchButton != null)
        {
          remove(processUniqueListSearchButton);
        }

      add(speedSearchLabel);
      add(speedSearchTextField);
      add(processSpeedSearchButton, 0);

      Repainter.repaintImmediately(this);

      // An empty or null result leaves just the entry form, which is always what a NO_LIST_ALL
      // field shows first.
      if(elements != null && elements.length > 0)
      {
        uniqueElements = elements;

        resultsController.setFormattingResultsMessage();

        Repainter.repaintImmediately(this);

        // The list is built with selection mode 2, multiple-interval selection, so several values
        // can be chosen and later combined as alternatives.
        searchUniqueList = createUniqueList(uniqueElements, 2, r.width);

        if(searchUnique != null)
        {
          remove(searchUnique);
        }

        searchUnique = new ScrollList();
        ((ScrollList)searchUnique).addList(searchUniqueList);

        // The scroll list sits 10 pixels below the list button and extends to the bottom inset.
        searchUnique.setLocation
          (r.x, processSpeedSearchButton.getY() + processSpeedSearchButton.getHeight() + 10);

        searchUnique.setSize(r.width, getHeight() - ins.bottom - searchUnique.getY());

        // The results controller is removed once the list replaces it.
        remove(resultsController);//of no use

        add(processUniqueListSearchButton, 0);
        add(searchUnique);
      }

      speedSearchTextField.requestFocus();
    }
    else if(searchState == DATA_FIELDS_PROCESS_SPEED_SEARCH)
    {
      // After a prefix search, a non-empty result replaces any earlier list with the new one.
      if(elements != null && elements.length > 0)
      {
        if(processUniqueListSearchButton != null)
        {
          remove(processUniqueListSearchButton);
        }

        uniqueElements = elements;

        resultsController.setFormattingResultsMessage();

        Repainter.repaintImmediately(this);

        searchUniqueList = createUniqueList(uniqueElements, 2, r.width);

        if(searchUnique != null)
        {
          remove(searchUnique);
        }

        searchUnique = new ScrollList();
        ((ScrollList)searchUnique).addList(searchUniqueList);

        searchUnique.setLocation
          (r.x, processSpeedSearchButton.getY() + processSpeedSearchButton.getHeight() + 10);

        searchUnique.setSize(r.width, getHeight() - ins.bottom - searchUnique.getY());

        remove(resultsController);//done with results

        add(processUniqueListSearchButton, 0);

        add(searchUnique);
      }
      else//there is actually nothing
      {
        remove(resultsController);//of no use

        String searchForBeginning = "";

        if(speedSearchTextField != null)
        {
          searchForBeginning = speedSearchTextField.getText();
        }

        String noItemBeginWith;

        if(searchForBeginning.length() > 0)
        {
          if(InsightConstants.USE_RESOURCE_BUNDLE)
          {
            noItemBeginWith =
              InsightResourceBundleManager.constructFinalString(new ResourceBundleString[] {
                new KeyString("T_NO_DATA_BEGINNING_WITH"),
                new KeyString("T_SPACE_CHAR"),
                new ValueString("'"),
                new ValueString(searchForBeginning),
                new ValueString("'"),
                new KeyString("T_SPACE_CHAR"),
                new KeyString("T_FOUND")
              });
          }
          else
          {
            noItemBeginWith = "No data beginning with '" + searchForBeginning + "' found.";
          }
        }
        else//all items nothing is there.
        {
          if(InsightConstants.USE_RESOURCE_BUNDLE)
          {
            noItemBeginWith =
              InsightResourceBundleManager.constructFinalString(new ResourceBundleString[] {new KeyString("T_NO_DATA_FOUND")});
          }
          else
          {
            noItemBeginWith = "No data found.";
          }
        }

        InsightHtmlLabel.setTextAppearance(CollectionConfiguration.BUTTON_FONT, CollectionConfiguration.TEXT_COLOR);

        if(speedSearchMessage != null)
        {
          remove(speedSearchMessage);
        }

        speedSearchMessage = new InsightHtmlLabel(noItemBeginWith);
        speedSearchMessage.setSize(r.width, 100);
        speedSearchMessage.doLayout();
        speedSearchMessage.setBounds
          (r.x, processSpeedSearchButton.getY() + processSpeedSearchButton.getHeight() + 10,
           r.width,
           speedSearchMessage.getPreferredSize().height);

        add(speedSearchMessage);
      }

      // The list button is moved back to the front, its label and enabled state are recomputed
      // from the text, and its rollover is cleared because the pointer may have left it while it
      // was removed.
      if(processSpeedSearchButton != null)
      {
        remove(processSpeedSearchButton);
      }

      add(processSpeedSearchButton, 0);
      updateProcessSpeedSearchButton();

      processSpeedSearchButton.getModel().setRollover(false);

      // Removing and re-adding moves the text field to the end of the child list.
      remove(speedSearchTextField);
      add(speedSearchTextField);

      // The field is enabled again with its text selected, so the next keystroke replaces the
      // prefix for a refined search.
      speedSearchTextField.setEnabled(true);
      speedSearchTextField.selectAll();

      speedSearchTextField.requestFocus();
    }

    // The scroll list is laid out again, because it may have been replaced during this call.
    if(searchUnique != null)
    {
      SimpleComponent.refreshLayout(searchUnique);
    }

    Repainter.repaintImmediately(this);

    repaint();
  }


  /** Search by Data Fields Pick Item source type. */
  protected void searchByDataFieldsUniquePicked()
  {
    Rectangle r = getInnerBounds();

    // All three top buttons are enabled and none is selected, because a value has now been chosen.
    fieldButton.setEnabled(true);
    fieldButton.setSelected(false);
    relationButton.setEnabled(true);
    relationButton.setSelected(false);
    valueButton.setEnabled(true);
    valueButton.setSelected(false);

    if(pickedFieldSearch)
    {
      boolean f = false;

      Object[] sv = searchSelectedValues;

      // The pending selection is cleared here in picked-field mode, so searchGrabEquivalence never
      // turns these values into extra criteria.
      searchSelectedValues = new Object[] {};

      // A search runs only when the selection changed: lengths differ, or some element differs in
      // order. For example, last [A, B] and now [A, B] runs nothing, while now [A, C] runs a new
      // search.
      if(lastSelectedValues != null &&
         sv != null &&
         lastSelectedValues.length == sv.length)
      {
        for(int x = 0; x < sv.length; x++)
        {
          if(sv[x].equals(lastSelectedValues[x]) == false)
          {
            f = true;
            break;
          }
        }
      }
      else
      {
        f = true;
      }

      if(f && sv != null && sv.length > 0)
      {
        GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

        if(gw != null)
        {
          // A single selected value of a field named "Artist", ignoring case, also opens the
          // artist story when stories are enabled; the search still runs below.
          if(searchByPickedField.getFieldName().equalsIgnoreCase("Artist") &&
             CollectionConfiguration.DISPLAY_ARTIST_STORIES == true &&
             sv.length == 1)
          {
            searchArtistDisplayStory(((CriterionValue)sv[0]).getSearchValue());
          }

          // Each selected value becomes its own equals criterion (code 1) on the picked field, and
          // the list is passed straight to the window without touching the criteria vector.
          Vector crits = new Vector();

          for(int x = 0; x < sv.length; x++)
          {
            FieldCriterion c = gMenu.getInsight().getFieldCriterion(searchByPickedField);
            c.relationship = 1;
            c.equivalence = (CriterionValue)sv[x];

            crits.add(c);
          }

          gw.setCriteria(crits);
        }

        // The new selection becomes the reference for the next change check.
        lastSelectedValues = sv;
      }
    }
    else
    {
      // In a data-field search, the list and speed-search widgets are removed and the joined
      // selection text is shown where the value would sit. searchSelectedValues is kept for
      // searchGrabEquivalence.
      remove(searchUnique);

      if(processUniqueListSearchButton != null)
      {
        remove(processUniqueListSearchButton);
      }

      if(speedSearchLabel != null)
      {
        remove(speedSearchLabel);
      }

      if(speedSearchTextField != null)
      {
        remove(speedSearchTextField);
      }

      if(processSpeedSearchButton != null)
      {
        remove(processSpeedSearchButton);
      }

      JLabel searchEqualsTextField;

      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
        searchEqualsTextField = new LocaleAwareJLabel(new ValueString(searchTextEquals));
        ((LocaleAwareJLabel)searchEqualsTextField).setFont("D_BUTTON_FONT");
        ((LocaleAwareJLabel)searchEqualsTextField).setSize(r.width, "D_MENU_HEIGHT");
      }
      else
      {
        searchEqualsTextField = new JLabel(searchTextEquals);
        searchEqualsTextField.setFont(CollectionConfiguration.BUTTON_FONT);
        searchEqualsTextField.setSize(r.width, CollectionConfiguration.MENU_HEIGHT);
      }

      searchEqualsTextField.setBackground(CollectionConfiguration.RULE_COLOR);
      searchEqualsTextField.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
      searchEqualsTextField.setOpaque(true);
      searchEqualsTextField.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));
      searchEqualsTextField.setLocation
        (r.x, searchRelationshipLabel.getY() + searchRelationshipLabel.getHeight() + V_SPACING);
      add(searchEqualsTextField);

      andButton.setLocation
        (r.x, searchEqualsTextField.getY() + searchEqualsTextField.getHeight() + V_SPACING);
      orButton.setLocation
        (andButton.getX() + andButton.getWidth() + H_SPACING, andButton.getY());

      searchNowButton.setLocation
        (r.x, andButton.getY() + andButton.getHeight() + 4);
      clearSearchButton.setLocation
        (searchNowButton.getX() + searchNowButton.getWidth() + H_SPACING, searchNowButton.getY());

      // Unlike the text path, the and, or, search and clear buttons are shown and enabled at once,
      // because a value is already chosen.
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


  /** Deal with hierarchical field searches. */
  protected void searchByDataFieldsHierarchy()
  {
    Rectangle r = getInnerBounds();

    // The hierarchy screen enables all three top buttons and selects value, because choosing a
    // node supplies the value.
    fieldButton.setEnabled(true);
    fieldButton.setSelected(false);
    relationButton.setEnabled(true);
    relationButton.setSelected(false);
    valueButton.setEnabled(true);
    valueButton.setSelected(true);

    removeAll();

    // On the picked-field route no field label may exist yet. In that case the relationship label
    // is left at its current position, which for a newly created label is the panel origin.
    if(searchFieldLabel != null)
    {
      searchFieldLabel.setLocation(r.x, r.y);
      add(searchFieldLabel);
    }

    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      searchRelationshipLabel =
        new LocaleAwareJLabel(new ResourceBundleString[] {
          new KeyString("T_BY"),
          new ValueString(currentCriterion.fieldMapping.hierarchyName)
        });

      ((LocaleAwareJLabel)searchRelationshipLabel).setFont("D_BUTTON_FONT");
      ((LocaleAwareJLabel)searchRelationshipLabel).setSize(r.width, "D_MENU_HEIGHT");
    }
    else
    {
      searchRelationshipLabel = new JLabel("by " + currentCriterion.fieldMapping.hierarchyName);
      searchRelationshipLabel.setFont(CollectionConfiguration.BUTTON_FONT);
      searchRelationshipLabel.setSize(r.width, CollectionConfiguration.MENU_HEIGHT);
    }

    searchRelationshipLabel.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));
    searchRelationshipLabel.setBackground(CollectionConfiguration.RULE_COLOR);
    searchRelationshipLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
    searchRelationshipLabel.setOpaque(true);
    searchRelationshipLabel.setHorizontalAlignment(JLabel.LEFT);

    if(searchFieldLabel != null)
    {
      searchRelationshipLabel.setLocation
        (r.x, searchFieldLabel.getY() + searchFieldLabel.getHeight() + V_SPACING);
    }

    add(searchRelationshipLabel);

    // Add the hierarchy selectors.
    gMenu.getGroupWorkspace().addHierarchyInterface
      (currentCriterion.getFieldMapping(), this);
  }


  /**
   * A hehirarchy node has been selected, display it and begin the search.
   */
  public void searchByDataFieldsProcessTreeNode(HierarchyNode node)
  {
    // Unwraps the node into its data and its search-all-children flag.
    searchByDataFieldsProcessTreeNode(node.getNodeData(), node.searchAllChildren());
  }


  /**
   * A hehirarchy node has been selected, display it and begin the search.
   */
  public void searchByDataFieldsProcessTreeNode(HierarchyNodeData nodeData, boolean searchChildren)
  {
    Rectangle r = getInnerBounds();

    // Clean up the GUI.

    gMenu.getGroupWorkspace().removeHierarchyInterface();

    // Recorgnize the Hit.

    JLabel searchHierarchyNode;

    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      searchHierarchyNode =
        new LocaleAwareJLabel(new ResourceBundleString[] {new ValueString(nodeData.getNodeName())});

      ((LocaleAwareJLabel)searchHierarchyNode).setFont("D_BUTTON_FONT");
      ((LocaleAwareJLabel)searchHierarchyNode).setSize(r.width, "D_MENU_HEIGHT");
    }
    else
    {
      searchHierarchyNode = new JLabel(nodeData.getNodeName());
      searchHierarchyNode.setFont(CollectionConfiguration.BUTTON_FONT);
      searchHierarchyNode.setSize(r.width, CollectionConfiguration.MENU_HEIGHT);
    }

    searchHierarchyNode.setBackground(CollectionConfiguration.RULE_COLOR);
    searchHierarchyNode.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
    searchHierarchyNode.setHorizontalAlignment(JLabel.LEFT);
    searchHierarchyNode.setOpaque(true);
    searchHierarchyNode.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));
    // The chosen node's name takes the value row under the "by <hierarchy>" label.
    searchHierarchyNode.setLocation
       (r.x, searchRelationshipLabel.getY() + searchRelationshipLabel.getHeight() + V_SPACING);
    add(searchHierarchyNode);

    // Add the criteria.

    HierarchyNodeFieldCriterion hiernodec =
      new HierarchyNodeFieldCriterion(nodeData, currentCriterion.booleanOperator, searchChildren);

    criteria.addElement(hiernodec);

    // Get more criteria or go now.

    debugOut("pickedFieldSearch: " + pickedFieldSearch);

    // A picked field searches at once, and passing true tells searchNow not to touch buttons that
    // this path never laid out. A data-field search instead gets the and, or, search and clear
    // buttons.
    if(pickedFieldSearch)
    {
      searchNow(true);
    }
    else
    {
      andButton.setLocation
        (r.x, searchHierarchyNode.getY() + searchHierarchyNode.getHeight() + V_SPACING);
      orButton.setLocation
        (andButton.getX() + andButton.getWidth() + H_SPACING, andButton.getY());

      searchNowButton.setLocation
        (r.x, andButton.getY() + andButton.getHeight() + 4);
      clearSearchButton.setLocation
        (searchNowButton.getX() + searchNowButton.getWidth() + H_SPACING, searchNowButton.getY());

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


  /** Prompts the user for a fuzzy date. */
  protected void searchByDataFieldsGetFuzzyDate()
  {
    // The fuzzy-date screen enables all three top buttons and selects value, the same as the
    // hierarchy screen.
    fieldButton.setEnabled(true);
    fieldButton.setSelected(false);
    relationButton.setEnabled(true);
    relationButton.setSelected(false);
    valueButton.setEnabled(true);
    valueButton.setSelected(true);

    removeAll();

    Rectangle r = getInnerBounds();

    Insets ins = getInsets();

    // Picked-field mode shows only a plain prompt at the top. Even the resource-bundle branch uses
    // a fixed "Enter fuzzy date:" value rather than a message key.
    if(pickedFieldSearch)
    {
      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
        searchRelationshipLabel =
          new LocaleAwareJLabel(new ResourceBundleString[] {new ValueString("Enter fuzzy date:")}, SwingConstants.LEFT);
        ((LocaleAwareJLabel)searchRelationshipLabel).setFont("D_BUTTON_FONT");
      }
      else
      {
        searchRelationshipLabel = new JLabel("Enter fuzzy date:");
        searchRelationshipLabel.setFont(CollectionConfiguration.BUTTON_FONT);
      }

      searchRelationshipLabel.setBorder(new EmptyBorder(0, 3, 0, 3));
      searchRelationshipLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
      searchRelationshipLabel.setBounds(r.x, r.y, r.width, CollectionConfiguration.MENU_HEIGHT);

      add(searchRelationshipLabel);
    }
    else
    {
      // Otherwise the field label from the relation screen is reused, with an opaque "fuzzy date"
      // relation label below it.
      searchFieldLabel.setBounds(r.x, r.y, r.width, CollectionConfiguration.MENU_HEIGHT);

      add(searchFieldLabel);

      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
        searchRelationshipLabel =
          new LocaleAwareJLabel(new ResourceBundleString[] {new KeyString("T_FUZZY_DATE")}, SwingConstants.LEFT);
        ((LocaleAwareJLabel)searchRelationshipLabel).setFont("D_BUTTON_FONT");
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
      searchRelationshipLabel.setBounds
        (r.x, searchFieldLabel.getY() + searchFieldLabel.getHeight() + V_SPACING, r.width, CollectionConfiguration.MENU_HEIGHT);

      add(searchRelationshipLabel);
    }

    // A fresh text field is built on every visit and its listeners are added again. The document
    // listener compares documents by identity, so only this current field's edits drive the enter
    // button.
    fuzzyDateTextField = new FocusableTextField();
    fuzzyDateTextField.setEnabled(true);
    fuzzyDateTextField.setBackground(CollectionConfiguration.TEXT_COLOR);
    fuzzyDateTextField.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
    fuzzyDateTextField.setCaretColor(CollectionConfiguration.WINDOW_BACKGROUND);
    fuzzyDateTextField.setBorder(new MatteBorder(0, 4, 0, 4, CollectionConfiguration.TEXT_COLOR));
    fuzzyDateTextField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
    fuzzyDateTextField.getDocument().addDocumentListener(this);
    fuzzyDateTextField.addKeyListener(this);
    fuzzyDateTextField.setBounds
      (r.x, searchRelationshipLabel.getY() + searchRelationshipLabel.getHeight() + V_SPACING,
       r.width, CollectionConfiguration.MENU_HEIGHT);

    add(fuzzyDateTextField);

    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      processFuzzyDateButton = GroupWorkspaceMenu.createSmallSubMenuButton(new ResourceBundleString[] {new KeyString("T_ENTER")}, CMD_PROCESS_DATA_FIELDS_SEARCH_FUZZY_DATE, gMenu);
    }
    else
    {
      processFuzzyDateButton = GroupWorkspaceMenu.createSmallSubMenuButton("enter", CMD_PROCESS_DATA_FIELDS_SEARCH_FUZZY_DATE, gMenu);
    }

    // The enter button starts hidden; updateProcessFuzzyDateButton shows it after the first
    // character is typed.
    processFuzzyDateButton.setVisible(false);//set visible by insert update method
    processFuzzyDateButton.setLocation
      (r.x, fuzzyDateTextField.getY() + fuzzyDateTextField.getHeight() + V_SPACING);

    add(processFuzzyDateButton);

    fuzzyHelpButton.setVisible(true);
    // The help button is right-aligned at the panel's inner edge, on the same row as the enter
    // button.
    fuzzyHelpButton.setLocation
      (getWidth() - ins.right - fuzzyHelpButton.getWidth(), processFuzzyDateButton.getY());

    add(fuzzyHelpButton);

    // Help starts closed, so the first help click opens it.
    fuzzyHelpDisplayed = false;

    // Runtimes reporting a JVM_VERSION below 140 use requestFocus; others use
    // requestFocusInWindow, which does not try to change the focused window.
    if(InsightConstants.JVM_VERSION < 140)
    {
      fuzzyDateTextField.requestFocus();
    }
    else
    {
      fuzzyDateTextField.requestFocusInWindow();
    }

    repaint();
  }


  /** Converts the text to a valid fuzzy date, adds it to the and/or list and begins the search/or search. */
  protected void searchByDataFieldsProcessFuzzyDate()
  {
    Rectangle r = getInnerBounds();

    Insets ins = getInsets();

    // The text is read before the field is removed, and that same text is what gets converted.
    String finalValue = fuzzyDateTextField.getText();

    // The entry widgets, help button, divider and help scroller are all removed while the
    // conversion runs; the help flag is reset to match.
    remove(processFuzzyDateButton);

    remove(fuzzyDateTextField);

    remove(fuzzyHelpButton);

    if(dataDivider != null)
    {
      remove(dataDivider);
    }

    if(fuzzyHelpScroller != null)
    {
      remove(fuzzyHelpScroller);
    }

    fuzzyHelpDisplayed = false;

    JLabel displayFinalValue;

    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      displayFinalValue = new LocaleAwareJLabel(new ResourceBundleString[] {new ValueString(finalValue)}, SwingConstants.LEFT);
      ((LocaleAwareJLabel)displayFinalValue).setFont("D_BUTTON_FONT");
      ((LocaleAwareJLabel)displayFinalValue).setSize(r.width, "D_MENU_HEIGHT");
    }
    else
    {
      displayFinalValue = new JLabel(finalValue);
      displayFinalValue.setFont(CollectionConfiguration.BUTTON_FONT);
      displayFinalValue.setSize(r.width, CollectionConfiguration.MENU_HEIGHT);
    }

    displayFinalValue.setBackground(CollectionConfiguration.RULE_COLOR);
    displayFinalValue.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
    displayFinalValue.setOpaque(true);
    displayFinalValue.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));

    // In picked-field mode the entered text takes the removed field's position, whose bounds are
    // still valid. Otherwise it sits under the relation label.
    if(pickedFieldSearch)
    {
      displayFinalValue.setLocation
        (r.x, fuzzyDateTextField.getY());
    }
    else
    {
      displayFinalValue.setLocation
        (r.x, searchRelationshipLabel.getY() + searchRelationshipLabel.getHeight() + V_SPACING);
    }

    add(displayFinalValue);

    JLabel convertingMessage;

    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      convertingMessage =
        new LocaleAwareJLabel(new ResourceBundleString[] {new KeyString("T_CONVERTING_FUZZY_DATE")}, SwingConstants.LEFT);

      ((LocaleAwareJLabel)convertingMessage).setFont("D_BUTTON_FONT");
    }
    else
    {
      convertingMessage =
        new JLabel("Converting fuzzy date please wait...");

      convertingMessage.setFont(CollectionConfiguration.BUTTON_FONT);
    }

    convertingMessage.setForeground(CollectionConfiguration.TEXT_COLOR);
    convertingMessage.setHorizontalAlignment(SwingConstants.CENTER);
    convertingMessage.setBounds
      (r.x, displayFinalValue.getY() + displayFinalValue.getHeight() + V_SPACING, r.width, CollectionConfiguration.MENU_HEIGHT);

    add(convertingMessage);

    // The panel is painted before converting, so the "converting" message is visible during the
    // conversion call that follows.
    Repainter.repaintImmediately(this);

    FieldCriterion fc = null;

    // A null range means the text could not be read as a fuzzy date; fc then stays null and drives
    // the retry path below.
    FuzzyDateJulianRange convertedDate = UcbFuzzyDateMachine.getFuzzyDateJulianRange(finalValue);

    if(convertedDate != null)
    {
      // A link criterion keeps its own object and only receives the date range. Any other
      // criterion is replaced by a fuzzy-date criterion that copies the pending join operator and
      // the field mapping.
      if(currentCriterion instanceof LinkFieldCriterion)
      {
        fc = currentCriterion;
        ((LinkFieldCriterion)fc).setFuzzyDateJulianRange(convertedDate);
      }
      else
      {
        fc = new FuzzyDateFieldCriterion(currentCriterion.booleanOperator, convertedDate);
        fc.setFieldMapping(currentCriterion.getFieldMapping());
      }
    }
    else
    {
      debugOut("Unable to convert '" + finalValue + "'.");
    }

    // remove message
    remove(convertingMessage);

    Repainter.repaintImmediately(this);
    // The field is moved to the row of the entered-value label and left enabled with its text
    // selected, ready for either a retry or another date.
    fuzzyDateTextField.setBounds(r.x, displayFinalValue.getY(), r.width, CollectionConfiguration.MENU_HEIGHT);
    fuzzyDateTextField.setEnabled(true);
    fuzzyDateTextField.selectAll();

    processFuzzyDateButton.setVisible(InsightUtilities.isNonEmpty(fuzzyDateTextField.getText()));
    processFuzzyDateButton.setLocation
      (r.x, fuzzyDateTextField.getY() + fuzzyDateTextField.getHeight() + V_SPACING);

    fuzzyHelpButton.setVisible(true);
    fuzzyHelpButton.setLocation
      (getWidth() - ins.right - fuzzyHelpButton.getWidth(),
       processFuzzyDateButton.getY());

    // On failure the entered-value label goes away, the entry widgets return, and help is shown.
    // It opens because the flag was reset to false above.
    if(fc == null)//failed to convert, give user another chance
    {
      remove(displayFinalValue);

      add(fuzzyDateTextField);
      add(processFuzzyDateButton);
      add(fuzzyHelpButton);

      fuzzyDateHelp();

      fuzzyDateTextField.requestFocus();
    }
    else// add it and issue another search or the search
    {
      // A picked field searches immediately with just this one criterion and then restores the
      // entry widgets, so another date can be typed at once.
      if(pickedFieldSearch)// start search now
      {
        GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

        if(gw != null)
        {
          Vector crits = new Vector();
          crits.addElement(fc);

          gw.setCriteria(crits);
        }

        remove(displayFinalValue);

        add(fuzzyDateTextField);
        add(processFuzzyDateButton);
        add(fuzzyHelpButton);

        fuzzyDateTextField.requestFocus();
      }
      else//or/and
      {
        // In a data-field search the criterion is appended to criteria and a blank criterion takes
        // its place. The and, or, search and clear buttons are laid out under the entered value.
        criteria.addElement(fc);

        currentCriterion = new FieldCriterion();

        andButton.setLocation
          (r.x, displayFinalValue.getY() + displayFinalValue.getHeight() + V_SPACING);
        orButton.setLocation
          (andButton.getX() + andButton.getWidth() + H_SPACING, andButton.getY());

        searchNowButton.setLocation
          (r.x, andButton.getY() + andButton.getHeight() + 4);
        clearSearchButton.setLocation
          (searchNowButton.getX() + searchNowButton.getWidth() + H_SPACING, searchNowButton.getY());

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
    }

    repaint();
  }


  /**
   * Toggles the help inforation in the fuzzyHelpScroller.
   */
  protected void fuzzyDateHelp()
  {
    Rectangle r = getInnerBounds();

    Insets ins = getInsets();

    // The divider and scroller are removed in both cases, so closing help only means not adding
    // them back.
    if(dataDivider != null)
    {
      remove(dataDivider);
    }

    if(fuzzyHelpScroller != null)
    {
      remove(fuzzyHelpScroller);
    }

    if(fuzzyHelpDisplayed == false)
    {
      // The label and scroller are built only when the label is null, which is on the first use
      // and after flush.
      if(fuzzyHelpLabel == null)
      {
        InsightHtmlLabel.setTextAppearance(CollectionConfiguration.BUTTON_FONT, CollectionConfiguration.TEXT_COLOR);
        fuzzyHelpLabel = new InsightHtmlLabel(getFuzzyHelpMessage());
        // The label is sized twice: it is given its width, 22 pixels narrower than the inner
        // width, with a placeholder height of 100, then its height is set to the preferred height
        // computed at that width.
        fuzzyHelpLabel.setSize(r.width-22, 100);
        fuzzyHelpLabel.doLayout();
        fuzzyHelpLabel.setSize(fuzzyHelpLabel.getWidth(), fuzzyHelpLabel.getPreferredSize().height);

        fuzzyHelpScroller = new JScrollPane
        (fuzzyHelpLabel,
           ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
           ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
         );

        fuzzyHelpScroller.setBorder(new EmptyBorder(0, 0, 0, 0));
        fuzzyHelpScroller.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
        fuzzyHelpScroller.setOpaque(false);
        fuzzyHelpScroller.getViewport().setOpaque(false);
      }

      // The divider runs the full panel width with a height of 1, one spacing below the help
      // button.
      dataDivider.setBounds
        (0, fuzzyHelpButton.getY() + fuzzyHelpButton.getHeight() + V_SPACING, getWidth(), 1);
      add(dataDivider);

      fuzzyHelpScroller.setLocation
        (r.x, dataDivider.getY() + dataDivider.getHeight() + V_SPACING);
      // The help scroller fills from below the divider to the bottom inset, and scrolls vertically
      // only when the text is longer.
      fuzzyHelpScroller.setSize(r.width, getHeight() - ins.bottom - fuzzyHelpScroller.getY());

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

    // Whether help opened or closed, the text is selected and focus returns to the date field, so
    // typing continues where it left off.
    fuzzyDateTextField.selectAll();
    fuzzyDateTextField.requestFocus();
  }


  public String getFuzzyHelpMessage()
  {
    // fuzzyDateHelp reads this text only when it builds a new help label.
    return gMenu.getInsight().getFuzzyHelpMessage();
  }


  /**
   * Appends the current criterion to the vector of criteria, adds a value if it is appropriate and
   * sets up the menu for adding another criterion.
   */
  protected void searchAnd(boolean setUpNextCriterion)
  {
    // The rollover state is cleared and a MOUSE_EXITED event is sent to each button's mouse
    // listeners, because searchByDataFields rebuilds the panel under the pointer and the highlight
    // would otherwise remain.
    andButton.getModel().setRollover(false);
    narrowSearch.getModel().setRollover(false);

    andButton.dispatchEvent(new MouseEvent(andButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
    narrowSearch.dispatchEvent(new MouseEvent(narrowSearch, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));

    // Only the and button passes true: the criterion on screen is completed and appended first.
    // The narrow button skips this after a finished search.
    if(setUpNextCriterion)
    {
      searchGrabEquivalence();
    }

    // Operator 1 is AND.
    currentCriterion.booleanOperator = 1;

    searchByDataFields();
  }


  /**
   * Appends the current criterion to the vector of criteria, adds a value if it is appropriate and
   * sets up the menu for adding an alternative criterion.
   */
  protected void searchOr(boolean setUpNextCriterion)
  {
    orButton.getModel().setRollover(false);
    broadenSearch.getModel().setRollover(false);

    // This is the OR counterpart of searchAnd: highlights are cleared the same way, and the or
    // button alone completes the on-screen criterion first.
    orButton.dispatchEvent(new MouseEvent(orButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
    broadenSearch.dispatchEvent(new MouseEvent(broadenSearch, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));

    if(setUpNextCriterion)
    {
      searchGrabEquivalence();
    }

    // Operator 0 is OR.
    currentCriterion.booleanOperator = 0;

    searchByDataFields();
  }


  /**
   * Asks the current criterion for its equivalence.
   */
  protected void searchGrabEquivalence()
  {
    // Grab equivalnce.

    Vector learncrits = new Vector();

    // Relationships 1 and 10 (equals, does not equal) take their values from the list.
    if(currentCriterion.getRelationship() != 1 &&
       currentCriterion.getRelationship() != 10)
    {
      // Only relationships other than equals and not equals take their value from the search
      // field; those two get their values from the unique list instead.
      searchTextEquals = searchTextField.getText();
    }

    // When list values were chosen, each gets its own clone of the pending criterion. The first
    // clone keeps the pending join operator and the rest use OR. For example, "A and (x, y, z)"
    // adds x with 1, y with 0, z with 0.
    if(searchSelectedValues != null && searchSelectedValues.length > 0)
    {
      for(int x = 0; x < searchSelectedValues.length; x++)
      {
        FieldCriterion clone_fc = (FieldCriterion)currentCriterion.clone();

        clone_fc.setEquivalence((CriterionValue)searchSelectedValues[x]);

        if(x > 0)
        {
          clone_fc.booleanOperator = 0;
        }
        else
        {
          clone_fc.booleanOperator = currentCriterion.booleanOperator;
        }

        // Clones whose relationship code is still 0 are not collected.
        if(clone_fc.getRelationship() != 0)
        {
          learncrits.addElement(clone_fc);
        }
      }

      // We used these now.

      currentCriterion = new FieldCriterion();
      // The selection is cleared once used, so the same values cannot be added twice by a later
      // and, or or search.
      searchSelectedValues = new Object[] {};
    }
    else
    {
      // Type 3 fields wrap the text in a DateCriterionValue and every other type in a
      // StringCriterionValue.
      if(currentCriterion.getFieldMapping() != null &&
         currentCriterion.getFieldMapping().getFieldType() == 3)
      {
        currentCriterion.setEquivalence(new DateCriterionValue(searchTextEquals));
      }
      else
      {
        currentCriterion.setEquivalence(new StringCriterionValue(searchTextEquals));
      }

      // A criterion is collected if it has a relationship code or is a keyword criterion, which
      // never passes through the relation screen.
      if(currentCriterion.getRelationship() != 0 || currentCriterion instanceof KeywordsFieldCriterion)
      {
        learncrits.addElement(currentCriterion);
      }

      // We used this now.

      currentCriterion = new FieldCriterion();
    }

    // Append the gathered criteria.

    for(int x=0; x < learncrits.size(); x++)
    {
      // Collected criteria are appended in order, so the first clone's operator joins the group to
      // the earlier criteria.
      criteria.add(learncrits.get(x));
    }
  }


  /**
   * Asks the current criterion for its equivalence then asks the
   * group windwo to start the search.
   */
  protected void searchNow()
  {
    // A search started from the menu passes false, so the buttons are disabled and the searching
    // label is shown.
    searchNow(false);
  }


  /**
   * Asks the current criterion for its equivalence then asks the
   * group windwo to start the search.
   */
  protected void searchNow(boolean fromHierarchyGather)
  {
    // The hierarchy path passes true because it never laid out these buttons for a picked field.
    if(fromHierarchyGather == false)
    {
      searchNowButton.setEnabled(false);
      orButton.setEnabled(false);
      andButton.setEnabled(false);
    }

    // The relationship and keyword flag are captured before searchGrabEquivalence replaces
    // currentCriterion, because the value label below depends on the criterion just completed.
    int oldRel = currentCriterion.getRelationship();
    boolean oldKeys = currentCriterion instanceof KeywordsFieldCriterion;

    // Append.

    searchGrabEquivalence();

    // Show the last and/or.

    if(currentCriterion.getRelationship() != 1 &&
       currentCriterion.getRelationship() != 10)
    {
      if(fromHierarchyGather == false)
      {
        remove(searchTextField);
      }

      // The entered value is shown as a label one row below the relationship label only when the
      // completed criterion had a relationship or was a keyword criterion.
      if(oldRel != 0 || oldKeys)
      {
        Rectangle r = getInnerBounds();

        getInsets();

        JLabel searchEqualsTextField;

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
          searchEqualsTextField =
            new LocaleAwareJLabel(new ValueString(searchTextEquals));

          ((LocaleAwareJLabel)searchEqualsTextField).setFont("D_BUTTON_FONT");
          ((LocaleAwareJLabel)searchEqualsTextField).setSize(r.width, "D_MENU_HEIGHT");
        }
        else
        {
          searchEqualsTextField = new JLabel(searchTextEquals);
          searchEqualsTextField.setSize(r.width, CollectionConfiguration.MENU_HEIGHT);
        }

        searchEqualsTextField.setBackground(CollectionConfiguration.RULE_COLOR);
        searchEqualsTextField.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
        searchEqualsTextField.setOpaque(true);
        searchEqualsTextField.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.RULE_COLOR));

        searchEqualsTextField.setLocation
           (r.x, searchRelationshipLabel.getY() + searchRelationshipLabel.getHeight() + V_SPACING);
        add(searchEqualsTextField);
      }
    }

    // Show the search.

    if(fromHierarchyGather == false)
    {
      // While the search runs, all three top buttons are disabled and the clear button is hidden,
      // so the criteria cannot change underneath it.
      fieldButton.setEnabled(false);
      fieldButton.setSelected(false);
      relationButton.setEnabled(false);
      relationButton.setSelected(false);
      valueButton.setEnabled(false);
      valueButton.setSelected(false);

      clearSearchButton.setVisible(false);

      remove(searchNowButton);

      JLabel searchingLabel;

      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
        searchingLabel =
          new LocaleAwareJLabel(new ResourceBundleString[] {new KeyString("T_SEARCH")}, SwingConstants.LEFT);

        ((LocaleAwareJLabel)searchingLabel).setFont("D_BUTTON_FONT");
      }
      else
      {
        searchingLabel = new JLabel("search");
      }

      searchingLabel.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
      searchingLabel.setBorder(new MatteBorder(0, 3, 0, 3, CollectionConfiguration.HIGHLIGHT_COLOR));
      searchingLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
      searchingLabel.setOpaque(true);
      // The "search" label takes exactly the bounds of the removed search button, and
      // searchByDataFieldsDone places its result line one row below that position.
      searchingLabel.setBounds(searchNowButton.getBounds());

      add(searchingLabel);

      repaint();
    }

    // Start the search.

    GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

    // Only a data-field search asks the window to report back to the workspace. A picked-field
    // search hands over its criteria without that callback.
    gw.setCallbackGroupWrkspce(pickedFieldSearch == false);

    gw.setCriteria(criteria);

    // After a picked-field search the flag is reset and a new vector replaces criteria, leaving
    // the vector already handed to the window untouched. Data-field searches keep their criteria
    // so narrow and broaden can extend them.
    if(pickedFieldSearch)
    {
      pickedFieldSearch = false;
      criteria = new Vector();
    }
  }


  /**
   *  Lets this search menu know the search is done.
   */
  protected void searchByDataFieldsDone(GroupWindow results)
  {
    Rectangle r = getInnerBounds();

    getInsets();

    JLabel doneLabel;

    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      doneLabel =
        new LocaleAwareJLabel(new ResourceBundleString[] {
         new KeyString("T_FOUND_BEGINNING"),
           new ValueString("" + results.getTotalElements()),
           new KeyString("T_SPACE_CHAR"),
           new KeyString((results.getTotalElements() == 1)?"T_IMAGE":"T_IMAGES"),
           new KeyString("T_SPACE_CHAR"),
         new KeyString("T_OF"),
         new KeyString("T_SPACE_CHAR"),
           new ValueString("" + results.getGroupTotalSize()),
           new KeyString("T_SPACE_CHAR"),
         new KeyString("T_FOUND_END")},
          SwingConstants.LEFT
       );

      ((LocaleAwareJLabel)doneLabel).setFont("D_BUTTON_FONT");
      ((LocaleAwareJLabel)doneLabel).setSize(r.width, "D_MENU_HEIGHT");
    }
    else
    {
      // The plain text reads, for example, "12 image" plus Insight.pluralize(12), and " of 340
      // found." is appended only when the found count does not exceed the group total.
      String strinfo =
        results.getTotalElements() + " image" + Insight.pluralize(results.getTotalElements());

      if(results.getTotalElements() <= results.getGroupTotalSize())
      {
        strinfo += " of " + results.getGroupTotalSize() + " found.";
      }

      doneLabel = new JLabel(strinfo);
      doneLabel.setSize(r.width, CollectionConfiguration.MENU_HEIGHT);
    }

    doneLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
    // The result line sits one spacing below the search button's position, where the "search"
    // label now is.
    doneLabel.setLocation(r.x, searchNowButton.getY() + searchNowButton.getHeight() + V_SPACING);
    add(doneLabel);

    // Setting CMD_SEARCH_NEW makes the next click call newSearch, which shows broaden and narrow
    // and switches the command back.
    newSearchButton.setActionCommand(CMD_SEARCH_NEW);
    newSearchButton.setLocation(r.x, doneLabel.getY() + doneLabel.getHeight() + V_SPACING);
    add(newSearchButton);

    if(clearSearchButton != null)
    {
      clearSearchButton.setVisible(true);
    }

    repaint();
  }


  /** Searches by default field. */
  protected void searchByKeywords()
  {
    // Keyword search is separate from the data-field criteria: it resets the picked-field flag and
    // never touches criteria or currentCriterion.
    pickedFieldSearch = false;

    gMenu.deselectMenus();
    gMenu.getSearchMenuButton().setSelected(true);

    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      gMenu.setMenuTitle(new ResourceBundleString[] {new KeyString("T_SEARCH_BY_KEYWORDS")});
    }
    else
    {
      gMenu.setMenuTitle("Search by Keywords");
    }

    removeAll();

    gMenu.setMenuContent(this);

    Rectangle r = getInnerBounds();

    searchKeywordsField.setBounds(r.x, r.y, r.width, CollectionConfiguration.MENU_HEIGHT);
    // The two buttons split the width left after the gap. For example, a width of 200 gives (200 -
    // 15) / 2 = 92 each, with the second at x + 92 + 15; integer division drops any odd pixel.
    int hea = (r.width - H_SPACING)/2;
    searchKeywordsNowButton.setBounds
     (r.x, searchKeywordsField.getY() + searchKeywordsField.getHeight() + V_SPACING,
      hea, searchKeywordsNowButton.getHeight());
    clearKeywordsSearchButton.setBounds
      (searchKeywordsNowButton.getX() + searchKeywordsNowButton.getWidth() + H_SPACING,
       searchKeywordsNowButton.getY(), hea, clearKeywordsSearchButton.getHeight());

    add(searchKeywordsField);
    add(searchKeywordsNowButton);
    add(clearKeywordsSearchButton);

    repaint();

    searchKeywordsField.setEnabled(true);
    searchKeywordsField.selectAll();
    searchKeywordsField.requestFocus();
  }


  /**
   * Searches by keywords right now.
   */
  protected void searchByKeywordsNow()
  {
    // Empty or whitespace-only text is ignored, and the field stays as it is.
    if(InsightUtilities.isNonEmpty(searchKeywordsField.getText()) == true)
    {
      GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

      if(gw != null)
      {
        // StringTokenizer splits on its default whitespace delimiters, so "blue  river" becomes
        // ["blue", "river"]. The window receives a list of plain strings rather than
        // FieldCriterion objects.
        StringTokenizer toke = new StringTokenizer(searchKeywordsField.getText());

        List keys = new Vector(1);

        while(toke.hasMoreTokens() == true)
        {
          keys.add(toke.nextToken());
        }

        gw.setCriteria(keys);
      }

      // The field is enabled again with its text selected, since keyReleased disabled it before
      // clicking.
      searchKeywordsField.setEnabled(true);
      searchKeywordsField.selectAll();
      searchKeywordsField.requestFocus();
    }
  }


  /* Displays the specified artist story. */
  protected void searchArtistDisplayStory(String artistname)
  {
    String message = null;

    // The story is fetched on the calling thread through a client over the selected collections,
    // whose connections are closed right after, before any drawing.
    InsightSmartClient auto = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

    message = auto.getArtistStory(artistname);

    auto.closeConnections();

    //start display story
    Rectangle r = getInnerBounds();

    Insets ins = getInsets();

    JPanel message_panel = new JPanel();
    message_panel.setLayout(new StackLayout(1, r.width, 0));

    InsightHtmlLabel.setTextAppearance(CollectionConfiguration.STORY_FONT, CollectionConfiguration.TEXT_COLOR);

    InsightHtmlLabel artist_message_label = new InsightHtmlLabel(message);
    artist_message_label.setSize(r.width, 100);
    artist_message_label.doLayout();
    // The story label is sized twice, like the help text: width first with a placeholder height of
    // 100, then its preferred height at that width.
    artist_message_label.setSize(artist_message_label.getWidth(), artist_message_label.getPreferredSize().height);

    message_panel.add(artist_message_label);

    message_panel.setSize(r.width, message_panel.getPreferredSize().height);

    message_panel.doLayout();
    message_panel.repaint();

    // Add to a scroller.

    artistDescriptionScroller = new JScrollPane(message_panel);
    artistDescriptionScroller.setOpaque(false);
    artistDescriptionScroller.getViewport().setOpaque(false);

    artistDescriptionScroller.setBorder(new EmptyBorder(6, 10, 10, 0));
    artistDescriptionScroller.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

    // The current children are kept before removeAll, so searchArtistHideStory can put the search
    // screen back exactly as it was.
    searchPanelComponents = getComponents();

    removeAll();

    // The close button is created only once and reused for later stories, placed at the top right
    // inside the insets.
    if(closeArtistStoryButton == null)
    {
      // Add close button.

      closeArtistStoryButton =
        GroupWorkspaceMenu.createRolloverButton(
          UIManager.getIcon("InsightInternalWindow.closeIcon"), null, CMD_CLOSE_ARTIST_STORY, gMenu);
    }
    closeArtistStoryButton.setLocation(getWidth() - ins.right - closeArtistStoryButton.getWidth(), r.y);

    // Display the story.

    artistDescriptionScroller.setLocation(r.x, closeArtistStoryButton.getY() + closeArtistStoryButton.getHeight() + V_SPACING);
    artistDescriptionScroller.setSize(r.width, getHeight() - ins.bottom - artistDescriptionScroller.getY());
    artistDescriptionScroller.doLayout();

    add(closeArtistStoryButton);
    add(artistDescriptionScroller);

    SimpleComponent.refreshLayout(artistDescriptionScroller);

    // The message panel is laid out again after the scroller is added.
    message_panel.doLayout();//re-layout, important!!

    repaint();
  }


  /**
   * Hides the artist story and restores the search panel.
   */
  protected void searchArtistHideStory()
  {
    // Only the story widgets are removed. The saved search components are then added back in their
    // saved order, which also restores their painting order.
    remove(artistDescriptionScroller);
    remove(closeArtistStoryButton);

    boolean found_remove_input = false;

    for(int irc = 0; searchPanelComponents != null && irc < searchPanelComponents.length; irc++)
    {
      found_remove_input = (searchPanelComponents[irc] == speedSearchTextField) && (found_remove_input == false);
      add(searchPanelComponents[irc]);
    }

    if(found_remove_input)
    {
      speedSearchTextField.selectAll();
      speedSearchTextField.requestFocus();
    }

    repaint();
  }


  /**
   * Creates a JList from the objects supplied.
   *
   * @param list The objects to be made into the model.
   * @param listSelectionMode Either SINGLE_SELECTION, SINGLE_INTERVAL_SELECTION or MULTIPLE_INTERVAL_SELECTION.
   * @param theListWidth The width available for the list.
   * @return The created JList.
   */
  protected JList createUniqueList(Object[] list, int listSelectionMode, int theListWidth)
  {
	EmptyBorder eb = new EmptyBorder(0, 3, 0, 3);

	Insets ins = eb.getBorderInsets();

	// The list width subtracts the 3-pixel border on each side and another 22 pixels. For example,
	// 200 becomes 200 - 3 - 3 - 22 = 172.
	int listWidth = theListWidth - ins.left - ins.right - 22;

    JList unique_list = new JList(list);

    unique_list.setSelectionMode(listSelectionMode);

    // This handler listens to every list it builds: selection changes drive the select button, and
    // double-clicks run the selection search.
    unique_list.addListSelectionListener(this);
    unique_list.addMouseListener(this);

    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      unique_list.setFont(InsightResourceBundleManager.getInstance().getInsightResourceBundle().getFont("D_BUTTON_FONT"));
	}
	else
	{
	  unique_list.setFont(CollectionConfiguration.BUTTON_FONT);
	}
    unique_list.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
    unique_list.setBackground(CollectionConfiguration.TEXT_COLOR);
    unique_list.setBorder(eb);

    // Fix the unique list's size.

    unique_list.setSize(listWidth, unique_list.getHeight());

    // The cell width is fixed to the width just set, so long values do not widen the list beyond
    // the menu column.
    unique_list.setFixedCellWidth(unique_list.getWidth());

    unique_list.setAutoscrolls(false);

    return unique_list;
  }


  /**
   * Returns the current bounds of this component with the insets factored in.
  * @return facored bounds
  */
  protected Rectangle getInnerBounds()
  {
    // Every screen builder measures from this rectangle, so all absolute positions are relative to
    // the inner area, not the raw component bounds.
    return SimpleComponent.getInnerBounds(this);
  }
}
