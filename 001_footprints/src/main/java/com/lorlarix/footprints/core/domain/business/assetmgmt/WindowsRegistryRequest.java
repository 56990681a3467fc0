/*
 * Direct action request describing one registry access: a root given both as an int code and as a
 * name, a key path, a value name, a value type and value data, and an operation given both as an
 * int code and as a name. findRoot in WindowsRegistryConstants turns a root name into an int code
 * that setRoot accepts. The int fields default to zero when unset.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

/**
 *
 * WindowsRegistryRequest  
 * Request object for accessing the Windows Registry of remote device. It allows to query and set entries
 * 
 */
public class WindowsRegistryRequest extends DirectActionRequest {

    private static final long serialVersionUID = -399438958885266063L;

    /**
     * Code and name are stored separately and never synchronised here, so setting one leaves the
     * other unchanged; the same holds for the operation pair.
     */
    private int _root;
    private String _rootName;
    private String _path;
    private int _valueType;
    private String _valueName;
    /**
     * Value data is always a string, whatever the value type code says.
     */
    private String _valueData;
    private int _operation;
    private String _operationName;

    public int getValueType() {
        return _valueType;
    }

    public void setValueType(int valueType) {
        this._valueType = valueType;
    }

    public String getValueName() {
        return _valueName;
    }

    public void setValueName(String valueName) {
        this._valueName = valueName;
    }

    public String getValueData() {
        return _valueData;
    }

    public void setValueData(String valueData) {
        this._valueData = valueData;
    }

    public int getOperation() {
        return _operation;
    }

    public void setOperation(int operation) {
        this._operation = operation;
    }

    public String getPath() {
        return _path;
    }

    public void setPath(String path) {
        this._path = path;
    }

    public int getRoot() {
        return _root;
    }

    public void setRoot(int root) {
        this._root = root;
    }

    public String getRootName() {
        return _rootName;
    }

    public void setRootName(String rootName) {
        this._rootName = rootName;
    }

    public String getOperationName() {
        return _operationName;
    }

    public void setOperationName(String operationName) {
        this._operationName = operationName;
    }

}
