/*
 * Runs a reblog as a screen with no layout of its own. It sends the request and finishes either
 * way, and shows a toast only on failure.
 */
package com.dalrivo.express.reblog;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalrivo.express.application.BaseActivity;
import com.dalrivo.express.model.data.ImageDataManager;
import com.dalrivo.express.model.rest.ApiCallback;
import com.dalrivo.express.model.rest.ApiClient;
import com.dalrivo.express.model.rest.bean.UserInfo;
import com.dalrivo.humblr.R;

/**
 * Reblogs the post in the extras "id" and "reblog_key" to the user's blog, then closes.
 */
public class ReblogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null until ImageDataManager holds the user. With no blog to reblog to, the screen fails
        // at once without sending a request.
        UserInfo.User user = ImageDataManager.getInstance().getUser();
        if (user == null) {
            showFailure();
            return;
        }
        Intent intent = getIntent();
        // The callback runs on the main thread through ApiClient's executor, so finish and the
        // toast are called there. Any HTTP error or failed call reaches onError and shows the same
        // failure.
        ApiClient.getInstance().getPostsApi()
                .reblog(user.getName(), intent.getStringExtra("id"), intent.getStringExtra("reblog_key"))
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        finish();
                    }

                    @Override
                    public void onError(int code, String message) {
                        showFailure();
                    }
                });
    }

    private void showFailure() {
        Toast.makeText(this, R.string.reblog_failure, Toast.LENGTH_SHORT).show();
        finish();
    }
}
