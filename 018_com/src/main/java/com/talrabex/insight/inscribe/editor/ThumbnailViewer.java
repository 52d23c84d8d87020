package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.layouts.DynamicGridLayout;
import com.talrabex.insight.client.media.SerialLoader;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.inscribe.EntitySearchResult;

import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 *  UI component upon which many EntityThumbnails are drawn.  Also maintains a record
 *  of the selected EntityThumbnails.  Acts as glue between the EntityThumbnails
 *  and the ThumbnailViewPanel.<p>
 *
 *  Also handles tracking of the size of all the EntityThumbnails it contains.
 *
 */


public class ThumbnailViewer
	extends JScrollPane
	implements SerialLoader
{
	/**
	 *  Prints a message to the Debug outlet at the default level.
	 *  Message includes name of this class.
	 */
	public static void debugOut(String s) {

		debugOut(s, Debug.MEDIUM);
	}


	/**
	 *  Prints a message to the Debug outlet if debug is turned on at the specified level.
	 *  Message includes name of this class.
	 */
	public static void debugOut(String s, int level) {

		Debug.debugOut("ThumbnailViewer: " + s, level);
	}


	public static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);

	// the panel upon which EntityThumbnails are drawn
	protected JPanel internalPanel;

	// Vector of EntityThumbnails being displayed
	protected Vector entityImages;

	// the parent display panel which contains this scroll pane
	protected ThumbnailViewPanel parentWindow;

	// the number of images being loaded
	protected int loadingCount = 0;

	// the size of the thumbnail displayed
	protected int thumbnailSize = 0;

	// the number of images being shown
	protected int imageCount = 0;


	/**
	 *  Constructor that takes the parent window.
	 *
	 *  @param  parentWindow  the panel containing this scroll pane
	 */
	public ThumbnailViewer(ThumbnailViewPanel parentWindow) {

		this.entityImages = new Vector();
		this.parentWindow = parentWindow;

		setBorder(EMPTY_BORDER);

		internalPanel = new JPanel();

		DynamicGridLayout gl = new DynamicGridLayout(CollectionConfiguration.GROUP_SPACING_H,
			CollectionConfiguration.GROUP_SPACING_V, CollectionConfiguration.GROUP_LEFT_INSET, CollectionConfiguration.GROUP_TOP_INSET);

		internalPanel.setLayout(gl);

		internalPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		getViewport().setView(internalPanel);
		getViewport().doLayout();
		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

		getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
	}


	/**
	 * Returns null when any link in the chain to the search query fails; the exception is only
	 * logged.
	 */
	public List getCaptionFields() {

		try {

			return parentWindow.getThumbnailView().getDataEditorWindow().getEntitySearchQuery().getCaptionFields();
		}
		catch (Exception e) {

			debugOut("Exception in getCaptionFields():\n" + InsightUtilities.getStackTrace(e));
		}

		return null;
	}


	/**
	 *  Gets the attribute of the ThumbnailViewer object.  Getter for the size of
	 *  all the EntityThumbnails.
	 *
	 *  @return   The thumbnailSize value
	 */
	public int getThumbnailSize() {

		return thumbnailSize;
	}


	/**
	 *  Gets the thumbnailCount attribute of the ThumbnailViewer object.  Getter for
	 *  the number of thumbnails being shown.
	 *
	 *  @return   The thumbnailCount value
	 */
	public int getThumbnailCount() {

		// Counts components actually in the panel, which can differ from imageCount.
		return internalPanel.getComponentCount();
	}


	/**
	 *  Adds an EntitySearchResult to the ThumbnailViewer.  If the new thumbnail is
	 *  already part of the selection, it is shown as selected.
	 *
	 *  @param  esr     EntitySearchResult to be added
	 *  @param  select  passed to the new EntityThumbnail
	 */
	public EntityThumbnail addThumbnail(EntitySearchResult esr, boolean select) {
		Object tmpURL = null;

		EntityThumbnail img = new EntityThumbnail(esr, this, select, select);

		// Parked far off-screen so the thumbnail is not drawn at the origin before the grid layout
		// gives it a real position.
		img.setLocation(-1000, -1000);

		entityImages.addElement(img);

		internalPanel.add(img);

		// A thumbnail for a record that was already selected replaces the old entry in the panel's
		// selection and is marked selected, so the selection keeps pointing at live components.
		if (parentWindow.selectionContains(img)) {

			parentWindow.resetSelection(img);
			img.select(true);
		}

		imageCount++;

		img.validate();

		return img;
	}


	public void selectAllThumbnails(boolean selected) {

		for (int tmpIdx = 0; tmpIdx < entityImages.size(); tmpIdx++) {

			EntityThumbnail currThumb = (EntityThumbnail)entityImages.elementAt(tmpIdx);

			// Removed first so that selecting an already selected thumbnail does not add it to the
			// selection twice.
			parentWindow.removeSelection(currThumb);

			if (selected) {

				parentWindow.addSelection(currThumb);
			}

			currThumb.select(selected);
		}

		parentWindow.refreshSelectedRecordsLabel();
	}


	/**
	 * Only marks thumbnails as selected; unlike selectAllThumbnails it neither updates the parent
	 * selection nor refreshes the label.
	 */
	public void selectEverything() {

		for (int tmpIdx = 0; tmpIdx < entityImages.size(); tmpIdx++) {

			EntityThumbnail currThumb = (EntityThumbnail)entityImages.elementAt(tmpIdx);

			currThumb.select(true);
		}
	}


	public void deselectAllThumbnails() {

		for (int tmpIdx = 0; tmpIdx < entityImages.size(); tmpIdx++) {

			EntityThumbnail currThumb = (EntityThumbnail)entityImages.elementAt(tmpIdx);

			currThumb.select(false);
		}

		parentWindow.refreshSelectedRecordsLabel();
	}


	public synchronized int getLoadingCount() {

		return loadingCount;
	}


	/**
	 * Starts at most one load per call: the first thumbnail whose load has not started. Does
	 * nothing once every thumbnail has started, so callers can poll it repeatedly.
	 */
	public synchronized void loadNextImage() {

		Object tmpURL = null;

		for (int tmpIdx = 0; tmpIdx < entityImages.size(); tmpIdx++) {

			EntityThumbnail img = (EntityThumbnail)entityImages.elementAt(tmpIdx);

			if (!img.isLoadStarted()) {

				loadingCount++;

				img.startLoading();

				return;
			}
		}
	}


	public synchronized void finishedLoadingImage() {

		// Never drops below zero, so a finish reported after stopLoadingImages reset the count
		// leaves it at zero.
		if (loadingCount > 0) {

			loadingCount--;
		}
	}


	public void stopLoadingImages() {

		for (int tmpIdx = 0; tmpIdx < entityImages.size(); tmpIdx++) {

			((EntityThumbnail)entityImages.elementAt(tmpIdx)).stopLoading();
		}

		// Reset outright rather than waiting for finish callbacks; late finishedLoadingImage calls
		// are absorbed by the zero guard.
		loadingCount = 0;
	}


	/**
	 *  Removes all the thumbnails in the ThumbnailViewer.
	 */
	public void removeAllThumbnails() {

		// Loads are stopped before the thumbnails are dropped so no running load outlives its
		// component.
		stopLoadingImages();

		internalPanel.removeAll();

		repaint();

		for (int tmpIdx = 0; tmpIdx < entityImages.size(); tmpIdx++) {

			// Selected thumbnails are not flushed because the parent panel's selection still holds
			// them.
			if (!((EntityThumbnail)entityImages.elementAt(tmpIdx)).isSelected()) {

				((EntityThumbnail)entityImages.elementAt(tmpIdx)).flush();
			}
		}

		entityImages.removeAllElements();

		imageCount = 0;
	}


	public void thumbnailSelected(EntityThumbnail entityThumbnail) {

		parentWindow.addSelection(entityThumbnail);

		parentWindow.refreshSelectedRecordsLabel();
	}


	public void thumbnailDeselected(EntityThumbnail entityThumbnail) {

		parentWindow.removeSelection(entityThumbnail);

		parentWindow.refreshSelectedRecordsLabel();
	}


	public ThumbnailViewPanel getThumbnailViewPanel() {

		return parentWindow;
	}
}
