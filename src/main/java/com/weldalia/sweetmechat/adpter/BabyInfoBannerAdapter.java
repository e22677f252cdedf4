/*
 * Feeds a media banner in which each MediaItem fills one full-size page. Type 0 shows an image
 * loaded by URL, and type 1 shows a video's first frame under a play icon. Frames come from the
 * shared FrameCache. On a miss, loadVideoFrame decodes the frame on a background thread, caches it
 * and posts it back to the view. Each image view is tagged with its page position at bind time, so
 * a frame that arrives after the view was rebound is not shown. Page clicks go to the optional
 * OnItemClickListener.
 */
package com.weldalia.sweetmechat.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weldalia.sweetmechat.R;
import com.youth.banner.adapter.BannerAdapter;

import app.cache.FrameCache;
import app.model.MediaItem;
import app.net.MainThreadUtilsKt;
import app.util.ImageLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

public class BabyInfoBannerAdapter extends BannerAdapter<MediaItem, BabyInfoBannerAdapter.ViewHolder> {

    /**
     * Used for inflating pages and for every image load.
     */
    public Context context;
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(MediaItem mediaItem);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public BabyInfoBannerAdapter(List<MediaItem> list, Context context) {
        super(list);
        this.context = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_img)
        public ImageView ivImg;
        @BindView(R.id.iv_play)
        public ImageView ivPlay;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // With a null parent, inflation does not apply the layout root's own params, so
        // MATCH_PARENT params are set next so the page fills the banner.
        View view = View.inflate(context, R.layout.item_banner_babyinfo, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindView(ViewHolder holder, MediaItem item, int position, int size) {
        // loadVideoFrame compares this tag with its position before posting a decoded frame.
        holder.ivImg.setTag(position);
        switch (item.getType()) {
            case 0:
                holder.ivPlay.setVisibility(View.GONE);
                ImageLoader.loadImageWithPlaceholder(context, item.getImgUrl(), R.drawable.ic_loading_default, holder.ivImg);
                break;
            case 1:
                holder.ivPlay.setVisibility(View.VISIBLE);
                ImageLoader.loadResourceImage(context, R.drawable.icon_play2, holder.ivPlay);

                Bitmap bitmap = FrameCache.getInstance().getBitmap(item.getVideoUrl());
                // On a miss, the placeholder replaces any frame left from a recycled page until
                // decoding finishes.
                if (bitmap == null) {
                    holder.ivImg.setImageResource(R.drawable.ic_loading_default);
                    loadVideoFrame(holder.ivImg, item.getVideoUrl(), position);
                } else {
                    holder.ivImg.setImageBitmap(bitmap);
                }
                break;
            default:
                // For any other type, the play icon and image stay as the recycled view last had
                // them.
                break;
        }


        // The listener field is read at click time, so a listener set after binding still receives
        // clicks, and clicks are ignored while it is null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item);
                }
            }
        });
    }

    // Extracts the first frame of the video off the main thread and caches it.
    private void loadVideoFrame(ImageView imageView, String videoUrl, int position) {
        MainThreadUtilsKt.runInBackground(() -> {
            MediaMetadataRetriever mmr = null;
            try {
                mmr = new MediaMetadataRetriever();
                // An empty header map goes with the URL. The finally block releases the retriever
                // whether this or decoding throws.
                mmr.setDataSource(videoUrl, new HashMap<>());
                Bitmap bitmap = mmr.getFrameAtTime();
                // The frame is cached even if the view has since moved on, so the next bind of
                // this URL takes the cached branch and starts no new decode.
                FrameCache.getInstance().putBitmap(videoUrl, bitmap);
                // Only show the frame if the view was not rebound to another item meanwhile
                if (position == (int) imageView.getTag()) {
                    MainThreadUtilsKt.postOnMainThread(() -> {
                        imageView.setImageBitmap(bitmap);
                        return Unit.INSTANCE;
                    });
                }
            } catch (Exception e) {
                // A failure only prints the trace, and the page keeps its placeholder.
                e.printStackTrace();
            } finally {
                if (mmr != null) {
                    try {
                        // release sits in its own try because it declares IOException, so a
                        // failure there cannot escape the background task.
                        mmr.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The Kotlin helper takes a function returning Unit, so the lambda ends by returning
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }
}
