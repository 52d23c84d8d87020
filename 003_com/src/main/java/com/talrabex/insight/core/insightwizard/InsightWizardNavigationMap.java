/*
 * Keeps a wizard's place in a flat list of tasks and their step components, and moves a single
 * integer cursor through that list. The constructor registers event headers and handler bindings,
 * keeps or drops each "task" child according to its test flag and RUN_MODE, and then flattens each
 * kept task and its steps into stepMap. The public moves and the named event handlers work out a
 * target with the seek helpers. Those helpers read the current entry's switch or branch child
 * before moving step by step, and the result is announced through deliverNavigationEvent. An
 * accepted event may flush earlier tasks out of the map, and a vetoed one puts back the cursor
 * saved before the seek.
 */
package com.talrabex.insight.core.insightwizard;

import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWEventHeader;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventSink;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
import com.talrabex.insight.core.insightwizard.gui.event.iface.NavigationListener;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.iface.NavigationMap;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserTreeElementAccessor;
import com.talrabex.insight.core.util.CoreUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

//=======================================================
public class InsightWizardNavigationMap implements EventSink, NavigationMap {
    /**
     * Index into stepMap of the current entry. Starting at Integer.MIN_VALUE makes getCurrentStep
     * and evaluateSeek return null until the first move. first() resets it to -1 and last() to
     * stepMap.size(), so the linear seeks start just outside the list.
     */
    int stepCursor = Integer.MIN_VALUE;
    protected UINode wizardNode;
    protected InsightWizard parent;
    protected ParserTreeElement navMap;
    protected UIManager uiMgr;
    /**
     * Set only by terminate, and reported by isTerminated.
     */
    protected boolean isTerminated;
    /**
     * Flat sequence built by populateStepMap: each task entry is followed by whatever its own
     * populateStepMap call appends. checkForTaskFlush depends on this layout and expects the task
     * object at each task's starting index, followed by getStepMapCount() entries.
     */
    protected ArrayList stepMap;
    /**
     * Kept tasks in document order, which is the same order as their entries in stepMap.
     */
    protected ArrayList taskList;
    ParserTreeElement switchTree; // last switch or branch element examined by evaluateSeek
    //=======================================================

    //-------------------------------------------------------
    public InsightWizardNavigationMap(InsightWizard parent, UIManager uiMgr,
        ParserTreeElement navMap) throws InsightWizardException
    //-------------------------------------------------------
    {
        this.parent = parent;
        this.navMap = navMap;
        this.uiMgr = uiMgr;
        // Every event header lookup and every event created by this class goes through this node's
        // base controller adapter.
        this.wizardNode = parent.theWizard;

        stepMap = new ArrayList();
        taskList = new ArrayList();

        // Headers must exist before anything looks them up with getEventHeader, such as
        // addNavigationListener or deliverNavigationEvent, so registration happens before any task
        // is built.
        registerCallbacks();

        Iterator children = navMap.getElementIterator();
        while (children.hasNext()) {
            ParserTreeElement child = (ParserTreeElement) children.next();
            if (child.getQName().equals("task")) {
                // new Boolean(String) is true only for "true" ignoring case, so a null or any
                // other test value counts as false. A task marked test="true" is kept only when
                // the RUN_MODE dictionary entry is also "true", and every other task is kept.
                Boolean testValue = new Boolean(
                    child.searchAttributeList("test"));
                Boolean runMode = new Boolean(uiMgr.getResourceManager()
                    .getDictionaryEntry("RUN_MODE"));
                if (testValue == false
                    || (testValue == true && runMode == true)) {
                    taskList.add(new InsightWizardTask(this, child));
                }
            }
        }
        // Flattening runs after every task is built, so stepMap follows the order of taskList.
        populateStepMap();
    }

    //-------------------------------------------------------
    private void populateStepMap()
    //-------------------------------------------------------
    {
        Iterator children = taskList.iterator();
        while (children.hasNext()) {
            Object obj = children.next();
            if (obj instanceof InsightWizardTask) {
                InsightWizardTask child = (InsightWizardTask) obj;
                // The task goes in before its steps, so a task's entry always comes before the
                // entries it appends.
                stepMap.add(child);
                child.populateStepMap(stepMap);
            }
        }
    }

    //-------------------------------------------------------
    public InsightWizard getWizard()
    //-------------------------------------------------------
    {
        return parent;
    }

