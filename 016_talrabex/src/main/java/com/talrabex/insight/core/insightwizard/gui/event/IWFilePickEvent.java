package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.io.File;

/**
 * <pre>
 * Description: Specialized IWEvent that is used to collect fileChooser information
 * </pre>
 */
public class IWFilePickEvent extends IWButtonEvent
{
    protected File[] filePicks;

    public IWFilePickEvent(IWEventHeader iwT, String name, UINode origin) {
        // Uses event type 18 with the button event constructor.
        super(18, iwT, name, origin);
    }

    protected IWFilePickEvent(int eventType, IWEventHeader iwT, String name, UINode origin) {
        super(eventType, iwT, name, origin);
    }

	/**
	 * @return the picks
	 */
	public File[] getFilePicks() {
		// Returns the stored array itself, null until setFilePicks is called.
		return filePicks;
	}

	/**
	 * @param picks the picks to set
	 */
	public void setFilePicks(File[] picks) {
		// Stores the given array without copying it.
		filePicks = picks;
	}

}
