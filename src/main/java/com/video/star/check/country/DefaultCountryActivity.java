/*
 * A screen with no layout set; pressing back shows a short "Good Bye!" toast and finishes it
 * instead of using the default back handling.
 */
package com.video.star.check.country;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class DefaultCountryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onBackPressed() {
        Toast.makeText(this, "Good Bye!", Toast.LENGTH_SHORT).show();
        finish();
    }
}
