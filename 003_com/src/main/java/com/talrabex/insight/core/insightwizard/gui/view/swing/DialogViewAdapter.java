/*
 * Shows a dialog for a UI node in two ways. As an instance, createUIComponent builds a JDialog
 * when the parent is a pane. showDialog later grafts the tree named by the source attribute under
 * the node, activates it and shows it undecorated, or simply shows the kept dialog again. The
 * static createAndShowDialog builds a frame from the "panels/dialog" tree, grafts the source
 * content under it, shows it, then reads the exit mode, deactivates and prunes. In both cases
 * removeDialog is the exit point: it consults the prompter or the confirmation prompts, hides the
 * dialog, and records the mode and validity.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.DefaultBase;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.UINodeElement;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
import com.talrabex.insight.core.insightwizard.gui.iface.DialogPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * IW gui view class for an instance or all modes of a 'dialog' pane.
 */
public class DialogViewAdapter extends SwingViewAdapter implements DialogPane
{
	protected JDialog dialog = null;
	/**
	 * Exit mode recorded by removeDialog. It starts at 0, which equals JOptionPane.OK_OPTION.
	 */
	protected int retCode = 0;
	protected String okPrompt = null;
	protected String cancelPrompt = null;
	/**
	 * When set, the prompter alone decides whether removeDialog may close the dialog, and okPrompt
	 * and cancelPrompt are ignored.
	 */
	protected Prompter prompter = null;
	/**
	 * True only after the dialog was allowed to close with OK_OPTION.
	 */
	protected boolean isValid = false;


	//**************************************************************************************
	//* Constructors
	//**************************************************************************************

	/**
	 * Constructor.
	 */

	public DialogViewAdapter(UINode uiNode)
	{
		super(uiNode);
	}

	//**************************************************************************************
	//* Public Methods
	//**************************************************************************************

	/**
	 * Creates the dialog component when the parent is a pane.
	 */
	public void createUIComponent() throws InsightWizardException
	{
		if((parent instanceof PaneViewAdapter))
		{
		    createDialogComponent();
		}
	}

	/**
	 * Helper method to eliminate code duplication.
	 */
	private void createDialogComponent() throws InsightWizardException
	{
	    // The modal flag is true only for "true" in any letter case. The content pane becomes this
	    // view's component, so children added to the view land in the dialog.
	    dialog = new JDialog(getUINode().getUIManager().getWizard().getMainWizardWindow(), getDisplayText(), (new Boolean(getAttribute("modal"))).booleanValue());
	    dialog.setResizable(false);
	    setJComponent((JComponent)dialog.getContentPane());
	}

  protected void setPaneProperties(JComponent comp)
  {
        // set border and background color.
        comp.setBorder(InsightWizardUtils.getBorderStyle(getAttribute("border", "none"), getAttribute("insets", "0,0,0,0")));
        // When their attributes are absent, the border defaults to "none" with zero insets; the
        // background is decoded from the bgcolor attribute.
        comp.setBackground(InsightWizardUtils.decodeColor(getAttribute("bgcolor")));
  }

    public JDialog getJDialog()
    {
        return dialog;
    }

    public void setValid(boolean valid)  throws InsightWizardException
    {
        isValid = valid;
    }

    private boolean isActiveDialog()
    {
       // A dialog whose parent view is the wizard always counts as active; otherwise the parent
       // node decides whether this node is its active dialog.
       return (parent instanceof WizardViewAdapter ||(((UINodeElement)getUINode().getParent())).isActiveDialog(getUINode()));
    }

