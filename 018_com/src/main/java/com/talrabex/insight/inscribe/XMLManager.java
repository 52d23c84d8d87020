/*
 * Turns Entity objects into hand-built XML text and reads such files back into entities for
 * import. Export runs from exportEntitesToXML through convertEntity, which nests the output of
 * convertFieldValue and convertRelatedEntity, all built on a StringBuffer with startTag and
 * endTagLine. Import runs from importEntitesToXML to packageXMLEntities, which parses the file
 * with DOM and turns each entity element into a Hashtable keyed by child element name; the nested
 * Vectors come from importRelatedElements, importEntityFieldElements and importValueElements.
 * createEntityObjects then validates those tables, builds Entity objects, links related entities
 * within the imported set and passes the whole set to EntityManager in one call. Each public entry
 * point reports its outcome to the user as a MedeResources message string.
 */
package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.ExtensionFileFilter;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.XMLConstants;
import com.talrabex.insight.inscribe.editor.DataEditorWindow;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.FileDialog;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Holds no state: every member is static, and the only field is the tab string used for
 * indentation.
 */
public class XMLManager
{

	/**
	 * Logs at Debug.MEDIUM by delegating to the two-argument form.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int i)
	{
		// Every message gets the same prefix, so converter output can be picked out of the shared
		// debug log.
		Debug.debugOut("XMLConverter: " + s, i);
	}

	/**
	 * Builds one entity element whose children come in a fixed order: type name, type ID, entity
	 * ID, institution, collection and vcID, then the optional field values and related entities.
	 * Scalar children are indented one tab and closed on the same line; for example, an entity ID
	 * of 42 gives a tab, "<entityID>42</entityID>" and XMLConstants.NEW_LINE.
	 */
	public static String convertEntity(Entity e)
	{
		StringBuffer xmlOut = new StringBuffer();
		xmlOut = startTag(xmlOut, "entity", 0);
		xmlOut.append(XMLConstants.NEW_LINE);
		xmlOut = startTag(xmlOut, "entityTypeName", 1);
		xmlOut.append(e.getEntityType().getName());
		xmlOut = endTagLine(xmlOut, "entityTypeName");
		xmlOut = startTag(xmlOut, "entityTypeID", 1);
		xmlOut.append(e.getEntityTypeID());
		xmlOut = endTagLine(xmlOut, "entityTypeID");
		xmlOut = startTag(xmlOut, "entityID", 1);
		xmlOut.append(e.getEntityID());
		xmlOut = endTagLine(xmlOut, "entityID");
		xmlOut = startTag(xmlOut, "institutionID", 1);
		xmlOut.append(e.getInstitutionID());
		xmlOut = endTagLine(xmlOut, "institutionID");
		xmlOut = startTag(xmlOut, "collectionID", 1);
		xmlOut.append(e.getCollectionID());
		xmlOut = endTagLine(xmlOut, "collectionID");
		xmlOut = startTag(xmlOut, "vcID", 1);
		xmlOut.append(e.getVCID());
		xmlOut = endTagLine(xmlOut, "vcID");
		// The field-value list must be non-null and castable to Vector here, since size() is
		// called on it directly; the related-entity list below may be null and is checked.
		Vector efValues = (Vector)e.getFieldValues();
		// The wrapper element is written only when there is at least one value, so an entity with
		// no fields has no entityFieldValues element and import leaves that key absent.
		if (efValues.size() > 0)
		{
			xmlOut = startTag(xmlOut, "entityFieldValues", 0);
			xmlOut.append(XMLConstants.NEW_LINE);
			for (int x = 0; x < efValues.size(); x++)
				xmlOut.append(convertFieldValue((EntityFieldValue)efValues.get(x)));

			xmlOut = endTagLine(xmlOut, "entityFieldValues");
		}
		// A null or empty related list leaves out the relEntities element entirely.
		Vector relatedEnts = (Vector)e.getRelatedEntities();
		if (relatedEnts != null && relatedEnts.size() > 0)
		{
			xmlOut = startTag(xmlOut, "relEntities", 0);
			xmlOut.append(XMLConstants.NEW_LINE);
			for (int x = 0; x < relatedEnts.size(); x++)
				xmlOut.append(convertRelatedEntity((Entity)relatedEnts.get(x)));

			xmlOut = endTagLine(xmlOut, "relEntities");
		}
		xmlOut = endTagLine(xmlOut, "entity");
		return xmlOut.toString();
	}

