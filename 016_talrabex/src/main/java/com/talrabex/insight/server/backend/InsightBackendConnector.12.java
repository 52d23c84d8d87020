/*
 * Builds SQL fragments for search predicates, ORDER BY lists and link-code filters, and loads rows
 * of the field table into Field objects. createEquivalenceRelationshipClause maps a field name, a
 * numeric field type and a relationship code to one parenthesised predicate, and passes values
 * through prepStringForQuery or prepNumberForQuery. createOrderBy joins deduplicated sort keys.
 * createLinkCodeClause builds a LinkCode IN list, either from codes it is given or from codes
 * LinkCodeGenerator computes. The three field-list methods follow one pattern on the connector
 * from getDatabaseConnector: setQuery, runQuery, walk rows with more() and next(), then close,
 * returning an empty array if the try throws.
 */
package com.talrabex.insight.server.backend;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.links.LinkCodeGenerator;
import java.math.BigDecimal;
import java.util.Vector;

/**
 * The fields below are read on every call, so changing them on an instance alters every later
 * clause or query that instance builds.
 */
public class InsightBackendConnector implements InsightBackend
{ 
	/**
	 * This table name goes unquoted into all three field-list queries, both after FROM and as the
	 * column qualifier. It is public and non-final, so a new value applies to every later query.
	 */
	public String IG_TABLE_FIELDS = "Fields";
	
	/**
	 * STRING_WILDCARD_SYMBOL is wrapped around search values for the contains, starts-with,
	 * ends-with and does-not-contain relationships. With "%", a contains search for cat becomes
	 * %cat% before it is prepared.
	 */
	protected String
		sortFields[] = new String[1], 
		STRING_WILDCARD_SYMBOL = "%";
				
	/**
	 * When true, relationships 2, 3, 4 and 9 on field type 2 still build LIKE or NOT LIKE
	 * patterns. When false, they emit IS NOT NULL or IS NULL for an empty value, and a numeric
	 * comparison otherwise.
	 */
	protected boolean useDistinctKeyword = true;
	
	//==========================================================================
		
	protected String createOrderBy(String params[]) 
	{
		// Builds the body of an ORDER BY without the keyword. Null, empty and repeated keys are
		// skipped, and each key left is mapped through convertSortField. For example {"Title", "",
		// "Date", "Title"} gives convertSortField("Title") + ", " + convertSortField("Date"). An
		// all-empty array gives an empty string, and a null array throws NullPointerException.
		String
			clause = new String();
		
		boolean
			addThisField;
		
		int
			count = 0;
		
		for(int i = 0; i < params.length; i++) {
			addThisField = params[i] != null && params[i].length() > 0;
			
			if(addThisField) {
				// Each key is compared only against earlier slots, so the first occurrence keeps
				// its place and later copies are dropped.
				for(int j = 0; j < i; j++) {
					if(params[j] != null && params[i].equals(params[j])) {
						addThisField = false;
						break;
					} // end if
				} // end for j

				if(addThisField) {
					// The separator depends on the count of keys accepted, not on the clause text,
					// so it goes before every accepted key after the first.
					if(count > 0) {
						clause += ", ";
					} // end if
					
					clause += convertSortField(params[i]);
				
					count++;
				} // end if
			} // end if
		} // end for i

		return clause;
	} // end createOrderBy()
	
	//--------------------------------------------------------------------------
	
