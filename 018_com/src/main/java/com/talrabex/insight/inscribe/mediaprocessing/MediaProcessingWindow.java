/*
 * Opens a MedeWindow for the given workspace whose content pane holds a single
 * MediaProcessingView, which builds and handles the whole form. The window starts at 640 by 480
 * and cannot be made smaller than 448 by 367.
 */
package com.talrabex.insight.inscribe.mediaprocessing;

import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWorkspace;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * A window that allows the user to generate several resolutions given one media
 * source.
 */
public class MediaProcessingWindow
	extends MedeWindow
{

	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("MediaProcessingWindow: " +msg, debugLevel);
    }

    protected static Dimension DEFAULT_SIZE = new Dimension(640, 480);
	protected static Dimension MINIMUM_SIZE = new Dimension(448, 367);

	public MediaProcessingWindow(MedeWorkspace workspace)
	{
		super(workspace, MedeResources.MEDIA_PROCESSING_WINDOW, true);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new MediaProcessingView(this), BorderLayout.CENTER);

		setSize(DEFAULT_SIZE);
		setMinimumSize(MINIMUM_SIZE);

		// Lays out at once so the view fills the window at its starting size.
		doLayout();
	}

}
