/*
 * Creates a screen that asks SuperMan to load and then show ads under the back_album_music key,
 * and sets no content view of its own.
 */
package com.video.star.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.video.star.init.SuperMan;

public class EditorActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SuperMan.LoadAds(this, "back_album_music");
		SuperMan.ShowAds(this, "back_album_music");
	}
}
