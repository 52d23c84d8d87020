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
 * A class used by controllers to register and notify 
 * listeners, implementations of the EventSink interface,
 * when Events supported by the controller occur.
*/
public class IWEventHeader
{	
	protected String eventID;

	//A list of lists; each inner list holds the IWEventListener
	//entries (method callbacks) registered by a single listener.
	protected ArrayList listenerList;

	//The Node that originated the notification.
	protected UINode uiNode;

	//A flag indicating that the notification list is processing
	//event notifications.
	protected MutableBoolean busy;

	//A flag indicating if this event should fire.
	protected boolean enabled;

	/**
	 *  A list used to track additional/deletions to the listener list
	 * while notification is occuring. When notification is completed
	 *the listener list is updated with the contents of this list.
	*/
	protected ArrayList transactionList;

	protected ArrayList controllerList;

	/**
	 * A list change that is put off because notification is running; it is replayed in order by
	 * processTransactionList.
	 */
	private class IWTransaction
	{
		static final int ADD_TRANSACTION = 0;

		static final int DELETE_TRANSACTION = 1;

		int type;
		IWEventListener iw;

		IWTransaction(final int type,final IWEventListener iw)
		{
			this.type = type;
			this.iw = iw;
		}
	}


	public IWEventHeader(final BaseControllerAdapter controller,final String eventID)
	{
		this(controller,eventID, true);
	}


	public IWEventHeader(final BaseControllerAdapter controller,final String eventID, final boolean enabled)
	{
		this.enabled = enabled;
		this.eventID = eventID;
		// The controller must not be null; only its node is kept, not the controller.
		uiNode = controller.getUINode();
		busy = new MutableBoolean(false);
		listenerList = new ArrayList();
		transactionList = new ArrayList();
	}


	/**
	 * This method may be called by a controller when it wishes to
	 * notify listeners of an action event.
	 * <p>
	 * <b><i>NOTE<i></b1>: listeners perform actions on current thread; if longer operations
	 * are needed the implementor should handle the creation of a new thread and return
	 * ASAP.
	*/
	public synchronized void actionPerformed(final IWEventBase e)
	{
		// broadcast the event
		notifyListeners(e);
	}


	public boolean isBusy()
	{
		boolean value;
		synchronized(busy)
		{
			value = busy.getValue();
		}
		return value;
	}


	/**
	 * This method provides a mechanism for external objects to register for
	 * events coming from the controller to which this header is associated.
	 * @param listener - object to be notified if an event occurs
	 * @param targetMethod - name of the method that will be invoked when event occurs
	*/
	public void registerEventListener(final EventSink listener,
									final String targetMethod)
	throws InsightWizardException
	{
		try
		{
			final Class listenerClass = listener.getClass();
			// The callback must be public and take exactly one IWEventBase; reflection failures
			// are wrapped in InsightWizardException.
			final Method target = listenerClass.getMethod(targetMethod, new Class[] { IWEventBase.class });
			registerEventListener(listener, target);
		}
		catch (final SecurityException e)
		{
			throw new InsightWizardException(e);
		}
		catch (final NoSuchMethodException e)
		{
			throw new InsightWizardException(e);
		}
	}


	public void registerEventListener(final EventSink listener,
 									final Method callBack)
	{
		scheduleAddToListenerList(new IWEventListener(listener,callBack));
	}


	protected void scheduleAddToListenerList(final IWEventListener iw)
	{
		// Holding busy makes the busy check and the direct add one step with no gap, so a change
		// made during notification is queued instead of changing listenerList while it is being
		// iterated.
		synchronized(busy)
		{
			if (busy.getValue())
			{
				addTransaction(new IWTransaction(IWTransaction.ADD_TRANSACTION,iw));
			}
			else
			{
				addListenerMethod(iw);
			}
		}
	}


	public UINode getOriginatorNode()
	{
		return uiNode;
	}


	public void setOriginatorNode(final UINode node)
	{
		uiNode = node;
	}

	/**
	 * Gets the list of event methods associate with this listener.
	 * @param listener - The object to query for event methods.
	 * @return A List containing all the methods for a single event listener.
	*/
	public List getEventMethods(final EventSink listener)
	{
		synchronized(listenerList)
		{
			for (final Iterator listeners = listenerList.iterator();listeners.hasNext();)
			{
				final List test = (List)listeners.next();

				// A listener is matched by hashCode only, so two distinct sinks with equal hash
				// codes share one entry.
				if (((IWEventListener)test.get(0)).getListener().hashCode() == listener.hashCode())
				{
					return test;
				}
			}
		}

		// An unknown listener gets a new empty list, so removeListener then does nothing.
		return new ArrayList();
	}


