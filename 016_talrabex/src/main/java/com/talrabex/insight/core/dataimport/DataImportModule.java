/*
 * Reads every row of one JDBC query and groups each row's column values into a record of field
 * groups, which a SourceImportEntityBuilder turns into source import entities. The two-argument
 * constructor calls initialize(), which loads the driver, connects and runs the query. It keeps
 * the connection, statement, result set and column metadata in fields, and getFieldMappings and
 * processImport read those fields. getFieldMappings pairs each result column with a template field
 * by name. processImport walks the rows with those mappings, collects per-row data errors into one
 * exception and closes the JDBC objects when it ends, so another import needs initialize() again.
 */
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
 * The <code>DataImportModule</code> class reads rows from a JDBC source
 * and turns them into source import entities.
 */
public class DataImportModule
{
    // DOM parser objects
    protected DocumentBuilderFactory domFactory = null;
    protected DocumentBuilder domBuilder = null;
    /**
     * Supplies the driver name, URL, connection properties, query, separator and output file name.
     * It stays null after the one-argument constructor, so initialize, setXmlFileOut and
     * processImport need setParams first.
     */
    private DataImportParams params;

    // Store template for use in other methods
    private BaseTemplate catalogTemplate;

    /**
     * Creates a new Importer module.
     */
    public DataImportModule(BaseTemplate catalogTemplate)
            throws ParserConfigurationException
    {
        // Only the parser and template are prepared here, and no database work happens.
        try
        {
            domFactory = DocumentBuilderFactory.newInstance();
            domBuilder = domFactory.newDocumentBuilder();

            this.catalogTemplate = catalogTemplate;
        }
        catch (FactoryConfigurationError exp)
        {
            // Errors are logged and rethrown unchanged, so the caller still sees the original
            // failure.
            CoreUtilities.logError(exp.toString());
            throw exp;
        }
        catch (ParserConfigurationException exp)
        {
            CoreUtilities.logError(exp.toString());
            throw exp;
        }
    }

    public DataImportModule(BaseTemplate catalogTemplate, DataImportParams params)
            throws ParserConfigurationException, ClassNotFoundException, SQLException
    {
        try
        {
        	this.params = params;
            domFactory = DocumentBuilderFactory.newInstance();
            domBuilder = domFactory.newDocumentBuilder();
            this.catalogTemplate = catalogTemplate;
            // initialize() runs after params and the template are stored, because it reads params.
            // Its ClassNotFoundException and SQLException pass through this constructor uncaught.
            initialize();

        }
        catch (FactoryConfigurationError exp)
        {
            CoreUtilities.logError(exp.getMessage());
            throw exp;
        }
        catch (ParserConfigurationException exp)
        {
            CoreUtilities.logException(exp);
            throw exp;
        }
    }

    /**
     * Fully initialize this class from the import parameters: loads the JDBC
     * driver, opens the connection and runs the query. This puts the class
     * in a read-to-go start state.
     * @throws ClassNotFoundException 
     * @throws SQLException 
     */

    public void initialize() throws ClassNotFoundException, SQLException
    {
        try
        {
            jdbcDriverName = params.getJdbcDriverName();
            // Loading the driver class by name lets DriverManager find it before getConnection is
            // called.
            Class.forName(jdbcDriverName);
            jdbcURL = params.getJdbcUrl();
            props = params.getProps();
            conn = DriverManager.getConnection(jdbcURL, props);
            sqlQuery = params.getSqlStatement();
            // The query runs now, and its open result set is held until processImport reads and
            // closes it.
            getResultSet();
        }
        catch (ClassNotFoundException exp)
        {
            CoreUtilities.logException(exp);
            throw exp;
        }
        catch (SQLException exp)
        {
            CoreUtilities.logException(exp);
            // The connection may already be open when the query fails, so it is closed here. A
            // failure while closing is only logged, so the original SQLException is the one
            // thrown.
            if (conn != null)
            {
                try { conn.close(); } catch (SQLException closeExp) { CoreUtilities.logException(closeExp); }
            }
            throw exp;
        }
    }

    /**
     * These fields are filled by initialize(). While colCount is still 0, getFieldMappings returns
     * an empty list.
     */
    private String xmlFileName = null;
    private String jdbcDriverName = null;
    private String jdbcURL = null;
    private Properties props = null;
    private String sqlQuery = null;

