package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.FocusableTextField;
import com.talrabex.insight.client.GroupAttributes;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.LocaleAwareJComboBox;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.LocaleAwareJTextField;
import com.talrabex.insight.client.MultiGroupInformation;
import com.talrabex.insight.client.NoLayoutPanel;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.ResultsController;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.datawindow.MultilineLabel;
import com.talrabex.insight.client.mpd.MultipageDocument;
import com.talrabex.insight.client.mvi.MultiviewImage;
import com.talrabex.insight.client.presentation.Presentation;
import com.talrabex.insight.client.presentation.PresentationGroupThumbnail;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.AudioFieldCriterion;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.ImageToProcess;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.MiscFieldCriterion;
import com.talrabex.insight.server.MutableBoolean;
import com.talrabex.insight.server.ObjectKey;
import com.talrabex.insight.server.QtvrFieldCriterion;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.VideoFieldCriterion;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.mpd.MpdFieldCriterion;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import com.talrabex.insight.server.mvi.MviFieldCriterion;
import com.talrabex.insight.server.presentation.ImageSeries;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * Included in this class are methods for managing the
 * context of the images in and related to the group as well as
 * which page of the group is being displayed.
 */
public class GroupWindow
    extends    JPanel
    implements ActionListener
{

    public static final int PAGE_SIZE = 50;
    
    /** The inset of the start of the bottom panel and status panel */
    protected static final int INSET_LEFT = 20;

    /** The spacing between components in the bottom and status panels */
    protected static final int SPACING = 9;

    /** The command to close the group */
    public static final String CLOSE_GROUP_COMMAND = "close-group";

    /** The command to show the first page */
    public static final String FIRST_PAGE_COMMAND = "first-page";

    /** The command to show the previous page */
    public static final String PREV_PAGE_COMMAND = "previous-page";

    /** The command to show the next page */
    public static final String NEXT_PAGE_COMMAND = "next-page";

    /** The command to show the last page */
    public static final String LAST_PAGE_COMMAND = "last-page";

    /** The command to show the presentation */
    public static final String PLAY_PRES_COMMAND = "play-presentation";
    public static final String SHOW_PRES_COMMAND = "show-presentations";
    public static final String SHOW_MULTIVIEWS_COMMAND = "show-multiview-images";
    public static final String SHOW_MULTIPAGES_COMMAND = "show-multipage-documents";
    public static final String SHOW_VIDEO_COMMAND = "show-video-thumbs";
    public static final String SHOW_AUDIO_COMMAND = "show-audio-thumbs";
    public static final String SHOW_QTVR_COMMAND = "show-qtvr-thumbs";
    public static final String SHOW_MISC_COMMAND = "show-misc-thumbs";

    /** The command to minimize or restore the group window */
    public static final String CMD_MINIMIZE_GROUP = "minimize-group";

    /** The image that is the arrow that allows paging to the first page */
    public static final ImageIcon FIRST_PAGE_ARROW_IMAGE =
        CoreUtilities.getIcon("images/passive-first-page-arrow.gif");

    /** The image that is the arrow that goes to the previous page */
    public static final ImageIcon LEFT_ARROW_IMAGE =
        CoreUtilities.getIcon("images/passive-left-arrow.gif");

    /** The image that is the arrow that goes to the next page */
    public static final ImageIcon RIGHT_ARROW_IMAGE =
        CoreUtilities.getIcon("images/passive-right-arrow.gif");

    /** The image that is the arrow that allows paging to the last page */
    public static final ImageIcon LAST_PAGE_ARROW_IMAGE =
        CoreUtilities.getIcon("images/passive-last-page-arrow.gif");

    /** The image shown when the mouse is over the first page image */
    public static final ImageIcon FIRST_PAGE_ROLLOVER =
        CoreUtilities.getIcon("images/rollover-first-page-arrow.gif");

    /** The image shown when the mouse is over the previous page image */
    public static final ImageIcon LEFT_ARROW_ROLLOVER =
        CoreUtilities.getIcon("images/rollover-left-arrow.gif");

    /** The image shown when the mouse is over the next page image */
    public static final ImageIcon RIGHT_ARROW_ROLLOVER =
        CoreUtilities.getIcon("images/rollover-right-arrow.gif");

    /** The image shown when the mouse is over the last page image */
    public static final ImageIcon LAST_PAGE_ROLLOVER =
        CoreUtilities.getIcon("images/rollover-last-page-arrow.gif");

    /** The image shown when any of the paging buttons are disabled */
    public static final ImageIcon ARROW_DISABLED =
        CoreUtilities.getIcon("images/disabled-arrow.gif");

    // Start menu button images
    /** Button for closing a group workspace window */
    public static final Icon GROUP_CLOSE_IMAGE =
        UIManager.getIcon("InsightInternalWindow.closeIcon");

    /** Button for playing presentations in the group */
    public static final ImageIcon SHOW_PRESENTS_IMAGE = Presentation.PASSIVE_PLAY_PRES_ICON;
    public static final ImageIcon SHOW_PRESENTS_ROLLOVER = Presentation.ROLLOVER_PLAY_PRES_ICON;

    //The color for the border when this window is active.
    public static final Color ACTIVE_BORDER_COLOR = java.awt.Color.white;

    /** The label of the group */
    protected JLabel titleLabel;

    /** Panel to hold the label to keep it safe from any mouse events */
    protected JPanel  titlePanel;

    /** Line above the grid where the images go */
    protected JLabel rule1;

    /** Line above the paging buttons area */
    protected JLabel rule2;

    /** Area at the bottom of the group that contains the paging buttons and the status message */
    protected JLabel statusLabel;

    // Paging buttons
    protected JButton rightArrowButton = createMenuButton(RIGHT_ARROW_IMAGE, RIGHT_ARROW_ROLLOVER,
        NEXT_PAGE_COMMAND);
    protected JButton leftArrowButton = createMenuButton(LEFT_ARROW_IMAGE, LEFT_ARROW_ROLLOVER,
        PREV_PAGE_COMMAND);
    protected JButton firstPageButton = createMenuButton(FIRST_PAGE_ARROW_IMAGE, FIRST_PAGE_ROLLOVER,
        FIRST_PAGE_COMMAND);
    protected JButton lastPageButton = createMenuButton(LAST_PAGE_ARROW_IMAGE, LAST_PAGE_ROLLOVER,
        LAST_PAGE_COMMAND);

    /** Shows the page position between the paging buttons */
    protected JLabel pagePositionLabel;
    protected boolean pagePositionVisible = true;
    protected boolean fullLengthPosition = true;
    protected boolean statusVisible = true;

    /** Field that replaces the page position label to let the user enter a page */
    protected JTextField positionEntryField;
    protected boolean positionEntryFieldEnabled = false;

    protected JButton groupMinimizeButton = createMenuButton(GROUP_CLOSE_IMAGE, null, CMD_MINIMIZE_GROUP);
    protected JButton groupCloseButton = createMenuButton(GROUP_CLOSE_IMAGE, null, CLOSE_GROUP_COMMAND);

    // Start icons for the show all feature
    public static final ImageIcon SHOW_ALL_ICON =
        CoreUtilities.getIcon("images/passive-show-all-icon.gif");
    public static final ImageIcon SHOW_ALL_ICON_ROLLOVER =
        CoreUtilities.getIcon("images/rollover-show-all-icon.gif");
    public static final String CMD_SHOW_ALL = "show-all";
    // End icons and commands for show all

    /** Suffix appended to the title of groups in a virtual collection */
    public static final String VIRTUAL_COLLECTION_LIT = " ( "
        + InsightResourceBundleManager.getInstance().getResourceString("T_VIRTUAL_COLLECTION", null, null,
            "Virtual Collection")
        + " )";

    /** Button that tells the user whether manual ordering is
     *  available, enabled or disabled. */
    protected JButton manualModeButton = createMenuButton(MANUAL_ORDERING_DISABLED, MANUAL_ORDERING_DISABLED,
        CMD_MANUAL_MODE);

    /** The main group workspace for this application */
    protected GroupWorkspace main;

    /** The MultiGroupInformation for the image groups in this window */
    protected MultiGroupInformation multiGroupInfo;

    /** The GroupInformation for the image group in a Trinity collection in this window */
    protected GroupInformation predominantGI;

    /** The image that contains the thumbnails for this group */
    protected GroupViewer gv;

    /** The manager of the multiple group windows */
    protected GroupWindowManager ourManager;

    /** True iff there are unsaved changes to this group */
    protected boolean changes = false;

    /** True iff this group cannot be modified */
    protected boolean readOnly = true;

    /** True if and only if the group has not been saved once */
    protected boolean newGroup = false;

    /** Set when toggling between modes, varies behavior in updateTitle() */
    protected boolean isTogglingMO = false;

    /** Implies if this group window is completely loaded with all thumbnail references for paging etc. */
    protected int completeGroup = 0;

    /** True if and only if a group is being populated currently */
    protected boolean populating = false;

    /** The thread that fetches the thumbnails of the current page */
    protected GroupWindowThumbGetter thumbGetter = null;

    /** Holds page related data for the current paging/filtering state */
    protected GroupWindowPagePosition gwPagePosition = null;

    /** The panel to show search/download status in */
    protected ResultsController resultsController = null;

    /** Causes a call back to the groupWorkspace when population is completed */
    protected boolean callbackGroupWrkspc = false;

    /** Is this results window the active selection */
    protected boolean active = true;

    /** True if and only if we are in keywordsMode */
    protected boolean keywordsMode = false;

    /** If in keywordsMode, this list will have the
     *  keywords of the search. */
    protected List keywords = new Vector(0);

    /** If in other than keywordsMode, this list
     *  will contain the search criteria. */
    protected List criteriaVector = new Vector();

    /** Vector to hold FieldMapping objects to show in caption */
    protected FieldMapping[] informationFields = new FieldMapping[4];

    /** Vector to hold FieldMapping objects for the criteria user wishes to sort data by */
    protected FieldMapping[] sortFields = new FieldMapping[4];

    /** Holds the image selections */
    protected SelectionVector selectionVector = new SelectionVector();

    /** Holds the presentation selections */
    protected SelectionVector presSelectionVector = new SelectionVector();

    /** Vector that holds open presentations of this group */
    protected Vector openPresentations = new Vector();

    /** Vector that holds open multiview images of this group */
    protected Vector multiviewImages = new Vector();

    /** Holds the group attributes for this window */
    protected GroupAttributes groupAttributes = new GroupAttributes();

    /** If true, the group window is currently minimized into a titlebar */
    private boolean windowMinimized = false;

    /** The Rectangle that sets the size/position for this groupWindow */
    private Rectangle windowBounds ;

    /** Holds the label text related to the range of a pending or done search */
    private ResourceBundleString[] rangeDataReturnValue;

    /** Holds the label text related to page displayed of a pending or done search */
    private ResourceBundleString[] pageDataReturnValue;

    /** Boolean flag for whether the group window is busy with jobs */
    private boolean isBusy = false;

    /** flag representing if a search is in progress */
    private boolean searchInProgress = false;

    /** flag representing if paging is in progress */
    private boolean pagingInProgress = false;

    /** flag representing if Constructor method is still executing */
    private boolean initializing = false;

    /** Holds all the listeners for events relating to this group window */
    protected List gwListeners = new Vector(0);

    protected String ordering = null;

    /** The number of images to display per page */
    protected int selectedPageSize = PAGE_SIZE;

    protected JPanel pagingLabelPanel = new JPanel(null);

    Object[] listItems = {new Integer(50), new Integer(100), new Integer(250)};
    protected JComboBox collGroupPageSize;
    protected JButton showAllThumbs = createMenuButton(SHOW_ALL_ICON, SHOW_ALL_ICON_ROLLOVER,
        CMD_SHOW_ALL);
    protected JButton showPresentations = createMenuButton(SHOW_PRESENTS_IMAGE, SHOW_PRESENTS_ROLLOVER,
        SHOW_PRES_COMMAND);
    protected JButton showMultiviewImages = createMenuButton(MultiviewImage.PASSIVE_PLAY_MVI_ICON,
        MultiviewImage.ROLLOVER_PLAY_MVI_ICON, SHOW_MULTIVIEWS_COMMAND);
    protected JButton showMultipageDocuments = createMenuButton(MultipageDocument.PASSIVE_PLAY_MPD_ICON,
        MultipageDocument.ROLLOVER_PLAY_MPD_ICON, SHOW_MULTIPAGES_COMMAND);
    protected JButton showVideoThumbs = createMenuButton(InsightConstants.PASSIVE_VIDEO_ICON,
        InsightConstants.ROLLOVER_VIDEO_ICON, SHOW_VIDEO_COMMAND);
    protected JButton showAudioThumbs = createMenuButton(InsightConstants.PASSIVE_AUDIO_ICON,
        InsightConstants.ROLLOVER_AUDIO_ICON, SHOW_AUDIO_COMMAND);
    protected JButton showQtvrThumbs = createMenuButton(InsightConstants.PASSIVE_QTVR_ICON,
        InsightConstants.ROLLOVER_QTVR_ICON, SHOW_QTVR_COMMAND);
    protected JButton showMiscThumbs = createMenuButton(InsightConstants.PASSIVE_MISC_ICON,
        InsightConstants.ROLLOVER_MISC_ICON, SHOW_MISC_COMMAND);

    /**
     * Constructor for a group window.
     *
     *@param manager The GroupWindowManager that controls the display and management
     *  of the GroupWindows
     *@param parent The GroupWorkspace that this Group Window belongs to
     *@param multiGroupInfo The information describing the groups in this window
     *@param isReadOnly true if the group cannot be modified
     *@param isNewGroup true if the group has not been saved yet
     */
    public GroupWindow( GroupWindowManager manager,
                        GroupWorkspace parent,
                        MultiGroupInformation multiGroupInfo,
                        boolean isReadOnly,
                        boolean isNewGroup )
    {
      initializing = true;

      // Set all components to show localized labels
      if(InsightConstants.USE_RESOURCE_BUNDLE) {
          titleLabel = new LocaleAwareJLabel();
          ((LocaleAwareJLabel)titleLabel).setFont("D_ALT_TITLE_FONT");
          statusLabel = new LocaleAwareJLabel();
          ((LocaleAwareJLabel)statusLabel).setFont("D_ALT_TITLE_FONT");
          rule1 = new LocaleAwareJLabel();
          rule2 = new LocaleAwareJLabel();
          pagePositionLabel = new LocaleAwareJLabel();
          ((LocaleAwareJLabel)pagePositionLabel).setFont("D_ALT_TITLE_FONT");
          positionEntryField = new LocaleAwareJTextField();
          positionEntryField.setBorder(new EmptyBorder(0, 0, 1, 0));

      }
      else {
          titleLabel = new JLabel();
          statusLabel = new JLabel();
          rule1 = new JLabel();
          rule2 = new JLabel();
          pagePositionLabel = new JLabel();
          positionEntryField = new FocusableTextField();
      }
      this.multiGroupInfo = multiGroupInfo;
      ourManager = manager;
      main = parent;
      readOnly = isReadOnly;
      newGroup = isNewGroup;
      changes = false;
      // Takes the first group info as predominant until hasMultiCollectionImages() picks another.
      // The group info list must not be empty, or firstElement() throws.
      predominantGI = (GroupInformation)multiGroupInfo.getGroupInfos().firstElement();

      // Paging starts at PAGE_SIZE. This matches the first entry (50) of the page-size combo.
      gwPagePosition = new GroupWindowPagePosition(PAGE_SIZE);

      informationFields = ourManager.getCaptionFields();
      sortFields = ourManager.getSortFields();

      setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
      if(InsightConstants.USE_RESOURCE_BUNDLE) {
          ((LocaleAwareJButton)showAllThumbs).setToolTipText(new ResourceBundleString[] {new KeyString("T_SHOW_ALL")});
      } else
          showAllThumbs.setToolTipText("all");

      gv = new GroupViewer(main, this, multiGroupInfo);

      collGroupPageSize = SimpleComponent.createComboBox(listItems);
      collGroupPageSize.setSize(50, 18);
      collGroupPageSize.setBorder(BorderFactory.createLineBorder(Color.darkGray));
      // Changing the page size drops the thumbnail distributions and caches. Thumbnails cached
      // under the old page layout are not reused.
      collGroupPageSize.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Object obj = ((JComboBox)e.getSource()).getSelectedItem();
          int pagingSize = ((Integer)obj).intValue();
          // clear the thumbnail distributions
          getMultiGroupInfo().clearThumbnailDistributions();
          // clear the existing caches of this multiGroupInfo, if any
          getMultiGroupInfo().removeThumbnailCaches();
          setCollectionGroupPagingSize(pagingSize);
        }
      });

      if(InsightConstants.USE_RESOURCE_BUNDLE) {
          ((LocaleAwareJButton)showPresentations).setToolTipText(
              new ResourceBundleString[] {new KeyString("T_FIND_PRESENTATIONS")});

          ((LocaleAwareJComboBox)collGroupPageSize).setToolTipText(new ResourceBundleString[] {new KeyString("T_COLLGROUP_PAGE_SIZE")});

          ((LocaleAwareJButton)showMultiviewImages).setToolTipText(
              new ResourceBundleString[] {new KeyString("T_FIND_MVI")});
          ((LocaleAwareJButton)showMultipageDocuments).setToolTipText(
              new ResourceBundleString[] {new KeyString("T_FIND_MPD")});
          ((LocaleAwareJButton)showAudioThumbs).setToolTipText(
              new ResourceBundleString[] {new KeyString("T_FIND_AUDIO")});
          ((LocaleAwareJButton)showVideoThumbs).setToolTipText(
              new ResourceBundleString[] {new KeyString("T_FIND_VIDEO")});
          ((LocaleAwareJButton)showQtvrThumbs).setToolTipText(
              new ResourceBundleString[] {new KeyString("T_FIND_QTVR")});
          ((LocaleAwareJButton)showMiscThumbs).setToolTipText(
              new ResourceBundleString[] {new KeyString("T_FIND_MISC")});

      }
      else {
          showPresentations.setToolTipText("Find presentations");
          collGroupPageSize.setToolTipText("Select paging size");

          showMultiviewImages.setToolTipText("Find multi-views");
          showMultipageDocuments.setToolTipText("Find multi-page documents");
          showAudioThumbs.setToolTipText("Find audio");
          showVideoThumbs.setToolTipText("Find videos");
          showQtvrThumbs.setToolTipText("Find QuickTimeVRs");
          showMiscThumbs.setToolTipText("Find Miscellaneous");
      }
      if(InsightConstants.USE_RESOURCE_BUNDLE) {
          // Built before the ordering text is resolved further down. At this point it uses the
          // field's initial value.
          titleLabel = new LocaleAwareJLabel(new ResourceBundleString[] {new ValueString(""+multiGroupInfo.groupName + ordering)});
          ((LocaleAwareJLabel)titleLabel).setFont("D_ALT_TITLE_FONT");

      }
      else {
          titleLabel = new JLabel(multiGroupInfo.groupName + ordering);
      }
      titlePanel = new NoLayoutPanel();

      // The manual-ordering button is shown only for modifiable groups.
      if (!readOnly) {
        titlePanel.add(manualModeButton);
      }

      titlePanel.add(titleLabel);
      // Add the ShowPresentations button, and any other buttons that are related
      // to tasks areas.
      titlePanel.add(showPresentations);
      titlePanel.add(showMultiviewImages);
      titlePanel.add(showMultipageDocuments);
      titlePanel.add(showAudioThumbs);
      titlePanel.add(showVideoThumbs);
      titlePanel.add(showQtvrThumbs);
      titlePanel.add(showMiscThumbs);
      titlePanel.add(showAllThumbs);
      titlePanel.add(groupCloseButton);

      titlePanel.setBorder(null);

      titlePanel.add(groupMinimizeButton);

      firstPageButton.setDisabledIcon(ARROW_DISABLED);
      leftArrowButton.setDisabledIcon(ARROW_DISABLED);
      rightArrowButton.setDisabledIcon(ARROW_DISABLED);
      lastPageButton.setDisabledIcon(ARROW_DISABLED);


      add(titlePanel);
      add(statusLabel);
      add(rule1);
      add(rule2);


      pagingLabelPanel.add(firstPageButton);
      pagingLabelPanel.add(leftArrowButton);
      pagingLabelPanel.add(pagePositionLabel);
      pagingLabelPanel.add(rightArrowButton);
      pagingLabelPanel.add(lastPageButton);
      add(pagingLabelPanel);

      add(gv);
      add(collGroupPageSize);

      // A click on the title reaches the viewer's mouse handling.
      titleLabel.addMouseListener(gv);

      titlePanel.setOpaque(true);
      titlePanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
      titlePanel.setForeground(CollectionConfiguration.TEXT_COLOR);
      titleLabel.setOpaque(false);
      titleLabel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
      titleLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

      if(InsightConstants.USE_RESOURCE_BUNDLE) {
          ((LocaleAwareJLabel)titleLabel).setFont("D_ALT_TITLE_FONT");
      } else
          titleLabel.setFont(CollectionConfiguration.ALT_TITLE_FONT);

      MouseListener mListener = new MouseAdapter()
      {
        public void mouseClicked( MouseEvent e )
        {
          // Each click on the page label or entry field switches between the two. The flag is
          // flipped after the call because enablePositionEntry() sets it itself.
          enablePositionEntry(!positionEntryFieldEnabled);
          positionEntryFieldEnabled = !positionEntryFieldEnabled;
        }
      };

      KeyListener kListener = new KeyAdapter()
      {
        public void keyPressed(KeyEvent e)
        {
          // Only Enter commits the typed page. Other keys just edit the field.
          if (e.getKeyCode() == KeyEvent.VK_ENTER)
            processEnteredPage();
        }
      };

      if(InsightConstants.USE_RESOURCE_BUNDLE) {
          ((LocaleAwareJLabel)pagePositionLabel).setFont("D_ALT_TITLE_FONT");
      } else
          pagePositionLabel.setFont(CollectionConfiguration.ALT_TITLE_FONT);
      pagePositionLabel.setOpaque(true);
      pagePositionLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
      pagePositionLabel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
      pagePositionLabel.setVerticalAlignment(SwingConstants.CENTER);
      pagePositionLabel.setHorizontalAlignment(SwingConstants.CENTER);
      pagePositionLabel.addMouseListener(mListener);

      positionEntryField.setForeground(CollectionConfiguration.TEXT_COLOR);
      positionEntryField.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
      if(InsightConstants.USE_RESOURCE_BUNDLE) {
          ((LocaleAwareJTextField)positionEntryField).setFont("D_ALT_TITLE_FONT");
      } else
          positionEntryField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
      positionEntryField.setHorizontalAlignment(SwingConstants.CENTER);
      positionEntryField.addKeyListener(kListener);
      positionEntryField.addMouseListener(mListener);
      String ofText = "of";
      String pageText = "page";
      String pagesText = "pages";
      ordering = "Manual";
      if(InsightConstants.USE_RESOURCE_BUNDLE) {
          ofText =
              InsightResourceBundleManager.getInstance().getResourceString("T_OF");
          pageText =
              InsightResourceBundleManager.getInstance().getResourceString("T_PAGE");
          pagesText =
              InsightResourceBundleManager.getInstance().getResourceString("T_PAGES");
          ordering =
              InsightResourceBundleManager.getInstance().getResourceString("T_MANUALLY_ORDERED");
      }
      // The entry field's document is tied to the page position and the localized "of", "page" and
      // "pages" words.
      positionEntryField.setDocument(new GroupWindowPagePositionDocument(gwPagePosition, ofText, pageText, pagesText));

      statusLabel.setOpaque(true);
      statusLabel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
      statusLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
      if(InsightConstants.USE_RESOURCE_BUNDLE) {
          ((LocaleAwareJLabel)statusLabel).setFont("D_ALT_TITLE_FONT");
      } else
          statusLabel.setFont(CollectionConfiguration.ALT_TITLE_FONT);

      rule1.setOpaque(true);
      rule2.setOpaque(true);
      rule1.setBackground(CollectionConfiguration.RULE_COLOR);
      rule2.setBackground(CollectionConfiguration.RULE_COLOR);

      // All paging arrows start disabled. populate() enables them once the page count is known.
      firstPageButton.setEnabled(false);
      leftArrowButton.setEnabled(false);
      rightArrowButton.setEnabled(false);
      lastPageButton.setEnabled(false);

      updateStatus();

      Runnable r = new Runnable()
      {
        public void run()
        {
          updateTitle();
        }
      };
      // The first title update runs on its own thread instead of in the constructor.
      Thread t = (new Thread(r, "GroupWindow updateTitle()"));
      t.start();

      // Set up the collection key in the group attributes object
      groupAttributes.setCollectionKey(predominantGI.getTci());

      initializing = false;
    } // constructor


    /**
     * Convenience method for creating a menu button
     */
    protected JButton createMenuButton(Icon passive, Icon rollover, String action)
    {
      // Every menu button reports to this window's actionPerformed() through its action command.
      return SimpleComponent.createImageButton(
          passive, rollover, null, action, null, this);
    }

    /**
     * Returns the page entry size of the currently-selected value in the
     * group window page-size combo box.
     */
    public int currentPagingMax()
    {
      // The selected index maps straight into listItems, so the combo entries must stay in the
      // same order as listItems. PAGE_SIZE is the fallback before the combo exists.
      return (collGroupPageSize != null) ? ((Integer)listItems[
                                      collGroupPageSize.getSelectedIndex()]).intValue()
                                      : PAGE_SIZE;
    }

    public void setCallbackGroupWrkspce(boolean callback)
    {
      callbackGroupWrkspc = callback;
    }

    /**
     * Determines if this GroupWindow contains images from
     * multiple collections.
     *
     *@return boolean true iff the Group contains images from
     * multiple collections
     */
    public boolean hasMultiCollectionImages()
    {
      // will contain only trinity collection infos that have images
      Vector infosWithImages = new Vector();
      boolean hasMultiCollectionImages = false;
      // the following will help determine the predominant collection,
      // were this not to be a VC
      int maxImageCount = 0;

      // Check all the collections this group pertains to
      // and use only the ones that have images.
      InsightSmartClient isc = new InsightSmartClient(
          CollectionConfiguration.SELECTED_COLLECTIONS);
      for (int i=0; i<getMultiGroupInfo().getGroupInfos().size(); i++) {
        GroupInformation gi = (GroupInformation)getMultiGroupInfo().getGroupInfos().get(i);
        int imageCount = isc.getImageCount(gi);
        if (imageCount > 0) {
          infosWithImages.add(gi.getTci());
          if (imageCount > maxImageCount) {
            // Side effect: predominantGI becomes the group with the most images, as counted by the
            // server. On a tie, the first group with that count keeps the role.
            predominantGI = gi;
            maxImageCount = imageCount;
          }
        }
      }
      isc.closeConnections();

      // now check the VCIDs of the collections that have images to see if there's more than
      // one
      if (infosWithImages.size() > 1) {
        String vcID ="";
        for (int i=0; i<infosWithImages.size(); i++) {
          TrinityCollectionInfo tci = (TrinityCollectionInfo)infosWithImages.get(i);
          // if we have an NA, we'll assume it's not from the same collection
          if (tci.getVCID().equals("NA")) {
            hasMultiCollectionImages = true;
            break;
          }

          // otherwise do the usual check
          if (i == 0) {
            vcID = tci.getVCID();
          }
          else if (!vcID.equals(tci.getVCID())) {
            hasMultiCollectionImages = true;
            break;
          }
        }
      }

      return hasMultiCollectionImages;
    }

    public ObjectKey[] getUniqueSelectedObjects()
    {
      Vector selectedThumbs = getSelectionVector(); // object key extensions
      Vector objectKeys = new Vector(selectedThumbs.size());

      // get a unique list of the object keys for this group window
      for (int i=0; i<selectedThumbs.size(); i++) {
        GroupThumbnail thumb = (GroupThumbnail)selectedThumbs.get(i);

        boolean found = false;
        for (int j=0; j<objectKeys.size(); j++) {
          ObjectKey key = (ObjectKey)objectKeys.get(j);
          // Thumbnails are compared by object id. Several thumbnails of the same object contribute
          // only the first one met in selection order. The nested scan is quadratic in the
          // selection size.
          if (key.getObjectID() == thumb.getObjectID()) {
            found = true;
            break;
          }
        }
        if (!found) {
          // The thumbnail itself is stored as the ObjectKey, so callers get GroupThumbnail
          // instances.
          objectKeys.add(thumb);
        }
      }

      ObjectKey[] toReturn = new ObjectKey[objectKeys.size()];
      objectKeys.copyInto(toReturn);

      return toReturn;
    }


    /**
     * Calls populateGroup() to re-fetch the data for the current page position
     */
    public void reloadCurrentPage()
    {
      // Re-fetches the current page without clearing counts. newSearch=false keeps the totals.
      populateGroup( false, gwPagePosition.getPageNumber() );
    }

    /**
     * Populate the grid with thumbnails from newly-fetched thumbnail
     * data, starting a new search.
     */
    public void populateGroup()
    {
      // -1 is ignored because a new search does not use the page argument.
      populateGroup(true, -1);
    }

    /**
     * Populate the grid with thumbnails from newly-fetched thumbnail
     * data, either for a new search or for the given page.
     *
     * @param newSearch whether this is new search or a page position update
     * @param newPage the page to show when this is not a new search
     */
    public void populateGroup( boolean newSearch, int newPage )
    {
      // Guards against re-entry. The flag set here is cleared at the end of populate(), after the
      // thumbnails arrive. Until then, further populate, sort, caption, criteria and page-size
      // requests are ignored.
      if ( !populating )
      {
        populating = true;
        collGroupPageSize.setEnabled(false);
        if (windowMinimized) restoreWindow();
        // Sends synthetic MOUSE_EXITED events before the arrow buttons are disabled. Without them,
        // a button under the pointer could keep showing its rollover icon while disabled.
        firstPageButton.dispatchEvent(new MouseEvent(firstPageButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),0, 0, 0, 0, false));
        leftArrowButton.dispatchEvent(new MouseEvent(leftArrowButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),0, 0, 0, 0, false));
        rightArrowButton.dispatchEvent(new MouseEvent(rightArrowButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),0, 0, 0, 0, false));
        lastPageButton.dispatchEvent(new MouseEvent(lastPageButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),0, 0, 0, 0, false));
        firstPageButton.setEnabled(false);
        leftArrowButton.setEnabled(false);
        rightArrowButton.setEnabled(false);
        lastPageButton.setEnabled(false);

        // The viewer is emptied and taken out of the panel while loading. populate() adds it back
        // once the results have arrived.
        gv.removeAllThumbnails();
        remove(gv);

        // A new search resets the counts and the per-collection thumbnail distributions. Paging
        // keeps them and only moves the page position.
        if (newSearch)
        {
          gwPagePosition.clearCounts();
          getMultiGroupInfo().clearThumbnailDistributions();
        }
        else
          gwPagePosition.setPage(newPage);

        positionComponents();
        updateStatus();

        if ( resultsController != null )
          remove( resultsController );


        if(InsightConstants.USE_RESOURCE_BUNDLE) {
            resultsController =
                new ResultsController( getMultiGroupInfo().getGroupInfos(),
                                       new KeyString("T_IMAGE"), new KeyString("T_IMAGES") );
        }
        else {
            resultsController =
                new ResultsController( getMultiGroupInfo().getGroupInfos(), "image" );
        }

        // The progress panel is centred and at most 230 pixels wide. It is also kept 2 pixels in
        // from each side. In a 200-pixel-wide window it becomes 196 wide at x = 2.
        int rcWidth  = 230;

        if ( rcWidth > ( getWidth() - 4 ) )
          rcWidth = ( getWidth() - 4 );

        int rcHeight = resultsController.getPreferredHeight();

        if ( rcHeight > getHeight() )
          rcHeight = getHeight();

        // Both offsets are clamped at 0. This keeps the panel from starting off-window when the
        // window is smaller than the panel.
        int rcX      = ( ( getWidth() - rcWidth ) / 2 );

        if ( rcX < 0 )
          rcX = 0;

        int rcY      = ( ( getHeight() - rcHeight ) / 2 );

        if ( rcY < 0 )
          rcY = 0;

         resultsController.setBounds( rcX, rcY, rcWidth, rcHeight );

         // Layout the results controller components
         resultsController.doLayout();

        add( resultsController );

        Repainter.repaintImmediately(this);

        // A getter from an earlier population may still be running. It is told it is no longer
        // needed before a new one starts, so two getters are not both treated as current.
        if(thumbGetter != null)
        {
          thumbGetter.setStillNeeded( false );
        }

        // Upper bound on how many thumbnails the getter fetches. It is the page length, but never
        // less than the known result count or the selected page size. For example, a page length
        // of 50 with no results counted yet gives min(50, max(0, 50)) = 50.
        int count = Math.min( gwPagePosition.getLength(),
                              Math.max(getPagePosition().getResultCount(),
                                       selectedPageSize)
                              );
          // The count is still Integer.MAX_VALUE only when both the page length and the larger of
          // result count and page size are unlimited. This happens in the unpaged "show all" mode.
          // In that case the real image count of the predominant group is asked from the server.
          if(count == Integer.MAX_VALUE) {
              InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
              count = isc.getImageCount(predominantGI);
              isc.closeConnections();
         }
        thumbGetter = new GroupWindowThumbGetter(this, resultsController,
                                  gwPagePosition.getStart(),
                                  count);
        thumbGetter.start();
      }
    }

    /**
     * Populate the group with thumbnails right away, rather than asynchronously.
     */
    public void populate(InsightSmartClientResults[] results)
    {
      // Expects resultsController to have been set by populateGroup(). The progress panel is
      // swapped out for the thumbnail viewer.
      remove(resultsController);
      positionComponents();

      add( gv );
      gv.repaint();
      Repainter.repaintImmediately(this);

      for (int i=0; results!=null && i<results.length; i++)
      {
        GroupThumbnail gt = gv.addThumbnail(results[i]);

        // Starts a new image load only while fewer than SIMULTANEOUS_GW_LOADS are in flight. This
        // limits concurrent loading.
        if (gv.getLoadingCount() < CollectionConfiguration.SIMULTANEOUS_GW_LOADS)
          gv.loadNextImage();

        gt.repaint();

        // repaint immediately only every fifth thumbnail
        if (i%5 == 0) Repainter.repaintImmediately(gt);
      }

      positionComponents();
      updateStatus();
      //Set the enabled states for the paging buttons
      firstPageButton.setEnabled( gwPagePosition.getPageNumber() > 1 );
      leftArrowButton.setEnabled( gwPagePosition.getPageNumber() > 1 );
      rightArrowButton.setEnabled( gwPagePosition.getPageNumber() < gwPagePosition.getPageCount() );
      lastPageButton.setEnabled( gwPagePosition.getPageNumber() < gwPagePosition.getPageCount() );

      gv.setDNDOrderable();
      repaint();

      // Clearing the flag here ends the guard set in populateGroup(), so new requests are accepted
      // again.
      populating = false;
      // The page-size combo stays disabled in unpaged mode, where the default size is
      // Integer.MAX_VALUE.
      collGroupPageSize.setEnabled(gwPagePosition.getDefaultSize()!=Integer.MAX_VALUE);

      // The workspace callback is one-shot. The flag is cleared before notifying, so it fires for
      // only one completed population.
      if (callbackGroupWrkspc)
      {
        callbackGroupWrkspc = false;
        main.groupPopulated(this);
      }
    }

    /**
     * Show only the selected images, rather than ALL.
     */
    public void showSelected()
    {
      if (!populating)
      {
        populating = true;
        collGroupPageSize.setEnabled(false);

        gwPagePosition.clearCounts();
        firstPageButton.setEnabled(false);
        leftArrowButton.setEnabled(false);
        rightArrowButton.setEnabled(false);
        lastPageButton.setEnabled(false);


        gv.removeAllThumbnails();
        gv.repaint();

        // Add the selected thumbnails directly to the viewer
        Vector select = getSelectionVector();

        for (int i=0; i < select.size(); i++)
        {
          // Reads through selectionVector while looping on the copy from getSelectionVector().
          // This relies on both having the same order and size.
          GroupThumbnail thumb = selectionVector.getElementAt(i);
          gv.addPreparedThumbnail(thumb);
          // The status is refreshed after each added thumbnail, so the shown count grows as they
          // are added.
          updateStatus();
        }

        gv.repaint();
        populating = false;
        collGroupPageSize.setEnabled(true);
        repaint();
      }
    }

    /**
     * Returns the varous values that define where in the range of images this
     * group window currently represents. If there are no images available
     * from the server, most of the values will be unimportant placeholders.
     * No attempt is being made to contact the server, rather it is assumed
     * that all the data was received at the client level at some point.
     */
    public GroupWindowPagePosition getPagePosition()
    {
      return gwPagePosition;
    }

    /**
     * Returns the total number of thumbnails that this
     * group window represents.  If the total number of
     * thumbnails cannot be determined, then the number of
     * thumbnails shown is returned.
     */
    public int getTotalThumbnailCount()
    {
      int totalThumbs = 0;

      // Send the thumbnail count if one is available.  Otherwise,
      // send what's being shown.
      if (getShownElements()>0)
      {
        totalThumbs = gwPagePosition.getResultCount();
        if (totalThumbs <= 0)
        {
          totalThumbs = getShownElements();
        }
      }

      return totalThumbs;
    }

    /**
     * Returns a status message concerning the paging/filtering current state.
     * Returned message states which page of images is being shown as well as
     * the total number of all relevant images.
     */
    public String getRangeData()
    {
      StringBuffer toReturn = new StringBuffer(30);
      int totalThumbs = gwPagePosition.getResultCount();
      if( getShownElements() > 0 )
      {
        int position = gwPagePosition.getPosition();
        // With no server total, the shown count doubles as the total. Position 1 with 20 shown
        // gives "Images 1 - 20 of 20".
        if(totalThumbs == 0) {
            toReturn.append("Images ");
            toReturn.append(position);
            toReturn.append(" - ");
            // The last index is inclusive. Position 51 with 50 shown gives 51 - 100.
            toReturn.append(position + getShownElements() - 1);
            toReturn.append(" of ");
            toReturn.append(getShownElements());
        } else {
            toReturn.append("Images ");
            toReturn.append(position);
            toReturn.append(" - ");
            toReturn.append(position + getShownElements() - 1);
            toReturn.append(" of ");
            toReturn.append(totalThumbs);
        }
      }
      else if (searchInProgress)
      {
        toReturn.append("Searching...");
      }
      else if (!pagingInProgress && !populating && !initializing)
      {
        toReturn.append("No images");
      } else {
          toReturn.append("");
      }

      return toReturn.toString();
    }

    /**
     * Returns a status message concerning the paging/filtering current state.
     * Returned message states which page of images is being shown as well as
     * the total number of all relevant images.
     */
    public ResourceBundleString [] getRangeDataResourceBundleString()
    {
      int totalThumbs = gwPagePosition.getResultCount();
      if( getShownElements() > 0 )
      {
        int position = gwPagePosition.getPosition();
        // Same rules as getRangeData(), but as resource-bundle pieces so the text follows the
        // locale. The result is also kept in rangeDataReturnValue.
        if(totalThumbs == 0) {
          rangeDataReturnValue = new ResourceBundleString[] {
              new KeyString("T_IMAGE_NUM"),
              new ValueString("" + position),
              new ValueString(" - "),
              new ValueString("" + (position + (getShownElements() - 1))+" "),
              new KeyString("T_OF"),
              new ValueString(" "+getShownElements()),
              new KeyString("T_NUMS")};
        } else {
          rangeDataReturnValue = new ResourceBundleString[] {
              new KeyString("T_IMAGE_NUM"),
              new ValueString("" + position),
              new ValueString(" - "),
              new ValueString("" + (position + (getShownElements() - 1))+" "),
              new KeyString("T_OF"),
              new ValueString(" "+totalThumbs),
              new KeyString("T_NUMS")};
        }
      }
      else if (searchInProgress)
      {
        rangeDataReturnValue = new ResourceBundleString[] {new KeyString("T_SEARCHING_UC")};
      }
      else if (!pagingInProgress && !populating && !initializing)
      {
        rangeDataReturnValue = new ResourceBundleString[] {new KeyString("T_NO_IMAGES")};
      } else {
          rangeDataReturnValue = new ResourceBundleString[] {new ValueString("")};
      }

      return rangeDataReturnValue;
    }

    /**
     * Returns a status message concerning the paging/filtering current state.
     * Returned message states page position within the image window
     */
    public String getPageData(boolean complete)
    {
        String toReturn = "";
        // With no shown thumbnails and no counted results, the "no records" message appears only
        // when a search with criteria or keywords has finished. Otherwise the text is empty.
        if(getShownElements() <= 0 && gwPagePosition.getResultCount() <= 0)
        {
            if (!searchInProgress && !pagingInProgress && !initializing && searchParametersSet()) {
                toReturn = "No records were found.";
            } else
                toReturn = "";
        }
        else //We have results, let display page number.
        {
            int pageNumber = gwPagePosition.getPageNumber();
            int totalPages = gwPagePosition.getPageCount();
            // Short form is "n of m". complete adds "page" or "pages", depending on whether more
            // than one page exists.
            toReturn += ( pageNumber+" of "+totalPages );
            if(complete)
                toReturn += (totalPages>1)?" pages":" page";
        }
        return toReturn;
    }

    /**
     * Returns a status message concerning the paging/filtering current state.
     * Returned message states page position within the image window
     */
    public ResourceBundleString [] getPageDataResourceBundleString(boolean complete)
    {
        ResourceBundleString [] returnValueNotComplete = null;
        ResourceBundleString [] returnValueComplete = null;
        if(getShownElements() <= 0 && gwPagePosition.getResultCount() <= 0)
        {
            if (!searchInProgress && !pagingInProgress && !initializing && searchParametersSet())
                pageDataReturnValue = new ResourceBundleString[] {new KeyString("T_SEARCH_NO_RESULTS")};
            else
                pageDataReturnValue = new ResourceBundleString[] {new ValueString("")};
        }
        else //We have results, let display page number.
        {
            int pageNumber = gwPagePosition.getPageNumber();
            int totalPages = gwPagePosition.getPageCount();
            returnValueNotComplete = new ResourceBundleString[] {
                new ValueString(pageNumber+" "),//Pg number
                new KeyString("T_OF"),
                new ValueString(" "+totalPages+" ")};//Total pages
            if(complete) {
                returnValueComplete =
                    new ResourceBundleString [] {
                    new KeyString((totalPages>1)?"T_PAGES":"T_PAGE")};
                // The short pieces and the page/pages key are joined into one array. The label
                // then shows "n of m pages".
                pageDataReturnValue = InsightResourceBundleManager.concatRBSArrays(
                    new ResourceBundleString [][] {returnValueNotComplete, returnValueComplete});
            }
            else
                pageDataReturnValue = returnValueNotComplete;

            }

        return pageDataReturnValue;
    }
    //Tests if any search parameters had been set.
    protected boolean searchParametersSet()
    {
        // True when either the criteria list or the keyword list has entries.
        return (InsightUtilities.isNonEmpty(criteriaVector) ||
                InsightUtilities.isNonEmpty(keywords));
    }

    //Updates the status label
    public void updateStatus()
    {
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            ((LocaleAwareJLabel)statusLabel).setText(getRangeDataResourceBundleString());
        } else
            statusLabel.setText(getRangeData());
        // Repaints only the parts that fit the current width. The text is still updated when
        // hidden.
        if( statusVisible )
            statusLabel.repaint();

        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            ((LocaleAwareJLabel)pagePositionLabel).setText(getPageDataResourceBundleString(fullLengthPosition));
        } else
            pagePositionLabel.setText(getPageData(fullLengthPosition));
        if( pagePositionVisible )
            pagePositionLabel.repaint();
    }

    /**
     * Used for reacting to the group save command from the workspace menu
     */
    public void save()
    {
      // Only groups saved at least once, and with unsaved changes, are saved here. New groups need
      // saveAs() with a name.
      if (!newGroup && changes)
      {
        try
        {
          // Saves under the current name without closing.
          saveAs(multiGroupInfo.groupName, false);
        }
        catch (GroupSaveException gse)
        {
          debugOut("Exception in save(): GroupSaveException: " + gse);
          JButton cancel = main.createSmallSubMenuButton("okay", "cancel");
          main.showMessage(gse.toString(), "Group save failed.", cancel);
        }
      }
    }

    /**
     * For doing a group save as operation.
     *
     *@param title The new name of the group
     */
    public void saveAs(String title, boolean closeAfterSave) throws GroupSaveException {
        // Nothing is written when there are no changes and the name is unchanged.
        if (changes || !title.equals(multiGroupInfo.groupName)) {
            // Open presentations and multiview images are saved before the group file, so the
            // saved group goes with their current state.
            saveOpenPresentations();
            saveOpenMultiviewImages();
        	debugOut("GW: Saving " + title);

            ImageGroupFile igf = multiGroupInfo.getImageGroupFile();

        	// The name is set on the file before sending. If the save fails, it is put back to the
        	// old name.
        	igf.setGroupName(title);

            //Store the objects in this panel only if the user has added them (new group)
            if (newGroup &&
                igf.getImagesInGroup().size() !=
                getGroupViewer().getImagesInGroup().size())
            {
              Vector v = convertGTToIigs((GroupThumbnail[])getGroupViewer().getImagesInGroup().toArray(new GroupThumbnail[0]));
              igf.setImagesInGroup(v);
            }

        	InsightSmartClient isc = new InsightSmartClient(
					CollectionConfiguration.SELECTED_COLLECTIONS);

        	boolean saved = false;
        	// if we have a non-VC, use the group id
        	if (predominantGI.getTci().getVCID().equals("NA")) {
        		saved = isc.saveGroup(igf,
        							  predominantGI.getGroupID(),
                                predominantGI.getTci());
        	}
        	// if we have a VC, put the information in the database.
        	else {
            saved = isc.saveVirtualGroup(igf, multiGroupInfo.getGroupInfos(),
                predominantGI.getTci());
          }
        	isc.closeConnections();

            // On failure the in-memory name is restored and GroupSaveException is thrown. The
            // title, change flag and newGroup stay as they were.
            if(!saved) {
            	multiGroupInfo.getImageGroupFile().setGroupName(multiGroupInfo.groupName);
            	GroupSaveException gse = new GroupSaveException(this, 0);
            	throw gse;
            } else {
        	        // On success the title and change marker are updated before an optional close.
        	        // newGroup is cleared last.
        	        setTitle(title);
        	        changes = false;
        	        updateTitle();
        	        if (closeAfterSave) {
        	            debugOut("Closing " + title);
        	            closeGroup();
        	        }
        	        newGroup = false;
            }
		}
	}

    /**
     * Get the search results for this group.
     *
     * @return Returns the InsightSmartClientResults array<br><br>
     */
    public InsightSmartClientResults [] getCurrentSearchResults()
    {
        InsightSmartClientResults [] results = new InsightSmartClientResults[0];
        // Fetches every result from index 0 up to the counted total, not just the current page.
        int length = getPagePosition().getResultCount();
        Vector progressListeners = (resultsController!=null)?resultsController.getProgressListeners():new Vector(0);
        InsightSmartClient isc = new InsightSmartClient(
            CollectionConfiguration.SELECTED_COLLECTIONS);

        if (keywordsMode)
        {
          // UCB servers take no user name. Keyword searches pass false as the criteria flag,
          // field-criterion searches pass true.
          if (InsightConstants.main.isUcbServer())
          {
            results = isc.getUcbThumbnails( 0, length, informationFields,
                                            sortFields, keywords, false,
                                            getGroupViewer().getThumbnailSize(),
                                            progressListeners );
          }
          else
          {
            results = isc.getThumbnails( 0, length,
                                         InsightConstants.main.getInsightUsername(),
                                         informationFields, sortFields, keywords,
                                         false, getGroupViewer().getThumbnailSize(),
                                         progressListeners );
          }
        }
        else if (InsightConstants.main.isUcbServer())
        {
          results = isc.getUcbThumbnails( 0, length, informationFields,
                                          sortFields, criteriaVector, true,
                                          getGroupViewer().getThumbnailSize(),
                                          progressListeners );
        }
        else if (progressListeners.size() > 0)
        {
          results = isc.getThumbnails( 0, length,
                                       InsightConstants.main.getInsightUsername(),
                                       informationFields, sortFields, criteriaVector,
                                       true, getGroupViewer().getThumbnailSize(),
                                       progressListeners );
        }
        isc.closeConnections();

        debugOut("getCurrentSearchResults(): results.length=" + results.length);
        return results;
    }

    /**
     * For doing a group save search results operation.
     *
     *@param title The new name of the group
     */
    public void saveSearchResultsAs(String title, boolean closeAfterSave)
        throws GroupSaveException {
        // Only runs when the new name differs from the current group's name. Otherwise the call
        // does nothing.
        if (!title.equals(multiGroupInfo.groupName)) {
            InsightSmartClientResults [] results = getCurrentSearchResults();

            // create a new group in our collection
        	InsightSmartClient isc = new InsightSmartClient(
					CollectionConfiguration.SELECTED_COLLECTIONS);
        	// The results go into a freshly created server group named after title.
        	MultiGroupInformation multiGI =
                new MultiGroupInformation(isc.newGroup(), false);
        	multiGI.groupName = title;
        	Vector itpVector = convertIscrsToItps(results, multiGI);

        	// distribute images as necessary
	        CollectionKeyDistributor distributor = new CollectionKeyDistributor();
    	    // The distributor groups the images by collection key before they are added.
    	    distributor.addCollectionKeys(itpVector);

        	// add images to the new group
    	    if (!distributor.getDistribution().isEmpty()) {
	            Vector addedImages = isc.addImages(distributor.getDistribution());
    	        ImageToProcess firstItp = null;
        	    // get the first new image,
	            // effectively getting the new group id from it.
    	        if (addedImages != null && addedImages.size() > 1) {
        	        firstItp = (ImageToProcess)((Vector)addedImages.get(1)).get(0);
            	}

	            if (firstItp != null) {
        	    	debugOut("GW: Saving " + title);
	            	multiGI.getImageGroupFile().setGroupName(title);

    	        	boolean saved = false;

        	    	// Same split as saveAs(): "NA" saves by group id, here taken from the first
        	    	// added image. Other VCIDs save as a virtual group.
        	    	if (predominantGI.getTci().getVCID().equals("NA")) {
						saved = isc.saveGroup(
										multiGI.getImageGroupFile(),
										firstItp.groupID,
										predominantGI.getTci());
					}
					else {
						saved = isc.saveVirtualGroup(multiGI.getImageGroupFile(),
											  multiGI.getGroupInfos(),
											  predominantGI.getTci());
					}
					if (!saved) {
						isc.closeConnections();
						throw new GroupSaveException(this, 0);
					}
    	        }
        	}
	        // Connections are closed whether or not anything was saved.
	        isc.closeConnections();
    	}
    }

    /**
     * This is called whenever the user clicks on the group title.
     * Flashes the title panel to draw attention.
     */
    public void flashTitle()
    {
      // paintDirtyRegions() paints each colour change at once, even though the calling thread
      // sleeps between changes. Without it, only the final state would show.
      RepaintManager repaintManager = RepaintManager.currentManager(titlePanel);

      // Flash two times
      for (int i=0; i<2; i++)
      {
        titleLabel.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));
        titlePanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        titleLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
        titlePanel.repaint();
        titleLabel.repaint();
        repaintManager.paintDirtyRegions();
        try {Thread.sleep(100);} catch (InterruptedException ie) {}

        titleLabel.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.HIGHLIGHT_COLOR));
        titlePanel.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
        titleLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
        titlePanel.repaint();
        titleLabel.repaint();
        repaintManager.paintDirtyRegions();
        try {Thread.sleep(100);} catch (InterruptedException ie) {}
      }

      // Puts back the active or inactive colours that the flashing overwrote.
      setActive(active); // return color to the way it was before
    }

    /**
     * Returns whether this Result window is active.
     */

    public boolean isActive()
    {
      return active ;
    }

    public void refreshTitleBar()
    {
      Insets inner = getInsets();
      int panelWidth = getWidth();
      int xPos = panelWidth;

      // position the close button, or move it out of view while minimized
      if (windowMinimized) {
        groupCloseButton.setLocation(-100,-100);
      }
      else {
        groupCloseButton.setLocation(getWidth() - inner.right -
        	     groupCloseButton.getWidth() - 2, 3);
        xPos = groupCloseButton.getX();
      }

      groupMinimizeButton.setLocation(0, 3);
      // The minimize button is taken off the title panel every time, so it never shows in the
      // title bar.
      titlePanel.remove(groupMinimizeButton);
      // Buttons are laid out from the right edge leftward. Each one takes its width plus a 5-pixel
      // gap. Hidden media buttons are parked at (-100, -100) and take no space.
      showAllThumbs.setLocation(xPos-=(showAllThumbs.getWidth() + 5), 1 );
      if(hasPresentations()) {
          xPos-=(showPresentations.getWidth() + 5);
        showPresentations.setLocation(xPos, 1);
      }
      else
        showPresentations.setLocation(-100,-100);

      if(hasMultiviewImages()) {
          xPos-=(showMultiviewImages.getWidth() + 5);
        showMultiviewImages.setLocation(xPos, 1);
      }
      else
        showMultiviewImages.setLocation(-100,-100);

      if(hasMultipageDocuments()) {
          xPos-=(showMultipageDocuments.getWidth() + 5);
        showMultipageDocuments.setLocation(xPos, 1);
      }
      else
        showMultipageDocuments.setLocation(-100,-100);

      if(containsQtvr()) {
          xPos-=(showQtvrThumbs.getWidth() + 5);
        showQtvrThumbs.setLocation(xPos, 1);
      }
      else
        showQtvrThumbs.setLocation(-100,-100);

      if(containsVideo()) {
          xPos-=(showVideoThumbs.getWidth() + 5);
        showVideoThumbs.setLocation(xPos, 1);
      }
      else
        showVideoThumbs.setLocation(-100,-100);

      if(containsAudio()) {
          xPos-=(showAudioThumbs.getWidth() + 5);
        showAudioThumbs.setLocation(xPos, 1);
      }
      else
        showAudioThumbs.setLocation(-100,-100);


      if(containsMisc()) {
          xPos-=(showMiscThumbs.getWidth() + 5);
          showMiscThumbs.setLocation(xPos, 1);
      }
      else
        showMiscThumbs.setLocation(-100,-100);


      xPos-=(showAudioThumbs.getWidth() + 5);
      int labelHeight = titleLabel.getPreferredSize().height;

      // prepare buttons for title panel
      manualModeButton.setBounds(inner.left, 1, 18, 18);
      int labelX = 0;
      // Collection groups have no manual-mode button, so their title starts 5 pixels in. Other
      // groups start after that button.
      if (multiGroupInfo.isCollectionGroup()) {
        labelX = inner.left + 5;
      }
      else {
        labelX = inner.left + manualModeButton.getWidth() + 5;
      }

      // set title panel bounds
      titlePanel.setBounds(inner.right, inner.top, getWidth() - inner.right - inner.left, 19);

      // set label bounds
      titleLabel.setSize(xPos - labelX, labelHeight);
      titleLabel.setLocation(labelX, 1);
    }

     /**
      * Indicates whether this result window is active or not.
      *
      *@param newActive If true this result window is active. Rendering is set accordingly.
      */
     public void setActive(boolean newActive)
     {
         active = newActive ;
         // Resets the border first. Both branches then set it again to the colour of their state.
         titleLabel.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));
         titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
         titleLabel.setVerticalAlignment(SwingConstants.CENTER);

         if (active)
         {
           titleLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
           titlePanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
           titleLabel.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));
         }
         else  // must mean inactive
         {
           titleLabel.setForeground(CollectionConfiguration.RULE_COLOR);
           titlePanel.setBackground(CollectionConfiguration.SELECTED_WINDOW_BACKGROUND);
           titleLabel.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.SELECTED_WINDOW_BACKGROUND));
         }

         titlePanel.repaint();
         titleLabel.repaint();

         if (active)
         {
           // Only activation tells the workspace. Deactivation does not.
           main.groupWindowActivated(this );
         }

         // The white active border appears only when more than one group window exists. A lone
         // window has no border.
         if (active && ourManager.groupWindows != null &&
              ourManager.groupWindows.size() > 1) {
           Border activeBorder = BorderFactory.createLineBorder(ACTIVE_BORDER_COLOR, 1);

           setBorder(activeBorder);
         }
         else {
           setBorder(null);
         }

         // Refreshes the title bar, so media-button visibility is re-laid out each time the active
         // state is set.
         refreshTitleBar();
     }

    /**
     * Sets the title of this group window based
     * on the information set within the
     * multiGroupInfo object for this window.
     */
    public void updateTitle()
    {
      // Manual ordering counts as on only in unpaged mode (default size Integer.MAX_VALUE) for a
      // non-collection group.
      boolean show = getPagePosition().defaultSize==Integer.MAX_VALUE && !getMultiGroupInfo().isCollectionGroup();
      if(!getMultiGroupInfo().isCollectionGroup() && !getMultiGroupInfo().isReadOnly()) {
          manualModeButton.setEnabled(true);
          boolean isDNDOrderable = gv.isDNDOrderable();
          // While manual ordering is on, the page-size combo is disabled, so paging cannot be
          // brought back without toggling.
          if(show && isDNDOrderable) {
              collGroupPageSize.setEnabled(false);
              manualModeButton.setIcon(MANUAL_ORDERING_ENABLED);
              manualModeButton.setPressedIcon(MANUAL_ORDERING_ENABLED);
              manualModeButton.setSelectedIcon(MANUAL_ORDERING_ENABLED);
              manualModeButton.setRolloverIcon(MANUAL_ORDERING_ENABLED);
              if(InsightConstants.USE_RESOURCE_BUNDLE)
                  ((LocaleAwareJButton)manualModeButton).setToolTipText(
                      new ResourceBundleString[] {new KeyString("T_MANUAL_ORDERING_ENABLED")});
              else
                  manualModeButton.setToolTipText("Manual ordering is enabled, click to disable");
          }
          else if(isDNDOrderable) {
              manualModeButton.setIcon(MANUAL_ORDERING_AVAILABLE);
              manualModeButton.setPressedIcon(MANUAL_ORDERING_AVAILABLE);
              manualModeButton.setSelectedIcon(MANUAL_ORDERING_AVAILABLE);
              manualModeButton.setRolloverIcon(MANUAL_ORDERING_AVAILABLE);
              if(InsightConstants.USE_RESOURCE_BUNDLE)
                  ((LocaleAwareJButton)manualModeButton).setToolTipText(
                      new ResourceBundleString[] {new KeyString("T_MANUAL_ORDERING_AVAILABLE")});
              else
                  manualModeButton.setToolTipText("Click to enable manual ordering");
              collGroupPageSize.setEnabled(true);
          }
          else if(isTogglingMO)
              manualModeButton.setToolTipText(null);
          else {
              manualModeButton.setIcon(MANUAL_ORDERING_DISABLED);
              manualModeButton.setPressedIcon(MANUAL_ORDERING_DISABLED);
              manualModeButton.setSelectedIcon(MANUAL_ORDERING_DISABLED);
              manualModeButton.setRolloverIcon(MANUAL_ORDERING_DISABLED);
              manualModeButton.setEnabled(false);
              collGroupPageSize.setEnabled(true);
              if(InsightConstants.USE_RESOURCE_BUNDLE)
                  ((LocaleAwareJButton)manualModeButton).setToolTipText(
                      new ResourceBundleString[] {new KeyString("T_MANUAL_ORDERING_DISABLED")});
              else
                  manualModeButton.setToolTipText("Group does not support manual ordering");
          }
          titleLabel.setIconTextGap(8);
      }
        // Groups whose VCGroupVCID is not "NA" get the virtual-collection suffix.
        String theName =
            groupAttributes.getVCGroupVCID().equals("NA")
                ? multiGroupInfo.groupName
                : multiGroupInfo.groupName
                + VIRTUAL_COLLECTION_LIT;

      // A trailing " *" marks unsaved changes.
      if(changes)
        titleLabel.setText(theName+" *");
      else titleLabel.setText(theName);
      refreshTitleBar();
      titleLabel.repaint();
    }

    /**
     * Close open presentations of this group.
     */
    public void closeOpenPresentations()
    {
      // Closes from a copy. Entries removed from the vector while closing cannot shift the loop.
      Presentation[] presentations =
          new Presentation[openPresentations.size()];
      openPresentations.copyInto(presentations);
      for (int i=0; i<presentations.length; i++)
      {
        presentations[i].closePresentation();
      }
    }

    /**
     * Save open presentations of this group.
     */
    public void saveOpenPresentations()
    {
        Presentation[] presentations =
            new Presentation[openPresentations.size()];
        openPresentations.copyInto(presentations);
        for (int i=0; i<presentations.length; i++)
        {
            presentations[i].savePresentation();
        }
    }

    /**
     * For adding a presentation to this group window
     *@param pres Presentation to be added to this group window.
     */
    public void addOpenPresentation(Presentation pres)
    {
      boolean found = false;
      int i;
      // Series names match without regard to case. A presentation with the same name replaces the
      // old entry in place, keeping its index.
      for (i=0; i<openPresentations.size(); i++)
      {
        Presentation aPres = (Presentation)openPresentations.get(i);
        if (aPres.getSeriesName().equalsIgnoreCase(pres.getSeriesName()))
        {
          found = true;
          break;
        }
      }

      if (found) // replace the presentation at that index
      {
        openPresentations.setElementAt(pres, i);
      }
      else // not found, may be an entirely new presentation
      {
        openPresentations.add(pres);
      }
    }

    /**
     * For removing a presentation from this group window
     *@param pres Presentation to be removed from this group window.
     */
    public void removeOpenPresentation(Presentation pres)
    {
      openPresentations.removeElement(pres);
    }

    /**
     * @return The open presentation equal to pres, or null.
     */
    public Presentation getOpenPresentation(Presentation pres)
    {
      Presentation toReturn = null;

      int index = openPresentations.indexOf(pres);
      // Looks up with the Vector's equals-based indexOf. The stored instance is returned, which
      // may not be pres itself.
      if (index > -1) toReturn = (Presentation)openPresentations.get(index);

      return toReturn;
    }

    /**
     * @return Opened Presentation to the passed in series name.
     */
    public Presentation getOpenPresentation(String seriesName)
    {
      Presentation toReturn = null;

      for (int i=0; i<openPresentations.size(); i++)
      {
        Presentation aPres = (Presentation)openPresentations.get(i);
        if (aPres.getSeriesName().equalsIgnoreCase(seriesName))
        {
          toReturn = aPres;
          break;
        }
      }

      return toReturn;
    }

    /**
     * Currently does nothing.
     *@param isc InsightSmartClient, connection to server.
     */
    public void synchronizePresentationAdd(InsightSmartClient isc, DraggableThumbnail thumb)
    {
    }

    /**
     * Sets the title of this result window to the value passed in.
     *
     *@param title New Title for this group window.
     */
    public void setTitle( String title )
    {
      multiGroupInfo.groupName = title;
      updateTitle();
    }

    /**
     * Sets the name of the group window to what is passed in
     *
     *@param name The name of the group window
     */
    public void setName(String name)
    {
      setTitle(name);
    }

    /**
     * Returns the number of objects in the active selection.
     */
    public int selectionSize()
    {
      return selectionVector.size();
    }

    /**
     * Returns whether or not the active selection for this result window is empty.
     */
    public boolean isSelectionEmpty()
    {
      return(selectionVector.isEmpty());
    }

    /**
      * Returns true iff no image type thumbnail is selected
      * in this group
      */
    public boolean isImageTypeSelectionEmpty()
    {
        return isSelectionEmpty(1);
    }

    /**
      * Returns true iff there's an non-image type selection among all thumbs
      * for this group
      */
    public boolean hasNonImageTypeSelection()
    {
        boolean hasNonImageTypeSelection = false;

        if (selectionVector!=null) {
             for (int i = 0; i < selectionVector.size(); i++) {
                 Object obj = selectionVector.getElementAt(i);
                 if (obj != null) {
                     GroupThumbnail gThumbnail = (GroupThumbnail)obj;
                     // Media type 1 stands for images here. Any other type counts as non-image.
                     // Null entries are skipped.
                     if (gThumbnail.mediaType != ImageFile.MEDIA_TYPE_IMAGE) {
                         hasNonImageTypeSelection = true;
                         break;
                     }
                 }
            }
        }

        return hasNonImageTypeSelection;
    }

    /**
      * Returns true iff nothing has been selected of the given
      * media type, and returns false if there exists one or more
      * selected, of the given media type
      *
      * @param mediaType type of the media to check in selection
      */
    public boolean isSelectionEmpty(int mediaType)
    {
        boolean isImageTypeSelectionEmpty = true;

        if (selectionVector!=null) {
             for (int i = 0; i < selectionVector.size(); i++) {
                 Object obj = selectionVector.getElementAt(i);
                 if (obj != null) {
                     GroupThumbnail gThumbnail = (GroupThumbnail)obj;
                     if (gThumbnail.mediaType == mediaType) {
                          isImageTypeSelectionEmpty = false;
                          break;
                      }
                 }
            }
        }

        return isImageTypeSelectionEmpty;
    }

    /**
     * This method tests whether the user is logged into a server
     * that permits the export of original source data.
     */
    public boolean hasExportSourcePermission()
    {
      boolean hasExportSourcePermission = false;
      if (main != null && main.insight != null)
      {
        hasExportSourcePermission = main.insight.canExportSource();
      }

      return hasExportSourcePermission;
    }

    /**
     * Returns whether or not this group window is read only.
     */
    public boolean isReadOnly()
    {
      return readOnly;
    }

    /**
     * Returns true iff this group has not been saved a single time
     */
    public boolean isNewGroup()
    {
      return newGroup;
    }

    /**
     * Returns true iff there are unsaved changes to this group.
     */
    public boolean isModified()
    {
      return changes;
    }

    /**
     * Sets whether there have been changes to this group that have not
     * yet been saved.
     *
     *@param change if true there are changes to this group that have not yet
     *  been saved.
     */
    public void setChanges(boolean change)
    {
      changes = change;
      gv.setDNDOrderable();

      // Marking the group unchanged also clears newGroup. The group is then treated as saved once.
      if(!changes && newGroup)
        newGroup = false;

    }

    /**
     * Returns the number of thumbnails being displayed at the moment.
     */
    public int getShownElements()
    {
        return gv.getThumbnailCount();
    }

    /**
     * @return GroupThumbnail at passed in position. Position starts with zero.
     * Positions below zero are treated as zero and positions above the
     * number of shown thumbnails as that number.
     */
    public GroupThumbnail getElementAt( int position )
    {
      if (position < 0)
        position = 0;

      // Positions are clamped to the shown count, not count - 1. Asking for the count itself
      // passes that index to the viewer.
      if (position > getShownElements())
        position = getShownElements();

      return gv.getImageAt(position);
    }

    /**
     * Returns the total number of objects being shown in the
     * *paged* group.
     */
    public int getTotalElements()
    {
        return getPagePosition().getResultCount();
    }

    public void setTotalElements(int newCount)
    {
        getPagePosition().setResultCount(newCount);
    }

