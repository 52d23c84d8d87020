/*
 * Panel that never lays out its children, so they keep the bounds their callers set.
 */
package com.talrabex.insight.client;

import javax.swing.JPanel;

public class NoLayoutPanel  extends JPanel
{
	public NoLayoutPanel()
	{
		setLayout(null);
	}

	public void doLayout() {}
}
