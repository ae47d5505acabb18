/*
 * The wheels form a chain over the parsed list: the province wheel's current item picks the city
 * list through currentCities, and the city wheel's current item picks the district list.
 * updateCities rebuilds the city adapter and always goes on into updateAreas, so the districts
 * stay in step. The getters read each wheel's current text.
 */
package com.melbelia.kinshipmachine.widget.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Province, city and district wheels over the asset area.json
 * ([{"name":province,"cities":[{"name":city,"areas":[district,...]}]}]). Choosing a province
 * refills the cities, choosing a city refills the districts, each starting at its first entry.
 */
public class CityPickerLayout extends LinearLayout {
    /**
     * Starts empty, so a missing or unreadable asset leaves three empty wheels instead of a null
     * list.
     */
    private List<Province> provinces = new ArrayList<>();
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView areaWheel;

    public CityPickerLayout(Context context) {
        super(context);
        init(context);
    }

    public CityPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        try (Reader reader = new InputStreamReader(context.getAssets().open("area.json"), "UTF-8")) {
            // Gson fills Province and City by field name, matching the JSON keys name, cities and
            // areas.
            List<Province> list = new Gson().fromJson(reader, new TypeToken<List<Province>>() {
            }.getType());
            // fromJson returns null for an empty file, which keeps the empty default.
            if (list != null) {
                provinces = list;
            }
        } catch (IOException e) {
            // An unreadable asset is only logged; the wheels are still built.
            e.printStackTrace();
        }
        provinceWheel = addWheel(context);
        cityWheel = addWheel(context);
        areaWheel = addWheel(context);
        List<String> names = new ArrayList<>();
        for (Province province : provinces) {
            names.add(province.name);
        }
        provinceWheel.setAdapter(new ListWheelAdapter(names));
        // Fills the cities and districts for the province wheel's starting item; the listeners are
        // added afterwards, so they do not see this first fill.
        updateCities();
        // Only a province change reaches updateCities; a city change refreshes the districts
        // alone.
        provinceWheel.addChangingListener((wheel, oldValue, newValue) -> updateCities());
        cityWheel.addChangingListener((wheel, oldValue, newValue) -> updateAreas());
    }

    private WheelView addWheel(Context context) {
        WheelView wheel = new WheelView(context);
        // Width 0 with weight 1 splits the row into three equal columns.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        addView(wheel, params);
        return wheel;
    }

    private void updateCities() {
        List<String> names = new ArrayList<>();
        for (City city : currentCities()) {
            names.add(city.name);
        }
        cityWheel.setAdapter(new ListWheelAdapter(names));
        // Each new city list starts at its first entry, and updateAreas then reads that index.
        cityWheel.setCurrentItem(0);
        updateAreas();
    }

    private void updateAreas() {
        List<City> cities = currentCities();
        int index = cityWheel.getCurrentItem();
        // An index past the list, or a city without areas, gives an empty district wheel instead
        // of an exception.
        List<String> areas = index < cities.size() && cities.get(index).areas != null
                ? cities.get(index).areas : new ArrayList<>();
        areaWheel.setAdapter(new ListWheelAdapter(areas));
        areaWheel.setCurrentItem(0);
    }

    private List<City> currentCities() {
        int index = provinceWheel.getCurrentItem();
        if (index < provinces.size() && provinces.get(index).cities != null) {
            return provinces.get(index).cities;
        }
        return new ArrayList<>();
    }

    private static String itemOf(WheelView wheel) {
        WheelAdapter adapter = wheel.getAdapter();
        // Returns "" for a wheel with no adapter or an index past its items, such as a province
        // with no cities.
        if (adapter == null || wheel.getCurrentItem() >= adapter.getItemsCount()) {
            return "";
        }
        return adapter.getItem(wheel.getCurrentItem());
    }

    public String getProvince() {
        return itemOf(provinceWheel);
    }

    public String getCity() {
        return itemOf(cityWheel);
    }

    /**
     * The chosen district; the area file names districts only, so the name is their id.
     */
    public String getAreaId() {
        return itemOf(areaWheel);
    }

    private static class ListWheelAdapter implements WheelAdapter {
        private List<String> items;

        ListWheelAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public String getItem(int index) {
            // Out-of-range indexes return null instead of throwing.
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        @Override
        public int getMaximumLength() {
            // Longest entry in characters; 0 for an empty list.
            int max = 0;
            for (String item : items) {
                max = Math.max(max, item.length());
            }
            return max;
        }
    }

    /**
     * Built only by Gson; fields missing from the JSON stay null, which currentCities and
     * updateAreas check.
     */
    private static class Province {
        String name;
        List<City> cities;
    }

    private static class City {
        String name;
        List<String> areas;
    }
}
