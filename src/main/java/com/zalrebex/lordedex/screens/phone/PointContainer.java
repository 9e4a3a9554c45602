/*
 * Wraps a list of HeartBeatPoint values and a reference point, and takes the first, second and
 * last entries as minPoint, minPoint_2 and maxPoint.
 */
package com.zalrebex.lordedex.screens.phone;

import java.util.ArrayList;

public class PointContainer {
	 HeartBeatPoint minPoint;
	 HeartBeatPoint minPoint_2;
	 HeartBeatPoint maxPoint;
	 HeartBeatPoint myPoint;
	 ArrayList<HeartBeatPoint>  points;
	 
	public PointContainer(ArrayList<HeartBeatPoint> _points,
			HeartBeatPoint _myPoint) {
		super();
		points = _points;
		myPoint = _myPoint;
		
		// Needs at least two points, or get throws IndexOutOfBoundsException; the picks are
		// smallest and largest only if the list was already sorted ascending, for example by
		// HeartBeatPoint.compareTo.
		setMinPoint(_points.get(0));
		setMinPoint_2(_points.get(1));
		setMaxPoint(_points.get(_points.size()-1));
		
	}
	public HeartBeatPoint getMinPoint() {
		return minPoint;
	}
	public void setMinPoint(HeartBeatPoint minPoint) {
		this.minPoint = minPoint;
	}
	public HeartBeatPoint getMinPoint_2() {
		return minPoint_2;
	}
	public void setMinPoint_2(HeartBeatPoint minPoint_2) {
		this.minPoint_2 = minPoint_2;
	}
	public HeartBeatPoint getMaxPoint() {
		return maxPoint;
	}
	public void setMaxPoint(HeartBeatPoint maxPoint) {
		this.maxPoint = maxPoint;
	}
	 
	 
	
}
