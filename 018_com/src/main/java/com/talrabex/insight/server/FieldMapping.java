/*
 * A FieldMapping describes one field within a field standard. Its serialized part holds display,
 * search and hierarchy settings, and its transient part holds links to mappings in other standards
 * (fieldMappings) and to the Field objects it resolves to (finalFields). getFieldMappings and
 * getTranslatedFieldMapping walk the fieldMappings graph depth-first through findFieldMappings,
 * which stores in each mapping it finds the shortest step count seen, and then keep only the
 * nearest matches. addFinalField links both ways, and matchToDates derives the date flags from the
 * final fields. Transient vectors come back null after deserialization, so most methods re-create
 * them lazily before use.
 */
package com.talrabex.insight.server;

import java.io.Serializable;
import java.util.Vector;

//
// Implements a basic field mapping object.
//
public class FieldMapping implements Serializable, Comparable
{
	/** Constant for class serialization. */
	static final long serialVersionUID = -4837575077092659682L;
	
	
	/* Debug Utility Methods *************************************************/

		public static void debugOut(String message)
		{
			// Every message gets the "FM: " prefix and is logged at level HIGH.
			Debug.debugOut("FM: " + message, Debug.HIGH);
		}



	/* Serialized Fields *****************************************************/

		public String fieldName;
		public String fieldDisplayName;

		public int fieldID = -1;
		public int fieldType = -1;

		public int fieldGroupID = 0;
		public boolean picked = false;

		public String fieldStandardName = null;
		public String fieldDescriptionURL = null;
		
		public int displayOrder = 0;
		public int longString = 0;
		
		public boolean dataFieldSearchable = true;
		public boolean displayedInThumbnail = true;
		public boolean sortable = true;
		
		public int referenceCount = 0;
		
		/**
		 * Kept equal to finalFields.size() by addFinalField; being serialized, the count survives
		 * even though the transient vector does not.
		 */
		public int finalFieldCount = 0;
		
		public String hierarchyName = "";
		public int hierarchyMode = Field.HIERARCHY_MODE_NONE;
		
		protected boolean date = false;
		protected boolean fuzzyDateSearchable = false;
		
		public int listMode = Field.LIST_ALL;



	/* Internal (non-serialized ) Fields *************************************/
	
		public transient FieldStandard fieldStandard = null;
		
		/**
		 * References to mappings in other standards, traversed by findFieldMappings; null after
		 * deserialization until addFieldMapping or findFieldMappings re-creates it.
		 */
		public transient Vector fieldMappings = new Vector();
		protected transient Vector finalFields = new Vector();
			// Set in findFieldMappings() to determine the minimum
			// number of steps to the specified standard.
		protected transient int stepCount = 0;
		
		

	/* Current Constructors **************************************************/

		// Constructs an empty mapping with the given field ID
		public FieldMapping(int fieldID)
		{
			// Delegates with empty names and type -1; no field standard is set, so fieldStandard
			// and fieldStandardName stay null.
			this("", "", fieldID, -1);
		}

		// FieldMapping construction
		public FieldMapping(String fieldName, String fieldDisplayName, int fieldID, int fieldType)
		{
			this.fieldName = fieldName;
			this.fieldDisplayName = fieldDisplayName;
			this.fieldID = fieldID;
			this.fieldType = fieldType;
		}

		// FieldMapping construction
		public FieldMapping(String fieldName, String fieldDisplayName, int fieldID, int fieldType, boolean picked, FieldStandard fieldStandard, int displayOrder, String fieldDescriptionURL, int longString, boolean isDate, boolean defaultSearchableMode, boolean displayedInThumbnail, boolean sortable, int listMode)
		{
			this.fieldName = fieldName;
			this.fieldDisplayName = fieldDisplayName;
			this.fieldID = fieldID;
			this.fieldType = fieldType;
			this.picked = picked;
			
			this.fieldStandard = fieldStandard;
			this.displayOrder = displayOrder;
			this.fieldDescriptionURL = fieldDescriptionURL;
			this.longString = longString;
			
			this.dataFieldSearchable = defaultSearchableMode;
			this.displayedInThumbnail = displayedInThumbnail;
			this.sortable = sortable;			

			this.listMode = listMode;

			// Both date flags come from isDate, so a date field also starts out fuzzy-date
			// searchable.
			setDate(isDate);
			setFuzzyDateSearchable(isDate);
			
			// The name is copied so it is serialized while the transient fieldStandard is not;
			// fieldStandard must be non-null here.
			fieldStandardName = fieldStandard.standardName;
		}



