/*
 * Keeps one Lucene index per collection and turns media into documents with LuceneDocumentFactory.
 * constrcutWriter opens a collection's index. addToSearch writes into a writer that the caller
 * opens and closes, while removeFromSearch(Media) opens and closes its own.
 * generateMediaSearchIndex merges the per-collection indexes into one new index. IOExceptions from
 * Lucene are rethrown as Spring's unchecked DataAccessResourceFailureException.
 */
package com.selmevia.insight.core.dao.lucene;

import com.selmevia.insight.core.dao.SearchIndexDao;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.lucene.LuceneDocumentFactory;
import com.selmevia.insight.core.lucene.LunaMediaLuceneIndexWriter;
import com.selmevia.insight.core.utils.FileUtils;
import com.selmevia.publisher.common.domain.PublisherMedia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.springframework.dao.DataAccessResourceFailureException;

/**
 * The Lucene indexes of the published collections: one directory a collection under
 * indexDirectory, named by the collection id (institutionId~collectionId~uniqueCollectionId),
 * merged on request into one index.
 */
public class LuceneSearchIndexDao implements SearchIndexDao {

	protected final Log logger = LogFactory.getLog(getClass());

	protected String indexDirectory = null;
	/**
	 * Passed to every LuceneDocumentFactory; by default it holds the single value ";".
	 */
	protected List<String> facetValueDelimiter = Arrays.asList(";");

	/**
	 * indexDirectory must be set first; each collection's directory is named by the collection's
	 * full id.
	 */
	protected File collectionIndex(String lunaCollectionId) {
		return new File(indexDirectory, lunaCollectionId);
	}

	public LunaMediaLuceneIndexWriter constrcutWriter(MediaCollection mc) {
		try {
			return new LunaMediaLuceneIndexWriter(collectionIndex(mc.getId()));
		} catch (IOException e) {
			throw new DataAccessResourceFailureException("cannot open the index of " + mc.getId(), e);
		}
	}

	/**
	 * Builds the media's document and record and writes the document (replacing the media's old
	 * one).
	 */
	public PublisherMedia addToSearch(boolean diacritics, Media media, LunaMediaLuceneIndexWriter indexWriter,
			boolean rearchive, boolean includeImg128275Url) {
		// pm is handed to the factory along with the media and returned as the media's record.
		LuceneDocumentFactory factory = new LuceneDocumentFactory(media.getCollection().getMediaFields(), facetValueDelimiter);
		PublisherMedia pm = new PublisherMedia();
		// The media must be a LunaMedia, or the cast throws ClassCastException.
		Document doc = factory.constrcutMediaDocument((LunaMedia) media, pm);
		if (doc == null) {
			throw new IllegalArgumentException("media " + media.getIdentity() + " lacks a required value");
		}
		try {
			// updateDocument deletes the documents matching the media's term and adds the new one,
			// so indexing a media twice leaves one document. The writer stays open for the caller.
			indexWriter.updateDocument(factory.constrcutMediaTerm(media), doc);
		} catch (IOException e) {
			throw new DataAccessResourceFailureException("cannot index " + media.getIdentity(), e);
		}
		return pm;
	}

	public void removeFromSearch(boolean diacritics, Media media) {
		LunaMediaLuceneIndexWriter writer = constrcutWriter(media.getCollection());
		try {
			writer.deleteDocuments(new LuceneDocumentFactory(facetValueDelimiter).constrcutMediaTerm(media));
			// Closing the writer commits the delete.
			writer.close();
		} catch (IOException e) {
			throw new DataAccessResourceFailureException("cannot remove " + media.getIdentity(), e);
		}
	}

	public void removeFromSearch(MediaCollection mc) {
		File dir = collectionIndex(mc.getId());
		// The contents are deleted first, since File.delete removes only an empty directory.
		FileUtils.deleteFolderContent(dir);
		dir.delete();
	}

	/**
	 * Merges the indexes of the collections into a new index at the path.
	 */
	public void generateMediaSearchIndex(boolean diacritics, List<MediaCollection> mediaCollections, String path) {
		try {
			List<Directory> dirs = new ArrayList<Directory>();
			for (MediaCollection mc : mediaCollections) {
				File dir = collectionIndex(mc.getId());
				// Collections without an index directory are skipped; an empty list still produces
				// an empty index.
				if (dir.isDirectory()) {
					dirs.add(FSDirectory.open(dir));
				}
			}
			// create=true replaces any index already at path.
			IndexWriter writer = new IndexWriter(FSDirectory.open(new File(path)), new StandardAnalyzer(Version.LUCENE_29),
					true, IndexWriter.MaxFieldLength.UNLIMITED);
			// Adds the segments of every collection index; optimize then merges them, and close
			// commits the result.
			writer.addIndexesNoOptimize(dirs.toArray(new Directory[dirs.size()]));
			writer.optimize();
			writer.close();
		} catch (IOException e) {
			throw new DataAccessResourceFailureException("cannot merge the indexes into " + path, e);
		}
	}

	public String getIndexDirectory() {
		return indexDirectory;
	}

	public void setIndexDirectory(String indexDirectory) {
		this.indexDirectory = indexDirectory;
	}

	public void setFacetValueDelimiter(List<String> facetValueDelimiter) {
		this.facetValueDelimiter = facetValueDelimiter;
	}
}
