/*
 * AsyncTask whose background step returns null for any file paths passed in.
 */
package com.dalrotia.xiaotanle.Task;

import android.os.AsyncTask;

public class RecordingTask extends AsyncTask<String, Integer, Boolean> {

	@Override
	protected Boolean doInBackground(String... flie) {
		return null;
	}

}
