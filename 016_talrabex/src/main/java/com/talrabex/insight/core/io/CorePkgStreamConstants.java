package com.talrabex.insight.core.io;

/**
 * Defines values to be used in removal of the com.talrabex.insight.core.util package
 * name prefix for class names serialized.
 */
public interface CorePkgStreamConstants
{
	/** The <code>char</code> separator for the dot package notation. */
	public final char PKG_DOT_SEPARATOR = '.';

	/** The <code>char</code> separator for the slash package notation. */
	public final char PKG_SLASH_SEPARATOR = '/';

	/** Character for representing a fully qualified class */
	public static final char CLASS_TYPE_CODE = 'L';

	/** Character for representing an array type. */
	public static final char ARRAY_TYPE_CODE = '[';

	/** The core util package name prefix with the default period separator. */
	public static final String INSIGHT_PKG_DOT_PREFIX = "com.talrabex.insight.core.util";


	/** The core util package name prefix with the slash separator. */
	public static final String INSIGHT_PKG_SLASH_PREFIX =
	INSIGHT_PKG_DOT_PREFIX.replace('.', '/');

	/** The Insight package name with a 'L' prefix and a dot separator. */
	public static final String INSIGHT_PKG_DOT_MEMBER =
	(CLASS_TYPE_CODE + INSIGHT_PKG_DOT_PREFIX);

	/** The Insight package name with a 'L' prefix and a slash separator. */
	public static final String INSIGHT_PKG_SLASH_MEMBER =
	(CLASS_TYPE_CODE + INSIGHT_PKG_SLASH_PREFIX);
}
