/*
 * Builds the wizard's desktop as a JPanel shaped by the UI node's attributes: border and insets,
 * the element id as the component name, width and height as the preferred size, and a background
 * colour. After that it adds the child components. createUIComponent must run before the other
 * accessors, because getDesktopPane casts whatever component has been set.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.iface.WizardDesktop;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class WizardDesktopPaneViewAdapter extends PaneViewAdapter implements WizardDesktop
{
    /**
     * Read when the object is built. Boolean(String) is true only for 'true' in any letter case,
     * so a missing attribute gives false.
     */
    protected boolean isResizeable = (new Boolean(getAttribute("resizeable"))).booleanValue();

    /**
     * Creates a new object.
     * @param uiNode  The UINode that this view is associated with.
     */
    public WizardDesktopPaneViewAdapter(UINode uiNode)
    {
        super(uiNode);
    }

    /**
     * This method is called to create actual UI elements.
     */
    public void createUIComponent() throws InsightWizardException
    {
        getUINode().getParserTreeElement();
        
        setJComponent(new JPanel());
        
        getDesktopPane().setBorder(
            InsightWizardUtils.getBorderStyle(getAttribute("border", "none"),
                                              getAttribute("insets")));
        getDesktopPane().setVisible(true);
        getDesktopPane().setName(getUINode().getParserTreeElement().getElementId());
        
        String width = getAttribute("width"); 
        String height = getAttribute("height"); 

        // Both attributes are required whole numbers; a missing or non-numeric value makes
        // parseInt throw NumberFormatException. WizardViewAdapter later sizes the frame from this
        // stored size.
        preferredSize = new Dimension(Integer.parseInt(width),
                                       Integer.parseInt(height));
        getDesktopPane().setPreferredSize(preferredSize);
        getDesktopPane().setBackground
            (InsightWizardUtils.decodeColor(getAttribute("bgcolor")));
        
        addChildComponents();
    } //end createUIComponent

    protected LayoutManager setLayoutManager()
    {
        layoutType = 0; // border layout
        getDesktopPane().setLayout(new BorderLayout());
        return (getDesktopPane().getLayout());
    }

    JPanel getDesktopPane()
    {
        return (JPanel)getJComponent();
    }
    public boolean isResizeable()
    {
        return isResizeable;
    }
}
