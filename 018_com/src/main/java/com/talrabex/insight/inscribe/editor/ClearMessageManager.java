package com.talrabex.insight.inscribe.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 *  This class helps handle the use case when a user is annoyed with seeing the status/error messages
 * and wants to be able to get rid of them. This class should work for all fields and editing components.
 * When these types of components need to notify listeners, special MouseListener objects are supplied when
 * the focus gained event occurs.
 *
 */
public class ClearMessageManager
{
    /**
     * Listeners are called in the order they were registered; adding the same listener twice makes
     * it fire twice.
     */
    Vector clearMessageListeners = new Vector();
    MouseListener clearMouseListener = null;

    /**
     *  Register a new listener to be informed of any clicking or focus gained events.
     *
     */
    public void addClearMessageListener(ClearMessageListener listener)
    {
        clearMessageListeners.add(listener);
    }

    /**
     *   Remove a listener from the list of currently registered listeners.
     *
     */
    public void removeClearMessageListener(ClearMessageListener listener)
    {
        clearMessageListeners.remove(listener);
    }

    /**
     *  Called by Mede components which automatically generate the proper listener on their own.
     * Special cases should call the alert() method directly so a listener isn't needed.
     *
     */
    public void alert()
    {
        clearMessage();
    }

    protected void clearMessage()
    {
        // The loop uses an index over a live Vector, so a listener that adds or removes listeners
        // while being notified changes which ones are reached.
        for(int i = 0; i < clearMessageListeners.size(); i ++)
        {
            ((ClearMessageListener)clearMessageListeners.get(i)).clearMessage();
        }
    }

    /**
     *  Use this method to obtain a mouse listener for use in handling the always useful
     * press type mouse events.
     *
     */
    public MouseListener getClearMessageMouseListener()
    {
        // The listener is made once and reused, so every component shares one instance and the
        // same listener can be removed from them.
        if(clearMouseListener == null)
        {
            clearMouseListener =
                new MouseAdapter()
                {
                    public void mousePressed(MouseEvent e)
                    {
                        // Reacts on press rather than click, so messages clear even when the mouse
                        // moves before release.
                        alert();
                    }
                };
        }

        return clearMouseListener;

    }
}
