/*
 * Static helpers that turn wizard configuration strings into Swing and AWT values (layout
 * positions, size boundaries, insets, colors, alignments, borders, fonts) and that supply XML
 * parsers with input sources. Entity resolution first remaps a system id through sourceMap, then
 * reads the bytes through translateInputSource, which caches them in inputSourceTable only when
 * REUSE_RESOURCES is set. REUSE_RESOURCES is fixed once, at class initialisation, from
 * checkCompile. Interface checks cache their successes in listenerClassTable, and parsed insets
 * and decoded colors are also cached in static tables that every caller shares.
 */
package com.talrabex.insight.core.insightwizard.util;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardConsts;
import com.talrabex.insight.core.util.CoreException;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.FontDescriptor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers for the Insight wizard GUI: borders, colors, fonts, layout and input sources.
 *
 */
public class InsightWizardUtils extends CoreUtilities implements InsightWizardConsts
{
	/**
	 * Checks whether the dynamic compile support class can be instantiated.
	 */
	public static boolean checkCompile()
	{
		// Loads the class reflectively and calls its public no-argument constructor. Any
		// Throwable, such as a missing class or a failing constructor, yields false, and that in
		// turn enables resource reuse.
		try{
			return Class.forName("com.talrabex.insight.core.insightwizard.parser.DynamicCompile")
								.getConstructor()
									.newInstance(new Class[] {}) != null;
		}
		catch(Throwable t)
		{
			return false;
		}
	}

	public static void registerInputSourceMapping(String systemId, String remoteSystemId)
	{
	    // A null systemId is ignored. A null remoteSystemId is stored, but resolveEntity treats it
	    // the same as no mapping.
	    if (systemId != null) sourceMap.put(systemId, remoteSystemId);
	}

	public static String convertURIToFSPath(String uri) throws InsightWizardException 
	{
		try {
			 File f = new File(uri + ""); // + "" turns a null uri into the string "null".
			 // Relative paths are resolved against the working directory, and any IOException from
			 // canonicalisation is wrapped.
			 return f.getCanonicalPath();
		}
		catch(IOException e) {
			throw new InsightWizardException(e);
		}
	}

	public static void searchClassForInterface(String nodeClassName,
											   String interfaceName)
		throws InsightWizardException
	{
		try
		{
			Class nodeClass = Class.forName(nodeClassName);
			searchClassForInterface(nodeClass, nodeClass, interfaceName);
		}
		catch(ClassNotFoundException ex)
		{
			throw new InsightWizardException(ex);
		}
	}

	public static void searchClassForInterface(Class nodeClass,
											   String interfaceName)
		throws InsightWizardException
	{
		searchClassForInterface(nodeClass, nodeClass, interfaceName);
	}

	/**
	 * nodeClass stays fixed as the cache key and stored value, while nodeInterfaceClass climbs the
	 * superclass chain. Only the interfaces each class declares directly are compared, by exact
	 * name. For example, if B extends A and A implements X, B lists none, so the search moves to
	 * A, matches, and stores "B#X" -> B. Running out of superclasses throws, and failures are not
	 * cached, so they are searched again on each call.
	 */
	private static void searchClassForInterface(Class nodeClass,
												Class nodeInterfaceClass,
												String interfaceName)
		throws InsightWizardException
	{
		String key = nodeClass.getName() + "#" + interfaceName;
		if(listenerClassTable.get(key) != null) return;

		Class[] interfaces = nodeInterfaceClass.getInterfaces();
		for(int x = 0; x < interfaces.length; x++)
		{
			if(interfaces[x].getName().equals(interfaceName))
			{
				listenerClassTable.put(key, nodeClass);
				return;
			}
		}

		Class superclass = nodeInterfaceClass.getSuperclass();
		if(superclass != null)
		{
			searchClassForInterface(nodeClass, superclass, interfaceName);
		}
		else
		{
			throw new InsightWizardException("Node controller class " +
											 "does not implement proper interface: " +
											 nodeClass.getName());
		}
	}