	/* Accessors *************************************************************/

		public String getFieldName(){ return fieldName; }
		public String getDisplayName(){ return fieldDisplayName; }
		public int getFieldID(){ return fieldID; }
		public int getFieldType(){ return fieldType; }
		public int getFieldGroupID(){ return fieldGroupID; }
		public boolean isPicked(){ return picked; }
		public String getFieldStandardName(){ return fieldStandardName; }
		public String getFieldDescriptionURL(){ return fieldDescriptionURL; }
		public int getDisplayOrder(){ return displayOrder; }
		/**
		 * The string type is stored in the longString field.
		 */
		public int getStringType(){ return longString; }
		public boolean isDataFieldSearchable(){ return dataFieldSearchable; }
		public boolean isDisplayedInThumbnail(){ return displayedInThumbnail; }
		public boolean isSortable(){ return sortable; }
		public boolean isDate(){ return date; }
		public boolean isFuzzyDateSearchable(){ return fuzzyDateSearchable; }
		public int getListMode(){ return listMode; }
		public FieldStandard getFieldStandard(){ return fieldStandard; }
		public String getHierarchyName(){ return hierarchyName; }
		public int getHierarchyMode(){ return hierarchyMode; }
		public int getReferenceCount(){ return referenceCount; }
		
		
		public void setFieldName(String fieldName){ this.fieldName = fieldName; }
		public void setDisplayName(String fieldDisplayName){ this.fieldDisplayName = fieldDisplayName; }
		public void setFieldID(int fieldID){ this.fieldID = fieldID; }
		public void setFieldType(int fieldType){ this.fieldType = fieldType; }
		public void setFieldGroupID(int fieldGroupID){ this.fieldGroupID = fieldGroupID; }
		public void setPicked(boolean picked){ this.picked = picked; }
		public void setFieldStandardName(String fieldStandardName){ this.fieldStandardName = fieldStandardName; }
		public void setFieldDescriptionURL(String fieldDescriptionURL){ this.fieldDescriptionURL = fieldDescriptionURL; }
		public void setDisplayOrder(int displayOrder){ this.displayOrder = displayOrder; }
		public void setStringType(int longString){ this.longString = longString; }
		public void setDataFieldSearchable(boolean dataFieldSearchable){ this.dataFieldSearchable = dataFieldSearchable; }
		public void setDisplayedInThumbnail(boolean displayedInThumbnail){ this.displayedInThumbnail = displayedInThumbnail; }
		public void setSortable(boolean sortable){ this.sortable = sortable; }
		public void setDate(boolean date){ this.date = date; }
		public void setFuzzyDateSearchable(boolean fuzzyDateSearchable){ this.fuzzyDateSearchable = fuzzyDateSearchable; }
		public void setListMode(int listMode){ this.listMode = listMode; }
		public void setFieldStandard(FieldStandard fieldStandard){ this.fieldStandard = fieldStandard; }
		public void setHierarchyName(String hierarchyName){ this.hierarchyName = hierarchyName; }
		public void setHierarchyMode(int hierarchyMode){ this.hierarchyMode = hierarchyMode; }

		
		
	/* Public Methods ********************************************************/
	
