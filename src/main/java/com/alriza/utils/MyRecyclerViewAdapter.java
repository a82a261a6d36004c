/*
 * A RecyclerView adapter over a list of Categorygetst items. onCreateViewHolder inflates
 * courseview1 cells. onBindViewHolder sets the name in the Roboto typeface held by MainActivity
 * and loads the picture with Picasso from the images folder under the service address string. Each
 * holder forwards clicks to the listener that setClickListener installed last. The list is kept by
 * reference, so changes to it show only after the caller notifies the adapter.
 */
package com.alriza.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alriza.betx.MainActivity;
import com.alriza.betx.R;
import com.alriza.getset.Categorygetst;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One cell per category, with its name and picture. A tapped cell is reported to the click
 * listener with its view and position.
 */
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Categorygetst> data;
    private final LayoutInflater inflater;
    /**
     * May stay null, in which case taps are ignored.
     */
    private ItemClickListener clickListener;

    public MyRecyclerViewAdapter(Context context, ArrayList<Categorygetst> data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.courseview1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Categorygetst category = data.get(position);
        holder.name.setText(category.getCatName());
        holder.name.setTypeface(MainActivity.tf_roboto_regular);
        // Spaces in the file name are escaped as %20 so that the URL stays valid. The placeholder
        // shows while the picture loads and also when loading fails.
        Picasso.get().load(context.getString(R.string.service) + "images/" + category.getCategoryImage().replace(" ", "%20"))
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.txt_view);
            image = (ImageView) itemView.findViewById(R.id.SliderImage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // getAdapterPosition gives the position at the moment of the tap. This can differ
                // from the position that was bound, and it is NO_POSITION (-1) once the item has
                // been removed.
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
