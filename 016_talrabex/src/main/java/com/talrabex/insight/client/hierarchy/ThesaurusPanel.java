/*
 * Shows a node's thesaurus relations as rows, each pairing a relation-type title with an HTML pane
 * of related node names, and turns clicks on those names into navigation in a hierarchy tree.
 * setAncillaryData stores the data, populateFields rebuilds the title areas, panes and panelNodes,
 * and doLayout then places them by hand because the panel has no layout manager. Each link's href
 * is the node ID followed by the node name, and hyperlinkUpdate rebuilds that key for every entry
 * in panelNodes to find the clicked node. It then searches that node's tree path and asks the
 * hierarchy to expand to it.
 */
package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.hierarchy.HierarchyAncillaryData;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;
import com.talrabex.insight.server.hierarchy.ThesaurusRelationType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.DefaultCaret;

/**
 * <code>ThesaurusPanel</code> extends <code>JPanel</code> to display the thesaurus
 * relations held in a <code>HierarchyAncillaryData</code> object.  It alternates
 * <code>JTextAreas</code> (which hold the thesaurus relation type title) with
 * <code>JEditorPanes</code> (which hold the thesaurus nodes for that relation type)
 * and lays them out by hand.  The 'per line' spacing that already exists
 * between <code>JEditorPane</code> lines is reduced by offsetting each pane upwards.
 */
