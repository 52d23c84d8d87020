/*
 * Text field event of type 6 that forwards Swing action events to its IWEventHeader like the other
 * action events. It can also look up, by reflection on a source object, a no-argument getter and a
 * setter taking one String.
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
	
	
	public IWTextFieldEvent(IWEventHeader eventHeader, String eventID, UINode node)
	{ super(6, eventHeader, eventID, node); }
	
	
	/**
	 * Either method name may be null to skip that lookup; any failure, such as a missing public
	 * method or a null source, is wrapped in InsightWizardException.
	 */
	public void registerFieldSource(Object source, String getMethodName, String setMethodName)
		throws InsightWizardException
	{
		
		Class fieldClass;
		
		try
		{
		 fieldClass = source.getClass();		
		 
		 if (getMethodName!= null)
		 	getter = fieldClass.getMethod(getMethodName, (Class[])null);
		 if (getMethodName!= null)
		 	getter = fieldClass.getMethod(getMethodName, (Class[])null);
		 if (setMethodName != null)
			setter = fieldClass.getMethod(setMethodName, new Class[] { String.class } );
		} 
		catch (Throwable e) {throw new InsightWizardException(e); }
		
	}
	

	public void actionPerformed(ActionEvent event)
	{
		internalEvent = event;
		this.eventHeader.actionPerformed(this);
	}

}
