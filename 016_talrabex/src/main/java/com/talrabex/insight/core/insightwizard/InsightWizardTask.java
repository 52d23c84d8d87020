/*
 * Models one task element of a wizard definition: it builds one InsightWizardTaskStep per child
 * element, flattens those steps and their components into a shared step map, and reaches display
 * text and events through its navigation map. populateStepMap records where the task sits in the
 * map and counts what it added, so getStepMapCount can report how many entries follow it.
 * getEventID registers this task as a listener so the event calls onTaskNavigate, which asks the
 * navigation map to go to this task. terminate cascades to all steps and drops the task's
 * references.
 */
package com.talrabex.insight.core.insightwizard;

import com.talrabex.insight.core.insightwizard.gui.event.IWEventHeader;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventSink;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserTreeElementAccessor;
import com.talrabex.insight.core.util.CoreUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 
 * This class represents a task as defined in an InsightWizard XML definition
 * file resource.
 */
public class InsightWizardTask implements EventSink, ParserTreeElementAccessor {

    protected ParserTreeElement task;
    protected boolean activated;
    protected boolean shouldFlush;
    protected boolean navMapTask;
    protected boolean isTerminated;

    protected ArrayList childTaskSteps;

    protected Object uiObject;

    /**
     * Number of steps, not components, added by populateStepMap; getStepMapCount adds the
     * component counts.
     */
    protected int childStepMapCount;
    protected int mapIndex;

    protected InsightWizardNavigationMap navMap;

    public InsightWizardTask(InsightWizardNavigationMap navMap, ParserTreeElement task) {

        this.navMap = navMap;
        if (navMap == null) {
            CoreUtilities.logInfo("navmap is null");
        }
        this.task = task;

        childStepMapCount = 0;

        childTaskSteps = new ArrayList();
        activated = false;

        // new Boolean(String) is true only for "true" in any letter case, so an absent flush
        // attribute means false; shownav defaults to "true" instead.
        shouldFlush = new Boolean(task.searchAttributeList("flush")).booleanValue();
        navMapTask = new Boolean(task.searchAttributeList("shownav", "true")).booleanValue();

        addChildren();
    }

    protected void addChildren() {
        Iterator children = null;

        children = task.getElementIterator();

        while (children.hasNext()) {
            childTaskSteps.add(new InsightWizardTaskStep(this, (ParserTreeElement) children.next()));
        }

        return;
    }

    public String getIdentifier() {
        return task.getElementId();
    }

    public void adjustMapIndex(int offset) {
        mapIndex += offset;
    }

    public boolean isFlushableBoundary() {
        return shouldFlush;
    }

    public void setFlushable(boolean shouldFlush) {
        this.shouldFlush = shouldFlush;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public void setUIObject(Object uiObject) {
        this.uiObject = uiObject;
    }

    public Object getUIObject() {
        return uiObject;
    }

    public int getMapIndex() {
        return mapIndex;
    }

    public String getEventID() {

        String eventID = task.searchAttributeList("eventid");

        try {
            // Each call registers this task with the controller for the eventid attribute;
            // onTaskNavigate is found by reflection, so renaming it or its parameter type breaks
            // navigation, and the resulting exception is only logged.
            IWEventHeader ih = navMap.getWizardNode().getBaseControllerAdapter().registerEvent(eventID);
            ih.registerEventListener(this, getClass().getMethod("onTaskNavigate",
                    new Class[]{IWEventBase.class}));

        } catch (Exception e) {
            CoreUtilities.logException("InsightWizardTask", e);
        }

        return eventID;

    }  // getEventID

    public boolean isDefaultEnabled() {
        // Enabled only when the enabled attribute reads true in any letter case.
        return new Boolean(task.searchAttributeList("enabled")).booleanValue();
    }

    public void onTaskNavigate(IWEventBase event)
            throws InsightWizardException {
        navMap.gotoTask(this);
    }

    public String getTaskName() {
        String taskName = task.searchAttributeList("reskey");
        return navMap.getWizardNode().getUIManager().getDisplayResource(taskName);
    }

    public String getName() {
        return task.searchAttributeList("name");
    }

    public String getUniqueName() {
        return task.getUniqueName();
    }

    InsightWizardTaskStep[] getChildTaskSteps() {
        return (InsightWizardTaskStep[]) childTaskSteps.toArray(new InsightWizardTaskStep[0]);
    }

    void populateStepMap(List stepMap) {
        Iterator children = null;
        InsightWizardTaskStep child = null;

        // mapIndex is the index of the entry just before this task's steps, so the steps start at
        // mapIndex + 1; counters are not reset, so a second call adds to them. Example: with 5
        // entries and two steps of 3 and 1 components, mapIndex is 4, six entries are added and
        // getStepMapCount returns 2 + 3 + 1 = 6.
        mapIndex = stepMap.size() - 1;
        children = childTaskSteps.iterator();

        while (children.hasNext()) {
            child = (InsightWizardTaskStep) children.next();
            stepMap.add(child);
            child.populateStepMap(stepMap);
            childStepMapCount++;
        }
    }

    public int getStepMapCount() {
        int removeCount = childStepMapCount;
        Iterator children = childTaskSteps.iterator();
        InsightWizardTaskStep child = null;

        while (children.hasNext()) {
            child = (InsightWizardTaskStep) children.next();
            removeCount += child.getStepMapChildCount();
        }

        return removeCount;
    }

    public void terminate()
            throws InsightWizardException {
        Iterator children = childTaskSteps.iterator();
        InsightWizardTaskStep child = null;

        while (children.hasNext()) {
            child = (InsightWizardTaskStep) children.next();
            child.terminate();
        }

        // After this, task, navMap and the step list are null, so getEventID, getTaskName or
        // getStepMapCount throw NullPointerException; isTerminated lets callers check first.
        childTaskSteps.clear();
        childTaskSteps = null;

        task = null;
        navMap = null;
        isTerminated = true;
    }

    public boolean isTerminated() {
        return isTerminated;
    }

    public InsightWizardNavigationMap getNavigationMap() {
        return navMap;
    }

    /**
     * Accepts every event; postEventNotification does nothing.
     */
    public boolean preEventNotification(IWEventBase event) {
        return true;
    }

    public void postEventNotification(IWEventBase event, boolean delivered) {
    }

    public ParserTreeElement getElement() {
        return task;
    }

    public boolean isNavMapTask() {
        return navMapTask;
    }

    public void setNavMapTask(boolean navMapTask) {
        this.navMapTask = navMapTask;
    }
}  // InsightWizardTask
