package com.talrabex.insight.core.dataimport;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.IEntityType;
import com.talrabex.insight.core.catalog.iface.ITemplate;
import com.talrabex.insight.core.dataimport.model.Field;
import com.talrabex.insight.core.dataimport.model.FieldGroup;
import com.talrabex.insight.core.dataimport.model.Record;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.IntegerRange;

import java.awt.FileDialog;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Title: DataImportModule.java</p>
 * <p>Description: This class represents a component in the data import that
 * reads JDBC data and turns it into source import entities.</p>
 *
 * <pre>
 * This class has the following functionality:
 *        (1) Accepts JDBC data, SQL queries + parameters
 *        (2) Extracts JDBC data and builds source import entities from it
 *
 *  ** There are two constructors supported which control how this module is used.
 *  ** There is a constructor taking only a catalog template, which does not
 *       open a data source
 *  ** There is a second constructor that also takes a DataImportParams that controls
 *       how to configure the module and runs the query
 *
 *  ** IMPORTANT: If using the second constructor, call the following methods in the sequence
 *       indicated::
 *         <---------- Start Here ----------->
 *
 *         getFieldMappings(..);
 *         processImport(..);
 *
 *        <---------- End Here ----------->
 *
 *
 *  This module can be controlled/configured to do the following:
 *    (1) Point to a JDBC data source
 *    (2) Set parameters (SQL query, connection properties, delimiters, etc...)
 *
 *    ** Check out the DataImportParams.java and the DataImportFactory.java classes for
 *       useful methods to launch the processing and configuration.
 * </pre>
 * @see DataImportParams
 * @see DataImportFactory
  */

public class DataImportModule  {

  //DOM parser and print support.
  protected DocumentBuilderFactory     domFactory  = null;
  protected DocumentBuilder            domBuilder  = null;

  //JDBC support
  private DataImportParams             params;
  private String xmlFileName = null;            //xml output file name
  private String jdbcDriverName = null;         //driver name
  private String jdbcURL = null;                //database url
  private Properties props = null;              //connection properties
  private String sqlQuery = null;               //sql search statement
  private Connection conn = null;               //jdbc connection object
  private Statement stmt  = null;               //jdbc statement object
  private ResultSet results = null;             //jdbc result set object
  private ResultSetMetaData info = null;        //jdbc result info

  private int    colCount      = 0;             //count of the total columns

  //counter for entityID
  private int entityID = 0;

  private SourceImportEntityBuilder entityBuilder = new SourceImportEntityBuilder();

  /**
   * Matches names ending in digits, such as "Title2": group 1 ("Title") is used as a fallback
   * lookup key, so numbered repeat columns map to the same field.
   */
  private Pattern mappingPattern = Pattern.compile("(\\D+)\\d+$");
  private static final int NON_NUMERIC_GROUP = 1;

  /**
	*  Used to cut down on the various strings rather than creating a string for every field
	*/
  class CanonicalStringCache
  {
		/**
		 * Keys and values are the same string, so equal values read from many rows share one
		 * instance; the pool grows until processImport replaces it.
		 */
		Map stringPool = new HashMap();

		public CanonicalStringCache() {}

		public String getString(String s)
		{
			 String canon = (String)stringPool.get(s);
			 if (canon == null)
				{
					 stringPool.put(s, s);
					 return s;
				}
			 return canon;
		}
  }

  private CanonicalStringCache canonicalStrings = new CanonicalStringCache();

  private BaseTemplate catalogTemplate;

  /**
	 *  Initializes this module with the given catalog template, without opening a data source.
	 */
  public DataImportModule(BaseTemplate catalogTemplate) throws ParserConfigurationException
  {
	try
	{
	  //initialize class variables
	  this.domFactory = DocumentBuilderFactory.newInstance();
	  this.domBuilder = domFactory.newDocumentBuilder();
	  this.catalogTemplate = catalogTemplate;
	}catch (FactoryConfigurationError exp)
	{
	  CoreUtilities.logError(exp.toString());
	  throw exp;
	} catch (ParserConfigurationException exp)
	{
	  CoreUtilities.logError(exp.toString());
	  throw exp;
	}
  }


