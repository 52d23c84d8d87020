/*
 * Base for a wizard step that keeps a name, a content component and its owning wizard, and finds
 * its own position by asking that wizard. Steps are equal when their names are equal, and this
 * drives the duplicate checks and lookups in the wizard's step list.
 */
package com.talrabex.wizard;

import com.talrabex.insight.server.Debug;

import java.awt.Component;

public abstract class AbstractWizardStep
    implements WizardStep
{
    public static void debugOut (String message) {
        debugOut(message, 2);
    }

    public static void debugOut (String message, int debugLevel) {
        Debug.debugOut("AbstractWizardStep: " + message, debugLevel);
    }

    abstract public boolean init();

    abstract public boolean onNext();

    abstract public boolean onPrevious();

    abstract public boolean onCancel();

    abstract public boolean onActive();

    abstract public boolean onSkip();

    abstract public boolean isComplete();

    abstract public boolean isSkippable();

    public boolean isFirstStep() {
        // Compares by name against step 0; when the wizard has no steps, getStep returns null and
        // the result is false.
        if(this.equals(getWizard().getStep(0)))
            return true;

        return false;
    }

    public boolean isLastStep() {
        Wizard wizard = getWizard();

        // With 3 steps this compares against step 2, the last one.
        if(this.equals(wizard.getStep((wizard.getTotalStepNumber() - 1))))
            return true;

        return false;
    }

    public String getName() {
        return mName;
    }

    public Component getContent() {
        return mContent;
    }

    public Wizard getWizard() {
        return mWizard;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setContent(Component content) {
        mContent = content;
    }

    /**
     * Any WizardStep with the same name counts as equal, whatever its class.
     */
    public boolean equals(Object object) {
        if ((object != null) &&
            (object instanceof WizardStep) &&
            (this.getName().equals(((WizardStep)object).getName())))
            return true;

        return false;
    }

    protected String mName = "";
    protected Component mContent = null;
    protected Wizard mWizard = null;

    public AbstractWizardStep(Wizard wizard, String name) {
        mWizard = wizard;

        setName(name);
    }
}
