/*
 * Wraps one AWT Font and reports facts about it. Name, style, size, family and glyph details come
 * straight from the font, while pixel height and string width come from its FontMetrics. The
 * metrics are created on first use and cached in a field, so getFontHeight and getDisplayWidth
 * share one metrics object.
 */
package com.talrabex.insight.core.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.io.Serializable;

import javax.swing.JPanel;

/**
 * FontDescriptor provides a static means of describing
 * physical information about fonts
 * <p>
 *
 */
public class FontDescriptor implements java.io.Serializable {

  static final long serialVersionUID = 5394926733558382723L;

  protected FontMetrics metrics;
  protected Font font;

  public FontDescriptor (Font font)
  {
    this.font = font;
  }

  /**
   * Style takes the Font style bits, for example Font.BOLD | Font.ITALIC, and size is in points.
   */
  public FontDescriptor (String name, int style, int size)
  {
    this(new Font(name,style,size));
  }

  public Font getFont()
  {
    return font;
  }

  public FontMetrics getFontMetrics()
  {
    // A new JPanel serves only to obtain metrics for this font and is not kept; later calls reuse
    // the stored metrics.
    if (metrics == null)
        metrics = new JPanel().getFontMetrics(font);
    return metrics;
  }

  public String getName(){ return font.getName(); }

  public int getStyle() { return font.getStyle(); }

  public int getSize() { return font.getSize(); }

  public String getFamily() { return font.getFamily(); }

  public String getFontName() { return font.getFontName(); }

  public String getPostScriptName() { return font.getPSName(); }

  public int getGlyphCount() { return font.getNumGlyphs(); }

  public int getMissingGlyphCode() { return font.getMissingGlyphCode(); }

  public String toString()
  {
    return "FontDescriptor:: name: "+getName()+", style: "+getStyle()+", size: "+getSize();
  }

  public int getFontHeight()
  {
    FontMetrics fm = getFontMetrics();
    // Height is the font's standard line height in pixels: leading plus ascent plus descent.
    return fm.getHeight();
  }

  public int getDisplayWidth(String text)
  {
    // The result is in pixels for this font, and an empty string yields 0.
    FontMetrics fm = getFontMetrics();
    // Measures the full string of characters directly.
    return fm.stringWidth(text);
  }

}