/**
     * Returns the size of the *total* group, up until the
     * point in time when GroupViewer received data on its
     * size.
     */
    public int getGroupTotalSize()
    {
        return completeGroup;
    }

    /**
     * Returns the array that can be migrated away from this object and reused outside.
     */
    public Vector getSelectionVector()
    {
      return selectionVector.getSelectionVector();
    }

    public int getSelectionSize()
    {
      return selectionVector.size();
    }

     /**
     * @return First GroupThumbnail object in this SelectionVector.
     */
    public GroupThumbnail getFirstSelection()
    {
      return selectionVector.getFirstElement();
    }

    /**
     * @return Last GroupThumbnail object in this SelectionVector.
     */
    public GroupThumbnail getLastSelection()
    {
      return selectionVector.getLastElement();
    }

    /**
     * @return GroupThumbnail object that follows passed in Thumbnail.
     *
     * @param thumb Selected GroupThumbnail whose selected neighbor is found.
     */
    public GroupThumbnail getNextSelection( GroupThumbnail thumb )
    {
      return selectionVector.nextElement(thumb);
    }

    /**
     * @return GroupThumbnail object that precedes passed in Thumbnail.
     *
     * @param thumb Selected GroupThumbnail whose selected neighbor is found.
     */
    public GroupThumbnail getPreviousSelection( GroupThumbnail thumb )
    {
      return selectionVector.previousElement(thumb);
    }

    /**
     * @return List of GroupThumbnail objects in this SelectionVector.
     */
    public List getSelectionByMediaType(int mediaType)
    {
      return selectionVector.getThumbnailsByMediaType(mediaType);
    }

    /**
     * Returns the multiview images that are in the selection vector.
     * Iterates through the entire selection set.
     */
    public Vector getSelectedMultiviewImages()
    {
      return selectionVector.getMultiviewImages();
    }

    /**
     * Returns the number of multiview images that are in the current selection
     * vector.
     */
    public int getSelectedMultiviewImageCount()
    {
        return selectionVector.getMultiviewImageCount();
    }

    /**
     * Returns the multipage documents that are in the selection vector.
     * Iterates through the entire selection set.
     */
    public Vector getSelectedMultipageDocuments()
    {
      return selectionVector.getMultipageDocuments();
    }

    /**
     * Returns the number of multipage documents that are in the current selection
     * vector.
     */
    public int getSelectedMultipageDocumentsCount()
    {
       return selectionVector.getMultipageDocumentsCount();
    }

    /**
     * Returns whether the selection vector contains any
     * multi views.
     * Iterates through the entire selection set.
     *
     *@return boolean true iff there is a multiview image in the selection.
     */
    public boolean selectionContainsMultiviewImages()
    {
      return selectionVector.containsMultiviewImages();
    }

    /**
     * Returns whether the selection only contains multi views.
     * Iterates through the entire selection set.
     *
     *@return boolean true if the selection contains only multi views, false
     * if there is another object type in the selection.
     */
    public boolean selectionContainsOnlyMultiviewImages()
    {
      return selectionVector.containsOnlyMultiviewImages();
    }

    /**
     * Returns whether the selection vector contains any
     * multipage documents.
     * Iterates through the entire selection set.
     *
     *@return boolean true iff there is a multipage document in the selection.
     */
    public boolean selectionContainsMultipageDocuments()
    {
      return selectionVector.containsMultipageDocuments();
    }

    /**
     * Returns whether the selection contains any
     * core images.
     * Iterates through the entire selection set.
     *
     *@return boolean true iff there are core images in the selection.
     */
    public boolean selectionContainsImages()
    {
      return selectionVector.containsImages();
    }


    /**
     * Returns whether the selection contains any
     * audio.
     * Iterates through the entire selection set.
     * @return boolean true iff there is audio in the selection.
     */
    public boolean selectionContainsAudio()
    {
      return selectionVector.containsAudio();
    }

    /**
     * Returns whether the selection only contains
     * audio.
     * Iterates through the entire selection set.
     * @return boolean true if the selection contains only audio, false
     * if there is another object type in the selection.
     */
    public boolean selectionContainsOnlyAudio()
    {
      return selectionVector.containsOnlyAudio();
    }

    /**
     * Returns whether the selection contains any
     * video.
     * Iterates through the entire selection set.
     * @return boolean true iff there is video in the selection.
     */
    public boolean selectionContainsVideo()
    {
      return selectionVector.containsVideo();
    }


    /**
     * Returns whether the selection only contains
     * video.
     * Iterates through the entire selection set.
     * @return boolean true if the selection contains only video, false
     * if there is another object type in the selection.
     */
    public boolean selectionContainsOnlyVideo()
    {
      return selectionVector.containsOnlyVideo();
    }

    /**
     * Returns whether the selection contains any
     * QTVR.
     * Iterates through the entire selection set.
     * @return boolean true iff there is QTVR in the selection.
     */
    public boolean selectionContainsQtvr()
    {
      return selectionVector.containsQtvr();
    }

    /**
     * Returns whether the selection only contains
     * QTVR.
     * Iterates through the entire selection set.
     * @return boolean true if the selection contains only QTVR, false
     * if there is another object type in the selection.
     */
    public boolean selectionContainsOnlyQtvr()
    {
      return selectionVector.containsOnlyQtvr();
    }
    /**
     * Returns whether the selection contains any
     * Misc.
     * Iterates through the entire selection set.
     * @return boolean true iff there is a misc object in the selection.
     */
    public boolean selectionContainsMisc()
    {
      return selectionVector.containsMisc();
    }

    /**
     * Returns whether the selection only contains
     * Misc.
     * Iterates through the entire selection set.
     * @return boolean true if the selection contains only misc, false
     * if there is another object type in the selection.
     */
    public boolean selectionContainsOnlyMisc()
    {
      return selectionVector.containsOnlyMisc();
    }

    /**
     * Returns whether the active selection contains a particular thumb.
     */
    public boolean selectionContains(GroupThumbnail thumb)
    {
      return selectionVector.contains(thumb);
    }


    /**
     * Makes an addition to the current active selection.
     *
     *@param thumb New object to be added to the active selection.
     */
    public void addSelection( GroupThumbnail thumb )
    {
      selectionVector.add(thumb);
      main.updateData(thumb);
      updateMenuButtons(true);

      // Event type 1 is sent for an added selection, and 2 for a removed one.
      GroupWindowEvent e = new GroupWindowEvent(this, 1);
      e.setGroupThumbnail(thumb);
      fireGroupWindowEvent(e);
    }

    /**
     * Removes the passed thumbnail from the active selection.
     *
     *@param thumb Object to be removed from the active selection.
     */
    public void removeSelection( GroupThumbnail thumb )
    {
      selectionVector.remove(thumb);
      updateMenuButtons(false);

      GroupWindowEvent e = new GroupWindowEvent(this, 2);
      e.setGroupThumbnail(thumb);
      fireGroupWindowEvent(e);
    }

    /**
     * Returns whether there is at least one series presentation currently selected.
     */
    public boolean isPresentationSelected()
    {
      return !presSelectionVector.isEmpty();
    }

    /**
     * Convenience method for determining the first selected series presentation.
     */
    public PresentationGroupThumbnail getSelectedPresentation()
    {
      return (PresentationGroupThumbnail)presSelectionVector.getFirstElement();
    }

    /**
     * Makes an addition into the selection of presentations.
     *
     *@param thumb PresentationGroupThumbnail to be added to
     *  the presentation selection.
     */
    public void addPresentationSelection(PresentationGroupThumbnail thumb)
    {
      presSelectionVector.add(thumb);

      // Re-applying the active state refreshes the title bar for the new selection.
      if (isActive()) setActive(true);
    }

    /**
     * Removes the passed presentation from the active presentations.
     *
     *@param thumb PresentationGroupThumbnail to be removed from the
     *  presentation selection.
     */
    public void removePresentationSelection(PresentationGroupThumbnail thumb)
    {
      presSelectionVector.remove(thumb);

      if (isActive()) setActive(true);
    }

    /**
     * Removes all selections from the current group workspace.
     *
     *@param redraw if true the group workspace's thumbnail should be deselected.
     */
    public void removeAllSelections(boolean redraw) {
        if (redraw) {
            // Thumbnails are visually deselected only when redraw is true. Both selection lists
            // are emptied either way.
            for (int i=0; i<selectionVector.size(); i++) {
                GroupThumbnail thumb = selectionVector.getElementAt(i);
                thumb.select(false);
            }
        }

        selectionVector.removeAll();
        presSelectionVector.removeAll();

        updateMenuButtons(false);
    }

    /**
     * Adds the GroupThumbnails to the selections for the group window.
     */
    public void selectAllVisible()
    {
     Vector images = gv.getImagesInGroup();
     for (int i=0; i < images.size(); i++)
     {
       GroupThumbnail thumb = (GroupThumbnail)images.get(i);
       thumb.select(true);
       // Presentation thumbnails go into the presentation selection. Others are added only if not
       // already selected, so no duplicates are made.
       if(thumb instanceof PresentationGroupThumbnail)
        presSelectionVector.add(thumb);
       else if(!selectionVector.contains(thumb))
        selectionVector.add(thumb);
     }
     updateMenuButtons(false);
    }

    /**
     * update ButtonTaskBar menu buttons on additional or removal of selected thumb
     * on ButtonTaskBar
     * @param added
     */
    public void updateMenuButtons(boolean added)
    {
        // If the last selection was removed, the workspace shows the group. If the thumbnail the
        // workspace shows was deselected, the last remaining selection is shown instead.
        if (isSelectionEmpty())    // on removal of last selection update group thumb
            main.updateData();
        else if (!added)           // on removal of a selected thumb and some remain
        {
            GroupThumbnail currentlyShowing = main.getCurrentThumbnail();
            // if selection vector doesn't contain
            if (!selectionContains(currentlyShowing))
            {
                GroupThumbnail last = getLastSelection();
                main.updateData(last);
            }
        } //else has addition only & up-to-date

    if (isActive()) setActive(true);
    }

    /**
     * Returns the sort by fields that are relevant to this group window.
     */
    public FieldMapping[] getSortFields()
    {
      return sortFields;
    }

    /**
     * Sets the sort fields and re-runs the search.
     *
     * @param fields list of FieldMapping objects for use in sorting.
     */
    public void setSortFields(FieldMapping[] fields)
    {
        // Ignored while populating. Otherwise the new sort fields take effect through a fresh
        // search.
        if(!populating)
        {
            sortFields = fields;
            gv.removeAllThumbnails();
            populateGroup();
        }
    }

    /**
     * Gets the caption fields of this group window.
     */
    public FieldMapping[] getDataFields()
    {
      return informationFields;
    }

    /**
     * Sets the caption fields for this window and re-runs the search.
     */
    public void setDataFields(FieldMapping[] fields)
    {
      if(!populating)
      {
          informationFields = fields;
          gv.removeAllThumbnails();
          populateGroup();
      }
    }

    /**
     * Reset sort and data arrays to internal client configuration file.
     */
    public void resetCaptionAndSortFields()
    {
        int length = CollectionConfiguration.THUMBNAIL_DATA_FIELDS!=null?CollectionConfiguration.THUMBNAIL_DATA_FIELDS.length:0;
        informationFields = new FieldMapping[length];
        for(int i=0; (CollectionConfiguration.THUMBNAIL_DATA_FIELDS!=null &&
                      i<CollectionConfiguration.THUMBNAIL_DATA_FIELDS.length); i++)
            informationFields[i] = CollectionConfiguration.THUMBNAIL_DATA_FIELDS[i];

        // With FORCE_COLLECTION_NAME, the last caption slot is replaced by the collection-name
        // field. An empty field list is left alone.
        if(CollectionConfiguration.FORCE_COLLECTION_NAME && informationFields != null && informationFields.length > 0)
            informationFields[informationFields.length-1] = main.getCollectionNameFM();

        sortFields = CollectionConfiguration.DEFAULT_SORT_FIELDS;
    }

    /**
     * Returns whether the group of this window has any presentations.
     */
    public boolean hasPresentations()
    {
      return !multiGroupInfo.getImageGroupFile().getImageSerieses().isEmpty();
    }

    public void toggleMultiPageView()
    {
        // Toggles between unpaged (Integer.MAX_VALUE) and the size chosen in the combo. For
        // example, unpaged with 100 selected switches back to 100 per page.
        int pagingSize = gwPagePosition.getDefaultSize() == Integer.MAX_VALUE?
                            ((Integer)listItems[collGroupPageSize.getSelectedIndex()]).intValue()
                            : Integer.MAX_VALUE;
        // clear the thumbnail distributions
        getMultiGroupInfo().clearThumbnailDistributions();
        // clear the existing caches of this multiGroupInfo, if any
        getMultiGroupInfo().removeThumbnailCaches();
        setCollectionGroupPagingSize(pagingSize);
    }

    public void setCollectionGroupPagingSize(int pagingSize)
    {
        if (!populating) {
            collGroupPageSize.setEnabled(false);
            // Repaging happens only when the size actually changes and thumbnails are shown. It
            // always restarts at page 1.
            if(pagingSize!=selectedPageSize)
            {
                GroupWindowPagePosition gwPagePosition = this.gwPagePosition;
                selectedPageSize = pagingSize;
                gwPagePosition.setDefaultSize(selectedPageSize);
                if(gv.getImagesInGroup().size()>0)
                {
                  populateGroup(false, 1);
                }
            }
        }
        // isTogglingMO is set only for this updateTitle() call. It changes how a group that is not
        // drag-orderable is decorated.
        isTogglingMO = true;
        updateTitle();
        isTogglingMO = false;
    }

    public void setDefaultPageSize() {
        selectedPageSize = PAGE_SIZE;
        getPagePosition().setDefaultSize(selectedPageSize);
        // Going back to the default size also turns off absolute ordering on the group info and
        // file.
        if(getPredominantGroupInfo()!=null)
            getPredominantGroupInfo().setAbsoluteOrdering(false);
        if(getMultiGroupInfo().getImageGroupFile()!=null)
            getMultiGroupInfo().getImageGroupFile().setAbsoluteOrdered(false);
    }

    /**
     * Refreshes the manual ordering decoration of the title bar.
     */
    public void setDNDOrderingDecoration()
    {
      updateTitle();
    }

    /**
     * Switches image serieses presentations to appear.
     */
    public void showPresentations()
    {
        if (!populating) {
            populating = true;
            collGroupPageSize.setEnabled(false);
            // The counts are cleared, then incremented once per presentation. The total ends up
            // equal to the number of series shown.
            gwPagePosition.clearCounts();

            firstPageButton.setEnabled(false);
            leftArrowButton.setEnabled(false);
            rightArrowButton.setEnabled(false);
            lastPageButton.setEnabled(false);

            // Presentation selections are dropped, because their thumbnails are rebuilt.
            presSelectionVector.removeAll();
            gv.removeAllThumbnails();
            gv.repaint();

            Vector presentations = multiGroupInfo.getImageGroupFile().getImageSerieses();

            for (int i=0; i<presentations.size(); i++) {
                ImageSeries series = (ImageSeries)presentations.get(i);
                gv.addPresentationThumbnail(series);

                setTotalElements(getTotalElements() + 1);
                updateStatus();
            }

            gv.repaint();
            populating = false;
            setActive(isActive());
            repaint();
        }
    }

    /**
     * Adds a multiview image to the list of ones being
     * maintained by this group window.
     *
     *@param mvi MutliviewImage that has been opened from
     *  this group window.
     */
    public void addMultiviewImage(MultiviewImage mvi)
    {

      // The same MultiviewImage is never added twice. Each add asks the server again whether the
      // group has multiviews.
      if (!multiviewImages.contains(mvi))
      {
        multiviewImages.add(mvi);
      }

      hasMultiviewImages(true);
      refreshTitleBar();

    }

    /**
     * Removes a multiview image from the list of ones being
     * maintained by this group window.
     *
     @param mvi MutliviewImage to be removed from this group window.
     */
    public void removeMultiviewImage(MultiviewImage mvi)
    {
      multiviewImages.removeElement(mvi);
    }

    /**
     * Returns the multiview images maintained by this group window
     * that are open.
     */
    public Vector getOpenMultiviewImages()
    {
      return multiviewImages;
    }

    /**
     * Saves the open multiview images of this group window.
     */
    public void saveOpenMultiviewImages() {
        for (int i=0; i<multiviewImages.size(); i++)
        {
            ((MultiviewImage)multiviewImages.get(i)).saveMultiviewImage();
        }
    }

    /**
     * Closes the multiview images that are open and managed by this
     * GroupWindow object.
     */
    public void closeOpenMultiviewImages()
    {
      // Closes from a copy. Entries removed from the vector while closing cannot disturb the loop.
      MultiviewImage[] mvis = new MultiviewImage[multiviewImages.size()];
      multiviewImages.copyInto(mvis);
      for (int i=0; i<mvis.length; i++)
      {
        mvis[i].closeMultiviewImage();
      }
    }

    /**
     * Redetermines the media types contained in this group.
     */
    private void determineGroupContents() {
        hasMultiviewImages( true  );
        hasMultipageDocuments( true  );
        containsAudio( true  );
        containsVideo( true  );
        containsMisc( true  );
    }

    /**
     * Returns whether or not this GroupWindow contains any
     * multi views.
     *
     *@return boolean true iff this group window has multi-views.
     */
    public boolean hasMultiviewImages() {
        return hasMultiviewImages(false);
    }

    /**
     * Returns and optionally determines whether or not this GroupWindow contains any
     * multi views.
     *
     *@return boolean true iff this group window has multi-views.
     *
     *@param redetermine if true, a redetermination of the multiview images
     * contained in the group window is made
     */
    public boolean hasMultiviewImages(boolean redetermine) {
        // Asks the server only when the feature is enabled and a recheck is asked for. If the
        // connections are bad, the cached flag is kept. Connections are closed in every case.
        if (InsightConstants.MULTI_VIEWS_ENABLED &&
                                redetermine) {
            InsightSmartClient isc = new InsightSmartClient(
            CollectionConfiguration.SELECTED_COLLECTIONS);

            if (isc.areConnectionsGood()) {
                multiGroupInfo.setContainsMultiviews(
                 isc.groupHasMultiviewImages(
                   multiGroupInfo.getGroupInfos()));
            }
            isc.closeConnections();
        }

        return multiGroupInfo.containsMultiviews();
    }

    /**
     * Sets the has multiview flag based on the parameter
     *
     *@param hasMvis If true, this group window has multiview images
     */
    public void setHasMultiviewImages(boolean hasMvis) {
        multiGroupInfo.setContainsMultiviews(hasMvis);
    }

    /**
     * Returns whether or not this GroupWindow contains any
     * multi-page documents.
     *
     *@return boolean true iff this group window has multi-page documents.
     */
    public boolean hasMultipageDocuments() {
        return hasMultipageDocuments(false);
    }

    /**
     * Returns and optionally determines whether or not this GroupWindow contains any
     * multi-page documents.
     *
     *@return boolean true iff this group window has multi-page documents.
     *
     *@param redetermine if true, a redetermination of the multi-page documents
     * contained in the group window is made
     */
    public boolean hasMultipageDocuments(boolean redetermine) {
        if (InsightConstants.MULTI_PAGE_DOCUMENTS_ENABLED &&
            redetermine)
        {
            InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

            if (isc.areConnectionsGood()) {
                multiGroupInfo.setContainsMultipages(isc.groupHasMultipageDocuments(multiGroupInfo.getGroupInfos()));
            }
            isc.closeConnections();
        }

        return multiGroupInfo.containsMultipages();
    }

    /**
     * Sets the has multi-pages flag based on the parameter
     *
     *@param hasMpds If true, this group window has multi-page documents
     */
    public void setHasMultipageDocuments(boolean hasMpds) {
        multiGroupInfo.setContainsMultipages(hasMpds);
    }

    /**
     * Saves the multi-page documents that were passed in.
     */
    public void saveMultipageDocuments(MultipageDocumentSeries mpdSeries) {
        InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
        if (isc.areConnectionsGood()) {
            isc.saveMultipageDocuments(mpdSeries);
        }
        isc.closeConnections();
    }

    /**
     * Returns whether or not this GroupWindow contains any
     * audio.
     *
     *@return boolean true iff this group window has audio.
     *
     */
    public boolean containsAudio() {
        return containsAudio(false);
    }

    /**
     * Returns and optionally determines whether or not this GroupWindow contains any
     * audio.
     *
     *@return boolean true iff this group window has audio.
     *
     *@param redetermine if true, a redetermination of the audio
     * contained in the group window is made
     */
    public boolean containsAudio(boolean redetermine) {
        if (InsightConstants.AUDIO_ENABLED &&
                                redetermine) {
            InsightSmartClient isc = new InsightSmartClient(
            CollectionConfiguration.SELECTED_COLLECTIONS);

            if (isc.areConnectionsGood()) {
                multiGroupInfo.setContainsAudio(
                 isc.groupContainsAudio(
                   multiGroupInfo.getGroupInfos()));
            }
            isc.closeConnections();
        }

        return multiGroupInfo.containsAudio();
    }

    /**
     * Sets the contains audio flag based on the parameter
     *
     *@param hasAudio If true, this group window contains audio
     */
    public void setContainsAudio(boolean hasAudio) {
        multiGroupInfo.setContainsAudio(hasAudio);
    }


    /**
     * Returns whether or not this GroupWindow contains any
     * video.
     *
     *@return boolean true iff this group window has video.
     *
     */
    public boolean containsVideo() {
        return containsVideo(false);
    }

    /**
     * Returns and optionally determines whether or not this GroupWindow contains any
     * video.
     *
     *@return boolean true iff this group window has video.
     *
     *@param redetermine if true, a redetermination of the video
     * contained in the group window is made
     */
    public boolean containsVideo(boolean redetermine) {
        if (InsightConstants.VIDEO_ENABLED &&
                                redetermine) {
            InsightSmartClient isc = new InsightSmartClient(
            CollectionConfiguration.SELECTED_COLLECTIONS);

            if (isc.areConnectionsGood()) {
                multiGroupInfo.setContainsVideo(
                 isc.groupContainsVideo(
                   multiGroupInfo.getGroupInfos()));
            }
            isc.closeConnections();
        }

        return multiGroupInfo.containsVideo();
    }

    /**
     * Sets the contains video flag based on the parameter
     *
     *@param hasVideo If true, this group window contains video
     */
    public void setContainsVideo(boolean hasVideo) {
        multiGroupInfo.setContainsVideo(hasVideo);
    }

    /**
     * Returns whether or not this GroupWindow contains any
     * Qtvr.
     *
     *@return boolean true iff this group window has Qtvr.
     *
     */
    public boolean containsQtvr() {
        return containsQtvr(false);
    }

    /**
     * Returns and optionally determines whether or not this GroupWindow contains any
     * qtvr.
     *
     *@return boolean true iff this group window has qtvr.
     *
     *@param redetermine if true, a redetermination of the qtvr
     * contained in the group window is made
     */
    public boolean containsQtvr(boolean redetermine) {
        if (InsightConstants.QTVR_ENABLED &&
                                redetermine) {
            InsightSmartClient isc = new InsightSmartClient(
            CollectionConfiguration.SELECTED_COLLECTIONS);

            if (isc.areConnectionsGood()) {
                multiGroupInfo.setContainsQtvr(
                 isc.groupContainsQtvr(
                   multiGroupInfo.getGroupInfos()));
            }
            isc.closeConnections();
        }

        return multiGroupInfo.containsQtvr();
    }

    /**
     * Sets the contains Qtvr flag based on the parameter
     *
     *@param hasQtvr If true, this group window contains Qtvr
     */
    public void setContainsQtvr(boolean hasQtvr) {
        multiGroupInfo.setContainsQtvr(hasQtvr);
    }

    /**
     * Returns whether or not this GroupWindow contains any
     * Misc.
     *
     *@return boolean true iff this group window has Misc.
     *
     */
    public boolean containsMisc() {
        return containsMisc(false);
    }

    /**
     * Returns and optionally determines whether or not this GroupWindow contains any
     * misc.
     *
     *@return boolean true iff this group window has misc.
     *
     *@param redetermine if true, a redetermination of the misc objects
     * contained in the group window is made
     */
    public boolean containsMisc(boolean redetermine) {
        if (InsightConstants.MISC_ENABLED &&
                                redetermine) {
            InsightSmartClient isc = new InsightSmartClient(
            CollectionConfiguration.SELECTED_COLLECTIONS);

            if (isc.areConnectionsGood()) {
                multiGroupInfo.setContainsMisc(
                   isc.groupContainsMisc(
                     multiGroupInfo.getGroupInfos()));
            }
            isc.closeConnections();
        }

        return multiGroupInfo.containsMisc();
    }

    /**
     * Sets the contains misc flag based on the parameter
     *
     *@param hasMisc If true, this group window contains Misc
     */
    public void setContainsMisc(boolean hasMisc) {
        multiGroupInfo.setContainsMisc(hasMisc);
    }


    /**
     * Determines whether or not the search currently
     * represented by this GroupWindow is a search on a link field or not.
     *
     *@return boolean true iff fields representing a link type are being used
     */
    public boolean isLinkSearch()
    {
      boolean linkSearch = false;

      if (!isKeywords())
      {
        // Keyword searches never count as link searches. A null criteria list gives false.
        for (int i=0; criteriaVector!=null && i<criteriaVector.size(); i++)
        {
          if (criteriaVector.get(i) instanceof LinkFieldCriterion)
          {
            linkSearch = true;
            break;
          }
        }
      }

      return linkSearch;
    }

    /**
    * Tests if currently in keywords search mode.  This is true if
    * the current search consists of only keywords
    */
    public boolean isKeywords()
    {
        return keywordsMode;
    }

    /**
    * Returns the keywords list directly.  App should call isKeywords()
    * first to determine if in keywords search mode.  If not in
    * keywords mode, this list might not represent the current criteria
    * set until a search can take place with these criteria.  It will
    * get set in setCriteria().
    */
    public List getKeywords()
    {
        return keywords;
    }

   /**
    * Returns the criteriaVector directly.  App should call isKeywords()
    * first to determine if not in keywords search mode.  If in
    * keywords mode, this list might not represent the current criteria
    * set until a search can take place with these criteria.  It will
    * get set in setCriteria().
    */
    public List getCriteria() {
        return criteriaVector;
     }

    /**
     * Sets the search criteria and runs the search.
     * @param newCriteria the new list of FieldCriterion objects, or of
     * keyword Strings, to be set to the search set.
     */
    public void setCriteria(List newCriteria) {
        if (!populating) {
            searchInProgress = true;
            // Keywords are given as Strings
            if (InsightUtilities.isNonEmpty(newCriteria)) {
                // The mode is chosen by the type of the first element. Strings mean keywords. An
                // empty or null list means criteria mode with no criteria, which shows everything.
                keywordsMode = newCriteria.get(0) instanceof String;
            } else {
                keywordsMode = false;
            }

            // Populate to their respective internal variables
            if (keywordsMode) {
                // The caller's list is stored by reference, not copied.
                keywords = newCriteria;
            } else {
                criteriaVector = newCriteria;
            }

            gv.removeAllThumbnails();

            int maxAllowed = main.getInsight().getServerAllowedSortMax();
            // If the group is larger than the server's sort limit, caption and sort fields go back
            // to the configured defaults before searching. A limit of 0 or less means no limit.
            if (maxAllowed > 0 && getGroupTotalSize() > maxAllowed) {
                // show fewer fields
                resetCaptionAndSortFields();
            }

            populateGroup();
            // Cleared right after starting population. The range text shows "Searching..." only
            // while the search is being set up.
            searchInProgress = false;
        }
    }

    /**
     * For adding a single FieldCriterion to the existing search criteria
     * and running the resulting search.
     * @param fc the FieldCriterion to be added to the search set.
     */
    public void addCriterion(FieldCriterion fc)
    {
        if(!populating) {

                keywordsMode = false;
                // Adds to the current list in place, leaving keyword mode.
                criteriaVector.add(fc);

            gv.removeAllThumbnails();

            int maxAllowed = main.getInsight().getServerAllowedSortMax();
            if (maxAllowed > 0 && getGroupTotalSize() > maxAllowed) {
                // show fewer fields
                resetCaptionAndSortFields();
            }

            populateGroup();
        }
    }

    /**
     * Clears the criteria without running a search.
     */
    public void removeAllCriteria() {
        keywordsMode = false;
        criteriaVector.clear();
    }

    /**
     * Clears the search criteria and displays all images.
     */
    protected void showAll()
    {
        setCriteria(new Vector(0));
    }

    /**
     * Returns the group viewer being managed by this group window.
     */
    public GroupViewer getGroupViewer()
    {
      return gv;
    }

    public GroupWorkspace getGroupWorkspace() {
       return main;
    }

    /**
     * Returns the manager of this group window
     */
    public GroupWindowManager getManager()
    {
      return ourManager;
    }

    /**
     * Returns the GroupInformation object that represents all
     * the information for this group in one or more collections.
     */
    public MultiGroupInformation getMultiGroupInfo()
    {
        return multiGroupInfo;
    }

    /**
     * Returns the GroupInformation object from this group
     * window for the passed in Trinity collection.
     @return GroupInformation for the passed in
     * Trinity collection, null iff no match is found
     */
    public GroupInformation getGroupInfo(CollectionKey key) {
        return getMultiGroupInfo().getGroupInfo(key);
    }

    /**
     * Returns the GroupInformation of the group the represents the most
     * images of all collection groups of this window
     */
    public GroupInformation getPredominantGroupInfo() {
        return predominantGI;
    }

    /**
     * Returns the group ID of this group window.  Needed
     * for group operation methods.
     */
    public int getGroupID(CollectionKey key) {
        int returnID = -1;
        GroupInformation gi = getGroupInfo(key);
        if (gi != null) {
            returnID = gi.getGroupID();
        }
        return returnID;
    }

    /**
     * Returns the group name of this group window. Needed
     * for group operation methods.
     */
    public String getGroupName()
    {
      return multiGroupInfo.groupName;
    }

    /**
     * Returns the group attributes for this window
     */
    public GroupAttributes getGroupAttributes()
    {
      return groupAttributes;
    }

    /**
     * Sets the group attributes for this window.
     *@param groupAttributes the group attributes that are to be
     *  used for this group window
     */
    public void setGroupAttributes(GroupAttributes groupAttributes)
    {
        this.groupAttributes = groupAttributes;
        // Keep the collection key of the predominant group
        this.groupAttributes.setCollectionKey(predominantGI.getTci());
    }

    /**
     * Shows only the title bar while minimized,
     * call the super setBounds if not minimized
     */
    public void setBounds(int x, int y, int w, int h)
    {
      // The full bounds are always kept. While minimized only a 19-pixel strip at the bottom of
      // them is shown. For y = 100 and h = 400, the strip sits at y = 481.
      windowBounds = new Rectangle(x, y, w, h);
      if (windowMinimized) {
        super.setBounds(x, y + h - 19, w, 19);
        refreshTitleBar();
      }
      else {
        super.setBounds(x, y, w, h);
        positionComponents(false);
      }

    }

    /**
     * Returns the full window bounds while minimized into the title bar
     */
    public Rectangle getBounds()
    {
      Rectangle bounds;

      // While minimized, callers still get the full stored bounds, not the title strip.
      if (windowMinimized) {
        bounds = windowBounds;
      }
      else {
        bounds = super.getBounds();
      }

      return bounds;
    }

    /**
     * Layout is done in setBounds(). Leaving this empty stops Swing's layout from moving the
     * absolutely placed children.
     */
    public void doLayout()
    {
      // Don't do anything here.  The layout is done during setBounds().
    }

    /**
     * Goes to the first page number found in the page entry field.
     */
    public void processEnteredPage()
    {
      if (!populating)
      {
        // The label is put back before the text is read. The typed text is still in the entry
        // field.
        enablePositionEntry(false);

        String enteredText = positionEntryField.getText();
        StringTokenizer tokenizer = new StringTokenizer(enteredText, " ", false);

        int pageCount = gwPagePosition.getPageCount();
        int currentPageNumber = gwPagePosition.getPageNumber();

        while (tokenizer.hasMoreTokens())
        {
          String token = tokenizer.nextToken();
          try
          {
            // The first numeric token wins. "3 of 10" goes to page 3. goToPage() ignores pages out
            // of range and the current page. Text without a number does nothing.
            int page = Integer.parseInt(token);
            goToPage(page);
            break;
          }
          catch (NumberFormatException nfe) { ; }
        }
      }
    }

    /**
     * Swaps all components that are being displayed for
     * paging in order to allow the user to directly enter
     * the page of interest.
     */
    public void enablePositionEntry(boolean enable)
    {
      if (!populating)
      {
        try
        {
          positionEntryFieldEnabled = enable;

          if (enable)
          {
            // Where in the pagePositionLabel does the page number occur?
            String labelText = new String(pagePositionLabel.getText());
            String searchText = "" + gwPagePosition.getPageNumber();
            int position = labelText.indexOf(searchText);

            if (position >= 0)
            {
              pagingLabelPanel.remove(pagePositionLabel);
              pagingLabelPanel.add(positionEntryField);

              positionEntryField.setText(labelText);
              positionEntryField.select(position, position+searchText.length());

              // The field takes the label's exact bounds, so switching between them does not move
              // anything.
              positionEntryField.setBounds( pagePositionLabel.getBounds() );
              positionEntryField.doLayout();

              positionEntryField.requestFocus();
            }
          }
          else {
            pagingLabelPanel.remove(positionEntryField);
            pagingLabelPanel.add(pagePositionLabel);
          }
        }
        catch (Exception e) {
          debugOut("Exception in enablePositionEntry(" + enable + "):\n" +
            InsightUtilities.getStackTrace(e));
        }
      }
    }

    /**
     * Determines whether or not the "Pages n of m" string needs to be shortened.
     * And whether or not to display the status message or not.
     */
    protected void determinePageAndStatusVisibility()
    {
      Insets insets = getInsets();
      int allowedWidth = getWidth() - insets.left - insets.right;
      // Everything starts hidden. Items become visible in order of priority, as long as they fit:
      // the short page text, then the long page text, then the status.
      pagePositionVisible = false;
      fullLengthPosition  = false;
      statusVisible       = false;

      // Calculate the width of the "first, previous, next, last" buttons +
      //  spacing
      int currentWidth = INSET_LEFT +
                         firstPageButton.getWidth() +    SPACING +
                         leftArrowButton.getWidth() +    SPACING +
                         rightArrowButton.getWidth() +   SPACING +
                         lastPageButton.getWidth();

      // Calculate the shortest page-position string
      int shortenedStringWidth;
      if(InsightConstants.USE_RESOURCE_BUNDLE) {
          shortenedStringWidth =
              MultilineLabel.computeStringWidth(pagePositionLabel.getFont(), getPageData(false));
      }
      else {
          shortenedStringWidth =
              MultilineLabel.computeStringWidth(pagePositionLabel.getFont(), getPageData(false));
      }

      // Does the page position (shortened) fit into the remaining space?
      if (currentWidth + SPACING + shortenedStringWidth <= allowedWidth)
      {
        pagePositionVisible = true;

        // Will the full-length string fit as well?
        int completeStringWidth;
        if(InsightConstants.USE_RESOURCE_BUNDLE)
            completeStringWidth =
                MultilineLabel.computeStringWidth(pagePositionLabel.getFont(), getPageData(true));
        else
            completeStringWidth =
                MultilineLabel.computeStringWidth(pagePositionLabel.getFont(), getPageData(true));
        if (currentWidth + SPACING + completeStringWidth <= allowedWidth)
        {
          fullLengthPosition = true;
          currentWidth += SPACING + completeStringWidth;

          // What about the status label?
          int statusLabelWidth;
          if(InsightConstants.USE_RESOURCE_BUNDLE)
              statusLabelWidth =
                  MultilineLabel.computeStringWidth(statusLabel.getFont(), getRangeData());
          else
              statusLabelWidth =
                  MultilineLabel.computeStringWidth(statusLabel.getFont(), getRangeData());

          // The status label is considered only when the full-length page text fits.
          if (currentWidth + SPACING + statusLabelWidth <= allowedWidth)
          {
            statusVisible = true;
          }
        }
      }
    }

    /**
     * This class has two modes of operation; there is a full view mode and a minimized mode
     * Returns whether the mode is minimized
     *
     *@return boolean true if window is minimized
     */
    public boolean isWindowMinimized()
    {
      return windowMinimized;
    }

    public void controlWindowMinimize()
    {
      if (isWindowMinimized()) {
        restoreWindow();
      }
      else {
        minimizeWindow();
      }
    }

    /**
     * Puts the window in minimized mode
     */
    public void minimizeWindow()
    {
      if (!windowMinimized)
      {
        // Only the title panel and the page-size combo stay while minimized.
        remove(statusLabel);
        remove(rule1);
        remove(rule2);
        remove(pagingLabelPanel);
        remove(gv);
        // The full bounds are read before the flag is set, so getBounds() returns the real size
        // and not the stored one.
        windowBounds = getBounds();
        windowMinimized = true;
        setBounds(windowBounds);
      }
      repaint();
    }

    /**
     * Puts the window in full view mode
     */
    public void restoreWindow()
    {
      if (windowMinimized)
      {
        add(statusLabel);
        add(rule1);
        add(rule2);
        add(pagingLabelPanel);
        add(gv);
        windowMinimized = false;
        // Re-applies the stored full bounds, which also lays out the children again.
        setBounds(windowBounds);
      }
      repaint();
    }

    /**
     * Sizes and positions the components that lay out the thumbnails grid,
     * the paging buttons, and the status label.
     */
    public void positionComponents()
    {
      positionComponents( true );
    }

    public void positionComponents( boolean updatePagePositionText )
    {
      Insets insets = getInsets();

      int xPos   = insets.left;
      int yPos   = insets.top;
      int width  = getWidth() - insets.left - insets.right;
      int height = getHeight() - insets.top  - insets.bottom;

      pagingLabelPanel.setSize(0, 20);
      // Calling setActive here also refreshes the title bar on every layout.
      setActive(active);

      rule1.setSize(width, 1);
      // The grid starts right under the 19-pixel title bar.
      rule1.setLocation(xPos, yPos + 19);

        rule2.setSize(width,1);
        // rule2 sits 20 pixels above the bottom inset, leaving room for the paging strip. The grid
        // fills the space between the two rules.
        rule2.setLocation(xPos,getHeight() - rule2.getHeight() - insets.bottom - 20);

        gv.setBounds(xPos, (rule1.getY() + rule1.getHeight()), width,
                     (rule2.getY() - rule1.getY() - rule1.getHeight()));

      determinePageAndStatusVisibility();
      if(updatePagePositionText) {
          if(InsightConstants.USE_RESOURCE_BUNDLE)
              ((LocaleAwareJLabel)pagePositionLabel).setText( getPageDataResourceBundleString( fullLengthPosition ) );
          else
              pagePositionLabel.setText( getPageData( fullLengthPosition ) );
      }
      pagePositionLabel.setSize( pagePositionLabel.getPreferredSize() );
 // Position the labels

      // Static buttons (First, Previous)
      xPos = insets.left + SPACING;
      // Centres 16-pixel icons in the 20-pixel strip: (20 - 16) / 2 = 2.
      firstPageButton.setLocation( xPos, ( pagingLabelPanel.getHeight() - 16 ) / 2 );
      xPos = firstPageButton.getX() + firstPageButton.getWidth() + SPACING;
      leftArrowButton.setLocation( xPos, ( pagingLabelPanel.getHeight() - 16 ) / 2 );
      xPos = leftArrowButton.getX() + leftArrowButton.getWidth() + SPACING;

      // Paging information
      if ( pagePositionVisible)
      {
        pagePositionLabel.setBounds( xPos, ( pagingLabelPanel.getHeight() - 16 ) / 2, pagePositionLabel.getWidth(), 15 );
        xPos = pagePositionLabel.getX() + pagePositionLabel.getWidth() + SPACING;
      }
      else {
        // Zero bounds hide the label when it does not fit.
        pagePositionLabel.setBounds( 0, 0, 0, 0 );
      }

      // More static buttons (Next, Last)
      rightArrowButton.setLocation( xPos, ( pagingLabelPanel.getHeight() - 16 ) / 2 );
      xPos = rightArrowButton.getX() + rightArrowButton.getWidth() + SPACING;
      lastPageButton.setLocation( xPos, ( pagingLabelPanel.getHeight() - 16 ) / 2 );
      xPos = lastPageButton.getX() + lastPageButton.getWidth() + SPACING;

      // The paging panel is only as wide as the controls placed in it.
      pagingLabelPanel.setBounds( insets.left, getHeight() - pagingLabelPanel.getHeight() - insets.bottom, xPos,
                                pagingLabelPanel.getHeight() );

      pagingLabelPanel.setBackground( pagePositionLabel.getBackground() );
      collGroupPageSize.setLocation(getWidth() - (collGroupPageSize.getWidth() +
                                                  insets.right + 16),
                                    getHeight()- 20);


      if (statusVisible)
      {
          statusLabel.setHorizontalAlignment( SwingConstants.LEFT );

          xPos = pagingLabelPanel.isVisible()?
                 pagingLabelPanel.getX() + pagingLabelPanel.getWidth() + SPACING : SPACING;
          // The status fills the space between the paging controls and the page-size combo.
          statusLabel.setBounds( xPos, getHeight() - 18,
                                 ( getWidth() - ( insets.right + xPos + collGroupPageSize.getWidth() +
                                                  insets.right+16)), 15 );
      } else {
        statusLabel.setBounds( 0, 0, 0, 0 );
      }

      if ( resultsController != null )
      {
        // Keeps the progress panel centred when the window is resized.
        resultsController.setLocation( ( getWidth() - resultsController.getWidth() ) / 2 ,
        ( getHeight() - resultsController.getHeight() ) / 2 );
      }

      repaint();
    }

    protected void showPagingControls( boolean enable )
    {
    }

   /**
    * Adds a listener for events of this group window.
    *@param l The listener to add to the client to recieve <code>GroupWindowEvent</code>s
    */
    public void addGroupWindowListener(GroupWindowListener l)
    {
        // A listener is never registered twice.
        if(!gwListeners.contains(l))
        {
            gwListeners.add(l);
        }
    }

   /**
    * Removes a listener for events of this group window.
    *@param l The listener to remove from this client, so it doesnt receive
    * <code>GroupWindowEvent</code>s
    */
    public void removeGroupWindowListener(GroupWindowListener l)
    {
        gwListeners.remove(l);
    }

   /**
    * Distributes a <code>GroupWindowEvent</code> to a list of groupWindow listeners.
    *
    *@param e The <code>GroupWindowEvent</code> to distribute
    */
    public void fireGroupWindowEvent(GroupWindowEvent e)
    {
        // Listeners are called in the order they registered, on the caller's thread.
        for(int i=0; (gwListeners != null && i < gwListeners.size()); i++)
        {
            ((GroupWindowListener) gwListeners.get(i)).groupWindowEventPerformed(e);
        }
    }

    /**
     * For action performed events from the buttons of this window.
     * Carries out the command of the clicked JButton.
     *@param e The action event that triggered the call to action performed.
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        debugOut("Received command: " + command);
        // The wait cursor wraps every command. It is turned off after the command returns,
        // including any synchronous population it started.
        InsightConstants.main.showWaitCursor(true);
        if(command.equals(FIRST_PAGE_COMMAND))
        {
            // Each paging command checks the page bounds first. pagingInProgress stays set only
            // while the population is being started.
            if(gwPagePosition.getPageNumber() > 1)
            {
                enablePositionEntry(false);
                pagingInProgress = true;
                populateGroup(false, 1);
                pagingInProgress = false;
            }
        }
        else if(command.equals(PREV_PAGE_COMMAND))
        {
            if(gwPagePosition.getPageNumber() > 1)
            {
                enablePositionEntry(false);
                pagingInProgress = true;
                populateGroup(false, gwPagePosition.getPageNumber()-1);
                pagingInProgress = false;
            }
        }
        else if(command.equals(NEXT_PAGE_COMMAND))
        {
            if(gwPagePosition.getPageNumber() < gwPagePosition.getPageCount())
            {
                enablePositionEntry(false);
                pagingInProgress = true;
                populateGroup(false, gwPagePosition.getPageNumber()+1);
                pagingInProgress = false;
            }
        }
        else if(command.equals(LAST_PAGE_COMMAND))
        {
            if(gwPagePosition.getPageNumber() < gwPagePosition.getPageCount())
            {
                enablePositionEntry(false);
                pagingInProgress = true;
                populateGroup(false, gwPagePosition.getPageCount());
                pagingInProgress = false;
            }
        }
        else if(command.equals(CLOSE_GROUP_COMMAND))
        {
          closeButtonPressed();
          getGroupWorkspace().setFrameTitle();

        }
        else if(command.equals(CMD_SHOW_ALL))
        {
          showAll();
        }
        else if(command.equals(SHOW_PRES_COMMAND))
        {
          showPresentations();
        }
        else if(command.equals(CMD_MINIMIZE_GROUP))
        {
          controlWindowMinimize();
        }
        else if(command.equals(SHOW_MULTIVIEWS_COMMAND))
        {
          // Each media button runs a new search with one criterion of its type, replacing any
          // current criteria.
          MviFieldCriterion mviFC = new MviFieldCriterion(0);
          Vector criteria = new Vector();
          criteria.add(mviFC);
          setCriteria(criteria);
        }
        else if(command.equals(SHOW_MULTIPAGES_COMMAND))
        {
          MpdFieldCriterion mpdFC = new MpdFieldCriterion(0);
          Vector criteria = new Vector();
          criteria.add(mpdFC);
          setCriteria(criteria);
        }
        else if(command.equals(SHOW_AUDIO_COMMAND)) {
          AudioFieldCriterion audioFC = new AudioFieldCriterion(0);
          Vector criteria = new Vector();
          criteria.add(audioFC);
          setCriteria(criteria);
        }
        else if(command.equals(SHOW_VIDEO_COMMAND))
        {
          VideoFieldCriterion videoFC = new VideoFieldCriterion(0);
          Vector criteria = new Vector();
          criteria.add(videoFC);
          setCriteria(criteria);
        }
        else if(command.equals(SHOW_QTVR_COMMAND)) {
          QtvrFieldCriterion qtvrFC = new QtvrFieldCriterion(0);
          Vector criteria = new Vector();
          criteria.add(qtvrFC);
          setCriteria(criteria);
        }
        else if(command.equals(SHOW_MISC_COMMAND))
        {
          MiscFieldCriterion miscFC= new MiscFieldCriterion(0);
          Vector criteria = new Vector();
          criteria.add(miscFC);
          setCriteria(criteria);
        }

        else if(command.equals(CMD_MANUAL_MODE)) {
            toggleMultiPageView();

        }

        InsightConstants.main.showWaitCursor(false);
    }

    public void closeButtonPressed()
    {
      if (!readOnly)
      {
        // This window is made active before the workspace menu handles the command.
        ourManager.setActiveWindow(this);

        // With unsaved changes, closing goes through the save-and-close command. Otherwise the
        // group closes at once.
        if (changes)
        {
          main.getGroupWorkspaceMenu().respondToAction("save-and-close-group");
        }
        else
        {
          closeGroup();
        }
      }
      else ourManager.removeGroupWindow(this);
    }

    /**
    * Saves, if necessary, the current active group.
    */
    public void saveGroup() {
        if (!readOnly && changes) {
            GroupWindow prevGw = ourManager.getActiveWindow();

            // The previously active window is made active again afterwards, so the save does not
            // change which window is active.
            ourManager.setActiveWindow(this);
            main.getGroupWorkspaceMenu().respondToAction(
                        "save-group");
            ourManager.setActiveWindow(prevGw);
        }
    }

    /**
     * Does a saveas group from the workspace to this group.
     */
    public void saveAsGroup()
    {
      if (!readOnly && changes
          && InsightConstants.main.getGroupWorkspace() != null)
      {
        ourManager.setActiveWindow(this);
        main.getGroupWorkspaceMenu().respondToAction("save-as-group");

        InsightConstants.main.goToGroupWorkspace();
      }

    }


    /**
     * Goes to the desired page.
     */
    public boolean goToPage( int page )
    {
      // Valid pages are 1 to the page count, excluding the current one. Returns whether paging
      // started.
      if ( page > 0 &&
           page <= gwPagePosition.getPageCount() &&
           page != gwPagePosition.getPageNumber() )
      {
        pagingInProgress = true;
        populateGroup( false, page );
        pagingInProgress = false;
        return true;
      }
      return false;
    }

    /**
    * Deletes this group from the server.
    * Closes open presentations and removes
    * this GroupWindow object from its window
    * manager.
    */
    public void deleteGroup() {
        InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.
            SELECTED_COLLECTIONS);

        // Deletes on the server first, then closes the dependent windows and leaves the manager.
        isc.deleteGroup(multiGroupInfo.getGroupInfos());
        isc.closeConnections();

        closeOpenPresentations();
        closeOpenMultiviewImages();

        ourManager.removeGroupWindow(this);
    }

    /**
    * Closes this group from the server.
    * Closes open presentations and removes
    * this GroupWindow object from its window
    * manager.
    */
    public void closeGroup() {
      InsightSmartClient isc = new InsightSmartClient(
          CollectionConfiguration.SELECTED_COLLECTIONS);

      isc.closeGroup(getMultiGroupInfo().getGroupInfos());

      isc.closeConnections();
      closeOpenPresentations();
      closeOpenMultiviewImages();
      ourManager.removeGroupWindow(this);
    }

    /**
     * Stops the loading of thumbnail images in the group viewer.
     */
    public void stopLoadingImages()
    {
      if (gv != null) gv.stopLoadingImages();
    }

    /**
     * Repaints the dirty regions whenever the image count of the
     * group viewer changes, until it is no longer needed.
     */
    class GroupViewerRepainter implements Runnable
    {
      protected RepaintManager repaintManager;
      protected GroupViewer groupViewer;
      /**
       * lastKnown starts at 0, so any loaded image triggers the first repaint.
       */
      protected int lastKnown = 0;
      protected MutableBoolean stillNeeded = new MutableBoolean(true);

      public GroupViewerRepainter(RepaintManager rep, GroupViewer gv)
      {
        repaintManager = rep;
        groupViewer = gv;
      }

      public void setStillNeeded(boolean stillNeeded)
      {
        synchronized (this.stillNeeded)
        {
          this.stillNeeded.setValue(stillNeeded);
        }
      }

      public void run()
      {
        // Polls every 250 ms and paints only when the viewer's image count has changed since the
        // last paint.
        while (stillNeeded.getValue())
        {
          if (groupViewer.imageCount != lastKnown)
          {
            synchronized (stillNeeded)
            {
              // Avoids calling RepaintManager.paintDirtyRegions() after
              // the repainter is no longer needed.
              if (stillNeeded.getValue())
              {
                lastKnown = groupViewer.imageCount;
                try
                {
                  repaintManager.paintDirtyRegions();
                }
                catch (Exception exc) { ; }
              }
            }
          }

          try {Thread.sleep(250);} catch (InterruptedException ie) {;}
        }
      }
    }

   /**
    * Sets the isBusy flag and refreshes the window if it is active.
    */
   public void setIsBusy(boolean busy) {
       // Unchanged values cause no refresh.
       if(busy != isBusy) {
           isBusy = busy;

           if(isActive()) {
               setActive( true );
           }
       }
   }

   public boolean isBusy() {
       return isBusy;
   }
    
    /** Button for manual reordering */
    public static final String CMD_MANUAL_MODE = "swap-manual-mode";
    public static final ImageIcon MANUAL_ORDERING_AVAILABLE =
        CoreUtilities.getIcon("images/manualOrder-available.gif");
    public static final ImageIcon MANUAL_ORDERING_DISABLED =
        CoreUtilities.getIcon("images/manualOrder-disabled.gif");
    public static final ImageIcon MANUAL_ORDERING_ENABLED =
        CoreUtilities.getIcon("images/manualOrder-enabled.gif");
    
    /**
     * For quick debug out access to this class.
     *
     * @param out String to print out.
     */
    public static void debugOut( String out )
    {
      debugOut( out, Debug.MEDIUM );
    }

    /**
     * @param out String to debug out.
     * @param level int state of this debug.
     */
    public static  void debugOut( String out, int level )
    {
      Debug.debugOut( "GWindow: " + out, level );
    }
    
  /**
   * This method converts InsightSmartClientResults to ImageToProcess.
   *
   *@param iscrs The InsightSmartClientResults to be converted
   *@param multiGI The multi group information object that will be tied to
   * this set of converted results
   *@return The converted collection of ImageToProcess objects
   */
  public static Vector convertIscrsToItps(InsightSmartClientResults[] iscrs,
      MultiGroupInformation multiGI)
  {
    Vector itps = new Vector();

    for (int i = 0; (iscrs != null && i < iscrs.length); i++)
    {
      // Each result must belong to a group known to multiGI. Otherwise getGroupInfo() returns
      // nothing and the call fails.
      int groupID = multiGI.getGroupInfo(iscrs[i]).getGroupID();

      ImageToProcess anItp = new ImageToProcess(iscrs[i], groupID,
                                                iscrs[i].objectID,
                                                iscrs[i].imageID,
                                                iscrs[i].hasMviSeries,
                                                iscrs[i].hasMpdSeries, false);
      itps.add(anItp);
    }

    return itps;
  }

  /**
   * Method for converting trinity image results to Insight image results.
   *
   *@param iscrs InsightSmartClientResults to be converted.
   *@returns  Vector of ImageInGroups that can be saved to the server.
   */
  public static Vector convertIscrsToIigs(InsightSmartClientResults [] iscrs)
  {
    Vector iigs = new Vector();

    // A null array gives an empty vector.
    for( int i = 0; ( iscrs != null && i < iscrs.length ); i++ )
    {
      ImageInGroup anIig = new ImageInGroup( iscrs[ i ].objectID, iscrs[ i ].imageID, iscrs[ i ].hasMpdSeries, iscrs[ i ],  null );
      iigs.add( anIig );
    }

    return iigs;
  }

  /**
  * Method for converting group thumbnails to Insight image results.
  *
  *@param thumbs GroupThumbnails to be converted.
  *@returns  Vector of ImageInGroups that can be saved to the server.
  */
  public static Vector convertGTToIigs(GroupThumbnail[] thumbs)
  {
    Vector iigs = new Vector();

      // A null array gives an empty vector. Thumbnails are turned into ImageInGroup records in
      // their given order.
      for( int i = 0; ( thumbs != null && i < thumbs.length ); i++ )
      {
        ImageInGroup anIig =
            new ImageInGroup( thumbs[ i ].objectID, thumbs[ i ].imageID, thumbs[i].isMultipage(), thumbs[i],  null );
        iigs.add( anIig );
      }

  return iigs;
  }
}
