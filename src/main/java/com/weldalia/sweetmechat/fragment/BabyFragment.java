/*
 * Shows a two-column grid of users from the baby-list request, with pull-to-refresh and a no-data
 * image. onAttach caches the host activity, and onCreateView binds the views and calls initViews,
 * which sets up the refresh listener, grid and adapter and starts the first load. loadBabys
 * enqueues the request. Its callbacks drop results once the host is gone, stop the spinner, then
 * either refill the list the adapter was built on or show the no-data image. Between onStart and
 * onStop the fragment listens on EventBus and reloads when tab 0 is selected at least 60 seconds
 * after the last successful load.
 */
package com.weldalia.sweetmechat.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.activity.BabyInfoActivity;
import com.weldalia.sweetmechat.activity.MainActivity;
import com.weldalia.sweetmechat.view.GradientColorTextView;

import app.chat.adapter.BabyListAdapter;
import app.api.NetCallback;
import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import app.model.UserSearchResponse;
import app.util.ImageLoader;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BabyFragment extends Fragment {
   /**
    * Extra keys whose values match the literal keys put into the BabyInfoActivity intent on item
    * click.
    */
   public static final String USER_ID = "userId";
   public static final String STATUS = "status";
   @BindView(R.id.iv_bg)
   public ImageView ivBg;
   @BindView(R.id.tv_title)
   public GradientColorTextView tvTitle;
   @BindView(R.id.rv_babys)
   public RecyclerView rvBabys;
   @BindView(R.id.srl)
   public SwipeRefreshLayout srl;
   @BindView(R.id.iv_no_data)
   public ImageView ivNoData;
   public Unbinder unbinder;
   public Activity activity;
   public BabyListAdapter adapter;
   /**
    * The list instance handed to the adapter; each successful non-empty load clears and refills it
    * in place before notifying the adapter.
    */
   public List<UserSearchResponse.SearchUser> babys = new ArrayList<>();
   /**
    * Time of the last successful load in milliseconds; it stays 0 until one succeeds, and
    * onMessageEvent treats 0 as no reload yet.
    */
   public long lastRefreshTime = 0L;

   private void initViews() {
      ImageLoader.loadResourceImage(this.activity, R.drawable.bg_baby, this.ivBg);
      this.srl.setColorSchemeResources(R.color.colorPrimary);
      // A pull reloads the list and gives a 10 ms vibration.
      this.srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         @Override
         public void onRefresh() {
            BabyFragment.this.loadBabys();
            ((Vibrator)BabyFragment.this.activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(10L);
         }
      });
      // Two columns, with horizontal scrolling turned off.
      GridLayoutManager lm = new GridLayoutManager(this.activity, 2) {
         @Override
         public boolean canScrollHorizontally() {
            return false;
         }
      };
      this.rvBabys.setLayoutManager(lm);
      this.adapter = new BabyListAdapter(this.babys, this.activity);
      this.adapter.setOnItemClickListener(new BabyListAdapter.OnItemClickListener() {
         @Override
         public void onItemClick(String userId) {
            Intent intent = new Intent(BabyFragment.this.activity, BabyInfoActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("status", userId);
            BabyFragment.this.activity.startActivity(intent);
            // The same map feeds both events, so the second one is logged with both the baby id
            // and the source key.
            Map<String, String> map = new HashMap<>();
            map.put("wk_baby_id",userId);
            FlurryAgent.logEvent("wk_click_baby_p", map);

            map.put("wk_k_from", "wk_baby_fragment");
            FlurryAgent.logEvent("wk_show_baby_detail_p", map);
         }
      });
      this.rvBabys.setAdapter(this.adapter);
      // The first load happens as soon as the views exist.
      this.loadBabys();
   }

   private void loadBabys() {
      Map<String, String> map = new HashMap<>();
      // Logged on every load, the first one and each refresh alike, with no parameters.
      FlurryAgent.logEvent("wk_show_baby_p", map);
      // Shows the spinner for the first load too, not only after a pull.
      if (this.srl != null) {
         this.srl.setRefreshing(true);
      }

      RetrofitClient.getInstance().getApiService(ApiService.class).getBabyList(RequestParams.create()).enqueue(new NetCallback<List<UserSearchResponse.SearchUser>>() {
         @Override
         public void onSuccess(List<UserSearchResponse.SearchUser> response) {
            // The request can finish after the fragment has left its activity; getActivity is then
            // null and nothing is touched. Views may also have been unbound already, hence the
            // null checks on each bound field.
            Activity activity = BabyFragment.this.getActivity();
            if (activity != null && !activity.isFinishing()) {
               BabyFragment.this.lastRefreshTime = System.currentTimeMillis();
               if (BabyFragment.this.srl != null && BabyFragment.this.srl.isRefreshing()) {
                  BabyFragment.this.srl.setRefreshing(false);
               }

               // An empty list keeps the old entries in babys and only swaps the grid for the
               // no-data image.
               if (response.size() > 0) {
                  if (BabyFragment.this.ivNoData != null && BabyFragment.this.ivNoData.getVisibility() == View.VISIBLE) {
                     BabyFragment.this.ivNoData.setVisibility(View.GONE);
                  }

                  // Clearing and adding replaces the whole list, so notifyDataSetChanged redraws
                  // every cell.
                  BabyFragment.this.babys.clear();
                  BabyFragment.this.babys.addAll(response);
                  BabyFragment.this.adapter.notifyDataSetChanged();
                  if (BabyFragment.this.rvBabys != null) {
                     BabyFragment.this.rvBabys.setVisibility(View.VISIBLE);
                  }
               } else if (BabyFragment.this.ivNoData != null) {
                  ImageLoader.loadResourceImage(BabyFragment.this.activity, R.drawable.bg_no_data, BabyFragment.this.ivNoData);
                  BabyFragment.this.ivNoData.setVisibility(View.VISIBLE);
                  BabyFragment.this.rvBabys.setVisibility(View.GONE);
               }

            }
         }

         @Override
         public void onApiError(int code, String message) {
            Activity activity = BabyFragment.this.getActivity();
            if (activity != null && !activity.isFinishing()) {
               if (BabyFragment.this.srl != null && BabyFragment.this.srl.isRefreshing()) {
                  BabyFragment.this.srl.setRefreshing(false);
               }

               // Shows the server's error message to the user.
               ToastUtils.showToast(message);
               if (BabyFragment.this.ivNoData != null) {
                  ImageLoader.loadResourceImage(BabyFragment.this.activity, R.drawable.bg_no_data, BabyFragment.this.ivNoData);
                  BabyFragment.this.ivNoData.setVisibility(View.VISIBLE);
                  BabyFragment.this.rvBabys.setVisibility(View.GONE);
               }
            }
         }

         @Override
         public void onNetworkError(String error) {
            Activity activity = BabyFragment.this.getActivity();
            if (activity != null && !activity.isFinishing()) {
               if (BabyFragment.this.srl != null && BabyFragment.this.srl.isRefreshing()) {
                  BabyFragment.this.srl.setRefreshing(false);
               }

               // Unlike onApiError, no toast is shown and the grid's visibility is left as it was.
               if (BabyFragment.this.ivNoData != null) {
                  Glide.with(BabyFragment.this.activity).load(R.drawable.bg_no_data).into(BabyFragment.this.ivNoData);
                  BabyFragment.this.ivNoData.setVisibility(View.VISIBLE);
               }
            }
         }
      });

   }

   @Override
   public void onAttach(@NonNull Context context) {
      super.onAttach(context);
      // Assumes the context is an Activity; the cached value serves view setup, image loading and
      // starting BabyInfoActivity.
      this.activity = (Activity)context;
   }

   @Override
   @Nullable
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View view = View.inflate(this.activity, R.layout.fragment_baby, null);
      // Binding must come before initViews, which uses the @BindView fields.
      this.unbinder = ButterKnife.bind(this, view);
      this.initViews();
      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Unbinding sets the bound view fields to null, which the load callbacks check for.
      this.unbinder.unbind();
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onMessageEvent(MainActivity.TabSelectEvent event) {
      // Example: after a load at t = 0, selecting tab 0 at 45 s does nothing, and at 60 s or later
      // it reloads. If no load has ever succeeded, lastRefreshTime stays 0, so tab events never
      // trigger one.
      if (event.tabIndex == 0 && this.lastRefreshTime != 0L && System.currentTimeMillis() - this.lastRefreshTime >= 60000L) {
         this.loadBabys();
      }

   }

   @Override
   public void onStart() {
      super.onStart();
      // Registered only while started, so tab events sent while the fragment is stopped are not
      // received.
      EventBus.getDefault().register(this);
   }

   @Override
   public void onStop() {
      super.onStop();
      EventBus.getDefault().unregister(this);
   }
}