	public String createEquivalenceRelationshipClause(
		String fieldName,
		int fieldType,
		int relationship,
		String searchValue,
		boolean useLowerOnSearchValue
		) 
	{
		// Returns one predicate of the form (fieldName operator value), or an empty string for
		// relationship 0. The codes are: 1 whole-value match, 2 contains, 3 starts with, 4 ends
		// with, 5 >, 6 <, 7 >=, 8 <=, 9 does not contain, 10 not equal, 11 and 12 IS NOT NULL.
		// Field types 1 and 3 are compared as strings, and the other types mostly go through
		// prepNumberForQuery.
		String
			toReturn = "";
		 
		StringBuffer
			buffer;
		
		// Relationship 0 returns the empty string without reading fieldName or searchValue.
		if(relationship != 0) {
			// The buffer starts with the field name, so a code outside 1 to 12 appends nothing and
			// the result is just (fieldName).
			buffer = new StringBuffer(fieldName);
			
			switch(relationship) {
				case 1:
					// Here only type 1 honours useLowerOnSearchValue. LOWER wraps the search value
					// only, never the column.
					if(fieldType == 1) {
						if(useLowerOnSearchValue) {
							buffer.append(
								" LIKE LOWER(" +
								prepStringForQuery(searchValue, false) +
								")"
								);
						}
						else {
							buffer.append(
								" LIKE " +
								prepStringForQuery(searchValue, false)
								);
						}
					}
					else if(fieldType == 3) {
						buffer.append(
							" LIKE " +
							prepStringForQuery(searchValue, false)
							);
					}
					else {
						// Every other type, including 2, compares with =. A value that is not
						// numeric is prepared as a string by prepNumberForQuery instead of being
						// emitted raw.
						buffer.append(" = " + prepNumberForQuery(searchValue));
					}
					break;
					
				case 2:
					// The test here is fieldType != 2, so types 1, 3 and any other code all get
					// the pattern and may get LOWER. For example Title, type 1, cat with lowering
					// gives (Title LIKE LOWER(<prepared %cat%>)).
					if(fieldType != 2) {
						if(useLowerOnSearchValue) {
							buffer.append(
								" LIKE LOWER(" +
								prepStringForQuery(
									STRING_WILDCARD_SYMBOL + searchValue + 
										STRING_WILDCARD_SYMBOL,
									false
									) +
								")"
								);
						}
						else {
							buffer.append(
								" LIKE " +
								prepStringForQuery(
									STRING_WILDCARD_SYMBOL + searchValue + 
										STRING_WILDCARD_SYMBOL,
									false
									)
								);
						}
					}
					else {
						// For type 2, the contains pattern is built only while useDistinctKeyword
						// is set. Otherwise a null or empty value becomes IS NOT NULL and any
						// other value an exact number match.
						if(useDistinctKeyword) {
							buffer.append(
								" LIKE " +
								prepStringForQuery(
									STRING_WILDCARD_SYMBOL + searchValue + 
										STRING_WILDCARD_SYMBOL,
									false
									)
								);
						}
						else if(searchValue == null || searchValue.equals("")) {
							buffer.append(" IS NOT NULL");
						}
						else {
							buffer.append(" = " + prepNumberForQuery(searchValue));
						}
					}
					break;
				
				case 3:
					if(fieldType != 2) {
						if(useLowerOnSearchValue) {
							// Starts-with puts the wildcard only after the value, so abc becomes
							// abc% before it is prepared.
							buffer.append(
								" LIKE LOWER(" +
								prepStringForQuery(searchValue + STRING_WILDCARD_SYMBOL, false) +
								")"
								);
						}
						else {
							buffer.append(
								" LIKE " +
								prepStringForQuery(searchValue + STRING_WILDCARD_SYMBOL, false)
								);
						}
					}
					else {
						// This is the same type 2 fallback as for contains: an empty value gives
						// IS NOT NULL, anything else an equality.
						if(useDistinctKeyword) {
							buffer.append(
								" LIKE " +
								prepStringForQuery(searchValue + STRING_WILDCARD_SYMBOL, false)
								);
						}
						else if(searchValue == null || searchValue.equals("")) {
							buffer.append(" IS NOT NULL");
						}
						else {
							buffer.append(" = " + prepNumberForQuery(searchValue));
						}
					}
					break;
				
				case 4:
					if(fieldType != 2) {
						if(useLowerOnSearchValue) {
							// Ends-with puts the wildcard only in front, so abc becomes %abc.
							buffer.append(
								" LIKE LOWER(" +
								prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue, false) +
								")"
								);
						}
						else {
							buffer.append(
								" LIKE " +
								prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue, false)
								);
						}
					}
					else {
						if(useDistinctKeyword) {
							buffer.append(
								" LIKE " +
								prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue, false)
								);
						}
						else if(searchValue == null || searchValue.equals("")) {
							buffer.append(" IS NOT NULL");
						}
						else {
							buffer.append(" = " + prepNumberForQuery(searchValue));
						}
					}
					break;
				
