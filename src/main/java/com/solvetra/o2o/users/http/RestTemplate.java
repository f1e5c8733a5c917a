package com.solvetra.o2o.users.http;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.core.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Observable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds and sends one HTTP request per call against a fixed base URL. Cookies are kept in one
 * static manager, so every instance sends and stores the same cookies whatever its base URL.
 */
public class RestTemplate extends Observable {

	public static final String CHARSET = "utf-8";
	private static final CookieManager cm = new CookieManager();
	

	private final String baseUrl;//地址

	/**
	 * Each call builds a new instance; nothing is cached per base URL.
	 */
	public static RestTemplate getInstance(String baseUrl) {
		return new RestTemplate(baseUrl);
	}

	private RestTemplate(String baseUrl) {
		this.baseUrl = baseUrl;
	}


	/**
	 * The public overloads fill in defaults: no files, no file names, storeCookie false.
	 */
	public String send(String method, String uri,Map<String, Object> params,boolean authorization) throws Exception {
		return send(method, uri, params, false, authorization);
	}
	public String send(String method, String uri, Map<String, Object> params, Map<String, File> files,boolean authorization) throws Exception {
		return send(method, uri, params, files, false, authorization);
	}

	public String send(String method, String uri, Map<String, Object> params, Map<String, File> files, Map<String, String> names, boolean authorization) throws Exception {
		return send(method, uri, params, files, names, false, authorization);
	}

	public String send(String method, String uri, Map<String, Object> params, boolean storeCookie, boolean authorization) throws Exception {
		return send(method, uri, params, null, storeCookie, authorization);
	}

	public String send(String method, String uri, Map<String, Object> params, Map<String, File> files, boolean storeCookie, boolean authorization) throws Exception {
		return send(method, uri, params, files, null, storeCookie, authorization);
	}

	/**
	 * Returns the response body, or null if a step throws before the body is read. Exceptions are
	 * printed, not rethrown. Cookies are stored after every request that passes checkError,
	 * whatever storeCookie is.
	 */
	protected String send(String method, String uri,Map<String, Object> params,Map<String, File> files,Map<String, String> names,boolean storeCookie, boolean authorization) {


		String result = null;
		try {
			// DELETE sends no body, so params go into the query string and must not be null. For
			// example, {a=1, b=2} gives uri?a=1&b=2, in the map's key order.
			if (Config.DELETE.equals(method)) {
				//删除
				StringBuffer sb = new StringBuffer();
				for(String key : params.keySet()){
					String value = params.get(key)+"";
					if (sb.length() < 1) {
						sb.append(URLEncoder.encode(key, "utf-8")).append("=").append(URLEncoder.encode(value, "utf-8"));
					} else {
						sb.append("&").append(URLEncoder.encode(key.toString(), "utf-8")).append("=").append(URLEncoder.encode(value.toString(), "utf-8"));
					}
				}
				uri = uri+"?"+sb.toString();
			}

			HttpURLConnection connection = (HttpURLConnection) getURL(uri).openConnection();

			//认证
			if(authorization){
				String UserAgentStr = System.getProperty("http.agent");
				// Signs the relative uri, including any DELETE query, followed by the http.agent
				// property. If that property is unset, the text "null" is appended.
				connection.setRequestProperty("Authorization", standard(Config.SignKey, uri + UserAgentStr));
			}
			// 20000 ms is 20 s, for both connect and read.
			connection.setConnectTimeout(20000);//连接超时
			connection.setReadTimeout(20000);//读取超时
			connection.setUseCaches(false);//取消缓存
			if (!Config.DELETE.equals(method)) {
				if (!Config.GET.equals(method)) {
					connection.setDoOutput(true);//输出内容-POST
				}
				connection.setDoInput(true);//传入内容
			}



			// Read the cookies from the cookie manager and store them into the
			// http connection
			cm.setCookies(connection);

			// Headers and cookies are set before any body is written, because request properties
			// cannot change once the output stream has opened the connection.
			connection.setRequestMethod(method);

			// Any non-null files map selects multipart, even an empty one. A body is then written
			// only if params or files has entries.
			if (files != null) {
				//有没有上传图片

				if (!Config.DELETE.equals(method)) {
					if ((params != null && params.size() != 0) || (files != null && files.size() != 0)) {
						Multiparts multipart = new Multiparts(connection, CHARSET);
						if (params != null && params.size() != 0) {
							multipart.addFormFields(params);
						}

						if (files != null && files.size() != 0) {
							multipart.addFileParts(files, names);
						}
						multipart.end();
					}
				}
			} else {
				//纯数据提交
				if (!Config.DELETE.equals(method)) {
					// files is null on this branch, so only params decide whether a form-encoded
					// body is written.
					if ((params != null && params.size() != 0) || (files != null && files.size() != 0)) {
						writeBody(connection, params, method);
					}
				}
			}
			// A non-200 status yields "". If it is also not 2xx, checkError throws and "" is
			// returned.
			result = readBody(connection);
			checkError(connection);
			// Save the cookies sent from the server in the response headers in
			// the cookie manager, too
			cm.storeCookies(connection);

			// Empty bodies become {"b":true} and empty arrays become [{"b":true}], so callers
			// always get JSON that has an element.
			if (result == null || "".equals(result)) {
				result = "{\"b\":true}";
			}
			if ("[]".equals(result)) {
				result = "[{\"b\":true}]";
			}

            // Whole-body string match: any change in field order or spacing skips this branch.
            // ACTIVITY_EXIT is sent both globally and locally, so receivers registered either way
            // get it.
            if("{\"result\":5,\"msg\":\"认证失败\"}".equals(result)){
				//认证失败
				Config.CLASS_ACTIVITY = true;
				Intent intent = new Intent();
				intent.setAction(Config.ACTIVITY_EXIT);
				MyApplication.getInstance().sendBroadcast(intent);
				LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);

            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	//认证签名 (HmacSHA1 + Base64)
	private static String standard(String key, String data) {
		String oauth=null;

		byte[] byteHMAC = null;
		try {
			// getBytes() uses the platform default charset for both key and data.
			Mac mac = Mac.getInstance("HmacSHA1");
			SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
			mac.init(spec);
			byteHMAC = mac.doFinal(data.getBytes());
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}catch (NoSuchAlgorithmException e){

		}


        // NO_WRAP: a trailing newline would make HttpURLConnection refuse the header.
        oauth = Base64.encodeToString(byteHMAC, Base64.NO_WRAP);

		return oauth;
	}


	/**
	 * Write the given bodyParameters into the request
	 *
	 * @param connection
	 *            the connection
	 * @param params
	 *            the bodyParameters
	 * @param method
	 *            the HTTP request method (ex. get, post) it is not used here,
	 *            but saved for a modification sub-class
	 * @throws Exception
	 */
	protected void writeBody(HttpURLConnection connection,
							 Map<String, Object> params, String method) throws Exception {

		// Closing the writer flushes the UTF-8 body into the connection.
		OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), CHARSET);
		writer.write(prepareParam(params));
		writer.close();
	}


