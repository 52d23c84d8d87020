package com.selmevia.orion.editor.jobs;

/**
 * Loads a data file (CSV, XLS or XML) that was stored in the collection's files into records of
 * the collection.
 */
public class ImportDataFileTask extends GenericTask {

	private String fileName;
	private String entityName;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	@Override
	public void execute() throws Exception {
		// A task queued without a schema reads the collection's schema when it runs, not when it
		// was queued.
		if (schema == null) {
			schema = inscribe.getSchema(lunaCollectionId);
		}
		logObject.log("importing " + fileName + " into " + lunaCollectionId);
		inscribe.loadDataFile(schema, type, entityName, fileName, user, logObject);
		logObject.log("import of " + fileName + " done");
	}
}
