/*
 * Image element whose picture can be set from a URL string or an ImageIcon. Both are passed to the
 * peer Image controller.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Image;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.ImageIcon;

public class ImageModel
	extends DefaultModel
	implements Image
{
	public ImageModel(UINode node)
	{
		super(node);
	}

	public void onRefresh(IWEventBase anEvent)
		throws InsightWizardException
	{
		// On refresh the getter's result is cast to ImageIcon and shown before the base refresh
		// runs. Without a getter the image stays as it is.
		if (hasGetterMethod())
			setImage((ImageIcon)super.getViaGetterMethod());

		super.onRefresh(anEvent);
	}

	public void setImage(String url)
	{
	    ((Image)getPeerController()).setImage( url );
	}

	public void setImage(ImageIcon image)
	{
	    ((Image)getPeerController()).setImage( image );
	}

}
