/*
 * Article detail screen that loads one item by the "id" extra on a worker thread and renders its
 * HTML body in a WebView. DataBind shows a progress dialog, fetches into the shared Maps field,
 * and signals the handler with what=1. The handler fills the title and source views, wraps the
 * body via getHtmlString and records the article in the "t_jl" table. The favourite and share
 * buttons rely on wap_content being set by that load.
 */
package Tea.Baike.Main;

import Tea.Baike.Dao.ContentDao;
import Tea.Baike.Sqlite.ExecSql;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.Map;

/**
 * 详细详情页
 * 
 * 
 */
public class Detail_Content extends BaseActivity {

	private Context context;
	private TextView txttitle, txtsource;
	private WebView web_content;
	private Bundle bundle;
	private String id, title, create_time, author, wap_content, weiboUrl;
	private ProgressDialog pd;
	private Map<String, String> Maps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailcontent);
		context = this;

		// Expects the launching intent to carry an "id" extra, as SearchActivity supplies.
		bundle = getIntent().getExtras();
		id = bundle.getString("id");
		init();
		DataBind();
	}

	private void init() {
		txttitle = (TextView) findViewById(R.id.txt_title);
		txtsource = (TextView) findViewById(R.id.txt_source);
		web_content = (WebView) findViewById(R.id.web_content);
		web_content.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	private void DataBind() {
		// The dialog opened here is dismissed only by the handler once the worker's message
		// arrives.
		pd = ProgressDialog.show(context, getResources().getString(R.string.message_title), getResources().getString(R.string.message_info));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Maps is written on the worker thread and read in the handler after the message
				// is sent.
				Maps = ContentDao.getDetail(id);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void imgbtnOnclickEvent(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_shoucang:
			// An empty wap_content means the detail has not loaded, so there is nothing to save.
			if(TextUtils.isEmpty(wap_content)){
				Toast.makeText(context, "网络不给力", Toast.LENGTH_LONG).show();
			}else{
				// queryData prevents a duplicate row. The success toast shows whether the row was
				// newly saved or already present.
				if (!ExecSql.getExecSql(context).queryData("t_sc", id)) {
					ExecSql.getExecSql(context).save_sc("t_sc", id, title, author, create_time, wap_content, weiboUrl);
				}
				Toast.makeText(context, "成功收藏", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.imgbtn_back:
			Detail_Content.this.finish();
			break;
		case R.id.imgbtn_fenxiang:
			if(TextUtils.isEmpty(wap_content)){
				Toast.makeText(context, "网络不给力", Toast.LENGTH_LONG).show();
			}else{
				// Html.fromHtml strips markup from the title, so the shared text is plain title,
				// newline, then weiboUrl.
				UMSocialService controller = UMServiceFactory.getUMSocialService(Html.fromHtml(title)+"\n"+weiboUrl, RequestType.SOCIAL);
				controller.setShareContent(Html.fromHtml(title)+"\n"+weiboUrl);
				controller.openShare(context, false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps the fragment in a full UTF-8 HTML page with body margins, an 18px font and full-width
	 * images.
	 */
	private String getHtmlString(String content) {
		return "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">"
				+"<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
				+"<style type=\"text/css\"><!--body{margin:10px 15px 15px 15px;font-size:18px;font-family:\"宋体\"} body p{line-height:28px;} img{margin-left:15;margin-right:0;width:100%;text-indent:-2em;}" 
				+"--></style></head>" +"<body>"
				+ content + "</body>" +"</html>";
	}
	

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if (msg.what == 1) {
				if (Maps != null && Maps.size() > 0) {
					// The ids from the extra and from the server are both used as database keys.
					// This takes the server's.
					id = Maps.get("id");
					title = Maps.get("title");
					txttitle.setText(title);
					author = Maps.get("author");
					create_time = Maps.get("create_time");
					txtsource.setText(author + "　" + create_time);
					wap_content = Maps.get("wap_content");
					weiboUrl =Maps.get("weiboUrl");
					// Loading with a base URL, not plain loadData, lets the page be given
					// explicitly as UTF-8 so Chinese text renders.
					web_content.loadDataWithBaseURL("about:blank",
							getHtmlString(wap_content), "text/html", "utf-8",
							"utf-8");

					// Every successful view is logged once to "t_jl" through the same save_sc used
					// for favourites, only with a different table.
					if (!ExecSql.getExecSql(context).queryData("t_jl", id)) {
						ExecSql.getExecSql(context).save_sc("t_jl", id, title,
								author, create_time, wap_content,weiboUrl);
					}
				} else {
					Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
