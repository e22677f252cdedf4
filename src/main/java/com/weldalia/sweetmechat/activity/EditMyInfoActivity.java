/*
 * Lets the signed-in user change their nickname and avatar. The name row opens a dialog whose
 * committed text goes straight to updateUserInfo. The photo row opens a picker dialog, and a
 * cropped image then flows through fetchStorageConfig (fetch and decrypt temporary storage
 * credentials), uploadAvatar (put the file to S3 on a worker thread) and finally updateUserInfo
 * with the new object key. updateUserInfo posts both fields to the server and, on a success code,
 * saves the returned user to UserSession and refreshes the header views. Error branches and the
 * final server reply call dismissLoading, which also cancels a loading dialog that has not yet
 * appeared.
 */
package com.weldalia.sweetmechat.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AccessControlList;
import com.amazonaws.services.s3.model.GroupGrantee;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.Permission;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.weldalia.sweetmechat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.model.OssCredentials;
import app.model.StringResponse;
import app.model.UserLoginResponse;
import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import app.config.AppConstants.ResponseCode;
import session.UserSession;
import app.util.AesCrypto;
import app.util.DateUtils;
import app.util.ImageLoader;
import app.util.ToastUtils;
import app.payment.dialog.GlideImageEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 编辑个人信息界面
 */
