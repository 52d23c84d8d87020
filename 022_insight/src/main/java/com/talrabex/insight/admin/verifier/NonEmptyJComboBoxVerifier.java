package com.talrabex.insight.admin.verifier;

import com.talrabex.insight.admin.InsightAdministrator;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Verifies that a value of some sort is contained in the JComboBox.  The value can be present
 * in the list, or may be user entered(if combo box is editable, value must be 
 * non-empty string).
 *
 */

public class NonEmptyJComboBoxVerifier  extends AdminComponentVerifier{

	/*
	 *  
	 * Verifies the that the JComboxBox has some value selected (or typed into) by 
	 * the user.
	 * @param comp the combo box to verify.
	 * @return true if a value is selected for the combo box.
	 */
	
	
	public boolean verify(JComponent comp) {
		if(acceptAll){
			return true;
		}
		
		JComboBox tmpCombo = ((JComboBox)comp);
		
		// For a non-editable box, only a selection from the list counts as a value.
		if(tmpCombo.isEditable() == false && tmpCombo.getSelectedIndex() != -1){
			//editing is not allowed, but user has selected a value from the combo box
			return true;
		}
		else if(tmpCombo.isEditable() && 
			(tmpCombo.getSelectedIndex() != -1 ||
			tmpCombo.getSelectedItem() != null && tmpCombo.getSelectedItem().toString().trim().equals("") == false))
		{
			//editing is allowed / user has either selected from list or typed something
			return true;
		}
			
		//otherwise display error message on Form Validation Warning
		InsightAdministrator.showWarningDialog(comp, "A value must be chosen from this drop-down box.", "Form Validation Warning");
		
		return false;
	}

}
