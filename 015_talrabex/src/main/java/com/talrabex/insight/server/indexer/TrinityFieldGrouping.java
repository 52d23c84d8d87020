package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.StringCriterionValue;

import java.util.Collections;
import java.util.Vector;

public class TrinityFieldGrouping
{

	public static final int SINGLE_GROUPING		= 1;
	public static final int MULTIPLE_GROUPING_1	= 2;
	public static final int MULTIPLE_GROUPING_2	= 3;
	public static final int MULTIPLE_GROUPING_3	= 4;

	protected int fieldGroupID = -1;
	protected String fieldGroupDisplayName = "";
	protected int fieldGroupType = SINGLE_GROUPING;
	protected Vector fields = new Vector();

	public TrinityFieldGrouping(int fieldGroupID, String fieldGroupDisplayName, int fieldGroupType)
	{
		this.fieldGroupID = fieldGroupID;
		this.fieldGroupDisplayName = fieldGroupDisplayName;
		this.fieldGroupType = fieldGroupType;

		if(this.fieldGroupType < SINGLE_GROUPING || this.fieldGroupType > MULTIPLE_GROUPING_3)
		{
			//if not valid grouping, force to single grouping
			this.fieldGroupType = SINGLE_GROUPING;
		}
	}

	public int getFieldGroupID() { return fieldGroupID; }


	public void addFieldData(TrinityField field, String grouping, String value)
	{
		//see if field with the passed in field ID is already created
		TrinityField addField = field;
		int index = fields.indexOf(addField);

		if(index > -1)
		{
			//already exists.  save reference to existing one
			addField = (TrinityField)fields.elementAt(index);
		}
		else
		{
			//add new field
			fields.addElement(addField);
		}

		addField.addValue(grouping, value);
	}

	public Vector getFormattedFieldData()
	{
		//sort the fields
		Collections.sort(fields);

		//get the formatted fields by their grouping type
		Vector retVal = new Vector();
		TrinityField tField = null;

		//SINGLE_GROUPING ROUTINE
		if(fieldGroupType == SINGLE_GROUPING)
		{
			//work with the tfields
			TrinityValueGrouping[] tVals = null;
			for(int i = 0; i < fields.size(); i++)
			{
				tField = (TrinityField)fields.elementAt(i);
				tVals = tField.getValues();

				//add the field value(s) according to the field's delimiter type
				if(tField.getDelimiterType() == 1)
				{
					for(int j = 0; j < tVals.length; j++)
						retVal.addElement(new FieldValue(tField.getFieldID(), tField.getDisplayName(), tVals[j].getValue(), false));
				}
				else if(tField.getDelimiterType() == 2)
				{
					//preppend "- " to each of the values, leaving the stored values as they are.
					String[] prefixedVals = new String[tVals.length];
					for(int j = 0; j < tVals.length; j++)
						prefixedVals[j] = "- " + tVals[j].getValue();

					retVal.addElement(new FieldValue(tField.getFieldID(), tField.getDisplayName(), delimitString(prefixedVals, "\n"), false));
				}
				else if(tField.getDelimiterType() == 3)
				{
					retVal.addElement(new FieldValue(tField.getFieldID(), tField.getDisplayName(), delimitString(tVals, ", "), false));
				}
				else if(tField.getDelimiterType() == 4)
				{
					retVal.addElement(new FieldValue(tField.getFieldID(), tField.getDisplayName(), delimitString(tVals, "; "), false));
				}
			}
		}
		else if(fieldGroupType == MULTIPLE_GROUPING_1)//display each field on its own line
		{
			Vector groups[] = splitValuesByGrouping(fields);

			for(int i = 0; i < groups.length; i++)
			{
				for(int j = 0; j < groups[i].size(); j++)
				{
					Object[] info = (Object[])groups[i].elementAt(j);
					retVal.addElement(new FieldValue(((TrinityField)info[0]).getFieldID(), ((TrinityField)info[0]).getDisplayName(), (String)info[1], false));
				}
			}
		}
		else if(fieldGroupType == MULTIPLE_GROUPING_2)
		{
			Vector groups[] = splitValuesByGrouping(fields);
			String[] vals = null;

			for(int i = 0; i < groups.length; i++)
			{
				vals = new String[groups[i].size()];
				for(int j = 0; j < groups[i].size(); j++)
					vals[j] = (String)((Object[])groups[i].elementAt(j))[1];

				retVal.addElement(new FieldValue(-1, fieldGroupDisplayName, delimitString(vals, "\n"), true));
			}
		}
		else if(fieldGroupType == MULTIPLE_GROUPING_3)
		{
			Vector groups[] = splitValuesByGrouping(fields);

			//see if there is anything to add before adding the grouping header.
			if(groups.length > 0)
			{

				FieldValue fv = new FieldValue(-1, fieldGroupDisplayName, " ", true);
				fv.isFieldGroupHeader = true;
				retVal.addElement(fv);

				for(int i = 0; i < groups.length; i++)
				{
					for(int j = 0; j < groups[i].size(); j++)
					{
						Object[] info = (Object[])groups[i].elementAt(j);
						fv = new FieldValue(((TrinityField)info[0]).getFieldID(), ((TrinityField)info[0]).getDisplayName(), (String)info[1], false);
						fv.dividerType = 1;
						retVal.addElement(fv);
					}
				}

			}
		}
		else//process as single string grouping - one value per line within the field.
		{
			//work with the tfields
			TrinityValueGrouping[] tVals = null;
			for(int i = 0; i < fields.size(); i++)
			{
				tField = (TrinityField)fields.elementAt(i);
				tVals = tField.getValues();
				for(int j = 0; j < tVals.length; j++)
					retVal.addElement(new FieldValue(tField.getFieldID(), tField.getDisplayName(), tVals[j].getValue(), false));
			}
		}
		return retVal;
	}