public class EditMyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The five view fields are filled by ButterKnife.bind in onCreate and must not be touched
     * before it.
     */
    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.iv_photo)
    public CircleImageView ivPhoto;
    @BindView(R.id.rl_photo)
    public RelativeLayout rlPhoto;
    @BindView(R.id.tv_name)
    public TextView tvName;
    @BindView(R.id.rl_name)
    public RelativeLayout rlName;

    public static final String TAG = "EditMyInfoActivity";

    /**
     * Object key of the latest upload; written by uploadAvatar before the worker thread starts,
     * then sent to the server as the new avatar.
     */
    public String avatarPath;

    public static final String NICK_NAME_KEY = "nickName";
    public static final String AVATAR_KEY = "avatar";

    public AlertDialog photoDialog;
    public AlertDialog nameDialog;

    /**
     * Decrypted storage credentials from the latest fetch; set in the fetch callback just before
     * uploadAvatar reads them.
     */
    public OssCredentials storageConfig;
    /**
     * Delayed loading-dialog task of the latest fetch, kept so dismissLoading can cancel it if it
     * has not run yet.
     */
    public Runnable showLoadingTask;

    /**
     * Fetches fresh upload credentials, then uploads the picked image. The loading dialog appears
     * only after 300 ms, posted on rlName so it runs on the UI thread (dismissLoading drops it if
     * it has not run yet); errors from showLoading are only printed.
     */
    public void fetchStorageConfig(LocalMedia localMedia) {
        showLoadingTask = new Runnable() {
            @Override
            public void run() {
                try {
                    showLoading(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        rlName.postDelayed(showLoadingTask, 300);
        RetrofitClient.getInstance().getApiService(ApiService.class).getS3SessionToken(RequestParams.create())
                .enqueue(new Callback<StringResponse>() {
                    @Override
                    public void onFailure(Call<StringResponse> call, Throwable t) {
                        dismissLoading();
                        ToastUtils.showToast(getString(R.string.network_is_not_available));
                    }

                    @Override
                    public void onResponse(Call<StringResponse> call, Response<StringResponse> response) {
                        // A reply that arrives after the activity is gone is dropped without
                        // touching views or the dialog.
                        if (isActivityDead(EditMyInfoActivity.this)) return;
                        // An error code (e.g. 1001, session expired) comes without credentials.
                        if (response.isSuccessful() && response.body() != null && response.body().getMessage().getCode() == ResponseCode.SUCCESS_CODE) {
                            // The result is AES-decrypted with the default key and split on ":::";
                            // the text must hold at least eight fields, taken in this fixed order
                            // as the constructor arguments, and any further fields are ignored.
                            String rawInfo = AesCrypto.decryptWithDefaultKey(response.body().getResult());
                            String[] fields = rawInfo.split(":::");
                            storageConfig = new OssCredentials(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7]);

                            // We have got the config, ready to upload
                            uploadAvatar(localMedia);
                        } else {
                            dismissLoading();
                            ToastUtils.showToast(getString(R.string.request_server_failed));
                        }
                    }
                });
    }

    /**
     * Picks the local file and streams it to the configured bucket with session credentials on a
     * worker thread, then hands the new key to updateUserInfo; storageConfig must already be set,
     * as fetchStorageConfig ensures.
     */
    private void uploadAvatar(LocalMedia localMedia) {
        // For example, a production name "prod" and millis 1234567890123 give
        // "prod/avatar/<current year-month>/img1234567890123.jpg"; the millisecond stamp keeps
        // keys of successive uploads apart.
        avatarPath = storageConfig.getBucketProductionName() + "/avatar/" + DateUtils.currentYearMonth() + "/img" + System.currentTimeMillis() + ".jpg";
        String originPath = localMedia.getCutPath();
        String androidQToPath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {// Android 10 特有字段
            androidQToPath = localMedia.getAndroidQToPath();
        }
        String imagePath = "";
        // File choice, in order: the compressed file, then the cropped path, then (with no crop) the
        // Android 10+ copy path.
        if (!TextUtils.isEmpty(localMedia.getCompressPath())) {// 如果进行了压缩处理
            imagePath = localMedia.getCompressPath();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && TextUtils.isEmpty(originPath)) {
                imagePath = androidQToPath;
            } else {
                imagePath = originPath;
            }
        }

        File file = new File(imagePath);
        FileInputStream fis = null;
        try {
            // An unopenable path ends the chain here: the dialog is dismissed, an error toast is
            // shown and the server profile stays unchanged.
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            dismissLoading();
            ToastUtils.showToastRes(R.string.toast_error);
            return;
        }

        ObjectMetadata metadata = new ObjectMetadata();
        // The object is stored in getBucketName under a key that itself begins with
        // getBucketProductionName.
        final PutObjectRequest putObjectRequest = new PutObjectRequest(storageConfig.getBucketName()
                , avatarPath, fis, metadata);
        // 设置每个上传的文件都具有公开可读的权限
        AccessControlList acl = new AccessControlList();
        acl.grantPermission(GroupGrantee.AllUsers, Permission.Read);
        putObjectRequest.withAccessControlList(acl);

        // The three credential parts come from the fetched config, and the client is set to HTTPS.
        BasicSessionCredentials cred = new BasicSessionCredentials(
                storageConfig.getAccessKey(),
                storageConfig.getSecretAccessKey(),
                storageConfig.getSessionToken());
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setProtocol(Protocol.HTTPS);
        final AmazonS3Client s3Client = new AmazonS3Client(cred, configuration);
        // When the sweetme.s3Endpoint system property is set, the client is pointed at that
        // endpoint instead of its default.
        String s3Endpoint = System.getProperty("sweetme.s3Endpoint");
        if (s3Endpoint != null) {
            s3Client.setEndpoint(s3Endpoint);
        }
        // putObject blocks on the network, so it runs off the UI thread; only after it returns
        // without an exception is the new key sent to the server, together with the name currently
        // shown.
        Thread uploadThread = new Thread() {

            @Override
            public void run() {
                try {
                    s3Client.putObject(putObjectRequest);

                    if (tvName != null) {
                        updateUserInfo(tvName.getText().toString(), avatarPath);
                    }
                } catch (AmazonClientException ace) {
                    // Errors are reported through runOnUiThread because dismissing the dialog and
                    // toasting must happen on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            ToastUtils.showToastRes(R.string.toast_error);
                        }
                    });
                    ace.printStackTrace();
                }
            }
        };
        uploadThread.start();
    }

    /**
     * Fills the header from UserSession, with the default icon as the avatar placeholder. It also
     * routes the three header views to onClick and builds both dialogs once, so later taps reuse
     * them.
     */
    private void initView() {
        ImageLoader.loadImageWithPlaceholder(this, UserSession.INSTANCE.getSettings().getUserPhoto(), R.drawable.icon_defult_photo, ivPhoto);
        tvName.setText(UserSession.INSTANCE.getSettings().getUserName());

        rlName.setOnClickListener(this);
        rlPhoto.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        initPhotoDialog();
        initNameDialog();

    }

    /**
     * Builds the nickname dialog, prefilled with the name shown at build time.
     */
    private void initNameDialog() {
        nameDialog = new AlertDialog.Builder(EditMyInfoActivity.this).create();
        nameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //设置透明
        View dialogView = View.inflate(this, R.layout.dialog_set_name, null);
        ImageView ivClose = dialogView.findViewById(R.id.iv_close);
        final EditText etName = dialogView.findViewById(R.id.et_input_name);
        etName.setText(tvName.getText().toString());
        TextView tvCommit = dialogView.findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Accepts 3 to 17 characters inclusive: "ab" (2) is rejected with a toast, while
                // "abc" is sent. The null avatar makes updateUserInfo keep the session photo.
                if (etName.getText().toString().length() < 3 || etName.getText().toString().length() > 17) {
                    ToastUtils.showToastRes(R.string.toast_name_lenght_error);
                } else {
                    if (TextUtils.isEmpty(etName.getText().toString())) {
                        ToastUtils.showToastRes(R.string.name_can_not_be_null);
                    } else {
                        updateUserInfo(etName.getText().toString(), null);
                    }

                    // Reached only for an accepted length, so a rejected name leaves the dialog
                    // open for another try.
                    nameDialog.dismiss();
                }
            }
        });
        nameDialog.setView(dialogView);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameDialog.dismiss();
            }
        });
    }

    /**
     * Builds the photo source dialog; its album and camera rows go to this activity's onClick,
     * which closes the dialog before opening the picker.
     */
    private void initPhotoDialog() {
        photoDialog = new AlertDialog.Builder(EditMyInfoActivity.this).create();
        photoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //设置透明
        View dialogView = View.inflate(this, R.layout.dialog_select_photo, null);
        ImageView ivClose = dialogView.findViewById(R.id.iv_close);
        TextView tvFromAlbum = dialogView.findViewById(R.id.tv_choose_from_album);
        TextView tvTakePhoto = dialogView.findViewById(R.id.tv_take_photo);
        tvFromAlbum.setOnClickListener(this);
        tvTakePhoto.setOnClickListener(this);
        photoDialog.setView(dialogView);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id over the three header views and the two rows of the photo dialog.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_name:
                nameDialog.show();
                break;
            case R.id.rl_photo:
                photoDialog.show();
                break;
            case R.id.tv_choose_from_album:
                photoDialog.dismiss();
                // The album picker allows one image, asks for a 1:1 crop with a 400×400 output and
                // compression (minimum size 150), and passes only the first result to
                // fetchStorageConfig; cancelling does nothing.
                PictureSelector.create(EditMyInfoActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .minimumCompressSize(150)
                        .isCompress(true)
                        .isEnableCrop(true)
                        .freeStyleCropEnabled(true)
                        .withAspectRatio(1, 1)
                        .showCropGrid(true)
                        .cropImageWideHigh(400, 400)
                        .showCropFrame(true)
                        .loadImageEngine(GlideImageEngine.getInstance())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                if (result != null && result.size() > 0) {
                                    fetchStorageConfig(result.get(0));
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            case R.id.tv_take_photo:
                photoDialog.dismiss();
                // The camera uses the same crop and compression options as the album, so both hand
                // fetchStorageConfig the same kind of result.
                PictureSelector.create(this)
                        .openCamera(PictureMimeType.ofImage())
                        .loadImageEngine(GlideImageEngine.getInstance())
                        .minimumCompressSize(150)
                        .isCompress(true)
                        .isEnableCrop(true)
                        .freeStyleCropEnabled(true)
                        .cropImageWideHigh(400, 400)
                        .withAspectRatio(1, 1)
                        .showCropGrid(true)
                        .showCropFrame(true)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                if (result != null && result.size() > 0) {
                                    fetchStorageConfig(result.get(0));
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
        }
    }

    /**
     * Always sends the nickname and an avatar key; an empty or null avatarPath resends the
     * session's current photo, so a name-only change keeps the avatar.
     */
    public void updateUserInfo(final String nickName, String avatarPath) {
        HashMap<String, String> params = RequestParams.create();
        params.put(NICK_NAME_KEY, nickName);
        if (!TextUtils.isEmpty(avatarPath)) {
            params.put(AVATAR_KEY, avatarPath);
        } else {
            params.put(AVATAR_KEY, UserSession.INSTANCE.getSettings().getUserPhoto());
        }
        RetrofitClient.getInstance().getApiService(ApiService.class).replaceUser(params).enqueue(new Callback<UserLoginResponse>() {
            @Override
            public void onFailure(Call<UserLoginResponse> call, Throwable t) {
                if(isActivityDead(EditMyInfoActivity.this)) return;
                dismissLoading();
                ToastUtils.showToast(getString(R.string.network_is_not_available));
            }

            @Override
            public void onResponse(Call<UserLoginResponse> call, Response<UserLoginResponse> response) {
                if(isActivityDead(EditMyInfoActivity.this)) return;
                dismissLoading();
                // An HTTP success carrying a non-success code only dismisses the dialog; a toast
                // appears only for a failed HTTP reply or a missing body.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getMessage().getCode() == ResponseCode.SUCCESS_CODE) {
                        // 保存信息到session
                        UserLoginResponse.UserInfo userInfo = response.body().getResult();
                        // The returned user replaces the saved login data, and the header then
                        // shows the server's values rather than the local input.
                        UserSession.INSTANCE.getSettings().saveLoginUser(userInfo);

                        ImageLoader.loadImage(EditMyInfoActivity.this, response.body().getResult().getAvatar(), ivPhoto);
                        tvName.setText(response.body().getResult().getNickName());
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.request_server_failed));
                }
            }
        });
    }

    @Override
    public void dismissLoading() {
        // Removes the pending delayed show first, so a reply faster than 300 ms leaves no dialog
        // popping up afterwards.
        rlName.removeCallbacks(showLoadingTask);
        super.dismissLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before bind, which looks views up in the content view, and
        // initView needs the bound fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_info);
        ButterKnife.bind(this);

        initView();
    }
}
