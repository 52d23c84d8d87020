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
 * Scrolling grid of slide thumbnails for one presentation. It loads thumbnails in throttled
 * batches, keeps the selection and link highlighting, and lets slides be reordered by dragging,
 * with auto-scroll while dragging.
 */
public class PresentationViewer
    extends JScrollPane
	implements SerialLoader, MouseListener, MouseMotionListener, Runnable
{
	/** Empty border to be used being this thing and all of its slides. */
   public static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);

   public static ImageIcon EMPTY_THUMB = null;

    protected ImageSeries imageSeries;
    protected Vector imagesInGroup = new Vector();
    protected Presentation presentation;
    protected JPanel internalPanel;

    protected boolean populated;

    protected int thumbnailSize = 0;
    protected int loadingCount = 0;
    protected int loadsComplete = 0;

    protected PresentationThumbnail selection = null;
    protected PresentationThumbnail hover = null;
	protected JLabel dragLabel;
	protected Point lastMousePosition;
	protected Point newViewPosition;
	protected int maxThumbLoadBatchSize = 50;
    protected int thumbsLeftToLoadInBatch = maxThumbLoadBatchSize;

    protected boolean stopLoading = false;

    //--------------------------------------------------------------------------
	/** Creates a viewer for the passed presentation and series. */
    public PresentationViewer(Presentation presentation, ImageSeries series)
    {
	    //init the empty thumbnail if necessary
	    if (EMPTY_THUMB == null)
	    {
		    EMPTY_THUMB = CoreUtilities.getIcon("images/presentation-empty-slide.gif");
	    }

        this.presentation = presentation;
        this.imageSeries = series;

        populated = false;

        setBorder(EMPTY_BORDER);

        this.internalPanel = new JPanel();
        DynamicGridLayout grid = new DynamicGridLayout(CollectionConfiguration.GROUP_SPACING_H,
                                                       CollectionConfiguration.GROUP_SPACING_V,
                                                       CollectionConfiguration.GROUP_LEFT_INSET,
                                                       CollectionConfiguration.GROUP_TOP_INSET);
        this.internalPanel.setLayout(grid);
        this.internalPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        this.getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
	    this.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        this.getViewport().add(internalPanel);
        this.getViewport().doLayout();

		//set up the drag label
		dragLabel = new JLabel(GroupWorkspace.DRAG_ICON_OKAY);

		//listen for mouse events
		addMouseListener(this);
		addMouseMotionListener(this);

		this.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
    }

    //--------------------------------------------------------------------------
    /** Recalculate component sizes and locations. */
    public void recalculatePositionIndicators() {
        this.internalPanel.doLayout();
    }

    //--------------------------------------------------------------------------
	/** Populates this viewer's thumbnails. */
    public void populate()
    {
        // Populates only once. Later calls do nothing, even after removeAllThumbnails.
        if (!populated)
        {
            populated = true;
            ImageSeriesSlide slide;
            Vector slides = imageSeries.getSlideVector();

            int selectionIndex = -1;

            for (int x = 0; x < slides.size(); x++)
            {
                slide = (ImageSeriesSlide) slides.elementAt(x);
                addNewSlide(slide);

                // Records the index of the first enabled slide.
                if (slide.isEnabled() && selectionIndex == -1)
                {
                    selectionIndex = x;
                }
            }

            if (imagesInGroup.size() > 0 && selectionIndex >= 0)
            {
                debugOut("Assigning selection.");
                selection = (PresentationThumbnail) imagesInGroup.elementAt(selectionIndex);
                selection.drawSelected(true, true);
                thumbnailSelected(selection);
            }

            loadMoreImages();
        }
    }

    //--------------------------------------------------------------------------
	/** Initializes a new batch of thumbnail loads. */
    public void loadMoreImages()
    {
        if (!stopLoading)
        {
            // Each new batch gets a fresh budget of maxThumbLoadBatchSize loads.
            thumbsLeftToLoadInBatch = maxThumbLoadBatchSize;

            // This starts no more than SIMULTANEOUS_GW_LOADS loads, and stops early once that many
            // are already in flight. Each call to loadNextImage starts at most one load.
            for (int x = 0; x < CollectionConfiguration.SIMULTANEOUS_GW_LOADS &&
                    getLoadingCount() < CollectionConfiguration.SIMULTANEOUS_GW_LOADS; x++)
            {
                loadNextImage();
            }
        }
    }

    //--------------------------------------------------------------------------
	/** Initializes the load of the next thumbnail. */
    public synchronized void loadNextImage() {
        if (!stopLoading) {
            for (int x = 0; x < imagesInGroup.size(); x++) {
                PresentationThumbnail thumb = (PresentationThumbnail)imagesInGroup.elementAt(x);
                // Thumbs already started or without image details are skipped. Only the first
                // eligible thumb is started, and only while the batch budget lasts.
                if (thumbsLeftToLoadInBatch > 0 && !thumb.isLoadStarted() && thumb.getImageDetails() != null) {
                    thumbsLeftToLoadInBatch--;
                    loadingCount++;
                    thumb.startLoading();
                    return;
                }
            }
        }
    }

    //--------------------------------------------------------------------------
	/** Interrupts any thumbnails that are attempting to load. */
    public void stopLoadingImages() {
        // Nothing in this class clears this flag. Once it is set, loadMoreImages and loadNextImage
        // do nothing for the life of this viewer.
        stopLoading = true;

        for (int x = 0; x < imagesInGroup.size(); x++) {
            ((PresentationThumbnail)imagesInGroup.elementAt(x)).stopLoading();
        }

        loadingCount = 0;
    }

    //--------------------------------------------------------------------------
	/** Allows smarter loading. */
    public void imageUpdated()
    {
        imageUpdated(true);
    }

    //--------------------------------------------------------------------------
	/** Updates the number of thumbnails loaded and kick off another load of more as necessary. */
    public synchronized void imageUpdated(boolean updateIsReadOnly)
    {
        // Called once per finished thumbnail load. The next batch is started only when every load
        // in flight has reported, so loads run in waves.
        loadsComplete++;

        //notify when all thumbs are loaded
        if(loadsComplete >= presentation.getTotalSlideCount()){
            presentation.allThumbnailsLoaded();
        }

        //keep track of loads so loads aren't started until this batch is complete
        if(loadingCount > 0){
            loadingCount--;
        }

        //kick off a new batch and notify that the current batch is loaded
        if(loadingCount == 0){
            presentation.batchThumbnailsLoaded();
            loadMoreImages();
        }
    }

    //--------------------------------------------------------------------------
	/** Convenience method to notify when an image finishes loading. */
    public synchronized void finishedLoadingImage(){

    }

    //--------------------------------------------------------------------------
	/** Converts a passed slide to maximized mode. */
    protected void convertSlideToMaximizedMode(ImageSeriesSlide imageSeriesSlide)
    {
	    //get bounds and image data
        Dimension desktopSize = presentation.getMediaWorkspace().getDesktop().getSize();
        int desktopWidth = desktopSize.width;
        int desktopHeight = desktopSize.height;
        // No more than the first five resolutions are ever considered.
        int numRes = Math.min(imageSeriesSlide.getImageDetails().imageFiles.size(), 5);
        int minRes = CollectionConfiguration.MINIMUM_RESOLUTION;
        int r = CollectionConfiguration.MINIMUM_RESOLUTION;
        int rx = CollectionConfiguration.MINIMUM_RESOLUTION;
        Dimension totalSize = new Dimension();
        Dimension size = null;
        Point viewPos = new Point(0, 0);
        Rectangle bounds = null;

	    //find which resoluiton would be just too big to display whole (6 pixels of window border)
        for (r = 0; r < numRes; r++)
        {
            rx = r;
            size = ((ImageFile)imageSeriesSlide.getImageDetails().imageFiles.elementAt(r)).imageSize;

            if ((size.width + 6) >= desktopWidth ||
                    (size.height + 6) >= desktopHeight)
            {
                break;
            }
        }

        //calc appropriate window bounds (based on resolution)
        double windowRatio = (double) desktopSize.width / desktopSize.height;
        double imageRatio = (double) size.width / size.height;

        //size the window to fit either height or width
        if (windowRatio > imageRatio)
        {
            totalSize.height = desktopSize.height - 6;
            totalSize.width = (int) (size.width * ((float) totalSize.height / size.height));
        }
        else
        {
            totalSize.width = desktopSize.width - 6;
            totalSize.height = (int) (size.height * ((float) totalSize.width / size.width));
        }

	    //position the window
        if (imageSeriesSlide.getWindowRectangle() == null)
        {
            // The window is centred, counting the 6 pixel border. For example, on a 1000 pixel
            // wide desktop a 994 pixel image gives (1000 - 1000) / 2 = 0. A negative result is
            // clamped to 0 so the top-left corner stays on screen.
            int centerX = ( (desktopWidth - ( (totalSize.width) + 6 ) ) / 2);
            int centerY = ( (desktopHeight - ( (totalSize.height) + 6 ) ) / 2);
            centerX = (centerX < 0) ? 0 : centerX;
            centerY = (centerY < 0) ? 0 : centerY;

            bounds = new Rectangle(centerX, centerY, (totalSize.width + 6),
                                        (totalSize.height + 6));
        }
        else
        {
            Rectangle translated = PresentationImageViewer.translateToScreen(imageSeriesSlide.getWindowRectangle(),
                                                                             desktopWidth, desktopHeight);

            // A saved position is first pulled back so the right and bottom edges stay on the
            // desktop. Clamping to 0 is done afterwards, so when the window is larger than the
            // desktop its top-left corner wins.
            if ( (translated.x + totalSize.width + 6) > desktopWidth)
            {
                translated.x = (desktopWidth - (totalSize.width + 6));
            }

            if ( (translated.y + totalSize.height + 6) > desktopHeight)
            {
                translated.y = (desktopHeight - (totalSize.height + 6));
            }

            translated.x = (translated.x < 0) ? 0 : translated.x;
            translated.y = (translated.y < 0) ? 0 : translated.y;

            bounds = new Rectangle(translated.x, translated.y,
                                        (totalSize.width + 6),
                                        (totalSize.height + 6));
        }

        //set the info about the slide
        imageSeriesSlide.setWindowRectangle(PresentationImageViewer.translateToVirtual(bounds, desktopWidth, desktopHeight));
        imageSeriesSlide.setResolution(rx);
        imageSeriesSlide.setTotalSize(totalSize);
        imageSeriesSlide.setViewportPosition(viewPos);
    }

    //--------------------------------------------------------------------------
	/** Converts a passed slide to minimized mode. */
    public void convertSlideToMinimizedMode(ImageSeriesSlide slide)
    {
	    //get desktop and resolution info
        Dimension desktopSize = presentation.getMediaWorkspace().getDesktop().getSize();
        int desktopWidth = desktopSize.width;
        int desktopHeight = desktopSize.height;
        int r = CollectionConfiguration.MINIMUM_RESOLUTION;
        // Minimized slides always use the MINIMUM_RESOLUTION image at its natural size, with no
        // fitting to the desktop.
        Dimension totalSize = ((ImageFile)slide.getImageDetails().imageFiles.elementAt(r)).imageSize;
        Rectangle bounds = null;

	    //position window (6 pixels of window border)
        if ( slide.getWindowRectangle() == null)
        {
            int centerX = ( (desktopWidth - ( (totalSize.width) + 6 ) ) / 2);
            int centerY = ( (desktopHeight - ( (totalSize.height) + 6 ) ) / 2);
            centerX = (centerX < 0) ? 0 : centerX;
            centerY = (centerY < 0) ? 0 : centerY;

            bounds = new Rectangle(centerX, centerY, (totalSize.width + 6),
                                        (totalSize.height + 6));

        }
        else
        {
            Rectangle translated = PresentationImageViewer.translateToScreen(slide.getWindowRectangle(),
                                                                             desktopWidth, desktopHeight);

            if ( (translated.x + totalSize.width + 6) > desktopWidth)
            {
                translated.x = (desktopWidth - (totalSize.width + 6));
            }

            if ( (translated.y + totalSize.height + 6) > desktopHeight)
            {
                translated.y = (desktopHeight - (totalSize.height + 6));
            }

            translated.x = (translated.x < 0) ? 0 : translated.x;
            translated.y = (translated.y < 0) ? 0 : translated.y;

            bounds = new Rectangle(translated.x, translated.y,
                                        (totalSize.width + 6),
                                        (totalSize.height + 6));

        }

        //set slide info
        slide.setWindowRectangle(PresentationImageViewer.translateToVirtual(bounds, desktopWidth, desktopHeight));
        slide.setResolution(r);
        slide.setTotalSize(totalSize);
        slide.setViewportPosition(new Point(0, 0));
    }

    //--------------------------------------------------------------------------
	/** Used to update how big this slide should populate on the screen. */
    public void updateImageSize(ImageSeriesSlide slide)
    {
        if (slide != null && slide.getImageDetails() != null) {
            // The slide's resolution is an index into imageFiles, so it must lie within that
            // vector's range.
            ImageFile imageFile = (ImageFile)slide.getImageDetails().imageFiles.elementAt(slide.getResolution());
            slide.setTotalSize(imageFile.imageSize);
        }
    }

    //--------------------------------------------------------------------------
	/** Adds the passed slide to this viewer. */
    public PresentationThumbnail addNewSlide(ImageSeriesSlide imageSeriesSlide) {
        return addNewSlide(imageSeriesSlide, -1);
    }

    //--------------------------------------------------------------------------
    /** Adds the passed slide to this viewer at a given index. */
    public PresentationThumbnail addNewSlide(ImageSeriesSlide imageSeriesSlide, int index) {
        return addNewSlide(imageSeriesSlide, index, null);
    }

    //--------------------------------------------------------------------------
	/**
	 * Adds a slide to the viewer.  If icon is null then this is treated as an image load.  If it's not
	 * null then it's simply set as the slide's thumbnail's icon.
	 */
    public PresentationThumbnail addNewSlide(ImageSeriesSlide imageSeriesSlide, int index, ImageIcon icon)
    {
        if (imageSeriesSlide.isMaximized())
        {
            convertSlideToMaximizedMode(imageSeriesSlide);
        }
        else if (imageSeriesSlide.isMinimized())
        {
            convertSlideToMinimizedMode(imageSeriesSlide);
        }

	    ImageIcon thumbIcon = InsightConstants.NO_IMAGE;
	    if (icon != null ) {
		    thumbIcon = icon;
	    }

        PresentationThumbnail threeThumb = new PresentationThumbnail(this, imageSeriesSlide, thumbIcon,
                                               imageSeriesSlide.getImageDetails());
	    // A thumbnail given its own icon never starts a load.
	    threeThumb.setCancelLoad(icon != null); //if a non-null icon, then we don't load anything

        // An index of -1 appends. imagesInGroup and internalPanel are always changed together so
        // their orders match, which means a given index must be valid for both.
        if (index == -1)
        {
            imagesInGroup.addElement(threeThumb);
            internalPanel.add(threeThumb);
        }
        else
        {
            imagesInGroup.insertElementAt(threeThumb, index);
            internalPanel.add(threeThumb, index);
        }

        if (presentation.getWindow() != null)
        {
            threeThumb.addMouseListener(presentation.getWindow());
        }

        internalPanel.doLayout();
        repaint();
        return threeThumb;
    }

    //--------------------------------------------------------------------------
	/** Returns true if this viewer's series has changed. */
    public boolean hasChanged()
    {
        return imageSeries.hasChanged();
    }

    //--------------------------------------------------------------------------
	/** Notifies presentation that this has changed. */
    public void changed()
    {
        presentation.changed();
    }

    //--------------------------------------------------------------------------
	/** Removes the passed image thumbnail from this viewer. */
    protected void removeThumbnail(PresentationThumbnail thumbnail)
    {
        if(presentation.getWindow() != null){
            thumbnail.removeMouseListener(presentation.getWindow());
        }

        // The thumbnail is removed from both the vector and the panel to keep them in step.
        imagesInGroup.removeElement(thumbnail);
        internalPanel.remove(thumbnail);
        internalPanel.doLayout();
        repaint();
    }

    //--------------------------------------------------------------------------
	/** Clears all of the thumbnails in this viewer. */
    public void removeAllThumbnails(){
        // Loads are stopped before the thumbnails are dropped, so no running load reports back
        // into an emptied viewer.
        stopLoadingImages();

        internalPanel.removeAll();
        imagesInGroup.removeAllElements();
    }

    //--------------------------------------------------------------------------
   /** Enables/disables the selected thumbnabil. */
    public void enableSelection(boolean shouldEnable)
    {
        if(selection != null)
        {
            selection.setEnabled(shouldEnable);
        }
    }

    //--------------------------------------------------------------------------
	/** Sets the thumbnail size parameter. */
    public void setThumbnailSize(int size)
    {
        this.thumbnailSize = size;
    }

    //--------------------------------------------------------------------------
	/** Returns the thumbnail size. */
    public int getThumbnailSize(){
        return this.thumbnailSize;
    }

    //--------------------------------------------------------------------------
	/** Returns true if the underlying series can't be modified. */
    public boolean isReadOnly(){
        return imageSeries.isReadOnly();
    }

    //--------------------------------------------------------------------------
	/** Returns the selected thumbnail. */
    public PresentationThumbnail getSelection()
    {
        return selection;
    }

    //--------------------------------------------------------------------------
	/** Returns the presentation for this viewer. */
    public Presentation getPresentation(){
        return presentation;
    }

    //--------------------------------------------------------------------------
	/** Returns the current loading count. */
    public int getLoadingCount(){
        return loadingCount;
    }

    //--------------------------------------------------------------------------
	/** Returns the slide thumbnails as a vector. */
    public Vector getImagesInGroup()
    {
        return imagesInGroup;
    }

    //--------------------------------------------------------------------------
	/** Returns the index of the passed thumbnail. */
    public int getThumbnailIndex(PresentationThumbnail thumb)
    {
        return imagesInGroup.indexOf(thumb);
    }

    //--------------------------------------------------------------------------
	/** Returns the thunbnail for the given slide. */
    public PresentationThumbnail getThumbnailForSlide(ImageSeriesSlide slide)
    {
        for (int t = 0; t < imagesInGroup.size(); t++)
        {
            PresentationThumbnail thumb = (PresentationThumbnail) imagesInGroup.elementAt(t);

            if (thumb.getSlide() == slide)
            {
                return thumb;
            }
        }

        return null;
    }

    //--------------------------------------------------------------------------
	/** Returns the previous thumbnail for the passed one or null if there isn't one. */
    public PresentationThumbnail getPreviousThumb(PresentationThumbnail current)
    {
        int currentIndex = imagesInGroup.indexOf(current);
        // Returns null for the first thumb and for a thumb not in this viewer.
        if(currentIndex > 0){
            return (PresentationThumbnail)imagesInGroup.elementAt(currentIndex - 1);
        }else{
            return null;
        }
    }

    //--------------------------------------------------------------------------
	/** Returns the next thumbnail for the passed one or null if there isn't one. */
    public PresentationThumbnail getNextThumb(PresentationThumbnail current)
    {
        int currentIndex = imagesInGroup.indexOf(current);
        // Returns null for the last thumb and for a thumb not in this viewer.
        if(currentIndex != -1 && currentIndex < (imagesInGroup.size()-1)){
            return (PresentationThumbnail)imagesInGroup.elementAt(currentIndex + 1);
        }else{
            return null;
        }
    }

    //--------------------------------------------------------------------------
	/** Selects the nth thumbnail. */
    public void select(int index) {
        if (index >= 0 && index < imagesInGroup.size()) {
            thumbnailSelected((PresentationThumbnail)imagesInGroup.elementAt(index));
        }
    }

    //--------------------------------------------------------------------------
	/** Notifies the viewer that the passed thumbnail is now selected so that it can highlight it. */
    public void thumbnailSelected(PresentationThumbnail selected) {
        //unselect the last thumb
        if (selection != null) {
            selection.select(false);
        }

        //select the passed thumb
        selected.select(true);
        selection = selected;

        //make sure the selected thumb is linked to the correct ones
        refreshLinkSeriesStatus(selected);

        //make sure the unlink button is enabled if appropriate
        if(presentation != null && presentation.getWindow() != null){
            presentation.getWindow().enableUnlinkButton(selected.getLinkCount() > 0);
        }

        //compute the bounds of the selected thumb relative to the visible area
        Rectangle bounds = selected.getBounds();
        // Works out the selected thumb's bounds relative to the visible top of the viewport, with
        // a 5 pixel margin above and below.
        Point origin = SwingUtilities.convertPoint(selected, 0, 0, (Component)getViewport().getView());
        bounds.y = origin.y-(getViewport().getViewPosition().y + 5);
        bounds.height += 10;
    }

    //--------------------------------------------------------------------------
	/** Changes current slide highlight to reflect the presentation's current slide. */
    public void setCurrentPosition(Presentation collection)
    {
		// Ignores position changes that come from any other presentation.
		if (collection == presentation) {
		    int index = collection.getCurrentPositionAll();
		    if (index >= 0 && index < imagesInGroup.size()) {
		        thumbnailSelected((PresentationThumbnail)imagesInGroup.elementAt(index));
		    }
		}
	}

	/**
	 * Redraws the linked state of every thumbnail from the passed selection's link count. It does
	 * nothing unless that thumb is selected.
	 */
	public void refreshLinkSeriesStatus(PresentationThumbnail selection) {
		//make sure the selected thumb is linked to the correct ones
		if(selection.isSelected() && selection.isEnabled()){
			int seriesIndex = imagesInGroup.indexOf(selection);
			int linksLeft = selection.getLinkCount();
			int disabledCount = 0;
			PresentationThumbnail current;

			for(int t = 0; t < imagesInGroup.size(); t++){
				current = (PresentationThumbnail)imagesInGroup.elementAt(t);
				if(t <= seriesIndex){
					//if the thumbnail index is <= to the index of the selection
					//then it's not part of the series
					current.drawLinked(false);
				}else if(t > seriesIndex){
					//if the index is > then the first selected then we need to
					//check if it's part of the series
					if(!current.isEnabled()){
						//if the current thumb is disabled (set to be skipped)
						//we don't increment the number of links left
						//so don't draw it linked
						//but increment a disabledCount
                        disabledCount++;
						current.drawLinked(false);
					}else{
						//if the current thumb is linked then see if it should be
						//drawn as part of the series or not
						//if the index is less than :
						//the selected index + links left + disabled count
						//then it's in the series
						current.drawLinked(seriesIndex + disabledCount  + linksLeft  >= t);
					}
				}
			}
		}else if(selection.isSelected() && !selection.isEnabled()){
			//if this thumb is selected but not enabled then
			//we don't want to draw any of the thumbnails as part of the series
			for(int t = 0; t < imagesInGroup.size(); t++){
                ((PresentationThumbnail)imagesInGroup.elementAt(t)).drawLinked(false);
            }
		}
	}

    //--------------------------------------------------------------------------
	/** Notifies the viewer that the passed thumbnail is no longer selected. */
    public void thumbnailDeselected(PresentationThumbnail deselected){
        selection = null;
    }

	public void endDrag(MouseEvent e){
		MediaWorkspace workspace = presentation.getMediaWorkspace();

		// A drop is handled only when the presentation is writable and a drag is in progress.
		// Dropping onto the dragged thumb itself changes nothing.
		if(!presentation.isReadOnly() && workspace != null && workspace.isDragging()){

			//check that we're dropping on a different thumb than started
			if(hover != null && hover != selection){
				hover.drawHover(false);

				//make sure the drop location is valid
				Point dropPoint = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), internalPanel);
				Component top = internalPanel.getComponentAt(dropPoint);
				// The drop is accepted only if the component under the pointer is the thumb
				// currently highlighted as the hover target.
				if(top instanceof PresentationThumbnail && top == hover){
				    //disable the slide show for now if necessary
				    presentation.disablePauseSlide(true);

					debugOut("Valid drop received, repositioning thumbnails.");
					//reset linked status and move underlying slides and thumbnails
                    selection.setLinkCount(0);
                    refreshLinkSeriesStatus(selection);
					repositionThumbnails(selection, hover);

					//notify presentation that the order has changed
					changed();

                    //if the slide show is active reset and reactivate
                    if(presentation.isSlideShowStarted()){
                        presentation.redetermineOpenImages();
                        presentation.activateSlide();
                    }
				}else{
					debugOut("Cancelled drop received.");
				}
			}

			hover = null;
			workspace.endDrag();
		}
	}

    //--------------------------------------------------------------------------
	/** Moves the dragged slide and thumbnail to the location of the passed target. */
	public void repositionThumbnails(PresentationThumbnail dragged, PresentationThumbnail target){
		//get the position of the target in the series vector
		int position = -1;

		//move the slide in the series
		Vector slides = presentation.getImageSeries().getSlideVector();
		// The target's index is found by identity in a snapshot of the slide vector.
		ImageSeriesSlide slideArray[] = new ImageSeriesSlide[slides.size()];
		slides.copyInto(slideArray);
		position = findComponentPosition(slideArray, target.getSlide());

		if(position > -1){
			// The slide is removed and then inserted at the target's old index. For example, in A
			// B C D E, dragging B onto E gives A C D E B, so it lands after the target. Dragging E
			// onto B gives A E B C D, so it lands before the target.
			slides.removeElement(dragged.getSlide());
			slides.insertElementAt(dragged.getSlide(), position);

			//move the thumbnail in the viewer
			PresentationThumbnail thumbArray[] = new PresentationThumbnail[imagesInGroup.size()];
			imagesInGroup.copyInto(thumbArray);
			position = findComponentPosition(thumbArray, target);
			if(position > -1){
				imagesInGroup.removeElement(dragged);
				imagesInGroup.insertElementAt(dragged, position);

				//move the thumbnail in the panel
				position = findComponentPosition(internalPanel.getComponents(), target);
				internalPanel.remove(dragged);
				internalPanel.add(dragged, position);

				//notify presentation to recalculate enabled slides
				presentation.nullifyEnabledSlides();

				//refresh the layout
				internalPanel.doLayout();
				repaint();
			}
		}
	}

	//--------------------------------------------------------------------------
	/** Finds the component in the passed array and returns it's index. */
  public int findComponentPosition(Object array[], Object component)
  {
    for (int x = 0; x < array.length; x++)
    {
      if (array[x] == component)
      {
        return x;
      }
    }
    return -1;
  }

    //--------------------------------------------------------------------------
	/** Interface implementation. */
	public void mouseEntered(MouseEvent e){
	}

    //--------------------------------------------------------------------------
	/** Interface implementation. */
	public void mouseExited(MouseEvent e){
	}

    //--------------------------------------------------------------------------
	/** Interface implementation. */
	public void mouseClicked(MouseEvent e){
	}

    //--------------------------------------------------------------------------
	/** Interface implementation. */
	public void mousePressed(MouseEvent e){
	}

    //--------------------------------------------------------------------------
	/** Interface implementation. */
	public void mouseReleased(MouseEvent e){
		endDrag(e);
	}

    //--------------------------------------------------------------------------
	/** Interface implementation. */
	public void mouseDragged(MouseEvent e){
		MediaWorkspace workspace = presentation.getMediaWorkspace();

        if(workspace != null && !presentation.isReadOnly()){
		    lastMousePosition = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), this);
		    Point translated = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), internalPanel);
		    Point glassPoint = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), workspace.getGlassPanel());

            // The first drag event starts the workspace drag and the auto-scroll thread. That
            // thread runs until the workspace stops dragging.
            if(!workspace.isDragging()){
                workspace.startDrag(dragLabel);
                dragLabel.setSize(dragLabel.getPreferredSize());
                (new Thread(this)).start();
            }

            //draw mouse tracker
            glassPoint.x += 2;
            glassPoint.y += 12;
            dragLabel.setLocation(glassPoint);
            dragLabel.repaint();

            //check for hover thumb
            Component c = internalPanel.getComponentAt(translated);
            if(c instanceof PresentationThumbnail){
                PresentationThumbnail newHover = (PresentationThumbnail)c;

                //if there was a previous hover and it wasn't the selection
                //then unhover it
                if(hover != null && hover != selection){
                    hover.drawHover(false);
                }

                //if the newHover isn't the selection then make it hovering
                if(newHover != selection){
                    newHover.drawHover(true);
                    hover = newHover;
                }
            }else if(hover != null) {
                hover.drawHover(false);
                hover = null;
            }
        }
	}

    //--------------------------------------------------------------------------
	/** Interface implmentation. */
	public void mouseMoved(MouseEvent e){
		// Moving the mouse with no button held ends any drag still in progress, for example when
		// the release happened outside this component.
		endDrag(e);
	}

    //--------------------------------------------------------------------------
	/** Thread that causes the panel to scroll when dragging a slide beyond it's bounds. */
	public void run(){
		MediaWorkspace workspace = presentation.getMediaWorkspace();

		debugOut("Autoscroller thread starting.");
		// Runs off the event thread. It polls lastMousePosition every 50 ms while the workspace is
		// dragging.
		while(workspace != null && workspace.isDragging()){
			Dimension viewportSize = this.getViewport().getExtentSize();
			Point viewport = this.getViewport().getViewPosition();
			newViewPosition = new Point(viewport.x, viewport.y);

			if(lastMousePosition.y > viewportSize.height){
				// Below the viewport the view scrolls by half the overshoot. For example, 40
				// pixels below scrolls 20 pixels. The result is clamped so the view never goes
				// past its bottom.
				int offScreen = lastMousePosition.y - viewportSize.height;
				newViewPosition.y += offScreen/2;

				if((newViewPosition.y + viewportSize.height) > getViewport().getViewSize().height){
					newViewPosition.y = (getViewport().getViewSize().height - viewportSize.height);
				}
			}

			if(lastMousePosition.y < 0){
				// Above the viewport the overshoot is divided by 4 in total. For example, a y of
				// -40 scrolls up 10 pixels, half the speed of scrolling down. The result is
				// clamped at 0.
				int offScreen = lastMousePosition.y/-2;
				newViewPosition.y -= offScreen/2;

				if(newViewPosition.y < 0){
					newViewPosition.y = 0;
				}
			}

			//scroll if necessary
			SwingUtilities.invokeLater(new PresentationViewerClosure(this));

			try{
				Thread.sleep(50);
			}catch(InterruptedException ie){
			}
		}
		debugOut("Autoscroller thread ending.");
	}

	//--------------------------------------------------------------------------
	/** Writes a debug message at the default level. */
	public static void debugOut(String message){
		debugOut(message, 2);
	}

	//--------------------------------------------------------------------------
	/** Conveneince mthod for debug loggers.  */
	public static void debugOut(String message, int level){
		Debug.debugOut("PresentationViewer: " + message, level);
	}
}
