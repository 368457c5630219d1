/*
 * Shows a promotional screen with a close button and two image buttons; each image opens a web
 * address taken from string resources through an ACTION_VIEW intent and then closes this screen,
 * so every control ends with closeActivity().
 */
package com.dortafen.lwp.v5.starlittree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class G2GActivityAdvert extends Activity {
	Button closeButton;
	ImageView getMoreButton;
	ImageView facebookButton;
	G2GFileHandler g2gFileHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		g2gFileHandler = new G2GFileHandler(this);

			// The layout must be set before the findViewById lookups below, or they return null
			// and setting the click listeners would throw.
			setContentView(R.layout.g2advert);
			closeButton = (Button) findViewById(R.id.activity_g2gAdvert_button_close);
			getMoreButton = (ImageView) findViewById(R.id.activity_g2gAdvert_imageView_getmoreButton);
			facebookButton = (ImageView) findViewById(R.id.activity_g2gAdvert_imageView_facebookButton);			
			closeButton.setOnClickListener(new Button.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					// close this screen
					closeActivity();
				}
			});
			
			getMoreButton.setOnClickListener(new ImageView.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					// open the google play link and close this screen
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.browser_googlePlay_url)));
			        // The browser is started before finish(), so it is already in front when this
			        // screen is removed, and backing out of it does not return here.
			        startActivity(browserIntent);
			        closeActivity();
				}
			});
			
			facebookButton.setOnClickListener(new ImageView.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					// open the facebook link and close this screen
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.browser_faceBook_url)));
			        startActivity(browserIntent);
			        closeActivity();
				}
			});
			
	}
	
	/**
	 * Shared exit for all three handlers; finish() removes this screen from the back stack.
	 */
	public void closeActivity() {
		finish();
	}
	
}
