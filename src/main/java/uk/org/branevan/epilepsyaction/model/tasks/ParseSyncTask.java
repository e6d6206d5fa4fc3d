package uk.org.branevan.epilepsyaction.model.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.telrolor.dispatcher.events.EventDispatcher;
import com.telrolor.dispatcher.events.EventListener;
import com.telrolor.dispatcher.events.SimpleEvent;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.model.SharedPreferenceHelper;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.parsers.ParserHelper;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;
import uk.org.branevan.epilepsyaction.model.vo.SeizureType;
import uk.org.branevan.epilepsyaction.utils.DateUtils;

/**
 * Async task that syncs a table.
 *
 */
public class ParseSyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Table being synced
     */
    private Table table;

    /**
     * List of remote objects
     */
    private List<ParseObject> objectList;

    /**
     * All the local ParseVOs
     */
    private List<EAVO> eavos;

    /**
     * ParseVOs that need updating in the local database
     */
    public ArrayList<ParseVO> localToUpdate;

    /**
     * ParseVOs that need deleting from the local database
     */
    public ArrayList<ParseVO> localToDelete;

    /**
     * ParseVOs that need updating on Parse
     */
    private HashMap<ParseVO, ParseObject> parseToUpdate;

    /**
     * ParseVOs whose remote objects should be deleted from Parse
     */
    private HashMap<ParseVO, ParseObject> parseToDelete;

    public String eventName;

    public EventDispatcher dispatcher;

    public ArrayList<EAVO> eavosToUpdate;
    public ArrayList<EAVO> eavosToDelete;

    private Boolean isUpdatingTable;

    public Boolean forceSync;

    public ParseSyncTask(Table table, String eventName, Boolean forceSync) {
        super();
        this.table = table;
        this.eventName = eventName;
        this.forceSync = forceSync;
        this.dispatcher = new EventDispatcher();
    }

    @Override
    protected Void doInBackground(Void... params) {
        syncTable(table, null);
        return null;
    }

    /**
     * Sync a table. The eavos should be set if the table is being updated.
     * Otherwise the eavos will be set after getting all the remote data.
     *
     * @param table Table to sync
     * @param eavos A list of eavos to update or null if the table is being synced independently
     */
    public void syncTable(Table table, ArrayList<EAVO> eavos) {

        // Parse is initialised on every sync, so this method works even when called directly from
        // another task rather than through execute().
        Parse.initialize(EAApplication.getContext(), "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

        if(EAApplication.DEBUG_SYNC) {
            Log.d(getClass().getSimpleName(), "Start Sync for " + table.id);
        }

        localToUpdate = new ArrayList<>();
        localToDelete = new ArrayList<>();
        parseToUpdate = new HashMap<>();
        parseToDelete = new HashMap<>();

        // True when no list is passed in, i.e. this task is syncing the whole table on its own. In
        // that case results are written to the database here; otherwise they are left in
        // eavosToUpdate/eavosToDelete for the caller.
        isUpdatingTable = eavos == null;

        this.table = table;

        ParseUser user = ParseUser.getCurrentUser();

        if(user != null) {
            // A caller-supplied list or forceSync bypasses the canSync check, and only forceSync
            // bypasses the sync switch. forceSync must not be null.
            if(forceSync || SharedPreferenceHelper.getInt(ParserHelper.SYNC_ACTIVE_KEY, 1) == 1
                    && (eavos != null || ParserHelper.canSync(table.id))) {

                // retrieve the list of items in the remote database for the current table
                ParseQuery query = new ParseQuery(table.id);
                // Remote rows are fetched 1000 at a time, until a page comes back short.
                query.setLimit(1000);
                // NETWORK_ONLY gives no cached fallback. If find fails, nothing is changed and the
                // last sync time is not recorded.
                query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);

                List<ParseObject> objectList;
                try {
                    List<ParseObject> page = objectList = query.find();
                    // Rows past the first page would otherwise look removed remotely.
                    while(page.size() == 1000) {
                        query.setSkip(objectList.size());
                        page = query.find();
                        objectList.addAll(page);
                    }
                } catch (ParseException e) {
                    Log.e(getClass().getSimpleName(), "Error on find: " + e.getMessage());
                    return;
                }

                // load all the local data
                if (eavos == null) {
                    // Deleted rows are loaded too, so that deletions can be pushed to Parse.
                    // Type-value tables are loaded per seizure type.
                    if (Table.tableIsTypeValue(table)) {
                        eavos = getSeizureTypeValues(table);
                    } else {
                        GetEAVOTask getTask = TaskFactory.getEAVOForTable(table, null);
                        getTask.params.getDeleted = true;
                        eavos = getTask.getEAVOs();
                    }
                }
                this.eavos = eavos;

                // sync now that data has been grabbed
                sync(objectList, table);

                // Only reached after a successful find, so a failed sync does not count as a sync.
                ParserHelper.setLastSyncTimeForTable(table.id);
            }
        }
    }

    /**
     * Sync the remote objects against the local eavos.
     * @param objectList List of Parse objects from remote data
     * @param table Table to sync
     */
    public void sync(List<ParseObject> objectList, Table table) {

        if(EAApplication.DEBUG_SYNC) {
            Log.d(getClass().getSimpleName(), "Syncing " + table.id);
        }

        ArrayList<ParseObject> cleanedObjectList = new ArrayList<>();

        for(ParseObject po : objectList){
            // For user tables, remote rows with no "user" pointer are dropped. They are treated as
            // if they did not exist remotely.
            if(table.userTable){
                ParseUser thisUser = po.getParseUser("user");
                if(thisUser == null){
                    continue;
                }
            }
            cleanedObjectList.add(po);
        }

        this.objectList = cleanedObjectList;

        // find remote objects not stored locally and add them to the list to update
        if(isUpdatingTable){
            for(ParseObject po : cleanedObjectList){
                ParseVO eavo = getParseVO(po);
                if(eavo == null){
                    ParseVO pvo = makeParseVO(po);
                    if(localToUpdate.indexOf(pvo) == -1) {
                        localToUpdate.add(pvo);
                    }
                }
            }
        }

        // loop through our local eavos
        for(EAVO eavo : eavos){
            if(eavo instanceof ParseVO){
                ParseVO peavo = (ParseVO) eavo;
                ParseObject parseObject = getParseObject(eavo);

                // if we have both local and remote
                if(parseObject != null){
                    handleBoth(peavo, parseObject);
                }

                // if we only have the local
                else{
                    handleLocalOnly(peavo);
                }
            }
        }

        if(EAApplication.DEBUG_SYNC) {
            Log.d(getClass().getSimpleName(), table.id + ": perform updates."
                    + " parse up: " + parseToUpdate.size()
                    + " local up: " + localToUpdate.size()
                    + " parse delete: " + parseToDelete.size()
                    + " local del: " + localToDelete.size());
        }

        // Order matters. Each Parse step moves its keys into the matching local list
        // (completeParseUpdate/completeParseDelete), so it must run before the local step that
        // consumes that list.
        performParseUpdates();
        performLocalUpdates();
        performParseDeletes();
        performLocalDeletes();

    }

    /**
     * Delete the objects pending deletion from Parse and queue them for local deletion.
     */
    public void performParseDeletes(){
        Set<ParseVO> keys = parseToDelete.keySet();
        ArrayList<ParseVO> failed = new ArrayList<>();
        // Only user-table objects are deleted on Parse. Every key, deleted remotely or not, is
        // still queued for local deletion by completeParseDelete, unless its remote delete failed.
        for(ParseVO key : keys) {
            ParseObject po = parseToDelete.get(key);
            try {
                if (key instanceof EAVO) {
                    Table table = ((EAVO) key).getTable();
                    if (table.userTable) {
                        po.delete();
                    }
                }
            } catch (ParseException e) {
                Log.e(getClass().getSimpleName(), "Error on delete: " + e.getMessage());
                failed.add(key);
            }
        }
        // A row whose remote delete failed stays marked deleted locally, so the next sync retries it.
        keys.removeAll(failed);
        completeParseDelete();
    }

    /**
     * For each object that needs to be updated on Parse, do so
     */
    public void performParseUpdates(){
        Set<ParseVO> keys = parseToUpdate.keySet();
        ArrayList<ParseVO> failed = new ArrayList<>();
        ParseUser user = ParseUser.getCurrentUser();

        for(ParseVO key : keys){
            ParseObject po = parseToUpdate.get(key);

            // only user tables are saved, and only with a logged in user
            if(key instanceof EAVO && !((EAVO) key).getTable().userTable || user == null){
                return;
            }

            // Saved rows are owned by the current user, and the ACL limits access to that user.
            po.put("user", user);
            po.setACL(new ParseACL(ParseUser.getCurrentUser()));

            // 2 = synced
            key.setSyncStatus(2);
            boolean isNew = po.getObjectId() == null || po.getObjectId().equals("");
            // The save blocks (sync runs off the UI thread), so a new object's id is known after it.
            try {
                po.save();
            } catch (ParseException e) {
                Log.e(getClass().getSimpleName(), "Error on save: " + e.getMessage());
                // 1 = pending sync, so the next sync uploads it again
                key.setSyncStatus(1);
                failed.add(key);
                continue;
            }
            if(isNew) {
                key.setObjectId(po.getObjectId());
                if (localToUpdate.indexOf(key) == -1) {
                    localToUpdate.add(key);
                }
            }
        }
        // A failed upload is not marked synced or written back here.
        keys.removeAll(failed);
        completeParseUpdate();
    }

    /**
     * For each object in localToDelete, convert it to an EAVO and add it to a list.
     * If the whole table is being synced, then delete the objects from the database.
     */
    public void performLocalDeletes() {
        eavosToDelete = new ArrayList<>();
        for(ParseVO peavo : localToDelete){
            // Every ParseVO queued here must also be an EAVO, or this cast throws.
            EAVO eavo = (EAVO) peavo;
            eavosToDelete.add(eavo);
        }

        if(isUpdatingTable) {
            DeleteEAVOTask deleteTask = TaskFactory.deleteEAVOForTable(table, eavosToDelete, null, false);
            deleteTask.params.sync = false;
            deleteTask.deleteEAVOs();
            localToDelete.clear();
        }
    }

    /**
     * For each object in localToUpdate, mark it's sync status as synced and add it to a list.
     * If the whole table is being synced, then update the objects in the database.
     */
    public void performLocalUpdates() {
        eavosToUpdate = new ArrayList<>();
        for(ParseVO peavo : localToUpdate){
            // Null entries are skipped, since a parser result may be null.
            if(peavo != null) {
                EAVO eavo = (EAVO) peavo;
                eavosToUpdate.add(eavo);
                peavo.setSyncStatus(2);
            }
        }

        if(isUpdatingTable) {
            UpdateEAVOTask updateTask = TaskFactory.updateEAVOForTable(eavosToUpdate, table, null);
            // Turned off so that writing merged rows does not go through syncOnUpdate and start
            // another sync.
            updateTask.params.sync = false;
            updateTask.updateEAVOs();
            localToUpdate.clear();
        }
    }

    /**
     * Check timestamps of EAVO and Parse object and take the more recent one
     * @param local Local EAVO
     * @param remote Remote Parse object
     */
    public void handleBoth(ParseVO local, ParseObject remote){
        Calendar localCal = local.getUpdatedAt();
        Calendar remoteCal = DateUtils.calendarFromDate(remote.getUpdatedAt());

        // if local is newer than remote, use local
        if(localCal.after(remoteCal) || localCal.equals(remoteCal)){

            // if the local object is marked as deleted, delete the remote object instead of updating it
            if(local.getDeleted()){
                // 1 = pending sync
                local.setSyncStatus(1);
                parseToDelete.put(local, remote);
            }

            // otherwise update the remote object from this local object
            else {
                local.setSyncStatus(1);
                Boolean hasUpdated = updateParseObject(local, remote);
                // The remote object is only saved if the parser reports a changed field.
                if(hasUpdated) {
                    parseToUpdate.put(local, remote);
                }
            }
        }

        // else update local object from remote
        else{
            EAVO updatedEAVO = updateParseVO(local, remote);
            // A null result from the parser leaves the local object untouched.
            if(updatedEAVO != null){
                if(localToUpdate.indexOf(local) == -1) {
                    localToUpdate.add((ParseVO) updatedEAVO);
                }
            }
        }
    }

    /**
     * Handle an EAVO object that has no remote equivalent
     * @param peavo Local-only object
     */
    public void handleLocalOnly(ParseVO peavo){

        //this doesn't need to be removed from parse as it was never there
        if(peavo.getDeleted()){
            // A deleted local row with no remote copy is removed locally only.
            localToDelete.add(peavo);
        }

        else {
            // 0 = not synced, 1 = pending sync, 2 = synced
            switch (peavo.getSyncStatus()) {
                // Never-synced or pending rows are uploaded as new Parse objects.
                case 0:
                case 1:
                    parseToUpdate.put(peavo, makeParseObject(peavo));
                    break;

                // The row was synced before but has no remote copy now, so it was removed remotely
                // and is deleted locally as well.
                case 2:
                    localToDelete.add(peavo);
                    break;

                // Any other status is left alone.
                default:
                    break;
            }
        }
    }

    /**
     * Check the local data to see if the passed in parse object exists locally
     * @param po Parse object to be checked against
     * @return Corresponding EAVO object if it exists, null otherwise
     */
    public ParseVO getParseVO(ParseObject po) {
        for(EAVO eavo : eavos){
            if(!(eavo instanceof ParseVO)){
                continue;
            }
            ParseVO pvo = (ParseVO) eavo;
            if(match(po, pvo)){
                return pvo;
            }
        }
        return null;
    }

    /**
     * Check remote data to see if passed in EAVO has a remote equivalent
     * @param eavo EAVO to be checked against
     * @return Corresponding Parse object if it exists, null otherwise
     */
    public ParseObject getParseObject(EAVO eavo){
        // Reads this.objectList, which is only set inside sync(). Call it only after that.
        for(ParseObject po : objectList){
            if(!(eavo instanceof ParseVO)){
                continue;
            }
            ParseVO pvo = (ParseVO) eavo;
            if(match(po, pvo)){
                return po;
            }
        }
        return null;
    }

    /**
     * Given a remote object and a local object, check that they are the same thing.
     * This is done by first checking Parse IDs and then by looking at the 'secondary ID'
     * for each object (username and email address for example), and seeing if they match
     * @param po Remote object
     * @param pvo Local object
     * @return true if they are the same, false otherwise
     */
    public Boolean match(ParseObject po, ParseVO pvo){

        // getSecondaryId must not return null. An empty string disables the secondary match.
        String secondaryId = pvo.getSecondaryId();

        // this is the case where a parse id already exists
        if(pvo.getObjectId() != null && pvo.getObjectId().equals(po.getObjectId())) {
            return true;
        }

        // there is one MyEpilepsy per user, so a row never synced is the user's server row
        else if(pvo.getObjectId() == null && table == Table.T_MY_EPILEPSY) {
            pvo.setObjectId(po.getObjectId());
            localToUpdate.add(pvo);
            return true;
        }

        // okay, looks like we have to dig around the object here
        else if(!secondaryId.equals("")){
            Field field;
            try {
                // getField only finds public fields, so the secondary id must name a public field
                // of the VO class.
                field = pvo.getClass().getField(secondaryId);
            } catch (NoSuchFieldException e) {
                Log.e(pvo.getClass().getSimpleName(), "No field " + secondaryId);
                return false;
            }
            try {
                // Comparison is case-insensitive in the device locale. For example, local "ABC"
                // matches remote "abc".
                String pvoValue = String.valueOf(field.get(pvo)).toLowerCase(Locale.getDefault());
                String poValue = String.valueOf(po.get(secondaryId)).toLowerCase(Locale.getDefault());
                if(poValue.equals(pvoValue)){

                    // automatically update local members on download of data
                    pvo.setObjectId(po.getObjectId());
                    // The match is queued for a local write even on a lookup, so the new objectId
                    // gets stored.
                    localToUpdate.add(pvo);
                    return true;
                }
            } catch (IllegalAccessException e) {
                Log.e(pvo.getClass().getSimpleName(), "Could not access " + secondaryId);
                return false;
            }
        }
        return false;
    }

    /**
     * Parse remote object to local object
     * @param po Remote object
     * @return Parsed object
     */
    public ParseVO makeParseVO(ParseObject po){
        return (ParseVO) table.parser.parseFromParseObject(po);
    }

    /**
     * Create remote object from local object
     * @param pvo Original local object
     * @return Corresponding remote object
     */
    public ParseObject makeParseObject(ParseVO pvo){
        return table.parser.toParseObject(pvo);
    }

    /**
     * Update local object with remote object
     * @param local Local object to be updated
     * @param remote Remote object to be parsed
     * @return Updated local object
     */
    public EAVO updateParseVO(ParseVO local, ParseObject remote){
        return table.parser.parseFromParseObject(local, remote);
    }

    /**
     * Update remote object with local object
     * @param local Local object to be used to update remote
     * @param remote Remote object to be updated
     * @return Whether data has been updated or not
     */
    public boolean updateParseObject(ParseVO local, ParseObject remote){
        return table.parser.toParseObject(local, remote);
    }

    /**
     * Get all the SeizureTypeValues beloning to the current table
     * @param table Table to get seizure values for
     * @return ArrayList of SeizureTypeValues
     */
    public ArrayList<EAVO> getSeizureTypeValues(Table table){
        ArrayList<EAVO> seizureTypeValues = new ArrayList<>();
        ArrayList<EAVO> seizureTypes = TaskFactory.getSeizureTypes(null).getEAVOs();
        for(EAVO seizureTypeEAVO : seizureTypes){
            SeizureType seizureType = (SeizureType) seizureTypeEAVO;
            GetEAVOTask getTask = TaskFactory.getEAVOTypeForTable(seizureType, table, null);
            // include deleted values
            getTask.params.getDeleted = true;
            ArrayList<EAVO> values = getTask.getEAVOs();
            for(EAVO value : values) {
                seizureTypeValues.add(value);
            }
        }
        return seizureTypeValues;
    }

    /**
     * Add all the parse objects marked as pending deletion to local deletion list
     */
    public void completeParseDelete(){
        Set<ParseVO> keys = parseToDelete.keySet();
        for(ParseVO key : keys){
            if(localToDelete.indexOf(key) == -1) {
                // Keys already queued are not added twice. indexOf relies on ParseVO equality.
                localToDelete.add(key);
            }
        }
        parseToDelete.clear();
    }

    /**
     * Add all objects marked as pending update to local update list
     */
    public void completeParseUpdate(){
        Set<ParseVO> keys = parseToUpdate.keySet();
        for(ParseVO key : keys){
            // Anything that reached the update map counts as synced once handed to Parse.
            key.setSyncStatus(2);
            if(localToUpdate.indexOf(key) == -1) {
                localToUpdate.add(key);
            }
        }
        parseToUpdate.clear();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if(!isCancelled()) {
            if(eventName != null && dispatcher != null) {
                dispatcher.dispatchEvent(new SimpleEvent(eventName));
            }
            // Dispatches at most once. After destroy, dispatcher is null.
            destroy();
        }
    }

    public void destroy(){
        if(!isCancelled()) {
            // Cancelling after completion makes isCancelled() true, so a second destroy() does
            // nothing.
            cancel(true);
            if(dispatcher != null) {
                dispatcher.dispose();
            }
            dispatcher = null;
        }
    }

    public void addListener(String type, EventListener listener) {
        // Listeners must be added before the task finishes. After destroy the dispatcher is null
        // and this call throws.
        dispatcher.addListener(type, listener);
    }

    public void removeListener(String type, EventListener listener) {
        if(dispatcher != null) {
            dispatcher.removeListener(type, listener);
        }
    }
}
