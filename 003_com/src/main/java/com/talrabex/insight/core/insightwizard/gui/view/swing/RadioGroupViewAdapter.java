/*
 * Pane whose child buttons all join one ButtonGroup, so selecting one child clears the others.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

public class RadioGroupViewAdapter extends PaneViewAdapter
{
	protected ButtonGroup group;

	public RadioGroupViewAdapter(UINode uiNode)
	{
		super(uiNode);
	}

	public ButtonGroup getRadioGroup()
	{
		return group;
	}

	/**
	 * Each call lays out and adds the children first, then builds a fresh group. Every child must
	 * be a SwingViewAdapter whose component is an AbstractButton, or the casts throw.
	 * getRadioGroup returns null until this has run.
	 */
	public void addChildComponents()
		throws InsightWizardException
	{
		setLayoutManager();
		super.addChildComponents();

		group = new ButtonGroup();

		com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter[] children = getUINode().getChildBaseViews();
		for(int ix = 0; ix < children.length; ix++)
		{
			SwingViewAdapter child = (SwingViewAdapter)children[ix];
			group.add((AbstractButton)child.getJComponent());
		}
	}
}
