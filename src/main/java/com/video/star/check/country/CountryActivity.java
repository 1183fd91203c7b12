/*
 * A launch-time router keyed on the device country code. "cn" or "hk" shows CheckCountryDialog,
 * where OK opens DefaultCountryActivity and Cancel finishes this screen. Any other code opens
 * FirstActivity and finishes at once, and no layout is set here.
 */
package com.video.star.check.country;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.video.star.activities.FirstActivity;

public class CountryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkDownloadGP();
        funcCheckCountry();


    }


    private void funcCheckCountry() {
        final CheckCountryDialog checkCountryDialog = new CheckCountryDialog(this, this);
        // This is an exact lowercase match, so "us" or "CN" both take the else branch.
        if (CheckCountryUtils.getDeviceCountryCode(this).equals("cn") || CheckCountryUtils.getDeviceCountryCode(this).equals("hk")) {
            checkCountryDialog.setOnFuncCheckCountry(new CheckCountryDialog.onFuncCheckCountry() {
                @Override
                public void onCheckCountryLocal() {
                    checkCountryDialog.dismiss();
                    startActivity(new Intent(CountryActivity.this, DefaultCountryActivity.class));
                    finish();
                }

                @Override
                public void onFinishCountryLocal() {
                    finish();
                }
            });
            checkCountryDialog.show();
        } else {
            startActivity(new Intent(this, FirstActivity.class));
            finish();
        }
    }

    public void checkDownloadGP() {
        // This only logs whether detect returned 1, reported as a Google Play install, or any
        // other value; the result is not kept.
        if (CheckCountryUtils.detect(this) == 1) {
            Log.e("DefaultCountryActivity", "Checkkkkkk:  Download Google Play");
        } else {
            Log.e("DefaultCountryActivity", "Checkkkkkk:  Download Store ");
        }
    }
}
