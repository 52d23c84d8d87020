/*
 * Sets a displayed image either from a string or from a ready ImageIcon, forwarding each call to
 * the peer view cast to Image.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Image;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.ImageIcon;

public class ImageController extends DefaultController implements Image
{
    public ImageController(UINode uiNode)
    {
        super(uiNode);
    }

    public void setImage(String imageStr)
    {
        ((Image)getPeerView()).setImage(imageStr);
    }

    public void setImage(ImageIcon icon)
    {
        ((Image)getPeerView()).setImage(icon);
    }
}
