package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.Splash;

import javax.swing.ImageIcon;

/**
 * The splash screen, logon and collection selection of Insight Studio: the client's splash in its
 * Studio form.
 */
public class CollectionManagerSplash extends Splash
{
	/** The client application number of Insight Studio (0 is the Insight client). */
	public static final int STUDIO_CLIENT_APP = 1;

	public CollectionManagerSplash(ImageIcon splashImage, ImageIcon collectionSelectionImage,
		ImageIcon windowIcon, String title, String versionIdentifier)
	{
		// Passes STUDIO_CLIENT_APP so the shared Splash runs in its Studio form; the Insight
		// client passes 0.
		super(splashImage, collectionSelectionImage, windowIcon, title, versionIdentifier, STUDIO_CLIENT_APP);
	}
}
