package com.talrabex.insight.core.insightwizard.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.InsightWizardTask;
import com.talrabex.insight.core.insightwizard.InsightWizardTaskStepComponent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventConsts;
import com.talrabex.insight.core.insightwizard.gui.event.iface.NavigationListener;
import com.talrabex.insight.core.insightwizard.gui.event.iface.ONNext;
import com.talrabex.insight.core.insightwizard.gui.event.iface.ONPrev;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.Collection;

/**
 * The NavigationMap interface outlines the operations common to structures or Lists of
 * InsightWizardTasks.
 */
public interface NavigationMap
  extends ONNext, ONPrev, EventConsts
{
  /**
   * Navigation event constants - these represent lists and actions
   */
  public static final String NAV_EXIT = "event_exit";
  /**
   * Event names are matched as strings, so they must equal the names registered with controllers,
   * such as "event_exit".
   */
  public static final String NAV_FIRST = "event_first";
  public static final String NAV_LAST = "event_last";
  public static final String NAV_NEXT = "event_next";
  public static final String NAV_PREV = "event_prev";
  public static final String NAV_ADD = "event_add";
  public static final String NAV_REMOVE = "event_remove";
  public static final String NAV_RESET = "event_reset";
  public static final String NAV_PREV_STEP = "event_prev_step";
  public static final String NAV_NEXT_STEP = "event_next_step";
  public static final String NAV_NEXT_TASK = "event_next_task";
  public static final String NAV_PREV_TASK = "event_prev_task";
  public static final String NAV_GOTO = "event_goto";
  /**
   * The proxy variants name the same actions forwarded through a proxy; each must stay paired with
   * its plain counterpart.
   */
  public static final String NAV_PROXY_FIRST = "event_proxy_first";
  public static final String NAV_PROXY_LAST = "event_proxy_last";
  public static final String NAV_PROXY_NEXT = "event_proxy_next";
  public static final String NAV_PROXY_PREV = "event_proxy_prev";
  public static final String NAV_PROXY_ADD = "event_proxy_add";
  public static final String NAV_PROXY_REMOVE = "event_proxy_remove";
  public static final String NAV_PROXY_RESET = "event_proxy_reset";
  public static final String NAV_PROXY_PREV_STEP = "event_proxy_prev_step";
  public static final String NAV_PROXY_NEXT_STEP = "event_proxy_next_step";
  public static final String NAV_PROXY_NEXT_TASK = "event_proxy_next_task";
  public static final String NAV_PROXY_PREV_TASK = "event_proxy_prev_task";
  /**
   * This has no plain counterpart; the plain task goto is the gotoTask methods.
   */
  public static final String NAV_PROXY_GOTO_TASK = "event_proxy_goto_task";
  public static final String NAV_PROXY_GOTO = "event_proxy_goto";

  /**
   * Get current step
   *
   * @return Current InsightWizardTaskStepComponent
   */
  public InsightWizardTaskStepComponent getCurrentStep();

  /**
   * Get current InsightWizardTask
   *
   * @return Current InsightWizardTask
   */
  public InsightWizardTask getCurrentTask();

  /**
   * Get current UINode for wizard
   *
   * @return Current UINode for wizard
   */
  public UINode getWizardNode();

  /**
   * Gets the current the task list
   *
   * @return the task list
   */
  public InsightWizardTask[] getTaskList();

  ////////////
  // Navigation routines
  ////////////

  /**
   * Get first InsightWizardTask
   *
   * @return The first InsightWizardTask
   */
  public Object first()
    throws InsightWizardException;

  /**
   * Get last InsightWizardTask
   *
   * @return The last InsightWizardTask
   */
  public Object last()
    throws InsightWizardException;

  /**
   * Get next InsightWizardTask
   *
   * @return The next InsightWizardTask
   */
  public Object next()
    throws InsightWizardException;

  /**
   * Get previous InsightWizardTask
   *
   * @return The previous InsightWizardTask
   */
  public Object previous()
    throws InsightWizardException;

  /**
   * The list operations below follow the java.util.List and Vector method names and argument
   * orders. add(int, Object) takes the index first, while setElementAt takes it last.
   */
  public void add(int index, Object object);

  public boolean add(Object object);

  public void addElement(Object object);

  public void clear();

  public Object firstElement();

  public Object lastElement();

  /**
   * remove(int) removes by position, while remove(Object) removes by equality. An int argument
   * picks the positional overload.
   */
  public Object remove(int index);

  public boolean remove(Object object);

  public boolean removeAll(Collection collection);

  public void removeAllElements();

  public boolean removeElement(Object object);

  public void removeElementAt(int index);

  /**
   * set returns the element it replaced; setElementAt returns nothing.
   */
  public Object set(int index, Object object);

  public void setElementAt(Object object, int index);

  /**
   * Adds a navigation listener
   *
   * @param listener NavigationListener
   */
  public void addNavigationListener(NavigationListener listener)
    throws InsightWizardException;

  /**
   * Removes a navigation listener
   *
   * @param listener NavigationListener
   */
  public void removeNavigationListener(NavigationListener listener)
    throws InsightWizardException;

  /**
   * Removes all navigation listeners
   */
  public void clearNavigationListeners();

  //////////////////
  // Common interface routines
  //////////////////

  /**
   * Removes listeners, frees memory
   *
   * @throws InsightWizardException
   */
  public void terminate()
    throws InsightWizardException;

  /**
   * Goes to the given task.
   */
  public void gotoTask(InsightWizardTask iwt)
    throws InsightWizardException;

  /**
   * Goes to the task with the given id.
   */
  public void gotoTask(String taskId)
    throws InsightWizardException;
}
