/*
 * Fills an album picker list: each row shows an album's cover photo loaded through Glide, its
 * bucket name and the number of photos it holds. Rows are recycled through a tagged ViewHolder, so
 * the three child views are looked up only when a row is first inflated.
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
import com.zalrebex.lordedex.screens.sms.gallery.model.AlbumEntry;
import com.zalrebex.lordedex.screens.utils.AlbumsThumbnailsLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GalleryFoldersAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<AlbumEntry> albumsSorted = null;
	private AlbumsThumbnailsLoader albumsThumbnailsLoader;

	public GalleryFoldersAdapter(Context context, ArrayList<AlbumEntry> sortedAlbumsArray) {
		mContext = context;
		albumsSorted = sortedAlbumsArray;
		albumsThumbnailsLoader = new AlbumsThumbnailsLoader(mContext);
	}
	
	@Override
	public int getCount() {
		return albumsSorted.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}
	
	static class ViewHolder { 
		ImageView imageView; 
		TextView foldersName;
		TextView foldersCount; 
	}

	/**
	 * Reuses the passed row when there is one; otherwise it inflates a row and caches its views in
	 * the tag. The album is read by position from the list given to the constructor, so positions
	 * must stay inside that list.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		View v = view;
		ViewHolder holder = null;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.photo_picker_album_layout, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) v.findViewById(R.id.media_photo_image);
			holder.foldersName = (TextView) v.findViewById(R.id.album_name);
			holder.foldersCount = (TextView) v.findViewById(R.id.album_count);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		final AlbumEntry albumEntry = albumsSorted.get(position);

		// When there is no cover photo or the cover has no path, a null load clears the row's image.
		if (albumEntry.coverPhoto != null && albumEntry.coverPhoto.path != null) {
			// centerCrop fills the image view and crops away whatever part of the photo overflows
			// it.
			Glide.with(mContext).load(albumEntry.coverPhoto.path).centerCrop().into(holder.imageView);
		} else {
			Glide.with(mContext).load((String) null).into(holder.imageView);
		}
			
		holder.foldersName.setText(albumEntry.bucketName);
		// Concatenating with an empty string turns the count into text; passing the int directly
		// would make setText treat it as a string resource id.
		holder.foldersCount.setText(""+albumEntry.photos.size());
		
		return v;
	}
	
	@Override
	public boolean isEmpty() {
		// Treats a missing list as empty, as well as a list with no albums.
		return albumsSorted == null || albumsSorted.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEnabled(int i) {
		return true;
	}
}