	/**
	 * fieldName and each value pass through CoreUtilities.pcDataEncode before they are appended,
	 * while convertEntity appends the numeric IDs directly.
	 */
	public static String convertFieldValue(EntityFieldValue efValue)
	{
		StringBuffer xmlOut = new StringBuffer();
		xmlOut = startTag(xmlOut, "entityFieldValue", 0);
		xmlOut.append(XMLConstants.NEW_LINE);
		xmlOut = startTag(xmlOut, "fieldName", 1);
		xmlOut.append(CoreUtilities.pcDataEncode(efValue.getField().fieldName).toString());
		xmlOut = endTagLine(xmlOut, "fieldName");
		Vector values = (Vector)efValue.getValues();
		if (values.size() > 0)
		{
			xmlOut = startTag(xmlOut, "values", 0);
			xmlOut.append(XMLConstants.NEW_LINE);
			// With exactly one value the text comes from getValue() rather than from the list.
			// With two or more, each list entry becomes its own value element; for example, values
			// "a" and "b" give two value lines inside values. On import, importValueElements reads
			// both shapes into the same kind of Vector.
			if (values.size() == 1)
			{
				String oneValue = CoreUtilities.pcDataEncode(efValue.getValue()).toString();
				xmlOut = startTag(xmlOut, "value", 1);
				xmlOut.append(oneValue);
				xmlOut = endTagLine(xmlOut, "value");
			} else
			{
				for (int x = 0; x < values.size(); x++)
				{
					String currVal = CoreUtilities.pcDataEncode((String)values.get(x)).toString();
					xmlOut = startTag(xmlOut, "value", 1);
					xmlOut.append(currVal);
					xmlOut = endTagLine(xmlOut, "value");
				}

			}
			xmlOut = endTagLine(xmlOut, "values");
		}
		xmlOut = endTagLine(xmlOut, "entityFieldValue");
		return xmlOut.toString();
	}

	/**
	 * Records only the type ID and the entity ID of a related entity; createEntityObjects later
	 * rebuilds a placeholder from these two numbers and links it to a matching imported entity.
	 */
	public static String convertRelatedEntity(Entity e)
	{
		StringBuffer xmlOut = new StringBuffer();
		xmlOut = startTag(xmlOut, "relatedEntity", 0);
		xmlOut.append(XMLConstants.NEW_LINE);
		xmlOut = startTag(xmlOut, "relatedEntityTypeID", 1);
		xmlOut.append(e.getEntityTypeID());
		xmlOut = endTagLine(xmlOut, "relatedEntityTypeID");
		xmlOut = startTag(xmlOut, "relatedEntityID", 1);
		xmlOut.append(e.getEntityID());
		xmlOut = endTagLine(xmlOut, "relatedEntityID");
		xmlOut = endTagLine(xmlOut, "relatedEntity");
		return xmlOut.toString();
	}

	/**
	 * Appends tabCount tabs and then the opening tag with no line break, so the caller appends the
	 * content next; a tabCount of 0 gives an unindented tag. It returns the same buffer, which
	 * lets callers chain calls by reassignment.
	 */
	public static final StringBuffer startTag(StringBuffer sb, String tag, int tabCount)
	{
		for (int x = 0; x < tabCount; x++)
			sb = sb.append(TAB);

		sb = sb.append("<");
		sb = sb.append(tag);
		sb = sb.append(">");
		return sb;
	}

