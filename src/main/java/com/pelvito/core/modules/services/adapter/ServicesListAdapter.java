/*
 * Shows service items in a list whose first position is a fixed empty header row, while every
 * other position shows a title, a short description, an image and security icons. Rows come from a
 * private copy of the items, which updateServicios replaces and getCount reports. Position 0
 * therefore takes up the slot of item 0, whose data is never drawn. Each row drawn gets a slide
 * animation whose direction depends on whether its position is past the previous one, tracked in
 * lastPosition. The two view types keep header and item rows in separate recycling pools.
 */
package com.pelvito.core.modules.services.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.pelvito.core.core.ws_enumerados.WS_NivelSecurity;
import com.pelvito.core.modules.services.model.item.ServicesItemList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ServicesListAdapter extends ArrayAdapter<ServicesItemList> {

    // *******************************************************************
    // ATRIBUTOS

    private Context context ;
    private ArrayList<ServicesItemList> stateList ;
    /**
     * Position of the row drawn last, and -1 before any row, so the first row always slides up
     * from the bottom. updateServicios resets it so a new list animates as if it were fresh.
     */
    private int lastPosition = -1;

    private final static int TYPE_HEADER = 0 ;
    private final static int TYPE_ITEM = 1 ;

    // *******************************************************************
    // CONSTRUCTOR ADAPTER

    public ServicesListAdapter(Context context, int textViewResourceId, ArrayList<ServicesItemList> serviceItems) {

        super(context, textViewResourceId, serviceItems);

        this.context = context;

        this.stateList = new ArrayList<>();
        this.stateList.addAll(serviceItems);

    }

    /**
     * Replaces the copy in place and resets the animation tracking before notifying. The list
     * given to the superclass is left as it was, and getView and getCount read only the copy.
     */
    public void updateServicios(ArrayList<ServicesItemList> serviceItems) {

        this.stateList.clear();
        this.stateList.addAll(serviceItems);
        this.lastPosition = -1;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts from the copy, so the count stays in step with updateServicios; the header slot
        // is one of the counted items.
        return stateList.size();
    }

    public void detallesServicioLeido(int position) {

        // The position indexes the copy directly, header slot included, and ArrayList.get throws
        // when it is out of range.
        this.stateList.get(position).setLoaded(0);
    }

    // *******************************************************************
    // VIEW HOLDER DE LA LISTA

    private class ViewHolder {

        TextView title;
        TextView descriptionShort;
    }

    // *******************************************************************
    // GESTION DATOS DE LA LISTA

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder ;

        // Header for position 0 and item for every other position, as decided by getItemViewType.
        int type = getItemViewType(position);

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (type == TYPE_HEADER) {
                // INSERTA UNA CABECERA INICIAL DE UNA ALTURA FIJA
                convertView = inflater.inflate(R.layout.null_item, parent, false);
                // A newly inflated header returns here with no tag and no animation. A recycled
                // header skips this step and reaches the animation below with a null holder, which
                // the item-type check keeps unused.
                return convertView;

            } else {
                // INSERTA UN ITEM NORMAL DE SERVICIO

                convertView = inflater.inflate(R.layout.list_item_services, parent, false);

                holder = new ViewHolder();

                holder.title = convertView.findViewById(R.id.item_services_title);
                holder.descriptionShort = convertView.findViewById(R.id.item_services_description_short);

                Drawable listSelector = context.getResources().getDrawable(R.drawable.list_selector);
                convertView.setBackground(listSelector);

                convertView.setTag(holder);

            }

        } else {

            // Recycled views come from the pool of the same type, so an item row always gets back
            // a holder that this method stored.
            holder = (ViewHolder) convertView.getTag();
        }

        // Read for every position, header included, so the copy must hold an entry at index 0.
        ServicesItemList service = stateList.get(position);

        if (type == TYPE_ITEM) {

            if (holder.title != null) {

                holder.title.setText(service.getTitle());
                holder.title.setTag(service);
            }

            if (holder.descriptionShort != null) {

                holder.descriptionShort.setText(service.getDescriptionShort());
                holder.descriptionShort.setTag(service);
            }

            // Each call sets every icon's visibility, so a recycled row shows none of its earlier
            // item's state.
            loadImgSecurity(convertView, service);
            loadImgLoaded(convertView, service);

            if (service.getImage() != null && !"".equals(service.getImage())) {
                loadImage(convertView, service);
            } else {
                // A recycled row drops the image, and any load still pending, of its earlier row.
                ImageView img = convertView.findViewById(R.id.item_services_img);
                if (img != null) {
                    Picasso.with(context).cancelRequest(img);
                    img.setImageDrawable(null);
                }
            }
        }

        // For example, after position 5 is drawn, position 6 slides up from the bottom and
        // position 4 slides down from the top. Recording the position afterwards makes the next
        // row compare against this one.
        Animation animation = AnimationUtils.loadAnimation(getContext(), (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        return convertView;
    }

    // *******************************************************************
    // CARGA LA IMAGEN DE LA LISTA

    private void loadImage(View convertView, ServicesItemList service){

        ImageView img = convertView.findViewById(R.id.item_services_img);
        if (img != null) {

            Picasso.with(context).load(service.getImage())
                    .fit()
                    .centerInside()
                    .placeholder(R.drawable.manita_carga)
                    .into(img);
        }
    }

    // *******************************************************************
    // CARGA IMAGEN DEL NIVEL DE SEGURIDAD DEL SERVICIO (ABIERTO/BLOQUEADO)

    private void loadImgSecurity(View convertView, ServicesItemList service){

        ImageView imgTickOpen = convertView.findViewById(R.id.item_services_security_open);
        ImageView imgTickLock = convertView.findViewById(R.id.item_services_security_lock);

        if (imgTickLock != null && imgTickOpen != null) {

            // Levels that only require sign-in show the open tick, accredited or certified levels
            // show the lock, and any other value hides both icons.
            switch (WS_NivelSecurity.fromValue(service.getSecurity())) {

                case SEGURITY_NIVEL_REQUERIDO_CON_PIN :
                case SEGURITY_NIVEL_REQUERIDO_SIN_PIN :
                    imgTickOpen.setVisibility(View.VISIBLE);
                    imgTickLock.setVisibility(View.INVISIBLE);
                    break;

                case SEGURITY_NIVEL_ACREDITADO_CON_PIN :
                case SEGURITY_NIVEL_CERTIFICADO_CON_PIN :
                case SEGURITY_NIVEL_ACREDITADO_SIN_PIN :
                case SEGURITY_NIVEL_CERTIFICADO_SIN_PIN :
                    imgTickOpen.setVisibility(View.INVISIBLE);
                    imgTickLock.setVisibility(View.VISIBLE);
                    break;

                default :
                    imgTickOpen.setVisibility(View.INVISIBLE);
                    imgTickLock.setVisibility(View.INVISIBLE);
                    break;
            }

        }
    }

    // *******************************************************************
    // OCULTA LA IMAGEN DE SERVICIO NUEVO

    private void loadImgLoaded(View convertView, ServicesItemList service){

        ImageView imgLoaded = convertView.findViewById(R.id.item_services_new);

        if (imgLoaded != null){

            // Hidden whatever the service holds, because the service argument is not read.
            imgLoaded.setVisibility(View.INVISIBLE);
        }
    }

    // *******************************************************************
    // TRATAMIENTO TIPO ITEM (TIPO ITEM NORMAL/CABECERA VACIA)

    @Override
    public int getItemViewType(int position) {

        // Only position 0 is the header, however many items the list holds.
        return (position  == 0) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {

        // Must equal the number of distinct values from getItemViewType, because the list sizes
        // its recycling pools from it.
        return 2;
    }
}
