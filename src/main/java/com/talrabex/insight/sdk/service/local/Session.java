package com.talrabex.insight.sdk.service.local;

import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * A login made through {@link SessionManager}: the user, the collections the user server grants
 * (TrinityCollectionInfo), the collections the session targets, the collection-building objects
 * for adding records, and the pending / processing transaction.
 */
public class Session
{
	/**
	 * A random UUID fixed when the session is made; it never changes for the session's life.
	 */
	private final String securityToken = UUID.randomUUID().toString();
	private InsightUser user;
	private List accessibleCollections = new ArrayList();
	private List targetCollections = new ArrayList();
	private CollectionBuildingManager cbm;
	private CollectionBuildingObject cbo;
	private Transaction pendingTransaction;
	/**
	 * Pending and processing are separate fields, so a session can collect a new transaction while
	 * another is processed.
	 */
	private Transaction processingTransaction;

	public String getSecurityToken()
	{
		return securityToken;
	}

	public InsightUser getUser()
	{
		return user;
	}

	public void setUser(InsightUser user)
	{
		this.user = user;
	}

	public List getAccessibleCollections()
	{
		return accessibleCollections;
	}

	public void setAccessibleCollections(List collections)
	{
		// Keeps the caller's list, not a copy. Null becomes an empty list, so the getter never
		// returns null.
		accessibleCollections = collections == null ? new ArrayList() : collections;
	}

	public List getTargetCollections()
	{
		return targetCollections;
	}

	public void setTargetCollections(List keys)
	{
		targetCollections = keys == null ? new ArrayList() : keys;
	}

	/**
	 * The accessible collection (as the user server describes it) that agrees with the key, or
	 * null if the session may not use it.
	 */
	public TrinityCollectionInfo getTargetTCI(CollectionKey key)
	{
		for (Iterator it = accessibleCollections.iterator(); it.hasNext();)
		{
			Object o = it.next();
			// Entries that are not TrinityCollectionInfo are skipped. The first entry that agrees
			// wins, so list order decides between duplicates.
			if (o instanceof TrinityCollectionInfo && CollectionKeyDistributor.keysAgree(key, (CollectionKey)o))
				return (TrinityCollectionInfo)o;
		}
		return null;
	}

	public CollectionBuildingManager getCBM()
	{
		return cbm;
	}

	public void setCBM(CollectionBuildingManager cbm)
	{
		this.cbm = cbm;
	}

	public CollectionBuildingObject getCBO()
	{
		return cbo;
	}

	public void setCBO(CollectionBuildingObject cbo)
	{
		this.cbo = cbo;
	}

	public Transaction getPendingTransaction()
	{
		return pendingTransaction;
	}

	public void setPendingTransaction(Transaction t)
	{
		pendingTransaction = t;
	}

	public boolean hasPendingTransaction()
	{
		return pendingTransaction != null;
	}

	public Transaction getProcessingTransaction()
	{
		return processingTransaction;
	}

	public void setProcessingTransaction(Transaction t)
	{
		processingTransaction = t;
	}
}
