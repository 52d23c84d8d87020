/*
 * Shows an image in a JLabel, starting from the "icon" attribute after macro references are
 * resolved, and gives the label a border built from the "border" and "insets" attributes. setImage
 * scales a new icon to the label's current size. It skips the work when it is handed the same icon
 * object as last time.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.iface.Image;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ImageViewAdapter
	extends SwingViewAdapter
	implements Image
{
	/**
	 * The icon last passed to setImage, compared by identity to skip repeated calls.
	 */
	ImageIcon lastIcon =	null;
	
    public ImageViewAdapter(UINode uiNode)
    {
    	super(uiNode);
    }

    public void createUIComponent()
        throws InsightWizardException
    {
        try {
			String icon = UIManager.getResourceManager().resolveMacroReferences(getAttribute("icon"));

			// With no icon attribute, the label starts out empty.
			setJComponent(
				((icon != null)
					? new JLabel(CoreUtilities.getIcon(icon))
					: new JLabel("")));
		} catch(Throwable e) {
			// Any failure, including a resource or icon lookup error, is rethrown wrapped as an
			// InsightWizardException.
			throw new InsightWizardException(e);
		} //end try/catch
    } //end method createUIComponent

    public void setUIComponentProperties()
        throws InsightWizardException
    {
        super.setUIComponentProperties();

        getJLabel().setBorder(
        	InsightWizardUtils.getBorderStyle(
        		getAttribute("border", "none"),
                getAttribute("insets", "0,0,0,0")));
    } //end method setUIComponentProperties

	public JLabel getJLabel()
	{
		return (JLabel)getJComponent();
	} //end method getJLabel

	public void setImage(String imageUrl)
	{
		setImage(CoreUtilities.getIcon(imageUrl));
	} //end method setImage

	public void setImage(ImageIcon imageIcon)
	{
		// The same instance, or null twice in a row, leaves the label unchanged.
		if (imageIcon == lastIcon) return;
		
		lastIcon = imageIcon;
		Insets insets = getJLabel().getInsets();
		
		Dimension imageSize =
			new Dimension(
				getJLabel().getSize().width - (insets.left + insets.right),
				getJLabel().getSize().height - (insets.top + insets.bottom));

		// A null icon clears the label; any other icon is resized to the label's whole current
		// size.
		ImageIcon icon = (imageIcon == null) ? null :
			new ImageIcon(
				CoreUtilities.resizeImage(getJLabel().getSize(), imageIcon.getImage()));
		
		getJLabel().setIcon(icon);
		getJLabel().revalidate();
	} //end method setImage

	/**
	 * Calls to enable or disable are ignored, so the label's look never changes with enabled
	 * state.
	 */
	public void setEnabled(boolean enabled)
	{
	} //end method setEnabled
} //end class ImageViewAdapter
