/*
 * Shows one button that opens the advert screen and then the system live wallpaper chooser, and
 * closes this screen.
 */
package com.dortafen.lwp.v5.starlittree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class G2GActivityWelcome extends Activity {

	ImageView setLwpButton;
	private int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		setLwpButton = (ImageView) findViewById(R.id.activity_welcome_imageView_setlwpButton);

		setLwpButton.setOnClickListener(new ImageView.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The advert activity is started before the chooser, and this screen finishes
				// right after both, so leaving them does not return here.
				Intent intent = new Intent();
				Intent loadAdvertActivity = new Intent(G2GActivityWelcome.this, G2GActivityAdvert.class);
				startActivity(loadAdvertActivity);

				intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
				startActivityForResult(intent, REQUEST_CODE);
				finish();
			}
		});

	}

}
