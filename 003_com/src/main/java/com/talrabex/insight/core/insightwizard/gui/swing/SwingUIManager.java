/*
 * Swing side of the wizard UI manager. setWizardNode caches the node's WizardViewAdapter, which
 * the window, about and terminate calls then rely on. activateWizardWindow moves navigation to its
 * first step before centering and showing the main window. Dialog creation is passed to static
 * DialogViewAdapter methods. showProgessBar returns a DefaultProgressBar whose constructor starts
 * a background thread; that thread queues the dialog build onto the event dispatch thread, then
 * polls every 100 ms, mirroring visibility and disposing the dialog after removeProgressBar or a
 * failed build.
 */
package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.InsightWizard;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventConsts;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.DialogPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.view.swing.DialogViewAdapter;
import com.talrabex.insight.core.insightwizard.gui.view.swing.WizardViewAdapter;
import com.talrabex.insight.core.insightwizard.iface.NavigationMap;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class SwingUIManager
	extends UIManager
	implements EventConsts
{

	protected WizardViewAdapter viewAdapter;

	public SwingUIManager(InsightWizard wizard, String resBase)
		throws InsightWizardException
	{
		super(wizard, resBase);
	}

	public void setWizardNode(UINode wizard)
		throws InsightWizardException
	{
		super.setWizardNode(wizard);
		// The node's base view adapter must be a WizardViewAdapter or this cast throws; until this
		// runs viewAdapter is null and the window methods cannot work.
		this.viewAdapter = (WizardViewAdapter)wizard.getBaseViewAdapter();
	}

	public InsightWizardMainWindow getMainWizardWindow()
	{
		return viewAdapter.getInsightWizardMainWindow();
	}

	public int activateWizardWindow()
		throws InsightWizardException
	{
		// navigation map starts at no ui.  This call causes the first dialog
		// to be displayed.
		NavigationMap navMap = getWizard().getNavigationMap();
		navMap.first();

		getMainWizardWindow().centerWindow();
		getMainWizardWindow().toFront();
		getMainWizardWindow().show();

		// Always 0, whatever happened above.
		return 0;
	}

	public void closeWizardWindow()
		throws InsightWizardException
	{
		// Going through closeWindow means an InsightWizardException from terminate is logged there
		// rather than thrown to the caller.
		closeWindow();
	}

	public void showHelp(IWEventBase event)
		throws InsightWizardException
	{
	}

	public void showAbout()
		throws InsightWizardException
	{
		viewAdapter.showAbout();
	}

	public void closeWindow()
	{
		try
		{
			terminate();
		}
		catch (InsightWizardException e)
		{
			CoreUtilities.logException("SwingUIManager", e);
		}
	}

	public void terminate()
		throws InsightWizardException
	{
		viewAdapter.getInsightWizardMainWindow().dispose();
		// Cleared after the window is disposed, so any later call that uses viewAdapter, including
		// a second terminate, meets null.
		viewAdapter = null;

		super.terminate();
	}

	public String getApplicationIconName()
		throws InsightWizardException
	{
		return getWizard().getApplicationIconName();
	}

	public int createAndShowDialog(UINode dialogParent,
		String source,
		String title,
		String okPrompt,
		String cancelPrompt,
		boolean modal,
		boolean resizable,
		int width,
		int height)
		throws InsightWizardException
	{
		return DialogViewAdapter.createAndShowDialog(dialogParent,
			source,
			title,
			okPrompt,
			cancelPrompt,
			modal,
			resizable,
			width,
			height);
	}

	public int createAndShowDialog(UINode dialogParent,
		String source,
		String title,
		DialogPane.Prompter prompter,
		boolean modal,
		boolean resizable,
		int width,
		int height)
		throws InsightWizardException
	{
		return DialogViewAdapter.createAndShowDialog(dialogParent,
			source,
			title,
			prompter,
			modal,
			resizable,
			width,
			height);
	}

	/**
	 * Blocks the calling thread, polling every 100 ms, until the dialog has been seen visible or
	 * could not be built, so setPrompt can use promptLabel once this returns. Called on the event dispatch thread it
	 * returns at once, since the dialog is built there and can't be shown while that thread waits.
	 */
	public ProgressReporter showProgessBar(String titleID,
										   String promptID,
										   int min,
										   int max,
										   boolean indeterminate,
										   boolean modal)
	{
		// Construction already starts the thread that builds and shows the dialog.
		DefaultProgressBar __rc = new DefaultProgressBar(titleID, promptID, min, max, indeterminate, modal);
		boolean onEventThread = SwingUtilities.isEventDispatchThread();
		// onEventThread is read once; off that thread an interrupt during the sleep is swallowed
		// and waiting goes on until the dialog is seen visible or the build fails.
		while (!onEventThread && !__rc.isVisible() && !__rc.isFailed) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException exc) {}
		}

		return __rc;
	}


	/**
	 * Progress reporter shared by three threads: the caller, the polling thread started in the
	 * constructor, and the event dispatch thread, which builds the dialog and assigns dialog and
	 * promptLabel.
	 */
	class DefaultProgressBar
	implements ProgressReporter
	{
		String titleID;
		String promptID;
		int min;
		int max;
		boolean isModal;
		boolean isIndeterminate;
		boolean isTerminated;
		boolean isVisible;
		volatile boolean isFailed;
		JDialog dialog;
		JLabel promptLabel;

		DefaultProgressBar(String titleID,
						   String promptID,
						   int min,
						   int max,
						   boolean indeterminate,
						   boolean modal)
		{

			this.titleID = titleID;
			this.promptID = promptID;
			this.min = min;
			this.max = max;
			isModal = modal;
			isIndeterminate = indeterminate;

			Thread progressThread = new Thread("progressBar") {
				public void run() {
					try {
						Thread.currentThread().setName("progressBar");
						createAndShowProgressBar();
					} catch (Throwable exc) {
						CoreUtilities.logException("progressBar", exc);
					}

					Thread.currentThread().stop();
				}
			};

			progressThread.setPriority(Thread.MIN_PRIORITY);
			progressThread.start();
		}

		void createAndShowProgressBar()
		throws Throwable
		{
			// This Runnable is handed to invokeLater, which calls its run method on the event
			// dispatch thread; the Thread object wrapping it is never started.
			Thread progressThread = new Thread(new Runnable() {
				public void run()
				{
					try
					{
						Frame uiWindow = getWizard().getMainWizardWindow();
						dialog = new JDialog(uiWindow, titleID, isModal);
						JComponent contentPane = (JComponent)dialog.getContentPane();
						// Five equal-height rows, top to bottom: spacer, prompt, spacer, bar,
						// spacer.
						contentPane.setLayout(new GridLayout(5,1));
						contentPane.setBorder(InsightWizardUtils.getInsetBorder(20, 20, 20, 20));
						contentPane.setBounds(0, 0, 450, 275);
						contentPane.add(new JLabel());  // spacer
						promptLabel = new JLabel(promptID);
						contentPane.add(promptLabel);
						contentPane.add(new JLabel());  // spacer

						JProgressBar jp = new JProgressBar(min, max);
						jp.setIndeterminate(isIndeterminate);
						contentPane.add(jp);
						contentPane.add(new JLabel());  // spacer

						Insets insets = dialog.getInsets();
						dialog.setSize(450 + insets.left + insets.right, 275 + insets.top + insets.bottom);
						dialog.setResizable(false);
						// The close button does nothing, so the dialog goes away only through the
						// polling loop below, after removeProgressBar or a failure.
						dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

						dialog.pack();
						UIManager.centerWindowOnDesktop(dialog);

						// For a modal dialog this call does not return until the dialog is hidden,
						// which the polling loop does once isTerminated is set.
						dialog.setVisible(true);

					} catch (Throwable exc) {
						CoreUtilities.logException("progressBar", exc);
						// Ends both waiting loops, the one below and the one in showProgessBar.
						isFailed = true;
					}
				}
			});

			progressThread.setPriority(Thread.MIN_PRIORITY);
			SwingUtilities.invokeLater(progressThread);

			// Each pass sleeps 100 ms, then, under this object's lock, waits for dialog to be
			// assigned and copies its visibility into isVisible. Once terminated, it hides and
			// disposes the dialog and leaves. dialog is set before setVisible runs, so isVisible
			// can stay false for a pass after dialog appears.
			while (true) {
				Thread.sleep(100);

				synchronized(this) {
					while (dialog == null && !isFailed) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException exc) {}
					}

					if (isFailed) {
						if (dialog != null) {
							dialog.dispose();
						}
						break;
					}

					isVisible = dialog.isVisible();
					if (isTerminated) {
						dialog.hide();
						dialog.dispose();
						break;
					}
				}
			}
		}

		public int getMinimum()
		{
			return min;
		}

		public int getMaximum()
		{
			return max;
		}

		/**
		 * The JProgressBar is built from min and max when the dialog is created, so after that a
		 * change here only alters what getMinimum returns; setMaximum below works the same way.
		 */
		public void setMinimum(int min)
		{
			this.min = min;
		}

		public void setMaximum(int max)
		{
			this.max = max;
		}

		/**
		 * Only raises the flag; the polling thread hides and disposes the dialog on its next pass.
		 */
		public void removeProgressBar()
		{
			synchronized(this) {
				isTerminated = true;
			}
		}

		/**
		 * Does nothing until the event dispatch thread has created promptLabel, which
		 * showProgessBar waits for when called off that thread.
		 */
		public void setPrompt(String prompt)
		{
			if (promptLabel != null) {
				promptLabel.setText(prompt);
			}
		}

		/**
		 * Last value copied by the polling thread, so it can lag the dialog by up to one poll.
		 */
		public boolean isVisible()
		{
			return isVisible;
		}

    }
}
