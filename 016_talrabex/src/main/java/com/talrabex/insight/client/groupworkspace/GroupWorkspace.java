package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.BugTool;
import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.CollectionImageProgressPanel;
import com.talrabex.insight.client.CollectionSelectionPanel;
import com.talrabex.insight.client.CommandTimer;
import com.talrabex.insight.client.DefaultCollectionConfiguration;
import com.talrabex.insight.client.GroupAttributes;
import com.talrabex.insight.client.GroupSessionUnavailableException;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.InvalidTransmissionException;
import com.talrabex.insight.client.LocaleAwareJDialog;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.MultiGroupInformation;
import com.talrabex.insight.client.NoLayoutLabel;
import com.talrabex.insight.client.NoLayoutPanel;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.VersionIncompatibleException;
import com.talrabex.insight.client.dataeditor.EditorWindow;
import com.talrabex.insight.client.datawindow.ResizableDataWindow;
import com.talrabex.insight.client.hierarchy.HierarchyContainer;
import com.talrabex.insight.client.media.ImageLoadException;
import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.media.MediaLoadManager;
import com.talrabex.insight.client.media.ProgressListener;
import com.talrabex.insight.client.media.ProgressManager;
import com.talrabex.insight.client.mediaworkspace.InsightInternalWindow;
import com.talrabex.insight.client.mediaworkspace.InsightInternalWindowListener;
import com.talrabex.insight.client.pcm.PersonalCollectionsWizard;
import com.talrabex.insight.client.personalcollections.PersonalCollectionMainWindow;
import com.talrabex.insight.client.presentation.Presentation;
import com.talrabex.insight.client.presentation.PresentationGroupThumbnail;
import com.talrabex.insight.client.presentation.PresentationImageViewer;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldListResult;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.VirtualCollectionInfo;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.mvi.MultiviewImageSlide;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 *  This class is responsible for creating and managing all components at the GroupWorkspace window.
 */
