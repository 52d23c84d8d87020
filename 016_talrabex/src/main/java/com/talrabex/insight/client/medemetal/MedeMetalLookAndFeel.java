/*
 * Installs the MEDE variant of the Metal look and feel, which keeps Metal's behaviour but points
 * several component types at the UI delegates in this package. The static setter must run before
 * components are created so that UIManager builds their delegates from this class's defaults
 * table.
 */
package com.talrabex.insight.client.medemetal;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 *  Ensures that when running with the MedeMetalTheme, this Look & Feel is used
 */

public class MedeMetalLookAndFeel extends MetalLookAndFeel
{
	public MedeMetalLookAndFeel()
	{
	}

	/**
	 * The theme is set before the look and feel is installed because UIManager.setLookAndFeel
	 * builds the defaults right away, and Metal reads the current theme while doing so.
	 */
	public static void setLookAndFeel()
		throws UnsupportedLookAndFeelException
	{
		MetalLookAndFeel.setCurrentTheme(new MedeMetalTheme());

		UIManager.setLookAndFeel(new MedeMetalLookAndFeel());
	}

	protected void initClassDefaults (UIDefaults table)
	{
		// Super fills the table first, so each pair below overwrites Metal's entry for that key
		// and keys not listed keep Metal's values.
		super.initClassDefaults(table);
		String metalPackageName = "javax.swing.plaf.metal.";
		String medeMetalPackageName = "com.talrabex.insight.client.medemetal.";

		// Alternating key/value pairs: the key is a UIDefaults UI class ID and the value is a
		// fully qualified class name, which Swing loads by reflection and asks for a delegate
		// through its static createUI method.
		Object[] uiDefaults =
		{
			"ButtonUI",	metalPackageName+"MetalButtonUI",
			"CheckBoxUI", metalPackageName+"MetalCheckBoxUI",
			"RadioButtonUI", metalPackageName+"MetalRadioButtonUI",
			"ToggleButtonUI", metalPackageName+"MetalToggleButtonUI",
			"ProgressBarUI", metalPackageName+"MetalProgressBarUI",
			"ScrollBarUI", medeMetalPackageName+"MedeMetalScrollBarUI",
			"ScrollPaneUI", metalPackageName+"MetalScrollPaneUI",
			"SplitPaneUI", metalPackageName+"MetalSplitPaneUI",
			"SliderUI", metalPackageName+"MetalSliderUI",
			"SeparatorUI", metalPackageName+"MetalSeparatorUI",
			"PopupMenuSeparatorUI", metalPackageName+"MetalPopupMenuSeparatorUI",
			"TabbedPaneUI", medeMetalPackageName+"MedeMetalTabbedPaneUI",
			"TextAreaUI", medeMetalPackageName+"MedeMetalTextAreaUI",
			"TextFieldUI",	medeMetalPackageName+"MedeMetalTextFieldUI",
			"TreeUI", medeMetalPackageName+"MedeMetalTreeUI",
			"LabelUI", metalPackageName+"MetalLabelUI",
			"ToolBarUI", metalPackageName+"MetalToolBarUI",
			"ToolTipUI", metalPackageName+"MetalToolTipUI",
			"ComboBoxUI", medeMetalPackageName+"MedeMetalComboBoxUI",
			"InternalFrameUI", medeMetalPackageName+"MedeMetalInternalFrameUI",
			"DesktopIconUI", metalPackageName+"MetalDesktopIconUI",
                        "FileChooserUI", metalPackageName+"MetalFileChooserUI"
		};

		// putDefaults reads the array two entries at a time, so it must hold an even number of
		// items.
		table.putDefaults(uiDefaults);
	}

} //MedeMetalLookAndFeel
