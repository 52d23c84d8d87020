/*
 * A data editor sub-window with two tabs: a hierarchy tree with a thesaurus pane beneath it, and a
 * paged find view over the same hierarchy. The constructor builds both tab panels, then fills them
 * through loadHierarchy and loadFind, and load() rebuilds both when the edited field changes.
 * Clicking a node (nodeClicked, or expandTree from the find side) looks up its ancillary data
 * through a per-window cache and swaps the lower split pane between the thesaurus and a not-found
 * message. Choosing a term writes it back to the linked SearchListController, along with hierarchy
 * metadata when node data is given.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.PagingControlPanel;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.hierarchy.EditorHierarchyPanel;
import com.talrabex.insight.client.hierarchy.Hierarchy;
import com.talrabex.insight.client.hierarchy.HierarchyController;
import com.talrabex.insight.client.hierarchy.HierarchyFindMainPanel;
import com.talrabex.insight.client.hierarchy.HierarchyMainPanel;
import com.talrabex.insight.client.hierarchy.HierarchyManager;
import com.talrabex.insight.client.hierarchy.HierarchyUtilities;
import com.talrabex.insight.client.hierarchy.ThesaurusPanel;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWindowListener;
import com.talrabex.insight.inscribe.MedeWorkspace;
import com.talrabex.insight.inscribe.SearchListController;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.hierarchy.HierarchyAncillaryData;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 *  A Hierarchy sub-window for the data editor.
 *
 */
