/*
 * Fills a list dialog with language names, showing a check icon beside each entry whose
 * isActiveLanguage is true. Rows reuse recycled views through a ViewHolder stored as the view's
 * tag.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.MultiLanguageListItem;

import java.util.ArrayList;
import java.util.List;

public class LanguageAlertListAdapter extends BaseAdapter{

    /**
     * Replaced by the constructor's list, so the adapter reads the caller's list directly and its
     * count follows that list's size.
     */
    List<MultiLanguageListItem> languagesList = new ArrayList<MultiLanguageListItem>();
    Context context;
    /**
     * Kept as a field but reassigned at the start of every getView, so it only holds the holder of
     * the row last bound.
     */
    ViewHolder holder;

    public LanguageAlertListAdapter(List<MultiLanguageListItem> listLanguage, Context context) {
        this.languagesList = listLanguage;
        this.context = context;
    }

    @Override
    public int getCount() {
        return languagesList.size();
    }

    @Override
    public Object getItem(int position) {
        return languagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = inflater.inflate(R.layout.language_alert_item, null);
            holder = new ViewHolder();
            holder.checkIcon = (ImageView)view.findViewById(R.id.selected_icon);
            holder.language = (TextView)view.findViewById(R.id.language);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.language.setText(languagesList.get(position).getLanguageName());
        // Both branches set visibility because a recycled row may still show the icon from an
        // earlier language.
        if (languagesList.get(position).isActiveLanguage()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder{

        ImageView checkIcon;
        TextView language;
    }
}