		// Overriding equals().
		public boolean equals(Object obj)
		{
			if(obj == null)
				return false;
				
			if(obj instanceof FieldMapping) {
				FieldMapping fm = (FieldMapping)obj;
				
				// Field names themselves are not compared: this mapping only needs non-null names,
				// and the other mapping must match on type, ID and standard, with two null
				// standards counting as equal.
				return (fieldName != null && fieldDisplayName != null
						&& fieldType == fm.fieldType && fieldID == fm.fieldID
						&& (fieldStandard == null && fm.fieldStandard == null
								|| (fieldStandard != null && fieldStandard.equals(fm.fieldStandard))));
			}

			// obj is not a FieldMapping here, so this identity check returns false.
			return super.equals(obj);
		}
		
		
		public void matchToDates()
		{
			// Recomputes only when at least one flag is false. The result is true only if there is
			// at least one final field and all of them are dates; e.g. [date, text] gives true at
			// i = 0, then false at i = 1, and an empty list gives false.
			if(!isDate() || !isFuzzyDateSearchable()) {
				Field field = null;
				Vector fields = getFinalFields();
				
				boolean isDate = false;
				
				for(int i = 0; i < fields.size(); i++) {
					field = (Field)fields.elementAt(i);
					
					if(i == 0)
						isDate = field.isDate();
					else if(!field.isDate()) {
						isDate = false;
						break;
					}
				}
				
				setDate(isDate);
				setFuzzyDateSearchable(isDate);
			}
		}

		
		public Vector getFinalFields()
		{
			// Re-creates the vector lost in deserialization so callers never see null.
			if(finalFields == null)
				finalFields = new Vector();
			
			return finalFields;
		}
		
		
		/**
		 * Returns the first final field, or null when there is none.
		 */
		public Field getFinalField()
		{
			getFinalFields();
			
			if(finalFields != null
					&& finalFields.size() > 0)
				return (Field)finalFields.firstElement();
			
			return null;
			
		}
		
		
		
		/**
		 * Matches by fieldID rather than equals; a null argument gives false.
		 */
		public boolean hasFinalField(Field finalField)
		{
			getFinalFields();
			
			if(finalField != null) {
				Field field = null;
				
				for(int i = 0; i < finalFields.size(); i++) {
					field = (Field)finalFields.elementAt(i);
					
					if(field.fieldID == finalField.fieldID)
						return true;
				}
			}
			
			return false;
		}
		
		
		
		public void addFinalField(Field finalField)
		{
			getFinalFields();
			
			// The back link to this mapping is added only on first insertion, so repeated calls
			// add no duplicates on either side.
			if(!finalFields.contains(finalField)) {
				finalFields.addElement(finalField);
				finalField.addFieldMapping(this);
			}
			
			// Refreshed on every call, even when nothing was added.
			finalFieldCount = finalFields.size();
		}
		
	
	
		public void addFieldMapping(FieldMapping fieldMapping)
		{
			if(fieldMappings == null)
				fieldMappings = new Vector();
			
			// Duplicates are judged by equals; the link is one-way, unlike addFinalField.
			if(!fieldMappings.contains(fieldMapping))
				fieldMappings.addElement(fieldMapping);
		}
		


		// Returns a vector of field mappings in the specified field standard which this
		// field mapping references.
		public Vector getFieldMappings(FieldStandard fieldStandard)
		{
			// Both vectors are new on each call, so stepCount is reset the first time each mapping
			// is found during this search.
			Vector toReturn = new Vector();
			Vector visitedFMs = new Vector();
			
			findFieldMappings(fieldStandard, visitedFMs, toReturn, 0);
			
			debugOut("*********************************");
			debugOut("In getFieldMappings().");
			debugOut("[" + fieldStandardName + ", " + fieldID + "]");
			debugOut("Total mappings returned: " + toReturn.size());
			
			FieldMapping[] mappings = new FieldMapping[toReturn.size()];
			toReturn.copyInto(mappings);
			
			// -1 means no count yet; with no results it stays -1 and the loop below does nothing.
			// E.g. step counts 1, 2, 1 give 1, and the mapping at 2 is removed.
			int lowestCount = -1;
			
			for(int i = 0; i < mappings.length; i++) {
				if(lowestCount == -1
						|| mappings[i].stepCount < lowestCount)
					lowestCount = mappings[i].stepCount;
			}

			debugOut("Lowest count: " + lowestCount);

			// Iterates the array copy so that removing from toReturn does not shift the loop.
			for(int i = 0; i < mappings.length; i++) {
				debugOut("\tMapping [" + mappings[i].fieldStandardName + ", " + mappings[i].fieldID + "] step count: " + mappings[i].stepCount);
				if(mappings[i].stepCount > lowestCount) {
					debugOut("\tRemoving mapping: [" + mappings[i].fieldStandardName + ", " + mappings[i].fieldID + "]");
					toReturn.removeElement(mappings[i]);
				}
			}

			return toReturn;
		}
		
		
		
