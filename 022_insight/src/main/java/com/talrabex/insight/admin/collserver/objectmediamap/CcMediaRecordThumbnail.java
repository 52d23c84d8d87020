/*
 * Shows one medium as a fixed 96x96 tile in the object/media mapping editor and handles its
 * selection colours, right-click menu and deferred image loading. The tile first shows the
 * filename as text. addNotify hands it to the editor's load manager, and setThumbnailImage later
 * replaces the text with the loaded icon. removeNotify takes it back out of that queue and may
 * flush the image. select and the popup callbacks set the flags that drawSelected turns into
 * border and colours, and menu commands are passed to the owning editor component.
 */
package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.manytomanymap.ManyToManyMapController;
import com.talrabex.insight.admin.manytomanymap.MappedThumbnail;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
*  UI representation of a medium in the object/media mapping editor.
*/
public class CcMediaRecordThumbnail extends MappedThumbnail
											implements PopupMenuListener, ActionListener
{
	public static final Border UNSELECTED_BORDER = BorderFactory.createLineBorder(Color.gray, 1);
	public static final Border SELECTED_BORDER = BorderFactory.createLineBorder(Color.white, 1);
	public static final Color SELECTED_BKG_COLOR = Color.blue;
	/**
	 * Alpha is 100 of 255, so the tint that coloredLens lays over the picture leaves the picture
	 * visible.
	 */
	public static final Color SELECTED_LENS_COLOR = new Color(0, 0, 255, 100);
	public static final Border ANCHOR_BORDER = BorderFactory.createLineBorder(Color.white, 1);
	public static final Color ANCHOR_BKG_COLOR = Color.red;
	public static final Color ANCHOR_LENS_COLOR = new Color(255, 0, 0, 100);
	public static final Border RIGHT_CLICK_BORDER = BorderFactory.createLineBorder(MetalLookAndFeel.getPrimaryControl(), 1);

	public static final String COMMAND_VIEW_LARGER_IMAGE = "command-view-larger-image";
	public static final String COMMAND_DELETE_IMAGE = "command-delete-image";

	protected CcObjectMediaMappingEditComponent objImgMappingController;
	protected CcMediaRecord imageRecord;

	protected JLabel thumbnail;
	protected JPanel coloredLens;

	protected boolean isSelected = false;
	protected boolean isAnchor = false;
	protected boolean isRightClicked = false;
	/**
	 * Set by startLoading or stopLoading and never cleared in this class; once it is true, neither
	 * addNotify nor the load manager queues this tile again.
	 */
	protected boolean startedLoading = false;

	public static void debugOut(String mess) { debugOut(mess, Debug.MEDIUM); }
	public static void debugOut(String mess, int debugLevel)
	{
		Debug.debugOut("CcMediaRecordThumbnail: " + mess, debugLevel);
	}

	public CcMediaRecordThumbnail(ManyToManyMapController m2mController, CcMediaRecord imageRecord)
	{
		super(m2mController);

		objImgMappingController = (CcObjectMediaMappingEditComponent)m2mController;
		this.imageRecord = imageRecord;

		// With no layout manager, the BorderLayout constraints given to add have no effect, and
		// doLayout places both children.
		setLayout(null);

		setSize(96, 96);
		// Minimum, maximum and preferred sizes all equal 96x96, so containers cannot stretch or
		// squeeze the tile.
		setMaximumSize(getSize());
		setMinimumSize(getSize());
		setPreferredSize(getSize());

		// Added first, so at index 0 it is painted above the label and tints the image.
		coloredLens = new JPanel();
		coloredLens.setOpaque(false);
		add(coloredLens, BorderLayout.CENTER);

		thumbnail = new JLabel(imageRecord.getImageFilename());
		thumbnail.setVerticalAlignment(SwingConstants.CENTER);
		thumbnail.setHorizontalAlignment(SwingConstants.CENTER);
		add(thumbnail, BorderLayout.CENTER);

		setToolTipText("" + getImageID());

		drawSelected();
	}

	public void doLayout()
	{
		Insets i = getInsets();
		int width = (getWidth() - i.left - i.right);
		int height = (getHeight() - i.top - i.bottom);
		// Lens and label share the area inside the border; with the 1-pixel line borders that is
		// 94x94.
		coloredLens.setBounds(i.left, i.top, width, height);
		thumbnail.setBounds(i.left, i.top, width, height);
		thumbnail.doLayout();
	}

	public long getImageID() { return imageRecord.getImageID(); }
	public String getImageUrl() { return imageRecord.getImageUrl(); }
	public CcMediaRecord getImageRecord() { return imageRecord; }

	public String toString()
	{
		return "Medium " + getImageID() + "";
	}



	// ThumbnailLoadManager API stuff
	public boolean isLoadStarted() { return startedLoading; }
	public synchronized boolean startLoading()
	{
		// Synchronized so that when loader threads race, only the first caller gets true and
		// claims the load.
		if (!isLoadStarted())
		{
			startedLoading = true;
			return true;
		}
		return false;
	}
	public void stopLoading()
	{
		 startedLoading = true;
	}

	public void addNotify()
	{
		super.addNotify();

		if (!isLoadStarted())
		{
			// The tile is queued only while no load has begun, and the manager also drops
			// duplicates.
			objImgMappingController.getLoadManager().addThumbnail(this);
		}
	}

	public void removeNotify()
	{
		super.removeNotify();

		// The tile is dequeued each time it leaves the hierarchy; the controller decides whether
		// the image is flushed too.
		objImgMappingController.getLoadManager().removeThumbnail(this);

		if (objImgMappingController.flushThumbnails()) { flush(); }
	}



	// ThumbnailLoadManager API stuff
	public void setThumbnailImage(ImageIcon icon)
	{
		// A null or zero-sized icon leaves the filename text showing, but the tile is still
		// repainted.
		if ((icon != null) && (icon.getIconWidth() > 0) && (icon.getIconHeight() > 0))
		{
			thumbnail.setText("");
			thumbnail.setIcon(icon);
		}
		repaint();
	}

	public ImageIcon getThumbnailImage()
	{
		// Null until setThumbnailImage installs an icon, since the label starts with text only.
		return (ImageIcon)thumbnail.getIcon();
	}
	public Image getImageObject()
	{
		ImageIcon imgIcon = getThumbnailImage();
		return (imgIcon != null) ? imgIcon.getImage() : null;
	}

	public void flushImage()
	{
		Image image = getImageObject();
		// The shared NO_IMAGE placeholder from InsightAdministrator is never flushed here.
		if ((image != null) && (image != InsightAdministrator.NO_IMAGE.getImage()))
		{
			image.flush();
		}
	}

	public void flush()
	{
		flushImage();
	}

	// ActionListener methods
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		debugOut("Received command: " + command);
		// The command strings match those given to the popup items in getContextMenu, which
		// receive this object when they are created.
		if (command.equals(COMMAND_VIEW_LARGER_IMAGE))
		{
			((CcObjectMediaMappingEditComponent)controller).showThumbnailDetails(this);
		}
		else if (command.equals(COMMAND_DELETE_IMAGE))
		{
			((CcObjectMediaMappingEditComponent)controller).deleteImageRecord(this);
		}
	}

	// MouseListener methods
	public void mousePressed(MouseEvent e)
	{
		// make sure the press came from this thumbnail - this is important because
		// the user could be pressing over another thumbnail and dragging over this
		// one as well - we only want to alert this thumbnail if the user
		// actually pressed on it and not anything else
		//
		if (e.getComponent() == this)
		{
			// Only the right button opens the context menu, at the press point; other buttons go
			// to the inherited handler.
			if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
			{
				JPopupMenu popup = getContextMenu();
				if (popup != null)
				{
					popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
			else
			{
				super.mousePressed(e);
			}
		}
	}

	// PopupMenuListener methods
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		// The right-click border shows while the popup is open, and hiding or cancelling the popup
		// clears it.
		isRightClicked = true;
		drawSelected();
	}
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		isRightClicked = false;
		drawSelected();
	}
	public void popupMenuCanceled(PopupMenuEvent e)
	{
		isRightClicked = false;
		drawSelected();
	}

	public boolean isAnchor() { return isAnchor; }
	public boolean isSelected() { return isSelected; }
	public void select(boolean isSelected, boolean isAnchor)
	{
		this.isSelected = isSelected;
		this.isAnchor = isAnchor;
		drawSelected();
	}

	public Object getMapObject() { return getImageRecord(); }
	public boolean mapObjectEquals(Object obj)
	{
		// Uses CcMediaRecord.equals, so any record with the same image ID matches.
		return imageRecord.equals(obj);
	}

	protected JPopupMenu getContextMenu()
	{
		// A new menu is built on each right click, so the enabled states match the record at that
		// moment.
		JPopupMenu popup = new JPopupMenu();
		popup.addPopupMenuListener(this);

		JMenuItem largerImageItem = ((CcObjectMediaMappingEditComponent)controller).getServerNode().getAdminAccount().createPermittedServerMenuItem("View larger image", COMMAND_VIEW_LARGER_IMAGE, this);
		popup.add(largerImageItem);
		// The larger view is offered only for media type 1, and deletion only when the record has
		// a media batch.
		largerImageItem.setEnabled(imageRecord.getMediaType() == 1);

		JMenuItem deleteImageItem = ((CcObjectMediaMappingEditComponent)controller).getServerNode().getAdminAccount().createPermittedServerMenuItem("Delete medium", COMMAND_DELETE_IMAGE, this);
		popup.add(deleteImageItem);
		deleteImageItem.setEnabled(imageRecord.getMediaBatch() != null);

		return popup;
	}

	protected void drawSelected()
	{
		// Right-click takes precedence but only swaps the border, leaving background and lens as
		// the last selection set them.
		if (isRightClicked)
		{
			setBorder(RIGHT_CLICK_BORDER);
		}
		else if (isSelected)
		{
			if (isAnchor)
			{
				setBorder(ANCHOR_BORDER);
				setBackground(ANCHOR_BKG_COLOR);
				setOpaque(true);
				coloredLens.setBackground(ANCHOR_LENS_COLOR);
				coloredLens.setOpaque(true);
			}
			else
			{
				setBorder(SELECTED_BORDER);
				setBackground(SELECTED_BKG_COLOR);
				setOpaque(true);
				coloredLens.setBackground(SELECTED_LENS_COLOR);
				coloredLens.setOpaque(true);
			}
		}
		else
		{
			// The colours stay set but are no longer painted once opacity is off.
			setBorder(UNSELECTED_BORDER);
			setOpaque(false);
			coloredLens.setOpaque(false);
		}

		repaint();
	}
}
