package com.weldalia.sweetmechat.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.fragment.BabyFragment;
import com.weldalia.sweetmechat.fragment.MessagesFragment;
import com.weldalia.sweetmechat.fragment.MineFragment;
import com.weldalia.sweetmechat.fragment.NearbyFragment;
import com.weldalia.sweetmechat.net.PeriodicManager;

import org.greenrobot.eventbus.EventBus;

import app.recommend.RecommendDialogLauncher;
import pay.channel.ThirdPayManager;

/**
 * Home screen: tab 0 users grid, 1 nearby, 2 messages, 3 mine. All four fragments are added at once
 * and shown or hidden; each time a tab is shown (again), a TabSelectEvent with its index is posted.
 * Reached after every sign-in and on each start with a session, it starts the signed-in user's work:
 * the online heartbeat (stopped at logout), the third-party pay config, the first-launch recommendation.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /** Posted here when a tab is shown; other screens post index 2 to make the messages list reload. */
    public static class TabSelectEvent {
        public int tabIndex;

        public TabSelectEvent(int tabIndex) {
            this.tabIndex = tabIndex;
        }
    }

    private static final int[] TAB_IDS = {R.id.tv_tab_home, R.id.tv_tab_nearby, R.id.tv_tab_messages, R.id.tv_tab_mine};

    public Fragment[] fragments = new Fragment[TAB_IDS.length];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setOnClickListener(this);
            // After a re-creation the fragment manager has restored the fragments already.
            fragments[i] = fm.findFragmentByTag("tab" + i);
            if (fragments[i] == null) {
                fragments[i] = newTabFragment(i);
                ft.add(R.id.fl_content, fragments[i], "tab" + i);
            }
        }
        ft.commit();
        selectTab(0);
        PeriodicManager.getInstance().startHeartWorker();
        ThirdPayManager.INSTANCE.fetchCurrencyInfo();
        RecommendDialogLauncher.showIfEligible(this);
    }

    private static Fragment newTabFragment(int index) {
        switch (index) {
            case 0:
                return new BabyFragment();
            case 1:
                return new NearbyFragment();
            case 2:
                return new MessagesFragment();
            default:
                return new MineFragment();
        }
    }

    public void selectTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
            if (i == index) {
                ft.show(fragments[i]);
            } else {
                ft.hide(fragments[i]);
            }
        }
        ft.commit();
        EventBus.getDefault().post(new TabSelectEvent(index));
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                selectTab(i);
            }
        }
    }
}
