package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.ColorPicker;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.Color;

/**
 * Title:		ColorPickerController<br>
 * Description:	Class.  The ColorPicker implementation
 */

public class ColorPickerController extends ButtonController implements ColorPicker
{
	/**
	 * Contructor.
	 * Create a new ColorPickerController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public ColorPickerController(UINode uiNode)
	{
		// Is a button, so it keeps the subset and enable behaviour of ButtonController.
		super(uiNode);
	}

	/**
	 * get the <code>Color</code> selected in the ColorPicker.
	 *
	 * @return Return the selected <code>Color</code>.
	 */
	public Color getColor()
	{
		// Reads the colour from the view, which must implement ColorPicker.
		return ((ColorPicker) getPeerView()).getColor();
	}

	/**
	 * Set the <code>Color</code> in the ColorPicker.
	 *
	 * @param color The <code>Color</code> to be selected.
	 */
	public void setColor(Color color)
	{
		((ColorPicker) getPeerView()).setColor(color);
	}
}
