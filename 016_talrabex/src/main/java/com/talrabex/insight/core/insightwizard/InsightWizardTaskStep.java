/*
 * Models one step of a task: its constructor turns each child element into a component, a panel
 * for taskpane and a checkpoint for checkpoint, and any other element name stops construction with
 * a RuntimeException. populateStepMap appends those components, in document order, directly after
 * the step in the parent's step map and counts them for the parent's totals; terminate cascades to
 * each component and clears the references.
 */
package com.talrabex.insight.core.insightwizard;

import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserTreeElementAccessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/** 
 * This class represents a step definition as defined in an InsightWizard XML definition
 * file resource.  InsightWizardTaskStep's should only be created by the InsightWizardTask
 * class, and should be populated in the task container for access.
 */
public class InsightWizardTaskStep implements ParserTreeElementAccessor {

    protected InsightWizardTask parent;
    protected ParserTreeElement taskStep;
    protected ArrayList childStepComponents;
    /**
     * Components appended by populateStepMap; it grows on every call and is read through
     * getStepMapChildCount.
     */
    protected int addedSteps;

    public InsightWizardTaskStep(InsightWizardTask parent, ParserTreeElement taskStep) {
        this.parent = parent;
        this.taskStep = taskStep;
        childStepComponents = new ArrayList();
        addedSteps = 0;
        ParserTreeElement child = null;

        for (ListIterator children = taskStep.getElementIterator();
                children.hasNext();) {
            child = (ParserTreeElement) children.next();
            if (child.getLName().equals("taskpane")) {
                childStepComponents.add(new InsightWizardTaskStepPanel(this, child));
            } else if (child.getLName().equals("checkpoint")) {
                childStepComponents.add(new InsightWizardTaskStepCheckPoint(this, child));
            } else {
                throw new RuntimeException("logic error");
            }
        }

    }

    public InsightWizardTask getParentTask() {
        return getParent();
    }

    InsightWizardTaskStepComponent[] getChildTaskSteps() {
        return (InsightWizardTaskStepComponent[]) childStepComponents.toArray(new InsightWizardTaskStepComponent[0]);
    }

    void populateStepMap(List stepMap) {
        Iterator children = null;
        InsightWizardTaskStepComponent child = null;

        children = childStepComponents.iterator();

        while (children.hasNext()) {
            child = (InsightWizardTaskStepComponent) children.next();
            // Components get no entries of their own below them, so the map stays flat: a step,
            // then its components, then the next step.
            stepMap.add(child);
            addedSteps++;
        }
    }

    public int getStepMapChildCount() {
        return addedSteps;
    }

    public void terminate()
            throws InsightWizardException {
        Iterator children = childStepComponents.iterator();
        InsightWizardTaskStepComponent child = null;

        while (children.hasNext()) {
            child = (InsightWizardTaskStepComponent) children.next();
            child.terminate();
        }

        // After this the list is null, so populateStepMap or getChildTaskSteps would throw
        // NullPointerException.
        childStepComponents.clear();
        parent = null;
        taskStep = null;
        childStepComponents = null;
    }

    public InsightWizardTask getParent() {
        return parent;
    }

    public ParserTreeElement getElement() {
        return taskStep;
    }
}  // InsightWizardTaskStep
