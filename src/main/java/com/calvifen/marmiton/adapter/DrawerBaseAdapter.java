/*
 * Renders a navigation drawer list with three row kinds: section headers, drawer entries with an
 * icon, and configurable rows driven by AppSettingsItem. getView picks or reuses a view, and
 * inflate builds the layout and holder for the item kind. Both write the shared holder field,
 * which getView then binds through. Entries matching viewType are highlighted, and configurable
 * rows take their text color, background color, height and icon from the item.
 */
package com.calvifen.marmiton.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.android.world.converter.AufConverter;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.enums.DrawerEntryEnum;
import com.calvifen.marmiton.object.AppSettingsItem;
import com.calvifen.marmiton.object.DrawerEntryItem;
import com.calvifen.marmiton.object.DrawerSectionItem;
import com.calvifen.marmiton.object.Item;

import java.util.ArrayList;

public class DrawerBaseAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Item> items;
    /**
     * The entry currently shown; the row whose drawer entry equals it gets the highlight
     * background.
     */
    private DrawerEntryEnum viewType;
    private ViewHolder holder;

    public DrawerBaseAdapter(Context context, ArrayList<Item> items, DrawerEntryEnum viewType) {
        this.items = items;
        this.context = context;
        this.viewType = viewType;

        if (context != null) {
            this.inflater = LayoutInflater.from(context);
        }
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Item getItem(int position) {
        // Returns null for a null or empty list, in which case getView hands back convertView
        // unchanged.
        return items == null || items.isEmpty() ? null : items.get(position);
    }

    public long getItemId(int position) {
        // Unlike the other adapters, ids here are the row positions.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        Item item = getItem(position);
        // Cleared first; it is then taken from the recycled view's tag or set by inflate.
        holder = null;

        if (item != null) {
            if (convertView == null) {
                v = inflate(item, parent);
            } else {
                v = convertView;
                holder = (ViewHolder) convertView.getTag();
                // A recycled view is reused only when its holder type matches the item kind;
                // otherwise a new view is inflated.
                if ((item instanceof DrawerSectionItem && !(holder instanceof DrawerSectionViewHolder))
                        || (item instanceof DrawerEntryItem && !(holder instanceof DrawerEntryViewHolder))
                        || (item instanceof AppSettingsItem && !(holder instanceof DrawerVirtualViewHolder))) {
                    v = inflate(item, parent);
                }
            }

            // Every holder type inherits titleItem, so the title is set for all three kinds before
            // the kind-specific binding.
            holder.titleItem.setText(item.getTitle());
            if (item instanceof DrawerEntryItem) {
                // Any other entry gets the plain entry background, which resets a recycled row
                // that was highlighted.
                if (viewType != null && viewType == ((DrawerEntryItem)item).getDrawerEntry()) {
                    v.setBackgroundColor(context.getResources().getColor(R.color.drawer_item_highlight_background));
                } else {
                    v.setBackgroundColor(context.getResources().getColor(R.color.drawer_item_entry_background));
                }
                ((DrawerEntryViewHolder)holder).imageItem.setImageDrawable(context.getResources().getDrawable(((DrawerEntryItem) item).getDrawableId()));
            } else if (item instanceof AppSettingsItem) {
                // Color strings are parsed with Color.parseColor. A null, empty or unparseable
                // value leaves the previous color, which on a recycled row is the color of the row
                // it last showed.
                String color = ((AppSettingsItem) item).getTextColor();
                if (color != null && !color.equals("")) {
                    try {
                        holder.titleItem.setTextColor(Color.parseColor(color));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The height is applied through a new AbsListView.LayoutParams copied from the
                // current ones, with the item's height passed through AufConverter.dpToPx. If the
                // layout has no params yet, the height is left unchanged.
                ViewGroup.LayoutParams oldParams = ((DrawerVirtualViewHolder) holder).layoutItem.getLayoutParams();
                if (oldParams != null) {
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(oldParams);
                    params.height = AufConverter.dpToPx(context, ((AppSettingsItem) item).getHeight());
                    ((DrawerVirtualViewHolder) holder).layoutItem.setLayoutParams(params);
                }
                color = ((AppSettingsItem) item).getBackgroundColor();
                if (color != null && !color.equals("")) {
                    try {
                        ((DrawerVirtualViewHolder) holder).layoutItem.setBackgroundColor(Color.parseColor(color));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A null icon leaves whatever image the view already had.
                Bitmap iconBitmap = ((AppSettingsItem) item).getIcon();
                if (iconBitmap != null) {
                    ((DrawerVirtualViewHolder) holder).imageItem.setImageBitmap(iconBitmap);
                }
            }
        } else {
            v = convertView;
        }
        return v;
    }

    /**
     * Chooses the layout and holder by item kind. Anything that is neither a section nor an entry
     * gets the configurable layout and DrawerVirtualViewHolder, which matches the AppSettingsItem
     * check in getView.
     */
    private View inflate(Item item, ViewGroup parent) {
        View v;

        if (item instanceof DrawerSectionItem) {
            holder = new DrawerSectionViewHolder();
            v = inflater.inflate(R.layout.drawer_item_section, parent, false);
            if (v != null) {
                holder.titleItem = (TextView) v.findViewById(R.id.menu_list_item_title);
                v.setTag(holder);
            }
        } else if (item instanceof DrawerEntryItem) {
            holder = new DrawerEntryViewHolder();
            v = inflater.inflate(R.layout.drawer_item_entry, parent, false);
            if (v != null) {
                holder.titleItem = (TextView) v.findViewById(R.id.menu_list_item_title);
                ((DrawerEntryViewHolder) holder).imageItem = (ImageView) v.findViewById(R.id.menu_list_item_imageview);
                v.setTag(holder);
            }
        } else {
            holder = new DrawerVirtualViewHolder();
            v = inflater.inflate(R.layout.drawer_item_virtual, parent, false);
            if (v != null) {
                holder.titleItem = (TextView) v.findViewById(R.id.menu_list_item_title);
                ((DrawerVirtualViewHolder) holder).imageItem = (ImageView) v.findViewById(R.id.menu_list_item_imageview);
                ((DrawerVirtualViewHolder) holder).layoutItem = (LinearLayout) v.findViewById(R.id.menu_list_item_layout);
                v.setTag(holder);
            }
        }
        return v;
    }

    /**
     * Base holder carrying the title view that every row kind has.
     */
    abstract static class ViewHolder {
        TextView titleItem;
    }

    static class DrawerSectionViewHolder extends ViewHolder {
    }

    static class DrawerEntryViewHolder extends ViewHolder {
        ImageView imageItem;
    }

    /**
     * Also keeps the row's outer layout so getView can change its height and background.
     */
    static class DrawerVirtualViewHolder extends ViewHolder {
        ImageView imageItem;
        LinearLayout layoutItem;
    }
}
