/*
 * Wraps an AlertDialog whose custom layout offers up to three text actions: save, send and share.
 * Every action starts hidden. Each setter shows its row when given a listener and hides it when
 * given null. A click runs the listener and then dismisses the dialog. Setters return this so they
 * can be chained before show().
 */
package com.zalrebex.lordedex.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalrebex.lordedex.R;

public class FileActionsDialog {

	Context context;
	AlertDialog alertDialog;
	View view;
	OnActionListener saveAction;
	OnActionListener sendAction;
	OnActionListener shareAction;
	TextView save, send, share;
	
	public FileActionsDialog(Context context) {
		alertDialog = new AlertDialog.Builder(context).create();
		
		// Inflated with a null parent because the AlertDialog takes the view through setView.
		view = LayoutInflater.from(context).inflate(R.layout.file_actions_dialog, null);
		alertDialog.setView(view);
		
		save = (TextView) view.findViewById(R.id.save);
		// Rows stay hidden until a setter supplies a listener, so unset actions never appear.
		save.setVisibility(View.GONE);
		send = (TextView) view.findViewById(R.id.send);
		send.setVisibility(View.GONE);
		share = (TextView) view.findViewById(R.id.share);
		share.setVisibility(View.GONE);
	}
	
	public FileActionsDialog setSaveAction(final OnActionListener action) {
		this.saveAction = action;
		if (action != null) {
			save.setVisibility(View.VISIBLE);
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before the dismiss, while the dialog is still showing.
					action.onAction();
					alertDialog.dismiss();
				}
			});
		} else {
			// Passing null hides the row; any earlier click listener stays attached, but a gone
			// view cannot be clicked.
			save.setVisibility(View.GONE);
		}
		return this;
	}
	
	public FileActionsDialog setSendAction(final OnActionListener action) {
		this.sendAction = action;
		if (action != null) {
			send.setVisibility(View.VISIBLE);
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action.onAction();
					alertDialog.dismiss();
				}
			});
		} else {
			send.setVisibility(View.GONE);
		}
		return this;
	}
	
	public FileActionsDialog setShareAction(final OnActionListener action) {
		this.shareAction = action;
		if (action != null) {
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action.onAction();
					alertDialog.dismiss();
				}
			});
		} else {
			share.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * Must be called after the setters, since only visibility set beforehand is shown on first
	 * display.
	 */
	public FileActionsDialog show() {
		alertDialog.show();
		return this;
	}
	
	/**
	 * Callback for a chosen action; it takes no arguments and returns nothing.
	 */
	public interface OnActionListener {
		public void onAction();
	}
}
