/*
 * Keeps a wizard script's tasks and steps in one flat list and moves a cursor through that list in
 * response to wizard events. The constructor registers event names and handlers on the wizard
 * node's controller adapter, builds a task object for each kept "task" element, then flattens the
 * tasks and their steps into the step list. Each navigation call saves the old cursor and lets a
 * seek method move the cursor, honouring switch and branch children of the current element. It
 * then fires a named proxy event, and if listeners refuse that event the cursor is put back. A
 * successful move into a flushable task can delete earlier tasks from both lists.
 */
package com.talrabex.insight.core.insightwizard;

import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWEventHeader;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventSink;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.NavigationListener;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.iface.NavigationMap;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserTreeElementAccessor;
import com.talrabex.insight.core.util.CoreUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Handles navigation between insight wizard steps.
 */
public class InsightWizardNavigationMap implements EventSink, NavigationMap
{
	/**
	 * Parsed navigation tree; its direct "task" children become the entries of taskList.
	 */
	protected ParserTreeElement navMap;
	/**
	 * Flat list in which each task's own entry is followed by whatever that task appends in
	 * populateStepMap. checkForTaskFlush relies on a task entry being followed by exactly
	 * getStepMapCount entries for its steps.
	 */
	protected ArrayList stepMap;
	/**
	 * Kept tasks in script order. This list must stay in step with the task entries of stepMap,
	 * because the flush walk indexes both lists side by side.
	 */
	protected ArrayList taskList;
	protected InsightWizard parent;
	protected UINode wizardNode;
	/**
	 * Set only by terminate().
	 */
	protected boolean isTerminated;
	protected UIManager uiMgr;


	/**
	 * Index of the currently active step map element.
	 */
	int stepCursor = Integer.MIN_VALUE;
	/**
	 * Scratch field reused by evaluateSeek to hold the current switch or branch child; its value
	 * means nothing between calls.
	 */
	ParserTreeElement switchTree;

	/**
	 * Creates a InsightWizardNavigationMap object.
	 * @param theWizard Parent Insight Wizard object.
	 * @param uiMgr the User interface manager.
	 * @param navMap The navigation map.
	 * @exception InsightWizardException
	 */
	public InsightWizardNavigationMap(InsightWizard theWizard, UIManager uiMgr,
									  ParserTreeElement navMap)
		throws InsightWizardException
	{
	    parent = theWizard;
	    this.navMap = navMap;
	    this.uiMgr = uiMgr;

	    // wizardNode must be set before registerCallbacks, which reaches the controller adapter
	    // through it.
	    wizardNode = theWizard.theWizard;

	    stepMap = new ArrayList();
	    taskList = new ArrayList();

		registerCallbacks();

		// Only direct "task" children are read here; other children of the navigation map are
		// ignored.
		for (Iterator i = navMap.getElementIterator(); i.hasNext();)
		{
			ParserTreeElement e = (ParserTreeElement)i.next();
			if (e.getQName().equals("task"))
			{
				// Boolean(String) is true only for "true" in any letter case, so a missing
				// attribute or any other value counts as false; the condition below then reduces
				// to "marked test and RUN_MODE not true".
				Boolean testValue = new Boolean(e.searchAttributeList("test"));
				Boolean runMode = new Boolean(
					UIManager.getResourceManager().getDictionaryEntry("RUN_MODE"));
				// Test-only tasks are skipped unless running in run mode
				if (testValue.booleanValue()
					&& (!testValue.booleanValue() || !runMode.booleanValue()))
				{
					continue;
				}
				taskList.add(new InsightWizardTask(this, e));
		    }
		}

		// Built only after taskList is complete, so every kept task and its steps get a place in
		// the flat list.
		populateStepMap();
	}

    /**
     * Step map represents all of the actual individual Insight Wizard
     * step objects.  This is basically just the entire script as
     * a single level array slice.
     */
	private void populateStepMap()
	{
		for (Iterator i = taskList.iterator(); i.hasNext();)
		{
			Object o = i.next();
			// In this class taskList only receives tasks, so the check passes for each entry. The
			// task entry is added before its steps, so a task's map position comes just before its
			// steps.
			if (o instanceof InsightWizardTask)
			{
				InsightWizardTask task = (InsightWizardTask)o;
				stepMap.add(task);
				task.populateStepMap(stepMap);
			}
		}
	}