  /**
	 *  Constructor. This module uses this constructor for
	 *  extracting JDBC data.
	 *
	 *@param  params                              Contains parameters for the
	 *      jdbc data source
	 *@exception  ParserConfigurationException
	 *@exception  ClassNotFoundException
	 *@exception  SQLException
	 */
  public DataImportModule(BaseTemplate catalogTemplate, DataImportParams params) throws ParserConfigurationException,
	  ClassNotFoundException, SQLException {
	try {
	  //initialize class variables
	  this.params = params;
	  this.domFactory = DocumentBuilderFactory.newInstance();
	  this.domBuilder = domFactory.newDocumentBuilder();
	  this.catalogTemplate = catalogTemplate;

		// Runs the query at construction time, so the result set is ready when getFieldMappings
		// and processImport are called.
		initialize();
	}catch (FactoryConfigurationError exp) {
	  CoreUtilities.logError(exp.getMessage());
	  throw exp;
	} catch (ParserConfigurationException exp) {
	  CoreUtilities.logException(exp);
	  throw exp;
	}
  }

  /**
	*  Loads the JDBC driver, opens the connection and runs
	*  the configured SQL query.
	 */
  public void initialize()
	  throws ClassNotFoundException, SQLException {
	try {
	  jdbcDriverName = params.getJdbcDriverName();
	  //Loads the desired driver
	  Class.forName(jdbcDriverName);

	  //gets the access information
	  jdbcURL = params.getJdbcUrl();
	  props = params.getProps();
	  //opens the connection to the database
	  conn = DriverManager.getConnection(jdbcURL, props);
	  sqlQuery = params.getSqlStatement();
	  //runs the query
	  getResultSet();
	}catch (ClassNotFoundException exp)
	{
	  CoreUtilities.logException(exp);
	  throw exp;
	}catch (SQLException exp)
	{
	  CoreUtilities.logException(exp);
	  if (conn != null)
	  {
		try { conn.close(); } catch (SQLException closeExp) { CoreUtilities.logException(closeExp); }
	  }
	  throw exp;
	}
  }

	/**
	 *  Gets the fieldMappings attribute of the DataImportModule object
	 *
	 * @return    The fieldMappings value
	 */
	public List getFieldMappings() throws SQLException {
			List rc = new ArrayList();
			Map entityFieldMap = new HashMap();
			for (Iterator it = catalogTemplate.getLinkedFields().iterator(); it.hasNext();)
			{
					BaseEntityField field = (BaseEntityField)it.next();
					entityFieldMap.put(field.getDisplayName(), field);
					// Both display and internal names are stored, each exactly and in lower case,
					// so a column matches either name regardless of case. If two fields share a
					// key, the one stored later wins.
					entityFieldMap.put(field.getDisplayName().toLowerCase(), field);
					entityFieldMap.put(field.getName(), field);
					entityFieldMap.put(field.getName().toLowerCase(), field);
			}
			for (int i = 0; i < colCount; i++) {
					// JDBC columns are 1-based, while mappings are 0-based indexes.
					String columnName = info.getColumnName(i + 1).trim();
					// Drops a leading ignorable character from the first header only, such as a
					// byte-order mark left by some file drivers; an empty first name would throw
					// here.
					if (i == 0 && Character.isIdentifierIgnorable(columnName.charAt(0)))
					{
							columnName = columnName.substring(1);
					}

					DataImportEntityFieldMapping mapping = new DataImportEntityFieldMapping(i, columnName);
					rc.add(mapping);

					BaseEntityField mappingField = (BaseEntityField)entityFieldMap.get(columnName);
					if (mappingField == null)
							mappingField = (BaseEntityField)entityFieldMap.get(columnName.toLowerCase());
			
					if (mappingField == null)
					{
							//If this is a numeric mapping then try removing the trailing numbers
							//and doing the matching.
							Matcher matcher = mappingPattern.matcher(columnName);
							if (matcher.matches())
							{
									String colBaseName = matcher.group(NON_NUMERIC_GROUP);
									// With the pattern \D+ the group always has at least one
									// character, so this check never fails when the match
									// succeeds.
									if (colBaseName != null && !colBaseName.equals(""))
									{
											mappingField = (BaseEntityField)entityFieldMap.get(colBaseName);
											if (mappingField == null)
												mappingField = (BaseEntityField)entityFieldMap.get(colBaseName.toLowerCase());
									}
							}	
					}

					if (mappingField != null)
							mapping.setEntityField(mappingField);
			}
			return rc;
	}

