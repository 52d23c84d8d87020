/*
 * Builds the Inscribe main frame on top of a generic media workspace. The constructor wires up a
 * help manager, close and resize listeners, the title, a desktop manager, the menu bar and the
 * toolbar. Every menu item reports to actionPerformed through a string action command. Most tool
 * commands raise an existing window of the matching class, or else add a new one to the desktop.
 * Media loading is throttled by loadNextImage, which scans the inherited openMedia list. Many
 * methods cast getDesktop() to MedeDesktopPane, so the desktop must be the kind that
 * createDesktopPane returns.
 */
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
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * Acts as the single ActionListener for every menu item it creates. Commands are told apart only
 * by the string constants below, except window-list items, which are recognised by their source
 * class.
 */
public class MedeWorkspace extends MediaWorkspace implements ActionListener
{
	/**
	 * This is only a prefix: the entity type ID is appended to it. For example, type 12 gives
	 * "command-new-editor-window-12", and actionPerformed parses the text after the prefix back
	 * into 12 with Integer.parseInt.
	 */
	protected final static String COMMAND_NEW_EDITOR_WND = "command-new-editor-window-";
	protected final static String COMMAND_CASCADE = "command-cascade-windows";
	protected final static String COMMAND_TILE = "command-tile-windows";
	protected final static String COMMAND_FULL_WND_DIM = "command-full-window-dim";
	protected final static String COMMAND_MAIN_HELP = "command-help-main";
	protected final static String COMMAND_LUNA_HELP = "command-luna-help";
	protected final static String COMMAND_ABOUT = "command-about";
	protected final static String COMMAND_EXIT = "command-exit";
	protected final static String COMMAND_INBOX = "command-inbox";
	protected final static String COMMAND_MERGE = "command-merge";
	protected final static String COMMAND_ENTITY_MEDIA_MAP = "command-entity-media-map";
	protected final static String COMMAND_MEDIA_MANAGE = "command-media-manage";
	protected final static String COMMAND_SEARCH_REPLACE = "command-search-and-replace";
	protected final static String COMMAND_IMPORT_ENTITIES = "command-import-entities";
	protected final static String COMMAND_ENTITY_GRAPH = "command-entity-graph";
	protected final static String COMMAND_SAVE_WINDOW_LAYOUT = "command-save-window-prefs";
	protected final static String COMMAND_LOAD_WINDOW_LAYOUT = "command-load-window-prefs";
	protected final static String COMMAND_AUTO_SELECTION_SCREEN = "command-auto-selection-screen";
	protected final static String COMMAND_MEDIA_PROCESSING = "command-media-processing";
	protected final static String COMMAND_PRINT_ENTITY = "command-print-entity";

	protected final static boolean ENTITY_GRAPH_ENABLED = false;

	/**
	 * When false, addEditorWindow(int) raises an existing editor window of the same entity type
	 * instead of opening another. It is not final, so it can be changed at runtime.
	 */
	protected static boolean ALLOW_MULTIPLE_ENTITY_WINDOWS = true;

	/**
	 * Owning application object; here it is only used to call exitProgram when the Exit item is
	 * chosen.
	 */
	protected InsightMede main;
	protected JMenuBar mainMenuBar;
	protected JMenu fileMenu, helpMenu, windowMenu;
	protected JMenu editMenu;
	/**
	 * Submenu holding one item per accessible, non-dependent entity type. It is filled once, when
	 * the menu bar is first built.
	 */
	protected LongJMenu newEditorWndMenuItem;
	protected JMenuItem exitMenuItem;
	protected JMenuItem importEntitiesMenuItem;
	protected JMenuItem loadWindowPrefsMenuItem;
	protected JMenuItem saveWindowPrefsMenuItem;
	protected JMenuItem printMenuItem;
	protected JMenuItem entityMediaMapMenuItem;
	protected JMenuItem mediaManageMenuItem;
	protected JMenuItem entityGraphMenuItem;
	protected JMenuItem searchReplaceMenuItem;
	protected JMenuItem inboxMenuItem;
	protected JMenuItem mediaProcessingMenuItem;
	protected JMenuItem mergeMenuItem;
	protected JMenuItem cascadeMenuItem;
	protected JMenuItem tileMenuItem;
	protected JMenuItem launchHelpItem;
	protected JMenuItem launchLunaItem;
	protected JMenuItem aboutItem;
	/**
	 * Created in the constructor before the menus are built. It supplies the main help page and
	 * serves windowHelp.
	 */
	protected ContextSensitiveHelpManager cshManager;

	/**
	 * Logs at Debug.MEDIUM; the two-argument form adds the "MedeWorkspace: " prefix so these
	 * messages can be told apart in the shared debug output.
	 */
	public static void debugOut(String text)
	{
	    debugOut(text, Debug.MEDIUM);
	}

