/*
 * Enumerates the stages an import can be in, from creation through validation to completion with
 * or without errors, and exposes each constant to the translation layer through TranslatableEnum.
 * Each constant carries an English display text and, via its annotation, a translation key. getId
 * returns the constant name, e.g. "READY_FOR_VALIDATION", while getName returns the display text,
 * e.g. "Ready for validation".
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

import org.apache.commons.lang3.Validate;

public enum ImportStatus implements TranslatableEnum {
    @EnumTranslationId("import.status.created")
    CREATED("Created"),
    @EnumTranslationId("import.status.readyforvalidation")
    READY_FOR_VALIDATION("Ready for validation"),
    @EnumTranslationId("import.status.validating")
    VALIDATING("Validating"),
    @EnumTranslationId("import.status.filevalidationerrors")
    FILE_VALIDATION_ERRORS("File Validation Errors"),
    @EnumTranslationId("import.status.readyforimport")
    READY_FOR_IMPORT("Ready for import"),
    @EnumTranslationId("import.status.inprogress")
    IN_PROGRESS("In progress"),
    @EnumTranslationId("import.status.createdandverified")
    CREATED_AND_VERIFIED("Created and verified"),
    @EnumTranslationId("import.status.completed")
    COMPLETED("Completed"),
    @EnumTranslationId("import.status.completedwitherrors")
    COMPLETED_WITH_ERRORS("Completed with errors"),
    ;


    /**
     * Display text passed to the constructor; it is never null because the constructor validates
     * it.
     */
    private String _status;

    public String getExternalName() {
        return this._status;
    }

    private ImportStatus(String status) {
        Validate.notNull(status);
        this._status = status;
    }

    @Override
    public java.lang.String getId() {
        return name();
    }

    @Override
    public java.lang.String getName() {
        return getExternalName();
    }
}