    //-------------------------------------------------------
    public void registerCallbacks() throws InsightWizardException
    //-------------------------------------------------------
    /*
     * registers proxies to handle navigation events. used internally but may be useful to
     * controllers, etc.
     */{
        // These proxy headers carry outgoing notifications to listeners attached by
        // addNavigationListener. Only the headers are created here, and no handler of this class
        // is bound to them.
        wizardNode.getBaseControllerAdapter().registerEvent("event_proxy_add");
        wizardNode.getBaseControllerAdapter().registerEvent(
            "event_proxy_remove");
        wizardNode.getBaseControllerAdapter().registerEvent(
            "event_proxy_reset");
        wizardNode.getBaseControllerAdapter().registerEvent(
            "event_proxy_first");
        wizardNode.getBaseControllerAdapter().registerEvent("event_proxy_last");
        wizardNode.getBaseControllerAdapter().registerEvent("event_proxy_next");
        wizardNode.getBaseControllerAdapter().registerEvent("event_proxy_prev");
        wizardNode.getBaseControllerAdapter().registerEvent(
            "event_proxy_goto_task");
        wizardNode.getBaseControllerAdapter().registerEvent(
            "event_proxy_next_task");
        wizardNode.getBaseControllerAdapter().registerEvent(
            "event_proxy_prev_task");
        wizardNode.getBaseControllerAdapter()
            .registerEvent("event_proxy_goto");
        wizardNode.getBaseControllerAdapter().registerEvent("event_btn_next");
        wizardNode.getBaseControllerAdapter().registerEvent("event_btn_prev");
        wizardNode.getBaseControllerAdapter().registerEvent("event_btn_apply");
        wizardNode.getBaseControllerAdapter().registerEvent("event_apply");

        // following handlers are associated with navigation elements "prev_step"
        // and "next_step".
        registerCallbacks("event_prev_step", "onPreviousStep");

        registerCallbacks("event_next_step", "onNextStep");

        // Task-level events pass through to nextTask and previousTask, which jump to the first
        // step of the next or previous task.
        registerCallbacks("event_next_task", "onNextTask");
        registerCallbacks("event_prev_task", "onPreviousTask");

        // event_next and event_next_step both end in next(), and the previous pair both end in
        // previous(), so either event name moves one step.
        registerCallbacks("event_next", "onNext");
        registerCallbacks("event_prev", "onPrevious");
        registerCallbacks("event_first", "onFirst");
        registerCallbacks("event_last", "onLast");

        // Goto events carry no target; onGoto works it out from the current entry's switch or
        // branch.
        registerCallbacks("event_goto", "onGoto");
    }

    //-------------------------------------------------------
    public InsightWizardTaskStepComponent getCurrentStep()
    //-------------------------------------------------------
    /*
     * gets the component represented by the cursor
     */{
        // Returns null for any out-of-range cursor, including the initial Integer.MIN_VALUE and
        // the -1 or size() values that first() and last() set before seeking.
        return (stepCursor >= 0 && stepCursor < stepMap.size())
            ? ((InsightWizardTaskStepComponent) stepMap.get(stepCursor))
            : null;
    }

    //-------------------------------------------------------
    public InsightWizardTask getCurrentTask()
    //-------------------------------------------------------
    /*
     * gets the task associated with the current step (cursor)
     */{
        InsightWizardTaskStepComponent currentStep = getCurrentStep();
        // Null when there is no current step, for example before the first move.
        return currentStep != null ? currentStep.getParentTask() : null;
    }

    //-------------------------------------------------------
    public UINode getWizardNode()
    //-------------------------------------------------------
    {
        return wizardNode;
    }

    // these are callback handlers for the event headers, which are made by registerCallbacks(String, String)
    public void onNext(IWEventBase event) throws InsightWizardException {
        next();
    }

    public void onGoto(IWEventBase event) throws InsightWizardException {
        // The reset cursor and the old step are captured before evaluateSeek runs, and nothing is
        // delivered when no target applies. If the event is vetoed, deliverNavigationEvent restores
        // the cursor to that captured value.
        int oldCursor = stepCursor;
        InsightWizardTaskStepComponent old = getCurrentStep();
        // A null direction asks evaluateSeek for the goto case, which finds the target with
        // findTaskStep and moves the cursor onto it. It throws if the named step is not in the
        // map.
        InsightWizardTaskStepComponent target = evaluateSeek(null);
        if (target != null) {
            deliverNavigationEvent(oldCursor, "event_proxy_goto", old, target);
        }
    }

    public void onPrevious(IWEventBase event) throws InsightWizardException {
        previous();
    }

    public void onFirst(IWEventBase event) throws InsightWizardException {
        first();
    }

