/*
 * Shows a pull-to-refresh list of nearby users fetched from the server, with an empty-state image
 * when the result is empty or the request fails. onCreateView binds the views, and initViews
 * starts the first fetch and sets up the swipe listener and the adapter; refreshData refills the
 * shared babyList in place and notifies the adapter. Tapping a row opens BabyInfoActivity for that
 * user, while the row's button either opens ConversationActivity or sends a random greeting and
 * posts a tab event. While started it listens on EventBus and reloads when tab index 1 is selected
 * at least a minute after the last response.
 */
package com.weldalia.sweetmechat.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.activity.BabyInfoActivity;
import com.weldalia.sweetmechat.activity.ConversationActivity;
import com.weldalia.sweetmechat.activity.MainActivity;
import com.weldalia.sweetmechat.adpter.NearbyAdapter;

import app.api.ApiHelper;
import app.api.NetCallback;
import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import app.im.IMHelper;
import app.model.UserListResponse;
import app.model.UserBasicInfo;
import app.tornenix.TornenixManager;
import session.UserSession;
import app.util.ImageLoader;
import app.util.ToastUtils;

import analytics.Analytics;

import io.rong.message.TextMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近页面
 */
public class NearbyFragment extends Fragment {
    public static final String TAG = "NearbyFragment";

    @BindView(R.id.tv_title)
    public TextView tvTitle;

    @BindView(R.id.rv_nearby)
    public RecyclerView rvNearby;
    @BindView(R.id.srl)
    public SwipeRefreshLayout srl;
    @BindView(R.id.iv_no_data)
    public ImageView ivNoData;

    /**
     * List object handed to NearbyAdapter's constructor; refreshData clears and refills this same
     * instance instead of assigning a new one.
     */
    public List<UserListResponse.NearbyUser> babyList = new ArrayList<>();
    public Activity activity;
    public Unbinder unbinder;

    public NearbyAdapter adapter;
    /**
     * Time in ms of the last response from getNearby, successful or not; it stays 0 until the
     * first response arrives, and onFailure leaves it unchanged.
     */
    public long lastRefreshTime = 0;
    public static final String USER_ID_KEY = "userId";
    /**
     * Same key as USER_ID_KEY; onItemClick writes the literal "userId", which matches it.
     */
    public static final String USER_ID_EXTRA = USER_ID_KEY;
    public static final String TARGET_ID_EXTRA = "targetId";
    public static final String TARGET_NAME_EXTRA = "targetName";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Assumes the host is an Activity; this reference is the Context for inflation, the
        // adapter, resources and intents.
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = View.inflate(activity, R.layout.fragment_nearby, null);
        unbinder = ButterKnife.bind(this, view);

