/*
 * Feedback form that checks a title and body and posts them on a worker thread. A single listener,
 * submitClick, serves both the submit and back buttons and branches on the view id. A valid submit
 * calls FanKuiDao.postFanKui off the UI thread and passes its string result to the handler with
 * what=1. The handler closes the screen only when the result is exactly "success", and otherwise
 * shows a failure toast.
 */
package Tea.Baike.Main;

import Tea.Baike.Dao.FanKuiDao;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 意见反馈
 * 
 * 
 */
public class FanKui extends BaseActivity {
	private EditText etxttitle, etxtContent;
	private View viewHeader;
	private TextView txttitle;
	private Button btnBack;
	private ImageButton btnsubmit;
	private Context context;
	private SpannableStringBuilder ssbuilder;
	private ForegroundColorSpan fgcspan;
	private Drawable errorIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fankui);
		context = this;
		viewHeader = findViewById(R.id.pagetitle);
		btnBack = (Button) viewHeader.findViewById(R.id.titleLeftButton);
		txttitle = (TextView) viewHeader.findViewById(R.id.activitytitle);
		etxttitle = (EditText) findViewById(R.id.etxt_title);
		etxtContent = (EditText) findViewById(R.id.etxt_Content);
		btnsubmit = (ImageButton) findViewById(R.id.btn_submit);
		// Both buttons share one listener, so it compares ids to tell them apart.
		btnsubmit.setOnClickListener(submitClick);
		btnBack.setOnClickListener(submitClick);
		txttitle.setText(R.string.txt_fankui);
	}

	private View.OnClickListener submitClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Read and trimmed on every click, back included. Final so the worker thread can
			// capture them.
			final String title = etxttitle.getText().toString().trim();
			final String content = etxtContent.getText().toString().trim();
			Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
			// The title is checked before the content, so only the first empty field shakes and
			// takes focus.
			if (v.getId() == btnsubmit.getId()) {
				if (TextUtils.isEmpty(title)) {
					findViewById(R.id.etxt_title).startAnimation(shake);
					etxttitle.requestFocus();
				} else if (TextUtils.isEmpty(content)) {
					findViewById(R.id.etxt_Content).startAnimation(shake);
					etxtContent.requestFocus();
				} else {
					// The network post must not run on the UI thread. Its result returns through
					// the handler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String strResult = FanKuiDao.postFanKui(title, content);
							Message msg = FanKui.this.handler.obtainMessage();
							msg.what = 1;
							msg.obj = strResult;
							FanKui.this.handler.sendMessage(msg);
						}
					}).start();
				}
			} else if (v.getId() == btnBack.getId()) {
				FanKui.this.finish();
			}
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Comparing from the literal side also treats a null result as failure.
				if ("success".equals(msg.obj)) {
					Toast.makeText(context, "发表成功！", Toast.LENGTH_SHORT).show();
					FanKui.this.finish();
				} else {
					Toast.makeText(context, "发表失败！", Toast.LENGTH_SHORT).show();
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
