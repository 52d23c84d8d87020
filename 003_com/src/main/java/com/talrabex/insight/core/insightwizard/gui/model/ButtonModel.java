/*
 * Enable-aware model marked as a Button that takes all its behavior from EnabledObjectModel.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.Button;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

	public class ButtonModel extends EnabledObjectModel implements Button
	{
		public ButtonModel(UINode inPeerController)
		{
			super(inPeerController);

		}

	}
