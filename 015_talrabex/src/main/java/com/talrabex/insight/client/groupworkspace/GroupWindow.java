/*
 * Shows one group, which may span several collections, as pages of thumbnails, with a title bar of
 * media-type and ordering buttons, paging arrows, a page-size box and a status line. Loading a
 * page runs in two halves. populateGroup clears the GroupViewer, shows a centred ResultsController
 * and starts a GroupWindowThumbGetter for the page's range; populate receives the thumbnail
 * results, refills the viewer and re-enables the paging controls. The populating flag makes most
 * reloading entry points ignore calls while a load is under way. doLayout is empty, so all
 * placement is done by hand in positionComponents and refreshTitleBar, and setBounds also handles
 * the minimized, title-only strip. Saving, closing, deleting and media checks each open an
 * InsightSmartClient on the selected collections and close it when done.
 */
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
import java.awt.event.MouseEvent;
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
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * Class used to display groups, both virtual and conventional, in the
 * Group Workspace.  In addition to this class, it utilizes several
 * classes for underlying mechanics and display (i.e. GroupWindowManager,
 * GroupViewer, etc.).
 */
public class GroupWindow
    extends JPanel
    implements ActionListener
{
	/**
	 * Default number of thumbnails per page; it seeds gwPagePosition, is the fallback in
	 * currentPagingMax and is what setDefaultPageSize restores. It equals the first entry of
	 * listItems and the starting selectedPageSize.
	 */
	public static final int PAGE_SIZE = 50;

  /**
   * Left margin used only when estimating how much width the paging arrows need in
   * determinePageAndStatusVisibility.
   */
  protected static final int INSET_LEFT = 20;
  /**
   * Horizontal gap in pixels between paging components, used both in the width estimate and in the
   * actual placement in positionComponents.
   */
  protected static final int SPACING = 9;

  /**
   * Action command strings; createMenuButton attaches one to each button and actionPerformed
   * compares them with equals to pick the action.
   */
  public static final String CLOSE_GROUP_COMMAND = "close-group";
  public static final String FIRST_PAGE_COMMAND = "first-page";
  public static final String PREV_PAGE_COMMAND = "previous-page";
  public static final String NEXT_PAGE_COMMAND = "next-page";
  public static final String LAST_PAGE_COMMAND = "last-page";

  public static final String PLAY_PRES_COMMAND = "play-presentation";
  public static final String SHOW_PRES_COMMAND = "show-presentations";
  public static final String SHOW_MULTIVIEWS_COMMAND = "show-multiview-images";
  public static final String SHOW_MULTIPAGES_COMMAND = "show-multipage-documents";
  public static final String SHOW_VIDEO_COMMAND = "show-video-thumbs";
  public static final String SHOW_AUDIO_COMMAND = "show-audio-thumbs";
  public static final String SHOW_QTVR_COMMAND = "show-qtvr-thumbs";
  public static final String SHOW_MISC_COMMAND = "show-misc-thumbs";
  /**
   * The minimize button is built with the same close icon as the close button, so the two differ
   * only by this command.
   */
  public static final String CMD_MINIMIZE_GROUP = "minimize-group";

  /**
   * Sent by the manual-ordering button; actionPerformed answers it by toggling between paged and
   * unlimited single-page display.
   */
  public static final String CMD_MANUAL_MODE = "swap-manual-mode";
  public static final String CMD_SHOW_ALL    = "show-all";

  /**
   * Icons are loaded once, when the class is initialized, and shared by every GroupWindow
   * instance.
   */
  public static final ImageIcon FIRST_PAGE_ARROW_IMAGE = CoreUtilities.getIcon("images/passive-first-page-arrow.gif");
  public static final ImageIcon LEFT_ARROW_IMAGE = CoreUtilities.getIcon("images/passive-left-arrow.gif");
  public static final ImageIcon RIGHT_ARROW_IMAGE = CoreUtilities.getIcon("images/passive-right-arrow.gif");
  public static final ImageIcon LAST_PAGE_ARROW_IMAGE = CoreUtilities.getIcon("images/passive-last-page-arrow.gif");

  public static final ImageIcon FIRST_PAGE_ROLLOVER = CoreUtilities.getIcon("images/rollover-first-page-arrow.gif");
  public static final ImageIcon LEFT_ARROW_ROLLOVER = CoreUtilities.getIcon("images/rollover-left-arrow.gif");
  public static final ImageIcon RIGHT_ARROW_ROLLOVER = CoreUtilities.getIcon("images/rollover-right-arrow.gif");
  public static final ImageIcon LAST_PAGE_ROLLOVER = CoreUtilities.getIcon("images/rollover-last-page-arrow.gif");


  /**
   * One shared disabled icon serves all four paging arrows; the constructor installs it on each.
   */
  public static final ImageIcon ARROW_DISABLED = CoreUtilities.getIcon("images/disabled-arrow.gif");
  /**
   * Taken from the look-and-feel defaults under a custom key, so it depends on that key having
   * been registered before this class loads.
   */
  public static final Icon GROUP_CLOSE_IMAGE = UIManager.getIcon("InsightInternalWindow.closeIcon");

  public static final ImageIcon SHOW_PRESENTS_IMAGE = Presentation.PASSIVE_PLAY_PRES_ICON;
  public static final ImageIcon SHOW_PRESENTS_ROLLOVER = Presentation.ROLLOVER_PLAY_PRES_ICON;

  /**
   * Colour of the one-pixel border setActive draws around the active window when more than one
   * group window is open.
   */
  public static final Color ACTIVE_BORDER_COLOR = Color.white;
  public static final ImageIcon SHOW_ALL_ICON = CoreUtilities.getIcon("images/passive-show-all-icon.gif");
  public static final ImageIcon SHOW_ALL_ICON_ROLLOVER = CoreUtilities.getIcon("images/rollover-show-all-icon.gif");
  public static final ImageIcon MANUAL_ORDERING_AVAILABLE = CoreUtilities.getIcon("images/manualOrder-available.gif");
  public static final ImageIcon MANUAL_ORDERING_DISABLED = CoreUtilities.getIcon("images/manualOrder-disabled.gif");
  public static final ImageIcon MANUAL_ORDERING_ENABLED = CoreUtilities.getIcon("images/manualOrder-enabled.gif");

  /**
   * Suffix added to the title of groups whose attributes carry a VCID other than "NA". It is
   * resolved once at class initialization, with the English text as the fallback.
   */
  public static final String VIRTUAL_COLLECTION_LIT = " ( " + InsightResourceBundleManager.getInstance().getResourceString("T_VIRTUAL_COLLECTION", null, null, "Virtual Collection") + " )";

  /**
   * Workspace that receives this window's callbacks: selection data (updateData), activation,
   * finished population and error dialogs.
   */
  protected GroupWorkspace main;

  /**
   * Shared group state: the group name, one GroupInformation per collection, the image group file
   * and the cached media-type flags.
   */
  protected MultiGroupInformation multiGroupInfo;
  /**
   * Starts as the first GroupInformation. hasMultiCollectionImages replaces it with the group
   * holding the most images. Its VCID decides whether saves go through saveGroup or
   * saveVirtualGroup.
   */
  protected GroupInformation predominantGI;
  protected JLabel titleLabel;
  protected JPanel titlePanel;

  /**
   * One-pixel horizontal rules. positionComponents puts rule1 under the title bar and rule2 above
   * the paging bar, and the viewer fills the space between them.
   */
  protected JLabel rule1;
  protected JLabel rule2;

  /**
   * Shows the image range text from getRangeData or its resource-bundle variant.
   */
  protected JLabel statusLabel;

  /**
   * Logs at level 2 with the same "GWindow: " prefix as the two-argument form.
   */
  public static void debugOut(String out)
  {
    debugOut(out, 2);
  }

  public static void debugOut(String out, int errorLevel)
  {
    Debug.debugOut("GWindow: " + out, errorLevel);
  }

  /**
   * Turns search results into ImageToProcess entries tagged with the group ID that mgi holds for
   * each result's collection. mgi must have a GroupInformation for every result. A null array
   * yields an empty Vector.
   */
  public static Vector convertIscrsToItps(InsightSmartClientResults[] iscrs, MultiGroupInformation mgi)
  {
    Vector out = new Vector();

    for(int i = 0; iscrs != null && i < iscrs.length; i++)
    {
      GroupInformation gi;

      // The group is looked up per result, so results from different collections receive their own
      // group IDs.
      gi = mgi.getGroupInfo(iscrs[i]);

      out.add(new ImageToProcess(iscrs[i], gi.getGroupID(), iscrs[i].objectID, iscrs[i].imageID, iscrs[i].hasMviSeries, iscrs[i].hasMpdSeries, false));
    }

    return out;
  }

  /**
   * Wraps each search result in an ImageInGroup keyed by object and image ID, keeping the result
   * itself as the payload; a null array gives an empty Vector.
   */
  public static Vector convertIscrsToIigs(InsightSmartClientResults[] iscrs)
  {
    Vector out = new Vector();

    for(int i = 0; iscrs != null && i < iscrs.length; i++)
    {
      out.add(new ImageInGroup(iscrs[i].objectID, iscrs[i].imageID, iscrs[i].hasMpdSeries, iscrs[i], null));
    }

    return out;
  }

  /**
   * Same conversion for thumbnails already in the viewer; the multipage flag comes from each
   * thumbnail's isMultipage.
   */
  public static Vector convertGTToIigs(GroupThumbnail[] gts)
  {
    Vector out = new Vector();

    for(int i = 0; gts != null && i < gts.length; i++)
    {
      out.add(new ImageInGroup(gts[i].objectID, gts[i].imageID, gts[i].isMultipage(), gts[i], null));
    }

    return out;
  }

  //user interface -- tool bar ...
  protected JButton rightArrowButton =
      createMenuButton(RIGHT_ARROW_IMAGE, RIGHT_ARROW_ROLLOVER, NEXT_PAGE_COMMAND);

  /**
   * These field initializers run before the constructor body, and createMenuButton registers this
   * window as each button's listener, so every button's clicks reach actionPerformed.
   */
  protected JButton leftArrowButton =
      createMenuButton(LEFT_ARROW_IMAGE, LEFT_ARROW_ROLLOVER, PREV_PAGE_COMMAND);

  protected JButton firstPageButton =
      createMenuButton(FIRST_PAGE_ARROW_IMAGE, FIRST_PAGE_ROLLOVER, FIRST_PAGE_COMMAND );

  protected JButton lastPageButton =
      createMenuButton(LAST_PAGE_ARROW_IMAGE, LAST_PAGE_ROLLOVER, LAST_PAGE_COMMAND);

  /**
   * Swapped in and out of pagingLabelPanel with positionEntryField by enablePositionEntry, so only
   * one of the two is in the panel at a time.
   */
  protected JLabel pagePositionLabel;
  /**
   * Layout flags that determinePageAndStatusVisibility recomputes from the window width: whether
   * the page label shows, whether it includes the word "page(s)", and whether the status line
   * shows.
   */
  protected boolean pagePositionVisible = true;
  protected boolean fullLengthPosition = true;
  protected boolean statusVisible = true;
  protected JTextField positionEntryField;
  protected boolean positionEntryFieldEnabled = false;

  /**
   * Added to the title panel by the constructor, but refreshTitleBar removes it from the panel
   * each time it lays out the title bar.
   */
  protected JButton groupMinimizeButton =
      createMenuButton(GROUP_CLOSE_IMAGE, null, CMD_MINIMIZE_GROUP);

  protected JButton groupCloseButton =
      createMenuButton(GROUP_CLOSE_IMAGE, null, CLOSE_GROUP_COMMAND);

  /**
   * Reached through CMD_SHOW_ALL, which clears all criteria and reloads the group.
   */
  protected JButton showAllThumbs =
      createMenuButton(SHOW_ALL_ICON, SHOW_ALL_ICON_ROLLOVER, CMD_SHOW_ALL);

  protected JButton showPresentations =
      createMenuButton(SHOW_PRESENTS_IMAGE, SHOW_PRESENTS_ROLLOVER, SHOW_PRES_COMMAND);

  /**
   * Page-size chooser over listItems. It is disabled while a load runs and re-enabled by populate
   * unless the page size is unlimited.
   */
  protected JComboBox collGroupPageSize;
  protected JButton showMultiviewImages =
      createMenuButton(MultiviewImage.PASSIVE_PLAY_MVI_ICON,
                       MultiviewImage.ROLLOVER_PLAY_MVI_ICON,
                       SHOW_MULTIVIEWS_COMMAND);

  protected JButton showMultipageDocuments =
      createMenuButton(MultipageDocument.PASSIVE_PLAY_MPD_ICON,
                       MultipageDocument.ROLLOVER_PLAY_MPD_ICON,
                       SHOW_MULTIPAGES_COMMAND);

  protected JButton showVideoThumbs =
      createMenuButton(InsightConstants.PASSIVE_VIDEO_ICON,
                       InsightConstants.ROLLOVER_VIDEO_ICON,
                       SHOW_VIDEO_COMMAND);

  protected JButton showAudioThumbs =
      createMenuButton(InsightConstants.PASSIVE_AUDIO_ICON,
                       InsightConstants.ROLLOVER_AUDIO_ICON,
                       SHOW_AUDIO_COMMAND);
  protected JButton showQtvrThumbs =
  createMenuButton(InsightConstants.PASSIVE_QTVR_ICON,
                   InsightConstants.ROLLOVER_QTVR_ICON,
                   SHOW_QTVR_COMMAND);
  protected JButton showMiscThumbs =
  createMenuButton(InsightConstants.PASSIVE_MISC_ICON,
                   InsightConstants.ROLLOVER_MISC_ICON,
                   SHOW_MISC_COMMAND);

  /**
   * Starts with the disabled icon for both states; updateTitle swaps in the enabled, available or
   * disabled icon set. It is only added to the title panel for editable groups.
   */
  protected JButton manualModeButton =
    createMenuButton(MANUAL_ORDERING_DISABLED,
                     MANUAL_ORDERING_DISABLED,
                     CMD_MANUAL_MODE);
  /**
   * Viewer holding the thumbnails; populateGroup removes it from this panel during a load and
   * populate adds it back.
   */
  protected GroupViewer gv;

  /**
   * Manager of all group windows; it supplies the initial caption and sort fields, holds the
   * window list checked by setActive, and tracks the active window.
   */
  protected GroupWindowManager ourManager;
  /**
   * True when there are unsaved edits. updateTitle appends " *", and save, saveAs and
   * closeButtonPressed branch on it.
   */
  protected boolean changes = false;
  /**
   * Read-only windows get no manual-ordering button and are closed by removing them from the
   * manager, without the save path.
   */
  protected boolean readOnly = true;
  /**
   * For a new group, saveAs copies the viewer's thumbnails into the image group file when their
   * counts differ; it is cleared after a save or when setChanges(false) is called.
   */
  protected boolean newGroup = false;

  /**
   * True only while setCollectionGroupPagingSize runs updateTitle, so that the disabled branch
   * just clears the tooltip instead of resetting the icons.
   */
  protected boolean isTogglingMO = false;


  /**
   * Returned by getGroupTotalSize; setCriteria and addCriterion compare it with the server's
   * allowed sort maximum.
   */
  protected int completeGroup = 0;

  /**
   * Guard held from populateGroup until populate. Calls that would start another load (sort,
   * fields, criteria, page size, paging entry) do nothing while it is true.
   */
  protected boolean populating = false;

  /**
   * The getter for the current load; the previous one is marked as no longer needed before a new
   * one starts.
   */
  protected GroupWindowThumbGetter thumbGetter = null;

  /**
   * Paging state: page number and count, start offset, page length, result count and default page
   * size.
   */
  protected GroupWindowPagePosition gwPagePosition = null;

  /**
   * Progress display shown in the middle of the window during a load. getCurrentSearchResults
   * reuses its progress listeners.
   */
  protected ResultsController resultsController = null;
  /**
   * One-shot request: the next populate calls main.groupPopulated and then clears the flag.
   */
  protected boolean callbackGroupWrkspc = false;


  /**
   * Whether this is the active window; setActive chooses title colours and the border from it.
   */
  protected boolean active = true;

  /**
   * Chosen by setCriteria from the type of the first list element; it decides whether keywords or
   * criteriaVector drives a search.
   */
  protected boolean keywordsMode = false;
  protected List keywords = new Vector(0);
  protected List criteriaVector = new Vector();

  /**
   * Four-slot placeholders that the constructor replaces with the manager's caption and sort
   * fields.
   */
  protected FieldMapping[] informationFields = new FieldMapping[4];
  protected FieldMapping[] sortFields = new FieldMapping[4];

  /**
   * Selected ordinary thumbnails. Presentation thumbnails are tracked separately in
   * presSelectionVector, so the two selections never mix.
   */
  protected SelectionVector selectionVector = new SelectionVector();
  protected SelectionVector presSelectionVector = new SelectionVector();

  /**
   * Open presentations, at most one per series name compared without case; see
   * addOpenPresentation.
   */
  protected Vector openPresentations = new Vector();
  /**
   * Open multiview images; addMultiviewImage skips duplicates.
   */
  protected Vector multiviewImages = new Vector();

  /**
   * Its VCID decides whether updateTitle adds the virtual-collection suffix; it is always keyed to
   * the predominant collection.
   */
  protected GroupAttributes groupAttributes = new GroupAttributes();

  /**
   * While minimized, windowBounds keeps the full requested bounds so that restoreWindow and
   * getBounds can return to them.
   */
  private boolean windowMinimized = false;
  private Rectangle windowBounds;

  /**
   * Last arrays produced by the resource-bundle status methods, kept as fields as well as
   * returned.
   */
  private ResourceBundleString[] rangeDataReturnValue;
  private ResourceBundleString[] pageDataReturnValue;

  /**
   * Reported by isBusy; changes repaint the title through setActive when the window is active.
   */
  private boolean isBusy = false;

  /**
   * Status-text hints: while any of these is set and nothing is shown, the range and page texts
   * stay blank or say "Searching..." instead of reporting no images.
   */
  private boolean searchInProgress = false;
  private boolean pagingInProgress = false;
  private boolean initializing = false;

  /**
   * GroupWindowListeners, notified in registration order by fireGroupWindowEvent.
   */
  protected List gwListeners = new Vector(0);

  /**
   * Assigned near the end of the constructor to the manual-ordering text, localized when resource
   * bundles are on.
   */
  protected String ordering = null;

  /**
   * Current page size. setCollectionGroupPagingSize skips work when asked for the same value, and
   * populateGroup uses it as the lower bound of the fetch count.
   */
  protected int selectedPageSize = 50;
  /**
   * Null-layout panel holding the four arrows and the page label, placed by positionComponents.
   */
  protected JPanel pagingLabelPanel = new JPanel(null);

  // page sizes offered by the paging combo box
  Object[] listItems = {new Integer(50), new Integer(100), new Integer(250)};

  /**
   * Builds the window's components for the given group and registers it
   * with the GroupWindowManager that holds the application's GroupWindows.
   */
  public GroupWindow(GroupWindowManager ourManager, GroupWorkspace main, MultiGroupInformation multiGroupInfo, boolean readOnly, boolean newGroup)
  {
    // Set for the duration of construction so that the updateStatus call below finds zero shown
    // thumbnails and writes a blank status instead of "No images".
    initializing = true;

    // Two component sets: locale-aware ones that take font keys, or plain Swing ones.
    if (InsightConstants.USE_RESOURCE_BUNDLE)
    {
      titleLabel = new LocaleAwareJLabel();
        ((LocaleAwareJLabel)titleLabel).setFont("D_ALT_TITLE_FONT");
      statusLabel = new LocaleAwareJLabel();
        ((LocaleAwareJLabel)statusLabel).setFont("D_ALT_TITLE_FONT");
      rule1 = new LocaleAwareJLabel();
      rule2 = new LocaleAwareJLabel();
      pagePositionLabel = new LocaleAwareJLabel();
        ((LocaleAwareJLabel)pagePositionLabel).setFont("D_ALT_TITLE_FONT");
      positionEntryField = new LocaleAwareJTextField();
      // Only a one-pixel bottom inset, so the entry field fits over the page label's bounds when
      // swapped in.
      positionEntryField.setBorder(new EmptyBorder(0, 0, 1, 0));
    }
    else
    {
      titleLabel = new JLabel();
      statusLabel = new JLabel();
      rule1 = new JLabel();
      rule2 = new JLabel();
      pagePositionLabel = new JLabel();
      positionEntryField = new FocusableTextField();
    }

    // The fields must be set before the manager is queried and before the GroupViewer is built,
    // because both read them.
    this.multiGroupInfo = multiGroupInfo;
    this.ourManager = ourManager;
    this.main = main;
    this.readOnly = readOnly;
    this.newGroup = newGroup;

    changes = false;

    // Vector.firstElement throws on an empty Vector, so the group must carry at least one
    // GroupInformation.
    predominantGI = (GroupInformation)multiGroupInfo.getGroupInfos().firstElement();

    // Paging starts at PAGE_SIZE; the manager's caption and sort fields replace the empty
    // placeholders.
    gwPagePosition = new GroupWindowPagePosition(PAGE_SIZE);
    informationFields = this.ourManager.getCaptionFields();
    sortFields = this.ourManager.getSortFields();

    setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      ((LocaleAwareJButton)showAllThumbs).setToolTipText(new ResourceBundleString[]{new KeyString("T_SHOW_ALL")});
    }
    else
    {
      showAllThumbs.setToolTipText("all");
    }

    // The viewer is created with this window as its owner; the selection and status methods below
    // read its thumbnails.
    gv = new GroupViewer(this.main, this, multiGroupInfo);
    //now take care of the combo box
    collGroupPageSize = SimpleComponent.createComboBox(listItems);
    // Fixed size, because nothing lays out this panel automatically.
    collGroupPageSize.setSize(50, 18);
    collGroupPageSize.setBorder(BorderFactory.createLineBorder(Color.darkGray));

    // Before changing the page size, the listener clears the thumbnail distributions and caches,
    // so that setCollectionGroupPagingSize starts without data computed for the old size.
    collGroupPageSize.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        JComboBox cb = (JComboBox) e.getSource();
        // The cast holds because listItems contains only Integers.
        int pageSelection = ((Integer)(cb.getSelectedItem())).intValue();
        getMultiGroupInfo().clearThumbnailDistributions();
        getMultiGroupInfo().removeThumbnailCaches();
        setCollectionGroupPagingSize(pageSelection);
      }
    });
    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      ((LocaleAwareJButton)showPresentations).setToolTipText(new ResourceBundleString[]{new KeyString("T_FIND_PRESENTATIONS")});
      ((LocaleAwareJComboBox)collGroupPageSize).setToolTipText(new ResourceBundleString[]{new KeyString("T_COLLGROUP_PAGE_SIZE")});
      ((LocaleAwareJButton)showMultiviewImages).setToolTipText(new ResourceBundleString[]{new KeyString("T_FIND_MVI")});
      ((LocaleAwareJButton)showMultipageDocuments).setToolTipText(new ResourceBundleString[]{new KeyString("T_FIND_MPD")});
      ((LocaleAwareJButton)showAudioThumbs).setToolTipText(new ResourceBundleString[]{new KeyString("T_FIND_AUDIO")});
      ((LocaleAwareJButton)showVideoThumbs).setToolTipText(new ResourceBundleString[]{new KeyString("T_FIND_VIDEO")});
      ((LocaleAwareJButton)showQtvrThumbs).setToolTipText(new ResourceBundleString[]{new KeyString("T_FIND_QTVR")});
      ((LocaleAwareJButton)showMiscThumbs).setToolTipText(new ResourceBundleString[]{new KeyString("T_FIND_MISC")});
    }
    else
    {
      showPresentations.setToolTipText("Find presentations");
      collGroupPageSize.setToolTipText("Select paging size");
      showMultiviewImages.setToolTipText("Find multi-views");
      showMultipageDocuments.setToolTipText("Find multi-page documents");
      showAudioThumbs.setToolTipText("Find audio");
      showVideoThumbs.setToolTipText("Find videos");
      showQtvrThumbs.setToolTipText("Find QuickTimeVRs");
      showMiscThumbs.setToolTipText("Find Miscellaneous");
    }


    // This replaces the label created at the top of the constructor; only this instance is added
    // to the title panel and receives the mouse listener.
    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      titleLabel = new LocaleAwareJLabel(new ResourceBundleString[]{new ValueString(multiGroupInfo.groupName+"" + ordering)});
      ((LocaleAwareJLabel)titleLabel).setFont("D_ALT_TITLE_FONT");
    }
    else
    {
      titleLabel = new JLabel(multiGroupInfo.groupName+"" + ordering);
    }
    /********** new title panel **********/

    titlePanel = new NoLayoutPanel();
    // Editable groups get the manual-ordering button on the left of the title. refreshTitleBar
    // sets its bounds in either case.
    if (!this.readOnly)
    {
      titlePanel.add(manualModeButton);
    }
    titlePanel.add(titleLabel);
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
    // refreshTitleBar later moves this button to (0,3) and removes it from the panel again.
    titlePanel.add(groupMinimizeButton);

    // The arrows use a shared disabled icon because populateGroup and populate toggle their
    // enabled state on every load.
    firstPageButton.setDisabledIcon(ARROW_DISABLED);
    leftArrowButton.setDisabledIcon(ARROW_DISABLED);
    rightArrowButton.setDisabledIcon(ARROW_DISABLED);
    lastPageButton.setDisabledIcon(ARROW_DISABLED);


    // Components go straight into this panel; positionComponents gives every one of them explicit
    // bounds.
    add(titlePanel);


    add(statusLabel);
    add(rule1);
    add(rule2);

    //doing pagination panel
    pagingLabelPanel.add(firstPageButton);
    pagingLabelPanel.add(leftArrowButton);
    pagingLabelPanel.add(pagePositionLabel);
    pagingLabelPanel.add(rightArrowButton);
    pagingLabelPanel.add(lastPageButton);
    //done with pagination panel

    add(pagingLabelPanel);
    // populateGroup removes the viewer while loading, and populate and restoreWindow add it back.
    add(gv);
    add(collGroupPageSize);

    // Clicks on the title go to the GroupViewer, which acts as the mouse listener.
    titleLabel.addMouseListener(gv);

    titlePanel.setOpaque(true);
    titlePanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
    titlePanel.setForeground(CollectionConfiguration.TEXT_COLOR);

    titleLabel.setOpaque(false);
    titleLabel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
    titleLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

    if(InsightConstants.USE_RESOURCE_BUNDLE)
      ((LocaleAwareJLabel)titleLabel).setFont("D_ALT_TITLE_FONT");
    else
      titleLabel.setFont(CollectionConfiguration.ALT_TITLE_FONT);

    // mouse and key handlers for the page position label and entry field
    GroupWindowClosure2 mHandler = new GroupWindowClosure2(this);


    // The key handler is attached only to the entry field, while the mouse handler is shared with
    // the page label, so clicks on either one reach it.
    GroupWindowClosure3 kl = new GroupWindowClosure3(this);

    if(InsightConstants.USE_RESOURCE_BUNDLE)
      ((LocaleAwareJLabel)pagePositionLabel).setFont("D_ALT_TITLE_FONT");
    else
      pagePositionLabel.setFont(CollectionConfiguration.ALT_TITLE_FONT);
    pagePositionLabel.setOpaque(true);
    pagePositionLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
    pagePositionLabel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
    pagePositionLabel.setVerticalAlignment(JLabel.CENTER);
    pagePositionLabel.setHorizontalAlignment(JLabel.CENTER);

    pagePositionLabel.addMouseListener(mHandler);

    positionEntryField.setForeground(CollectionConfiguration.TEXT_COLOR);
    positionEntryField.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

    if(InsightConstants.USE_RESOURCE_BUNDLE)
      ((LocaleAwareJTextField)positionEntryField).setFont("D_ALT_TITLE_FONT");
    else
      positionEntryField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
    positionEntryField.setHorizontalAlignment(JTextField.CENTER);

    positionEntryField.addKeyListener(kl);
    positionEntryField.addMouseListener(mHandler);

    // English defaults, replaced by resource strings when bundles are on; they feed the entry
    // field's document and the ordering text.
    String of    = "of";
    String page  = "page";
    String pages = "pages";
    ordering = "Manual";

    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      of      = InsightResourceBundleManager.getInstance().getResourceString("T_OF");
      page    = InsightResourceBundleManager.getInstance().getResourceString("T_PAGE");
      pages   = InsightResourceBundleManager.getInstance().getResourceString("T_PAGES");
      ordering = InsightResourceBundleManager.getInstance().getResourceString("T_MANUALLY_ORDERED");
    }

    // The entry field's document is built from gwPagePosition and these words, so typing is
    // interpreted against the live page state.
    positionEntryField.setDocument(new GroupWindowPagePositionDocument(gwPagePosition, of, page, pages));

    statusLabel.setOpaque(true);
    statusLabel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
    statusLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

    if(InsightConstants.USE_RESOURCE_BUNDLE)
      ((LocaleAwareJLabel)statusLabel).setFont("D_ALT_TITLE_FONT");
    else
      statusLabel.setFont(CollectionConfiguration.ALT_TITLE_FONT);

    rule1.setOpaque(true);
    rule2.setOpaque(true);

    rule1.setBackground(CollectionConfiguration.RULE_COLOR);
    rule2.setBackground(CollectionConfiguration.RULE_COLOR);

    // The arrows stay disabled until populate enables them according to the page number and page
    // count.
    firstPageButton.setEnabled(false);
    leftArrowButton.setEnabled(false);
    rightArrowButton.setEnabled(false);
    lastPageButton.setEnabled(false);

    // Runs while initializing is still true and nothing is shown, so both status labels get empty
    // text.
    updateStatus();

    Runnable r = new Runnable()
    {
      public void run()
      {
        updateTitle();
      }
    };

    // updateTitle runs on its own named thread, so the constructor returns without waiting for it.
    Thread t = new Thread(r, "GroupWindow updateTitle()");
    t.start();

    // Attributes are keyed to the predominant group's collection, and initializing is cleared only
    // after this last setup step.
    groupAttributes.setCollectionKey(predominantGI.getTci());
    initializing = false;
  }

  /* UTILITY METHODS */

  protected JButton createMenuButton(Icon passiveImage, Icon activeImage, String actionCommand)
  {
    // Every button gets this window as its action listener and the given command. A null active
    // icon leaves the button without a rollover image.
    return SimpleComponent.createImageButton(passiveImage, activeImage, null, actionCommand, null, this);
  }

  /**
   * Returns the Integer in listItems at the combo's selected index, for example index 2 gives 250.
   * It falls back to PAGE_SIZE while the combo has not been created yet, such as during field
   * initialization.
   */
  public int currentPagingMax()
  {
    int ridx;
    if (collGroupPageSize != null)
    {
       // get the integer value from the array corresponding to the index, return that
       ridx = collGroupPageSize.getSelectedIndex();
       return  ((Integer)listItems[ridx]).intValue();
    }
    else
    {
      return PAGE_SIZE;
    }


  }

  /**
   * getter/setter methods
   */
  public void setCallbackGroupWrkspce(boolean callback)
  {
    // When set, the next populate calls main.groupPopulated once and clears the flag.
    callbackGroupWrkspc = callback;
  }

  // utility method to help determine if multiple collections are represented in a group
  public boolean hasMultiCollectionImages()
  {
      // Asks the server for each group's image count and keeps the collections of groups that have
      // images. As a side effect, predominantGI becomes the first group with the highest count.
      // For example, counts 0, 12 and 30 keep two collections and choose the third group.
      boolean result = false;
      TrinityCollectionInfo tfc;
      Vector vCollections = new Vector();
      GroupInformation tgi;
      int temp, highest = 0;

      // A dedicated client is opened for the counting loop and closed right after it.
      InsightSmartClient sc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
      for (int i = 0; i < getMultiGroupInfo().getGroupInfos().size(); i++)
      {
         tgi = (GroupInformation)getMultiGroupInfo().getGroupInfos().get(i);
         temp = sc.getImageCount(tgi);
         if (temp > 0)
         {
          vCollections.add(tgi.getTci());
          // remember the group holding the most images
          if (temp > highest)
          {
            // The comparison is strict, so in a tie the earlier group stays predominant.
            highest = temp;
            predominantGI = tgi;
          }
         }
      }
      // Connections are closed before the VCID comparison, which needs no server access.
      sc.closeConnections();

      // more than one collection must be represented; a vc id of NA, or differing
      // vc ids, mean the images come from separate collections
      result = false;

      // With fewer than two collections holding images the answer stays false. Otherwise any "NA"
      // VCID, or any VCID that differs from the first, makes it true; for example "NA","NA" gives
      // true and two equal VCIDs give false.
      if (vCollections.size() > 1)
      {
        String tempStr = "";

        for (int i = 0; i < vCollections.size(); i++)
        {
          tfc = (TrinityCollectionInfo)vCollections.get(i);
          if (tfc.getVCID().equals("NA"))
          {
            result = true;
            break;
          }
          else if (i == 0)
          {
            // The first collection's VCID is the reference the rest are compared with.
            tempStr = tfc.getVCID();
          }
          else if (!tempStr.equals(tfc.getVCID()))
          {
            result = true;
            break;
          }
        }
      }
      return result;
  }


  /**
   * Returns one entry per distinct object ID in the selection, keeping the first thumbnail seen
   * for each, in selection order. For example, object IDs 5, 8, 5 yield two entries. The lookup is
   * a linear scan, so the cost grows with the square of the selection size.
   */
  public ObjectKey[] getUniqueSelectedObjects()
  {
    Vector sv = getSelectionVector();
    Vector uniqueSelections = new Vector(sv.size());
    GroupThumbnail gt;
    boolean found = false;

    for(int i = 0; i < sv.size(); i++)
    {
      gt = (GroupThumbnail)sv.get(i);
      found = false;

      for(int j = 0; j < uniqueSelections.size(); j++)
      {
        if( ((ObjectKey)uniqueSelections.get(j)).getObjectID() == gt.getObjectID())
        {
          found = true;
          break;
        }
      }

      if( ! found)
      {
        uniqueSelections.add(gt);
      }
    }

    // The array is sized to the de-duplicated list before copying.
    ObjectKey[] out = new ObjectKey[uniqueSelections.size()];
    uniqueSelections.copyInto(out);

    return out;
  }

  /**
   * Reloads with resetPagePosition true, which clears the paging counts and thumbnail
   * distributions before the load starts.
   */
  public void reloadCurrentPage()
  {
    populateGroup(true, gwPagePosition.getPageNumber());
  }

  /**
   * A full reload that resets paging; the -1 page is never applied on the reset path.
   */
  public void populateGroup()
  {
    populateGroup(true, -1);
  }

  /**
   * First half of a load. It resets the controls, lays out the window, shows a ResultsController
   * and starts a GroupWindowThumbGetter for the page's range; populate finishes the cycle. Calls
   * made while a load is running are ignored.
   */
  public void populateGroup(boolean resetPagePosition, int page)
  {
    if (!populating)
    {
      populating = true;

      collGroupPageSize.setEnabled(false);

      // A minimized window is restored first so that the viewer and paging bar are present before
      // layout.
      if (windowMinimized)
      {
        restoreWindow();
      }

      // clear any rollover state left on the paging buttons
      firstPageButton.dispatchEvent(new MouseEvent(firstPageButton, MouseEvent.MOUSE_EXITED,
                                            System.currentTimeMillis(), 0, 0, 0, 0, false));

      // A synthetic MOUSE_EXITED is sent to each arrow before it is disabled, so no button keeps
      // its rollover icon.
      leftArrowButton.dispatchEvent(new MouseEvent(leftArrowButton, MouseEvent.MOUSE_EXITED,
                                            System.currentTimeMillis(), 0, 0, 0, 0, false));

      rightArrowButton.dispatchEvent(new MouseEvent(rightArrowButton, MouseEvent.MOUSE_EXITED,
                                             System.currentTimeMillis(), 0, 0, 0, 0, false));

      lastPageButton.dispatchEvent(new MouseEvent(lastPageButton, MouseEvent.MOUSE_EXITED,
                                           System.currentTimeMillis(), 0, 0, 0, 0, false));

      // The arrows stay disabled until populate knows the new page number and page count.
      firstPageButton.setEnabled(false);
      leftArrowButton.setEnabled(false);
      rightArrowButton.setEnabled(false);
      lastPageButton.setEnabled(false);

      // The viewer is emptied and detached; populate re-adds it once results arrive.
      gv.removeAllThumbnails();
      remove(gv);

      // A reset clears the counts and per-collection distributions, as a new search or sort needs;
      // otherwise the known counts are kept and only the page changes.
      if (resetPagePosition)
      {

        gwPagePosition.clearCounts();
        getMultiGroupInfo().clearThumbnailDistributions();
      }
      else
      {
        gwPagePosition.setPage(page);
      }

      // This should take care of the page stuff, rather than doing it, step by step
      positionComponents();

      // Status is refreshed now so the range text shows the in-progress state instead of the old
      // page.
      updateStatus();

      // Any controller left from an earlier load is removed so only one is shown.
      if(resultsController != null)
      {
        remove(resultsController);
      }

      // The controller reports progress over all group infos, with singular and plural unit words.
      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
        resultsController = new ResultsController(getMultiGroupInfo().getGroupInfos(), new KeyString("T_IMAGE"), new KeyString("T_IMAGES"));
      }
      else
      {
        resultsController = new ResultsController(getMultiGroupInfo().getGroupInfos(), "image");
      }

      // Centres a controller at most 230 px wide. In a 600x400 window with a preferred height of
      // 80 this gives bounds (185,160,230,80); in a 200 px wide window the width becomes 196 and x
      // becomes 2.
      int rw = 230;
      if(rw > getWidth() - 4)
      {
        rw = getWidth() - 4;
      }

      int rh = resultsController.getPreferredHeight();
      if(rh > getHeight())
      {
        rh = getHeight();
      }

      int rx = (getWidth() - rw) / 2;
      if(rx < 0)
      {
        rx = 0;
      }

      int ry = (getHeight() - rh) / 2;
      if(ry < 0)
      {
        ry = 0;
      }

      resultsController.setBounds(rx, ry, rw, rh);
      resultsController.doLayout();

      add(resultsController);
      // Painted immediately so the controller shows before the thumbnail fetch begins.
      Repainter.repaintImmediately(this);

      // The previous getter is told it is no longer needed before its replacement starts.
      if(thumbGetter != null)
      {
        thumbGetter.setStillNeeded(false);
      }

      // Fetch count is min(page length, max(result count, selected page size)); for example length
      // 50, result count 0 and size 50 give 50.
      int sc =
          Math.min(gwPagePosition.getLength(), Math.max(getPagePosition().getResultCount(), selectedPageSize));

      // The count can reach Integer.MAX_VALUE only when both the page length and the selected page
      // size are unlimited. In that case the server's image count for the predominant group is
      // used instead, for example 340.
      if(sc == Integer.MAX_VALUE)
      {
        InsightSmartClient smartClient = new InsightSmartClient(
            CollectionConfiguration.SELECTED_COLLECTIONS);
        sc = smartClient.getImageCount(predominantGI);
        smartClient.closeConnections();
      }

      // The getter receives this window, the controller, the page's start offset and the count.
      // populate is the method that handles the thumbnail results.
      thumbGetter = new GroupWindowThumbGetter(this, resultsController, gwPagePosition.getStart(), sc);

      thumbGetter.start();
    }
  }

  /**
   * Method called when paths to thumbnails have been retrieved
   */

  public void populate(InsightSmartClientResults[] thumbPaths)
  {
    // Second half of a load: fills the viewer with the retrieved results, lays the window out
    // again, sets the arrows for the current page and clears populating.
    GroupThumbnail gt;

    // The progress controller leaves and the viewer is sized by positionComponents before it is
    // added back.
    remove(resultsController);

    positionComponents();
    add(gv);
    gv.repaint();
    Repainter.repaintImmediately(this);

    // A null array leaves the page empty but still completes the cycle below.
    for(int i = 0; thumbPaths != null && i < thumbPaths.length; i++)
    {
      gt = gv.addThumbnail(thumbPaths[i]);

      // Loading is started only while fewer than SIMULTANEOUS_GW_LOADS images are loading; the
      // viewer is left to load the rest.
      if(gv.getLoadingCount() < CollectionConfiguration.SIMULTANEOUS_GW_LOADS)
      {
        gv.loadNextImage();
      }

      gt.repaint();

      // Every fifth thumbnail (i = 0, 5, 10, ...) is painted at once so a long page fills in
      // visibly during the loop.
      if(i % 5 == 0)
      {
        Repainter.repaintImmediately(gt);
      }
    }

    // A second layout pass now that the thumbnail count is known, so the page text and visibility
    // checks use final values.
    positionComponents();
    updateStatus();
    // On page 1 of 3 the first and previous arrows are off and next and last are on; with a single
    // page all four stay off.
    firstPageButton.setEnabled(gwPagePosition.getPageNumber() > 1);
    leftArrowButton.setEnabled(gwPagePosition.getPageNumber() > 1);

    rightArrowButton.setEnabled(gwPagePosition.getPageNumber() < gwPagePosition.getPageCount());
    lastPageButton.setEnabled(gwPagePosition.getPageNumber() < gwPagePosition.getPageCount());


    // The viewer re-evaluates drag-and-drop ordering for the new content before the repaint.
    gv.setDNDOrderable();
    repaint();

    // Clearing the guard here ends the cycle begun in populateGroup; until now all reload requests
    // were ignored.
    populating = false;
    // In unlimited (single-page) mode the page-size box stays disabled.
    collGroupPageSize.setEnabled(gwPagePosition.getDefaultSize() == Integer.MAX_VALUE ? false : true);

    // The one-shot callback is cleared before notifying, so a reload triggered by the workspace
    // does not call it again.
    if(callbackGroupWrkspc)
    {
      callbackGroupWrkspc = false;
      main.groupPopulated(this);
    }
  }

  /* We've popped up a group window with only the selected images*/
  public void showSelected()
  {
    // Rebuilds the view from the current selection alone, with no server call, adding each
    // selected thumbnail as a prepared thumbnail. The arrows stay disabled because the counts are
    // cleared.
    if(!populating)
    {
      populating = true;

      collGroupPageSize.setEnabled(false);
      // per usual, start by resetting window and scraping off current display
      gwPagePosition.clearCounts();

      firstPageButton.setEnabled(false);
      leftArrowButton.setEnabled(false);
      rightArrowButton.setEnabled(false);
      lastPageButton.setEnabled(false);

      gv.removeAllThumbnails();
      gv.repaint();

      GroupThumbnail gt;
      // we obtain the vector of selected images
      Vector sv = getSelectionVector();
      // now, just take each selected element and bring up a thumb
      for (int i = 0; i < sv.size(); i++)
      {
        // Reads from selectionVector directly, and the size comes from the Vector it returns.
        gt = selectionVector.getElementAt(i);
        gv.addPreparedThumbnail(gt);
        updateStatus();
      }

      gv.repaint();
      populating = false;
      // Unlike populate, this re-enables the page-size box whatever the page size.
      collGroupPageSize.setEnabled(true);
      repaint();
    }
  }

  public GroupWindowPagePosition getPagePosition()
  {
    return gwPagePosition;
  }
  /**
   * Returns the total result count, or the number of shown thumbnails when
   * no result count is known.
   */
  public int getTotalThumbnailCount()
  {
    // Returns the result count when one is known, otherwise the number of shown thumbnails, and 0
    // whenever nothing is shown, even if a count exists.
    int rc = 0;
    if(getShownElements() > 0)
    {
      rc = gwPagePosition.getResultCount();
      if(rc > 0)
      {
        return rc;
      }
      else
      {
        return getShownElements();
      }
    }
    else
    {
      return 0;
    }
  }

  public String getRangeData()
  {
    StringBuffer rangeData = new StringBuffer(30);
    // With thumbnails shown, the text is "Images p - (p+shown-1) of total". For example position
    // 51, 50 shown and count 230 give "Images 51 - 100 of 230"; with count 0 the shown number
    // stands in, so "Images 1 - 12 of 12".
    int rc = gwPagePosition.getResultCount();

    if(getShownElements() > 0)
    {
      int p = gwPagePosition.getPosition();
      if(rc == 0)
      {
        rangeData.append("Images ").append(p).append(" - ").append(p + getShownElements() - 1).append(" of ").append(getShownElements());
      }
      else
      {
        rangeData.append("Images ").append(p).append(" - ").append(p + getShownElements() - 1).append(" of ").append(rc);
      }
    }
    else
    {
      // With nothing shown, a search in progress takes precedence over a paging, populating or
      // initializing state (blank text), and only otherwise does it say "No images".
      if(searchInProgress)
      {
        rangeData.append("Searching...");
      }
      else if(pagingInProgress || populating || initializing)
      {
        rangeData.append("");
      }
      else
      {
        rangeData.append("No images");
      }
    }

    return rangeData.toString();
  }

  //here is the i18n version of the same function
  public ResourceBundleString[] getRangeDataResourceBundleString()
  {
    // Same choices as getRangeData, expressed as resource keys and literal values for a
    // LocaleAwareJLabel; the result is also stored in rangeDataReturnValue.
    int rc = gwPagePosition.getResultCount();

    if(getShownElements() > 0)
    {
      int p = gwPagePosition.getPosition();
      if(rc == 0)
      {
        rangeDataReturnValue = new ResourceBundleString[]
            {
            new KeyString("T_IMAGE_NUM"),
            new ValueString(p+""),
            new ValueString(" - "),
            new ValueString((p + (getShownElements() - 1)) + " "),
            new KeyString("T_OF"),
            new ValueString(" " + getShownElements()),
            new KeyString("T_NUMS")
        };
      }
      else
      {
        rangeDataReturnValue = new ResourceBundleString[]
            {
            new KeyString("T_IMAGE_NUM"),
            new ValueString(p+""),
            new ValueString(" - "),
            new ValueString((p + (getShownElements() - 1)) + " "),
            new KeyString("T_OF"),
            new ValueString(" " + rc),
            new KeyString("T_NUMS")
        };
      }
    }
    else
    {
      if(searchInProgress)
      {
        rangeDataReturnValue = new ResourceBundleString[]
            {
            new KeyString("T_SEARCHING_UC")
        };
      }
      else if(pagingInProgress || populating || initializing)
      {
        rangeDataReturnValue = new ResourceBundleString[]
            {
            new ValueString("")
        };
      }
      else
      {
        rangeDataReturnValue = new ResourceBundleString[]
            {
            new KeyString("T_NO_IMAGES")
        };
      }
    }

    return rangeDataReturnValue;
  }


  public String getPageData(boolean includeWordPages)
  {
    // Builds "pn of pc" with an optional trailing word; for example page 2 of 5 gives "2 of 5
    // pages", and 1 of 1 gives "1 of 1 page".
    String pageData = "";

    // A known result count is enough to show page data even when no thumbnail is displayed yet.
    if(getShownElements() > 0 || gwPagePosition.getResultCount() > 0)
    {
      int pn = gwPagePosition.getPageNumber();
      int pc = gwPagePosition.getPageCount();

      pageData = pageData + pn + " of " + pc;

      if(includeWordPages)
      {
        pageData = pageData + (pc > 1 ? " pages" : " page");
      }
    }
    else if(!searchInProgress && !pagingInProgress && !initializing)
    {
      // When idle and empty, "No records were found." appears only if search criteria or keywords
      // are set; a group with no search shows nothing.
      if(searchParametersSet())
      {
        pageData = "No records were found.";
      }
      else
      {
        pageData = "";
      }
    }

    return pageData;
  }

  public ResourceBundleString[] getPageDataResourceBundleString(boolean includeWordPages)
  {
    // Resource-bundle form of getPageData; any case that is neither data nor a finished empty
    // search yields one blank value, and the result is also stored in pageDataReturnValue.
    ResourceBundleString[] pageData = null;
    ResourceBundleString[] word = null;

    if(getShownElements() > 0 || gwPagePosition.getResultCount() > 0)
    {
      int pn = gwPagePosition.getPageNumber();
      int pc = gwPagePosition.getPageCount();

      pageData = new ResourceBundleString[]
          {
          new ValueString(pn + " "),
          new KeyString("T_OF"),
          new ValueString(" " + pc + " ")
      };

      if(includeWordPages)
      {
        word = new ResourceBundleString[]
            {
            new KeyString( (pc > 1 ? "T_PAGES" : "T_PAGE"))
        };

        // The page word is appended as a separate key so it can be localized by count.
        pageData = InsightResourceBundleManager.concatRBSArrays(new ResourceBundleString[][]
            {
            pageData, word});
      }
    }
    else if(!searchInProgress && !pagingInProgress && !initializing && searchParametersSet())
    {
      pageData = new ResourceBundleString[]
          {
          new KeyString("T_SEARCH_NO_RESULTS")
      };
    }
    else
    {
      pageData = new ResourceBundleString[]
          {
          new ValueString("")
      };
    }

    pageDataReturnValue = pageData;
    return pageDataReturnValue;
  }

  protected boolean searchParametersSet()
  {
    // Both lists are checked whichever mode is active.
    return InsightUtilities.isNonEmpty(criteriaVector) || InsightUtilities.isNonEmpty(keywords);
  }

  public void updateStatus()
  {
    // The text is always updated; the repaint is skipped when determinePageAndStatusVisibility has
    // hidden the label. fullLengthPosition decides whether the page word is included.
    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      ((LocaleAwareJLabel)statusLabel).setText(getRangeDataResourceBundleString());
    }
    else
    {
      statusLabel.setText(getRangeData());
    }

    if(statusVisible)
    {
      statusLabel.repaint();
    }

    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      ((LocaleAwareJLabel)pagePositionLabel).setText(getPageDataResourceBundleString(fullLengthPosition));
    }
    else
    {
      pagePositionLabel.setText(getPageData(fullLengthPosition));
    }

    if(pagePositionVisible)
    {
      pagePositionLabel.repaint();
    }
  }

  public void save()
  {
    // Saves under the current name only for existing groups with edits. A GroupSaveException is
    // shown in a dialog instead of being passed on, so new groups must go through saveAs.
    if (!newGroup && changes)
    {
      try
      {
        saveAs(multiGroupInfo.groupName, false);
      }
      catch (GroupSaveException gse)
      {
        debugOut("Exception in save(): GroupSaveException: " + gse);
        JButton button = main.createSmallSubMenuButton("okay", "cancel");
        main.showMessage(gse.toString(), "Group save failed.", button);
      }
    }
  }

  public void saveAs(String groupName, boolean close)
      throws GroupSaveException
  {
    // Runs when there are edits or the name differs, so saving an unchanged group under its own
    // name does nothing.
    if (changes || !groupName.equals(multiGroupInfo.groupName))
    {
      // Open presentations and multiview images are saved before the group file is written.
      saveOpenPresentations();
      saveOpenMultiviewImages();

      /* Save all of the images currently in the group, not just the images
       from the current page. */

      boolean nameSuccess = false;
      debugOut("GW: Saving " + groupName);
      // The new name is set on the file before the server call and put back if the save fails.
      ImageGroupFile file = multiGroupInfo.getImageGroupFile();
      file.setGroupName(groupName);

      // the images in the viewer have not been written back into the image group file yet
      if (newGroup && file.getImagesInGroup().size() != getGroupViewer().getImagesInGroup().size())
        file.setImagesInGroup(convertGTToIigs((GroupThumbnail[])getGroupViewer().getImagesInGroup().toArray(new GroupThumbnail[0])));

      // The choice between a plain save and a virtual save comes from the predominant group's
      // VCID: "NA" saves one group by its ID, anything else saves across all group infos.
      InsightSmartClient smartClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
      int gid = 0;

      if (predominantGI.getTci().getVCID().equals("NA"))
      {
        nameSuccess = smartClient.saveGroup(file, predominantGI.getGroupID(), predominantGI.getTci());
      }
      else
      {
        nameSuccess = smartClient.saveVirtualGroup(file, multiGroupInfo.getGroupInfos(), predominantGI.getTci());
      }
      smartClient.closeConnections();

      // On failure the old name is restored in the file and GroupSaveException is thrown; changes
      // and newGroup stay as they were.
      if(!nameSuccess)
      {
        multiGroupInfo.getImageGroupFile().setGroupName(multiGroupInfo.groupName);
        throw new GroupSaveException(this, 0);
      }

      // setTitle already refreshes the title while changes is still true; clearing changes and
      // refreshing again drops the " *" marker.
      setTitle(groupName);
      changes = false;
      updateTitle();

      // newGroup is cleared after the optional close, so it ends false whether or not the window
      // closed.
      if (close)
      {
        debugOut("Closing " + groupName);
        closeGroup();
      }

      newGroup = false;
    }
  }

  public InsightSmartClientResults[] getCurrentSearchResults()
  {
    // Fetches the full result set (0 to the result count), not just the current page, for saving
    // search results.
    InsightSmartClientResults[] crits =  new InsightSmartClientResults[0];
    int rc = getPagePosition().getResultCount();
    // Progress goes to the current controller's listeners when a controller exists, otherwise to
    // an empty list.
    Vector progressListeners =
        resultsController != null ? resultsController.getProgressListeners() : new Vector(0);

    InsightSmartClient smartClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

    // Keyword searches pass false and criteria searches pass true as the boolean argument. The
    // username variant is used unless the server is a UCB server.
    if(keywordsMode)
    {
      if(InsightConstants.main.isUcbServer())
      {
        crits = smartClient.getUcbThumbnails(0, rc, informationFields, sortFields, keywords, false, getGroupViewer().getThumbnailSize(), progressListeners);
      }
      else
      {
        crits = smartClient.getThumbnails(0, rc, InsightConstants.main.getInsightUsername(), informationFields, sortFields, keywords, false, getGroupViewer().getThumbnailSize(), progressListeners);
      }
    }
    else if(InsightConstants.main.isUcbServer())
    {
      crits = smartClient.getUcbThumbnails(0, rc, informationFields, sortFields, criteriaVector, true, getGroupViewer().getThumbnailSize(), progressListeners);
    }
    else
    {
      // In criteria mode on a non-UCB server the fetch happens only when progress listeners exist;
      // otherwise the empty array is returned.
      if(progressListeners.size() > 0)
      {
        crits = smartClient.getThumbnails(0, rc, InsightConstants.main.getInsightUsername(), informationFields, sortFields, criteriaVector, true, getGroupViewer().getThumbnailSize(), progressListeners);
      }
    }

    smartClient.closeConnections();

    debugOut("getCurrentSearchResults(): results.length=" + crits.length);

    return crits;
  }


  public void saveSearchResultsAs(String groupName, boolean close)
      throws GroupSaveException
  {
    // Saves the current search results as a new group, only when the name differs from this
    // group's. The results are tagged with a fresh group's IDs, added per collection, and then
    // saved as a plain or virtual group.
    if (!groupName.equals(multiGroupInfo.groupName))
    {
      InsightSmartClientResults[] crits =  getCurrentSearchResults();

      InsightSmartClient smartClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
      MultiGroupInformation mgi = new MultiGroupInformation(smartClient.newGroup(), false);
      mgi.groupName = groupName;
      // Each result gets the new group's ID for its collection, then the distributor splits the
      // images by collection key for addImages.
      Vector images = convertIscrsToItps(crits, mgi);
      CollectionKeyDistributor distributor = new CollectionKeyDistributor();
      distributor.addCollectionKeys(images);

      if (!distributor.getDistribution().isEmpty())
      {
        Vector successes = smartClient.addImages(distributor.getDistribution());
        ImageToProcess itp = null;
        // The ImageToProcess used for the save is the first item of the second element of the
        // addImages result; with fewer than two elements nothing is saved and no exception is
        // thrown.
        if(successes != null && successes.size() > 1)
        {
          itp = (ImageToProcess)((Vector)successes.get(1)).get(0);
        }

        if (itp != null)
        {
          debugOut("GW: Saving " + groupName);
          ImageGroupFile file = mgi.getImageGroupFile();
          file.setGroupName(groupName);

          int gid = 0;

          boolean saved;

          // The plain-versus-virtual choice follows this window's predominant VCID, while the IDs
          // come from the new group.
          if (predominantGI.getTci().getVCID().equals("NA"))
          {
            saved = smartClient.saveGroup(file, itp.groupID, predominantGI.getTci());
          }
          else
          {
            saved = smartClient.saveVirtualGroup(file, mgi.getGroupInfos(), predominantGI.getTci());
          }

          // Connections are closed before the throw, because the closing call after this block is
          // skipped by the exception.
          if (!saved)
          {
            smartClient.closeConnections();
            throw new GroupSaveException(this, 0);
          }
        }
      }

      smartClient.closeConnections();
    }
  }

  /**
   * Method to flash title bar - a feedback mechanism for the user to know what
   * group window an object came from.
   */
  public void flashTitle()
  {
    // Alternates normal and highlight colours twice, 100 ms each, blocking the caller for about
    // 400 ms. paintDirtyRegions paints each state immediately instead of waiting for a later
    // repaint pass.
    RepaintManager rm = RepaintManager.currentManager(titlePanel);

    for (int i = 0; i < 2; i++)
    {
      titleLabel.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));
      titlePanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
      titleLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

      titlePanel.repaint();
      titleLabel.repaint();
      // The sleep that follows would otherwise hold the unpainted state.
      rm.paintDirtyRegions();

      try
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException ie)
      {
      }

      // The highlight inverts the label: highlight background with window-background text.
      titleLabel.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.HIGHLIGHT_COLOR));
      titlePanel.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
      titleLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);

      titlePanel.repaint();
      titleLabel.repaint();

      rm.paintDirtyRegions();

      try
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException ie)
      {
      }
    }

    // restore the colors for the window's current active state
    setActive(active);
  }

  public boolean isActive()
  {
    return active;
  }

  /**
   * take care of hiding / showing of things based on content of window
   */

  public void refreshTitleBar()
  {
    // Places the title-bar buttons from right to left, each 5 px left of the previous one, moving
    // absent ones off screen to (-100,-100). The title label gets the width that remains. All
    // checks read cached flags, with no server calls.
    Insets i = getInsets();
    int tmp, previousButton = getWidth();

    // When minimized the close button is hidden, and show-all is measured from the full width
    // instead of from the close button.
    if (windowMinimized)
    {
      groupCloseButton.setLocation( -100, -100);
    }
    else
    {
      // For example, width 600 with no insets and a 16 px button puts close at x 582, and then
      // show-all at 582 - 21 = 561.
      groupCloseButton.setLocation(getWidth() - i.right - groupCloseButton.getWidth() - 2, 3);
      previousButton = groupCloseButton.getX();
    }

    groupMinimizeButton.setLocation(0, 3);
    // The minimize button leaves the title panel on every refresh, although the constructor added
    // it.
    titlePanel.remove(groupMinimizeButton);

    /***** relevant buttons in the group window *******/
    // buttons are laid out right to left, each 5 pixels left of the previous one;
    // hidden buttons are moved off screen

    showAllThumbs.setLocation(tmp = previousButton - (showAllThumbs.getWidth() + 5), 1);
    previousButton = tmp;

    // Order from the right: show-all, presentations, multiviews, multipage documents, QTVR, video,
    // audio, misc. Presentation presence comes from the group file's image series.
    if(hasPresentations())
    {
      tmp = previousButton - (showPresentations.getWidth() + 5);
      showPresentations.setLocation(tmp, 1);
      previousButton = tmp;
    }
    else
    {
      showPresentations.setLocation( -100, -100);
    }
    if(hasMultiviewImages())
    {
      tmp = previousButton - (showMultiviewImages.getWidth() + 5);
      showMultiviewImages.setLocation(tmp, 1);
      previousButton = tmp;
    }
    else
    {
      showMultiviewImages.setLocation( -100, -100);
    }
    if(hasMultipageDocuments())
    {
      tmp = previousButton - (showMultipageDocuments.getWidth() + 5);
      showMultipageDocuments.setLocation(tmp, 1);
      previousButton = tmp;
    }
    else
    {
      showMultipageDocuments.setLocation( -100, -100);
    }
    if(containsQtvr())
    {
      tmp = previousButton - (showQtvrThumbs.getWidth() + 5);
      showQtvrThumbs.setLocation(tmp, 1);
      previousButton = tmp;
    }
    else
    {
      showQtvrThumbs.setLocation( -100, -100);
    }
    if(containsVideo())
    {
      tmp = previousButton - (showVideoThumbs.getWidth() + 5);
      showVideoThumbs.setLocation(tmp, 1);
      previousButton = tmp;
    }
    else
    {
      showVideoThumbs.setLocation( -100, -100);
    }

    if(containsAudio())
    {
      tmp = previousButton - (showAudioThumbs.getWidth() + 5);
      showAudioThumbs.setLocation(tmp, 1);
      previousButton = tmp;
    }
    else
    {
      showAudioThumbs.setLocation( -100, -100);
    }
    if(containsMisc())
    {
      tmp = previousButton - (showMiscThumbs.getWidth() + 5);
      showMiscThumbs.setLocation(tmp, 1);
      previousButton = tmp;
    }
    else
    {
      showMiscThumbs.setLocation( -100, -100);
    }


    // keeping a buffer of about 5 pixels between icons, work out the space left for the title
    int buttonWidth = showAudioThumbs.getWidth() + 5;

    // The title ends one more gap left of the leftmost placed button, using the audio button's
    // width as the gap size. For example, leftmost x 540 and width 16 give 519.
    int tlWidth = previousButton - buttonWidth;

    int top = titleLabel.getPreferredSize().height;

    // Manual-mode bounds are set even for read-only windows, where the button is not in the panel.
    manualModeButton.setBounds(i.left, 1, 18, 18);
    // Collection groups start the title 5 px in; other groups start after the 18 px manual-mode
    // button and a 5 px gap.
    int tlLeft = multiGroupInfo.isCollectionGroup() ? i.left+5 : (i.left + manualModeButton.getWidth() + 5);

    // The title panel is 19 px tall, matching rule1's offset in positionComponents and the
    // minimized strip height in setBounds.
    titlePanel.setBounds(i.right, i.top, getWidth() - i.right - i.left, 19);
    titleLabel.setSize(tlWidth - tlLeft, top);
    titleLabel.setLocation(tlLeft, 1);
  }

  public void setActive(boolean active)
  {
    // Besides setting the flag, this method serves the whole class as a title repaint. Active
    // windows show TEXT_COLOR on the window background; inactive ones show RULE_COLOR on
    // SELECTED_WINDOW_BACKGROUND. It always ends with refreshTitleBar.
    this.active = active;

    titleLabel.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));
    titleLabel.setHorizontalAlignment(JLabel.LEFT);
    titleLabel.setVerticalAlignment(JLabel.CENTER);

    if (this.active)
    {
      titleLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
      titlePanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

      titleLabel.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));
    }
    else
    {
      titleLabel.setForeground(CollectionConfiguration.RULE_COLOR);

      titlePanel.setBackground(CollectionConfiguration.SELECTED_WINDOW_BACKGROUND);

      titleLabel.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.SELECTED_WINDOW_BACKGROUND));
    }

    // The workspace is told only about activation, never about deactivation.
    titlePanel.repaint();
    titleLabel.repaint();

    // communicate this statement if it is active.
    if (this.active)
       main.groupWindowActivated(this);

    // outline the active window when more than one group window is open
    if (this.active && ourManager.groupWindows != null && ourManager.groupWindows.size() > 1)
    {
      // The white outline appears only when the manager holds more than one window, so a single
      // window never has a border.
      this.setBorder(BorderFactory.createLineBorder(ACTIVE_BORDER_COLOR, 1));
    }
    else
    {
      this.setBorder(null);
    }

    refreshTitleBar();
  }


  /* Updates the manual ordering button and page size box for the group's
   ordering state, then refreshes the title text.
  */
  public void updateTitle()
  {
    // Sets the manual-ordering controls and the title text. Paging counts as unlimited only when
    // the default size is Integer.MAX_VALUE and the group is not a collection group.
    boolean pagingUnlimited = (getPagePosition().defaultSize == Integer.MAX_VALUE && !getMultiGroupInfo().isCollectionGroup() ? true : false);
    // Manual-ordering controls only change for groups that are neither collection groups nor
    // read-only.
    if (!getMultiGroupInfo().isCollectionGroup() && !getMultiGroupInfo().isReadOnly())
    {
      this.manualModeButton.setEnabled(true);
      boolean isDndOrderable = gv.isDNDOrderable();
      // Unlimited and orderable means manual ordering is on, so the page-size box is locked.
      // Orderable but paged shows it as available and unlocks the box.
      if (pagingUnlimited && isDndOrderable)
      {
        collGroupPageSize.setEnabled(false);

        manualModeButton.setIcon(MANUAL_ORDERING_ENABLED);
        manualModeButton.setPressedIcon(MANUAL_ORDERING_ENABLED);
        manualModeButton.setSelectedIcon(MANUAL_ORDERING_ENABLED);
        manualModeButton.setRolloverIcon(MANUAL_ORDERING_ENABLED);
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
          ((LocaleAwareJButton)manualModeButton).setToolTipText(new ResourceBundleString[]{new KeyString("T_MANUAL_ORDERING_ENABLED")});
        }
        else
        {
          manualModeButton.setToolTipText("Manual ordering is enabled, click to disable");
        }

      }
      else if (isDndOrderable)
      {
        manualModeButton.setIcon(MANUAL_ORDERING_AVAILABLE);
        manualModeButton.setPressedIcon(MANUAL_ORDERING_AVAILABLE);
        manualModeButton.setSelectedIcon(MANUAL_ORDERING_AVAILABLE);
        manualModeButton.setRolloverIcon(MANUAL_ORDERING_AVAILABLE);
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
          ((LocaleAwareJButton)manualModeButton).setToolTipText(new ResourceBundleString[]{new KeyString("T_MANUAL_ORDERING_AVAILABLE")});
        }
        else
        {
          manualModeButton.setToolTipText("Click to enable manual ordering");
        }
        collGroupPageSize.setEnabled(true);
      }
      else
      {
        // this stops the "hovering" of the tooltip when in the middle of a manual mode index swap
        if (isTogglingMO)
        {
          // While a page-size toggle is running, the icons are left alone and only the tooltip is
          // cleared.
          manualModeButton.setToolTipText(null);          
        }
        else
        {
          // When not orderable, the button shows the disabled icons and is itself disabled, and
          // the page-size box is unlocked.
          manualModeButton.setIcon(MANUAL_ORDERING_DISABLED);
          manualModeButton.setPressedIcon(MANUAL_ORDERING_DISABLED);
          manualModeButton.setSelectedIcon(MANUAL_ORDERING_DISABLED);
          manualModeButton.setRolloverIcon(MANUAL_ORDERING_DISABLED);
          manualModeButton.setEnabled(false);
          collGroupPageSize.setEnabled(true);
          if(InsightConstants.USE_RESOURCE_BUNDLE)
          {
            ((LocaleAwareJButton)manualModeButton).setToolTipText(new ResourceBundleString[]{new KeyString("T_MANUAL_ORDERING_DISABLED")});
          }
          else
          {
            manualModeButton.setToolTipText("Group does not support manual ordering");
          }
        }

      }

      titleLabel.setIconTextGap(8);
    }

    String s;
    //vc update
    s = groupAttributes.getVCGroupVCID().equals("NA") ? multiGroupInfo.groupName : (multiGroupInfo.groupName + VIRTUAL_COLLECTION_LIT);

    // With the default resource text, a group named "Maps" with a real VCID and unsaved edits
    // reads "Maps ( Virtual Collection ) *".
    if (changes)
    {
      titleLabel.setText(s + " *");
    }
    else
    {
      titleLabel.setText(s);
    }

    refreshTitleBar();

    titleLabel.repaint();
  }

  public void closeOpenPresentations()
  {
    // Copies the list into an array first, so the loop is unaffected if closing a presentation
    // changes openPresentations.
    Presentation[] pres = new Presentation[openPresentations.size()];
    openPresentations.copyInto(pres);

    for (int i = 0; i < pres.length; i++)
    {
      pres[i].closePresentation();
    }
  }

  public void saveOpenPresentations()
  {
    // Saves every open presentation, iterating over a snapshot like closeOpenPresentations.
    Presentation[] pres = new Presentation[openPresentations.size()];
    openPresentations.copyInto(pres);

    for (int i = 0; i < pres.length; i++)
    {
      pres[i].savePresentation();
    }
  }

  public void addOpenPresentation(Presentation pres)
  {
    // A presentation whose series name matches an open one, ignoring case, replaces it at the same
    // index; for example "TOUR" replaces "Tour". Otherwise it is appended.
    boolean replace = false;
    int r = 0;
    for(; r < openPresentations.size(); r++)
    {
      if(((Presentation)openPresentations.get(r)).getSeriesName().equalsIgnoreCase(pres.getSeriesName()))
      {
        replace = true;
        break;
      }
    }

    if(replace)
    {
      openPresentations.setElementAt(pres, r);
    }
    else
    {
      openPresentations.add(pres);
    }
  }

  public void removeOpenPresentation(Presentation pres)
  {
    // Removal uses equals, not series name.
    openPresentations.removeElement(pres);
  }

  public Presentation getOpenPresentation(Presentation pres)
  {
    Presentation out = null;
    // Returns the stored element that equals pres, which may be a different instance, or null.
    int index = openPresentations.indexOf(pres);
    if (index > -1){
      out = (Presentation) openPresentations.get(index);
    }

    return out;
  }

  public Presentation getOpenPresentation(String seriesName)
  {
    // First open presentation whose series name matches without case, or null.
    Presentation out = null;

    for(int i = 0; i < openPresentations.size(); i++)
    {
      Presentation pres = (Presentation)openPresentations.get(i);
      if(pres.getSeriesName().equalsIgnoreCase(seriesName))
      {
        out = pres;
        break;
      }
    }

    return out;
  }

  public void synchronizePresentationAdd(InsightSmartClient smartClient,
                                         DraggableThumbnail dt)
  {
  }
  public void setTitle(String s)
  {
    // The name lives in the shared multiGroupInfo, so getGroupName and saves see it at once.
    multiGroupInfo.groupName = s;
    updateTitle();
  }

  public void setName(String s)
  {
    // Overrides Component.setName to rename the group instead of setting the Swing component name.
    setTitle(s);
  }

  public int selectionSize()
  {
    return selectionVector.size();
  }

  public boolean isSelectionEmpty()
  {
    return selectionVector.isEmpty();
  }


  public boolean isImageTypeSelectionEmpty()
  {
    // Treats media type 1 as the image type, as hasNonImageTypeSelection does.
    return isSelectionEmpty(1);
  }

  public boolean hasNonImageTypeSelection()
  {
    // True when any non-null selected thumbnail has a media type other than 1.
    boolean hasNonImageType = false;

    if (selectionVector != null)
    {
      GroupThumbnail gt;
      for (int i = 0; i < selectionVector.size(); i++)
      {
        gt = selectionVector.getElementAt(i);
        if (gt != null && gt.mediaType != 1)
        {
          hasNonImageType=true;
          break;
        }
      }
    }

    return hasNonImageType;
  }


  public boolean isSelectionEmpty(int byMediaType)
  {
    // True when no non-null selected thumbnail has the given media type; an empty selection gives
    // true.
    boolean empty = true;

    if (selectionVector != null)
    {
      GroupThumbnail gt;

      for (int i = 0; i < selectionVector.size(); i++)
      {
        gt = selectionVector.getElementAt(i);

        if (gt != null && gt.mediaType == byMediaType)
        {
          empty = false;
          break;
        }
      }
    }

    return empty;
  }


  /**
   * Method that allows group workspace menu to determine whether a user has
   * export source permissions or not.
   *
   * @return - Status of whether user can export any media source.
   */

  public boolean hasExportSourcePermission()
  {
    // False when the workspace or its application object is missing; otherwise the application
    // decides.
    boolean canExport = false;

    if (main != null && main.insight != null)
       canExport = main.insight.canExportSource();

    return canExport;
  }

  public boolean isReadOnly()
  {
    return readOnly;
  }

  public boolean isNewGroup()
  {
    return newGroup;
  }

  public boolean isModified()
  {
    return changes;
  }

  public void setChanges(boolean b)
  {
    // Setting the flag also makes the viewer re-evaluate drag-and-drop ordering. Clearing it on a
    // new group marks the group as existing.
    changes = b;
    gv.setDNDOrderable();
    if (!changes && newGroup)
    {
      newGroup = false;
    }
  }

  public int getShownElements()
  {
    return gv.getThumbnailCount();
  }

  public GroupThumbnail getElementAt(int position)
  {
    // Clamps negative positions to 0 and positions above the shown count down to that count before
    // asking the viewer.
    if(position < 0)
    {
      position = 0;
    }
    if(position > getShownElements())
    {
      position = getShownElements();
    }
    return gv.getImageAt(position);
  }

  public int getTotalElements()
  {
    // The total is the paging result count, not the number of thumbnails on this page.
    return getPagePosition().getResultCount();
  }

  public void setTotalElements(int total)
  {
    getPagePosition().setResultCount(total);
  }

  public int getGroupTotalSize()
  {
    return completeGroup;
  }

  public Vector getSelectionVector()
  {
    return selectionVector.getSelectionVector();
  }

  public int getSelectionSize()
  {
    return selectionVector.size();
  }

  /**
   * Selection Get methods, for things like clips, multiviewimages, and
   * stuff like that.
   */
  public GroupThumbnail getFirstSelection()
  {
    return selectionVector.getFirstElement();
  }

  public GroupThumbnail getLastSelection()
  {
    return selectionVector.getLastElement();
  }

  public GroupThumbnail getNextSelection(GroupThumbnail gt)
  {
    return selectionVector.nextElement(gt);
  }

  public GroupThumbnail getPreviousSelection(GroupThumbnail gt)
  {
    return selectionVector.previousElement(gt);
  }

  public List getSelectionByMediaType(int type)
  {
    return selectionVector.getThumbnailsByMediaType(type);
  }


  public Vector getSelectedMultiviewImages()
  {
    return selectionVector.getMultiviewImages();
  }

  public int getSelectedMultiviewImageCount()
  {
    return selectionVector.getMultiviewImageCount();
  }

  public Vector getSelectedMultipageDocuments()
  {
    return selectionVector.getMultipageDocuments();
  }

  public int getSelectedMultipageDocumentsCount()
  {
    return selectionVector.getMultipageDocumentsCount();
  }

  // for multiview menu enabling
  public boolean selectionContainsMultiviewImages()
  {
    return selectionVector.containsMultiviewImages();
  }

  /**
   * Method lets application know that there are ONLY multiviews of selected thumbs.
   */
  public boolean selectionContainsOnlyMultiviewImages()
  {
    return selectionVector.containsOnlyMultiviewImages();
  }

  public boolean selectionContainsMultipageDocuments()
  {
    return selectionVector.containsMultipageDocuments();
  }

  public boolean selectionContainsImages()
  {
    return selectionVector.containsImages();
  }

  public boolean selectionContainsAudio()
  {
    return selectionVector.containsAudio();
  }

  public boolean selectionContainsOnlyAudio()
  {
    return selectionVector.containsOnlyAudio();
  }

  public boolean selectionContainsVideo()
  {
    return selectionVector.containsVideo();
  }

  public boolean selectionContainsOnlyVideo()
  {
    return selectionVector.containsOnlyVideo();
  }
  public boolean selectionContainsQtvr()
{
  return selectionVector.containsQtvr();
}
  public boolean selectionContainsOnlyQtvr()
{
  return selectionVector.containsOnlyQtvr();
}
  public boolean selectionContainsMisc()
{
  return selectionVector.containsMisc();
}

  public boolean selectionContainsOnlyMisc()
{
  return selectionVector.containsOnlyMisc();
}
  public boolean selectionContains(GroupThumbnail gt)
  {
    return selectionVector.contains(gt);
  }

  public void addSelection(GroupThumbnail gt)
  {
    // Order matters here. The selection is recorded, the workspace shows this thumbnail's data,
    // and menus update with true so updateMenuButtons does not replace that data. Only then are
    // listeners notified.
    selectionVector.add(gt);
    main.updateData(gt);
    updateMenuButtons(true);

    // The event carries code 1 and the thumbnail; removeSelection sends code 2.
    GroupWindowEvent gwe = new GroupWindowEvent(this, 1);
    gwe.setGroupThumbnail(gt);

    fireGroupWindowEvent(gwe);
  }

  public void removeSelection(GroupThumbnail gt)
  {
    selectionVector.remove(gt);
    // Passing false lets updateMenuButtons switch the workspace to the last selection when its
    // current thumbnail was just removed.
    updateMenuButtons(false);

    GroupWindowEvent gwe = new GroupWindowEvent(this, 2);
    gwe.setGroupThumbnail(gt);

    fireGroupWindowEvent(gwe);
  }

  /**
   * utility methods to deal with presentation selections.
   */

  public boolean isPresentationSelected()
  {
    // Presentation selection is kept separately and does not affect the thumbnail selection
    // methods.
    return !presSelectionVector.isEmpty();
  }

  public PresentationGroupThumbnail getSelectedPresentation()
  {
    return (PresentationGroupThumbnail)presSelectionVector.getFirstElement();
  }

  public void addPresentationSelection(PresentationGroupThumbnail gt)
  {
    presSelectionVector.add(gt);

   // setActive(true) is used here as a title repaint and only runs when the window is already
   // active.
   if (isActive())
      setActive(true);
  }

  public void removePresentationSelection(PresentationGroupThumbnail gt)
  {
    presSelectionVector.remove(gt);
    if (isActive())
      setActive(true);
  }

  public void removeAllSelections(boolean deSelectThumbnails)
  {
    // only deselect the thumbnails themselves when asked to
    if (deSelectThumbnails)
    {
      // Only ordinary thumbnails are visually deselected; presentation thumbnails are dropped from
      // their vector without being told.
      for (int i = 0; i < selectionVector.size(); i++)
      {
        selectionVector.getElementAt(i).select(false);
      }
    }
    selectionVector.removeAll();
    presSelectionVector.removeAll();
    // With the selection empty, the workspace's data display is cleared.
    updateMenuButtons(false);
  }

  public void selectAllVisible()
  {
    GroupThumbnail gt;
    // Selects every thumbnail in the viewer, sending presentation thumbnails to
    // presSelectionVector and the rest to selectionVector when not already there.
    Vector gvIigs = gv.getImagesInGroup();

    for(int i = 0; i < gvIigs.size(); i++)
    {
      gt = (GroupThumbnail)gvIigs.get(i);
      //select all
      gt.select(true);

      if( (gt instanceof PresentationGroupThumbnail))
      {
        presSelectionVector.add(gt);
      }
      else if(!selectionVector.contains(gt))
      {
        selectionVector.add(gt);
      }
    }

    updateMenuButtons(false);
  }

  public void updateMenuButtons(boolean setGWMenuButtons)
  {
    // An empty selection clears the workspace data. Otherwise, unless called from addSelection, a
    // workspace showing an unselected thumbnail is switched to the last selection.
    if(isSelectionEmpty())
    {
      main.updateData();
    }
    else if( ! setGWMenuButtons && ! selectionContains(main.getCurrentThumbnail()))
    {
      GroupThumbnail gt = getLastSelection();
      main.updateData(gt);
    }

    // now, we of course want this to repaint
    if (isActive())
      setActive(true);
  }

  public FieldMapping[] getSortFields()
  {
    return sortFields;
  }

  public void setSortFields(FieldMapping[] sortFields)
  {
    // Changing sort fields is ignored during a load; otherwise it triggers a full reload with
    // reset paging.
    if(! populating)
    {
      this.sortFields = sortFields;
      gv.removeAllThumbnails();
      populateGroup();
    }
  }

  public FieldMapping[] getDataFields()
  {
    return informationFields;
  }

  public void setDataFields(FieldMapping[] informationFields)
  {
    // Same guard and full reload as setSortFields, for caption fields.
    if(! populating)
    {
      this.informationFields = informationFields;
      gv.removeAllThumbnails();
      populateGroup();
    }
  }

  public void resetCaptionAndSortFields()
  {
    // Copies the configured caption fields into a new array, which is empty when none are
    // configured.
    informationFields = new FieldMapping[(CollectionConfiguration.THUMBNAIL_DATA_FIELDS != null) ?
                                         CollectionConfiguration.THUMBNAIL_DATA_FIELDS.length : 0];

    for(int i = 0; CollectionConfiguration.THUMBNAIL_DATA_FIELDS != null &&
        i < CollectionConfiguration.THUMBNAIL_DATA_FIELDS.length; i++)
    {
      informationFields[i] = CollectionConfiguration.THUMBNAIL_DATA_FIELDS[i];
    }

    // tack the collection identifier onto the trinity fields
    if(CollectionConfiguration.FORCE_COLLECTION_NAME && informationFields != null && informationFields.length > 0)
    {
      // The collection-name field overwrites the last configured slot rather than being appended;
      // with four fields, slot 3 is replaced.
      informationFields[informationFields.length - 1] =  main.getCollectionNameFM();
    }

    // The default sort array is assigned directly, not copied.
    sortFields = CollectionConfiguration.DEFAULT_SORT_FIELDS;
  }

  public boolean hasPresentations()
  {
    // Presentations exist when the group file has any image series.
    return !multiGroupInfo.getImageGroupFile().getImageSerieses().isEmpty();
  }

  public void toggleMultiPageView()
  {
    // switch between the selected page size and a single unlimited page
    int newSize = gwPagePosition.getDefaultSize() == Integer.MAX_VALUE ?
        ((Integer)(listItems[collGroupPageSize.getSelectedIndex()])).intValue()
        : Integer.MAX_VALUE;

    // Switches between unlimited and the combo's size: from 100 it goes to Integer.MAX_VALUE, and
    // from unlimited back to 100. Cached distributions and thumbnails are dropped first.
    getMultiGroupInfo().clearThumbnailDistributions();
    getMultiGroupInfo().removeThumbnailCaches();
    setCollectionGroupPagingSize(newSize);
  }

  public void setCollectionGroupPagingSize(int newPageSize)
  {
    // During a load the size change is skipped, but the title and ordering controls are still
    // refreshed below.
    if (!populating)
    {
      // first defuse
      collGroupPageSize.setEnabled(false);

      // Requesting the current size does nothing; a new size reloads page 1 only when the viewer
      // holds thumbnails.
      if (newPageSize != selectedPageSize)
      {
        selectedPageSize = newPageSize;
        gwPagePosition.setDefaultSize(newPageSize);

        // repopulate right away, starting at the first page
        if (gv.getImagesInGroup().size() > 0)
        {
          populateGroup(false, 1);
        }
      }
    }
    // The flag only covers this updateTitle call, so its disabled branch leaves the icons as they
    // are.
    isTogglingMO = true;
    updateTitle();
    isTogglingMO = false;
  }

  public void setDefaultPageSize()
  {
    // Restores the default size and clears absolute ordering on the predominant group and the
    // group file, without reloading or touching the combo.
    selectedPageSize = PAGE_SIZE;

    getPagePosition().setDefaultSize(PAGE_SIZE);
    if (getPredominantGroupInfo() != null)
    {
      getPredominantGroupInfo().setAbsoluteOrdering(false);
    }
    if (getMultiGroupInfo().getImageGroupFile() != null)
    {
      getMultiGroupInfo().getImageGroupFile().setAbsoluteOrdered(false);
    }

  }
  /**
   * after changes are made to the order of the images on the screen,
   * it'll probably be necessary to set the decorations. This function does that
   */
  public void setDNDOrderingDecoration()
  {
    updateTitle();
  }

  public void showPresentations()
  {
    // Replaces the view with one thumbnail per image series in the group file. The count rises by
    // one per series, so three series read "Images 1 - 3 of 3".
    if(!populating)
    {
      populating = true;

      collGroupPageSize.setEnabled(false);
      // per usual, start by resetting window and scraping off current display
      gwPagePosition.clearCounts();

      firstPageButton.setEnabled(false);
      leftArrowButton.setEnabled(false);

      rightArrowButton.setEnabled(false);
      lastPageButton.setEnabled(false);

      // The presentation selection is cleared because its thumbnails are about to be removed.
      presSelectionVector.removeAll();
      gv.removeAllThumbnails();

      gv.repaint();
      // now, we have to add the image group file's series
      Vector ascendingImageSerieses = multiGroupInfo.getImageGroupFile().getImageSerieses();

      for (int r = 0; r < ascendingImageSerieses.size(); r++)
      {
        ImageSeries is = (ImageSeries)ascendingImageSerieses.get(r);

        gv.addPresentationThumbnail(is);
        setTotalElements(getTotalElements() + 1);
        updateStatus();
      }

      gv.repaint();
      // The guard is released without starting a server load; the arrows stay disabled since the
      // counts were cleared.
      populating = false;

      // now, toggle this.
      setActive(isActive());
      repaint();
    }
  }

  public void addMultiviewImage(MultiviewImage mvi)
  {
    // Duplicates are skipped by equals. The server is then asked again whether the group has
    // multiviews, and the title bar is laid out so the multiview button can appear.
    if(!multiviewImages.contains(mvi))
    {
      multiviewImages.add(mvi);
    }

    hasMultiviewImages(true);
    refreshTitleBar();
  }

  public void removeMultiviewImage(MultiviewImage mvi)
  {
    multiviewImages.removeElement(mvi);
  }

  public Vector getOpenMultiviewImages()
  {
    return multiviewImages;
  }

  public void saveOpenMultiviewImages()
  {
    // Saves each open multiview over the live Vector, unlike closeOpenMultiviewImages, which
    // iterates over a copy.
    for(int i = 0; i < multiviewImages.size(); i++)
    {
      ((MultiviewImage)multiviewImages.get(i)).saveMultiviewImage();
    }
  }

  public void closeOpenMultiviewImages()
  {
    // Iterates over a copy so the loop is unaffected if closing changes multiviewImages.
    MultiviewImage[] mvis = new MultiviewImage[multiviewImages.size()];
    multiviewImages.copyInto(mvis);

    for(int i = 0; i < mvis.length; i++)
    {
      mvis[i].closeMultiviewImage();
    }
  }

  /**
   * The purpose of this method is to determine what multimedia visual objects
   * (i.e. multiviews, multipages...) are in a group.  This returns nothing on
   * purpose.  All contents relevant are cached to the multigroup information.
   */

  private void determineGroupContents()
  {
    // Forces server checks for multiviews, multipage documents, audio, video and misc media; QTVR
    // is not included. The answers are cached on multiGroupInfo for the no-argument checks.
    hasMultiviewImages(true);
    hasMultipageDocuments(true);
    containsAudio(true);
    containsVideo(true);
    containsMisc(true);
  }


  /**
   * Does this group contain multiviews?
   *
   * @return - Status of whether we have multiviews or not.
   */
  public boolean hasMultiviewImages()
  {
    // Returns the cached flag with no server call.
    return hasMultiviewImages(false);
  }

  /**
   * Does this group contain multiviews?  Use to get the definitive answer.
   *
   * @param forceCheck - Checks against the Server's definite answer.
   * @return - Status of whether we have multiviews or not.
   */
  public boolean hasMultiviewImages(boolean forceCheck)
  {
    // The server is queried only when the feature is enabled and a check is forced; with bad
    // connections the cached flag is kept. Either way the cached value is returned.
    if (InsightConstants.MULTI_VIEWS_ENABLED && forceCheck == true)
    {
      InsightSmartClient smartClient =
          new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

      if (smartClient.areConnectionsGood())
      {
        multiGroupInfo.setContainsMultiviews(
            smartClient.groupHasMultiviewImages(multiGroupInfo.getGroupInfos()));
      }
      smartClient.closeConnections();
    }

    return multiGroupInfo.containsMultiviews();
  }

  /**
  * Sets whether this group contains multiviews.
  */
   public void setHasMultiviewImages(boolean value)
   {
     multiGroupInfo.setContainsMultiviews(value);
   }


   /**
    * Does this group contain multipage documents?
    *
    * @return - Status of whether we have multipage documents or not.
    */

   public boolean hasMultipageDocuments()
   {
     // Cached value only; see the forcing overload.
     return hasMultipageDocuments(false);
   }


   /**
    * Does this group contain multipage documents?  Use to get the definitive answer.
    *
    * @param forceCheck - Checks against the Server's definite answer.
    * @return - Status of whether we have multipage documents or not.
    */

   public boolean hasMultipageDocuments(boolean forceCheck)
   {
     // Same pattern as hasMultiviewImages: query only when enabled and forced, keep the cache on
     // bad connections.
     if (InsightConstants.MULTI_PAGE_DOCUMENTS_ENABLED && forceCheck == true)
     {
       InsightSmartClient smartClient =
           new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

       if (smartClient.areConnectionsGood())
       {
         multiGroupInfo.setContainsMultipages(
             smartClient.groupHasMultipageDocuments(multiGroupInfo.getGroupInfos()));
       }
       smartClient.closeConnections();
     }

     return multiGroupInfo.containsMultipages();
   }


   /**
   * Sets whether this group contains multipage documents.
   */

   public void setHasMultipageDocuments(boolean value)
   {
     multiGroupInfo.setContainsMultipages(value);
   }


   /**
    * Save the given multi page document series to the database.
    */

   public void saveMultipageDocuments(MultipageDocumentSeries mpdSeries)
   {
     // Writes the series only when connections are good; nothing is reported either way.
     InsightSmartClient smartClient =
         new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

     if (smartClient.areConnectionsGood())
     {
       smartClient.saveMultipageDocuments(mpdSeries);
     }

     smartClient.closeConnections();
   }


   public boolean containsAudio()
   {
     // Cached value only.
     return containsAudio(false);
   }

   /**
    * Makes a server call to determine whether a group contains audio.
    */
   public boolean containsAudio(boolean forceCheck)
   {
     // Queries the server only when audio is enabled and a check is forced; the cache is left
     // alone on bad connections.
     if (InsightConstants.AUDIO_ENABLED && forceCheck == true)
     {
       InsightSmartClient smartClient =
           new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

       if (smartClient.areConnectionsGood())
       {
         multiGroupInfo.setContainsAudio(
             smartClient.groupContainsAudio(multiGroupInfo.getGroupInfos()));
       }
       smartClient.closeConnections();
     }
     return multiGroupInfo.containsAudio();
   }

   public void setContainsAudio(boolean value)
   {
     multiGroupInfo.setContainsAudio(value);
   }

   public boolean containsVideo()
   {
     return containsVideo(false);
   }

   /**
    * Makes a server call to determine whether a group contains video.
    */
   public boolean containsVideo(boolean forceCheck)
   {
     // Same forced-check pattern for video.
     if (InsightConstants.VIDEO_ENABLED && forceCheck)
     {
       InsightSmartClient smartClient =
           new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

       if (smartClient.areConnectionsGood())
       {
         multiGroupInfo.setContainsVideo(smartClient.groupContainsVideo(multiGroupInfo.
             getGroupInfos()));
       }
       smartClient.closeConnections();
     }
     return multiGroupInfo.containsVideo();
   }

   public void setContainsVideo(boolean value)
   {
     multiGroupInfo.setContainsVideo(value);
   }

   //QTVR
   public boolean containsQtvr()
   {
     return containsQtvr(false);
   }

   /**
    * Makes a server call to determine whether a group contains qtvr.
    */
   public boolean containsQtvr(boolean forceCheck)
   {
     // Same forced-check pattern for QTVR.
     if (InsightConstants.QTVR_ENABLED && forceCheck)
     {
       InsightSmartClient smartClient =
           new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

       if (smartClient.areConnectionsGood())
       {
         multiGroupInfo.setContainsQtvr(smartClient.groupContainsQtvr(multiGroupInfo.
             getGroupInfos()));
       }
       smartClient.closeConnections();
     }
     return multiGroupInfo.containsQtvr();
   }

   public void setContainsQtvr(boolean value)
   {
     multiGroupInfo.setContainsQtvr(value);
   }

   //MISC
   public boolean containsMisc()
   {
     return containsMisc(false);
   }

   /**
    * Makes a server call to determine whether a group contains misc media.
    */
   public boolean containsMisc(boolean forceCheck)
   {
     // Same forced-check pattern for misc media.
     if (InsightConstants.MISC_ENABLED && forceCheck)
     {
       InsightSmartClient smartClient =
           new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

       if (smartClient.areConnectionsGood())
       {
         multiGroupInfo.setContainsMisc(smartClient.groupContainsMisc(multiGroupInfo.
             getGroupInfos()));
       }
       smartClient.closeConnections();
     }
     return multiGroupInfo.containsMisc();
   }

   public void setContainsMisc(boolean value)
   {
     multiGroupInfo.setContainsMisc(value);
   }


  public boolean isLinkSearch()
  {
    // Only a criteria search can be a link search; it is one when any criterion is a
    // LinkFieldCriterion.
    boolean isLinkSearch = false;

    if(! isKeywords())
    {
      for(int i = 0; criteriaVector != null && i < criteriaVector.size(); i++)
      {
        if(criteriaVector.get(i) instanceof LinkFieldCriterion)
        {
          isLinkSearch = true;
          break;
        }
      }
    }

    return isLinkSearch;
  }

  public boolean isKeywords()
  {
    return keywordsMode;
  }

  public List getKeywords()
  {
    return keywords;
  }

  public List getCriteria()
  {
    return criteriaVector;
  }

  public void setCriteria(List critList)
  {
    // Ignored during a load. A non-empty list whose first element is a String becomes the keyword
    // list; any other list replaces criteriaVector and leaves the keyword list in place.
    if(! populating)
    {
      // populateGroup returns once the getter has started, so this flag covers only the
      // synchronous part of the load.
      searchInProgress = true;
      // a list of strings means a keyword search
      if (InsightUtilities.isNonEmpty(critList))
           {
             keywordsMode = critList.get(0) instanceof String;
           }
      else
           {
             keywordsMode = false;
           }

      if(keywordsMode)
      {
        keywords = critList;
      }
      else
      {
        criteriaVector = critList;
      }

      gv.removeAllThumbnails();

      // reset the field set for sorting if needed
      int sc = main.getInsight().getServerAllowedSortMax();
      // When the server caps sortable group size and the group exceeds it, caption and sort fields
      // fall back to the configured defaults; for example a cap of 1000 with 1500 images resets
      // them. A cap of 0 or less disables the check.
      if (sc > 0 && getGroupTotalSize() > sc)
      {
        resetCaptionAndSortFields();
      }

      populateGroup();
      searchInProgress = false;
    }
  }

  public void addCriterion(FieldCriterion crit)
  {
    if(! populating)
    {
      // Adding a criterion switches to criteria mode and appends to the existing criteria, then
      // runs a full reload.
      keywordsMode = false;

      criteriaVector.add(crit);
      gv.removeAllThumbnails();

      // reset the field set for sorting if needed
      int sc = main.getInsight().getServerAllowedSortMax();
      if (sc > 0 && getGroupTotalSize() > sc)
      {
        resetCaptionAndSortFields();
      }

      populateGroup();
    }
  }

  public void removeAllCriteria()
  {
    // Clears the criteria without reloading; the keyword list is left as it is.
    keywordsMode = false;
    criteriaVector.clear();
  }

  protected void showAll()
  {
    // An empty list puts the window in criteria mode with no criteria and reloads the whole group.
    setCriteria(new Vector(0));
  }

  public GroupViewer getGroupViewer()
  {
    return gv;
  }

  public GroupWorkspace getGroupWorkspace()
  {
    return main;
  }

  public GroupWindowManager getManager()
  {
    return ourManager;
  }

  public MultiGroupInformation getMultiGroupInfo()
  {
    return multiGroupInfo;
  }

  public GroupInformation getGroupInfo(CollectionKey ck)
  {
    return getMultiGroupInfo().getGroupInfo(ck);
  }

  /**
   * Returns the GroupInformation of the collection with the most images
   * @return the predominant group information
   */
  public GroupInformation getPredominantGroupInfo()
  {
      return predominantGI;
   }

  public int getGroupID(CollectionKey ck)
  {
    GroupInformation gi = getGroupInfo(ck);

    // -1 means no group in this window belongs to that collection.
    return gi != null ? gi.getGroupID() : -1;
  }

  public String getGroupName()
  {
    return multiGroupInfo.groupName;
  }

  public GroupAttributes getGroupAttributes()
  {
    return groupAttributes;
  }

  public void setGroupAttributes(GroupAttributes groupAttributes)
  {
    this.groupAttributes = groupAttributes;
    // Replacement attributes are re-keyed to the predominant collection, so the title's VCID test
    // keeps working.
    this.groupAttributes.setCollectionKey(predominantGI.getTci());
  }



  public void setBounds(int x, int y, int w, int h)
  {
    // The requested bounds are always remembered, even when minimized. A minimized window becomes
    // a 19 px strip at the bottom of the requested area, so (10,20,400,300) becomes
    // (10,301,400,19).
    windowBounds = new Rectangle(x, y, w, h);

    if(windowMinimized)
    {
      super.setBounds(x, y + h - 19, w, 19);
      refreshTitleBar();
    }
    else
    {
      super.setBounds(x, y, w, h);
      // positionComponents(false) keeps the current page label text and only re-places components.
      positionComponents(false);
    }
  }

  public Rectangle getBounds()
  {
    // While minimized, the full remembered bounds are reported, not the strip.
    if(windowMinimized)
    {
      return windowBounds;
    }
    else
    {
      return super.getBounds();
    }
  }

  /**
   * Left empty so Swing's layout pass does not move the components placed by hand.
   */
  public void doLayout()
  {
  }

