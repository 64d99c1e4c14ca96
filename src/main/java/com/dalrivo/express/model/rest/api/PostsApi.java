/*
 * Retrofit service for the endpoints under one named blog, with the name filling the {name} path
 * segment. Lists come back as BlogPosts pages, and delete and reblog are form-encoded POSTs. Post
 * ids are sent as strings here, while PostsItem holds its id as a long.
 */
package com.dalrivo.express.model.rest.api;

import com.dalrivo.express.model.rest.bean.BaseBean;
import com.dalrivo.express.model.rest.bean.BlogPosts;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * One blog's side of the API.
 */
public interface PostsApi {
    /**
     * An empty type asks for posts of every type; options take limit and offset.
     */
    @GET("blog/{name}/posts/{type}")
    Call<BaseBean<BlogPosts>> getPosts(@Path("name") String blogName, @Path("type") String type, @QueryMap Map<String, String> options);

    /**
     * Returns the named blog's likes, paged by limit and offset. Unlike getPosts, this path has no
     * type segment.
     */
    @GET("blog/{name}/likes")
    Call<BaseBean<BlogPosts>> getLikes(@Path("name") String blogName, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * Deletes the post.
     */
    @FormUrlEncoded
    @POST("blog/{name}/post/delete")
    Call<BaseBean<Void>> deletePost(@Path("name") String blogName, @Field("id") String postId);

    /**
     * Reblogs the post to the named blog.
     */
    @FormUrlEncoded
    @POST("blog/{name}/post/reblog")
    Call<BaseBean<Void>> reblog(@Path("name") String blogName, @Field("id") String postId, @Field("reblog_key") String reblogKey);
}
