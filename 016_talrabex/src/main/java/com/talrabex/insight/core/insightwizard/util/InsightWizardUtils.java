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
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.xml.sax.InputSource;

/**
 * <b>Title:</b>		InsightWizardUtils
 * <p><b>Description:</b>	A useful utility class for dealing with the
 * 			parsing of the source documents. The methods in this
 * 			class all provide useful static methods that do not
 * 			require outside state to use.
 * </p>
 */
public class InsightWizardUtils extends CoreUtilities implements InsightWizardConsts
{
    /**
     * This variable is returned from <code>checkCompile()</code>. If true, a class will
     * not reload entity resources when multiple instances of InsightWizard need to load one namespace.
     */
    public static final boolean REUSE_RESOURCES;

    /**
     * Runs once at class load, so the caching choice is fixed for the life of the class loader.
     */
    static
    {
        // Input sources are cached only when the dynamic compile class cannot be created; with
        // dynamic compilation available, every resolve rereads the source.
        REUSE_RESOURCES=!checkCompile();
    }

    /**
     * Checks to see whether or not dynamic compilation will work by trying to
     * instantiate the dynamic compile class.
     *
     *
     * @return	      Returns true if the dynamic compile class could be instantiated, false otherwise.
     *
     *
     */
    public static boolean checkCompile()
    {
        // Throwable is caught so that a missing class, a linkage error or a failing constructor
        // all report false instead of breaking class initialisation.
        try
        {
            Class theClass=Class.forName("com.talrabex.insight.core.insightwizard.parser.DynamicCompile");
            // The empty Class array is passed as the argument list, so this calls the public
            // no-argument constructor.
            theClass.getConstructor().newInstance(new Class[0]);
            return true;
        }
        catch(Throwable e)
        {
            return false;
        }
    }
    //checkCompile
    /** A static lookup for resources already derived */
    public static Hashtable listenerClassTable = new Hashtable();
    /** A static lookup for input streams already used !! */
    public static Hashtable inputSourceTable = new Hashtable();
    /**
     * A hash map for input source mappings not found directly in the resource url's
     * for entityresolver parsing.
     */
    public static HashMap sourceMap = new HashMap();

    /**
     * Maps one input source location to another so that InsightWizard can utilize original resources
     * instead of transformed resources.
     *
     * @param sourceSystem		The transformed location.
     * @param sourceLocation 	The original location.
     */
    public static void registerInputSourceMapping(String sourceSystem,
                                                  String sourceLocation)
    {
        // A null key is dropped silently. A null location is stored but acts as no mapping, since
        // resolveEntity tests the lookup for null.
        if(sourceSystem == null)
        {
            return;
        }
        //if
        sourceMap.put(sourceSystem, sourceLocation);
    }
    //registerInputSourceMapping

    /**
     * Converts an InsightWizard (URI specific) URN to a unix style (File separator agonstic) filesystem path.
     * @param urn		String URN.
     *
     *
     *
     * @return			String path on the filesystem.
     */
    public static String convertURIToFSPath(String urn) throws InsightWizardException
    {
        try
        {
            // Concatenating with "" turns a null urn into the relative path "null" rather than
            // throwing. Relative paths resolve against the working directory.
            File urnFile = new File("" + urn);
            return urnFile.getCanonicalPath();
        }
        catch(java.io.IOException e)
        {
            // getCanonicalPath may touch the filesystem, so its IOException is rethrown wrapped.
            throw new InsightWizardException(e);
        }
    }
    //convertURIToFSPath(String)

    /**
    Searches a class and its superclasses for a particular interface. If
    not found, throws an InsightWizardException.

    @param theClass the class to search
    @param ifName the name of the interface to search for
    @throws InsightWizardException if no interface is found.
    **/
    public static void searchClassForInterface(String theClass, String ifName)
    throws InsightWizardException
    {
        Class theCurrentClass = null;

        try
        {
            // Only ClassNotFoundException is wrapped; errors raised while loading or initialising
            // the class propagate unchanged.
            theCurrentClass = Class.forName(theClass);
            searchClassForInterface(theCurrentClass, theCurrentClass, ifName);
        }
        catch(ClassNotFoundException e)
        {
            throw new InsightWizardException(e);
        }
    }
    //searchClassForInterface(String, String)