	public InsightWizard getWizard()
	{
	    return parent;
	}


	public void registerCallbacks()
		throws InsightWizardException
	{
		// These proxy and button events are registered here with no listener, so that
		// getEventHeader can later find their headers when events are fired or listeners are
		// added.
		wizardNode.getBaseControllerAdapter().registerEvent("event_proxy_add");
		wizardNode.getBaseControllerAdapter().registerEvent("event_proxy_remove");
		wizardNode.getBaseControllerAdapter().registerEvent("event_proxy_reset");
		wizardNode.getBaseControllerAdapter().registerEvent("event_proxy_first");
		wizardNode.getBaseControllerAdapter().registerEvent("event_proxy_last");
		wizardNode.getBaseControllerAdapter().registerEvent("event_proxy_next");
		wizardNode.getBaseControllerAdapter().registerEvent("event_proxy_prev");
		wizardNode.getBaseControllerAdapter().registerEvent("event_proxy_goto_task");
		wizardNode.getBaseControllerAdapter().registerEvent("event_proxy_next_task");
		wizardNode.getBaseControllerAdapter().registerEvent("event_proxy_prev_task");
		wizardNode.getBaseControllerAdapter().registerEvent("event_proxy_goto");

		wizardNode.getBaseControllerAdapter().registerEvent("event_btn_next");
		wizardNode.getBaseControllerAdapter().registerEvent("event_btn_prev");
		wizardNode.getBaseControllerAdapter().registerEvent("event_btn_apply");
		wizardNode.getBaseControllerAdapter().registerEvent("event_apply");

		// Each user-level event is bound to a handler of this class by a method name given as a
		// string, so renaming an on... method means changing the matching string here.
		registerCallbacks("event_prev_step", "onPreviousStep");
		registerCallbacks("event_next_step", "onNextStep");
		registerCallbacks("event_next_task", "onNextTask");
		registerCallbacks("event_prev_task", "onPreviousTask");
		registerCallbacks("event_next", "onNext");
		registerCallbacks("event_prev", "onPrevious");
		registerCallbacks("event_first", "onFirst");
		registerCallbacks("event_last", "onLast");
		registerCallbacks("event_goto", "onGoto");
	}

	public InsightWizardTaskStepComponent getCurrentStep()
	{
		// Null until the first successful move, because stepCursor starts at Integer.MIN_VALUE. It
		// is also null while first() or last() has parked the cursor just outside the list.
		return (stepCursor < 0 || stepCursor >= stepMap.size())
			? null : (InsightWizardTaskStepComponent)stepMap.get(stepCursor);
	}

	public InsightWizardTask getCurrentTask()
	{
		InsightWizardTaskStepComponent stc = getCurrentStep();
		return (stc != null) ? stc.getParentTask() : null;
	}

	public UINode getWizardNode()
	{
		return wizardNode;
	}

	/**
	 * The on... handlers ignore the event object. event_next and event_next_step both lead to
	 * next(), and both previous events lead to previous().
	 */
	public void onNext(IWEventBase e)
		throws InsightWizardException
	{
		next();
	}

	public void onGoto(IWEventBase e)
		throws InsightWizardException
	{
		gotoStep();
	}

	public void onPrevious(IWEventBase e)
		throws InsightWizardException
	{
		previous();
	}

	public void onFirst(IWEventBase e)
		throws InsightWizardException
	{
		first();
	}

	public void onLast(IWEventBase e)
		throws InsightWizardException
	{
		last();
	}

	public void onNextStep(IWEventBase e)
		throws InsightWizardException
	{
		next();
	}

	public void onPreviousStep(IWEventBase e)
		throws InsightWizardException
	{
		previous();
	}

	public void onNextTask(IWEventBase e)
		throws InsightWizardException
	{
		nextTask();
	}

	public void onPreviousTask(IWEventBase e)
		throws InsightWizardException
	{
		previousTask();
	}

