/*
 * Builds a two-tab Swing panel for one named hierarchy: a tree tab that pairs a navigable
 * hierarchy with a thesaurus view, and a find tab with a paged search panel. The constructor
 * stores the search handler, name and mode, creates both tab panels, fills them through
 * loadHierarchy and loadFind, and only then creates the tabbed pane. Clicking a node fetches its
 * ancillary data through a per-instance cache and shows it, or a "no data" message, in the main
 * panel's thesaurus scroller. Node searches are passed on to the SearchMenuHandler. loadHierarchy
 * must run before anything that uses the editor panel, thesaurus panel or main panel.
 */
package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.PagingControlPanel;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.groupworkspace.GroupWindow;
import com.talrabex.insight.client.groupworkspace.SearchMenuHandler;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.hierarchy.HierarchyAncillaryData;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * This class is the primary container for the Hierarchy window.
 * It sets up tab views within the container and hands
 * off responsibility to the appropriate panels.
 */

public class HierarchyContainer extends JPanel implements KeyListener, HierarchyController
{
	/**
	 * Replaced with a new instance on each loadHierarchy call, so getHierarchy always reflects the
	 * most recent load.
	 */
	protected EditorHierarchyPanel editorHierarchyPanel = null;
	protected ThesaurusPanel thesaurusPanel = null;
	protected HierarchyMainPanel mainPanel = null;
	/**
	 * Maps node name concatenated with node ID to the ancillary data found for it; nothing in this
	 * class removes entries, and load() leaves it intact.
	 */
	protected Hashtable ancillaryDataCache = new Hashtable();

	protected HierarchyFindMainPanel hierarchyFindPanel = null;

	/**
	 * Starts true and is set true again whenever a node's ancillary data is shown; no code here
	 * sets it false.
	 */
	protected boolean showThesaurus = true;


	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//																											//
	//								Window and panel components/classes											//
	//																											//
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////

	protected JTabbedPane tabbedPane;
	/**
	 * The tabbed pane takes each tab's title from the component name set in the constructor.
	 */
	protected JPanel mainView = null;	// Hierarchy tree view
	protected JPanel findView = null;	// Find view

	protected String searchText = "";
	protected String hierarchyName = "";
	/**
	 * Compared against Field.HIERARCHY_MODE_INCLUDE_CHILDREN to decide whether the editor panel
	 * includes child nodes; -1 matches neither until the constructor sets it.
	 */
	protected int hierarchyMode = -1;
	/**
	 * Lazily filled by getTopLevelNodes and reset to null by load() so the next request fetches
	 * again.
	 */
	protected Vector topLevelNodes = null;



	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//																											//
	//											Dependency References											//
	//																											//
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	protected SearchMenuHandler searchMenuHandler = null;


	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//																											//
	//						Constructor and Initialization Routines												//
	//																											//
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor
	 * @param   searchHandler	The SearchMenuHandler to delegate searches
	 * @param	hierarchyName	The name of the hierarchy we are constructing
	 * @param	hierarchyMode	The mode of the hierarchy we are constructing
	 */
	public HierarchyContainer(SearchMenuHandler searchHandler, String hierarchyName, int hierarchyMode)
	{
		super(new BorderLayout());

		// Keep handles to important instances
		this.searchMenuHandler = searchHandler;		// Capture our search handler
		this.hierarchyName = hierarchyName;
		this.hierarchyMode = hierarchyMode;

		// Build the Main hierarchical tree view
		this.mainView = new JPanel(new BorderLayout(0, 0));
		this.mainView.setOpaque(false);
		String hierarchyText = "Hierarchy";
		// Each label has an English default that is swapped for the resource bundle string only
		// when bundles are enabled.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			hierarchyText = InsightResourceBundleManager.getInstance().getResourceString("T_HIERARCHY");
		// This name becomes the tab title when the panel is added to the tabbed pane.
		this.mainView.setName(hierarchyText);

		// Build the find view
		this.findView  = new JPanel(new BorderLayout(0, 0));
		this.findView.setOpaque(false);
		String findText = "Find";
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			findText = InsightResourceBundleManager.getInstance().getResourceString("T_FIND_UC");
		this.findView.setName(findText);

		// Build the content of the tab panel
		loadHierarchy();
		loadFind();

		// Add the tabbed panel to the container
		this.tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		this.tabbedPane.add(this.mainView);
		this.tabbedPane.add(this.findView);
		this.add(tabbedPane, BorderLayout.CENTER);

		// Set the selected tab
		setActiveTab();

		// Safe only because loadHierarchy has already assigned editorHierarchyPanel; moving this
		// above the loads would throw a NullPointerException.
		editorHierarchyPanel.doLayout();
		this.doLayout();

	}

