/*
 * Hosts a wizard dialog in a JDialog owned by the main wizard window. Under a pane,
 * createUIComponent builds the dialog at once. showDialog builds an undecorated in-wizard dialog
 * on first use from the "source" parser tree. The static createAndShowDialog grafts the standard
 * "panels/dialog" tree plus a content tree under a parent node, shows it and returns the close
 * code. removeDialog is the one exit path: it consults the Prompter or the ok/cancel prompts
 * before hiding the dialog and recording the code, where 0 marks the view valid.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.DefaultBase;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.UINodeElement;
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

public class DialogViewAdapter extends SwingViewAdapter implements DialogPane
{
	protected JDialog dialog = null;
	/**
	 * Code recorded by the last accepted removeDialog; createAndShowDialog returns it once show()
	 * returns.
	 */
	protected int retCode = 0;
	protected String okPrompt = null;
	protected String cancelPrompt = null;
	/**
	 * When set, it alone decides whether the dialog may close, and the ok/cancel prompts are not
	 * shown.
	 */
	protected Prompter prompter = null;
	/**
	 * True only after an accepted close with code 0.
	 */
	protected boolean isValid = false;

	public DialogViewAdapter(UINode uiNode) {
		super(uiNode);
	}

	public void createUIComponent() throws InsightWizardException {
		// Only a pane parent gets its JDialog here; otherwise the dialog is built later by
		// showDialog or createAndShowDialog.
		if (parent instanceof PaneViewAdapter) {
			createDialogComponent();
		}
	}

	/** Creates a JDialog and sets it's JComponent*/
	private void createDialogComponent() throws InsightWizardException {
		// Modal only when "modal" is "true" in any letter case. The content pane becomes this
		// view's component, so children attach to it.
		dialog = new JDialog(getUINode().getUIManager().getWizard().getMainWizardWindow(),
					getDisplayText(), new Boolean(getAttribute("modal")).booleanValue());
		dialog.setResizable(false);
		setJComponent((JComponent)dialog.getContentPane());
	}

	/** Sets JComponent Border and Background*/
	protected void setPaneProperties(JComponent comp) {
		// Defaults to no border and zero insets when the attributes are absent.
		comp.setBorder(InsightWizardUtils.getBorderStyle(
				getAttribute("border", "none"), getAttribute("insets", "0,0,0,0")));

		comp.setBackground(InsightWizardUtils.decodeColor(getAttribute("bgcolor")));
	}

	public JDialog getJDialog() {
		return dialog;
	}

    public void setValid(boolean valid) throws InsightWizardException {
        isValid = valid;
	}

	private boolean isActiveDialog() {
		// A view directly under the wizard always counts as active; otherwise the parent node
		// decides.
		return parent instanceof WizardViewAdapter || ((UINodeElement)getUINode().getParent()).
											isActiveDialog(getUINode());
	}

	public void removeDialog(int retCode) throws InsightWizardException {
		boolean dispose = true;
		// A prompter takes precedence over the prompt strings.
		if (prompter != null) {
			dispose = prompter.canDialogExit(retCode);
		} else {
			// Code 0 asks with okPrompt and code 2 with cancelPrompt; any other code, such as 1,
			// closes without asking.
			if (dialog != null && isActiveDialog()) {
				if (retCode == 0 && okPrompt != null) {
					dispose = getUINode().getUIManager().showConfirmDialog(okPrompt,
								dialog.getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
				} else if (retCode == 2 && cancelPrompt != null) {
					dispose = getUINode().getUIManager().showConfirmDialog(cancelPrompt,
								dialog.getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
				}
			}
		}
		// A declined confirmation leaves the dialog visible and retCode unchanged.
		if (dispose) {
			// For a modal dialog, hiding lets the blocked show() in createAndShowDialog return,
			// and it then reads retCode.
			dialog.hide();
			this.retCode = retCode;
			setValid(retCode == 0);
		}
	}

	public void terminate() throws InsightWizardException {
		super.terminate();
		if (dialog != null) {
			dialog.dispose();
			dialog = null;
		}
	}
	//------------------------------------------
	//--- Dynamic in-wizard dialog methods
	//------------------------------------------
	public void showDialog() throws InsightWizardException {
		boolean modal = new Boolean(getAttribute("modal")).booleanValue();
		// The first call builds and shows the dialog; later calls re-show the existing one.
		if (dialog == null) createDialog();
		else dialog.show();
	}

	private void createDialog() throws InsightWizardException {
		createDialogComponent();
		dialog.setUndecorated(true);

		// Macros in "source" are resolved before its parser tree is loaded and grafted as the
		// dialog child.
		String source = UIManager.getResourceManager().resolveMacroReferences(getAttribute("source"));
		uiNode.graftDialog(UIManager.getResourceManager().getParserTree(source).getRootNode());
		getJComponent().add(((SwingViewAdapter)uiNode.
						getDialogChild().getBaseViewAdapter()).getJComponent());
		// The dialog child is activated with event type 13, "event_dialog", before it is sized.
		uiNode.getDialogChild().getBaseControllerAdapter().onActivate(
			uiNode.getBaseControllerAdapter().createEvent(13,
				"event_dialog"));

		// Width and height must be integer strings; otherwise parseInt throws
		// NumberFormatException.
		Dimension dialogDim = new Dimension(
					Integer.parseInt(getAttribute("width")),
					Integer.parseInt(getAttribute("height")));

		SwingViewAdapter view = (SwingViewAdapter)uiNode.getDialogChild().getBaseViewAdapter();
		view.refreshUI();
		JComponent comp = view.getJComponent();
		// After refreshUI, the child's own component replaces the content pane.
		dialog.setContentPane(comp);
		// now set dialog properties
		Insets insets = new Insets(3,3,3,3);
		dialog.getRootPane().setBorder(InsightWizardUtils.
				getBorderStyle("matte", Color.darkGray, insets));

		comp.setOpaque(true);
		// The component is fixed at width by height, and pack() sizes the dialog from that
		// preferred size.
		comp.setBounds(0, 0, dialogDim.width, dialogDim.height);
		comp.setPreferredSize(dialogDim);
		comp.setMaximumSize(dialogDim);

		dialog.pack();
		UIManager.centerWindowOnDesktop(dialog);
		dialog.show();
	}

	//------------------------------------------
	//--- Styled Dialog
	//------------------------------------------
	public static int createAndShowDialog(
			UINode dialogParent,
			String source,
			String title,
			String okPrompt,
			String cancelPrompt,
			boolean modal,
			boolean resizable,
			int width,
			int height) throws InsightWizardException
	{
		// Delegates without a prompter, so the ok/cancel prompts govern closing.
		return createAndShowDialog(
			dialogParent, source, title, okPrompt,
			cancelPrompt, modal, resizable, width, height, null);
	}

	public static int createAndShowDialog(
			UINode dialogParent,
			String source,
			String title,
			DialogPane.Prompter prompter,
			boolean modal,
			boolean resizable,
			int width,
			int height) throws InsightWizardException
	{
		// Delegates without prompt strings, so the prompter decides.
		return createAndShowDialog(
			dialogParent, source, title, null,
			null, modal, resizable, width, height, prompter);
	}

	public static int createAndShowDialog(
			UINode dialogParent,
			String source,
			String title,
			String okPrompt,
			String cancelPrompt,
			boolean modal,
			boolean resizable,
			int width,
			int height,
			DialogPane.Prompter prompter) throws InsightWizardException
	{

		// The fixed "panels/dialog" tree supplies the frame, and source supplies the content
		// grafted inside it.
		ParserTreeElement dialogRoot = UIManager.getResourceManager().
				getParserTree("panels/dialog").getRootNode();

		ParserTreeElement dialogContent = UIManager.getResourceManager().getParserTree(source).getRootNode();

		// The grafted root's view is the DialogViewAdapter that removeDialog later runs on.
		UINode dialogRootNode = dialogParent.graftDialog(dialogRoot);

		JComponent contentPane = (JComponent)((SwingViewAdapter)
				dialogRootNode.getBaseViewAdapter()).getJComponent();

		JDialog dialog = new JDialog(
				dialogParent.getUIManager().getWizard().getMainWizardWindow(), title, modal);
		// Closing is left to the window listener below, which hides the dialog through
		// removeDialog so that show() returns only when the close is accepted.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				try {
					JDialog dialog = (JDialog)ev.getSource();
					JComponent contentPane = (JComponent)dialog.getContentPane();
					// The DialogViewAdapter is found through a client property of the content
					// pane. Code 2 routes the close through cancelPrompt or the prompter.
					DialogViewAdapter theView = (DialogViewAdapter)contentPane.
							getClientProperty("com.talrabex.insight.core.insightwizard.swing.view.JCOMPKEY");
					theView.removeDialog(2);
				} catch	(Exception e) {
					CoreUtilities.logException("dlg", e);
				}
			}
		});

		dialog.setResizable(resizable);
		dialog.setContentPane(contentPane);

		DialogViewAdapter dialogView = (DialogViewAdapter)dialogRootNode.getBaseViewAdapter();
		// These fields set how removeDialog behaves for this dialog instance.
		dialogView.dialog = dialog;
		dialogView.okPrompt = okPrompt;
		dialogView.cancelPrompt = cancelPrompt;
		dialogView.prompter = prompter;

		UINode dialogContentNode = dialogRootNode.graft(dialogContent);
		contentPane.add(((SwingViewAdapter)dialogContentNode.getBaseViewAdapter()).getJComponent());

		// make sure the dialog is not bigger than the user's screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Clamped to the screen; for example, 1600x900 on a 1280x1024 screen gives 1280x900.
		Dimension dialogDim = new Dimension(
				Math.min(width, screenSize.width), Math.min(height, screenSize.height));

		contentPane.setOpaque(true);
		contentPane.setPreferredSize(dialogDim);
		contentPane.setBounds(0, 0, dialogDim.width, dialogDim.height);

		((UINodeElement)dialogParent).getDialogChild().getBaseControllerAdapter().onActivate(
			dialogParent.getBaseControllerAdapter().createEvent(13,
				"event_dialog"));

		((DefaultBase)dialogContentNode.getBaseModelAdapter()).refreshUI();
		dialog.pack();
		UIManager.centerWindowOnDesktop(dialog);
		// A modal dialog blocks here until removeDialog hides it. A non-modal one returns at once,
		// with retCode still holding its earlier value, 0 at first.
		dialog.show();
		int retCode = dialogView.retCode;
		((UINodeElement)dialogParent).getDialogChild().getBaseControllerAdapter().onDeactivate(
			dialogParent.getBaseControllerAdapter().createEvent(13,
				"event_dialog"));
		// The dialog child is deactivated and then pruned from the parent before the code is
		// returned.
		dialogParent.pruneDialog();
		return retCode;
	}
}
