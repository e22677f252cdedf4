/*
 * Checks the order query of three pay channels against the fake server: each channel's handler,
 * looked up by name in ThirdPayManager, reports failure for a new unpaid order and for an unknown
 * id, and success once the order's pay page has been fetched.
 */
package pay.channel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.api.ApiResponse;
import app.api.ApiService;
import app.api.RetrofitClient;
import app.model.PayOrderInfo;
import retrofit2.Call;
import testsupport.AppTest;

public class PayChannelOrderTest extends AppTest {

    /** Each channel reads its own order status: unpaid and unknown orders fail, a paid one succeeds. */
    @Test
    public void eachChannelMapsItsOrderStatus() throws Exception {
        signInAsVisitor();
        ApiService api = RetrofitClient.getInstance().getService(ApiService.class);
        // The boolean picks the id to query: tradeNo for Coda, merTransNo for the other two.
        check("PAY_CODA", api.postCodaPayment("coin_100", "INR", "", ""), true);
        check("PAY_PAYSSION", api.postPayssionPayment("coin_100", "BRL", "", ""), false);
        check("PAY_MIDDLE_EAST", api.postMepPayment("coin_100", "SAR", "", ""), false);
    }

    private static void check(String channel, Call<ApiResponse<PayOrderInfo>> newOrder, boolean byTradeNo) throws Exception {
        // Retrofit's body() is null for an unsuccessful response, so a failed order request shows
        // up here as a NullPointerException.
        PayOrderInfo order = newOrder.execute().body().result;
        String orderId = byTradeNo ? order.tradeNo : order.merTransNo;
        assertEquals(channel, "failure", query(channel, orderId));
        assertEquals(channel, "failure", query(channel, "no-such-order"));
        // Reading the page, as the user's browser would, is the only step between the failing
        // query and the succeeding one.
        try (InputStream page = new URL(order.url).openStream()) {
            page.readAllBytes();
        }
        assertEquals(channel, "success", query(channel, orderId));
    }

    private static String query(String channel, String orderId) {
        // Collects the callback's answer; only the first entry is returned.
        List<String> result = new ArrayList<>();
        ThirdPayManager.INSTANCE.getHandler(channel).queryOrder(orderId, new PayCallback() {
            @Override
            public void onSuccess() {
                result.add("success");
            }

            @Override
            public void onFailure() {
                result.add("failure");
            }
        });
        idleUntil(() -> !result.isEmpty());
        return result.get(0);
    }
}
