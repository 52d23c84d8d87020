package com.selmevia.orion.editor.lucene;

import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.support.SearchDAO;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * The library search fields of the editor's search box ("q_library_&lt;name&gt;:value") and the
 * index fields they search.
 */
public enum LibrarySearchField {

	/**
	 * A null index field means the clause is a valid search field, but getInternalSearchClause
	 * gives null for it.
	 */
	q_library_label(null), q_library_star(null), q_library_orphanM(null), q_library_orphanR(null),
	q_library_public(MediaVo.INDEX_FIELD.IS_PUBLIC.toString()), q_library_hasSource(null), q_library_hasSuppl(null),
	q_library_sourceStatus(null), q_library_supplStatus(null), q_library_restrictionOption(null),
	q_library_permittedUser(null), q_library_batch(SearchDAO.INTERNAL._MEDIA_BATCHID.toString()),
	q_library_recordBatch(SearchDAO.INTERNAL._RECORD_BATCHID.toString()),
	q_library_mediaType(MediaVo.INDEX_FIELD.MEDIA_TYPE.toString()),
	q_library_status(SearchDAO.INTERNAL._STATUS.toString()),
	q_library_mediaStatus(SearchDAO.INTERNAL._MEDIA_STATUS.toString()),
	q_library_fileName(MediaVo.INDEX_FIELD.FILENAME.toString()),
	q_library_createdBy(SearchDAO.INTERNAL._MEDIA_CREATED_BY.toString());

	private final String indexField;

	LibrarySearchField(String indexField) {
		this.indexField = indexField;
	}

	/**
	 * The field name is the text before the first colon, trimmed, e.g. " q_library_batch : 7"
	 * gives q_library_batch. A clause without a colon is matched whole. Null gives null.
	 */
	private static LibrarySearchField of(String clause) {
		if (clause == null) {
			return null;
		}
		String name = clause.trim();
		int colon = name.indexOf(':');
		if (colon > 0) {
			name = name.substring(0, colon);
		}
		for (LibrarySearchField f : values()) {
			if (f.name().equals(name.trim())) {
				return f;
			}
		}
		return null;
	}

	public static boolean isValidSearchField(String clause) {
		return of(clause) != null;
	}

	/**
	 * The clause with the library field replaced by its index field, e.g. "q_library_batch:7"
	 * gives "ln_media_batchid:7"; the public flag matches as a prefix. Null for a field with no
	 * index field.
	 */
	public static String getInternalSearchClause(String clause) {
		LibrarySearchField f = of(clause);
		if (f == null || f.indexField == null) {
			return null;
		}
		String value = clause.substring(clause.indexOf(':') + 1).trim();
		if (f == q_library_public) {
			value = value + "*";
		}
		return f.indexField + ":" + value;
	}

	/**
	 * Drops repeated clauses, keeping the first of each.
	 */
	public static void cleanRedundantSearchTerms(List<String> clauses) {
		LinkedHashSet<String> unique = new LinkedHashSet<String>();
		for (String clause : clauses) {
			// Clauses are compared after trimming, so " a:1" and "a:1" count as one. The list is
			// changed in place and keeps the trimmed form. A null clause fails.
			unique.add(clause.trim());
		}
		clauses.clear();
		clauses.addAll(unique);
	}
}
