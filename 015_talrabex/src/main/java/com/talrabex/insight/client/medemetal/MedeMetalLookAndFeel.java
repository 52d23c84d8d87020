/*
 * Installs a Metal-based look and feel that uses its own theme and swaps selected component UIs
 * for classes in this package. setLookAndFeel sets the theme before the look and feel is
 * installed. Installation then runs initClassDefaults, which layers the overrides on top of the
 * standard Metal table.
 */
package com.talrabex.insight.client.medemetal;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class MedeMetalLookAndFeel extends MetalLookAndFeel
{
    public static void setLookAndFeel() throws UnsupportedLookAndFeelException
    {
        // The theme must be current before installation, because Metal builds its defaults from
        // the current theme.
        MetalLookAndFeel.setCurrentTheme(new MedeMetalTheme());

        // Installing the look and feel ends up calling our
        // initClassDefaults() method.
        UIManager.setLookAndFeel(new MedeMetalLookAndFeel());
    }
    
    protected void initClassDefaults(UIDefaults table)
    {
         // This runs first, so the entries below override Metal's values for the same keys while
         // every other key keeps Metal's value.
         super.initClassDefaults(table);
         
         String metalPrefix = "javax.swing.plaf.metal.";
         String medePrefix = "com.talrabex.insight.client.medemetal.";

         // The array holds alternating key and class-name pairs, so a missing value shifts every
         // later pair. Class names are plain strings, so a renamed or moved class goes unnoticed
         // until Swing tries to load it.
         final Object[] uiDefaults =
         {
              "ButtonUI", metalPrefix+"MetalButtonUI",
              "CheckBoxUI", metalPrefix+"MetalCheckBoxUI",
              "RadioButtonUI", metalPrefix+"MetalRadioButtonUI",
              "ToggleButtonUI", metalPrefix+"MetalToggleButtonUI",

              "ProgressBarUI", metalPrefix+"MetalProgressBarUI",
              "ScrollBarUI", medePrefix+"MedeMetalScrollBarUI",
              "ScrollPaneUI", metalPrefix+"MetalScrollPaneUI",
              "SplitPaneUI", metalPrefix+"MetalSplitPaneUI",
              "SliderUI", metalPrefix+"MetalSliderUI",
              "SeparatorUI", metalPrefix+"MetalSeparatorUI",
              "PopupMenuSeparatorUI", metalPrefix+"MetalPopupMenuSeparatorUI",

              "TabbedPaneUI", medePrefix+"MedeMetalTabbedPaneUI",
              "TextAreaUI", medePrefix+"MedeMetalTextAreaUI",
              "TextFieldUI", medePrefix+"MedeMetalTextFieldUI",
              "TreeUI", medePrefix+"MedeMetalTreeUI",

              "LabelUI", metalPrefix+"MetalLabelUI",
              "ToolBarUI", metalPrefix+"MetalToolBarUI",
              "ToolTipUI", metalPrefix+"MetalToolTipUI",
              "ComboBoxUI", medePrefix+"MedeMetalComboBoxUI",
              "InternalFrameUI", medePrefix+"MedeMetalInternalFrameUI",
              "DesktopIconUI", metalPrefix+"MetalDesktopIconUI",
              "FileChooserUI", metalPrefix+"MetalFileChooserUI"
         };

         table.putDefaults(uiDefaults);
    }
}
