/*
 * Three search filter choices, each with an integer code from 0 to 2 that getOrdinal returns.
 */
package com.zalrebex.pinngleme.core.enums;

public enum SearchFilterType {
	NON_PINNGLEME(0),
	PINNGLEME(1),
	ALL(2);
	
	private final int ordinal;

	SearchFilterType(int ordinal)  {
		this.ordinal = ordinal;
	}	

	public int getOrdinal() {
		return ordinal;
	}
}
