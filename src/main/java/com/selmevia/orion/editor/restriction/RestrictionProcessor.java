/*
 * Each processor runs on RestrictionActionManager's single thread. run stores status 1, fetches
 * the search page as a map of keys to media, and calls applyRestriction once per entry before
 * committing the index. The status becomes 2 after the commit, or 3 when any step throws, and that
 * final status is stored in a separate step.
 */
package com.selmevia.orion.editor.restriction;

import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.RestrictionAction;
import com.selmevia.inscribe.service.RestrictionActionService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.service.Editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Applies a restriction action: every record and media of the page of the action's search gets
 * the action's permitted users. The action's status and count are stored as it goes.
 */
public class RestrictionProcessor implements Runnable {

	private static final Logger logger = Logger.getLogger(RestrictionProcessor.class);

	private final RestrictionAction action;
	private final Collection collection;
	private final User user;
	private final Editor editor;
	private final List<String> sortFields;
	private final boolean isSuperAdmin;

	public RestrictionProcessor(RestrictionAction action, Collection collection, User user, Editor editor,
			List<String> sortFields, boolean isSuperAdmin) {
		this.action = action;
		this.collection = collection;
		this.user = user;
		this.editor = editor;
		this.sortFields = sortFields;
		this.isSuperAdmin = isSuperAdmin;
	}

	@Override
	public void run() {
		try {
			action.setStatus(1);
			RestrictionActionService.updateActionStatus(action);
			Schema schema = editor.getSchema(collection.getId());
			Map<String, Object> items = editor.getRecordAndMediaIds(user, action.getQuery(), collection,
					action.getSearchType(), action.getPageSize(), action.getOffset(), sortFields);
			for (Map.Entry<String, Object> entry : items.entrySet()) {
				List<String> mediaIds = new ArrayList<String>();
				// A value is either a List of media or a single object; wrapping the single one
				// lets both go through the same loop.
				List<Object> medias = entry.getValue() instanceof List ? (List<Object>) entry.getValue()
						: java.util.Collections.singletonList(entry.getValue());
				for (Object media : medias) {
					// Only InscribeMedia with an id above 0 are kept, so an entry can end with an
					// empty array, and applyRestriction is still called for it.
					if (media instanceof InscribeMedia && ((InscribeMedia) media).getMediaId() > 0) {
						mediaIds.add(String.valueOf(((InscribeMedia) media).getMediaId()));
					}
				}
				editor.applyRestriction(user, collection.getId(), schema, mediaIds.toArray(new String[mediaIds.size()]),
						entry.getKey() == null ? "" : entry.getKey(), action.getPermittedUserList(), action.getOption(),
						isSuperAdmin);
				// Counts the entries whose restriction was applied; after a failure it holds the
				// number done before the throw.
				action.count++;
			}
			editor.commitIndex();
			action.setStatus(2);
		} catch (Exception e) {
			logger.error("Restriction action " + action.getId() + " failed", e);
			action.setStatus(3);
		}
		// Kept apart from the work so that a failure to store status 2 or 3 is logged instead of
		// escaping run.
		try {
			RestrictionActionService.updateActionStatus(action);
		} catch (Exception e) {
			logger.error("Could not store the status of restriction action " + action.getId(), e);
		}
	}
}