    private Connection conn = null;
    private Statement stmt = null;
    private ResultSet results = null;
    private ResultSetMetaData info = null;
    private int colCount = 0;

    private int entityID = 0;

    /**
     * Collects records across rows. processImport replaces it in its finally block, so a later
     * import starts empty.
     */
    private SourceImportEntityBuilder entityBuilder = new SourceImportEntityBuilder();

    /**
     * Regular Expression Pattern used to match entity field mappings for "like"
     * columns. The non-numeric prefix of the column name is captured in group
     * NON_NUMERIC_GROUP.
     */
    private Pattern mappingPattern = Pattern.compile("(\\D+)\\d+$");
    /**
     * Example: "Collector2" matches with group 1 "Collector". "Name" has no trailing digits and
     * "12" has no non-digit prefix, so neither matches.
     */
    private static final int NON_NUMERIC_GROUP = 1;

    /**
     * Pool of canonical string instances, so equal values share one object.
     */
    private CanonicalStringCache canonicalStrings = new CanonicalStringCache();

    /**
     * Maps each value to the first equal instance seen, so repeated cell values in a large import
     * share one String object. The pool only grows until processImport replaces the cache.
     */
    class CanonicalStringCache
    {
        Map stringPool = new HashMap();

        public CanonicalStringCache()
        {

        }

        public String getString( String s)
        {
            // A null input is stored under the null key and returned as null, so SQL NULL cells
            // come back unchanged.
            String canon = (String) stringPool.get(s);
            if ( canon == null)
            {
                stringPool.put(s, s);
                return s;
            }
            else return canon;
        }
    }

    /**
     * Builds one mapping per result column, in column order, with its zero-based index. A column
     * with no matching template field still gets a mapping, with no entity field set.
     */
    public List getFieldMappings() throws SQLException
  {
    List rc = new ArrayList();

    Map entityFieldMap = new HashMap();
    // Each linked field is indexed under its display name and its name, each as given and
    // lower-cased. When two fields share a key, the later field in the list wins.
    Iterator it = catalogTemplate.getLinkedFields().iterator();
    while (it.hasNext())
    {
      BaseEntityField field = (BaseEntityField) it.next();
      entityFieldMap.put(field.getDisplayName(),field);
      entityFieldMap.put(field.getDisplayName().toLowerCase(),field);
      entityFieldMap.put(field.getName(),field);
      entityFieldMap.put(field.getName().toLowerCase(),field);
    }

    for (int i = 0; i < colCount; i++)
    {
      // JDBC column indexes start at 1, hence i+1, and surrounding whitespace is trimmed before
      // matching.
      String columnName = info.getColumnName(i+1).trim();

      // Only the first column is checked. A leading ignorable character, for example the format
      // character U+FEFF, is dropped so the name can still match a field.
      if ((i == 0) && (Character.isIdentifierIgnorable(columnName.charAt(0))))
        columnName = columnName.substring(1);

      DataImportEntityFieldMapping mapping =
        new DataImportEntityFieldMapping(i, columnName);
      rc.add(mapping);

      // Lookup order is the exact name, then the lower-cased name, then for names ending in digits
      // the non-digit prefix, exact and lower-cased. For example "Date3" falls back to a field
      // keyed "date", so numbered repeats of one field map to that field.
      BaseEntityField mappingField = (BaseEntityField) entityFieldMap.get(columnName);
      if (mappingField == null)
        mappingField = (BaseEntityField) entityFieldMap.get(columnName.toLowerCase());

      if (mappingField == null)
      {
        Matcher matcher = mappingPattern.matcher(columnName);
        if (matcher.matches())
        {
          String colBaseName = matcher.group(NON_NUMERIC_GROUP);
          if ((colBaseName != null) && (!colBaseName.equals("")))
          {
            mappingField = (BaseEntityField) entityFieldMap.get(colBaseName);
            if (mappingField == null)
              mappingField = (BaseEntityField) entityFieldMap.get(colBaseName.toLowerCase());
          }
        }
      }

      if (mappingField != null)
        mapping.setEntityField(mappingField);
    }

    return rc;
  }

    public void setXmlFileOut()
    {
        // Falls back to "sample.xml" when params give no name.
        xmlFileName = params.getXmlFileName();
        if (xmlFileName == null)
        {
            xmlFileName = "sample.xml";
        }
    }

