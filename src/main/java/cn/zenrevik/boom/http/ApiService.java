/*
 * Each method is a Retrofit call whose Observable sends its request only when subscribed, normally
 * with an ApiObserver that turns any failure into an ApiException. Wire names come from the @Field
 * and @Query annotations, not the Java parameter names, and Retrofit leaves out null values, while
 * int and long arguments are always sent. Several paths are declared twice, as envelope and as
 * payload, and the caller picks the form by the method it calls. Absolute @Url calls still pass
 * BaseInterceptor, which ignores the encrypt header, so they too get devId and the session
 * parameters.
 */
package cn.zenrevik.boom.http;

import cn.zenrevik.boom.http.bean.BaseHttpResult;
import cn.zenrevik.boom.http.bean.BaseListData;
import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.CountBead;
import cn.zenrevik.boom.http.bean.FindSearchKey;
import cn.zenrevik.boom.http.bean.FindTopicResult;
import cn.zenrevik.boom.http.bean.HotPicBean;
import cn.zenrevik.boom.http.bean.comment.CommentListResult;
import cn.zenrevik.boom.http.bean.comment.CommentPostBody;
import cn.zenrevik.boom.http.bean.comment.PriseCommentResult;
import cn.zenrevik.boom.http.bean.find.TagHeaderChild;
import cn.zenrevik.boom.http.bean.message.MessageDetail;
import cn.zenrevik.boom.http.bean.message.UnReadMessageResult;
import cn.zenrevik.boom.http.bean.message.PushSettingResult;
import cn.zenrevik.boom.http.bean.music.BaseSearchHttpResult;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.bean.music.SearchAlbumBean;
import cn.zenrevik.boom.http.bean.music.SearchArtistBean;
import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.boom.http.bean.music.UrlBean;
import cn.zenrevik.boom.http.bean.user.FriendUserInfo;
import cn.zenrevik.boom.http.bean.user.LoginInfo;
import cn.zenrevik.boom.http.bean.user.RelationResult;
import cn.zenrevik.boom.http.bean.user.SendSmsResult;
import cn.zenrevik.boom.http.bean.user.UploadHeadResult;
import cn.zenrevik.boom.http.bean.user.UserFocusBean;
import cn.zenrevik.boom.http.bean.user.UserInfo;
import cn.zenrevik.boom.http.bean.video.CollectVideoResult;
import cn.zenrevik.boom.http.bean.video.TagBean;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.player.bean.CollectMusic;
import cn.zenrevik.player.bean.CommentInfo;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.PhraseBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The app's HTTP API, served through both {@link HttpManager} and {@link RetrofitClient}.
 * Every answer is the envelope {"status": 200, "msg": "...", "data": ...} (BaseHttpResult),
 * except the song searches (BaseSearchHttpResult) and the raw bodies (ResponseBody). Each method
 * returns the type its callers take: the envelope {@code BaseHttpResult<X>}, which the mapping
 * helpers (HttpManager.subscribe2, RetrofitClient.request) unwrap, or the payload X itself,
 * which the converter factories unwrap the same way (failed status and missing data become an
 * ApiException). Reads are GET with query parameters, writes POST forms, uploads multipart.
 */
public interface ApiService {

    // Accounts: sign-in, SMS codes, mobile binding, passwords, sign-out.

    @FormUrlEncoded
    @POST("api/user/login/password")
    Observable<BaseHttpResult<LoginInfo>> loginByPassword(@Field("mobile") String mobile,
                                                          @Field("password") String password);

    /**
     * The Java parameter smsCode goes out under the wire name code; tm is sent as given, with no
     * formatting here.
     */
    @FormUrlEncoded
    @POST("api/user/login/sms")
    Observable<BaseHttpResult<LoginInfo>> loginBySmsCode(@Field("mobile") String mobile,
                                                         @Field("code") String smsCode,
                                                         @Field("tm") String tm);

    @FormUrlEncoded
    @POST("api/user/login/sina")
    Observable<BaseHttpResult<LoginInfo>> loginBySina(@Field("openid") String openId,
                                                      @Field("token") String token);

