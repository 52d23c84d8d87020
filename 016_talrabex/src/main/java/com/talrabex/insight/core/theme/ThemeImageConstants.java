package com.talrabex.insight.core.theme;

/**
 * Contains constants used by the theme image creator.
 */
public interface ThemeImageConstants
{
	// Constants with directory paths to image files used for filling browser background images
	public static final String THEME_ICON_IMAGE = "images/theme-insight-icon.gif";
    /**
     * Paths to images loaded as resources through CoreUtilities.getIcon.
     */
    public static final String THEME_GRADIANT_FILL_IMAGE = "images/theme-trans-grad-fill.gif";
    public static final String THEME_GRADIANT_BLEND_IMAGE = "images/theme-trans-grad-blend.gif";

    public static final String THEME_BROWSER_H_IMAGE = "images/theme-browser-horz.gif";
    public static final String THEME_BROWSER_V_IMAGE = "images/theme-browser-vert.gif";

    /**
     * Read as a percentage from 0 to 100; 15 gives a JPEG quality of 1.0 - 0.15 = 0.85.
     */
    public static final int THEME_COMPRESSION_LEVEL = 15;

    /**
     * Pixel size of the generated background; setBgImage crops the resized source to it.
     */
    public static final int THEME_WIDTH = 803;
    public static final int THEME_HEIGHT = 590;

    public static final String DEFAULT_BROWSER_THEME_DIR = "PC-Default";
    //
    // filenames of images to create from the generated image, if the browser params are specified
    //
    public static final String JVA_BACKGROUND = "insightbackground.jpg";
    public static final String BROWSER_TOP = "gwtop_bg.jpg";
    public static final String BROWSER_MENU = "menu_bg.jpg";
    public static final String BROWSER_LEFT_NS = "groupleft_bg_ns.jpg";
    public static final String BROWSER_LEFT = "groupleft_bg.jpg";
    public static final String BROWSER_BOTTOM = "gwbottom_bg.jpg";
    public static final String BROWSER_RIGHT = "groupright_bg.jpg";
}
