package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.event.iface.EventSink;

import java.lang.reflect.Method;

/**
 * <pre>
 * Description: Frame work object storing a registered listener of
 *              a given IWEvent and its callback method
 * </pre>
 */
public class IWEventListener
{
    static final IWEventListener[] EMPTY_LISTENER_ARRAY = new IWEventListener[0];

    // listener object
    EventSink listener;

    // reflection pointer
    Method callBack;

    /**
     * Pairs a sink with the callback invoked reflectively as callBack(event).
     */
    IWEventListener(EventSink listener, Method callback)
    {
        this.listener = listener;
        this.callBack = callback;
    }


    public EventSink getListener() { return listener; }

    public Method getCallbackMethod() { return callBack; }
}
