package com.peltatra.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Recommends this game: offers its market link to whatever app shares text, then closes.
 */
public class RecommendActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String link = "market://details?id=" + getPackageName();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getString(getResources().getIdentifier(
				"recommend_text", "string", getPackageName()), link));
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
}
