/*
 * Reads the coordinates from the intent and shows them as hemisphere-labelled text. The map button
 * hands a geo URI to whichever app handles it, and the back button finishes the activity.
 */
package com.nd.android.u.weibo.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.u.oap.zxedu.R;

import java.util.Locale;

/**
 * Shows where a tweet was sent from (the latitude and longitude extras, in degrees); the map button
 * opens the place in the device's map app.
 */
public class MapLocationActivity extends Activity implements View.OnClickListener {
    private double mLatitude;
    private double mLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_location);
        // A missing extra reads as 0, which displays as north and east because zero passes the >=
        // 0 tests.
        mLatitude = getIntent().getDoubleExtra("latitude", 0);
        mLongitude = getIntent().getDoubleExtra("longitude", 0);
        ((TextView) findViewById(R.id.tvLocation)).setText(String.format(Locale.US, "%s %.6f, %s %.6f",
                mLatitude >= 0 ? "北纬" : "南纬", Math.abs(mLatitude), mLongitude >= 0 ? "东经" : "西经", Math.abs(mLongitude)));
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_location).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.btn_location) {
            // Locale.US keeps a dot as the decimal mark on any device locale, so 31.5 and -120.25
            // give geo:31.500000,-120.250000?q=31.500000,-120.250000.
            String point = String.format(Locale.US, "%f,%f", mLatitude, mLongitude);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有可以显示地图的应用", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
