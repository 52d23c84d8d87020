package com.talrabex.insight.core.util;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * <p>Class that holds all the style values.</p>
 * <p/>
 * <p>This object when populated with data such as font and color should not be edited!
 * doing so could disrupt other components.</p>
 */
public class StyleElement extends Hashtable
	implements Style
{
	/**
	 * Each "_INHERIT" key holds a Boolean flag read from the child element's inherit attribute.
	 */
	private static final String INHERIT_SUFFIX = "_INHERIT";

	/** Constant for the data-store key to the element's name **/
	private static final String NAME_KEY = "NAME_KEY";
	/** Constant for the data-store key to the element's description field **/
	private static final String DESC_KEY = "DESC_KEY";
	/** Constant for the data-store key to the element's border value **/
	private static final String BORDER_KEY = "BORDER_KEY";
	/** Constant for the data-store key to the element's ancestor **/
	private static final String ANCESTOR_KEY = "ANCESTOR_KEY";
	/** Constant for the data-store key to the element's font **/
	private static final String FONT_KEY = "FONT_KEY";
	private static final String FONT_KEY_INHERIT = "FONT_KEY" + INHERIT_SUFFIX;
	private static final String FOREGROUND_KEY = "FOREGROUND_KEY";
	private static final String FOREGROUND_KEY_INHERIT = FOREGROUND_KEY + INHERIT_SUFFIX;

	private static final String BACKGROUND_KEY = "BACKGROUND_KEY";
	private static final String BACKGROUND_KEY_INHERIT = BACKGROUND_KEY + INHERIT_SUFFIX;
	private static final String SELECTED_FOREGROUND_KEY = "SELECTED_FOREGROUND_KEY";
	private static final String SELECTED_FOREGROUND_KEY_INHERIT = SELECTED_FOREGROUND_KEY + INHERIT_SUFFIX;
	private static final String SELECTED_BACKGROUND_KEY = "SELECTED_BACKGROUND_KEY";
	private static final String SELECTED_BACKGROUND_KEY_INHERIT = SELECTED_BACKGROUND_KEY + INHERIT_SUFFIX;
	private static final String DISABLED_FOREGROUND_KEY = "DISABLED_FOREGROUND";
	private static final String DISABLED_FOREGROUND_INHERIT = DISABLED_FOREGROUND_KEY + INHERIT_SUFFIX;
	private static final String DISABLED_BACKGROUND_KEY = "DISABLED_BACKGROUND_KEY";
	private static final String DISABLED_BACKGROUND_KEY_INHERIT = DISABLED_BACKGROUND_KEY + INHERIT_SUFFIX;


	private static final String IMAGE_KEY = "IMAGE_KEY";
	private static final String IMAGE_KEY_INHERIT = IMAGE_KEY + INHERIT_SUFFIX;
	private static final String IMAGEURL_KEY = "IMAGEURL_KEY";
	private static final String IMAGEURL_KEY_INHERIT = IMAGEURL_KEY + INHERIT_SUFFIX;

	/** Constant for the data-store key to the font's foreground color **/
	private static final String FONT_FG_KEY = "FONT_FG_KEY";
	/** Constant for the data-store key to the font's foreground color inherit factor **/
	private static final String FONT_FG_KEY_INHERIT = FONT_FG_KEY + INHERIT_SUFFIX;
	/** Constant for the data-store key to the font's background color **/
	private static final String FONT_BG_KEY = "FONT_BG_KEY";
	/** Constant for the data-store key to the font's background color's inherit factor **/
	private static final String FONT_BG_KEY_INHERIT = FONT_BG_KEY + INHERIT_SUFFIX;
	/** Constant for the data-store key to the font's Underline characteristic **/
	private static final String FONT_UNDER_KEY = "FONT_UNDER_KEY";
	/** Constant for the data-store key to the font's Underline characteristic's inherit factor**/
	private static final String FONT_UNDER_KEY_INHERIT = FONT_UNDER_KEY + INHERIT_SUFFIX;
	/**  Constant for the data-store key to the font's Strikethrough characteristic **/
	private static final String FONT_STRIKETHRU_KEY = "FONT_STRIKETHRU_KEY";
	/**  Constant for the data-store key to the font's Strikethrough characteristic's inherit factor**/
	private static final String FONT_STRIKETHRU_KEY_INHERIT = FONT_STRIKETHRU_KEY + INHERIT_SUFFIX;
	/** Constant for the data-store key to the font's Superscript characteristic **/
	private static final String FONT_SUPER_KEY = "FONT_SUPER_KEY";
	/**  Constant for the data-store key to the font's superscript characteristic's inherit factor **/
	private static final String FONT_SUPER_KEY_INHERIT = FONT_SUPER_KEY + INHERIT_SUFFIX;
	/** Constant for the data-store key to the font's size **/
	private static final String FONT_SIZE_KEY = "FONT_SIZE_KEY";
	/** Constant for the data-store key to the font's size's inherit factor **/
	private static final String FONT_SIZE_KEY_INHERIT = FONT_SIZE_KEY + INHERIT_SUFFIX;
	/** Constant for the data-store key to the font's justification **/
	private static final String FONT_JUST_KEY = "FONT_JUST_KEY";
	/** Constant for the data-store key to the font's justification's inherit factor **/
	private static final String FONT_JUST_KEY_INHERIT = FONT_JUST_KEY + INHERIT_SUFFIX;
	private static final String FONT_POSTURE_KEY = "FONT_POSTURE_KEY";
	private static final String FONT_POSTURE_KEY_INHERIT = FONT_POSTURE_KEY + INHERIT_SUFFIX;
	private static final String FONT_WEIGHT_KEY = "FONT_WEIGHT_KEY";
	private static final String FONT_WEIGHT_KEY_INHERIT = FONT_WEIGHT_KEY + INHERIT_SUFFIX;
	private static final String FONT_WIDTH_KEY = "FONT_WIDTH_KEY";
	private static final String FONT_WIDTH_KEY_INHERIT = FONT_WIDTH_KEY + INHERIT_SUFFIX;

	private static final String PROPERTIES_KEY = "PROPERTIES_KEY";

	/**
	 * The parsed definition this style reads its values from; it must not be null, since every
	 * setter and font getter dereferences it.
	 */
	ParserTreeElement element;

	public StyleElement(ParserTreeElement element)
	{
		this(element, null);
	}

	/**
	 * The ancestor is stored only by name; its values are copied in resolveAncestor, which must
	 * run before the color getters return anything.
	 */
	public StyleElement(ParserTreeElement element, String ancestorName)
	{
		this.element = element;

		// A null element id removes the name key, so getName then returns null.
		setStringValue(NAME_KEY, element.getElementId());

		String desc = element.searchAttributeList("desc");

		if (desc != null)
		{
			setStringValue(DESC_KEY, desc);
		}

		if (ancestorName != null)
		{
			setStringValue(ANCESTOR_KEY, ancestorName);
		}
	}

	/**
	 * Retrieves the float value that is associated with the specified key.
	 * If this key has no float value, then null is returned
	 *
	 * @param key The key associated with the desired value
	 * @return The value associated with the specified key or null
	 */
	public Float getFloatValue(String key)
	{
		return (Float)get(key);
	}

	/**
	 * Sets the float value that is associated with the specified key.
	 *
	 * @param key   The key that is associated with the specified float value
	 * @param value The float value that is the target of this call
	 */
	public void setFloatValue(String key, Float value)
	{
		// Hashtable rejects null values, so every setter removes the key instead of storing null.
		if (value != null)
		{
			put(key, value);
		}
		else
		{
			remove(key);
		}
	}

	/**
	 * Retrieves the ImageIcon value that is associated with the specified key.
	 * If this key has no ImageIcon value, then null is returned
	 *
	 * @param key The key associated with the desired value
	 * @return The value associated with the specified key or null
	 */
	public ImageIcon getIconValue(String key)
	{
		return (ImageIcon)get(key);
	}

	/**
	 * Sets the ImageIcon value that is associated with the specified key.
	 *
	 * @param key   The key that is associated with the specified ImageIcon value
	 * @param value The ImageIcon value that is the target of this call
	 */
	public void setIconValue(String key, ImageIcon value)
	{
		if (value != null)
		{
			put(key, value);
		}
		else
		{
			remove(key);
		}
	}

	/**
	 * Retrieves the integer value that is associated with the specified key.
	 * If this key has no integer value, then null is returned
	 *
	 * @param key The key associated with the desired value
	 * @return The value associated with the specified key or null
	 */
	public Integer getIntegerValue(String key)
	{
		return (Integer)get(key);
	}

	/**
	 * Sets the integer value that is associated with the specified key.
	 *
	 * @param key   The key that is associated with the specified integer value
	 * @param value The integer value that is the target of this call
	 */
	public void setIntegerValue(String key, Integer value)
	{
		if (value != null)
		{
			put(key, value);
		}
		else
		{
			remove(key);
		}
	}

	/**
	 * Sets the string value that is associated with the specified key.
	 *
	 * @param key   The key that is associated with the specified string value
	 * @param value The string value that is the target of this call
	 */
	public void setStringValue(String key, String value)
	{
		if (value != null)
		{
			put(key, value);
		}
		else
		{
			remove(key);
		}
	}

	/**
	 * Retrieves the string value for this key.  If this key has no string, then null is
	 * returned
	 *
	 * @param key The key to search for
	 * @return The string represented by this key or null
	 */
	public String getStringValue(String key)
	{
		return (String)get(key);
	}

	/**
	 * Retrieves a color associated with this key.  Null is returned if there is no color
	 * value found
	 *
	 * @param key The key associated with the color of interest
	 * @return The color associated with this key or null
	 */
	public Color getColorValue(String key)
	{
		return (Color)get(key);
	}

	/**
	 * Sets a color value associated with the specified key.
	 *
	 * @param key The key that will  be associated with the specified color
	 * @param c   The color that will be associated with the key
	 */
	public void setColorValue(String key, Color c)
	{
		if (c != null)
		{
			put(key, c);
		}
		else
		{
			remove(key);
		}
	}

	/**
	 * Retrieves a font from the specified key if it exists.  If not, null is returned
	 *
	 * @param key The key to search for
	 * @return The font represented by the key or null
	 */
	public Font getFontValue(String key)
	{
		return (Font)get(key);
	}

	/**
	 * Sets the font value for the specified key.
	 *
	 * @param key The key that will be associated with this font value
	 * @param f   The font that will be associated with the key
	 */
	public void setFontValue(String key, Font f)
	{
		if (f != null)
		{
			put(key, f);
		}
		else
		{
			remove(key);
		}
	}

	/**
	 * Retrieves the Boolean value for this key.  If this key has no associated
	 * Boolean value then null is returned.  This is typicaly used to set the
	 * inherit value for a key.
	 *
	 * @param key The key to search for
	 * @return The boolean value represented by this key or null
	 */
	public Boolean getBooleanValue(String key)
	{
		// The cast fails with ClassCastException if the key holds another type; each key must be
		// used with one value type only.
		return (Boolean)get(key);
	}

	/**
	 * Sets the boolean value for the specified key.
	 *
	 * @param key The key to be associated with this boolean value
	 * @param b   The boolean value that will be associated with this key
	 */
	public void setBooleanValue(String key, Boolean b)
	{
		if (b != null)
		{
			put(key, b);
		}
		else
		{
			remove(key);
		}
	}

	public void resolveAncestor(Hashtable styles)
	{
		String ancestorName = getStringValue(ANCESTOR_KEY);

		if (ancestorName != null)
		{
			StyleElement ancestor = (StyleElement)styles.get(ancestorName);

			if (ancestor == null)
			{
				CoreUtilities.logWarning("style: missing ancestor style definitiion: " + ancestorName);
				setBackground(null);
				setForeground(null);
				setSelectedForeground(null);
				setSelectedBackground(null);
				setDisabledForeground(null);
				setDisabledBackground(null);
				setBackgroundImageURL(null);
			}
			else
			{
				// The ancestor is resolved first so its colors are already set when they are
				// copied below. Ancestor chains must not loop, or this recursion never ends.
				ancestor.resolveAncestor(styles);
				setBackground(ancestor.getBackground());
				setForeground(ancestor.getForeground());
				setSelectedForeground(ancestor.getSelectedForeground());
				setSelectedBackground(ancestor.getSelectedBackground());
				setDisabledForeground(ancestor.getDisabledForeground());
				setDisabledBackground(ancestor.getDisabledBackground());
				setBackgroundImageURL(ancestor.getBackgroundImageURL());
			}
		}
		else
		{
			// some default style values
			setBackground(InsightWizardUtils.decodeColor("c0c0c0"));
			setForeground(InsightWizardUtils.decodeColor("black"));
			setSelectedForeground(InsightWizardUtils.decodeColor("black"));
			setSelectedBackground(InsightWizardUtils.decodeColor("808080"));
			setDisabledForeground(InsightWizardUtils.decodeColor("black"));
			setDisabledBackground(InsightWizardUtils.decodeColor("black"));
			setBackgroundImageURL(null);
		}
	}

	/**
	 * Retrieves this style's unique name.
	 *
	 * @return The String containing this style's name
	 */
	public String getName()
	{
		return getStringValue(NAME_KEY);
	}

	/**
	 * Retrieves this style's ancestor style definition.
	 *
	 * @return The Style object that is this style's ancestor or null
	 */
	public Style getAncestor()
	{
		String key = (String)get(ANCESTOR_KEY);

		// This looks in UIMapManager's global style table, not in the table passed to
		// resolveAncestor, so the ancestor must be registered there too.
		return (key != null ? (Style)UIMapManager.getStyles().get(get(ANCESTOR_KEY)) : null);
	}

	/**
	 * Retrieves this style's description message.
	 *
	 * @return The String that is the description for this style
	 */
	public String getDescription()
	{
		return getStringValue(DESC_KEY);
	}

	protected void setComponentBackgroundImage(JComponent component)
	{
		// Only loads and caches the icon; the component itself is not changed here.
		getBackgroundImage();
	}

	public ImageIcon getBackgroundImage()
	{
		ImageIcon ico = getIconValue(IMAGE_KEY);

		if (ico == null)
		{
			String imageURL = getStringValue(IMAGEURL_KEY);

			if (imageURL != null)
			{
				// load the icon once and cache it
				ico = InsightWizardUtils.getIcon(imageURL);
				setIconValue(IMAGE_KEY, ico);
			}
		}
		return ico;
	}

	protected void setBackgroundImageURL(String imageURL)
	{
		// After this line the URL key always holds a non-null string, so after resolveAncestor has
		// run, getBackgroundImageURL no longer falls back to the ancestor.
		setStringValue(IMAGEURL_KEY, (imageURL != null ? imageURL : ""));

		ParserTreeElement bg = element.getChild("bgimage");

		if (bg != null)
		{
			// Boolean(String) is true only for "true" in any letter case; a missing inherit
			// attribute gives false.
			setBooleanValue(IMAGEURL_KEY_INHERIT, new Boolean(bg.searchAttributeList("inherit")));
			if (bg.getValue() != null)
			{
				// A bgimage child with a value overrides the URL passed in or taken from the
				// ancestor.
				setStringValue(IMAGEURL_KEY, bg.getValue());
			}
		}
	}

	protected String getBackgroundImageURL()
	{
		String imageURL = getStringValue(IMAGEURL_KEY);

		if (imageURL == null)
		{
			imageURL = (getAncestor() != null ? ((StyleElement)getAncestor()).getBackgroundImageURL() : null);
		}
		return imageURL;
	}

	public Font getFont()
	{
		Font f = getFontValue(FONT_KEY);

		if (f == null)
		{
			// The font is built once and then cached under FONT_KEY; later changes to the
			// individual font keys do not rebuild it.
			f = InsightWizardUtils.createFont(getFontFamily(element), getFontForeground(element), getFontBackground(element),
																				getFontJustification(element), getFontPosture(element),
																				getFontSize(element), getFontStrikethrough(element),
																				getFontSuperscript(element), getFontUnderline(element),
																				getFontWidth(element), getFontWeight(element));

			setFontValue(FONT_KEY, f);
		}
		return f;
	}

	protected Integer getFontSuperscript(ParserTreeElement element)
	{
		// A value stored under the key takes precedence over the parsed element.
		Integer superscript = getIntegerValue(FONT_SUPER_KEY);

		if (superscript != null)
		{
			return superscript;
		}

		ParserTreeElement child = element.getChild("font");
		String value;
		if (child != null
			&& (value = child.searchAttributeList("superscript")) != null)
		{
			// Any other text falls through to the ancestor or the default of 0.
			if (value.equals("none"))
			{
				return superscript = new Integer(0);
			}
			else if (value.equals("super"))
			{
				return superscript = TextAttribute.SUPERSCRIPT_SUPER;
			}
			else if (value.equals("sub"))
			{
				return superscript = TextAttribute.SUPERSCRIPT_SUB;
			}
		}

		return superscript = (getAncestor() != null ? ((StyleElement)getAncestor()).getFontSuperscript() : new Integer(0));
	}

	protected Integer getFontSuperscript()
	{
		return getFontSuperscript(element);
	}

	protected Boolean getFontStrikethrough(ParserTreeElement element)
	{
		Boolean strike = getBooleanValue(FONT_STRIKETHRU_KEY);

		if (strike != null)
		{
			return strike;
		}

		ParserTreeElement child = element.getChild("font");
		String value;
		if (child != null
			&& (value = child.searchAttributeList("strikethrough")) != null)
		{
			// Only "true", in any letter case, gives true; any other text gives false rather than
			// falling back to the ancestor.
			return strike = new Boolean(value);
		}

		return (getAncestor() != null ? ((StyleElement)getAncestor()).getFontStrikethrough() : Boolean.FALSE);
	}

	protected Boolean getFontStrikethrough()
	{
		return getFontStrikethrough(element);
	}

	protected Boolean getFontUnderline(ParserTreeElement element)
	{
		Boolean under = getBooleanValue(FONT_UNDER_KEY);

		if (under != null)
		{
			return under;
		}

		ParserTreeElement child = element.getChild("font");
		String value;
		if (child != null
			&& (value = child.searchAttributeList("underline")) != null)
		{
			return under = new Boolean(value);
		}

		return (getAncestor() != null ? ((StyleElement)getAncestor()).getFontUnderline() : Boolean.FALSE);
	}

	protected Boolean getFontUnderline()
	{
		return getFontUnderline(element);
	}

	protected Float getFontSize(ParserTreeElement element)
	{
		Float size = getFloatValue(FONT_SIZE_KEY);

		if (size != null)
		{
			return size;
		}

		ParserTreeElement child = element.getChild("font");
		String value = null;

		if (child != null
			&& (value = child.searchAttributeList("size")) != null)
		{
			// a leading sign makes the size relative to the ancestor's size
			if (value.startsWith("-"))
			{
				// A leading sign makes the value an offset from the ancestor's size. For example,
				// an ancestor of 12 with "-2" gives 10, and with "+2" gives 14. Without an
				// ancestor, a fixed 11 or 13 is used and the offset is ignored.
				return size = (getAncestor() != null ? new Float(((StyleElement)getAncestor()).getFontSize().floatValue()
																												 + new Float(value + "f").floatValue()) : new Float(11));
			}

			else if (value.startsWith("+"))
			{
				return size = (getAncestor() != null ? new Float(((StyleElement)getAncestor()).getFontSize().floatValue()
																												 + new Float(value + "f").floatValue()) : new Float(13));
			}

			else
			{
				// The "f" suffix is accepted by Float parsing, so "12" becomes 12.0. Text that is
				// not a number throws NumberFormatException.
				return size = new Float(value + "f");
			}
		}

		// Lookup order for every font attribute: the value stored in this table, then this
		// element's font child, then the ancestor, then a built-in default.
		return size = (getAncestor() != null ? ((StyleElement)getAncestor()).getFontSize() : new Float(12));
	}

	protected Float getFontSize()
	{
		return getFontSize(element);
	}

	protected Float getFontJustification(ParserTreeElement element)
	{
		Float just = getFloatValue(FONT_JUST_KEY);

		if (just != null)
		{
			return just;
		}

		ParserTreeElement child = element.getChild("font");
		String value = null;

		if (child != null
			&& (value = child.searchAttributeList("justification")) != null)
		{
			// Values other than the two keywords are parsed as a number, so "0.5" gives 0.5.
			if (value.equals("none"))
			{
				return just = TextAttribute.JUSTIFICATION_NONE;
			}
			else if (value.equals("full"))
			{
				return just = TextAttribute.JUSTIFICATION_FULL;
			}
			else
			{
				return just = new Float(value + "f");
			}
		}

		return just = (getAncestor() != null ? ((StyleElement)getAncestor()).getFontJustification() : TextAttribute.JUSTIFICATION_NONE);
	}

	protected Float getFontJustification()
	{
		return getFontJustification(element);
	}

	protected Float getFontPosture(ParserTreeElement element)
	{
		Float posture = getFloatValue(FONT_POSTURE_KEY);

		if (posture != null)
		{
			return posture;
		}

		ParserTreeElement child = element.getChild("font");
		String value = null;

		if (child != null
			&& (value = child.searchAttributeList("posture")) != null)
		{
			// Any posture text other than "oblique" gives regular.
			if (value.equals("oblique"))
			{
				return posture = TextAttribute.POSTURE_OBLIQUE;
			}
			else
			{
				return posture = TextAttribute.POSTURE_REGULAR;
			}
		}

		return posture = (getAncestor() != null ? ((StyleElement)getAncestor()).getFontPosture() : TextAttribute.POSTURE_REGULAR);
	}

	protected Float getFontPosture()
	{
		return getFontPosture(element);
	}

	protected Float getFontWeight(ParserTreeElement element)
	{
		Float weight = getFloatValue(FONT_WEIGHT_KEY);

		if (weight != null)
		{
			return weight;
		}

		ParserTreeElement child = element.getChild("font");
		String value = null;

		if (child != null
			&& (value = child.searchAttributeList("weight")) != null)
		{
			if (value.equals("extralight"))
			{
				return weight = TextAttribute.WEIGHT_EXTRA_LIGHT;
			}
			else if (value.equals("light"))
			{
				return weight = TextAttribute.WEIGHT_LIGHT;
			}
			else if (value.equals("demilight"))
			{
				return weight = TextAttribute.WEIGHT_DEMILIGHT;
			}
			else if (value.equals("regular"))
			{
				return weight = TextAttribute.WEIGHT_REGULAR;
			}
			else if (value.equals("semibold"))
			{
				return weight = TextAttribute.WEIGHT_SEMIBOLD;
			}
			else if (value.equals("medium"))
			{
				return weight = TextAttribute.WEIGHT_MEDIUM;
			}
			else if (value.equals("demibold"))
			{
				return weight = TextAttribute.WEIGHT_DEMIBOLD;
			}
			else if (value.equals("bold"))
			{
				return weight = TextAttribute.WEIGHT_BOLD;
			}
			else if (value.equals("heavy"))
			{
				return weight = TextAttribute.WEIGHT_HEAVY;
			}
			else if (value.equals("extrabold"))
			{
				return weight = TextAttribute.WEIGHT_EXTRABOLD;
			}
			else if (value.equals("ultrabold"))
			{
				return weight = TextAttribute.WEIGHT_ULTRABOLD;
			}
			else
			{
				// An unknown weight word is parsed as a number and throws NumberFormatException
				// unless it is numeric.
				return weight = new Float(value + "f");
			}
		}

		// The default weight when there is no ancestor is medium, not regular.
		return weight = (getAncestor() != null ? ((StyleElement)getAncestor()).getFontWeight() : TextAttribute.WEIGHT_MEDIUM);
	}

	protected Float getFontWeight()
	{
		return getFontWeight(element);
	}

	protected Float getFontWidth(ParserTreeElement element)
	{
		Float width = getFloatValue(FONT_WIDTH_KEY);

		if (width != null)
		{
			return width;
		}

		ParserTreeElement child = element.getChild("font");
		String value = null;

		if (child != null
			&& (value = child.searchAttributeList("width")) != null)
		{
			if (value.equals("condensed"))
			{
				return width = TextAttribute.WIDTH_CONDENSED;
			}
			else if (value.equals("regular"))
			{
				return width = TextAttribute.WIDTH_REGULAR;
			}
			else if (value.equals("expanded"))
			{
				// The attribute word "expanded" maps to the extended width constant.
				return width = TextAttribute.WIDTH_EXTENDED;
			}
			else
			{
				return width = new Float(value + "f");
			}
		}

		return width = (getAncestor() != null ? ((StyleElement)getAncestor()).getFontWidth() : TextAttribute.WIDTH_REGULAR);
	}

	protected Float getFontWidth()
	{
		return getFontWidth(element);
	}

	protected Color getFontForeground(ParserTreeElement element)
	{
		Color color = getColorValue(FOREGROUND_KEY);

		if (color != null)
		{
			return color;
		}

		ParserTreeElement child = element.getChild("fgcolor");

		if (child != null)
		{
			return color = InsightWizardUtils.decodeColor(child.getValue());
		}
		else
		{
			// Without an fgcolor child or an ancestor, black is used.
			return (getAncestor() != null ? ((StyleElement)getAncestor()).getFontForeground() : InsightWizardUtils.decodeColor("black"));
		}
	}

	protected Color getFontForeground()
	{
		return getFontForeground(element);
	}

	protected Color getFontBackground(ParserTreeElement element)
	{
		Color color = getColorValue(FONT_BG_KEY);

		if (color != null)
		{
			return color;
		}

		ParserTreeElement child = element.getChild("bgcolor");

		if (child != null)
		{
			// The decoded background is cached under FONT_BG_KEY; a null decode removes the key,
			// so the return value is then null.
			setColorValue(FONT_BG_KEY, InsightWizardUtils.decodeColor(child.getValue()));
			return getColorValue(FONT_BG_KEY);
		}
		else
		{
			// Without a bgcolor child or an ancestor, white is used.
			return (getAncestor() != null ? ((StyleElement)getAncestor()).getFontBackground() : InsightWizardUtils.decodeColor("white"));
		}
	}

	protected Color getFontBackground()
	{
		return getFontBackground(element);
	}

	/**
	 * The family is never cached; it is read from the element or the ancestor on each call, and
	 * "helvetica" is used at the root.
	 */
	protected String getFontFamily(ParserTreeElement element)
	{
		ParserTreeElement child = element.getChild("font");
		String retValue = null;

		if (child != null
			&& (retValue = child.searchAttributeList("family")) != null)
		{
			return retValue;
		}
		else
		{
			return (getAncestor() != null ? ((StyleElement)getAncestor()).getFontFamily() : "helvetica");
		}
	}

	protected String getFontFamily()
	{
		return getFontFamily(element);
	}

	public Color getBackground()
	{
		return getColorValue(BACKGROUND_KEY);
	}

	protected void setComponentBackground(JComponent component)
	{
		Boolean inherit = getBooleanValue(BACKGROUND_KEY_INHERIT);

		// inheriting components take the parent's background, or the default style's when there is no parent
		Color bg = (inherit != null
				&& inherit.booleanValue())
			? (component.getParent() != null ? component.getParent().getBackground()
						 : ((Style)UIMapManager.getStyles().get("default")).getBackground())
			: getBackground();

		component.setBackground(bg);
	}

	protected void setBackground(Color bgcolor)
	{
		ParserTreeElement bg = element.getChild("bgcolor");

		if (bg != null)
		{
			setBooleanValue(BACKGROUND_KEY_INHERIT, new Boolean(bg.searchAttributeList("inherit")));
			// With inherit set, the color passed in (the ancestor's, or the default) is stored
			// instead of this element's own bgcolor value.
			setColorValue(BACKGROUND_KEY, (getBooleanValue(BACKGROUND_KEY_INHERIT).booleanValue() ? bgcolor : InsightWizardUtils.decodeColor(bg.getValue())));
		}
		else
		{
			setBooleanValue(BACKGROUND_KEY_INHERIT, Boolean.FALSE);
			setColorValue(BACKGROUND_KEY, bgcolor);
		}
	}

	public Color getForeground()
	{
		return getColorValue(FOREGROUND_KEY);
	}

	protected void setComponentForeground(JComponent component)
	{
		Boolean inherit =  getBooleanValue(FOREGROUND_KEY_INHERIT);

		// Foreground inheritance has no default-style fallback; without a parent the component
		// gets this style's own foreground.
		Color fg = (inherit != null
				&& inherit.booleanValue()
				&& component.getParent() != null)
			? component.getParent().
			getForeground()
			: getForeground();

		component.setForeground(fg);
	}

	protected void setForeground(Color fgcolor)
	{
		ParserTreeElement fg = element.getChild("fgcolor");

		if (fg != null)
		{
			setBooleanValue(FOREGROUND_KEY_INHERIT, new Boolean(fg.searchAttributeList("inherit")));
			// When the child exists, its own value is stored even if inherit is set; the inherit
			// flag is only applied later, in setComponentForeground.
			setColorValue(FOREGROUND_KEY, InsightWizardUtils.decodeColor(fg.getValue()));
		}
		else
		{
			setBooleanValue(FOREGROUND_KEY_INHERIT, Boolean.FALSE);
			setColorValue(FOREGROUND_KEY, fgcolor);
		}
	}

	protected void setSelectedForeground(Color selcolor)
	{
		ParserTreeElement sel = element.getChild("selfgcolor");

		if (sel != null)
		{
			setBooleanValue(SELECTED_FOREGROUND_KEY_INHERIT, new Boolean(sel.searchAttributeList("inherit")));
			setColorValue(SELECTED_FOREGROUND_KEY, InsightWizardUtils.decodeColor(sel.getValue()));
		}
		else
		{
			setBooleanValue(SELECTED_FOREGROUND_KEY_INHERIT, Boolean.FALSE);
			setColorValue(SELECTED_FOREGROUND_KEY, selcolor);
		}
	}

	public Color getSelectedForeground()
	{
		return getColorValue(SELECTED_FOREGROUND_KEY);
	}

	protected void setSelectedBackground(Color descolor)
	{
		ParserTreeElement des = element.getChild("selbgcolor");

		if (des != null)
		{
			setBooleanValue(SELECTED_BACKGROUND_KEY_INHERIT, new Boolean(des.searchAttributeList("inherit")));
			setColorValue(SELECTED_BACKGROUND_KEY, InsightWizardUtils.decodeColor(des.getValue()));
		}
		else
		{
			setBooleanValue(SELECTED_BACKGROUND_KEY_INHERIT, Boolean.FALSE);
			setColorValue(SELECTED_BACKGROUND_KEY, descolor);
		}
	}

	public Color getSelectedBackground()
	{
		return getColorValue(SELECTED_BACKGROUND_KEY);
	}

	public Color getDisabledBackground()
	{
		return getColorValue(DISABLED_BACKGROUND_KEY);
	}

	protected void setDisabledBackground(Color discolor)
	{
		ParserTreeElement disBg = element.getChild("disbgcolor");

		if (disBg != null)
		{
			setBooleanValue(DISABLED_BACKGROUND_KEY_INHERIT, new Boolean(disBg.searchAttributeList("inherit")));
			setColorValue(DISABLED_BACKGROUND_KEY, InsightWizardUtils.decodeColor(disBg.getValue()));
		}
		else
		{
			setBooleanValue(DISABLED_BACKGROUND_KEY_INHERIT, Boolean.FALSE);
			setColorValue(DISABLED_BACKGROUND_KEY, discolor);
		}
	}

	public String getBorderStyle()
	{
		return getBorderStyle(this.element);
	}

	protected String getBorderStyle(ParserTreeElement element)
	{
		String borderStyle;
		// Only a found border is cached; with no border child, null is returned and the element is
		// searched again on each call.
		if ((borderStyle = (String)get(BORDER_KEY)) == null)
		{
			ParserTreeElement border = element.getChild("border");
			if (border != null)
			{
				borderStyle = border.getValue();
				put(BORDER_KEY, borderStyle);
			}
		}
		return borderStyle;
	}

	public Properties getProperties()
	{
		return getProperties(element);
	}

	protected Properties getProperties(ParserTreeElement element)
	{
		Properties p = (Properties)get(PROPERTIES_KEY);

		if (p == null)
		{
			p = new Properties();
			ParserTreeElement props = element.getChild("properties");
			if (props != null)
			{
				ParserTreeElement child;
				for (Iterator iter = props.getChildren().iterator(); iter.hasNext();)
				{
					child = (ParserTreeElement)iter.next();
					String key = child.searchAttributeList("key");
					String value = child.searchAttributeList("value");
					// Properties is a Hashtable, so a child lacking a key or value attribute
					// throws NullPointerException. A duplicate key keeps the last value.
					p.put(key, value);
				}
			}
			// The properties are parsed once and cached; later edits to the element are not seen.
			put(PROPERTIES_KEY, p);
		}
		return p;
	}

	public String getProperty(String key)
	{
		return getProperty(key, null);
	}

	public String getProperty(String key, String defValue)
	{
		String retValue = (String)getProperties().get(key);
		// A missing key and an empty table both give defValue.
		return retValue == null ? defValue : retValue;
	}

	public Color getDisabledForeground()
	{
		return getColorValue(DISABLED_FOREGROUND_KEY);
	}

	protected void setDisabledForeground(Color disabledColor)
	{
		ParserTreeElement disFg = element.getChild("disfgcolor");

		if (disFg != null)
		{
			setBooleanValue(DISABLED_FOREGROUND_INHERIT, new Boolean(disFg.searchAttributeList("inherit")));
			setColorValue(DISABLED_FOREGROUND_KEY, InsightWizardUtils.decodeColor(disFg.getValue()));
		}
		else
		{
			setBooleanValue(DISABLED_FOREGROUND_INHERIT, Boolean.FALSE);
			setColorValue(DISABLED_FOREGROUND_KEY, disabledColor);
		}
	}

	/**
	 * Applies this Style to the specified component.  This could be a
	 * complex operation and could disrupt the behavior of other components.
	 * This method is to be used by Style implementations only.
	 */
	public void apply(JComponent component)
	{
		// A null component is ignored.
		if (component == null)
		{
			return;
		}

		// The font is applied before the colors. The background is applied before the foreground,
		// so both read the parent's current values when inheriting.
		component.setFont(getFont());

		setComponentBackground(component);
		setComponentForeground(component);
	}
}