public class EditorHierarchyWindow extends MedeWindow implements MedeWindowListener,
                                                                                              KeyListener,
                                                                                              HierarchyController
{
    /**
     * Both sizes are applied to the window and to each new EditorHierarchyPanel built in
     * loadHierarchy.
     */
    protected static Dimension DEFAULT_SIZE = new Dimension(400, 500);
    protected static Dimension MINIMUM_SIZE = new Dimension(448, 367);

    /**
     * Logs at Debug.MEDIUM; the two-argument form adds the class-name prefix.
     */
    public static void debugOut(String msg){ debugOut(msg, Debug.MEDIUM); }

    public static void debugOut(String msg, int dlevel)
    {
        Debug.debugOut("EditorHierarchyWindow: " + msg, dlevel);
    }


    protected EditorHierarchyPanel editorHierarchyPanel = null;
    protected ThesaurusPanel thesaurusPanel = null;
    protected HierarchyMainPanel mainPanel = null;
    protected DataEditorWindow dataEditorWindow = null;
    /**
     * Holds HierarchyAncillaryData keyed by node name followed by node id. Nothing in this class
     * clears it, so entries persist across load() calls.
     */
    protected Hashtable ancillaryDataCache = new Hashtable();
    protected HierarchyFindMainPanel hierarchyFindPanel = null;
    protected SearchListController entityFormElementPanel = null;
    protected boolean showThesaurus = true;
    protected JTabbedPane tabbedPane;
    protected JPanel mainView = null;
    protected JPanel findView = null;
    protected String searchText = "";
    /**
     * Lazily filled by getTopLevelNodes and reset to null by load() so the next call fetches
     * again.
     */
    protected Vector topLevelNodes = null;

    public EditorHierarchyWindow(MedeWorkspace workspace, Field field,
                                   SearchListController entityFormElementPanel, DataEditorWindow dataEditorWindow)
    {
        super(workspace, MedeResources.EDITOR_HIERARCHY_WND_TITLE);

        // The window registers as its own MedeWindowListener, so windowClosing below is called for
        // it.
        addWindowListener(this);

        this.dataEditorWindow = dataEditorWindow;

        // The initial search text decides which tab setActiveTab selects once the tabs exist.
        this.searchText = entityFormElementPanel.getSearchText();
        this.entityFormElementPanel = entityFormElementPanel;

        getContentPane().setLayout(new BorderLayout());
        getContentPane().addKeyListener(this);

        // Both views must exist before loadHierarchy and loadFind run, because those methods add
        // their panels into them.
        mainView = new JPanel(new BorderLayout(0, 0));
        mainView.setOpaque(false);
        mainView.setName(MedeResources.EDITOR_HIERARCHY_HIERARCHY_TAB_NAME);
        mainView.setBorder(MedeMetalTheme.DATA_EDITOR_VIEW_BORDER);

        findView = new JPanel(new BorderLayout(0, 0));
        findView.setOpaque(false);
        findView.setName(MedeResources.EDITOR_HIERARCHY_FIND_TAB_NAME);
        findView.setBorder(MedeMetalTheme.DATA_EDITOR_VIEW_BORDER);

        loadHierarchy(field, entityFormElementPanel);
        loadFind(field, entityFormElementPanel);

        // create the tabbed panes
        tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        // Each view's component name becomes its tab title, so the hierarchy tab comes first and
        // the find tab second.
        tabbedPane.add(mainView);
        tabbedPane.add(findView);

        getContentPane().add(tabbedPane, BorderLayout.CENTER);

        setSize(DEFAULT_SIZE);
        setMinimumSize(MINIMUM_SIZE);
        setActiveTab();

        editorHierarchyPanel.doLayout();  // Insure we do one here, before we set fullWindowDim
        setFullWindowDim(false);
        doLayout();
    }

    /**
     * The dimness update is queued with invokeLater so it runs after the peer is attached, not
     * during addNotify.
     */
    public void addNotify()
    {
        super.addNotify();
        // Update the parent window's dimness.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                dataEditorWindow.updateWindowDimness();
            }
        });
    }

    public void removeNotify()
    {
        // Same deferral as addNotify, so the parent sees this window after removal has finished.
        super.removeNotify();
        // Update the parent window's dimness.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                dataEditorWindow.updateWindowDimness();
            }
        });
    }

    // set active tab based on searchText state
    protected void setActiveTab() 
    {
        if (tabbedPane != null) {
            if (searchText.length() < 1) {
                tabbedPane.setSelectedComponent(mainView);
            } else {
                tabbedPane.setSelectedComponent(findView);
            }
        }
    }

    public Vector findHierarchy(String searchTerm) 
    {
        Vector results = new Vector();
        results.add("blah");
        return null;
    }

    /**
     * Reload the hierarchy and find tabs
     * @param editorHierarchyData Field - the field whose hierarchy we are loading
     */
    public void load(Field editorHierarchyData, SearchListController entityFormElementPanel)
    {
        topLevelNodes = null;
        loadHierarchy(editorHierarchyData, entityFormElementPanel);
        loadFind(editorHierarchyData, entityFormElementPanel);
    }

    /**
     * Builds a new tree panel, thesaurus and main panel on every call, taking the old main panel
     * out of mainView first so only one is shown.
     */
    public void loadHierarchy(Field editorHierarchyData, SearchListController entityFormElementPanel)
    {
        // change the title
        setTitle(MedeResources.get(MedeResources.EDITOR_HIERARCHY_WND_TITLE, editorHierarchyData.hierarchyName));
        this.entityFormElementPanel = entityFormElementPanel;

        if(editorHierarchyPanel != null)
        {
            // The old main panel is always removed, whatever the hierarchy name, before a new one
            // is added.
            if(mainPanel != null)
            {
                // The old main panel leaves mainView so the new one below replaces it.
                mainView.remove(mainPanel);
            }
        }

        editorHierarchyPanel = new EditorHierarchyPanel(editorHierarchyData.hierarchyName,
                                                        this,
                                                        false,
                                                        MedeResources.EDITOR_HIERARCHY_NAV_LABEL,
                                                        MedeResources.EDITOR_HIERARCHY_PLEASE_WAIT);

        editorHierarchyPanel.setMinimumSize(MINIMUM_SIZE);
        editorHierarchyPanel.setPreferredSize(DEFAULT_SIZE);

        // The thesaurus is bound to the new panel's Hierarchy, so it must be rebuilt whenever
        // editorHierarchyPanel is replaced.
        thesaurusPanel = new ThesaurusPanel(editorHierarchyPanel.getHierarchy());

        // Create the HierarchyMainPanel with the tree and thesaurus components
        mainPanel = new HierarchyMainPanel(this, editorHierarchyPanel, thesaurusPanel);

        mainView.add(mainPanel);
        editorHierarchyPanel.doLayout();
    }
    /**
     * Rebuilds the find tab for the given field. The controller must be an EntityFormElementPanel,
     * since its search text is read through that cast.
     */
    public void loadFind(Field editorHierarchyData, SearchListController entityFormElementPanel)
    {
        this.entityFormElementPanel = entityFormElementPanel;

        // Takes out the previous find panel so repeated loads do not stack panels in findView.
        if(hierarchyFindPanel != null)
        {
            findView.remove(hierarchyFindPanel);
        }

        searchText = ((EntityFormElementPanel)entityFormElementPanel).getSearchText();
        // Retabs to match the current text: empty text shows the tree, otherwise the find results.
        setActiveTab();

        // The four image buttons are built from ThumbnailViewPanel's arrow images in first,
        // previous, next and last order.
        PagingControlPanel pagingPanel = new PagingControlPanel(20,
                                                                MedeComponentFactory.createImageButton(ThumbnailViewPanel.FIRST_PAGE_ARROW,
                                                                                                       ThumbnailViewPanel.ROLLOVER_FIRST_PAGE_ARROW,
                                                                                                       ThumbnailViewPanel.ROLLOVER_FIRST_PAGE_ARROW,
                                                                                                       ThumbnailViewPanel.DISABLED_ARROW,
                                                                                                       null),
                                                                MedeComponentFactory.createImageButton(ThumbnailViewPanel.LEFT_ARROW,
                                                                                                       ThumbnailViewPanel.ROLLOVER_LEFT_ARROW,
                                                                                                       ThumbnailViewPanel.ROLLOVER_LEFT_ARROW,
                                                                                                       ThumbnailViewPanel.DISABLED_ARROW,
                                                                                                       null),
                                                                MedeComponentFactory.createImageButton(ThumbnailViewPanel.RIGHT_ARROW,
                                                                                                       ThumbnailViewPanel.ROLLOVER_RIGHT_ARROW,
                                                                                                       ThumbnailViewPanel.ROLLOVER_RIGHT_ARROW,
                                                                                                       ThumbnailViewPanel.DISABLED_ARROW,
                                                                                                       null),
                                                                MedeComponentFactory.createImageButton(ThumbnailViewPanel.LAST_PAGE_ARROW,
                                                                                                       ThumbnailViewPanel.ROLLOVER_LAST_PAGE_ARROW,
                                                                                                       ThumbnailViewPanel.ROLLOVER_LAST_PAGE_ARROW,
                                                                                                       ThumbnailViewPanel.DISABLED_ARROW,
                                                                                                       null),
                                                                MedeResources.PAGE_DATA_COMPLETE,
                                                                MedeResources.PAGE_DATA_COMPLETE_PL,
                                                                MedeResources.RESULTS_RANGE_DATA,
                                                                MedeResources.NO_RESULTS,
                                                                4,  // buttonGap
                                                                4   // info horizGap
                                                                );
        pagingPanel.setOpaque(true);
        pagingPanel.setBackground(MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND);
        pagingPanel.setFont(MedeMetalTheme.TEXT_FONT);
        pagingPanel.setForeground(MedeMetalTheme.TEXT_COLOR);
        pagingPanel.setBorder(new EmptyBorder(1, 5, 1, 0));

        debugOut("load find, search for " + searchText );
        // The find panel starts out with the controller's current search text, both as its query
        // and in its new text field. Its find button sends COMMAND_FIND to this window.
        hierarchyFindPanel =
            new HierarchyFindMainPanel(searchText,
                                       editorHierarchyData.hierarchyName,
                                       this,
                                       MedeComponentFactory.createTextField(searchText),
                                       MedeResources.get(MedeResources.EDITOR_HIERARCHY_WND_TITLE, editorHierarchyData.hierarchyName),
                                       MedeResources.EDITOR_HIERARCHY_DATA_NOT_FOUND_LABEL,
                                       MedeResources.EDITOR_HIERARCHY_PLEASE_WAIT,
									   pagingPanel,											
									   MedeComponentFactory.createRolloverButton(MedeResources.EDITOR_HIERARCHY_FIND_TAB_NAME, 
									   											 HierarchyFindMainPanel.COMMAND_FIND, 
									   											 this, 
									   											 0), 
					MedeResources.EDITOR_HIERARCHY_FIND_INSTRUCTION_LABEL);

        findView.add(hierarchyFindPanel);
        hierarchyFindPanel.doLayout();
    }

    /**
     * Returns the current size, so layout keeps whatever size the window already has instead of
     * computing one from its children.
     */
    public Dimension getPreferredSize()
    {
        return getSize();
    }

    public void setFullWindowDim(boolean fullDim)
    {
        fullWindowDim = false;
        super.setFullWindowDim(fullWindowDim);
    }

    public boolean windowClosing(MedeWindow wnd)
    {
        return true;
    }

    public void keyPressed(KeyEvent e)
    {
        // The key handlers only log events from the content pane's key listener.
        debugOut("e " + e );
    }

    public void keyReleased(KeyEvent e)
    {
        debugOut("e " + e );
    }

    public void keyTyped(KeyEvent e)
    {
        debugOut("e " + e );
    }


    // support methods :

    public void setEntityFormElementPanel(SearchListController entityFormElementPanel)
    {
        this.entityFormElementPanel = entityFormElementPanel;
    }

    public EntityFormElementPanel getEntityFormElementPanel()
    {
        return (EntityFormElementPanel)entityFormElementPanel;
    }
    /**
     * Gets the search text from the EntityFormElementPanel that we are populating with hierarchy data
     * @return String - the search term entered by the user
     */
    public String getPanelSearchText()
    {
        return entityFormElementPanel.getSearchText();
    }

    /**
     *  Sets the search term on the EntityFormElementPanel.
     */
    public void setPanelSearchText(String panelSearchText)
    {
        setPanelSearchText(panelSearchText, null);  // just call the longer method with a null value for the hierNodeData
    }

    public void setPanelSearchText(String panelSearchText, HierarchyNodeData hierNodeData)
    {

        // Focus goes to the input component before the text is set, and only when the controller
        // is an AbstractEntityElementPanel.
        if(entityFormElementPanel instanceof AbstractEntityElementPanel)// make sure the dataEntryComponent gets the focus
        {
            ((AbstractEntityElementPanel)entityFormElementPanel).getInputComponent().requestFocus();
        }
        entityFormElementPanel.setSearchText(panelSearchText);

        // if we have a hierNodeData, we set the hierarchy name and node id onto the
        // meta data of the component.
        if(hierNodeData != null)
        {
            // The metadata map holds the hierarchy name under HIERARCHY_NAME and the node's unique
            // identifier under NODE_ID; it replaces whatever the controller gets through
            // setMetaData.
            Map metaData = new Hashtable();
            metaData.put("HIERARCHY_NAME", hierNodeData.getHierarchyName());
            metaData.put("NODE_ID", hierNodeData.getUniqueIdentifier());
            debugOut("Setting hier id " + hierNodeData.getHierarchyName());
            debugOut("Setting node id " + hierNodeData.getNodeID());
            entityFormElementPanel.setMetaData(metaData);
        }
    }

    /**
     * Relies on loadHierarchy having run, which the constructor guarantees.
     */
    public String getHierarchyName()
    {
        return editorHierarchyPanel.getHierarchyName();
    }

    public void setActive(boolean isActive)
    {
        super.setActive(isActive, false);
    }

    public boolean getShowThesaurus()
    {
        return showThesaurus;
    }

    /**
     * Null node data is ignored. Otherwise the lower half of the split pane shows the thesaurus
     * when ancillary data exists, and a black-bordered not-found label when it does not.
     */
    public void nodeClicked(HierarchyNodeData hierarchyNodeData)
    {
        if (hierarchyNodeData != null) {

            HierarchyAncillaryData ancillaryData = getAncillaryData(hierarchyNodeData);

            if(ancillaryData != null) {
                thesaurusPanel.setAncillaryData(ancillaryData);
                showThesaurus = true;

                mainPanel.getSplitPane().setBottomComponent(mainPanel.getThesaurusScroller());
            }
            else
            {
                // Show a not-found message in the lower half of the split pane
                JPanel messagePanel = new JPanel(new BorderLayout());
                messagePanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
                messagePanel.setBackground(Color.black);

                messagePanel.add(SimpleComponent.createTextAreaLabel(MedeResources.EDITOR_HIERARCHY_DATA_NOT_FOUND_LABEL));

                mainPanel.getSplitPane().setBottomComponent(messagePanel);
            }

            // Refresh the layout
            mainPanel.getSplitPane().doLayout();
            mainPanel.doLayout();

            // Update the pane
            Runnable updateAndReset = new Runnable()
            {
                public void run()
                {
                    refreshThesaurusScrollPane();
                    mainPanel.getThesaurusScroller().getViewport().setViewPosition(new Point (0, 0));
                }
            };

            try {
                SwingUtilities.invokeLater(updateAndReset);
            }
            catch(Exception e) {
                debugOut("exception " + e);
            }
        }
    }

    // ancillary data lookups are cached by node name and node id
    protected HierarchyAncillaryData getAncillaryData(HierarchyNodeData hierarchyNodeData)
    {
        // see if we've done this ancillary lookup already
        String nodeDataKey = hierarchyNodeData.getNodeName() + hierarchyNodeData.getNodeID();

        if(ancillaryDataCache.get(nodeDataKey) != null)
        {
            return (HierarchyAncillaryData)ancillaryDataCache.get(nodeDataKey);
        }

        HierarchyAncillaryData ancillaryData = HierarchyUtilities.doAncillarySearch(hierarchyNodeData);

        if(ancillaryData != null)
        {
            nodeDataKey = ancillaryData.getSourceNodeName() + ancillaryData.getSourceNodeID();
            ancillaryDataCache.put(nodeDataKey, ancillaryData);
        }

        return ancillaryData;
    }

    public void refreshThesaurusScrollPane()
    {
        // The view inside the viewport is laid out first; then the scroller is invalidated,
        // validated and repainted, scroll bars included, so they reflect the new content size.
        mainPanel.getThesaurusScroller().getViewport().getView().doLayout();

        mainPanel.getThesaurusScroller().invalidate();
        mainPanel.getThesaurusScroller().validate();
        mainPanel.getThesaurusScroller().repaint();
        mainPanel.getThesaurusScroller().getVerticalScrollBar().repaint();
        mainPanel.getThesaurusScroller().getHorizontalScrollBar().repaint();
    }
    public void searchByHierarchyProcessNode(HierarchyNodeData nodeData, boolean isSourceThesaurus){}

    public Hierarchy getHierarchy()
    {
        return editorHierarchyPanel.getHierarchy();
    }

    public ThesaurusPanel getThesaurusPanel()
    {
        return thesaurusPanel;
    }

    /**
     * Expands the tree down to the node, switches to the hierarchy tab, and then shows the node's
     * ancillary data as if it had been clicked.
     */
    public void expandTree(Vector nodePath, HierarchyNodeData node)
    {
        debugOut("exapandoing node ");

        getHierarchy().expandToNode(nodePath, node);
        tabbedPane.setSelectedComponent(mainView);
        nodeClicked(node);    }

    /**
     * Synchronized so concurrent first calls fetch only once. After the first fetch the cached
     * vector is returned whatever hierName is passed, until load() resets it.
     */
    public synchronized Vector getTopLevelNodes(String hierName)
    {
        if (topLevelNodes == null) {
            topLevelNodes = (Vector) HierarchyManager.getInstance().getTopLevelNodes(hierName, InsightMede.MEDE_COLLECTION);
        }

        return topLevelNodes;
    }
}

// end of file