	/**
	 * Closes a tag and ends the line but adds no indentation, so a closing tag that follows nested
	 * lines starts in column zero.
	 */
	public static StringBuffer endTagLine(StringBuffer sb, String tag)
	{
		sb = sb.append("</");
		sb = sb.append(tag);
		sb = sb.append(">");
		sb = sb.append(XMLConstants.NEW_LINE);
		return sb;
	}

	/**
	 * Asks for a save location with an AWT FileDialog on the main workspace frame, writes every
	 * entity from the flattened list inside one entityList root, and reports the outcome in a
	 * dialog owned by the editor window.
	 */
	public static void exportEntitesToXML(List entList, DataEditorWindow dialog)
	{
		FileDialog fDialog = new FileDialog(InsightConstants.main.getMediaWorkspace().getFrame());
		fDialog.setMode(FileDialog.SAVE);
		fDialog.setFilenameFilter(new ExtensionFileFilter("xml"));
		fDialog.show();
		String exportFile = fDialog.getFile();
		String exportDir = fDialog.getDirectory();
		// Starts as the failure message and switches to success only after the file is written and
		// closed, so any exception or an empty file name leaves the failure text.
		String fileCreated = MedeResources.XML_EXPORT_FAILURE;
		try
		{
			if (exportFile != null && exportFile.length() > 0)
			{
				StringBuffer xmlOut = new StringBuffer();
				xmlOut = startTag(xmlOut, "entityList", 0);
				xmlOut.append(XMLConstants.NEW_LINE);
				// The whole XML text is built in memory before the file is touched, so an
				// exception during conversion jumps to the catch block before any existing file is
				// deleted.
				List listToExport = Entity.getFlatEntityList(entList);
				for (int x = 0; x < listToExport.size(); x++)
					xmlOut.append(convertEntity((Entity)listToExport.get(x)));

				xmlOut = endTagLine(xmlOut, "entityList");
				// The directory from FileDialog is joined straight to the file name, with no
				// separator added.
				String exportPath = (new StringBuffer()).append(exportDir).append(exportFile).toString();
				File dirFileInput = new File(exportPath);
				File dirFileOutput = null;
				// Any existing file at the path is deleted before a File for the same path is
				// opened for writing.
				if (dirFileInput.exists())
				{
					dirFileInput.delete();
					dirFileOutput = new File(exportPath);
				} else
				{
					dirFileOutput = new File(exportPath);
				}
				debugOut((new StringBuffer()).append("export to: ").append(exportPath).toString());
				// The writer encodes as UTF-8 to match the declaration written on the next line.
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dirFileOutput), "UTF-8"));
				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				writer.newLine();
				writer.write(xmlOut.toString());
				writer.flush();
				writer.close();
				debugOut((new StringBuffer()).append("Wrote file ").append(dirFileOutput.getName()).toString());
				fileCreated = MedeResources.XML_EXPORT_GOOD;
			}
		}
		catch (Exception e)
		{
			debugOut((new StringBuffer()).append("Exception \n:").append(InsightUtilities.getStackTrace(e)).toString());
			fileCreated = MedeResources.XML_EXPORT_FAILURE;
		}
		// A null file name means the dialog was cancelled, and then no message is shown.
		if (fDialog.getFile() != null)
		{
			Object options[] = {
				"OK"
			};
			JOptionPane.showOptionDialog(dialog, fileCreated, MedeResources.XML_EXPORT_TITLE, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, "OK");
		}
	}

	/**
	 * Mirrors the export: it picks a file with a LOAD dialog, imports it through
	 * packageXMLEntities and shows the returned message in a dialog owned by parentFrame.
	 */
	public static void importEntitesToXML(JFrame parentFrame)
	{
		FileDialog fDialog = new FileDialog(InsightConstants.main.getMediaWorkspace().getFrame());
		fDialog.setMode(FileDialog.LOAD);
		fDialog.setFilenameFilter(new ExtensionFileFilter("xml"));
		fDialog.show();
		String res = "";
		// On cancel, getDirectory and getFile return null and StringBuffer appends them as the
		// text "null"; the message dialog below is skipped in that case.
		File dirFileInput = new File((new StringBuffer()).append(fDialog.getDirectory()).append(fDialog.getFile()).toString());
		if (dirFileInput.exists())
			res = packageXMLEntities(dirFileInput);
		else
			res = MedeResources.XML_IMPORT_FILE_NOT_FOUND_ERROR;
		// Success is recognised by reference equality with the XML_IMPORT_GOOD constant, which
		// createEntityObjects itself returns. Any other string is treated as an error detail and
		// gets the general failure text in front of it.
		if (res != MedeResources.XML_IMPORT_GOOD)
			res = (new StringBuffer()).append(MedeResources.XML_IMPORT_FAILURE).append(res).toString();
		if (fDialog.getFile() != null)
		{
			Object options[] = {
				"OK"
			};
			JOptionPane.showOptionDialog(parentFrame, res, MedeResources.XML_IMPORT_TITLE, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, "OK");
		}
	}

	/**
	 * Returns a user message instead of throwing: parse and I/O failures map to MedeResources
	 * error strings, and a parsed document goes on to createEntityObjects, whose message is
	 * returned.
	 */
	protected static String packageXMLEntities(File f)
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// keep the parser from resolving external entities and DTDs
		try
		{
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (ParserConfigurationException pce)
		{
			// An unsupported feature is only logged, so parsing still goes ahead with the
			// factory's remaining settings.
			debugOut((new StringBuffer()).append("Parser feature not supported ").append(pce).toString());
		}
		boolean validate = true;
		Vector entityHashTables = new Vector();
		try
		{
			DocumentBuilder db = null;
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(f);
			NodeList eList = doc.getDocumentElement().getChildNodes();
			// The root's child list counts text nodes too, so a root holding only whitespace has
			// length 1 and is reported as having no entities. For example, an entityList with one
			// entity between two line breaks has three children.
			if (eList.getLength() > 1)
			{
				for (int x = 0; x < eList.getLength(); x++)
				{
					Node n = eList.item(x);
					// Names that begin with "#" belong to text, comment and similar DOM nodes, so
					// only element children are treated as entities or fields.
					if (!n.getNodeName().startsWith("#"))
					{
						Hashtable hTable = new Hashtable();
						NodeList valElements = n.getChildNodes();
						if (valElements != null)
						{
							for (int titer = 0; titer < valElements.getLength(); titer++)
							{
								Node valNode = valElements.item(titer);
								if (!valNode.getNodeName().startsWith("#"))
								{
									NodeList childNodes = valNode.getChildNodes();
									if (childNodes != null)
									{
										// Each child node of a field element is visited. For a
										// text element, the value of its single text node is
										// stored; an empty element adds no key at all, so that
										// field is later read as null. For relEntities and
										// entityFieldValues the nested importer runs once per
										// child node, and each call replaces the key with a
										// freshly built Vector of the same contents.
										for (int citer = 0; citer < childNodes.getLength(); citer++)
										{
											String nodeValue = childNodes.item(citer).getNodeValue();
											if (!valNode.getNodeName().equals("relEntities") && !valNode.getNodeName().equals("entityFieldValues"))
												hTable.put(valNode.getNodeName(), nodeValue);
											else
											if (valNode.getNodeName().equals("relEntities"))
												hTable.put("relEntities", importRelatedElements(valNode));
											else
											if (valNode.getNodeName().equals("entityFieldValues"))
												hTable.put("entityFieldValues", importEntityFieldElements(valNode));
										}

									}
								}
							}

						}
						// One table is added per entity element even if it ended up empty;
						// createEntityObjects turns such a table into the bad-entity message
						// because its required keys are missing.
						entityHashTables.add(hTable);
					}
				}

			} else
			{
				return MedeResources.XML_IMPORT_NO_ENTITIES_ERROR;
			}
			return createEntityObjects(entityHashTables);
		}
		catch (SAXParseException spe)
		{
			debugOut((new StringBuffer()).append("\n** Parsing error, line ").append(spe.getLineNumber()).append(", uri ").append(spe.getSystemId()).toString());
			debugOut((new StringBuffer()).append("   ").append(spe.getMessage()).toString());
			Exception x = spe;
			if (spe.getException() != null)
				x = spe.getException();
			debugOut((new StringBuffer()).append("SAXParseException ").append(spe).toString());
			return MedeResources.get(MedeResources.XML_IMPORT_PARSE_ERROR, spe.getMessage());
		}
		catch (SAXException sxe)
		{
			Exception x = sxe;
			if (sxe.getException() != null)
				x = sxe.getException();
			debugOut((new StringBuffer()).append("SAXException ").append(sxe).toString());
			return MedeResources.XML_IMPORT_SAX_ERROR;
		}
		catch (ParserConfigurationException pce)
		{
			debugOut((new StringBuffer()).append("Exception").append(pce).toString());
			return MedeResources.XML_IMPORT_SAX_ERROR;
		}
		catch (IOException ioe)
		{
			debugOut((new StringBuffer()).append("IOException ").append(ioe).toString());
			return MedeResources.XML_IMPORT_SAX_ERROR;
		}
	}

	/**
	 * Returns one Hashtable per relatedEntity element, mapping child names such as relatedEntityID
	 * to their text. Any exception stops the walk, and the tables gathered so far are returned.
	 */
	protected static Vector importRelatedElements(Node relEntitiesNode)
	{
		Vector retVec = new Vector();
		try
		{
			if (relEntitiesNode.getChildNodes() != null)
			{
				NodeList nList = relEntitiesNode.getChildNodes();
				for (int x = 0; x < nList.getLength(); x++)
				{
					Node n = nList.item(x);
					if (!n.getNodeName().startsWith("#"))
					{
						Hashtable hTable = new Hashtable();
						NodeList childList = n.getChildNodes();
						for (int y = 0; y < childList.getLength(); y++)
						{
							Node child = childList.item(y);
							if (!child.getNodeName().startsWith("#"))
							{
								String localName = child.getNodeName();
								NodeList valNodeList = child.getChildNodes();
								for (int z = 0; z < valNodeList.getLength(); z++)
								{
									Node valNode = valNodeList.item(z);
									hTable.put(localName, valNode.getNodeValue());
								}

							}
						}

						retVec.add(hTable);
					}
				}

			}
		}
		catch (Exception exception) { }
		return retVec;
	}

	/**
	 * Has the same shape as importRelatedElements but for entityFieldValue elements, except that a
	 * values child is stored as a Vector of strings from importValueElements rather than as text.
	 */
	protected static Vector importEntityFieldElements(Node efElement)
	{
		Vector retVec = new Vector();
		try
		{
			if (efElement.getChildNodes() != null)
			{
				NodeList nList = efElement.getChildNodes();
				for (int x = 0; x < nList.getLength(); x++)
				{
					Node n = nList.item(x);
					if (!n.getNodeName().startsWith("#"))
					{
						Hashtable hTable = new Hashtable();
						NodeList childList = n.getChildNodes();
						for (int y = 0; y < childList.getLength(); y++)
						{
							Node child = childList.item(y);
							if (!child.getNodeName().startsWith("#"))
							{
								if (!child.getNodeName().equals("values"))
								{
									String localName = child.getNodeName();
									NodeList valNodeList = child.getChildNodes();
									for (int z = 0; z < valNodeList.getLength(); z++)
									{
										Node valNode = valNodeList.item(z);
										hTable.put(localName, valNode.getNodeValue());
									}

								} else
								{
									hTable.put("values", importValueElements(child));
								}
							}
						}

						retVec.add(hTable);
					}
				}

			}
		}
		catch (Exception exception) { }
		return retVec;
	}

	/**
	 * Gathers the text of every value element in document order. An empty value element adds
	 * nothing, so three value elements with one of them empty give a Vector of two strings.
	 */
	protected static Vector importValueElements(Node valuesNode)
	{
		Vector valVec = new Vector();
		if (valuesNode.getChildNodes() != null)
		{
			NodeList nList = valuesNode.getChildNodes();
			for (int x = 0; x < nList.getLength(); x++)
			{
				Node n = nList.item(x);
				if (!n.getNodeName().startsWith("#"))
				{
					NodeList childNodes = n.getChildNodes();
					for (int y = 0; y < childNodes.getLength(); y++)
						valVec.add(childNodes.item(y).getNodeValue());

				}
			}

		}
		return valVec;
	}

	/**
	 * Works in two passes: the first validates each table and builds an Entity from it, and the
	 * second swaps related-entity placeholders for the imported objects they refer to. Every
	 * validation failure returns at once, and entities are saved only at the end, so a single bad
	 * table means nothing from the file is imported.
	 */
	protected static String createEntityObjects(Vector entityHashTables)
	{
		String retMess = MedeResources.XML_IMPORT_GOOD;
		Vector entityVec = new Vector();
		try
		{
			boolean goodEnts = true;
			if (entityHashTables != null && entityHashTables.size() > 0)
			{
				for (int x = 0; x < entityHashTables.size() && goodEnts; x++)
				{
					Hashtable ent = (Hashtable)entityHashTables.get(x);
					String typeName = (String)ent.get("entityTypeName");
					// The type ID comes from the looked-up type, not from the entityTypeID element
					// in the file. If the lookup returns null, the call below throws and the outer
					// catch reports a bad entity.
					EntityType type = EntityManager.getInstance().getEntityType(typeName);
					String typeID = (new Integer(type.getEntityTypeID())).toString();
					String entID = (String)ent.get("entityID");
					String instID = (String)ent.get("institutionID");
					String collID = (String)ent.get("collectionID");
					String vcID = (String)ent.get("vcID");
					// Every key read above must be present and non-empty; for example, a table
					// without vcID returns XML_IMPORT_BAD_ENTITY_ERROR.
					if (typeID == null || typeID.length() == 0 || typeName == null || typeName.length() == 0 || entID == null || entID.length() == 0 || instID == null || instID.length() == 0 || collID == null || collID.length() == 0 || vcID == null || vcID.length() == 0)
					{
						retMess = MedeResources.XML_IMPORT_BAD_ENTITY_ERROR;
						return retMess;
					}
					// Long.parseLong throws on a non-numeric entity ID, and the outer catch turns
					// that into the bad-entity message.
					Entity entity = new Entity(Integer.parseInt(typeID), Long.parseLong(entID));
					entity.setEntityType(type);
					entity.setCollectionKey(instID, collID, vcID);
					if (ent.get("entityFieldValues") != null)
					{
						Vector entFields = (Vector)ent.get("entityFieldValues");
						for (int fieldIter = 0; fieldIter < entFields.size(); fieldIter++)
						{
							Hashtable fieldVals = (Hashtable)entFields.get(fieldIter);
							String fieldName = (String)fieldVals.get("fieldName");
							Field field = EntityManager.getInstance().getEntityType(typeName).getField(fieldName);
							if (fieldName == null || fieldName.length() == 0)
							{
								retMess = MedeResources.XML_IMPORT_BAD_ENTITY_ERROR;
								return retMess;
							}
							// A field name that the entity type does not define stops the import
							// with the field-matching message, which differs from the bad-entity
							// message given for a missing name.
							if (field == null)
							{
								debugOut((new StringBuffer()).append("invalid field found ").append(fieldName).toString());
								retMess = MedeResources.XML_IMPORT_FIELD_MATCHING_ERROR;
								return retMess;
							}
							Vector valList = (Vector)fieldVals.get("values");
							if (valList != null && valList.size() > 0)
							{
								for (int valIter = 0; valIter < valList.size(); valIter++)
								{
									String value = (String)valList.get(valIter);
									// Integer fields are only checked to see that they parse, and
									// the original string is what gets stored. For example, "12"
									// passes, while "12a" returns XML_IMPORT_BAD_INTEGER_ERROR.
									if (field.fieldType == Field.TYPE_INTEGER)
										try
										{
											int intVal = Integer.parseInt(value);
										}
										catch (NumberFormatException nfe)
										{
											retMess = MedeResources.XML_IMPORT_BAD_INTEGER_ERROR;
											return retMess;
										}
									entity.addFieldValue(field, value);
								}

							}
						}

					}
					if (ent.get("relEntities") != null)
					{
						Vector relList = (Vector)ent.get("relEntities");
						for (int relListIter = 0; relListIter < relList.size(); relListIter++)
						{
							Hashtable relEntity = (Hashtable)relList.get(relListIter);
							String relID = (String)relEntity.get("relatedEntityID");
							String relTypeID = (String)relEntity.get("relatedEntityTypeID");
							if (relID == null || relID.length() == 0 || relTypeID == null || relTypeID.length() == 0)
							{
								retMess = MedeResources.XML_IMPORT_BAD_ENTITY_ERROR;
								return retMess;
							}
							// The related entity is a placeholder built from the two IDs alone,
							// each parsed as an int; it carries no fields and is resolved in the
							// second pass.
							entity.addRelatedEntity(new Entity((new Integer(relTypeID)).intValue(), (new Integer(relID)).intValue()));
						}

					}
					entityVec.add(entity);
				}

			}
			// Each placeholder is compared against every imported entity by entity ID only,
			// without looking at type IDs, and on a match the reference is replaced by the
			// imported object. For example, if entity 5 lists related ID 9 and the file also holds
			// entity 9, entity 5 ends up referring to that imported entity 9; placeholders with no
			// match stay as built.
			if (entityVec.size() > 0)
			{
				int entityIterix = 0;
				int entityVecSize = entityVec.size();
				for (; entityIterix < entityVecSize; entityIterix++)
				{
					Entity ent = (Entity)entityVec.get(entityIterix);
					Vector relList = (Vector)ent.getRelatedEntities();
					int relListIter = 0;
					for (int relListSize = relList != null ? relList.size() : 0; relListIter < relListSize; relListIter++)
					{
						Entity testEnt = (Entity)relList.get(relListIter);
						long entIDVal = testEnt.getEntityID();
						int matchIter = 0;
						for (int matchIterSize = entityVec.size(); matchIter < matchIterSize; matchIter++)
						{
							Entity matchEnt = (Entity)entityVec.get(matchIter);
							long entMatchVal = matchEnt.getEntityID();
							if (entMatchVal == entIDVal)
								ent.replaceEntity(testEnt, matchEnt);
						}

					}

				}

			}
		}
		catch (Exception e)
		{
			debugOut("import abandon");
			retMess = MedeResources.XML_IMPORT_BAD_ENTITY_ERROR;
			return retMess;
		}
		if (entityVec.size() > 0)
		{
			// All built entities go to EntityManager.importEntities in a single call, and its
			// boolean result alone picks the success or general error message; an empty set never
			// reaches this call.
			boolean saveSuccessful = EntityManager.getInstance().importEntities(entityVec);
			if (saveSuccessful)
				retMess = MedeResources.XML_IMPORT_GOOD;
			else
				retMess = MedeResources.XML_IMPORT_GENERAL_ERROR;
		} else
		{
			retMess = MedeResources.XML_IMPORT_GENERAL_ERROR;
		}
		return retMess;
	}

	/**
	 * A single tab character that startTag repeats once per indentation level.
	 */
	static final String TAB = "\t";

}