	protected void setActiveTab()
	{
		// Guards the constructor case, where loadFind calls this before the tabbed pane is
		// created.
		if (tabbedPane != null)
		{
			// An empty searchText selects the tree tab; any non-empty text selects the find tab.
			if (searchText.length() < 1)
				tabbedPane.setSelectedComponent(mainView);
			else
				tabbedPane.setSelectedComponent(findView);
		}
	}

	public Vector findHierarchy(String search)
	{
		Vector search_results = new Vector();
		search_results.add("blah");
		return null;
	}

	/**
	 * Load (or reload) the contents of the hierarchy tab
	 */
	public void load()
	{
		// Clear the default node(s)
		topLevelNodes = null;

		// Load the content
		loadHierarchy();
		loadFind();
	}

	/**
	 * Rebuilds the tree tab from scratch: the old main panel is dropped and a new editor,
	 * thesaurus and main panel are created in dependency order.
	 */
	public void loadHierarchy()
	{
		// Clear the tab panel components
		if (mainPanel != null)
		{
			// Removing the previous panel keeps repeated loads from stacking several main panels
			// in the same view.
			mainView.remove(mainPanel);
		}

		String navLabelText = "Navigate the tree to perform a search:";
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			navLabelText = InsightResourceBundleManager.getInstance().getResourceString("T_HIERARCHY_INSTRUCTIONS");
		String pleaseWaitText = "Please Wait...";
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			pleaseWaitText = InsightResourceBundleManager.getInstance().getResourceString("T_PLEASE_WAIT_ELLIPSE");

		// Load the hierarchy views
		this.editorHierarchyPanel = new EditorHierarchyPanel(hierarchyName, this, (hierarchyMode == Field.HIERARCHY_MODE_INCLUDE_CHILDREN), navLabelText, pleaseWaitText);
		// The thesaurus panel is built on the new editor panel's hierarchy, so the editor must be
		// created first.
		this.thesaurusPanel = new ThesaurusPanel(editorHierarchyPanel.getHierarchy());
		this.mainPanel = new HierarchyMainPanel(this, editorHierarchyPanel, thesaurusPanel);
		this.mainView.add(mainPanel);
		this.mainView.doLayout();
		this.editorHierarchyPanel.doLayout();
	}