	public void removeListener(final EventSink listener)
	{
		final List methods = getEventMethods(listener);
		// Copied to an array first so a direct removal, which changes this inner list, does not
		// break the loop.
		final IWEventListener array[] = (IWEventListener[])methods.toArray(IWEventListener.EMPTY_LISTENER_ARRAY);
		for (int ix = 0; ix < array.length; ix++)
		{
			scheduleRemoveFromListenerList(array[ix]);
		}
	}



	/**
	 * This method provides a mechanism for external objects to remove themselves
	 * from the event listener list.
	*/
	public void removeEventListener(final EventSink listener,
								  final Method callBack)
	{
		scheduleRemoveFromListenerList(new IWEventListener(listener, callBack));
	}


	protected void scheduleRemoveFromListenerList(final IWEventListener iw)
	{
		synchronized(busy)
		{
			if (busy.getValue())
			{
				addTransaction(new IWTransaction(IWTransaction.DELETE_TRANSACTION,iw));
			}
			else
			{
				removeListenerMethod(iw);
			}
		}
	}


	public boolean notifyListeners(final IWEventBase event)
	{
		boolean canProcess;

		//do notification
		if (!enabled)
		{//our state does not allow us to notify listeners
			return false;
		}

		// Has no effect on the result; it only fails early with NullPointerException when uiNode
		// is null.
		uiNode.getBaseModelAdapter();
		// Guards against re-entry. A nested or concurrent call made while notification runs
		// returns false and that event is lost, not queued.
		synchronized(busy)
		{
			if (busy.getValue())
			{
				//we are being called recursively; return immediately
				return false;
			}
			busy.setValue(true);
		}
		// Any listener can veto the event; the main callbacks are then skipped, but the post hooks
		// still run with false.
		try
		{
		canProcess = notifyPreEventNotification(event);
		if (canProcess)
		{
			for (final Iterator listeners = listenerList.iterator();listeners.hasNext();)
			{
				final List list = (List)listeners.next();
				for (final Iterator m = list.iterator();m.hasNext();)
				{
					final IWEventListener method = (IWEventListener)m.next();
					try
					{
						// A terminated listener is queued for removal, because busy is true here,
						// instead of being removed inside this loop.
						if (!method.listener.isTerminated())
						{
							method.callBack.invoke(method.listener,new Object[] {event});
						}
						else
						{
							//remove listener from list
							scheduleRemoveFromListenerList(method);
						}
					}
					catch (final java.lang.reflect.InvocationTargetException ex){
						CoreUtilities.logInfo("target: " + method.getListener().getClass().getName() + " method: " + method.getCallbackMethod().getName());
						CoreUtilities.logException("iwevent#notify", ex.getTargetException());
					}
					catch (final Throwable ex)
					{
						CoreUtilities.logInfo("target: " + method.getListener().getClass().getName() + " method: " + method.getCallbackMethod().getName());
						CoreUtilities.logException("iwevent#notify", ex);
					}
				}
			}
		}
		notifyPostEventNotification(event, canProcess);
		}
		finally
		{
		// Changes queued during the loop are applied while busy is still true, so nothing can
		// change the lists between the replay and the reset.
		processTransactionList();
		synchronized(busy)
		{
			busy.setValue(false);
		}
		}
		return canProcess;
	}


	protected void processTransactionList()
	{
		// The size is read without the lock, as a quick check that skips the lock when the list is
		// empty.
		if (transactionList.size() > 0)
		{
			synchronized(transactionList)
			{
				for (final Iterator iter = transactionList.iterator();iter.hasNext();)
				{
					final IWTransaction trans = (IWTransaction)iter.next();
					if (trans.type == IWTransaction.ADD_TRANSACTION)
					{
						addListenerMethod(trans.iw);
					}
					else
					{
						removeListenerMethod(trans.iw);
					}
				}
				transactionList.clear();
			}
		}
	}


	protected void addTransaction(final IWTransaction trans)
	{
		synchronized(transactionList)
		{
			if (transactionList == null)
			{
				transactionList = new ArrayList();
			}
			transactionList.add(trans);
		}
	}