  /**
	 *  Sets the XML output file name from the params
	 */
  public void setXmlFileOut()
  {
	xmlFileName = params.getXmlFileName();
	// Fall back to a default name if this value is not set.
	if (xmlFileName == null) xmlFileName = "sample.xml";
  }


  /**
   * Runs the SQL query and stores the result set, its metadata and column count.
   */
  private boolean getResultSet ()
	  throws SQLException
  {
    try
    {
		stmt = conn.createStatement();
		//executes the actual query
		results = stmt.executeQuery(sqlQuery);

		//gets the meta info for the result set
		info = results.getMetaData();
		//gets the column count and stores it
		colCount = info.getColumnCount();
    }
    catch (SQLException exp)
    {
      CoreUtilities.logException(exp);
      throw exp;
    }
return true;
  }

  	/**
	 * Create a EntityGrouping containing all of the EntityFields passed in.
	 * @param fieldValues is a List containing discrete Object arrays.  Each cell of the the array
	 *  represents an IEntityField and String value.
	 */
	private boolean createFieldGroup(ITemplate template, DataImportEntityFieldMapping mapping, List fieldValues, Map groupingToFieldGroupMap)
	{
		// Nothing is built for an empty group, so its id never enters the map, and children that
		// point to it are flagged as missing a parent.
		if (fieldValues.size() == 0) return false;

		boolean missingParentGroup = false;

		FieldGroup fieldGroup = null;

		IEntityType entityType = mapping.getEntityType();

		if (entityType.isPrimaryType())
		{
			fieldGroup = new Record(template);
		}
		else
		{
			FieldGroup parentGroup = (FieldGroup)groupingToFieldGroupMap.get(new Integer(mapping.getParentEntityGroup()));
			// The parent group is absent when every value in it was empty or invalid; the group is
			// still created, but the row is later rejected with error 1.
			if (parentGroup == null)
				missingParentGroup = true;

			fieldGroup = new FieldGroup(template, mapping.getEntityType(), parentGroup);
		}
		createFields(template, fieldGroup, fieldValues);

		// Registered under its group id so later child groups can find their parent, and so group
		// 0 can be read back as the row's Record.
		groupingToFieldGroupMap.put(new Integer(mapping.getEntityGroup()), fieldGroup);

		return missingParentGroup;
	}

	/**
	 * Create a List of Fields containing all of the EntityFields passed in.
	 * @param fieldValues is a List containing discrete Object arrays.  Each cell of the the array
	 *  represents an IEntityField and String value.
	 */
	private List createFields(ITemplate template, FieldGroup parent, List fieldValues)
	{
		List rc = new ArrayList();

		for (Iterator it = fieldValues.iterator(); it.hasNext();)
		{
			Object[] efv = (Object[])it.next();
			IEntityField entityField = (IEntityField)efv[0];
			String value = (String)efv[1];
			rc.add(new Field(template, parent, entityField, value));
		}
		return rc;
	}

	/**
	  * Process the import using the default field mapping information for this mapping.
	  * @param institutionID The Insight Institution ID that all data will be placed into
	  * @param collectionID The Insight Collection ID that all data found be placed into
	  */
	public List processImport(String institutionID, String collectionID, String VCID)
		throws DataImportMappingException, DataImportSourceException, SQLException
	{
		return processImport(getFieldMappings(), false, institutionID, collectionID, VCID);
	}