    public void onLast(IWEventBase event) throws InsightWizardException {
        last();
    }

    //-------------------------------------------------------
    public void onNextStep(IWEventBase event)
        throws InsightWizardException
    //-------------------------------------------------------
    {
        next();
    }

    //-------------------------------------------------------
    public void onPreviousStep(IWEventBase event)
        throws InsightWizardException
    //-------------------------------------------------------
    {
        previous();
    }

    /**
     * these are callback handlers for the event headers, which are made by registerCallbacks()
     */

    //-------------------------------------------------------
    public void onNextTask(IWEventBase event) throws InsightWizardException
    //-------------------------------------------------------
    {
        // Bound to event_next_task in registerCallbacks; a missing later task makes seekNextTask
        // throw before anything is delivered.
        nextTask();
    }

    //-------------------------------------------------------
    public void onPreviousTask(IWEventBase event) throws InsightWizardException
    //-------------------------------------------------------
    {
        previousTask();
    }

    //-------------------------------------------------------
    private void registerCallbacks(String event, String method)
        throws InsightWizardException
    //-------------------------------------------------------
    {
        IWEventHeader header = wizardNode.getBaseControllerAdapter()
            .registerEvent(event);
        // The listener is bound by a method name given as a String, so the compiler does not catch
        // a renamed handler.
        header.registerEventListener(this, method);
    }

    //-------------------------------------------------------
    public InsightWizardTask[] getTaskList()
    //-------------------------------------------------------
    {
        // Returns a new array on each call, so reordering it does not change taskList.
        return (InsightWizardTask[]) taskList
            .toArray(new InsightWizardTask[0]);

    }

    //-------------------------------------------------------
    IWNavigationEvent createNavigationEvent(IWEventHeader header,
        String eventID, ParserTreeElementAccessor source,
        ParserTreeElementAccessor destination) throws InsightWizardException
    //-------------------------------------------------------
    {
        IWNavigationEvent event = (IWNavigationEvent) wizardNode
            .getBaseControllerAdapter().createEvent(IWEventType.NAVIGATION_EVENT, eventID);
        // The source and destination are the old and new entries; this overload leaves message and
        // severity unset.
        event.setNavigationParameters(source, destination);
        return event;
    }

    //-------------------------------------------------------
    IWNavigationEvent createNavigationEvent(IWEventHeader header,
        String eventID, ParserTreeElementAccessor source,
        ParserTreeElementAccessor destination, String message, int severity)
        throws InsightWizardException
    //-------------------------------------------------------
    /*
     * creates a navigation event not with a precomputed header
     */{
        // deliverNavigationEvent always uses this overload and passes null and 0 when the caller
        // gave no message.
        IWNavigationEvent event = (IWNavigationEvent) wizardNode
            .getBaseControllerAdapter().createEvent(IWEventType.NAVIGATION_EVENT, eventID);
        event.setNavigationParameters(source, destination);
        event.setMessage(message);
        event.setSeverity(severity);
        return event;
    }

    //-------------------------------------------------------
    public InsightWizardTaskStepComponent seekTarget(String target)
    //-------------------------------------------------------
    {
        // The scan advances before it reads, so index 0 is never checked; populateStepMap places
        // the first task's entry there. On a match the cursor stays on the found step, and on a
        // miss it is put back.
        int oldStepCursor = stepCursor;
        stepCursor = 0;
        while (stepCursor < stepMap.size() - 1) {
            stepCursor++;
            ParserTreeElementAccessor step = (ParserTreeElementAccessor) stepMap
                .get(stepCursor);
            if (step instanceof InsightWizardTaskStepComponent) {
                InsightWizardTaskStepComponent comp = (InsightWizardTaskStepComponent) step;
                if (comp.getElement().getElementId().equals(target)) {
                    return comp;
                }
            }
        }
        stepCursor = oldStepCursor;
        return null;
    }