    /**
    Searches a class and its superclasses for a particular interface. If
    not found, throws an InsightWizardException.

    @param theClass the class to search
    @param ifName the name of the interface to search for
    @throws InsightWizardException if no interface is found.
    **/
    public static void searchClassForInterface(Class theClass, String ifName)
    throws InsightWizardException
    {
        searchClassForInterface(theClass, theClass, ifName);
    }
    //searchClassForInterface

    /**
    Searches a recursive method to check for a particular interface in the
    class or any superclass. Lookup is done in a table so that this is
    realy only done once.

    @param theListenerClass the class to search against, final to this method
    call.
    @param theCurrentClass the current class to check for interfaces which changes
    each time through the superclasses.
    @param ifName the fully qualified name of the interface to search for.
    @throws InsightWizardException if the interface is not found.
    **/
    private static void searchClassForInterface(Class theListenerClass, Class
            theCurrentClass, String ifName)
            throws InsightWizardException
    {
        Class[] theInterfaces = null;
        Class theSuper = null;
        // The cache key joins the starting class and the interface, e.g. "a.B#c.D". Only
        // successful searches are stored, so a failing class is searched again on every call.
        String ifSearchKey = theListenerClass.getName() + "#" + ifName;

        if(listenerClassTable.get(ifSearchKey) != null)
        {
            return;
        }

        // getInterfaces lists only interfaces declared directly on this class. An interface
        // reached only because another interface extends it does not match here.
        theInterfaces = theCurrentClass.getInterfaces();

        for(int ix = 0; ix < theInterfaces.length; ix++)
        {
            if(theInterfaces[ix].getName().equals(ifName))
            {
                listenerClassTable.put(ifSearchKey, theListenerClass);

                return;
            }
        }

        // Each call walks up one superclass, so recursion depth equals the depth of the class
        // hierarchy.
        theSuper = theCurrentClass.getSuperclass();

        if(theSuper != null)
        {
            searchClassForInterface(theListenerClass, theSuper, ifName);
        }
        else
        {
            // Reached after Object, or at once for an interface, whose superclass is null.
            throw new InsightWizardException(
                "Node controller class does not implement proper interface: " + theListenerClass.getName());
        }
    }
    //searchClassForInterface

    /**
     * Translates the input source according to the URI of the document that is currently
     * active. This is the method that maine uses to make sure that imports and includes
     * for entity resolution are correctly handled.
     *
     * @param incomingSystemID		The location of the document to read.
     * @param outgoingSystemID		The system id to set on the returned input source.
     * @return
      *
      *
      */
    public static InputSource translateInputSource(String incomingSystemID, String outgoingSystemID)
            throws InsightWizardException
    {
        InputSource retIS = null;
        ByteArrayInputStream theSource = null;
        String retID[] = new String[1];

        // The cache is keyed on the incoming ID and holds entries only when REUSE_RESOURCES is
        // true.
        if((theSource = (ByteArrayInputStream)inputSourceTable.get(incomingSystemID)) == null)
        {
            try
            {
                theSource = readToBytes(incomingSystemID);
            }
            catch(CoreException e)
            {
                System.out.println("read exception: " + incomingSystemID);
                throw new InsightWizardException(e);
            }

            if(REUSE_RESOURCES)
            {
                inputSourceTable.put(incomingSystemID, theSource);
            }
        }

        // a cached stream may already have been read, so rewind it
        theSource.reset();
        // Every cache hit returns the same stream object, so a source must be fully read before
        // the same ID is resolved again.
        retIS = new InputSource(theSource);

        retIS.setPublicId(retID[0]);
        // The parser is told the bytes are UTF-8, whatever encoding the document itself declares.
        retIS.setEncoding("UTF-8");
        // The parser uses this system ID as the base for relative references inside the document.
        retIS.setSystemId(outgoingSystemID);

        return retIS;
    }
    //translateInputSource

    /**
     * Implementation of method for org.xml.sax.EntityResolver interface. This method
     * does the same thing as the more detailed version of this method.
     *
     * @param publicId		The public id.
     * @param systemId		The system id.
     * @return
     * @throws org.xml.sax.SAXException
     * @throws java.io.IOException
      *
      *
      */
    public static InputSource resolveEntity(String publicId, String systemId)
            throws org.xml.sax.SAXException, java.io.IOException
    {
        // With no location known, a failure message reads like "null@-1:-1 - ...".
        return resolveEntity(publicId, systemId, null, -1, -1);
    }
    //resolveEntity(String, String)