				case 5:
					// Codes 5 to 8 share one shape. Type 1 may compare against LOWER(value), type
					// 3 against the prepared string, and every other type against the output of
					// prepNumberForQuery. For example Year, type 2, 5 and 1990 give (Year > 1990).
					if(fieldType == 1) {
						if(useLowerOnSearchValue) {
							buffer.append(
								" > LOWER(" +
								prepStringForQuery(searchValue, false) +
								")"
								);
						}
						else {
							buffer.append(
								" > " +
								prepStringForQuery(searchValue, false)
								);
						}
					}
					else if(fieldType == 3) {
						buffer.append(
							" > " +
							prepStringForQuery(searchValue, false)
							);
					}
					else {
						buffer.append(" > " + prepNumberForQuery(searchValue));
					}
					break;
					
				case 6:
					if(fieldType == 1) {
						if(useLowerOnSearchValue) {
							buffer.append(
								" < LOWER(" +
								prepStringForQuery(searchValue, false) +
								")"
								);
						}
						else {
							buffer.append(
								" < " +
								prepStringForQuery(searchValue, false)
								);
						}
					}
					else if(fieldType == 3) {
						buffer.append(
							" < " +
							prepStringForQuery(searchValue, false)
							);
					}
					else {
						buffer.append(" < " + prepNumberForQuery(searchValue));
					}
					break;
				
				case 7:
					if(fieldType == 1) {
						if(useLowerOnSearchValue) {
							buffer.append(
								" >= LOWER(" +
								prepStringForQuery(searchValue, false) +
								")"
								);
						}
						else {
							buffer.append(
								" >= " +
								prepStringForQuery(searchValue, false)
								);
						}
					}
					else if(fieldType == 3) {
						buffer.append(
							" >= " +
							prepStringForQuery(searchValue, false)
							);
					}
					else {
						buffer.append(" >= " + prepNumberForQuery(searchValue));
					}
					break;
				
				case 8:
					if(fieldType == 1) {
						if(useLowerOnSearchValue) {
							buffer.append(
								" <= LOWER(" +
								prepStringForQuery(searchValue, false) +
								")"
								);
						}
						else {
							buffer.append(
								" <= " +
								prepStringForQuery(searchValue, false)
								);
						}
					}
					else if(fieldType == 3) {
						buffer.append(
							" <= " +
							prepStringForQuery(searchValue, false)
							);
					}
					else {
						buffer.append(" <= " + prepNumberForQuery(searchValue));
					}
					break;
				
				case 9:
					// Negated contains follows case 2. For type 2 with useDistinctKeyword off, the
					// fallbacks are reversed: IS NULL for an empty value and <> otherwise.
					if(fieldType != 2) {
						if(useLowerOnSearchValue) {
							buffer.append(
								" NOT LIKE LOWER(" +
								prepStringForQuery(
									STRING_WILDCARD_SYMBOL + searchValue + 
										STRING_WILDCARD_SYMBOL,
									false
									) +
								")"
								);
						}
						else {
							buffer.append(
								" NOT LIKE " +
								prepStringForQuery(
									STRING_WILDCARD_SYMBOL + searchValue + 
										STRING_WILDCARD_SYMBOL,
									false
									)
								);
						}
					}
					else {
						if(useDistinctKeyword) {
							buffer.append(
								" NOT LIKE " +
								prepStringForQuery(
									STRING_WILDCARD_SYMBOL + searchValue + 
										STRING_WILDCARD_SYMBOL,
									false
									)
								);
						}
						else if(searchValue == null || searchValue.equals("")) {
							buffer.append(" IS NULL");
						}
						else {
							buffer.append(" <> " + prepNumberForQuery(searchValue));
						}
					}
					break;
				
				case 10:
					// Not-equal keeps NOT LIKE without wildcards for types 1 and 3. Other types
					// use <>, but a null or empty value yields IS NOT NULL instead.
					if(fieldType == 1) {
						if(useLowerOnSearchValue) {
							buffer.append(
								" NOT LIKE LOWER(" +
								prepStringForQuery(searchValue, false) +
								")"
								);
						}
						else {
							buffer.append(
								" NOT LIKE " +
								prepStringForQuery(searchValue, false)
								);
						}
					}
					else if(fieldType == 3) {
						buffer.append(
							" NOT LIKE " +
							prepStringForQuery(searchValue, false)
							);
					}
					else if(searchValue == null || searchValue.equals("")) {
						buffer.append(" IS NOT NULL");
					}
					else { 
						buffer.append(" <> " + prepNumberForQuery(searchValue));
					}
					break;
				
