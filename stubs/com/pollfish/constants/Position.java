/*
 * Stand-in for the survey SDK's panel position (the SDK is an ad service that no registry serves).
 */
package com.pollfish.constants;

public enum Position {
	MIDDLE_RIGHT
}
