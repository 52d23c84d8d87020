/*
 * Carries the inputs for one term-processing job as a plain bundle: a publisher, a collection ID
 * and five untyped lists, all set once in the constructor with no checks.
 */
package com.talrabex.insight.server.inscribe;

import java.util.List;

public class MedeTermProcessorDetails
{
	protected MedePublisher medepublisher;
	protected Integer uniqueCollectionID;
	protected List entitySubClauseList;
	protected List fieldIDs;
	protected List objectsSubClauseList;
	protected List objectIDStrList;
	protected List changeIDStrList;

	public MedeTermProcessorDetails
			(
					MedePublisher in_medepublisher,
					Integer in_uniqueCollectionID,
					List in_entitySubClauseList,
					List in_fieldIDs,
					List in_objectsSubClauseList,
					List in_objectIDStrList,
					List in_changeIDStrList
			)
	{
		// Each argument is stored as the same reference, so later changes to a passed list show
		// here, and nulls stay null.
		medepublisher = in_medepublisher;
		uniqueCollectionID = in_uniqueCollectionID;
		entitySubClauseList = in_entitySubClauseList;
		fieldIDs = in_fieldIDs;
		objectsSubClauseList = in_objectsSubClauseList;
		objectIDStrList = in_objectIDStrList;
		changeIDStrList = in_changeIDStrList;
	}
}
