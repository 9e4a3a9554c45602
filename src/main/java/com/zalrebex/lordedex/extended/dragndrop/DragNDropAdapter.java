/*
 * Binds a list of Bucket objects to ListView rows, showing each bucket's icon and a title in the
 * current language, and lets the user reorder, hide or show, and delete buckets. Rows whose key is
 * above 2000 take their icon from a downloaded file and their title from JSON keyed by language;
 * other rows use a built-in drawable and the default title string. A row's delete button opens a
 * chooser dialog. Its first item toggles visibility and saves the bucket through the sticker
 * service. Its second item appears only for keys above 2000 and opens a confirmation that deletes
 * the bucket from the service and from the list. onDrop and onRemove change the list in place, so
 * the caller must redraw afterward.
 */
package com.zalrebex.lordedex.extended.dragndrop;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.pinngleme.core.model.sticker.Bucket;
import com.zalrebex.pinngleme.core.model.stickers.StickerName;
import com.zalrebex.pinngleme.core.services.LordedexMeStickerService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStickerServiceImpl;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.List;
import java.util.Locale;

public final class DragNDropAdapter extends BaseAdapter implements RemoveListener, DropListener {

    private final static String TAG = DragNDropAdapter.class.getSimpleName();
	/**
	 * The same list object the caller passed in, so removals and moves made here are seen by the
	 * caller.
	 */
	private List<Bucket> bucketsList;
	private LayoutInflater mInflater;
	/**
	 * Read once at construction, so a locale change takes effect only when a new adapter is built.
	 */
	private String languageCode;
	/**
	 * One mapper, reused for every title parse during binding.
	 */
	private ObjectMapper mapper;
	private Context mContext;

    public DragNDropAdapter(Context context, List<Bucket> bucketsList) {
		mContext = context;
		this.bucketsList = bucketsList;
		mInflater = LayoutInflater.from(context);
		languageCode = Locale.getDefault().getLanguage();
		mapper = new ObjectMapper();
	}

	public int getCount() {
		return bucketsList.size();
	}

	public Bucket getItem(int position) {
		return bucketsList.get(position);
	}

