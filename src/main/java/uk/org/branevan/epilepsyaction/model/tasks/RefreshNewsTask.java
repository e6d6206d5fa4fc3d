/*
 * Refreshes the news table from an RSS feed and returns its rows: getEAVOs downloads items from
 * url, writes them through UpdateNewsTask on the calling thread, and only then runs the inherited
 * query, so the result includes what was just stored.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.GetEAVOTaskParams;
import uk.org.branevan.epilepsyaction.model.vo.UpdateAndGetEAVOTaskParams;

public class RefreshNewsTask extends GetEAVOTask{

    public String url;
    public MainActivity activity;

    public RefreshNewsTask(MainActivity activity, String url, GetEAVOTaskParams params) {
        super(params);
        // Set on the params object passed in, so the read also returns rows marked deleted.
        params.getDeleted = true;
        this.url = url;
        this.activity = activity;
    }

    @Override
    public ArrayList<EAVO> getEAVOs(){
        GetRSSDataTask getRSS = new GetRSSDataTask();
        ArrayList<EAVO> rss = getRSS.getRSS(url);
        UpdateNewsTask updateNews = new UpdateNewsTask(activity, new UpdateAndGetEAVOTaskParams(rss, Table.T_NEWS, null, null));
        updateNews.updateEAVOs();
        return super.getEAVOs();
    }
}