	public static void debugOut(String text, int level)
	{
	    Debug.debugOut("MedeWorkspace: " + text, level);
	}

	/**
	 * The constructor.
	 * Creates the Inscribe workspace frame.
	 *
	 */
	 public MedeWorkspace(InsightMede main)
	 {
		this.main = main;

		// The help manager is configured with the collection's help file names before any menu or
		// window can ask it for help.
		this.cshManager = new ContextSensitiveHelpManager(this);
		cshManager.configure(InsightMede.MEDE_COLLECTION.getHelpFileNames());

		// With DO_NOTHING_ON_CLOSE, a close request does nothing by itself; whether the frame
		// shuts down is left to the window listener added next.
		getFrame().setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		getFrame().addWindowListener(new MedeWorkspaceClosure(this));

		getFrame().addComponentListener(new MedeWorkspaceClosure2(this));

		// turn the line between the desktop and the statusbar white
		getDividerLine().setBackground(Color.white);

		// The title depends on the selected collections, so setFrameTitle is public and can be
		// called again when the selection changes.
		setFrameTitle();

		getFrame().setIconImage(MedeConstants.INSCRIBE_ICON.getImage());
		getDesktop().setDesktopManager(new LunaDesktopManager());


		// createMainMenuBar caches its result, so the menu bar installed here is the same object
		// that getMainMenuBar returns later.
		getFrame().setJMenuBar(createMainMenuBar());
		getFrame().getContentPane().add(createToolBar(), BorderLayout.NORTH);

	 }

	/**
	 * Set the title
	 */
	public void setFrameTitle()
	{
		// Uses the shared static selection list rather than a copy held by this object.
		Vector collections = CollectionConfiguration.SELECTED_COLLECTIONS;
		// Only exactly one selected collection gives "Inscribe - <name>"; a null, empty or
		// multi-collection selection gives the plain "Inscribe".
		if (collections != null && collections.size() == 1)
			getFrame().setTitle("Inscribe - " + ((TrinityCollectionInfo)collections.firstElement()).getCollectionName());
		else
			getFrame().setTitle("Inscribe");
	}

	/**
	 * When the current view has loaded or detected a failure, check for the
	 * next image viewer that is ready to load and signal it.
	 */
	public synchronized void loadNextImage()
	{
		// Walks openMedia from the last index down. nextIW ends up as the highest-index viewer
		// that has not started loading. loadingCount counts viewers that have started and are
		// still zooming. Example with a limit of 2: index 2 is not started, index 1 is loading and
		// index 0 is not started. Then nextIW is viewer 2, loadingCount is 1, and since 1 < 2,
		// viewer 2 starts while viewer 0 waits for a later call.
		MediaViewer nextIW = null;
		int loadingCount = 0;
		for (int i=openMedia.size()-1; i>=0; i--)
		{
			OpenImage nextElement = (OpenImage)openMedia.elementAt(i);
			if (nextElement.mediaViewer.isLoadStarted() && nextElement.mediaViewer.isZooming())
			{
				loadingCount++;
			}
			else if (!nextElement.mediaViewer.isLoadStarted() && nextIW == null)
			{
				nextIW = nextElement.mediaViewer;
			}
		}

		// Starts at most one viewer per call, and only while the number still loading is below the
		// configured limit. The method is synchronized, so calls on this workspace run one at a
		// time.
		if ((loadingCount < CollectionConfiguration.SIMULTANEOUS_IW_LOADS) &&
			nextIW != null && !nextIW.isLoadStarted())
		{
		    debugOut("Loading next image: " + nextIW.getImageID());
			nextIW.startLoading();
		}
	}

	/**
	* Lets the desktop know a window was activated
	*/
	public void windowActivated()
	{
		((MedeDesktopPane)getDesktop()).windowActivated();
	}

	/**
     * Finds and returns the active Window
     *
     * @return
     *              The acitve window
     */
	public MedeWindow getActiveWindow()
	{
		// Returns the first MedeWindow whose isActive() is true, in desktop component order. Other
		// components, such as palettes or media viewers, are skipped. The result is null when no
		// MedeWindow is active.
		Component comps[] = getDesktop().getComponents();
		for (int i = 0; comps != null && i < comps.length; i++)
		{
			if (comps[i] instanceof MedeWindow)
			{
				if (((MedeWindow)comps[i]).isActive())
				{
					return (MedeWindow)comps[i];
	         	}
	         }
		 }

		 return null;
     }

	/**
	 * The Window Help action
	 */
	public void windowHelp()
	{
	    // Delegates to the shared help manager, so window help and the main help menu use the same
	    // configuration.
	    getHelpManager().getHelp();
	}

