package com.zerog.ia.customcode.installpanels;

/**
 * Stand-in for the installer host's (com.zerog.ia) database progress panel, which holds the
 * DBFileProcessor: the installer goes on past it only once it has been told to continue.
 */
public class DatabaseProgressPanel
{
	private boolean continu = false;

	public void setContinue(boolean continu)
	{
		this.continu = continu;
	}

	public boolean isContinue()
	{
		return continu;
	}
}
