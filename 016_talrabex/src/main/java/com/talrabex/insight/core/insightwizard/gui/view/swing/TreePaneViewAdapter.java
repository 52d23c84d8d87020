package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.ListElement;
import com.talrabex.insight.core.insightwizard.gui.iface.Tree;
import com.talrabex.insight.core.insightwizard.gui.iface.TreeIconSource;
import com.talrabex.insight.core.insightwizard.gui.iface.TreeListener;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.DefaultTreeTransferHandler;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.dnd.DnDConstants;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
  *  Implmentation of a treepane view adapter.
  *
  *
  */

public class TreePaneViewAdapter extends MultiContextMenuViewAdapter implements TreeSelectionListener, TreeModelListener
{

	// instance variables

	private JTree jTree;  //swing component

	/**
	 * The last selection, restored on each activation.
	 */
	private TreePath selectedPath;

    /**
     * Set while onActivate restores the selection, so valueChanged does not fire the action again.
     */
    private boolean dontFire;

	private JScrollPane scrollPane = null;

    // the action fired when an item is selected
    protected String action;

	/**
	  *  Construct and intializes a treepane view adapter.
      *
      *
	  */
	public TreePaneViewAdapter(UINode uiNode)
	{
		//Constructor
		super(uiNode);
	}

    public class LocalJTree extends JTree
    {
        public void collapsePath(TreePath path)
        {
            super.collapsePath(path);
        }


        public void collapseRow(int row)
        {
            super.collapseRow(row);
        }

        public void fireTreeCollapsed(TreePath path)
        {
            super.fireTreeCollapsed(path);
        }

        public void fireTreeExpanded(TreePath path)
        {
            super.fireTreeExpanded(path);
        }

        public void expandNodes(DefaultMutableTreeNode node)
        {
            // For a node with children, the path to its last descendant leaf is expanded, which
            // opens every level on the way down.
            TreePath path = (node.getChildCount() > 0) ? new TreePath(node.getLastLeaf().getPath()) : new TreePath(node.getPath());
            makeVisible(path);
            scrollPathToVisible(path);
            expandPath(path);
            // getParent() must not be null, so the tree has to be inside a container such as the
            // scroll pane when this is called.
            getParent().repaint();
        }
    }

	/**
	  * Creates and initializes a JTree swing component for this treepane adapter instance.
	  * @exception InsightWizardException if there is a problem intitialzing the swing component
	  *
	  */
	public void createUIComponent() throws InsightWizardException
	{
		setJComponent(createComponent());


		// Margin set...
		if(getAttribute("margin") != null)
		{
			// The border is set on the JTree itself, inside the scroll pane's lowered border.
			jTree.setBorder(InsightWizardUtils.getInsetBorder(InsightWizardUtils.parseInsets(getAttribute("margin"))));
		}
		jTree.setFont(getUINode().getStyle().getFont());
		
		// Component setup above runs before the superclass step.
		super.createUIComponent();
    }

    /**
     * Puts the drawn plus and minus icons into the Swing defaults for all trees; onActivate may
     * later overwrite these global entries.
     */
    static
    {
        UIManager.put("Tree.expandedIcon", getExpandedIcon());
        UIManager.put("Tree.collapsedIcon", getCollapsedIcon());
    }

    /**
      *
	  *  Creates a JTree.
      *
      *@return JComponent the new component.
	  */
    private JComponent createComponent()
	{
		//
		// create the tree
		//
		jTree = new LocalJTree();

		// This local variable shadows the field, so the scrollPane field stays null.
		JScrollPane scrollPane = new JScrollPane(jTree);

		// scroll bars are shown as needed only if the "scrollbar" attribute is true
		boolean dontScroll = !(new Boolean(getAttribute("scrollbar"))).booleanValue();

		if(dontScroll)
		{
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		}
		else
		{
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		}

		scrollPane.setFocusable(false);
		scrollPane.setWheelScrollingEnabled(true);
		scrollPane.setBorder(InsightWizardUtils.getBorderStyle("lowered"));

        return scrollPane;
    }

    /**
      * Accessor method which exposes the component used by this rendering state object.
      *
      * @return a reference to the contained jtree
      * @param popupNode the object at the bottom of the event bubble chain.
      */
    protected JComponent getPopupComponent(UINode popupNode)
    {
        return jTree;
    }


