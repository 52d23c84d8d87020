package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.AudioFieldCriterion;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MiscFieldCriterion;
import com.talrabex.insight.server.ObjectIndicatorFieldCriterion;
import com.talrabex.insight.server.QtvrFieldCriterion;
import com.talrabex.insight.server.VideoFieldCriterion;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.links.LinkFieldMapping;
import com.talrabex.insight.server.mpd.MpdFieldCriterion;
import com.talrabex.insight.server.mvi.MviFieldCriterion;
import com.talrabex.insight.server.ucb.FuzzyDateFieldCriterion;
import java.util.StringTokenizer;
import java.util.Vector;

public class InsightBackendConnector implements InsightBackend {
	/**
	 * Lock object for max index values used in getNextGroupId()
	 */
	public static Object MAX_IDS_LOCK_OBJ = new Object();

	/**
	 * These table names are instance fields that are concatenated into every generated query, so
	 * changing one renames that table everywhere in the SQL.
	 */
	public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";

	public String IG_TABLE_GROUPS = "Groups";

	public String IG_TABLE_IMAGE_FILES = "ImageFiles";

	public String IG_TABLE_KEYWORDS = "Keywords";

	public String IG_TABLE_MAX_IDS = "MaxIDs";

	public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";

	public String IG_TABLE_REVERSE_LOOKUP = "ReverseLookup";

	/**
	 * An ordered array of the fields that may be required in search queries.
	 */
	protected String[] fields;

	/**
	 * Holds one sort field by default, so only index 0 is valid for getSortText.
	 */
	protected String[] sortFields = new String[1];

	protected boolean useLowerCaseCommand = false;

	protected boolean useLowerCaseCommandOnSearchValue = false;

	protected boolean supportsFuzzyDates = false;

	/** The DatabaseConnector for accesing the data backend. */
	protected DatabaseConnector searchDatabaseConnector = null;

	/** The total number of records matching the last search query. */
	protected int totalRecords = 0;

	/**
	 * Moves to the specified result record
	 *
	 * @param toRow
	 *            The record to goto
	 *
	 * @return -1 on success, -4 if the record is out of bounds, -3 on any other error.
	 */
	public int moveTo(int toRow) {

		try {
			searchDatabaseConnector.first();
			for (int i = 0; i < toRow; i++) {
				// Returns -4 as soon as the results run out before reaching toRow.
				if (!searchDatabaseConnector.more()) {
					return -4;
				}
				searchDatabaseConnector.next();
			}
			return -1;
		} catch (Exception exc) {
			return -3;
		}
	}


	/**
	 * Returns true if we have reached the end of the search list.
	 *
	 * @return true if we have reached the end of the search list.
	 */
	public boolean endOfList() {
		return !searchDatabaseConnector.more();
	}

	/**
	 * Closes the connection to the search database if it is open.
	 */
	public void closeSearchDBConnector() {
		if (searchDatabaseConnector != null) {
			searchDatabaseConnector.close();
			// Cleared so that a repeated call does nothing.
			searchDatabaseConnector = null;
		}
	}

	/**
	 * Gets the total numer of records last retrieved.
	 */
	public int getTotalRecords() {
		return totalRecords;
	}

	/**
	 * Gets the objectID of the current selected record returns 0L on error
	 */
	public long getObjectID() {
		// Returns 0 when the field cannot be read.
		long toReturn = 0L;

		try {
			toReturn = searchDatabaseConnector.getLongField("ObjectID");
		} catch (Exception exc) {
			toReturn = 0L;
			debugOut("Exception in getObjectID(): " + exc);
		}
		return toReturn;
	}

	/**
	 * Retrieves the image id of the current record, or -1 on error.
	 */
	public long getImageID() {
		try {
			// Returns -1 when the field is missing or not a number.
			return Long.parseLong(searchDatabaseConnector.getFieldByName("ImageID"));
		} catch (Exception exc) {
			debugOut("error in getImageID.");
		}
		return -1;
	}

	/**
	 * Retrieves the image reference number of the current record.
	 */
	public long getImageRef() {
		// Same value as getImageID, including -1 on error.
		return getImageID();
	}