/**
 * This stuff allows the person viewing this window the ability to enter a page
 * position, and hit 'enter' if they want to go to a particular page
 */
  public void processEnteredPage()
  {
    if(! populating)
    {
      // The label comes back first, then the first integer token in the typed text is used. For
      // example "3 of 7 pages" goes to page 3; goToPage ignores out-of-range or current pages, and
      // text with no number does nothing.
      enablePositionEntry(false);

      String data = positionEntryField.getText();
      StringTokenizer toke = new StringTokenizer(data, " ", false);

      int pc = gwPagePosition.getPageCount();
      int cp = gwPagePosition.getPageNumber();
      int np = cp;

      String s;

      while(toke.hasMoreTokens())
      {
        s = toke.nextToken();
        try
        {
          np = Integer.parseInt(s);
          goToPage(np);
          break;
        }
        catch(NumberFormatException e)
        {
        }
      }
    }
  }

  public void enablePositionEntry(boolean enable)
  {
    if(! populating)
    {
      try
      {
        // Swaps the page label for the entry field, or back again. The field shows the label's
        // text with the current page number selected.
        positionEntryFieldEnabled = enable;

        if(enable)
        {
          String pp = new String(pagePositionLabel.getText());

          String cp = "" + gwPagePosition.getPageNumber();

          // The first occurrence of the page number is selected; for "3 of 12 pages" with page 3
          // that is characters 0 to 1. If the number is absent, nothing is swapped.
          int idx = pp.indexOf(cp);

          if(idx >= 0)
          {
            pagingLabelPanel.remove(pagePositionLabel);

            pagingLabelPanel.add(positionEntryField);

            positionEntryField.setText(pp);
            positionEntryField.select(idx, idx + cp.length());

            // The field takes the label's exact bounds so the swap does not shift the paging bar.
            positionEntryField.setBounds(pagePositionLabel.getBounds());
            positionEntryField.doLayout();

            positionEntryField.requestFocus();
          }
        }
        else
        {
          pagingLabelPanel.remove(positionEntryField);

          pagingLabelPanel.add(pagePositionLabel);
        }
      }
      catch(Exception e)
      {
        // Any exception during the swap is logged and not passed on.
        debugOut("Exception in enablePositionEntry(" + enable + "):\n" + InsightUtilities.getStackTrace(e));
      }
    }
  }

