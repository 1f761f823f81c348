package com.app.loufenggeapp.cls;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The city picker's data: the provinces and each province's cities, from assets/province.json
 * ([{"id", "name", "city": [{"id", "name"}]}]).
 */
public class BasePickerView {
    public List<JsonBean> options1Items = new ArrayList<>();
    public ArrayList<ArrayList<JsonBean.CityBean>> options2Items = new ArrayList<>();

    public BasePickerView(Context context) {
        try (InputStream in = context.getAssets().open("province.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            JSONArray provinces = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject province = provinces.getJSONObject(i);
                JSONArray cities = province.getJSONArray("city");
                ArrayList<JsonBean.CityBean> cityList = new ArrayList<>();
                for (int j = 0; j < cities.length(); j++) {
                    cityList.add(new JsonBean.CityBean(cities.getJSONObject(j).getString("id"),
                            cities.getJSONObject(j).getString("name")));
                }
                options1Items.add(new JsonBean(province.getString("id"), province.getString("name")));
                options2Items.add(cityList);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
