/*
 * Shows the user's private chat conversations in a list and keeps that list current.
 * loadConversations builds the entries in one of two ways: when logged in, from the Rong IM client
 * merged with the conversations IMHelper keeps; otherwise from IMHelper alone. It then puts pinned
 * entries first, refills the conversations field given to the adapter and asks the server for the
 * online status of the listed targets. A reload runs when the view is created, on each
 * MessageEvent, when tab index 2 is selected and after a delete from the long-press dialog.
 * EventBus registration lasts from onCreate to onDestroy, but ButterKnife bindings last only from
 * onCreateView to onDestroyView, so async callbacks check for a live activity or null views.
 */
package com.weldalia.sweetmechat.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.flurry.android.FlurryAgent;
import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.activity.ConversationActivity;
import com.weldalia.sweetmechat.activity.MainActivity;
import com.weldalia.sweetmechat.adpter.ConversationListAdapter;
import com.weldalia.sweetmechat.im.BaseConversation;
import com.weldalia.sweetmechat.im.RongConversation;

import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import app.im.IMHelper;
import app.model.MapResponse;
import app.util.ImageLoader;
import app.util.ToastUtils;
import session.UserSession;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagesFragment extends Fragment {

    @BindView(R.id.rv_conversations)
    public RecyclerView rvConversations;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.iv_no_data)
    public ImageView ivNoData;
    public Activity activity;
    public static final String TAG = "MessagesFragment";
    public ConversationListAdapter adapter;
    /**
     * Refilled in place by loadConversations and passed once to the adapter in setupList, so every
     * refill is followed by notifyDataSetChanged. On the logged-in path, targets with id "-1" are
     * left out.
     */
    public List<BaseConversation> conversations = new ArrayList<>();
    /**
     * Intent extra keys under which an item click passes the chosen target's id and name to
     * ConversationActivity.
     */
    public static final String TARGET_ID = "targetId";
    public static final String TARGET_NAME = "targetName";
    public Unbinder unbinder;
    /**
     * Request parameter key for the comma-separated target ids that fetchOnlineStatus sends.
     */
    public static final String UIDS = "uids";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is cast, so the host must be an Activity. This field is the context used for
        // inflating, dialogs and intents.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister(this) in onDestroy, so the @Subscribe handlers stay active from
        // onCreate to onDestroy, across view recreation.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so no layout params come from the container.
        View v = View.inflate(activity, R.layout.fragment_messages, null);
        unbinder = ButterKnife.bind(this, v);
        // setupList must run before loadConversations, because loading calls
        // adapter.notifyDataSetChanged.
        setupList();
        loadConversations(System.currentTimeMillis());
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields, which is why later callbacks find rvConversations and
        // ivNoData null.
        unbinder.unbind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        loadConversations(System.currentTimeMillis());
        // When logged in, the list is filled in a callback, so this size check and the scroll see
        // the list from before this reload. rvConversations is null while the view is destroyed,
        // as events still arrive until onDestroy.
        if (conversations.size() > 0 && rvConversations != null) {
            rvConversations.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When logged in, results arrive in a Rong callback, so the list changes after this method
     * returns. When logged out, the list is refilled before it returns.
     */
    private void loadConversations(long loadTime) {
        if (UserSession.isLoggedIn()) {
            // Only PRIVATE conversations are requested, matching the removeConversation type used
            // on delete.
            RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                @Override
                public void onSuccess(List<Conversation> imConversations) {
                    Activity activity = getActivity();
                    // Drops the result once the fragment is detached or its activity is finishing.
                    if (activity == null || activity.isFinishing()) return;
                    List<RongConversation> rongConversations = new ArrayList<>();
                    if (imConversations != null) {
                        for (Conversation conversation : imConversations) {
                            rongConversations.add(new RongConversation(conversation));
                        }
                    }
                    List<BaseConversation> localConversations = IMHelper.getConversations();
                    boolean needSort = false;
                    List<BaseConversation> allConversations;
                    // If Rong returns nothing, the local list is used as it stands and no time
                    // sort runs.
                    if (rongConversations.size() > 0) {
                        // The raw cast lets local BaseConversation entries be appended to the Rong
                        // list.
                        allConversations = (List) rongConversations;
                        // Merge locally stored conversations into the Rong list
                        Iterator<BaseConversation> iterator = localConversations.iterator();
                        while (iterator.hasNext()) {
                            BaseConversation localConversation = iterator.next();
                            // Matching relies on BaseConversation equality. On a match the local
                            // data folds into the Rong entry: 3 unread from Rong plus 2 local
                            // gives 5, and a pinned local copy pins the merged entry.
                            int index = allConversations.indexOf(localConversation);
                            if (index >= 0) {
                                BaseConversation mergedConversation = allConversations.get(index);
                                if (localConversation.getUnreadCount() > 0) {
                                    mergedConversation.setUnreadCount(allConversations.get(index).getUnreadCount() + localConversation.getUnreadCount());
                                }
                                if (localConversation.isTop()) {
                                    mergedConversation.setTop(true);
                                }
                                // The local latest message is used only when the Rong entry has
                                // none.
                                if (mergedConversation.getLatestMessage() == null) {
                                    mergedConversation.setLatestMessage(localConversation.getLatestMessage());
                                }
                            } else {
                                // Unmatched local entries go to the end, so a sort by sent time is
                                // needed.
                                allConversations.add(localConversation);
                                needSort = true;
                            }
                        }
                    } else {
                        allConversations = localConversations;
                    }

                    if (needSort) {
                        // Newest first. With sent times 100 and 200, Long.compare(200, 100) is
                        // positive, so the 200 entry comes before the 100 one.
                        Collections.sort(allConversations, (o1, o2) -> Long.compare(o2.getSentTime(), o1.getSentTime()));
                    }

                    // Collections.sort is stable, so this only moves pinned entries ahead of
                    // unpinned ones and keeps the order inside each group. For example, [A,
                    // B(top), C] becomes [B, A, C].
                    Collections.sort(allConversations, (o1, o2) -> {
                        if (o1.isTop() == o2.isTop()) {
                            return 0;
                        } else {
                            if (o1.isTop() && !o2.isTop()) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }
                    });

                    if (allConversations.size() > 0) {
                        if (ivNoData != null) {
                            if (ivNoData.getVisibility() == View.VISIBLE) {
                                ivNoData.setVisibility(View.GONE);
                            }
                        }
                        conversations.clear();
                        StringBuilder uids = new StringBuilder("");
                        for (int i = 0; i < allConversations.size(); i++) {
                            String id = allConversations.get(i).getTargetId();
                            // Targets with id "-1" are neither shown nor sent for status. A comma
                            // is added only before the second and later ids, so a and b give
                            // "a,b".
                            if (!"-1".equals(id)) {
                                if (uids.length() > 0) {
                                    uids.append(",");
                                }
                                uids.append(allConversations.get(i).getTargetId());
                                conversations.add(allConversations.get(i));
                            }
                        }
                        // The status answer arrives later in its own callback, which refreshes the
                        // adapter a second time.
                        fetchOnlineStatus(uids.toString());
                        adapter.notifyDataSetChanged();
                    } else {
                        // Empty result: the list is cleared and the no-data image is loaded, if
                        // the view still exists.
                        conversations.clear();
                        adapter.notifyDataSetChanged();
                        if (ivNoData != null) {
                            ivNoData.setVisibility(View.VISIBLE);
                            ImageLoader.loadResourceImage(MessagesFragment.this.activity, R.drawable.bg_no_data, ivNoData);
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            }, Conversation.ConversationType.PRIVATE);

        } else {
            // Logged-out path: everything comes from IMHelper and runs before this method returns.
            List<BaseConversation> allConversations = IMHelper.getConversations();
            if (allConversations.isEmpty()) {
                conversations.clear();
                adapter.notifyDataSetChanged();
                if (ivNoData != null) {
                    ivNoData.setVisibility(View.VISIBLE);
                    ImageLoader.loadResourceImage(MessagesFragment.this.activity, R.drawable.bg_no_data, ivNoData);
                }
            } else {
                conversations.clear();
                conversations.addAll(allConversations);
                if (ivNoData != null) {
                    if (ivNoData.getVisibility() == View.VISIBLE) {
                        ivNoData.setVisibility(View.GONE);
                    }
                }
                // Each id is followed by a comma and the last character is cut off, so a and b
                // give "a,b,", then "a,b". The list is non-empty here, so the cut length is at
                // least zero.
                StringBuilder uids = new StringBuilder();
                for (BaseConversation conversation : conversations) {
                    uids.append(conversation.getTargetId()+",");
                }
                fetchOnlineStatus(uids.substring(0, uids.length() - 1));
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * EventBus event type. onMessageEvent only reloads the list and never reads the carried
     * message.
     */
    public static class MessageEvent {
        public MessageEvent(Message message) {
            this.message = message;
        }

        public Message message;

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message message) {
            this.message = message;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MainActivity.TabSelectEvent event) {
        // Only tab index 2 triggers a reload. adapter stays null until onCreateView has run
        // setupList, so no reload starts before then.
        if (event.tabIndex == 2) {
            if (adapter != null) {
                loadConversations(System.currentTimeMillis());
            }
        }
    }

    private void setupList() {
        // Logged on each view creation, since setupList runs from onCreateView.
        FlurryAgent.logEvent("wk_show_message_p");
        rvConversations.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ConversationListAdapter(conversations, activity);
        adapter.setOnItemClickListener(new ConversationListAdapter.ConversationItemListener() {

            @Override
            public void onItemClick(String targetId, String targetName) {
                Map<String, String> data = new HashMap<>();
                data.put("wk_baby_id", String.valueOf(targetId));
                data.put("wk_k_from", "wk_chat_fragment");
                FlurryAgent.logEvent("wk_show_imchat_p", data);
                Intent intent = new Intent(activity, ConversationActivity.class);
                intent.putExtra(TARGET_ID, targetId);
                intent.putExtra(TARGET_NAME, targetName);
                activity.startActivity(intent);
            }

            @Override
            public void onItemLongClick(String targetId, String targetName) {
                // A long press asks for confirmation before the target's messages and conversation
                // are deleted.
                showDeleteDialog("Delete message records with " + targetName + "?", targetId);
            }
        });
        rvConversations.setAdapter(adapter);
    }

    /**
     * Sends the ids under UIDS and hands the returned map to the adapter. The guards drop answers
     * that arrive after the fragment has left its activity, as getString needs an attached
     * fragment.
     */
    public void fetchOnlineStatus(String uids) {
        HashMap<String, String> params = RequestParams.create();
        params.put(UIDS, uids);
        RetrofitClient.getInstance().getApiService(ApiService.class).getStatusList(params).enqueue(new Callback<MapResponse>() {
            @Override
            public void onResponse(Call<MapResponse> call, Response<MapResponse> response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    adapter.setStatusMap(response.body().getResult());
                    adapter.notifyDataSetChanged();
                } else {
                    // Covers non-2xx codes and empty bodies alike.
                    ToastUtils.showToast(getString(R.string.request_server_failed));
                }
            }

            @Override
            public void onFailure(Call<MapResponse> call, Throwable t) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ToastUtils.showToast(getString(R.string.network_is_not_available));
            }
        });
    }

    public void showDeleteDialog(String msg, final String targetId) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        Window window = dialog.getWindow();
        if (window != null) {
            // Transparent window background, so only the inflated layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        View view = View.inflate(activity, R.layout.dialog_text_status_tip, null);
        TextView tvTip = view.findViewById(R.id.tv_tip);
        Button btnOk = view.findViewById(R.id.btn_ok);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        tvTip.setText(msg);
        dialog.setView(view);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Local messages are deleted before the Rong removal, so they are gone even if
                // that removal fails.
                IMHelper.INSTANCE.deleteMessages(targetId);
                if (UserSession.isLoggedIn()) {
                    RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, targetId, new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            // The fragment may have left its activity by now, so no getString.
                            ToastUtils.showToastRes(R.string.delete_from_conversation_list_success);
                            refreshConversations(MessagesFragment.this, System.currentTimeMillis());
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            ToastUtils.showToastRes(R.string.delete_error);
                        }
                    });
                } else {
                    // Logged out, only local data exists, so success is shown and the list reloads
                    // at once.
                    ToastUtils.showToast(getString(R.string.delete_from_conversation_list_success));
                    refreshConversations(MessagesFragment.this, System.currentTimeMillis());
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Static entry point that lets a caller holding a fragment reference start a reload of the
     * private loadConversations.
     */
    public static void refreshConversations(MessagesFragment fragment, long loadTime) {
        fragment.loadConversations(loadTime);
    }
}
