/*
 * Maps each client request to the shop and ordering server onto one ApiHandle call. Each call
 * carries a relative path built from the constants below plus caller values, an HTTP verb, an
 * optional parameter or file map, and the type the response should be read as. The methods are
 * static pass-throughs with no state of their own, so they impose no call order. Path segments are
 * joined by plain string concatenation, so each argument appears exactly as its string form, and a
 * null becomes the text null. Most responses are described by a Gson TypeToken of InvokeResult
 * around the expected bean; the caller's assignment fixes T.
 */
package com.solvetra.o2o.users.http;

import com.google.gson.reflect.TypeToken;
import com.solvetra.o2o.users.bean.AccountAuditBean;
import com.solvetra.o2o.users.bean.AccountBean;
import com.solvetra.o2o.users.bean.AccountFailureBean;
import com.solvetra.o2o.users.bean.AccountSettledBean;
import com.solvetra.o2o.users.bean.AddrBean;
import com.solvetra.o2o.users.bean.AttentionBean;
import com.solvetra.o2o.users.bean.LoginBean;
import com.solvetra.o2o.users.bean.OrderNoticeBean;
import com.solvetra.o2o.users.bean.OrderProductsBean;
import com.solvetra.o2o.users.bean.OrderTrackBean;
import com.solvetra.o2o.users.bean.OrderTrackX1Bean;
import com.solvetra.o2o.users.bean.OrderX1Bean;
import com.solvetra.o2o.users.bean.ProductClassifyBean;
import com.solvetra.o2o.users.bean.ShopAddBean;
import com.solvetra.o2o.users.bean.ShopAddrBean;
import com.solvetra.o2o.users.bean.ShopAdviceBean;
import com.solvetra.o2o.users.bean.ShopBean;
import com.solvetra.o2o.users.bean.ShopCartResultBean;
import com.solvetra.o2o.users.bean.ShopCartokFailBean;
import com.solvetra.o2o.users.bean.ShopCartokInitBean;
import com.solvetra.o2o.users.bean.ShopClassifyBean;
import com.solvetra.o2o.users.bean.ShopDetailAdviceBean;
import com.solvetra.o2o.users.bean.ShopDetailBean;
import com.solvetra.o2o.users.bean.ShopInfoBean;
import com.solvetra.o2o.users.bean.ShopProTypesBean;
import com.solvetra.o2o.users.bean.ShopProductBean;
import com.solvetra.o2o.users.bean.ShopProductExpandableBean;
import com.solvetra.o2o.users.bean.ShopProductInfoBean;
import com.solvetra.o2o.users.bean.TcpAdviceBean;

import java.io.File;
import java.util.List;
import java.util.Map;

public class HttpPara {

	/**
	 * The HTTP verb chosen by each method, not the path alone, selects the server action: several
	 * constants below share the same text.
	 */
	private static String LOGIN = "/user/login";

	private static String LOGIN_PASS = "/user/set/passwd";
	private static String LOGIN_SIGN = "/user/register";

	/**
	 * Same text as ACCOUNT_CODE, so the login and account captcha calls reach identical URLs.
	 */
	private static String LOGIN_CAPTCHA = "/captcha/";

	// 语音
	private static String LOGIN_CAPTCHA_VOICE = "/captcha/voice/";

	private static String LOGIN_PHONE = "/user/exists/";

	private static String LOGIN_LOGOUT = "/user/logout";

	private static String ACCOUNT = "/user/u/short";
	private static String ACCOUNT_TOU = "/user/img";

	private static String ACCOUNT_NAME = "/user/u/nick";

	private static String ACCOUNT_PASS = "/user/password";

	private static String ACCOUNT_CODE = "/captcha/";

	private static String ACCOUNT_CODE_VOICE = "/captcha/voice/";

	private static String ACCOUNT_PHONE = "/user/mobile";

	private static String ACCOUNT_STATISTICS = "/shopVet/own/";

	private static String SHOP = "/shop/near/";

	private static String SHOP_ITEM = "/shop/nears/";
	private static String SHOP_FIND = "/shop/nears/q/";

	private static String SHOP_PRODUCT_ID = "/product/mulitiProps/";

