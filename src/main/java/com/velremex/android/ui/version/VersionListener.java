package com.velremex.android.ui.version;

/**
 * Told by VersionManager.checkVersion when the app need not (or will not) be updated.
 */
public interface VersionListener {
	void notUpdate();
}
