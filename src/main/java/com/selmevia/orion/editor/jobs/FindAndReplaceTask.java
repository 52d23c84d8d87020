package com.selmevia.orion.editor.jobs;

import com.selmevia.inscribe.domain.FindReplace;

/**
 * Runs a find and replace over the records or media a query selects.
 */
public class FindAndReplaceTask extends GenericTask {

	private FindReplace findReplace;

	public void setFindReplace(FindReplace findReplace) {
		this.findReplace = findReplace;
	}

	@Override
	public void execute() throws Exception {
		// findReplace must be set before execute runs.
		logObject.log("find and replace " + findReplace.getId() + " in " + lunaCollectionId);
		inscribe.findAndReplace(findReplace, user);
	}
}
