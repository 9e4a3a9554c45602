/*
 * Callback for a click or long click on a view at a list position.
 */
package com.zalrebex.lordedex.interfaces;

import android.view.View;

public interface BaseClickListeners {
	public void OnClickListener(View view, int position);
	public void OnLongClickListener(View view, int position);
}
