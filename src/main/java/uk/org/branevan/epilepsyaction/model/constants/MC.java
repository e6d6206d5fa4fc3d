/*
 * Defines string keys named after things that were fetched, changed or deleted: medicines, doses,
 * seizures, seizure types and triggers, news, support pages and lookup lists. Each value is the
 * package-qualified class name, a dot, and a camel-case form of the constant's own name. Nothing
 * here reads the keys, so they hold meaning only where other code compares them as strings.
 */
package uk.org.branevan.epilepsyaction.model.constants;

/**
 * Holds only static final strings and no state or methods, so the class is never needed as an
 * instance.
 */
public class MC {

	/**
	 * Because each value starts with the full class name, it cannot equal a key built the same way
	 * in another class. For example, GOT_NEWS ends in "MC.gotNews".
	 */
	public static final String GOT_NEWS = "uk.org.branevan.epilepsyaction.model.constants.MC.gotNews";
	
	public static final String GOT_SUPPORT_PAGES = "uk.org.branevan.epilepsyaction.model.constants.MC.gotSupportPages";
	
	/**
	 * The GOT_COMMON_ names end in the same words as the common tables in Table: types, warnings,
	 * effects, triggers and lengths.
	 */
	public static final String GOT_MY_EPILEPSY = "uk.org.branevan.epilepsyaction.model.constants.MC.gotMyEpilepsy";
	public static final String GOT_COMMON_TYPES = "uk.org.branevan.epilepsyaction.model.constants.MC.gotCommonTypes";
	public static final String GOT_COMMON_WARNINGS = "uk.org.branevan.epilepsyaction.model.constants.MC.gotCommonWarnings";
	public static final String GOT_COMMON_EFFECTS = "uk.org.branevan.epilepsyaction.model.constants.MC.gotCommonEffects";
	public static final String GOT_COMMON_TRIGGERS = "uk.org.branevan.epilepsyaction.model.constants.MC.gotCommonTriggers";
	public static final String GOT_COMMON_LENGTHS = "uk.org.branevan.epilepsyaction.model.constants.MC.gotCommonLengths";
	/**
	 * These three begin with HAS_ rather than GOT_, so their values contain "hasSeizures" or
	 * "hasDoses". Code that matches keys by prefix would not group them with the GOT_ keys.
	 */
	public static final String HAS_SEIZURES_FOR_TYPE = "uk.org.branevan.epilepsyaction.model.constants.MC.hasSeizuresForType";
	public static final String HAS_SEIZURES_FOR_TRIGGER = "uk.org.branevan.epilepsyaction.model.constants.MC.hasSeizuresForTrigger";
	public static final String HAS_DOSES_FOR_TYPE = "uk.org.branevan.epilepsyaction.model.constants.MC.hasDosesForType";
	
	/**
	 * Singular and plural names give different values: GOT_SEIZURES ends in "gotSeizures", but
	 * GOT_SEIZURE_TYPE_FOR_SEIZURE ends in "gotSeizureTypeForSeizure".
	 */
	public static final String GOT_SEIZURE_TYPES = "uk.org.branevan.epilepsyaction.model.constants.MC.gotSeizureTypes";
	public static final String GOT_SEIZURE_TRIGGERS = "uk.org.branevan.epilepsyaction.model.constants.MC.gotSeizureTriggers";
	public static final String GOT_SEIZURES = "uk.org.branevan.epilepsyaction.model.constants.MC.gotSeizures";
	public static final String GOT_SEIZURE_TYPE_FOR_SEIZURE = "uk.org.branevan.epilepsyaction.model.constants.MC.gotSeizureTypeForSeizure";
	public static final String GOT_SEIZURE_TRIGGER_FOR_SEIZURE = "uk.org.branevan.epilepsyaction.model.constants.MC.gotSeizureTriggerForSeizure";
	
