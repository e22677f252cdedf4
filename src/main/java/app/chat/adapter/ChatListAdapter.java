/*
 * Renders a chat conversation from a list of Rong IM Message objects. getItemViewType chooses one
 * of five layouts from the message's object name and, for custom "newmeet:im" messages, from the
 * IMMessage subtype. Anything left over becomes left or right text, depending on whether the
 * sender matches the session user id. onCreateViewHolder inflates the layout that matches the
 * type, and onBindViewHolder calls getItemViewType again to pick the fill branch. Avatars come
 * from a per-user "nickname&==&avatar" cache string in UserSession. Voice rows share the
 * playingImageView field, so at most one clip plays and animates at a time.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.candyme.talk.R;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.weldalia.sweetmechat.activity.BabyInfoActivity;
import com.weldalia.sweetmechat.activity.CallActivity;
import com.weldalia.sweetmechat.activity.PhotoActivity;
import com.weldalia.sweetmechat.activity.VideoActivity;
import com.weldalia.sweetmechat.application.MyApplication;
import com.weldalia.sweetmechat.bean.custommessage.IMMessage;
import com.weldalia.sweetmechat.bean.custommessage.MessageBody;

import de.hdodenhof.circleimageview.CircleImageView;

import app.tornenix.VideoMessage;
import app.tornenix.AudioMessage;
import session.UserSession;
import app.util.AudioPlayer;
import app.util.DateUtils;
import app.util.DensityUtils;
import app.util.ImageLoader;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatListAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final static String TAG = "WeChatListAdapter";
    // View Type
    public static final int TYPE_TEXT_RIGHT = 0;
    public static final int TYPE_TEXT_LEFT = 1;
    public static final int TYPE_IMAGE_LEFT = 2;
    public static final int TYPE_GIFT_RIGHT = 3;

    public static final int TYPE_VIDEO_LEFT = 4;

    /**
     * Used as the shared-element name in both the image and video click transitions.
     */
    public static final String TRANSITION_NAME = "666";

    /**
     * Read by position on every bind and click, so its order decides how the time labels compare
     * neighbouring messages.
     */
    public List<Message> messages;
    public Context context;

    public ChatListAdapter(Context context, List<Message> data) {
        messages = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Intent extra keys written by the click handlers below when they start the detail, photo,
     * call and video screens.
     */
    public final static String KEY_USER_ID = "userId";
    public final static String KEY_IMG_URL = "imgUrl";

    public static final String KEY_TO_USER_NAME = "toUserName";
    public static final String KEY_TO_USER_ID = "toUserId";

    public static final String KEY_VIDEO_URL = "videoUrl";

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);

        switch (message.getObjectName()) {
            case "newmeet:im":
                // The switch assumes every "newmeet:im" message carries IMMessage content; other
                // content would throw ClassCastException here.
                IMMessage content = (IMMessage) messages.get(position).getContent();
                switch (content.getSubType()) {
                    case 1001:// 礼物
                        return TYPE_GIFT_RIGHT;
                    case 7001:// 小视频
                        return TYPE_VIDEO_LEFT;
                    case 7004:// 语音
                        return TYPE_TEXT_LEFT;
                    case 7005:// 图片
                        return TYPE_IMAGE_LEFT;
                }
                break;
            case "RC:ImgMsg":
                return TYPE_IMAGE_LEFT;
        }

        //不是自己发的
        if (!messages.get(position).getSenderUserId().equals(UserSession.INSTANCE.getSettings().getUserId())) {
            return TYPE_TEXT_LEFT;
        }

        return TYPE_TEXT_RIGHT;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final Message message = messages.get(position);
        // A fresh Gson per bind parses the JSON bodies of custom call, gift, voice and video
        // messages.
        Gson gson = new Gson();
        // Picks the tint of the call icon drawn next to call prompts.
        boolean isCurrentUser = message.getSenderUserId().equals(UserSession.INSTANCE.getSettings().getUserId());

        // Stays "" when the sender has no cached info, and Glide then shows only the placeholder.
        String headUrl = "";

        // 缓存格式：昵称&==&头像
        String userInfo = UserSession.INSTANCE.getSettings().getUserInfo(message.getSenderUserId());
        // A non-empty cache entry must contain "&==&", or index 1 throws; the limit -1 keeps an
        // empty avatar part, as in "Ann&==&&==&". An empty entry leaves headUrl as "".
        if (!"".equals(userInfo)) {
            headUrl = userInfo.split("&==&", -1)[1];
        }

        switch (getItemViewType(position)) {
            case TYPE_TEXT_RIGHT:
            case TYPE_TEXT_LEFT:
                TextViewHolder textViewHolder = (TextViewHolder) holder;
                // The type is computed again, with the same object-name and sender checks, to pick
                // the right or left avatar placeholder.
                if (getItemViewType(position) == TYPE_TEXT_RIGHT) {
                    //  渲染右侧item的头像
                    Glide.with(context).load(headUrl)
                            .placeholder(R.drawable.icon_photo_defult)
                            .into(textViewHolder.avatarView);
                } else {
                    //  渲染左侧item的头像
                    Glide.with(context).load(headUrl)
                            .placeholder(R.drawable.icon_defult_photo)
                            .into(textViewHolder.avatarView);

                    //点击左侧item的头像，进入小姐姐详情页面
                    textViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The analytics event records the conversation's target id, while the
                            // intent below carries the sender id of the tapped message.
                            Map<String, String> params = new HashMap<>();
                            params.put("wk_baby_id", String.valueOf(message.getTargetId()));
                            params.put("wk_k_from", "wk_chat_fragment");
                            FlurryAgent.logEvent("wk_show_baby_detail_p", params);

                            Intent intent = new Intent(context, BabyInfoActivity.class);
                            intent.putExtra(KEY_USER_ID, message.getSenderUserId());
                            context.startActivity(intent);
                        }
                    });
                }

                // 显示时间
                if (position <= messages.size() - 1) {
                    textViewHolder.timeView.setVisibility(View.GONE);
                    // Shows the time on the last item, or when this message is more than 60000 ms
                    // newer than the one at position + 1, e.g. sent times 130000 and 60000 differ
                    // by 70000, so the label shows.
                    if (position == messages.size() - 1 || (message.getSentTime() - messages.get(position + 1).getSentTime()) > 60000) {
                        textViewHolder.timeView.setVisibility(View.VISIBLE);
                    }
                    // The text is set even when the label stays hidden, so a later visibility
                    // change needs no rebind.
                    textViewHolder.timeView.setText(DateUtils.formatChatTime(message.getSentTime()));
                }

                int resourceId = isCurrentUser
                        ? R.drawable.icon_video_white
                        : R.drawable.icon_video_select;

                Drawable drawable = context.getResources().getDrawable(resourceId);

                // The icon is 18 dp wide and 12 dp high, and the 12 dp value is also the gap
                // between icon and text.
                int drawableW = DensityUtils.dpToPx(context, 18);
                int gap = DensityUtils.dpToPx(context, 12);
                // setCompoundDrawables uses these bounds as given, so the call branches below
                // depend on them being set first.
                drawable.setBounds(
                        0,
                        0,
                        drawableW,
                        gap);
                textViewHolder.contentView.setCompoundDrawablePadding(gap);
                textViewHolder.contentView.setCompoundDrawablePadding(gap);

                //      显示文本，语音，通话提示

                // 隐藏语音图标
                if (textViewHolder.audioIconView != null) {
                    textViewHolder.audioIconView.setVisibility(View.GONE);
                }

                // Holders are recycled, so click handlers and the call icon from an earlier voice or
                // call row are cleared before this row's type sets its own.
                textViewHolder.contentView.setOnClickListener(null);
                textViewHolder.contentView.setClickable(false);
                holder.itemView.setOnClickListener(null);
                textViewHolder.contentView.setCompoundDrawables(null, null, null, null);

                switch (message.getObjectName()) {

                    // Plain text shows its content with no icon.
                    case "RC:TxtMsg":// 文本

                        TextMessage textMessage = (TextMessage) messages.get(position).getContent();
                        textViewHolder.contentView.setText(textMessage.getContent());
                        textViewHolder.contentView.setCompoundDrawables(null, null, null, null);
                        break;
                    case "RC:VcMsg":
                    case "RC:HQVCMsg":// 语音消息
                        // The voice branch shows the icon, and a tap plays the clip's URI through
                        // playVoice, which also toggles the icon animation.
                        textViewHolder.audioIconView.setVisibility(View.VISIBLE);
                        VoiceMessage voiceMessage = (VoiceMessage) messages.get(position).getContent();
                        textViewHolder.contentView.setOnClickListener(view -> playVoice(textViewHolder.audioIconView, voiceMessage.getUri().toString()));
                        // Shows the clip length through formatDuration, e.g. 5 becomes "   5''".
                        textViewHolder.contentView.setText(formatDuration(voiceMessage.getDuration()));
                        break;

                    //自定义消息：通话提示，语音
                    case "newmeet:im":

                        IMMessage imMessage = (IMMessage) message.getContent();
                        // Call subtypes show a fixed string with the call icon. Any other subtype
                        // leaves the text and icon as cleared above.
                        switch (imMessage.getSubType()) {
                            case 3003:
                                // 忙线
                                textViewHolder.contentView.setText(R.string.busy);
                                textViewHolder.contentView.setCompoundDrawables(drawable, null, null, null);
                                break;
                            case 3012:
                                // 拒绝
                                textViewHolder.contentView.setText(R.string.reject);
                                textViewHolder.contentView.setCompoundDrawables(drawable, null, null, null);
                                break;
                            case 3013:
                                //未接视频
                                textViewHolder.contentView.setText(R.string.missed_video_call);
                                textViewHolder.contentView.setCompoundDrawables(drawable, null, null, null);
                                break;
                            case 3014:
                                // 通话时长消息
                                MessageBody durationBody = gson.fromJson(imMessage.getBody(), MessageBody.class);
                                textViewHolder.contentView.setText("[Duration " + DateUtils.formatClockDuration(durationBody.getDuration()) + "]");
                                textViewHolder.contentView.setCompoundDrawables(drawable, null, null, null);
                                break;
                            case 7002:
                                //未接视频
                                textViewHolder.contentView.setText(R.string.missed_video_call);
                                textViewHolder.contentView.setCompoundDrawables(drawable, null, null, null);

                                //  提示信息点击事件
                                Intent intent = new Intent(context, CallActivity.class);
                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        intent.putExtra(KEY_TO_USER_ID, message.getTargetId());

                                        String toUserName = "";
                                        String targetInfo = UserSession.INSTANCE.getSettings().getUserInfo(message.getTargetId());
                                        if (!TextUtils.isEmpty(targetInfo)) {
                                            // Keeps the nickname part of the cached
                                            // "nickname&==&avatar" entry; a string with no
                                            // separator comes back whole at index 0, so this
                                            // cannot throw.
                                            toUserName = targetInfo.split("&==&")[0];
                                        }


                                        intent.putExtra(KEY_TO_USER_NAME, toUserName);
                                        context.startActivity(intent);
                                    }
                                });
                                break;


                            case 7004:
                                //语音消息
                                AudioMessage voice = gson.fromJson(imMessage.getBody(), AudioMessage.class);
                                textViewHolder.audioIconView.setVisibility(View.VISIBLE);
                                textViewHolder.contentView.setOnClickListener(view -> playVoice(textViewHolder.audioIconView, voice.url));
                                textViewHolder.contentView.setText(formatDuration(voice.duration));
                                break;

                        }

                        break;
                    default:
                        // Unknown object names are shown as their raw name, so an unsupported
                        // message type is visible rather than blank.
                        textViewHolder.contentView.setText(message.getObjectName());
                        break;
                }


                break;

            case TYPE_IMAGE_LEFT:
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                String imageUrl = "";
                // Rong image messages use their remote URI, and custom 7005 image messages carry
                // the URL directly as the body; any other content leaves the URL "".
                if (messages.get(position).getContent() instanceof ImageMessage) {
                    imageUrl = ((ImageMessage) messages.get(position).getContent()).getRemoteUri().toString();
                } else if (messages.get(position).getContent() instanceof IMMessage) {
                    imageUrl = ((IMMessage) messages.get(position).getContent()).getBody();
                }
                // Copied into a final local so the click handler below can capture it.
                final String finalImageUrl = imageUrl;
                Glide.with(context).load(imageUrl)
                        .dontAnimate()
                        .into(imageViewHolder.imageView);
                Glide.with(context).load(headUrl)
                        .placeholder(R.drawable.icon_defult_photo)
                        .into(imageViewHolder.avatarView);

                // 查看原图
                imageViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PhotoActivity.class);
                        intent.putExtra(KEY_IMG_URL, finalImageUrl);

                        // Scene transitions start at API 21, so older devices get a plain start.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                            context.startActivity(intent);
                        } else {
                            // makeSceneTransitionAnimation needs an Activity, so on newer devices
                            // the adapter's context must be one or the cast throws
                            // ClassCastException.
                            ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat
                                    .makeSceneTransitionAnimation((Activity) context, imageViewHolder.imageView, TRANSITION_NAME);
                            context.startActivity(intent, transitionActivityOptions.toBundle());
                        }
                    }
                });
                break;
            case TYPE_VIDEO_LEFT:
                ImageViewHolder videoViewHolder = (ImageViewHolder) holder;

                IMMessage videoContent = (IMMessage) message.getContent();

                // The video body is JSON whose image is the thumbnail shown here and whose content
                // is the video URL handed to VideoActivity.
                VideoMessage video = new Gson().fromJson(videoContent.getBody(), VideoMessage.class);

                Glide.with(context).load(video.getImage())
                        .dontAnimate()
                        .into(videoViewHolder.imageView);

                Glide.with(context).load(headUrl)
                        .placeholder(R.drawable.icon_defult_photo)
                        .into(videoViewHolder.avatarView);

                videoViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra(KEY_VIDEO_URL, video.getContent());
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                            context.startActivity(intent);
                        } else {
                            ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat
                                    .makeSceneTransitionAnimation((Activity) context, videoViewHolder.imageView, TRANSITION_NAME);
                            context.startActivity(intent, transitionActivityOptions.toBundle());
                        }
                    }
                });

                break;

            case TYPE_GIFT_RIGHT:

                GiftViewHolder giftViewHolder = (GiftViewHolder) holder;
                IMMessage imMessage = (IMMessage) message.getContent();
                // The gift body supplies the icon and name shown in the row, e.g. a gift named
                // "Rose" reads "Send you a Rose".
                MessageBody giftBody = gson.fromJson(imMessage.getBody(), MessageBody.class);
                ImageLoader.loadImage(context, giftBody.getIcon(), giftViewHolder.giftView);
                Glide.with(context).load(headUrl)
                        .placeholder(R.drawable.icon_photo_defult)
                        .into(giftViewHolder.avatarView);

                giftViewHolder.contentView.setText("Send you a " + giftBody.getName());

                break;

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_TEXT_LEFT:
                view = View.inflate(context, R.layout.item_rv_wechat_left, null);
                viewHolder = new TextViewHolder(view);
                break;
            case TYPE_TEXT_RIGHT:
                view = View.inflate(context, R.layout.item_rv_wechat_right, null);
                viewHolder = new TextViewHolder(view);
                break;
            case TYPE_IMAGE_LEFT:
                view = View.inflate(context, R.layout.item_rv_wechat_left_image, null);
                viewHolder = new ImageViewHolder(view);
                break;
            case TYPE_VIDEO_LEFT:
                view = View.inflate(context, R.layout.item_rv_wechat_left_video, null);
                viewHolder = new ImageViewHolder(view);
                break;
            case TYPE_GIFT_RIGHT:
                view = View.inflate(context, R.layout.item_rv_wechat_right_gift, null);
                viewHolder = new GiftViewHolder(view);
                break;
            default:
                view = View.inflate(context, R.layout.item_rv_wechat_right, null);
                viewHolder = new TextViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Points at the audio icon of the clip that is playing, and is null when nothing plays; it is
     * shared by all rows.
     */
    public ImageView playingImageView;

    /**
     * 播放语音；正在播放时则停止
     */
    private void playVoice(final ImageView imageView, String url) {
        if (playingImageView != null) {
            playingImageView.setImageResource(R.drawable.auto_left_icon_3);
            playingImageView = null;
            AudioPlayer.stop();// 停止
        } else {
            AudioPlayer.stop();// 停止其他语音

            playingImageView = imageView;
            playingImageView.setImageResource(R.drawable.audio_animation_left_list);

            // The cast needs audio_animation_left_list to be an animation drawable, or it throws
            // ClassCastException.
            AnimationDrawable voiceAnimation = (AnimationDrawable) playingImageView.getDrawable();
            voiceAnimation.start();
            AudioPlayer.play(MyApplication.getAppContext(), url, mp -> {

                playingImageView.setImageResource(R.drawable.auto_left_icon_3);
                playingImageView = null;
                AudioPlayer.release();
            });
        }
    }

    /**
     * Pads the seconds with three leading spaces and adds two apostrophes, e.g. 12 becomes "
     * 12''".
     */
    public static String formatDuration(int duration) {
        return "   " + duration + "''";
    }

    /**
     * Serves the left text layout, the right text layout and the fallback layout, so every view
     * here must exist in each of them or be null-checked.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView avatarView;
        public ImageView audioIconView;
        public TextView timeView;
        public TextView contentView;

        public TextViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.item_wechat_tv_content);

            avatarView = itemView.findViewById(R.id.item_wechat_iv_head);
            timeView = itemView.findViewById(R.id.tv_time);
            audioIconView = itemView.findViewById(R.id.item_wechat_audio_img);

        }

    }

    /**
     * Shared by the image and video layouts; both need iv_image and the head avatar id.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public CircleImageView avatarView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
            avatarView = itemView.findViewById(R.id.item_wechat_iv_head);
        }
    }

    public static class GiftViewHolder extends RecyclerView.ViewHolder {

        public ImageView giftView;
        public TextView contentView;
        public CircleImageView avatarView;

        /**
         * Looked up but never written by the gift branch of onBindViewHolder.
         */
        public TextView timeView;

        public GiftViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.item_wechat_tv_content);
            avatarView = itemView.findViewById(R.id.item_wechat_iv_head);
            timeView = itemView.findViewById(R.id.tv_time);
            giftView = itemView.findViewById(R.id.iv_gift);
        }
    }

}
