/*
 * Shows roaming numbers, one row per LordedexMeRoamingNumber, with the country title, the
 * locale-formatted number and a check image on the active entry. update copies the given list into
 * the adapter's own list and redraws. When getView binds an active row, it also writes that row's
 * formatted number to the settings under ACTIV_ROAMING_NUMBER, so drawing a row changes stored
 * state.
 */
package com.zalrebex.lordedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.http.LordedexMeRoamingNumber;

import java.util.ArrayList;
import java.util.List;

public class RoamingListAdapter extends BaseAdapter {

	private Activity context;
	private List<LordedexMeRoamingNumber> contacts;
	private LordedexMeRoamingNumber item;
	
	/**
	 * The context is cast to Activity because getView needs its layout inflater. Passing any other
	 * kind of Context throws ClassCastException here.
	 */
	public RoamingListAdapter(Context context){
		this.context = (Activity) context;
		contacts = new ArrayList<LordedexMeRoamingNumber>();
	}
	
	/**
	 * Copies the entries into the adapter's own list, so later changes to param do not affect the
	 * rows.
	 */
	public void update(List<LordedexMeRoamingNumber> param) {
		contacts.clear();
		contacts.addAll(param);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the item's hashCode, so they depend on how LordedexMeRoamingNumber
		// defines it.
		LordedexMeRoamingNumber row = contacts.get(position);
        return row.hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// The country title comes from the common storage service, looked up with the value that
		// getCountryName returns.
		String country = LordedexMeApplication.getInstance().getLordedexMeCommonStorageService()
				.getCountryByISO(contacts.get(position).getCountryName()).getTitle();
		String number = contacts.get(position).getRoamingNumber();
		boolean active = contacts.get(position).getActive();
		if (view == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.roaming_list_item, null);

		}
		final ViewHolder holder = new ViewHolder();

		holder.roamingCountry = (TextView) view.findViewById(R.id.country);
		holder.roamingCountry.setText(country);

		holder.roamingZipCode = (TextView) view.findViewById(R.id.zip_code);
		holder.roamingNumber = (TextView) view.findViewById(R.id.number);
        String num = LordedexMeUtils.localeFormatNumber(number);
		holder.roamingNumber.setText(num);
		holder.chackImage = (ImageView) view.findViewById(R.id.image);
		// The visibility is set in both branches because a recycled view may still show the check
		// from another row.
		if(active){
			Engine.getInstance().getStorageService().setSettings("ACTIV_ROAMING_NUMBER", num);
			holder.chackImage.setVisibility(View.VISIBLE);
		}
		else {
			holder.chackImage.setVisibility(View.GONE);
		}
		boolean isChange = holder.chackImage.isShown();
		 
		
		view.setTag(holder);
		
		return view;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	static class ViewHolder {
		 TextView roamingCountry;
		 TextView roamingZipCode;
		 TextView roamingNumber;
		 ImageView chackImage;
	}
}
