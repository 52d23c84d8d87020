package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventController;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventSink;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseControllerAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.MutableBoolean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class controls the distribution of events to listeners,
 * it will notify all of it's listeners when it fires, as well
 * as notify the listeners about other actions occuring with 
 * the events.
 *
 */
public class IWEventHeader 
{


	//Variable declarations
	protected String eventID;
	/**
	 * Each element is itself a List of IWEventListener entries for one sink, grouped by the sink's
	 * hashCode.
	 */
	protected ArrayList listenerList;
	protected UINode  uiNode;
	/**
	 * Used both as the reentrancy flag and as the lock for it; its identity must not change.
	 */
	protected MutableBoolean busy;
	protected boolean enabled;
	/**
	 * Holds add and remove requests made while busy so the listener lists are not modified during
	 * iteration.
	 */
	protected ArrayList transactionList;
	/**
	 * Null until the first addEventController call.
	 */
	protected ArrayList controllerList;	
	
	
	/**
	 * Constructor for class.
	 * 
	 * @param	controller 	the object that this element is bound to
	 * @param 	evID		the ID of the event
	 */
	public IWEventHeader(BaseControllerAdapter controller, String evID)
	{ this(controller, evID, true); }

	public IWEventHeader(BaseControllerAdapter controller, String evID, boolean enabled)
	{
		this.enabled = enabled;
		eventID = evID;
		// controller must be non-null; the header keeps its node for the pre-delivery call in
		// notifyListeners.
		uiNode = controller.getUINode();
		busy = new MutableBoolean(false);
		listenerList = new ArrayList();
		transactionList = new ArrayList();
	}


	/**
	 * Notify the listeners of this event.
	 * 
	 */
	public synchronized void actionPerformed(IWEventBase event)
	{ notifyListeners(event); }
	
	
	/**
	 * Returns true if this header is "busy"
	 */
	public boolean isBusy() 
	{
		// Reads under the same lock that notifyListeners uses to set the flag.
		synchronized(busy)
		{ return busy.getValue(); }
	}


	/**
	 * Registers an event listener, the listener must be an instance of EventSink, and the
	 * targetMethod is a string containing the name that will be called to handle the event.
	 *
	 * @param listener The EventSink that will be used to handle this event and thus must be
	 *                 a class that implements EventSink.
	 * @param targetMethod The method that will be called to handle the event and must be a string.
	 *                     This method must be a public method and must take in an IWEventBase type.
	 */
	public void registerEventListener(EventSink listener, String targetMethod)
		throws InsightWizardException
	{
		Class listenerClass;
		Method target;
		
		try
		{
			listenerClass = listener.getClass();
			// The method must be public and take exactly one IWEventBase parameter, or this throws
			// NoSuchMethodException.
			target = listenerClass.getMethod(targetMethod, IWEventBase.class);
			registerEventListener(listener, target);
		} 
		catch(SecurityException se)
		{ throw new InsightWizardException(se); }
		catch(NoSuchMethodException nsme)
		{ throw new InsightWizardException(nsme); }
	}
	


	/**
	 * Setter method for variable listener.
	 *
	 * @param listener The listener for this event, or the object to notify when the event has occured.
	 */
	public void registerEventListener(EventSink listener, Method callbackMethod)
	{ scheduleAddToListenerList(new IWEventListener(listener, callbackMethod)); }
	
	
	/**
	 * If this Event handler is busy, the request is scheduled
	 * for a later time, just after the current listeners finish
	 * processing.
	 */
	protected void scheduleAddToListenerList(IWEventListener entry)
	{
		// Checking busy and choosing to queue happen under one lock, so a delivery cannot start
		// between them.
		synchronized(busy)
		{
			if (busy.getValue())	
				addTransaction(new IWTransaction(IWTransaction.ADD_TRANSACTION, entry));
			else
				addListenerMethod(entry);
		}
	}

