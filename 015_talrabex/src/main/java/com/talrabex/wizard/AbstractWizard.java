/*
 * Holds the ordered list of wizard steps and a cursor into it, the current step number, which
 * starts at 0 and moves one place at a time through getNextStep and getPreviousStep. The step list
 * is created lazily as a Vector and most lookups cast it to Vector, so a collection given to
 * setSteps must be one. Steps are matched by equals, which for AbstractWizardStep means by name,
 * so adding, finding and numbering all treat steps with the same name as one. Subclasses decide
 * what cancel and completion mean.
 */
package com.talrabex.wizard;

import com.talrabex.insight.server.Debug;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public abstract class AbstractWizard
    implements Wizard
{
    public static void debugOut (String message) {
        debugOut(message, 2);
    }

    public static void debugOut (String message, int debugLevel) {
        Debug.debugOut("AbstractWizard: " + message, debugLevel);
    }

    abstract public boolean onCancel();

    abstract public boolean onComplete();

    abstract public boolean isComplete();

    public String getName() {
        return mName;
    }

    public int getTotalStepNumber() {
        return getSteps().size();
    }

    public int getCurrentStepNumber() {
        return mCurrentStepNumber;
    }

    public WizardStep getCurrentStep() {
        return getStep(mCurrentStepNumber);
    }

    public WizardContainer getContainer() {
        return mContainer;
    }

    public WizardComponentFactory getComponentFactory() {
        return mFactory;
    }

    /**
     * Moves the cursor only when the new number is in range and returns the step there; at the
     * last step it returns null and leaves the cursor alone. For example, with 3 steps and the
     * cursor at 2, the new number 3 is >= 3, so null is returned.
     */
    public WizardStep getNextStep() {
        int newStepNumber = mCurrentStepNumber + 1;

        if(newStepNumber >= getSteps().size())
            return null;
        else if (newStepNumber < 0)
            return null;
        else
            mCurrentStepNumber = newStepNumber;

        return getStep(mCurrentStepNumber);
    }

    /**
     * At step 0 the new number is -1, so null is returned and the cursor stays at 0.
     */
    public WizardStep getPreviousStep() {
        int newStepNumber = mCurrentStepNumber - 1;

        if(newStepNumber >= getSteps().size())
            return null;
        else if (newStepNumber < 0)
            return null;
        else
            mCurrentStepNumber = newStepNumber;

        return getStep(mCurrentStepNumber);
    }

    public Collection getSteps() {
        if (mSteps == null)
            mSteps = new Vector();

        return mSteps;
    }

    public WizardStep getStep(int index) {
        if (index >= getSteps().size())
            return null;
        else if (index < 0)
            return null;

        return (WizardStep)((Vector)getSteps()).get(index);
    }

    /**
     * Returns the first step with the name, or null if no step has it.
     */
    public WizardStep getStep(String stepName) {
        Vector steps = ((Vector)getSteps());
        WizardStep step = null;

        for (Iterator i = steps.iterator(); i.hasNext(); ) {
            step = (WizardStep)i.next();
            if (step.getName().equals(stepName))
                return step;
        }

        return null;
    }

    /**
     * Returns the index of the first step equal to the given one, or -1 if there is none; the
     * argument must not be null.
     */
    public int getStepNumber(WizardStep step) {
        Vector steps = ((Vector)getSteps());
        WizardStep tempStep = null;

        for (int i = 0; i < steps.size(); i++) {
            tempStep = (WizardStep)steps.get(i) ;
            if (step.equals(tempStep))
                return i;
        }

        return -1;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSteps(Collection steps) {
        mSteps = steps;
    }

    public void setContainer(WizardContainer container) {
        mContainer = container;
    }

    public void setComponentFactory(WizardComponentFactory factory) {
        mFactory = factory;
    }

    /**
     * init runs on the step even when an equal step is already present and nothing is added.
     */
    public void addStep(WizardStep step) {
        if (step != null) {
            step.init();

            Collection steps = (Collection)getSteps();

            if (!steps.contains(step))
                steps.add(step);
        }
    }

    public void addStep(WizardStep step, int index, boolean isReplace) {
        if (step != null) {
            step.init();

            Vector steps = (Vector)getSteps();

            // Only indices from 1 to size - 1 act, so index 0 and an index equal to size leave the
            // list unchanged; this method cannot insert at the front or append.
            if (index > 0 && index < steps.size()) {
                if (isReplace)
                    steps.set(index, step);
                else if (!steps.contains(step))
                    steps.add(index, step);
            }
        }
    }

    public void deleteStep(String stepName) {
        Vector steps = (Vector)getSteps();

        for (Iterator i = steps.iterator(); i.hasNext(); ) {
            WizardStep step = (WizardStep)i.next();

            // Stops after the first match, because the iterator's next call would fail once the
            // Vector has been changed under it.
            if (step.getName().equals(stepName)) {
                steps.remove(step);
                break;
            }
        }
    }

    protected String mName = "";
    protected Collection mSteps = null;
    protected int mCurrentStepNumber = 0;
    protected WizardContainer mContainer = null;
    protected WizardComponentFactory mFactory = null;

    public AbstractWizard(String name) {
        setName(name);
    }
}