    //-------------------------------------------------------
    private InsightWizardTaskStepComponent evaluateSeek(Boolean fwd)
        throws InsightWizardException
    //-------------------------------------------------------
    {
        // An out-of-range cursor, such as the -1 or size() set by first() and last(), leaves
        // nothing to consult, so callers fall back to linear movement.
        if (stepCursor < 0 || stepCursor >= stepMap.size()) {
            return null;
        }
        ParserTreeElementAccessor step = (ParserTreeElementAccessor) stepMap
            .get(stepCursor);
        // The switch or branch is read from the entry at the cursor. That entry may be a task
        // entry when seekNextTask or checkForTaskFlush calls seekNextStep from a task's index.
        if ((switchTree = step.getElement().getChild("switch")) != null) {
            String eval = switchTree.searchAttributeList("eval");
            // Drops the first two characters and the last one, so an eval of "${LANG}" looks up
            // the dictionary key LANG. A null value, or one shorter than three characters, throws
            // here.
            eval = eval.substring(2, eval.length() - 1);
            String varValue = uiMgr.getResourceManager().getDictionaryEntry(
                eval);
            // If the variable is unset, or its value matches no case's select, the code falls
            // through to the branch check below.
            if (varValue != null) {
                Iterator iter = switchTree.getElementIterator();
                while (iter.hasNext()) {
                    ParserTreeElement caseElement = (ParserTreeElement) iter
                        .next();
                    String selector = caseElement.searchAttributeList("select");
                    String target = caseElement.searchAttributeList("target");
                    String type = caseElement.searchAttributeList("type");
                    // if fwd is null, then we're doing a goto and just return
                    // the match.
                    if (selector.equals(varValue)) {
                        // With fwd null the matching case's target is located from the start of
                        // the map. Going forward,
                        // "next" and "any" cases seek their target; going back, only "prev" cases
                        // do. Otherwise null is returned and the caller falls back to linear
                        // movement.
                        return (fwd != null) ? (fwd.booleanValue() ? ((type
                            .equals("next") || type.equals("any")) ? seekNextStep(target)
                            : null)
                            : (type.equals("prev") ? seekPrevStep(target)
                                : null))
                            : findTaskStep(target);
                    }
                }
            }
        }
        // Unlike a switch case, a branch typed "any" also applies when moving backward. With fwd
        // null, its target is found from the start of the map whatever its type.
        if ((switchTree = step.getElement().getChild("branch")) != null) {
            String target = switchTree.searchAttributeList("target");
            String type = switchTree.searchAttributeList("type");
            if (fwd != null) {
                return fwd.booleanValue() ? ((type.equals("next") || type
                    .equals("any")) ? seekNextStep(target) : null)
                    : ((type.equals("prev") || type.equals("any")) ? seekPrevStep(target)
                        : null);
            }
            return findTaskStep(target);
        }
        return null;
    }

    //-------------------------------------------------------
    InsightWizardTaskStepComponent findTaskStep(String name)
        throws InsightWizardException
    //-------------------------------------------------------
    {
        // Starts before index 0 so that every entry is checked, and the first step whose element
        // id matches wins. The cursor moves only on a match; an unknown name throws and leaves the
        // cursor unchanged.
        int cursor = -1;
        while (cursor < stepMap.size() - 1) {
            cursor++;
            ParserTreeElementAccessor step = (ParserTreeElementAccessor) stepMap
                .get(cursor);
            if (step instanceof InsightWizardTaskStepComponent) {
                String stepName = ((InsightWizardTaskStepComponent) step)
                    .getElement().getElementId();
                if (stepName.equals(name)) {
                    stepCursor = cursor;
                    return (InsightWizardTaskStepComponent) step;
                }
            }
        }
        throw new InsightWizardException("Invalid navigation seek: " + name);
    }

    //-------------------------------------------------------
    private InsightWizardTaskStepComponent seekNextStep()
        throws InsightWizardException
    //-------------------------------------------------------
    {
        // A switch or branch on the current entry takes precedence. Only when it yields nothing
        // does the cursor advance to the next step entry, skipping task entries. Running off the
        // end throws, with the cursor left where the scan stopped.
        InsightWizardTaskStepComponent next = evaluateSeek(Boolean.TRUE);
        if (next != null) {
            return next;
        }
        while (stepCursor < stepMap.size() - 1) {
            stepCursor++;
            ParserTreeElementAccessor step = (ParserTreeElementAccessor) stepMap
                .get(stepCursor);
            if (step instanceof InsightWizardTaskStepComponent) {
                return (InsightWizardTaskStepComponent) step;
            }
        }
        throw new InsightWizardException("Invalid navigation seek");
    }

    //-------------------------------------------------------
    private InsightWizardTaskStepComponent seekNextStep(String stepName)
        throws InsightWizardException
    //-------------------------------------------------------
    {
        // The pre-increment starts at the entry after the cursor. A null name accepts the first
        // step entry found; otherwise the element id must match. The cursor ends on the returned
        // step, or at stepMap.size() when this throws.
        while (++stepCursor < stepMap.size()) {
            ParserTreeElementAccessor step = (ParserTreeElementAccessor) stepMap
                .get(stepCursor);
            if (step instanceof InsightWizardTaskStepComponent) {
                if (stepName == null
                    || step.getElement().getElementId().equals(stepName)) {
                    return (InsightWizardTaskStepComponent) step;
                }
            }
        }
        throw new InsightWizardException("Invalid navigation seek");
    }