    /**
     * Implementation of method for org.xml.sax.EntityResolver interface
     *
     * @param publicId		The public id.
     * @param systemId		The system id.
     * @param sourceID		The "entity" of an entity stack or some other source system indentifier.
     * @param lineNumber		The line at which this occurs.
     * @param columnNumber	The column at which this occurs.
     * @return	InputSource
     * @throws org.xml.sax.SAXException
     * @throws java.io.IOException
      *
      *
      */
    public static InputSource resolveEntity(String publicId,
                                            String systemId,
                                            String sourceID,
                                            int lineNumber,
                                            int columnNumber)
            throws org.xml.sax.SAXException, java.io.IOException
    {
        // Added so we can get the original source for resolving the XML,
        // not the data file that it was parsed from.
        try
        {
            // Only one level of mapping is applied; a mapped location is not looked up again.
            if(sourceMap.get(systemId) != null)
            {
                systemId = (String)sourceMap.get(systemId);
            }
            // The mapped location is used both to read and as the system ID, so relative includes
            // resolve against the original resource.
            return translateInputSource(systemId, systemId);
        }
        catch(InsightWizardException e)
        {
            // SAX callers expect SAXException, so the failure is rewrapped with its position, e.g.
            // "main.xml@12:5 - ...".
            throw new org.xml.sax.SAXException(
                    sourceID + "@" + lineNumber + ":" + columnNumber + " - " + e);
        }
    }
    //resolveEntity(String, String, String, int, int)

    /**
    Interprets one of a number of string formats to
    recognize them. Returns a -1 if the boundary value
    should not be imposed, or some other positive number
    if it should.

    @param the spec string to analyze.
    @return the size part if it is a valid size, or -1 if not.
    **/
    public static int interpretSizeBoundary(String spec)
    {
        // A null spec throws NullPointerException.
        if(spec.equals("fill"))
        {
            // special case otherwise this chould throw an
            // exception in the return.
            return -1;
        }
        else if((spec.indexOf("%") > -1) || (spec.indexOf("c") > -1))
        {
            // Any spec containing a 'c' anywhere, including a word such as "center", is treated as
            // unbounded.
            return -1;
        }
        else
        {
            // Anything else must be a plain integer; "auto" or " 10" throws NumberFormatException.
            return Integer.parseInt(spec);
        }
    }
    //interpretSizeBoundary(String)

    /**
     * Calculates a size boundary against a number and a sizing rule.
     *
     * @param  fullBounds		The actual width available to the component.
     * @param  spec			The sizing String.
     * @return
      *
      *
      */
    public static int calculateSizeBoundary(int fullBounds, String spec)
    {
        float theFactor = 0;
        String root = null;
        int value = 0;

        if(spec.equals("fill"))
        {
            // Fill returns Integer.MIN_VALUE here, unlike the -1 of interpretSizeBoundary, so
            // callers must test for it before using the result as a size.
            return Integer.MIN_VALUE;
        }
        else
        if(spec.indexOf("%") > -1)
        {
            // Digits before the first '%' are used and the rest is ignored; "50%" with fullBounds
            // 400 gives a factor of 0.5 and returns 200.
            root = spec.substring(0, spec.indexOf("%"));
            value = Integer.parseInt(root);

            // Values of 100 or more are capped at the full width. Negative values are not, so
            // "-10%" of 400 returns -40.
            if(value >= 100)
            {
                theFactor = 1.0f;
            }

            else
            {
                theFactor = ((float)value / (float)100.);
            }

            // Math.round on a float returns an int, e.g. 333 * 0.33 = 109.89 rounds to 110.
            return Math.round(fullBounds * theFactor);
        }
        else if(spec.indexOf("c") > -1)
        {
            // The count before 'c' is a number of characters; "20c" with an 8 pixel wide "A" gives
            // 8 * 20 * 1.1 = 176.
            root = spec.substring(0, spec.indexOf("c"));
            value = Integer.parseInt(root);

            // The width is measured in the default JLabel font at call time, not in the target
            // component's font.
            FontDescriptor fontDesc = new FontDescriptor(new JLabel().getFont());

            return Math.round(fontDesc.getDisplayWidth("A") * value * 1.1f);
        }
        else
        {
            // A spec with no unit is taken as pixels.
            return Integer.parseInt(spec);
        }
    }
    //calculateSizeBoundary(int, String)