	private void registerCallbacks(String name, String callback)
		throws InsightWizardException
	{
		// registerEvent returns the header for the name, and this object's named callback is then
		// attached to that header.
		IWEventHeader eh =
			wizardNode.getBaseControllerAdapter().registerEvent(name);
		eh.registerEventListener(this, callback);
	}

	public InsightWizardTask[] getTaskList()
	{
		// toArray builds a new array, so changes to the returned array leave taskList unchanged.
		return (InsightWizardTask[])taskList.toArray(new InsightWizardTask[0]);
	}

	IWNavigationEvent createNavigationEvent(
		IWEventHeader head, String name,
		ParserTreeElementAccessor source,
		ParserTreeElementAccessor destination)
			throws InsightWizardException
	{
		IWNavigationEvent evt = (IWNavigationEvent) wizardNode.getBaseControllerAdapter().createEvent(
			8, name);
		evt.setNavigationParameters(source, destination);

		return evt;
	}

	IWNavigationEvent createNavigationEvent(
		IWEventHeader head, String name,
		ParserTreeElementAccessor source,
		ParserTreeElementAccessor destination,
		String message, int severity)
			throws InsightWizardException
	{
		// The controller adapter builds the event for the given name, and the source and
		// destination steps travel with it to the listeners.
		IWNavigationEvent evt = (IWNavigationEvent) wizardNode.getBaseControllerAdapter().createEvent(
			8, name);
		evt.setNavigationParameters(source, destination);
		// Unlike the four-argument form, this also carries a message and a severity;
		// deliverNavigationEvent passes null and 0 when none are given.
		evt.setMessage(message);
		evt.setSeverity(severity);

		return evt;
	}

	public InsightWizardTaskStepComponent seekTarget(String target)
	{
		// Moves stepCursor onto the step whose element id equals target and returns that step. On
		// no match the old cursor is put back and null is returned. The increment comes before
		// each check, so the search covers indexes 1 to size - 1.
		int oldStepCursor = stepCursor;
		stepCursor = 0;
		while (stepCursor < stepMap.size() - 1)
	    {
	    	stepCursor++;
	        ParserTreeElementAccessor o =
	        	(ParserTreeElementAccessor)stepMap.get(stepCursor);
	        if (o instanceof InsightWizardTaskStepComponent)
	        {
	            InsightWizardTaskStepComponent w =
                    (InsightWizardTaskStepComponent)o;
	            if (w.getElement().getElementId().equals(target))
	            {
	                return w;
	            }
	        }
	    }
	    stepCursor = oldStepCursor;
	    return null;
	}

	private InsightWizardTaskStepComponent evaluateSeek(Boolean fwd)
		throws InsightWizardException
	{
		// Returns null when the cursor is outside the list, e.g. at -1 during first() or at size
		// during last(), so those calls fall through to plain stepping.
		if (stepCursor < 0 || stepCursor >= stepMap.size())
		{
			return null;
		}
		ParserTreeElementAccessor o =
			(ParserTreeElementAccessor)stepMap.get(stepCursor);

		// A switch child reads the dictionary value named by its eval attribute and takes the
		// first case whose select equals that value. Forward moves accept case types next or any,
		// backward moves accept only prev, and a null direction gets null. A matching case that
		// doesn't fit the direction returns null at once, so the branch child is then never looked
		// at.
		if ((switchTree = o.getElement().getChild("switch")) != null)
		{
			String eval = switchTree.searchAttributeList("eval");
			// Drops two leading characters and one trailing character, e.g. "${PLAN}" becomes
			// "PLAN"; an eval shorter than three characters makes substring throw.
			eval = eval.substring(2, eval.length() - 1);

			String varValue =
				UIManager.getResourceManager().getDictionaryEntry(eval);
			// With no dictionary entry, or with no case matching it, control falls through to the
			// branch check below.
			if (varValue != null)
			{
				Iterator iter = switchTree.getElementIterator();
				while (iter.hasNext())
				{
					ParserTreeElement ee = (ParserTreeElement)iter.next();
					String selector = ee.searchAttributeList("select");
					String target = ee.searchAttributeList("target");
					String type = ee.searchAttributeList("type");
					if (selector.equals(varValue))
					{
						if (fwd != null)
						{
							if (fwd.booleanValue())
							{
								if (type.equals("next") || type.equals("any"))
								{
									return seekNextStep(target);
								}
							}
							else
							{
								if (type.equals("prev"))
								{
									return seekPrevStep(target);
								}
							}
						}
						return null;
					}
				}
			}
		}

		// A branch child has a single target. Forward moves take types next or any, backward moves
		// take prev or any, and a null direction (from gotoStep) searches the whole map with
		// findTaskStep.
		if ((switchTree = o.getElement().getChild("branch")) != null)
		{
			String target = switchTree.searchAttributeList("target");
			String type = switchTree.searchAttributeList("type");

			if (fwd != null)
			{
				if (fwd.booleanValue())
				{
					if (type.equals("next") || type.equals("any"))
					{
						return seekNextStep(target);
					}
				}
				else
				{
					if (type.equals("prev") || type.equals("any"))
					{
						return seekPrevStep(target);
					}
				}
				return null;
			}
			return findTaskStep(target);
		}
		return null;
	}