    //-------------------------------------------------------
    private InsightWizardTaskStepComponent seekPrevStep(String stepName)
        throws InsightWizardException
    //-------------------------------------------------------
    {
        // The pre-decrement with a > 0 test stops at index 1, so index 0, the first task's entry,
        // is never examined. A null name accepts the nearest earlier step.
        while (--stepCursor > 0) {
            ParserTreeElementAccessor step = (ParserTreeElementAccessor) stepMap
                .get(stepCursor);
            if (step instanceof InsightWizardTaskStepComponent) {
                if (stepName == null
                    || step.getElement().getElementId().equals(stepName)) {
                    return (InsightWizardTaskStepComponent) step;
                }
            }
        }
        throw new InsightWizardException("Invalid navigation seek");
    }

    //-------------------------------------------------------
    private InsightWizardTaskStepComponent seekPrevStep()
        throws InsightWizardException
    //-------------------------------------------------------
    {
        // Mirrors seekNextStep(): the switch or branch comes first, then the nearest earlier step
        // entry, down to index 0. When called from last() with the cursor at stepMap.size(),
        // evaluateSeek returns null and the scan starts at the final entry.
        InsightWizardTaskStepComponent prev = evaluateSeek(Boolean.FALSE);
        if (prev != null) {
            return prev;
        }
        while (stepCursor > 0) {
            stepCursor--;
            ParserTreeElementAccessor step = (ParserTreeElementAccessor) stepMap
                .get(stepCursor);
            if (step instanceof InsightWizardTaskStepComponent) {
                return (InsightWizardTaskStepComponent) step;
            }
        }
        throw new InsightWizardException("Invalid navigation seek");
    }

    //-------------------------------------------------------
    private InsightWizardTaskStepComponent seekNextTask()
        throws InsightWizardException
    //-------------------------------------------------------
    {
        // Advances to the next task entry and then delegates to seekNextStep(). That call first
        // evaluates a switch or branch on the task's element and otherwise takes the task's first
        // step. If there is no later task, the cursor is put back before throwing.
        int oldStepCursor = stepCursor;
        while (stepCursor < stepMap.size() - 1) {
            stepCursor++;
            ParserTreeElementAccessor step = (ParserTreeElementAccessor) stepMap
                .get(stepCursor);
            if (step instanceof InsightWizardTask) {
                return seekNextStep();
            }
        }
        stepCursor = oldStepCursor;
        throw new InsightWizardException("Invalid navigation seek");
    }

    //-------------------------------------------------------
    private InsightWizardTaskStepComponent seekPrevTask()
        throws InsightWizardException
    //-------------------------------------------------------
    {
        // Counts task entries passed while walking back: the first is the current step's own task,
        // the second is the previous task. Example: in [A,a1,B,b1] with the cursor on b1 (3),
        // index 2 is B (counted) and index 0 is A, so seekNextStep from 0 returns a1.
        int taskCount = 0;
        while (stepCursor > 0) {
            stepCursor--;
            ParserTreeElementAccessor step = (ParserTreeElementAccessor) stepMap
                .get(stepCursor);
            if (step instanceof InsightWizardTask) {
                if (taskCount == 0) {
                    taskCount++;
                } // skip the task that we start at.  seekNextStep actually gives us the first component of the previous task
                else {
                    return seekNextStep();
                }
            }
        }
        throw new InsightWizardException("Invalid navigation seek");
    }

    //-------------------------------------------------------
    public Object deliverNavigationEvent(int resetCursor, String event,
        InsightWizardTaskStepComponent old, InsightWizardTaskStepComponent target)
        throws InsightWizardException
    //-------------------------------------------------------
    {
        // Passes a null message and severity 0 to the full overload.
        return deliverNavigationEvent(resetCursor, event, old, target, null, 0);
    }

    //-------------------------------------------------------
    public Object deliverNavigationEvent(int resetCursor, String event,
        InsightWizardTaskStepComponent old, InsightWizardTaskStepComponent target,
        String message, int severity) throws InsightWizardException
    //-------------------------------------------------------
    /*
     * delivers a navigation message via the event system
     */{
        // A true result from fireEvent counts as acceptance: the target becomes current and may
        // trigger a flush. On false, the cursor goes back to resetCursor and the old step is
        // returned. Each caller captures resetCursor before its seek moves the cursor.
        if (createNavigationEvent(
            wizardNode.getBaseControllerAdapter().getEventHeader(event), event,
            old, target, message, severity).fireEvent()) {

            // check if tasks need to be removed
            checkForTaskFlush(target);
            return target;
        }
        stepCursor = resetCursor;
        return old;
    }

