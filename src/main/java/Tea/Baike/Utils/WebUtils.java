package Tea.Baike.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求与 JSON 解析
 */
public class WebUtils {

	private static final int TIMEOUT = 10000;

	/**
	 * 以表单方式 POST 数据 (UTF-8)
	 *
	 * @return 响应内容，HTTP 200 以外或出错时返回 null
	 */
	public static String postHttpData(String url, List<NameValuePair> pairs) {
		HttpURLConnection conn = null;
		try {
			byte[] body = encodeForm(pairs).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// name=value&name=value，名和值都做 URL 编码
	private static String encodeForm(List<NameValuePair> pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (pairs != null) {
			for (NameValuePair pair : pairs) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				sb.append('=');
				String value = pair.getValue();
				sb.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		return buf.toString("UTF-8");
	}

	/**
	 * JSON 数组 (每项为对象) 转为 List
	 */
	public static List<Map<String, String>> resolveData(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			list.add(toMap(array.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * JSON 对象转为 Map
	 */
	public static Map<String, String> getJsonMap(String json) throws JSONException {
		return toMap(new JSONObject(json));
	}

	private static Map<String, String> toMap(JSONObject object) throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, object.getString(key));
		}
		return map;
	}
}
