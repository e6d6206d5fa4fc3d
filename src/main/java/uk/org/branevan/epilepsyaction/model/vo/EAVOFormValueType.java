/*
 * Kinds of form field value: a string or an EAVO, singly or as lists.
 */
package uk.org.branevan.epilepsyaction.model.vo;

public enum EAVOFormValueType{
	STRING,
	STRING_LIST,
	STRING_LIST_FIXED,
	EAVO,
	EAVO_LIST,
	EAVO_LIST_FIXED,
}
