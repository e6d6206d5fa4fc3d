/*
 * Fetches items from a news feed URL in the background and announces the outcome. The feed URL is
 * the first argument to execute. getRSS reads it with RssReader and records any exception in
 * hasFaulted instead of throwing. onPostExecute dispatches NEWS_UNAVAILABLE on failure, or
 * NEWS_READY with the items, and then calls destroy. The task has no params or event name of its
 * own, so getParams and getEventName return null.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.daltebex.android.reader.util.RssReader;
import com.telrolor.dispatcher.events.EventDispatcher;
import com.telrolor.dispatcher.events.EventListener;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.events.EAVODataEvent;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.EAVOTaskParams;

public class GetRSSDataTask extends AsyncTask<String, Void, ArrayList<EAVO>> implements EAVOTask {

	public static final String NEWS_READY = "uk.org.branevan.epilepsyaction.model.tasks.GetRSSDataTask.newsReady";
    public static final String NEWS_UNAVAILABLE = "uk.org.branevan.epilepsyaction.model.tasks.GetRSSDataTask.newsUnavailable";

    public EventDispatcher dispatcher;
	/**
	 * Set by getRSS, and decides which of the two event names is dispatched.
	 */
	public boolean hasFaulted;
	
	public GetRSSDataTask() {
		dispatcher = new EventDispatcher();
	}
	
	@Override
	protected ArrayList<EAVO> doInBackground(String... data) {	
		return getRSS(data);		
	}

    public ArrayList<EAVO> getRSS(String... data) {
        // Stays null when reading fails, so NEWS_UNAVAILABLE listeners receive null data.
        ArrayList<EAVO> array = null;
        hasFaulted = false;

        try {
            // Only the first argument is used; called with no arguments, the index error is caught
            // like any other failure.
            RssReader rssReader = new RssReader(data[0]);
            array = rssReader.getItems();
        } catch (Exception e) {
            Log.e("ITCRssReader", e.toString());
            hasFaulted = true;
        }

        return array;
    }
	
	public void destroy() {
		if (!isCancelled()) {
			cancel(true);
			if (dispatcher != null) dispatcher.dispose();
			dispatcher = null;
		}
	}
	
	@Override
	protected void onPostExecute(ArrayList<EAVO> result) {
		if (!isCancelled()) {
			if (dispatcher != null) dispatcher.dispatchEvent(new EAVODataEvent(
					(hasFaulted ? NEWS_UNAVAILABLE : NEWS_READY), 
					result,
					this));
			destroy();
		}
	}
	
	@Override
	public void addListener(String type, EventListener listener) {
		dispatcher.addListener(type, listener);
	}
	
	@Override
	public void removeListener(String type, EventListener listener) {
		if (dispatcher != null) dispatcher.removeListener(type, listener);
	}
	
	@Override
	public EAVOTaskParams getParams() {
		return null;
	}
	
	@Override
	public String getEventName() {
		return null;
	}

}
