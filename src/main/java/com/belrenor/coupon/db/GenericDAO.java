/*
 * Loads the city list and the categories from raw text resources and keeps favourites in one
 * SQLite table. The city list is parsed once into a static list shared app-wide. Categories are
 * read again from the file on each query. A favourite is stored as a Java-serialized Detail blob
 * under its type and business id. Reading favourites back sets each Detail's DB id, which
 * deleteFav then takes.
 */
package com.belrenor.coupon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.Keys;
import com.belrenor.protocol.json.Detail;
import com.belrenor.protocol.json.DetailRef;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 城市列表、分类(raw文件)和收藏(SQLite表myfavorite，保存整个序列化的对象)
 */
public class GenericDAO {
	private static final String TAG = "GenericDAO";
	private static final String ALL_DISTRICTS = "全部区域";

	/** 城市列表，按raw/citylist的顺序 */
	public static List<City> list = new ArrayList<City>();

	private static GenericDAO instance;

	private Context context;
	private DatabaseHelper helper;

	public static class City {
		public int id;
		public String name;
		public String pinyin;
		public boolean hot;
		public double lat;
		public double lon;
		public List<String> districts = new ArrayList<String>();
	}

	private GenericDAO(Context context) {
		this.context = context;
		helper = new DatabaseHelper(context);
	}

	public static synchronized GenericDAO getInstance(Context ctx) {
		Context app = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
		// The singleton is rebuilt whenever the application context differs. It holds the
		// application context rather than an activity.
		if (instance == null || instance.context != app)
			instance = new GenericDAO(app);
		return instance;
	}

	/**
	 * 读入raw/citylist(id|name|pinyin|hot|lat|lon|districts)；已读过则什么也不做
	 */
	public static synchronized void initCityList(Context ctx) {
		if (!list.isEmpty())
			return;
		List<City> cities = new ArrayList<City>();
		try {
			for (String line : readRaw(ctx, R.raw.citylist)) {
				// The -1 limit keeps trailing empty fields. "1|A|a|0|1.0|2.0|" gives 7 fields, so
				// f[6] exists even for a city without districts.
				String[] f = line.split("\\|", -1);
				City city = new City();
				city.id = Integer.parseInt(f[0]);
				city.name = f[1];
				city.pinyin = f[2];
				// Only the exact string "1" marks a hot city.
				city.hot = "1".equals(f[3]);
				city.lat = Double.parseDouble(f[4]);
				city.lon = Double.parseDouble(f[5]);
				if (f[6].length() > 0)
					city.districts.addAll(Arrays.asList(f[6].split(",")));
				cities.add(city);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "citylist", e);
			return;
		}
		list.addAll(cities);
	}

