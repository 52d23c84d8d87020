package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.DefaultBase;
import com.talrabex.insight.core.insightwizard.gui.event.IWActionEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWActivationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWButtonEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWColorChangeEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWErrorNotificationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWEventHeader;
import com.talrabex.insight.core.insightwizard.gui.event.IWExitEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWFilePickEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWHyperlinkEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWKeyStrokeEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWMenuEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWMenuEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationItemEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWPrintPickEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWRefreshEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWTextFieldEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWValidationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventConsts;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseControllerAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseModelAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.Enableable;
import com.talrabex.insight.core.insightwizard.gui.iface.LateActivator;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.iface.Visible;
import com.talrabex.insight.core.insightwizard.gui.iface.WizardComponent;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.insightwizard.parser.BeanReference;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.Color;
import java.awt.Image;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

/**
 * A Controller which provides the basic event and method management associated with a task. <BR>
 *
 */
public class
	DefaultController extends DefaultBase implements BaseControllerAdapter, Enableable,
		WizardComponent, Visible, EventConsts
{
	/**
	 * Static, so every controller shares one event table; an event ID registered by one controller
	 * is seen and reused by all the others.
	 */
	protected static Hashtable eventMap = new Hashtable();

	/** It stores I/Os to get/set Methods i.e. Bean. */
	protected BeanReference bean;

	/**
	 * Cached result of isGraftedNode(). Once true it stays true and the parent chain is not asked
	 * again.
	 */
	protected boolean isGraftedNode = false;


	/**
	 * Array classes returned by getArgType when an argument is declared with array="true".
	 */
	private static final Class BOOL_ARRAY_TYPE = (new Boolean [0]).getClass();
	private static final Class BYTE_ARRAY_TYPE = (new Byte [0]).getClass();
	private static final Class CHAR_ARRAY_TYPE = (new Character [0]).getClass();
	private static final Class CLASS_ARRAY_TYPE = (new Class [0]).getClass();
	private static final Class COLOR_ARRAY_TYPE = (new Color[0]).getClass();
	private static final Class DOUBLE_ARRAY_TYPE = (new Double [0]).getClass();
	private static final Class FLOAT_ARRAY_TYPE = (new Float [0]).getClass();
	private static final Class IMAGE_ARRAY_TYPE = (new Image [0]).getClass();
	private static final Class INT_ARRAY_TYPE = (new Integer [0]).getClass();
	private static final Class LONG_ARRAY_TYPE = (new Long [0]).getClass();
	private static final Class STRING_ARRAY_TYPE = (new String [0]).getClass();
	private static final Class STRINGBUFF_ARRAY_TYPE = (new StringBuffer [0]).getClass();
	private static final Class UINODE_ARRAY_TYPE = (new UINode [0]).getClass();
	private static final Class LIST_ARRAY_TYPE = (new List [0]).getClass();
	private static final Class SELECTION_ARRAY_TYPE = (new SelectionItem [0]).getClass();

	// lazily resolved class references
	static Class iwEventBaseClass;
	static Class stringClass;
	static Class booleanClass;
	static Class byteClass;
	static Class characterClass;
	static Class classClass;
	static Class colorClass;
	static Class doubleClass;
	static Class floatClass;
	static Class imageClass;
	static Class integerClass;
	static Class longClass;
	static Class stringBufferClass;
	static Class uiNodeClass;
	static Class listClass;
	static Class selectionItemClass;


	/**
	 * The controller registers itself with its node, so the node can reach its controller as soon
	 * as it is constructed.
	 */
	public
		DefaultController(UINode uiNode)
	{
		super(uiNode);

		getUINode().setBaseControllerAdapter(this);
	}

	/**
	 * This method is to perform all the tasks required when DefatultController is going to destroyed.
	 */
	public void
		terminate() throws InsightWizardException
	{
		// free the memory
		bean = null;

		// deregister the events
		doDeregistrations();

		super.terminate();
	}


	/**
	 * Allows the controller to receive events via notification by the
	 * activated task handle.
	 * @param uiNode will receive the event notification
	 * @param eventID specifies event
	 * @throws InsightWizardException throw this exception if the specified method is not found
	 */
	public void
		listenOnEvent(UINode uiNode, String eventID, String method) throws InsightWizardException
	{
		// Creates the event header if it does not exist yet, so listening never fails for an
		// unknown event ID.
		IWEventHeader header = registerEvent(eventID);

		header.registerEventListener(uiNode.getBaseModelAdapter(), method);
	}


	/** Removes the node's model from the listeners of the given event. */
	public void
		deregisterEvent(UINode uiNode, String eventID) throws InsightWizardException
	{
		IWEventHeader header = searchEventHeader(eventID);

		if (header != null)
		{
			header.removeListener(uiNode.getBaseModelAdapter());
		}
	}

	/** Registers an event on an event header.
	 * @return the event header */
	public IWEventHeader
		registerEvent(String eventID)
	{
		IWEventHeader header = searchEventHeader(eventID);

		if (header != null)
		{
			return header;
		}

		header = new IWEventHeader(this, eventID);
		eventMap.put(eventID, header);

		return header;
	}

	/** Registers key actions on an event header. */
	public void
		registerKeyMap(ParserTreeElement keyMap) throws InsightWizardException
	{
		ListIterator keys = keyMap.getElementIterator();

		while (keys.hasNext())
		{
			ParserTreeElement action = (ParserTreeElement) keys.next();

			String keyCode = action.searchAttributeList("keycode");
			String method = action.searchAttributeList("method");
			String mask = action.searchAttributeList("mask");

			if (keyCode == null)
			{
				// A key action without a keycode stops registration of the whole key map; mask and
				// method may be absent.
				throw new InsightWizardException("invalid action specified");
			}

			registerKey(keyCode, mask, method);
		}
	}

	/**
	 * This method is used to register an event by a node.
	 * @param uiNode is the node which is register events.
	 * @param eventType is the event type of which event is about
	 * @param targetMethod is the specific method which is used against for the node.
	 * @throws InsightWizardException throw this exception if the specified method is not found
	 */
	private void
		registerEvent(UINode uiNode, String eventType, String targetMethod)
			throws InsightWizardException
	{
		try
		{
			IWEventHeader header = registerEvent(eventType);

			if (targetMethod != null)
			{
				// does this class provide the specified method?
				Class myClass = uiNode.getBaseModelAdapter().getClass();
				Method target = myClass.getMethod(targetMethod,
					(iwEventBaseClass == null) ?
						(iwEventBaseClass = classForName("com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase")) :
						iwEventBaseClass
				);

				// get the methods
				myClass.getMethods();

				header.registerEventListener(uiNode.getBaseModelAdapter(), target);
				logInfo("registerEvent: " + uiNode.getParserTreeElement().getElementId() + " event: " + eventType);
			}
		}
		catch (SecurityException e)
		{
			throw new InsightWizardException(e);
		}
		catch (NoSuchMethodException e)
		{
			throw new InsightWizardException(e);
		}
	}

	/** This will register a key stroke to the peerView.
	 * @see DefaultController#resolveMethod. */
	public void
		registerKey(String keyCode, String keyMask, String method) throws InsightWizardException
	{
		getPeerView().registerKey(keyCode, keyMask, resolveMethod(method));
	}

	/** Resolves the method name of a base controller/model pair.
	 * @return The resolved Method */
	private Method
		resolveMethod(String methodName) throws InsightWizardException
	{
		try
		{
			return getPeerModel().getClass().getMethod(
				methodName,
				(iwEventBaseClass == null) ?
					(iwEventBaseClass = classForName("com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase")) :
					iwEventBaseClass
			);
		}
		catch (Throwable e)
		{
			throw new InsightWizardException(e);
		}
	}


	/**
	 * Never returns null: a missing header is created and registered.
	 */
	public IWEventHeader
		getEventHeader(String eventID) throws InsightWizardException
	{
		return registerEvent(eventID);
	}

	/**
	 * Returns null for an unknown ID without creating anything; use this to test for an event
	 * without registering it.
	 */
	public IWEventHeader
		searchEventHeader(String eventID)
	{
		try
		{
			return (IWEventHeader) eventMap.get(eventID);
		}
		catch (NullPointerException e)
		{
			throw e;
		}
	}

	public void
		setVisible(boolean enabled)
	{
		((Visible) getPeerView()).setVisible(enabled);
	}

	public boolean
		isEventRegistered(String eventID)
	{
		return (searchEventHeader(eventID) != null);
	}

	/**
	 * The ID "event_nil" and any unlisted type both give the shared dummy event and register
	 * nothing.
	 */
	public IWEventBase
		createEvent(int type, String eventID) throws InsightWizardException
	{
		if (eventID.equals("event_nil"))
		{
			return IWEvent.DUMMY_IWEVENT;
		}

		switch (type)
		{
			case 1	: return new IWActionEvent(getEventHeader(eventID), eventID, uiNode);
			case 2 : return new IWKeyStrokeEvent(registerEvent(eventID), eventID, uiNode);
			case 3 : return new IWButtonEvent(getEventHeader(eventID), eventID, uiNode);
			case 4 : return new IWMenuEvent(getEventHeader(eventID), eventID, uiNode);
			case 5 : return new IWEnableEvent(getEventHeader(eventID), eventID, uiNode);
			case 6:
				return new IWTextFieldEvent(registerEvent(eventID), eventID, uiNode);
			case 7 :
				return new IWValidationEvent(getEventHeader(eventID), eventID, uiNode);
			case 8 :
				return new IWNavigationEvent(getEventHeader(eventID), eventID, uiNode);
			case 12 :
				return new IWExitEvent(getEventHeader(eventID), eventID, uiNode);
			case 13 :
				return new IWActivationEvent(getEventHeader(eventID), eventID, uiNode);
			case 15 :
				return new IWSelectEvent(getEventHeader(eventID), eventID, uiNode);
			case 16 :
				return new IWRefreshEvent(getEventHeader(eventID), eventID, uiNode);
			case 17 :
				return new IWHyperlinkEvent(getEventHeader(eventID), eventID, uiNode);
			case 18 :
				return new IWColorChangeEvent(getEventHeader(eventID), eventID, uiNode);
			case 20 :
				return new IWFilePickEvent(getEventHeader(eventID), eventID, uiNode);
			case 21 :
				return new IWMenuEnableEvent(getEventHeader(eventID), eventID, uiNode);
			case 22 :
				return new IWNavigationItemEnableEvent(getEventHeader(eventID), eventID, uiNode);
			case 23 :
				return new IWErrorNotificationEvent(getEventHeader(eventID), eventID, uiNode);
			case 24 :
				return new IWPrintPickEvent(getEventHeader(eventID), eventID, uiNode);
			default: return IWEvent.DUMMY_IWEVENT;
		}
	}

	protected boolean
		isGraftedNode()
	{
		// The node counts as grafted if it, or any controller above it, is a graft node. A node
		// with no parent keeps the cached value.
		if (parent != null && !isGraftedNode)
		{
			return isGraftedNode = getUINode().isGraftNode() || ((DefaultController) parent).isGraftedNode();
		}

		return isGraftedNode;
	}

	/** Sets the constructed state of a DefaultModel. */
	public void
		setConstructed(boolean isConstructed)
	{
		uiNode.getBaseModelAdapter().setConstructed(isConstructed);
	}

	/** Causes a DefaultModel and it's DefaultView to handle the adoption event. */
	public void
		onAdopt(IWEventBase event) throws InsightWizardException
	{
		// Notify the model of the Adopt as well
		getPeerModel().onAdopt(event);

		getPeerView().onAdopt(event);

		// The children's switch in distributeEventToChildren has no case for 19 or 5, so adopt and
		// enable stop at this controller.
		distributeEventToChildren(19, event);
	}

	public void
		onEnable(IWEventBase event) throws InsightWizardException
	{
		// Notify the model of the Enable as well
		getPeerModel().onEnable(event);

		getPeerView().onEnable(event);

		distributeEventToChildren(5, event);
	}

	public void
		onNext(IWEventBase event) throws InsightWizardException
	{
		// Notify the model of the Next as well
		getPeerModel().onNext(event);

		getPeerView().onNext(event);

		distributeEventToChildren(9, event);
	}

	public void
		onPrevious(IWEventBase event) throws InsightWizardException
	{
		// Notify the model of the Previous as well
		getPeerModel().onPrevious(event);

		getPeerView().onPrevious(event);

		distributeEventToChildren(10, event);
	}

	public void
		onCancel(IWEventBase event) throws InsightWizardException
	{
		// Notify the model of the Cancel as well
		getPeerModel().onCancel(event);

		getPeerView().onCancel(event);

		distributeEventToChildren(11, event);
	}

	public void
		onExit(IWEventBase event) throws InsightWizardException
	{
		// Notify the model of the Exit as well
		getPeerModel().onExit(event);

		getPeerView().onExit(event);

		distributeEventToChildren(12, event);
	}


	/**
	 * Initiates the activation phase.
	 */
	public void
		activateTaskTree(IWEventBase event) throws InsightWizardException
	{
		onActivate(event);
	}

	/** Causes the peerModel to handle the onActivate event for this controller
	 * and its children;
	 * also causes all registered events associated with this controller
	 * to be registered.  After the whole activation cascade
	 * the DefaultController will call the onLateActivate(IWEventBase) of
	 * any DefaultModels which implement the LateActivator interface.
	 */
	public void
		onActivate(IWEventBase event) throws InsightWizardException
	{
		// The late list exists only for the outermost call; nested controllers are reached through
		// the protected overload, so late activation runs once, after the whole tree is active.
		super.onActivate(event);

		// Hold all late LateActivators until the end of the onActivate event cycle
		List lateList = new ArrayList();

		// Start the cascade
		onActivate(lateList, event);

		Iterator iter = lateList.iterator();

		// Send the LateActivator and event off to get activated ;)
		while (iter.hasNext())
		{
			LateActivator activator = (LateActivator) iter.next();

			// Late activators run in the order they were added, which is post-order: children
			// before their parents.
			activator.onLateActivate(event);
		}

		lateList.clear();
	}


	/** Causes the peerModel and peerView to handle the onActivate event for this controller
	 * and its children;
	 * also causes all registered events associated with this controller
	 * to be registered.  Models implementing the LateActivator interface
	 * are collected in the given list.
	 */
	protected void
		onActivate(List lateList, IWEventBase event) throws InsightWizardException
	{
		BaseModelAdapter model = getPeerModel();
		BaseViewAdapter view = getPeerView();

		//-------- Start Activation Phase --------//

		createBeanReferences();

		doRegistrations();

		// now activate the node so that control flows can be added
		getUINode().activate();

		// Notify the model of this event
		model.onActivate(event);

		// Notify the view of this event
		view.onActivate(event);

		// Pass off the event to the children
		distributeEventToChildren(13, event, lateList);

		// Post the event notification on the model
		model.postEventNotification(event, true);

		// A LateActivator model is activated after the whole cascade
		if (model instanceof LateActivator)
		{
			// A model is added after its children, so deeper models get their late activation
			// first.
			lateList.add(model);
		}
	}

	protected BeanReference
		createBeanReferences()
	{
		// The bean is built only once per controller; later activations reuse it until terminate
		// clears it.
		if (bean == null)
		{
			// set the bindings defs
			bean = new BeanReference();
			// The getter is registered before the bean so that a bean element can overwrite an
			// explicit get/set binding.
			registerGetter();
			registerSetter();
			registerBean();
			registerInit();
		}

		return bean;
	}

	// called by onActivate to perform registrations of the task-event map
	private void
		doRegistrations() throws InsightWizardException
	{
		// get element itereator
		ListIterator iter = getUINode().getParserTreeElement().getElementIterator();

		while (iter.hasNext())
		{
			ParserTreeElement childElement = (ParserTreeElement) iter.next();

			// is it an Event Map definition?
			if (childElement.getLName().equals("eventmap") || childElement.getLName().equals("actionmap"))
			{
				registerEvents(uiNode, (ParserTreeElement)childElement);
			}
			else if (childElement.getLName().equals("keymap"))
			{
				registerKeyMap(childElement);
			}
		}
	}

	/** Builds a list of methods to invoke when the
	 * specified eventID is received.
	 * register on an eventID with a base controller adapter
	 * in question.
	 */
	public void
		registerEvents(UINode uiNode, ParserTreeElement eventMapNode) throws InsightWizardException
	{
		ListIterator events = eventMapNode.getElementIterator();

		while (events.hasNext())
		{
			ParserTreeElement action = (ParserTreeElement) events.next();

			String eventID = action.searchAttributeList("id");
			String method = action.searchAttributeList("method");

			if (eventID == null)
			{
				throw new InsightWizardException("invalid event specified");
			}

			// With a method, the model is registered as a listener by name; without one, only the
			// header is created.
			if (method != null)
			{
				listenOnEvent(uiNode, eventID, method);
			}
			else
			{
				registerEvent(uiNode, eventID, method);
			}
		}
	}


	/**
	 * Causes the peerView and peerModel associated with the DefaultController
	 * to handle the deactivation event.
	 */
	public void
		onDeactivate(IWEventBase event) throws InsightWizardException
	{
		// notify the modal of the event
		getPeerModel().onDeactivate(event);

		// Notify the view of the event
		getPeerView().onDeactivate(event);

		// allow the parser tree to deactivate the children
		getUINode().deActivate();

		// do deregistrations before pass off the event to children
		// deregister the eventmap definitions to prevent event deliver
		// to deactivated node's controllers.
		doDeregistrations();

		distributeEventToChildren(14, event);

		// Post the event notification on the model
		getPeerModel().postEventNotification(event, true);
	}


	// called by onDeactivate to perform deregistrations of the task-event map
	private void
		doDeregistrations() throws InsightWizardException
	{
		// get element itereator
		ListIterator iter = uiNode.getParserTreeElement().getElementIterator();

		while (iter.hasNext())
		{
			ParserTreeElement childElement = (ParserTreeElement) iter.next();

			// is it an Event Map definition?
			if (childElement.getLName().equals("eventmap") || childElement.getLName().equals("actionmap"))
			{
				deRegisterEvents(uiNode, (ParserTreeElement)childElement);
			}
		}
	}

	public void
		deRegisterEvents(UINode uiNode, ParserTreeElement eventMapNode) throws InsightWizardException
	{
		ListIterator events = eventMapNode.getElementIterator();

		while (events.hasNext())
		{
			ParserTreeElement eventID = (ParserTreeElement) events.next();
			deregisterEvent(uiNode, eventID.searchAttributeList("id"));
		}
	}

	protected void
		distributeEventToChildren(int eventType, IWEventBase event) throws InsightWizardException
	{
		distributeEventToChildren(eventType, event, null);
	}

	/** Event distribution mechanism.  Based on the eventType
	 * we will call the appropriate method in the child.
	 * @param eventType Valid event types listed out in IWEvent
	 * @param event the event
	 * @param obj used for objects of varying kinds during
	 * the distribution. (i.e. List in the case of activation)
	 */
	protected void
		distributeEventToChildren(int eventType, IWEventBase event, Object obj) throws InsightWizardException
	{
		BaseControllerAdapter[] children = uiNode.getChildBaseControllers();

		for (int ix = 0; ix < children.length; ix++)
		{
			DefaultController child = (DefaultController) children[ix];

			// The base implementation always returns true; subclasses can override it to skip a
			// child subtree.
			if (!child.canProcessEvents())
			{
				// skip out early on events that have no definitions to process!
				continue;
			}

			switch (eventType)
			{
				case 9: child.onNext(event); break;
				case 10: child.onPrevious(event); break;
				case 11: child.onCancel(event); break;
				case 12: child.onExit(event); break;
				// Only this branch uses obj, which must then be the late activator list.
				case 13:
					child.onActivate((List)obj, event);
					break;
				case 14:
					child.onDeactivate(event);
					break;
				default: break;
			}
		}
	}

	/** Returns true if this DefaultController has a setter method, false otherwise */
	public boolean
		hasSetterMethod()
	{
		return (bean != null && bean.getSetMethod() != null);
	}

	/** Returns true if this DefaultController has a getter method, false otherwise */
	public boolean
		hasGetterMethod()
	{
		return (bean != null && bean.getGetMethod() != null);
	}

	/** Returns true if this DefaultController has a init method, false otherwise */
	public boolean
		hasInitMethod()
	{
		return (bean != null && bean.getInitMethod() != null);
	}

	/** Invokes the setter method if one is bound */
	public void
		setViaSetterMethod(Object[] param) throws InsightWizardException
	{
		// Throws NullPointerException if it is called before createBeanReferences has run.
		if (bean.getSetMethod() != null)
		{
			invokeSetter(param);
		}
	}

	// This method registers the 'set' method if one is available
	private void
		registerSetter()
	{
		Iterator children = getUINode().getParserTreeElement().getChildren().iterator();

		while (children.hasNext())
		{
			// is it a 'Set' Definition?
			ParserTreeElement child = (ParserTreeElement) children.next();

			// Only the first "set" child is used; any others are ignored.
			if (child.getQName().equals("set"))
			{
				createSetter(child);
				// bind only the first valid 'set' definition
				break;
			}
		}
	}

	private void
		createSetter(ParserTreeElement setElement)
	{
		createSetter(setElement, setElement.searchAttributeList("target"));
	}

	private void
		createSetter(ParserTreeElement getElement, String parentID)
	{
		createSetter(getElement, parentID, getElement.searchAttributeList("method"), getMethodArgTypes(getElement));
	}

	private void
		createSetter(ParserTreeElement setElement, String parentID, String methodName, Class[] argArray)
	{
		createSetter(bean, setElement, parentID, methodName, argArray);
	}

	private void
		createSetter(BeanReference bean, ParserTreeElement setElement, String parentID, String methodName, Class[] argArray)
	{
		if (argArray == null)
		{
			argArray = new Class[0];
		}

		// try to see if we have the specified 'set' method
		String className = "";

		try
		{
			// If targetNode is null, className stays empty, and the next line throws a
			// NullPointerException that the catch below turns into a log entry.
			UINode targetNode = getUINode().searchParent(parentID);

			if (targetNode != null)
			{
				className = targetNode.getBaseModelAdapter().getClass().getName();
			}
			BaseModelAdapter target = targetNode.getBaseModelAdapter();

			// if yes store the information to bind the 'set' method
			bean.setSetMethod(locateMethod(target, setElement, methodName, argArray));
			if (bean.getSetMethod() != null)
			{
				bean.setSetElement(setElement);
				bean.setSetTarget(target);
			}
		}
		catch (Throwable e)
		{
			// should be reported as runtime error!
			logError("Set method not found: " + className + "#" + methodName);
		}
	}

	private void
		invokeSetter(Object[] params) throws InsightWizardException
	{
		invokeMethod(bean.getSetElement(), false, bean.getSetTarget(), bean.getSetMethod(), params);
	}

	// This method registers the 'bean' method if one is available
	private void
		registerBean()
	{
		boolean found = false;
		ParserTreeElement self = getUINode().getParserTreeElement();

		Iterator children = self.getChildren().iterator();

		// first look for a bean child element
		while (children.hasNext())
		{
			// is it a 'Bean' Definition?
			ParserTreeElement child = (ParserTreeElement) children.next();

			if (child.getQName().equals("bean"))
			{
				createBeanReference(child);
				found = true;
				// bind only the first valid 'bean' definition
				break;
			}
		}

		// if no bean child element, see if the current element has a value field
		if (!found)
		{
			// With no bean child, the element's own "value" attribute is used as the bean
			// reference.
			if (self.searchAttributeList("value") != null)
			{
				createBeanReference(self);
			}
		}
	}

	private void
		createBeanReference(ParserTreeElement beanElement)
	{
		String beanRef = beanElement.searchAttributeList("value");

		// Only values starting with "${" are treated as bean bindings; anything else is logged and
		// ignored.
		if (!beanRef.startsWith("${"))
		{
			logWarning("invalid bean reference encountered: " + beanRef);

			return;
		}
		createBeanReference(bean, beanElement, beanRef);
	}


	private void
		createBeanReference(BeanReference bean, ParserTreeElement beanElement, String beanRef)
	{
		// value="${beanname.bindingvar}"
		if (!beanRef.startsWith("${"))
		{
			logWarning("invalid bean reference encountered: " + beanRef);

			return;
		}

		// A value of the form "${name.attr}" is split at the last dot. For "${form.title}",
		// beanName is "form" and the method suffix is "Title", which gives getTitle, isTitle or
		// setTitle.
		int index = beanRef.lastIndexOf(".");

		String beanName = beanRef.substring(2, index).trim();
		// index + 2 skips the dot and the first attribute letter, which is upper-cased separately;
		// the final "}" is dropped by length() - 1.
		String beanAttributeEnd = beanRef.substring(index + 2, beanRef.length() - 1).trim();
		String beanAttributeStart = "" + beanRef.charAt(index + 1);
		beanAttributeStart = beanAttributeStart.toUpperCase();
		String beanMethod = beanAttributeStart + beanAttributeEnd;

		// look for the getter first
		createGetter(bean, beanElement, beanName, "get" + beanMethod);
		// A getter is looked up first as "get" + name, then as "is" + name for boolean-style
		// properties.
		if (bean.getGetMethod() == null)
		{
			createGetter(bean, beanElement, beanName, "is" + beanMethod);
		}

		// look for a setter
		if (bean.getGetMethod() != null)
		{
			// The setter is looked up first with the getter's return type, then with the default
			// setter argument class. No setter is looked up when there is no getter.
			createSetter(bean, beanElement, beanName, "set" + beanMethod, new Class[] { bean.getGetMethod().getReturnType() } );

			// This checks the controller's own bean field, not the bean parameter, so when bean is
			// a separate reference (see getBeanReference) the test reflects the wrong object.
			if (!hasSetterMethod())
			{
				createSetter(bean, beanElement, beanName, "set" + beanMethod, new Class[] { getSetterArgumentClass() } );
			}
		}

		if (bean.getGetMethod() == null && bean.getSetMethod() == null)
		{
			logWarning("invalid bean reference encountered: " + beanRef);
		}
	}


	/**
	 * create a BeanReference using the given beanRef.
	 */
	public BeanReference
		getBeanReference(String beanRef)
	{
		// Builds a separate BeanReference that is not stored in the controller.
		BeanReference bean = new BeanReference();

		createBeanReference(bean, uiNode.getParserTreeElement(), beanRef);

		return bean;
	}

	/**
	 * This returns just what we assume for the class for the setter method's argument.
	 * For example, how do i determine if the class will be of type String or StringBuffer?
	 */
	protected Class
		getSetterArgumentClass()
	{
		// Note: this is normally what we're going to return
		return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
	}

	public Object
		getViaInitMethod(Object[] params) throws InsightWizardException
	{
		Object retObj = null;

		// Returns null when there is no init method, the same as an init method that returns null.
		if (bean.getInitMethod() == null)
		{
			retObj = null;
		}
		else
		{
			retObj = invokeInit(params);
		}

		return retObj;
	}

	// This method registers the 'init' method if one is available
	private void
		registerInit()
	{
		Iterator children = getUINode().getParserTreeElement().getChildren().iterator();

		while (children.hasNext())
		{
			// is it a 'Init' Definition?
			ParserTreeElement child = (ParserTreeElement) children.next();
			if (child.getQName().equals("init"))
			{
				createInit(child);
				break;
			}
		}
	}

	private void
		createInit(ParserTreeElement initElement)
	{
		createInit(bean, initElement);
	}

	private void
		createInit(BeanReference bean, ParserTreeElement initElement)
	{
		try
		{
			// A missing target throws, and the catch logs the error and leaves init partly set.
			UINode targetNode = getUINode().searchParent(
				initElement.searchAttributeList("target")
			);
			bean.setInitElement(initElement);
			bean.setInitTarget(targetNode.getBaseModelAdapter());
			bean.setInitMethod(locateMethod(bean.getInitTarget(), bean.getInitElement()));
		}
		catch (Throwable e)
		{
			logError("Invalid reference to bean init method");
		}
	}

	private Object
		invokeInit(Object[] params) throws InsightWizardException
	{
		return invokeMethod(bean.getInitElement(), true, bean.getInitTarget(), bean.getInitMethod(), params);
	}

	/** Returns the Class object of the object class matching the String type name */
	private Class
		getArgType(String type, boolean isArray) throws InsightWizardException
	{
		if (type.equals("boolean"))
		{
			return (isArray) ? BOOL_ARRAY_TYPE :
				( (booleanClass == null) ? booleanClass = classForName("java.lang.Boolean") : booleanClass);
		}
		if (type.equals("byte"))
		{
			return (isArray) ? BYTE_ARRAY_TYPE :
				( (byteClass == null) ? byteClass = classForName("java.lang.Byte") : byteClass);
		}
		if (type.equals("char"))
		{
			return (isArray) ? CHAR_ARRAY_TYPE :
				( (characterClass == null) ? characterClass = classForName("java.lang.Character") : characterClass);
		}
		if (type.equals("class"))
		{
			return (isArray) ? CLASS_ARRAY_TYPE :
				( (classClass == null) ? classClass = classForName("java.lang.Class") : classClass);
		}
		if (type.equals("color"))
		{
			return (isArray) ? COLOR_ARRAY_TYPE :
				( (colorClass == null) ? colorClass = classForName("java.awt.Color") : colorClass);
		}
		if (type.equals("double"))
		{
			return (isArray) ? DOUBLE_ARRAY_TYPE :
				( (doubleClass == null) ? doubleClass = classForName("java.lang.Double") : doubleClass);
		}
		if (type.equals("float"))
		{
			return (isArray) ? FLOAT_ARRAY_TYPE :
				( (floatClass == null) ? floatClass = classForName("java.lang.Float") : floatClass);
		}
		if (type.equals("image"))
		{
			return (isArray) ? IMAGE_ARRAY_TYPE :
				( (imageClass == null) ? imageClass = classForName("java.awt.Image") : imageClass);
		}
		if (type.equals("int"))
		{
			return (isArray) ? INT_ARRAY_TYPE :
				( (integerClass == null) ? integerClass = classForName("java.lang.Integer") : integerClass);
		}
		if (type.equals("long"))
		{
			return (isArray) ? LONG_ARRAY_TYPE :
				( (longClass == null) ? longClass = classForName("java.lang.Long") : longClass);
		}
		if (type.equals("string"))
		{
			return (isArray) ? STRING_ARRAY_TYPE :
				( (stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass);
		}
		if (type.equals("strbuf"))
		{
			return (isArray) ? STRINGBUFF_ARRAY_TYPE :
				( (stringBufferClass == null) ? stringBufferClass = classForName("java.lang.StringBuffer") : stringBufferClass);
		}
		if (type.equals("uinode"))
		{
			return (isArray) ? UINODE_ARRAY_TYPE :
				( (uiNodeClass == null) ? uiNodeClass = classForName("com.talrabex.insight.core.insightwizard.gui.iface.UINode") : uiNodeClass);
		}
		if (type.equals("list"))
		{
			return (isArray) ? LIST_ARRAY_TYPE :
				( (listClass == null) ? listClass = classForName("java.util.List") : listClass);
		}
		if (type.equals("selection"))
		{
			return (isArray) ? SELECTION_ARRAY_TYPE :
				( (selectionItemClass == null) ? selectionItemClass = classForName("com.talrabex.insight.core.insightwizard.gui.util.SelectionItem") : selectionItemClass);
		}

		// argument class type not found
		throw new InsightWizardException("Invalid argument type specified: " + type);
	}

	private Object
		parseArgument(ParserTreeElement argElement) throws InsightWizardException, ClassNotFoundException
	{
		if (argElement.searchAttributeList("value") == null)
		{
			return null;
		}

		String  type = argElement.searchAttributeList("type");
		// Anything other than "true", ignoring case, including a missing attribute, means "not an
		// array".
		boolean isArray = new Boolean(argElement.searchAttributeList("array")).booleanValue();

		if (type.equals("boolean"))
		{
			return interpretBooleanArgument(argElement.searchAttributeList("value"), isArray);
		}
		if (type.equals("byte"))
		{
			return interpretByteArgument(argElement.searchAttributeList("value"), isArray);
		}
		if (type.equals("char"))
		{
			return interpretCharArgument(argElement.searchAttributeList("value"), isArray);
		}
		if (type.equals("class"))
		{
			return interpretClassArgument(argElement.searchAttributeList("value"), isArray);
		}
		if (type.equals("color"))
		{
			return interpretColorArgument(argElement.searchAttributeList("value"), isArray);
		}
		if (type.equals("double"))
		{
			return interpretDoubleArgument(argElement.searchAttributeList("value"), isArray);
		}
		if (type.equals("float"))
		{
			return interpretFloatArgument(argElement.searchAttributeList("value"), isArray);
		}
		if (type.equals("image"))
		{
			return interpretImageArgument(argElement.searchAttributeList("value"), isArray);
		}
		if (type.equals("int"))
		{
			return interpretIntArgument(argElement.searchAttributeList("value"), isArray);
		}
		if (type.equals("long"))
		{
			return interpretLongArgument(argElement.searchAttributeList("value"), isArray);
		}
		if (type.equals("string"))
		{
			return interpretStringArgument(argElement.searchAttributeList("value"), isArray);
		}
		if (type.equals("strbuf"))
		{
			return interpretStringbuffArgument(argElement.searchAttributeList("value"), isArray);
		}
		if (type.equals("uinode"))
		{
			return interpretUINodeArgument(argElement.searchAttributeList("value"), isArray);
		}
		// List values are always split on commas into SelectionItems; the array attribute is
		// ignored.
		if (type.equals("list"))
		{
			return interpretListArgument(argElement.searchAttributeList("value"));
		}
		if (type.equals("selection"))
		{
			return interpretSelectionArgument(argElement.searchAttributeList("value"), isArray);
		}
		// argument class type not found
		throw new InsightWizardException("Invalid argument type specified: " + type);
	}

	/**  Locates the method specified in the parser tree element this
	 * method is able to locate a given method based on the method name
	 * and the arguments that were specified with the method.  Failure
	 * to identify the method raises NoSuchMethodException. */
	protected Method
		locateMethod(BaseModelAdapter target, ParserTreeElement method) throws NoSuchMethodException, InsightWizardException
	{
		return locateMethod(target, method, method.searchAttributeList("method"));
	}

	protected Method
		locateMethod(BaseModelAdapter target, ParserTreeElement method, String methodName) throws NoSuchMethodException, InsightWizardException
	{
		return locateMethod(target, method, methodName, getMethodArgTypes(method));
	}


	protected Method
		locateMethod(BaseModelAdapter target, ParserTreeElement method, String methodName, Class[] argList) throws NoSuchMethodException, InsightWizardException
	{
		if (argList == null)
		{
			argList = new Class[0];
		}

		// Only public methods, including inherited ones, are found, and the argument types must
		// match exactly.
		return target.getClass().getMethod(methodName, argList);
	}

	/**
	 * Find the arg types for the given 'method' ParserTreeElement.
	 */
	protected Class[]
		getMethodArgTypes(ParserTreeElement method)
	{
		List children = method.getChildren();
		Class[] argList;

		argList = new Class[children.size()];

		try
		{
			for (int ix = 0; ix < argList.length; ix++)
			{
				ParserTreeElement child = (ParserTreeElement) children.get(ix);
				argList[ix] = getArgType(child.searchAttributeList("type"), new Boolean(child.searchAttributeList("array")).booleanValue() );
			}
		}
		catch (Exception e)
		{
			argList = new Class[0];
		}

		return argList;
	}

	private void
		dumpMethodList(Class target)
	{
		// get the methods
		Method methods [] = target.getMethods();

		// dump the list
		for (int ix = 0; ix < methods.length; ix++)
		{
			System.out.print("methods[" + ix + "]: " + methods[ix].getName() + "(");

			Class paramTypes[] = methods[ix].getParameterTypes();

			for (int iy = 0; iy < paramTypes.length; iy++)
			{
				System.out.print(paramTypes[iy].getName() + (((iy == (paramTypes.length - 1)) ? "" : ", ")));
			}

			System.out.println(")");
		}
	}

	public Object
		getViaGetterMethod(Object[] params) throws InsightWizardException
	{
		Object retObj = null;

		if (bean.getGetMethod() == null)
		{
			retObj = null;
		}
		else
		{
			retObj = invokeGetter(params);
		}

		return retObj;
	}

	// This method registers the 'get' method if one is available
	private void
		registerGetter()
	{
		Iterator children = getUINode().getParserTreeElement().getChildren().iterator();

		while (children.hasNext())
		{
			// is it a 'Get' Definition?
			ParserTreeElement child = (ParserTreeElement) children.next();
			if (child.getQName().equals("get"))
			{
				createGetter(child);
				// bind only the first valid 'Get' definition
				break;
			}
		}
	}

	private void
		createGetter(ParserTreeElement getElement)
	{
		createGetter(getElement, getElement.searchAttributeList("target"));
	}

	private void
		createGetter(ParserTreeElement getElement, String parentID)
	{
		createGetter(getElement, parentID, getElement.searchAttributeList("method"));
	}

	private void
		createGetter(ParserTreeElement getElement, String parentID, String getterName)
	{
		createGetter(bean, getElement, parentID, getterName);
	}

	private void
		createGetter(BeanReference bean, ParserTreeElement getElement, String parentID, String getterName)
	{
		// try to see if we have the specified 'get' method
		try
		{
			UINode targetNode = getUINode().searchParent(parentID);
			BaseModelAdapter target = targetNode.getBaseModelAdapter();

			// if yes store the information to bind the 'get' method
			bean.setGetMethod(locateMethod(target, getElement, getterName));
			if (bean.getGetMethod() != null)
			{
				bean.setGetElement(getElement);
				bean.setGetTarget(target);
			}
		}
		catch (Throwable e)
		{
			logError("invalid bean setter reference");
		}
	}

	private Object
		invokeGetter(Object[] params) throws InsightWizardException
	{
		return invokeMethod(bean.getGetElement(), true, bean.getGetTarget(), bean.getGetMethod(), params);
	}

	// Invokes a bound getter, setter or init method
	protected Object
		invokeMethod(ParserTreeElement element, boolean retValue, Object target, Method method, Object[] params) throws InsightWizardException
	{
		Object[] argList = new Object[0];

		try
		{
			List children = element.getChildren();
			boolean isXetterReference = element.getQName().equals("set") || element.getQName().equals("get");

			// Only "get" and "set" elements parse declared arguments; for an "init" or bean
			// element the caller's params are used as they are.
			if (isXetterReference  && (children.size() != 0))
			{
				// Sized to the larger of the declared argument list and the caller's parameters,
				// so neither side is cut short; for example, 3 declared arguments and 1 parameter
				// give 3 slots.
				argList = new Object[Math.max(children.size(), params.length)];
			}
			else
			{
				argList = new Object[params.length];
			}

			if (isXetterReference && (children.size() != 0))
			{
				// The loop starts at index 0, so every declared argument element is parsed;
				// argList has room for max(children, params) entries, so a
				// caller may supply more values than there are declared arguments.
				for (int ix = 0; ix < argList.length; ix ++)
				{
					// An argument element without a "value" attribute parses to null, which lets
					// the caller's parameter at the same index fill that slot.
					argList[ix] = parseArgument((ParserTreeElement) children.get(ix));

					if (argList[ix] == null && ix < params.length)
					{
						argList[ix] = params[ix];
					}
				}
			}
			else
			{
				// For init methods, or get/set elements with no arguments, the caller's array is
				// passed through as it is, so its length must match the target method exactly.
				argList = params;
			}

			// The target is told which node is calling for the duration of the call, and the
			// finally block clears it so a later call never sees a stale caller.
			if (target instanceof DefaultBase)
			{
				((DefaultBase) target).setMethodCaller(method.getName(), getUINode());
			}

			if (retValue)
			{
				return method.invoke(target, argList);
			}
			else
			{
				method.invoke(target, argList);

				return null;
			}
		}
		catch (InvocationTargetException ex)
		{
			logException("dfc", ex.getTargetException());
			throw new InsightWizardException(ex.getTargetException());
		}
		catch (IllegalArgumentException ex)
		{
			StringBuffer fmtBuff = new StringBuffer(
				"Method invocation error - argument mismatch" + CoreConsts.NL
			);
			fmtBuff.append("method: " + method + CoreConsts.NL);
			fmtBuff.append("target: " + target.getClass().getName() + CoreConsts.NL);
			fmtBuff.append("caller: " + getClass().getName() + CoreConsts.NL);
			fmtBuff.append("provided args: (");

			for (int ix = 0; ix < argList.length; ix++)
			{
				fmtBuff.append((argList[ix] == null ? "null" : argList[ix].getClass().getName()) + "[" + argList[ix] + "]");

				if (ix < argList.length - 1)
				{
					fmtBuff.append(",");
				}
				else
				{
					fmtBuff.append(")" + CoreConsts.NL);
				}
			}
			logWarning(fmtBuff.toString());
			// An argument mismatch is only logged, and the call returns null instead of throwing,
			// so callers cannot tell this from a method that returned null.
			return null;
		}
		catch (Throwable e)
		{
			// A wizard exception is rethrown as it is, with its stack trace refreshed; every other
			// failure is wrapped.
			if (e instanceof InsightWizardException)
				throw (InsightWizardException)e.fillInStackTrace();
			else
				throw new InsightWizardException(e);
		}
		finally
		{
			if (target instanceof DefaultBase)
			{
				((DefaultBase) target).setMethodCaller(method.getName(), null);
			}
		}
	}

	private Object
		interpretBooleanArgument(String arg, boolean isArray)
	{
		Object parsedArg = interpretStringArgument(arg, isArray);

		if (parsedArg == null)
		{
			return null;
		}
		else if (!isArray)
		{
			return new Boolean((String) parsedArg);
		}

		String[] stringArray = (String[])parsedArg;
		Boolean[] retBools = new Boolean[stringArray.length];

		for (int ix = 0; ix < retBools.length; ix++)
		{
			retBools[ix] = new Boolean(stringArray[ix]);
		}

		return retBools;
	}

	private Object
		interpretByteArgument(String arg, boolean isArray)
	{
		Object parsedArg = interpretStringArgument(arg, isArray);

		if (parsedArg == null)
		{
			return null;
		}
		else if (!isArray)
		{
			return new Byte((String) parsedArg);
		}

		String[] stringArray = (String[])parsedArg;
		Byte[] retBytes = new Byte[stringArray.length];

		for (int ix = 0; ix < retBytes.length; ix++)
		{
			retBytes[ix] = new Byte(stringArray[ix]);
		}

		return retBytes;
	}

	private Object
		interpretCharArgument(String arg, boolean isArray)
	{
		Object parsedArg = interpretStringArgument(arg, isArray);

		if (parsedArg == null)
		{
			return null;
		}
		else if (!isArray)
		{
			// Only the first character of the value is used.
			return new Character(((String) parsedArg).charAt(0));
		}

		// parsedArg is always a String[] here, so isSingleton is always false.
		boolean isSingleton =  (parsedArg instanceof String);
		Character[] retChars = new Character[isSingleton ? ((String) parsedArg).length() : ((String[])parsedArg).length];

		for (int ix = 0; ix < retChars.length; ix++)
		{
			retChars[ix] = new Character(isSingleton ? ((String) parsedArg).charAt(0) : ((String[])parsedArg)[ix].charAt(0));
		}

		return retChars;
	}

	private Object
		interpretClassArgument(String arg, boolean isArray) throws ClassNotFoundException
	{
		Object parsedArg = interpretStringArgument(arg, isArray);

		if (parsedArg == null)
		{
			return null;
		}
		else if (!isArray)
		{
			return Class.forName((String) parsedArg);
		}

		String[] stringArray = (String[])parsedArg;
		Class[] retClasses = new Class[stringArray.length];

		for (int ix = 0; ix < retClasses.length; ix++)
		{
			retClasses[ix] = Class.forName(((String[])parsedArg)[ix]);
		}

		return retClasses;
	}

	private Object
		interpretColorArgument(String arg, boolean isArray)
	{
		Object parsedArg = interpretStringArgument(arg, isArray);

		if (parsedArg == null)
		{
			return null;
		}
		else if (!isArray)
		{
			return InsightWizardUtils.decodeColor((String) parsedArg);
		}

		String[] stringArray = (String[])parsedArg;
		Color[] retColors = new Color[stringArray.length];

		for (int ix = 0; ix < retColors.length; ix++)
		{
			retColors[ix] = InsightWizardUtils.decodeColor(stringArray[ix]);
		}

		return retColors;
	}

	private Object
		interpretDoubleArgument(String arg, boolean isArray)
	{
		Object parsedArg = interpretStringArgument(arg, isArray);

		if (parsedArg == null)
		{
			return null;
		}
		else if (!isArray)
		{
			return new Double((String) parsedArg);
		}

		String[] stringArray = (String[])parsedArg;
		Double[] retDoubles = new Double[stringArray.length];

		for (int ix = 0; ix < retDoubles.length; ix++)
		{
			retDoubles[ix] = new Double(stringArray[ix]);
		}

		return retDoubles;
	}

	private Object
		interpretFloatArgument(String arg, boolean isArray)
	{
		Object parsedArg = interpretStringArgument(arg, isArray);

		if (parsedArg == null)
		{
			return null;
		}
		else if (!isArray)
		{
			return new Float((String) parsedArg);
		}

		String[] stringArray = (String[])parsedArg;
		Float[] retFloats = new Float[stringArray.length];

		for (int ix = 0; ix < retFloats.length; ix++)
		{
			retFloats[ix] = new Float(stringArray[ix]);
		}

		return retFloats;
	}

	private Object
		interpretImageArgument(String arg, boolean isArray)
	{
		Object parsedArg = interpretStringArgument(arg, isArray);

		if (parsedArg == null)
		{
			return null;
		}
		else if (!isArray)
		{
			// Image values are never loaded; a single image is null and an image array holds only
			// nulls.
			return null;
		}

		String[] stringArray = (String[])parsedArg;
		Image[] retImages = new Image[stringArray.length];

		for (int ix = 0; ix < retImages.length; ix++)
		{
			// need to reevaluate this interpretation??
			retImages[ix] = null;
		}

		return retImages;
	}

	private Object
		interpretIntArgument(String arg, boolean isArray)
	{
		Object parsedArg = interpretStringArgument(arg, isArray);

		if (parsedArg == null)
		{
			return null;
		}
		else if (!isArray)
		{
			return new Integer((String) parsedArg);
		}

		String[] stringArray = (String[])parsedArg;
		Integer[] retIntegers = new Integer[stringArray.length];

		for (int ix = 0; ix < retIntegers.length; ix++)
		{
			retIntegers[ix] = new Integer(stringArray[ix]);
		}

		return retIntegers;
	}

	private Object
		interpretLongArgument(String arg, boolean isArray)
	{
		Object parsedArg = interpretStringArgument(arg, isArray);

		if (parsedArg == null)
		{
			return null;
		}
		else if (!isArray)
		{
			return new Long((String) parsedArg);
		}

		String[] stringArray = (String[])parsedArg;
		Long[] retLongs = new Long[stringArray.length];

		for (int ix = 0; ix < retLongs.length; ix++)
		{
			retLongs[ix] = new Long(stringArray[ix]);
		}

		return retLongs;
	}

	private Object
		interpretStringArgument(String arg, boolean isArray)
	{
		if (arg == null || !isArray)
		{
			return arg;
		}

		// Comma-separated with no trimming, and empty tokens are skipped: "a,,b" gives two
		// elements, and " b" keeps its leading space.
		StringTokenizer t = new StringTokenizer(arg, ",");
		String[] retArray = new String[t.countTokens()];

		for (int ix = 0; ix < retArray.length; ix++)
		{
			retArray[ix] = t.nextToken();
		}

		return retArray;
	}

	private Object
		interpretStringbuffArgument(String arg, boolean isArray)
	{
		Object parsedArg = interpretStringArgument(arg, isArray);

		if (parsedArg == null)
		{
			return null;
		}
		else if (!isArray)
		{
			return new StringBuffer((String) parsedArg);
		}

		String[] stringArray = (String[])parsedArg;
		StringBuffer[] retStringBuffers = new StringBuffer[stringArray.length];

		for (int ix = 0; ix < retStringBuffers.length; ix++)
		{
			retStringBuffers[ix] = new StringBuffer(stringArray[ix]);
		}

		return retStringBuffers;
	}

	private Object
		interpretUINodeArgument(String arg, boolean isArray) throws InsightWizardException
	{
		Object parsedArg = interpretStringArgument(arg, isArray);

		if (parsedArg == null)
		{
			return null;
		}
		else if (!isArray)
		{
			// UINode arguments are resolved by searching the parent nodes; an ID that is not found
			// gives null.
			return getUINode().searchParent((String) parsedArg);
		}

		String[] stringArray = (String[])parsedArg;
		UINode[] retUINodes = new UINode[stringArray.length];

		for (int ix = 0; ix < retUINodes.length; ix++)
		{
			retUINodes[ix] = getUINode().searchParent(stringArray[ix]);
		}

		return retUINodes;
	}

	private Object
		interpretListArgument(String arg) throws InsightWizardException
	{
		String[] stringArray = (String[])interpretStringArgument(arg, true);

		if (stringArray == null)
		{
			return null;
		}

		List retList = new ArrayList();

		for (int ix = 0; ix < stringArray.length; ix ++)
		{
			// Each comma-separated entry becomes a SelectionItem, in order.
			retList.add(ix, new SelectionItem( stringArray[ix]) );
		}


		return retList;
	}


	private Object
		interpretSelectionArgument(String arg, boolean isArray) throws InsightWizardException
	{
		Object parsedArg = interpretStringArgument(arg, isArray);

		if (parsedArg == null)
		{
			return null;
		}
		else if (!isArray)
		{
			return new SelectionItem((String) parsedArg);
		}

		String[] stringArray = (String[])parsedArg;
		SelectionItem[] retSelections = new SelectionItem[stringArray.length];

		for (int ix = 0; ix < retSelections.length; ix++)
		{
			retSelections[ix] = new SelectionItem(stringArray[ix]);
		}

		return retSelections;
	}


	/**
	 * Passes the validity state up to the parent controller.
	 */
	public void
		setValid(boolean valid) throws InsightWizardException
	{
		((DefaultController) getParent()).setValid(valid);
	}

	public void
		enableEvent(String eventID) throws InsightWizardException
	{
		// Getting the header registers the event if needed, so enabling an unknown ID creates it.
		getEventHeader(eventID).setEnabled(true);
	}

	public void
		disableEvent(String eventID) throws InsightWizardException
	{
		getEventHeader(eventID).setEnabled(false);
	}

	public void
		setEnabled(boolean enabled)
	{
		((Enableable) getPeerView()).setEnabled(enabled);
	}

	public void
		setCursor(int cursorType)
	{
		getPeerView().setCursor(cursorType);
	}

	public boolean
		canProcessEvents()
	{
		return true;
	}

	// Resolves a class by name; a missing class is rethrown as NoClassDefFoundError.
	static Class
		classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Missing classes fail hard as an Error, not a checked exception, because these names
			// are expected to always be present.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
