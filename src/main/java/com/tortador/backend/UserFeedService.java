/*
 * Retrofit interface for the user feed: getFeed and getFeedCount post the same FeedReq body and
 * return the feed list or its size, while getFeedView posts a FeedViewRequest and answers with a
 * SearchResponse.
 */
package com.tortador.backend;

import com.tortador.data.FeedView;
import com.tortador.data.SearchResponse;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;

public interface UserFeedService {

    public static final String USER_FEED = "/user/feed";
    public static final String USER_FEED_COUNT = "/user/feed/count";
    public static final String USER_FEED_VIEW = "/user/feed/view";


    @POST(USER_FEED)
    void getFeed(@Body FeedReq feedreq, CancelableCallback<List<FeedView>> callback);
    
    @POST(USER_FEED_COUNT)
    void getFeedCount(@Body FeedReq feedreq, CancelableCallback<Integer> callback);
    
    @POST(USER_FEED_VIEW)
    void getFeedView(@Body FeedViewRequest req, CancelableCallback<SearchResponse> callback);

}
