/*
 * Wraps the app's HTTP API in one object: each public request method packs its arguments into form
 * parameters and hands them to request(), which looks up the endpoint path for a FUNC_ID and posts
 * to apiUrl plus that path. Every post uses a new AsyncHttpClient that carries identifying
 * headers, and it can show a cancelable progress dialog while it waits. A reply is a JSON object
 * whose result_code picks the route: 0 sends it through parseResult(), which builds the
 * NetResponse subclass for that FUNC_ID and passes it to NetCallback.onSuccess. Nonzero codes,
 * HTTP failures and JSON errors all go to onError instead. The only shared state is the path table
 * filled by the constructor and the static URLs fixed at class initialization, so a Net instance
 * must be constructed before any call.
 */
package com.ixlefen.meeting.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.data.BadgeInfo;
import com.ixlefen.meeting.data.ClubInfo;
import com.ixlefen.meeting.data.CommentInfo;
import com.ixlefen.meeting.data.ItemInfo;
import com.ixlefen.meeting.data.MomentInfo;
import com.ixlefen.meeting.data.MyInfo;
import com.ixlefen.meeting.data.ReportInfo;
import com.ixlefen.meeting.data.RoomInfo;
import com.ixlefen.meeting.data.RoomUserInfo;
import com.ixlefen.meeting.data.TalkInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.data.VideoRoomInfo;
import com.ixlefen.meeting.utils.AppUtils;
import com.ixlefen.meeting.utils.TokenEncryptor;
import com.ixlefen.v02.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Net {
    public final String chatHost = "chat.videochat.example";
    public final int chatPort = 5222;


    public static String siteUrl = "http://www.videochat.example";
    public static String adminUrl = System.getProperty("net.adminUrl", "https://admin.videochat.example/");
    /**
     * Computed once during static initialization, in declaration order after adminUrl. Assigning
     * adminUrl later leaves apiUrl and the other derived URLs unchanged, and request() always
     * builds its URL from apiUrl.
     */
    public static String apiUrl = adminUrl + "api/";
    public static String guideUrl = adminUrl + "asset/doc/guide.html";

    /**
     * These share-image URLs are derived from adminUrl at class load in the same way as apiUrl, so
     * they also keep the base that was in effect at that moment.
     */
    public static String facebookImageUrl = adminUrl + "asset/share/facebook.jpg";
    public static String kakaoImageUrl = adminUrl + "asset/share/kakao_videochat.jpg";
    public static String twitterImageUrl = adminUrl + "asset/share/twitter.jpg";


    /**
     * One constant per server call. request() passes the constant through to parseResult(), which
     * switches on it, and the constructor maps its ordinal to a path. A new constant therefore
     * needs a path entry, plus a parse case when its reply carries data; without the case it still
     * works but always yields a null result.
     */
    enum FUNC_ID {
        f_getUpdateInfo,

        f_uploadFiles,

        f_getAreas,
        f_getRooms,
        f_getRoomUserList,
        f_getRoomUserInfo,
        f_enterRoom,
        f_leaveRoom,
        f_setBusy,

        f_register,
        f_login,
        f_logout,
        f_getMyInfo,
        f_updateMyInfo,
        f_updateUserLocation,
        f_updateGcmToken,
        f_updateMyProfileImage,
        f_checkin,
        f_getHistory,
        f_facebookShare,

        f_clubList,
        f_clubUserList,
        f_neighbourUserList,
        f_waitingUserList,

        f_talkList,
        f_talkItem,
        f_talkCreate,
        f_talkUpdate,
        f_talkDelete,

        f_momentList,
        f_momentItem,
        f_momentCreate,
        f_momentUpdate,
        f_momentDelete,
        f_momentLike,
        f_momentLikeCancel,
        f_momentReport,

        f_momentCommentList,
        f_momentCommentPost,
        f_momentCommentDelete,
        f_momentCommentMomentList,
        f_momentSendGift,

        f_announceList,
        f_announceQna,
        f_announcePopup,

        f_supportCreate,
        f_reportUser,

        f_noteSend,
        f_getEmoticonList,

        f_requestVideoChat,
        f_acceptVideoChat,
        f_cancelVideoChat,
        f_startVideoChat,
        f_endVideoChat,
        f_sendGift,
        f_sendGiftRandom,

        f_purchaseItem,
        f_purchaseItem_OneStore,

        f_historyList,

        f_convert2Point,

        f_verifyEmail,
        f_verifyEmailCode,

        f_refundPaypal,
        f_refundGift,
        f_refundBank,

        f_randomSearchRoom,
        f_randomLeaveRoom,
        f_randomStartVideoChat,

        f_facebookLike,
        f_getChargeInfo,

        f_setLineBusy,
        f_getUserStatusList
    }


    /**
     * Keyed by the constant's ordinal rather than by the enum itself. It is filled only in the
     * constructor and read only in request(). A constant with no entry yields null, and apiUrl +
     * null posts to a URL ending in the text null.
     */
    HashMap<Integer, String> apiPaths = null;

    /**
     * Builds the ordinal-to-path table. Each path is relative to apiUrl, so f_login maps to
     * user/login and is posted to apiUrl followed by user/login. Grouping here follows the
     * server's path prefixes such as room/, user/, moment/ and refund/.
     */
    public Net() {
        apiPaths = new HashMap<>();
        apiPaths.put(FUNC_ID.f_getUpdateInfo.ordinal(), "setting/getUpdateInfo");
        apiPaths.put(FUNC_ID.f_uploadFiles.ordinal(), "upload/images");

        apiPaths.put(FUNC_ID.f_getAreas.ordinal(), "room/getAreas");
        apiPaths.put(FUNC_ID.f_getRooms.ordinal(), "room/getRooms");
        apiPaths.put(FUNC_ID.f_getRoomUserList.ordinal(), "room/getRoomUserList");
        apiPaths.put(FUNC_ID.f_getRoomUserInfo.ordinal(), "room/getUserInfo");
        apiPaths.put(FUNC_ID.f_setBusy.ordinal(), "room/setBusy");
        apiPaths.put(FUNC_ID.f_enterRoom.ordinal(), "room/enterRoom");
        apiPaths.put(FUNC_ID.f_leaveRoom.ordinal(), "room/leaveRoom");

        apiPaths.put(FUNC_ID.f_register.ordinal(), "user/register");
        apiPaths.put(FUNC_ID.f_login.ordinal(), "user/login");
        apiPaths.put(FUNC_ID.f_logout.ordinal(), "user/logout");
        apiPaths.put(FUNC_ID.f_getMyInfo.ordinal(), "user/getProfile");
        apiPaths.put(FUNC_ID.f_updateMyInfo.ordinal(), "user/updateProfile");
        apiPaths.put(FUNC_ID.f_updateUserLocation.ordinal(), "user/updateLocation");
        apiPaths.put(FUNC_ID.f_updateGcmToken.ordinal(), "user/registerGCMToken");
        apiPaths.put(FUNC_ID.f_updateMyProfileImage.ordinal(), "user/updateProfileImage");

        apiPaths.put(FUNC_ID.f_checkin.ordinal(), "user/checkin");
        apiPaths.put(FUNC_ID.f_getHistory.ordinal(), "user/getHistory");

        apiPaths.put(FUNC_ID.f_facebookShare.ordinal(), "user/facebookShare");

        apiPaths.put(FUNC_ID.f_clubList.ordinal(), "club/getClubList");
        apiPaths.put(FUNC_ID.f_clubUserList.ordinal(), "club/getUserList");
        apiPaths.put(FUNC_ID.f_neighbourUserList.ordinal(), "neighbour/getUserList");
        apiPaths.put(FUNC_ID.f_waitingUserList.ordinal(), "neighbour/getWaitingList");

        apiPaths.put(FUNC_ID.f_talkList.ordinal(), "talk/getList");
        apiPaths.put(FUNC_ID.f_talkItem.ordinal(), "talk/getItem");
        apiPaths.put(FUNC_ID.f_talkCreate.ordinal(), "talk/create");
        apiPaths.put(FUNC_ID.f_talkUpdate.ordinal(), "talk/update");
        apiPaths.put(FUNC_ID.f_talkDelete.ordinal(), "talk/delete");

        apiPaths.put(FUNC_ID.f_momentList.ordinal(), "moment/getList");
        apiPaths.put(FUNC_ID.f_momentItem.ordinal(), "moment/getItem");
        apiPaths.put(FUNC_ID.f_momentCreate.ordinal(), "moment/create");
        apiPaths.put(FUNC_ID.f_momentUpdate.ordinal(), "moment/update");
        apiPaths.put(FUNC_ID.f_momentDelete.ordinal(), "moment/delete");
        apiPaths.put(FUNC_ID.f_momentLike.ordinal(), "moment/like");
        apiPaths.put(FUNC_ID.f_momentLikeCancel.ordinal(), "moment/likeCancel");
        apiPaths.put(FUNC_ID.f_momentReport.ordinal(), "moment/report");

        apiPaths.put(FUNC_ID.f_momentCommentList.ordinal(), "moment/getCommentList");
        apiPaths.put(FUNC_ID.f_momentCommentPost.ordinal(), "moment/postComment");
        apiPaths.put(FUNC_ID.f_momentCommentDelete.ordinal(), "moment/deleteComment");
        apiPaths.put(FUNC_ID.f_momentCommentMomentList.ordinal(), "moment/searchCommentMomentList");
        apiPaths.put(FUNC_ID.f_momentSendGift.ordinal(), "moment/sendGift");

        apiPaths.put(FUNC_ID.f_announceList.ordinal(), "announce/getAnnounceList");
        apiPaths.put(FUNC_ID.f_announceQna.ordinal(), "announce/getQnaList");
        apiPaths.put(FUNC_ID.f_announcePopup.ordinal(), "announce/getPopupList");

        apiPaths.put(FUNC_ID.f_supportCreate.ordinal(), "support/create");
        apiPaths.put(FUNC_ID.f_reportUser.ordinal(), "support/report");

        apiPaths.put(FUNC_ID.f_noteSend.ordinal(), "message/noteSend");
        apiPaths.put(FUNC_ID.f_getEmoticonList.ordinal(), "message/getEmoticonList");

        apiPaths.put(FUNC_ID.f_requestVideoChat.ordinal(), "video/requestVideoChat");
        apiPaths.put(FUNC_ID.f_acceptVideoChat.ordinal(), "video/acceptVideoChat");
        apiPaths.put(FUNC_ID.f_cancelVideoChat.ordinal(), "video/cancelVideoChat");
        apiPaths.put(FUNC_ID.f_startVideoChat.ordinal(), "video/startVideoChat");
        apiPaths.put(FUNC_ID.f_endVideoChat.ordinal(), "video/endVideoChat");

        apiPaths.put(FUNC_ID.f_sendGift.ordinal(), "video/sendGift");
        apiPaths.put(FUNC_ID.f_sendGiftRandom.ordinal(), "random/sendGift");

        // The two purchase constants use different server paths but share one parse case below,
        // which reads point and purchased_point for both.
        apiPaths.put(FUNC_ID.f_purchaseItem.ordinal(), "Iap/purchaseItem");
        apiPaths.put(FUNC_ID.f_purchaseItem_OneStore.ordinal(), "Iap_one/purchaseItem");

        apiPaths.put(FUNC_ID.f_historyList.ordinal(), "history/getHistoryList");
        apiPaths.put(FUNC_ID.f_facebookLike.ordinal(), "facebook/like");
        apiPaths.put(FUNC_ID.f_getChargeInfo.ordinal(), "history/getChargeInfo");

        apiPaths.put(FUNC_ID.f_convert2Point.ordinal(), "refund/convertCash2Point");

        apiPaths.put(FUNC_ID.f_verifyEmail.ordinal(), "refund/verifyEmail");
        apiPaths.put(FUNC_ID.f_verifyEmailCode.ordinal(), "refund/verifyEmailCode");

        apiPaths.put(FUNC_ID.f_refundPaypal.ordinal(), "refund/paypal");
        apiPaths.put(FUNC_ID.f_refundGift.ordinal(), "refund/gift");
        apiPaths.put(FUNC_ID.f_refundBank.ordinal(), "refund/bank");

        apiPaths.put(FUNC_ID.f_randomSearchRoom.ordinal(), "random/searchRoom");
        apiPaths.put(FUNC_ID.f_randomLeaveRoom.ordinal(), "random/leaveRoom");
        apiPaths.put(FUNC_ID.f_randomStartVideoChat.ordinal(), "random/startVideoChat");

        apiPaths.put(FUNC_ID.f_setLineBusy.ordinal(), "user/setLineBusy");
        apiPaths.put(FUNC_ID.f_getUserStatusList.ordinal(), "user/getUserStatusList");
    }

    /**
     * Base of every reply type. request() sets request to the AsyncHttpClient that carried the
     * call, but only on non-null results, so code holding a result can reach the client that
     * produced it. It stays null on any response that did not come through request().
     */
    public static class NetResponse {
        public AsyncHttpClient request;
    }

    /**
     * Reply of f_getUpdateInfo. forceUpdate is copied as the raw integer from force_update and is
     * not turned into a boolean here, and packageName and updateMessage are copied as strings.
     */
    public static class VersionResponse extends NetResponse {
        public int forceUpdate;
        public String updateMessage;
        public String packageName;
    }

    /**
     * Reply of f_uploadFiles. The list is created in the constructor so that parsing can append
     * URLs at once, and it keeps the order of the server's file_urls array.
     */
    public static class UploadResponse extends NetResponse {
        public List<String> fileUrls;

        /**
         * Creating the list here means fileUrls is never null on a parsed upload reply; an empty
         * file_urls array leaves it empty.
         */
        public UploadResponse() {
            fileUrls = new ArrayList<String>();
        }
    }

    /**
     * Shared by register, login, getMyInfo, updateMyInfo and updateMyProfileImage. Each of their
     * replies fills a fresh MyInfo through updateFromJson, so all five hand back the full profile.
     */
    public static class LoginResponse extends NetResponse {
        public MyInfo myInfo;
    }

    /**
     * Used by every call whose reply carries only the two balances: checkin, facebookShare, note
     * sending, point conversion, the three refunds, endVideoChat and leaving a random room.
     */
    public static class CheckinResponse extends NetResponse {
        public int point;
        public int cash;
    }

    /**
     * Used by both purchase calls and by facebookLike. point and purchasedPoint are copied from
     * point and purchased_point.
     */
    public static class ChargeResponse extends NetResponse {
        public int point;
        public int purchasedPoint;
    }

    /**
     * Reply of getChargeInfo. fbLike is true only when fb_like is exactly 1.
     */
    public static class ChargeInfoResponse extends NetResponse {
        public int point;
        public int cash;
        public boolean fbLike;
    }

    public static class MomentListResponse extends NetResponse {
        public List<MomentInfo> moments;
    }

    public static class MomentDetailResponse extends NetResponse {
        public MomentInfo moment;
    }

    /**
     * Holds the comments of f_momentCommentList. No other parse case fills it.
     */
    public static class ListResponse extends NetResponse {
        public List<CommentInfo> comments;
    }

    public static class CommentResponse extends NetResponse {
        public CommentInfo comment;
    }

    /**
     * Filled only by the f_talkList case, one TalkInfo per array element.
     */
    public static class TalkListResponse extends NetResponse {
        public List<TalkInfo> talks;
    }


    /**
     * Filled by the three announcement calls, which share one item shape of id, title, desc,
     * image_url and date.
     */
    public static class NoticeListResponse extends NetResponse {
        public ArrayList<ItemInfo> items;
    }

    /**
     * Filled by f_historyList. Each ReportInfo carries a value and a running total taken from
     * value and value_total.
     */
    public static class HistoryResponse extends NetResponse {
        public List<ReportInfo> items;
    }

    /**
     * Filled by the club, neighbour and waiting user lists, which share one parse case.
     */
    public static class UserListResponse extends NetResponse {
        public ArrayList<UserInfo> users;
    }

    /**
     * Areas come back as BadgeInfo objects with only id and name set.
     */
    public static class AreaListResponse extends NetResponse {
        public ArrayList<BadgeInfo> areas;
    }

    public static class RoomListResponse extends NetResponse {
        public ArrayList<RoomInfo> rooms;
    }

    public static class RoomUserListResponse extends NetResponse {
        public ArrayList<RoomUserInfo> roomUsers;
    }

    public static class RoomUserInfoResponse extends NetResponse {
        public UserInfo user;
    }

    public static class ClubListResponse extends NetResponse {
        public ArrayList<ClubInfo> clubs;
    }


    /**
     * Shared by requestVideoChat, acceptVideoChat, startVideoChat, randomStartVideoChat and
     * randomSearchRoom. Each case fills a different subset of room, so any field a case does not
     * read keeps VideoRoomInfo's default value.
     */
    public static class RoomMatchResponse extends NetResponse {
        public VideoRoomInfo room;
    }

    /**
     * Each entry is the emoticon string from one element of the reply array.
     */
    public static class PhotoListResponse extends NetResponse {
        public ArrayList<String> emoticons;
    }

    /**
     * Reply of getUserStatusList, with one UserStatus per peer. online and alarmVideo keep the
     * server's strings unchanged, while busy and point are read as ints.
     */
    public static class ReadStatusResponse extends NetResponse {

        public static class UserStatus {
            public int id;
            public String online;
            public int busy;
            public String alarmVideo;
            public int point;
        }
        public ArrayList<UserStatus> statuses;
    }

    /**
     * Shared by sendGift and sendRandomGift. It holds the sender's new point and cash balances
     * next to the gift_point and gift_cash figures.
     */
    public static class SendGiftResponse extends NetResponse {
        public int point;
        public int cash;
        public int giftPoint;
        public int giftCash;
    }


    /**
     * Turns a successful reply into the typed response for funcId, and is only called after
     * request() has seen result_code 0. A missing or JSON-null result_data returns null, and so
     * does any FUNC_ID without a case, for example f_logout or f_talkCreate, so their callers get
     * onSuccess(null). A missing key or wrong type throws JSONException, which request() reports
     * as a parse error.
     */
    private NetResponse parseResult(FUNC_ID funcId, JSONObject resultJson) throws JSONException {
        NetResponse response;

        // Checked before the switch so that the list and object cases can call getJSONArray or
        // getJSONObject on result_data without a null branch of their own.
        if(resultJson.isNull("result_data")) {
            return null;
        }

        switch (funcId) {
            case f_getUpdateInfo: {
                JSONObject jsonObject = resultJson.getJSONObject("result_data");

                VersionResponse versionResponse = new VersionResponse();
                versionResponse.forceUpdate = jsonObject.getInt("force_update");
                versionResponse.packageName = jsonObject.getString("package");
                versionResponse.updateMessage = jsonObject.getString("update_msg");
                response = versionResponse;
                } return response;

            case f_uploadFiles: {
                JSONObject jsonObject = resultJson.getJSONObject("result_data");

                UploadResponse uploadResponse = new UploadResponse();
                // Here file_urls sits inside a result_data object, unlike the list cases below,
                // where result_data is itself the array.
                JSONArray jsonArray = jsonObject.getJSONArray("file_urls");
                for(int i = 0 ; i < jsonArray.length() ; i ++) {
                    String url = jsonArray.getString(i);
                    uploadResponse.fileUrls.add(url);
                }
                response = uploadResponse;
                } return response;

            case f_register:
            case f_login:
            case f_getMyInfo:
            case f_updateMyInfo:
            case f_updateMyProfileImage: {
                // result_data is the user object itself, and MyInfo.updateFromJson decides which
                // keys it reads. A new MyInfo is created per reply, so no earlier profile is
                // merged in.
                JSONObject jsonObject = resultJson.getJSONObject("result_data");
                LoginResponse loginResponse = new LoginResponse();
                loginResponse.myInfo = new MyInfo();
                loginResponse.myInfo.updateFromJson(jsonObject);
                response = loginResponse;
            } return response;

            case f_clubList: {
                // result_data must be an array here. Each element's id, club_users, name and
                // image_url become clubId, memberCount, name and imageUrl; an empty array gives an
                // empty, non-null list.
                JSONArray jsonArray = resultJson.getJSONArray("result_data");

                ClubListResponse clubListResponse = new ClubListResponse();
                clubListResponse.clubs = new ArrayList<ClubInfo>();
                for(int i = 0 ; i < jsonArray.length() ; i ++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ClubInfo club = new ClubInfo();
                    club.clubId = jsonObject.getInt("id");
                    club.memberCount = jsonObject.getInt("club_users");
                    club.name = jsonObject.getString("name");
                    club.imageUrl = jsonObject.getString("image_url");
                    clubListResponse.clubs.add(club);
                }
                response = clubListResponse;
            } return response;

            case f_clubUserList:
            case f_neighbourUserList:
            case f_waitingUserList: {
                // The three user lists share this parse. Each element goes entirely through
                // UserInfo.updateFromJson, so the user fields the server sends decide what ends up
                // in the list.
                JSONArray jsonArray = resultJson.getJSONArray("result_data");

                UserListResponse usersResponse = new UserListResponse();
                usersResponse.users = new ArrayList<UserInfo>();
                for(int i = 0 ; i < jsonArray.length() ; i ++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    UserInfo userInfo = new UserInfo();
                    userInfo.updateFromJson(jsonObject);
                    usersResponse.users.add(userInfo);
                }
                response = usersResponse;
            } return response;

            case f_talkList: {

                // Each talk element is one flat object holding both the owner's user fields and
                // the talk's own fields. It is therefore read twice: once by
                // UserInfo.updateFromJson for the owner and once below for the talk.
                JSONArray jsonArray = resultJson.getJSONArray("result_data");

                TalkListResponse listResponse = new TalkListResponse();
                listResponse.talks = new ArrayList<>();
                for(int i = 0 ; i < jsonArray.length() ; i ++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    TalkInfo talkInfo = new TalkInfo();
                    talkInfo.owner = new UserInfo();
                    talkInfo.owner.updateFromJson(jsonObject);
                    talkInfo.talkId = jsonObject.getInt("id");
                    talkInfo.title = jsonObject.getString("title");
                    talkInfo.content = jsonObject.getString("desc");
                    // Splitting on # turns a#b into two URLs. split also drops trailing empty
                    // strings, so a#b# still gives two entries, while an empty string gives one
                    // empty entry.
                    talkInfo.imageUrls = jsonObject.getString("image_urls").split("#");
                    talkInfo.createdAt = jsonObject.getString("create_date");
                    listResponse.talks.add(talkInfo);
                }
                response = listResponse;
            } return response;

            case f_momentList: {
                // Moment elements are flat in the same way as talks: the author's user fields sit
                // beside the moment fields and are read by UserInfo.updateFromJson.
                JSONArray jsonArray = resultJson.getJSONArray("result_data");

                MomentListResponse listResponse = new MomentListResponse();
                listResponse.moments = new ArrayList<>();
                for(int i = 0 ; i < jsonArray.length() ; i ++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MomentInfo momentInfo = new MomentInfo();
                    momentInfo.user = new UserInfo();
                    momentInfo.user.updateFromJson(jsonObject);
                    momentInfo.id = jsonObject.getInt("id");
                    momentInfo.category = jsonObject.getInt("category");
                    momentInfo.title = jsonObject.getString("title");

                    momentInfo.description = jsonObject.getString("desc");
                    // Same "#"-joined list as the talk image URLs: "x.jpg#y.jpg" gives two entries, and
                    // "" gives a single empty string.
                    momentInfo.images = jsonObject.getString("image_urls").split("#");

                    momentInfo.visitCount = jsonObject.getInt("visit_count");
                    // replyCount is read from comment_count; no key named reply exists in this
                    // reply.
                    momentInfo.replyCount = jsonObject.getInt("comment_count");
                    momentInfo.likeCount = jsonObject.getInt("like_count");
                    momentInfo.reportCount = jsonObject.getInt("report_count");
                    momentInfo.status = jsonObject.getInt("status");
                    momentInfo.createdAt = jsonObject.getString("create_date");

                    listResponse.moments.add(momentInfo);
                }
                response = listResponse;
            } return response;

            case f_momentItem: {
                JSONObject jsonObject = resultJson.getJSONObject("result_data");

                MomentDetailResponse detailResponse = new MomentDetailResponse();
                // Reads the same keys as the list case, field for field, plus is_like. A server
                // change to the moment shape therefore has to be matched in both cases.
                MomentInfo momentInfo = new MomentInfo();
                momentInfo.user = new UserInfo();
                momentInfo.user.updateFromJson(jsonObject);
                momentInfo.id = jsonObject.getInt("id");
                momentInfo.category = jsonObject.getInt("category");
                momentInfo.title = jsonObject.getString("title");

                momentInfo.description = jsonObject.getString("desc");
                momentInfo.images = jsonObject.getString("image_urls").split("#");

                momentInfo.visitCount = jsonObject.getInt("visit_count");
                momentInfo.replyCount = jsonObject.getInt("comment_count");
                momentInfo.likeCount = jsonObject.getInt("like_count");
                momentInfo.reportCount = jsonObject.getInt("report_count");
                momentInfo.status = jsonObject.getInt("status");
                momentInfo.createdAt = jsonObject.getString("create_date");
                // Only the value 1 counts as liked; 0 and any other number read as false. The list
                // case above does not read this key, so liked stays at its default there.
                momentInfo.liked = (jsonObject.getInt("is_like") == 1);

                detailResponse.moment = momentInfo;
                response = detailResponse;
            } return response;

            case f_momentCommentList: {
                // Comments keep the server's order and depth numbers unchanged. Nothing here sorts
                // or nests them, so the array order is the order callers receive.
                JSONArray jsonArray = resultJson.getJSONArray("result_data");

                ListResponse listResponse = new ListResponse();
                listResponse.comments = new ArrayList<CommentInfo>();
                for(int i = 0 ; i < jsonArray.length() ; i ++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CommentInfo commentInfo = new CommentInfo();
                    commentInfo.author = new UserInfo();
                    commentInfo.author.updateFromJson(jsonObject);
                    commentInfo.commentId = jsonObject.getInt("id");
                    commentInfo.content = jsonObject.getString("comment");
                    commentInfo.createdAt = jsonObject.getString("date");

                    commentInfo.order = jsonObject.getInt("order");
                    commentInfo.depth = jsonObject.getInt("depth");
                    listResponse.comments.add(commentInfo);
                }
                response = listResponse;
            } return response;


            case f_momentCommentPost: {
                // Only id, order and depth are read from the post reply. author, content and
                // createdAt are left unset on the returned CommentInfo.
                JSONObject jsonObject = resultJson.getJSONObject("result_data");

                CommentResponse commentResponse = new CommentResponse();
                CommentInfo commentInfo = new CommentInfo();
                commentInfo.commentId = jsonObject.getInt("id");

                commentInfo.order = jsonObject.getInt("order");
                commentInfo.depth = jsonObject.getInt("depth");
                commentResponse.comment = commentInfo;
                response = commentResponse;
            } return response;

            case f_announceList:
            case f_announceQna:
            case f_announcePopup: {
                // The three announcement calls share this item shape. In this class only
                // getAnnouncePopups sends one of them.
                JSONArray jsonArray = resultJson.getJSONArray("result_data");

                NoticeListResponse listResponse = new NoticeListResponse();
                listResponse.items = new ArrayList<ItemInfo>();
                for(int i = 0 ; i < jsonArray.length() ; i ++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemInfo itemInfo = new ItemInfo();
                    itemInfo.id = jsonObject.getInt("id");
                    itemInfo.title = jsonObject.getString("title");
                    itemInfo.description = jsonObject.getString("desc");
                    itemInfo.imageUrl = jsonObject.getString("image_url");
                    itemInfo.date = jsonObject.getString("date");
                    listResponse.items.add(itemInfo);
                }
                response = listResponse;
            } return response;


            case f_getAreas: {
                JSONArray jsonArray = resultJson.getJSONArray("result_data");

                AreaListResponse listResponse = new AreaListResponse();
                listResponse.areas = new ArrayList<BadgeInfo>();
                for(int i = 0 ; i < jsonArray.length() ; i ++) {
                    // The element is cast from get() rather than read with getJSONObject, but the
                    // keys read afterwards are the same id and name.
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    BadgeInfo badgeInfo = new BadgeInfo();
                    badgeInfo.id = jsonObject.getInt("id");
                    badgeInfo.name = jsonObject.getString("name");
                    listResponse.areas.add(badgeInfo);
                }
                response = listResponse;
            } return response;

            case f_getRooms: {
                // The area id comes from areaid and the user count from number, beside the room's
                // own id and name.
                JSONArray jsonArray = resultJson.getJSONArray("result_data");

                RoomListResponse roomsResponse = new RoomListResponse();
                roomsResponse.rooms = new ArrayList<RoomInfo>();
                for(int i = 0 ; i < jsonArray.length() ; i ++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    RoomInfo roomInfo = new RoomInfo();
                    roomInfo.roomId = jsonObject.getInt("id");
                    roomInfo.areaId = jsonObject.getInt("areaid");
                    roomInfo.name = jsonObject.getString("name");
                    roomInfo.userCount = jsonObject.getInt("number");
                    roomsResponse.rooms.add(roomInfo);
                }
                response = roomsResponse;
            } return response;

            // The user fields go through updateFromJson, and the room-specific busy flag is read
            // separately from room_user_busy as a raw int.
            case f_getRoomUserList: {
                JSONArray jsonArray = resultJson.getJSONArray("result_data");

                RoomUserListResponse roomUsersResponse = new RoomUserListResponse();
                roomUsersResponse.roomUsers = new ArrayList<RoomUserInfo>();
                for(int i = 0 ; i < jsonArray.length() ; i ++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    RoomUserInfo roomUserInfo = new RoomUserInfo();
                    roomUserInfo.user = new UserInfo();
                    roomUserInfo.user.updateFromJson(jsonObject);
                    roomUserInfo.busy = jsonObject.getInt("room_user_busy");
                    roomUsersResponse.roomUsers.add(roomUserInfo);
                }
                response = roomUsersResponse;
            } return response;

            // result_data is a single user object, parsed whole into a fresh UserInfo.
            case f_getRoomUserInfo: {
                JSONObject jsonObject = resultJson.getJSONObject("result_data");

                RoomUserInfoResponse userInfoResponse = new RoomUserInfoResponse();
                userInfoResponse.user = new UserInfo();
                userInfoResponse.user.updateFromJson(jsonObject);
                response = userInfoResponse;
            } return response;

            case f_requestVideoChat:
            case f_acceptVideoChat: {
                // Room keys differ from the other room cases: room_base becomes name and room_name
                // becomes description. The boolean is true only when its key holds exactly 1.
                JSONObject jsonObject = resultJson.getJSONObject("result_data");
                RoomMatchResponse videoRoomResponse = new RoomMatchResponse();
                videoRoomResponse.room = new VideoRoomInfo();
                videoRoomResponse.room.roomId = jsonObject.getInt("room_id");
                videoRoomResponse.room.name = jsonObject.getString("room_base");
                videoRoomResponse.room.description = jsonObject.getString("room_name");
                videoRoomResponse.room.maxChatTime = jsonObject.getInt("chat_max_time");
                videoRoomResponse.room.isLive = jsonObject.getInt("is_ai") == 1;
                response = videoRoomResponse;
            } return response;

            case f_endVideoChat: {
                // The end of a video chat reports only the updated point and cash balances.
                JSONObject jsonObject = resultJson.getJSONObject("result_data");
                CheckinResponse checkinResponse = new CheckinResponse();
                checkinResponse.point = jsonObject.getInt("point");
                checkinResponse.cash = jsonObject.getInt("cash");
                response = checkinResponse;
            } return response;

            case f_sendGift:
            case f_sendGiftRandom: {
                // point and cash are the balances after the gift, and gift_point and gift_cash are
                // the gift figures, all copied as ints.
                JSONObject jsonObject = resultJson.getJSONObject("result_data");
                SendGiftResponse giftResponse = new SendGiftResponse();
                giftResponse.point = jsonObject.getInt("point");
                giftResponse.cash = jsonObject.getInt("cash");
                giftResponse.giftPoint = jsonObject.getInt("gift_point");
                giftResponse.giftCash = jsonObject.getInt("gift_cash");
                response = giftResponse;
            } return response;

            case f_randomSearchRoom: {
                // This reply carries the room id under id, whereas the other room cases read
                // room_id.
                JSONObject jsonObject = resultJson.getJSONObject("result_data");
                RoomMatchResponse matchResponse = new RoomMatchResponse();
                matchResponse.room = new VideoRoomInfo();
                matchResponse.room.roomId = jsonObject.getInt("id");
                matchResponse.room.name = jsonObject.getString("room_base");
                matchResponse.room.description = jsonObject.getString("room_name");

                // The guest is only an id from join_uid; every other UserInfo field keeps its
                // default.
                matchResponse.room.guest = new UserInfo();
                matchResponse.room.guest.userId = jsonObject.getInt("join_uid");

                matchResponse.room.host = new UserInfo();
                // The host is a full user when the reply has a create_user object, and otherwise
                // only the id from create_uid. A reply with neither key throws JSONException.
                if(jsonObject.has("create_user"))
                    matchResponse.room.host.updateFromJson(jsonObject.getJSONObject("create_user"));
                else
                    matchResponse.room.host.userId = jsonObject.getInt("create_uid");

                response = matchResponse;
            } return response;


            case f_startVideoChat:
            case f_randomStartVideoChat: {
                // Only room_id and chat_max_time are read, so name, description and both users
                // stay at their defaults in this response.
                JSONObject jsonObject = resultJson.getJSONObject("result_data");
                RoomMatchResponse videoRoomResponse = new RoomMatchResponse();
                videoRoomResponse.room = new VideoRoomInfo();
                videoRoomResponse.room.roomId = jsonObject.getInt("room_id");
                videoRoomResponse.room.maxChatTime = jsonObject.getInt("chat_max_time");
                response = videoRoomResponse;
            } return response;

            case f_randomLeaveRoom: {
                // Leaving a random room returns the same two balances as ending a normal video
                // chat.
                JSONObject jsonObject = resultJson.getJSONObject("result_data");
                CheckinResponse checkinResponse = new CheckinResponse();
                checkinResponse.point = jsonObject.getInt("point");
                checkinResponse.cash = jsonObject.getInt("cash");
                response = checkinResponse;
            } return response;

            case f_purchaseItem:
            case f_purchaseItem_OneStore:
            case f_facebookLike:
            {
                // All three calls report the new point total and the purchased_point figure from
                // the same two keys.
                JSONObject jsonObject = resultJson.getJSONObject("result_data");
                ChargeResponse chargeResponse = new ChargeResponse();
                chargeResponse.point = jsonObject.getInt("point");
                chargeResponse.purchasedPoint = jsonObject.getInt("purchased_point");
                response = chargeResponse;
            } return response;

            case f_convert2Point:
            case f_refundPaypal:
            case f_refundGift:
            case f_refundBank:
            case f_noteSend:
            case f_checkin:
            case f_facebookShare:
            {
                // Seven calls share this balance-only reply. A new call that returns only point
                // and cash can be added to this case list.
                JSONObject jsonObject = resultJson.getJSONObject("result_data");
                CheckinResponse checkinResponse = new CheckinResponse();
                checkinResponse.point = jsonObject.getInt("point");
                checkinResponse.cash = jsonObject.getInt("cash");
                response = checkinResponse;
            } return response;


            case f_historyList: {
                // Each history entry carries an int value and an int value_total, plus its title,
                // desc and date strings.
                JSONArray jsonArray = resultJson.getJSONArray("result_data");

                HistoryResponse historyResponse = new HistoryResponse();
                historyResponse.items = new ArrayList<ReportInfo>();
                for(int i = 0 ; i < jsonArray.length() ; i ++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ReportInfo reportInfo = new ReportInfo();
                    reportInfo.id = jsonObject.getInt("id");
                    reportInfo.title = jsonObject.getString("title");
                    reportInfo.description = jsonObject.getString("desc");
                    reportInfo.value = jsonObject.getInt("value");
                    reportInfo.total = jsonObject.getInt("value_total");
                    reportInfo.createdAt = jsonObject.getString("date");
                    historyResponse.items.add(reportInfo);
                }
                response = historyResponse;
            } return response;

            case f_getEmoticonList: {
                // Each array element is an object, and only its emoticon string is kept.
                JSONArray jsonArray = resultJson.getJSONArray("result_data");

                PhotoListResponse photoResponse = new PhotoListResponse();
                photoResponse.emoticons = new ArrayList<>();
                for(int i = 0 ; i < jsonArray.length() ; i ++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String emoticon = jsonObject.getString("emoticon");
                    photoResponse.emoticons.add(emoticon);
                }
                response = photoResponse;
            } return response;

            case f_getChargeInfo: {
                // Unlike the other balance cases, this one also reports the like flag, true only
                // for fb_like equal to 1.
                JSONObject jsonObject = resultJson.getJSONObject("result_data");
                ChargeInfoResponse chargeResponse = new ChargeInfoResponse();
                chargeResponse.point = jsonObject.getInt("point");
                chargeResponse.cash = jsonObject.getInt("cash");
                chargeResponse.fbLike = jsonObject.getInt("fb_like") == 1;
                response = chargeResponse;
            } return response;

            case f_getUserStatusList: {
                // Each array element yields one UserStatus; a missing key in any element aborts
                // the whole list with JSONException.
                JSONArray jsonArray = resultJson.getJSONArray("result_data");

                ReadStatusResponse statusListResponse = new ReadStatusResponse();
                statusListResponse.statuses = new ArrayList<ReadStatusResponse.UserStatus>();
                for(int i = 0 ; i < jsonArray.length() ; i ++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    ReadStatusResponse.UserStatus status = new ReadStatusResponse.UserStatus();
                    status.id = jsonObject.getInt("id");
                    status.online = jsonObject.getString("online");
                    status.busy = jsonObject.getInt("busy");
                    status.alarmVideo = jsonObject.getString("alarm_video");
                    status.point = jsonObject.getInt("point");
                    statusListResponse.statuses.add(status);
                }
                response = statusListResponse;
            } return response;
        }
        // Reached by every FUNC_ID without a case. The caller then receives onSuccess(null), the
        // same as for a reply with no result_data.
        return null;
    }


    /**
     * At most one of these is called per request, from the response handler. onSuccess may receive
     * null, as described at parseResult. onError receives either the server's nonzero result_code
     * with its result_msg, or the HTTP status code with a localized message.
     */
    public interface NetCallback {
        void onSuccess(NetResponse result);
        void onError(int code, String msg);
    }


    /**
     * Base for the per-request handlers created in request(). It overrides getUseSynchronousMode()
     * to return false.
     */
    public abstract class BaseResponseHandler extends JsonHttpResponseHandler {
        @Override
        public boolean getUseSynchronousMode() {
            // With synchronous mode off, the library delivers the callbacks through a Handler on
            // the thread that created this handler. request() should therefore run on a thread
            // with a Looper, normally the UI thread, which the progress dialog also needs.
            return false;
        }
    }

    /**
     * Sends one POST and routes the reply to callback. Each call builds its own AsyncHttpClient,
     * so the headers, timeout, proxy and cancellation apply to this request only; the client is
     * returned and also attached to any non-null result. params may be null, as getUpdateInfo
     * passes. When bProgress is true, context must be able to host a dialog, since
     * ProgressDialog.show runs at once.
     */
    private AsyncHttpClient request(boolean bProgress, final Context context, final FUNC_ID funcId, RequestParams params, final NetCallback callback) {
        final String funcPath = apiPaths.get(funcId.ordinal());

        final AsyncHttpClient client = new AsyncHttpClient();
        // A non-empty http.proxyHost system property sends the request through that proxy.
        // http.proxyPort is then parsed as an int, so a port property of 8888 gives port 8888.
        if (System.getProperty("http.proxyHost") != null && (!System.getProperty("http.proxyHost").isEmpty())) {
            client.setProxy(System.getProperty("http.proxyHost"), Integer.parseInt(System.getProperty("http.proxyPort")));
        }
        ProgressDialog progressDialog = null;
        if(bProgress) {
            progressDialog = ProgressDialog.show(context, null, context.getString(R.string.msg_please_wait));
        }
        // Copied into a final local so the cancel listener and the response handler below can
        // capture it.
        final ProgressDialog progress = progressDialog;
        // The dialog can be dismissed with Back but not by touching outside it. Cancelling it
        // cancels every request of the client that owns this request.
        if(progress != null) {
            progress.setCancelable(true);
            progress.setCanceledOnTouchOutside(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(client != null) {
                        client.cancelAllRequests(true);
                    }
                }
            });
        }

        // The URL is built at call time from the static apiUrl and the path from the table, for
        // example apiUrl followed by room/getRooms for f_getRooms.
        String url = apiUrl + funcPath;


        // 10000 milliseconds, that is 10 seconds. The library applies it to both connecting and
        // reading, and a timeout ends in one of the onFailure overloads.
        client.setTimeout(10000);

        // Headers go onto this client before post() is called, since the request is built from the
        // client's state when it is sent.
        applyHeaders(context, client);

        // The two failure overloads split on the body: a plain-text body reaches the String
        // overload, while a JSON object body, or no body at all, reaches the JSONObject overload.
        client.post(url, params, new BaseResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(progress != null)
                    progress.dismiss();
                // The error text is the localized prefix followed directly by the throwable's
                // localized message, with no separator between them.
                String msg = context.getString(R.string.msg_api_error);
                if(callback != null)
                    callback.onError(statusCode, msg + throwable.getLocalizedMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if(progress != null)
                    progress.dismiss();
                // Only a fixed localized message is passed on here; the JSON error body itself is
                // not read.
                String msg = context.getString(R.string.msg_network_error);
                if(callback != null)
                    callback.onError(statusCode, msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The dialog is dismissed before parsing so that it closes on every outcome of
                // this branch. A failure while dismissing is printed and does not stop the result
                // from being delivered.
                try {
                    if (progress != null)
                        progress.dismiss();
                } catch(Exception e) {
                    e.printStackTrace();
                }

                try {
                    // A reply without result_code throws JSONException and ends in the catch
                    // below.
                    int resultCode = response.getInt("result_code");
                    // 0 is the server's success code. A reply with result_code 3 and a result_msg
                    // gives callback.onError(3, that message) without any parsing.
                    if (resultCode == 0) {
                        NetResponse result = parseResult(funcId, response);
                        if(result != null) {
                            // Attached only to non-null results, so a null reply carries no
                            // reference to its client.
                            result.request = client;
                        }
                        if (callback != null)
                            callback.onSuccess(result);
                    } else {
                        String resultMsg = response.getString("result_msg");
                        if (callback != null)
                            callback.onError(resultCode, resultMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // Parse failures report the HTTP status of a successful response, not a server
                    // result code, next to the localized parse-error message.
                    String msg = context.getString(R.string.msg_jsonparse_error);
                    if(callback != null)
                        callback.onError(statusCode, msg);
                }
            }
        });
        // Returned before any callback runs. In this class only getUserStatusList passes it on to
        // its caller.
        return client;
    }

    /**
     * Adds the same identifying headers to each new client: a fixed app class value, the version
     * code and name, the package, the device id, a token from TokenEncryptor and the server
     * language string from resources. The application context must be a MyApplication, or the cast
     * throws ClassCastException.
     */
    private void applyHeaders(Context context, AsyncHttpClient client) {
        MyApplication application = (MyApplication)context.getApplicationContext();
        client.addHeader("App-Class", String.valueOf(100));
        client.addHeader("App-Version-Code", String.valueOf(AppUtils.getVersionCode(context)));
        client.addHeader("App-Version-Name", AppUtils.getVersionName(context));
        client.addHeader("App-Package", application.getPackageName());
        client.addHeader("App-Did", AppUtils.getDeviceIdOrSerial(context));
        client.addHeader("App-X-Auth", TokenEncryptor.generateToken(context));
        client.addHeader("App-Lang", context.getString(R.string.server_lang));
    }

    /**
     * Adds the device's Build fields, each lowercased, as form params. In this class only register
     * calls it.
     */
    private void addBuildInfo(RequestParams params) {
        params.put("Build_FINGERPRINT", Build.FINGERPRINT.toLowerCase());
        params.put("Build_MODEL", Build.MODEL.toLowerCase());
        params.put("Build_MANUFACTURER", Build.MANUFACTURER.toLowerCase());
        params.put("Build_BRAND", Build.BRAND.toLowerCase());
        params.put("Build_DEVICE", Build.DEVICE.toLowerCase());
        params.put("Build_PRODUCT", Build.PRODUCT.toLowerCase());
        params.put("Build_SERIAL", Build.SERIAL.toLowerCase());
    }

    /**
     * Sends no form params, only the headers from applyHeaders, and no dialog. The reply parses
     * into VersionResponse.
     */
    public void getUpdateInfo(Context context, NetCallback callback) {
        request(false, context, FUNC_ID.f_getUpdateInfo, null, callback);
    }

    /**
     * appPkgName is sent under the key path. The reply parses into LoginResponse with the full
     * profile.
     */
    public void login(Context context, String deviceId, String deviceToken, String appPkgName, String partner, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("device_id", deviceId);
        params.put("device_token", deviceToken);
        params.put("path", appPkgName);
        params.put("partner", partner);
        request(false, context, FUNC_ID.f_login, params, callback);
    }

    /**
     * f_updateGcmToken has no parse case, so a successful reply reaches onSuccess as null.
     */
    public void updateGcmToken(Context context, String deviceId, String token, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("device_id", deviceId);
        params.put("gcm_token", token);
        request(false, context, FUNC_ID.f_updateGcmToken, params, callback);
    }

    /**
     * The alarm flag travels as Y or N. Logout has no parse case, so success delivers null.
     */
    public void logout(Context context, int myUserId, String deviceId, boolean alarmVideo, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("device_id", deviceId);
        params.put("alarm_video", alarmVideo ? "Y" : "N");
        request(false, context, FUNC_ID.f_logout, params, callback);
    }

    /**
     * Booleans travel as Y or N strings, so alarmNote true and alarmVideo false send alarm_note=Y
     * and alarm_video=N. The Build details are added before posting, no progress dialog is shown,
     * and the reply parses into LoginResponse.
     */
    public void register(Context context, String email, String phoneNumber, String profileImage, String nickname, String motto,
                         int sex, int birthYear, String deviceId, String gcmToken,
                         boolean alarmNote, boolean alarmVideo,
                         String path, String partner, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("device_id", deviceId);
        params.put("gcm_token", gcmToken);

        params.put("phone_number", phoneNumber);
        params.put("email", email);

        params.put("motto", motto);
        params.put("profile_image", profileImage);
        params.put("nickname", nickname);
        params.put("sex", sex);
        params.put("birth", birthYear);

        params.put("alarm_note", alarmNote ? "Y" : "N");
        params.put("alarm_video", alarmVideo ? "Y" : "N");

        params.put("path", path);
        params.put("partner", partner);

        addBuildInfo(params);

        request(false, context, FUNC_ID.f_register, params, callback);
    }

    /**
     * Five booleans are sent as Y or N: alarm_note, sound, vibration, alarm_video and waiting. A
     * progress dialog is shown, and the reply parses into a LoginResponse holding the updated
     * profile.
     */
    public void updateMyInfo(Context context, int myUserId, String profileImage, String email, String nickName, int gender, int birthYear,
                             String motto, boolean alarmNote, boolean alarmVideo, boolean sound, boolean vibration, boolean waiting,
                             String country, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("profile_image", profileImage);
        params.put("nickname", nickName);

        params.put("email", email);
        params.put("sex", gender);
        params.put("birth", birthYear);
        params.put("motto", motto);

        params.put("alarm_note", alarmNote ? "Y" : "N");
        params.put("sound", sound ? "Y" : "N");
        params.put("vibration", vibration ? "Y" : "N");
        params.put("alarm_video", alarmVideo ? "Y" : "N");
        params.put("waiting", waiting ? "Y" : "N");
        params.put("country_code", country);

        request(true, context, FUNC_ID.f_updateMyInfo, params, callback);
    }

    /**
     * profileImage is sent as a string value under profile_image, not as a file part. The reply
     * parses into LoginResponse like updateMyInfo.
     */
    public void updateMyProfileImage(Context context, int myUserId, String profileImage, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("profile_image", profileImage);
        request(true, context, FUNC_ID.f_updateMyProfileImage, params, callback);
    }

    /**
     * Reads the profile without a dialog. The reply parses into LoginResponse.
     */
    public void getMyInfo(Context context, int myUserId, String deviceId, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("device_id", deviceId);
        request(false, context, FUNC_ID.f_getMyInfo, params, callback);
    }

    /**
     * The coordinates are boxed into Float objects for the params. f_updateUserLocation has no
     * parse case, so success delivers null.
     */
    public void updateUserLocation(Context context, int myUserId, float latitude, float longitude, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("latitude", Float.valueOf(latitude));
        params.put("longitude", Float.valueOf(longitude));
        request(false, context, FUNC_ID.f_updateUserLocation, params, callback);
    }


    /**
     * Shows a dialog, and the reply gives the new point and cash in a CheckinResponse.
     */
    public void checkin(Context context, int myUserId, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        request(true, context, FUNC_ID.f_checkin, params, callback);
    }

    /**
     * Shows a dialog, and the reply is parsed like checkin into point and cash.
     */
    public void facebookShare(Context context, int myUserId, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        request(true, context, FUNC_ID.f_facebookShare, params, callback);
    }




    /**
     * offset and limit are passed straight through for paging, for example offset 20 with limit 20
     * for the second page of twenty. The reply parses into TalkListResponse.
     */
    public void getTalkList(Context context, int myUserId, int sortType, int offset, int limit, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("sort", sortType);
        params.put("offset", offset);
        params.put("limit", limit);
        request(false, context, FUNC_ID.f_talkList, params, callback);
    }

    /**
     * The talk parser splits image_urls on #, so several URLs are expected here joined with #.
     */
    public void createTalk(Context context, int myUserId, String title, String imageUrls, String desc, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("title", title);
        params.put("image_urls", imageUrls);
        params.put("desc", desc);
        request(true, context, FUNC_ID.f_talkCreate, params, callback);
    }

    /**
     * f_talkDelete has no parse case, so success delivers null.
     */
    public void deleteTalk(Context context, int myUserId, int talkId, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("talk_id", talkId);
        request(true, context, FUNC_ID.f_talkDelete, params, callback);
    }


    /**
     * Every filter is sent as an int under the server's key names: club, sex, area and sort. The
     * reply parses into UserListResponse.
     */
    public void getClubUserList(Context context, int myUserId, int clubId, int gender, int area, int sort, int offset, int limit, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("club", clubId);
        params.put("sex", gender);
        params.put("area", area);
        params.put("sort", sort);
        params.put("offset", offset);
        params.put("limit", limit);

        request(false, context, FUNC_ID.f_clubUserList, params, callback);
    }

    /**
     * Filters by sex and country_code, with offset and limit paging, and parses into
     * UserListResponse.
     */
    public void getWaitingUserList(Context context, int myUserId, int gender, String country, int offset, int limit, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("sex", gender);
        params.put("country_code", country);
        params.put("offset", offset);
        params.put("limit", limit);

        request(false, context, FUNC_ID.f_waitingUserList, params, callback);
    }


    /**
     * bProgress only controls whether the progress dialog is shown.
     */
    public void reportUser(Context context, boolean bProgress, int myUserId, int otherId, String cause, String imagePath, NetCallback callback) {
        // cause is sent as desc and imagePath as image_url. Note that this method takes context
        // before bProgress, while sendNote takes bProgress first. f_reportUser has no parse case,
        // so success delivers null.
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("report_uid", otherId);
        params.put("image_url", imagePath);
        params.put("desc", cause);
        request(bProgress, context, FUNC_ID.f_reportUser, params, callback);
    }

    /**
     * bProgress comes first here. The reply parses into CheckinResponse with the sender's new
     * balances.
     */
    public void sendNote(boolean bProgress, Context context, int myUserId, int otherId, int type, String message, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("to_uid", otherId);
        params.put("type", type);
        params.put("message", message);
        request(bProgress, context, FUNC_ID.f_noteSend, params, callback);
    }


    /**
     * Sends only the user id; the reply becomes a list of emoticon strings.
     */
    public void getEmoticonList(Context context, int myUserId, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        request(false, context, FUNC_ID.f_getEmoticonList, params, callback);
    }


    /**
     * Sends both the caller's uid and explicit from and to ids. The reply gives a room with id,
     * name, description and maximum chat time.
     */
    public void requestVideoChat(Context context, int myUserId, int fromUserId, int toUserId, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("from_uid", fromUserId);
        params.put("to_uid", toUserId);
        request(false, context, FUNC_ID.f_requestVideoChat, params, callback);
    }

    /**
     * Shows a dialog while accepting, and the reply has the same room shape as requestVideoChat.
     */
    public void acceptVideoChat(Context context, int myUserId, int roomId, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("room_id", roomId);
        request(true, context, FUNC_ID.f_acceptVideoChat, params, callback);
    }

    /**
     * f_cancelVideoChat has no parse case, so success delivers null.
     */
    public void cancelVideoChat(Context context, int myUserId, int roomId, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("room_id", roomId);
        request(false, context, FUNC_ID.f_cancelVideoChat, params, callback);
    }

    /**
     * The reply sets only roomId and maxChatTime on the room.
     */
    public void startVideoChat(Context context, int myUserId, int roomId, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("room_id", roomId);
        request(false, context, FUNC_ID.f_startVideoChat, params, callback);
    }

    /**
     * timeSpent is sent as duration_in_second, and timeStart and timeEnd are sent unchanged as
     * longs. The reply gives the new balances.
     */
    public void endVideoChat(Context context, int myUserId, int roomId, int timeSpent, long timeStart, long timeEnd, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("room_id", roomId);
        params.put("duration_in_second", timeSpent);
        params.put("start_time", timeStart);
        params.put("end_time", timeEnd);
        request(false, context, FUNC_ID.f_endVideoChat, params, callback);
    }

    /**
     * pointCount is sent under the key box. The reply parses into SendGiftResponse.
     */
    public void sendGift(Context context, int myUserId, int fromUserId, int toUserId, int roomId, int pointCount, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("from_uid", fromUserId);
        params.put("to_uid", toUserId);
        params.put("room_id", roomId);
        params.put("box", pointCount);
        request(false, context, FUNC_ID.f_sendGift, params, callback);
    }

    /**
     * Identical params to sendGift, but it posts to the random gift path, and its reply parses
     * into the same SendGiftResponse.
     */
    public void sendRandomGift(Context context, int myUserId, int fromUserId, int toUserId, int roomId, int pointCount, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("from_uid", fromUserId);
        params.put("to_uid", toUserId);
        params.put("room_id", roomId);
        params.put("box", pointCount);
        request(false, context, FUNC_ID.f_sendGiftRandom, params, callback);
    }


    /**
     * getOrderData is sent as purchase_data and purchaseToken as purchase_signature. The reply
     * parses into ChargeResponse.
     */
    public void purchaseItem(Context context, int myUserId, String productId, String orderId, String getOrderData, String purchaseToken, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("product_id", productId);
        params.put("order_id", orderId);
        params.put("purchase_data", getOrderData);
        params.put("purchase_signature", purchaseToken);
        request(true, context, FUNC_ID.f_purchaseItem, params, callback);
    }



    /**
     * historyType selects the list on the server. The reply parses into HistoryResponse, paged by
     * offset and limit.
     */
    public void getHistoryList(Context context, int myUserId, int historyType, int offset, int limit, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("type", historyType);
        params.put("offset", offset);
        params.put("limit", limit);
        request(false, context, FUNC_ID.f_historyList, params, callback);
    }

    /**
     * Unlike the Y or N flags elsewhere, like is sent as 1 or 0. The reply parses into
     * ChargeResponse.
     */
    public void facebookLike(Context context, int myUserId, boolean isLike, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("like", isLike ? 1 : 0);
        request(false, context, FUNC_ID.f_facebookLike, params, callback);
    }

    /**
     * Shows a dialog, and the reply carries point, cash and the like flag.
     */
    public void getChargeInfo(Context context, int myUserId, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        request(true, context, FUNC_ID.f_getChargeInfo, params, callback);
    }






    /**
     * f_verifyEmail has no parse case, so success delivers null and only the result code signals
     * the outcome.
     */
    public void verifyEmail(Context context, int myUserId, String email, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("email", email);
        request(true, context, FUNC_ID.f_verifyEmail, params, callback);
    }

    /**
     * The code is sent next to the same email. This call also has no parse case, so success
     * delivers null.
     */
    public void verifyEmailCode(Context context, int myUserId, String email, String code, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("email", email);
        params.put("code", code);
        request(true, context, FUNC_ID.f_verifyEmailCode, params, callback);
    }


    /**
     * cash is an int amount sent beside the account string under paypal. The reply gives the new
     * balances.
     */
    public void refundPaypal(Context context, int myUserId, String paypalAddr, int cash, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("paypal", paypalAddr);
        params.put("cash", cash);
        request(true, context, FUNC_ID.f_refundPaypal, params, callback);
    }

    /**
     * Same shape as refundPaypal, with the destination sent as email. The reply gives the new
     * balances.
     */
    public void refundGift(Context context, int myUserId, String email, int cash, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("email", email);
        params.put("cash", cash);
        request(true, context, FUNC_ID.f_refundGift, params, callback);
    }

    /**
     * Every bank field is sent as given under its own key. The reply gives the new balances.
     */
    public void refundBank(Context context, int myUserId, String bankHolder, String phoneNumber, String citizenId, String address, String bank, String accountNumber, int cash, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("bank_holder", bankHolder);
        params.put("phone_number", phoneNumber);
        params.put("citizen_id", citizenId);
        params.put("address", address);
        params.put("bank", bank);
        params.put("account_number", accountNumber);
        params.put("cash", cash);
        request(true, context, FUNC_ID.f_refundBank, params, callback);
    }

    /**
     * favSex is a long here, sent as fav_sex. The reply gives the matched room with host and
     * guest.
     */
    public void searchRandomRoom(Context context, int myUserId, long favSex, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("fav_sex", favSex);
        request(true, context, FUNC_ID.f_randomSearchRoom, params, callback);
    }



    /**
     * The reply sets only roomId and maxChatTime, as for startVideoChat.
     */
    public void startRandomVideoChat(Context context, int myUserId, int roomId, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("room_id", roomId);
        request(false, context, FUNC_ID.f_randomStartVideoChat, params, callback);
    }

    /**
     * Same timing params as endVideoChat. The reply gives the new point and cash.
     */
    public void leaveRandomRoom(Context context, int myUserId, int roomId, int timeSpent, long timeStart, long timeEnd, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("room_id", roomId);
        params.put("duration_in_second", timeSpent);
        params.put("start_time", timeStart);
        params.put("end_time", timeEnd);
        request(false, context, FUNC_ID.f_randomLeaveRoom, params, callback);
    }

    /**
     * busy is sent as a raw int. f_setLineBusy has no parse case, so success delivers null.
     */
    public void setLineBusy(Context context, int myUserId, int busy, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("busy", busy);
        request(false, context, FUNC_ID.f_setLineBusy, params, callback);
    }

    /**
     * The only request method that returns its client, so the caller can cancel this request
     * through it. otherUserIds is sent unchanged as peer_uids.
     */
    public AsyncHttpClient getUserStatusList(Context context, int myUserId, String otherUserIds, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("peer_uids", otherUserIds);
        return request(false, context, FUNC_ID.f_getUserStatusList, params, callback);
    }


    /**
     * Sends the images as a multipart files[] array. The reply parses into UploadResponse with one
     * URL per entry of file_urls.
     */
    public void uploadFiles(Context context, int myUserId, String[] imagePaths, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("category", myUserId);

        ArrayList<File> files = new ArrayList<>();
        // Each path becomes a File object without any check; the library checks for existence when
        // the array is added.
        for(int i = 0 ; i < imagePaths.length ; i ++) {
            File f = new File(imagePaths[i]);
            files.add(f);
        }
        // A FileNotFoundException from the library is printed, and the request is still sent with
        // whatever params were set.
        try {
            params.put("files[]", files.toArray(new File[files.size()]));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        request(true, context, FUNC_ID.f_uploadFiles, params, callback);
    }



    /**
     * friend and friendIds are sent as given, next to sort, area and paging. The reply parses into
     * MomentListResponse, where liked is not read.
     */
    public void getMomentList(Context context, int myUserId, int sort, int area, int friend, String friendIds, int offset, int limit, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("sort", sort);
        params.put("area", area);
        params.put("friend", friend);
        params.put("friend_uids", friendIds);
        params.put("offset", offset);
        params.put("limit", limit);
        request(false, context, FUNC_ID.f_momentList, params, callback);
    }

    /**
     * f_momentDelete has no parse case, so success delivers null.
     */
    public void deleteMoment(Context context, int myUserId, int momentId, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("moment_id", momentId);
        request(true, context, FUNC_ID.f_momentDelete, params, callback);
    }

    /**
     * Shows a dialog. The reply parses into MomentDetailResponse, the only moment reply that sets
     * liked.
     */
    public void getMoment(Context context, int myUserId, int momentId, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("moment_id", momentId);
        request(true, context, FUNC_ID.f_momentItem, params, callback);
    }

    /**
     * imagePath is sent as image_urls, the key the moment parser splits on #. f_momentCreate has
     * no parse case, so success delivers null.
     */
    public void createMoment(Context context, int myUserId, int category, String title, String imagePath, String content, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("category", category);
        params.put("title", title);
        params.put("image_urls", imagePath);
        params.put("category", category);
        params.put("desc", content);
        request(true, context, FUNC_ID.f_momentCreate, params, callback);
    }

    /**
     * Sends the same fields as createMoment plus moment_id. Success also delivers null.
     */
    public void updateMoment(Context context, int myUserId, int momentId, int category, String title, String imagePath, String content, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("moment_id", momentId);
        params.put("category", category);
        params.put("title", title);
        params.put("image_urls", imagePath);
        params.put("category", category);
        params.put("desc", content);
        request(true, context, FUNC_ID.f_momentUpdate, params, callback);
    }

    /**
     * f_momentLike has no parse case, so success delivers null; the liked state can be read back
     * with getMoment.
     */
    public void likeMoment(Context context, int myUserId, int momentId, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("moment_id", momentId);
        request(true, context, FUNC_ID.f_momentLike, params, callback);
    }

    /**
     * Cancels a like through its own path. Success delivers null.
     */
    public void cancelMomentLike(Context context, int myUserId, int momentId, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("moment_id", momentId);
        request(true, context, FUNC_ID.f_momentLikeCancel, params, callback);
    }

    /**
     * Shows a dialog, unlike the other list calls here. The reply parses into ListResponse.
     */
    public void getMomentCommentList(Context context, int myUserId, int momentId, int offset, int limit, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("moment_id", momentId);
        params.put("offset", offset);
        params.put("limit", limit);
        request(true, context, FUNC_ID.f_momentCommentList, params, callback);
    }

    /**
     * parentId is sent as the parent comment id.
     */
    public void postMomentComment(Context context, int myUserId, int momentId, String content, int parentId, NetCallback callback) {
        // The reply parses into CommentResponse with only id, order and depth set.
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("moment_id", momentId);
        params.put("comment", content);
        params.put("parent", parentId);
        request(true, context, FUNC_ID.f_momentCommentPost, params, callback);
    }

    /**
     * The comment id is sent under the key cid. Success delivers null.
     */
    public void deleteMomentComment(Context context, int myUserId, int commentId, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("cid", commentId);
        request(true, context, FUNC_ID.f_momentCommentDelete, params, callback);
    }


    /**
     * comment is sent as desc beside title. f_momentReport has no parse case, so success delivers
     * null.
     */
    public void reportMoment(Context context, int myUserId, int momentId, String title, String comment, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("moment_id", momentId);
        params.put("title", title);
        params.put("desc", comment);
        request(true, context, FUNC_ID.f_momentReport, params, callback);
    }

    /**
     * pointCount is sent under point. f_momentSendGift has no parse case, so success delivers
     * null.
     */
    public void sendMomentGift(Context context, int myUserId, int momentId, int pointCount, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("moment_id", momentId);
        params.put("point", pointCount);
        request(true, context, FUNC_ID.f_momentSendGift, params, callback);
    }


    /**
     * No dialog. The reply parses into NoticeListResponse.
     */
    public void getAnnouncePopups(Context context, int myUserId, int offset, int limit, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("offset", offset);
        params.put("limit", limit);
        request(false, context, FUNC_ID.f_announcePopup, params, callback);
    }


    /**
     * category is a string here, unlike the int category of moments, and imageUrls is sent under
     * the singular key image_url. Success delivers null.
     */
    public void createSupport(Context context, int myUserId, String category, String title, String imageUrls, String desc, NetCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", myUserId);
        params.put("category", category);
        params.put("title", title);
        params.put("image_url", imageUrls);
        params.put("desc", desc);
        request(true, context, FUNC_ID.f_supportCreate, params, callback);
    }
}
