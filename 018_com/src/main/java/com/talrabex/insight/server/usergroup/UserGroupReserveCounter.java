package com.talrabex.insight.server.usergroup;

/**
 * This class exists to act as a "count object:" pay attention to its individual ref and not its contents
 */
public class UserGroupReserveCounter {
    public int count;
	public UserGroupReserveCounter(){
		count = 0;
	}

    public void inc(){
        count ++;
    }

	public void dec(){
		// Decrements never go below zero, so an extra release is absorbed.
		if (count > 0) // watch that this does not go below 0
		    count --;
	}
}
