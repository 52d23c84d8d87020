/*
 * Wraps a Swing JButton, or a RolloverButton when the node's "type" attribute is "rollover", in a
 * view adapter. The component is built in createUIComponent and styled through the inherited
 * updateUIComponent. Each activation first runs the superclass activation, which attaches the
 * action. It then makes the button its window's default button when the "default" attribute is
 * true, finding the window by walking up the Swing parent chain to the JRootPane.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWButtonEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Button;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.swing.RolloverButton;

import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JRootPane;

/**
 * An InsightWizard button view adapter wraps a Swing button.
 *
 */
public class ButtonViewAdapter extends AbstractButtonViewAdapter implements Button
{
    protected boolean rolloverStyle;

    public ButtonViewAdapter(UINode uiNode)
    {
        super(uiNode);
        String type = getAttribute("type");
        // With no "type" attribute, rolloverStyle keeps its default of false and a plain JButton
        // is built.
        if (type != null)
        {
            this.rolloverStyle = type.equals("rollover");
        }
    }

    public void createUIComponent() throws InsightWizardException
    {
        // The null event cast picks the Action constructor, so the button starts with no action;
        // the inherited onActivate sets the real action later.
        setJComponent(rolloverStyle ? new RolloverButton((IWButtonEvent)null) :
                      new JButton((IWButtonEvent)null));
        updateUIComponent();
    }

    public JButton getJButton()
    {
        return ((JButton)getJComponent());
    }
    /**
     * Create the action event and set it in the associated UI component.
     */
    public void onActivate(IWEventBase event) throws InsightWizardException
    {
        super.onActivate(event);
        //-- if default button, set it so
        if (new Boolean(getAttribute("default")).booleanValue()  == true)
        {
            JRootPane root = getRootPane();

            // A button that is not yet placed in a window has no JRootPane ancestor, so no default
            // button is set on that activation.
            if (root != null)
            {
                getRootPane().setDefaultButton(getJButton());
            }
            else
            {
                root = getRootPane();
            }
        }

        // The tooltip is set again on every activation, after the action has been attached.
        getJButton().setToolTipText( getToolTipText() );
    }

    /**
     * Locate the root pane which attaches to this button
     */
    private JRootPane getRootPane()
    {
        Container parent = getJButton().getParent();

        // Stops at the first JRootPane ancestor, or returns null when the chain runs out before
        // reaching one.
        while (parent != null && !(parent instanceof JRootPane))
        {
            parent = parent.getParent();
        }

        return ((JRootPane)parent);
    }
}