	/**
     * Create and return a menu bar with the Trinity specific menu items.
     *
     */
    protected JMenuBar createMainMenuBar()
    {
    	// Built only on the first call; later calls return the cached bar. The editor-type list
    	// and the enabled states set below therefore reflect conditions at that first call.
    	if(mainMenuBar == null)
    	{
	        mainMenuBar = new JMenuBar();

	        //The File menu
	    	fileMenu = new MedeWorkspaceClosure3(this, MedeResources.FILE_MENU_NAME);
	        fileMenu.setMnemonic(KeyEvent.VK_F);
			mainMenuBar.add(fileMenu);

			newEditorWndMenuItem = new LongJMenu(
				MedeResources.EDITOR_WND_MENU_ITEM_CAPTION,
				MedeResources.EDITOR_WND_MENU_MORE_CAPTION);
			newEditorWndMenuItem.setDelay(0);
			// Only entity types the user can access are listed. Dependent types get no item, so
			// they cannot be opened as standalone editors from this menu. A null list leaves the
			// submenu empty.
			List entityTypes = EntityManager.getInstance().getAccessibleEntityTypes();
			for (int i = 0; entityTypes != null && i < entityTypes.size(); i++)
			{
				EntityType type = (EntityType)entityTypes.get(i);
				if (!type.isDependent())
				{
					JMenuItem nextMI = new JMenuItem(type.getDisplayName());
					// The type ID is appended to the command prefix so that one listener can serve
					// every entity type.
					nextMI.setActionCommand(COMMAND_NEW_EDITOR_WND + type.getEntityTypeID());
					nextMI.addActionListener(this);
					newEditorWndMenuItem.add(nextMI);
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

			fileMenu.addSeparator(); // End create new/window layout section

			importEntitiesMenuItem = new JMenuItem(MedeResources.IMPORT_ENTITIES_CAPTION);
			importEntitiesMenuItem.setActionCommand(COMMAND_IMPORT_ENTITIES);
			importEntitiesMenuItem.addActionListener(this);
			fileMenu.add(importEntitiesMenuItem);

			fileMenu.addSeparator(); // End import section

			printMenuItem = new JMenuItem(MedeResources.PRINT_ENTITY_CAPTION);
			printMenuItem.setActionCommand(COMMAND_PRINT_ENTITY);
			printMenuItem.addActionListener(this);
			fileMenu.add(printMenuItem);

			fileMenu.addSeparator(); // End print section

			exitMenuItem = new JMenuItem(MedeResources.EXIT_MENU_ITEM_CAPTION);
	    	exitMenuItem.setMnemonic(KeyEvent.VK_X);
	    	exitMenuItem.setActionCommand(COMMAND_EXIT);
	    	exitMenuItem.addActionListener(this);
	    	fileMenu.add(exitMenuItem);

			// Create Edit menu
			editMenu = new JMenu(MedeResources.EDIT_MENU_NAME);
			editMenu.setMnemonic(KeyEvent.VK_E);
			mainMenuBar.add(editMenu);

			entityMediaMapMenuItem = new JMenuItem(MedeResources.ENTITY_MEDIA_MAP_MENU_ITEM_CAPTION);
			entityMediaMapMenuItem.setMnemonic(KeyEvent.VK_E);
			entityMediaMapMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
			entityMediaMapMenuItem.setActionCommand(COMMAND_ENTITY_MEDIA_MAP);
			entityMediaMapMenuItem.addActionListener(this);
			editMenu.add(entityMediaMapMenuItem);

			mediaManageMenuItem = new JMenuItem(MedeResources.MEDIA_MANAGE_MENU_ITEM_CAPTION);
			mediaManageMenuItem.setMnemonic(KeyEvent.VK_I);
			mediaManageMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
			mediaManageMenuItem.setActionCommand(COMMAND_MEDIA_MANAGE);
			mediaManageMenuItem.addActionListener(this);
			// The enabled state is fixed when the menu is built and depends on the server version
			// reported for the collection.
			mediaManageMenuItem.setEnabled(mediaManageToolEnabled());
			editMenu.add(mediaManageMenuItem);

			searchReplaceMenuItem = new JMenuItem(MedeResources.SEARCH_REPLACE_MENU_ITEM);
			searchReplaceMenuItem.setMnemonic(KeyEvent.VK_R);
			searchReplaceMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
			searchReplaceMenuItem.setActionCommand(COMMAND_SEARCH_REPLACE);
			searchReplaceMenuItem.addActionListener(this);
			editMenu.add(searchReplaceMenuItem);

			inboxMenuItem = new JMenuItem(MedeResources.INBOX_MENU_ITEM_CAPTION);
			inboxMenuItem.setMnemonic(KeyEvent.VK_I);
			inboxMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK));
			inboxMenuItem.setActionCommand(COMMAND_INBOX);
			inboxMenuItem.addActionListener(this);
			editMenu.add(inboxMenuItem);

			mergeMenuItem = new JMenuItem(MedeResources.MERGE_MENU_ITEM_CAPTION);
			mergeMenuItem.setMnemonic(KeyEvent.VK_M);
			mergeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK));
			mergeMenuItem.setActionCommand(COMMAND_MERGE);
			mergeMenuItem.addActionListener(this);
			editMenu.add(mergeMenuItem);
			// The enabled state is fixed when the menu is built and depends on the user's
			// privileges and on the entity types loaded at that moment.
			mergeMenuItem.setEnabled(mergeToolEnabled());

