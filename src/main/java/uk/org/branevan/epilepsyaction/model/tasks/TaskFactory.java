/*
 * Builds the task objects that read, write and delete EAVO records, along with the SQL where
 * strings and join queries those tasks filter by; none of these methods runs a task. Callers
 * either name a table through the generic methods (getEAVOForTable, updateEAVOForTable,
 * getEAVOTypeForTable, deleteEAVOForTable) or call a specific creator directly. The generic
 * methods dispatch on the Table by reference and fall back to plain getEAVO, updateAndGetEAVO or
 * deleteEAVO for tables they do not list. Filters come from the getWhere overloads (quoted string,
 * bare int or unquoted IN list) and from getJoinedTableQuery, which returns a full SELECT ending
 * in "= " so the caller can append the parent id. The static activity field is shared by every
 * update and delete task built here, so it must be assigned before any of those creators is
 * called.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.parsers.CommonEffectsParser;
import uk.org.branevan.epilepsyaction.model.parsers.CommonLengthsParser;
import uk.org.branevan.epilepsyaction.model.parsers.CommonTriggersParser;
import uk.org.branevan.epilepsyaction.model.parsers.CommonTypesParser;
import uk.org.branevan.epilepsyaction.model.parsers.CommonWarningsParser;
import uk.org.branevan.epilepsyaction.model.parsers.DayParser;
import uk.org.branevan.epilepsyaction.model.parsers.Parser;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.GetEAVOTaskParams;
import uk.org.branevan.epilepsyaction.model.vo.Medicine;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.MedicineType;
import uk.org.branevan.epilepsyaction.model.vo.MyEpilepsy;
import uk.org.branevan.epilepsyaction.model.vo.Seizure;
import uk.org.branevan.epilepsyaction.model.vo.SeizureTrigger;
import uk.org.branevan.epilepsyaction.model.vo.SeizureType;
import uk.org.branevan.epilepsyaction.model.vo.UpdateAndGetEAVOTaskParams;
import uk.org.branevan.epilepsyaction.model.vo.UpdateEAVOTaskParams;

public class TaskFactory
{
    /**
     * Handed to every update, delete and news task below. The read-only tasks and
     * DeleteEAVORelationshipTask are built without it. It is passed on as is, so if it is still
     * unassigned when a write or delete creator runs, that task receives null.
     */
    public static MainActivity activity;

    /**
     * Convenience form with no extra parameter. For T_MEDICINE_DOSE_DAYS this hands a null dose on
     * to getDaysForMedicineDose.
     */
    public static GetEAVOTask getEAVOForTable(Table table, String listener)
    {
        return getEAVOForTable(table, listener, null);
    }

    /**
     * Chooses the read task for a table, and any table not listed gets an unfiltered getEAVO.
     * additionalParams is read only for the five common tables, where it is cast to String and
     * used as the where string, and for T_MEDICINE_DOSE_DAYS, where it is cast to MedicineDose. A
     * non-null value of another type there throws ClassCastException. For example, T_COMMON_TYPE
     * with " WHERE x = 1" yields getEAVO(T_COMMON_TYPE, listener, " WHERE x = 1"). All other
     * tables ignore it.
     */
    public static GetEAVOTask getEAVOForTable(Table table, String listener, Object additionalParams)
    {
        if (table == Table.T_COMMON_TRIGGER)
            return getCommonTriggers(listener, (String)additionalParams);
        else if (table == Table.T_COMMON_LENGTH)
            return getCommonLengths(listener, (String)additionalParams);
        else if (table == Table.T_COMMON_EFFECT)
            return getCommonEffects(listener, (String)additionalParams);
        else if (table == Table.T_COMMON_TYPE)
            return getCommonTypes(listener, (String)additionalParams);
        else if (table == Table.T_COMMON_WARNING)
            return getCommonWarnings(listener, (String)additionalParams);
        else if (table == Table.T_DAY)
            return getDays(listener);
        else if (table == Table.T_MEDICINE)
            return getMedicines(listener);
        else if (table == Table.T_MEDICINE_DOSE)
            return getAllMedicineDoses(listener);
        else if (table == Table.T_MEDICINE_TYPE)
            return getMedicineTypes(listener);
        else if (table == Table.T_MY_EPILEPSY)
            return getMyEpilepsy(listener);
        else if (table == Table.T_NEWS)
            return getNews(listener);
        else if (table == Table.T_SEIZURE)
            return getSeizures(listener);
        else if (table == Table.T_SEIZURE_TRIGGER)
            return getSeizureTriggers(listener);
        else if (table == Table.T_SEIZURE_TYPE)
            return getSeizureTypes(listener);
        else if (table == Table.T_MEDICINE_DOSE_DAYS)
            return getDaysForMedicineDose((MedicineDose)additionalParams, listener);
        else
            return getEAVO(table, listener);
    }

    /**
     * Wraps the single record in a fresh one-element list, so single and batch updates share the
     * same dispatch.
     */
    public static UpdateEAVOTask updateEAVOForTable(EAVO eavo, Table table, String listener)
    {
        ArrayList<EAVO> arrayListEavo = new ArrayList<EAVO>();
        arrayListEavo.add(eavo);

        return updateEAVOForTable(arrayListEavo, table, listener);
    }

    public static UpdateEAVOTask updateEAVOForTable(ArrayList<EAVO> eavos, Table table, String listener)
    {
        // The five seizure-type link tables share one task type, which is told which table it
        // writes by passing the table itself as topTable, with allowMultiple false. Medicines and
        // doses get their own update tasks, and doses are given no parent Medicine here. Every
        // other table uses the generic update-and-get task with a null where.
        if (table == Table.T_SEIZURE_TYPE_EFFECTS ||
            table == Table.T_SEIZURE_TYPE_LENGTHS ||
            table == Table.T_SEIZURE_TYPE_TRIGGERS ||
            table == Table.T_SEIZURE_TYPE_TYPES ||
            table == Table.T_SEIZURE_TYPE_WARNINGS)
            return updateSeizureTypeCommons(eavos, listener, table, table.parser, false);
        else if (table == Table.T_MEDICINE)
            return updateMedicines(eavos, listener);
        else if (table == Table.T_MEDICINE_DOSE)
            return updateMedicineDoses(eavos, null, listener);
        else
            return updateAndGetEAVO(eavos, table, listener, null);
    }

    /**
     * Returns the joined read for one of the five seizure-type link tables, listing the common
     * entries attached to the given seizure type.
     */
    public static GetEAVOTask getEAVOTypeForTable(SeizureType seizureType, Table table, String listener)
    {
        if (table == Table.T_SEIZURE_TYPE_EFFECTS)
            return getSeizureTypeEffects(seizureType, listener);
        else if (table == Table.T_SEIZURE_TYPE_LENGTHS)
            return getSeizureTypeLengths(seizureType, listener);
        else if (table == Table.T_SEIZURE_TYPE_TRIGGERS)
            return getSeizureTypeTriggers(seizureType, listener);
        else if (table == Table.T_SEIZURE_TYPE_TYPES)
            return getSeizureTypeTypes(seizureType, listener);
        else if (table == Table.T_SEIZURE_TYPE_WARNINGS)
            return getSeizureTypeWarnings(seizureType, listener);

        // Any other table, including the common tables themselves, yields null instead of a task,
        // so callers must check the result before using it.
        return null;
    }

    /**
     * Dispatches deletion in the same way. Seizure types, triggers, medicines, doses and medicine
     * types get dedicated delete tasks, and every other table falls back to DeleteEAVOTask.
     * recordAsDeleted is forwarded unchanged in each case.
     */
    public static DeleteEAVOTask deleteEAVOForTable(Table table, ArrayList<EAVO> eavos, String onDeleteListener, boolean recordAsDeleted)
    {
        if (table == Table.T_SEIZURE_TYPE)
            return deleteSeizureTypes(eavos, recordAsDeleted, onDeleteListener);
        else if (table == Table.T_SEIZURE_TRIGGER)
            return deleteSeizureTriggers(eavos, recordAsDeleted, onDeleteListener);
        else if (table == Table.T_MEDICINE)
            return deleteMedicines(eavos, recordAsDeleted, onDeleteListener);
        else if (table == Table.T_MEDICINE_DOSE)
            return deleteMedicineDoses(eavos, recordAsDeleted, onDeleteListener);
        else if (table == Table.T_MEDICINE_TYPE)
            return deleteMedicineTypes(eavos, recordAsDeleted, onDeleteListener);
        else
            return deleteEAVO(eavos, recordAsDeleted, onDeleteListener);
    }

    /**
     * The list and single-record overloads differ only in which UpdateEAVOTaskParams constructor
     * receives the records.
     */
    public static DeleteEAVOTask deleteEAVO(ArrayList<EAVO> eavos, boolean recordAsDeleted, String onDeleteListener)
    {
        return new DeleteEAVOTask(activity, new UpdateEAVOTaskParams(eavos, onDeleteListener), recordAsDeleted);
    }

    public static DeleteEAVOTask deleteEAVO(EAVO eavo, boolean recordAsDeleted, String onDeleteListener)
    {
        return new DeleteEAVOTask(activity, new UpdateEAVOTaskParams(eavo, onDeleteListener), recordAsDeleted);
    }

    /**
     * Unlike the other delete creators, this one gets no activity. Instead it carries the
     * relationship table and the id field name to match in it.
     */
    public static DeleteEAVORelationshipTask deleteEAVORelationship(ArrayList<EAVO> eavos, Table relationshipTable, String relationshipTableIdField, String onDeleteListener)
    {
        return new DeleteEAVORelationshipTask(new UpdateEAVOTaskParams(eavos,  onDeleteListener), relationshipTable, relationshipTableIdField);
    }

    public static DeleteEAVORelationshipTask deleteEAVORelationship(EAVO eavo, Table relationshipTable, String relationshipTableIdField, String onDeleteListener)
    {
        return new DeleteEAVORelationshipTask(new UpdateEAVOTaskParams(eavo,  onDeleteListener), relationshipTable, relationshipTableIdField);
    }

    public static GetEAVOTask getEAVO(Table table, String listener, String whereQuery)
    {
        return new GetEAVOTask(new GetEAVOTaskParams(table, listener, whereQuery));
    }

    /**
     * The two-argument form passes a null where string.
     */
    public static GetEAVOTask getEAVO(Table table, String listener)
    {
        return new GetEAVOTask(new GetEAVOTaskParams(table, listener, null));
    }

    /**
     * The joined-query readers below use this overload. Their query selects rows of a common
     * table, so they pass the matching parser in place of a Table.
     */
    public static GetEAVOTask getEAVO(Parser parser, String listener, String whereQuery)
    {
        return new GetEAVOTask(new GetEAVOTaskParams(parser, listener, whereQuery));
    }

    /**
     * UpdateAndGetEAVOTaskParams carries the target table, the listener and a where string besides
     * the records.
     */
    public static UpdateEAVOTask updateAndGetEAVO(ArrayList<EAVO> eavos, Table table, String listener, String whereQuery)
    {
        return new UpdateEAVOTask(activity, new UpdateAndGetEAVOTaskParams(eavos, table, listener, whereQuery));
    }

    public static UpdateEAVOTask updateAndGetEAVO(EAVO eavo, Table table, String listener, String whereQuery)
    {
        return new UpdateEAVOTask(activity, new UpdateAndGetEAVOTaskParams(eavo, table, listener, whereQuery));
    }

    /**
     * Reads T_MY_EPILEPSY and then switches on getDeleted in the task's params. getEAVO leaves
     * that flag as the params constructor set it.
     */
    public static GetEAVOTask getMyEpilepsy(String listener)
    {
        GetEAVOTask getTask = getEAVO(Table.T_MY_EPILEPSY, listener);
        getTask.params.getDeleted = true;

        return getTask;
    }

    /**
     * Uses the same params shape as a plain update of the single MyEpilepsy record, with no where,
     * but hands it to a dedicated task type.
     */
    public static UpdateMyEpilepsyAfterTimeChangeTask updateMyEpilepsyAfterTimeChange(MyEpilepsy myEpilepsy, String listener)
    {
        return new UpdateMyEpilepsyAfterTimeChangeTask(activity, new UpdateAndGetEAVOTaskParams(myEpilepsy, Table.T_MY_EPILEPSY, listener, null));
    }

    public static GetEAVOTask getCommonTypes(String listener, String whereQuery)
    {
        return getEAVO(Table.T_COMMON_TYPE, listener, whereQuery);
    }
    public static GetEAVOTask getCommonTriggers(String listener, String whereQuery)
    {
        return getEAVO(Table.T_COMMON_TRIGGER, listener, whereQuery);
    }
    public static GetEAVOTask getCommonEffects(String listener, String whereQuery)
    {
        return getEAVO(Table.T_COMMON_EFFECT, listener, whereQuery);
    }
    public static GetEAVOTask getCommonLengths(String listener, String whereQuery)
    {
        return getEAVO(Table.T_COMMON_LENGTH, listener, whereQuery);
    }
    public static GetEAVOTask getCommonWarnings(String listener, String whereQuery)
    {
        return getEAVO(Table.T_COMMON_WARNING, listener, whereQuery);
    }

    /**
     * Declared as GetEAVOTask but built as GetSeizuresTask, so the T_SEIZURE branch of
     * getEAVOForTable also gets the seizure-specific task.
     */
    public static GetEAVOTask getSeizures(String listener)
    {
        return new GetSeizuresTask(new GetEAVOTaskParams(Table.T_SEIZURE, listener, null));
    }

    public static GetSeizuresTask getSeizuresForDate(Calendar date, String listener)
    {
        int year = date.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January gives 0.
        int month = date.get(Calendar.MONTH);
        // The key is the year followed by the month index padded to three digits, so month index 2
        // gives the year's digits then "002". Because the key is a String, the quoted getWhere
        // overload runs, giving " WHERE sectionIdentifier = '<year>002'".
        String where = year + String.format("%03d", month);
        where = getWhere(where, "sectionIdentifier");

        return new GetSeizuresTask(new GetEAVOTaskParams(Table.T_SEIZURE, listener, where));
    }

    public static GetEAVOTask getSeizureTriggers(String listener)
    {
        return getEAVO(Table.T_SEIZURE_TRIGGER, listener);
    }

    /**
     * The ids are joined unquoted into an IN list against DBC.ID, so each entry must already be a
     * literal the column can compare, such as a number in text form.
     */
    public static GetEAVOTask getSeizureTriggersForIds(String ids[], String listener)
    {
        String where = getWhere(ids, DBC.ID);

        return getEAVO(Table.T_SEIZURE_TRIGGER, listener, where);
    }

    /**
     * Which getWhere overload runs, quoted or bare, follows from the declared type of triggerId.
     * The seizure itself also travels to the task.
     */
    public static GetSeizureTriggerTask getSeizureTriggerForSeizure(String listener, Seizure seizure)
    {
        String where = getWhere(seizure.triggerId, DBC.ID);

        return new GetSeizureTriggerTask(new GetEAVOTaskParams(Table.T_SEIZURE_TRIGGER, listener, where), seizure);
    }

    public static DeleteTriggersTask deleteSeizureTrigger(SeizureTrigger seizureTrigger, boolean recordAsDeleted, String listener)
    {
        return new DeleteTriggersTask(activity, new UpdateEAVOTaskParams(seizureTrigger, listener), recordAsDeleted);
    }

    /**
     * Shares DeleteTriggersTask with the single-trigger form above, which differs only in using
     * the one-record params constructor.
     */
    public static DeleteTriggersTask deleteSeizureTriggers(ArrayList<EAVO> seizureTriggers, boolean recordAsDeleted, String listener)
    {
        return new DeleteTriggersTask(activity, new UpdateEAVOTaskParams(seizureTriggers, listener), recordAsDeleted);
    }

    public static GetSeizureTypeTask getSeizureTypeForSeizure(String listener, Seizure seizure)
    {
        String where = getWhere(seizure.typeId, DBC.ID);

        return new GetSeizureTypeTask(new GetEAVOTaskParams(Table.T_SEIZURE_TYPE, listener, where), seizure);
    }

    public static GetEAVOTask getSeizureTypes(String listener)
    {
        return getEAVO(Table.T_SEIZURE_TYPE, listener);
    }

    public static GetEAVOTask getSeizureTypesForIds(String[] ids, String listener)
    {
        String where = getWhere(ids, DBC.ID);

        return getEAVO(Table.T_SEIZURE_TYPE, listener, where);
    }

    /**
     * Reads seizures whose seizureTrigger column equals the trigger's id, and the listener
     * receives whatever rows match.
     */
    public static GetEAVOTask hasSeizuresWithTrigger(SeizureTrigger trigger, String listener)
    {
        String where = getWhere(trigger.id, "seizureTrigger");

        return getEAVO(Table.T_SEIZURE, listener, where);
    }

    public static GetEAVOTask hasSeizuresWithType(SeizureType type, String listener)
    {
        String where = getWhere(type.id, "seizureType");

        return getEAVO(Table.T_SEIZURE, listener, where);
    }

    public static DeleteSeizureTypeTask deleteSeizureType(SeizureType seizureType, boolean recordAsDeleted, String listener)
    {
        return new DeleteSeizureTypeTask(activity, new UpdateEAVOTaskParams(seizureType, listener), recordAsDeleted);
    }

    public static DeleteSeizureTypeTask deleteSeizureTypes(ArrayList<EAVO> seizureTypes, boolean recordAsDeleted, String listener)
    {
        return new DeleteSeizureTypeTask(activity, new UpdateEAVOTaskParams(seizureTypes, listener), recordAsDeleted);
    }

    /**
     * Reads a whole link table with getDeleted switched on, unlike getSeizureTypes and the other
     * plain readers.
     */
    public static GetEAVOTask getSeizureTypeCommons(Table table, String listener)
    {
        GetEAVOTask getTask = getEAVO(table, listener);
        getTask.params.getDeleted = true;

        return getTask;
    }

    /**
     * Lists the common types attached to one seizure type. The seizure type id is appended bare
     * after the "= " that ends the joined query, with commonType as the join key and seizureType
     * as the filter column.
     */
    public static GetEAVOTask getSeizureTypeTypes(SeizureType seizureType, String listener)
    {
        String where = getJoinedTableQuery(Table.T_COMMON_TYPE, Table.T_SEIZURE_TYPE_TYPES,
                "commonType", "seizureType") + seizureType.id;

        // getDeleted is set after construction, as in the other four seizure-type joins.
        GetEAVOTask getTask = getEAVO(new CommonTypesParser(), listener, where);
        getTask.params.getDeleted = true;

        return getTask;
    }

    /**
     * Same join pattern for warnings, keyed on commonWarning. The effects, lengths and triggers
     * readers below differ only in common table, link table, key column and parser.
     */
    public static GetEAVOTask getSeizureTypeWarnings(SeizureType seizureType, String listener)
    {
        String where = getJoinedTableQuery(Table.T_COMMON_WARNING, Table.T_SEIZURE_TYPE_WARNINGS,
                "commonWarning", "seizureType") + seizureType.id;

        GetEAVOTask getTask = getEAVO(new CommonWarningsParser(), listener, where);
        getTask.params.getDeleted = true;

        return getTask;
    }

    public static GetEAVOTask getSeizureTypeEffects(SeizureType seizureType, String listener)
    {
        String where = getJoinedTableQuery(Table.T_COMMON_EFFECT, Table.T_SEIZURE_TYPE_EFFECTS,
                "commonEffect", "seizureType") + seizureType.id;

        GetEAVOTask getTask = getEAVO(new CommonEffectsParser(), listener, where);
        getTask.params.getDeleted = true;

        return getTask;
    }

    public static GetEAVOTask getSeizureTypeLengths(SeizureType seizureType, String listener)
    {
        String where = getJoinedTableQuery(Table.T_COMMON_LENGTH, Table.T_SEIZURE_TYPE_LENGTHS,
                "commonLength", "seizureType") + seizureType.id;

        GetEAVOTask getTask = getEAVO(new CommonLengthsParser(), listener, where);
        getTask.params.getDeleted = true;

        return getTask;
    }

    public static GetEAVOTask getSeizureTypeTriggers(SeizureType seizureType, String listener)
    {
        String where = getJoinedTableQuery(Table.T_COMMON_TRIGGER, Table.T_SEIZURE_TYPE_TRIGGERS,
                "commonTrigger", "seizureType") + seizureType.id;

        GetEAVOTask getTask = getEAVO(new CommonTriggersParser(), listener, where);
        getTask.params.getDeleted = true;

        return getTask;
    }

    /**
     * The params get the records with topTable as target and a null where. topTable and
     * allowMultiple are also passed to the task directly.
     */
    public static UpdateSeizureTypeCommonTask updateSeizureTypeCommons(ArrayList<EAVO> seizureTypeCommons, String listener, Table topTable, Parser parser, boolean allowMultiple)
    {
        return new UpdateSeizureTypeCommonTask(activity, new UpdateAndGetEAVOTaskParams(seizureTypeCommons, topTable, listener, null), topTable, allowMultiple);
    }

    /**
     * Each of these five delete tasks takes the link records plus the owning seizure type id as a
     * long.
     */
    public static DeleteSeizureTypeEffectsTask deleteSeizureTypeEffects(ArrayList<EAVO> seizureTypeCommons, String listener, long seizureTypeId)
    {
        return new DeleteSeizureTypeEffectsTask(activity, new UpdateEAVOTaskParams(seizureTypeCommons, listener), seizureTypeId);
    }

    public static DeleteSeizureTypeLengthsTask deleteSeizureTypeLengths(ArrayList<EAVO> seizureTypeCommons, String listener, long seizureTypeId)
    {
        return new DeleteSeizureTypeLengthsTask(activity, new UpdateEAVOTaskParams(seizureTypeCommons, listener), seizureTypeId);
    }

    public static DeleteSeizureTypeTriggersTask deleteSeizureTypeTriggers(ArrayList<EAVO> seizureTypeCommons, String listener, long seizureTypeId)
    {
        return new DeleteSeizureTypeTriggersTask(activity, new UpdateEAVOTaskParams(seizureTypeCommons, listener), seizureTypeId);
    }

    public static DeleteSeizureTypeTypesTask deleteSeizureTypeTypes(ArrayList<EAVO> seizureTypeCommons, String listener, long seizureTypeId)
    {
        return new DeleteSeizureTypeTypesTask(activity, new UpdateEAVOTaskParams(seizureTypeCommons, listener), seizureTypeId);
    }

    public static DeleteSeizureTypeWarningsTask deleteSeizureTypeWarnings(ArrayList<EAVO> seizureTypeCommons, String listener, long seizureTypeId)
    {
        return new DeleteSeizureTypeWarningsTask(activity, new UpdateEAVOTaskParams(seizureTypeCommons, listener), seizureTypeId);
    }

    public static GetEAVOTask getMedicines(String listener)
    {
        return getEAVO(Table.T_MEDICINE, listener);
    }

    public static GetEAVOTask getMedicineTypes(String listener)
    {
        return getEAVO(Table.T_MEDICINE_TYPE, listener);
    }

    /**
     * Same unquoted IN filter as getSeizureTypesForIds, applied to T_MEDICINE_TYPE.
     */
    public static GetEAVOTask getMedicineTypesForIds(String[] ids, String listener)
    {
        String where = getWhere(ids, DBC.ID);

        return getEAVO(Table.T_MEDICINE_TYPE, listener, where);
    }

    /**
     * The single-medicine update carries the doses being edited alongside. The batch form below
     * passes null for them.
     */
    public static UpdateMedicineTask updateMedicine(Medicine medicine, ArrayList<EAVO> editingDoses, String listener)
    {
        return new UpdateMedicineTask(activity, new UpdateAndGetEAVOTaskParams(medicine, Table.T_MEDICINE, listener, null), editingDoses);
    }

    public static UpdateMedicineTask updateMedicines(ArrayList<EAVO> medicines, String listener)
    {
        return new UpdateMedicineTask(activity, new UpdateAndGetEAVOTaskParams(medicines, Table.T_MEDICINE, listener, null), null);
    }

    public static DeleteMedicineTask deleteMedicine(EAVO medicine, boolean recordAsDeleted, String listener)
    {
        return new DeleteMedicineTask(activity, new UpdateEAVOTaskParams(medicine, listener), recordAsDeleted);
    }

    public static DeleteMedicineTask deleteMedicines(ArrayList<EAVO> medicines, boolean recordAsDeleted, String listener)
    {
        return new DeleteMedicineTask(activity, new UpdateEAVOTaskParams(medicines, listener), recordAsDeleted);
    }

    public static DeleteMedicineDosesTask deleteMedicineDose(EAVO medicineDose, boolean recordAsDeleted, String listener)
    {
        return new DeleteMedicineDosesTask(activity, new UpdateEAVOTaskParams(medicineDose, listener), recordAsDeleted);
    }

    public static DeleteMedicineDosesTask deleteMedicineDoses(ArrayList<EAVO> medicineDoses, boolean recordAsDeleted, String listener)
    {
        return new DeleteMedicineDosesTask(activity, new UpdateEAVOTaskParams(medicineDoses, listener), recordAsDeleted);
    }

    public static DeleteMedicineTypesTask deleteMedicineType(MedicineType medicineType, boolean recordAsDeleted, String listener)
    {
        return new DeleteMedicineTypesTask(activity, new UpdateEAVOTaskParams(medicineType, listener), recordAsDeleted);
    }

    public static DeleteMedicineTypesTask deleteMedicineTypes(ArrayList<EAVO> medicineTypes, boolean recordAsDeleted, String listener)
    {
        return new DeleteMedicineTypesTask(activity, new UpdateEAVOTaskParams(medicineTypes, listener), recordAsDeleted);
    }

    /**
     * Reads doses whose medicineType column equals the type's id, and the listener gets any
     * matching rows.
     */
    public static GetEAVOTask hasDosesWithType(MedicineType type, String listener)
    {
        String where = getWhere(type.id, "medicineType");

        return getEAVO(Table.T_MEDICINE_DOSE, listener, where);
    }

    /**
     * Reads every dose with no parent Medicine, using the same task type that getMedicineDoses
     * uses with a medicine filter.
     */
    public static GetMedicineDosesTask getAllMedicineDoses(String listener)
    {
        return new GetMedicineDosesTask(new GetEAVOTaskParams(Table.T_MEDICINE_DOSE, listener, null), null);
    }

    public static GetMedicineDosesTask getMedicineDoses(Medicine medicine, String listener)
    {
        String where = getWhere(medicine.id, "medicine");

        return new GetMedicineDosesTask(new GetEAVOTaskParams(Table.T_MEDICINE_DOSE, listener, where), medicine);
    }

    /**
     * Same medicine filter as getMedicineDoses, but the task also carries the list of doses under
     * edit.
     */
    public static GetEditingDosesTask getEditingMedicineDoses(Medicine medicine, ArrayList<EAVO> editingDoses, String listener)
    {
        String where = getWhere(medicine.id, "medicine");

        return new GetEditingDosesTask(new GetEAVOTaskParams(Table.T_MEDICINE_DOSE, listener, where), medicine, editingDoses);
    }

    /**
     * An int id uses the unquoted getWhere overload, so id 12 gives " WHERE " + DBC.ID + " = 12".
     * No parent medicine is attached.
     */
    public static GetMedicineDosesTask getMedicineDoseForId(int id, String listener)
    {
        String where = getWhere(id, DBC.ID);

        return new GetMedicineDosesTask(new GetEAVOTaskParams(Table.T_MEDICINE_DOSE, listener, where), null);
    }

    /**
     * Collects dose ids, as strings, to match against the medicineDose column of the taken table.
     * An empty list produces an empty IN list.
     */
    public static GetEAVOTask getMedicineDosesTakenForDoses(ArrayList<EAVO> doses, String listener)
    {
        // i is the next free slot in ids and advances in step with the list's iteration order, so
        // ids[k] holds the id of the k-th dose.
        int i = 0;
        String[] ids = new String[doses.size()];

        for (EAVO dose : doses)
        {
            ids[i++] = String.valueOf(dose.getId());
        }

        String where = getWhere(ids, "medicineDose");

        return getEAVO(Table.T_MEDICINE_DOSE_TAKEN, listener, where);
    }

    public static GetUnrecordedMedicineDoseTakens getUnrecordedMedicineDoseTakens(String listener)
    {
        return new GetUnrecordedMedicineDoseTakens(new GetEAVOTaskParams(Table.T_MEDICINE_DOSE_TAKEN, listener, null));
    }

    /**
     * Reads one taken-dose row by its integer id, unquoted.
     */
    public static GetEAVOTask getMedicineDoseTaken(int id, String listener)
    {
        String where = getWhere(id, DBC.ID);

        return getEAVO(Table.T_MEDICINE_DOSE_TAKEN, listener, where);
    }

    /**
     * Filters T_MEDICINE_DOSE_DAYS by the dose's days key against the medicineDose column. Here
     * getDeleted is set on the params before the task is built, instead of on the task afterwards
     * as elsewhere.
     */
    public static GetEAVOTask getMedicineDoseDays(MedicineDose medicineDose, String listener)
    {
        String where = getWhere(medicineDose.getDaysKey(), "medicineDose");

        GetEAVOTaskParams params = new GetEAVOTaskParams(Table.T_MEDICINE_DOSE_DAYS, listener, where);
        params.getDeleted = true;

        return new GetEAVOTask(params);
    }

    public static UpdateMedicineDosesTask updateMedicineDose(EAVO medicineDose, Medicine medicine, String listener)
    {
        return new UpdateMedicineDosesTask(activity, new UpdateAndGetEAVOTaskParams(medicineDose, Table.T_MEDICINE_DOSE, listener, null), medicine);
    }

    /**
     * The parent Medicine is passed apart from the dose records. updateEAVOForTable passes null
     * for it.
     */
    public static UpdateMedicineDosesTask updateMedicineDoses(ArrayList<EAVO> medicineDoses, Medicine medicine, String listener)
    {
        return new UpdateMedicineDosesTask(activity, new UpdateAndGetEAVOTaskParams(medicineDoses, Table.T_MEDICINE_DOSE, listener, null), medicine);
    }

    public static UpdateMedicineDoseDaysTask updateMedicineDoseDays(MedicineDose medicineDose, ArrayList<Integer> days, String listener)
    {
        // Starts from an empty record list, because the dose and the day numbers reach the task as
        // separate arguments, not as EAVO records.
        return new UpdateMedicineDoseDaysTask(activity, new UpdateAndGetEAVOTaskParams(new ArrayList<EAVO>(), Table.T_MEDICINE_DOSE_DAYS, listener, null), medicineDose, days);
    }

    public static DeleteMedicineDoseDaysTask deleteMedicineDoseDays(MedicineDose medicineDose, ArrayList<Integer> days, String listener)
    {
        // Mirrors updateMedicineDoseDays, with the same empty record list and separate dose and
        // days.
        return new DeleteMedicineDoseDaysTask(activity, new UpdateEAVOTaskParams(new ArrayList<EAVO>(), listener), medicineDose, days);
    }

    /**
     * Returns the day rows linked to this dose through T_MEDICINE_DOSE_DAYS, read with a
     * DayParser. Any code path that reaches here with a null dose fails when its key is read.
     */
    public static GetEAVOTask getDaysForMedicineDose(MedicineDose medicineDose, String listener)
    {
        String query = getJoinedTableQuery(Table.T_DAY, Table.T_MEDICINE_DOSE_DAYS, "day", "medicineDose");
        // The key goes straight after the trailing "= " with no quotes added, so it must already
        // be in a form the query can compare.
        query += medicineDose.getDaysKey();

        return getEAVO(new DayParser(), listener, query);
    }

    public static GetEAVOTask getDays(String listener)
    {
        return getEAVO(Table.T_DAY, listener);
    }

    /**
     * section is matched as a quoted string against the section column of T_SUPPORT.
     */
    public static GetEAVOTask getSupportPagesForSection(String section, String listener)
    {
        String query = getWhere(section, "section");

        return getEAVO(Table.T_SUPPORT, listener, query);
    }

    /**
     * UpdateNewsTask is returned as its UpdateEAVOTask supertype.
     */
    public static UpdateEAVOTask updateNews(ArrayList<EAVO> news, String listener)
    {
        return new UpdateNewsTask(activity, new UpdateAndGetEAVOTaskParams(news, Table.T_NEWS, listener, null));
    }

    /**
     * RSSUrl goes to the task separately from the params, which name T_NEWS and the listener.
     */
    public static RefreshNewsTask refreshNews(String RSSUrl, String listener)
    {
        return new RefreshNewsTask(activity, RSSUrl, new GetEAVOTaskParams(Table.T_NEWS, listener, null));
    }

    public static GetEAVOTask getNews(String listener)
    {
        return getEAVO(Table.T_NEWS, listener);
    }

    /**
     * Builds a whole SELECT statement, not a clause. It takes all columns of table, joined to
     * joinTable where joinTable.key1 equals table.id, and ends in an open comparison on
     * joinTable.key2 for the caller to finish. With table id A, join id B and keys day and
     * medicineDose, the result is "SELECT A.* from A INNER JOIN B ON B.day=A.id WHERE
     * B.medicineDose = ".
     */
    public static String getJoinedTableQuery(Table table, Table joinTable, String key1, String key2)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append(table.id).append(".* from ").append(table.id);
        builder.append(" INNER JOIN ").append(joinTable.id).append(" ON ").append(joinTable.id).append(".").append(key1);
        // The space after "=" is needed because callers concatenate the id with no separator.
        builder.append("=").append(table.id).append(".id WHERE ").append(joinTable.id).append(".").append(key2).append(" = ");

        return builder.toString();
    }

    /**
     * Quoted form: id "abc" with key section gives " WHERE section = 'abc'". Every getWhere result
     * starts with a space and the WHERE keyword.
     */
    public static String getWhere(String id, String key)
    {
        return " WHERE " + key + " = '" + id + "'";
    }


    /**
     * Unquoted numeric form: id 5 with key medicine gives " WHERE medicine = 5".
     */
    public static String getWhere(int id, String key)
    {
        return " WHERE " + key + " = " + id;
    }

    /**
     * Joins the ids with ", " and no quotes, so {"3", "7"} with key medicineDose gives " WHERE
     * medicineDose IN (3, 7)".
     */
    public static String getWhere(String[] ids, String key)
    {
        return " WHERE " + key + " IN (" + TextUtils.join(", ", ids) + ")";
    }


}