	InsightWizardTaskStepComponent findTaskStep(String name)
		throws InsightWizardException
	{
		// Scans from index 0 for a step whose element id is name, and moves stepCursor there only
		// when a match is found.
		int cursor = -1;
	    while (cursor < stepMap.size())
	    {
	    	cursor++;
	        ParserTreeElementAccessor o =
	        	(ParserTreeElementAccessor)stepMap.get(cursor);
	        if (o instanceof InsightWizardTaskStepComponent)
	        {
	            String stepName = ((InsightWizardTaskStepComponent) o).getElement().getElementId();
	            if (stepName.equals(name))
	            {
	            	stepCursor = cursor;
	                return (InsightWizardTaskStepComponent) o;
	            }
	        }
	    }
	    throw new InsightWizardException("Invalid navigation seek: " + name);
	}


	private InsightWizardTaskStepComponent seekNextStep()
		throws InsightWizardException
	{
	    // Switch or branch rules of the current entry win over plain stepping. Otherwise the
	    // cursor advances to the next entry that is a step component; if none remains, it throws
	    // with the cursor at size - 1.
	    InsightWizardTaskStepComponent iwtsc = evaluateSeek(Boolean.TRUE);
	    if (iwtsc != null)
	    {
	    	return iwtsc;
	    }

	    while (stepCursor < stepMap.size() - 1)
	    {
	    	stepCursor++;
	        ParserTreeElementAccessor o =
	        	(ParserTreeElementAccessor)stepMap.get(stepCursor);
	        if (o instanceof InsightWizardTaskStepComponent)
	        {
	            return (InsightWizardTaskStepComponent) o;
	        }
	    }
	    throw new InsightWizardException("Invalid navigation seek");
	}

	private InsightWizardTaskStepComponent seekNextStep(String stepName)
		throws InsightWizardException
	{
		// The pre-increment starts the search at the entry after the current one, and a null
		// stepName accepts the first step entry found. If nothing matches, stepCursor ends at
		// stepMap.size() and an exception is thrown.
		while (++stepCursor < stepMap.size())
	    {
	        ParserTreeElementAccessor o =
	        	(ParserTreeElementAccessor)stepMap.get(stepCursor);
	        if (o instanceof InsightWizardTaskStepComponent)
	        {
	        	if (stepName == null ||
	        		o.getElement().getElementId().equals(stepName))
	        	{
	            	return (InsightWizardTaskStepComponent) o;
	        	}
	        }
	    }
	    throw new InsightWizardException("Invalid navigation seek");
	}

	private InsightWizardTaskStepComponent seekPrevStep(String stepName)
		throws InsightWizardException
	{
		// The pre-decrement starts the search at the entry before the current one and stops before
		// index 0, so index 0 is never examined.
		while (--stepCursor > 0)
	    {
	        ParserTreeElementAccessor o =
	        	(ParserTreeElementAccessor)stepMap.get(stepCursor);
	        if (o instanceof InsightWizardTaskStepComponent)
	        {
	        	if (stepName == null ||
	        		o.getElement().getElementId().equals(stepName))
	        	{
	            	return (InsightWizardTaskStepComponent) o;
	        	}
	        }
	    }
	    throw new InsightWizardException("Invalid navigation seek");
	}