	/**
	 * Read the response body. Will return one String will all lines of the
	 * response body
	 *
	 * @param connection
	 *            the connection
	 * @return a string with all of the response body
	 * @throws Exception
	 */
	protected String readBody(HttpURLConnection connection) throws Exception {

		StringBuffer result = new StringBuffer(1024);

		// Only status 200 reads the body. Other 2xx codes such as 204 give "", which send turns
		// into {"b":true}.
		int status = connection.getResponseCode();

		if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {// 返回成功
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line ;
			while ((line=reader.readLine()) != null) {
				// readLine strips line breaks, so multi-line bodies are joined without separators.
				result.append(line);
			}
			reader.close();
		}else{//http错误
			Log.e("异常警报","异常警报："+status);
			return "";
		}
		return result.toString();
	}

	/**
	 * Check if the request was successful; throws otherwise.
	 *
	 * @param connection
	 *            the connection
	 * @throws Exception
	 *            with the response code if it is not 2xx
	 */
	protected void checkError(HttpURLConnection connection) throws Exception {

		int code = connection.getResponseCode();
		// Disconnects before the check, so the connection is released even when this throws.
		connection.disconnect();

		// 204 / 100 is 2 and passes. 404 / 100 is 4 and throws with the message "404".
		if (code / 100 != 2) {
			throw new Exception(String.valueOf(code));
		}
	}


	/**
	 * 准备参数转换为 param1=value1&param2=value2 的形式
	 * 
	 * @param paramMap
	 * @throws UnsupportedEncodingException
	 */
	protected String prepareParam(Map<String, Object> paramMap) throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		// An empty map gives "", so an empty body is written.
		if (paramMap.isEmpty()) {
			return "";
		} else {
			for (Object paramName : paramMap.keySet()) {
				String value = paramMap.get(paramName)+"";
				if (sb.length() < 1) {
					sb.append(URLEncoder.encode(paramName.toString(), CHARSET)).append("=").append(URLEncoder.encode(value, CHARSET));
				} else {
					sb.append("&").append(URLEncoder.encode(paramName.toString(), CHARSET)).append("=").append(URLEncoder.encode(value.toString(), CHARSET));
				}
			}
			return sb.toString();
		}
	}

	public String getURL() {
		return baseUrl;
	}

	/**
	 * 防止传入汉字等不识别的符号，编码后再解码
	 * @param path
	 * @throws Exception
	 */
	public URL getURL(String path) throws Exception {
		// baseUrl and path are joined as is, so one of them must supply the slash. Rebuilding
		// through URI quotes illegal characters, and toASCIIString percent-encodes non-ASCII such
		// as Chinese text. The query is already encoded, so it is appended as is.
		URL url = new URL(baseUrl + path);
		return new URL(new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
				null, null).toASCIIString() + (url.getQuery() != null ? "?" + url.getQuery() : ""));
	}

	@Override
	public String toString() {
		return baseUrl;
	}



}
