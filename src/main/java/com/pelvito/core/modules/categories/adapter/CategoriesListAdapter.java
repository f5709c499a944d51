/*
 * Binds a list of category items to list rows, with position 0 drawn as an empty header row. The
 * adapter keeps its own copy of the items in stateList, which getCount and getView read, and
 * updateCategories replaces that copy and redraws. Each item row shows a title, a short
 * description, a service count with its icon and a remotely loaded image. It then plays an entry
 * animation whose direction depends on the row drawn just before it.
 */
package com.pelvito.core.modules.categories.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvito.core.R;
import com.pelvito.core.modules.categories.model.item.CategoriesItemList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoriesListAdapter extends ArrayAdapter<CategoriesItemList> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Position of the row drawn most recently, -1 before any row has been drawn, so the first
     * drawn row counts as moving down.
     */
    private int lastPosition = -1;
    private Context context;
    /**
     * getCount and getView read this copy rather than the list given to the superclass, so
     * updateCategories is what changes the rows shown.
     */
    private ArrayList<CategoriesItemList> stateList;


    public CategoriesListAdapter(Context context, int resource, ArrayList<CategoriesItemList> contentList) {
        super(context, resource, contentList);
        this.context = context;
        stateList = new ArrayList<>();
        stateList.addAll(contentList);
    }
    /**
     * Resets lastPosition along with the items, so rows drawn after an update animate as if the
     * list were being scrolled down from the top.
     */
    public void updateCategories(ArrayList<CategoriesItemList> categories){
        stateList.clear();
        stateList.addAll(categories);
        lastPosition = -1;
        this.notifyDataSetChanged();
    }
    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        // Position 0 is the header and every other position is an item; getViewTypeCount returns 2
        // so the two kinds are recycled separately, and a recycled item view therefore carries the
        // ViewHolder tag set below.
        int type = getItemViewType(position);
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == TYPE_HEADER) {
                view = inflater.inflate(R.layout.null_item, parent, false);
                // A freshly inflated header row returns here without binding or animation, so the
                // element at index 0 of the list is never shown.
                return view;
            } else {
                view = inflater.inflate(R.layout.list_item_categories, parent, false);
                holder = new ViewHolder();
                holder.title = view.findViewById(R.id.item_categories_title);
                holder.descriptionShort = view.findViewById(R.id.item_categories_description_short);
                holder.totalServices = view.findViewById(R.id.item_categories_new_total);
                holder.imgTotalServices = view.findViewById(R.id.item_categories_new);
                view.setBackground(context.getResources().getDrawable(R.drawable.list_selector));
                view.setTag(holder);
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final CategoriesItemList content = stateList.get(position);
        if (type == TYPE_ITEM) {
            if (holder.title != null) {
                holder.title.setText(content.getTitle());
                holder.title.setTag(content);
            }
            if (holder.descriptionShort != null) {
                holder.descriptionShort.setText(content.getDescriptionShort());
                holder.descriptionShort.setTag(content);
                // A count of 1 or more shows the number and its icon; zero or a negative count
                // blanks the text and hides the icon with INVISIBLE, which keeps its space in the
                // row.
                if (content.getTotalServices() > 0) {
                    holder.totalServices.setText(String.valueOf(content.getTotalServices()));
                    holder.imgTotalServices.setVisibility(View.VISIBLE);
                } else {
                    holder.totalServices.setText("");
                    holder.imgTotalServices.setVisibility(View.INVISIBLE);
                }
            }
            // Only a non-null, non-empty image address starts a load; otherwise the branch below
            // clears the image view.
            if (content.getImage() != null && !"".equals(content.getImage())) {
                loadImage(view, content);
            } else {
                // A recycled row drops the image, and any load still pending, of its earlier row.
                ImageView img = view.findViewById(R.id.item_categories_img);
                if (img != null) {
                    Picasso.with(context).cancelRequest(img);
                    img.setImageDrawable(null);
                }
            }
        }

        //ANIMATION CELL
        Animation animation = AnimationUtils.loadAnimation(getContext(), (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        view.startAnimation(animation);
        // Stored after the animation is chosen so the next call compares against this row; for
        // example, after drawing 5, drawing 6 slides up from the bottom and drawing 2 comes down
        // from the top.
        lastPosition = position;
        return view;
    }

    /**
     * Picasso scales the image to fit inside the view while keeping its proportions, shows the
     * placeholder until it arrives and replaces any earlier request for the same view.
     */
    private void loadImage(View view, CategoriesItemList contentItemList) {
        ImageView img = view.findViewById(R.id.item_categories_img);
        if (img != null) {
            Picasso.with(context).load(contentItemList.getImage()).fit().centerInside().placeholder(R.drawable.manita_carga).into(img);
        }
    }

    @Override
    public int getCount() {
        return stateList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById; the image view is looked up
     * again on each bind.
     */
    private class ViewHolder {
        TextView title;
        TextView descriptionShort;
        TextView totalServices;
        ImageView imgTotalServices;
    }
}
