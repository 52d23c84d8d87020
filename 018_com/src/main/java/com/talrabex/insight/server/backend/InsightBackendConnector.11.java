package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.links.LinkCodeGenerator;
import java.math.BigDecimal;
import java.util.Vector;

/**
 * Builds SQL fragments for field selection, ordering, search conditions and link-code
 * restrictions. It also reads field definitions from the Fields table.
 */
public class InsightBackendConnector implements InsightBackend
{
	/**
	 * The name of the table that contains the field listing.
	 */
	public String IG_TABLE_FIELDS = "Fields";

	/**
	 * An array of strings that contain field names which need to be sorted on as the data is returned.
	 */
	protected String[] sortFields = new String[1];

	/**
	 * Indicates whether we can use the DISTINCT keyword in SQL queries
	 */
	protected boolean useDistinctKeyword = true;

	/**
	 * The symbol which is used for the wildcard in SQL LIKE statements
	 */
	protected String STRING_WILDCARD_SYMBOL = "%";

	/**
	 * Creates a string which can be appended to the "SELECT" portion of an SQL
	 * query.  Null, empty and repeated field names are skipped; each remaining
	 * name is converted with convertFieldName() and the results are joined with ", ".
	 * @param fieldNames An array of field names which need to be retrieved at a minimum
	 * @returns A String which contains the comma-separated select list
	 */
	protected String createFieldSelectList(String[] fieldNames)
	{
		boolean addThisField;
		String ret = "";
		int count = 0;

		// A null array throws NullPointerException. An array holding only null or empty names
		// yields "". For example, {"A", null, "A", "B"} gives convertFieldName("A") + ", " +
		// convertFieldName("B").
		for (int i = 0; i < fieldNames.length; i++)
		{
			addThisField = (fieldNames[i] != null) && (fieldNames[i].length() > 0);
			if (addThisField)
			{
				//check to make sure we aren't repeating fields
				for (int uniqueCheck = 0; uniqueCheck < i; uniqueCheck++)
				{
					if ((fieldNames[uniqueCheck] != null) && fieldNames[i].equals(fieldNames[uniqueCheck]))
					{
						addThisField = false;
						break;
					}
				}

				if (addThisField)
				{
					if (ret.length() > 0)
						ret += ", ";
					ret += convertFieldName(fieldNames[i]);
					count++;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns a string that can be used as the second half of an SQL statement's 'order by' clause.
	 * Null, empty and repeated field names are skipped; each remaining name is converted with
	 * convertSortField().
	 * @param sortFields An array which contains strings with the fieldnames which need to be specifically sorted on.
	 * @returns a String which is the list of fields which the returned data needs to be sorted on (without the 'order by' key phrase).
	 */
	protected String createOrderBy(String[] sortFields)
	{
		boolean addThisField;
		String ret = new String();
		int count = 0;

		for (int i = 0; i < sortFields.length; i++)
		{
			addThisField = (sortFields[i] != null) && (sortFields[i].length() > 0);
			if (addThisField)
			{
				//check to make sure we aren't repeating fields
				for (int uniqueCheck = 0; uniqueCheck < i; uniqueCheck++)
				{
					// Duplicate handling matches createFieldSelectList: the first occurrence is
					// kept and input order is preserved.
					if ((sortFields[uniqueCheck] != null) && (sortFields[i].equals(sortFields[uniqueCheck])))
					{
						addThisField = false;
						break;
					}
				}

				if (addThisField)
				{
					if (count > 0)
						ret += ", ";
					ret += convertSortField(sortFields[i]);
					count++;
				}
			}
		}
		return ret;
	}

	/**
	 * Creates an SQL clause based on data passed into the method
	 * @param fieldName The name of the field the clause applies to
	 * @param fieldType The number of the field type
	 * @param relationship The relationship code that the part of the statement will be using (=, LIKE, &gt;, ...); 0 yields an empty clause
	 * @param searchValue The string which contains the search criteria for which we are searching.
	 * @param useLowerOnSearchValue Whether string search values are wrapped in LOWER()
	 * @returns String the SQL clause
	 */
	public String createEquivalenceRelationshipClause(String fieldName, int fieldType, int relationship, String searchValue, boolean useLowerOnSearchValue)
	{
		String toReturn = "";

		// Relationship 0 returns an empty string and no clause at all.
		if (relationship != 0)
		{
			// A null fieldName makes this StringBuffer constructor throw NullPointerException.
			StringBuffer buffer = new StringBuffer(fieldName);

			// Relationship codes map to operators. 1 is equality, 2 is contains, 3 is starts-with,
			// 4 is ends-with, 5 to 8 are >, <, >= and <=, 9 is does-not-contain and 10 is
			// not-equal. 11 and 12 both ignore the search value and the field type.
			switch (relationship)
			{
				case 1:
					// fieldType 1 is the only type that can take LOWER(). fieldType 3 is always
					// compared as a quoted string, and every other type goes through
					// numericValueForQuery.
					if (fieldType == 1)
					{
						if (useLowerOnSearchValue)
							buffer.append(" LIKE LOWER(" + prepStringForQuery(searchValue, false) + ")");
						else
							buffer.append(" LIKE " + prepStringForQuery(searchValue, false));
					}
					else if (fieldType == 3)
						buffer.append(" LIKE " + prepStringForQuery(searchValue, false));
					else
						buffer.append(" = " + numericValueForQuery(searchValue));
					break;
				case 2:
					if (fieldType != 2)
					{
						// The wildcard symbols are joined to the raw value before it is passed to
						// prepStringForQuery. With the default "%", contains on "ab" is handed
						// over as "%ab%", starts-with as "ab%" and ends-with as "%ab".
						if (useLowerOnSearchValue)
							buffer.append(" LIKE LOWER(" + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue + STRING_WILDCARD_SYMBOL, false) + ")");
						else
							buffer.append(" LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue + STRING_WILDCARD_SYMBOL, false));
					}
					else
					{
						// For fieldType 2 this flag, not the field type alone, decides between a
						// LIKE pattern and an exact numeric comparison. With the flag off, a null
						// or empty value turns into IS NOT NULL instead of a comparison.
						if (useDistinctKeyword)
							buffer.append(" LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue + STRING_WILDCARD_SYMBOL, false));
						else
						{
							if ((searchValue == null) || searchValue.equals(""))
								buffer.append(" IS NOT NULL");
							else
								buffer.append(" = " + numericValueForQuery(searchValue));
						}
					}
					break;
				case 3:
					if (fieldType != 2)
					{
						if (useLowerOnSearchValue)
							buffer.append(" LIKE LOWER(" + prepStringForQuery(searchValue + STRING_WILDCARD_SYMBOL, false) + ")");
						else
							buffer.append(" LIKE " + prepStringForQuery(searchValue + STRING_WILDCARD_SYMBOL, false));
					}
					else
					{
						if (useDistinctKeyword)
							buffer.append(" LIKE " + prepStringForQuery(searchValue + STRING_WILDCARD_SYMBOL, false));
						else
						{
							if ((searchValue == null) || searchValue.equals(""))
								buffer.append(" IS NOT NULL");
							else
								buffer.append(" = " + numericValueForQuery(searchValue));
						}
					}
					break;
				case 4:
					if (fieldType != 2)
					{
						if (useLowerOnSearchValue)
							buffer.append(" LIKE LOWER(" + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue, false) + ")");
						else
							buffer.append(" LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue, false));
					}
					else
					{
						if (useDistinctKeyword)
							buffer.append(" LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue, false));
						else
						{
							if ((searchValue == null) || searchValue.equals(""))
								buffer.append(" IS NOT NULL");
							else
								buffer.append(" = " + numericValueForQuery(searchValue));
						}
					}
					break;
				case 5:
					if (fieldType == 1)
					{
						if (useLowerOnSearchValue)
							buffer.append(" > LOWER(" + prepStringForQuery(searchValue, false) + ")");
						else
							buffer.append(" > " + prepStringForQuery(searchValue, false));
					}
					else if (fieldType == 3)
						buffer.append(" > " + prepStringForQuery(searchValue, false));
					else
						buffer.append(" > " + numericValueForQuery(searchValue));
					break;
				case 6:
					if (fieldType == 1)
					{
						if (useLowerOnSearchValue)
							buffer.append(" < LOWER(" + prepStringForQuery(searchValue, false) + ")");
						else
							buffer.append(" < " + prepStringForQuery(searchValue, false));
					}
					else if (fieldType == 3)
						buffer.append(" < " + prepStringForQuery(searchValue, false));
					else
						buffer.append(" < " + numericValueForQuery(searchValue));
					break;
				case 7:
					if (fieldType == 1)
					{
						if (useLowerOnSearchValue)
							buffer.append(" >= LOWER(" + prepStringForQuery(searchValue, false) + ")");
						else
							buffer.append(" >= " + prepStringForQuery(searchValue, false));
					}
					else if (fieldType == 3)
						buffer.append(" >= " + prepStringForQuery(searchValue, false));
					else
						buffer.append(" >= " + numericValueForQuery(searchValue));
					break;
				case 8:
					if (fieldType == 1)
					{
						if (useLowerOnSearchValue)
							buffer.append(" <= LOWER(" + prepStringForQuery(searchValue, false) + ")");
						else
							buffer.append(" <= " + prepStringForQuery(searchValue, false));
					}
					else if (fieldType == 3)
						buffer.append(" <= " + prepStringForQuery(searchValue, false));
					else
						buffer.append(" <= " + numericValueForQuery(searchValue));
					break;
				case 9:
					if (fieldType != 2)
					{
						if (useLowerOnSearchValue)
							buffer.append(" NOT LIKE LOWER(" + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue + STRING_WILDCARD_SYMBOL, false) + ")");
						else
							buffer.append(" NOT LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue + STRING_WILDCARD_SYMBOL, false));
					}
					else
					{
						if (useDistinctKeyword)
							buffer.append(" NOT LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue + STRING_WILDCARD_SYMBOL, false));
						else
						{
							// The negated match mirrors case 2, so an empty numeric value here
							// gives IS NULL.
							if ((searchValue == null) || searchValue.equals(""))
								buffer.append(" IS NULL");
							else
								buffer.append(" <> " + numericValueForQuery(searchValue));
						}
					}
					break;
				case 10:
					if (fieldType == 1)
					{
						if (useLowerOnSearchValue)
							buffer.append(" NOT LIKE LOWER(" + prepStringForQuery(searchValue, false) + ")");
						else
							buffer.append(" NOT LIKE " + prepStringForQuery(searchValue, false));
					}
					else if (fieldType == 3)
						buffer.append(" NOT LIKE " + prepStringForQuery(searchValue, false));
					else
					{
						if ((searchValue == null) || searchValue.equals(""))
							buffer.append(" IS NOT NULL");
						else
							buffer.append(" <> " + numericValueForQuery(searchValue));
					}
					break;
				case 11:
					buffer.append(" IS NOT NULL");
					break;
				case 12:
					buffer.append(" IS NOT NULL");
					break;
			}

			if (buffer.length() > 0)
				toReturn = "(" + buffer.toString() + ")";
		}

		return toReturn;
	}

	/**
	 * A value that BigDecimal can parse is written trimmed and without quotes, so " 12.5 " becomes
	 * 12.5 and "1E3" stays 1E3. Any other text goes through prepStringForQuery instead of being
	 * written as it is. A null value yields the four letters null.
	 */
	private String numericValueForQuery(String searchValue)
	{
		// String.valueOf on a null reference returns "null", so the clause ends in the SQL word
		// null rather than a quoted string.
		if (searchValue == null)
			return String.valueOf(searchValue);
		try
		{
			new BigDecimal(searchValue.trim());
			return searchValue.trim();
		}
		catch (NumberFormatException exc)
		{
			return prepStringForQuery(searchValue, false);
		}
	}

	/**
	 * Creates a clause that restricts rows to the link codes which
	 * {@link LinkCodeGenerator#getLinkCodes(CollectionKey, String, String, Vector)} returns
	 * for the given collection, client addresses and user groups.
	 */
	public String createLinkCodeClause(CollectionKey key, String clientIP, String localClientIP, Vector userGroupShells)
	{
		return createLinkCodeClause(LinkCodeGenerator.getLinkCodes(key, clientIP, localClientIP, userGroupShells));
	}

	/**
	 * Returns an empty string when linkCodes is null or empty. Otherwise each code is quoted and
	 * the list is wrapped, so {"A", "B"} gives (LinkCode IN (<A>, <B>)), where <x> is
	 * prepStringForQuery(x). Every element must be a String, or the cast throws
	 * ClassCastException.
	 */
	public String createLinkCodeClause(Vector linkCodes)
	{
		String toReturn = "";
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; (linkCodes != null) && (i < linkCodes.size()); i++)
		{
			if (buffer.length() > 0)
				buffer.append(", ");
			buffer.append(prepStringForQuery((String)linkCodes.elementAt(i)));
		}

		if (buffer.length() > 0)
			toReturn = "(LinkCode IN (" + buffer.toString() + "))";

		return toReturn;
	}

	@Override
	public Field[] getFieldList()
	{
		DatabaseConnector databaseConnector = getDatabaseConnector();
		Field[] toReturn = new Field[0];

		try
		{
			debugOut("in getFieldList().");
			databaseConnector.setQuery("SELECT " + IG_TABLE_FIELDS + ".*" +
										" FROM "  + IG_TABLE_FIELDS +
										" WHERE (NOT "  + IG_TABLE_FIELDS + ".FieldType = 0)" +
										" ORDER BY "  + IG_TABLE_FIELDS + ".DisplayOrder");

			databaseConnector.runQuery();

			Vector fieldList = new Vector();
			Field field = null;

			// The three field-list methods map rows identically, so a change to one mapping must
			// be made in all three. Only the WHERE filter differs between them.
			for (int i=0; databaseConnector.more(); databaseConnector.next(), i++)
			{
				field = new Field();
				field.fieldID				= databaseConnector.getIntegerFieldByName("FieldId");
				field.fieldName				= databaseConnector.getFieldByName("FieldName");
				field.fieldDisplayName		= field.fieldName;
				field.fieldDisplayOrder		= databaseConnector.getIntegerField("DisplayOrder");
				field.fieldGroupID			= databaseConnector.getIntegerField("FieldGroupID");
				field.tableName				= databaseConnector.getFieldByName("TableName");
				field.stringType			= databaseConnector.getIntegerFieldByName("LongString");
				field.pickable				= (databaseConnector.getIntegerFieldByName("SearchPick") == 1);
				field.vocabulary			= (databaseConnector.getIntegerFieldByName("VocabField") == 1);
				field.multiValue			= (databaseConnector.getIntegerFieldByName("MultiValue") == 1);

				// IsDate, Indexed and HierarchyName are read inside their own try blocks. If such
				// a column cannot be read, the Field keeps its default and the row is still
				// returned.
				try { field.date = (databaseConnector.getIntegerFieldByName("IsDate") == 1); } catch (Exception exc) {}

				// Integer.parseInt also throws NumberFormatException on null, so both a missing
				// value and a non-numeric value become fieldType 0.
				try { field.fieldType = Integer.parseInt(databaseConnector.getFieldByName("FieldType")); }
				catch (NumberFormatException e) { field.fieldType = 0; }

				try { field.keywordSearchable = (databaseConnector.getIntegerFieldByName("Indexed") == 1); } catch (Exception exc) {}
				try { field.hierarchyMode = databaseConnector.getIntegerFieldByName("Lexicon"); } catch (Exception exc) {}
				try { field.hierarchyMode = databaseConnector.getIntegerFieldByName("HierarchyMode"); }
				catch (Exception exc) { field.hierarchyMode = Field.HIERARCHY_MODE_NONE; }

				if (field.hierarchyMode > Field.HIERARCHY_MODE_NONE)
				{
					try { field.hierarchyName = databaseConnector.getFieldByName("HierarchyName"); } catch (Exception exc) {}
				}

				// After this step hierarchyName is never null, including when no hierarchy mode is
				// set.
				if (field.hierarchyName == null)
					field.hierarchyName = "";

				fieldList.addElement(field);

				// The index is padded to two digits for indices below 10, so row 7 is logged as
				// 07.
				if (i < 10)
					debugOut("0" + i + " " + field);
				else
					debugOut(i + " " + field);
			}

			toReturn = new Field[fieldList.size()];
			fieldList.copyInto(toReturn);
		}

		catch (Exception exc)
		{
			debugOut("Exception in getFieldList():\n" + InsightUtilities.getStackTrace(exc));
			toReturn = new Field[0];
		}

		// This close runs after both the normal path and the caught-exception path. It sits
		// outside a finally block, though, so an Error thrown above skips it.
		databaseConnector.close();
		return toReturn;
	}

	@Override
	public Field[] getSearchableFieldList(Integer uniqueCollectionID)
	{
		DatabaseConnector databaseConnector = getDatabaseConnector();
		Field[] toReturn = new Field[0];

		try
		{
			debugOut("in getSearchableFieldList().");
			databaseConnector.setQuery("SELECT " + IG_TABLE_FIELDS + ".*" +
										" FROM "  + IG_TABLE_FIELDS +
										" WHERE ((DataFieldSearchable = 1) AND (NOT "  + IG_TABLE_FIELDS + ".FieldType = 0))" +
										" ORDER BY "  + IG_TABLE_FIELDS + ".DisplayOrder");

			databaseConnector.runQuery();

			Vector fieldList = new Vector();
			Field field = null;

			for (int i=0; databaseConnector.more(); databaseConnector.next(), i++)
			{
				field = new Field();
				field.fieldID				= databaseConnector.getIntegerFieldByName("FieldId");
				field.fieldName				= databaseConnector.getFieldByName("FieldName");
				field.fieldDisplayName		= field.fieldName;
				field.fieldDisplayOrder		= databaseConnector.getIntegerField("DisplayOrder");
				field.fieldGroupID			= databaseConnector.getIntegerField("FieldGroupID");
				field.tableName				= databaseConnector.getFieldByName("TableName");
				field.stringType			= databaseConnector.getIntegerFieldByName("LongString");
				field.pickable				= (databaseConnector.getIntegerFieldByName("SearchPick") == 1);
				field.vocabulary			= (databaseConnector.getIntegerFieldByName("VocabField") == 1);
				field.multiValue			= (databaseConnector.getIntegerFieldByName("MultiValue") == 1);

				try { field.date = (databaseConnector.getIntegerFieldByName("IsDate") == 1); } catch (Exception exc) {}

				try { field.fieldType = Integer.parseInt(databaseConnector.getFieldByName("FieldType")); }
				catch (NumberFormatException e) { field.fieldType = 0; }

				try { field.keywordSearchable = (databaseConnector.getIntegerFieldByName("Indexed") == 1); } catch (Exception exc) {}
				try { field.hierarchyMode = databaseConnector.getIntegerFieldByName("Lexicon"); } catch (Exception exc) {}
				try { field.hierarchyMode = databaseConnector.getIntegerFieldByName("HierarchyMode"); }
				catch (Exception exc) { field.hierarchyMode = Field.HIERARCHY_MODE_NONE; }

				if (field.hierarchyMode > Field.HIERARCHY_MODE_NONE)
				{
					try { field.hierarchyName = databaseConnector.getFieldByName("HierarchyName"); } catch (Exception exc) {}
				}

				if (field.hierarchyName == null)
					field.hierarchyName = "";

				fieldList.addElement(field);

				if (i < 10)
					debugOut("0" + i + " " + field);
				else
					debugOut(i + " " + field);
			}

			toReturn = new Field[fieldList.size()];
			fieldList.copyInto(toReturn);
		}

		catch (Exception exc)
		{
			debugOut("Exception in getSearchableFieldList():\n" + InsightUtilities.getStackTrace(exc));
			toReturn = new Field[0];
		}

		databaseConnector.close();
		return toReturn;
	}

	public Field[] getPickableFieldList()
	{
		DatabaseConnector databaseConnector = getDatabaseConnector();
		Field[] toReturn = new Field[0];

		try
		{
			debugOut("in getPickableFieldList().");
			databaseConnector.setQuery("SELECT " + IG_TABLE_FIELDS + ".*" +
										" FROM "  + IG_TABLE_FIELDS +
										" WHERE (SearchPick = 1)" +
										" ORDER BY "  + IG_TABLE_FIELDS + ".DisplayOrder");

			databaseConnector.runQuery();

			Vector fieldList = new Vector();
			Field field = null;

			for (int i=0; databaseConnector.more(); databaseConnector.next(), i++)
			{
				field = new Field();
				field.fieldID				= databaseConnector.getIntegerFieldByName("FieldId");
				field.fieldName				= databaseConnector.getFieldByName("FieldName");
				field.fieldDisplayName		= field.fieldName;
				field.fieldDisplayOrder		= databaseConnector.getIntegerField("DisplayOrder");
				field.fieldGroupID			= databaseConnector.getIntegerField("FieldGroupID");
				field.tableName				= databaseConnector.getFieldByName("TableName");
				field.stringType			= databaseConnector.getIntegerFieldByName("LongString");
				field.pickable				= (databaseConnector.getIntegerFieldByName("SearchPick") == 1);
				field.vocabulary			= (databaseConnector.getIntegerFieldByName("VocabField") == 1);
				field.multiValue			= (databaseConnector.getIntegerFieldByName("MultiValue") == 1);

				try { field.date = (databaseConnector.getIntegerFieldByName("IsDate") == 1); } catch (Exception exc) {}

				try { field.fieldType = Integer.parseInt(databaseConnector.getFieldByName("FieldType")); }
				catch (NumberFormatException e) { field.fieldType = 0; }

				try { field.keywordSearchable = (databaseConnector.getIntegerFieldByName("Indexed") == 1); } catch (Exception exc) {}
				try { field.hierarchyMode = databaseConnector.getIntegerFieldByName("Lexicon"); } catch (Exception exc) {}
				try { field.hierarchyMode = databaseConnector.getIntegerFieldByName("HierarchyMode"); }
				catch (Exception exc) { field.hierarchyMode = Field.HIERARCHY_MODE_NONE; }

				if (field.hierarchyMode > Field.HIERARCHY_MODE_NONE)
				{
					try { field.hierarchyName = databaseConnector.getFieldByName("HierarchyName"); } catch (Exception exc) {}
				}

				if (field.hierarchyName == null)
					field.hierarchyName = "";

				fieldList.addElement(field);

				if (i < 10)
					debugOut("0" + i + " " + field);
				else
					debugOut(i + " " + field);
			}

			toReturn = new Field[fieldList.size()];
			fieldList.copyInto(toReturn);
		}

		catch (Exception exc)
		{
			debugOut("Exception in getPickableFieldList():\n" + InsightUtilities.getStackTrace(exc));
			toReturn = new Field[0];
		}

		databaseConnector.close();
		return toReturn;
	}

}