	/**
	 * Returns the media type.
	 */
	public int getMediaType() {
		int mediaType = 0;
		try {
			mediaType = searchDatabaseConnector.getIntegerFieldByName("MediaType");
		} catch (Exception exc) {
			mediaType = 0;
			debugOut("Exception in getMediaType(): " + exc);
		}

		// Zero, negative, missing and unreadable values all become 1, so callers always see a
		// media type of at least 1.
		if (mediaType < 1) {
			mediaType = 1;
		}

		return mediaType;
	}

	/**
	 * Returns the absolute order index of a record, or 0 if it is missing or negative.
	 */
	public int getAbsoluteOrder() {
		int absoluteOrder = 0;
		try {
			absoluteOrder = searchDatabaseConnector.getIntegerField("AbsoluteOrder");
		} catch (Exception exc) {
			absoluteOrder = 0;
			debugOut("Exception in getAbsoluteOrder(): " + exc);
		}
		// Negative orders are clamped to 0, just like read failures.
		if (absoluteOrder < 0) {
			absoluteOrder = 0;
		}
		return absoluteOrder;
	}

	/**
	 * Tests whether a record has an MVI series
	 */
	public boolean hasMviSeries() {
		try {
			// Only a value of exactly 1 counts; any other value, or a read error, means no series.
			return searchDatabaseConnector.getIntegerFieldByName("MviSeries") == 1;
		} catch (Exception exc) {
			return false;
		}
	}

	/**
	 * Tests whether a record has an MPD series
	 */
	public boolean hasMpdSeries() {
		try {
			return searchDatabaseConnector.getIntegerFieldByName("MpdSeries") == 1;
		} catch (Exception exc) {
			return false;
		}
	}

	/**
	 * Retrieves the appropriate field value from the current search record.
	 *
	 * @param fieldNumber
	 *            The index referring to the field name to search for.
	 *
	 * @return The field value associated with the specified field, or the empty string ("") if it
	 *         can't be found.
	 */
	public String getText(int fieldNumber) {
		try {
			// The names Width and Height, in any case, are read from the ObjectWidth and
			// ObjectHeight columns. A bad index or a missing field yields "".
			if (fields[fieldNumber].equalsIgnoreCase("Width")) {
				return searchDatabaseConnector.getFieldByName("ObjectWidth");
			} else if (fields[fieldNumber].equalsIgnoreCase("Height")) {
				return searchDatabaseConnector.getFieldByName("ObjectHeight");
			}
			return searchDatabaseConnector.getFieldByName(fields[fieldNumber]);
		} catch (Exception exc) {
			return "";
		}
	}

	/**
	 * Works like getText but over sortFields, which has a single slot unless it is replaced.
	 */
	public String getSortText(int fieldNumber) {
		try {
			if (sortFields[fieldNumber].equalsIgnoreCase("Width")) {
				return searchDatabaseConnector.getFieldByName("ObjectWidth");
			} else if (sortFields[fieldNumber].equalsIgnoreCase("Height")) {
				return searchDatabaseConnector.getFieldByName("ObjectHeight");
			} else {
				return searchDatabaseConnector.getFieldByName(sortFields[fieldNumber]);
			}
		} catch (Exception exc) {
			return "";
		}
	}

	/**
	 * On failure this returns an error message instead of null, so callers always receive a
	 * string.
	 */
	public String getThumbnail() {
		try {
			String thumbnail = InsightBackendConnector.this.getMediaUrl(searchDatabaseConnector);
			return thumbnail;
		} catch (Exception exc) {
			debugOut("error in getThumbnail.");
		}
		return "Error: InsightBackendConnector/getThumbnail().";
	}

	/**
	 * Gets the width of the image.
	 */
	public int getImageWidth() {
		try {
			// Reads the thumbnail dimension, not ObjectWidth, and gives 0 when the value is
			// missing or not numeric.
			return Integer.parseInt(searchDatabaseConnector.getFieldByName("ThumbWidth"));
		} catch (Exception exc) {
			return 0;
		}
	}

