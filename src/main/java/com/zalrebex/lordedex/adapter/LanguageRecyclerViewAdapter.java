/*
 * Binds a list of languages to RecyclerView rows showing the language name, its default name, a
 * check icon for the active one and a divider. Row taps are passed as adapter positions to the
 * hosting fragment when it implements OnClickItemAdapter. The listener reference is dropped when
 * the adapter is detached from its RecyclerView.
 */
package com.zalrebex.lordedex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.MultiLanguageListItem;

import java.util.ArrayList;
import java.util.List;

public class LanguageRecyclerViewAdapter extends RecyclerView.Adapter<LanguageRecyclerViewAdapter.LanguageViewHolder> {

    private List<MultiLanguageListItem> mLanguagesList = new ArrayList();
    private OnClickItemAdapter mListener;

    /**
     * A fragment that does not implement OnClickItemAdapter leaves mListener null.
     */
    public LanguageRecyclerViewAdapter(Fragment listener, List<MultiLanguageListItem> languagesList){
        mLanguagesList = languagesList;
        if (listener instanceof OnClickItemAdapter){
            mListener = (OnClickItemAdapter)listener;
        }
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_language_adapter,null);
        LanguageViewHolder languageViewHolder = new LanguageViewHolder(view);
        return languageViewHolder;
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        holder.language.setText(mLanguagesList.get(position).getLanguageName());
        holder.defLanguage.setText(mLanguagesList.get(position).getLanguageDefoultName());
        // The last row hides its divider; with three languages only position 2 gets INVISIBLE,
        // which keeps the divider's space unlike GONE.
        if (position == mLanguagesList.size()-1){
            holder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // Visibility is set in both branches because bound holders are reused for other positions.
        if (mLanguagesList.get(position).isActiveLanguage()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else {
            holder.checkIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Guards a null list by reporting zero rows.
        return mLanguagesList != null ? mLanguagesList.size() : 0;
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        ImageView checkIcon;
        TextView language;
        TextView defLanguage;
        View bottomLine;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            checkIcon = (ImageView)itemView.findViewById(R.id.row_img);
            language = (TextView)itemView.findViewById(R.id.row_current_language);
            defLanguage = (TextView)itemView.findViewById(R.id.row_current_def_lang_code);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            itemView.setTag(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at tap time, so the listener gets the row's
                    // current position rather than the one it was first bound at.
                    mListener.onClickItemListener(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Implemented by the fragment passed to the constructor; pos is the tapped row's index in the
     * languages list.
     */
    public interface OnClickItemAdapter {
        void onClickItemListener(int pos);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops the adapter's reference to the fragment once no RecyclerView uses the adapter.
        if (mListener != null) {
            mListener = null;
        }
    }
}
