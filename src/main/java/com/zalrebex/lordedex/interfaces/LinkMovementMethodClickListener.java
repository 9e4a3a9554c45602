/*
 * Click callback that receives a view, a string and a list position.
 */
package com.zalrebex.lordedex.interfaces;

import android.view.View;

public interface LinkMovementMethodClickListener {
	public void OnClickListener(View view, String str, int position);
}
