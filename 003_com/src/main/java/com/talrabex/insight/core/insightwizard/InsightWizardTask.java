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
 * A task in the navigation map; it owns the task steps built from the child elements of its parser
 * tree element.
 */
public class InsightWizardTask implements EventSink, ParserTreeElementAccessor
{
	protected InsightWizardNavigationMap navMap;
	protected ParserTreeElement task;
	protected ArrayList childTaskSteps;
	protected boolean activated;
	protected boolean shouldFlush;
	protected boolean navMapTask;
	protected boolean isTerminated;
	protected Object uiObject;
	protected int mapIndex;
	protected int childStepMapCount;

	/**
	 * Constructs a new task using the ParserTreeElement defined within the navigation map and
	 * its parent InsightWizardNavigationMap
	 *
	 * @param navMap the InsightWizardNavigationMap this task belongs to.
	 * @param task ParserTreeElement from the parsed navigation map.
	 */
	public InsightWizardTask(InsightWizardNavigationMap navMap,ParserTreeElement task)
	{		
		this.navMap = navMap;
		if (navMap == null)
		{
			CoreUtilities.logInfo("navmap is null");
		}
		this.task = task;
		this.childStepMapCount = 0;
		childTaskSteps = new ArrayList();
		activated = false;
		// A missing "flush" attribute parses as false. A "shownav" attribute defaults to true.
		shouldFlush = new Boolean(task.searchAttributeList("flush")).booleanValue();
		navMapTask = new Boolean(task.searchAttributeList("shownav", "true")).booleanValue();
		// Steps are built during construction, so any child element that is neither a taskpane nor
		// a checkpoint makes the constructor throw.
		addChildren();

	} //end constructor

	/**
	 * Adds tasksteps to this task
	 */
	protected void addChildren()
	{
		Iterator children = task.getElementIterator();

		while(children.hasNext())
		{
			childTaskSteps.add(new InsightWizardTaskStep(this,(ParserTreeElement) children.next()));
		} //end while
	} //end addChildren


	public String getIdentifier()
	{
		return task.getElementId();
	} //end getIdentifier

	/**
	 * Used to adjust the original step map index to take into account dynamically added
	 * sub-steps within a task.
	 *
	 * @param offset the value to adjust the mapIndex by.
	 */
	 public void adjustMapIndex(int offset)
	 {
		 // Other steps inserted before this task shift its position in the step map by the given
		 // offset.
		 this.mapIndex += offset;
	 }

	/**
	 * Returns true if this task is a flushable boundary within the navigation map
	 *
	 * @return true if this task is a flushable boundary within the navigation map
	 */
	public boolean isFlushableBoundary()
	{
		return shouldFlush;
	} //end isFlushableBoundary

	/**
	 * Used to set whether or not this task should act as a flush boundary.
	 *
	 * @param shouldFlush flushable boundary flag
	 */
	public void setFlushable(boolean shouldFlush)
	{
		this.shouldFlush = shouldFlush;
	} //end setFlushable

	public void setActivated(boolean activated)
	{
		this.activated = activated;
	}


	/**
	 * Sets the user interface object associated with this task.
	 *
	 * @param uiObject Object that represents the visual interface associated with this task.
	 */
	public void setUIObject(Object uiObject)
	{
		this.uiObject = uiObject;
	}

	/**
	 * Returns the user interface object associated with this task.
	 *
	 * @return Object that represents the visual interface associated with this task.
	 */
	public Object getUIObject()
	{
		return this.uiObject;
	}

	/**
	 * Returns the internal offset of this task within the navigation map
	 *
	 * @return internal offset of this task within the navigation map
	 */
	public int getMapIndex()
	{
		return this.mapIndex;
	}

	/**
	 * Returns the global event id of this task if defined within the navigation map
	 *
	 * @return global event id
	 */
	public String getEventID()
	{
	  String eventID = task.searchAttributeList("eventid");
		IWEventHeader ih = null;
		try
		{
			// Each call registers the event again and adds this task as a listener for
			// onTaskNavigate. Any failure, including a null navMap, is logged, and the raw eventid
			// is still returned.
			ih = navMap.getWizardNode().getBaseControllerAdapter().registerEvent(eventID);
			ih.registerEventListener(this,getClass().getMethod("onTaskNavigate",new Class[] {IWEventBase.class}));
		}
		catch (Exception e)
		{
			CoreUtilities.logException("InsightWizardTask",e);
		} //end try
		return eventID;
	} //end getEventID

