/*
 * Makes a button that opens a color chooser over the main wizard window and keeps the chosen color
 * in selectedColor. onActivate installs one of two actions, chosen by the node's "action"
 * attribute. With no action, or "event_nil", a pick is written through the setter method.
 * Otherwise each pick becomes a color-change event (type 18) that is fired at once. getColor and
 * setColor share selectedColor with these actions, and a cancelled pick leaves it unchanged.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWColorChangeEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.ColorPicker;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ColorPickerViewAdapter extends ButtonViewAdapter implements ColorPicker
{
	/**
	 * Starts at the inherited DEFAULT_COLOR until a pick or setColor replaces it.
	 */
	protected Color selectedColor = DEFAULT_COLOR;
	/**
	 * The action installed by onActivate, held so onDeactivate can detach it; null while inactive.
	 */
	protected AbstractAction absAction = null;

	public ColorPickerViewAdapter(UINode uiNode) {
		super(uiNode);
	}

	protected void setButtonIcon() {
		buttonIcon = CoreUtilities.getIcon("com/talrabex/insight/core/icons/color_pick.gif");
		getAbstractButton().setIcon(buttonIcon);
	}

	public void onActivate(IWEventBase ev) throws InsightWizardException {
		super.onActivate(ev);
		boolean isEnabled = getAbstractButton().isEnabled();
		String action = getAttribute("action");
		// A missing action or "event_nil" means no event is configured, so the color can reach the
		// model only through the setter method.
		if (action == null || action.equals("event_nil")) {
			getAbstractButton().setAction(absAction = new AbstractAction() {
				public void actionPerformed(ActionEvent ev) {
					try {
						Color picked = com.talrabex.insight.core.insightwizard.gui.util.ColorPicker.createAndShowPicker(
							getUINode().getUIManager().getWizard().getMainWizardWindow(), "", "");
						// The picker returns null when closed without a choice, so the previous
						// color is kept.
						selectedColor = picked != null ? picked : selectedColor;
						// The button background changes only when a setter method exists and a
						// color was picked.
						if (picked != null && hasSetterMethod()) {
							setViaSetterMethod(new Object[] { selectedColor });
							getJButton().setBackground(selectedColor);
						}
					} catch (InsightWizardException e) {
						logException("color", e);
					}
				}
			});
		} else {
			getAbstractButton().setAction(absAction = new AbstractAction() {
				public void actionPerformed(ActionEvent ev) {
					try {
						Color picked = com.talrabex.insight.core.insightwizard.gui.util.ColorPicker.createAndShowPicker(
							getUINode().getUIManager().getWizard().getMainWizardWindow(), "", "");
						if (picked != null) {
							selectedColor = picked;
							// The action attribute is read again on each click rather than taken
							// from the value checked at activation.
							IWColorChangeEvent color = createColorEvent(getAttribute("action"), selectedColor);
							getJButton().setBackground(selectedColor);
							color.actionPerformed(ev);
						}
					} catch (InsightWizardException e) {
						logException("color", e);
					}
				}
			});
		}
		updateUIComponent();
	}

	public void onDeactivate(IWEventBase ev) throws InsightWizardException {
		// Only a non-null event detaches the action; a null event leaves it installed.
		if (ev != null) {
			// The enabled state is captured before the listener is removed and restored
			// afterwards.
			boolean isEnabled = getAbstractButton().isEnabled();
			getAbstractButton().removeActionListener(this.absAction);
			this.absAction = null;
			getAbstractButton().setEnabled(isEnabled);
		}
	}

	public IWColorChangeEvent createColorEvent(String action, Color ndown)
		throws InsightWizardException
	{
		// "event_nil" yields null and no event is created; any other name creates event type 18. A
		// null action throws NullPointerException.
		IWColorChangeEvent cev = action.equals("event_nil") ? null : (IWColorChangeEvent)
			createEvent(18, action);
		if (cev != null) {
			cev.setColor(ndown);
		}
		return cev;
	}

	public Color getColor() {
		return selectedColor;
	}

	public void setColor(Color col) {
		// A null color falls back to DEFAULT_COLOR, so getColor never returns null after this
		// call.
		selectedColor = col == null ? DEFAULT_COLOR : col;
		getAbstractButton().setBackground(selectedColor);
	}

}
