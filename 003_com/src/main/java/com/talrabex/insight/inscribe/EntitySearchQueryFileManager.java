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

/**
 *<p>
 * Class <b>EntitySearchQueryFileManager</b> provides common management (creating, updating,
 * deleting) of EntitySearchQuery objects to persistent storage. </P>
 * <p>
 * </P>
 */
public class EntitySearchQueryFileManager implements FilenameFilter
{
	/**
	 * The name of this component, used both internally and externally.
	 */
	public static final String COMPONENT_NAME = "EntitySearchQueryFileManager";

	/**
	 * The component code for this code, used both internally and externally.
	 */
	public static final String COMPONENT_CODE = "MLM";

	/**
	 * Directory under the user's home directory where all searches are created
	 */
	public static final String DEFAULT_QUERY_FILE_PATH = InsightUtilities.getUserHomeDirFilepath("searchqueries", "ExampleVendor");

	/**
	 * The file extension used (without the dot ".").
	 */
	public static final String SEARCH_QUERY_FILE_EXT = "esq";

	/** Directory name for keyword searches */
	public static final String KEYWORD_SEARCH_DIRECTORY_NAME = "keywordSearches";
	/** Name of the file where the keyword searches are stored */
	public static final String KEYWORD_SEARCH_FILE_NAME = "keywords";
	/** The file extension used for keyword files */
	public static final String KEYWORD_SEARCH_FILE_EXT = "kws";

	//***************************************************************************
	// Class Fields
	//***************************************************************************
	/**
	 * Called to print debug info to the server log.
	 * @param message the message
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}


	/**
	 * Called to print debug info to the server log.
	 * @param message the message
	 * @param level the validation debug level
	 */
	public static void debugOut(String message, int level)
	{
		Debug.debugOut(COMPONENT_NAME + ": " + message, level);
	}


	/**
	 * This removes characters from the file name that would not be allowed on the operating
	 * system file system. Currently the following characters are translated to hexidecimal
	 * equivalents: <pre>
	 * <pre>
	 * <li> / to 2f
	 * <li> \ to 5c
	 * <li> : to 3a
	 * <li> " to 22
	 * <li> * to 2a
	 * <li> ? to 3f
	 * <li> | to 7c
	 * <li> (space) to 20 </pre></pre>
	 *
	 * @param filename the name to "cleanse"
	 * @return the cleansed file name
	 */
	public static String cleanFilename(String filename)
	{
		// Each reserved character becomes its two-digit hex code, for example "a/b c" becomes
		// "a2fb20c". The mapping cannot be reversed, because a literal "2f" in the name looks the
		// same.
		String cleaned = filename;
		cleaned = InsightUtilities.replaceSubstrings(cleaned, "/", Integer.toHexString(47));
		cleaned = InsightUtilities.replaceSubstrings(cleaned, "\\", Integer.toHexString(92));
		cleaned = InsightUtilities.replaceSubstrings(cleaned, ":", Integer.toHexString(58));
		cleaned = InsightUtilities.replaceSubstrings(cleaned, "\"", Integer.toHexString(34));
		cleaned = InsightUtilities.replaceSubstrings(cleaned, "*", Integer.toHexString(42));
		cleaned = InsightUtilities.replaceSubstrings(cleaned, "?", Integer.toHexString(63));
		cleaned = InsightUtilities.replaceSubstrings(cleaned, "|", Integer.toHexString(124));
		cleaned = InsightUtilities.replaceSubstrings(cleaned, " ", Integer.toHexString(32));
		return cleaned;
	}


	//***************************************************************************
	// Instance Fields
	//***************************************************************************