	private InsightWizardTaskStepComponent seekPrevStep()
		throws InsightWizardException
	{
	    // Mirrors seekNextStep going backward. last() relies on starting at size, so that the
	    // first decrement reaches the final entry.
	    InsightWizardTaskStepComponent iwtsc = evaluateSeek(Boolean.FALSE);
	    if (iwtsc != null)
	    {
	    	return iwtsc;
	    }

		while (stepCursor > 0)
	    {
	    	stepCursor--;
	        ParserTreeElementAccessor o =
	        	(ParserTreeElementAccessor)stepMap.get(stepCursor);
	        if (o instanceof InsightWizardTaskStepComponent)
	        {
	            return (InsightWizardTaskStepComponent) o;
	        }
	    }
		throw new InsightWizardException("Invalid navigation seek");
	}

	private InsightWizardTaskStepComponent seekNextTask()
		throws InsightWizardException
	{
	    // Advances to the next task entry, then lets seekNextStep apply that task's own switch or
	    // branch, or else step to the task's first step entry.
	    while (stepCursor < stepMap.size() - 1)
	    {
	    	stepCursor++;
	        ParserTreeElementAccessor o =
	        	(ParserTreeElementAccessor)stepMap.get(stepCursor);
	        if (o instanceof InsightWizardTask)
	        {
	            return seekNextStep();
	        }
	    }
	    throw new InsightWizardException("Invalid navigation seek");
	}


	private InsightWizardTaskStepComponent seekPrevTask()
		throws InsightWizardException
	{
		// taskCount lets the first task entry met going backward, which is the current task's own,
		// be passed over. The second task entry met belongs to the previous task, and its first
		// step is chosen. Example: with map [T0, s1, s2, T1, s3] and cursor 4, index 3 (T1) is
		// skipped, index 0 (T0) is reached, and seekNextStep lands on s1 at index 1 unless T0 has
		// a switch or branch.
		int taskCount = 0;
	    while (stepCursor > 0)
	    {
	    	stepCursor--;
	        ParserTreeElementAccessor o =
	        	(ParserTreeElementAccessor)stepMap.get(stepCursor);
	        if (o instanceof InsightWizardTask)
	        {
	        	if (taskCount == 0)
	        	{
	        		taskCount++;
	        		continue;
	        	}
	            return seekNextStep();
	        }
	    }
	    throw new InsightWizardException("Invalid navigation seek");
	}

	public Object deliverNavigationEvent(int resetCursor,
			String name,
			InsightWizardTaskStepComponent old,
            InsightWizardTaskStepComponent target)
		throws InsightWizardException
	{
		return deliverNavigationEvent(resetCursor, name, old, target, null, 0);
	}

	public Object deliverNavigationEvent(int resetCursor,
			String name,
			InsightWizardTaskStepComponent old,
            InsightWizardTaskStepComponent target,
            String message, int severity)
		throws InsightWizardException
	{
        IWEventHeader head =
            wizardNode.getBaseControllerAdapter().getEventHeader(name);
        IWNavigationEvent evt =
                createNavigationEvent(head, name, old, target, message, severity);
        // If listeners accept the event, the target is returned after any flush. Otherwise
        // stepCursor goes back to resetCursor and the old step, possibly null, is returned, so a
        // refused move leaves the position unchanged.
        if (evt.fireEvent())
        {
            return checkForTaskFlush(target);
        }
        stepCursor = resetCursor;
        return old;
	}

