/*
 * Turns the shared list of catalog entries into cells and opens an entry's link when its cell is
 * tapped. The list is the same instance the tab fragment appends to, so the fragment's
 * notifyDataSetChanged is enough to show new pages. The view type fixed at construction chooses a
 * line layout with a description or a compact grid layout. Every cell gets a name, a poster loaded
 * through Universal Image Loader, and a button label chosen by category.
 */
package com.obsatec.android.catalog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obsatec.android.MediaGetApplication;
import com.obsatec.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;
import java.util.List;

/**
 * Ресурсы для верстки список - R.layout.catalog_gridview_line_item
 * Ресурсы для верстки сетки - R.layout.catalog_gridview_grid_item
 */

public class MGCatalogTabFragmentAdapter extends BaseAdapter {

    public static final int VIEW_LINE = 0;

    public static final int VIEW_GRID = 1;

    private int viewtype;

    private Activity mContext;

    private List<MGdataObj> items;

    private LayoutInflater mInflater;

    /**
     * A placeholder shows while a poster loads, images are cached in memory and on disk, and EXIF
     * orientation is respected.
     */
    private DisplayImageOptions options;

    public MGCatalogTabFragmentAdapter(Activity context, List<MGdataObj> items, int type) {
        this.items = items;
        mContext = context;
        viewtype = type;
        mInflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.gameicon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id string is parsed on each call, so entry ids must be numeric text.
        return Long.parseLong(items.get(position).getGameID());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        /** возвращаемый view **/
        View gridItem = null;

        /** Проверяем в каком режиме нам надо показать элементы и строим соответствующую вёрстку **/
        if (viewtype == VIEW_LINE) {
            // A fresh view is inflated on every call and convertView is never reused, so each cell
            // is built with its own listener and tag.
            gridItem = mInflater.inflate(R.layout.catalog_gridview_line_item, null);
            // проставляем описание элемента
            TextView gameNameDescription
                    = (TextView) gridItem.findViewById(R.id.gridview_item_description);
            gameNameDescription.setText(items.get(position).getGameDescription());
        } else if (viewtype == VIEW_GRID) {
            gridItem = mInflater.inflate(R.layout.catalog_gridview_grid_item, null);
        }

        /** В зависимости от категории устанавливаем нужный текст для кнопки открытия/скачивания **/
        TextView btnPlay = (TextView) gridItem.findViewById(R.id.btn_play);
        // Only the exact category "games" gets the play label; any other value, including an empty
        // string, gets the run label.
        if (items.get(position).getCategory().equals("games")) {
            btnPlay.setText(R.string.catalog_btn_play);
        } else {
            btnPlay.setText(R.string.catalog_btn_run);
        }

        /** Навешиваем на элемент обработчик открытия ссылки **/
        gridItem.setTag(position);
        gridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();

                Tracker t = ((MediaGetApplication) mContext.getApplication()).getDefaultTracker();
                // The event action comes from the view type: grid means "Click_New" and line means
                // "Click_Popular", matching how the tab fragment assigns layouts. The label is
                // 1-based, so position 0 is sent as "1".
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Catalog_Actions")
                        .setAction((viewtype == VIEW_GRID)
                                ? "Click_New"
                                : "Click_Popular")
                        .setLabel(String.valueOf((pos+1)))
                        .build());

                Intent intent;
                String gameURL = "";
                try {
                    // The stored link is percent-decoded first (for example %2F becomes /). If
                    // decoding fails, gameURL stays empty and nothing is opened.
                    gameURL = URLDecoder.decode(items.get(pos).getGameURL(), "utf-8");
                } catch (Exception e) {
                }
                if (!gameURL.equals("")) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(gameURL));
                    mContext.startActivity(intent);
                }
            }
        });

        /** Проставляем имя скачиваемого файла **/
        TextView gameName = (TextView) gridItem.findViewById(R.id.gridview_film_name);
        gameName.setText(items.get(position).getGameName());

        /** Устанавливаем картинку **/
        String queryString = "";
        try {
            // The poster URL is decoded the same way before loading. Any failure here skips the
            // image load, and the cell is still returned with its name and button set.
            queryString = URLDecoder.decode(items.get(position).getGameIcon(), "utf-8");
            ImageView gameIcon = (ImageView) gridItem.findViewById(R.id.gridview_poster);

            ImageLoader.getInstance().displayImage(queryString, gameIcon, options);
        } catch (Throwable e) {
        }

        return gridItem;
    }
}
