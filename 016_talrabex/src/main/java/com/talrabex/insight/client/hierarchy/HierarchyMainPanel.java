/*
 * Places the editor hierarchy panel above a scrolling thesaurus panel inside a vertical split pane
 * that fills this panel. doLayout sizes the split pane to the inner area and then asks the
 * controller whether the thesaurus is shown. If it is, the divider sits THESAURUS_HEIGHT pixels
 * above the bottom; otherwise it sits at the bottom with zero size, leaving only the hierarchy
 * visible.
 */
package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;

public class HierarchyMainPanel extends JPanel
{
	/**
	 * Height in pixels given to the thesaurus area while it is shown.
	 */
	protected static int THESAURUS_HEIGHT		= 75;

	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("HierarchyMainPanel: " +  s, level);
	}

	protected ThesaurusPanel thesaurusPanel = null;
	protected EditorHierarchyPanel editorHierarchyPanel = null;

	protected JSplitPane splitPane = null;
	protected JScrollPane thesaurusScroller = null;
	protected HierarchyController hierarchyWindow = null;

	public HierarchyMainPanel(HierarchyController hierarchyWindow, EditorHierarchyPanel editorHierarchyPanel, ThesaurusPanel thesaurusPanel)
	{
		super(null);

		this.thesaurusPanel = thesaurusPanel;
		this.editorHierarchyPanel = editorHierarchyPanel;
		this.hierarchyWindow = hierarchyWindow;

		thesaurusScroller = new JScrollPane(thesaurusPanel);
		// The thesaurus wraps to the visible width and scrolls only vertically.
		thesaurusScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		thesaurusScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		splitPane = new JSplitPane();
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, editorHierarchyPanel, thesaurusScroller);
		splitPane.setDividerSize(2);
		splitPane.enable(false);

		add(splitPane, BorderLayout.CENTER);
		setLayout(null);
	}

	public Dimension getPreferredSize()
	{
		Dimension size = getSize();

		if(getParent() instanceof JViewport)
			size.width = ((JViewport)getParent()).getExtentSize().width;

		Insets insets = getInsets();
		size.height = insets.top + insets.bottom;

		int width = size.width - insets.left - insets.right;

		Component[] components = getComponents();

		for(int i = 0; i < components.length; i++)
		{
			// Each child is sized to the inner width and laid out, and its height after that is
			// added to the insets.
			components[i].setSize(width, 0);
			components[i].doLayout();
			size.height += components[i].getHeight();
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

		splitPane.setBounds(xPos, yPos, width, height);
		splitPane.doLayout();
		yPos += splitPane.getHeight();

		if(hierarchyWindow.getShowThesaurus() == true)
		{
			// Example: an inner height of 500 puts the divider at 425 when the thesaurus is shown,
			// and at 500 when it is hidden.
			splitPane.setDividerLocation(height - THESAURUS_HEIGHT);
			splitPane.setDividerSize(2);
		}
		else
		{
			splitPane.setDividerLocation(height);
			splitPane.setDividerSize(0);
		}
	}

	public JSplitPane getSplitPane()
	{
		return splitPane;
	}

	public JScrollPane getThesaurusScroller()
	{
		return thesaurusScroller;
	}
}
