/*
 * Provides a Swing editor for mapping a collection server's object data records (west side) to
 * media records (east side), built on the generic many-to-many map edit component. The manager
 * supplies record lists, which two page sets split into pages. Each page becomes thumbnails that
 * reuse matching existing thumbnails where asked, and fills the west or east viewer. Pressing a
 * thumbnail makes it the anchor; pressing one on the other side maps or unmaps the pair after an
 * optional confirmation, and updateView then reselects the mapped thumbnails or fills the split
 * viewers. Field selection is applied on a worker thread that hands all Swing changes to the event
 * thread, and every reload raises the flushThumbnails flag for its duration.
 */
package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.VerticalStackResizeWidthLayout;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.admin.collserver.mediacreation.CcMediaBatch;
import com.talrabex.insight.admin.collserver.mediacreation.CsMediaGroup;
import com.talrabex.insight.admin.collserver.task.CcTaskItem;
import com.talrabex.insight.admin.manytomanymap.ManyToManyMapEditComponent;
import com.talrabex.insight.admin.manytomanymap.ManyToManyMapListener;
import com.talrabex.insight.admin.manytomanymap.MapRecord;
import com.talrabex.insight.admin.manytomanymap.MappedThumbnail;
import com.talrabex.insight.admin.manytomanymap.MappedThumbnailViewer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.client.layouts.DynamicGridLayout;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Serves as its own document, key and map listener: every text field made by createTextField
 * reports edits and key releases here, and the manager reports map changes to mapStateAltered.
 */
