package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.activity.MyWalletActivity;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;

import fakeserver.FakeServer;
import pay.channel.ThirdPayManager;

/** Third-party pay as a user in a channel's country meets it: the wallet's chooser, and the provider's page. */
public final class WebPay {
    private WebPay() {
    }

    /** Signs in from this country, loads the pay config, opens the wallet and its chooser for the second product. */
    public static MyWalletActivity chooserFrom(String country) {
        FakeServer.User user = AppTest.signInAsVisitor();
        user.country = country;
        ThirdPayManager.INSTANCE.fetchCurrencyInfo();
        AppTest.idleUntil(ThirdPayManager.INSTANCE::hasAvailableHandler);
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        RecyclerView list = wallet.findViewById(R.id.rv_pay_list);
        AppTest.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppTest.idleUntil(() -> payDialog(wallet) != null && payDialog(wallet).getView() != null);
        return wallet;
    }

    public static DialogFragment payDialog(MyWalletActivity wallet) {
        return (DialogFragment) wallet.getSupportFragmentManager().findFragmentByTag("PayDialogFragment");
    }

    /** Presses the chooser's pay button and returns the pay page activity the channel starts. */
    public static Intent pay(MyWalletActivity wallet) {
        Money.forgetStartedActivities(wallet);
        payDialog(wallet).getView().findViewById(R.id.btn_pay).performClick();
        AppTest.idleUntil(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        return shadowOf(wallet).getNextStartedActivity();
    }

    /** The provider's page, visited as the user's browser would: the server replacement completes the order. */
    public static void visit(WebView page) throws Exception {
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            in.readAllBytes();
        }
    }
}
