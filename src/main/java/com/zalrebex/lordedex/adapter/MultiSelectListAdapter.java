/*
 * Shows contacts with checkboxes for picking several at once, writing each checkbox state back
 * into its MultiSelectListItem. Before display, the constructor merges entries that share a
 * contact ext id, folding their favorite-number text into the first entry and removing the rest
 * from the given list. getView binds name, merged numbers, selection and an avatar loaded through
 * AvatarLoader.
 */
package com.zalrebex.lordedex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.AvatarLoader;
import com.zalrebex.lordedex.items.MultiSelectListItem;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;

import java.util.List;

public class MultiSelectListAdapter extends ArrayAdapter<MultiSelectListItem> {

    private List<MultiSelectListItem> list;
    private LayoutInflater inflator;

    public MultiSelectListAdapter(Activity context, List<MultiSelectListItem> listMultiSelect) {
        super(context, R.layout.multi_select_list_item, listMultiSelect);
        killFavoritesDuplicates(listMultiSelect);
        list = listMultiSelect;
        inflator = context.getLayoutInflater();
    }
    /**
     * Works in place on the passed list with a pairwise scan; each later entry with the same
     * contact ext id as entry i is removed after its text is merged into entry i.
     */
    public void killFavoritesDuplicates(List<MultiSelectListItem> listMultiSelect) {
        for (int i = 0; i < listMultiSelect.size(); i++) {
            MultiSelectListItem contact1 = listMultiSelect.get(i);
            for (int j = i+1; j < listMultiSelect.size(); j++) {
                if (contact1.getLordedexMeNumber().getContactExtId() == listMultiSelect.get(j).getLordedexMeNumber().getContactExtId()) {
                    // Merged text grows to at most two numbers plus a marker: "111" with a
                    // duplicate "222" becomes "111, 222", a third duplicate makes it "111, 222,
                    // ...", and any further duplicate is removed without changing the text.
                    if (contact1.getLordedexMeNumber().getNumbersForFavorites().contains(", ...")) {

                    } else if (contact1.getLordedexMeNumber().getNumbersForFavorites().contains(", ")) {
                        String numStr = contact1.getLordedexMeNumber().getNumbersForFavorites();
                        StringBuilder sb = new StringBuilder(numStr);
                        contact1.getLordedexMeNumber().setNumbersForFavorites(sb.toString()+", ...");
                    } else {
                        contact1.getLordedexMeNumber().setNumbersForFavorites(contact1.getLordedexMeNumber().getNumbersForFavorites()+", "+listMultiSelect.get(j).getLordedexMeNumber().getNumbersForFavorites());
                    }
                    listMultiSelect.remove(j);
                    // Removal shifts the next entry into index j, so stepping back keeps it from
                    // being skipped.
                    j--;
                }
            }
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        if (view == null) {
            view = inflator.inflate(R.layout.multi_select_list_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) view.findViewById(R.id.avatar_icon);
            holder.contactName = (TextView)view.findViewById(R.id.contact_name);
            holder.contactNumber = (TextView)view.findViewById(R.id.contact_number);
            holder.chkBox = (CheckBox)view.findViewById(R.id.checkbox);

            holder.chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                    // The tag holds the row's current position, set in every getView, so a
                    // recycled checkbox updates the item it now shows.
                    int pos = (Integer)buttonView.getTag();
                    list.get(pos).setSelected(buttonView.isChecked());

                }
            });
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // Must come before setChecked below, since setChecked can fire the listener, which reads
        // this tag; a stale tag would write the state into the item the row showed before.
        holder.chkBox.setTag(position);
        LordedexMeNumber lordedexMeNumber = list.get(position).getLordedexMeNumber();

        LordedexMeUtils.localeFormatNumber(lordedexMeNumber.getNumber());
        holder.contactName.setText(lordedexMeNumber.getName());
        holder.contactNumber.setText(lordedexMeNumber.getNumbersForFavorites());

        holder.chkBox.setChecked(list.get(position).isSelected());
        AvatarLoader.getInstance().loadAvatar(LordedexMeEngineUtils.validAndGetE164Number(lordedexMeNumber.getE164Number()), holder.avatar, lordedexMeNumber.getName(), lordedexMeNumber.getContactExtId());

        return view;
    }

    static class ViewHolder {
        protected TextView contactName;
        protected TextView contactNumber;
        protected CheckBox chkBox;
        protected ImageView avatar;
    }

}
