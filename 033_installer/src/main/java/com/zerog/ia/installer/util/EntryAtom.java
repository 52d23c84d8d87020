/*
 * Holds one input entry: a label, a default text value, a default-selected flag and an optional
 * binding of that flag to a variable. The label and default value are kept raw and passed through
 * the shared VariableManager each time they are read, so reads reflect current variable values. It
 * also serves as a row in a keyed table. The resolved label is the key. Field 0 shows selected,
 * not selected or a variable name for on/off input methods, and the default value otherwise. A
 * second field for the bidi option exists when bidiOption is not -1. Most display and edit methods
 * dereference action, so setAction must be called before them.
 */
package com.zerog.ia.installer.util;

import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.actions.CreateDialog;
import com.zerog.util.BidiKeyedData;

import java.awt.Component;
import java.awt.Frame;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.swing.DefaultCellEditor;

import unnamed.ComboBoxComponent;
import unnamed.KeyedItem;
import unnamed.LocaleStrings;
import unnamed.WindowUtil;

public class EntryAtom extends BidiKeyedData implements KeyedItem {
	/**
	 * The stored flag; getDefaultSelected returns it only when no variable binding exists.
	 */
	public boolean defaultSelected = false;
	/**
	 * Raw text that may contain variable references; getDefaultValue resolves it on every read.
	 */
	public String defaultValue = "";
	public String label = "";
	private static final String selectedText = LocaleStrings.getString("Designer.Installer.GUIGroupData.selected");
	private static final String notSelectedText = LocaleStrings.getString("Designer.Installer.GUIGroupData.notSelected");
	private static final String setVariableText = LocaleStrings.getString("Installer.EntryAtom.setVariable");
	/**
	 * Sets the order of the combo box built in getFieldEditor, and setFieldValue matches these
	 * exact strings.
	 */
	private static String[] choices = new String[]{selectedText, notSelectedText, setVariableText};
	private static final String enterVariableNameText = LocaleStrings.getString("Installer.EntryAtom.enterVariableName");
	private iGetUserInput action = null;
	private static VariableManager variableManager = VariableManager.getInstance();
	/**
	 * Holds the last combo box made by getFieldEditor; promptForVariableName uses it to find its
	 * parent frame.
	 */
	private Object component = null;
	/**
	 * When true, the selected state comes from resolving booleanVariableField.
	 */
	private boolean booleanWithVariable = false;
	private String booleanVariableField;

	public EntryAtom() {
		this(0);
	}

	public EntryAtom(int bidiOption) {
		super(bidiOption);
	}

	public boolean equals(Object o) {
		if (o instanceof EntryAtom) {
			// Equality is by resolved label, so two entries with the same label text are equal
			// whatever their defaults.
			return this.getKey().equals(((KeyedItem) o).getKey());
		} else {
			return super.equals(o);
		}
	}

	public String toString() {
		// Returns an empty string without an action, since getDisplayValue needs the action's
		// input method.
		return this.action == null ? "" : "Label: " + this.label + ", Default Value:" + this.getDisplayValue();
	}

	public static String[] getSerializableProperties() {
		return new String[]{"defaultValue", "defaultSelected", "action", "label", "isBooleanWithVariable", "booleanVariableField", "bidiOption"};
	}

	public String[] getExternalizedProperties() {
		// The default value is externalized only for entry and text input methods; all others
		// expose just the label.
		return this.action != null && (iGetUserInput.ENTRY_INPUT_METHOD.equals(this.action.getInputMethod()) || iGetUserInput.TEXT_INPUT_METHOD.equals(this.action.getInputMethod())) ? new String[]{"label", "defaultValue"} : new String[]{"label"};
	}

	public String getDisplayValue() {
		String displayValue;
		if (this.action.isOnOffInputMethod()) {
			// A variable binding takes precedence, so its name is shown instead of the selected
			// state.
			if (this.getIsBooleanWithVariable()) {
				displayValue = this.getBooleanVariableField();
			} else if (this.getDefaultSelected()) {
				displayValue = selectedText;
			} else {
				System.err.println(" getDefault String setting to not selected");
				displayValue = notSelectedText;
			}
		} else {
			displayValue = this.getDefaultValue();
		}

		return displayValue;
	}