    /**
     * Four form fields, all strings; a null one is dropped from the form rather than sent empty.
     */
    @FormUrlEncoded
    @POST("api/user/login/wechat")
    Observable<BaseHttpResult<LoginInfo>> loginByWeChat(@Field("openid") String openId,
                                                        @Field("token") String token,
                                                        @Field("refresh") String refreshToken,
                                                        @Field("sign") String sign);

    @FormUrlEncoded
    @POST("api/user/login/qq")
    Observable<BaseHttpResult<LoginInfo>> loginByQq(@Field("appid") String appId,
                                                    @Field("openid") String openId,
                                                    @Field("token") String token);

    /**
     * timestamp is a long and so always sent as its decimal text, for example 1500 becomes
     * timestamp=1500.
     */
    @FormUrlEncoded
    @POST("api/user/sms/code")
    Observable<BaseHttpResult<SendSmsResult>> sendSmsCode(@Field("mobile") String mobile,
                                                          @Field("type") int type,
                                                          @Field("timestamp") long timestamp);

    /**
     * Same three fields as sendSmsCode on a different path; both answer with SendSmsResult inside
     * the envelope.
     */
    @FormUrlEncoded
    @POST("api/user/sms/send")
    Observable<BaseHttpResult<SendSmsResult>> sendSms(@Field("mobile") String mobile,
                                                      @Field("type") int type,
                                                      @Field("timestamp") long timestamp);

    /**
     * data is typed Object, so callers expect no payload shape and act only on success or failure.
     */
    @FormUrlEncoded
    @POST("api/user/mobile/bind")
    Observable<BaseHttpResult<Object>> bindMobile(@Field("mobile") String mobile,
                                                  @Field("code") String code,
                                                  @Field("type") int type,
                                                  @Field("tm") String tm);

    /**
     * Five string fields: mobile with code and tm, plus oldCode and oldTm; any that is null is
     * left out of the form.
     */
    @FormUrlEncoded
    @POST("api/user/mobile/change")
    Observable<BaseHttpResult<Object>> changeMobile(@Field("mobile") String mobile,
                                                    @Field("code") String code,
                                                    @Field("oldCode") String oldCode,
                                                    @Field("oldTm") String oldTm,
                                                    @Field("tm") String tm);

    @FormUrlEncoded
    @POST("api/user/password/change")
    Observable<BaseHttpResult<Object>> changePassword(@Field("password") String password,
                                                      @Field("mobile") String mobile,
                                                      @Field("code") String code,
                                                      @Field("tm") String tm);

    /**
     * Sends the same four fields as changePassword and differs from it only in path.
     */
    @FormUrlEncoded
    @POST("api/user/password/update")
    Observable<BaseHttpResult<Object>> updatePassword(@Field("password") String password,
                                                      @Field("mobile") String mobile,
                                                      @Field("code") String code,
                                                      @Field("tm") String tm);

    /**
     * uid and sid go in the form body here, and BaseInterceptor also sets uid and sid in the URL
     * while a user is signed in, so the request carries both.
     */
    @FormUrlEncoded
    @POST("api/user/logout")
    Observable<BaseHttpResult<Object>> logout(@Field("uid") String uid, @Field("sid") String sid);

    // Push settings and feedback.

    @GET("api/user/settings")
    Observable<BaseHttpResult<PushSettingResult>> getSettings();

    @FormUrlEncoded
    @POST("api/user/settings")
    Observable<BaseHttpResult<String>> setSettings(@FieldMap Map<String, String> settings);

    /**
     * Each map entry becomes one multipart part named by its key and typed by its RequestBody, so
     * file and text parts can share one map.
     */
    @Multipart
    @POST("api/feedback")
    Observable<BaseHttpResult<Object>> feedback(@PartMap Map<String, RequestBody> parts);

    /** One event log line of LogMgr: its event name, type and fields. */
    @FormUrlEncoded
    @POST("api/stat/log")
    Observable<BaseHttpResult<Object>> sendLog(@FieldMap Map<String, String> fields);

    // Users: profile, follow graph, messages.

