/*
 * Retrofit service for the signed-in user's endpoints, each path resolved against the base URL set
 * in ApiClient. Reads return paged envelopes, and writes are form-encoded POSTs.
 */
package com.dalrivo.express.model.rest.api;

import com.dalrivo.express.model.rest.bean.BaseBean;
import com.dalrivo.express.model.rest.bean.BlogPosts;
import com.dalrivo.express.model.rest.bean.FollowingBlog;
import com.dalrivo.express.model.rest.bean.UserInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The signed-in user's side of the API.
 */
public interface BlogApi {
    @GET("user/info")
    Call<BaseBean<UserInfo>> getUserInfo();

    /**
     * Takes limit, offset and type.
     */
    @GET("user/dashboard")
    Call<BaseBean<BlogPosts>> getDashboard(@QueryMap Map<String, String> params);

    /**
     * limit and offset select one page of followed blogs. FollowingBlog carries the overall total
     * as well as that page.
     */
    @GET("user/following")
    Call<BaseBean<FollowingBlog>> fetchBlogs(@Query("limit") int limit, @Query("offset") int offset);

    /**
     * Uses the same paging as fetchBlogs and returns the user's liked posts as a BlogPosts page.
     */
    @GET("user/likes")
    Call<BaseBean<BlogPosts>> getLikes(@Query("limit") int limit, @Query("offset") int offset);

    /**
     * Follows the blog.
     */
    @FormUrlEncoded
    @POST("user/follow")
    Call<BaseBean<Void>> follow(@Field("url") String blogName);

    /**
     * Unfollows the blog.
     */
    @FormUrlEncoded
    @POST("user/unfollow")
    Call<BaseBean<Void>> unfollow(@Field("url") String blogName);

    /**
     * Likes the post, identified by its id together with its reblog_key. removeFavorite below
     * takes the same two form fields, and both answers have a payload typed Void[].
     */
    @FormUrlEncoded
    @POST("user/like")
    Call<BaseBean<Void[]>> addFavorite(@Field("id") long postId, @Field("reblog_key") String reblogKey);

    @FormUrlEncoded
    @POST("user/unlike")
    Call<BaseBean<Void[]>> removeFavorite(@Field("id") long postId, @Field("reblog_key") String reblogKey);
}
