package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Image;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.ImageIcon;

/**
 * The image model represents an element on the wizard used to display an image.
 * This class contains methods for manipulating the component's data.
 */
public class ImageModel extends DefaultModel implements Image
{
	public ImageModel(UINode uiNode)
	{
		super(uiNode);
	}

	public void onRefresh(IWEventBase refreshEvent) throws InsightWizardException
	{
		// retrieve the image from the getter and set it in the object
		if(hasGetterMethod())
			setImage((ImageIcon)super.getViaGetterMethod());

		// The image is set before the base refresh runs.
		super.onRefresh(refreshEvent);
	}

	public void setImage(String imageURL)
	{
		((Image)getPeerController()).setImage(imageURL);
	}

	public void setImage(ImageIcon imageIcon)
	{
		((Image)getPeerController()).setImage(imageIcon);
	}
}
