/*
 * Static request facade: each public method builds form parameters for one server endpoint, sends
 * them through the single shared xUtils HttpUtils client, and returns the HttpHandler for the
 * request in flight, with the response handed to the listener whose parser type matches that
 * endpoint. Every method except doGetAllCity starts from getRequestParams, which attaches a
 * URL-encoded client version cookie and, when one is stored in preferences, the session id cookie.
 * The stored sid is the only state shared between calls besides the client, and it is re-read on
 * every request. doSetPersonInfo also asks PersonCompare which images changed, so only changed,
 * existing files are uploaded.
 */
package com.mellarel.net;

import android.os.Build;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellarel.YotaApplication;
import com.mellarel.mine.data.PersonCompare;
import com.mellarel.net.listener.JSONArrayRequestCallBack;
import com.mellarel.net.listener.JSONObjectRequestCallBack;
import com.mellarel.net.params.CreateActive;
import com.mellarel.net.params.Register;
import com.mellarel.net.parser.ActiveThemeParser;
import com.mellarel.net.parser.ActivityParser;
import com.mellarel.net.parser.AreaParser;
import com.mellarel.net.parser.CityParser;
import com.mellarel.net.parser.GetCityParser;
import com.mellarel.net.parser.LogOutParser;
import com.mellarel.net.parser.LoginParser;
import com.mellarel.net.parser.MacthPersonUser;
import com.mellarel.net.parser.OtherUserInfoParser;
import com.mellarel.net.parser.PersionInfoParser;
import com.mellarel.net.parser.ProvinceParser;
import com.mellarel.net.parser.RegisterParser;
import com.mellarel.net.parser.ShareParser;
import com.mellarel.net.parser.SimpParser;
import com.mellarel.net.parser.SimpleUserParser;
import com.mellarel.net.parser.UpdateParser;
import com.mellarel.net.parser.UserTagParser;
import com.mellarel.util.LogUtil;
import com.mellarel.util.PreferencesManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetManager {

	/**
	 * Endpoint paths are appended to this with plain concatenation and carry no leading slash, so
	 * the trailing slash here is required; "login/login" becomes BASE_URL + "login/login".
	 */
	public static final String BASE_URL = "http://api.app-server.example/";
	/**
	 * One client instance is shared by every request method, so any configuration applied to it
	 * affects all endpoints.
	 */
	private static final HttpUtils http = new HttpUtils();
	/**
	 * 检查email
	 * 
	 * @param email
	 * @param listener
	 * @return
	 */
	public static HttpHandler doAuthEmail(String email, JSONObjectRequestCallBack listener) {
		// The email is posted as a single form field to the register check endpoint; the server's
		// verdict reaches the caller only through the listener.
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("email", email);
		return http.send(HttpRequest.HttpMethod.POST,
				BASE_URL + "register/check", rp, listener);
	}

	/**
	 * 注册
	 * 
	 * @param register
	 * @param listener
	 * @return
	 */
	public static HttpHandler doRegister(Register register,
			JSONObjectRequestCallBack<RegisterParser> listener) {
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("nickname", register.username);
		rp.addBodyParameter("password", register.password);
		// Both null and empty share codes leave the field out entirely, rather than sending an
		// empty value.
		if (!TextUtils.isEmpty(register.shareCode)) {
			rp.addBodyParameter("shareCode", register.shareCode);
		}
		rp.addBodyParameter("email", register.email);
		rp.addBodyParameter("birthday", register.birthday);
		rp.addBodyParameter("sex", register.sex);

		// The avatar is attached only when present; the text fields above are added whatever their
		// values.
		if (register.avatar != null) {
			rp.addBodyParameter("avatar", register.avatar);
		}

		return http.send(HttpRequest.HttpMethod.POST,
				BASE_URL + "register/reg", rp, listener);
	}

	/**
	 * 登录
	 * 
	 * @param username
	 * @param password
	 * @param listener
	 * @return
	 */
	public static HttpHandler doLogin(String username, String password,
			JSONObjectRequestCallBack<LoginParser> listener) {
		// Credentials travel as form body fields; the cookies from getRequestParams are sent
		// alongside them.
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("username", username);
		rp.addBodyParameter("password", password);
		return http.send(HttpRequest.HttpMethod.POST,
				BASE_URL + "login/login", rp, listener);
	}

	/**
	 * 忘记密码
	 * 
	 * @param email
	 * @param listener
	 * @return
	 */
	public static HttpHandler doFindPassword(String email, JSONObjectRequestCallBack<SimpParser> listener) {
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("email", email);
		return http.send(HttpRequest.HttpMethod.POST,
				BASE_URL + "login/findPwd", rp, listener);
	}

	/**
	 * 登出
	 * 
	 * @param listener
	 * @return
	 */
	public static HttpHandler doLogOut(JSONObjectRequestCallBack<LogOutParser> listener) {
		// No body fields are sent, so the only data identifying the session are the cookie
		// headers, including sid when one is stored.
		RequestParams rp = getRequestParams();
		return http.send(HttpRequest.HttpMethod.POST,
				BASE_URL + "login/logout", rp, listener);
	}

	/**
	 * mime 获取别人信息
	 * 
	 * @param id
	 * @param listener
	 * @return
	 */
	public static HttpHandler doGetOtherUserInfo(String id, JSONObjectRequestCallBack<OtherUserInfoParser> listener) {
		// The other user's id is the only body field; the caller's own session rides in the sid
		// cookie.
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("id", id);
		return http.send(HttpRequest.HttpMethod.POST,
				BASE_URL + "profile/user", rp, listener);
	}
	/**
	 * mime 获取自己信息
	 * 
	 * @param listener
	 * @return
	 */
	public static HttpHandler doGetPersonInfo(JSONObjectRequestCallBack<PersionInfoParser> listener) {
		// Asks for the caller's own profile with headers only; no user id is sent in the body.
		RequestParams rp = getRequestParams();
		return http.send(HttpRequest.HttpMethod.POST,
				BASE_URL + "profile/my", rp, listener);
	}
	
	/**
	 * 修改个人资料
	 */
	public static HttpHandler doSetPersonInfo(PersionInfoParser.PersonInfo info, JSONObjectRequestCallBack<SimpParser> listener){
		// All nine text fields are sent on every call, whether or not they changed; only the
		// images below are filtered by change.
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("nickname", info.nickname);
		rp.addBodyParameter("signature", info.signature);
		rp.addBodyParameter("mini_signature", info.mini_signature);
		rp.addBodyParameter("birthday", info.birthday);
		rp.addBodyParameter("height", info.height);
		rp.addBodyParameter("weight", info.weight);
		rp.addBodyParameter("school", info.school);
		rp.addBodyParameter("company", info.company);
		rp.addBodyParameter("from", info.from);
		
		// Each image follows one rule: attach the file only when its path is non-empty,
		// PersonCompare reports that key as changed, and the file exists on disk. For example,
		// avatar "" makes fileHead null and the upload is skipped.
		boolean isChangeHead = PersonCompare.getInstance().isChangeForKey(PersonCompare.PERSON_KEY.AVATAR,info);
		File fileHead = TextUtils.isEmpty(info.avatar) ? null : new File(info.avatar);
		// The isEmpty test must come first: when the path is empty, fileHead is null and the
		// short-circuit keeps exists() from being called on it. A changed path that points to a
		// missing file is dropped without any error.
		if(!TextUtils.isEmpty(info.avatar)&&isChangeHead&&fileHead.exists()){
			rp.addBodyParameter("avatar", fileHead);
		}
		// image0 through image4 repeat the avatar rule, each checked against its own PERSON_KEY,
		// so any subset of the five may be uploaded.
		boolean isChangedImg0 = PersonCompare.getInstance().isChangeForKey(PersonCompare.PERSON_KEY.IMAGE_0,info);
		File fileImg0 = TextUtils.isEmpty(info.image0) ? null : new File(info.image0);
		if(!TextUtils.isEmpty(info.image0)&&isChangedImg0&&fileImg0.exists()){
			rp.addBodyParameter("image0", fileImg0);
		}
		boolean isChangedImg1 = PersonCompare.getInstance().isChangeForKey(PersonCompare.PERSON_KEY.IMAGE_1,info);
		File fileImg1 = TextUtils.isEmpty(info.image1) ? null : new File(info.image1);
		if(!TextUtils.isEmpty(info.image1)&&isChangedImg1&&fileImg1.exists()){
			rp.addBodyParameter("image1", fileImg1);
		}
		boolean isChangedImg2 = PersonCompare.getInstance().isChangeForKey(PersonCompare.PERSON_KEY.IMAGE_2,info);
		File fileImg2 = TextUtils.isEmpty(info.image2) ? null : new File(info.image2);
		if(!TextUtils.isEmpty(info.image2)&&isChangedImg2&&fileImg2.exists()){
			rp.addBodyParameter("image2", fileImg2);
		}
		boolean isChangedImg3 = PersonCompare.getInstance().isChangeForKey(PersonCompare.PERSON_KEY.IMAGE_3,info);
		File fileImg3 = TextUtils.isEmpty(info.image3) ? null : new File(info.image3);
		if(!TextUtils.isEmpty(info.image3)&&isChangedImg3&&fileImg3.exists()){
			rp.addBodyParameter("image3", fileImg3);
		}
		boolean isChangedImg4 = PersonCompare.getInstance().isChangeForKey(PersonCompare.PERSON_KEY.IMAGE_4,info);
		File fileImg4 = TextUtils.isEmpty(info.image4) ? null : new File(info.image4);
		if(!TextUtils.isEmpty(info.image4)&&isChangedImg4&&fileImg4.exists()){
			rp.addBodyParameter("image4", fileImg4);
		}
		// All edits, text and images alike, go to the same profile edit endpoint in one request.
		return http.send(HttpRequest.HttpMethod.POST,
				BASE_URL + "profile/edit", rp, listener);
	}
	/**
	 * 获取个人标签
	 */
	public static HttpHandler doGetUserTag(JSONObjectRequestCallBack<UserTagParser> callBack){
		// The tag list needs no parameters beyond the common headers.
		RequestParams rp = getRequestParams();
		return http.send(HttpRequest.HttpMethod.POST,
				BASE_URL + "tag/all", rp, callBack);
	}
	/**
	 * 获取省级列表
	 */
	public static HttpHandler doGetProvince( JSONObjectRequestCallBack<ProvinceParser> listener){
		// The region lookups form a chain: province list first, then the cities of a chosen
		// province id, then the areas of a chosen city id.
		RequestParams rp = getRequestParams();
		return http.send(HttpRequest.HttpMethod.POST,
				BASE_URL + "profile/province", rp, listener);
	}
	/**
	 * 获取省级下的市级列表
	 * @param id  省id
	 * @param listener
	 * @return
	 */
	public static HttpHandler doGetCity( String id,JSONObjectRequestCallBack<CityParser> listener){
		// id is a province id taken from the province list.
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("id", id);
		return http.send(HttpRequest.HttpMethod.POST,
				BASE_URL + "profile/city", rp, listener);
	}
	/**
	 * 获取市级下的区级列表
	 * @param id  市id
	 * @param listener
	 * @return
	 */
	public static HttpHandler doGetArea( String id, JSONObjectRequestCallBack<AreaParser> listener){
		// id is a city id taken from the city list.
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("id", id);
		return http.send(HttpRequest.HttpMethod.POST,
				BASE_URL + "profile/area", rp, listener);
	}
	/**
	 * 上行定位
	 * @param lat
	 * @param lng
	 * @param listener
	 * @return
	 */
	public static HttpHandler doUpdateLocation(String lat, String lng, JSONObjectRequestCallBack<SimpParser> listener){
		// Coordinates are sent exactly as the caller formatted them; doUpdateL posts to the same
		// endpoint from numeric values.
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("lat", lat);
		rp.addBodyParameter("lng", lng);
		return http.send(HttpRequest.HttpMethod.POST,
				BASE_URL + "profile/location", rp, listener);
	}
	/**
	 * 设置约会
	 * @param sex
	 * @param listener
	 * @return
	 */
	public static HttpHandler doSetDate(String sex, JSONObjectRequestCallBack<SimpParser> listener){
		// Same sex field as doSetActive, but posted to the profile setting endpoint instead of the
		// event one.
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("sex",sex);
		return http.send(HttpRequest.HttpMethod.POST,
				BASE_URL + "profile/setting", rp, listener);
	}
	/**
	 * 设置活动
	 * @param sex
	 * @param listener
	 * @return
	 */
	public static HttpHandler doSetActive(String sex,JSONObjectRequestCallBack<SimpParser> listener){
		// Identical body to doSetDate; only the endpoint differs.
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("sex", sex);
		return http.send(HttpRequest.HttpMethod.POST,
				BASE_URL + "event/setting", rp, listener);
	}
	/**
	 * 约会匹配列表
	 * @param size
	 * @param page
	 * @param listener
	 * @return
	 */
	public static HttpHandler doGetAllDate(String size, String page, JSONArrayRequestCallBack<MacthPersonUser> listener){
		// Paging values are passed through as strings, and the array callback receives the matched
		// user list.
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("size", size);
		rp.addBodyParameter("page", page);
		return http.send(HttpRequest.HttpMethod.POST,
				BASE_URL + "profile/search", rp, listener);
	}
	/**
	 * 不喜欢活动信息
	 * @param id
	 * @param callBack
	 * @return
	 */
	public static HttpHandler doDislikeActive(String id, JSONObjectRequestCallBack<SimpParser> callBack){
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("id",id);
		// Marks an event as disliked by its id.
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"event/dislike", rp, callBack);
	}
	/**
	 * 获取城市列表
	 * @param callBack
	 * @return
	 */
	public static HttpHandler doGetAllCity(JSONObjectRequestCallBack<GetCityParser> callBack){
		// The one request built without getRequestParams: a GET with no parameters, so neither the
		// version cookie nor the sid cookie is sent.
		return http.send(HttpRequest.HttpMethod.GET, BASE_URL+"profile/cityall", callBack);
	}
	/**
	 * 获取所有活动
	 * @param callBack
	 * @return
	 */
	public static HttpHandler doGetAllActive(JSONArrayRequestCallBack<ActivityParser> callBack){
		RequestParams rp = getRequestParams();
		// No filter or paging fields are sent, so the result set depends on the server and the
		// session cookie.
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"event/search", rp, callBack);
	}
	/**
	 * 获取活动主题
	 * @param callBack
	 * @return
	 */
	public static HttpHandler doGetActiveTheme(JSONArrayRequestCallBack<ActiveThemeParser> callBack){
		RequestParams rp = getRequestParams();
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"event/topics", rp, callBack);
	}
	/**
	 * 创建活动
	 * @param active
	 * @param callBack
	 * @return
	 */
	public static HttpHandler doCreateActive(CreateActive active, JSONObjectRequestCallBack<SimpParser> callBack){
		RequestParams rp = getRequestParams();
		// Each CreateActive field maps one to one onto a form field of the same name.
		rp.addBodyParameter("topic", active.topic);
		rp.addBodyParameter("desc", active.desc);
		rp.addBodyParameter("time", active.time);
		rp.addBodyParameter("place", active.place);
		rp.addBodyParameter("tags", active.tags);
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"event/add", rp,callBack);
	}
	/**
	 * 喜欢约会对象
	 * @param id
	 * @param callBack
	 * @return
	 */
	public static HttpHandler doMatchDate(String id, JSONObjectRequestCallBack<SimpParser> callBack){
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("id", id);
		// Like on a date candidate is posted to profile/yota; its dislike counterpart is
		// doDislikeDate.
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"profile/yota",rp, callBack);
	}
	/**
	 * 喜欢活动
	 * @param uid
	 * @param activeId
	 * @param callBack
	 * @return
	 */
	public static HttpHandler doYotaActive(String uid, String activeId,JSONObjectRequestCallBack<SimpParser> callBack){
		RequestParams rp = getRequestParams();
		// The event id is sent under the key "eid", not under the parameter's own name.
		rp.addBodyParameter("uid", uid);
		rp.addBodyParameter("eid", activeId);
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"event/yota", rp, callBack);
	}
	/**
	 * 不喜欢约会对象
	 * @param id
	 * @param callBack
	 * @return
	 */
	public static HttpHandler doDislikeDate(String id,JSONObjectRequestCallBack<SimpParser> callBack){
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("id", id);
		// Same id field as doMatchDate, sent to the dislike endpoint.
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"profile/dislike", rp,callBack);
	}
	/**
	 * 获取我创建的活动
	 */
	public static HttpHandler doGetMyActive(JSONArrayRequestCallBack<ActivityParser> callBack){
		// Lists events owned by the session's user; the array callback parses each entry with
		// ActivityParser.
		RequestParams rp = getRequestParams();
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"event/my", rp, callBack);
	}
	/**
	 * 关闭活动
	 */
	public static HttpHandler doCloseActive(String id, JSONObjectRequestCallBack<SimpParser> callBack){
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("id", id);
		// Close and reopen take the same event id and differ only in endpoint.
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"event/close", rp,callBack);
	}
	/**
	 * 重启活动
	 */
	public static HttpHandler doRestartActive(String id,JSONObjectRequestCallBack<SimpParser> callBack){
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("id", id);
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"event/open", rp, callBack);
	}
	/**
	 * 获取简单用户信息
	 */
	public static HttpHandler doGetSimpleUserInfo(String username ,JSONObjectRequestCallBack<SimpleUserParser> callBack){
		RequestParams rp = getRequestParams();
		// Looks up by username rather than id, unlike the other profile queries.
		rp.addBodyParameter("username", username);
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"profile/mini", rp, callBack);
	}
	/**
	 * 预览时间
	 */
	public static HttpHandler doLockTime( JSONObjectRequestCallBack<SimpleUserParser> callBack){
		RequestParams rp = getRequestParams();
		// Sends headers only and parses the reply with the same SimpleUserParser as
		// doGetSimpleUserInfo.
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"profile/lock", rp, callBack);
	}
	/**
	 * 举报
	 */
	public static HttpHandler doReport( String uid, JSONObjectRequestCallBack<SimpParser> callBack){
		RequestParams rp = getRequestParams();
		// Report and block both identify the target by "uid" and differ only in endpoint.
		rp.addBodyParameter("uid", uid);
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"profile/report", rp, callBack);
	}
	/**
	 *屏蔽
	 */
	public static HttpHandler doBlock( String uid, JSONObjectRequestCallBack<SimpParser> callBack){
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("uid", uid);
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"profile/block", rp, callBack);
	}
	/**
	 * 获取邀请信息
	 */
	public static HttpHandler doGetDateShareInfo(JSONObjectRequestCallBack<ShareParser> callBack){
		RequestParams rp = getRequestParams();
		// Share info for dates needs no id; the event variant below adds "eid".
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"profile/shareinfo",rp, callBack);
	}
	/**
	 * 获取活动邀请信息
	 */
	public static HttpHandler doGetActiveShareInfo(String eid, JSONObjectRequestCallBack<ShareParser> callBack){
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("eid", eid);
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"event/shareinfo", rp, callBack);
	}
	/**
	 * 约会被喜欢 (yota)
	 */
	public static HttpHandler doDateYota(String id, JSONObjectRequestCallBack<SimpParser> callBack){
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("id", id);
		// Answers a like on the date side using the other user's id.
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"profile/fyota", rp, callBack);
	}
	/**
	 * 活动被喜欢(yota)
	 */
	public static HttpHandler doActiveYota(String uid, String eid, JSONObjectRequestCallBack<SimpParser> callBack){
		RequestParams rp = getRequestParams();
		rp.addBodyParameter("uid", uid);
		rp.addBodyParameter("eid", eid);
		// Answers a like on an event side, needing both the user and the event id.
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"event/fyota", rp, callBack);
	}
	/**
	 * 升级
	 */
	public static HttpHandler doCheckVersion(JSONObjectRequestCallBack<UpdateParser> callBack){
		RequestParams rp = getRequestParams();
		// The body is empty; the client version reaches the server only through the version
		// cookie.
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"update/checkversion",rp, callBack);
	}
	/**
	 * 上行定位（数值经纬度）
	 */
	public static HttpHandler doUpdateL(double Latitude,double Longitude, JSONObjectRequestCallBack<SimpParser> callBack){
		RequestParams rp=getRequestParams();
		// String concatenation formats each double with Double.toString, so 31.2 is sent as
		// "31.2", but a value such as 0.0001 is sent as "1.0E-4".
		rp.addBodyParameter("lat", ""+Latitude);
		rp.addBodyParameter("lng", ""+Longitude);
		return http.send(HttpRequest.HttpMethod.POST, BASE_URL+"profile/location",rp, callBack);
	}
	
	/**
	 * 封装 HEAD
	 * 
	 * @return
	 */
	private static RequestParams getRequestParams() {
		// A fresh instance per request keeps headers and fields from one call out of the next.
		RequestParams rp = new RequestParams();
		// The sid is read on every request, so a newly stored or cleared value applies to the next
		// call; a missing key yields null.
		String sid = PreferencesManager.getInstance(
				YotaApplication.getContext()).getString(
						"KEY_SID", null);
		// With a model of "ModelX" and release "9" this builds "Yota Android/100 (ModelX;9)".
		String v = "Yota Android/100 (" + Build.MODEL + ";"
				+ Build.VERSION.RELEASE + ")";
		try {
			// The encoded form of the example is "Yota+Android%2F100+%28ModelX%3B9%29". Encoding
			// keeps the space, slash and semicolon from breaking the cookie syntax. This line only
			// logs the value.
			LogUtil.d("CRL", "version " + URLEncoder.encode(v, "UTF-8"));
			// The version goes in its own cookie header, added before any sid header.
			rp.addHeader("cookie", "version=" + URLEncoder.encode(v, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this branch should not run; if it did, the request
			// would go out without the version cookie.
			e.printStackTrace();
		}
		// Null and empty both skip the sid, so requests made before any session is stored carry
		// only the version cookie.
		if (!TextUtils.isEmpty(sid)) { 
			// The sid is added as a second, separate cookie header, not merged into the version
			// one, and is sent without encoding.
			rp.addHeader("cookie", "sid=" + sid);
		}
		return rp;
	}
}
