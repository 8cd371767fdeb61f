// Stand-in for the Facebook Android SDK 4.x (closed SDK): hands a login's outcome to the callback registered with it.
// The stand-in's login has no login screen, so no activity result ever carries one.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