public class ThesaurusPanel extends JPanel
	implements HyperlinkListener
{
	//
	// Static Members
	//

	public static void debugOut(String s)
	{
		Debug.debugOut("ThesaurusPanel: " + s,2);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("ThesaurusPanel: " + s,level);
	}

	//
	// Protected Static Members
	//
	protected static int	EDITOR_PANE_OFFSET		= 5;
	protected static Color	BACKGROUND_COLOR		= CollectionConfiguration.THESAURUS_BACKGROUND_COLOR;
	protected static String	FOREGROUND_COLOR_STRING	= "white";
	protected static String	LINK_COLOR_STRING		= "#8080FF";
	protected static String	ROLLOVER_LINK_COLOR_STRING = "#FF8080";
	
	//
	// Protected Instance Members
	//
	protected HierarchyAncillaryData	ancillaryData	= null;
	/**
	 * Pixel width of the widest title; every title gets this width so all panes start at the same
	 * x. It is reset to zero on each rebuild.
	 */
	protected int									maxTitleWidth	= 0;
	/**
	 * Every node written into any pane, in display order, so a clicked link can be mapped back to
	 * its node. It stays null until ancillary data with content has been set.
	 */
	protected Vector<HierarchyNodeData>		panelNodes = null;
	protected Hierarchy								hierarchy = null;
	
	public ThesaurusPanel(Hierarchy hierarchy)
	{
		// A null layout manager leaves positioning entirely to doLayout below.
		super(null);
		this.setBackground(CollectionConfiguration.THESAURUS_BACKGROUND_COLOR);
		this.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		
		this.hierarchy = hierarchy;
	}

	public Dimension getPreferredSize()
	{
		Dimension size = getSize();

		// Inside a scroll pane the visible width is used, so rows wrap to the viewport instead of
		// growing sideways.
		if (getParent() instanceof JViewport)
		{
			size.width = ((JViewport)this.getParent()).getExtentSize().width;
		}

		Insets insets = getInsets();
		// Height is the insets plus each pane's current height plus the offset; titles share a row
		// with their pane and add nothing. For example, insets 2 and 2 with panes of 30 and 45
		// give 4 + 35 + 50 = 89. Heights come from the last doLayout, so they can be zero before
		// the first one.
		size.height = insets.top + insets.bottom;
		int width = size.width - insets.left - insets.right;
		Component[] components = getComponents();

		for (int i = 0; i < components.length; i++)
		{
			if (components[i] instanceof JEditorPane)
			{
				size.height += components[i].getHeight() +
					EDITOR_PANE_OFFSET;
			}
		}

		return size;
	}

	public void doLayout()
	{
		Insets insets = getInsets();
		int xPos = insets.left;
		int yPos = insets.top;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;
		
		if (getParent() instanceof JViewport)
		{
			width = ((JViewport)this.getParent()).getExtentSize().width;
		}

		Component[] components = getComponents();

		for (int i = 0; i < components.length; ++i)
		{
			Component component = components[i];

			if (component instanceof JTextArea)
			{
				JTextArea textComponent = (JTextArea)component;
				// The title starts the row at the shared width, and xPos moves past it so the pane
				// sits to its right.
				textComponent.setBounds(xPos, yPos, maxTitleWidth,
					textComponent.getPreferredSize().height);
				xPos += maxTitleWidth;
			}
			else if (component instanceof JEditorPane)
			{
				// offset the editor pane up a bit so that there is less space between lines
				component.setBounds(xPos, yPos - EDITOR_PANE_OFFSET, width - xPos,
					component.getPreferredSize().height);
				// The first bounds give the pane its real width; after it lays out at that width
				// its preferred height reflects the wrapped text, so the size is set again. For
				// example, a width of 300, insets of 2 and maxTitleWidth 80 put the pane at x 82
				// with width 218.
				component.doLayout();
				component.setSize(component.getWidth(),
					component.getPreferredSize().height);
				// The next row starts at the left again, below this pane's height; because the
				// pane was raised by the offset, rows sit closer together.
				xPos = insets.left;
				yPos += component.getHeight();
			}
		}
	}

	protected void populateFields()
	{
		Component[] components = getComponents();

		// remove the old JTextAreas and JEditorPanes
		for (int i = 0; i < components.length; ++i)
		{
			// Only the generated titles and panes are removed; any other child stays.
			if (components[i] instanceof JTextArea ||
				components[i] instanceof JEditorPane)
			{
				this.remove(components[i]);
			}
		}

		if (ancillaryData != null)
		{
			panelNodes = new Vector<HierarchyNodeData>();
			// Each relation type key yields one title followed by one pane, in key order.
			Vector<?> relationTypes = (Vector<?>)ancillaryData.getRelationTypeKeys();
			ThesaurusRelationType relationType = null;
			Vector<HierarchyNodeData> data = null;
			maxTitleWidth = 0;

			for (int i = 0; i < relationTypes.size(); ++i)
			{
				// fill in the relation type titles
				relationType = (ThesaurusRelationType)relationTypes.get(i);
				JTextArea label = SimpleComponent.createTextAreaLabel(
					relationType.getName() + ": ");
				// The empty adjustVisibility stops the caret from scrolling the enclosing viewport
				// to itself.
				label.setCaret(new DefaultCaret()
				{
					protected void adjustVisibility(Rectangle nloc)
					{
					}
				});
						
				// The text is measured with the label's own font so that maxTitleWidth matches
				// what is drawn.
				int textWidth = SwingUtilities.computeStringWidth(
					Toolkit.getDefaultToolkit().getFontMetrics(label.getFont()),
						label.getText());

				if (textWidth > maxTitleWidth)
				{
					maxTitleWidth = textWidth;
				}

				this.add(label);
				data = (Vector<HierarchyNodeData>)ancillaryData.getAncillaryNodes(relationType);
				StringBuffer buffer = new StringBuffer();
				String font = CollectionConfiguration.TEXT_FONT.getFontName();
				String currentLinkColor = LINK_COLOR_STRING;
				
				for (int k = 0; k < data.size(); ++k)
				{
 					HierarchyNodeData hnd = (HierarchyNodeData)data.get(k);
 					panelNodes.add(hnd);
 					
 					// A node with no parent and no children is written as plain text, since it has
 					// nowhere to navigate. Others become links keyed by ID plus name, for example
 					// 12 and "Rivers" give "12Rivers".
 					if (hnd.getParentNodeID() <= 0 &&
 							hnd.getTotalChildCount() <= 0) {
 						buffer.append("<font color=\"" + FOREGROUND_COLOR_STRING + "\" size=2 face=\"" + font + "\">"
 								+ hnd.getNodeName() + "</font>");
 					} else {
 						buffer.append("<a href=\"" + hnd.getNodeID() +
 								hnd.getNodeName() + "\"><font color=\"" +
 								currentLinkColor + "\" size=2 face=\"" + font +
 								"\">" + hnd.getNodeName() + "</font></a>");
 						
 					}
 					// Separators go between names only, never after the last.
 					if (k < data.size() - 1)
 					{
 						buffer.append("<font size=2 color=\"" + FOREGROUND_COLOR_STRING + "\"> / </font>");
 					}
				}

				try
				{
					JEditorPane dataText = new JEditorPane("text/html",
						buffer.toString());
					dataText.setEditable(false);
					dataText.setBackground(BACKGROUND_COLOR);
					dataText.addHyperlinkListener(this);
					dataText.setCaret(new DefaultCaret()
					{
						protected void adjustVisibility(Rectangle nloc)
						{
						}
					});
					this.add(dataText);
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	public void setAncillaryData(HierarchyAncillaryData ancillaryData)
	{
		this.ancillaryData = ancillaryData;
		populateFields();
		doLayout();
	}

	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		JEditorPane editorPane = (JEditorPane)e.getSource();

		// The hand cursor shows on ENTERED and ACTIVATED; any other event, such as EXITED,
		// restores the default.
		if (e.getEventType() == HyperlinkEvent.EventType.ENTERED || 
			e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			editorPane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		else
		{
			editorPane.setCursor(Cursor.getDefaultCursor());
		}

		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			String nodeKey = e.getDescription();
			Vector<?> treePath = null;

			// The search does not stop at a match, so if two nodes share a key the last one wins.
			// With no match treePath stays null and openTreePath does nothing.
			for (int i = 0; i < panelNodes.size(); i++)
			{
				HierarchyNodeData panelNode = (HierarchyNodeData)panelNodes.get(i);
				String panelNodeKey = panelNode.getNodeID() + panelNode.getNodeName();

				if (panelNodeKey.equals(nodeKey)) 
				{
					treePath = HierarchyUtilities.doTreePathSearch(panelNode);
				}
			}
			
			debugOut("treePath " + treePath);

			openTreePath(treePath);
		}
		
	}

	protected void openTreePath(Vector<?> treePath)
	{
		if (treePath != null) 
		{
			// The last path element is the clicked node; expandToNode receives both, so hierarchy
			// must already be set.
			HierarchyNodeData requestedNode = (HierarchyNodeData)treePath.lastElement();
			
			debugOut("hierarchy " + hierarchy);
			hierarchy.expandToNode(treePath, requestedNode);
		}
	}

	public void setHierarchy(Hierarchy hierarchy)
	{
		this.hierarchy = hierarchy;
	}


} // end of class ThesaurusPanel
