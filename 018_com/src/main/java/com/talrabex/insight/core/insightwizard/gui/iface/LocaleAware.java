package com.talrabex.insight.core.insightwizard.gui.iface;

import com.talrabex.insight.server.ResourceBundleString;

import java.util.Locale;

/**
 * This class is an interface used to denote specific components that are
 * locale-aware.
 */
public interface LocaleAware
{
	/** Sets the locale of the derived class. */
	public void setLocale(Locale locale);

	/** Causes the font of the class to be updated. */
	public void setFont(String symbol);

	/** Causes the size of the class to be updated. */
	public void setSize(int width, String str);

	/** Causes the position and size of the class to be updated. */
	public void setBounds(int x, int y, int width, String height);

	/** Sets the text of the class. */
	public void setText(ResourceBundleString key);

	/** Sets the text of the class. */
	public void setText(ResourceBundleString[] keys);

	/** Sets the tool tip text of the class. */
	public void setToolTipText(ResourceBundleString key);

	/** Sets the tool tip text of the class. */
	public void setToolTipText(ResourceBundleString[] keys);
}
