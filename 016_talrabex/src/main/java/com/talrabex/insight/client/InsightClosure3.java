/*
 * Swing text action that selects all the text of a text component.
 */
package com.talrabex.insight.client;

import java.awt.event.ActionEvent;

import javax.swing.text.TextAction;

class InsightClosure3 extends TextAction {
	private final Insight insight;

	InsightClosure3(Insight insight, String string) {
		super(string);
		this.insight = insight;
	}

	public void actionPerformed(ActionEvent e) {
		// Uses the event source if it is a text component, else the focused one.
		this.getTextComponent(e).selectAll();
	}
}
