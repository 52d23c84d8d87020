package com.talrabex.insight.collectionmanager.util;

import com.talrabex.insight.core.catalog.iface.BaseEntityType;
import com.talrabex.insight.core.catalog.iface.ITemplate;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityType;
import com.talrabex.insight.server.xml.XMLManagerException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
* This class is responsible for reading import XML files into entity objects.
*/
public class XMLManager
{
	/**
	* Creates entity objects from an import xml file.
	* @param xmlFile Either this or the xmlDocument argument cannot be null.  This object is the file
	* to be parsed.
	* @param xmlDocument Either this or the xmlFile argument cannot be null. This object is the content
	* to be parsed.
	* @param template The catalog template against which the entity types and field names will be compared.
	* @return List of the Entity objects created from the xml.
	* @throws XMLManagerException If the xml could not be parsed or holds missing or invalid elements.
	**/

	public static List packageXMLEntities(File xmlFile, Document xmlDocument, ITemplate template) throws XMLManagerException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document d;
		NodeList nL;
		int nLLength;
		Hashtable values = null;
		List hashtableList = new ArrayList();
		long start = System.currentTimeMillis();

		try
		{
			if (xmlDocument != null)
			{
				d = xmlDocument;
			}
			else
			{
				// don't resolve external entities from the imported file
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				d = db.parse(xmlFile); //this is the parse command.
			}

			// Only the children of the document's root element are read.
			nL = d.getDocumentElement().getChildNodes();
			nLLength = nL.getLength();

			// A root with no child nodes at all is rejected here; a root holding only whitespace
			// text passes this check and later fails in createEntityObjects with code 5.
			if (nL.getLength() <= 0)
			{
				throw new XMLManagerException(1);
			}

			//go through each of the children nodes.
			for (int i = 0 ; i < nLLength ; i++) //NOTE: this should be the number of imported elements currently in the doc.
			{
				Node thisNode = nL.item(i);
				// Names starting with "#" are DOM pseudo-names such as #text and #comment, so only
				// element children become entities.
				if (!thisNode.getNodeName().startsWith("#")) //exclude the direct child nodes which have these names -- they aren't elements -- they're nodes.
				{
					// Every element child yields one Hashtable in hashtableList, even when it has
					// no recognised sub-elements; createEntityObjects then rejects it with code 2.
					values = new Hashtable();

					NodeList nLSub0 = thisNode.getChildNodes(); //get the children of the current element.

					if (nLSub0 != null) //this code executes if there are sub elements.
					{
						int nLSub0Length = nLSub0.getLength();

						for (int j = 0 ; j < nLSub0Length ; j++)
						{
							Node thisNodeSub = nLSub0.item(j);

							if (!thisNodeSub.getNodeName().startsWith("#")) //exclude the nodes which have this as a first part of their name -- check exception cases in DTD def.
							{
								NodeList nl = thisNodeSub.getChildNodes();

								if (nl != null) //get the possible node values, if they exist.
								{
									int nLLengthSub0 = nl.getLength();

									for (int k = 0 ; k < nLLengthSub0 ; k++)
									{
										Node nlItem = nl.item(k);
										String s = nlItem.getNodeValue();

										// Ordinary fields store the value of their last child
										// node, so a value split across text and CDATA nodes keeps
										// only the last piece, and an empty element stores
										// nothing.
										if (!thisNodeSub.getNodeName().equals("relEntities") && !thisNodeSub.getNodeName().equals("entityFieldValues"))
										{
											values.put(thisNodeSub.getNodeName(), s);
										}
										else
										{
											// This runs once per child node of the section, so
											// relEntities and entityFieldValues are rebuilt for
											// each child (whitespace included); only the last
											// result is kept, which is the same content each time.
											if (thisNodeSub.getNodeName().equals("relEntities"))
											{
												//dive into related entities & puts the information in to a vector which gets put into
												//the hash table.
												Vector re = importRelatedElements(thisNodeSub);
												values.put("relEntities", re);
											}
											else if(thisNodeSub.getNodeName().equals("entityFieldValues"))
											{
												Vector entityFieldValues = importEntityFieldElements(thisNodeSub);
												values.put("entityFieldValues", entityFieldValues);
											}
										}
									}
								}
							}
						}
					}
					hashtableList.add(values);
				}
			}

			System.err.println("!!!!! Time in packageXMLEntities:  " + ((System.currentTimeMillis() - start)/(double)1000));
			// Entity building happens inside this try, but its XMLManagerException is not caught
			// here and passes straight to the caller.
			return createEntityObjects(hashtableList, template);
		}
		catch (SAXException ex)
		{
			CoreUtilities.logException(ex);
			throw new XMLManagerException(0);
		}
		catch (ParserConfigurationException ex)
		{
			CoreUtilities.logException(ex);
			throw new XMLManagerException(0);
		}
		catch (IOException ex)
		{
			CoreUtilities.logException(ex);
			throw new XMLManagerException(0);
		}
	}

	/**
	* Handles the relatedEntities subcategory of xml for an entity.
	**/
	protected static Vector importRelatedElements(Node thisNodeSub) throws XMLManagerException
	{
		Vector relatedEntityVector = new Vector();

		try
		{
			// Each related-entity element becomes one Hashtable of sub-element name to text; a
			// repeated sub-element name keeps the last value.
			if (thisNodeSub.getChildNodes() != null)
			{
				NodeList nL = thisNodeSub.getChildNodes();
				int nLLength = nL.getLength();

				for (int i = 0 ; i < nLLength ; i++)
				{
					Node thisNode = nL.item(i);
					if (!thisNode.getNodeName().startsWith("#")) //exclude the nodes which have this as a first part of their name -- check exception cases in DTD def.
					{
						Hashtable values = new Hashtable();

						NodeList nLSub1 = thisNode.getChildNodes();

						int nLLengthSub1 = nLSub1.getLength();

						for (int j = 0 ; j < nLLengthSub1 ; j++)
						{
							Node thisNodeSub1 = nLSub1.item(j);
							// Whitespace text between the related-entity sub-elements is skipped
							// by the "#" test, so indented and compact XML give the same result.
							if (!thisNodeSub1.getNodeName().startsWith("#")) //exclude the nodes which have this as a first part of their name -- check exception cases in DTD def.
							{
								String nName = thisNodeSub1.getNodeName();
								NodeList nL2 = thisNodeSub1.getChildNodes();

								int nL2Length = nL2.getLength();
								for (int k = 0 ; k < nL2Length ; k++)
								{
									Node nlItem = nL2.item(k);
									String s = nlItem.getNodeValue();
									values.put(nName, s);
								}
							}
						}
						relatedEntityVector.add(values);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure while walking the related entities, including a null from a childless
			// node, is reported as code 6 and the cause is dropped.
			throw new XMLManagerException(6);
		}

		return relatedEntityVector;
	}

	/**
	* Builds a Vector of field name, value hashtables for a EntityFieldElements xml
	* node.
	*
	* @param thisNodeSub The node from which to pull information.
	*
	* @return A Vector of Hashtables of field name, values. Each Hashtable represents one
	* field name and the values it has.
	*
	* @throws XMLManagerException If there were any exceptions while parsing the given
	* node.
	*/
	protected static Vector importEntityFieldElements(Node thisNodeSub) throws XMLManagerException
	{
		Vector entityFieldVector = new Vector();
		try
		{
			if (thisNodeSub.getChildNodes() != null)
			{
				NodeList nL = thisNodeSub.getChildNodes();

				int nLLength = nL.getLength();

				for (int i = 0 ; i < nLLength ; i++)
				{
					Node thisNode = nL.item(i);
					if (!thisNode.getNodeName().startsWith("#")) //exclude the nodes which have this as a first part of their name -- check exception cases in DTD def.
					{
						Hashtable values = new Hashtable();
						NodeList nLSub1 = thisNode.getChildNodes();
						int nLLengthSub1 = nLSub1.getLength();

						for (int j = 0 ; j < nLLengthSub1 ; j++)
						{
							Node thisNodeSub1 = nLSub1.item(j);

							if (!thisNodeSub1.getNodeName().startsWith("#")) //exclude the nodes which have this as a first part of their name -- check exception cases in DTD def.
							{
								// The "values" child holds a list and is collected as a Vector;
								// every other child of a field element is stored as a single
								// string keyed by its name.
								if (!thisNodeSub1.getNodeName().equals("values"))
								{
									String nName = thisNodeSub1.getNodeName();
									NodeList nL2 = thisNodeSub1.getChildNodes();

									int nL2Length = nL2.getLength();
									for (int k = 0 ; k < nL2Length ; k++)
									{
										Node nlItem = nL2.item(k);
										String s = nlItem.getNodeValue();
										values.put(nName, s);
									}
								}
								//this is the entity field -> values section.
								else
								{
									values.put("values", importValueElements(thisNodeSub1));
								}
							}
						}
						entityFieldVector.add(values);
					}
				}
			}
		}
		catch (Exception ex)
		{
			throw new XMLManagerException(6);
		}

		return entityFieldVector;
	}

	/**
	* Handles xml categories which contain values.
	**/
	protected static Vector importValueElements(Node thisNodeSub)
	{
		Vector valueVector = new Vector();

		if (thisNodeSub.getChildNodes() != null)
		{
			NodeList nL = thisNodeSub.getChildNodes();
			int nLLength = nL.getLength();

			for (int i = 0 ; i < nLLength ; i++)
			{
				Node thisNode = nL.item(i);
				//exclude the nodes which have this as a first part of their name -- check exception cases in DTD def.
				if (!thisNode.getNodeName().startsWith("#"))
				{
					NodeList nL2 = thisNode.getChildNodes();
					int nL2Length = nL2.getLength();

					for (int k = 0 ; k < nL2Length ; k++)
					{
						Node nlItem = nL2.item(k);
						String s = nlItem.getNodeValue();
						valueVector.add(s);
					}
				}
			}
		}
		return valueVector;
	}

	/**
	* Takes the list of hashtables from the xml parser and returns a list of actual entity objects.
	*
	* @param entityList This list contains hashables of xml values.  Each entry represents an
	* entity we should create based on the xml.
	* @param catClientBehavior The catalog template used to look up the entity types.
	*
	* @return List of Entity objects created from the Hashtables, with their field values and
	* related entities set.
	*
	* @throws XMLManagerException xml related exceptions.
	**/
	protected static List createEntityObjects(List entityList, ITemplate catClientBehavior) throws XMLManagerException
	{
		List entList = new ArrayList();
		long startTime = System.currentTimeMillis();

		try
		{
			boolean handled = true;
			// entityList is dereferenced here before the null check below, so a null list reaches
			// the catch and becomes code 6.
			int entityList_size = entityList.size();

			if(entityList != null && entityList_size > 0)
			{
				//go through each of the entities
				for(int i = 0; handled && i < entityList_size; i++)
				{
					Hashtable ent = (Hashtable)entityList.get(i);

					String siType_ID =  (String)ent.get("entityTypeID");
					String entityTypeName = (String)ent.get("entityTypeName");
					BaseEntityType type = catClientBehavior.getEntityTypeByName(entityTypeName);
					String siEntity_ID = (String)ent.get("entityID");
					String institution_ID = (String)ent.get("institutionID");
					String collection_ID = (String)ent.get("collectionID");
					String vc_ID = (String)ent.get("vcID");

					// Every id and the type name must be present and non-empty, and the name must
					// match a type in the template, or the import fails with code 2.
					if(type != null && siType_ID != null && siType_ID.length() > 0 && entityTypeName != null && entityTypeName.length() > 0 && siEntity_ID != null && siEntity_ID.length() > 0 && institution_ID != null && institution_ID.length() > 0 && collection_ID != null && collection_ID.length() > 0 && vc_ID != null && vc_ID.length() > 0)
					{
						EntityType et = EntityType.convertCatalogTemplateEntityType(new CollectionKeyWrapper(institution_ID, collection_ID, vc_ID), type);

						//******** NOTE THAT THE ABOVE ARE ALL OBJECTS AND NOT BASIC TYPES.*********
						Entity entObj = new Entity(Integer.parseInt(siType_ID), Long.parseLong(siEntity_ID));

						entObj.setEntityType(et); //sets the entity type.
						entObj.setCollectionKey(institution_ID, collection_ID, vc_ID); //sets the collection key.

						if(ent.get("entityFieldValues") != null)
						{
							Vector fName_Value = (Vector)ent.get("entityFieldValues");
							int fName_Value_size = fName_Value.size();
							for(int m = 0; m < fName_Value_size; m++)
							{
								Hashtable fieldVal = (Hashtable)fName_Value.get(m);
								String fieldName = (String)fieldVal.get("fieldName");
								// The field is looked up before the name is checked; a null or
								// empty name is then reported as code 2 rather than as an unknown
								// field.
								Field f = et.getField(fieldName);

								if(fieldName != null && fieldName.length() > 0)
								{
									if(f != null)
									{
										Vector fieldValues = (Vector)fieldVal.get("values");

										// A field element with no "values" child makes fieldValues
										// null and fails here with code 6.
										int fieldValuesSize = fieldValues.size();
										if(fieldValues != null && fieldValuesSize > 0)
										{
											for(int value = 0; value < fieldValuesSize; value++)
											{
												String val = (String)fieldValues.get(value);
												// Fields of fieldType 2 must parse as an int; "12"
												// passes, while "12.5" or "3000000000" fails with
												// code 3 naming the field and value.
												if(f.fieldType == 2)
												{
													try
													{
														Integer.parseInt(val);
													}
													catch(NumberFormatException ex)
													{
														throw new XMLManagerException(3, fieldName + " = " + val);
													}
												}
												entObj.addFieldValue(f, val);
											}
										}
									}
									else
									{
										CoreUtilities.logMedium("invalid field found " + fieldName);
										throw new XMLManagerException(4, fieldName);
									}
								}
								else
								{
									throw new XMLManagerException(2);
								}
							}
						}

						if(ent.get("relEntities") != null)
						{
							Vector relatedEntities = (Vector)ent.get("relEntities");
							int relatedEntities_size = relatedEntities.size();
							for(int j = 0; j < relatedEntities_size; j++)
							{
								Hashtable rE = (Hashtable)relatedEntities.get(j);

								String relatedEntityID = (String)rE.get("relatedEntityID");
								String relatedType_ID = (String)rE.get("relatedEntityTypeID");

								if(relatedEntityID != null && relatedEntityID.length() > 0 && relatedType_ID != null && relatedType_ID.length() > 0)
								{
									// Related entities are placeholders built from the two ids
									// only; the id must fit in an int, while the owning entity's
									// id is parsed as a long.
									entObj.addRelatedEntity(new Entity(new Integer(relatedType_ID).intValue(), new Integer(relatedEntityID).intValue()));
								}
								else
								{
									throw new XMLManagerException(2);
								}
							}
						}

						entList.add(entObj);
					}
					else
					{
						throw new XMLManagerException(2);
					}
				}
			}

			System.err.println("!!!!! Got to adding real related entities.");
			//go through each related entity vector and replace entities with actual objects.
			//start with an outer loop which goes through each the entities again.
			int entList_size = entList.size();
			// Second pass: each placeholder related entity is swapped for the entity from this
			// same file with a matching id, so links resolve whatever order entities appear in.
			if(entList_size > 0)
			{
				for(int entO = 0; entO < entList_size; entO++)
				{
					Entity e = (Entity)entList.get(entO);
					Vector rE = (Vector)e.getRelatedEntities();

					if(rE != null && rE.size() > 0)
					{
						for(int r = 0; r < rE.size(); r++)
						{
							Entity rEO = (Entity)rE.get(r);

							//SI Entity ID!!!
							long entID = rEO.getEntityID();

							// The search goes through the whole list without stopping at a match,
							// so with duplicate ids the replacement runs once for each match.
							for(int index = 0; index < entList_size; index++)
							{
								Entity entO2 = (Entity)entList.get(index);
								if(entO2.getEntityID() == entID)
								{
									e.replaceEntity(rEO, entO2);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Validation errors keep their own code; anything else, such as a ClassCastException
			// from an unexpected structure, becomes code 6.
			if (ex instanceof XMLManagerException)
			{
				// need to throw this one as is!
				throw (XMLManagerException)ex;
			}
			else
			{
				throw new XMLManagerException(6);
			}
		}

		System.err.println("!!!!! Time in createEntityObjects:  " + ((System.currentTimeMillis() - startTime)/(double)1000));

		// A file that yields no entities fails with code 5 instead of returning an empty list.
		if(entList != null && entList.size() > 0)
		{
			return entList;
		}
		else
		{
			throw new XMLManagerException(5);
		}
	}
}
