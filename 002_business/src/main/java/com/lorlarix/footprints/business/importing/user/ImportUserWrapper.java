/*
 * Pairs an imported user's data with the operation chosen for it and the import record it came
 * from, forming the item that ImportUsersWriter receives. The writer branches on the operation
 * type: CREATE adds the user, UPDATE updates it, and any other value, including null, leaves the
 * user unchanged.
 */
package com.lorlarix.footprints.business.importing.user;

import com.lorlarix.footprints.business.importing.ImportResultOperationType;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;

/**
 * Wrapper used to create or update the User in the system.
 */
public class ImportUserWrapper {

    private ImportResultOperationType _operationType;
    private ImportUserData _user;
    private ImportDataRecord _originalImportDataRecord;

    public ImportResultOperationType getOperationType() {
        return _operationType;
    }

    public void setOperationType(ImportResultOperationType operationType) {
        _operationType = operationType;
    }

    public ImportUserData getUser() {
        return _user;
    }

    public void setUser(ImportUserData user) {
        _user = user;
    }

    public ImportDataRecord getOriginalImportDataRecord() {
        return _originalImportDataRecord;
    }

    public void setOriginalImportDataRecord(ImportDataRecord originalImportDataRecord) {
        _originalImportDataRecord = originalImportDataRecord;
    }

    /**
     * Sets all three fields at once; the no-argument constructor leaves them null for the setters
     * to fill.
     */
    public ImportUserWrapper(
            ImportResultOperationType operationType,
            ImportUserData user,
            ImportDataRecord originalImportDataRecord) {
        super();
        _operationType = operationType;
        _user = user;
        _originalImportDataRecord = originalImportDataRecord;
    }

    public ImportUserWrapper() {
        super();
    }

}
