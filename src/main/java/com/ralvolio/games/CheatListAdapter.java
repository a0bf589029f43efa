/*
 * Binds cheats to list rows, each showing a title, a description and the cheat's button sequence
 * drawn as a wrapping row of icons. getView reuses row views through a ViewHolder kept in the
 * view's tag, and the holder rebuilds the icon row on every bind. Icon bitmaps are decoded at one
 * fixed display size and shared by all rows through an LRU cache keyed by drawable resource id. A
 * button that appears in many cheats is therefore decoded once, for as long as it stays cached.
 */
package com.ralvolio.games;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvolio.games.model.Cheat;
import com.ralvolio.games.model.ControllerButton;
import com.ralvolio.games.model.Util;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

public class CheatListAdapter extends ArrayAdapter<Cheat> {
    /**
     * Holds decoded button icons keyed by drawable resource id, with sizes counted in kilobytes;
     * it lives as long as the adapter.
     */
    private LruCache<Integer, Bitmap> bitmapLruCache;

    public CheatListAdapter(Context context, ArrayList<Cheat> cheats) {
        super(context, R.layout.cheat_list_row, cheats);
        initCache();
    }

    private void initCache() {
        // The budget is one eighth of the maximum heap, in kilobytes to match sizeOf. With a 256
        // MB heap that is 262144 KB, giving a 32768 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        bitmapLruCache = new LruCache<Integer, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Integer key, Bitmap bitmap) {
                // Entries are weighed by their byte size in KB, so eviction follows memory use
                // rather than the number of entries.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    private void addBitmapToMemoryCache(Integer key, Bitmap bitmap) {
        // An id that is already cached keeps its first bitmap, and a later put for that id is
        // skipped.
        if (getBitmapFromMemCache(key) == null) {
            bitmapLruCache.put(key, bitmap);
        }
    }

    private Bitmap getBitmapFromMemCache(Integer key) {
        return bitmapLruCache.get(key);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // is stored in the tag. A recycled row gets its holder back from the tag without new view
        // lookups.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cheat_list_row, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        Cheat cheat = getItem(position);
        holder.titleTextView.setText(cheat.getTitle());
        holder.descriptionTextView.setText(cheat.getDescription());
        holder.setCheatView(getContext(), cheat);

        return convertView;
    }

    private class ViewHolder {
        TextView titleTextView;
        LinearLayout cheatView;
        TextView descriptionTextView;

        ViewHolder(View rootView) {
            titleTextView = rootView.findViewById(R.id.cheatTitle);
            cheatView = rootView.findViewById(R.id.cheatView);
            descriptionTextView = rootView.findViewById(R.id.cheatDescription);
        }

        void setCheatView(Context context, Cheat cheat) {
            FlowLayout flowLayout = getLayoutForCheat(context, cheat);
            // Clearing first keeps a recycled row from showing the previous cheat's buttons next
            // to the new ones.
            cheatView.removeAllViews();
            cheatView.addView(flowLayout);
        }

        private FlowLayout getLayoutForCheat(Context context, Cheat cheat) {
            FlowLayout flowLayout = new FlowLayout(context);

            ImageView imageView;
            FlowLayout.LayoutParams params;
            Bitmap bitmap;
            for(ControllerButton c : cheat.getCheatCode()) {
                imageView = new ImageView(context);

                // Density converts 40 dp and 3 dp to pixels, rounded to nearest. At density 2.0
                // each icon is 80 px square with 6 px side margins.
                final float scale = context.getResources().getDisplayMetrics().density;
                final int dimen = (int) (40 * scale + 0.5f);
                final int margin = (int) (3 * scale + 0.5f);
                // The button's resource name is resolved at runtime to a drawable id, and that id
                // also serves as the cache key.
                final int resourceId = context.getResources().getIdentifier(c.getButtonResource(),
                                                                            "drawable",
                                                                            context.getPackageName());
                bitmap = getBitmapFromMemCache(resourceId);
                if(bitmap == null) {
                    // On a cache miss the drawable is decoded to the icon's pixel size and stored
                    // for later rows.
                    bitmap = Util.decodeSampledBitmapFromResource(context.getResources(),
                                                          resourceId,
                                                          dimen,
                                                          dimen);
                    addBitmapToMemoryCache(resourceId, bitmap);
                }

                params = new FlowLayout.LayoutParams(dimen, dimen);
                params.setMargins(margin, 0, margin, 0);
                imageView.setLayoutParams(params);
                imageView.setImageBitmap(bitmap);

                flowLayout.addView(imageView);
            }
            return flowLayout;
        }
    }
}
