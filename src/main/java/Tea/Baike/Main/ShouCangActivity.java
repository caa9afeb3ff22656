/*
 * Shows one of two saved lists from the local database, picked by the "type" extra: "1" reads
 * table t_sc and any other value reads t_jl. onCreate sets the title and table name, then DataBind
 * queries that table through ExecSql. It either fills the list through ShouCangAdapter or shows
 * the no-data hint. Tapping a row opens Detail_Content with that row's "id".
 */
package Tea.Baike.Main;

import Tea.Baike.Adapter.ShouCangAdapter;
import Tea.Baike.Sqlite.ExecSql;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 收藏
 */
public class ShouCangActivity extends BaseActivity
{
	private Context context=null;
    private Button btnBack=null;
    private Button btnHome=null;
    private TextView txtTitle=null;
    private TextView txtHint=null;
    private Intent intent = null;
    private Bundle bundle = null;
    private View viewHeader =null;
    private ListView listView=null;
	private List<Map<String,String>> maps=null;
	private ShouCangAdapter adapter=null;
    private ProgressDialog pd=null;
    /**
     * tableName must be set before DataBind runs, because the query reads it; it stays empty until
     * onCreate picks it.
     */
    private String strType="",tableName="";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.shoucang);
        context=this;
    	viewHeader=findViewById(R.id.pagetitle);
    	btnBack=(Button)viewHeader.findViewById(R.id.titleLeftButton);
    	txtTitle=(TextView) viewHeader.findViewById(R.id.activitytitle);
    	btnHome=(Button)viewHeader.findViewById(R.id.titleRightButton);
    	listView=(ListView) findViewById(R.id.list_content);
    	txtHint=(TextView) findViewById(R.id.txt_nodatahint);
        bundle=this.getIntent().getExtras();
        // A missing "type" gives null, which is not "1", so the t_jl branch is taken.
        strType = bundle.getString("type");
        if("1".equals(strType)){
        	txtTitle.setText("我的收藏");
        	tableName="t_sc";
        }else{
        	txtTitle.setText("浏览记录");
        	tableName="t_jl";
        }
    	/** 返回 */
        btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		   		ShouCangActivity.this.finish();
			}
		});
        /** 首页 */
        btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		   		intent=new Intent(context,Viewpager.class);
		   		startActivity(intent);
		   		// finish follows startActivity, so back from Viewpager does not return to this
		   		// screen.
		   		ShouCangActivity.this.finish();
			}
		});
        /** 数据填充 */
        DataBind();
        listView.setOnItemClickListener(listener);
   }
    
    /** 填充数据 */
    private void DataBind()
    {
        pd =ProgressDialog.show(context, getResources().getString(R.string.message_title), getResources().getString(R.string.message_info));
    	// The query runs on the main thread inside this call, so the progress dialog is shown and
    	// dismissed within the same pass.
    	maps= ExecSql.getExecSql(context).coolect_list(tableName);
    	// An adapter is made only when at least one row came back; an empty result hides the list
    	// and shows the hint instead.
    	if(maps.size()>0)
    	{
    		txtHint.setVisibility(View.GONE);
    		listView.setVisibility(View.VISIBLE);
    		adapter=new ShouCangAdapter(context, maps);
    		listView.setAdapter(adapter);
    	}
    	else
    	{
    		txtHint.setVisibility(View.VISIBLE);
    		listView.setVisibility(View.GONE);
    	}
    	pd.dismiss();
    }
    
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,int position, long rowid) 
		{
			@SuppressWarnings("unchecked")
			Map<String,String> item =(Map<String, String>) adapterView.getItemAtPosition(position);
			intent=new Intent(context,Detail_Content.class);
			bundle=new Bundle();
			bundle.putString("id", item.get("id"));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	@Override
	protected void onResume() {	
		super.onResume();
	};
    
	@Override
	protected void onPause() {
		super.onPause();
	};
}
