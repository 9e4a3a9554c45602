/*
 * Feeds a list view with rows about recent calls, one row per LordedexMeRecent, each showing a
 * start time, a duration, a status text and a status icon. Callers pass a new list to update,
 * which may resize the list view when the list holds three or fewer entries and then redraws.
 * getView builds or recycles a row, caches its views in a ViewHolder, and formats each value
 * through the CallStatusHelper methods.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.CallStatusHelper;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentStatus;

import java.util.ArrayList;
import java.util.List;

public class RecentInfoAdapter extends BaseAdapter implements CallStatusHelper {

    /**
     * The list view given to the constructor; update resizes it for short lists.
     */
    private ListView listView;
    private List<LordedexMeRecent> lordedexMeRecentList = new ArrayList<LordedexMeRecent>();
    private final LayoutInflater inflater;
    private Context mContext;

    public RecentInfoAdapter(Context context, ListView listview) {
        this.listView = listview;
        inflater = LayoutInflater.from(context);
        mContext = context;
    }


    @Override
    public int getCount() {
        return lordedexMeRecentList.size();
    }

    @Override
    public Object getItem(int position) {
        return lordedexMeRecentList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position reports false, so no row can be selected or clicked and the list is for
     * display only.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes show up
     * on the next redraw.
     */
    public void update(List<LordedexMeRecent> param) {
        lordedexMeRecentList = param;
        if (lordedexMeRecentList != null) {
            // Resizing happens only when there are three entries or fewer; a null list skips this
            // step and longer lists keep their current height. The redraw runs after any resizing
            // in every case.
            if (lordedexMeRecentList.size() <= 3) {
                UIUtils.setListViewHeightBasedOnChildren(listView);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout once and caches its four views; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recent_info_list_item, parent, false);
            holder = new ViewHolder();
            holder.recent_time_info = (TextView) convertView
                    .findViewById(R.id.recent_time_info);
            holder.recent_duration_info = (TextView) convertView
                    .findViewById(R.id.recent_duration_info);
            holder.recent_status_info = (TextView) convertView
                    .findViewById(R.id.recent_status_info);
            holder.statusIcon = (ImageView) convertView
                    .findViewById(R.id.statusIcon);
            convertView.setTag(holder);
        } else {
            holder = ((ViewHolder) convertView.getTag());
        }

        LordedexMeRecent recent = lordedexMeRecentList.get(position);
        LordedexMeRecentStatus type = recent.getStatus();
        String dur = "";
        // An end time of 0 leaves the duration text empty. Otherwise the span endTime - startTime
        // is formatted, e.g. a start of 1000 and an end of 61000 pass 60000 to getCallDuration.
        if (recent.getEndTime() != 0) {
            long durationMukul = (recent.getEndTime() - recent.getStartTime());
            dur = getCallDuration(convertView.getContext(), durationMukul);
        }
        // Each field is set on every bind because a recycled row still shows the previous entry's
        // values.
        holder.recent_time_info.setText(getTimeForRecentInfo(recent.getStartTime(),mContext));
        holder.recent_duration_info.setText(dur);
        holder.recent_status_info.setText(getStatusText(type));
        holder.statusIcon.setImageResource(getStatusImage(type));
        return convertView;
    }

    private class ViewHolder {
        private TextView recent_time_info;
        private TextView recent_duration_info;
        private TextView recent_status_info;
        private ImageView statusIcon;
    }
}
