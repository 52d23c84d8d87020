/*
 * Shows media records as a paged grid of thumbnails, lets the user mark them for deletion or
 * remove the mark, and then deletes the marked ones. Every search goes through startMediaSearch.
 * It clears the viewer, puts the progress panel on top, hands the current mediaSearchQuery and the
 * pager's page to the MediaSearchController, and then waits for receiveResults and searchFinished
 * to rebuild the thumbnails and remove the progress panel. Selection and the deletion mark are
 * kept on each MediaThumbnail: select's first argument is the selection and its second is the
 * mark, which isAnchor reads back. The save button stays enabled only while some thumbnail is
 * marked. Saving posts the marked files to the media security servlet, deletes the database
 * records and then runs the full search again.
 */
package com.talrabex.insight.inscribe.mediamanage;

import com.talrabex.insight.client.PagingControlPanel;
import com.talrabex.insight.client.PagingControlPanelListener;
import com.talrabex.insight.client.layouts.DynamicGridLayout;
import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWindowListener;
import com.talrabex.insight.inscribe.MediaSearchController;
import com.talrabex.insight.inscribe.ResultsController;
import com.talrabex.insight.inscribe.SearchListener;
import com.talrabex.insight.inscribe.editor.ThumbnailViewPanel;
import com.talrabex.insight.inscribe.entitymediamap.ConfirmDialog;
import com.talrabex.insight.inscribe.entitymediamap.ManyToManyMapController;
import com.talrabex.insight.inscribe.entitymediamap.MappedThumbnail;
import com.talrabex.insight.inscribe.entitymediamap.MappedThumbnailViewer;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeywordsFieldCriterion;
import com.talrabex.insight.server.OrphanSearchFieldCriterion;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.MedeSmartClient;
import com.talrabex.insight.server.inscribe.MediaSearchQuery;
import com.talrabex.insight.server.inscribe.MediaSearchResult;

import java.awt.Color;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <code>MediaManagePanel</code> Panel for the MediaManage window in Inscribe.
 */