        initViews();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; a request still in flight can complete after this, which is why
        // the network callbacks null-check srl and ivNoData.
        unbinder.unbind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MainActivity.TabSelectEvent event) {

        // Reloads only for tab 1, only after a first response has set lastRefreshTime, and only if
        // 60000 ms (one minute) have passed: a response at t and reselection at t+45 s does
        // nothing, while reselection at t+70 s reloads.
        if (event.tabIndex == 1 && lastRefreshTime != 0 && (System.currentTimeMillis() - lastRefreshTime) >= 60000) {
            refreshData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits tab events to the time the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        Analytics.trackEvent("wk_show_nearby_p");

        srl.setColorSchemeResources(R.color.colorPrimary);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // The fetch starts before the adapter exists; enqueue returns at once and Retrofit
        // delivers the response on the main thread later, by which time adapter below has been
        // assigned.
        refreshData();

        rvNearby.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new NearbyAdapter(activity, babyList);
        adapter.setOnItemClickListener(new NearbyAdapter.NearbyItemListener() {
            @Override
            public void onItemClick(UserListResponse.NearbyUser item, String type) {
                Map<String, String> params = new HashMap<>();
                params.put("wk_baby_id", String.valueOf(item.getUserId()));
                Analytics.trackEventWithParams("wk_click_nearby_item", params);

                // The same map is reused, so the detail event carries both wk_baby_id and
                // wk_k_from.
                params.put("wk_k_from", "wk_nearby_fragment");
                Analytics.trackEventWithParams("wk_show_baby_detail_p", params);

                Intent intent = new Intent(activity, BabyInfoActivity.class);
                intent.putExtra("userId", String.valueOf(item.getUserId()));
                startActivity(intent);
            }

            @Override
            public void onHiClick(UserListResponse.NearbyUser item, boolean isMessaged, int position) {
                Map<String, String> params = new HashMap<>();
                params.put("wk_baby_id", String.valueOf(item.getUserId()));
                Analytics.trackEventWithParams("wk_click_nearby_btn", params);

                // isMessaged comes from the adapter: true opens the chat with this user, false
                // sends a greeting instead.
                if (isMessaged) {
                    Map<String, String> params2 = new HashMap<>();
                    params2.put("wk_baby_id", String.valueOf(item.getUserId()));
                    params2.put("wk_k_from", "wk_nearby_fragment");
                    Analytics.trackEventWithParams("wk_click_btn_bd_message", params2);

                    Intent intent = new Intent(activity, ConversationActivity.class);
                    intent.putExtra(TARGET_ID_EXTRA, String.valueOf(item.getUserId()));
                    intent.putExtra(TARGET_NAME_EXTRA, item.getNickName());
                    startActivity(intent);
                } else {
                    String[] content = activity.getResources().getStringArray(R.array.hi_text);
                    // Picks a greeting from the current time: with 5 entries and a clock of
                    // 1000003 ms, 1000003 % 5 = 3 selects the fourth string.
                    int index = (int) (System.currentTimeMillis() % content.length);

                    sendHelloMessage(String.valueOf(item.getUserId()), content[index], position);
                }
            }
        });

        rvNearby.setAdapter(adapter);
    }

    public void sendHelloMessage(String userId, String message, int position) {
        // Hands the greeting to ApiHelper, TornenixManager and IMHelper, flags the user in
        // settings, shows the text as a toast, redraws the row and posts a tab event.
        ApiHelper.prefetch(userId);

        // userId must parse as a long; the only caller passes String.valueOf of a numeric id.
        TornenixManager.Companion.scheduleWithTimeout(Long.parseLong(userId));

        IMHelper.saveReceivedMessage(userId, TextMessage.obtain(message), true);

        UserSession.getSettings().setUserFlagged(userId);

        ToastUtils.showToast(message);
        // Redraws just the tapped row so it can reflect the new flag.
        adapter.notifyItemChanged(position);

        // Index 2 is not 1, so this fragment's own onMessageEvent ignores it; other subscribers
        // decide what it does.
        EventBus.getDefault().post(new MainActivity.TabSelectEvent(2));
    }

    public void refreshData() {
        // Shows the spinner for both the swipe and programmatic reloads; each callback below hides
        // it again.
        srl.setRefreshing(true);

        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        apiService.getNearby(RequestParams.create()).enqueue(new Callback<UserListResponse>() {
            @Override
            public void onResponse(Call<UserListResponse> call, Response<UserListResponse> response) {
                Activity host = getActivity();
                // Drops the result if the fragment is detached or its activity is closing, since
                // getString and the views need a live host.
                if (host == null || host.isFinishing()) {
                    return;
                }
                // Set before the body is checked, so an HTTP error response also restarts the
                // one-minute window.
                lastRefreshTime = System.currentTimeMillis();
                if (srl != null && srl.isRefreshing()) {
                    srl.setRefreshing(false);
                }

                if (response.isSuccessful() && response.body() != null) {
                    // A null result changes nothing: the old list and visibility stay as they are.
                    if (response.body().getResult() != null) {
                        if (response.body().getResult().size() > 0) {
                            if (ivNoData != null && ivNoData.getVisibility() == View.VISIBLE) {
                                ivNoData.setVisibility(View.GONE);
                            }
                            babyList.clear();

                            babyList.addAll(response.body().getResult());
                            adapter.notifyDataSetChanged();

                            if (rvNearby != null) {
                                rvNearby.setVisibility(View.VISIBLE);
                            }
                        } else if (ivNoData != null) {
                            ImageLoader.loadResourceImage(activity, R.drawable.bg_no_data, ivNoData);
                            ivNoData.setVisibility(View.VISIBLE);

                            rvNearby.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Covers non-2xx responses and a successful response with no body.
                    ToastUtils.showToast(getString(R.string.request_server_failed));
                }
            }

            @Override
            public void onFailure(Call<UserListResponse> call, Throwable t) {
                Activity host = getActivity();
                if (host == null || host.isFinishing()) {
                    return;
                }
                if (srl != null && srl.isRefreshing()) {
                    srl.setRefreshing(false);
                }

                if (ivNoData != null) {
                    ImageLoader.loadResourceImage(activity, R.drawable.bg_no_data, ivNoData);
                    ivNoData.setVisibility(View.VISIBLE);
                    rvNearby.setVisibility(View.GONE);
                }
                // On a transport failure the old rows stay in babyList, but the list is hidden
                // behind the placeholder.
                ToastUtils.showToast(t.getMessage());
            }
        });
    }

    /**
     * Fetches one user's basic info and caches it in UserSession settings; API errors show a toast
     * and network errors are ignored.
     */
    public void requestBabyInfo(String userId) {
        Callback<app.model.BaseResponse<UserBasicInfo>> callback = new NetCallback<UserBasicInfo>() {
            @Override
            public void onSuccess(UserBasicInfo bean) {
                Activity host = getActivity();
                if (host == null || host.isFinishing()) {
                    return;
                }

                // Each part defaults to a single space, so the stored string always has three
                // parts even when fields are null.
                String avatar = " ";
                String nickName = " ";
                String country = " ";
                if (bean.getAvatar() != null) {
                    avatar = bean.getAvatar();
                }
                if (bean.getNickName() != null) {
                    nickName = bean.getNickName();
                }
                if (bean.getCountry() != null) {
                    country = bean.getCountry();
                }
                // Stored as nickname, avatar and country joined by "&==&". A null part is written
                // as a single space, as the conversation list caches it, e.g. "Ann&==& &==&DE".
                UserSession.getSettings().putUserInfo(bean.getUserId(), nickName + "&==&" + avatar + "&==&" + country);
            }

            @Override
            public void onNetworkError(String message) {
            }

            @Override
            public void onApiError(int errorCode, String errorMsg) {
                Activity host = getActivity();
                if (host == null || host.isFinishing()) {
                    return;
                }
                ToastUtils.showToastRes(R.string.network_is_not_available);
            }
        };

        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        // userId is added on top of the common parameters from RequestParams.create().
        HashMap<String, String> params = RequestParams.create();
        params.put("userId", userId);
        apiService.getUserInfo(params).enqueue(callback);
    }
}