	/**
	 * Process the import using the given field mapping information.  If this info
	 * can be trusted, pass true as the second parameter and existence checks on the
	 * mappings will be skipped.  Otherwise the reliability of these mappings will
	 * be checked with a call to method isMappingSetUseable which is a static method
	 * on DataImportEntityFieldMapping.
	 */
	public List processImport(List fieldMappings, boolean trustFieldMappings, String institutionID, String collectionID, String VCID)
		throws DataImportMappingException, SQLException, DataImportSourceException
	{
		int nLine = 0;
	  	try
		{
			if (!trustFieldMappings)
				DataImportEntityFieldMapping.isMappingSetUseable(fieldMappings);

			// The return value is not used.
			catalogTemplate.getPrimaryEntityType();

			DataImportSourceException errorReturn = new DataImportSourceException(params.getSeparator());

		  	while (results.next()) {

				nLine += 1;

				boolean foundPrimaryType = false;
				boolean missingParentEntity = false;
				
				// List representing a single row - 1 cell per data item
				List values = new ArrayList();						
				// Starts at 0, the primary group id, so the first primary columns do not flush an
				// empty list.
				int currentEntityGroup = 0;
				List currentFieldValuesList = new ArrayList();
				Map groupingToFieldGroupMap = new HashMap();

				// Not read anywhere.
				int lastUsedSourceEntityColIdx   = 0;

				DataImportEntityFieldMapping lastUsedNonSkipMapping = null;
				DataImportEntityFieldMapping lastNonSkipMapping = null;

				//loops through the columns of the current row and groups their values by entity
				for (int i = 1; i <= colCount; i++)
				{
			
					//do mapping here
					DataImportEntityFieldMapping mapping = (DataImportEntityFieldMapping)fieldMappings.get(i - 1);
			
					if (!mapping.isSkip()) 
					{
					IEntityField entityField = mapping.getEntityField();
				
					// A change of group id flushes the values gathered so far, building them with
					// the previous non-skip mapping's type and parent.
					if (mapping.getEntityGroup() != currentEntityGroup)
					{
						if (createFieldGroup(catalogTemplate, lastNonSkipMapping, currentFieldValuesList, groupingToFieldGroupMap))
							missingParentEntity = true;

						currentEntityGroup = mapping.getEntityGroup();
						currentFieldValuesList = new ArrayList();
						// Remembers the mapping whose group was just flushed, so the end-of-row
						// step does not build that group a second time.
						lastUsedNonSkipMapping = lastNonSkipMapping;
					}

					lastNonSkipMapping = mapping;

					// getString may return null for SQL NULL, which passes through the cache and
					// is skipped below as an empty value.
					String value = canonicalStrings.getString(results.getString(i));
					// The raw values of the row, including rejected ones, are collected here so
					// error lines can show the row as read.
					values.add(value);
					
					if ((value != null) && !value.equals("")) 
					{
							boolean dataError = false;
							// error 2: value too long for a text field
							if (value.length() > 3900)
							{
								errorReturn.addLine(nLine, 2, values);
								dataError = true;
							}
							// field type 2 is an integer field; validate its range constraints
							else if (entityField.getFieldType() == 2)
							{
								try
								{
									// Throws NumberFormatException for non-numeric text and also
									// for numbers outside the int range, so both count as error 3.
									int intValue = new Integer(value).intValue();	
									IntegerRange validRange = entityField.getIntegerRange();
									if (validRange != null)
									{
										// Both bounds are inclusive.
										if (intValue < validRange.getMinValue() || intValue > validRange.getMaxValue())
										{
											// error 4: value out of range
											errorReturn.addLine(nLine, 4, values);
											dataError = true;
										}
									}
								}
								catch(NumberFormatException e)
								{
									// error 3: not a valid integer
									errorReturn.addLine(nLine, 3, values);
									dataError = true;
								}
							}	
							//If no data error, keep the value for the current entity group.
							if (!dataError)
							{
								if (entityField.getParentEntityType().isPrimaryType())
									foundPrimaryType = true;
							
								currentFieldValuesList.add(new Object[]{entityField, value});

							}
					}
					}

					// Flushes the last open group once the final column is reached, since no later
					// change of group can trigger the flush.
					if (i == colCount) 
					{
							DataImportEntityFieldMapping finalMapping = mapping;
							if (mapping.isSkip())
							{
									// If the last column is skipped, walks back to the nearest
									// non-skip mapping, stopping early at the one already flushed.
									for (int j = i - 1; j > 0; j--)
									{
											finalMapping = (DataImportEntityFieldMapping)fieldMappings.get(j - 1);
											if (!finalMapping.isSkip() || finalMapping == lastUsedNonSkipMapping) break;
									}
							}
							// Guards against building the group again when it was already flushed
							// or when every column is skipped.
							if (!finalMapping.isSkip() && finalMapping != lastUsedNonSkipMapping)
							{
								if (createFieldGroup(catalogTemplate, finalMapping, currentFieldValuesList, groupingToFieldGroupMap))
									missingParentEntity = true;
							}
					}

				}

				if (!foundPrimaryType)
				{
					// error 0: line is missing top level fields
					errorReturn.addLine(nLine, 0, values);
					// A row with errors is reported and left out, but processing continues so that
					// every bad row is collected before the exception is thrown.
					continue;
				}
				else if (missingParentEntity)
				{
					// error 1: parent entity missing
					errorReturn.addLine(nLine, 1, values);
					continue;
				}

				// Only the primary Record is added; child groups are reached from it through their
				// parent links.
				entityBuilder.addRecord((Record)groupingToFieldGroupMap.get(new Integer(0)));

			}

			if (errorReturn.getLines().size() > 0)
			{
				// Thrown only after every row has been read, so one import reports all bad lines
				// together and returns no entities.
				throw errorReturn;
			}

			return entityBuilder.getSourceImportEntities(null);

		}
		catch(Exception exc)
		{
			// an unusable mapping is reported as such (see the throws clause)
			if (exc instanceof DataImportMappingException)
				throw (DataImportMappingException)exc;
			if (!(exc instanceof DataImportSourceException))
			{
				// Any other failure is wrapped with the line count reached, so the caller knows
				// roughly where it stopped.
				throw new UnexpectedErrorException(nLine, exc);
			}
			throw (DataImportSourceException)exc;
		}
		finally
		{
			// Closes the result set, statement and connection even on error, so a module can run
			// processImport only once; a second call would read a closed result set.
			results.close();
			stmt.close();
			conn.close();
			// Clears the builder and the string pool so no state from this run carries into the
			// next.
			entityBuilder = new SourceImportEntityBuilder();
			canonicalStrings = new CanonicalStringCache();
		}
  }

