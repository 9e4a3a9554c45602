/*
 * Bottom sheet that lists the rows of a caller-supplied BaseAdapter under an optional title and
 * passes the tapped row position to a MyOnItemClickListner. Callers set the adapter, title, title
 * flag and listener before the view is built, because onCreateView reads those fields once. Of
 * these setters, only setHasTitle also reaches an already built view, by toggling the title and
 * divider visibility.
 */
package com.zalrebex.lordedex.screens.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.interfaces.MyOnItemClickListner;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class NumbersBottomSheet extends BottomSheetDialogFragment {
    private TextView mTitleView;
    private View mDividerLine;
    private String title;
    private MyOnItemClickListner onClickListener;
    private BaseAdapter adapter;
    /**
     * Defaults to false, so the title and divider stay hidden unless setHasTitle(true) is called.
     */
    private boolean hasTitle;

    public void setOnItemClickListener(MyOnItemClickListner clickListener) {
        this.onClickListener = clickListener;
    }

    public MyOnItemClickListner getOnItemClickListener() {
        return this.onClickListener;
    }

    public void	setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void setTitle(String t) {
        this.title = t;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.bottom_sheet_layout, container, false);
        mTitleView = (TextView) contentView.findViewById(R.id.contact_name);
        mDividerLine = contentView.findViewById(R.id.divider_line);
        mTitleView.setText(title);
        // Applies a flag that may have been stored before the views existed; an earlier
        // setHasTitle call could only record it because mTitleView was still null then.
        setTitleVisibility(hasTitle);
        ListView menuList = (ListView) contentView.findViewById(R.id.call_type_list);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sheet is dismissed before the listener runs; the listener gets the row index
                // within the adapter.
                dismiss();
                if (getOnItemClickListener() != null) {
                    getOnItemClickListener().onClick(position);
                }
            }
        });
        return contentView;
    }

    public void setHasTitle(boolean has) {
        hasTitle = has;
        setTitleVisibility(has);
    }

    private void setTitleVisibility(boolean visible) {
        // mTitleView is null until onCreateView, so a call made earlier changes nothing on screen;
        // title and divider are always shown or hidden together.
        if (mTitleView != null) {
            if (visible) {
                mTitleView.setVisibility(View.VISIBLE);
                mDividerLine.setVisibility(View.VISIBLE);
            } else {
                mTitleView.setVisibility(View.GONE);
                mDividerLine.setVisibility(View.GONE);
            }
        }
    }
}
