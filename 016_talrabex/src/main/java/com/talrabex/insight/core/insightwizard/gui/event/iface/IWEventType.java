package com.talrabex.insight.core.insightwizard.gui.event.iface;

/**
 *  Defines a set of constants that represent different kinds of recognized
 *  InsightWizard events.  Some of these event types are used in the
 *  InsightWizard layer while others are abstractions for Swing events.<p>
 *
 *  All concrete subclasses of IWEventBase must fall into one of these defined
 *  event types.
 */
public interface IWEventType
{
	/**
	 * Event types are plain int codes, so a new type must take an unused value; reusing a number
	 * makes two kinds indistinguishable to any code that switches on them.
	 */
	public static final int DUMMY_EVENT = 0; //event will be consumed without creating or delivering event objects.
	public static final int ACTION_EVENT = 1;
	public static final int KEYSTROKE_EVENT = 2;
	public static final int BUTTON_EVENT = 3;
	public static final int MENU_EVENT = 4;
	public static final int ENABLE_EVENT = 5;
	public static final int TEXTFIELD_EVENT = 6;
	public static final int VALIDATION_EVENT = 7;
	public static final int NAVIGATION_EVENT = 8;
	public static final int NEXT_EVENT = 9;
	public static final int PREV_EVENT = 10;
	public static final int CANCEL_EVENT = 11;
	public static final int EXIT_EVENT = 12;
	public static final int ACTIVATE_EVENT = 13;
	public static final int DEACTIVATE_EVENT = 14;
	public static final int SELECT_EVENT = 15;
	public static final int REFRESH_EVENT = 16;
	public static final int HTML_LINK = 17;
	public static final int COLOR_CHANGE = 18;
	/**
	 * Unlike most types here, this one is delivered to the model rather than raised by a Swing
	 * component.
	 */
	public static final int ADOPT_EVENT = 19;  //model receives this event when adopted by controller
	public static final int FILE_PICK_EVENT = 20;  //file picked via file chooser dialog
	public static final int MENU_ENABLE_EVENT = 21;  //enable the menu bar or entries
	public static final int NAVBAR_ENABLE_ITEM_EVENT = 22; //enable an item in this navbar
	public static final int ERROR_NOTIFICATION_EVENT = 23;
}
