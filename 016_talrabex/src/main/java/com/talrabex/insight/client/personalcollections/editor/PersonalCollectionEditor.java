package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.groupworkspace.GroupThumbnail;
import com.talrabex.insight.client.groupworkspace.GroupWindowManager;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.client.personalcollections.PCWindowListener;
import com.talrabex.insight.client.personalcollections.PersonalCollectionMainWindow;
import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.ObjectDataRecord;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.personalcollections.PersonalCollection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  The tabbed pane used to edit information about images in a personal
 *  collection.
 */

public class PersonalCollectionEditor extends JPanel implements ChangeListener,
                                                                PCWindowListener
{
  protected static Dimension DEFAULT_SIZE = new Dimension(700, 600);
  protected static Dimension MINIMUM_SIZE = new Dimension(400, 200);

  //components
  protected JTabbedPane tabbedPane;

  //tabs
  protected EditorView editorView;
  protected ThumbnailView thumbnailView;
  protected MediaImportView mediaImportView;

  //window managers and utility classes
  protected ClearMessageManager clearMessageManager;
  protected AbstractEditorView lastTabViewed = null;
  protected PersonalCollectionMainWindow pcMainWindow;

  //lists of all collection objects/objects selected in thumbnail view
  protected Vector collectionObjects = new Vector();
  protected Vector selectedCollectionObjects = new Vector();

  //manager to allow tabs and views to talk to collection
  protected PersonalCollectionManager personalCollectionManager = null;

  /**
   *  This methid is used for debuggin this class
   */
   public static void debugOut( String msg )
   {
      debugOut( msg, Debug.MEDIUM );
   }

  /**
   *  This methid is used for debuggin this class
   */
   public static void debugOut( String msg, int dLevel )
   {
      Debug.debugOut( "DataEditorWindow: " + msg, dLevel );
   }

  /**
   *  The constructor for this class.
   *  @param mainWindow the parent window of this editor window.
   *  @param objects (optional) a list of GroupThumbnail objects to show in the
   *         editor window in addition to the objects of the collection
   *  @param personalCollectionManager the manager of the edited collection
   */
  public PersonalCollectionEditor( PersonalCollectionMainWindow mainWindow,
                                   List objects,
                                   PersonalCollectionManager personalCollectionManager )
  {
    this.clearMessageManager = new ClearMessageManager();
    this.pcMainWindow = mainWindow;
    this.personalCollectionManager = personalCollectionManager;

    setLayout( new BorderLayout() );

    addMouseListener( clearMessageManager.getClearMessageMouseListener() );

    //set up list of images for the viewer
    initCollectionObjects( objects );
    tabbedPane  = new JTabbedPane( JTabbedPane.TOP );

    // The listener is registered before any tab exists, so the first add and the
    // setSelectedComponent calls below already run stateChanged; lastTabViewed starts null, so no
    // unsaved-changes prompt can fire during construction.
    tabbedPane.addChangeListener( this );

    //make the tab panels
    mediaImportView = new MediaImportView( this );
    editorView = new EditorView( this );
    thumbnailView = new ThumbnailView( this );

    //add tabs to tabbed pane
    tabbedPane.add( mediaImportView );
    // The order of these adds fixes the tab indices 0, 1 and 2 used by enableMediaImportView,
    // enableSelectionView and enableEditorView.
    tabbedPane.add( thumbnailView );
    tabbedPane.add( editorView );

    add(tabbedPane, BorderLayout.CENTER);

    setSize(DEFAULT_SIZE);
    setMinimumSize(MINIMUM_SIZE);

    //if there are objects, show the thumbnail view
    if( collectionObjects.size()>0 )
    {
      tabbedPane.setSelectedComponent(thumbnailView);
    }
    else //since there are no objects shown, show media import tab
    {
      tabbedPane.setSelectedComponent(mediaImportView);
    }

    //generate view stays disabled until images are selected
    enableEditorView(false);


    doLayout();


  }


  /**
   *  Initializes the collection objects vector with all of the objects
   *  (InsightSmartClientResults) from the selected collection.
   *  @param objects A list of GroupThumbnail objects to include in the
   *  collection objects
   */
  public void initCollectionObjects(List objects)
  {
    //add the input objects to the collectionObjects
    if (objects != null)
    {
      // Passed-in objects go first, so they precede the collection's own thumbnails in
      // collectionObjects. Every element of the list must be a GroupThumbnail or the duplicate
      // check below throws ClassCastException.
      collectionObjects.addAll(objects);
    }

    //get objects from selected collection
    Vector iscrs = (Vector)personalCollectionManager.getThumbnails();

    //for each iscr
    for (int i=0; (iscrs!=null && i< iscrs.size()); i++)
    {
      // A collection thumbnail whose object id matches one of the passed-in GroupThumbnails is
      // skipped, so the passed-in object wins and appears once. Duplicates within the collection
      // thumbnails themselves are not filtered.
      boolean foundDup = false;
      long iscrObjectID = ((InsightSmartClientResults)iscrs.get(i)).getObjectID();
      //go through the objects
      for (int k=0; objects!=null && k<objects.size(); k++)
      {
        //and compare their object ids to see if they are duplicates
        if (((GroupThumbnail)objects.get(k)).getObjectID()==iscrObjectID)
        {
          foundDup = true;
          break;
        }
      }

      //if the object wasnt a duplicate, then add it to the collection objects
      if (!foundDup)
      {
        collectionObjects.add(iscrs.get(i));
      }
    }
  }

  /**
   * Returns a reference to the PersonalCollectionMainWindow object.
   */

  public PersonalCollectionMainWindow getPersonalCollectionMainWindow()
  {
    return pcMainWindow;
  }

  /**
   *  Returns a reference to the editor view object.
   */

  public EditorView getEditorView()
  {
    return editorView;
  }

  /**
   *  Returns a reference to the thumbnail view object.
   */

  public ThumbnailView getThumbnailView()
  {
    return thumbnailView;
  }

  /**
   *  Returns a reference to the media import view object.
   */

  public MediaImportView getMediaImportView()
  {
    return mediaImportView;
  }

  /**
   *  Returns a reference to the clear message manager object.
   */

  public ClearMessageManager getClearMessageManager()
  {
    return clearMessageManager;
  }

  /**
   *  Returns a String that is the identifier of the currently selected tab.
   */

  public String getSelectedTab()
  {
    String name = "";
    Component tab = tabbedPane.getSelectedComponent();

    // getSelectedComponent returns null when no tab is selected, which would throw here; an
    // unknown tab yields the empty string.
    if( tab.equals( editorView ))
    {
      name = "EDITOR_VIEW_ID";
    }
    else if( tab.equals( thumbnailView ))
    {
      name = "THUMB_VIEW_ID";
    }
    else if( tab.equals( mediaImportView ))
    {
      name = "MEDIA_IMPORT_VIEW_ID";
    }

    return name;
  }
  /**
   *  returns a reference to the PersonalCollectionManager for this editor
   */

  public PersonalCollectionManager getPersonalCollectionManager()
  {
    return personalCollectionManager;
  }

  /**
   *  Returns a Vector of InsightSmartClientResults and/or Thumbnails objects in the editor.
   */

  public Vector getCollectionObjects()
  {
    return collectionObjects;
  }

  /**
   *  Returns a Vector of objects that are currently selected in the editor.
   */

  public Vector getSelectedCollectionObjects()
  {
    return selectedCollectionObjects;
  }

  /**
   *  Sets the objects that are selected in the editor.
   *  @param objects Vector of selected objects to set
   */

  public void setSelectedCollectionObjects(Vector objects)
  {
    // The vector is kept by reference rather than copied, so later changes by the caller show
    // through getSelectedCollectionObjects.
    selectedCollectionObjects = objects;
    editorView.objectsUpdateAlert();
  }

  /**
   *  Sets the requested tab as the selected tab in the editor.
   */

  public void setSelectedTab(JPanel panel)
  {
    tabbedPane.setSelectedComponent(panel);

  }

  /**
   *  Called when the selection changes; updates the editor view and
   *  enables or disables the editor tab.
   */

    public void selectionChanged()
    {
      debugOut("selection changed");

      editorView.objectsUpdateAlert();
    	//if no objects are selected, disable the editor view
      if( selectedCollectionObjects.size()== 0 )
      {
        debugOut("nothing selected");

      	//if we are in generate view, go back to thumb view
        if( getSelectedTab().equals("EDITOR_VIEW_ID"))
        {
        	debugOut("switch to thumb view");
          setSelectedTab(thumbnailView);
        }

        //disable generate view
        enableEditorView(false);
      }
      else //some values are selected, enable generate view
      {
      	enableEditorView(true);
      }

    }


  /**
   *  Enable/disable the jTabs
   */

    public void enableEntityTabs(boolean enable)
    {
      // Exceptions from the three enable calls are swallowed; a failure part way leaves the
      // earlier tabs changed and the later ones untouched.
      try
      {
        enableEditorView(enable);
        enableSelectionView(enable);
        enableMediaImportView(enable);
      }
      catch( Exception ex )
      {
      }
    }

    /**
     *  Enable/disable  the editor View tab
     */
    public void enableEditorView(boolean enable )
    {
      // Index 2 is the editor tab only because the constructor adds the tabs in the order media
      // import, thumbnail, editor; reordering those adds silently retargets all three enable
      // methods.
      tabbedPane.setEnabledAt( 2, enable );
    }

    /**
     *  Enable/disable the media Import View tab
     */
    public void enableMediaImportView(boolean enable )
    {
      tabbedPane.setEnabledAt( 0, enable );
    }

    /**
     *  Enable/disable the thumb View tab
     */
    public void enableSelectionView(boolean enable )
    {
      tabbedPane.setEnabledAt( 1, enable );
    }


  /**
   *  Not used; does nothing.
   *  @param entityKeyString the key of an entity.
   */
  public void refreshCurrentEntity(String entityKeyString)
  {
  }

  /**
   *  Makes the cursor show the "wait" symbol,
   *  looking like a clock (PC), or a ball with a hamburger in it (Mac).
   */
  public void showWaitCursor(boolean wait)
  {
  	if (wait)
    {
  		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
    else
    {
      setCursor(Cursor.getDefaultCursor());
    }
  }


  /**
   * Adds a Vector of thumbnails to the thumb viewer, prepared for editing
   */

  public void addNewCollectionObjects(Vector objects)
  {
    for ( int i = 0; i < objects.size(); i++)
    {
      addNewCollectionObject((InsightSmartClientResults)objects.get(i));
    }
  }

  /**
   * Adds a new object to this editor and its thumbnail view.
   *
   * @param iscr - the object to add
   */
  public void addNewCollectionObject(InsightSmartClientResults iscr)
  {
    collectionObjects.add(iscr);
    thumbnailView.addThumbnailToViewer(iscr);
  }

  /**
   * Update the objects captions after a save.
   *
   * @param objectDataRecord - the save information for the object
   * @param oldObjectID - the object's id before the save
   * @param newObjectID - the object's id after the save
   * @param captions - the captions to set on the objects
   */
  public void updateObject(ObjectDataRecord objectDataRecord, long oldObjectID, long newObjectID, String[] captions)
  {
    debugOut("update object after save "+oldObjectID+" new object id "+newObjectID);
    //get the required fields for the selected collection
    FieldStandard standard = personalCollectionManager.getFieldStandard();
    standard.getStartThumbFields();

    int i =0;

    //update the collectionObjects vector to include modified records
    for (i=0; i < collectionObjects.size(); i++)
    {
      // Only Thumbnail entries get the new captions; InsightSmartClientResults entries with the
      // same id are left as they were. Only the first match is updated.
      if(collectionObjects.get(i) instanceof Thumbnail)
      {
        Thumbnail gThumb = (Thumbnail)collectionObjects.get(i);
        if(gThumb.getObjectID() == oldObjectID)
        {
          //set the captions on the thumbnail
          ((Thumbnail)collectionObjects.get(i)).setImageInformation(captions);
          break;
        }
      }
    }

    //update thumbnails in viewer
    Vector viewerThumbnails = thumbnailView.getThumbnailViewer().getViewerThumbnails();
    for (i=0; i< viewerThumbnails.size(); i++)
    {
      // Every viewer entry is cast to PCThumbnail, so the viewer must hold nothing else.
      if (((PCThumbnail)viewerThumbnails.get(i)).getObjectID() == oldObjectID)
      {
        PCThumbnail pcThumb = (PCThumbnail)viewerThumbnails.get(i);
        debugOut("setting captions");

        //set the captions on the thumbnail
        pcThumb.setImageInformation(captions);

        // A changed id means the saved record now lives under newObjectID, so the image id is
        // reread from the collection under that id. If the collection has no thumbnail for it,
        // getImageID throws NullPointerException.
        if (oldObjectID != newObjectID)
        {
          pcThumb.setObjectID(newObjectID);
          //if the object ids differ, then it must be a new object  so get the new image id
          InsightSmartClientResults iscr = personalCollectionManager.
            getPersonalCollection().getThumbnail(newObjectID);
          pcThumb.setImageID(iscr.getImageID());
        }
        break;
      }
    }
  }

  /**
   *  Removes the object of the given thumbnail from the collection
   *
   *  @param thumbnail - the thumbnail to delete from the
   *	thumbnail viewer and from the collectionObjects vector
   */

  public void removeObject(PCThumbnail thumbnail)
  {
    //get the active viewer and remove the object
    thumbnailView.getThumbnailViewer().
      removeThumbnail(thumbnail);

    for (int i=0; (collectionObjects!=null && i<collectionObjects.size()); i++)
    {
      if (collectionObjects.get(i) instanceof Thumbnail)
      {
        // Entries can be either Thumbnail or InsightSmartClientResults, so both kinds are matched
        // by object id; the first match is removed and the loop stops, and the index is not
        // advanced after the removal.
        if (((Thumbnail)collectionObjects.get(i)).getObjectID() == thumbnail.getObjectID())
        {
          collectionObjects.remove(i);
          break;
        }
      }
      else if (collectionObjects.get(i) instanceof InsightSmartClientResults)
      {
        if (((InsightSmartClientResults)collectionObjects.get(i)).getObjectID() == thumbnail.getObjectID())
        {
          collectionObjects.remove(i);
          break;
        }
      }
    }
    // The group workspace page is reloaded only when this collection is the sole selected one.
    refreshGroupWindow();
  }

  /**
   *  Verifies that it is OK for the window to close.
   *  If warned (done by the EditorView class) that not all data has been saved,
   *  this will allow it to handle the selected warning option.
   */
  public boolean windowClosing()
  {
    boolean close=false;
    // Closing is refused only on CANCEL_OPTION; any other answer from the unsaved-changes check
    // allows the window to close.
    if (editorView.isSavedChangesWarning()==JOptionPane.CANCEL_OPTION)
    {
      close=false;
    }
    else
    {
      close=true;
    }
    return close;
  }


  ////////////////////////////////
  //  ChangeListener methods    //
  ////////////////////////////////

  public void stateChanged(ChangeEvent e)
  {
    clearMessageManager.alert();

    //update bottomButtons only if a tabbedcomponent, not a jpanel
    if(tabbedPane.getSelectedComponent() instanceof AbstractEditorView)
    {
      AbstractEditorView selectedComponenet =
        ((AbstractEditorView)tabbedPane.getSelectedComponent());
      //make sure that if selected component is not EditorView (generate view)
      // but last thing that was viewed was, this is a change leaving, so check
      //make sure the user really wants to leave generate view
      if(!(selectedComponenet instanceof EditorView) && lastTabViewed instanceof EditorView)
      {
        //if saved changes warning returns CANCEL_OPTION, do not leave,
        //go back to generate view!
        if(editorView.isSavedChangesWarning()==JOptionPane.CANCEL_OPTION)
        {
          setSelectedTab(editorView);
        }
        else//else, go where we're supposed to
        {
          // Reselecting the tab that is already selected fires no extra change event, so this
          // branch only confirms the move.
          setSelectedTab(selectedComponenet);
        }
      }
      ((AbstractEditorView)tabbedPane.getSelectedComponent()).formatTabbedComponent();
      ((AbstractEditorView)tabbedPane.getSelectedComponent()).setBottomButtonStates();
      //set last tab viewed so that we can tell whether leaving the tab or entering

      lastTabViewed = (AbstractEditorView)tabbedPane.getSelectedComponent();

    }
  }
  /**
   *  Refreshes the page in the group workspace if the collection  being edited
   *  is currently selected.
   */
  public void refreshGroupWindow()
  {
    if( editingCurrentlyViewedCollection(getPersonalCollectionManager()))
    {
      if(getPersonalCollectionMainWindow() != null &&
           getPersonalCollectionMainWindow().getParentGroupWorkspace() != null)
      {
        GroupWorkspace gw = getPersonalCollectionMainWindow().getParentGroupWorkspace();
            GroupWindowManager gwm = gw.getGroupWindowManager();
            if(gwm != null && gwm.getCollectionGroupWindow() != null)
            {
                gwm.getCollectionGroupWindow().reloadCurrentPage();
            }
      }
    }
  }

  /**
   * Checks if the a managers collection is the same collection as the
   * selected collection in the Collection Configuration.
   *
   */
   public static boolean editingCurrentlyViewedCollection(PersonalCollectionManager collectionManager)
   {
     return editingCurrentlyViewedCollection(collectionManager.getPersonalCollection());
   }
    /**
   * Checks if the a collection is the same collection as the selected
   * collection in the Collection Configuration.
   *
   */

  public static boolean editingCurrentlyViewedCollection(PersonalCollection collection)
  {
    boolean toReturn = false;
    // With zero or several selected collections this always returns false, even if one of them is
    // this collection.
    if( CollectionConfiguration.SELECTED_COLLECTIONS != null &&
      CollectionConfiguration.SELECTED_COLLECTIONS.size() == 1)
    {
      toReturn = CollectionKeyDistributor.keysAgree(collection, (CollectionKey)CollectionConfiguration.SELECTED_COLLECTIONS.get(0));
    }
    return toReturn;
  }
  /**
   *  Checks the TCI permissions to determine if the person has privileges to save changes.
   *  @return boolean indicating whether or not save is permitted
   */
  public boolean getSavePermission()
  {
    // The chain goes through the editor view back to this editor, so it resolves to this editor's
    // own manager and collection; a null tci throws here.
    TrinityCollectionInfo tci = this.getEditorView().
    getPersonalCollectionEditor().getPersonalCollectionManager().getPersonalCollection().getTci();
    // The permission number passed to hasPermissionSetting differs from the one used for delete: 3
    // for save, 5 for delete.
    return PersonalCollection.hasPermissionSetting(tci.getPcPermissions(), 3);
  }

  /**
   *  Checks the TCI permissions to determine if the person has privileges to delete.
   *  @return boolean indicating whether or not delete is permitted
   */
  public boolean getDeletePermission()
  {
    TrinityCollectionInfo tci = this.getEditorView().
    getPersonalCollectionEditor().getPersonalCollectionManager().getPersonalCollection().getTci();
    return PersonalCollection.hasPermissionSetting(tci.getPcPermissions(), 5);
  }
}
