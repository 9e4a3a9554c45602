/*
 * Plain holder for a group chat row's views and image Uri; the caller fills its public fields
 * directly.
 */
package com.zalrebex.lordedex.screens.utils;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

public class GroupChatViewHolder {
    public TextView name;
    public Uri imageUri;
    public TextView number;
    public ImageView avatar;
    public TextView group;
    public TextView icon;
    public ImageView avatarIcon;
}
