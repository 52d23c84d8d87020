/*
 * Builds either a RolloverButton or a plain JButton, depending on the type attribute. On each
 * activation it makes the button the root pane's default button when the default attribute is
 * true. The button is created without an action; the superclass's onActivate attaches it later.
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
 *  Wrapper for JButton ViewAdapters.
 *  Maps the JButton to a Button.
 */
public class ButtonViewAdapter
    extends AbstractButtonViewAdapter
    implements Button
{
    protected boolean rolloverStyle;

    public ButtonViewAdapter(UINode uiNode)
    {
        super(uiNode);

        // If type is "rollover" a RolloverButton is used instead of a plain JButton

        String typeAttribute = this.getAttribute("type");

        // rolloverStyle stays false unless type is exactly rollover, including when the attribute
        // is absent.
        if (typeAttribute != null)
            rolloverStyle = typeAttribute.equals("rollover");
    }


    public void createUIComponent()
        throws InsightWizardException
    {
        setJComponent(rolloverStyle ? new RolloverButton((IWButtonEvent)null) :
            new JButton((IWButtonEvent)null));

        updateUIComponent();
    }

    public JButton getJButton()
    {
        return (JButton)getJComponent();
    }

    public void onActivate(IWEventBase event)
        throws InsightWizardException
    {
        super.onActivate(event);

        // Boolean parsing yields true only for the text true in any letter case; a missing
        // attribute gives false.
        if (new Boolean(getAttribute("default")).booleanValue())
        {
            JRootPane root = getRootPane();

            if (root != null)
                getRootPane().setDefaultButton(getJButton());

            else
                root = getRootPane();
        }

        getJButton().setToolTipText(getToolTipText());
    }

    /**
     * Gets the nearest JRootPane in this JButton's parent hierarchy.
     */
    private JRootPane getRootPane()
    {
        // Walks up the parent chain and returns null when the button is not yet inside a
        // JRootPane, in which case no default button is set.
        Container parent = getJButton().getParent();

        while (parent != null && !(parent instanceof JRootPane))
            parent = parent.getParent();

        return (JRootPane)parent;
    }
}
