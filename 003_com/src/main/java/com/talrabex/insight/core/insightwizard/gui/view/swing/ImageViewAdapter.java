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

/**
 *	Adapter class for an object in the presentation layer.  Each adapter
 *	must implement the main functionality described in the UIViewAdapter
 *	interface.
 *	<p>Insight Reference: none
 */
public class ImageViewAdapter extends SwingViewAdapter
    implements Image
{
    ImageIcon lastIcon = null;

    /**
     *	Constructor for an ImageViewAdapter
     *	@param	uiNode		the initializing UINode
     */
    public ImageViewAdapter(UINode uiNode)
    { super(uiNode); }

    /**
     *	Create the component.
     *	@exception InsightWizardException
     */
    public void createUIComponent()
	throws InsightWizardException
    {
	try
	{
	    String icon = UIManager.getResourceManager().
		resolveMacroReferences(getAttribute("icon"));
	    // A missing icon attribute gives an empty label, so getJLabel stays valid for later
	    // setImage calls.
	    setJComponent(icon != null ? new JLabel(CoreUtilities.getIcon(icon)) : new JLabel (""));
	}
	catch (Throwable e)
	{ throw new InsightWizardException(e); }
    }

    /**
     *	Set the special behaviors of this component.
     *	@exception InsightWizardException
     */
    public void setUIComponentProperties()
	throws InsightWizardException
    {
	super.setUIComponentProperties();
	// With no attributes, the default is no border and zero insets.
	getJLabel().setBorder(InsightWizardUtils.getBorderStyle(getAttribute("border", "none"),
								getAttribute("insets", "0,0,0,0")));
    }

    /**
     *	Return the label component.
     *	@return the JLabel
     */
    public JLabel getJLabel()
    { return (JLabel)getJComponent(); }

    /**
     *	Set the image to display in the component.  Resizes the
     *	image to fit the component's current size.
     *	@param	imageUrl the URL of the image
     */
    public void setImage(String imageUrl)
    { setImage(CoreUtilities.getIcon(imageUrl)); }

    /**
     *	Set the image to display in the component.  Resizes the
     *	image to fit the component's current size.
     *	@param	imageIcon the image to display
     */
    public void setImage(ImageIcon imageIcon)
    {
	// An identity check skips repeated work when the same icon is set again, which includes null
	// after null.
	if (imageIcon == lastIcon)
	    return;
	lastIcon = imageIcon;
	Insets insets = getJLabel().getInsets();
	Dimension labelSize = new Dimension(getJLabel().getSize().width - (insets.left+insets.right),
					    getJLabel().getSize().height - (insets.top+insets.bottom));

	// Resizes to the full label size; the inset-reduced labelSize computed above is not used.
	imageIcon = imageIcon == null ? null :
	    new ImageIcon(CoreUtilities.
	    	resizeImage(getJLabel().getSize(),imageIcon.getImage()));
	getJLabel().setIcon(imageIcon);
	// Revalidates so the layout picks up the new icon's size.
	getJLabel().revalidate();
    }

    /**
     *	Ignored; this component is not enabled or disabled.
     *	@param	isEnabled ignored
     */
    public void setEnabled(boolean isEnabled)
    {
    }
}
