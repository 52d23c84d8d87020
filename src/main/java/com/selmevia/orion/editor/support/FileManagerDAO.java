package com.selmevia.orion.editor.support;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.orion.editor.domain.Template;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.dom4j.Document;

/**
 * Storage of the files (data files, documents) of a collection.
 */
public interface FileManagerDAO {

	String getFile(LunaCollectionId lunaCollectionId, String name, String version) throws IOException;

	/**
	 * Moves the file into the collection's file store (the name is kept).
	 */
	void saveFile(LunaCollectionId lunaCollectionId, File f);

	void saveFile(LunaCollectionId lunaCollectionId, Template.entityType entityType, File f);

	/**
	 * This writes a dom4j document under docName instead of taking a file.
	 */
	void saveDocument(LunaCollectionId lunaCollectionId, Template.entityType entityType, Document document, String docName);

	void initializeManager(LunaCollectionId lunaCollectionId);

	void initializeManager();

	/**
	 * Returns collection ids, not file names.
	 */
	Collection<LunaCollectionId> listFiles(LunaCollectionId lunaCollectionId);

	/**
	 * Where the named file of the collection is stored.
	 */
	String getFullPath(LunaCollectionId lunaCollectionId, String name, String version);
}
