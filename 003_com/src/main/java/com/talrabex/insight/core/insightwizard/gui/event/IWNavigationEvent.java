/*
 * Navigation event that carries a source and a destination parser-tree element, plus a message and
 * a severity. Callers fill these through setters and listeners read them back. The type code is 8
 * unless a subclass supplies another.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserTreeElementAccessor;

public class IWNavigationEvent extends IWEvent
{
	protected ParserTreeElementAccessor source;
	protected ParserTreeElementAccessor destination;

	protected String message;
	/**
	 * Severity stays 1 until setSeverity changes it.
	 */
	protected int severity = 1;


	public IWNavigationEvent(IWEventHeader inHeader, String inEventID, UINode inUINode)
	{
		super(8, inHeader, inEventID, inUINode);
	}


	protected IWNavigationEvent(int inType, IWEventHeader inHeader, String inEventID, UINode inUINode)
	{
		super(inType, inHeader, inEventID, inUINode);
	}


	/**
	 * Both ends are replaced together, and passing null clears either one.
	 */
	public void setNavigationParameters(ParserTreeElementAccessor inSource, ParserTreeElementAccessor inDestination)
	{
		source = inSource;
		destination = inDestination;

	}


	public ParserTreeElementAccessor getSource()
	{
		return source;
	}


	public ParserTreeElementAccessor getDestination()
	{
		return destination;
	}
	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		// The source part uses the base class's event source name, not the source element. With a
		// null destination the output ends in target[null].
		buff.append("id["+getEventID()+"],source["+getEventSourceName()+"],target["+getDestination()+"]");

		return buff.toString();
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String inMessage)
	{
		message = inMessage;
	}

	public int getSeverity()
	{
		return severity;
	}

	public void setSeverity(int inSeverity)
	{
		severity = inSeverity;
	}

}