	/**
	 * These five pair one for one with the seizureType link tables in Table. Each also has an
	 * _UPDATED and a _DELETED key further down.
	 */
	public static final String GOT_SEIZURE_TYPE_TYPES = "uk.org.branevan.epilepsyaction.model.constants.MC.gotSeizureTypeTypes";
	public static final String GOT_SEIZURE_TYPE_WARNINGS = "uk.org.branevan.epilepsyaction.model.constants.MC.gotSeizureTypeWarnings";
	public static final String GOT_SEIZURE_TYPE_EFFECTS = "uk.org.branevan.epilepsyaction.model.constants.MC.gotSeizureTypeEffects";
	public static final String GOT_SEIZURE_TYPE_TRIGGERS = "uk.org.branevan.epilepsyaction.model.constants.MC.gotSeizureTypeTriggers";
	public static final String GOT_SEIZURE_TYPE_LENGTHS = "uk.org.branevan.epilepsyaction.model.constants.MC.gotSeizureTypeLengths";
	
	/**
	 * GOT_DOSE_DAYS and GOT_DAYS_FOR_DOSE are separate keys with different values, so a receiver
	 * that listens for one will not see the other.
	 */
	public static final String GOT_DOSE_DAYS = "uk.org.branevan.epilepsyaction.model.constants.MC.gotDoseDays";
	public static final String GOT_DAYS_FOR_DOSE = "uk.org.branevan.epilepsyaction.model.constants.MC.gotDaysForDose";
	public static final String GOT_MEDICINES = "uk.org.branevan.epilepsyaction.model.constants.MC.gotMedicines";
	public static final String GOT_MEDICINE_DOSES = "uk.org.branevan.epilepsyaction.model.constants.MC.gotMedicineDoses";
	public static final String GOT_MEDICINE_DOSE_TAKEN = "uk.org.branevan.epilepsyaction.model.constants.MC.gotMedicineDoseTaken";
	public static final String GOT_MEDICINE_TYPES = "uk.org.branevan.epilepsyaction.model.constants.MC.gotMedicineTypes";
	public static final String GOT_MEDICINE_TYPE_FOR_DOSE = "uk.org.branevan.epilepsyaction.model.constants.MC.gotMedicineTypeForDose";
	public static final String GOT_DAYS = "uk.org.branevan.epilepsyaction.model.constants.MC.gotDays";
	/**
	 * This group mixes keys for additions, updates and one deletion. NEWS_DELETED sits here and
	 * not with the later _DELETED block.
	 */
	public static final String NEWS_UPDATED = "uk.org.branevan.epilepsyaction.model.constants.MC.newsUpdated";
	public static final String NEWS_DELETED = "uk.org.branevan.epilepsyaction.model.constants.MC.newsDeleted";
	public static final String SUPPORT_PAGES_UPDATED = "uk.org.branevan.epilepsyaction.model.constants.MC.supportPagesUpdated";
	public static final String MY_EPILEPSY_UPDATED = "uk.org.branevan.epilepsyaction.model.constants.MC.myEpilepsyUpdated";
	public static final String MEDICINES_UPDATED = "uk.org.branevan.epilepsyaction.model.constants.MC.medicinesUpdated";
	/**
	 * MEDICINE_UPDATED and MEDICINES_UPDATED differ by one letter in both name and value, so they
	 * are separate keys. Mixing them up makes a match fail without any error.
	 */
	public static final String MEDICINE_UPDATED = "uk.org.branevan.epilepsyaction.model.constants.MC.medicineUpdated";
	public static final String SEIZURE_TRIGGER_ADDED = "uk.org.branevan.epilepsyaction.model.constants.MC.seizureTriggerAdded";
	public static final String SEIZURE_TYPE_ADDED = "uk.org.branevan.epilepsyaction.model.constants.MC.seizureTypeAdded";
	
	/**
	 * DOSE_TAKEN_UPDATED pairs with GOT_MEDICINE_DOSE_TAKEN, even though the two names do not
	 * share the same stem.
	 */
	public static final String MEDICINE_DOSES_UPDATED = "uk.org.branevan.epilepsyaction.model.constants.MC.medicineDosesUpdated";
	public static final String DOSE_TAKEN_UPDATED = "uk.org.branevan.epilepsyaction.model.constants.MC.doseTakenUpdated";
	public static final String DOSE_DAYS_UPDATED = "uk.org.branevan.epilepsyaction.model.constants.MC.doseDaysUpdated";
	public static final String MEDICINE_TYPES_UPDATED = "uk.org.branevan.epilepsyaction.model.constants.MC.medicineTypesUpdated";
	
