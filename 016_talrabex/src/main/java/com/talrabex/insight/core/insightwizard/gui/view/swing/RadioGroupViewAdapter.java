package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 *  I implement the RadioGroup interface for the Swing Implementation of iw.jar
 *  by constructing the RadioGroup Components behaving as an AWT RadioGroup.
 */
public class RadioGroupViewAdapter extends PaneViewAdapter
{
	protected ButtonGroup group;

	/**
	 *  Sole constructor for this class.
	 *
     * @param  iObj  The UINode that is wrapped by this ViewAdapter
     */
    public RadioGroupViewAdapter(UINode iObj)
    {
        super(iObj);
    }

    /**
     *  Returns my RadioGroup instance.
     *
     * @return  My RadioGroup instance.
     */
    public ButtonGroup getRadioGroup()
    {
        return group;
    }

	/**
	 *  Adds my child Components to my ButtonGroup
	 *
	 * @exception  InsightWizardException  If the model does not have an object set.
	 */
	public void addChildComponents()
		throws InsightWizardException
    {
    	setLayoutManager();
    	super.addChildComponents();
		// A new group is built on each call. Every child must be a SwingViewAdapter whose
		// component is an AbstractButton, or the cast throws ClassCastException.
		group = new ButtonGroup();
		com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter[] children = getUINode().getChildBaseViews();
        for (int ix = 0; ix < children.length; ix++)
        {
			SwingViewAdapter child = (SwingViewAdapter)children[ix];
            group.add((AbstractButton)child.getJComponent());
		}
	}
}
