package com.talrabex.insight.collectionmanager.util;

import com.talrabex.insight.core.util.DefaultTheme;

/**
 * A theme as Insight Studio edits it: a DefaultTheme whose templates are kept in a theme
 * templates directory ("Theme-Templates", or the Luna theme directory of CollectionLunaTheme).
 * The theme lookups (getAvailableThemes, getTheme) are DefaultTheme's.
 */
public class CollectionTheme extends DefaultTheme
{
	/**
	 * Keeps the serialized form's identifier fixed, so stored themes still match this class after
	 * recompiling.
	 */
	static final long serialVersionUID = -2290557011407766436L;

	public CollectionTheme(String name, String description)
	{
		super(name, description);
	}
}
