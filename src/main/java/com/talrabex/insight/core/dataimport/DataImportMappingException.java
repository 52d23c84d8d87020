package com.talrabex.insight.core.dataimport;

/**
*  Thrown when a set of column mappings cannot be used for a data import; the code tells why.
**/
public class DataImportMappingException extends Exception
{
	protected int code;

	/**
	 * @param code the reason code (0 no primary mapping, 1 no parent group, 2 not linked,
	 *   3 duplicate column, 4 primary columns not adjacent, 5 primary field used twice)
	 * @param mapping the mapping at fault, or null
	 */
	public DataImportMappingException(int code, DataImportEntityFieldMapping mapping)
	{
		// Code 3 on column "Title" gives "Unusable import mapping (code 3): column Title"; a null
		// mapping leaves out the column.
		super("Unusable import mapping (code " + code + ")"
			+ (mapping == null ? "" : ": column " + mapping.getColumnName()));
		this.code = code;
	}

	public int getCode() { return code; }
}
