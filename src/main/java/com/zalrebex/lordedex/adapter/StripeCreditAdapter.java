/*
 * Shows one button per string in the list, labelled with that string, and passes the string to
 * BuyCreditActivity.onButtonClick when the button is tapped. The list given to the constructor is
 * held directly, so its size and order drive getItemCount and binding.
 */
package com.zalrebex.lordedex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.BuyCreditActivity;
import com.zalrebex.lordedex.R;

import java.util.List;

public class StripeCreditAdapter extends RecyclerView.Adapter<StripeCreditAdapter.BuyButtonHolder> {

    private List<String> buyCreditItems;
    private BuyCreditActivity mContext;
    private final LayoutInflater inflater;

    /**
     * The list is untyped; its elements are read as String in onBindViewHolder, so a non-String
     * element fails there with ClassCastException.
     */
    public StripeCreditAdapter(BuyCreditActivity context, List strings) {
        this.mContext = context;
        this.buyCreditItems = strings;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public StripeCreditAdapter.BuyButtonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent without being attached to it, as RecyclerView
        // attaches rows itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.buy_credit_adapter_item, parent, false);
        return new BuyButtonHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BuyButtonHolder holder, int position) {
        final String skud = buyCreditItems.get(position);
        holder.buyButton.setText(skud);
        // Each bind sets a new listener that captures this label, so a recycled button reports the
        // label it now shows.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no activity, a tap does nothing.
                if (null != mContext) {
                    mContext.onButtonClick(skud);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return buyCreditItems.size();
    }

    public class BuyButtonHolder extends RecyclerView.ViewHolder {

        public Button buyButton;

        public BuyButtonHolder(View view) {
            super(view);
            buyButton = (Button) view.findViewById(R.id.buy_credit_button);
        }
    }
}
