package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.links.LinkCodeGenerator;
import java.math.BigDecimal;
import java.util.Vector;

/**
 * InsightBackendConnector builds SQL clauses for queries and reads
 * field definitions from the fields table through a DatabaseConnector.
 */
public class InsightBackendConnector
	implements InsightBackend
	{
	/**
	 * The name of the table containing the field information
	 */
	public String IG_TABLE_FIELDS = "Fields";
	
	/**
	 * Not read or written by any code in this class.
	 */
	protected String[] fields;
	
	/**
	 * When set, wildcard comparisons on integer fields use LIKE
	 */
	protected boolean useDistinctKeyword = true;
	
	/**
	 * String Wildcard Symbol
	 */
	protected String STRING_WILDCARD_SYMBOL = "%";	
	
	
	
	
	/**
	 * Returns the sort fields as a comma separated list, skipping empty
	 * and repeated entries
	 */
	protected String createOrderBy(String [] sortFields)
		{
		String outStr = new String();
		int orderFieldCount = 0;
		
		for (int c = 0; c < sortFields.length; c++)
			{
			boolean addField = (sortFields[c] != null && sortFields[c].length() > 0);
			
			// make sure no field names are included twice in the list
			if (addField == true)
				{
				// Each entry is compared only with the entries before it, so the first occurrence
				// keeps its place. For example {"A", "", "A", "B"} gives convert(A), convert(B).
				for (int d = 0; d < c; d++)
					if (sortFields[d] != null)
						if (sortFields[c].equals(sortFields[d]))
							{
							addField = false;
							break;
							}
				}
			//end of check for double-entered field names
				
			if (addField)
				{
				// The separator depends on how many fields were added, not on the loop index.
				// Skipped leading entries therefore never leave a leading comma. An empty or
				// all-blank array returns an empty string.
				if (orderFieldCount > 0)
					outStr += ", ";

				outStr += convertSortField(sortFields[c]);
				orderFieldCount++;
				}
			}
		
		return outStr;
		}
	
	
	/**
	 * Returns the value as a numeric literal when it is a number, otherwise
	 * as a quoted string literal
	 */
	private String prepNumberForQuery(String value)
		{
		// A null value becomes the bare SQL word null, so the comparisons built from it read like
		// "= null".
		if (value == null)
			return "null";
		
		String trimmed = value.trim();
		try
			{
			// BigDecimal only checks that the trimmed text is a number. The trimmed text itself is
			// returned, so " 42 " becomes 42 and "1.5E3" is passed through as written. Text that
			// does not parse is quoted as a string from the original, untrimmed value.
			new BigDecimal(trimmed);
			return trimmed;
			}
		catch (NumberFormatException nfe)
			{
			return prepStringForQuery(value, false);
			}
		}
	

	
	/**
	 * Modifies a clean equivalence relationship clause to include wildcards 
	 * if desired
	 * <P>Assumed Database Table Structure:N/A
	 * @param fieldName String containing the fieldname
	 * @param dataType int identifying the data type
	 * @param operatorType int identifying the operator (0 means none)
	 * @param fieldValue String containing the field value
	 * @param ignoreCase boolean indicating the value is wrapped in LOWER()
	 * @return string containing the generated relationship clause
	 */	
	public String createEquivalenceRelationshipClause(
					String fieldName, int dataType, int operatorType, 
						String fieldValue, boolean ignoreCase)
		{
		String functionCall = "";		
		String outStr = "";
		
		if (operatorType != 0)
			{
			// fieldName must be non-null whenever operatorType is non-zero. StringBuffer throws
			// NullPointerException on null.
			String fieldLHS = new StringBuffer(fieldName).toString();
			String fieldRHS = "";

			switch (operatorType)
				{
				case 1: // equals
					if (dataType == 1)
						{
						// LOWER wraps only the value side; the field name is left as given. For
						// example, field Title, dataType 1, value Abc and ignoreCase give (Title
						// LIKE LOWER(<quoted Abc>)).
						if(ignoreCase == true)
							{
							functionCall = "LOWER";
							fieldRHS = new StringBuffer()
											.append(functionCall)
											.append("(").append(prepStringForQuery(fieldValue, false))
											.append(")").toString();
							fieldLHS += new StringBuffer(" LIKE ").append(fieldRHS).toString();						
							}
						else
							{
							fieldRHS = new StringBuffer(prepStringForQuery(fieldValue, false)).toString();
							fieldLHS += new StringBuffer(" LIKE ").append(fieldRHS).toString();						
							}
						}
					else if (dataType == 3)
						{
						// dataType 3 is never lowered, whatever ignoreCase says.
						boolean ignoreCase2 = false;
						fieldRHS = new StringBuffer(prepStringForQuery(fieldValue, ignoreCase2)).toString();
						fieldLHS += new StringBuffer(" LIKE ").append(fieldRHS).toString();
						}
					else
						fieldLHS += new StringBuffer(" = ").append(prepNumberForQuery(fieldValue)).toString();
					break;

				case 2: // contains
					if (dataType != 2)
						{
						if(ignoreCase == true)
							{
							functionCall = "LOWER";
							fieldRHS = new StringBuffer()
											.append(functionCall)
											.append("(").append(prepStringForQuery(new StringBuffer(STRING_WILDCARD_SYMBOL)
																		.append(fieldValue).append(STRING_WILDCARD_SYMBOL)
																		.toString(), false)).append(")").toString();
							fieldLHS += new StringBuffer(" LIKE ").append(fieldRHS).toString();						
							}
						else 
							{
							fieldRHS = new StringBuffer(prepStringForQuery(new StringBuffer(STRING_WILDCARD_SYMBOL)
																		.append(fieldValue).append(STRING_WILDCARD_SYMBOL)
																		.toString(), false)).toString();
							fieldLHS += new StringBuffer(" LIKE ").append(fieldRHS).toString();
							}
						}
					else
						{
						// For dataType 2, useDistinctKeyword decides between a LIKE pattern and an
						// exact match. With it cleared, an empty or null value turns "contains"
						// into IS NOT NULL. Begins-with and ends-with follow the same rule.
						if(useDistinctKeyword)
							{
							fieldRHS = new StringBuffer(prepStringForQuery(new StringBuffer(STRING_WILDCARD_SYMBOL)
																		.append(fieldValue).append(STRING_WILDCARD_SYMBOL)
																		.toString(), false)).toString();
							fieldLHS += new StringBuffer(" LIKE ").append(fieldRHS).toString();													
							}
						else
							{
							if(fieldValue != null && !fieldValue.equals(""))
								fieldLHS += new StringBuffer(" = ").append(prepNumberForQuery(fieldValue)).toString();
							else
								fieldLHS += " IS NOT NULL";							
							}
						}
					break;

				case 3: // begins with
					if (dataType != 2)
						{
						if(ignoreCase == true)
							{
							functionCall = "LOWER";
							fieldRHS = new StringBuffer()
											.append(functionCall)
											.append("(").append(prepStringForQuery(new StringBuffer(fieldValue)
																		.append(STRING_WILDCARD_SYMBOL)
																		.toString(), false)).append(")").toString();
							fieldLHS += new StringBuffer(" LIKE ").append(fieldRHS).toString();							
							}												
						else
							{
							fieldRHS = new StringBuffer(prepStringForQuery(new StringBuffer(fieldValue)
													.append(STRING_WILDCARD_SYMBOL).toString(), false)).toString();
							fieldLHS += new StringBuffer(" LIKE ").append(fieldRHS).toString();							
							}
						}
					else
						{
						if(useDistinctKeyword)
							{
							fieldRHS = new StringBuffer(prepStringForQuery(new StringBuffer(fieldValue)
													.append(STRING_WILDCARD_SYMBOL).toString(), false)).toString();
							fieldLHS += new StringBuffer(" LIKE ").append(fieldRHS).toString();													
							}
						else
							{
							if(fieldValue != null && !fieldValue.equals(""))
								fieldLHS += new StringBuffer(" = ").append(prepNumberForQuery(fieldValue)).toString();
							else
								fieldLHS += " IS NOT NULL";							
							}
						}
					break;

				case 4: // ends with
					if (dataType != 2)
						{								
						if(ignoreCase == true)
							{
							functionCall = "LOWER";
							fieldRHS = new StringBuffer()
											.append(functionCall)
											.append("(").append(prepStringForQuery(new StringBuffer(STRING_WILDCARD_SYMBOL)
																		.append(fieldValue).toString(), false)).append(")").toString();
							fieldLHS += new StringBuffer(" LIKE ").append(fieldRHS).toString();							
							}														
						else
							{
							fieldRHS = new StringBuffer(prepStringForQuery(new StringBuffer(STRING_WILDCARD_SYMBOL)
																		.append(fieldValue).toString(), false)).toString();
							fieldLHS += new StringBuffer(" LIKE ").append(fieldRHS).toString();
							}
						}
					else
						{
						if(useDistinctKeyword)
							{
							fieldRHS = new StringBuffer(prepStringForQuery(new StringBuffer(STRING_WILDCARD_SYMBOL)
																		.append(fieldValue).toString(), false)).toString();
							fieldLHS += new StringBuffer(" LIKE ").append(fieldRHS).toString();													
							}
						else
							{
							if(fieldValue != null && !fieldValue.equals(""))
								fieldLHS += new StringBuffer(" = ").append(prepNumberForQuery(fieldValue)).toString();
							else
								fieldLHS += " IS NOT NULL";							
							}
						}
					break;

				case 5: // greater than
					if (dataType == 1)
						{
						if(ignoreCase == true)
							{
							functionCall = "LOWER";
							fieldRHS = new StringBuffer()
											.append(functionCall)
											.append("(").append(prepStringForQuery(fieldValue, false)).append(")").toString();
							fieldLHS += new StringBuffer(" > ").append(fieldRHS).toString();						
							}
						else
							{
							fieldRHS = new StringBuffer(prepStringForQuery(fieldValue, false)).toString();
							fieldLHS += new StringBuffer(" > ").append(fieldRHS).toString();						
							}
						}
					else if (dataType == 3)
						{
						boolean ignoreCase2 = false;
						fieldRHS = new StringBuffer(prepStringForQuery(fieldValue, ignoreCase2)).toString();
						fieldLHS += new StringBuffer(" > ").append(fieldRHS).toString();
						}
					else
						fieldLHS += new StringBuffer(" > ").append(prepNumberForQuery(fieldValue)).toString();
					break;

				case 6: // less than
					if (dataType == 1)
						{
						if(ignoreCase == true)
							{
							functionCall = "LOWER";
							fieldRHS = new StringBuffer()
											.append(functionCall)
											.append("(").append(prepStringForQuery(fieldValue, false)).append(")").toString();
							fieldLHS += new StringBuffer(" < ").append(fieldRHS).toString();						
							}
						else
							{
							fieldRHS = new StringBuffer(prepStringForQuery(fieldValue, false)).toString();
							fieldLHS += new StringBuffer(" < ").append(fieldRHS).toString();						
							}
						}
					else if (dataType == 3)
						{
						boolean ignoreCase2 = false;
						fieldRHS = new StringBuffer(prepStringForQuery(fieldValue, ignoreCase2)).toString();
						fieldLHS += new StringBuffer(" < ").append(fieldRHS).toString();
						}
					else
						fieldLHS += new StringBuffer(" < ").append(prepNumberForQuery(fieldValue)).toString();
					break;

				case 7: // greater than or equal
					if (dataType == 1)
						{
						if(ignoreCase == true)
							{
							functionCall = "LOWER";
							fieldRHS = new StringBuffer()
											.append(functionCall)
											.append("(").append(prepStringForQuery(fieldValue, false)).append(")").toString();
							fieldLHS += new StringBuffer(" >= ").append(fieldRHS).toString();						
							}
						else
							{
							fieldRHS = new StringBuffer(prepStringForQuery(fieldValue, false)).toString();
							fieldLHS += new StringBuffer(" >= ").append(fieldRHS).toString();						
							}
						}
					else if (dataType == 3)
						{
						boolean ignoreCase2 = false;
						fieldRHS = new StringBuffer(prepStringForQuery(fieldValue, ignoreCase2)).toString();
						fieldLHS += new StringBuffer(" >= ").append(fieldRHS).toString();
						}
					else
						fieldLHS += new StringBuffer(" >= ").append(prepNumberForQuery(fieldValue)).toString();
					break;

				case 8: // less than or equal
					if (dataType == 1)
						{
						if(ignoreCase == true)
							{
							functionCall = "LOWER";
							fieldRHS = new StringBuffer()
											.append(functionCall)
											.append("(").append(prepStringForQuery(fieldValue, false)).append(")").toString();
							fieldLHS += new StringBuffer(" <= ").append(fieldRHS).toString();						
							}
						else
							{
							fieldRHS = new StringBuffer(prepStringForQuery(fieldValue, false)).toString();
							fieldLHS += new StringBuffer(" <= ").append(fieldRHS).toString();						
							}
						}
					else if (dataType == 3)
						{
						boolean ignoreCase2 = false;
						fieldRHS = new StringBuffer(prepStringForQuery(fieldValue, ignoreCase2)).toString();
						fieldLHS += new StringBuffer(" <= ").append(fieldRHS).toString();
						}
					else
						fieldLHS += new StringBuffer(" <= ").append(prepNumberForQuery(fieldValue)).toString();
					break;

				case 9: // does not contain
					if (dataType != 2)
						{
						if(ignoreCase == true)
							{
							functionCall = "LOWER";
							fieldRHS = new StringBuffer()
											.append(functionCall)
											.append("(").append(prepStringForQuery(new StringBuffer(STRING_WILDCARD_SYMBOL)
																		.append(fieldValue).append(STRING_WILDCARD_SYMBOL)
																		.toString(), false)).append(")").toString();
							fieldLHS += new StringBuffer(" NOT LIKE ").append(fieldRHS).toString();							
							}
						else
							{
							fieldRHS = new StringBuffer(prepStringForQuery(new StringBuffer(STRING_WILDCARD_SYMBOL)
																		.append(fieldValue).append(STRING_WILDCARD_SYMBOL)
																		.toString(), false)).toString();
							fieldLHS += new StringBuffer(" NOT LIKE ").append(fieldRHS).toString();							
							}
						}
					else
						{
						if(useDistinctKeyword)
							{
							fieldRHS = new StringBuffer(prepStringForQuery(new StringBuffer(STRING_WILDCARD_SYMBOL)
																		.append(fieldValue).append(STRING_WILDCARD_SYMBOL)
																		.toString(), false)).toString();
							fieldLHS += new StringBuffer(" NOT LIKE ").append(fieldRHS).toString();													
							}
						else
							{
							// This is the inverse of contains: with useDistinctKeyword cleared, an
							// empty or null value gives IS NULL rather than IS NOT NULL.
							if(fieldValue != null && !fieldValue.equals(""))
								fieldLHS += new StringBuffer(" <> ").append(prepNumberForQuery(fieldValue)).toString();
							else
								fieldLHS += " IS NULL";							
							}
						}
					break;

				case 10: // does not equal
					if (dataType == 1)
						{
						if(ignoreCase == true)
							{
							functionCall = "LOWER";
							fieldRHS = new StringBuffer()
											.append(functionCall)
											.append("(").append(prepStringForQuery(fieldValue, false)).append(")").toString();
							fieldLHS += new StringBuffer(" NOT LIKE ").append(fieldRHS).toString();                                    
							}
						else
							{
							fieldRHS = new StringBuffer(prepStringForQuery(fieldValue, false)).toString();
							fieldLHS += new StringBuffer(" NOT LIKE ").append(fieldRHS).toString();						
							}
						}
					else if (dataType == 3)
						{
						boolean ignoreCase2 = false;
						fieldRHS = new StringBuffer(prepStringForQuery(fieldValue, ignoreCase2)).toString();
						fieldLHS += new StringBuffer(" NOT LIKE ").append(fieldRHS).toString();
						}
					else
						{
						// For numeric types, an empty or null value gives IS NOT NULL here, the
						// same as contains, not IS NULL.
						if(fieldValue != null && !fieldValue.equals(""))
							fieldLHS += new StringBuffer(" <> ").append(prepNumberForQuery(fieldValue)).toString();
						else
							fieldLHS += " IS NOT NULL";												
						}
					break;
				// Operators 11 and 12 ignore the value and data type and test only that the field
				// is present.
				case 11:
					fieldLHS += " IS NOT NULL";
					break;
				case 12:
					fieldLHS += " IS NOT NULL";
					break;
				// An unknown operator leaves only the field name in fieldLHS, and it is still
				// wrapped in parentheses below.
				default:
					break;
				}
				
			// fieldLHS holds at least the field name, so the clause is always parenthesized when
			// the operator is non-zero. An operator of 0 returns an empty string.
			if(fieldLHS.length() > 0)
				outStr += new StringBuffer("(").append(fieldLHS.toString()).append(")").toString();
			}
			
		return outStr;
		}

		
	/**
	 * Generates a valid where clause using the link code clause in a cross 
	 * reference comparison
	 * <P>Assumed Database Table Structure:
	 * <P>CollectionId int - id of the collection the 
	 * images belongs to
	 * <P>LinkCode String - used to provide 
	 * a linkage between media types
	 * @param cKey the collection key
	 * @param tableName string containing the table name
	 * @param fieldName string containing the field name
	 * @param selectedValues Vector containing the current selection
	 * @return string containing the complete table where clause
	 */		
	public String createLinkCodeClause(CollectionKey cKey, String tableName, 
								String fieldName, Vector selectedValues)
		{
		// When the generator supplies no link codes, this returns an empty string.
		String linkCodeWhereClause = createLinkCodeClause(
				LinkCodeGenerator.getLinkCodes(cKey, tableName, fieldName, selectedValues));

		return linkCodeWhereClause;
		}



	/**
	 * Generates a valid where clause using the link code clause in a cross 
	 * reference comparison
	 * <P>Assumed Database Table Structure:
	 * <P>CollectionId int - id of the collection the 
	 * images belongs to
	 * <P>LinkCode String - used to provide 
	 * a linkage between media types
	 * @param validLinkCodes Vector of link code strings
	 * @return string containing the LinkCode IN clause, or an empty string
	 * if there are no link codes
	 */		
	public String createLinkCodeClause(Vector validLinkCodes)
		{
		String outStr = "";
		StringBuffer linkCodeClauseList = new StringBuffer();

		// A null or empty Vector gives an empty string, not an empty IN list, so callers must
		// handle having no clause.
		for(int v=0; validLinkCodes != null && v<validLinkCodes.size(); v++)
			{
			if (linkCodeClauseList.length()> 0)
				linkCodeClauseList.append(", ");

			// Every element must be a String, or the cast throws ClassCastException. This uses the
			// one-argument prepStringForQuery, unlike the clause builder above.
			linkCodeClauseList.append(prepStringForQuery((String) validLinkCodes.elementAt(v)));
			}

		if (linkCodeClauseList.length()>0)
			{
			// For example, codes A1 and B2 give (LinkCode IN (<quoted A1>, <quoted B2>)).
			outStr = new StringBuffer("(").append("LinkCode")
							.append(" IN (").append(linkCodeClauseList.toString()).append("))").toString();
			}

		return outStr;
		}



	/**
	 * Returns all the fields except those of type 0
	 * <P>Assumed Database Table Structure:
	 * <P>FieldID int - id of the field
	 * <P>FieldName String - name of the field to display 
	 * <P>DisplayOrder int - records display order
	 * <P>FieldGroupID int - id indicating which group the field belongs to
	 * <P>TableName string - table the field resides in
	 * <P>LongString int - string type of the field
	 * <P>SearchPick boolean - indicates the field is pickable
	 * <P>VocabField boolean- indicates a vocabulary field
	 * @return Field[] - an array of field items
	 */		
	public Field[] getFieldList()
		{
		// The connector is closed before returning, so each call opens and releases its own.
		DatabaseConnector db = getDatabaseConnector();
		Field fieldBuf[] = new Field[0];
		Field returnBuf[];
		Field buf;
		Vector fieldVec;
		int fd = 0;

		try
			{
			debugOut("in getFieldList().");

			//create the select query  (NOTE, type 0 fields are excluded)
			db.setQuery(
				(new StringBuffer("SELECT ").append(IG_TABLE_FIELDS).append(".*")
				.append(" FROM ").append(IG_TABLE_FIELDS).append(" WHERE ")
				.append("(NOT ").append(IG_TABLE_FIELDS).append(".FieldType = 0)")
				.append(" ORDER BY ").append(IG_TABLE_FIELDS).append(".DisplayOrder")
				).toString());

			db.runQuery();

			//gather the returned field data
			fieldVec = new Vector();
			buf = null;

			while (db.more())
				{
				buf = new Field();
				// These columns are read outside any inner try. If one is missing, the exception
				// ends the whole loop, and the method returns an empty array rather than a partial
				// list.
				buf.fieldID = db.getIntegerFieldByName("FieldId");

				buf.fieldName = db.getFieldByName("FieldName");
				buf.fieldDisplayName = buf.fieldName;
					
				buf.fieldDisplayOrder = db.getIntegerField("DisplayOrder");
				buf.fieldGroupID = db.getIntegerField("FieldGroupID");
				buf.tableName = db.getFieldByName("TableName");
				buf.stringType = db.getIntegerFieldByName("LongString");
				buf.pickable = db.getIntegerFieldByName("SearchPick") == 1 ? true : false;
				buf.vocabulary = db.getIntegerFieldByName("VocabField") == 1 ? true : false;
				buf.multiValue = db.getIntegerFieldByName("MultiValue") == 1 ? true : false;
				
				// IsDate, Indexed, Lexicon, HierarchyMode and HierarchyName are optional columns.
				// A missing one leaves the Field default in place, or sets it as noted below.
				try
					{ buf.date = db.getIntegerFieldByName("IsDate") == 1 ? true : false; }
				catch (Exception ignore)
					{}

				// Only a NumberFormatException maps to 0. Any other failure reading FieldType ends
				// the list as above. A type 0 result can appear here even though the query
				// excludes FieldType 0.
				try
					{ buf.fieldType = Integer.parseInt(db.getFieldByName("FieldType")); } 
				catch (NumberFormatException nfe)
					{ buf.fieldType = 0; }
					
				try 
					{ buf.keywordSearchable = db.getIntegerFieldByName("Indexed") == 1 ? true : false; }
				catch (Exception ignore)
					{ } //ignore field not found error

				try 
					{ buf.hierarchyMode = db.getIntegerFieldByName("Lexicon"); }
				catch (Exception ignore)
					{ } //ignore field not found error, fall thru

				//HierarchyMode, when present, replaces the Lexicon value
				try
					{ buf.hierarchyMode = db.getIntegerFieldByName("HierarchyMode"); }
				catch (Exception e)
					{
					//if it isn't set, just make it not set
					buf.hierarchyMode = Field.HIERARCHY_MODE_NONE;
					}
				
				//only hierarchical field modes have a name
				//so only pick up the name if it really is a
				//hierarchical field
				if (buf.hierarchyMode > Field.HIERARCHY_MODE_NONE)
					try
						{ buf.hierarchyName = db.getFieldByName("HierarchyName"); }
					catch (Exception ignore)
						{ }
				
				//never leave the hierarchy name null
				if (buf.hierarchyName == null)
					buf.hierarchyName = "";
				
				fieldVec.addElement(buf);

				// The zero prefix keeps log indexes two digits wide for rows 0 to 99, for example
				// "03" and "12". From 100 on the width grows.
				if (fd<10)
					debugOut((new StringBuffer("0")).append(fd).append(" ").append(buf).toString());
				else
					debugOut((new StringBuffer()).append(fd).append(" ").append(buf).toString());

				// The cursor advances only here. Without this call, more() would keep returning
				// the same row.
				db.next();
				fd++;
				}

			//transfer field data to array
			returnBuf = new Field[fieldVec.size()];
			// copyInto keeps the query's DisplayOrder ordering.
			fieldVec.copyInto(returnBuf);
			}
		catch (Exception e)
			{
			debugOut((new StringBuffer("Exception in getFieldList():\n")).append(InsightUtilities.getStackTrace(e)).toString());
			// On any failure the result is an empty array, never null.
			returnBuf = fieldBuf; //no fields
			}

		// close runs after both the normal path and the catch, since every Exception is caught
		// above.
		db.close();
		return returnBuf;
		}
	
	
	
	
	/**
	 * gathers all of the fields in the Insight database that are marked
	 * as searchable, excluding fields of type 0.
	 * <P>Assumed Database Table Structure:
	 * <P>FieldID int - id of the field
	 * <P>FieldName String - name of the field to display
	 * <P>DisplayOrder int - records display order
	 * <P>FieldGroupID int - id indicating which group the field belongs to
	 * <P>TableName string - table the field resides in
	 * <P>LongString int - string type of the field
	 * <P>SearchPick boolean - indicates the field is pickable
	 * <P>VocabField boolean- indicates a vocabulary field
	 * @param mediaId not used by this implementation
	 */
	public Field[] getSearchableFieldList(Integer mediaId)
		{
		// mediaId is never read. Every call returns the same list.
		DatabaseConnector db = getDatabaseConnector();
		Field fieldBuf[] = new Field[0];
		Field returnBuf[];
		Field buf;
		Vector fieldVec;

		int fd = 0;

		try
			{
			debugOut("in getSearchableFieldList().");

			//create the select query  (NOTE, type 0 fields are excluded)
			db.setQuery(
					"SELECT "+IG_TABLE_FIELDS+".*"+
					" FROM "+IG_TABLE_FIELDS+
					" WHERE ((DataFieldSearchable = 1)" +
					" AND (NOT "+IG_TABLE_FIELDS+".FieldType = 0))"+
					" ORDER BY "+IG_TABLE_FIELDS+".DisplayOrder");

			db.runQuery();

			//gather the returned field data
			fieldVec = new Vector();
			buf = null;
			
			while (db.more())
				{
				buf = new Field();
				buf.fieldID = db.getIntegerFieldByName("FieldId");

				buf.fieldName = db.getFieldByName("FieldName");
				buf.fieldDisplayName = buf.fieldName;
					
				buf.fieldDisplayOrder = db.getIntegerField("DisplayOrder");
				buf.fieldGroupID = db.getIntegerField("FieldGroupID");
				buf.tableName = db.getFieldByName("TableName");
				buf.stringType = db.getIntegerFieldByName("LongString");
				buf.pickable = db.getIntegerFieldByName("SearchPick") == 1 ? true : false;
				buf.vocabulary = db.getIntegerFieldByName("VocabField") == 1 ? true : false;
				buf.multiValue = db.getIntegerFieldByName("MultiValue") == 1 ? true : false;
				
				try
					{ buf.date = db.getIntegerFieldByName("IsDate") == 1 ? true : false; }
				catch (Exception ignore)
					{}

				try
					{ buf.fieldType = Integer.parseInt(db.getFieldByName("FieldType")); }
				catch (NumberFormatException nfe)
					{ buf.fieldType = 0; }

				try
					{ buf.keywordSearchable = db.getIntegerFieldByName("Indexed") == 1 ? true : false; }
				catch (Exception ignore)
					{ } //ignore field not found error

				try
					{ buf.hierarchyMode = db.getIntegerFieldByName("Lexicon"); }
				catch (Exception ignore)
					{ } //ignore field not found error, fall thru

				//HierarchyMode, when present, replaces the Lexicon value
				try
					{ buf.hierarchyMode = db.getIntegerFieldByName("HierarchyMode"); }
				catch (Exception e)
					{
					//HierarchyMode wasn't set, so just make it not set
					buf.hierarchyMode = Field.HIERARCHY_MODE_NONE;
					}
				
				//only hierarchical field modes have a name
				//so only pick up the name if it really is a
				//hierarchical field
				if (buf.hierarchyMode > Field.HIERARCHY_MODE_NONE)
					try
						{ buf.hierarchyName = db.getFieldByName("HierarchyName"); }
					catch (Exception ignore)
						{ }
				
				//never leave the hierarchy name null
				if (buf.hierarchyName == null)
					buf.hierarchyName = "";
				
				fieldVec.addElement(buf);

				// Same two-digit index padding as in getFieldList.
				if (fd<10)
					debugOut("0"+fd+" "+buf);
				else
					debugOut(""+fd+" "+buf);

				db.next();
				fd++;
				}

			//transfer field data to array
			returnBuf = new Field[fieldVec.size()];
			fieldVec.copyInto(returnBuf);
			}
		catch (Exception e)
			{
			// Any failure, including a missing required column, yields an empty array.
			debugOut("Exception in getSearchableFieldList():\n" + InsightUtilities.getStackTrace(e));
			returnBuf = fieldBuf; //no fields
			}

		db.close();
		return returnBuf;
		}



	/**
	 * Gathers all of the fields in the Insight database that are marked as
	 * pickable.
	 * <P>Assumed Database Table Structure:
	 * <P>FieldID int - id of the field
	 * <P>FieldName String - name of the field to display
	 * <P>DisplayOrder int - records display order
	 * <P>FieldGroupID int - id indicating which group the field belongs to
	 * <P>TableName string - table the field resides in
	 * <P>LongString int - string type of the field
	 * <P>SearchPick boolean - indicates the field is pickable
	 * <P>VocabField boolean- indicates a vocabulary field
	 * @return Field[] an array of field items
	 */
	public Field[] getPickableFieldList()
		{
		DatabaseConnector db = getDatabaseConnector();
		Field fieldBuf[] = new Field[0];
		Field returnBuf[];
		Field buf;
		Vector fieldVec;

		int fd = 0;

		try
			{
			debugOut("in getPickableFieldList().");

			//create the select query
			db.setQuery(
					"SELECT "+IG_TABLE_FIELDS+".*"+
					" FROM "+IG_TABLE_FIELDS+" WHERE (SearchPick = 1)"+
					" ORDER BY "+IG_TABLE_FIELDS+".DisplayOrder");

			db.runQuery();

			//gather the returned field data
			fieldVec = new Vector();
			buf = null;

			while (db.more())
				{
				buf = new Field();
				buf.fieldID = db.getIntegerFieldByName("FieldId");

				buf.fieldName = db.getFieldByName("FieldName");
				buf.fieldDisplayName = buf.fieldName;
					
				buf.fieldDisplayOrder = db.getIntegerField("DisplayOrder");
				buf.fieldGroupID = db.getIntegerField("FieldGroupID");
				buf.tableName = db.getFieldByName("TableName");
				buf.stringType = db.getIntegerFieldByName("LongString");
				// The query already requires SearchPick = 1, so pickable is always true for rows
				// read here.
				buf.pickable = db.getIntegerFieldByName("SearchPick") == 1 ? true : false;
				buf.vocabulary = db.getIntegerFieldByName("VocabField") == 1 ? true : false;
				buf.multiValue = db.getIntegerFieldByName("MultiValue") == 1 ? true : false;
				
				try
					{ buf.date = db.getIntegerFieldByName("IsDate") == 1 ? true : false; }
				catch (Exception ignore)
					{}

				try
					{ buf.fieldType = Integer.parseInt(db.getFieldByName("FieldType")); }
				catch (NumberFormatException nfe)
					{ buf.fieldType = 0; }

				try
					{ buf.keywordSearchable = db.getIntegerFieldByName("Indexed") == 1 ? true : false; }
				catch (Exception ignore)
					{ } //ignore field not found error

				try
					{ buf.hierarchyMode = db.getIntegerFieldByName("Lexicon"); }
				catch (Exception ignore)
					{ } //ignore field not found error, fall thru

				//HierarchyMode, when present, replaces the Lexicon value
				try
					{ buf.hierarchyMode = db.getIntegerFieldByName("HierarchyMode"); }
				catch (Exception e)
					{
					//HierarchyMode wasn't found, just make it not set
					buf.hierarchyMode = Field.HIERARCHY_MODE_NONE;
					}
				
				//only hierarchical field modes have a name
				//so only pick up the name if it really is a
				//hierarchical field
				if (buf.hierarchyMode > Field.HIERARCHY_MODE_NONE)
					try
						{ buf.hierarchyName = db.getFieldByName("HierarchyName"); }
					catch (Exception ignore)
						{ }
				
				//never leave the hierarchy name null
				if (buf.hierarchyName == null)
					buf.hierarchyName = "";
				
				fieldVec.addElement(buf);

				// Same two-digit index padding as in getFieldList.
				if (fd<10)
					debugOut("0"+fd+" "+buf);
				else
					debugOut(""+fd+" "+buf);

				db.next();
				fd++;
				}

			//transfer field data to array
			returnBuf = new Field[fieldVec.size()];
			fieldVec.copyInto(returnBuf);
			}
		catch (Exception e)
			{
			// Any failure, including a missing required column, yields an empty array.
			debugOut("Exception in getPickableFieldList():\n"+InsightUtilities.getStackTrace(e));
			returnBuf = fieldBuf; //no fields
			}

		db.close();
		return returnBuf;
		}
	
	}
