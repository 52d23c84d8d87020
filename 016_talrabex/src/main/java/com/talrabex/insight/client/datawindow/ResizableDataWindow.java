/*
 * Shows descriptive data for one object and one of its media in an internal window: a
 * 74-pixel-square thumbnail label at the top and a DataWindowTabPanel filling the rest. Every
 * constructor funnels into the twelve-argument one, which builds the panel and then calls
 * updateInformation. That call stores the object IDs, then the media IDs and thumbnail, and
 * forwards each set to the tab panel, passing this window as the source. Because the content pane
 * has no layout manager, doLayout places both children by hand. The stored institution, collection
 * and VC IDs let the window act as a CollectionKey.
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

public class ResizableDataWindow extends InsightInternalWindow implements CollectionKey
{
	/**
	 * Title used when InsightConstants.USE_RESOURCE_BUNDLE is off; otherwise the
	 * T_DESCRIPTIVE_DATA key is used.
	 */
	public static final String TITLE = "Descriptive Data";

	public static final int DEFAULT_WIDTH = 276;
	public static final int DEFAULT_HEIGHT = 460;

	public static final Dimension DEFAULT_SIZE = new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
	/**
	 * Keeps the default width of 276 as the minimum, so only the height can shrink, down to 200.
	 */
	public static final Dimension MINIMUM_SIZE = new Dimension(DEFAULT_WIDTH, 200);


	//************************************************************************************************

	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	/**
	 * Prefixes the class name so output from this window can be told apart; the one-argument form
	 * uses level 2.
	 */
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("ResizableDataWindow: " + s, level);
	}

	//************************************************************************************************

	protected GroupWorkspace gWorkspace = null;
	protected MediaWorkspace mWorkspace = null;


	protected ImageIcon thumbnail;

	protected long objectID;
	protected long mediaID;
	protected int resolution;

	protected String institutionID;
	protected String collectionID;
	protected String vcID;

	protected Locale theLocale;

	protected CaptionListener captionListener;

	protected JLabel informationLabel = null;
	protected JLabel thumbnailLabel = null;

	protected DataWindowTabPanel dataContentPanel;

	/**
	 * Uses the group workspace's content pane as parent and passes no media workspace, so
	 * gWorkspace must not be null here.
	 */
	public ResizableDataWindow(long objectID, long mediaID, int resolution, String institutionID,
									String collectionID, String vcID, Locale theLocale,
									ImageIcon thumbImage, GroupWorkspace gWorkspace)
	{
		this(objectID, mediaID, resolution, institutionID, collectionID, vcID, theLocale,
			thumbImage, null, gWorkspace, gWorkspace.getContentPane(), true);
	}


	/**
	 * Takes resolution, IDs and locale from the viewer; the group workspace stays null.
	 */
	public ResizableDataWindow(long objectID, long mediaID, MediaViewer mediaViewer, ImageIcon thumbImage,
								MediaWorkspace mWorkspace, JDesktopPane parent)
	{
		this(objectID, mediaID, mediaViewer.getResolution(), mediaViewer.getInstitutionID(),
			mediaViewer.getCollectionID(), mediaViewer.getVCID(), mediaViewer.getMediaViewerLocale(),
			thumbImage, mWorkspace, null, parent, true);
	}

	public ResizableDataWindow(Thumbnail thumb, ImageIcon thumbImage,
								MediaWorkspace mediaWorkspace, JDesktopPane parent)
	{
		// A thumbnail carries no resolution, so -1 is passed in its place.
		this(thumb.getObjectID(), thumb.getImageID(), -1, thumb.getInstitutionID(),
			thumb.getCollectionID(), thumb.getVCID(), thumb.getThumbnailLocale(), thumbImage,
			mediaWorkspace, null, parent, true);
	}

	public ResizableDataWindow(long objectID, long mediaID, int resolution, String institutionID,
								String collectionID, String vcID, Locale theLocale,
								ImageIcon thumbImage, MediaWorkspace mWorkspace,
								GroupWorkspace gWorkspace, Container parent, boolean closable)
	{
		super(mWorkspace, "", true, true, false, false);

		this.mWorkspace = mWorkspace;
		this.gWorkspace = gWorkspace;

		isClosable = closable;
		this.theLocale = theLocale;
		// With a null layout, children keep whatever bounds doLayout gives them.
		getContentPane().setLayout(null);
		((JComponent)getContentPane()).setBorder(new EmptyBorder(0, 4, 0, 4));
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			setTitle(new ResourceBundleString[] {new KeyString("T_DESCRIPTIVE_DATA")});
		else
			setTitle(TITLE);

		// The panel must exist before updateInformation runs, since both update methods call into
		// it.
		getContentPane().add(dataContentPanel = new DataWindowTabPanel());
		setBorder(null);

		setSize(DEFAULT_SIZE);
		setMinimumSize(MINIMUM_SIZE);

		// At this point thumbnailLabel is still null, so the doLayout inside updateObjectData only
		// runs the superclass layout.
		updateInformation(objectID, mediaID, resolution, institutionID, collectionID, vcID, thumbImage);
	}


	public void updateInformation(MediaViewer mediaViewer, ImageIcon thumbImage)
	{
		updateInformation(mediaViewer.getObjectID(), mediaViewer.getImageID(), mediaViewer.getResolution(),
			mediaViewer.getInstitutionID(), mediaViewer.getCollectionID(), mediaViewer.getVCID(),
			thumbImage);
	}

	public void updateInformation(Thumbnail thumb, ImageIcon thumbImage)
	{
		updateInformation(thumb.getObjectID(), thumb.getImageID(), -1,
			thumb.getInstitutionID(), thumb.getCollectionID(), thumb.getVCID(), thumbImage);
	}

	public void updateInformation(long objectID, long mediaID, int resolution, String institutionID,
								String collectionID, String vcID, ImageIcon thumbImage)
	{
		// Object data goes first; updateMediaData then overwrites the same three IDs with
		// identical values.
		updateObjectData(objectID, institutionID, collectionID, vcID);
		updateMediaData(mediaID, resolution, institutionID, collectionID, vcID, thumbImage);
	}

	public void updateObjectData(long objectID, String institutionID, String collectionID, String vcID)
	{
		this.objectID = objectID;
		this.institutionID = institutionID;
		this.collectionID = collectionID;
		this.vcID = vcID;

		doLayout();
		// Passes this window and a null third argument; the panel reads the object through the
		// given ID and locale.
		dataContentPanel.updateObjectData(objectID, this, null, theLocale);
	}

	public void updateMediaData(long mediaID, int resolution, String institutionID,
								String collectionID, String vcID, ImageIcon thumbImage)
	{
		this.mediaID = mediaID;
		this.resolution = resolution;

		this.institutionID = institutionID;
		this.collectionID = collectionID;
		this.vcID = vcID;

		//set the thumbnail if available
		thumbnail = thumbImage;
		// Removes the old label so repeated updates never stack several thumbnails in the content
		// pane.
		if (thumbnailLabel != null)
			getContentPane().remove(thumbnailLabel);

		thumbnailLabel = new JLabel(thumbnail);
		thumbnailLabel.setVerticalAlignment(SwingConstants.CENTER);
		thumbnailLabel.setHorizontalAlignment(SwingConstants.CENTER);
		thumbnailLabel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		thumbnailLabel.setOpaque(true);
		// These bounds are provisional; doLayout moves the label to the inner-bounds origin at the
		// same 74 by 74 size.
		thumbnailLabel.setBounds(0, 0, 74, 74);
		getContentPane().add(thumbnailLabel);

		//possibly do bits of this in do layout
		getContentPane().repaint();
		doLayout();

		// Runs after doLayout so the panel already has its final bounds when it receives the media
		// data.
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
	 * Relies on thumbnailLabel being set, which holds once the constructor's updateMediaData has
	 * run.
	 */
	public void setDataThumbnail(ImageIcon thumbImage)
	{
		thumbnail = thumbImage;
		thumbnailLabel.setIcon(thumbnail);
	}

	public ImageIcon getDataThumbnail()
	{
		return thumbnail;
	}

	public void doLayout()
	{
		super.doLayout();

		// Skips placement until both children exist, as on the first updateObjectData call.
		if (thumbnailLabel != null && dataContentPanel != null)
		{
				Rectangle iBounds = SimpleComponent.getInnerBounds(getContentPane());
				Insets insets = getContentPane().getInsets();

				thumbnailLabel.setBounds(iBounds.x, iBounds.y, 74, 74);
				// Leaves a 20-pixel gap under the thumbnail; if iBounds.y is 0, the panel starts
				// at y 94.
				dataContentPanel.setLocation(iBounds.x, thumbnailLabel.getY() + thumbnailLabel.getHeight() + 20);
				// Fills to the bottom inset: with a content pane 430 high, a bottom inset of 0 and
				// y 94, the panel gets height 336.
				dataContentPanel.setSize(iBounds.width, getContentPane().getHeight() - insets.bottom - dataContentPanel.getY());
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
	 * Replaces a null VC ID with "NA" and keeps it, so toKeyString and later calls see the same
	 * value.
	 */
	public String getVCID()
	{
		if (vcID == null)
			vcID = "NA";
		return vcID;
	}

	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}
}