	/**
	 * SHOP_ADDR, SHOP_LOC and SHOP_DELETE are all /location; HttpShopAddr uses GET, HttpShopLoc
	 * POST and HttpShopAddrDelete DELETE on it.
	 */
	private static String SHOP_ADDR = "/location";
	private static String SHOP_CURRENT_LOC = "/user/currentLoc";
	private static String SHOP_CLASSIFY = "/shopCate/top";
	private static String SHOP_FIRST_ORDER = "/banner";
	private static String SHOP_LOC = "/location";
	private static String SHOP_DELETE = "/location";
	private static String SHOP_PROTYPE = "/shop/init/";
	private static String SHOP_ADVICE = "/uf/follow";
	private static String SHOP_ADVICE_X1 = "/uf/follow/cancel/";
	/**
	 * Same text as ORDER_ADVICE; the two calls differ only in the bean the reply is read as.
	 */
	private static String SHOP_DETAIL_ADVICE = "/uf/chat/";
	private static String SHOP_PRODUCT = "/product/list/x1/";
	private static String SHOP_PRODUCT_FIND = "/product/list/q/";
	private static String SHOP_DETAIL = "/product/ud/";
	private static String SHOP_PRODUCT_INFO = "/product/ud/";
	private static String SHOP_PRODUCT_INFO_PARAMETER = "/product/mulitiProps/";
	private static String SHOP_CART = "/product/u/sync/x1";
	private static String SHOP_FIRST = "/shop/first/";
	private static String SHOP_INFO = "/shop/info/";
	private static String SHOP_CLASSIFY_X1 = "/shop/cate/";
	private static String SHOP_INFO_NEW = "/shop/info/x1/";

	/**
	 * All four address constants are /address; listing uses GET, deleting DELETE, editing PUT and
	 * adding POST.
	 */
	private static String ADDR = "/address";
	private static String ADDR_DELETE = "/address";
	private static String ADDR_EDIT = "/address";
	private static String ADDR_ADD = "/address";
	private static String ADDR_CODE = "/address/check/";
	private static String CART_INIT = "/order/confirm/init/x1";
	private static String CART_LOC = "/order/address/default/";
	private static String CART_LOGISTICS = "/order/ux1/";
	private static String CART_CARTOK = "/order/v114";
	private static String CART_CARTOK_NEW = "/order/x1";
	private static String CART_MORE = "/order/products/";
	private static String ORDER_TRACK = "/order/track/";

	private static String ORDER_TRACK_X1 = "/order/u/x1/";
	private static String ORDER_QUIT = "/order/cancel/u/";
	private static String ORDER_OWNER = "/order/reminder/";

	private static String ORDER_ADVICE = "/uf/chat/";

	private static String ORDER_NOTICE = "/notify";

	private static String ORDER_NOTICE_DELETE = "/notify";

	private static String SYSTEM_SUGGEST = "/feedback";

	private static String SYSTEM_VERSION = "/version/new/";

	private static String PRODUCT_EDIT = "/product/";

	private static String SERVICE_ALIAS = "/push/set/alias";

	private static String ATTENTION = "/uf";

	public static <T> T HttpAddrAdd(Map<String, Object> maps) {
		return ApiHandle.<T> DoPost(ADDR_ADD, maps,
				new TypeToken<InvokeResult<String>>() {
				}.getType());
	}

	/**
	 * Overload of the add call that checks an address instead. It does a GET on
	 * /address/check/{code}/{addrId}.
	 */
	public static <T> T HttpAddrAdd(String code, String addrId) {
		return ApiHandle.<T> DoGet(ADDR_CODE + code + "/" + addrId, null,
				new TypeToken<InvokeResult<String>>() {
				}.getType());
	}

	/**
	 * Login alone passes a second true after the response type, besides the leading true it shares
	 * with the captcha, phone-check and version calls; ApiHandle decides what these flags do.
	 */
	public static <T> T HttpLogin(Map<String, Object> maps) {
		return ApiHandle.<T> DoPost(LOGIN, maps,
				true,
				new TypeToken<InvokeResult<LoginBean>>() {
				}.getType(), true);
	}