    @GET("api/user/info")
    Observable<BaseHttpResult<UserInfo>> getUserInfo(@Query("uid") String uid);

    @FormUrlEncoded
    @POST("api/user/follow")
    Observable<BaseHttpResult<UserFocusBean>> followUser(@Field("uid") String uid);

    /**
     * Posts the same single uid field as followUser; both answer with UserFocusBean in the
     * envelope.
     */
    @FormUrlEncoded
    @POST("api/user/unfollow")
    Observable<BaseHttpResult<UserFocusBean>> unfollowUser(@Field("uid") String uid);

    /**
     * lastDate is a boxed Long: null sends no lastDate at all, while 1234 sends lastDate=1234.
     * This call takes no pn or rn, so lastDate is its only paging input.
     */
    @GET("api/user/following")
    Observable<BaseHttpResult<BasePagingListData<FriendUserInfo>>> getFollowing(@Query("lastDate") Long lastDate,
                                                                                @Query("uid") String uid);

    /**
     * Same query shape and answer type as getFollowing on the followers path.
     */
    @GET("api/user/followers")
    Observable<BaseHttpResult<BasePagingListData<FriendUserInfo>>> getFollowers(@Query("lastDate") Long lastDate,
                                                                                @Query("uid") String uid);

    @GET("api/user/relations")
    Observable<BaseHttpResult<List<RelationResult>>> getRelations(@Query("uid") List<String> uids);

    /**
     * Every argument is nullable, the boxed birthday and gender included, and null fields are left
     * out, so a caller can send only what it changes: a name alone gives a form holding just name.
     */
    @FormUrlEncoded
    @POST("api/user/update")
    Observable<BaseHttpResult<Object>> updateUserInfo(@Field("name") String name,
                                                      @Field("sign") String sign,
                                                      @Field("img") String img,
                                                      @Field("birthday") Long birthday,
                                                      @Field("gender") Integer gender,
                                                      @Field("cover") String cover);

    @Multipart
    @POST("api/upload/image")
    Observable<BaseHttpResult<UploadHeadResult>> uploadImage(@Part List<MultipartBody.Part> parts);

    /**
     * rn is always sent; type, msgId and regTime are left out when null.
     */
    @GET("api/message/list")
    Observable<BaseHttpResult<BasePagingListData<MessageDetail>>> getMessageList(@Query("type") String type,
                                                                                 @Query("msgId") String msgId,
                                                                                 @Query("rn") int rn,
                                                                                 @Query("regTime") String regTime);

    /** The viewer's unread message counts by kind, and their total. */
    @GET("api/message/unread")
    Observable<BaseHttpResult<UnReadMessageResult>> getUnReadMessage();

    // Clips feed, likes, works, comments.

    @GET("api/phrase/recommend")
    Observable<BaseListData<PhraseBean>> getRecommendPhrases(@Query("rn") int rn);

    /**
     * The list payload is declared directly, so an envelope with a failed status reaches
     * ApiObserver already as an ApiException, which toApiException passes through unchanged.
     */
    @GET("api/phrase/home")
    Observable<BaseListData<PhraseBean>> getHomePhrases(@Query("rn") int rn);

    /**
     * One mid query, sent only when non-null, with the same payload type as the other clip lists.
     */
    @GET("api/phrase/music")
    Observable<BaseListData<PhraseBean>> getPhrasesByMusic(@Query("mid") String mid);

    /**
     * pn is an int and is always sent, even as 0; audioKey and platform are left out when null.
     */
    @GET("api/phrase/audio")
    Observable<BaseListData<PhraseBean>> getAudioPhrases(@Query("audioKey") String audioKey,
                                                                         @Query("platform") String platform,
                                                                         @Query("pn") int page);

    /**
     * Declares CollectVideoResult as the payload itself, while collectVideo below wraps the same
     * type in the envelope; both post multipart maps.
     */
    @Multipart
    @POST("api/phrase/like")
    Observable<CollectVideoResult> likePhrase(@PartMap Map<String, RequestBody> parts);

    @Multipart
    @POST("api/phrase/collect")
    Observable<BaseHttpResult<CollectVideoResult>> collectVideo(@PartMap Map<String, RequestBody> parts);