			JMenuItem entityGraphMenuItem = new JMenuItem(MedeResources.ENTITY_GRAPH_MENU_ITEM);
			entityGraphMenuItem.setActionCommand(COMMAND_ENTITY_GRAPH);
			entityGraphMenuItem.addActionListener(this);
			editMenu.add(entityGraphMenuItem);

			JMenuItem mediaProcessingMenuItem = new JMenuItem(MedeResources.MEDIA_PROCESSING_MENU_ITEM_CAPTION);
			mediaProcessingMenuItem.setActionCommand(COMMAND_MEDIA_PROCESSING);
			mediaProcessingMenuItem.addActionListener(this);
			editMenu.add(mediaProcessingMenuItem);

			MedePreferences prefs = MedePreferences.getInstance();

			editMenu.addSeparator(); // End merge/general section. Anything below is a preference.

			JMenuItem nextMI = new JCheckBoxMenuItem(MedeResources.AUTO_GOTO_SELECTION__MENU_ITEM_CAPTION, MedeWindow.FULL_WINDOW_DIM);
			// setSelected replaces the initial state passed to the constructor with the saved
			// auto-selection preference.
			nextMI.setSelected(prefs.getAutoSelectionViewSetting());
			nextMI.setActionCommand(COMMAND_AUTO_SELECTION_SCREEN);
			nextMI.addActionListener(this);
			editMenu.add(nextMI);
			// Copies the preference into DataEditorWindow's static flag, so editor windows opened
			// later follow the saved setting even if the checkbox is never toggled.
			DataEditorWindow.AUTO_SELECTION_SCREEN = prefs.getAutoSelectionViewSetting();

			//Create the Window Menu
			windowMenu = new MedeWorkspaceClosure4(this, MedeResources.WINDOW_MENU_NAME);
			windowMenu.setMnemonic(KeyEvent.VK_W);
			mainMenuBar.add(windowMenu);

			cascadeMenuItem = new JMenuItem(MedeResources.CASCADE_MENU_ITEM_CAPTION);
			cascadeMenuItem.setActionCommand(COMMAND_CASCADE);
			cascadeMenuItem.addActionListener(this);
			cascadeMenuItem.setMnemonic(KeyEvent.VK_C);
			cascadeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
			windowMenu.add(cascadeMenuItem);

			tileMenuItem = new JMenuItem(MedeResources.TILE_MENU_ITEM_CAPTION);
			tileMenuItem.setActionCommand(COMMAND_TILE);
			tileMenuItem.addActionListener(this);
			tileMenuItem.setMnemonic(KeyEvent.VK_T);
			tileMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
			windowMenu.add(tileMenuItem);

			windowMenu.addSeparator(); // End tile/cascade section

			// The initial check state comes from MedeWindow.FULL_WINDOW_DIM. Toggling the item
			// passes the new state to the desktop's fullWindowDim.
			nextMI = new JCheckBoxMenuItem(MedeResources.WINDOW_DIM_MENU_ITEM_CAPTION, MedeWindow.FULL_WINDOW_DIM);
			nextMI.setActionCommand(COMMAND_FULL_WND_DIM);
			nextMI.addActionListener(this);
			windowMenu.add(nextMI);

			windowMenu.addSeparator(); // End window dimming section

			//  The Help menu
			helpMenu = new JMenu(MedeResources.HELP_MENU_NAME);
	        helpMenu.setMnemonic(KeyEvent.VK_H);
			mainMenuBar.add(helpMenu);

			launchHelpItem = new JMenuItem(MedeResources.MAIN_HELP_MENU_ITEM_CAPTION);
	        launchHelpItem.setActionCommand(COMMAND_MAIN_HELP);
	        launchHelpItem.addActionListener(this);
	        helpMenu.add(launchHelpItem);

			// The Luna website item is created but not added to the Help menu.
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

	/*
	************************
	*  Button/Menu Handling
	************************
	*/