	/**
	 * Flush a parent task's parsing logic.
	 * This is a result of jump task or jump step flush semantics.
	 * To support this, the navigation map must be flushed of all
	 * preceeding steps logic.
	 */
    private ParserTreeElementAccessor checkForTaskFlush(
        InsightWizardTaskStepComponent step)
 		throws InsightWizardException
 	{
 		InsightWizardTask task = step.getParentTask();
 		// Only a task marked as a flushable boundary triggers a flush, and its flag is cleared
 		// before the walk starts.
 		if (task.isFlushableBoundary())
 		{
 			// deleted counts the stepMap entries removed so far. stepIndex is the stepMap position
 			// of the task at taskIndex, which lets a kept task be skipped in both lists together.
 			int deleted = 0, stepIndex = 0, taskIndex = 0;
 			task.setFlushable(false);
 			CoreUtilities.logInfo("flushing navigation map at " + task.getTaskName());
 			// Walks tasks from the start of taskList. The loop leaves only through the return when
 			// the target's own task is reached, or through an exception.
 			while (true)
 			{
 				InsightWizardTask remove = (InsightWizardTask)taskList.get(taskIndex);
 				if (remove == task)
 				{
 					// Adjust indecies:
			    	while (deleted > 0 && taskIndex < taskList.size())
					{
    					// Starting with the target's task itself, every later task's map index is
    					// shifted down by the number of entries removed.
    					remove = (InsightWizardTask)taskList.get(taskIndex++);
    					remove.adjustMapIndex(0 - deleted);
					}
					// The cursor goes back to the target task's entry, and seekNextStep moves it
					// to the step chosen from there: the task's first step unless a switch or
					// branch redirects it. The step passed in is still what is returned.
					stepCursor = task.getMapIndex();
					seekNextStep();
					// A reset proxy event tells listeners that the map changed; it fires only if
					// something was removed.
					if (deleted > 0)
					{
				        IWEventHeader head =
				            wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_reset");
                        IWNavigationEvent evt =
                            createNavigationEvent(head, "event_proxy_reset", null, null);
				        evt.fireEvent();
					}
					return step;	// Note the exit point
 				}

 				// The removal code needs to walk through all the steps for the
 				// selected task and fire a proxy event for each one.  This
 				// is so components can decide whether to remove themselves
 				// from the navigation or not.  (I.e. delete components from
 				// the component table in event spaces, etc.)
 				ParserTreeElementAccessor remObj =
					(ParserTreeElementAccessor)stepMap.get(stepIndex);
				// The stepMap entry at stepIndex must be the task at taskIndex; a mismatch means
				// the two lists have fallen out of step.
				if (! remObj.equals(remove))
				{
					throw new InsightWizardException("navmap#taskflush logic error");
				}
				else
				{
					// We are going to delete all of the steps of this task map
					// but we first have to try to delete the task.
					int removeCount = remove.getStepMapCount();
					IWEventHeader head =
						wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_remove");
                    IWNavigationEvent evt =
                        createNavigationEvent(head, "event_proxy_remove", step, remObj);
					// Listeners may refuse removal of the task entry. When they accept, the task
					// entry and its removeCount step entries are removed, and each step fires its
					// own remove event whose result is ignored. stepIndex stays put, because each
					// removal shifts the following entries down into that position.
					if (evt.fireEvent())
					{
						stepMap.remove(stepIndex);
						deleted++;
						taskList.remove(taskIndex);

						int tmpRemoveCount = removeCount;
						while (tmpRemoveCount > 0)
						{
							tmpRemoveCount--;
							remObj = (ParserTreeElementAccessor)stepMap.get(stepIndex);
							head =
								wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_remove");
		                    evt =
		                        createNavigationEvent(head, "event_proxy_remove", step, remObj);
		                    evt.fireEvent();
							stepMap.remove(stepIndex);
						}

						// Example: tasks A with 2 steps, B with 1 step, then target task C. A is
						// accepted, so 3 entries go and deleted becomes 3. B is refused, so B's
						// index shifts by -3, stepIndex becomes 0 + 1 + 1 = 2 and taskIndex
						// becomes 1. taskList[1] is then C, so C and every later task shift by -3.
						deleted += removeCount;
						CoreUtilities.logInfo("task removed during flush: " + remove.getTaskName());
					}
					else
					{
						// Keep this one!
						remove.adjustMapIndex(0 - deleted);
						// The kept task is skipped over: its header plus its steps, and taskIndex
						// moves on to the next task.
						stepIndex += (removeCount + 1);
						taskIndex++;
						CoreUtilities.logInfo("skipping task during flush: " + remove.getTaskName());
					}
				}
 			}
 		}
 		return step;
 	}

    public void gotoTask(InsightWizardTask task)
       throws InsightWizardException
    {
        gotoTask(task, null, 0);
    }


