/*
 * Stand-in for the survey SDK, an ad service that no registry serves. It has no survey server, so
 * it answers, later on the main looper as a network answer would come, that no survey is
 * available, through the activity when it is a PollfishSurveyNotAvailableListener. It never
 * reports a completed survey.
 */
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;

public class PollFish {

	public static void customInit(Activity activity, String apiKey, Position position, int padding) {
		if (activity instanceof PollfishSurveyNotAvailableListener) {
			final PollfishSurveyNotAvailableListener listener = (PollfishSurveyNotAvailableListener) activity;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onPollfishSurveyNotAvailable();
				}
			});
		}
	}
}
