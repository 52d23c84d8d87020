/*
 * JButton whose label, tooltip, font and height come from a resource bundle picked by the prefix
 * and an optional locale. Each setter stores its key or name in a field and then calls
 * updateResourceProperties, which fetches the bundle again and reapplies every stored value. paint
 * does the same when getBundle returns a bundle not equal to the one last applied, so a bundle
 * change shows on the next repaint. The first two characters of prefix are passed with the full
 * prefix to pick the bundle, so prefix must be at least two characters long.
 */
package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.gui.iface.LocaleAware;
import com.talrabex.insight.core.util.BaseResourceBundle;
import com.talrabex.insight.core.util.ResourceBundleManager;
import com.talrabex.insight.core.util.ResourceBundleString;

import java.awt.Graphics;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JButton;

/**
//****************************************************************************
//**
//**  LocaleAwareJButton.java
//**
//****************************************************************************

/**
 *  LocaleAwareJButton wraps the swing JButton component and implements 
 * LocaleAware support for dynamic resourcing with InsightWizard.
 */
public class LocaleAwareJButton
    extends JButton
    implements LocaleAware
{
    public static String COMPONENT_CODE = "LocaleAwareJButton";

    /**
     * Bundle applied by the last updateResourceProperties call; paint compares the current bundle
     * against it.
     */
    protected BaseResourceBundle bundleUsed = null;
    /**
     * While null, getBundle asks the manager for the bundle without a locale.
     */
    protected Locale componentLocale = null;
    /**
     * Label keys; null skips the text update entirely.
     */
    protected ResourceBundleString[] keys = null;
    protected ResourceBundleString[] toolTipKeys = null;
    protected String font = null;
    /**
     * Name of a height value looked up in the bundle, not a pixel count.
     */
    protected String height = null;
    protected String prefix = null;
    
    /**
     * Constructor
     */
    public LocaleAwareJButton(String prefix) {
        // An empty key array gives the super constructor a null label.
        this(prefix, new ResourceBundleString[0], null);
    }
    /**
     * Constructor
     */
    public LocaleAwareJButton(String prefix, Icon icon) {
        this(prefix, new ResourceBundleString[0], icon);
    }
    /**
     * Constructor
     */
    public LocaleAwareJButton(String prefix, ResourceBundleString key) {
        this(prefix, new ResourceBundleString[]{key}, null);
    }
    /**
     * Constructor
     */
    public LocaleAwareJButton(String prefix, ResourceBundleString[] key) {
        this(prefix, key, null);
    }
    /**
     * Constructor
     */
    public LocaleAwareJButton(String prefix, ResourceBundleString key, Icon icon) {
        this(prefix, new ResourceBundleString[]{key}, icon);
    }
    /**
     * Constructor
     */
    public LocaleAwareJButton(String prefix, ResourceBundleString[] keys, Icon icon) {
        // The first key's plain string is only a starting label, used before any bundle lookup;
        // updateResourceProperties then replaces it with the resolved text.
        super(keys != null && keys.length > 0 && keys[0] != null?
            keys[0].getString():null, icon);
        this.prefix = prefix;
        this.keys = keys;
        updateResourceProperties();
    }

    /**
     * JComponent implementation
     */
    public void paint(Graphics g) {
        BaseResourceBundle currentBundle = getBundle();
        // Null-safe inequality check: it refreshes when exactly one side is null, or when both are
        // set but not equal.
        if (currentBundle != null ? !currentBundle.equals(bundleUsed) : bundleUsed != null)
            updateResourceProperties();
        super.paint(g);
    }

    /**
     * LocaleAware implementation
     */
    public void setLocale(Locale newLocale) {
        componentLocale = newLocale;
        updateResourceProperties();
    }

    /**
     * Returns the resource bundle.
     */
    protected BaseResourceBundle getBundle() {
        return componentLocale == null ?
            ResourceBundleManager.getInstance().
                getBaseResourceBundle(prefix.substring(0, 2), prefix) :
            ResourceBundleManager.getInstance().
                getBaseResourceBundle(prefix.substring(0, 2), prefix,
                    componentLocale);
    }

    /**
     * Updates text based on current locale.
     */
    public void updateResourceProperties() {
        // Stored even when null, so paint sees the same null next time and does not refresh again.
        bundleUsed = getBundle();
        if (bundleUsed != null) {
            if (font != null)
                setFont(bundleUsed.getFont(font));
            if (height != null)
                setSize(getWidth(), bundleUsed.getHeightValue(height));
            if (keys != null) {
                String finalValue =
                    ResourceBundleManager.constructFinalString(
                        prefix.substring(0, 2), prefix, keys, bundleUsed);
                // If the keys resolve to null, the current text is kept.
                if (finalValue == null) finalValue = getText();
                setText(finalValue);
            }
            if (toolTipKeys != null) {
                String finalValue =
                    ResourceBundleManager.constructFinalString(
                        prefix.substring(0, 2), prefix, toolTipKeys, bundleUsed);
                if (finalValue == null) finalValue = getToolTipText();
                setToolTipText(finalValue);
            }
        }
    }

    /**
     * Sets the font of this button component.
     */
    public void setFont(String newFont) {
        font = newFont;
        updateResourceProperties();
    }

    /**
     * Sets the size of this button component.
     */
    public void setSize(int width, String height) {
        // Delegates to the String setBounds, which records the height name.
        setBounds(getX(), getY(), width, height);
    }

    /**
     * Sets the bounds of this button component.
     */
    public void setBounds(int x, int y, int width, String height) {
        this.height = height;
        // The current pixel height is kept for now; updateResourceProperties then resizes to the
        // bundle's height value for the stored name.
        setBounds(x, y, width, getHeight()); 
        updateResourceProperties();
    }

    /**
     * Sets the text for this button.
     */
    public void setText(ResourceBundleString label) {
        setText(new ResourceBundleString[]{label});
    }

    /**
     * Sets the text for this button.
     */
    public void setText(ResourceBundleString[] labels) {
        // Replaces all label keys; with a single key the label comes from just that one.
        keys = labels;
        updateResourceProperties();
    }

    /**
     * Sets the tool tip text for this button.
     */
    public void setToolTipText(ResourceBundleString text) {
        setToolTipText(new ResourceBundleString[]{text});
    }

    /**
     * Sets the tool tip text for this button.
     */
    public void setToolTipText(ResourceBundleString[] text) {
        // Tooltip keys are resolved the same way as label keys; a null result keeps the existing
        // tooltip.
        toolTipKeys = text;
        updateResourceProperties();
    }
}
