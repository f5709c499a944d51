/*
 * Shows a list of strings in a spinner, using one custom row layout for both the closed spinner
 * and its drop-down. Both view callbacks go through getCustomView, which reuses a recycled row and
 * its holder when given one. Rows are read from stateList, which setStateList can swap while the
 * adapter is in use.
 */
package com.pelvito.core.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvito.core.R;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<String> {

    //the list values shown in the spinner
    private ArrayList<String> stateList;

    //our context
    private Context context;

    /**
     * Copies the given list into a new one, so later edits to the caller's list do not show until
     * setStateList is called; the superclass keeps the list it was given.
     */
    public SpinnerAdapter(Context context, int layoutResId, ArrayList<String> stateList) {
        super(context, layoutResId, stateList);
        this.context = context;
        this.stateList = new ArrayList<>();
        this.stateList.addAll(stateList);
    }

    /**
     * Keeps the given list itself, not a copy, and tells the spinner to redraw from it.
     */
    public void setStateList(ArrayList<String> stateList) {
        this.stateList = stateList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows come from stateList, so the count does too, also after setStateList.
        return stateList.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * A row inflated here gets a holder stored in its tag, so a recycled row must have come from
     * this method for the cast below to work; position must be below stateList.size().
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_spinner, parent,
                    false);

            holder = new ViewHolder();

            holder.main_text = convertView
                    .findViewById(R.id.text_main_seen);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

            String str = stateList.get(position);

        holder.main_text.setText(str);

        holder.main_text.setTag(str);

        return convertView;
    }

    private class ViewHolder {
        TextView main_text;
    }
}
