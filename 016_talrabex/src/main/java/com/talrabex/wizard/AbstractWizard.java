package com.talrabex.wizard;

import com.talrabex.insight.server.Debug;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 *
 * Abstract Wizard Class.
 *
 */
public abstract class AbstractWizard implements Wizard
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
        Debug.debugOut(("AbstractWizard: " + message), level);
    }

    abstract public boolean onCancel();

    abstract public boolean onComplete();

    abstract public boolean isComplete();

    protected String mName = "";

    protected Collection mSteps = null;

    protected int mCurrentStepNumber = 0;

    protected WizardContainer mContainer = null;

    protected WizardComponentFactory mFactory = null;

    /**
     * The Constructor for the AbstractWizard.
     *
     */
    public AbstractWizard(String pName)
    {
        setName(pName);
    }

    public String getName()
    {
        return mName;
    }

    public int getTotalStepNumber()
    {
        return getSteps().size();
    }

    public int getCurrentStepNumber()
    {
        return mCurrentStepNumber;
    }

    public WizardStep getCurrentStep()
    {
        return getStep(mCurrentStepNumber);
    }

    public WizardContainer getContainer()
    {
        return mContainer;
    }

    public WizardComponentFactory getComponentFactory()
    {
        return mFactory;
    }

    /**
     * Advances to the next step.
     *
     * @return the next step, or null if there is none
     */
    public WizardStep getNextStep()
    {
        int tempNumber = mCurrentStepNumber + 1;

        // At the last step this returns null and leaves the current step unchanged.
        if ((tempNumber >= getSteps().size()) ||
                (tempNumber < 0))
        {
            return null;
        }

        mCurrentStepNumber = tempNumber;

        return getStep(mCurrentStepNumber);
    }

    /**
     * Moves back to the previous step.
     *
     * @return the previous step, or null if there is none
     */
    public WizardStep getPreviousStep()
    {
        // At step 0 this returns null and leaves the current step unchanged.
        int tempNumber = mCurrentStepNumber - 1;

        if ((tempNumber >= getSteps().size()) ||
                (tempNumber < 0))
        {
            return null;
        }

        mCurrentStepNumber = tempNumber;

        return getStep(mCurrentStepNumber);
    }

    /**
     * Steps are created lazily as a Vector; index and name lookups cast to Vector, so setSteps
     * must be given one.
     */
    public Collection getSteps()
    {
        if (mSteps == null)
        {
            mSteps = new Vector();
        }

        return mSteps;
    }

    /**
     * Out-of-range indexes, including -1 from an empty wizard, give null instead of throwing.
     */
    public WizardStep getStep(int pStepNumber)
    {
        if ((pStepNumber >= getSteps().size()) ||
                (pStepNumber < 0))
        {
            return null;
        }

        return (WizardStep) ((Vector) getSteps()).get(pStepNumber);
    }

    /**
     * Returns the first step with the name, or null if no step has it.
     */
    public WizardStep getStep(String pStepName)
    {
        Vector steps = (Vector) getSteps();
        WizardStep step = null;

        for (Iterator iter = steps.iterator(); iter.hasNext(); )
        {
            step = (WizardStep) iter.next();

            if (step.getName().equals(pStepName))
            {
                return step;
            }
        }

        return null;
    }

    /**
     * Returns the index of the given step, or -1 if it is not in the wizard.
     */
    public int getStepNumber( WizardStep step )
    {
        Vector steps = (Vector) getSteps();
	WizardStep foundStep = null;

        for ( int i = 0; i < steps.size(); i++ )
        {
            foundStep = (WizardStep) steps.get(i);

            // Matching uses equals, which for AbstractWizardStep compares names only.
            if ( step.equals( foundStep ) )
            {
                return i;
            }
        }

        return -1;
    }

    public void setName(String pName)
    {
        mName = pName;
    }

    public void setSteps(Collection pSteps)
    {
        mSteps = pSteps;
    }

    public void setContainer(WizardContainer pContainer)
    {
        mContainer = pContainer;
    }

    public void setComponentFactory(WizardComponentFactory pFactory)
    {
        mFactory = pFactory;
    }

    /**
     * init runs on every non-null step passed in, even one that is then not added as a duplicate.
     */
    public void addStep(WizardStep pStep)
    {
        if (pStep != null)
        {
            pStep.init();

            Collection steps = getSteps();

            if (!steps.contains(pStep))
            {
                steps.add(pStep);
            }
        }
    }

    public void addStep(WizardStep pStep, int pStepNumber, boolean pOverwriteStep)
    {
        if (pStep != null)
        {
            pStep.init();

            Vector steps = (Vector) getSteps();

            // Index 0 and indexes at or past size are ignored, so this cannot insert first or
            // append.
            if ((pStepNumber > 0) &&
                    (pStepNumber < steps.size()))
            {
                if (pOverwriteStep)
                {
                    steps.set(pStepNumber, pStep);
                }
                else if (!steps.contains(pStep))
                {
                    steps.add(pStepNumber, pStep);
                }
            }
        }
    }

    public void deleteStep(String pStepName)
    {
        Vector steps = (Vector) getSteps();
        WizardStep step = null;

        for (Iterator iter = steps.iterator(); iter.hasNext(); )
        {
            step = (WizardStep) iter.next();

            if (step.getName().equals(pStepName))
            {
                // The loop breaks right after removing, so only the first step with that name
                // goes.
                steps.remove(step);

                break;
            }
        }
    }
}
