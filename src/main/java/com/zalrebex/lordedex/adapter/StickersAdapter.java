/*
 * Lays out sticker groups as list rows. Each entry of fileList is one group of StickerGridItem
 * cells, and each cell is placed at its grid position inside a FrameLayout. In portrait, each row
 * shows its own group. In landscape, each even row shows its group plus the next group shifted
 * four columns right, and each odd row collapses to zero height. Column width is read from
 * configuration into rowWidth before each row is drawn, and cell height is a fixed 40 dp. Tapping
 * a sticker records it as recent and sends it as a chat message through the host activity, which
 * must be a ChatFragmentActivity.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.ChatFragmentActivity;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.lordedex.screens.stikers.StickerGridItem;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.lordedex.screens.utils.StickerLoader;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.model.sticker.RecentStickersItem;
import com.zalrebex.pinngleme.core.services.ILordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.services.LordedexMeStickerService;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StickersAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ArrayList<StickerGridItem>> fileList;
    /**
     * Values above 2000 load sticker images from files on disk; 2000 or less loads them from
     * bundled assets.
     */
    private long bucketId;
    /**
     * Pixel width of one grid column. Both update methods rewrite it on each row bind, and
     * createImageView reads it.
     */
    private int rowWidth;
    StickerLoader stickerLoader;
    ImageLoader stickerMarketLoader;
    private FragmentActivity mActivity;

    public StickersAdapter(Context context, ArrayList<ArrayList<StickerGridItem>> fileList, FragmentActivity activity, long bucketId) {
        mContext = context;
        this.fileList = fileList;
        this.mActivity = activity;
        this.bucketId = bucketId;
        this.stickerLoader = new StickerLoader(context);
        // This loader treats its data argument as a File and decodes the image at that file's
        // path.
        this.stickerMarketLoader = new ImageLoader(context, true) {

            @Override
            protected Bitmap processBitmap(Object data) {
                return BitmapFactory.decodeFile(((File) data).getAbsolutePath());
            }
        };
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public ArrayList<StickerGridItem> getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stiker_list_view_item, parent, false);
            holder = new ViewHolder();
            holder.imageLayout = convertView.findViewById(R.id.sticker_frame_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row still holds the previous row's sticker views, so they are removed before
        // new ones are added.
        holder.imageLayout.removeAllViews();
        Configuration config = mActivity.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateLanscapeListItem(position, holder);
        } else {
            updatePortrateListItem(position, holder);
        }
        return convertView;
    }

    private void updatePortrateListItem(int position, ViewHolder holder) {
        ILordedexMeConfigurationService configurationService = Engine.getInstance().getConfigurationService();
        // Column width comes from a stored int with a default of 0; if the key is absent, every
        // cell gets zero width.
        rowWidth = configurationService.getInt("STICKER_ROW_WIDHT.com.beint.lordedex.core.c.b", 0);
        // A 160 dp row holds four 40 dp cell heights.
        LinearLayout.LayoutParams portraitLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LordedexMeUtils.dpToPx(160));
        holder.imageLayout.setLayoutParams(portraitLayoutParams);
        ArrayList<StickerGridItem> singleGroupItemList = getItem(position);
        for (int i = 0; i < singleGroupItemList.size(); i++) {
            StickerGridItem sticker = singleGroupItemList.get(i);
            ImageView si = (ImageView) createImageView(sticker.getFilePath(), sticker.getPosX(), sticker.getFilewidht(),
                                                       sticker.getPosY(), sticker.getFileHeight() ) ;
            holder.imageLayout.addView(si);
        }
    }

    private void updateLanscapeListItem(int position, ViewHolder holder) {
        ILordedexMeConfigurationService configurationService = Engine.getInstance().getConfigurationService();
        // In landscape, column width is a stored screen height divided by 8; for example, a stored
        // value of 1080 gives 135 px per column.
        rowWidth = configurationService.getInt("SCREEN_REAL_HEIGHTcom.beint.lordedex.core.c.b", 0) / 8;
        // Groups are drawn in pairs: row 0 draws groups 0 and 1, and row 1 is collapsed because
        // its group already appeared in row 0.
        if (position % 2 == 0) {
            holder.imageLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LordedexMeUtils.dpToPx(160)));
            ArrayList<StickerGridItem> singleGroupItemList = getItem(position);
            for (int i = 0; i < singleGroupItemList.size(); i++) {
                StickerGridItem sticker = singleGroupItemList.get(i);
                ImageView si = (ImageView) createImageView(sticker.getFilePath(), sticker.getPosX(), sticker.getFilewidht(),
                                                           sticker.getPosY(), sticker.getFileHeight() ) ;
                holder.imageLayout.addView(si);
            }
            // The last even row has no right neighbour when the count is odd; with 5 groups, row 4
            // shows group 4 alone.
            ArrayList<StickerGridItem> singleGroupItemListRight = position + 1 < getCount() ? getItem(position + 1) : new ArrayList<StickerGridItem>();
            for (int i = 0; i < singleGroupItemListRight.size(); i++) {
                StickerGridItem sticker = singleGroupItemListRight.get(i);
                // The right-hand group is shifted four columns to the right so it sits beside the
                // left-hand group.
                ImageView si = (ImageView) createImageView(sticker.getFilePath(), sticker.getPosX() + 4, sticker.getFilewidht(),
                                                           sticker.getPosY(), sticker.getFileHeight() );
                holder.imageLayout.addView(si);
            }
        } else {
            // Zero height hides the odd row while keeping its position in the list.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            holder.imageLayout.setLayoutParams(param);
        }
    }

    private View createImageView(final String filePath, int posX, int width, int posY, int hight ) {
        ImageView si = new ImageView(mContext);
    
        // Grid units are converted to pixels: width 2 with rowWidth 135 gives 270 px, and hight 1
        // gives 40 dp.
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(width * rowWidth, hight * LordedexMeUtils.dpToPx(40));
        si.setY(posY * LordedexMeUtils.dpToPx(40));
        si.setX(posX * rowWidth);
        si.setLayoutParams(parms);
        final File imgFile = new File(filePath);
        if (bucketId > 2000) {
            // If the file is missing, the ImageView stays empty but is still added and still
            // responds to taps.
            if (imgFile.exists()) {
                Glide.with(mContext)
                        .load(Uri.fromFile(imgFile))
                        .into(si);
    
            }
        } else {
            // The asset path is the density folder name, then filePath, then a .png extension.
            String fileURL = LordedexMeFileUtils.getAssetsDensityName(mContext) + "/" + filePath.toString() + ".png";
            InputStream ims = null;
            try {
                final LordedexMeApplication cont = LordedexMeApplication.getInstance();
                ims = cont.getAssets().open(fileURL);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            // The stream is closed after decoding, whether or not the decode produced a bitmap.
            if (ims != null) {
                try {
                    ims.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            Glide.with(mContext)
                    .load(bitmap)
                    .into(si);
        }
    
        si.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecentStickersItem item = new RecentStickersItem();
                if (bucketId > 2000) {
                    item.setImageFile(imgFile);
                    item.setFileName(imgFile.getName());
                    item.setIsMarketSticker(true);
                } else {
                    item.setFileName(filePath);
                    item.setIsMarketSticker(false);
                }
                // The recent-stickers list is updated only when a file name was set. The message
                // is then sent in either case through mActivity's chat fragment, naming the
                // sticker looked up from filePath; the cast means a host that is not a
                // ChatFragmentActivity throws ClassCastException.
                if (item.getFileName() != null) {
                    getLordedexMeStickerService().addRecentStickerListItem(item, true);
                }
                ((ChatFragmentActivity) StickersAdapter.this.mActivity).getChatFragment()
                        .sendMessageFromChatScreen(ScreenChat.STICKER_MESSAGE, null, "", 0, "", getLordedexMeStickerService().getStickerDataFromInfo(filePath).getStickName(false), 0.0, 0.0);
            }
        });
    
        return si;
    }

    /**
     * Fetches the sticker service from the Engine singleton on each call instead of caching it.
     */
    protected static LordedexMeStickerService getLordedexMeStickerService() {
        LordedexMeEngine e = Engine.getInstance();
        LordedexMeStickerService stickerService = e.getLordedexMeStickerService();
        return stickerService;
    }

    private class ViewHolder {
        public FrameLayout imageLayout;
    }

    /**
     * With a single row layout, every recycled view carries the ViewHolder tag that getView reads
     * back.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
