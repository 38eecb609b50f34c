/*
 * Lists the cities held in GenericDAO.list, loading them first if the list is empty. The located
 * city from "gps_city" is also offered when one is stored. Any choice goes through choose, which
 * stores the name and matching id, reports RESULT_OK and closes. BACK reports RESULT_OK only if a
 * city was already stored.
 */
package com.belrenor.coupon.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.db.GenericDAO;
import com.belrenor.coupon.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * City picker: started for a result by LogoActivity on a first run, and from the "城市设置" menu
 * item. The chosen city is stored as city_name (and city_id), which every list reads.
 */
public class CityActivity extends BaseActivity {

	/**
	 * A copy of GenericDAO.list whose order matches the rows, so a tap's position indexes it
	 * directly.
	 */
	private final List<GenericDAO.City> cities = new ArrayList<GenericDAO.City>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_view);
		if (GenericDAO.list.isEmpty()) {
			GenericDAO.initCityList(this);
		}
		cities.addAll(GenericDAO.list);
		List<String> names = new ArrayList<String>();
		for (GenericDAO.City city : cities) {
			names.add(city.name);
		}
		// The located city, when there is one, is offered first.
		final String gpsCity = SharePersistent.get("gps_city");
		if (!StringUtils.isEmpty(gpsCity)) {
			findViewById(R.id.choice_city).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.city_subtitle)).setText(gpsCity);
			findViewById(R.id.choice_city).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					choose(gpsCity);
				}
			});
		}
		ListView listView = (ListView) findViewById(R.id.public_city_list);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.citylist_item_layout,
				R.id.city_item_title, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(cities.get(position).name);
			}
		});
	}

	/**
	 * A name with no match in cities, such as a located city outside the list, stores city_name
	 * but leaves the previous city_id in place.
	 */
	private void choose(String name) {
		SharePersistent.set("city_name", name, this);
		// The loop does not stop at the first match, so with duplicate names the last city's id
		// wins.
		for (GenericDAO.City city : cities) {
			if (city.name.equals(name)) {
				SharePersistent.set("city_id", String.valueOf(city.id), this);
			}
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaving without a choice is fine once a city is stored.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// setResult only records the code; super then handles BACK as usual and the screen
			// closes with that code.
			setResult(StringUtils.isEmpty(SharePersistent.get("city_name")) ? RESULT_CANCELED : RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
