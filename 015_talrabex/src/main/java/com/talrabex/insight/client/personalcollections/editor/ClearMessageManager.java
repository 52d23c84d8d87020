package com.talrabex.insight.client.personalcollections.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 * The ClearMessageManager class provides notification to classes which need to clear their messages.  The user
 * of this class will be a class which contains many objects which need to clear their message.  It will generally
 * be the class which is instanciating the objects which need to clear their message.
 *
 */
public class ClearMessageManager {

	Vector clearMessageListeners = new Vector();

	/**
	 * The adds a class which requires to be notified of a clear message request.
	 *
	 * @param ml The class which requires notification
	 */
	public void addClearMessageListener(ClearMessageListener ml) {
		clearMessageListeners.add(ml);
	}

	/**
	 * The removes a class which requires to be notified of a clear message request.
	 *
	 * @param ml The class which requires notification
	 */
	public void removeClearMessageListener(ClearMessageListener ml) {
		clearMessageListeners.remove(ml);

	}

	/**
	 * Notifies all listeners that they need to clear their associated messages.
	 */
	public void alert() {
		clearMessage();
	}

	/**
	 * Notifies all listeners that they need to clear their associated messages.
	 */
	protected void clearMessage() {
		// This indexed loop reads the live vector, so a listener added during notification is also
		// called in the same pass.
		for (int index = 0; index < clearMessageListeners.size(); index++) {
			((ClearMessageListener) clearMessageListeners.get(index)).clearMessage();
		}
	}

	MouseListener clearMouseListener = null;

	/**
	 * Gets a mouse listener which can be added to objects so the message from a listening object can be cleared. When
	 * the mouse pressed event occurs on the object, the clearMessage method of all ClearMessageListeners will be
	 * called.
	 *
	 * @return The clearMessageMouseListener value
	 */
	public MouseListener getClearMessageMouseListener() {
		// One listener is created lazily and shared by all components. The same instance is
		// therefore the one to pass to removeMouseListener.
		if (clearMouseListener == null) {
			clearMouseListener = new MouseAdapter() {
				public void mousePressed(MouseEvent mEvt) {
					alert();
				}
			};
		}

		return clearMouseListener;
	}
}
