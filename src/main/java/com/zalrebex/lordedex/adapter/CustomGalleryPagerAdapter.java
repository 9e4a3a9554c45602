/*
 * Pages through images given as URI strings in a ViewPager, one page per list entry.
 * instantiateItem resolves each URI to a file path, hands it to the ImageLoader and adds the page
 * to the pager. destroyItem detaches the drawable and removes the page again. getItemPosition
 * reports every page as gone, so each notifyDataSetChanged, such as the one in removeItem, makes
 * the pager rebuild all pages from the current list.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;

import java.util.ArrayList;

public class CustomGalleryPagerAdapter extends PagerAdapter {

    /**
     * Must be set, through the three-argument constructor or setFilePath, before the pager calls
     * getCount.
     */
    ArrayList<String> filePath;
    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * Set only by the three-argument constructor; cleanAdapter and destroyItem both use it.
     */
    private ViewPager mPagerView;
    private ImageLoader imageLoader;

    public CustomGalleryPagerAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public CustomGalleryPagerAdapter(Context context, ArrayList<String> imgesPath, ViewPager viewPager) {
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.filePath = imgesPath;
        mPagerView = viewPager;
    }
    
    public void cleanAdapter() {
        mPagerView.clearDisappearingChildren();
        mPagerView.removeAllViews();
    }

    public void setFilePath(ArrayList<String> fPath) {
        filePath = fPath;
    }
    
    public void removeItem(int position) {
    	// Removing an entry shifts later entries down by one; POSITION_NONE then makes the pager
    	// recreate its pages so they match the new indices.
    	filePath.remove(position);
    	notifyDataSetChanged();
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filePath.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity with the inflated root that instantiateItem returns; the
        // cast requires that object to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
        ImageView imgView = (ImageView) itemView.findViewById(R.id.imageView);
        String imagePath = null;

        // A page is built only when the entry exists, its URI resolves to a path and an image
        // loader is set; otherwise null is returned and nothing is added to the pager.
        if (filePath.size() > 0 && filePath.get(position) != null) {
            imagePath = LordedexMeFileUtils.getPath(mContext, Uri.parse(filePath.get(position)));
            if(imageLoader != null && imagePath != null) {
                imageLoader.loadImage(imagePath, imgView, R.drawable.chat_default_avatar);
            } else {
                return null;
            }
        } else {
            return null;
        }

        ((ViewPager) container).addView(itemView, 0);
        return itemView;
    }

	private int getDisplayHeight() {
        WindowManager wm = (WindowManager) LordedexMeMainApplication.getContext()
        		.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	// Positions where instantiateItem returned null arrive here with a null object and have
    	// nothing to remove.
    	if (object == null) {
    		return;
    	}
    	ViewGroup itemGroup = (ViewGroup)object;
		ImageView imgView = (ImageView)itemGroup.getChildAt(0);
    	if (imgView != null) {
	        imgView.getDrawingCache();
	        imgView.destroyDrawingCache();
	        // Clearing the drawable's callback stops it from keeping a reference back to the
	        // ImageView being removed.
	        imgView.getDrawable().setCallback(null);
    	}
        mPagerView.clearDisappearingChildren();
        View fragmentView = (View)object;
        fragmentView.destroyDrawingCache();
        
    	if (imgView != null) {
    		itemGroup.removeView(imgView);
    	}
        container.removeView(fragmentView);
        
    }
    
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    class ViewHolder {
        TextView title;
        ImageView icon;
    }
}