    /**
     * Typed Object: only success or failure matters, and the Java videoId goes out as id.
     */
    @FormUrlEncoded
    @POST("api/phrase/delete")
    Observable<Object> deletePhrase(@Field("id") String videoId);

    /**
     * The same single id field as deletePhrase, sent to the works path.
     */
    @FormUrlEncoded
    @POST("api/works/delete")
    Observable<Object> deleteWorks(@Field("id") String videoId);

    /**
     * pn and rn always appear; a null uid or sort is left out.
     */
    @GET("api/works/list")
    Observable<BasePagingListData<PhraseBean>> getWorksList(@Query("uid") String uid,
                                                                            @Query("pn") int page,
                                                                            @Query("rn") int rn,
                                                                            @Query("sort") String sort);

    /**
     * Same four parameters as getWorksList on the collect path, with the same payload type.
     */
    @GET("api/works/collect")
    Observable<BasePagingListData<PhraseBean>> getCollectList(@Query("uid") String uid,
                                                                              @Query("pn") int page,
                                                                              @Query("rn") int rn,
                                                                              @Query("sort") String sort);

    /**
     * Envelope of Music keyed by mid, whereas getMusicInfo uses rid on another path with the same
     * answer type.
     */
    @GET("api/music/detail")
    Observable<BaseHttpResult<Music>> getMusicDetail(@Query("mid") String mid);

    /**
     * Mixes URL and body: tarId and replyId go in the query, while the converter writes
     * CommentPostBody as the request body; a null replyId leaves that query out.
     */
    @POST("api/comment/post")
    Observable<BaseHttpResult<CommentInfo>> postComment(@Query("tarId") String targetId,
                                                        @Body CommentPostBody body,
                                                        @Query("replyId") String replyId);

    /**
     * The Java videoId is sent as tarId; offset is an int, so offset=0 is sent for 0 rather than
     * omitted.
     */
    @GET("api/comment/list")
    Observable<BaseHttpResult<CommentListResult>> getCommentList(@Query("tarId") String videoId,
                                                                 @Query("offset") int offset);

    /**
     * Same answer type as getCommentList, with no offset.
     */
    @GET("api/comment/latest")
    Observable<BaseHttpResult<CommentListResult>> getLatestComments(@Query("tarId") String videoId);

    /**
     * Two form fields, tarId and commentId; unlikeComment sends the same pair to its own path.
     */
    @FormUrlEncoded
    @POST("api/comment/like")
    Observable<BaseHttpResult<PriseCommentResult>> likeComment(@Field("tarId") String videoId,
                                                               @Field("commentId") String commentId);

    @FormUrlEncoded
    @POST("api/comment/unlike")
    Observable<BaseHttpResult<PriseCommentResult>> unlikeComment(@Field("tarId") String videoId,
                                                                 @Field("commentId") String commentId);

    /**
     * digest, id and reason are all form strings, and a null one is left out; the data is ignored
     * as Object.
     */
    @FormUrlEncoded
    @POST("api/report")
    Observable<BaseHttpResult<Object>> report(@Field("digest") String digest, @Field("id") String id,
                                              @Field("reason") String reason);

    /**
     * Same two fields as the comment like calls.
     */
    @FormUrlEncoded
    @POST("api/comment/delete")
    Observable<BaseHttpResult<Object>> deleteComment(@Field("tarId") String videoId,
                                                     @Field("commentId") String commentId);

    // Music: player page, favourites, song lists.

    @GET("api/music/info")
    Observable<BaseHttpResult<Music>> getMusicInfo(@Query("rid") String rid);

    /**
     * No parameters; the list comes as BaseListData nested inside the envelope.
     */
    @GET("api/music/playlist")
    Observable<BaseHttpResult<BaseListData<Music>>> getPlayList();

    /**
     * Envelope form of the clip count; g reaches the same path with the same rid but declares
     * CountBead directly.
     */
    @GET("api/music/phrase/count")
    Observable<BaseHttpResult<CountBead>> getPhraseCount(@Query("rid") String rid);

