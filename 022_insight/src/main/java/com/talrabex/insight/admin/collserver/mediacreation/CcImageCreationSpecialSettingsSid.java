/*
 * Holds the SID image settings for one batch profile resolution: compression ratio, zoom levels,
 * gamma and weight, each paired with a flag marking it as non-default. getEditComponent builds a
 * new form and fills it from these fields. save then reads the form back, or cancel drops it, and
 * either one tells the owning resolution to clear its special-settings dialog. save must therefore
 * follow getEditComponent on the same instance. Identity comes from the owning resolution, while
 * record equality compares the four values only.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

public class CcImageCreationSpecialSettingsSid extends EditableDataObject implements IndexedObject, DatabaseRecord {
	/**
	 * These defaults seed the fields when only the resolution is given: ratio 20, zoom levels 5,
	 * gamma 2, weight 4.
	 */
	public static final int DEFAULT_COMPRESSION_RATIO = 20;
	public static final int DEFAULT_ZOOM_LEVELS = 5;
	public static final int DEFAULT_GAMMA = 2;
	public static final int DEFAULT_WEIGHT = 4;

	protected CcBatchProfileResolution ccBatchProfileResolution;
	protected int sidCompressionRatio = DEFAULT_COMPRESSION_RATIO;
	protected int sidZoomLevels = DEFAULT_ZOOM_LEVELS;
	protected int sidGamma = DEFAULT_GAMMA;
	protected int sidWeight = DEFAULT_WEIGHT;
	/**
	 * One flag per value records whether it was set away from its default, and the flag drives the
	 * check box and field enabling in the form.
	 */
	protected boolean nonDefaultSidCompressionRatio = false;
	protected boolean nonDefaultSidZoomLevels = false;
	protected boolean nonDefaultSidGamma = false;
	protected boolean nonDefaultSidWeight = false;

	/**
	 * Set by getEditComponent and read by save. cancel clears it.
	 */
	protected CcImageCreationSpecialSettingsSidEditComponent editComponent = null;

	/**
	 * All four values keep their defaults and all four flags stay false.
	 */
	public CcImageCreationSpecialSettingsSid(CcBatchProfileResolution ccBatchProfileResolution) {
		this.ccBatchProfileResolution = ccBatchProfileResolution;
	}

	/**
	 * Passes true for every flag, so all four given values count as non-default.
	 */
	public CcImageCreationSpecialSettingsSid(CcBatchProfileResolution ccBatchProfileResolution, int sidCompressionRatio, int sidZoomLevels, int sidGamma, int sidWeight)
	{
		this(ccBatchProfileResolution, true, sidCompressionRatio, true, sidZoomLevels, true, sidGamma, true, sidWeight);
	}

	public CcImageCreationSpecialSettingsSid(CcBatchProfileResolution ccBatchProfileResolution
					, boolean nonDefaultSidCompressionRatio, int sidCompressionRatio
					, boolean nonDefaultSidZoomLevels, int sidZoomLevels
					, boolean nonDefaultSidGamma, int sidGamma
					, boolean nonDefaultSidWeight, int sidWeight )
	{
		this.ccBatchProfileResolution = ccBatchProfileResolution;
		this.nonDefaultSidCompressionRatio = nonDefaultSidCompressionRatio;
		this.sidCompressionRatio = sidCompressionRatio;
		this.nonDefaultSidZoomLevels = nonDefaultSidZoomLevels;
		this.sidZoomLevels = sidZoomLevels;
		this.nonDefaultSidGamma = nonDefaultSidGamma;
		this.sidGamma = sidGamma;
		this.nonDefaultSidWeight = nonDefaultSidWeight;
		this.sidWeight = sidWeight;
	}


	public String toString() {
		return "";
	}

	public String getName() {
		return "";
	}

	public int getIndex() {
		return 0;
	}

	/**
	 * Appends "-SS" to the resolution's identifier; for example, "R7" gives "R7-SS". With no
	 * resolution it returns an empty string.
	 */
	public String getUniqueIdentifier() {
		if (ccBatchProfileResolution != null) {
			return ccBatchProfileResolution.getUniqueIdentifier() + "-SS";
		}

		return "";
	}

	/**
	 * A new component is built on every call, replacing any earlier one. Each field is enabled
	 * only when its flag is set, so a value marked default loads greyed out.
	 */
	public EditComponent getEditComponent() {
		editComponent = new CcImageCreationSpecialSettingsSidEditComponent(this);
		editComponent.getSidCompressionRatioField().setText(sidCompressionRatio + "");
		editComponent.getSidZoomLevelsField().setText(sidZoomLevels + "");
		editComponent.getSidGammaField().setText(sidGamma + "");
		editComponent.getSidWeightField().setText(sidWeight + "");
		editComponent.getSidCompressionCheckBox().setSelected(nonDefaultSidCompressionRatio);
		editComponent.getSidCompressionRatioField().setEnabled(nonDefaultSidCompressionRatio);
		editComponent.getSidZoomLevelsCheckBox().setSelected(nonDefaultSidZoomLevels);
		editComponent.getSidZoomLevelsField().setEnabled(nonDefaultSidZoomLevels);
		editComponent.getSidGammaCheckBox().setSelected(nonDefaultSidGamma);
		editComponent.getSidGammaField().setEnabled(nonDefaultSidGamma);
		editComponent.getSidWeightCheckBox().setSelected(nonDefaultSidWeight);
		editComponent.getSidWeightField().setEnabled(nonDefaultSidWeight);
		editComponent.getSidCompressionRatioField().requestFocus();
		return editComponent;
	}

	/**
	 * Copies the form back into the fields. It needs the component created by getEditComponent.
	 */
	public void save() {
		debugOut("Save...", Debug.HIGH);

		// requiresCommit is cleared before any of the comparisons below run.
		requiresCommit = false;

		// Integer.parseInt throws on blank or non-numeric text, and the empty catch then keeps the
		// old value; for example, "" leaves the ratio at 20. A value is only assigned when the
		// inherited hasChanged returns true.
		try {
			if(hasChanged(sidCompressionRatio, Integer.parseInt(editComponent.getSidCompressionRatioField().getText()))) {
				sidCompressionRatio = Integer.parseInt(editComponent.getSidCompressionRatioField().getText());
			}
		} catch (Exception e) { }

		try {
			if(hasChanged(sidZoomLevels, Integer.parseInt(editComponent.getSidZoomLevelsField().getText()))) {
				sidZoomLevels = Integer.parseInt(editComponent.getSidZoomLevelsField().getText());
			}
		} catch (Exception e) { }

		try {
			if(hasChanged(sidGamma, Integer.parseInt(editComponent.getSidGammaField().getText()))) {
				sidGamma = Integer.parseInt(editComponent.getSidGammaField().getText());
			}
		} catch (Exception e) { }

		try {
			if(hasChanged(sidWeight, Integer.parseInt(editComponent.getSidWeightField().getText()))) {
				sidWeight = Integer.parseInt(editComponent.getSidWeightField().getText());
			}
		} catch (Exception e) { }

		// The check box reads are not inside try blocks. If editComponent is null, the first of
		// them throws, even though the numeric reads above swallowed their exceptions.
		if(hasChanged(nonDefaultSidCompressionRatio, editComponent.getSidCompressionCheckBox().isSelected())) {
			nonDefaultSidCompressionRatio = editComponent.getSidCompressionCheckBox().isSelected();
		}
		if(hasChanged(nonDefaultSidZoomLevels, editComponent.getSidZoomLevelsCheckBox().isSelected())) {
			nonDefaultSidZoomLevels = editComponent.getSidZoomLevelsCheckBox().isSelected();
		}
		if(hasChanged(nonDefaultSidGamma, editComponent.getSidGammaCheckBox().isSelected())) {
			nonDefaultSidGamma = editComponent.getSidGammaCheckBox().isSelected();
		}
		if(hasChanged(nonDefaultSidWeight, editComponent.getSidWeightCheckBox().isSelected())) {
			nonDefaultSidWeight = editComponent.getSidWeightCheckBox().isSelected();
		}

		// creationCompleted is set only after every field has been copied, and then the owner is
		// told to drop its dialog.
		creationCompleted = true;

		ccBatchProfileResolution.clearSpecialSettingsEditDialog();

	}

	/**
	 * Discards the form without copying anything back, so the fields keep their current values.
	 */
	public void cancel() {
		debugOut("Cancel...", Debug.HIGH);

		editComponent = null;

		ccBatchProfileResolution.clearSpecialSettingsEditDialog();
	}

	/**
	 * With resolution 3 it gives "Resolution 3: Sid Special Settings"; with no resolution the
	 * number is left blank.
	 */
	public String getEditWindowTitle() {
		String resuNum = "";

		if(ccBatchProfileResolution != null) {
			resuNum = ccBatchProfileResolution.getResolutionNumber() + "";
		}

		return "Resolution " + resuNum + ": Sid Special Settings";
	}

	public ImageIcon getEditWindowIcon() {
		return IconMaker.createImage("images/collection-server-field-groups-node-icon.gif");
	}

	/**
	 * Two instances are equal when their resolutions are equal, whatever their values. Any other
	 * type falls back to the inherited equals.
	 */
	public boolean equals(Object object) {
		if (object instanceof CcImageCreationSpecialSettingsSid) {
			CcImageCreationSpecialSettingsSid another = (CcImageCreationSpecialSettingsSid) object;
			return (this.ccBatchProfileResolution.equals(another.ccBatchProfileResolution));
		} else {
			return super.equals(object);
		}
	}

	/**
	 * Compares only the four numeric values; the non-default flags and the resolution play no
	 * part, and any other record type gives false.
	 */
	public boolean equalsRecord(DatabaseRecord object) {
		if (object instanceof CcImageCreationSpecialSettingsSid) {
			CcImageCreationSpecialSettingsSid another = (CcImageCreationSpecialSettingsSid) object;
			return this.sidCompressionRatio == another.sidCompressionRatio &&
			 this.sidZoomLevels == another.sidZoomLevels &&
			 this.sidGamma == another.sidGamma &&
			 this.sidWeight == another.sidWeight;
		} else {
			return false;
		}
	}

	/**
	 * The one-argument form logs at Debug.MEDIUM. Both forms add the same fixed prefix before
	 * passing the message to Debug.debugOut.
	 */
	public static void debugOut(String X) {
		debugOut(X, Debug.MEDIUM);
	}

	public static void debugOut(String X, int debugLvl) {
		Debug.debugOut("CcImageCreationSettingsSid: " + X, debugLvl);
	}
}
