package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.NavigationListener;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.iface.NavigationMap;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserTree;

import java.util.Hashtable;

import javax.swing.JComponent;

/** A type of PaneViewAdapter which implements a wizard UI with distinct views for each step.
  */
public class TaskViewAdapter extends PaneViewAdapter implements NavigationListener
{
	/**
	 * Stays registered for the adapter's lifetime; the constructor adds this listener and nothing
	 * shown removes it.
	 */
	NavigationMap navMap;					//	the navigation map this adapter is listening to

	/**
	 * Panes are cached by their resolved source string, so two destinations resolving to the same
	 * source share one UINode.
	 */
	Hashtable taskPanes;					//	caches the UINode of each pane, keyed by its source

	UINode currentPane = null;		//	the currently active pane

	/** Constructs a new TaskViewAdapter and registers it as a listener on the wizard's navigation map.
	  */
	public TaskViewAdapter(UINode uiNode) throws InsightWizardException
	{
		//Constructor
		super(uiNode);

		taskPanes = new Hashtable();
		// Requires the UI manager, wizard and navigation map to exist when the adapter is
		// constructed, because it registers itself here.
		navMap = getUINode().getUIManager().getWizard().getNavigationMap();
		navMap.addNavigationListener(this);
	}

	/** Overriding method creates the UI Components to be used with this type of View
	  */
	public void onCreateUIComponentPlaceholder() {}

	public void createUIComponent() throws InsightWizardException
	{
		super.createUIComponent();
	}
	/**	Overriding method: replaces the currently shown pane with the pane named by the navigation destination and activates it.
	  */
	public void onNavigate(IWEventBase event) throws InsightWizardException
	{
			System.currentTimeMillis();
			                             
			//
			// Trap on the event type first...
			//
			IWNavigationEvent evt = (IWNavigationEvent)event;
			// Proxy add, remove and reset events leave the current pane in place; only real
			// navigation swaps panes.
			if (evt.getEventID().equals("event_proxy_add") || 
					evt.getEventID().equals("event_proxy_remove") || 
					evt.getEventID().equals("event_proxy_reset")) {
					
				return; //... and bail if it's a proxy event
			}
			
			//
  			// load the pane....
			//
			ParserTreeElement target = evt.getDestination().getElement();
			// The source is resolved before the cache lookup, so the cache key is the
			// macro-expanded value and not the raw attribute.
			String source = UIManager.getResourceManager().resolveMacroReferences(target.searchAttributeList("source"));
			JComponent oldComp = null;

			// if there is currently a pane up, remove it.
			if(currentPane != null)
			{
				// Keep the old Swing component so it can be hidden and removed after the new pane
				// is grafted.
				oldComp = ((SwingViewAdapter)currentPane.getBaseViewAdapter()).getJComponent();
				
				// Deactivation goes to the outgoing pane's controller, with the navigation
				// event, before the pane is pruned.
				currentPane.getBaseControllerAdapter().onDeactivate(evt);

				// Pruning only detaches the pane from the node tree; the UINode stays in taskPanes
				// and is grafted again on a later visit.
				uiNode.prune(currentPane);
				currentPane = null;			
			}

			//
			//  attempt to obtain a cached version of the requested pane
			//
			if((currentPane = (UINode)taskPanes.get(source)) == null)
			{
				// pane hasn't been activated yet.  grab the tree...
				ParserTree thePaneTree = UIManager.getResourceManager().getParserTree(source);
								
				// Parse the tree only once; an already parsed tree is reused as it is.
				if (thePaneTree.getRootNode() == null) {
					thePaneTree.parseTree();
				}
				//... generate the branch...
				currentPane = uiNode.graft(thePaneTree.getRootNode());
			
				//	 ... and cache it (why grab it again if we'll be needing it)	
				taskPanes.put(source, currentPane);
			}
			else {
				// A cached pane is grafted back onto the node instead of being built again, so its
				// state survives navigating away and back.
				currentPane = uiNode.graft(currentPane);	
			}
			
			JComponent comp = ((SwingViewAdapter)currentPane.getBaseViewAdapter()).getJComponent();
			if (oldComp != null) {
				
				oldComp.setVisible(false);
				getJPanel().remove(oldComp);
			}

			getUINode().getUIManager().getWizard().getStatusView().clearStatus();
			// The pane UINode is passed as the layout constraint for its component.
			getJPanel().add(comp, currentPane);
			
			// make it visible, make sure the activate is fired...
			comp.setVisible(true);

			// Activation runs after the component is added and shown, so the pane's activate logic
			// sees a live component.
			currentPane.getBaseControllerAdapter().onActivate(evt);

			// Validate lays out the panel again after the component swap.
			getJPanel().validate();

			refreshUI();
	}

	public boolean preEventNotification(IWEventBase event)
	{
		// no look behind...
		return true;
	}

	public void postEventNotification(IWEventBase event, boolean delivered)
	{
		// no logging here
	}
}
