// Stand-in for the ad SDK's AdType (only the kind the app asks for).
package com.beyondapp;

public enum AdType {
	NATIVEADLIST
}