	/**
	 * Passes the raw InvokeResult class, so no element type is given for data; sign-up, logout,
	 * address delete and edit, order cancel and reminder, and feedback do the same.
	 */
	public static <T> T HttpLoginPass(Map<String, Object> maps) {
		return ApiHandle.<T> DoPut(LOGIN_PASS, maps, true,
				InvokeResult.class);
	}

	public static <T> T HttpLoginSign(Map<String, Object> maps) {
		return ApiHandle.<T> DoPost(LOGIN_SIGN, maps,
				true, InvokeResult.class);
	}

	public static <T> T HttpLoginCaptcha(String type, String phon) {
		return ApiHandle.<T> DoGet(LOGIN_CAPTCHA + type + "/" + phon, null,
				true,
				new TypeToken<InvokeResult<String>>() {
				}.getType());
	}

	public static <T> T HttpLoginCaptchaVoice(String type, String phon) {
		return ApiHandle.<T> DoGet(LOGIN_CAPTCHA_VOICE + type + "/" + phon,
				null,
				true,
				new TypeToken<InvokeResult<String>>() {
				}.getType());
	}

	public static <T> T HttpLoginPhone(String phon) {
		return ApiHandle.<T> DoGet(LOGIN_PHONE + phon, null, true,
				new TypeToken<InvokeResult<Boolean>>() {
				}.getType());
	}

	public static <T> T HttpLogout() {
		return ApiHandle.<T> DoGet(LOGIN_LOGOUT, null, InvokeResult.class);
	}

	public static <T> T HttpShopAddr() {
		return ApiHandle.<T> DoGet(SHOP_ADDR, null,
				new TypeToken<InvokeResult<List<ShopAddrBean>>>() {
				}.getType());
	}

	/**
	 * The map is handed to DoDelete as its parameters, and the reply's data is read as a Boolean.
	 */
	public static <T> T HttpShopAddrDelete(Map<String, Object> maps) {
		return ApiHandle.<T> DoDelete(SHOP_DELETE, maps,
				new TypeToken<InvokeResult<Boolean>>() {
				}.getType());
	}

	public static <T> T HttpShopLoc(Map<String, Object> maps) {
		return ApiHandle.<T> DoPost(SHOP_LOC, maps,
				new TypeToken<InvokeResult<ShopAddrBean>>() {
				}.getType());
	}

	public static <T> T HttpShopCurrentLoc(Map<String, Object> maps) {
		return ApiHandle.<T> DoPut(SHOP_CURRENT_LOC, maps,
				new TypeToken<InvokeResult<String>>() {
				}.getType());
	}

	public static <T> T HttpShopClassify() {
		return ApiHandle.<T> DoGet(SHOP_CLASSIFY, null,
				new TypeToken<InvokeResult<List<ShopClassifyBean>>>() {
				}.getType());
	}

	public static <T> T HttpShopFirstOrder() {
		return ApiHandle.<T> DoGet(SHOP_FIRST_ORDER, null,
				new TypeToken<InvokeResult<String>>() {
				}.getType());
	}

	/**
	 * Four caller strings become four segments in order: lng "120.1", lat "30.2", shopId "8", type
	 * "1" gives /shop/near/120.1/30.2/8/1. HttpShopFirst builds the same tail under /shop/first/.
	 */
	public static <T> T HttpShop(String lng, String lat, String shopId,
			String type) {
		return ApiHandle.<T> DoGet(SHOP + lng + "/" + lat + "/" + shopId + "/"
				+ type, null,
				new TypeToken<InvokeResult<List<ShopBean>>>() {
				}.getType());
	}

	public static <T> T HttpShopProductId(int productId) {
		return ApiHandle.<T> DoGet(SHOP_PRODUCT_ID + productId, null,
				new TypeToken<InvokeResult<ShopAddBean>>() {
				}.getType());
	}

