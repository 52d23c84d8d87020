package com.talrabex.insight.core.insightwizard.util;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardConsts;
import com.talrabex.insight.core.util.CoreException;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.FontDescriptor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Contains a mixture of globals and convenience methods that are of general use while processing Wizard, or for the InsightWizard API.
 */
public class InsightWizardUtils
	extends CoreUtilities
	implements InsightWizardConsts
{
	/**
	 * This table is used as a cache of classes found to implement a given interface,
	 * keyed by class name and interface name.
	 */
	public static Hashtable listenerClassTable = new Hashtable();

	/**
	 * Table of cached input sources, keyed by urn.
	 */
	public static Hashtable inputSourceTable = new Hashtable();

	/**
	 * Table of re-registered system-ids - useful if SAX source systemid's change from the real system
	 */
	public static HashMap sourceMap = new HashMap();

	/**
	 * Input sources are cached for reuse only when resources cannot be dynamically compiled.
	 */
	public static final boolean REUSE_RESOURCES = !checkCompile();

	public static boolean checkCompile()
	{
		try
		{
			// Success only if the class exists and its public no-arg constructor runs; any
			// failure, including errors thrown by the constructor, means no dynamic compile.
			Class theClass = Class.forName( "com.talrabex.insight.core.insightwizard.parser.DynamicCompile" );
			theClass.getConstructor().newInstance( new Class[0] );
			return true;
		}
		catch( Throwable e )
		{
			return false;
		}
	}

	public static void registerInputSourceMapping(String systemID, String sourceLocation)
	{
		// null system ids are ignored
		if( systemID != null )
		 	sourceMap.put( systemID, sourceLocation );
	}

 	/**
 	 * Attempts to convert a file URN back into a normalized filesystem path
 	 */
	public static String convertURIToFSPath(String urn)
		throws InsightWizardException
	{
		try
		{
			String path = "" + urn;
			if( path.startsWith( "file:" ) )
				path = new File( URI.create( path ) ).getPath();
			return new File( path ).getCanonicalPath();
		}
		catch( IOException e )
		{
			throw new InsightWizardException( e );
		}
	}

	/**
	 * Searches the inheritance hierarchy of the specified class for the given interface name. If
	 * the interface is found, subsequent calls are cached. If an interface cannot be
	 * found, then an exception is thrown.
	 */
	public static void searchClassForInterface( String theClass, String ifName )
		throws InsightWizardException
	{
		Class theCurrentClass;

		try
		{
			theCurrentClass = Class.forName( theClass );
			searchClassForInterface( theCurrentClass, theCurrentClass, ifName );
		}
		catch( ClassNotFoundException e )
		{
			throw new InsightWizardException( e );
		}
	}

	public static void searchClassForInterface( Class theClass, String ifName )
		throws InsightWizardException
	{
		searchClassForInterface( theClass, theClass, ifName );
	}

	private static void searchClassForInterface( Class theListenerClass, Class theCurrentClass, String ifName )
		throws InsightWizardException
	{
		// cache key: listener class name and interface name
		String ifSearchKey = theListenerClass.getName() + "#" + ifName;

		if( listenerClassTable.get( ifSearchKey ) != null )
			return; // found this interface previously for this class

		//  first check the local class
		Class[] theInterfaces = theCurrentClass.getInterfaces();

		for( int ix = 0; ix < theInterfaces.length; ix++ )
		{
			if( theInterfaces[ ix ].getName().equals( ifName ) )
			{// found it, cache and return
				listenerClassTable.put( ifSearchKey, theListenerClass );
				return;
			}
		}

		//  now step up the inheritance chain
		Class theSuper = theCurrentClass.getSuperclass();
		// Reaching Object without a match throws; interfaces inherited by the found interfaces are
		// not searched, so only a direct implementation on some class in the chain counts.
		if( theSuper != null )
			searchClassForInterface( theListenerClass, theSuper, ifName );
		else
			throw new InsightWizardException( "Node controller class does not implement proper interface: " + theListenerClass.getName() );
	}

	/**
	 * Reads the source named by the urn into a byte stream and wraps it as a UTF-8
	 * input source tagged with the provided system ID. When resources are reused,
	 * the byte stream is cached by urn so the same source is read only once.
	 */
	public static InputSource translateInputSource( String urn, String systemID )
		throws InsightWizardException
	{
		InputSource retIS;
		String[] retID = new String[1];

		ByteArrayInputStream theSource;

		// When REUSE_RESOURCES is false nothing is ever put in the table, so every call reads the
		// source again.
		if( (theSource = (ByteArrayInputStream)inputSourceTable.get( urn )) == null )
		{
			try
			{
				theSource = readToBytes( urn );
			}
			catch( CoreException e )
			{
				System.out.println( "read exception: " + urn );
				throw new InsightWizardException( e );
			}

			if( REUSE_RESOURCES )
				inputSourceTable.put( urn, theSource );
		}

		// A cached stream may already have been read by an earlier parse; reset rewinds it to the
		// start. Callers sharing one cached stream at once would still share its position.
		theSource.reset(); // make sure it can be read more than once
		retIS = new InputSource( theSource );
		// retID is never filled, so the public id is always null.
		retIS.setPublicId( retID[0] );
		// The bytes are always read as UTF-8, whatever the source's own declaration says.
		retIS.setEncoding( "UTF-8" );
		retIS.setSystemId( systemID );

		return retIS; // feed this to the parser
	}

	// SAX Entity Resolver method
	public static InputSource resolveEntity( String publicId, String systemId )
		throws SAXException, IOException
	{
		return resolveEntity( publicId, systemId, null, -1, -1 );
	}

	public static InputSource resolveEntity( String publicId, String systemId, String sourceID, int lineNumber, int columnNumber )
		throws SAXException, IOException
	{
		try
		{
			// apply a registered system id mapping, if any
			if( sourceMap.get( systemId ) != null )
			{
				systemId = (String)sourceMap.get( systemId );
			}

			return translateInputSource( systemId, systemId );
		}
		catch( InsightWizardException e )
		{
			// The position is given as sourceID@line:column; the two-argument form passes null, -1
			// and -1.
			throw new SAXException( sourceID + "@" + lineNumber + ":" + columnNumber + " - " + e );
		}
	}


	public static int interpretSizeBoundary(String spec)
	{
		// Returns -1 for any spec that needs the full size to work out ("fill", percent, or
		// character count); any spec containing "c" counts, so other text with a "c" never reaches
		// parseInt.
		if( spec.equals( "fill" ) || spec.indexOf( "%" ) > -1 || spec.indexOf( "c" ) > -1 )
			return -1;
		else
			return Integer.parseInt( spec );
	}

	public static int calculateSizeBoundary(int fullBounds, String spec)
	{
		// easy case - flag fill condition
		if( spec.equals( "fill" ) )
		{
			// MIN_VALUE cannot be a real size, so callers can tell fill from a computed value.
			return Integer.MIN_VALUE; // signals fill condition
		}
		// percentage of the full bounds
		else if( spec.indexOf( "%" ) > -1 )
		{
			String root = spec.substring( 0, spec.indexOf( "%" ) );
			int value = Integer.parseInt( root );
			// Percentages are capped at 100: "50%" of 300 gives 150, "150%" of 300 gives 300.
			// Negative values are not capped.
			float theFactor = ( value >= 100 ) ? 1.0f : value / 100f;

			return Math.round( fullBounds * theFactor );
		}
		else if( spec.indexOf( "c" ) > -1 )
		{
			String root = spec.substring( 0, spec.indexOf( "c" ) );
			int value = Integer.parseInt( root );

			// character count, measured with the default label font
			FontDescriptor fontDesc = new FontDescriptor( new JLabel().getFont() );
			// Width of "A" in the default label font, times the count, plus 10%; "10c" with a
			// 7-pixel "A" gives round(77.0) = 77.
			return Math.round( fontDesc.getDisplayWidth( "A" ) * value * 1.1f );
		}
		else
		{
			return Integer.parseInt( spec );
		}
	}

	// maps position names to BorderLayout constraints
	private static String[][] layoutPositions = {
		{"top", "North"},
		{"north", "North"},
		{"bottom", "South"},
		{"south", "South"},
		{"right", "East"},
		{"east", "East"},
		{"left", "West"},
		{"west", "West"},
		{"center", "Center"},
	};

	public static String getBorderLayoutPosition(String pos)
    {
		if( pos == null)
			return "Center";

        for( int ix = 0; ix < layoutPositions.length; ix++ )
        {
			// Case-sensitive; "Top" or any unknown name falls back to Center, as null does.
			if( pos.equals( layoutPositions[ix][0] ) )
				return layoutPositions[ix][1];
        }

        return "Center";
    }

	// WIZARD METHODS USED FOR GENERATING APPROPRIATE BORDERS
	public static javax.swing.border.Border getBorderStyle(String style, Color color)
	{
		return getBorderStyle( style, color, null );
	}

	public static javax.swing.border.Border getBorderStyle(String style, Color color, Object arg)
	{
		// A null style throws here; unknown styles give an empty border.
		if( style.equals( "etched" ) )
			return BorderFactory.createEtchedBorder();
		else if( style.equals( "lined" ) )
			return BorderFactory.createLineBorder( color );
		else if( style.equals( "titled" ) )
			return BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), (String)arg );
		else if( style.equals( "raised" ) )
			return BorderFactory.createBevelBorder( BevelBorder.RAISED );
		else if( style.equals( "lowered" ) )
			return BorderFactory.createBevelBorder( BevelBorder.LOWERED );
		else if( style.equals( "matte" ) )
		{
			return (arg instanceof Insets) ?
				BorderFactory.createMatteBorder(
					((Insets)arg).top,
					((Insets)arg).left,
					((Insets)arg).bottom,
					((Insets)arg).right,
					color ) :
				BorderFactory.createMatteBorder( 6, 6, 6, 6, color );
		}
		else
			return BorderFactory.createEmptyBorder();
	}

	public static javax.swing.border.Border getBorderStyle(String style)
	{
		return getBorderStyle( style, Color.GRAY );
	}

	public static javax.swing.border.Border getTitledBorder( String title )
	{
		return getBorderStyle( "titled", Color.GRAY, title );
	}

	public static javax.swing.border.Border getTitledBorder( String title, Color color )
	{
		return getBorderStyle( "titled", color, title );
	}

	public static javax.swing.border.Border getBorderStyle(String style, String insetString)
	{
		Border outer = getBorderStyle( style, Color.GRAY );

		if( insetString == null ||
			insetString.equals( "0,0,0,0" ) )
		{
			return outer;
		}
		else
		{
			Insets insets = parseInsets( insetString );
			Border inner = getInsetBorder( insets.left, insets.right,
				insets.top, insets.bottom );
			return BorderFactory.createCompoundBorder( outer, inner );
		}
	}

	public static javax.swing.border.Border getCompoundBorder( javax.swing.border.Border outer, javax.swing.border.Border inner )
	{
		return BorderFactory.createCompoundBorder( outer, inner );
	}

	private static Hashtable insetsTable = new Hashtable();

	public static Insets parseInsets(String insetString)
	{
		// Parsed Insets are cached and shared, so a caller that changes the returned object
		// changes it for every later caller of the same string.
		Insets insets = (Insets)insetsTable.get(insetString);
		if (insets == null)
		{
			insets = new Insets( 0, 0, 0, 0 );
			StringTokenizer tokenizer = new StringTokenizer( insetString, ", " );
			// Missing trailing values stay 0: "5,5" gives left 5, right 5, top 0, bottom 0.
			if( tokenizer.hasMoreTokens() )
				insets.left = Integer.parseInt( tokenizer.nextToken() );
			if( tokenizer.hasMoreTokens() )
				insets.right = Integer.parseInt( tokenizer.nextToken() );
			if( tokenizer.hasMoreTokens() )
				insets.top = Integer.parseInt( tokenizer.nextToken() );
			if( tokenizer.hasMoreTokens() )
				insets.bottom = Integer.parseInt( tokenizer.nextToken() );
			insetsTable.put(insetString, insets);
		}
		return insets;
	}

	public static javax.swing.border.Border getInsetBorder( int pixels )
	{
		return getInsetBorder( pixels, pixels, pixels, pixels );
	}

	public static Border getInsetBorder( int left, int right, int top, int bottom )
	{
		// BorderFactory takes top,left,bottom,right, so the arguments are reordered here.
		return BorderFactory.createEmptyBorder( top, left, bottom, right );
	}

	public static Border getInsetBorder( Insets inset )
	{
		return getInsetBorder( inset.left, inset.right, inset.top, inset.bottom );
	}

	/**
	* Cache of named and decoded colors, keyed by color string
	*/
	protected static final Hashtable colorTable = new Hashtable();

	/**
	* Pre-populate table with named colors. This table can be
	* modified at runtime
	*/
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
		//  try to return a color from the color table
		if( colorString == null || colorString.trim().equals( "" ) )
			colorString = "000000";

		Color retColor = (Color)colorTable.get( colorString );

		if( retColor != null )
			return retColor;

		// Anything not a named color is read as hex without a prefix; bad input throws
		// NumberFormatException and is not cached. The lookup is case-sensitive, so "Red" is
		// parsed as hex and fails.
		retColor = Color.decode( "0x" + colorString );
		colorTable.put( colorString, retColor );
		return retColor;
	}

	/**
	 * Creates a font from the given Java 2D text attributes.
	 */
	public static Font createFont(String family, Color bgColor, Color foreGround,
								  Float justification, Float posture, Float size,
								  Boolean strikethrough, Integer superscript, Boolean underline,
								  Float width, Float weight)
	{
		// The color and width arguments are not put in the map and have no effect; null values in
		// the map mean the attribute is left unset.
		HashMap map = new HashMap();

		map.put( TextAttribute.FAMILY, family );
		map.put( TextAttribute.JUSTIFICATION, justification );
		map.put( TextAttribute.POSTURE, posture );
		map.put( TextAttribute.SIZE, size );
		map.put( TextAttribute.STRIKETHROUGH, strikethrough );
		map.put( TextAttribute.SUPERSCRIPT, superscript );
		map.put( TextAttribute.UNDERLINE, (underline != null && underline.booleanValue()) ? TextAttribute.UNDERLINE_ON : null );
		map.put( TextAttribute.WEIGHT, weight );

		return new Font( map );
	}

	/**
	 * Show the specified source in a dialog with the specified parent, title,
	 * modal status, resizability, and size.
	 *
	 * @return the InsightWizard return value from the window
	 */
	public static int createAndShowDialog(UINode dialogParent, String source, String title, boolean modal, boolean resizable, int width, int height)
		throws InsightWizardException
	{
		return dialogParent.getUIManager().createAndShowDialog(dialogParent, source, title, modal, resizable, width, height);
	}

    /**
     * Parses the values "left", "right", "center", "leading" and "trailing".  Defaults to leading if value is unknown.
     *
     * @param value the alignment string
     *
     * @return              the Java alignment code
     */
    public static int parseAlignmentString( String value )
    {
        if( value != null )
        {
            if( value.equals( "left" ) )
                return JLabel.LEFT;
            else if( value.equals( "right" ) )
                return JLabel.RIGHT;
            else if( value.equals( "center" ) )
                return JLabel.CENTER;
            else if( value.equals( "leading" ) )
                return JLabel.LEADING;
            else if( value.equals( "trailing" ) )
                return JLabel.TRAILING;
        }

        return JLabel.LEADING;
    }

}
