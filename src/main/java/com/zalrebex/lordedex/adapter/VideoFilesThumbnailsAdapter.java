/*
 * Shows a grid of video thumbnails. Each cell loads its VideoEntry's path through Glide with a
 * centre crop, and a null entry or null path loads a null model so a recycled cell is blanked. Ids
 * are positions, and a single view type means every recycled view carries a VideoViewHolder tag.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.gallery.model.VideoEntry;
import com.zalrebex.lordedex.screens.utils.VideoThumbnailsLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class VideoFilesThumbnailsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<VideoEntry> videos = null;
    private VideoThumbnailsLoader albumsThumbnailsLoader;

    public VideoFilesThumbnailsAdapter(Context context, ArrayList<VideoEntry> videos) {
        mContext = context;
        this.videos = videos;
        albumsThumbnailsLoader = new VideoThumbnailsLoader(mContext);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder = null;
        // A cell is inflated and its image view looked up only when no recycled view is offered.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.video_file_thumb_item, parent, false);
            holder = new VideoViewHolder();
            holder.tumbnailImage = convertView.findViewById(R.id.video_thumb_image);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        // Null entries and entries with a null path load nothing, which clears the cell.
        if (videos.get(position) != null) {
            if (videos.get(position).path != null) {
                Glide.with(mContext)
                        .load(videos.get(position).path)
                        .centerCrop()
                        .into(holder.tumbnailImage);
            } else {
                // Loading a null model replaces any earlier request on this view, so the recycled
                // cell cannot keep an older thumbnail.
                Glide.with(mContext).load((String) null).into(holder.tumbnailImage);
            }
        } else {
            Glide.with(mContext).load((String) null).into(holder.tumbnailImage);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // With one view type, getView can always cast the recycled view's tag to VideoViewHolder.
        return 1;
    }

    static class VideoViewHolder {
        ImageView tumbnailImage;

    }
}