    /**
     * A static list for containing mappings of the position specified in the componentt model
     * with the position required by the border layout manager.
     */
    private static String[][] layoutPositions = {
        {
            "top", BorderLayout.NORTH
        }

        , {
            "north", BorderLayout.NORTH
        }

        , {
            "bottom", BorderLayout.SOUTH
        }

        , {
            "south", BorderLayout.SOUTH
        }

        , {
            "right", BorderLayout.EAST
        }

        , {
            "east", BorderLayout.EAST
        }

        , {
            "left", BorderLayout.WEST
        }

        , {
            "west", BorderLayout.WEST
        }

        , {
            "center", BorderLayout.CENTER
        }
    };

    /**
     * This method converts a string representation of the position, into a string
     * that maps to the appropriate component position in BorderLayout.
     *
     * @param  pos		String position specification.
     * @return
      *
      *
      */
    public static String getBorderLayoutPosition(String pos)
    {
        // A null or unknown position gives CENTER. Matching is case-sensitive, so "Top" is
        // unknown.
        if(pos == null)
        {
            return java.awt.BorderLayout.CENTER;
        }

        // Each pair maps the model word or the compass name onto the same BorderLayout constant.
        for(int ix = 0; ix < layoutPositions.length; ix++)
        {
            if(pos.equals(layoutPositions[ix][0]))
            {
                return layoutPositions[ix][1];
            }
        }

        return java.awt.BorderLayout.CENTER;
    }
    //getBorderLayoutPosition

    /**
     * Method for building borders by parsing the border clause of the component model.
     *
     * @param  style		The momber style from the control of the component model.
     * @param  color		The color
     * @return
      *
      *
      */
    public static Border getBorderStyle(String style, Color color)
    {
        return getBorderStyle(style, color, null);
    }
    //getBorderStyle(String, Color)

