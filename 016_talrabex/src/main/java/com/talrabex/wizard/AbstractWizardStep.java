package com.talrabex.wizard;

import com.talrabex.insight.server.Debug;

import java.awt.Component;

/**
 *
 * Abstract wizard step
 *
 */
public abstract class AbstractWizardStep implements WizardStep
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
        Debug.debugOut(("AbstractWizardStep: " + message), level);
    }

    abstract public boolean init();

    abstract public boolean onNext();

    abstract public boolean onPrevious();

    abstract public boolean onCancel();

    abstract public boolean onActive();

    abstract public boolean onSkip();

    abstract public boolean isComplete();

    abstract public boolean isSkippable();

    protected String mName = "";

    protected Component mContent = null;

    protected Wizard mWizard = null;

    /**
     * The Constructor for the AbstractWizardStep.
     *
     */
    public AbstractWizardStep(Wizard pWizard, String pName)
    {
        mWizard = pWizard;

        setName(pName);
    }

    public boolean isFirstStep()
    {
        // Equality is by name, so any step sharing the first step's name counts as first.
        return equals(getWizard().getStep(0));
    }

    public boolean isLastStep()
    {
        // get the last step number in the wizard
        Wizard wizard = getWizard();
        // With no steps the index is -1, getStep returns null, and this reports false.
        int stepNumber = wizard.getTotalStepNumber() - 1;

        // compare step at last step number with this page
        return equals(wizard.getStep(stepNumber));
    }

    public String getName()
    {
        return mName;
    }

    public Component getContent()
    {
        return mContent;
    }

    public Wizard getWizard()
    {
        return mWizard;
    }

    public void setName(String pName)
    {
        mName = pName;
    }

    public void setContent(Component pContent)
    {
        mContent = pContent;
    }

    /**
     * Two steps are equal when they have the same name.
     *
     * @param pObject
     *
     * @return boolean
     */
    public boolean equals(Object pObject)
    {
        // Name-only equality also drives contains checks in AbstractWizard, so two steps with one
        // name cannot both be added.
        boolean result = false;

        if ((pObject != null) &&
                (pObject instanceof WizardStep) &&
                getName().equals(((WizardStep) pObject).getName()))
        {
            result = true;
        }

        return result;
    }
}
