/*
 * Binds a mixed list of section headers and setting rows to views for a settings screen, and
 * applies each checkbox change at once. getView inflates either a section layout or a cell layout
 * depending on the item, caches the subviews in a ParameterHolder stored as the view's tag, and
 * rebinds title, description and checked state on reuse. Each toggle writes the new state back
 * into the item, then, by the item's parameter type, saves a notification preference and updates
 * push settings, or switches the shake sound or shake behaviour through MCommon.
 */
package com.calvifen.marmiton.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.object.SectionItem;
import com.calvifen.marmiton.old.common.MCommon;
import com.calvifen.marmiton.old.datas.ParameterItem;
import com.calvifen.marmiton.task.AnalyticsManager;
import com.batch.android.Batch;
import com.batch.android.PushNotificationType;

import java.util.ArrayList;
import java.util.EnumSet;

public class ParameterAdapter extends BaseAdapter {

    private final Context context;
    protected LayoutInflater inflater;
    /**
     * May be null; getCount then reports 0 and getItem returns null, so a null list shows as
     * empty.
     */
    private ArrayList<Object> items;

    public ParameterAdapter(Context context, ArrayList<Object> items) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        final Object item = getItem(position);
        ParameterHolder holder;
        // A recycled view is reused only if its holder matches the item kind: section holders are
        // the ones whose checkBox is null, so a section view is never rebound as a setting row or
        // the reverse.
        if (view == null || (item instanceof SectionItem) != (((ParameterHolder) view.getTag()).checkBox == null)) {
            holder = new ParameterHolder();
            if (item instanceof SectionItem) { // section
                view = this.inflater.inflate(R.layout.activity_parameter_section, viewGroup, false);
                // The section layout's root is itself the TextView, and checkBox is left null,
                // which is what marks this holder as a section holder in the reuse check above.
                holder.textView = (TextView) view;
            } else {
                view = this.inflater.inflate(R.layout.activity_parameter_cell, viewGroup, false);
                holder.textView = (TextView) view.findViewById(R.id.text_description);
                holder.checkBox = (CheckBox) view.findViewById(R.id.chekbox_title);
            }
            view.setTag(holder);
        } else {
            holder = (ParameterHolder) view.getTag();
        }

        if (item instanceof SectionItem) { // section
            holder.textView.setText(((SectionItem) item).getTitle());
        } else { //parameterItem
            // The old listener is removed before setChecked so that restoring the state of a
            // recycled row does not fire the listener of the item previously bound to it.
            holder.checkBox.setOnCheckedChangeListener(null);
            switch (((ParameterItem) item).getParameterType()) {
                case NOTIFICATION:
                    // Only notification rows show a description; the default branch hides it
                    // because a recycled cell may still have it visible.
                    holder.textView.setText(((ParameterItem) item).getDescription());
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.checkBox.setText(((ParameterItem) item).getTitle());
                    holder.checkBox.setChecked(((ParameterItem) item).isChecked());
                    break;
                default:
                    holder.textView.setVisibility(View.GONE);
                    holder.checkBox.setText(((ParameterItem) item).getTitle());
                    holder.checkBox.setChecked(((ParameterItem) item).isChecked());
                    break;
            }
            // A new listener is attached on each bind so that it captures the item now shown by
            // this row.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    ((ParameterItem) item).setChecked(checked);
                    switch (((ParameterItem) item).getParameterType()) {
                        case NOTIFICATION:

                            // The preference is stored under the item's own key, so each
                            // notification row keeps a separate boolean; apply writes it in the
                            // background.
                            SharedPreferences prefs = context.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEdit;
                            prefsEdit = prefs.edit();
                            String notifKey = ((ParameterItem) item).getKey();
                            prefsEdit.putBoolean(notifKey, checked);
                            prefsEdit.apply();

                            ((MarmitonApplication)context.getApplicationContext()).sendNotificationInformation();

                            if (checked) {
                                AnalyticsManager.getInstance().onEnableNotification(context.getApplicationContext(), notifKey);

                                // For this one key only, the push notification types are also
                                // changed: enabling allows every type except NONE, and disabling
                                // leaves only NONE.
                                if (notifKey.equals("mmtddealfr")) {
                                    EnumSet<PushNotificationType> types = EnumSet.allOf(PushNotificationType.class);
                                    types.remove(PushNotificationType.NONE);
                                    Batch.Push.setNotificationsType(types);
                                }
                            } else {
                                AnalyticsManager.getInstance().onDisableNotification(context.getApplicationContext(), notifKey);
                                if (notifKey.equals("mmtddealfr")) {
                                    EnumSet<PushNotificationType> types = EnumSet.of(PushNotificationType.NONE);
                                    Batch.Push.setNotificationsType(types);
                                }
                            }
                            break;
                        // Sound and shaker settings are saved through MCommon; any other parameter
                        // type only updates the item's checked flag.
                        case SOUND:
                            MCommon.setShakeSoundEnable(context, checked);
                            break;
                        case SHAKER:
                            MCommon.setShakeable(context, checked);
                            break;
                    }
                }
            });
        }

        return view;
    }

    /**
     * Caches the row's subviews so getView does not look them up again on reuse.
     */
    private class ParameterHolder {
        protected TextView textView;
        protected CheckBox checkBox;
    }

    @Override
    public int getCount() {
        return (this.items != null) ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return ((this.items != null) ? this.items.get(i) : null);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }
}
