/*
 * Builds one Retrofit instance lazily and exposes the two service interfaces created from it. Gson
 * converts the JSON envelopes. A callback executor posts every enqueue callback to the main
 * looper's Handler, so each one runs on the main thread. ExpressApplication.context must be set
 * before the first getInstance, because the constructor reads the base URL through it.
 */
package com.dalrivo.express.model.rest;

import android.os.Handler;
import android.os.Looper;

import com.dalrivo.express.application.ExpressApplication;
import com.dalrivo.express.model.rest.api.BlogApi;
import com.dalrivo.express.model.rest.api.PostsApi;
import com.dalrivo.humblr.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The API services, on the base URL of the api_base_url setting. Callbacks arrive on the main
 * thread.
 */
public class ApiClient {
    private static ApiClient instance;

    private final BlogApi blogApi;
    private final PostsApi postsApi;

    private ApiClient() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit requires the base URL to end with "/", and the services' relative paths such as
        // "user/info" are resolved against it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ExpressApplication.context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
        blogApi = retrofit.create(BlogApi.class);
        postsApi = retrofit.create(PostsApi.class);
    }

    /**
     * Synchronized so that two threads making the first call at the same time can't build two
     * clients.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public BlogApi getBlogApi() {
        return blogApi;
    }

    public PostsApi getPostsApi() {
        return postsApi;
    }
}
