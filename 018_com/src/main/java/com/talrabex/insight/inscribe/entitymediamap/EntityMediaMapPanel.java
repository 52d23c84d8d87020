/*
 * Builds a two-sided editor that links entity records on the west side to media records on the
 * east side. Each side runs its own paged search through a search controller, and each batch of
 * results becomes thumbnails, reused by map object where possible and registered with the
 * EntityMediaMap. Clicking a thumbnail makes it the anchor, and clicking a thumbnail on the other
 * side then asks for confirmation and creates or severs a mapping, after which updateView rebuilds
 * the split viewers. Each map change reaches mapStateAltered, which sets Undo and Save to match
 * the map's change history. Construction must finish initComponents before the delayed initial
 * load of both sides, and entityTypesBox must hold a selected type before any entity query is
 * built.
 */
package com.talrabex.insight.inscribe.entitymediamap;

import com.talrabex.insight.client.PagingControlPanel;
import com.talrabex.insight.client.PagingControlPanelListener;
import com.talrabex.insight.client.layouts.DynamicGridLayout;
import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.EntitySearchController;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedePreferences;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWindowListener;
import com.talrabex.insight.inscribe.MediaSearchController;
import com.talrabex.insight.inscribe.ResultsController;
import com.talrabex.insight.inscribe.SearchListener;
import com.talrabex.insight.inscribe.editor.ThumbnailViewPanel;
import com.talrabex.insight.inscribe.layouts.VerticalStackResizeWidthLayout;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeywordsFieldCriterion;
import com.talrabex.insight.server.OrphanSearchFieldCriterion;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.EntityType;
import com.talrabex.insight.server.inscribe.MediaSearchQuery;
import com.talrabex.insight.server.inscribe.MediaSearchResult;

import java.awt.Color;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The main Panel in the EntityMediaMapWindow.  This class uses an
 * EntityMediaMap to maintain a state and is responsible for responding
 * to map listeners and updating the UI appropriately.
 */