	/**
	 * The id is the position, so ids shift whenever rows are moved or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Row views are created and their children cached in a ViewHolder only when no recycled
		// view is offered; a recycled view already carries its holder as its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dragitem, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.group_name);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.avatar_image);
            holder.deleteButton = (Button) convertView.findViewById(R.id.delete_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        // buckets with keys up to 2000 use the built-in default icon and title
        long bucketKey = bucketsList.get(position).getKey();
        if (bucketKey > 2000L) {
            // The service builds the icon path from the key as a string; for example, key 2501 is
            // passed as "2501".
            File bucketIconName = new File(getLordedexMeStickerService().getDownloadedBucketIconPath(bucketKey + ""));
            if (bucketIconName.exists()) {
                String uri = bucketIconName.getAbsolutePath();
                Bitmap bitmap = BitmapFactory.decodeFile(uri);
                holder.iconImage.setImageBitmap(bitmap);
            } else {
                // Clears any icon left over from the bucket this recycled row showed before.
                holder.iconImage.setImageDrawable(null);
            }
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.def_sticker_indikator_image);
            holder.iconImage.setImageBitmap(bitmap);
        }

        // A final copy lets the anonymous click listener capture the holder.
        final ViewHolder finalHolder = holder;
        // The listener is set again on every bind, so a recycled row's button acts on its current
        // position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the text shown in the row, so the dialog title matches it, or is blank if
                // title parsing failed.
                showSuggestionDeleteMessage(bucketsList.get(position), finalHolder.text.getText().toString(), position);
            }
        });

        // For keys above 2000 the title is a JSON document that maps language codes to names.
        String jsonStr = bucketsList.get(position).getTitle();
        TypeReference<StickerName> typeReference = new TypeReference<StickerName>() {
        };
        try {
            if (bucketKey > 2000L) {
                StickerName bucketName = mapper.readValue(jsonStr, typeReference);
                // Looks up the device language, for example "de", and falls back to the "default"
                // entry; if neither exists, the row gets null text.
                String currentLanguageName = bucketName.getLocaleMap().get(languageCode);
                if (currentLanguageName == null) {
                    currentLanguageName = bucketName.getLocaleMap().get("default");
                }
                holder.text.setText(currentLanguageName);
            } else {
                holder.text.setText(R.string.default_title);
            }
        } catch (Exception ex) {
            holder.text.setText("");
            LordedexMeLog.e(TAG, ex.getMessage());
        }

		return convertView;
	}

    private void showSuggestionDeleteMessage(final Bucket mBucket, final String bucketName, final int itemPosition) {
        AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(mContext);
        LayoutInflater inflater =  LayoutInflater.from(LordedexMeMainApplication.getContext());
        View layout = inflater.inflate(R.layout.title_bar, null);
        TextView textView = (TextView)layout.findViewById(R.id.title_id);
        textView.setText(bucketName);
        alertDialog.setCancelable(true);
        alertDialog.setCustomTitle(layout);
        // Option 0 is always hide or show, depending on the current flag. Option 1, delete, is
        // offered only for keys above 2000, so built-in buckets can only be hidden or shown from
        // here.
        CharSequence[] rinlist = {};
        if (mBucket.getKey() > 2000) {
            rinlist = mBucket.isShow() ? new CharSequence[]{mContext.getResources().getString(R.string.hide_title), mContext.getResources().getString(R.string.delete)} :
                    new CharSequence[]{mContext.getResources().getString(R.string.show_title), mContext.getResources().getString(R.string.delete)};
        } else {
            rinlist = mBucket.isShow() ? new CharSequence[]{mContext.getResources().getString(R.string.hide_title)} :
                    new CharSequence[]{mContext.getResources().getString(R.string.show_title)};
        }
        final CharSequence[] finalRinlist = rinlist;
        alertDialog.setItems(finalRinlist,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped option in finalRinlist, so 1 can only occur
                // when delete was offered.
                switch (which) {
                    case 0: {
                        if (mBucket.isShow()) {
                            mBucket.setShow(false);
                        } else {
                            mBucket.setShow(true);
                        }

                        // The toggled flag is saved at once, without waiting for the screen to
                        // close.
                        getLordedexMeStickerService().saveBucketWithAllData(mBucket);
                    }
                    break;
                    case 1:
                        deleteStickerDialog(mBucket, itemPosition);
                        break;
                }
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
        // Records this dialog in AlertDialogUtils as the current one.
        AlertDialogUtils.setCurrentDialog(alert);

    }

    @Override
    public void onRemove(int which) {
        // Positions outside the list are ignored.
        if (which < 0 || which >= bucketsList.size()) return;

        bucketsList.remove(which);
    }

    /**
     * The confirmation cannot be dismissed by back or outside taps; only its two buttons close it.
     */
    private void deleteStickerDialog(final Bucket mBucket, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.delete_sticker);
        builder.setMessage(R.string.delete_sticker_message)
                .setCancelable(false)
                .setPositiveButton(R.string.delete,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                // The bucket is deleted from the service first, then removed from
                                // the list at the position captured when the dialog was built.
                                getLordedexMeStickerService().deleteBucketByBucketID(mBucket.getKey());
                                bucketsList.remove(position);

                                // Sets a static flag on the service class to record that a sticker
                                // bucket was deleted.
                                LordedexMeStickerServiceImpl.IS_DELETE_STICKER = true;
                                // The adapter refreshes its own views here, unlike onDrop and
                                // onRemove, which rely on the caller.
                                notifyDataSetChanged();
                            }
                        }
                )
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.cancel();
                            }
                        }
                );
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onDrop(int from, int to) {
        // Moves the item by removing it and inserting it at to. With [A,B,C], from 0 and to 2:
        // removing gives [B,C], and inserting at 2 gives [B,C,A]. A target at or past the size is
        // ignored.
        if (to < bucketsList.size()) {
            Bucket item = bucketsList.get(from);

            bucketsList.remove(from);
            bucketsList.add(to, item);
        }
    }

    /**
     * Fetched from the Engine singleton on each call; it is protected, so a subclass can supply
     * another service.
     */
    protected LordedexMeStickerService getLordedexMeStickerService() {
        return Engine.getInstance().getLordedexMeStickerService();
    }

    /**
     * Caches a row's child views so getView does not look them up again on each bind.
     */
    static class ViewHolder {
		TextView text;
		ImageView moveImage;
        ImageView iconImage;
        Button deleteButton;
	}
}