public class CcObjectMediaMappingEditComponent
	extends ManyToManyMapEditComponent
	implements DocumentListener, KeyListener, ManyToManyMapListener
{
	///////////////////////////////////////////
	//////////// Class Variables //////////////
	///////////////////////////////////////////

	protected static final Dimension DEFAULT_SIZE = new Dimension(800, 600);

	/**
	 * Both layouts are static, so every instance of this component hands out the same layout
	 * manager objects; getThumbnailLayout returns the object layout for the west side and the grid
	 * layout for any other side.
	 */
	protected static final LayoutManager OBJECT_THUMBNAIL_LAYOUT = new VerticalStackResizeWidthLayout();
	protected static final LayoutManager MEDIA_THUMBNAIL_LAYOUT = new DynamicGridLayout(12, 12, 10, 10);

	protected static final ImageIcon PASSIVE_PREV_PAGE_ICON = IconMaker.createImage("images/passive-prev-page-icon.gif");
	protected static final ImageIcon ROLLOVER_PREV_PAGE_ICON = IconMaker.createImage("images/rollover-prev-page-icon.gif");
	protected static final ImageIcon PASSIVE_NEXT_PAGE_ICON = IconMaker.createImage("images/passive-next-page-icon.gif");
	protected static final ImageIcon ROLLOVER_NEXT_PAGE_ICON = IconMaker.createImage("images/rollover-next-page-icon.gif");

	/**
	 * Action commands set on the buttons in initComponents; actionPerformed matches them by string
	 * equality, and any other command is passed to the superclass.
	 */
	protected static final String GET_ORPHANED_OBJECTS_COMMAND = "get-orphaned-objects-command";
	protected static final String GET_ALL_OBJECTS_COMMAND = "get-all-objects-command";
	protected static final String FIND_OBJECTS_COMMAND = "find-objects-command";

	protected static final String GET_ORPHANED_IMAGES_COMMAND = "get-orphaned-media-command";
	protected static final String GET_ALL_IMAGES_COMMAND = "get-all-media-command";
	protected static final String FIND_IMAGES_COMMAND = "find-media-command";

	protected static final String CHANGE_FIELDS_COMMAND = "change-fields-command";
	protected static final String UNDO_COMMAND = "undo-command";
	protected static final String PREV_OBJ_PAGE_COMMAND = "prev-object-page-command";
	protected static final String NEXT_OBJ_PAGE_COMMAND = "next-object-page-command";
	protected static final String PREV_IMG_PAGE_COMMAND = "prev-media-page-command";
	protected static final String NEXT_IMG_PAGE_COMMAND = "next-media-page-command";

	/**
	 * Whether to display the confirmation dialog when the user tries to map
	 * or sever an object-media mapping.  Subsequent instances of this
	 * class will not raise new dialogs once this has been set to false.
	 *
	 * @see #isMapChangeConfirmed
	 */
	protected static boolean CHANGE_CONFIRM_DIALOG_ACTIVE = true;

	///////////////////////////////////////////
	/////////// Instance Variables ////////////
	///////////////////////////////////////////

	protected int HEADER_HEIGHT = 0;
	/**
	 * Fixed heights subtracted from the panel height in calculateSideBounds and added back when
	 * doLayout sizes the line borders.
	 */
	protected int BUTTON_PANEL_HEIGHT = 77;
	protected int PROGRESS_PANEL_HEIGHT = 23;

	protected InsightAdministrator insightAdmin;
	protected CollectionServer server;
	protected CcObjectMediaMappingManager manager;
	/**
	 * The page sets hold the current object and media result lists and the page being shown, and
	 * can report which page holds a given record.
	 */
	protected PageContainer objectPageSet = new PageContainer("Object");
	protected PageContainer imagePageSet = new PageContainer("Image");
	protected CcObjectRecordFieldsSelector fieldSelectionPanel;
	protected CcObjectRecordFieldsSelectionDialog changeFieldsDialog;
	protected JPanel objectsLineBorder;
	protected JPanel imagesLineBorder;

	protected JLabel objectRecordsLabel;
	protected JLabel imageRecordsLabel;
	protected JLabel objectRecCountLabel;
	protected JLabel imageRecCountLabel;
	protected JPanel objectButtonsPanel;
	protected JButton showOrphanObjButton;
	protected JButton showAllObjButton;
	protected JButton findObjButton;
	protected JComboBox findObjFieldBox;
	protected JTextField findObjTextField;
	protected JPanel imageButtonsPanel;
	protected JButton showOrphanImgButton;
	protected JButton showAllImgButton;
	protected JButton findImgButton;
	protected JLabel findImgFieldBox;
	protected JTextField findImgTextField;
	protected JButton prevObjPageButton;
	protected JButton nextObjPageButton;
	protected JLabel objRangeDataLabel;
	protected JLabel objPageDataLabel;
	protected JPanel objPagingButtonsPanel;
	protected JButton prevImgPageButton;
	protected JButton nextImgPageButton;
	protected JLabel imgRangeDataLabel;
	protected JLabel imgPageDataLabel;
	protected JPanel imgPagingButtonsPanel;
	protected CcObjectMediaMappingProgessPanel progressPanel;
	protected JButton changeFieldsButton;
	protected JButton undoButton;

	/**
	 * Non-null from the start of an applyFields run until its final event-thread step calls
	 * clearApplyFieldsThread; while it is set, further applyFields calls do nothing.
	 */
	protected Thread applyFieldsThread;
	protected CcMediaThumbnailLoadManager loadManager;
	/**
	 * Raised just before each reload of the viewers and lowered right after it; other classes read
	 * it through flushThumbnails().
	 */
	protected boolean flushThumbnails = false;

	/**
	 * Marked complete by save and cancelled by cancel(true); both calls skip it when it is null.
	 */
	protected CcTaskItem objImgTaskItem = null;
	/**
	 * Maps "Object-<id>" or "Medium-<id>" keys to open detail windows, so each record has at most
	 * one detail window at a time.
	 */
	protected Map detailWindows = new TreeMap();

	///////////////////////////////////////////
	////////////  Static Methods //////////////
	///////////////////////////////////////////

	public static void debugOut(String message) {
		// Logs at the medium debug level with this class's name as prefix.
		debugOut(message, Debug.MEDIUM);
	}

	public static void debugOut(String message, int level) {
		Debug.debugOut("CcObjectMediaMappingEditComponent: " + message, level);
	}

	///////////////////////////////////////////
	////////// Constructor Methods ////////////
	///////////////////////////////////////////

	public CcObjectMediaMappingEditComponent(CcObjectMediaMappingManager manager, CcObjectRecordFieldsSelector fieldSelectionPanel) {
		// The superclass must be built with the manager first; the fields set next are read by
		// initComponents, which needs the manager for the media title and the progress listener.
		super(manager);

		this.server = manager.getServer();
		this.manager = manager;
		this.insightAdmin = server.getInsightAdministrator();
		this.fieldSelectionPanel = fieldSelectionPanel;
		// The selector is handed this component as well.
		this.fieldSelectionPanel.setObjectMediaMappingEditComponent(this);

		// Registered so mapStateAltered can keep the Undo button in step with the manager's change
		// history.
		manager.addManyToManyMapListener(this);

		initComponents();

		// Populating is deferred: the event thread starts a new thread that waits 500 ms and then
		// calls applyFields, which starts yet another worker, so the constructor returns before
		// any records are loaded.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Runnable applyLater = new Runnable() {
					public void run() {
						// Wait half a second before applying fields and populating the views.
						try {
							// An interrupted sleep is ignored, and applyFields still runs.
							Thread.sleep(500);
						} catch (Exception e) {
						}
						applyFields();
					}
				};
				new Thread(applyLater).start();
			}
		});


		// getLoadManager returns null until this line has run.
		loadManager = new CcMediaThumbnailLoadManager();
		loadManager.start();
	}

	///////////////////////////////////////////
	/////////////  Get Methods ////////////////
	///////////////////////////////////////////

	public CollectionServer getServer() {
		return server;
	}

	public CollectionServerNode getServerNode() {
		return server.getServerNode();
	}

	public void setTaskItem(CcTaskItem objImgTaskItem) {
		this.objImgTaskItem = objImgTaskItem;
	}

	public CcTaskItem getTaskItem() {
		return objImgTaskItem;
	}

	public CcObjectRecordFieldsSelector getFieldsSelector() {
		return fieldSelectionPanel;
	}

	public CcMediaThumbnailLoadManager getLoadManager() {
		return loadManager;
	}

	public boolean flushThumbnails() {
		return flushThumbnails;
	}

	public void setFlushThumbnails(boolean flushThumbnails) {
		this.flushThumbnails = flushThumbnails;
	}

	public String getMediaGroupTitle() {
		// Builds the title from the manager's media group: a group of name X gives Group "X", a
		// batch named B gives Batch "B", and any other kind gives an empty string, which
		// getWindowTitle checks for.
		if (manager.getMediaGroup() instanceof CsMediaGroup) {
			return ("Group \"" + ((CsMediaGroup) manager.getMediaGroup()).getName() + "\"");
		}
		else if (manager.getMediaGroup() instanceof CcMediaBatch) {
			return ("Batch \"" + ((CcMediaBatch) manager.getMediaGroup()).getBatchName() + "\"");
		}
		else {
			return "";
		}
	}

	public String getMediaRecordsTitle() {
		return getMediaGroupTitle() + " Media Records";
	}

	///////////////////////////////////////////
	/////////////////  Layout //////////////////
	///////////////////////////////////////////

	protected void initComponents() {
		// The 5,5,2,5 empty border set here becomes the insets used by calculateSideBounds and
		// doLayout.
		setSize(DEFAULT_SIZE);
		setBorder(new EmptyBorder(5,5,2,5));

		objectRecordsLabel = createLabel("Object Data Records");
		objectRecordsLabel.setBorder(new EmptyBorder(2, 4, 0, 0));
		imageRecordsLabel = createLabel(getMediaRecordsTitle());
		imageRecordsLabel.setBorder(new EmptyBorder(2, 4, 0, 0));

		// createLabel has already sized the label to its preferred size, so this reads the label's
		// preferred height; it must be set before calculateSideBounds subtracts it.
		HEADER_HEIGHT = objectRecordsLabel.getHeight();

		add(objectRecordsLabel);
		add(imageRecordsLabel);

		objectRecCountLabel = createLabel("");
		objectRecCountLabel.setBorder(new EmptyBorder(2, 0, 0, 4));
		imageRecCountLabel = createLabel("");
		imageRecCountLabel.setBorder(new EmptyBorder(2, 0, 0, 4));

		add(objectRecCountLabel);
		add(imageRecCountLabel);

		changeFieldsButton = createButton("Change data fields", CHANGE_FIELDS_COMMAND);
		add(changeFieldsButton);

		undoButton = createButton("Undo", UNDO_COMMAND);
		// Stays disabled until the manager reports a change history through mapStateAltered or an
		// image deletion.
		undoButton.setEnabled(false);
		add(undoButton);

		progressPanel = new CcObjectMediaMappingProgessPanel();
		add(progressPanel);
		// The manager reports its progress to this panel; cancel later calls progressPanel.cancel.
		manager.setProgressListener(progressPanel);


		prevObjPageButton = createImageButton(PASSIVE_PREV_PAGE_ICON, ROLLOVER_PREV_PAGE_ICON, ROLLOVER_PREV_PAGE_ICON, PREV_OBJ_PAGE_COMMAND, this);
		nextObjPageButton = createImageButton(PASSIVE_NEXT_PAGE_ICON, ROLLOVER_NEXT_PAGE_ICON, ROLLOVER_NEXT_PAGE_ICON, NEXT_OBJ_PAGE_COMMAND, this);
		objRangeDataLabel = createLabel(objectPageSet.getRangeData());
		objPageDataLabel = createLabel("");
		objPagingButtonsPanel = new CcObjectMediaMappingEditComponentClosure3(this, null);
		objPagingButtonsPanel.add(prevObjPageButton);
		objPagingButtonsPanel.add(nextObjPageButton);
		objPagingButtonsPanel.add(objRangeDataLabel);
		objPagingButtonsPanel.add(objPageDataLabel);


		showOrphanObjButton = createButton("Show Orphans", GET_ORPHANED_OBJECTS_COMMAND);
		showAllObjButton = createButton("Show All", GET_ALL_OBJECTS_COMMAND);
		findObjButton = createButton("Find", FIND_OBJECTS_COMMAND);
		// Enabled by insertUpdate and removeUpdate only while the search text field holds text.
		findObjButton.setEnabled(false);
		// Starts empty; applyFields fills it with the selected fields, and findObjects searches by
		// the chosen one.
		findObjFieldBox = new javax.swing.JComboBox();
		findObjTextField = createTextField();
		objectButtonsPanel = new CcObjectMediaMappingEditComponentClosure4(this, null);
		objectButtonsPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
		objectButtonsPanel.setOpaque(false);
		objectButtonsPanel.add(objPagingButtonsPanel);
		objectButtonsPanel.add(showOrphanObjButton);
		objectButtonsPanel.add(showAllObjButton);
		objectButtonsPanel.add(findObjButton);
		objectButtonsPanel.add(findObjFieldBox);
		objectButtonsPanel.add(findObjTextField);

		prevImgPageButton = createImageButton(PASSIVE_PREV_PAGE_ICON, ROLLOVER_PREV_PAGE_ICON, ROLLOVER_PREV_PAGE_ICON, PREV_IMG_PAGE_COMMAND, this);
		nextImgPageButton = createImageButton(PASSIVE_NEXT_PAGE_ICON, ROLLOVER_NEXT_PAGE_ICON, ROLLOVER_NEXT_PAGE_ICON, NEXT_IMG_PAGE_COMMAND, this);
		imgRangeDataLabel = createLabel(imagePageSet.getRangeData());
		imgPageDataLabel = createLabel("");
		imgPagingButtonsPanel = new CcObjectMediaMappingEditComponentClosure5(this, null);
		imgPagingButtonsPanel.add(prevImgPageButton);
		imgPagingButtonsPanel.add(nextImgPageButton);
		imgPagingButtonsPanel.add(imgRangeDataLabel);
		imgPagingButtonsPanel.add(imgPageDataLabel);


		showOrphanImgButton = createButton("Show Orphans", GET_ORPHANED_IMAGES_COMMAND);
		showAllImgButton = createButton("Show All", GET_ALL_IMAGES_COMMAND);
		findImgButton = createButton("Find", FIND_IMAGES_COMMAND);
		findImgButton.setEnabled(false);
		// A fixed label rather than a chooser, because findImages only ever searches by medium ID.
		findImgFieldBox = createLabel("Medium ID");
		findImgFieldBox.setBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.black), new EmptyBorder(0, 4, 0, 0)));
		findImgTextField = createTextField();
		imageButtonsPanel = new CcObjectMediaMappingEditComponentClosure6(this, null);
		imageButtonsPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
		imageButtonsPanel.setOpaque(false);
		imageButtonsPanel.add(imgPagingButtonsPanel);
		imageButtonsPanel.add(showOrphanImgButton);
		imageButtonsPanel.add(showAllImgButton);
		imageButtonsPanel.add(findImgButton);
		imageButtonsPanel.add(findImgFieldBox);
		imageButtonsPanel.add(findImgTextField);


		add(objectButtonsPanel);
		add(imageButtonsPanel);


		objectsLineBorder = new JPanel();
		objectsLineBorder.setBorder(BorderFactory.createLineBorder(Color.black));
		imagesLineBorder = new JPanel();
		imagesLineBorder.setBorder(BorderFactory.createLineBorder(Color.black));

		add(objectsLineBorder);
		add(imagesLineBorder);



		// Sets the paging labels and prev/next button states from the page sets before any results
		// arrive.
		updateObjectPageControls();
		updateImagePageControls();
	}

	public void calculateSideBounds() {
		Insets insets = getInsets();
		// With the 5,5,2,5 insets and an 800 by 600 panel, the west width is (800-5-5-10)/2 = 390;
		// the 10 is the gap between the sides.
		int westWidth = (getWidth() - insets.left - insets.right - 10) / 2;
		// For the same panel and a header height h, the side height is 600-5-2-h-77-10-23 = 483-h,
		// leaving room for the button panels, a 10 px gap and the progress row.
		int sideHeight = getHeight() - insets.top - insets.bottom - HEADER_HEIGHT - BUTTON_PANEL_HEIGHT - 10 - PROGRESS_PANEL_HEIGHT;

		setWestSideBounds(new Rectangle(insets.left,
										insets.top + HEADER_HEIGHT,
										westWidth,
										sideHeight));

		// The east side starts 10 px right of the west side and takes the remaining width: for 800
		// wide, x = 5+390+10 = 405 and width = 800-5-10-5-390 = 390.
		setEastSideBounds(new Rectangle(westSideBounds.x + westSideBounds.width + 10,
										getWestSideBounds().y,
										getWidth() - insets.right - 10 - getWestSideBounds().x - getWestSideBounds().width,
										sideHeight));
	}

	public void doLayout() {
		// The side bounds read below must already be set; the superclass layout runs first.
		super.doLayout();

		Insets insets = getInsets();
		int left = insets.left;
		int top = insets.top;

		// Position the record count labels.
		objectRecCountLabel.setSize(objectRecCountLabel.getPreferredSize());
		// Each count label is right-aligned to the top edge of its side, and the title label to
		// its left gets the rest of that side's width.
		objectRecCountLabel.setLocation(getWestSideBounds().x + getWestSideBounds().width
										- objectRecCountLabel.getWidth(),
										top);
		imageRecCountLabel.setSize(imageRecCountLabel.getPreferredSize());
		imageRecCountLabel.setLocation(getEastSideBounds().x + getEastSideBounds().width
									   - imageRecCountLabel.getWidth(),
									   top);

		// Position the top labels.
		objectRecordsLabel.setSize(objectRecordsLabel.getPreferredSize());
		objectRecordsLabel.setBounds(getWestSideBounds().x,
									 top,
									 getWestSideBounds().width - objectRecCountLabel.getWidth(),
									 objectRecordsLabel.getHeight());
		imageRecordsLabel.setSize(imageRecordsLabel.getPreferredSize());
		imageRecordsLabel.setBounds(getEastSideBounds().x,
									top,
									getEastSideBounds().width - imageRecCountLabel.getWidth(),
									imageRecordsLabel.getHeight());

		// Position the button panels.
		objectButtonsPanel.setLocation(getWestSideBounds().x,
									   getWestSideBounds().y + getWestSideBounds().height);
		// Each button panel sits directly under its side's viewer area, as wide as that side and
		// BUTTON_PANEL_HEIGHT tall.
		objectButtonsPanel.setSize(getWestSideBounds().width, BUTTON_PANEL_HEIGHT);
		// Laid out at once so its buttons follow the new size without waiting for validation.
		objectButtonsPanel.doLayout();

		imageButtonsPanel.setLocation(getEastSideBounds().x,
									  getEastSideBounds().y + getEastSideBounds().height);
		imageButtonsPanel.setSize(getEastSideBounds().width, BUTTON_PANEL_HEIGHT);
		imageButtonsPanel.doLayout();

		// Size the line borders in line with the label and button panels.
		objectsLineBorder.setBounds(objectRecordsLabel.getX(),
									objectRecordsLabel.getY(),
									getWestSideBounds().width,
									getWestSideBounds().height + HEADER_HEIGHT + BUTTON_PANEL_HEIGHT);
		imagesLineBorder.setBounds(imageRecordsLabel.getX(),
								   imageRecordsLabel.getY(),
								   getEastSideBounds().width,
								   getEastSideBounds().height + HEADER_HEIGHT + BUTTON_PANEL_HEIGHT);

		// Position the buttons and the progress panel beneath the line borders.
		int buttonRowX = getWestSideBounds().x;
		// The bottom row starts 5 px below the west line border.
		int buttonRowY = objectsLineBorder.getY() + objectsLineBorder.getHeight() + 5;

		// Each bottom button keeps its preferred width but never exceeds the combined width of
		// both sides and the 10 px gap.
		changeFieldsButton.setSize(Math.min(changeFieldsButton.getPreferredSize().width, getWestSideBounds().width + 10 + getEastSideBounds().width), changeFieldsButton.getPreferredSize().height);
		changeFieldsButton.setLocation(buttonRowX, buttonRowY);

		buttonRowX += (changeFieldsButton.getWidth() + 10);
		undoButton.setSize(Math.min(undoButton.getPreferredSize().width, getWestSideBounds().width + 10 + getEastSideBounds().width), undoButton.getPreferredSize().height);
		undoButton.setLocation(buttonRowX, buttonRowY);

		buttonRowX += (undoButton.getWidth() + 10);
		// The progress panel takes what is left of the row, up to the east side's right edge, at
		// the fixed progress height.
		progressPanel.setBounds(buttonRowX, buttonRowY, getEastSideBounds().x + getEastSideBounds().width - buttonRowX, PROGRESS_PANEL_HEIGHT);
	}

	public void loadObjectPageSet(List results) {
		// Loading new results always shows page 1, even when page 1 is already shown, because the
		// force flag bypasses the same-page check.
		objectPageSet.setResults(results);
		moveToObjectPage(1, true);
	}

	public void moveToObjectPage(int newPageNum) {
		moveToObjectPage(newPageNum, false);
	}

	public void moveToObjectPage(int newPageNum, boolean force) {
		// Without force, asking for the page already shown does nothing, so paging buttons and
		// undo do not rebuild an unchanged view.
		if (force || (objectPageSet.getPageNumber() != newPageNum)) {
			objectPageSet.setPage(newPageNum);
			updateObjectPageControls();
			// Object pages always get new thumbnails (checkOld false), while image pages reuse
			// existing east thumbnails for matching records.
			populateWestViewer(getObjectThumbnails(objectPageSet.getPage(), false));
		}
	}

	public void loadImagePageSet(List results) {
		loadImagePageSet(results, 1);
	}

	public void loadImagePageSet(List results, int pageNumber) {
		// Callers can keep the current page across a reload, as deleteImageRecord does, by passing
		// the page number taken before the new results replace the old ones.
		imagePageSet.setResults(results);
		moveToImagePage(pageNumber, true);
	}

	public void moveToImagePage(int newPageNum) {
		moveToImagePage(newPageNum, false);
	}

	public void moveToImagePage(int newPageNum, boolean force) {
		if (force || (imagePageSet.getPageNumber() != newPageNum)) {
			imagePageSet.setPage(newPageNum);
			updateImagePageControls();
			populateEastViewer(getImageThumbnails(imagePageSet.getPage(), true));
		}
	}

	public void updateObjectPageControls() {
		objPageDataLabel.setText(objectPageSet.getPageData());
		objRangeDataLabel.setText(objectPageSet.getRangeData());
		// Prev is enabled from page 2 on, Next until the last page; on page 1 of 3 only Next is
		// enabled, and on page 3 of 3 only Prev.
		prevObjPageButton.setEnabled(objectPageSet.getPageNumber() > 1);
		nextObjPageButton.setEnabled(objectPageSet.getPageNumber() < objectPageSet.getPageCount());
	}

	public void updateImagePageControls() {
		imgPageDataLabel.setText(imagePageSet.getPageData());
		imgRangeDataLabel.setText(imagePageSet.getRangeData());
		prevImgPageButton.setEnabled(imagePageSet.getPageNumber() > 1);
		nextImgPageButton.setEnabled(imagePageSet.getPageNumber() < imagePageSet.getPageCount());
	}

	protected void updateView() {
		updateView(false);
	}

	/**
	 * Refreshes the viewers: selects the anchor thumbnail and its mapped
	 * thumbnails, or fills the split viewers when in editing mode.
	 */
	protected void updateView(boolean force) {
		// Clears all selection and both split viewers first, so each pass rebuilds the selection
		// from the map alone.
		deselectAllThumbnails();

		splitTopViewer.removeAllThumbnails();
		splitBottomViewer.removeAllThumbnails();


		// Only when switching back into normal mode are the main viewers refilled from the stored
		// west and east thumbnails.
		if (currentMode == NORMAL_MODE && lastMode != NORMAL_MODE) {
			populateWestViewer(westThumbnails);
			populateEastViewer(eastThumbnails);
		}

		// The target state set by the inherited setTargets is what targetViewer, targetThumbnails
		// and targetSide refer to below.
		setTargets();

		if (anchorThumbnail != null && anchorViewer != null) {
			anchorThumbnail.select(true, true);
			anchorThumbnail.getViewer().scrollToThumbnail(anchorThumbnail);

			// The anchor's mapped records drive both modes; the list may be null or empty when the
			// anchor has no mappings.
			List list = theMap.getMappingsList(anchorThumbnail.getMapObject());

			if (currentMode == NORMAL_MODE) {
				// Make sure the correct page is being displayed.
				if ((force || (anchorThumbnail != lastAnchorThumbnail)) && (list != null) && (list.size() > 0)) {
					Object object = list.get(0);
					if (object instanceof CcObjectRecord) {
						moveToObjectPage(objectPageSet.getPageNumber(object));
					}
					else if (object instanceof CcMediaRecord) {
						moveToImagePage(imagePageSet.getPageNumber(object));
					}
				}

				// Selects the mapped thumbnails in the target viewer; the last argument is true
				// only on a new anchor or a forced refresh.
				targetViewer.selectThumbnails(list, true, false, (force || (anchorThumbnail != lastAnchorThumbnail)));
			}
			else {  // editing mode
				List objectThumbnails;
				// Starts as the inherited target list itself and is copied into a new Vector
				// before its first addition, so adding mapped thumbnails that are not yet present
				// never alters the inherited list.
				List newTargetThumbnails = targetThumbnails;
				boolean cloned = false;

				if ((list != null) && (list.size() > 0)) {
					Object object = list.get(0);
					objectThumbnails = null;

					if (object instanceof CcObjectRecord) {
						objectThumbnails = getObjectThumbnails(list, true);
					}
					else if (object instanceof CcMediaRecord) {
						objectThumbnails = getImageThumbnails(list, true);
					}

					for (int i=0; (objectThumbnails != null) && (i < objectThumbnails.size()); i++) {
						MappedThumbnail thumb = (MappedThumbnail) objectThumbnails.get(i);
						if (!newTargetThumbnails.contains(thumb)) {
							if (!cloned) {
								newTargetThumbnails = new Vector(newTargetThumbnails);
								cloned = true;
							}
							newTargetThumbnails.add(thumb);
						}
					}
				}

				// The top split viewer gets the thumbnails returned with the flag true and has all
				// of them selected; the bottom viewer gets those returned with the flag false.
				splitTopViewer.populate(getThumbnails(newTargetThumbnails, list, true));
				splitTopViewer.selectAllThumbnails(true, false);
				splitBottomViewer.populate(getThumbnails(newTargetThumbnails, list, false));

				// Update the count labels.
				selectionCntLabel.setText(getSelectionCountText(splitTopViewer.getThumbnailCount(), targetSide));

				if (targetSide == WEST_SIDE) {
					// Available counts are the side's total records minus the top viewer's count:
					// 120 objects with 3 shown on top give "117 objects available.".
					availableCntLabel.setText(getAvailableCountText(manager.getAllObjectRecords().size() - splitTopViewer.getThumbnailCount(), targetSide));
				}
				else {
					availableCntLabel.setText(getAvailableCountText(manager.getAllImageRecords().size() - splitTopViewer.getThumbnailCount(), targetSide));
				}
			}

			// Updated only when an anchor exists, so the next pass can tell whether the anchor
			// changed.
			lastAnchorThumbnail = anchorThumbnail;
		}

		doLayout();
	}

	public List getObjectThumbnails(List objectRecords) {
		return getObjectThumbnails(objectRecords, true);
	}

	/**
	 * Returns one thumbnail per record, in record order; an empty record list gives an empty list.
	 */
	public List getObjectThumbnails(List objectRecords, boolean checkOld) {
		List thumbnails = new Vector(objectRecords.size());
		List oldThumbs = (checkOld ? getWestThumbnails() : null);
		CcObjectRecordThumbnail objThumb = null;

		for (int i=0; i < objectRecords.size(); i++) {
			CcObjectRecord record = (CcObjectRecord) objectRecords.get(i);
			objThumb = null;

			// Linear search of the current west thumbnails for one whose map object equals the
			// record; a match is reused instead of building a new thumbnail.
			for (int j=0; (oldThumbs != null) && (j < oldThumbs.size()); j++) {
				objThumb = (CcObjectRecordThumbnail) oldThumbs.get(j);
				if (objThumb.mapObjectEquals(record)) {
					break;
				}
				// Reset after each miss so a failed search leaves null and a new thumbnail is
				// built below.
				objThumb = null;
			}

			if (objThumb == null) {
				objThumb = new CcObjectRecordThumbnail(this, record);
			}

			thumbnails.add(objThumb);
		}

		return thumbnails;
	}

	public List getImageThumbnails(List imageRecords) {
		return getImageThumbnails(imageRecords, true);
	}

	/**
	 * Works as getObjectThumbnails does, but searches the current east thumbnails and builds media
	 * thumbnails.
	 */
	public List getImageThumbnails(List imageRecords, boolean checkOld) {
		List thumbnails = new Vector(imageRecords.size());
		List oldThumbs = (checkOld ? getEastThumbnails() : null);
		CcMediaRecordThumbnail imgThumb = null;

		for (int i=0; i < imageRecords.size(); i++) {
			CcMediaRecord record = (CcMediaRecord) imageRecords.get(i);
			imgThumb = null;

			for (int j=0; (oldThumbs != null) && (j < oldThumbs.size()); j++) {
				imgThumb = (CcMediaRecordThumbnail) oldThumbs.get(j);
				if (imgThumb.mapObjectEquals(record)) {
					break;
				}
				imgThumb = null;
			}

			if (imgThumb == null) {
				imgThumb = new CcMediaRecordThumbnail(this, record);
			}

			thumbnails.add(imgThumb);
		}

		return thumbnails;
	}

	/**
	 * Object ID 42 gives "Object-42" and medium ID 42 gives "Medium-42", so the two kinds never
	 * share a key; any other thumbnail type gives null.
	 */
	public String getMappedThumbnailKey(MappedThumbnail thumbnail) {
		if (thumbnail instanceof CcObjectRecordThumbnail) {
			return ("Object-" + ((CcObjectRecordThumbnail) thumbnail).getObjectID());
		}
		else if (thumbnail instanceof CcMediaRecordThumbnail) {
			return ("Medium-" + (((CcMediaRecordThumbnail) thumbnail).getImageID()));
		}
		return null;
	}

	/**
	 * Opens at most one detail window per record: an unknown key creates, registers, shows and
	 * then starts loading a window, while a known key just selects the open window.
	 */
	public void showThumbnailDetails(MappedThumbnail thumbnail) {
		String windowKey = getMappedThumbnailKey(thumbnail);
		CcThumbnailDetailWindow window = (CcThumbnailDetailWindow) detailWindows.get(windowKey);

		if (window == null) {
			window = new CcThumbnailDetailWindow(this, thumbnail);
			detailWindows.put(windowKey, window);


			window.show();
			window.startLoading();
		}
		else {
			insightAdmin.setSelectedFrame(window);
		}
	}

	/**
	 * Removing the entry lets the next showThumbnailDetails for this record open a new window.
	 */
	public void windowClosed(CcThumbnailDetailWindow thumbnailDetailWindow) {
		detailWindows.remove(getMappedThumbnailKey(thumbnailDetailWindow.getThumbnail()));
	}

	public void closeDetailWindow(MappedThumbnail thumbnail) {
		String windowKey = getMappedThumbnailKey(thumbnail);
		CcThumbnailDetailWindow window = (CcThumbnailDetailWindow) detailWindows.get(windowKey);

		if (window != null) {
			window.close();
		}
	}

	public void closeAllDetailWindows() {
		// Closing works on an array copy, so the loop is unaffected if a window's close removes
		// its entry from detailWindows through windowClosed.
		Object[] windows = detailWindows.values().toArray();

		for (int i=0; i < windows.length; i++) {
			((CcThumbnailDetailWindow) windows[i]).close();
		}
	}

	public void deleteImageRecord(CcMediaRecordThumbnail thumbnail) {
		// Nothing happens unless the user confirms, since the dialog warns the delete cannot be
		// undone.
		if (isImageDeleteConfirmed(thumbnail)) {
			// The record is removed on the server first and then from the manager's local records.
			server.getCollectionServerConnector().removeImageRecord(manager.getUniqueCollectionID(), thumbnail.getImageRecord());
			manager.removeImageRecord(thumbnail.getImageRecord());

			// A deleted anchor would otherwise remain as the anchor after its record is gone.
			if (thumbnail.isAnchor()) {
				anchorThumbnail = null;
			}

			setFlushThumbnails(true);
			// The page number is taken before loadImagePageSet replaces the results, so the view
			// stays on the page that held the deleted record.
			loadImagePageSet(manager.getAllImageRecords(), imagePageSet.getPageNumber(thumbnail.getImageRecord()));
			updateView(true);
			setFlushThumbnails(false);

			// One remaining record reads "1 total medium"; any other count uses "media".
			imageRecCountLabel.setText(manager.getAllImageRecords().size() + " total " + (manager.getAllImageRecords().size() == 1 ? "medium" : "media"));
			undoButton.setEnabled(manager.hasChangeHistory());

			// Deferred to the event thread's next pass so the anchor and east viewer relayout and
			// repaint after the reload above has finished.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (anchorThumbnail != null) {
						anchorThumbnail.invalidate();
						anchorThumbnail.validate();
						anchorThumbnail.repaint();
						anchorThumbnail.doLayout();
					}

					eastViewer.refreshLayout();
					eastViewer.repaint();
					setBounds(getBounds());
				}
			});

			// Any detail window still open for the deleted record is closed last.
			closeDetailWindow(thumbnail);
		}
	}

	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();
		debugOut("Received action: " + command);

		if (command.equals(CHANGE_FIELDS_COMMAND)) {
			changeFields();
		}
		else if (command.equals(UNDO_COMMAND)) {
			undo();
		}
		else if (command.equals(GET_ALL_OBJECTS_COMMAND)) {
			showAllObjects();
		}
		else if (command.equals(GET_ORPHANED_OBJECTS_COMMAND)) {
			showOrphanedObjects();
		}
		else if (command.equals(FIND_OBJECTS_COMMAND)) {
			findObjects();
		}
		else if (command.equals(GET_ALL_IMAGES_COMMAND)) {
			showAllImages();
		}
		else if (command.equals(GET_ORPHANED_IMAGES_COMMAND)) {
			showOrphanedImages();
		}
		else if (command.equals(FIND_IMAGES_COMMAND)) {
			findImages();
		}
		else if (command.equals(PREV_OBJ_PAGE_COMMAND)) {
			// Paging of either side follows one pattern: raise the flag, move one page, then reset
			// the view when the anchor is on the paged side, or reselect its mappings on the new
			// page otherwise.
			setFlushThumbnails(true);
			moveToObjectPage(objectPageSet.getPageNumber() - 1);

			if (anchorSide == WEST_SIDE) {
				resetView();
			}
			else {
				updateView();
			}

			setFlushThumbnails(false);
		}
		else if (command.equals(NEXT_OBJ_PAGE_COMMAND)) {
			setFlushThumbnails(true);
			moveToObjectPage(objectPageSet.getPageNumber() + 1);

			if (anchorSide == WEST_SIDE) {
				resetView();
			}
			else {
				updateView();
			}

			setFlushThumbnails(false);
		}
		else if (command.equals(PREV_IMG_PAGE_COMMAND)) {
			setFlushThumbnails(true);
			moveToImagePage(imagePageSet.getPageNumber() - 1);

			if (anchorSide == EAST_SIDE) {
				resetView();
			}
			else {
				updateView();
			}

			setFlushThumbnails(false);
		}
		else if (command.equals(NEXT_IMG_PAGE_COMMAND)) {
			setFlushThumbnails(true);
			moveToImagePage(imagePageSet.getPageNumber() + 1);

			if (anchorSide == EAST_SIDE) {
				resetView();
			}
			else {
				updateView();
			}

			setFlushThumbnails(false);
		}
		else {
			super.actionPerformed(event);
		}
	}

	protected void undo() {
		// The manager returns the change it reverted, or null when there is nothing to undo.
		final MapRecord lastChange = manager.undoLastChange();

		// Called even for a null result so the Undo button reflects the remaining change history.
		mapStateAltered(lastChange);

		if (lastChange != null) {
			final MappedThumbnail affectedThumb;
			MappedThumbnailViewer affectedViewer = null;

			MappedThumbnail mapThumb = null;

			if (lastChange.getObjectA() instanceof CcObjectRecord) {
				// Shows the page holding the change's first record, so its thumbnail can be found
				// in its viewer.
				moveToObjectPage(objectPageSet.getPageNumber((CcObjectRecord) lastChange.getObjectA()));
				mapThumb = westViewer.getThumbnail((CcObjectRecord) lastChange.getObjectA());
				affectedViewer = eastViewer;
			}
			else if (lastChange.getObjectA() instanceof CcMediaRecord) {
				moveToImagePage(imagePageSet.getPageNumber((CcMediaRecord) lastChange.getObjectA()));
				mapThumb = eastViewer.getThumbnail((CcMediaRecord) lastChange.getObjectA());
				affectedViewer = westViewer;
			}

			if (mapThumb != null) {
				// Clearing the anchor before the simulated left press makes that thumbnail the new
				// anchor without changing the mode.
				anchorThumbnail = null;
				thumbnailPressed(mapThumb, MouseEvent.BUTTON1);

				affectedThumb = affectedViewer.getThumbnail(lastChange.getObjectB());

				if (affectedThumb != null) {
					final boolean selected = affectedThumb.isSelected();

					// Toggles the affected thumbnail's selection and restores it on the next
					// event-thread pass, so the undone mapping is briefly marked while the viewer
					// scrolls to it.
					affectedThumb.select(!selected, false);
					affectedViewer.scrollToThumbnail(affectedThumb);

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							affectedThumb.select(selected, false);
						}
					});
				}
			}
		}
	}

	protected void changeFields() {
		// Only one field dialog exists at a time; a second request selects the open one.
		if (changeFieldsDialog == null) {
			changeFieldsDialog = new CcObjectRecordFieldsSelectionDialog(insightAdmin.getFrame(), true, this);
			changeFieldsDialog.show();
		}
		else {
			insightAdmin.setSelectedFrame(changeFieldsDialog);
		}
	}

	protected void cancelChangeFields() {
		if (changeFieldsDialog != null) {
			changeFieldsDialog.closeDialog();
		}
		// Cleared even when no dialog was open, so the next changeFields builds a new dialog.
		changeFieldsDialog = null;
	}

	public synchronized void applyFields() {
		// The synchronized check together with clearApplyFieldsThread drops calls made while a run
		// is pending.
		if (applyFieldsThread == null) {
			Runnable applyTask = new Runnable() {
				public void run() {
					// The selected fields are read on the worker thread.
					final Field[] selectedFields = fieldSelectionPanel.getSelectedFields();

					// Swing components are changed on the event thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							findObjFieldBox.removeAllItems();
							for (int i=0; i < selectedFields.length; i++) {
								findObjFieldBox.addItem(selectedFields[i]);
							}
							findObjFieldBox.doLayout();
							findObjFieldBox.setSize(findObjFieldBox.getPreferredSize());
						}
					});

					// Read before setFields, so a first run also loads the media pages while later
					// runs keep the current media pages.
					final boolean populated = manager.isPopulated();
					// Applying the fields runs on the worker thread, not the event thread.
					manager.setFields(selectedFields);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// Count labels use singular forms for one: "1 total object" and "1
							// total medium", otherwise "5 total objects" or "5 total media".
							objectRecCountLabel.setText(manager.getAllObjectRecords().size() + " total object" + (manager.getAllObjectRecords().size() == 1 ? "" : "s"));
							imageRecCountLabel.setText(manager.getAllImageRecords().size() + " total " + (manager.getAllImageRecords().size() == 1 ? "medium" : "media"));

							setFlushThumbnails(true);
							// Object pages are always reloaded, since the applied fields change
							// them.
							loadObjectPageSet(manager.getAllObjectRecords());

							if (!populated) {
								loadImagePageSet(manager.getAllImageRecords());
							}

							if (anchorViewer == westViewer) {
								resetView();
							}
							else {
								updateView(true);
							}
							setFlushThumbnails(false);

							// Clearing the thread as the last event-thread step allows the next
							// applyFields call to start a new run.
							clearApplyFieldsThread();
						}
					});
				}
			};

			applyFieldsThread = new Thread(applyTask);
			applyFieldsThread.start();
		}
	}

	public synchronized void clearApplyFieldsThread() {
		applyFieldsThread = null;
	}

	/**
	 * Object list commands reload the west page set, then reset the view when the anchor is in the
	 * west viewer, or force a refresh of the anchor's mappings otherwise.
	 */
	public void showAllObjects() {
		setFlushThumbnails(true);

		loadObjectPageSet(manager.getAllObjectRecords());

		if (anchorViewer != westViewer) {
			updateView(true);
		}
		else {
			resetView();
		}

		setFlushThumbnails(false);
	}

	public void showOrphanedObjects() {
		setFlushThumbnails(true);

		loadObjectPageSet(manager.getOrphanedObjectRecords());

		if (anchorViewer != westViewer) {
			updateView(true);
		}
		else {
			resetView();
		}

		setFlushThumbnails(false);
	}

	public void findObjects() {
		setFlushThumbnails(true);

		String text = findObjTextField.getText();
		Field field = (Field) findObjFieldBox.getSelectedItem();

		// Empty text or no chosen field leaves the object list unchanged.
		if ((text != null) && (text.length() > 0) && (field != null)) {
			loadObjectPageSet(manager.getMatchingObjectRecords(field, text));

			if (anchorViewer != westViewer) {
				updateView(true);
			}
			else {
				resetView();
			}
		}

		setFlushThumbnails(false);
	}

	/**
	 * Media list commands mirror the object ones but treat the east viewer as the anchor's side.
	 */
	public void showAllImages() {
		setFlushThumbnails(true);

		loadImagePageSet(manager.getAllImageRecords());

		if (anchorViewer != eastViewer) {
			updateView(true);
		}
		else {
			resetView();
		}

		setFlushThumbnails(false);
	}

	public void showOrphanedImages() {
		setFlushThumbnails(true);

		loadImagePageSet(manager.getOrphanedImageRecords());

		if (anchorViewer != eastViewer) {
			updateView(true);
		}
		else {
			resetView();
		}

		setFlushThumbnails(false);
	}

	public void findImages() {
		setFlushThumbnails(true);

		try {
			// Only a plain number is accepted: "abc" or " 12" with a space throws
			// NumberFormatException, which is logged and leaves the view unchanged.
			long idQuery = Long.parseLong(findImgTextField.getText());

			loadImagePageSet(manager.getMatchingImageRecords(idQuery));

			if (anchorViewer != eastViewer) {
				updateView(true);
			}
			else {
				resetView();
			}
		}
		catch (NumberFormatException e) {
			debugOut("Unable to convert '" + findImgTextField.getText() + "' into a media ID.");
		}

		setFlushThumbnails(false);
	}

	/**
	 * Attribute changes do not change the text, so they cannot affect whether Find is enabled.
	 */
	public void changedUpdate(DocumentEvent event) {
	}

	public void insertUpdate(DocumentEvent event) {
		// Insertions and removals both set each Find button to be enabled exactly when its text
		// field holds text.
		if (event.getDocument() == findObjTextField.getDocument()) {
			findObjButton.setEnabled(findObjTextField.getText().length() > 0);
		}
		else if (event.getDocument() == findImgTextField.getDocument()) {
			findImgButton.setEnabled(findImgTextField.getText().length() > 0);
		}
	}

	public void removeUpdate(DocumentEvent event) {
		if (event.getDocument() == findObjTextField.getDocument()) {
			findObjButton.setEnabled(findObjTextField.getText().length() > 0);
		}
		else if (event.getDocument() == findImgTextField.getDocument()) {
			findImgButton.setEnabled(findImgTextField.getText().length() > 0);
		}
	}

	public void keyPressed(KeyEvent event) {
	}

	public void keyTyped(KeyEvent event) {
	}

	public void keyReleased(KeyEvent event) {
		if (event.getSource() == findObjTextField) {
			// Enter in a search field goes through its Find button, so the search runs the same
			// way as a click.
			if (event.getKeyCode() == KeyEvent.VK_ENTER) {
				findObjButton.doClick();
				event.consume();
			}
		}
		else if (event.getSource() == findImgTextField) {
			if (event.getKeyCode() == KeyEvent.VK_ENTER) {
				findImgButton.doClick();
				event.consume();
			}
		}
	}

	/**
	 * Defined in ManyToManyMapListener.  Updates the undo button whenever
	 * the map changes.
	 */
	public void mapStateAltered(MapRecord alteredMapRecord) {
		// Fired by the manager on map changes and called by undo, keeping Undo enabled exactly
		// while a change history exists.
		undoButton.setEnabled(manager.hasChangeHistory());
	}

	public void thumbnailPressed(MappedThumbnail thumbnail, int whichButton) {

		// Get the mode.
		int nextMode = this.currentMode;

		// The middle and right buttons (BUTTON2 and BUTTON3) switch to split mode; the left button
		// keeps the current mode.
		if (whichButton >= MouseEvent.BUTTON2) {  // right or middle
			nextMode = SPLIT_MODE;
		}

		// Figure out what's going on.
		if (anchorThumbnail == null) {
			anchorThumbnail = thumbnail;
			anchorViewer = thumbnail.getViewer();
		}
		else if (thumbnail.getViewer() == anchorViewer) {
			// Left-pressing the anchor again clears the anchor and returns to normal mode; any
			// other press in the anchor's viewer moves the anchor there.
			if ((thumbnail == anchorThumbnail) && (whichButton == MouseEvent.BUTTON1)) {
				anchorThumbnail = null;
				anchorViewer = null;
				lastAnchorThumbnail = null;
				nextMode = NORMAL_MODE;
			}
			else {
				anchorThumbnail = thumbnail;
			}
		}
		else if (isMapChangeConfirmed(anchorThumbnail, thumbnail, thumbnail.isSelected())) {
			if (thumbnail.isSelected()) {
				theMap.unmap(anchorThumbnail.getMapObject(), thumbnail.getMapObject());
			}
			else {
				theMap.map(anchorThumbnail.getMapObject(), thumbnail.getMapObject());
			}
		}

		switchMode(nextMode);
		updateView();
	}

	public String getSelectionCountText(int total, int axis) {
		// Axis 0 gives object wording and any other value image wording, with singular forms for
		// one: "1 object mapped." or "4 images mapped.".
		if (axis == 0) {
			return (total + " object" + (total == 1 ? "" : "s") + " mapped.");
		}
		else {
			return (total + " image" + (total == 1 ? "" : "s") + " mapped.");
		}
	}

	public String getAvailableCountText(int total, int axis) {
		if (axis == 0) {
			return (total + " object" + (total == 1 ? "" : "s") + " available.");
		}
		else {
			return (total + " " + (total == 1 ? "medium" : "media") + " available.");
		}
	}

	public LayoutManager getThumbnailLayout(int targetSide) {
		if (targetSide == WEST_SIDE) {
			return OBJECT_THUMBNAIL_LAYOUT;
		}
		else {
			return MEDIA_THUMBNAIL_LAYOUT;
		}
	}

	public void save() {
		debugOut("Save.", Debug.HIGH);
		debugOut("Changes detected? " + manager.hasChanged());

		// Mappings are written to the server only when the manager reports changes, but the task
		// is marked complete either way.
		if (manager.hasChanged()) {
			server.getCollectionServerConnector().saveObjectImageMappings(manager);
		}
		if (objImgTaskItem != null) {
			objImgTaskItem.setTaskItemComplete();
		}
		// Cleans up without notifying, so a saved task is not also marked cancelled.
		cancel(false);
	}

	public void cancel() {
		cancel(true);
	}

	public void cancel(boolean notify) {
		debugOut("Cancel.", Debug.HIGH);
		// Closes the field dialog, stops progress, tells the load manager it is no longer needed,
		// marks the task cancelled if asked, closes detail windows and finally ends the edit on
		// the server.
		cancelChangeFields();
		progressPanel.cancel();

		if (loadManager != null) {
			loadManager.setStillNeeded(false);
		}

		if (notify && (objImgTaskItem != null)) {
			objImgTaskItem.setTaskItemCancelled();
		}

		closeAllDetailWindows();
		server.cancelEditObjectImageMappings(manager.getUniqueCollectionID(), manager.getMediaGroup());
	}

	public String getWindowTitle() {
		String groupTitle = getMediaGroupTitle();
		// A batch named B gives Batch "B" - Manage Objects-to-Media Mappings; an empty group title
		// gives just Manage Objects-to-Media Mappings.
		return ((groupTitle.length() > 0 ? (groupTitle + " - ") : "") + "Manage Objects-to-Media Mappings");
	}

	public ImageIcon getWindowIcon() {
		// Builds a new icon on each call.
		return IconMaker.createImage("images/collection-creation-object-image-mapping-icon.gif");
	}

	protected boolean isMapChangeConfirmed(MappedThumbnail thumb1, MappedThumbnail thumb2, boolean remove) {
		// The flag is static, so once a user confirms and declines to keep the dialog, no instance
		// asks again; declining a change leaves the flag as it was.
		if (CHANGE_CONFIRM_DIALOG_ACTIVE) {
			String message = "You are about to " + (remove ? "sever the mapping between" : "map")
					+ " \"" + thumb1.toString() + "\" and \"" + thumb2.toString()
					+ "\".\nDo you wish to proceed?";
			String title = ((remove ? "Sever " : "") + "Mapping Confirmation");

			ConfirmDialog confirmDialog = new ConfirmDialog(this, title, message);
			if (confirmDialog.isConfirmed()) {
				CHANGE_CONFIRM_DIALOG_ACTIVE = confirmDialog.keepDialog();
				return true;
			}
			return false;
		}
		else {
			return true;
		}
	}

	protected boolean isImageDeleteConfirmed(CcMediaRecordThumbnail thumb) {
		// Unlike map changes, a delete always asks for confirmation.
		String message = "You are about to delete medium " + thumb.getImageID()
				+ ".\nNOTE: This operation cannot be undone.\nDo you wish to proceed?";

		return new ConfirmDialog(this, "Delete Media Confirmation", message, false).isConfirmed();
	}

	protected JTextField createTextField() {
		final JTextField field = new JTextField();
		field.setBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.black), new EmptyBorder(0, 2, 0, 0)));
		// Every field made here reports edits and key releases to this component, which keeps the
		// Find buttons and Enter handling working.
		field.getDocument().addDocumentListener(this);
		field.addKeyListener(this);
		field.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent event) {
				// Selecting all on focus lets a new query replace the previous one.
				field.selectAll();
			}
			public void focusLost(FocusEvent event) {
			}
		});
		return field;
	}

	protected JButton createButton(String buttonTitle, String actionCommand) {
		JButton button = new JButton(buttonTitle);
		// Sized to its preferred size at once, so layout code can read its size before the first
		// layout pass.
		button.setSize(button.getPreferredSize());
		button.setActionCommand(actionCommand);
		button.addActionListener(this);

		return button;
	}

	protected JLabel createLabel(String labelTitle) {
		JLabel label = new JLabel(labelTitle);
		// Sized to its preferred size at once; initComponents depends on this when it reads
		// HEADER_HEIGHT from a label's height.
		label.setSize(label.getPreferredSize());
		label.setVerticalAlignment(SwingConstants.CENTER);

		return label;
	}
}
