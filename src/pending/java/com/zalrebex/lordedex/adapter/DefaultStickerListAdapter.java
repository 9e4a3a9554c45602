/*
 * Fills a list with sticker rows by placing one ImageView per StickerItem at absolute x/y offsets
 * inside a FrameLayout. The offsets come from each item's column, row and width and height spans.
 * getView reuses a holder, empties the frame, then fills it according to the current orientation.
 * In portrait each position draws one row; in landscape even positions draw their own row and the
 * next one side by side, and odd positions collapse. A tap on a sticker sends it through the
 * messaging service and through the host ChatHostActivity's chat fragment.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrebex.lordedex.AppServices;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.DisplayUtils;
import com.zalrebex.lordedex.screens.ChatHostActivity;
import com.zalrebex.lordedex.screens.loaders.StickerImageLoader;
import com.zalrebex.zangi.core.model.sticker.StickerItem;
import com.zalrebex.zangi.core.model.sticker.StickerMessage;

import java.util.ArrayList;

public class DefaultStickerListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ArrayList<StickerItem>> fileList;
    private FragmentActivity mActivity;
    StickerImageLoader stickerLoader;
    /**
     * Pixel width of one grid column, overwritten by each update method before createImageView
     * uses it, so image placement depends on that order.
     */
    private int rowWidth;

    public DefaultStickerListAdapter(Context context, ArrayList<ArrayList<StickerItem>> fileList, FragmentActivity activity) {
        this.mContext = context;
        this.fileList = fileList;
        this.mActivity = activity;
        this.stickerLoader = new StickerImageLoader(mContext);

    }

    /**
     * Turns grid units into pixels: x = rowWidth*x, y = 40dp*y, size rowWidth*width by
     * 40dp*height; e.g. rowWidth 90, column 2, width 2 gives x 180 and width 180.
     */
    private View createImageView(final String imageName, int x, int width, int y, int height) {
        ImageView imageView = new ImageView(mContext);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(rowWidth * width, DisplayUtils.dpToPx(40) * height);

        imageView.setY(DisplayUtils.dpToPx(40) * y);
        imageView.setX(rowWidth * x);
        imageView.setLayoutParams(p);
        stickerLoader.loadSticker(imageName, imageView, 0);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                StickerMessage zangiStickerMessage = new StickerMessage();
                zangiStickerMessage.setStickerName(imageName);
                zangiStickerMessage.setIncoming(false);
                // Sends the sticker through the messaging service first, then casts mActivity to
                // ChatHostActivity to pass the same sticker name to its chat fragment; any other
                // activity type makes the cast throw.
                AppServices.getInstance().getMessagingService().sendMessage(zangiStickerMessage, false);
                ((ChatHostActivity) mActivity).getChatFragment().sendMessage(3, null, "", 0, "", imageName, 0.0, 0.0);

            }
        });
        return imageView;
    }

    private void updateLanscapeListItem(int position, StickerRowHolder holder) {

        // Column width is the integer stored under this key divided by 8, e.g. 1080 gives 135 px;
        // a missing value gives 0, so every sticker is zero-wide.
        rowWidth = AppServices.getInstance().getConfigurationService().getInt("SCREEN_REAL_HEIGHTcom.beint.lordedex.core.c.b", 0) / 8;

        // In landscape an even row shows itself and the next row side by side; odd rows are collapsed
        if (position % 2 == 0) {

            // 160dp holds four 40dp row units, the vertical grid used by createImageView.
            holder.frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPx(160)));

            for (int k = 0; k < fileList.get(position).size(); k++) {
                holder.frame.addView(createImageView(fileList.get(position).get(k).getFileName(),
                        fileList.get(position).get(k).getColumn(),
                        fileList.get(position).get(k).getWidth(),
                        fileList.get(position).get(k).getRow(),
                        fileList.get(position).get(k).getHeight()));
            }

            // An even position draws its following row too, when one exists; the last row may stand alone.
            for (int k = 0; position + 1 < fileList.size() && k < fileList.get(position + 1).size(); k++) {
                // Adding 4 starts the second row four columns to the right, e.g. its column 1
                // lands at x = 5*rowWidth, beside the first row's cells.
                holder.frame.addView(createImageView(fileList.get(position + 1).get(k).getFileName(),
                        fileList.get(position + 1).get(k).getColumn() + 4,
                        fileList.get(position + 1).get(k).getWidth(),
                        fileList.get(position + 1).get(k).getRow(),
                        fileList.get(position + 1).get(k).getHeight()));
            }
        } else {
            // Zero height hides this position, since the preceding even position already drew its
            // stickers; the frame stays empty.
            holder.frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        }

    }

    private void updatePortrateListItem(int position, StickerRowHolder holder) {

        // Portrait uses the stored value directly as the column width, with 0 when nothing is
        // stored.
        rowWidth = AppServices.getInstance().getConfigurationService().getInt("STICKER_ROW_WIDHT.com.beint.lordedex.core.c.b", 0);

        holder.frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(160)));

        for (int k = 0; k < fileList.get(position).size(); k++) {
            holder.frame.addView(createImageView(fileList.get(position).get(k).getFileName(),
                    fileList.get(position).get(k).getColumn(),
                    fileList.get(position).get(k).getWidth(),
                    fileList.get(position).get(k).getRow(),
                    fileList.get(position).get(k).getHeight()));
        }
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return this.fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mContext);

        StickerRowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.def_sticker_item, parent, false);
            holder = new StickerRowHolder();

            holder.frame = (FrameLayout) convertView.findViewById(R.id.def_sticker_frame_layout);
            convertView.setTag(holder);

        } else {
            holder = (StickerRowHolder) convertView.getTag();
        }

        // Recycled frames still hold the previous row's stickers, so they must be cleared or old
        // and new images would stack.
        holder.frame.removeAllViews();

        // Orientation is read on every call, so rows rebuilt after a rotation switch layout
        // without recreating the adapter.
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateLanscapeListItem(position, holder);
        } else {
            updatePortrateListItem(position, holder);
        }
        holder.frame.invalidate();
        return (convertView);

    }

    private class StickerRowHolder {
        public FrameLayout frame;
    }
}
