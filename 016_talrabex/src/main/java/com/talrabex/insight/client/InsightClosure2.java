/*
 * A Swing text action that highlights every character in the text component found from the
 * triggering event.
 */
package com.talrabex.insight.client;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

// selects all text in the target text component
class InsightClosure2 extends TextAction
{
	private final Insight insight;

	InsightClosure2(Insight insight, String name)
	{
		// The name is handed to TextAction as the action's NAME.
		super(name);
		this.insight = insight;
	}



	public void actionPerformed(ActionEvent e)
	{
		JTextComponent target = getTextComponent(e);
		target.selectAll();
	}
}
