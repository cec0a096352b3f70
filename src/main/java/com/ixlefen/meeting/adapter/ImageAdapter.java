/*
 * Shows a caller-supplied list of image path strings as RecyclerView cells. A cell with an empty
 * path acts as an "add" slot, and a cell with a path shows that path's thumbnail and a delete
 * button. onCreateViewHolder inflates each cell, and onBindViewHolder routes add and delete clicks
 * to the ImageActionListener given to the constructor. removeItem edits the shared list and then
 * notifies the RecyclerView.
 */
package com.ixlefen.meeting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlefen.meeting.utils.AppUtils;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    /**
     * Held by reference, not copied, so the caller and removeItem change the same list; any
     * outside change needs a notify call before it appears.
     */
    private final List<String> images;
    private ImageActionListener listener;
    private Context context;
    private int selectedIndex = -1;

    public ImageAdapter(List<String> images, ImageActionListener listener) {
        this.images = images;
        this.listener = listener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_moment_image, parent, false);
        return new ImageViewHolder(view);
    }

    /**
     * Removes the entry and then rebinds every later cell, so their delete listeners pick up their
     * new positions. For example, removing position 1 from 5 items leaves 4 and rebinds positions
     * 1 to 3. An out-of-range position makes List.remove throw before any notification is sent.
     */
    public void removeItem(int position) {
        images.remove(position);
        notifyItemRemoved(position);
        // The range from position onward is what shifts.
        notifyItemRangeChanged(position, images.size() - position);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        // Kept on the holder so the add click reads whichever path was bound most recently.
        holder.imagePath = images.get(position);

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageAdd(holder.imagePath);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time; it stays correct only because
                // removeItem rebinds the shifted cells.
                listener.onImageDelete(position);
            }
        });
        // An empty path hides delete, shows add, cancels a pending load and clears the picture so
        // a recycled holder keeps no previous image.
        if (StringUtils.isEmpty(holder.imagePath)) {
            holder.deleteButton.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().cancelDisplayTask(holder.image);
            holder.image.setImageResource(0);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(AppUtils.toThumbnailPath(holder.imagePath), holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Looks up the cell's picture, add button and delete button once, so each bind can reuse them.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final ImageView image;
        public final ImageView addButton;
        public final ImageView deleteButton;
        public String imagePath;

        public ImageViewHolder(View view) {
            super(view);
            itemView = view;
            image = view.findViewById(com.brabelor.R.id.image);
            addButton = view.findViewById(R.id.ivAdd);
            deleteButton = view.findViewById(R.id.ivDelete);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public interface ImageActionListener {
        public void onImageDelete(int position);
        public void onImageAdd(String imagePath);
    }
}
