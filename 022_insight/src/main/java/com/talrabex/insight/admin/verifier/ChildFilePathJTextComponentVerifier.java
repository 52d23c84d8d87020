package com.talrabex.insight.admin.verifier;

import com.talrabex.insight.admin.InsightAdministrator;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Provides InputVerification for a file path contained in a JTextComponent that is a child of the directory contained in the
 * specified parentTextComponent.
 */

public class ChildFilePathJTextComponentVerifier extends AdminComponentVerifier {

	private JTextComponent parentTextComponent = null;

	/**
	 * Constructs a ChildFilePathJTextComponentVerifier with the specified JTextCompoent.
	 * @param parentTextComponent the JTextComponent that contains the parent directory for the file path.
	 */

	public ChildFilePathJTextComponentVerifier(JTextComponent parentTextComponent) {
		this.parentTextComponent = parentTextComponent;
	}

	/**
	 * Determines whether the passed in component is valid.
	 * @param comp the JComponent to verify.
	 * @return true if the passed in component contains a non-empty file path that is a child of the directory contained in
	 * the parentTextComponent.
	 */

	public boolean verify(JComponent comp) {
		if (acceptAll) {
			return true;
		}
		String childFilePath = ((JTextComponent)comp).getText();
		String parentFilePath = parentTextComponent.getText();

		if (childFilePath == null || childFilePath.trim().equals("")) {
			InsightAdministrator.showWarningDialog(comp, "This field must be given a value.", "Form Validation Warning");
			return false;
		} else if (parentFilePath == null || parentFilePath.trim().equals("")) {
			// With no parent directory entered there is nothing to compare against, so any
			// non-empty child path passes.
			return true;
		} else {
			try {
				File childFile = new File(childFilePath);
				String childsParentFilePath = childFile.getParent();
				// getParent() returns null for a path with no parent part, and the
				// NullPointerException is caught below and treated as a failure.
				if (childsParentFilePath.equalsIgnoreCase(parentFilePath)) {
					return true;
				} else if (childFile.getParent().toUpperCase().startsWith(parentFilePath.toUpperCase() + File.separator)) {
					return true;
				}
			} catch (Exception e) {
				//Don't need to do anything, will hit the code below
			}
			InsightAdministrator.showWarningDialog(comp, "This field must contain a file path located below the file path in the first field.", "Form Validation Warning");
			return false;
		}
	}

}
