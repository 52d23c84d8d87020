package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Locale;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.plaf.UIResource;

/**
 *  <code>LocaleAwareJCheckBox</code> is a subclass of JCheckBox
 *  that can obtain various properties from the InsightResourceBundle
 *  based on the current locale
 */
public class LocaleAwareJCheckBox extends JCheckBox implements LocaleAware
{
    /**
     *  COMPONENT_CODE is used to identify the messages from this class.
     */
    public static String COMPONENT_CODE = "LocaleAwareJCheckBox";

    /////////////////////////////////////////////////////////////////////////////
    //                                                                         //
    //  Member variables                                                       //
    //                                                                         //
    /////////////////////////////////////////////////////////////////////////////

    /**
     *  The Locale to use for this Component
     */
    protected Locale componentLocale;

    /**
     *  The bundle used to obtain resource data for this bundle
     */
    protected InsightResourceBundle bundleUsed;

    /**
     *  The keys used to get the text string
     */
    protected ResourceBundleString[] keys;

    /**
     *  The ResourceBundleString array used to get the tooltip text
     */
    protected ResourceBundleString[] toolTipKeys;

    /**
     *  The keys used to find the font and size for this component
     */
    protected String font, height;

    /////////////////////////////////////////////////////////////////////////////
    //                                                                         //
    //  Construction                                                           //
    //                                                                         //
    /////////////////////////////////////////////////////////////////////////////

    /**
     *  Simple constructor
     */
    public LocaleAwareJCheckBox()
    {
        this(new ResourceBundleString[0], null);
    }

    /**
     *  Constructor that sets the Icon to be used for the LocaleAwareJCheckBox
     *  @param icon the Icon to be used for the checkBox
     */
    public LocaleAwareJCheckBox(Icon icon)
    {
        this(new ResourceBundleString[0], icon);
    }

    /**
     *  Constructor that uses a ResourceBundleString to show the text for this LocaleAwareJCheckBox
     *  @param resString the resource string used to show the checkBox's text
     */
    public LocaleAwareJCheckBox(ResourceBundleString resString)
    {
        this(new ResourceBundleString[]{resString}, null);
    }

    /**
     *  Constructor used for making a LocaleAwareJCheckBox that can handle
     *  text strings with multiple parts that need translated
     *  @param resStrings the ResourceBundleString array used for this LocaleAwareJCheckBox's text
     */
    public LocaleAwareJCheckBox(ResourceBundleString[] resStrings)
    {
        this(resStrings, null);
    }

    /**
     *  Constructor that uses a ResourceBundleString to show the text for this LocaleAwareJCheckBox
     *  @param resString the resource string used to show the checkBox's text
     *  @param icon the Icon used to decorate the checkBox
     */
    public LocaleAwareJCheckBox(ResourceBundleString resString, Icon icon)
    {
        this(new ResourceBundleString[]{resString}, icon);
    }