/**
 * HIDE things if window is too small to display the goodies.
 */
  protected void determinePageAndStatusVisibility()
  {

    // Starts with everything hidden, then turns features on in stages as long as each fits the
    // available width.
    Insets ins = getInsets();
    int availableWidth = getWidth() - ins.left - ins.right;

    pagePositionVisible = false;
    fullLengthPosition = false;
    statusVisible = false;

    // Base width is the left inset, four arrows and three gaps; with 16 px arrows that is 20 + 64
    // + 27 = 111.
    int cc = INSET_LEFT + firstPageButton.getWidth() + SPACING +
        leftArrowButton.getWidth() + SPACING + rightArrowButton.getWidth() + SPACING +
        lastPageButton.getWidth();

    int cpLength = 0;
    if(InsightConstants.USE_RESOURCE_BUNDLE)
    {
      cpLength = MultilineLabel.computeStringWidth(pagePositionLabel.getFont(), getPageData(false));
    }
    else
    {
      cpLength = MultilineLabel.computeStringWidth(pagePositionLabel.getFont(), getPageData(false));
    }


    // The page label shows when the short "pn of pc" text fits. The page word is added only if the
    // longer text also fits, and only then is the status text tested after it.
    if(cc + SPACING + cpLength <= availableWidth)
    {
      pagePositionVisible = true;
      cpLength = 0;
      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
        cpLength = MultilineLabel.computeStringWidth(pagePositionLabel.getFont(), getPageData(true));
      }
      else
      {
        cpLength = MultilineLabel.computeStringWidth(pagePositionLabel.getFont(), getPageData(true));
      }

      if(cc + SPACING + cpLength <= availableWidth)
      {
        fullLengthPosition = true;

        cc += SPACING + cpLength;

        int slLength = 0;
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
          slLength = MultilineLabel.computeStringWidth(statusLabel.getFont(), getRangeData());
        }
        else
        {
          slLength = MultilineLabel.computeStringWidth(statusLabel.getFont(), getRangeData());
        }

        if(cc + SPACING + slLength <= availableWidth)
        {
          statusVisible = true;
        }
      }
    }
  }

  public boolean isWindowMinimized()
  {
    return windowMinimized;
  }

  public void controlWindowMinimize()
  {
    // Toggles between the minimized strip and the full window.
    if(isWindowMinimized())
    {
      restoreWindow();
    }
    else
    {
      minimizeWindow();
    }
  }

  public void minimizeWindow()
  {
    // Body components leave the panel first; only the title stays.
    if(! windowMinimized)
    {
      remove(statusLabel);
      remove(rule1);
      remove(rule2);
      remove(pagingLabelPanel);

      remove(gv);

      // Bounds are captured before the flag is set, so the real, unminimized bounds are recorded.
      windowBounds = getBounds();

      windowMinimized = true;

      // With the flag now set, setBounds takes the minimized branch and shrinks the window to the
      // strip.
      setBounds(windowBounds);
    }

    repaint();
  }

  public void restoreWindow()
  {
    if(windowMinimized)
    {
      // Components are re-added and the flag cleared before setBounds, so setBounds takes the full
      // layout branch.
      add(statusLabel);
      add(rule1);
      add(rule2);
      add(pagingLabelPanel);

      add(gv);

      windowMinimized = false;

      setBounds(windowBounds);
    }

    repaint();
  }

  public void positionComponents()
  {
    positionComponents(true);
  }

  public void positionComponents(boolean changedPageValues)
  {
    // Lays out the rules, viewer, paging bar, page-size box and status line by hand from the
    // current size and insets.
    Insets ins = getInsets();
    int left = ins.left;
    int top = ins.top;
    int availableWidth = getWidth() - ins.left - ins.right;
    int availableHeight = getHeight() - ins.top - ins.bottom;

    // The paging panel is reset to zero width and its height fixed at 20; its final width is set
    // at the end from the placed components.
    pagingLabelPanel.setSize(0, 20);

    // setActive also runs refreshTitleBar, so the title bar is laid out on every pass.
    setActive(active);

    //reset the gv
    rule1.setSize(availableWidth, 1);
    // With height 400, no insets and 1 px rules, rule1 sits at y 19, rule2 at 400 - 1 - 20 = 379,
    // and the viewer fills y 20 with height 359.
    rule1.setLocation(left, top + 19);

    rule2.setSize(availableWidth, 1);
    rule2.setLocation(left, getHeight() - rule2.getHeight() - ins.bottom - 20);

    gv.setBounds(left, rule1.getY() + rule1.getHeight(), availableWidth,
                 rule2.getY() - rule1.getY() - rule1.getHeight());

    // Visibility must be decided after the viewer is sized and before the label text is chosen,
    // because the text depends on fullLengthPosition.
    determinePageAndStatusVisibility();

    if(changedPageValues)
    {
      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
        ((LocaleAwareJLabel)pagePositionLabel).setText(getPageDataResourceBundleString(fullLengthPosition));
      }
      else
      {
        pagePositionLabel.setText(getPageData(fullLengthPosition));
      }
    }

    // The label is sized to its preferred size before placement so the arrows after it follow its
    // real width.
    pagePositionLabel.setSize(pagePositionLabel.getPreferredSize());
    int x = ins.left + SPACING;

    //now do the arrows
    firstPageButton.setLocation(x, (pagingLabelPanel.getHeight() - 16)/ 2);

    x = firstPageButton.getX() + firstPageButton.getWidth() + SPACING;
    leftArrowButton.setLocation(x, (pagingLabelPanel.getHeight() - 16)/ 2);

    x = leftArrowButton.getX() + leftArrowButton.getWidth() + SPACING;
    if(pagePositionVisible)
    {
      // Arrows and label sit at y (20 - 16) / 2 = 2 within the 20 px panel; a hidden label gets
      // empty bounds and the right arrow moves up beside the left one.
      pagePositionLabel.setBounds(x, (pagingLabelPanel.getHeight() - 16)/ 2, pagePositionLabel.getWidth(), 15);
      x = pagePositionLabel.getX() + pagePositionLabel.getWidth() + SPACING;


    }
    else
     pagePositionLabel.setBounds(0, 0, 0, 0);

    rightArrowButton.setLocation(x, (pagingLabelPanel.getHeight() - 16)/ 2);

    x = rightArrowButton.getX() + rightArrowButton.getWidth() + SPACING;
    lastPageButton.setLocation(x, (pagingLabelPanel.getHeight() - 16)/ 2);

    x = lastPageButton.getX() + lastPageButton.getWidth() + SPACING;
    // The panel's width is the x reached after the last arrow plus a gap, and the panel sits at
    // the bottom inset.
    pagingLabelPanel.setBounds(ins.left, getHeight() - pagingLabelPanel.getHeight() - ins.bottom,
                               x, pagingLabelPanel.getHeight());
    pagingLabelPanel.setBackground(pagePositionLabel.getBackground());
    // the page size box sits at the bottom right
    collGroupPageSize.setLocation(getWidth() - (collGroupPageSize.getWidth() + ins.right + 16), getHeight() - 20);
    // The status line runs from just after the paging panel to the page-size box. For example
    // width 600, no insets, sx 150 and a 50 px box give 600 - (150 + 50 + 16) = 384.
    if(statusVisible)
    {
      statusLabel.setHorizontalAlignment(JLabel.LEFT);
      int sx = pagingLabelPanel.isVisible() ? (pagingLabelPanel.getX() + pagingLabelPanel.getWidth() + SPACING) : SPACING;
       // the status label fills the space between the paging panel and the page size box
      statusLabel.setBounds(sx, getHeight() - 18,  getWidth() - (ins.right + sx + collGroupPageSize.getWidth() + ins.right + 16), 15);
    }
    else
      statusLabel.setBounds(0,0,0,0);

    // A visible progress controller is recentred on every layout.
    if(resultsController != null)
    {
      resultsController.setLocation((getWidth() - resultsController.getWidth()) / 2,
                           (getHeight() - resultsController.getHeight()) / 2);
    }

    repaint();
  }

  protected void showPagingControls( boolean show )
  {
  }

  public void addGroupWindowListener(GroupWindowListener gwl)
  {
    // Listeners are kept unique by equals.
    if( ! gwListeners.contains(gwl))
    {
      gwListeners.add(gwl);
    }
  }

  public void removeGroupWindowListener(GroupWindowListener gwl)
  {
    gwListeners.remove(gwl);
  }

  public void fireGroupWindowEvent(GroupWindowEvent gwe)
  {
    // Listeners are called in registration order on the calling thread.
    for(int i = 0; gwListeners != null && i < gwListeners.size(); i++)
    {
      ((GroupWindowListener)gwListeners.get(i)).groupWindowEventPerformed(gwe);
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    // Dispatches button commands, showing the wait cursor for the whole call.
    String action = e.getActionCommand();

    debugOut("Received command: " + action);

    InsightConstants.main.showWaitCursor(true);

    if (action.equals(FIRST_PAGE_COMMAND))
    {
      // Paging commands act only when a page change is possible. Each first swaps the entry field
      // back to the label, then sets pagingInProgress around populateGroup so the status text
      // stays blank during the load.
      if(gwPagePosition.getPageNumber() > 1)
      {
        // put this in, in order to force the pagePositionLabel to be unselected
        enablePositionEntry(false);
        pagingInProgress = true;
        populateGroup(false,1 );
        pagingInProgress = false;
      }
    }
    else if (action.equals(PREV_PAGE_COMMAND))
    {
      if(gwPagePosition.getPageNumber() > 1)
      {
        enablePositionEntry(false);
        pagingInProgress = true;
        populateGroup(false,gwPagePosition.getPageNumber() - 1);
        pagingInProgress = false;
      }
    }
    else if (action.equals(NEXT_PAGE_COMMAND))
    {
      if(gwPagePosition.getPageNumber() < gwPagePosition.getPageCount())
      {
        enablePositionEntry(false);
        pagingInProgress = true;
        populateGroup(false,gwPagePosition.getPageNumber() + 1);
        pagingInProgress = false;
      }
    }
    else if (action.equals(LAST_PAGE_COMMAND))
    {
      if(gwPagePosition.getPageNumber() < gwPagePosition.getPageCount())
      {
        enablePositionEntry(false);
        pagingInProgress = true;
        populateGroup(false,gwPagePosition.getPageCount());
        pagingInProgress = false;
      }
    }
    else if (action.equals(CLOSE_GROUP_COMMAND))
    {
      // After closing, the workspace frame title is refreshed.
      closeButtonPressed();
      getGroupWorkspace().setFrameTitle();
    }
    else if (action.equals(CMD_SHOW_ALL))
    {
      showAll();
    }
    else if (action.equals(SHOW_PRES_COMMAND))
    {
      showPresentations();
    }
    else if (action.equals(CMD_MINIMIZE_GROUP))
    {
      controlWindowMinimize();
    }
    else if (action.equals(SHOW_MULTIVIEWS_COMMAND))
    {
      // Each media command replaces the current search with a single-criterion search built with
      // argument 0, through setCriteria.
      MviFieldCriterion fc = new MviFieldCriterion(0);
      Vector searchVector = new Vector();
      searchVector.add(fc);

      setCriteria(searchVector);
    }
    else if (action.equals(SHOW_MULTIPAGES_COMMAND))
    {
      MpdFieldCriterion fc = new MpdFieldCriterion(0);
      Vector searchVector = new Vector();
      searchVector.add(fc);

      setCriteria(searchVector);
    }
    else if (action.equals(SHOW_AUDIO_COMMAND))
    {
      AudioFieldCriterion fc = new AudioFieldCriterion(0);
      Vector searchVector = new Vector();
      searchVector.add(fc);

      setCriteria(searchVector);
    }
    else if (action.equals(SHOW_VIDEO_COMMAND))
    {
      VideoFieldCriterion fc = new VideoFieldCriterion(0);
      Vector searchVector = new Vector();
      searchVector.add(fc);

      setCriteria(searchVector);
    }
    else if (action.equals(SHOW_QTVR_COMMAND))
    {
      QtvrFieldCriterion fc = new QtvrFieldCriterion(0);
      Vector searchVector = new Vector();
      searchVector.add(fc);

      setCriteria(searchVector);
    }
    else if (action.equals(SHOW_MISC_COMMAND))
    {
      MiscFieldCriterion fc = new MiscFieldCriterion(0);
      Vector searchVector = new Vector();
      searchVector.add(fc);

      setCriteria(searchVector);
    }
    else if (action.equals(CMD_MANUAL_MODE))
    {
      // Toggles between paged and unlimited display through setCollectionGroupPagingSize.
      toggleMultiPageView();
    }

    InsightConstants.main.showWaitCursor(false);
  }

  public void closeButtonPressed()
  {
    // Editable windows become active first, so the workspace menu action applies to this window.
    // With unsaved edits it goes through the menu's save-and-close action, otherwise straight to
    // closeGroup.
    if(! readOnly)
    {
      ourManager.setActiveWindow(this);

      // unsaved changes go through the save-and-close action
      if(changes)
      {
        main.
            getGroupWorkspaceMenu().respondToAction("save-and-close-group");
      }
      else
      {
        closeGroup();
      }
    }
    else
    {
      // Read-only windows are removed from the manager without the server closeGroup call.
      ourManager.removeGroupWindow(this);
    }
  }

  public void saveGroup()
  {
    // Runs the menu's save action on this window, then restores whichever window was active
    // before.
    if (!readOnly && changes)
    {
      GroupWindow gw = ourManager.getActiveWindow();
      ourManager.setActiveWindow(this);
      main.getGroupWorkspaceMenu().respondToAction("save-group");
      ourManager.setActiveWindow(gw);
    }
  }

  public void saveAsGroup()
  {
    // Requires an open group workspace. The active window is not restored, and the user is moved
    // to the group workspace afterward.
    if (!readOnly && changes && InsightConstants.main.getGroupWorkspace() != null)
    {
      ourManager.setActiveWindow(this);
      main.getGroupWorkspaceMenu().respondToAction("save-as-group");
      InsightConstants.main.goToGroupWorkspace();
    }
  }

  public boolean goToPage(int page)
  {
    // Accepts only 1 to pageCount and not the current page; with 4 pages on page 2, pages 2 and 5
    // return false and page 3 reloads.
    if(page > 0 && page <= gwPagePosition.getPageCount() &&
       page != gwPagePosition.getPageNumber())
    {

      pagingInProgress = true;
      populateGroup(false, page);
      pagingInProgress = false;
      return true;
    }
    else
    {
      return false;
    }
  }

  public void deleteGroup()
  {
      // Deletes the group on the server for all its group infos, then closes its presentations and
      // multiviews and drops the window, without calling closeGroup.
      InsightSmartClient smartClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

      smartClient.deleteGroup(multiGroupInfo.getGroupInfos());
      smartClient.closeConnections();

      closeOpenPresentations();
      closeOpenMultiviewImages();
      ourManager.removeGroupWindow(this);
   }

  public void closeGroup()
  {
    // Closes the group on the server, then closes open presentations and multiviews before the
    // manager drops the window.
    InsightSmartClient smartClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

    smartClient.closeGroup(getMultiGroupInfo().getGroupInfos());
    smartClient.closeConnections();

    closeOpenPresentations();
    closeOpenMultiviewImages();
    ourManager.removeGroupWindow(this);
  }

  public void stopLoadingImages()
  {
    // Does nothing when no viewer exists.
    if(gv != null)
    {
      gv.stopLoadingImages();
    }
  }

  //repaintmanager thread

  class GroupViewerRepainter
      implements Runnable
  {
    /**
     * Runnable that polls every 250 ms and paints the repaint manager's dirty regions whenever the
     * viewer's imageCount has changed, until setStillNeeded(false).
     */
    protected RepaintManager repaintManager;
    protected GroupViewer groupViewer;
    /**
     * The count seen at the last paint; starting at 0 means the first nonzero count triggers a
     * paint.
     */
    protected int lastKnown = 0;

    /**
     * Serves as both the stop flag and the lock, so setStillNeeded and the paint step exclude each
     * other.
     */
    protected MutableBoolean stillNeeded = new MutableBoolean(true);

    public GroupViewerRepainter(RepaintManager rm, GroupViewer gv)
    {
      this.repaintManager = rm;
      this.groupViewer = gv;
    }

    public void setStillNeeded(boolean b)
    {
      synchronized(stillNeeded)
      {
        stillNeeded.setValue(b);
      }
    }

    public void run()
    {
      while(stillNeeded.getValue())
      {
        // The flag is checked again inside the lock, so once setStillNeeded(false) returns no
        // further paint begins.
        if(groupViewer.imageCount != lastKnown)
        {
          synchronized(stillNeeded)
          {
            if(stillNeeded.getValue())
            {
              lastKnown = groupViewer.imageCount;

              try
              {
                // Paint exceptions are swallowed so the polling loop keeps running.
                repaintManager.paintDirtyRegions();
              }
              catch(Exception e)
              {}
            }
          }
        }

        // Sleeps between polls; an interrupt only shortens one wait.
        try
        {
          Thread.sleep(250);
        }
        catch(InterruptedException e)
        {}
      }
    }
  }


  /**
   * Method that allows application to know when a group window is
   * being populated, or being searched.
   *
   * @param busy - whether the group window is busy doing something.
   */
  public void setIsBusy(boolean busy)
  {
    // Acts only on a real change; an active window repaints its title through setActive(true).
    if (busy != this.isBusy)
    {
      this.isBusy = busy;

      if (this.isActive())
      {
        setActive(true);
      }
    }
  }

  /**
   * @return whether the group window is busy
   */
  public boolean isBusy()
  {
    return this.isBusy;
  }

}
