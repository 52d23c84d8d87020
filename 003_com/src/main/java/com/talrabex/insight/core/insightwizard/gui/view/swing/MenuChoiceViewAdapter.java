/*
 * Wraps a single JMenuItem that is configured from its node's attributes when it is activated,
 * rather than when it is created. Creation only sets the shared menu-item colours and an empty
 * item. onActivate then attaches a menu event for "action", sets the display text, adds an
 * accelerator built from "accel" and "mask", and applies "enabled". The menu event registers this
 * item as its controller, so the event's enable and disable callbacks switch both the item and its
 * parent view.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWEventHeader;
import com.talrabex.insight.core.insightwizard.gui.event.IWMenuEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventController;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
import com.talrabex.insight.core.insightwizard.gui.iface.MenuChoice;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.swing.UIKeyStroke;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public class MenuChoiceViewAdapter
	extends SwingViewAdapter
	implements EventController, MenuChoice
{
	public MenuChoiceViewAdapter(UINode uiNode)
	{
		super(uiNode);
	}

	public void createUIComponent()
		throws InsightWizardException
	{
		getUINode().getParserTreeElement();

		// UIManager.put writes into the look-and-feel defaults for the whole application, so every
		// menu item whose UI is installed after this uses these colours, not only this one.
		UIManager.put("MenuItem.disabledForeground",
      new ColorUIResource(Color.darkGray));
		UIManager.put("MenuItem.acceleratorForeground",
			new ColorUIResource(new Color(0x10, 0x10, 0x10)));

		setJComponent(new JMenuItem());
	}

	public void onActivate(IWEventBase event)
		throws InsightWizardException
	{
		super.onActivate(event);

 		getUINode().getParserTreeElement();

		String action = getAttribute("action");
		// The action is set before the text and the enabled state because JMenuItem.setAction
		// copies the action's name and enabled state into the item; the calls below then override
		// those values.
		if (action != null)
			getJMenuItem().setAction(createMenuEvent(action));

		getJMenuItem().setText(getDisplayText());

		String accel = getAttribute("accel");
		if (accel != null)
			getJMenuItem().setAccelerator(createKeyStroke(accel));

    getJMenuItem().setFocusable(true);

		// The Boolean(String) constructor yields true only for "true", ignoring case, so a missing
		// or other "enabled" value leaves the item disabled.
		setEnabled(new Boolean(getAttribute("enabled")).booleanValue());
	}

	private KeyStroke createKeyStroke(String accel)
  	throws InsightWizardException
	{
 		return UIKeyStroke.getKeyStroke(accel, getAttribute("mask"));
	}

	public void setActionListener(ActionListener listener)
	{
		getJMenuItem().addActionListener(listener);
	}

	JMenuItem getJMenuItem()
	{
		return (JMenuItem)getJComponent();
	}

	public IWMenuEvent createMenuEvent(String action)
  	throws InsightWizardException
	{
		IWMenuEvent event = (IWMenuEvent)
			createEvent(IWEventType.MENU_EVENT, action);
		// Adding this item as a controller of the event header links the event to eventDisabled
		// and eventEnabled below.
		event.getEventHeader().addEventController(this);
		return event;
	}

	public void setEnabled()
	{
		getParentView().setEnabled();
		setEnabled(true);
	}

	public void setEnabled(boolean state)
	{
		getJMenuItem().setEnabled(state);
	}
	protected void calculateInitialSizes() {}

	public void setDisabled()
	{
		super.setDisabled();

		// When the parent is a MenuViewAdapter, its setDisabled sets the JMenu enabled, so the
		// menu stays usable while only this item is turned off.
		getParentView().setDisabled();
		setEnabled(false);
	}

	// implement EventController
	public void eventDisabled(IWEventHeader ih)
	{
	  setDisabled();
	}

	public void eventEnabled(IWEventHeader ih)
	{
		setEnabled();
	}
}
