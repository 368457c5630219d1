/*
 * Gates entry to the welcome screen behind a survey opt-in. Pro builds, and users whose unlock
 * file reads "true", are sent straight to the welcome screen. Other users see one button that
 * starts a Pollfish survey and one that skips ahead. The two Pollfish listener methods this class
 * implements carry the outcome: completion writes "true" to the unlock file and moves on, while
 * unavailability only shows a toast.
 */
package com.dortafen.lwp.v5.starlittree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.main.PollFish;

public class G2GActivityOptin extends Activity implements PollfishSurveyNotAvailableListener, PollfishSurveyCompletedListener {
	TextView optinFlavor;
	String pollFishID = "YOUR_POLLFISH_API_KEY";
	ImageView surveyYES, surveyNO;
	String fileName;
	G2GFileHandler g2gFileHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// file instantiation statements
		fileName = getString(R.string.file_optin_proUnlock);
		// The handler and fileName are kept in fields because surveySuccess() later writes the
		// same file through them.
		g2gFileHandler = new G2GFileHandler(this.getApplicationContext());

		// pro builds, and users who already unlocked, go on to the welcome screen
		boolean proBuild = getResources().getBoolean(R.bool.program_proBuild);
		if (proBuild) {
			Intent loadWelcome = new Intent(this, G2GActivityWelcome.class);
			startActivity(loadWelcome);
			finish();
		} else {
			// A missing file is created holding "false"; an existing file redirects only when its
			// content equals "true" ignoring case, so any other content shows the opt-in.
			if (g2gFileHandler.checkFile(fileName)) {
				if (g2gFileHandler.readFile(fileName).equalsIgnoreCase("true")) {
					Intent loadWelcome = new Intent(this, G2GActivityWelcome.class);
					startActivity(loadWelcome);
					// finish() does not end onCreate, so even redirected users run the layout and
					// listener setup below.
					finish();
				}
			} else {
				// create the file with a false entry as the value of the optin
				g2gFileHandler.createFile(fileName, "false");
			}
		}
		// setup ui beyond this step in case of recurring user
		setContentView(R.layout.optin);
		surveyYES = (ImageView) findViewById(R.id.activity_optin_imageView_surveyyes);
		optinFlavor = (TextView) findViewById(R.id.activity_optin_textView_optinFlavor);

		// intBuild picks the matching pair of button image and caption: false gives the unlock
		// wording, true the ad-supported wording.
		boolean intBuild = getResources().getBoolean(R.bool.program_intBuild);
		if (!intBuild) {

			// non-integrated builds offer the survey as an unlock
			surveyYES.setImageDrawable(getResources().getDrawable(R.drawable.butt_survey_yes_unlock));

			optinFlavor.setText(getResources().getString(R.string.string_optin_flavor_pro));

		} else {

			// ad supported version
			surveyYES.setImageDrawable(getResources().getDrawable(R.drawable.butt_survey_yes_ad));

			optinFlavor.setText(getResources().getString(R.string.string_optin_flavor_ad));
		}
		surveyNO = (ImageView) findViewById(R.id.activity_optin_imageView_surveyno);
		surveyYES.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				surveyLoad();
			}
		});

		surveyNO.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				serveAdvertisement();
			}
		});

	}

	private void surveyLoad() {
		Toast.makeText(this, getString(R.string.toast_pollfish_retrieving), Toast.LENGTH_LONG).show();

		// This only starts survey delivery; the result arrives later through
		// onPollfishSurveyCompleted or onPollfishSurveyNotAvailable, not as a return value.
		PollFish.customInit(this, pollFishID, Position.MIDDLE_RIGHT, 5);
	}

	/**
	 * Shows a general toast and then one chosen by intBuild, stores "true" so the next onCreate
	 * skips this screen, and then opens the welcome screen.
	 */
	private void surveySuccess() {
		Toast.makeText(this, getString(R.string.toast_pollfish_success), Toast.LENGTH_LONG).show();
		boolean intBuild = getResources().getBoolean(R.bool.program_intBuild);
		if (!intBuild) {
			Toast.makeText(this, getString(R.string.toast_pollfish_success_pro), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, getString(R.string.toast_pollfish_success_ad), Toast.LENGTH_LONG).show();
		}

		// update the file with the code for later usage if necessary.
		g2gFileHandler.updateFile(fileName, "true");
		Intent loadWelcome = new Intent(this, G2GActivityWelcome.class);
		startActivity(loadWelcome);
		finish();
	}

	/**
	 * The user stays on this screen, so they can tap the survey button again or skip.
	 */
	private void surveyFailure() {
		Toast.makeText(this, getString(R.string.toast_pollfish_retrieving_fail), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onPollfishSurveyNotAvailable() {
		surveyFailure();
	}

	@Override
	public void onPollfishSurveyCompleted() {
		surveySuccess();
	}

	/*
	 * Passes execution on to the welcome screen.
	 */
	public void serveAdvertisement() {
		// The unlock file is left unchanged, so non-pro users see this screen again on the next
		// launch.
		Intent loadWelcome = new Intent(this, G2GActivityWelcome.class);
		startActivity(loadWelcome);
		finish();
	}

}