	/**
	 * Getter method for variable uiNode.
	 *
	 * @return The node that is the creator of this event.
	 */
	public UINode getOriginatorNode()
	{ return uiNode; }
	
	
	/**
	 * Setter method for variable uiNode.
	 *
	 * @param uiNode Sets variable to encupsulate the information of the node that created this event.
	 */
	public void setOriginatorNode( UINode uiNode )
	{ this.uiNode = uiNode; }
	
	
	/**
	 * Returns a list of all the available event method entries that
	 * are for a particular event sink.
	 */
	public List getEventMethods(EventSink sink) 
	{
		List vv;
		
		synchronized(listenerList){
			for(Iterator i = listenerList.iterator() ; i.hasNext(); ) {
				// Sinks are matched by hashCode, not identity, so two sinks with equal hash codes
				// share a group.
				if (((IWEventListener)((List)(vv = (List)i.next())).get(0)).getListener().hashCode() == sink.hashCode()) 
					return vv;
			}
		}
		
		// No match returns a fresh empty list, so callers can iterate it without a null check.
		return new ArrayList();
	}
	
	
	/**
	 * Remove all instances of the provided EventSink and remove them
	 * from the list of objects that receive calls from this object
	 */
	public void removeListener(EventSink listener)
	{
		// Copies to an array first because removal may change the group list while it is being
		// walked.
		IWEventListener[] entries = (IWEventListener[])getEventMethods(listener).toArray(IWEventListener.EMPTY_LISTENER_ARRAY);

		for (int j = 0; j < entries.length; j++)
			scheduleRemoveFromListenerList(entries[j]);
	}
	
	
	/**
	 * Setter for removing a single listener method.
	 */
	public void removeEventListener(EventSink listener, Method callbackMethod)
	{ scheduleRemoveFromListenerList(new IWEventListener(listener, callbackMethod)); }
	

	/**
	 * If this Event handler is busy, the request is scheduled
	 * for a later time, just after the current listeners finish
	 * processing
	 */
	protected void scheduleRemoveFromListenerList(IWEventListener entry)
	{
		// While busy the removal is queued and applied by processTransactionList once delivery
		// ends.
		synchronized(busy){
			if (busy.getValue())	
				addTransaction(new IWTransaction(IWTransaction.DELETE_TRANSACTION, entry));
			else
				removeListenerMethod(entry);
		}
	}


	/**
	 * Delivers the event to all registered listeners. Returns false if this
	 * header is disabled or busy, or if a listener vetoed the event.
	 */
	public boolean notifyListeners(IWEventBase event)
	{ 
		Iterator i,j;
		List ll;
		boolean retEval;
		// A disabled header returns false without calling the pre or post hooks.
		if (!enabled)	return false;		
		
		uiNode.getBaseModelAdapter();
		
		// A nested or concurrent delivery on the same header is refused with false rather than run
		// again.
		synchronized(busy){
			if ( busy.getValue() ) 
				return false;
				
			busy.setValue(true);		
		}
			
		try {
		// Listeners are called only if no pre-event hook vetoed; the post hook still runs with the
		// result either way.
		if ((retEval = notifyPreEventNotification(event))){
			for(i = listenerList.iterator(); i.hasNext(); ) {
				for(j = ((ll= (List)i.next())).iterator(); j.hasNext(); ){
					IWEventListener minTarget = (IWEventListener)j.next();

					try{
						// Terminated sinks are queued for removal; since busy is set, the removal
						// waits for the transaction list.
						if(minTarget.listener.isTerminated())
							scheduleRemoveFromListenerList(minTarget);
						else
							minTarget.callBack.invoke(minTarget.listener, new Object[] {event});
					}
					catch(InvocationTargetException ie){
						CoreUtilities.logInfo("target: "+minTarget.getListener().getClass().getName()+" method: "+minTarget.getCallbackMethod().getName());
						CoreUtilities.logException("iwevent#notify", ie.getTargetException());
					}
					catch(Throwable ex){		
						CoreUtilities.logInfo("target: "+minTarget.getListener().getClass().getName()+" method: "+minTarget.getCallbackMethod().getName());
						CoreUtilities.logException("iwevent#notify", ex);
					}
				}
			}
		}
			
		notifyPostEventNotification(event, retEval);
		} finally {
		// Queued adds and removes are applied before busy is cleared, so none are lost or run
		// mid-iteration.
		processTransactionList();
		synchronized (busy) {busy.setValue(false); }
		}
		return retEval;
	}


	/**
	 * Process the transaction list.
	 */
	protected void processTransactionList()
	{
		// The size check is made outside the lock, which skips locking when nothing is queued.
		if(transactionList.size() > 0)
			synchronized(transactionList){

				for(Iterator i = transactionList.iterator(); i.hasNext(); ){
					IWTransaction trx = (IWTransaction)i.next();

					if(trx.type == IWTransaction.ADD_TRANSACTION)
						addListenerMethod(trx.iw);
					else
						removeListenerMethod(trx.iw);
				}

				transactionList.clear();
			}
	}

	/**
	 * Add to the transaction list;
	 */
	protected void addTransaction(IWTransaction transaction)
	{
		synchronized(transactionList){
			// transactionList is already set in the constructor, so this null check never creates
			// a new list here.
			if (transactionList == null)
				transactionList = new ArrayList();
			transactionList.add(transaction);
		}
	}