	/**
	 * Returns the default enable state,  used by the navigation tool for example.
	 *
	 * @return default enable state of this task
	 */
	public boolean isDefaultEnabled()
	{
		// A missing "enabled" attribute means the task is disabled by default.
		return new Boolean(task.searchAttributeList("enabled")).booleanValue();
	} //end isDefaultEnabled

	/**
	 * The method registered for global task navigation events associated with this task.
	 * 
	 * @param event InsightWizard event
	 * @throws InsightWizardException if an error occurs navigating to this task
	 */
	public void onTaskNavigate(IWEventBase event) throws InsightWizardException
	{
		// Throws a NullPointerException once the task has been terminated, because navMap is then
		// null.
		navMap.gotoTask(this);
	} //end onTaskNavigate

	/**
	 * Returns the name of the task.
	 *
	 * Uses resource key off of xml element
	 * @return name of task
	 */
	public String getTaskName()
	{
		return navMap.getWizardNode().getUIManager().getDisplayResource(task.searchAttributeList("reskey"));
	} //end getTaskName

	/**
	 * Returns the name attribute of this task.
	 * @return name of this task
	 */
	public String getName()
	{
		return task.searchAttributeList("name");
	}

	/**
	 * Returns the universal name of this task.
	 * @return universal name of this task.
	 */
	public String getUniqueName()
	{
	  return task.getUniqueName();
	}

	/**
	 * Returns all task steps belonging to this task.
	 *
	 * @return array of child task steps
	 */
	InsightWizardTaskStep[] getChildTaskSteps()
	{
		return (InsightWizardTaskStep[])childTaskSteps.toArray(new InsightWizardTaskStep[] {});
	} //end getChildTaskSteps

	/**
	 * Used internally to populate a collection with all taskstep children contained within this task.
	 *
	 * @param stepMap collection to be populated
	 */
	void populateStepMap(java.util.List stepMap)
	{
		// The map index is the entry before the first child. The caller is expected to have
		// already added this task or its marker to stepMap.
		mapIndex = stepMap.size() - 1;
		Iterator children = childTaskSteps.iterator();
		InsightWizardTaskStep child;
		while (children.hasNext())
		{
			child = (InsightWizardTaskStep) children.next();
			stepMap.add(child);
			child.populateStepMap(stepMap);
			// The count grows with every call and is never reset, so populating the map twice
			// doubles it.
			childStepMapCount++;
		} //end while
	} //end populateStepMap

	/**
	 * Returns the total number of children this tasks contains.
	 * Used for the navigation map internally, this value will be equivalent to the number of times
	 * this task and its sub-components appear in the step map.
	 *
	 * @return total number of child taskstep components
	 */
	public int getStepMapCount()
	{
		// The total is the number of steps plus every component under them, which is how many
		// entries populateStepMap added.
		int removeCount = childStepMapCount;
		Iterator children = childTaskSteps.iterator();
		InsightWizardTaskStep child;
		while (children.hasNext())
		{
			child = (InsightWizardTaskStep) children.next();
			removeCount += child.getStepMapChildCount();
		} //end while
		return removeCount;
	} //end getStepMapCount

	/**
	 * Terminates the this task and its children.
	 * 
	 * @throws InsightWizardException if an error occurs during termination.
	 */
	public void terminate() throws InsightWizardException
	{
		Iterator children = childTaskSteps.iterator();
		InsightWizardTaskStep child;
		while (children.hasNext())
		{
			child = (InsightWizardTaskStep) children.next();
			child.terminate();
		}
		childTaskSteps.clear();
		// After termination most methods throw a NullPointerException. Only isTerminated and a few
		// setters stay usable.
		childTaskSteps = null;
		task = null;
		navMap = null;
		this.isTerminated = true;
	}

	/**
	 * Returns true if this task has been terminated.
	 * @return true if this task has been terminated
	 */
	public boolean isTerminated()
	{
		  return this.isTerminated;
	}

	/**
	 * Returns the navigation map this task belongs to.
	 * @return navigation map this task belongs to.
	 */
	public InsightWizardNavigationMap getNavigationMap()
	{
		 return this.navMap;
	}

	public boolean preEventNotification(IWEventBase event)
	{
		return true;
	}

	public void postEventNotification(IWEventBase event, boolean delivered)
	{

	}

	/**
	 * Returns the parser tree element this task represents within the navigation map
	 * and parser tree.
	 */
	public ParserTreeElement getElement()
	{
		return this.task;
	}

	public boolean isNavMapTask()
	{
		return this.navMapTask;
	}

	public void setNavMapTask(boolean navMapTask)
	{
		this.navMapTask = navMapTask;
	}

} //end InsightWizardTask
