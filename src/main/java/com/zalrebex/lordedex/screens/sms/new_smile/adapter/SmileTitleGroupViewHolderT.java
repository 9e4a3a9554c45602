/*
 * Holder for one group title row: getInstance inflates the title layout, the constructor keeps its
 * text view, and bind only sets the text.
 */
package com.zalrebex.lordedex.screens.sms.new_smile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;

public class SmileTitleGroupViewHolderT extends RecyclerView.ViewHolder {
    private TextView smileGroupTitle;

    public static SmileTitleGroupViewHolderT getInstance(ViewGroup parent) {
        // With no parent passed, any layout_ attributes on the XML root are dropped.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.smile_group_title_view, null, false);
        return new SmileTitleGroupViewHolderT(view);
    }

    private SmileTitleGroupViewHolderT(@NonNull View itemView) {
        super(itemView);
        smileGroupTitle = itemView.findViewById(R.id.smile_group_title_name);
    }

    public void bind(String title) {
        this.smileGroupTitle.setText(title);
    }
}
