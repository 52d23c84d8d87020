/*
 * Stores saved entity search queries and a list of recent keywords as serialized objects on disk.
 * Queries live under a per-collection root folder. It has one subdirectory per entity type, named
 * "ID-name", and one ".esq" file per query, whose name is escaped by cleanFilename. The keyword
 * list is a LinkedList serialized to keywords.kws in a keywordSearches directory. It is loaded on
 * first use and rewritten after each addKeyword. The constructor creates the query root, the
 * keyword directory and the keyword file. Reads go through InsightPkgSetterInputStream and writes
 * through InsightPkgRemoverOutputStream.
 */
package com.talrabex.insight.inscribe;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntityType;
import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class EntitySearchQueryFileManager implements FilenameFilter
{



	public static final String COMPONENT_NAME = "EntitySearchQueryFileManager";
	public static final String COMPONENT_CODE = "MLM";

	/**
	 * Query root used when the constructor gets no data directory.
	 */
	public static final String DEFAULT_QUERY_FILE_PATH = InsightUtilities.getUserHomeDirFilepath("searchqueries",
																				"SelmeVia");





	// replaces characters that are not allowed in file names with their hex codes
	public static String cleanFilename(String name)
	{

		// Example: "a b/c" becomes "a20b2fc", since the hex code of ' ' is 20 and of '/' is 2f.
		return InsightUtilities.replaceSubstrings(InsightUtilities.replaceSubstrings(InsightUtilities.replaceSubstrings(InsightUtilities.replaceSubstrings(
							InsightUtilities.replaceSubstrings(InsightUtilities.replaceSubstrings(InsightUtilities.replaceSubstrings(InsightUtilities.replaceSubstrings(
							name, "/", Integer.toHexString('/')),
							"\\", Integer.toHexString('\\')),
							":", Integer.toHexString(':')),
							"\"", Integer.toHexString('"')),
							"*", Integer.toHexString('*')),
							"?", Integer.toHexString('?')),
							"|", Integer.toHexString('|')),
							" ", Integer.toHexString(' '));

	}


	public static final String SEARCH_QUERY_FILE_EXT = "esq";

	public static final String KEYWORD_SEARCH_DIRECTORY_NAME = "keywordSearches";

	public static final String KEYWORD_SEARCH_FILE_NAME = "keywords";

	public static final String KEYWORD_SEARCH_FILE_EXT = "kws";
	
	





	public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }

	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("EntitySearchQueryFileManager: " + msg, level);
	}




	protected String searchQueryEntityFilePath = DEFAULT_QUERY_FILE_PATH;

	/**
	 * A relative path until prepareKeywordSearchDirectory receives a non-null root.
	 */
	protected String keywordSearchFilePath = KEYWORD_SEARCH_DIRECTORY_NAME;

	/**
	 * Null until getKeywordSearchList first loads it from the file.
	 */
	protected List keywordSearchList = null;



	public EntitySearchQueryFileManager(String dataDirPath, CollectionKey collectionKey)
	{
		super();

		if (dataDirPath != null)
		{
			// collectionKey must be non-null here; for example "/data" with collection 3,
			// institution 7 and VC 1 gives "/data/3-7-1".
			searchQueryEntityFilePath = dataDirPath + File.separator +
										collectionKey.getCollectionID() + "-" + collectionKey.getInstitutionID() + "-" + collectionKey.getVCID();

		}

		debugOut("creating " + COMPONENT_NAME + ":" + dataDirPath);

		File f = new File(searchQueryEntityFilePath);

		// The root is created up front so later listings and saves have a parent directory.
		if (!f.exists())
		{
			f.mkdirs();
		}

		prepareKeywordSearchList(dataDirPath);
	}




	public Vector getEntitySearchQueries(String entityDirName)
	{
		Vector entityQueries = new Vector();

		String dirPath = getDirectoryPath(entityDirName);
		File f = new File(dirPath);
		// The listing is taken before mkdirs, so for a missing directory it is null, the loop is
		// skipped and an empty Vector is returned.
		String [] files = f.list(this);

		if(!f.exists())
		{
			f.mkdirs();
		}

		for(int i = 0; files != null && i < files.length; i++)
		{
			String filename = files[i];

			if(filename.endsWith("." + EntitySearchQueryFileManager.SEARCH_QUERY_FILE_EXT))
			{
				// dirPath already ends with a separator, so this forms the full file path; files
				// that fail to load are skipped.
				EntitySearchQuery esq = getEntitySearchQuery(dirPath + filename);

				if(esq != null)
				{
					entityQueries.addElement(esq);
				}
			}
		}

		return entityQueries;
	}



	/**
	 * Takes a raw query name and escapes it, then builds the entity directory from the type.
	 */
	public EntitySearchQuery getEntitySearchQuery(EntityType entityType, String queryFilename)
	{
		String dirName = getEntityDirNameFromEnitity(entityType);

		return getEntitySearchQuery(getFilePath(dirName, cleanFilename(queryFilename)));
	}


	/**
	 * Takes a full file path; returns null when the file is missing or cannot be read as an
	 * EntitySearchQuery.
	 */
	public EntitySearchQuery getEntitySearchQuery(String queryFilename)
	{
		EntitySearchQuery esq = null;
		File f = new File(queryFilename);

		if(f.exists())
		{
			try
			{
				FileInputStream fin = new FileInputStream(f);
				ObjectInputStream in = new InsightPkgSetterInputStream(fin);

				esq = (EntitySearchQuery)in.readObject();

				in.close();
				fin.close();
			}
			catch(Exception e)
			{
				debugOut("Exception in getEntitySearchQuery(): " + e);
			}
		}

		return esq;
	}


	public boolean saveEntitySearchQuery(EntitySearchQuery esq)
	{
		return saveEntitySearchQuery(esq, null, null);
	}


	public boolean saveEntitySearchQuery(EntitySearchQuery esq, String entityDirName,
												String searchFileName)
	{
		return saveEntitySearchQuery(esq, entityDirName, searchFileName, true);
	}


	public boolean saveEntitySearchQuery(EntitySearchQuery esq, String entityDirName,
												String searchFilename, boolean overwriteSilently)
	{
		String filepath = null;
		File f = null;
		// Callers pass raw names; the escaping here matches the lookup done by the other methods.
		searchFilename = cleanFilename(searchFilename);

		try
		{
			filepath = getFilePath(entityDirName, searchFilename);
			f = new File(filepath);

			// With overwriteSilently false, an existing file is kept and false is returned without
			// writing.
			if(f.exists())
			{
				if(overwriteSilently)
				{
					f.delete();
				}
				else
				{
					return false;
				}
			}
			else
			{
				// The entity directory is created only when the file is absent, because an
				// existing file implies it exists.
				String dirName = getDirectoryPath(entityDirName);
				File dir = new File(dirName);
				dir.mkdirs();
			}

			FileOutputStream fout = new FileOutputStream(f);
			ObjectOutputStream os = InsightPkgRemoverOutputStream.getInstance(fout);
			os.writeObject(esq);

			os.close();
			fout.close();
		}
		catch(Exception e)
		{
			debugOut("Exception in saveEntitySearchQuery(): " + e);

			return false;
		}

		// Success means the file exists after the write; any exception while writing returns
		// false.
		return f.exists();
	}


	public boolean deleteEntitySearchQuery(String entityDirName, String searchQueryFileName)
	{
		return deleteEntitySearchQuery(entityDirName, searchQueryFileName, true);
	}


	/**
	 * An existing file is removed only when forceDelete is true; otherwise false is returned and
	 * the file is left alone.
	 */
	public boolean deleteEntitySearchQuery(String entityDirName, String searchQueryFileName,
												boolean forceDelete)
	{
		debugOut("in deleteQuery().");

		String filepath = getFilePath(entityDirName, cleanFilename(searchQueryFileName));
		File f = new File(filepath);

		if(f.exists() && !forceDelete)
		{
			return false;
		}

		boolean deleted = f.delete();

		if(deleted)
		{
			debugOut(filepath + " successfully deleted.");
		}
		else
		{
			debugOut(filepath + " not deleted.");
		}

		return deleted;
	}




	/**
	 * Used as the filter for the directory listing in getEntitySearchQueries, keeping only ".esq"
	 * names.
	 */
	public boolean accept(File dir, String filename)
	{
		return filename != null &&
				filename.endsWith("." + EntitySearchQueryFileManager.SEARCH_QUERY_FILE_EXT);
	}


	/**
	 * Example: root "/data/3-7-1" and "12-Person" give "/data/3-7-1/12-Person/" with a trailing
	 * separator.
	 */
	public String getDirectoryPath(String entityDirName)
	{
		return searchQueryEntityFilePath + File.separator + entityDirName + File.separator;
	}


	public String getFilePath(String entityDirName, String searchFileName)
	{
		return getDirectoryPath(entityDirName) + (searchFileName + "." +
												EntitySearchQueryFileManager.SEARCH_QUERY_FILE_EXT);
	}


	public String getEntityDirNameFromEnitity(EntityType entityType)
	{
		return getEntityDirNameFromEnitity(entityType.getEntityTypeID(), entityType.getName());
	}


	/**
	 * Example: ID 12 and name "Person" give "12-Person".
	 */
	public String getEntityDirNameFromEnitity(long entityTypeID, String entityTypeName)
	{
		return entityTypeID + "-" + entityTypeName;
	}




	/**
	 * Only makes sure the file exists; the list itself is loaded later by getKeywordSearchList.
	 */
	protected void prepareKeywordSearchList(String dataDirPath)
	{
		prepareKeywordSearchFile(dataDirPath);
	}


	/**
	 * A null rootPath keeps the current path, which is how saveKeywordSearchEntries reuses the
	 * location set by the constructor.
	 */
	protected boolean prepareKeywordSearchDirectory(String rootPath)
	{
		if (rootPath != null)
		{
			keywordSearchFilePath = rootPath + File.separator + KEYWORD_SEARCH_DIRECTORY_NAME;
		}

		File f = new File(keywordSearchFilePath);

		if(!f.exists())
		{
			f.mkdirs();

			debugOut("creating " + COMPONENT_NAME + ":" + keywordSearchFilePath);
		}

		return f.exists();
	}


	protected boolean prepareKeywordSearchFile(String dataDirPath)
	{
		if(prepareKeywordSearchDirectory(dataDirPath))
		{
			String filepath = keywordSearchFilePath + File.separator +
								KEYWORD_SEARCH_FILE_NAME + "." + KEYWORD_SEARCH_FILE_EXT;

			File f = new File(filepath);

			// A new file is empty, and reading it throws, so the loader falls back to an empty
			// list.
			if(!f.exists())
			{
				try
				{
					f.createNewFile();
					
					debugOut("creating " + COMPONENT_NAME + ":" + filepath);
				}
				catch(IOException e)
				{
					debugOut("Error creating " + COMPONENT_NAME + ":" + filepath);					
					debugOut("Exception in prepareKeywordSearchFile(): " + e);
					
					return false;
				}
			}

			return f.exists();
		}
		else
		{
			return false;
		}
	}


	public List getKeywordSearchList()
	{

		// The list is read once; after that the in-memory list is the one used and saved.
		if(keywordSearchList == null)
		{
			setKeywordSearchList(constructKeywordSearchListFromFile());
		}

		return keywordSearchList;
	}


	public void setKeywordSearchList(List keywordSearchList)
	{
		this.keywordSearchList = keywordSearchList;
	}


	// keeps at most ten recent keywords, newest first
	public void addKeyword(String keywordSearch)
	{

		if(keywordSearch != null)
		{
			// The list must be a LinkedList, including one given to setKeywordSearchList. With 10
			// entries, re-adding one from the middle drops the last entry and then moves the
			// repeated one to the front, leaving 9.
			if(getKeywordSearchList().size() >= 10)
			{
				((LinkedList)keywordSearchList).removeLast();
			}

			if(keywordSearchList.contains(keywordSearch))
			{
				keywordSearchList.remove(keywordSearch);
			}

			((LinkedList)keywordSearchList).addFirst(keywordSearch);

			// The whole list is rewritten to disk on every add.
			saveKeywordSearchEntries();
		}
	}


	protected List constructKeywordSearchListFromFile()
	{
		LinkedList l = new LinkedList();

		String filepath = keywordSearchFilePath + File.separator +
							KEYWORD_SEARCH_FILE_NAME + "." + KEYWORD_SEARCH_FILE_EXT;

		File f = new File(filepath);

		if(f.exists())
		{
			try
			{
				FileInputStream fin = new FileInputStream(f);
				ObjectInputStream in = new InsightPkgSetterInputStream(fin);

				// If the file holds anything but a serialized LinkedList, or is empty, the
				// exception is logged and the empty list is returned.
				l = ((LinkedList)in.readObject());
				in.close();
				fin.close();
			}
			catch(Exception e)
			{
				debugOut("Exception in constructKeywordSearchListFromFile(): " + e);
			}
		}

		return l;
	}


	protected boolean saveKeywordSearchEntries()
	{

		// Passing null reuses the current keyword path and recreates the directory or file if it
		// was removed.
		if(prepareKeywordSearchFile(null))
		{
			String filepath = keywordSearchFilePath + File.separator +
								KEYWORD_SEARCH_FILE_NAME + "." + KEYWORD_SEARCH_FILE_EXT;

			File f = null;

			try
			{
				f = new File(filepath);
				FileOutputStream fout = new FileOutputStream(f);
				ObjectOutputStream os = InsightPkgRemoverOutputStream.getInstance(fout);
				// Loads the list from the file first if it was never read.
				os.writeObject(getKeywordSearchList());

				os.close();
				fout.close();
			}
			catch(Exception e)
			{
				debugOut("Exception in saveKeywordSearchEntries(): " + e);
			}

			return f.exists();
		}
		else
		{
			return false;
		}
	}
}