	public static <T> T HttpShopItem(int cate, int bottomId) {

		// A bottomId of 0 drops the segment. cate 5 with bottomId 0 gives /shop/nears/5, and with
		// bottomId 12 gives /shop/nears/5/12. Negative ids are still appended.
		String types = "";
		if (bottomId != 0) {
			types = types + "/" + bottomId;
		}

		return ApiHandle.<T> DoGet(SHOP_ITEM + cate + types, null,
				new TypeToken<InvokeResult<List<ShopBean>>>() {
				}.getType());
	}

	/**
	 * keyword is appended unchanged, so any slash or space in it reaches the path as is.
	 */
	public static <T> T HttpShopFind(String keyword, int bottomId) {
		// Same rule as HttpShopItem: a bottomId of 0 leaves the path at /shop/nears/q/{keyword}.
		String types = "";
		if (bottomId != 0) {
			types = types + "/" + bottomId;
		}
		return ApiHandle.<T> DoGet(SHOP_FIND + keyword + types, null,
				new TypeToken<InvokeResult<List<ShopBean>>>() {
				}.getType());
	}

	public static <T> T HttpShopFirst(String lng, String lat, String shopId,
			String type) {
		return ApiHandle.<T> DoGet(SHOP_FIRST + lng + "/" + lat + "/" + shopId
				+ "/" + type, null,
				new TypeToken<InvokeResult<List<ShopBean>>>() {
				}.getType());
	}

	public static <T> T HttpShopProType(String type) {
		return ApiHandle.<T> DoGet(SHOP_PROTYPE + type, null,
				new TypeToken<InvokeResult<ShopProTypesBean>>() {
				}.getType());
	}

	/**
	 * Following is a PUT carrying the map, while cancelling in HttpShopAdviceX1 is a GET with the
	 * id as a path segment.
	 */
	public static <T> T HttpShopAdvice(Map<String, Object> maps) {
		return ApiHandle.<T> DoPut(SHOP_ADVICE, maps,
				new TypeToken<InvokeResult<ShopAdviceBean>>() {
				}.getType());
	}

	public static <T> T HttpShopAdviceX1(String id) {
		return ApiHandle.<T> DoGet(SHOP_ADVICE_X1 + id, null,
				new TypeToken<InvokeResult<String>>() {
				}.getType());
	}

	/**
	 * Same /uf/chat/ prefix as HttpOrderAdvice, but data is read as ShopDetailAdviceBean rather
	 * than TcpAdviceBean.
	 */
	public static <T> T HttpShopDetailAdvice(String id) {
		return ApiHandle.<T> DoGet(SHOP_DETAIL_ADVICE + id, null,
				new TypeToken<InvokeResult<ShopDetailAdviceBean>>() {
				}.getType());
	}

	/**
	 * Takes a String id under /shop/info/; HttpShopInfoNew reads the same ShopInfoBean from
	 * /shop/info/x1/ with an int id.
	 */
	public static <T> T HttpShopInfo(String shopId) {
		return ApiHandle.<T> DoGet(SHOP_INFO + shopId, null,
				new TypeToken<InvokeResult<ShopInfoBean>>() {
				}.getType());
	}

	public static <T> T HttpShopProduct(int shopId, int cateId, int pid,
			String extaFlg) {
		// pid and extaFlg are sent only together. shopId 5, cateId 2, pid 9, extaFlg "12" gives
		// /product/list/x1/5/2/9/12. A null or empty extaFlg gives /product/list/x1/5/2, ignoring
		// pid.
		if (extaFlg != null && extaFlg.length() > 0) {
			return ApiHandle
					.<T> DoGet(
							SHOP_PRODUCT + shopId + "/" + cateId + "/" + pid
									+ "/" + extaFlg,
							null,
							new TypeToken<InvokeResult<List<ShopProductExpandableBean>>>() {
							}.getType());
		} else {
			return ApiHandle
					.<T> DoGet(
							SHOP_PRODUCT + shopId + "/" + cateId,
							null,
							new TypeToken<InvokeResult<List<ShopProductExpandableBean>>>() {
							}.getType());
		}

	}

