package com.talrabex.wizard;

import java.util.Collection;

/**
* This interface provides a generic mechanism for a multi-step user process.  
**/

public interface Wizard
{
    //**************************** response methods *******************************
 
    // stops the wizard process
    public boolean onCancel();

    // completes the wizard process
    public boolean onComplete();

    // query to see if wizard has been completed
    public boolean isComplete();

    //****************************** get accessors **********************************

    // gets the name of the wizard
    public String getName();

    // gets a collection of steps that make up the wizard.
    public Collection getSteps();

    // gets the wizard step for a specific position in the wizard collection
    public WizardStep getStep(int stepNumber);

    // gets the wizard step for a specific name in the wizard collection
    public WizardStep getStep(String stepName);

    // get the current wizard step in the wizard
    public WizardStep getCurrentStep();

    // get the next wizard step
    public WizardStep getNextStep();
    
    // get the previous wizard step
    public WizardStep getPreviousStep();

    // get the current step number in the wizard
    public int getCurrentStepNumber();

    // get the total nmumber of steps in the wizard
    public int getTotalStepNumber();

    // gets the wizard's container
    public WizardContainer getContainer();

    // get the wizard's component factory (if any)
    public WizardComponentFactory getComponentFactory();

    //****************************** set accessors **********************************
    
    // sets the name of the wizard
    public void setName(String name);

    // sets the collection of steps that make up the wizard
    public void setSteps(Collection steps);

    // sets the wizard's container
    public void setContainer(WizardContainer container);

    // set the component factory for this wizard
    public void setComponentFactory(WizardComponentFactory factory);

    //******************************** add methods ************************************

    // add a step to the wizard's collection of steps
    public void addStep(WizardStep step);

    // add a step to the wizard collection based on a specific position
    // if replace is false, the step will be added at the index specified otherwise
    // the index will be replaced with the specified step
    public void addStep(WizardStep step, int index, boolean replace);

    //****************************** delete methods ***********************************

    // remove a specific step from the collection of wizard steps
    public void deleteStep(String stepName);

}
