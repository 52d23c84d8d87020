package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.client.layouts.DynamicGridLayout;
import com.talrabex.insight.client.media.SerialLoader;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;

import java.awt.Component;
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
 * The PresentationViewer class is the window into which miniature representations of the slides contained in
 * the presentation are displayed. Thumbnails can be dragged within it to resequence the slides.
 *
 * @see PresentationThumbnail
 * @see Presentation
 */
public class PresentationViewer extends JScrollPane
    implements MouseListener, MouseMotionListener, SerialLoader, Runnable
{
    /** Empty JScrollPane border */
    public static final Border EMPTY_BORDER = new EmptyBorder(0,0,0,0);

    public static ImageIcon EMPTY_THUMB = null;

    protected Presentation             presentation;
    protected ImageSeries         imageSeries;

    protected Vector imagesInGroup=new Vector();		// list of client.PresentationThumbnail
    protected JPanel              internalPanel;		// presentation viewer panel
    protected boolean               populated;				// flag, has 'populate' run, t/f

    protected int thumbnailSize=0;							// size of thumbs (xy, normal or min)
    protected int loadingCount=0;						// how many thumbs are in the process of loading
    protected int loadsComplete=0;

    // Variables for the drag & drop panel, which looks like this:
    //
    // | ITEMX | ITEMY | ITEMZ |
    // | ITEM1 | ITEM2 | ITEM3 |
    // | ITEM4 | ITEM5 | ITEM6 |
    //
    protected PresentationThumbnail selection=null;	// user selected thumb, null if not selected
    protected PresentationThumbnail hover=null;		// thumb which the mouse cursor is currently over, if drag in process, else null
    protected JLabel dragLabel;			// Drag icon displayed while dragging a thumbnail

    // variables used for auto-scrolling during drag operations
    protected Point lastMousePosition;
    protected Point newViewPosition;

    /** the most thumbs that will be loaded at one time */
    protected int maxThumbLoadBatchSize=50;
    /** decreased as each thumb starts loading, reset when the next batch starts */
    protected int thumbsLeftToLoadInBatch=maxThumbLoadBatchSize;
    /** flag indicating that the viewer has cancelled any pending loads */
    protected boolean stopLoading=false;

    /**
     * Constructor.
     * @param presentation Parent presentation which this viewer is visualising.
     * @param imageSeries ImageSeries which this viewer will retrieve its details from.
     */
    public PresentationViewer(Presentation presentation, ImageSeries imageSeries)
    {
        // The empty-slide icon is loaded once and shared by all viewers.
        if(EMPTY_THUMB == null)
        {
            EMPTY_THUMB = CoreUtilities.getIcon("images/presentation-empty-slide.gif");
        }
        this.presentation = presentation;
        this.imageSeries = imageSeries;

        populated=false;
        this.setBorder(EMPTY_BORDER);
        internalPanel=new JPanel();

        DynamicGridLayout dynamicGridLayout = new DynamicGridLayout(
          CollectionConfiguration.GROUP_SPACING_H,
          CollectionConfiguration.GROUP_SPACING_V,
          CollectionConfiguration.GROUP_LEFT_INSET,
          CollectionConfiguration.GROUP_TOP_INSET);


        internalPanel.setLayout(dynamicGridLayout);

        internalPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        getViewport().add(internalPanel);
        getViewport().doLayout();

        // Get ready to handle drag and drop
        dragLabel=new JLabel(GroupWorkspace.DRAG_ICON_OKAY);
        addMouseListener(this);
        addMouseMotionListener(this);

        // Set the scrollable speed, default is way too slow
        getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
    }

    /**
     * Repositions and redraws the link indicators on all thumbnails.
     */
    public void recalculatePositionIndicators()
    {
        internalPanel.doLayout();
    }

    /**
     * "populate" adds a thumbnail for every slide of the image series, selects the first
     * enabled slide and starts loading the thumbnail images. It only runs once.
     */
    public void populate()
    {
	if (!populated)
	{
	    // The flag is set before any work is done, so a second call made during population does
	    // nothing.
	    populated=true;		// set the flag so we never rerun this

	    // add the slides
	    Vector slides=imageSeries.getSlideVector();
		// Slides are appended in order, so this slide index is also the thumbnail's index in
		// imagesInGroup.
		int firstActiveSlideIndex = -1;
	    for (int i=0; i<slides.size(); i++)
	    {
            ImageSeriesSlide iss = (ImageSeriesSlide)slides.elementAt(i);
            addNewSlide(iss);
		if(iss.isEnabled() && firstActiveSlideIndex == -1)
		{
			firstActiveSlideIndex = i;
		}
	    }

    	    // if this presentation has an enabled slide, show it as selected
    	    if(imagesInGroup.size() > 0 && firstActiveSlideIndex >= 0)
	    {
	    	// Select the first enabled slide so the user doesn't have to select anything
		debugOut("Assigning selection.");
		selection = ( PresentationThumbnail) imagesInGroup.elementAt(firstActiveSlideIndex);
		selection.drawSelected(true,true);
		thumbnailSelected(selection);
	    }

	    // start the initial batch of image loads
	    loadMoreImages();
	}
    }

    /** starts loading up to the allowed number of simultaneous thumbnail loads */
    public void loadMoreImages()
    {
       if ( !stopLoading )
       {
		thumbsLeftToLoadInBatch = maxThumbLoadBatchSize;
		// At most SIMULTANEOUS_GW_LOADS loads are started, and fewer if some are already in
		// flight. Each call also resets the batch allowance of maxThumbLoadBatchSize.
		for ( int i = 0; i < CollectionConfiguration.SIMULTANEOUS_GW_LOADS
				&& getLoadingCount() < CollectionConfiguration.SIMULTANEOUS_GW_LOADS; i++ )
		{
			loadNextImage();
		}
       }
    }
     /** starts loading the next thumbnail which has not started loading yet */
    public synchronized void loadNextImage()
    {
        if(!stopLoading)
        {
            // attempt to start loading for the next thumb that needs to be loaded...
            for (int i=0; i<imagesInGroup.size(); i++)
            {
                PresentationThumbnail pt=(PresentationThumbnail)imagesInGroup.elementAt(i);
                // if image still needs to load...
                if (thumbsLeftToLoadInBatch>0 && !pt.isLoadStarted() && pt.getImageDetails() != null)
                {
                        // Only one thumb is started per call; loadMoreImages calls this repeatedly
                        // to fill the free slots.
                        thumbsLeftToLoadInBatch--;
                        loadingCount++;
                        pt.startLoading();
                        // starting load of a thumb -- don't wait for it to complete
                        return;
                }
            }
        }
    }

    public void stopLoadingImages()
    {
        // stopLoading is never cleared, so after this no further loads start for this viewer.
        stopLoading=true;
        for (int i=0; i<imagesInGroup.size(); i++)
        {
            ((PresentationThumbnail)imagesInGroup.elementAt(i)).stopLoading();
        }
        loadingCount=0;
    }

    public void imageUpdated()
    {
        imageUpdated(true);
    }

    public synchronized void imageUpdated(boolean success)
    {
        // Every completion is counted, including failed ones. Once the total is reached,
        // allThumbnailsLoaded is called again on each later completion.
        loadsComplete++;
        if (loadsComplete >= presentation.getTotalSlideCount())
            presentation.allThumbnailsLoaded();
        // The guard keeps the count at zero for completions that arrive after stopLoadingImages
        // has reset it.
        if (loadingCount>0)
            loadingCount--;

        // The next batch starts only when every load in flight has finished, not as each single
        // slot frees up.
        if (loadingCount==0)
        {
            presentation.batchThumbnailsLoaded();
            loadMoreImages();
        }
    }

    public synchronized void finishedLoadingImage() { }

    /**
    * Put the PresentationImageViewer interface into maximized mode
    * for the supplied slide (which is about to be put into maximized mode).
    * If the slide has no window rectangle yet, find the best image
    * resolution and corresponding size, center it, and set the slide.
    *
    * Otherwise keep the previous location, moving it as needed to fit on the desktop.
    */
    protected void convertSlideToMaximizedMode(ImageSeriesSlide iss)
    {
	Dimension desktopSize = presentation.getMediaWorkspace().getDesktop().getSize();
	int desktopWidth=desktopSize.width;
	int desktopHeight=desktopSize.height;


	// find the best scaled image to use
	int maxResolutionsAvailable=Math.min(iss.getImageDetails().imageFiles.size(),5);
	int maximumResolutionUnscaled=CollectionConfiguration.MINIMUM_RESOLUTION;
	int maximumResolutionScaled=CollectionConfiguration.MINIMUM_RESOLUTION;
	int newResolution=CollectionConfiguration.MINIMUM_RESOLUTION;

	boolean newBetweenResolutions=false;

	Dimension maximumSizeScaled= new Dimension();
	Dimension fullDimension= null;

	Point defaultFullPt = new Point(0,0);
	Dimension maxImageSize=null;

	// The loop picks a resolution index, trying at most five and never more than the slide has
	// image files. Each index is recorded before the size test, so on a break the stored index is
	// the first resolution that no longer fits. If every tried resolution fits, the largest one
	// tried is kept.
	for (int i=0; i<maxResolutionsAvailable; i++)
	{
	    maximumResolutionUnscaled=maximumResolutionScaled;
	    maximumResolutionScaled=i;
	    maxImageSize = ((ImageFile)iss.getImageDetails().imageFiles.elementAt(i)).imageSize;

	    // stop at the first resolution which no longer fits the desktop
	    if (maxImageSize.width+6>=desktopWidth || maxImageSize.height+6>=desktopHeight)
	    {
		break;
	    }
	}

	//
	// calculate maximum scaled size (also an integer), which is the size
	// of the best scaled image we've seen, scaled until it fits the desktop
	//
	double desktopRatio=(double)desktopSize.width/(double)desktopSize.height;
	// The image is scaled to fill the desktop along whichever side is tighter, keeping its aspect
	// ratio. For example, a 1280x1024 desktop has ratio 1.25 and a 2000x1000 image has ratio 2.
	// The width is the tighter side, so the size becomes 1274 wide and 1000*1274/2000 = 637 high.
	double imageRatio=(double)maxImageSize.width/(double)maxImageSize.height;

	if (desktopRatio>imageRatio)
	{
	    // image ratio is thinner than desktop, measure against height
	    maximumSizeScaled.height=desktopSize.height-6;
	    // The float product is truncated by the int cast, so the scaled side can come out one
	    // pixel short.
	    maximumSizeScaled.width=(int)((float)maxImageSize.width* ((float)maximumSizeScaled.height/(float)maxImageSize.height));
	}
	else
	{
	    // desktop ratio is thinner than image, measure against width
	    maximumSizeScaled.width=desktopSize.width-6;
	    maximumSizeScaled.height=(int)((float)maxImageSize.height* ((float)maximumSizeScaled.width/(float)maxImageSize.width));
	}

	//
	// calculate the current rectangle, in terms of the canvas, of the
	// scaled window, and adjust the size to fit on screen
	//
	Rectangle defaultFullRect= null;

	Rectangle screenRectangle=null;

	if (iss.getWindowRectangle()==null)
	{
	    // Image window never loaded -- create a new centered rectangle
	    int x=(desktopWidth-(maximumSizeScaled.width+6))/2;
	    int y=(desktopHeight-(maximumSizeScaled.height+6))/2;

	    if (x<0)
		x=0;
	    if (y<0)
		y=0;

	    screenRectangle=new Rectangle(x,y,maximumSizeScaled.width+6,maximumSizeScaled.height+6);
	}
	else
	{
	    // use the same location as previous
	    Rectangle currentWindowRect = PresentationImageViewer.translateToScreen(iss.getWindowRectangle(),
										   desktopWidth, desktopHeight);

	    // check to see if this puts it off the screen, if so, adjust
	    if (currentWindowRect.x+maximumSizeScaled.width+6>desktopWidth)
		currentWindowRect.x=desktopWidth-(maximumSizeScaled.width+6);
	    if (currentWindowRect.y+maximumSizeScaled.height+6>desktopHeight)
		currentWindowRect.y=desktopHeight-(maximumSizeScaled.height+6);

	    // check again to see if this is a negative value, if so, adjust again
	    if (currentWindowRect.x<0)
		currentWindowRect.x=0;
	    if (currentWindowRect.y<0)
		currentWindowRect.y=0;

	    screenRectangle=new Rectangle(currentWindowRect.x,currentWindowRect.y,
			    maximumSizeScaled.width+6, maximumSizeScaled.height+6);
	}

	// save this rectangle and scaled size value in the slide model
	defaultFullRect = PresentationImageViewer.translateToVirtual(screenRectangle, desktopWidth, desktopHeight);
	iss.setWindowRectangle(defaultFullRect);
	// The resolution is stored as an index into the slide's imageFiles list, not as a pixel size.
	iss.setResolution(maximumResolutionScaled);
	iss.setTotalSize(maximumSizeScaled);
	iss.setViewportPosition(new Point(0, 0));
    }

    /**
     * Put the PresentationImageViewer interface into minimized mode
     * for the supplied slide (which is about to be put into minimized mode).
     * The minimum resolution is used; if the slide has no window rectangle yet
     * the window is centered, otherwise it is moved as needed to fit on the desktop.
     */
    public void convertSlideToMinimizedMode(ImageSeriesSlide iss)
    {
	Dimension desktopSize = presentation.getMediaWorkspace().getDesktop().getSize();
	int desktopWidth=desktopSize.width;
	int desktopHeight=desktopSize.height;

	int minimizedResolution=CollectionConfiguration.MINIMUM_RESOLUTION;
	// MINIMUM_RESOLUTION is used directly as an index into imageFiles, so every slide shown
	// minimized needs at least that many image files.
	Dimension minimizedImageSize=((ImageFile)iss.getImageDetails().imageFiles.elementAt(minimizedResolution)).imageSize;

	Rectangle screenRectangle=null;

	if (iss.getWindowRectangle()==null)
	{
	    // Image window never loaded -- create a new centered rectangle
	    int x=(desktopWidth-(minimizedImageSize.width+6))/2;
	    int y=(desktopHeight-(minimizedImageSize.height+6))/2;

	    if (x<0)
            x=0;

	    if (y<0)
            y=0;

	    screenRectangle=new Rectangle(x,y,minimizedImageSize.width+6,minimizedImageSize.height+6);
	}
	else
	{
	    // use the same location as previous
	    Rectangle currentWindowRect = PresentationImageViewer.translateToScreen(iss.getWindowRectangle(),
										   desktopWidth, desktopHeight);

	    // check to see if this puts it off the screen, if so, adjust
	    if (currentWindowRect.x+minimizedImageSize.width+6>desktopWidth)
		currentWindowRect.x=desktopWidth-(minimizedImageSize.width+6);
	    // The same right and bottom clamping is applied before the clamp to zero, so the top left
	    // corner wins when the window cannot fit.
	    if (currentWindowRect.y+minimizedImageSize.height+6>desktopHeight)
		currentWindowRect.y=desktopHeight-(minimizedImageSize.height+6);

	    // check again to see if this is a negative value, if so, adjust again
	    if (currentWindowRect.x<0)
            currentWindowRect.x=0;

	    if (currentWindowRect.y<0)
            currentWindowRect.y=0;

	    screenRectangle=new Rectangle(currentWindowRect.x,currentWindowRect.y,
			    minimizedImageSize.width+6, minimizedImageSize.height+6);
	}

	// save this rectangle and scaled size value in the slide model
	Rectangle minimizedWindowRect = PresentationImageViewer.translateToVirtual(screenRectangle, desktopWidth, desktopHeight);
        iss.setWindowRectangle(minimizedWindowRect);
        iss.setResolution(minimizedResolution);
        iss.setTotalSize(minimizedImageSize);
        iss.setViewportPosition(new Point(0, 0));
    }

    /**
     * Sets the total size of the slide to the image size of its current resolution.
     * Slides without image details are left unchanged.
     * @param iss the slide to update
     */
    public void updateImageSize(ImageSeriesSlide iss)
    {
        if(iss != null && iss.getImageDetails() != null)
        {
            // getResolution is used as an index into imageFiles and has to be within that list's
            // range.
            iss.setTotalSize(
                    ((ImageFile)iss.getImageDetails().imageFiles.elementAt(iss.getResolution())).imageSize);
        }
    }

    /**
     * Adds the supplied slide to this viewer and associates it with a new PresentationThumbnail instance
     * @see #addNewSlide(ImageSeriesSlide, int)
     * @see #addNewSlide(ImageSeriesSlide, int, javax.swing.ImageIcon)
     */
    public PresentationThumbnail addNewSlide(ImageSeriesSlide iss)
    {
	return addNewSlide(iss, -1);
    }

    /**
     * Adds the supplied slide to this viewer at the supplied index and associates it with a
     * new PresentationThumbnail instance
     * @see #addNewSlide(ImageSeriesSlide)
     * @see #addNewSlide(ImageSeriesSlide, int, javax.swing.ImageIcon)
     */
    public PresentationThumbnail addNewSlide(ImageSeriesSlide iss, int position)
    {
	return addNewSlide(iss, position, null);
    }

    /**
     * Adds the supplied slide to this viewer at the supplied index and associates it with a
     * new PresentationThumbnail instance
     * @see #addNewSlide(ImageSeriesSlide)
     * @see #addNewSlide(ImageSeriesSlide, int)
     */
    public PresentationThumbnail addNewSlide(ImageSeriesSlide iss, int position, ImageIcon initialImage)
    {
	// The slide's window geometry is normalised to the current desktop before its thumbnail is
	// created.
	if(iss.isMaximized())
	{
	    convertSlideToMaximizedMode(iss);
	}
	else if(iss.isMinimized())
	{
	    convertSlideToMinimizedMode(iss);
	}

	// InsightConstants.NO_IMAGE is shown until the thumbnail's own image loads.
	ImageIcon initialIcon = InsightConstants.NO_IMAGE;

	// if an image is already available, use it rather than loading it again
	if(initialImage != null)
	{
	    initialIcon = initialImage;
	}

	PresentationThumbnail pt = new PresentationThumbnail(this, iss,
	  initialIcon, iss.getImageDetails());
	// When an image is supplied, loading is cancelled, so the existing image is not fetched again.
	pt.setCancelLoad(initialImage != null);

	// A position of -1 appends. Any other value must lie between 0 and the current count, and it
	// is used for both the list and the panel so the two stay in step.
	if (position==-1)
	{
	    imagesInGroup.addElement(pt);
	    internalPanel.add(pt);
	}
	else
	{
	    imagesInGroup.insertElementAt(pt,position);
	    internalPanel.add(pt,position);
	}

	if(presentation.getWindow() != null)
	{
	    pt.addMouseListener(presentation.getWindow());
	}

	internalPanel.doLayout();
	repaint();

	return pt;
    }

    public boolean hasChanged()
    {
        return imageSeries.hasChanged();
    }

    public void changed()
    {
        presentation.changed();
    }

    /** removes the thumbnail from the presentation */
    protected void removeThumbnail(PresentationThumbnail pt)
    {
	if(presentation.getWindow() != null)
	{
	    pt.removeMouseListener(presentation.getWindow());
	}

	imagesInGroup.removeElement(pt);
	internalPanel.remove(pt);
	internalPanel.doLayout();
	repaint();
    }

    /** removes all slides from the presentation (e.g. during a clean up) */
    public void removeAllThumbnails()
    {
	// Loads are stopped before the thumbnails are dropped, and this viewer will not load any more
	// images afterward.
	stopLoadingImages();
	internalPanel.removeAll();
	imagesInGroup.removeAllElements();
    }

    public void enableSelection(boolean enabled)
    {
        if (selection!=null)
            selection.setEnabled(enabled);
    }

    public void setThumbnailSize(int size)
    {
	thumbnailSize=size;
    }

    public int getThumbnailSize()
    {
	return thumbnailSize;
    }

    public boolean isReadOnly()
    {
        return imageSeries.isReadOnly();
    }

    public PresentationThumbnail getSelection() { return selection; }

    public Presentation getPresentation() { return presentation; }

    public int getLoadingCount() { return loadingCount; }

    public Vector getImagesInGroup() { return imagesInGroup; }

    /** searches for the component in imagesInGroup, returns its index, or -1 */
    public int getThumbnailIndex(PresentationThumbnail pt)
    {
	return imagesInGroup.indexOf(pt);
    }

    public PresentationThumbnail getThumbnailForSlide(ImageSeriesSlide iss)
    {
        for (int i=0; i<imagesInGroup.size(); i++)
        {
            PresentationThumbnail pt = (PresentationThumbnail)imagesInGroup.elementAt(i);
            if (pt.getSlide()==iss)
                return pt;
        }

        return null;
    }

    /** provides the component which precedes pt in the imagesInGroup array */
    public PresentationThumbnail getPreviousThumb(PresentationThumbnail pt)
    {
	int index=imagesInGroup.indexOf(pt);
	if (index>0)
	    return (PresentationThumbnail)imagesInGroup.elementAt(index-1);
	else
	    return null;
    }

    /** provides the component which follows pt in the imagesInGroup array */
    public PresentationThumbnail getNextThumb(PresentationThumbnail pt)
    {
	int index=imagesInGroup.indexOf(pt);
	// The last thumb, and any thumb not in the list, have no next thumb.
	if (index!=-1 && index<imagesInGroup.size()-1)
	    return (PresentationThumbnail)imagesInGroup.elementAt(index+1);
	else
	    return null;
    }

    /** select the thumbnail thumb at the supplied index */
    public void select(int index)
    {
        // Indexes out of range are ignored without changing the selection.
        if ( index < 0 || index >= imagesInGroup.size() )
            return;

        // found it, set it to selected
        PresentationThumbnail pt = ( PresentationThumbnail)imagesInGroup.elementAt(index);
        thumbnailSelected(pt);
    }

    public void thumbnailSelected(PresentationThumbnail pt)
    {
	// The previous selection is cleared first, so only one thumbnail is drawn selected.
	if (selection!=null)
	{
	    selection.select(false);
	}

	pt.select(true);
	selection=pt;

        refreshLinkSeriesStatus(pt);
        if (presentation!=null && presentation.getWindow()!=null)
        {
            presentation.getWindow().enableUnlinkButton(pt.getLinkCount()>0);
        }

        Rectangle scrollTo = pt.getBounds();
        Point converted = SwingUtilities.convertPoint(pt, 0, 0, getViewport().getView());

        // add some empty area around the thumbnail
        scrollTo.y = converted.y - (getViewport().getViewPosition().y + 5);
        scrollTo.height += 10;
    }

    public void setCurrentPosition(Presentation presentation)
    {
        if (presentation==this.presentation)
        {
            int currentPosition=presentation.getCurrentPositionAll();
            // A current position outside the thumbnail list leaves the selection unchanged.
            if (currentPosition>=0 && currentPosition<imagesInGroup.size())
            {
                PresentationThumbnail pt=(PresentationThumbnail)imagesInGroup.elementAt(currentPosition);
                thumbnailSelected(pt);
            }
        }
    }

    /** called when a thumbnail thumb is selected, stubs out all slides which are not linked */
    public void refreshLinkSeriesStatus(PresentationThumbnail pt)
    {
        // Only the selected thumb drives link drawing. For any other thumb, this method changes
        // nothing.
        if (pt.isSelected() && pt.isEnabled())
        {
 	    // stub out the thumb links
	    int position = imagesInGroup.indexOf(pt);
	    int linkCount = pt.getLinkCount();    // how many are linked to this one?
	    int disabledCount = 0;

	    for (int i=0; i<imagesInGroup.size(); i++)
	    {
		// Thumbs up to and including the selected one are never drawn as linked.
		if (i<=position)
		{
		    ((PresentationThumbnail)imagesInGroup.elementAt(i)).drawLinked(false);
		}
		else if (i>position)
		{
		    // Disabled thumbs after the selection never show as linked, but they extend the linked
		    // run. For example, with position 2, linkCount 2 and thumb 3 disabled, thumbs 4 and 5
		    // are linked (2+1+2 >= 5) and thumb 6 is not.
		    if (!((PresentationThumbnail)imagesInGroup.elementAt(i)).isEnabled())
		    {
			disabledCount++;
			((PresentationThumbnail)imagesInGroup.elementAt(i)).drawLinked(false);
		    }
		    else
		    {
			((PresentationThumbnail)imagesInGroup.elementAt(i)).drawLinked((position+disabledCount+linkCount >= i));
		    }
		}
	    }
        }
	else if(pt.isSelected() && !pt.isEnabled())
	{
            // A selected but disabled thumb clears every link indicator.
            for(int i = 0; i < imagesInGroup.size(); i++)
	    {
		((PresentationThumbnail)imagesInGroup.elementAt(i)).drawLinked(false);
	    }
	}
    }

    /** the supplied thumb has been deselected */
    public void thumbnailDeselected(PresentationThumbnail pt)
    {
	selection=null;
    }

    /**
     * Ends a drag in progress. If the drop occurs on the thumbnail which is
     * currently hovered (and which is not the selection), the selected
     * thumbnail is moved to that position.
     */
    public void endDrag(MouseEvent e)
    {
        MediaWorkspace iw = presentation.getMediaWorkspace();
        if (!presentation.isReadOnly() && iw != null && iw.isDragging())
        {
            // see if the drag is over another thumbnail
            if(hover != null && hover != selection)
            {
                // Turn off and redraw
                hover.drawHover(false);
                // Convert the point to the panel's coordinates
                Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), internalPanel);
                // The drop only counts if the component under the release point is the highlighted
                // thumbnail. A release over a gap or elsewhere cancels it.
                Component c = internalPanel.getComponentAt(p);
                if(c instanceof PresentationThumbnail && c == hover)
      	        {
		    presentation.disablePauseSlide(true);
                    // Only do it if the correct thumb is under the mouse
                    debugOut("Valid drop received, repositioning thumbnails.");

                    // remove any links to/from the selected slide
                    selection.setLinkCount(0);
                    refreshLinkSeriesStatus(selection);
                    repositionThumbnails(selection,hover);
                    changed();

		    if(presentation.isSlideShowStarted())
		    {
			presentation.redetermineOpenImages();
			presentation.activateSlide();
		    }
                }
                else
                {
                    // Do nothing
                    debugOut("Cancelled drop received.");
                }
            }
            // Cleanup
            hover=null;
            iw.endDrag();
        }
    }

    /** moves the selected thumbnail and its slide to the position of the hovered thumbnail */
    public void repositionThumbnails(PresentationThumbnail selection, PresentationThumbnail hover)
    {
	/*
	 * Now keep imageSeries and imagesInGroup coordinated
	 */
        int hoverPosition = -1;
	// move the slide within the imageseries slideVector
	Vector theSlideVector = presentation.getImageSeries().getSlideVector();
	// The slide vector is copied so hover's index is found by identity before anything is removed.
	// The selection then takes hover's old index. For example, moving A onto C in A B C D gives B
	// C A D, and moving D onto B gives A D B C.
	ImageSeriesSlide slides[] = new ImageSeriesSlide[theSlideVector.size()];
	theSlideVector.copyInto(slides);
	hoverPosition = findComponentPosition(slides,hover.getSlide());
	if ( hoverPosition > -1 )
	{
        // remove it and insert it at the dest
        theSlideVector.removeElement(selection.getSlide());
        theSlideVector.insertElementAt(selection.getSlide(), hoverPosition);

        PresentationThumbnail pt[] = new PresentationThumbnail[imagesInGroup.size()];
        imagesInGroup.copyInto(pt);
        // The thumbnail list is searched again on its own, so it only changes when hover is found
        // there as well.
        hoverPosition = findComponentPosition(pt,hover);

        if(hoverPosition > -1)
        {
            imagesInGroup.removeElement(selection);
            imagesInGroup.insertElementAt(selection,hoverPosition);

            // position of the component in the panel may differ from the one in imagesInGroup
            hoverPosition = findComponentPosition(internalPanel.getComponents(),hover);
            // Remove it and insert it at the destination
            internalPanel.remove(selection);
            internalPanel.add(selection,hoverPosition);


            // the enabled slides may have changed
            presentation.nullifyEnabledSlides();

            internalPanel.doLayout();
            repaint();
        }
	}
    }

    /** searches objects[] for theObject, returns its index, or -1 */
    public int findComponentPosition(Object[] objects, Object theObject)
    {
	for(int i = 0; i < objects.length; i++)
	{
		if(objects[i] == theObject)
			return i;
	}
	return -1;
    }

    public void mouseEntered(MouseEvent e)	{}

    public void mouseExited(MouseEvent e)	{}

    public void mouseClicked(MouseEvent e)	{}

    public void mousePressed(MouseEvent e)	{}

    public void mouseReleased(MouseEvent e)
    {
        endDrag(e);
    }

    /**
     * start/setup the dragging process if it hasn't started yet,
     * move the drag icon and highlight the component being dropped onto
     */
    public void mouseDragged(MouseEvent e)
    {
        MediaWorkspace iw = presentation.getMediaWorkspace();
        if (iw!=null && !presentation.isReadOnly())
        {
            lastMousePosition = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), this);
            Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), internalPanel);
            Point dp = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), iw.getGlassPanel());

            // Get dragging ready to happen if it isn't already
            if(!iw.isDragging())
            {
                iw.startDrag(dragLabel);

                // first time dragging.  Must resize icon...
                dragLabel.setSize(dragLabel.getPreferredSize());

                // Only one autoscroll thread is started per drag. After startDrag, isDragging is
                // true, so later drag events skip this block.
                Thread threadAutoscroller = new Thread(this);
                threadAutoscroller.start();
            }

            // Move the image being dragged over
            dp.x+=2;
            dp.y+=12;
            dragLabel.setLocation(dp);
            dragLabel.repaint();

            Component c = internalPanel.getComponentAt(p);
            if(c instanceof PresentationThumbnail)
            {
                // If it is a new target make the change
                PresentationThumbnail pt=(PresentationThumbnail)c;
                if(hover != null && hover != selection)
                {
                    hover.drawHover(false);
                }

                if(pt != selection)
                {
                    pt.drawHover(true);
                    hover=pt;
                }
            }
            else if(hover != null)
            {
                hover.drawHover(false);
                hover=null;
            }
        }
    }

    /**
     * calls endDrag
     */
    public void mouseMoved(MouseEvent e)
    {
	// If the mouse moves with no button held, the release happened outside this component. Ending
	// the drag here stops it from staying active.
	endDrag(e);
    }

    /** running thread which autoscrolls on drag events */
    public void run()
    {
	MediaWorkspace iw = presentation.getMediaWorkspace();
        debugOut("Autoscroller thread starting.");

        // The thread exits by itself once the workspace reports that the drag has ended, which is
        // what endDrag triggers.
        while(iw != null && iw.isDragging())
        {
            // Scroll if needed
            Dimension extentSize;
            Point viewPosition;

            extentSize = getViewport().getExtentSize();
            viewPosition = getViewport().getViewPosition();
            newViewPosition = new Point(viewPosition.x, viewPosition.y);

            // if (the y mouse position is greater than the height of the viewable area...
            if(lastMousePosition.y > extentSize.height)
            {
                // Move it closer to in sight
                int difference = lastMousePosition.y-extentSize.height;
                // The view moves halfway toward the mouse on each 50 ms pass, so scrolling speeds
                // up as the pointer is dragged further past the edge.
                newViewPosition.y += difference / 2;

                // This keeps the view from scrolling past the bottom of the panel.
                if(newViewPosition.y + extentSize.height > getViewport().getViewSize().height)
                {
                    newViewPosition.y = getViewport().getViewSize().height - extentSize.height;
                }
            }

            // if we're above the viewable area...
            if(lastMousePosition.y < 0)
            {
                // Above the view, the distance is halved here and halved again on the next line,
                // so the view moves up by about a quarter of the overshoot. For example, a mouse
                // at y=-40 gives 20, then a 10 pixel scroll. Below the view, the scroll is half
                // the overshoot.
                int difference = lastMousePosition.y / -2;
                newViewPosition.y -= difference / 2;
                // slight correction
                if(newViewPosition.y < 0)
                {
                    newViewPosition.y = 0;
                }
            }

            // update the view on the event dispatch thread
            Runnable r = new Runnable ()
            {
                public void run ()
                {
                    getViewport().setViewPosition (newViewPosition);
                    // Force the drag icon to re-position and properly draw
                    dragLabel.repaint();
                }
            };

            // Viewport changes are handed to the Swing event thread instead of being made from
            // this background thread. The runnable reads the newViewPosition field when it runs,
            // and each pass replaces that field with a new Point.
            SwingUtilities.invokeLater (r);

            // wait a little while between iterations
            try
            {
                // An interrupt only shortens the wait; the loop still runs until dragging stops.
                Thread.sleep (50);
            }
            catch (InterruptedException iexc)
            {
                // nothing
            }
        }

        debugOut("Autoscroller thread ending.");
    }

    /** writes debug info at level 2 */
    public static void debugOut(String s) { debugOut(s,Debug.MEDIUM); }

    /** writes debug info, prefixed with the class name */
    public static void debugOut(String s, int level)
    {
        Debug.debugOut("PresentationViewer: "+s, level);
    }
}