	/**
	 * Update the xml document with the information from this batch of entities (relative
	 * to one top-level entityType).
	 * @param document is the XML document that is being updated
	 * @param rowEntities is a List of SourceImportEntity that represents all of the unique entities found for
	 * the top-level entity type in this import.  Each entity has a single entityType and can be related to
	 * possibly multiple entityType/entityIDs.
	 * @param institutionID is the ID for which they entity data is being imported from
	 * @param collectionID is the ID for which they entity data is being imported from
	 */
	private void updateDocument(Document document, List rowEntities, String institutionID, String collectionID, String vcid)
	{
		// Create an entity element for each source entity and a parent entityFieldValues
		// element to hold the info.
		for (Iterator itEntities = rowEntities.iterator(); itEntities.hasNext(); )
		{

			SourceImportEntity entity =
				(SourceImportEntity)itEntities.next();
			Element entityElement =
				document.createElement("entity");
			document.getDocumentElement().appendChild(entityElement);

			Element entityTypeNameElement =
				document.createElement("entityTypeName");
			entityTypeNameElement.appendChild(document.createTextNode(entity.getEntityType().getName()));
			entityElement.appendChild(entityTypeNameElement);

			Element entityTypeIDElement =
				document.createElement("entityTypeID");
			entityTypeIDElement.appendChild(document.createTextNode("" + entity.getEntityType().getID()));
			entityElement.appendChild(entityTypeIDElement);

			Element entityIDElement =
				document.createElement("entityID");
			entityIDElement.appendChild(document.createTextNode("" + entity.getEntityID()));
			entityElement.appendChild(entityIDElement);

			Element institutionIDElement =
				document.createElement("institutionID");
			institutionIDElement.appendChild(document.createTextNode(institutionID));
			entityElement.appendChild(institutionIDElement);

			Element collectionIDElement =
				document.createElement("collectionID");
			collectionIDElement.appendChild(document.createTextNode(collectionID));
			entityElement.appendChild(collectionIDElement);

			Element VCIDelement =
				document.createElement("vcID");
			VCIDelement.appendChild(document.createTextNode(vcid));
			entityElement.appendChild(VCIDelement);

			Element entityFieldValuesElement =
				document.createElement("entityFieldValues");
			entityElement.appendChild(entityFieldValuesElement);

			Map valuesTagsMap = new HashMap();
			for (Iterator itFieldValues = entity.getEntityFieldValues().iterator(); itFieldValues.hasNext(); )
			{
				Object[] entityFieldValue = (Object[])itFieldValues.next();
				IEntityField entityField = (IEntityField)entityFieldValue[0];
				String value = (String)entityFieldValue[1];
				// Values of the same field share one "values" element
				Element entityFieldValueValuesElement = (Element)valuesTagsMap.get(entityField);
				if (entityFieldValueValuesElement == null)
				{
					Element entityFieldValueElement =
						document.createElement("entityFieldValue");
					entityFieldValuesElement.appendChild(entityFieldValueElement);

					Element entityFieldValueFieldNameElement =
						document.createElement("fieldName");
					entityFieldValueFieldNameElement.appendChild(document.createTextNode(entityField.getName()));
					entityFieldValueElement.appendChild(entityFieldValueFieldNameElement);

					entityFieldValueValuesElement =
						document.createElement("values");

					entityFieldValueElement.appendChild(entityFieldValueValuesElement);

					valuesTagsMap.put(entityField, entityFieldValueValuesElement);
				}

				Element valueElement =
					document.createElement("value");
				valueElement.appendChild(document.createTextNode(value));

				entityFieldValueValuesElement.appendChild(valueElement);

			}
			// Only generate this element if some related entities exist.
			if (entity.getRelatedSourceEntities().size() > 0)
			{
				Element relatedEntitiesElement =
					document.createElement("relEntities");
				entityElement.appendChild(relatedEntitiesElement);
				// Store the related entities for this entity as necessary.
				for (Iterator itRelatedEntities = entity.getRelatedSourceEntities().iterator();
					itRelatedEntities.hasNext(); )
				{

					SourceImportEntity relatedEntity =
						(SourceImportEntity)itRelatedEntities.next();
					Element relatedEntityElement =
						document.createElement("relatedEntity");
					relatedEntitiesElement.appendChild(relatedEntityElement);

					Element relatedEntityTypeIDElement =
						document.createElement("relatedEntityTypeID");
					relatedEntityTypeIDElement.appendChild(
						document.createTextNode("" + relatedEntity.getEntityType().getID()));
					relatedEntityElement.appendChild(relatedEntityTypeIDElement);

					Element relatedEntityIDElement =
						document.createElement("relatedEntityID");
					relatedEntityIDElement.appendChild(
						document.createTextNode("" + relatedEntity.getEntityID()));
					relatedEntityElement.appendChild(relatedEntityIDElement);
				}
			}
		}
	}


