/*
 * Creates the wizard's main window and fills it from the node's child views: a menu bar goes into
 * the frame, the desktop pane becomes the content and sets the window size, and a dialog is kept
 * for showAbout. doLayout, enableMenus and the title and pane accessors all work on state set by
 * createUIComponent, so it must run first; terminate drops the frame.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.swing.InsightWizardMainWindow;

import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;

/**
 *  View Adapter that provides the MainFrame of the wizard.
 */
public class WizardViewAdapter extends SwingViewAdapter
{
	MenuBarViewAdapter myMenuBar;
	WizardDesktopPaneViewAdapter myDesktop;
	DialogViewAdapter myAboutDialog;
	private InsightWizardMainWindow myFrame;

	public WizardViewAdapter(UINode uiNode) throws InsightWizardException
	{
		super(uiNode);
		// Registers the exit event with the node's controller when the view is created, before any
		// component exists.
		uiNode.getBaseControllerAdapter().registerEvent("event_exit");

	}

	public void createUIComponent() throws InsightWizardException
	{
		myFrame = new InsightWizardMainWindow(this.getUINode(), this.getAttribute("desc"));

		/* get the root node */
		getUINode().getParserTreeElement();

		/* get the children - each should be a BaseViewAdapter */
		BaseViewAdapter[] myChildren = getUINode().getChildBaseViews();

		/* iterate through the children and construct */
		for (int ix = 0; ix < myChildren.length; ix++)
		{
			// Children that match none of the three kinds are skipped; if several match a kind,
			// the last one wins.
			if (myChildren[ix] instanceof com.talrabex.insight.core.insightwizard.gui.view.swing.MenuBarViewAdapter)
			{
				myMenuBar = (MenuBarViewAdapter)myChildren[ix];
				myMenuBar.doLayout();
				myFrame.setJMenuBar(myMenuBar.getJMenuBar());
			} else if (myChildren[ix] instanceof com.talrabex.insight.core.insightwizard.gui.view.swing.WizardDesktopPaneViewAdapter)
			{
				myDesktop = (WizardDesktopPaneViewAdapter)myChildren[ix];

				Insets insets = myFrame.getInsets();

				// The desktop's preferred size sets the frame's size, minimum and bounds at the
				// origin, so the window opens as large as the desktop; that size is also kept for
				// doLayout.
				preferredSize = myDesktop.getPreferredSize();
				myFrame.setSize(preferredSize);
				myFrame.setMinimumSize(preferredSize.width, preferredSize.height);
				myFrame.getContentPane().add(myDesktop.getDesktopPane());
				myFrame.setBounds(0, 0, preferredSize.width, preferredSize.height);
				myFrame.setResizable(myDesktop.isResizeable());

				// Key bindings are set up only after the desktop panel is in the frame.
				myDesktop.setupKeyMap();

			} else if (myChildren[ix] instanceof DialogViewAdapter)
			{
				myAboutDialog = (DialogViewAdapter)myChildren[ix];
			}
		}
	}

	public InsightWizardMainWindow getInsightWizardMainWindow()
	{
		return myFrame;
	}

	public String getWindowTitle()
	{
		return myFrame.getTitle();
	}

	public void setWindowTitle(String title)
	{
		myFrame.setTitle(title);
	}

	public JLayeredPane getJLayeredPane()
	{
		return myFrame.getLayeredPane();
	}

	public JRootPane getJRootPane()
	{
		return myFrame.getRootPane();
	}

	/**
	 * Does nothing when no dialog child was found.
	 */
	public void showAbout() throws InsightWizardException
	{
		if (myAboutDialog != null)
		{
			myAboutDialog.showDialog();
		}
	}

	/**
	 * After this call the title, pane and layout methods would dereference a null frame.
	 */
	public void terminate() throws InsightWizardException
	{
		if (myAboutDialog != null)
		{
			myAboutDialog = null;
		}
		myFrame = null;
	}

	public void doLayout() throws InsightWizardException
	{
		Insets insets = myFrame.getInsets();

		// Shrinks the desktop by the frame's insets: with a 800x600 size and insets left 4, right
		// 4, top 30, bottom 4, the bounds become (4, 30, 792, 566). It needs both a desktop child
		// and a prior createUIComponent.
		myDesktop.getDesktopPane().setBounds(insets.left, insets.top, preferredSize.width - (insets.left + insets.right), preferredSize.height - (insets.top + insets.bottom));
		myFrame.pack();
		myFrame.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				JFrame comp = (JFrame)e.getComponent();
			}
		});
	}

	/**
	 * Has no effect when the wizard has no menu bar child.
	 */
	public void enableMenus()
	{
		if (myMenuBar != null)
		{
			myMenuBar.setEnabled();
		}
	}
}
