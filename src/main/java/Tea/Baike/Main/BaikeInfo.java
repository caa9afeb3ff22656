package Tea.Baike.Main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

/**
 * 搜索页面
 * 
 * 
 */
public class BaikeInfo extends BaseActivity {

	private EditText edit_KeyWord;
	private View viewHeader;
	private Button btnBack, btnHome;
	private Context context;
	private Intent intent;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baikeinfo);
		context = this;
		edit_KeyWord = (EditText) findViewById(R.id.etxt_search);

		viewHeader = findViewById(R.id.pagetitle);

		btnBack = (Button) viewHeader.findViewById(R.id.titleLeftButton);
		btnHome = (Button) viewHeader.findViewById(R.id.titleRightButton);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Despite being the header's right button, this does the same as Back: it just finishes
		// this activity.
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaikeInfo.this.finish();
			}
		});
	}

	/**
	 * Shared click handler that branches on the clicked view's id, and ids not listed are ignored.
	 * The intent and bundle fields are rebuilt on every click, so no extras carry over between
	 * clicks.
	 */
	public void onClick_Event(View v) {
		String keyString = "";
		switch (v.getId()) {
		case R.id.btn_search:
			keyString = edit_KeyWord.getText().toString().trim();
			// The text is trimmed first, so input of only spaces counts as empty. Empty input
			// shakes the field and refocuses it instead of searching.
			if (TextUtils.isEmpty(keyString)) {
				Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
				findViewById(R.id.etxt_search).startAnimation(shake);
				edit_KeyWord.requestFocus();
			} else {
				intent = new Intent(context, SearchActivity.class);
				bundle = new Bundle();
				bundle.putString("keyword", keyString);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		// The top-keyword link always searches the fixed keyword "茶", whatever is typed.
		case R.id.txtTopkeyword:
			intent = new Intent(context, SearchActivity.class);
			bundle = new Bundle();
			bundle.putString("keyword", "茶");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		// The same target activity serves both links and tells them apart by the "type" extra, "1"
		// here and "2" below.
		case R.id.txt_Myshoucang:
			intent = new Intent(context, ShouCangActivity.class);
			bundle = new Bundle();
			bundle.putString("type", "1");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.txt_Myjilu:
			intent = new Intent(context, ShouCangActivity.class);
			bundle = new Bundle();
			bundle.putString("type", "2");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.txt_banquan:
			intent = new Intent(context,BanQuanActivity.class);
			startActivity(intent);
			break;
		case R.id.txt_fankui:
			intent = new Intent(context,FanKui.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