    /**
     * key and day are both strings sent as given; the answer holds a UrlBean.
     */
    @GET("api/music/videobg")
    Observable<BaseHttpResult<UrlBean>> getVideoBg(@Query("key") String key, @Query("day") String day);

    @GET("api/music/fav/state")
    Observable<BaseHttpResult<FavDataBean>> getFavState(@Query("rid") String rid);

    /**
     * A raw body that no converter reads, so the caller must read the ResponseBody and close it.
     */
    @GET("api/music/lyric")
    Observable<ResponseBody> getLyric(@Query("rid") String rid);

    /**
     * favMusic and addFavorite share this path and field; this one returns the envelope,
     * addFavorite the payload alone.
     */
    @FormUrlEncoded
    @POST("api/music/fav")
    Observable<BaseHttpResult<FavDataBean>> favMusic(@Field("mid") String id);

    /**
     * Envelope form of the unfavourite call; removeFavorite posts the same mid field to the same
     * path.
     */
    @FormUrlEncoded
    @POST("api/music/unfav")
    Observable<BaseHttpResult<FavDataBean>> unfavMusic(@Field("mid") String id);

    /**
     * Payload form of favMusic: a failed status arrives as an ApiException instead of an envelope
     * to check.
     */
    @FormUrlEncoded
    @POST("api/music/fav")
    Observable<FavDataBean> addFavorite(@Field("mid") String musicId);

    /**
     * Payload form of unfavMusic on the same path.
     */
    @FormUrlEncoded
    @POST("api/music/unfav")
    Observable<FavDataBean> removeFavorite(@Field("mid") String musicId);

    /**
     * The Java parameter userId is sent as uid.
     */
    @GET("api/music/collect/list")
    Observable<BaseHttpResult<BaseListData<CollectMusic>>> getCollectMusicList(@Query("uid") String userId);

    /**
     * ids goes out as the single form field mids; any joining of several ids is up to the caller.
     */
    @FormUrlEncoded
    @POST("api/music/collect/cancel")
    Observable<BaseHttpResult<FavDataBean>> cancelCollect(@Field("mids") String ids);

    /**
     * Uses the same single mids field as cancelCollect.
     */
    @FormUrlEncoded
    @POST("api/music/collect/import")
    Observable<BaseHttpResult<FavDataBean>> importFavorites(@Field("mids") String mids);

    /**
     * rn is an int and is always sent.
     */
    @GET("api/music/hot")
    Observable<BaseHttpResult<BaseListData<Music>>> getHotMusic(@Query("rn") int rn);

    /**
     * uid is left out when null.
     */
    @GET("api/music/fav/list")
    Observable<BaseHttpResult<BaseListData<Music>>> getFavoriteMusic(@Query("uid") String uid);

    /**
     * No parameters; same nested list shape as getPlayList.
     */
    @GET("api/music/list")
    Observable<BaseHttpResult<BaseListData<Music>>> getMusicList();

    // The player page's calls under their one-letter names: f music info and h lyrics as raw
    // bodies, g the clip count, i/j/k add/remove/toggle a clip favourite.

    @GET("api/music/info/raw")
    Observable<ResponseBody> f(@Query("rid") String rid);

    /**
     * Shares its path and rid with getPhraseCount but declares CountBead directly, so it is
     * unwrapped before the caller sees it.
     */
    @GET("api/music/phrase/count")
    Observable<CountBead> g(@Query("rid") String rid);

    /**
     * Same path and rid as getLyric, also answered as a raw body.
     */
    @GET("api/music/lyric")
    Observable<ResponseBody> h(@Query("rid") String rid);

    /**
     * phraseId goes out as id; the answer is the FavDataBean payload, not the envelope.
     */
    @FormUrlEncoded
    @POST("api/phrase/fav/add")
    Observable<FavDataBean> i(@Field("id") String phraseId);

    @FormUrlEncoded
    @POST("api/phrase/fav/remove")
    Observable<FavDataBean> j(@Field("id") String phraseId);

    @FormUrlEncoded
    @POST("api/phrase/fav/toggle")
    Observable<FavDataBean> k(@Field("id") String phraseId);

