/*
 * Builds a JPopupMenu from the node's child view adapters, keeping their order. Separator children
 * become menu separators, menu children have their own tree built before their JMenu is added, and
 * menu-choice children add their JMenuItem; other children are skipped. The popup's enabled state
 * is derived from its children, not set by callers: it is enabled when any menu or menu-choice
 * child is enabled. The isConstructed flag makes sure the tree is built only once, whether by
 * createUIComponent or by doLayout.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import javax.swing.JPopupMenu;

public class PopupViewAdapter extends SwingViewAdapter
{
    public PopupViewAdapter(UINode uiNode)
    {
        super(uiNode);
    }

    /**
     * Set after the first build; without it, doLayout would add every item a second time.
     */
    protected boolean isConstructed = false;

    public void createUIComponent()
        throws InsightWizardException
    {
        setJComponent(new JPopupMenu());
        buildPopupTree();
        isConstructed = true;
        // The background is decoded from the "bgcolor" attribute after the items are added.
        getJPopupMenu().setBackground(InsightWizardUtils.decodeColor(getAttribute("bgcolor")));

        // Evaluated after the build so the children's menus and items already exist.
        setEnabledState();
    }

    public JPopupMenu getJPopupMenu()
    {
        return (JPopupMenu)getJComponent();
    }

    public void doLayout()
        throws InsightWizardException
    {
        if (isConstructed == false)
        {
            buildPopupTree();
            // The flag stops a second build that would add every item again; it is also set by
            // the build in createUIComponent.
            isConstructed = true;
        }
    }

    private void buildPopupTree()
        throws InsightWizardException
    {
        com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter myChildren[] = getUINode().getChildBaseViews();

        for (int ix=0; ix < myChildren.length; ix++)
        {
            if (myChildren[ix] instanceof SeparatorViewAdapter)
            {
                getJPopupMenu().addSeparator();
            }
            else if (myChildren[ix] instanceof MenuViewAdapter)
            {
                MenuViewAdapter menu = (MenuViewAdapter)myChildren[ix];
                // The submenu's own tree must exist before its JMenu is attached.
                menu.buildMenuTree();
                getJPopupMenu().add(menu.getJMenu());
            }
            else if (myChildren[ix] instanceof MenuChoiceViewAdapter)
            {
                MenuChoiceViewAdapter menuChoice = (MenuChoiceViewAdapter)myChildren[ix];
                getJPopupMenu().add(menuChoice.getJMenuItem());
            }
        }
    }

    private void setEnabledState()
    {
        boolean enabled=false;
        com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter myChildren[] = getUINode().getChildBaseViews();

        // Stops at the first enabled child: with a separator, a disabled choice and then an
        // enabled menu, the loop ends at the menu with enabled true.
        for (int ix=0; ((ix < myChildren.length) && (enabled == false)); ix++)
        {
            if (myChildren[ix] instanceof MenuViewAdapter)
            {
                enabled = ((MenuViewAdapter)myChildren[ix]).getJMenu().isEnabled();
            }
            else if (myChildren[ix] instanceof MenuChoiceViewAdapter)
            {
                enabled = ((MenuChoiceViewAdapter)myChildren[ix]).getJMenuItem().isEnabled();
            }
        }
        // With no menu or menu-choice children, enabled stays false and the popup is disabled.
        if (enabled)
        {
            super.setEnabled();
        }
        else
        {
            super.setDisabled();
        }
    }

     /**
      * Both setEnabled and setDisabled ignore the requested direction and recompute the state from
      * the children.
      */
     public void setEnabled()
    {
        setEnabledState();
    }

     public void setDisabled()
    {
        setEnabledState();
    }
}