    public void removeDialog(int mode)  throws InsightWizardException
    {
      boolean allow = true;

      // allow the caller instead to decide whether to close the dialog or not
      if (prompter != null)
      {
        // The prompter's answer is used for any mode, even when this dialog is not the active one.
        allow = prompter.canDialogExit(mode);
      }
      else if (dialog != null && isActiveDialog())
      {
        // Confirmation is asked only for OK or CANCEL with a matching prompt set, and only while
        // this dialog is active; any other mode closes without asking.
        if(mode == JOptionPane.OK_OPTION && okPrompt != null)
        {
          // Only a YES answer allows closing; any other answer keeps the dialog open.
          allow = (getUINode().getUIManager().showConfirmDialog(okPrompt, dialog.getTitle(),JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION?true : false);
        }
        else if(mode == JOptionPane.CANCEL_OPTION && cancelPrompt != null)
        {
          allow = (getUINode().getUIManager().showConfirmDialog(cancelPrompt, dialog.getTitle(),JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION?true : false);
        }
      }
      if (allow)
      {
          // hide keeps the window rather than disposing it, so showDialog can show the same dialog
          // again. retCode changes only when closing is allowed.
          dialog.hide();
          retCode = mode;

          // OK marks the pane valid; any other allowed exit, cancel included, marks it invalid.
          setValid((mode == JOptionPane.OK_OPTION));
       }
    }

   	public void terminate() throws InsightWizardException
	{
	    // The dialog is disposed after the inherited teardown and the field is cleared, so a later
	    // showDialog builds a fresh one.
	    super.terminate();

	    if(dialog != null)
	    {
	        dialog.dispose();
	        dialog = null;
	    }
	}

    /**
     * shows the dialog, creating it on first use.
     */
    public void showDialog() throws InsightWizardException
 	{
 	    boolean isModal = (new Boolean(getAttribute("modal"))).booleanValue();

 	    // The first call builds, grafts and shows the dialog; later calls only show the kept
 	    // window.
 	    if(dialog == null)
    	    createDialog();

    	else
    	    dialog.show();
 	}


	/**
	 * Creates the dialog from the source attribute and attaches it to the UI structure.
	 */
	private void createDialog() throws InsightWizardException
	{
		String source;

		// create the dialog container.
		createDialogComponent();
		// Swing accepts setUndecorated only before the window becomes displayable, so it is set
		// here, before pack and show.
		dialog.setUndecorated(true);

		// paste the new dialog structure onto the existing ui tree.
		source = UIManager.getResourceManager().resolveMacroReferences(getAttribute("source"));
		// Macros in the source attribute are resolved first, then the root of the parsed tree is
		// grafted as this node's dialog child.
		uiNode.graftDialog(UIManager.getResourceManager().getParserTree(source).getRootNode());

		getJComponent().add(((SwingViewAdapter)uiNode.getDialogChild().getBaseViewAdapter()).getJComponent());

		// activate the grafted dialog structure.
		uiNode.getDialogChild().getBaseControllerAdapter().onActivate(uiNode.getBaseControllerAdapter().createEvent(IWEventType.ACTIVATE_EVENT, "event_dialog"));

		// size and activate.
		Dimension dialogDim = new Dimension((Integer.parseInt(getAttribute("width"))), Integer.parseInt(getAttribute("height")));
    // The width and height attributes parsed just above must be integer strings, or parseInt
    // throws before anything is shown.
    SwingViewAdapter view = (SwingViewAdapter)uiNode.getDialogChild().getBaseViewAdapter();
	  view.refreshUI();

    final JComponent comp = view.getJComponent();

    // The grafted child's component replaces the content pane, so the sizing below applies to it
    // directly.
    dialog.setContentPane(comp);

		Insets insets = new Insets(3,3,3,3);
		// A dark gray matte border, 3 pixels on each side, frames the undecorated window.
		dialog.getRootPane().setBorder(InsightWizardUtils.getBorderStyle("matte", Color.darkGray, insets));
		comp.setOpaque(true);
		// Bounds, preferred size and maximum size all use the attribute size, so pack fits the
		// window to it. For example, width 400 and height 300 give a 400 by 300 content area
		// inside the 3-pixel border.
		comp.setBounds(0,0,dialogDim.width, dialogDim.height);
		comp.setPreferredSize(dialogDim);
		comp.setMaximumSize(dialogDim);
		dialog.pack();

		// Centering comes after pack, so the final size is used.
		UIManager.centerWindowOnDesktop(dialog);
		dialog.show();
	}

    /**
     * Overload without a prompter, so the two prompt strings govern confirmation.
     */
    public static int createAndShowDialog(UINode parent,
      String source, String title, String okPrompt, String cancelPrompt, boolean modal, boolean resizable, int w, int h) throws InsightWizardException
    {
      return createAndShowDialog(parent, source, title, okPrompt, cancelPrompt, modal,resizable, w,h,null);
    }

    /**
     * Overload with both prompt strings null, so only the prompter decides.
     */
    public static int createAndShowDialog(UINode parent,
      String source, String title, Prompter prompter, boolean modal, boolean resizable, int w, int h) throws InsightWizardException
    {
      return createAndShowDialog(parent, source, title, null, null, modal,resizable, w,h,prompter);
    }

  /**
     * Creates and shows a dialog grafted onto the parent UI structure; returns the exit mode.
     */
    public static int createAndShowDialog(UINode parent, String source, String title, String okPrompt, String cancelPrompt, boolean modal, boolean resizable, int w, int h, DialogPane.Prompter prompter) throws InsightWizardException
    {
        UINode dialogRootNode = null;
        UINode dialogContentNode = null;
        // The frame comes from the fixed "panels/dialog" tree and the content from source; both
        // are parsed before any grafting.
        ParserTreeElement dialogRoot = UIManager.getResourceManager().getParserTree("panels/dialog").getRootNode();
        ParserTreeElement dialogContent = UIManager.getResourceManager().getParserTree(source).getRootNode();
        JDialog dialog = null;
        JComponent contentPane = null;
        DialogViewAdapter dialogView = null;
        int retCode = 0;
        // The frame is grafted as the parent's dialog child; its view is cast to DialogViewAdapter
        // further down.
        dialogRootNode = parent.graftDialog(dialogRoot);
        contentPane = ((SwingViewAdapter)dialogRootNode.getBaseViewAdapter()).getJComponent();

        dialog = new JDialog(parent.getUIManager().getWizard().getMainWizardWindow(), title, modal);
        // Closing the window is a cancel (mode 2) handled by the listener below, which hides the
        // dialog unless a prompt or prompter refuses; it is not disposed until it is pruned.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
          {
              dialog.addWindowListener(new WindowAdapter()
              {
                  public void windowClosing(WindowEvent we)
                  {
                      try
                      {
                          JDialog theDialog = (JDialog)we.getSource();

                          JComponent contentPane = (JComponent)theDialog.getContentPane();

                          // The content pane must hold the DialogViewAdapter under this
                          // client-property key. Any failure in the lookup or in removeDialog is
                          // caught and logged.
                          DialogViewAdapter theView = (DialogViewAdapter)contentPane.getClientProperty("com.talrabex.insight.core.insightwizard.swing.view.JCOMPKEY");

                          theView.removeDialog(JOptionPane.CANCEL_OPTION);
                      }
                      catch(Exception ex)
                      {
                          CoreUtilities.logException("dlg", ex);
                      }
                  }
              });
          }
        dialog.setResizable(resizable);
        dialog.setContentPane(contentPane);

        dialogView = (DialogViewAdapter)dialogRootNode.getBaseViewAdapter();
        // The dialog, prompts and prompter are stored on the frame's view, where removeDialog
        // reads them when the close listener calls it.
        dialogView.dialog = dialog;
        dialogView.okPrompt = okPrompt;
        dialogView.cancelPrompt = cancelPrompt;
        dialogView.prompter = prompter;

      	// The content is grafted under the frame node rather than under parent, and its component
      	// is added to the frame's content pane.
      	dialogContentNode = dialogRootNode.graft(dialogContent);
        contentPane.add(((SwingViewAdapter)dialogContentNode.getBaseViewAdapter()).getJComponent());

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The size is clamped to the screen; for example, w 1600 on a screen 1280 pixels wide
        // gives 1280.
        Dimension dialogDim = new Dimension(Math.min(w, screenSize.width),Math.min(h, screenSize.height));
        contentPane.setOpaque(true);
        contentPane.setPreferredSize(dialogDim);
        contentPane.setBounds(0,0,dialogDim.width, dialogDim.height);

  		((UINodeElement)parent).getDialogChild().getBaseControllerAdapter().onActivate(parent.getBaseControllerAdapter().createEvent(IWEventType.ACTIVATE_EVENT,"event_dialog"));
  		((DefaultBase)dialogContentNode.getBaseModelAdapter()).refreshUI();

        // The grafted tree is activated and its model refreshed before pack and show.
        dialog.pack();

        UIManager.centerWindowOnDesktop(dialog);

        dialog.show();

        // For a modal dialog, show blocks until removeDialog hides it, so the mode recorded there
        // is read here.
        retCode = dialogView.retCode;
    		((UINodeElement)parent).getDialogChild().getBaseControllerAdapter().onDeactivate(parent.getBaseControllerAdapter().createEvent(IWEventType.ACTIVATE_EVENT,"event_dialog"));
        // pruneDialog runs last, after the exit mode has been read from the view.
        parent.pruneDialog();

        return retCode;
    }

}
