package com.talrabex.wizard;

import com.talrabex.insight.server.Debug;

import java.util.Collection;

import javax.swing.JPanel;

/**
 *
 * Abstract wizard panel
 *
 */
public abstract class AbstractWizardPanel extends JPanel
{

    /**
     * Writes a debug message at debug level 2.
     *
     * @param message The message to be displayed
     */
    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    /**
     * Writes a debug message prefixed with the class name.
     *
     * @param message The message to be displayed
     * @param level The debug level of the debug message
     */
    public static void debugOut(String message, int level)
    {
        Debug.debugOut("AbstractWizardPanel: " + message, level);
    }

    /**
     * All getters delegate to this wizard, so it must be non-null.
     */
    protected Wizard mWizard;

    /**
     * The Constructor for the AbstractWizardPanel.
     *
     */
    public AbstractWizardPanel(Wizard pWizard)
    {
        // A null layout means subclasses place children themselves in doLayout.
        super(null);

        mWizard = pWizard;
    }

    public Collection getSteps()
    {
        return mWizard.getSteps();
    }

    public Wizard getWizard()
    {
        return mWizard;
    }

    public WizardStep getCurrentStep()
    {
        return mWizard.getCurrentStep();
    }

    public int getCurrentStepNumber()
    {
        return mWizard.getCurrentStepNumber();
    }

    public WizardComponentFactory getComponentFactory()
    {
        return mWizard.getComponentFactory();
    }
}
