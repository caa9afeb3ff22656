package Tea.Baike.Adapter;

import Tea.Baike.Main.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 收藏/浏览记录列表
 */
public class ShouCangAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String, String>> list;

	private static class ViewHolder {
		TextView title;
		TextView source;
	}

	public ShouCangAdapter(Context context, List<Map<String, String>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shoucang_list_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.source = (TextView) convertView.findViewById(R.id.txt_source);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> item = list.get(position);
		holder.title.setText(item.get("title"));
		// 作者 + 全角空格 + 时间
		holder.source.setText(item.get("author") + "　" + item.get("create_time"));
		return convertView;
	}
}
