/*
 * Shows a tree of collection servers and collections in which the user picks collections, then
 * confirms or cancels. The constructor sorts the given collection infos into server headers and
 * collection nodes, and opens user-server and server clients while it builds. It then installs a
 * filtering selection model and listeners for mouse, keys and expansion. The OK button, Enter and
 * double clicks lead to done(), which reports through the submit listener; Escape and the cancel
 * button go through cancel(). getCollections reads the selection from selectedNodes,
 * collectionNodes keeps one node per collection, and clientApp switches rendering, selection mode,
 * tree shape and click handling between the two client kinds.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.client.collectionmanagement.CollectionManagementCommandNode;
import com.talrabex.insight.client.lunametal.LunaMetalLookAndFeel;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.VirtualCollectionInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

// CollectionSelectionTreePanel: JPanel which contains a tree of collections
// and Select, Cancel buttons.
public class CollectionSelectionTreePanel extends JPanel implements KeyListener, TreeWillExpandListener, TreeExpansionListener
{
    /**
     * Pixel gap that doLayout and calculatePanelHeight put between the label, the scroller and the
     * buttons. It is also the label height when no resource bundle is used.
     */
    public static final int SPACING = 10;
    public static final List SERVERS_CONTACTED = new Vector();
    /**
     * Client kinds passed as clientAppType; each one picks the renderer, the selection mode, how
     * the tree is built and what clicks do. Any other value takes none of those branches.
     */
    public static final int CLIENT_APP_JVA = 0;
    public static final int CLIENT_APP_STUDIO = 1;

//-----------------------------------------------------------------------------------
    /**
     *	Output a debug string.
     *	<BR><BR>
     *	@param		msg		The string to debug out
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }

//-----------------------------------------------------------------------------------
    /**
     *	Output a debug string.
     *	<BR><BR>
     *	@param		msg			The string to debug out
     *	@param 		debugLevel	The level at which to debug out.
     */
    public static void debugOut(String msg, int debugLevel)
    {
        // Each message gets the CSTreePanel prefix so its lines can be told apart in the shared
        // Debug output.
        Debug.debugOut("CSTreePanel: " + msg, debugLevel);
    }

