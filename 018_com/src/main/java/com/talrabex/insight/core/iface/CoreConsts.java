package com.talrabex.insight.core.iface;

import com.talrabex.insight.core.insightwizard.gui.util.DefaultTableElement;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Interface used to hold constants common to most of the Insight Core classes.
 */
public interface CoreConsts extends Serializable
{
	 /**<code>serialVersionUID</code></b> The Serial Version UID for Serialization Compatibility.*/
    static final long serialVersionUID = -1858452883013901826L;

	/**
	 * Static: <b><code>PACKAGE_PREFIX</code></b> A <code>String</code> representation of the prefix
	 * of the Insight Core package.
	 */
	public static final String PACKAGE_PREFIX 		= "com.talrabex.insight.core";

	/** Icon Path. */
	public static final String ICON_PATH 			= "com/talrabex/insight/core/icons/";
	/** Error (small) icon as blank. */
	public static final String ICON_ERROR_BLANK 	= ICON_PATH + "Error_small_blank.gif";
	/** Error (small) icon. */
	public static final String ICON_ERROR_SMALL 	= ICON_PATH + "Error_small.gif";
	/** Error (large) icon. */
	public static final String ICON_ERROR_LARGE 	= ICON_PATH + "Error.gif";
	/** Information (small) icon. */
	public static final String ICON_INFO_SMALL  	= ICON_PATH + "Inform_small.gif";
	/** Information (large) icon. */
	public static final String ICON_INFO_LARGE  	= ICON_PATH + "Inform.gif";
	/** Warning (small) icon. */
	public static final String ICON_WARN_SMALL  	= ICON_PATH + "Warn_small.gif";
	/** Warning (large) icon. */
	public static final String ICON_WARN_LARGE  	= ICON_PATH + "Warn.gif";
	/** Button "X" icon for deleting objects. */
	public static final String ICON_BUTTONX 		= ICON_PATH + "buttonx.gif";
	/** Folder icon depicting the open state. */
	public static final String ICON_FOLDER_OPEN 	= ICON_PATH + "fldr_obj.gif";
	/** Folder icon depicting the closed state. */
	public static final String ICON_FOLDER_CLOSED	= ICON_PATH + "cfldr_obj.gif";
	/** 23x16 black and white image of paintbrush for color pick. */
	public static final String ICON_COLOR_PICK		= ICON_PATH + "color_pick.gif";
	/** Print icon. */
	public static final String ICON_PRINT_PICK		= ICON_PATH + "print_pick.gif";
	/** Save icon. */
	public static final String ICON_SAVE_FILE		= ICON_PATH + "save-file.gif";
	/** Expansion indicator for tree. */
	public static final String ICON_TREE_EXPAND		= ICON_PATH + "minus.gif";
	/** Collapse indicator for tree. */
	public static final String ICON_TREE_COLLAPSE	= ICON_PATH + "plus.gif";
	/** Leaf indicator for tree. */
	public static final String ICON_TREE_DEFLEAF	= ICON_PATH + "defleaf.gif";

	/** Recommended pixel width and height for small icons. */
	public static final int ICON_SMALL_SIZE = 20;

	/** Recommended pixel width and height for large icons. */
	public static final int ICON_LARGE_SIZE = 32;

	/** The default encoding used when there is no encoding specified. */
	public static final String DEFAULT_ENCODING = "UTF-8";

	/** System's new line character*/
	public static final String NL = System.getProperty("line.separator");

	/** HTML definition for default DOCTYPE value*/
	public static final String HTML_DEFAULT_DOCTYPE_LIT = 	"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">";

	/** HTML definition for default CONTENT-TYPE value*/
	public static final String HTML_DEFAULT_CONTENT_TYPE_LIT = "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">";


	/**
	 * Prefix for building file URLs; it uses a backslash, so it reads like a Windows-style path,
	 * unlike FILE_SEPARATOR which follows the running platform.
	 */
	public final static String FILE_PREFIX	 = "file:\\";

	/**
	 * Equal to <code>File.separator</code>
	 */
	public static final String FILE_SEPARATOR = java.io.File.separator;


	/** Constant empty file array. */
	public static final File[]  EMPTY_FILE_ARRAY  = new File[0];


	/** Constant empty Object array. */
	public static final Object[]      EMPTY_OBJECT_ARRAY  = new Object[0];

	/** Constant empty String array. */
	public static final String[]      EMPTY_STRING_ARRAY  = new String[0];

	/** Constant empty SelectionItem array. */
	public static final SelectionItem[] EMPTY_SELECTION_ARRAY = new SelectionItem[0];

     /** Constant empty DefaultTableElement array */
    public static final DefaultTableElement[]  EMPTY_TABLE_ELEMENT_ARRAY  = new DefaultTableElement[0];

	/** Constant empty List. */
	public static final List            EMPTY_LIST        = Arrays.asList(EMPTY_OBJECT_ARRAY);
}