	/**
	 * Gets the height of the image.
	 */
	public int getImageHeight() {
		try {
			return Integer.parseInt(searchDatabaseConnector.getFieldByName("ThumbHeight"));
		} catch (Exception exc) {
			return 0;
		}
	}

	/**
	 * Joins each criterion's clause using that criterion's own operator. The first clause's
	 * operator is never written, and any operator other than AND becomes OR. Returns an empty
	 * string for a null array; null entries are skipped.
	 */
	protected String createCriteriaClause(FieldCriterion[] criteria) {
		StringBuffer criteriaString = new StringBuffer();
		if (criteria != null) {
			FieldCriterion fc = null;
			ObjectIndicatorFieldCriterion oiFC;
			MviFieldCriterion mviFC;
			MpdFieldCriterion mpdFC;
			AudioFieldCriterion audioFC;
			VideoFieldCriterion videoFC;
			QtvrFieldCriterion qtvrFC;
			MiscFieldCriterion miscFC;
			// Exactly one branch handles each criterion. The generic field branch comes last, so
			// the typed criteria above always get their own fixed clauses.
			for (int i = 0; i < criteria.length; i++) {
				fc = criteria[i];
				if (fc != null && fc instanceof ObjectIndicatorFieldCriterion) {
					oiFC = (ObjectIndicatorFieldCriterion) fc;
					if (criteriaString.length() > 0) {
						if (oiFC.booleanOperator == FieldCriterion.AND) {
							criteriaString.append(" AND ");
						} else { // expected to be OR
							criteriaString.append(" OR ");
						}
					}
					criteriaString.append("(" + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + oiFC.getObjectID() + " AND "
							+ IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID = " + oiFC.getImageID() + ")");
				} else if (fc != null && fc instanceof MviFieldCriterion) {
					mviFC = (MviFieldCriterion) fc;
					if (criteriaString.length() > 0) {
						if (mviFC.booleanOperator == FieldCriterion.AND) {
							criteriaString.append(" AND ");
						} else { // expected to be OR
							criteriaString.append(" OR ");
						}
					}
					criteriaString.append("(" + IG_TABLE_GROUP_IMAGE_MAP + ".MviSeries = 1)");
				} else if (fc != null && fc instanceof MpdFieldCriterion) {
					mpdFC = (MpdFieldCriterion) fc;
					if (criteriaString.length() > 0) {
						if (mpdFC.booleanOperator == FieldCriterion.AND) {
							criteriaString.append(" AND ");
						} else { // expected to be OR
							criteriaString.append(" OR ");
						}
					}
					criteriaString.append("(" + IG_TABLE_GROUP_IMAGE_MAP + ".MpdSeries = 1)");
				} else if (fc != null && fc instanceof AudioFieldCriterion) {
					audioFC = (AudioFieldCriterion) fc;
					if (criteriaString.length() > 0) {
						if (audioFC.booleanOperator == FieldCriterion.AND) {
							criteriaString.append(" AND ");
						} else { // expected to be OR
							criteriaString.append(" OR ");
						}
					}
					// Audio, video, QTVR and misc criteria each become a fixed MediaType test: 2,
					// 3, 4 and 5 respectively.
					criteriaString.append("(" + IG_TABLE_IMAGE_FILES + ".MediaType = " + 2 + ")");
				} else if (fc != null && fc instanceof VideoFieldCriterion) {
					videoFC = (VideoFieldCriterion) fc;
					if (criteriaString.length() > 0) {
						if (videoFC.booleanOperator == FieldCriterion.AND) {
							criteriaString.append(" AND ");
						} else { // expected to be OR
							criteriaString.append(" OR ");
						}
					}
					criteriaString.append("(" + IG_TABLE_IMAGE_FILES + ".MediaType = " + 3 + ")");
				} else if (fc != null && fc instanceof QtvrFieldCriterion) {
					qtvrFC = (QtvrFieldCriterion) fc;
					if (criteriaString.length() > 0) {
						if (qtvrFC.booleanOperator == FieldCriterion.AND) {
							criteriaString.append(" AND ");
						} else { // expected to be OR
							criteriaString.append(" OR ");
						}
					}
					criteriaString.append("(" + IG_TABLE_IMAGE_FILES + ".MediaType = " + 4 + ")");
				} else if (fc != null && fc instanceof MiscFieldCriterion) {
					miscFC = (MiscFieldCriterion) fc;
					if (criteriaString.length() > 0) {
						if (miscFC.booleanOperator == FieldCriterion.AND) {
							criteriaString.append(" AND ");
						} else { // expected to be OR
							criteriaString.append(" OR ");
						}
					}
					criteriaString.append("(" + IG_TABLE_IMAGE_FILES + ".MediaType = " + 5 + ")");
				} else if (fc != null && fc instanceof FuzzyDateFieldCriterion && fc.fieldMapping != null) {
					FuzzyDateFieldCriterion fuzzyFC = (FuzzyDateFieldCriterion) fc;

					// only create a fuzzy date search clause if we're searching some sort of date
					// field
					if (supportsFuzzyDates) {
						Vector finalFields = fc.fieldMapping.getFinalFields();
						String fuzzyStr = "";
						if (finalFields != null) {
							Field field = null;
							for (int j = 0; j < finalFields.size(); j++) {
								field = (Field) finalFields.elementAt(j);
								if (field != null && field.date) {
									if (fuzzyStr.length() > 0) {
										fuzzyStr += " OR ";
									}
									// A record matches only if its whole stored range lies within
									// the requested range, meaning its start is at or after the
									// requested start and its end is at or before the requested
									// end.
									fuzzyStr += "(" + convertFieldName(field.fieldName + "_Start") + " >= " + fuzzyFC.getStartJulian() + " AND " + convertFieldName(field.fieldName + "_End")
											+ " <= " + fuzzyFC.getEndJulian() + ")";
								}
							}
						}

						if (fuzzyStr.length() > 0) {
							if (criteriaString.length() > 0) {
								if (fuzzyFC.booleanOperator == FieldCriterion.AND) {
									criteriaString.append(" AND ");
								} else { // expected to be OR
									criteriaString.append(" OR ");
								}
							}
							criteriaString.append("(" + fuzzyStr + ")");
						}
					}
				} else if (fc != null && (fc instanceof LinkFieldCriterion) && (fc.relationship != 0 || ((LinkFieldCriterion) fc).getFuzzyDateJulianRange() != null) && fc.fieldMapping != null
						&& fc.fieldMapping instanceof LinkFieldMapping) {
					LinkFieldCriterion linkFC = (LinkFieldCriterion) fc;

					String linkFCStr = "";

					// A fuzzy date range takes precedence over the relationship. If the mapping is
					// not fuzzy-date searchable, the string stays empty and the criterion adds
					// nothing.
					if (linkFC.getFuzzyDateJulianRange() != null) {
						// build the fuzzy date query
						if (linkFC.fieldMapping.isFuzzyDateSearchable()) {
							String fieldName = underscoreFieldName(fc.fieldMapping.fieldName);
							linkFCStr = "(" + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID = ANY (" + "SELECT ImageID FROM " + "IRLINKREPOSITORY" + " WHERE "
									+ createLinkCodeClause(linkFC.getCollectionKey(), linkFC.getClientIP(), linkFC.getLocalClientIP(), linkFC.getUserGroupShells()) + " AND " + fieldName + "_Start"
									+ " >= " + linkFC.getFuzzyDateJulianRange().getStartJulian() + " AND " + fieldName + "_End" + " <= " + linkFC.getFuzzyDateJulianRange().getEndJulian() + "))";
						}
					} else {
						// build the criteria query
						String fieldName;
						if (useLowerCaseCommand) {
							fieldName = "(LOWER(" + underscoreFieldName(fc.fieldMapping.fieldName) + "))";
						} else {
							fieldName = "(" + underscoreFieldName(fc.fieldMapping.fieldName) + ")";
						}

						// Escape the search value for special characters.
						boolean useLowerOnSearchValue = false;
						String searchValue = escapeSpecialCharacters(fc.equivalence.getSearchValue());
						// Convert return string to lower case if necessary.
						if (useLowerCaseCommand) {
							if (searchValue == null) // do we need to add quotes?
							{
								searchValue = "LOWER('" + searchValue + "')";
							} else if (useLowerCaseCommandOnSearchValue) {
								useLowerOnSearchValue = true;
							} else {
								searchValue = searchValue.toLowerCase();
							}
						}

						// set the final query string
						linkFCStr = "(" + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID = ANY (" + "SELECT ImageID FROM " + "IRLINKREPOSITORY" + " WHERE "
								+ createLinkCodeClause(linkFC.getCollectionKey(), linkFC.getClientIP(), linkFC.getLocalClientIP(), linkFC.getUserGroupShells()) + " AND "
								+ createEquivalenceRelationshipClause(fieldName, 1, fc.relationship, searchValue, useLowerOnSearchValue) + "))";
					}

					if (linkFCStr.length() > 0) {
						if (criteriaString.length() > 0) {
							if (linkFC.booleanOperator == FieldCriterion.AND) {
								criteriaString.append(" AND ");
							} else { // expected to be OR
								criteriaString.append(" OR ");
							}
						}
						criteriaString.append(linkFCStr);
					}
				} else if (fc != null && fc.fieldMapping != null && fc.relationship != 0) {
					Vector finalFields = fc.fieldMapping.getFinalFields();
					if (finalFields != null) {
						boolean fcInitiated = false;
						Field field = null;
						for (int j = 0; j < finalFields.size(); j++) {
							field = (Field) finalFields.elementAt(j);
							// Fields with type 0 are skipped. Every remaining mapped field is ORed
							// inside a single parenthesised group, and the operator is written
							// only once, before the group.
							if (field != null && field.fieldType != 0) {
								if (!fcInitiated) {
									if (criteriaString.length() > 0) {
										if (fc.booleanOperator == FieldCriterion.AND) {
											criteriaString.append(" AND ");
										} else { // expected to be OR
											criteriaString.append(" OR ");
										}
									}
									// A paren of 1 opens an extra group that a later criterion
									// with paren 2 closes. Callers must pair them so the
									// parentheses balance.
									if (fc.paren == 1) {
										criteriaString.append("(");
									}
									criteriaString.append("(");
									fcInitiated = true;
								}
								// If there was a previous field, then add an OR.
								else {
									criteriaString.append(" OR ");
								}

								String fieldName;
								if (useLowerCaseCommand) {
									fieldName = "(LOWER(" + convertFieldName(field.fieldName) + "))";
								} else {
									fieldName = "(" + convertFieldName(field.fieldName) + ")";
								}

								// Escape the search value for special characters.
								boolean useLowerOnSearchValue = false;
								String searchValue = escapeSpecialCharacters(fc.equivalence.getSearchValue());
								// Convert return string to lower case if necessary.
								if (useLowerCaseCommand) {
									if (searchValue == null) // do we need to add quotes?
									{
										searchValue = "LOWER('" + searchValue + "')";
									} else if (useLowerCaseCommandOnSearchValue) {
										useLowerOnSearchValue = true;
									} else {
										searchValue = searchValue.toLowerCase();
									}
								}

								criteriaString.append(createEquivalenceRelationshipClause(fieldName, field.fieldType, fc.relationship, searchValue, useLowerOnSearchValue));
							}
						}
						// When no field qualified, nothing was opened, so nothing is closed here.
						if (fcInitiated) {
							criteriaString.append(")");
							if (fc.paren == 2) {
								criteriaString.append(")");
							}
						}
					}
				}
			}
		}
		return criteriaString.toString();
	}

	/**
	 * Each keyword entry is split on whitespace, and every token becomes its own subquery. All of
	 * them are ANDed together. For example, {"red car", "blue"} gives three ANDed subqueries. Null
	 * or empty keywords give an empty string. A null or empty tableName leaves ObjectID
	 * unqualified.
	 */
	protected String createKeywordClause(String[] keywords, String tableName) {
		StringBuffer keywordClause = new StringBuffer();
		String tablePrefix = "";
		if (tableName != null && tableName.length() > 0) {
			tablePrefix = tableName + ".";
		}
		if (keywords != null && keywords.length > 0) {
			boolean firstKeyword = true;
			StringTokenizer tokenizer = null;
			String fieldName = IG_TABLE_KEYWORDS + ".ValueText";
			String searchValue = null;

			// Convert return string to lower case if necessary.
			if (useLowerCaseCommand) {
				// Only the column is wrapped here; the search value is lowered separately below.
				fieldName = "LOWER(" + fieldName + ")";
			}

			for (int i = 0; i < keywords.length; i++) {
				tokenizer = new StringTokenizer(keywords[i]);
				while (tokenizer.hasMoreTokens()) {
					if (!firstKeyword) {
						keywordClause.append(" AND ");
					}
					searchValue = convertKeyword(tokenizer.nextToken());

					boolean useLowerOnSearchValue = false;
					// Convert return string to lower case if necessary.
					if (useLowerCaseCommand) {
						if (searchValue == null) // do we need to add quotes?
						{
							searchValue = "LOWER('" + searchValue + "')";
						} else if (useLowerCaseCommandOnSearchValue) {
							useLowerOnSearchValue = true;
						} else {
							searchValue = searchValue.toLowerCase();
						}
					}

					keywordClause.append("(" + tablePrefix + "ObjectID = ANY (SELECT " + IG_TABLE_REVERSE_LOOKUP + ".ObjectID" + " FROM " + IG_TABLE_REVERSE_LOOKUP + ", " + IG_TABLE_KEYWORDS
							+ " WHERE (" + IG_TABLE_REVERSE_LOOKUP + ".ValueID = " + IG_TABLE_KEYWORDS + ".ValueID) AND ");
					if (useLowerOnSearchValue) {
						keywordClause.append("(" + fieldName + " LIKE LOWER(" + prepStringForQuery(searchValue, false) + "))");
					} else {
						keywordClause.append("(" + fieldName + " LIKE " + prepStringForQuery(searchValue, false) + ")");
					}
					keywordClause.append("))");
					firstKeyword = false;
				}
			}
		}
		return keywordClause.toString();
	}

	protected int getNextGroupId() {
		int nextGroupID = 0;
		// Reads the stored counter, falls back to the highest existing GroupID when the counter is
		// zero or negative, then stores the incremented value. For example, a stored 41 yields and
		// saves 42; a stored 0 with Groups topping out at 17 yields and saves 18. Returns -3 if
		// any step throws.
		synchronized (MAX_IDS_LOCK_OBJ) {
			DatabaseConnector databaseConnector = getDatabaseConnector();
			try {
				databaseConnector.setQuery("SELECT MaxGroupID FROM " + IG_TABLE_MAX_IDS);
				databaseConnector.runQuery();
				nextGroupID = databaseConnector.getIntegerFieldByName("MaxGroupID");
				// Closed before the connector is reused for the next query.
				databaseConnector.close();

				// A counter of zero or below is treated as never initialised, so the real maximum
				// is taken from the Groups table instead.
				if (nextGroupID <= 0) {
					databaseConnector.setQuery("SELECT Max(GroupID) AS MaxGroupID FROM " + IG_TABLE_GROUPS);
					databaseConnector.runQuery();
					nextGroupID = databaseConnector.getIntegerFieldByName("MaxGroupID");
					databaseConnector.close();
				}

				nextGroupID++;

				// The write happens inside the same synchronized block as the read, so two callers
				// in this JVM cannot be handed the same ID.
				databaseConnector.setQuery("UPDATE " + IG_TABLE_MAX_IDS + " Set MaxGroupID = " + nextGroupID);
				databaseConnector.runUpdateQuery();
			} catch (Exception exc) {
				debugOut("Excetpion in getNextGroupId():\n" + InsightUtilities.getStackTrace(exc));
				nextGroupID = -3;
			}

			databaseConnector.close();
		}
		return nextGroupID;
	}

}