    /**
     * Runs the query and reads the column metadata and column count.
     * @return  true on success
     * @exception SQLException if the query fails
     */

    private boolean getResultSet() throws SQLException
    {
        // Stores the statement, result set, metadata and column count for later reads. It returns
        // true whenever it returns, since failures leave through the rethrown SQLException.
        try
        {
            stmt = conn.createStatement();
            results = stmt.executeQuery(sqlQuery);
            info = results.getMetaData();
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
     * Builds a FieldGroup from one entity group's collected values and registers it under that
     * group's number. A primary-type group becomes a Record, and any other group is linked to the
     * group already registered under its parent number. Returns true only when that parent is not
     * yet registered.
     */
    private boolean createFieldGroup(ITemplate template,
    		DataImportEntityFieldMapping mapping,
    		List fieldValues,
    		Map groupingToFieldGroupMap)
    {
    	// The empty check comes first, so the caller may pass a null mapping when no non-skip
    	// column has been seen yet.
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
    		FieldGroup parentGroup =
    			(FieldGroup)groupingToFieldGroupMap.get(
    					new Integer(mapping.getParentEntityGroup()));
    		// The child group is still built, with a null parent, and the caller rejects the row
    		// after the last column.
    		if (parentGroup == null) missingParentGroup = true;
    		fieldGroup = new FieldGroup(template,
    				mapping.getEntityType(), parentGroup);
    	}
    	createFields(template, fieldGroup, fieldValues);
    	// Later groups in the same row look up their parent by this number, so a parent's columns
    	// must come before its children's columns.
    	groupingToFieldGroupMap.put(new Integer(mapping.getEntityGroup()),
    			fieldGroup);

    	return missingParentGroup;
    }
    private List createFields(ITemplate template,
    		FieldGroup parent, List fieldValues)
    {
    	List rc = new ArrayList();
    	Iterator it = fieldValues.iterator();
    	while (it.hasNext())
    	{
    		// Each element is an Object pair {IEntityField, String value}, the shape processImport
    		// builds, and every new Field gets parent as its group.
    		Object[] efv = (Object[])it.next();
    		IEntityField entityField = (IEntityField)efv[0];
    		String value = (String)efv[1];

    		rc.add(new Field(template, parent, entityField, value));
    	}
    	return rc;
    }
    public List processImport(String institutionID,
    		String collectionID, String VCID)
    	  throws DataImportMappingException, DataImportSourceException,
    	  SQLException
    {
    	// Derives the mappings from column names and always validates them before the main import
    	// runs.
    	return processImport(getFieldMappings(), false,
    			institutionID, collectionID, VCID);
    }
    public List processImport(List fieldMappings,
            boolean trustFieldMappings,
            String institutionID,
            String collectionID,
            String VCID)              
		throws DataImportMappingException, SQLException,
    			DataImportSourceException        
    {
        // Row counter starting at 1, declared outside the try so the catch can report the row
        // being read when a failure happened.
        int nLine = 0;
        try
        {
            // Validate the mappings unless the caller trusts them
            if (!trustFieldMappings)
                DataImportEntityFieldMapping.isMappingSetUseable(fieldMappings);

            catalogTemplate.getPrimaryEntityType();

            // One exception collects every rejected row and receives the separator from params.
            DataImportSourceException errorReturn =
              new DataImportSourceException(params.getSeparator());


            // Within a row, consecutive non-skip columns that share an entity group number form
            // one group, and a change of group number closes the previous group. Mappings are read
            // by column position, so the list needs at least colCount entries.
            while (results.next())
            {
                nLine++; // Update number of the current line
                boolean foundPrimaryType = false;
            	 boolean missingParentEntity = false;

                List values = new ArrayList();

                // Group 0 is taken to be the primary group. All group state is fresh for each row,
                // so nothing carries over from the row before.
                int currentEntityGroup = 0; // zero is primary entity group
                List currentFieldValuesList = new ArrayList();

            	Map groupingToFieldGroupMap = new HashMap();

            	int lastUsedSourceEntityColIdx = 0;

            	// lastNonSkipMapping is the latest non-skip column, whose group is the one being
            	// filled. lastUsedNonSkipMapping is the last column of the most recently closed
            	// group, which lets the last-column step tell whether the open group was already
            	// created.
            	DataImportEntityFieldMapping lastUsedNonSkipMapping = null;
            	DataImportEntityFieldMapping lastNonSkipMapping = null;

                for (int i=1; i<=colCount; i++)
                {
                	DataImportEntityFieldMapping mapping =
                		(DataImportEntityFieldMapping)fieldMappings.get
                			(i-1); // zero-based
                	if (!mapping.isSkip())
                	{
	                	IEntityField entityField = mapping.getEntityField();
	                	// Example with groups 0,0,1,1,2: the third column turns the two group-0
	                	// values into the Record, the fifth turns the group-1 values into a child
	                	// group, and the last-column step builds group 2.
	                	if (mapping.getEntityGroup() != currentEntityGroup)
	                	{
	                		if (createFieldGroup(catalogTemplate, lastNonSkipMapping,
	                							currentFieldValuesList, groupingToFieldGroupMap))
	                			missingParentEntity = true;
	                		currentEntityGroup = mapping.getEntityGroup();
	                		currentFieldValuesList = new ArrayList();
	                		lastUsedNonSkipMapping = lastNonSkipMapping;
	                	}
	                	lastNonSkipMapping = mapping;

                  // Empty strings and nulls are kept in values for error reports but never become
                  // fields.
                  String value = canonicalStrings.getString(results.getString(i));
                  values.add(value);
                	if ((value != null) && (!value.equals("")))
	                	{
	                		boolean dataError = false;
	                		// Reason codes passed to addLine are 2 for a value over 3900
	                		// characters, 3 for a non-integer in an integer field, 4 for an
	                		// out-of-range integer, 0 for a row without primary fields and 1 for a
	                		// missing parent. A bad value only leaves that field out, so the row
	                		// may still become a record.
	                		if (value.length() > 3900)
	                		{
	                			// value too long
	                			errorReturn.addLine(nLine, 2, values);
	                			dataError = true;
	                		}
	                		else if (entityField.getFieldType() == 2) // integer field
	                		{
	                			try
	                			{
	                				// Parsing accepts an optional sign but no spaces or decimals,
	                				// so "12.0" gets code 3. The bounds are inclusive: with range
	                				// 1..10, 10 passes and 11 fails, and the check is skipped when
	                				// the field has no range.
	                				int intValue = new Integer(value).intValue();
	                				IntegerRange validRange = entityField.getIntegerRange();
	                				if (validRange != null)
	                				{
	                					if ((intValue < validRange.getMinValue()) ||
	                							(intValue > validRange.getMaxValue()))
	                					{
	                						// value out of range
	                						errorReturn.addLine(nLine, 4, values);
	                            dataError = true;
	                					}
	                				}
	                			}
	                			catch (NumberFormatException exc)
	                			{
	                				// not a valid integer
	                				errorReturn.addLine(nLine, 3, values);
	                				dataError = true;
	                			}
	                		}
	                		if (!dataError)
	                		{
		                		// A row counts as having primary data only if some valid value
		                		// belongs to a field of a primary entity type.
		                		if (entityField.getParentEntityType().isPrimaryType())
		                			foundPrimaryType = true;
                        currentFieldValuesList.add(new Object[] {entityField, value});
	                		}
	                	}
                	}
                	// The last column closes the group still open. If that column is a skip
                	// column, the search walks back to the latest non-skip column, stopping early
                	// at the end of the last closed group. Example: with [g0, g1, skip] it lands
                	// on g1 and builds group 1, and with [g0, skip] it lands on g0, which is not
                	// yet built.
                	if (i == colCount)
                	{
                		// special processing for last field in results
                		// Need to make sure we process the last parent or the
                		// last field if it continues the last parent
                		DataImportEntityFieldMapping finalMapping = mapping;
                		if (finalMapping.isSkip())
                		{
                			// search backwards till we find either a
                			// non-skip mapping or a continuation of the
                			// last parent
                			for (int j = i-1; j > 0; j--)
                			{
                				finalMapping = (DataImportEntityFieldMapping)
                					fieldMappings.get(j-1);
                				if (!finalMapping.isSkip())
                					break;
                				if (finalMapping == lastUsedNonSkipMapping)
                					break;
                			}
                		}
                		if (!finalMapping.isSkip())
                		{
	                		// When the search lands on the closed group's last column, that group
	                		// already exists and is not built a second time.
	                		if ((finalMapping != lastUsedNonSkipMapping) &&
	                				createFieldGroup(catalogTemplate, finalMapping,
	                						currentFieldValuesList,
	                						groupingToFieldGroupMap))
	                		{
	                			missingParentEntity = true;
	                		}
                		}
                	}
                }
                if (!foundPrimaryType)
                {
                	// no primary entity fields in this row
                	errorReturn.addLine(nLine, 0, values);
                }
                else if (missingParentEntity)
                {
                	// a child group has no parent group
                	errorReturn.addLine(nLine, 1, values);
                }
                else
                {
	                // The row's root is the Record registered under group number 0.
	                Record rec = (Record)groupingToFieldGroupMap.get(new Integer(0));

	                entityBuilder.addRecord(rec);
                }
            }
            // Errors are thrown only after every row is read, so one pass reports all bad rows.
            // Records built from good rows are then dropped, because the finally block replaces
            // the builder.
            if (errorReturn.getLines().size() > 0)
            	throw errorReturn;

            return entityBuilder.getSourceImportEntities(null);
        }
        catch (Exception exc)
        {
        	// Anything other than a DataImportSourceException, such as an SQLException while
        	// reading, is wrapped with the current row number. The collected data errors are
        	// rethrown as they are.
        	if (!(exc instanceof DataImportSourceException))
        		throw new UnexpectedErrorException(nLine, exc);
        	else throw (DataImportSourceException)exc;
        }
        finally
        {
        	// Closes the results, statement and connection even on failure.
        	results.close();
        	stmt.close();
        	conn.close();
        	// Resetting the builder and the string pool releases this import's records and cached
        	// values.
        	entityBuilder = new SourceImportEntityBuilder();

        	canonicalStrings = new CanonicalStringCache();
        }
    }

    /**
     * Updates the passed document with the entities.
     * @param document the document to add the entities to
     * @param rowEntities the entities to add to the document
     * @param institutionID the institution ID written for each entity
     * @param collectionID the collection ID written for each entity
     * @param vcid the VC ID written for each entity
     */
    private void updateDocument(Document document,
            List rowEntities,
            String institutionID,
            String collectionID,
            String vcid)
    {
        // Appends one entity element per entity under the document's root element, which must
        // already exist. The same three ID strings are written into every entity.
        for (Iterator itEntities = rowEntities.iterator(); itEntities.hasNext();)
        {
            SourceImportEntity entity = (SourceImportEntity) itEntities.next();
            Element entityElement = document.createElement("entity");
            // create the entity element and add it to the documentElement
            document.getDocumentElement().appendChild(entityElement);

            Element entityTypeNameElement =
                    document.createElement("entityTypeName");
            entityTypeNameElement.appendChild(
                document.createTextNode(entity.getEntityType().getName()));
            entityElement.appendChild(entityTypeNameElement);

            Element entityTypeIDElement =
                    document.createElement("entityTypeID");
            entityTypeIDElement.appendChild(
                document.createTextNode(entity.getEntityType().getID()+ ""));
            entityElement.appendChild(entityTypeIDElement);

            Element entityIDElement =
                    document.createElement("entityID");
            entityIDElement.appendChild(
                document.createTextNode(entity.getEntityID() + ""));
            entityElement.appendChild(entityIDElement);

            Element institutionIDElement =
                document.createElement("institutionID");
            institutionIDElement.appendChild(
                document.createTextNode(institutionID));
            entityElement.appendChild(institutionIDElement);

            Element collectionIDElement =
                document.createElement("collectionID");
            collectionIDElement.appendChild(
                document.createTextNode(collectionID));
            entityElement.appendChild(collectionIDElement);

            Element VCIDelement =
                    document.createElement("vcID");
                VCIDelement.appendChild(
                document.createTextNode(vcid));
            entityElement.appendChild(VCIDelement);

            Element entityFieldValuesElement =
                    document.createElement("entityFieldValues");
            entityElement.appendChild(entityFieldValuesElement);

            // Values of one field share one entityFieldValue element. The first value creates its
            // fieldName and values elements, and later values only add another value child, in
            // list order.
            Map valuesTagsMap = new HashMap();
            for (Iterator itFieldValues = entity.getEntityFieldValues().iterator();
                itFieldValues.hasNext();)
            {
                Object[] entityFieldValue = (Object[])itFieldValues.next();
                IEntityField entityField = (IEntityField)entityFieldValue[0];
                String value = (String)entityFieldValue[1];

                Element entityFieldValueValuesElement = (Element) valuesTagsMap.get(
                        entityField);
                if (entityFieldValueValuesElement == null)
                {
                    Element entityFieldValueElement =
                            document.createElement("entityFieldValue");
                    entityFieldValuesElement.appendChild(entityFieldValueElement);

                    Element entityFieldValueFieldNameElement =
                            document.createElement("fieldName");
                    entityFieldValueFieldNameElement.appendChild(
                        document.createTextNode(entityField.getName()));
                    entityFieldValueElement.appendChild(entityFieldValueFieldNameElement);

                    entityFieldValueValuesElement =
                            document.createElement("values");
                    entityFieldValueElement.appendChild(entityFieldValueValuesElement);
                    valuesTagsMap.put(entityField, entityFieldValueValuesElement);
                }

                // make this one appended to the same value node of a reused field
                Element valueElement =
                        document.createElement("value");
                valueElement.appendChild(
                    document.createTextNode(value));
                entityFieldValueValuesElement.appendChild(valueElement);
            }

            // relEntities is written only when related entities exist, and it records just each
            // related entity's type ID and entity ID.
            if (entity.getRelatedSourceEntities().size() > 0)
            {
                Element relatedEntitiesElement =
                        document.createElement("relEntities");
                entityElement.appendChild(relatedEntitiesElement);

                for (Iterator itRelatedEntities = entity.getRelatedSourceEntities().iterator();
                itRelatedEntities.hasNext();)
                {
                    SourceImportEntity relatedEntity = (SourceImportEntity)itRelatedEntities.next();

                    Element relatedEntityElement =
                            document.createElement("relatedEntity");
                    relatedEntitiesElement.appendChild(relatedEntityElement);


                    Element relatedEntityTypeIDElement =
                            document.createElement("relatedEntityTypeID");
                    relatedEntityTypeIDElement.appendChild(
                            document.createTextNode(relatedEntity.getEntityType().getID()+""));
                    relatedEntityElement.appendChild(relatedEntityTypeIDElement);

                    Element relatedEntityIDElement =
                            document.createElement("relatedEntityID");
                    relatedEntityIDElement.appendChild(
                            document.createTextNode(relatedEntity.getEntityID()+""));
                    relatedEntityElement.appendChild(relatedEntityIDElement);
                }
            }
        }
    }

    public static void main(String[] args)
    {
        String loadFile = null;
        String xmlFile = null;

        int delimitedMode = 0;

        try
        {
            if (args.length == 2)
            {
                CoreUtilities.logAlways("Usage: java DataImportModule <inputFile> <delimiterType>");
                loadFile = args[0];
                xmlFile = args[1];
            }
        }
        catch (Exception exp)
        {
            CoreUtilities.logError(exp.toString());
        }

        // With no arguments, a file dialog picks the input, and a tab-separated file profile is
        // set on params from DataImportFactory.
        if (args.length == 0)
        {
            JFrame parent = new JFrame();
            FileDialog fileDialog = new FileDialog(parent,
                    "Select a file to convert to XML");

            fileDialog.setMode(FileDialog.LOAD);

            fileDialog.show();
            File file = new File(fileDialog.getDirectory() +
                    fileDialog.getFile());
            try
            {
                long x = System.currentTimeMillis();
                if (fileDialog.getFile() == null && delimitedMode == 1)
                {
                    CoreUtilities.logError("You must select a file...");
                }
                else
                {
                    DataImportParams params = DataImportFactory.getDataImportParams();
                	params.setFileDriverProfile(file, "\t");
                	// The module is not kept, because constructing it already loads the driver,
                	// connects and runs the query.
                	new DataImportModule(null, params);
                    long y = System.currentTimeMillis();
                    // Dividing milliseconds by 1000 as doubles gives seconds, for example 2500 ms
                    // logs 2.5.
                    CoreUtilities.logInfo("TIme to convert to XML: " + ((double) (y -
                            x) / (double) 1000));
                }
            }
            catch (Exception x)
            {
                x.printStackTrace();
            }
            // Exiting also ends the AWT threads started by the frame and the dialog.
            System.exit(0);
        }
	}
	public DataImportParams getParams() {
		return params;
	}

	/**
	 * Only the reference is replaced. An open connection keeps the old settings until initialize()
	 * runs again.
	 */
	public void setParams(DataImportParams params) {
		this.params = params;
	}
}
