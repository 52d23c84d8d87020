/*
 * Turns command-line arguments into launch parameters for one user collection and reads some of
 * them back. getLaunchParams URL-decodes each non-empty argument, joins them with newlines and
 * loads the text as properties. If the "cid" property names a loaded user collection, it stores
 * derived objects under fixed keys: the collection, a list of media to open, an optional read-only
 * initial group and an optional search criteria list. generateLaunchUrl makes sure the collection
 * key is a TrinityCollectionInfo and then delegates using the default view resolution.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeywordsFieldCriterion;
import com.talrabex.insight.server.ObjectIndicatorFieldCriterion;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  Methods for controlling Insight launch parameters.
 *
 */
public class InsightLaunchParams extends com.talrabex.insight.server.InsightLaunchParams
{
	/**
	 *  Parses the specified string parameters against the user collections. <b>Note</b>: Should only be
	 *  called when the user collections are loaded.
	 *  @param String[] commandLineParams, String[] to load.
	 *  @return InsightLaunchParams, newly generated launch params.
	 */
	public static InsightLaunchParams getLaunchParams (String[] commandLineParams)
	{
		// This object is returned even when the input is empty or parsing fails, so callers always
		// get a non-null result.
		InsightLaunchParams params = new InsightLaunchParams();

		try
		{
			if (InsightUtilities.isNonEmpty(commandLineParams))
			{
				StringBuffer paramBuf = new StringBuffer();

				// normalize/decode the str
				for (int i = 0; i < commandLineParams.length; i++)
				{
					// Null and empty arguments are skipped, so they add no blank property lines.
					if ((commandLineParams[i] != null) && (commandLineParams[i].length() > 0))
					{
						if (paramBuf.length() > 0)
						{
							// The newline separator lets each argument load as its own property
							// line, e.g. "cid=5" and "id=1 2" become two keys.
							paramBuf.append("\n");
						}

						// URLDecoder turns '+' into a space, so an argument such as "id=1+2"
						// becomes "id=1 2", which the tokenizers below split into two values.
						paramBuf.append( URLDecoder.decode( commandLineParams[i], "UTF-8") );
					}
				}

				debugOut("Argument string: " + paramBuf.toString());

				if (paramBuf.length() > 0)
				{
					params.load(new java.io.StringReader(paramBuf.toString()));

					// If no user collection matches, the rest of the parsing is skipped and the
					// params hold only the raw properties.
					TrinityCollectionInfo tci = TrinityCollectionInfo.getTciByCollectionUniqueID(CollectionConfiguration.USER_COLLECTIONS, params.getProperty("cid"));

					if (tci != null)
					{
						// NOTE: for now, only load one collection at a time via CL params
						params.put("COLLECTION_KEY", tci);

						// media to view
						List<InsightLaunchMedium> mediumList = new Vector<InsightLaunchMedium>(0);
						// The requested width is raised to at least MINIMUM_RESOLUTION and then
						// lowered to at most MAX_VIEWABLE_SIZE, and finally to at most
						// DEFAULT_VIEW_RESOLUTION; each later bound overrides the earlier ones.
						int remoteToLoad = params.getIntegerProperty("iwas");
						if (remoteToLoad < CollectionConfiguration.MINIMUM_RESOLUTION) remoteToLoad = CollectionConfiguration.MINIMUM_RESOLUTION;
						if (remoteToLoad > CollectionConfiguration.MAX_VIEWABLE_SIZE) remoteToLoad = CollectionConfiguration.MAX_VIEWABLE_SIZE;
						// the width requested at the screen may be very large,
						// so cap it at the default view resolution
						if (remoteToLoad > CollectionConfiguration.DEFAULT_VIEW_RESOLUTION) remoteToLoad = CollectionConfiguration.DEFAULT_VIEW_RESOLUTION;
						int currentRemoteToLoad = remoteToLoad;

						// get object IDs
						List objectIDs = new Vector(0);
						List imageIDs = new Vector(0);
						List imageXs = new Vector(0);
						List imageYs = new Vector(0);

						// load raw parameters
						StringTokenizer tok = new StringTokenizer(params.getProperty("id", ""));
						while (tok.hasMoreTokens())
						{
							// Tokens that do not parse are dropped silently, so a position in this
							// list counts only the tokens that parsed.
							try { objectIDs.add(new Long(tok.nextToken())); } catch (Exception ee) { }
						}

						tok = new StringTokenizer(params.getProperty("ir", ""));
						while (tok.hasMoreTokens())
						{
							try { imageIDs.add(new Long(tok.nextToken())); } catch (Exception ee) { }
						}

						tok = new StringTokenizer(params.getProperty("iwx", ""));
						while (tok.hasMoreTokens())
						{
							try { imageXs.add(new Integer(tok.nextToken())); } catch (Exception ee) { }
						}

						tok = new StringTokenizer(params.getProperty("iwy", ""));
						while (tok.hasMoreTokens())
						{
							try { imageYs.add(new Integer(tok.nextToken())); } catch (Exception ee) { }
						}

						// build parameters and validate
						for (int i = 0; ((i < objectIDs.size()) && (i < imageIDs.size())); i++)
						{
							InsightLaunchMedium medium = new InsightLaunchMedium(tci);
							medium.setObjectID((Long) objectIDs.get(i));
							medium.setMediaID((Long) imageIDs.get(i));
							medium.setMediaResolution(currentRemoteToLoad);

							if (i < imageXs.size())
							{
								medium.setMediaX((Integer) imageXs.get(i));
							}

							if (i < imageYs.size())
							{
								medium.setMediaY((Integer) imageYs.get(i));
							}

							// Media are kept only if both IDs are positive; others are built and
							// then discarded.
							if ((medium.getObjectID() > 0) && (medium.getImageID() > 0))
							{
								mediumList.add(medium);
							}
						}

						params.put("MEDIA_TO_LAUNCH", mediumList);

						// initial view group
						String igStr = params.getProperty("ig");
						if (InsightUtilities.isNonEmpty(igStr))
						{
							GroupAttributes initialGroupAttribs = new GroupAttributes(2, igStr, tci);
							initialGroupAttribs.setReadOnly(true);	// don't allow defintion edits for initial view groups

							params.put("INITIAL_GROUP_ATTRIBS", initialGroupAttribs);
						}

						// initial search
						String gwispStr = params.getProperty("gwisp");
						if (InsightUtilities.isNonEmpty(gwispStr))
						{
							List theCrits = new Vector(0);
							// The value is split on '|' and '~' into groups of six tokens: boolean
							// operator, field name, table, field type, value and relationship. The
							// substring check is only a quick gate. The first pass then clears the
							// flag unless every group has field and table KEYWORDS and no group
							// after the first has operator "0".
							boolean containsCriteriaThatWeCanHandle = (gwispStr.indexOf("KEYWORDS") > -1);
							List tokenList = InsightUtilities.getTokenizedList(gwispStr, "|~");
							int tokenIndex = 0;

							if (containsCriteriaThatWeCanHandle) 
							{
								// Trailing tokens that do not fill a group of six are ignored,
								// both here and in the second pass.
								for (tokenIndex = 0; (tokenList != null) && (((tokenList.size() - tokenIndex) >= 6)); tokenIndex += 6)
								{
									String boolStr = (String) tokenList.get(tokenIndex);
									String fnameStr = (String) tokenList.get(tokenIndex + 1);
									String tableStr = (String) tokenList.get(tokenIndex + 2);

									if (!fnameStr.equals("KEYWORDS") || !tableStr.equals("KEYWORDS"))
									{
										containsCriteriaThatWeCanHandle = false;
										break;
									}
									else if ((tokenIndex > 0) && boolStr.equals(new String("0")))
									{
										containsCriteriaThatWeCanHandle = false;
										break;
									}
								}
							}

							for (tokenIndex = 0; (tokenList != null) && (((tokenList.size() - tokenIndex) >= 6)); tokenIndex += 6)
							{
								String boolStr = (String) tokenList.get(tokenIndex);
								String fnameStr = (String) tokenList.get(tokenIndex + 1);
								String tableStr = (String) tokenList.get(tokenIndex + 2);
								String ftypeStr = (String) tokenList.get(tokenIndex + 3);
								String vStr = (String) tokenList.get(tokenIndex + 4);
								String relStr = (String) tokenList.get(tokenIndex + 5);

								// In keyword-only mode the list holds the raw value strings;
								// otherwise it holds FieldCriterion objects. Readers of
								// SEARCH_CRITERIA therefore see one type or the other.
								if (containsCriteriaThatWeCanHandle)
								{
									theCrits.add(vStr);
								}
								else
								{
									FieldMapping fmap = new FieldMapping(fnameStr, tableStr, -1, InsightUtilities.tryCatchParseInt(ftypeStr));
									StringCriterionValue scv = new StringCriterionValue(vStr);
									FieldCriterion crit;

									if (fnameStr.equals("ImageID"))
									{
										// An ImageID value has the form "object:image". A value
										// without a colon makes substring throw, the outer catch
										// handles it, and SEARCH_CRITERIA is not stored.
										String objStr = vStr.substring(0, vStr.indexOf(":"));
										String imgStr = vStr.substring(vStr.indexOf(":") + 1, vStr.length());
										crit = new ObjectIndicatorFieldCriterion(InsightUtilities.tryCatchParseLong(objStr), InsightUtilities.tryCatchParseLong(imgStr));
									}
									else if (fnameStr.equals("KEYWORDS") && tableStr.equals("KEYWORDS"))
									{
										crit = new KeywordsFieldCriterion();
									}
									else
									{
										crit = new FieldCriterion();
									}

									crit.setBooleanOperator(InsightUtilities.tryCatchParseInt(boolStr));
									crit.setFieldMapping(fmap);
									crit.setRelationship(InsightUtilities.tryCatchParseInt(relStr));
									crit.setEquivalence(scv);

									theCrits.add(crit);
								}
							}

							params.put("SEARCH_CRITERIA", theCrits);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// After an exception the params keep whatever keys were stored before the failure.
			debugOut("Exception in getLaunchParams():\n" + InsightUtilities.getStackTrace(e));
		}

		return (params);
	}

	/**
	 *  Generates the launch URL for the given params. A collection key that is not a
	 *  TrinityCollectionInfo is first resolved against the selected collections.
	 *  @param InsightLaunchParams params, the parameters to use.
	 *  @return String, the param string ready for cl.
	 */
	public static String generateLaunchUrl (InsightLaunchParams params)
	{
		CollectionKey key = params.getCollectionKey();

		if (key instanceof TrinityCollectionInfo)
		{
			return (generateLaunchUrl(params, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION));
		}
		else
		{
		  // This replaces the key in the caller's params object with the collection found among
		  // the selected collections, and only then builds the URL.
		  params.setCollectionKey(TrinityCollectionInfo.getTci(
				CollectionConfiguration.SELECTED_COLLECTIONS, key));
			return (generateLaunchUrl(params, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION));
		}
	}

	/**
	 *  Get the initial group attributes.
	 *  @return GroupAttributes, the group attribs.
	 */
	public GroupAttributes getInitialGroupAttributes ()
	{
		// The instanceof test also covers a missing entry or one of another type, both of which
		// return null.
		if (get("INITIAL_GROUP_ATTRIBS") instanceof GroupAttributes)
		{
			return ((GroupAttributes) get("INITIAL_GROUP_ATTRIBS"));
		}

		return (null);
	}

	/**
	 *  Set the initial group attributes.
	 *  @param GroupAttributes attribs, the group attribs.
	 */
	public void setInitialGroupAttributes (GroupAttributes attribs)
	{
		// This uses the same key that getLaunchParams fills from "ig", so it replaces any group
		// parsed there.
		put("INITIAL_GROUP_ATTRIBS", attribs);
	}
}
