package com.talrabex.insight.core.dataimport;

/**
*  Used to provide nearLine as an attribute for all exceptions at source.
**/
public class UnexpectedErrorException extends DataImportSourceException
{

//%%%%%%%%%%%%%%%%%%%%%%%%%%%% Member Variables %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

	protected int nearLine;

//%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% Constructors %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

	public UnexpectedErrorException(int nearLine, Exception source)
	{
		// Line numbers are recorded through nearLine instead of addLine; the delimiter stays
		// unset.
		super(source);
		this.nearLine = nearLine;
	}

//%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% Accessors %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

	public int getNearLine() { return nearLine; }

}
