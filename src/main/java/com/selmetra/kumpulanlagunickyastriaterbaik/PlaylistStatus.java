package com.selmetra.kumpulanlagunickyastriaterbaik;

/**
 * The state of the work a PlaylistManager does, as saved in its preferences and broadcast.
 */
public enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}