	protected String searchQueryEntityFilePath = DEFAULT_QUERY_FILE_PATH;
	/**
	 * With no filePath, the keyword directory is relative to the working directory, not to the
	 * query path.
	 */
	protected String keywordSearchFilePath = KEYWORD_SEARCH_DIRECTORY_NAME;
	protected List keywordSearchList = null;

/**
	 * Creates an EntitySearchQueryFileManager storing under a directory derived from filePath
	 * and the collection key, or under the default path when filePath is null.
	 */
	public EntitySearchQueryFileManager(String filePath, CollectionKey collection)
	{
		// The collection ID, institution ID and VC ID are joined with "-" so each collection gets
		// its own subdirectory. collection is only read when filePath is non-null.
		if(filePath != null)
		{
			searchQueryEntityFilePath = filePath + File.separator
										+ collection.getCollectionID() + "-"
										+ collection.getInstitutionID() + "-"
										+ collection.getVCID();
		}

		debugOut("creating " + COMPONENT_NAME + ":" + filePath);

		File searchQueryEntityPath = new File(searchQueryEntityFilePath);
		if(!searchQueryEntityPath.exists())
		{
			searchQueryEntityPath.mkdirs();
		}

		prepareKeywordSearchList(filePath);
	}



	/**
	 * Returns all of the EntitySearchQuery objects of a particular entityType in a collection
	 */
	public Vector getEntitySearchQueries(String entityDirPath)
	{
		Vector searchQueryEntitys = new Vector();

		String path = getDirectoryPath(entityDirPath);
		File searchQueryEntityPath = new File(path);
		// The directory is listed before it is created, so on first use the list is null and the
		// loop simply yields an empty Vector.
		String[] searchQueryEntityList = searchQueryEntityPath.list(this);
		if(!searchQueryEntityPath.exists())
		{
			searchQueryEntityPath.mkdirs();
		}

		for(int i = 0; searchQueryEntityList != null && i < searchQueryEntityList.length; i++)
		{
			String filename = searchQueryEntityList[i];

			if(filename.endsWith("."+SEARCH_QUERY_FILE_EXT))
			{
				// getDirectoryPath ends with a separator, so plain concatenation here gives a
				// valid file path.
				EntitySearchQuery aLink = getEntitySearchQuery(path+filename);
				if(aLink != null)
				{
					searchQueryEntitys.addElement(aLink);
				}
			}
		}

		return searchQueryEntitys;
	}


	/**
	 * Returns the EntitySearchQuery object based on entity type and name.
	 */
	public EntitySearchQuery getEntitySearchQuery(EntityType entityType, String entityName)
	{
		String entityTypeName = getEntityDirNameFromEnitity(entityType);
		return getEntitySearchQuery(getFilePath(entityTypeName, cleanFilename(entityName)));
	}


	/**
	 * Returns the EntitySearchQuery object from a given path
	 */
	public EntitySearchQuery getEntitySearchQuery(String path)
	{
		EntitySearchQuery searchQueryEntity = null;

		File aFile = new File(path);
		if(aFile.exists())
		{
			try
			{
				FileInputStream fis = new FileInputStream(aFile);
				ObjectInputStream ois = new InsightPkgSetterInputStream(fis);
				// Unreadable or incompatible files are logged and reported as null, so one bad
				// file is skipped rather than failing the whole listing.
				searchQueryEntity = (EntitySearchQuery) ois.readObject();
				ois.close();
				fis.close();
			}
			catch(Exception exc)
			{
				debugOut("Exception in getEntitySearchQuery(): " + exc);
			}
		}

		return searchQueryEntity;
	}


	/**
	 * Called to write an EntitySearchQuery object to persistent storage.
	 *
	 * @param searchQueryEntity the EntitySearchQuery object to write.
	 * @return true if the operation was successful, else false.
	 */
	public boolean saveEntitySearchQuery(EntitySearchQuery searchQueryEntity)
	{
		return saveEntitySearchQuery(searchQueryEntity, null, null);
	}


	/**
	 * Writes an EntitySearchQuery object using a cleansed version of the
	 * queryName parameter for the file name.
	 *
	 * @param searchQueryEntity the EntitySearchQuery object to write.
	 * @return true if the operation was successful, else false.
	 */
	public boolean saveEntitySearchQuery(EntitySearchQuery searchQueryEntity,
												   String entityTypeName, String queryName)
	{
		return saveEntitySearchQuery(searchQueryEntity, entityTypeName, queryName, true);
	}


