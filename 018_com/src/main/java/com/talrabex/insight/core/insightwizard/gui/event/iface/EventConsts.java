package com.talrabex.insight.core.insightwizard.gui.event.iface;

/**
 * Interface containing String constants which uniquely identify standard
 * EventObjects that can be generated. There is also a special String constant
 * used to define a NULL event ID.
 */
public interface EventConsts
{
    /** File Operations ID associated with OPEN event. */
    public final static String EVENT_OPEN_ID          = "event_open";
    /** File Operations ID associated with WINDOW_CLOSE event. */
    public final static String EVENT_WINDOW_CLOSE_ID  = "event_window_close";
    /** File Operations ID associated with NEW event. */
    public final static String EVENT_NEW_ID           = "event_new";
    /** File Operations ID associated with SAVE event. */
    public final static String EVENT_SAVE_ID          = "event_save";
    /** File Operations ID associated with CANCEL event. */
    public final static String EVENT_CANCEL_ID        = "event_cancel";
    /** File Operations ID associated with CLOSE event. */
    public final static String EVENT_CLOSE_ID         = "event_close";
    /** File Operations ID associated with CUT event. */
    public final static String EVENT_CUT_ID           = "event_cut";
    /** File Operations ID associated with DELETE event. */
    public final static String EVENT_DELETE_ID        = "event_delete";
    /** File Operations ID associated with PROPERTIES event. */
    public final static String EVENT_PROPERTIES_ID    = "event_props";
    /** File Operations ID associated with FIND event. */
    public final static String EVENT_FIND_ID          = "event_find";
    /** File Operations ID associated with UNDO event. */
    public final static String EVENT_UNDO_ID          = "event_undo";
    /** File Operations ID associated with REDO event. */
    public final static String EVENT_REDO_ID          = "event_redo";
    /** File Operations ID associated with PASTE event. */
    public final static String EVENT_PASTE_ID         = "event_paste";
    /** File Operations ID associated with COPY event. */
    public final static String EVENT_COPY_ID          = "event_copy";
    /** File Operations ID associated with SELECT event. */
    public final static String EVENT_SELECT_ID        = "event_select";

    // Miscellaneous Event IDs

    /** Miscellaneous ID associated with HYPERLINK event. */
    public final static String EVENT_HYPERLINK_ID        = "event_hyperlink";
    /** Miscellaneous ID associated with NIL event. */
    public final static String EVENT_NIL_ID              = "event_nil";
    /** Miscellaneous ID associated with REFRESH event. */
    public final static String EVENT_REFRESH_ID          = "event_refresh";
    /** Miscellaneous ID associated with GENERIC DIALOG event. */
    public final static String EVENT_DIALOG_ID           = "event_dialog";
    /** Miscellaneous ID associated with TREE REFRESH event. */
    public final static String EVENT_TREE_REFRESH_ID     = "event_tree_refresh";
    /** Miscellaneous ID associated with ACTIVATE event. */
    public final static String EVENT_ACTIVATE_ID         = "event_activate";
    /** Miscellaneous ID associated with VALIDATE event. */
    public final static String EVENT_VALIDATE_ID         = "event_validate";
    /** Miscellaneous ID associated with a LAUNCH event. */
    public final static String EVENT_LAUNCH_ID           = "event_launch";
    /** Miscellaneous ID associated with DIALOG OK event. */
    public final static String EVENT_DIALOG_OK_ID        = "event_dialog_ok";
    /** Miscellaneous ID associated with DIALOG CANCEL event. */
    public final static String EVENT_DIALOG_CANCEL_ID    = "event_dialog_cancel";
    /** Miscellaneous ID associated with a CARD SWITCH event. */
    public final static String SWITCH_EVENT				 = "event_cardswitch";

    // Navigation Event IDs