//-----------------------------------------------------------------------------------
    /**
     * Shows the panel in a test window.
     */
    public static void main(String[] args)
    {
        // Test entry point: it raises the debug level and installs the look and feel, where a
        // failure is only logged and the window still opens. It then fetches the demo user's
        // collections from the user server and shows them in a JVA panel without a cancel listener
        // or launch commands.
        Debug.setDebugLevel(3);
        try {
            LunaMetalLookAndFeel.setLookAndFeel();
        } catch (Exception exc) {
            debugOut("Exception loading Luna look and feel:\n" + InsightUtilities.getStackTrace(exc));
        }
        LunaClientBase.USER_SERVER_ADDRESS = "userserver.example";
        InsightUserClient iuc = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);

        Vector collections = iuc.getAvailableCollections("demo_user", "demo_password");

        // The connection is closed before the panel is built; the panel opens its own clients
        // while it builds the tree.
        iuc.closeConnection();

        JFrame frame = new JFrame("TEST WINDOW");
        frame.getContentPane().setLayout(new BorderLayout(0, 0));
        // With a null cancel listener, cancel() does nothing, so Escape and the cancel button have
        // no effect in this test window.
        frame.getContentPane().add(new CollectionSelectionTreePanel(collections, null, false,
                                                                    CollectionSelectionTreePanel.CLIENT_APP_JVA),
                                   BorderLayout.CENTER);
        frame.setSize(600, 400);
        frame.show();
        frame.toFront();
    }

    protected JTree collectionTree;
    protected JLabel instructionLabel;
    protected JButton okButton;
    protected JButton cancelButton;
    protected JScrollPane collectionScroller;
    /**
     * Strings handed to the submit and cancel listeners; they stay empty until setSubmitCommand or
     * setCancelCommand is called.
     */
    protected String submitCommand = "";
    protected String cancelCommand = "";
    /**
     * The panel's own copy of the collections; checkAndAddTCI appends personal collections to it
     * as they are loaded.
     */
    protected Vector theCollections;
    /**
     * Registry of every collection node made by getTreeNode, so that one collection maps to one
     * node; it is created lazily on the first lookup.
     */
    protected List collectionNodes = null;
    protected CancelButtonListener cancelButtonListener = null;
    protected SubmitButtonListener submitButtonListener = null;
    protected SelectionAlteredListener selectionListener = null;
    protected boolean selectionMade = false;
    /**
     * Set when a command node is submitted and read back through getCollectionManagementCommand;
     * it stays null for plain collection selections.
     */
    protected CollectionManagementCommandNode commandExecuted = null;
    /**
     * Orders TrinityCollectionInfo and VirtualCollectionInfo by collection name and anything else
     * by toString, ignoring case. It must exist before createTreeNodes sorts.
     */
    protected Comparator tciNodeComparator = null;
    /**
     * Synchronized set of the nodes counted as selected. Iterating it must hold its lock, as
     * getCollections does, and setSelectedCollections walks a copy of it.
     */
    protected Set selectedNodes = Collections.synchronizedSet(new HashSet());

    //-------------------------------------------------------------------------------
    private boolean treeExpanding = false;
    /**
     * Set by treeExpanded and treeCollapsed and cleared by the next double click, which then does
     * nothing else. As a result, the double click that toggles a node open does not also submit
     * it.
     */
    private boolean expandedSinceLastDoubleClick = false;
    private final int clientApp;
    /**
     * Decides whether createTreeNodes adds command nodes under licensed personal collection
     * servers.
     */
    private boolean showLaunchCommands;

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - Class constructor
    //-------------------------------------------------------------------------------
    /**
     * Creates the panel showing the given collections in a tree.
     *
     * @param collections the collections to display
     * @param cancelButtonListener gets notified when the cancel button is pushed
     * @param showLaunchCommands whether collection management commands are shown
     * under personal collection servers
     * @param clientAppType CLIENT_APP_JVA or CLIENT_APP_STUDIO
     */
    public CollectionSelectionTreePanel(Vector collections, CancelButtonListener cancelButtonListener,
                                        boolean showLaunchCommands, int clientAppType)
    {

        // Null layout; the components are placed in doLayout()
        super(null);
        // Transparent, so the container's background shows around the label, the tree and the
        // buttons.
        super.setOpaque(false);
        clientApp = clientAppType;
        this.showLaunchCommands = showLaunchCommands;

        this.cancelButtonListener = cancelButtonListener;

        // A null list gives an empty tree. Otherwise the Vector is copied, so appends made by
        // checkAndAddTCI stay out of the caller's list.
        if (collections == null) {
            theCollections = new Vector();
        } else {
            theCollections = new Vector(collections);
        }

        // With the resource bundle, the label's text, font and height come from keys; otherwise
        // fixed text and a height of SPACING are used. Either way the label starts hidden, but
        // doLayout still reserves its height.
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            instructionLabel = new LocaleAwareJLabel(new KeyString("T_SELECT_COLLECTION_TO_VIEW_COLON"));
            ((LocaleAwareJLabel)instructionLabel).setFont("D_TEXT_FONT");
            instructionLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
            ((LocaleAwareJLabel)instructionLabel).setSize(instructionLabel.getPreferredSize().width,
                                                          "D_MENU_HEIGHT");
        } else {
            instructionLabel = new JLabel("Select the collection to view:");
            instructionLabel.setFont(CollectionConfiguration.TEXT_FONT);
            instructionLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
            instructionLabel.setSize(instructionLabel.getPreferredSize().width, SPACING);
        }
        instructionLabel.setVisible(false);

        // Example: infos named "beta" and "Alpha" compare through compareToIgnoreCase as alpha
        // before beta, so sorted lists read A to Z whatever the case. Tree nodes passed in fall
        // through to toString.
        tciNodeComparator = new Comparator() {
            public int compare(Object o1, Object o2)
            {
                String s1;
                if (o1 instanceof TrinityCollectionInfo) {
                    s1 = ((TrinityCollectionInfo)o1).getCollectionName();
                } else if (o1 instanceof VirtualCollectionInfo) {
                    s1 = ((VirtualCollectionInfo)o1).getCollectionName();
                } else {
                    s1 = o1.toString();
                }
                String s2;
                if (o2 instanceof TrinityCollectionInfo) {
                    s2 = ((TrinityCollectionInfo)o2).getCollectionName();
                } else if (o2 instanceof VirtualCollectionInfo) {
                    s2 = ((VirtualCollectionInfo)o2).getCollectionName();
                } else {
                    s2 = o2.toString();
                }
                return s1.compareToIgnoreCase(s2);
            }
        };

        // The root holds a localized label with a fallback text. It is hidden by
        // setRootVisible(false), so its children appear as top-level rows.
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(InsightResourceBundleManager.getInstance().getResourceString("T_COLLECTION_SERVERS",
                                                                                                                                   null,
                                                                                                                                   null,
                                                                                                                                   "Collection Servers"));
        // Gather the TrinityCollectionInfo or VirtualCollectionInfo nodes
        createTreeNodes(rootNode);

        // Only keep the selections accepted by getValidSelections
        DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel() {
            // Merges the current selection with the added paths, then lets getValidSelections drop
            // headers, command nodes and paths whose user-server locale differs from the reference
            // before storing the result. Example: with A (locale X) selected, adding B (locale Y)
            // keeps B, the later path, and drops A. Only addSelectionPaths is overridden, so paths
            // set through setSelectionPaths are not filtered here.
            public void addSelectionPaths(TreePath[] paths)
            {
                List selections = InsightUtilities.toVector(getSelectionPaths());
                // A null array adds nothing and leaves the current selection to be filtered again.
                for (int i = 0; paths != null && i < paths.length; i++) {
                    selections.add(paths[i]);
                }
                // Remove invalid TrinityCollectionInfo items
                super.setSelectionPaths((TreePath[])getValidSelections(selections).toArray(new TreePath[0]));
            }
        };

        // The renderer follows clientApp. Any other value keeps JTree's default renderer, and then
        // neither styling branch below applies.
        collectionTree = new JTree(rootNode);
        if (clientApp == CLIENT_APP_JVA) {
            collectionTree.setCellRenderer(new CollectionSelectionCellRenderer());
        } else if (clientApp == CLIENT_APP_STUDIO) {
            collectionTree.setCellRenderer(new StudioCollectionSelectionCellRenderer());
        }
        collectionTree.putClientProperty("JTree.lineStyle", "Angled");
        collectionTree.setVisible(true);
        // The root row is hidden and has no handle, so server headers show as top-level rows.
        // Selecting a path does not expand it by itself.
        collectionTree.setRootVisible(false);
        collectionTree.setShowsRootHandles(false);
        collectionTree.setExpandsSelectedPaths(false);
        collectionTree.setSelectionModel(selectionModel);

        // The Studio renderer is tested first, so it gets its styling even if it would also pass
        // the second test. Studio marks selected collections with HIGHLIGHT_COLOR, while JVA
        // paints selected collections in the background color and highlights only command nodes.
        if (collectionTree.getCellRenderer() instanceof StudioCollectionSelectionCellRenderer) {
            ((StudioCollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setFont(CollectionConfiguration.BUTTON_FONT);
            ((StudioCollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setTextNonSelectionColor(CollectionConfiguration.SPLASH_TEXT_COLOR);
            ((StudioCollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setBackgroundNonSelectionColor(CollectionConfiguration.SPLASH_BACKGROUND);
            ((StudioCollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setTextSelectionColor(CollectionConfiguration.SPLASH_TEXT_COLOR);
            ((StudioCollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setCollectionBackgroundSelectionColor(CollectionConfiguration.HIGHLIGHT_COLOR);
            ((StudioCollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setCollectionBorderSelectionColor(CollectionConfiguration.HIGHLIGHT_COLOR);
            ((StudioCollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setCommandBackgroundSelectionColor(CollectionConfiguration.HIGHLIGHT_COLOR);
            ((StudioCollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setCommandBorderSelectionColor(CollectionConfiguration.HIGHLIGHT_COLOR);
        } else if (collectionTree.getCellRenderer() instanceof CollectionSelectionCellRenderer) {
            ((CollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setFont(CollectionConfiguration.BUTTON_FONT);
            ((CollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setTextNonSelectionColor(CollectionConfiguration.SPLASH_TEXT_COLOR);
            ((CollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setBackgroundNonSelectionColor(CollectionConfiguration.SPLASH_BACKGROUND);
            ((CollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setTextSelectionColor(CollectionConfiguration.SPLASH_TEXT_COLOR);
            ((CollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setCollectionBackgroundSelectionColor(CollectionConfiguration.SPLASH_BACKGROUND);
            ((CollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setCollectionBorderSelectionColor(CollectionConfiguration.SPLASH_BACKGROUND);
            ((CollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setCommandBackgroundSelectionColor(CollectionConfiguration.HIGHLIGHT_COLOR);
            ((CollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setCommandBorderSelectionColor(CollectionConfiguration.HIGHLIGHT_COLOR);
        }

        collectionTree.setBackground(CollectionConfiguration.SPLASH_BACKGROUND);
        // JVA lets several rows, not necessarily adjacent, be selected at once; Studio allows one.
        if (clientApp == CLIENT_APP_JVA) {
            collectionTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        } else if (clientApp == CLIENT_APP_STUDIO) {
            collectionTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        }
        // The panel listens for expansion, to load personal collections and track toggles, and for
        // keys, to map Enter and Escape to the buttons.
        collectionTree.addTreeWillExpandListener(this);
        collectionTree.addTreeExpansionListener(this);
        collectionTree.addKeyListener(this);
        collectionTree.setBorder(new MatteBorder(3, 5, 5, 5, CollectionConfiguration.SPLASH_BACKGROUND));

        // Each listener owns a java.util.Timer whose background thread runs the delayed
        // single-click tasks. A double click cancels the timer and builds a new one, because a
        // cancelled Timer accepts no more tasks.
        MouseListener mouseListener = new MouseAdapter() {

            // this timer is for the single/double click clean-up
            Timer timer = new Timer();
            public void mouseClicked(MouseEvent e)
            {
                Point p = e.getPoint();

                // getClosestRowForLocation returns a row even for points beside or below the rows,
                // so the bounds test below decides whether a row was really hit.
                int selectedRow = collectionTree.getClosestRowForLocation(p.x, p.y);
                Rectangle rowBounds = collectionTree.getRowBounds(selectedRow);
                // path is used by both single and double clicks
                final TreePath path = collectionTree.getPathForRow(selectedRow);

                // A single click on a real row schedules the single-click action 250 ms later. A
                // second click within that time cancels it, so a double click never also runs the
                // single-click action.
                if ((e.getClickCount() == 1) && rowBounds.contains(p) && (path != null)) {

                    // The single-click action runs after a delay so that a
                    // following double click can cancel it
                    TimerTask singleClickTask =
                        new TimerTask() {
                            // The task fires on the Timer thread, so its work is passed to
                            // invokeLater and runs on the event thread, where the tree may be
                            // changed.
                            public void run()
                            {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run()
                                    {
                                        runSingleClick();
                                    }
                                });
                            }

                            private void runSingleClick()
                            {
                                // Single clicks on command nodes or on the root do nothing.
                                if (path.getLastPathComponent() instanceof CollectionSelectionTreeNode) {
                                    CollectionSelectionTreeNode selectedNode =
                                        (CollectionSelectionTreeNode)path.getLastPathComponent();
                                    // header of type 1: load its child collections
                                    if (clientApp == CLIENT_APP_JVA) {
                                        // JVA: a type 1 header first loads its personal
                                        // collections and waits for the load, so the expansion
                                        // below shows them. The node's selected flag is then
                                        // toggled; the node is expanded when the flag is turned
                                        // on, left as it is when turned off, and the selection
                                        // listener is told.
                                        if (selectedNode.isHeader() && (selectedNode.getType() == 1)) {
                                            loadPersonalCollections(selectedNode);
                                        }

                                        // toggle whether it is selected or not.
                                        boolean isSelected = !selectedNode.isSelected();
                                        selectedNode.setSelected(isSelected);
                                        // expand tree
                                        if (isSelected) {
                                            collectionTree.expandPath(path);
                                        }

                                        collectionTree.revalidate();
                                        collectionTree.repaint();

                                        selectionChanged();
                                    }
                                    // single click selects the collection
                                    else if (clientApp == CLIENT_APP_STUDIO) {
                                        // Studio: a single click on a collection makes it the only
                                        // selection and replaces any earlier one; a click on a
                                        // header does nothing here.
                                        if (!selectedNode.isHeader()) {
                                            // make the selected node become selected
                                            Vector selected = new Vector();
                                            selected.add(selectedNode.getTci());
                                            setSelectedCollections(selected);
                                        }
                                    }
                                }
                            }
                        };

                    // user clicks once, then wait 250 millis, if user clicks again, cancel
                    // this single-click task
                    timer.schedule(singleClickTask, 250);

                }
                // double clicked
                else if (e.getClickCount() == 2) {
                    // cancel any "singleClickTask" Tasks
                    timer.cancel();
                    // create a new timer
                    timer = new Timer();

                    // if previous event caused an expansion or contraction,
                    // don't do any "double click" action.
                    if (expandedSinceLastDoubleClick) {
                        // Since the last double click a node was expanded or collapsed, for
                        // example by JTree's own toggle on this double click. So this click only
                        // clears the flag. Example: double-clicking a closed header expands it and
                        // sets the flag, and the click returns here without submitting.
                        expandedSinceLastDoubleClick = false;
                        return;
                    }

                    // if user clicked on an item:
                    if (rowBounds.contains(p) && (path != null)) {
                        // Only a click that lands on a row acts; a third or later click in a burst
                        // matches neither branch and does nothing.
                        Object pathObj = path.getLastPathComponent();
                        if (pathObj instanceof CollectionManagementCommandNode) {
                            CollectionManagementCommandNode commandNode =
                                (CollectionManagementCommandNode)pathObj;
                            // The command node is recorded and done() runs. done() takes the
                            // command from the tree's current selection path and calls the submit
                            // listener without setting selectionMade.
                            debugOut("Excuting launch command");
                            commandExecuted = commandNode;
                            done();
                        } else if (pathObj instanceof CollectionSelectionTreeNode) {
                            // A collection node becomes the only selection and is submitted at
                            // once; headers are skipped, so their double click only toggles them.
                            if (!((CollectionSelectionTreeNode)pathObj).isHeader()) {
                                // make the selected node become selected
                                Vector selected = new Vector();
                                selected.add(((CollectionSelectionTreeNode)pathObj).getTci());
                                setSelectedCollections(selected);
                                done();
                            }
                        }
                    }
                }
            }

        };
        collectionTree.addMouseListener(mouseListener);

        // The scroller and its viewport are transparent, so the tree's own background shows, and
        // the vertical unit increment is set to SCROLL_SPEED_COEFFICIENT.
        collectionScroller = new JScrollPane(collectionTree);
        collectionScroller.setOpaque(false);
        collectionScroller.getViewport().setOpaque(false);
        collectionScroller.setBorder(new MatteBorder(1, 1, 1, 1,
                                                     CollectionConfiguration.WINDOW_BACKGROUND));
        collectionScroller.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

        // Both buttons are built the same way. The action commands OK and CANCEL are set on them,
        // but the listeners below call done() and cancel() directly.
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            okButton = createSmallSubMenuButton(new KeyString("T_SELECT"),
                                                "OK");
            cancelButton = createSmallSubMenuButton(new KeyString("T_CANCEL"),
                                                    "CANCEL");
        } else {
            okButton = createSmallSubMenuButton("select", "OK");
            cancelButton = createSmallSubMenuButton("cancel", "CANCEL");
        }

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                done();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        });



        //components to panel
        add(instructionLabel);
        // Under the null layout these children have no bounds until doLayout places them.
        add(collectionScroller);
        add(okButton);
        add(cancelButton);
    }

    /**
     * Fills the root from theCollections in three steps: sort each info into personal or
     * non-personal, place the non-personal ones, then add a header for each licensed personal
     * collection server. Virtual collections always count as non-personal;
     * personal-collection-server entries and personal collections go to the personal list.
     */
    private void createTreeNodes(DefaultMutableTreeNode rootNode)
    {

        List personalCollections = new Vector(0);
        List nonPersonalCollections = new Vector(0);
        // Each element is cast to TrinityCollectionInfo, so theCollections must hold only such
        // infos.
        for (int i = 0; (theCollections != null) && (i < theCollections.size()); i++) {
            TrinityCollectionInfo tci = (TrinityCollectionInfo)theCollections.get(i);
            if (tci instanceof VirtualCollectionInfo) {
                nonPersonalCollections.add(tci);
            } else if (tci.isUserServerPersonalCollectionServerType()) {
                personalCollections.add(tci);
            }
            else if (tci.isPersonalCollection()) {
                personalCollections.add(tci);
            } else {
                nonPersonalCollections.add(tci);
            }
        }

        DefaultMutableTreeNode pcParentNode = null;

        // Sorting before insertion fixes the order of the children, since nodes are appended in
        // list order.
        Collections.sort(nonPersonalCollections, tciNodeComparator);
        // JVA: every non-personal collection, virtual ones included, becomes a direct child of the
        // root, reusing any node already registered for it.
        if (clientApp == CLIENT_APP_JVA) {
            // Add collection nodes underneath the root node of the tree
            for (int i = 0; (nonPersonalCollections != null) && (i < nonPersonalCollections.size()); i++) {
                TrinityCollectionInfo tci = (TrinityCollectionInfo)nonPersonalCollections.get(i);
                CollectionSelectionTreeNode collectionNode = getTreeNode(tci, true);
                rootNode.add(collectionNode);
            }
        } else if (clientApp == CLIENT_APP_STUDIO) {
            // Studio: collections are grouped under master servers fetched from the user server.
            // If that connection fails, no master servers or non-personal collections appear. The
            // connection is closed either way.
            InsightUserClient iuc = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);
            if (iuc.isConnectionGood()) {

                // Get the master servers
                List masterServers = iuc.getMasterServerList(LunaClientBase.INSIGHT_USER);
                // TCI comparator will sort by name
                Collections.sort(masterServers, tciNodeComparator);
                List masterServerNodes = new ArrayList();
                for (Iterator it = masterServers.iterator(); it.hasNext();) {
                    // Each master server becomes a header holding two command nodes, type 2 then
                    // type 1. They are added before any collections, so the commands come first
                    // among its children.
                    TrinityCollectionInfo serverTCI = (TrinityCollectionInfo)it.next();
                    CollectionSelectionTreeNode masterServerNode =
                        new CollectionSelectionTreeNode(this, serverTCI, true);
                    rootNode.add(masterServerNode);
                    masterServerNodes.add(masterServerNode);
                    // Add the master server commands
                    masterServerNode.add(new CollectionManagementCommandNode(serverTCI, 2));
                    masterServerNode.add(new CollectionManagementCommandNode(serverTCI, 1));
                }
                // Now that they are all placed, add the collections to the proper nodes
                for (Iterator collIt = nonPersonalCollections.iterator(); collIt.hasNext();) {
                    try {
                        TrinityCollectionInfo collTCI = (TrinityCollectionInfo)collIt.next();
                        // A virtual collection is only placed if it has exactly one
                        // constituent, whose server address and port it takes over
                        if (collTCI instanceof VirtualCollectionInfo) {
                            // A virtual collection with exactly one constituent copies that
                            // constituent's address and port into its own info object and is then
                            // placed like a plain collection. With zero or several constituents it
                            // is left out of the Studio tree.
                            List constituents = ((VirtualCollectionInfo)collTCI).getCollections();
                            if ((constituents != null) && (constituents.size() == 1)) {
                                TrinityCollectionInfo tmp = (TrinityCollectionInfo)constituents.get(0);
                                collTCI.setServerAddress(tmp.getServerAddress());
                                collTCI.setServerPort(tmp.getServerPort());
                            } else {
                                continue;
                            }
                        }
                        // Addresses are compared after name resolution, so a host name and its IP
                        // literal match. The collection goes under the first master server whose
                        // resolved address and port both equal its own; with no match it is not
                        // shown, and a collection address that can't be resolved is skipped
                        // silently.
                        InetAddress collectionAddress = InetAddress.getByName(collTCI.getServerAddress());
                        for (Iterator serverIt = masterServerNodes.iterator(); serverIt.hasNext();) {
                            CollectionSelectionTreeNode serverNode = (CollectionSelectionTreeNode)serverIt
                                                                         .next();
                            InetAddress serverAddress = null;
                            try {
                                // A master server whose address can't be resolved is passed over
                                // for this collection only; the lookup is repeated for every
                                // collection.
                                serverAddress = InetAddress.getByName(serverNode.getTci().getServerAddress());
                            } catch (UnknownHostException e) {
                                debugOut("Unknown host: " + e.getMessage());
                                continue;
                            }
                            if (collectionAddress.equals(serverAddress) &&
                                (serverNode.getTci().getServerPort() == collTCI.getServerPort())) {
                                CollectionSelectionTreeNode collectionNode = getTreeNode(collTCI, true);
                                serverNode.add(collectionNode);
                                break;
                            }
                        }
                    } catch (UnknownHostException exc) {
                    }
                }
            }
            iuc.closeConnection();
        }

        // Personal entries are sorted by name, so their server headers follow the non-personal
        // nodes in name order.
        Collections.sort(personalCollections, tciNodeComparator);
        for (Iterator it = personalCollections.iterator(); it.hasNext();) {
            TrinityCollectionInfo pcTCI = (TrinityCollectionInfo)it.next();
            // Only personal-collection-server entries that are not themselves personal collections
            // get headers; a plain personal collection in the list is not added here.
            if (pcTCI.isUserServerPersonalCollectionServerType()) {
                if (!pcTCI.isPersonalCollection()) {
                    // One server client per candidate checks licensing. An unreachable or
                    // unlicensed server gets no header, and the client is closed whether or not
                    // the connection worked.
                    InsightSmartClient isc = new InsightSmartClient(pcTCI);
                    if (isc.areConnectionsGood()) {
                        if (isc.isLicensedPersonalCollectionServer()) {
                            // Only JVA asks whether the user may create personal collections;
                            // Studio always records false. Both flags are stored on the info, and
                            // loadPersonalCollections later copies them onto each loaded personal
                            // collection.
                            boolean canCreate = (clientApp == CLIENT_APP_JVA)
                                                ?isc.canCreatePersonalCollections(LunaClientBase.INSIGHT_USER):false;
                            pcTCI.setLicensedPersonalCollectionServer(true);
                            pcTCI.setCanCreatePersonalCollections(canCreate);
                            CollectionSelectionTreeNode pcServerNode =
                                new CollectionSelectionTreeNode(this, pcTCI, true);
                            rootNode.add(pcServerNode);
                            // With showLaunchCommands, JVA adds a type 0 command only when
                            // creation is allowed, and Studio always adds a type 1 command.
                            if (showLaunchCommands) {
                                if (clientApp == CLIENT_APP_JVA) {
                                    if (isc.areConnectionsGood() && canCreate) {
                                        pcServerNode
                                            .add(new CollectionManagementCommandNode(pcTCI, 0));
                                    }
                                } else if (clientApp == CLIENT_APP_STUDIO) {
                                    pcServerNode
                                        .add(new CollectionManagementCommandNode(pcTCI, 1));
                                }
                            }

                            // Personal collections are only loaded up front for JVA
                            if (clientApp == CLIENT_APP_JVA) {
                                // This runs during construction, while collectionTree is still
                                // null, so the load adds the children but skips the model
                                // notification. Studio headers are not loaded here.
                                loadPersonalCollections(pcServerNode);
                            }
                        } else
                        {
                            pcTCI.setLicensedPersonalCollectionServer(false);
                        }
                    }
                    isc.closeConnections();
                }
            }
        }
    }

    /**
     * Alternative layout: virtual collections go directly under the root, and non-virtual ones are
     * grouped per server by TrinityCollectionInfo.groupByServer. Each group is headed by a node
     * built from its first member in name order. Personal collections of a group are gathered into
     * pcList rather than placed.
     */
    private void createFullTreeNodes(DefaultMutableTreeNode rootNode)
    {

        List virtualCollections = new Vector(0);
        List nonVirtualCollections = new Vector(0);
        for (int i = 0; (theCollections != null) && (i < theCollections.size()); i++) {
            if (theCollections.get(i) instanceof VirtualCollectionInfo) {
                virtualCollections.add(theCollections.get(i));
            } else {
                nonVirtualCollections.add(theCollections.get(i));
            }
        }
        // groupByServer yields a list of lists, one per server, and each member is cast to
        // TrinityCollectionInfo.
        List distribution = TrinityCollectionInfo.groupByServer(nonVirtualCollections);
        List pcList = new Vector(0); // Personal Collection List

        for (int i = 0; (virtualCollections != null) && (i < virtualCollections.size()); i++) {
            TrinityCollectionInfo tci = (TrinityCollectionInfo)virtualCollections.get(i);
            CollectionSelectionTreeNode collectionNode = getTreeNode(tci, true);
            rootNode.add(collectionNode);
        }

        for (int i = 0; (distribution != null) && (i < distribution.size()); i++) {
            List aGroup = (List)distribution.get(i);
            Collections.sort(aGroup, tciNodeComparator);
            CollectionSelectionTreeNode serverParentNode = null;
            DefaultMutableTreeNode pcParentNode = null;
            pcList.clear();

            for (int j = 0; (aGroup != null) && (j < aGroup.size()); j++) {
                TrinityCollectionInfo tci = (TrinityCollectionInfo)aGroup.get(j);
                // The first collection of the sorted group also serves as the header's info, so
                // the header is a separate node from that collection's own node.
                if (j == 0) {

                    serverParentNode = new CollectionSelectionTreeNode(this, tci, true);
                    rootNode.add(serverParentNode);
                }
                if (tci.isPersonalCollection()) {
                    pcList.add(tci);
                } else {
                    CollectionSelectionTreeNode collectionNode = getTreeNode(tci, true);
                    serverParentNode.add(collectionNode);
                }
            }
        }
    }

    public JTree getTree()
    {
        return collectionTree;
    }

    /**
     * Lookup only: it never creates a node, so a collection without a registered node gives null.
     */
    public CollectionSelectionTreeNode getTreeNode(TrinityCollectionInfo tci)
    {
        return getTreeNode(tci, false);
    }

    /**
     * Looks for a registered node whose info matches on key agreement, server ID and port, and,
     * ignoring case, on collection name, server address, session group name and session code key.
     * The stored node's name, address, group and code key must be non-empty to match. On a miss,
     * addIfMissing creates and registers a non-header node; without it the method returns null. A
     * null info skips the search.
     */
    public CollectionSelectionTreeNode getTreeNode(TrinityCollectionInfo tci, boolean addIfMissing)
    {
        if (collectionNodes == null) {
            collectionNodes = new Vector(0);
        }
        // Does a node already exist for this TrinityCollectionInfo?
        for (int i = 0; (tci != null) && (collectionNodes != null) && (i < collectionNodes.size()); i++) {
            CollectionSelectionTreeNode aNode = (CollectionSelectionTreeNode)collectionNodes.get(i);
            if (CollectionKeyDistributor.keysAgree(aNode.getTci(), tci) &&
                (aNode.getTci().getServerID() == tci.getServerID()) &&
                InsightUtilities.isNonEmpty(aNode.getTci().getCollectionName()) &&
                aNode.getTci().getCollectionName().equalsIgnoreCase(tci.getCollectionName()) &&
                InsightUtilities.isNonEmpty(aNode.getTci().getServerAddress()) &&
                aNode.getTci().getServerAddress().equalsIgnoreCase(tci.getServerAddress()) &&
                (aNode.getTci().getServerPort() == tci.getServerPort()) &&
                InsightUtilities.isNonEmpty(aNode.getTci().getSessionGroupName()) &&
                InsightUtilities.isNonEmpty(aNode.getTci().getSessionCodeKey()) &&
                aNode.getTci().getSessionGroupName().equalsIgnoreCase(tci.getSessionGroupName()) &&
                aNode.getTci().getSessionCodeKey().equalsIgnoreCase(tci.getSessionCodeKey())) {

                return aNode;
            }
        }

        if (addIfMissing) {
            CollectionSelectionTreeNode aNode = new CollectionSelectionTreeNode(this, tci, false);
            collectionNodes.add(aNode);
            return aNode;
        } else {
            return null;
        }
    }

    /**
     * A header serves as its own container for personal collections; any other node, or null,
     * yields null.
     */
    public DefaultMutableTreeNode getPcTreeNode(CollectionSelectionTreeNode treeNode)
    {
        if ((treeNode != null) && treeNode.isHeader()) {
            return treeNode;
        } else {
            return null;
        }
    }

    /**
     * Edits the given list in place and returns that same list; a null list comes back as null. It
     * walks backwards so that removals don't shift indices still to be visited. The first kept
     * node met from the end sets the reference locale, and later ones with another locale are
     * dropped; if that locale is null, the next kept node sets it. Example: [A:X, B:Y, C:X] keeps
     * C, drops B and keeps A.
     */
    public List getValidSelections(List selections)
    {
        Locale locale = null;

        // Only non-header collection nodes are kept, and only those
        // sharing the user server locale of the first one kept
        for (int i = (selections != null ?selections.size():0) - 1; i >= 0; i--) {
            // Every element must be a TreePath, or the cast fails.
            Object userObject = ((TreePath)selections.get(i)).getLastPathComponent();
            if ((!(userObject instanceof CollectionSelectionTreeNode)) ||
                ((CollectionSelectionTreeNode)userObject).isHeader())
            {
                selections.remove(i);
            }
            else
            {
                if (locale == null)
                    locale = ((CollectionSelectionTreeNode)userObject).getTci().getLocaleUserServer();
                if ((locale != null) &&
                    !locale.equals(((CollectionSelectionTreeNode)userObject).getTci().getLocaleUserServer())) {
                    selections.remove(i);
                }
            }
        }
        return selections;
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - doLayout
    //-------------------------------------------------------------------------------
    /**
     * Lays out the label, the collection scroller and the buttons.
     */
    public void doLayout()
    {
        // Places the children by hand for the null layout: the label at the top left of the inner
        // bounds, the two buttons side by side on the bottom edge, and the scroller in the gap
        // between them. The button heights come from their earlier setSize, which is 20.
        Rectangle iBounds = SimpleComponent.getInnerBounds(this);
        Insets insets = getInsets();

        instructionLabel.setLocation(iBounds.x, iBounds.y);

        // Example: an inner width of 300 gives (300 - 10) / 2 = 145 per button, with OK at x and
        // Cancel at x + 155. An odd difference leaves one spare pixel on the right.
        int buttonWidth = (iBounds.width - SPACING) / 2; //each button is half the width of this container, and
                                                         //have a spacing of size SPACING between them

        okButton.setBounds(iBounds.x, getHeight() - insets.bottom - okButton.getHeight(), buttonWidth,
                           okButton.getHeight());

        cancelButton.setBounds(okButton.getX() + okButton.getWidth() + SPACING, okButton.getY(),
                               buttonWidth, cancelButton.getHeight());

        // Example: a label at y 0 with height 10 and OK at y 280 give the scroller y 20 and height
        // 280 - 10 - 20 = 250.
        int scrollerY = instructionLabel.getY() + instructionLabel.getHeight() + SPACING;
        collectionScroller.setBounds(iBounds.x, scrollerY, iBounds.width,
                                     (okButton.getY() - SPACING) - scrollerY);
        // After the resize, the viewport is set to the tree again and laid out and repainted, so
        // the tree's size follows the new bounds at once. An exception here is ignored and
        // doLayout still returns normally.
        if (collectionTree != null) {
            try {
                collectionScroller.doLayout();
                // Force a refresh of the tree view
                collectionScroller.setViewportView(collectionTree);
                collectionScroller.getViewport().doLayout();
                collectionTree.doLayout();
                collectionScroller.getViewport().doLayout();
                collectionTree.repaint();
                collectionScroller.invalidate();
                collectionScroller.validate();
                collectionScroller.repaint();
            } catch (Exception e) {
            }
        }
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - calculatePanelHeight
    //-------------------------------------------------------------------------------
    /**
     * This function returns the pixel height of this window. The function
     * takes the maximum height as an input. The window's size is calculated by
     * adding up the heights of the label, the buttons, and the list size.
     */
    public int calculatePanelHeight(int maxHeight, boolean expandNodes, int width)
    {

        // if expandNodes is true, expand all the nodes to calculate
        // the proper height of this panel
        if (expandNodes) {
            // Expanding every registered collection node's path, or its parent's for a leaf, makes
            // getRowCount include all of them. The expansion stays after the call.
            for (int i = 0; (collectionNodes != null) && i < collectionNodes.size(); i++) {
                expandNode((DefaultMutableTreeNode)collectionNodes.get(i));
            }
        }

        // Assumes rows of equal height measured from row 0, so at least one visible row must
        // exist. It adds 2 for borders, then 8 when row 0 is narrower than the given width and 25
        // otherwise. Example: 10 rows of 20 pixels that are narrow enough give 2 + 200 + 8 = 210.
        int preferredTreeHeight = 2 + collectionTree.getRowCount() *
                                      collectionTree.getRowBounds(0).height; // 2 for borders
        if (collectionTree.getRowBounds(0).width < width) {
            preferredTreeHeight += 8;
        } else {
            preferredTreeHeight += 25;
        }

        // Example: a top inset of 0, label height 10, tree 210 and button 20 give 0 + 10 + 10 +
        // 210 + 10 + 20 = 260, and a maxHeight of 240 caps it at 240. The bottom inset is not
        // counted.
        int preferredPanelHeight = getInsets().top + instructionLabel.getHeight() + SPACING +
                                   preferredTreeHeight + SPACING + okButton.getHeight();

        int approvedPanelHeight = preferredPanelHeight;

        if (preferredPanelHeight > maxHeight) {
            approvedPanelHeight = maxHeight;
        }

        return approvedPanelHeight;
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - isSelectionMade
    //-------------------------------------------------------------------------------
    /**
     * Gets whether or not a collection chooser has been made or to quit without
     * changing the collection view
     */
    public boolean isSelectionMade()
    {
        return selectionMade;
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - getCollectionManagementCommand
    //-------------------------------------------------------------------------------
    /**
     *	Gets the collection management command to be executed
     */
    public CollectionManagementCommandNode getCollectionManagementCommand()
    {
        return commandExecuted;
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - setCollectionManagementCommand
    //-------------------------------------------------------------------------------
    /**
     *	Sets the collection management command to be executed
     */
    public void setCollectionManagementCommand(CollectionManagementCommandNode command)
    {
        commandExecuted = command;
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - setSelectionMade
    //-------------------------------------------------------------------------------
    /**
     * Sets whether a selection has been made or not.
     */
    public void setSelectionMade(boolean selectionMade)
    {
        this.selectionMade = selectionMade;
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - getCollections
    //-------------------------------------------------------------------------------
    /**
     * Gets the selected collections (TrinityCollectionInfo objects) in the tree.
     *
     * @return Selected collections.
     */
    public Vector getCollections()
    {
        // Builds a path for each node in selectedNodes while holding its lock, then filters the
        // paths through getValidSelections, so headers and nodes whose locale differs from the
        // reference are left out. The result's order follows the set's iteration and is not fixed;
        // an empty set gives an empty Vector.
        List selectedNodePaths = new ArrayList();
        synchronized (selectedNodes) {
            for (Iterator it = selectedNodes.iterator(); it.hasNext();) {
                CollectionSelectionTreeNode aNode = (CollectionSelectionTreeNode)it.next();
                selectedNodePaths.add(new TreePath(aNode.getPath()));
            }
        }
        List selectedPaths = getValidSelections(selectedNodePaths);
        Vector collections = new Vector();
        for (int i = 0; (selectedPaths != null) && (i < selectedPaths.size()); i++) {
            TreePath path = (TreePath)selectedPaths.get(i);
            if (path.getLastPathComponent() instanceof CollectionSelectionTreeNode) {
                CollectionSelectionTreeNode treeNode =
                    (CollectionSelectionTreeNode)path.getLastPathComponent();
                if (!treeNode.isHeader()) {
                    collections.add(treeNode.getTci());
                }
            }
        }
        return collections;
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - done
    //-------------------------------------------------------------------------------
    /**
     * Indicates that the select button has been pushed. A selected command
     * node or a made selection alerts the submitButtonListener; a selected
     * header node is toggled and expanded or collapsed instead.
     */
    public void done()
    {
        // Does nothing without a current selection path. A command node records itself and
        // notifies the submit listener without setting selectionMade.
        if (collectionTree.getSelectionPath() == null) {
            return;
        }
        if (collectionTree.getSelectionPath().getLastPathComponent() instanceof CollectionManagementCommandNode) {
            commandExecuted =
                (CollectionManagementCommandNode)collectionTree.getSelectionPath().getLastPathComponent();

            if (submitButtonListener != null) {
                submitButtonListener.submitButtonActivated(submitCommand);
            }
        } else {
            // click to select
            TreePath selectionPath = collectionTree.getSelectionPath();
            // Any selection that isn't a command node is cast to CollectionSelectionTreeNode, so
            // only those two node kinds may sit below the root. Nodes of any type other than 0
            // toggle their selected flag and expand or collapse to match.
            CollectionSelectionTreeNode treeNode =
                (CollectionSelectionTreeNode)selectionPath.getLastPathComponent();
            if (treeNode.getType() == 0) {
                // The list comes from getCollections, which reads selectedNodes rather than the
                // highlighted path. If no valid collection is found, nothing is submitted and
                // selectionMade keeps its value.
                List selectedCollections = (List)getCollections();
                if (selectedCollections != null && selectedCollections.size() > 0) {
                    setSelectionMade(true);
                    if (submitButtonListener != null) {
                        submitButtonListener.submitButtonActivated(submitCommand);
                    }
                }
            }
            else {
                boolean isSelected = !treeNode.isSelected();
                treeNode.setSelected(isSelected);
                if (isSelected) {
                    collectionTree.expandPath(selectionPath);
                }
                else {
                    collectionTree.collapsePath(selectionPath);
                }
            }
        }
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - setDone
    //-------------------------------------------------------------------------------
    /**
     * Sets whether a selection has been made or not.
     */
    public void setDone(boolean selectionMade)
    {
        // Same effect as setSelectionMade.
        this.selectionMade = selectionMade;
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - setSelectionAlteredListener
    //-------------------------------------------------------------------------------
    /**
     * Sets the selectionAlteredListener of this panel to a new selection
     * altered listener.
     *
     * @param sal The new selection altered listener.
     */
    public void setSelectionAlteredListener(SelectionAlteredListener sal)
    {
        selectionListener = sal;
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - setCancelButtonListener
    //-------------------------------------------------------------------------------
    /**
     * Sets the CancelButtonListener of this panel to a new cancel button
     * listener.
     *
     * @param cbl The new cancel button listener.
     */
    public void setCancelButtonListener(CancelButtonListener cbl)
    {
        cancelButtonListener = cbl;
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - setSubmitButtonListener
    //-------------------------------------------------------------------------------
    /**
     * Sets the SubmitButtonListener of this panel to a new submit button
     * listener.
     *
     * @param sbl The new submit button listener.
     */
    public void setSubmitButtonListener(SubmitButtonListener sbl)
    {
        // done() calls this listener on submit. Without one, done() still records its state but
        // tells no one.
        submitButtonListener = sbl;
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - setSubmitCommand
    //-------------------------------------------------------------------------------
    /**
     * Sets the command that is passed to SubmitButtonListener
     * submitButtonActivated function.
     *
     * @param submitCommand The command to be passed.
     */
    public void setSubmitCommand(String submitCommand)
    {
        this.submitCommand = submitCommand;
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - setCancelCommand
    //-------------------------------------------------------------------------------
    /**
     * Sets the command passed to the CancelButtonListener when this Listener's
     * cancel button is pressed.
     *
     * @param cancelCommand The command to be passed when cancel button is
     * pressed.
     */
    public void setCancelCommand(String cancelCommand)
    {
        this.cancelCommand = cancelCommand;
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - setListBackground
    //-------------------------------------------------------------------------------
    /**
     * Sets the list background color to the specified color of this list
     */
    public void setListBackground(Color color)
    {
        // Sets the tree background and, for a CollectionSelectionCellRenderer, the background of
        // unselected cells, so that rows match the tree.
        collectionTree.setBackground(color);
        if (collectionTree.getCellRenderer() instanceof CollectionSelectionCellRenderer)
            ((CollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setBackgroundNonSelectionColor(color);
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - setListForeground
    //-------------------------------------------------------------------------------
    /**
     * Sets the list foreground color to the specified color of this list
     */
    public void setListForeground(Color color)
    {
        collectionTree.setForeground(color);
        if (collectionTree.getCellRenderer() instanceof CollectionSelectionCellRenderer) {
            ((CollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setTextNonSelectionColor(color);
        }
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - setCommandListSelectionBackground
    //-------------------------------------------------------------------------------
    /**
     *	Sets the list selected background of the command node to the specified color
     */
    public void setCommandListSelectionBackground(Color color)
    {
        // Applies only to a CollectionSelectionCellRenderer that is not the Studio renderer; the
        // Studio renderer keeps the colors set in the constructor.
        if ((collectionTree.getCellRenderer() instanceof CollectionSelectionCellRenderer) &&
            (!(collectionTree.getCellRenderer() instanceof StudioCollectionSelectionCellRenderer))) {
            ((CollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setCommandBackgroundSelectionColor(color);
            ((CollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setCommandBackgroundSelectionColor(color);
        }
    }
    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - setCollectionListSelectionBackground
    //-------------------------------------------------------------------------------
    /**
     *	Sets the list selected background of the collection node to the specified color
     */
    public void setCollectionListSelectionBackground(Color color)
    {
        // Same restriction as for command nodes: a Studio renderer is left unchanged.
        if ((collectionTree.getCellRenderer() instanceof CollectionSelectionCellRenderer) &&
            (!(collectionTree.getCellRenderer() instanceof StudioCollectionSelectionCellRenderer))) {
            ((CollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setCollectionBackgroundSelectionColor(color);
            ((CollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setCollectionBackgroundSelectionColor(color);
        }
    }
    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - setListSelectionForeground
    //-------------------------------------------------------------------------------
    /**
     * Sets the list selected foreground of this list to the specified color
     */
    public void setListSelectionForeground(Color color)
    {
        // There is no Studio exclusion here, so any renderer that passes the instanceof test takes
        // the color.
        if (collectionTree.getCellRenderer() instanceof CollectionSelectionCellRenderer) {
            ((CollectionSelectionCellRenderer)collectionTree.getCellRenderer()).setTextSelectionColor(color);
        }
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - setSelectedCollections
    //-------------------------------------------------------------------------------
    /**
     * Sets the currently selected collections in the tree to selectedCollections.
     *
     * @param selectedCollections The collections to set selected.
     */
    public void setSelectedCollections(Vector selectedCollections)
    {
        //unselect the previously selected nodes, then select the nodes
        //of the given collections in the tree's selection model.
        collectionTree.clearSelection();
        // Walks a copy of selectedNodes, so clearing the flags can't disturb the iteration, and
        // unmarks every earlier node before the new ones are set.
        for (Iterator it = new HashSet(selectedNodes).iterator(); it.hasNext();) {
            CollectionSelectionTreeNode aNode = (CollectionSelectionTreeNode)it.next();
            aNode.setSelected(false);
        }
        List pathsToSelect = new Vector(0);
        // Requires a non-null Vector. A collection without a registered node, or whose node is a
        // header, is skipped. Each node found is flagged, its path (or its parent's, for a leaf)
        // is expanded, and the paths are applied through setSelectionPaths, which the custom model
        // does not filter; the selection listener is then told.
        for (int i = 0; i < selectedCollections.size(); i++) {
            TrinityCollectionInfo tci = (TrinityCollectionInfo)selectedCollections.elementAt(i);
            CollectionSelectionTreeNode tciNode = getTreeNode(tci);
            if ((tciNode != null) && !tciNode.isHeader()) {
                tciNode.setSelected(true);
                TreePath path = new TreePath(tciNode.getPath());
                expandNode(path);
                pathsToSelect.add(path);
            }
        }
        collectionTree.setSelectionPaths((TreePath[])pathsToSelect.toArray(new TreePath[0]));
        selectionChanged();
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - cancel
    //-------------------------------------------------------------------------------
    /**
     * Does post cancel processing for a cancel in this panel. This method
     * alerts the cancel listener.
     */
    public void cancel()
    {
        // Without a listener, cancel does nothing; no panel state changes either way.
        if (cancelButtonListener != null) {
            cancelButtonListener.cancelButtonActivated(cancelCommand);
        }
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - selectionChanged
    //-------------------------------------------------------------------------------
    /**
     * Notifies the selection altered listener of the selected collections.
     */
    synchronized public void selectionChanged()
    {
        // Synchronized on the panel, like loadPersonalCollections, so a notification and a load
        // never overlap. The list is rebuilt from selectedNodes on each call.
        if (selectionListener != null) {
            Vector infos = getCollections();
            selectionListener.selectionAltered(infos);
        }
    }

    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
    {
        // The expanding node is cast to CollectionSelectionTreeNode, so only such nodes may have
        // children to expand. For JVA, a type 1 header loads its personal collections before the
        // expansion goes on, and waits for the load to end, so the new children show when it
        // opens.
        treeExpanding = true;
        CollectionSelectionTreeNode node = (CollectionSelectionTreeNode) event.getPath().getLastPathComponent();
        if (node.isHeader() && (node.getType() == 1) && (clientApp == CLIENT_APP_JVA)) {
            loadPersonalCollections((CollectionSelectionTreeNode) event.getPath().getLastPathComponent());
        }
    }

    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
    {
        // Marks a change in progress; treeCollapsed or treeExpanded clears the mark.
        treeExpanding = true;
    }

    public void treeCollapsed(TreeExpansionEvent event)
    {
        treeExpanding = false;
        // Both completion events set expandedSinceLastDoubleClick, so the mouse listener's next
        // double click only clears it.
        expandedSinceLastDoubleClick = true;
    }

    public void treeExpanded(TreeExpansionEvent event)
    {
        treeExpanding = false;
        expandedSinceLastDoubleClick = true;
    }

    synchronized public void loadPersonalCollections(final CollectionSelectionTreeNode treeNode)
    {
        // Loads at most once per header that has an info: personalCollectionsLoaded stops later
        // calls, and it is set even when the server returned nothing. A header whose toString is
        // empty is skipped and stays unloaded.
        if ((treeNode != null) && treeNode.isHeader() &&
            (treeNode.getTci() != null) & !treeNode.personalCollectionsLoaded) {
            TrinityCollectionInfo tci = treeNode.getTci();
            if (InsightUtilities.isNonEmpty(treeNode.toString())) {
                // load the personal collections of the server in a separate thread
                Runnable r =
                    new Runnable() {
                        // The load runs on its own thread, but the caller joins that thread, so
                        // this method returns only after the children are added, and it holds the
                        // panel's lock throughout.
                        public void run()
                        {
                            TrinityCollectionInfo tci = treeNode.getTci();
                            List personalCollections = null;
                            InsightSmartClient isc = new InsightSmartClient(tci);
                            // An unreachable server or an empty result leaves the header's
                            // children as they were.
                            if (isc.areConnectionsGood()) {
                                personalCollections = isc.getPersonalCollections(Insight.getInsightUser());
                            }
                            isc.closeConnections();
                            if ((personalCollections != null) && (personalCollections.size() > 0)) {
                                {
                                    // getPcTreeNode returns the header itself here, since only
                                    // headers get this far.
                                    DefaultMutableTreeNode pcNode = getPcTreeNode(treeNode);
                                    for (int i = 0; (personalCollections != null) && (i < personalCollections.size()); i++) {
                                        TrinityCollectionInfo pcTci =
                                            (TrinityCollectionInfo)personalCollections.get(i);
                                        // Each loaded collection takes the header's licensing and
                                        // create flags.
                                        pcTci.setLicensedPersonalCollectionServer(tci.isLicensedPersonalCollectionServer());
                                        pcTci.setCanCreatePersonalCollections(treeNode.getTci().isCanCreatePersonalCollections());
                                        // A collection missing from
                                        // CollectionConfiguration.USER_COLLECTIONS is appended
                                        // there when that list exists. In both branches it joins
                                        // theCollections if no key matches there, and its
                                        // registered node is added under the header.
                                        if (TrinityCollectionInfo.getTci(CollectionConfiguration.USER_COLLECTIONS,
                                                                         pcTci) == null)
                                        {
                                            if (CollectionConfiguration.USER_COLLECTIONS != null) {
                                                CollectionConfiguration.USER_COLLECTIONS.addElement(pcTci);
                                            }
                                            checkAndAddTCI(pcTci);
                                            // getTreeNode reuses the node of a matching
                                            // collection, and DefaultMutableTreeNode.add moves a
                                            // node that already has a parent.
                                            pcNode.add(getTreeNode(pcTci, true));
                                        } else {
                                            checkAndAddTCI(pcTci);
                                            pcNode.add(getTreeNode(pcTci, true));
                                        }
                                    }
                                    // can't sort the model children, only the treeNodes
                                    List pcNodeChildren = new Vector();
                                    for (Enumeration en = pcNode.children(); en.hasMoreElements();) {
                                        pcNodeChildren.add(en.nextElement());
                                    }
                                    Collections.sort(pcNodeChildren, tciNodeComparator);
                                    pcNode.removeAllChildren();
                                    for (int i = 0; i < pcNodeChildren.size(); i++) {
                                        pcNode.add((MutableTreeNode)pcNodeChildren.get(i));
                                    }
                                    // Tells the model that the header's subtree changed, so the
                                    // tree rebuilds its rows. While the constructor is still
                                    // running, collectionTree is null and this step is skipped.
                                    if ((collectionTree != null) &&
                                        collectionTree.getModel() instanceof DefaultTreeModel) {
                                        ((DefaultTreeModel)collectionTree.getModel()).nodeStructureChanged(treeNode);
                                    }
                                }
                            }
                        }
                    };
                Thread pcThread = new Thread(r);
                pcThread.start();
                // wait for the loading thread to finish
                while (true) {
                    try {
                        // An interrupt only restarts the wait, so the method always waits until
                        // the load thread ends.
                        pcThread.join();
                        break;
                    } catch (InterruptedException exc) {
                    }
                }
                // Set after the join, so a load that could not connect still counts as done.
                treeNode.personalCollectionsLoaded = true;
            }
        }
    }

    /**
     * Appends the info to theCollections only when no entry's key agrees with it under
     * CollectionKeyDistributor.keysAgree. This linear scan stops a key match from being added
     * twice through this method.
     */
    protected void checkAndAddTCI(TrinityCollectionInfo pcTci)
    {
        boolean found = false;
        for (int ix = 0; ix < theCollections.size(); ix++) {
            TrinityCollectionInfo tci = (TrinityCollectionInfo)theCollections.elementAt(ix);

            if (CollectionKeyDistributor.keysAgree(tci, pcTci))
            {
                found = true;
                break;
            }
        }
        if (!found) {
            theCollections.add(pcTci);
        }
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - keyPressed
    //-------------------------------------------------------------------------------
    /**
     * Clicks the select or cancel button for return/escape key presses.
     */
    public void keyPressed(KeyEvent e)
    {

        // Return key
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            // Enter goes through the OK button, so it runs done() just like a click; Escape
            // likewise runs cancel().
            okButton.doClick();

            // Escape key
        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            cancelButton.doClick();
        }
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - keyTyped
    //-------------------------------------------------------------------------------
    /**
     * Unused function for listener interface
     */
    public void keyTyped(KeyEvent e)
    {
    }

    //-------------------------------------------------------------------------------
    // CollectionSelectionTreePanel - keyReleased
    //-------------------------------------------------------------------------------
    /**
     * Unused function for listener interface
     */
    public void keyReleased(KeyEvent e)
    {
    }

    protected void expandNode(DefaultMutableTreeNode node)
    {
        if (node != null) {
            expandNode(new TreePath(node.getPath()));
        }
    }

    protected void expandNode(TreePath path)
    {
        if (path != null) {
            // a leaf can't be expanded, so expand its parent instead
            if (collectionTree.getModel().isLeaf(path.getLastPathComponent())) {
                path = path.getParentPath();
            }
            if (path != null) {
                collectionTree.expandPath(path);
            }
        }
    }

    /**
     * Builds the same button as the other overload, but passes the text in a ValueString.
     */
    protected JButton createSmallSubMenuButton(String label, String action)
    {
        JButton aButton = new LocaleAwareJButton(new ValueString(label));
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            ((LocaleAwareJButton)aButton).setFont("D_BUTTON_FONT");
        } else {
            aButton.setFont(CollectionConfiguration.BUTTON_FONT);
        }
        aButton.setOpaque(true);
        aButton.setFocusPainted(false);
        aButton.setActionCommand(action);
        aButton.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        aButton.setForeground(CollectionConfiguration.TEXT_COLOR);
        // The fixed size of 105 by 20 gives the height that doLayout and calculatePanelHeight use;
        // doLayout replaces the width.
        aButton.setSize(105, 20);
        aButton.setHorizontalAlignment(SwingConstants.LEFT);
        return aButton;
    }

    protected JButton createSmallSubMenuButton(ResourceBundleString label, String action)
    {
        JButton aButton = new LocaleAwareJButton(label);
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            ((LocaleAwareJButton)aButton).setFont("D_BUTTON_FONT");
        } else {
            aButton.setFont(CollectionConfiguration.BUTTON_FONT);
        }
        aButton.setOpaque(true);
        aButton.setFocusPainted(false);
        aButton.setActionCommand(action);
        aButton.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        aButton.setForeground(CollectionConfiguration.TEXT_COLOR);
        aButton.setSize(105, 20);
        aButton.setHorizontalAlignment(SwingConstants.LEFT);
        return aButton;
    }
}