    // Song search for making a clip: raw BaseSearchHttpResult bodies, not unwrapped.

    @GET("api/search/music")
    Observable<BaseSearchHttpResult<SearchMusicBean>> searchMusic(@Query("key") String keyword,
                                                                  @Query("pn") int page);

    /**
     * key carries the keyword and pn is always sent; like the other song searches, the answer is
     * the raw BaseSearchHttpResult.
     */
    @GET("api/search/artist")
    Observable<BaseSearchHttpResult<SearchArtistBean>> searchArtist(@Query("key") String keyword,
                                                                    @Query("pn") int page);

    @GET("api/search/album")
    Observable<BaseSearchHttpResult<SearchAlbumBean>> searchAlbum(@Query("key") String keyword,
                                                                  @Query("pn") int page);

    /**
     * artistId is sent with pn; the answer is a page of SearchMusicBean.
     */
    @GET("api/search/artist/music")
    Observable<BaseSearchHttpResult<SearchMusicBean>> getMusicPage(@Query("artistId") String artistId,
                                                                   @Query("pn") int page);

    /**
     * albumId is sent with pn, with the same answer type as getMusicPage.
     */
    @GET("api/search/album/music")
    Observable<BaseSearchHttpResult<SearchMusicBean>> getMusicSubPage(@Query("albumId") String albumId,
                                                                      @Query("pn") int page);

    /**
     * key and pn, with the same answer type as the other song pages.
     */
    @GET("api/search/music/detail")
    Observable<BaseSearchHttpResult<SearchMusicBean>> getMusicDetailPage(@Query("key") String key,
                                                                         @Query("pn") int page);

    /**
     * key and pn on the collect path.
     */
    @GET("api/search/music/collect")
    Observable<BaseSearchHttpResult<SearchMusicBean>> getCollectMusicPage(@Query("key") String key,
                                                                          @Query("pn") int page);

    /** Search tips from the absolute URL built by UrlBuilder.buildTipsUrl (already encrypted). */
    @Headers("encrypt: false")
    @GET
    Observable<ResponseBody> getSearchTips(@Url String url);

    // Discover: topics, sections, clip/user/topic search, tags.

    @GET("api/find/topics")
    Observable<FindTopicResult> getFindTopics();

    /** Raw body, decrypted by the caller. */
    @GET("api/find/sections")
    Observable<ResponseBody> getFindSections();

    /**
     * Payload form with no parameters.
     */
    @GET("api/find/searchkeys")
    Observable<FindSearchKey> getSearchKeys();

    /**
     * key, pn and rn; a null key, as a SearchEvent may carry, is left out rather than sent empty.
     */
    @GET("api/search/phrase")
    Observable<BasePagingListData<PhraseBean>> searchPhrases(@Query("key") String key,
                                                                             @Query("pn") int page,
                                                                             @Query("rn") int rn);

    /**
     * Same parameters as searchPhrases, answering with a page of UserInfo.
     */
    @GET("api/search/user")
    Observable<BasePagingListData<UserInfo>> searchUsers(@Query("key") String key,
                                                                         @Query("pn") int page,
                                                                         @Query("rn") int rn);

    /**
     * Payload form of the topic search; searchTopic below sends the same key and pn to the same
     * path but returns the envelope.
     */
    @GET("api/search/topic")
    Observable<BasePagingListData<TopicBean>> searchTopics(@Query("key") String key,
                                                                           @Query("pn") int page);

    /**
     * Overloads getTopicList below: Java picks by argument count, and the two reach different
     * paths with different answer shapes.
     */
    @GET("api/topic/list")
    Observable<BaseListData<TopicBean>> getTopicList(@Query("name") String topicName);

    /**
     * No parameters; a page of TopicBean inside the envelope.
     */
    @GET("api/topic/all")
    Observable<BaseHttpResult<BasePagingListData<TopicBean>>> getTopicList();

    /**
     * getTopicInfo below declares the same path, parameter and answer type.
     */
    @GET("api/topic/detail")
    Observable<TopicBean> getTopicDetail(@Query("id") String topicId);

