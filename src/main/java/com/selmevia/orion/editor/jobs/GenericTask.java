package com.selmevia.orion.editor.jobs;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.domain.service.Editor;

/**
 * A piece of work the editor runs in the background (see Editor.registerEvent and AsyncJob) for
 * a user on a collection, writing what it does to its log.
 */
public abstract class GenericTask {

	protected Editor inscribe;
	protected LunaCollectionId lunaCollectionId;
	protected Schema schema;
	/**
	 * Tasks work on records unless setType picks another entity type.
	 */
	protected Template.entityType type = Template.entityType.Record;
	protected User user;
	/**
	 * By default lines go only to the application log; set a LogObject with a file to keep a
	 * per-run log.
	 */
	protected LogObject logObject = new LogObject();

	public abstract void execute() throws Exception;

	public void setInscribe(Editor inscribe) {
		this.inscribe = inscribe;
	}

	public void setLunaCollectionId(LunaCollectionId lunaCollectionId) {
		this.lunaCollectionId = lunaCollectionId;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}

	public void setType(Template.entityType type) {
		this.type = type;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setLogObject(LogObject logObject) {
		this.logObject = logObject;
	}

	public LogObject getLogObject() {
		return logObject;
	}
}
