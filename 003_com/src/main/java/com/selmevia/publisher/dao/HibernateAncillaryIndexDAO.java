/*
 * Reads and counts ancillary index rows through the session that DBUtil.getCurrentSession()
 * returns, so every call runs in whatever session and transaction the caller has open. Lookups use
 * Criteria restrictions, and counts use HQL with status as the progress measure: below 10 is
 * unindexed, below 5 is unarchived, and 10 or above is indexed. Both count maps share countMap,
 * which groups rows by institution, collection and VC.
 */
package com.selmevia.publisher.dao;

import com.selmevia.publisher.common.dao.HibernateDAO;
import com.selmevia.publisher.common.util.db.DBUtil;
import com.selmevia.publisher.domain.AncillaryIndex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;

public class HibernateAncillaryIndexDAO extends HibernateDAO<AncillaryIndex, Long> implements AncillaryIndexDAO {

	/**
	 * Named from the runtime class, so a subclass logs under its own name.
	 */
	protected final Log logger = LogFactory.getLog(getClass());
	
	public HibernateAncillaryIndexDAO() {
		super(AncillaryIndex.class);
	}
	
	/* (non-Javadoc)
	 * @see com.talrabex.las.dao.AncillaryIndexDAO#findEntryByMedia(java.lang.String, long, long, long, long)
	 */
	public AncillaryIndex findEntryByMedia (String institutionId, long collectionId, long uniqueCollectionId, long mediaId, long entityId) {
		
		AncillaryIndex ai = null;
		
		Criteria crit = DBUtil.getCurrentSession().createCriteria(persistentClass);
		// All five keys must match, and they are the columns of the table's idx index.
		// uniqueResult returns null when nothing matches and throws if more than one row does.
		crit = mediaCriteria(crit, institutionId, collectionId, uniqueCollectionId, mediaId, entityId);
		ai = (AncillaryIndex)crit.uniqueResult();
		
		if (ai != null) {
			// Logged only on a hit, because recache is read from the row that was found.
			logger.debug("findEntryByMedia(..): recache = "+ai.getRecache()+", institutionId = "+institutionId+", collectionId = "+collectionId+", uniqueCollectionId = "+uniqueCollectionId+", mediaId = "+mediaId);
		}
		
		return ai;
	}
	
	/* (non-Javadoc)
	 * @see com.talrabex.las.dao.AncillaryIndexDAO#findUnindexedEntries(java.lang.String, long, long)
	 */
	public List<AncillaryIndex> findUnindexedEntries (String institutionId, long collectionId, long uniqueCollectionId) {
		
		Criteria crit = DBUtil.getCurrentSession().createCriteria(persistentClass);
		crit.add(Restrictions.eq("institutionId", institutionId));
		crit.add(Restrictions.eq("collectionId", collectionId));
		crit.add(Restrictions.eq("uniqueCollectionId", uniqueCollectionId));
		// Any status below 10 qualifies, including the entity default of 1.
		crit.add(Restrictions.lt("status", 10));
		return crit.list();

	}
	
	/* (non-Javadoc)
	 * @see com.talrabex.las.dao.AncillaryIndexDAO#findUnindexedEntries(java.lang.String, long, java.lang.String)
	 */
	public List<AncillaryIndex> findUnindexedEntries (String institutionId, long collectionId, String vcId) {
		
		Criteria crit = DBUtil.getCurrentSession().createCriteria(persistentClass);
		crit.add(Restrictions.eq("institutionId", institutionId));
		crit.add(Restrictions.eq("collectionId", collectionId));
		// Narrowed by vcId where the overload above uses uniqueCollectionId.
		crit.add(Restrictions.eq("vcId", vcId));
		crit.add(Restrictions.lt("status", 10));
		return crit.list();

	}

	/* (non-Javadoc)
	 * @see com.talrabex.las.dao.AncillaryIndexDAO#unindexedCountMap()
	 */
	public Map<String, Long> unindexedCountMap () {
		return countMap(10);
	}

