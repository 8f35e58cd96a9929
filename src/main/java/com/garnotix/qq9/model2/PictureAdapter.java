/*
 * Shows a list of StringPair entries in a RecyclerView, using first as the title and second as a
 * file path. Each card shows the title and a Glide-loaded thumbnail of the file. Tapping a card
 * opens the file in another app chosen by its extension: .mp4 as video, .jpg as image; any other
 * extension does nothing. The Context is taken from the parent in the first onCreateViewHolder,
 * which runs before any bind.
 */
package com.garnotix.qq9.model2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.model.StringPair;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

import java.io.File;
import java.util.List;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureViewHolder> {

    private Context context;
    /**
     * Kept by reference; changes to it appear only after the adapter is notified.
     */
    private List<StringPair> pictures;

    static class PictureViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView thumbnail;
        TextView titleView;

        public PictureViewHolder(View view) {
            super(view);
            cardView = (CardView) view;
            thumbnail = (ImageView) view.findViewById(R.id.fruit_image);
            titleView = (TextView) view.findViewById(R.id.fruit_name);
        }
    }

    public PictureAdapter(List<StringPair> pictures) {
        this.pictures = pictures;
    }

    @Override
    public PictureAdapter.PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cached from the first parent and reused for inflation, Glide loads and starting
        // activities.
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.picture_item, parent, false);
        ScreenAdapter.adaptView(view);
        final PictureViewHolder holder = new PictureViewHolder(view);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than at creation, because holders are
                // recycled across positions.
                int position = holder.getAdapterPosition();
                // No position while the item is being removed or the data changes.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                StringPair pair = pictures.get(position);
                String file = pair.second();
                // endsWith is case-sensitive, so a path ending in ".MP4" or ".JPG" matches neither
                // branch.
                if(file.endsWith(".mp4")) {
                    Intent intent= new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(file)),"video/*");
                    // Starting only when some activity resolves the intent avoids an exception
                    // when no app handles the type.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                } else if (file.endsWith(".jpg")) {
                    Intent intent= new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(file)),"image/*");
                    // Only the image intent adds the read-permission flag.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(PictureAdapter.PictureViewHolder holder, int position) {
        StringPair pair = pictures.get(position);
        holder.titleView.setText(pair.first());
        // Loads the file at the path into the recycled thumbnail view.
        Glide.with(context).load(pair.second()).into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }
}