public class GroupWorkspace
		implements ActionListener, MouseMotionListener, MouseListener, KeyListener, ProgressManager, InsightInternalWindowListener {
	/** Minimum group workspace window size. */
	public static final Dimension MIN_WINDOW_SIZE = new Dimension(800, 600);

	/** Width of vertical scroll bars used on various components. */
	public static final int SCROLL_BAR_WIDTH = 22;

	/** Right inset for inside group workspace window. */
	public static final int GROUP_WINDOW_RIGHT_INSET = 18;

	/**
	 * The menu column starts at x 0, y 135 and is 299 wide; group windows start 30 pixels to its
	 * right.
	 */
	public static final int MENU_X = 0;
	public static final int MENU_TOP = 135;
	public static final int MENU_WIDTH = 299;
	public static final int H_SPACING = 30;

	/** Maximum number of times doLayout() re-queues itself while the frame has no insets yet. */
	public static final int MAX_DO_LAYOUT_REDISPATCHES = 7;

	public static final String CMD_INITIAL_ACTIVITY = "initial-activity";

	/**
	 * Static drag icons stay null until loadUserInterfaceImages runs.
	 */
	public static ImageIcon DRAG_ICON_OKAY;
	public static ImageIcon DRAG_ICON_NO;
	public static ImageIcon DRAG_ICON_MULTIPLE_OKAY;
	public static ImageIcon DRAG_ICON_MULTIPLE_NO;

	public Insight insight;

	private JFrame mainWindow;

	/** The GroupWindow manager for this application. */
	protected GroupWindowManager groupWindowManager;

	/** The 'Group Workspace' menu. */
	protected GroupWorkspaceMenu gMenu;

	public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }
	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("GWorkspace: " + msg, level);
	}

	/**
	 * Only A–Z key codes are consumed; other keys pass through.
	 */
	public static void consumeKeyEvent(KeyEvent event) {
		if (event.getKeyCode() >= KeyEvent.VK_A && event.getKeyCode() <= KeyEvent.VK_Z) { event.consume(); }
	}

	/**
	 * File names are shortened to at most 25 characters by default.
	 */
	public static String cleanFilename(String filename) { return cleanFilename(filename, 25); }

	/**
	 *  Cleans up the filename and shortens it to the given length.
	 *
	 *@param  filename  The file name
	 *@param  maxlength The maximum length of the cleaned filename
	 *@return           The cleaned filename
	 */
	public static String cleanFilename(String filename, int maxlength) {
		return InsightUtilities.cleanFilename(filename, false, maxlength);
	}

	/**
	 * Set by performInitialActivity, even when no activity is configured.
	 */
	protected boolean isPerformInitialActivityCalled = false;

	public JLabel               dragIcon;
	public int					leftCushion;

	protected CollectionImageProgressPanel collectionImageProgressPanel;
	protected JLabel             mainWindowCaption;
	protected ImageIcon          defaultBackground;
	protected NoLayoutLabel      bgImage;
	protected JLabel             vBar;
	protected JLabel             hBar;
	protected JPanel             animateButton = null;
	protected JPanel			 glassPanel;
	protected boolean			 glassPanelEnabled = false;
	protected ResizableDataWindow resizableDataWindow = null;
	protected boolean             dataWindowOpen = false;
	protected Rectangle           dataWindowBounds = null;
	protected GroupWorkspaceCover gwCover = null;

	protected Vector		     fieldListResults = null;
	protected FieldMapping[]     fieldMappings = null;
	protected FieldMapping[]     pickedFieldMappings = null;
	protected FieldMapping[]     thumbnailFieldMappings = null;
	protected FieldMapping[]     sortableFieldMappings = null;
	protected FieldMapping		 collectionNameFM = null;
	protected JPanel			 hierarchyPanel = new NoLayoutPanel();
	protected String			 currentHierarchyName = "";
	protected EditorWindow 		 editorWindow = null;

	/**
	 * Counts the layout retries made while the frame has no insets; reset once layout proceeds.
	 */
	protected int doLayoutRedispatches = 0;

	/**
	 *  Constructs a GroupWorkspace object.
	 *
	 * @param  insight  THe instance of Insight used to initiate this object
	 */
	public GroupWorkspace(Insight insight) {
		this.insight = insight;

		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			collectionNameFM = new FieldMapping("Collection Name", InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_COLLECTION_NAME"), 0, 1);
		} else {
			collectionNameFM = new FieldMapping("Collection Name", "Collection Name", 0, 1);
		}
		// This is to log the section and screen to the bug reporter clipboard
		BugTool.setSectionAndScreen("Group Workspace", "Group Workspace");

		mainWindow = new JFrame();
		getFrame().setBackground(CollectionConfiguration.BACKGROUND_COLOR);
		// Closing the window does not dispose it. The request is routed through the Exit menu
		// button so the normal exit handling runs.
		getFrame().setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		getFrame().addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// getGroupWorkspaceMenu() is null until createMainComponents has run.
				getGroupWorkspaceMenu().getExitMenuButton().doClick();
			}
		});
		getFrame().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent evt) {
				Rectangle windowBounds = getFrame().getBounds();
				// If the new bounds are below MIN_WINDOW_SIZE, they are enlarged and reapplied.
				// That triggers another resize event, which then lays out. Otherwise the layout
				// runs directly.
				if (SimpleComponent.adjustWindowBounds(windowBounds, MIN_WINDOW_SIZE)) getFrame().setBounds(windowBounds);
				else doLayout();
			}
		});
		setFrameTitle();
		getFrame().setIconImage(InsightConstants.INSIGHT_ICON.getImage());
		getFrame().addMouseMotionListener(this);
		getFrame().addKeyListener(this);

		SwingUtilities.updateComponentTreeUI(getFrame());

		// Setup the glass pane to intercept mouseMotion events.
		glassPanel = new JPanel();
		glassPanel.setLayout(null);
		glassPanel.setOpaque(false);
		getFrame().setGlassPane(glassPanel);
		enableGlassPanel(false);

		getFrame().setContentPane(new NoLayoutPanel());
		setBackground(CollectionConfiguration.BACKGROUND_COLOR);
		// The left cushion is 188 pixels on Macintosh and 215 elsewhere.
		leftCushion = InsightConstants.EXECUTING_ON_MACINTOSH ? 188 : 215;
	}

	/**
	 * Enables or disables input via the glass pane.  This is usually disabled but with drag and drop it needs to be enabled.
	 * @param enabled if true, the glass pane will be used for input.
	 */
	public void enableGlassPanel(boolean enabled) {
		glassPanelEnabled = enabled;
		// When enabled, the glass pane covers the whole frame so it receives mouse input during a
		// drag. When disabled, it is shrunk to zero size as well as hidden.
		if (enabled) { glassPanel.setBounds(0, 0, getFrame().getWidth(), getFrame().getHeight()); }
		else { glassPanel.setBounds(0, 0, 0, 0); }
		glassPanel.setVisible(enabled);
	}

	/**
	 * Returns true when the glass pane is being used for input.  This happens during drag and drop.
	 * @return true if the glass pane is being used for input.
	 */
	public boolean isGlassPanelEnabled() { return glassPanelEnabled; }

	/**
	 * Returns true if a drag is underway.
	 * @return true if a drag is underway.
	 */
	public boolean isDragging() { return isGlassPanelEnabled(); }

	/**
	 * Returns the JFrame for this window.
	 * @return a JFrame for this window.
	 */
	public JFrame getFrame() { return mainWindow; }

	/**
	 * Returns the glass pane for this window.
	 * @return the glass pane for this window.
	 */
	public JPanel getGlassPanel() { return glassPanel; }

	/**
	 * Focuses this window.
	 * Only on Java 1.4 and later.
	 */
	public void focusFrame() {
		// setFocusable and requestFocusInWindow are only called on Java 1.4 or later, where those
		// methods exist. On older runtimes this method does nothing.
		if (InsightConstants.JVM_VERSION >= 140) {
			mainWindow.setFocusable(true);
			mainWindow.requestFocusInWindow();
		}
	}

	/**
	 * Returns the main Insight object
	 * @return the main Insight object for this Insight instance
	 */
	public Insight getInsight() { return insight; }

	/**
	 * Returns the group window manager.
	 * @return a GroupWindowManager
	 */
	public GroupWindowManager getGroupWindowManager() { return groupWindowManager; }

	/**
	 * Returns the per-window menu class.
	 * @return the per-window menu class
	 */
	public GroupWorkspaceMenu getGroupWorkspaceMenu() { return gMenu; }

	/**
	 * Returns an array of caption fields or null if there aren't any.
	 * @return an array of caption fields
	 */
	public FieldMapping[] getCaptionFields() { return thumbnailFieldMappings; }

	/**
	 * Returns an array of sortable fields or null if there aren't any.
	 * @return an array of sortable fields
	 */
	public FieldMapping[] getSortFields() { return sortableFieldMappings; }

	/**
	 * Returns an array of picked fields or null if there aren't any.
	 * @return an array of picked fields
	 */
	public FieldMapping[] getPickedFields() { return pickedFieldMappings; }

	/**
	 * Returns an array of data field mappings or null if there aren't any.
	 * @return An array of data field mappings
	 */
	public FieldMapping[] getFieldMappings() { return fieldMappings; }

	/**
	 * Returns a specific field mapping based on the name of the field.
	 * @param fieldDisplayName unique identifier for the field
	 * @return the field mapping corresponding to the data field; null if no such field exists
	 */
	public FieldMapping getFieldMapping(String fieldDisplayName) {
		// Requires setServerInformation to have run first, because fieldMappings is null until
		// then. The first field whose display name matches wins.
		for (int i = 0; i < fieldMappings.length; i++)
			if (fieldMappings[i].fieldDisplayName.equals(fieldDisplayName)) return fieldMappings[i];
		return null;
	}

	/**
	 * Returns a specific field mapping corresponding to the specific collection name.
	 * @return the collection name field mapping
	 */
	public FieldMapping getCollectionNameFM() { return collectionNameFM; }

	/**
	 * Returns a list of field list results objects.
	 * This contains data field mappings.
	 * @return list of field list result objects
	 */
	public List getFieldListResults() { return fieldListResults; }

	/**
	 *  Populates the field mapping arrays (all, picked, thumbnail caption and sortable fields)
	 *  from the given field list results and updates the search menu.
	 *
	 * @param  fieldListResults  The data fields retrieved from the Insight Server
	 */
	public void setServerInformation(Vector fieldListResults) {
		// The result vector is kept as given, and the four arrays are rebuilt from it. The search
		// menu is refreshed last, so it sees the new fields; gMenu must already exist.
		this.fieldListResults = fieldListResults;

		Vector fmVector = new Vector();
		Vector pfmVector = new Vector();
		Vector thumbnailFmVector = new Vector();
		Vector sortableFmVector = new Vector();

		for (int i = 0; i < fieldListResults.size(); i++) {
			FieldListResult flr = (FieldListResult) fieldListResults.elementAt(i);
			debugOut("flr.standardName: " + flr.standardName, Debug.HIGH);

			for (int j = 0; j < flr.fieldMappings.size(); j++) {
				FieldMapping fm = (FieldMapping) flr.fieldMappings.elementAt(j);
				fmVector.addElement(fm);

				// Only the first FieldListResult supplies picked, caption and sortable fields.
				// Fields from every result go into the full mapping list.
				if (i == 0) {
					if (fm.picked) pfmVector.addElement(fm);
					if (fm.displayedInThumbnail) thumbnailFmVector.addElement(fm);
					if (fm.sortable) sortableFmVector.addElement(fm);
				}
			}
		}

		// Populate the data fields based on collection.
		fieldMappings = new FieldMapping[fmVector.size()];
		fmVector.copyInto(fieldMappings);

		// Used to populate Picked Fields.
		pickedFieldMappings = new FieldMapping[pfmVector.size()];
		pfmVector.copyInto(pickedFieldMappings);

		// Used to populate CaptionFields.
		thumbnailFieldMappings = new FieldMapping[thumbnailFmVector.size()];
		thumbnailFmVector.copyInto(thumbnailFieldMappings);

		// Used for sortable fields.
		sortableFieldMappings = new FieldMapping[sortableFmVector.size()];
		sortableFmVector.copyInto(sortableFieldMappings);

		// Update search by menu with the new list of fields
		gMenu.updateSearchMenu();
	}

	/**
	 *  Loads the various icon images used in the menus.
	 */
	public void loadUserInterfaceImages() {
		DRAG_ICON_OKAY = CoreUtilities.getIcon("images/drag.gif");
		DRAG_ICON_NO = CoreUtilities.getIcon("images/dragno.gif");
		DRAG_ICON_MULTIPLE_OKAY = CoreUtilities.getIcon("images/dragm.gif");
		DRAG_ICON_MULTIPLE_NO = CoreUtilities.getIcon("images/dragmno.gif");
		dragIcon = new JLabel(DRAG_ICON_OKAY);
		defaultBackground = CoreUtilities.getIcon("collection-images/back.gif");
	}

	/**
	 * Creates the components for the main group workspace window.
	 */
	public void createMainComponents() {
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			mainWindowCaption = new LocaleAwareJLabel();
			((LocaleAwareJLabel)mainWindowCaption).setText(new KeyString("T_CLICK_TO_SELECT"));
			((LocaleAwareJLabel)mainWindowCaption).setFont("D_SMALL_FONT");
		}
		else {
			mainWindowCaption	= new JLabel();
			mainWindowCaption.setText("Click to select image, double click to view image, shift-double click to view selected images.");
			mainWindowCaption.setFont(CollectionConfiguration.SMALL_FONT);
		}
		mainWindowCaption.setForeground(CollectionConfiguration.TEXT_COLOR);
		mainWindowCaption.setOpaque(false);
		add(mainWindowCaption, -1);

		gMenu = new GroupWorkspaceMenu(this);
		// The menu is created before the window manager and activated last, after both are in the
		// pane.
		gMenu.init();
		add(gMenu, -1);

		groupWindowManager = new GroupWindowManager(this);
		add(groupWindowManager, -1);

		activateMenus();
	}

	/**
	 * Creates and positions the components for the group workspace background.
	 */
	public void createGroupWorkspaceBackground() {
		bgImage = new NoLayoutLabel(defaultBackground);
		bgImage.setSize(bgImage.getPreferredSize());

		vBar = new JLabel();
		vBar.setOpaque(true);
		vBar.setBackground(CollectionConfiguration.RULE_COLOR);

		hBar = new JLabel();
		hBar.setOpaque(true);
		hBar.setBackground(CollectionConfiguration.RULE_COLOR);

		// The default collection environment is applied before the background pieces are added.
		CollectionConfiguration.setDefaultCollectionEnvironment();

		add(bgImage, -1);
		add(vBar, -1);
		add(hBar, -1);
	}

	/**
	 * Positions the components (and the workspace) when it is first opened.
	 */
	public void positionGroupWorkspace() {
		if (getInsight().getMediaWorkspace() != null) {
			// A non-positive frame size means the bounds were never set. The frame copies the
			// media workspace frame's bounds, and is maximized too if that frame is maximized and
			// the platform supports it.
			if (getFrame().getWidth() <= 0 || getFrame().getHeight() <= 0) {
				// Insight window size is -1, which means no call to setBounds() has been made yet.
				getFrame().setBounds(getInsight().getMediaWorkspace().getFrame().getBounds());
				if (InsightConstants.JVM_VERSION >= 140 && !InsightConstants.EXECUTING_ON_MACINTOSH &&
						Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.MAXIMIZED_BOTH) &&
						(getInsight().getMediaWorkspace().getFrame().getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH ) {
					Dimension screenSize = getFrame().getToolkit().getScreenSize();
					// The height is 27 pixels less than the screen. Example: a 1280x1024 screen
					// gives a 1280x997 frame.
					getFrame().setBounds(0, 0, screenSize.width, screenSize.height - 27);
					getFrame().setVisible(true);
					getFrame().setExtendedState(Frame.MAXIMIZED_BOTH);
				}
			} else {
				// Insight frame size is already positive, which means the user has manually or programatically set the bounds.
				// Don't mess with the frame setting
			}
		} else {
			// Insight window size is -1, which means no call to setBounds() has been made yet.
			if (getFrame().getWidth() <= 0 || getFrame().getHeight() <= 0) {
				if (CollectionConfiguration.DEBUG_WINDOW_SIZE) {
					// The debug size is a fixed 700x500, moved to -5, -24.
					getFrame().setBounds(0, 0, 700, 500);
					getFrame().setLocation(-5, -24);
				} else {
					Dimension screenSize = getFrame().getToolkit().getScreenSize();
					// Used only when the frame has no size yet. A frame the user has already sized
					// is left as is.
					getFrame().setBounds(0, 0, screenSize.width, screenSize.height - 27);
				}
			}
		}
	}

	/**
	 *  Lays out the components for the main group workspace window.
	 */
	public void doLayout() {
		Container pane = getContentPane();

		if (pane.getWidth() <= 0 || pane.getHeight() <= 0) {
            Dimension frameSize = getFrame().getSize();
            Insets frameInsets = getFrame().getInsets();
            // If there are no frame inserts, then the window frame probably isn't visible yet.  Wait until the window is
            // displayed in order to calculate the proper layout.
            if (frameInsets.top <= 0 && doLayoutRedispatches < MAX_DO_LAYOUT_REDISPATCHES) {
                doLayoutRedispatches++;
                SwingUtilities.invokeLater(
                    new Runnable() { public void run() { GroupWorkspace.this.doLayout(); } }
                );
                return;
            } else {
                // Reset the counter so a later zero-size pane gets a fresh set of seven retries.
                doLayoutRedispatches = 0;

                // Fallback insets are used when the frame still has none after the retries.
                // Example: a 1024x768 frame gives a content pane of (1024-4-4) x (768-23-4) =
                // 1016x741.
                if (frameInsets.top <= 0) {
                    frameInsets.top = 23;
                    frameInsets.left = 4;
                    frameInsets.bottom = 4;
                    frameInsets.right = 4;
                }
                pane.setSize(frameSize.width - frameInsets.left - frameInsets.right, frameSize.height - frameInsets.top - frameInsets.bottom);
			}
		}

		Rectangle iBounds = SimpleComponent.getInnerBounds(pane);
		Insets insets = pane.getInsets();

		bgImage.setSize(bgImage.getPreferredSize());
		bgImage.setLocation(iBounds.x, iBounds.y);
		vBar.setBounds(CollectionConfiguration.VERTICAL_BAR_X, iBounds.y, 1, iBounds.height);
		hBar.setBounds(iBounds.x, CollectionConfiguration.HORIZONTAL_BAR_Y, iBounds.width, 1);

		mainWindowCaption.setSize(mainWindowCaption.getPreferredSize());
		mainWindowCaption.setLocation(329, pane.getHeight() - insets.bottom - mainWindowCaption.getHeight());

		// The yellow button is built only once, on the first layout. Its position comes from the
		// frame height at that moment and is not updated on later layouts.
		if (animateButton == null) {
			animateButton = new JPanel();
			animateButton.setOpaque(true);
			animateButton.setBackground(Color.yellow);
			animateButton.setSize(20, 20);
			animateButton.setLocation(0, getFrame().getHeight() - animateButton.getHeight() - 27);

			MouseAdapter ma = new MouseAdapter() {
				public void mouseClicked(MouseEvent e) { animateBGImage(); }
			};
			animateButton.addMouseListener(ma);
		}

		// The menu fills the height below MENU_TOP and above the caption. Example: inner height
		// 700 and caption height 15 give 700 - 15 - 135 = 550 pixels.
		gMenu.setBounds(MENU_X, MENU_TOP, MENU_WIDTH, iBounds.height - mainWindowCaption.getHeight() - MENU_TOP);
		gMenu.doLayout();

		// The window manager starts H_SPACING to the right of the menu: 0 + 299 + 30 = 329. This
		// is the same x used for the caption, so both line up.
		groupWindowManager.setLocation(gMenu.getX() + gMenu.getWidth() + H_SPACING, gMenu.getY());
		// The width runs to the pane's right edge less the right inset and
		// GROUP_WINDOW_RIGHT_INSET. Example: pane width 1016, right inset 0, x 329 give 1016 - 0 -
		// 18 - 329 = 669.
		groupWindowManager.setSize(pane.getWidth() - insets.right - GROUP_WINDOW_RIGHT_INSET - groupWindowManager.getX(), gMenu.getHeight());

		groupWindowManager.doLayout();

		if (hierarchyPanel != null) {
			hierarchyPanel.setBounds(groupWindowManager.getAvailableWindowArea());
			hierarchyPanel.doLayout();
		}

		if (gwCover != null) {
			gwCover.setBounds(0, 0, pane.getWidth(), pane.getHeight());
			gwCover.doLayout();
		}
	}

	/**
	 * Runs a blocking animation on the calling thread, sleeping 10 ms per step.
	 * Repainter.repaintImmediately is used so each frame is painted while the loop holds the
	 * thread. Exceptions in a step are ignored and the loop continues.
	 */
	protected void animateBGImage() {
		// Make a panel to hold the picture and lines.
		JLabel bgLabel = new JLabel(bgImage.getIcon());
		bgLabel.setBounds(bgImage.getBounds());

		JPanel bgPanel = new JPanel(null);
		bgPanel.setBounds(bgLabel.getBounds());
		bgPanel.add(bgLabel);

		Point location = bgPanel.getLocation();

		// PUT THE BG PANEL TO THE BOTTOM OF THE STACK SO THAT ANY LINES CAN DISPLAY OVERTOP OF THE BACKGROUND PANEL.
		add(bgPanel, 0);

		double nextX = location.x;
		double nextY = location.y;

		Dimension contentPaneSize = getContentPane().getSize();
		// The target is the position that centres the panel in the content pane. Example: pane
		// 1000x700 and panel 400x300 give (300, 200).
		Point destPoint = new Point((contentPaneSize.width - bgPanel.getWidth()) / 2, (contentPaneSize.height - bgPanel.getHeight()) / 2);

		// if we are within this area, then we are there, so stop animating.
		int areaWidth = 50;
		int areaHeight = 50;
		// The move stops once the panel's top-left corner falls inside a 50x50 box centred on the
		// target, for example x 275–324, y 175–224 for a target of (300, 200).
		Rectangle destArea = new Rectangle(destPoint.x - (areaWidth / 2), destPoint.y - (areaHeight / 2),
										   areaWidth, areaHeight);

		double destX = destPoint.x;
		double destY = destPoint.y;

		// Initial velocity, perpendicular to the direction of the destination.
		double diffx = destX - nextX;
		double diffy = destY - nextY;

		// theta is the absolute angle to the target. The sine and cosine below split the starting
		// speed across the axes, so the first push is sideways to the line toward the target.
		double theta = Math.abs(Math.atan2(diffy, diffx));
		double radius = Math.sqrt(Math.pow(diffx, 2) * Math.pow(diffy, 2));

		// Starting speed falls with the square root of radius, so a more distant start gets a
		// smaller initial push.
		double velocity = 10000 / Math.sqrt(radius);
		double velX = Math.abs(velocity * Math.sin(theta));
		double velY = -Math.abs(velocity * Math.cos(theta));

		// These branches choose the signs of the sideways push for each quadrant. Up-left flips x,
		// up-right flips both, and down-right flips y.
		if (diffx < 0 && diffy < 0) velX *= -1; //-1 = left & up
		else if (diffx >= 0 && diffy < 0) {
			velX *= -1; // right & up
			velY *= -1;
		} else if (diffx >= 0 && diffy >= 0) velY *= -1; // right & down

		double frict = .02;

		int iteration = 0;
		while(!destArea.contains(bgPanel.getLocation())) {
			try {
				diffx = destX - nextX;
				diffy = destY - nextY;

				// Each step pulls the velocity 1% of the remaining distance toward the target,
				// then removes 2% of it as friction. The panel spirals in and settles instead of
				// overshooting forever.
				velX += diffx * 0.01;
				velY += diffy * 0.01;

				velX -= velX * frict;
				velY -= velY * frict;

				diffx = velX;
				diffy = velY;

				nextX += diffx;
				nextY += diffy;

				bgPanel.setLocation((int)Math.round(nextX), (int)Math.round(nextY));

				repaint();
				Repainter.repaintImmediately();

				iteration++;

				Thread.sleep(10);
			} catch (Exception exc) {}
		}

		Color lineColor = new Color(153, 153, 153);
		int lineWidth = 6;

		Vector growDownLines = new Vector();
		Vector growUpLines = new Vector();
		// The stripes repeat every 12 pixels. A line growing down starts at x = i, and a line
		// growing up starts at x = i + 6, anchored to the bottom edge.
		for (int i = 0; i < bgPanel.getWidth(); i += lineWidth * 2) {
			JPanel downLine = new JPanel();
			downLine.setOpaque(true);
			downLine.setBackground(lineColor);
			downLine.setBounds(i, 0, lineWidth, 0);
			growDownLines.addElement(downLine);
			bgPanel.add(downLine);

			JPanel upLine = new JPanel();
			upLine.setOpaque(true);
			upLine.setBackground(lineColor);
			upLine.setBounds(i + lineWidth, bgPanel.getHeight(), lineWidth, 0);
			growUpLines.addElement(upLine);
			bgPanel.add(upLine);
		}

		// DISPLAY THE BG IMAGE OVERTOP OF THE LINES.
		bgPanel.add(bgLabel);

		int growthRate = 30; // pixels
		int lineHeight = 0;
		// Lines grow 30 pixels per 10 ms step until they reach the panel height. The up lines are
		// moved up as they grow, so their bottom stays on the panel's bottom edge.
		while (lineHeight < bgPanel.getHeight()) {
			try {
				lineHeight += growthRate;

				for (int i = 0; i < growDownLines.size(); i++) {
					JPanel downLine = (JPanel)growDownLines.elementAt(i);
					downLine.setSize(lineWidth, lineHeight);

					JPanel upLine = (JPanel)growUpLines.elementAt(i);
					upLine.setBounds(upLine.getX(), (bgPanel.getHeight() - lineHeight),
									 lineWidth, lineHeight);
				}

				repaint();
				Repainter.repaintImmediately();

				Thread.sleep(10);
			} catch (Exception exc) {}
		}
	}

	/**
	 * Returns true if the initial activity has been performed.
	 * @return true if the initial activity has been performed.
	 */
    public boolean isPerformInitialActivityCalled() { return isPerformInitialActivityCalled; }

	/**
	 * This method can, if defined, bring up the initial group(s) and set a search field.
	 */
	public void performInitialActivity() {
		// Initial activity runs only for values above zero. The search criteria go to the next
		// group before it opens, so the first group uses them. Value 1 then opens the search menu.
		if (CollectionConfiguration.INITIAL_ACTIVITY > 0) {
			if (CollectionConfiguration.INITIAL_SEARCH_CRITERIA != null) groupWindowManager.deliverSearchToNextGroup(CollectionConfiguration.INITIAL_SEARCH_CRITERIA);

			openInitialGroup();

			switch (CollectionConfiguration.INITIAL_ACTIVITY) {
				case 1:	gMenu.menuSearch(); break;
				// Other initial activities can be added as new cases as needed.
			}
		}
		// The flag is set even when no initial activity is configured.
		isPerformInitialActivityCalled = true;
	}

	public void reloadInitialGroup() {
		gMenu.deselectMenus();

		if (groupWindowManager.getCollectionGroupWindow() != null) {
			debugOut("Reloading the initial group.");
			groupWindowManager.reloadCollectionGroupWindow();
		} else { debugOut("Initial group not currently open, so no reload performed."); }
	}

	public void openInitialGroup() {
		gMenu.deselectMenus();

		debugOut("Opening the initial group.");
		groupWindowManager.addCollectionGroupWindow();
	}

	/**
	 * Gets and/or sets the image and background color from/to the collection environment.
	 */
	public void reloadBackground() {
		debugOut("Setting collection configuration...", Debug.HIGH);
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			updateStatusMessage(new ResourceBundleString[]{new KeyString("T_SETTING_COLLECTION_CONFIGURATION"), new ValueString("...")});
		else
			updateStatusMessage("Setting collection configuration...");
		insight.setCollectionConfiguration(CollectionConfiguration.SELECTED_COLLECTIONS);

		debugOut("Loading collection environment images...", Debug.HIGH);
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			updateStatusMessage(new ResourceBundleString[]{new KeyString("T_LOADING_COLLECTION_ENVIRONMENT_IMAGES"), new ValueString("...")});
		else
			updateStatusMessage("Loading collection environment images...");
		loadCollectionBackgroundImages(createCollectionImageProgress(),this);

		setBackground(CollectionConfiguration.BACKGROUND_COLOR);

		GroupThumbnail.UNSELECTED_BORDER =
			BorderFactory.createLineBorder(CollectionConfiguration.BACKGROUND_COLOR, 1);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			updateStatusMessage(new ResourceBundleString[]{new KeyString("T_POSITIONING_COMPONENTS"), new ValueString("...")});
		else
			updateStatusMessage("Positioning components...");

		positionGroupWorkspace();
		doLayout();
		gMenu.deselectMenus();
	}

	public void activateMenus() { gMenu.activateMenus(); }

    /**
     * Enables menu items appropriate for the current state of a group window.
     * @param gw group window for which menu items should be enabled
     */
	public void groupWindowActivated(GroupWindow gw) { gMenu.groupWindowActivated(gw); }

	/**
	 * Selects all thumbnails in the active group window.
	 */
	protected void selectAllVisible() {
		GroupWindow gw = groupWindowManager.getActiveWindow();
		if (gw != null) {
			gw.selectAllVisible();
			groupWindowManager.setActiveWindow(gw);
		}
	}

	/**
	 * Deselects all thumbnails in the active group window.
	 */
	protected void selectNone() {
		GroupWindow gw = groupWindowManager.getActiveWindow();
		if (gw != null) {
			gw.removeAllSelections(true);
			groupWindowManager.setActiveWindow(gw);
		}
	}

	/**
	 * Displays all thumbnails in the active group window.
	 */
	protected void showAll() {
		GroupWindow gw = groupWindowManager.getActiveWindow();
		if (gw != null) {
			gMenu.deselectMenus();
			gw.showAll();
		}
	}

	/**
	 * Shows only the selected thumbnails in the active group window.
	 */
	protected void showSelected() {
		GroupWindow gw = groupWindowManager.getActiveWindow();
		if (gw != null) {
			gMenu.deselectMenus();
			if (!gw.isSelectionEmpty()) gw.showSelected();
		}
	}

	/**
	 * Closes all currently open group windows.
	 */
	public void closeGroupWindows() {
		// Close down any open media players.
		gMenu.removeMediaPlayer();
		debugOut("Closing remaining open windows.");
		if (groupWindowManager != null) {
			GroupWindow gw = groupWindowManager.getActiveWindow();
			// Keep closing whatever is active until the manager reports no active window.
			// Read-only windows are removed directly; the others go through closeGroup.
			while (gw != null) {
				if (gw.isReadOnly()) groupWindowManager.removeGroupWindow(gw);
				else gw.closeGroup();
				gw = groupWindowManager.getActiveWindow();
			}
		}
	}

	/**
	 * Notifies the menu that the specified GroupWindow has been populated with data.
	 * @param gw group window that has been populated
	 */
    public synchronized void groupPopulated(GroupWindow gw) {
		gMenu.searchByDataFieldsDone(gw);
	}

	protected void collectionSwitch(Vector collections) {
		collectionSwitch(collections, null, null);
	}

	/**
	 *  Switches to a new set of collections.  This method also performs the initialization
	 *  of the new collections for browsing.
	 *
	 * @param  collections  The collections to switch to
	 * @param  igf			The initial group file contents for the focus group (may be null)
	 * @param  ga			The initial group attributes for the focus group (may be null)
	 */
	protected void collectionSwitch(Vector collections, ImageGroupFile igf, GroupAttributes ga) {
		gMenu.deselectMenus();
		Vector originalCollectionSelections;
		Vector userSelectedCollections;
		int [] currentlySelectedIndices = new int[0];

		// When the requested set is already open, nothing is reconnected. The collection group
		// window is reopened only if it was closed.
		if (collectionsOpen(collections)) {
			// New collections are exactly the same as the currently selected ones.  Don't do anything!
			debugOut("The selected collections are already open.");
			gMenu.deselectMenus();

			if (getGroupWindowManager().getCollectionGroupWindow() == null) { getGroupWindowManager().addCollectionGroupWindow(); }
			return;
		}

		// Remember the selection in effect before the switch. Every failure path below restores
		// it.
		originalCollectionSelections = CollectionConfiguration.SELECTED_COLLECTIONS;
		userSelectedCollections = new Vector();

		// First hook-up the User Selected Collection with its corresponding Accesible Collection
		for (Iterator it = collections.iterator(); it.hasNext(); ) {
			// Each requested collection is replaced by the matching entry in USER_COLLECTIONS, and
			// that list becomes the new selection.
			userSelectedCollections.add(Insight.findCollection(CollectionConfiguration.USER_COLLECTIONS, (TrinityCollectionInfo)it.next()));
		}

		CollectionConfiguration.SELECTED_COLLECTIONS = collections;
		CollectionConfiguration.SELECTED_COLLECTIONS = userSelectedCollections;

		// This loop allows for the possibility to give the usr a chance to cancel a multiple
		// collection operation when one of the collections is down.
		boolean keepTrying = true;
		// Repeat while the user accepts partial connections. Each retry uses the reduced selection
		// built below. Declining, or having no successful connection at all, ends the loop.
		while (keepTrying) {

			if (InsightConstants.USE_RESOURCE_BUNDLE)
				updateStatusMessage(new ResourceBundleString[]{new KeyString("T_FINDING_COLLECTION_SERVERS"), new ValueString("...")});
			else 
				updateStatusMessage("Finding collection servers...");
			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

			if (!isc.areConnectionsGood()) {
				if (InsightConstants.USE_RESOURCE_BUNDLE)
					updateStatusMessage(new ResourceBundleString[]{new KeyString("T_COLLECTION_SERVERS_NOT_FOUND")});
				else
					updateStatusMessage("Collection servers not found.");

				Vector failedConnections = isc.getFailedConnections();
				Vector successfulConnections = isc.getSuccessfulConnections();

				if ((successfulConnections.size() == 0) || (successfulConnections == null)) {
					CollectionConfiguration.SELECTED_COLLECTIONS = originalCollectionSelections;
				} else {
					CollectionConfiguration.SELECTED_COLLECTIONS = successfulConnections;
				}
				ResourceBundleString [] rbsMessage = Insight.createServerContactFailedResourceBundleString(failedConnections, successfulConnections);
				String message = Insight.createServerContactFailedMessage(failedConnections, successfulConnections);

				int choice = 0;
				// With at least one server reachable, the user may choose to continue without the
				// others. With none reachable, only an OK warning is shown.
				if (successfulConnections.size() > 0) {

					if (InsightConstants.USE_RESOURCE_BUNDLE) {
						ResourceBundleString[] title = {new KeyString("T_SERVERS_NOT_RESPONDING_TITLE_BAR")};
						choice = LocaleAwareJDialog.showConfirmDialog(getFrame(), rbsMessage, title, LocaleAwareJDialog.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					}
					else {
						choice = JOptionPane.showConfirmDialog(getFrame(), message, "Servers Not Responding", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					}
					// Yes, it is is ok to use the servers not responding...
					// ...so go back through the successfulConnections and make sure you don't use
					// any that are in the failed connection...
					if (choice == JOptionPane.YES_OPTION) {
						// On "yes", rebuild the selection from the successful connections only.
						// Any entry also listed as failed is left out, and the loop then tries
						// again with this set.
						CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();

						for (int i = 0; i < successfulConnections.size(); i++) {
							TrinityCollectionInfo tci = (TrinityCollectionInfo) successfulConnections.elementAt(i);

							if (!failedConnections.contains(tci)) {
								CollectionConfiguration.SELECTED_COLLECTIONS.addElement(tci);
							}
						}
					}
					else {
						keepTrying = false;
					}
				} else {
					if (InsightConstants.USE_RESOURCE_BUNDLE) {
						ResourceBundleString[] title = {new KeyString("T_SERVERS_NOT_RESPONDING_TITLE_BAR")};
						LocaleAwareJDialog.showConfirmDialog(getFrame(), rbsMessage, title, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
					}
					else {
						JOptionPane.showConfirmDialog(getFrame(), message, "Servers Not Responding", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
					}
					keepTrying = false;
				}

				gMenu.deselectMenus();

			} else {
				keepTrying = false;
				if (InsightConstants.USE_RESOURCE_BUNDLE)
					updateStatusMessage(new ResourceBundleString[]{new KeyString("T_COLLECTION_SERVERS_FOUND")});
				else
					updateStatusMessage("Collection servers found.");				

				// Keep the indices in effect before the switch so each failure branch below can
				// put them back.
				int [] currentIndices = CollectionConfiguration.CURRENT_SELECTED_INDICES;
				if (InsightConstants.USE_RESOURCE_BUNDLE)
					updateStatusMessage(new ResourceBundleString[]{new KeyString("T_SAVING_COLLECTION_INDICES")});
				else
					updateStatusMessage("Saving collection indices.");				

				// currentlySelectedIndices is always the zero-length array created at the top of
				// the method. The stored indices are therefore emptied before being rebuilt from
				// SELECTED_COLLECTIONS.
				if (currentlySelectedIndices != null) { CollectionConfiguration.CURRENT_SELECTED_INDICES = currentlySelectedIndices; }
				CollectionSelectionPanel.setSelectedCollectionIndices(CollectionConfiguration.SELECTED_COLLECTIONS);
				if (InsightConstants.USE_RESOURCE_BUNDLE)
					updateStatusMessage(new ResourceBundleString[]{new KeyString("T_SWITCHING_ACTIVE_COLLECTIONS")});
				else
					updateStatusMessage("Switching active collections.");

				try {
					if (InsightConstants.USE_RESOURCE_BUNDLE)
						updateStatusMessage(new ResourceBundleString[]{new KeyString("T_VERIFYING_CLIENT_VERSION")});
					else
						updateStatusMessage("Verifying the client version.");

					insight.verifyVersion(isc);

					if (InsightConstants.USE_RESOURCE_BUNDLE)
						updateStatusMessage(new ResourceBundleString[]{new KeyString("T_STARTING_USER_GROUP_SESSIONS")});
					else
						updateStatusMessage("Starting user group sessions.");

					insight.startUserGroupSessions();

					if (InsightConstants.USE_RESOURCE_BUNDLE)
						updateStatusMessage(new ResourceBundleString[]{new KeyString("T_DOWNLOADING_COLLECTION_INFO")});
					else
						updateStatusMessage("Downloading collection information.");

					String commonStandard = insight.downloadCollectionInfo(isc);

					if (InsightConstants.USE_RESOURCE_BUNDLE)
						updateStatusMessage(new ResourceBundleString[]{new KeyString("T_DOWNLOADING_DATA_FIELDS")});
					else
						updateStatusMessage("Downloading data field list.");

					insight.downloadServerInformation(isc, commonStandard);
					isc.closeConnections();
				} catch (GroupSessionUnavailableException gsuexc) {

					if (InsightConstants.USE_RESOURCE_BUNDLE)
						updateStatusMessage(new ResourceBundleString[]{new KeyString("T_RESTORING_COLLECTION_INDICES")});
					else
						updateStatusMessage("Restoring collection indices.");

					CollectionConfiguration.CURRENT_SELECTED_INDICES = currentIndices; 

					if (InsightConstants.USE_RESOURCE_BUNDLE)
						updateStatusMessage(new ResourceBundleString[]{new KeyString("T_RESTORING_ACTIVE_COLLECTIONS")});
					else
						updateStatusMessage("Restoring active collections.");

					CollectionConfiguration.SELECTED_COLLECTIONS = originalCollectionSelections;
					isc.closeConnections();
					// End group sessions for every collection not in the restored original
					// selection, so sessions started for the new collections do not stay open.
					insight.endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);

					if (InsightConstants.USE_RESOURCE_BUNDLE) {
						ResourceBundleString rbsMessage[] = Insight.createGroupSessionUnavailableRbsMessage(gsuexc.getFailedSessions());
						updateStatusMessage(new ResourceBundleString[]{new KeyString("T_USER_GROUP_SESSIONS_UNAVAILABLE")}); 
						insight.showNoSessionsAvailableRbsMessage(getFrame(), rbsMessage);
					}
					else {
						String message = Insight.createGroupSessionUnavailableMessage(gsuexc.getFailedSessions());
						updateStatusMessage("User group sessions unavailable.");
						insight.showNoSessionsAvailableMessage(getFrame(), message);
					}
					gMenu.deselectMenus();
					return;
				} catch (VersionIncompatibleException exc) {

					if (InsightConstants.USE_RESOURCE_BUNDLE)
						updateStatusMessage(new ResourceBundleString[]{new KeyString("T_RESTORING_COLLECTION_INDICES")});
					else
						updateStatusMessage("Restoring collection indices.");

					CollectionConfiguration.CURRENT_SELECTED_INDICES = currentIndices;

					if (InsightConstants.USE_RESOURCE_BUNDLE)
						updateStatusMessage(new ResourceBundleString[]{new KeyString("T_RESTORING_ACTIVE_COLLECTIONS")});
					else
						updateStatusMessage("Restoring active collections.");

					CollectionConfiguration.SELECTED_COLLECTIONS = originalCollectionSelections;
					isc.closeConnections();

					updateStatusMessage(
						InsightResourceBundleManager.getInstance().getResourceString("T_COLLECTION_SERVER_INCOMPATIBLE", null, null, "Collection server incompatible."));

					if (InsightConstants.USE_RESOURCE_BUNDLE) {
						ResourceBundleString[] theMessage = { new ValueString(exc.getMessage()) };
						ResourceBundleString[] title =
							{
								new ValueString(InsightResourceBundleManager.getInstance(). getResourceString(
									"T_COLLECTION_SERVER_INCOMPATIBLE_TITLE_BAR", null, null, "Collection Server Incompatible"))
							};

						LocaleAwareJDialog.showConfirmDialog(getFrame(), theMessage, title, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
					}
					else {
						JOptionPane.showMessageDialog(
							getFrame(), exc.getMessage(),
							InsightResourceBundleManager.getInstance(). getResourceString("T_COLLECTION_SERVER_INCOMPATIBLE_TITLE_BAR", null, null,
								"Collection Server Incompatible"),
							JOptionPane.WARNING_MESSAGE);
					}
					gMenu.deselectMenus();
					return;
				} catch (InvalidTransmissionException ite) {

					if (InsightConstants.USE_RESOURCE_BUNDLE)
						updateStatusMessage(new ResourceBundleString[]{new KeyString("T_RESTORING_COLLECTION_INDICES")});
					else
						updateStatusMessage("Restoring collection indices.");

					CollectionConfiguration.CURRENT_SELECTED_INDICES = currentIndices;

					if (InsightConstants.USE_RESOURCE_BUNDLE)
						updateStatusMessage(new ResourceBundleString[]{new KeyString("T_RESTORING_ACTIVE_COLLECTIONS")});
					else
						updateStatusMessage("Restoring active collections.");

					CollectionConfiguration.SELECTED_COLLECTIONS = originalCollectionSelections;

					if (InsightConstants.USE_RESOURCE_BUNDLE)
						updateStatusMessage(new ResourceBundleString[]{new KeyString("T_ENDING_USER_GROUP_SESSIONS")});
					else
						updateStatusMessage("Ending user group sessions.");

					insight.endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
					isc.closeConnections();

					if (InsightConstants.USE_RESOURCE_BUNDLE)
						updateStatusMessage(new ResourceBundleString[]{new KeyString("T_COLLECTION_SERVER_MALFUNCTIONED")});
					else
						updateStatusMessage("Collection server malfunctioned.");

					if (InsightConstants.USE_RESOURCE_BUNDLE) {
						ResourceBundleString[] theMessage;
						if (InsightUtilities.isNonEmpty(ite.getMessage())) {
							theMessage = new ResourceBundleString[]{new ValueString(ite.getMessage())};
						}
						else {
							theMessage = new ResourceBundleString[] {
										new KeyString("T_COLLECTION_SERVER_SELECTION_INVALID"),
										new ValueString("\n")
										};
						}
						ResourceBundleString[] title = {new KeyString("T_COLLECTION_SERVER_INVALID_TITLE_BAR")};

						LocaleAwareJDialog.showConfirmDialog(getFrame(), theMessage, title, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
					}
					else {
					 	JOptionPane.showMessageDialog(getFrame(),
							InsightUtilities.isNonEmpty(ite.getMessage()) ? ite.getMessage() : "Collection server selection is invalid.  Please select another.",
							"Collection Server Invalid",
							JOptionPane.WARNING_MESSAGE);
					}
					gMenu.deselectMenus();
					return;
				}


				// On success, end the group sessions of collections that are no longer selected.
				insight.endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);

				if (InsightConstants.USE_RESOURCE_BUNDLE)
					updateStatusMessage(new ResourceBundleString[]{new KeyString("T_CLOSING_OPEN_GROUP_WINDOWS"), new ValueString("...")});
				else
					updateStatusMessage("Closing open group windows...");

				// Teardown order is: group windows, media players, clipboard, workspace images,
				// then the frame title. Only after that are the background and layout reloaded for
				// the new collections.
				closeGroupWindows();

				if (insight.getMediaWorkspace() != null) { insight.getMediaWorkspace().closeAllMediaPlayers(); }

				if (InsightConstants.USE_RESOURCE_BUNDLE)
					updateStatusMessage(new ResourceBundleString[]{new KeyString("T_WINDOWS_CLOSED")});
				else
					updateStatusMessage("Windows closed.");

				Insight.clipboard.removeAllElements();

				if (InsightConstants.USE_RESOURCE_BUNDLE)
					updateStatusMessage(new ResourceBundleString[]{new KeyString("T_CLOSING_IMAGES_IN_WORKSPACE")});
				else
					updateStatusMessage("Closing images in workspace.");

				insight.removeAllImagesFromMediaWorkspace();

				if (InsightConstants.USE_RESOURCE_BUNDLE)
					updateStatusMessage(new ResourceBundleString[]{new KeyString("T_FLUSH_PREVIOUS_COLLECTION")});
				else
					updateStatusMessage("Flush previous collection.");

				flushPreviousCollection();
				reloadBackground();

				// From here on, the group window manager is told to ignore active-window fields.
				// The optional group file is then opened only when both its contents and its
				// attributes were given.
				groupWindowManager.setIgnoreActiveWindowFields(true);

				if (igf != null && ga != null) {
					gMenu.openGroupFileNow(igf, ga);
				}
				getFrame().requestFocus();
				getFrame().setVisible(true);
				getFrame().toFront();

				// The initial activity is delayed 300 ms and runs once. It arrives through
				// actionPerformed, which reads the command from the CommandTimer source, and then
				// respondToAction.
				CommandTimer t = new CommandTimer(300, this, CMD_INITIAL_ACTIVITY);
				t.setRepeats(false);
				t.start();
			}
		}
	}

	/**
	 * Builds "institution-collection-vcid" from URL-encoded parts. Example: "A B", "C", "NA" give
	 * "A+B-C-NA". UTF-8 is a charset every Java platform must support.
	 */
	protected String constructCollectionDirectoryName(CollectionKey key) {
		String rc = null;

		try {
			rc = URLEncoder.encode(key.getInstitutionID(), "UTF-8") + "-";
			rc += URLEncoder.encode(key.getCollectionID(), "UTF-8") + "-";
			rc += URLEncoder.encode(key.getVCID(), "UTF-8");
		} catch (UnsupportedEncodingException exc) {}

		return rc;
	}

	protected void loadDefaultCollectionEnvironmentImages() {
		debugOut("Loading default collection environment.");

		bgImage.setIcon(defaultBackground);

		// The multi-collection image is tried only when more than one collection is selected. A
		// single selection always gets the default background.
		if (CollectionConfiguration.SELECTED_COLLECTIONS.size() > 1) {
			// Check if the multi-collection app image can be loaded (in case user is not connected).
			try {
				URL url = InsightUtilities.getUrl(DefaultCollectionConfiguration.MULTIPLE_COLLECTION_URL);
				ImageIcon image = new ImageIcon(url);
				int imageHeight = image.getIconHeight();

				debugOut("imageHeight is: " + imageHeight);

				// A height of -1 or 0 means the image did not load, so the default background and
				// colour are used instead.
				if ((imageHeight != -1) && (imageHeight != 0)) {
					bgImage.setIcon(image);
					CollectionConfiguration.BACKGROUND_COLOR = DefaultCollectionConfiguration.MULTIPLE_COLLECTION_COLOR;

				} else {
					bgImage.setIcon(defaultBackground);
					CollectionConfiguration.BACKGROUND_COLOR = DefaultCollectionConfiguration.BACKGROUND_COLOR;
				}
			} catch (Exception e) {
				debugOut("DefaultCollectionConfiguration.MULTIPLE_COLLECTION_URL value is: " + DefaultCollectionConfiguration.MULTIPLE_COLLECTION_URL);

				debugOut("Exception in loadDefaultCollectionEnvironmentImages():\n" + InsightUtilities.getStackTrace(e));

				bgImage.setIcon(defaultBackground);
				CollectionConfiguration.BACKGROUND_COLOR = DefaultCollectionConfiguration.BACKGROUND_COLOR;
			}

		} else {
			bgImage.setIcon(defaultBackground);
			CollectionConfiguration.BACKGROUND_COLOR = DefaultCollectionConfiguration.BACKGROUND_COLOR;
		}

		// The rule positions are always reset to the defaults, whichever background was chosen.
		CollectionConfiguration.VERTICAL_BAR_X = DefaultCollectionConfiguration.VERTICAL_BAR_X;
		CollectionConfiguration.HORIZONTAL_BAR_Y = DefaultCollectionConfiguration.HORIZONTAL_BAR_Y;
	}

	/**
	 * There are three sources, in order: an explicit BG_URL, a theme file for a single
	 * non-personal collection, and otherwise the defaults. Any exception, including the deliberate
	 * ImageLoadException, drops to the defaults. Background colour and image cache are set up on
	 * every path.
	 */
	public void loadCollectionBackgroundImages(ProgressListener progressListener, ProgressManager progressManager) {
		try {
			debugOut("CollectionConfiguration.BG_URL:\n" + CollectionConfiguration.BG_URL);

			if (CollectionConfiguration.BG_URL != null) {
				// Switch cache directories for the time being.
				MediaLoadManager.setCacheDirectory(InsightConstants.COLLECTION_IMAGES_PATH + File.separator +
						constructCollectionDirectoryName((CollectionKey) CollectionConfiguration.SELECTED_COLLECTIONS.get(0)));

				// Load the collection background image.
				ImageIcon bgImageIcon = loadSpecificCollectionImage(bgImage, CollectionConfiguration.BG_URL,
																	progressListener, progressManager);
				bgImage.setIcon(bgImageIcon);

				// loadComplete removes the progress panel from the menu title.
				if (progressManager != null) { progressManager.loadComplete(); }

			} else if (CollectionConfiguration.SELECTED_COLLECTIONS.size() == 1) {
				// Grab the first key -- if it's a single non-personal collection, then fetch the theme file if necessary
				CollectionKey key = (CollectionKey) CollectionConfiguration.SELECTED_COLLECTIONS.get(0);

				boolean gotImage = false; // Set to true if a theme file is found, needed to know if default images should be loaded

				if (key instanceof TrinityCollectionInfo) {
					TrinityCollectionInfo tci = (TrinityCollectionInfo) key;

					if (!tci.isPersonalCollection()) {
						InsightSmartClient isc = new InsightSmartClient(tci);

						if (isc.areConnectionsGood()) {
							// Ensure we're in the correct cache directory (if we're viewing a virtual collection)
							MediaLoadManager.setCacheDirectory(InsightConstants.COLLECTION_IMAGES_PATH + File.separator + constructCollectionDirectoryName(key));
							MediaLoadManager manager = new MediaLoadManager();

							// The cached theme is passed to the server, which returns new bytes
							// only when it has a newer one. Otherwise it returns null and the
							// cached copy is kept.
							ImageIcon cacheImage = manager.getCollectionTheme("collection.thm");

							// This will either download a cache image if the server has a newer one, or return null
							// if there already is an up-to-date cache image.
							byte newImageBytes[] = isc.getThemeFileIfNecessary(cacheImage);
							isc.closeConnections();

							// If a theme image was downloaded, then save it, and load it up afterwards
							if (newImageBytes != null) {
								manager.saveCollectionTheme(newImageBytes, "collection.thm");
								cacheImage = manager.getCollectionTheme("collection.thm");
							}
							if (cacheImage != null) {
								gotImage = true;
								bgImage.setIcon(cacheImage);
							}
						}
					}
				}
				// No theme from the server or cache counts as a failure, so the default images are
				// loaded in the catch block.
				if (!gotImage) throw new ImageLoadException(); // Load the default images
			} else {
				// Otherwise, we're looking at multiple collections, so load the default images
				throw new ImageLoadException();
			}

		} catch(Exception ile) {
			debugOut("Exception in loadCollectionBackgroundImages(): " + ile);

			// Load the default images instead
			if(progressManager != null) progressManager.loadFailed();

			loadDefaultCollectionEnvironmentImages();
		}
		// Set the background colors.
		setBackground(CollectionConfiguration.BACKGROUND_COLOR);

		insight.setupImageCache();
	}

	/**
	 * Loads a specific image from within the images marked for the collection environment.
	 * @param component component used to track the image loading
	 * @param imageStringURL URL to an image
	 * @param progressListener listener notified of the download progress
	 * @param progressManager interface to a progress bar to display progress
	 * @return an image icon corresponding to the image
	 * @throws ImageLoadException
	 */
	protected ImageIcon loadSpecificCollectionImage(Component component, String imageStringURL,
					ProgressListener progressListener, ProgressManager progressManager) throws ImageLoadException {
		try {
			// The cache ID is the text after the last '/'. Example: "a/b/back.gif" gives
			// "back.gif", and a string with no '/' is used whole.
			String imageID = imageStringURL.substring(imageStringURL.lastIndexOf('/') + 1);
			URL imageURL = null;

			imageURL = InsightUtilities.getUrl(imageStringURL);

			if (progressManager != null) {
				progressManager.setLoadMessage(imageID);
				progressManager.restartProgress();
			}

			MediaLoadManager imageCache = new MediaLoadManager();
			Image theImage = imageCache.getImageAndCheckDate(imageID, imageURL, progressListener, true);
			MediaTracker tracker = new MediaTracker(component);

			tracker.addImage(theImage, 0);
			// Block until the image has finished loading, so the icon returned has its real size.
			tracker.waitForAll();

			return new ImageIcon(theImage);
		} catch (Exception exc) {
			debugOut("Exception in loadSpecificCollectionImage():\n" + InsightUtilities.getStackTrace(exc));
			// Any failure, including a bad URL, is reported to the caller as ImageLoadException.
			throw new ImageLoadException();
		}
	}

	/**
	 * Checks if collections are open.
	 * @param newCollections collections to check
	 * @return true if the vector of collections is already open
	 */

	public boolean collectionsOpen(Vector newCollections) {
		boolean allOpen = true;

		// Equal size plus every requested entry present in the current selection counts as "open".
		// Order is ignored. With duplicates, [A, A] against [A, B] also passes, because only
		// membership is checked.
		if (newCollections.size() == CollectionConfiguration.SELECTED_COLLECTIONS.size()) {
			for (int i = 0; i < newCollections.size(); i++) {
				int index = CollectionConfiguration.SELECTED_COLLECTIONS.indexOf(newCollections.elementAt(i));

				if (index < 0) {
					allOpen = false;
					return allOpen;
				}
			}
		} else {
			allOpen = false;
			return allOpen;
		}

		return allOpen;
	}

	/**
	 * Called whenever the user or the application switches collections.
	 */
	public void flushPreviousCollection() { setFrameTitle(); }

	/**
	 * Sets the title of the frame.
	 */
	public void setFrameTitle() {
		Vector v = CollectionConfiguration.SELECTED_COLLECTIONS;
		// The collection name appears in the title only when exactly one collection is selected.
		if (v != null && v.size() == 1) {
			TrinityCollectionInfo tci = (TrinityCollectionInfo)v.firstElement();
			// A VCID of "NA" marks a non-virtual collection. Any other value adds the
			// virtual-collection suffix to the title.
			boolean isVirtual = !tci.getVCID().equals("NA");
			String suffix = isVirtual ? GroupWindow.VIRTUAL_COLLECTION_LIT : "";
			getFrame().setTitle("Insight v6.0 - " + tci.getCollectionName() + suffix);
		} else {
			getFrame().setTitle("Insight v6.0");
		}
	}

	/**
	 * The progress panel takes the place of the menu title while images load.
	 */
	public CollectionImageProgressPanel createCollectionImageProgress() {
		collectionImageProgressPanel = new CollectionImageProgressPanel();
		collectionImageProgressPanel.setMessagePrefix("Loading ");
		collectionImageProgressPanel.setMessageSuffix("...");

		collectionImageProgressPanel.setMessageFont(CollectionConfiguration.ALT_TITLE_FONT);

		collectionImageProgressPanel.setMessageColor(CollectionConfiguration.TEXT_COLOR);
		gMenu.setMenuTitle(collectionImageProgressPanel);

		return collectionImageProgressPanel;
	}

	public void closeCollectionImageProgress() { gMenu.setMenuTitle((JComponent)null); }

	public void setLoadMessage(String loadMessage) {
		if (collectionImageProgressPanel != null) {
			collectionImageProgressPanel.setLoadMessage(loadMessage);
		}
	}

	public void restartProgress() {
		if (collectionImageProgressPanel != null) {
			collectionImageProgressPanel.restartProgress();
		}
	}

	public void loadComplete() { closeCollectionImageProgress(); }

	/**
	 * Closes the progress title and shows a fallback message.
	 */
	public void loadFailed() {
		// Show a status message that loading collection images failed
		closeCollectionImageProgress();

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			updateStatusMessage(new ResourceBundleString[]{new KeyString("T_LOADING_DEFAULT_IMAGES"), new ValueString("...")});
		else
			updateStatusMessage("Loading default images...");

		// Pause one second so the "loading default images" message stays visible.
		try { Thread.sleep(1000); } catch (InterruptedException ie) {}
	}

	/**
	 * Launches the PersonalCollectionsWizard.
	 * @param editMode true if the pcw should do an edit instead of an new view
	 */
	protected void launchPersonalCollectionsWizard(boolean editMode) {
		gMenu.deselectMenus();
		TrinityCollectionInfo tci = CollectionConfiguration.getFirstSelectedCollection();
		try {
            PersonalCollectionsWizard wizard =
                    PersonalCollectionsWizard.getPersonalCollectionsWizard(tci, editMode);
			wizard.setParentGroupWorkspace(this);
		} catch (InsightWizardException e) {
			e.printStackTrace();
			debugOut(e.getMessage(), Debug.HIGH);
		}
	}

	/**
	 * Launches the edit PersonalCollectionsWizard.
	 */
	protected void editPersonalCollection() {
		TrinityCollectionInfo tci = CollectionConfiguration.getFirstSelectedCollection();
		GroupWindow gw = groupWindowManager.getActiveWindow();
		if (tci != null && gw != null) {
			PersonalCollectionMainWindow window = PersonalCollectionMainWindow.getPCMainWindow(tci, false);
			window.setParentGroupWorkspace(this);
			window.setSelectedGroupThumbnails(gw.getSelectionVector());
			window.toFront();
		}
	}

	/**
	 * Returns the editor window or null if it isn't open.
	 * @return the editor window or null
	 */
	public EditorWindow getEditorWindow() { return editorWindow; }

	/**
	 * Returns true if an editting session can be started based on the current state of Insight.
	 * (Based on whether we're looking at one collection, if we're editing a read-only window, if we have
	 * editing privileges, etc.)
	 * @return true if editing can be attempted.
	 */
	public boolean canEditorWindowOpen() {
		// Editing needs all of these: the editor privilege, server support, exactly one selected
		// collection that is not a VirtualCollectionInfo, and no open editor window. It also needs
		// the active group window to be read-only.
		if (CollectionConfiguration.OBJECT_EDITOR_PRIV &&
				insight.serverSupportsObjectEditing() &&
				CollectionConfiguration.SELECTED_COLLECTIONS.size() == 1 &&
				!(CollectionConfiguration.SELECTED_COLLECTIONS.firstElement() instanceof VirtualCollectionInfo) &&
				(editorWindow == null || editorWindow.isClosed())) {
			GroupWindow gw = groupWindowManager.getActiveWindow();
			if (gw != null && gw.isReadOnly()) { return true; }
		}
		return false;
	}

	/**
	 * Attempts to go into the editing mode by opening the editor window.
	 */
	protected void editObjects() {
		gMenu.deselectMenus();
		GroupWindow gw = groupWindowManager.getActiveWindow();
		if (canEditorWindowOpen() && gw != null) {
			editorWindow = new EditorWindow(gw);
			groupWindowManager.setActiveWindow(gw);
		}
	}

	/**
	 * Switches focus to the editor window
	 */
	protected void editSwitchToEditor() {
		gMenu.deselectMenus();
		if (editorWindow != null && editorWindow.isVisible()) {
			editorWindow.toFront();
		}
	}

	/**
	 * Called when the editor window is closed; re-activates the active group window.
	 * @param ew the window that is being closed.
	 */
	public void editorWindowClosed(EditorWindow ew) {
		// Only the editor window this workspace opened re-activates the group window. Other editor
		// windows are ignored.
		if (editorWindow == ew) { groupWindowManager.setActiveWindow(groupWindowManager.getActiveWindow()); }
	}

	/**
	 * Returns true if the group has automatic presentations defined.
	 * @return true if the group has automatic presentations defined.
	 */
	protected boolean currentGroupHasPresentations() {
		GroupWindow gw = groupWindowManager.getActiveWindow();
		if (gw != null) { return gw.hasPresentations(); }
		else { return false; }
	}

	/**
	 * Creates a new user presentation object.
	 */
	protected void createPresentation() {
		GroupWindow gw = groupWindowManager.getActiveWindow();
		if (gw != null) {
			gMenu.menuReturn();
			MultiGroupInformation multiGroupInfo = gw.getMultiGroupInfo();
			ImageSeries newImageSeries = createNewImageSeries(multiGroupInfo);
			// An empty series, where no image qualified, is never opened. The user gets a warning
			// instead.
			if (!newImageSeries.getSlideVector().isEmpty()) {
				Presentation pres = insight.getInsightMediaWorkspace().addPresentation(multiGroupInfo, newImageSeries, gw);
				gw.addOpenPresentation(pres);
				pres.changed();
			} else {
				debugOut("Failed to create presentation for group " + gw.getGroupName() + ". No slides assembled.");
				if (InsightConstants.USE_RESOURCE_BUNDLE) {
					ResourceBundleString[] theMessage = { new KeyString("T_NO_SLIDES_COULD_BE_ASSEMBLED"), new ValueString("'" + gw.getGroupName() + "'." + "\n") };
					ResourceBundleString[] title = { new KeyString("T_PRESENTATION_CREATION_FAILED_TITLE_BAR") };
					LocaleAwareJDialog.showConfirmDialog(insight.getMediaWorkspace().getFrame(), theMessage, title, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
				}
				else {
					JOptionPane.showMessageDialog(insight.getMediaWorkspace().getFrame(),
							"No slides could be assembled for the presentation of group '" + gw.getGroupName() + "'.", "Presentation Creation Failed", JOptionPane.WARNING_MESSAGE);
				}
			}
			groupWindowManager.setActiveWindow(gw);
		}
		gMenu.deselectMenus();
	}

	/**
	 * Creates an image series for the user-defined presentation, with a slide for every image in the group.
	 * @param multiGroupInfo MultiGroupInformation object holding the group window's group information.
	 * @return returns newly constructed image series
	 */
	protected ImageSeries createNewImageSeries(MultiGroupInformation multiGroupInfo) {
		// The series ID is 0 because the new series has no ID assigned yet.
		ImageSeries imageSeries = new ImageSeries(multiGroupInfo.getImageGroupFile().getUniqueImageSeriesName(), 0);
		Vector slideVector = imageSeries.getSlideVector();

		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
		Vector imagesInGroup = isc.getImagesInGroup(multiGroupInfo.getGroupInfos(), groupWindowManager.getActiveWindow().getSortFields());
		isc.closeConnections();
		debugOut("constructNewImageSeries(), imagesInGroup count: " + (imagesInGroup == null ? 0 : imagesInGroup.size()));

		int desktopWidth = insight.getMediaWorkspace().getDesktop().getWidth();
		int desktopHeight = insight.getMediaWorkspace().getDesktop().getHeight();
		for (int i = 0; i < imagesInGroup.size(); i++) {
			ImageInGroup iig = (ImageInGroup) imagesInGroup.elementAt(i);
			// Only media type 1 entries that are not multipage become slides. The size comes from
			// the first image file, scaled to the desktop's virtual space.
			if (iig.getMediaType() == ImageFile.MEDIA_TYPE_IMAGE && iig.isMultipage() == false) {
				try {
					Dimension thumbnailSize = ((ImageFile) iig.imageFiles.elementAt(0)).imageSize;
					ImageSeriesSlide iss = new ImageSeriesSlide(
							0, // the imageSeriesID, must be this way because when we add 
							   // this to a new series, the series will not have an ID assigned yet
							iig.getObjectID(), iig.getImageID(), iig,
							CollectionConfiguration.DEFAULT_VIEW_RESOLUTION, null, null, 
							new Dimension(PresentationImageViewer.translateToVirtual(thumbnailSize.width, desktopWidth),
										  PresentationImageViewer.translateToVirtual(thumbnailSize.height, desktopHeight)),
							true, 0, iig, true, false);
					slideVector.addElement(iss);

				} catch (Exception exc) {
					// A slide that fails to build is skipped; the rest of the series is still
					// assembled.
					debugOut("Exception while constructing ISS, exc: " + exc);
				}
			}
		}

		imageSeries.setReadOnly(false);
		return imageSeries;
	}

	/**
	 * Launches the selected presentation in the active group window for playing.
	 */
	public void playPresentation() {
		GroupWindow gw = groupWindowManager.getActiveWindow();
		if (gw != null && gw.hasPresentations()) { playPresentation(gw.getSelectedPresentation()); }
	}

	/**
	 * Launches a player for the specified presentation.
	 * @param pgt the presentation to play.
	 */
	public void playPresentation(PresentationGroupThumbnail pgt) { editPresentation(true, pgt); }

	/**
	 * Launches the selected presentation in the active group window for editing.
	 */
	public void editPresentation() {
		GroupWindow gw = groupWindowManager.getActiveWindow();
		if (gw != null && gw.hasPresentations()) { editPresentation(gw.getSelectedPresentation()); }
	}

	/**
	 * Launches an editor for the specified presentation.
	 * @param pgt the presentation to edit.
	 */
	protected void editPresentation(PresentationGroupThumbnail pgt) { editPresentation(false, pgt); }

	/**
	 * Constructs a presentation object based on the realized thumbnail satisfying the description
	 * of the image series.  This is done when invoking a presentation.
	 * @param playMode whether we want to read-only (true) autopresentation
	 * @param pgt specification of the presentation to invoke
	 */
	protected void editPresentation(boolean playMode, PresentationGroupThumbnail pgt) {
		if (pgt != null) {
			GroupWindow gw = pgt.getGroupWindow();
			Presentation pres = gw.getOpenPresentation(pgt.getSeriesName());
			boolean proceed = true;
			if (pres != null) {
				// If the presentation is already open in the requested mode, it is brought
				// forward. If it is open in the other mode, it is closed and rebuilt.
				if (playMode == pres.isReadOnly()) {
					gMenu.menuReturn();
					pres.setActive(true);
					proceed = false;
				} else { pres.closePresentation(); }
			}
			if (proceed) {
				String errorMessage = "";
				ResourceBundleString[] rbsErrorMessage = null;

				gMenu.deselectMenus();

				if (InsightConstants.USE_RESOURCE_BUNDLE)
					updateStatusMessage(new ResourceBundleString[]{new KeyString("T_LOADING_PRESENTATION"), new ValueString("...")});
				else
					updateStatusMessage("Loading presentation...");

				gMenu.menuReturn();
				gMenu.deselectMenus();

				int desktopWidth = insight.getMediaWorkspace().getDesktop().getWidth();
				int desktopHeight = insight.getMediaWorkspace().getDesktop().getHeight();

				// Collect the image series and its group's images.
				MultiGroupInformation multiGroupInfo = gw.getMultiGroupInfo();
				ImageSeries imageSeries = pgt.getImageSeries(playMode);
				if (imageSeries != null) {
					int imageSeriesID = imageSeries.getImageSeriesID();
					InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
					Vector imagesInGroup = isc.getImagesInGroup(multiGroupInfo.getGroupInfos(), gw.getSortFields());
					isc.closeConnections();
					ImageInGroup[] iig = new ImageInGroup[imagesInGroup.size()];
					imagesInGroup.copyInto(iig);

					Vector slideVector = imageSeries.getSlideVector();

					for (int i = 0; i < iig.length; i++) {
						if (iig[i].getMediaType() == ImageFile.MEDIA_TYPE_IMAGE && iig[i].isMultipage() == false) {
							boolean found = false;
							long iigObjectID = iig[i].getObjectID();
							long iigImageID = iig[i].getImageID();
							// Search existing image series slides for images corresponding to the IIGs.
							for(int slide = 0; slide < slideVector.size(); slide++) {
								ImageSeriesSlide iss = (ImageSeriesSlide)slideVector.elementAt(slide);
								if(iss.getInstitutionID() == null) {
									iss.setInstitutionID(CollectionConfiguration.getInstitutionID(iss.getCollectionID()));
								}
								// A slide with object ID 0 matches any object that has the same
								// image ID and agreeing keys. It takes that object's ID on its
								// first match.
								if((iss.getObjectID() == 0 || iss.getObjectID() == iigObjectID) && iss.getImageID() == iigImageID &&
										CollectionKeyDistributor.keysAgree(iss, iig[i])) {
									if (iss.getObjectID() == 0) {
										iss.setObjectID(iigObjectID);
									}
									iss.setImageDetails(iig[i]);
									found = true;
								}
							}
							// If this is a new image, associate it with the new slide.
							if (!found) {
								debugOut("IIG not found in slides: " + iig[i]);
								Dimension thumbnailSize = ((ImageFile) iig[i].imageFiles.elementAt(0)).imageSize;
								ImageSeriesSlide newSlide = new ImageSeriesSlide(imageSeriesID, iigObjectID, iigImageID, iig[i],
										CollectionConfiguration.DEFAULT_VIEW_RESOLUTION, null, null,
										new Dimension(PresentationImageViewer.translateToVirtual(thumbnailSize.width, desktopWidth),
													  PresentationImageViewer.translateToVirtual(thumbnailSize.height, desktopHeight)),
										true, 0, iig[i], true, false);
								slideVector.addElement(newSlide);
							}
						}
					}
					// Clean out slides without details (removed from group)
					ImageSeriesSlide[] slides = new ImageSeriesSlide[slideVector.size()];
					slideVector.copyInto(slides);
					for (int i = 0; i < slides.length; i++) {
						boolean found = false;
						// A slide without image details never enters the inner loop, so it is
						// removed, as is any slide whose image is no longer in the group.
						for (int image = 0; slides[i].getImageDetails() != null && image < iig.length; image++) {
							if (slides[i].getImageID() == iig[image].getImageID() &&
									CollectionKeyDistributor.keysAgree(slides[i], iig[image])) {
								found = true;
								break;
							}
						}
						if (!found) {
							debugOut("Slide not found in images in group or image details missing: " + slides[i]);
							slideVector.removeElement(slides[i]);
						}
					}
					// If every slide was removed, the user gets an error instead of an empty
					// presentation.
					if (!slideVector.isEmpty()) {
						imageSeries.setReadOnly(playMode);
						gw.addOpenPresentation(insight.getInsightMediaWorkspace().addPresentation(multiGroupInfo, imageSeries, gw));
						groupWindowManager.setActiveWindow(gw);
					} else {
						debugOut("No slides assembled for the presentation: " + pgt.getSeriesName() + " of group " + gw.getGroupName());
						errorMessage = "Presentation " + pgt.getSeriesName() + " of group " + gw.getGroupName() +
								" failed to load. No valid slides were found.";
						rbsErrorMessage = new ResourceBundleString[] {
								new KeyString("T_PRESENTATION"),
								new KeyString("T_SPACE_CHAR"),
								new ValueString("" + pgt.getSeriesName()),
								new KeyString("T_SPACE_CHAR"),
								new KeyString("T_OF_GROUP"),
								new KeyString("T_SPACE_CHAR"),
								new ValueString("" + gw.getGroupName()),
								new KeyString("T_FAILED_TO_LOAD_SLIDES")
								};
					}
				} else {
					debugOut("The image series for presentation: " + pgt.getSeriesName() + " of group " +
							gw.getGroupName() + " was not defined.");
					errorMessage = "Presentation " + pgt.getSeriesName() + " of group " + gw.getGroupName() +
							" failed to load. The presentation data was not found.";
					rbsErrorMessage = new ResourceBundleString[] {
							new KeyString("T_PRESENTATION"),
							new KeyString("T_SPACE_CHAR"),
							new ValueString("" + pgt.getSeriesName()),
							new KeyString("T_SPACE_CHAR"),
							new KeyString("T_OF_GROUP"),
							new KeyString("T_SPACE_CHAR"),
							new ValueString("" + gw.getGroupName()),
							new KeyString("T_FAILED_TO_LOAD_PRESENTATION")
							};
				}
				if (errorMessage.length() > 0) {
					if (InsightConstants.USE_RESOURCE_BUNDLE)
						LocaleAwareJDialog.showConfirmDialog(insight.getMediaWorkspace().getFrame(), rbsErrorMessage,
								new ResourceBundleString[]{new KeyString("T_PRESENTATION_LOAD_FAILURE_TITLE_BAR")}, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
					else
						JOptionPane.showMessageDialog(insight.getMediaWorkspace().getFrame(), errorMessage,
								"Presentation Load Failure", JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		gMenu.deselectMenus();
	}

	/**
	 * Deletes the selected automatic presentation from the available presentations
	 * for the selected group.
	 */
	protected void deletePresentation() {
		GroupWindow gw = groupWindowManager.getSavingWindow();
		if (gw != null && gw.hasPresentations() && gw.getSelectedPresentation() != null) {
			PresentationGroupThumbnail pgt = gw.getSelectedPresentation();
			Presentation openPresentation = gw.getOpenPresentation(pgt.getSeriesName());
			if (openPresentation != null) { openPresentation.closePresentation(); }
			ImageSeries series = pgt.getImageSeries();
			if (series != null) {
				String seriesName = series.getSeriesName();
				gw.getMultiGroupInfo().getImageGroupFile().removeImageSeries(seriesName);
				gw.getGroupViewer().removeThumbnail(pgt);
				gw.removePresentationSelection(pgt);
				gw.setChanges(true);	// No check on read-only necessary here, since it's been
										// closed above.
				groupWindowManager.setActiveWindow(gw);
			}
		}
		gMenu.deselectMenus();
	}

	/**
	 * Constructs a new multi-view image, if there are selected images in the active
	 * group window.
	 */
	protected void createMultiviewImage() {
		if (InsightConstants.MULTI_VIEWS_ENABLED) {
			GroupWindow gw = groupWindowManager.getActiveWindow();
			// A multi-view image needs at least one selected thumbnail; its ID starts at -1.
			if (gw != null && gw.getSelectionSize() > 0) {
				gMenu.menuReturn();
				MultiviewImageSeries mviSeries = createNewMviSeries(-1, gw.getSelectionVector());
				insight.getInsightMediaWorkspace().addMultiviewImage(mviSeries, gw);
				groupWindowManager.setActiveWindow(gw);
			}
		}
		gMenu.deselectMenus();
	}

	/**
	 *  Creates a new {@link com.talrabex.insight.server.mvi.MultiviewImageSeries MultiviewImageSeries} Object.
	 *
	 * @param  groupID         The ID to assign the new series
	 * @param  selectedThumbs  The GroupThumbnails that are currently selected
	 * @return                 The new MultiviewImageSeries object
	 */
	protected MultiviewImageSeries createNewMviSeries(int groupID, Vector selectedThumbs) {
		MultiviewImageSeries mviSeries = new MultiviewImageSeries(groupID);
		Vector slides = mviSeries.getSlides();
		Vector images = new Vector();
		for (int i = 0; i < selectedThumbs.size(); i++) {
			GroupThumbnail gt = (GroupThumbnail) selectedThumbs.elementAt(i);
			images.addElement(new ImageInGroup(gt.getObjectID(), gt.getImageID(), gt.isMultipage(), gt, null));
		}
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
		Vector selectedIIGs = isc.getSelectedImagesInGroup(images);
		isc.closeConnections();
		for (int i = 0; i < selectedIIGs.size(); i++) {
			ImageInGroup iig = (ImageInGroup) selectedIIGs.elementAt(i);
			try {
				MultiviewImageSlide mvis = new MultiviewImageSlide(iig.getObjectID(), iig.getImageID(), iig, iig);
				slides.addElement(mvis);
			} catch (Exception exc) {
				debugOut("Exception while constructing MVIS.");
			}
		}
		mviSeries.setReadOnly(false);
		return mviSeries;
	}

	/**
	 * Plays the selected multiview image.
	 * @param gt the multiview image to play
	 */
	public void playMultiviewImage(GroupThumbnail gt) { editMultiviewImage(true, gt); }

	/**
	 * Launches the selected multi-view image(s) in the active group viewer.
	 */
	protected void editMultiviewImage() {
		gMenu.deselectMenus();
		GroupWindow gw = groupWindowManager.getActiveWindow();
		if (gw != null && !gw.isSelectionEmpty()) {
			boolean atMediaWorkspace = false;
			Vector mviGTs = gw.getSelectedMultiviewImages();
			for (int i = 0; i < mviGTs.size(); i++) {
				GroupThumbnail gt = (GroupThumbnail) mviGTs.elementAt(i);
				if (gt.isMultiview()) {
					if (!atMediaWorkspace) {
						gMenu.deselectMenus();

						if (InsightConstants.USE_RESOURCE_BUNDLE)
							updateStatusMessage(new ResourceBundleString[]{new KeyString("T_LOADING_MVI"), new ValueString("...")});
						else
							updateStatusMessage("Loading multi-view image...");

						gMenu.menuReturn();
						gMenu.deselectMenus();
						atMediaWorkspace = true;
					}
					editMultiviewImage(false, gt);
				}
			}
		}
		gMenu.deselectMenus();
	}

	/**
	 * Opens the multi-view image of the given thumbnail in the media workspace.
	 * @param playMode whether we want to read-only (true) or editable (false) series
	 * @param gt the multi-view image thumbnail to open
	 */
	protected void editMultiviewImage(boolean playMode, GroupThumbnail gt) {
		insight.showWaitCursor(true);
		String errorMessage = "";
		ResourceBundleString[] rbsErrorMessage = null;
		if (InsightConstants.MULTI_VIEWS_ENABLED && gt != null) {
			// An open multi-view image is closed first, so it is always rebuilt from current data.
			if (gt.isMultiviewImageOpen()) { gt.getMultiviewImage().closeMultiviewImage(); }

			if (gt.isMultiview() && !gt.isMultiviewImageOpen()) {
				InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
				GroupInformation groupInfo = gt.getGroupInfo();
				MultiviewImageSeries mviSeries = null;
				debugOut("Finding MVI series from IGF.");
				debugOut("Searching for groupID: " + groupInfo.getGroupID() + ", imageID : " + gt.getImageID() + ", instID: " +
						gt.getInstitutionID() + ", collID: " + gt.getCollectionID());
				// The series is looked up in the group file first. Only when it is missing there
				// is it fetched from the server, and then stored in the group file.
				mviSeries = gt.getGroupWindow().getMultiGroupInfo().getImageGroupFile().getMultiviewImage(groupInfo.getGroupID(), gt.getObjectID(), gt.getImageID(), gt);

				if (mviSeries == null) {
					mviSeries = isc.getMultiviewImage(groupInfo.getGroupID(), gt.getImageID(), gt);

					if (mviSeries != null)
						gt.getGroupWindow().getMultiGroupInfo().getImageGroupFile().addMultiviewImage(mviSeries);
				}

				if (mviSeries != null) {
					if (!playMode) {
						debugOut("Copying MviSeries for editing.");
						// Editing works on a clone, so the cached series stays unchanged until it
						// is saved.
						mviSeries = (MultiviewImageSeries) mviSeries.clone();
					}
					debugOut("MviSeries slide count: " + mviSeries.getSlides().size());
					Vector selectedImages = new Vector();

					Vector slides = mviSeries.getSlides();
					// Construct vector of selected images info objects for slides without details.
					if (slides != null) {
						for (int i = 0; i < slides.size(); i++) {
							MultiviewImageSlide mis = (MultiviewImageSlide) slides.elementAt(i);
							// Slides without details are sent for lookup together with, when
							// editing, the current selection. The selected images are then added
							// as slides.
							if (mis.getImageDetails() == null) {
								selectedImages.addElement(new ImageInGroup(mis.getObjectID(), mis.getImageID(), false, mis, null));
							}
						}
					}
					if (!playMode && gt.getGroupWindow() != null && gt.getGroupWindow().getSelectionSize() > 0) {
						Vector selectedThumbs = gt.getGroupWindow().getSelectionVector();
						for (int i = 0; i < selectedThumbs.size(); i++) {
							GroupThumbnail aThumb = (GroupThumbnail) selectedThumbs.elementAt(i);
							selectedImages.addElement(new ImageInGroup(aThumb.getObjectID(), aThumb.getImageID(), aThumb.isMultipage(), aThumb, null));
						}
					}
					// Get the selected slides info.
					Vector selectedIIGs = null;
					if (selectedImages.size() > 0) {
						selectedIIGs = isc.getSelectedImagesInGroup(selectedImages);
					} else {
						selectedIIGs = new Vector(0);
					}
					if (selectedIIGs != null) {
						ImageInGroup[] iig = new ImageInGroup[selectedIIGs.size()];
						selectedIIGs.copyInto(iig);
						for (int i = 0; i < iig.length; i++) {
							boolean found = false;
							// Search existing slides for matching images.
							for(int slide = 0; slide < slides.size(); slide++) {
								MultiviewImageSlide mvis = (MultiviewImageSlide)slides.elementAt(slide);
								if(mvis.getInstitutionID() == null) {
									mvis.setInstitutionID(CollectionConfiguration.getInstitutionID(mvis.getCollectionID()));
								}
								// A multi-view slide matches only when object ID, image ID and
								// keys all agree; there is no object-ID wildcard here.
								if(mvis.getObjectID() == iig[i].getObjectID() && mvis.getImageID() == iig[i].getImageID() &&
										CollectionKeyDistributor.keysAgree(mvis, iig[i])) {
									mvis.setImageDetails(iig[i]);
									found = true;
									break;
								}
							}
							// If this is a new image, associate it with the new slide.
							if (!found) {
								debugOut(iig[i] + ", not found in slides, adding a new slide.");
								try {
									MultiviewImageSlide newSlide = new MultiviewImageSlide(iig[i].getObjectID(), iig[i].getImageID(), iig[i], iig[i]);
									slides.addElement(newSlide);
								} catch (Exception exc) {
									debugOut("Exception while constructing MVIS.");
								}
							}
						}
						// Clean out slides without details (not selected).
						MultiviewImageSlide[] finalCut = new MultiviewImageSlide[slides.size()];
						slides.copyInto(finalCut);
						for (int i = 0; i < finalCut.length; i++) {
							// Slides that still have no details after the lookup are dropped from
							// the series.
							if (finalCut[i].getImageDetails() == null) { mviSeries.removeSlide(finalCut[i]); }
						}
						mviSeries.setReadOnly(playMode);
						gt.setMultiviewImage(insight.getInsightMediaWorkspace().addMultiviewImage(mviSeries, gt.getGroupWindow()));
					} else {
						debugOut("Error loading multi-view image " + gt.getImageID() + " of group " +
								groupInfo.getGroupID() + ". The selected images were not defined.");
						errorMessage = "Multi-view image " + gt.getImageID() + " could not be loaded. The selected image data was not found.";
						rbsErrorMessage = new ResourceBundleString[] {
								new KeyString("T_MVI"),
								new KeyString("T_SPACE_CHAR"),
								new ValueString("" + gt.getImageID()),
								new KeyString("T_SPACE_CHAR"),
								new KeyString("T_THE_SELECTED_IMAGES_NOT_DEFINED")
								};
					}
				} else {
					debugOut("Error loading multi-view image " + gt.getImageID() + " of group " +
							groupInfo.getGroupID() + ". The multi-view series was not found.");
					errorMessage = "Multi-view image " + gt.getImageID() + " failed to load.  The multi-view data could not be found.";
					rbsErrorMessage = new ResourceBundleString[] {
							new KeyString("T_MVI"),
							new KeyString("T_SPACE_CHAR"),
							new ValueString("" + gt.getImageID()),
							new KeyString("T_SPACE_CHAR"),
							new KeyString("T_THE_SELECTED_IMAGES_NOT_FOUND")
							};
				}
				isc.closeConnections();
			}
		}
		insight.showWaitCursor(false);
		if (errorMessage.length() > 0) {
			if (InsightConstants.USE_RESOURCE_BUNDLE)
				LocaleAwareJDialog.showConfirmDialog(insight.getMediaWorkspace().getFrame(), rbsErrorMessage,
						new ResourceBundleString[]{ new KeyString("T_MVI_LOAD_FAILURE_TITLE_BAR") }, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
			else
				JOptionPane.showMessageDialog(insight.getMediaWorkspace().getFrame(), errorMessage, "Multi-view Image Load Failure", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Deletes the specified multiview image and updates the group window.
	 * @param gt the multiview image thumbnail to delete
	 * @param checkForMultiviews whether to update the stored multiview image knowledge
	 */
	protected void deleteMultiviewImage(GroupThumbnail gt, boolean checkForMultiviews) {
		if (gt != null && gt.isMultiview()) {
			if (gt.isMultiviewImageOpen()) { gt.getMultiviewImage().closeMultiviewImage(); }
			// The removal is sent to the server for this thumbnail's collection before local state
			// changes.
			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, gt);
			isc.removeMultiviewImage(gt.getGroupID(), gt.getObjectID(), gt.getImageID(), gt);
			isc.closeConnections();
			// Make sure the MVI slide list is refreshed.
			gt.getGroupWindow().getMultiGroupInfo().getImageGroupFile().removeMultiviewImage(gt.getGroupID(), gt.getObjectID(), gt.getImageID(), gt);
			gt.multiview(false);
			gt.getGroupWindow().getGroupViewer().removeThumbnail(gt);
			gt.getGroupWindow().updateStatus();
			if (checkForMultiviews) { gt.getGroupWindow().hasMultiviewImages(true); }
			// Trash the group thumbnail cache and the multiview image distribution for this group to catch the change.
			MultiGroupInformation.removeThumbnailCache(gt.getGroupInfo());
			gt.getGroupWindow().getMultiGroupInfo().clearThumbnailDistributions();
			// The window is marked changed only when it is editable.
			gt.getGroupWindow().setChanges(!gt.getGroupWindow().isReadOnly());
		}
	}

	/**
	 * Plays the selected multi-page document.
	 * @param gt the document to play
	 */
	public void playMultipageDocument(GroupThumbnail gt) { editMultipageDocument(true, gt); }

	/**
	 * Launches the selected multipage document(s) in the active group viewer.
	 */
	protected void editMultipageDocument() {
		gMenu.deselectMenus();
		GroupWindow gw = groupWindowManager.getActiveWindow();
		if (gw != null && !gw.isSelectionEmpty()) {
			boolean atMediaWorkspace = false;
			Vector mpdGTs = gw.getSelectedMultipageDocuments();
			for (int i = 0; i < mpdGTs.size(); i++) {
				GroupThumbnail gt = (GroupThumbnail) mpdGTs.elementAt(i);
				if (gt.isMultipage()) {
					if (!atMediaWorkspace) {
						gMenu.deselectMenus();

						if (InsightConstants.USE_RESOURCE_BUNDLE)
							updateStatusMessage(new ResourceBundleString[]{new KeyString("T_LOADING_MPD"), new ValueString("...")});
						else
							updateStatusMessage("Loading multi-page document...");

						gMenu.menuReturn();
						gMenu.deselectMenus();
						atMediaWorkspace = true;
					}
					editMultipageDocument(false, gt);
				}
			}
		}
		gMenu.deselectMenus();
	}

	/**
	 * Constructs a multipage document object based on the realized thumbnail.
	 * @param playMode whether we want to read-only (true) or editable (false) series
	 * @param gt specification of the document invoke
	 */
	protected void editMultipageDocument(boolean playMode, GroupThumbnail gt) {
		String errorMessage = "";
		ResourceBundleString[] rbsErrorMessage = null;

		if (InsightConstants.MULTI_PAGE_DOCUMENTS_ENABLED && gt != null && gt.isMultipage() && !gt.isMultipageDocumentOpen()) {
			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
			GroupInformation groupInfo = gt.getGroupInfo();
			MultipageDocumentSeries mpdSeries = null;
			debugOut("Finding MPD series from IGF.");
			debugOut("Searching for groupID: " + groupInfo.getGroupID() + ", imageID : " + gt.getImageID() + ", instID: " + gt.getInstitutionID() + ", collID: " + gt.getCollectionID());
			mpdSeries = gt.getGroupWindow().getMultiGroupInfo().getImageGroupFile().getMultipageDocument(gt.getObjectID(), gt.getImageID(), gt);

			if (mpdSeries == null) {
				mpdSeries = isc.getMultipageDocument(gt);
			}

			if (mpdSeries != null) {
				// The series is stored in the group file whether it came from the file or from the
				// server.
				gt.getGroupWindow().getMultiGroupInfo().getImageGroupFile().addMultipageDocument(mpdSeries);
				debugOut("MpdSeries page count: " + mpdSeries.getPages().size());

				Vector selectedIIGs = new Vector(0);

				if (selectedIIGs != null) {
					mpdSeries.setReadOnly(playMode);
					gt.setMultipageDocument(insight.getInsightMediaWorkspace().addMultipageDocument(mpdSeries, gt.getGroupWindow()));
				} else {
					debugOut("Error loading multi-page document " + gt.getImageID() + " of group " +
							groupInfo.getGroupID() + ". The selected images were not defined.");
					errorMessage = "Multi-page Document " + gt.getImageID() + " could not be loaded. The selected image data was not found.";
					rbsErrorMessage = new ResourceBundleString[] {
							new KeyString("T_MPD"),
							new KeyString("T_SPACE_CHAR"),
							new ValueString("" + gt.getImageID()),
							new KeyString("T_SPACE_CHAR"),
							new KeyString("T_THE_SELECTED_IMAGES_NOT_DEFINED")
							};
				}
			} else {
				debugOut("Error loading multi-page document " + gt.getImageID() + " of group " +
						groupInfo.getGroupID() + ". The multi-page document series was not found.");
				errorMessage = "Multi-page Document " + gt.getImageID() + " failed to load.  The multi-page document data could not be found.";
				rbsErrorMessage = new ResourceBundleString[] {
						new KeyString("T_MPD"),
						new KeyString("T_SPACE_CHAR"),
						new ValueString("" + gt.getImageID()),
						new KeyString("T_SPACE_CHAR"),
						new KeyString("T_THE_SELECTED_IMAGES_NOT_FOUND")
						};
			}
			isc.closeConnections();
		}

		if(errorMessage.length() > 0) {
			if (InsightConstants.USE_RESOURCE_BUNDLE)
				LocaleAwareJDialog.showConfirmDialog(insight.getMediaWorkspace().getFrame(), rbsErrorMessage,
						new ResourceBundleString[]{ new KeyString("T_MPD_LOAD_FAILURE_TITLE_BAR") }, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
			else 
				JOptionPane.showMessageDialog(insight.getMediaWorkspace().getFrame(), errorMessage,
					"Multi-page Document Load Failure", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Causes the data view to be updated without a specific thumbnail.
	 */
	public void updateData() { updateData(null); }

	/**
	 * Causes the data view to be updated.
	 * The selected GroupThumbnail is provided as a parameter.
	 * @param thumb the GroupThumbnail to provide the data view
	 */
	public void updateData(GroupThumbnail thumb) { gMenu.updateData(thumb); }

	/**
	 * Returns the thumbnail with data being viewed.
	 * @return the thumbnail with data being viewed
	 */
	public GroupThumbnail getCurrentThumbnail() { return gMenu.getCurrentThumbnail(); }

	protected void addHierarchyInterface(FieldMapping fm, SearchMenuHandler searchHandler) {
		groupWindowManager.minimizeWindows();

		Rectangle availableSpace = groupWindowManager.getAvailableWindowArea();
		currentHierarchyName = fm.getHierarchyName();
		hierarchyPanel = new HierarchyContainer(searchHandler, currentHierarchyName, fm.getHierarchyMode());
		hierarchyPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		hierarchyPanel.setOpaque(true);
		hierarchyPanel.setBounds(availableSpace);
		hierarchyPanel.doLayout();

		add(hierarchyPanel);
		hierarchyPanel.repaint();
	}

	protected void removeHierarchyInterface() {
		hierarchyPanel.removeAll();
		remove(hierarchyPanel);
		groupWindowManager.restoreWindows();
		repaint();
	}

	protected void showResizableDataWindow(GroupThumbnail dataCurrentThumbnail) {
		if (dataCurrentThumbnail != null && !isDataWindowOpen()) {
			resizableDataWindow = new ResizableDataWindow(dataCurrentThumbnail.getObjectID(), dataCurrentThumbnail.getImageID(), -1,
					dataCurrentThumbnail.getInstitutionID(), dataCurrentThumbnail.getCollectionID(), dataCurrentThumbnail.getVCID(), dataCurrentThumbnail.getThumbnailLocale(),
					ImageViewer.generateMiniThumbnailImage(dataCurrentThumbnail.getThumbnailImage()), this);
			resizableDataWindow.addWindowListener(this);
			// The first data window opens at (320, 200). Later ones reuse the bounds saved when
			// the previous one closed.
			if (dataWindowBounds == null) { resizableDataWindow.setLocation(new Point(320, 200)); }
			else { resizableDataWindow.setBounds(dataWindowBounds); }
			resizableDataWindow.doLayout();
			resizableDataWindow.setVisible(true);
			// Any earlier cover is emptied and replaced. The new cover is added at index 0 with
			// the same size as the content pane.
			if (gwCover != null) { gwCover.removeAll(); }
			gwCover = new GroupWorkspaceCover(this, resizableDataWindow);
			gwCover.setVisible(true);
			gwCover.add(resizableDataWindow);
			gwCover.setBounds(0, 0, getContentPane().getWidth(), getContentPane().getHeight());
			gwCover.doLayout();
			add(gwCover, 0);
			repaint();
			dataWindowOpen = true;
		}
	}

	protected boolean isDataWindowOpen() { return (resizableDataWindow != null && dataWindowOpen); }
	public boolean windowClosing(InsightInternalWindow window) {
		// Save the bounds so the next data window opens where this one was.
		dataWindowBounds = window.getBounds();
		dataWindowOpen = false;
		if (gwCover != null) {
			remove(gwCover);
			repaint();
		}
		// Returning true lets the window close.
		return true;
	}

	public void actionPerformed(ActionEvent e) {
		String command = "";
		// A CommandTimer event carries its command on the timer itself, not in the event's action
		// command.
		if (e.getSource() instanceof CommandTimer) {
			command = ((CommandTimer) e.getSource()).getCommand();
		} else {
			command = e.getActionCommand();
		}
		respondToAction(command);
	}

	public void respondToAction(String command) {
		debugOut("Received action: " + command);
		// A wait cursor is shown while the command runs. "initial-activity" and "cancel" are
		// handled here, and everything else is passed to the menu.
		insight.showWaitCursor(true);
		gMenu.removeMediaPlayer();
		if (command.equals(CMD_INITIAL_ACTIVITY)) {
			performInitialActivity();
		} else if (command.equals("cancel")) {
			gMenu.deselectMenus();
		} else {
			gMenu.respondToAction(command);
		}
		insight.showWaitCursor(false);
	}

	public void mousePressed(MouseEvent e) { }

	public void mouseClicked(MouseEvent e) { }

	public void mouseEntered(MouseEvent e) {
		if (e.getSource() instanceof JButton) {
			JButton highlightButton = (JButton) e.getSource();
			if (!highlightButton.isSelected() && highlightButton.isEnabled()) {
				highlightButton.setBorderPainted(true);
			}
		}
	}

	public void mouseExited(MouseEvent e) {
		if (e.getSource() instanceof JButton) {
			JButton highlightButton = (JButton) e.getSource();
			if (!highlightButton.isSelected() && highlightButton.isEnabled()) {
				highlightButton.setBorderPainted(false);
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		// Release only removes the drag icon. The drag vector is cleared later by endDrag.
		if (Insight.isDragVectorUsed) {
			Vector tmpVect = Insight.dragVector;
			remove(dragIcon);
			repaint();
		}
	}

	/**
	 * Any plain mouse move means the button was released, so a drag in progress is ended.
	 */
	public void mouseMoved(MouseEvent e) { endDrag(); }

	public void mouseDragged(MouseEvent e) {
		if (Insight.isDragVectorUsed) {
			Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), getContentPane());
			GroupViewer gv = groupWindowManager.getGroupViewerAtPoint(p.x, p.y);
			// The "okay" icon shows only over a group viewer that is not the drag source and whose
			// window is not read-only. Multiple-item icons are used when more than one item is
			// dragged.
			if (gv != null && gv != Insight.dragInitiator && !gv.getParentWindow().isReadOnly()) {
				if (Insight.dragVector.size() > 1) { dragIcon.setIcon(DRAG_ICON_MULTIPLE_OKAY); }
				else { dragIcon.setIcon(DRAG_ICON_OKAY); }
			} else {
				if (Insight.dragVector.size() > 1) { dragIcon.setIcon(DRAG_ICON_MULTIPLE_NO); }
				else { dragIcon.setIcon(DRAG_ICON_NO); }
			}
			// The icon sits 2 pixels right of and 12 pixels below the pointer.
			p.x += 2;
			p.y += 12;
			add(dragIcon);
			dragIcon.setSize(dragIcon.getPreferredSize());
			dragIcon.setLocation(p);
		}
	}

	public void startDrag(Component c) {
		enableGlassPanel(true);
		glassPanel.add(c);
	}

	/**
	 * Always hides the glass pane and drops its children. The drag vector and icon are cleared
	 * only when a drag was in use.
	 */
	public void endDrag() {
		enableGlassPanel(false);
		glassPanel.removeAll();
		if (Insight.isDragVectorUsed) {
			Insight.dragVector.removeAllElements();
			Insight.isDragVectorUsed = false;
			remove(dragIcon);
			repaint();
		}
	}

	public void keyPressed(KeyEvent e) {
		GroupWindow gw = groupWindowManager.getActiveWindow();
		if (gw != null) {
			GroupViewer gv = gw.getGroupViewer();
			if (gv != null) {
				if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					gv.nudgeDown();
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_UP) {
					gv.nudgeUp();
					e.consume();
				}
			}
		}
	}

	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_A) {
			showAll();
		} else if (e.getKeyCode() == KeyEvent.VK_L) {
			showSelected();
		} else if (e.getKeyCode() == KeyEvent.VK_N) {
			selectNone();
		} else if (e.getKeyCode() == KeyEvent.VK_M) {
			selectAllVisible();
		} else if (e.getKeyCode() == KeyEvent.VK_DELETE) { //the delete key
			gMenu.editDelete();
		} else if (e.getKeyCode() == KeyEvent.VK_B) { //the B key
			if (e.isControlDown()) { //ctrl-b pressed
				BugTool.reportBug();
			}
		} else if (e.getKeyCode() == KeyEvent.VK_F) { //the F key
			gMenu.getFileMenuButton().doClick();
		} else if (e.getKeyCode() == KeyEvent.VK_E) {  //the E key
			gMenu.getEditMenuButton().doClick();
		} else if (e.getKeyCode() == KeyEvent.VK_G) { //the G key
			gMenu.getGroupMenuButton().doClick();
		} else if (e.getKeyCode() == KeyEvent.VK_D) { //the D key
			gMenu.getDataMenuButton().doClick();
		} else if (e.getKeyCode() == KeyEvent.VK_S) { //the S key
			gMenu.getSearchMenuButton().doClick();
		} else if (e.getKeyCode() == KeyEvent.VK_P) { //the P key
			gMenu.getPrintMenuButton().doClick();
		} else if (e.getKeyCode() == KeyEvent.VK_R) { //the R key
			gMenu.getReturnMenuButton().doClick();
		} else if (e.getKeyCode() == KeyEvent.VK_H) { //the H key
			gMenu.getHelpMenuButton().doClick();
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) { //the escape key
			gMenu.deselectMenus();
		} else if (e.getKeyCode() == KeyEvent.VK_F5) { //the F5 key
			// Ctrl-F5 reloads the locale; a plain F5 does nothing.
			if (e.isControlDown()) { //ctrl-F5 pressed
				InsightResourceBundleManager.getInstance().reloadLocale();
			}
		}else if (e.getKeyCode() == KeyEvent.VK_X){
			// X closes the active group window; Ctrl-X does not.
			if( ! e.isControlDown())  {
				GroupWindow gw = groupWindowManager.getActiveWindow();
				if(gw != null) { gw.closeButtonPressed(); }
			}
		}
		// All A–Z keys are consumed after handling, even ones with no action.
		consumeKeyEvent(e);
	}

	public void keyTyped(KeyEvent e) { }

	/**
	 * Creates a small JButton for an overlay submenu.
	 * @param label text for button
	 * @param action command string for action deployed when button is pressed
	 */
	public JButton createSmallSubMenuButton(String label, String action) {
		return GroupWorkspaceMenu.createSmallSubMenuButton(label, action, this);
	}

	/**
	 * Displays a message as a temporary replacement for the caption in the upper right
	 * corner of the group workspace window.
	 *
	 * @param message status message
	 * @param title title of the message
	 * @param button menu button that is used to activate this message
	 */
	public void showMessage(String message, String title, JButton button) {
		gMenu.showMessage(message, title, button);
	}

	/**
	 * Status messages replace the menu title.
	 */
	protected void updateStatusMessage(String message) { gMenu.setMenuTitle(message, true); }
	protected void updateStatusMessage(ResourceBundleString[] message) { gMenu.setMenuTitle(message, true); }

	protected void showRecordLimitExceededDialog(int recordCount, int maxAllowed) {
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			ResourceBundleString [] theMessage =
				{
					new KeyString("T_CANNOT_CHANGE_LABELS_OR_SORT_1"), new ValueString(" " + recordCount + " "),
					new KeyString("T_CANNOT_CHANGE_LABELS_OR_SORT_2"), new ValueString(" " + maxAllowed + " "),
					new KeyString("T_CANNOT_CHANGE_LABELS_OR_SORT_3"), new ValueString("\n")
				};
			ResourceBundleString [] title = { new KeyString("T_WARNING_TITLE_BAR") };
			LocaleAwareJDialog.showConfirmDialog(getFrame(), theMessage, title, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
		}
		else {
			JOptionPane.showMessageDialog(getFrame(), "Current image set is " + recordCount +
					" and exceeds the " + maxAllowed + " record limit for sorting images and changing " +
					"thumbnail labels.", "Warning", JOptionPane.WARNING_MESSAGE);
		}
	}

	public Container getContentPane() { return getFrame().getContentPane(); }
	/**
	 * Both calls reach the same content pane.
	 */
	public void setBackground(Color color) {
		getFrame().getContentPane().setBackground(color);
		getContentPane().setBackground(color);
	}

	/**
	 * A component added without an index goes to position 1 of the content pane.
	 */
	protected void add(Component aComponent) { add(aComponent, 1); }
	protected void add(Component aComponent, int index) {
		getContentPane().add(aComponent, index);
	}

	protected void remove(Component aComponent) { getContentPane().remove(aComponent); }
	protected void repaint() { getFrame().getContentPane().repaint(); }
}
