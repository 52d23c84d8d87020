package com.zerog.ia.api.pub;

import java.net.URL;

/**
 * Stand-in for the installer host's (com.zerog.ia) CustomCodePanelProxy, handed to a custom panel:
 * the installer variables, and the installer's resources, looked up on the class path.
 */
public class CustomCodePanelProxy extends InstallerProxy
{
	public URL getResource(String path)
	{
		return CustomCodePanelProxy.class.getClassLoader().getResource(path);
	}
}
