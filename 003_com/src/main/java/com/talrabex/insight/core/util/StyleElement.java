/*
 * Wraps a parsed style element from the wizard XML as a hashtable of resolved style values that
 * can be applied to Swing components. The constructor stores only the name, description and
 * ancestor name; resolveAncestor must then be called with the table of all styles to fill the
 * color and image entries, taken either from the ancestor (resolved first) or from fixed defaults.
 * Font attributes are read lazily from the element's "font", "fgcolor" and "bgcolor" children,
 * then from the ancestor looked up through UIMapManager, and finally from fixed defaults, and
 * getFont combines them once and caches the result. apply pushes the font and the background and
 * foreground colors onto a component, following each color's inherit flag.
 */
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
 * This class is a convenience around the insightwizard specific xml style elements.
 * Resolved style values are cached in the underlying hashtable.
 */
public class StyleElement extends Hashtable implements Style
{
	/**
	 * Appended to a value key to form the key of the Boolean flag that records whether the
	 * matching child element carried inherit="true".
	 */
	private static final String INHERIT_SUFFIX = "_INHERIT";

	//----------------------------------------
	// private properties (stored in hashtable)
	//----------------------------------------
	private static final String NAME_KEY = "NAME_KEY";
	private static final String DESC_KEY = "DESC_KEY";
	private static final String BORDER_KEY = "BORDER_KEY";
	/**
	 * Holds only the ancestor's name; getAncestor looks the ancestor object up again on every
	 * call.
	 */
	private static final String ANCESTOR_KEY = "ANCESTOR_KEY";
	private static final String FONT_KEY = "FONT_KEY";
	private static final String FONT_KEY_INHERIT = FONT_KEY + INHERIT_SUFFIX;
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

	//----------------------------------------
	// private font properties (stored in hashtable)
	//----------------------------------------
	private static final String FONT_FG_KEY= "FONT_FG_KEY";
	private static final String FONT_FG_KEY_INHERIT = FONT_FG_KEY + INHERIT_SUFFIX;
	private static final String FONT_BG_KEY= "FONT_BG_KEY";
	private static final String FONT_BG_KEY_INHERIT = FONT_BG_KEY + INHERIT_SUFFIX;
	private static final String FONT_UNDER_KEY= "FONT_UNDER_KEY";
	private static final String FONT_UNDER_KEY_INHERIT = FONT_UNDER_KEY + INHERIT_SUFFIX;
	private static final String FONT_STRIKETHRU_KEY= "FONT_STRIKETHRU_KEY";
	private static final String FONT_STRIKETHRU_KEY_INHERIT = FONT_STRIKETHRU_KEY + INHERIT_SUFFIX;
	private static final String FONT_SUPER_KEY= "FONT_SUPER_KEY";
	private static final String FONT_SUPER_KEY_INHERIT = FONT_SUPER_KEY + INHERIT_SUFFIX;
	private static final String FONT_SIZE_KEY= "FONT_SIZE_KEY";
	private static final String FONT_SIZE_KEY_INHERIT = FONT_SIZE_KEY + INHERIT_SUFFIX;
	private static final String FONT_JUST_KEY= "FONT_JUST_KEY";
	private static final String FONT_JUST_KEY_INHERIT = FONT_JUST_KEY + INHERIT_SUFFIX;
	private static final String FONT_POSTURE_KEY= "FONT_POSTURE_KEY";
	private static final String FONT_POSTURE_KEY_INHERIT = FONT_POSTURE_KEY + INHERIT_SUFFIX;
	private static final String FONT_WEIGHT_KEY= "FONT_WEIGHT_KEY";
	private static final String FONT_WEIGHT_KEY_INHERIT = FONT_WEIGHT_KEY + INHERIT_SUFFIX;
	private static final String FONT_WIDTH_KEY= "FONT_WIDTH_KEY";
	private static final String FONT_WIDTH_KEY_INHERIT = FONT_WIDTH_KEY + INHERIT_SUFFIX;

	/**
	 * Caches the Properties object built on the first call to getProperties.
	 */
	private static final String PROPERTIES_KEY = "PROPERTIES_KEY";

	//----------------------------------------
	// private/protected instance variables
	//----------------------------------------
	ParserTreeElement element;

