/*
 * Holds one row of a message status list, made of an avatar, a user name and a date, with setters
 * that write text straight into the views.
 */
package com.zalrebex.lordedex.screens.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;

public class MsgStatusInfoViewHolder extends RecyclerView.ViewHolder {

    private ImageView avatar;
    private TextView userName;
    private TextView date;

    public MsgStatusInfoViewHolder(View itemView) {
        super(itemView);
        avatar = (ImageView) itemView.findViewById(R.id.avatar_icon);
        userName = (TextView) itemView.findViewById(R.id.name);
        date = (TextView) itemView.findViewById(R.id.date);
    }

    public TextView getUserName() {
        return userName;
    }

    public void setUserName(CharSequence userName) {
        this.userName.setText(userName);
    }

    public TextView getDate() {
        return date;
    }

    public void setDate(CharSequence date) {
        this.date.setText(date);
    }

    /**
     * The int goes to TextView.setText(int), which treats it as a string resource id rather than a
     * number to print. So setDate(5) looks up resource 5 instead of showing "5".
     */
    public void setDate(int date) {
        this.date.setText(date);
    }

    public ImageView getAvatar() {
        return avatar;
    }
}