    public void gotoTask(InsightWizardTask task, String message, int severity)
        throws InsightWizardException
	{
		// old and oldCursor are captured before stepCursor moves, so a refused event can restore
		// them.
		InsightWizardTaskStepComponent old = getCurrentStep();
		int oldCursor = stepCursor;
		stepCursor = task.getMapIndex();
		// seekNextStep starts from the task's entry and looks for the step whose id equals the
		// task's goto attribute; a null goto value takes the task's first step. If no such step
		// follows, an exception is thrown before any event fires.
		deliverNavigationEvent(oldCursor, "event_proxy_goto_task",
			old, seekNextStep(task.getElement().searchAttributeList("goto")), message, severity);
	}

	public void gotoTask(String taskName)
		throws InsightWizardException
	{
        gotoTask(taskName, null, 0);
    }

	public void gotoTask(String taskName, String message, int msgSev)
 		throws InsightWizardException
	{
		InsightWizardTask dest = null;
        InsightWizardTask[] theTasks = null;

        // The current task, or null when the cursor is outside the list.
        dest =	(stepCursor >= 0 && stepCursor < stepMap.size())
            	? ((InsightWizardTaskStepComponent)
            	stepMap.get(stepCursor)).getParentTask()
            	: null;

        if (dest != null && dest.getName().equals(taskName))
        {
            // We are being asked to jump to the task we are already in
            // - nothing to do
            return;
        }

        dest = null;
        theTasks = getTaskList();
        // Linear search by name; the first task with that name wins.
        for (int ix = 0; ix < theTasks.length; ix++)
        {
            if (theTasks[ix].getName().equals(taskName))
            {
                dest = theTasks[ix];
                break;
            }
        }
        if (dest != null)
        {
            gotoTask(dest, message, msgSev);
        }
        else
        {
            throw new InsightWizardException(
                "no task name found with the specified name: " + taskName);
        }
	}

	public Object first()
		throws InsightWizardException
	{
		// A cursor of -1 makes getCurrentStep return null as the old step and lets seekNextStep
		// begin scanning at index 0. Java evaluates arguments left to right, so oldCursor and the
		// null old step are fixed before the seek moves the cursor.
		int oldCursor = stepCursor;
		stepCursor = -1;
		return deliverNavigationEvent(oldCursor,
			"event_proxy_first", getCurrentStep(), seekNextStep());
	}

	public Object last()
		throws InsightWizardException
	{
		int oldCursor = stepCursor;
		// A cursor at size likewise yields a null old step and makes seekPrevStep scan down from
		// the last entry.
		stepCursor = stepMap.size();
		return deliverNavigationEvent(oldCursor,
			"event_proxy_last", getCurrentStep(), seekPrevStep());
	}

	public Object next()
		throws InsightWizardException
	{
		// Arguments are evaluated left to right, so the reset cursor and the old step are read
		// before seekNextStep moves the cursor.
		return deliverNavigationEvent(stepCursor,
			"event_proxy_next", getCurrentStep(), seekNextStep());
	}

	public Object gotoStep()
		throws InsightWizardException
	{
		int oldCursor = stepCursor;
		InsightWizardTaskStepComponent old = getCurrentStep();
		// With a null direction only a branch child can supply a target; with none, null is
		// returned and no event fires.
		InsightWizardTaskStepComponent gotoStep = evaluateSeek(null);
		return gotoStep != null ?
			deliverNavigationEvent(oldCursor,
				"event_proxy_goto", old, gotoStep) : null;
	}

	public Object previous()
		throws InsightWizardException
	{
		return deliverNavigationEvent(stepCursor, "event_proxy_prev",
			getCurrentStep(), seekPrevStep());
	}

	public Object nextTask()
		throws InsightWizardException
	{
		// Same left-to-right pattern as next(). A failed seek throws before any event fires,
		// leaving stepCursor wherever the seek stopped.
		return deliverNavigationEvent(stepCursor, "event_proxy_next_task",
			getCurrentStep(), seekNextTask());
	}

	public Object previousTask()
		throws InsightWizardException
	{
		return deliverNavigationEvent(stepCursor, "event_proxy_prev_task",
			getCurrentStep(), seekPrevTask());
	}


