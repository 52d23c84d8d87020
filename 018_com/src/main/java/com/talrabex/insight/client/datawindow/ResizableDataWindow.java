/*
 * Shows descriptive data for one media item in an internal window, with a 74-pixel thumbnail at
 * the top left and a DataWindowTabPanel below it. The three convenience constructors take
 * identifiers from a group workspace, a MediaViewer or a Thumbnail, and all forward to the full
 * constructor, which builds the window and calls updateInformation. updateInformation refreshes
 * object data first and media data second. Each refresh re-runs doLayout before handing the new
 * ids to the tab panel. The window also serves as a CollectionKey, returning institution,
 * collection and VC ids for toKeyString.
 */
package com.talrabex.insight.client.datawindow;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.mediaworkspace.CaptionListener;
import com.talrabex.insight.client.mediaworkspace.InsightInternalWindow;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/******************************************************************************
 * <code>ResizableDataWindow</code> displays descriptive data for the given
 * media item.
 *
 *
 ******************************************************************************
 */


public class ResizableDataWindow extends InsightInternalWindow implements CollectionKey
{
	/**
	 * Title used when InsightConstants.USE_RESOURCE_BUNDLE is false; otherwise the constructor
	 * sets a localized title from the T_DESCRIPTIVE_DATA key.
	 */
	public static final String TITLE = "Descriptive Data";
	
  public static final int DEFAULT_WIDTH = 276;
  
  public static final int DEFAULT_HEIGHT = 460;

  public static final Dimension DEFAULT_SIZE = new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
  
  /**
   * The minimum keeps the default width of 276 and lets only the height shrink, down to 200.
   */
  public static final Dimension MINIMUM_SIZE = new Dimension(DEFAULT_WIDTH, 200);
  

  /**
   * Logs at Debug.MEDIUM with the class name as a prefix.
   */
  public static void debugOut(String message)
  {
    debugOut(message, Debug.MEDIUM);
  }

  public static void debugOut(String message, int level)
  {
    Debug.debugOut("ResizableDataWindow: " + message, level);
  }


  /**
   * The convenience constructors set only one of the two workspaces: the group workspace
   * constructor leaves mWorkspace null, and the other two leave gWorkspace null.
   */
  protected GroupWorkspace gWorkspace = null;

  protected MediaWorkspace mWorkspace = null;

  protected ImageIcon thumbnail;
  protected long objectID;
  protected long mediaID;
  protected int resolution;
  /**
   * institutionID, collectionID and vcID are overwritten on each update and returned by the
   * CollectionKey getters below.
   */
  protected String institutionID;
  protected String collectionID;
  protected String vcID;
  protected Locale theLocale;
  protected CaptionListener captionListener;

  protected JLabel informationLabel = null;
  protected JLabel thumbnailLabel = null;
  protected DataWindowTabPanel dataContentPanel;




  /***************************************************************************
  * <p>
  * Constructor for use with the GroupWorkpace
  * </p>
  * 
  */
  public ResizableDataWindow(long objectID, long mediaID, int resolution,
		  String institutionID, String collectionID, String vcID, Locale theLocale,
		  ImageIcon thumbnail, GroupWorkspace gWorkspace)
  {
	// Passes no media workspace and uses the group workspace's content pane as the container; the
	// window is always closable.
	this(objectID, mediaID, resolution, institutionID, collectionID, vcID
			, theLocale, thumbnail, null, gWorkspace, gWorkspace.getContentPane(), true);
  }




  /***************************************************************************
  * <p>
  * Constructor for use with a media viewer
  * </p>
  * 
  */
  public ResizableDataWindow(long objectID, long mediaID, MediaViewer mViewer
		  , ImageIcon thumbnail, MediaWorkspace mWorkspace, JDesktopPane deskPane )
  {
	  // Resolution, ids and locale are read from the viewer's state at the moment of construction.
	  this(objectID, mediaID, mViewer.getResolution(), mViewer.getInstitutionID()
			  , mViewer.getCollectionID(), mViewer.getVCID(), mViewer.getMediaViewerLocale()
			  , thumbnail, mWorkspace, null, deskPane, true);
  }