	/**
	 * There is one _UPDATED key for each seizure table, and one for each of the five seizureType
	 * link tables.
	 */
	public static final String SEIZURE_TYPES_UPDATED = "uk.org.branevan.epilepsyaction.model.constants.MC.seizureTypesUpdated";
	public static final String SEIZURE_TRIGGERS_UPDATED = "uk.org.branevan.epilepsyaction.model.constants.MC.seizureTriggersUpdated";
	public static final String SEIZURES_UPDATED = "uk.org.branevan.epilepsyaction.model.constants.MC.seizuresUpdated";
	public static final String SEIZURE_TYPE_TYPES_UPDATED = "uk.org.branevan.epilepsyaction.model.constants.MC.seizureTypeTypesUpdated";
	public static final String SEIZURE_TYPE_WARNINGS_UPDATED = "uk.org.branevan.epilepsyaction.model.constants.MC.seizureTypeWarningsUpdated";
	public static final String SEIZURE_TYPE_EFFECTS_UPDATED = "uk.org.branevan.epilepsyaction.model.constants.MC.seizureTypeEffectsUpdated";
	public static final String SEIZURE_TYPE_TRIGGERS_UPDATED = "uk.org.branevan.epilepsyaction.model.constants.MC.seizureTypeTriggersUpdated";
	public static final String SEIZURE_TYPE_LENGTHS_UPDATED = "uk.org.branevan.epilepsyaction.model.constants.MC.seizureTypeLengthsUpdated";
	
	/**
	 * MEDICINE_DELETED is singular while the other keys in this block are plural. Its value ends
	 * in "medicineDeleted".
	 */
	public static final String DOSE_DAYS_DELETED = "uk.org.branevan.epilepsyaction.model.constants.MC.doseDaysDeleted";
	public static final String MEDICINE_DELETED = "uk.org.branevan.epilepsyaction.model.constants.MC.medicineDeleted";
	public static final String MEDICINE_DOSES_DELETED = "uk.org.branevan.epilepsyaction.model.constants.MC.medicineDosesDeleted";
	public static final String SEIZURES_DELETED = "uk.org.branevan.epilepsyaction.model.constants.MC.seizuresDeleted";
	public static final String MEDICINE_TYPES_DELETED = "uk.org.branevan.epilepsyaction.model.constants.MC.medicineTypesDeleted";
	
	/**
	 * These deletion keys follow the same pattern as the seizure _UPDATED block, so each _UPDATED
	 * name there has a matching _DELETED name here.
	 */
	public static final String SEIZURE_TYPES_DELETED = "uk.org.branevan.epilepsyaction.model.constants.MC.seizureTypesDeleted";
	public static final String SEIZURE_TRIGGERS_DELETED = "uk.org.branevan.epilepsyaction.model.constants.MC.seizureTriggersDeleted";
	public static final String SEIZURE_TYPE_TYPES_DELETED = "uk.org.branevan.epilepsyaction.model.constants.MC.seizureTypeTypesDeleted";
	public static final String SEIZURE_TYPE_WARNINGS_DELETED = "uk.org.branevan.epilepsyaction.model.constants.MC.seizureTypeWarningsDeleted";
	public static final String SEIZURE_TYPE_EFFECTS_DELETED = "uk.org.branevan.epilepsyaction.model.constants.MC.seizureTypeEffectsDeleted";
	public static final String SEIZURE_TYPE_TRIGGERS_DELETED = "uk.org.branevan.epilepsyaction.model.constants.MC.seizureTypeTriggersDeleted";
	public static final String SEIZURE_TYPE_LENGTHS_DELETED = "uk.org.branevan.epilepsyaction.model.constants.MC.seizureTypeLengthsDeleted";
}