public class MediaManagePanel extends JPanel implements DocumentListener,
                                                        MedeWindowListener,
                                                        KeyListener,
                                                        SearchListener,
                                                        PagingControlPanelListener,
                                                        ActionListener,
                                                        ManyToManyMapController
{
    ////
    //// Static Fields
    ////

    /** Stores whether or not to include the confirm dialog on delete */
    protected static boolean DELETE_CONFIRM_DIALOG_ACTIVE = true;

    ////
    //// Constants - Protected
    ////

    protected static final int HORIZONTAL_SPACE = 10;
    protected static final int VERTICAL_SPACE = 10;

    protected static final int BUTTON_WIDTH = 80;
    protected static final int BUTTON_HEIGHT = 20;

    /**
     * Each button and context-menu item carries one of these action commands, and actionPerformed
     * picks the handler by comparing strings exactly.
     */
    protected static final String COMMAND_GET_ORPHANED_IMAGES 	= "command-get-orphaned-media";
    protected static final String COMMAND_GET_ALL_IMAGES 		= "command-get-all-media";
    protected static final String COMMAND_FIND_IMAGES 	 		= "command-find-media";
    protected static final String COMMAND_DELETE 				= "command-delete";
    protected static final String COMMAND_UNDELETE 				= "command-undelete";

    protected static final String COMMAND_SAVE 			= "command-save";
    protected static final String COMMAND_CLOSE 		= "command-close";



    ////
    //// Fields - Protected
    ////

    protected static boolean CHANGE_CONFIRM_DIALOG_ACTIVE = true;

    /** The MedeWindow that this Param Panel is in */
    protected MediaManageWindow window;

    ////
    //// Debug Methods
    ////

    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }

    public static void debugOut(String msg, int level)
    {
        Debug.debugOut("MediaManagePanel: " + msg, level);
    }

    ////
    //// Fields - GUI
    ////
    protected int HEADER_HEIGHT = 0;
    /**
     * Fixed pixel heights. calculateSideBounds subtracts them from the panel height to size the
     * viewer, and doLayout gives the buttons panel exactly BUTTON_PANEL_HEIGHT.
     */
    protected int BUTTON_PANEL_HEIGHT = 77;
    protected int PROGRESS_PANEL_HEIGHT = 23;

    protected JPanel mediaLineBorder;

    protected JLabel mediaRecordsLabel;

    protected JLabel mediaRecCountLabel;

    protected JPanel mediaButtonsPanel;
    protected JButton showOrphanMedButton;
    protected JButton showAllMedButton;

    protected JButton deleteButton;
    protected JButton undeleteButton;

    protected JButton findMedButton;
    protected JComboBox findMedCritBox;
    protected JTextField findMedTextField;

    protected PagingControlPanel mediaPagingCtrl = null;

    protected JButton saveButton;
    protected JButton closeButton;

	protected ResultsController mediaRC;
    protected MediaSearchQuery mediaSearchQuery;
	protected MediaSearchController mediaSearchController;



    ////
    //// Fields
    ////
    protected boolean isInitialized = false;

    /**
     * MediaThumbnail objects for the current page, in result order. The field is null until the
     * first results arrive, and thumbSelectionAnchor indexes into this list.
     */
    protected List thumbnails;
    protected List selectedForDelete;
    /**
     * Thumbnail grid that fills sideBounds. Its contents are replaced on every search and every
     * results delivery.
     */
    protected MappedThumbnailViewer viewer;
    /**
     * Recomputed by calculateSideBounds at the start of every doLayout. All other child bounds are
     * placed relative to it.
     */
    protected Rectangle sideBounds;

    //The center thumbnail for shift + click actions
    protected int thumbSelectionAnchor = 0;

    ////
    //// Methods - public
    ////

    public MediaManagePanel(MediaManageWindow window)
    {
        super();
        // With a null layout, doLayout positions every child by hand, so any new component must
        // also get bounds there.
        setLayout(null);
        // The viewer is created before the window and controllers are set, using the grid layout
        // from getThumbnailLayout.
        viewer = new MappedThumbnailViewer(getThumbnailLayout());
        add(viewer);

        this.window = window;
        // Registers so that windowClosing can stop a running search before the window closes.
        window.addWindowListener(this);

        mediaRC = new ResultsController(MedeResources.THUMBNAIL_VIEW_PROGRESS_LABEL, false, false);
        mediaSearchController = new MediaSearchController();
        mediaSearchController.addSearchListener(this);
		// The progress panel listens to the search controller, so it shows progress for every
		// search started through startMediaSearch.
		mediaSearchController.addResultsProgressListener(mediaRC.getResultsProgressPanel());

        // All components must exist before the first doLayout or search, because both dereference
        // them without null checks.
        initComponents();

        //Load everything last.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try
                {
                    // This runs on the event thread after the constructor's queued work, and it
                    // waits half a second before the first load. An interruption is ignored.
                    Thread.sleep(500);
                }
                catch(Exception e) {/* do nothing */}
                // The first load resets paging and uses the base query from getMediaSearchQuery.
                showAllMedia();
            }
        });
    }

    ////
    //// GUI
    ////

    protected void initComponents()
    {
        setBorder(new EmptyBorder(5, 5, 2, 5));

        mediaRecordsLabel = MedeComponentFactory.createLabel(MedeResources.MEDIA_RECORDS);
        mediaRecordsLabel.setBorder(new EmptyBorder(2, 4, 0, 0));
        // HEADER_HEIGHT takes whatever height the label has at creation. That value is then used
        // in every sideBounds calculation and in the height of the line border.
        HEADER_HEIGHT = mediaRecordsLabel.getHeight();
        add(mediaRecordsLabel);

        mediaRecCountLabel = MedeComponentFactory.createLabel("");
        mediaRecCountLabel.setBorder(new EmptyBorder(2, 0, 0,4));
        add(mediaRecCountLabel);

        // The four image buttons use ThumbnailViewPanel's first, previous, next and last arrow
        // images, each with a shared disabled image.
        mediaPagingCtrl = new PagingControlPanel(
                50,
                MedeComponentFactory.createImageButton(
                        ThumbnailViewPanel.FIRST_PAGE_ARROW,
                        ThumbnailViewPanel.ROLLOVER_FIRST_PAGE_ARROW,
                        ThumbnailViewPanel.ROLLOVER_FIRST_PAGE_ARROW,
                        ThumbnailViewPanel.DISABLED_ARROW,
                        null),
                MedeComponentFactory.createImageButton(
                        ThumbnailViewPanel.LEFT_ARROW,
                        ThumbnailViewPanel.ROLLOVER_LEFT_ARROW,
                        ThumbnailViewPanel.ROLLOVER_LEFT_ARROW,
                        ThumbnailViewPanel.DISABLED_ARROW,
                        null),
                MedeComponentFactory.createImageButton(
                        ThumbnailViewPanel.RIGHT_ARROW,
                        ThumbnailViewPanel.ROLLOVER_RIGHT_ARROW,
                        ThumbnailViewPanel.ROLLOVER_RIGHT_ARROW,
                        ThumbnailViewPanel.DISABLED_ARROW,
                        null),
                MedeComponentFactory.createImageButton(
                        ThumbnailViewPanel.LAST_PAGE_ARROW,
                        ThumbnailViewPanel.ROLLOVER_LAST_PAGE_ARROW,
                        ThumbnailViewPanel.ROLLOVER_LAST_PAGE_ARROW,
                        ThumbnailViewPanel.DISABLED_ARROW,
                        null),
                MedeResources.PAGE_DATA_COMPLETE,
                MedeResources.PAGE_DATA_COMPLETE_PL,
                MedeResources.MEDIA_RANGE_DATA,
                MedeResources.NO_MEDIA,
                4,
                4);
        mediaPagingCtrl.setOpaque(true);
        mediaPagingCtrl.setBackground(MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND);
        mediaPagingCtrl.setBorder(new CompoundBorder(BorderFactory.createLineBorder(MedeMetalTheme.TEXT_COLOR),
        new EmptyBorder(1, 5, 1, 0)));
        mediaPagingCtrl.setFont(MedeMetalTheme.TEXT_FONT);
        mediaPagingCtrl.setForeground(MedeMetalTheme.TEXT_COLOR);
        // Page changes come back through pageChanged, which reruns the current query for the new
        // page.
        mediaPagingCtrl.addPagingControlPanelListener(this);

        showOrphanMedButton = MedeComponentFactory.createRolloverButton(MedeResources.SHOW_ORPHANED_MEDIA, COMMAND_GET_ORPHANED_IMAGES, this);
        showAllMedButton = MedeComponentFactory.createRolloverButton(MedeResources.SHOW_ALL, COMMAND_GET_ALL_IMAGES, this);
        deleteButton = MedeComponentFactory.createRolloverButton(MedeResources.DELETE_MEDIA, COMMAND_DELETE, this);
        undeleteButton = MedeComponentFactory.createRolloverButton(MedeResources.UNDELETE_MEDIA, COMMAND_UNDELETE, this);

        // findMedButton and fields
        findMedButton = MedeComponentFactory.createRolloverButton(MedeResources.FIND, COMMAND_FIND_IMAGES, this, 0);
        // The button starts disabled. insertUpdate and removeUpdate enable it only while the text
        // field is non-empty.
        findMedButton.setEnabled(false);
        findMedCritBox = MedeComponentFactory.createDropDown(new String[] {MedeResources.MEDIUM_ID,
                                                                           MedeResources.KEYWORD,
                                                                           MedeResources.FILENAME});
        findMedTextField = MedeComponentFactory.createTextField();
        findMedTextField.getDocument().addDocumentListener(this);
        // The key listener lets Enter in the field trigger the find button, through keyReleased.
        findMedTextField.addKeyListener(this);

        // These controls are laid out by the buttons panel itself. This class only sets its bounds
        // and calls its doLayout.
        mediaButtonsPanel = new MediaManagePanelClosure2(this, null);

        mediaButtonsPanel.setBorder(new EmptyBorder(4,4,4,4));
        mediaButtonsPanel.setOpaque(false);
        mediaButtonsPanel.add(mediaPagingCtrl);
        mediaButtonsPanel.add(showOrphanMedButton);
        mediaButtonsPanel.add(showAllMedButton);
        mediaButtonsPanel.add(deleteButton);
        mediaButtonsPanel.add(undeleteButton);
        mediaButtonsPanel.add(findMedButton);
        mediaButtonsPanel.add(findMedCritBox);
        mediaButtonsPanel.add(findMedTextField);

        saveButton = MedeComponentFactory.createRolloverButton(MedeResources.SAVE, COMMAND_SAVE, this);
        // Save stays disabled until some thumbnail carries the deletion mark.
        // setButtonEnabledStates and markMedia re-evaluate it.
        saveButton.setEnabled(false);
        add(saveButton);

        closeButton = MedeComponentFactory.createRolloverButton(MedeResources.CLOSE, COMMAND_CLOSE, this);
        add(closeButton);

        add(mediaButtonsPanel);

        // A bordered empty panel is drawn around the header, the viewer and the buttons panel
        // together, to frame the whole media area.
        mediaLineBorder = new JPanel();
        mediaLineBorder.setBorder(BorderFactory.createLineBorder(Color.black));
        add(mediaLineBorder);

        isInitialized = true;
    }

    /**
     * The viewer area spans the full inner width and the height left over after the header,
     * buttons panel, spacing and progress allowance. For example, a 600x500 panel with insets
     * 5,5,2,5 and a header height of 0 gives a height of 500-5-2-0-77-10-23 = 383 and the
     * rectangle (5, 5, 590, 383).
     */
    public void calculateSideBounds()
    {
        Insets insets = getInsets();

        int width = (getWidth() - insets.left - insets.right - HORIZONTAL_SPACE) / 2;
        int height = getHeight() - insets.top - insets.bottom - HEADER_HEIGHT - BUTTON_PANEL_HEIGHT - VERTICAL_SPACE - PROGRESS_PANEL_HEIGHT;

        sideBounds = new Rectangle(insets.left, insets.top + HEADER_HEIGHT,
                                   getWidth() - insets.right - insets.left,
                                   height);
    }

    /**
     * Positions every child from sideBounds. The header labels go on top, the buttons panel
     * directly below the viewer, and Close and Save below the border. It also updates the save
     * button state, so every relayout re-checks the deletion marks.
     */
    public void doLayout()
    {
        calculateSideBounds();
        viewer.setBounds(sideBounds);
        viewer.refreshLayout();

        Insets insets = getInsets();
        int xPos = insets.left;
        int yPos = insets.top;

        mediaRecCountLabel.setSize(mediaRecCountLabel.getPreferredSize());
        // The count label is right-aligned with the viewer's right edge. Its width, taken from the
        // current text, limits the records label beside it.
        mediaRecCountLabel.setLocation(sideBounds.x + sideBounds.width - mediaRecCountLabel.getWidth(), yPos);

        mediaRecordsLabel.setSize(mediaRecordsLabel.getPreferredSize());
        // setBounds overrides the preferred width just set, so the records label fills the space
        // left of the count label.
        mediaRecordsLabel.setBounds(sideBounds.x, yPos , sideBounds.width - mediaRecCountLabel.getWidth(), mediaRecordsLabel.getHeight());

        mediaButtonsPanel.setLocation(sideBounds.x, sideBounds.y + sideBounds.height);
        mediaButtonsPanel.setSize(sideBounds.width, BUTTON_PANEL_HEIGHT);
        mediaButtonsPanel.doLayout();

        // The border height equals viewer height plus header plus buttons panel, so the bottom
        // buttons start 5 pixels below everything it frames.
        mediaLineBorder.setBounds(mediaRecordsLabel.getX(), mediaRecordsLabel.getY(), sideBounds.width, sideBounds.height + HEADER_HEIGHT + BUTTON_PANEL_HEIGHT);
        int yPosit = mediaLineBorder.getY() + mediaLineBorder.getHeight() + 5;

        //Buttons at bottom of window
        xPos = sideBounds.x + sideBounds.width - BUTTON_WIDTH;
        // The buttons are right-aligned. With sideBounds x 5 and width 590, Close is at x 515 and
        // Save at 515-80-10 = 425.
        closeButton.setBounds(xPos, yPosit, BUTTON_WIDTH, BUTTON_HEIGHT);
        xPos -= BUTTON_WIDTH + HORIZONTAL_SPACE;
        saveButton.setBounds(xPos, yPosit, BUTTON_WIDTH, BUTTON_HEIGHT);

        //Progress bar
        int wdw = 0;
        int hdh = 80;
        // The progress panel is centred over the viewer at half its width and 80 pixels high. With
        // sideBounds (5, 5, 590, 383) that gives x 5+(590-295)/2 = 152, width 295, and y
        // 5+(383-80)/2 = 156.
        if(mediaRC.getResultsProgressPanel() != null)
        {
            int myWidth = sideBounds.width / 2;
            wdw = sideBounds.x + ((sideBounds.width - myWidth) / 2);
            int myY = sideBounds.y + ((sideBounds.height - hdh) / 2);
            mediaRC.getResultsProgressPanel().setBounds(wdw, myY, myWidth, hdh);
            mediaRC.getResultsProgressPanel().doLayout();
        }

        setButtonEnabledStates();
    }

    /**
     * Enables save when at least one thumbnail on the current page reports isAnchor, and stops at
     * the first match. With no thumbnails it disables save.
     */
    protected void setButtonEnabledStates()
    {
        boolean anySelected = false;
        if(thumbnails != null)
        {
            for(Iterator i = thumbnails.iterator(); i.hasNext();)
            {
                if(((MediaThumbnail)i.next()).isAnchor())
                {
                    anySelected = true;
                    break;
                }
            }
        }
        saveButton.setEnabled(anySelected);
    }

    /**
     * Builds a new base query for every search, with one fixed criterion on the ResolutionSize
     * field against the value "0". findMedia and showOrphanedMedia add their own criteria to it.
     * It also clears the selection and the shift anchor but keeps each thumbnail's deletion mark.
     */
    public MediaSearchQuery getMediaSearchQuery()
    {
        deselectAllThumbnails();
        MediaSearchQuery msq = new MediaSearchQuery();

    	FieldCriterion fc = new FieldCriterion();
		fc.booleanOperator = 1;
		fc.setField(new Field(-1, "ResolutionSize", 2));
		fc.relationship = 1;
		fc.setEquivalence(new StringCriterionValue("0"));
		msq.addFieldCriterion(fc);

		return msq;
    }



    ////
    //// Methods
    ////
    public void reloadMediaPage()
    {
        // Reruns the current mediaSearchQuery for the current page without resetting the pager.
        startMediaSearch();
    }

    public void populateMediaPage(List searchResults)
    {
        // Converts the raw results into thumbnails, reusing existing ones where possible, and
        // shows them.
        populateViewer(getMediaThumbnails(searchResults));
    }

    /**
     * Replacing the field here is what later selection, marking and save code iterates over. The
     * viewer is refreshed right away so the grid matches the list.
     */
    public void populateViewer(List thumbnails)
    {
        this.thumbnails = thumbnails;
        viewer.populate(thumbnails);
        viewer.refreshLayout();
    }

    protected void startMediaSearch()
    {
        startMediaSearch(false, null);
    }

    /**
     * Runs the given query asynchronously. If resetPaging is set, it first returns the pager to
     * its start. The pager is disabled until receiveResults re-enables it, and the search
     * controller's previous search is stopped before its query and page are replaced.
     */
    protected void startMediaSearch(boolean resetPaging, EntitySearchQuery esq)
    {
        if(resetPaging)
            mediaPagingCtrl.reset();

        //Disable the paging buttons while we're working
        mediaPagingCtrl.setEnabled(false);

        //Stop any running searches.
        mediaSearchController.stopSearch();

        //Remove current images and show progress panel.
        viewer.removeAllThumbnails();
        mediaRC.getResultsProgressPanel().setRepaintImmediately(true);
        // Adding the progress panel at index 0 places it above the viewer in the null layout.
        // searchFinished removes it again.
        add(mediaRC.getResultsProgressPanel(), 0);
        mediaRC.getResultsProgressPanel().clearProgress();
        // The layout runs now so the progress panel gets centred bounds before any progress is
        // painted.
        doLayout();

        //Get query info.
		mediaSearchController.setMediaSearchQuery(mediaSearchQuery);
        mediaSearchController.setEntitySearchQuery(esq);
        // The page window comes from the pager, so after a reset the search starts from the
        // pager's start position.
        mediaSearchController.setPage(mediaPagingCtrl.getStart(), mediaPagingCtrl.getLength());

		//Do search.
		mediaSearchController.startSearch();
	}

    /**
     * Clears the selection of every thumbnail and resets the shift anchor to index 0. The second
     * select argument passes each thumbnail's own isAnchor value, so deletion marks survive.
     */
    public void deselectAllThumbnails() {
        thumbSelectionAnchor = 0;
        for(int i = 0; thumbnails != null && i < thumbnails.size(); i++) {
            MediaThumbnail t = (MediaThumbnail)thumbnails.get(i);
            t.select(false, t.isAnchor());
        }
    }

    protected void updateView()
    {
        updateView(false);
    }

    protected void updateView(boolean refreshViewer)
    {
        doLayout();
    }

    public List getMediaThumbnails(List searchResults)
    {
        return getMediaThumbnails(searchResults, null, true);
    }

    public List getThumbnails()
    {
        return thumbnails;
    }

    /**
     * Builds one thumbnail per search result, in order. For each result, it first looks for an
     * existing thumbnail whose mapObjectEquals matches and otherwise creates a new MediaThumbnail.
     * Reused thumbnails keep their selection and deletion state. Because startMediaSearch clears
     * only the viewer and not the thumbnails field, the previous page's thumbnails are still
     * available for reuse. A null searchResults gives an empty list.
     */
    public List getMediaThumbnails(List searchResults, List mediaInUse, boolean includeOldThumbnails)
    {
        List thumbs = new Vector(searchResults == null ? 0 : searchResults.size());
        // getThumbnails returns the thumbnails field itself, so the entries appended below go into
        // the panel's current list, not into a copy.
        List oldThumbs = includeOldThumbnails ? getThumbnails()	 : null;

        // adds mediaInUse to the end of oldthumbs, so those MediaSearchResults
        // that match one inside mediaInUse will be reused instead of creating
        // all new MediaThumbnails
        if(oldThumbs != null)
        {
            // Only MediaThumbnail entries not already present are appended, so duplicates in
            // mediaInUse are added once.
            for(int i = 0; mediaInUse != null && i < mediaInUse.size(); i++)
            {
                if(mediaInUse.get(i) instanceof MediaThumbnail &&
                !oldThumbs.contains(mediaInUse.get(i)))
                {
                    oldThumbs.add(mediaInUse.get(i));
                }
            }
        }

        MediaSearchResult mediumSR = null;
        MediaThumbnail mediumTh = null;
        for(int i = 0; searchResults != null && i < searchResults.size(); i++)
        {
            mediumSR = (MediaSearchResult)searchResults.get(i);

            //Get the previously created thumbnail if it exists.
            mediumTh = null;
            // A linear scan per result that stops at the first match. mediumTh is reset to null
            // after each miss, so a full miss falls through to creation.
            for(int j = 0; oldThumbs != null && j < oldThumbs.size(); j++)
            {
                mediumTh = (MediaThumbnail)oldThumbs.get(j);
                if(mediumTh.mapObjectEquals(mediumSR))
                {
                    break;
                }
                else
                {
                    mediumTh = null;
                }
            }

            //If no thumbnail exists for the document, create a new one.
            if(mediumTh == null)
            {
                mediumTh = new MediaThumbnail(this, mediumSR);
            }

            //Add thumbnail to the list.
            thumbs.add(mediumTh);
        }

        return thumbs;
    }

    /**
    * Overrridden method to get an object key for the MapObject.
    */
    public String getMappedThumbnailKey(MappedThumbnail mapObject)
    {
        // Keys have the form "Medium-" plus the media ID; for example, ID 42 gives "Medium-42".
        // Any other thumbnail type gets a null key.
        if(mapObject instanceof MediaThumbnail)
        {
            return "Medium-" + ((MediaThumbnail)mapObject).getMediaID();
        }
        return null;
    }

    ////
    //// ActionListener interfaces
    ////

    public void actionPerformed(ActionEvent ae)
    {
        // Any command not listed below is only logged.
        String command = ae.getActionCommand();
        debugOut("Received action: " + command);

        if(command.equals(COMMAND_CLOSE))
        {
            window.closeWindow();
        }
        else if(command.equals(COMMAND_SAVE))
        {
            save();
        }
        else if(command.equals(COMMAND_GET_ALL_IMAGES))
        {
            showAllMedia();
        }
        else if(command.equals(COMMAND_GET_ORPHANED_IMAGES))
        {
            showOrphanedMedia();
        }
        else if(command.equals(COMMAND_FIND_IMAGES))
        {
            findMedia();
        }
        else if(command.equals(COMMAND_DELETE))
        {
            deleteMedia();
        }
        else if(command.equals(COMMAND_UNDELETE))
        {
            undeleteMedia();
        }
    }

    public void showAllMedia()
    {
        // Replaces the query with the bare base query and starts from the first page.
        mediaSearchQuery = getMediaSearchQuery();
        startMediaSearch(true, null);
    }

    /**
    * Shows all orphaned media.
    */
    public void showOrphanedMedia()
    {
        mediaSearchQuery = getMediaSearchQuery();

        //Restrict to orphaned media.
    	mediaSearchQuery.addFieldCriterion(new OrphanSearchFieldCriterion(1));
        // Paging is reset because the result set changes.
        startMediaSearch(true, null);
    }

    /**
    * Finds media items based on the value entered in the text field and the
    * search criterion specified in the combo box.  Types of search criteria
    * include image ID, keyword, and filename.
    */
    public void findMedia()
    {
        // Each branch starts from a new base query from getMediaSearchQuery, so criteria from an
        // earlier find do not carry over. Whatever was last selected in the combo box decides
        // which criterion is added.
        String searchType = (String)findMedCritBox.getSelectedItem();

        if (searchType.equals(MedeResources.MEDIUM_ID))
        {
            try
            {
                // The text is trimmed before parsing, so " 17 " searches for ID 17.
                long imageID = Long.parseLong(findMedTextField.getText().trim());//operate on the medium id specified

                mediaSearchQuery = getMediaSearchQuery();//start the medium search query

                FieldCriterion searchCrit = new FieldCriterion();
                searchCrit.booleanOperator = 1;
                searchCrit.setField(new Field(-1, "ImageID", 2));
                searchCrit.relationship = 1;
                searchCrit.setEquivalence(new StringCriterionValue("" + imageID));
                mediaSearchQuery.addFieldCriterion(searchCrit);

                startMediaSearch(true, null);//go and do it
            }
            catch(NumberFormatException nfe)//thrown if not a number in the type field
            {
                // Input that is not a number only produces a debug line. No search starts, and the
                // current results stay on screen.
                debugOut("Unable to convert '"+ findMedTextField.getText() +"' into a media ID.");
            }
        }
        else if (searchType.equals(MedeResources.KEYWORD))
        {
            String keywords = findMedTextField.getText().trim();//get the keywords

            mediaSearchQuery = getMediaSearchQuery();//start the medium search query

            KeywordsFieldCriterion searchCrit = new KeywordsFieldCriterion();//set these up with the searchable value
            searchCrit.setEquivalence(new StringCriterionValue(keywords));
            // Keywords are set as the query's keyword criterion, tied to the primary entity type's
            // ID from EntityManager, not added as a field criterion.
            mediaSearchQuery.setKeywordCriterion(searchCrit, EntityManager.getInstance().getPrimaryEntityType().getEntityTypeID());

            startMediaSearch(true, null);
        }
        else if (searchType.equals(MedeResources.FILENAME))
        {
        	// URL-encodes the entered filename as UTF-8.
            String filename = null;
            // The trimmed text is URL-encoded as UTF-8 before it becomes the filename criterion
            // value.
            try { filename = URLEncoder.encode(findMedTextField.getText().trim(), "UTF-8"); }
            catch (UnsupportedEncodingException uee) {;}

            mediaSearchQuery = getMediaSearchQuery();//start the medium search query

            FieldCriterion searchCrit = new FieldCriterion();//set these up with the searchable value
            searchCrit.booleanOperator = 1;
            // The filename criterion uses a different relationship code than the ID criterion
            // above.
            searchCrit.setField(new Field(-1, "Filename", 1));
            searchCrit.relationship = 2;
            searchCrit.setEquivalence(new StringCriterionValue(filename));
            mediaSearchQuery.addFieldCriterion(searchCrit);

            startMediaSearch(true, null);
        }
    }

    /**
    * Unmarks the selected images for deletion.
    */
    public void undeleteMedia()
    {
        markMedia(false);
    }

    /**
    * Marks (true) or unmarks (false) the selected images for deletion; unselected
    * images keep their current mark.
    */
    public void markMedia(boolean imagesDelete)
    {
        // Rewrites the state of every thumbnail on the page and enables save if any thumbnail ends
        // up marked. Selection is kept as it is.
        boolean anyImagesDelete = false;

        for(Iterator i = thumbnails.iterator(); i.hasNext();)
        {
            MediaThumbnail im = (MediaThumbnail)i.next();
            boolean selected = im.isSelected();
            // For example, with thumbnails A (selected, unmarked) and B (unselected, marked),
            // deleteMedia marks A and keeps B marked. undeleteMedia unmarks A and leaves B marked,
            // so save stays enabled.
            boolean markDelete = selected ? imagesDelete : im.isAnchor();
            im.select(selected, markDelete);

            if(markDelete) {
                anyImagesDelete = true;
            }
        }

        // This sets save directly and does not wait for the next doLayout.
        saveButton.setEnabled(anyImagesDelete);
    }

    /**
    * Marks the selected images for deletion.
    */
    public void deleteMedia()
    {
        markMedia(true);
    }

    public void changedUpdate(DocumentEvent de)
    {
    }

    /**
    * Enables the find button only while the search field has text.
    */
    public void insertUpdate(DocumentEvent de)
    {
        if (de.getDocument() == findMedTextField.getDocument())
        {
            findMedButton.setEnabled(findMedTextField.getText().length()>0);
        }
    }

    /**
    * Enables the find button only while the search field has text.
    */
    public void removeUpdate(DocumentEvent de)
    {
        if (de.getDocument() == findMedTextField.getDocument())
        {
            findMedButton.setEnabled(findMedTextField.getText().length()>0);
        }
    }

    public void keyPressed(KeyEvent e)
    {
        //do nothing
    }

    public void keyTyped(KeyEvent e)
    {
        //do nothing
    }

    /**
    * Runs the search when Enter is released in the search field and consumes
    * the key events from that field.
    */
    public void keyReleased(KeyEvent ke)
    {
        // Only key-release events from the search field are handled and consumed. Releases from
        // other sources pass through untouched.
        if (ke.getSource() == findMedTextField)
        {
            if (ke.getKeyCode() == KeyEvent.VK_ENTER)
            {
                // doClick goes through the button, so Enter starts a search only while
                // findMedButton is enabled, which means only while the field has text.
                findMedButton.doClick();
            }
            ke.consume();
        }
    }

    ////
    //// MedeWindowListener interfaces
    ////

    public boolean windowClosing(MedeWindow window)
    {
        // Returning true lets the window close. For this panel's own window, the running search is
        // stopped first, whatever areChangesHandled then returns.
        if (this.window == window)
        {
            mediaSearchController.stopSearch();
            return areChangesHandled();
        }

        //return true if we don't handle it
        return true;
    }

    /**
     * Always allows closing here. Deletion marks are not saved automatically on close.
     */
    protected boolean areChangesHandled()
    {
        return true;
    }

    ////
    //// PagingControlPanelListener interface
    ////

    /**
    * When a page change is submitted to the pager (such as the user clicking
    * on the first page button), this method will be called to notify us of the
    * desired page change.
    * @param panel the pager that originated the change
    * @param pageNumber the new page to move to
    */
    public void pageChanged(PagingControlPanel panel, int pageNumber)
    {
        // Events from any other pager are ignored. The pager already holds the new position, which
        // startMediaSearch reads through getStart and getLength.
        if(panel == mediaPagingCtrl)
        {
            startMediaSearch();
        }
    }

    ////
    //// Search Listener Interfaces
    ////

    /**
     * Logs the start of a media search.
     */
    public void searchStarted(Object source)
    {
        if(source == mediaSearchController)
        {
            debugOut("Media search started.");
        }
    }

    /**
    * Removes the progress panel when the media search has finished.
    */
    public void searchFinished(Object source)
    {
        if(source == mediaSearchController)
        {
            debugOut("Media search finished.");
            // This undoes the add at index 0 in startMediaSearch. The cleared progress panel is
            // ready for the next search.
            remove(mediaRC.getResultsProgressPanel());
            mediaRC.getResultsProgressPanel().clearProgress();
        }
    }

    /**
     * Overridden method to populate the GUI.
     */
	public void receiveResults(Object[] searchResults, int totalCount, Object source)
	{
        if(source == mediaSearchController)
		{
			debugOut("Receiving media search results.");
            // Order matters here. The thumbnails are rebuilt first, the pager learns the total so
            // its buttons and text match, and only then is it re-enabled.
            populateMediaPage(InsightUtilities.toVector(searchResults));
            mediaPagingCtrl.setResultCount(totalCount);

            //Enable the paging buttons again
            mediaPagingCtrl.setEnabled(true);

            //Set media total label
            mediaRecCountLabel.setText(totalCount + " " + (totalCount == 1 ? MedeResources.MEDIUM_LC : MedeResources.MEDIUM_LC_PL));

            // The relayout places the new count label text and re-evaluates the save button from
            // the new thumbnails' marks.
            updateView(true);
        }
    }

    ////
    //// Util Methods
    ////

    public JMenuItem createThumbnailMenuItem(String text, String command, ActionListener al)
    {
        // Creates a menu item that reports the given command to the listener, so context-menu
        // choices reach actionPerformed like the buttons do.
        JMenuItem item = new JMenuItem(text);
        item.setActionCommand(command);
        item.addActionListener(al);
        return item;
    }

    protected JPopupMenu getContextMenu(Set selectedTNs)
    {
        JPopupMenu menu = new JPopupMenu();

        //Determine selected thumbnails types
        boolean hasSelected = false;
        boolean hasDeleted = false;
        // The loop stops early once both an unmarked and a marked thumbnail have been seen,
        // because nothing more can change the menu.
        for(Iterator i = selectedTNs.iterator(); i.hasNext() && (!hasDeleted || !hasSelected);)
        {
            if(((MediaThumbnail)i.next()).isAnchor())
            {
                hasDeleted = true;
            }
            else
            {
                hasSelected = true;
            }
        }

        JMenuItem delete = createThumbnailMenuItem(MedeResources.DELETE_MEDIA, COMMAND_DELETE, this);
        // Delete is offered only if some selected thumbnail is still unmarked, and Undelete only
        // if some selected thumbnail is marked.
        delete.setEnabled(hasSelected);
        menu.add(delete);

        JMenuItem unDelete = createThumbnailMenuItem(MedeResources.UNDELETE_MEDIA, COMMAND_UNDELETE, this);
        unDelete.setEnabled(hasDeleted);
        menu.add(unDelete);

        return menu;
    }

    /**
    * This method is called when a thumbnail is given input focus.  Subclasses
    * should override this method to perform any additional actions.
    * @param thumbnail the MappedThumbnail which received focus
    * @param me the MouseEvent that caused the focus change
    */
    public void thumbnailPressed(MappedThumbnail thumbnail, MouseEvent me)
    {
        // Only single clicks are handled. Right-click opens the delete/undelete menu, and
        // left-click changes the selection according to Shift and Ctrl. Every call ends with
        // doLayout, which also refreshes the save button state.
        if(me.getClickCount() == 1 )
        {
            int modifiers = me.getModifiersEx();

            if(me.getButton() == MouseEvent.BUTTON3)
            {
                //Get selected thumbnails
                Set selectedTNs = new HashSet();
                // Right-clicking an already selected thumbnail makes the menu act on the whole
                // current selection. Otherwise the selection collapses to the clicked thumbnail,
                // which also becomes the shift anchor.
                if(thumbnail.isSelected())
                {
                    for(Iterator i = thumbnails.iterator(); i.hasNext();)
                    {
                        MediaThumbnail t = (MediaThumbnail)i.next();
                        if(t.isSelected())
                        {
                            selectedTNs.add(t);
                        }
                    }
                }
                else
                {
                    deselectAllThumbnails();

                    //Do delete/undelete right click menu to thumbnail if not selected.
                    thumbnail.select(true, ((MediaThumbnail)thumbnail).isAnchor());
                    thumbSelectionAnchor = thumbnails.indexOf(thumbnail);
                    selectedTNs.add(((MediaThumbnail)thumbnail));
                }
                JPopupMenu menu = getContextMenu(selectedTNs);
                if(menu != null)
                {
                    menu.show(me.getComponent(), me.getX(), me.getY());
                }
            }
            else if(me.getButton() == MouseEvent.BUTTON1)
            {
                // With no Shift, Ctrl, Meta or Alt held, the click replaces the selection and
                // moves the anchor to the clicked thumbnail.
                if((modifiers & (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK
                        | InputEvent.META_DOWN_MASK | InputEvent.ALT_DOWN_MASK)) == 0) { //no modifiers, single selection
                    deselectAllThumbnails();
                    thumbnail.select(true, ((MediaThumbnail)thumbnail).isAnchor());
                    thumbSelectionAnchor = thumbnails.indexOf(thumbnail);
                }
                else if((modifiers & (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK)) == InputEvent.CTRL_DOWN_MASK)
                { //Ctrl toggles the selection of this thumbnail
                    // With Ctrl held and Shift not held, the selection is toggled. The anchor
                    // moves only when the thumbnail becomes selected.
                    thumbnail.select(!thumbnail.isSelected(), ((MediaThumbnail)thumbnail).isAnchor());
                    if(thumbnail.isSelected())
                    { //Set thumbSelectionAnchor if now selected.
                        thumbSelectionAnchor = thumbnails.indexOf(thumbnail);
                    }
                 } else if ((modifiers & (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK)) == InputEvent.SHIFT_DOWN_MASK) { //Shift selection, from anchor to thumb
                    // With Shift held and Ctrl not held, the inclusive range between anchor and
                    // click is selected. For example, anchor 2 and a click at 5 selects 2 through
                    // 5, and a later click at 0 selects 0 through 2.
                    int thumbnailIndex = thumbnails.indexOf(thumbnail);
                    // The anchor is saved before deselectAllThumbnails resets it to 0, then
                    // restored after the range is selected.
                    int selectedIndex = thumbSelectionAnchor;
                    deselectAllThumbnails();

                    int lowVal = 0;
                    int highVal = 0;
                    if(thumbnailIndex >= selectedIndex) {
                        lowVal = selectedIndex;
                        highVal = thumbnailIndex;
                    } else if (thumbnailIndex < selectedIndex) {
                        lowVal = thumbnailIndex;
                        highVal = selectedIndex;
                    }
                    for(int t=lowVal;t<=highVal;t++) {
                        MediaThumbnail t1 = (MediaThumbnail)thumbnails.get(t);
                        t1.select(true, t1.isAnchor());
                    }
                    //Reset the anchor, in case user goes back up the list
                    thumbSelectionAnchor = selectedIndex;
                }
            }
        }
        // This runs even when the click is ignored, such as a double click or a middle button.
        doLayout();
    }

    /**
     * Method to get the text for the count of the number of resources available.
     *
     * @param count the number of available resources
     * @param total the total number of resources
     * @return the corresponding message
     */
    public String getAvailableCountText(int count, int total)
    {
    	// Only count chooses the message, and only a count of exactly 1 takes the singular form,
    	// so 0 uses the plural.
    	if(count == 1)
    	{
    	     return MedeResources.get(MedeResources.MEDIUM_AVAILABLE_MSG, count);
    	}
        else
        {
             return MedeResources.get(MedeResources.MEDIUM_AVAILABLE_MSG_PL, count);
        }

    }

    /**
     * Method to get the text for the count of the number of resources selected.
     *
     * @param count the number of available resources selected
     * @param total the total number of resources selected
     * @return the corresponding message
     */
    public String getSelectionCountText(int count, int total)
    {
    	if(count == 1)
    	{
    	    return MedeResources.get(MedeResources.MEDIUM_MAPPED_MSG, count);
    	}
        else
        {
            return MedeResources.get(MedeResources.MEDIUM_MAPPED_MSG_PL, count);
        }
    }

    ////
    //// ManyToManyMapController
    ////

    public LayoutManager getThumbnailLayout()
    {
        // Grid spacing uses the same horizontal and vertical gaps as the panel layout.
        return new DynamicGridLayout(12, 12, HORIZONTAL_SPACE, VERTICAL_SPACE);
    }

    /**
    * Save the images marked for deletion to the database.
    **/
    public void save()
    {
        // Does nothing unless the delete is confirmed. The connection is closed in the finally
        // block, even when the request or the record delete throws.
        if(isDeleteConfirmed())
        {
            MedeSmartClient sClient = null;
            try
            {
                sClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
                if(sClient.areConnectionsGood())
                {
                    Set deleteThumbsSet = new HashSet();
                    StringBuffer buf = new StringBuffer("cmd=deletemedia");
                    // One counter runs across all marked thumbnails, so the parameters are
                    // numbered deletefile0, deletefile1 and so on with no gaps, even when a
                    // thumbnail has several files.
                    int z = 0;
                    for(Iterator k = thumbnails.iterator(); k.hasNext();)
                    {
                        MediaThumbnail imTn = (MediaThumbnail)k.next();
                        // Only thumbnails with the deletion mark contribute IDs and files. The IDs
                        // go into a set, so a repeated ID is deleted once.
                        if(imTn.isAnchor())
                        {
                            deleteThumbsSet.add(new Long(imTn.getImageID()));
                            Vector imFiles = sClient.getImageFiles(imTn.getImageID(), InsightMede.MEDE_COLLECTION);
                            List files = new Vector();
                            for(int i=0;i<imFiles.size();i++)
                            {
                                // Each image file's URL yields at most one file name. A URL that
                                // is null, or that lacks the mediafile parameter, is skipped.
                                String goodFile = ((ImageFile)imFiles.get(i)).URL;
                                String mf = "mediafile=";
                                String ui = "&userid=";
                                if(goodFile != null)
                                {
                                    // The name is the text after "mediafile=", up to "&userid=" if
                                    // that appears. For example, "get?mediafile=a/b.jpg&userid=3"
                                    // gives "a/b.jpg", and "get?mediafile=c.png" gives "c.png".
                                    int fileIndex = goodFile.indexOf(mf);
                                    if(fileIndex>-1)
                                    {
                                        String goodFileName = "";
                                        if(goodFile.indexOf(ui)>-1)
                                            goodFileName = goodFile.substring(fileIndex+mf.length(),goodFile.indexOf(ui));
                                        else
                                            goodFileName = goodFile.substring(fileIndex+mf.length());

                                        files.add(goodFileName);
                                    }
                                }
                            }
                            for(int q=0;q<files.size();q++)
                            {
                                // Each name is URL-encoded, so the body stays valid form data. An
                                // example body is cmd=deletemedia&deletefile0=a%2Fb.jpg.
                                buf.append("&deletefile" + z + "=" + URLEncoder.encode((String)files.get(q)));
                                z++;
                            }
                        }
                    }

                    // The media security key is appended after all file parameters; a server
                    // without media security has none.
                    String thisKey = sClient.getMediaSecurityKey(InsightMede.MEDE_COLLECTION);
                    if(thisKey != null)
                        buf.append("&mediasecuritykey=" + URLEncoder.encode(thisKey));

                    // With no marked thumbnails, nothing is sent, no records are deleted and no
                    // requery runs.
                    if(deleteThumbsSet.size() > 0)
                    {
                        // The file-delete request is posted before the records are deleted.
                        // sendRequestToMediaManager logs its failures and does not throw, so the
                        // record delete still runs after a failed post.
                        sendRequestToMediaManager(buf, sClient.getMediaSecurityServletBaseUrl(InsightMede.MEDE_COLLECTION));
                        sClient.deleteMediaRecords(deleteThumbsSet);
                        // Requerying resets to the first page of all media, so deleted records
                        // disappear from view.
                        showAllMedia(); //requery
                    }
                }
            }
            finally
            {
                if (sClient != null)
                {
                    sClient.closeConnections();
                }
            }
        }
    }

    public void cancel()
    {
        debugOut("Cancel.", Debug.HIGH);
    }

    protected boolean isDeleteConfirmed()
    {
        // The flag is static, so it is shared by every panel in the process. Once a user confirms
        // and keepDialog returns false, later saves skip the dialog.
        if(DELETE_CONFIRM_DIALOG_ACTIVE)
        {
            String confirmMsg = MedeResources.DELETE_MEDIA_CONFIRMATION_MSG;

            String title = MedeResources.DELETE_MEDIA_CONFIRMATION_TITLE;
            ConfirmDialog confirmDialog = new ConfirmDialog(this, title, confirmMsg);

            if(confirmDialog.isConfirmed())
            {
                // Only a confirmed dialog updates the flag, so cancelling keeps the dialog on for
                // the next save.
                DELETE_CONFIRM_DIALOG_ACTIVE = confirmDialog.keepDialog();
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    /**
     * Sends the form-encoded body to the given servlet URL as one POST, then opens and closes the
     * response stream without reading it. Any exception is caught and only written to the debug
     * log with its stack trace.
     */
    private void sendRequestToMediaManager(StringBuffer postString, String mediaSecServletURL) {

        java.io.DataOutputStream printout = null;
        try {

            URL url = new URL(mediaSecServletURL);
            HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();

            // Output must be enabled before getOutputStream for the POST body to be written.
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setUseCaches (false);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");

            MediaManagePanel.debugOut("Before DataOutputStream");
            //Send request
            printout = new java.io.DataOutputStream(httpConn.getOutputStream());
            // The body is written as the string's bytes in the platform's default encoding. All
            // parameter values were URL-encoded earlier.
            printout.write(postString.toString().getBytes()); // writes data
            printout.flush();
            printout.close();

            //close the input stream
            httpConn.getInputStream().close();

            // Closing the input stream after the write is what makes the request complete and the
            // response arrive.
            MediaManagePanel.debugOut("After https stream close");

            MediaManagePanel.debugOut("Http Post Done.");
        }
        catch(Exception e) {
            MediaManagePanel.debugOut("Exception in onDeleteMediaBatch(): \n" +
                InsightUtilities.getStackTrace(e));
        }
        finally {
            // The stream may already be closed by the normal path; any error from flushing or
            // closing it again is ignored.
            if(printout != null) { try { printout.flush(); printout.close(); } catch (Exception e) { /* ignore */ } }
        }
    }
}
