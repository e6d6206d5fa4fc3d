/*
 * Kinds of value a mapped field holds locally or remotely.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

public enum ParserType {
    NULL, BOOLEAN, INT, FLOAT, STRING, DATE, POINTER, RELATION
}
