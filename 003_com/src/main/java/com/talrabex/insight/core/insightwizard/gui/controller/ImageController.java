package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Image;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.ImageIcon;

/**
 * Title:		ImageController<br>
 * Description:	Class.  Controller of an Image Widget<br>
 */

public class ImageController extends DefaultController implements Image
{
	/**
	 * Contructor.
	 * Create a new ImageController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public ImageController(UINode uiNode)
	{
		// The image is loaded and held by the view.
		super(uiNode);
	}

    /**
	 * Set the image path.
	 * @param imageUrl path to where the image is stored
	 */
	public void setImage(String imageUrl)
	{
		((Image) getPeerView()).setImage(imageUrl);
	}

	/**
	 * Set the image.
	 * @param imageIcon The imageIcon
	 */
	public void setImage(ImageIcon imageIcon)
	{
		((Image) getPeerView()).setImage(imageIcon);
	}
}
