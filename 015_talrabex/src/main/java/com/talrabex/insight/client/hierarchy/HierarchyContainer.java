/*
 * Hosts the hierarchy browsing UI in a tab pane with two views: a Hierarchy tab holding the editor
 * tree and thesaurus inside HierarchyMainPanel, and a Find tab holding a search panel with paging
 * controls. The constructor fills both views and then picks the active tab, and load rebuilds both
 * views. Clicking a node fetches ancillary data, caches it in a Hashtable, and shows it in the
 * thesaurus scroller, or shows a no-data label instead. Top-level nodes are fetched once and
 * reused until load clears them.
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
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * All-in-one container to collect and provide easy access to all hierarchy components.
 *
 */
public class HierarchyContainer extends JPanel
	implements KeyListener, HierarchyController
{
	protected EditorHierarchyPanel editorHierarchyPanel = null;
	protected ThesaurusPanel thesaurusPanel = null;
	protected HierarchyMainPanel mainPanel = null;
	/**
	 * Maps a node's name joined with its node ID to the ancillary data found for it.
	 */
	protected Hashtable ancillaryDataCache = new Hashtable();
	protected HierarchyFindMainPanel hierarchyFindPanel = null;

	protected boolean showThesaurus = true;

	protected JTabbedPane tabbedPane;
	protected JPanel mainView = null;
	protected JPanel findView = null;

	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}

	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("HierarchyContainer: "+msg, level);
	}



	/**
	 * setActiveTab selects the Find tab only when this text is non-empty; otherwise the Hierarchy
	 * tab is shown.
	 */
	protected String searchText = "";
	protected String hierarchyName = "";
	protected int hierarchyMode = -1;
	/**
	 * A null value means the nodes have not been fetched yet; getTopLevelNodes fills this field
	 * and load clears it.
	 */
	protected Vector topLevelNodes = null;

	protected SearchMenuHandler searchMenuHandler = null;


	/**
	 * public Constructor
	 *
	 */
	public HierarchyContainer(final SearchMenuHandler searchMenuHandler,
			                  final String hierarchyName,
			                  final int hierarchyMode)
	{
		// The two views must exist before loadHierarchy and loadFind add panels to them;
		// tabbedPane is still null during those calls, so the setActiveTab inside loadFind does
		// nothing here.
		super(new BorderLayout());
		this.searchMenuHandler = searchMenuHandler;
		this.hierarchyName = hierarchyName;
		this.hierarchyMode = hierarchyMode;

		mainView = new JPanel(new BorderLayout(0,0));
		mainView.setOpaque(false);
		String mainViewName = "Hierarchy";
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			mainViewName = InsightResourceBundleManager.getInstance().getResourceString("T_HIERARCHY");

		}
		// A JTabbedPane uses a component's name as its tab title, so this name becomes the tab
		// label.
		mainView.setName(mainViewName);

		findView = new JPanel(new BorderLayout(0,0));
		findView.setOpaque(false);
		String findViewName = "Find";
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			findViewName = InsightResourceBundleManager.getInstance().getResourceString("T_FIND_UC");

		}
		findView.setName(findViewName);

		loadHierarchy();
		loadFind();
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.add(mainView);
		tabbedPane.add(findView);

		add(tabbedPane, BorderLayout.CENTER);
		setActiveTab();
		// editorHierarchyPanel is first set by loadHierarchy above, so this line must stay after
		// that call.
		editorHierarchyPanel.doLayout();
		doLayout();
	}

	protected void setActiveTab()
	{
		if (tabbedPane != null)
		{
			if (searchText.length() < 1)
			{
				tabbedPane.setSelectedComponent(mainView);

			}
			else
			{
				tabbedPane.setSelectedComponent(findView);
			}
		}
	}

	public Vector findHierarchy(String value)
	{
		Vector v = new Vector();
		v.add("blah");

		return null;
	}

	public void load()
	{
		topLevelNodes = null;
		loadHierarchy();
		loadFind();
	}

	public void loadHierarchy()
	{
		if (editorHierarchyPanel != null)
		{
			// The old main panel is removed so that a reload replaces it rather than adding a new
			// panel next to it.
			if (mainPanel != null)
			{
				mainView.remove(mainPanel);
			}
		}

		String loadingString = "Navigate the tree to perform a search:";
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			loadingString = InsightResourceBundleManager.getInstance().getResourceString("T_HIERARCHY_INSTRUCTIONS");

		}

		String waitText = "Please Wait...";
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			waitText = InsightResourceBundleManager.getInstance().getResourceString("T_PLEASE_WAIT_ELLIPSE");

		}

		// Children are included only when the mode equals HIERARCHY_MODE_INCLUDE_CHILDREN.
		editorHierarchyPanel = new EditorHierarchyPanel(hierarchyName, this, hierarchyMode == Field.HIERARCHY_MODE_INCLUDE_CHILDREN, loadingString, waitText);
		// The thesaurus is tied to the new editor panel's hierarchy, so it must be built after
		// that panel on every reload.
		thesaurusPanel = new ThesaurusPanel(editorHierarchyPanel.getHierarchy());
		mainPanel = new HierarchyMainPanel(this, editorHierarchyPanel, thesaurusPanel);

		mainView.add(mainPanel);
		mainView.doLayout();
		editorHierarchyPanel.doLayout();
	}


	public void loadFind()
	{
		// The previous find panel is removed so a reload replaces it instead of stacking a second
		// one in the view.
		if (hierarchyFindPanel != null)
		{
			findView.remove(hierarchyFindPanel);
		}

		setActiveTab();

		// for paging control contructor
		String singularPageString = "$S1 of $S2 page";
		// With the resource bundle on, only the "of" and "page(s)" words are localized, and the
		// $S1 and $S2 placeholders stay as they are.
		String pluralPageString = "$S1 of $S2 pages";
		String noPageString = "No results";

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			singularPageString = "$S1 " + InsightResourceBundleManager.getInstance().getResourceString("T_OF") + " $S2 " +
					InsightResourceBundleManager.getInstance().getResourceString("T_PAGE");

			pluralPageString = "$S1 " + InsightResourceBundleManager.getInstance().getResourceString("T_OF") + " $S2 " +
					InsightResourceBundleManager.getInstance().getResourceString("T_PAGES");
		}

		// The four image buttons go in the order first page, previous page, next page, last page.
		PagingControlPanel pagingPanel = new PagingControlPanel(20,
				SimpleComponent.createImageButton(GroupWindow.FIRST_PAGE_ARROW_IMAGE, GroupWindow.FIRST_PAGE_ROLLOVER, GroupWindow.FIRST_PAGE_ROLLOVER,
												  GroupWindow.FIRST_PAGE_ARROW_IMAGE, null),

				SimpleComponent.createImageButton(GroupWindow.LEFT_ARROW_IMAGE, GroupWindow.LEFT_ARROW_ROLLOVER, GroupWindow.LEFT_ARROW_ROLLOVER,
												  GroupWindow.LEFT_ARROW_IMAGE, null),

				SimpleComponent.createImageButton(GroupWindow.RIGHT_ARROW_IMAGE, GroupWindow.RIGHT_ARROW_ROLLOVER, GroupWindow.RIGHT_ARROW_ROLLOVER,
												  GroupWindow.RIGHT_ARROW_IMAGE, null),

				SimpleComponent.createImageButton(GroupWindow.LAST_PAGE_ARROW_IMAGE, GroupWindow.LAST_PAGE_ROLLOVER, GroupWindow.LAST_PAGE_ROLLOVER,
												  GroupWindow.LAST_PAGE_ARROW_IMAGE, null),
				singularPageString, pluralPageString, "Results $S1 - $S2 of $S3", noPageString, 4, 4);

		pagingPanel.setOpaque(true);
		pagingPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		pagingPanel.setFont(CollectionConfiguration.TITLE_FONT);
		pagingPanel.setForeground(CollectionConfiguration.TEXT_COLOR);
		pagingPanel.setBorder(new javax.swing.border.EmptyBorder(1, 5, 1, 0));

		String loadingString = "Please Wait...";

		String noDataString = "No data found.";
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			loadingString = InsightResourceBundleManager.getInstance().getResourceString("T_PLEASE_WAIT_ELLIPSE");
			noDataString = InsightResourceBundleManager.getInstance().getResourceString("T_NO_DATA_FOUND");
		}

		JTextComponent jtc = new JTextField();
		// Key releases in the search field are passed to MediaWorkspace.consumeKeyEvent.
		jtc.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				MediaWorkspace.consumeKeyEvent(e);
			}
		});

		String buttonText = "Find";
		String instructions = "Click the hierarchy button to see the term's location in the hierarchy, or double click to insert value.";
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			buttonText = InsightResourceBundleManager.getInstance().getResourceString("T_FIND_UC");
			instructions = InsightResourceBundleManager.getInstance().getResourceString("T_HIERARCHY_FIND_INSTRUCTIONS");
		}

		JButton actionButton = SimpleComponent.createSmallSubMenuButton(
														  buttonText,
														  hierarchyFindPanel.COMMAND_FIND);
		hierarchyFindPanel = new HierarchyFindMainPanel("", hierarchyName, this, jtc, hierarchyName, noDataString, loadingString, pagingPanel, actionButton, instructions);
		findView.add(hierarchyFindPanel);
		hierarchyFindPanel.doLayout();
	}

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

	public void setPanelSearchText(String term, HierarchyNodeData hnd)
	{
	}

	public boolean getShowThesaurus()
	{
		return showThesaurus;
	}

	/**
	  * The user has clicked on a node in the tree. If any other
	  * panels or thesi need to show additional data for the given node,
	  * now is the time.
	  *
	  * @param	nodeData		the HierarchyNodeData that was just activated.
	  */
	public void nodeClicked(HierarchyNodeData nodeData)
	{
		// A null node is ignored, and the thesaurus and layout stay as they were.
		if (nodeData != null)
		{
			// set ancillaryData object for thesaurus panel
			HierarchyAncillaryData data = getAncillaryData(nodeData);
			if (data != null)
			{
				// showThesaurus is set only on this branch; the no-data branch leaves it
				// unchanged.
				thesaurusPanel.setAncillaryData(data);
				showThesaurus = true;

				// if there's a thesaurus, we want to continue to use the scroller
				mainPanel.getThesaurusScroller().setViewportView(thesaurusPanel);

			}
			else
			{

				// if there's not a thesaurus, we want to use a label instead of
				// the thesaurus panel.

				JPanel bottom = new JPanel(new BorderLayout());

				bottom.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
				// The black background and two-pixel empty border frame the no-data label in the
				// thesaurus area.
				bottom.setBackground(Color.black);

				String noDataString = "No data found";
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{

					noDataString = InsightResourceBundleManager.getInstance().getResourceString("T_NO_DATA_FOUND");
				}

				bottom.add(SimpleComponent.createTextAreaLabel(noDataString));
				mainPanel.getThesaurusScroller().setViewportView(bottom);
			}

			// Laying out the split pane and main panel now lets the new viewport content get its
			// size before the deferred scroll reset runs.
			mainPanel.getSplitPane().doLayout();
			mainPanel.doLayout();

			// Runs later on the event thread so the refresh and the scroll back to the top happen
			// after the new view has been laid out.
			Runnable scrollTask = new Runnable()
			{
				public void run()
				{
					// refresh the pane before scrolling it back to the top
					refreshThesaurusScrollPane();
					mainPanel.getThesaurusScroller().getViewport().setViewPosition( new java.awt.Point(0,0));
				}
			};

			try
			{
				SwingUtilities.invokeLater(scrollTask);
			}
			catch(Exception e)
			{
				debugOut("exception "+e);
			}
		}
	}

	/**
	  * Get ancillary data for a given node
	  */
	protected HierarchyAncillaryData getAncillaryData(HierarchyNodeData hierarchyNode)
	{
		// Example: a node named "Fruit" with ID 42 gives the key "Fruit42".
		String uidString = hierarchyNode.getNodeName() + hierarchyNode.getNodeID();
		// first, we'll see if this node already has a store object
		if (ancillaryDataCache.get(uidString) != null)
		{
			return (HierarchyAncillaryData)ancillaryDataCache.get(uidString);
		}
		else
		{
			// if not, we'll do a search, and store the results
			HierarchyAncillaryData data = HierarchyUtilities.doAncillarySearch(hierarchyNode);
			if (data != null)
			{
				// The result is stored under the source node's name and ID from the returned data,
				// so a later click finds it in the cache only when those match the clicked node's
				// key.
				String sourceUidString = data.getSourceNodeName() + data.getSourceNodeID();
				ancillaryDataCache.put(sourceUidString, data);
			}
			return data;
		}
	}



	public void refreshThesaurusScrollPane()
	{
		// The viewport view is either the thesaurus panel or the no-data panel, whichever
		// nodeClicked last installed.
		mainPanel.getThesaurusScroller().getViewport().getView().doLayout();
		mainPanel.getThesaurusScroller().invalidate();
		mainPanel.getThesaurusScroller().validate();
		mainPanel.getThesaurusScroller().repaint();
		mainPanel.getThesaurusScroller().getVerticalScrollBar().repaint();
		mainPanel.getThesaurusScroller().getHorizontalScrollBar().repaint();
	}

	public Hierarchy getHierarchy()
	{
		return editorHierarchyPanel.getHierarchy();
	}

	public ThesaurusPanel getThesaurusPanel()
	{
		return thesaurusPanel;
	}

	public void expandTree(Vector bredCrumb, HierarchyNodeData node)
	{
		debugOut("exapandoing node ");
		// The tree is expanded along the breadcrumb before the tab switch and the click handling,
		// so the thesaurus refers to a node that is already visible.
		getHierarchy().expandToNode(bredCrumb, node);
		tabbedPane.setSelectedComponent(mainView);
		this.nodeClicked(node);
	}

	public synchronized Vector getTopLevelNodes(String hierarchyName)
	{
		if (topLevelNodes == null)
		{
			// Fetched for the currently selected collections on the first call only; later calls
			// return the same Vector even when a different hierarchyName is passed, until load
			// resets it.
			topLevelNodes = (Vector)HierarchyManager.getInstance().getTopLevelNodes(hierarchyName, CollectionConfiguration.SELECTED_COLLECTIONS);

		}
		return topLevelNodes;
	}

	public void searchByHierarchyProcessNode(HierarchyNodeData node, boolean includeChildren)
	{
		// The search request is forwarded unchanged to the handler given to the constructor.
		searchMenuHandler.searchByDataFieldsProcessTreeNode(node, includeChildren);
	}
}