    //-------------------------------------------------------
    private ParserTreeElementAccessor checkForTaskFlush(
        InsightWizardTaskStepComponent step) throws InsightWizardException
    //-------------------------------------------------------
    {
        // A flush happens only when the target's task is a flushable boundary. The flag is cleared
        // first, so arriving at that task again does not repeat the flush.
        InsightWizardTask task = step.getParentTask();

        if (task.isFlushableBoundary()) {
            int deleted = 0;
            int stepIndex = 0;
            int taskIndex = 0;
            InsightWizardTask remove;
            ParserTreeElementAccessor remObj;
            task.setFlushable(false);
            CoreUtilities.logInfo("flushing navigation map at "
                + task.getTaskName());
            // Walks tasks from the start, with stepIndex tracking each task's entry in stepMap,
            // until it reaches the boundary task. Example: in [A,a1,a2,B,b1,C,c1] with C the
            // boundary, A accepted and B vetoed, A's three entries go (deleted = 3). B's index is
            // then adjusted by -3 and stepIndex jumps to 2, where C's entry now sits.
            while (true) {
                remove = (InsightWizardTask) taskList.get(taskIndex);
                if (remove == task) {
                    // adjust indexes
                    while (deleted > 0 && taskIndex < taskList.size()) {
                        remove = (InsightWizardTask) taskList.get(taskIndex++);
                        remove.adjustMapIndex(0 - deleted);
                    }
                    // The cursor is re-derived from the target's position, because the removals have
                    // invalidated its old value.
                    stepCursor = task.getMapIndex();
                    seekNextStep();
                    stepCursor = stepMap.indexOf(step);
                    // Listeners get a reset notification only when at least one entry was removed.
                    if (deleted > 0) {
                        createNavigationEvent(
                            wizardNode.getBaseControllerAdapter().getEventHeader(
                                "event_proxy_reset"),
                            "event_proxy_reset", null, null)
                            .fireEvent();
                    }
                    return step;
                }

                remObj = (ParserTreeElementAccessor) stepMap.get(stepIndex);
                // The entry at stepIndex must be the task object itself. Anything else means
                // stepMap and taskList no longer line up, and the flush stops with an exception.
                if (!remObj.equals(remove)) {
                    throw new InsightWizardException(
                        "navmap#taskflush logic error");
                }
                int removeCount = remove.getStepMapCount();

                // Only the task entry's remove event can veto. The events for its steps are fired
                // as notices, and their results are ignored.
                if (createNavigationEvent(
                    wizardNode.getBaseControllerAdapter().getEventHeader(
                        "event_proxy_remove"),
                    "event_proxy_remove", step, remObj)
                    .fireEvent()) {
                    stepMap.remove(stepIndex);
                    deleted++;
                    taskList.remove(taskIndex);
                    int tmpRemoveCount = removeCount;
                    // Each removal shifts the next step down to stepIndex, so the same index is
                    // read and removed removeCount times.
                    while (tmpRemoveCount > 0) {
                        tmpRemoveCount--;
                        remObj = (ParserTreeElementAccessor) stepMap
                            .get(stepIndex);
                        createNavigationEvent(
                            wizardNode.getBaseControllerAdapter().getEventHeader(
                                "event_proxy_remove"),
                            "event_proxy_remove", step, remObj)
                            .fireEvent();
                        stepMap.remove(stepIndex);
                    }
                    deleted += removeCount;

                    CoreUtilities.logInfo("task removed during flush: "
                        + remove.getTaskName());
                } else {
                    remove.adjustMapIndex(0 - deleted);
                    // Steps past the kept task's entry and its removeCount steps.
                    stepIndex += removeCount + 1;
                    taskIndex++;
                    CoreUtilities.logInfo("skipping task during flush: "
                        + remove.getTaskName());
                }
            }
        }
        return step;
    }

    //-------------------------------------------------------
    public void gotoTask(InsightWizardTask task) throws InsightWizardException
    //-------------------------------------------------------
    {
        gotoTask(task, null, 0);
    }

