/*
 * Spinner adapter over a string array whose slot 0 shows a prompt until the drop-down is first
 * opened. The constructor calls setDefaultText, which saves the real first string in firstElement
 * and writes the prompt into slot 0. The first getDropDownView call puts the saved string back.
 * Both the closed view and the drop-down rows come from getCustomView, which inflates a new row on
 * each call.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrebex.lordedex.R;

public class ContactsSpinerAdapter extends ArrayAdapter<String> {
    Context context;
    String[] objects;
    boolean isFirstTime;
    String firstElement;
    public ContactsSpinerAdapter(Context context, int resource, String[] objects, String firstElement) {
        super(context, resource, objects);
        this.context = context;
        this.objects = objects;
        this.isFirstTime = true;
        this.setDefaultText(firstElement);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (isFirstTime) {
            objects[0] = firstElement;
            isFirstTime = false;
        }
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        notifyDataSetChanged();
        return getCustomView(position, convertView, parent);
    }

    /**
     * Needs a non-empty array. Each call moves whatever slot 0 holds at that moment into
     * firstElement before writing the new text.
     */
    public void setDefaultText(String defaultText) {
        firstElement = objects[0];
        objects[0] = defaultText;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.tremps_spinner_row, parent, false);
        TextView label = row.findViewById(R.id.tremps_spinner_text);
        // An empty string hides the label rather than showing blank text, but the row is still
        // returned.
        if (objects[position].length() > 0) {
            label.setText(objects[position]);
        } else {
            label.setVisibility(View.GONE);
        }

        return row;
    }

}
