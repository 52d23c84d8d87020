package com.talrabex.insight.inscribe;

import com.talrabex.insight.inscribe.editor.DataEditorWindow;
import com.talrabex.insight.inscribe.entitygraph.EntityGraphWindow;
import com.talrabex.insight.inscribe.entitymediamap.EntityMediaMapWindow;
import com.talrabex.insight.inscribe.inbox.MedeInboxWindow;
import com.talrabex.insight.inscribe.searchandreplace.SearchReplaceWindow;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.inscribe.EntityType;
import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * <code>WindowPrefsManager</code> manages the different {@link WindowLayout} that contain preferences for the different windows.
 * 
 */
public class WindowPrefsManager implements Serializable {

	public static WindowPrefsManager instance = null;
	public static String WINDOW_PREF_FILENAME = InsightUtilities.getUserHomeDirFilepath("mede_layout.mwl", "SelmeVia");
	public static final int DATA_EDITOR_TYPE = 0;
	public static final int ENTITY_GRAPH_TYPE = 1;
	public static final int INBOX_OUTBOX_TYPE = 2;
	public static final int ENTITY_TO_MEDIA_TYPE = 3;
	public static final int SEARCH_REPLACE_TYPE = 4;

	/**
	 *  Constructor for the WindowPrefsManager object
	 */
	private WindowPrefsManager() {
	}

	/**
	 * Returns the shared manager, reading it from disk on first use.
	 * @return the WindowPrefsManager instance
	 */
	public static WindowPrefsManager getInstance() {
		// Lazy and unsynchronized: two threads calling this at once could each read the file and
		// get different managers.
		if (instance == null) {
			instance = getManagerFromDisk();
		}
		return instance;
	}

	/**
	 * Try to read in the manager object from the disk, if unable create an empty one.
	 * @return WindowPrefsManager containing the window layout preferences.
	 */
	private static WindowPrefsManager getManagerFromDisk() {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		WindowPrefsManager manager = null;
		File file = new File(WINDOW_PREF_FILENAME);

		// Lets try to read the file-
		if (file.exists()) {
			try {
				fis = new FileInputStream(file);
				ois = new InsightPkgSetterInputStream(fis);
				manager = (WindowPrefsManager) ois.readObject();
				ois.close();
				fis.close();
			}
			catch (Exception e) {
				WindowPrefsManager.debugOut("Exception in getManagerFromDisk(): " + e);
				manager = new WindowPrefsManager();
			}
		}
		else {
			// File didn't exist, start with an empty manager.
			manager = new WindowPrefsManager();
		}

		// Runs after every read, including a deserialized one, so the manager always matches the
		// collection now open; layouts from other collections stay stored but are filtered out by
		// name lookups and by getWindowLayouts().
		manager.collectionID = InsightMede.MEDE_COLLECTION.getCollectionID();

		return manager;
	}



	public static void debugOut(String text) {
		debugOut(text, Debug.MEDIUM);
	}

	/**
	 *  Writes a debug message, prefixed with the class name, at the given level.
	 *
	 * @param  text   the message
	 * @param  level  the debug level
	 */
	public static void debugOut(String text, int level) {
		Debug.debugOut("WindowPrefsManager: " + text, level);
	}

	protected Vector windowLayouts =
			new Vector();

	protected String collectionID = "";

	protected WindowLayout currentLayout = null;

	protected WindowLayout defaultLayout = null;

	/**
	 * Adds the layout, replacing a stored layout with the same name in the current collection.
	 *
	 * @param  layout  The layout to be added
	 */
	public void addWindowLayout(WindowLayout layout) {
		boolean layoutUpdated = false;
		// Go through the vector and replace the entry if a layout with this name exists,
		// if it doesn't yet exist, then add it.

		for (int i = 0; (!layoutUpdated) && (i < this.windowLayouts.size()); i++) {
			WindowLayout windowLayout = (WindowLayout) this.windowLayouts.get(i);
			// A layout matches only on both name and the current collectionID, so the same name
			// can exist once per collection; layouts stored under another collection are never
			// replaced here.
			if (((layout.getName()).equals(windowLayout.getName())) && (this.collectionID).equals(windowLayout.getCollectionID())) {
				// We have found the matching layout, replace it..
				this.windowLayouts.setElementAt(layout, i);
				layoutUpdated = true;
			}
		}

		if (!layoutUpdated) {
			// We didn't find the layout in the vector.....
			this.windowLayouts.add(layout);
		}
	}

