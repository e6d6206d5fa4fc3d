/*
 * Merges freshly fetched news with the stored news and keeps at most 100 items. It reads every
 * stored row, adds incoming items not already present and sorts the combined list. It then deletes
 * stored rows beyond the first 100 and hands only the new, kept items to the inherited update for
 * insertion. The oldNews field ends up holding the kept list.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.adapters.EAVOComparator;
import uk.org.branevan.epilepsyaction.model.DatabaseHelper;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.parsers.NewsParser;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.UpdateAndGetEAVOTaskParams;

public class UpdateNewsTask extends UpdateEAVOTask {

	public ArrayList<EAVO> newNews;
	public ArrayList<EAVO> oldNews;

	public UpdateNewsTask(MainActivity activity, UpdateAndGetEAVOTaskParams p) {
		super(activity, p);
	}
	
	@Override
	public void updateEAVOs() {
		newNews = params.data;

		//first get all our news
		SQLiteDatabase db = DatabaseHelper.getInstance(EAApplication.getContext()).getWritableDatabase();
		NewsParser parser = null;
		String query = "";
		Cursor c;

		query = "SELECT * FROM " + Table.T_NEWS.id;
		
		if(EAApplication.DEBUG_TASKS) Log.d(this
		        .getClass().getSimpleName(), "Query: " + query);

		c = db.rawQuery(query, null);
		parser = new NewsParser();
		
		// Holds every stored item for now; it is later merged with the incoming items and trimmed
		// to the kept list.
		oldNews = parser.parse(c);

        c.close();


		//compare
        if(newNews != null) {
            ArrayList<EAVO> toAdd = new ArrayList<>();
            ArrayList<EAVO> toDelete = null;
            for(EAVO news : newNews) {
                // Presence is decided by the items' equals, so an incoming item equal to a stored
                // one is neither duplicated nor inserted again.
                if(oldNews.indexOf(news) == -1) {
                    oldNews.add(news);
                    toAdd.add(news);
                }
            }

            //sort
            Collections.sort(oldNews, new EAVOComparator(true));

            //remove old ones
            if(oldNews.size() > 100) {
                toDelete = new ArrayList<EAVO>(oldNews.subList(100, oldNews.size()));
                oldNews = new ArrayList<EAVO>(oldNews.subList(0, 100));    //cap at 100
                toAdd.removeAll(toDelete);    //new ones past the cap are not stored
            }


            //remove in DB
            String[] ids = null;
            if(toDelete != null) {
                ids = new String[toDelete.size()];
                int i = 0;
                for(EAVO delete : toDelete) {
                    ids[i++] = String.valueOf(delete.getId());
                }
            }

            if(ids != null && ids.length > 0) {
                // The WHERE clause over the id column is built by TaskFactory.getWhere from the
                // collected ids.
                query = "DELETE FROM " + Table.T_NEWS.id + TaskFactory.getWhere(ids, "id");

                if(EAApplication.DEBUG_TASKS) Log.d(this
                        .getClass().getSimpleName(), "QUERY: " + query);

                db.execSQL(query);
            }


            //back to parent class for normal update
            params.data = toAdd;
            super.updateEAVOs();
        }

	}

}
