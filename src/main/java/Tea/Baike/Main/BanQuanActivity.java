package Tea.Baike.Main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 版权所有
 * 
 * 
 */
public class BanQuanActivity extends BaseActivity {

	private View viewHeader;

	private TextView txtTitle;

	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banquan);
		viewHeader = findViewById(R.id.pagetitle);
		// The title and back button are found inside the included header view, not the whole
		// layout.
		txtTitle = (TextView) viewHeader.findViewById(R.id.activitytitle);
		txtTitle.setText(R.string.txt_banquan);

		btnBack = (Button) viewHeader.findViewById(R.id.titleLeftButton);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BanQuanActivity.this.finish();
			}
		});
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
