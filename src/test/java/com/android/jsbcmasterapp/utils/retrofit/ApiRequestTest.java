/*
 * Exercises ApiRequest's signing, token handling and upload against the in-process backend. Calls
 * complete on other threads, so each test issues a request and then waitFor polls answers until
 * the listener has added an entry. The backend's request log shows how often a path was hit, and
 * that is how retries and shared token fetches are counted.
 */
package com.android.jsbcmasterapp.utils.retrofit;

import com.android.jsbcmasterapp.AppTestBase;
import com.android.jsbcmasterapp.utils.Urls;

import org.json.JSONObject;
import org.junit.Test;
import org.xutils.http.RequestParams;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApiRequestTest extends AppTestBase {

    /**
     * The codes and bodies that reached the listener, in order.
     */
    private final List<Object[]> answers = Collections.synchronizedList(new ArrayList<>());

    /**
     * Success entries start with the code and failure entries with the string "failure", so
     * comparing answer[0] to a number also proves the call came through onSuccess.
     */
    private final ApiRequest.OnResponeListener listener = new ApiRequest.OnResponeListener() {
        @Override
        public void onSuccess(int code, String response) {
            answers.add(new Object[]{code, response});
        }

        @Override
        public void onFailure(int code, String response) {
            answers.add(new Object[]{"failure", code});
        }
    };

    /**
     * Returns the first answer added after this call started, which assumes no other call answers
     * in the meantime.
     */
    private Object[] call(String url) throws Exception {
        int before = answers.size();
        ApiRequest.getInstace().getCall(app, url, listener);
        waitFor(() -> answers.size() > before);
        return answers.get(before);
    }

    private int count(String request) {
        int n = 0;
        // The list is copied before iterating because server threads may append to it meanwhile,
        // and iterating the synchronized list directly would need its lock.
        for (String r : new ArrayList<>(backend.requests)) {
            n += r.equals(request) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void signedCallsWithTokenAreAnswered() throws Exception {
        Object[] answer = call(Urls.NAVS);
        // The listener code for a served call is 0, while the body keeps the server's own envelope
        // with code 200.
        assertEquals(0, answer[0]);
        assertEquals(200, new JSONObject((String) answer[1]).getInt("code"));
        assertTrue(((String) answer[1]).contains("\"value\""));

        // The backend accepts scores of 1 to 5 only, so a score of 5 gets the success message.
        ApiRequest.getInstace().postJsonCall(app, Urls.QUESTION_RATING, new JSONObject().put("globalId", "102").put("score", 5), true, listener);
        waitFor(() -> answers.size() == 2);
        assertEquals(0, answers.get(1)[0]);
        assertEquals("评价成功", new JSONObject((String) answers.get(1)[1]).getString("message"));
    }

    @Test
    public void wrongSignIsRefusedWithItsStatus() throws Exception {
        call(Urls.NAVS);
        // appSecret is static, so the finally restores it for later tests.
        String secret = AntiTheftUtils.appSecret;
        AntiTheftUtils.appSecret = "not-the-secret";
        try {
            // HTTP refusals also arrive through onSuccess, with the status 403 as the code.
            assertEquals(403, call(Urls.NAVS)[0]);
        } finally {
            AntiTheftUtils.appSecret = secret;
        }
    }

    @Test
    public void callsWaitingForTheFirstTokenAllGoOn() throws Exception {
        // Both calls start before any token exists; the count below shows that the second waits
        // for the first fetch instead of starting its own.
        ApiRequest.getInstace().getCall(app, Urls.NAVS, listener);
        ApiRequest.getInstace().getCall(app, Urls.TABS, listener);
        waitFor(() -> answers.size() == 2);
        assertEquals(0, answers.get(0)[0]);
        assertEquals(0, answers.get(1)[0]);
        assertEquals(1, count("GET /api/token"));
    }

    @Test
    public void expiredTokenIsFetchedAgainAndTheCallRepeatedOnce() throws Exception {
        call(Urls.NAVS);
        // Clears the backend's tokens, so the next call gets 401 and the client must fetch a new
        // one.
        backend.expireTokens();
        Object[] answer = call(Urls.TABS);
        assertEquals(0, answer[0]);
        assertTrue(((String) answer[1]).contains("modelName"));
        // There are two token fetches in all, and two tabs requests: the refused one and its
        // single repeat.
        assertEquals(2, count("GET /api/token"));
        assertEquals(2, count("GET /api/tabs"));
    }

    @Test
    public void signTimeOutsideTheServerWindowIsCorrectedAndSignedAgain() throws Exception {
        call(Urls.NAVS);
        // The server clock runs 1000 s ahead, beyond its 300 s window, so the signed call gets 403
        // with the server time in a header; the client stores the difference and signs again.
        backend.clockOffset = 1000;
        assertEquals(0, call(Urls.TABS)[0]);
        // Two seconds of slack allow for time passing and rounding between the client and the
        // server.
        assertTrue(Math.abs(ApiRequest.timeStampExtra - 1000) <= 2);
        assertEquals(2, count("GET /api/tabs"));
    }

    @Test
    public void noServerReachesTheListenerAsMinusOne() throws Exception {
        backend.stop();
        // A refused connection also comes through onSuccess, as code -1 with a null body.
        Object[] answer = call(Urls.NAVS);
        assertEquals(-1, answer[0]);
        assertEquals(null, answer[1]);
    }

    @Test
    public void uploadSendsTheFileWithTheToken() throws Exception {
        // This first call fetches the API token; /api/upload skips the sign check but still needs
        // a token.
        call(Urls.NAVS);
        File file = new File(app.getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ApiRequest.getInstace().upload(Urls.UPLOAD, file.getPath(), listener);
        waitFor(() -> answers.size() == 2);
        assertEquals(Urls.SERVER + "files/photo.jpg", new JSONObject((String) answers.get(1)[1]).getJSONObject("data").getString("url"));
        File other = new File(app.getCacheDir(), "other.jpg");
        Files.write(other.toPath(), new byte[]{4, 5});
        // Both the path overload and the File overload store the bytes under the file's name.
        ApiRequest.getInstace().upload(Urls.UPLOAD, other, listener);
        waitFor(() -> answers.size() == 3);
        assertEquals(0, answers.get(2)[0]);
        assertEquals(3, backend.files.get("photo.jpg").length);
        assertEquals(2, backend.files.get("other.jpg").length);
    }

    @Test
    public void requestParamsAndNonJsonBodiesAreSignedLikeTheirJsonAndPlainForms() throws Exception {
        String url = Urls.SERVER + "api/navs";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("b", "2");
        params.addQueryStringParameter("a", "1");
        String fromParams = AntiTheftUtils.transform(url, params, 0);
        String fromJson = AntiTheftUtils.transform(url, "{\"b\":\"2\",\"a\":\"1\"}", 0);
        String plain = AntiTheftUtils.transform(url, 0);
        String fromText = AntiTheftUtils.transform(url, "not json", 0);
        // TT, the part after "&TT=", encodes the signing second. If it changed between the
        // transforms, the strings cannot be compared, so the test starts over.
        if (!fromParams.substring(fromParams.indexOf("&TT=")).equals(plain.substring(plain.indexOf("&TT=")))) {
            requestParamsAndNonJsonBodiesAreSignedLikeTheirJsonAndPlainForms(); // a second passed between the calls
            return;
        }
        // Query parameters b and a sign the same as a JSON body with the same pairs, and a body
        // that is not JSON signs like no body at all.
        assertEquals(fromJson, fromParams);
        assertEquals(plain, fromText);
        assertTrue(!fromParams.equals(plain));
    }
}
