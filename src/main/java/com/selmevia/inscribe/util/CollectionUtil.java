package com.selmevia.inscribe.util;

import com.selmevia.inscribe.domain.Collection;
import com.selmevia.insight.core.domain.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Collection helpers: access checks against a restricted-to list, and ordering by name.
 */
public class CollectionUtil {

	/**
	 * An item restricted to some users may be reached by a super admin, by the collection owner
	 * and by the users (user names or credential ids) on its list; an item with no list is open.
	 */
	public static boolean isPermitted(User user, List<String> permittedUsers, String owner, boolean isSuperAdmin) {
		// This is checked before the user, so a super admin or an item with no list passes even
		// when the user is null.
		if (isSuperAdmin || permittedUsers == null || permittedUsers.isEmpty()) {
			return true;
		}
		if (user == null) {
			return false;
		}
		String username = user.getUsername();
		// The owner is matched only by user name. A null name falls through to the credential id
		// check.
		if (username != null && (username.equals(owner) || permittedUsers.contains(username))) {
			return true;
		}
		// The credential id is matched as its decimal string, so id 42 matches the entry "42".
		return permittedUsers.contains(String.valueOf(user.getCredentialsId()));
	}

	/**
	 * Sorts the list in place by collection name, ignoring case.
	 */
	public static void sortCollectionByName(List<Collection> collections) {
		if (collections == null) {
			return;
		}
		Collections.sort(collections, new Comparator<Collection>() {
			@Override
			public int compare(Collection c1, Collection c2) {
				// A null name sorts as an empty string, ahead of every named collection.
				String n1 = c1.getCollectionName() == null ? "" : c1.getCollectionName();
				String n2 = c2.getCollectionName() == null ? "" : c2.getCollectionName();
				return n1.compareToIgnoreCase(n2);
			}
		});
	}
}
