/*
 * Describes how one field maps across three places: the database column name, the object property
 * name and the remote field name, each with a value kind on the local and remote side, plus a
 * cursor column index.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

public class ParserItem {

    public String dbName;
    public String localName;  // object property name
    public String remoteName;
    public ParserType localType;
    public ParserType remoteType;
    public int columnIndex;

    /**
     * Uses one name for the column, the property and the remote field; columnIndex starts at -1 in
     * both constructors.
     */
    public ParserItem(String name, ParserType localType, ParserType remoteType) {
        this.dbName = name;
        this.localName = name;
        this.remoteName = name;
        this.localType = localType;
        this.remoteType = remoteType;
        this.columnIndex = -1;
    }

    public ParserItem(String dbName, String localName, String remoteName, ParserType localType, ParserType remoteType) {
        this.dbName = dbName;
        this.localName = localName;
        this.remoteName = remoteName;
        this.localType = localType;
        this.remoteType = remoteType;
        this.columnIndex = -1;
    }

}
