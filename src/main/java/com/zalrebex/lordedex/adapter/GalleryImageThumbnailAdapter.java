/*
 * Shows a grid of photo thumbnails and marks the ones the screen manager holds as selected with an
 * overlay and an icon. Each bind loads the thumbnail through Glide and then redraws the selection
 * state. updateItem redraws only the overlay of a single visible cell, so a selection change does
 * not reload every image.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.gallery.interfaces.GalleryScreenManager;
import com.zalrebex.lordedex.screens.sms.gallery.model.PhotoEntry;
import com.zalrebex.lordedex.screens.utils.AlbumsThumbnailsLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GalleryImageThumbnailAdapter extends BaseAdapter {
	
	private Context mContext;
	private AlbumsThumbnailsLoader albumsThumbnailsLoader;
	private GridView mTumbGrid;
	private GalleryScreenManager screenManager;
	ArrayList<PhotoEntry> photos;
	
	public GalleryImageThumbnailAdapter(GalleryScreenManager manager, Context context, ArrayList<PhotoEntry> pos , GridView grid) {
		mContext = context;
		mTumbGrid = grid;
		this.screenManager = manager;
		this.photos = pos;
		albumsThumbnailsLoader = new AlbumsThumbnailsLoader(mContext);
	}

	public int getCount() {
		return photos.size();
	}
	public PhotoEntry getItem(int i) {
		return photos.get(i);
	}
	public long getItemId(int i) {
		return i;
	}
	
	static class ViewHolder {
		ImageView tumbnailImage;
		ImageView hoverImage;
		ImageView iconImage;
	}
	
	public View getView(int i, View view, ViewGroup viewGroup) {
		PhotoEntry entry = photos.get(i);
		return getViewImageOutgoing(i, view, viewGroup, entry);
	}
	
	private View getViewImageOutgoing(int i, View view, ViewGroup viewGroup, PhotoEntry entry) {
		View v = view;
		ViewHolder holder = null;
		if (v == null) {
			holder = new ViewHolder();
			v = buildImageOutgoingView(entry, holder, viewGroup, i);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		// Runs for both fresh and recycled cells, so a recycled cell gets the new photo and the
		// new entry's selection state rather than those of the entry it showed before.
		fillImageOutgoingView(entry, holder, i);
		updateImageOutgoingView(entry, holder, i);
		
		return v;
	}
	
	private View buildImageOutgoingView(PhotoEntry entry, ViewHolder holder, ViewGroup viewGroup, final int i) {
        LayoutInflater vi = LayoutInflater.from(mContext);
        View v = vi.inflate(R.layout.batter_image_adapter, viewGroup, false);
                
        holder.tumbnailImage = (ImageView) v.findViewById(R.id.thumbImage);
        holder.hoverImage = (ImageView) v.findViewById(R.id.selected_image);
        holder.iconImage = (ImageView) v.findViewById(R.id.selected_icon);
        holder.tumbnailImage.invalidate();
        holder.hoverImage.invalidate();
        
        v.setTag(holder);
        
        return v;
	}
	
	private void fillImageOutgoingView(PhotoEntry entry, ViewHolder holder, int position) {
		Glide.with(mContext).load(entry.path).centerCrop().into(holder.tumbnailImage);
	}
	
	/**
	 * Selection is decided by membership in the manager's selected images. The selected colour is
	 * semi-transparent white over the photo. The other colour has zero alpha, so the overlay
	 * becomes invisible while its view stays in place.
	 */
	private void updateImageOutgoingView(PhotoEntry entry, ViewHolder holder, int position) {
	    if (screenManager.getSelectedImages().contains(entry)) {
			holder.hoverImage.setBackgroundColor(Color.parseColor("#88FFFFFF"));
			holder.iconImage.setVisibility(View.VISIBLE);
		} else {
			holder.hoverImage.setBackgroundColor(Color.parseColor("#001976D1"));
			holder.iconImage.setVisibility(View.GONE);
		}
        
        holder.tumbnailImage.invalidate();
        holder.hoverImage.invalidate();
	}
	
	public void updateItem(final PhotoEntry entry) {
		if (entry == null)
			return;
				
		// indexOf matches by equals, so the entry need not be the same instance as the one in the
		// list.
		int position = photos.indexOf(entry);
		
		if(position < 0)
			return;
	
		try {
			// Grid children exist only for visible cells, so the first visible position is
			// subtracted from the adapter position; e.g. position 25 with 20 shown first maps to
			// child 5. A cell that is out of view gives null and is redrawn when it next appears.
			View convertView = mTumbGrid.getChildAt(position - mTumbGrid.getFirstVisiblePosition());
			if (convertView != null) {
				final ViewHolder holder = (ViewHolder) convertView.getTag();
		    	updateImageOutgoingView(entry, holder, position);
			}
		} catch (Exception e) {
			// Any failure in the targeted update falls back to redrawing the whole grid.
			notifyDataSetChanged();
		}
	}
}
