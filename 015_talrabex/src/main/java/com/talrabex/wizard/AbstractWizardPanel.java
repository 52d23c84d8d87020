/*
 * Base Swing panel for wizard parts, which reads steps, the current step and the component factory
 * through the wizard it is given rather than keeping its own copies.
 */
package com.talrabex.wizard;

import com.talrabex.insight.server.Debug;

import java.util.Collection;

import javax.swing.JPanel;

public abstract class AbstractWizardPanel
    extends JPanel
{
    public static void debugOut (String message) {
        debugOut(message, 2);
    }

    public static void debugOut (String message, int debugLevel) {
        Debug.debugOut("AbstractWizardPanel: " + message, debugLevel);
    }

    public Collection getSteps() {
        return mWizard.getSteps();
    }

    public Wizard getWizard() {
        return mWizard;
    }

    public WizardStep getCurrentStep() {
        return mWizard.getCurrentStep();
    }

    public int getCurrentStepNumber() {
        return mWizard.getCurrentStepNumber();
    }

    public WizardComponentFactory getComponentFactory() {
        return mWizard.getComponentFactory();
    }

    public AbstractWizardPanel(Wizard wizard) {
        super();

        // With a null layout nothing is placed automatically, so subclasses set the bounds of
        // their children themselves in doLayout.
        super.setLayout(null);

        mWizard = wizard;
    }

    protected Wizard mWizard;
}
