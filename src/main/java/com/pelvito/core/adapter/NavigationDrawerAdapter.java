package com.pelvito.core.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvito.core.MainActivity;
import com.pelvito.core.R;
import com.pelvito.core.core.database.SQLService;
import com.pelvito.core.core.helpers.HelpersPreference;
import com.pelvito.core.core.ws_enumerados.WS_TipoItemMenu;
import com.squareup.picasso.Picasso;

/**
 * Drawer menu adapter. The four arrays are indexed by adapter position, so each must have at least
 * mNavTitles.length entries. Until actualizarInfoItemsMenu gives it a menu, the adapter has no
 * items.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {


    private String[] mNavTitles;
    private String[] mIcons;
    private WS_TipoItemMenu[] mType;
    private int[] mIdItemsMenu;
    private boolean flagNewNotification;

    /**
     * Holds the menu item id, not the position, and -1 means nothing chosen yet.
     */
    public int idItemMenuSeleccionado = -1;

    /**
     * The row currently highlighted. Each new selection first clears it, so only one row stays
     * highlighted.
     */
    private View selected = null;
    private Context appContext;

    /**
     * Keeps the arrays as passed, without copying. This method does not notify the RecyclerView;
     * the caller has to do that.
     */
    public void actualizarInfoItemsMenu(String[] navTitles, String[] icons, WS_TipoItemMenu[] type, int[] idItemsMenu, boolean flagNewNotification, Context appContext) {

        this.mNavTitles = navTitles;
        this.mIcons = icons;
        this.mType = type;
        this.mIdItemsMenu = idItemsMenu;
        this.appContext = appContext;
        this.flagNewNotification = flagNewNotification;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_item_row, parent, false);

        // One listener per holder: it clears the previous highlight, closes the drawer, and
        // reports the position stored in the row's tag.
        ViewHolder vhItem = new ViewHolder(v, viewType, new ViewHolder.IMyViewHolderClicks() {
            @Override
            public void onItemClick(View caller) {

                if (selected != null) {
                    selected.setSelected(false);//Apagar la seleccion del item previo
                }

                caller.setSelected(true);//Encender la seleccion del nuevo elemto seleccionado
                selected = caller;

                MainActivity.menuLateral.closeDrawers();

                TextView tv_title = caller.findViewById(R.id.rowText);
                // Tag written in onBindViewHolder as {position, type value}; param[0] is the
                // adapter position.
                int[] param = (int[]) caller.getTag();

                if (param != null) {

                    //guardar el id elemento menu
                    idItemMenuSeleccionado = mIdItemsMenu[param[0]];

                    // Opción seleccionada
                    ((MainActivity) parent.getContext()).itemClick(tv_title.getText().toString(), param[0]);
                }
            }
        });
        // onBindViewHolder replaces this tag with the int[] that the click handler reads.
        v.setTag(this);

        return vhItem;

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // The stored position is what a click sends to MainActivity.itemClick, so it must be
        // refreshed on every bind.
        holder.itemView.setTag(new int[]{position, mType[position].getValue()});

        //si tenías una selección previa y cambiaste de main volver a seleccionar el nuevo items
        if (idItemMenuSeleccionado != -1 && idItemMenuSeleccionado != mIdItemsMenu[position]) {

            // Another menu id is the remembered selection, so this recycled row must not show as
            // selected.
            holder.itemView.setSelected(false);//Borrar la información del itemSeleccionado

        } else {

            // Reached when nothing is chosen yet (-1) or this row owns the stored id. With -1, the
            // first row bound takes the selection.
            if (selected != null) {
                selected.setSelected(false);
            }

            //actualizar la opción seleccionada del menu
            selected = holder.itemView;
            selected.setSelected(true);
            //guardar el id elemento menu
            idItemMenuSeleccionado = mIdItemsMenu[position];
        }

        //si es el elemento de categorias
        if (mType[position] == WS_TipoItemMenu.TIPO_ITEM_MENU_CATEGORIAS) {

            // The categories row never shows a new-services badge.
            SQLService helperSQL = new SQLService(appContext);

            int idMun = HelpersPreference.getInstance().retrieveInstallationMunId(appContext);

            //consultar el total de nuevos servicios (el resultado no se utiliza)
            helperSQL.getTotalNewServices(-1, idMun);

            //no se visualiza el icono de nuevo servicio
            holder.imgTotal.setVisibility(View.INVISIBLE);
            // Cleared because a recycled holder may still carry an alerts count.
            holder.newsTotal.setText("");

        } else if (mType[position] == WS_TipoItemMenu.TIPO_ITEM_MENU_ALERTAS) {

            //visualizar el número de notificaciones no vistas
            int totalNotifications = HelpersPreference.getInstance().retrieveNotifications(appContext);

            //visualizar el numero de notificaciones cuando exista al menos una para ver.
            if (totalNotifications > 0) {

                holder.imgTotal.setVisibility(View.VISIBLE);
                String aux = String.valueOf(HelpersPreference.getInstance().retrieveNotifications(appContext));
                holder.newsTotal.setText(aux);

            } else {

                // With no unseen notifications, the badge and its text are hidden, including on
                // recycled rows.
                holder.imgTotal.setVisibility(View.INVISIBLE);
                holder.newsTotal.setText("");

            }


        }

        holder.textView.setText(mNavTitles[position]);

        // A null icon clears the ImageView, so a recycled row keeps no earlier icon.
        if (mIcons[position] != null) {
            Picasso.with(appContext).load(mIcons[position]).fit().centerInside().into(holder.imageView);
        } else {
            Picasso.with(appContext).cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return mNavTitles == null ? 0 : mNavTitles.length;
    }

    /**
     * Forwards clicks on the whole row; the caller passed to onItemClick is the row view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;
        ImageView imageView;
        ImageView imgTotal;
        TextView newsTotal;
        public interface IMyViewHolderClicks {
            void onItemClick(View caller);
        }

        IMyViewHolderClicks mListener;

        public ViewHolder(View itemView, int PType, IMyViewHolderClicks listener) {

            super(itemView);
            mListener = listener;
            itemView.setClickable(true);
            itemView.setOnClickListener(this);

            textView = itemView.findViewById(R.id.rowText);
            imageView = itemView.findViewById(R.id.rowIcon);
            imgTotal = itemView.findViewById(R.id.rowNew);
            newsTotal = itemView.findViewById(R.id.rowNewTotal);
        }

        @Override
        public void onClick(View  v) {
            mListener.onItemClick(v);
        }
    }


}