    //-------------------------------------------------------
    public void gotoTask(InsightWizardTask task, String message, int severity)
        throws InsightWizardException
    //-------------------------------------------------------
    {
        // The old step and cursor are captured before the cursor is moved to the task's entry.
        InsightWizardTaskStepComponent old = getCurrentStep();
        int oldCursor = stepCursor;
        stepCursor = task.getMapIndex();
        // seekNextStep(name) searches forward from the task's entry for the step named by the
        // task's goto attribute, and a null name takes the first step after the entry. A match in
        // a later task is also accepted, and no match throws before any event fires.
        deliverNavigationEvent(oldCursor, "event_proxy_goto_task",
            old, seekNextStep(task.getElement().searchAttributeList("goto")),
            message, severity);
    }

    //-------------------------------------------------------
    public void gotoTask(String taskName) throws InsightWizardException
    //-------------------------------------------------------
    {
        gotoTask(taskName, null, 0);
    }

    //-------------------------------------------------------
    public void gotoTask(String taskName, String message, int msgSev)
        throws InsightWizardException
    //-------------------------------------------------------
    {
        // Asking for the task that already holds the current step does nothing and fires no event.
        InsightWizardTask dest = stepCursor >= 0 && stepCursor < stepMap.size() ? ((InsightWizardTaskStepComponent) stepMap
            .get(stepCursor)).getParentTask() : null;
        if (dest != null && dest.getName().equals(taskName)) {
            return;
        }
        dest = null;
        InsightWizardTask[] theTasks = getTaskList();
        // The first task with a matching name wins; an unknown name throws.
        for (int ix = 0; ix < theTasks.length; ix++) {
            if (theTasks[ix].getName().equals(taskName)) {
                dest = theTasks[ix];
                break;
            }
        }
        if (dest != null) {
            gotoTask(dest, message, msgSev);
        } else {
            throw new InsightWizardException(
                "no task name found with the specified name: " + taskName);
        }
    }

    //-------------------------------------------------------
    public Object first() throws InsightWizardException
    //-------------------------------------------------------
    {
        // Setting -1 makes getCurrentStep return null as the old step and starts the linear scan
        // at index 0. No switch or branch is consulted, because evaluateSeek rejects -1.
        int oldCursor = stepCursor;
        stepCursor = -1;
        return deliverNavigationEvent(oldCursor, "event_proxy_first",
            getCurrentStep(), seekNextStep());
    }

    //-------------------------------------------------------
    public Object last() throws InsightWizardException
    //-------------------------------------------------------
    {
        int oldCursor = stepCursor;
        // stepMap.size() likewise gives a null old step and lets seekPrevStep() start at the last
        // entry.
        stepCursor = stepMap.size();
        return deliverNavigationEvent(oldCursor, "event_proxy_last",
            getCurrentStep(), seekPrevStep());
    }

    //-------------------------------------------------------
    public Object next() throws InsightWizardException
    //-------------------------------------------------------
    {
        // Java evaluates arguments left to right, so the reset cursor and the old step are read
        // before seekNextStep() moves the cursor.
        return deliverNavigationEvent(stepCursor, "event_proxy_next",
            getCurrentStep(), seekNextStep());
    }

    //-------------------------------------------------------
    public Object gotoStep() throws InsightWizardException
    //-------------------------------------------------------
    {
        // As in onGoto, nothing is delivered when no branch applies.
        int oldCursor = stepCursor;
        InsightWizardTaskStepComponent old = getCurrentStep();
        InsightWizardTaskStepComponent gotoStep = evaluateSeek(null);
        return gotoStep != null ? deliverNavigationEvent(oldCursor,
            "event_proxy_goto", old, gotoStep)
            : null;
    }

    //-------------------------------------------------------
    public Object previous() throws InsightWizardException
    //-------------------------------------------------------
    {
        // As in next(), the cursor and old step are captured before seekPrevStep() runs.
        return deliverNavigationEvent(stepCursor, "event_proxy_prev",
            getCurrentStep(), seekPrevStep());
    }

    //-------------------------------------------------------
    public Object nextTask() throws InsightWizardException
    /**
     * these public methods are "internal" navigation methods used by handlers 
     */
    //-------------------------------------------------------
    {
        // If seekNextTask throws, nothing is delivered, and it has already put the cursor back.
        return deliverNavigationEvent(stepCursor,
            "event_proxy_next_task", getCurrentStep(), seekNextTask());
    }

    //-------------------------------------------------------
    public Object previousTask() throws InsightWizardException
    //-------------------------------------------------------
    {
        // The reset cursor is captured before seekPrevTask walks back; if that seek throws, no
        // event fires.
        return deliverNavigationEvent(stepCursor,
            "event_proxy_prev_task", getCurrentStep(), seekPrevTask());
    }