    /**
     * key, pn and sort to the topic path; getItemList sends the same three to the tag path.
     */
    @GET("api/topic/phrases")
    Observable<BasePagingListData<PhraseBean>> getPhraseList(@Query("key") String key,
                                                                             @Query("pn") int page,
                                                                             @Query("sort") String sort);

    /**
     * Same parameters and answer type as getPhraseList.
     */
    @GET("api/tag/phrases")
    Observable<BasePagingListData<PhraseBean>> getItemList(@Query("key") String key,
                                                                           @Query("pn") int page,
                                                                           @Query("sort") String sort);

    /**
     * topicId goes out as id; a BaseListData of TopicBean as the payload.
     */
    @GET("api/topic/detail/list")
    Observable<BaseListData<TopicBean>> getTopicDetailList(@Query("id") String topicId);

    /**
     * Same path and answer as getTopicDetail.
     */
    @GET("api/topic/detail")
    Observable<TopicBean> getTopicInfo(@Query("id") String topicId);

    /**
     * topicId goes out as id, with pn and sort.
     */
    @GET("api/topic/phrases/byid")
    Observable<BasePagingListData<PhraseBean>> getTopicPhrases(@Query("id") String topicId,
                                                                               @Query("pn") int page,
                                                                               @Query("sort") String sort);

    /**
     * Same three parameters as getTopicPhrases on the records path.
     */
    @GET("api/topic/records")
    Observable<BasePagingListData<PhraseBean>> getTopicRecords(@Query("id") String topicId,
                                                                               @Query("pn") int page,
                                                                               @Query("sort") String sort);

    /**
     * id and pn, answered in the envelope.
     */
    @GET("api/topic/page")
    Observable<BaseHttpResult<BasePagingListData<TopicBean>>> getTopicPage(@Query("id") String id,
                                                                           @Query("pn") int page);

    /**
     * Envelope form of searchTopics; the Java parameter topic is sent as key.
     */
    @GET("api/search/topic")
    Observable<BaseHttpResult<BasePagingListData<TopicBean>>> searchTopic(@Query("key") String topic,
                                                                          @Query("pn") int page);

    /**
     * pn and rn are both ints and always sent.
     */
    @GET("api/tag/hot")
    Observable<BaseHttpResult<BasePagingListData<TagHeaderChild>>> getHotTagList(@Query("pn") int page,
                                                                                 @Query("rn") int rn);

    /**
     * Same parameters and shape as getHotTagList on another path.
     */
    @GET("api/tag/other")
    Observable<BaseHttpResult<BasePagingListData<TagHeaderChild>>> getOtherTagList(@Query("pn") int page,
                                                                                   @Query("rn") int rn);

    // Making and publishing clips; files.

    @GET("api/make/hotpics")
    Observable<BaseHttpResult<BaseListData<HotPicBean>>> getHotPics();

    /**
     * Sends key, left out when null; getTagList reaches the same path with no key.
     */
    @GET("api/make/tags")
    Observable<BaseHttpResult<BasePagingListData<TagBean>>> getTags(@Query("key") String key);

    /**
     * publishPhrase posts to the same path with the same parts and answer type.
     */
    @Multipart
    @POST("api/make/publish")
    Observable<BaseHttpResult<BasePagingListData<PhraseBean>>> publishVideo(@PartMap Map<String, RequestBody> parts);

    /**
     * Same path and answer as getTags, with no key at all.
     */
    @GET("api/make/tags")
    Observable<BaseHttpResult<BasePagingListData<TagBean>>> getTagList();

    /**
     * Same path and answer type as publishVideo.
     */
    @Multipart
    @POST("api/make/publish")
    Observable<BaseHttpResult<BasePagingListData<PhraseBean>>> publishPhrase(@PartMap Map<String, RequestBody> parts);

    /** Streams any absolute URL (clip videos, pictures) to the caller. */
    @Headers("encrypt: false")
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    /** A request whose answer is ignored, to a path relative to the base URL. */
    @GET
    Observable<BaseHttpResult<Object>> fetch(@Url String subUrl);
}