	/**
	 * Run this before event delivery and check for valid state.
	 */
	protected boolean notifyPreEventNotification(IWEventBase event)
	{
		Iterator i, j;
		List ll;
		boolean retEval = true;

		// The loop stops at the first group that vetoes; later groups get no pre-event call.
		for (i = listenerList.iterator(); i.hasNext() && retEval; ) {

			List removed = new ArrayList();
			
			for (j = (ll = (List)i.next()).iterator(); j.hasNext(); ){
				EventSink evTarget = ((IWEventListener)j.next()).getListener();

				// Terminated sinks are collected and removed from their group after the inner
				// loop, which avoids changing the list while iterating.
				if(evTarget.isTerminated())
					removed.add(evTarget);
				else if(!evTarget.preEventNotification(event))
					{ retEval = false; break; }	//stop if one fails, cancelling the event
			}
				
			// A group emptied here stays in listenerList as an empty list.
			if(removed.size() > 0)	
				ll.removeAll(removed);

		}
		
		return retEval;
	}


	/**
	 * 	Run just after an Event is delivered. eventWasDelivered
	 *  tells if the event was actually delivered, or if it was
	 *  supressed.
	 */
	protected void notifyPostEventNotification(IWEventBase event, boolean eventWasDelivered)
	{
		Iterator i, j;
		List ll;

		for (i = listenerList.iterator(); i.hasNext(); )
			for(j = ((ll = (List)i.next())).iterator(); j.hasNext(); ) 
				((IWEventListener)j.next()).getListener().postEventNotification(event,eventWasDelivered);
	}	
	
	
	/**
	 * Sets this event to discard or allow requests.
	 * If disabled it will not call it's listeners.
	 */
	public void setEnabled( boolean state ) 
	{ 
		this.enabled = state; 
		
		// Controllers are told about every change, even if the state is unchanged.
		if (controllerList != null)
		{
			Iterator it = controllerList.iterator();
			while (it.hasNext())
			{
				EventController ec = (EventController)it.next();
				if (state)
					ec.eventEnabled(this);
				else
					ec.eventDisabled(this);		
			}
		}
	}		


	public void addEventController( EventController p )
	{ 		
		// The list is created outside the lock, so two first calls at once may each create one.
		if ( controllerList == null )
			controllerList = new ArrayList();
			
		synchronized( controllerList )
		{ controllerList.add(p); }
	}
	
	public int getListenerCount()
	{ return listenerList.size(); }
	

	/**
	 * Add a listener method for the event handler.
	 * First check to see if this event method pair has
	 * already been added.
	 */
	protected void addListenerMethod(IWEventListener entry) 
	{	
		Iterator j;	
		Iterator i = listenerList.iterator(); 

		while(i.hasNext()){
			List ll = (List)i.next();
		
 			// Only the first entry is checked, since every entry in a group shares one sink hash.
 			if (((IWEventListener)ll.get(0)).getListener().hashCode() != entry.getListener().hashCode()) 
				continue;

			for(j = ll.iterator(); j.hasNext(); )
				if (((IWEventListener)j.next()).getCallbackMethod().hashCode() == entry.getCallbackMethod().hashCode())
					return; // match	
		
			ll.add(entry);
			return;
		}
		
		// First method for a new sink starts its own group.
		List methodList = new ArrayList();
		methodList.add(entry);
		listenerList.add(methodList);
	}

	/**
	 * Remove the listener method that is in the transaction.
	 */
	protected void removeListenerMethod(IWEventListener entry) 
	{		
		Iterator i = listenerList.iterator();
		Iterator j;
		
		while(i.hasNext()){
			List ll = (List)i.next();

 			if (((IWEventListener)ll.get(0)).getListener().hashCode() != entry.getListener().hashCode()) 
				continue;

			for(j = ll.iterator(); j.hasNext(); ){
				if (((IWEventListener)j.next()).getCallbackMethod().hashCode() == entry.getCallbackMethod().hashCode()) {
					j.remove();

					// An emptied group is dropped so later ll.get(0) calls never hit an empty
					// list.
					if(ll.size() == 0) 
						listenerList.remove(ll);

					return; // match	
				}
			}
		}

		return;	// no match
	}


	/**
	 * Small class used inside add/removeListenerList transactions.
	 */
	private class IWTransaction {

		static final int ADD_TRANSACTION = 0;
		static final int DELETE_TRANSACTION = 1;
		int type;
		IWEventListener iw;

		IWTransaction(int type, IWEventListener iw){
			this.type = type;
			this.iw = iw;
		}
	}
}