	public iGetUserInput getAction() {
		return this.action;
	}

	public void setAction(iGetUserInput action) {
		this.action = action;
	}

	public void setAction(CreateDialog createDialog) {
		this.action = createDialog;
	}

	public String getDefaultValue() {
		return variableManager.resolveVariables(this.defaultValue);
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean getDefaultSelected() {
		// A variable binding overrides the stored flag; see isSelectedFromVariable.
		if (this.hasVariableBinding()) {
			return this.isSelectedFromVariable();
		} else {
			return this.defaultSelected;
		}
	}

	public void setDefaultSelected(boolean trueOrFalse) {
		this.defaultSelected = trueOrFalse;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return variableManager.resolveVariables(this.label);
	}

	public String getTrimmedLabel() {
		// Variables are resolved first and then quotes are stripped, so quotes produced by
		// substitution are removed too.
		return stripQuotes(this.getLabel().trim());
	}

	/**
	 * Trims the text and removes a leading and a trailing double quote.
	 */
	public static String stripQuotes(String text) {
		// Null is returned unchanged. For example, "abc" with its quotes becomes abc, and ""x
		// becomes "x, because only one quote per end is removed.
		if (text != null) {
			text = text.trim();
			if (!text.equals("")) {
				// Removes at most one quote at each end. A lone quote becomes the empty string
				// before the trailing check, which then skips it.
				if (text.charAt(0) == "\"".charAt(0)) {
					text = text.substring(1, text.length());
				}

				if (!text.equals("") && text.charAt(text.length() - 1) == "\"".charAt(0)) {
					text = text.substring(0, text.length() - 1);
				}
			}
		}

		return text;
	}

	public Object getFieldEditor(int index) {
		// Only field 0 of an on/off entry gets the three-choice combo, and each call replaces
		// component with a new combo.
		if (index == 0 && this.action.isOnOffInputMethod()) {
			this.component = new ComboBoxComponent();

			for(int i = 0; i < choices.length; ++i) {
				((ComboBoxComponent)this.component).addItem(choices[i]);
			}

			return new DefaultCellEditor((ComboBoxComponent)this.component);
		} else {
			return super.getFieldEditor(index);
		}
	}

	public String getKey() {
		// The key is the resolved label, so text stored through setKey may read back differently
		// after substitution.
		return this.getLabel();
	}

	public void setKey(String key) {
		this.setLabel(key);
	}

	public boolean getIsBooleanWithVariable() {
		return this.booleanWithVariable;
	}

	public void setIsBooleanWithVariable(boolean aBoolean) {
		this.booleanWithVariable = aBoolean;
	}

	public String getBooleanVariableField() {
		return this.booleanVariableField;
	}

	public void setBooleanVariableField(String aBooleanField) {
		this.booleanVariableField = aBooleanField;
	}

	public boolean isEditable(int index) {
		// Reports no field as editable for any index.
		return false;
	}

	public Object getFieldValue(int index) {
		// With a bidi option, the last field (index 1) is the bidi text; otherwise index 0 is the
		// only field.
		if (this.getBidiOption() != -1 && index == this.getNumberFields() - 1) {
			return this.getBidiOptionText();
		} else if (this.action.isOnOffInputMethod()) {
			if (this.getIsBooleanWithVariable()) {
				return this.getBooleanVariableField();
			} else {
				return this.getDefaultSelected() ? selectedText : notSelectedText;
			}
		} else {
			return this.getDefaultValue();
		}
	}

	public void promptForVariableName() {
		try {
			String variableName = this.getBooleanVariableField();
			// The dialog starts with the current variable name, or with a default name when none
			// is set.
			if (variableName == null || variableName.trim().equals("")) {
				variableName = "$COMPONENT_SELECTION_VAR$";
			}

			// the designer dialog is loaded by reflection so the installer does not depend on it
			Class dialogClass = Class.forName("com.zerog.ia.designer.gui.DialogAddToList");
			Constructor constructor = dialogClass.getConstructor(Frame.class, String.class, String.class);
			Method setTextFieldMethod = dialogClass.getMethod("setTextField", String.class);
			Method getTextMethod = dialogClass.getMethod("getText");
			Method setVisibleMethod = dialogClass.getMethod("setVisible", Boolean.TYPE);
			// The dialog is made with the parent frame of the last combo editor.
			Object dialog = constructor.newInstance(WindowUtil.getParentFrame((Component)this.component), LocaleStrings.getString("Installer.variableNameForComponent"), enterVariableNameText);
			setTextFieldMethod.invoke(dialog, variableName);
			setVisibleMethod.invoke(dialog, new Boolean(true));
			// The text is read after setVisible returns, and a blank result keeps the name the
			// dialog started with.
			String enteredName = (String)getTextMethod.invoke(dialog);
			if (enteredName != null && !enteredName.trim().equals("")) {
				this.setBooleanVariableField(enteredName);
			} else {
				this.setBooleanVariableField(variableName);
			}
		} catch (Throwable e) {
			System.err.println("Please report the following to IA Engineering:");
			System.err.println("   Note: if you are seeing this during install, nothing was affected!");
			e.printStackTrace();
		}

	}

	public void setFieldValue(int index, Object value) {
		if (this.getBidiOption() != -1 && index == this.getNumberFields() - 1) {
			this.setBidiOptionText((String)value);
		} else if (this.action.isOnOffInputMethod()) {
			// Picking the set-variable choice turns the binding on and asks for a name. Any other
			// unrecognized string is taken as the variable name itself.
			if (setVariableText.equals(value)) {
				this.setIsBooleanWithVariable(true);
				this.promptForVariableName();
			} else if (selectedText.equals(value)) {
				this.setIsBooleanWithVariable(false);
				this.setDefaultSelected(true);
			} else if (notSelectedText.equals(value)) {
				this.setIsBooleanWithVariable(false);
				this.setDefaultSelected(false);
			} else {
				this.setBooleanVariableField((String)value);
				this.setIsBooleanWithVariable(true);
			}
		} else {
			// Entries that are not on/off store the raw text and drop any boolean binding.
			this.setIsBooleanWithVariable(false);
			this.setDefaultValue((String)value);
		}

	}

	public int getNumberFields() {
		// There is one field when there is no bidi option (-1) and two when there is one.
		return this.getBidiOption() == -1 ? 1 : 2;
	}

	public String getKeyLabel() {
		return LocaleStrings.getString("Designer.Customizer.label");
	}

	public String getFieldTitle(int index) {
		if (index == 0) {
			return LocaleStrings.getString("Designer.Customizer.defaultValue");
		} else {
			// The bidi column's title depends on whether the action's apparent input method is
			// text input.
			return this.action != null && this.action.getApparentInputMethod().equalsIgnoreCase(iGetUserInput.TEXT_INPUT_METHOD) ? LocaleStrings.getString("Designer.Customizer.bidiOrientationColumn") : LocaleStrings.getString("Designer.Customizer.AInstallSummary.bidiReadingOrder");
		}
	}

	public Class getFieldClass(int index) {
		return Object.class;
	}

	public Class getKeyClass() {
		return Object.class;
	}

	public void setInstaller(Installer installer) {
	}

	public boolean isSelectedFromVariable() {
		if (this.getIsBooleanWithVariable()) {
			// Only the exact string true counts; a variable resolving to TRUE or yes gives false.
			return variableManager.resolveVariables(this.getBooleanVariableField()).equals("true");
		} else if (this.isBooleanVariableReference()) {
			return variableManager.resolveVariables(this.defaultValue).equals("true");
		} else {
			return false;
		}
	}

	public boolean hasVariableBinding() {
		return this.getIsBooleanWithVariable() || this.isBooleanVariableReference();
	}

	public boolean isBooleanVariableReference() {
		// Needs $ signs at two or more different positions and a resolved value of exactly true or
		// false. For example, $FLAG$ resolving to false qualifies, while $5, with only one $, does
		// not.
		return this.defaultValue != null && this.defaultValue.indexOf("$") != -1 && this.defaultValue.indexOf("$") != this.defaultValue.lastIndexOf("$") && (variableManager.resolveVariables(this.defaultValue).equals("true") || variableManager.resolveVariables(this.defaultValue).equals("false"));
	}
}