	public static InputSource translateInputSource(String config, String path) throws InsightWizardException {
		String enc[] = new String[1];
		ByteArrayInputStream bis = null;
		// The config string is the cache key, so a cached stream is reused only for exactly the
		// same path.
		if ((bis = (ByteArrayInputStream)inputSourceTable.get(config)) == null){
			try	{
				bis = readToBytes(config);
			}
			catch(CoreException e)	{
				System.out.println("read exception: "+config);
				throw new InsightWizardException(e);
			}
			if (REUSE_RESOURCES)
				inputSourceTable.put(config, bis);
		}
		// A cached stream was already read to its end by an earlier parse; reset rewinds it so the
		// same bytes can be parsed again.
		bis.reset();
		InputSource is = new InputSource(bis);
		is.setPublicId(enc[0]);	
		is.setEncoding("UTF-8");
		// The system id is the path, so relative references in the document resolve against it.
		is.setSystemId(path);
		return is;
	}
	
	public static InputSource resolveEntity(String publicId, String path) throws org.xml.sax.SAXException, java.io.IOException
	{
		// With no location known, an error message begins "null@-1:-1".
		return resolveEntity(publicId, path, null, -1, -1);
	}

	public static InputSource resolveEntity(String publicId, String path, 
		String pathSource, int line, int column) throws org.xml.sax.SAXException, java.io.IOException
	{
		try {
	
		    // A registered mapping replaces the path before reading, and the mapped path is used
		    // both as the cache key and as the system id.
		    if (sourceMap.get(path) != null) path = (String)sourceMap.get(path); 
			InputSource is = translateInputSource(path, path);

			return is;
		}
		catch(InsightWizardException e) {
			// Failures are rethrown as SAXException with the referencing location prepended, as
			// pathSource@line:column.
			throw new org.xml.sax.SAXException(pathSource +"@"+ line +":"+column +" - " +e);			
		}
	}

	/**
	 * Returns -1 for relative sizes ("fill", anything with '%', or anything with 'c') and parses
	 * any other value as an absolute int. A null str throws NullPointerException, and a
	 * non-numeric value throws NumberFormatException.
	 */
	public static int interpretSizeBoundary(String str)
	{
		if(str.equals("fill") ||
		   str.indexOf("%") > -1 ||
		   str.indexOf("c") > -1)
		{
			return -1;
		}
		else
		{
			int theInt = Integer.parseInt(str);
			return theInt;
		}
	}

	/**
	 * Integer.MIN_VALUE marks "fill". For a percentage, mintex 200 with "50%" gives 200*0.5 = 100,
	 * and 100% or more leaves mintex unchanged. For "10c" with an "A" 8 pixels wide in the default
	 * JLabel font, the result is round(8*10*1.10) = 88. A plain number replaces mintex.
	 */
	public static int calculateSizeBoundary(int mintex, String str)
	{
		if(str.equals("fill"))
		{
			return Integer.MIN_VALUE;
		}
		else if(str.indexOf("%") > -1)
		{
			int perc = Integer.parseInt(str.substring(0, str.indexOf("%")));
			float factor;
			if(perc >= 100) factor = 1f;
			else factor = (float)perc / 100f;
			mintex = Math.round(mintex*factor);
		}
		else if(str.indexOf("c") > -1)
		{
			int c = Integer.parseInt(str.substring(0, str.indexOf("c")));

			FontDescriptor fd = new FontDescriptor(new JLabel().getFont());
			int width = fd.getDisplayWidth("A");

			mintex = Math.round((width * c)*1.10f);
		}
		else
		{
			mintex = Integer.parseInt(str);
		}

		return mintex;
	}

	/**
	 * Maps each position keyword and its compass alias to a BorderLayout constraint. Matching is
	 * exact and case sensitive.
	 */
	private static String[][] layoutPositions =
		new String[][] { new String[] {"top", BorderLayout.NORTH},
						 new String[] {"north", BorderLayout.NORTH},
						 new String[] {"bottom", BorderLayout.SOUTH},
						 new String[] {"south", BorderLayout.SOUTH},
						 new String[] {"right", BorderLayout.EAST},
						 new String[] {"east", BorderLayout.EAST},
						 new String[] {"left", BorderLayout.WEST},
						 new String[] {"west", BorderLayout.WEST},
						 new String[] {"center", BorderLayout.CENTER},
				  	   };

	public static String getBorderLayoutPosition(String pos)
	{
		if(pos == null) return BorderLayout.CENTER;

		for(int x = 0; x < layoutPositions.length; x++)
		{
			if(pos.equals(layoutPositions[x][0]))
			{
				return layoutPositions[x][1];
			}
		}

        //Avoid a null return
        return BorderLayout.CENTER;
	}

