package com.talrabex.insight.core.insightwizard.gui;

class WizardGcThread extends Thread
{
	private final UIManager owner;

	WizardGcThread(UIManager owner, String name)
	{
	    super(name);
	    this.owner = owner;
	}

	public void run()
	{
	    try
	    {
			// wait 5 seconds, then request finalization and garbage collection
			// so the released wizard gui components get reclaimed
			sleep(5000);
			System.runFinalization();
			System.gc();
	    }
		catch (Throwable e) {}
	}
}