	public boolean saveEntitySearchQuery(EntitySearchQuery searchQueryEntity,
												   String entityTypeName, String queryName,
												   boolean deletePriv)
	{
		File aFile = null;
		// The name is cleansed here, but the delete methods use queryName unchanged, so callers
		// must cleanse the name before deleting a saved query.
		queryName = cleanFilename(queryName);

		try
		{
			String path = getFilePath(entityTypeName, queryName);
			aFile = new File(path);

			if(aFile.exists())
			{
				// When deletePriv is false, an existing query is never overwritten and the call
				// returns false.
				if(!deletePriv)
				{
					return false;
				}
				aFile.delete();
			}
			else
			{
				String directoryPath = getDirectoryPath(entityTypeName);
				File directory = new File(directoryPath);
				directory.mkdirs();
			}

			FileOutputStream fos = new FileOutputStream(aFile);
			ObjectOutputStream oos = InsightPkgRemoverOutputStream.getInstance(fos);
			oos.writeObject(searchQueryEntity);
			oos.close();
			fos.close();
		}
		catch(Exception exc)
		{
			debugOut("Exception in saveEntitySearchQuery(): " + exc);
			return false;
		}

		// Success means only that the file exists after writing, not that its contents were
		// checked.
		return aFile.exists();
	}


	/**
	 * Returns false if the file was not deleted.
	 */
	public boolean deleteEntitySearchQuery(String entityTypeName, String queryName)
	{
		return deleteEntitySearchQuery(entityTypeName, queryName, true);
	}


	public boolean deleteEntitySearchQuery(String entityTypeName, String queryName, boolean deletePriv)
	{
		debugOut("in deleteQuery().");

		String path = getFilePath(entityTypeName, queryName);
		File aFile = new File(path);

		// Without delete permission an existing file is kept; a missing file goes on to delete(),
		// which returns false.
		if(aFile.exists() && !deletePriv) return false;

		boolean deleted = aFile.delete();

		if(deleted)
		{
			debugOut(path + " successfully deleted.");
		}
		else
		{
			debugOut(path + " not deleted.");
		}

		return deleted;
	}


	public boolean accept(File dir, String name)
	{
		if(name == null) return false;
		return name.endsWith("." + SEARCH_QUERY_FILE_EXT);
	}


	/**
	 * Return the directory path for the entity type sent.
	 *
	 * @param entityTypeName the entity type directory name.
	 * @return the full directory path, ending with a separator.
	 */
	public String getDirectoryPath(String entityTypeName)
	{
		return (searchQueryEntityFilePath + File.separator + entityTypeName + File.separator);
	}


	/**
	 * Return the file-system path for the query sent.
	 *
	 * @param entityTypeName the entity type directory name.
	 * @param queryName the name of the query file, without extension.
	 * @return the full path for the entire file-system path.
	 */
	public String getFilePath(String entityTypeName, String queryName)
	{
		return (getDirectoryPath(entityTypeName) + queryName + "." + SEARCH_QUERY_FILE_EXT);
	}


	/**
	 * Create a string directory name from a passed EntityType
	 */
	public String getEntityDirNameFromEnitity(EntityType entityType)
	{
		return getEntityDirNameFromEnitity(entityType.getEntityTypeID(), entityType.getName());
	}


	/**
	 * Create a string directory name from an entity type ID and name
	 */
	public String getEntityDirNameFromEnitity(long entityID, String name)
	{
		// The type ID is put before the name, so two entity types with the same name still get
		// separate directories.
		return "" + entityID + "-" + name;
	}

	// ************************************************************************
	// 		KEYWORD SEARCHES
	// ************************************************************************

	/** Creates the directory and file for the keyword list if needed */
	protected void prepareKeywordSearchList(String pFilePath)
	{
		prepareKeywordSearchFile(pFilePath);
	}


	/**
	 * Creates directory for keyword searches if it does not already exist.
	 * @param pFilePath Optional path sent to create the directory with.
	 */
	protected boolean prepareKeywordSearchDirectory(String pFilePath)
	{
		if(pFilePath != null)
		{
			keywordSearchFilePath = pFilePath + File.separator + KEYWORD_SEARCH_DIRECTORY_NAME;
		}

		File keywordDirectory= new File(keywordSearchFilePath);
		if(!keywordDirectory.exists())
		{
			keywordDirectory.mkdirs();

			debugOut("creating " + COMPONENT_NAME + ":" + keywordSearchFilePath);
		}

		return keywordDirectory.exists();
	}


