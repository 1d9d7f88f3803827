/*
 * Keeps the city chosen in SelectLocationActivity as Gson JSON, and the last coordinates as
 * strings, in one preferences file. The getters never return null: a missing city gives an empty
 * City and a missing coordinate gives "".
 */
package com.lorlaren.decoration.utils.sputil;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lorlaren.decoration.bean.City;

/**
 * The chosen city and the device's last position, kept in shared preferences.
 */
public class LocationSPUtil {
    private static final String SP_NAME = "location";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveSelectCity(Context context, City city) {
        sp(context).edit().putString("select_city", new Gson().toJson(city)).apply();
    }

    /** The chosen city; a City without id or name while none has been chosen. */
    public static City getSelectCity(Context context) {
        String json = sp(context).getString("select_city", null);
        // Each call parses a new City, so changing it does not change what is stored.
        return json == null ? new City() : new Gson().fromJson(json, City.class);
    }

    public static void saveLocation(Context context, double latitude, double longitude) {
        // Both coordinates are written in one edit, so they always change together. They are
        // stored as text, for example 31.5 becomes "31.5", and are read back as strings.
        sp(context).edit()
                .putString("latitude", String.valueOf(latitude))
                .putString("longitude", String.valueOf(longitude))
                .apply();
    }

    /** The last latitude as text, "" while the position is unknown. */
    public static String getLatitude(Context context) {
        return sp(context).getString("latitude", "");
    }

    /** The last longitude as text, "" while the position is unknown. */
    public static String getLongitude(Context context) {
        return sp(context).getString("longitude", "");
    }
}
