/*
 * Builds a column of labeled text fields, one row per entry, and moves values between those fields
 * and entry data. buildComponents fills the index-aligned labels and textFields arrays that every
 * other method reads, so it must run first. Each row is a nested container holding a label and its
 * field, and each row takes its text direction from its own entry's bidi option.
 */
package com.zerog.ia.installer.installpanels;

import com.zerog.ia.installer.util.BidiUtil;
import com.zerog.ia.installer.util.EntryAtom;
import com.zerog.ia.installer.util.MnemonicString;
import com.zerog.ui.gui.liteweight.ZGGridBagContainer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Vector;

import unnamed.BidiUtilProvider;
import unnamed.ComponentFactory;
import unnamed.DisplaySettings;
import unnamed.FontTheme;
import unnamed.LabelComponent;
import unnamed.PlatformInfo;
import unnamed.TextFieldComponent;

public class TextFieldInput extends InputComponent {
	private LabelComponent[] labels;
	private TextFieldComponent[] textFields;

	public TextFieldInput(EntryAtom[] entryAtoms) {
		// Passes -1 as the orientation value; each row takes its direction from its own entry
		// instead.
		super(entryAtoms, -1);
	}

	public void buildComponents(EntryAtom[] entryAtoms, int oInt) {
		BidiUtil bidiUtil = BidiUtilProvider.getBidiUtil();
		// An empty entry array still produces one row, built from a default EntryAtom, so the
		// arrays are never empty after building.
		if (entryAtoms.length == 0) {
			entryAtoms = new EntryAtom[] { new EntryAtom() };
		}

		// gap values are computed but not used
		int horizontalGap = 0;
		int verticalGap = 0;
		if (PlatformInfo.getUiStyle() == 2) {
			horizontalGap = 10;
			verticalGap = 2;
		}

		Vector labelVector = new Vector(entryAtoms.length);
		Vector fieldVector = new Vector(entryAtoms.length);

		for(int i = 0; i < entryAtoms.length; ++i) {
			EntryAtom entryAtom = entryAtoms[i];
			MnemonicString mnemonicString = new MnemonicString(entryAtom.getTrimmedLabel());
			LabelComponent label = ComponentFactory.createLabel(bidiUtil.applyTextOrientation(mnemonicString.toString(), bidiUtil.getComponentOrientation(entryAtom.getBidiOption())));
			TextFieldComponent textField = ComponentFactory.createTextField();
			// Links the label to its field, so the mnemonic shown on the label belongs to that
			// field.
			label.setLabeledField(textField);
			label.setDisplayedMnemonic(mnemonicString.getMnemonicChar());
			if (BidiUtilProvider.getBidiUtil().isBidiLocale() && mnemonicString.isMnemonicSpecified() && BidiUtilProvider.getBidiUtil().isBiDiString(mnemonicString.toString())) {
				this.addTrackedObject(label);
			}

			// The label font is overridden only when default fonts are not in use.
			if (!DisplaySettings.useDefaultFonts) {
				label.setFont(FontTheme.labelFont);
			}

			labelVector.addElement(label);
			fieldVector.addElement(textField);
			ZGGridBagContainer container = new ZGGridBagContainer();
			// The label goes in column 0 and the field in column 1 of the row container. Only the
			// last row's inner components get 1 as the final argument.
			container.addGridBagComponent((Component)label, 0, 0, 1, 1, 0, new Insets(0, 5, 5, 5), GridBagConstraints.EAST, 0.0, i == entryAtoms.length - 1 ? 1 : 0);
			container.addGridBagComponent((Component)textField, 1, 0, 0, 1, 2, new Insets(0, 0, 0, 0), GridBagConstraints.EAST, 1.0, i == entryAtoms.length - 1 ? 1 : 0);
			this.addGridBagComponent((Component)container, 0, i, 0, 1, 2, new Insets(0, 0, 5, 0), GridBagConstraints.WEST, 1.0, 0.0);
			// Orientation is applied per row container, so rows with different bidi options can
			// read in different directions.
			bidiUtil.applyComponentOrientation(container, bidiUtil.getComponentOrientation(entryAtoms[i].getBidiOption()));
		}

		this.labels = new LabelComponent[labelVector.size()];
		labelVector.copyInto(this.labels);
		this.textFields = new TextFieldComponent[fieldVector.size()];
		fieldVector.copyInto(this.textFields);
	}

	public void updateLabels(EntryAtom[] entryAtoms) {
		BidiUtil bidiUtil = BidiUtilProvider.getBidiUtil();

		for(int i = 0; i < entryAtoms.length; ++i) {
			MnemonicString mnemonicString = new MnemonicString(entryAtoms[i].getTrimmedLabel());
			this.labels[i].setText(bidiUtil.applyTextOrientation(mnemonicString.toString(), bidiUtil.getComponentOrientation(entryAtoms[i].getBidiOption())));
		}

	}

	public void applyDefaultSelections(EntryAtom[] entryAtoms) {
		for(int i = 0; i < entryAtoms.length; ++i) {
			// getDefaultValue resolves variables, so each field shows the substituted text rather
			// than the raw default.
			this.textFields[i].setText(entryAtoms[i].getDefaultValue());
		}

	}

	public void collectSelections(Vector vector) {
		for(int i = 0; i < this.textFields.length; ++i) {
			vector.addElement(this.textFields[i].getText());
		}

	}

	public void setSelections(String[] strings) {
		// Copies up to the shorter of the two lengths. For example, three fields and two strings
		// set fields 0 and 1 and leave field 2 unchanged.
		for(int i = 0; i < this.textFields.length && i < strings.length; ++i) {
			this.textFields[i].setText(strings[i]);
		}

	}
}
