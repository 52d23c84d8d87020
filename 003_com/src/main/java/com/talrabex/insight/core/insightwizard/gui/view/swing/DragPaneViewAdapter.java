/*
 * Pane view that adds no state or behavior of its own: createUIComponent only delegates to
 * PaneViewAdapter, so it rasters exactly like a plain pane.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * IW gui view class for a drag pane.
 */
public class DragPaneViewAdapter extends PaneViewAdapter
{
	//**************************************************************************************
	//* Constructors
	//**************************************************************************************

        /**
         * Constructor
         */

        public DragPaneViewAdapter(UINode uiNode)
        {
        	super(uiNode);
        }
        
	//**************************************************************************************
	//* Public Methods
	//**************************************************************************************

	/**
	 * Raster the JPanel and its attributes.
	 */
	public void createUIComponent() throws InsightWizardException
	{
	    super.createUIComponent();
  }


}
