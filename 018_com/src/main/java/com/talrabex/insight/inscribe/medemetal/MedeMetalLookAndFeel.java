/*
 * Metal-based look and feel that installs its own theme and swaps in custom UI delegates.
 * setLookAndFeel sets MedeMetalTheme as the current Metal theme before installing a new instance,
 * so the theme is already in place when the defaults are built. initClassDefaults then maps UI
 * class IDs to delegate class names. Most IDs go to the stock Metal classes. ScrollBarUI,
 * TabbedPaneUI, TextAreaUI, TextFieldUI, TreeUI, ComboBoxUI and InternalFrameUI go to classes in
 * this package instead.
 */
package com.talrabex.insight.inscribe.medemetal;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class MedeMetalLookAndFeel extends MetalLookAndFeel
{

    public MedeMetalLookAndFeel()
    {
    }

    public static void setLookAndFeel()
        throws UnsupportedLookAndFeelException
    {
        // The order matters: the theme must be current before UIManager installs the look and
        // feel, because installing it is what builds the defaults from the current theme.
        setCurrentTheme(new MedeMetalTheme());
        UIManager.setLookAndFeel(new MedeMetalLookAndFeel());
    }

    protected void initClassDefaults(UIDefaults table)
    {
        super.initClassDefaults(table);
        String metalPackageName = "javax.swing.plaf.metal.";
        // Entries alternate between a UI class ID and a fully qualified class name, and
        // putDefaults reads them as pairs, so every key must be followed by its value. Pairs put
        // here override the ones super just added for the same keys.
        Object uiDefaults[] = {
            "ButtonUI", metalPackageName + "MetalButtonUI", "CheckBoxUI", metalPackageName + "MetalCheckBoxUI", "RadioButtonUI", metalPackageName + "MetalRadioButtonUI", "ToggleButtonUI", metalPackageName + "MetalToggleButtonUI", "ProgressBarUI", metalPackageName + "MetalProgressBarUI", "ScrollBarUI", "com.talrabex.insight.inscribe.medemetal.MedeMetalScrollBarUI", 
            "ScrollPaneUI", metalPackageName + "MetalScrollPaneUI", "SplitPaneUI", metalPackageName + "MetalSplitPaneUI", "SliderUI", metalPackageName + "MetalSliderUI", "SeparatorUI", metalPackageName + "MetalSeparatorUI", "PopupMenuSeparatorUI", metalPackageName + "MetalPopupMenuSeparatorUI", 
            "TabbedPaneUI", "com.talrabex.insight.inscribe.medemetal.MedeMetalTabbedPaneUI", "TextAreaUI", "com.talrabex.insight.inscribe.medemetal.MedeMetalTextAreaUI", "TextFieldUI", "com.talrabex.insight.inscribe.medemetal.MedeMetalTextFieldUI", "TreeUI", "com.talrabex.insight.inscribe.medemetal.MedeMetalTreeUI", 
            "LabelUI", metalPackageName + "MetalLabelUI", "ToolBarUI", metalPackageName + "MetalToolBarUI", "ToolTipUI", metalPackageName + "MetalToolTipUI", "ComboBoxUI", "com.talrabex.insight.inscribe.medemetal.MedeMetalComboBoxUI", "InternalFrameUI", "com.talrabex.insight.inscribe.medemetal.MedeMetalInternalFrameUI", 
            "DesktopIconUI", metalPackageName + "MetalDesktopIconUI", "FileChooserUI", metalPackageName + "MetalFileChooserUI"
        };
        table.putDefaults(uiDefaults);
    }
}
