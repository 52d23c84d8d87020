/*
 * Shows the pages of one multipage-document series as a scrollable grid of thumbnails and loads
 * their images in batches. populate adds one thumbnail per page on a background thread, selects
 * the first and calls loadMoreImages. That method fetches missing image details from the server,
 * then starts a limited number of image loads. Each finished load calls imageUpdated, which lowers
 * loadingCount and starts the next batch once it reaches zero. The thumbnails vector and the
 * panel's children are kept in the same order, and the thumbnail-loading state is shared by these
 * methods.
 */
package com.talrabex.insight.client.mpd;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.client.layouts.DynamicGridLayout;
import com.talrabex.insight.client.media.SerialLoader;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.mvi.MviThumbnail;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.mpd.MultipageDocumentPage;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Displays a series of MpdThumbnails in a grid layout.
 */
public class MpdViewer
    extends JScrollPane
    implements MouseListener, MouseMotionListener, SerialLoader, Runnable
{

  /**
   * Zero-width border applied to the scroll pane so the thumbnail grid sits flush with its edges.
   */
  public static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);
  /**
   * Static icon shared by every viewer; the constructor loads it the first time a viewer is built.
   */
  public static ImageIcon EMPTY_THUMB = null;

  protected MultipageDocument mpd;
  protected MultipageDocumentSeries mpdSeries;

  /**
   * Holds MpdThumbnail objects in the same order as they appear in thumbnailPanel, so indexes in
   * this vector match the grid order.
   */
  protected Vector thumbnails = new Vector();
  protected JPanel thumbnailPanel;

  protected boolean populated;
  protected int thumbnailSize = 0;

  /**
   * Number of thumbnail image loads started and not yet reported back through imageUpdated; the
   * load methods keep it from going below zero.
   */
  protected int loadingCount = 0;
  /**
   * Count of imageUpdated calls, compared against the thumbnail count to detect that every image
   * has loaded.
   */
  protected int loadsComplete = 0;

  protected MpdThumbnail selection = null;
  protected MpdThumbnail hover = null;

  protected JLabel dragLabel;
  /**
   * Mouse position that run() compares with the viewport extent to decide which way to autoscroll.
   */
  protected Point lastMousePosition;
  /**
   * Target scroll position written by run() and read by the Runnable it queues on the Swing event
   * thread.
   */
  protected Point newViewPosition;

  /** Maximum number of image details to fetch per request. */
  protected int maxImageFileRequest = 50;

  /**
   * Once set by stopLoadingImages, loadMoreImages and loadNextImage start no further loads.
   */
  protected boolean stopLoading = false;


  public MpdViewer(MultipageDocument mpd, MultipageDocumentSeries mpdSeries)
  {
    // Loaded once and kept for later viewers because EMPTY_THUMB is static.
    if(EMPTY_THUMB == null)
    { //Lazy initialization
      EMPTY_THUMB = CoreUtilities.getIcon("images/presentation-empty-slide.gif");
    }

    this.mpd = mpd;
    this.mpdSeries = mpdSeries;

    // A new viewer starts unpopulated so the first populate() call adds the pages.
    setPopulated(false);
    setBorder(EMPTY_BORDER);
    thumbnailPanel = new JPanel();
    DynamicGridLayout layout = new DynamicGridLayout(CollectionConfiguration.GROUP_SPACING_H,
                                                     CollectionConfiguration.GROUP_SPACING_V,
                                                     CollectionConfiguration.GROUP_LEFT_INSET,
                                                     CollectionConfiguration.GROUP_TOP_INSET);
    thumbnailPanel.setLayout(layout);
    thumbnailPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
    getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
    setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
    // The panel becomes the scroll pane's view, so the panel's layout size sets the scrollable
    // area.
    getViewport().add(thumbnailPanel);
    getViewport().doLayout();
    dragLabel = new JLabel(GroupWorkspace.DRAG_ICON_OKAY);
    addMouseListener(this);
    addMouseMotionListener(this);
    getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
  }

  public void recalculatePositionIndicators()
  {
    thumbnailPanel.doLayout();
  }

  public MpdThumbnail addNewPage(MultipageDocumentPage page)
  {
    return addNewPage(page, -1);
  }

  public MpdThumbnail addNewPage(MultipageDocumentPage page, int position)
  {
    return addNewPage(page, position, null);
  }

  /**
   * Builds a thumbnail for the page and places it in both the vector and the panel at the same
   * index. With position -1 it goes at the end; otherwise it is inserted at that index, e.g.
   * position 0 puts it first and shifts the rest. If an icon is given it is shown and the
   * thumbnail is marked so no image is loaded for it; otherwise the NO_IMAGE placeholder is shown
   * until loading replaces it.
   */
  public MpdThumbnail addNewPage(MultipageDocumentPage page, int position, ImageIcon icon)
  {
    ImageIcon thumbIcon = InsightConstants.NO_IMAGE;
    if(icon != null)
    {
      thumbIcon = icon;
    }
    MpdThumbnail thumb = new MpdThumbnail(this, page, thumbIcon, page.getImageDetails());
    //A supplied icon means no image needs to be loaded
    thumb.setCancelLoad(icon != null);
    if(position == -1)
    { //Appending at end
      thumbnails.addElement(thumb);
      thumbnailPanel.add(thumb);
    }
    else
    { //Inserting at position.
      thumbnails.insertElementAt(thumb, position);
      thumbnailPanel.add(thumb, position);
    }
    // Mouse events reach the document window only when one exists; removeThumbnail undoes this
    // hookup.
    if(mpd.getMpdWindow() != null)
    {
      //Hook up its mouse events...
      thumb.addMouseListener(mpd.getMpdWindow());
    }
    thumbnailPanel.doLayout();
    repaint();
    return thumb;
  }

  public void removeAllThumbnails()
  {
    // Loading is stopped before the thumbnails are dropped so no load is started on a thumbnail
    // that is being removed.
    stopLoadingImages();
    thumbnailPanel.removeAll();
    thumbnails.removeAllElements();
  }

  /**
   * Returns whether a change has occurred in this MPD.
   */
  public boolean hasChanged()
  {
    return mpd.hasChanged();
  }

  /**
   * A change has occurred in this MpdViewer.
   */
  public void changed()
  {
    mpd.changed();
  }

  /**
   * Removes the supplied thumbnail from the viewer.
   */
  protected void removeThumbnail(MpdThumbnail thumb)
  {
    if(mpd.getMpdWindow() != null)
    {
      //Unhook its mouse events...
      thumb.removeMouseListener(mpd.getMpdWindow());
    }

    thumbnails.removeElement(thumb);
	int x;
	MpdThumbnail mt;
	for(x = 0; x < thumbnails.size(); x++)
	{
		mt = (MpdThumbnail)thumbnails.elementAt(x);
	}
    thumbnailPanel.remove(thumb);
    thumbnailPanel.doLayout();

    repaint();

  }

  /** Enables or disables the selected thumbnail, if any. */
  public void enableSelection(boolean selectionEnabled)
  {
    if(selection != null)
    {
      selection.setEnabled(selectionEnabled);
    }
  }

  public void setThumbnailSize(int newSize)
  {
    thumbnailSize = newSize;
  }

  public int getThumbnailSize()
  {
    return thumbnailSize;
  }

  /**
   * Always true for this viewer.
   */
  public boolean isReadOnly()
  {
    return true;
  }

  public MpdThumbnail getSelection()
  {
    return selection;
  }

  public MultipageDocument getMultipageDocument()
  {
    return mpd;
  }

  public int getLoadingCount()
  {
    return loadingCount;
  }

  public Vector getThumbnails()
  {
    return thumbnails;
  }

  public int getThumbnailIndex(MviThumbnail thumb)
  {
    return thumbnails.indexOf(thumb);
  }

  /** Returns first thumbnail in view, or null if there aren't any. */
  public MpdThumbnail getFirstThumbnail()
  {
    // Returns null for an empty viewer instead of letting firstElement throw.
    if(thumbnails != null && thumbnails.size() > 0)
    {
      return (MpdThumbnail)thumbnails.firstElement();
    }
    return null;
  }

  /** Returns MpdThumbnail with the supplied page. */
  public MpdThumbnail getThumbnailForPage(MultipageDocumentPage pg)
  {
    for(int x = 0; x < thumbnails.size(); x++)
    {
      MpdThumbnail mt = (MpdThumbnail)thumbnails.elementAt(x);
      // Matches by object identity, so only the very page object held by a thumbnail is found.
      if(mt.getPage() == pg)
      {
        return mt;
      }
    }
    return null;
  }

  /** Selects the thumbnail at the supplied index. */
  public void select(int thumbOrder)
  {
    // Indexes outside 0 to size-1 are ignored and the selection stays as it was.
    if(thumbOrder >= 0 && thumbOrder < thumbnails.size())
    {
      thumbnailSelected( (MpdThumbnail)thumbnails.elementAt(thumbOrder));
    }
  }

  /**
   * The selection has changed.  The supplied thumbnail becomes selected
   * and any previously selected thumbnail is deselected.
   */
  public void thumbnailSelected(MpdThumbnail thumb)
  {
    thumbnailSelected(thumb, true);
  }

  /**
   * The selection has changed.  The supplied thumbnail becomes selected.
   * @param deselectPrevious If true then the previous thumbnail's hilight will be
   *            removed.
   */
  public void thumbnailSelected(MpdThumbnail thumb, boolean deselectPrevious)
  {
    // With deselectPrevious false the old thumbnail keeps its highlight while the new one is
    // highlighted too, though only the new one is remembered as the selection.
    if(selection != null && deselectPrevious)
    {
      selection.select(false);
    }

    thumb.select(true);
    selection = thumb;

    Rectangle viewRect = thumb.getBounds();
    Point convertedPosition = SwingUtilities.convertPoint(thumb, 0, 0,
        getViewport().getView());
    Point viewPosition = getViewport().getViewPosition();
    int top = convertedPosition.y - (viewPosition.y + 5);
    viewRect.y = top;
    viewRect.height += 10;
  }

  /** The presently selected thumbnail is to be deselected. */
  public void thumbnailDeselected(MpdThumbnail thumb)
  {
    if(selection != null)
    {
      selection.select(false);
    }
    selection = null;
  }

  /**
   * Returns the position of the supplied component in the supplied array,
   * or -1 if it isn't there.
   */
  public int findComponentPosition(Object[] components, Object component)
  {
    // Compares by identity, not equals, so an equal but distinct object gives -1.
    for(int x = 0; x < components.length; x++)
    {
      if(components[x] == component)
      {
        return x;
      }
    }
    return -1;
  }

  public void imageUpdated()
  {
    imageUpdated(true);
  }

  /**
   * Synchronized because load completions can report in from several threads. allThumbnailsLoaded
   * fires only when the completion count exactly equals the thumbnail count. When loadingCount
   * reaches zero the current batch is done, so the document is told and the next batch is
   * requested. For example, with two loads running, the first call leaves one running and the
   * second drops it to zero and triggers loadMoreImages.
   */
  public synchronized void imageUpdated(boolean success)
  {
    loadsComplete++;
    if(loadsComplete == thumbnails.size())
    { //All loaded
      mpd.allThumbnailsLoaded();
    }

    if(loadingCount > 0)
    {
      loadingCount--;
    }
    if(loadingCount == 0)
    {
      mpd.batchThumbnailsLoaded();
      loadMoreImages();
    }
  }

  public boolean isPopulated()
  {
    return populated;
  }

  public void setPopulated(boolean populated)
  {
    this.populated = populated;
  }

  /**
   * Adds a thumbnail for every page of the series in a background thread,
   * unless already populated.
   */
  public void populate()
  {
    // The flag is set before the thread starts, so a second call made while pages are still being
    // added does nothing.
    if(!populated)
    {
      populated = true;
      Runnable populateRunnable = new Runnable()
      {
        public void run()
        {
          Vector pages = mpdSeries.getPages();
          int firstPageLoaded = -1;

          for(int x = 0; x < pages.size(); x++)
          {
            // Progress is a percentage of pages added; with 4 pages it reports 25, 50, 75 and then
            // 100, and is reset to 0 afterwards.
            mpd.getRemote().setMediaLoadProgress((int)( ((float)(x + 1) / pages.size()) * 100));
            MultipageDocumentPage mpage = (MultipageDocumentPage)pages.elementAt(x);
            addNewPage(mpage);

            // Set on the first pass, so it is always 0 once any page exists.
            if(firstPageLoaded == -1)
            {
              firstPageLoaded = x;
            }
          }
          mpd.getRemote().setMediaLoadProgress(0);

          if(thumbnails.size() > 0)
          { //First item to selection
            debugOut("Assigning selection.");
            selection = (MpdThumbnail)thumbnails.elementAt(firstPageLoaded);
            thumbnailSelected(selection);
          }
          // Starts image loading only after every page has a thumbnail, so the batch can see all
          // of them.
          loadMoreImages();
        }
      };
      new Thread(populateRunnable).start();
    }
  }



  /**
   * Collects, in grid order, up to maxImageFileRequest thumbnails that have no image details yet
   * and asks the server for them in one request. Each returned result is given to every requested
   * thumbnail with the same object id and image id whose collection keys agree. Thumbnails with no
   * matching result keep null details and are requested again in the next batch.
   */
  public void getNextImageFilesBatch()
  {
    Vector imagesRequested = new Vector();
    Vector thumbsRequested = new Vector();

    for(int x = 0; imagesRequested.size() < maxImageFileRequest
        && x < thumbnails.size(); x++)
    {
      MpdThumbnail currThumb = (MpdThumbnail)thumbnails.elementAt(x);
      if(currThumb.getImageDetails() == null)
      {
        thumbsRequested.addElement(currThumb);
        imagesRequested.addElement(new ImageInGroup(
            currThumb.getPage().getObjectID(),
            currThumb.getPage().getImageID(),
            currThumb.isMultipage(), currThumb.getPage(), null));
      }
    }

    Vector imageResults = null;

    // With nothing to request no server connection is opened; an empty result list makes the
    // matching step do nothing.
    if(imagesRequested.size() > 0)
    {
      InsightSmartClient smart = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
      imageResults = smart.getSelectedImagesInGroup(imagesRequested);
      smart.closeConnections();
    }
    else
    {
      imageResults = new Vector(0);
    }

    if(imageResults != null)
    {
      for(int x = 0; x < imageResults.size(); x++)
      {
        ImageInGroup iigResult = (ImageInGroup)imageResults.elementAt(x);
        for(int y = 0; y < thumbsRequested.size(); y++)
        {
          MpdThumbnail currThumb = (MpdThumbnail)thumbsRequested.elementAt(y);
          if(currThumb.getObjectID() == iigResult.getObjectID()
              && currThumb.getImageID() == iigResult.getImageID()
              && CollectionKeyDistributor.keysAgree(currThumb, iigResult))
          {
            currThumb.setImageDetails(iigResult);
          }
        }
      }
    }
  }

  /**
   * Fetches missing details first so that loadNextImage can find thumbnails ready to load. The
   * loop makes at most SIMULTANEOUS_GW_LOADS attempts and ends early once that many loads are
   * running; with a limit of 4 and one load running, at most 3 more start. If no thumbnail is
   * ready, loadingCount stays the same and the loop simply uses up its attempts.
   */
  public void loadMoreImages()
  {
    if(!stopLoading)
    {
      getNextImageFilesBatch();
      for(int x = 0; x < CollectionConfiguration.SIMULTANEOUS_GW_LOADS
          && getLoadingCount() < CollectionConfiguration.SIMULTANEOUS_GW_LOADS; x++)
      {
        loadNextImage();
      }
    }
  }

  public void stopLoadingImages()
  {
    stopLoading = true;
    for(int x = 0; x < thumbnails.size(); x++)
    {
      MpdThumbnail thumb = (MpdThumbnail)thumbnails.elementAt(x);
      thumb.stopLoading();
    }
    // Reset because the stopped loads will not be counted down, which would otherwise keep
    // imageUpdated from ever starting a new batch.
    loadingCount = 0;
  }

  public synchronized void finishedLoadingImage()
  {
  }

  /**
   * Starts loading the first thumbnail that hasn't started loading yet
   * and already has its image details.
   */
  public synchronized void loadNextImage()
  {
    if(!stopLoading)
    {
      for(int x = 0; x < thumbnails.size(); x++)
      {
        MpdThumbnail thumb = (MpdThumbnail)thumbnails.elementAt(x);
        if(!thumb.isLoadStarted())
        {
          if(thumb.getPage().getImageDetails() != null)
          {
            loadingCount++;
            thumb.startLoading();
            break;
          }
        }
      }
    }
  }

  // ----------------------------------------
  //	MouseListener interface implementation
  // ----------------------------------------

  public void mouseEntered(MouseEvent e)
  {

  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mouseClicked(MouseEvent e)
  {
  }

  public void mousePressed(MouseEvent e)
  {
  }

  public void mouseReleased(MouseEvent e)
  {

  }

  public void mouseDragged(MouseEvent e)
  {
  }

  public void mouseMoved(MouseEvent e)
  {
  }

  /**
   * Scrolls the view while the mouse is held above or below the visible area
   * during a drag.
   */
  public void run()
  {
    MediaWorkspace mw = mpd.getMediaWorkspace();
    debugOut("Autoscroller thread starting.");
    // A null workspace ends the loop at once, so no scrolling happens.
    while(mw != null && mw.isDragging())
    {
      Dimension viewSize = getViewport().getExtentSize();
      Point viewPos = getViewport().getViewPosition();
      newViewPosition = new Point(viewPos.x, viewPos.y);
      int mod = 0;
      if(lastMousePosition.y > viewSize.height)
      {
        mod = lastMousePosition.y - viewSize.height;
        newViewPosition.y += (mod / 2);
        if(newViewPosition.y + viewSize.height > getViewport().getViewSize().height)
        {
          newViewPosition.y = getViewport().getViewSize().height - viewSize.height;
        }
      }
      if(lastMousePosition.y < 0)
      {
        mod = lastMousePosition.y / -2;
        newViewPosition.y -= mod / 2;
        if(newViewPosition.y < 0)
        {
          newViewPosition.y = 0;
        }
      }

      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          getViewport().setViewPosition(newViewPosition);
          dragLabel.repaint();
        }
      });

      try
      {
        Thread.sleep(50);
      }
      catch(InterruptedException ernt)
      {}
    }
    debugOut("Autoscroller thread ending.");
  }

  /**
   * Outputs a message to the Debug class.
   * @param message the debug message output
   */
  public static void debugOut(String message)
  {
	 // Uses debug level 2 unless a level is given.
	 debugOut(message, 2);
  }

  /**
  * Outputs a message to the Debug class.
  * @param message the debug message output
  */
  public static void debugOut(String message, int level)
  {
    // Prefixes every message with the class name so its output can be told apart in the Debug log.
    Debug.debugOut("MpdViewer: " + message, level );
  }
}