public class EntityMediaMapPanel extends ManyToManyMapPanel
							  implements ManyToManyMapListener,
										 MedeWindowListener,
										 DocumentListener,
										 KeyListener,
										 ItemListener,
										 SearchListener,
										 PagingControlPanelListener  {

	/////////////////////////////////////////////////
	/*                 Constants                   */
	/////////////////////////////////////////////////
	protected final static int BUTTON_WIDTH = 80;
	protected final static int BUTTON_HEIGHT = 20;

	/**
	 * Action command strings that actionPerformed compares against. initComponents ties the entity
	 * commands to the west-side buttons and the media commands to the east-side buttons.
	 */
	protected final static String COMMAND_GET_ORPHANED_OBJECTS = "command-get-orphaned-entities";
	protected final static String COMMAND_GET_ALL_OBJECTS = "command-get-all-entities";
	protected final static String COMMAND_FIND_OBJECTS = "command-find-entities";

	protected final static String COMMAND_GET_ORPHANED_IMAGES = "command-get-orphaned-media";
	protected final static String COMMAND_GET_ALL_IMAGES = "command-get-all-media";
	protected final static String COMMAND_FIND_IMAGES = "command-find-media";

	/**
	 * actionPerformed accepts this command and does nothing with it, and no button in this class
	 * is created with it.
	 */
	protected final static String COMMAND_CHANGE_FIELDS = "command-change-fields";
	protected final static String COMMAND_UNDO = "command-undo";
	protected final static String COMMAND_SAVE = "command-save";
	protected final static String COMMAND_CLOSE = "command-close";
	/**
	 * Static, so it is shared by every instance. Once a user declines in isMapChangeConfirmed to
	 * keep the confirmation dialog, later map changes in any panel skip confirmation.
	 */
	protected static boolean CHANGE_CONFIRM_DIALOG_ACTIVE = true;
	
	/////////////////////////////////////////////////
	/*               Member Variables              */
	/////////////////////////////////////////////////
	// - - - - - - PARENT WINDOWS/DIALOGS - - - - - -
	protected EntityMediaMapWindow window;

	// - - - - - - - ENTITY MAP MANAGER - - - - - - -
	protected EntityMediaMap manager;

	// - - - - - - - - - DEBUGGING - - - - - - - - -
	public static void debugOut(String msg) {
		// Logs at Debug.MEDIUM. Use the two-argument form for any other level.
		debugOut(msg, Debug.MEDIUM);
	}
	public static void debugOut(String msg, int level) {
		// The class-name prefix marks which panel wrote the message in the shared debug output.
		Debug.debugOut("EntityMediaMapPanel: " + msg, level);
	}

	// - - - - - - - - - LAYOUT - - - - - - - - - -
	protected int HEADER_HEIGHT = 0;
	/**
	 * calculateSideBounds reserves these heights below each side's results area, for its button
	 * panel and for the progress strip. HEADER_HEIGHT is overwritten in initComponents from the
	 * records label.
	 */
	protected int BUTTON_PANEL_HEIGHT = 77;
	protected int PROGRESS_PANEL_HEIGHT = 23;

	/**
	 * Plain panels whose only job is to draw a black line around a side's header, results area and
	 * button panel. doLayout sizes them to cover all three.
	 */
	protected JPanel entitiesLineBorder;
	protected JPanel mediaLineBorder;

	protected JLabel entityRecordsLabel;
	protected JLabel mediaRecordsLabel;
	protected JLabel entityRecCountLabel;
	protected JLabel mediaRecCountLabel;

	protected JPanel entityButtonsPanel;
	protected JButton showOrphanEntButton;
	protected JButton showAllEntButton;
	protected JButton findEntButton;
	protected JComboBox findEntFieldBox;
	protected JTextField findEntTextField;

	protected JPanel mediaButtonsPanel;

	/**
	 * Each side has its own paging control. Its start and length feed that side's search
	 * controller, and its page changes arrive in pageChanged.
	 */
	protected PagingControlPanel entityPagingCtrl = null;
	protected PagingControlPanel mediaPagingCtrl = null;

	protected JButton showOrphanMedButton;
	protected JButton showAllMedButton;
	protected JButton findMedButton;
	protected JComboBox findMedCritBox;
	protected JTextField findMedTextField;

	/**
	 * Holds EntityType objects. The selected item decides the entity type of every entity query,
	 * and selection changes drive itemStateChanged.
	 */
	protected JComboBox entityTypesBox;

	protected JButton undoButton;
	protected JButton saveButton;
	protected JButton closeButton;

	// - - - - - - - RESULTS/PROGRESS - - - - - - - -
	protected ResultsController entityRC;
	/**
	 * Each side owns a results controller. Its progress panel is added over that side's viewer
	 * while a search runs and is removed again in searchFinished.
	 */
	protected ResultsController mediaRC;

	// - - - - - - - - - SEARCHES - - - - - - - - -
	protected EntitySearchQuery entitySearchQuery;
	/**
	 * Current query for each side. The show and find methods rebuild it, and it is reused
	 * unchanged when only the page changes.
	 */
	protected MediaSearchQuery mediaSearchQuery;

	/**
	 * Both controllers report back to this same panel, which tells their callbacks apart by
	 * comparing the source argument against these two references.
	 */
	protected EntitySearchController entitySearchController;
	protected MediaSearchController mediaSearchController;

	/**
	 * Stays false while initComponents fills entityTypesBox, so a selection event fired during
	 * that fill updates the field list without starting searches.
	 */
	protected boolean isInitialized = false;

	/////////////////////////////////////////////////
	/*                Constructors                 */
	/////////////////////////////////////////////////

	/**
	 * Constructor.
	 */
	public EntityMediaMapPanel(EntityMediaMapWindow window,
							   EntityMediaMap manager) {

		// Passes the map to the base panel before this class keeps its own typed reference to the
		// same object.
		super(manager);

		this.window = window;
		this.manager = manager;

		// Registering as map listener and window listener routes change notices to mapStateAltered
		// and close requests to windowClosing.
		manager.addManyToManyMapListener(this);
		window.addWindowListener(this);

		// Separate controllers give each side an independent progress panel, so both searches can
		// show progress at the same time.
		entityRC = new ResultsController(MedeResources.THUMBNAIL_VIEW_PROGRESS_LABEL, false, false);
		mediaRC = new ResultsController(MedeResources.THUMBNAIL_VIEW_PROGRESS_LABEL, false, false);

		// Each controller's progress panel is wired to receive that controller's progress, so
		// entity and media progress never mix.
		entitySearchController = new EntitySearchController();
		entitySearchController.addSearchListener(this);
		entitySearchController.addResultsProgressListener(entityRC.getResultsProgressPanel());

		mediaSearchController = new MediaSearchController();
		mediaSearchController.addSearchListener(this);
		mediaSearchController.addResultsProgressListener(mediaRC.getResultsProgressPanel());

		// Remove the return button
		splitViewPanel.remove(returnButton);

		// Builds and adds every child component. An entity type selection event can fire inside
		// this call, before isInitialized becomes true.
		initComponents();
		
		// schedule an initial load of entities and media
		SwingUtilities.invokeLater(
			new Runnable() {
				// Runs later on the event dispatch thread, after the constructor has returned. The
				// half-second sleep happens on that same thread before both loads start.
				public void run() {
					
					// wait half a second before the initial load
					try{ Thread.sleep(500); }
					catch(Exception e) {}

					// Both loads start with reset paging and build their queries from the type
					// selected in entityTypesBox, so a type must be selected by this point.
					showAllEntities();
					showAllMedia();
				}
			}
		);		
	}
	
	/**
	 * Creates the header labels, both paging controls, the per-side button panels, the entity type
	 * box and the undo, save and close buttons. Positions are left to doLayout. The order matters:
	 * findEntFieldBox must exist before entityTypesBox gets its first item, because that item's
	 * selection event fills the field box.
	 */
	protected void initComponents() {

		setBorder(new EmptyBorder(5, 5, 2, 5));

		entityRecordsLabel = MedeComponentFactory.createLabel(MedeResources.ENTITY_RECORDS);
		entityRecordsLabel.setBorder(new EmptyBorder(2, 4, 0, 0));

		mediaRecordsLabel = MedeComponentFactory.createLabel(MedeResources.MEDIA_RECORDS);
		mediaRecordsLabel.setBorder(new EmptyBorder(2, 4, 0, 0));

		// Read from the label right after creation, before any layout, so it is whatever height
		// the label has at that moment. calculateSideBounds and doLayout use it as the header
		// band.
		HEADER_HEIGHT = entityRecordsLabel.getHeight();

		add(entityRecordsLabel);
		add(mediaRecordsLabel);

		entityRecCountLabel = MedeComponentFactory.createLabel("");
		entityRecCountLabel.setBorder(new EmptyBorder(2, 0, 0, 4));;

		mediaRecCountLabel = MedeComponentFactory.createLabel("");
		mediaRecCountLabel.setBorder(new EmptyBorder(2, 0, 0, 4));;

		add(entityRecCountLabel);
		add(mediaRecCountLabel);

		//--EntityButtons------------------------------------------
		entityPagingCtrl = new PagingControlPanel(
			50,
			MedeComponentFactory.createImageButton(ThumbnailViewPanel.FIRST_PAGE_ARROW,
				ThumbnailViewPanel.ROLLOVER_FIRST_PAGE_ARROW,
				ThumbnailViewPanel.ROLLOVER_FIRST_PAGE_ARROW,
				ThumbnailViewPanel.DISABLED_ARROW,
				null),

			MedeComponentFactory.createImageButton(ThumbnailViewPanel.LEFT_ARROW,
				ThumbnailViewPanel.ROLLOVER_LEFT_ARROW,
				ThumbnailViewPanel.ROLLOVER_LEFT_ARROW,
				ThumbnailViewPanel.DISABLED_ARROW,
				null),

			MedeComponentFactory.createImageButton(ThumbnailViewPanel.RIGHT_ARROW,
				ThumbnailViewPanel.ROLLOVER_RIGHT_ARROW,
				ThumbnailViewPanel.ROLLOVER_RIGHT_ARROW,
				ThumbnailViewPanel.DISABLED_ARROW, null),

			MedeComponentFactory.createImageButton(ThumbnailViewPanel.LAST_PAGE_ARROW,
				ThumbnailViewPanel.ROLLOVER_LAST_PAGE_ARROW,
				ThumbnailViewPanel.ROLLOVER_LAST_PAGE_ARROW,
				ThumbnailViewPanel.DISABLED_ARROW, null),

			MedeResources.PAGE_DATA_COMPLETE, MedeResources.PAGE_DATA_COMPLETE_PL,
			MedeResources.ENTITIES_RANGE_DATA, MedeResources.NO_ENTITIES,

			4, 4);


		// Set the panel ui params
		entityPagingCtrl.setOpaque(true);
		entityPagingCtrl.setBackground(MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND);
		entityPagingCtrl.setFont(MedeMetalTheme.TEXT_FONT);
		entityPagingCtrl.setForeground(MedeMetalTheme.TEXT_COLOR);

		entityPagingCtrl.setBorder(new CompoundBorder(
				BorderFactory.createLineBorder(MedeMetalTheme.TEXT_COLOR),
				new EmptyBorder(1, 5, 1, 0)));

		// Listen for page changes in the panel
		entityPagingCtrl.addPagingControlPanelListener(this);

		// Each button registers this panel as its action listener, so clicks arrive in
		// actionPerformed keyed by the command string.
		showOrphanEntButton =
			MedeComponentFactory.createRolloverButton(MedeResources.SHOW_ORPHANED_ENTITIES,
													  COMMAND_GET_ORPHANED_OBJECTS,
													  this);

		showAllEntButton =
			MedeComponentFactory.createRolloverButton(MedeResources.SHOW_ALL,
													  COMMAND_GET_ALL_OBJECTS,
													  this);

		findEntButton =
			MedeComponentFactory.createRolloverButton(MedeResources.FIND,
													  COMMAND_FIND_OBJECTS,
													  this,
													  0);
		// Find starts disabled. insertUpdate and removeUpdate enable it only while the text field
		// holds text, which also makes Enter on an empty field do nothing.
		findEntButton.setEnabled(false);

		// Left empty here. itemStateChanged fills it with the Field objects of the selected entity
		// type, and findEntities casts the selection back to Field.
		findEntFieldBox = MedeComponentFactory.createDropDown();

		findEntTextField = MedeComponentFactory.createTextField();

		// The document listener keeps the Find button in step with the text, and the key listener
		// turns Enter into a Find click.
		findEntTextField.getDocument().addDocumentListener(this);
		findEntTextField.addKeyListener(this);

		// Holds the west paging control, buttons, field box and text field. doLayout gives it the
		// west side's width and BUTTON_PANEL_HEIGHT.
		entityButtonsPanel = new EntityMediaMapPanelClosure2(this, null);

		entityButtonsPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
		entityButtonsPanel.setOpaque(false);

		entityButtonsPanel.add(entityPagingCtrl);
		entityButtonsPanel.add(showOrphanEntButton);
		entityButtonsPanel.add(showAllEntButton);
		entityButtonsPanel.add(findEntButton);
		entityButtonsPanel.add(findEntFieldBox);
		entityButtonsPanel.add(findEntTextField);

	//--MediaButtons-------------------------------------------

		mediaPagingCtrl = new PagingControlPanel(
			50,
			MedeComponentFactory.createImageButton(ThumbnailViewPanel.FIRST_PAGE_ARROW,
				ThumbnailViewPanel.ROLLOVER_FIRST_PAGE_ARROW,
				ThumbnailViewPanel.ROLLOVER_FIRST_PAGE_ARROW,
				ThumbnailViewPanel.DISABLED_ARROW,
				null),

			MedeComponentFactory.createImageButton(ThumbnailViewPanel.LEFT_ARROW,
				ThumbnailViewPanel.ROLLOVER_LEFT_ARROW,
				ThumbnailViewPanel.ROLLOVER_LEFT_ARROW,
				ThumbnailViewPanel.DISABLED_ARROW,
				null),

			MedeComponentFactory.createImageButton(ThumbnailViewPanel.RIGHT_ARROW,
				ThumbnailViewPanel.ROLLOVER_RIGHT_ARROW,
				ThumbnailViewPanel.ROLLOVER_RIGHT_ARROW,
				ThumbnailViewPanel.DISABLED_ARROW, null),

			MedeComponentFactory.createImageButton(ThumbnailViewPanel.LAST_PAGE_ARROW,
				ThumbnailViewPanel.ROLLOVER_LAST_PAGE_ARROW,
				ThumbnailViewPanel.ROLLOVER_LAST_PAGE_ARROW,
				ThumbnailViewPanel.DISABLED_ARROW, null),

			MedeResources.PAGE_DATA_COMPLETE, MedeResources.PAGE_DATA_COMPLETE_PL,
			MedeResources.MEDIA_RANGE_DATA, MedeResources.NO_MEDIA,

			4, 4);

		// Set the panel ui params

		mediaPagingCtrl.setOpaque(true);
		mediaPagingCtrl.setBackground(MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND);
		mediaPagingCtrl.setBorder(new CompoundBorder(
				BorderFactory.createLineBorder(MedeMetalTheme.TEXT_COLOR),
				new EmptyBorder(1, 5, 1, 0)));

		mediaPagingCtrl.setFont(MedeMetalTheme.TEXT_FONT);
		mediaPagingCtrl.setForeground(MedeMetalTheme.TEXT_COLOR);

		// Listen for page changes in the panel
		mediaPagingCtrl.addPagingControlPanelListener(this);

		showOrphanMedButton =
			MedeComponentFactory.createRolloverButton(MedeResources.SHOW_ORPHANED_MEDIA,
													  COMMAND_GET_ORPHANED_IMAGES,
													  this);

		showAllMedButton =
			MedeComponentFactory.createRolloverButton(MedeResources.SHOW_ALL,
													  COMMAND_GET_ALL_IMAGES,
													  this);

		findMedButton =
			MedeComponentFactory.createRolloverButton(MedeResources.FIND,
													  COMMAND_FIND_IMAGES,
													  this,
													  0);
		findMedButton.setEnabled(false);

		// findMedia matches these three strings one by one, so a choice added here needs its own
		// branch there, or Find does nothing for it.
		findMedCritBox =
			MedeComponentFactory.createDropDown(
				new String[] { MedeResources.MEDIUM_ID,
							   MedeResources.KEYWORD,
							   MedeResources.FILENAME });

		findMedTextField = MedeComponentFactory.createTextField();
		findMedTextField.getDocument().addDocumentListener(this);
		findMedTextField.addKeyListener(this);

		mediaButtonsPanel = new EntityMediaMapPanelClosure3(this, null);

		mediaButtonsPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
		mediaButtonsPanel.setOpaque(false);

		mediaButtonsPanel.add(mediaPagingCtrl);
		mediaButtonsPanel.add(showOrphanMedButton);
		mediaButtonsPanel.add(showAllMedButton);
		mediaButtonsPanel.add(findMedButton);
		mediaButtonsPanel.add(findMedCritBox);
		mediaButtonsPanel.add(findMedTextField);

	//-----------------------------------------------
		entityTypesBox =  MedeComponentFactory.createDropDown();
		// The listener is attached before any item is added. With a standard combo box model, the
		// first addItem selects that type, and its event already reaches itemStateChanged.
		entityTypesBox.addItemListener(this);

		// Only independent types are offered, because types whose isDependent is true are skipped.
		// A null list leaves the box empty.
		List<EntityType> accessibleMediaPublishedEntityTypes = manager.getAccessibleMediaPublishedEntityTypes();
		for(int i = 0; accessibleMediaPublishedEntityTypes != null && i < accessibleMediaPublishedEntityTypes.size(); i++) {
			EntityType et = accessibleMediaPublishedEntityTypes.get(i);
			if(!et.isDependent())
				entityTypesBox.addItem(et);
		}

		add(entityTypesBox);

		undoButton = MedeComponentFactory.createRolloverButton(MedeResources.UNDO, COMMAND_UNDO, this);
		// Undo and Save stay disabled until mapStateAltered finds change history on the map.
		undoButton.setEnabled(false);
		add(undoButton);

		saveButton = MedeComponentFactory.createRolloverButton(MedeResources.SAVE, COMMAND_SAVE, this);
		saveButton.setEnabled(false);
		add(saveButton);

		closeButton = MedeComponentFactory.createRolloverButton(MedeResources.CLOSE, COMMAND_CLOSE, this);
		add(closeButton);

		add(entityButtonsPanel);
		add(mediaButtonsPanel);

		entitiesLineBorder = new JPanel();
		entitiesLineBorder.setBorder(BorderFactory.createLineBorder(Color.black));

		mediaLineBorder = new JPanel();
		mediaLineBorder.setBorder(BorderFactory.createLineBorder(Color.black));

		add(entitiesLineBorder);
		add(mediaLineBorder);

		// Set last, so that only entity type changes made after construction trigger the reloads
		// in itemStateChanged.
		isInitialized = true;

	}

	/**
	 * Splits the usable width into two equal sides with a 10 px gap. For example, width 810 with
	 * left and right insets of 5 gives sideWidth (810-5-5-10)/2 = 395, and the east side starts at
	 * 5+395+10 = 410. The east width is computed as the remainder, so with width 811 the west side
	 * stays 395 and the east side gets 396.
	 */
	public void calculateSideBounds() {

		Insets insets = getInsets();

		// divide up horizontal width of panel between sides for search
		// results and associated map contents
		int sideWidth = ((getWidth() - insets.left - insets.right - 10) / 2);
		// Height left after the header, the button panel, a 10 px margin and the progress strip.
		// For example, height 600, insets 5 and 2 and HEADER_HEIGHT 0 give 600-7-0-77-10-23 = 483.
		int sideHeight = (getHeight() - insets.top - insets.bottom - HEADER_HEIGHT - BUTTON_PANEL_HEIGHT - 10 - PROGRESS_PANEL_HEIGHT);

		// set bounds of west search results thumbview
		setWestSideBounds(new Rectangle(insets.left,
										insets.top + HEADER_HEIGHT,
										sideWidth,
										sideHeight));

		// set bounds of east search results thumbview
		setEastSideBounds(new Rectangle(getWestSideBounds().x + getWestSideBounds().width + 10,
										getWestSideBounds().y,
										getWidth() - insets.right - 10 - getWestSideBounds().x
										- getWestSideBounds().width, sideHeight));
	}

	/**
	 * Sets the bounds of panel components.
	 */
	public void doLayout() {
		// The base layout runs first. Every placement below is derived from getWestSideBounds and
		// getEastSideBounds rather than computed again.
		super.doLayout();

		Insets insets = getInsets();
		int x = insets.left;
		int y = insets.top;

			// west results record count
			entityRecCountLabel.setSize(entityRecCountLabel.getPreferredSize());
			// Right-aligns the count label to the side's right edge at the top inset. With west x
			// 5 and width 395, a 60 px label sits at x 340.
			entityRecCountLabel.setLocation(getWestSideBounds().x + getWestSideBounds().width -
				entityRecCountLabel.getWidth(), y);

			// east results record count
			mediaRecCountLabel.setSize(mediaRecCountLabel.getPreferredSize());
			mediaRecCountLabel.setLocation(getEastSideBounds().x + getEastSideBounds().width
													- mediaRecCountLabel.getWidth(), y);

			// west results label
			entityRecordsLabel.setSize(entityRecordsLabel.getPreferredSize());
			// The records label takes whatever width the count label leaves. In the example above
			// that is 395-60 = 335, so the two labels never overlap.
			entityRecordsLabel.setBounds(
				getWestSideBounds().x,
				y,
				(getWestSideBounds().width) - entityRecCountLabel.getWidth(),
				entityRecordsLabel.getHeight());

			// east results label
			mediaRecordsLabel.setSize(mediaRecordsLabel.getPreferredSize());
			mediaRecordsLabel.setBounds(
				getEastSideBounds().x,
				y,
				(getEastSideBounds().width) - mediaRecCountLabel.getWidth(),
				mediaRecordsLabel.getHeight());

		//West buttons
		entityButtonsPanel.setLocation(getWestSideBounds().x, getWestSideBounds().y + getWestSideBounds().height);
		// The button panel sits directly under its side's results area and is exactly
		// BUTTON_PANEL_HEIGHT tall.
		entityButtonsPanel.setSize(getWestSideBounds().width, BUTTON_PANEL_HEIGHT);
		entityButtonsPanel.doLayout();

		//Media Buttons
		mediaButtonsPanel.setLocation(getEastSideBounds().x, getEastSideBounds().y + getEastSideBounds().height);
		mediaButtonsPanel.setSize(getEastSideBounds().width, BUTTON_PANEL_HEIGHT);
		mediaButtonsPanel.doLayout();

		// Border lines around results views and associated buttons
		entitiesLineBorder.setBounds(entityRecordsLabel.getX(), entityRecordsLabel.getY(), getWestSideBounds().width,
			getWestSideBounds().height + HEADER_HEIGHT + BUTTON_PANEL_HEIGHT);

		// The outline starts at the records label and spans header, results area and button panel,
		// so its height is side height + HEADER_HEIGHT + BUTTON_PANEL_HEIGHT.
		mediaLineBorder.setBounds(mediaRecordsLabel.getX(), mediaRecordsLabel.getY(), getEastSideBounds().width,
			getEastSideBounds().height + HEADER_HEIGHT + BUTTON_PANEL_HEIGHT);

		// Entity type box and undo/save/close buttons
		int tableFilterButtonsX = getWestSideBounds().x;
		// The bottom row sits 5 px below the entity outline. It shares one y for the type box and
		// all three buttons.
		int tableFilterButtonsY = (entitiesLineBorder.getY() + entitiesLineBorder.getHeight()) + 5;

		// Buttons are placed right to left from the east side's right edge, each 90 px further
		// left. With east x 410 and width 395, close is at 725, save at 635 and undo at 545.
		int xPos = getEastSideBounds().x + getEastSideBounds().width - BUTTON_WIDTH;
		closeButton.setBounds(xPos, tableFilterButtonsY, BUTTON_WIDTH, BUTTON_HEIGHT);
		xPos -= BUTTON_WIDTH + 10;
		saveButton.setBounds(xPos, tableFilterButtonsY, BUTTON_WIDTH, BUTTON_HEIGHT);
		xPos -= BUTTON_WIDTH + 10;
		undoButton.setBounds(xPos, tableFilterButtonsY, BUTTON_WIDTH, BUTTON_HEIGHT);
		// The type box fills from the west edge to 10 px short of undo. In the example that is
		// 545-10-5 = 530 px wide.
		entityTypesBox.setBounds(getWestSideBounds().x, tableFilterButtonsY,
			undoButton.getX() - 10 - getWestSideBounds().x, BUTTON_HEIGHT);
		entityTypesBox.doLayout();

		// Fixed height for both progress panels. Their width is half of the viewer they cover.
		int progressPanelHeight = 80;

		// center entity results progress over the viewer showing entities
		if (entityRC.getResultsProgressPanel() != null) {
			int progX = 0;
			int progY = 0;
			int progWidth = 0;

			// When the split view targets the west side, the progress panel centers over the
			// bottom split viewer, whose bounds are converted from its parent's coordinates into
			// this panel's. Otherwise it centers over the west side.
			if ((currentMode == SPLIT_MODE) && (targetSide == WEST_SIDE)) {
				Rectangle splitBottomViewerBounds = SwingUtilities.convertRectangle(splitBottomViewer.getParent(), splitBottomViewer.getBounds(), this);
				progWidth = splitBottomViewerBounds.width / 2;
				progX = splitBottomViewerBounds.x + ((splitBottomViewerBounds.width - progWidth) / 2);
				progY = splitBottomViewerBounds.y + ((splitBottomViewerBounds.height - progressPanelHeight) / 2);
			} else {
				// With west x 5, width 395 and height 483, progWidth is 197, progX is
				// 5+(395-197)/2 = 104, and progY is the side's y + (483-80)/2 = y+201.
				progWidth = getWestSideBounds().width / 2;
				progX = (getWestSideBounds().x + ((getWestSideBounds().width - progWidth) / 2));
				progY = (getWestSideBounds().y + ((getWestSideBounds().height - progressPanelHeight) / 2));
			}
			entityRC.getResultsProgressPanel().setBounds(progX, progY, progWidth, progressPanelHeight);
			entityRC.getResultsProgressPanel().doLayout();
		}

		// center media results progress over the viewer showing media
		if (mediaRC.getResultsProgressPanel() != null) {
			int progX = 0;
			int progY = 0;
			int progWidth = 0;

			// Same centering for the media panel, using the bottom split viewer only when the
			// split view targets the east side.
			if ((currentMode == SPLIT_MODE) && (targetSide == EAST_SIDE)) {
				Rectangle splitBottomViewerBounds = SwingUtilities.convertRectangle(splitBottomViewer.getParent(), splitBottomViewer.getBounds(), this);
				progWidth = splitBottomViewerBounds.width / 2;
				progX = splitBottomViewerBounds.x + ((splitBottomViewerBounds.width - progWidth) / 2);
				progY = splitBottomViewerBounds.y + ((splitBottomViewerBounds.height - progressPanelHeight) / 2);
			} else {
				progWidth = getEastSideBounds().width / 2;
				progX = (getEastSideBounds().x + ((getEastSideBounds().width - progWidth) / 2));
				progY = (getEastSideBounds().y + ((getEastSideBounds().height - progressPanelHeight) / 2));
			}
			mediaRC.getResultsProgressPanel().setBounds(progX, progY, progWidth, progressPanelHeight);
			mediaRC.getResultsProgressPanel().doLayout();
		}
	}


	/////////////////////////////////////////////////
	/*            Search Query Methods             */
	/////////////////////////////////////////////////
	public EntitySearchQuery getEntitySearchQuery() {

		// Each call builds a fresh query, so criteria added by earlier finds never carry over. The
		// type ID is cast from the selected combo item, which must not be null.
		EntitySearchQuery searchQuery = new EntitySearchQuery();
		int entityTypeID = ((EntityType)entityTypesBox.getSelectedItem()).getEntityTypeID();
		searchQuery.setEntityTypeID(entityTypeID);
				
		// Caption fields and sort fields come from the user's preferences for this entity type.
		searchQuery.setCaptionFields(MedePreferences.getInstance()
										.getEntityPreferencesCaptionFields(((EntityType)entityTypesBox.getSelectedItem()).getEntityTypeID()));

		searchQuery.setSortFields(MedePreferences.getInstance().getEntityPreferencesSortFields(entityTypeID));

		return searchQuery;
	}

	public MediaSearchQuery getMediaSearchQuery() {

		// Each media query starts with this one fixed ResolutionSize criterion. The show and find
		// methods add their own criteria on top of it.
		MediaSearchQuery searchQuery = new MediaSearchQuery();

		FieldCriterion naturalCriterion = new FieldCriterion();
		naturalCriterion.booleanOperator = 1;
		naturalCriterion.setField(new Field(-1, "ResolutionSize", 2));
		naturalCriterion.relationship = 1;
		naturalCriterion.setEquivalence(new StringCriterionValue("0"));
		searchQuery.addFieldCriterion(naturalCriterion);

		return searchQuery;
	}

	/////////////////////////////////////////////////
	/*               Page Listener                 */
	/////////////////////////////////////////////////
	public void reloadEntityPage() {
		// Unlike showAllEntities, this keeps the current query and paging position, so it
		// refetches the same page.
		startEntitySearch();
	}

	public void reloadMediaPage() {
		startMediaSearch();
	}

	public void populateEntityPage(List entityList) {
		// Thumbnails currently in the top split viewer join the reuse pool, so a result already
		// shown there keeps its thumbnail object.
		List newThumbs = getEntityThumbnails(entityList, splitTopViewer.getThumbnails(), true);
		populateWestViewer(newThumbs);
	}

	public void populateMediaPage(List mediaList) {
		List newThumbs = getMediaThumbnails(mediaList, splitTopViewer.getThumbnails(), true);
		populateEastViewer(newThumbs);
	}

	/////////////////////////////////////////////////
	/*                   Searches                  */
	/////////////////////////////////////////////////
	protected void startEntitySearch() {
		startEntitySearch(false);
	}

	protected void startEntitySearch(boolean reset) {
		// Paging goes back to the start only for a new query. Page changes pass false to keep the
		// requested page.
		if(reset) {
			entityPagingCtrl.reset();
		}
		// Paging stays disabled until receiveResults re-enables it, so a page click can't start
		// another search while one is loading.
		entityPagingCtrl.setEnabled(false);

		// Any running entity search is stopped before the viewers are cleared and the controller
		// gets a new query and page.
		entitySearchController.stopSearch();

		// If the anchor sits on the west side, its thumbnails are about to be discarded, so the
		// view is reset first.
		if(anchorSide == WEST_SIDE) {
			resetView();
		}

		if((currentMode == SPLIT_MODE) && (targetSide == WEST_SIDE)) {
			splitBottomViewer.removeAllThumbnails();
		}

		westViewer.removeAllThumbnails();

		entityRC.getResultsProgressPanel().setRepaintImmediately(true);
		// Inserting at index 0 puts the progress panel first in Swing's z-order, so it paints over
		// the viewer beneath it. searchFinished removes it again.
		add(entityRC.getResultsProgressPanel(), 0);
		entityRC.getResultsProgressPanel().clearProgress();

		// Lays out the newly added progress panel over the right viewer before the search begins
		// reporting.
		doLayout();

		// Query and page must be set before startSearch, which runs with whatever the controller
		// holds at that moment.
		entitySearchController.setSearchQuery(entitySearchQuery);
		entitySearchController.setPage(entityPagingCtrl.getStart(), entityPagingCtrl.getLength());
		entitySearchController.startSearch();

	}

	protected void startMediaSearch() {
		startMediaSearch(false);
	}

	protected void startMediaSearch(boolean reset) {
		if(reset) {
			mediaPagingCtrl.reset();
		}
		mediaPagingCtrl.setEnabled(false);

		mediaSearchController.stopSearch();

		if(anchorSide == EAST_SIDE) {
			resetView();
		}

		if((currentMode == SPLIT_MODE) && (targetSide == EAST_SIDE)) {
			splitBottomViewer.removeAllThumbnails();
		}

		eastViewer.removeAllThumbnails();

		mediaRC.getResultsProgressPanel().setRepaintImmediately(true);
		add(mediaRC.getResultsProgressPanel(), 0);
		mediaRC.getResultsProgressPanel().clearProgress();
		doLayout();

		mediaSearchController.setMediaSearchQuery(mediaSearchQuery);
		// The media search also receives the current entity query, so a change of entity type
		// affects the next media search as well. itemStateChanged reloads the media page for this
		// reason.
		mediaSearchController.setEntitySearchQuery(entitySearchQuery);
		mediaSearchController.setPage(mediaPagingCtrl.getStart(), mediaPagingCtrl.getLength());
		mediaSearchController.startSearch();

	}

	/////////////////////////////////////////////////
	/*                 View Control                */
	/////////////////////////////////////////////////

	/**
	 * Updates the view.
	 */
	protected void updateView(){
		updateView(false);
	}

	/**
	 * Updates the view.
	 * @param full - not used
	 */
	protected void updateView(boolean full){

		// Rebuilds the split viewers around the current anchor. The side viewers are repopulated
		// only when switching into NORMAL_MODE. The top viewer gets the anchor's mapped targets,
		// all of them selected, and the bottom viewer gets the rest, followed by the count labels.
		deselectAllThumbnails();

		// Captured before the top viewer is cleared, so its thumbnails can be reused when the
		// mapped targets are rebuilt.
		List availableThumbnails = splitTopViewer.getThumbnails();
		splitTopViewer.removeAllThumbnails();
		splitBottomViewer.removeAllThumbnails();

		splitTopViewer.refreshLayout();
		splitBottomViewer.refreshLayout();

		// repopulate side viewers only on mode change
		if ((currentMode == NORMAL_MODE) && (lastMode != NORMAL_MODE)) {
			populateWestViewer(westThumbnails);
			populateEastViewer(eastThumbnails);
		}

		// rebuild top (highlighted) and bottom (target(s) of anchor) viewers only
		setTargets();

		if (anchorThumbnail != null && anchorViewer != null) {
			anchorThumbnail.select(true, true);
			anchorThumbnail.getViewer().scrollToThumbnail(anchorThumbnail);

			// The type of the first mapping decides whether entity or media thumbnails are built
			// for the whole list.
			List targetMappings = theMap.getMappingsList(anchorThumbnail.getMapObject());
			List availableTargetThumbnails = targetThumbnails;

			List curMappingThumbnails = null;
			if (targetMappings != null && targetMappings.size() > 0) {
				Object obj = targetMappings.get(0);

				if (obj instanceof EntitySearchResult) {
					curMappingThumbnails = getEntityThumbnails(targetMappings, availableThumbnails, true);
				} else if (obj instanceof MediaSearchResult) {
					curMappingThumbnails = getMediaThumbnails(targetMappings, availableThumbnails, true);
				}

				boolean newList = false;
				for (int i = 0; curMappingThumbnails != null && i < curMappingThumbnails.size(); i++) {
					MappedThumbnail curThumb = (MappedThumbnail) curMappingThumbnails.get(i);

					// copy to a new list before adding thumbnails missing from the target list
					if (!availableTargetThumbnails.contains(curThumb)) {

						if (!newList) {
							availableTargetThumbnails = new Vector(availableTargetThumbnails);
							newList = true;
						}
						availableTargetThumbnails.add(curThumb);
					}
				}
			}

			// The same candidate list goes to both viewers. true asks getThumbnails for the top
			// viewer's share and false for the bottom viewer's.
			splitTopViewer.populate(getThumbnails(availableTargetThumbnails, targetMappings, true));
			splitTopViewer.selectAllThumbnails(true, false);

			splitBottomViewer.populate(getThumbnails(availableTargetThumbnails, targetMappings, false));

			selectionCntLabel.setText(getSelectionCountText(splitTopViewer.getThumbnailCount(), targetSide));

			if (targetSide == WEST_SIDE) {
				// Available count is the side's total record count minus the mapped count shown.
				// For example, 120 entities with 3 mapped gives 117.
				availableCntLabel.setText(getAvailableCountText(entitySearchController.getTotalRecordCount() - splitTopViewer.getThumbnailCount(), targetSide));
			} else {
				availableCntLabel.setText(getAvailableCountText(mediaSearchController.getTotalRecordCount() - splitTopViewer.getThumbnailCount(), targetSide));
			}
			lastAnchorThumbnail = anchorThumbnail;
		}

		doLayout();
	}

	/////////////////////////////////////////////////
	/*                   Thumbnails                */
	/////////////////////////////////////////////////
	public List getEntityThumbnails(List entityList) {
		return getEntityThumbnails(entityList, null, true);
	}

	public List getEntityThumbnails(List entityList, List existingThumbList, boolean reuseExisting) {

		// The result list keeps input order and has one thumbnail per result. A null entityList
		// yields an empty list.
		List thumbList = new Vector(entityList == null ? 0 : entityList.size());

		// collect the existing entity thumbnails for reuse
		List existingEntityThumbs = reuseExisting ? getWestThumbnails() : null;

		// The reuse pool is the west thumbnails plus any entity thumbnails from existingThumbList
		// not already in it.
		if (existingEntityThumbs != null) {
			for (int i = 0; existingThumbList != null && i < existingThumbList.size(); i++) {
				if (existingThumbList.get(i) instanceof EntityMapThumbnail && !existingEntityThumbs.contains(existingThumbList.get(i))) {
					existingEntityThumbs.add(existingThumbList.get(i));
				}
			}
		}

		EntityMapThumbnail entityThumb = null;
		for (int i = 0; entityList != null && i < entityList.size(); i++) {
			entityThumb = null;
			EntitySearchResult curResult = (EntitySearchResult)entityList.get(i);
			// Each result is registered with the map manager, whether its thumbnail ends up reused
			// or new.
			manager.addEntitySearchResult(curResult);

			// grab the previous version of the thumbnail
			for (int j = 0; existingEntityThumbs != null && j < existingEntityThumbs.size(); j++) {
				// Linear scan in which the first thumbnail whose map object matches wins. No match
				// leads to a new thumbnail below.
				if (((EntityMapThumbnail)existingEntityThumbs.get(j)).mapObjectEquals(curResult)) {
					entityThumb = (EntityMapThumbnail)existingEntityThumbs.get(j);
					break;
				}
			}

			// otherwise create a brand new one
			entityThumb = entityThumb == null ? new EntityMapThumbnail(this, curResult) : entityThumb;
			// Same thumbnail object that was found, or the new one, so one entity maps to one
			// thumbnail in the pool.
			thumbList.add(entityThumb);
		}
		return thumbList;
	}

	public List getMediaThumbnails(List mediaList) {
		return getMediaThumbnails(mediaList, null, true);
	}

	public List getMediaThumbnails(List mediaList, List existingThumbList, boolean reuseExisting) {

		// Mirrors getEntityThumbnails for media, drawing its reuse pool from the east thumbnails
		// and MediaThumbnail entries.
		List thumbList = new Vector(mediaList == null ? 0 : mediaList.size());

		// collect the existing media thumbnails for reuse
		List existingMediaThumbs = reuseExisting ?  getEastThumbnails() : null;

		 if (existingMediaThumbs != null) {
			 for (int i = 0; existingThumbList != null && i < existingThumbList.size(); i++) {
				 if (existingThumbList.get(i) instanceof MediaThumbnail && !existingMediaThumbs.contains(existingThumbList.get(i))) {
					 existingMediaThumbs.add(existingThumbList.get(i));
				 }
			 }
		 }

		MediaThumbnail mediaThumb = null;
		for (int i = 0; mediaList != null && i < mediaList.size(); i++) {
			mediaThumb = null;
			MediaSearchResult curResult = (MediaSearchResult)mediaList.get(i);
			// Registers each media result with the map manager before its thumbnail is looked up
			// or created.
			manager.addMediaSearchResult(curResult);

			// grab the previous version of the thumbnail
			for (int j = 0; existingMediaThumbs != null && j < existingMediaThumbs.size(); j++) {
				if (((MediaThumbnail)existingMediaThumbs.get(j)).mapObjectEquals(curResult)) {
					mediaThumb = (MediaThumbnail)existingMediaThumbs.get(j);
					break;
				}
			}

			// otherwise create a brand new one
			mediaThumb = mediaThumb == null ? new MediaThumbnail(this, curResult, true, false, true, null) : mediaThumb;
			thumbList.add(mediaThumb);
		}
		return thumbList;
	}

	public String getMappedThumbnailKey(MappedThumbnail thumb) {

		// Builds a key from type and ID, for example "Entity-42" or "Medium-7". Any other
		// thumbnail type gets null.
		if (thumb instanceof EntityMapThumbnail) {
			return "Entity-" + ((EntityMapThumbnail)thumb).getEntityID();
		} else if (thumb instanceof MediaThumbnail) {
			return "Medium-" + ((MediaThumbnail)thumb).getMediaID();
		}
		return null;
	}

	/////////////////////////////////////////////////
	/*                Event Handling                */
	/////////////////////////////////////////////////
	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the command string. Commands not listed here fall through to the base
		// panel's handler.
		String command = e.getActionCommand();
		debugOut("Received action: " + command);

		if (command.equals(COMMAND_CHANGE_FIELDS)){
			// field changes are ignored
		} else if (command.equals(COMMAND_CLOSE)){
			window.closeWindow();
		} else if (command.equals(COMMAND_UNDO)){
			undo();
		} else if (command.equals(COMMAND_SAVE)){
			save();
		// Actions for populating entity thumbnails
		} else if (command.equals(COMMAND_GET_ALL_OBJECTS)) {
			showAllEntities();
		} else if (command.equals(COMMAND_GET_ORPHANED_OBJECTS)) {
			showOrphanedEntities();
		} else if (command.equals(COMMAND_FIND_OBJECTS)) {
			findEntities();
		// Actions for populating media thumbnails
		} else if (command.equals(COMMAND_GET_ALL_IMAGES)) {
			showAllMedia();
		} else if (command.equals(COMMAND_GET_ORPHANED_IMAGES)){
			showOrphanedMedia();
		} else if (command.equals(COMMAND_FIND_IMAGES)) {
			findMedia();
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Reverts the map's last change and then re-anchors the view on one of the two affected
	 * records, so the user sees where the undo landed. With nothing to undo, only the buttons are
	 * refreshed.
	 */
	protected void undo() {
		// remove the record from the map
		MapRecord change = manager.undoLastChange();

		// Runs even when the returned change is null, so the Undo and Save buttons always reflect
		// the remaining history.
		mapStateAltered(change);

		if(change != null) {

			MappedThumbnail removeThumb = null;
			MappedThumbnailViewer removeViewer = null;

			// A record may hold the entity and the medium in either order, so each is picked by
			// type from objectA or objectB.
			EntitySearchResult westThumb =
				change.getObjectA() instanceof EntitySearchResult ?
				(EntitySearchResult)change.getObjectA() : (EntitySearchResult)change.getObjectB();

			MediaSearchResult eastThumb =
				change.getObjectA() instanceof MediaSearchResult ?
				(MediaSearchResult)change.getObjectA() : (MediaSearchResult)change.getObjectB();

			// With no anchor, or an entity anchor, the entity thumbnail is re-anchored and the
			// east viewer is searched for the affected thumbnail. A media anchor reverses the
			// sides.
			if (anchorThumbnail == null || anchorThumbnail instanceof EntityMapThumbnail) {
				// grab the anchor thumbnail to the west side
				removeThumb = westViewer.getThumbnail(westThumb);
				removeViewer = eastViewer;
			} else if (anchorThumbnail instanceof MediaThumbnail) {
				// grab the anchor thumbnail to the east side
				removeThumb = eastViewer.getThumbnail(eastThumb);
				removeViewer = westViewer;
			}

			// can occur if the anchor thumbnail doesn't exist in the viewers or if anchor caused by thumbnail in "available" viewer bottom panel
			if (removeThumb == null) {
				// Fallback when the preferred side has no thumbnail: the west viewer is tried
				// first, then the east. If both fail, no view change happens.
				removeThumb = westViewer.getThumbnail(westThumb);
				if (removeThumb != null) {
					removeViewer = eastViewer;
				} else {
					// can occur if the anchor thumbnail doesn't exist in the viewers
					removeThumb = eastViewer.getThumbnail(eastThumb);
					if (removeThumb != null) {
						removeViewer = westViewer;
					}
				}
			}

			if (removeThumb != null) {
				// click the anchor thumbnail (represents in effect the side we are working on)
				anchorThumbnail = null;
				// Clearing the anchor first makes this press take the no-anchor branch of
				// thumbnailPressed, so removeThumb becomes the new anchor.
				thumbnailPressed(removeThumb , 1);

				// The affected thumbnail is looked up from objectB in the viewer opposite the new
				// anchor.
				MappedThumbnail affectedThumb = removeViewer.getThumbnail(change.getObjectB());
				if (affectedThumb != null) {
					boolean init = affectedThumb.isSelected();
					// Inverts the thumbnail's selection and scrolls to it, and the runnable below
					// restores the original state on a later event cycle.
					affectedThumb.select(!init, false);
					removeViewer.scrollToThumbnail(affectedThumb);

					SwingUtilities.invokeLater(
						new Runnable() {
							public void run() {
								affectedThumb.select(init, false);
							}
						}
					);
				}
			}
		}
	}

	/**
	 * Gets all the entities.
	 */
	public void showAllEntities() {
		// Replaces the query and resets paging, so results start from the first page.
		entitySearchQuery = getEntitySearchQuery();
		startEntitySearch(true);
	}

	/**
	 * Gets all the orphaned entities.
	 */
	public void showOrphanedEntities() {
		entitySearchQuery = getEntitySearchQuery();
		// The orphan criterion is added on top of the base entity query.
		entitySearchQuery.addFieldCriterion(new OrphanSearchFieldCriterion(1));
		startEntitySearch(true);
	}

	/**
	 * Finds entities.
	 */
	public void findEntities() {
		String rawCriterion = findEntTextField.getText();
		Field field = (Field)findEntFieldBox.getSelectedItem();

		// Does nothing unless there is text and a field is selected. Whitespace-only text still
		// counts as text here.
		if (rawCriterion != null && rawCriterion.length() > 0 && field != null) {
			entitySearchQuery = getEntitySearchQuery();
			FieldCriterion criterion = new FieldCriterion();
			criterion.booleanOperator = 1;
			criterion.setField(field);
			criterion.relationship = 2;
			criterion.setEquivalence(new StringCriterionValue(rawCriterion));
			entitySearchQuery.addFieldCriterion(criterion);
			startEntitySearch(true);
		}
	}

	/**
	 * Gets all the images or medium.
	 */
	public void showAllMedia() {
		mediaSearchQuery = getMediaSearchQuery();
		startMediaSearch(true);
	}

	/**
	 * Gets all images or medium with no associated entities.
	 */
	public void showOrphanedMedia() {
		mediaSearchQuery = getMediaSearchQuery();
		mediaSearchQuery.addFieldCriterion(new OrphanSearchFieldCriterion(1));
		startMediaSearch(true);
	}

	/**
	 * Finds the image or media.
	 */
	public void findMedia() {
		String criterionType = (String)findMedCritBox.getSelectedItem();
		// The selected string picks one of three query builders. A selection matching none of them
		// starts no search.
		if (criterionType.equals(MedeResources.MEDIUM_ID)) {
			try {
				// Long.parseLong does not trim, so " 42" fails while "42" becomes the criterion
				// value "42". A failure is only logged, and the previous media results stay.
				long mediumID = Long.parseLong(findMedTextField.getText());
				mediaSearchQuery = getMediaSearchQuery();

				FieldCriterion idCriterion = new FieldCriterion();
				idCriterion.booleanOperator = 1;
				idCriterion.setField(new Field(-1, "ImageID", 2));
				idCriterion.relationship = 1;
				idCriterion.setEquivalence(new StringCriterionValue(mediumID + ""));

				mediaSearchQuery.addFieldCriterion(idCriterion);
				startMediaSearch(true);
			} catch (NumberFormatException nfe) {
				debugOut("Unable to convert '" + findMedTextField.getText() + "' into a media ID.");
			}
		} else if (criterionType.equals(MedeResources.KEYWORD)) {
			// The keyword is trimmed but not checked for emptiness, so an all-space entry searches
			// with an empty keyword.
			String keyword = findMedTextField.getText().trim();

			mediaSearchQuery = getMediaSearchQuery();
			KeywordsFieldCriterion curCriterion = new KeywordsFieldCriterion();
			curCriterion.setEquivalence(new StringCriterionValue(keyword));
			// The keyword criterion is tied to the primary entity type from EntityManager, not to
			// the type selected in entityTypesBox.
			mediaSearchQuery.setKeywordCriterion(curCriterion, EntityManager.getInstance().getPrimaryEntityType().getEntityTypeID());

			startMediaSearch(true);
		} else if (criterionType.equals(MedeResources.FILENAME)) {
			String filename = null;
			try {
				// URL-encodes the trimmed name, so "my file.jpg" becomes "my+file.jpg". UTF-8
				// support is required of every Java platform.
				filename = URLEncoder.encode(findMedTextField.getText().trim(), "UTF-8");
			} catch (UnsupportedEncodingException uee) {
				// do nothing.
			}
			mediaSearchQuery = getMediaSearchQuery();

			FieldCriterion filenameCriterion = new FieldCriterion();
			filenameCriterion.booleanOperator = 1;
			filenameCriterion.setField(new Field(-1, "Filename", 1));
			filenameCriterion.relationship = 2;
			filenameCriterion.setEquivalence(new StringCriterionValue(filename));

			mediaSearchQuery.addFieldCriterion(filenameCriterion);

			startMediaSearch(true);
		}
	}

	/**
	 * Invoked when an attribute changes in the DocumentModel of a text field.
	 */
	public void changedUpdate(DocumentEvent e) {}

	/**
	 * Invoked when an insert occurs in the DocumentModel of a text field.
	 */
	public void insertUpdate(DocumentEvent e) {
		// Only text inserts and removes change the Find buttons. changedUpdate reports attribute
		// changes, which leave the text as it was.
		if (e.getDocument() == findEntTextField.getDocument()) {
			findEntButton.setEnabled(findEntTextField.getText().length() > 0);
		} else if (e.getDocument() == findMedTextField.getDocument()) {
			findMedButton.setEnabled(findMedTextField.getText().length() > 0);
		}
	}

	/**
	 * Invoked when a remove occurs in the DocumentModel of a text field.
	 */
	public void removeUpdate(DocumentEvent e) {
		// Same rule as insertUpdate: Find is enabled exactly when its field is non-empty after the
		// edit.
		if (e.getDocument() == findEntTextField.getDocument()) {
			findEntButton.setEnabled(findEntTextField.getText().length() > 0);
		} else if (e.getDocument() == findMedTextField.getDocument()) {
			findMedButton.setEnabled(findMedTextField.getText().length() > 0);
		}
	}

	/**
	 * Called when a key is pressed in a text field.
	 */
	public void keyPressed(KeyEvent e) {}

	/**
	 * Called when a key is typed in a text field.
	 */
	public void keyTyped(KeyEvent e) {}

	/**
	 * Invoked when the user releases a key while focus is in a text field.
	 */
	public void keyReleased(KeyEvent e) {
		// Enter in a find field clicks that side's Find button, which does nothing while the
		// button is disabled.
		if (e.getSource() == findEntTextField) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				findEntButton.doClick();
			}
			// Each key release in either find field is consumed, not only Enter.
			e.consume();
		} else if (e.getSource() == findMedTextField) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				findMedButton.doClick();
			}
			e.consume();
		}
	}

	/**
	 * Responds to state changes for entity types box
	 */
	public void itemStateChanged(ItemEvent evt) {
		
		// Combo boxes also fire DESELECTED for the old item, so only the SELECTED event is acted
		// on.
		if(evt.getSource() == entityTypesBox && evt.getStateChange() == ItemEvent.SELECTED) {
			debugOut("Entity type selected: " + entityTypesBox.getSelectedItem());
			// The old type's fields are cleared before the new type's are added, so the field box
			// never mixes types.
			findEntFieldBox.removeAllItems();
			
			EntityType et = (EntityType)entityTypesBox.getSelectedItem();
			// The map manager is told the new type ID before any search runs.
			manager.setEntityTypeID(et.getEntityTypeID());
			
			// Offers each field returned by getEntityFieldsDeep, unwrapped from its EntityField. A
			// null list leaves the box empty.
			List ets = et.getEntityFieldsDeep();
			for(int i = 0; ets != null && i < ets.size(); i++) {
				Field field = ((EntityField)ets.get(i)).getField();
				findEntFieldBox.addItem(field);
			}
			// After construction, a type change reloads all entities with reset paging and
			// refetches the current media page under the new entity query.
			if(isInitialized) {
				showAllEntButton.doClick();
				reloadMediaPage();
			}
		}
	}

	/**
	 * Receives state altered notification.
	 * @param rec
	 */
	public void mapStateAltered(MapRecord rec) {
		// The record argument is ignored: both buttons simply follow the map's current change
		// history.
		undoButton.setEnabled(manager.hasChangeHistory());
		saveButton.setEnabled(manager.hasChangeHistory());
	}

	/**
	 * Asks the user if the window can be closed.
	 * @param window
	 */

	public boolean windowClosing(MedeWindow window) {
		// Close requests for other windows are allowed at once. For this panel's window, both
		// searches are stopped and the user is asked about unsaved changes.
		if (this.window == window) {
			entitySearchController.stopSearch();
			mediaSearchController.stopSearch();
			return areChangesHandled();
		}
		return true;
	}

	protected boolean areChangesHandled() {
		// With no change history the close goes ahead without a dialog.
		if(manager.hasChangeHistory()) {
			Object[] options = {
				MedeResources.YES_OPTION,
				MedeResources.NO_OPTION,
				MedeResources.CANCEL_OPTION
			};
			// Cancel is the preselected option, so pressing Enter keeps the window open.
			int response = JOptionPane.showOptionDialog(this,
												MedeResources.ENTITY_MEDIA_MAP_SAVE_CHANGES_WARNING,
												MedeResources.ENTITY_MEDIA_MAP_SAVE_CHANGES_TITLE,
												JOptionPane.YES_NO_CANCEL_OPTION,
												JOptionPane.WARNING_MESSAGE,
												null,
												options,
												MedeResources.CANCEL_OPTION);

			// Yes saves and allows the close only when the save succeeds. Cancel or closing the
			// dialog keeps the window open.
			if(response == JOptionPane.YES_OPTION) {
				// doClick runs actionPerformed, and thus save(), synchronously before the next
				// check.
				saveButton.doClick();
				// Allows the close only if the save cleared the history. A failed save leaves it
				// in place and keeps the window open.
				return !manager.hasChangeHistory();
			} else if(response == JOptionPane.NO_OPTION) {
				return true;
			} else {
				// Cancel, or closing the dialog, which returns JOptionPane.CLOSED_OPTION, keeps
				// the window open.
				return false;
			}
		}
		return true;
	}

	public void pageChanged(PagingControlPanel panel, int newPage) {
		// The new page number is not used here, because the search controllers read start and
		// length from the paging control.
		if(panel == entityPagingCtrl) {
			startEntitySearch();
		} else if(panel == mediaPagingCtrl) {
			startMediaSearch();
		}
	}

	/**
	 * Logs the start of a search.
	 * @param source
	 */
	public void searchStarted(Object source) {
		if(source == entitySearchController) {
			debugOut("Entity search started.");
		} else if(source == mediaSearchController) {
			debugOut("Media search started.");
		}
	}

	/**
	 *  Implementation of SearchListener interface.
	 */
	public void searchFinished(Object source) {
		if(source == entitySearchController) {
			debugOut("Entity search finished.");
			// Taking the progress panel out here undoes its insertion in startEntitySearch.
			remove(entityRC.getResultsProgressPanel());
			entityRC.getResultsProgressPanel().clearProgress();
		} else if(source == mediaSearchController) {
			debugOut("Media search finished.");
			remove(mediaRC.getResultsProgressPanel());
			mediaRC.getResultsProgressPanel().clearProgress();
		}
	}

	/**
	 *  Implementation of the SearchListener interface.
	 */
	public void receiveResults(Object[] batch, int totalCount, Object source) {
		if(source == entitySearchController) {
			debugOut("Receiving entity search results.");
			// The batch is turned into thumbnails, reusing existing ones, and the west viewer is
			// repopulated before the paging control learns the total.
			populateEntityPage(InsightUtilities.toVector(batch));
			entityPagingCtrl.setResultCount(totalCount);
			entityPagingCtrl.setEnabled(true);
			// "1" takes the singular text. Any other count, including 0, takes the plural.
			entityRecCountLabel.setText(totalCount + " " + (totalCount == 1 ? MedeResources.ENTITY_LC : MedeResources.ENTITY_LC_PL));
			// If the anchor is on the other side, the split viewers are rebuilt around it. If it
			// is on this side, its thumbnails were just replaced, so the view is reset instead.
			if(anchorViewer != westViewer) {
				updateView(true);
			} else {
				resetView();
			}
		} else if(source == mediaSearchController) {
			debugOut("Receiving media search results.");
			populateMediaPage(InsightUtilities.toVector(batch));
			mediaPagingCtrl.setResultCount(totalCount);
			mediaPagingCtrl.setEnabled(true);
			mediaRecCountLabel.setText(totalCount + " " + (totalCount == 1 ? MedeResources.MEDIUM_LC : MedeResources.MEDIUM_LC_PL));
			if(anchorViewer != eastViewer) {
				updateView(true);
			} else {
				resetView();
			}
		}
	}

	/**
	 * Called when a thumbnail is pressed, either in a viewer or in a
	 * search results.
	 * @param thumb that received the press event
	 * @param me the mouse event
	 */
	public void thumbnailPressed(MappedThumbnail thumb, MouseEvent me) {
		// Only the click count matters past this point. It tells a single click on the anchor,
		// which clears it, from repeated clicks.
		thumbnailPressed(thumb, me.getClickCount());
	}

	/**
	 * Perform additional handling when a thumbnail is clicked.
	 * @param thumb
	 * @param clickCount
	 */
	public void thumbnailPressed(MappedThumbnail thumb, int clickCount) {

		// temp var to store previous mode
		int origMode = currentMode;

		// mode to switch to; 0 when the anchor is cleared
		int newMode = 1;

		// case when no anchor thumbnail is set yet
		if (anchorThumbnail == null) {
			// No anchor yet: the pressed thumbnail and its viewer become the anchor.
			anchorThumbnail = thumb;
			anchorViewer = thumb.getViewer();
		} else if(thumb.getViewer() == anchorViewer) {
			// case when user clicks the same anchor thumb twice or a different anchor in the same viewer
			if(thumb == anchorThumbnail && clickCount == 1) {
				// clear the anchor
				anchorThumbnail = null;
				anchorViewer = null;
				lastAnchorThumbnail = null;
				// A single click on the current anchor clears it, and mode 0 is requested.
				newMode = 0;
			} else { // otherwise reassign the anchor thumbnail to the new one
				// A different thumbnail in the same viewer, or a multi-click on the anchor, moves
				// the anchor without touching the map.
				anchorThumbnail = thumb;
			}
		} else if (isMapChangeConfirmed(anchorThumbnail, thumb, thumb.isSelected())) {
			// sever the mapping if the thumbnail is selected
			if(thumb.isSelected()) {
				// A press on the other side toggles the mapping after confirmation. A selected
				// thumbnail means it is mapped now, so the mapping is removed, while an unselected
				// one gets mapped.
				theMap.setMapping(false, anchorThumbnail.getMapObject(), thumb.getMapObject());
			} else { // otherwise create the mapping
				theMap.setMapping(true, anchorThumbnail.getMapObject(), thumb.getMapObject());
			}
		}

		// Mode 1 is kept unless the anchor was just cleared. The view is then rebuilt for that
		// mode.
		switchMode(newMode);

		updateView();
	}

	public String getSelectionCountText(int count, int side) {
		if (side == WEST_SIDE) {
			// The singular message is used only for exactly 1. Zero uses the plural form.
			if (count == 1) {
				return MedeResources.get(MedeResources.ENTITY_MAPPED_MSG, count);
			} else {
				return MedeResources.get(MedeResources.ENTITY_MAPPED_MSG_PL, count);
			}
		} else {
			if (count == 1) {
				return MedeResources.get(MedeResources.MEDIUM_MAPPED_MSG, count);
			} else {
				return MedeResources.get(MedeResources.MEDIUM_MAPPED_MSG_PL, count);
			}
		}
	}

	public String getAvailableCountText(int count, int side) {
		if (side == WEST_SIDE) {
			if (count == 1) {
				return MedeResources.get(MedeResources.ENTITY_AVAILABLE_MSG, count);
			} else {
				return MedeResources.get(MedeResources.ENTITY_AVAILABLE_MSG_PL, count);
			}
		} else {
			if (count == 1) {
				return MedeResources.get(MedeResources.MEDIUM_AVAILABLE_MSG, count);
			} else {
				return MedeResources.get(MedeResources.MEDIUM_AVAILABLE_MSG_PL, count);
			}
		}
	}

	/**
	 * Get Layout for the MappedThumbnailViewPanels
	 * @param thumbMode: the thumbnail mode
	 * @return a vertical stack layout for mode 0, otherwise a grid layout
	 */

	public LayoutManager getThumbnailLayout(int thumbMode) {
		// West-side viewers stack thumbnails vertically. Any other value gets a grid layout.
		return (thumbMode == WEST_SIDE) ?
				new VerticalStackResizeWidthLayout() :
				new DynamicGridLayout(12, 12, 10, 10);
	}

	/**
	 * Save the changes.
	 */
	public void save() {
		debugOut("Save.", Debug.HIGH);
		debugOut("Changes detected? " + manager.hasChangeHistory());

		// With no change history nothing is sent, and only the cancel log is written.
		if(manager.hasChangeHistory()) {
			List changes = manager.getLatestChanges();
			// On success the history is cleared and the buttons are refreshed. On failure the
			// history stays, so Undo and Save remain available and a later close still prompts.
			if(manager.saveChanges(changes)) {
				manager.clearChangeHistory();
				mapStateAltered(null);
				InsightMede.showConfirmMessage(this,
										   MedeResources.ENT_MED_MAP_SAVE_CHANGES_SUCCESS_TITLE,
										   MedeResources.ENT_MED_MAP_SAVE_CHANGES_SUCCESS);
			} else {
				InsightMede.showMessage(this,
										   MedeResources.ENT_MED_MAP_SAVE_CHANGES_FAILED_TITLE,
										   MedeResources.ENT_MED_MAP_SAVE_CHANGES_FAILED);

			}
		}
		// Logs through cancel() whatever the outcome of the save.
		cancel();
	}

	/*
	 * Logs the cancel.
	 */
	public void cancel(){
		debugOut("Cancel.", Debug.HIGH);
	}

	/////////////////////////////////////////////////
	/*                  Validation                 */
	/////////////////////////////////////////////////

	protected boolean isMapChangeConfirmed(MappedThumbnail b1, MappedThumbnail b2, boolean isMapSevering) {
		// While the static flag is set, every map change needs confirmation. The message names
		// both thumbnails by toString, and sever or create wording follows isMapSevering.
		if(CHANGE_CONFIRM_DIALOG_ACTIVE) {
			String message =
				MedeResources.get(isMapSevering ?
								  MedeResources.MAP_SEVER_CONFIRMATION_MSG :
								  MedeResources.MAP_CREATE_CONFIRMATION_MSG,
								  new String [] {
									  b1.toString(), b2.toString()
								  });
			String title = isMapSevering ? MedeResources.MAP_SEVER_CONFIRMATION_MSG_TITLE : MedeResources.MAP_CREATE_CONFIRMATION_MSG_TITLE;
			ConfirmDialog validator = new ConfirmDialog(this, title, message);
			if (validator.isConfirmed()) {
				// A confirmed change also records whether the user wants to keep seeing the
				// dialog, which affects all panels through the static flag.
				CHANGE_CONFIRM_DIALOG_ACTIVE = validator.keepDialog();
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

}