	public void add(int index, Object element)
	{
		// Not supported
		try
		{
			// Fires event_add with no source or destination rather than inserting anything.
			// Exceptions are logged, not thrown.
			IWEventHeader head =
				wizardNode.getBaseControllerAdapter().getEventHeader("event_add");
			IWNavigationEvent evt = createNavigationEvent(head, "event_add", null, null);
			evt.fireEvent();
		}
		catch (InsightWizardException iwe)
		{
		    CoreUtilities.logException("navmap#add", iwe);
		}
	}

	/**
	 * The list-style mutators and getters from here on change nothing. add returns false, the
	 * remove, removeAll and removeElement forms return true, and the element getters, remove(int)
	 * and set return null.
	 */
	public synchronized boolean add(Object o)
	{
		// Not supported
		return false;
	}

	public synchronized void addElement(Object obj)
	{
		//not supported
	}

	public void clear()
	{
		//not supported
	}

	public synchronized Object firstElement()
	{
		//not supported
		return null;
	}

	public synchronized Object lastElement()
	{
		//not supported
		return null;
	}

	public synchronized Object remove(int index)
	{
		// Not supported
		return null;
	}

	public boolean remove(Object o)
	{
		// not supported
		return true;
	}

	public synchronized boolean removeAll(Collection c)
	{
		// not supported
		return true;
	}

	public synchronized void removeAllElements()
	{
		//not supported
	}

	public synchronized boolean removeElement(Object obj)
	{
		//not supported
		return true;
	}

	public synchronized void removeElementAt(int index)
	{
		//not supported
	}

	public synchronized Object set(int index, Object element)
	{
		// not supported
		return null;
	}

	public synchronized void setElementAt(Object obj, int index)
	{
		// not supported
	}



	public synchronized void addNavigationListener(NavigationListener listen)
		throws InsightWizardException
	{
		// Attaches the listener's onNavigate to each proxy navigation event, so a single listener
		// hears every kind of move, removal and reset.
		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_goto").
			registerEventListener(listen, "onNavigate");

		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_goto_task").
			registerEventListener(listen, "onNavigate");

		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_next_task").
			registerEventListener(listen, "onNavigate");

		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_prev_task").
			registerEventListener(listen, "onNavigate");

		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_next").
			registerEventListener(listen, "onNavigate");

		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_prev").
			registerEventListener(listen, "onNavigate");

		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_first").
			registerEventListener(listen, "onNavigate");

		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_last").
			registerEventListener(listen, "onNavigate");

		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_add").
			registerEventListener(listen, "onNavigate");

		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_remove").
			registerEventListener(listen, "onNavigate");

		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_reset").
			registerEventListener(listen, "onNavigate");
	}

	public synchronized void removeNavigationListener(NavigationListener listen)
		throws InsightWizardException
	{
		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_goto_task").removeListener(listen);
		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_next_task").removeListener(listen);
		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_prev_task").removeListener(listen);
		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_next").removeListener(listen);
		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_prev").removeListener(listen);
		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_first").removeListener(listen);
		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_last").removeListener(listen);
		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_add").removeListener(listen);
		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_remove").removeListener(listen);
		wizardNode.getBaseControllerAdapter().getEventHeader("event_proxy_reset").removeListener(listen);
	}

	public void clearNavigationListeners()
	{
		// Not supported - not needed
	}

	public void terminate()
		throws InsightWizardException
	{
		// Fields are set to null and both lists are cleared, so the map can't navigate afterwards.
		// Each task is terminated before the task list is cleared.
		wizardNode = null;
		parent = null;
		clearNavigationListeners();
		navMap = null;
		stepMap.clear();
		stepMap = null;
		for (Iterator iter = taskList.iterator();iter.hasNext();)
		{
			InsightWizardTask task = (InsightWizardTask) iter.next();
			task.terminate();
		}
		taskList.clear();
		taskList = null;
		isTerminated = true;
	}

    public boolean isTerminated()
    {
    	return isTerminated;
    }

	public boolean preEventNotification(IWEventBase event)
	{
		// Returns true for every event.
		return true;
	}


	/**
	 * Called when an event has finished processing.
	 * @param event The event that was processed.
	 * @param successful TRUE if notification was successful, false otherwise.
	 */
	public void postEventNotification(IWEventBase event, boolean successful)
	{
    	return;
	}
}