	/*
	 * Create the toolbar
	 */
	protected JToolBar createToolBar()
	{
 		// The toolbar is given this workspace, so its buttons can reach the workspace's methods.
 		return new MedeToolbar(this);
	}

	/*
	 * Get and return a new editor window.
	 *
	 * @param entityTypeID - The type of the entity editor
	 *
	 */
	public DataEditorWindow getNewEditorWindow(int entityTypeID)
	{
		// Returns null when the ID names no known entity type. The addEditorWindow overloads pass
		// that null through and return null without touching the desktop.
		EntityType type = EntityManager.getInstance().getEntityType(entityTypeID);
		if(type != null)
		{
			return new DataEditorWindow(this, type);
		}
		else
		{
			return null;
		}
	}


	/*
	 * Add a new editor window
	 *
	 * @param entityTypeID - The type of the entity editor
	 *
	 */
	public DataEditorWindow addEditorWindow(int entityTypeID, Rectangle prefs)
	{
		return addEditorWindow(getNewEditorWindow(entityTypeID), prefs);
	}


	/*
	 * Add an editor window to the desktop
	 *
	 * @param window - The editor window to add
	 *
 	 */
	public DataEditorWindow addEditorWindow(DataEditorWindow window, Rectangle prefs)
	{
	    // With saved bounds, the window is sized first and added through addWindow(window, false).
	    // Without them, the desktop's one-argument addWindow chooses the placement.
	    if (window != null) {
	        if (prefs != null) {
	                window.setBounds(prefs);
	                ((MedeDesktopPane)getDesktop()).addWindow(window, false);
	            }
	            else {
	                ((MedeDesktopPane)getDesktop()).addWindow(window);
	            }
	    }
	    else {
	        return null;
	    }
	    return window;
	}

	/*
	 * Add a new editor window
	 *
	 * @param entityTypeID - The type of the entity editor
	 *
	 */
	public DataEditorWindow addEditorWindow(int entityTypeID)
	{
		// Checks that no more than one EditorWindow on a certain Entity Type
		// is open at any one time.
		if(!ALLOW_MULTIPLE_ENTITY_WINDOWS) {
			// Only DataEditorWindows are compared. The first one showing the same entity type ID
			// is raised and returned, and no new window is created.
			List windows = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			for(int winID = 0; winID < windows.size(); winID++) {
				if(windows.get(winID) instanceof DataEditorWindow) {
					DataEditorWindow tempWindow = (DataEditorWindow)windows.get(winID);
					if(entityTypeID == tempWindow.getEntityType().getEntityTypeID()) {
						tempWindow.toFront();
						return tempWindow;
					}
				}
			}
		}

		// A null bounds argument means the desktop chooses the placement.
		return addEditorWindow(entityTypeID, null);
	}

	/**
	 * This method is invoked just prior to Inscribe making the decision of whether to
	 * shutdown or not.  Forces the Desktop Pane to check for any unsaved windows, and
	 * stop the process if any of the user requests for resolution have been cancel.
	 *
	 * @return
	 * 			true if shutting down should continue, false otherwise
	 */
	public boolean workspaceClosing()
	{
		// Returns true when shutdown should continue; the unsaved-window checks themselves belong
		// to the desktop pane.
		return ((MedeDesktopPane)getDesktop()).workspaceClosing();
	}

	/**
	 * Create MedeDesktopPane object
	 *
	 * @return A MedeDesktopPane
	 */
	public JDesktopPane createDesktopPane()
	{
		// Returns a MedeDesktopPane, the type that the casts throughout this class rely on.
		return new MedeDesktopPane();
	}

	public void positionMediaWorkspace()
	{
	    // The status bar is fixed at 20 pixels tall and as wide as the frame currently is.
	    getStatusBar().setPreferredSize(new Dimension(mediaWorkspaceFrame.getWidth(),
	                                                  20));
		// The frame is set to the full screen width at origin 0,0, with its height being the
		// screen height less 27. For example, a 1920x1080 screen gives bounds 0, 0, 1920, 1053.
		Dimension screenSize = getFrame().getToolkit().getScreenSize();
		getFrame().setBounds(0, 0,
		                     ((int)screenSize.getWidth()), ((int)screenSize.getHeight() - 27));
	}