	public static Border getBorderStyle(String style, Color c)
	{
		return getBorderStyle(style, c , null);
	}

	/**
	 * style must be non-null. extra serves as the title for "titled", where any other type fails
	 * the String cast, and as the sizes for "matte", which falls back to 6 pixels on every side. c
	 * is used only by "lined" and "matte", and unknown styles give an empty border.
	 */
	public static Border getBorderStyle(String style, Color c, Object extra)
	{
		if(style.equals("etched"))
		{
			return BorderFactory.createEtchedBorder();
		}
		else if(style.equals("lined"))
		{
			return BorderFactory.createLineBorder(c);
		}
		else if(style.equals("titled"))
		{
			Border eb = BorderFactory.createEtchedBorder();
			return BorderFactory.createTitledBorder(eb, (String)extra);
		}
		else if(style.equals("raised"))
		{
			return BorderFactory.createBevelBorder(BevelBorder.RAISED);
		}
		else if(style.equals("lowered"))
		{
			return BorderFactory.createBevelBorder(BevelBorder.LOWERED);
		}
		else if(style.equals("matte"))
		{
			if(extra instanceof Insets)
			{
				Insets ins = (Insets)extra;
				return BorderFactory.createMatteBorder(ins.top, ins.left, ins.bottom, ins.right, c);
			}
			else
			{
				return BorderFactory.createMatteBorder(6, 6, 6, 6, c);
			}

		}

		return BorderFactory.createEmptyBorder();
	}

	public static Border getBorderStyle(String style)
	{
		return getBorderStyle(style, Color.GRAY);
	}
	public static Border getTitledBorder(String title)
	{
		return getBorderStyle("titled",Color.GRAY,title);
	}

	public static Border getTitledBorder(String title,Color color)
	{
		return getBorderStyle("titled",color,title);
	}

	/**
	 * The insets string is in left,right,top,bottom order, and the resulting padding sits inside
	 * the styled border. Only the exact text "0,0,0,0" skips padding; "0, 0, 0, 0" would still add
	 * an empty compound.
	 */
	public static Border getBorderStyle(String style, String insets)
	{
		Border compound = getBorderStyle(style, Color.GRAY);

		if(insets == null || insets.equals("0,0,0,0")) return compound;

		Insets ins = parseInsets(insets);

		return BorderFactory.createCompoundBorder(compound,
							getInsetBorder(ins.left, ins.right, ins.top, ins.bottom));
	}

	public static Border getCompoundBorder(Border outside, Border inside)
	{
		return BorderFactory.createCompoundBorder(outside, inside);
	}

	private static Hashtable insetsTable = new Hashtable();

	public static Insets parseInsets(String insets)
	{
		// Parsed results are cached per string, and the same Insets instance is returned to every
		// caller, so changing its fields changes what later calls get.
		Insets result = (Insets)insetsTable.get(insets);

		if(result == null)
		{
			result = new Insets(0, 0, 0, 0);
			// Tokens are split on commas or spaces and filled in left, right, top, bottom order,
			// with missing ones left at 0. For example, "4, 8" gives left 4, right 8, top 0 and
			// bottom 0.
			StringTokenizer toks = new StringTokenizer(insets, ", ");
			if(toks.hasMoreTokens()) result.left = Integer.parseInt(toks.nextToken());
			if(toks.hasMoreTokens()) result.right = Integer.parseInt(toks.nextToken());
			if(toks.hasMoreTokens()) result.top = Integer.parseInt(toks.nextToken());
			if(toks.hasMoreTokens()) result.bottom = Integer.parseInt(toks.nextToken());

			insetsTable.put(insets, result);
		}

		return result;
	}

	public static Border getInsetBorder(int all)
	{
		return getInsetBorder(all, all, all, all);
	}

	public static Border getInsetBorder(int left, int right, int top, int bottom)
	{
		// Reorders the arguments into BorderFactory's top, left, bottom, right order.
		return BorderFactory.createEmptyBorder(top, left, bottom, right);
	}

	public static Border getInsetBorder(Insets insets)
	{
		return getInsetBorder(insets.left, insets.right,
							  insets.top, insets.bottom);
	}

