/*
 * Builds the editor form for one entity from an ordered list that mixes fields and related entity
 * types. addValuesToForm runs the base class setup first, then adds element panels for fields and
 * passes related types to base class helpers. Each new input component goes into the tab focus
 * order right after the one before it.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.MedeTabFocusManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityType;

import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JSeparator;

/**
 * Form panel which displays the fields and related entities of an entity.
 */
public class TableFormPanel extends AbstractEntityFormPanel {
	////////////////////////////////////
	//                                //
	//    Basic Object Information    //
	//                                //
	////////////////////////////////////

	public static void debugOut(String msg) {
		// Logs at Debug.MEDIUM, with the class prefix added by the two-argument form.
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int debugLevel) {
		Debug.debugOut("TableFormPanel: " + msg, debugLevel);
	}

	////////////////////////
	//                    //
	//    Constructors    //
	//                    //
	////////////////////////
	public TableFormPanel(Entity entity,
						  AbstractEntityEditor editorView,
						  MedeTabFocusManager tabFocusManager) {
		// Passes a null mouse listener to the base class.
		super(entity, editorView, tabFocusManager, /* mouselistener */ null);
	}

	public TableFormPanel(Entity entity,
						  AbstractEntityEditor editorView,
						  MedeTabFocusManager tabFocusManager,
						  JComponent mouseListener) {
		super(entity, editorView, tabFocusManager, mouseListener);
	}

	/**
	 * Adds an element panel for every value of each field in the list, and the
	 * related entities for each entity type in the list.
	 */
	protected void addValuesToForm(List fields) {
		// The base class runs first, because prevFocusableComponent is read right after it.
		super.addValuesToForm(fields);
		// prev starts at the base component and moves to each new input, so each insert goes after
		// the previous one and the fields keep their list order in the tab sequence.
		JComponent prev = prevFocusableComponent;
		for (int x = 0; fields != null && x < fields.size(); x++) {
			if (fields.get(x) instanceof EntityField) // Treat it like a field
			{

				// One required field anywhere in the list is enough to flag the editor.
				if (((EntityField) fields.get(x)).isRequired())
					editorView.setRequiredFieldPresent(true);

				EntityField field = (EntityField) fields.get(x);
				int fieldID = field.getFieldID();
				// fieldValue is an inherited member and is overwritten for each field.
				fieldValue = entity.getFieldValue(fieldID, false);
				EntityFormElementPanel elementPanel = null;

				if (((Vector) fieldValue.getValues()).size() > 0) {
					Vector values = (Vector) fieldValue.getValues();
					for (int x2 = 0; x2 < values.size(); x2++) {
						String fieldText = (String) values.get(x2);
						// Each stored value gets its own panel. Only the first value passes true
						// for the fifth argument, and the later ones are marked as additional.
						elementPanel = new EntityFormElementPanel(fieldValue, editorView, fieldText, x2 <= 0, false, entity.getEntityType());

						if (x2 > 0)
							elementPanel.setIsAdditionalField(true);

						// Inserts after prev when the base class set a prior component, and
						// otherwise appends to the end of the focus order.
						if (prevFocusableComponent != null)
							tabFocusManager.insert(elementPanel.getInputComponent(), prev);
						else
							tabFocusManager.add(elementPanel.getInputComponent());

						prev = elementPanel.getInputComponent();
						add(elementPanel);
					} // end for
				} else { // show at least 1 non-filled field
					// A field without values still gets one blank panel.
					elementPanel = new EntityFormElementPanel(fieldValue, editorView, "", true, false, entity.getEntityType());
					if (prevFocusableComponent != null)
						tabFocusManager.insert(elementPanel.getInputComponent(), prev);
					else
						tabFocusManager.add(elementPanel.getInputComponent());
					prev = elementPanel.getInputComponent();
					add(elementPanel);
				}
				if (elementPanel != null) {
					lastFocusableComponent = elementPanel.getInputComponent();
					// The first focusable component is set only when the field is the first entry
					// of the list.
					if (x == 0)
						firstFocusableComponent = elementPanel.getInputComponent();
				}
			} else {
				EntityType relatedType = entity.getEntityType();
				// Every entry that is not an EntityField is cast to EntityType.
				relatedType = (EntityType) fields.get(x);
				int relatedTypeID = relatedType.getEntityTypeID();
				boolean isVocab = relatedType.isVocabulary();
				Vector relatedEntities = (Vector) entity.getRelatedEntities(relatedTypeID);

				// Dependent types go to addDependedEntitiesToForm, and all others go to
				// addRelatedEntitiesToForm without a combo box.
				if (relatedType.isDependent())
					addDependedEntitiesToForm(relatedType, relatedEntities, isVocab, editorView);
				else
					addRelatedEntitiesToForm(relatedType, relatedEntities, isVocab, /* addComboBox */ false, editorView);

				// A separator goes in only when x is below size minus 2 and the next entry is a
				// field; with five entries, that can happen after entries 0 to 2.
				if (x < (fields.size() - 2) && fields.get(x + 1) instanceof EntityField) {
					add(new JSeparator());
				}
			}
		} // end for
	} // end addValuesToForm

}
// end class TableFormPanel