	/**
	 * Create an InsightWizard style element for easy access.
	 * Ancestor's are not resolved at this point.
	 *
	 * @param element style parser tree element
	 *
	 */
	public StyleElement (ParserTreeElement element)
	{
		// A null ancestor name leaves ANCESTOR_KEY unset, so resolveAncestor will apply the
		// built-in default colors.
		this(element, null);
	}

	/**
	 * Create an InsightWizard style element for easy access.
	 * Ancestor's are not resolved at this point.
	 *
	 * @param element style parser tree element
	 * @param ancestorName ancestor name
	 *
	 */
	public StyleElement (ParserTreeElement element, String ancestorName)
	{
		this.element = element;
		// The element must be non-null, since its id is read here directly and its children are
		// read by every lazy getter.
		setStringValue(NAME_KEY, element.getElementId());

		String desc = element.searchAttributeList("desc");

		// Without a "desc" attribute DESC_KEY stays absent, and getDescription returns null.
		if (desc != null)
			setStringValue(DESC_KEY, desc);

		if (ancestorName != null)
			setStringValue(ANCESTOR_KEY, ancestorName);
	}

	/**
	 * Each typed getter casts whatever is stored under the key: a missing key gives null, and a
	 * value of another type throws ClassCastException.
	 */
	public Float getFloatValue(String key)
	{
		return ((Float)get(key));
	}

	public void setFloatValue(String key, Float value)
	{
		// A null value removes the key instead of storing it, because Hashtable rejects null
		// values. Every typed setter below follows this rule, so an absent key always means
		// "unset".
		if (value != null)
			put(key, value);
		else
			remove(key);
	}

	public ImageIcon getIconValue(String key)
	{
		return ((ImageIcon)get(key));
	}

	public void setIconValue(String key, ImageIcon value)
	{
		if (value != null)
			put(key, value);
		else
			remove(key);
	}

	public Integer getIntegerValue(String key)
	{
		return ((Integer)get(key));
	}

	public void setIntegerValue(String key, Integer value)
	{
		if (value != null)
			put(key, value);
		else
			remove(key);
	}

	public void setStringValue(String key, String value)
	{
		if (value != null)
			put(key, value);
		else
			remove(key);
	}

	public String getStringValue(String key)
	{
		return ((String)get(key));
	}

	public Color getColorValue(String key)
	{
		return ((Color)get(key));
	}

	public void setColorValue(String key, Color value)
	{
		if (value != null)
			put(key, value);
		else
			remove(key);
	}

	public Font getFontValue(String key)
	{
		return ((Font)get(key));
	}

	public void setFontValue(String key, Font value)
	{
		if (value != null)
			put(key, value);
		else
			remove(key);
	}

	public Boolean getBooleanValue(String key)
	{
		return ((Boolean)get(key));
	}

	public void setBooleanValue(String key, Boolean value)
	{
		if (value != null)
			put(key, value);
		else
			remove(key);
	}

