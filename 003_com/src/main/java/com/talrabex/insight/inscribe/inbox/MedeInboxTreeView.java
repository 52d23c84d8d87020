package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.server.Debug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTree;

/**
 * Represents all of the components displayed in the in-box tree view.
 */
public class MedeInboxTreeView
extends JPanel
{
	/** spacing between components */
	protected static final int SPACING = 0;

	/** width of the panel containing the progress indicator (including border) */
	protected static final int PROGRESS_PANEL_WIDTH = 120;

	/** height of the panel containing the progress indicator (including border) */
	protected static final int PROGRESS_PANEL_HEIGHT = 40;

	public static void debugOut(String msg) { debugOut(msg, 2); }
	public static void debugOut(String msg, int debugLevel) { Debug.debugOut("MedeInboxTreeView: "+msg, debugLevel); }

	/** a progress indicator */
	protected MedeInboxProgressPanel progressPanel = null;
	/** the tree displayed when showing all inbox contacts */
	protected JTree inboxTree = null;
	/** a component that covers the in-box tree while the progress panel is shown */
	protected MedeInboxTreeCover treeCover = null;

	/** true if the progress panel should be displayed */
	protected boolean showProgressPanel = false;

	/**
	* Creates a new <code>MedeInboxTreeView</code> for the given tree.
	* @param inboxTree the tree to be displayed
	*/
	public MedeInboxTreeView(JTree inboxTree)
	{
		// Absolute positioning; doLayout below places every child by hand.
		super(null); // set layout to use absolute positioning

		this.inboxTree = inboxTree;
		treeCover = new MedeInboxTreeCover();

		progressPanel = new MedeInboxProgressPanel();
		// This placeholder size is overwritten in doLayout whenever the panel is shown.
		progressPanel.setSize(20, 50);
		progressPanel.setBackground(Color.black);

		// Child index sets the z-order, with index 0 painted on top, so the progress panel shows
		// above the tree and the cover above both.
		add(treeCover, 0);
		add(progressPanel, 1);
		add(inboxTree, 2);
		setLayout(null); // use absolute positioning
	}

	/**
	* Displays the progress panel to indicate to the user that work is in progress.
	*/
	public void showProgressPanel()
	{
		// This flag is also what ends the loop in MedeInboxProgressPanel.animate.
		showProgressPanel = true;
		doLayout();
		progressPanel.repaint();
		// Paints synchronously so the panel shows even while the caller keeps the event thread
		// busy.
		progressPanel.paint(progressPanel.getGraphics());
	}

	/**
	* Hides the progress panel, which also ends a running progress animation.
	*/
	public void hideProgressPanel()
	{
		showProgressPanel = false;
		doLayout();
	}

	/**
	* Runs the progress panel animation until the progress panel is hidden.
	*/
	public void animateProgressPanel()
	{
		// Blocks until hideProgressPanel is called from another thread.
		progressPanel.animate(this);
	}

	/**
	* Overriden to return the preferred size of the contained tree view.
	*/
	public Dimension getPreferredSize()
	{
		return inboxTree.getPreferredSize();
	}

	/**
	* Overriden to allow custom layout of the inbox tree and the optional progress panel.
	*/
	public void doLayout() // called on any size or visibility change
	{
		Insets insets = getInsets();
		int xPos = insets.left;
		int yPos = insets.top;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;

		inboxTree.setBounds(xPos, yPos, width, height);

		if (showProgressPanel)
		{
			// Centres a 120 x 40 panel, matching PROGRESS_PANEL_WIDTH and HEIGHT; for example a
			// 300 x 200 view puts it at (90, 80). The centring ignores the insets.
			progressPanel.setBounds(((width/2) - 60), ((height/2) - 20), 120, 40);
			progressPanel.setVisible(true);
			treeCover.setBounds(xPos, yPos, width, height);
			treeCover.setVisible(true);
		}
		else
		{
			// Besides being hidden, the panel is moved off-screen with zero size. The cover is
			// only moved away and stays visible.
			progressPanel.setBounds(-1000, -1000, 0, 0);
			progressPanel.setVisible(false);
			treeCover.setBounds(-1000, -1000, 0, 0);
		}
	}

} // end MedeInboxTreeView
