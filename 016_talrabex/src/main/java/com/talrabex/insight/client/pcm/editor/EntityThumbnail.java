package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.CommandTimer;
import com.talrabex.insight.client.FocusableTextArea;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.entitymediamap.MediaThumbnail;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.pcm.PersonalCollectionsThumbnailViewerModel;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.MediaSearchResult;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** Thumbnail used to show a Combined data thumbnail in the thumbnail viewer */
public class EntityThumbnail extends Thumbnail
													   implements EntityKey, MouseListener, ActionListener, PopupMenuListener
{
	/** Prints debug info. */
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	/** Prints debug info at the given level. */
	public static void debugOut(String message, int type)
	{
		Debug.debugOut("EntityThumbnail: " + message, type);
	}

	public static final String COMMAND_EDIT_SELECTION = "command-context-menu-edit";
	public static final String COMMAND_MEDIA_PLAYBACK = "command-context-menu-playback-";
	public static final String COMMAND_SWITCH_THUMBNAIL = "command-context-menu-switch-";
	public static final String COMMAND_XML_EXPORT = "command-context-menu-xlm-export";
	public static final String COMMAND_PRINT_RECORD = "command-print-record";
	/**
	 * Used to represent an empty border in the edit textAreas.
	 */
	public static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);

	/** The object that defines the location of this thumbnail in the database, ect. */
	protected EntitySearchResult esr = null;

	/**
	 * Vector of ImageFiles which represent the thumbnail files for this thumbnail.
	 */
	protected List thumbFiles = new Vector(0);

	/**
	 * Panel containing text fields for the captions displayed with the image.
	 */
	protected JPanel informationText;

	/**
	 * Vector of media thumbnails for this thumbnail icon
	 */
	protected Vector thumbnails = new Vector(0);

	/**
	 * Reference to current media thumbnail.
	 */
	protected MediaThumbnail currentMediaThumb;

	/** Denotes if the combode data thumbnail is selected. */
	protected boolean selected = false;

	/**
	 * Object used to sort and filter thumbnails for the viewer panel
	 */
	protected PersonalCollectionsThumbnailViewerModel thumbnailViewer = null;

	/** Statues of the start loaed button. True if it has been pressed or false otherwise. */
	protected boolean startedLoading = false;

	/**
	 * boolean flag to determine wether to display the capion data with thumbnail image
	 */
	protected boolean displayCaptionData = false;

	/**
	 * boolean flag, if <code>isClickable</code> is false,
	 * then the thumbnail content is only informational, such as occurs in the preview
	 * panel of the viewer panel
	 */
	protected boolean isClickable = true;

	/**
	 * Media index for which thumbnail to display
	 */
	protected int mediaIndex = 0;

	/**
	 * DB Search result representing the thumbnail of this object
	 */
	protected EntitySearchResult searchResult = null;

	/**
	 * flag that tells if the image should be shown or not in this thumbnail
	 */
	protected boolean showImage = true;

	/** Collection this thumbnail belongs to. */
	private TrinityCollectionInfo tci;

	/**
	 * Creates a thumbnail for the given search result in the given collection.
	 */
	public EntityThumbnail(TrinityCollectionInfo tci, EntitySearchResult searchResult)
	{
		this(searchResult, null, null, true, true, tci);
	}

    /**
	 * Creates a thumbnail for the given search result.
	 */
    public EntityThumbnail(EntitySearchResult searchResult, PersonalCollectionsThumbnailViewerModel parent)
	{
        this(searchResult, parent, null, true);
    }

	/**
	 * Creates a thumbnail for the given search result.
	 */
    public EntityThumbnail(EntitySearchResult searchResult, PersonalCollectionsThumbnailViewerModel parent, boolean showCaptions, boolean showImage)
	{
		 this(searchResult, parent, null, showCaptions, showImage);
    }

	/**
	 * Creates a thumbnail for the given search result.
	 */
    public EntityThumbnail(EntitySearchResult searchResult, PersonalCollectionsThumbnailViewerModel parent, boolean showCaptions)
	{
		 this(searchResult, parent, null, showCaptions);
    }

	/**
	 * Creates a thumbnail for the given search result.
	 */
    public EntityThumbnail(EntitySearchResult searchResult, PersonalCollectionsThumbnailViewerModel parent, Vector mediaThumbCopies, boolean showCaptions)
	{
		 this(searchResult, parent, mediaThumbCopies, showCaptions, true);
    }

	/**
	 * Creates a thumbnail for the given search result.
	 */
    public EntityThumbnail(EntitySearchResult searchResult, PersonalCollectionsThumbnailViewerModel parent, Vector mediaThumbCopies, boolean showCaptions, boolean showImage)
	{
		 this(searchResult, parent, mediaThumbCopies, showCaptions, showImage, null);
    }

	/**
	 * This is the full constructor that initilizes the thumbnail.
	 */
    public EntityThumbnail(EntitySearchResult searchResult, PersonalCollectionsThumbnailViewerModel parent, Vector mediaThumbCopies, boolean showCaptions, boolean showImage, TrinityCollectionInfo useTCI)
	{
        // getCaptionData is called on searchResult before any null check, so a null search result
        // fails here; every other constructor funnels into this one.
        super(searchResult.getCaptionData());

		 // An explicit collection wins over the parent's; with both null, tci stays null and is
		 // passed on to every MediaThumbnail and to launchCollection.
		 if (useTCI != null)
			 tci = useTCI;
		 else if (parent != null)
			 tci = parent.getCollectionParameters().getCollectionBuildingObject().getTCI();

		// initialize variables
		esr = searchResult;
        thumbnailViewer = parent;
		displayCaptionData = showCaptions;
		this.showImage = showImage;
		this.searchResult = searchResult;

		// set up background panel
        informationText = new JPanel(new BorderLayout(0, 0));
        informationText.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		//create text fields for caption data
		Font textFieldFont = CollectionConfiguration.SMALL_FONT;
		StringBuffer thumbCaption = new StringBuffer();
		String[] captions = getCaptions();
		for (int i = 0; captions != null && i < captions.length; i++)
		{
			// Separates captions with a newline; embedded newlines inside a caption are flattened
			// to spaces so each caption takes exactly one line.
			if (i > 0 || thumbCaption.length() > 0)
				thumbCaption.append("\n");
			thumbCaption.append(InsightUtilities.replaceSubstrings(captions[i], "\n", " "));
		}

		JTextArea captionArea = new FocusableTextArea(thumbCaption.toString());
		captionArea.setOpaque(false);
		captionArea.setEditable(false);
		captionArea.setBorder(this.EMPTY_BORDER);
		captionArea.setForeground(CollectionConfiguration.TEXT_COLOR);
		captionArea.setFont(textFieldFont);
		captionArea.setCaretPosition(0);

		// add captions to information text panel
		informationText.add(captionArea, BorderLayout.CENTER);

		// Copies passed in are used as they are, so thumbFiles is rebuilt from them to keep
		// thumbFiles and thumbnails index-aligned.
		if (mediaThumbCopies != null)
		{
			thumbnails = mediaThumbCopies;

			// pull out the thumbFiles from the media thumbnails
			thumbFiles = new Vector(thumbnails.size());
			for (int i = 0; i < thumbnails.size(); i++)
			{
				thumbFiles.add( ( (MediaThumbnail)thumbnails.get(i) ).getImageFile() );
			}
		}
		else
		{
			// icons have not been passed to us, so create new icons
			thumbFiles = searchResult.getThumbnailFiles();
			thumbnails = new Vector();
			// Both branches below add exactly one placeholder, so thumbnails is never empty
			// afterwards and the get(0) further down cannot fail for a result with no files.
			if (InsightUtilities.isEmpty(thumbFiles))
			{
				MediaThumbnail mediaThumb;

				// there are no thumbnail files,
				// display a no image thumbnail instead
				if (showImage)
				{
					mediaThumb = new MediaThumbnail(tci, esr, null, new MediaSearchResult(new ImageFile(new Dimension(0,0), 0, "", 0, 1)));
					mediaThumb.setDisplayMediaIDLabel(false);
				}
				else
				{
					// add a fake thumbnail onto the end, this will allow for the caption
					// to stand to the right
					mediaThumb = new MediaThumbnail(tci, esr, new ImageFile(new Dimension(0,0), 0, "", 0, 1), false, informationText);
					// In the image-less case the caption panel is handed to the placeholder, so
					// the caption area itself must forward presses to this thumbnail's
					// mousePressed.
					captionArea.addMouseListener(this);
					mediaThumb.setDisplayMediaIDLabel(false);
				}
				mediaThumb.stopLoading();
				thumbnails.add(mediaThumb);
			}
			else
			{
				// create a media thumbnail for each thumbnail file
				for (int i = 0; thumbFiles != null && i < thumbFiles.size(); i++)
				{
					MediaThumbnail mediaThumb = new MediaThumbnail(tci, esr, null, new MediaSearchResult((ImageFile)thumbFiles.get(i)));
					mediaThumb.setDisplayMediaIDLabel(false);
					thumbnails.add(mediaThumb);
				}
			}
		}

		setLayout(new BorderLayout());
		// The first media thumbnail is shown initially, matching mediaIndex of 0.
		currentMediaThumb = (MediaThumbnail)thumbnails.get(0);
		add(currentMediaThumb, BorderLayout.NORTH);

		if (displayCaptionData)
		{
			// Caption width is pinned to the media thumbnail's width, and min and max are fixed to
			// the same size so the layout cannot stretch or shrink it.
			informationText.setPreferredSize(new Dimension(currentMediaThumb.getWidth(), informationText.getPreferredSize().height)); // reset size
			informationText.setSize(informationText.getPreferredSize());
            informationText.setMinimumSize(informationText.getSize());
            informationText.setMaximumSize(informationText.getSize());
			informationText.doLayout();
			add(informationText, BorderLayout.CENTER);
		}

		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        setOpaque(false);
		setSize(getPreferredSize());
		addMouseListener(this);

		// Pushes the unselected state down to every media thumbnail so their look matches the
		// selected flag from the start.
		select(false);
	}


	@Override
	public void addNotify()
	{
		super.addNotify();
		// Re-adds the current media thumbnail, which removeNotify takes out; a MediaThumbnail
		// shared with a copy can only sit in one parent at a time.
		add(currentMediaThumb, BorderLayout.NORTH);
	}

	@Override
	public void removeNotify()
	{
		super.removeNotify();
		if (currentMediaThumb != null)
			remove(currentMediaThumb);
	}


	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof EntityThumbnail)
		{
			EntityThumbnail et = (EntityThumbnail)obj;
			// Equality is by entity key only, so two thumbnails showing different media of the
			// same entity are equal; hashCode is not overridden to match.
			return getEntityKeyString().equals(et.getEntityKeyString());
		}
		return super.equals(obj);
	}

	public EntityThumbnail getCopy()
	{
		// -1 is outside any valid index, so this copies every media thumbnail.
		return getCopy(-1);
	}

	/**
	 * Returns a copy of this EntityThumbnail.  This copy will have all the same data as the current
	 * thumbnail, however, the copy will have the clickable flag turned off.
	 *
	 * @param idx - index of the media thumbnail icon to get the copy of,
	 *              if invalid index passed in, then copies of all media thumbnails
	 *              will be returned within this entity thumbnail copy
	 */
	public EntityThumbnail getCopy(int idx)
	{
		Vector mediaThumbCopies;
		if (idx >= 0 && idx < thumbnails.size())
		{
			mediaThumbCopies = new Vector(1);
			mediaThumbCopies.add(((MediaThumbnail)thumbnails.get(idx)).getCopy());
		}
		else
		{
			// copy over all the media thumbnails
			mediaThumbCopies = new Vector(thumbnails.size());
			for (int i = 0; i < thumbnails.size(); i++)
				mediaThumbCopies.add(((MediaThumbnail)thumbnails.get(i)).getCopy());
		}
		// Copies never show captions and are made non-clickable, so presses on them neither select
		// nor open a context menu.
		EntityThumbnail copy = new EntityThumbnail(esr, thumbnailViewer, mediaThumbCopies, false, showImage, tci);
		copy.setClickable(false);
		return copy;
	}

	/**
	 * Returns index of currently shown media thumbnail
	 */
	public int getMediaIndex() {
		return mediaIndex;
	}

	/**
	 * Sets the media thumbnail to display
	 */
	public void setMediaIndex(int index)
	{
		// don't do anything if already there
		if (index != mediaIndex && index >= 0 && index < getMediaCount())
		{
			mediaIndex = index;
			remove(currentMediaThumb);
			currentMediaThumb = (MediaThumbnail)thumbnails.get(mediaIndex);
			add(currentMediaThumb, BorderLayout.NORTH);
			doLayout();
			repaint();
		}
	}

	/**
	 * Returns number of media thumbnails in this entity thumbnail
	 */
	public int getMediaCount()
	{
		// A placeholder-only thumbnail reports 0 here even though thumbnails holds one entry.
		if (searchResult.getThumbnailFiles() != null)
			return searchResult.getThumbnailFiles().size();
		else
			return 0;
	}

	/** Returns the media workspace of the current collection **/
	public MediaWorkspace getMedeWorkspace()
	{
		// find the media workspace
		MediaWorkspace ws = null;
		try
		{
			// Any failure reaching the workspace is swallowed and yields null; callers must check
			// for it.
			ws = InsightConstants.main.getMediaWorkspace();
		}
		catch(Exception e){}

		return ws;
	}
	/**
	 * Returns vector of caption fields for this thumbnail
	 */
	public List getCaptionFields()
	{
		if (thumbnailViewer != null)
			return thumbnailViewer.getCaptionFields();
		else
			return null;
	}

	// does nothing for this thumbnail
 	public void flushImage() { }

	/** Removes thumbnail listeners **/
	public void flushListeners()
	{
		informationText.removeMouseListener(this);
	}

	/** Removes thumbnail listeners and flushes the image **/
	public void flush()
	{
		flushListeners();
		flushImage();
	}

	/**
	 * Sets boolean flag to determine wether to display captions with icon
	 */
	public void showCaptionData(boolean show)
	{
		displayCaptionData = show;
	}

	/**
	 * Sets the the flag that determines if the thumbnail can be
	 * selected and editted by user input
	 */
	public void setClickable(boolean clickable)
	{
		isClickable = clickable;
	}

	/**
	 * Returns if the thumbnails start loading button has been pressed.
	 *
	 * @return True if the thumbnail has been told to start loading its image.
	 */
	public boolean isLoadStarted()
	{
		return startedLoading;
	}

	/** Does nothing for this thumbnail. **/
	public void startLoading()
	{
	}

	/** Does nothing for this thumbnail. **/
	public void stopLoading()
	{
	}

	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		debugOut("Received command: " + command);

		if (command.startsWith(COMMAND_SWITCH_THUMBNAIL))
		{
			// idea is to change image depending on index in thumbFiles
			int requestedThumbnailIndex = Integer.parseInt(command.substring(COMMAND_SWITCH_THUMBNAIL.length()));
			// Only the upper bound is checked here; a negative index or a non-numeric suffix is
			// caught in setMediaIndex or throws NumberFormatException respectively.
			if (requestedThumbnailIndex < thumbFiles.size())
				setMediaIndex(requestedThumbnailIndex);
		}
		else if (command.equals(COMMAND_EDIT_SELECTION))
		{
		}
		else if (command.startsWith(COMMAND_MEDIA_PLAYBACK))
		{
			// meaning command playback
			bringIntoMedeWorkspace(false);
		}
		else if (command.equals(COMMAND_PRINT_RECORD))
		{
		}
	}

	public void select(boolean state)
	{
		selected = state;
		for (int i = 0; thumbnails != null && i < thumbnails.size(); i++)
			((MediaThumbnail)thumbnails.get(i)).setSelected(state);
	}

	public boolean isSelected()
	{
		return selected;
	}

	/**
	 * Constructs and returns a menu for use with right clicks as combineddata
	 * thumbnail context menu.
	 *
	 * @return JPopupMenu for this thumbnail
	 */
	protected JPopupMenu getContextMenu()
	{
		JPopupMenu contextMenu = new JPopupMenu();

		contextMenu.addPopupMenuListener(this);

		// Thumbnails built without a parent viewer have no manually selected entities.
		List manuallySelectedEntities = (thumbnailViewer == null) ? null : thumbnailViewer.getThumbnailViewPanel().getManuallySelectedEntityKeys();
		if (InsightUtilities.isNonEmpty(manuallySelectedEntities))
		{

		}

		if (InsightUtilities.isNonEmpty(thumbFiles))
		{

		}

		return contextMenu;
	}

	/**
	 * Creates and formats a menu item
	 */
	public JMenuItem createThumbnailMenuItem(String text, String command, ActionListener al)
	{
		JMenuItem menuItem = new JMenuItem(text);
		menuItem.setActionCommand(command);
		menuItem.addActionListener(al);
		return menuItem;
	}

	public int getEntityTypeID()
	{
		return esr.getEntityTypeID();
	}
	public long getEntityID()
	{
		return esr.getEntityID();
	}
	public String getEntityKeyString()
	{
		return esr.getEntityKeyString();
	}
	public String getInstitutionID()
	{
		return esr.getInstitutionID();
	}
	public String getCollectionID()
	{
		return esr.getCollectionID();
	}
	public String getVCID()
	{
		return esr.getVCID();
	}
	public String toKeyString()
	{
		return esr.toKeyString();
	}

	public long getObjectID()
	{
		return esr.getEntityID();
	}

	public long getImageID()
	{
		try
		{
			// Falls back to -1 when thumbFiles is null or the index is out of range, for example
			// for a placeholder-only thumbnail.
			ImageFile iFile = (ImageFile)thumbFiles.get(getMediaIndex());
			return iFile.imageID;
		}
		catch (Exception e)
		{}
		return -1;
	}

	public int getMediaType()
	{
		try
		{
			ImageFile iFile = (ImageFile)thumbFiles.get(getMediaIndex());
			return iFile.mediaType;
		}
		catch (Exception e)
		{}
		// Same fallback as getImageID, but the default media type returned is 1.
		return 1;
	}

	public boolean isMultiview()
	{
		return false;
	}
	public boolean isMultipage()
	{
		return false;
	}

	public ImageIcon getThumbnailImage()
	{
		try
		{
			return ((MediaThumbnail)thumbnails.get(getMediaIndex())).getThumbnailImage();
		}
		catch (Exception e)
		{}
		return InsightConstants.NO_IMAGE;
	}

	/**
	 * Checks type of mouse command: right click (invoke context menu) or double click
	 * (bring into the media workspace). Any other click toggles the selection.
	 */
	public void mousePressed(MouseEvent e)
	{
		// A double click opens the workspace even on a non-clickable copy; the first press of that
		// double click has already toggled the selection.
		if (e.getClickCount() == 2)
		{
			// bring this into the media workspace
			bringIntoMedeWorkspace(false);
		}
		else if (isClickable)
		{
			if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK)
			{
				JPopupMenu contextMenu = getContextMenu();
				if (contextMenu != null)
					contextMenu.show(e.getComponent(), e.getX(), e.getY());
			}
			else
			{
				// toggle select color
				select(!isSelected());

				// since thumbnail has been toggled, notify parent, if there is one
				if (thumbnailViewer != null)
				{
					if (isSelected())
						thumbnailViewer.thumbnailSelected(this);
					else
						thumbnailViewer.thumbnailDeselected(this);
				}
			}
		}
	}

	public void mouseClicked(MouseEvent e)
	{

	}

	public void mouseReleased(MouseEvent e)
	{

	}

	public void mouseEntered(MouseEvent e)
	{
		if (e.getSource() instanceof JMenuItem)
		{
			// context menu item for submenu list
			JMenuItem menuItem = (JMenuItem)e.getSource();
			String command = menuItem.getActionCommand();

			if (command.startsWith(COMMAND_MEDIA_PLAYBACK))
			{
				try
				{
					// Hovering a playback menu item previews that media by switching the shown
					// index; a malformed suffix is ignored.
					int requestedThumbIdx = Integer.parseInt(command.substring(COMMAND_MEDIA_PLAYBACK.length()));
					if (requestedThumbIdx >= 0 && requestedThumbIdx < thumbFiles.size())
					{
						setMediaIndex(requestedThumbIdx);
					}
				}
				catch (Exception exc) {}
			}
		}
	}

	public void mouseExited(MouseEvent e)
	{

	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{

	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{

	}

	public void popupMenuCanceled(PopupMenuEvent e)
	{
	}


	/**
	 * Puts this EntityThumbnail instance into the Media Workspace
	 *
	 * @param multiple - not used
	 */
	public void bringIntoMedeWorkspace(boolean multiple)
	{
		// Nothing is added unless the collection launches, since the workspace may not exist
		// before that.
		if (!InsightConstants.main.launchCollection(tci))
		{
			debugOut("Could not launch the collection");
			return;
		}

		// workspace should now exist; go to it
		InsightConstants.main.goToMediaWorkspace();
		InsightConstants.main.getMediaWorkspace().repaint();

		// find the media workspace
		MediaWorkspace workspace = getMedeWorkspace();
		if (workspace != null)
		{
			// The copy is taken on the calling thread, before the background thread starts, so it
			// reflects the media index at the time of the request.
			final EntityThumbnail entityThumbCopy = getCopy(getMediaIndex());
			Runnable r = new Runnable()
			{
				public void run()
				{
					// add media thumbnail to workspace
					getMedeWorkspace().addMedia(entityThumbCopy,
								CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);

					// Load workspace medeObjects. Delay of 300 repeat=false
					CommandTimer timer = new CommandTimer(300, (Insight)InsightConstants.main, "workspace-load-images");
					timer.setRepeats(false);
					timer.start();
				}
			};
			Thread t = new Thread(r, "EntityThumbnail bringIntoMedeWorkspace");
			t.start();
		}
	}

	public Vector getThumbnailFiles()
	{
		// Fails with ClassCastException if the search result supplied a List that is not a Vector.
		return (Vector)thumbFiles;
	}

	public MediaThumbnail getCurrentMediaThumb() {
		return currentMediaThumb;
	}
}
