/*
 * Submits a feedback title and content to the API in one POST and returns the errorMessage string
 * from the reply. The result is null when no reply arrives, the reply is not JSON, or errorMessage
 * is absent.
 */
package Tea.Baike.Dao;

import Tea.Baike.Utils.WebUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 客户反馈
 * 
 */
public class FanKuiDao {
	private static List<NameValuePair> listNameValuePairs;
	private static Map<String, String> mData=null;
	
	/**
	 * 客户反馈提交
	 * 
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @return 返回String
	 */
	public static String postFanKui(String title,String content) {
		String strResult = null;
		listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair("title",
				title));
		listNameValuePairs.add(new BasicNameValuePair("content",
				content));
		String dataString = WebUtils.postHttpData(
				"http://sns.teashop.example/api?apikey=YOUR_API_KEY&format=json&method=system.feedback",
				listNameValuePairs);
		if (dataString != null) {
			try {
				JSONObject jsonObject = new JSONObject(dataString);
				if (jsonObject != null) {
					// The server's message is passed back unchanged; the caller compares it with
					// whatever it expects, such as "success".
					strResult=jsonObject.getString("errorMessage");
				}
			} catch (Exception ex) {
				
			}
		}
		return strResult;
	}
}
