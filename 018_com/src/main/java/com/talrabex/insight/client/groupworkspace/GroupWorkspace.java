package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.BugTool;
import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.CollectionImageProgressPanel;
import com.talrabex.insight.client.CollectionSelectionPanel;
import com.talrabex.insight.client.CommandTimer;
import com.talrabex.insight.client.DefaultCollectionConfiguration;
import com.talrabex.insight.client.GroupAttributes;
import com.talrabex.insight.client.GroupSessionUnavailableException;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.InvalidTransmissionException;
import com.talrabex.insight.client.LocaleAwareJDialog;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.MultiGroupInformation;
import com.talrabex.insight.client.NoLayoutLabel;
import com.talrabex.insight.client.NoLayoutPanel;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.VersionIncompatibleException;
import com.talrabex.insight.client.dataeditor.EditorWindow;
import com.talrabex.insight.client.datawindow.ResizableDataWindow;
import com.talrabex.insight.client.hierarchy.HierarchyContainer;
import com.talrabex.insight.client.media.ImageLoadException;
import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.media.MediaLoadManager;
import com.talrabex.insight.client.media.ProgressListener;
import com.talrabex.insight.client.media.ProgressManager;
import com.talrabex.insight.client.mediaworkspace.InsightInternalWindow;
import com.talrabex.insight.client.mediaworkspace.InsightInternalWindowListener;
import com.talrabex.insight.client.pcm.PersonalCollectionsWizard;
import com.talrabex.insight.client.personalcollections.PersonalCollectionMainWindow;
import com.talrabex.insight.client.presentation.Presentation;
import com.talrabex.insight.client.presentation.PresentationGroupThumbnail;
import com.talrabex.insight.client.presentation.PresentationImageViewer;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldListResult;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.VirtualCollectionInfo;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.mvi.MultiviewImageSlide;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 *  The main window where all the images are.
 *
 *  The GroupWorkspace holds an instance of the GroupWindowManager (which manages GroupWindows)
 *  and a GroupWorkspaceMenu (which manages menubuttons and submenubuttons).
 *
 */

