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
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Displays MviThumbnail managed by a MultiviewImage.  Each MviThumbnail displayed is
 * associated with a MultiviewImageSlide, allowing the effect of directly manipulating
 * the MultiviewImageSeries contents.  Only the necessary sub-objects are tracked
 * locally (MviThumnail), so most calls are made to the managing MultiviewImage.<br><br>
 * 
 * With regards to loading data (and thumbnails), only the thumbnails in this local
 * JScrollPane are being loaded.
 * <br><br>
 * 
 * Note: most selection functionality is handled by the owner of the child MviThumbnails,
 * that is, the MultiviewImage.
 *
 * @see MultiviewImage
 * @see MediaWorkspace
 * @see GroupWorkspace
 * 
 * @see MultiviewImageSeries
 * @see MultiviewImageSlide
 *
 */
public class MviViewer extends JScrollPane
     implements MouseListener, MouseMotionListener, SerialLoader, Runnable{

	/** Empty border to set on this JScrollPane. */
	public static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);

	/** Empty thumbnail image shown when no image is associated with a slide. */
	public static ImageIcon EMPTY_THUMB = null;

	/** The MultiviewImage managing this viewer. */
	protected MultiviewImage mvi;

	/** The MultiviewImageSeries managed by the MultiviewImage. */
	protected MultiviewImageSeries mviSeries;

	/** Tracks MviThumbnails for MultiviewImageSlides, in order. */
	protected Vector thumbnails = new Vector();

	/** JPanel contained by this scrollpane and used to house the MviThumbnails.*/
	protected JPanel internalPanel;

	/** Set to true once populate() has run. */
	protected boolean populated;

	/** Size of MviThumbnails displayed. */
	protected int thumbnailSize = 0;

	/** Count of thumbnail loads currently running. */
	protected int loadingCount = 0;

	/** Number of thumbnail load operations completed. */
	protected int loadsComplete = 0;

	/** Thumbnail currently selected. */
	protected MviThumbnail selection = null;

	/** Thumbnail current being hovered over by the mouse. */
	protected MviThumbnail hover = null;

	/** Label created to act as the dragged image. */
	protected JLabel dragLabel;

	/** Last mouse pointer position over the viewer. */
	protected Point lastMousePosition;

	/** Point most recently used by the autoscroll thread. */
	protected Point newViewPosition;

	/**
	* Create a new viewer for the specified MultiviewImage and
	* MultiviewImageSeries.
	* @param mvi the MultiviewImage managing this viewer.
	* @param mviSeries the series whose slides are displayed.
	*/
	public MviViewer(MultiviewImage mvi, MultiviewImageSeries mviSeries)
	{
		// The empty-slide icon is loaded once and shared by all viewers.
		if (EMPTY_THUMB == null)
			EMPTY_THUMB = CoreUtilities.getIcon("images/presentation-empty-slide.gif");

		this.mvi = mvi;
		this.mviSeries = mviSeries;

		populated = false;

		setBorder(EMPTY_BORDER);

		// internal panel which contains the actual thumbnails
		internalPanel = new JPanel();

		// Dynamic grid layout allows variable width components
		DynamicGridLayout dgl = new DynamicGridLayout(
			CollectionConfiguration.GROUP_SPACING_H,
			CollectionConfiguration.GROUP_SPACING_V,
			CollectionConfiguration.GROUP_LEFT_INSET,
			CollectionConfiguration.GROUP_TOP_INSET);

		internalPanel.setLayout(dgl);

		internalPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		// add internal panel to list
		JViewport vp = getViewport();
		vp.add(internalPanel);
		// Laying out at once gives the panel a size before any thumbnails are added.
		vp.doLayout();

		// create the drag label
		dragLabel = new JLabel(GroupWorkspace.DRAG_ICON_OKAY);

		// add mouse listeners
		addMouseListener(this);
		addMouseMotionListener(this);

		getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
	}

	/**
	* Recalculates all MviThumbnail placements over the entire MultiviewImage.
	* For example, if some MviThumbnails had been removed, this would remove
	* the spaces currently opened up.  */
	public void recalculatePositionIndicators()
	{
		internalPanel.doLayout();
	}

	/**
	* Create a corresponding MviThumnail for each slide in the $mviSeries.
	*/
	public void populate()
	{
		// only process once
		if (populated == false)
		{
			// The flag is set before any work is done, so a repeated call, including one made
			// during population, returns without adding duplicate thumbnails.
			populated = true;

			Vector slides = mviSeries.getSlides();
			int selectionIndex = -1;

			for (int i = 0; i < slides.size(); i++)
			{
				// Slides are appended in series order, so thumbnail indexes line up with slide
				// indexes after population.
				addNewSlide((MultiviewImageSlide)slides.elementAt(i));

				// also set selection if at first thumbnail
				if (selectionIndex == -1)
					selectionIndex = i;
			}

			// finally, manually set our first selection
			if (thumbnails.size() > 0)
			{
				debugOut("Assigning selection.");

				// selectionIndex is 0 whenever at least one slide exists, so the first thumbnail
				// becomes the initial selection.
				selection = (MviThumbnail)thumbnails.elementAt(selectionIndex);

				thumbnailSelected(selection);
			}

			// Loading begins only after every thumbnail exists, so loadNextImage() picks the
			// earliest unloaded ones in order.
			loadMoreImages();
		}
	}

	/**
	* Start loading images, starting new loads until the maximum number of
	* simultaneous loads is reached.
	*/
	public void loadMoreImages()
	{
		// Each pass starts at most one load and stops as soon as the running count reaches
		// SIMULTANEOUS_GW_LOADS; if there are no thumbnails left to start, the remaining passes do
		// nothing.
		int initialLoads = CollectionConfiguration.SIMULTANEOUS_GW_LOADS;

		// just repeat ourselves to load more at first
		for (int i = 0; i < initialLoads; i++)
		{
			// only load if total is less than simultaneous max
			if (getLoadingCount() < CollectionConfiguration.SIMULTANEOUS_GW_LOADS)
			{
				loadNextImage();
			}
			else
				break;
		}
	}

	/**
	* Constructs a new MviThumbnail and adds it to this component.
	* @param slideToUse MultiviewImageSlide for the MviThumbnail to manage.
	* @return the MviThumbnail added.
	*/
	public MviThumbnail addNewSlide(MultiviewImageSlide slideToUse)
	{
		return addNewSlide(slideToUse, -1);
	}

	/**
	* Constructs a new MviThumbnail and adds it to this component.
	* @param slideToUse MultiviewImageSlide for the MviThumbnail to manage.
	* @param position position at which to create new MviThumbnail; use -1 for
	* appending new MviThumbnail.
	* @return the MviThumbnail added.
	*/
	public MviThumbnail addNewSlide(MultiviewImageSlide slideToUse, int position)
	{
		return addNewSlide(slideToUse, position, null);
	}

	/**
	* Constructs a new MviThumbnail and adds it to this component.
	* @param slideToUse MultiviewImageSlide for the MviThumbnail to manage.
	* @param position position at which to create new MviThumbnail; use -1 for
	* appending new MviThumbnail.
	* @param currentImage ImageIcon to use in MviThumbnail construction. Use null
	* if resource should be loaded from scratch.
	* @return the MviThumbnail added.
	*/
	public MviThumbnail addNewSlide(MultiviewImageSlide slideToUse, int position, ImageIcon currentImage)
	{
		// check what thumbnail we will use initially (user provided or empty)
		ImageIcon startImage = InsightConstants.NO_IMAGE;	// default to empty image
		// When no image is supplied, NO_IMAGE is shown until the load replaces it.
		if (currentImage != null)	// allow caller to provide custom image
			startImage = currentImage;

		// construct the MviThumbnail
		MviThumbnail ct = new MviThumbnail(this, slideToUse, startImage,
				slideToUse.getImageDetails());

		// no load is needed when an image was provided
		ct.setCancelLoad(currentImage != null);

		// add the component at specified position (or the end)
		if (position == -1)
		{
			thumbnails.addElement(ct);
			internalPanel.add(ct);
		}
		else
		{
			// The vector and the panel are given the same index so their orders stay matched;
			// position must lie between 0 and the current count, otherwise Vector throws.
			thumbnails.insertElementAt(ct, position);
			internalPanel.add(ct, position);
		}

		// add mouse listener for clickables
		if (mvi.getWindow() != null)
			ct.addMouseListener(mvi.getWindow());

		// and finish off by having the layout draw
		internalPanel.doLayout();
		this.repaint();

		return ct;
	}

	/**
	* Checks if any changes to the series have been made.
	* @return whether or not the series has changed.
	*/
	public boolean hasChanged()
	{
		return mviSeries.hasChanged();
	}

	/**
	* Called when the owned collection changes in some way.  This call passes
	* along the responsibility to the viewer's mvi.
	*/
	public void changed()
	{
		mvi.changed();
	}

	/**
	* Removes the specified thumbnail.  Listeners are taken off and any
	* MviThumbnailRefs are check for this thumbnail.
	* @param toRemove thumbnail to be removed.
	*/
	protected void removeThumbnail(MviThumbnail toRemove)
	{
		// remove mouse listener if assigned
		if (mvi.getWindow() != null)
			toRemove.removeMouseListener(mvi.getWindow());

		// remove from the tracked thumbnails
		thumbnails.removeElement(toRemove);

		// unassign any thumbnail referencing this one..
		for (int i = 0; i < thumbnails.size(); i++)
		{
			MviThumbnail ct = (MviThumbnail)thumbnails.elementAt(i);

			// check each of the four thumbnail references
			for (int j = 0; j < 4; j++)
			{
				if (ct.getThumbnailRefs().getThumbnail(j) == toRemove)
					ct.getThumbnailRefs().setThumbnail(null, j);
			}
		}

		// remove from interface
		internalPanel.remove(toRemove);

		// redo layout and we're done
		internalPanel.doLayout();
		this.repaint();
	}

	/**
	* Enables/disables the currently selected thumbnail.
	*/
	public void enableSelection(boolean toSet)
	{
		if (selection != null)
			selection.setEnabled(toSet);
	}

	/**
	* Sets the size this viewer's thumnbails should use.
	* @param toSet Size of thumbnails displayed.
	*/
	public void setThumbnailSize(int toSet)
	{
		thumbnailSize = toSet;
	}

	/**
	* Gets the size this viewer's thumnbails should use.
	* @return Size of thumbnails displayed.
	*/
	public int getThumbnailSize()
	{
		return thumbnailSize;
	}

	/**
	* Gets whether this viewer's series is readonly or editable.
	*/
	public boolean isReadOnly()
	{
		return mviSeries.isReadOnly();
	}

	/**
	* Gets the currently selected thumbnail.
	* @return MviThumbnail selected.
	*/
	public MviThumbnail getSelection()
	{
		return selection;
	}

	/**
	* Gets the MultiviewImage managing this viewer.
	* @return MultiviewImage associated with this viewer.
	*/
	public MultiviewImage getMultiviewImage()
	{
		return mvi;
	}

	/**
	* Gets the number of thumnnails currently being loaded by this
	* viewer.
	* @return number of running loads.
	*/
	public int getLoadingCount()
	{
		return loadingCount;
	}

	/**
	* Gets the Vector of MviThumbnails this MviViewer contains.
	*/
	public Vector getThumbnails()
	{
		return thumbnails;
	}

	/**
	* Gets the index of the specified thumnail.
	* @param toGet thumbnail whose index to get.
	* @return index of thumbnail.
	*/
	public int getThumbnailIndex(MviThumbnail toGet)
	{
		return thumbnails.indexOf(toGet);
	}

	/**
	* Gets the first thumbnail.
	* @return first MviThumbnail of this viewer, or null if there is none.
	*/
	public MviThumbnail getFirstThumbnail()
	{
		if (thumbnails != null && thumbnails.size() > 0)
		{
			return (MviThumbnail)thumbnails.firstElement();
		}

		return null;
	}

	/**
	* Gets the MviThumbnail using the argument slide.
	* @param toGet slide to get the thumbnail for.
	* @return MviThumbnail for the specified slide, null if none found.
	*/
	public MviThumbnail getThumbnailForSlide(MultiviewImageSlide toGet)
	{
		for (int i = 0; i < thumbnails.size(); i++)
		{
			MviThumbnail ct = (MviThumbnail)thumbnails.elementAt(i);
			if (ct.getSlide() == toGet)
				return ct;
		}

		return null;
	}

	/**
	* Selects the MviThumbnail located at the specified position.
	* @param pos desired MviThumbnail's position; out of range positions are ignored.
	*/
	public void select(int pos)
	{
		if (pos >= 0 && pos < thumbnails.size())
			thumbnailSelected((MviThumbnail)thumbnails.elementAt(pos));
	}

	/**
	* Called when a MviThumbnail has been selected (or clicked on).
	* @param toSelect MVIThumbnail being selected.
	*/
	public void thumbnailSelected(MviThumbnail toSelect)
	{
		// change hilighting
		if (selection != null)
		{
			selection.select(false);
		}

		toSelect.select(true);

		// save our current selection
		selection = toSelect;

		// compute the area around the selection within the viewport
		Rectangle b = selection.getBounds();
		// The thumbnail's origin is converted into view coordinates and then made relative to the
		// visible area, with 5px of padding above and 10px added to the height; the rectangle is
		// computed but not used afterwards.
		Point p = SwingUtilities.convertPoint(selection, 0, 0, getViewport().getView());
		b.y = p.y - (getViewport().getViewPosition().y + 5);
		b.height += 10;
	}

	/**
	 * Remove the hilighting from the current selection and clear it.
	 * @param toDeselect Thumbnail being deselected.
	 */
	public void thumbnailDeselected(MviThumbnail toDeselect)
	{
		if (selection != null)
			selection.select(false);

		// remove the selection
		selection = null;
	}

	/**
	* Called when a drag and drop may have been completed over this MviViewer.
	* Knowing that the end to a drag was received does not necessarily mean
	* that it ends a drop over this MviViewer.
	* @param e MouseEvent that ended the drag.
	*/
	public void endDrag(MouseEvent e)
	{
		MediaWorkspace mw = mvi.getMediaWorkspace();

		// we may not want to operate if not all slides loaded yet...
		if (mvi.areAllThumbnailsLoaded() == false)
			return;

		// check for read only mode
		if (mvi.isReadOnly())
			return;

		// or if no media workspace assigned
		if (mw == null)
			return;

		// check if in drag and drop mode
		if (mw != null && mw.isDragging())
		{
			// check if hovering over another thumbnail
			if (hover != null && hover != selection)
			{
				// erase the hilighting
				hover.drawHover(false);

				// check if over one of our thumbnails...
				Point mvPoint = SwingUtilities.convertPoint(
						(Component)e.getSource(),
						e.getX(), e.getY(), internalPanel);

				// has to be over same as hover in order to process, otherwise ignore
				Component comp = internalPanel.getComponentAt(mvPoint);
				// The reorder happens only if the release point is still over the thumbnail that
				// was highlighted; releasing elsewhere cancels it.
				if (comp instanceof MviThumbnail && comp == hover)
				{
					debugOut("Valid drop received, repositioning thumbnails.");

					// reorder based on the argument objects
					repositionThumbnails(selection, hover);

					// need to call changed manually..
					changed();
				}
				else
				{
					// just say what we are doing
					debugOut("Cancelled drop received.");
				}
			}
			else
			{
				// check if it's over a thumbnail
				Point mvPoint = SwingUtilities.convertPoint(
						(Component)e.getSource(),
						e.getX(), e.getY(), mvi.getEditPanel());

				// get component and check
				Component comp = mvi.getEditPanel().getComponentAt(mvPoint);
				if (comp instanceof MviEditThumbnail)
					mvi.getEditPanel().dropIntoThumbnailRequested(selection);
			}

			// Hover is cleared on both paths so a stale target cannot be reused by the next drag.
			hover = null;

			// need to properly end the mw dragging mode
			mw.endDrag();
		}
	}

	/**
	* Reorders the two specified thumbnails (as well as their corresponding slides).
	* This takes place when a drag and drop operation hovers over an a
	* mviThumnail and is completed (dropped) on the mviThumbnail.  The source
	* thumbnail is placed at the position of the destination $mviThumbnail.
	* @param source MviThumbnail 'dragged' and repositioned.
	* @param dest MviThumbnail to have 'source's place in the slides series.
	*/
	public void repositionThumbnails(MviThumbnail source, MviThumbnail dest)
	{
		int selectionSlideIndex = -1;
		// Both the series' slide vector and the local thumbnail vector are reordered so that they
		// stay in the same order.
		Vector slides = mvi.getSeries().getSlides();
		MultiviewImageSlide testSlideArray[] = new MultiviewImageSlide[slides.size()];
		slides.copyInto(testSlideArray);

		// find current position of our argument slide
		selectionSlideIndex = findComponentPosition(testSlideArray, dest.getSlide());

		// move our slide
		if (selectionSlideIndex > -1)
		{
			// remove selection and replace
			slides.removeElement(source.getSlide());
			slides.insertElementAt(source.getSlide(), selectionSlideIndex);

			MviThumbnail testThumbnailArray[] =
					new MviThumbnail[thumbnails.size()];
			thumbnails.copyInto(testThumbnailArray);
			// Indexes are looked up by identity, so two thumbnails that compare equal by equals()
			// are not confused with each other.
			int mviThumbIndex = findComponentPosition(testThumbnailArray, dest);

			if (mviThumbIndex > -1)
			{
				thumbnails.removeElement(source);
				thumbnails.insertElementAt(source, mviThumbIndex);

				// The panel index is read before the source is removed, matching the slide and
				// vector reordering above so all three lists end up in the same order.
				int mviThumbnailPos = findComponentPosition(internalPanel.getComponents(), dest);
				internalPanel.remove(source);
				internalPanel.add(source, mviThumbnailPos);

				// and finish off by having the layout draw
				internalPanel.doLayout();
				this.repaint();
			}
		}
	}

	/**
	* Determines the generic position of the argument component within
	* the specified array.  The object comparison is done using ==, not
	* the 'equals()' function.
	*/
	public int findComponentPosition(Object middons[], Object toFind)
	{
		// Returns -1 when toFind is absent or the array is empty.
		int pos = -1;
		int numMiddons = middons.length;

		// search through components for the argument
		for (int i = 0; i < numMiddons; i++)
		{
			// comparing for the actual object is intentional
			if (middons[i] == toFind)
			{
				pos = i;
				break;
			}
		}

		// done
		return pos;
	}

	// SerialLoader interface

	/**
	* Called when a thumbnail load completes.  This also signals when all
	* thumbnails have finished their loads, in keeping track of the local
	* loadsComplete; when that equals the number of thumnails in this viewer,
	* allThumbnailsLoaded() is called on the managing MultiviewImage.
	*/
	public synchronized void imageUpdated()
	{
		// Counts every finished load, not just distinct thumbnails; the managing MultiviewImage is
		// told once, when the count reaches the current number of thumbnails. Thumbnails added or
		// removed while loads are running shift this target.
		loadsComplete++;
		// Equality is used rather than greater-or-equal, so allThumbnailsLoaded() fires at most
		// once for a given thumbnail count.
		if (loadsComplete == thumbnails.size())
			mvi.allThumbnailsLoaded();
	}

	/**
	* Decrements the number of loads this viewer is currently performing.
	*/
	public synchronized void finishedLoadingImage()
	{
		// Guarded so the count never goes below zero when more finish calls arrive than loads were
		// started.
		if (loadingCount > 0)
			loadingCount--;
	}

	/**
	* Starts a new load on this viewer.  Searches through all
	* MviThumbnails to the first which has not started loading yet.  The
	* number of loads is incremented here as well.
	*/
	public synchronized void loadNextImage()
	{
		int size = thumbnails.size();
		MviThumbnail next;

		for (int i = 0; i < size; i++)
		{
			// next thumbnail must not have load started
			next = (MviThumbnail)thumbnails.elementAt(i);
			// Thumbnails built with a supplied image have setCancelLoad(true), so whether they are
			// skipped here depends on how MviThumbnail reports isLoadStarted() for them.
			if (next.isLoadStarted() == false)
			{
				// we found one who hasn't started yet
				loadingCount++;
				next.startLoading();

				// nothing left to do here
				break;
			}
		}
	}

	// MouseListener callbacks

	/**
	* Unused, but needed for MouseListener implementation.
	*/
	public void mouseEntered(MouseEvent e)
	{
	}

	/**
	* Unused, but needed for MouseListener implementation.
	*/
	public void mouseExited(MouseEvent e)
	{
	}

	/**
	* Unused, but needed for MouseListener implementation.
	*/
	public void mouseClicked(MouseEvent e)
	{
	}

	/**
	* Unused, but needed for MouseListener implementation.
	*/
	public void mousePressed(MouseEvent e)
	{
	}

	/**
	* For drag and drop; we need to check for ending a drop here..
	*/
	public void mouseReleased(MouseEvent e)
	{
		endDrag(e);
	}

	/**
	* Part of the MouseMotionListener implementation.
	*/
	public void mouseDragged(MouseEvent e)
	{
		MediaWorkspace mw = mvi.getMediaWorkspace();

		// we may not want to operate if not all slides loaded yet...
		if (mvi.areAllThumbnailsLoaded() == false)
			return;

		// or if no media workspace assigned
		if (mw == null)
			return;

		// or no changes allowed
		if (mvi.isReadOnly())
			return;

		// remember the mouse position for the autoscroller
		lastMousePosition = SwingUtilities.convertPoint(
				(Component)e.getSource(),
				e.getX(), e.getY(), this);

		// get related points
		Point mvPoint = SwingUtilities.convertPoint(
				(Component)e.getSource(),
				e.getX(), e.getY(), internalPanel);
		Point mwPoint = SwingUtilities.convertPoint(
				(Component)e.getSource(),
				e.getX(), e.getY(), mw.getGlassPanel());

		/** First, start the drag if it is not yet running. **/
		if (mw.isDragging() == false)
		{
			mw.startDrag(dragLabel);
			dragLabel.setSize(dragLabel.getPreferredSize());
			(new Thread(this, "MviViewer threadAutoscroller")).start();
		}

		/** Move the drag label around. **/
		mwPoint.x += 2;
		mwPoint.y += 12;
		dragLabel.setLocation(mwPoint);
		dragLabel.repaint();

		/** Check what thumbnail in this viewer we're hovering over. **/
		Component comp = internalPanel.getComponentAt(mvPoint);

		if (comp instanceof MviThumbnail)
		{
			MviThumbnail cppp = (MviThumbnail)comp;

			// Remove previous hover
			if (hover != null && hover != selection)
				hover.drawHover(false);

			// Add new one if there is one
			if (cppp != selection)
			{
				cppp.drawHover(true);
				hover = cppp;
			}
		}
		else
		{
			// remove hover if there is one
			if (hover != null)
			{
				hover.drawHover(false);
				hover = null;
			}
		}

		/** Plus check if we are hovering over an editthumbnail. **/
		// first get our point
		Point edPoint = SwingUtilities.convertPoint(
				(Component)e.getSource(),
				e.getX(), e.getY(), mvi.getEditPanel());

		// get the component at that pont and check it
		comp = mvi.getEditPanel().getComponentAt(edPoint);
		if (comp instanceof MviEditThumbnail)
			mvi.getEditPanel().hoverThumbnail((MviEditThumbnail)comp);
		else
			mvi.getEditPanel().unhoverThumbnail();
	}

	/**
	* PArt of the MouseMotionListener implementation.
	*/
	public void mouseMoved(MouseEvent e)
	{
		// A plain move also ends a drag, which covers a release that was never delivered to this
		// viewer.
		endDrag(e);
	}

	// Runnable interface methods

	/**
	* Runnable implmentation to handle item dragging, which is interpreted
	* as autoscrolling in this context.
	*/
	public void run()
	{
		MediaWorkspace mw = mvi.getMediaWorkspace();

		debugOut("Autoscroller thread starting.");

		// Runs only while the media workspace reports an active drag; the drag is ended through
		// mw.endDrag() in endDrag(), which lets this loop exit after at most one more 50ms sleep.
		while (mw != null && mw.isDragging())
		{
			// first we may need to scroll
			Dimension size = getViewport().getExtentSize();
			Point viewP = getViewport().getViewPosition();
			// A fresh Point is created on every pass because the invokeLater task reads this
			// shared field later on the event thread; reusing one instance would let the next pass
			// change it before it is applied.
			newViewPosition = new Point(viewP.x, viewP.y);

			// Scroll down by half the distance the pointer sits below the viewport; e.g. pointer
			// 40px below gives a 20px step every 50ms, so the scroll speeds up the further the
			// pointer is dragged past the edge.
			if (lastMousePosition.y > size.height)
			{
				int diff = lastMousePosition.y - size.height;
				newViewPosition.y += diff / 2;

				// ensure we're not out of bounds..
				if (newViewPosition.y + size.height > getViewport()
										.getViewSize().height)
				{
					newViewPosition.y =
							getViewport().getViewSize().height - size.height;
				}
			}

			// Above the viewport the distance is halved twice (once here, once below), so the
			// upward step is a quarter of the overshoot; e.g. y = -40 gives a 10px step, slower
			// than scrolling down.
			if (lastMousePosition.y < 0)
			{
				int diff = lastMousePosition.y / -2;
				newViewPosition.y -= diff / 2;

				if (newViewPosition.y < 0)
				{
					newViewPosition.y = 0;
				}
			}

			// update the viewport
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					getViewport().setViewPosition(newViewPosition);
					dragLabel.repaint();
				}
			});

		try
		{
			// The 50ms pause sets the autoscroll rate and keeps the loop from queuing viewport
			// updates faster than the event thread can apply them.
			Thread.sleep(50);
		}
		catch (InterruptedException e)
		{
			// move along, nothing to see here
		}
		}

		debugOut("Autoscroller thread ending.");
	}

	/**
	* Prints the argument debug message at level 2.
	* @param msg message to send to debug stream.
	*/
	public static void debugOut(String msg)
	{
		// Messages sent without a level use level 2.
		MviViewer.debugOut(msg, 2);
	}

	/**
	* Prints the argument debug message.
	* @param message message to send to debug stream.
	* @param level threshhold level; see $Debug.debugOut().
	*/
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("MviViewer: " + message, level);
	}
}
