package com.talrabex.insight.client;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeywordsFieldCriterion;
import com.talrabex.insight.server.ObjectIndicatorFieldCriterion;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

//====================================================================
// CLASS: InsightLaunchParams
//
// Parses the argument String that was supplied at Insight launch
// and creates a Vector of InsightLaunchMedium(s), a Vector of search
// criteria and optionally a GroupAttributes object.
//====================================================================

public class InsightLaunchParams extends com.talrabex.insight.server.InsightLaunchParams
{
	//----------------------------------------------------------------
	// METHOD: getLaunchParams
	//----------------------------------------------------------------

	public static InsightLaunchParams getLaunchParams(String[] argv)
	{
		InsightLaunchParams launchParams = new InsightLaunchParams();
		try
		{
			if (InsightUtilities.isNonEmpty(argv))
			{
				//prepare a string buffer for the arguments, one per line
				StringBuffer argBuff = new StringBuffer();
				for (int i=0; i<argv.length; i++)
				{
					// Null and empty arguments are skipped; the others are joined one per line so
					// that load reads them as properties.
					if ((argv[i] != null) && (argv[i].length() > 0))
					{
						if (argBuff.length() > 0)
						{
							argBuff.append("\n");
						}
						//urlDecode the supplied arguments
						argBuff.append(URLDecoder.decode(argv[i], "UTF-8"));
					}
				}

				debugOut("Argument string: "+argBuff.toString());
				if (argBuff.length() > 0)
				{
					//load the properties into the launch params
					launchParams.load(new StringReader(argBuff.toString()));

					// look up the collection by its unique id
					TrinityCollectionInfo tci =
						TrinityCollectionInfo.
							getTciByCollectionUniqueID(
								CollectionConfiguration.USER_COLLECTIONS, launchParams.getProperty("cid"));
					// Without a matching collection, no media, group or search entries are added;
					// only the raw properties remain.
					if (tci != null)
					{
						launchParams.put("COLLECTION_KEY", tci);

						// Determine the media (ObjectID/ImageIDs) to launch
						// ObjectIDs and ImageIDs are passed in via separate "id" and "ir"
						// arguments.  These ID arguments can be separated by space.
						// The ObjectID and ImageID are valid if they both have a long value
						// greater than 0.

						List mediaToLaunch = new Vector(0);
						// Clamp the requested resolution between the minimum resolution
						// and the default view resolution.
						int mediaRes = launchParams.getIntegerProperty("iwas");
						if(mediaRes < CollectionConfiguration.MINIMUM_RESOLUTION)
						{
							mediaRes = CollectionConfiguration.MINIMUM_RESOLUTION;
						}
						if(mediaRes > CollectionConfiguration.MAX_VIEWABLE_SIZE)
						{
							mediaRes = CollectionConfiguration.MAX_VIEWABLE_SIZE;
						}
						// The last limit wins: any value above DEFAULT_VIEW_RESOLUTION is reduced
						// to it.
						if(mediaRes > CollectionConfiguration.DEFAULT_VIEW_RESOLUTION)
						{
							mediaRes = CollectionConfiguration.DEFAULT_VIEW_RESOLUTION;
						}

						List objectIDs = new Vector (0);
						List mediaIDs = new Vector (0);
						List mediaXs = new Vector (0);
						List mediaYs = new Vector (0);

						//parse the "id" arguement which contains the objectIDs
						StringTokenizer st = new StringTokenizer (launchParams.getProperty("id", ""));
						while (st.hasMoreTokens())
						{
							try
							{
								objectIDs.add(new Long(st.nextToken()));
							}
							catch (Exception ee)
							{
							}
						}

						//parse the "ir" arguement which contains the mediaIDs
						st = new StringTokenizer (launchParams.getProperty("ir", ""));
						while (st.hasMoreTokens())
						{
							try
							{
								mediaIDs.add(new Long(st.nextToken()));
							}
							catch (Exception ee)
							{
							}
						}

						//parse the "iwx" arguement which contains the mediaXs
						st = new StringTokenizer (launchParams.getProperty("iwx", ""));
						while (st.hasMoreTokens())
						{
							try
							{
								mediaXs.add(new Integer(st.nextToken()));
							}
							catch (Exception ee)
							{
							}
						}

						//parse the "iwy" arguement which contains the mediaYs
						st = new StringTokenizer (launchParams.getProperty("iwy", ""));
						while (st.hasMoreTokens())
						{
							try
							{
								mediaYs.add(new Integer(st.nextToken()));
							}
							catch (Exception ee)
							{
							}
						}

						// gather data from all lists and create InsightLaunchMedium(s)
						// until objectIDs or mediaIDs run out
						for(int i = 0; (i < objectIDs.size() && i < mediaIDs.size()); i++)
						{
							InsightLaunchMedium launchMedium
								= new InsightLaunchMedium (tci);
							launchMedium.setObjectID(((Long)objectIDs.get(i)));
							launchMedium.setMediaID(((Long)mediaIDs.get(i)));
							launchMedium.setMediaResolution(mediaRes);

							// if x coord exists for this medium, then set the medium's x coord to it.
							if(i < mediaXs.size())
							{
								launchMedium.setMediaX(((Integer)mediaXs.get(i)));
							}

							// if y coord exists for this medium, then set the medium's y coord to it.
							if(i < mediaYs.size())
							{
								launchMedium.setMediaY(((Integer)mediaYs.get(i)));
							}

							// Only media whose object ID and image ID are both positive are kept.
							if (launchMedium.getObjectID() > 0 && launchMedium.getImageID() > 0)
							{
								mediaToLaunch.add(launchMedium);
							}
						}

						// add this Vector of InsightLaunchMediums to the launchparams
						launchParams.put("MEDIA_TO_LAUNCH", mediaToLaunch);

						// If group name exists, create groupattribs.
						String mediaGrpName = launchParams.getProperty("ig");
						if (InsightUtilities.isNonEmpty(mediaGrpName))
						{
							//create a group attributes that is linked to the current collection
							GroupAttributes ga  = new GroupAttributes (GroupAttributes.COLLECTION_SERVER_GROUP,
																	   mediaGrpName, tci);
							ga.setReadOnly(true);
							launchParams.put("INITIAL_GROUP_ATTRIBS", ga);
						}

						String searchStr = launchParams.getProperty("gwisp");
						if(InsightUtilities.isNonEmpty(searchStr))
						{
							List searchCriteria = new Vector(0);

						    // determine whether this is a simple keyword search
							boolean isKeywordSearch = (searchStr.indexOf("KEYWORDS") > -1) ? true : false;
							List listSearchParams =
								InsightUtilities.getTokenizedList(searchStr, "|~");

							if (isKeywordSearch)
							{
							   for (int i=0; (listSearchParams != null) && ((listSearchParams.size() - i) >= 6); i += 6)
							   {
									String strBooleanOp = (String)listSearchParams.get(i+0);
									String strFieldName = (String)listSearchParams.get(i+1);
									String strDisplayName = (String)listSearchParams.get(i+2);

									if ((!strFieldName.equals("KEYWORDS")) || (!strDisplayName.equals("KEYWORDS")))
									{
										isKeywordSearch = false;
										break;
									}
									// After the first criterion, a "0" boolean operator turns off
									// the keyword-only mode.
									if ((i > 0) && (strBooleanOp.equals(new String("0"))))
									{
										isKeywordSearch = false;
										break;
									}
							   }
							}

							for (int i=0; (listSearchParams != null) && ((listSearchParams.size() - i) >= 6); i += 6)
							{
								String strBooleanOp = (String)listSearchParams.get(i+0);
								String strFieldName = (String)listSearchParams.get(i+1);
								String strDisplayName = (String)listSearchParams.get(i+2);
								String strFieldType = (String)listSearchParams.get(i+3);
								String strValue = (String)listSearchParams.get(i+4);
								String strRelation = (String)listSearchParams.get(i+5);

								if (isKeywordSearch)
								{
								    // a keyword search only keeps the values
								    searchCriteria.add(strValue);
								}
								else
								{
									FieldMapping field =
										new FieldMapping(strFieldName, strDisplayName, -1,
														 InsightUtilities.tryCatchParseInt(strFieldType));
									CriterionValue criterionValue = new StringCriterionValue(strValue);

									FieldCriterion fieldCriterion;
									if (strFieldName.equals("ImageID"))
									{
										// separate objectID and mediaID
										String strObjectID = strValue.substring(0, strValue.indexOf(":"));
										// Expects "object:media"; a value without a colon makes
										// substring throw, and the whole search part is lost.
										String strMediaID = strValue.substring(strValue.indexOf(":") + 1, strValue.length());
										fieldCriterion = new ObjectIndicatorFieldCriterion(
											InsightUtilities.tryCatchParseLong (strObjectID),
											InsightUtilities.tryCatchParseLong (strMediaID));
									}
									else if (strFieldName.equals("KEYWORDS") && strDisplayName.equals("KEYWORDS"))
									{
										fieldCriterion = new KeywordsFieldCriterion ();
									}
									else
									{
										fieldCriterion = new FieldCriterion ();
									}

									fieldCriterion.setBooleanOperator(InsightUtilities.tryCatchParseInt(strBooleanOp));
									fieldCriterion.setFieldMapping(field);
									fieldCriterion.setRelationship(InsightUtilities.tryCatchParseInt(strRelation));
									fieldCriterion.setEquivalence(criterionValue);

									searchCriteria.add(fieldCriterion);
								}
							}
							launchParams.put("SEARCH_CRITERIA", searchCriteria);
					    }
					}
				}
			}

		}
		catch (Exception e)
		{
			debugOut("Exception in getLaunchParams():\n"+
							  InsightUtilities.getStackTrace(e));
		}
		return launchParams;
	}

	//----------------------------------------------------------------
	// METHOD: generateLaunchUrl
	//----------------------------------------------------------------

	public static String generateLaunchUrl(InsightLaunchParams insightLaunchParams)
	{
		CollectionKey colKey = insightLaunchParams.getCollectionKey();

		if (colKey instanceof TrinityCollectionInfo)
		{
			return generateLaunchUrl(insightLaunchParams, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);
		}
		else
		{
			//look up the tci for this collection key among the selected collections

			TrinityCollectionInfo tci =
				TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS, colKey);

			// If no selected collection matches, the collection key is set to null before the URL
			// is built.
			insightLaunchParams.setCollectionKey(tci);
			return generateLaunchUrl(insightLaunchParams, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);
		}

	}

	public GroupAttributes getInitialGroupAttributes()
	{
		// Returns null if the entry is missing or holds another type.
		if (get("INITIAL_GROUP_ATTRIBS") instanceof GroupAttributes)
	    	return (GroupAttributes)get("INITIAL_GROUP_ATTRIBS");
		else
			return null;
	}

	public void setInitialGroupAttributes(GroupAttributes ga)
	{
		put("INITIAL_GROUP_ATTRIBS", ga);
	}
}
