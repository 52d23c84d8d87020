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
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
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
 * UI Node that has view and/or model. Basic functionality for all controller
 * tasks. Includes setter, getter, init, enable, disable, validate etc.
 */
public class DefaultController extends DefaultBase
        implements BaseControllerAdapter, Enableable, WizardComponent,
                Visible, EventConsts {
    
    /**
     * Static, so one table is shared by every controller: an event ID registered by any node
     * yields the same header for all nodes, and it stays until removed here.
     */
    protected static Hashtable eventMap = new Hashtable();

    protected BeanReference bean;
    protected boolean isGraftedNode = false;
    
    /** constructs a DefaultController */
    public DefaultController(UINode uiNode) {
        super(uiNode);
        // Links the node back to this controller so the node can reach it as its controller
        // adapter.
        getUINode().setBaseControllerAdapter(this);
    }
    
    /* make this node eligible for garbage collection */
    public void terminate() throws InsightWizardException {
        // Drops the bean reference before deregistering, so the has*Method checks report false
        // from here on.
        bean = null;
        doDeregistrations();
        super.terminate();
    }

    /**
     * Register a listener for a given event. Invokes the specifed method
     * in the model of the given node upon receipt of the event.
     * @param parent UINode whose model listens for the event.
     * @param eventID Event to listen for.
     * @param method Method to be invoked upon capture of event.
     */
    public void listenOnEvent(UINode parent, String eventID, String method)
            throws InsightWizardException {
        // look in own event map
        IWEventHeader header = registerEvent(eventID);
        
        // register listener
        header.registerEventListener(parent.getBaseModelAdapter(), method);
    }
    
    /** Remove a parent from listening to a given event on this controller. 
     * @param parent UINode whose model is to be removed from invocation list
     * @param eventID Event that is no longer of interest
     */
    public void deregisterEvent(UINode parent, String eventID)
            throws InsightWizardException {
        // look in own event map
        IWEventHeader header = searchEventHeader(eventID);
        
        // An ID with no header is ignored, so deregistering twice or deregistering an unknown
        // event is harmless.
        if (header != null) // remove through event header
            header.removeListener(parent.getBaseModelAdapter());
    }
    
    /** Register an event handler for this controller.
     * @param eventID - the event to listen to in the event map.
     * @return - IWEventHeader to listen on.
     */
    public IWEventHeader registerEvent(String eventID) {
        // look in own event map
        IWEventHeader header = searchEventHeader(eventID);
        
        // Registration is idempotent: a second call with the same ID returns the existing header
        // instead of replacing it, so listeners already on it are kept.
        if (header != null) return header;
        
        // create and register new header in own event map
        header = new IWEventHeader(this, eventID);
        eventMap.put(eventID, header);
        return header;
    }

    public void registerKeyMap(ParserTreeElement keyMap)
            throws InsightWizardException {
        // assumes that keyMapNode points at "/keymap"
        ListIterator keys = keyMap.getElementIterator();
        // crawl through "registerKey" actions
        while (keys.hasNext()) {
            ParserTreeElement action = (ParserTreeElement) keys.next();
            // register key in map
            String keyCode = action.searchAttributeList("keycode");
            String method = action.searchAttributeList("method");
            String mask = action.searchAttributeList("mask");
            
            // Only keycode is mandatory; a missing mask or method is passed on as null.
            if (keyCode == null) throw
                new InsightWizardException("invalid action specified");
                
            // do registration
            registerKey(keyCode, mask, method);
        }
    }

    /**
     * With a null targetMethod this only makes sure a header exists for the event; no listener is
     * attached.
     */
    private void registerEvent(UINode uiNode,
            String eventType, String targetMethod)
            throws InsightWizardException {
        try {
            IWEventHeader header = registerEvent(eventType);
            if (targetMethod != null) { //register within parent
                Class myClass = uiNode.getBaseModelAdapter().getClass();
                // The model method must take exactly one IWEventBase parameter, or
                // NoSuchMethodException is wrapped and thrown.
                Method target = myClass.getMethod(targetMethod,
                    new Class[] { IWEventBase.class });
                myClass.getMethods();
                // register listener
                header.registerEventListener(uiNode.getBaseModelAdapter(), target);
                logInfo("registerEvent: " + uiNode.getParserTreeElement().getElementId()
                    + " event: " + eventType);
            }
        } catch (SecurityException e) {
            throw new InsightWizardException(e);
        } catch (NoSuchMethodException e) {
            throw new InsightWizardException(e);
        }

    }
    
    // standard interface method

    public void registerKey(String keyCode,
            String keyMask,
            String method)
            throws InsightWizardException {
        // The method name is resolved against this node's own model, not a parent's.
        getPeerView().registerKey(keyCode, keyMask, resolveMethod(method));
    }

    private Method resolveMethod(String methodName)
            throws InsightWizardException {
        try {
            return getPeerModel().getClass().getMethod(methodName,
                new Class[] {IWEventBase.class} );
        } catch (Throwable e) {
            throw new InsightWizardException(e);
        }

    }
    
    /** get the EventHeader for a given eventID, this header is automatically
     * created and registered in the event map of this parent if one does not
     * alread exisit.
     * @param eventID the requested events id
     * @return IWEventHeader the event header for the given event
     */
    public IWEventHeader getEventHeader(String eventID)
            throws InsightWizardException {
        // Same as registerEvent: never returns null, and creates the header on first use.
        return registerEvent(eventID);
    }
    
    /** Searches the events map for the specified eventID 
     * @param eventID the requested event
     * @return IWEventHeader or null if not found
     */
    public IWEventHeader searchEventHeader(String eventID) {
        try {
            return (IWEventHeader) eventMap.get(eventID);
        } catch (NullPointerException e) {
            throw e;
        }
    }

    /**
     * set visibility
     *
     * @param enabled - visible or invisible
     */
    public void setVisible(boolean enabled) {
        ((Visible)getPeerView()).setVisible(enabled);
    }
    
    /**
     * Checks for existance of an event type in the event table.
     */
    public boolean isEventRegistered(String eventID) {
        return (searchEventHeader(eventID)==null) ? false : true;
    }
    
    /** Creates an event for this controller based on the type parameter.
     * @param type - the type of event to create
     * @param eventID - the definition ID for this event
     * @return IWEventBase - an associated event instance of the given type
     */
    public IWEventBase createEvent(int type, String eventID)
            throws InsightWizardException {
        // The "event_nil" ID short-circuits before the type is looked at, so no header is created
        // for it.
        if (eventID.equals("event_nil"))
            return IWEvent.DUMMY_IWEVENT;
        // Types 9, 10, 11, 14 and 19 have no case and, like any unknown type, yield the shared
        // dummy event; types 2 and 6 use registerEvent, which behaves the same as getEventHeader.
        switch (type)
        {
            case IWEventType.ACTION_EVENT:{
                return new IWActionEvent(getEventHeader(eventID), eventID, uiNode);
            }
            case IWEventType.KEYSTROKE_EVENT:{
                return new IWKeyStrokeEvent(registerEvent(eventID), eventID, uiNode);
            }
            case IWEventType.BUTTON_EVENT:{
                return new IWButtonEvent(getEventHeader(eventID), eventID, uiNode);
            }
            case IWEventType.MENU_EVENT:{
                return new IWMenuEvent(getEventHeader(eventID), eventID, uiNode);
            }
            case IWEventType.ENABLE_EVENT:{
                return new IWEnableEvent(getEventHeader(eventID), eventID, uiNode);
            }
            case IWEventType.TEXTFIELD_EVENT:{
                return new IWTextFieldEvent(registerEvent(eventID), eventID, uiNode);
            }
            case IWEventType.VALIDATION_EVENT:{
                return new IWValidationEvent(getEventHeader(eventID), eventID, uiNode);
            }
            case IWEventType.NAVIGATION_EVENT:{
                return new IWNavigationEvent(getEventHeader(eventID), eventID, uiNode);
            }
            case IWEventType.EXIT_EVENT:{
                return new IWExitEvent(getEventHeader(eventID), eventID, uiNode);
            }
            case IWEventType.ACTIVATE_EVENT:{
                return new IWActivationEvent(getEventHeader(eventID), eventID, uiNode);
            }
            case IWEventType.SELECT_EVENT:{
                return new IWSelectEvent(getEventHeader(eventID), eventID, uiNode);
            }
            case IWEventType.REFRESH_EVENT:{
                return new IWRefreshEvent(getEventHeader(eventID), eventID, uiNode);
            }
            case IWEventType.HTML_LINK: {
                return new IWHyperlinkEvent(getEventHeader(eventID), eventID, uiNode);
            }
            case IWEventType.COLOR_CHANGE: {
                return new IWColorChangeEvent(getEventHeader(eventID), eventID, uiNode);
            }
            case IWEventType.FILE_PICK_EVENT: {
                return new IWFilePickEvent(getEventHeader(eventID), eventID, uiNode);
            }
            case IWEventType.MENU_ENABLE_EVENT: {
                return new IWMenuEnableEvent(getEventHeader(eventID), eventID, uiNode);
            }
            case IWEventType.NAVBAR_ENABLE_ITEM_EVENT: {
                return new IWNavigationItemEnableEvent(getEventHeader(eventID), eventID, uiNode);
            }
            case IWEventType.ERROR_NOTIFICATION_EVENT: {
                return new IWErrorNotificationEvent(getEventHeader(eventID), eventID, uiNode);
            }
            case 24: {
                return new IWPrintPickEvent(getEventHeader(eventID), eventID, uiNode);
            }
            default: {
                return IWEvent.DUMMY_IWEVENT;
            }
        }
    }

    
    protected boolean isGraftedNode() {
        // A true result is cached in the field, so once a node is found grafted it stays grafted;
        // a false result is recomputed on each call, and a root with no parent keeps whatever the
        // field holds.
        if ((parent == null) || isGraftedNode) return isGraftedNode;
        
        // A node counts as grafted if it or any ancestor is a graft node; the parent is assumed to
        // be a DefaultController.
        return isGraftedNode = getUINode().isGraftNode()
                || ((DefaultController)parent).isGraftedNode();
    }
    
    /**
     * Set a flag in the model to indicate whether the required fields
     * in this controller's subtree are complete.
     * @param isConstructed a flag to indicate whether the required fields
     * on this controller's sub-tree are complete.
     */
    public void setConstructed(boolean isConstructed) {
        uiNode.getBaseModelAdapter().setConstructed(isConstructed);
    }

    /**
     * call the onAdopt of the model and view for this controller
     * @param event carries action the action event
     */
    public void onAdopt(IWEventBase event) throws InsightWizardException {
        getPeerModel().onAdopt(event);
        getPeerView().onAdopt(event);
        // The event types passed to children here and in onEnable (19 and 5) have no case in
        // distributeEventToChildren, so children do not receive these calls.
        distributeEventToChildren(IWEventType.ADOPT_EVENT, event);
    }
    
    /**
     * call the onEnable of the model and view for this controller
     * @param event carries action the action event
     */
    public void onEnable(IWEventBase event) throws InsightWizardException {
        getPeerModel().onEnable(event);
        getPeerView().onEnable(event);
        distributeEventToChildren(IWEventType.ENABLE_EVENT, event);
    }
    
    /**
     * call the onNext of the model and view for this controller
     * @param event carries event carries action the action event
     */
    public void onNext(IWEventBase event) throws InsightWizardException {
        getPeerModel().onNext(event);
        getPeerView().onNext(event);
        distributeEventToChildren(IWEventType.NEXT_EVENT, event);
    }
    
    /**
     * call the onPrevious of the model and view for this controller
     * @param event carries action the action event
     */
    public void onPrevious(IWEventBase event) throws InsightWizardException {
        getPeerModel().onPrevious(event);
        getPeerView().onPrevious(event);
        distributeEventToChildren(IWEventType.PREV_EVENT, event);
    }
    
    /**
     * call the onCancel of the model and view for this controller
     * @param event carries action the action event
     */
    public void onCancel(IWEventBase event) throws InsightWizardException {
        getPeerModel().onCancel(event);
        getPeerView().onCancel(event);
        distributeEventToChildren(IWEventType.CANCEL_EVENT, event);
    }
    
    /**
     * call the onExit of the model and view for this controller
     * @param event carries action the action event
     */
    public void onExit(IWEventBase event) throws InsightWizardException {
        getPeerModel().onExit(event);
        getPeerView().onExit(event);
        distributeEventToChildren(IWEventType.EXIT_EVENT, event);
    }
    
    /**
     * Entry point for activating a whole subtree, including the late-activation pass.
     */
    public void activateTaskTree(IWEventBase event)
    		throws InsightWizardException {
		onActivate(event);
	}
	
    /**
     * call the activate of the model and view for this controller
     * @param event carries action the action event
     */
    public void onActivate(IWEventBase event)
			throws InsightWizardException {
        // The public overload owns the late list: it is filled by the whole subtree first, and
        // only then are onLateActivate calls made, so every late activator sees a fully activated
        // tree.
        super.onActivate(event);
        List lateList = new ArrayList();
        onActivate(lateList, event);
		Iterator iter = lateList.iterator();
		while (iter.hasNext()) {
			// Children's models are added before their parent's, so late activation runs
			// bottom-up.
			LateActivator activator = (LateActivator) iter.next();
			activator.onLateActivate(event);
		}
		lateList.clear();
    }
	
    protected void onActivate(List lateList, IWEventBase event)
    		throws InsightWizardException {
        BaseModelAdapter model = getPeerModel();
        BaseViewAdapter view = getPeerView();
        // Bean references must exist before the model and view run onActivate, since their
        // handlers may use the getter, setter or init methods; the bean is built only once, on
        // first activation.
        createBeanReferences();
        // Event and key registrations happen before the node is activated so that events fired
        // during activation already have listeners.
        doRegistrations();
        getUINode().activate();
        model.onActivate(event);
        view.onActivate(event);
        // The shared late list is handed down so descendants add to the same list instead of
        // running their own late pass.
        distributeEventToChildren(IWEventType.ACTIVATE_EVENT,
				event, lateList);
		// Posted only after the children have activated.
		model.postEventNotification(event, true);
		// Added after the children, giving the bottom-up order used by the late pass.
		if (model instanceof LateActivator) {
			lateList.add(model);
		}
    }
    
    protected BeanReference createBeanReferences() {
        // Guarded so repeated activations keep the first resolved methods; order matters because
        // registerBean may overwrite the getter and setter found by registerGetter and
        // registerSetter.
        if (bean == null) {
            bean = new BeanReference();
            registerGetter();
            registerSetter();
            registerBean();
            registerInit();
        }
        return bean;
    }

    private void doRegistrations() throws InsightWizardException {
        ListIterator iter = getUINode().getParserTreeElement().getElementIterator();
        
        while (iter.hasNext()) {
            ParserTreeElement childElement = (ParserTreeElement) iter.next();
            // Both "actionmap" and "eventmap" children are handled the same way; other child
            // elements are ignored here.
            if (childElement.getLName().equals("actionmap")
                || childElement.getLName().equals("eventmap")) {
                // assume this is a 'registerEvent/listenOnEvent' node
                registerEvents(uiNode, childElement);
            } else if (childElement.getLName().equals("keymap")) {
                // assume this is 'registerKey' node
                registerKeyMap(childElement);
            }
        }
    }

    public void registerEvents(UINode uiNode, ParserTreeElement eventMapNode)
            throws InsightWizardException {
        // assume that eventMapNode points at </eventmap> or </actionmap>
        ListIterator events = eventMapNode.getElementIterator();

        // crawl through "registerEvent/listenOnEvent" actions
        while (events.hasNext()) {
            ParserTreeElement action = (ParserTreeElement) events.next();
            // check for listenOnEvent
            String eventID = action.searchAttributeList("id");
            String method = action.searchAttributeList("method");
            
            // Each entry needs an "id"; one missing id aborts the remaining entries, while earlier
            // ones stay registered.
            if (eventID == null) throw
                    new InsightWizardException("invalid event specified");

            // A method attribute makes the given node's model a listener; without one the event is
            // only declared.
            if (method != null) {
                listenOnEvent(uiNode, eventID, method);
            } else { // register event
                registerEvent(uiNode, eventID, method);
            }
        }
    }
    
    /**
     * call the deactivate of the model and view for this controller
     * @param event carries action the action event
     */
    public void onDeactivate(IWEventBase event)
            throws InsightWizardException {
        // Model and view are notified before the node deactivates and its listeners are removed.
        getPeerModel().onDeactivate(event);
        getPeerView().onDeactivate(event);
        getUINode().deActivate();
        // Key maps are not undone here; only actionmap and eventmap entries are deregistered.
        doDeregistrations();
        // Children deactivate after this node's own listeners are gone, and the notification is
        // posted last.
        distributeEventToChildren(IWEventType.DEACTIVATE_EVENT, event);
        getPeerModel().postEventNotification(event, true);
    }

    private void doDeregistrations() throws InsightWizardException {
        ListIterator iter = uiNode.getParserTreeElement().getElementIterator();
        
        while (iter.hasNext()) {
            ParserTreeElement childElement = (ParserTreeElement) iter.next();
            if (childElement.getLName().equals("actionmap")
                    || childElement.getLName().equals("eventmap")) {
                // assume this is a 'registerEvent/listenOnEvent' node
                deRegisterEvents(uiNode, childElement);
            }
        }
    }

    public void deRegisterEvents(UINode uiNode, ParserTreeElement eventMapNode)
            throws InsightWizardException {
        // assume that eventMapNode points at </eventmap> or </actionmap>
        ListIterator events = eventMapNode.getElementIterator();
        // crawl through "registerEvent/listenOnEvent" actions
        
        while (events.hasNext()) {
            ParserTreeElement eventID = (ParserTreeElement) events.next();
            // Entries without an "id" pass null to deregisterEvent.
            deregisterEvent(uiNode, eventID.searchAttributeList("id"));
        }
    }
    
    /**
     * distributes an Event type to this controllers children through
     * methods on the controller.
     * @param eventType - the type of event being distributed
     * @param event - the event bundle to carry the information
     */
    protected void distributeEventToChildren(int eventType, IWEventBase event)
            throws InsightWizardException {
        distributeEventToChildren(eventType, event, null);
    }
    
    /**
     * distributes an Event type to this controllers children through
     * methods on the controller.
     * @param eventType - the type of event being distributed
     * @param event - the event bundle to carry the information
     */
    protected void distributeEventToChildren(int eventType, IWEventBase event,
    		Object obj) throws InsightWizardException {
        // Children are assumed to be DefaultController instances; a different adapter type raises
        // ClassCastException.
        BaseControllerAdapter[] children = uiNode.getChildBaseControllers();
        
        for (int ix = 0; ix < children.length; ix++) {
            DefaultController child = (DefaultController) children[ix];
            // A child that refuses events is skipped together with its whole subtree, because
            // descendants are reached only through the child.
            if (child.canProcessEvents()) {
                // Only types 9 to 14 are forwarded; any other type is silently dropped.
                switch (eventType)
                {
                    case IWEventType.NEXT_EVENT:{
                        child.onNext(event);
                        break;
                    }
                    case IWEventType.PREV_EVENT:{
                        child.onPrevious(event);
                        break;
                    }
                    case IWEventType.CANCEL_EVENT:{
                        child.onCancel(event);
                        break;
                    }
                    case IWEventType.EXIT_EVENT:{
                        child.onExit(event);
                        break;
                    }
                    case IWEventType.ACTIVATE_EVENT:{
                        // obj must be the late-activation list; callers of the two-argument
                        // overload pass null, which is only safe for types other than 13.
                        child.onActivate((List) obj, event);
                        break;
                    }
                    case IWEventType.DEACTIVATE_EVENT:{
                        child.onDeactivate(event);
                        break;
                    }
                }
            }
        }
    }
    
    //// getter/setter methods ///
    /**
     * @return true if a setter method has been defined
     */
    public boolean hasSetterMethod() {
        // All three checks return false before the first activation, because the bean is created
        // lazily.
        return bean != null && bean.getSetMethod() != null;
    }

    /**
     * @return true if a getter method has been defined
     */
    public boolean hasGetterMethod() {
        return bean != null && bean.getGetMethod() != null;
    }

    /**
     * @return true if an init method has been defined
     */
    public boolean hasInitMethod() {
        return bean != null && bean.getInitMethod() != null;
    }

    /**
     * sets the value with the specified method - assumes one argument
     */
    public void setViaSetterMethod(Object[] param) throws InsightWizardException {
        // Throws NullPointerException if called before activation, when bean is still null.
        if (bean.getSetMethod() != null) invokeSetter(param);
    }

    // resolves the setter method for this node and creates a handler
    private void registerSetter() {
        Iterator children = getUINode().getParserTreeElement().getChildren().iterator();
        // expect at most one set node that contains the setter method
        while (children.hasNext()) {
            ParserTreeElement child = (ParserTreeElement) children.next();
            // Only the first "set" child is used; later ones are ignored.
            if (child.getQName().equals("set")) {
                // immediately begin parsing for a find match
                // invoke private setter creator
                createSetter(child);
                break;
            }
        }
    }
    // resolves the setter method from the given setter method element node
    private void createSetter(ParserTreeElement setElement) {
        // invoke private setter creator
        createSetter(setElement,
            setElement.searchAttributeList("target"));
    }
    // resolves the setter method from the given setter method element node
    // and the id of the uinode with the model to set
    private void createSetter(ParserTreeElement getElement, String parentID) {
        createSetter(getElement, parentID,
            getElement.searchAttributeList("method"),
            getMethodArgTypes(getElement));
    }
    
    // resolves the setter method from the given setter method element node,
    // the id of the uinode with the model to set and the given method name
    private void createSetter(ParserTreeElement setElement, String parentID,
            String methodName, Class[] argArray) {
        createSetter(bean, setElement, parentID, methodName, argArray);
    }
    
    private void createSetter(BeanReference bean, ParserTreeElement setElement,
            String parentID, String methodName, Class[] argArray) {
        // A null argument list means a no-argument method.
        if (argArray == null) argArray = new Class[0];
        String className = "";
        try {
            // The target is found by ID through the parent search; if it is not found, the
            // following dereference throws, and the catch below logs the error and leaves the
            // setter unset.
            UINode targetNode = getUINode().searchParent(parentID);
            if (targetNode != null)
                className = targetNode.getBaseModelAdapter().getClass().getName();
            BaseModelAdapter target = targetNode.getBaseModelAdapter();

            // set through node

            bean.setSetMethod( locateMethod(target, setElement,
                    methodName, argArray) );

            // Element and target are stored only with a resolved method, so a stale element is
            // never paired with a missing method.
            if (bean.getSetMethod() != null) {
                bean.setSetElement(setElement);
                bean.setSetTarget(target);
            } 
        } catch (Throwable e) {
            // Lookup failures are logged, not thrown, so a bad setter reference does not stop
            // activation.
            logError("Set method not found: " + className + "#" + methodName);
        }
    }
    
    // invokes the resolved setter method with the given parm list
    private void invokeSetter(Object[] params) throws InsightWizardException {
        invokeMethod(bean.getSetElement(), false,
            bean.getSetTarget(), bean.getSetMethod(), params);
    }
    
    // resolves the bean method for this node and creates a handler
    private void registerBean() {
        boolean found = false;
        ParserTreeElement self = getUINode().getParserTreeElement();
        Iterator children = self.getChildren().iterator();
        
        // expect at most one bean node that contains the bean method
        while (children.hasNext()) {
            ParserTreeElement child = (ParserTreeElement) children.next();
            // Only the first "bean" child is used.
            if (child.getQName().equals("bean")) {
                // immediately begin parsing for a match found
                // invoke private bean creator
                createBeanReference(child);
                found = true;
                break;
            }
        }
        
        // Without a bean child, a "value" attribute on the node itself serves as the bean
        // reference.
        if (!found && (self.searchAttributeList("value") != null))
            createBeanReference(self);
    }
    
    // resolves the bean method from the given bean method element node
    private void createBeanReference(ParserTreeElement beanElement) {
        String beanRef = beanElement.searchAttributeList("value");
        // Values not written as "${...}" are only warned about, and no methods are bound.
        if (!beanRef.startsWith("${"))
            logWarning("invalid bean reference encountered: " + beanRef);
        else
            createBeanReference(bean, beanElement, beanRef);
    }

    // resolves the bean method from the given bean method element node
    private void createBeanReference(BeanReference bean,
            ParserTreeElement beanElement, String beanRef) {
        if (!beanRef.startsWith("${")) {
            logWarning("invalid bean reference encountered: " + beanRef);
            return;
        }
        // breakout the bean name and the attribute
        int index = beanRef.lastIndexOf(".");
        String beanName = beanRef.substring(2, index).trim();
        // The slice ends at length-1 to drop the closing "}", and the first property letter is
        // upper-cased separately.
        String beanAttributeEnd = beanRef.substring(index+2, beanRef.length()-1).trim();
        String beanAttributeStart = ""+beanRef.charAt(index+1);
        String beanMethod = beanAttributeStart.toUpperCase() + beanAttributeEnd;
        createGetter(bean, beanElement, beanName, "get" + beanMethod);
        if (bean.getGetMethod() == null)
            createGetter(bean, beanElement, beanName, "is" + beanMethod);
        if (bean.getGetMethod() != null) {
            // The setter is first looked up with the getter's return type, then with
            // getSetterArgumentClass, which defaults to String and can be overridden.
            createSetter(bean, beanElement, beanName, "set" + beanMethod,
                new Class[] {bean.getGetMethod().getReturnType()});
            if (!hasSetterMethod())
                createSetter(bean, beanElement, beanName, "set" + beanMethod,
                    new Class[] {getSetterArgumentClass()});
        }
        if (bean.getGetMethod() == null && bean.getSetMethod() == null)
            logWarning("invalid bean reference encountered: " + beanRef);
    }
    
    public BeanReference getBeanReference(String beanRef) {
        // Builds a fresh reference and leaves this node's own bean untouched.
        BeanReference bean = new BeanReference();
        createBeanReference(bean, uiNode.getParserTreeElement(), beanRef);
        return bean;
    }

    /**
     * The fallback parameter type for bean setters; subclasses override it when their values are
     * not strings.
     */
    protected Class getSetterArgumentClass() {
        return String.class;
    }
    
    /**
     * invokes the init method associated with this node
     * @param params arguments for the init method
     * @return the value (optional) retrieved from the init method
     */
    public Object getViaInitMethod(Object[] params)
            throws InsightWizardException {
        Object retObj = null;
        retObj = bean.getInitMethod() == null
            ? null
            : invokeInit(params);
        return retObj;
    }
    
    private void registerInit() {
        Iterator children = getUINode().getParserTreeElement().getChildren().iterator();
        // expect at most one init node that contains
        // the init method
        while (children.hasNext()) {
            ParserTreeElement child = (ParserTreeElement) children.next();
            if (child.getQName().equals("init")) {
                // immediately begin parsing for a find match
                // invoke private init creator
                createInit(child);
                break;
            }
        }
    }
    
    private void createInit(ParserTreeElement initElement) {
        createInit(bean, initElement);
    }

    private void createInit(BeanReference bean, ParserTreeElement initElement) {
        try {
            // The "target" attribute names the node whose model holds the init method; any failure
            // is logged and the init method stays unset.
            UINode targetNode = getUINode().searchParent(
                initElement.searchAttributeList("target"));
            bean.setInitElement(initElement);
            bean.setInitTarget(targetNode.getBaseModelAdapter());
            bean.setInitMethod(locateMethod(bean.getInitTarget(), bean.getInitElement()));
        } catch (Throwable e) {
            logError("Invalid reference to bean init method");
        }
    }
    
    private Object invokeInit(Object[] params) throws InsightWizardException {
        return invokeMethod(bean.getInitElement(), true,
            bean.getInitTarget(), bean.getInitMethod(), params);
    }
    /**
     * Boxed element types are used because arguments are built as wrapper objects, so declared
     * model methods must take wrapper types such as Integer rather than int.
     */
    private static final Class BOOL_ARRAY_TYPE = new Boolean[0].getClass();
    private static final Class BYTE_ARRAY_TYPE = new Byte[0].getClass();
    private static final Class CHAR_ARRAY_TYPE = new Character[0].getClass();
    private static final Class CLASS_ARRAY_TYPE = new Class[0].getClass();
    private static final Class COLOR_ARRAY_TYPE = new Color[0].getClass();
    private static final Class DOUBLE_ARRAY_TYPE = new Double[0].getClass();
    private static final Class FLOAT_ARRAY_TYPE = new Float[0].getClass();
    private static final Class IMAGE_ARRAY_TYPE = new Image[0].getClass();
    private static final Class INT_ARRAY_TYPE = new Integer[0].getClass();
    private static final Class LONG_ARRAY_TYPE = new Long[0].getClass();
    private static final Class STRING_ARRAY_TYPE = new String[0].getClass();
    private static final Class STRINGBUFF_ARRAY_TYPE = new StringBuffer[0].getClass();
    private static final Class UINODE_ARRAY_TYPE = new UINode[0].getClass();
    private static final Class LIST_ARRAY_TYPE = new List[0].getClass();
    private static final Class SELECTION_ARRAY_TYPE = new SelectionItem[0].getClass();
    /**
     * resolves the explicit class type for the argument specified
     * @param type argument type name for which a class type is required
     * @param isArray true if the specified type is in fact a list/array type
     */
    private Class getArgType(String type, boolean isArray)
            throws InsightWizardException {
        // These type names must match parseArgument's list; an unknown name throws.
        if (type.equals("boolean"))
            return isArray ? BOOL_ARRAY_TYPE : Boolean.class;
        else if (type.equals("byte"))
            return isArray ? BYTE_ARRAY_TYPE : Byte.class;
        else if (type.equals("char"))
            return isArray ? CHAR_ARRAY_TYPE : Character.class;
        else if (type.equals("class"))
            return isArray ? CLASS_ARRAY_TYPE : Class.class;
        else if (type.equals("color"))
            return isArray ? COLOR_ARRAY_TYPE : Color.class;
        else if (type.equals("double"))
            return isArray ? DOUBLE_ARRAY_TYPE : Double.class;
        else if (type.equals("float"))
            return isArray ? FLOAT_ARRAY_TYPE : Float.class;
        else if (type.equals("image"))
            return isArray ? IMAGE_ARRAY_TYPE : Image.class;
        else if (type.equals("int"))
            return isArray ? INT_ARRAY_TYPE : Integer.class;
        else if (type.equals("long"))
            return isArray ? LONG_ARRAY_TYPE : Long.class;
        else if (type.equals("string"))
            return isArray ? STRING_ARRAY_TYPE : String.class;
        else if (type.equals("strbuf"))
            return isArray ? STRINGBUFF_ARRAY_TYPE : StringBuffer.class;
        else if (type.equals("uinode"))
            return isArray ? UINODE_ARRAY_TYPE : UINode.class;
        else if (type.equals("list"))
            return isArray ? LIST_ARRAY_TYPE : List.class;
        else if (type.equals("selection"))
            return isArray ? SELECTION_ARRAY_TYPE : SelectionItem.class;
        else throw
            new InsightWizardException("Invalid argument type specified: " + type);
    }
    
    /**
     * resolves the argument object specified by the arg element
     * @param argElement parse tree elment referencing the argument
     */
    private Object parseArgument(ParserTreeElement argElement)
            throws InsightWizardException, ClassNotFoundException {
        
        // A missing "value" yields null, which invokeMethod then replaces with the caller's
        // argument at that position.
        if (argElement.searchAttributeList("value") == null)
            return null; // no argument
        String type = argElement.searchAttributeList("type");
        // Only the text "true", in any case, marks an array; an absent attribute means a single
        // value.
        boolean isArray = new Boolean(argElement.searchAttributeList("array")).booleanValue();
        if (type.equals("boolean"))
            return interpretBooleanArgument(argElement.searchAttributeList("value"), isArray);
        else if (type.equals("byte"))
            return interpretByteArgument(argElement.searchAttributeList("value"), isArray);
        else if (type.equals("char"))
            return interpretCharArgument(argElement.searchAttributeList("value"), isArray);
        else if (type.equals("class"))
            return interpretClassArgument(argElement.searchAttributeList("value"), isArray);
        else if (type.equals("color"))
            return interpretColorArgument(argElement.searchAttributeList("value"), isArray);
        else if (type.equals("double"))
            return interpretDoubleArgument(argElement.searchAttributeList("value"), isArray);
        else if (type.equals("float"))
            return interpretFloatArgument(argElement.searchAttributeList("value"), isArray);
        else if (type.equals("image"))
            return interpretImageArgument(argElement.searchAttributeList("value"), isArray);
        else if (type.equals("int"))
            return interpretIntArgument(argElement.searchAttributeList("value"), isArray);
        else if (type.equals("long"))
            return interpretLongArgument(argElement.searchAttributeList("value"), isArray);
        else if (type.equals("string"))
            return interpretStringArgument(argElement.searchAttributeList("value"), isArray);
        else if (type.equals("strbuf"))
            return interpretStringbuffArgument(argElement.searchAttributeList("value"), isArray);
        else if (type.equals("uinode"))
            return interpretUINodeArgument(argElement.searchAttributeList("value"), isArray);
        else if (type.equals("list"))
            return interpretListArgument(argElement.searchAttributeList("value"));
        else if (type.equals("selection"))
            return interpretSelectionArgument(argElement.searchAttributeList("value"), isArray);
        else throw
            new InsightWizardException("Invalid argument type specified: " + type);
    }

    /**
     * attempts to resolve the method found in the method element parse node
     * for the given target.
     * @param target target model 
     * @param method parse tree element for the node name
     */
    protected Method locateMethod(BaseModelAdapter target, ParserTreeElement method)
            throws NoSuchMethodException, InsightWizardException {
        return locateMethod(target, method,
            method.searchAttributeList("method"));
    }

    /**
     * attempts to resolve the method whose name is specified
     * for the given target.
     * @param target target model 
     * @param method parse tree element for the node name
     * @param methodName name of the method to resolve for invocation
     */
    protected Method locateMethod(BaseModelAdapter target, ParserTreeElement method,
            String methodName) throws NoSuchMethodException, InsightWizardException {
        return locateMethod(target, method, methodName, getMethodArgTypes(method));
    }
    
    /**
     * attempts to resolve the method whose name is specified
     * for the given target.
     * @param target target model 
     * @param method parse tree element for the node name
     * @param methodName name of the method to resolve for invocation
     * @param argList list of the argument types to resolve for invocation
     */
    protected Method locateMethod(BaseModelAdapter target, ParserTreeElement method,
            String methodName, Class[] argList) throws NoSuchMethodException, InsightWizardException {
        
        // A null list is treated as a no-argument lookup, and only public methods are found.
        if (argList == null) argList = new Class[0];
        
        return target.getClass().getMethod(methodName, argList);
    }
    
    protected Class[] getMethodArgTypes(ParserTreeElement method) {
        List children = method.getChildren();
        Class[] argList = new Class[children.size()];
        try {
            for (int ix = 0; ix < argList.length; ix++) {
                ParserTreeElement child = (ParserTreeElement) children.get(ix);
                argList[ix] = getArgType(
                    child.searchAttributeList("type"),
                    new Boolean(child.searchAttributeList("array")).booleanValue()
                );
            }
        } catch (Exception e) {
            argList = new Class[0];
        }
        return argList;
    }
    
    private void dumpMethodList(Class target) {
        Method[] methods = target.getMethods();
        for (int ix = 0; ix < methods.length; ix++) {
            System.out.print("methods[" + ix + "]: " + methods[ix].getName() + "(");
            Class[] paramTypes = methods[ix].getParameterTypes();
            for (int iy = 0; iy < paramTypes.length; iy++) {
                System.out.print(paramTypes[iy].getName() + (iy == paramTypes.length-1 ? "" : ", "));
            }
            System.out.println(")");
        }
    }
    /**
     * invokes the getter method associated with this node
     * @param params arguments for the getter method
     */
    public Object getViaGetterMethod(Object[] params)
            throws InsightWizardException {
        Object retObj = null;
        retObj = bean.getGetMethod() == null
            ? null
            : invokeGetter(params);
        return retObj;
    }
    
    private void registerGetter() {
        Iterator children = getUINode().getParserTreeElement().getChildren().iterator();
        
        // expect at most one get node that contains
        // the getter method
        while (children.hasNext()) {
            ParserTreeElement child = (ParserTreeElement) children.next();
            if (child.getQName().equals("get")) {
                // immediately begin parsing for a find match
                // invoke private getter creator
                createGetter(child);
                break;
            }
        }
    }
    
    private void createGetter(ParserTreeElement getElement) {
        createGetter(getElement, getElement.searchAttributeList("target"));
    }
    
    private void createGetter(ParserTreeElement getElement, String parentID) {
        createGetter(getElement, parentID, getElement.searchAttributeList("method"));
    }
    
    private void createGetter(ParserTreeElement getElement, String parentID, String getterName) {
        createGetter(bean, getElement, parentID, getterName);
    }

    private void createGetter(BeanReference bean,
            ParserTreeElement getElement, String parentID, String getterName) {
        try {
            UINode targetNode = getUINode().searchParent(parentID);
            BaseModelAdapter target = targetNode.getBaseModelAdapter();
            bean.setGetMethod(locateMethod(target, getElement, getterName));
            if (bean.getGetMethod() != null) {
                bean.setGetElement(getElement);
                bean.setGetTarget(target);
            }
        } catch (Throwable e) {
            logError("invalid bean setter reference");
        }
    }
    
    private Object invokeGetter(Object[] params) throws InsightWizardException {
        return invokeMethod(bean.getGetElement(), true,
            bean.getGetTarget(), bean.getGetMethod(), params);
    }
    
    protected Object invokeMethod(ParserTreeElement element, boolean retValue,
            Object target, Method method, Object[] params)
            throws InsightWizardException {
        Object[] argList = new Object[0];

		try {
	        List children = element.getChildren();
	        
            // Only "set" and "get" elements with child arguments get argument merging; init and
            // bean references pass params unchanged.
            boolean isXetterReference = element.getQName().equals("set")
                                        || element.getQName().equals("get");
	        argList = isXetterReference && children.size() != 0
	        		? new Object[Math.max(children.size(), params.length)]
					: new Object[params.length];
	        /*
	         * scan the input argument list and attempt to cast as needed
	         */
	        if (isXetterReference && children.size() != 0) {
                /*
                 * the arguments are parsed from the child elements and
                 * fall back to the provided args where no value is given
                 */
		        for (int ix = 0; ix < argList.length; ix++) {
		            // A child with a value overrides the caller's argument at the same position;
		            // without a value, the caller's argument is used.
		            argList[ix] = (ix < children.size())
        		        ? parseArgument((ParserTreeElement) children.get(ix)) : null;
		            if (argList[ix] == null && ix < params.length)
		            	argList[ix] = params[ix];
		        }
	        } else {
	        /*
	         * otherwise use the args as is
	         */
	            argList = params;
		    }
	        
	        // The target is told which method and node are calling for the duration of the call;
	        // the finally block clears it even on failure.
	        if (target instanceof DefaultBase) {
				((DefaultBase) target).setMethodCaller(
								method.getName(),
								getUINode());
			}
	        
			if (retValue) return method.invoke(target, argList);
			else method.invoke(target, argList);
		} catch (InvocationTargetException e) {
			// The exception thrown inside the model is unwrapped, so callers see the model's own
			// exception.
			logException("dfc", e.getTargetException());
            throw new InsightWizardException(e.getTargetException());
        } catch (IllegalArgumentException e) {
            // An argument mismatch is only logged, and the call returns null instead of throwing.
            StringBuffer fmtBuff = new StringBuffer(
            	"Method invocation error - argument mismatch" + CoreConsts.NL);
			fmtBuff.append("method: " + method + CoreConsts.NL);
			fmtBuff.append("target: " + target.getClass().getName() + CoreConsts.NL);
			fmtBuff.append("caller: " + this.getClass().getName() + CoreConsts.NL);
            fmtBuff.append("provided args: (");
            for (int ix = 0; ix < argList.length; ix++) {
                fmtBuff.append((argList[ix] == null ? "null" : argList[ix].getClass().getName()) +
		                "[" + argList[ix] + "]");
                if (ix < argList.length - 1)
					fmtBuff.append(",");
				else
					fmtBuff.append(")" + CoreConsts.NL);
            }
            logWarning(fmtBuff.toString());
		} catch (Throwable e) {
            // Existing InsightWizardExceptions are rethrown with a refreshed stack trace instead
            // of being wrapped again.
            if (e instanceof InsightWizardException)
                throw (InsightWizardException) e.fillInStackTrace();
            else throw new InsightWizardException(e);
		} finally {
			if (target instanceof DefaultBase)
				((DefaultBase)target).setMethodCaller(method.getName(), null);
		}
		// Reached for void invocations and after a logged argument mismatch.
		return null;
	}
    
    /**
     * reinterprets the supplied string as a boolean argument
     * @param arg string to parse as a boolean argument
     * @param isArray true if argument is an array type
     */
    private Object interpretBooleanArgument(String arg, boolean isArray) {
        Object parsedArg = interpretStringArgument(arg, isArray);
        if (parsedArg == null) return null;
        // Any text other than "true", in any case, becomes false.
        if (!isArray) return new Boolean((String) parsedArg);
        else {
            String[] stringArray = (String[]) parsedArg;
            Boolean[] retBools = new Boolean[stringArray.length];
            for (int ix = 0; ix < retBools.length; ix++)
                retBools[ix] = new Boolean(stringArray[ix]);
            return retBools;
        }
    }
    
    /**
     * reinterprets the supplied string as a byte argument
     * @param arg string to parse as a byte argument
     * @param isArray true if argument is an array type
     */
    private Object interpretByteArgument(String arg, boolean isArray) {
        Object parsedArg = interpretStringArgument(arg, isArray);
        if (parsedArg == null) return null;
        if (!isArray) return new Byte((String) parsedArg);
        else {
            String[] stringArray = (String[]) parsedArg;
            Byte[] retBytes = new Byte[stringArray.length];
            for (int ix = 0; ix < retBytes.length; ix++)
                retBytes[ix] = new Byte(stringArray[ix]);
            return retBytes;
        }
    }
    
    /**
     * reinterprets the supplied string as a character argument
     * @param arg string to parse as a character argument
     * @param isArray true if argument is an array type
     */
    private Object interpretCharArgument(String arg, boolean isArray) {
        Object parsedArg = interpretStringArgument(arg, isArray);
        if (parsedArg == null) return null;
        // Only the first character is kept, for example "xyz" becomes 'x'; an empty value throws.
        if (!isArray) return new Character(((String) parsedArg).charAt(0));
        else {
            boolean isSingleton = parsedArg instanceof String;
            Character[] retChars = new Character[isSingleton
                    ? ((String) parsedArg).length()
                    : ((String[]) parsedArg).length];
            for (int ix = 0; ix < retChars.length; ix++)
                retChars[ix] = new Character(isSingleton
                    ? ((String) parsedArg).charAt(0)
                    : ((String[]) parsedArg)[ix].charAt(0));
            return retChars;
        }
    }
    
    /**
     * reinterprets the supplied string as a Class argument
     * @param arg string to parse as a Class argument
     * @param isArray true if argument is an array type
     */
    private Object interpretClassArgument(String arg, boolean isArray)
            throws ClassNotFoundException {
        Object parsedArg = interpretStringArgument(arg, isArray);
        if (parsedArg == null) return null;
        if (!isArray) return Class.forName((String) parsedArg);
        else {
            String[] stringArray = (String[]) parsedArg;
            Class[] retClasses = new Class[stringArray.length];
            for (int ix = 0; ix < retClasses.length; ix++)
                retClasses[ix] = Class.forName(((String[]) parsedArg)[ix]);
            return retClasses;
        }
    }
    
    /**
     * reinterprets the supplied string as a color argument
     * @param arg string to parse as a color argument
     * @param isArray true if argument is an array type
     */
    private Object interpretColorArgument(String arg, boolean isArray) {
        Object parsedArg = interpretStringArgument(arg, isArray);
        if (parsedArg == null) return null;
        if (!isArray) return InsightWizardUtils.decodeColor((String) parsedArg);
        else {
            String[] stringArray = (String[]) parsedArg;
            Color[] retColors = new Color[stringArray.length];
            for (int ix = 0; ix < retColors.length; ix++)
                retColors[ix] = InsightWizardUtils.decodeColor(stringArray[ix]);
            return retColors;
        }
    }
    
    /**
     * reinterprets the supplied string as a double argument
     * @param arg string to parse as a double argument
     * @param isArray true if argument is an array type
     */
    private Object interpretDoubleArgument(String arg, boolean isArray) {
        Object parsedArg = interpretStringArgument(arg, isArray);
        if (parsedArg == null) return null;
        if (!isArray) return new Double((String) parsedArg);
        else {
            String[] stringArray = (String[]) parsedArg;
            Double[] retDoubles = new Double[stringArray.length];
            for (int ix = 0; ix < retDoubles.length; ix++)
                retDoubles[ix] = new Double(stringArray[ix]);
            return retDoubles;
        }
    }
    
    /**
     * reinterprets the supplied string as a float argument
     * @param arg string to parse as a float argument
     * @param isArray true if argument is an array type
     */
    private Object interpretFloatArgument(String arg, boolean isArray) {
        Object parsedArg = interpretStringArgument(arg, isArray);
        if (parsedArg == null) return null;
        if (!isArray) return new Float((String) parsedArg);
        else {
            String[] stringArray = (String[]) parsedArg;
            Float[] retFloats = new Float[stringArray.length];
            for (int ix = 0; ix < retFloats.length; ix++)
                retFloats[ix] = new Float(stringArray[ix]);
            return retFloats;
        }
    }
    
    /**
     * reinterprets the supplied string as an Image argument
     * @param arg string to parse as a Image argument
     * @param isArray true if argument is an array type
     */
    private Object interpretImageArgument(String arg, boolean isArray) {
        Object parsedArg = interpretStringArgument(arg, isArray);
        if (parsedArg == null) return null;
        // Images cannot be given as text: a single value yields null, and an array yields one null
        // per token.
        if (!isArray) return null;
        else {
            String[] stringArray = (String[]) parsedArg;
            Image[] retImages = new Image[stringArray.length];
            for (int ix = 0; ix < retImages.length; ix++)
                retImages[ix] = null;
            return retImages;
        }
    }
    
    /**
     * reinterprets the supplied string as an int argument
     * @param arg string to parse as an int argument
     * @param isArray true if argument is an array type
     */
    private Object interpretIntArgument(String arg, boolean isArray) {
        Object parsedArg = interpretStringArgument(arg, isArray);
        if (parsedArg == null) return null;
        if (!isArray) return new Integer((String) parsedArg);
        else {
            String[] stringArray = (String[]) parsedArg;
            Integer[] retIntegers = new Integer[stringArray.length];
            for (int ix = 0; ix < retIntegers.length; ix++)
                retIntegers[ix] = new Integer(stringArray[ix]);
            return retIntegers;
        }
    }
    
    /**
     * reinterprets the supplied string as a long argument
     * @param arg string to parse as a long argument
     * @param isArray true if argument is an array type
     */
    private Object interpretLongArgument(String arg, boolean isArray) {
        Object parsedArg = interpretStringArgument(arg, isArray);
        if (parsedArg == null) return null;
        if (!isArray) return new Long((String) parsedArg);
        else {
            String[] stringArray = (String[]) parsedArg;
            Long[] retLongs = new Long[stringArray.length];
            for (int ix = 0; ix < retLongs.length; ix++)
                retLongs[ix] = new Long(stringArray[ix]);
            return retLongs;
        }
    }
    
    /**
     * reinterprets the supplied string as a String argument
     * @param arg string to parse as a String argument
     * @param isArray true if argument is an array type
     */
    private Object interpretStringArgument(String arg, boolean isArray) {
        // Null and non-array values pass through unchanged.
        if (arg == null || !isArray) return arg;

        // StringTokenizer skips empty tokens, so "a,,b" gives {"a","b"}, and spaces around commas
        // are kept.
        StringTokenizer t = new StringTokenizer(arg, ",");
        String[] retArray = new String[t.countTokens()];
        for (int ix = 0; ix < retArray.length; ix++)
            retArray[ix] = t.nextToken();
        return retArray;
    }
    
    /**
     * reinterprets the supplied string as a StringBuffer argument
     * @param arg string to parse as a StringBuffer argument
     * @param isArray true if argument is an array type
     */
    private Object interpretStringbuffArgument(String arg, boolean isArray) {
        Object parsedArg = interpretStringArgument(arg, isArray);
        if (parsedArg == null) return null;
        if (!isArray) return new StringBuffer((String) parsedArg);
        else {
            String[] stringArray = (String[]) parsedArg;
            StringBuffer[] retStringBuffers = new StringBuffer[stringArray.length];
            for (int ix = 0; ix < retStringBuffers.length; ix++)
                retStringBuffers[ix] = new StringBuffer(stringArray[ix]);
            return retStringBuffers;
        }
    }
    
    /**
     * reinterprets the supplied string as a UINode argument
     * @param arg string to parse as a UINode argument
     * @param isArray true if argument is an array type
     */
    private Object interpretUINodeArgument(String arg, boolean isArray)
            throws InsightWizardException {
        Object parsedArg = interpretStringArgument(arg, isArray);
        if (parsedArg == null) return null;
        // The value is a node ID resolved by the parent search; the result may be null if no node
        // matches.
        if (!isArray) return getUINode().searchParent((String) parsedArg);
        else {
            String[] stringArray = (String[]) parsedArg;
            UINode[] retUINodes = new UINode[stringArray.length];
            for (int ix = 0; ix < retUINodes.length; ix++)
                retUINodes[ix] = getUINode().searchParent(stringArray[ix]);
            return retUINodes;
        }
    }
    
    /**
     * reinterprets the supplied string as a list of SelectionItem arguments
     * @param arg comma separated string to parse as SelectionItems
     */
    private Object interpretListArgument(String arg)
            throws InsightWizardException {
        // Lists are always split on commas, whatever the array flag says.
        String[] stringArray = (String[]) interpretStringArgument(arg, true);
        if (stringArray == null) return null;
        List retList = new ArrayList();
        for (int ix = 0; ix < stringArray.length; ix++)
            retList.add(ix, new SelectionItem(stringArray[ix]));
        return retList;
    }
    
    /**
     * reinterprets the supplied string as a SelectionItem argument
     * @param arg string to parse as a SelectionItem argument
     * @param isArray true if argument is an array type
     */
    private Object interpretSelectionArgument(String arg, boolean isArray)
            throws InsightWizardException {
        Object parsedArg = interpretStringArgument(arg, isArray);
        if (parsedArg == null) return null;
        if (!isArray) return new SelectionItem((String) parsedArg);
        else {
            String[] stringArray = (String[]) parsedArg;
            SelectionItem[] retSelections = new SelectionItem[stringArray.length];
            for (int ix = 0; ix < retSelections.length; ix++)
                retSelections[ix] = new SelectionItem(stringArray[ix]);
            return retSelections;
        }
    }
    
    
    /**
     * Passes the validity state on to the parent controller.
     *
     * @param valid the new validity state
     */
    public void setValid(boolean valid) throws InsightWizardException {
        ((DefaultController)getParent()).setValid(valid);
    }

    /**
     * enables an events by execution flag
     * 
     * @param eventID ID of event to be enabled
     */
    public void enableEvent(String eventID) throws InsightWizardException {
        getEventHeader(eventID).setEnabled(true);
    }

    /**
     * disables an event by execution flag
     * 
     * @param eventID ID of event to be disabled
     */
    public void disableEvent(String eventID) throws InsightWizardException {
        getEventHeader(eventID).setEnabled(false);
    }

    /**
     * sets enablement state
     *
     * @param enabled, the state of enablement
     */
	public void setEnabled(boolean enabled) {
		((Enableable)getPeerView()).setEnabled(enabled);
	}

    /**
     * Set the cursor type on the view
     * 
     * @param cursorType cursor type
     */
    public void setCursor(int cursorType) {
    	getPeerView().setCursor(cursorType);
    }
    
	/**
	 * Returns whether this node and it's children can process events.
	 */
	public boolean canProcessEvents() { return true; }
}
