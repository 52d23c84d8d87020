/*
 * Turns the annotation links an Insight server holds for one media into Annotation objects.
 * getInsightSmartClient must be called first, because it creates the client that getAnnotations
 * reads through. getAnnotations finds the media's collection in the list given to
 * setAllMediaCollections.
 */
package com.selmevia.insight.core.dao.legacy;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.links.AnnotationLinkData;
import com.selmevia.insight.core.domain.Annotation;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.utils.InsightCoreUtils;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The annotations made in Insight (annotation links on the media of an Insight collection), read
 * from the collection's Insight server.
 */
public class LegacyAnnotationDao {

	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * Set only by getInsightSmartClient, and each call replaces it, so annotations come from the
	 * server of the collection last passed there.
	 */
	protected InsightSmartClient insightSmartClient = null;
	protected List<MediaCollection> allMediaCollections = new ArrayList<MediaCollection>();

	/**
	 * A client of the Insight server of the collection; later reads go through it.
	 */
	public InsightSmartClient getInsightSmartClient(MediaCollection mc) {
		insightSmartClient = new InsightSmartClient(mc.getServerAddress(), mc.getServerPort());
		return insightSmartClient;
	}

	public void setAllMediaCollections(List<MediaCollection> mediaCollections) {
		allMediaCollections = mediaCollections;
	}

	/**
	 * The annotation links of the media (institutionId~collectionId~uniqueCollectionId~objectId~mediaId).
	 */
	public List<Annotation> getAnnotations(String lunaMediaId) {
		List<Annotation> annotations = new ArrayList<Annotation>();
		MediaCollection mc = null;
		String collectionId = InsightCoreUtils.getCollectionIdFromLunaMediaId(lunaMediaId);
		// There is no break, so when several collections share the id, the last one wins.
		for (MediaCollection c : allMediaCollections) {
			if (c.getId().equals(collectionId)) mc = c;
		}
		// An unknown collection, or no client created yet, gives an empty list rather than null.
		if (mc == null || insightSmartClient == null) {
			return annotations;
		}
		// The server is queried with the collection's institution id, collection id and vcId, plus
		// the media id part of the LUNA id.
		CollectionKey key = new CollectionKeyWrapper(mc.getInstitutionId(), mc.getCollectionId(), mc.getVcId());
		Vector links = insightSmartClient.getLinks(key, InsightCoreUtils.getMediaIdFromLunaMediaId(lunaMediaId), new Vector());
		if (links != null) {
			for (Object o : links) {
				// Links of any other kind are skipped.
				if (o instanceof AnnotationLinkData) {
					AnnotationLinkData link = (AnnotationLinkData) o;
					Annotation a = new Annotation();
					a.setMediaId(lunaMediaId);
					a.setText(link.getText());
					Rectangle region = link.getRegion();
					// Without a region, the annotation keeps position and size 0.
					if (region != null) {
						a.setXPos(region.x);
						a.setYPos(region.y);
						a.setWidth(region.width);
						a.setHeight(region.height);
					}
					annotations.add(a);
				}
			}
		}
		return annotations;
	}
}
