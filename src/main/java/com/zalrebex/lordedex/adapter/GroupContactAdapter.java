/*
 * Lists contacts for the group screen and keeps its own contact list for this. update takes a new
 * collection, and optionally a search key, and refreshes. getView builds each row: it sizes the
 * avatar once per inflated row, then loads the avatar, toggles the badge and highlights the key in
 * the name. The flinging flag is only stored and reported here, and it is cleared whenever update
 * is called with a search key.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.AvatarLoader;
import com.zalrebex.lordedex.screens.contacts.ContactsListFragment;
import com.zalrebex.lordedex.screens.utils.GroupChatViewHolder;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Contact rows for the group layout: avatar, a badge for LordedexMe users, and the name with the
 * current search key highlighted.
 */
public class GroupContactAdapter extends ContactsAdapter {

	private static final String TAG = GroupContactAdapter.class.getCanonicalName();
	private List<LordedexMeContact> contacts = new ArrayList<LordedexMeContact>();
	private final Context context;
	private Resources res;

	private final LayoutInflater mInflater;
	private ContactsListFragment listFragment;
	private boolean flingingScroll;
	private String searchKey;

	public GroupContactAdapter(ContactsListFragment listFragment, Context context) {
		super(listFragment, context);
		this.context = context;
		this.mInflater = LayoutInflater.from(this.context);
		this.listFragment = listFragment;
        res = context.getResources();
	}

	/**
	 * Clears the fling flag and stores the key before delegating, so the refresh that follows
	 * highlights with the new key.
	 */
	public void update(Collection<LordedexMeContact> newContacts, String searchKey) {
		flingingScroll = false;
		this.searchKey = searchKey; 
		update(newContacts);
	}

	/**
	 * A null collection is ignored and the current rows stay. A List is kept by reference, so
	 * later changes to it show after the next refresh; any other collection is copied into a new
	 * ArrayList in its iteration order.
	 */
	public void update(Collection<LordedexMeContact> newContacts) {
		if (newContacts == null) {
			return;
		}
		if (newContacts instanceof List<?>) {
			contacts = (List<LordedexMeContact>) newContacts;
		} else {
			List<LordedexMeContact> newItems = new ArrayList<LordedexMeContact>(newContacts.size());
			newItems.addAll(newContacts);

			contacts = newItems;
		}
		notifyDataSetChanged();
	}

	@Override
	public boolean isFlingingScroll() {
		return flingingScroll;
	}

	@Override
	public void setFlingingScroll(boolean flingingScroll) {
		this.flingingScroll = flingingScroll;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemPosition(Long contactId) {
		for (int i = 0; i < contacts.size(); i++) {
			LordedexMeContact contact = contacts.get(i);
			if (contact.getExtId().equals(contactId)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LordedexMeContact contact = (LordedexMeContact) getItem(position);
		// A recycled row with no holder tag is treated like a missing row and inflated anew.
		GroupChatViewHolder holder = convertView != null ? (GroupChatViewHolder) convertView
				.getTag() : null;
		if (holder == null) {
			convertView = mInflater.inflate(R.layout.group_list_item, null);
			holder = new GroupChatViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.contact_name);
			holder.icon = (TextView) convertView.findViewById(R.id.pinngleme_icon);
			holder.avatarIcon = (ImageView) convertView.findViewById(R.id.avatar_icon);
			
			 // Decoding with a target density of 160 gives the default avatar's size at the
			 // baseline density, which is its size in dp; applyDimension then converts that to
			 // device pixels.
			 BitmapFactory.Options dimensions = new BitmapFactory.Options();
	            dimensions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
	            Bitmap mIcon11 = BitmapFactory.decodeResource(res,
	                    R.drawable.chat_default_avatar, dimensions);
	            
	            int width = mIcon11.getWidth();
	            int height = mIcon11.getHeight();

	            float newWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
	                    res.getDisplayMetrics());
	            
	            float newHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
	                    res.getDisplayMetrics());
	            
	            
	            
	            // The cast binds before the arithmetic, so the pixel size is truncated first and
	            // then scaled by 1.5 with integer division. For example, 40 dp at density 3.0
	            // gives 120 px and a 180 px box, while 121.5 px becomes 121 and then 181.
	            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)newWidth*3/2, (int)newHeight*3/2);
	            
	            
	            holder.avatarIcon.setLayoutParams(params);
			convertView.setTag(holder);
		}

		// Runs on every bind so a recycled row shows this contact's avatar; the number is
		// normalised to E.164 and passed along with the name and the external id.
		AvatarLoader.getInstance().loadAvatar(LordedexMeEngineUtils.validAndGetE164Number(contact.getAnyNumber()), holder.avatarIcon, contact.getName(), contact.getExtId());

		if (contact.isLordedexMe()) {
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		// The spannable buffer lets the helper mark the search key inside the name; searchKey
		// stays null until update with a key or setSearchKey sets it.
		LordedexMeUtils.highlightText(holder.name, contact.getName(), searchKey, TextView.BufferType.SPANNABLE);
		return convertView;
	}

	/**
	 * Changes only the stored key; rows pick it up on their next bind.
	 */
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}
}
