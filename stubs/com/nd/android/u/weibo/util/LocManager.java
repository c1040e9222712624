package com.nd.android.u.weibo.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nd.weibo.buss.type.GeoInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the app's location source, which wraps Baidu's location SDK and place search (not
 * to be had here). The position is the device's last known one (Android's LocationManager), else
 * the first place of stubs/data/places.json; its address is that of the nearest place there, and
 * the nearby and searched places come from the same file, nearest first. Answers reach the
 * caller's Handler as the app's messages: 0 a fix (GeoInfo, or null when there is no position),
 * 2 the nearby places and 5 the search results (ArrayList of GeoInfo); 1, 3 and 6 are failures of
 * locating, nearby search and keyword search.
 */
public class LocManager {
    private static final String PREF_NAME = "weibo_location";
    private static final String KEY_NEED_LOCATION = "need_location";
    private static final double NEARBY_METERS = 3000;

    private final Context mContext;
    private final Handler mHandler;
    private LocationManager mLocationManager;
    private List<GeoInfo> mPlaces;
    private GeoInfo mLocation;
    private volatile boolean mStopped;

    public LocManager(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public static boolean isneedLocation(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_NEED_LOCATION, false);
    }

    public static void saveneedLocation(Context context, boolean need) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_NEED_LOCATION, need).commit();
    }

    public void initLocation() {
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void initSearch() {
        // Only loads the seed places early; places() would otherwise load them on first use.
        places();
    }

    public void startLocate() {
        mStopped = false;
        new Thread() {
            public void run() {
                GeoInfo fix = null;
                Location last = lastKnownLocation();
                List<GeoInfo> places = places();
                if (last != null || !places.isEmpty()) {
                    double lat = last != null ? last.getLatitude() : places.get(0).getLatitude();
                    double lon = last != null ? last.getLongitude() : places.get(0).getLongitude();
                    fix = new GeoInfo();
                    fix.setLatitude(lat);
                    fix.setLongitude(lon);
                    List<GeoInfo> near = nearest(places, lat, lon);
                    if (!near.isEmpty()) {
                        fix.setAddress(near.get(0).getAddress());
                        fix.setProvince(near.get(0).getProvince());
                        fix.setProvinceName(near.get(0).getProvinceName());
                        fix.setCity(near.get(0).getCity());
                        fix.setCityName(near.get(0).getCityName());
                    }
                }
                mLocation = fix;
                send(0, fix);
            }
        }.start();
    }

    public void stopLocate() {
        // Nothing is cancelled: the locating thread runs on, and send drops every later answer
        // (also those of requestPoi and startSearch) until startLocate clears the flag.
        mStopped = true;
    }

    /** The places within 3 km of the last fix. */
    public void requestPoi() {
        GeoInfo location = mLocation;
        if (location == null) {
            send(3, null);
            return;
        }
        ArrayList<GeoInfo> result = new ArrayList<GeoInfo>();
        for (GeoInfo place : nearest(places(), location.getLatitude(), location.getLongitude())) {
            if (distance(place, location.getLatitude(), location.getLongitude()) <= NEARBY_METERS) {
                result.add(place);
            }
        }
        send(2, result);
    }

    /** The places whose name or address holds key, nearest to point first. */
    public void startSearch(String key, GeoPoint point) {
        if (key == null || point == null) {
            send(6, null);
            return;
        }
        ArrayList<GeoInfo> result = new ArrayList<GeoInfo>();
        // GeoPoint holds microdegrees, so dividing by 1E6 gives degrees: 26080000 becomes 26.08.
        for (GeoInfo place : nearest(places(), point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6)) {
            if (place.getMore().contains(key) || place.getAddress().contains(key)) {
                result.add(place);
            }
        }
        send(5, result);
    }

    private void send(int what, Object obj) {
        if (!mStopped) {
            mHandler.obtainMessage(what, obj).sendToTarget();
        }
    }

    private Location lastKnownLocation() {
        if (mLocationManager == null) {
            return null;
        }
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            try {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException e) {
                return null;
            }
        }
        return null;
    }

    private synchronized List<GeoInfo> places() {
        if (mPlaces == null) {
            // The empty list is stored before the file is read, so after one failed read every
            // later call returns it empty and does not try the file again.
            mPlaces = new ArrayList<GeoInfo>();
            JSONArray array;
            try {
                // The seed folder of the stand-ins (read here, in the app's own class loader).
                array = new JSONObject(new String(Files.readAllBytes(Paths.get(
                        System.getProperty("nd.stubs.data", "stubs/data"), "places.json")), "UTF-8")).getJSONArray("places");
            } catch (IOException | JSONException e) {
                // On startLocate's thread this exception ends the thread, so no message 0 is sent.
                throw new IllegalStateException("places.json", e);
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                GeoInfo place = new GeoInfo();
                place.setMore(json.optString("name"));
                place.setAddress(json.optString("address"));
                place.setProvince(json.optString("province"));
                // The one "province" value fills both code and name, as "city" does below.
                place.setProvinceName(json.optString("province"));
                place.setCity(json.optString("city"));
                place.setCityName(json.optString("city"));
                place.setLatitude(json.optDouble("latitude"));
                place.setLongitude(json.optDouble("longitude"));
                mPlaces.add(place);
            }
        }
        return mPlaces;
    }

    private static List<GeoInfo> nearest(List<GeoInfo> places, final double lat, final double lon) {
        List<GeoInfo> sorted = new ArrayList<GeoInfo>(places);
        Collections.sort(sorted, new Comparator<GeoInfo>() {
            public int compare(GeoInfo a, GeoInfo b) {
                return Double.compare(distance(a, lat, lon), distance(b, lat, lon));
            }
        });
        return sorted;
    }

    private static double distance(GeoInfo place, double lat, double lon) {
        float[] result = new float[1];
        Location.distanceBetween(place.getLatitude(), place.getLongitude(), lat, lon, result);
        return result[0];
    }
}
