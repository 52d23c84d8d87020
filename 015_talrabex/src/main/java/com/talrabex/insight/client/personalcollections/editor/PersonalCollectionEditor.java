package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.groupworkspace.GroupThumbnail;
import com.talrabex.insight.client.groupworkspace.GroupWindowManager;
import com.talrabex.insight.client.personalcollections.PCWindowListener;
import com.talrabex.insight.client.personalcollections.PersonalCollectionMainWindow;
import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.ObjectDataRecord;
import com.talrabex.insight.server.personalcollections.PersonalCollection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PersonalCollectionEditor extends JPanel implements ChangeListener, PCWindowListener
{
	// Visuals
    protected static Dimension DEFAULT_SIZE = new Dimension(700, 600);
    protected static Dimension MINIMUM_SIZE = new Dimension(400, 200);
	protected JTabbedPane tabbedPane;

	protected PersonalCollectionMainWindow pcMainWindow;
	protected EditorView editorView;
    protected ThumbnailView thumbnailView;
	protected MediaImportView mediaImportView;


	/**
	 * debug output
	 * @param debugMessage message to output
	 */
	public static void debugOut(String debugMessage)
	{
		debugOut(debugMessage, 2);
	}


	/**
	 * debug output
	 * @param debugMessage message to output
	 * @param level debug level
	 */
	public static void debugOut(String debugMessage, int level)
	{
		Debug.debugOut("DataEditorWindow: " + debugMessage, level);
	}

    protected ClearMessageManager clearMessageManager = new ClearMessageManager();
	protected AbstractEditorView lastTabViewed = null;

    // The objects that are contained in this collection.
    protected Vector collectionObjects = new Vector();
    protected Vector selectedCollectionObjects = new Vector();
	protected PersonalCollectionManager personalCollectionManager = null;


	public PersonalCollectionEditor(PersonalCollectionMainWindow mainWindow,
                              List collectionObjects,
                              PersonalCollectionManager personalCollectionManager)
	{
		pcMainWindow = mainWindow;
		this.personalCollectionManager = personalCollectionManager;

		setLayout(new BorderLayout());
		addMouseListener(clearMessageManager.getClearMessageMouseListener());

        // Must run before the views are built, which are handed this editor, and before the
        // starting tab is chosen from the object count.
        initCollectionObjects(collectionObjects);

		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.addChangeListener(this);

		mediaImportView = new MediaImportView(this);
		editorView = new EditorView(this);
        thumbnailView = new ThumbnailView(this);

        // Tabs are added in the order import, thumbnail, editor; the enable methods address them
        // by index 0, 1 and 2, so reordering these adds breaks them.
        tabbedPane.add(mediaImportView);
        tabbedPane.add(thumbnailView);
        tabbedPane.add(editorView);
		add(tabbedPane, BorderLayout.CENTER);

		setSize(DEFAULT_SIZE);
		setMinimumSize(MINIMUM_SIZE);

		// if collection has children select thumb view, if not select media import
        if (this.collectionObjects.size() > 0)
        {
			tabbedPane.setSelectedComponent(thumbnailView);
        }
		else
		{
			tabbedPane.setSelectedComponent(mediaImportView);
		}

		// The editor tab starts disabled because no objects are selected yet; selectionChanged
		// enables it.
		enableEditorView(false);

		doLayout();
	}


    public void initCollectionObjects(List collectionObjects)
    {
        // start by adding media list items from group workspace to collection objects
        if (collectionObjects != null)
        {
            this.collectionObjects.addAll(collectionObjects);
        }

        // get objects already in collection
        Vector collectionThumbnails = (Vector)personalCollectionManager.getThumbnails();

        // add the existing records that haven't already been added
        for (int i=0; collectionThumbnails != null && i < collectionThumbnails.size(); i++)
        {
            boolean match = false;
            long id = ((InsightSmartClientResults)collectionThumbnails.get(i)).getObjectID();

            // Compares against the incoming list, not this.collectionObjects, so duplicates
            // already inside that list or inside the manager's thumbnails are not filtered out.
            for (int j=0; collectionObjects != null && j < collectionObjects.size(); j++)
            {
                // Every element of the incoming list is cast to GroupThumbnail; a list holding any
                // other type throws ClassCastException here.
                if (((GroupThumbnail)collectionObjects.get(j)).getObjectID() == id)
                {
                    match = true;
                    break;
                }
            }

            if (!match)
            {
                this.collectionObjects.add(collectionThumbnails.get(i));
            }
        }

    }
    /**
     * gets the parent window object
     * @return window object
     */
    public PersonalCollectionMainWindow getPersonalCollectionMainWindow()
	{
		return pcMainWindow;
	}


	/**
	 * gets the edit view
	 * @return view object
	 */
	public EditorView getEditorView()
	{
		return editorView;
	}


	/**
	 * gets the thumb view
	 * @return view object
	 */
    public ThumbnailView getThumbnailView()
    {
        return thumbnailView;
    }


	/**
	 * gets the import view
	 * @return view object
	 */
	public MediaImportView getMediaImportView()
	{
		return mediaImportView;
	}


	public ClearMessageManager getClearMessageManager()
	{
		return clearMessageManager;
	}


	/**
	 * gets the currently selected tab name
	 * @return tab name
	 */
	public String getSelectedTab()
	{
		String selectedTabName = "";

		Component selectedComponent = tabbedPane.getSelectedComponent();
		// Throws NullPointerException if the tabbed pane has no selected component; returns an
		// empty string for any component other than the three views.
		if(selectedComponent.equals(editorView))
		{
			selectedTabName = "EDITOR_VIEW_ID";
		}
        else if(selectedComponent.equals(thumbnailView))
        {
            selectedTabName = "THUMB_VIEW_ID";
        }
		else if(selectedComponent.equals(mediaImportView))
		{
			selectedTabName = "MEDIA_IMPORT_VIEW_ID";
		}

		return selectedTabName;
	}

    public PersonalCollectionManager getPersonalCollectionManager()
    {
        return personalCollectionManager;
    }


    public Vector getCollectionObjects()
    {
        return collectionObjects;
    }


    public Vector getSelectedCollectionObjects()
    {
        return selectedCollectionObjects;
    }


    /**
     * Replaces the vector reference instead of copying, so later changes the caller makes to the
     * vector are seen here.
     */
    public void setSelectedCollectionObjects(Vector selectedCollectionObjects)
    {
        this.selectedCollectionObjects = selectedCollectionObjects;
        editorView.objectsUpdateAlert();
    }


    /**
	 * sets the selected tab
	 * @param tabPanel tab panel to make active
	 */
	public void setSelectedTab(JPanel tabPanel)
	{
		tabbedPane.setSelectedComponent(tabPanel);
	}

	// updates the editor view and the editor tab state after the selection changed
	public void selectionChanged()
	{
	    debugOut("selection changed");
		editorView.objectsUpdateAlert();
		// With an empty selection the editor tab is left first and then disabled, so a disabled
		// tab never stays selected.
		if(selectedCollectionObjects.size() == 0)
		{
			debugOut("nothing selected");
            if(getSelectedTab().equals("EDITOR_VIEW_ID"))
			{
				debugOut("switch to thumb view");
                setSelectedTab(thumbnailView);
			}

			enableEditorView(false);
		}
		else
		{
			enableEditorView(true);
		}
	}


	/**
	 * Any exception from the three calls is swallowed, so a failure part way leaves some tabs
	 * changed and others not.
	 */
	public void enableEntityTabs(boolean enable)
	{
		try
		{
			enableEditorView(enable);
			enableSelectionView(enable);
			enableMediaImportView(enable);
		}
		catch(Exception ex)
		{}
	}


	public void enableEditorView(boolean enable)
	{
		tabbedPane.setEnabledAt(2, enable);
	}


	public void enableMediaImportView(boolean enable)
	{
		tabbedPane.setEnabledAt(0, enable);
	}


	public void enableSelectionView(boolean enable)
	{
		tabbedPane.setEnabledAt(1, enable);
	}


	public void refreshCurrentEntity(String clearMessage)
	{}


	/**
	 * changes the cursor to the wait cursor or back to the default
	 * @param busy true to show the wait cursor
	 */
	public void showWaitCursor(boolean busy)
	{
		if(busy)
		{
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		else
		{
            setCursor(Cursor.getDefaultCursor());
        }
    }

	public void addNewCollectionObjects(Vector newCollectionObjects)
	{
		for(int i = 0; i < newCollectionObjects.size(); i++)
		{
			addNewCollectionObject((InsightSmartClientResults)newCollectionObjects.get(i));
		}
	}


    public void addNewCollectionObject(InsightSmartClientResults thumbInfo)
    {
        collectionObjects.add(thumbInfo);

        thumbnailView.addThumbnailToViewer(thumbInfo);
    }
    
    
    /**
     * Only the first matching entry in each list is updated, because of the breaks.
     */
    public void updateObject(ObjectDataRecord objectDataRecord, long oldId, long newId, String[] entityValues)
    {
        debugOut("update object after save " + oldId + " new object id " + newId);
        // The return value is not used.
        personalCollectionManager.getFieldStandard().getStartThumbFields();

        // update collection objects
        for(int i = 0; i < collectionObjects.size(); i++)
        {
            // Entries that are not Thumbnail instances, such as plain InsightSmartClientResults,
            // get no new captions here.
            if(collectionObjects.get(i) instanceof Thumbnail)
            {
                if(((Thumbnail)collectionObjects.get(i)).getObjectID() == oldId)
                {
                    ((Thumbnail)collectionObjects.get(i)).setImageInformation(entityValues);
                    break;
                }
            }
        }

        // update information for existing object
        Vector thumbnails = thumbnailView.getThumbnailViewer().getViewerThumbnails();

        for(int i = 0; i < thumbnails.size(); i++)
        {
            if(((PCThumbnail)thumbnails.get(i)).getObjectID() == oldId)
            {
                PCThumbnail thumb = (PCThumbnail)thumbnails.get(i);

                debugOut("setting captions");
                thumb.setImageInformation(entityValues);

                // if objectId is changed, need to update the thumbnail with new objectId, and reload its image
                if(oldId != newId)
                {
                    thumb.setObjectID(newId);

                    thumb.setImageID(personalCollectionManager.getPersonalCollection().getThumbnail(newId).getImageID());
                }

                break;
            }
        }
    }
    

    public void removeObject(PCThumbnail thumb)
    {
        thumbnailView.getThumbnailViewer().removeThumbnail(thumb);

        // remove from collection objects
        for(int i = 0; collectionObjects != null && i < collectionObjects.size(); i++)
        {
            if(collectionObjects.get(i) instanceof Thumbnail)
            {
                if(((Thumbnail)collectionObjects.get(i)).getObjectID() == thumb.getObjectID())
                {
                    collectionObjects.remove(i);
                    break;
                }
            }
            else if(collectionObjects.get(i) instanceof InsightSmartClientResults)
            {
                if(((InsightSmartClientResults)collectionObjects.get(i)).getObjectID() == thumb.getObjectID())
                {
                    collectionObjects.remove(i);
                    break;
                }
            }
        }

        // Called after both the viewer and the list have been updated, so the group window reload
        // sees the removal.
        refreshGroupWindow();
    }

	
	/**
	 * called when the edit window is closing
	 * prompts the user to save if changes were made
	 * @return user wants to continue closing progress
	 */
	public boolean windowClosing()
	{
		// closing is cancelled when the saved changes warning returns 2
		boolean result = editorView.isSavedChangesWarning() != 2;

        return result;

	}

	/**
	 * handles changes when the tab pane is changed
	 * @param e event
	 */
	public void stateChanged(ChangeEvent e)
	{
		clearMessageManager.alert();

		// Only AbstractEditorView tabs are handled; any other selected component leaves
		// lastTabViewed unchanged.
		if(tabbedPane.getSelectedComponent() instanceof AbstractEditorView)
		{
			AbstractEditorView newTab = (AbstractEditorView)tabbedPane.getSelectedComponent();

			if((!(newTab instanceof EditorView)) && (lastTabViewed instanceof EditorView))
			{
				// A result of 2 from the unsaved changes warning means the user cancelled, so the
				// selection is forced back to the editor tab; setting it again fires this listener
				// a second time.
				if(editorView.isSavedChangesWarning() == 2)
				{
					// stay on the edit view
					setSelectedTab(editorView);
				}
				else
				{
					setSelectedTab(newTab);
				}
			}

			((AbstractEditorView)tabbedPane.getSelectedComponent()).formatTabbedComponent();

			// update bottom button states
			((AbstractEditorView)tabbedPane.getSelectedComponent()).setBottomButtonStates();

			// Recorded after any forced reselection, so the next change compares against the tab
			// that is actually showing.
			lastTabViewed = (AbstractEditorView)tabbedPane.getSelectedComponent();
		}
	}


	/**
	 * Tries to reload the page in the group window that has this collection (if it is selected)
	 */
	public void refreshGroupWindow()
	{
		PersonalCollectionManager pcManager = getPersonalCollectionManager();
		// The group window is reloaded only when this collection is the single collection
		// selected, and every link up to the collection group window is non-null.
		if (editingCurrentlyViewedCollection(pcManager) &&
			(getPersonalCollectionMainWindow() != null) &&
			(getPersonalCollectionMainWindow().getParentGroupWorkspace() != null))
		{
			GroupWindowManager gwm = getPersonalCollectionMainWindow().getParentGroupWorkspace().getGroupWindowManager();
			if ((gwm != null) && (gwm.getCollectionGroupWindow() != null))
			{
				gwm.getCollectionGroupWindow().reloadCurrentPage();
			}
		}
	}


	/**
	 * Returns whether or not the collection actively being edited is also the collection
	 * currently selected in the gui
	 * @param pcManager The collection being edited
	 * @return Whether or not the collection actively being edited is also the collection
	 * currently selected in the gui
	 */
	public static boolean editingCurrentlyViewedCollection(PersonalCollectionManager pcManager)
	{
		return editingCurrentlyViewedCollection(pcManager.getPersonalCollection());
	}


	/**
	 * Returns whether or not the passed coll is actively selected in the gui
	 * @param coll The collection to test for being currently selected in the gui
	 * @return Whether or not the passed coll is actively selected in the gui
	 */
	public static boolean editingCurrentlyViewedCollection(PersonalCollection coll)
	{
		boolean editingCurrentlyViewedColl = false;
		if(
			   (CollectionConfiguration.SELECTED_COLLECTIONS != null)  &&
			   (CollectionConfiguration.SELECTED_COLLECTIONS.size() == 1) &&
			   (CollectionKeyDistributor.keysAgree(coll, (CollectionKey)CollectionConfiguration.SELECTED_COLLECTIONS.get(0)))
		  )
		{
			editingCurrentlyViewedColl = true;
		}

		return editingCurrentlyViewedColl;
	}

	public boolean getSavePermission()
	{
		boolean hasPermission = false;

		// Permission code 3 is checked for save and 5 for delete against the collection's
		// pcPermissions.
		hasPermission = PersonalCollection.hasPermissionSetting(
			editorView.getPersonalCollectionEditor().getPersonalCollectionManager().getPersonalCollection().getTci().getPcPermissions(), 3);

		return hasPermission;
	}

	public boolean getDeletePermission()
	{
		boolean hasPermission = false;

		hasPermission = PersonalCollection.hasPermissionSetting(
			editorView.getPersonalCollectionEditor().getPersonalCollectionManager().getPersonalCollection().getTci().getPcPermissions(), 5);

		return hasPermission;
	}
}