public class GroupWorkspace implements ActionListener, MouseMotionListener, MouseListener, KeyListener,
                                       ProgressManager, InsightInternalWindowListener
{
    /** Initial minimum size of the GroupWorkspace window */
    public static final Dimension MIN_WINDOW_SIZE = new Dimension(800,600);

    /** >> Dimensions for the left side menuing area */
    public static final int SCROLL_BAR_WIDTH = 22; //The width of JScrollBar
    public static final int GROUP_WINDOW_RIGHT_INSET = 18;  //How far away from the right edge should group windows go.
    public static final int MENU_X = 0; //The menuing area x pixel.
    public static final int MENU_TOP = 135; //The menu area's top pixel.
    public static final int MENU_WIDTH = 299; //How many pixels wide the menuing area is.
    public static final int H_SPACING = 30; //How many pixels between the menuing area and the group window manager's left edge.
    /** << */

    /** >> How many times should doLayout redispatch a request to layout before giving up */
    public static final int MAX_DO_LAYOUT_REDISPATCHES = 7;
    /** << */

    /** >> Command strings for this window */
    public static final String CMD_INITIAL_ACTIVITY = "initial-activity";
    /** << */

    //Static variables:
    /** Drag icons, loaded in the loadUserInterfaceImages() method */
    public static ImageIcon DRAG_ICON_OKAY; //The drag icon in a droppable location
    public static ImageIcon DRAG_ICON_NO; //The drag icon in a non-droppable location
    /** Icon images used when multiple images are being dragged around */
    public static ImageIcon DRAG_ICON_MULTIPLE_OKAY; //The drag icon in a droppable location, showing multiple selections.
    public static ImageIcon DRAG_ICON_MULTIPLE_NO; //The drag icon in a non droppable location, showing multiple selections.

    //Instance variables:
    /** Reference to parent object */
    public Insight insight;
    /** This is the main presence on the screen, the main window that displays all the images. */
    private JFrame mainWindow;
    /** The window manager that holds GroupWindows */
    protected GroupWindowManager groupWindowManager;
    /** The menuing area */
    protected GroupWorkspaceMenu gMenu;

    //Debug methods:
    public static void debugOut(String msg) { debugOut(msg, 2); }
    public static void debugOut(String msg, int level) { Debug.debugOut("GWorkspace: " + msg, level); }

    /** Consumes key events for the letter keys A to Z. */
    public static void consumeKeyEvent(KeyEvent e)
    {
        // Only the letter keys A to Z are consumed. Other keys, such as the arrow keys, pass
        // through.
        if((e.getKeyCode() >= KeyEvent.VK_A) && (e.getKeyCode() <= KeyEvent.VK_Z)) e.consume();
    }

    /**
     * Used to clean up a string so it is suitable as a filename.
     *
     * @param filename The raw string value
     * @return The filename, truncated to fit reasonably.
     */
    public static String cleanFilename(String filename)
    {
        // The default maximum length is 25.
        return (InsightUtilities.cleanFilename(filename, false, 25));
    }

    /**
     * Used to clean up a string so it is suitable as a filename.
     *
     * @param filename The raw string value
     * @param maxLength Specify the maximum length of the output.
     * @return The filename, truncated to fit reasonably.
     */
    public static String cleanFilename(String filename, int maxLength)
    {
        return (InsightUtilities.cleanFilename(filename, false, maxLength));
    }

    /** Whether performInitialActivity() has been called. */
    protected boolean isPerformInitialActivityCalled = false;

    /** The drag icon UI component */
    public JLabel dragIcon;

    /** Platform dependent cushion, set in the constructor. */
    public int leftCushion;

    /** Panel used to show the user that images are loading. */
    protected CollectionImageProgressPanel collectionImageProgressPanel;
    /** The small caption message at the bottom of the main frame. */
    protected JLabel mainWindowCaption;

    /** Image icon used as the default background for the main window. */
    protected ImageIcon defaultBackground;

    /** The background image for the main window */
    protected NoLayoutLabel bgImage;
    /** The vertical and horizontal rule lines on the main window */
    protected JLabel vBar, hBar;
    /** The small yellow panel at the bottom left of the main window */
    protected JPanel animateButton = null;
    /** The glass panel that will hold components (like drag icons) */
    protected JPanel glassPanel;
    /** Whether the glass panel in the main window is enabled. */
    protected boolean glassPanelEnabled = false;
    /** The resizable data window for showing data for one image. */
    protected ResizableDataWindow resizableDataWindow = null;
    /** Whether the data window is open or not. */
    protected boolean dataWindowOpen = false;
    /** When hiding the data window, remember its bounds so the next time it will open up in the same place. */
    protected Rectangle dataWindowBounds = null;
    /** The helper object that houses a modal resizable data window. */
    protected GroupWorkspaceCover gwCover = null;
    /** The vector of FieldListResult objects */
    protected Vector fieldListResults = null;
    /** The full field mapping array */
    protected FieldMapping[] fieldMappings = null;
    /** The field mapping array containing picked fields */
    protected FieldMapping[] pickedFieldMappings = null;
    /** The field mappings that are to be diplayed in thumbnails */
    protected FieldMapping[] thumbnailFieldMappings = null;
    /** The field mappings that are to be usable as sort keys */
    protected FieldMapping[] sortableFieldMappings = null;
    /** A FieldMapping representing the collection name field. */
    protected FieldMapping collectionNameFM = null;
    /** The panel used to hold the current active hierarchy. */
    protected JPanel hierarchyPanel = new NoLayoutPanel();
    /** The name of the current hierarchy being displayed, if any.  Not meant to be used as descriptive text, but an identifier of intent. */
    protected String currentHierarchyName = "";
    /** A reference to the object editor when it is running. */
    protected EditorWindow editorWindow = null;

    /** How many times has a doLayout() method call been redispatched. */
    protected int doLayoutRedispatches = 0;

    //**************************************
    // Group Workspace Constructor Methods
    //**************************************

    /**
     * Constructs the main window for Insight.
     * This sets up all object references.
     */
    public GroupWorkspace(Insight i)
    {
        insight = i;

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
            collectionNameFM = new FieldMapping ("Collection Name",
                                                InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_COLLECTION_NAME"),
                                                0,
                                                1);
        }
        else
        {
            collectionNameFM = new FieldMapping ("Collection Name",
                                                "Collection Name",
                                                0,
                                                1);
        }//..end if/else
        BugTool.setSectionAndScreen("Group Workspace", "Group Workspace");

        // Setting important properties of the top level Frame (the main window).
        mainWindow = new JFrame();
        getFrame().setBackground(CollectionConfiguration.BACKGROUND_COLOR);
        getFrame().setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        getFrame().addWindowListener(new GroupWorkspaceClosure(this));
        getFrame().addComponentListener(new GroupWorkspaceClosure2(this));
        setFrameTitle();
        getFrame().setIconImage(InsightConstants.INSIGHT_ICON.getImage());
        getFrame().addMouseMotionListener(this);
        getFrame().addKeyListener(this);
        SwingUtilities.updateComponentTreeUI(getFrame());

        // Setting the glassPanel of the main frame.
        glassPanel = new JPanel();
        glassPanel.setLayout(null);
        glassPanel.setOpaque(false);
        getFrame().setGlassPane(glassPanel) ;
        // The glass panel starts hidden with empty bounds. It gets the frame's size only when
        // enabled for a drag.
        enableGlassPanel(false);

        //Replace the ContentPane with a NoLayoutPanel
        getFrame().setContentPane(new NoLayoutPanel());
        setBackground(CollectionConfiguration.BACKGROUND_COLOR);

        //Platform dependent cushion value
        leftCushion = InsightConstants.EXECUTING_ON_MACINTOSH ? 188 : 215;
    }

    //******************************
    // Basic Accessors and Mutators
    //******************************

    /**@param enabled Whether the drag and drop glass panel should be painted or not. */
    public void enableGlassPanel(boolean enabled)
    {
        glassPanelEnabled = enabled;

        if(enabled)
            glassPanel.setBounds(0,0,getFrame().getWidth(),getFrame().getHeight());
        else
            glassPanel.setBounds(0,0,0,0);

        glassPanel.setVisible(enabled);
    }

    /** @return Whether the drag and drop glass panel should be painted or not. */
    public boolean isGlassPanelEnabled() { return (glassPanelEnabled); }

    /** @return Whether the user is dragging. */
    public boolean isDragging() { return (isGlassPanelEnabled()); }

    /** @return The main window for this object - reference to the main Frame. */
    public JFrame getFrame() { return (mainWindow); }

    /** @return The glass panel for the frame. */
    public JPanel getGlassPanel() { return (glassPanel); }

    /** Gives the main application window focus on JVM 1.4 and later. */
    public void focusFrame()
    {
        if (InsightConstants.JVM_VERSION >= 140)
        {
            //Set the frame as focusable
            mainWindow.setFocusable(true);

            //Request focus on the frame
            mainWindow.requestFocusInWindow();
        }
    }

    /** @return The Insight main class this GroupWorkspace belongs to */
    public Insight getInsight() { return (insight); }

    /** @return The group windows that the manager manages */
    public GroupWindowManager getGroupWindowManager() { return (groupWindowManager); }

    /** @return The object that created the menu */
    public GroupWorkspaceMenu getGroupWorkspaceMenu() { return (gMenu); }

    /** @return The list of field mappings marked as caption fields */
    public FieldMapping[] getCaptionFields() {return (thumbnailFieldMappings); }

    /** @return The list of FieldMappings marked as sortable */
    public FieldMapping[] getSortFields() { return (sortableFieldMappings); }

    /** @return The array of FieldMappings marked as picked */
    public FieldMapping[] getPickedFields() { return (pickedFieldMappings); }

    /** @return An array of all FieldMappings the server supports, both picked and unpicked */
    public FieldMapping[] getFieldMappings() { return (fieldMappings); }

    /**
     * @return The FieldMapping the server has for the field with the specified display name,or null if no such FieldMapping is found.
     * @param displayName The name of the field whose FieldMapping is requested.
     */
    public FieldMapping getFieldMapping(String displayName)
    {
        // fieldMappings is null until setServerInformation() has run. The first field whose
        // display name matches exactly is returned.
        for(int i = 0; i < fieldMappings.length; i++)
            if(fieldMappings[i].fieldDisplayName.equals(displayName)) return(fieldMappings[i]);

        return(null);
    }

    /** @return The FieldMapping representing the collection name field. */
    public FieldMapping getCollectionNameFM() { return (collectionNameFM); }

    /** @return The vector of FieldListResults for all the selected collections */
    public List getFieldListResults() { return(fieldListResults); }

    /** @param newFieldListResults The vector of FieldListResults for all the selected collections */
    public void setServerInformation(Vector newFieldListResults)
    {
        fieldListResults = newFieldListResults;

        Vector tempFieldMappings = new Vector(); //This handles all the FieldMappings
        Vector tempPickedFieldMappings = new Vector(); //This handles the picked FieldMappings
        Vector tempThumbnailFieldMappings = new Vector(); //This handles the caption FieldMappings
        Vector tempSortableFieldMappings = new Vector(); //This handles the sortable FieldMappings

        FieldListResult flr = null;

        for(int i=0; i<newFieldListResults.size(); i++)
        {
            flr = (FieldListResult) newFieldListResults.elementAt(i);
            debugOut("flr.standardName: " + flr.standardName, 3);

            for(int j=0; j<flr.fieldMappings.size(); j++)
            {
                FieldMapping fm = (FieldMapping) flr.fieldMappings.elementAt(j);

                tempFieldMappings.addElement(fm);

                // Picked, caption and sortable fields come only from the first FieldListResult.
                // The full fieldMappings array collects the fields of every result.
                if(i == 0)
                {
                    if(fm.picked) tempPickedFieldMappings.addElement(fm);
                    if(fm.displayedInThumbnail) tempThumbnailFieldMappings.addElement(fm);
                    if(fm.sortable) tempSortableFieldMappings.addElement(fm);
                }
            }
        }

        //Set the field mappings.
        fieldMappings = new FieldMapping[tempFieldMappings.size()];
        tempFieldMappings.copyInto(fieldMappings);
        pickedFieldMappings = new FieldMapping[tempPickedFieldMappings.size()];
        tempPickedFieldMappings.copyInto(pickedFieldMappings);
        thumbnailFieldMappings = new FieldMapping[tempThumbnailFieldMappings.size()];
        tempThumbnailFieldMappings.copyInto(thumbnailFieldMappings);
        sortableFieldMappings = new FieldMapping[tempSortableFieldMappings.size()];
        tempSortableFieldMappings.copyInto(sortableFieldMappings);

        // gMenu must already exist, so createMainComponents() has to run before this method.
        gMenu.updateSearchMenu();
    }

    /** Loads the drag icons and barebone background */
    public void loadUserInterfaceImages()
    {

        DRAG_ICON_OKAY = CoreUtilities.getIcon("images/drag.gif");
        DRAG_ICON_NO = CoreUtilities.getIcon("images/dragno.gif");
        DRAG_ICON_MULTIPLE_OKAY = CoreUtilities.getIcon("images/dragm.gif");
        DRAG_ICON_MULTIPLE_NO = CoreUtilities.getIcon("images/dragmno.gif");

        //create this once
        dragIcon = new JLabel(DRAG_ICON_OKAY);

        defaultBackground = CoreUtilities.getIcon("collection-images/back.gif");
    }//..end loadUserInterfaceImages()

    /**
     * Creates the main components to be seen on the page:
     * The label at the bottom, the menu area, and the Group Window Manager.
     */
    public void createMainComponents()
    {
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
            mainWindowCaption = new LocaleAwareJLabel();
            ((LocaleAwareJLabel)mainWindowCaption).setText(new KeyString("T_CLICK_TO_SELECT"));
            ((LocaleAwareJLabel)mainWindowCaption).setFont("D_SMALL_FONT");
        }
        else
        {
            mainWindowCaption = new JLabel();
            mainWindowCaption.setText("Click to select image, double click to view image, shift-double click to view selected images.");
            mainWindowCaption.setFont(CollectionConfiguration.SMALL_FONT);
        }

        mainWindowCaption.setForeground(CollectionConfiguration.TEXT_COLOR);
        mainWindowCaption.setOpaque(false);
        // An index of -1 appends the component at the end, behind everything added earlier at
        // lower indices.
        add(mainWindowCaption, -1);

        gMenu = new GroupWorkspaceMenu(this);

        gMenu.init();
        add(gMenu, -1);

        groupWindowManager = new GroupWindowManager(this);
        add(groupWindowManager, -1);
        activateMenus();
    }//..end createMainComponents()

    /** Creates the background image and the rule lines of the workspace. */
    public void createGroupWorkspaceBackground()
    {
        bgImage = new NoLayoutLabel(defaultBackground);
        bgImage.setSize(bgImage.getPreferredSize());

        // Set up vertical bar
        vBar = new JLabel();
        vBar.setOpaque(true);
        vBar.setBackground(CollectionConfiguration.RULE_COLOR);

        // Set up horizontal bar
        hBar = new JLabel();
        hBar.setOpaque(true);
        hBar.setBackground(CollectionConfiguration.RULE_COLOR);

        // The background and rule lines are created before the default collection environment is
        // applied.
        CollectionConfiguration.setDefaultCollectionEnvironment();

        add(bgImage, -1);
        add(vBar, -1);
        add(hBar, -1);
    }//..end createGroupWorkspaceBackground()

    /** Set the window's bounds */
    public void positionGroupWorkspace()
    {
        if(getInsight().getMediaWorkspace() != null)
        {
            // The frame is sized only on its first positioning, while it still has no size. After
            // that its current bounds are kept.
            if(getFrame().getWidth() <= 0 || getFrame().getHeight() <= 0)
            {
                getFrame().setBounds(getInsight().getMediaWorkspace().getFrame().getBounds());

                if(InsightConstants.JVM_VERSION >= 140 && !InsightConstants.EXECUTING_ON_MACINTOSH)
                {
                    if(Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.MAXIMIZED_BOTH) &&
                        (getInsight().getMediaWorkspace().getFrame().getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH)
                    {
                        Dimension screenSize = getFrame().getToolkit().getScreenSize();
                        // 27 pixels are taken off the screen height, and the frame is then
                        // maximized to match the media workspace.
                        getFrame().setBounds(0, 0, screenSize.width, screenSize.height - 27);
                        getFrame().setVisible(true);
                        getFrame().setExtendedState(Frame.MAXIMIZED_BOTH);
                    }//..end if frame exposes ability to maximize and the MW is maximized in that fashion
                }
            }
        }
        else
        {
            if(getFrame().getWidth() <= 0 || getFrame().getHeight() <= 0)
            {
                if(CollectionConfiguration.DEBUG_WINDOW_SIZE)
                {
                    getFrame().setBounds(0, 0, 700, 500);
                    // In the debug window size mode, a negative location shifts the 700x500 frame
                    // slightly off screen, up and to the left.
                    getFrame().setLocation(-5, -24);
                }
                else
                {
                    Dimension screenSize = getFrame().getToolkit().getScreenSize();
                    getFrame().setBounds(0, 0, screenSize.width, screenSize.height - 27);
                }//..end if/else
            }
        }//..end if/else
    }//..end positionGroupWorkspace()

     /**
      * This method lays out the components on the page:
      * It lays out the gMenu and groupWindowManager to fill the contentPane but with the insets defined,
      * and it positions the background image in the contentPane.
      */
     public void doLayout()
     {
         Container contentPane = getContentPane();

         if(contentPane.getWidth() <= 0 || contentPane.getHeight() <= 0)
         {
             Dimension screenSize = getFrame().getSize();
             Insets insets = getFrame().getInsets();

             // While the frame has no insets yet (top inset 0), layout is retried later on the
             // event queue, up to MAX_DO_LAYOUT_REDISPATCHES (7) times. After that the counter
             // resets and fixed insets are used instead.
             if(insets.top <= 0 && doLayoutRedispatches < MAX_DO_LAYOUT_REDISPATCHES)
             {
                 //The frame has no insets yet, so redispatch a call to doLayout() later on.
                 doLayoutRedispatches++;
                 SwingUtilities.invokeLater(new GroupWorkspaceClosure3(this));
                 return;
             }
             else doLayoutRedispatches = 0; //reset variable for later uses

             // Fallback insets of 23 on top and 4 on the other sides. For an 800x600 frame the
             // content pane becomes 792 by 573.
             if(insets.top <= 0)
             {
                 insets.top = 23;
                 insets.left = insets.bottom = insets.right = 4;
             }

             // The content pane is sized from the frame size minus the insets, so the layout below
             // has real dimensions to work with.
             contentPane.setSize(screenSize.width - insets.left - insets.right, screenSize.height - insets.top - insets.bottom);
         }

         Rectangle bounds = SimpleComponent.getInnerBounds(contentPane);
         Insets insets = contentPane.getInsets();

         bgImage.setSize(bgImage.getPreferredSize());

         bgImage.setLocation(bounds.x, bounds.y);
         vBar.setBounds(CollectionConfiguration.VERTICAL_BAR_X, bounds.y, 1, bounds.height);
         hBar.setBounds(bounds.x, CollectionConfiguration.HORIZONTAL_BAR_Y, bounds.width, 1);

         mainWindowCaption.setSize(mainWindowCaption.getPreferredSize());
         // The caption sits at x 329, the same x as the group window area, and its bottom edge
         // rests on the content pane's inner bottom.
         mainWindowCaption.setLocation(329, contentPane.getHeight() - insets.bottom - mainWindowCaption.getHeight());

         // The yellow panel is built only once, on the first layout, so its mouse listener is
         // attached a single time.
         if(animateButton == null)
         {
             animateButton = new JPanel();
             animateButton.setOpaque(true);
             animateButton.setBackground(Color.yellow);
             animateButton.setSize(20,20);
             animateButton.setLocation(0, getFrame().getHeight()-animateButton.getHeight()-27);

             GroupWorkspaceClosure4 animateButtonAdapter = new GroupWorkspaceClosure4(this);

             animateButton.addMouseListener(animateButtonAdapter);
         }

         // The height leaves room for the caption below and the MENU_TOP offset above. With a
         // bounds height of 600, a caption 15 high and MENU_TOP 135, the menu gets 450.
         gMenu.setBounds(MENU_X, 135, MENU_WIDTH, bounds.height - mainWindowCaption.getHeight() - MENU_TOP);
         gMenu.doLayout();

         // The group window manager starts H_SPACING pixels right of the menu (0 + 299 + 30 = 329)
         // and shares the menu's top and height.
         groupWindowManager.setLocation(gMenu.getX() + gMenu.getWidth() + H_SPACING, gMenu.getY());
         // The width runs to the content pane's right inset less GROUP_WINDOW_RIGHT_INSET. At 1024
         // wide with no inset: 1024 - 18 - 329 = 677.
         groupWindowManager.setSize(contentPane.getWidth() - insets.right - GROUP_WINDOW_RIGHT_INSET - groupWindowManager.getX(), gMenu.getHeight());
         groupWindowManager.doLayout();

         //Update the location and relayout of any open hierarchy interface
         if(hierarchyPanel != null)
         {
             hierarchyPanel.setBounds(groupWindowManager.getAvailableWindowArea());
             hierarchyPanel.doLayout();
         }//..end if there is a current hierarchy interface

         if(gwCover != null)
         {
             gwCover.setBounds(0, 0, contentPane.getWidth(), contentPane.getHeight());
             gwCover.doLayout();
         }//..end if resizable data window is open.
    }//..end doLayout()

    /**
     * Animates the background image towards the center of the content pane, then covers it with stripes.
     */
    protected void animateBGImage()
    {
        final JLabel LABEL = new JLabel (bgImage.getIcon());

        LABEL.setBounds(bgImage.getBounds());

        JPanel startPanel = new JPanel(null);
        startPanel.setBounds(LABEL.getBounds());
        startPanel.add(LABEL);

        Point tmpLocation = startPanel.getLocation();

        add(startPanel, 0);

        double x = tmpLocation.x,
               y = tmpLocation.y;

        final Dimension cD = getContentPane().getSize();
        final Point TARGET_POINT = new Point( (cD.width-startPanel.getWidth())/2,
                                              (cD.height-startPanel.getHeight())/2);

        final int TARGET_WIDTH= 50,
                  TARGET_HEIGHT= 50;

        final Rectangle T_RECTANGLE = new Rectangle( TARGET_POINT.x - TARGET_WIDTH/2,
                                                     TARGET_POINT.y - TARGET_HEIGHT/2,
                                                     TARGET_WIDTH, TARGET_HEIGHT);

        double targetX = TARGET_POINT.x,
               targetY = TARGET_POINT.y;

        //Calculate initial velocity for the animation.
        final double STRENGTFACTOR = 10000.0;
        double deltaX = targetX - x;
        double deltaY = targetY - y;
        double delta = Math.abs(Math.atan2(deltaY,deltaX));
        // Worked example of the actual formula: deltaX 3, deltaY 4 gives sqrt(9*16) = 12, then
        // sqrt(12) is about 3.46, so k is about 2887.
        double dist = Math.sqrt( Math.pow(deltaX,2)*Math.pow(deltaY,2) );
        dist = Math.sqrt(dist);
        double k = STRENGTFACTOR/dist;
        double vx = Math.abs( k * Math.sin(delta) );
        double vy = -Math.abs( k * Math.cos(delta) );

        // The signs of the starting velocity depend on which quadrant the target lies in relative
        // to the start.
        if(deltaX < 0 && deltaY < 0) vx *= -1;
        else if( deltaX >= 0 && deltaY < 0) { vx *= -1; vy *= -1; }
        else if( deltaX >= 0 && deltaY >= 0) vy *= -1;

        final double FRICTION_FACTOR = .02;  // 0 no friction
        int counter = 0;
        // The spring pulls the panel toward the target and friction damps it; the loop stops once
        // the panel's location falls inside the 50x50 box around the target. The loop has no
        // iteration limit.
        while(!T_RECTANGLE.contains(startPanel.getLocation()))
        {
            try{
                targetX = TARGET_POINT.x;
                targetY = TARGET_POINT.y;
                deltaX = targetX - x;
                deltaY = targetY - y;

                final double SPRING_FACTOR = .01;

                vx += SPRING_FACTOR * deltaX;
                vy += SPRING_FACTOR * deltaY;

                vx -= vx * FRICTION_FACTOR;
                vy -= vy * FRICTION_FACTOR;

                x += vx;
                y += vy;

                startPanel.setLocation((int)Math.round(x), (int)Math.round(y));

                repaint(); Repainter.repaintImmediately();

                counter++;

                Thread.sleep(10);
            }catch(Exception e){}
        }

        Color RULE_COLOR = new Color(153,153,153);
        final int STRIPWIDTH = 6;

        Vector topRectangles = new Vector();
        Vector bottomRectangles = new Vector();

        int currentX = 0;

        // Stripes are 6 pixels wide with 6-pixel gaps. Top stripes sit at even slots and bottom
        // stripes are shifted by one stripe width, so they interleave.
        for(; currentX < startPanel.getWidth(); currentX += (STRIPWIDTH*2))
        {
            JPanel rectangle = new JPanel();
            rectangle.setOpaque(true);
            rectangle.setBackground(RULE_COLOR);
            rectangle.setBounds(currentX, 0, STRIPWIDTH, 0);
            topRectangles.addElement(rectangle);
            startPanel.add(rectangle);

            rectangle = new JPanel();
            rectangle.setOpaque(true);
            rectangle.setBackground(RULE_COLOR);
            rectangle.setBounds(currentX + STRIPWIDTH, startPanel.getHeight(), STRIPWIDTH, 0);
            bottomRectangles.addElement(rectangle);
            startPanel.add(rectangle);
        }

        // The label is added again so that it is the last child of the panel.
        startPanel.add(LABEL);

        final int ANIMATION_STEP_LENGTH= 30;
        int currentYPitch = 0;

        // Each step the stripes grow by 30 pixels until they reach the panel height. A 300-high
        // panel takes 10 steps.
        while(currentYPitch < startPanel.getHeight())
        {
            try{
                currentYPitch += ANIMATION_STEP_LENGTH;

                for(int i = 0; i < topRectangles.size(); i++)
                {
                    JPanel rectangle = (JPanel)topRectangles.elementAt(i);
                    rectangle.setSize(STRIPWIDTH, currentYPitch);
                    rectangle = (JPanel)bottomRectangles.elementAt(i);
                    rectangle.setBounds(rectangle.getX(), startPanel.getHeight()- currentYPitch, STRIPWIDTH, currentYPitch);
                }

                repaint(); Repainter.repaintImmediately();

                Thread.sleep(10);
            }catch(Exception e){}
        }
    }//..end animateBGImage()

    /** @return Whether the initial activity has been performed. */
    public boolean isPerformInitialActivityCalled()
    {
        return (isPerformInitialActivityCalled);
    }

    /** Opens the initial group and, for the search activity, the search menu. */
    public void performInitialActivity()
    {
        // Only an INITIAL_ACTIVITY above 0 opens the initial group. A value of 1 also opens the
        // search menu.
        if(CollectionConfiguration.INITIAL_ACTIVITY > 0)
        {
            if(CollectionConfiguration.INITIAL_SEARCH_CRITERIA != null)
                groupWindowManager.deliverSearchToNextGroup(CollectionConfiguration.INITIAL_SEARCH_CRITERIA);
            openInitialGroup();

            switch(CollectionConfiguration.INITIAL_ACTIVITY)
            {
                case 1:
                    gMenu.menuSearch();
                    break;

                default:
                    break;
            }//..end switch statement for menu handling
        }//..end if initial activity > nothing special

        isPerformInitialActivityCalled = true;
    }//..end performInitialActivity()

    //**************************************************************************
    // Window opening and closing, and related operations methods
    //**************************************************************************

    /** Reloads the collection group window if it is open. */
    public void reloadInitialGroup()
    {
        gMenu.deselectMenus();

        if(groupWindowManager.getCollectionGroupWindow() != null)
        {
            debugOut("Reloading the initial group.");
            groupWindowManager.reloadCollectionGroupWindow();
        }
        else
        {
            debugOut("Initial group not currently open, so no reload performed.");
        }
    }//..end reloadInitialGroup()

    /** Launches the initial group. */
    public void openInitialGroup()
    {
        gMenu.deselectMenus();

        debugOut("Opening the initial group.");
        groupWindowManager.addCollectionGroupWindow();
    }//..end openInitialGroup()

    /** Reloads the background image of the workspace. */
    public void reloadBackground()
    {
        debugOut("Setting collection configuration...", 3);

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
            updateStatusMessage(new ResourceBundleString[]{new KeyString("T_SETTING_COLLECTION_CONFIGURATION"), new ValueString("...")});
        }
        else updateStatusMessage("Setting collection configuration...");

        insight.setCollectionConfiguration(CollectionConfiguration.SELECTED_COLLECTIONS);

        debugOut("Loading collection environment images...", 3);

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
            updateStatusMessage(new ResourceBundleString[]{new KeyString("T_LOADING_COLLECTION_ENVIRONMENT_IMAGES"), new ValueString("...")});
        }
        else updateStatusMessage("Loading collection environment images...");

        loadCollectionBackgroundImages(createCollectionImageProgress(), this);
        setBackground(CollectionConfiguration.BACKGROUND_COLOR);

        GroupThumbnail.UNSELECTED_BORDER = BorderFactory.createLineBorder(CollectionConfiguration.BACKGROUND_COLOR, 1);

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
            updateStatusMessage(new ResourceBundleString[]{new KeyString("T_POSITIONING_COMPONENTS"), new ValueString("...")});
        }
        else updateStatusMessage("Positioning components...");

        positionGroupWorkspace();
        doLayout();
        gMenu.deselectMenus();
    }//..end reloadBackground()

    /** Enables certain menus and submenus depending on current group windows open and selected, etc. */
    public void activateMenus()
    {
        gMenu.activateMenus();
    }//..end activateMenus()

    /** Changes the menu (button and submenu contents) to reflect the state of the group window that has just become focused. */
    public void groupWindowActivated(GroupWindow gw)
    {
        gMenu.groupWindowActivated(gw);
    }//..end groupWindowActivated()

    /** Select all GroupThumbnails the windows show. (Ignore filtered images.) */
    protected void selectAllVisible()
    {
        GroupWindow gw = (GroupWindow)groupWindowManager.getActiveWindow();
        if(gw != null)
        {
            gw.selectAllVisible();
            groupWindowManager.setActiveWindow(gw);
        }
    }//..end selectAllVisible()

    /** Deselect all GroupThumbnails the windows show. */
    protected void selectNone()
    {
        GroupWindow gw = (GroupWindow)groupWindowManager.getActiveWindow();
        if(gw != null)
        {
            gw.removeAllSelections(true);
            groupWindowManager.setActiveWindow(gw);
        }//..end if there is a non-null gw
    }//..end selectNone()

    /** Shows all the images in the selected group. */
    protected void showAll()
    {
        GroupWindow gw = (GroupWindow)groupWindowManager.getActiveWindow();
        if(gw != null)
        {
            gMenu.deselectMenus();
            gw.showAll();
        }
    }//..end showAll()

    /** Shows only the selected images in the selected group. */
    protected void showSelected()
    {
        GroupWindow gw = (GroupWindow)groupWindowManager.getActiveWindow();
        if(gw != null)
        {
            gMenu.deselectMenus();
            if(!gw.isSelectionEmpty()) gw.showSelected();
        }
    }//..end showSelected()

    /**
     * Closes all the open groups.
     */
    public void closeGroupWindows()
    {
        gMenu.removeMediaPlayer();

        debugOut("Closing remaining open windows.");

        if(groupWindowManager != null)
        {
            GroupWindow gw = (GroupWindow) groupWindowManager.getActiveWindow();
            // The loop ends only when there is no active window left. Read-only windows are
            // removed directly; the others close through closeGroup().
            while(gw != null)
            {
                if(gw.isReadOnly()) groupWindowManager.removeGroupWindow(gw);
                else gw.closeGroup();
                gw = (GroupWindow) groupWindowManager.getActiveWindow();
            }//..end while there is more GW to check
        }//..end if there is a valid GWM
    }//..end closeGroupWindows()

    //**************************************
    // Collection Switch Methods
    //**************************************

    /**
     * Called by GroupWindow after a group has been completely populated with its images.
     * @param gw GroupWindow of the group that was populated.
     */
     public synchronized void groupPopulated(GroupWindow gw)
     {
        gMenu.searchByDataFieldsDone(gw);
     }

    /** Switches to the given collections. */
    protected void collectionSwitch(Vector newCollections)
    {
        collectionSwitch(newCollections, null, null);
    }

    /**
     * Switches to the given collections and optionally opens a group file afterwards.
     * @param newCollections A Vector of TrinityCollectionInfo objects for the new collections to be selected.
     * @param igf The group file with the initial group information.
     * @param groupAttributes The previous attribute settings for the initial group.
     */
    protected void collectionSwitch(Vector newCollections, ImageGroupFile igf, GroupAttributes groupAttributes)
    {
        gMenu.deselectMenus();

        Vector oldCollections = null;
        Vector realCollections = null;
        int[] oldSelectedIndices = new int[0];

        //If the new collections request is what is already open, there is nothing to switch.
        if(collectionsOpen(newCollections))
        {
            debugOut("The selected collections are already open.");
            gMenu.deselectMenus();

            //Reopen the collection group window if there is none.
            if(getGroupWindowManager().getCollectionGroupWindow() == null)
                getGroupWindowManager().addCollectionGroupWindow();

            return;
        }//..ed if the select collections are already open


            //Look up the user's collection infos for the requested collections.
            oldCollections = CollectionConfiguration.SELECTED_COLLECTIONS;
            realCollections = new Vector();
            for(Iterator ni=newCollections.iterator(); ni.hasNext();)
            {
                TrinityCollectionInfo possibleCollection = (TrinityCollectionInfo)ni.next();
                realCollections.add(Insight.findCollection(
                    CollectionConfiguration.USER_COLLECTIONS, possibleCollection));
            }

            // This first assignment is overwritten at once by the next line. The selection ends up
            // holding the collections found in USER_COLLECTIONS, in the requested order.
            CollectionConfiguration.SELECTED_COLLECTIONS = newCollections;
            CollectionConfiguration.SELECTED_COLLECTIONS = realCollections;

            boolean continueTrying = true;
            while(continueTrying)
            {
                if(InsightConstants.USE_RESOURCE_BUNDLE)
                    updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_FINDING_COLLECTION_SERVERS"), new ValueString("...")});
                else
                    updateStatusMessage("Finding collection servers...");

                InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

                if(!client.areConnectionsGood())
                {
                    if(InsightConstants.USE_RESOURCE_BUNDLE)
                        updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_COLLECTION_SERVERS_NOT_FOUND") });
                    else
                        updateStatusMessage("Collection servers not found.");

                    Vector failedConnections = client.getFailedConnections();
                    Vector successfulConnections = client.getSuccessfulConnections();
                    int answer = JOptionPane.NO_OPTION;

                    //If there are any valid connections, use them.
                    if(successfulConnections.size() == 0 || successfulConnections == null)
                        CollectionConfiguration.SELECTED_COLLECTIONS = oldCollections;
                    else CollectionConfiguration.SELECTED_COLLECTIONS = successfulConnections;

                    ResourceBundleString[] rbsLineFive = Insight.createServerContactFailedResourceBundleString(failedConnections, successfulConnections);
                    String message = Insight.createServerContactFailedMessage(failedConnections, successfulConnections);

                    if(successfulConnections.size() > 0)
                    {
                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                        {
                            ResourceBundleString[] rbsTitleBar = { new KeyString("T_SERVERS_NOT_RESPONDING_TITLE_BAR") };
                            answer = LocaleAwareJDialog.showConfirmDialog(getFrame(),
                                                                          rbsLineFive,
                                                                          rbsTitleBar,
                                                                          LocaleAwareJDialog.YES_NO_OPTION,
                                                                          JOptionPane.WARNING_MESSAGE);
                        }
                        else
                        {
                            answer = JOptionPane.showConfirmDialog(getFrame(),
                                                                   message,
                                                                   "Servers Not Responding",
                                                                   JOptionPane.YES_NO_OPTION,
                                                                   JOptionPane.WARNING_MESSAGE);
                        }

                        // On "yes" the loop retries with only the collections that connected and
                        // did not also fail. On "no" the loop ends and the selection stays as set
                        // above.
                        if(answer == JOptionPane.YES_OPTION)
                        {
                            CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();
                            for(int i=0; i<successfulConnections.size(); i++)
                            {
                                TrinityCollectionInfo successfulCollection = (TrinityCollectionInfo)successfulConnections.elementAt(i);
                                if(!failedConnections.contains(successfulCollection))
                                    CollectionConfiguration.SELECTED_COLLECTIONS.addElement(successfulCollection);
                            }
                        }
                        else continueTrying = false;
                    }//..end if there were successful connections
                    else
                    {
                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                        {
                            ResourceBundleString rbsTitleBar[] = { new KeyString("T_SERVERS_NOT_RESPONDING_TITLE_BAR") };
                            LocaleAwareJDialog.showConfirmDialog(getFrame(),
                                                                 rbsLineFive,
                                                                 rbsTitleBar,
                                                                 LocaleAwareJDialog.OK_OPTION,
                                                                 JOptionPane.WARNING_MESSAGE);
                        }
                        else
                        {
                            JOptionPane.showConfirmDialog(getFrame(),
                                                          message,
                                                          "Servers Not Responding",
                                                          JOptionPane.DEFAULT_OPTION,
                                                          JOptionPane.WARNING_MESSAGE);
                        }

                        continueTrying = false;
                    }//..end if there were no successful connections

                    gMenu.deselectMenus();
                }//..if the new collections are completely unavailable
                else
                {
                    continueTrying = false;
                    if(InsightConstants.USE_RESOURCE_BUNDLE) updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_COLLECTION_SERVERS_FOUND") });
                    else updateStatusMessage("Collection servers found.");

                    //Keep the current indices so they can be restored on failure.
                    int[] realOldSelectedIndices = CollectionConfiguration.CURRENT_SELECTED_INDICES;

                    //Update the selected indices
                    if(InsightConstants.USE_RESOURCE_BUNDLE) updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_SAVING_COLLECTION_INDICES") });
                    else updateStatusMessage("Saving collection indices.");

                    // oldSelectedIndices is always a fresh empty array here, so the current
                    // indices are cleared before they are rebuilt from the selection.
                    if(oldSelectedIndices != null) CollectionConfiguration.CURRENT_SELECTED_INDICES = oldSelectedIndices;

                    CollectionSelectionPanel.setSelectedCollectionIndices(CollectionConfiguration.SELECTED_COLLECTIONS);

                    if(InsightConstants.USE_RESOURCE_BUNDLE)
                        updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_SWITCHING_ACTIVE_COLLECTIONS") });
                    else
                        updateStatusMessage("Switching active collections.");

                    try
                    {
                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                            updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_VERIFYING_CLIENT_VERSION") });
                        else
                            updateStatusMessage("Verifying the client version.");

                        insight.verifyVersion(client);

                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                            updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_STARTING_USER_GROUP_SESSIONS") });
                        else
                            updateStatusMessage("Starting user group sessions.");

                        insight.startUserGroupSessions();

                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                            updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_DOWNLOADING_COLLECTION_INFO") });
                        else
                            updateStatusMessage("Downloading collection information.");

                        String serverInfo = insight.downloadCollectionInfo(client);

                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                            updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_DOWNLOADING_DATA_FIELDS") });
                        else
                            updateStatusMessage("Downloading data field list.");

                        insight.downloadServerInformation(client, serverInfo);
                        client.closeConnections();
                    }
                    catch(GroupSessionUnavailableException e)
                    {
                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                            updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_RESTORING_COLLECTION_INDICES") });
                        else
                            updateStatusMessage("Restoring collection indices.");

                        CollectionConfiguration.CURRENT_SELECTED_INDICES = realOldSelectedIndices;

                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                            updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_RESTORING_ACTIVE_COLLECTIONS") });
                        else
                            updateStatusMessage("Restoring active collections.");

                        CollectionConfiguration.SELECTED_COLLECTIONS = oldCollections;

                        client.closeConnections();

                        insight.endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);

                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                        {
                            ResourceBundleString[] insightShowNoSessionAvailableMsgFunctionMessage = Insight.createGroupSessionUnavailableRbsMessage(e.getFailedSessions());

                            updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_USER_GROUP_SESSIONS_UNAVAILABLE") });
                            insight.showNoSessionsAvailableRbsMessage(getFrame(), insightShowNoSessionAvailableMsgFunctionMessage);
                        }
                        else
                        {
                            String message2 = Insight.createGroupSessionUnavailableMessage(e.getFailedSessions());
                            updateStatusMessage("User group sessions unavailable.");
                            insight.showNoSessionsAvailableMessage(getFrame(), message2);
                        }

                        gMenu.deselectMenus();

                        return;
                    }
                    catch(VersionIncompatibleException e)
                    {
                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                            updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_RESTORING_COLLECTION_INDICES") });
                        else
                            updateStatusMessage("Restoring collection indices.");

                        CollectionConfiguration.CURRENT_SELECTED_INDICES = realOldSelectedIndices;

                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                            updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_RESTORING_ACTIVE_COLLECTIONS") });
                        else
                            updateStatusMessage("Restoring active collections.");

                        CollectionConfiguration.SELECTED_COLLECTIONS = oldCollections;

                        client.closeConnections();

                        updateStatusMessage(InsightResourceBundleManager.getInstance().getResourceString("T_COLLECTION_SERVER_INCOMPATIBLE", null, null, "Collection server incompatible."));

                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                        {
                            ResourceBundleString[] rbsLineOne = { new ValueString(e.getMessage()) };
                            ResourceBundleString[] rbsTitleBar = { new ValueString(InsightResourceBundleManager.getInstance().getResourceString( "T_COLLECTION_SERVER_INCOMPATIBLE_TITLE_BAR", null, null, "Collection Server Incompatible")) };
                            LocaleAwareJDialog.showConfirmDialog( getFrame(),
                                                                  rbsLineOne,
                                                                  rbsTitleBar,
                                                                  LocaleAwareJDialog.OK_OPTION,
                                                                  JOptionPane.WARNING_MESSAGE );
                        }
                        else
                        {
                            JOptionPane.showMessageDialog(getFrame(),
                                                         e.getMessage(),
                                                         InsightResourceBundleManager.getInstance().getResourceString("T_COLLECTION_SERVER_INCOMPATIBLE_TITLE_BAR", null, null, "Collection Server Incompatible"),
                                                         JOptionPane.WARNING_MESSAGE);
                        }

                        gMenu.deselectMenus();

                        return;
                    }
                    catch(InvalidTransmissionException e)
                    {
                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                            updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_RESTORING_COLLECTION_INDICES") });
                        else
                            updateStatusMessage("Restoring collection indices.");

                        CollectionConfiguration.CURRENT_SELECTED_INDICES = realOldSelectedIndices;

                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                            updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_RESTORING_ACTIVE_COLLECTIONS") });
                        else
                            updateStatusMessage("Restoring active collections.");

                        CollectionConfiguration.SELECTED_COLLECTIONS = oldCollections;

                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                            updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_ENDING_USER_GROUP_SESSIONS") });
                        else updateStatusMessage("Ending user group sessions.");

                        insight.endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);

                        client.closeConnections();

                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                            updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_COLLECTION_SERVER_MALFUNCTIONED") });
                        else
                            updateStatusMessage("Collection server malfunctioned.");

                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                        {
                            ResourceBundleString[] stringsA;

                            if(InsightUtilities.isNonEmpty(e.getMessage())) stringsA = new ResourceBundleString[]{ new ValueString(e.getMessage()) };
                            else stringsA = new ResourceBundleString[]{ new KeyString("T_COLLECTION_SERVER_SELECTION_INVALID"),
                                                                        new ValueString("\n") };

                            ResourceBundleString[] stringsB = { new KeyString("T_COLLECTION_SERVER_INVALID_TITLE_BAR") };
                            LocaleAwareJDialog.showConfirmDialog( getFrame(),
                                                                  stringsA,
                                                                  stringsB,
                                                                  LocaleAwareJDialog.OK_OPTION,
                                                                  JOptionPane.WARNING_MESSAGE );
                        }
                        else
                        {
                            JOptionPane.showMessageDialog(
                                getFrame(),
                                InsightUtilities.isNonEmpty(e.getMessage()) ? e.getMessage() : "Collection server selection is invalid.  Please select another.",
                                "Collection Server Invalid",
                                JOptionPane.WARNING_MESSAGE);
                        }

                        gMenu.deselectMenus();

                        return;
                    }

                    // Sessions for collections outside the new selection are ended only after
                    // every download has succeeded.
                    insight.endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);

                    if(InsightConstants.USE_RESOURCE_BUNDLE)
                        updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_CLOSING_OPEN_GROUP_WINDOWS"), new ValueString("...") });
                    else updateStatusMessage("Closing open group windows...");

                    closeGroupWindows();

                    if(insight.getMediaWorkspace() != null)
                        insight.getMediaWorkspace().closeAllMediaPlayers();

                    if(InsightConstants.USE_RESOURCE_BUNDLE)
                        updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_WINDOWS_CLOSED") });
                    else
                        updateStatusMessage("Windows closed.");

                    Insight.clipboard.removeAllElements();

                    if(InsightConstants.USE_RESOURCE_BUNDLE)
                        updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_CLOSING_IMAGES_IN_WORKSPACE") });
                    else
                        updateStatusMessage("Closing images in workspace.");

                    insight.removeAllImagesFromMediaWorkspace();

                    if(InsightConstants.USE_RESOURCE_BUNDLE)
                        updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_FLUSH_PREVIOUS_COLLECTION") });
                    else
                        updateStatusMessage("Flush previous collection.");

                    flushPreviousCollection();

                    reloadBackground(); //Loads collection images, updates display...

                    // This must come after reloadBackground(), because reloadBackground() relays
                    // out the workspace.
                    groupWindowManager.setIgnoreActiveWindowFields(true);

                    if(igf != null && groupAttributes != null)
                        gMenu.openGroupFileNow(igf, groupAttributes);

                    getFrame().requestFocus();
                    getFrame().setVisible(true);
                    getFrame().toFront();

                    // The initial activity runs once, 300 ms later, through actionPerformed().
                    // This lets the frame show and take focus first.
                    CommandTimer cT = new CommandTimer(300, this, CMD_INITIAL_ACTIVITY);
                    cT.setRepeats(false);
                    cT.start();
                }//..end if client is okay
            }//..end while continueTrying
    }//..end collectionSwitch(Vector, ImageGroupFile, GroupAttributes)

    /**
     * @return  The directory name that images for a collection are stored under.
     */
    protected String constructCollectionDirectoryName(CollectionKey ck)
    {
        // Returns null if UTF-8 encoding is unsupported. Example: institution "A B", collection
        // "C", VCID "NA" gives "A+B-C-NA".
        String collDirName = null;
        try
        {
            collDirName = URLEncoder.encode(ck.getInstitutionID(), "UTF-8") + "-";
            collDirName += URLEncoder.encode(ck.getCollectionID(), "UTF-8") + "-";
            collDirName += URLEncoder.encode(ck.getVCID(), "UTF-8");
        }
        catch(UnsupportedEncodingException e) {}

        return collDirName;
    }//..end constructCollectionDirectoryName()

    /** Loads and sets the default background image on the Group Workspace. */
    protected void loadDefaultCollectionEnvironmentImages()
    {
        debugOut("Loading default collection environment.");

        bgImage.setIcon(defaultBackground);

        // Only a selection of more than one collection tries the multiple-collection image. A
        // single collection always gets the default background.
        if(CollectionConfiguration.SELECTED_COLLECTIONS.size() > 1)
        {
            try
            {
                URL url = InsightUtilities.getUrl(DefaultCollectionConfiguration.MULTIPLE_COLLECTION_URL);
                ImageIcon bgIcon = new ImageIcon(url);

                int imageHeight = bgIcon.getIconHeight();
                debugOut("imageHeight is: " + imageHeight);

                // A height of -1 or 0 means the image did not load from the URL, so the default
                // background and color are used instead.
                if(imageHeight == -1 || imageHeight == 0) //image is not there at url
                {
                    bgImage.setIcon(defaultBackground);
                    CollectionConfiguration.BACKGROUND_COLOR = DefaultCollectionConfiguration.BACKGROUND_COLOR;
                }
                else
                {
                    bgImage.setIcon(bgIcon);
                    CollectionConfiguration.BACKGROUND_COLOR = DefaultCollectionConfiguration.MULTIPLE_COLLECTION_COLOR;
                }
            }
            catch (Exception e)
            {
                debugOut("DefaultCollectionConfiguration.MULTIPLE_COLLECTION_URL value is: " + DefaultCollectionConfiguration.MULTIPLE_COLLECTION_URL);
                debugOut("Exception in loadDefaultCollectionEnvironmentImages():\n" + InsightUtilities.getStackTrace(e));
                bgImage.setIcon(defaultBackground);
                CollectionConfiguration.BACKGROUND_COLOR = DefaultCollectionConfiguration.BACKGROUND_COLOR;
            } //catch
        }
        else
        {
            bgImage.setIcon(defaultBackground);
            CollectionConfiguration.BACKGROUND_COLOR = DefaultCollectionConfiguration.BACKGROUND_COLOR;
        }//..end if more than one collection selected

        //The rule line positions go back to the default settings.
        CollectionConfiguration.VERTICAL_BAR_X = DefaultCollectionConfiguration.VERTICAL_BAR_X;
        CollectionConfiguration.HORIZONTAL_BAR_Y = DefaultCollectionConfiguration.HORIZONTAL_BAR_Y;
    }//..end loadDefaultCollectionEnvironmentImages()

    /**
     * Loads the background images for the collection window, using the CollectionConfiguration background URL
     * or the collection theme. If there is a problem, then load the default.
     */
    public void loadCollectionBackgroundImages(ProgressListener progressL, ProgressManager progressM)
    {
        try
        {
            debugOut("CollectionConfiguration.BG_URL:\n" + CollectionConfiguration.BG_URL);

            if(CollectionConfiguration.BG_URL != null)
            {
                // The cache directory is named after the first selected collection, even when
                // several collections are selected.
                MediaLoadManager.setCacheDirectory(InsightConstants.COLLECTION_IMAGES_PATH + File.separator + constructCollectionDirectoryName((CollectionKey)CollectionConfiguration.SELECTED_COLLECTIONS.get(0)));

                ImageIcon icon = loadSpecificCollectionImage(bgImage, CollectionConfiguration.BG_URL, progressL, progressM);
                bgImage.setIcon(icon);
                if(progressM != null) progressM.loadComplete();
            }
            else
            {
                if(CollectionConfiguration.SELECTED_COLLECTIONS.size() == 1)
                {
                    CollectionKey ck = (CollectionKey)CollectionConfiguration.SELECTED_COLLECTIONS.get(0);

                    boolean themeLoaded = false;
                    if(ck instanceof TrinityCollectionInfo)
                    {
                        TrinityCollectionInfo tCI = (TrinityCollectionInfo)ck;

                        if(!tCI.isPersonalCollection())
                        {
                            InsightSmartClient client = new InsightSmartClient(tCI);

                            if(client.areConnectionsGood())
                            {
                                MediaLoadManager.setCacheDirectory(InsightConstants.COLLECTION_IMAGES_PATH + File.separator + constructCollectionDirectoryName(ck));
                                MediaLoadManager mlm = new MediaLoadManager();
                                ImageIcon themeIcon = mlm.getCollectionTheme("collection.thm");
                                byte[] themeFile = client.getThemeFileIfNecessary(themeIcon);
                                client.closeConnections();

                                if(themeFile != null)
                                {
                                    mlm.saveCollectionTheme(themeFile, "collection.thm");
                                    themeIcon = mlm.getCollectionTheme("collection.thm");
                                }

                                if(themeIcon != null)
                                {
                                    themeLoaded = true;
                                    bgImage.setIcon(themeIcon);
                                }
                            }
                        }
                    }

                    // Any failure to get a theme, and any selection of more than one collection,
                    // ends up in the catch below, which loads the default environment.
                    if(!themeLoaded) throw new ImageLoadException();
                }
                else throw new ImageLoadException();
            }//..end if a BG_URL has been set
        }
        catch (Exception e)
        {
            debugOut("Exception in loadCollectionBackgroundImages(): " + e);
            if(progressM != null) progressM.loadFailed();
            loadDefaultCollectionEnvironmentImages();
        }//end catch

        // These two steps run on both the success path and the failure path.
        setBackground(CollectionConfiguration.BACKGROUND_COLOR);
        insight.setupImageCache();
    }//..end loadCollectionBackgroundImages()

    /**
     * Loads an image from a url and delivers it back as an ImageIcon.
     * @throws ImageLoadException If any exception occurs while loading.
     */
    protected ImageIcon loadSpecificCollectionImage(Component comp, String url, ProgressListener listener, ProgressManager progressM) throws ImageLoadException
    {
        try
        {
            // The cache name is the last path segment of the URL. For ".../bg/back.gif" it is
            // "back.gif".
            String name = url.substring(url.lastIndexOf('/')+1);

            Object[] result = null;
            URL u = InsightUtilities.getUrl(url);

            if(progressM != null)
            {
                progressM.setLoadMessage(name);
                progressM.restartProgress();
            }

            MediaLoadManager mlm = new MediaLoadManager();
            Image img = mlm.getImageAndCheckDate(name, u, listener, true);

            // This blocks until the image has finished loading, so the icon that is returned has
            // its real size.
            MediaTracker mt = new MediaTracker(comp);
            mt.addImage(img, 0);
            mt.waitForAll();

            return new ImageIcon(img);
        }
        catch(Exception e)
        {
            debugOut("Exception in loadSpecificCollectionImage():\n" + InsightUtilities.getStackTrace(e));
            throw new ImageLoadException();
        }
    }//..end loadSpecificCollectionImage();

    /** returns true if the new collections are already open */
    public boolean collectionsOpen(Vector newCollections)
    {
        boolean result = true;

        // Order is ignored and only membership is checked: both vectors must have the same size
        // and every new collection must appear in the current selection. With duplicates, [A, A]
        // against [A, B] passes the size check and every lookup, so it counts as open.
        if (newCollections.size() == CollectionConfiguration.SELECTED_COLLECTIONS.size()) {
            for (int i=0; i < newCollections.size(); i++) {
                int index =
                    CollectionConfiguration.SELECTED_COLLECTIONS.indexOf(
                        newCollections.elementAt(i));
                if (index < 0) return false;
            }
        }
        else
            result = false;

        return result;
    }

    /** Resets the main window's title for the current collections. */
    public void flushPreviousCollection()
    {
        setFrameTitle();
    }//..end flushPreviousCollection();

    /**
     * Sets the frame's title.
     * When a single collection is selected, its name is part of the title.
     */
    public void setFrameTitle()
    {
        Vector v = CollectionConfiguration.SELECTED_COLLECTIONS;
        if(v != null && v.size() == 1)
        {
            TrinityCollectionInfo ci = (TrinityCollectionInfo)v.firstElement();
            // "NA" as the VCID marks a collection that is not virtual. Only a virtual collection
            // adds the suffix to the title.
            boolean isVC = !ci.getVCID().equals("NA");
            String vcLit = isVC ? GroupWindow.VIRTUAL_COLLECTION_LIT : "";

            getFrame().setTitle("Insight v6.0 - " + ci.getCollectionName() + vcLit);
        }
        else getFrame().setTitle("Insight v6.0");
    }//..end setFrameTitle()

    //**************************************
    // Progress Maker Methods
    //**************************************

    /**
     * Method to make the collection image progress panel when a new collection is being activated.
     * The newly constructed progress panel is saved in the collectionImageProgressPanel field.
     */
    public CollectionImageProgressPanel createCollectionImageProgress()
    {
        collectionImageProgressPanel = new CollectionImageProgressPanel();

        collectionImageProgressPanel.setMessagePrefix("Loading ");
        collectionImageProgressPanel.setMessageSuffix("...");
        collectionImageProgressPanel.setMessageFont(CollectionConfiguration.ALT_TITLE_FONT);
        collectionImageProgressPanel.setMessageColor(CollectionConfiguration.TEXT_COLOR);
        gMenu.setMenuTitle(collectionImageProgressPanel);

        return (collectionImageProgressPanel);
    }//..end createCollectionImageProgress();

    /**
     * Clears the area where the image collection progress components go.
     */
    public void closeCollectionImageProgress()
    {
        gMenu.setMenuTitle((JComponent)null); //interpreted as removal
    }//..end closeCollectionImageProgress();

    //**************************************
    //ProgressManager Interface methods
    //**************************************
    public void setLoadMessage(String name)
    {
        if(collectionImageProgressPanel != null) collectionImageProgressPanel.setLoadMessage(name);
    }//..end setLoadMessage(String);

    public void restartProgress()
    {
        if(collectionImageProgressPanel != null) collectionImageProgressPanel.restartProgress();
    }//..end restartProgress();

    public void loadComplete()
    {
        closeCollectionImageProgress();
    }//..end loadComplete()

    public void loadFailed()
    {
        closeCollectionImageProgress();
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
            updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_LOADING_DEFAULT_IMAGES"), new ValueString("...") });
        }
        else updateStatusMessage("Loading default images...");

        // Blocks the calling thread for one second.
        try{Thread.sleep(1000);}catch(InterruptedException v){} //Keep the message visible for a moment
    }//..end loadFailed()

    //**************************************
    // Menu Action Methods:
    //**************************************

    /**
     * Launches the personal collections wizard for the first selected collection.
     */
    protected void launchPersonalCollectionsWizard(boolean option)
    {
        gMenu.deselectMenus();
        TrinityCollectionInfo pCI = CollectionConfiguration.getFirstSelectedCollection();
        PersonalCollectionsWizard pcW = null;

        try
        {
            pcW = PersonalCollectionsWizard.getPersonalCollectionsWizard(pCI, option);
            // pcW stays null if the wizard throws. The exception is only printed and logged.
            pcW.setParentGroupWorkspace(this);
        }
        catch (InsightWizardException exc)
        {
            exc.printStackTrace();
            debugOut(exc.getMessage(), 3);
        }
    }// end method, launchPersonalCollectionsWizard

    /** Opens a PCMW with the selected GroupThumbnails. */
    protected void editPersonalCollection()
    {
        TrinityCollectionInfo pCI = CollectionConfiguration.getFirstSelectedCollection();
        PersonalCollectionMainWindow pwm = null;
        GroupWindow gw = (GroupWindow)groupWindowManager.getActiveWindow();

        if(pCI != null && gw != null)
        {
            // The main window receives the active group's current selection before it is brought
            // to the front.
            pwm = PersonalCollectionMainWindow.getPCMainWindow(pCI, false);
            pwm.setParentGroupWorkspace(this);
            pwm.setSelectedGroupThumbnails(gw.getSelectionVector()); // Lets the window know about selected GroupThumbnails
            pwm.toFront();
        }//..end if no null objects
    }//..end editPersonalCollection();

    /** @return the current editorWindow, if there is one. */
    public EditorWindow getEditorWindow()
    {
        return (editorWindow);
    }//..end getEditorWindow()

    /**
     * @return Whether the editor window can be opened, based on collection settings, whether
     * an editor window is already open, and the active group window.
     */
    public boolean canEditorWindowOpen()
    {
        // The editor can open only with the object-editing privilege, server support, exactly one
        // non-virtual collection selected, and no editor already open. The active group window
        // must also be read-only.
        boolean canOpen =
            CollectionConfiguration.OBJECT_EDITOR_PRIV &&
            insight.serverSupportsObjectEditing() &&
            CollectionConfiguration.SELECTED_COLLECTIONS.size() == 1 &&
            !(CollectionConfiguration.SELECTED_COLLECTIONS.firstElement() instanceof VirtualCollectionInfo) &&
            (editorWindow == null || editorWindow.isClosed());

        if(canOpen)
        {
            GroupWindow gw = (GroupWindow)groupWindowManager.getActiveWindow();
            canOpen = gw != null && gw.isReadOnly();
        }

        return canOpen;
    }//..end canEditorWindowOpen()

    /** Launches an object editor dialog with the selected GroupThumbnails. */
    protected void editObjects()
    {
        gMenu.deselectMenus();
        GroupWindow gw = (GroupWindow)groupWindowManager.getActiveWindow();
        if(canEditorWindowOpen() && gw != null)
        {
            editorWindow = new EditorWindow(gw);
            groupWindowManager.setActiveWindow(gw);
        }//..end if there is a gw able to define the selected things to edit
    }//..end editObjects()

    /** Called to bring the single existing instance of the editor to the front, should it exist. */
    protected void editSwitchToEditor()
    {
        gMenu.deselectMenus();
        if(editorWindow != null && editorWindow.isVisible()) editorWindow.toFront();
    }//..end editSwitchToEditor()

    /** Called by the EditorWindow when it has closed. */
    public void editorWindowClosed(EditorWindow ew)
    {
        if(editorWindow == ew)
        {
            // Setting the active window again refreshes the menus once the current editor closes.
            // A stale editor closing is ignored.
            groupWindowManager.setActiveWindow(groupWindowManager.getActiveWindow());
        }//..end if within the expected life span of the current editorWindow
    }//..end editorWindowClosed()

    /**
     * @return Whether the current group has presentations.
     */
    protected boolean currentGroupHasPresentations()
    {
        GroupWindow gw = (GroupWindow)groupWindowManager.getActiveWindow();

        if(gw != null) return gw.hasPresentations();
        else return false;
    }//..end currentGroupHasPresentations()

    /** Creates a new presentation from the images of the active group. */
    protected void createPresentation()
    {
        GroupWindow gw = (GroupWindow)groupWindowManager.getActiveWindow();

        if(gw != null)
        {
            gMenu.menuReturn();

            MultiGroupInformation mgi = gw.getMultiGroupInfo();
            ImageSeries is = createNewImageSeries(mgi);

            // Presentations are built only from single-page images of media type 1. A group with
            // none of these gets the failure dialog instead.
            if(!is.getSlideVector().isEmpty())
            {
                // Slides are there, let's construct the presentation
                Presentation pres = insight.getInsightMediaWorkspace().addPresentation(mgi, is, gw);
                gw.addOpenPresentation(pres);
                pres.changed();
            }
            else
            {
                // No slides could be assembled

                debugOut("Failed to create presentation for group " + gw.getGroupName() + ". No slides assembled.");

                if(InsightConstants.USE_RESOURCE_BUNDLE)
                {
                    ResourceBundleString[] rbsLineFive = { new KeyString("T_NO_SLIDES_COULD_BE_ASSEMBLED"),
                                                           new ValueString("'" + gw.getGroupName() + "'.\n") };

                    ResourceBundleString[] rbsTitleBar = { new KeyString("T_PRESENTATION_CREATION_FAILED_TITLE_BAR") };
                    LocaleAwareJDialog.showConfirmDialog( insight.getMediaWorkspace().getFrame(),
                                                          rbsLineFive,
                                                          rbsTitleBar,
                                                          LocaleAwareJDialog.OK_OPTION,
                                                          JOptionPane.WARNING_MESSAGE );
                }
                else
                {
                    String reason = "No slides could be assembled for the presentation of group '" + gw.getGroupName() + "'.";

                    JOptionPane.showMessageDialog(insight.getMediaWorkspace().getFrame(),
                                                  reason,
                                                  "Presentation Creation Failed",
                                                  JOptionPane.WARNING_MESSAGE);

                }//..end if/else not using resource bundles

            }//..end if/else there are no slides for the presentation
            groupWindowManager.setActiveWindow(gw);
        }//..end if group window is not null

        gMenu.deselectMenus();
    }//..end createPresentation()

    /** Builds a new ImageSeries. */
    protected ImageSeries createNewImageSeries(MultiGroupInformation mgi)
    {
        ImageSeries series = new ImageSeries(mgi.getImageGroupFile().getUniqueImageSeriesName(), 0);
        Vector slides = series.getSlideVector();

        InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
        Vector igis = client.getImagesInGroup(mgi.getGroupInfos(), groupWindowManager.getActiveWindow().getSortFields());
        client.closeConnections();

        debugOut("constructNewImageSeries(), imagesInGroup count: " + (igis == null ? 0 : igis.size()));

        int width = insight.getMediaWorkspace().getDesktop().getWidth();
        int height = insight.getMediaWorkspace().getDesktop().getHeight();

        // igis is dereferenced here without a null check. Only single-page images of media type 1
        // become slides, and the slide size comes from the first image file.
        for(int i = 0; i < igis.size(); i++)
        {
            ImageInGroup iig = (ImageInGroup)igis.elementAt(i);
            if(iig.getMediaType() == 1 && !iig.isMultipage())
            {
                try
                {
                    //The slide view size is the image's size translated to virtual coordinates.
                    Dimension sizeInFile = ((ImageFile)iig.imageFiles.elementAt(0)).imageSize;
                    int slideViewW = PresentationImageViewer.translateToVirtual(sizeInFile.width, width);
                    int slideViewH = PresentationImageViewer.translateToVirtual(sizeInFile.height, height);

                    ImageSeriesSlide iss = new ImageSeriesSlide(0,
                                                                iig.getObjectID(),
                                                                iig.getImageID(),
                                                                iig,
                                                                CollectionConfiguration.DEFAULT_VIEW_RESOLUTION,
                                                                null,
                                                                null,
                                                                new Dimension(slideViewW, slideViewH),
                                                                true,
                                                                0,
                                                                iig,
                                                                true,
                                                                false);

                    slides.addElement(iss);
                }
                catch(Exception e) { debugOut("Exception while constructing ISS, exc: " + e); }
            }
        }

        series.setReadOnly(false);

        return (series);
    }//..end createNewImageSeries()

    /** Plays the selected presentation of the active group. */
    public void playPresentation()
    {
        GroupWindow gw = (GroupWindow)groupWindowManager.getActiveWindow();

        if(gw != null && gw.hasPresentations())
        {
            PresentationGroupThumbnail p = gw.getSelectedPresentation();
            playPresentation(p);
        }
    }//..end playPresentation()

    /** Plays a GroupWindow's presentation.*/
    public void playPresentation(PresentationGroupThumbnail p)
    {
        editPresentation(true, p);
    }//..end playPresentation()

    /** Edits the selected presentation of the active group. */
    public void editPresentation()
    {
        GroupWindow gw = (GroupWindow)groupWindowManager.getActiveWindow();

        if(gw != null && gw.hasPresentations())
        {
            PresentationGroupThumbnail p = gw.getSelectedPresentation();
            editPresentation(p);
        }
    }//..end editPresentation()

    /** Edits a GroupWindow's presentation. */
    protected void editPresentation(PresentationGroupThumbnail p)
    {
        editPresentation(false, p);
    }//..end editPresentation()

    /** Loads and opens a presentation. */
    protected void editPresentation(boolean playOnly, PresentationGroupThumbnail p)
    {
        if( p != null )
        {
            GroupWindow gw = p.getGroupWindow();
            Presentation presentation = gw.getOpenPresentation(p.getSeriesName());
            boolean load = true;

            if(presentation != null)
            {
                // If the presentation is already open in the requested mode, it is only brought to
                // the front. If it is open in the other mode, it is closed and loaded again.
                if(playOnly == presentation.isReadOnly())
                {
                    gMenu.menuReturn();
                    presentation.setActive(true);
                    load = false;
                }//..end if the requested mode is the open frame mode
                else presentation.closePresentation();
            }//..end if presentation is already open

            if(load)
            {
                String reason = "";
                ResourceBundleString[] rbs = null;

                gMenu.deselectMenus();

                if(InsightConstants.USE_RESOURCE_BUNDLE)
                {
                    updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_LOADING_PRESENTATION"), new ValueString("...") });
                }
                else updateStatusMessage("Loading presentation...");

                gMenu.menuReturn();
                gMenu.deselectMenus();

                int width = insight.getMediaWorkspace().getDesktop().getWidth();
                int height = insight.getMediaWorkspace().getDesktop().getHeight();

                MultiGroupInformation mgi = gw.getMultiGroupInfo();

                ImageSeries series = p.getImageSeries(playOnly);

                if(series != null)
                {
                    int seriesID = series.getImageSeriesID();

                    InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
                    Vector igis = client.getImagesInGroup(mgi.getGroupInfos(), gw.getSortFields());
                    client.closeConnections();

                    ImageInGroup[] imagesInGroup = new ImageInGroup[igis.size()];
                    igis.copyInto(imagesInGroup);

                    ImageSeriesSlide slide = null;
                    Vector slides = series.getSlideVector();

                    for(int i = 0; i < imagesInGroup.length; ++i)
                    {
                        if(imagesInGroup[i].getMediaType() == 1 && !imagesInGroup[i].isMultipage())
                        {
                            boolean hasSlide = false;
                            long objectID = imagesInGroup[i].getObjectID();
                            long imageID = imagesInGroup[i].getImageID();

                            for(int j = 0; j < slides.size(); ++j)
                            {
                                slide = (ImageSeriesSlide)slides.elementAt(j);

                                if(slide.getInstitutionID() == null)
                                    slide.setInstitutionID(CollectionConfiguration.getInstitutionID(slide.getCollectionID()));

                                //If the slide has an objectID, it should match.
                                if((slide.getObjectID() == 0 || (slide.getObjectID() == objectID)) && slide.getImageID() == imageID && CollectionKeyDistributor.keysAgree(slide, imagesInGroup[i]))
                                {
                                    if(slide.getObjectID() == 0) slide.setObjectID(objectID);
                                    slide.setImageDetails(imagesInGroup[i]);
                                    hasSlide = true;
                                }//..end if this is slide for the iig
                            }//..end for j, do the slides

                            if(!hasSlide)
                            {
                                debugOut("IIG not found in slides: " + imagesInGroup[i]);

                                Dimension sizeInFile = ((ImageFile)imagesInGroup[i].imageFiles.elementAt(0)).imageSize;
                                int slideViewW = PresentationImageViewer.translateToVirtual(sizeInFile.width, width);
                                int slideViewH = PresentationImageViewer.translateToVirtual(sizeInFile.height, height);

                                slides.addElement(new ImageSeriesSlide(seriesID,
                                                                       objectID,
                                                                       imageID,
                                                                       imagesInGroup[i],
                                                                       CollectionConfiguration.DEFAULT_VIEW_RESOLUTION,
                                                                       null,
                                                                       null,
                                                                       new Dimension(slideViewW, slideViewH),
                                                                       true,
                                                                       0,
                                                                       imagesInGroup[i],
                                                                       true,
                                                                       false));
                            }//..end if the igi was not found
                        }//..end if this is a simple image
                    }//..end for i, do the igis

                    ImageSeriesSlide slides2[] = new ImageSeriesSlide[slides.size()];
                    slides.copyInto(slides2);

                    for(int i = 0; i < slides2.length; ++i)
                    {
                        boolean hasSlide = false;

                        // Slides without image details skip the search, so they are always
                        // removed. The loop runs over a copy because the live vector is changed
                        // inside it.
                        for(int j = 0; slides2[i].getImageDetails() != null && j < imagesInGroup.length; ++j)
                        {
                            if(slides2[i].getImageID() == imagesInGroup[j].getImageID() && CollectionKeyDistributor.keysAgree(slides2[i], imagesInGroup[j]))
                            {
                                hasSlide = true;
                                break;
                            }//..end if this slide is okay
                        }//..end for j, do the igi array

                        if(!hasSlide)
                        {
                            debugOut("Slide not found in images in group or image details missing: " + slides2[i]);
                            slides.removeElement(slides2[i]);
                        }//..end if this slide has no iig
                    }//..end for i, do the slides

                    if( !slides.isEmpty() )
                    {
                        //>> Set up the new presentation :
                        series.setReadOnly(playOnly);
                        gw.addOpenPresentation(
                            insight.getInsightMediaWorkspace().addPresentation(mgi, series, gw) );
                        groupWindowManager.setActiveWindow(gw);
                        //<<
                    }
                    else
                    {
                        debugOut("No slides assembled for the presentation: " +
                                                p.getSeriesName() + " of group " + gw.getGroupName());

                        reason =  "Presentation " + p.getSeriesName() +
                                  " of group " + gw.getGroupName() + " failed to load. " +
                                  "No valid slides were found.";

                        rbs = new ResourceBundleString[] { new KeyString("T_PRESENTATION"),
                                                           new KeyString("T_SPACE_CHAR"),
                                                           new ValueString("" + p.getSeriesName()),
                                                           new KeyString("T_SPACE_CHAR"),
                                                           new KeyString("T_OF_GROUP"),
                                                           new KeyString("T_SPACE_CHAR"),
                                                           new ValueString("" + gw.getGroupName()),
                                                           new KeyString("T_FAILED_TO_LOAD_SLIDES") };

                    }//..end if there are no valid slides for the presentation.
                }
                else
                {
                    debugOut("The image series for presentation: " + p.getSeriesName() +
                                            " of group " + gw.getGroupName() + " was not defined.");

                    reason =  "Presentation " + p.getSeriesName() +
                              " of group " + gw.getGroupName() + " failed to load. " +
                              "The presentation data was not found.";

                    rbs = new ResourceBundleString[] { new KeyString("T_PRESENTATION"),
                                                       new KeyString("T_SPACE_CHAR"),
                                                       new ValueString("" + p.getSeriesName()),
                                                       new KeyString("T_SPACE_CHAR"),
                                                       new KeyString("T_OF_GROUP"),
                                                       new KeyString("T_SPACE_CHAR"),
                                                       new ValueString("" + gw.getGroupName()),
                                                       new KeyString("T_FAILED_TO_LOAD_PRESENTATION") };

                }//..end if/else there was no series defined, not even an empty one.

                if(reason.length() > 0)
                {
                    if(InsightConstants.USE_RESOURCE_BUNDLE)
                    {
                        ResourceBundleString[] rbsTitleBar = { new KeyString("T_PRESENTATION_LOAD_FAILURE_TITLE_BAR") };
                        LocaleAwareJDialog.showConfirmDialog(
                            insight.getMediaWorkspace().getFrame(),
                            rbs,
                            rbsTitleBar,
                            LocaleAwareJDialog.OK_OPTION,
                            JOptionPane.WARNING_MESSAGE);
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(
                            insight.getMediaWorkspace().getFrame(),
                            reason,
                            "Presentation Load Failure",
                            JOptionPane.WARNING_MESSAGE);
                    }//..end if/else not using resource bundles
                }//..end if there is a reason why the presentation could not be loaded.
            }//..end if presentation should be loaded
        }//..end if presentation is not null

        gMenu.deselectMenus();
    }//..end editPresentation();

    /** Removes the selected presentation in the saving group from its group file and viewer. */
    protected void deletePresentation()
    {
        GroupWindow gw = (GroupWindow)groupWindowManager.getSavingWindow();
        // This acts on the saving window, not the active one. The series is removed from the group
        // file and the group is marked as changed.
        if(gw != null && gw.hasPresentations() && gw.getSelectedPresentation() != null)
        {
            PresentationGroupThumbnail pgt = gw.getSelectedPresentation();

            Presentation presentation = gw.getOpenPresentation(pgt.getSeriesName());
            if(presentation != null) presentation.closePresentation();

            ImageSeries is = pgt.getImageSeries();
            if(is != null)
            {
                String seriesName = is.getSeriesName();
                MultiGroupInformation mgi = gw.getMultiGroupInfo();
                mgi.getImageGroupFile().removeImageSeries(seriesName);

                gw.getGroupViewer().removeThumbnail(pgt);
                gw.removePresentationSelection(pgt);
                gw.setChanges(true);
                groupWindowManager.setActiveWindow(gw);
            }//..end if the series was found
        }//..end if there is a saving window
        gMenu.deselectMenus();
    }//..end deletePresentation()

    /** Creates a multi-view image from the selected images of the active group. */
    protected void createMultiviewImage()
    {
        if(InsightConstants.MULTI_VIEWS_ENABLED)
        {
            GroupWindow gw = (GroupWindow)groupWindowManager.getActiveWindow();

            if(gw != null && gw.getSelectionSize() > 0)
            {
                gMenu.menuReturn();

                // -1 is passed as the series ID for a new multi-view series.
                MultiviewImageSeries is = createNewMviSeries(-1, gw.getSelectionVector());
                insight.getInsightMediaWorkspace().addMultiviewImage(is, gw);
                groupWindowManager.setActiveWindow(gw);
            }//..end if group window is not null
        }//..end if mvis are enabled

        gMenu.deselectMenus();
    }//..end createMultiviewImage()

    /** Builds a new MultiviewImageSeries. */
    protected MultiviewImageSeries createNewMviSeries(int seriesID, Vector selections)
    {
        MultiviewImageSeries series = new MultiviewImageSeries(seriesID);
        Vector slides = series.getSlides();

        Vector igis = new Vector();
        ImageInGroup igi = null;
        GroupThumbnail gt = null;
        for(int i = 0; i < selections.size(); ++i)
        {
            gt = (GroupThumbnail)selections.elementAt(i);
            igis.addElement(new ImageInGroup(gt.getObjectID(), gt.getImageID(), gt.isMultipage(), gt, null));
        }//..end for i, do selections

        InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
        igis = client.getSelectedImagesInGroup(igis);
        client.closeConnections();

        for(int i = 0; i < igis.size(); ++i)
        {
            igi = (ImageInGroup)igis.elementAt(i);
            try
            {
                slides.addElement(new MultiviewImageSlide(igi.getObjectID(), igi.getImageID(), igi, igi));
            }
            catch(Exception e) { debugOut("Exception while constructing MVIS."); }
        }//..end for i, do the igis
        series.setReadOnly(false);

        return (series);
    }//..end createNewMviSeries()

    /** Plays a GroupWindow's multi-view image.*/
    public void playMultiviewImage(GroupThumbnail pgt)
    {
        editMultiviewImage(true, pgt);
    }//..end playMultiviewImage()

    /** Edits the selected multi-view images of the active group. */
    protected void editMultiviewImage()
    {
        boolean startedMsg = false;
        gMenu.deselectMenus();
        GroupWindow gw = (GroupWindow)groupWindowManager.getActiveWindow();
        if(gw != null && !gw.isSelectionEmpty())
        {
            Vector sel = gw.getSelectedMultiviewImages();
            GroupThumbnail gt = null;

            for(int i = 0; i < sel.size(); ++i)
            {
                gt = (GroupThumbnail)sel.elementAt(i);
                if(gt.isMultiview())
                {
                    if(!startedMsg)
                    {
                        gMenu.deselectMenus();
                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                        {
                            updateStatusMessage(new ResourceBundleString[]{ new KeyString("T_LOADING_MVI"), new ValueString("...") });
                        }
                        else updateStatusMessage("Loading multi-view image...");

                        gMenu.menuReturn();
                        gMenu.deselectMenus();
                    }

                    editMultiviewImage(false, gt);
                    startedMsg = true;
                }//..end if this thumbnail is a multi-view
            }//..end for i, do sel
        }//..end if there is an active window

        gMenu.deselectMenus();
    }//..end editMultiviewImage()

    /** Opens a multi-view image for playing or editing. */
    protected void editMultiviewImage(boolean isPlayer, GroupThumbnail gt)
    {
        insight.showWaitCursor(true);
        String reason = "";
        ResourceBundleString[] rbs = null;

        if(InsightConstants.MULTI_VIEWS_ENABLED && gt != null)
        {
            // An open multi-view image is closed first, so it is always reopened fresh.
            if(gt.isMultiviewImageOpen()) gt.getMultiviewImage().closeMultiviewImage();

            if(gt.isMultiview() && !gt.isMultiviewImageOpen())
            {
                InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
                Vector igis = null;
                GroupInformation gi = gt.getGroupInfo();
                MultiviewImageSeries mvis = null;

                debugOut("Finding MVI series from IGF.");
                debugOut("Searching for groupID: " + gi.getGroupID() + ", imageID : " + gt.getImageID() + ", instID: " + gt.getInstitutionID() + ", collID: " + gt.getCollectionID());

                mvis = gt.getGroupWindow().getMultiGroupInfo().getImageGroupFile().getMultiviewImage(gi.getGroupID(), gt.getObjectID(), gt.getImageID(), gt);
                if(mvis == null)
                {
                    mvis = client.getMultiviewImage(gi.getGroupID(), gt.getImageID(), gt);
                    if(mvis != null) gt.getGroupWindow().getMultiGroupInfo().getImageGroupFile().addMultiviewImage(mvis);
                }//..end if mvis is not here, then go to the server

                if(mvis != null)
                {
                    // For editing, the series is cloned, so changes do not touch the copy cached
                    // in the group file.
                    if(!isPlayer) { debugOut("Copying MviSeries for editing."); mvis = (MultiviewImageSeries)mvis.clone(); }

                    debugOut("MviSeries slide count: " + mvis.getSlides().size());

                    Vector sel = new Vector();
                    Vector slides = mvis.getSlides();

                    if(slides != null)
                    {
                        for(int i = 0; i < slides.size(); ++i)
                        {
                            MultiviewImageSlide mvis_s = (MultiviewImageSlide)slides.elementAt(i);
                            if(mvis_s.getImageDetails() == null)
                            {
                                sel.addElement(new ImageInGroup(mvis_s.getObjectID(), mvis_s.getImageID(), false, mvis_s, null));
                            }
                        }
                    }

                    if(!isPlayer && gt.getGroupWindow() != null && gt.getGroupWindow().getSelectionSize() > 0)
                    {
                        Vector selV = gt.getGroupWindow().getSelectionVector();
                        for(int i = 0; i < selV.size(); ++i)
                        {
                            GroupThumbnail selGT = (GroupThumbnail)selV.elementAt(i);
                            sel.addElement(new ImageInGroup(selGT.getObjectID(), selGT.getImageID(), selGT.isMultipage(), selGT, null));
                        }
                    }

                    igis = null;
                    // The server is asked only for slides without details and for the group
                    // window's current selection. With nothing to ask for, an empty list stands
                    // in, so the branch below still runs.
                    if(sel.size() > 0) igis = client.getSelectedImagesInGroup(sel);
                    else igis = new Vector(0);

                    if(igis != null)
                    {
                        ImageInGroup iig[] = new ImageInGroup[igis.size()];
                        igis.copyInto(iig);
                        sel = null; igis = null;

                        // Attach image details to the matching slides
                        MultiviewImageSlide mvis_s = null;

                        for(int i = 0; i < iig.length; ++i)
                        {
                            boolean foundSlide = false;
                            for(int j = 0; j < slides.size(); ++j)
                            {
                                mvis_s = (MultiviewImageSlide)slides.elementAt(j);

                                if(mvis_s.getInstitutionID() == null)
                                    mvis_s.setInstitutionID(CollectionConfiguration.getInstitutionID(mvis_s.getCollectionID()));

                                if(mvis_s.getObjectID() == iig[i].getObjectID() &&
                                   mvis_s.getImageID() == iig[i].getImageID() &&
                                   CollectionKeyDistributor.keysAgree(mvis_s, iig[i]))
                                {
                                    mvis_s.setImageDetails(iig[i]);
                                   foundSlide = true;
                                   break;
                                }//..end if IDs and keys agree
                            }//..end for j, do the slides

                            // Couldn't find slide, so add it now
                            if(!foundSlide)
                            {
                                debugOut(iig[i] + ", not found in slides, adding a new slide.");
                                try { slides.addElement(new MultiviewImageSlide(iig[i].getObjectID(), iig[i].getImageID(), iig[i], iig[i])); }catch(Exception e) { debugOut("Exception while constructing MVIS."); }
                            }
                        }//..end for i, do the iigs

                        // Remove any slides that no longer have image details
                        MultiviewImageSlide[] slides2 = new MultiviewImageSlide[slides.size()];
                        slides.copyInto(slides2);

                        // Slides still without details after matching are dropped from the series
                        // before it is opened.
                        for(int i = 0; i < slides2.length; ++i)
                        {
                            if(slides2[i].getImageDetails() == null)
                                mvis.removeSlide(slides2[i]);
                        }//..end for i, do the slides

                        mvis.setReadOnly(isPlayer);
                        gt.setMultiviewImage(insight.getInsightMediaWorkspace().addMultiviewImage(mvis, gt.getGroupWindow()));
                    }
                    else
                    {
                        debugOut("Error loading multi-view image " + gt.getImageID() +
                                                " of group " + gi.getGroupID() + ". The selected images were not defined.");

                        reason =  "Multi-view image " + gt.getImageID() +
                                  " could not be loaded. The selected image data was not found.";

                        rbs = new ResourceBundleString[]{ new KeyString("T_MVI"),
                                                          new KeyString("T_SPACE_CHAR"),
                                                          new ValueString("" + gt.getImageID()),
                                                          new KeyString("T_SPACE_CHAR"),
                                                          new KeyString("T_THE_SELECTED_IMAGES_NOT_DEFINED")};

                    }//..end if/else igis == null
                }
                else
                {
                    debugOut("Error loading multi-view image " + gt.getImageID() +
                                            " of group " + gi.getGroupID() + ". The multi-view series was not found.");

                    reason =  "Multi-view image " + gt.getImageID() +
                              " failed to load.  The multi-view data could not be found.";

                    rbs = new ResourceBundleString[]{ new KeyString("T_MVI"),
                                                      new KeyString("T_SPACE_CHAR"),
                                                      new ValueString("" + gt.getImageID()),
                                                      new KeyString("T_SPACE_CHAR"),
                                                      new KeyString("T_THE_SELECTED_IMAGES_NOT_FOUND")};

                }//..end if/else there was not mvis

                client.closeConnections();
            }//..end if the gt is a multi-view thumbnail
        }//..end if multi-view option is on
        insight.showWaitCursor(false);

        if(reason.length() > 0)
        {
            if(InsightConstants.USE_RESOURCE_BUNDLE)
            {
                ResourceBundleString rbsTitleBar[] = { new KeyString("T_MVI_LOAD_FAILURE_TITLE_BAR") };
                LocaleAwareJDialog.showConfirmDialog( insight.getMediaWorkspace().getFrame(),
                                                      rbs,
                                                      rbsTitleBar,
                                                      LocaleAwareJDialog.OK_OPTION,
                                                      JOptionPane.WARNING_MESSAGE );
            }
            else
            {
                JOptionPane.showMessageDialog( insight.getMediaWorkspace().getFrame(),
                                               reason,
                                               "Multi-view Image Load Failure",
                                               JOptionPane.WARNING_MESSAGE );
            }//..end if/else not using resource bundles
        }//..end if there is a reason why the mvi could not load
    }//..end editMultiviewImage()

    /**
     * Removes a multi-view image from a group, on the server, in the group file and in the group viewer.
     */
    protected void deleteMultiviewImage(GroupThumbnail gt, boolean removeTaggedGTs)
    {
        if(gt != null && gt.isMultiview())
        {
            if(gt.isMultiviewImageOpen()) gt.getMultiviewImage().closeMultiviewImage();

            InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, gt);
            client.removeMultiviewImage(gt.getGroupID(), gt.getObjectID(), gt.getImageID(), gt);
            client.closeConnections();

            gt.getGroupWindow().getMultiGroupInfo().getImageGroupFile().removeMultiviewImage(gt.getGroupID(), gt.getObjectID(), gt.getImageID(), gt);

            gt.multiview(false);
            gt.getGroupWindow().getGroupViewer().removeThumbnail(gt);
            gt.getGroupWindow().updateStatus();
            // Multi-view tagging is refreshed only when the caller asks for it with
            // removeTaggedGTs.
            if(removeTaggedGTs) gt.getGroupWindow().hasMultiviewImages(true);

            MultiGroupInformation.removeThumbnailCache(gt.getGroupInfo());
            gt.getGroupWindow().getMultiGroupInfo().clearThumbnailDistributions();
            // The group is marked as changed only when it is not read-only.
            gt.getGroupWindow().setChanges(!gt.getGroupWindow().isReadOnly());
        }//..end if there is a gt
    }//..end deleteMultiviewImage()

    /** Plays a GroupWindow's multi-page document. */
    public void playMultipageDocument(GroupThumbnail pgt)
    {
        editMultipageDocument(true, pgt);
    }//..end playMultipageDocument()

    /** Edits the selected multi-page documents of the active group. */
    protected void editMultipageDocument()
    {
        boolean startedMsg = false;
        gMenu.deselectMenus();

        GroupWindow gw = (GroupWindow)groupWindowManager.getActiveWindow();
        if(gw != null && !gw.isSelectionEmpty())
        {
            Vector sel = gw.getSelectedMultipageDocuments();
            GroupThumbnail gt = null;

            for(int i = 0; i < sel.size(); ++i)
            {
                gt = (GroupThumbnail)sel.elementAt(i);
                if(gt.isMultipage())
                {
                    if(!startedMsg)
                    {
                        gMenu.deselectMenus();

                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                        {
                            updateStatusMessage(new ResourceBundleString[]{new KeyString("T_LOADING_MPD"), new ValueString("...")});
                        }
                        else updateStatusMessage("Loading multi-page document...");

                        gMenu.menuReturn();
                        gMenu.deselectMenus();
                    }

                    editMultipageDocument(false, gt);
                    startedMsg = true;
                }//..end if this thumbnail is a multi-page document
            }//..end for i, do sel
        }//..end if there is an active window

        gMenu.deselectMenus();
    }//..end editMultipageDocument()

    /** Opens a multi-page document for playing or editing. */
    protected void editMultipageDocument(boolean isPlayer, GroupThumbnail gt)
    {
        String reason = "";
        ResourceBundleString[] rbs = null;

        if(InsightConstants.MULTI_PAGE_DOCUMENTS_ENABLED && gt != null && gt.isMultipage() &&
           !gt.isMultipageDocumentOpen())
        {
            InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
            Vector igis = null;
            GroupInformation gi = gt.getGroupInfo();
            MultipageDocumentSeries mpds = null;
            debugOut("Finding MPD series from IGF.");
            debugOut("Searching for groupID: " + gi.getGroupID() + ", imageID : " + gt.getImageID() + ", instID: " + gt.getInstitutionID() + ", collID: " + gt.getCollectionID());

            mpds = (MultipageDocumentSeries)gt.getGroupWindow().getMultiGroupInfo().getImageGroupFile().getMultipageDocument(gt.getObjectID(), gt.getImageID(), gt);
            if(mpds == null)
            {
                mpds = client.getMultipageDocument(gt);
            }//..end if the mpd must be downloaded from the server

            if(mpds != null)
            {
                // The series is added to the group file even when it was just read from it.
                gt.getGroupWindow().getMultiGroupInfo().getImageGroupFile().addMultipageDocument(mpds);
                debugOut("MpdSeries page count: " + mpds.getPages().size());

                // igis is always a non-null empty vector here, so the branch below that reports
                // undefined images never runs.
                igis = new Vector(0);

                if(igis != null)
                {
                    mpds.setReadOnly(isPlayer);
                    gt.setMultipageDocument(insight.getInsightMediaWorkspace().addMultipageDocument(mpds, gt.getGroupWindow()));
                }
                else
                {
                    debugOut("Error loading multi-page document " + gt.getImageID() +
                                            " of group " + gi.getGroupID() + ". The selected images were not defined.");

                    reason =  "Multi-page Document " + gt.getImageID() +
                              " could not be loaded. The selected image data was not found.";

                    rbs = new ResourceBundleString[]{ new KeyString("T_MPD"),
                                                      new KeyString("T_SPACE_CHAR"),
                                                      new ValueString("" + gt.getImageID()),
                                                      new KeyString("T_SPACE_CHAR"),
                                                      new KeyString("T_THE_SELECTED_IMAGES_NOT_DEFINED")};
                }//..end if/else igis == null
            }
            else
            {
                debugOut("Error loading multi-page document " + gt.getImageID() +
                                        " of group " + gi.getGroupID() + ". The multi-page document series was not found.");

                reason =  "Multi-page Document " + gt.getImageID() +
                          " failed to load.  The multi-page document data could not be found.";

                rbs = new ResourceBundleString[]{ new KeyString("T_MPD"),
                                                  new KeyString("T_SPACE_CHAR"),
                                                  new ValueString("" + gt.getImageID()),
                                                  new KeyString("T_SPACE_CHAR"),
                                                  new KeyString("T_THE_SELECTED_IMAGES_NOT_FOUND")};

            }//..end if/else there was no mpds

            client.closeConnections();
        }//..end if the gt is a multi-page thumbnail

        if(reason.length() > 0)
        {
            if(InsightConstants.USE_RESOURCE_BUNDLE)
            {
                ResourceBundleString rbsTitleBar[] = { new KeyString("T_MPD_LOAD_FAILURE_TITLE_BAR") };
                LocaleAwareJDialog.showConfirmDialog( insight.getMediaWorkspace().getFrame(),
                                                      rbs,
                                                      rbsTitleBar,
                                                      LocaleAwareJDialog.OK_OPTION,
                                                      JOptionPane.WARNING_MESSAGE );
            }
            else
            {
                JOptionPane.showMessageDialog( insight.getMediaWorkspace().getFrame(),
                                               reason,
                                               "Multi-page Document Load Failure",
                                               JOptionPane.WARNING_MESSAGE );
            }//..end if/else not using resource bundles
        }//..end if there is a reason why the mpd could not load
    }//..end editMultipageDocument()

    /**
     * Updates the data shown by the menu.
     */
    public void updateData()
    {
        updateData(null);
    }//..end updateData()

    /**
     * Updates the data shown by the menu.
     * @param gt The thumbnail passed on to the menu.
     */
    public void updateData(GroupThumbnail gt)
    {
        gMenu.updateData(gt);
    }

    /** Returns the current thumbnail whose data is being edited. */
    public GroupThumbnail getCurrentThumbnail()
    {
        return gMenu.getCurrentThumbnail();
    }//..end getCurrentThumbnail()

    /**
     * Adds a HierarchyContainer object to the GroupWorkspace GUI for use with hierarchies.
     * Caches the current hierarchy name associated with the interface, then lays out the new interface.
     *
     * @param fm The FieldMapping for the corresponding hierarchy search field to add.
     * @param smh The class using the hierarchy interface.
     */
    protected void addHierarchyInterface(FieldMapping fm, SearchMenuHandler smh)
    {
        groupWindowManager.minimizeWindows();

        // Now see what needs to be created in the hierarchy area:
        Rectangle rect = groupWindowManager.getAvailableWindowArea();
        currentHierarchyName = fm.getHierarchyName();

        hierarchyPanel = new HierarchyContainer(smh, currentHierarchyName, fm.getHierarchyMode());

        hierarchyPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        hierarchyPanel.setOpaque(true);
        hierarchyPanel.setBounds(rect);
        hierarchyPanel.doLayout();

        add(hierarchyPanel);
        hierarchyPanel.repaint();
    }//..end addHierarchyInterface()

    /**
     * Clears the GUI from the hierarchy components, and
     * then restores the group windows.
     */
    protected void removeHierarchyInterface()
    {
        // hierarchyPanel keeps its last value after removal, so doLayout() keeps giving bounds to
        // the detached panel.
        hierarchyPanel.removeAll();
        remove(hierarchyPanel);

        groupWindowManager.restoreWindows();

        repaint();
    }//..end removeHierarchyInterface()

    /**
     * Constructs a resizable data window for the given thumbnail and shows it inside
     * a GroupWorkspaceCover over the workspace.
     */
    protected void showResizableDataWindow(GroupThumbnail gt)
    {
        if(gt != null && !isDataWindowOpen())
        {
            resizableDataWindow = new ResizableDataWindow(gt.getObjectID(), gt.getImageID(), -1,
                                                          gt.getInstitutionID(), gt.getCollectionID(), gt.getVCID(),
                                                          gt.getThumbnailLocale(),
                                                          ImageViewer.generateMiniThumbnailImage(gt.getThumbnailImage()), this);
            resizableDataWindow.addWindowListener(this);
            // The first opening places the window at 320,200. Later openings reuse the bounds
            // saved in windowClosing().
            if(dataWindowBounds == null) resizableDataWindow.setLocation(new Point(320, 200));
            else resizableDataWindow.setBounds(dataWindowBounds);

            resizableDataWindow.doLayout();
            resizableDataWindow.setVisible(true);

            // The cover is rebuilt every time. It is added at index 0 and given the full content
            // pane size, so it lies over the whole workspace.
            if(gwCover != null) gwCover.removeAll();

            gwCover = new GroupWorkspaceCover(this, resizableDataWindow);
            gwCover.setVisible(true);
            gwCover.add(resizableDataWindow);
            gwCover.setBounds(0, 0, getContentPane().getWidth(), getContentPane().getHeight());
            gwCover.doLayout();
            add(gwCover, 0);
            repaint();
            dataWindowOpen = true;
        }//..end if window is being opened
    }//..end showResizableDataWindow()

    /**
     * @return Whether the resizable data window is open.
     */
    protected boolean isDataWindowOpen()
    {
        return( resizableDataWindow != null && dataWindowOpen );
    }//..end isDataWindowOpen()

    /**
     * Process a window closing signal from windows like ResizableDataWindow.
     * @return true
     */
    public boolean windowClosing(InsightInternalWindow w)
    {
        // The bounds are saved so the next data window opens in the same place.
        dataWindowBounds = w.getBounds();
        dataWindowOpen = false;

        if(gwCover != null)
        {
            remove(gwCover);
            repaint();
        }//..end if the cover is not null

        return true;
    }//..end windowClosing()

    //**************************************
    //Listener methods
    //**************************************

    /**
     * Takes the command from a CommandTimer or the action command and passes it to respondToAction().
    */
    public void actionPerformed(ActionEvent e)
    {
        String cmdStr = "";

        if(e.getSource() instanceof CommandTimer)
            cmdStr = ((CommandTimer) e.getSource()).getCommand();
        else cmdStr = e.getActionCommand();

        respondToAction(cmdStr);
    }//..end actionPerformed()

    /**
     * Handles a command string.
     */
    public void respondToAction(String cmdStr)
    {
        debugOut("Received action: " + cmdStr);
        insight.showWaitCursor(true);

        //Close any open media player.
        gMenu.removeMediaPlayer();

        // The wait cursor is shown around every command. Any open media player is removed before
        // the command is dispatched.
        if(cmdStr.equals(CMD_INITIAL_ACTIVITY))
            performInitialActivity();
        else if(cmdStr.equals("cancel"))
            gMenu.deselectMenus();
        else gMenu.respondToAction(cmdStr);

        insight.showWaitCursor(false);
    }//..end respondToAction(String)

    public void mousePressed(MouseEvent me) { }
    public void mouseClicked(MouseEvent me) { }

    /** If the event source is a button that is not selected, its border is painted. */
    public void mouseEntered(MouseEvent me)
    {
        if(me.getSource() instanceof JButton)
        {
            JButton button = (JButton)me.getSource();
            if(!button.isSelected() && button.isEnabled()) button.setBorderPainted(true);
        }//..end if event source is a button
    }//..end mouseEntered()

    /** If the event source is a button that is not selected, its border is no longer painted. */
    public void mouseExited(MouseEvent me)
    {
        if(me.getSource() instanceof JButton)
        {
            JButton button = (JButton)me.getSource();
            if(!button.isSelected() && button.isEnabled()) button.setBorderPainted(false);
        }//..end if event source is a button
    }//.end mouseExited()

    /** Removes the drag icon when a drag is in progress. */
    public void mouseReleased(MouseEvent me)
    {
        // v is never used. The drag icon is removed, but the drag state is kept until endDrag()
        // runs.
        if(Insight.isDragVectorUsed)
        {
            Vector v = Insight.dragVector;
            remove(dragIcon);
            repaint();
        }
    }//..end mouseReleased()

    /** Ends any drag when the mouse moves without a button pressed. */
    public void mouseMoved(MouseEvent me)
    {
        endDrag();
    }//..end mouseMoved()

    /**
     * Moves the drag icon with the mouse, showing whether the group viewer under the mouse accepts the drop.
     */
    public void mouseDragged(MouseEvent me)
    {
        if(Insight.isDragVectorUsed)
        {
            // The drag icon is positioned in content pane coordinates, 2 pixels right of and 12
            // pixels below the pointer.
            Point p = SwingUtilities.convertPoint((Component)me.getSource(), me.getX(), me.getY(), getContentPane());
            GroupViewer topViewer = groupWindowManager.getGroupViewerAtPoint(p.x, p.y);

            // A drop is refused over empty space, over the viewer the drag started from, and over
            // a read-only group window.
            if(topViewer == null || topViewer == Insight.dragInitiator || topViewer.getParentWindow().isReadOnly())
            {
                if(Insight.dragVector.size() > 1) dragIcon.setIcon(DRAG_ICON_MULTIPLE_NO);
                else dragIcon.setIcon(DRAG_ICON_NO);
            }
            else
            {
                if(Insight.dragVector.size() > 1) dragIcon.setIcon(DRAG_ICON_MULTIPLE_OKAY);
                else dragIcon.setIcon(DRAG_ICON_OKAY);
            }//..end if/else its okay to drop the drag over the droptarget

            p.x += 2;
            p.y += 12;

            add(dragIcon);
            dragIcon.setSize(dragIcon.getPreferredSize());
            dragIcon.setLocation(p);
        }//..end If isDragVectorUsed
    }//..end mouseDragged()

    /** Puts the form in drag mode */
    public void startDrag(Component comp)
    {
        enableGlassPanel(true);
        glassPanel.add(comp);
    }//..end startDrag()

    /** Making sure to clear the form of the drag mode and icon. */
    public void endDrag()
    {
        enableGlassPanel(false);
        glassPanel.removeAll();

        // The drag state is cleared only when a drag vector was in use, so endDrag() can be called
        // on every mouse move.
        if(Insight.isDragVectorUsed)
        {
            Insight.dragVector.removeAllElements();
            Insight.isDragVectorUsed = false;
            remove(dragIcon);
            repaint();
        }
    }//..end endDrag()

    /** Scrolls the active group viewer with the up and down keys. */
    public void keyPressed(KeyEvent e) {
        // Scroll with the up or down key
        GroupWindow gw = groupWindowManager.getActiveWindow();
        if( gw != null ) {
            GroupViewer gv = gw.getGroupViewer();
            if( gv != null ) {
                if ( e.getKeyCode() == KeyEvent.VK_DOWN ) {
                    gv.nudgeDown();
                    e.consume();
                }
                else if ( e.getKeyCode() == KeyEvent.VK_UP ) {
                    gv.nudgeUp();
                    e.consume();
                }
            }
        }
    }

    /** Keyboard shortcuts for the menus and group actions. */
    public void keyReleased(KeyEvent e)
    {
        // The shortcuts act on key release and need no modifier, except Ctrl+B and Ctrl+F5. X
        // closes the group only when Ctrl is not held.
        if(e.getKeyCode() == KeyEvent.VK_A) showAll();
        else if(e.getKeyCode() == KeyEvent.VK_L) showSelected();
        else if(e.getKeyCode() == KeyEvent.VK_N) selectNone();
        else if(e.getKeyCode() == KeyEvent.VK_M) selectAllVisible();
        else if(e.getKeyCode() == KeyEvent.VK_DELETE) gMenu.editDelete();
        else if(e.getKeyCode() == KeyEvent.VK_B)
        {
            if(e.isControlDown()) BugTool.reportBug();
        }
        else if(e.getKeyCode() == KeyEvent.VK_F) gMenu.getFileMenuButton().doClick();
        else if(e.getKeyCode() == KeyEvent.VK_E) gMenu.getEditMenuButton().doClick();
        else if(e.getKeyCode() == KeyEvent.VK_G) gMenu.getGroupMenuButton().doClick();
        else if(e.getKeyCode() == KeyEvent.VK_D) gMenu.getDataMenuButton().doClick();
        else if(e.getKeyCode() == KeyEvent.VK_S) gMenu.getSearchMenuButton().doClick();
        else if(e.getKeyCode() == KeyEvent.VK_P) gMenu.getPrintMenuButton().doClick();
        else if(e.getKeyCode() == KeyEvent.VK_R) gMenu.getReturnMenuButton().doClick();
        else if(e.getKeyCode() == KeyEvent.VK_H) gMenu.getHelpMenuButton().doClick();
        else if(e.getKeyCode() == KeyEvent.VK_ESCAPE) gMenu.deselectMenus();
        else if(e.getKeyCode() == KeyEvent.VK_F5)
        {
            if(e.isControlDown())
            {
                InsightResourceBundleManager.getInstance().reloadLocale();
            }
        }
        else if(e.getKeyCode() == KeyEvent.VK_X && !e.isControlDown())
        {
            // Close Group
            GroupWindow gw = groupWindowManager.getActiveWindow();
            if( gw!=null ) gw.closeButtonPressed();
        }
        // Letters A to Z are consumed after they are handled, so no other listener acts on them.
        consumeKeyEvent(e);
    }

    public void keyTyped(KeyEvent e)
    {

    }//..end keyTyped()

    //**************************************
    // Menu Support Methods
    //**************************************

    /** @return a small submenu button. */
    public JButton createSmallSubMenuButton(String name, String command)
    {
        return (GroupWorkspaceMenu.createSmallSubMenuButton(name, command, this));
    }//..end createSmallSubMenuButton(String, String)

    /**
     * Displays a message through the menuing area.
     */
    public void showMessage(String msg, String title, JButton b) { gMenu.showMessage(msg, title, b); }

    /**
     * Changes the status shown as the menu title.
     * @param message The status text.
     */
    protected void updateStatusMessage(String message)
    {
        gMenu.setMenuTitle(message, true);
    }//..end updateStatusMessage(String);

    /**
     * Changes the status shown as the menu title.
     * @param rbs The status as resource bundle strings.
     */
    protected void updateStatusMessage(ResourceBundleString[] rbs)
    {
        gMenu.setMenuTitle(rbs, true);
    }//..end updateStatusMessage(ResourceBundleString[]);

    /**
     * Shows a window that says that the user selected too many records to do some operations on.
     * @param selectedSize The size of the current image set.
     * @param limit The record limit for sorting and changing thumbnail labels.
     */
    protected void showRecordLimitExceededDialog(int selectedSize, int limit)
    {
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
            ResourceBundleString stringsA[] = {  new KeyString("T_CANNOT_CHANGE_LABELS_OR_SORT_1"),
                                                 new ValueString(" " + selectedSize + " "),
                                                 new KeyString("T_CANNOT_CHANGE_LABELS_OR_SORT_2"),
                                                 new ValueString(" " + limit + " "),
                                                 new KeyString("T_CANNOT_CHANGE_LABELS_OR_SORT_3"),
                                                 new ValueString("\n") };

            ResourceBundleString stringsB[] = { new KeyString("T_WARNING_TITLE_BAR") };
            LocaleAwareJDialog.showConfirmDialog( getFrame(),
                                                  stringsA,
                                                  stringsB,
                                                  LocaleAwareJDialog.OK_OPTION,
                                                  JOptionPane.WARNING_MESSAGE );
        }
        else
        {
            JOptionPane.showMessageDialog(getFrame(),
                                          "Current image set is " + selectedSize + " and exceeds the " + limit + " record limit for sorting images and changing thumbnail labels.",
                                          "Warning",
                                          JOptionPane.WARNING_MESSAGE);
        }//..end if/else not using resource bundles
    }//..end showRecordLimitExceededDialog()

    //**************************************
    // Content Pane Masking Methods
    //**************************************

    /** @return The main window's content pane. */
    public Container getContentPane() { return (getFrame().getContentPane()); }

    /** Sets the background color of the main window's content pane. */
    public void setBackground(Color c)
    {
        // Both lines set the same content pane.
        getFrame().getContentPane().setBackground(c);
        getContentPane().setBackground(c);
    }//..end setBackground(Color)

    /** Adds the component to the content pane at index 1. */
    protected void add(Component c) { add(c, 1); }

    /** Adds the component to the content pane at the index specified. */
    protected void add(Component c, int index) { getContentPane().add(c, index); }

    /** Removes the component from the content pane. */
    protected void remove(Component c) { getContentPane().remove(c); }

    /** Repaints the main window's content pane. */
    protected void repaint() { getFrame().getContentPane().repaint(); }
}//..end GroupWorkspace class
