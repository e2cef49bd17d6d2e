/*
 * Lets business code reach the host Activity and its Context, and close it.
 */
package com.welranex.tts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface IUIActivity {
	Activity getActivity();

	Context getContext();

	void finish();

	void finishWithResult(Intent intent);
}
