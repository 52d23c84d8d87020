package com.talrabex.insight.client;

import java.awt.Graphics;

import javax.swing.JDialog;

/**
 * <p>Title: SplashClosure</p>
 * <p>Description: JDialog used to display the Splash/Logon screen.</p>
 */
class SplashClosure extends JDialog
{
	private final Splash splash;

	SplashClosure(Splash splash)
	{
		this.splash = splash;
	}

	public void paint(Graphics g)
	{
		// Set the windows title to the proper RB retrieved string or fall back to English
		if(InsightConstants.USE_RESOURCE_BUNDLE)
			setTitle(InsightResourceBundleManager.getInstance().getResourceString("T_LOGON_UC"));
		else
			setTitle("Logon");

		super.paint(g);
	}
}
