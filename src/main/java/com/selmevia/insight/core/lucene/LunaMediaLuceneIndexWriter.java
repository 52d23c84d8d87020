package com.selmevia.insight.core.lucene;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * Writes the Lucene index of one collection (a directory); a media document replaces the
 * document of the same media.
 */
public class LunaMediaLuceneIndexWriter {

	protected File indexDirectory = null;
	protected IndexWriter indexWriter = null;

	public LunaMediaLuceneIndexWriter(File indexDirectory) throws IOException {
		this.indexDirectory = indexDirectory;
		indexDirectory.mkdirs();
		// Creates the index if none exists, else appends. The writer holds the directory's write
		// lock, so a second writer on it fails.
		indexWriter = new IndexWriter(FSDirectory.open(indexDirectory), new StandardAnalyzer(Version.LUCENE_29),
				IndexWriter.MaxFieldLength.UNLIMITED);
	}

	/**
	 * Adds the document, replacing the documents the term (the media's id) finds.
	 */
	public synchronized void updateDocument(Term term, Document doc) throws IOException {
		indexWriter.updateDocument(term, doc);
	}

	public synchronized void deleteDocuments(Term term) throws IOException {
		indexWriter.deleteDocuments(term);
	}

	public File getIndexDirectory() {
		return indexDirectory;
	}

	/**
	 * Commits and closes the index.
	 */
	public synchronized void close() throws IOException {
		if (indexWriter != null) {
			// optimize merges all segments before close commits, which costs time on large
			// indexes.
			indexWriter.optimize();
			indexWriter.close();
			// Cleared so a second close does nothing.
			indexWriter = null;
		}
	}
}
