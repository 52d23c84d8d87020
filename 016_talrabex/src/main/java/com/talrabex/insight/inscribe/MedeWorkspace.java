package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.client.LongJMenu;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.mediaworkspace.LargeThumbnailFrame;
import com.talrabex.insight.client.mediaworkspace.LunaDesktopManager;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspacePaletteWindow;
import com.talrabex.insight.client.mediaworkspace.OpenImage;
import com.talrabex.insight.client.mediaworkspace.RemoteControlManager;
import com.talrabex.insight.client.mpd.ZoomLens;
import com.talrabex.insight.inscribe.editor.AbstractEntityEditor;
import com.talrabex.insight.inscribe.editor.DataEditorWindow;
import com.talrabex.insight.inscribe.entitygraph.EntityGraphWindow;
import com.talrabex.insight.inscribe.entitymediamap.EntityMediaMapWindow;
import com.talrabex.insight.inscribe.entitymerge.EntityMergeWindow;
import com.talrabex.insight.inscribe.inbox.MedeInboxWindow;
import com.talrabex.insight.inscribe.mediamanage.MediaManageWindow;
import com.talrabex.insight.inscribe.mediaprocessing.MediaProcessingWindow;
import com.talrabex.insight.inscribe.searchandreplace.SearchReplaceWindow;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * This is the workspace for Inscribe.
 */
public class MedeWorkspace extends MediaWorkspace implements ActionListener
{
	protected static final String COMMAND_NEW_EDITOR_WND = "command-new-editor-window-";
	protected static final String COMMAND_CASCADE = "command-cascade-windows";
	protected static final String COMMAND_TILE = "command-tile-windows";
	protected static final String COMMAND_FULL_WND_DIM = "command-full-window-dim";
	protected static final String COMMAND_MAIN_HELP = "command-help-main";
	protected static final String COMMAND_LUNA_HELP = "command-luna-help";
	protected static final String COMMAND_ABOUT = "command-about";
	protected static final String COMMAND_EXIT = "command-exit";
	protected static final String COMMAND_INBOX = "command-inbox";
	protected static final String COMMAND_MERGE = "command-merge";
	protected static final String COMMAND_ENTITY_MEDIA_MAP = "command-entity-media-map";
	protected static final String COMMAND_MEDIA_MANAGE = "command-media-manage";
	protected static final String COMMAND_SEARCH_REPLACE = "command-search-and-replace";
	protected static final String COMMAND_IMPORT_ENTITIES = "command-import-entities";
	protected static final String COMMAND_ENTITY_GRAPH = "command-entity-graph";
	protected static final String COMMAND_SAVE_WINDOW_LAYOUT = "command-save-window-prefs";
	protected static final String COMMAND_LOAD_WINDOW_LAYOUT = "command-load-window-prefs";
	protected static final String COMMAND_AUTO_SELECTION_SCREEN = "command-auto-selection-screen";
	protected static final String COMMAND_MEDIA_PROCESSING = "command-media-processing";
	protected static final String COMMAND_PRINT_ENTITY = "command-print-entity";

	/**
	 * This flag is not read anywhere in this class.
	 */
	protected static final boolean ENTITY_GRAPH_ENABLED = false;

	protected static boolean ALLOW_MULTIPLE_ENTITY_WINDOWS = true;

	protected InsightMede main;

	protected JMenuBar mainMenuBar;

	/// The File menu.
	protected JMenu fileMenu;

	/** The menu item for creating a new data editor window. */
	protected LongJMenu newEditorWndMenuItem;

	///The menu item for exiting the program.
	protected JMenuItem exitMenuItem;

	//The menu item for importing entities from an xml file
	protected JMenuItem importEntitiesMenuItem;

	//The menu item to load window preferences from xml
	protected JMenuItem loadWindowPrefsMenuItem;

	//The menu item to save the current window layout as preferences
	protected JMenuItem saveWindowPrefsMenuItem;

	/** The printMenuItem menu item. */
	protected JMenuItem printMenuItem;

	/// The Edit menu.
	protected JMenu editMenu;

	///The menu item for showing the entity media map window.
	protected JMenuItem entityMediaMapMenuItem;

	///The menu item for showing the media manage window.
	protected JMenuItem mediaManageMenuItem;

	///The menu item for showing the entity graph window.
	protected JMenuItem entityGraphMenuItem;

	///The menu item for the search and replace function.
	protected JMenuItem searchReplaceMenuItem;

	///The menu item for the inbox window.
	protected JMenuItem inboxMenuItem;

	///The menu item for the media processing window.
	protected JMenuItem mediaProcessingMenuItem;

	///The merge menu item.
	protected JMenuItem mergeMenuItem;

	/// The Window menu.
	protected JMenu windowMenu;

	///The cascade menu item.
	protected JMenuItem cascadeMenuItem;