  /***************************************************************************
  * <p>
  * Constructor for use with a thumbnail
  * </p>
  * 
  */
  public ResizableDataWindow(Thumbnail thumbnail, ImageIcon dataThumbnail
		  , MediaWorkspace mWorkspace, JDesktopPane deskPane)
  {
	  // A thumbnail carries no resolution, so -1 is passed, and the thumbnail's image id becomes
	  // the media id.
	  this(	thumbnail.getObjectID(), thumbnail.getImageID(), -1
			  , thumbnail.getInstitutionID(), thumbnail.getCollectionID(), thumbnail.getVCID()
			  , thumbnail.getThumbnailLocale(), dataThumbnail, mWorkspace, null, deskPane, true);
  }


  /**
   * Stores the workspaces, the closable flag and the locale, gives the content pane no layout
   * manager and a 4-pixel left and right empty border, adds the tab panel, sizes the window to 276
   * by 460 and then loads the item. dataContentPanel must exist before updateInformation runs,
   * because both update methods call into it.
   */
  public ResizableDataWindow( long objectID, long mediaID, int resolution,
		  String institutionID, String collectionID, String vcID, Locale theLocale,
		  ImageIcon thumbnail, MediaWorkspace mWorkspace, GroupWorkspace gWorkspace,
		  Container desktopPane, boolean isClosable )
  {
    // Initialize base
	  super(mWorkspace, "", true, true, false, false);
	  this.mWorkspace = mWorkspace;
	  this.gWorkspace = gWorkspace;
	  this.isClosable = isClosable;
	  this.theLocale = theLocale;

    // Build the gui
    getContentPane().setLayout(null);
    ((JComponent)getContentPane()).setBorder(new EmptyBorder(0,4,0,4));
    if( InsightConstants.USE_RESOURCE_BUNDLE )
    {
      setTitle(new ResourceBundleString[]{new KeyString("T_DESCRIPTIVE_DATA")});
    }
    else
    {
      setTitle(TITLE);
    }
    
    // The tab panel is added before any data is loaded; the thumbnail label is added later, by
    // updateMediaData.
    getContentPane().add(dataContentPanel = new DataWindowTabPanel());
	
    setBorder(null);

    // Set the size
    setSize(DEFAULT_SIZE);
    setMinimumSize(MINIMUM_SIZE);
    
    // theLocale is already set above, so the tab panel receives it on this first load.
    updateInformation(objectID, mediaID, resolution, institutionID, collectionID, vcID, thumbnail );
    
  }
  
  /**
   * Re-reads every id from the viewer, including its current resolution.
   */
  public void updateInformation(MediaViewer mediaViewer, ImageIcon thumbnail)
  {
  	updateInformation( mediaViewer.getObjectID()
  			, mediaViewer.getImageID(), mediaViewer.getResolution()
  			, mediaViewer.getInstitutionID(), mediaViewer.getCollectionID()
  			, mediaViewer.getVCID(), thumbnail );
  }

  /**
   * A Thumbnail source has no resolution, so -1 is used, as in the thumbnail constructor.
   */
  public void updateInformation(Thumbnail selfLink, ImageIcon thumbnail)
  {
  	updateInformation( selfLink.getObjectID()
  			, selfLink.getImageID(), -1, selfLink.getInstitutionID()
  			, selfLink.getCollectionID(), selfLink.getVCID(), thumbnail );  			
  }

  

	/**
	 * Object data is refreshed before media data. On the first call from the constructor the
	 * thumbnail label does not exist yet, so the doLayout inside updateObjectData skips placement
	 * and the one inside updateMediaData does it.
	 */
	public void updateInformation( long objectID, long mediaID, int resolution
	  		, String institutionID, String collectionID, String vcID, ImageIcon thumbnail )
	{
  	updateObjectData(objectID, institutionID, collectionID, vcID);
  	updateMediaData( mediaID, resolution, institutionID, collectionID, vcID, thumbnail );
  }
  