    /**
     * Implementation of getBorderStyle(String, Color). But handles the additional
     * argument for determining, the title appearing at the top a titled border.
     *
     * @param  style		The border style.
     * @param  color		The color of the border.
     * @param  arg			The argument for indicating title string, if titled border is requested.
     * @return
      *
      *
      */
    public static Border getBorderStyle(String style, Color color, Object arg)
    {
        // A null style throws NullPointerException. Color is used only by "lined" and "matte".
        if(style.equals("etched"))
        {
            return BorderFactory.createEtchedBorder();
        }
        else if(style.equals("lined"))
        {
            return BorderFactory.createLineBorder(color);
        }
        else if(style.equals("titled"))
        {
            // arg must be a String or null, otherwise the cast throws ClassCastException. The
            // title sits on an etched border and ignores color.
            return BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), (String)arg);
        }
        else if(style.equals("raised"))
        {
            return BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED);
        }
        else if(style.equals("lowered"))
        {
            return BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED);
        }
        else if(style.equals("matte"))
        {
            // Matte takes its widths from an Insets arg, and otherwise uses 6 pixels on every
            // side.
            return arg instanceof Insets
                   ? BorderFactory
                   .createMatteBorder(((Insets)arg).top, ((Insets)arg).left, ((Insets)arg).bottom,
                                      ((Insets)arg).right, color)
                   : BorderFactory.createMatteBorder(6, 6, 6, 6, color);
        }
        else
        {
            // Unknown styles give an empty border with zero insets rather than failing.
            return BorderFactory.createEmptyBorder();
        }
    }
    //getBorderStyle(String, Color, Object)

    /**
     * Overloaded implementation of getBorderStyle(String, Color) method with
     *  reasonable defaults.
     *
     * @param  style		The string representation of the border style.
     * @return
      *
      *
      */
    public static Border getBorderStyle(String style)
    {
        return getBorderStyle(style, Color.GRAY);
    }
    //getBorderStyle(String)

    /**
     * Returns a titled border with default color.
     *
     * @param  title		The text to appear in the upper left corner of the border.
     * @return		Border instance
      *
      *
      */
    public static Border getTitledBorder(String title)
    {
        return getBorderStyle("titled", Color.GRAY, title);
    }
    //getTitledBorder(String)

    /**
     * This gets the customary titled border for insightWizard with a
     * specified color.
     *
     * @param  title		The text to appear in the upper left corner of the border.
     * @param  c			The color for the border.
     * @return
      *
      *
      */
    public static Border getTitledBorder(String title, Color c)
    {
        return getBorderStyle("titled", c, title);
    }
    //getTitledBorder(String, Color)

    /**
     * Implementation of the method for combining the border style with the
     * inset dimensions specified in the model with it.
     *
     * @param  style		The style of the border.
     * @param  inset		The border inset as a string.
     * @return
      *
      *
      */
    public static Border getBorderStyle(String style, String inset)
    {
        Border outer = getBorderStyle(style, Color.GRAY);
        Insets i = null;

        // Only the exact string "0,0,0,0" skips the inner border. "0, 0, 0, 0" still reaches
        // parseInsets, where the spaces make parseInt throw.
        if((inset != null) && !inset.equals("0,0,0,0"))
        {
            // The model string is ordered left,right,top,bottom, so "1,2,3,4" gives left 1, right
            // 2, top 3, bottom 4.
            i = parseInsets(inset);

            // The arguments stay in the model's left,right,top,bottom order; getInsetBorder
            // reorders them for Swing.
            return BorderFactory.createCompoundBorder(outer, getInsetBorder(i.left, i.right, i.top, i.bottom));
        }

        return outer;
    }
    //getBorderStyle(String, String)

    /**
     * This method allows creation of a compound border when one already exists.
     *
     * @param  outer		The border to encapsulate the other.
     * @param  inner		The border for the inner compound encapsulated by the outer.
     * @return
      *
      *
      */
    public static Border getCompoundBorder(Border outer, Border inner)
    {
        return BorderFactory.createCompoundBorder(outer, inner);
    }
    //getCompoundBorder(Border, Border)

    private static Hashtable insetsTable = new Hashtable();

    /**
     * Parses a string representation of component insets into java.awt.Insets. Creates
     * at Insets object and stores it in a hash table for quick recall in the future.
     *
     * @param  insetString		The comma delimited String description of an array of int insets.
     * @return				An instance of java.awt.Insets initialized to its proper values.
     */
    public static Insets parseInsets(String insetString)
    {
        // The same Insets object is returned for every equal string, so callers must not change
        // its fields or later borders inherit the change. A null string throws
        // NullPointerException.
        Insets insets = (Insets)insetsTable.get(insetString);

        if(insets == null)

        {
            // Missing trailing values stay zero, so "5" gives left 5 and 0 on the other sides.
            insets = new Insets(0, 0, 0, 0);

            StringTokenizer tokenizer = new StringTokenizer(insetString, ",");

            if(tokenizer.hasMoreTokens())
            {
                // Tokens are not trimmed, so a space next to a comma makes parseInt throw, and
                // nothing is cached then.
                insets.left = Integer.parseInt(tokenizer.nextToken());
            }

            if(tokenizer.hasMoreTokens())
            {
                insets.right = Integer.parseInt(tokenizer.nextToken());
            }

            if(tokenizer.hasMoreTokens())
            {
                insets.top = Integer.parseInt(tokenizer.nextToken());
            }

            if(tokenizer.hasMoreTokens())
            {
                insets.bottom = Integer.parseInt(tokenizer.nextToken());
            }

            // Entries are never removed; each distinct string stays for the life of the class.
            insetsTable.put(insetString, insets);
        }

        return insets;
    }
    //parseInsets

    /**
     * Returns an empty (transparent) border with the same inset on all four sides.
     *
     * @param  pixels		Number of pixels to inset the component to which the border will be added.
     * @return			An empty (transparent) border with insets set as specified in a parameter.
     */
    public static Border getInsetBorder(int pixels)
    {
        return getInsetBorder(pixels, pixels, pixels, pixels);
    }
    //getInsetBorder(int)

    /**
     * Returns an empty (transparent) border with the given insets on each side.
     *
     * @param  left			The component side closest to the left edge of the parent region.
     * @param  right			The component side closest to the right edge of the parent region.
     * @param  top		The component side closest to the top of the parent region.
     * @param  bottom		The component side closest to the bottom of the parent region.
     * @return
      *
      *
      */
    public static Border getInsetBorder(int left, int right, int top, int bottom)
    {
        // BorderFactory expects top, left, bottom, right, so the arguments are reordered here.
        return BorderFactory.createEmptyBorder(top, left, bottom, right);
    }
    //getInsetBorder

    /**
     * Returns an empty (transparent) border configured with the insets provided by the
     * parameter.
     *
     * @param  bounds		The insets input object, containing all four border-bounds.
     * @return
      *
      *
      */
    public static Border getInsetBorder(Insets bounds)
    {
        return getInsetBorder(bounds.left, bounds.right, bounds.top, bounds.bottom);
    }
    //getInsetBorder

    /**
     * A lookup hashtable for color strings that are already known.
     */
    protected final static Hashtable colorTable = new Hashtable();

    static
    {
        // Keys are lower case and lookups are exact, so "White" is not found and falls through to
        // hex decoding.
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
    //static

    /**
     * Used by style models to decode the colors under model control.
     *
     * @param  colorString		A color name or a hex representation of an RGB 24-bit color description
     * @return				A java.awt.Color encoding of the color
     */
    public static Color decodeColor(String colorString)
    {
        // A null or blank string means black.
        if((colorString == null) || colorString.trim().equals(""))
        {
            colorString = "000000";
        }

        // Named colors and earlier decoded hex strings share this table, keyed on the exact string
        // given.
        Color retColor = (Color)colorTable.get(colorString);

        if(retColor != null) return retColor;

        // Other strings are read as hex digits without a prefix, e.g. "ff8000" gives red 255,
        // green 128, blue 0. A leading '#' or an unknown name throws NumberFormatException.
        retColor = Color.decode("0x" + colorString);
        // Every new hex string is added to the shared table for the life of the class.
        colorTable.put(colorString, retColor);

        return retColor;
    }
    //decodeColor(String)

    /**
     * The purpose of this method is to create fonts from a small subset of
     * attributes primarily so that models can encode font definitions.
     * The colors and the width are not applied.
     *
     * @param  family		Family
     * @param  bg		Background color
     * @param  fg		Foreground color
     * @param  justify		Justification
     * @param  posture		Posture
     * @param  size		Font size
     * @param  strike		Strikethrough
     * @param  superscript		Superscript
     * @param  underline		Underline
     * @param  width		Width
     * @param  weight		Weight
     * @return
      *
      *
      */
    public static Font createFont(String family, Color bg, Color fg, Float justify, Float posture, Float size,
                                  Boolean strike, Integer superscript, Boolean underline, Float width, Float weight)
    {
        // bg, fg and width are accepted but never put into the map, so they have no effect.
        Map map = new HashMap();

        map.put(java.awt.font.TextAttribute.FAMILY, family);
        map.put(java.awt.font.TextAttribute.JUSTIFICATION, justify);
        map.put(java.awt.font.TextAttribute.POSTURE, posture);
        map.put(java.awt.font.TextAttribute.SIZE, size);
        map.put(java.awt.font.TextAttribute.STRIKETHROUGH, strike);
        map.put(java.awt.font.TextAttribute.SUPERSCRIPT, superscript);
        map.put(java.awt.font.TextAttribute.UNDERLINE, underline);
        map.put(java.awt.font.TextAttribute.WEIGHT, weight);

        return new Font(map);
    }
    //createFont

    /**
     * Creates and shows a dialog through the <code>UIManager</code> of the parent node.
     *
     * @param dialogParent	The node that generates the parent dialog, and from which the <code>UIManager</code>
     * is retrieved.
     * @param sourceURI	The name of the root model for the dialog.
     * @param title	The string to be set as the dialog's title.
     * @param modal	<code>true</code> if the dialog is to be modal.
     * @param resizeable	<code>true</code> if the dialog is to be resizable by the user.
     * @param width	The width of the dialog.
     * @param height	The height of the dialog.
     * @return	The results of the dialog.
     *
     *
     */
    public static int createAndShowDialog(UINode dialogParent, String sourceURI, String title,
                                          boolean modal, boolean resizeable, int width, int height)
            throws InsightWizardException
    {
        // A null dialogParent throws NullPointerException.
        return dialogParent.getUIManager()
                .createAndShowDialog(dialogParent, sourceURI, title, modal, resizeable, width, height);
    }
    //createAndShowDialog
    /**
     * Method for parsing a string for an alignment specification. Returns one of
     * the SwingConstants so that components may be aligned appropriately.
     * @param a string for horizontal alignment parameter.
     * @return The horizontal alignment parameter.
     *
     */
    public static int parseAlignmentString(String value)
    {
        // Matching is exact and case-sensitive.
        if(value != null)
        {
            if(value.equals("left"))
            {
                return SwingConstants.LEFT;
            }
            else
            if(value.equals("right"))
            {
                return SwingConstants.RIGHT;
            }
            else
            if(value.equals("center"))
            {
                return SwingConstants.CENTER;
            }
            else
            if(value.equals("leading"))
            {
                return SwingConstants.LEADING;
            }
            else
            if(value.equals("trailing"))
            {
                return SwingConstants.TRAILING;
            }
        }
        // Null or unknown values give LEADING, which follows component orientation rather than
        // being fixed to the left.
        return SwingConstants.LEADING;
    }
    //parseAlignmentString(String)
}
//class InsightWizardUtils
