/*
 * A RecyclerView adapter for the grid of status images. Each row loads its image path through
 * Glide and shows a tick and dimming overlay when its item is selected. Image taps, long presses,
 * download and share are passed to the ImageSelectListener with the bound position and item.
 * Selection lives on each StatusImageItem. notifyItemSelect updates one item and rebinds only that
 * row. The tap-select flag is only held here for callers.
 */
package com.ralmebex.statusdownloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralmebex.statusdownloader.R;
import com.ralmebex.statusdownloader.listener.ImageSelectListener;
import com.ralmebex.statusdownloader.model.StatusImageItem;

import java.util.ArrayList;

public class StatusImageAdapter extends RecyclerView.Adapter<StatusImageAdapter.ViewHolder> {
    /**
     * The caller's list itself, not a copy. setLstImagePath swaps the reference and rebinds
     * everything.
     */
    private ArrayList<StatusImageItem> mLstImagePath;
    private ImageSelectListener imageSelectListener;
    private Context mContext;
    /**
     * Stored and exposed only. Binding does not consult it.
     */
    private boolean isOnTapSelectEnable = false;

    public StatusImageAdapter(Context mContext, ArrayList<StatusImageItem> mLstImagePath, ImageSelectListener imageSelectListener) {
        this.mContext = mContext;
        this.mLstImagePath = mLstImagePath;
        this.imageSelectListener = imageSelectListener;
        this.isOnTapSelectEnable = false;
    }

    public void setLstImagePath(ArrayList<StatusImageItem> mLstImagePath) {
        this.mLstImagePath = mLstImagePath;
        notifyDataSetChanged();
    }

    /**
     * position must be in range. The item is updated before notifyItemChanged, so the rebind reads
     * the new selection.
     */
    public void notifyItemSelect(final int position, boolean isSelected) {
        mLstImagePath.get(position).setSelected(isSelected);
        notifyItemChanged(position);
    }

    public boolean isOnTapSelectEnable() {
        return isOnTapSelectEnable;
    }

    public void setOnTapSelectEnable(boolean onTapSelectEnable) {
        isOnTapSelectEnable = onTapSelectEnable;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // thumbnail(0.5f) first shows a half-size version while the full image loads into the
        // recycled view.
        Glide.with(mContext)
                .load(mLstImagePath.get(position).getStatusImagePath())
                .thumbnail(0.5f)
                .into(holder.imgVwStatusImage);
        // Visibility is set in both branches because recycled holders keep the previous row's
        // state otherwise.
        if (mLstImagePath.get(position).isSelected()) {
            holder.imgSelectedTick.setVisibility(View.VISIBLE);
            holder.imgOpacity.setVisibility(View.VISIBLE);
        } else {
            holder.imgSelectedTick.setVisibility(View.GONE);
            holder.imgOpacity.setVisibility(View.GONE);
        }

        // The listeners capture the position at bind time. A rebind through setLstImagePath or
        // notifyItemSelect refreshes it.
        holder.imgVwStatusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSelectListener.imagePreviewCallBack(position, mLstImagePath.get(position));
            }
        });

        holder.imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSelectListener.downloadImageCallback(position, mLstImagePath.get(position));
            }
        });

        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSelectListener.shareImageCallback(position, mLstImagePath.get(position));
            }
        });

        holder.imgVwStatusImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                imageSelectListener.imageLongClickCallback(position, mLstImagePath.get(position));
                // Consuming the long press stops a click from firing after it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLstImagePath.size();
    }

    /**
     * Resolves every child view once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgVwStatusImage;
        ImageView imgDownload;
        ImageView imgShare;
        ImageView imgPreview;
        ImageView imgSelectedTick, imgOpacity;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgVwStatusImage = itemView.findViewById(R.id.image_status);
            imgDownload = itemView.findViewById(R.id.img_download);
            imgShare = itemView.findViewById(R.id.img_share);
            imgPreview = itemView.findViewById(R.id.img_preview);
            imgSelectedTick = itemView.findViewById(R.id.img_selected_tick);
            imgOpacity = itemView.findViewById(R.id.img_opacity);
        }
    }
}
