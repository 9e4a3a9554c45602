/*
 * Supplies drawables for image tags when Html renders text with this getter. A source without an
 * http or https scheme is looked up by name as a drawable resource and given one of two square
 * sizes. Any other source gets a LevelListDrawable that shows the app icon at once. A background
 * LoadImage task then downloads the bitmap and switches that same drawable to level 1, so the
 * image arrives in the returned object, not in a new one.
 */
package com.zalrebex.lordedex.items;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.LordedexMeUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class SmileGetterItem implements Html.ImageGetter{

	private Resources resources;
	private boolean isFromHistoryPage;
	/**
	 * Pixel sizes computed once from 28 and 22 dp when the class loads; history-page text uses the
	 * smaller one.
	 */
	private static int largeSize = LordedexMeUtils.dpToPx(28);
	private static int smallSize = LordedexMeUtils.dpToPx(22);
	
	private final static String TAG = "SmileGetterItem";

	public SmileGetterItem(Resources resource, boolean isFromHistoryPage){
		this.resources = resource;
		this.isFromHistoryPage = isFromHistoryPage;
	}
	@Override
	public Drawable getDrawable(String source) {
		// A plain contains check, so a source with either scheme string anywhere in it, not only
		// at the start, takes the download path.
		if(!source.contains("https://") && !source.contains("http://")){
			// An unknown name makes getIdentifier return 0, and getDrawable then throws
			// Resources.NotFoundException.
			Drawable d = resources.getDrawable(resources.getIdentifier(source, "drawable", "com.zalrebex.lordedex"));
			if(isFromHistoryPage){
				d.setBounds(0, 0, smallSize, smallSize);	
			}else{
				d.setBounds(0, 0, largeSize, largeSize);
			}
		return d;
		}else {
			// placeholder icon is shown until the remote image is loaded into level 1
			LevelListDrawable d = new LevelListDrawable();
			    Drawable empty =resources.getDrawable(R.drawable.pinngleme_icon);
			    d.addLevel(0, 0, empty);
			    d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());			   

			    // The drawable is passed as the second argument so the task can update this same
			    // object after it has been returned.
			    new LoadImage().execute(source, d);

			    return d;
		}
	}
	/**
	 * Takes the URL string and the target LevelListDrawable as untyped arguments in that order;
	 * any other order makes the casts throw ClassCastException.
	 */
	class LoadImage extends AsyncTask<Object, Void, Bitmap> {

	    private LevelListDrawable mDrawable;

	    @Override
	    protected Bitmap doInBackground(Object... args) {
	        String source = (String) args[0];
	        // Kept in a field because onPostExecute receives only the bitmap.
	        mDrawable = (LevelListDrawable) args[1];
	        Log.d("SmileGetterItem", "doInBackground " + source);
	        InputStream is = null;
	        try {
	            is = new URL(source).openStream();
	            // decodeStream returns null for bytes it cannot decode, and any I/O exception also
	            // ends in a null result.
	            return BitmapFactory.decodeStream(is);
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            // The finally block closes the stream on every path, including the successful
	            // return.
	            if (is != null) {
	                try {
	                    is.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	        Log.d("SmileGetterItem", "onPostExecute drawable " + mDrawable);
	        Log.d("SmileGetterItem", "onPostExecute bitmap " + bitmap);
	        // A null bitmap leaves the placeholder at level 0 showing.
	        if (bitmap != null) {
	            BitmapDrawable d = new BitmapDrawable(bitmap);
	            // The image is added as level 1, the bounds change to the bitmap's pixel size, and
	            // selecting level 1 displays it.
	            mDrawable.addLevel(1, 1, d);
	            mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
	            mDrawable.setLevel(1);
	        }
	    }
	}
}