	/**
	 * Uses the SHOP_PRODUCT prefix with keyword inserted after shopId. pid is again dropped when
	 * extaFlg is null or empty.
	 */
	public static <T> T HttpShopProductFind(int shopId, String keyword, int cateId,
			int pid, String extaFlg) {
		if (extaFlg != null && extaFlg.length() > 0) {
			return ApiHandle
					.<T> DoGet(
							SHOP_PRODUCT + shopId + "/" + keyword + "/" + cateId + "/"
									+ pid + "/" + extaFlg,
							null,
							new TypeToken<InvokeResult<List<ShopProductExpandableBean>>>() {
							}.getType());
		} else {
			return ApiHandle
					.<T> DoGet(
							SHOP_PRODUCT + shopId + "/" + keyword + "/" + cateId,
							null,
							new TypeToken<InvokeResult<List<ShopProductExpandableBean>>>() {
							}.getType());
		}

	}

	/**
	 * Overload of the no-argument HttpShopClassify. This one lists one shop's categories from
	 * /shop/cate/{shopId} as ProductClassifyBean, while the other lists top categories as
	 * ShopClassifyBean.
	 */
	public static <T> T HttpShopClassify(int shopId) {
		return ApiHandle.<T> DoGet(SHOP_CLASSIFY_X1 + shopId, null,
				new TypeToken<InvokeResult<List<ProductClassifyBean>>>() {
				}.getType());
	}

	/**
	 * shopId 4 with keyword "tea" gives /shop/cate/4/tea.
	 */
	public static <T> T HttpShopClassifyFind(int shopId, String keyword) {
		return ApiHandle.<T> DoGet(SHOP_CLASSIFY_X1 + shopId + "/" + keyword,
				null,
				new TypeToken<InvokeResult<List<ProductClassifyBean>>>() {
				}.getType());
	}

	/**
	 * Unlike the int overload, this uses /product/list/q/ with no optional segments and reads flat
	 * ShopProductBean items. shopId "4", key "tea", flag "1" and lastId "30" give
	 * /product/list/q/4/tea/1/30.
	 */
	public static <T> T HttpShopProductFind(String shopId, String key, String flag,
			String lastId) {
		return ApiHandle.<T> DoGet(SHOP_PRODUCT_FIND + shopId + "/" + key + "/"
				+ flag + "/" + lastId, null,
				new TypeToken<InvokeResult<List<ShopProductBean>>>() {
				}.getType());
	}

	/**
	 * SHOP_DETAIL and SHOP_PRODUCT_INFO are both /product/ud/. This call appends id and shopId and
	 * reads ShopDetailBean, while HttpShopProductInfo appends only productId and reads
	 * ShopProductInfoBean.
	 */
	public static <T> T HttpShopDetail(String id, String shopId) {
		return ApiHandle.<T> DoGet(SHOP_DETAIL + id + "/" + shopId, null,
				new TypeToken<InvokeResult<ShopDetailBean>>() {
				}.getType());
	}

	public static <T> T HttpShopProductInfo(int productId) {
		return ApiHandle.<T> DoGet(SHOP_PRODUCT_INFO + productId, null,
				new TypeToken<InvokeResult<ShopProductInfoBean>>() {
				}.getType());
	}

	public static <T> T HttpShopCart(Map<String, Object> maps) {
		return ApiHandle.<T> DoPost(SHOP_CART, maps,
				new TypeToken<InvokeResult<List<ShopCartResultBean>>>() {
				}.getType());
	}

	/**
	 * The Type handed over is a bare List<AddrBean> with no InvokeResult envelope, unlike the
	 * other address calls.
	 */
	public static <T> T HttpAddr() {
		return ApiHandle.<T> DoGet(ADDR, null,
				new TypeToken<List<AddrBean>>() {
				}.getType());
	}

	public static <T> T HttpAddrDelete(Map<String, Object> maps) {
		return ApiHandle.<T> DoDelete(ADDR_DELETE, maps,
				InvokeResult.class);
	}

	public static <T> T HttpAddrEdit(Map<String, Object> maps) {
		return ApiHandle.<T> DoPut(ADDR_EDIT, maps,
				InvokeResult.class);
	}

	public static <T> T HttpCartLoc(String id) {
		return ApiHandle.<T> DoGet(CART_LOC + id, null,
				new TypeToken<InvokeResult<AddrBean>>() {
				}.getType());
	}