	/**
	 * Fills the seven color and image entries. The element's own child elements take priority in
	 * every setter, and the argument passed in only supplies the fallback. Because each level
	 * resolves its parent first, ancestor names must not form a cycle, or the recursion never
	 * ends.
	 */
	public void resolveAncestor(Hashtable styles)
	{
		String ancestorName = getStringValue(ANCESTOR_KEY);

		if (ancestorName != null)
		{
			// The styles table is expected to map style names to StyleElement instances, and the
			// cast fails on any other type.
			StyleElement ancestor = ((StyleElement)styles.get(ancestorName));

			if (ancestor == null)
			{
				// With an unknown ancestor, null is passed to every setter. Entries that the
				// element's own children do not define are therefore removed rather than
				// defaulted.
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
				// The ancestor is resolved before its values are read, so its getters return
				// filled colors rather than null. This re-resolves the ancestor each time a
				// descendant is resolved.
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
			// For a root style, the same setters receive fixed default colors, so the element's
			// own children still override them.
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
	 * Returns the name of this style.
	 *
	 */
	public String getName()
	{
		return(getStringValue(NAME_KEY));
	}

	/**
	 * Returns the ancestor of this style.
	 *
	 */
	public Style getAncestor()
	{
		String key = (String)get(ANCESTOR_KEY);        
		// Uses the global style table from UIMapManager, not the table passed to resolveAncestor.
		// The result is null when no ancestor name was given or the name is not registered there.
		return((key != null) ? ((Style)UIMapManager.getStyles().get(get(ANCESTOR_KEY))) : null);
	}

	/**
	 * Returns the description of this style.
	 *
	 */
	public String getDescription()
	{
		return(getStringValue(DESC_KEY));
	}

	/**
	 * Loads the background image; the component itself is left unchanged.
	 *
	 */
	protected void setComponentBackgroundImage(JComponent component)
	{
		// Called only so that the icon is loaded and cached under IMAGE_KEY.
		getBackgroundImage();
	}

	/**
	 * Background image icon.
	 *
	 */
	public ImageIcon getBackgroundImage()
	{
		// Returns the cached icon when there is one. Otherwise it loads the icon from the stored
		// URL and caches it. If loading yields null, setIconValue removes the key, so the load is
		// retried on the next call.
		ImageIcon ico = getIconValue(IMAGE_KEY);
			
		if (ico == null)
		{
			String imageURL = getStringValue(IMAGEURL_KEY);

			if (imageURL != null)
			{
				ico = InsightWizardUtils.getIcon(imageURL);
				setIconValue(IMAGE_KEY, ico);
			}
		}

		return(ico);
	}

	protected void setBackgroundImageURL (String imageURL)
	{
		// Null is stored as an empty string, so IMAGEURL_KEY is always present after this call.
		// getBackgroundImageURL therefore returns the stored value instead of searching the
		// ancestors.
		setStringValue(IMAGEURL_KEY, (imageURL != null) ? imageURL : "");

		ParserTreeElement bg = element.getChild("bgimage");

		if (bg != null)
		{
			// new Boolean(String) is true only for "true" in any letter case. A missing inherit
			// attribute gives false.
			setBooleanValue(IMAGEURL_KEY_INHERIT, new Boolean(bg.searchAttributeList("inherit")));

			// Text in the element's own bgimage child replaces the URL passed in from the ancestor
			// or default.
			if (bg.getValue() != null)
				setStringValue(IMAGEURL_KEY, bg.getValue());
		}
	}

	protected String getBackgroundImageURL()
	{
		// The ancestor chain is searched only while the key is unset, which is the case before
		// resolveAncestor has run.
		String imageURL = getStringValue(IMAGEURL_KEY);

		if (imageURL == null)
		{
			imageURL = getAncestor() != null
				? ((StyleElement)getAncestor()).getBackgroundImageURL() 
				: null;
		}

		return(imageURL);
	}

	/**
	 * Builds (and caches) the font described by the font settings
	 * of this style's parser tree element.
	 *
	 */
	public Font getFont()
	{
		// The font is built once from the attribute getters and then served from FONT_KEY. Later
		// changes to the parser tree element are not reflected. Each getter checks its cache key,
		// then the element's own child, then the ancestor, then a fixed default.
		Font font = getFontValue(FONT_KEY);

		if (font == null)
		{
			font = InsightWizardUtils.createFont(getFontFamily(element),
			   getFontForeground(element),
			   getFontBackground(element),
			   getFontJustification(element),
			   getFontPosture(element),
			   getFontSize(element),
			   getFontStrikethrough(element),			
			   getFontSuperscript(element),
			   getFontUnderline(element),
			   getFontWidth(element),
			   getFontWeight(element));

			setFontValue(FONT_KEY, font);
		}

		return(font);
	}

	/**
	 * Get font superscript property.
	 *
	 * @param element font parser tree element
	 * @return font superscript property
	 *
	 */
	protected Integer getFontSuperscript(ParserTreeElement element)
	{
		// Maps the "font" child's superscript attribute: "none" gives 0, "super" and "sub" give
		// the TextAttribute constants. Any other value, such as "sup", falls through to the
		// ancestor or default exactly as if the attribute were missing.
		Integer fontSuper = getIntegerValue(FONT_SUPER_KEY);

		if (fontSuper != null)
			return(fontSuper);

		ParserTreeElement child = element.getChild("font");
		String superScript;

		if (child != null)
		{
			superScript = child.searchAttributeList("superscript");

			if (superScript != null)
			{
				if (superScript.equals("none"))
					return(fontSuper = new Integer(0));
				else if (superScript.equals("super"))
					return(fontSuper = TextAttribute.SUPERSCRIPT_SUPER);
				else if (superScript.equals("sub"))
					return(fontSuper = TextAttribute.SUPERSCRIPT_SUB);
			}
		}

		// The no-argument overload is used so the ancestor reads its own parser element rather
		// than this one. Without an ancestor, the result is 0.
		return(fontSuper = (getAncestor() != null
			? ((StyleElement)getAncestor()).getFontSuperscript()
			: new Integer(0)));
	}

	/**
	 * The no-argument overloads read this style's own element. They exist so that an ancestor can
	 * be asked for a value through its own tree.
	 */
	protected Integer getFontSuperscript()
	{
		return(getFontSuperscript(element));	
	}

	/**
	 * Get font strikethrough property.
	 *
	 * @param element font parser tree element
	 * @return font strikethrough property
	 *
	 */
	protected Boolean getFontStrikethrough(ParserTreeElement element)
	{
		// Unlike superscript, any strikethrough text present ends the search: "TRUE" gives true,
		// and any other text gives false without consulting the ancestor.
		Boolean fontStrikeThru = getBooleanValue(FONT_STRIKETHRU_KEY);

		if (fontStrikeThru != null)
			return(fontStrikeThru);

		ParserTreeElement child = element.getChild("font");
		String strike;

		if (child != null)
		{
			strike = child.searchAttributeList("strikethrough");

			if (strike != null)
				return(fontStrikeThru = new Boolean(strike));
		}

		return((getAncestor() != null
			? ((StyleElement)getAncestor()).getFontStrikethrough()
			: Boolean.FALSE));
	}

	protected Boolean getFontStrikethrough()
	{
		return(getFontStrikethrough(element));	
	}

	/**
	 * Get font underline property.
	 *
	 * @param element font parser tree element
	 * @return font underline property
	 *
	 */
	protected Boolean getFontUnderline(ParserTreeElement element)
	{
		// The underline attribute is parsed the same way: any present value decides the result,
		// and the ancestor or false is used only when the attribute is absent.
		Boolean fontUnder = getBooleanValue(FONT_UNDER_KEY);

		if (fontUnder != null)
			return(fontUnder);

		ParserTreeElement child = element.getChild("font");
		String under;

		if (child != null)
		{
			under = child.searchAttributeList("underline");

			if (under != null)
				return(fontUnder = new Boolean(under));
		}

		return((getAncestor() != null
			? ((StyleElement)getAncestor()).getFontUnderline()
			: Boolean.FALSE));
	}

	protected Boolean getFontUnderline()
	{
		return(getFontUnderline(element));	
	}

  	/**
	 * Get font size property.
	 *
	 * @param element font parser tree element
	 * @return font size property
	 *
	 */
	protected Float getFontSize(ParserTreeElement element)
	{
		// A size starting with "-" or "+" is relative to the ancestor's size. For example, "-2"
		// with an ancestor size of 12 parses "-2f" as -2.0 and gives 10.0. Without an ancestor,
		// relative sizes become fixed values (11 for "-", 13 for "+") whatever the amount. The
		// default is 12 when no size is given anywhere.
		Float fontSize = getFloatValue(FONT_SIZE_KEY);

		if (fontSize != null)
			return(fontSize);

		ParserTreeElement child = element.getChild("font");
		String size = null;

		if (child != null)
		{
			size = child.searchAttributeList("size");

			if (size != null)
			{
				if (size.startsWith("-"))
				{
					return(fontSize = (getAncestor() != null
						     ? new Float(((StyleElement)getAncestor()).getFontSize().floatValue() + new Float(size + "f").floatValue())
						     : new Float(11)));
				}
				else if (size.startsWith("+"))
				{
					return(fontSize = (getAncestor() != null
						     ? new Float(((StyleElement)getAncestor()).getFontSize().floatValue() + new Float(size + "f").floatValue())
						     : new Float(13)));
				}

				// Absolute sizes such as "14" become 14.0. The appended "f" is accepted by Float
				// parsing as a type suffix, but non-numeric text, or text already ending in a
				// suffix (for example "14f" becoming "14ff"), throws NumberFormatException.
				return(fontSize = new Float(size + "f"));
			}
		}

		return(fontSize = (getAncestor() != null
			?	((StyleElement)getAncestor()).getFontSize() 
			: new Float(12)));
	}

	protected Float getFontSize()
	{
		return(getFontSize(element));	
	}

	/**
	 * Get font justification  property.
	 *
	 * @param element font parser tree element
	 * @return font justification property
	 *
	 */
	protected Float getFontJustification(ParserTreeElement element)
	{
		// "none" and "full" map to the TextAttribute justification constants. Any other value is
		// parsed as a number, so "0.5" gives 0.5 and non-numeric text throws
		// NumberFormatException.
		Float fontJust = getFloatValue(FONT_JUST_KEY);

		if (fontJust != null)
			return(fontJust);

		ParserTreeElement child = element.getChild("font");
		String just = null;

		if (child != null)
		{
			just = child.searchAttributeList("justification");

			if (just != null)
			{
				if (just.equals("none"))
					return(fontJust = TextAttribute.JUSTIFICATION_NONE);
				else if (just.equals("full"))
					return(fontJust = TextAttribute.JUSTIFICATION_FULL);

				return(fontJust = new Float(just + "f"));
			}
		}

		return(fontJust = (getAncestor() != null 
			      ? ((StyleElement)getAncestor()).getFontJustification()
			      : TextAttribute.JUSTIFICATION_NONE));
	}

	protected Float getFontJustification()
	{
		return(getFontJustification(element));	
	}

	/**
	 * Get font posture property.
	 *
	 * @param element font parser tree element
	 * @return font posture property
	 *
	 */
	protected Float getFontPosture(ParserTreeElement element)
	{
		Float fontPosture = getFloatValue(FONT_POSTURE_KEY);

		if (fontPosture != null)
			return(fontPosture);

		ParserTreeElement child = element.getChild("font");
		String posture = null;

		if (child != null)
		{
			posture = child.searchAttributeList("posture");

			if (posture != null)
			{
				// Only "oblique" is recognized. Any other value that is present yields regular
				// posture without consulting the ancestor.
				if (posture.equals("oblique"))
					return(fontPosture = TextAttribute.POSTURE_OBLIQUE);

				return(fontPosture = TextAttribute.POSTURE_REGULAR);
			}
		}

		return(fontPosture = (getAncestor() != null 
			      ? ((StyleElement)getAncestor()).getFontPosture()
			      : TextAttribute.POSTURE_REGULAR));
	}

	protected Float getFontPosture()
	{
		return(getFontPosture(element));	
	}

	/**
	 * Get font weight property.
	 *
	 * @param element font parser tree element
	 * @return font weight property
	 *
	 */
	protected Float getFontWeight(ParserTreeElement element)
	{
		Float fontWeight = getFloatValue(FONT_WEIGHT_KEY);

		if (fontWeight != null)
			return(fontWeight);

		ParserTreeElement child = element.getChild("font");
		String weight;

		if (child != null)
		{
			weight = child.searchAttributeList("weight");

			if (weight != null)
			{
				// Named weights map to the TextAttribute constants, and other text is parsed as a
				// number, for example "1.75". When no weight is given anywhere, the default is
				// WEIGHT_MEDIUM.
				if (weight.equals("extralight"))
					return(fontWeight = TextAttribute.WEIGHT_EXTRA_LIGHT);
				else if (weight.equals("light"))
					return(fontWeight = TextAttribute.WEIGHT_LIGHT);
				else if (weight.equals("demilight"))
					return(fontWeight = TextAttribute.WEIGHT_DEMILIGHT);
				else if (weight.equals("regular"))
					return(fontWeight = TextAttribute.WEIGHT_REGULAR);
				else if (weight.equals("semibold"))
					return(fontWeight = TextAttribute.WEIGHT_SEMIBOLD);
				else if (weight.equals("medium"))
					return(fontWeight = TextAttribute.WEIGHT_MEDIUM);
				else if (weight.equals("demibold"))
					return(fontWeight = TextAttribute.WEIGHT_DEMIBOLD);
				else if (weight.equals("bold"))
					return(fontWeight = TextAttribute.WEIGHT_BOLD);
				else if (weight.equals("heavy"))
					return(fontWeight = TextAttribute.WEIGHT_HEAVY);
				else if (weight.equals("extrabold"))
					return(fontWeight = TextAttribute.WEIGHT_EXTRABOLD);
				else if (weight.equals("ultrabold"))
					return(fontWeight = TextAttribute.WEIGHT_ULTRABOLD);

				return(fontWeight = new Float(weight + "f"));
			}
		}

		return(fontWeight = (getAncestor() != null 
			      ? ((StyleElement)getAncestor()).getFontWeight()
			      : TextAttribute.WEIGHT_MEDIUM));
	}

	protected Float getFontWeight()
	{
		return(getFontWeight(element));	
	}

	/**
	 * Get font width property.
	 *
	 * @param element font parser tree element
	 * @return font width property
	 *
	 */
	protected Float getFontWidth(ParserTreeElement element)
	{
		Float fontWidth = getFloatValue(FONT_WIDTH_KEY);

		if (fontWidth != null)
			return(fontWidth);

		ParserTreeElement child = element.getChild("font");
		String width;

		if (child != null)
		{
			width = child.searchAttributeList("width");

			if (width != null)
			{
				// "expanded" maps to WIDTH_EXTENDED, and other unnamed values are parsed as
				// numbers. The default is WIDTH_REGULAR.
				if (width.equals("condensed"))
					return(fontWidth = TextAttribute.WIDTH_CONDENSED);
				else if (width.equals("regular"))
					return(fontWidth = TextAttribute.WIDTH_REGULAR);
				else if (width.equals("expanded"))
					return(fontWidth = TextAttribute.WIDTH_EXTENDED);

				return(fontWidth = new Float(width + "f"));
			}
		}

		return(fontWidth = (getAncestor() != null 
			      ? ((StyleElement)getAncestor()).getFontWidth()
			      : TextAttribute.WIDTH_REGULAR));
	}

	protected Float getFontWidth()
	{
		return(getFontWidth(element));	
	}

	/**
	 * Get font foreground color property.
	 *
	 * @param element font parser tree element
	 * @return font foreground color property
	 *
	 */
	protected Color getFontForeground(ParserTreeElement element)
	{
		// Reads the component foreground entry that resolveAncestor fills, so after resolution the
		// font color is the style's foreground color. The "fgcolor" child is decoded only while
		// that entry is empty.
		Color fgcolor = getColorValue(FOREGROUND_KEY); 

		if (fgcolor != null)
			return(fgcolor);

		ParserTreeElement child = element.getChild("fgcolor");

		if (child != null)
			return(fgcolor = InsightWizardUtils.decodeColor(child.getValue()));

		return(getAncestor() != null
	       		? ((StyleElement)getAncestor()).getFontForeground()
	       		: InsightWizardUtils.decodeColor("black"));
	}

	protected Color getFontForeground()
	{
		return(getFontForeground(element));	
	}

	/**
	 * Get font background color property.
	 *
	 * @param element font parser tree element
	 * @return font background color property
	 *
	 */
	protected Color getFontBackground(ParserTreeElement element)
	{
		// The font background is kept under its own key, separate from BACKGROUND_KEY. The decoded
		// color is stored and then read back, so a null decode leaves the key unset and returns
		// null.
		Color bgcolor = getColorValue(FONT_BG_KEY); 

		if (bgcolor != null)
			return(bgcolor);

		ParserTreeElement child = element.getChild("bgcolor");

		if (child != null)
		{
			setColorValue(FONT_BG_KEY, InsightWizardUtils.decodeColor(child.getValue()));
			return(getColorValue(FONT_BG_KEY));
		}

		return(getAncestor() != null 
	       		? ((StyleElement)getAncestor()).getFontBackground()
	       		: InsightWizardUtils.decodeColor("white"));
	}

	protected Color getFontBackground()
	{
		return(getFontBackground(element));	
	}

	/**
	 * Get font family property.
	 *
	 * @param element font parser tree element
	 * @return font family property
	 *
	 */
	protected String getFontFamily(ParserTreeElement element)
	{
		// The family is not cached, so the ancestor chain is walked on each call. The final
		// default is "helvetica".
		ParserTreeElement child = element.getChild("font");
		String retValue = null;

		if (child != null)
		{
			retValue = child.searchAttributeList("family");      

			if (retValue != null)
				return(retValue);
		}

		return(getAncestor() != null
			? ((StyleElement)getAncestor()).getFontFamily()
			: "helvetica");
	}

	protected String getFontFamily()
	{
		return(getFontFamily(element));	
	}

	/**
	 * Returns normal background style parameter.
	 *
	 */
	public Color getBackground()
	{
		return(getColorValue(BACKGROUND_KEY));
	}

	/**
	 * Set the background property of a JComponent
	 *
	 */
	protected void setComponentBackground(JComponent component)
	{
		// With inherit set, the parent's background is used. A component without a parent takes
		// the background of the style registered as "default" in UIMapManager, which must exist or
		// a NullPointerException follows.
		Boolean inherit = getBooleanValue(BACKGROUND_KEY_INHERIT);

		Color bg = (inherit != null) && inherit.booleanValue() 
			? (component.getParent() != null ? component.getParent().getBackground() : ((Style)UIMapManager.getStyles().get("default")).getBackground()) 
			: getBackground();

		component.setBackground(bg);
	}

	protected void setBackground(Color bgcolor)
	{
		ParserTreeElement bg = element.getChild("bgcolor");

		if (bg != null)
		{
			// Inherit decides which color is stored: when true, the ancestor's or default color
			// passed in; when false, the color decoded from the child's text.
			setBooleanValue(BACKGROUND_KEY_INHERIT, new Boolean(bg.searchAttributeList("inherit")));

			setColorValue(BACKGROUND_KEY, getBooleanValue(BACKGROUND_KEY_INHERIT).booleanValue() 
				       ? bgcolor 
				       : InsightWizardUtils.decodeColor(bg.getValue()));
		}
		else
		{
			// With no bgcolor child, the flag is cleared and the passed color is used as-is. That
			// color may be null, which removes the entry.
			setBooleanValue(BACKGROUND_KEY_INHERIT, Boolean.FALSE);
			setColorValue(BACKGROUND_KEY, bgcolor);
		}
	}

	/**
	 * Returns normal foreground style parameter.
	 *
	 */
	public Color getForeground()
	{
		return(getColorValue(FOREGROUND_KEY));
	}

	/**
	 * Set the foreground property of a JComponent
	 *
	 */
	protected void setComponentForeground(JComponent component)
	{
		Boolean inherit = getBooleanValue(FOREGROUND_KEY_INHERIT);

		// Inherit takes effect only when the component already has a parent. Otherwise the style's
		// own foreground is used.
		Color fg = (inherit != null) && inherit.booleanValue() && (component.getParent() != null) 
			? component.getParent().getForeground() 
			: getForeground();

		component.setForeground(fg);
	}

	protected void setForeground(Color fgcolor)
	{
		ParserTreeElement fg = element.getChild("fgcolor");

		if (fg != null)
		{
			// Unlike setBackground, the stored color always comes from the child's text. The
			// inherit flag only matters later, in setComponentForeground.
			setBooleanValue(FOREGROUND_KEY_INHERIT, new Boolean(fg.searchAttributeList("inherit")));
			setColorValue(FOREGROUND_KEY, InsightWizardUtils.decodeColor(fg.getValue()));
		}
		else
		{
			setBooleanValue(FOREGROUND_KEY_INHERIT, Boolean.FALSE);
			setColorValue(FOREGROUND_KEY, fgcolor);
		}
	}

	/**
	 * Follows the same pattern as setForeground, using the "selfgcolor" child.
	 */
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

	/**
	 * Returns selected foreground style parameter.
	 *
	 */
	public Color getSelectedForeground()
	{
		return(getColorValue(SELECTED_FOREGROUND_KEY));
	}

	/**
	 * Follows the same pattern as setForeground, using the "selbgcolor" child.
	 */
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

	/**
	 * Returns selected background style parameter.
	 *
	 */
	public Color getSelectedBackground()
	{
		return(getColorValue(SELECTED_BACKGROUND_KEY));
	}

	/**
	 * Returns disabled background style parameter.
	 *
	 */
	public Color getDisabledBackground()
	{
		return(getColorValue(DISABLED_BACKGROUND_KEY));
	}

	/**
	 * Follows the same pattern as setForeground, using the "disbgcolor" child.
	 */
	protected void setDisabledBackground(Color discolor)
	{
		ParserTreeElement sel = element.getChild("disbgcolor");

		if (sel != null)
		{
			setBooleanValue(DISABLED_BACKGROUND_KEY_INHERIT, new Boolean(sel.searchAttributeList("inherit")));
			setColorValue(DISABLED_BACKGROUND_KEY, InsightWizardUtils.decodeColor(sel.getValue()));
		}
		else
		{
			setBooleanValue(DISABLED_BACKGROUND_KEY_INHERIT, Boolean.FALSE);
			setColorValue(DISABLED_BACKGROUND_KEY, discolor);
		}
	}

	/**
	 * Returns border style parameter.
	 *
	 */
	public String getBorderStyle()
	{
		return(getBorderStyle(element));
	}

	/**
	 * Returns border style parameter.
	 *
	 */
	protected String getBorderStyle(ParserTreeElement element)
	{
		String borderStyle;

		// A border value is cached once found. When there is no border child, null is returned and
		// the element is searched again on every call.
		if ((borderStyle = (String)get(BORDER_KEY)) == null)
		{
			ParserTreeElement sel = element.getChild("border");

			if (sel != null)
			{
				borderStyle = sel.getValue();
				put(BORDER_KEY, borderStyle);
			}
		}

		return(borderStyle);
	}

	/**
	 * Returns the properties for this style.
	 *
	 */
	public Properties getProperties()
	{
		return(getProperties(element));
	}

	/**
	 * Returns the properties for this style.
	 *
	 */
	protected Properties getProperties(ParserTreeElement element)
	{
		// Built once and cached even when empty. Each child of "properties" contributes its key
		// and value attributes, and a later duplicate key replaces an earlier one. Properties
		// rejects null, so a child missing either attribute throws NullPointerException.
		Properties p = (Properties)get(PROPERTIES_KEY);

		if (p == null)
		{
			p = new Properties();

			ParserTreeElement sel = element.getChild("properties");

			if (sel != null)
			{
				Iterator iter = sel.getChildren().iterator();

				while (iter.hasNext())
				{
					ParserTreeElement child = (ParserTreeElement)iter.next();

					String key = child.searchAttributeList("key");
					String value = child.searchAttributeList("value");
					p.put(key, value);
				}
			}

			put(PROPERTIES_KEY, p);
		}

		return(p);
	}

	public String getProperty(String key)
	{
		// Returns null when the key is not defined.
		return(getProperty(key, null));
	}

	public String getProperty(String key, String defValue)
	{
		// Falls back to defValue only when the key is absent from this style's own properties.
		// Ancestors are not consulted.
		String retValue = (String)getProperties().get(key);
		return(retValue != null ? retValue : defValue);
	}

	/**
	 * Returns disabled foreground style parameter.
	 *
	 */
	public Color getDisabledForeground()
	{
		return(getColorValue(DISABLED_FOREGROUND_KEY));
	}

	/**
	 * Follows the same pattern as setForeground, using the "disfgcolor" child.
	 */
	protected void setDisabledForeground(Color enacolor)
	{
		ParserTreeElement sel = element.getChild("disfgcolor");

		if (sel != null)
		{
			setBooleanValue(DISABLED_FOREGROUND_INHERIT, new Boolean(sel.searchAttributeList("inherit")));
			setColorValue(DISABLED_FOREGROUND_KEY, InsightWizardUtils.decodeColor(sel.getValue()));
		}
		else
		{
			setBooleanValue(DISABLED_FOREGROUND_INHERIT, Boolean.FALSE);
			setColorValue(DISABLED_FOREGROUND_KEY, enacolor);
		}
	}

	/**
	 * Set various properties onto a component.
	 *
	 */
	public void apply(JComponent component)
	{
		if (component == null)
			return;

		// The colors are read from the resolved entries, so resolveAncestor must already have run.
		// The component should be added to its parent first so that the inherit flags can read the
		// parent's colors.
		component.setFont(getFont());

		setComponentBackground(component);
		setComponentForeground(component);
	}

}
