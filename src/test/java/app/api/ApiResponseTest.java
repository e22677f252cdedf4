/*
 * Parses JSON envelopes with Gson and checks how the message code decides isSuccess, isLoggedOut
 * and getMessage.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseTest {

    private static ApiResponse<List<String>> parse(String json) {
        // TypeToken's anonymous subclass keeps the List<String> type argument, so Gson builds a
        // list of strings for result.
        return new Gson().fromJson(json, new TypeToken<ApiResponse<List<String>>>() {}.getType());
    }

    @Test
    public void envelopeCodeDecidesSuccessAndForcedLogout() {
        ApiResponse<List<String>> ok = parse(
                "{\"message\":{\"code\":200,\"messageInfo\":\"ok\",\"serverTime\":1},\"result\":[\"a\"]}");
        assertTrue(ok.isSuccess());
        assertEquals("a", ok.result.get(0));

        // Code 1001 counts as a forced logout rather than success, and its messageInfo comes back
        // through getMessage.
        ApiResponse<List<String>> expired = parse("{\"message\":{\"code\":1001,\"messageInfo\":\"expired\"}}");
        assertFalse(expired.isSuccess());
        assertTrue(expired.isLoggedOut());
        assertEquals("expired", expired.getMessage());

        // Without a message object the code reads as 0, which is neither success nor logout.
        ApiResponse<List<String>> noStatus = parse("{\"result\":[]}");
        assertFalse(noStatus.isSuccess());
        assertFalse(noStatus.isLoggedOut());
        assertEquals(0, noStatus.getCode());
    }
}
