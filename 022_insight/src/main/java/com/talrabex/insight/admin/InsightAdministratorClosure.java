/*
 * A Metal look and feel whose class defaults map each listed Swing UI class ID to the standard
 * Metal delegate. The one exception is InternalFrameUI, which is routed to a delegate in the
 * application's adminmetal package.
 */
package com.talrabex.insight.admin;

import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

class InsightAdministratorClosure
extends MetalLookAndFeel
{

private final InsightAdministrator administrator;

InsightAdministratorClosure(InsightAdministrator insightadmin)
{
    super();
    administrator = insightadmin;
}

protected void initClassDefaults(UIDefaults uidefaults)
{
    // The superclass runs first, so keys not listed below keep their Metal defaults. putDefaults
    // then overwrites the listed keys, reading the array as alternating key and class-name pairs.
    super.initClassDefaults(uidefaults);
    String prefix = "javax.swing.plaf.metal.";
    String s2 = "com.talrabex.insight.admin.adminmetal.";
    
    // Each class name is built by concatenation; for example, ButtonUI resolves to
    // javax.swing.plaf.metal.MetalButtonUI.
    uidefaults.putDefaults(new Object[] {
        "ButtonUI", prefix + "MetalButtonUI", "CheckBoxUI", prefix + "MetalCheckBoxUI", "RadioButtonUI", prefix + 
            "MetalRadioButtonUI", "ToggleButtonUI", prefix + "MetalToggleButtonUI", "ProgressBarUI", prefix + 
            "MetalProgressBarUI", "ScrollBarUI", prefix + "MetalScrollBarUI", "ScrollPaneUI", prefix + 
            "MetalScrollPaneUI", "SplitPaneUI", prefix + "MetalSplitPaneUI", "SliderUI", prefix + 
            "MetalSliderUI", "SeparatorUI", prefix + "MetalSeparatorUI", "PopupMenuSeparatorUI", prefix + 
            "MetalPopupMenuSeparatorUI", "TabbedPaneUI", prefix + "MetalTabbedPaneUI", "TextFieldUI", prefix + 
            "MetalTextFieldUI", "TreeUI", prefix + "MetalTreeUI", "LabelUI", prefix + 
            "MetalLabelUI", "ToolBarUI", prefix + "MetalToolBarUI", "ToolTipUI", prefix + 
            "MetalToolTipUI", "ComboBoxUI", prefix + "MetalComboBoxUI", "InternalFrameUI", s2 + 
            "MetalInternalFrameUI", "DesktopIconUI", prefix + "MetalDesktopIconUI", "FileChooserUI", prefix + 
            "MetalFileChooserUI"
    });
}
}