	protected boolean notifyPreEventNotification(final IWEventBase event)
	{
		boolean retEval = true;

		// Stops at the first veto. The listener groups after it are neither asked nor cleared of
		// terminated entries.
		for (final Iterator listeners = listenerList.iterator();listeners.hasNext() && retEval;)
		{
			final List toRemove = new ArrayList();
			// Shadows the listenerList field; this is one listener's inner list.
			final List listenerList = (List)listeners.next();

			for (final Iterator m = listenerList.iterator();m.hasNext();)
			{
				final EventSink evTarget = ((IWEventListener)m.next()).getListener();
				if (evTarget.isTerminated())
				{
					// Terminated sinks are collected and removed after the loop so the iterator
					// stays valid; removeAll compares by equals.
					toRemove.add(evTarget);
				}
				else
				{
					if (!evTarget.preEventNotification(event))
					{
						retEval = false;
						break;
					}
				}
			}

			if (toRemove.size() > 0)
			{
				listenerList.removeAll(toRemove);
			}
		}
		return retEval;
	}



	protected void notifyPostEventNotification(final IWEventBase event, final boolean delivered)
	{
		// Post hooks run for every entry, terminated ones included, and an exception here
		// propagates to the caller after busy is reset.
		for (final Iterator listeners = listenerList.iterator();listeners.hasNext();)
		{
			final List list = (List)listeners.next();

			for (final Iterator m = list.iterator();m.hasNext();)
			{
				((IWEventListener)m.next()).getListener().postEventNotification(event, delivered);
			}
		}
	}



	/**
	 * This method allows the Event_Header to set an individual event enabled
	 * or disabled.
	*/
	public void setEnabled(final boolean enabled)
	{
		// The flag is set before controllers are told, so a controller that reads it sees the new
		// state.
		this.enabled = enabled;

		if (controllerList != null)
		{
			for (final Iterator iter = controllerList.iterator();iter.hasNext();)
			{
				final EventController controller = (EventController)iter.next();

				if (enabled)
				{
					controller.eventEnabled(this);
				}
				else
				{
					controller.eventDisabled(this);
				}
			}
		}
	}


	public void addEventController(final EventController controller)
	{
		// The list is created outside the lock, so two threads adding the first controller at once
		// can both create it.
		if (controllerList == null)
		{
			controllerList = new ArrayList();
		}

		synchronized(controllerList)
		{
			controllerList.add(controller);
		}
	}


	/**
	 * Counts distinct listeners, not registered methods.
	 */
	public int getListenerCount()
	{
		return listenerList.size();
	}


	/**
	 * Adds an method associated with a listener to the list of listeners.
	 * @param listener - An IWEventListener object containing the bound method and the object containing the method.
	*/
	protected void addListenerMethod(final IWEventListener listener)
	{
		for (final Iterator listeners = listenerList.iterator();listeners.hasNext();)
		{
			final List test = (List)listeners.next();

			// Check if the same listener has already been added
			if (((IWEventListener)test.get(0)).getListener().hashCode() == listener.getListener().hashCode())
			{

				// If so, make sure that the same method has not already been
				//added, if not, then add this method.
				// Adding this method means adding an IWEventListener to
				// the list containing the listeners method.
				for (final Iterator m = test.iterator();m.hasNext();)
				{
					final IWEventListener method = (IWEventListener)m.next();

					// Methods are matched by hashCode, which is based only on the declaring class
					// and method name, so overloads count as duplicates.
					if (method.getCallbackMethod().hashCode() == listener.getCallbackMethod().hashCode())
					{
						return;
					}
				}

				test.add(listener);
				return;
			}
		}

		// Adding new listener to the list of listeners
		final List listenerMethods = new ArrayList();
		listenerMethods.add(listener);
		listenerList.add(listenerMethods);
	}


	/**
	 * Removes an method associated with a listener from the list of listeners.
	 * @param listener - An IWEventListener object containing the bound method and the object containing the method.
	*/
	protected void removeListenerMethod(final IWEventListener listener)
	{
		for (final Iterator listeners = listenerList.iterator();listeners.hasNext();)
		{
			final List test = (List)listeners.next();

			if (((IWEventListener)test.get(0)).getListener().hashCode() == listener.getListener().hashCode())
			{ // This is the listener, now does it contain the method.

				for (final Iterator m = test.iterator();m.hasNext();)
				{
					final IWEventListener method = (IWEventListener)m.next();

					if (method.getCallbackMethod().hashCode() == listener.getCallbackMethod().hashCode())
					{
						//remove the method reference from the list
						m.remove();

						//test if the listenerList is empty; if it is the remove it
						if (test.size() == 0)
						{
							listenerList.remove(test);
						}
						return;
					}
				}
			}
		}
	}
}
