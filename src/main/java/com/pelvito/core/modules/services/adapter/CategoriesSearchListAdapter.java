/*
 * Binds category items to list rows, each showing the item's title and an image that Picasso
 * fetches in the background. The constructor copies the given items into its own list, and getView
 * reads rows from that copy by position. A newly inflated row keeps its title view in a holder
 * stored as the view's tag, so a recycled row skips that lookup. Rows with an image address start
 * a load with a placeholder, and rows without one clear the image left by their earlier item.
 */
package com.pelvito.core.modules.services.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvito.core.R;
import com.pelvito.core.modules.categories.model.item.CategoriesItemList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoriesSearchListAdapter extends ArrayAdapter<CategoriesItemList> {

    // *******************************************************************
    // ATRIBUTOS

    private Context context;
    /**
     * getView reads rows from this copy. getCount is not overridden, so the row count comes from
     * the list the superclass was given.
     */
    private ArrayList<CategoriesItemList> stateList;

    // *******************************************************************
    // CONSTRUCTOR ADAPTER

    public CategoriesSearchListAdapter(Context context, int textViewResourceId, ArrayList<CategoriesItemList> categoryList) {

        super(context, textViewResourceId, categoryList);

        this.context = context;

        this.stateList = new ArrayList<>();
        this.stateList.addAll(categoryList);

    }

    // *******************************************************************
    // VIEW HOLDER DE LA LISTA

    private class ViewHolder {

        TextView title;
    }

    // *******************************************************************
    // GESTION DATOS DE LA LISTA

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder ;

        // Only a newly inflated row gets a holder, a tag and the selector background; a recycled
        // row already carries all three from when it was built.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.right_drawer_categories_row, parent, false);

            holder = new ViewHolder();

            holder.title = convertView.findViewById(R.id.menurow_counter);

            Drawable listSelector = context.getResources().getDrawable(R.drawable.list_selector_search);
            convertView.setBackground(listSelector);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        CategoriesItemList category = stateList.get(position);

        holder.title.setText(category.getTitle());
        // The tag holds the item itself, so code that has only the title view can reach the
        // category through getTag.
        holder.title.setTag(category);

        // A null or empty image starts no load, and a recycled row drops the image, and any load
        // still pending, of its earlier row.
        if (category.getImage() != null && !"".equals(category.getImage())) {
            loadImage(convertView, category);
        } else {
            ImageView img = convertView.findViewById(R.id.imageView3);
            if (img != null) {
                Picasso.with(context).cancelRequest(img);
                img.setImageDrawable(null);
            }
        }

        return convertView;
    }

    // *******************************************************************
    // CARGA LA IMAGEN DE LA LISTA

    private void loadImage(View convertView, CategoriesItemList category){

        // Looked up on each call rather than kept in the holder; a layout without this view starts
        // no load.
        ImageView img = convertView.findViewById(R.id.imageView3);
        if (img != null) {
            Picasso.with(context).load(category.getImage()).fit().placeholder(R.drawable.ico_categoriastodas).centerInside().into(img);
        }
    }

}
