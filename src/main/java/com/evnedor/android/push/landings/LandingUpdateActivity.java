/*
 * Landing screen inviting the user to update to a version whose name arrives in the launching
 * intent's extras under ARG_VERSION_ID. The begin button compares the installed version name with
 * that target. If they differ it opens the app's store page, falling back to a web URL when no
 * activity handles the market scheme; if they match it opens the main activity and closes itself.
 */
package com.evnedor.android.push.landings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

public class LandingUpdateActivity extends Activity {
	public static final String ARG_VERSION_ID = "versionId";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landing_update);

		Analytics.event("Landing Update seen", LandingUpdateActivity.this);

		// The launching intent must carry extras with this key, since the value is read in
		// onCreate and compared on every click.
		final String versionId = getIntent().getExtras().getString(ARG_VERSION_ID);

		((TextView) findViewById(R.id.to_version)).setText(String.format(getString(R.string.landing_update_to_version), versionId));

		TextView beginButton = ((TextView) findViewById(R.id.begin_button));
		beginButton.setOnTouchListener(new EasyAlphaOnTouchListener());
		beginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.event("Landing Update clicked", LandingUpdateActivity.this);
				//Check if we have updated to the new version
				String versionName = Assistant.getAppVersionName(LandingUpdateActivity.this);
				if (!versionName.equals(versionId)) {
					String appPackageName = getPackageName();
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
					}
				} else {
					Intent intent = new Intent(LandingUpdateActivity.this, EvneDorActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}
}
