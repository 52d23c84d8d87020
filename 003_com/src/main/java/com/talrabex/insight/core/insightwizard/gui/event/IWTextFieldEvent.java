/*
 * Text-field action event with type code 6 that looks up getter and setter methods by name on a
 * source object's class. When Swing fires it, it keeps the ActionEvent and forwards itself to its
 * event header.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

public class IWTextFieldEvent extends IWActionEvent implements ActionListener
{
	Method setter;
	Method getter;
	Object source;

	public IWTextFieldEvent(IWEventHeader inHeader, String inEventID, UINode inUINode)
	{
		super(6, inHeader, inEventID, inUINode);
	}




	/**
	 * Class.getMethod finds only public methods: the getter must take no arguments and the setter
	 * one String. A null name skips that lookup. Any failure, including a null source, is rethrown
	 * wrapped in InsightWizardException.
	 */
	public void registerFieldSource(Object inSource, String inGetterName, String inSetterName)
		throws InsightWizardException
	{
		try
		{
			Class sourceClass = inSource.getClass();

			if (inGetterName != null)
			{
				getter = sourceClass.getMethod(inGetterName);
			}

			if (inGetterName != null)
			{
				getter = sourceClass.getMethod(inGetterName);
			}

			if (inSetterName != null)
			{
				setter = sourceClass.getMethod(inSetterName, new Class[]{String.class});
			}
		}
		catch (Throwable inThrowable)
		{
			throw new InsightWizardException(inThrowable);
		}
	}

	public void actionPerformed(ActionEvent inActionEvent)
	{
		internalEvent = inActionEvent;
		eventHeader.actionPerformed(this);
	}
}
