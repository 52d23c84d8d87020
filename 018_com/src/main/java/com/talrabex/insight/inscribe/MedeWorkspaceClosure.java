package com.talrabex.insight.inscribe;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class is a WindowAdapter used to handle the event of the user
 * trying to close Inscribe.
 */
class MedeWorkspaceClosure extends WindowAdapter
{
    private final MedeWorkspace workspace;

    MedeWorkspaceClosure(MedeWorkspace workspace)
    {
        super();

        this.workspace = workspace;
    }

    public void windowClosing(WindowEvent evt)
    {
        // All closing of the outer frame is handed to exitProgram, which then decides whether and
        // how the program ends.
        this.workspace.main.exitProgram();
    }
}
