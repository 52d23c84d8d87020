package com.zerog.ia.api.pub;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;

/**
 * Stand-in for the installer host's (com.zerog.ia) UninstallerProxy, handed to a custom action's
 * uninstall method. Its log input reads back what the install wrote to its log output.
 */
public class UninstallerProxy
{
	private final InstallerProxy installed;

	public UninstallerProxy(InstallerProxy installed)
	{
		this.installed = installed;
	}

	public DataInput getLogInput()
	{
		return new DataInputStream(new ByteArrayInputStream(installed.log.toByteArray()));
	}
}