    /**
      * Overriding method invoked when the tree is activated.
      *
      * <p>On the first activation the JTree is given its model (a TreeViewModelAdapter), icons, renderer, selection mode
      * and selection listener.  On every activation the previously selected tree path is expanded and reselected.<p>
      *
      * @param event event which called this method, usually a navigate event.
      * @exception InsightWizardException if there is an error
      */
    public void onActivate(IWEventBase event) throws InsightWizardException
	{
        super.onActivate(event);

		// Model, renderer and listeners are installed only on the first activation; later
		// activations only restore the selection.
		if(getActivationCount() == 1) {
			//
			// the tree model is a wrapper for the tree model contained within the controller adapter.
			//
			TreeModel treeModel = TreeViewModelAdapter.newInstance(getUINode());

			treeModel.addTreeModelListener(this);
			jTree.setModel(treeModel);

            // support for drag and drop
			if(treeModel instanceof TreeListener)
				new DefaultTreeTransferHandler((TreeListener)treeModel, jTree, DnDConstants.ACTION_COPY_OR_MOVE);

            // open and closed icons, plus per-class leaf icons
            if(treeModel instanceof Tree)
            {
                Tree treeSource = (Tree)treeModel;

                Icon openIco = null;
                Icon closedIco = null;

                openIco = treeSource.getOpenIcon();
                closedIco = treeSource.getClosedIcon();

				// These UIManager entries are global and affect every JTree created afterwards,
				// not only this one.
				UIManager.put("Tree.expandedIcon", openIco);
				UIManager.put("Tree.collapsedIcon", closedIco);
				CustomRenderer theRenderer = new CustomRenderer(treeSource.getOpenIcon(),
                                                    			treeSource.getClosedIcon(),
                                                                treeSource.getEnabledLeafMap(),
                                                                treeSource.getDisabledLeafMap());

                jTree.setCellRenderer(theRenderer);

				int selMode = treeSource.getSelectionMode();

				String selType;
                // we have a valid selection type?
                if((selType = getAttribute("seltype")) != null)
				{
					if(!selType.equals("none"))
					{
                        // we want something that is specified
						if(selType.equals("interval"))
							selMode = TreeSelectionModel.CONTIGUOUS_TREE_SELECTION;
						else if(selType.equals("multiple"))
							selMode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION;

						jTree.getSelectionModel().setSelectionMode(selMode);
                    }
				}
			}
			//
			//  setup our selection listening toys
			//
			if((action = getAttribute("action")) != null)
			{
				jTree.addTreeSelectionListener(this);
			}

		}// end if

		if (selectedPath != null)
		{

			dontFire = true;
			jTree.expandPath(selectedPath);

			jTree.setSelectionPath(selectedPath);

			// we need to expand the tree, and repaint even if the selection is the same..
			jTree.revalidate();
			dontFire = false;
			logInfo(new String("activate selection path: " + selectedPath));
		}

   }// end onActivate(IWEventBase)


   public void valueChanged(TreeSelectionEvent e)
   {

		if(dontFire)
		return;

		// the selected objects must have this connection to the
		// selections.
		TreePath[] selected = jTree.getSelectionPaths();
		// getSelectionPaths returns null when nothing is selected; an empty array keeps the loop
		// uniform.
		if(selected == null)
			selected = new TreePath[0];

		// if there is more that one selected dont worry about
		// the current selected path
		selectedPath = (selected.length > 0) ? jTree.getSelectionPath() : null;
        try
        {
			// Event type 15 is cast to IWSelectEvent; the cast depends on createEvent returning
			// that type for this id.
			IWSelectEvent event = (IWSelectEvent) createEvent(15, action);
			// support for the tree selection event type
			event.setEventObject(e);

            ArrayList list = new ArrayList();

			for(int ix = 0; ix < selected.length; ix++)
			{
				list.add(new SelectionItem(selected[ix].getLastPathComponent(), true));
		}

            event.setSelectedObjects(list);

            event.fireEvent();

        }
        catch(InsightWizardException ex)
        {
            logException("treepane", ex);
        }
   }

   protected List getSelectionList()
   {
		TreePath[] selected = jTree.getSelectionPaths();

		if(selected == null)
			selected = new TreePath[0];

       ArrayList list = new ArrayList();

        for(int ix = 0; ix < selected.length; ix++)
        {
            list.add(new SelectionItem(selected[ix].getLastPathComponent(), true));
        }

        return list;
   }

	public JTree getJTree()
	{
		return jTree;
	}

	public void treeNodesChanged(TreeModelEvent e)
	{
	}

	public void treeNodesInserted(TreeModelEvent e)
	{

	}

	public void treeNodesRemoved(TreeModelEvent e)
	{


	}

	public void treeStructureChanged(TreeModelEvent e)
	{


	}

    /**
      * Returns the list of values that were selected in the TreePane
      * @return List The list of selected objects.  If nothing is selected an empty list is returned.
      */
    public List getSelectedElements()
    {
        return getSelectionList();
    }

    protected ListElement getSelectedItem(MouseEvent e)
    {
		e.getPoint();
		int index = jTree.getClosestRowForLocation(e.getX(), e.getY());
		TreePath selected = jTree.getClosestPathForLocation(e.getX(), e.getY());

		// we have to know the height of the rows!!!
		int rowHeight = 16;
		if(e.getY() >= (jTree.getRowCount() * rowHeight) || index == -1)
		{
			jTree.clearSelection();
            // let the overriding method do its thing....
			return null;
		}
		else
		{
            // if the item isn't selected make it so...
			boolean currentlySelected = false;
			int selectedIndices[] = jTree.getSelectionRows();

			if(selectedIndices == null)
				selectedIndices = new int[0];

			for(int ix = 0; ix < selectedIndices.length; ix++)
			{
				// A right-click on a row that is already selected keeps the existing
				// multi-selection instead of replacing it.
				if(selectedIndices[ix] == index)
				{
					currentlySelected = true;
					break;
				}
			}

			// were not currently selected
			if(!currentlySelected)
			{
				jTree.setSelectionInterval(index, index);
			}

			return new SelectionItem(selected.getLastPathComponent(), true);
		}
	}