	public static <T> T HttpCartInitLoc(Map<String, Object> maps) {
		return ApiHandle.<T> DoPost(CART_INIT, maps,
				new TypeToken<InvokeResult<ShopCartokInitBean>>() {
				}.getType());
	}

	public static <T> T HttpCartLogistics(int direct, int id, int page) {
		// Path order differs from parameter order. direct 1, id 7, page 3 gives
		// /order/ux1/3/1/7.
		return ApiHandle.<T> DoGet(CART_LOGISTICS + page + "/" + direct
				+ "/" + id, null,
				new TypeToken<InvokeResult<List<OrderX1Bean>>>() {
				}.getType());
	}

	/**
	 * HttpCartok and HttpCartokNew differ only in path, /order/v114 versus /order/x1; both read
	 * data as a list of ShopCartokFailBean.
	 */
	public static <T> T HttpCartok(Map<String, Object> maps) {
		return ApiHandle.<T> DoPost(CART_CARTOK, maps,
				new TypeToken<InvokeResult<List<ShopCartokFailBean>>>() {
				}.getType());
	}

	public static <T> T HttpCartokNew(Map<String, Object> maps) {
		return ApiHandle.<T> DoPost(CART_CARTOK_NEW, maps,
				new TypeToken<InvokeResult<List<ShopCartokFailBean>>>() {
				}.getType());
	}

	/**
	 * The type is a bare OrderProductsBean rather than an InvokeResult wrapper, as in the two
	 * order-track calls below.
	 */
	public static <T> T HttpCartokMore(String orderId) {
		return ApiHandle.<T> DoGet(CART_MORE + orderId, null,
				new TypeToken<OrderProductsBean>() {
				}.getType());
	}

	public static <T> T HttpOrderTrack(String orderId) {
		return ApiHandle.<T> DoGet(ORDER_TRACK + orderId, null,
				new TypeToken<OrderTrackBean>() {
				}.getType());
	}

	public static <T> T HttpOrderX1Track(String orderId) {
		return ApiHandle.<T> DoGet(ORDER_TRACK_X1 + orderId, null,
				new TypeToken<OrderTrackX1Bean>() {
				}.getType());
	}

	/**
	 * Cancelling sends a PUT with the map to a fixed path; no order id is appended here, unlike
	 * the reminder call below.
	 */
	public static <T> T HttpOrderQuit(Map<String, Object> maps) {
		return ApiHandle.<T> DoPut(ORDER_QUIT, maps,
				InvokeResult.class);
	}

	public static <T> T HttpOrderOwner(String orderId) {
		return ApiHandle.<T> DoGet(ORDER_OWNER + orderId, null,
				InvokeResult.class);
	}

	public static <T> T HttpOrderAdvice(String orderId) {
		return ApiHandle.<T> DoGet(ORDER_ADVICE + orderId, null,
				new TypeToken<InvokeResult<TcpAdviceBean>>() {
				}.getType());
	}

	/**
	 * Notifications are listed with GET and deleted with DELETE on the same /notify path.
	 */
	public static <T> T HttpOrderNotice() {
		return ApiHandle.<T> DoGet(ORDER_NOTICE, null,
				new TypeToken<InvokeResult<List<OrderNoticeBean>>>() {
				}.getType());
	}

	public static <T> T HttpOrderNoticeDelete(Map<String, Object> maps) {
		return ApiHandle.<T> DoDelete(ORDER_NOTICE_DELETE, maps,
				new TypeToken<InvokeResult<String>>() {
				}.getType());
	}

	public static <T> T HttpSystem(Map<String, Object> maps) {
		return ApiHandle.<T> DoPut(SYSTEM_SUGGEST, maps,
				InvokeResult.class);
	}

	/**
	 * os "a" and appType "b" give /version/new/a/b; the call carries the same leading true flag as
	 * the login-side calls.
	 */
	public static <T> T HttpSystemVersion(String os, String appType) {
		return ApiHandle.<T> DoGet(SYSTEM_VERSION + os + "/" + appType, null,
				true,
				new TypeToken<InvokeResult<String>>() {
				}.getType());
	}

