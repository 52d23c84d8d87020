package com.zerog.ia.api.pub;

/**
 * Stand-in for the installer host's (com.zerog.ia) CustomCodeAction: an action the host runs at
 * install and at uninstall time.
 */
public abstract class CustomCodeAction
{
	public abstract void install(InstallerProxy ip) throws InstallException;

	public abstract void uninstall(UninstallerProxy up) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
}
