/*
 * Lists the results of a hierarchy search as a black vertical column. Each HierarchyNodePath is
 * wrapped in a HierarchyFindResult, and where they apply, localized "exact" and "additional" match
 * headers come before the results. The constructor sets up the panel and passes everything to
 * populate, which can be called again to replace the contents. Layout is manual: doLayout stacks
 * the children at full width and their preferred heights. getPreferredSize repeats the same
 * arithmetic so an enclosing viewport can size the panel.
 */
package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;
import com.talrabex.insight.server.hierarchy.HierarchyNodePath;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;

public class HierarchyFindResultsPanel extends JPanel
{
	/**
	 * Gap after a header label; RESULT_SPACING is the gap after a result entry, and no gap follows
	 * the last child.
	 */
	protected static int HEADER_SPACING			= 10;
	protected static int RESULT_SPACING			= 20;

	protected HierarchyFindMainPanel mainPanel;
	/**
	 * HierarchyNodeData entries; a result gets the show-hierarchy button when the first node of
	 * its path has the same ID as one of these.
	 */
	protected Vector topLevelNodes;

	protected HierarchyController hierarchyController;


	/**
	 * Logs at level 2, prefixed with the class name.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("HierarchyFindResultsPanel: " +  s, level);
	}

	public HierarchyFindResultsPanel(HierarchyFindMainPanel mainPanel, String searchText, Vector results, int pageNumber, Vector topLevelNodes, HierarchyController hierarchyController)
	{
		super(null);
		this.mainPanel = mainPanel;
		this.topLevelNodes = topLevelNodes;
		this.hierarchyController = hierarchyController;

		setBorder(BorderFactory.createEmptyBorder(15, 10, 10, 10));
		setOpaque(true);
		setBackground(Color.black);

		populate(results, searchText, pageNumber);
	}

	public void populate(Vector results, String searchText, int pageNumber)
	{
		// Clears earlier children so that a repeated call replaces the list instead of appending
		// to it.
		removeAll();
		int exactMatches = 0, additionalMatches = 0;
		String exactMatchesText = null;
		String additionalMatchesText = null;
		JComponent exactMatchesLabel = null;
		JComponent additionalMatchesLabel = null;

		// build the headers first, exact matches, additional matches
		if(results != null && results.size() > 0 && searchText != null
				&& pageNumber > 0)
		{
			// A result counts as exact when its node name equals searchText ignoring case, and as
			// additional otherwise; for "Oak", a node named "oak" is exact and "Oak Tree" is
			// additional.
			for(int i = 0; results != null && i < results.size(); i++)
			{
				HierarchyNodePath hnp = (HierarchyNodePath)results.get(i);
				if(searchText.equalsIgnoreCase(hnp.getNodeData().getNodeName()))
				{
					exactMatches++;
				}
				else
				{
					additionalMatches++;
				}
			}

			// The "no exact matches" header is built only on page 1; a later page with no exact
			// matches shows no exact header at all.
			if(exactMatches == 0)
			{
				if(pageNumber == 1)
					exactMatchesText = InsightResourceBundleManager.getInstance().getResourceString("T_HIERARCHY_FIND_NO_EXACT_MATCHES",null, null,
							"No exact matches found.");
			}
			else if(exactMatches == 1)
				exactMatchesText = InsightResourceBundleManager.getInstance().getResourceString("T_HIERARCHY_FIND_EXACT_MATCH",null, null, "Exact match:");
			else if(exactMatches > 0)
				exactMatchesText = InsightResourceBundleManager.getInstance().getResourceString("T_HIERARCHY_FIND_EXACT_MATCHES",null, null, "Exact matches:");

			if(additionalMatches == 1)
				additionalMatchesText = InsightResourceBundleManager.getInstance().getResourceString("T_HIERARCHY_FIND_ADDITIONAL_MATCH",null, null, "Additional match:");
			else if(additionalMatches > 0)
				additionalMatchesText = InsightResourceBundleManager.getInstance().getResourceString("T_HIERARCHY_FIND_ADDITIONAL_MATCHES",null, null, "Additional matches:");

			// Headers exist only if the block above ran, so a null searchText or a pageNumber
			// below 1 still lists the results, just without headers.
			if(exactMatchesText != null)
			{
				exactMatchesLabel = SimpleComponent.createTextAreaLabel(exactMatchesText);
				exactMatchesLabel.setBorder(new EmptyBorder(2, 0, 2, 0));
				exactMatchesLabel.setBackground(Color.black);
				exactMatchesLabel.setOpaque(true);
				exactMatchesLabel.setForeground(Color.white);
				exactMatchesLabel.setFont(CollectionConfiguration.TITLE_FONT);
			}

			if(additionalMatchesText != null)
			{
				additionalMatchesLabel = SimpleComponent.createTextAreaLabel(additionalMatchesText);
				additionalMatchesLabel.setBorder(new EmptyBorder(2, 0, 2, 0));
				additionalMatchesLabel.setBackground(Color.black);
				additionalMatchesLabel.setOpaque(true);
				additionalMatchesLabel.setForeground(Color.white);
				additionalMatchesLabel.setFont(CollectionConfiguration.TITLE_FONT);
			}
		} // end:  if(results != null && results.size() > 0 ...


		// for the searching of for exact then additional matches
		boolean exactMatchesLabelAdded = false;
		boolean additionalMatchesLabelAdded = false;

		// now go back through and add the label headers as well as
		// the results with buttons.
		for(int i = 0; results != null && i < results.size(); i++)
		{
			boolean showButton = false;
			HierarchyNodePath hnp = (HierarchyNodePath)results.get(i);

			// compare this one node it part of a higher node that contains
			// the hierarchy.  If so, put in the "show hierarchy" button.
			for(int k = 0; k < topLevelNodes.size(); k++)
			{
				// showButton becomes true if the first node of the path matches any top-level
				// node; a null path leaves it false.
				HierarchyNodeData nodeData = (HierarchyNodeData)topLevelNodes.elementAt(k);
				Vector nodePath = (Vector)hnp.getNodePath();

				if(nodePath != null)
				{
					HierarchyNodeData topNode = (HierarchyNodeData)nodePath.firstElement();
					if(nodeData.getNodeID() == topNode.getNodeID())
					{
						showButton = true;
					}
				}
			}

			// if we have an exact match label, then add it before we start doing
			// the first entry
			if(exactMatchesLabelAdded == false && exactMatchesLabel != null &&
						(searchText.equalsIgnoreCase(hnp.getNodeData().getNodeName()) || i == 0))
			{
				// The exact header goes before the first exact match, or before the very first
				// result when i is 0. That is how "No exact matches found." ends up at the top of
				// a page whose results are all additional.
				add(exactMatchesLabel);
				exactMatchesLabelAdded = true;
			}

			// same with additional matches label, added before the first non-exact match.
			if((additionalMatchesLabelAdded == false) && additionalMatchesLabel != null)
			{
				// The additional header goes just before the first non-exact result, in the order
				// the results arrive. An exact match listed after that point still appears below
				// the additional header.
				if(searchText.equalsIgnoreCase(hnp.getNodeData().getNodeName()) == false)
				{
					add(additionalMatchesLabel);
					additionalMatchesLabelAdded = true;
				}

			}

			HierarchyFindResult hfr = new HierarchyFindResult(mainPanel, hnp, showButton, hierarchyController);
			add(hfr);
		}
	} //end:  populate()

	public Dimension getPreferredSize()
	{
		// Inside a viewport, the width follows its visible extent, so the panel wraps to the
		// visible width instead of growing sideways.
		Dimension size = getSize();

		if(getParent() instanceof JViewport)
			size.width = ((JViewport)getParent()).getExtentSize().width;

		Insets insets = getInsets();
		size.height = insets.top + insets.bottom;

		int width = size.width - insets.left - insets.right;

		Component[] components = getComponents();

		for(int i = 0; i < components.length; i++)
		{
			if(components[i] instanceof HierarchyFindResult)
			{
				// Each result is sized to the inner width and laid out before its preferred height
				// is read, so that height belongs to this width.
				components[i].setSize(width, 0);
				components[i].doLayout();
			}

			// Example: with insets of 15 top and 10 bottom, a 20-pixel header and two 50-pixel
			// results, the height is 25 + 20 + 10 + 50 + 20 + 50 = 175.
			size.height += components[i].getPreferredSize().height;
			if(i < components.length - 1)
			{
				if(components[i] instanceof HierarchyFindResult)
					size.height += RESULT_SPACING;
				else
					size.height += HEADER_SPACING;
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

		Component[] components = getComponents();

		for(int i = 0; i < components.length; i++)
		{
			// Every child gets the full inner width and its own preferred height; yPos then
			// advances past it plus the spacing for its kind.
			components[i].setBounds(xPos, yPos, width, components[i].getPreferredSize().height);
			yPos += components[i].getHeight();
			if(i < components.length - 1)
			{
				if(components[i] instanceof HierarchyFindResult)
					yPos += RESULT_SPACING;
				else
					yPos += HEADER_SPACING;
			}
		}
	}
}  // end:  HierarchyFindResultsPanel
