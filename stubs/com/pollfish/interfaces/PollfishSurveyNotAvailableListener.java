/*
 * Stand-in for the survey SDK's callback when no survey can be offered.
 */
package com.pollfish.interfaces;

public interface PollfishSurveyNotAvailableListener {
	void onPollfishSurveyNotAvailable();
}