	/**
	 * 非空行、不以#开头的行
	 */
	private static List<String> readRaw(Context ctx, int id) throws Exception {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(ctx.getResources()
				.openRawResource(id), "utf-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Lines are trimmed first, so an indented "#" line is still skipped.
				if (line.length() > 0 && !line.startsWith("#"))
					lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	/**
	 * 影院的区域：第一项是"全部区域"，之后是城市的各区(去掉末尾的"区"，界面会加上)
	 */
	public List<String> getDistricts_Cinema(String cityName) {
		initCityList(context);
		List<String> districts = new ArrayList<String>();
		districts.add(ALL_DISTRICTS);
		for (City city : list) {
			// Every city with this exact name adds its districts. An unknown name gives only the
			// all-districts entry.
			if (city.name.equals(cityName)) {
				for (String d : city.districts) {
					// For example, a district ending in 区 loses that last character; one without
					// it is kept as is.
					districts.add(d.endsWith("区") ? d.substring(0, d.length() - 1) : d);
				}
			}
		}
		return districts;
	}

	/**
	 * 一级分类
	 */
	public List<Category> listCategories() {
		// Top-level categories are those with parentId 0.
		return listCategories(0);
	}

	public List<Category> listCategories(Category parent) {
		return listCategories(parent.id);
	}

	private List<Category> listCategories(int parentId) {
		List<Category> categories = new ArrayList<Category>();
		try {
			for (String line : readRaw(context, R.raw.category)) {
				// Without a limit, trailing empty fields are dropped, so a line with an empty name
				// has only two fields and fails.
				String[] f = line.split("\\|");
				Category category = new Category();
				category.id = Integer.parseInt(f[0]);
				category.parentId = Integer.parseInt(f[1]);
				category.name = f[2];
				if (category.parentId == parentId)
					categories.add(category);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "category", e);
		}
		return categories;
	}

	public boolean containsFav(int type, Detail d) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select count(*) from " + Keys.DATABASE_FAVORITE_TABLE + " where "
						+ Keys.DATABASE_FAVORITE_TYPE + "=? and " + Keys.DATABASE_FAVORITE_BUSIID
						+ "=?", new String[] { String.valueOf(type), d.getId() });
		try {
			// true when at least one row has this type and id.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Inserts a new row on every call: saving the same type and id twice gives two rows, so
	 * containsFav is the check against duplicates.
	 */
	public void saveFav(int type, Detail d) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// Writes the whole object graph, so the stored form follows Detail's serialized
			// fields.
			out.writeObject(d);
			out.close();
			ContentValues values = new ContentValues();
			values.put(Keys.DATABASE_FAVORITE_BUSIID, d.getId());
			values.put(Keys.DATABASE_FAVORITE_TYPE, type);
			values.put("detail", bytes.toByteArray());
			helper.getWritableDatabase().insert(Keys.DATABASE_FAVORITE_TABLE, null, values);
		} catch (Exception e) {
			LogUtils.e(TAG, "saveFav", e);
		}
	}

	/**
	 * dbId is the row id that listFavs set on the Detail, not the business id.
	 */
	public void deleteFav(int dbId) {
		helper.getWritableDatabase().delete(Keys.DATABASE_FAVORITE_TABLE, "id=?",
				new String[] { String.valueOf(dbId) });
	}

	public List<DetailRef> listFavs(int type) {
		return listFavs(Keys.DATABASE_FAVORITE_TYPE + "=?", String.valueOf(type));
	}

	/**
	 * 收藏的商家(类型0和1)
	 */
	public List<DetailRef> listFavsOfStore() {
		return listFavs(Keys.DATABASE_FAVORITE_TYPE + " in (?,?)", "0", "1");
	}

	private List<DetailRef> listFavs(String where, String... args) {
		List<DetailRef> refs = new ArrayList<DetailRef>();
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select id, " + Keys.DATABASE_FAVORITE_TYPE + ", detail from "
						+ Keys.DATABASE_FAVORITE_TABLE + " where " + where + " order by id desc",
				args);
		try {
			while (cursor.moveToNext()) {
				try {
					ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
							cursor.getBlob(2)));
					Detail detail = (Detail) in.readObject();
					in.close();
					detail.setDBId(cursor.getInt(0));
					refs.add(new DetailRef(cursor.getInt(1), detail));
				} catch (Exception e) {
					LogUtils.e(TAG, "listFavs", e);
				}
			}
		} finally {
			cursor.close();
		}
		return refs;
	}

	public int getFavCountByType(int type) {
		return count(Keys.DATABASE_FAVORITE_TYPE + "=?", String.valueOf(type));
	}

	public int getStoreCount() {
		return count(Keys.DATABASE_FAVORITE_TYPE + " in (?,?)", "0", "1");
	}

	private int count(String where, String... args) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select count(*) from " + Keys.DATABASE_FAVORITE_TABLE + " where " + where, args);
		try {
			// No row gives 0.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Schema version 1; onUpgrade does nothing.
			super(context, Keys.DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// id is the row key; the business id is text; detail holds the serialized object.
			db.execSQL("CREATE TABLE " + Keys.DATABASE_FAVORITE_TABLE
					+ " (id INTEGER primary key autoincrement, " + Keys.DATABASE_FAVORITE_BUSIID
					+ " text, " + Keys.DATABASE_FAVORITE_TYPE + " integer, detail blob);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
