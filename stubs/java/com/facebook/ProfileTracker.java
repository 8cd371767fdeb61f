// Stand-in for the Facebook Android SDK 4.x (closed SDK): told of each change of the current profile until stopped.
package com.facebook;

public abstract class ProfileTracker {
	protected ProfileTracker() {
		Profile.trackers.add(this);
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void stopTracking() {
		Profile.trackers.remove(this);
	}
}
