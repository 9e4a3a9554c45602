/*
 * Point with x and y coordinates, a PointEnum tag and a distanse value that callers fill in;
 * ordering compares only distanse.
 */
package com.zalrebex.lordedex.screens.phone;

import com.zalrebex.lordedex.enums.PointEnum;

public class HeartBeatPoint implements Comparable<HeartBeatPoint>{

	 public Double x;
	 public Double y;
	 /**
	  * Not set by the constructor and null until assigned; compareTo and toString depend on it.
	  */
	 public Double distanse;
	 public PointEnum manEnum;
	
	public HeartBeatPoint(Double x, Double y, PointEnum manEnum) {
		super();
		this.x = x;
		this.y = y;
		this.manEnum = manEnum;
	}
	
	@Override
	public String toString() {
		return "P.x = " + x + " P.y = " + y + " P.distanse = " + distanse + " P.manEnum = " + manEnum.name();
	}

	@Override
	public int compareTo(HeartBeatPoint another) {
		
		// Ascending by distanse, so a point at 2.0 sorts before one at 5.0; throws
		// NullPointerException if either distanse is null.
		return this.distanse.compareTo(another.distanse);
	}
	
	
	
}