	/**
	 * Passes AccountBean.class directly, so the response type is a plain bean class rather than an
	 * InvokeResult token.
	 */
	public static <T> T HttpAccount() {
		return ApiHandle.<T> DoGet(ACCOUNT, null, AccountBean.class);
	}

	/**
	 * Uses the DoPut overload that takes a file map: the field map is null and only the files in
	 * maps are passed.
	 */
	public static <T> T HttpAccountTou(Map<String, File> maps) {
		return ApiHandle.<T> DoPut(ACCOUNT_TOU, null, maps,
				new TypeToken<InvokeResult<String>>() {
				}.getType());
	}

	public static <T> T HttpAccountName(Map<String, Object> maps) {
		return ApiHandle.<T> DoPut(ACCOUNT_NAME, maps,
				new TypeToken<InvokeResult<String>>() {
				}.getType());
	}

	public static <T> T HttpAccountPass(Map<String, Object> maps) {
		return ApiHandle.<T> DoPut(ACCOUNT_PASS, maps,
				new TypeToken<InvokeResult<String>>() {
				}.getType());
	}

	/**
	 * Builds exactly the URL, flag and response type of HttpLoginCaptcha, because ACCOUNT_CODE and
	 * LOGIN_CAPTCHA hold the same text.
	 */
	public static <T> T HttpAccountCode(String type, String phone) {
		return ApiHandle.<T> DoGet(ACCOUNT_CODE + type + "/" + phone, null,
				true,
				new TypeToken<InvokeResult<String>>() {
				}.getType());
	}

	/**
	 * Likewise matches HttpLoginCaptchaVoice, since both voice constants are /captcha/voice/.
	 */
	public static <T> T HttpAccountCodeVoice(String type, String phone) {
		return ApiHandle.<T> DoGet(ACCOUNT_CODE_VOICE + type + "/" + phone,
				null,
				true,
				new TypeToken<InvokeResult<String>>() {
				}.getType());
	}

	public static <T> T HttpAccountPhone(Map<String, Object> maps) {
		return ApiHandle.<T> DoPut(ACCOUNT_PHONE, maps,
				new TypeToken<InvokeResult<String>>() {
				}.getType());
	}

	/**
	 * page is appended as given, so "1" gives /shopVet/own/1, and data is read as a list of
	 * AccountAuditBean.
	 */
	public static <T> T HttpAccountAudit(String page) {
		return ApiHandle.<T> DoGet(ACCOUNT_STATISTICS + page, null,
				new TypeToken<InvokeResult<List<AccountAuditBean>>>() {
				}.getType());
	}

	public static <T> T HttpAccountFailure() {
		// The literal fills the same segment that HttpAccountAudit fills with a page. A page of
		// "2" therefore reaches this same URL.
		return ApiHandle.<T> DoGet(ACCOUNT_STATISTICS + "2", null,
				new TypeToken<InvokeResult<AccountFailureBean>>() {
				}.getType());
	}

	/**
	 * Fills the same segment with the literal "3"; data here is a single AccountSettledBean, not a
	 * list.
	 */
	public static <T> T HttpAccountSettled() {
		return ApiHandle.<T> DoGet(ACCOUNT_STATISTICS + "3", null,
				new TypeToken<InvokeResult<AccountSettledBean>>() {
				}.getType());
	}

	/**
	 * GET on /uf, the prefix also used by the follow and chat paths, reading a list of
	 * AttentionBean.
	 */
	public static <T> T HttpAttention() {
		return ApiHandle.<T> DoGet(ATTENTION, null,
				new TypeToken<InvokeResult<List<AttentionBean>>>() {
				}.getType());
	}

	public static <T> T HttpSetAlias(Map<String, Object> maps) {
		return ApiHandle.<T> DoPut(SERVICE_ALIAS, maps,
				new TypeToken<InvokeResult<String>>() {
				}.getType());
	}
	
	public static <T> T HttpShopInfoNew(int shopId) {
		return ApiHandle.<T> DoGet(SHOP_INFO_NEW + shopId, null,
				new TypeToken<InvokeResult<ShopInfoBean>>() {
				}.getType());
	}

}
