/*
 * Fills the conversation list. Each row gets a presence dot from statusMap, a preview of the
 * latest message chosen by its object name and, for custom messages, by its sub type, plus an
 * unread badge and a relative time. The peer's name and avatar come from a per-user string cached
 * in the session settings. On a miss, loadUserInfo fetches them, writes the cache and fills the
 * row if it still shows the same position. Row taps and long presses go to the item listener, and
 * avatar taps open the profile screen with the peer's id.
 */
package com.weldalia.sweetmechat.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.activity.BabyInfoActivity;
import com.weldalia.sweetmechat.bean.custommessage.IMMessage;
import com.weldalia.sweetmechat.bean.custommessage.MessageBody;
import com.weldalia.sweetmechat.im.BaseConversation;

import de.hdodenhof.circleimageview.CircleImageView;

import app.analytics.Analytics;
import app.api.NetCallback;
import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import session.UserSession;
import app.model.UserBasicInfo;
import app.tornenix.AudioMessage;
import app.util.DateUtils;
import app.util.DensityUtils;
import app.util.ImageLoader;

import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ViewHolder> {

    /**
     * Used for inflation, resources, image loads and starting the profile activity.
     */
    public Context context;
    /**
     * Held by reference and not copied; getItemCount and every bind read this list directly.
     */
    public List<BaseConversation> conversations;
    public ConversationItemListener itemClickListener;
    /**
     * Keyed by target id, with STATUS_* strings as values. Ids absent from the map hide the dot;
     * unknown values leave it as the recycled view last had it.
     */
    public Map<String, String> statusMap = new HashMap<>();

    public static final String TAG = "ConversationListAdapter";

    public static final String STATUS_ONLINE = "online";
    public static final String STATUS_OFFLINE = "offline";
    public static final String STATUS_BUSY = "busy";

    public static final String USER_ID_KEY = "userId";

    public interface ConversationItemListener {
        void onItemClick(String userId, String personNickName);
        void onItemLongClick(String userId, String personNickName);
    }

    public ConversationListAdapter(List<BaseConversation> conversations, Context context) {
        this.conversations = conversations;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    public void setOnItemClickListener(ConversationItemListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Swaps the map reference only. Rows already on screen keep their dot until they are rebound,
     * and a null map hides every dot on the next bind.
     */
    public void setStatusMap(HashMap<String, String> map) {
        statusMap = map;
    }

    /**
     * Inner, not static, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_photo)
        public CircleImageView ivPhoto;
        @BindView(R.id.tv_name)
        public TextView tvName;
        @BindView(R.id.iv_status)
        public ImageView ivStatus;
        @BindView(R.id.tv_content)
        public TextView tvContent;
        @BindView(R.id.tv_time)
        public TextView tvTime;
        @BindView(R.id.tv_unread)
        public TextView tvUnread;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout root's params are not applied by inflation.
        View itemView = View.inflate(context, R.layout.item_rv_coversation_list, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BaseConversation conversation = conversations.get(position);
        // The cached string for this peer. The empty case further down shows a fallback name and
        // fetches the info over the network.
        String userInfo = UserSession.INSTANCE.getSettings().getUserInfo(conversation.getTargetId());
        // 根据mapString 设置小绿点状态
        if (statusMap != null && statusMap.containsKey(conversation.getTargetId())) {
            String status = statusMap.get(conversation.getTargetId());
            // A key mapped to null skips the switch, so the dot keeps its recycled state.
            if (status != null) {
                switch (status) {
                    case STATUS_ONLINE:
                        holder.ivStatus.setVisibility(View.VISIBLE);
                        holder.ivStatus.setImageResource(R.drawable.shape_circle_online);
                        break;
                    case STATUS_OFFLINE:
                        holder.ivStatus.setVisibility(View.GONE);
                        break;
                    case STATUS_BUSY:
                        holder.ivStatus.setVisibility(View.VISIBLE);
                        holder.ivStatus.setImageResource(R.drawable.shape_circle_busy);
                        break;
                }
            }
        } else {
            holder.ivStatus.setVisibility(View.GONE);
        }
        // setCompoundDrawables draws with the drawable's bounds, so the icon is sized to 12 by 8
        // dp here. Only custom messages attach it.
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_video_select);
        int w = DensityUtils.dpToPx(context, 12);
        int h = DensityUtils.dpToPx(context, 8);
        drawable.setBounds(0, 0, w, h);

        // Each case sets or clears the left icon, because a recycled row may still carry the icon
        // from a custom-message row. Object names with no case leave both the preview text and the
        // icon as the recycled row had them.
        switch (conversation.getObjectName()) {
            case "RC:TxtMsg":  //接收到的文本
                TextMessage textMessage = (TextMessage) conversation.getLatestMessage();
                holder.tvContent.setText(textMessage.getContent());
                holder.tvContent.setCompoundDrawables(null, null, null, null);
                break;
            case "RC:VcMsg":  //接收到的语音消息
                VoiceMessage voiceMessage = (VoiceMessage) conversation.getLatestMessage();
                holder.tvContent.setText(R.string.conversation_audio);
                holder.tvContent.setCompoundDrawables(null, null, null, null);
                break;
            case "RC:HQVCMsg":
                VoiceMessage hqVoiceMessage = (VoiceMessage) conversation.getLatestMessage();
                holder.tvContent.setText(R.string.conversation_audio);
                holder.tvContent.setCompoundDrawables(null, null, null, null);
                break;
            case "RC:ImgMsg":
                holder.tvContent.setText(R.string.image);
                holder.tvContent.setCompoundDrawables(null, null, null, null);
                break;
            case "newmeet:im":
                // The raw body is first shown with the icon. The sub-type switch below may
                // overwrite the text or drop the icon, and unlisted sub types keep this raw body
                // with the icon.
                Gson gson = new Gson();
                IMMessage imMessage = (IMMessage) conversation.getLatestMessage();
                holder.tvContent.setText(imMessage.getBody());
                holder.tvContent.setCompoundDrawables(drawable, null, null, null);
                holder.tvContent.setCompoundDrawablePadding(h);
                switch (imMessage.getSubType()) {
                    case 3014:
                        MessageBody messageBody =  gson.fromJson(imMessage.getBody(), MessageBody.class);
                        // The body is parsed as a MessageBody, and its duration is formatted by
                        // DateUtils.formatClockDuration inside the brackets. The icon stays.
                        holder.tvContent.setText("[Duration " + DateUtils.formatClockDuration(messageBody.getDuration()) + "]");
                        break;
                    case 7004:
                        AudioMessage phoneMessage = gson.fromJson(imMessage.getBody(), AudioMessage.class);
                        holder.tvContent.setText(R.string.conversation_audio);
                        holder.tvContent.setCompoundDrawables(null, null, null, null);
                        break;
                    case 7005:
                        holder.tvContent.setText(R.string.image);
                        break;
                    case 1001:
                        messageBody =  gson.fromJson(imMessage.getBody(), MessageBody.class);
                        holder.tvContent.setCompoundDrawables(null, null, null, null);
                        // For example, a body whose parsed name is Rose shows "[Send a Rose]" with
                        // no icon.
                        holder.tvContent.setText("[Send a " + messageBody.getName() + "]");
                        break;
                    case 7002:
                        holder.tvContent.setText(context.getResources().getString(R.string.missed_video_call));
                        break;
                    case 3003:
                        holder.tvContent.setText(context.getResources().getString(R.string.busy));
                        break;
                    case 3012:
                        holder.tvContent.setText(context.getResources().getString(R.string.reject));
                        break;
                    case 3013:
                        holder.tvContent.setText(context.getResources().getString(R.string.missed_video_call));
                        break;
                    case 7001:
                        holder.tvContent.setText(R.string.conversations_video);
                        break;

                }
                break;
        }
        // The badge is capped: 0 hides it, 7 shows "7" and 150 shows "99+".
        if (conversation.getUnreadCount() == 0) {
            holder.tvUnread.setVisibility(View.GONE);
        } else {
            holder.tvUnread.setVisibility(View.VISIBLE);
            holder.tvUnread.setText(conversation.getUnreadCount() > 99 ? "99+" : "" + conversation.getUnreadCount());
        }
        String personNickName = "";
        // The default avatar and the position tag are set before any load. A recycled row then
        // never shows the previous peer's photo, and loadUserInfo can tell whether the row was
        // rebound.
        holder.ivPhoto.setImageResource(R.drawable.icon_defult_photo);
        holder.tvName.setTag(position);
        if(!userInfo.equals("")) {
            // Cached value is "nickname&==&avatarUrl&==&country". Index 0 is the nickname, index 1
            // the avatar URL. The limit -1 keeps empty trailing parts, as in "Ann&==&&==&".
            personNickName = userInfo.split("&==&", -1)[0];
            String personHeadUrl = userInfo.split("&==&", -1)[1];
            if (TextUtils.isEmpty(personNickName)) {
                holder.tvName.setText("user" + conversation.getTargetId());
            } else {
                holder.tvName.setText(personNickName);
            }
            ImageLoader.loadImageWithPlaceholder(context, personHeadUrl, R.drawable.icon_defult_photo, holder.ivPhoto);
        } else {
            holder.tvName.setText("user" + conversation.getTargetId());
            loadUserInfo(conversation.getTargetId(), position, holder);
        }
        holder.tvTime.setText(app.util.DateUtils.formatRelativeTime(conversation.getSentTime()));
        // A final copy for the anonymous listeners. On a cache miss it stays empty, so taps pass
        // "user" plus the target id until the row is bound again from the cache.
        String finalPersonNickName = personNickName;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(conversation.getTargetId(), TextUtils.isEmpty(finalPersonNickName) ? ("user" + conversation.getTargetId()) : finalPersonNickName);
                }
            }
        });
        holder.ivPhoto.setOnClickListener(new View.OnClickListener() { //跳转到人员资料页面
            @Override
            public void onClick(View v) {

                // Logs an analytics event with the peer id and the source screen, then opens the
                // profile screen with the id under USER_ID_KEY.
                Map<String, String> event = new HashMap<>();
                event.put("wk_baby_id", String.valueOf(conversation.getTargetId()));
                event.put("wk_k_from", "wk_chat_fragment");
                Analytics.trackEvent("wk_show_baby_detail_p", event);

                Intent intent = new Intent(context, BabyInfoActivity.class);
                intent.putExtra(USER_ID_KEY, conversation.getTargetId());
                context.startActivity(intent);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(conversation.getTargetId(), TextUtils.isEmpty(finalPersonNickName) ? ("user" + conversation.getTargetId()) : finalPersonNickName);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Requests the peer's basic info asynchronously, with id under USER_ID_KEY. Only a success for
     * a row still tagged with position writes the cache and updates the name and avatar. Both
     * error callbacks do nothing, so the row keeps "user" plus the id and the default avatar, and
     * a later bind fetches again.
     */
    public void loadUserInfo(String id, int position, ViewHolder holder) {
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        HashMap<String, String> params = RequestParams.create();
        params.put(USER_ID_KEY, id);
        apiService.getUserInfo(params).enqueue(new NetCallback<UserBasicInfo>() {
            @Override
            public void onSuccess(UserBasicInfo userInfoResponse) {
                // Missing fields become a single space. Since a space is not empty for
                // TextUtils.isEmpty, a later cached bind shows a blank name, not "user" plus the
                // id.
                String personNickName = " ";
                // Ignore the result if the holder has been rebound to another position
                if (position == (int) holder.tvName.getTag()) {
                    String personHeadUrl = userInfoResponse.getAvatar() == null ? " " : userInfoResponse.getAvatar();
                    if (userInfoResponse.getNickName() != null)
                        personNickName = userInfoResponse.getNickName();

                    String personCountry = " ";
                    if (userInfoResponse.getCountry() != null)
                        personCountry = userInfoResponse.getCountry();

                    // The same stand-ins are cached, so a later bind from the cache shows what this
                    // one does. Later binds take the cached branch instead of fetching again.
                    UserSession.INSTANCE.getSettings().putUserInfo(userInfoResponse.getUserId(),  personNickName + "&==&" +
                            personHeadUrl + "&==&" + personCountry);
                    holder.tvName.setText(personNickName);
                    ImageLoader.loadImageWithPlaceholder(context, personHeadUrl, R.drawable.icon_defult_photo, holder.ivPhoto );
                }
            }

            @Override
            public void onApiError(int code, String msg) {

            }

            @Override
            public void onNetworkError(String msg) {
            }
        });
    }
}