				case 11:
					// Codes 11 and 12 ignore fieldType and searchValue and emit the same null
					// test.
					buffer.append(" IS NOT NULL");
					break;
				
				case 12:
					buffer.append(" IS NOT NULL");
					break;
			}
			
			// Every matched branch appends text, so this check fails only when fieldName is empty
			// and the code is unmatched.
			if(buffer.length() > 0) {
				
				toReturn = "(" + buffer.toString() + ")";
			}
		}
		
		return toReturn;
	} // end createEquivalenceRelationshipClause()
	
	//--------------------------------------------------------------------------
	
	public String createLinkCodeClause(
		CollectionKey key,
		String clientIP,
		String localClientIP,
		Vector userGroupShells
		)
	{
		// Asks LinkCodeGenerator for the link codes for this key, the two client addresses and the
		// user groups, then formats them with the Vector overload.
		return createLinkCodeClause(			
			LinkCodeGenerator.getLinkCodes(
				key,
				clientIP,
				localClientIP,
				userGroupShells
				)
			);
	} // end createLinkCodeClause()
	
	//--------------------------------------------------------------------------
	
	public String createLinkCodeClause(Vector linkCodes)
	{
		// Builds (LinkCode IN (c1, c2, ...)), preparing each code with the one-argument
		// prepStringForQuery. A null or empty Vector gives an empty string instead of an empty IN
		// list. Elements are cast to String, so any other element type throws ClassCastException.
		String
			toReturn = "";
		
		StringBuffer
			buffer = new StringBuffer();
		
		// Because the null check sits in the loop condition, a null Vector skips the loop and
		// falls through to the empty result.
		for(int i = 0; linkCodes != null && i < linkCodes.size(); i++) {
			if(buffer.length() > 0) {
				buffer.append(", ");
			}
			
			buffer.append(prepStringForQuery((String )linkCodes.elementAt(i)));
		}
		
		if(buffer.length() > 0) {
			toReturn = "(LinkCode IN (" + buffer.toString() + "))";
		}
		
		return toReturn;
	} // end createLinkCodeClause()
	
	//--------------------------------------------------------------------------
	
	private String prepNumberForQuery(String value)
	{
		// Returns text to place where a number is expected. Null becomes the SQL literal null, a
		// value BigDecimal accepts is emitted trimmed and unquoted, and anything else goes to
		// prepStringForQuery untrimmed. For example " 42 " gives 42, "1.5E3" is kept as written,
		// and "12abc" is prepared as a string.
		if(value == null) {
			return "null";
		}
		
		String
			trimmed = value.trim();
		
		try {
			// The BigDecimal is built only to check the text and is then thrown away, so the
			// trimmed input is returned as typed, not in normalised form.
			new BigDecimal(trimmed);
			return trimmed;
		}
		catch(NumberFormatException e) {
			// The original value is passed on, surrounding spaces included, not the trimmed copy.
			return prepStringForQuery(value, false);
		}
	} // end prepNumberForQuery()
	
	//==========================================================================
	
	public Field[] getFieldList()
	{
		// Loads every field row whose FieldType is not 0, in DisplayOrder order. An exception from
		// the query, or from a column read without its own try, is logged and discards all rows
		// read so far.
		DatabaseConnector
			databaseConnector = getDatabaseConnector();
			
		Field 
			field = null,
			toReturn[] = new Field[0];
		
		Vector
			fieldList;
		
		int 
			i = 0;
			
		try {
			debugOut("in getFieldList().");
			
			databaseConnector.setQuery(
				"SELECT " + 
					this.IG_TABLE_FIELDS + ".* FROM " +
					this.IG_TABLE_FIELDS + 
				" WHERE " + 
					"(NOT " + this.IG_TABLE_FIELDS + ".FieldType = 0)" +					
				" ORDER BY " + 
					this.IG_TABLE_FIELDS + ".DisplayOrder"
				);
			
			// setQuery has to run before runQuery. The rows are then checked with more() at the
			// top of the loop and advanced with next() at the bottom.
			databaseConnector.runQuery();
			
			fieldList = new Vector();
						
			while(databaseConnector.more()) {
				field = new Field();
				
				field.fieldID = 
					databaseConnector.getIntegerFieldByName("FieldId");
					
				field.fieldName = 
					databaseConnector.getFieldByName("FieldName");
					
				// The display name starts out as the raw field name. No separate display column is
				// read here.
				field.fieldDisplayName = field.fieldName;
				
				field.fieldDisplayOrder = databaseConnector.getIntegerField(
					"DisplayOrder"
					);
					
				field.fieldGroupID = 
					databaseConnector.getIntegerField("FieldGroupID");
					
				field.tableName = 
					databaseConnector.getFieldByName("TableName");	
				
				field.stringType = 
					databaseConnector.getIntegerFieldByName("LongString");
					
				field.pickable = 
					(databaseConnector.getIntegerFieldByName("SearchPick") == 1);
					
				field.vocabulary = 
					(databaseConnector.getIntegerFieldByName("VocabField") == 1);
					
				field.multiValue = (databaseConnector.getIntegerFieldByName(
					"MultiValue"
					) == 1);
				
				// IsDate, Indexed, Lexicon, HierarchyMode and HierarchyName each sit in their own
				// try block, so a failed read leaves that member at its default or fallback
				// instead of dropping the row.
				try {
					field.date = (databaseConnector.getIntegerFieldByName(
						"IsDate"
						) == 1);
				} catch(Exception e) { }
					
				// A FieldType that Integer.parseInt rejects, null included, is stored as 0.
				try {
					field.fieldType = Integer.parseInt(
						databaseConnector.getFieldByName("FieldType")
						);
				}
				catch(NumberFormatException e) {
					field.fieldType = 0;
				}
					
				try{
					field.keywordSearchable = 
						databaseConnector.getIntegerFieldByName("Indexed") == 1;
				}
				catch(Exception e){}
					
				// Read Lexicon first; HierarchyMode, when present, overrides it.
				try{
					field.hierarchyMode =
						databaseConnector.getIntegerFieldByName("Lexicon");
				}
				catch(Exception e){
					field.hierarchyMode = Field.HIERARCHY_MODE_NONE;
				}
				
				// If this read succeeds, it replaces the Lexicon value. If it throws, the Lexicon
				// value or HIERARCHY_MODE_NONE stays, so Lexicon 2 with an unreadable
				// HierarchyMode leaves mode 2.
				try{
					field.hierarchyMode = 
						databaseConnector.getIntegerFieldByName("HierarchyMode");
				}
				catch(Exception e){}
								
				// HierarchyName is looked up only for modes above HIERARCHY_MODE_NONE.
				if(field.hierarchyMode > Field.HIERARCHY_MODE_NONE) {
					try{
						field.hierarchyName = 
							databaseConnector.getFieldByName("HierarchyName");
					}
					catch(Exception e){}
				}

				// This guarantees hierarchyName is never null on return, whether the mode was
				// none, the read threw or the column held null.
				if(field.hierarchyName == null) {
					field.hierarchyName = "";
				}

				fieldList.addElement(field);
								
				// Indexes 0 to 9 get a leading zero in the debug log, so 7 prints as 07. From 10
				// on, the index prints as it is.
				if(i < 10) {
					debugOut("0" + i + " " + field);
				}	
				else {
					debugOut(i + " " + field);
				}
									
				// The cursor advances only after the row has been mapped and stored, ready for the
				// next more() check.
				databaseConnector.next();
				
				i++;
			}
			
			// The array is sized and filled only after the loop ends, so a partly read list is
			// never returned.
			toReturn = new Field[fieldList.size()];
			
			fieldList.copyInto(toReturn);
		}
		catch(Exception e) {
			debugOut(
				"Exception in getFieldList():\n" + 
					InsightUtilities.getStackTrace(e)
				);
			
			// A failure shows up only in debugOut. The caller sees an empty array, the same as for
			// a table with no matching rows.
			toReturn = new Field[0];
		}
		
		// This line sits after the catch, so the connector is closed both on success and after any
		// Exception. An Error would skip it.
		databaseConnector.close();
		
		return toReturn;
	} // end getFieldList()
	
	//--------------------------------------------------------------------------
	
	public Field[] getSearchableFieldList(Integer uniqueCollectionID) 
	{
		// Maps rows in the same way as getFieldList, but the query also requires
		// DataFieldSearchable = 1. Failure again yields an empty array.
		DatabaseConnector
			databaseConnector = getDatabaseConnector();
			
		Field 
			field = null,
			toReturn[] = new Field[0];
		
		Vector
			fieldList;
		
		int 
			i = 0;
			
		try {
			debugOut("in getSearchableFieldList().");
				
			// A row must meet both conditions: the searchable flag is 1 and FieldType is not 0.
			databaseConnector.setQuery(
				"SELECT " + 
					this.IG_TABLE_FIELDS + ".* FROM " +
					this.IG_TABLE_FIELDS + 
				" WHERE " + 
					"((DataFieldSearchable = 1) AND " +
					"(NOT " + this.IG_TABLE_FIELDS + ".FieldType = 0))" +
				" ORDER BY " + 
					this.IG_TABLE_FIELDS + ".DisplayOrder"
				);
			
			databaseConnector.runQuery();
			
			fieldList = new Vector();
						
			while(databaseConnector.more()) {
				field = new Field();
				
				field.fieldID = 
					databaseConnector.getIntegerFieldByName("FieldId");
					
				field.fieldName = 
					databaseConnector.getFieldByName("FieldName");
					
				field.fieldDisplayName = field.fieldName;
				
				field.fieldDisplayOrder = databaseConnector.getIntegerField(
					"DisplayOrder"
					);
					
				field.fieldGroupID = 
					databaseConnector.getIntegerField("FieldGroupID");
					
				field.tableName = 
					databaseConnector.getFieldByName("TableName");
					
				field.stringType = 
					databaseConnector.getIntegerFieldByName("LongString");
					
				field.pickable = 
					(databaseConnector.getIntegerFieldByName("SearchPick") == 1);
					
				field.vocabulary = 
					(databaseConnector.getIntegerFieldByName("VocabField") == 1);
					
				field.multiValue = (databaseConnector.getIntegerFieldByName(
					"MultiValue"
					) == 1);
					
				try {
					field.date = (databaseConnector.getIntegerFieldByName(
						"IsDate"
						) == 1);
				} catch(Exception e) { }
					
				try {
					field.fieldType = Integer.parseInt(
						databaseConnector.getFieldByName("FieldType")
						);
				}
				catch(NumberFormatException e) {
					field.fieldType = 0;
				}
					
				try{
					field.keywordSearchable = 
						databaseConnector.getIntegerFieldByName("Indexed") == 1;
				}
				catch(Exception e){}
					
				// Read Lexicon first; HierarchyMode, when present, overrides it.
				try{
					field.hierarchyMode =
						databaseConnector.getIntegerFieldByName("Lexicon");
				}
				catch(Exception e){}
				
				try{
					field.hierarchyMode = 
						databaseConnector.getIntegerFieldByName("HierarchyMode");
				}
				catch(Exception e){
					field.hierarchyMode = Field.HIERARCHY_MODE_NONE;
				}
								
				if(field.hierarchyMode > Field.HIERARCHY_MODE_NONE) {
					try{
						field.hierarchyName = 
							databaseConnector.getFieldByName("HierarchyName");
					}
					catch(Exception e){}
				}

				// As in the other lists, the name is normalised to an empty string so callers
				// never get null.
				if(field.hierarchyName == null) {
					field.hierarchyName = "";
				}

				fieldList.addElement(field);
								
				if(i < 10) {
					debugOut("0" + i + " " + field);
				}	
				else {
					debugOut(i + " " + field);
				}
									
				databaseConnector.next();
				
				i++;
			}
			
			toReturn = new Field[fieldList.size()];
			
			fieldList.copyInto(toReturn);
		}
		catch(Exception e) {
			debugOut(
				"Exception in getSearchableFieldList():\n" + 
					InsightUtilities.getStackTrace(e)
				);
			
			toReturn = new Field[0];
		}
		
		// The connector is closed on both paths, after the catch.
		databaseConnector.close();
		
		return toReturn;
	} // end getSearchableFieldList()
	
	//--------------------------------------------------------------------------
	
	public Field[] getPickableFieldList()
	{
		// Maps rows in the same way, filtered only on SearchPick = 1. There is no FieldType
		// condition, so unlike the other two lists, rows with FieldType 0 can appear.
		DatabaseConnector
			databaseConnector = getDatabaseConnector();
			
		Field 
			field = null,
			toReturn[] = new Field[0];
			
		Vector
			fieldList;
		
		int 
			i = 0;

		try {
			debugOut("in getPickableFieldList().");
			
			databaseConnector.setQuery(
				"SELECT " + 
					this.IG_TABLE_FIELDS + ".* " + 
				"FROM " + 
					this.IG_TABLE_FIELDS + 
				" WHERE " + 
					"(SearchPick = 1)" +				
				" ORDER BY " + 
					this.IG_TABLE_FIELDS + ".DisplayOrder"
				);
			
			databaseConnector.runQuery();
			
			fieldList = new Vector();
						
			while(databaseConnector.more()) {
				field = new Field();

				field.fieldID = 
					databaseConnector.getIntegerFieldByName("FieldId");
				
				field.fieldName = 
					databaseConnector.getFieldByName("FieldName");
					
				field.fieldDisplayName = field.fieldName;

				field.fieldDisplayOrder = 
					databaseConnector.getIntegerField("DisplayOrder");
				
				field.fieldGroupID = 
					databaseConnector.getIntegerField("FieldGroupID");
				
				field.tableName = 
					databaseConnector.getFieldByName("TableName");
					
				field.stringType = 
					databaseConnector.getIntegerFieldByName("LongString");
				
				// This reads back the same column the WHERE clause filters on.
				field.pickable = 
					(databaseConnector.getIntegerFieldByName("SearchPick") == 1);
				
				field.vocabulary = 
					(databaseConnector.getIntegerFieldByName("VocabField") == 1);
				
				field.multiValue = (databaseConnector.getIntegerFieldByName(
					"MultiValue"
					) == 1);
				
				try {
					field.date = (databaseConnector.getIntegerFieldByName(
						"IsDate"
						) == 1);
				} catch(Exception e) { }
									
				try {
					field.fieldType = Integer.parseInt(
						databaseConnector.getFieldByName("FieldType")
						);
				}
				catch(NumberFormatException e) {
					field.fieldType = 0;
				}
					
				try{
					field.keywordSearchable = 
						(databaseConnector.getIntegerFieldByName("Indexed") == 1);
				}
				catch(Exception e){}
					
				// Read Lexicon first; HierarchyMode, when present, overrides it.
				try{
					field.hierarchyMode =
						databaseConnector.getIntegerFieldByName("Lexicon");
				}
				catch(Exception e){}
				
				try{
					field.hierarchyMode = 
						databaseConnector.getIntegerFieldByName("HierarchyMode");
				}
				catch(Exception e){
					field.hierarchyMode = Field.HIERARCHY_MODE_NONE;
				}
				
				if(field.hierarchyMode > Field.HIERARCHY_MODE_NONE) {
					try {
						field.hierarchyName = 
							databaseConnector.getFieldByName("HierarchyName");
					}
					catch(Exception e) { }
				}			
				
				if(field.hierarchyName == null) {
					field.hierarchyName = "";
				}
								
				fieldList.addElement(field);
								
				if(i < 10) {
					debugOut("0" + i + " " + field);
				}	
				else {
					debugOut(i + " " + field);
				}		
				
				databaseConnector.next();
				
				i++;
			}
			
			toReturn = new Field[fieldList.size()];
			
			fieldList.copyInto(toReturn);
		}
		catch(Exception e) {
			debugOut(
				"Exception in getPickableFieldList():\n" + 
					InsightUtilities.getStackTrace(e)
				);
			
			toReturn = new Field[0];
		}
		
		// As in the other lists, closing comes after the catch, so it runs whether the query
		// succeeded or threw an Exception.
		databaseConnector.close();

		return toReturn;
	} // end getPickableFieldList()
	
	//==========================================================================
} // end class InsightBackendConnector
