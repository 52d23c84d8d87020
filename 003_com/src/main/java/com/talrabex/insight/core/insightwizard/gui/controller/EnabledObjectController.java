package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseModelAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.Enableable;
import com.talrabex.insight.core.insightwizard.gui.iface.Occurs;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;

import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * Title:		EnabledObjectController<br>
 * Description:	Class.  The implementation for all iWiz objects which
 *              can be enabled .<br>
 */

public class EnabledObjectController extends DefaultController implements Enableable, Occurs
{
	// Locals
	protected Method  occursMethod;
	/**
	 * Resolved together with occursMethod from the "occurs" child during onAdopt. Stays null if
	 * that child is missing or fails to resolve.
	 */
	protected BaseModelAdapter  occursTarget;
	protected ParserTreeElement occursElement;

	/**
	 * Contructor.
	 * Create a new EnabledObjectController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public EnabledObjectController(UINode uiNode)
	{
		// The occurs lookup is deferred until onAdopt.
		super(uiNode);
	}


	/**
	 * The view must implement Enableable, or the cast fails.
	 */
	public void setEnabled(boolean enabled)
	{
		((Enableable) getPeerView()).setEnabled(enabled);
	}

	/**
	 * Called when the object is about be adopted by a parent
	 * @param adoptEvent The root IWEvent in the adoption process.  This event is cached so that all events in
	 *  the adoption process have a way of locating the container.
	 */
	public void onAdopt(IWEventBase adoptEvent)
		throws InsightWizardException
	{
	 // Does not call the super method; only registers the occurs method.
	 registerOccurs();
	}

	/**
	 * Indicates whether or not there is an occurs method for this controller
	 * @return true if an occurs method exists. false otherwise
	 */
	public boolean hasOccursMethod()
	{
		// Stays false until onAdopt has run, or when resolving the target failed.
		return (occursMethod != null);
	}

	/**
	 * Refresh the control array
	 */
	public void refreshControlArray()
		throws InsightWizardException
	{
		((Occurs)uiNode.getBaseViewAdapter()).refreshControlArray();
	}

	public Object getViaOccursMethod(Object[] args)
		throws InsightWizardException
	{
		Object retObj = null;
		// Returns null instead of throwing when no occurs method is registered.
		retObj = occursMethod  == null ? null : invokeOccurs(args);
		return retObj;
	}


		// Parse the child elements and see if any of them reference an occurs method.
	boolean occursCheckComplete = false;
	private void registerOccurs()
	{
		// Short-circuit
		if (occursCheckComplete)
			return;

		// Only the first "occurs" child is used.
		Iterator children = getUINode().getParserTreeElement().getChildren().iterator();
		while (children.hasNext())
		{
			ParserTreeElement child = (ParserTreeElement) children.next();
			if (child.getQName().equals("occurs"))
			{
				createOccurs(child);
				break;
			}
		}
		// The flag is set after scanning, unlike the editor lookup in ColumnController. If the
		// scan throws, the next adoption tries again.
		occursCheckComplete = true;
	}

	private void createOccurs(ParserTreeElement occursElement)
	{
		try
		{
			// The target is found by walking up the parents using the element's "target"
			// attribute.
			UINode targetNode = getUINode().searchParent(occursElement.searchAttributeList("target"));

			// Update the elements
			this.occursElement = occursElement;
			occursTarget = targetNode.getBaseModelAdapter();
			occursMethod = locateMethod(occursTarget, occursElement);
		}
		catch(Throwable th)
		{
			// occursMethod is not reset here, and the exception is logged under the name
			// "createInit".
			this.occursElement = null;
			occursTarget = null;
			logException("createInit", th);
		}
	}

	private Object invokeOccurs(Object[] args)
		throws InsightWizardException
	{
		// The occurs element, the model target and the located method are passed together to
		// invokeMethod.
		return invokeMethod(occursElement, true, occursTarget, occursMethod, args);
	}
}
