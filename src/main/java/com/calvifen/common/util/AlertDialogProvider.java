package com.calvifen.common.util;

/**
 * Gives the dialogs of the common library the app's look: an icon and a color resource (0 for none).
 */
public interface AlertDialogProvider {
	int getAppiraterIcon();

	int getAppiraterColor();
}
