/*
 * Values ControlTreeRenderer reads to draw one tree cell; a null color means the tree's default.
 */
package com.talrabex.insight.admin;

import java.awt.Color;

import javax.swing.ImageIcon;

public interface ControlTreeRenderable {

    String getText();
    Color getTextColor();
    void setTextColor(Color text_color);

    Color getBackgroundColor();
    void setBackgroundColor(Color background_color);

    ImageIcon getIcon();

}
