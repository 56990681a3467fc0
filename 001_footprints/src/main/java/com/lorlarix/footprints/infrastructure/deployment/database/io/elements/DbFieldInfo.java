/*
 * Describes one table column: its position, name, JDBC type, the DbFieldType derived from that
 * JDBC type, and whether it is computed. Field objects read the column number and JDBC type from
 * here to fetch and bind values, and DbFieldFactory picks the field class from the type. Two
 * serial forms exist: a space-separated text line from toString, parsed by the String constructor,
 * and a binary layout written by toDataStream and read by the DataInputStream constructor.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Descriptive information about a field in a database table.
 */
public class DbFieldInfo {

    public static final String FIELD_NORMAL = "normal";
    public static final String FIELD_COMPUTED = "computed";
    
    /**
     * Items are split on a single space, so a name containing a space would shift every later item
     * when parsed.
     */
    private static final String SEPARATOR = " ";
    
    private String          _name;
    private DbFieldType     _type;
    private int             _jdbcType;
    private int             _columnNumber;
    private boolean         _computed;

    public boolean isComputed() {
        return _computed;
    }

    public void setComputed(boolean computed) {
        _computed = computed;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public DbFieldType getType() {
        return _type;
    }

    public int getColumnNumber() {
        return _columnNumber;
    }

    public void setColumnNumber(int columnNumber) {
        _columnNumber = columnNumber;
    }

    public int getJdbcType() {
        return _jdbcType;
    }

    /**
     * Use of setJdbcType triggers setType by using a cache map. 
     * @param jdbcType
     */
    public void setJdbcType(int jdbcType) {
        _jdbcType = jdbcType;
        // fromJdbcType returns null for an unmapped JDBC type, leaving _type null; DbFieldFactory
        // then refuses to build a field.
        _type = DbFieldType.fromJdbcType(jdbcType);
    }

    public DbFieldInfo() {
    }

    public DbFieldInfo(String s) {
        fromString(s);
    }
    
    public DbFieldInfo(DataInputStream in) throws IOException {    
        fromDataStream(in);
    }
    
    public DbFieldInfo(int columnNumber, String name, int jdbcType) {
        this._columnNumber = columnNumber;
        this._name = name;
        setJdbcType(jdbcType);
        setComputed(false);
    }
    
    public DbFieldInfo(int columnNumber, String name, boolean computed,
            int jdbcType) {
        this._columnNumber = columnNumber;
        this._name = name;
        setJdbcType(jdbcType);
        setComputed(computed);
    }   
    
    /**
     * This and the next constructor set _type directly and leave _jdbcType at 0, since nothing
     * derives a JDBC type from a DbFieldType.
     */
    public DbFieldInfo(int columnNumber, String name, DbFieldType type) {
        this._columnNumber = columnNumber;
        this._name = name;
        this._type = type;
        this._computed = false;
    }    
    
    public DbFieldInfo(int columnNumber, String name, boolean computed,
            DbFieldType type) {
        this._columnNumber = columnNumber;
        this._name = name;
        this._type = type;
        this._computed = computed;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(_columnNumber);
        // Text layout is column number, name, JDBC type, type display name and field kind; column
        // 3 named id with JDBC type 4 gives "3 id 4 ", then the type's name and "normal".
        String fieldType = FIELD_NORMAL;
        if (isComputed())
            fieldType = FIELD_COMPUTED;
        sb.append(
            SEPARATOR + _name + 
            SEPARATOR + _jdbcType + 
            SEPARATOR + _type.getName() + 
            SEPARATOR + fieldType
            );
        return sb.toString();
    }
    
    /**
     * Parses the format written by toString: column number, name, JDBC type,
     * type name and field kind.
     * 
     * @param s
     */
    private void fromString(String s) {
        String[] items = s.split(SEPARATOR);
        int pos = 0;
        this._columnNumber = Integer.parseInt(items[pos++]);
        this._name  = items[pos++];
        setJdbcType(Integer.parseInt(items[pos++]));
        // The type name is not parsed; _type was already rebuilt from the JDBC type by setJdbcType
        // above.
        pos++; // skip the written type name
        boolean computed = false;        
        // Any kind text other than "computed", in any letter case, means not computed; a line with
        // fewer than five items throws ArrayIndexOutOfBoundsException.
        if (FIELD_COMPUTED.equalsIgnoreCase(items[pos++]))
            computed = true;
        setComputed(computed);
    }

    /**
     * Writes column number, JDBC type, name and computed flag.
     * 
     * @param out 
     * @throws IOException  on IO error. 
     */
    public void toDataStream(DataOutputStream out) throws IOException {
        // Order is column number, JDBC type, name, flag, unlike the text form; fromDataStream
        // reads in this same order, so both must change together.
        out.writeInt(_columnNumber);
        out.writeInt(_jdbcType);
        out.writeUTF(_name);
        out.writeBoolean(isComputed());
    }

    private void fromDataStream(DataInputStream in) throws IOException {
        this._columnNumber = in.readInt();
        setJdbcType(in.readInt());
        this._name  = in.readUTF();
        setComputed(in.readBoolean());
    }
}
