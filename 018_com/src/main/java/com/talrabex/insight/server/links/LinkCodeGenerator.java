package com.talrabex.insight.server.links;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.usergroup.UserGroupShell;

import java.util.Vector;

/**
* This is a class used primarily for retrieving the string link code keys for a particular
* link.
*/

public class LinkCodeGenerator
{
	/** Separator string. */
	public static final String SEPARATOR = "-";
	/** IP prefix. */
	public static final String IP_PREFIX = "IP-";
	/** Group prefix. */
	public static final String GROUP_PREFIX = "Group-";
	/** Collection prefix. */
	public static final String COLLECTION_PREFIX = "Coll-";


	/**
	* Builds the list of link code keys: the local one for the client's ip address, one for each
	* user group, and finally the one for the collection.
	*/
	public static Vector getLinkCodes(CollectionKey key, String ipAddress, String localIPAddress,
										Vector userGroupShells)
	{
		// Order is fixed: local code first, then one per group in list order, collection last. The
		// list always has two more entries than there are groups. A null key makes every entry an
		// empty string.
		Vector toReturn = new Vector();

		// add the local link code first
		toReturn.addElement(getLocalLinkCode(key, ipAddress, localIPAddress));

		// add in any group link codes after the local one if we should
		String groupName = new String();
		String groupCodeKey = new String();
		for (int i = 0; userGroupShells != null && i < userGroupShells.size(); i++)
		{
			groupName = ((UserGroupShell)userGroupShells.elementAt(i)).getName();
			groupCodeKey = ((UserGroupShell)userGroupShells.elementAt(i)).getCodeKey();

			// add the link code
			toReturn.addElement(getGroupLinkCode(key, groupName, groupCodeKey));
		}

		// add in the link code for the same Collection as the image belongs to
		toReturn.addElement(getCollectionLinkCode(key));

		return toReturn;
	}

	/**
	* Retrieves the actual link code for the specified LinkData object. This method will return an empty
	* string if the LinkData object is <code>null</code>, or the save location is neither collection (0) nor group (1).
	*/
	public static String getLinkCode(LinkData linkData)
	{
		String linkCode = "";

		if (linkData != null)
		{
			// linkData itself is passed as the collection key, so the code is built from the
			// link's own collection. Any save location other than collection or group gives "".
			if (linkData.getSaveLocation() == LinkData.COLLECTION)
				linkCode = getCollectionLinkCode(linkData);
			else if (linkData.getSaveLocation() == LinkData.USER_GROUP)
				linkCode = getGroupLinkCode(linkData, linkData.getGroupName(), linkData.getGroupCodeKey());
			else if (linkData.getSaveLocation() == LinkData.LOCAL_DISK)
				linkCode = "";
		}

		return linkCode;
	}

	/**
	* Generates the <code>link code key</code> to store a local link under, related to the specified IP Address - which represents the address of the client that is requesting the
	* information.
	*/
	public static String getLocalLinkCode(CollectionKey key, String ipAddress, String localIPAddress)
	{
		return getLinkCode(key, ipAddress, localIPAddress, null, null);
	}

	/**
	* Generates the <code>link code key</code> to store a link under, related to the specified Group name and Code key the client is in.
	*/
	public static String getGroupLinkCode(CollectionKey key, String groupName, String groupCodeKey)
	{
		return getLinkCode(key, null, null, groupName, groupCodeKey);
	}

	/**
	* Generates the <code>link code key</code> to store a link under, related to the Collection of the image.
	*/
	public static String getCollectionLinkCode(CollectionKey key)
	{
		return getLinkCode(key, null, null, null, null);
	}

	/**
	* Constructs a chained, String based link code key for a Link from the specified
	* ip addresses, or the group name and group code key, and the collection.
	*/
	private static String getLinkCode(	CollectionKey key,
										String ipAddress,
										String localIPAddress,
										String groupName,
										String groupCodeKey)
    {
        // The IP pair wins if both addresses and the key are set, then the group pair, then the
        // key alone. A pair with one half missing falls through. With ipAddress "a" and
        // localIPAddress "b" the result is "IP-a-b-Coll-" plus the collection header. With group
        // "g" and code key "k" it is "Group-g-k-Coll-" plus the header.
        String toReturn = "";

        // first check for the ip address
        if (ipAddress != null && localIPAddress != null && key != null)
        {
            // append on the ip address string
            toReturn =  getIPAddressHeader(ipAddress, localIPAddress) +
            SEPARATOR + COLLECTION_PREFIX +
            LinkFileManager.getCollectionHeader(key);
        }
        // now check for a group name and group code key
        else if (groupName != null && groupCodeKey != null && key != null)
        {
            // append on the group name and collection that the image belonged to
            toReturn = GROUP_PREFIX + groupName + "-" + groupCodeKey + SEPARATOR +
            COLLECTION_PREFIX + LinkFileManager.getCollectionHeader(key);
        }

		//check for the collection only lookup
		else if (key != null)
			toReturn = "Coll-" + LinkFileManager.getCollectionHeader(key);

        return toReturn;
    }

	/**
	* Builds the ip address part of a link code key from the client's and the local ip address.
	*/
	public static String getIPAddressHeader(String ipAddress, String localIPAddress)
	{
		// Neither address is checked. A null address appears as the text "null".
		return IP_PREFIX + ipAddress + "-" + localIPAddress;
	}
}
