/*
 * Loads the whole place tree into provinces at construction, then keeps three string lists that
 * mirror what each wheel shows. The wheels cascade: a province change calls fillCities, which
 * rebuilds the city list, resets the city wheel to 0 and calls fillCounties, so the counties
 * always match the selected city. The getters look up each wheel's current index in its list.
 */
package com.telsavan.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.telsavan.adapter.WheelTextAdapter;
import com.telsavan.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Address picker of the user info page: three wheels side by side for province, city and county.
 * Turning the province wheel refills the city wheel, and the city wheel refills the county wheel.
 * The places come from assets/city.json, read once here:
 * [{"name":province, "city":[{"name":city, "area":[county, ...]}, ...]}, ...].
 */
public class CityPicker extends LinearLayout {
	private static final String TAG = "CityPicker";
	private static final String CITY_FILE = "city.json";

	/**
	 * Starts as an empty array, so a missing or malformed file leaves the wheels empty instead of
	 * failing.
	 */
	private JSONArray provinces = new JSONArray();
	private List<String> provinceList = new ArrayList<String>();
	/**
	 * The list objects are kept and refilled in place; each refill hands the wheel a new adapter
	 * over them.
	 */
	private List<String> cityList = new ArrayList<String>();
	private List<String> countyList = new ArrayList<String>();

	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView countyWheel;

	public CityPicker(Context context) {
		this(context, null);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Read before the wheels are filled, because everything below depends on provinces.
		readCities(context);

		provinceWheel = addWheel(context);
		cityWheel = addWheel(context);
		countyWheel = addWheel(context);

		for (int i = 0; i < provinces.length(); i++) {
			provinceList.add(provinces.optJSONObject(i).optString("name"));
		}
		provinceWheel.setViewAdapter(new WheelTextAdapter(context, provinceList));
		// Fills the city and county wheels for the initial province.
		fillCities();

		provinceWheel.setOnItemChangedListener(new WheelView.OnItemChangedListener() {
			@Override
			public void onItemChanged(WheelView wheel, int currentItem) {
				fillCities();
			}
		});
		cityWheel.setOnItemChangedListener(new WheelView.OnItemChangedListener() {
			@Override
			public void onItemChanged(WheelView wheel, int currentItem) {
				fillCounties();
			}
		});
	}

	private WheelView addWheel(Context context) {
		WheelView wheel = new WheelView(context);
		wheel.setVisibleItems(5);
		// Width 0 with weight 1 gives the three wheels equal shares of the row.
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	private void readCities(Context context) {
		try {
			InputStream is = context.getAssets().open(CITY_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// The whole file is collected first and decoded as UTF-8 in one step, so a multi-byte
			// character split across two reads is not broken.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			provinces = new JSONArray(out.toString("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + CITY_FILE, e);
		} catch (JSONException e) {
			Log.e(TAG, "bad " + CITY_FILE, e);
		}
	}

	private JSONArray getCities() {
		// optJSONObject gives null for an index outside the array, and a missing "city" key also
		// gives null; both end as an empty array.
		JSONObject province = provinces.optJSONObject(provinceWheel.getCurrentItem());
		JSONArray cities = province == null ? null : province.optJSONArray("city");
		return cities == null ? new JSONArray() : cities;
	}

	private void fillCities() {
		JSONArray cities = getCities();
		cityList.clear();
		for (int i = 0; i < cities.length(); i++) {
			cityList.add(cities.optJSONObject(i).optString("name"));
		}
		cityWheel.setViewAdapter(new WheelTextAdapter(getContext(), cityList));
		// Each new province starts at its first city.
		cityWheel.setCurrentItem(0);
		fillCounties();
	}

	private void fillCounties() {
		// The selected province's city array is fetched again rather than cached.
		JSONObject city = getCities().optJSONObject(cityWheel.getCurrentItem());
		JSONArray areas = city == null ? null : city.optJSONArray("area");
		countyList.clear();
		// A city without an "area" array leaves the county wheel empty.
		for (int i = 0; areas != null && i < areas.length(); i++) {
			countyList.add(areas.optString(i));
		}
		countyWheel.setViewAdapter(new WheelTextAdapter(getContext(), countyList));
		countyWheel.setCurrentItem(0);
	}

	private static String itemOf(List<String> list, WheelView wheel) {
		int index = wheel.getCurrentItem();
		// An index past the list, as with index 0 on an empty list, gives an empty string.
		return index < list.size() ? list.get(index) : "";
	}

	/**
	 * The whole address as shown on the page: province, city and county run together.
	 */
	public String getCity_string() {
		// No separator is added, so province A, city B and county C yield "ABC".
		return getProvicestring() + getCitystring() + getcounystring();
	}

	public String getProvicestring() {
		return itemOf(provinceList, provinceWheel);
	}

	public String getCitystring() {
		return itemOf(cityList, cityWheel);
	}

	public String getcounystring() {
		return itemOf(countyList, countyWheel);
	}
}
