/*
 * Lists video albums. Each row shows a centre-cropped Glide load of the album's cover video path,
 * the bucket name and the number of videos in the album. Rows are recycled through a ViewHolder
 * stored as the view's tag. Ids equal positions and are declared not stable.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.gallery.VideoFilesFoldersFragment;
import com.zalrebex.lordedex.screens.utils.VideoThumbnailsLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class VideoFilesFoldersAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list is held as is, so changes to it appear on the next redraw.
     */
    private ArrayList<VideoFilesFoldersFragment.AlbumEntry> albumsSorted = null;
    private VideoThumbnailsLoader albumsThumbnailsLoader;

    public VideoFilesFoldersAdapter(Context context, ArrayList<VideoFilesFoldersFragment.AlbumEntry> albumsSorted) {
        mContext = context;
        this.albumsSorted = albumsSorted;
        albumsThumbnailsLoader = new VideoThumbnailsLoader(mContext);
    }

    @Override
    public int getCount() {
        return albumsSorted.size();
    }

    @Override
    public VideoFilesFoldersFragment.AlbumEntry getItem(int position) {
        return albumsSorted.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an album's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up once when a row is inflated, then kept in the holder for
        // reuse.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.photo_picker_album_layout, parent, false);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.media_photo_image);
            holder.foldersName = convertView.findViewById(R.id.album_name);
            holder.foldersCount = convertView.findViewById(R.id.album_count);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        VideoFilesFoldersFragment.AlbumEntry albumEntry = albumsSorted.get(position);
        // Albums with no cover or a null cover path skip the image load and clear the image.
        if (albumEntry.coverVideo != null && albumEntry.coverVideo.path != null) {
            Glide.with(mContext)
                    .load(albumEntry.coverVideo.path)
                    .centerCrop()
                    .into(holder.imageView);
        } else {
            // Clearing also cancels any load still pending from the album this recycled view
            // showed before.
            Glide.with(mContext).clear(holder.imageView);
        }

        holder.foldersName.setText(albumEntry.bucketName);
        // The video count is turned into text by string concatenation; 12 videos show as "12".
        holder.foldersCount.setText("" + albumEntry.videos.size());

        return convertView;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are not stable across changes to the list.
        return false;
    }

    @Override
    public boolean isEmpty() {
        // A null list counts as empty here, as well as a list with no entries.
        return albumsSorted == null || albumsSorted.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView foldersName;
        TextView foldersCount;

    }
}
