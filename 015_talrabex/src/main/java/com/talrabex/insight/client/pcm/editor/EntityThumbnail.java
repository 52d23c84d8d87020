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
import java.awt.event.InputEvent;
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

public class EntityThumbnail
    extends Thumbnail
    implements EntityKey, MouseListener, ActionListener, PopupMenuListener
{
    // Action Commands
    public static final String COMMAND_PRINT_RECORD  = "command-print-record";
    public static final String COMMAND_EDIT_SELECTION      = "command-context-menu-edit";
    public static final String COMMAND_SWITCH_THUMBNAIL    = "command-context-menu-switch-";
    public static final String COMMAND_MEDIA_PLAYBACK = "command-context-menu-playback-";
    public static final String COMMAND_XML_EXPORT = "command-context-menu-xlm-export";
    public static final Border EMPTY_BORDER = new EmptyBorder(0,0,0,0);

    public static void debugOut(String msg)
    {
        debugOut(msg, 2);
    }
    public static void debugOut(String msg, int debugLevel)
    {
        Debug.debugOut("EntityThumbnail: " + msg, debugLevel);
    }

    /** Reference to the ESR this EntityThumbnail represents */
    protected EntitySearchResult esr = null;
    protected List thumbFiles = new Vector(0);
    protected JPanel informationText;
    /** Scaled thumbnails for all the media associated with the esr*/
    protected Vector thumbnails = new Vector(0);
    /** Reference to the current MediaThumbnail displayed*/
    protected MediaThumbnail currentMediaThumb;

    /** Indicates weither this EntityThumnail is selected or not*/
    protected boolean selected = false;

    /** Reference to the PCMThumbnailViewer consuming this EntityThumbnail */
    protected PersonalCollectionsThumbnailViewerModel thumbnailViewer = null;


    /** Indicates weither this LoadingThumnail has started loading or not */
    protected boolean startedLoading = false;

    /** indicates weither the object should display its caption data */
    protected boolean displayCaptionData = false;

    /** Indicates if this EntityThumbnail reponds to mouse events */
    protected boolean isClickable = true;

    /** The current media file this EntityThumbnail represents*/
    protected int mediaIndex = 0;

    /** a reference to our Entity search result */
    protected EntitySearchResult searchResult = null;

    /** Whether to show an image - false == just text */
    protected boolean showImage = true;

    /** the TCI of the entity search result, possibly different than the one in the thumbnailViewer */
    private TrinityCollectionInfo tci;

    public EntityThumbnail(TrinityCollectionInfo tci, EntitySearchResult esr)
    {
        this(esr, null, null, true, true, tci);
    }

    public EntityThumbnail(EntitySearchResult esr,
                           PersonalCollectionsThumbnailViewerModel pctv)
    {
        this(esr,pctv,null,true);
    }


    public EntityThumbnail(EntitySearchResult esr,
                            PersonalCollectionsThumbnailViewerModel pctv,
                            boolean displayCaptionData,
                            boolean showImage)
    {
        this(esr,pctv,null, displayCaptionData, showImage);
    }

    public EntityThumbnail(EntitySearchResult esr,
                            PersonalCollectionsThumbnailViewerModel pctv,
                            boolean displayCaptionData)
    {
        this(esr,pctv, null, displayCaptionData);
    }


    public EntityThumbnail(EntitySearchResult esr,
                           PersonalCollectionsThumbnailViewerModel pctv,
                           Vector thumbnails,
                           boolean displayCaptionData)
    {
        this(esr,pctv,thumbnails,displayCaptionData, true);
    }

    public EntityThumbnail(EntitySearchResult esr,
                           PersonalCollectionsThumbnailViewerModel pctv,
                           Vector thumbnails,
                           boolean displayCaptionData,
                           boolean showImage)
    {
        this(esr, pctv, thumbnails, displayCaptionData, showImage, null);
    }

    /**
     * Every other constructor funnels here. The collection info passed in wins, otherwise it is
     * read from the viewer; with both null it stays null and is handed on to the media thumbnails
     * as is.
     */
    public EntityThumbnail(EntitySearchResult esr,
			   PersonalCollectionsThumbnailViewerModel pctv,
			   Vector thumbnails,
			   boolean displayCaptionData,
			   boolean showImage,
			   TrinityCollectionInfo tci)
    {
		// esr must not be null: its caption data goes to the superclass before any other field is
		// set.
		super(esr.getCaptionData());

		if (tci != null)
			this.tci = tci;
		else if (pctv != null)
			this.tci = pctv.getCollectionParameters().getCollectionBuildingObject().getTCI();

		this.esr = esr;
		thumbnailViewer = pctv;
		this.displayCaptionData = displayCaptionData;
		this.showImage          = showImage;
		this.searchResult       = esr;

		// get the caption note, if any, to be used below
		//
		informationText = new JPanel(new BorderLayout(0,0)); 
		informationText.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);		    

		Font informationFont = CollectionConfiguration.SMALL_FONT;

		// concatenate all captions together into string separated by line breaks
		// (line breaks inside a single caption become spaces)
		//
		StringBuffer notesFromAllCaptions = new StringBuffer();
		String cnc[] = getCaptions(); // get caption note content

		// A null caption array yields an empty caption area rather than an exception.
		for (int i = 0; (cnc != null) && (i < cnc.length); i++)
		{
			// Captions are joined with one newline between them, and newlines inside a caption
			// become spaces, so {"a\nb", "c"} becomes "a b\nc".
			if (i > 0 || notesFromAllCaptions.length() > 0)
				notesFromAllCaptions.append("\n");

			notesFromAllCaptions.append(InsightUtilities.replaceSubstrings(cnc[i], "\n", " "));
		}

		JTextArea captionArea = new FocusableTextArea(notesFromAllCaptions.toString());
		captionArea.setOpaque(false);
		captionArea.setEditable(false);
		captionArea.setBorder(EMPTY_BORDER);
		captionArea.setForeground(CollectionConfiguration.TEXT_COLOR);
		captionArea.setFont(informationFont);
		captionArea.setCaretPosition(0);
		informationText.add(captionArea, BorderLayout.CENTER);

		// step 1: do we have thumbnail ImageFiles already?
		//
		if (thumbnails != null)
		{
			// Supplied media thumbnails are used as they are, not copied, and thumbFiles is
			// rebuilt from their image files so both lists keep the same order and size.
			this.thumbnails = thumbnails;
			thumbFiles = new Vector(this.thumbnails.size());

			for (int i=0; i < this.thumbnails.size(); i++)
				thumbFiles.add(((MediaThumbnail) this.thumbnails.get(i)).getImageFile());
		}

		// step 2: no thumbnails. Get acquainted with our ESR.
		//
		else
		{
			// Media count and the image and media type lookups read thumbFiles, so from here on it
			// follows the search result's own list.
			thumbFiles = esr.getThumbnailFiles();
			this.thumbnails = new Vector();

			// step 2a: ...but our esr is empty. Someone passed in an empty collection? So be it...
			//
			if (InsightUtilities.isEmpty(thumbFiles))
			{
				MediaThumbnail thumb = null;
				// An empty result still gets exactly one placeholder media thumbnail, because the
				// code below always takes element 0.
				if (showImage)
				{   //
					// The usual case with an image, using an empty placeholder image file.
					//
					thumb = new MediaThumbnail(this.tci, this.esr, null,
								new MediaSearchResult( new ImageFile ( new Dimension(0,0), 0, "", 0, 1 ) ));
					thumb.setDisplayMediaIDLabel(false);
				}
				else
				{
					thumb = new MediaThumbnail(this.tci, this.esr,
						new ImageFile ( new Dimension(0,0), 0, "", 0, 1 ), false, informationText);

		    		// In the text-only case the caption area is shown inside the media thumbnail,
		    		// so it needs this listener to pass on clicks.
		    		captionArea.addMouseListener(this);

					thumb.setDisplayMediaIDLabel(false);
				}

				// no image was included so tell the thumbnail that we are ready
				thumb.stopLoading();
				this.thumbnails.add(thumb);
			}

			// step 2b: we do have data in the ESR. Do the usual setup work
			//
			else
			{
				for (int i=0; (thumbFiles != null) && (i < thumbFiles.size()); i++)
				{
					MediaThumbnail mt = new MediaThumbnail(this.tci, this.esr, null,
							( new MediaSearchResult ( (ImageFile) thumbFiles.get(i) ) ) );

					mt.setDisplayMediaIDLabel(false);
					this.thumbnails.add(mt);
				}
			}
		}

		setLayout(new BorderLayout());
		// Assumes at least one thumbnail. A supplied empty vector makes this throw.
		currentMediaThumb = (MediaThumbnail)this.thumbnails.get(0);
		add(currentMediaThumb, BorderLayout.NORTH);

		// step 3: adjust our appearance depending on startup flags
		//
		if (this.displayCaptionData)
		{
			// The caption panel is pinned to the width of the current media thumbnail, keeping its
			// own preferred height, so the whole thumbnail keeps one column width.
			informationText.setPreferredSize(new Dimension(
			    currentMediaThumb.getWidth(),informationText.getPreferredSize().height));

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
		// Also clears the selection flag on every media thumbnail, including any that were
		// supplied already selected.
		select(false); // not selected, highlighted, or anything yet
    }

    public void addNotify()
    {
		super.addNotify();
		// Re-adds the current media thumbnail whenever this becomes displayable, undoing the
		// removal in removeNotify.
		add(currentMediaThumb, BorderLayout.NORTH);
    }

    public void removeNotify()
    {
		super.removeNotify();

		if (currentMediaThumb != null) remove(currentMediaThumb);
    }

    /**
     * Compairs this object with the given object
     * <p>This implementation is pretty week. The two objects
     * will compare as equal if one of the following is true
     * <li> The two objects have the same entity Key string
     * <li> The two objects are equal as defined by Object.equals
     *
     * @param test the object to test this object against.
     * @return true if this object is deemed "equal" to the given object
     */
    public boolean equals(Object test)
    {
        if (test instanceof EntityThumbnail)
        {
            EntityThumbnail testThumb = (EntityThumbnail) test;
            // Two thumbnails count as equal when their entity key strings match, whatever media
            // index each one shows.
            return getEntityKeyString().equals(testThumb.getEntityKeyString());
        }

        return super.equals(test);
    }


    public EntityThumbnail getCopy()
    {
        return getCopy(-1);
    }

    /**
     * Returns a copy of this thumbnail that only represents the media
     * found in this object at the given index, if index is given.  if
     * no index is given
     * (e.g. index < 0 || index >= thumbnails.size()) a fully representative copy is returned.
     *
     */
    public EntityThumbnail getCopy(int index)
    {
        Vector newThumbs = null;

        if(index >= 0 && index < thumbnails.size())
        {
            newThumbs = new Vector(1);
            newThumbs.add(((MediaThumbnail)thumbnails.get(index)).getCopy());
        }
        else
        {
            newThumbs = new Vector(thumbnails.size());

            for(int i = 0; i < thumbnails.size(); i++)
            {
                newThumbs.add(((MediaThumbnail)thumbnails.get(i)).getCopy());
            }
        }

        EntityThumbnail copy = new EntityThumbnail(esr,thumbnailViewer, newThumbs,false, showImage, tci);

        copy.setClickable(false);
        return copy;
    }

    /** Convenience for getting the current media file this ET represents*/
    public int getMediaIndex()
    {
        return mediaIndex;
    }


    /** Sets what media this entity thumb represents */
    public void setMediaIndex(int mediaIndex)
    {
        // Out-of-range or unchanged indexes are ignored. The range is taken from the search
        // result's file list, not from thumbnails.
        if (mediaIndex != this.mediaIndex && mediaIndex >= 0 && mediaIndex < getMediaCount())
        {
            this.mediaIndex = mediaIndex;
            remove(currentMediaThumb);

            currentMediaThumb = (MediaThumbnail) thumbnails.get(this.mediaIndex);

            add(currentMediaThumb, BorderLayout.NORTH);

            doLayout();
            repaint();
        }
    }

    /**
     * Returns the total number of media this EntityThumbnail represents
     */
    public int getMediaCount()
    {
        // Counts the search result's thumbnail files, so a placeholder-only thumbnail reports 0.
        if(searchResult.getThumbnailFiles() != null)
           return searchResult.getThumbnailFiles().size();
        else
           return 0;
    }

    /**
     * Returns null when the media workspace cannot be obtained, because any exception is
     * swallowed.
     */
    public MediaWorkspace getMedeWorkspace()
    {
        MediaWorkspace mw = null;
        try{
            mw = InsightConstants.main.getMediaWorkspace();
        }catch (Exception e){}
        return mw;
    }


    /**
     * Returns a list of CaptionField objects, or null if there is no thumbnail viewer.
     */
    public List getCaptionFields()
    {
        if(thumbnailViewer != null)
        {
            return thumbnailViewer.getCaptionFields();
        }
        return null;
    }


    public void flushImage()
    {
    }

    /** removes listeners from our media so we can be released*/
    public void flushListeners()
    {
		informationText.removeMouseListener(this);
    }

    public void flush()
    {
        flushListeners();
        flushImage();
    }

    public void showCaptionData(boolean showCaptions)
    {
        displayCaptionData = showCaptions;
    }

    public void setClickable(boolean isClickable)
    {
        this.isClickable = isClickable;
    }

    public boolean isLoadStarted()
    {
        return startedLoading;
    }

    public void startLoading(){}

    public void stopLoading(){}

    public void actionPerformed(ActionEvent evt)
    {
        String command = evt.getActionCommand();
        debugOut("Received command: " +command);

        // Switch the displayed Image
        if (command.startsWith(COMMAND_SWITCH_THUMBNAIL))
        {
            // The menu command carries the media index after the prefix, e.g.
            // "command-context-menu-switch-2" selects index 2. A suffix that is not a number
            // throws here.
            int selectedIndex =  Integer.parseInt(command.substring(COMMAND_SWITCH_THUMBNAIL.length()));

            if (selectedIndex < thumbFiles.size())
            {
                setMediaIndex(selectedIndex);
            }
        }

        // Edit the selected EntityThumbnails
        else if (command.equals(COMMAND_EDIT_SELECTION))
        {

        }
        // Bring the media associated with this EntityThumbnail into the media workspace.
        else if (command.startsWith(COMMAND_MEDIA_PLAYBACK))
        {
            bringIntoMedeWorkspace(false);
        }
        else if (command.equals(COMMAND_PRINT_RECORD))
        {

        }
    }


	public void select(boolean selected)
	{
		this.selected = selected;

		for (int i = 0; thumbnails != null && i < thumbnails.size(); i++)
			((MediaThumbnail) thumbnails.get(i)).setSelected(selected);
	}

    public boolean isSelected()
    {
        return selected;
    }

    /**
     * <p>Returns the JPopupMenu for this thumbnail.</p>
     * This method must return a valid JPopupMenu object.  It should
     * not return null.
     * @return JPopupMenu for this menu.
     */
    protected JPopupMenu getContextMenu()
    {
        JPopupMenu menu = new JPopupMenu();

        menu.addPopupMenuListener(this);

        // The viewer may be null for thumbnails built without one; then this check is skipped.
        if (thumbnailViewer != null && InsightUtilities.isNonEmpty(thumbnailViewer.getThumbnailViewPanel().getManuallySelectedEntityKeys()))
        {
        }

	    if (InsightUtilities.isNonEmpty(thumbFiles))
        {
        }

	    return menu;
    }

    public JMenuItem createThumbnailMenuItem(String text, String command, ActionListener listener)
    {
        JMenuItem menuItem = new JMenuItem(text);
        menuItem.setActionCommand(command);
        menuItem.addActionListener(listener);
        return menuItem;
    }

    public int getEntityTypeID() { return esr.getEntityTypeID(); }
    public long getEntityID() { return esr.getEntityID(); }
    public String getEntityKeyString() { return esr.getEntityKeyString(); }
    public String getInstitutionID() { return esr.getInstitutionID(); }
    public String getCollectionID() { return esr.getCollectionID(); }
    public String getVCID() { return esr.getVCID(); }
    public String toKeyString() { return esr.toKeyString(); }
    public long getObjectID() { return esr.getEntityID(); }

    /** The image id of the current image */
    public long getImageID()
    {
        try{
            // Falls back to -1 when there is no file at the current index.
            return ((ImageFile)(thumbFiles.get(getMediaIndex()))).imageID;
        }
        catch(Exception e){
            return -1;
        }
    }
    /** The media type of the current image */
    public int getMediaType()
    {
        try{
            return ((ImageFile)(thumbFiles.get(getMediaIndex()))).mediaType;
        }
        catch(Exception e){
            // Falls back to media type 1 when there is no file at the current index.
            return 1;
        }
    }
    public boolean isMultiview(){ return false;}
    public boolean isMultipage(){ return false;}
    /** Get the image for the current media index */
    public ImageIcon getThumbnailImage()
    {
        try
        {
            return ((MediaThumbnail) thumbnails.get(getMediaIndex())).getThumbnailImage();
        }
        catch(Exception e){ return InsightConstants.NO_IMAGE; }
    }


    ////////////////////////////////////////////////////////////////////////////
    /////////////////// Event handling methods /////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    public void mousePressed(MouseEvent me)
    {
	    // A double click opens the workspace even when the thumbnail is set not clickable.
	    if (me.getClickCount() == 2) bringIntoMedeWorkspace(false);
	    else if (isClickable)
        {
            // right mouse button shows the context menu
            if((me.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
            {
                JPopupMenu thumbMenu = getContextMenu();

                if (thumbMenu != null) thumbMenu.show(me.getComponent(), me.getX(), me.getY());
            }
            else
            {
            	select(!isSelected());

    	        // Each toggle is reported to the viewer, if there is one.
    	        if (thumbnailViewer != null)
    	        {
    	            if (isSelected()) thumbnailViewer.thumbnailSelected(this);
    	            else thumbnailViewer.thumbnailDeselected(this);
    	        }
        	}
    	}
    }

    public void mouseClicked(MouseEvent me)
    {

    }
    public void mouseReleased(MouseEvent me)
    {
    }
    public void mouseEntered(MouseEvent me)
    {
        // Hovering over a playback menu item whose command ends in an index shows that media in
        // advance. A bad index is ignored.
        if (me.getSource() instanceof JMenuItem)
        {
            String command = ((JMenuItem) me.getSource()).getActionCommand();

            if (command.startsWith(COMMAND_MEDIA_PLAYBACK))
            {
                try
                {
                    int selectedMediaIndex =Integer.parseInt(command.substring(COMMAND_MEDIA_PLAYBACK.length()));

                    if (selectedMediaIndex >= 0 && selectedMediaIndex < thumbFiles.size())
                    {
                        setMediaIndex(selectedMediaIndex);
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    public void mouseExited(MouseEvent me){}

    public void popupMenuWillBecomeVisible(PopupMenuEvent ppme)
    {
    }

	public void popupMenuWillBecomeInvisible(PopupMenuEvent ppme){}

    public void popupMenuCanceled(PopupMenuEvent ppme){}


    public void bringIntoMedeWorkspace(boolean showWorkspace)
    {
		// step 1: make sure the right collection is launched
		//
		if (!InsightConstants.main.launchCollection(tci))
		{
			debugOut("Could not launch the collection");
            return;
		}

		// step 2: go to the media workspace
		//
		InsightConstants.main.goToMediaWorkspace();
		InsightConstants.main.getMediaWorkspace().repaint();

		if (getMedeWorkspace() != null)
		{
            // The workspace gets a non-clickable copy of just the current media, not this
            // component, which stays in its viewer.
            final EntityThumbnail entityThumbCopy = getCopy(getMediaIndex());

			Runnable loadPictureTray = new Runnable()
			{
                public void run()
	            {
                    // Runs on a new thread, not the event thread; the single 300 ms timer then
                    // signals the main window to load workspace images.
                    getMedeWorkspace().addMedia(entityThumbCopy, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);

                    CommandTimer timer = new CommandTimer(300, (Insight) InsightConstants.main, "workspace-load-images");
                    timer.setRepeats(false);
                    timer.start();
                }

		    };

		    Thread loadThread = new Thread(loadPictureTray, "EntityThumbnail bringIntoMedeWorkspace");
		    loadThread.start();
		}
    }


    public Vector getThumbnailFiles()
    {
        // Throws ClassCastException if the search result's list is not a Vector.
        return (Vector) thumbFiles;
    }


    public MediaThumbnail getCurrentMediaThumb()
    {
        return currentMediaThumb;
    }

}
