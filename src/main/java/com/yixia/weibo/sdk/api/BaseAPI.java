/*
 * Holds endpoint names for a remote JSON API, plus two static helpers that send a GET or a form
 * POST and return the response body as a string. Both helpers add default os and version
 * parameters, send an Accept-Language header built from the default locale, accept gzip and use
 * fixed timeouts. Both return null instead of throwing on ordinary failures, so every caller has
 * to check the result. Most constants are relative names that callers join onto BASE_URL, as
 * ThemeAPI does, while a few are complete addresses used as they stand.
 */
package com.yixia.weibo.sdk.api;

import com.yixia.camera.demo.utils.ConvertToUtils;

import java.util.HashMap;
import java.util.Locale;

public class BaseAPI {

    /**
     * Ends with a slash, so relative endpoint names are joined by plain string concatenation with
     * no separator added.
     */
    public static final String BASE_URL = "https://api.vendor.example/m/";

    /**
     * 新浪认证地址
     */
    public static final String UPLOAD_SINA_TOKEN = "sinasso.json";

    /**
     * qq认证地址
     */
    public static final String UPLOAD_QQ_TOKEN = "qqsso.json";

    /**
     * 微信认证地址
     */
    public static final String UPLOAD_WEIXIN_TOKEN = "wxsso.json";

    /**
     * 获取短信验证平台
     */
    public static final String SMS_CAPTCHA = "sms_captcha.json";

    /**
     * 新用户输入短信手机号和验证码设置用户名及用户密码
     */
    public static final String MODIFY_INFO = "modify-info.json";

    /**
     * 登录
     */
    public static final String LOGIN = "login.json";

    /**
     * 发送短信验证
     */
    public static final String SMS_AUTH = "sms_auth.json";

    /**
     * 用户手机号的修改
     */
    public static final String MOD_PHONE = "mod_phone.json";

    /**
     * 转发分享到微博
     */
    public static final String SHARE_FORWARD = "share-weibo.json";

    /**
     * 点赞
     */
    public static final String GOOD_MARK = "mark.json";

    /**
     * 打赏
     */
    public static final String REWARD = "donate.json";

    /**
     * 取消点赞
     */
    public static final String DEL_GOOD_MARK = "dellike.json";

    /**
     * 上报该视频
     */
    public static final String MEDIA = "media.json";

    /**
     * 获取频道数据
     */
    public static final String CHANNEL_REPORT = "channel-report.json";

    /**
     * 检测更新
     */
    public static final String UPDATE = "ver.json";

    /**
     * 广场话题和精彩视频
     */
    public static final String SQUARE_TOPIC = "mp_topic_act.json";

    /**
     * 热门活动
     */
    public static final String EVENT = "event.json";

    /**
     * 获取主页上的运营内容
     */
    public static final String VEND = "miaopai.json";

    /**
     * 分享到微博后，上报微博ID
     */
    public static final String SHARE_WEIBO_ID = "share_weibo_id.json";

    /**
     * 绑定新浪微博
     */
    public static final String BIND_WEIBO = "bind-weibo.json";

    /**
     * 手机绑定解绑
     */
    public static final String UNBIND_MOB = "unbind_mob.json";

    /**
     * 解绑新浪微博
     */
    public static final String UNBIND_WEIBO = "unbind-weibo.json";

    /**
     * 意见反馈
     */
    public static final String FEEDBACK = "feedback.json";

    /**
     * 点赞后关注
     */
    public static final String FOLLOW_PAIKE = "followpaike.json";

    /**
     * 删除转发
     */
    public static final String DEL_FORWARD = "delforward.json";

    /**
     * 未读消息数
     */
    public static final String MESSAGE_SERVICE = "v4_remind.json";

    public static final String SHARE_FOLLOW = "spread.json";

    public static final String NEARBY = "v2_near.json";

    /**
     * 新设备上报
     */
    public static final String NEW_DEVICE_REPORT = "activate.json";

    public static final String MODIFY_CHANNEL = "modify-channel.json";

    /**
     * 用户信息
     */
    public static final String USER_INFO = "user-info.json";

    /**
     * 广告点击
     */
    public static final String ADVER_SHOW_CLICK = "init_add_stat.json";

    /**
     * 检查用户的升级信息
     */
    public static final String CHECK_SUPER_BOY = "chk_super_boy.json";

    /**
     * 推荐频道
     */
    public static final String RECOMMEND_CHANNELS = "recommend_channels.json";

    /**
     * 表情搜索星级和达人
     */
    public static final String SEARCH_STAR_TALENT = "v2_search_user.json";

    /**
     * 关注搜索
     */
    public static final String SEARCH_FOLLOW_USER = "search_follow.json";

    /**
     * 左侧运营位：广告、活动
     */
    public static final String LEFT_ADS = "left_menu_ad_info.json";

