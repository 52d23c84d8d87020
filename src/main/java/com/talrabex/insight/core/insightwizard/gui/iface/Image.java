package com.talrabex.insight.core.insightwizard.gui.iface;

import javax.swing.ImageIcon;

/**
 * Declares the image type UI components.
 */
public interface Image
{
	/**
	 * The image can be given by a URL string or as an icon.
	 */
	public void setImage(String imageUrl);
	public void setImage(ImageIcon imageIcon);
}
