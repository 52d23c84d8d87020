/*
 * Holds a key stroke together with the object and reflected method it is bound to.
 * registerKeyTarget stores all three, and the getters return them unchanged, so before
 * registration they return null.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.lang.reflect.Method;

import javax.swing.KeyStroke;

/**
 *  Wrapper for a key stroke bound to a target method.
 *
 */
public class IWKeyStrokeEvent extends IWEvent
{
	Method onKeyMethod;
	Object target;
	KeyStroke keyStroke;

	public IWKeyStrokeEvent(IWEventHeader inHeader, String inEventID, UINode inUINode)
	{
		// Fixes this event's type code at 2 in the IWEvent base.
		super(2, inHeader, inEventID, inUINode);
	}


	public void registerKeyTarget(KeyStroke inKeyTarget, Object inTarget, Method inMethod)
		throws InsightWizardException
	{
		keyStroke = inKeyTarget;
		target = inTarget;
		onKeyMethod = inMethod;
	}

	public KeyStroke getKeyStroke()
	{
		return keyStroke;
	}

	public Method getMethod()
	{
		return onKeyMethod;
	}

	public Object getTarget()
	{
		return target;
	}
}
