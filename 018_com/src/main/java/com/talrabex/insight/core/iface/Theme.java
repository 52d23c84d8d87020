package com.talrabex.insight.core.iface;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.ImageIcon;

/**
 * The interface for classes that store the name of a <CODE>Theme</CODE> along with the
 * <CODE>Dimension</CODE> and <CODE>ImageIcon</CODE> that represent the layout and look of
 * the theme.
 */

public interface Theme
{
    /** The name of the directory that the theme templates are stored in within the CMM. */
    public static final String CMM_THEME_DIR = "Theme-Templates";

    /**
     * Gets the name of the Theme.
     * @return the name of the Theme.
     */
    public String getName();

    /**
     * Sets the name of the Theme.
     * @param name the new name of the Theme.
     */
    public void setName(String name);

    /**
     * Gets the description of the theme.
     * @return the description of the theme.
     */
    public String getDescription();

    /**
     * Sets the description of the Theme.
     * @param description the new description of the Theme.
     */
    public void setDescription(String description);

    /**
     * Returns the name of the image that should be used to set the background of the Theme
     * @return the name of the image that should be used to set the background of the Theme. The
     * name is relative to the base directory where all the images for all themes are stored.
    */
    public String getBGImageSource();

    /**
     * Gets the background image of the Theme.
     * @return the <CODE>ImageIcon</CODE> of the Theme.
     */
    public ImageIcon getBackgroundImage();

    /**
     * Sets the name of the image that should be used to set the background of the Theme
     * by updating it's internal <CODE>ImageIcon</CODE>
     * @param bgImageSource the ImageIcon of the Theme.
     */
    public void setBackgroundImage(String bgImageSource);

    /**
     * Gets the <CODE>Dimension</CODE> of the Theme image.
     * @return the Dimension of the Theme image.
     */
    public Dimension getBackgroundDimension();

    /**
     * Sets the <CODE>ImageIcon</CODE> that will be used as the preview of the Theme.
     * @param icon The <CODE>ImageIcon</CODE> to use as the preview.
     */
    public void setPreviewImage(ImageIcon icon);

    /**
     * Returns the <CODE>ImageIcon</CODE> that is used as the preview for this <CODE>Theme
     * </CODE>.
     * @return the <CODE>ImageIcon</CODE> that is used as the preview for this <CODE>Theme</CODE>
     */
    public ImageIcon getPreviewImage();

    /**
     * Gets the boolean flag that stores if the Theme is a custom Theme or one already stored in
     * the Insight Core.
     * @return the boolean flag that stores if the Theme is a custom Theme.
     */
    public boolean isCustom();

    /**
     * Sets the blend color of the Theme. This is the color used to build the Selection Color for
     * entries on screen.
     * @param blendColor the new Blend Color for the Theme.
     */
    public void setBlendColor(Color blendColor);

    /**
     * Gets the blend color of the Theme. This is the color used to build the Selection Color
     * for entries on screen.
     * @return the blend color if it is set or null
     */
    public Color getBlendColor();

    /**
     * Gets the fill color for the theme.
     * @return the Stored Fill Color
     */
    public Color getFillColor();

    /**
     * Sets the fill color for the Theme
     * @param fillColor The new Fill Color.
     */
    public void setFillColor(Color fillColor);

    /**
     * Sets the name of the collection that this theme belongs to.  If it's in a custom theme then
     * this value can be null.
     */
    public void setCollectionName(String name);

    /**
     * Gets the name of the collection that this theme belongs to.  If it's in a custom theme then
     * this value can be null.
     */
    public String getCollectionName();

   /**
	 * Determines if this theme has changed since it was last made.
	 *
	 * @return the new CRC Value for this theme.
	 */
	public long getCRCValue();
}