  /**
	 *  Test method to verify that this class works
	 *
	 *@param  args  The command line arguments
	 */
  public static void main(String[] args) {
	String loadFile = null;
    String xmlFile = null;
    int delimitedMode = 0;

	try
	{
		// Two arguments are read into local variables, but only the no-argument path below runs a
		// conversion.
		if (args.length == 2)
		{
			CoreUtilities.logAlways("Usage: java DataImportModule <inputFile> <delimiterType>");
			loadFile = args[0];
			xmlFile = args[1];
		}
	}catch (Exception exp)
	 {
		CoreUtilities.logError(exp.toString());
	 }

	  // Pick from a file menu - loading a delimited file.
    if (args.length == 0) {
      JFrame parent = new JFrame();
      FileDialog fileDialog = new FileDialog(parent, "Select a file to convert to XML");
      fileDialog.setMode(FileDialog.LOAD);
      fileDialog.show();
      File file = new File(fileDialog.getDirectory() + fileDialog.getFile());
      try
      {
        long x = System.currentTimeMillis();
        // delimitedMode is always 0 here, so this message is never logged; a cancelled dialog
        // yields a file path ending in "null".
        if (fileDialog.getFile() == null && delimitedMode == 1)
          CoreUtilities.logError("You must select a file...");
        else
        {
          DataImportParams params = DataImportFactory.getDataImportParams();
          params.setFileDriverProfile(file, "\t");
          // Passes a null template, so this only loads the driver and runs the query; reading the
          // mappings would fail on the template.
          new DataImportModule(null, params);
          long y = System.currentTimeMillis();
          CoreUtilities.logInfo("TIme to convert to XML: " + ((y - x) / 1000.0));
        }
      }
		catch(Exception e)
		{
		  e.printStackTrace();
		}
      System.exit(0);
	} // end if

	} // end main

/**
 * Returns the params.
 * @return DataImportParams
 */
public DataImportParams getParams()
{
	return params;
}

/**
 * Sets the params.
 * @param params The params to set
 */
public void setParams(DataImportParams params)
{
	this.params = params;
}

}
