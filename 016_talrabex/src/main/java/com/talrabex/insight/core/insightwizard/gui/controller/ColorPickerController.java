/*
 * Reads and sets the color of a button-style picker by forwarding both calls to the peer view,
 * cast to ColorPicker.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.ColorPicker;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.Color;

/**
 * Controller for ColorPicker
 */
public class ColorPickerController extends ButtonController implements ColorPicker
{
    public ColorPickerController(UINode uiNode)
    {
        super(uiNode);
    }

    public Color getColor()
    {
        return ((ColorPicker)getPeerView()).getColor();
    }

    /**
     * The color goes to the view as passed, and this controller keeps no field for it.
     */
    public void setColor(Color color)
    {
        ((ColorPicker)getPeerView()).setColor(color);
    }
}