    /**
     *  Constructor used for making a LocaleAwareJCheckBox that can handle
     *  text strings with multiple parts that need translated
     *  @param resStrings the ResourceBundleString array used for this LocaleAwareJCheckBox's text
     *  @param icon the Icon used to decorate the checkBox
     */
    public LocaleAwareJCheckBox(ResourceBundleString[] resStrings, Icon icon)
    {
        // Use the basic, default checkbox icon if none is supplied
        super( ((resStrings != null && resStrings.length > 0) && resStrings[0] != null) ?
        // Get the text from the first one (since text will be replaced when we updateResourceProperties())
        resStrings[0].getString() :
        // Null text otherwise
        null, icon != null ? icon : new CheckBoxIcon());

        // When no icon is supplied, CheckBoxIcon becomes the default icon in place of the look and
        // feel's box. An icon supplied by the caller must show the selected state itself. The
        // first string's value is a placeholder that stays when this flag is off.
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
            this.keys = resStrings;
            // Resolves the text once now, so the placeholder is replaced before first display.
            updateResourceProperties();
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    //                                                                         //
    //  Resource setting functions                                             //
    //                                                                         //
    /////////////////////////////////////////////////////////////////////////////

    public void paint(Graphics g)
    {
        // Make sure everything is set up with the proper resources
        InsightResourceBundle currentBundle = InsightConstants.USE_RESOURCE_BUNDLE ? getBundle() : null;
        if(InsightConstants.USE_RESOURCE_BUNDLE && (currentBundle != null ? !currentBundle.equals(bundleUsed) : bundleUsed != null))
        {
            // Runs only when the manager now returns a different bundle from the one last applied,
            // so a default-locale change shows on the next repaint.
            updateResourceProperties();
        }

        super.paint(g);
    }

    /**
     *  Sets the Locale to be used for this Components attributes
     *  @param componentLocale The Locale to use for this Component
     */
    public void setLocale(Locale componentLocale)
    {
        // super.setLocale is not called, so getLocale() does not reflect this value; it only picks
        // the bundle.
        this.componentLocale = componentLocale;
        updateResourceProperties();
    }

    /**
     *  Obtains the InsightResourceBundle used for this Component
     *  based on the componentLocale
     *
     *  @see #setLocale(java.util.Locale)
     */
    protected InsightResourceBundle getBundle()
    {
        // With a null locale, the component uses the manager's default bundle.
        if(componentLocale == null)
        {
            return InsightResourceBundleManager.getInstance().getInsightResourceBundle();
        }
        else
        {
            return InsightResourceBundleManager.getInstance().getInsightResourceBundle(componentLocale);
        }
    }

    /**
     *  Updates all of the Resource properties
     */
    public void updateResourceProperties()
    {
        // bundleUsed is stored even when null, for paint's comparison. A null bundle changes
        // nothing.
        bundleUsed = getBundle();
        if(bundleUsed != null)
        {
            // Set the font
            if(font != null)
            {
                // JComponent.setFont(Font), a different overload from setFont(String), so this
                // does not recurse.
                setFont(bundleUsed.getFont(font));
            }

            // Set the height
            if(height != null)
            {
                // Component.setSize(int, int): the width is kept and the height is taken from the
                // bundle.
                setSize(getWidth(), bundleUsed.getHeightValue(height));
            }

            // Set the text
            if(keys != null)
            {
                String finalText = InsightResourceBundleManager.constructFinalString(keys, bundleUsed);
                if(finalText == null)
                {
                    // When no text resolves, the current text is kept, which at first is the
                    // constructor's placeholder.
                    finalText = getText();
                }

                // JCheckBox.setText(String), not the ResourceBundleString overloads.
                setText(finalText);
            }

            // Set the tooltip
            if(toolTipKeys != null)
            {
                String finalToolTip = InsightResourceBundleManager.constructFinalString(toolTipKeys, bundleUsed);
                if(finalToolTip == null)
                {
                    finalToolTip = getToolTipText();
                }

                setToolTipText(finalToolTip);
            }
        }
    }

    /**
     *  Sets the Font to be used by the Component.
     *  @param fontKey the key used to get the font from the InsightResourceBundle
     *  of the Component's current locale
     */
    public void setFont(String fontKey)
    {
        this.font = fontKey;
        // Storing the key triggers a full refresh, so text and tooltip are resolved again too.
        updateResourceProperties();
    }

    /**
     *  Sets the size of the Component
     *  @param width the new width for the Component.
     *  @param heightKey the key used to get the height value from the InsightResourceBundle
     *  of the Component's current locale
     */
    public void setSize(int width, String heightKey)
    {
        setBounds(getX(), getY(), width, heightKey);
    }

    /**
     *  Sets the size of this component to have the new bounds.
     *  @param x - The new "x" value for the bounds of the Component
     *  @param y - The new "y" value for the bounds of the Component
     *  @param width - The new width value for the bounds of the Component
     *  @param heightKey the key used to get the height value from the InsightResourceBundle
     *  of the Component's current locale
     */
    public void setBounds(int x, int y, int width, String heightKey)
    {
        this.height = heightKey;
        // Sets the width now with the old height; the refresh then applies the bundle height.
        // Without a bundle the old height remains.
        setBounds(x, y, width, getHeight());
        updateResourceProperties();
    }

    /**
     *  Sets the text shown on the Component
     *  @param key a ResourceBundleString used to pull the text from the InsightResourceBundle.
     *  For compound text values where this Component uses multiple resources to process
     *  the text, use a ResourceBundleString[] to show proper order and whether the resources
     *  have translatable values
     */
    public void setText(ResourceBundleString key)
    {
        // A null key still gives a one-element array, so keys is non-null afterwards.
        setText(new ResourceBundleString[]{key});
    }

    /**
     *  Sets the text shown on the Component. Handles multiple ResourceBundleStrings that
     *  might need to be portions of the text displayed on the Component.  The order in the
     *  array is the order in that would be within the Component's text
     *  @param keys a ResourceBundleString[] used to pull the text from the InsightResourceBundle.
     *  The ResourceBundleString[]  used to represent the order and representation of the text.
     *  The order and sections of the final string should be preserved between Locales
     */
    public void setText(ResourceBundleString[] keys)
    {
        this.keys = keys;
        updateResourceProperties();
    }

    /**
     *  Sets the tooltip text shown on the Component
     *  @param key a ResourceBundleString used to pull the text from the InsightResourceBundle.
     *  For compound text values where this Component uses multiple resources to process
     *  the text, use a ResourceBundleString[] to show proper order and whether the resources
     *  have translatable values
     */
    public void setToolTipText(ResourceBundleString key)
    {
        setToolTipText(new ResourceBundleString[]{key});
    }

    /**
     *  Sets the tooltip text shown on the Component. Handles multiple ResourceBundleStrings that
     *  might need to be portions of the text displayed on the Component.  The order in the
     *  array is the order in that would be within the Component's text
     *  @param keys a ResourceBundleString[] used to pull the text from the InsightResourceBundle.
     *  The ResourceBundleString[]  used to represent the order and representation of the text.
     *  The order and sections of the final string should be preserved between Locales
     */
    public void setToolTipText(ResourceBundleString[] keys)
    {
        this.toolTipKeys = keys;
        updateResourceProperties();
    }

    /////////////////////////////////////////////////////////////////////////////
    //                                                                         //
    //  Debug functions                                                        //
    //                                                                         //
    /////////////////////////////////////////////////////////////////////////////

    /**
     *  Prints out the passed in message with debug level 2
     */
    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    /**
     *  Prints out the passed in message with debugLevel debugLevel
     */
    public static void debugOut(String message, int debugLevel)
    {
        Debug.debugOut(COMPONENT_CODE + ": " + message, debugLevel);
    }

    /**
     * Draws a 13-pixel square box entirely in the component's foreground colour. It is
     * Serializable so the check box holding it as its icon can still be serialized.
     */
    private static class CheckBoxIcon implements Icon, UIResource, Serializable
    {
        protected int getControlSize()
        {
          return 13;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
          // The cast limits this icon to JCheckBox components; any other component throws
          // ClassCastException.
          JCheckBox cb = (JCheckBox) c;
          ButtonModel model = cb.getModel();
          int controlSize = getControlSize();

          boolean drawCheck = model.isSelected();

          if (model.isEnabled())
          {
            // Pressed and armed together means the mouse is held down over the box. The box is
            // filled solid, 12 × 12 for size 13, and then given the pressed border.
            if (model.isPressed() && model.isArmed())
            {
              g.setColor(c.getForeground());
              g.fillRect(x, y, controlSize - 1, controlSize - 1);
              drawPressed3DBorder(c, g, x, y, controlSize, controlSize);
            }
            else
            {
              drawFlush3DBorder(c, g, x, y, controlSize, controlSize);
            }

            g.setColor(c.getForeground());
          }
          else {
            g.setColor(c.getForeground());
            // Disabled boxes get a single outline. drawRect spans width + 1 pixels, so 11 gives a
            // 12-pixel square.
            g.drawRect(x, y, controlSize - 2, controlSize - 2);
          }

          // The check is drawn last so it lies on top of the border.
          if (drawCheck)
          {
            drawCheck(c, g, x, y);
          }
        }

        protected void drawCheck(Component c, Graphics g, int x, int y)
        {
          int controlSize = getControlSize();
          // For size 13: a 2 × 5 block at (3, 5) forms the short stroke. Two lines from (9, 3) and
          // (9, 4) to (5, 7) and (5, 8) form a 2-pixel-wide long stroke.
          g.fillRect(x + 3, y + 5, 2, controlSize - 8);
          g.drawLine(x + (controlSize - 4), y + 3, x + 5, y + (controlSize - 6));
          g.drawLine(x + (controlSize - 4), y + 4, x + 5, y + (controlSize - 5));
        }

        public int getIconWidth()
        {
          return getControlSize();
        }

        public int getIconHeight()
        {
          return getControlSize();
        }

        private void drawFlush3DBorder(Component c, Graphics g, Rectangle r)
        {
            drawFlush3DBorder(c, g, r.x, r.y, r.width, r.height);
        }

        private void drawFlush3DBorder(Component c, Graphics g, int x, int y, int w, int h)
        {
          // Translating to the box origin lets the drawing use 0-based coordinates. The closing
          // translate must stay paired with it so the caller's Graphics origin is restored.
          g.translate(x, y);
          g.setColor(c.getForeground());
          g.drawRect(0, 0, w-2, h-2);
          g.setColor(c.getForeground());
          // A second rectangle offset by one pixel doubles the frame: with w = 13 the two span
          // 0..11 and 1..12.
          g.drawRect(1, 1, w-2, h-2);
          g.setColor(c.getForeground());
          // Short diagonals close the corners where the offset rectangles leave gaps:
          // (0,12)-(1,11) and (12,0)-(11,1).
          g.drawLine(0, h-1, 1, h-2);
          g.drawLine(w-1, 0, w-2, 1);
          g.translate(-x, -y);
        }

        private void drawPressed3DBorder(Component c, Graphics g, Rectangle r)
        {
            drawPressed3DBorder(c, g, r.x, r.y, r.width, r.height);
        }

        private void drawPressed3DBorder(Component c, Graphics g, int x, int y, int w, int h)
        {
          g.translate(x, y);
          // The offsets are 0 here because this method has already translated to the box origin.
          drawFlush3DBorder(c, g, 0, 0, w, h);
          g.setColor(c.getForeground());
          // Extra lines at x = 1 and y = 1 thicken the top and left edges to mark the pressed
          // state.
          g.drawLine(1, 1, 1, h-2);
          g.drawLine(1, 1, w-2, 1);
          g.translate(-x, -y);
        }
    }
}