	/**
	 * Sets the default windowLayout; only null or a stored layout is accepted.
	 * @param layout
	 */
	public void setDefaultWindowLayout(WindowLayout layout) {
		// Requires the layout to be an element already stored (Vector.contains uses equals), so
		// call addWindowLayout first; any other layout is ignored silently.
		if (layout == null || windowLayouts.contains(layout)) {
			this.defaultLayout = layout;
		}
	}
	/**
	 * Saves the current wkspace windows as a layout.
	 * @param wkspace
	 */
	public void saveWindowLayout(MedeWorkspace wkspace, String newLayoutName, boolean makeDefault) {
		try {
			Vector windowPrefs = new Vector();
			// Get the position of all of the open windows.
			List windows = ((MedeDesktopPane) wkspace.getDesktop()).getMedeWindows();
			if (windows.size() > 0) {
				// Create a windowPref for each known window type on this workspace
				for (int i = windows.size() - 1; i > -1; i--) {
					if (windows.get(i) instanceof DataEditorWindow) {
						DataEditorWindow dataWin = (DataEditorWindow) windows.get(i);
						// Only data editor prefs keep an entity type ID; the other window types
						// store -1 because at most one of each is reopened.
						windowPrefs.add(new WindowPref(dataWin.getEntityType().getEntityTypeID(), dataWin.getBounds(), DATA_EDITOR_TYPE));
					}
					else if (windows.get(i) instanceof EntityGraphWindow) {
						windowPrefs.add(new WindowPref(-1, ((EntityGraphWindow) windows.get(i)).getBounds(), ENTITY_GRAPH_TYPE));
					}
					else if (windows.get(i) instanceof MedeInboxWindow) {
						windowPrefs.add(new WindowPref(-1, ((MedeInboxWindow) windows.get(i)).getBounds(), INBOX_OUTBOX_TYPE));
					}
					else if (windows.get(i) instanceof SearchReplaceWindow) {
						windowPrefs.add(new WindowPref(-1, ((SearchReplaceWindow) windows.get(i)).getBounds(), SEARCH_REPLACE_TYPE));
					}
					else if (windows.get(i) instanceof EntityMediaMapWindow) {
						windowPrefs.add(new WindowPref(-1, ((EntityMediaMapWindow) windows.get(i)).getBounds(), ENTITY_TO_MEDIA_TYPE));
					}					
				}
			}
			// OK, now we have all the of the preferences in windowPrefs
			WindowLayout layout = new WindowLayout(newLayoutName, collectionID, windowPrefs);
			// Order matters: the layout is stored before it is made default, because
			// setDefaultWindowLayout accepts only stored layouts.
			currentLayout = layout;
			addWindowLayout(layout);

			if (makeDefault == true) {
				setDefaultWindowLayout(layout);
			}

			// Every save rewrites the whole file, including layouts of other collections.
			saveManagerToDisk();
		}
		catch (Exception e) {
			this.debugOut("Exception " + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Removes the specified window layout.
	 * @param layout
	 * @return boolean true of the layout was removed successfully.
	 */
	public boolean removeWindowLayout(WindowLayout layout) {
		if (windowLayouts.removeElement(layout)) {
			if (defaultLayout != null && defaultLayout.equals(layout)) {
				defaultLayout = null;
			}
			saveManagerToDisk();
			return true;
		}
		return false;
	}
	/**
	 * Finds the layout with the given name in the current collection.
	 *
	 * @param  layoutName  the layout name
	 * @return       The WindowLayout, or null if none matches
	 */
	public WindowLayout getWindowLayout(String layoutName) {
		if (windowLayouts != null) {
			for (int i = 0; i < windowLayouts.size(); i++) {
				WindowLayout layout = (WindowLayout) windowLayouts.get(i);
				if (layout.getName().equals(layoutName) && layout.getCollectionID().equals(collectionID)) {
					return layout;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the default windowLayout, or the basic layout if none is set.
	 */
	public WindowLayout getDefaultWindowLayout() {
		if (defaultLayout == null || !collectionID.equals(defaultLayout.getCollectionID())) {
			return getBasicWindowLayout();
		}
		else {
			return defaultLayout;
		}
	}

	/**
	 * Loads a WindowLayout into the specified {@link MedeWorkspace}.
	 * @param wkspace
	 * @param layout
	 */
	public void loadWindowLayout(MedeWorkspace wkspace, WindowLayout layout) {
		try {
			// Set before any window opens, so it stays set even if loading fails partway.
			currentLayout = layout;
			List windows = ((MedeDesktopPane) wkspace.getDesktop()).getMedeWindows();
			Vector prefVector = layout.getWindowPrefs();
			if (prefVector.size() > 0) {
				for (int i = 0; i < prefVector.size(); i++) {
					WindowPref pref = (WindowPref) prefVector.get(i);
					int entityTypeID = pref.getEntityTypeID();
					boolean entityTypeFound = false;

					// Data editors are matched on entity type ID, so one editor per type opens;
					// the other types are singletons that are brought to the front when open and
					// created from the stored bounds when not.
					switch (pref.getWindowType()) {
						case DATA_EDITOR_TYPE:
							if (windows.size() > 0) {
								for (int j = 0; j < windows.size(); j++) {
									// An open editor for this entity type is left where it is; its
									// bounds are not moved to match the pref.
									if (windows.get(j) instanceof DataEditorWindow && entityTypeID == ((DataEditorWindow) windows.get(j)).getEntityType().getEntityTypeID()) {
										entityTypeFound = true;
									}
								}
							}
							if (!entityTypeFound) {
								// Open an editor window with the specified properties
								wkspace.addEditorWindow(entityTypeID, pref.getBounds());
							}
							break;
						case INBOX_OUTBOX_TYPE:
							boolean inboxFound = false;
							if (windows.size() > 0) {
								for (int j = 0; j < windows.size(); j++) {
									if (windows.get(j) instanceof MedeInboxWindow) {
										((MedeWindow) windows.get(j)).toFront();
										inboxFound = true;
									}
								}
							}
							if (!inboxFound) {
								// Open an Inbox Outbox window with the specified properties...
								MedeInboxWindow newWindow = new MedeInboxWindow(wkspace, InsightMede.INSIGHT_USER);
								newWindow.setBounds(pref.getBounds());
								((MedeDesktopPane) wkspace.getDesktop()).addWindow(newWindow, false);
							}
							break;

						case ENTITY_GRAPH_TYPE:
							boolean entityGraphFound = false;
							if (windows.size() > 0) {
								for (int j = 0; j < windows.size(); j++) {
									if (windows.get(j) instanceof EntityGraphWindow) {
										((MedeWindow) windows.get(j)).toFront();
										entityGraphFound = true;
									}
								}
							}
							if (!entityGraphFound) {
								// Open an Entity Graph window with the specified properties
								EntityGraphWindow newWindow = new EntityGraphWindow(wkspace);
								newWindow.setBounds(pref.getBounds());
								((MedeDesktopPane) wkspace.getDesktop()).addWindow(newWindow, false);
							}
							break;
						case ENTITY_TO_MEDIA_TYPE:
							boolean entityToMediaFound = false;
							if (windows.size() > 0) {
								for (int j = 0; j < windows.size(); j++) {
									if (windows.get(j) instanceof EntityMediaMapWindow) {
										((MedeWindow) windows.get(j)).toFront();
										entityToMediaFound = true;
									}
								}
							}
							if (!entityToMediaFound) {
								// Open an Entity Media Map window with the specified properties
								EntityMediaMapWindow newWindow = new EntityMediaMapWindow(wkspace);
								newWindow.setBounds(pref.getBounds());
								((MedeDesktopPane) wkspace.getDesktop()).addWindow(newWindow, false);
							}
							break;
							
						case SEARCH_REPLACE_TYPE:
							boolean searchReplaceFound = false;
							if (windows.size() > 0) {
								for (int j = 0; j < windows.size(); j++) {
									if (windows.get(j) instanceof SearchReplaceWindow) {
										((MedeWindow) windows.get(j)).toFront();
										searchReplaceFound = true;
									}
								}
							}
							if (!searchReplaceFound) {
								// Open a SearchReplaceWindow with the specified properties
								SearchReplaceWindow newWindow = new SearchReplaceWindow(wkspace);
								newWindow.setBounds(pref.getBounds());
								((MedeDesktopPane) wkspace.getDesktop()).addWindow(newWindow, false);
							}
							break;
					}
				}
			}
		}
		catch (Exception e) {
			this.debugOut("Exception: " + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 *  Returns the layouts of the current collection, with the basic layout first.
	 *
	 * @return    The window layouts
	 */
	public Vector getWindowLayouts() {
		Vector returnVector = new Vector();
		// Layouts from other collections are skipped, but the default flag is set on every layout,
		// so it is refreshed for all of them.
		if (windowLayouts != null) {
			for (int i = 0; i < windowLayouts.size(); i++) {
				WindowLayout layout = (WindowLayout) windowLayouts.get(i);
				// Compared with equals against defaultLayout, which may be a deserialized copy, so
				// the flag depends on WindowLayout's equals.
				layout.setDefault(layout.equals(defaultLayout));
				if (layout.getCollectionID().equals(collectionID)) {
					returnVector.add(layout);
				}
			}
		}

		// Make sure there is a basic layout to return, placed first
		boolean alreadyHasDefaultPrefs = false;
		// The basic layout is matched by name only, and the first match is moved to index 0.
		for (int i = 0; !alreadyHasDefaultPrefs && i < returnVector.size(); i++) {
			WindowLayout basicLayout = (WindowLayout) returnVector.elementAt(i);
			if (basicLayout.getName().equals(MedeResources.MEDE_WINDOW_BASIC_LAYOUT_NAME)) {
				alreadyHasDefaultPrefs = true;
				if (i > 0) {
					basicLayout = (WindowLayout) returnVector.remove(i);
					returnVector.insertElementAt(basicLayout, 0);
				}
			}
		}

		// With none stored, a newly built basic layout is put first; it is not added to
		// windowLayouts, so it is not saved.
		if (!alreadyHasDefaultPrefs) {
			WindowLayout defaultPrefs = getBasicWindowLayout();

			returnVector.insertElementAt(defaultPrefs, 0);
		}
		// With no default set, element 0, always the basic layout here, is flagged as default,
		// matching getDefaultWindowLayout().
		if (defaultLayout == null) {
			// There is now NO default windowLayout, first one in the list is the default
			((WindowLayout) returnVector.elementAt(0)).setDefault(true);
		}
		return returnVector;
	}

	/**
	 *  Writes this manager to the preferences file.
	 *
	 * @return    true if the file exists after writing
	 */
	public boolean saveManagerToDisk() {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		File file = null;
		String filename = WINDOW_PREF_FILENAME;

		// Try to write out the preferences file.
		try {
			// clear out the old version of the file.
			filename = WINDOW_PREF_FILENAME;
			file = new File(filename);
			// The old file is deleted before writing, so if the write fails no preferences file is
			// left behind.
			if (file.exists()) {
				file.delete();
			}
			fos = new FileOutputStream(file);
			oos = InsightPkgRemoverOutputStream.getInstance(fos);
			oos.writeObject(this);
			oos.close();
			fos.close();
		}
		catch (Exception e) {
			WindowPrefsManager.debugOut("Exception in saveManagerToDisk(): " + e);
			return false;
		}
		// Returns true only when the write threw no exception and the file exists afterward.
		return file.exists();
	}

	public WindowLayout getCurrentLayout() {
		return currentLayout;
	}
	/**
	 * Returns the basic layout, Data Editor for first Entity type.
	 */
	protected WindowLayout getBasicWindowLayout() {
		// Falls back to entity type ID 1 when no accessible entity types can be listed.
		int entityTypeID = 1;
		List entityTypes = EntityManager.getInstance().getAccessibleEntityTypes();
		if (entityTypes != null && entityTypes.size() > 0) {
			entityTypeID = ((EntityType) entityTypes.get(0)).getEntityTypeID();
		}
		// Built anew on each call, so it is never the stored default instance; its bounds are the
		// desktop default position and the data editor default size.
		WindowPref pref = new WindowPref(entityTypeID, new Rectangle(MedeDesktopPane.getDefaultWindowPosition(), DataEditorWindow.DEFAULT_SIZE), DATA_EDITOR_TYPE);
		Vector prefs = new Vector(1);
		prefs.addElement(pref);
		return new WindowLayout(MedeResources.MEDE_WINDOW_BASIC_LAYOUT_NAME, collectionID, prefs);
	}
}
