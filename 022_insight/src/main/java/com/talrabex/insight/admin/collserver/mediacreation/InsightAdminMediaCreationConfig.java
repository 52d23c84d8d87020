/*
 * Backs an admin dialog that picks how JPEG media are generated, kept as an integer where 1 means
 * the mbconvert utility and 0 the JAI and ImageMagick path. getEditComponent builds a fresh edit
 * component with the matching button selected. save reads those buttons back, writes a new value
 * through the administrator only when it differs from the loaded one, and closes the dialog. save
 * reads the component field, so getEditComponent must run before it; cancel clears that field.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

public class InsightAdminMediaCreationConfig extends EditableDataObject {

	protected InsightAdministrator insightAdministrator;
	protected int selectedMethod = 1;
	protected InsightAdminMediaCreationConfigEditComponent editComponent = null;

	public InsightAdminMediaCreationConfig(InsightAdministrator insightAdministrator, int selectedMethod) {
		this.insightAdministrator = insightAdministrator;
		this.selectedMethod = selectedMethod;
	}

	public String toString() {
		return (getName());
	}

	/**
	 * Retrieves the name of this node
	 * <p>
	 *
	 * @return the selected generation method as text
	 */
	public String getName() {
		// The name is the method number as text, e.g. "1", which toString also shows.
		return (selectedMethod + "");
	}

	public EditComponent getEditComponent() {

		editComponent = new InsightAdminMediaCreationConfigEditComponent();
		editComponent.getImageMagickButton().setText("Use JAI and ImageMagick");
		editComponent.getExternalToolButton().setText("Use mbconvert utility");

		// Any value other than 1, not just 0, preselects the JAI and ImageMagick option.
		if (selectedMethod == 1) {
			editComponent.getExternalToolButton().setSelected(true);
		} else {
			editComponent.getImageMagickButton().setSelected(true);
		}

		return (editComponent);
	}

	////////////////////////////
	//EditableDataObject methods
	////////////////////////////
	public void save() {

	    debugOut("Save...", Debug.HIGH);

	    requiresCommit = false;

		// Each check skips the write when the selection matches the loaded value; e.g.
		// selectedMethod 1 with the mbconvert button still selected writes nothing. selectedMethod
		// itself is not updated here.
		if ((selectedMethod != 0) && editComponent.getImageMagickButton().isSelected()) {
			insightAdministrator.writeMediaGenerationConfigurationValue(0);
		} else if ((selectedMethod != 1) && editComponent.getExternalToolButton().isSelected()) {
			insightAdministrator.writeMediaGenerationConfigurationValue(1);
		}

	    creationCompleted = true;

	    insightAdministrator.closeMediaGenerationConfigDialog();
	}

	public void cancel() {
	    debugOut("Cancel...", Debug.HIGH);
	    editComponent = null;
	    insightAdministrator.closeMediaGenerationConfigDialog();
	}

	public String getEditWindowTitle() {
	    return ("JPEG Generation");
	}

	public ImageIcon getEditWindowIcon() {
	    return (IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif"));
	}

	public String getUniqueIdentifier() {
	    return ("0");
	}

	//////////////
	// Debug stuff
	//////////////
	public static void debugOut(String message) {
	    debugOut(message, Debug.MEDIUM);
	}
	public static void debugOut(String message, int level) {
		Debug.debugOut("InsightAdminMediaCreationConfig: " + message, level);
	}

}
