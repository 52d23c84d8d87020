package com.talrabex.insight.inscribe.inbox;

import java.awt.event.MouseAdapter;

import javax.swing.JPanel;

/**
* A see-through cover laid over the inbox tree while the progress panel
* shows: it takes the mouse events, so the tree cannot be used meanwhile.
*/
public class MedeInboxTreeCover
		extends JPanel
{
	public MedeInboxTreeCover()
	{
		super(null);
		// Transparent, so the tree stays visible beneath while its mouse events are taken.
		setOpaque(false);
		// A component with a mouse listener receives the events instead of the tree below it.
		addMouseListener(new MouseAdapter(){});
		addMouseMotionListener(new MouseAdapter(){});
	}
}
