package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.server.Debug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTree;

/**
* Displays the MDE inbox tree and, while work is in progress,
* a progress panel over it.
*/
public class MedeInboxTreeView
		extends JPanel
{
	protected static final int SPACING = 0;
	/**
	 * Fixed size of the centered progress panel while it is shown.
	 */
	protected static final int PROGRESS_PANEL_WIDTH = 120;
	protected static final int PROGRESS_PANEL_HEIGHT = 40;

	protected MedeInboxProgressPanel progressPanel = null;
	protected JTree inboxTree = null;
	protected MedeInboxTreeCover treeCover = null;
	protected boolean showProgressPanel = false;


	/**
	* Creates a new <code>MedeInboxTreeView</code> for the given tree.
	*
	* @param inboxTree the inbox <code>JTree</code>
	*/
	public MedeInboxTreeView(JTree inboxTree)
	{
		// Null layout: doLayout places all three children.
		super(null);
		this.inboxTree = inboxTree;

		treeCover = new MedeInboxTreeCover();
		progressPanel = new MedeInboxProgressPanel();
		// This size is replaced when doLayout sets the bounds.
		progressPanel.setSize(20, 50);
		progressPanel.setBackground(Color.black);

		// Lower index paints on top, so the cover and progress panel are drawn over the tree.
		add(treeCover, 0);
		add(progressPanel, 1);
		add(inboxTree, 2);

		setLayout(null);
	}


	/**
	* Shows the progress panel over the tree.
	*/
	public void showProgressPanel()
	{
		showProgressPanel = true;
		doLayout();
		progressPanel.repaint();
		// Painted at once so it appears even if the event thread stays busy.
		progressPanel.paint(progressPanel.getGraphics());
	}


	/**
	* Hides the progress panel.
	*/
	public void hideProgressPanel()
	{
		// Setting this to false is what ends the loop in MedeInboxProgressPanel.animate.
		showProgressPanel = false;
		doLayout();
	}


	public void animateProgressPanel()
	{
		progressPanel.animate(this);
	}


	/**
	* Implementation of Swing's
	* <code>getPreferredSize</code> method.
	*
	* @return	the <code>Dimension</code>
	*/
	public Dimension getPreferredSize()
	{
		return inboxTree.getPreferredSize();
	}


	/**
	* Implementation of the Swing
	* <code>doLayout</code> method.
	*/
	public void doLayout()
	{
		Insets theInsets = getInsets();
		int theX = theInsets.left;
		int theY = theInsets.top;
		int theWidth = getWidth() - theInsets.left - theInsets.right;
		int theHeight = getHeight() - theInsets.top - theInsets.bottom;

		inboxTree.setBounds(theX, theY, theWidth, theHeight);

		if (showProgressPanel)
		{
			// Centered in the inset area, e.g. a 300x200 area gives x = 90, y = 80; the left and
			// top insets are not added.
			progressPanel.setBounds(theWidth / 2 - (PROGRESS_PANEL_WIDTH / 2),
					theHeight / 2 - (PROGRESS_PANEL_HEIGHT / 2),
					PROGRESS_PANEL_WIDTH,
					PROGRESS_PANEL_HEIGHT);
			progressPanel.setVisible(true);

			treeCover.setBounds(theX, theY, theWidth, theHeight);
			treeCover.setVisible(true);
		}
		else
		{
			// When hidden, both panels are moved off-screen and made zero-sized; the cover is not
			// made invisible.
			progressPanel.setBounds(-1000, -1000, 0, 0);
			progressPanel.setVisible(false);

			treeCover.setBounds(-1000, -1000, 0, 0);
		}
	}

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int inDebugLevel)
	{
		Debug.debugOut("MedeInboxTreeView: " + s, inDebugLevel);
	}

}