			// Collects field mappings into foundFMs:
			// 	- If fieldStandard matches this field mapping's standard, this field
			//	  mapping is added.
			//	- Otherwise its mappings and so on are searched until the field mappings
			//	  cannot be traced further.
		protected void findFieldMappings(FieldStandard fieldStandard, Vector visitedFMs, Vector foundFMs, int count)
		{
			// visitedFMs holds only the current path, since this entry is removed on exit, so a
			// mapping can be reached again along another path and its stepCount lowered.
			visitedFMs.addElement(this);
				
			// fieldStandard must be non-null on every mapping reached.
			if(this.fieldStandard.equals(fieldStandard)) {
				if(foundFMs.contains(this)) {
					// Found again along a shorter path, so the smaller count is kept.
					if(count < stepCount)
						stepCount = count;
				} else {
					stepCount = count;
					foundFMs.addElement(this);
				}
			} else if(count == 0
					|| this.fieldStandard.isMappingStandard()) {
				if(fieldMappings == null)
					fieldMappings = new Vector();
				
				FieldMapping fieldMapping = null;
				
				for(int i = 0; i < fieldMappings.size(); i++) {
					fieldMapping = (FieldMapping)fieldMappings.elementAt(i);
					
					// Skips mappings already on the current path, which stops cycles.
					if(visitedFMs.lastIndexOf(fieldMapping) < 0)
						fieldMapping.findFieldMappings(fieldStandard, visitedFMs, foundFMs, count + 1);
				}
			}
			
			// Removes this mapping's own path entry so sibling branches may revisit it.
			int lastIndex = visitedFMs.lastIndexOf(this);
			
			if(lastIndex > -1)
				visitedFMs.removeElementAt(lastIndex);
		}
		
		
		
		public FieldMapping getTranslatedFieldMapping(FieldStandard fieldStandard)
		{
			// Returns this when already in the target standard, else the first of the nearest
			// mappings, or null if none is reachable.
			if(this.fieldStandard.equals(fieldStandard))
				return this;
			
			FieldMapping translatedFM = null;
			Vector fms = getFieldMappings(fieldStandard);
			
			if(fms.size() > 0)
				translatedFM = (FieldMapping)fms.firstElement();
			
			return translatedFM;
		}
		
		
		
		
	/* Debugging Methods *****************************************************/
	
		// Debugging routine
		public void showData()
		{
			debugOut("[" + fieldStandardName + ", " + fieldID + ", " + fieldDisplayName + "].");
			debugOut("Has " + getFinalFields().size() + " final field(s).");

			Field field = null;
			
			for(int i = 0; i < getFinalFields().size(); i++) {
				field = (Field)getFinalFields().elementAt(i);
				debugOut("\tFinal field " + i + ": [" + field.fieldID + ", " + field.fieldName + "]");
			}

			// Lists the outgoing links, printing each one's standard, ID and display name.
			debugOut("References " + fieldMappings.size() + " ->");
			
			FieldMapping fieldMapping = null;
			
			for(int i = 0; i < fieldMappings.size(); i++) {
				fieldMapping = (FieldMapping)fieldMappings.elementAt(i);
				
				debugOut("\t" + i + ": [" + fieldMapping.fieldStandardName + ", " + fieldMapping.fieldID + ", " + fieldMapping + "]");
			}
		}
		
		


	/* Interface Methods and Inner Classes ***********************************/

		/** Compares this FieldMapping with the specified object for ordering.
		 *	@returns a negative number, zero, or a positive number depending on whether this
		 *				FieldMapping sorts before, equal to, or after the Object.
		 */
		public int compareTo(Object object)
		{
			// A non-FieldMapping argument throws ClassCastException.
			FieldMapping fieldMapping = ((FieldMapping)object);
			
			// Equal display orders fall back to comparing display names.
			if(this.getDisplayOrder() == fieldMapping.getDisplayOrder())
				return InsightUtilities.compareStrings(this.getDisplayName(), fieldMapping.getDisplayName());
			
			// Lower display order sorts first, e.g. 3 against 5 gives -2.
			return (this.getDisplayOrder() - fieldMapping.getDisplayOrder());
		}



	/* Display Methods *******************************************************/

		public String display()
		{
			return "[" + fieldStandardName + ", " + fieldID + ", " + fieldDisplayName + "]";
		}

		public String toString()
		{
			// Only the display name; display() adds the standard name and ID.
			return fieldDisplayName;
		}
}