	/**
	 * Seeded with lowercase color names; decodeColor adds each decoded hex string as well, so the
	 * table grows with every distinct value seen.
	 */
	protected static final Hashtable colorTable = new Hashtable();
	static
	{
   		colorTable.put("white", Color.white);
	    colorTable.put("lightgray", Color.lightGray);
	    colorTable.put("gray", Color.gray);
	    colorTable.put("darkgray", Color.darkGray);
	    colorTable.put("black", Color.black);
	    colorTable.put("red", Color.red);
	    colorTable.put("pink", Color.pink);
	    colorTable.put("orange", Color.orange);
	    colorTable.put("yellow", Color.yellow);
	    colorTable.put("green", Color.green);
	    colorTable.put("magenta", Color.magenta);
	    colorTable.put("cyan", Color.cyan);
	    colorTable.put("blue", Color.blue);
	}

	public static Color decodeColor(String colorString)
	{
		// A null or blank value means black.
		if(colorString == null || colorString.trim().equals("")) colorString = "000000";

		Color result = (Color)colorTable.get(colorString);

		if(result != null)
		{
			return result;
		}

		// Names not in the table are read as hexadecimal; for example, "FF0000" decodes to red. An
		// invalid string throws NumberFormatException, and a result is cached under its original
		// string.
		result = Color.decode("0x"+colorString);

		colorTable.put(colorString, result);

		return result;
	}

	public static Font createFont(String fontFamily,
								  Color backgorundColor,
								  Color foregroundColor,
								  Float justification,
								  Float posture,
								  Float size,
								  Boolean strikethrough,
								  Integer superscript,
								  Boolean underline,
								  Float width,
								  Float weight)
	{
		HashMap attributes = new HashMap();
		attributes.put(TextAttribute.BACKGROUND, backgorundColor);
		attributes.put(TextAttribute.FAMILY, fontFamily);
		attributes.put(TextAttribute.FOREGROUND, foregroundColor);
		attributes.put(TextAttribute.JUSTIFICATION,
				       justification);
		attributes.put(TextAttribute.POSTURE,
					   posture);
		attributes.put(TextAttribute.SIZE,
					   size);
		attributes.put(TextAttribute.STRIKETHROUGH,
					   strikethrough);
		attributes.put(TextAttribute.SUPERSCRIPT,
					   superscript);
		attributes.put(TextAttribute.UNDERLINE,
					   (underline != null && underline.booleanValue()) ? TextAttribute.UNDERLINE_ON : null);
		attributes.put(TextAttribute.WEIGHT,
					   weight);
		attributes.put(TextAttribute.WIDTH,
					   width);

		return new Font(attributes);
	}

	public static int createAndShowDialog(UINode source,
										  String message,
										  String buttons,
										  boolean isSound,
										  boolean isBeep,
										  int defaultResult,
										  int type)
		throws InsightWizardException
	{
		// Dialog creation is left to the UI manager of the source node, whose result code is
		// returned unchanged.
		return source.getUIManager().createAndShowDialog(source, message,
														 buttons, isSound,
														 isBeep, defaultResult,
														 type);
	}

	public static int parseAlignmentString(String alignment)
	{
		if(alignment != null)
		{
		    if(alignment.equals("left"))
			{
				return SwingConstants.LEFT;
			}
			else if(alignment.equals("right"))
			{
				return SwingConstants.RIGHT;
			}
			else if(alignment.equals("center"))
			{
				return SwingConstants.CENTER;
			}
			else if(alignment.equals("leading"))
			{
				return SwingConstants.LEADING;
			}
			else if(alignment.equals("trailing"))
			{
				return SwingConstants.TRAILING;
			}
		}

        // Null or unrecognised alignment strings fall back to LEADING.
        return SwingConstants.LEADING;
	}

	/**
	 * Maps "className#interfaceName" keys to the class found to implement that interface.
	 */
	public static Hashtable listenerClassTable = new Hashtable();
	/**
	 * Maps config paths to cached byte streams; it is filled only when REUSE_RESOURCES is true.
	 */
	public static Hashtable inputSourceTable = new Hashtable();
	/**
	 * Maps a system id to the path that is actually read in its place.
	 */
	public static HashMap sourceMap = new HashMap();
	/**
	 * Evaluated once when the class initialises, so caching stays off for the whole run whenever
	 * the dynamic compile class can be instantiated.
	 */
	public static final boolean REUSE_RESOURCES = !checkCompile();
}