	/**
	 * Build and intialize all of the controls in the bottom
	 * panel of our window (slide show and thumbnails related).
	 */
	public void createControlPanel()
	{
		// The null check makes repeated calls do nothing once the control panel exists.
		if (controlPanel == null)
		{
			// The frame is positioned first, so the divider line below takes its width from the
			// final frame size.
			positionMediaWorkspace();

			// Color in the line seperating the status bar and desktop
			getDividerLine().setPreferredSize(new Dimension (getFrame().getWidth(), 1));
			getDesktop().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

			controlPanel = new MedeControlPanel(this);
			getDesktop().add(controlPanel, JLayeredPane.PALETTE_LAYER);
			// The panel starts minimized; the four-argument addMedia restores it once media is
			// open.
			controlPanel.minimize(); // Start Control Panel minimized on load.

			// Remote control handling is tied to the same desktop and status bar that the rest of
			// this setup uses.
			setRemoteManager(new RemoteControlManager(getDesktop(), getStatusBar()));

			// Instantiate the large thumbnail frame and put it in the desktop.
			// Use an integer that is just under the control panel layer to give
			// it a better chance of staying out of the way.
			largeThumbnailFrame = new LargeThumbnailFrame(this);
			// Placed one layer below PALETTE_LAYER, so the control panel stays above the large
			// thumbnail frame.
			getDesktop().add(largeThumbnailFrame, new Integer(JLayeredPane.PALETTE_LAYER.intValue()-1));
			largeThumbnailFrame.setVisible(false);
			// The large frame's thumbnail joins the inherited referenceThumbnails list.
			referenceThumbnails.addElement(largeThumbnailFrame.getThumbnail());


			// Run prefered window placement
			getFrame().getContentPane().doLayout();
			// Lays out the content pane and status area after all additions, then clears the
			// status text.
			getStatusArea().doLayout();
			getStatusBar().updateStatus("");

		}
	}

	/**
	 * Add a media Thumnail to the media workspace
	 * @param smallThumb - The thumbnail to add to the workspace
	 * @param metadataVector - The metadata of the media
	 * @param imageSourceID - The image source ID
	 * @param smartClient - Not used
	 * @return The MediaViewer representing the media window for the added thumbnail
	 */
	public MediaViewer addMedia(Thumbnail smallThumb,
								List metadataVector,
								int imageSourceID,
								InsightSmartClient smartClient)
	{
		// Delegates to the full addMedia with a null fourth argument, the currently selected
		// collections and three true flags.
		MediaViewer mviewer = addMedia(smallThumb, metadataVector, imageSourceID, null, CollectionConfiguration.SELECTED_COLLECTIONS, true, true, true);
		// Any exception here, such as a NullPointerException when createControlPanel has not yet
		// run, is ignored, so the viewer is still returned.
		try {
			// Restores the control panel once at least one media item is open, if it is still
			// minimized.
			if (openMedia.size() >= 1 && controlPanel.isMinimized())
				controlPanel.restore();
		}
		catch (Exception e) {
			//do nothing.
		}
		return mviewer;
	}

