/*
 * Shows one buy button per purchasable item, labelled with its price. A click is forwarded to the
 * owning BuyCreditActivity with the SkuDetails of that row. The item list is taken as a raw List
 * and read back as SkuDetails.
 */
package com.zalrebex.lordedex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zalrebex.lordedex.BuyCreditActivity;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.billing.utils.SkuDetails;

import java.util.List;

public class BuyCreditAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private BuyCreditActivity mContext;
	private List<SkuDetails> buyCreditItems;

	public BuyCreditAdapter(BuyCreditActivity context, List creditItems) {
		mContext = context;
		// The raw list is assigned without checks; an element that is not a SkuDetails fails with
		// ClassCastException only when getView reads it.
		buyCreditItems = creditItems;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return buyCreditItems.size();
	}

	@Override
	public Object getItem(int position) {
		return buyCreditItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BuyButtonHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.buy_credit_adapter_item, parent, false);
			holder = new BuyButtonHolder();
			holder.buyButton = (Button) convertView.findViewById(R.id.buy_credit_button);
			convertView.setTag(holder);
		} else {
			holder = (BuyButtonHolder) convertView.getTag();
		}

		final SkuDetails skuDetails = buyCreditItems.get(position);
		holder.buyButton.setText(skuDetails.getPrice());
		// A fresh listener is set on every bind, so a recycled button always refers to the
		// SkuDetails of its current position.
		holder.buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mContext != null) {
					mContext.onButtonClick(skuDetails);
				}
			}
		});

		return convertView;
	}

	static class BuyButtonHolder {
		Button buyButton;
	}
}
