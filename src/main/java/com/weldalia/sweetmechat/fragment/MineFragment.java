/*
 * Shows the user's profile page and sends taps on to other screens. onCreateView binds the views
 * and makes this fragment the single click handler. onStart fills the name, photo, id, VIP icon
 * and sign-in link from the UserSession settings, and onClick dispatches by view id. The same
 * handler serves the copy buttons of the id/password dialog, which put the stored id or password
 * on the clipboard. When the stored VIP expire time has passed, refreshUserInfo fetches coin and
 * VIP data from the server into those settings.
 */
package com.weldalia.sweetmechat.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.activity.EditMyInfoActivity;
import com.weldalia.sweetmechat.activity.FeedbackActivity;
import com.weldalia.sweetmechat.activity.LoginActivity;
import com.weldalia.sweetmechat.activity.MyWalletActivity;
import com.weldalia.sweetmechat.activity.SettingActivity;
import com.weldalia.sweetmechat.activity.VipActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.Glide;

import app.api.NetCallback;
import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import app.model.CoinVipBalance;
import app.payment.dialog.GlideImageEngine;
import app.util.ImageLoader;
import app.util.ToastUtils;
import session.UserSession;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineFragment extends Fragment implements View.OnClickListener {

    @BindView(R.id.iv_top_bg)
    public ImageView ivTopBg;
    @BindView(R.id.iv_photo)
    public CircleImageView ivPhoto;
    @BindView(R.id.tv_name)
    public TextView tvName;
    @BindView(R.id.iv_is_vip)
    public ImageView ivIsVip;
    @BindView(R.id.tv_id)
    public TextView tvId;
    @BindView(R.id.tv_sign_in)
    public TextView tvSignIn;
    @BindView(R.id.rl_my_wallet)
    public RelativeLayout rlMyWallet;
    @BindView(R.id.rl_feedback)
    public RelativeLayout rlFeedback;
    @BindView(R.id.rl_vip)
    public RelativeLayout rlVip;
    @BindView(R.id.rl_setting)
    public RelativeLayout rlSetting;
    @BindView(R.id.iv_edit)
    public ImageView ivEdit;
    public static final String TAG = "MineFragment";
    public Activity activity;
    public Unbinder unbinder;
    /**
     * Intent extra key that tells VipActivity which screen opened it. This fragment sets it to
     * "wk_userinfo", the same source it logs.
     */
    public static final String FROM = "from";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is cast, so the host must be an Activity. This field is used for inflating,
        // dialogs, Glide and intents.
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(activity, R.layout.fragment_mine, null);
        unbinder = ButterKnife.bind(this, view);
        // The listeners need the bound fields, so this must follow ButterKnife.bind.
        bindListeners();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls all bound view fields until the next onCreateView binds them again.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Name, photo and id are set only when a user id is stored; otherwise these views keep
        // whatever they already show.
        if (!TextUtils.isEmpty(UserSession.INSTANCE.getSettings().getUserId())) {
            tvName.setText(UserSession.INSTANCE.getSettings().getUserName());
            // The placeholder image shows until Glide loads the stored photo.
            Glide.with(activity).load(UserSession.INSTANCE.getSettings().getUserPhoto()).placeholder(R.drawable.icon_photo_defult).into(ivPhoto);
            tvId.setText("ID " + UserSession.INSTANCE.getSettings().getUserId());
        }
        // The expire time is compared with the current epoch milliseconds. When it is not ahead,
        // the VIP icon is hidden and refreshUserInfo runs. That call only writes vip and coin into
        // the settings, so the views change no sooner than the next onStart.
        if (UserSession.INSTANCE.getSettings().getVipExpireTime() > System.currentTimeMillis()) {
            if (ivIsVip != null) {
                ivIsVip.setVisibility(View.VISIBLE);
            }
        } else {
            if (ivIsVip != null) {
                ivIsVip.setVisibility(View.GONE);
            }
            refreshUserInfo();
        }
        // The sign-in link shows only while the session holds no credentials.
        if (UserSession.INSTANCE.hasCredentials()) {
            tvSignIn.setVisibility(View.GONE);
        } else {
            tvSignIn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Cases cover this fragment's views and the dialog's copy buttons, which
        // showIdPasswordDialog also wires to this handler.
        switch (view.getId()) {
            case R.id.iv_photo:
            // The photo and the edit icon both open the profile editor.
            case R.id.iv_edit:
                startActivity(new Intent(activity, EditMyInfoActivity.class));
                break;
            case R.id.tv_id:
                showIdPasswordDialog();
                break;
            case R.id.tv_choose_from_album:
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .loadImageEngine(GlideImageEngine.getInstance())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            case R.id.tv_take_photo:
                // Camera capture of an image, loaded through the same engine.
                PictureSelector.create(this)
                        .openCamera(PictureMimeType.ofImage())
                        .loadImageEngine(GlideImageEngine.getInstance())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            case R.id.rl_my_wallet:
                startActivity(new Intent(activity, MyWalletActivity.class));
                break;
            case R.id.rl_feedback:
                startActivity(new Intent(activity, FeedbackActivity.class));
                break;
            case R.id.rl_vip:
                // Logs the VIP page open with its source before starting VipActivity.
                Map<String, String> data = new HashMap<>();
                data.put("wk_k_from", "wk_userinfo");
                FlurryAgent.logEvent("wk_show_vip", data);
                Intent intent = new Intent(activity, VipActivity.class);
                intent.putExtra(FROM, "wk_userinfo");
                startActivity(intent);
                break;
            case R.id.rl_setting:
                startActivity(new Intent(activity, SettingActivity.class));
                break;
            case R.id.tv_sign_in:
                startActivity(new Intent(activity, LoginActivity.class));
                break;
            case R.id.tv_copy_id:
                // Copies the stored id as plain text under the clipboard label "Label". The dialog
                // stays open afterwards.
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", UserSession.INSTANCE.getSettings().getUserId());
                cm.setPrimaryClip(clip);
                ToastUtils.showToastRes(R.string.toast_copy_id);
                break;
            case R.id.tv_copy_psw:
                ClipboardManager cm1 = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the stored password in the same way, with its own toast.
                ClipData clip1 = ClipData.newPlainText("Label", UserSession.INSTANCE.getSettings().getUserPwd());
                cm1.setPrimaryClip(clip1);
                ToastUtils.showToastRes(R.string.toast_copy_password);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches coin and VIP data and writes them into the settings. It is called from onStart
     * whenever the stored VIP time is not ahead of now.
     */
    public void refreshUserInfo() {
        HashMap<String, String> params = RequestParams.create();
        RetrofitClient.getInstance().getApiService(ApiService.class).getCoinLeft(params).enqueue(new NetCallback<CoinVipBalance>() {
            @Override
            public void onSuccess(CoinVipBalance balance) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Stores balance.getVip() as the expire time that onStart compares with
                // System.currentTimeMillis().
                UserSession.INSTANCE.getSettings().setVipExpireTime(balance.getVip());
                UserSession.INSTANCE.getSettings().setCoin(balance.getCoin());
            }

            // Failures that land here give no feedback; only onApiError shows a toast.
            @Override
            public void onNetworkError(String message) {

            }

            @Override
            public void onApiError(int errorCode, String message) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // An API error shows the network-unavailable toast, but only while the fragment is
                // still attached.
                ToastUtils.showToastRes(R.string.network_is_not_available);
            }
        });
    }

    /**
     * Shows the stored id and password in plain text. Its copy buttons go to onClick and its close
     * icon dismisses the dialog.
     */
    private void showIdPasswordDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        Window window = dialog.getWindow();
        // Transparent window background, so only the inflated layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View view = View.inflate(activity, R.layout.dialog_id_psw, null);
        TextView tvId = view.findViewById(R.id.tv_id);
        TextView tvCopyId = view.findViewById(R.id.tv_copy_id);
        TextView tvPsw = view.findViewById(R.id.tv_psw);
        TextView tvCopyPsw = view.findViewById(R.id.tv_copy_psw);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        tvId.setText(UserSession.INSTANCE.getSettings().getUserId());
        tvPsw.setText(UserSession.INSTANCE.getSettings().getUserPwd());
        tvCopyId.setOnClickListener(this);
        tvCopyPsw.setOnClickListener(this);
        dialog.setView(view);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Skips showing when the host activity is already destroyed, as a dialog can't be attached
        // to that activity's window.
        if (!activity.isDestroyed()) {
            dialog.show();
        }
    }

    private void bindListeners() {
        // Every listener routes to onClick; tapping tvId opens the id/password dialog.
        ivPhoto.setOnClickListener(this);
        tvSignIn.setOnClickListener(this);
        tvId.setOnClickListener(this);
        rlMyWallet.setOnClickListener(this);
        rlFeedback.setOnClickListener(this);
        rlVip.setOnClickListener(this);
        rlSetting.setOnClickListener(this);
        ivEdit.setOnClickListener(this);
        // bg_mine is its own placeholder, so the header shows the same image while it loads.
        ImageLoader.loadResourceImageWithPlaceholder(activity, R.drawable.bg_mine, R.drawable.bg_mine, ivTopBg);
    }
}