	///The tile menu item.
	protected JMenuItem tileMenuItem;

	/// The Help menu.
	protected JMenu helpMenu;

	///The menu item for launching the help.
	protected JMenuItem launchHelpItem;

	///The Luna help menu item.
	protected JMenuItem launchLunaItem;

	///The menu item for displaying the About window.
	protected JMenuItem aboutItem;

	/** The context sensitive help manager. */
	protected ContextSensitiveHelpManager cshManager;

//--------------------------------------------------------------------------

	/**
	 * Prints a debug message.
	 */
	public static void debugOut(String msg) {
		// Verbosity defaults to 2.
		debugOut(msg, 2);
	}

	/**
	 * Prints a debug message.
	 */
	public static void debugOut(String msg, int verbosity) {
		// Every message is prefixed with the class name.
		Debug.debugOut("MedeWorkspace: " + msg, verbosity);
	}

//--------------------------------------------------------------------------

	/**
	 * Construct a new MedeWorkspace object.
	 *
	 * @param main the "main" Inscribe object, holds global state
	 */
	public MedeWorkspace(InsightMede main) {
		super();

		this.main = main;

		cshManager = new ContextSensitiveHelpManager(this);
		cshManager.configure(InsightMede.MEDE_COLLECTION.getHelpFileNames());

		// The frame does not close by itself. Closing goes through main.exitProgram, which decides
		// whether and how to exit.
		getFrame().setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		getFrame().addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				main.exitProgram();
			}
		});
		// Desktop components are placed again on every frame resize, so they follow the new frame
		// size.
		getFrame().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent evt) {
				((MedeDesktopPane)getDesktop()).positionDesktopComponents();
			}
		});

		getDividerLine().setBackground(Color.white);

		setFrameTitle();
		getFrame().setIconImage(MedeConstants.INSCRIBE_ICON.getImage());

		getDesktop().setDesktopManager(new LunaDesktopManager());

		getFrame().setJMenuBar(createMainMenuBar());
		getFrame().getContentPane().add(createToolBar(), BorderLayout.NORTH);
	}

	/**
	 * Sets the title for the work space.
	 */
	public void setFrameTitle()
	{
		Vector selectedCollections = CollectionConfiguration.SELECTED_COLLECTIONS;
		// The collection name appears in the title only when exactly one collection is selected.
		// With none, several or a null list, the plain title is used.
		if(selectedCollections != null && selectedCollections.size() == 1)
		{
			getFrame().setTitle("Inscribe - " + ((TrinityCollectionInfo)selectedCollections.firstElement()).getCollectionName());
		}
		else
		{
			getFrame().setTitle("Inscribe");
		}
	}

	/**
	 * Loads the next full size image in the workspace. Called by a
	 * MediaViewer when it has finished loading its image.
	 */
	public synchronized void loadNextImage(){
		// Viewers that have started loading and are still zooming count toward the
		// SIMULTANEOUS_IW_LOADS limit. The first viewer found that has not started loading becomes
		// the next candidate. For example, with a limit of 2 and one load in progress, one more
		// image starts. With 2 in progress, nothing starts until a viewer calls back here again.
		int loadsInProgress = 0;
		MediaViewer nextLoad = null;

		// Windows loads left to right, bottom up
		for (int mediaLoop = openMedia.size() -1; mediaLoop >= 0; mediaLoop--){
			OpenImage currentOpenImage = (OpenImage)openMedia.elementAt(mediaLoop);

			if (currentOpenImage.mediaViewer.isLoadStarted() &&	currentOpenImage.mediaViewer.isZooming()){
				loadsInProgress += 1;
			}else if (!currentOpenImage.mediaViewer.isLoadStarted() && (nextLoad == null)){
				nextLoad = currentOpenImage.mediaViewer;
			}
		}

		// At most one load is started per call. Each finished viewer calls this again, which keeps
		// the loads chained one after another.
		if ((loadsInProgress < CollectionConfiguration.SIMULTANEOUS_IW_LOADS) &&
			(nextLoad != null) && !nextLoad.isLoadStarted()) {
			debugOut("Loading next image: " + nextLoad.getImageID());
			nextLoad.startLoading();
		}
	}

	/**
	 * Informs the workspace that a window has been activated.
	 */
	public void windowActivated() {
		((MedeDesktopPane)getDesktop()).windowActivated();
	}

	/**
	 * Finds the active Inscribe window on the desktop.
	 *
	 * @return the active MedeWindow, or null if there is none
	 */
	public MedeWindow getActiveWindow()
	{
		Component[] activeComponent = getDesktop().getComponents();
		// The first MedeWindow that reports itself active is returned. Null means none is active.
		for(int index = 0; activeComponent != null && index < activeComponent.length; index++)
		{
			if(activeComponent[index] instanceof MedeWindow &&
			   ((MedeWindow)activeComponent[index]).isActive())
			{
				return (MedeWindow)activeComponent[index];
			}
		}
		return null;
	}

	/**
	 * launches the context-sensitive help for the work space.
	 */
	public void windowHelp() {
		getHelpManager().getHelp();
	}

	/**
	 * Creates the main title bar menu.
	 *
	 * @return JMenuBar The created menu bar.
	 */
	protected JMenuBar createMainMenuBar() {
		// The menu bar is built only once, and later calls return the same instance. The fileMenu
		// override relies on printMenuItem having been created before the menu is first opened.
		if(mainMenuBar == null) {
			mainMenuBar = new JMenuBar();

			fileMenu = new JMenu(MedeResources.FILE_MENU_NAME)
			{
				public void setPopupMenuVisible(boolean visible)
				{
					// The Print item is enabled again only while the popup is opening. It ends up
					// enabled only when the active window is a DataEditorWindow whose selected
					// editor or table view holds a current entity. These are the same checks
					// COMMAND_PRINT_ENTITY uses to find what to print.
					if(visible)
					{
						// If an Entity Editor view is NOT selected, grey out the Print menu item
						printMenuItem.setEnabled(false);
						MedeWindow currentWindow = getActiveWindow();

						if(currentWindow instanceof DataEditorWindow)
						{
							DataEditorWindow currentEditorWindow = (DataEditorWindow)currentWindow;
							if(currentEditorWindow.isEditorViewSelected() && currentEditorWindow.getEditorView().getCurrentEntity() != null)
								printMenuItem.setEnabled(true);
							else if(currentEditorWindow.isTableViewSelected() && currentEditorWindow.getTableView().getCurrentEntity() != null)
								printMenuItem.setEnabled(true);
						}

					}
					super.setPopupMenuVisible(visible);

				}
			};

			fileMenu.setMnemonic(KeyEvent.VK_F);
			mainMenuBar.add(fileMenu);

			newEditorWndMenuItem = new LongJMenu(MedeResources.EDITOR_WND_MENU_ITEM_CAPTION, MedeResources.EDITOR_WND_MENU_MORE_CAPTION);
			newEditorWndMenuItem.setDelay(0);
			List entityTypes = EntityManager.getInstance().getAccessibleEntityTypes();
			for (int i = 0; (entityTypes != null) && (i < entityTypes.size()); i++) {
				EntityType type = (EntityType)entityTypes.get(i);
				// Dependent entity types get no menu entry, so no editor window can be opened for
				// them from this menu.
				if (!type.isDependent()) {
					JMenuItem menuItem = new JMenuItem(type.getDisplayName());
					// The type ID is appended so that actionPerformed can parse it back out of the
					// command string.
					menuItem.setActionCommand(COMMAND_NEW_EDITOR_WND + type.getEntityTypeID());
					menuItem.addActionListener(this);
					newEditorWndMenuItem.add(menuItem);
				}
			}
			fileMenu.add(newEditorWndMenuItem);

			saveWindowPrefsMenuItem = new JMenuItem(MedeResources.SAVE_WINDOW_PREFS_CAPTION);
			saveWindowPrefsMenuItem.setActionCommand(COMMAND_SAVE_WINDOW_LAYOUT);
			saveWindowPrefsMenuItem.addActionListener(this);
			fileMenu.add(saveWindowPrefsMenuItem);

			loadWindowPrefsMenuItem = new JMenuItem(MedeResources.LOAD_WINDOW_PREFS_CAPTION);
			loadWindowPrefsMenuItem.setActionCommand(COMMAND_LOAD_WINDOW_LAYOUT);
			loadWindowPrefsMenuItem.addActionListener(this);
			fileMenu.add(loadWindowPrefsMenuItem);

			fileMenu.addSeparator();

			importEntitiesMenuItem = new JMenuItem(MedeResources.IMPORT_ENTITIES_CAPTION);
			importEntitiesMenuItem.setActionCommand(COMMAND_IMPORT_ENTITIES);
			importEntitiesMenuItem.addActionListener(this);
			fileMenu.add(importEntitiesMenuItem);

			//Create a menu item called Print and insert into the listener
			//if you select this option when nothing is being shown, nothing will happen
			fileMenu.addSeparator();
			printMenuItem = new JMenuItem(MedeResources.PRINT_ENTITY_CAPTION);
			printMenuItem.setActionCommand(COMMAND_PRINT_ENTITY);
			printMenuItem.addActionListener(this);
			fileMenu.add(printMenuItem);

			fileMenu.addSeparator();
			exitMenuItem = new JMenuItem(MedeResources.EXIT_MENU_ITEM_CAPTION);
			exitMenuItem.setMnemonic(KeyEvent.VK_X);
			exitMenuItem.setActionCommand(COMMAND_EXIT);
			exitMenuItem.addActionListener(this);
			fileMenu.add(exitMenuItem);

			editMenu = new JMenu(MedeResources.EDIT_MENU_NAME);
			editMenu.setMnemonic(KeyEvent.VK_E);
			mainMenuBar.add(editMenu);

			entityMediaMapMenuItem = new JMenuItem(MedeResources.ENTITY_MEDIA_MAP_MENU_ITEM_CAPTION);
			entityMediaMapMenuItem.setMnemonic(KeyEvent.VK_E);
			entityMediaMapMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
			entityMediaMapMenuItem.setActionCommand(COMMAND_ENTITY_MEDIA_MAP);
			entityMediaMapMenuItem.addActionListener(this);
			editMenu.add(entityMediaMapMenuItem);

			mediaManageMenuItem = new JMenuItem(MedeResources.MEDIA_MANAGE_MENU_ITEM_CAPTION);
			mediaManageMenuItem.setMnemonic(KeyEvent.VK_I);
			mediaManageMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK));
			mediaManageMenuItem.setActionCommand(COMMAND_MEDIA_MANAGE);
			mediaManageMenuItem.addActionListener(this);
			mediaManageMenuItem.setEnabled(mediaManageToolEnabled());
			editMenu.add(mediaManageMenuItem);

			searchReplaceMenuItem = new JMenuItem(MedeResources.SEARCH_REPLACE_MENU_ITEM);
			searchReplaceMenuItem.setMnemonic(KeyEvent.VK_R);
			searchReplaceMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
			searchReplaceMenuItem.setActionCommand(COMMAND_SEARCH_REPLACE);
			searchReplaceMenuItem.addActionListener(this);
			editMenu.add(searchReplaceMenuItem);

			inboxMenuItem = new JMenuItem(MedeResources.INBOX_MENU_ITEM_CAPTION);
			inboxMenuItem.setMnemonic(KeyEvent.VK_I);
			inboxMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK));
			inboxMenuItem.setActionCommand(COMMAND_INBOX);
			inboxMenuItem.addActionListener(this);
			editMenu.add(inboxMenuItem);

			mergeMenuItem = new JMenuItem(MedeResources.MERGE_MENU_ITEM_CAPTION);
			mergeMenuItem.setMnemonic(KeyEvent.VK_M);
			mergeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK));
			mergeMenuItem.setActionCommand(COMMAND_MERGE);
			mergeMenuItem.addActionListener(this);
			editMenu.add(mergeMenuItem);
			// Enabled state is fixed when the menu is built. It is not checked again if privileges
			// or types change later.
			mergeMenuItem.setEnabled(mergeToolEnabled());

			// put a line here
			MedePreferences medePreferences = MedePreferences.getInstance();
			editMenu.addSeparator();
			// The initial checked state comes from FULL_WINDOW_DIM, and the line right after it
			// replaces that with the saved preference.
			JMenuItem autoSelectionItem = new JCheckBoxMenuItem(
				MedeResources.AUTO_GOTO_SELECTION__MENU_ITEM_CAPTION, MedeWindow.FULL_WINDOW_DIM);
			autoSelectionItem.setSelected(medePreferences.getAutoSelectionViewSetting());
			autoSelectionItem.setActionCommand(COMMAND_AUTO_SELECTION_SCREEN);
			autoSelectionItem.addActionListener(this);
			editMenu.add(autoSelectionItem);
			// The static editor setting is synced with the stored preference when the menu is
			// built, so it matches the checkbox.
			DataEditorWindow.AUTO_SELECTION_SCREEN = medePreferences.getAutoSelectionViewSetting();

			windowMenu = new JMenu(MedeResources.WINDOW_MENU_NAME)
			{
				public void setPopupMenuVisible(boolean visible)
				{
					if(visible)
					{
						try
						{
							// Stale window entries are taken out first. Without this, every
							// opening of the menu would add the current windows again below the
							// old ones.
							Component[] items = getMenuComponents();
							for(int index = 0; index < items.length; index++)
							{
								if(items[index] instanceof WindowJMenuItem)
								{
									remove(items[index]);
								}
							}

							// Entries are numbered from 1 in desktop component order. Components
							// that are not MedeWindows, such as the control panel or media
							// viewers, get no entry and no number.
							items = getDesktop().getComponents();
							int counter = 0;
							for(int index = 0; index < items.length; index++)
							{
								if(items[index] instanceof MedeWindow)
								{
									counter++;
									windowMenu.add(new WindowJMenuItem(items[index], ((MedeWindow)items[index]).getTitle(), counter, MedeWorkspace.this));
								}
							}
						}
						catch(Exception exc)
						{
						}
					}
					// This runs whether or not the rebuild above threw, so the menu still opens
					// even when its window list could not be refreshed.
					super.setPopupMenuVisible(visible);

				}
			};
			windowMenu.setMnemonic(KeyEvent.VK_W);
			mainMenuBar.add(windowMenu);

			cascadeMenuItem = new JMenuItem(MedeResources.CASCADE_MENU_ITEM_CAPTION);
			cascadeMenuItem.setActionCommand(COMMAND_CASCADE);
			cascadeMenuItem.addActionListener(this);
			cascadeMenuItem.setMnemonic(KeyEvent.VK_C);
			cascadeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
			windowMenu.add(cascadeMenuItem);

			tileMenuItem = new JMenuItem(MedeResources.TILE_MENU_ITEM_CAPTION);
			tileMenuItem.setActionCommand(COMMAND_TILE);
			tileMenuItem.addActionListener(this);
			tileMenuItem.setMnemonic(KeyEvent.VK_T);
			tileMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK));
			windowMenu.add(tileMenuItem);

			windowMenu.addSeparator();

			JMenuItem fullWndDimItem = new JCheckBoxMenuItem(
				MedeResources.WINDOW_DIM_MENU_ITEM_CAPTION, MedeWindow.FULL_WINDOW_DIM);
			fullWndDimItem.setActionCommand(COMMAND_FULL_WND_DIM);
			fullWndDimItem.addActionListener(this);
			windowMenu.add(fullWndDimItem);

			windowMenu.addSeparator();

			helpMenu = new JMenu(MedeResources.HELP_MENU_NAME);
			helpMenu.setMnemonic(KeyEvent.VK_H);
			mainMenuBar.add(helpMenu);

			launchHelpItem = new JMenuItem(MedeResources.MAIN_HELP_MENU_ITEM_CAPTION);
			launchHelpItem.setActionCommand(COMMAND_MAIN_HELP);
			launchHelpItem.addActionListener(this);
			helpMenu.add(launchHelpItem);

			// The Luna help item is created but not added to the Help menu
			launchLunaItem = new JMenuItem(MedeResources.LUNA_HELP_MENU_ITEM_CAPTION);
			launchLunaItem.setActionCommand(COMMAND_LUNA_HELP);
			launchLunaItem.addActionListener(this);
			launchLunaItem.setMnemonic(KeyEvent.VK_L);

			aboutItem = new JMenuItem(MedeResources.ABOUT_MENU_ITEM_CAPTION);
			aboutItem.setActionCommand(COMMAND_ABOUT);
			aboutItem.addActionListener(this);
			aboutItem.setMnemonic(KeyEvent.VK_A);
			helpMenu.add(aboutItem);
		}

		return mainMenuBar;
	}

	/**
	 * Creates the toolbar for the main window.
	 *
	 * @return The toolbar created.
	 */
	protected JToolBar createToolBar() {
		return new MedeToolbar(this);
	}

	/**
	 * Gets a new instance of a data editor window with the specified entity type ID.
	 *
	 * @param entityTypeID The entity type ID.
	 *
	 * @return The newly created editor window.
	 */
	public DataEditorWindow getNewEditorWindow(int entityTypeID) {
		EntityType type = EntityManager.getInstance().getEntityType(entityTypeID);
		DataEditorWindow dew = null;
		if (type != null) {
			dew = new DataEditorWindow(this, type);
		}
		return dew;
	}


	/**
	 * Adds the specified entity type ID data editor window to the work space.
	 *
	 * @param entityTypeID The entity type ID.
	 *
	 * @param bounds The dimensions for the new editor window.
	 */
	public DataEditorWindow addEditorWindow(int entityTypeID, Rectangle bounds) {
		DataEditorWindow dew = getNewEditorWindow(entityTypeID);
		return addEditorWindow(dew, bounds);
	}

	/**
	 * Adds the specified data editor window to the work space.
	 *
	 * @param dew The specified data editor window.
	 *
	 * @param bounds The dimensions for the new editor window.
	 */
	public DataEditorWindow addEditorWindow(DataEditorWindow dew, Rectangle bounds) {
		if (dew != null) {
			// Windows with explicit bounds are added through the two-argument addWindow with
			// false. Windows without bounds use the default addWindow.
			if (bounds != null) {
				dew.setBounds(bounds);
				((MedeDesktopPane)getDesktop()).addWindow(dew, false);
			} else {
				((MedeDesktopPane)getDesktop()).addWindow(dew);
			}
			return dew;
		}
		return null;
	}

	/**
	 * Adds the specified entity type to the work space, optionally
	 * restricting how many entity editor windows can be opened.
	 *
	 * @param entityTypeID The specified entity type.
	 *
	 * @return The new data editor window.
	 */
	public DataEditorWindow addEditorWindow(int entityTypeID) {
		// When multiple windows are not allowed, an open editor for the same type is brought to
		// the front and returned instead of a new one. When they are allowed, a new window is
		// always added.
		if (!ALLOW_MULTIPLE_ENTITY_WINDOWS) {
			List windowList = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			for (int i = 0; i < windowList.size(); i++) {
				if (windowList.get(i) instanceof DataEditorWindow) {
					DataEditorWindow dataEditorWindow = (DataEditorWindow) windowList.get(i);
					if (entityTypeID == dataEditorWindow.getEntityType().getEntityTypeID()) {
						dataEditorWindow.toFront();
						return dataEditorWindow;
					}
				}
			}
		}
		// Passing null bounds lets the desktop choose where to place the window.
		return addEditorWindow(entityTypeID, null);
	}

	/**
	 * Allows for a workspace close to be controlled.
	 *
	 * @return <B>true</B> if the workspace can be closed; <B>false</B> if the
	 * workspace cannot be closed.
	 */
	public boolean workspaceClosing() {
		// The desktop decides whether the workspace may close, for example when its windows refuse
		// to close.
		return ((MedeDesktopPane)getDesktop()).workspaceClosing();
	}

	/**
	 * Creates the desktop pane for the new work space.
	 *
	 * @return JDesktopPane The desktop pane created.
	 */
	public JDesktopPane createDesktopPane() {
		return new MedeDesktopPane();
	}

	/**
	 * Positions the work space.
	 */
	public void positionMediaWorkspace() {
		// The status bar is fixed at 20 pixels high and as wide as the frame currently is.
		getStatusBar().setPreferredSize(new Dimension(mediaWorkspaceFrame.getWidth(), 20));

		Dimension maxSize = getFrame().getToolkit().getScreenSize();

		// Leave 27 pixels free at the bottom of the screen
		getFrame().setBounds(0, 0, maxSize.width, maxSize.height - 27);
	}

	/**
	 * Creates the media control panel.
	 */
	public void createControlPanel() {
		// This runs only once. Later calls do nothing once controlPanel exists.
		if (controlPanel == null) {
			positionMediaWorkspace();

			// Divider line spans the frame width
			getDividerLine().setPreferredSize(new Dimension(getFrame().getWidth(), 1));
			getDesktop().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

			// Media control panel starts minimized
			controlPanel = new MedeControlPanel(this);
			getDesktop().add(controlPanel, JLayeredPane.PALETTE_LAYER);
			controlPanel.minimize();

			setRemoteManager(new RemoteControlManager(getDesktop(), getStatusBar()));

			// large thumbnail frame sits one layer below the palette layer and starts hidden
			largeThumbnailFrame = new LargeThumbnailFrame(this);
			// One layer below PALETTE_LAYER puts the large thumbnail frame under the control panel
			// but above ordinary windows on the default layer.
			getDesktop().add(largeThumbnailFrame, new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));
			largeThumbnailFrame.setVisible(false);
			referenceThumbnails.addElement(largeThumbnailFrame.getThumbnail());

			// Request size recalculations
			getFrame().getContentPane().doLayout();
			getStatusArea().doLayout();
			getStatusBar().updateStatus("");
		}
	}

	/**
	 * Adds a new media viewer to the Inscribe work space.
	 *
	 * @param newThumbnail the new media thumbnail that is to be added to the workspace
	 * @param mediaFiles all of the media files (such as print, small,
	 * medium, large, original, etc.) associated with the media
	 * viewer being added
	 * @param resolution the resolution passed on to the media viewer
	 * @param isc the insight smart client to be used to access image server objects
	 * from the client
	 *
	 * @return MediaViewer - the newly added media viewer
	 */
	public MediaViewer addMedia(Thumbnail newThumbnail, List mediaFiles, int resolution, InsightSmartClient isc){
		MediaViewer newViewer = addMedia(newThumbnail, mediaFiles, resolution, null, CollectionConfiguration.SELECTED_COLLECTIONS, true, true, true);

		try{
			// The control panel starts minimized and is restored once media is present. Any
			// failure here is ignored, for example when the control panel has not been created
			// yet.
			if ((openMedia.size() >= 1) && controlPanel.isMinimized())
				controlPanel.restore();
		} catch (Exception raisedEx){}

		return newViewer;
	}

	/** Handles the menu and toolbar commands of the workspace. */
	public void actionPerformed(ActionEvent evt) {
		String actionCommand = evt.getActionCommand();

		debugOut("Received command: " + actionCommand);

		if (actionCommand.equals(COMMAND_EXIT)) {
			main.exitProgram();
		} else if (actionCommand.startsWith(COMMAND_NEW_EDITOR_WND)) {
			try {
				addEditorWindow(Integer.parseInt(actionCommand.substring(
					COMMAND_NEW_EDITOR_WND.length())));
			} catch (Exception exc) {
				debugOut("Exception in command "+actionCommand+":\n" + InsightUtilities.getStackTrace(exc));
			}
		} else if (actionCommand.equals(COMMAND_MERGE)) {
			// Each tool window below is kept to a single instance. If one is already on the
			// desktop it is brought to the front and the method returns, otherwise a new one is
			// added.
			List windowList = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if (windowList.size() > 0) {
				for (int i = 0; i < windowList.size(); i++) {
					if (windowList.get(i) instanceof EntityMergeWindow) {
						((MedeWindow)windowList.get(i)).toFront();
						return;
					}
				}
			}
			((MedeDesktopPane)getDesktop()).addWindow(new EntityMergeWindow(this));
		} else if (actionCommand.equals(COMMAND_ENTITY_MEDIA_MAP)) {
			List windowList = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if (windowList.size() > 0) {
				for (int i = 0; i < windowList.size(); i++) {
					if (windowList.get(i) instanceof EntityMediaMapWindow) {
						((MedeWindow)windowList.get(i)).toFront();
						return;
					}
				}
			}
			((MedeDesktopPane)getDesktop()).addWindow(new EntityMediaMapWindow(this));
		} else if (actionCommand.equals(COMMAND_MEDIA_MANAGE)) {
			List windowList = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if (windowList.size() > 0) {
				for (int i = 0; i < windowList.size(); i++) {
					if (windowList.get(i) instanceof MediaManageWindow) {
						((MedeWindow)windowList.get(i)).toFront();
						return;
					}
				}
			}
			((MedeDesktopPane)getDesktop()).addWindow(new MediaManageWindow(this));
		} else if (actionCommand.equals(COMMAND_INBOX)) {
			List windowList = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if (windowList.size() > 0) {
				for (int i = 0; i < windowList.size(); i++) {
					if (windowList.get(i) instanceof MedeInboxWindow) {
						((MedeWindow)windowList.get(i)).toFront();
						return;
					}
				}
			}
			((MedeDesktopPane)getDesktop()).addWindow(new MedeInboxWindow(this, InsightMede.INSIGHT_USER));
		} else if (actionCommand.equals(COMMAND_SEARCH_REPLACE)) {
			List windowList = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if (windowList.size() > 0) {
				for (int i = 0; i < windowList.size(); i++) {
					if (windowList.get(i) instanceof SearchReplaceWindow) {
						((MedeWindow)windowList.get(i)).toFront();
						return;
					}
				}
			}
			((MedeDesktopPane)getDesktop()).addWindow(new SearchReplaceWindow(this));
		} else if (actionCommand.equals(COMMAND_MEDIA_PROCESSING)) {
			List windowList = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if (windowList.size() > 0) {
				for (int i = 0; i < windowList.size(); i++) {
					if (windowList.get(i) instanceof MediaProcessingWindow) {
						((MedeWindow)windowList.get(i)).toFront();
						return;
					}
				}
			}
			((MedeDesktopPane)getDesktop()).addWindow(new MediaProcessingWindow(this));
		} else if (actionCommand.equals(COMMAND_ENTITY_GRAPH)) {
			List windowList = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if (windowList.size() > 0) {
				for (int i = 0; i < windowList.size(); i++) {
					if (windowList.get(i) instanceof EntityGraphWindow) {
						((MedeWindow)windowList.get(i)).toFront();
						return;
					}
				}
			}
			((MedeDesktopPane)getDesktop()).addWindow(new EntityGraphWindow(this));
		} else if (actionCommand.equals(COMMAND_TILE)) {
			((MedeDesktopPane)getDesktop()).tileWindows();
		} else if (actionCommand.equals(COMMAND_CASCADE)) {
			((MedeDesktopPane)getDesktop()).cascadeWindows();
		} else if (actionCommand.equals(COMMAND_FULL_WND_DIM)) {
			((MedeDesktopPane)getDesktop()).fullWindowDim(((JCheckBoxMenuItem)evt.getSource()).getState());
		} else if (actionCommand.equals(COMMAND_AUTO_SELECTION_SCREEN)) {
			DataEditorWindow.autoSelectionScreen(((JCheckBoxMenuItem)evt.getSource()).getState());
		}else if (actionCommand.equals(COMMAND_MAIN_HELP)) {
			InsightHelper.launchBrowser(cshManager.getInscribeHelp());
		} else if (actionCommand.equals(COMMAND_ABOUT)) {
			List windowList = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if (windowList.size() > 0) {
				for (int i = 0; i < windowList.size(); i++) {
					if (windowList.get(i) instanceof MedeAboutWindow) {
						((MedeWindow)windowList.get(i)).toFront();
						return;
					}
				}
			}
			((MedeDesktopPane)getDesktop()).addWindow(new MedeAboutWindow(this));
		}else if(evt.getSource() instanceof WindowJMenuItem)
		{
			Component window = ((WindowJMenuItem)evt.getSource()).getTargetWindow();
			if(window instanceof MediaWorkspacePaletteWindow)
			{
				((MediaWorkspacePaletteWindow)window).toFront();
			}
			else if(window instanceof MediaViewer)
			{
				((MediaViewer)window).setActive(true);
			}

		} else if(actionCommand.equals(COMMAND_IMPORT_ENTITIES)) {
			XMLManager.importEntitesToXML(getFrame());
		}else if(actionCommand.equals(COMMAND_SAVE_WINDOW_LAYOUT))
		{
			// Save and load share WindowPrefsWindow. Whichever mode is open already is brought
			// forward, even when the other mode was asked for. The argument 0 means save and 1
			// means load.
			List windowList = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if (windowList.size() > 0) {
				for (int i = 0; i < windowList.size(); i++) {
					if (windowList.get(i) instanceof WindowPrefsWindow) {
						((MedeWindow)windowList.get(i)).toFront();
						return;
					}
				}
			}
			((MedeDesktopPane)getDesktop()).addWindow(new WindowPrefsWindow(this, 0));
		}
		// Handle the print event
		else if(actionCommand.equals(COMMAND_PRINT_ENTITY))
		{
			// Find the selected editor view that shows an entity
			AbstractEntityEditor currentEntityEditorView = null;

			MedeWindow currentWindow = getActiveWindow();

			// If it's an instance of a dataeditor window, reset the view to the current tab pane in the editor window
			if(currentWindow instanceof DataEditorWindow)
			{
				DataEditorWindow currentEditorWindow = (DataEditorWindow)currentWindow;
				if(currentEditorWindow.isEditorViewSelected() && currentEditorWindow.getEditorView().getCurrentEntity() != null)
					currentEntityEditorView = currentEditorWindow.getEditorView();

				else if(currentEditorWindow.isTableViewSelected() && currentEditorWindow.getTableView().getCurrentEntity() != null)
					currentEntityEditorView = currentEditorWindow.getTableView();

			}

			// if an entity is selected in one of the views print the entity
			if(currentEntityEditorView != null)
			{
				// Declare a final local instance of the view so our print thread can access it
				final AbstractEntityEditor finalView = currentEntityEditorView;

				// Build a new print thread and start it running
				Runnable runner = new Runnable()
				{
					public void run()
					{
						if(finalView.getCurrentThumbnail() != null)
							InscribePrintManager.printRecord(finalView.getCurrentThumbnail(),
															 1,null,
															 true, true, getFrame());
						else
							InscribePrintManager.printRecord(finalView.getCurrentEntity(),
															 null, null, -1L, 1,
															 null, null, null, true, true, getFrame());
					}
				};

				/** Launch a thread to handle the printing */
				Thread t = new Thread(runner);
				t.start();
			}
		}else if(actionCommand.equals(COMMAND_LOAD_WINDOW_LAYOUT))
		{
			// An open save-mode WindowPrefsWindow also takes this branch, so no load window opens
			// while it exists.
			List windowList = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if (windowList.size() > 0) {
				for (int i = 0; i < windowList.size(); i++) {
					if (windowList.get(i) instanceof WindowPrefsWindow) {
						((MedeWindow)windowList.get(i)).toFront();
						return;
					}
				}
			}
			((MedeDesktopPane)getDesktop()).addWindow(new WindowPrefsWindow(this, 1));
		}
	}

	public JMenuBar getMainMenuBar() {
		return mainMenuBar;
	}

	/**
	 * @return cshManager
	 */
	public ContextSensitiveHelpManager getHelpManager() {
		return cshManager;
	}

	/**
	 * Determines if the merge tool is enabled.
	 *
	 * @return boolean
	 */
	public boolean mergeToolEnabled() {
		// The Entity Merge file menu item should be disabled in Inscribe if the
		//  logged in user is privileged only for the Inbox, Repository, or
		//  Inbox/Repository
		if (InsightMede.PRIVILEGES.canFullyCommit()) {
			// Merge needs full commit rights and at least one entity type that is neither
			// dependent nor primary. With no such type, the item stays disabled.
			for (Iterator it = EntityManager.getInstance().getEntityTypes().iterator(); it.hasNext();) {
				EntityType type = (EntityType) it.next();
				if (!type.isDependent() && !type.isPrimaryType()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Responsible for enabling the media manage tool. This will be turned on
	 * only if the server is 5.10.13 or later
	 *
	 * @return true if the media manage tool is to be enabled
	 */
	public boolean mediaManageToolEnabled() {
		// The server version is compared with 5.10.13, using 7 as given to compareVersions.
		if (InsightVersion.compareVersions(InsightMede.MEDE_COLLECTION.getServerVersion(), new InsightVersion(5,10,13), 7)) {
			return true;
		}

		return false;
	}

	// Zoom lenses are not used in this workspace
	public void addZoomLens(ZoomLens zoomLens){}
	public void removeZoomLens(ZoomLens zoomLens){}
}
