/*
 * Swing implementation of the wizard UI manager. When the wizard node is set, it keeps that node's
 * base view adapter and routes main-window, about-box and shutdown calls through it, so
 * `setWizardNode` must run before any of them. Dialogs are handed to static `DialogViewAdapter`
 * methods. A progress request builds a `DefaultProgressBar`, which starts a background thread.
 * That thread queues the dialog's construction on the event dispatch thread, then polls every 100
 * ms, copying the dialog's visibility into a flag until `removeProgressBar` or a failed build
 * makes it dispose the dialog.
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

public class SwingUIManager extends UIManager implements EventConsts
{
	// instance variables
	protected WizardViewAdapter viewAdapter;

	//////////////////////////////////////////////////////////////////////
	// constructor
	//////////////////////////////////////////////////////////////////////
	public SwingUIManager(InsightWizard wizard, String resBase) throws InsightWizardException
	{
		super(wizard, resBase);
	}

	//////////////////////////////////////////////////////////////////////
	// Overridden Core methods
	//////////////////////////////////////////////////////////////////////

	public void setWizardNode(UINode wizard) throws InsightWizardException
	{
		super.setWizardNode(wizard);
		// The wizard's base view adapter must be a `WizardViewAdapter`, or this cast throws
		// `ClassCastException`.
		viewAdapter = (WizardViewAdapter)wizard.getBaseViewAdapter();
	}

	//////////////////////////////////////////////////////////////////////
	// public methods related to the UIManager interface
	//////////////////////////////////////////////////////////////////////

	public InsightWizardMainWindow getMainWizardWindow()
	{
		return viewAdapter.getInsightWizardMainWindow();
	}

	/**
	 * Moves the navigation map to its first page before showing the window, and always returns 0.
	 */
	public int activateWizardWindow() throws InsightWizardException
	{
		NavigationMap navMap = getWizard().getNavigationMap();
		navMap.first();
		getMainWizardWindow().centerWindow();
		getMainWizardWindow().toFront();
		getMainWizardWindow().show();
		return 0;
	}

	public void closeWizardWindow() throws InsightWizardException
	{
		// Goes through `closeWindow`, so a failing terminate is logged rather than thrown to the
		// caller.
		closeWindow();
	}

	public void showHelp(IWEventBase event) throws InsightWizardException
	{
	}

	public void showAbout() throws InsightWizardException
	{
		viewAdapter.showAbout();
	}

	public void closeWindow()
	{
		try
		{
			terminate();
		}
		catch(InsightWizardException e)
		{
			CoreUtilities.logException("SwingUIManager", e);
		}
	}

	public void terminate() throws InsightWizardException
	{
		// The main window is disposed before the adapter reference is cleared. Afterwards every
		// method that uses `viewAdapter` needs a new `setWizardNode` call first.
		viewAdapter.getInsightWizardMainWindow().dispose();
		viewAdapter = null;
		super.terminate();
	}

	//////////////////////////////////////////////////////////////////////
	// Public methods related to the UINodeAdapter interface
	//////////////////////////////////////////////////////////////////////

	public String getApplicationIconName() throws InsightWizardException
	{
		return getWizard().getApplicationIconName();
	}

	public int createAndShowDialog(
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

	public int createAndShowDialog(
		UINode dialogParent,
		String source,
		String title,
		DialogPane.Prompter prompter,
		boolean modal,
		boolean resizable,
		int width,
		int height) throws InsightWizardException
	{
		return DialogViewAdapter.createAndShowDialog(dialogParent, source, title, prompter, modal, resizable, width, height);
	}

	public ProgressReporter showProgessBar(String titleID, String promptID, int min, int max, boolean indeterminate, boolean modal)
	{
		// The constructor starts the background thread at once, so the dialog build is already
		// queued when polling begins.
		DefaultProgressBar rc = new DefaultProgressBar(titleID, promptID, min, max, indeterminate, modal);
		// Blocks a caller off the event thread, polling every 100 ms, until the dialog reports
		// itself visible or its creation fails; on the event dispatch thread it returns at once
		// because the dialog can't be shown while that thread waits.
		boolean onEventThread = SwingUtilities.isEventDispatchThread();
		while (!onEventThread && !rc.isVisible() && !rc.isFailed)
		{
			try {Thread.sleep(100);}
			catch (InterruptedException exc){}
		}
		return rc;
	}

	//////////////////////////////////////////////////////////////////////
	// Inner Class DefaultProgressBar
	// This class starts a new thread and displays a progress
	// bar in a separate dialog.
	//////////////////////////////////////////////////////////////////////
	class DefaultProgressBar implements ProgressReporter
	{
		// local instance variables
		String titleID;
		String promptID;
		int min;
		int max;
		boolean isModal;
		boolean isIndeterminate;
		boolean isTerminated;
		boolean isVisible;
		/**
		 * Written on the event thread when the dialog build fails and read by the polling threads,
		 * hence `volatile`.
		 */
		volatile boolean isFailed;
		JDialog dialog;
		JLabel promptLabel;

		DefaultProgressBar(String titleID, String promptID, int min, int max, boolean indeterminate, boolean modal)
		{
			this.titleID = titleID;
			this.promptID = promptID;
			this.min = min;
			this.max = max;
			isModal = modal;
			isIndeterminate = indeterminate;
			// Runs `createAndShowProgressBar` at minimum priority. Any `Throwable`, including
			// interruption of its sleep, is only logged.
			Thread progressThread = new Thread("progressBar")
			{
				public void run()
				{
					try
					{
						Thread.currentThread().setName("progressBar");
						createAndShowProgressBar();
					}
					catch (Throwable e)
					{
						CoreUtilities.logException("progressBar", e);
					}
					Thread.currentThread().stop();
				}
			};
			progressThread.setPriority(Thread.MIN_PRIORITY);
			progressThread.start();
		}

		private void createAndShowProgressBar() throws Throwable
		{
			// Only this object's `run` method is used. It is passed to `invokeLater`, so the
			// dialog is built on the event dispatch thread and this thread object is never
			// started.
			final Thread progressThread = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						Frame uiWindow = getWizard().getMainWizardWindow();
						dialog = new JDialog(uiWindow, titleID, isModal);
						JComponent contentPane = (JComponent)dialog.getContentPane();
						// Five single-column rows: blank, prompt, blank, progress bar, blank.
						contentPane.setLayout(new GridLayout(5, 1));
						contentPane.setBorder(InsightWizardUtils.getInsetBorder(20, 20, 20, 20));
						contentPane.setBounds(0, 0, 450, 275);
						contentPane.add(new JLabel());
						promptLabel = new JLabel(promptID);
						contentPane.add(promptLabel);
						contentPane.add(new JLabel());
						JProgressBar jp = new JProgressBar(min, max);
						jp.setIndeterminate(isIndeterminate);
						contentPane.add(jp);
						contentPane.add(new JLabel());
						Insets insets = dialog.getInsets();
						dialog.setSize(450+insets.left+insets.right, 275+insets.top+insets.bottom);
						dialog.setResizable(false);
						// The window's close button is ignored, so the dialog goes away only
						// through `removeProgressBar` or a failed build.
						dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
						dialog.pack();
						centerWindowOnDesktop(dialog);
						dialog.setVisible(true);
					}
					catch (Throwable t)
					{
						CoreUtilities.logException("progressBar", t);
						// Lets both the outer wait in `showProgessBar` and the background loop
						// below stop waiting for a dialog.
						isFailed = true;
					}
				}
			});

			progressThread.setPriority(Thread.MIN_PRIORITY);
			SwingUtilities.invokeLater(progressThread);
			while (true)
			{
				Thread.sleep(100);
				// wait for the dialog to be created, then track its visibility
				// until removeProgressBar() has been called
				synchronized(this)
				{
					while (dialog == null && !isFailed)
					{
						try {Thread.sleep(100);}
						catch (InterruptedException exc){}
					}
					// After a failure the dialog is disposed if it was partly built, and the
					// background thread ends.
					if (isFailed)
					{
						if (dialog != null)
							dialog.dispose();
						break;
					}
					// `isVisible()` reports this copy, which can lag the real dialog by about one
					// 100 ms pass.
					isVisible = dialog.isVisible();
					if (isTerminated)
					{
						dialog.hide();
						dialog.dispose();
						break;
					}
				}
			}
		}

		// Start ProgressReporter i/f
		public int getMinimum() {return min;}
		public int getMaximum() {return max;}
		/**
		 * These setters change only the stored fields. The `JProgressBar` already built keeps the
		 * range it was created with.
		 */
		public void setMinimum(int min) {this.min = min;}
		public void setMaximum(int max) {this.max = max;}

		/**
		 * Takes the same monitor as the polling loop, so it waits for any pass in progress. The
		 * dialog is hidden and disposed on the next pass, roughly 100 ms later.
		 */
		public void removeProgressBar()
		{
			synchronized(this)
			{
				isTerminated = true;
			}
		}

		/**
		 * `promptLabel` stays null until the event thread builds the dialog, so calling this
		 * before `isVisible()` turns true throws `NullPointerException`.
		 */
		public void setPrompt(String prompt)
		{
			promptLabel.setText(prompt);
		}

		public boolean isVisible()
		{
			return isVisible;
		}
		// End ProgressReporter i/f
	}
}
