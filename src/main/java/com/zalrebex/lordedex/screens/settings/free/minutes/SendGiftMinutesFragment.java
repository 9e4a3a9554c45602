/*
 * Lets the user pick a contact who is not on the service and send them an SMS invite link that
 * carries an encrypted token. onCreateView embeds a contact list child fragment and wires up a
 * search box. Each change to the search box reruns a contact search and pushes the matches into
 * that list. onResume reloads the list and attaches the row click listener. A tap on a contact
 * either invites its only number directly or asks which number to use. The invite encrypts the
 * current user id together with the chosen E.164 number and hands the resulting link to the SMS
 * app.
 */
package com.zalrebex.lordedex.screens.settings.free.minutes;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.AledtDialogAdapter;
import com.zalrebex.lordedex.extended.EditTextBack;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.contacts.NotLordedexMeContactsListFragment;
import com.zalrebex.lordedex.utils.AESEncryptDecrypt;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.List;

public class SendGiftMinutesFragment extends BaseScreen {

	private static final String TAG = SendGiftMinutesFragment.class.getCanonicalName();
	private NotLordedexMeContactsListFragment mContactsListFragment;
	private RelativeLayout fragContainer;
	private EditTextBack contactSearchInput;
	private List<LordedexMeContact> searchContacts;
	private RelativeLayout deleteSearchBtn;


	public SendGiftMinutesFragment() {
		setScreenId(TAG);
		setScreenType(SCREEN_TYPE.USER_PROMOTIONS);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.send_gift_fragment, container,false);
		fragContainer = (RelativeLayout) root.findViewById(R.id.contact_list_holder);
		contactSearchInput = (EditTextBack) root.findViewById(R.id.contacts_search_et);
		contactSearchInput.addTextChangedListener(searchTextChangedListener);
		deleteSearchBtn = (RelativeLayout) root.findViewById(R.id.delete_search_key_layout);
		deleteSearchBtn.setOnClickListener(searchDeleteOnClickListener);

		// This list starts empty and is replaced by each search result.
		searchContacts = new ArrayList<LordedexMeContact>();
		mContactsListFragment = new NotLordedexMeContactsListFragment();

		// A new child list fragment replaces whatever the container held. commitAllowingStateLoss
		// avoids an exception when state was already saved, but the change is then lost on
		// restore.
		getChildFragmentManager().beginTransaction().replace(fragContainer.getId(), mContactsListFragment).commitAllowingStateLoss();

		return root;
	}

	protected void inviteBySMSPromotions(String number, final String e164Number) {
		// The plaintext is the user id and the E.164 number joined by a comma; for example, user
		// 42 and +15550100 give "42,+15550100".
		String strToEncript = LordedexMeEngineUtils.getCurrentRegisteredUserId() +","+e164Number;
		String keyToEncript = "AES_KEY_16_BYTES";
		// The encryption helper is used through static calls in a fixed order: set the key, then
		// encrypt, then read the result back.
		AESEncryptDecrypt.setKey(keyToEncript);
		AESEncryptDecrypt.encrypt(strToEncript);
		// URL-safe form of the Base64 output
		String encriptString = AESEncryptDecrypt.getEncryptedString();
		// For example, "ab+c/d==" becomes "ab-c_d==", so the token fits in a URL path segment. The
		// "=" padding is left as it is.
		encriptString = encriptString.replace("+", "-");
		encriptString = encriptString.replace("/", "_");
		String inviteUrl = getActivity().getString(R.string.application_link)+"/i/"+encriptString;
		
		Intent sendIntent;
		// From API 19 the intent targets an smsto: URI with the number URI-encoded. It is pinned
		// to the default SMS app when one is set; otherwise any SMS handler may answer.
		if (Build.VERSION.SDK_INT >= 19) {
            String myPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
            sendIntent =  new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number)));
            if (myPackageName != null) {
                sendIntent.setPackage(myPackageName);
            }
        } else {
            // Before API 19 the SMS app is reached through the MMS/SMS content type, with the
            // number passed in the address extra.
            sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setType("vnd.android-dir/mms-sms");
            sendIntent.putExtra("address", number);
        }

		// Both intent forms carry the message text in the sms_body extra.
		sendIntent.putExtra("sms_body", inviteUrl);

		LordedexMeLog.i("SEND GIFT FRAGMENT", "ENCRIPT STRING  === "+encriptString);
		try {
		    // Any failure to launch, such as no app handling the intent, is only logged.
		    startActivity(sendIntent);
		}
		catch(Exception ex) {
			LordedexMeLog.i(TAG, ex.getMessage(), ex);
		}
	}

	private TextWatcher searchTextChangedListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The field's full text is read rather than just the changed part, so the search
			// always uses the whole query.
			String nameTxt = contactSearchInput.getText().toString();
			List<LordedexMeContact> result = getContactService().searchContactsWithNumbers(nameTxt, 2, false);
			searchContacts = result;
			// nameTxt comes from toString and is never null, so only a null search result skips
			// the list update.
			if (searchContacts != null && nameTxt != null) {
				mContactsListFragment.updateList(searchContacts, nameTxt);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private View.OnClickListener searchDeleteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing the text fires onTextChanged, which reruns the search with an empty query
			// and refreshes the list.
			contactSearchInput.setText("");
			hideKeyPad(contactSearchInput);
		}
	};

	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int pos, long id) {
			// The contact is looked up by row position in the child fragment's adapter, so that
			// adapter must still hold the list that was shown when the row was tapped.
			LordedexMeContact c = (LordedexMeContact)mContactsListFragment.mAdapter.getItem(pos);
			final List<LordedexMeNumber> numbers = c.getNumbers();

			// With more than one number, the user picks one in a dialog, and the picked row index
			// is used directly as an index into numbers. Otherwise the first number is used, so
			// the contact must have at least one.
			if(numbers.size()>1){
				AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(getActivity());
				alertDialog.setTitle(R.string.send_message);
				alertDialog.setAdapter(new AledtDialogAdapter(getActivity(), c, AledtDialogAdapter.LOAD_TYPE.ALL), new DialogInterface.OnClickListener() { 

					public void onClick(DialogInterface dialog, int which)
					{
						inviteBySMSPromotions(numbers.get(which).getNumber(),numbers.get(which).getE164Number());

					}

				});
				AlertDialog alert = alertDialog.create();
				alert.show();
			}else{
				inviteBySMSPromotions(numbers.get(0).getNumber(),numbers.get(0).getE164Number());
			}
		}
	};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);		
	}

	@Override
	public void onResume() {
		super.onResume();

		// The list is reloaded on every resume, so contacts that changed while the screen was away
		// show up.
		mContactsListFragment.loadNotLordedexMeContacts();
		mContactsListFragment.getListView().invalidate();


		// The row click listener is attached here, after the child fragment was added in
		// onCreateView, and it is set again on each resume.
		if(mContactsListFragment.getListView() != null) {
			mContactsListFragment.getListView().setOnItemClickListener(listItemClickListener);
		}
	}
}
