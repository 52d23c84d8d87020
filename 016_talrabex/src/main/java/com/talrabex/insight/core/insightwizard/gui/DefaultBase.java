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
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.iface.UINodeAccessor;
import com.talrabex.insight.core.insightwizard.gui.model.DefaultModel;
import com.talrabex.insight.core.insightwizard.gui.view.swing.BaseViewAdapter;
import com.talrabex.insight.core.util.CoreUtilities;

import java.util.HashMap;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * This class provides basic functionality for any Controller, Views, and Models within the rest of the
 * InsightWizard framework.  In addition to providing series of default look and feel characteristics, there
 * are also a series of methods wrappers that provide capability for generating and fireing InsightWizard
 * Events
 */
public abstract class DefaultBase
    implements
      UINodeAccessor,
      EventConsts
{
  /** A reference to the design element */
  protected UINodeElement uiNode;

  /** The UINodeAccessor of which this object may be a parent */
  protected UINodeAccessor parent;

  /** The elements ID identifier */
  protected String nodeName;

  /** The handle to the associated View object, if one exists */
  protected BaseViewAdapter peerView;

  /** The handle to the associated Controller object, if one exists */
  protected DefaultController peerController;

  /** The handle to the associated Model object, if one exists */
  protected DefaultModel peerModel;

  /** A table of method caller nodes keyed by name */
  protected HashMap methodTable;

  /**
   * Constructor
   *
   * @param uiNode  The reference to the design object
   */
  public DefaultBase(UINode uiNode)
  {
    // The cast requires every node passed in to be a UINodeElement, or a ClassCastException is
    // thrown here.
    this.uiNode = (UINodeElement) uiNode;
    // This must follow the assignment above, because getAttribute reads through uiNode; nodeName
    // is null when the element has no "id" attribute.
    this.nodeName = getAttribute("id");
  }

  /**
   * Destroy any embeded objects and clean up.
   */
  public void terminate()
      throws InsightWizardException
  {
    // After this, any method that goes through uiNode, such as getAttribute, createEvent or
    // getDisplayText, throws a NullPointerException, so this object must not be used once
    // terminated.
    uiNode = null;
    parent = null;
    nodeName = null;
    peerView = null;
    peerController = null;
    peerModel = null;
  }

  /**
   * Sets the values associated with the peer objects.
   */
  public void setPeerObjects()
  {
    // The peers are read from the design node rather than built here, so this must run after the
    // node has its adapters; until then the peer getters return null.
    peerView = (BaseViewAdapter) uiNode.getBaseViewAdapter();
    peerController = (DefaultController) uiNode.getBaseControllerAdapter();
    peerModel = (DefaultModel) uiNode.getBaseModelAdapter();
  }

  /**
   * Returns the peer View object
   *
   * @return               The Peer view corresponsing to this objects design node
   */
  public BaseViewAdapter getPeerView()
  {
    return peerView;
  }

  /**
   * Returns the peer Controller object
   *
   * @return               The Peer controller corresponsing to this objects design node
   */
  public DefaultController getPeerController()
  {
    return peerController;
  }

  /**
   * Returns the peer Model object
   *
   * @return               The Peer model corresponsing to this objects design node
   */
  public DefaultModel getPeerModel()
  {
    return peerModel;
  }

  /**
   * Called whenever the UI node is "activated" by an Enable Event or Activate event
   */
  public void onActivate(IWEventBase event)
      throws InsightWizardException
  {
  }

  /**
   * Called whenever the UI node is "deactivated" by an Enable Event or Activate event
   */
  public void onDeactivate(IWEventBase event)
      throws InsightWizardException
  {
  }

  /**
   * Returns the design node associated with this object
   *
   * @return               The design node
   */
  public UINode getUINode()
  {
    return uiNode;
  }

  /**
   * Gets the parent ui node of this node
   */
  public UINodeAccessor getParent()
  {
    return parent;
  }

  /**
   * Sets the parent ui node of this node
   */
  public void setParent(UINodeAccessor parent)
  {
    this.parent = parent;
  }

  /**
   * Displays a file browser configured for use by this application
   *
   * @param fileFilter         A file filter that indicates which type of file to allow as directories.
   * @param multiples          If true, the dialog is configured with a mutliple file capability
   *
   * @return                     File[] and/or Directory[] selected by the user
   *
   * @exception InsightWizardException  Thrown if an internal error occures
   */
  public String[] showFileBrowser(FileFilter fileFilter, boolean multiples)
      throws InsightWizardException
  {
    // This goes to the view adapter on the design node directly, so it works even before
    // setPeerObjects has been called.
    return uiNode.getBaseViewAdapter().showFileBrowser(fileFilter, multiples);
  }

  /**
   * Retrieves the display text for the display resources attribute contained in this object's XML node.
   */
  public String getDisplayText()
  {
    return getDisplayText(getAttribute("reskey"));
  }

  /**
   * This method will return the text associated with the given string resource key
   * @param resKey The resource key to obtain text for
   *
   * @return The resource string or if not found, the element's own text value with macros resolved.
   */
  public String getDisplayText(String resKey)
  {
    // A missing "reskey" attribute yields null here without any resource lookup.
    if (resKey == null)
      return null;
    // else

    String retText = uiNode.getUIManager().getDisplayResource(resKey); // try resource bundles
    // Resource bundles win; the element's own text is used only when no bundle entry exists for
    // the key.
    if (retText == null)
    { // if no bundle, we might have a resource in the TSX so grab it from there
      retText = uiNode.getParserTreeElement().getValue();
      // Macro resolution is applied only to the fallback text, never to text that came from a
      // bundle.
      if (retText != null)
        retText = UIManager.getResourceManager().resolveMacroReferences(retText);
    }
    return retText;
  }

  /**
   * Retrieves the tool tip text for the tool tip resources attribute contained in this object's XML node.
   */
  public String getToolTipText()
  {
    String ttText = uiNode.getUIManager().getToolTipResource(getAttribute("tooltip"));

    // An empty tooltip resource is treated the same as a missing one, so callers only need to test
    // for null.
    return ((ttText != null) && (!ttText.equals("")) ? ttText : null);
  }

  /**
   * This method is used to create a specific instance of an InsightWizard UI Event Object.  It is up to the
   * caller to add information to it such as event handler information and then distribute the event itself by
   * a call to its fireEvent() method.<br>
   * <br>
   * The reason to allow the creation of events and differ the actual firing to be performed by its caller is
   * so that any event data can be cached by the caller within this data object before it is distributed.
   *
   * @return                         The UI Event Object listing all the data necessary
   * @param type                     The Component type of the Event
   * @param id                       the type of Event of the Event.
   *
   * @exception InsightWizardException  Thrown if an internal error occures
   */
  public IWEventBase createEvent(int type, String id)
      throws InsightWizardException
  {
    // The event is only created here; nothing is delivered until the caller calls fireEvent on it.
    return uiNode.getBaseControllerAdapter().createEvent(type, id);
  }

  /**
   * This method registers an event handler for a given field within an UINodeActionAdapter
   *
   * @param eventID            A String with an Event ID of the appropriate action
   * @param method             A String with a Method to invoke within the UIElementActionAdapter matching
   *                             the field name above
   *
   * @exception InsightWizardException  Thrown if an internal error occures
   */
  public void listenOnEvent(String eventID, String method)
      throws InsightWizardException
  {
    uiNode.getBaseControllerAdapter().listenOnEvent(uiNode, eventID, method);
  }

  /**
   * This method causes an event to be unregistered for the calling object
   *
   * @param eventID            A String with an Event ID of the appropriate action
   *
   * @exception InsightWizardException  Thrown if an internal error occures
   */
  public void deregisterEvent(String eventID)
      throws InsightWizardException
  {
    // A null event id is ignored rather than passed on to the controller.
    if (eventID != null)
      uiNode.getBaseControllerAdapter().deregisterEvent(uiNode, eventID);
  }

  public void logInfo(String msg)
  {
    CoreUtilities.logInfo(msg);
  }

  public void logWarning(String msg)
  {
    CoreUtilities.logWarning(msg);
  }

  public void logError(String msg)
  {
    CoreUtilities.logError(msg);
  }

  public void logHigh(String msg)
  {
    CoreUtilities.logHigh(msg);
  }

  public void logException(Throwable e)
  {
    CoreUtilities.logException(e);
  }

  public void logException(String msg, Throwable e)
  {
    CoreUtilities.logException(msg, e);
  }

  /**
   * A helper method to indicate that the user-input part of this UI should be enabled/disabled.
   * Typically this controls transitions to and from the login screen and/or the main application ui.
   * @param enabled
   */
  protected void fireNavigationEnableEvent(boolean enabled)
  {
    // All of the button and navigation helpers below share one path and differ only in the event
    // id they send.
    createAndFireEnableEvent("event_nav_enable", enabled);
  }

  /**
   * A helper method to indicate that the next button in UI should be enabled/disabled.
   * @param enabled
   */
  protected void fireNextButtonEnableEvent(boolean enabled)
  {
    createAndFireEnableEvent("event_btn_next", enabled);
  }

  /**
   * A helper method to indicate that the apply button in UI should be enabled/disabled.
   * @param enabled
   */
  protected void fireApplyButtonEnableEvent(boolean enabled)
  {
    createAndFireEnableEvent("event_btn_apply", enabled);
  }

  /**
   * A helper method to indicate that the back button in UI should be enabled/disabled.
   * @param enabled
   */
  protected void fireBackButtonEnableEvent(boolean enabled)
  {
    createAndFireEnableEvent("event_btn_prev", enabled);
  }

  /**
   * A helper method to create and fire an enable event with the given event id and state
   */
  protected void createAndFireEnableEvent(String eventID, boolean enabled)
  {
    try {
      // The cast assumes the controller returns an IWEnableEvent for type code 5; any other event
      // class causes a ClassCastException, which the catch below does not handle.
      IWEnableEvent ev = (IWEnableEvent) createEvent(5, eventID);
      ev.setEnabledState(enabled);
      ev.fireEvent();
    } catch (InsightWizardException e) {
      // Failures are logged and swallowed, so callers get no sign that the enable state did not
      // reach the UI.
      logException("defaultbase", e);
    }
  }

  /**
   * Enables or disables one or more of the items in the task or activation navbar.
   * @param identifiers the management identifiers as found in the tsx of elements to be enabled/disabled
   * @param enabled the enabled/disabled state
   */
  protected void createAndFireTaskEnableEvent(String[] identifiers, boolean enabled)
  {
    try {
      // The identifiers are management ids from the design file; the whole array is carried by one
      // event, and a null or empty array is passed along unchanged.
      IWNavigationItemEnableEvent nie =
          (IWNavigationItemEnableEvent) createEvent(22, "event_navbar_item_enable");
      nie.setEnabledState(enabled);
      nie.setItemList(identifiers);
      nie.fireEvent();
    } catch (InsightWizardException e) {
      logException("defaultbase", e);
    }
  }

  /**
   * A helper method to create and fire an visibility event with the given event id and state
   */
  protected void createAndFireVisibilityEvent(String eventID, boolean visible)
  {
    try {
      // Visibility reuses the enable event class and type code; the visible flag travels as the
      // enabled state, so receivers must interpret it by event id.
      IWEnableEvent ev = (IWEnableEvent) createEvent(5, eventID);
      ev.setEnabledState(visible);
      ev.fireEvent();
    } catch (InsightWizardException e) {
      logException("defaultbase", e);
    }
  }

  /**
   * These fields are static, so at most one refresh is in flight across all instances, not just
   * this one.
   */
  private static IWRefreshEvent currentRefreshEvent = null;
  private static final Object refreshLock = new Object();


  /**
   * Attempts to fire a refresh event instead of refreshing the main GUI immediately.  Multiple UI events may
   * call this method but only one of them will fire a refresh event.
   */
  public void refreshUI()
  {
    // This unlocked check lets callers skip the lock while a refresh is already firing; the check
    // inside the lock is the one that decides.
    if (currentRefreshEvent != null)
      return;

    try {
      synchronized (refreshLock) {
        // Java locks are reentrant, so a refreshUI call made from inside fireEvent on the same
        // thread reaches this point and returns here instead of firing a nested refresh.
        if (currentRefreshEvent != null)
          return;

        currentRefreshEvent = (IWRefreshEvent) createEvent(16, "event_refresh");
        currentRefreshEvent.fireEvent();
        // The field is cleared only after fireEvent returns, so every refresh requested while the
        // event is being delivered is dropped rather than queued.
        currentRefreshEvent = null;
      }
    } catch (InsightWizardException iwe) {
      // some other problem, we set the instance to null to allow refreshUI() to proceed.
      currentRefreshEvent = null;
      // Clearing the field in the catch keeps one failed refresh from blocking every later one.
      logException("defaultcontroller#refreshUI", iwe);
    }
  }

  /**
   * A helper method for creating and firing a menu enable event.
   * @param menuEventID
   * @param enabled
   */
  protected void fireMenuEnableEvent(String menuEventID, boolean enabled)
  {
    // A single id is wrapped in a one-element array, so all three overloads send the same single
    // event type.
    fireMenuEnableEvent(new String[] {menuEventID}, enabled);
  }

  /**
   * A helper method for creating and firing a menu enable event.
   * @param menuEventIDs
   * @param enabled
   */
  protected void fireMenuEnableEvent(List menuEventIDs, boolean enabled)
  {
    // The list must hold only Strings; any other element type makes toArray throw an
    // ArrayStoreException.
    fireMenuEnableEvent((String[]) menuEventIDs.toArray(CoreConsts.EMPTY_STRING_ARRAY), enabled);
  }

  /**
   * A helper method for creating and firing a menu enable event.
   * @param menuEventIDs
   * @param enabled
   */
  protected void fireMenuEnableEvent(String[] menuEventIDs, boolean enabled)
  {
    try {
      IWMenuEnableEvent ev = (IWMenuEnableEvent) createEvent(21, "event_menu_enable");
      ev.setEnabledState(enabled);
      ev.setItemList(menuEventIDs);
      ev.fireEvent();
    } catch (InsightWizardException e) {
      logException("defaultbase", e);
    }
  }

  /**
   * A helper method to perform a pass through to the UINodeElement's searchAttributeList() method
   */
  public String getAttribute(String attribName)
  {
    return uiNode.getParserTreeElement().searchAttributeList(attribName);
  }

  /**
   * A helper method to perform a pass through to the UINodeElement's searchAttributeList() method
   */
  public String getAttribute(String attribName, String defValue)
  {
    return uiNode.getParserTreeElement().searchAttributeList(attribName, defValue);
  }

  public int getActivationCount()
  {
    return getUINode().getActivationCount();
  }

  public boolean isActive()
  {
    return getUINode().isActive();
  }

  public void setMethodCaller(String key, UINode methodCaller)
      throws InsightWizardException
  {
    // The table is created on first use, so it stays null on nodes that never register a caller.
    if (methodTable == null)
      methodTable = new HashMap();
    // else
    if (methodTable.containsKey(key) && (methodCaller != null))
      throw new InsightWizardException("logic error in caller method table - key: " + key);
    // else

    if (methodCaller == null)
      methodTable.remove(key);
    else
      methodTable.put(key, methodCaller);
  }

  public UINode getMethodCaller(String key)
      throws InsightWizardException
  {
    // A missing key, including one removed by passing a null caller, is treated as an error rather
    // than returning null.
    if ((methodTable == null) || (!methodTable.containsKey(key)))
      throw new InsightWizardException("logic error in caller method table - key: " + key);
    // else

    return (UINode) methodTable.get(key);
  }
}
