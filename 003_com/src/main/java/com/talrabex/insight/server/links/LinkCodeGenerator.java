package com.talrabex.insight.server.links;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.usergroup.UserGroupShell;

import java.util.Vector;

/**
 *	This class contains static methods used to help derive various link codes that
 *	are used to key historical link collections.
 *	<p><hr><pre>
 *
 *<br><br>getLinkCodes returns a vector of code keys corresponding to
 *	the following contexts:
 *	1.
 *	an IP address (local disk saving)
 *	2.
 *	each user group
 *	3.
 *	the collection alone
 *
 *<br>Codes are hierarchical in form; every code ends with the
 *	collection code.
 *
 *<br>
 *
 *<br>Code formats:
 *<br>COLLECTION_CODE = Coll-[institutionID]-[collectionID]-[vcID]
 *<br>GROUP_CODE = Group-[groupName]-[groupCodeKey]-COLLECTION_CODE
 *<br>IP_CODE = IP-[ip address]-[local ip address]-COLLECTION_CODE
 *
 *<br>
 *
 *</pre></hr>
 */
public class LinkCodeGenerator
{
	//////***** CONSTANTS *****//////
	// static constants describing header formats
	/** separator token for links */
	public static final String SEPARATOR = "-";
	/** beginning-of-header marker for links stored by IP */
	public static final String IP_PREFIX = "IP-";
	/** beginning-of-header marker for links storede by user group */
	public static final String GROUP_PREFIX = "Group-";
	/** beginning-of-header marker for links storede by collection */
	public static final String COLLECTION_PREFIX = "Coll-";


	//////***** MAIN METHODS *****//////
	/**
	 *	Returns a vector of code keys corresponding to the following contexts:
	 *	1.
	 *	an IP address (local disk saving)
	 *	2.
	 *	each user group
	 *	3.
	 *	the collection alone
	 */
	public static Vector getLinkCodes(CollectionKey key,
									String ipAddress,
									String locIPAddress,
									Vector userGroupShells)
	{
		// Codes are added in a fixed order: the IP code first, then one per user group shell in
		// vector order, then the collection code last. The result always holds at least two
		// entries.
		Vector toReturn = new Vector();

		// get a code for the local disk
		toReturn.addElement(getLocalLinkCode(key, ipAddress, locIPAddress));

		// include a code for each user group shell
		String groupName = new String();
		String groupCodeKey = new String();
		// A null shell vector is treated as empty, so only the IP and collection codes are
		// produced.
		for (int i = 0; (userGroupShells != null) && (i < userGroupShells.size()); i++)
		{
			// get the group fields for the shell
			groupName = ((UserGroupShell)userGroupShells.elementAt(i)).getName();
			// Every element must be a UserGroupShell, or the cast throws ClassCastException.
			groupCodeKey = ((UserGroupShell)userGroupShells.elementAt(i)).getCodeKey();

			// add in the group code
			toReturn.addElement(getGroupLinkCode(key, groupName, groupCodeKey));
		}

		// finally add in a code for the collection alone
		toReturn.addElement(getCollectionLinkCode(key));

		return toReturn;
	}


	/**
	 *	Returns a link code after assessing the type of link save & search mechanism
	 *	for a given link data object.
	 *
	 *<br>
	 */
	public static String getLinkCode(LinkData linkData)
	{
		// this link code
		String linkCode = "";

		// do something based on context
		if (linkData != null)
		{
			// if we're in a collection, use that
			if (linkData.getSaveLocation() == LinkData.COLLECTION)
				linkCode = getCollectionLinkCode(linkData);

			// otherwise if it's saved to a user group use the group name and key
			else if (linkData.getSaveLocation() == LinkData.USER_GROUP)
				linkCode = getGroupLinkCode(linkData, linkData.getGroupName(),
											linkData.getGroupCodeKey());

			// links on a local disk get no code
			else if (linkData.getSaveLocation() == LinkData.LOCAL_DISK)
			{}
		}
		// The result is empty for a null linkData, for LOCAL_DISK, and for any unrecognised save
		// location. LinkData is itself a CollectionKey, so it is passed straight through as the
		// key.
		return linkCode;
	}


	/**
	 *	Returns a link code using the IP address of the client machine.
	 */
	public static String getLocalLinkCode(CollectionKey key,
								String ipAddress,
								String locIPAddress)
	{
		// The group arguments are null, so the IP branch of the private builder is chosen. If
		// either IP is null, the code falls back to a plain collection code.
		return getLinkCode(key, ipAddress, locIPAddress, null, null);
	}


	/**
	 *	Returns a link code derived from a user group name and user group key.
	 */
	public static String getGroupLinkCode(CollectionKey key,
										String groupName,
										String groupCodeKey)
	{
		// If either group argument is null, the result degrades to a plain collection code rather
		// than failing.
		return getLinkCode(key, null, null, groupName, groupCodeKey);
	}


	/**
	 *	Returns a link code derived from the institution, collection, and
	 *	VC IDs.
	 */
	public static String getCollectionLinkCode(CollectionKey key)
	{
		return getLinkCode(key, null, null, null, null);
	}


	/**
	 *	This private method generates a code for the Link which is a function
	 *	of the following factors:
	 *	1.
	 *	an IP address (local disk saving)
	 *	2.
	 *	a user group
	 *	3.
	 *	a collection
	 *	An empty string is returned if there is no collection key.
	 *	This method is intended to be called by the various public members
	 *	of this class.
	 *
	 *<br>
	 */
	private static String getLinkCode(CollectionKey key,
									String ipAddress,
									String locIPAddress,
									String groupName,
									String groupCodeKey)
	{
		String toReturn = "";

		// build the code based on the input, using the LinkFileManager
		// when applicable for the collection portion

		// we're local disk so use the IP address
		if ((ipAddress != null) && (locIPAddress != null) && (key != null))
		{
			toReturn = getIPAddressHeader(ipAddress, locIPAddress)
				+ SEPARATOR
				+ COLLECTION_PREFIX
				+ LinkFileManager.getCollectionHeader(key);
		}

		// we're using a user group
		else if ((groupName != null) && (groupCodeKey != null) && (key != null))
		{
			// Group names and keys are not escaped, so a SEPARATOR inside them makes the code
			// ambiguous to split.
			toReturn = GROUP_PREFIX
				+ groupName
				+ SEPARATOR
				+ groupCodeKey
				+ SEPARATOR
				+ COLLECTION_PREFIX
				+ LinkFileManager.getCollectionHeader(key);
		}

		// just a collection in this case
		else if (key != null)
		{
			toReturn = COLLECTION_PREFIX
				+ LinkFileManager.getCollectionHeader(key);
		}
		// The IP branch is checked before the group branch, so when both sets of arguments are
		// given, the IP form wins.
		return toReturn;
	}


	/**
	 *	Returns the IP header of a link code given the client's IP addresses.
	 *
	 *<br>
	 */
	public static String getIPAddressHeader(String ipAddress, String locIPAddress)
	{
		// Null addresses are concatenated as the text "null" here, because no null check is made.
		return IP_PREFIX + ipAddress + SEPARATOR + locIPAddress;
	}

}
