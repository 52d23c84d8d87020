package com.talrabex.insight.core.iface;

import com.talrabex.insight.core.insightwizard.gui.util.DefaultTableElement;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Gathers shared core constants: classpath icon paths, icon sizes, the default encoding, platform
 * separators and reusable empty arrays and list. As an interface extending Serializable, any
 * implementing class gets these names unqualified and becomes serializable.
 */
public interface CoreConsts extends Serializable
{
    public static final long serialVersionUID = -1858452883013901826L;

	public static final String PACKAGE_PREFIX = "com.talrabex.insight.core";
	/**
	 * It has no leading slash but a trailing one, so each icon constant joins into a
	 * classpath-relative path such as com/talrabex/insight/core/icons/Error.gif.
	 */
	public static final String ICON_PATH = "com/talrabex/insight/core/icons/";

	public static final String ICON_ERROR_BLANK = ICON_PATH + "Error_small_blank.gif";
	public static final String ICON_ERROR_SMALL = ICON_PATH + "Error_small.gif";
	public static final String ICON_ERROR_LARGE = ICON_PATH + "Error.gif";

	public static final String ICON_INFO_SMALL = ICON_PATH + "Inform_small.gif";
	public static final String ICON_INFO_LARGE = ICON_PATH + "Inform.gif";

	public static final String ICON_WARN_SMALL = ICON_PATH + "Warn_small.gif";
	public static final String ICON_WARN_LARGE = ICON_PATH + "Warn.gif";

	public static final String ICON_BUTTONX = ICON_PATH + "buttonx.gif";

	public static final String ICON_FOLDER_OPEN = ICON_PATH + "fldr_obj.gif";
	public static final String ICON_FOLDER_CLOSED = ICON_PATH + "cfldr_obj.gif";

	public static final String ICON_COLOR_PICK = ICON_PATH + "color_pick.gif";

	public static final String ICON_TREE_EXPAND = ICON_PATH + "minus.gif";
	public static final String ICON_TREE_COLLAPSE = ICON_PATH + "plus.gif";
	public static final String ICON_TREE_DEFLEAF = ICON_PATH + "defleaf.gif";

	public static final int ICON_SMALL_SIZE = 20;
	public static final int ICON_LARGE_SIZE = 32;

	public static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * Read from the system property once, when the interface is initialised, so it is a newline on
	 * Unix-like systems and carriage return plus newline on Windows.
	 */
	public static final String NL = System.getProperty("line.separator");
	public static final String FILE_PREFIX = "file:\\";
	public static final String FILE_SEPARATOR = File.separator;

	/**
	 * Zero-length arrays have no slots to write, so one shared instance can be handed out wherever
	 * an empty result is needed.
	 */
	public static final File EMPTY_FILE_ARRAY[] = new File[0];
	public static final Object EMPTY_OBJECT_ARRAY[] = new Object[0];
	public static final String EMPTY_STRING_ARRAY[] = new String[0];
	public static final SelectionItem EMPTY_SELECTION_ARRAY[] = new SelectionItem[0];
	public static final DefaultTableElement[] EMPTY_TABLE_ELEMENT_ARRAY = new DefaultTableElement[0];

	/**
	 * Arrays.asList yields a fixed-size list, so add or remove on EMPTY_LIST throws
	 * UnsupportedOperationException.
	 */
	public static final List EMPTY_LIST = Arrays.asList(EMPTY_OBJECT_ARRAY);
}
