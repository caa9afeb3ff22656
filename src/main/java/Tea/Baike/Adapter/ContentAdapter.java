/*
 * Binds a list of article rows, each a map of strings, to inflated list items showing a title,
 * thumbnail, description and a source line. getView reuses recycled rows through a tagged holder
 * and fills the text from the row's map. It starts a thumbnail load and then hides the description
 * when the measured title is too wide for the space left beside or without an image. addMoreData
 * and ResetData change the backing list and refresh the view.
 */
package Tea.Baike.Adapter;

import Tea.Baike.Main.R;
import Tea.Baike.Utils.GetDisplayMetrics;
import Tea.Baike.Utils.ImageLoader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class ContentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference, so addMoreData appends into the caller's own list; getCount reports zero
	 * while it is null.
	 */
	private List<Map<String, String>> list_content = null;
	private ImageLoader imageLoader = null;
	private Drawable cachedImage = null;
	/**
	 * Taken once from GetDisplayMetrics in the constructor and compared against the measured title
	 * width in getView.
	 */
	private int width;
	/**
	 * Set by every getView call to the row just bound, which is the row the handler below acts on.
	 */
	private ViewHolder holder = null;
	private static class ViewHolder{
		TextView title;
		ImageView thumbnail;
		TextView description;
		TextView source;
	}
	public ContentAdapter(Context c,List<Map<String, String>> list){
		this.context = c;
		this.inflater = LayoutInflater.from(c);
		this.list_content = list;
	 	imageLoader = new ImageLoader();
	 	width=GetDisplayMetrics.getWidth(c);
	}
	@Override
	public int getCount() {
		int c=0;
		if (list_content!=null) {
			c = list_content.size();
		}
		return c;
	}
	@Override
	public Object getItem(int position) {
		return list_content.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Needs a non-null list_content, since addAll is called on it directly.
	 */
	public void addMoreData(List<Map<String, String>> moreData) {
		this.list_content.addAll(moreData);
		this.notifyDataSetChanged();
	}
	/**
	 * Swaps in the new list reference instead of copying, so later addMoreData calls append to
	 * this list.
	 */
	public void ResetData(List<Map<String, String>> data) {
		this.list_content=data;
		this.notifyDataSetChanged();
	}
	private int pos;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		pos=position;
		// Only a fresh inflation looks up the child views; a recycled row gets them back from the
		// tag set here.
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.list_content_item, null);
			holder=new ViewHolder();
			holder.title=(TextView) convertView.findViewById(R.id.txt_title);
			holder.thumbnail=(ImageView) convertView.findViewById(R.id.img_UserLogo);
			holder.description=(TextView) convertView.findViewById(R.id.txt_description);
			holder.source=(TextView) convertView.findViewById(R.id.txt_source);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.title.setText(list_content.get(position).get("title"));
		holder.description.setText(list_content.get(position).get("description"));
		// Joins source, nickname and create_time with wide space characters; string concatenation
		// turns a missing key into the text null.
		holder.source.setText(list_content.get(position).get("source")+"　"+list_content.get(position).get("nickname")+"　"+list_content.get(position).get("create_time"));
		
		// The title's drawn width decides the description's visibility below, so it is measured
		// after setText with the title view's own paint.
		TextPaint paint = holder.title.getPaint(); 
		String str = holder.title.getText().toString(); 
		float len = paint.measureText(str); 

		// 图片控件记下本行的缩略图地址，行被复用后先前的加载结果不再显示到这里
		holder.thumbnail.setTag(list_content.get(position).get("wap_thumb"));
		// A missing wap_thumb key is not equal to the empty string, so only an explicitly empty
		// value skips loading.
		if (!"".equals(list_content.get(position).get("wap_thumb"))) {
			// A non-null return is shown at once below; otherwise the image appears only when the
			// callback fires.
			cachedImage = imageLoader.loadDrawable(list_content.get(position).get("wap_thumb"),holder.thumbnail, new ImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(
						Drawable imageDrawable,
						ImageView imageView,
						String imageUrl) {
					if (imageUrl.equals(imageView.getTag())) {
						// The row may have been hidden by the no-thumbnail branch before it was
						// recycled, so it is made visible again.
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				}
			});
			if (cachedImage!=null) {
				holder.thumbnail.setVisibility(View.VISIBLE);
				holder.thumbnail.setImageDrawable(cachedImage);
			}
			// With a thumbnail the limit is width-182, without one width-40: for width 720 and a
			// title measured at 600, 600 >= 538 hides the description here, while the no-image
			// branch keeps it (600 < 680).
			if(len>=width-182){
				holder.description.setVisibility(View.GONE);
			}else{
				holder.description.setVisibility(View.VISIBLE);
			}
		}else{
			holder.thumbnail.setVisibility(View.GONE);
			if(len>=width-40){
				holder.description.setVisibility(View.GONE);
			}else{
				holder.description.setVisibility(View.VISIBLE);
			}
			
		}
		return convertView;	
	}
	/**
	 * Posts message 1 from a background thread so the line-count check runs in handleMessage on
	 * the handler's thread.
	 */
	private void TextCount(){
		new Thread(new Runnable() {		
			@Override
			public void run() {
	            Message msg = handler.obtainMessage();
	            msg.what = 1;
	            handler.sendMessage(msg);           
			}
		}).start();
	}
	/**
	 * Created with no looper argument, so it is bound to the thread that constructs the adapter
	 * and handles messages there.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==1) {
				if (holder.title.getLineCount()>=2) {//判断标题行数，如果大于等于两行隐藏描述
					holder.description.setVisibility(View.GONE);
				}else{
					holder.description.setVisibility(View.VISIBLE);
				}
			}
		}		
	};
}
