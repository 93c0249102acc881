package com.cylevik.israeltrain.tasks;

import android.os.AsyncTask;

import com.cylevik.israeltrain.listeners.NewsListener;
import com.cylevik.israeltrain.models.UpdateInfo;
import com.cylevik.israeltrain.serverApi.LocalServer;

import java.util.List;

/**
 * A simple class that uses {@link android.os.AsyncTask} to download some of the train news in the
 * background. Once all of the train news are downloaded, the listener will be notified.
 */
public class GetNewsTask extends AsyncTask<Integer, Void, List<UpdateInfo>>
{
    /**
     * The listener that will be notified.
     */
    private final NewsListener listener;

    /**
     * Creates a new GetNewsTask object with a given listener to notify.
     *
     * @param listenerToNotify The listener that awaits for the news to be downloaded.
     */
    public GetNewsTask(final NewsListener listenerToNotify)
    {
        // Must not be null: onPostExecute calls the listener without a check.
        this.listener = listenerToNotify;
    }

    @Override
    protected List<UpdateInfo> doInBackground(Integer... params)
    {
        // The params are ignored. This runs off the main thread, and its result reaches
        // onPostExecute on the main thread unless the task was cancelled.
        return LocalServer.getTrainNews();
    }

    @Override
    protected void onPostExecute(List<UpdateInfo> updateInfo)
    {
        super.onPostExecute(updateInfo);

        // Notifies the listener.
        listener.updateNews(updateInfo);
    }
}
