/*
 * Holds the recommendation list and the submit status for the dialog, so both survive view
 * recreation. fetchRecommendList returns a network-backed LiveData for the list. fetchStatus
 * starts at most one submit request at a time and feeds its outcome into statusLiveData. On
 * success, sendGreetings sends a random greeting to each listed user before the status becomes
 * SUCCESS.
 */
package app.recommend.dialog;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.candyme.talk.R;
import com.weldalia.sweetmechat.application.MyApplication;

import app.api.ApiService;
import app.api.NetworkBoundResource;
import app.api.Resource;
import app.im.IMHelper;
import app.im.MessageType;
import app.model.UserProfile;
import session.UserSession;

import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NewUserRecommendViewModel extends ViewModel {
    /**
     * Starts as IDLE so the first fetchStatus call sends the request.
     */
    public final MutableLiveData<Resource.Status> statusLiveData = new MutableLiveData<>(Resource.Status.IDLE);
    /**
     * The 6 is only an initial capacity; the list grows to fit whatever refreshItems adds.
     */
    public final List<UserProfile> recommendedUsers = new ArrayList<>(6);
    public MutableLiveData<Resource<Object>> requestLiveData;

    public LiveData<Resource<List<UserProfile>>> fetchRecommendList() {
        return NetworkBoundResource.fromApi(ApiService.class, ApiService::getRecList);
    }

    public LiveData<Resource.Status> fetchStatus() {
        // While LOADING or once SUCCESS is reached, later calls return the stored status without a
        // new request. IDLE or ERROR starts a fresh request, and LOADING replaces the old status.
        if (statusLiveData.getValue() == Resource.Status.IDLE || statusLiveData.getValue() == Resource.Status.ERROR) {
            statusLiveData.setValue(Resource.Status.LOADING);
            // The third argument is a predicate that is true for a null response or one whose
            // isSuccess is false.
            requestLiveData = NetworkBoundResource.fromApi(ApiService.class, ApiService::getRecommendations, (response)
                    -> response == null || !response.isSuccess());
            // observeForever needs no lifecycle, so the outcome is recorded even if the dialog's
            // view is gone. The observer ignores LOADING and removes itself after SUCCESS or
            // ERROR, so each request is handled once.
            requestLiveData.observeForever(new Observer<Resource<Object>>() {
                @Override
                public void onChanged(Resource<Object> resource) {
                    if (Resource.isSuccess(resource)) {
                        // Greetings go out before SUCCESS is published, because that setValue
                        // makes the dialog dismiss at once.
                        sendGreetings(MyApplication.getAppContext());
                        statusLiveData.setValue(resource.getStatus());
                        requestLiveData.removeObserver(this);
                    } else if (Resource.isError(resource)) {
                        statusLiveData.setValue(resource.getStatus());
                        requestLiveData.removeObserver(this);
                    }
                }
            });
        }
        return statusLiveData;
    }

    private void sendGreetings(Context context) {
        // An empty string array makes nextInt(0) throw IllegalArgumentException as soon as the
        // list has any user.
        String[] txtHellos = context.getResources().getStringArray(R.array.txt_hellos);
        Random random = new Random();
        for (int i = 0; i < recommendedUsers.size(); i++) {
            UserProfile userProfile = recommendedUsers.get(i);
            // Each user gets an independent random pick. For example, with 5 greetings the index
            // is 0 to 4.
            int index = random.nextInt(txtHellos.length);
            // Login is checked for each user. Logged-in users send the greeting over IM; otherwise
            // the same text is saved as a local message.
            if (UserSession.isLoggedIn()) {
                TextMessage textMessage = TextMessage.obtain(txtHellos[index]);
                IMHelper.sendTextMessage(userProfile.userId, textMessage, false);
            } else {
                IMHelper.INSTANCE.saveLocalMessage(MessageType.TEXT, true, userProfile.userId, txtHellos[index]);
            }
        }
    }
}
