/*
 * Keeps per-entity-type caption and sort field lists, plus an auto-selection-view flag, in one
 * serialized object stored under the user's home directory. A single shared instance is loaded
 * from disk when the class is initialized. It falls back to an empty instance when the file is
 * missing or unreadable. saveEntityPreferences updates the table and rewrites the whole file at
 * once. The getters fall back to the entity type's first four fields when no list is stored.
 */
package com.talrabex.insight.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityType;
import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class MedePreferences implements Serializable
{
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("MedePreferences: " + msg, level);
	}

	protected static String MEDE_PREFS_DIR_PATH = "";

		/** The file name */
	protected static String MEDE_PREFS_FILE_NAME = InsightUtilities.getUserHomeDirFilepath(
			"medeprefs.mpf", "SelmeVia");

		/** Key parts for the caption and sort field preferences */
	protected static String CAPTION = "thumb";
	protected static String SORT = "sort";

	/**
	 * Set once by the static block below; getInstance returns it as is.
	 */
	protected static MedePreferences theInstance;

		/**
		 *	The instance.
		 */
	public static MedePreferences getInstance()
	{
		return theInstance;
	}

		/**
		 *	Gets the MedePreferences obj from disk
		 *
		 *	@return the MedePreferences obj from disk, or null
		 */
	public static MedePreferences getMedePreferencesFromDisk()
	{
		MedePreferences medePreferences = null;

		String theFileName = MEDE_PREFS_DIR_PATH + MEDE_PREFS_FILE_NAME;
		File mpfFile = new File(theFileName);

		debugOut("Retrieving MEDE preferences.");

		if (mpfFile.exists())
		{
			debugOut("File '" + theFileName + "' exists.");

			try
			{
				FileInputStream fileInputStream = new FileInputStream(mpfFile);
				ObjectInputStream input = new InsightPkgSetterInputStream(fileInputStream);
				// Any failure while opening or deserializing is logged and leaves the result null,
				// and the static initializer then substitutes a fresh instance.
				medePreferences = (MedePreferences) input.readObject();

				input.close();
				fileInputStream.close();
			}
			catch (Exception e)
			{
                debugOut("Exception in getMedePreferencesFromDisk():\n" +
                                   InsightUtilities.getStackTrace(e));
			}
		}
		else
			debugOut("File '" + theFileName + "' not found.");

		return medePreferences;
	}


		/**
		 *	Save the MedePreferences obj to disk
		 *
		 *	@return true if the file exists afterwards, false otherwise
		 */
	public static boolean saveMedePreferences(MedePreferences mede)
	{
		File mpfile = null;

		try
		{
			// delete and create new preferences file
			String theFileName = MEDE_PREFS_DIR_PATH + MEDE_PREFS_FILE_NAME;
			mpfile = new File(theFileName);

			// An existing file is deleted before rewriting. When there is none, the directory is
			// created first so the output stream can open.
			if (mpfile.exists())
				mpfile.delete();
			else
			{
				File mpDir = new File(MEDE_PREFS_DIR_PATH);
				mpDir.mkdirs();
			}

			FileOutputStream fos = new FileOutputStream(mpfile);
			ObjectOutputStream oos = InsightPkgRemoverOutputStream.getInstance(fos);

			oos.writeObject(mede);

			oos.close();
			fos.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in saveMedePreferences():\n" +
					InsightUtilities.getStackTrace(e));

			return false;
		}

		// Reports success by whether the file exists after writing; any exception has already
		// returned false.
		return mpfile.exists();
	}

	/**
	 * Maps keys from getCaptionFieldsKey and getSortFieldsKey to Vectors of fields. Both kinds
	 * share this one table and are told apart by the middle part of the key.
	 */
	protected Hashtable entityPreferences = new Hashtable();

	protected boolean autoSelectionView = false;

	static {
		theInstance = getMedePreferencesFromDisk();

		if (theInstance == null)
			theInstance = new MedePreferences();
	}

	/**
	 * The lists and the flag go to disk on every call, whereas setAutoSelectionViewSetting only
	 * changes memory.
	 */
	public void saveEntityPreferences(Vector sortFields, Vector captionFields,
		int entityTypeId, boolean autoSelectionView)
	{
		debugOut("Saving Entity Preferences");

			// Save the caption fields for the specified represented entity
		String captionFieldsKey = getCaptionFieldsKey(entityTypeId);
		entityPreferences.put(captionFieldsKey, captionFields);

			// Save the sort fields for the specified represented entity
		String sortFieldsKey = getSortFieldsKey(entityTypeId);
		entityPreferences.put(sortFieldsKey, sortFields);

			// Save the auto selection view setting
		this.autoSelectionView = autoSelectionView;

			// Save the MedePreferences object to disk
		saveMedePreferences(this);
	}

	public List getEntityPreferencesThumbnailFields(int entityTypeId)
	{
		return getEntityPreferencesCaptionFields(entityTypeId);
	}

	public List getEntityPreferencesCaptionFields(int entityTypeId)
	{
		// The stored value is cast to Vector. A missing or empty list counts as unset and is
		// replaced by defaults, which are computed fresh each time and never stored.
		List fields = (Vector) entityPreferences.get(getCaptionFieldsKey(entityTypeId));
		if ((fields == null) || (fields.size() == 0))
		{
			fields = getDefaultPrefFields(entityTypeId);
		}
		return fields;
	}

	public List getEntityPreferencesSortFields(int entityTypeId)
	{
		List fields = (Vector) entityPreferences.get(getSortFieldsKey(entityTypeId));
		if ((fields == null) || (fields.size() == 0))
		{
			fields = getDefaultPrefFields(entityTypeId);
		}
		return fields;
	}

	public boolean getAutoSelectionViewSetting()
	{
		return autoSelectionView;
	}

	public void setAutoSelectionViewSetting(boolean newAutoSelectionViewSetting)
	{
		autoSelectionView = newAutoSelectionViewSetting;
	}

	protected String getCaptionFieldsKey(int entityTypeId)
	{
		// For entity type 7 the key is the collection key string followed by thumb7, while the
		// sort key ends in sort7, so the two never collide.
		return InsightMede.MEDE_COLLECTION.toKeyString()+CAPTION+entityTypeId;
	}

	protected String getSortFieldsKey(int entityTypeId)
	{
		return InsightMede.MEDE_COLLECTION.toKeyString()+SORT+entityTypeId;
	}

		/**
		 * Default fields: the first four fields of the entity type.
		 */
	protected List getDefaultPrefFields(int entityTypeId)
	{
		List defaultPrefFields = new Vector(4);

		EntityType entityType = EntityManager.getInstance().getEntityType(entityTypeId);

		if (entityType != null)
		{
			List localEntityFields = entityType.getEntityFieldsDeep();

			// Takes at most four fields. A type with six deep fields yields the first four, one
			// with two yields both, and an unknown type or a null field list yields an empty list.
			for (int i=0; ((localEntityFields != null) && (i<4) && (i<localEntityFields.size())) ; i++)
			{
				defaultPrefFields.add(((EntityField)localEntityFields.get(i)).getField());
			}
		}

		return defaultPrefFields;
	}
}