	protected String pluralize(String str, int num) { return (num == 1) ? str : (str + "s"); }

	/**
	 *  @param		fields - field list with real values
	 *  @returns	valueData - a vector with index of array with element 0 = TrinityField and element 1 = String of TrinityValueGrouping by TrinityValueGrouping value.
	**/
	public static Vector[] splitValuesByGrouping(Vector fields)
	{
		TrinityField tField = null;
		Vector valueData[] = null;
		String grouping = null;
		Vector valList = null;

		//get the vector of groupings for the field fields
		Vector groups = getGroupingList(fields);
		valueData = new Vector[groups.size()];

		//init the value list for each grouping found.
		for(int i = 0; i < groups.size(); i++)
		{
			grouping = (String)groups.elementAt(i);

			//init this group's valueData information
			valueData[i] = new Vector(1);

			//iterate through the fields, collecting their values for this grouping
			for(int j = 0; j < fields.size(); j++)
			{
				tField = (TrinityField)fields.elementAt(j);

				//get the values for the passed in grouping name
				valList = tField.getValuesByGrouping(grouping);

				for(int k = 0; k < valList.size(); k++)
					valueData[i].addElement(new Object[] {tField, valList.elementAt(k)});
			}
		}

		return valueData;
	}

	public static Vector getGroupingList(Vector fields)
	{
		TrinityValueGrouping[] tvals = null;
		TrinityField tField = null;
		StringCriterionValue scv = null;
		Vector groups = new Vector(1);

		//get the list of unique groups used for the fields
		for(int i = 0; fields != null && i < fields.size(); i++)
		{
			tField = (TrinityField)fields.elementAt(i);
			tvals = tField.getValues();
			for(int j = 0; tvals != null && j < tvals.length; j++)
			{
				scv = new StringCriterionValue(tvals[j].getGrouping());
				if(!groups.contains(scv))
					groups.addElement(scv);
			}
		}

		Collections.sort(groups);
		//convert StringCriterionValue into string
		for(int i = 0; i < groups.size(); i++) groups.setElementAt(((StringCriterionValue)groups.elementAt(i)).toString(), i);
		return groups;
	}

	public static String delimitString(Object[] str, String delim)
	{
		String retVal = "";

		if(str != null)
		{
			for(int i = 0; i < str.length; i++)
			{
				retVal += (retVal.length() > 0 ?  delim : "") + str[i].toString();
			}
		}

		return retVal;
	}

	public static void debugOut(String msg) { debugOut(msg, 3); }
	public static void debugOut(String msg, int lvl) { Debug.debugOut("TrinityFieldGrouping: " + msg, lvl); }
}
