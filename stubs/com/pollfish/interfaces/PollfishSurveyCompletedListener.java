/*
 * Stand-in for the survey SDK's callback when the user has completed a survey.
 */
package com.pollfish.interfaces;

public interface PollfishSurveyCompletedListener {
	void onPollfishSurveyCompleted();
}
