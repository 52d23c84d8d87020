package com.talrabex.insight.client.mvi;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.client.layouts.DynamicGridLayout;
import com.talrabex.insight.client.media.SerialLoader;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.mvi.MultiviewImageSlide;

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
 * This class displays thumbnails of a <code>MultiviewImageSeries</code> object in a <code>DynamicGridLayout</code> with
 * a scroll pane.
 *
 */

public class MviViewer
    extends JScrollPane
    implements MouseListener, MouseMotionListener, SerialLoader, Runnable
{

	/** An empty border to be used around the JScrollPane. */
    public static final Border EMPTY_BORDER = new EmptyBorder(0,0,0,0);

    /** The "empty" image shown when a thumbnail is waiting to be loaded. */
    public static ImageIcon EMPTY_THUMB = null;

    protected MultiviewImage mvi;
    protected MultiviewImageSeries mviSeries;
    protected Vector thumbnails = new Vector();
    protected JPanel internalPanel;
    protected boolean populated;
    protected int thumbnailSize = 0;
    protected int loadingCount = 0;
    protected int loadsComplete = 0;
    protected MviThumbnail selection = null;
    protected MviThumbnail hover = null;
    protected JLabel dragLabel;
    protected Point lastMousePosition;
    protected Point newViewPosition;

//--------------------------------------------------------------------------------------------------
    /**
     *  Creates a new <code>MviViewer</code> with the given <code>MultiviewImage</code>.
     *
     *  @param mvi The <code>MultiviewImage</code> window to which this viewer belongs.
     *  @param mviSeries The series to be displayed by this viewer.
     */
    public MviViewer(MultiviewImage mvi, MultiviewImageSeries mviSeries)
    {
        // The empty thumbnail icon is static and shared by every viewer, so it is loaded only by
        // the first viewer that is built and reused after that.
        if (EMPTY_THUMB == null)
            EMPTY_THUMB = CoreUtilities.getIcon("images/presentation-empty-slide.gif");

        this.mvi = mvi;
        this.mviSeries = mviSeries;

        populated = false;

        setBorder(EMPTY_BORDER);

        //build our internal panel and layout
        internalPanel = new JPanel();
        DynamicGridLayout dynamicGridLayout = new DynamicGridLayout(CollectionConfiguration.GROUP_SPACING_H, CollectionConfiguration.GROUP_SPACING_V, CollectionConfiguration.GROUP_LEFT_INSET, CollectionConfiguration.GROUP_TOP_INSET);
        internalPanel.setLayout( dynamicGridLayout );
        internalPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
            getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
            setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

        // The internal panel is the scrolled view. Every thumbnail is added to it, so its
        // component order matches the order of the thumbnails vector.
        getViewport().add(internalPanel);
        getViewport().doLayout();

        //create the label which follows the cursor when thumbnails are dragged
        dragLabel = new JLabel(GroupWorkspace.DRAG_ICON_OKAY);
            // The viewer listens to its own mouse events so that releases and drags can end or
            // drive a thumbnail drag.
            addMouseListener(this);
            addMouseMotionListener(this);

        //setup scrolling behavior
        getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Tells the internal panel of this <code>MviViewer</code> to lay out its thumbnails again.
     */
    public void recalculatePositionIndicators()
    {
        internalPanel.doLayout();
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Fills this <code>MviViewer</code> with <code>MviThumbnail</code>s for each
     *  <code>MultiviewImageSlide</code> in the associated <code>MultiviewImageSeries</code>.
     */
    public void populate()
    {
        if(!populated)
        {
            // The flag is set before any work is done, so later calls return at once and
            // thumbnails are never added twice for the same series.
            populated = true;

            //add a thumb for each slide
            Vector slides = mviSeries.getSlides();
            MultiviewImageSlide mvis;
            int firstActiveSlideIndex = -1;

            for(int i = 0; i < slides.size(); i++)
            {
                mvis = (MultiviewImageSlide)slides.elementAt(i);
                addNewSlide(mvis);
                // The index is set at the first pass through the loop. With at least one slide it
                // is always 0, so the first thumbnail becomes the selection.
                if(firstActiveSlideIndex == -1) firstActiveSlideIndex = i;
            }

            // An empty series leaves the index at -1. This check stops elementAt from being called
            // with it.
            if(thumbnails.size() > 0)
            {
                //select the first thumb
                debugOut("Assigning selection.");
                selection = (MviThumbnail)thumbnails.elementAt(firstActiveSlideIndex);
                thumbnailSelected(selection);
            }

            // Loading starts only after every thumbnail exists, because loadNextImage scans the
            // thumbnails vector for the first one that has not started.
            loadMoreImages();
        }
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Initiates the loading scheme which loads images in a pseudo-simultaneous fashion.
     */
    public void loadMoreImages()
    {
        // Two limits apply here. The loop makes at most SIMULTANEOUS_GW_LOADS calls, and it stops
        // early once that many loads are running. With a limit of 3 and one load already running,
        // only two more are started.
        for(int i = 0; i < CollectionConfiguration.SIMULTANEOUS_GW_LOADS && getLoadingCount() < CollectionConfiguration.SIMULTANEOUS_GW_LOADS; i++)
        {
            loadNextImage();
        }
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Generates, initializes, and displays an <code>MviThumbnail</code> based on the given
     *  <code>MultiviewImageSlide</code> at the end of the current list of thumbnails.
     *
     *  @param mvis The <code>MultiviewImageSlide</code> for which a thumbnail should be created.
     */
    public MviThumbnail addNewSlide(MultiviewImageSlide mvis)
    {
        return addNewSlide(mvis, -1);
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Generates, initializes, and displays an <code>MviThumbnail</code> based on the given
     *  <code>MultiviewImageSlide</code> at the position indicated within the current list of thumbnails.
     *
     *  @param mvis The <code>MultiviewImageSlide</code> for which a thumbnail should be created.
     *  @param position The position in the current list of thumbnails at which
     *  this slide is to be inserted.
     */
    public MviThumbnail addNewSlide(MultiviewImageSlide mvis, int position)
    {
        return addNewSlide(mvis, position, null);
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Generates, initializes, and displays an <code>MviThumbnail</code> based on the given
     *  <code>MultiviewImageSlide</code> at a certain position within the current list of thumbnails.
     *
     *  @param mvis The <code>MultiviewImageSlide</code> for which a thumbnail should be created.
     *  @param position The position in the current list of thumbnails at which
     *  this slide is to be inserted.  If -1, the thumbnail is appended to the end.
     *  @param initialImage The image to be initially used as the thumbnail image. If <code>null</code>,
     *  InsightConstants.NO_IMAGE is used.
     */
    public MviThumbnail addNewSlide(MultiviewImageSlide mvis, int position, ImageIcon initialImage)
    {
        ImageIcon initialIcon = InsightConstants.NO_IMAGE;
        if(initialImage != null) initialIcon = initialImage;

          //first, build the thumbnail
        MviThumbnail mt = new MviThumbnail(this, mvis, initialIcon, mvis.getImageDetails());
            // A thumbnail given a real initial image does not need a load. Its load is cancelled,
            // and the icon passed in stays as it is.
            mt.setCancelLoad(initialImage != null); //cancel loading if we have an initial image

        // Only -1 means append. Any other value is used as an index for both the vector and the
        // panel, so it must lie between 0 and the current count, or the insert throws.
        if(position == -1) //last position
        {
            thumbnails.addElement(mt);
            internalPanel.add(mt);
        }
        else
        {
             // The vector and the panel get the same index so that their orders stay matched.
             // repositionThumbnails and getThumbnailIndex depend on that match.
             thumbnails.insertElementAt(mt, position);
             internalPanel.add(mt, position);
        }

        // The listener is attached only when a window exists. removeThumbnail uses the same check
        // when it takes the listener off.
        if(mvi.getWindow() != null) mt.addMouseListener(mvi.getWindow());

        // The new thumbnail is laid out and painted at once instead of waiting for the next layout
        // pass.
        internalPanel.doLayout();
        repaint();

        //finally, return the thumbnail just created
        return mt;
    }

//--------------------------------------------------------------------------------------------------
    /**
    *   Returns whether the underlying series has changed.
    */
    public boolean hasChanged()
    {
        return mviSeries.hasChanged();
    }

//--------------------------------------------------------------------------------------------------
    public void changed()
    {
        mvi.changed();
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Removes the given <code>MviThumbnail</code> from this <code>MviViewer</code>.
     *
     *  @param mt The <code>MviThumbnail</code> to be removed.
     */
    protected void removeThumbnail(MviThumbnail mt)
    {
        //take the mouse listener off
        if(mvi.getWindow() != null) mt.removeMouseListener(mvi.getWindow());

        //take the thumbnail out of our list of thumbnails
        thumbnails.removeElement(mt);

        //then, clear any references that other thumbnails hold to this thumbnail
        MviThumbnail aThumb;

        // Each thumbnail holds up to four references to other thumbnails, in slots 0 to 3. Any
        // slot that still points at the removed thumbnail is set to null, so no slot keeps
        // referring to it.
        for(int i = 0; i < thumbnails.size(); i++)
        {
            aThumb = (MviThumbnail)thumbnails.elementAt(i);

            for(int j = 0; j < 4; j++)
                if(aThumb.getThumbnailRefs().getThumbnail(j) == mt)
                    aThumb.getThumbnailRefs().setThumbnail(null, j);
        }

        //and finally, take out the thumbnail from the internal panel
        internalPanel.remove(mt);
        // The grid is laid out again so the remaining thumbnails close the gap at once.
        internalPanel.doLayout();
        repaint();
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Sets the <code>MviThumbnail</code> state of selection highlighting.
     *
     *  @param enabled Whether to display the selection highlighting or not.
     */
    public void enableSelection(boolean enabled)
    {
         if(selection != null)
            selection.setEnabled(enabled);
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Sets the size in pixels for every thumbnail displayed in this <code>MviViewer</code>.
     *
     *  @param size The size in pixels for every thumbnail.
     */
    public void setThumbnailSize(int size)
    {
        thumbnailSize = size;
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Retrieves the size in pixels for every thumbnail displayed in this <code>MviViewer</code>.
     */
    public int getThumbnailSize()
    {
        return thumbnailSize;
    }

//--------------------------------------------------------------------------------------------------
    public boolean isReadOnly()
    {
        return mviSeries.isReadOnly();
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Retrieves the <code>MviThumbnail</code> that is currently selected.
     */
    public MviThumbnail getSelection()
    {
        return selection;
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Retrieves the <code>MultiviewImage</code> window to which this <code>MviViewer</code> belongs.
     */
    public MultiviewImage getMultiviewImage()
    {
        return mvi;
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Retrieves the number of thumbnail images that are currently being loaded.
     */
    public int getLoadingCount()
    {
        return loadingCount;
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Retrieves the <code>Vector</code> of thumbnails that is used internally by this <code>MviViewer</code>
     *  to keep track of thumbnails.
     */
    public Vector getThumbnails()
    {
        return thumbnails;
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Retrieves the position in this viewer's list of thumbnails for the given thumbnail.
     */
    public int getThumbnailIndex(MviThumbnail mt)
    {
        return thumbnails.indexOf(mt);
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Retrieves the first thumbnail in this viewer's list of thumbnails.
     *
     *  @return The first thumbnail or null if there are no thumbnails.
     */
    public MviThumbnail getFirstThumbnail()
    {
        if(thumbnails != null && thumbnails.size() > 0) return (MviThumbnail)thumbnails.firstElement();
        else return null;
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Retrieves the thumbnail used in this viewer for the given slide.
     *
     *  @param mvis The <code>MultiviewImageSlide</code> to use to search for the thumbnail.
     *
     *  @return The thumbnail for the given slide or null if the slide wasn't found in this
     *  view
     *
     *  @see MviThumbnail.getSlide
     */
    public MviThumbnail getThumbnailForSlide(MultiviewImageSlide mvis){
        for(int i=0; i<thumbnails.size(); i++){
            MviThumbnail mt = (MviThumbnail)thumbnails.elementAt(i);
            if(mt.getSlide() == mvis){
                return mt;
            }
        }
        return null;
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Selects the thumbnail at the given position in this viewer's list of thumbnails.
     *
     *  @param index The position of the thumbnail to select.
     */
    public void select(int index)
    {
        // An index outside the list is ignored without raising an error, and the current selection
        // stays as it is.
        if(index >= 0 && index < thumbnails.size())
        {
            MviThumbnail mt = (MviThumbnail)thumbnails.elementAt(index);
            thumbnailSelected(mt);
        }
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Indicates to this viewer that the given thumbnail has been selected; updates the graphical indicator.
     *
     *  @param mt The thumbnail which has just been selected.
     */
    public void thumbnailSelected(MviThumbnail mt)
    {
        //unselect the old selection
        if(selection != null) selection.select(false);

        //select the new item
        mt.select(true);
        // The old selection is cleared before the new one is stored, so only one thumbnail is
        // drawn as selected at a time.
        selection = mt;

        //compute the area around the selected thumbnail
        Rectangle scrollTo = mt.getBounds();
        // The point is converted into the coordinates of the viewport's view, which is the
        // internal panel, and then measured against the scroll position with a 5 pixel margin
        // above. The height grows by 5 pixels on each side, 10 in total.
        Point converted = SwingUtilities.convertPoint(mt, 0, 0, getViewport().getView());
        scrollTo.y = converted.y - (getViewport().getViewPosition().y + 5);
        scrollTo.height += (2*5);
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Indicates to this viewer that the selection has been removed; clears the graphical indicator
     *  of the current selection.
     *
     *  @param mt The thumbnail which has just been deselected.
     */
    public void thumbnailDeselected(MviThumbnail mt)
    {
        //unselect the old selection
        if(selection != null) selection.select(false);

        //null out the selection member
        selection = null;
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Ends an ongoing drag event--if appropriate.  If a <code>MediaWorkspace</code> is not available
     *  or dragging isn't currently occurring, no action is taken.
     *
     *  @param e The <code>MouseEvent</code> which caused the end drag.
     */
    public void endDrag(MouseEvent e)
    {
        //make sure the window is valid, we're dragging and all images are loaded
        MediaWorkspace iw = mvi.getMediaWorkspace();

        // A drop is handled only when every thumbnail has loaded, the series can be edited, a
        // media workspace exists, and a drag is in progress. In every other case the release does
        // nothing.
        if(mvi.areAllThumbnailsLoaded() && !mvi.isReadOnly() && iw != null && iw.isDragging())
        {
            //if we are now hovering over a different thumbnail, set the new positioning
            if(hover != null && hover != selection)
            {
                // The hover highlight is cleared before the drop is checked, so it goes away
                // whether or not the drop is accepted.
                hover.drawHover(false);

                //check to see if the drop is still over a valid thumbnail
                Point p = SwingUtilities.convertPoint( (Component)e.getSource(), e.getX(), e.getY(), internalPanel);
                Component c = internalPanel.getComponentAt(p);

                // The drop counts only if the release point is still over the same thumbnail that
                // was last highlighted. Otherwise the order stays unchanged.
                if(c instanceof MviThumbnail && c == hover)
                {
                    debugOut("Valid drop received, repositioning thumbnails.");
                    repositionThumbnails(selection, hover);
                    changed();
                }
                else
                {
                    debugOut("Cancelled drop received.");
                }
            }
            else //we should check to see if this was dropped into the image pane
            {
                // When no other thumbnail is under the cursor, a release over an edit thumbnail in
                // the edit panel hands the selected slide to that panel.
                Point ep = SwingUtilities.convertPoint( (Component)e.getSource(), e.getX(), e.getY(), mvi.getEditPanel());
                Component c = mvi.getEditPanel().getComponentAt(ep);
                if(c instanceof MviEditThumbnail)
                    mvi.getEditPanel().dropIntoThumbnailRequested(selection);
            }

            //no hover item anymore
            hover = null;

            //and clean up by removing the label
            iw.endDrag();
        }
    }

//--------------------------------------------------------------------------------------------------
    public void repositionThumbnails(MviThumbnail selection, MviThumbnail hover)
    {
            // The same move is made in three places, in this order: the series' slides, the
            // thumbnails vector and the panel's components. Each place looks up the hover position
            // again in its own order before moving anything.
            int hoverPosition = -1;

            //perform the move in the underlying object
            Vector theSlideVector = mvi.getSeries().getSlides();
            MultiviewImageSlide[] slides = new MultiviewImageSlide[theSlideVector.size()];
            theSlideVector.copyInto( slides );

            // The position is read from a copy taken before removal, and the insert goes to that
            // same index after removal. The result is that the dragged item lands after the target
            // when it moves down and before it when it moves up. For A,B,C,D, dropping A on C
            // gives B,C,A,D. Dropping D on B gives A,D,B,C.
            hoverPosition = findComponentPosition(slides, hover.getSlide());

            // If the hover slide is not in the series, nothing is moved anywhere, so the three
            // orders stay matched.
            if(hoverPosition > -1)
            {
                theSlideVector.removeElement( selection.getSlide() );
                theSlideVector.insertElementAt( selection.getSlide(), hoverPosition );

                //now perform the move in the thumbnail vector
                MviThumbnail[] mt = new MviThumbnail[ thumbnails.size() ];
                thumbnails.copyInto( mt );

                hoverPosition = findComponentPosition(mt, hover);

                if(hoverPosition > -1)
                {
                    thumbnails.removeElement(selection);
                    thumbnails.insertElementAt(selection, hoverPosition);

                    //and perform the move in the actual component list (which is the only one that is visible)
                    Component[] comps = internalPanel.getComponents();
                    hoverPosition = findComponentPosition(comps, hover);
                    internalPanel.remove(selection);
                    internalPanel.add(selection, hoverPosition);

                    //show the movement
                    internalPanel.doLayout();
                    repaint();
                }
            }
    }

//--------------------------------------------------------------------------------------------------
    public int findComponentPosition(Object[] objects, Object theObject)
    {
        // Items are compared by identity, not equals, so only the exact same instance is found.
        // The result is -1 when the item is absent.
        for(int i = 0; i < objects.length; i++)
            if(objects[i] == theObject) return i;

        return -1;
    }

//--------------------------------------------------------------------------------------------------
    public synchronized void imageUpdated()
    {
        // This fires once, when the count of finished loads first equals the number of thumbnails.
        // If thumbnails are added after that, the count has to catch up again before it fires.
        loadsComplete++;
        if(loadsComplete == thumbnails.size()) mvi.allThumbnailsLoaded();
    }

//--------------------------------------------------------------------------------------------------
    public synchronized void finishedLoadingImage()
    {
        // The count never goes below zero, even if more finish calls arrive than loads were
        // started.
        if(loadingCount > 0) loadingCount--;
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Finds the next available (waiting) thumbnail and call its startLoading() method to initiate
     *  a load.
     */
    public synchronized void loadNextImage()
    {
        // The first thumbnail that has not started loading, in display order, is loaded next. At
        // most one load starts per call.
        for(int i = 0; i < thumbnails.size(); i++)
        {
            MviThumbnail mt = (MviThumbnail)thumbnails.elementAt(i);
            if(!mt.isLoadStarted())
            {
                // The count goes up before the load starts, so a load that finishes right away and
                // lowers the count cannot leave it below the true number.
                loadingCount++;
                mt.startLoading();
                return;
            }
        }
    }

//--------------------------------------------------------------------------------------------------
    public void mouseEntered(MouseEvent e){}

//--------------------------------------------------------------------------------------------------
    public void mouseExited(MouseEvent e){}

//--------------------------------------------------------------------------------------------------
    public void mouseClicked(MouseEvent e){}

//--------------------------------------------------------------------------------------------------
    public void mousePressed(MouseEvent e){}

//--------------------------------------------------------------------------------------------------
    public void mouseReleased(MouseEvent e)
    {
        endDrag(e);
    }

//--------------------------------------------------------------------------------------------------
    public void mouseDragged(MouseEvent e)
    {
        //we only drag thumbnails if they are all loaded already
        MediaWorkspace iw = mvi.getMediaWorkspace();

        // Drags follow the same rules as drops: every thumbnail loaded, a workspace present, and
        // the series editable.
        if(mvi.areAllThumbnailsLoaded() && iw != null && !mvi.isReadOnly())
        {
            //transport the mouse position to this viewer's co-ordinates
            lastMousePosition = SwingUtilities.convertPoint( (Component)e.getSource(), e.getX(), e.getY(), this );

            //transport the mouse position to the coordinates of the internal panel
            //so that we can find the thumbnail under the cursor
            Point p = SwingUtilities.convertPoint( (Component)e.getSource(), e.getX(), e.getY(), internalPanel);

            //transport the mouse position to the coordinates of the glass pane so that
            //we can position our drag label over the correct location
            Point dp = SwingUtilities.convertPoint( (Component)e.getSource(), e.getX(), e.getY(), iw.getGlassPanel());

            //now that we know the mouse location, see if we need to "drag" the selected component
            if(!iw.isDragging())
            {
                //this is the first time we are dragging, so set up the label and the glass pane
                iw.startDrag(dragLabel);

                //size the label to its contents
                dragLabel.setSize(dragLabel.getPreferredSize());

                //start the autoscroller thread
                Thread threadAutoscroller = new Thread(this, "MviViewer threadAutoscroller");
                // The autoscroller is started only on the first drag event, because each later
                // event sees the workspace already dragging. The thread ends by itself once the
                // workspace stops dragging.
                threadAutoscroller.start();
            }

            // The label is placed 2 pixels right of and 12 pixels below the cursor.
            dp.x += 2;
            dp.y += 12;

            dragLabel.setLocation(dp);
            dragLabel.repaint();

            //get the component at the given location
            Component c = internalPanel.getComponentAt(p);

            //if we have found a thumbnail (and it isn't the one we are currently dragging) then
            //allow it to be the new hover item
            if(c instanceof MviThumbnail)
            {
                MviThumbnail mt = (MviThumbnail)c;

                //get rid of the old hover
                if(hover != null && hover != selection)
                    hover.drawHover(false);

                //only hover over items other than the selected one
                if(mt != selection)
                {
                    //now change our hover item
                    mt.drawHover(true);
                    // The selected thumbnail is never made the hover item, so dropping a thumbnail
                    // onto itself never reorders anything.
                    hover = mt;
                }
            }
            else //hovering over something other than a thumbnail. Remove the last hover (if it isn't already null)
            if(hover != null)
            {
                // Moving off all thumbnails clears the hover, so a release there is not taken as a
                // drop on the last target.
                hover.drawHover(false);
                hover = null;
            }

            //we should also check to see if we are hovering over the image pane in the edit panel
            Point ep = SwingUtilities.convertPoint( (Component)e.getSource(), e.getX(), e.getY(), mvi.getEditPanel());
            // The edit panel's hover is updated on every drag event, so it follows the cursor even
            // while a grid thumbnail is also highlighted.
            c = mvi.getEditPanel().getComponentAt(ep);
            if(c instanceof MviEditThumbnail)
                mvi.getEditPanel().hoverThumbnail( (MviEditThumbnail)c );
            else
                mvi.getEditPanel().unhoverThumbnail();
        }
    }

//--------------------------------------------------------------------------------------------------
    public void mouseMoved(MouseEvent e)
    {
        endDrag(e);
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Runs inside the autoscroller thread to scroll this viewer if it is necessary while thumbnail
     *  dragging is occurring.
     */
    public void run()
    {
        MediaWorkspace iw = mvi.getMediaWorkspace();

        debugOut("Autoscroller thread starting.");

        // The loop runs once every 50 ms for as long as the workspace reports a drag. It stops at
        // once if no workspace exists.
        while(iw != null && iw.isDragging())
        {
            Dimension extentSize = getViewport().getExtentSize();
            Point viewPosition = getViewport().getViewPosition();

            //create a new point for the new view position
            newViewPosition = new Point(viewPosition.x, viewPosition.y);

            //if the mouse is below the bottom of the viewport, scroll down
            //depending on how far below, scroll even faster
            if(lastMousePosition.y > extentSize.height)
            {
                // The scroll speed grows with distance past the bottom edge. A cursor 40 pixels
                // below moves the view down by 20 pixels per pass, and the view is held so it
                // never goes past the end of the content.
                int difference = lastMousePosition.y - extentSize.height;
                newViewPosition.y += difference / 2;
                if(newViewPosition.y + extentSize.height > getViewport().getViewSize().height)
                    newViewPosition.y = getViewport().getViewSize().height - extentSize.height;
            }

            //if the mouse is above the top of the viewport, scroll up
            if(lastMousePosition.y < 0)
            {
                // Upward scrolling halves the distance twice, so it runs at about a quarter of
                // that distance. A cursor 40 pixels above the top moves the view up by 10 pixels
                // per pass, and the view never goes above 0.
                int difference = lastMousePosition.y / -2;
                newViewPosition.y -= difference / 2;
                if(newViewPosition.y < 0) newViewPosition.y = 0;
            }

            //schedule the actual scrolling
            Runnable r = new Runnable()
            {
                // The scroll is applied on the event thread. It reads the field only when it runs,
                // so it applies the most recent position computed.
                public void run()
                {
                    //set the new viewport position
                    getViewport().setViewPosition(newViewPosition);
                    // The drag label is repainted after the view moves so it stays drawn over the
                    // content that scrolled under it.
                    dragLabel.repaint();
                }
            };

            SwingUtilities.invokeLater(r);

            //and sleep...
            try{ Thread.sleep(50);} catch(InterruptedException iexc){}
        }

        debugOut("Autoscroller thread ending.");
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Outputs Debug statement for debugging purposes.(message level 2)
     *
     *  @param s Debug message
     *
     *  @see Debug
     */
    public static void debugOut(String s)
    {
        // Messages without a level are logged at level 2.
        debugOut(s, Debug.MEDIUM);
    }

//--------------------------------------------------------------------------------------------------
    /**
     *  Outputs Debug statement for debugging purposes.(message level=level given)
     *
     *  @param s Debug message
     *  @param level level of the debug message
     *
     *  @see Debug
     */
    public static void debugOut(String s, int level)
    {
        Debug.debugOut("MviViewer: "+s, level);
    }

}
