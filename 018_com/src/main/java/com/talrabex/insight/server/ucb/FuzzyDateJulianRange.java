package com.talrabex.insight.server.ucb;

import java.io.Serializable;

/**
 * A start and end julian value of a fuzzy date.
 */
public class FuzzyDateJulianRange implements Serializable{
        
        /**
         * Changing this value breaks deserialization of ranges stored or sent by earlier builds.
         */
        static final long serialVersionUID = 8944398357534612373L;
	
	protected long startJulian = 0;
	protected long endJulian = 0;
	/**
	 * Constructor for the FuzzyDateJulianRange class.
	 * @param fstartJulian long
	 * @param fendJulian long
	 */
	public FuzzyDateJulianRange(long fstartJulian,long fendJulian) {
		super();
		this.startJulian = fstartJulian;
		this.endJulian = fendJulian;
	}
		/**
	 * Equal when both start and end julian values match.
	 */
	public boolean equals(Object obj) {
		if( obj == null ) {
			return false;
		}
		// Only the two julian values are compared, and hashCode is not overridden to match.
		if ( obj instanceof FuzzyDateJulianRange ) {
			FuzzyDateJulianRange range = (FuzzyDateJulianRange)obj;
			return (getStartJulian() == range.getStartJulian() &&
				    getEndJulian() == range.getEndJulian() ); 
		} else {
			// Any other type falls back to identity, which is always false here because obj is not
			// this type.
			return super.equals(obj);	
		}
	}
	/**
	 * @return long
	 */
	public long getStartJulian() {
		return startJulian;
	}
        /**
	 * @return long
	 */
	public long getEndJulian() {
		return endJulian;
	}
}
