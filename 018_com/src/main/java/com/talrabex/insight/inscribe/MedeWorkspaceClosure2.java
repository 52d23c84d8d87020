package com.talrabex.insight.inscribe;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * This class is a ComponentAdapter used to relayout the internal frame
 * components when the desktop window is resized.
 */
class MedeWorkspaceClosure2 extends ComponentAdapter
{
    private final MedeWorkspace workspace;

    MedeWorkspaceClosure2(MedeWorkspace workspace)
    {
        super();

        this.workspace = workspace;
    }

    /**
     * The cast assumes the workspace desktop is always a MedeDesktopPane; any other type throws
     * ClassCastException on every resize.
     */
    public void componentResized(ComponentEvent evt)
    {
        ((MedeDesktopPane)this.workspace.getDesktop()).positionDesktopComponents();
    }
}
