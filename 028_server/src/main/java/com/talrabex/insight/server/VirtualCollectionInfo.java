package com.talrabex.insight.server;

import java.util.List;
import java.util.Vector;

/**
 * A VirtualCollectionInfo instance is an encapsulation of the data and methods required
 * to support multiple collections as a single (virtual) collection.
 */

public class VirtualCollectionInfo
	extends TrinityCollectionInfo
{
	/** The serial version UID for this class. */
	static final long serialVersionUID = 6443298765463618L;

	/** Break-up the collection list into component parts.  If a VirtualCollection is found, then
	 *  we symbolically open the collection and flatten that nest collection list.  This method is
	 *  intended to provide safe decomposition of a collection list that might contain a single
	 *  or multiple TrinityCollectionInfo's (i.e. VCI's)
	 */
	public static Vector flattenSingleInfo(TrinityCollectionInfo ci)
	{
		// Duplicates are kept when flattening a single collection.
		Vector v = new Vector();
		flattenCollectionList(ci, v, true);

		return v;
	}

	/**
	 * Takes a list of collections and breaks up any wrapped (virtual) collections.
	 * The result is that all collections in the input list are also in the output list but any
	 * wrapped collections will be broken out as singly collections with a
	 * virtual collection reference.
	 * @param list of TCI objects that should be flattened to singly collections.
	 * @return a list of singly TCI objects with a vc reference.
	 * @see #flattenCollectionList(TrinityCollectionInfo, List, boolean)
	 */
	public static Vector flattenCollectionList(List list)
	{
		return flattenCollectionList(list, true);
	}

	/**
	 * Takes a list of collections and breaks up any wrapped (virtual) collections.
	 * The result is that all collections in the input list are also in the output list but any
	 * wrapped collections will be broken out as singly collections with a
	 * virtual collection reference.
	 * @param list of TCI objects that should be flattened to singly collections.
	 * @param allowDuplicates if true, allows duplicate collections to exist on the resuling flattened
	 *  list. If False, the keys are compared and the duplicate collection is not added.
	 * @return a list of singly TCI objects with a vc reference.
	 * @see #flattenCollectionList(TrinityCollectionInfo, List, boolean)
	 */
	public static Vector flattenCollectionList(List list, boolean allowDuplicates)
	{
		// Input order is kept; nested collections appear in place of their virtual wrapper.
		Vector flat = new Vector();

		for (int i = 0; i < list.size(); i++)
		{
			TrinityCollectionInfo ci = (TrinityCollectionInfo)list.get(i);
			// Every element must be a TrinityCollectionInfo or the cast throws; null elements are
			// skipped by the overload.
			flattenCollectionList(ci, flat, allowDuplicates);
		}

		return flat;
	}

	/**	 Flatten a TCI collection by adding it to the output list if is NOT a VCI, or adding the contained
	 *  nested collections if it IS a VCI.
	 */
	public static void flattenCollectionList(TrinityCollectionInfo ci, List flat, boolean allowDuplicates)
	{
		if (ci != null)
		{
			// Virtual collections are never added themselves; their members are expanded
			// recursively, so nesting of any depth is flattened.
			if (ci instanceof VirtualCollectionInfo)
			{
				List v = ((VirtualCollectionInfo)ci).getCollections();
				for (int j = 0; j < v.size(); j++)
				{
					flattenCollectionList((TrinityCollectionInfo)v.get(j), flat, allowDuplicates);
				}
			}
			else
			{
				boolean notDupe = true;

				// Duplicates are found by key agreement, not by object identity, and only against
				// entries already in the output, so the first occurrence wins. The scan is linear
				// per entry.
				if (!allowDuplicates)	// have to look for dupes
				{
					for (int i = 0; i < flat.size(); i++)
					{
						TrinityCollectionInfo existingCI = (TrinityCollectionInfo)flat.get(i);
						if (CollectionKeyDistributor.keysAgree(ci, existingCI))
						{
							notDupe = false;
							break;
						}
					}
				}

				if (notDupe)
				{
					flat.add(ci);
				}
			}
		}
	}

	/** Marker value meaning no virtual collection ID. */
	public static final String NO_VCID = "NA";

	/** Utility method for centralizing debugging calls. */
	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}

	/** Utility method for centralizing debugging calls. */
	public static void debugOut(String msg, int dbgLevel)
	{
		com.talrabex.insight.server.Debug.debugOut("VCI: "+msg, dbgLevel);
	}

	/**
	 * The sub collections that make up this virtual collection.
	 */
	protected List collections = new Vector(0);

	public VirtualCollectionInfo(int id, String label, String description, String type, String vcID,
								 int collID, String address, String vcAddress, String backupAddress,
								 int dbFlags)
	{
		// The server address is fixed, and 0 is passed in place of a port-like argument, because a
		// virtual collection has no server of its own.
		super(id, label, description, type, collID, address, "NO SERVER ADDRESS", 0, vcAddress,
			  backupAddress, dbFlags);

		this.vcID = vcID; // Send in a unique label for this virtual collection
		// A virtual collection points at itself as its virtual collection.
		this.setVirtualCollection(this);
	}

	/**
	 * Set the subordinate collections that make up this virtual collection.
	 * As each subordinate collection is added, set it's vc reference to this virtual collection instance.
	 */
	public void setCollections(List collections)
	{
		// The list is held by reference, so later changes by the caller are seen here.
		this.collections = collections;

		if (collections == null)
		{
			// guarantee the getter never returns null
			collections = new Vector(0);
			this.collections = collections;
		}

		// Each member's virtual collection reference is changed to this instance, replacing any
		// earlier owner.
		if (!collections.isEmpty())
		{
			for (int i = 0; i < collections.size(); i++)
			{
				((TrinityCollectionInfo)collections.get(i)).setVirtualCollection(this);
			}
		}
	}

	/** @see #setCollections(List)
	 */
	public List getCollections()
	{
		return collections;
	}

	/**
	 * Replaces the equal collection in the list with the given one, carrying over the session
	 * results, user group shells and, when defined, the description data of the replaced collection.
	 *
	 * @param replacement the collection to put in place of its equal in the list.
	 */
	public void replaceCollection(TrinityCollectionInfo replacement)
	{
		// The match uses equals of the collection class, so the replacement must compare equal to
		// the member it replaces; without a match nothing changes.
		int existingIdx = collections.indexOf(replacement);
		if (existingIdx > -1)
		{
			TrinityCollectionInfo existing = (TrinityCollectionInfo)collections.get(existingIdx);
			// Session results and user group shells are shared by reference with the replaced
			// member.
			replacement.sessionResults = existing.sessionResults;
			replacement.userGroupShells = existing.userGroupShells;

			// Copy the description info from the existing collection.
			if (existing.isDescriptionDataDefined())
			{
				replacement.setShortDescription(existing.getShortDescription());
				replacement.setLongDescriptionURL(existing.getLongDescriptionURL());
				replacement.setDescriptionDataDefined();
			}

			collections.set(existingIdx, replacement);
		}
	}

	/**
	 * Walk the list of collections looking for a configuration that is complete.
	 * Extract the first such configuration and use it as the configuration of this
	 * virtual collection.
	 */
	public void combineCollectionConfig()
	{
		for (int i = 0; i < collections.size(); i++)
		{
			TrinityCollectionInfo ci = (TrinityCollectionInfo)collections.get(i);
			// Only the first complete member supplies settings; when no member is complete, this
			// collection is left unchanged and not marked complete.
			if (ci.isInfoComplete())
			{
				setInitialActivity(ci.getInitialActivity());
				setInitialGroupOpen(ci.getInitialGroupOpen());
				setDisplayArtistStories(ci.getDisplayArtistStories());
				setVerticalBarX(ci.getVerticalBarX());
				setHorizontalBarY(ci.getHorizontalBarY());
				setBackgroundColor(ci.getBackgroundColor());
				setUserCollection(ci.getUserCollection());
				setLargeThumbnailThreshold(ci.getLargeThumbnailThreshold());
				setDefaultViewResolution(ci.getDefaultViewResolution());

				setGroupTopInset(ci.getGroupTopInset());
				setGroupLeftInset(ci.getGroupLeftInset());
				setGroupSpacingH(ci.getGroupSpacingH());
				setGroupSpacingV(ci.getGroupSpacingV());

				setMenuXPosition(ci.getMenuXPosition());

				setMaximumWindows(ci.getMaximumWindows());
				setInterWindowSpacing(ci.getInterWindowSpacing());

				setMinImageWindowSize(ci.getMinImageWindowSize());
				setDragSpeedCoeffecient(ci.getDragSpeedCoeffecient());

				setInitialGroupROnly(ci.getInitialGroupROnly());
				setHelpGroup(ci.getHelpGroup());
				setHelpImage(ci.getHelpImage());

				setSimultaneousIWLoads(ci.getSimultaneousIWLoads());
				setSimultaneousGWLoads(ci.getSimultaneousGWLoads());

				setMacWidthAdjustment(ci.getMacWidthAdjustment());

				setBGURL(ci.getBGURL());
				setScaleFast(ci.getScaleFast());

				// Take over the server version and remote launch URL from this collection.
				setServerVersion(ci.getServerVersion());
				setRemoteLaunchBaseUrl(ci.getRemoteLaunchBaseUrl());

				// Copy the search criteria to the combined collection.
				setSearchCriteria(ci.getSearchCriteria());

				// Share the data field and sort field mappings of this collection.
				dataFieldMappings = ci.dataFieldMappings;
				// The mapping objects are shared, not copied, so changes through either collection
				// affect both.
				sortFieldMappings = ci.sortFieldMappings;

				setInfoComplete();

				break; // Once is enough!
			}
		}
	}

	/**
	 * The first member sets the starting values; each later member can only lower a limit or clear
	 * a privilege, giving the minimum over all members. With no members nothing is changed.
	 */
	public void setMinimumAgreedPrivileges()
	{
		// Reduce the privileges to the least permissive set
		// shared by all of the collections.
		for (int i = 0; i < collections.size(); i++)
		{
			TrinityCollectionInfo ci = (TrinityCollectionInfo)collections.get(i);
			if (i == 0)
			{
				exportMaxResolution = ci.exportMaxResolution;
				printResolution = ci.printResolution;
				maxViewableSize = ci.maxViewableSize;

				objectEditorPriv = ci.objectEditorPriv;
				vocabEditorPriv = ci.vocabEditorPriv;
				htmlExportPriv = ci.htmlExportPriv;

				saveDBGroupsPriv = ci.saveDBGroupsPriv;
				deleteDBGroupsPriv = ci.deleteDBGroupsPriv;

				mviPriv = ci.mviPriv;

				linkPriv = ci.linkPriv;

				presentationExportMaxResolution = ci.presentationExportMaxResolution;
			}
			else
			{
				if (ci.exportMaxResolution < exportMaxResolution)
				{
					exportMaxResolution = ci.exportMaxResolution;
				}
				if (ci.printResolution < printResolution)
				{
					printResolution = ci.printResolution;
				}
				if (ci.maxViewableSize < maxViewableSize)
				{
					maxViewableSize = ci.maxViewableSize;
				}
				if (ci.presentationExportMaxResolution < presentationExportMaxResolution)
				{
					presentationExportMaxResolution = ci.presentationExportMaxResolution;
				}

				if (ci.objectEditorPriv == false)
				{
					objectEditorPriv = false;
				}
				if (ci.vocabEditorPriv == false)
				{
					vocabEditorPriv = false;
				}
				if (ci.htmlExportPriv == false)
				{
					htmlExportPriv = false;
				}

				if (ci.saveDBGroupsPriv == false)
				{
					saveDBGroupsPriv = false;
				}
				if (ci.deleteDBGroupsPriv == false)
				{
					deleteDBGroupsPriv = false;
				}

				if (ci.mviPriv == false)
				{
					mviPriv = false;
				}

				if (ci.linkPriv == false)
				{
					linkPriv = false;
				}
			}
		}
	}

	/**
	 * Utility method: make a unique (hopefully) lable from an arbitrary string and a
	 * unique (hopefully) id.
	 */
	public static String makeVCID(String label, String uniqueID)
	{
		// Uniqueness rests on the caller's id; the same label and id always give the same value.
		return label + "-" + uniqueID;
	}

	/**
	 * Utility method: make a unique (hopefully) lable from a numeric id.
	 */
	public static String makeVCID(int id)
	{
		// Equal ids give equal values, for example 7 gives "VirtualServer-7".
		return "VirtualServer" + "-" + id;
	}
}
