/*
 * Checks the input of a form by walking the panel's direct children and their direct children,
 * skipping anything that isn't a JComponent. Each enabled component whose InputVerifier is an
 * AdminComponentVerifier is checked in container order. At the first failure, focus moves to that
 * component, its text is selected or its combo popup opens, and verify returns false.
 */
package com.talrabex.insight.admin;

import com.talrabex.insight.admin.verifier.AdminComponentVerifier;

import java.awt.Component;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class EditComponent extends JPanel {
	public boolean verify() {
		JComponent jcp = null;

		Component[] list = this.getComponents();

		Vector v = new Vector();
		for (int i = 0; i < list.length; i++) {
			try {
				jcp = (JComponent)list[i];

				// Only one level is expanded, so components nested deeper than a child's child are
				// never checked.
				Component[] insideComponents = jcp.getComponents();
				v.addElement(jcp);
				for (int j = 0; j < insideComponents.length; j++)
					v.addElement(insideComponents[j]);
			}
			catch (Exception e) {
				// skip components that are not JComponents
			}
		}
		list = (Component[])v.toArray(new Component[v.size()]);
		for (int i = 0; i < list.length; i++) {
			try {
				jcp = (JComponent)list[i];

				if (!jcp.isEnabled())
					continue;

				InputVerifier verifier = jcp.getInputVerifier();
				if ((verifier instanceof AdminComponentVerifier) &&
						!((AdminComponentVerifier)verifier).verifyAdminComponent(jcp)) {
					jcp.requestFocus();

					if (jcp instanceof JTextComponent)
						((JTextComponent)jcp).selectAll();
					else
						if (jcp instanceof JComboBox)
							((JComboBox)jcp).showPopup();

					return false;
				}
			}
			catch (Exception ignore) {
			}
		}
		return true;
	}
}
