package com.talrabex.insight.inscribe;

import com.talrabex.insight.inscribe.editor.DataEditorWindow;

import javax.swing.JMenu;

/**
 * This class is a subclass of JMenu for use as a class to watch for the
 * display of the Print menu, so that it can be disabled if there isn't anything
 * to print.
 */
class MedeWorkspaceClosure3 extends JMenu
{
    private final MedeWorkspace workspace;

    MedeWorkspaceClosure3(MedeWorkspace workspace, String label)
    {
        super(label);

        this.workspace = workspace;
    }

    public void setPopupMenuVisible(boolean b)
    {
        if (b)
        {
            // Printing is disabled by default each time the menu opens, and turned back on only
            // when the active DataEditorWindow has a current entity in its selected view.
            this.workspace.printMenuItem.setEnabled(false);

            MedeWindow activeWindow = this.workspace.getActiveWindow();
            if (activeWindow instanceof DataEditorWindow)
            {
                DataEditorWindow der = (DataEditorWindow)activeWindow;

                // If we're not working with an entity, don't print
                if (der.isEditorViewSelected() && (der.getEditorView().getCurrentEntity() != null))
                {
                    this.workspace.printMenuItem.setEnabled(true);
                }
                else if (der.isTableViewSelected() && (der.getTableView().getCurrentEntity() != null))
                {
                    this.workspace.printMenuItem.setEnabled(true);
                }
            }
        }

        // The superclass call comes last so the menu item's enabled state is already set before
        // the popup is shown.
        super.setPopupMenuVisible(b);
    }
}
