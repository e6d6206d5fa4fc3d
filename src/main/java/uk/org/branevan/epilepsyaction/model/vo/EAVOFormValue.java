/*
 * Describes one form field: the layout it fills, its value, whether it can be edited, a validator,
 * a hint, an optional background task and a value type. Constructors without a type default to
 * STRING. Those without a hint set -1, and those without canEdit set it to false. Constructors
 * without a validator leave it null.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import android.os.AsyncTask;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.validation.Validator;

public class EAVOFormValue {
	/**
	 * Layout ID of the field
	 */
	public int layoutId;
	
	/**
	 * Value of the field
	 * String or ArrayList<EAVO>
	 */
	public Object value;
	/**
	 * Set only when value is an ArrayList, and then it is that same list, not a copy, so changes
	 * through either field show in both; otherwise null.
	 */
	public ArrayList<EAVO> eavoList;
	
	/**
	 * Can the field be edited
	 */
	public Boolean canEdit;
	
	/**
	 * Validator to check the field
	 */
	public Validator validator;
	
	/**
	 * ID of the hint to show when field is clicked
	 */
	public int hintId;
	
	/**
	 * Null unless a constructor is given a task.
	 */
	public AsyncTask<Void, ?, ?> task;
	
	public EAVOFormValueType type;
	
	public EAVOFormValue(int layoutId, Object value){
		this.layoutId = layoutId;
		this.value = value;
		if(value instanceof ArrayList){
			// Unchecked cast: the elements are not verified to be EAVO objects at this point.
			this.eavoList = (ArrayList<EAVO>)value;
		}
		this.hintId = -1;
		this.canEdit = false;
		this.task = null;
		this.type = EAVOFormValueType.STRING;
	}
	
	public EAVOFormValue(int layoutId, Object value, int hintId, Boolean canEdit, Validator validator){
		this.layoutId = layoutId;
		this.value = value;
		if(value instanceof ArrayList){
			this.eavoList = (ArrayList<EAVO>)value;
		}
		this.canEdit = canEdit;
		this.validator = validator;
		this.hintId = hintId;
		this.task = null;
		this.type = EAVOFormValueType.STRING;
	}
	
	public EAVOFormValue(int layoutId, Object value, int hintId, Boolean canEdit){
		this.layoutId = layoutId;
		this.value = value;
		if(value instanceof ArrayList){
			this.eavoList = (ArrayList<EAVO>)value;
		}
		this.canEdit = canEdit;
		this.hintId = hintId;
		this.task = null;
		this.type = EAVOFormValueType.STRING;
	}

	public EAVOFormValue(int layoutId, Object value, AsyncTask<Void, ?, ?> task, EAVOFormValueType type){
		this.layoutId = layoutId;
		this.value = value;
		if(value instanceof ArrayList){
			this.eavoList = (ArrayList<EAVO>)value;
		}
		this.canEdit = false;
		this.hintId = -1;
		this.task = task;
		this.type = type;
	}
	
	public EAVOFormValue(int layoutId, Object value, int hintId, Boolean canEdit, AsyncTask<Void, ?, ?> task, EAVOFormValueType type){
		this.layoutId = layoutId;
		this.value = value;
		if(value instanceof ArrayList){
			this.eavoList = (ArrayList<EAVO>)value;
		}
		this.canEdit = canEdit;
		this.hintId = hintId;
		this.task = task;
		this.type = type;
	}
	
	public EAVOFormValue(int layoutId, Object value, int hintId, Boolean canEdit, Validator validator, AsyncTask<Void, ?, ?> task, EAVOFormValueType type){
		this.layoutId = layoutId;
		this.value = value;
		if(value instanceof ArrayList){
			this.eavoList = (ArrayList<EAVO>)value;
		}
		this.canEdit = canEdit;
		this.validator = validator;
		this.hintId = hintId;
		this.task = task;
		this.type = type;
	}
}
