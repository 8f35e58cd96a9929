/*
 * Shows a list of DeviceState entries as cards in a RecyclerView, each with a title and an online
 * or offline status dot and text. createCardHolder inflates a card and wires its card body, long
 * press, image button and more button to the OnCardActionListener, passing the holder's current
 * adapter position. bindCard fills the card from the device at that position. The device list is
 * kept by reference, so the count and contents follow any changes the caller makes to it.
 */
package com.garnotix.qq9.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.model.DeviceState;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

import java.util.List;

/**
 * 设备卡片适配器
 */
public class CardAdapter extends RecyclerView.Adapter {

    private List<DeviceState> devices;
    private OnCardActionListener listener;
    /**
     * Taken from the first parent seen in createCardHolder and later used by bindCard to load
     * strings, so binding relies on a holder having been created first.
     */
    private Context context;

    public CardAdapter(List<DeviceState> devices, OnCardActionListener listener) {
        this.devices = devices;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((CardViewHolder) holder, position);
    }

    /**
     * @param parent view group
     * @return viewholder
     */
    public CardViewHolder createCardHolder(ViewGroup parent, int viewType) {

        if (context == null)
            context = parent.getContext();

        // inflate & layout
        View v = LayoutInflater.from(context).inflate(
                R.layout.layout_device_card, parent, false);
        ScreenAdapter.adaptView(v);

        // set event
        final CardViewHolder holder = new CardViewHolder(v);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is looked up at click time rather than captured at creation,
                    // because holders are reused. RecyclerView returns NO_POSITION (-1) when the
                    // holder has no current position, and that value is passed on unchanged.
                    int position = holder.getAdapterPosition();
                    listener.onCardClick(position);
                }
            }
        });

        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    int position = holder.getAdapterPosition();
                    listener.onCardLongClick(position);
                }
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire for it.
                return true;
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    int position = holder.getAdapterPosition();
                    listener.onMoreClick(position);
                }
            }
        });

        holder.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    int position = holder.getAdapterPosition();
                    listener.onImageClick(position);
                }
            }
        });

        return holder;
    }

    /**
     * @param holder   viewholder
     * @param position position
     */
    public void bindCard(CardViewHolder holder, int position) {
        DeviceState device = devices.get(position);
        holder.titleView.setText(device.getName());
        // Online selects the enabled circle and the DeviceView09 string; offline selects the
        // disabled circle and DeviceView10. Only the name and the online state are bound, and the
        // image and more buttons are left as the layout defines them.
        if (device.isOnLine()) {
            holder.statusView.setBackgroundResource(R.drawable.shape_circle_enable);
            holder.descView.setText(context.getString(R.string.DeviceView09));
        } else {
            holder.statusView.setBackgroundResource(R.drawable.shape_circle_disable);
            holder.descView.setText(context.getString(R.string.DeviceView10));
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * 卡片操作回调接口
     */
    public interface OnCardActionListener {
        void onCardClick(int position);

        void onCardLongClick(int position);

        void onImageClick(int position);

        void onMoreClick(int position);
    }

    /**
     * ViewHolder
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        Button imageButton;
        Button moreButton;
        TextView titleView;
        TextView descView;
        ImageView statusView;

        public CardViewHolder(View view) {
            super(view);
            // The layout's root view must itself be a CardView, because the whole inflated view is
            // cast to it.
            this.cardView = (CardView) view;
            this.imageButton = (Button) view.findViewById(R.id.bt_card_image);
            this.moreButton = (Button) view.findViewById(R.id.bt_card_more);
            this.titleView = (TextView) view.findViewById(R.id.tv_card_Title);
            this.descView = (TextView) view.findViewById(R.id.tv_function01_desc);
            this.statusView = (ImageView) view.findViewById(R.id.tv_card_status);
        }
    }
}