	public Map<String, Long> unarchivedCountMap () {
		// A row with status 7, for example, counts as unindexed but not as unarchived.
		return countMap(5);
	}

	/**
	 * The number of entries below the status per institution~collection~vc key.
	 */
	protected Map<String, Long> countMap (int status) {
		
		Map<String,Long> map = new HashMap<String,Long>();
		
		// Each result row is an Object[] of institutionId, collectionId, vcId and the group count,
		// in that order, and the loop below relies on that order.
		Query query = DBUtil.getCurrentSession().createQuery("select ai.institutionId as institutionId, ai.collectionId as collectionId, ai.vcId as vcId, count(*) from AncillaryIndex ai where ai.status < :status group by ai.institutionId, ai.collectionId, ai.vcId");
		query.setParameter("status", status);
		List countList = query.list();
		Iterator iter = countList.iterator();
		
		while (iter.hasNext()) {
			Object[] list = (Object[])iter.next();
			// Column 0 starts the key, columns 1 and 2 follow after a tilde, and column 3 is the
			// count. A row ("inst1", 7, "vc2", 4) gives the key inst1~7~vc2 mapped to 4, and a
			// null column shows up as the text null.
			String key = "";
			for (int i = 0; i < list.length; i++) {
				Object o = list[i];
				if (i == 0) {
					key = key + o;
				}
				else if (i < 3) {
					key = key + "~" + o;
				}
				else if (i == 3 && o != null) {
					// A count that is null or not a Long is skipped, so that group has no key in
					// the map.
					if (o instanceof Long) {
						logger.info("Adding unidex entry key = " + key + " count = " + o);
						map.put(key, (Long)o);
					}
				}
			}
		}
		
		return map;
	}
	
	/* (non-Javadoc)
	 * @see com.talrabex.las.dao.AncillaryIndexDAO#numberOfUnindexedEntries(java.lang.String, long, java.lang.String)
	 */
	public long numberOfUnindexedEntries (String institutionId, long collectionId, String vcId) {
		
		Query query = DBUtil.getCurrentSession().createQuery("select count(*) from AncillaryIndex ai where ai.institutionId = :institutionId and ai.collectionId = :collectionId and ai.vcId = :vcId and ai.status < :status");
		query.setParameter("institutionId", institutionId);
		query.setParameter("collectionId", collectionId);
		query.setParameter("vcId", vcId);
		// numberOfIndexedEntries uses >= 10 on the same three keys, and status is not nullable, so
		// the two counts add up to every row for that institution, collection and VC.
		query.setParameter("status", 10);
		
		return (Long)query.uniqueResult();
	}
	
	public long numberOfIndexedEntries (String institutionId, long collectionId, String vcId) {
		
		Query query = DBUtil.getCurrentSession().createQuery("select count(*) from AncillaryIndex ai where ai.institutionId = :institutionId and ai.collectionId = :collectionId and ai.vcId = :vcId and ai.status >= :status");
		query.setParameter("institutionId", institutionId);
		query.setParameter("collectionId", collectionId);
		query.setParameter("vcId", vcId);
		query.setParameter("status", 10);
		return (Long)query.uniqueResult();
	}
	
	/**
	 * Builds the stock of media-based search restrictions used by findEntryByMedia.
	 * 
	 * @param cr
	 * @param institutionId
	 * @param collectionId
	 * @param uniqueCollectionId
	 * @param mediaId
	 * @param entityId
	 * @return
	 */
	protected Criteria mediaCriteria(Criteria cr, String institutionId, long collectionId, long uniqueCollectionId, long mediaId, long entityId) {
		
		// Adds to the caller's Criteria and returns that same object.
		cr.add(Restrictions.eq("institutionId", institutionId));
		cr.add(Restrictions.eq("collectionId", collectionId));
		cr.add(Restrictions.eq("uniqueCollectionId", uniqueCollectionId));
		cr.add(Restrictions.eq("mediaId", mediaId));
		cr.add(Restrictions.eq("entityId", entityId));
		
		return cr;
		
	}
}
