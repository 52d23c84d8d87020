package com.talrabex.insight.inscribe;

import java.awt.Component;

import javax.swing.JMenu;

/**
 * This class is a subclass of JMenu for use as a class to intercept the
 * menu selection event so that it can dynamically create the window
 * JMenuItems.  This provides a list of the internal frames that are present within
 * the desktop pane.
 */
class MedeWorkspaceClosure4 extends JMenu
{
    private final MedeWorkspace workspace;

    MedeWorkspaceClosure4(MedeWorkspace workspace, String label)
    {
        super(label);
        this.workspace = workspace;
    }

    public void setPopupMenuVisible(boolean arg)
    {
        if (arg)
        {
            // Remove old list of windows and add new one
            try
            {
                // Only WindowJMenuItem entries are removed, so any fixed items added to this menu
                // elsewhere stay in place.
                Component[] wms = this.getMenuComponents();
                for (int i = 0; i < wms.length; i++)
                {
                    if (wms[i] instanceof WindowJMenuItem)
                    {
                        this.remove(wms[i]);
                    }
                }



                // Get ptr to current desktop components
                Component[] comps = this.workspace.getDesktop().getComponents();

                // Numbering starts at 1 and counts only MedeWindow components, so other components
                // on the desktop leave no gaps in the numbers.
                int index = 0;

                // Add list of windows
                for (int i = 0; i < comps.length; i++)
                {
                    if (comps[i] instanceof MedeWindow)
                    {
                        index++;
                        // Any exception raised while rebuilding is swallowed, and the menu still
                        // opens with whatever entries it has at that point.
                        this.add(new WindowJMenuItem(comps[i], ((MedeWindow)comps[i]).getTitle(), index, this.workspace));
                    }
                }
            }
            catch (Exception e)
            {
            }
        }

        super.setPopupMenuVisible(arg);
    }
}