	/*
	 * Listen for input from JMenuItems.
	 */
     public void actionPerformed(ActionEvent e)
     {
		// Every command is logged before dispatch. Checks run in order and stop at the first
		// match, so a command handled by an earlier branch never reaches a later one.
		String command = e.getActionCommand();
		debugOut("Received command: " + command);

		// Process the command
		if(command.equals(COMMAND_EXIT))
	       main.exitProgram();
		else if(command.startsWith(COMMAND_NEW_EDITOR_WND))
		{
			try
			{
				// Takes the text after the prefix as the type ID. A NumberFormatException, or any
				// exception raised while opening the window, is logged with its stack trace and
				// not rethrown.
				addEditorWindow(Integer.parseInt(command.substring(COMMAND_NEW_EDITOR_WND.length())));
			}
			catch(Exception ex)
			{
				debugOut("Exception in command " + command + ":\n" + InsightUtilities.getStackTrace(ex));
			}
		}
		else if(command.equals(COMMAND_MERGE))
		{
			// Find-or-create pattern used by most tool commands below: the first open window of
			// the tool's class is raised and the handler returns; only when none exists is a new
			// one added.
			List windows = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if(windows.size() > 0)
			{
				for(int winID = 0; winID < windows.size(); winID++)
				{
				    if(windows.get(winID) instanceof EntityMergeWindow)
				    {
				        ((MedeWindow)windows.get(winID)).toFront();
						return;
				    }
				}
			}

			((MedeDesktopPane)getDesktop()).addWindow(new EntityMergeWindow(this));
		}
		else if (command.equals(COMMAND_ENTITY_GRAPH))
		{
			// Same find-or-create pattern for the entity graph window.
			List windows = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if(windows.size() > 0)
			{
				for(int winID = 0; winID < windows.size(); winID++)
				{
				    if(windows.get(winID) instanceof EntityGraphWindow)
				    {
				        ((MedeWindow)windows.get(winID)).toFront();
						return;
				    }
				}
			}

			((MedeDesktopPane)getDesktop()).addWindow(new EntityGraphWindow(this));
		}
		else if(command.equals(COMMAND_ENTITY_MEDIA_MAP))
		{
			// Same find-or-create pattern for the entity-media map window.
			List windows = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if(windows.size() > 0)
			{
				for(int winID = 0; winID < windows.size(); winID++)
				{
				    if(windows.get(winID) instanceof EntityMediaMapWindow)
				    {
				        ((MedeWindow)windows.get(winID)).toFront();
						return;
				    }
				}
			}

			((MedeDesktopPane)getDesktop()).addWindow(new EntityMediaMapWindow(this));
		}
		else if(command.equals(COMMAND_MEDIA_MANAGE))
		{
			// Same find-or-create pattern for the media manage window.
			List windows = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if(windows.size() > 0)
			{
				for(int winID = 0; winID < windows.size(); winID++)
				{
				    if(windows.get(winID) instanceof MediaManageWindow)
				    {
				        ((MedeWindow)windows.get(winID)).toFront();
						return;
				    }
				}
			}

			((MedeDesktopPane)getDesktop()).addWindow(new MediaManageWindow(this));
		}
		else if(command.equals(COMMAND_INBOX))
		{
			// Same find-or-create pattern. A new inbox window is created for the current
			// InsightMede.INSIGHT_USER.
			List windows = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if(windows.size() > 0)
			{
				for(int winID = 0; winID < windows.size(); winID++)
				{
				    if(windows.get(winID) instanceof MedeInboxWindow)
				    {
				        ((MedeWindow)windows.get(winID)).toFront();
						return;
				    }
				}
			}

			((MedeDesktopPane)getDesktop()).addWindow(new MedeInboxWindow(this, InsightMede.INSIGHT_USER));
		}
		else if(command.equals(COMMAND_SEARCH_REPLACE))
		{
			// Same find-or-create pattern for the search and replace window.
			List windows = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if(windows.size() > 0)
			{
				for(int winID = 0; winID < windows.size(); winID++)
				{
				    if(windows.get(winID) instanceof SearchReplaceWindow)
				    {
				        ((MedeWindow)windows.get(winID)).toFront();
						return;
				    }
				}
			}

			((MedeDesktopPane)getDesktop()).addWindow(new SearchReplaceWindow(this));
		}
		else if(command.equals(COMMAND_MEDIA_PROCESSING))
		{
			// Same find-or-create pattern for the media processing window.
			List windows = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if(windows.size() > 0)
			{
				for(int winID = 0; winID < windows.size(); winID++)
				{
				    if(windows.get(winID) instanceof MediaProcessingWindow)
				    {
				        ((MedeWindow)windows.get(winID)).toFront();
						return;
				    }
				}
			}

			((MedeDesktopPane)getDesktop()).addWindow(new MediaProcessingWindow(this));
		}
		else if(command.equals(COMMAND_TILE))
       		((MedeDesktopPane)getDesktop()).tileWindows();
      	else if(command.equals(COMMAND_CASCADE))
       		((MedeDesktopPane)getDesktop()).cascadeWindows();
		else if(command.equals(COMMAND_FULL_WND_DIM))
			((MedeDesktopPane)getDesktop()).fullWindowDim(((JCheckBoxMenuItem)e.getSource()).getState());
		else if(command.equals(COMMAND_AUTO_SELECTION_SCREEN))
			DataEditorWindow.autoSelectionScreen(((JCheckBoxMenuItem)e.getSource()).getState());
		else if(command.equals(COMMAND_MAIN_HELP))
			InsightHelper.launchBrowser(cshManager.getInscribeHelp());
		else if(command.equals(COMMAND_ABOUT))
		{
			// The About window is also kept to one instance by the same pattern.
			List windows = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if(windows.size() > 0)
			{
				for(int winID = 0; winID < windows.size(); winID++)
				{
				    if(windows.get(winID) instanceof MedeAboutWindow)
				    {
				        ((MedeWindow)windows.get(winID)).toFront();
						return;
				    }
				}
			}

			((MedeDesktopPane)getDesktop()).addWindow(new MedeAboutWindow(this));
		}
		else if(e.getSource() instanceof WindowJMenuItem)
		{
			// Window-list items are matched by source class, not by command. Palette windows are
			// brought to the front, media viewers are made active and any other target is ignored.
			Component wnd = ((WindowJMenuItem)e.getSource()).getTargetWindow();
			if(wnd instanceof MediaWorkspacePaletteWindow)
				((MediaWorkspacePaletteWindow)wnd).toFront();
			else if(wnd instanceof MediaViewer)
				((MediaViewer)wnd).setActive(true);
		}
		else if(command.equals(COMMAND_IMPORT_ENTITIES))
		{
			// The import is handed off entirely, with the main frame passed in.
			XMLManager.importEntitesToXML(getFrame());
		}
		else if(command.equals(COMMAND_SAVE_WINDOW_LAYOUT))
		{

			// Save and load share one window class, opened with mode 0 here and mode 1 for load.
			// An open WindowPrefsWindow of either mode is raised instead of opening another.
			List windows = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if(windows.size() > 0)
			{
				for(int winID = 0; winID < windows.size(); winID++)
				{
				    if(windows.get(winID) instanceof WindowPrefsWindow)
					{
				        ((MedeWindow)windows.get(winID)).toFront();
						return;
					}
				}
			}

			((MedeDesktopPane)getDesktop()).addWindow(new WindowPrefsWindow(this, 0));

		}
		else if(command.equals(COMMAND_PRINT_ENTITY))
		{
			// view must be final for the anonymous Runnable to capture it, so the candidate is
			// chosen first in tempView and then assigned once.
			final AbstractEntityEditor view;
			AbstractEntityEditor tempView = null;

			// Find the view to print
			MedeWindow mwnd = getActiveWindow();
			if (mwnd instanceof DataEditorWindow)
			{
				DataEditorWindow editorWnd = (DataEditorWindow)mwnd;
				// The editor view takes priority over the table view. Either one is used only if
				// it has a current entity.
				if (editorWnd.isEditorViewSelected() && editorWnd.getEditorView().getCurrentEntity() != null)
					tempView = editorWnd.getEditorView();
				else if (editorWnd.isTableViewSelected() && editorWnd.getTableView().getCurrentEntity() != null)
					tempView = editorWnd.getTableView();
			}

			view = tempView;

			// Nothing is printed when no DataEditorWindow is active or when its selected view has
			// no current entity.
			if (view != null)
			{
				Runnable task = new Runnable()
				{
					// Prints from the current thumbnail when there is one, and otherwise from the
					// current entity.
					public void run()
					{
						// If the view has a current thumbnail, print from the thumbnail.
						if (view.getCurrentThumbnail() != null)
							InscribePrintManager.printRecord(view.getCurrentThumbnail(), 1,
						    		null, true, true, getFrame());
						else
							InscribePrintManager.printRecord(view.getCurrentEntity(), null, null, -1L,
									1, null, null, null, true, true, getFrame());
					}
				};

				// Printing runs on a new thread, so the event dispatch thread that delivered the
				// menu action is not held up while the print runs.
				new Thread(task).start();
			}

		}
		else if(command.equals(COMMAND_LOAD_WINDOW_LAYOUT))
		{

			// Same find-or-create pattern as save, but a new window is opened with mode 1.
			List windows = ((MedeDesktopPane)getDesktop()).getMedeWindows();
			if(windows.size() > 0)
			{
				for(int winID = 0; winID < windows.size(); winID++)
				{
				    if(windows.get(winID) instanceof WindowPrefsWindow)
				    {
				        ((MedeWindow)windows.get(winID)).toFront();
						return;
				    }
				}
			}

			((MedeDesktopPane)getDesktop()).addWindow(new WindowPrefsWindow(this, 1));

		}

    }

