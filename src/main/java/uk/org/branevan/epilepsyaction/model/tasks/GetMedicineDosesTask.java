/*
 * Loads medicine doses and attaches each dose's medicine type and medicine objects. getEAVOs reads
 * the doses, collects their type ids, and collects distinct medicine ids when no medicine was
 * supplied. It fetches those rows with synchronous sub-tasks and links them through assignTypes
 * and assignMeds. Both helpers read the doses field that getEAVOs sets, so they must run after it.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.GetEAVOTaskParams;
import uk.org.branevan.epilepsyaction.model.vo.Medicine;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.MedicineType;

/**
 * Get medicine doses task. When dealing with a list of medicine doses we need to ensure 
 * the medicine types and medicines have been set too.
 *
 */
public class GetMedicineDosesTask extends GetEAVOTask {

	/**
	 * When set, this medicine is attached to every dose, and its id replaces each dose's
	 * medicineId.
	 */
	protected Medicine medicine;
	protected ArrayList<EAVO> doses;
	
	public GetMedicineDosesTask(GetEAVOTaskParams params, Medicine medicine) {
		super(params);
		this.medicine = medicine;
	}
	
	public ArrayList<EAVO> getEAVOs() {
		doses = super.getEAVOs();
		
		if (doses != null) {
			ArrayList<String> typeIds = new ArrayList<String>();
			ArrayList<String> medIds = new ArrayList<String>();
			
			for (EAVO eavo : doses) {
				MedicineDose dose = ((MedicineDose)eavo);
				// Only type ids above 0 are collected, and repeats are not removed.
				if (dose.medicineTypeId > 0) typeIds.add(String.valueOf(dose.medicineTypeId));
				if (medicine != null) {
					dose.medicine = medicine;  // NOTE: Completely ignores the medicine ID
					dose.medicineId = medicine.id;
				}
				else if (dose.medicineId > -1 && medIds.indexOf(String.valueOf(dose.medicineId)) == -1) medIds.add(String.valueOf(dose.medicineId));
			}
			
			GetEAVOTask getTypes = TaskFactory.getMedicineTypesForIds(typeIds.toArray(new String[0]), null);
			ArrayList<EAVO> types = getTypes.getEAVOs();
			
			assignTypes(types);
			
			// Medicines are queried only when no medicine was supplied and at least one dose has a
			// medicineId above -1.
			if (medIds.size() > 0) {			
				String where = TaskFactory.getWhere(medIds.toArray(new String[0]), DBC.ID);
				GetEAVOTask getMeds = TaskFactory.getEAVO(Table.T_MEDICINE, null, where);
				ArrayList<EAVO> meds = getMeds.getEAVOs();
				
				assignMeds(meds);
			}
				
			return doses;
		}
		
		return null;
	}
	
	/**
	 * Gives each dose with a type id of 1 or more the type whose id matches. If several match, the
	 * last one wins. A dose with no match keeps its current type.
	 */
	protected void assignTypes(ArrayList<EAVO> types) {
		if (doses != null) {
			MedicineDose dose;
			int typeId;
			
			for (EAVO eavo : doses) {
				dose = ((MedicineDose)eavo);
				typeId = dose.medicineTypeId;
			
				if (typeId >= 1) {
					for (EAVO tEavo : types) {
						MedicineType type = (MedicineType)tEavo;
						if (type.getId() == typeId) dose.medicineType = type;
					}
				}
			}
		}
	}
	
	/**
	 * Works like assignTypes, but for medicines; doses with a medicineId below 1 are left alone.
	 */
	protected void assignMeds(ArrayList<EAVO> meds) {
		if (doses != null) {
			MedicineDose dose;
			int medId;
			
			for (EAVO eavo : doses) {
				dose = ((MedicineDose)eavo);
				medId = dose.medicineId;
				
				if (medId >= 1) {
					for (EAVO mEavo : meds) {
						Medicine med = (Medicine)mEavo;
						if (med.getId() == medId) dose.medicine  = med;
					}
				}
			}
		}
	}
	
	public void destroy() {
		super.destroy();
		doses = null;
	}

}
