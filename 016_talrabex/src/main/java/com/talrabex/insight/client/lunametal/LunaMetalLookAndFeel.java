/*
 * Installs Metal with LunaMetalTheme and points selected UI class IDs at the Luna delegates, while
 * the remaining listed IDs are mapped to standard Metal delegates. setLookAndFeel is the entry
 * point, and its order of calls matters.
 */
package com.talrabex.insight.client.lunametal;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Metal look and feel using the Luna theme and Luna UI delegates
 */
public class LunaMetalLookAndFeel extends MetalLookAndFeel {

	public static void setLookAndFeel()
	throws UnsupportedLookAndFeelException
	{
		// The theme is set before the look and feel is installed, because Metal builds its colors
		// and fonts from the current theme during installation. The reverse order would use the
		// previous theme.
		MetalLookAndFeel.setCurrentTheme(new LunaMetalTheme());
		UIManager.setLookAndFeel(new LunaMetalLookAndFeel());
	}

	protected void initClassDefaults(UIDefaults table) {
		// The Metal table is filled first so these entries overwrite it. Any ID not listed keeps
		// Metal's delegate.
		super.initClassDefaults(table);

		final String metalPackageName = "javax.swing.plaf.metal.";

		// The array is a flat list of alternating UI class ID and delegate class name. UIManager
		// loads the named class and calls its static createUI(JComponent), so every class named
		// here must provide that method.
		Object[] uiDefaults = {
			"ButtonUI", 			"com.talrabex.insight.client.lunametal.LunaMetalButtonUI",
			"CheckBoxUI",			metalPackageName + "MetalCheckBoxUI",
			"RadioButtonUI", 		metalPackageName + "MetalRadioButtonUI",
			"ToggleButtonUI", 		metalPackageName + "MetalToggleButtonUI",
			"ProgressBarUI", 		metalPackageName + "MetalProgressBarUI",
			"ScrollBarUI", 			metalPackageName + "MetalScrollBarUI",
			"ScrollPaneUI", 		metalPackageName + "MetalScrollPaneUI",
			"SplitPaneUI", 			metalPackageName + "MetalSplitPaneUI",
			"SliderUI", 			metalPackageName + "MetalSliderUI",
			"SeparatorUI", 			metalPackageName + "MetalSeparatorUI",
			"PopupMenuSeparatorUI", metalPackageName + "MetalPopupMenuSeparatorUI",
			"TabbedPaneUI", 		"com.talrabex.insight.client.lunametal.LunaMetalTabbedPaneUI",
			"TextFieldUI", 			metalPackageName + "MetalTextFieldUI",
			"TreeUI", 				"com.talrabex.insight.client.lunametal.LunaMetalTreeUI",
			"LabelUI", 				metalPackageName + "MetalLabelUI",
			"ToolBarUI", 			metalPackageName + "MetalToolBarUI",
			"ToolTipUI", 			metalPackageName + "MetalToolTipUI",
			"ComboBoxUI", 			"com.talrabex.insight.client.lunametal.LunaMetalComboBoxUI",
			"InternalFrameUI", 		"com.talrabex.insight.client.lunametal.LunaMetalInternalFrameUI",
			"DesktopIconUI", 		metalPackageName + "MetalDesktopIconUI",
			"FileChooserUI", 		metalPackageName + "MetalFileChooserUI",
			"MultipleSelectionListUI", "com.talrabex.insight.client.lunametal.MultipleSelectionListUI"
		};

		// putDefaults stores each key/value pair in order, replacing any existing entry for that
		// key.
		table.putDefaults(uiDefaults);
	}
}
