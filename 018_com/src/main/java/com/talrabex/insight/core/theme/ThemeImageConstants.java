package com.talrabex.insight.core.theme;

/**
 *
 * Constants used by Luna Insight theme creation code.
 *
 */
public interface ThemeImageConstants
{

    // Resource images to be used in the process of cunstrucing a theme image.
    public static final String THEME_ICON_IMAGE              = "images/theme-insight-icon.gif";
    public static final String THEME_GRADIANT_FILL_IMAGE     = "images/theme-trans-grad-fill.gif";
    public static final String THEME_GRADIANT_BLEND_IMAGE    = "images/theme-trans-grad-blend.gif";
    public static final String THEME_BROWSER_H_IMAGE         = "images/theme-browser-horz.gif"
    ,       THEME_BROWSER_V_IMAGE         = "images/theme-browser-vert.gif";

    // Compression Level for jpgs the set larger for smaller file sizes but less quality
    public static final int THEME_COMPRESSION_LEVEL = 15;

    // size of the resulting image
    public static final int THEME_WIDTH  = 803;
    public static final int THEME_HEIGHT = 590;

    public static final int LUNA_THEME_WIDTH  = 754;
    public static final int LUNA_THEME_HEIGHT = 65;

    // The default theme images to be replaced when creating a new theme
    public static final String DEFAULT_BROWSER_THEME_DIR        = "PC-Default";
    public static final String JVA_BACKGROUND                   = "insightbackground.jpg";
    public static final String LUNA_BACKGROUND                  = "lunabackground.jpg";
    public static final String BROWSER_TOP          = "gwtop_bg.jpg";
    public static final String BROWSER_MENU         = "menu_bg.jpg";
    public static final String BROWSER_LEFT_NS      = "groupleft_bg_ns.jpg";
    public static final String BROWSER_LEFT         = "groupleft_bg.jpg";
    public static final String BROWSER_BOTTOM       = "gwbottom_bg.jpg";
    public static final String BROWSER_RIGHT        = "groupright_bg.jpg";

}
