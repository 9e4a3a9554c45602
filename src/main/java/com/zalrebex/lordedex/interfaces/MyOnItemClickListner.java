/*
 * Item-click callback that receives only the clicked position.
 */
package com.zalrebex.lordedex.interfaces;

public interface MyOnItemClickListner {
	void onClick(int position);
}
