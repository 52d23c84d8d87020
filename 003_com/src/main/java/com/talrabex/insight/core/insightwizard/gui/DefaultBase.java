/*
 * Wraps one UI node element of the wizard and gives subclasses shared access to its parsed
 * attributes, its display and tooltip text, its view, controller and model adapters, and event
 * firing. The constructor casts the node to UINodeElement and reads the "id" attribute at once, so
 * the node must already carry its parser tree element. The peer fields stay null until
 * setPeerObjects copies them from the node. The event helpers instead ask the node's controller
 * adapter on every call, build an event, set its state and fire it, logging wizard exceptions
 * rather than rethrowing them. A static guard shared by all instances keeps refreshUI from nesting
 * or overlapping, and a lazily created table maps string keys to caller nodes.
 */
package com.talrabex.insight.core.insightwizard.gui;

import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.controller.DefaultController;
import com.talrabex.insight.core.insightwizard.gui.event.IWEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWMenuEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationItemEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWRefreshEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventConsts;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.iface.UINodeAccessor;
import com.talrabex.insight.core.insightwizard.gui.model.DefaultModel;
import com.talrabex.insight.core.insightwizard.gui.view.swing.BaseViewAdapter;
import com.talrabex.insight.core.util.CoreUtilities;

import java.util.HashMap;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public abstract class DefaultBase implements UINodeAccessor, EventConsts
{
	//--------------------------
	//-- this object's fields
	//--------------------------
	protected UINodeElement uiNode;
	/**
	 * Null until setParent is called; nothing in this class derives it from the node.
	 */
	protected	UINodeAccessor parent;

	//--------------------------
	//-- this object's attributes & fields
	//--------------------------
	protected	String nodeName;

	//--------------------------
	//-- this nodes peers
	//--------------------------
	protected BaseViewAdapter 			peerView;
	/**
	 * Like peerView, these stay null until setPeerObjects runs and are set back to null by
	 * terminate.
	 */
	protected DefaultController			peerController;
	protected DefaultModel					peerModel;

	//--------------------------
	//--  mapping between keys and their method callers
	//--------------------------
	protected HashMap	methodTable;


	//**************************
	//**		constructor
	//**************************

	public DefaultBase(UINode uiNode)
	{
		//--------------------------
		//-- initialize the ui node
		//--------------------------
		this.uiNode = (UINodeElement)uiNode;

		//--------------------------
		//-- get relevant attributes
		//--------------------------
		this.nodeName = getAttribute("id");
	}


	//**************************
	//**		terminate
	//**************************

	public void terminate()
		throws InsightWizardException
	{
		// Drops the references held by this object; afterwards any method that dereferences
		// uiNode, such as getAttribute or createEvent, throws NullPointerException. The method
		// table is not touched here.
		uiNode = null;
		parent = null;

		nodeName = null;

		peerView = null;
		peerController = null;
		peerModel = null;
	}


	/**
	 * Copies the three adapters from the node into the peer fields, casting each to its concrete
	 * type, so a node holding other adapter types fails here with ClassCastException. Call it
	 * before relying on getPeerView, getPeerController or getPeerModel, which only return these
	 * cached values.
	 */
	public void setPeerObjects()
	{
		this.peerView = (BaseViewAdapter)uiNode.getBaseViewAdapter();
		this.peerController = (DefaultController)uiNode.getBaseControllerAdapter();
		this.peerModel = (DefaultModel)uiNode.getBaseModelAdapter();
	}

	public BaseViewAdapter getPeerView()
		{ return peerView;	}

	public DefaultController getPeerController ()
		{ return peerController; }

	public DefaultModel getPeerModel()
		{ return peerModel; }


	//**************************
	//**		onActivate
	//**************************

	public void onActivate(IWEventBase event)
		throws InsightWizardException {}



	//**************************
	//**		onDeactivate
	//**************************

	public void onDeactivate(IWEventBase event)
		throws InsightWizardException {}



	//**************************
	//**		getUINode
	//**************************

	public UINode getUINode()
		{ return uiNode; }



	//**************************
	//**		getParent
	//**************************

	public UINodeAccessor getParent()
		{ return parent; }

	/**
	 * Passing null detaches the node from its parent as far as getParent is concerned.
	 */
	public void setParent(UINodeAccessor parent)
	{ this.parent = parent; }


	//**************************
	//**		showFileBrowser
	//**************************

	public String[] showFileBrowser(FileFilter fileFilter, boolean multiples)
		throws InsightWizardException
	{
		// Asks the node for its view adapter on each call instead of using peerView, so this works
		// even before setPeerObjects has run.
		return uiNode.getBaseViewAdapter().showFileBrowser( fileFilter, multiples );
	}



	//**************************
	//**		getDisplayText
	//**************************

	public String getDisplayText()
		{ return getDisplayText( getAttribute("reskey") ); }



	//**************************
	//**		getDisplayText
	//**************************

	public String getDisplayText(String resKey)
	{
		// A null key short-circuits to null, so neither the UI manager nor the node's own text is
		// consulted.
		if (resKey == null)
		{
			return null;
		}

		// The resource looked up by key wins; only when it is null does the text fall back to the
		// value of the node's parser element, and only that fallback text has its macro references
		// resolved through the static resource manager.
		String retText = uiNode.getUIManager().getDisplayResource(resKey);

		if (retText == null)
		{
			retText = uiNode.getParserTreeElement().getValue();

			if (retText != null)
			{
				retText = UIManager.getResourceManager().resolveMacroReferences(retText);
			}
		}

		return retText;
	}



	//**************************
	//**		getToolTipText
	//**************************

	public String getToolTipText()
	{
		String ttText;

		// The key comes from the "tooltip" attribute and is passed on as returned, with no null
		// check of its own.
		ttText = uiNode.getUIManager().getToolTipResource(getAttribute("tooltip"));

		// An empty resource is treated the same as a missing one, so callers only need to test for
		// null.
		if (ttText != null && !ttText.equals(""))
		{
			return ttText;
		}

		return null;
	}



	//**************************
	//**		createEvent
	//**************************

	public IWEventBase createEvent(int type, String action)
		throws InsightWizardException
	{
		// The type picks the event class the controller builds; the helpers below cast the result
		// to the matching event interface.
		return uiNode.getBaseControllerAdapter().createEvent(type, action);
	}



	//**************************
	//**		listenOnEvent
	//**************************

	public void listenOnEvent(String eventID, String method)
		throws InsightWizardException
	{
		uiNode.getBaseControllerAdapter().listenOnEvent(uiNode, eventID, method);
	}

	public void deregisterEvent(String eventID)
		throws InsightWizardException
	{
		// A null id is ignored silently rather than passed to the controller.
		if (eventID != null)
			uiNode.getBaseControllerAdapter().deregisterEvent(uiNode, eventID);
	}



	//**************************
	//**		logInfo
	//**************************

	public void logInfo(String msg)
		{ CoreUtilities.logInfo(msg); }



	//**************************
	//**		logWarning
	//**************************

	public void logWarning(String msg)
		{ CoreUtilities.logWarning(msg); }



	//**************************
	//**		logError
	//**************************

	public void logError(String msg)
		{ CoreUtilities.logError(msg); }



	//**************************
	//**		logHigh
	//**************************

	public void logHigh(String msg)
		{ CoreUtilities.logHigh(msg); }



	//**************************
	//**		logException
	//**************************

	public void logException(Throwable e)
		{ CoreUtilities.logException(e); }

	public void logException(String msg, Throwable e)
		{ CoreUtilities.logException(msg, e); }





	//**************************
	//**		fireNavigationEnableEvent
	//**************************

	protected void fireNavigationEnableEvent(boolean enabled)
	{ createAndFireEnableEvent("event_nav_enable", enabled); }



	//**************************
	//**		fireNextButtonEnableEvent
	//**************************

	protected void fireNextButtonEnableEvent(boolean enabled)
	{ createAndFireEnableEvent("event_btn_next", enabled); }



	//**************************
	//**		fireApplyButtonEnableEvent
	//**************************

	protected void fireApplyButtonEnableEvent(boolean enabled)
	{ createAndFireEnableEvent("event_btn_apply", enabled); }



	//**************************
	//**		fireBackButtonEnableEvent
	//**************************

	protected void fireBackButtonEnableEvent(boolean enabled)
	{ createAndFireEnableEvent("event_btn_prev", enabled); }



	//**************************
	//**		createAndFireEnableEvent
	//**************************

	protected void createAndFireEnableEvent(String eventID, boolean enabled)
	{
		// Wizard exceptions from creating or firing are logged and swallowed, so callers get no
		// signal of failure; a ClassCastException from an unexpected event class is not caught.
		try
		{
			IWEnableEvent ev = (IWEnableEvent)createEvent(IWEventType.ENABLE_EVENT, eventID);
			ev.setEnabledState(enabled);
			ev.fireEvent();
		}
		catch (InsightWizardException e)
		{
			logException("defaultbase", e);
		}
	}



	//**************************
	//**		createAndFireTaskEnableEvent
	//**************************

	protected void createAndFireTaskEnableEvent(String[] identifiers, boolean enabled)
	{
		try
		{
			// The one enabled flag applies to every identifier in the array, which is handed to
			// the event as its item list.
			IWNavigationItemEnableEvent nie = (IWNavigationItemEnableEvent)createEvent(IWEventType.NAVBAR_ENABLE_ITEM_EVENT, "event_navbar_item_enable");
			nie.setEnabledState(enabled);
			nie.setItemList(identifiers);
			nie.fireEvent();
		}
		catch (InsightWizardException e)
		{
			logException("defaultbase", e);
		}
	}



	//**************************
	//**		createAndFireVisibilityEvent
	//**************************

	protected void createAndFireVisibilityEvent(String eventID, boolean visible)
	{
		try
		{
			// Visibility travels as an ordinary ENABLE_EVENT: the visible flag is stored as the
			// enabled state, so listeners can tell it apart only by the event id.
			IWEnableEvent ev = (IWEnableEvent)createEvent(IWEventType.ENABLE_EVENT, eventID);
			ev.setEnabledState(visible);
			ev.fireEvent();
		}
		catch (InsightWizardException e)
		{
			logException("defaultbase", e);
		}
	}




	//**************************
	//**		refreshUI
	//**************************

	private static volatile IWRefreshEvent currentRefreshEvent = null;
	/**
	 * Static, like currentRefreshEvent, so at most one refresh is fired at a time across all
	 * nodes.
	 */
	private static final Object refreshLock			= new Object(); // single lock shared by all instances

	public void refreshUI()
	{
		// A non-null event means a refresh is already being fired. This includes a listener on the
		// same thread calling refreshUI again during fireEvent; since the lock is reentrant, that
		// inner call returns here or at the second test instead of recursing.
		if (currentRefreshEvent != null)		// cheaply take a quick look outside the lock
		{ return; }

		try
		{
			synchronized (refreshLock)
			{
				// Checked again under the lock because another thread may have started a refresh
				// between the first test and acquiring the lock.
				if(currentRefreshEvent != null)
				{ return; }

				try
				{
					currentRefreshEvent = (IWRefreshEvent)createEvent(IWEventType.REFRESH_EVENT, "event_refresh");
					currentRefreshEvent.fireEvent();
				}
				finally
				{
					// Reset in finally so that a failure in createEvent or fireEvent, including a
					// runtime exception, never leaves later refreshes blocked. Example: thread B
					// passes the first test just before thread A sets the field, then waits on the
					// lock; A clears the field on exit, and B then fires its own refresh.
					currentRefreshEvent = null;
				}
			}
		}
		catch (InsightWizardException e)
		{
			currentRefreshEvent = null;
			logException("defaultcontroller#refreshUI", e);
		}
	}



	//**************************
	//**		fireMenuEnableEvent
	//**************************

	protected void fireMenuEnableEvent(String menuEventID, boolean enabled)
		{ fireMenuEnableEvent( new String[] { menuEventID }, enabled ); }

	/**
	 * The list is copied into a String array; an element that is not a String makes toArray throw
	 * ArrayStoreException. All three overloads end in the array version below.
	 */
	protected void fireMenuEnableEvent(List menuEventIDs, boolean enabled)
		{ fireMenuEnableEvent( (String[])menuEventIDs.toArray(CoreConsts.EMPTY_STRING_ARRAY), enabled ); }

	protected void fireMenuEnableEvent(String[] menuEventIDs, boolean enabled)
	{
		try
		{
			IWMenuEnableEvent ev = (IWMenuEnableEvent)createEvent(IWEventType.MENU_ENABLE_EVENT, "event_menu_enable");
			ev.setEnabledState(enabled);
			ev.setItemList(menuEventIDs);
			ev.fireEvent();
		}
		catch (InsightWizardException e)
		{
			logException("defaultbase", e);
		}
	}






	//**************************
	//**		getAttribute
	//**************************

	public String getAttribute (String attribName)
		{ return uiNode.getParserTreeElement().searchAttributeList(attribName); }

	public String getAttribute (String attribName, String defValue)
		{ return uiNode.getParserTreeElement().searchAttributeList(attribName, defValue); }


	//**************************
	//**		getActivationCount
	//**************************

	public int getActivationCount()
	{ return getUINode().getActivationCount(); }


	//**************************
	//**		isActive
	//**************************

	public boolean isActive()
	{ return getUINode().isActive(); }


	//**************************
	//**		setMethodCaller
	//**************************
	public void setMethodCaller(String key, UINode methodCaller)
		throws InsightWizardException
	{
		// Created on first registration, so getMethodCaller on a node that never registered
		// anything throws instead of dereferencing a null table.
		if (methodTable == null)
		{
			methodTable = new HashMap();
		}

		// A key may hold only one caller at a time: registering a non-null caller for a present
		// key throws, while a null caller removes the key whether present or not. Example:
		// set("a", n1) stores n1, set("a", n2) then throws, set("a", null) removes it, and
		// set("a", n2) now succeeds.
		if ((methodTable.containsKey(key)) && (methodCaller != null) )
		{
			throw new InsightWizardException("logic error in caller method table - key: " + key);
		}
		else if (methodCaller == null)
		{
			methodTable.remove(key);
		}
		else
		{
			methodTable.put(key, methodCaller);
		}
	}

	//**************************
	//**		getMethodCaller
	//**************************
	public UINode getMethodCaller(String key)
		throws InsightWizardException
	{
		// A missing key throws instead of returning null; since setMethodCaller never stores null,
		// any entry found here is non-null.
		if ((methodTable != null) && (methodTable.containsKey(key)))
		{
			return (UINode)methodTable.get(key);
		}
		else
		{
			throw new InsightWizardException("logic error in caller method table - key: " + key);
		}
	}

}