	/**
	 * Returns null until createMainMenuBar has run; the constructor calls it.
	 */
	public JMenuBar getMainMenuBar() { return mainMenuBar; }
	public ContextSensitiveHelpManager getHelpManager() { return cshManager; }

	/**
	 * Checks EntityManager, and allows the Merge Tool
	 * if there is an entity that is not one of its dependents
	 * or a primary type.
	 *
	 * @return true if the Merge Tool is available
	 */
	public boolean mergeToolEnabled() {
		// Requires full-commit privileges. It then returns true as soon as one type is neither
		// dependent nor primary. It returns false without the privilege, for an empty type list,
		// or when every type is dependent or primary.
		if(InsightMede.PRIVILEGES.canFullyCommit()) {
			List entityTypes = EntityManager.getInstance().getEntityTypes();
			for(Iterator iter = entityTypes.iterator(); iter.hasNext();) {
				EntityType nextType = (EntityType)iter.next();
				if(!nextType.isDependent() && !nextType.isPrimaryType()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks the server version against 5.10.13 to decide
	 * whether the Media Manage tool is enabled.
	 *
	 * @return true if the Media Manage tool is available
	 */
	public boolean mediaManageToolEnabled() {
		if(InsightVersion.compareVersions(InsightMede.MEDE_COLLECTION.getServerVersion(), new InsightVersion(5, 10, 13), 7))
			return true;
		return false;
	}

	// Zoom lenses are ignored by this workspace
	public void addZoomLens(ZoomLens lens) { }
	public void removeZoomLens(ZoomLens lens) { }

}
