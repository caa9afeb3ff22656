package Tea.Baike.Sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库：启动记录 (t_qd)、收藏 (t_sc)、浏览记录 (t_jl)
 */
public class ExecSql {

	private static final String DB_NAME = "teabaike.db";
	private static final int DB_VERSION = 1;

	// 收藏与浏览记录共用的列
	private static final String[] COLUMNS = { "id", "title", "author",
			"create_time", "wap_content", "weiboUrl" };

	private static ExecSql instance;
	private static Context instanceContext;

	private final DbHelper helper;

	private ExecSql(Context appContext) {
		helper = new DbHelper(appContext);
	}

	/**
	 * 每个 Application 一个共享实例
	 */
	public static synchronized ExecSql getExecSql(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		if (instance == null || instanceContext != app) {
			if (instance != null) {
				instance.helper.close();
			}
			instance = new ExecSql(app);
			instanceContext = app;
		}
		return instance;
	}

	/**
	 * 是否已记录过启动
	 */
	public boolean queryData_qd() {
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select count(*) from t_qd", null);
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 记录启动
	 */
	public void save_qd(int flag) {
		ContentValues values = new ContentValues();
		values.put("flag", flag);
		helper.getWritableDatabase().insert("t_qd", null, values);
	}

	/**
	 * 文章 id 是否已在表中 (t_sc / t_jl)
	 */
	public boolean queryData(String table, String id) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select count(*) from " + checkTable(table) + " where id = ?",
				new String[] { id == null ? "" : id });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 保存文章到收藏或浏览记录
	 */
	public void save_sc(String table, String id, String title, String author,
			String create_time, String wap_content, String weiboUrl) {
		String[] values = { id, title, author, create_time, wap_content, weiboUrl };
		ContentValues cv = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++) {
			cv.put(COLUMNS[i], values[i]);
		}
		helper.getWritableDatabase().insert(checkTable(table), null, cv);
	}

	/**
	 * 表中的文章，最新的在前
	 */
	public List<Map<String, String>> coolect_list(String table) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = helper.getReadableDatabase().query(checkTable(table),
				COLUMNS, null, null, null, null, "_id desc");
		try {
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < COLUMNS.length; i++) {
					map.put(COLUMNS[i], cursor.getString(i));
				}
				list.add(map);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	// 表名不能作为参数，只接受这两个
	private static String checkTable(String table) {
		if ("t_sc".equals(table) || "t_jl".equals(table)) {
			return table;
		}
		throw new IllegalArgumentException("unknown table: " + table);
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table t_qd (_id integer primary key autoincrement, flag integer)");
			db.execSQL(articleTable("t_sc"));
			db.execSQL(articleTable("t_jl"));
		}

		private static String articleTable(String name) {
			return "create table " + name
					+ " (_id integer primary key autoincrement, id text, title text,"
					+ " author text, create_time text, wap_content text, weiboUrl text)";
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("drop table if exists t_qd");
			db.execSQL("drop table if exists t_sc");
			db.execSQL("drop table if exists t_jl");
			onCreate(db);
		}
	}
}
