/*
 * Tests ApiCallback, which takes Retrofit responses and passes either an unwrapped result to
 * onSuccess or a status code to onError. Recorder keeps whatever arrives so that assertions can
 * read it. The first test feeds built error responses straight into onResponse, and the second
 * enqueues real calls through ApiClient.
 */
package com.dalrivo.express.model.rest;

import static org.junit.Assert.assertEquals;

import com.dalrivo.express.AppTestCase;
import com.dalrivo.express.main.MainActivity;
import com.dalrivo.express.model.rest.bean.BaseBean;
import com.dalrivo.express.model.rest.bean.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class ApiCallbackTest extends AppTestCase {

    static class Recorder extends ApiCallback<UserInfo> {
        /**
         * Boxed so that null means onError has not run yet; the cancel check waits on exactly
         * that.
         */
        Integer code;
        UserInfo result;

        @Override
        public void onSuccess(UserInfo result) {
            this.result = result;
        }

        @Override
        public void onError(int code, String message) {
            this.code = code;
        }
    }

    @Test
    public void refusedSignInAndRequestLimitAreToldToTheUser() {
        Robolectric.setupActivity(MainActivity.class);
        Call<BaseBean<UserInfo>> call = ApiClient.getInstance().getBlogApi().getUserInfo();
        Recorder recorder = new Recorder();
        // No request is sent: a 401 response with an empty body goes straight to onResponse, and
        // the callback both reports the code and shows a toast.
        recorder.onResponse(call, Response.error(401, ResponseBody.create(null, "")));
        assertEquals(401, (int) recorder.code);
        assertEquals("Sign-in was refused", ShadowToast.getTextOfLatestToast());
        // The latest toast is read again, so this check sees the 429 message and not the earlier
        // 401 one.
        recorder.onResponse(call, Response.error(429, ResponseBody.create(null, "")));
        assertEquals(429, (int) recorder.code);
        assertEquals("Request limit reached, try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersAreUnwrappedAndCancelledCallsReportZero() {
        Recorder answered = new Recorder();
        ApiClient.getInstance().getBlogApi().getUserInfo().enqueue(answered);
        waitFor(() -> answered.result != null);
        assertEquals("ada", answered.result.getUser().getName());

        Recorder cancelled = new Recorder();
        Call<BaseBean<UserInfo>> call = ApiClient.getInstance().getBlogApi().getUserInfo();
        call.enqueue(cancelled);
        // Cancelling after enqueue ends the call in failure, which the callback reports as code 0.
        call.cancel();
        waitFor(() -> cancelled.code != null);
        assertEquals(0, (int) cancelled.code);
    }
}
