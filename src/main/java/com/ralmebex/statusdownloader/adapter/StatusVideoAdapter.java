/*
 * A RecyclerView adapter for the grid of status videos. It reuses StatusImageItem for each entry,
 * whose path Glide loads into the preview view as the row's picture. A tick and dimming overlay
 * mark selected items. Play, long press, download and share are passed to the
 * StatusVideoFileListener with the bound position and item. notifyItemSelect updates one item's
 * selection and rebinds only its row. The tap-select flag is only stored here for callers.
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
import com.ralmebex.statusdownloader.listener.StatusVideoFileListener;
import com.ralmebex.statusdownloader.model.StatusImageItem;

import java.util.ArrayList;

public class StatusVideoAdapter extends RecyclerView.Adapter<StatusVideoAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy. setLstVideoPath replaces the reference and rebinds
     * every row.
     */
    private ArrayList<StatusImageItem> mLstVideoPath;
    private Context mContext;
    private StatusVideoFileListener videoFileListener;
    /**
     * Stored and exposed only. Binding ignores it.
     */
    private boolean isOnTapSelectEnable = false;

    public StatusVideoAdapter(Context mContext, ArrayList<StatusImageItem> mLstVideoPath, StatusVideoFileListener videoFileListener) {
        this.mContext = mContext;
        this.mLstVideoPath = mLstVideoPath;
        this.videoFileListener = videoFileListener;
        this.isOnTapSelectEnable = false;
    }

    public boolean isOnTapSelectEnable() {
        return isOnTapSelectEnable;
    }

    public void setOnTapSelectEnable(boolean onTapSelectEnable) {
        isOnTapSelectEnable = onTapSelectEnable;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The video's own file path is passed to Glide. thumbnail(0.5f) shows a half-size version
        // first.
        Glide.with(mContext).load(mLstVideoPath.get(position).getStatusImagePath()).thumbnail(0.5f).into(holder.imgVwPlayVideo);
        // Both branches set visibility so that recycled holders do not keep a previous row's tick
        // and overlay.
        if (mLstVideoPath.get(position).isSelected()) {
            holder.imgSelectedTick.setVisibility(View.VISIBLE);
            holder.imgOpacity.setVisibility(View.VISIBLE);
        } else {
            holder.imgSelectedTick.setVisibility(View.GONE);
            holder.imgOpacity.setVisibility(View.GONE);
        }
        // Listeners capture the bind-time position. A rebind after setLstVideoPath or
        // notifyItemSelect refreshes it.
        holder.imgVwDownloadVideoFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoFileListener.downloadVideoFileCallback(position, mLstVideoPath.get(position));
            }
        });
        holder.imgVwShareVideoFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoFileListener.shareVideoFileCallback(position, mLstVideoPath.get(position));
            }
        });
        // A tap on the preview image starts playback through the listener, not through this
        // adapter.
        holder.imgVwPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoFileListener.videoItemPlayClickCallback(position, mLstVideoPath.get(position));
            }
        });

        holder.imgVwPlayVideo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                videoFileListener.videoItemLongClickCallback(position, mLstVideoPath.get(position));
                // Returning true consumes the long press, so the play click does not fire as well.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLstVideoPath.size();
    }

    public void setLstVideoPath(ArrayList<StatusImageItem> mLstVideoPath) {
        this.mLstVideoPath = mLstVideoPath;
        notifyDataSetChanged();
    }

    /**
     * position must be valid. The model changes before notifyItemChanged, so the rebind shows the
     * new state.
     */
    public void notifyItemSelect(final int position, boolean isSelected) {
        mLstVideoPath.get(position).setSelected(isSelected);
        notifyItemChanged(position);
    }

    /**
     * Caches the row's views once at inflation for reuse on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgVwPlayVideo;
        ImageView imgVwDownloadVideoFile;
        ImageView imgVwShareVideoFile;
        ImageView imgSelectedTick, imgOpacity;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imgVwPlayVideo = itemView.findViewById(R.id.imgVw_preview);
            imgVwDownloadVideoFile = itemView.findViewById(R.id.img_download_video);
            imgVwShareVideoFile = itemView.findViewById(R.id.img_share_video);
            imgSelectedTick = itemView.findViewById(R.id.img_selected_tick);
            imgOpacity = itemView.findViewById(R.id.img_opacity);
        }
    }
}
