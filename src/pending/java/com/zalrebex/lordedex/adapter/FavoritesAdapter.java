/*
 * Backs a list of favorite numbers and binds each row to the owning FavoritesListFragment.
 * setItems swaps in a new list (null becomes empty) and refreshes. getView then builds or reuses a
 * row with a holder before fillFavoriteView binds name, number and avatar for that position. The
 * shown name comes from the stored contact found by the favorite's ext id when one exists,
 * otherwise from the favorite itself. Each row's call button opens the one CallBottomSheetFragment
 * made in the constructor; a tap calls onFavoriteClick and a long press onFavoriteLongClick.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.AppServices;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.favorites.FavoritesListFragment;
import com.zalrebex.lordedex.screens.loaders.AvatarLoader;
import com.zalrebex.zangi.core.utils.AvatarUtils;
import com.zalrebex.zangi.core.model.contact.ZangiContact;
import com.zalrebex.zangi.core.model.contact.ZangiFavoriteNumber;

import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends BaseAdapter {
    /**
     * Used as the fragment tag when the call bottom sheet is shown.
     */
    private final String TAG = FavoritesAdapter.class.getCanonicalName();

    private LayoutInflater mInflater;
    private CallBottomSheetFragment bottomSheetDialogFragment;
    /**
     * setItems stores the passed list reference itself rather than copying its entries.
     */
    List<ZangiFavoriteNumber> favoriteContactsList = new ArrayList<>();
    private FavoritesListFragment favoritesListFragment;
    private AvatarLoader avatarInitialLoader = null;

    public FavoritesAdapter(RelativeLayout relativeLayout, View dialog, ProgressBar progressBar, Context context, FavoritesListFragment favoritesListFragment) {
        mInflater = LayoutInflater.from(context);
        this.favoritesListFragment = favoritesListFragment;
        avatarInitialLoader = new AvatarLoader(context, R.drawable.chat_default_avatar);
        // One bottom sheet is created here and shared by all rows; each call-button tap resets its
        // contact before showing it.
        bottomSheetDialogFragment = CallBottomSheetFragment.newInstance(relativeLayout, dialog, progressBar, this.favoritesListFragment);
    }

    private View buildFavoriteView(int position, ZangiFavoriteNumber zangiContact,
                                   FavoriteViewHolder holder) {
        // Inflated with a null parent; the four child views are cached in the holder so recycled
        // rows skip the lookups.
        View newView = mInflater.inflate(R.layout.favorite_contact_tab_adapter_item, null);
        holder.nameView = (TextView) newView.findViewById(R.id.favorite_contact_name);
        holder.numberView = (TextView) newView.findViewById(R.id.favorite_contact_number);
        holder.avatarView = (ImageView) newView.findViewById(R.id.avatar_image);
        holder.callButton = (RelativeLayout) newView.findViewById(R.id.call_btn);
        return newView;
    }

    private void fillFavoriteView(View view, ZangiFavoriteNumber contact, FavoriteViewHolder holder, final int position) {

        // The favorite is taken from the list by position, so the bound data always matches the
        // adapter's current list.
        final ZangiFavoriteNumber favorite = favoriteContactsList.get(position);

        String name = favorite.getContactName();
        String number = favorite.getNumber();

        ZangiContact zangiContact = AppServices.getInstance().getStorageService().getContactByExtId(favorite.getContactExtId());

        // Resetting to the default first stops a recycled row from showing the previous contact's
        // avatar while loading or when no contact matches.
        holder.avatarView.setImageResource(R.drawable.chat_default_avatar);
        if (zangiContact != null) {
            AvatarUtils.updateAvatar(zangiContact, AvatarUtils.createAvatarInfo(zangiContact), zangiContact.getPpUriSuffix());
            // A matching stored contact's name overrides the favorite's saved name.
            name = zangiContact.getName();
            if (zangiContact.getExtId() != null) {
                // The avatar is loaded only when the found contact has an ext id; otherwise the
                // default image stays.
                avatarInitialLoader.loadAvatarByExtId(favorite.getContactExtId(), holder.avatarView, R.drawable.chat_default_avatar);
            }
        }

        holder.nameView.setText(name);
        holder.numberView.setText(number);

        // A final copy is needed so the click listener can capture the name chosen above.
        final String name1 = name;
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialogFragment.setContact(favorite.getNumber(), name1);
                // Shown through the fragment's activity, so the fragment must be attached when the
                // button is tapped.
                bottomSheetDialogFragment.show(favoritesListFragment.getActivity().getSupportFragmentManager(), TAG);
            }
        });

        // Listeners are reset on every bind so a recycled row acts on its current favorite, not
        // the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoritesListFragment.onFavoriteClick(favorite.getNumber());
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               favoritesListFragment.onFavoriteLongClick(favorite);
               // Returning true consumes the long press, so the row's click listener does not
               // also run on release.
               return true;
            }
        });
    }

    private View getFavoriteView(int position, View convertView, ZangiFavoriteNumber contect, ViewGroup parent) {
        FavoriteViewHolder holder;
        if (convertView == null) {
            holder = new FavoriteViewHolder();
            convertView = buildFavoriteView(position, contect, holder);
            convertView.setTag(holder);
        } else {
            holder = (FavoriteViewHolder) convertView.getTag();
        }
        fillFavoriteView(convertView, contect, holder, position);
        return convertView;
    }

    /**
     * Returns the favorite entry at the position, which getView passes on as the row's data.
     */
    private ZangiFavoriteNumber getName(int position) {
        return favoriteContactsList.get(position);
    }

    @Override
	public int getCount() {
		return favoriteContactsList.size();
	}

	public Object getItem(int arg0) {
		return favoriteContactsList.get(arg0);
	}

	public long getItemId(int arg0) {
		// The position itself serves as the row id.
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return getFavoriteView(position, convertView, getName(position), parent);
	}


    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
    }

    public void setItems(List<ZangiFavoriteNumber> items) {
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        if (items == null) {
            favoriteContactsList = new ArrayList<>();
        } else {
            favoriteContactsList = items;
        }
        notifyDataSetChanged();
    }

    private class FavoriteViewHolder {
        public TextView nameView;
        public TextView numberView;
        public ImageView avatarView;
        public RelativeLayout callButton;
    }

}