	/**
	 * Creates the keyword search file if it needs to be created.
	 * @param pFilePath (optional) attempts to create file with a the given path.
	 * @return true if the file exists.
	 */
	protected boolean prepareKeywordSearchFile(String pFilePath)
	{
		boolean result = false;
		if(prepareKeywordSearchDirectory(pFilePath) == true)
		{
			String pathAndName = keywordSearchFilePath + File.separator +
						KEYWORD_SEARCH_FILE_NAME + "." + KEYWORD_SEARCH_FILE_EXT;
			File keywordFile = new File(pathAndName);

			if(!keywordFile.exists())
			{
				try
				{
					keywordFile.createNewFile();

					debugOut("creating " + COMPONENT_NAME + ":" + pathAndName);
				}
				catch(IOException ioe)
				{
					debugOut("Error creating " + COMPONENT_NAME + ":" + pathAndName);
					debugOut("Exception in prepareKeywordSearchFile(): " + ioe);
					return false;
				}
			}

			result = keywordFile.exists();
		}

		return result;
	}


	/** Returns the LinkedList of all keyword searches */
	public List getKeywordSearchList()
	{
		if(keywordSearchList == null)
		{
			setKeywordSearchList(constructKeywordSearchListFromFile());
		}
		return keywordSearchList;
	}


	/** Sets the keyword search list to the parameter value */
	public void setKeywordSearchList(List pList)
	{
		keywordSearchList = pList;
	}


	/**
	 * Adds the keyword the persistent storage and maintains a rolling keyword list
	 * @param pKeyword keyword to be added
	 */
	public void addKeyword(String pKeyword)
	{
		if(pKeyword != null)
		{
			// The list is capped at 10 most-recent keywords, with the newest first. Eviction
			// happens before the duplicate check, so re-adding a keyword already in a full list
			// can drop an unrelated oldest entry and leave 9.
			if(getKeywordSearchList().size() >= 10)
			{
				((LinkedList)keywordSearchList).removeLast();
			}

			if(keywordSearchList.contains(pKeyword) == true)
			{
				keywordSearchList.remove(pKeyword);
			}
			((LinkedList)keywordSearchList).addFirst(pKeyword);

			saveKeywordSearchEntries();
		}
	}


	/** Deserializes the list of all keyword searches */
	protected List constructKeywordSearchListFromFile()
	{
		LinkedList keywordList = new LinkedList();
		String fullName = keywordSearchFilePath + File.separator +
					KEYWORD_SEARCH_FILE_NAME + "." + KEYWORD_SEARCH_FILE_EXT;

		File aFile = new File(fullName);
		if(aFile.exists())
		{
			try
			{
				FileInputStream fis = new FileInputStream(aFile);
				ObjectInputStream ois = new InsightPkgSetterInputStream(fis);
				// The file created empty by prepareKeywordSearchFile fails to deserialize; the
				// exception is logged and an empty list is returned.
				keywordList = (LinkedList) ois.readObject();
				ois.close();
				fis.close();
			}
			catch(Exception exc)
			{
				debugOut("Exception in constructKeywordSearchListFromFile(): " + exc);
			}
		}

		return keywordList;
	}


	/**
	 * Writes the keyword search list to the keyword file.
	 *
	 * @return true if the keyword file exists afterwards.
	 */
	protected boolean saveKeywordSearchEntries()
	{
		boolean success = false;

		// Passing null keeps the keyword path set at construction.
		if(prepareKeywordSearchFile(null) == true)
		{
			String fullName = keywordSearchFilePath + File.separator +
						KEYWORD_SEARCH_FILE_NAME + "." + KEYWORD_SEARCH_FILE_EXT;

			File aFile = null;
			try
			{
				aFile = new File(fullName);
				FileOutputStream fos = new FileOutputStream(aFile);
				ObjectOutputStream oos = InsightPkgRemoverOutputStream.getInstance(fos);
				oos.writeObject(getKeywordSearchList());
				oos.close();
				fos.close();
			}
			catch(Exception exc)
			{
				debugOut("Exception in saveKeywordSearchEntries(): " + exc);
				success = false;
			}

			success = aFile.exists();
		}
		else
		{
			success = false;
		}

		return success;
	}
}
