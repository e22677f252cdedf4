/*
 * Runs the login screen, which offers four ways in: visitor, ID and password through a dialog,
 * Facebook, and Google. Each way ends in one server call (updateUser, login or bindUser). Each
 * success branch clears notifications, posts a LogoutEvent, stores the returned user and
 * credentials in UserSession, sets the Flurry user ID and reconnects IMHelper. It then opens
 * MainActivity, finishes, and calls onLoginSucceeded. Facebook and Google results come back
 * through onActivityResult, which passes the platform token and user ID to loginWithThirdParty.
 * Which buttons show depends on the stored auth key and on the keys in LoginKeysConfig.
 */
package com.weldalia.sweetmechat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.weldalia.sweetmechat.R;

import app.model.LoginResponse;
import app.model.PayFlags;
import app.model.UserAccountResponse;
import app.model.UserInfoResponse;
import app.tornenix.TornenixManager;
import app.api.NetCallback;
import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import app.config.AppConstants.ResponseCode;
import app.config2.LoginKeysConfig;
import app.prefs.CredentialPrefs;
import app.im.IMHelper;
import app.event.EventType;
import session.UserSession;
import app.util.ImageLoader;
import app.util.NetworkUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtils;

import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "LoginActivity";
    /**
     * Parameter names added on top of RequestParams.getBaseParams(): the next two go into the
     * login call, and the last three of this group go into bindUser.
     */
    public static final String USER_ID_KEY = "userId";
    public static final String PASSWORD_KEY = "password";
    /**
     * Values sent under LOGIN_TYPE_KEY to tell the server which platform issued the verify token.
     */
    public static final String LOGIN_TYPE_FACEBOOK = "FB";
    public static final String LOGIN_TYPE_GOOGLE = "GOOGLE";
    public static final String LOGIN_TYPE_KEY = "loginType";
    public static final String VERIFY_TOKEN_KEY = "verifyToken";
    public static final String THIRD_PLATFORM_USER_ID_KEY = "thirdPlatformUserId";

    /**
     * Passed to startActivityForResult and matched in onActivityResult to pick out the Google
     * sign-in result.
     */
    public static final int REQUEST_CODE_GOOGLE_SIGN_IN = 1001;

    @BindView(R.id.iv_close)
    public ImageView ivClose;

    @BindView(R.id.iv_logo)
    public ImageView ivLogo;

    @BindView(R.id.ll_login_facebook)
    public LinearLayout llLoginFacebook;

    @BindView(R.id.ll_login_google)
    public LinearLayout llLoginGoogle;

    @BindView(R.id.ll_login_visiter)
    public LinearLayout llLoginVisiter;

    @BindView(R.id.ll_login_type)
    public LinearLayout llLoginType;

    @BindView(R.id.tv_login_id_psw)
    public TextView tvLoginIdPsw;

    @BindView(R.id.iv_bg)
    public ImageView ivBg;

    @BindView(R.id.tv_1)
    public TextView tv1;

    @BindView(R.id.ll_2)
    public LinearLayout ll2;

    /**
     * Each showLoginDialog call builds a new dialog, and this field keeps the latest one so the
     * close icon can dismiss it.
     */
    public AlertDialog loginDialog;

    /**
     * Null until the Facebook button is first tapped; once it is set, onActivityResult forwards
     * every result to it so the SDK can fire the registered callback.
     */
    public CallbackManager facebookCallbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucent(this);
        setContentView(R.layout.activity_login);
        // Binding must follow setContentView so the @BindView fields resolve against the inflated
        // layout, and must come before initView, which uses them.
        ButterKnife.bind(this);
        this.initView();
    }

    private void initView() {
        // An empty auth key means no account is stored yet, so the close button is hidden and the
        // visitor option shown; with a key it is the reverse.
        if (TextUtils.isEmpty(UserSession.INSTANCE.getSettings().getAuthKey())) {
            ivClose.setVisibility(View.GONE);
            llLoginVisiter.setVisibility(View.VISIBLE);
        } else {
            ivClose.setVisibility(View.VISIBLE);
            llLoginVisiter.setVisibility(View.GONE);
        }
        LoginKeysConfig loginKeysConfig = LoginKeysConfig.load();
        // Each third-party button shows only when its key is configured, and the Facebook SDK is
        // set up here with the app ID so that a later tap can log in.
        if (TextUtils.isEmpty(loginKeysConfig.fbAppId)) {
            llLoginFacebook.setVisibility(View.GONE);
        } else {
            llLoginFacebook.setVisibility(View.VISIBLE);
            FacebookSdk.setApplicationId(LoginKeysConfig.load().fbAppId);
            FacebookSdk.sdkInitialize(this);
        }
        if (TextUtils.isEmpty(loginKeysConfig.gpServerClientId)) {
            llLoginGoogle.setVisibility(View.GONE);
        } else {
            llLoginGoogle.setVisibility(View.VISIBLE);
        }
        // All five clickable views share onClick, which picks the action by view ID.
        llLoginFacebook.setOnClickListener(this);
        llLoginGoogle.setOnClickListener(this);
        llLoginVisiter.setOnClickListener(this);
        tvLoginIdPsw.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        ImageLoader.loadResourceImage(this, R.drawable.icon_login_logo, ivLogo);
        ImageLoader.loadResourceImage(this, R.drawable.bg_call, ivBg);
    }

    /**
     * Removes every notification this app has posted; each success branch calls it while switching
     * to the new account.
     */
    public void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Fetches the paid flag and stores it in the session settings. The login flow does not wait
     * for it, and the result is dropped if isActivityDead reports the activity gone by then.
     */
    public void fetchUserInfo() {
        RetrofitClient.getInstance().getApiService(ApiService.class).getPaidStatus(RequestParams.getBaseParams()).enqueue(new NetCallback<PayFlags>() {
            @Override
            public void onSuccess(PayFlags response) {
                if (isActivityDead(LoginActivity.this)) {
                    return;
                }
                UserSession.INSTANCE.getSettings().setPaid(response.getPaid());
            }

            @Override
            public void onApiError(int errorCode, String errorMsg) {
                if (isActivityDead(LoginActivity.this)) {
                    return;
                }
                // A server-side error code is reported as a network problem; plain network
                // failures below show nothing.
                ToastUtils.showToastRes(R.string.network_is_not_available);
            }

            @Override
            public void onNetworkError(String message) {
            }
        });
    }

    public void startGoogleSignIn() {
        LoginKeysConfig loginKeysConfig = LoginKeysConfig.load();
        // The client ID is checked again at tap time, and a failure toast is shown if it is
        // missing.
        if (TextUtils.isEmpty(loginKeysConfig.gpServerClientId)) {
            Toast.makeText(this, R.string.login_failed_text, Toast.LENGTH_SHORT).show();
            return;
        }
        // Returns without starting sign-in whenever NetworkUtils.checkNetworkAvailable() reports
        // true; the visitor, dialog and Facebook paths open with the same guard.
        if (NetworkUtils.checkNetworkAvailable()) {
            return;
        }
        // The ID token requested with the server client ID is what onActivityResult later sends as
        // the verify token.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(LoginKeysConfig.load().gpServerClientId).requestEmail().build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, options);
        GoogleSignIn.getLastSignedInAccount(this);
        // The result comes back to onActivityResult under REQUEST_CODE_GOOGLE_SIGN_IN.
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_GOOGLE_SIGN_IN);
    }

    private void showLoginDialog() {
        if (NetworkUtils.checkNetworkAvailable()) {
            return;
        }
        loginDialog = new AlertDialog.Builder(this).create();
        Window window = loginDialog.getWindow();
        // A transparent window background lets the inflated layout's own shape show in place of
        // the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = View.inflate(this, R.layout.dialog_login_input_id_psw, null);
        ImageView ivClose = dialogView.findViewById(R.id.iv_close);
        EditText etInputId = dialogView.findViewById(R.id.et_input_id);
        EditText etInputPsw = dialogView.findViewById(R.id.et_input_psw);
        TextView tvLogin = dialogView.findViewById(R.id.tv_login);
        // Pre-fills the fields with credentials saved by an earlier login, including the generated
        // ID and password stored by the visitor path.
        CredentialPrefs sharePrefUserInfo = UserSession.INSTANCE.getUserInfoStore();
        if (!TextUtils.isEmpty(sharePrefUserInfo.getId())) {
            etInputId.setText(sharePrefUserInfo.getId());
        }
        if (!TextUtils.isEmpty(sharePrefUserInfo.getPassword())) {
            etInputPsw.setText(sharePrefUserInfo.getPassword());
        }
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputId = etInputId.getText().toString();
                if (TextUtils.isEmpty(inputId)) {
                    ToastUtils.showToastRes(R.string.id_can_not_be_null);
                    return;
                }
                try {
                    // The ID must parse as a long: "12345" passes, while "12a45" or a number
                    // beyond Long.MAX_VALUE throws and is rejected with id_is_invalid.
                    Long.parseLong(inputId);
                } catch (Exception e) {
                    ToastUtils.showToastRes(R.string.id_is_invalid);
                    return;
                }
                String inputPsw = etInputPsw.getText().toString();
                if (TextUtils.isEmpty(inputPsw)) {
                    ToastUtils.showToastRes(R.string.password_can_not_be_null);
                    return;
                }
                loginWithIdPassword(inputId, etInputPsw.getText().toString());
            }
        });
        loginDialog.setView(dialogView);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });
        loginDialog.show();
    }

    /**
     * Called last in every success branch, after finish(), to post LOGIN_SUCCESS to EventBus
     * subscribers and start TornenixManager.
     */
    public void onLoginSucceeded() {
        EventBus.getDefault().post(EventType.LOGIN_SUCCESS);
        TornenixManager.Companion.start();
    }

    private void loginAsVisitor() {
        if (NetworkUtils.checkNetworkAvailable()) {
            return;
        }
        // Every outcome of the callback below dismisses this indicator, except when the activity
        // is already dead.
        this.showLoading(null);
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        apiService.updateUser(RequestParams.getBaseParams()).enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                // Each callback returns first when the activity is gone, so no views or toasts
                // tied to it are touched.
                if (isActivityDead(LoginActivity.this)) {
                    return;
                }
                LoginActivity.this.dismissLoading();
                // There are two failure levels: an HTTP error or empty body gives
                // request_server_failed, while a body whose message code is not SUCCESS_CODE gives
                // login_failed.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getMessage().getCode() == ResponseCode.SUCCESS_CODE) {
                        cancelNotifications();
                        // The LogoutEvent goes out before the returned user is saved, so the old
                        // session is announced as ended before the new one is stored.
                        EventBus.getDefault().post(new BaseActivity.LogoutEvent());
                        UserInfoResponse.UserInfo userInfo = response.body().getResult();
                        UserSession.INSTANCE.getSettings().saveLoginUser(userInfo);
                        // The ID is turned into text by concatenation, so user ID 1024 is stored
                        // as "1024", the form the ID dialog later pre-fills.
                        UserSession.INSTANCE.getUserInfoStore().saveCredentials("" + userInfo.getUserId(), userInfo.getPassword());
                        FlurryAgent.setUserId(String.valueOf(userInfo.getUserId()));
                        // Reconnects the messaging helper with the token that belongs to the new
                        // user.
                        IMHelper.INSTANCE.reconnect(userInfo.getRongCloudTk());
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        LoginActivity.this.startActivity(intent);
                        // finish() only schedules destruction, so the toast and onLoginSucceeded
                        // below still run after MainActivity has been launched.
                        LoginActivity.this.finish();
                        ToastUtils.showToast(LoginActivity.this.getString(R.string.login_success));
                        LoginActivity.this.onLoginSucceeded();
                    } else {
                        ToastUtils.showToast(LoginActivity.this.getString(R.string.login_failed));
                    }
                } else {
                    ToastUtils.showToast(LoginActivity.this.getString(R.string.request_server_failed));
                }
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                if (isActivityDead(LoginActivity.this)) {
                    return;
                }
                LoginActivity.this.dismissLoading();
                ToastUtils.showToast(LoginActivity.this.getString(R.string.network_is_not_available));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook manager gets every result first, whatever the request code; the switch then
        // handles only the Google code.
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_GOOGLE_SIGN_IN:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult throws ApiException when sign-in failed or was cancelled, which
                    // ends in a failure toast in place of a server call.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    String userId = account.getId();
                    String token = account.getIdToken();
                    // The Google account ID becomes the third-platform user ID and the ID token
                    // becomes the verify token.
                    loginWithThirdParty(LOGIN_TYPE_GOOGLE, token, userId);
                } catch (ApiException e) {
                    ToastUtils.showToast(getResources().getString(R.string.login_failed_text));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_login_visiter: {
                loginAsVisitor();
                break;
            }
            case R.id.ll_login_facebook: {
                if (NetworkUtils.checkNetworkAvailable()) {
                    return;
                }
                String fbAppId = LoginKeysConfig.load().fbAppId;
                if (TextUtils.isEmpty(fbAppId)) {
                    return;
                }
                // Each tap creates and registers a fresh CallbackManager, replacing the one
                // onActivityResult forwards to.
                facebookCallbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onCancel() {
                        showToast(getResources().getString(R.string.login_failed_text));
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        showToast(getResources().getString(R.string.login_failed_text));
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        loginWithThirdParty(LOGIN_TYPE_FACEBOOK, loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId());
                    }
                });
                // Only public_profile is requested; the access token string and its user ID are
                // what loginWithThirdParty forwards.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
                break;
            }
            case R.id.ll_login_google:
                startGoogleSignIn();
                break;
            case R.id.tv_login_id_psw:
                showLoginDialog();
                break;
            case R.id.iv_close:
                // This button is only visible when an auth key already exists, so closing leaves
                // the current session in place.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the entered ID and password with the base parameters; this path and the third-party
     * path also call fetchUserInfo after saving the user.
     */
    public void loginWithIdPassword(String id, String password) {
        this.showLoading(null);
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        HashMap<String, String> map = RequestParams.getBaseParams();
        map.put(USER_ID_KEY, id);
        map.put(PASSWORD_KEY, password);
        apiService.login(map).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (BaseActivity.isActivityDead(LoginActivity.this)) {
                    return;
                }
                LoginActivity.this.dismissLoading();
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getMessage().getCode() == ResponseCode.SUCCESS_CODE) {
                        EventBus.getDefault().post(new BaseActivity.LogoutEvent());
                        cancelNotifications();
                        LoginResponse.UserInfo userInfo = response.body().getResult();
                        // The credentials stored here are the ID and password from the response,
                        // not the typed ones.
                        UserSession.INSTANCE.getUserInfoStore().saveCredentials("" + userInfo.getUserId(), userInfo.getPassword());
                        UserSession.INSTANCE.getSettings().saveLoginUser(userInfo);
                        fetchUserInfo();
                        FlurryAgent.setUserId(String.valueOf(userInfo.getUserId()));
                        IMHelper.INSTANCE.reconnect(userInfo.getRongCloudTk());
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        LoginActivity.this.startActivity(intent);
                        LoginActivity.this.finish();
                        ToastUtils.showToast(LoginActivity.this.getString(R.string.login_success));
                        LoginActivity.this.onLoginSucceeded();
                    } else {
                        ToastUtils.showToast(LoginActivity.this.getString(R.string.login_failed));
                    }
                } else {
                    ToastUtils.showToast(LoginActivity.this.getString(R.string.request_server_failed));
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                if (BaseActivity.isActivityDead(LoginActivity.this)) {
                    return;
                }
                // A transport failure shows the network message and hides the loading indicator.
                ToastUtils.showToast(LoginActivity.this.getString(R.string.network_is_not_available));
                LoginActivity.this.dismissLoading();
            }
        });
    }

    /**
     * Exchanges a Facebook or Google token for an app account through bindUser; unlike the other
     * two routes it shows no loading indicator.
     */
    public void loginWithThirdParty(String loginType, String verifyToken, String thirdPartyUserId) {
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        HashMap<String, String> map = RequestParams.getBaseParams();
        map.put(LOGIN_TYPE_KEY, loginType);
        map.put(VERIFY_TOKEN_KEY, verifyToken);
        map.put(THIRD_PLATFORM_USER_ID_KEY, thirdPartyUserId);
        apiService.bindUser(map).enqueue(new Callback<UserAccountResponse>() {
            @Override
            public void onFailure(Call<UserAccountResponse> call, Throwable t) {
                if (isActivityDead(LoginActivity.this)) {
                    return;
                }
                ToastUtils.showToast(getResources().getString(R.string.login_failed_text));
            }

            @Override
            public void onResponse(Call<UserAccountResponse> call, Response<UserAccountResponse> response) {
                if (isActivityDead(LoginActivity.this)) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getMessage().getCode() == ResponseCode.SUCCESS_CODE) {
                        EventBus.getDefault().post(new LogoutEvent());
                        cancelNotifications();
                        UserAccountResponse.UserAccount userAccount = response.body().getResult();
                        UserSession.INSTANCE.getUserInfoStore().saveCredentials("" + userAccount.getUserId(), userAccount.getPassword());
                        UserSession.INSTANCE.getSettings().saveLoginUser(userAccount);
                        fetchUserInfo();
                        FlurryAgent.setUserId(String.valueOf(userAccount.getUserId()));
                        IMHelper.INSTANCE.reconnect(userAccount.getRongCloudTk());
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        ToastUtils.showToastRes(R.string.login_success);
                        onLoginSucceeded();
                    } else {
                        // A rejected token shows login_failure, a different string from the
                        // login_failed used by the other routes.
                        ToastUtils.showToastRes(R.string.login_failure);
                    }
                } else {
                    ToastUtils.showToast(LoginActivity.this.getString(R.string.request_server_failed));
                }
            }
        });
    }
}
