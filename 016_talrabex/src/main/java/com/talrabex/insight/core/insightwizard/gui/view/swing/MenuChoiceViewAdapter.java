package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWEventHeader;
import com.talrabex.insight.core.insightwizard.gui.event.IWMenuEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventController;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.MenuChoice;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.swing.UIKeyStroke;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 *  MenuChoiceViewAdapter is the Swing implementation of the MenuChoiceView.
 */
public class MenuChoiceViewAdapter extends SwingViewAdapter
implements EventController, MenuChoice
{

	/**
	 * Constructor, passes the UINode to the superclass.
	 *
	 * @see com.talrabex.insight.core.insightwizard.gui.view.swing.BaseViewAdapter#BaseViewAdapter(UINode)
	 */

    public MenuChoiceViewAdapter(UINode uiNode) {
        super(uiNode);
    }

	/**
	 * Creates the UI component when it is called by the UIBuilder. It sets the menu item colors
	 * and sets a new JMenuItem as the jComponent.
	 *
	 * @see com.talrabex.insight.core.insightwizard.gui.view.swing.BaseViewAdapter#createUIComponent()
	 */
    public void createUIComponent() throws InsightWizardException
    {
        getUINode().getParserTreeElement();
        /*set the color of the disabled menu components*/
		UIManager.put("MenuItem.disabledForeground",new ColorUIResource(Color.darkGray));

		/*set the color of the accel*/
		UIManager.put("MenuItem.acceleratorForeground",new ColorUIResource(new Color(0x10,0x10,0x10)));

        setJComponent(new JMenuItem());
    }

	/**
	 * This method will be called when the controller event is put into action.
	 * For the menu choice item, this sets its action, text, accelerator and enabled state.
	 *
	 * @see com.talrabex.insight.core.insightwizard.gui.view.swing.BaseViewAdapter#onActivate()
	 */
    public void onActivate(IWEventBase event) throws InsightWizardException {
        super.onActivate(event);

        getUINode().getParserTreeElement();

        /*set the action for this menu item*/
        String action = getAttribute("action");
        // setAction replaces the item's text, so setText runs afterwards to show the display text.
        if (action != null)
            getJMenuItem().setAction(createMenuEvent(action));

        /*set the text of this menu choice item*/
        getJMenuItem().setText(getDisplayText());

        /*set the accelerator for this menu choice item*/
        String accel = getAttribute("accel");
        if (accel != null)
            getJMenuItem().setAccelerator(createKeyStroke(accel));

        getJMenuItem().setFocusable(true);

		/* Enable the menu component */
		setEnabled((new Boolean(getAttribute("enabled"))).booleanValue());

    }

	/**
	 * create a keystroke (accelerator) for a key
	 *
	 * @param accel
	 *
	 *
	 * @return
	 * @throws InsightWizardException
	 */
    private KeyStroke createKeyStroke(String accel) throws InsightWizardException
    {
        KeyStroke ks = UIKeyStroke.getKeyStroke(accel, getAttribute("mask"));
        return ks;
    }

	/**
	 * Sets the  JMenuItem component's action listener.
	 *
	 * @param listener
	 *
	 */
	public void setActionListener(ActionListener listener){
        getJMenuItem().addActionListener(listener);
    }

	/**
	 * returns the menu choice item as a JMenuItem component
	 *
	 * @return
	 */
    JMenuItem getJMenuItem() {
        return (JMenuItem)getJComponent();
    }

	/**
	 * Creates Menu Event and registers this adapter as the event controller
	 *
	 * @param action
	 *
	 * @return
	 * @throws InsightWizardException
	 */
    public IWMenuEvent createMenuEvent(String action) throws InsightWizardException
    {
        IWMenuEvent event = (IWMenuEvent)createEvent(4, action);
        // This adapter becomes an event controller, so eventEnabled and eventDisabled switch the
        // item on or off later.
        event.getEventHeader().addEventController(this);
        return event;
    }

	/**
	 * Sets the menu choice item as enabled as well as it's parents.
	 *
	 */

    public void setEnabled() {
		// The parent is enabled first, so an enabled item never sits under a disabled menu.
		getParentView().setEnabled();
		setEnabled(true);
    }

	/**
	 * Sets the menu choice item as enabled or disabled
	 *
	 */

	public void setEnabled(boolean enabled) {
        getJMenuItem().setEnabled(enabled);
    }

	/**
	 * Disables all calculations for Menu Choice Items
	 *
	 * @see com.talrabex.insight.core.insightwizard.gui.view.swing.BaseViewAdapter#calculateInitialSizes()
	 */
	protected void calculateInitialSizes()
	{
	}


	/**
	 * Sets the menu choice Item as diabled, sets the enabled status to false, and sets the parent to be disabled.
	 *
	 */
	public void setDisabled()
	{
        super.setDisabled();
		// The parent menu's setDisabled keeps it enabled, so only the item itself ends up
		// disabled.
		getParentView().setDisabled();
	    setEnabled(false);
	}

	/**
	 * This methods allows any event to disable the menu choice Item
	 *
	 * @see com.talrabex.insight.core.insightwizard.gui.event.iface.EventController#eventDisabled(IWEventHeader)
	 */
	public void eventDisabled(IWEventHeader ih)
	{
        setDisabled();
	}

	/**
	 * This methods allows any event to enable the menu choice Item
	 *
	 * @see com.talrabex.insight.core.insightwizard.gui.event.iface.EventController#eventEnabled(IWEventHeader)
	 */
	public void eventEnabled(IWEventHeader ih)
	{
        setEnabled();
	}



}