    /**
     * 微信获取信息
     */
    public static final String WEIXIN_GET_ACCESSTOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token";

    /**
     * push设置
     */
    public static final String URL_PUSH = "and_push.json";

    /**
     * push
     */
    public static final String URL_PUSH_STAT = "push_stat.json";

    /**
     * 用户设置
     */
    public static final String USER_SETTING = "user-settings.json";

    /**
     * Holds the same value as REWARD, so both constants point to one endpoint.
     */
    public static final String DONATE = "donate.json";

    /**
     * 皮肤解锁接口
     */
    public static final String THEMEUNLOCK = "u2_themeunlock.json";

    /**
     * 私信@我的接口
     */
    public static final String URL_MESSAGE_AT = "atcmt.json";

    /**
     * 系统消息
     */
    public static final String URL_MESSAGE_SYSTEM = "miscmsg.json";

    /**
     * 系统消息（新接口，用以跟点赞分开）
     */
    public static final String URL_V2_MISCMSG = "v2_miscmsg.json";

    /**
     * 活动消息
     */
    public static final String URL_MESSAGE_ACTIVITY = "activity.json";

    /**
     * 活动消息（新接口，用以跟点赞分开）
     */
    public static final String URL_V2_MESSAGE_ACTIVITY = "v2_activity.json";

    /**
     * 发起视频回复
     */
    public static final String URL_SUBMIT_VIDEO_REPLAY = "open_thread.json";

    /**
     * 获取视频回复
     */
    public static final String URL_GET_VIDEO_REPLIES = "thread.json";


    /**
     * 可订阅频道列表
     */
    public static final String URL_GET_SUBSCRIPTION_LIST = "can_sub_cate.json";

    /**
     * 检测用户是否订阅了指定频道
     */
    public static final String URL_GET_SUBSCRIPTION_OR_NOT = "sub_cate.json";

    /**
     * 设置系统新消息提示状态
     */
    public static final String URL_SET_NEW_MESSAGE_REMIND = "remind_set.json";

    /**
     * 拍客频道客服群
     */
    public static final String URL_SHOT_CHANNEL = "shot_channel.json";

    /**
     * 新手任务完成接口
     */
    public static final String MISSION_COMPLETED = "mission-completed.json";

    public static final String URL_ADVER_URL = "init_ad.json";

    /**
     * 发现页接口
     */

    public static final String FIND = "new_topic_act.json";

    /**
     * 新下载统计 url 正式
     */
    public static final String DOWNLOAD_STAT_URL = "https://api.vendor.example/vq/download.json";


    /**
     * 新错误统计 url 正式
     */
    public static final String DOWNLOAD_CANCEL_STAT_URL = "https://api.vendor.example/vq/cancel.json";

    /**
     * Sends params as a GET to the given full address and returns the body, or null if anything
     * fails.
     */
    public static String getRequestString(String uri, HashMap<String, Object> params) {
        // A null map is replaced so the defaults below can still be added; a non-null map from the
        // caller is changed in place.
        if (params == null) params = new HashMap<>();
        String response = null;
        try {
            // Defaults are added only when the key is absent, so caller values win; for example,
            // ThemeAPI passes version "1.0.0", so "4.0.0" is never sent on those calls.
            if (!params.containsKey("os")) params.put("os", "android");
            if (!params.containsKey("version")) params.put("version", "4.0.0");

            // Both timeouts are 10 * 1000 = 10000, double the POST helper's value; the body is
            // decompressed when the server answers with gzip.
            response = HttpRequest.get(uri, params, false)
                    .header("Accept-Language", ConvertToUtils.toString(getLocale()))
                    .acceptGzipEncoding().uncompress(true)
                    .connectTimeout(10 * 1000).readTimeout(10 * 1000)
                    .body();
        } catch (Exception | OutOfMemoryError e) {
        }
        // Stays null when an Exception or an OutOfMemoryError was caught during the request.
        return response;
    }

    /**
     * Same defaults and header as getRequestString, but params are sent as a form body and the
     * timeouts are 5 * 1000 = 5000.
     */
    public static String postRequestString(String uri, HashMap<String, Object> params) {
        if (params == null) params = new HashMap<>();
        String response = null;
        try {
            if (!params.containsKey("os")) params.put("os", "android");
            if (!params.containsKey("version")) params.put("version", "4.0.0");

            response = HttpRequest.post(uri)
                    .header("Accept-Language", ConvertToUtils.toString(getLocale()))
                    .acceptGzipEncoding().uncompress(true)
                    .connectTimeout(5 * 1000).readTimeout(5 * 1000)
                    .form(params).body();
        } catch (Exception e) {
        }
        return response;
    }

    /**
     * Read on every call, so a change to the JVM default locale shows up in the next request's
     * Accept-Language header.
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
