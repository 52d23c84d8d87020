package com.talrabex.insight.core.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.io.Serializable;

import javax.swing.JPanel;

/**
* An abstraction that returns information about the width, height, and other
* aspects of a font.
*/
public class FontDescriptor implements Serializable
{
	static final long serialVersionUID = 5394926733558382723L;

	/**
	* The font's metrics
	* @serial
	*/
	protected FontMetrics metrics;

	/**
	* The font
	*/
	protected Font font;

	/**
	* Create a useful wrapper for a font by allowing inquiries and allowing
	* other objects store the font's properties.
	* @param font - the font to wrap
	*/
	public FontDescriptor (Font font)
	{
		this.font = font;
	}

	/**
	* Creates a new Font from the specified name, style and point size.
	* @param name the font name
	* @param style the font style
	* @param size the point size of the Font
	*/
	public FontDescriptor(String name, int style, int size)
	{
		this (new Font (name, style, size));
	}

	/**
	* Return the font being wrapped.
	* @return the font
	*/
	public Font getFont()
	{
		return this.font;
	}

	/**
	* Return the font's metrics.
	* @return the font's metrics
	*/
	public FontMetrics getFontMetrics()
	{
		// Metrics are computed on first use through a throwaway panel and then cached.
		return (this.metrics == null) ? (this.metrics = new JPanel().getFontMetrics(this.font)) : this.metrics;
	}

	/**
	* Get the font's name.
	* @return the font's name
	*/
	public String getName()
	{
		return this.font.getName();
	}

	/**
	* Get the font's style.
	* @return the font's style
	*/
	public int getStyle()
	{
		return this.font.getStyle();
	}

	/**
	* Get the font's point size.
	* @return the font's point size
	*/
	public int getSize()
	{
		return this.font.getSize();
	}

	/**
	* Use this to easily retrieve a font's family name
	* @return the font's family name
	*/
	public String getFamily()
	{
		return this.font.getFamily();
	}

	/**
	* Use this to easily retrieve a font's face name
	* @return the font's face name
	*/
	public String getFontName()
	{
		return this.font.getFontName();
	}

	/**
	* Get the font's PostScript name.
	* @return the font's PostScript name
	*/
	public String getPostScriptName()
	{
		return this.font.getPSName();
	}

	/**
	* Get the font's number of glyphs.
	* @return the font's glyph count
	*/
	public int getGlyphCount()
	{
		return this.font.getNumGlyphs();
	}

	/**
	* Get the glyph code used for characters the font has no glyph for.
	* @return the missing glyph code
	*/
	public int getMissingGlyphCode()
	{
		return this.font.getMissingGlyphCode();
	}

	/**
	* Returns a description of this font.
	* @return the font's trinity of name, style, and point size
	*/
	public String toString()
	{
		return "FontDescriptor:: name: " + getName() + ", style: " + getStyle() + ", size: " + getSize();
	}

	/**
	* Get the font's height.
	* @return the font's height
	*/
	public int getFontHeight()
	{
		FontMetrics fm = getFontMetrics();
		return fm.getHeight();
	}

	/**
	* Get the display width of a string length.
	* @return the display width of a string length
	*/
	public int getDisplayWidth( String text )
	{
		FontMetrics fm = getFontMetrics();
		// Width is measured on the string's characters, independent of any byte encoding.
		return fm.stringWidth(text);
	}

} // end of FontDescriptor
