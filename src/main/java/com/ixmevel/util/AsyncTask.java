package com.ixmevel.util;

/**
 * The app's background tasks: the platform's AsyncTask, so doInBackground runs on a worker thread
 * and onPreExecute/onPostExecute on the UI thread.
 */
public abstract class AsyncTask<Params, Progress, Result> extends
		android.os.AsyncTask<Params, Progress, Result> {
}
