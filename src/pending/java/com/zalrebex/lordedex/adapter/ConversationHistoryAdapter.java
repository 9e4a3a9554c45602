package com.zalrebex.lordedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;

import com.zalrebex.lordedex.AppServices;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.holders.ConversationViewHolder;
import com.zalrebex.lordedex.screens.loaders.AvatarLoader;
import com.zalrebex.lordedex.screens.sms.ConversationListFragment;
import com.zalrebex.lordedex.text.HtmlImageGetter;
import com.zalrebex.lordedex.utils.DateFormatter;
import com.zalrebex.lordedex.utils.HtmlTextFormatter;
import com.zalrebex.zangi.core.services.StorageService;
import com.zalrebex.zangi.core.utils.Logger;
import com.zalrebex.zangi.core.utils.NumberUtils;
import com.zalrebex.zangi.core.utils.StringUtils;
import com.zalrebex.zangi.core.model.contact.Profile;
import com.zalrebex.zangi.core.model.contact.ZangiContact;
import com.zalrebex.zangi.core.model.sms.ZangiConversation;
import com.zalrebex.zangi.core.model.sms.ZangiMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationHistoryAdapter extends BaseAdapter {

	public Activity context;
	private List<ZangiConversation> zangiConversations;
	private Resources res;
	private AvatarLoader avatarInitialLoader = null;
	private Drawable defaultAvatar;
	private String zipCode;
	private ConversationListFragment listFragment;

	public ConversationHistoryAdapter(ConversationListFragment listFragment, Context context) {
		// The cast throws ClassCastException unless the given context is an Activity. getView
		// needs it for getLayoutInflater.
		this.context = (Activity) context;
		zangiConversations = new ArrayList<ZangiConversation>();
		res = context.getResources();
		defaultAvatar = res.getDrawable(R.drawable.chat_default_avatar);
		this.listFragment = listFragment;
		avatarInitialLoader = new AvatarLoader(context, R.drawable.chat_default_avatar);
		// Read once here. Background lookups use this zip code to normalize numbers before
		// fetching a profile.
		zipCode = AppServices.getInstance().getConfigurationService().getString("IDENTITY_ZIP_CODE.com.beint.lordedex.core.c.b", "");
	}

	@Override
	public int getCount() {
		return zangiConversations.size();
	}

	@Override
	public Object getItem(int location) {
		return zangiConversations.get(location);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the conversation's hashCode, not from its position.
		return zangiConversations.get(position).hashCode();
	}

	protected StorageService getStorageService() {
		return AppServices.getInstance().getStorageService();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ConversationViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.conversation_history_item, null);
			holder = new ConversationViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ConversationViewHolder) convertView.getTag();
		}

		ZangiConversation conversation = zangiConversations.get(position);
		ZangiMessage zangiMessages = conversation.getZangiMessages();

		holder.date.setText(DateFormatter.formatConversationDate(conversation.getLastUpdateDate(), context));
		String messageText = null;
		// Ordinals map as 0 text, 1 image, 2 video, 3 location, 4 audio, 5 sticker. Any other
		// ordinal leaves lastMessage as it was.
		if (zangiMessages.getMsgTypeOrdinal() == 1) {
			holder.lastMessage.setText(R.string.image_message);
		} else if (zangiMessages.getMsgTypeOrdinal() == 5) {
			holder.lastMessage.setText(R.string.sticker_message);
		} else if (zangiMessages.getMsgTypeOrdinal() == 4) {
			holder.lastMessage.setText(R.string.audio_message);
		} else if (zangiMessages.getMsgTypeOrdinal() == 2) {
			holder.lastMessage.setText(R.string.video_message);
		} else if (zangiMessages.getMsgTypeOrdinal() == 3) {
			holder.lastMessage.setText(R.string.location_message);
		} else if (zangiMessages.getMsgTypeOrdinal() == 0) {
			// Text message: shorten the preview, then render it as HTML
			messageText = zangiMessages.getMsg();
			// Keeps at most 49 characters. A 60-character message shows its first 49 characters
			// followed by "...".
			messageText = messageText.length() > 49 ? messageText.substring(0, 49) + "..." : messageText;
			String text = HtmlTextFormatter.toHtml(messageText);
			holder.lastMessage.setText(text == null ? StringUtils.getEmptyText() : Html.fromHtml(text, new HtmlImageGetter(res, true), null));
		}
		ZangiContact contact = AppServices.getInstance().getContactService().getCachedContact(conversation.getDisplayNumber());
		if (!conversation.isSystemMessage()) {
			if (contact != null) {
				holder.name.setText(contact.getName());
				avatarInitialLoader.loadContactAvatar(contact, holder.avatar, R.drawable.chat_default_avatar);
			} else {
				Profile profile = AppServices.getInstance().getProfileService().getCachedProfile(conversation.getDisplayNumber());
				holder.name.setText(com.zalrebex.zangi.core.services.impl.ContactNameResolver.getDisplayName(profile, conversation.getDisplayNumber()));
				// Look up the contact in the background and refresh the row when done
				new ContactLookupTask(conversation.getDisplayNumber(), holder, position).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, position);
				avatarInitialLoader.loadNumberAvatar(conversation.getDisplayNumber(), holder.avatar, R.drawable.chat_default_avatar);
			}
		} else {
			holder.name.setText(conversation.getDisplayNumber());
			// System conversations get a fixed icon instead of a loaded avatar. The background is
			// cleared first.
			holder.avatar.setBackgroundResource(0);
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.zangi_active);
			holder.avatar.setImageBitmap(image);
		}

		// Queried from storage on every bind. A count of 0 hides the badge.
		int messagesSize = getStorageService().getUnreadMessages(zangiConversations.get(position).getConversationJid()).size();
		String messagesSizeStr = Integer.toString(messagesSize);
        if (messagesSize > 0) {
            holder.unreadCount.setText(messagesSizeStr);
            holder.unreadCount.setVisibility(View.VISIBLE);
        } else {
            holder.unreadCount.setVisibility(View.GONE);
        }
		return convertView;
	}

	/**
	 * Copies the entries into the adapter's own list, so later changes to the caller's list are
	 * not seen here.
	 */
	public void update(List<ZangiConversation> list) {
		zangiConversations.clear();
		zangiConversations.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Rebinding every row makes names be read again from the contact and profile caches.
	 */
	public void updateContactNames() {
		notifyDataSetChanged();
	}

	/**
	 * Tries the contact service first and falls back to fetching a profile. Either result is
	 * cached under the raw display number, which is the key getView uses to read the caches. Any
	 * exception is logged, leaving contact and profile null, and the row is still updated.
	 */
	private class ContactLookupTask extends AsyncTask<Integer, Integer, Integer> {
		private final String number;
		private final ConversationViewHolder holder;
		private final int position;

		private ZangiContact contact = null;
		private Profile profile = null;

		public ContactLookupTask(String number, ConversationViewHolder holder, int position) {
			this.number = number;
			this.holder = holder;
			this.position = position;
		}

		protected Integer loadContact(Integer... id) {
			try {
				ZangiContact zangiContact = AppServices.getInstance().getContactService().findContact(number);
				if (zangiContact != null) {
					contact = zangiContact;
					AppServices.getInstance().getContactService().cacheContact(number, contact);
				} else {
					String normalized = NumberUtils.normalizeNumber(number, zipCode);
					profile = AppServices.getInstance().getProfileService().fetchProfile(normalized);
					AppServices.getInstance().getProfileService().cacheProfile(number, profile);
				}

			} catch (Exception e) {
				Logger.warn("ConversationHistoryAdapter", e.getMessage());
			}
			// Hands the position back unchanged so onPostExecute receives it.
			return id[0];
		}

		@Override
		protected Integer doInBackground(Integer... id) {
			return loadContact(id);
		}

		@Override
		protected void onPostExecute(Integer id) {
			applyResult(id);
		}

		protected void applyResult(Integer id) {
			updateItem(id, contact, profile, holder, number);
		}
	}

	/**
	 * Does nothing while the list is scrolling or when the position is outside the visible
	 * children, because getChildAt then returns null. Exceptions are logged, not thrown.
	 */
	public void updateItem(int position, ZangiContact contact, Profile profile, ConversationViewHolder holder, String number) {
		try {
			// Only touch the row if it is still visible in the list
			if (listFragment != null && !listFragment.isScrolling() && listFragment.getListView().getChildAt(position - listFragment.getListView().getFirstVisiblePosition()) != null) {
				if (contact != null) {
					holder.name.setText(contact.getName());
					// The name fades from 10% to full opacity over 200 ms.
					Animation anim = new AlphaAnimation(0.1F, 1.0F);
					anim.setDuration(200);
					holder.name.setAnimation(anim);
					anim.startNow();
				} else {
					holder.name.setText(com.zalrebex.zangi.core.services.impl.ContactNameResolver.getDisplayName(profile, number));
				}
			}
		} catch (Exception e) {
			Logger.error("ConversationHistoryAdapter", e.getMessage());
		}
	}

	/**
	 * Replaces the first entry and keeps the entries from index 1 on. For example, [A, B, C] with
	 * D becomes [D, B, C]. An empty list becomes [D].
	 */
	public void updateSingleItem(ZangiConversation zangiConversation) {
		List<ZangiConversation> tempList = new ArrayList<ZangiConversation>();
		tempList.add(zangiConversation);
		for (int i = 1; i < zangiConversations.size(); i++) {
			tempList.add(zangiConversations.get(i));
		}
		zangiConversations.clear();
		zangiConversations.addAll(tempList);
		notifyDataSetChanged();
	}
}
