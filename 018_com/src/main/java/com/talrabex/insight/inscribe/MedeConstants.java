/*
 * Holds shared constants: the product name, the release name and five images, each loaded through
 * IconMaker when this class is first initialized.
 */
package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.InsightVersion;

import javax.swing.ImageIcon;

public class MedeConstants
{
	public static final String PRODUCT_NAME = "Inscribe";

	/**
	 * Set from InsightVersion at class initialization rather than as a compile-time constant, so
	 * callers always read the runtime value.
	 */
	public static final String RELEASE_NAME = InsightVersion.releaseName();

	public static final ImageIcon NO_IMAGE = IconMaker.createImage("images/noimage.gif");

	public static final ImageIcon PLACEHOLDER_IMAGE = IconMaker.createImage("images/placeholderimage.gif");

	public static final ImageIcon INSCRIBE_ICON = IconMaker.createImage("images/inscribe-icon.gif");

	public static final ImageIcon MEDE_SPLASH_ICON = IconMaker.createImage("images/mede-splash.jpg");

	public static final ImageIcon MEDE_HELP_ICON = IconMaker.createImage("images/aboutinscribe.jpg");
}
