/*
 * Fetches news content from a JSON web API: search by title, one item's detail, lists by category,
 * headlines and slideshow entries. Each method builds form parameters and posts them through
 * WebUtils.postHttpData. It accepts the reply only when its errorMessage is "success" and converts
 * the "data" field with WebUtils. All five methods are static synchronized on the class because
 * they share the static fields below. On no reply, any other errorMessage or a parse error, the
 * caller gets an empty list or map instead of null.
 */
package Tea.Baike.Dao;

import Tea.Baike.Utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 获取内容数据的Dao层
 *
 *
 */
public class ContentDao {
	private static List<NameValuePair> listNameValuePairs;
	/**
	 * Shared result slot; each list method reassigns it and returns it, so the class lock keeps
	 * concurrent calls from swapping it mid-request.
	 */
	private static List<Map<String, String>> mDataList;
	private static Map<String, String> mData=null;
	/**
	 * 根据标题进行搜索
	 *
	 * @param rows
	 *            获得分页每页记录条数
	 * @param page
	 *            第几页
	 * @param search
	 *            标题
	 * @return 返回List<Map<String, String>>
	 */

	public static synchronized List<Map<String, String>> getContentList(String search,
			int rows, int page) {
		String strResult = null;
		// A new list is created on every call, so a list returned by an earlier call is not
		// emptied by this one.
		mDataList=new LinkedList<Map<String, String>>();
		mDataList.clear();
		listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair("rows", String
				.valueOf(rows)));
		listNameValuePairs.add(new BasicNameValuePair("page", String
				.valueOf(page)));
		listNameValuePairs.add(new BasicNameValuePair("search",
				search));
		// A null reply skips parsing and returns the empty list.
		strResult = WebUtils.postHttpData(
				"http://sns.teashop.example/api?apikey=YOUR_API_KEY&format=json&method=news.searcListByTitle",
				listNameValuePairs);
		if (strResult != null) {
			// getString throws when errorMessage or data is absent, and the catch leaves mDataList
			// as the empty list created above.
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				if (jsonObject != null) {
					if ("success".equals(jsonObject.getString("errorMessage"))) {
						mDataList = WebUtils.resolveData(jsonObject
								.getString("data"));
					}
				}
			} catch (Exception ex) {			
			}
		}
		return mDataList;
	}
	
	/**
	 *根据id获取内容的详细信息
	 *
	 * @param id
	 *            标题的id
	 * @return 返回Map<String, String>
	 */

	@SuppressWarnings("unchecked")
	public static synchronized Map<String, String> getDetail(String id) {
		String strResult = null;
		// Same pattern as the lists: the empty map is what the caller gets when the request or
		// parsing fails.
		mData= new HashMap<String, String>(); 
		mData.clear();
		listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair("id", id));
		strResult = WebUtils.postHttpData(
				"http://sns.teashop.example/api?apikey=YOUR_API_KEY&format=json&method=news.getNewsContent",
				listNameValuePairs);
		if (strResult != null) {
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				if (jsonObject != null) {
					if ("success".equals(jsonObject.getString("errorMessage"))) {
						// The "data" field is read as one JSON object turned into a flat key/value
						// map by WebUtils.getJsonMap.
						mData =  WebUtils.getJsonMap(jsonObject.getString("data"));
					}
				}
			} catch (Exception ex) {		
			}
		}
		return mData;
	}

	/**
	 * 根据分类type参数获取最新内容
	 *
	 * @param rows
	 *            获得分页每页记录条数
	 * @param page
	 *            第几页
	 * @param type
	 *            分类
	 * @return 返回List<Map<String, String>>
	 */

	public static synchronized List<Map<String, String>> getListByType(int rows,
			int page, int type) {
		String strResult = null;
		mDataList=new LinkedList<Map<String, String>>();
		mDataList.clear();
		// getListByType(10, 2, 3) posts rows=10, page=2 and type=3, all sent as decimal strings.
		listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair("rows", String
				.valueOf(rows)));
		listNameValuePairs.add(new BasicNameValuePair("page", String
				.valueOf(page)));
		listNameValuePairs.add(new BasicNameValuePair("type",
				String.valueOf(type)));
		strResult = WebUtils
				.postHttpData(
						"http://sns.teashop.example/api?apikey=YOUR_API_KEY&format=json&method=news.getListByType",
						listNameValuePairs);
		if (strResult != null) {
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				if (jsonObject != null) {
					if ("success".equals(jsonObject.getString("errorMessage"))) {
						mDataList = WebUtils.resolveData(jsonObject
								.getString("data"));
					}
				}
			} catch (Exception ex) {
			
			}
		}
		return mDataList;
	}
	
	/**
	 * 获取头条内容
	 *
	 * @param rows
	 *            获得分页每页记录条数
	 * @param page
	 *            第几页
	 * @return 返回List<Map<String, String>>
	 */

	public static synchronized List<Map<String, String>> getHeadlines(int rows, int page) {
		String strResult = null;
		mDataList=new LinkedList<Map<String, String>>();
		mDataList.clear();
		// Only paging parameters are sent here; there is no search or type filter.
		listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair("rows", String
				.valueOf(rows)));
		listNameValuePairs.add(new BasicNameValuePair("page", String
				.valueOf(page)));
		strResult = WebUtils
				.postHttpData(
						"http://sns.teashop.example/api?apikey=YOUR_API_KEY&format=json&method=news.getHeadlines",
						listNameValuePairs);
		if (strResult != null) {
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				if (jsonObject != null) {
					if ("success".equals(jsonObject.getString("errorMessage"))) {
						mDataList = WebUtils.resolveData(jsonObject
								.getString("data"));
					}
				}
			} catch (Exception ex) {

			}
		}
		return mDataList;
	}
	
	/**
	 * 获取幻灯片图片
	 *
	 * @return 返回List<Map<String, String>>
	 */

	public static synchronized List<Map<String, String>> getSlideshow() {
		String strResult = null;
		mDataList=new LinkedList<Map<String, String>>();
		mDataList.clear();
		// An empty parameter list is posted, because the slideshow request takes no arguments.
		listNameValuePairs = new ArrayList<NameValuePair>();
		strResult = WebUtils
				.postHttpData(
						"http://sns.teashop.example/api?apikey=YOUR_API_KEY&format=json&method=news.getSlideshow",
						listNameValuePairs);
		if (strResult != null) {
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				if (jsonObject != null) {
					if ("success".equals(jsonObject.getString("errorMessage"))) {
						mDataList = WebUtils.resolveData(jsonObject
								.getString("data"));
					}
				}
			} catch (Exception ex) {
			}
		}
		return mDataList;
	}
}