	/**
	 * Rebuilds the find tab with a fresh text field, find button and paging controls, removing any
	 * previous find panel first.
	 */
	public void loadFind()
	{
		// Clear the tab panel components
		if (hierarchyFindPanel != null)
			findView.remove(hierarchyFindPanel);

		// Set the correct tab
		setActiveTab();

		// Set up the paging control panel
		String pageDataComplete = "$S1 of $S2 page";
		// $S1 and $S2 are placeholder tokens handed to PagingControlPanel; the singular and plural
		// forms are chosen there.
		String pageDataCompletePl = "$S1 of $S2 pages";
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			pageDataComplete = "$S1 "+InsightResourceBundleManager.getInstance().getResourceString("T_OF")+" $S2 "+InsightResourceBundleManager.getInstance().getResourceString("T_PAGE");
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			pageDataCompletePl = "$S1 "+InsightResourceBundleManager.getInstance().getResourceString("T_OF")+" $S2 "+InsightResourceBundleManager.getInstance().getResourceString("T_PAGES");
		// The four image buttons are first page, previous, next and last page, each using its
		// rollover image for both rollover states.
		PagingControlPanel pagingControlPanel = new PagingControlPanel(20,
										SimpleComponent.createImageButton(GroupWindow.FIRST_PAGE_ARROW_IMAGE,
																		  GroupWindow.FIRST_PAGE_ROLLOVER,
																		  GroupWindow.FIRST_PAGE_ROLLOVER,
																		  GroupWindow.FIRST_PAGE_ARROW_IMAGE,
																		  null),
										SimpleComponent.createImageButton(GroupWindow.LEFT_ARROW_IMAGE,
																		  GroupWindow.LEFT_ARROW_ROLLOVER,
																		  GroupWindow.LEFT_ARROW_ROLLOVER,
																		  GroupWindow.LEFT_ARROW_IMAGE,
																		  null),
										SimpleComponent.createImageButton(GroupWindow.RIGHT_ARROW_IMAGE,
																		  GroupWindow.RIGHT_ARROW_ROLLOVER,
																		  GroupWindow.RIGHT_ARROW_ROLLOVER,
																		  GroupWindow.RIGHT_ARROW_IMAGE,
																		  null),
										SimpleComponent.createImageButton(GroupWindow.LAST_PAGE_ARROW_IMAGE,
																		  GroupWindow.LAST_PAGE_ROLLOVER,
																		  GroupWindow.LAST_PAGE_ROLLOVER,
																		  GroupWindow.LAST_PAGE_ARROW_IMAGE,
																		  null),
										pageDataComplete,
										pageDataCompletePl,
										"Results $S1 - $S2 of $S3",
										"No results",
										4,
										4);

		pagingControlPanel.setOpaque(true);
		pagingControlPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		pagingControlPanel.setFont(CollectionConfiguration.TITLE_FONT);
		pagingControlPanel.setForeground(CollectionConfiguration.TEXT_COLOR);
		pagingControlPanel.setBorder(new EmptyBorder(1, 5, 1, 0));

		String pleaseWaitText = "Please Wait...";
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			pleaseWaitText = InsightResourceBundleManager.getInstance().getResourceString("T_PLEASE_WAIT_ELLIPSE");

		String dataNotFound = "No data found.";
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			dataNotFound = InsightResourceBundleManager.getInstance().getResourceString("T_NO_DATA_FOUND");

		// Build the find panel
		JTextComponent textArea = new JTextField();
		// Key releases in the search field go to MediaWorkspace.consumeKeyEvent.
		textArea.addKeyListener(new KeyAdapter()
									{public void keyReleased(KeyEvent e){MediaWorkspace.consumeKeyEvent(e);}});
		String findText = "Find";
		String directionLabelText = "Click the hierarchy button to see the term's location in the hierarchy, or double click to insert value.";
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			findText = InsightResourceBundleManager.getInstance().getResourceString("T_FIND_UC");
			directionLabelText = InsightResourceBundleManager.getInstance().getResourceString("T_HIERARCHY_FIND_INSTRUCTIONS");
		}
		// The button carries HierarchyFindMainPanel.COMMAND_FIND as its command so the find panel
		// can recognise the click.
		JButton findButton = SimpleComponent.createSmallSubMenuButton(findText,
																		HierarchyFindMainPanel.COMMAND_FIND);
		this.hierarchyFindPanel = new HierarchyFindMainPanel("", hierarchyName, this, textArea, hierarchyName,
																dataNotFound, pleaseWaitText, pagingControlPanel, findButton, directionLabelText);
		findView.add(hierarchyFindPanel);
		hierarchyFindPanel.doLayout();
	}

	/**
	 * The container is a KeyListener only for logging; all three key callbacks just write the
	 * event to the debug output.
	 */
	public void keyPressed(KeyEvent e)
	{
		debugOut("e "+e);

	}
	public void keyReleased(KeyEvent e)
	{
		debugOut("e "+e);
	}
	public void keyTyped(KeyEvent e)
	{
		debugOut("e "+e);
	}

	public String getPanelSearchText()
	{
		return "";
	}

	public void setPanelSearchText(String text)
	{
	}

	public void setPanelSearchText(String text, HierarchyNodeData nhd)
	{
	}

	public boolean getShowThesaurus()
	{
		return showThesaurus;
	}

	/**
	 * Shows the clicked node's thesaurus data; a null node is ignored entirely.
	 */
	public void nodeClicked(HierarchyNodeData n)
	{
		if (n != null)
		{
			// Use the ancillary search to load the thesaurus
			HierarchyAncillaryData had = getAncillaryData(n);

			if (had != null)
			{
				// The thesaurus panel instance is reused with new data rather than rebuilt, then
				// placed back in the scroller in case a blank panel replaced it.
				thesaurusPanel.setAncillaryData(had);
				showThesaurus = true;
				mainPanel.getThesaurusScroller().setViewportView(thesaurusPanel);
			}
			else
			{
				// Clear out the contents of the thesaurus
				JPanel blankPanel = new JPanel(new BorderLayout());
				blankPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
				blankPanel.setBackground(Color.black);
				String errorText = "No data found";
				if (InsightConstants.USE_RESOURCE_BUNDLE)
					errorText = InsightResourceBundleManager.getInstance().getResourceString("T_NO_DATA_FOUND");
				JTextArea label = SimpleComponent.createTextAreaLabel(errorText);
				blankPanel.add(label);

				mainPanel.getThesaurusScroller().setViewportView(blankPanel);
			}
			mainPanel.getSplitPane().doLayout();
			mainPanel.doLayout();
			// Deferred to the event queue so the layout requested above has settled before the
			// view is refreshed and scrolled back to the top-left corner.
			Runnable scrollUp = new Runnable()
					{
						public void run()
						{
							refreshThesaurusScrollPane();
							mainPanel.getThesaurusScroller().getViewport().setViewPosition(new Point(0, 0));
						}
					};
			// A failure to schedule the scroll reset is only logged; the thesaurus content is
			// already in place.
			try{SwingUtilities.invokeLater(scrollUp);}catch (Exception e){debugOut("exception "+e);}
		}
	}

	/**
	 * Looks up by node name plus ID, for example name "Birds" with ID 12 gives key "Birds12"; on a
	 * miss it runs HierarchyUtilities.doAncillarySearch and caches a non-null result.
	 */
	protected HierarchyAncillaryData getAncillaryData(HierarchyNodeData n)
	{
		String nkey = n.getNodeName() + n.getNodeID();
		HierarchyAncillaryData ret = null;
		if (ancillaryDataCache.get(nkey) != null)
		{
			ret = (HierarchyAncillaryData)ancillaryDataCache.get(nkey);
		}
		else
		{
			ret = HierarchyUtilities.doAncillarySearch(n);
			// Null results are not cached, so a node with no data is searched again on every
			// click.
			if (ret != null)
			{
				// The entry is stored under the result's source node name and ID, which may differ
				// from the lookup key; later clicks hit the cache only when the two match.
				nkey = ret.getSourceNodeName() + ret.getSourceNodeID();
				ancillaryDataCache.put(nkey, ret);
			}
		}
		return ret;
	}

	public void refreshThesaurusScrollPane()
	{
			// Requires the scroller to hold a view; either the thesaurus panel or the blank panel
			// set in nodeClicked satisfies this.
			mainPanel.getThesaurusScroller().getViewport().getView().doLayout();
			mainPanel.getThesaurusScroller().invalidate();
			mainPanel.getThesaurusScroller().validate();
			mainPanel.getThesaurusScroller().repaint();
			mainPanel.getThesaurusScroller().getVerticalScrollBar().repaint();
			mainPanel.getThesaurusScroller().getHorizontalScrollBar().repaint();
	}

	public Hierarchy getHierarchy()
	{
		// Delegates to the current editor panel, so it fails if loadHierarchy has not run.
		return editorHierarchyPanel.getHierarchy();
	}

	/**
	 * Getter method for property thesaurusPanel.
	 * @return Value of property thesaurusPanel.
	 */
	public ThesaurusPanel getThesaurusPanel() {
		return thesaurusPanel;
	}

	/**
	 * Called from the find tab: expands the tree to the node, switches to the tree tab, then shows
	 * the node's thesaurus data as if clicked.
	 */
	public void expandTree(Vector nodePath, HierarchyNodeData ndata)
	{
		debugOut("exapandoing node ");
		getHierarchy().expandToNode(nodePath, ndata);
		tabbedPane.setSelectedComponent(mainView);
		nodeClicked(ndata);
	}

	public synchronized Vector getTopLevelNodes(String hname)
	{
		// The hierarchy name is used only when the cache is empty; later calls return the cached
		// nodes whatever name they pass, until load() clears them.
		if (topLevelNodes == null)
			topLevelNodes = (Vector) HierarchyManager.getInstance().getTopLevelNodes(hname, CollectionConfiguration.SELECTED_COLLECTIONS);
		return topLevelNodes;
	}

	/**
	 * Hand off the given hierarchy node to the search menu handler to perform the search
	 * @param   hnd     The hierarchy node to search on
	 */
	public void searchByHierarchyProcessNode(HierarchyNodeData hnd, boolean includeAllSubnodes)
	{
		// The flag decides whether the search also covers all nodes below the given one.
		searchMenuHandler.searchByDataFieldsProcessTreeNode(hnd, includeAllSubnodes);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//																											//
	//										Debug and Internal Class Methods									//
	//																											//
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static void debugOut(String out)
	{
		// Logs at Debug.MEDIUM by default.
		debugOut(out, Debug.MEDIUM);
	}

	/**
	* simple internal debugOut
	* same as Debug.debugOut, but prefixes the class name
	*/
	public static void debugOut(String out, int minShow)
	{
		// Prefixes the class name so these messages can be told apart in the shared debug output.
		Debug.debugOut("HierarchyContainer: " + out, minShow);
	}

}