    //-------------------------------------------------------
    public void add(int index, Object element) /** List interface */
    //-------------------------------------------------------
    {
        // Only fires an event_add notification and logs any failure instead of throwing; stepMap
        // and taskList are not changed.
        try {
            createNavigationEvent(
                wizardNode.getBaseControllerAdapter().getEventHeader(
                    "event_add"),
                "event_add", null, null).fireEvent();
        } catch (InsightWizardException e) {
            CoreUtilities
                .logException("navmap#add", e);
        }
    }

    //-------------------------------------------------------
    public synchronized boolean add(Object o) {
        // These list-style members return fixed values without touching stepMap or taskList.
        return false;
    }

    public synchronized void addElement(Object obj) {
    }

    public void clear() {
    }

    public synchronized Object firstElement() {
        return null;
    }

    public synchronized Object lastElement() {
        return null;
    }

    public synchronized Object remove(int index) {
        return null;
    }

    public boolean remove(Object o) {
        return true;
    }

    public synchronized boolean removeAll(Collection c) {
        return true;
    }

    public synchronized void removeAllElements() {
    }

    public synchronized boolean removeElement(Object obj) {
        return true;
    }

    public synchronized void removeElementAt(int index) {
    }

    public synchronized Object set(int index, Object element) {
        return null;
    }

    public synchronized void setElementAt(Object obj, int index) {
    }

    //-------------------------------------------------------
    public synchronized void addNavigationListener(NavigationListener listener)
        throws InsightWizardException
    //-------------------------------------------------------
    {
        // Attaches the listener's onNavigate to each of the eleven proxy headers registered by
        // registerCallbacks. These getEventHeader lookups depend on that registration having run
        // in the constructor.
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_goto")
            .registerEventListener(listener, "onNavigate");
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_goto_task")
            .registerEventListener(listener, "onNavigate");
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_next_task")
            .registerEventListener(listener, "onNavigate");
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_prev_task")
            .registerEventListener(listener, "onNavigate");
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_next")
            .registerEventListener(listener, "onNavigate");
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_prev")
            .registerEventListener(listener, "onNavigate");
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_first")
            .registerEventListener(listener, "onNavigate");
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_last")
            .registerEventListener(listener, "onNavigate");
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_add")
            .registerEventListener(listener, "onNavigate");
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_remove")
            .registerEventListener(listener, "onNavigate");
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_reset")
            .registerEventListener(listener, "onNavigate");

    }

    //-------------------------------------------------------
    public synchronized void removeNavigationListener(NavigationListener listener)
        throws InsightWizardException
    //-------------------------------------------------------
    {
        // Detaches the listener from the same eleven headers that addNavigationListener used.
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_goto")
            .removeListener(listener);
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_goto_task")
            .removeListener(listener);
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_next_task")
            .removeListener(listener);
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_prev_task")
            .removeListener(listener);
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_next")
            .removeListener(listener);
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_prev")
            .removeListener(listener);
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_first")
            .removeListener(listener);
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_last")
            .removeListener(listener);
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_add")
            .removeListener(listener);
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_remove")
            .removeListener(listener);
        wizardNode.getBaseControllerAdapter()
            .getEventHeader("event_proxy_reset")
            .removeListener(listener);
    }

    public void clearNavigationListeners() {
    }

    //-------------------------------------------------------
    public void terminate() throws InsightWizardException
    //-------------------------------------------------------
    {
        // After this, wizardNode and stepMap are null, so any later navigation call that reaches
        // them fails with a NullPointerException; isTerminated lets callers check first.
        wizardNode = null;
        parent = null;
        clearNavigationListeners();
        navMap = null;
        stepMap.clear();
        stepMap = null;
        Iterator iter = taskList.iterator();
        while (iter.hasNext()) {
            InsightWizardTask task = (InsightWizardTask) iter.next();
            // Each task gets its own terminate call before the list is cleared and dropped.
            task.terminate();
        }
        taskList.clear();
        taskList = null;
        isTerminated = true;
    }

    //-------------------------------------------------------
    public boolean isTerminated()
    //-------------------------------------------------------
    {
        return isTerminated;
    }

    // event sink methods
    //-------------------------------------------------------
    public boolean preEventNotification(IWEventBase event)
    //-------------------------------------------------------
    {
        // Returns true for every event.
        return true;
    }

    //-------------------------------------------------------
    public void postEventNotification(IWEventBase event, boolean delivered)
    //-------------------------------------------------------
    {
        //stub
    }

} //end class InsightWizardNavigationMap
//=======================================================
