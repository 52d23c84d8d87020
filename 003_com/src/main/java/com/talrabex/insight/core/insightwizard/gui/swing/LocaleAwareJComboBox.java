/*
 * JComboBox whose tooltip, font and height come from a resource bundle picked by the prefix and an
 * optional locale. Its entries can also be resolved through that bundle. An item that is a
 * ResourceBundleString array, or a MetricNameTuple converted to one, becomes the string built from
 * its keys; any other item is added as is. The source items stay unresolved in a vector, so paint
 * can clear the list and rebuild it when getBundle returns a bundle other than the one last
 * applied. setText has no effect on this component.
 */
package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.gui.iface.LocaleAware;
import com.talrabex.insight.core.util.BaseResourceBundle;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.MetricNameTuple;
import com.talrabex.insight.core.util.ResourceBundleManager;
import com.talrabex.insight.core.util.ResourceBundleString;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.plaf.metal.MetalComboBoxButton;

/**
//****************************************************************************
//**
//**  LocaleAwareJComboBox.java
//**
//****************************************************************************

/**
 *  LocaleAwareJComboBox wraps the swing JComboBox component and implements 
 * LocaleAware support for dynamic resourcing with InsightWizard.
 */
public class LocaleAwareJComboBox
    extends JComboBox
    implements LocaleAware
{
    public static String COMPONENT_CODE = "LocaleAwareJComboBox";

    /**
     * Bundle last applied; the items shown in the list were resolved with it.
     */
    protected BaseResourceBundle bundleUsed = null;
    protected Locale componentLocale = null;
    protected ResourceBundleString[] toolTipKeys = null;
    protected String font = null;
    protected String height = null;
    /**
     * Items kept as given, before resolution; paint rebuilds the shown entries from them in this
     * order.
     */
    protected Vector items = null;
    protected String prefix = null;

    /**
     * Constructor
     */
    public LocaleAwareJComboBox(String prefix, Object[] items) {
        // The array is turned into a Vector by CoreUtilities and then handled by the Vector
        // constructor.
        this(prefix, CoreUtilities.toVector(items));
    }

    /**
     * Constructor 
     */
    public LocaleAwareJComboBox(String prefix, MetricNameTuple[] items) {
        this(prefix, CoreUtilities.toVector(items));
    }

    /**
     * Constructor
     */
    public LocaleAwareJComboBox(String prefix, Vector items) {
        // Sets prefix first, since getBundle needs it to resolve the items below.
        this(prefix);
        this.items = items;
        if (items != null) {
            // Runs before the loop so bundleUsed is set when the items are resolved.
            updateResourceProperties();
            for (int i = 0; i < items.size(); i++) {
                Object item = items.elementAt(i);
                // Example: an item new ResourceBundleString[]{a, b} is shown as the string
                // constructFinalString builds from a and b with the current bundle.
                if (item instanceof ResourceBundleString[])
                    super.addItem(
                        ResourceBundleManager.constructFinalString(
                            prefix.substring(0, 2), prefix,
                                (ResourceBundleString[])item, bundleUsed));
                else if (item instanceof MetricNameTuple)
                    super.addItem(
                        ResourceBundleManager.constructFinalString(
                            prefix.substring(0, 2), prefix,
                                ((MetricNameTuple)item).toRbsArray(), bundleUsed));
                else
                    super.addItem(item);
            }
        }
    }

    /**
     * Constructor
     */
    public LocaleAwareJComboBox(String prefix) {
        // With this constructor items stays null, so entries added later through the inherited
        // addItem are never rebuilt by paint.
        this.prefix = prefix;
    }

    /**
     * JComponent implementation.
     */
    public void paint(Graphics g) {
        // Unlike the button, this calls equals on getBundle's result directly, so getBundle must
        // not return null here.
        if (!getBundle().equals(bundleUsed)) {
            updateResourceProperties();
            if (items != null) {
                // All shown entries are cleared, then each source item is resolved again with the
                // new bundleUsed, keeping its original position.
                super.removeAllItems();
                for (int i = 0; i < items.size(); i++) {
                    Object item = items.elementAt(i);
                    // Same rule as in the constructor: key arrays and tuples go through
                    // constructFinalString, and anything else is added unchanged.
                    if (item instanceof ResourceBundleString[])
                        super.addItem(
                            ResourceBundleManager.constructFinalString(
                                prefix.substring(0, 2), prefix,
                                    (ResourceBundleString[])item, bundleUsed));
                    else if (item instanceof MetricNameTuple)
                        super.addItem(
                            ResourceBundleManager.constructFinalString(
                                prefix.substring(0, 2), prefix,
                                    ((MetricNameTuple)item).toRbsArray(), bundleUsed));
                    else
                        super.addItem(item);
                }
            }
        }
        super.paint(g);
    }

    /**
     * LocaleAware implementation.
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
     * Updates fonts and tool tips based on the current locale.
     */
    public void updateResourceProperties() {
        // Stored before the null check, so a null bundle skips every update below.
        bundleUsed = getBundle();
        if (bundleUsed != null) {
            // Tighten the margin of the Metal arrow button.
            Component[] component = getComponents();
            // Only applies when the first child is the Metal look-and-feel arrow button; under
            // other look-and-feels nothing is changed.
            if (component != null && component.length > 0 &&
                component[0] instanceof MetalComboBoxButton)
                ((MetalComboBoxButton)component[0]).setMargin(new Insets(-1, -1, -1, 0));
            if (font != null)
                setFont(bundleUsed.getFont(font));
            if (height != null)
                setSize(getWidth(), bundleUsed.getHeightValue(height));
            if (toolTipKeys != null) {
                String finalValue =
                    ResourceBundleManager.constructFinalString(
                        prefix.substring(0, 2), prefix, toolTipKeys, bundleUsed);
                // If the keys resolve to null, the existing tooltip is kept.
                if (finalValue == null) finalValue = getToolTipText();
                setToolTipText(finalValue);
            }
        }
    }

    /**
     * Sets the font of this component.
     */
    public void setFont(String newFont) {
        font = newFont;
        updateResourceProperties();
    }

    /**
     * Sets the size of this component.
     */
    public void setSize(int width, String height) {
        // Delegates to the String setBounds, which records the height name.
        setBounds(getX(), getY(), width, height);
    }

    /**
     * Sets the bounds of this component.
     */
    public void setBounds(int x, int y, int width, String height) {
        this.height = height;
        // Keeps the current pixel height until updateResourceProperties resizes to the bundle's
        // height value.
        setBounds(x, y, width, getHeight()); 
        updateResourceProperties();
    }

    /**
     * Noops - non-functional.
     */
    public void setText(ResourceBundleString label) {}

    /**
     * Noops - nonfunctional.
     */
    public void setText(ResourceBundleString[] labels) {}

    /**
     * Sets the tool tip text for this component.
     */
    public void setToolTipText(ResourceBundleString text) {
        setToolTipText(new ResourceBundleString[]{text});
    }

    /**
     * Sets the tool tip text for this component.
     */
    public void setToolTipText(ResourceBundleString[] text) {
        // Stored keys are resolved again on every later update, so the tooltip follows bundle
        // changes.
        toolTipKeys = text;
        updateResourceProperties();
    }
}