  /**
   * Stores the object identity and lays out the window, then passes objectID, this window and the
   * locale to the tab panel.
   */
  public void updateObjectData(long new_objectID, String new_instID, String new_collID, String new_vcID)
  {
	  objectID = new_objectID;
	  institutionID = new_instID;
	  collectionID = new_collID;
	  vcID = new_vcID;
	  
	  doLayout();

      dataContentPanel.updateObjectData(objectID, this, null, theLocale);
  }
  



  /**
   * When reached through updateInformation, this writes the same institution, collection and VC
   * ids a second time. The thumbnail label is rebuilt on every call rather than reused. Any
   * previous label is removed first, so only one thumbnail label is in the content pane. The 74 by
   * 74 bounds at the origin are then moved by doLayout to the inner bounds.
   */
  public void updateMediaData(long new_mediaID, int new_res, String new_instID
		  , String new_collID, String new_vcID, ImageIcon new_thumbnail)
  {
	  mediaID = new_mediaID;
	  resolution = new_res;
	  institutionID = new_instID;
	  collectionID = new_collID;
	  vcID = new_vcID;
	  thumbnail = new_thumbnail;
	  
	  if(thumbnailLabel != null)
	  {
		  getContentPane().remove(thumbnailLabel);  
	  }
	  thumbnailLabel = new JLabel(thumbnail);
	  thumbnailLabel.setVerticalAlignment(SwingConstants.CENTER);
	  thumbnailLabel.setHorizontalAlignment(SwingConstants.CENTER);
	  thumbnailLabel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
	  thumbnailLabel.setOpaque(true);
	  thumbnailLabel.setBounds(0, 0, 74, 74);
	  getContentPane().add(thumbnailLabel);
	  // Repaints so the swapped label shows at once.
	  getContentPane().repaint();
	  doLayout();
      dataContentPanel.updateMediaData(mediaID, resolution, this, theLocale); 
  }
  

  public GroupWorkspace getGroupWorkspace()
  {
	  return gWorkspace;
  }
  
  public MediaWorkspace getMediaWorkspace()
  {
	  return mWorkspace;
  }

  /**
   * Swaps the icon on the existing label without rebuilding it; thumbnailLabel is created during
   * construction, so it is non-null once the constructor returns.
   */
  public void setDataThumbnail(ImageIcon new_thumbnail)
  {
	  this.thumbnail = new_thumbnail;
	  thumbnailLabel.setIcon(thumbnail);
  }

  public ImageIcon getDataThumbnail()
  {
	  return thumbnail;
  }
  
  /**
   * Places the thumbnail at the top left of the inner bounds and the tab panel 20 pixels below it,
   * stretched to the inner width and down to the bottom inset. Example: with inner bounds starting
   * at y 0 and a content pane 430 high with bottom inset 0, the panel starts at y 94 (74 + 20) and
   * is 336 tall. The null check skips placement until both children exist.
   */
  public void doLayout()
  {
  	super.doLayout();
  	if( thumbnailLabel != null && dataContentPanel != null )
  	{
      Rectangle bounds = SimpleComponent.getInnerBounds(getContentPane());
      Insets insets = getContentPane().getInsets();
	  thumbnailLabel.setBounds(bounds.x, bounds.y, 74, 74);
	  dataContentPanel.setLocation(bounds.x, (thumbnailLabel.getY()+thumbnailLabel.getHeight()+20));
	  dataContentPanel.setSize(bounds.width, getContentPane().getHeight()-insets.bottom-dataContentPanel.getY());
	  dataContentPanel.doLayout();
  	}
	  
  }

  
	public String getInstitutionID()
	{
		return institutionID;
	}

	public String getCollectionID()
	{
		return collectionID;
	}

	/**
	 * A missing VC id is replaced by "NA" and that value is stored, so later calls and toKeyString
	 * see "NA" rather than null.
	 */
	public String getVCID()
	{
		if(vcID == null)
		{
			vcID = "NA";
		}
		return vcID;
	}
  
	/**
	* <p>
	* Return a unique key string based on this data window's location in the
	* server and the media item it contains.
	* </p>
	*
	* @return the key string.
	*/
	public String toKeyString()
	{
		// Builds the key with this window passed as the CollectionKey.
		return CollectionKeyWrapper.toKeyString(this);
	}
  

}
