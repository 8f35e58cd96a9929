/*
 * Feeds a list view with one row per DeviceInfo, showing the device uid as the row text. Rows are
 * inflated from first_item only when no recycled view is passed in, and the TextView and ImageView
 * found in each row are cached in a ViewHolder kept as the view's tag.
 */
package com.garnotix.qq9.modules.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.api.device.DeviceInfo;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

import java.util.List;

public class ItemAdapter extends BaseAdapter {
    private Context context;
    private List<DeviceInfo> items;

    public ItemAdapter(Context context, List<DeviceInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<DeviceInfo> items) {
        // Swaps the list reference only; the adapter is not notified here, so rows refresh only
        // once notifyDataSetChanged is called.
        this.items = items;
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
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.first_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.first_item_text);
            holder.icon = (ImageView) convertView.findViewById(R.id.first_item_image);
            // Runs once per inflated row; recycled views were already adapted when they were first
            // created.
            ScreenAdapter.adaptView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(items.get(position).getUid());
        return convertView;
    }


    class ViewHolder {
        TextView title;
        ImageView icon;
    }
}
