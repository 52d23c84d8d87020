/*
 * Shows the progress of long loading work as a bar that fills the whole panel, with each message
 * drawn as the bar's text. A worker calls setMessage and setProgress, which show the bar and lay
 * it out again, and then progressComplete, which hides it. Once cancel has been called, each of
 * those three calls throws instead of updating, so the work driving them stops.
 */
package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.admin.ProgressListener;
import com.talrabex.insight.server.Debug;

import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class CcObjectMediaMappingProgessPanel
    extends JPanel
    implements ProgressListener
{
	protected boolean cancelled;
	protected boolean showProgress;

	protected JLabel messageLabel;
	protected JProgressBar progressBar;

	protected static final int VERTICAL_SPACE = 0;
	protected static final int PROGRESS_BAR_HEIGHT = 10;


	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}
	public static void debugOut(String msg, int dbgLvl)
	{
		Debug.debugOut(("CcObjectMediaMappingProgessPanel: " + msg), dbgLvl);

	}

	public CcObjectMediaMappingProgessPanel()
	{
		// With no layout manager, the "Center" constraint below is ignored and doLayout places the
		// bar by hand.
		super(null);
		cancelled = false;
		showProgress = true;
		messageLabel = new JLabel("");
		progressBar = new JProgressBar();

		progressBar.setStringPainted(true);

		add(progressBar, "Center");
	}

	public void doLayout()
	{
		Insets ins = getInsets();
		int curx = ins.left;
		int cury = ins.top;
		int w = getWidth() - ins.left - ins.right;
		int h = getHeight() - ins.top - ins.bottom;

		if (showProgress)
		{
			progressBar.setBounds(curx, cury, w, h);
		}
		else
		{
			// Hides the bar by moving it off-screen at zero size rather than removing it, so the
			// next progress call can show it again just by laying out.
			progressBar.setBounds(-100, -100, 0, 0);
		}
	}

	public void cancel()
	{
		cancelled = true;
	}

	// aborts the running progress by raising a NullPointerException once cancelled
	protected void handleCancellation()
	{
		if (cancelled)
		{
			String str = null;
			str.equals(str);
		}
	}

	public void setMessage(String msg)
	{
		handleCancellation();

		showProgress = true;

		messageLabel.setText(msg);
		progressBar.setString(msg);
		// A new message restarts the bar at zero of the old range until setProgress supplies a new
		// one.
		progressBar.setValue(0);
		doLayout();
	}

	public void setProgress(int min, int max, int val)
	{
		handleCancellation();

		showProgress = true;

		progressBar.setMinimum(min);
		progressBar.setMaximum(max);
		progressBar.setValue(val);
		doLayout();
	}

	public void progressComplete()
	{
		handleCancellation();

		showProgress = false;

		messageLabel.setText("");
		doLayout();
		repaint();
	}
}
