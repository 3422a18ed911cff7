/*
 * A RecyclerView adapter for saved files. Each row shows a Glide thumbnail, a play badge for
 * non-image files, and a tick with a dimming overlay when the row is selected. Taps, long presses,
 * share and delete are passed to the DownloadedFileListener with the bound position and item.
 * Selection lives on the items themselves. notifyItemSelect changes one item and rebinds only that
 * row. The tap-select flag is only stored here for callers.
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
import com.ralmebex.statusdownloader.listener.DownloadedFileListener;
import com.ralmebex.statusdownloader.model.DownloadedFileItem;

import java.util.ArrayList;

public class DownloadedFileAdapter extends RecyclerView.Adapter<DownloadedFileAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy. setLstFilePath replaces the reference.
     */
    private ArrayList<DownloadedFileItem> mLstFilePath;
    private DownloadedFileListener downloadedFileListener;
    private Context mContext;
    /**
     * Stored and exposed for callers. Nothing in this adapter reads it while binding.
     */
    private boolean isOnTapSelectEnable = false;

    public boolean isOnTapSelectEnable() {
        return isOnTapSelectEnable;
    }

    public void setOnTapSelectEnable(boolean onTapSelectEnable) {
        isOnTapSelectEnable = onTapSelectEnable;
    }

    public DownloadedFileAdapter(Context mContext, ArrayList<DownloadedFileItem> mLstFilePath, DownloadedFileListener downloadedFileListener) {
        this.mContext = mContext;
        this.mLstFilePath = mLstFilePath;
        this.downloadedFileListener = downloadedFileListener;
        this.isOnTapSelectEnable = false;
    }

    /**
     * Takes the new list as is and rebinds every row. A null list would fail later in
     * getItemCount.
     */
    public void setLstFilePath(ArrayList<DownloadedFileItem> mLstFilePath) {
        this.mLstFilePath = mLstFilePath;
        notifyDataSetChanged();
    }

    /**
     * position must be a valid index. The model is updated first so that the rebind triggered by
     * notifyItemChanged shows the new state.
     */
    public void notifyItemSelect(final int position, boolean isSelected) {
        mLstFilePath.get(position).setSelected(isSelected);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_downloaded_file, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Both states set visibility explicitly because holders are recycled and would otherwise
        // keep the previous row's tick and overlay.
        if (mLstFilePath.get(position).isSelected()) {
            holder.imgSelectedTick.setVisibility(View.VISIBLE);
            holder.imgOpacity.setVisibility(View.VISIBLE);
        } else {
            holder.imgSelectedTick.setVisibility(View.GONE);
            holder.imgOpacity.setVisibility(View.GONE);
        }
        // Both branches load the same path at half the target size first (thumbnail 0.5f). They
        // differ in scale type and in showing the play badge for non-images.
        if (mLstFilePath.get(position).isFileIsImage()) {
            holder.imgVwDownloadedFile.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(mContext)
                    .load(mLstFilePath.get(position).getDownloadedFilePath())
                    .thumbnail(0.5f)
                    .into(holder.imgVwDownloadedFile);
            holder.imgVwPlay.setVisibility(View.GONE);
        } else {
            holder.imgVwDownloadedFile.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(mContext)
                    .load(mLstFilePath.get(position).getDownloadedFilePath())
                    .thumbnail(0.5f)
                    .into(holder.imgVwDownloadedFile);
            holder.imgVwPlay.setVisibility(View.VISIBLE);
        }
        // Each listener captures the position at bind time. Later calls to setLstFilePath or
        // notifyItemSelect rebind the row and refresh it.
        holder.imgVwDownloadedFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadedFileListener.fileClickCallback(position, mLstFilePath.get(position));
            }
        });

        holder.imgVwShareFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadedFileListener.shareFileCallback(position, mLstFilePath.get(position));
            }
        });

        holder.imgVwDeleteFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadedFileListener.deleteFileCallback(position, mLstFilePath.get(position));
            }
        });

        holder.imgVwDownloadedFile.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                downloadedFileListener.statusFileLongClickCallback(position, mLstFilePath.get(position));
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return mLstFilePath.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding does no further findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgVwDownloadedFile;
        ImageView imgVwPlay;
        ImageView imgVwShareFile;
        ImageView imgVwDeleteFile;
        ImageView imgSelectedTick, imgOpacity;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgVwDownloadedFile = itemView.findViewById(R.id.imgvw_downloaded_file);
            imgVwPlay = itemView.findViewById(R.id.imgvw_play);
            imgVwDeleteFile = itemView.findViewById(R.id.imgvw_delete_file);
            imgVwShareFile = itemView.findViewById(R.id.imgvw_share_file);
            imgSelectedTick = itemView.findViewById(R.id.img_selected_tick);
            imgOpacity=itemView.findViewById(R.id.img_opacity);
        }
    }
}
