/*
 * Base Retrofit callback that routes each outcome to one of three abstract hooks for subclasses.
 * Transport failures show a toast and then go to onNetworkError. An HTTP failure or a null body
 * goes to onApiError, as does any envelope code other than 200, 1001 or 1005. Code 200 with a
 * result goes to onSuccess, while codes 1001 and 1005 log the user out across the app when a
 * stored auth key exists.
 */
package app.api;

import android.content.Intent;
import android.text.TextUtils;

import com.candyme.talk.R;
import com.weldalia.sweetmechat.activity.BaseActivity;
import com.weldalia.sweetmechat.activity.LoginActivity;
import com.weldalia.sweetmechat.application.MyApplication;

import session.UserSession;
import app.model.BaseResponse;
import app.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import io.rong.imlib.RongIMClient;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class NetCallback<T> implements Callback<BaseResponse<T>> {

    public static final String TAG = "NetCallBack";
    public final static int CODE_OK = 200;
    public final static int CODE_1001 = 1001;  //forced off line
    public static final int CODE_1005 = 1005;

    @Override
    public void onFailure(Call<BaseResponse<T>> call, Throwable t) {
        // The branches differ only in the toast text, and each passes the exception message, which
        // may be null, to onNetworkError.
        if (t instanceof SocketTimeoutException) {
            //Timeout error processing
            ToastUtils.showToast("time out,please check your network connection");
            onNetworkError(t.getMessage());
        } else if (t instanceof ConnectException) {
            //Connection exception
            ToastUtils.showToast("ConnectException");
            onNetworkError(t.getMessage());
        } else if (t instanceof UnknownError) {
            //Unknown exception
            ToastUtils.showToast("UnknownError");
            onNetworkError(t.getMessage());
        } else {
            ToastUtils.showToast("error");
            onNetworkError(t.getMessage());
        }
    }

    @Override
    public void onResponse(Call<BaseResponse<T>> call, Response<BaseResponse<T>> response) {
        if (response.isSuccessful() && response.body() != null) {
            if (response.body().getMessage().getCode() == CODE_OK) {
                // A 200 with a null result calls no hook, so a subclass gets no callback at all
                // for that response.
                if (response.body().getResult() != null) {
                    onSuccess(response.body().getResult());
                }
            } else if ((response.body().getMessage().getCode() == CODE_1001) || (response.body().getMessage().getCode() == CODE_1005)) {  // forced offline
                // Without a stored auth key, the forced-offline handling is skipped and no hook
                // fires.
                if (TextUtils.isEmpty(UserSession.getSettings().getAuthKey())) return;
                ToastUtils.showToastRes(R.string.verification_information_invalid);
                // The logout event is posted before the session is cleared. The login screen then
                // needs a new task because it starts from the application context rather than an
                // activity. The Rong IM client logs out last.
                EventBus.getDefault().post(new BaseActivity.LogoutEvent());
                UserSession.getSettings().clearAll();
                Intent intent = new Intent(MyApplication.getAppContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getAppContext().startActivity(intent);
                RongIMClient.getInstance().logout();
            } else {
                onApiError(response.body().getMessage().getCode(), response.body().getMessage().getMessageInfo());
            }
        } else {
            // Here errorCode is the HTTP status, for example 404 with its reason phrase, not an
            // envelope code.
            onApiError(response.code(), response.message());
        }
    }

    public abstract void onSuccess(T data);
    public abstract void onNetworkError(String message);
    public abstract void onApiError(int errorCode, String errMsg);
}