    protected void setupEventSupport() throws InsightWizardException
    {
    }

	private class CustomRenderer extends DefaultTreeCellRenderer
	{

        Map enabledLeafIcons;
        Map disabledLeafIcons;

		public CustomRenderer(Icon openIcon, Icon closedIcon, Map enabledLeafIcons, Map disabledLeafIcons)
		{

			setOpenIcon((openIcon != null) ?  openIcon : getDefaultOpenIcon());
			setClosedIcon((closedIcon != null) ? closedIcon : getDefaultClosedIcon());
            setLeafMap(enabledLeafIcons, disabledLeafIcons);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus)
		{

			// we might want to get the icons from the value
			// use the value instead of the adapters icons
			if(value instanceof TreeIconSource)
			{
				// TreeIconSource values pick their own icon; the renderer is shared, so the open
				// and closed icons set here persist into later cells.
				if(leaf)
					setLeafIcon(((TreeIconSource)value).getIcon(selected,expanded, leaf, hasFocus));
				else if(expanded)
		    		setOpenIcon(((TreeIconSource)value).getIcon(selected,expanded, leaf, hasFocus));
				else
					setClosedIcon(((TreeIconSource)value).getIcon(selected,expanded, leaf, hasFocus));
			}
            else
            {
                // leaf icon may have been overridden on based on enabled/disabled
                // and the underlying object
                if(leaf)
                    setLeafIcon(getLeafIcon(value, isEnabled()));
			}


			return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    	}

        public Icon getLeafIcon(Object value, boolean enabled)
        {
            // Leaf icons are looked up by the value's full class name; a class without an entry
            // gets the default leaf icon.
            Icon retIcon = enabled ? (Icon)enabledLeafIcons.get(value.getClass().getName()): (Icon)disabledLeafIcons.get(value.getClass().getName());
            return (retIcon != null) ? retIcon : getDefaultLeafIcon();
    	}

        public void setLeafMap(Map enabledLeafIcons, Map disabledLeafIcons)
        {
            // attempt to go both ways if only one of the possible rendering maps was supplied
            if(enabledLeafIcons == null && disabledLeafIcons != null)
                enabledLeafIcons = disabledLeafIcons;
            else if(enabledLeafIcons != null && disabledLeafIcons == null)
                disabledLeafIcons = enabledLeafIcons;

            // just create empty maps
            Map initMap = new Hashtable();
            this.enabledLeafIcons = (enabledLeafIcons == null) ? initMap : enabledLeafIcons;
            this.disabledLeafIcons = (disabledLeafIcons == null) ? initMap : disabledLeafIcons;
        }
    }

	protected static final int HALF_SIZE = 4;
	/**
	 * SIZE is 2*4+1 = 9, an odd width, so the sign lines sit on a centre pixel at offset 4.
	 */
	protected static final int SIZE = 2 * HALF_SIZE + 1;

    public static Icon getExpandedIcon()
    {
        return ExpandedIcon.createIcon();
    }

    public static Icon getCollapsedIcon()
    {
        return CollapsedIcon.createIcon();
    }

    private static class ExpandedIcon implements Icon, Serializable
    {
		public static Icon createIcon()
		{
		    return new ExpandedIcon();
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			Color backgroundColor = c.getBackground();
			// Fill background.
			if (backgroundColor != null)
			{
			    g.setColor(backgroundColor);
			}
			else
			{
			    g.setColor(Color.white);
			}
			g.fillRect(x, y, SIZE - 1, SIZE - 1);
			// Outline icon.
			g.setColor(Color.gray);
			// The outline starts one pixel left of the fill.
			g.drawRect(x - 1, y, (SIZE - 1), (SIZE - 1));
			// Draw minus sign.
			g.setColor(Color.black);
			g.drawLine((x + 1), (y + HALF_SIZE), (x + SIZE - 4), (y + HALF_SIZE));
		}

		public int getIconWidth()
		{
			return SIZE;
		}

		public int getIconHeight()
		{
			return SIZE;
		}
    }

    private static class CollapsedIcon extends ExpandedIcon
    {
		private CollapsedIcon()
		{
			super();
		}

		public static Icon createIcon()
		{
			return new CollapsedIcon();
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			super.paintIcon(c, g, x, y);

			// The vertical bar drawn over the inherited minus makes a plus; x+HALF_SIZE-1 with y
			// from 2 to SIZE-3 gives y+2..y+6.
			g.drawLine((x + HALF_SIZE - 1), (y + 2), (x + HALF_SIZE - 1), (y + SIZE - 3));
		}
	}
}// end TreePaneViewAdapter
