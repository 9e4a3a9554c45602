package com.zalrebex.lordedex.screens.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;

/**
 * Holds the title row of a list section. The item layout must contain section_name.
 */
public class SectionViewHolder extends RecyclerView.ViewHolder {

    public TextView sectionName;

    public SectionViewHolder(View itemView) {
        super(itemView);
        sectionName = (TextView) itemView.findViewById(R.id.section_name);
    }
}