    /** Navigation ID associated with EXIT event. */
    public final static String EVENT_NAV_EXIT_ID         = "event_exit";
    /** Navigation ID associated with FIRST event. */
    public final static String EVENT_NAV_FIRST_ID        = "event_first";
    /** Navigation ID associated with LAST event. */
    public final static String EVENT_NAV_LAST_ID         = "event_last";
    /** Navigation ID associated with NEXT event. */
    public final static String EVENT_NAV_NEXT_ID         = "event_next";
    /** Navigation ID associated with PREVIOUS event. */
    public final static String EVENT_NAV_PREV_ID         = "event_prev";
    /** Navigation ID associated with ADD event. */
    public final static String EVENT_NAV_ADD_ID          = "event_add";
    /** Navigation ID associated with REMOVE event. */
    public final static String EVENT_NAV_REMOVE_ID       = "event_remove";
    /** Navigation ID associated with RESET event. */
    public final static String EVENT_NAV_RESET_ID        = "event_reset";
    /** Navigation ID associated with PREVIOUS STEP event. */
    public final static String EVENT_NAV_PREV_STEP_ID    = "event_prev_step";
    /** Navigation ID associated with NEXT STEP event. */
    public final static String EVENT_NAV_NEXT_STEP_ID    = "event_next_step";
    /** Navigation ID associated with NEXT TASK event. */
    public final static String EVENT_NAV_NEXT_TASK_ID    = "event_next_task";
    /** Navigation ID associated with PREVIOUS TASK event. */
    public final static String EVENT_NAV_PREV_TASK_ID    = "event_prev_task";
    /** Navigation ID associated with GOTO event. */
    public final static String EVENT_NAV_GOTO_ID         = "event_goto";
    /** Navigation Proxy ID associated with FIRST event. A Proxy is used to perform
        the desired action on a context other than the one that is active at the time
        */
    public final static String EVENT_NAV_PROXY_FIRST_ID      = "event_proxy_first";
    /** Navigation Proxy ID associated with LAST event. A Proxy is used to perform
        the desired action on a context other than the one that is active at the time
        */
    public final static String EVENT_NAV_PROXY_LAST_ID       = "event_proxy_last";
    /** Navigation Proxy ID associated with NEXT event. A Proxy is used to perform
        the desired action on a context other than the one that is active at the time
        */
    public final static String EVENT_NAV_PROXY_NEXT_ID       = "event_proxy_next";
    /** Navigation Proxy ID associated with PREV event. A Proxy is used to perform
        the desired action on a context other than the one that is active at the time
        */
    public final static String EVENT_NAV_PROXY_PREV_ID       = "event_proxy_prev";
    /** Navigation Proxy ID associated with ADD event. A Proxy is used to perform
        the desired action on a context other than the one that is active at the time
        */
    public final static String EVENT_NAV_PROXY_ADD_ID        = "event_proxy_add";
    /** Navigation Proxy ID associated with REMOVE event. A Proxy is used to perform
        the desired action on a context other than the one that is active at the time
        */
    public final static String EVENT_NAV_PROXY_REMOVE_ID     = "event_proxy_remove";
    /** Navigation Proxy ID associated with RESET event. A Proxy is used to perform
        the desired action on a context other than the one that is active at the time
        */
    public final static String EVENT_NAV_PROXY_RESET_ID      = "event_proxy_reset";
    /** Navigation Proxy ID associated with PREV STEP event. A Proxy is used to perform
        the desired action on a context other than the one that is active at the time
        */
    public final static String EVENT_NAV_PROXY_PREV_STEP_ID  = "event_proxy_prev_step";
    /** Navigation Proxy ID associated with NEXT STEP event. A Proxy is used to perform
        the desired action on a context other than the one that is active at the time
        */
    public final static String EVENT_NAV_PROXY_NEXT_STEP_ID  = "event_proxy_next_step";
    /** Navigation Proxy ID associated with NEXT TASK event. A Proxy is used to perform
        the desired action on a context other than the one that is active at the time
        */
    public final static String EVENT_NAV_PROXY_NEXT_TASK_ID  = "event_proxy_next_task";
    /** Navigation Proxy ID associated with PREV TASK event. A Proxy is used to perform
        the desired action on a context other than the one that is active at the time
        */
    public final static String EVENT_NAV_PROXY_PREV_TASK_ID  = "event_proxy_prev_task";
    /** Navigation Proxy ID associated with GOTO TASK event. A Proxy is used to perform
        the desired action on a context other than the one that is active at the time
        */
    public final static String EVENT_NAV_PROXY_GOTO_TASK_ID  = "event_proxy_goto_task";
    /** Navigation Proxy ID associated with GOTO event. A Proxy is used to perform
        the desired action on a context other than the one that is active at the time
        */
    public final static String EVENT_NAV_PROXY_GOTO_ID       = "event_proxy_goto";
    /** Navigation ID associated with ENABLE or DISABLE event. */
    public final static String EVENT_NAV_ENABLE_ID           = "event_nav_enable";
    /** Navigation ID associated with NAVBAR event. This determines if the navbar should be
            visible or not. */
    public final static String EVENT_NAVBAR_VISIBILITY       = "event_navbar_visibility";
    /** Navigation ID associated with NEXT NAVIGATION event.*/
    public final static String EVENT_BTN_NEXT_ID             = "event_btn_next";
    /** Navigation ID associated with BACK NAVIGATION event.*/
    public final static String EVENT_BTN_PREV_ID             = "event_btn_prev";
    /** Used to identify events that follow the apply paradigm. */
    public final static String EVENT_APPLY_ID                = "event_apply";
    /** Navigation ID associated with the navigation button for the apply path .*/
    public final static String EVENT_BTN_APPLY_ID            = "event_btn_apply";
    /** Navigation ID associated with the navigation button for the finish path.*/
    public final static String EVENT_BTN_FINISH              = "event_btn_finish";
    /** Used to identify events intended to enable or disable the UIMenuItems*/
    public final static String EVENT_MENU_ENABLE             = "event_menu_enable";
    /** UI Events intended to enable or disable the navigation bar items*/
    public final static String EVENT_NAVBAR_ITEM_ENABLE      = "event_navbar_item_enable";




}
