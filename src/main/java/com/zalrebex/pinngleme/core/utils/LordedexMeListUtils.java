/*
 * Scans a collection in order with a caller-supplied predicate, either collecting matches or
 * returning the first one. A null source gives an empty list or null rather than throwing.
 */
package com.zalrebex.pinngleme.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LordedexMeListUtils {
	
	public static <T> List<T> filter(Collection<T> source, LordedexMePredicate<T> predicate) {
		List<T> result = new ArrayList<T>();
		
		if (source != null) {
			for(T source_value : source) {
				
				if (predicate.apply(source_value)) {
					result.add(source_value);
				}
			}
		}
		return result;
	}

	public static <T> T getFirstOrDefault(Collection<T> source, LordedexMePredicate<T> predicate) {
		if (source != null) {
			for(T source_value : source) {
				if (predicate.apply(source_value)) {
					return source_value;
				}
			}
		}
		return null;
	}
	
	/**
	 * A positive predicate result keeps the element and zero skips it. A negative result stops the
	 * scan and returns the matches collected so far.
	 */
	public static <T> List<T> filterBreakable(Collection<T> source, LordedexMeBreakablePredicate<T> predicate) {
		List<T> result = new ArrayList<T>();
		
		if (source != null) {
			for(T source_value : source) {
				int r = predicate.apply(source_value);
				if (r > 0) {
					result.add(source_value);
				} else if (r < 0) {
					return result;
				}
			}
			
		}
		
		return result;
	}
}
