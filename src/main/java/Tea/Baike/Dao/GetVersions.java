/*
 * Queries a version endpoint for the newest version number and download link. GetParameter builds
 * a fixed request, getdata posts it and returns the reply's "info" field only when "result" is
 * "success". GetVersion parses that field as JSON and copies version and applictionurl into a map.
 * Failures give an empty map.
 */
package Tea.Baike.Dao;

import Tea.Baike.Utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVersions {
	private static List<NameValuePair> listNameValuePairs;
	private static Map<String, String> mData=null;
	/**
	 * 获取版本请求参数
	 * @return
	 */
	private static List<NameValuePair> GetParameter() {
		// The parameters are constant, so every call sends an identical request.
		listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair("act","help_getVersion"));
		listNameValuePairs.add(new BasicNameValuePair("api_version", "2.0"));//版本号
		listNameValuePairs.add(new BasicNameValuePair("return_data", "2"));
		listNameValuePairs.add(new BasicNameValuePair("type", "0"));//类型
		return listNameValuePairs;
	}
	/**
	 * 获取最新版本信息
	 * @return Map
	 */
	public Map<String, String> GetVersion() {
		mData= new HashMap<String, String>(); 
		mData.clear();
		listNameValuePairs = GetParameter();
		String data=getdata(listNameValuePairs);
		// getdata returns the empty string, never null, on every failure it catches, so this check
		// alone decides whether to parse.
		if(!data.equals("")){
			try {
				JSONObject jsondata=new JSONObject(data);
				mData.put("version", jsondata.getString("version"));
				// If version is present but applictionurl is missing, the exception comes after
				// the first put, so the map is returned holding version only.
				mData.put("applictionurl", jsondata.getString("applictionurl"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mData;
	}
	private String getdata(List<NameValuePair> nameValuePairs){
		String DataString=null;
		String returnStr="";
		try {
			DataString = WebUtils.postHttpData("http://baike.teashop.example/getversion.ashx", nameValuePairs);
			if (DataString != null && !"".equals(DataString)) {
				JSONObject data=new JSONObject(DataString);
				// getString throws when "result" is missing; the catch then returns the empty
				// string.
				if (data != null && data.getString("result").equals("success")) {
					returnStr=data.getString("info");
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return returnStr;	
	}
}
