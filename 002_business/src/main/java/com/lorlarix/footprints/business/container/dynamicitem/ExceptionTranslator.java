/*
 * Maps a failure raised for a dynamic item to the ApplicationException the caller should throw.
 * Unique-constraint, data-integrity and Hibernate constraint failures are reported as a duplicated
 * primary key, with details added when the item's active definition version has a matching primary
 * key field. Not-null violations, existing application errors and anything else each get their own
 * outcome. The exception is returned, not thrown.
 */
package com.lorlarix.footprints.business.container.dynamicitem;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceErrorCode;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.core.dataaccess.NotNullConstraintViolationException;
import com.lorlarix.footprints.core.dataaccess.UniqueConstraintViolationException;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;

import org.hibernate.exception.ConstraintViolationException;
import org.springframework.dao.DataIntegrityViolationException;

public final class ExceptionTranslator {

    private ExceptionTranslator() {
    }

    public static ApplicationException handleException(Throwable throwable, DynamicItem dynamicItem,
                                                       ContainerDefinitionService containerDefinitionService) {
        // These three types are checked before the not-null type, so a
        // NotNullConstraintViolationException that is also one of them would be reported as a
        // duplicate key.
        if (throwable instanceof UniqueConstraintViolationException
                || throwable instanceof DataIntegrityViolationException
                || throwable instanceof ConstraintViolationException)
        {
            // The version is looked up again by the item's definition id, and the cast assumes it
            // is an ItemDefinitionVersion.
            ItemDefinitionVersion itemVersion = (ItemDefinitionVersion)
                    containerDefinitionService.findActiveVersionByDefinitionId(dynamicItem.getDefinitionId());

            FieldDefinitionVersion primaryKeyVersion = null;
            // The first field whose internal name equals the version's primary key name is used.
            for (FieldDefinitionVersion fieldVersion : itemVersion.findFieldDefinitionVersions()) {
                if (fieldVersion.getInternalName().equals(itemVersion.getPrimaryKeyFieldInternalName())) {
                    primaryKeyVersion = fieldVersion;
                    break;
                }
            }
            if (primaryKeyVersion != null) {
                // The message arguments are the key field's external name, the definition's
                // external name and the item's value for that key.
                return new DefinitionServiceException(
                        DefinitionServiceErrorCode.PRIMARY_KEY_DUPLICATED_DURING_INSERT,
                        new Object[]{primaryKeyVersion.getExternalName(),
                                itemVersion.getExternalName(),
                                dynamicItem.getDynamicFieldValue(itemVersion.getPrimaryKeyFieldInternalName())},
                        throwable
                );
            } else {
                // Without a matching field, the same code is used with no message arguments.
                return new DefinitionServiceException(
                        DefinitionServiceErrorCode.PRIMARY_KEY_DUPLICATED_DURING_INSERT, throwable);
            }
        } else if (throwable instanceof NotNullConstraintViolationException) {
            return new DefinitionServiceException(DefinitionServiceErrorCode.EMPTY_VALUES_FOR_NOT_NULL_DURING_INSERT, throwable);
        } else if (throwable instanceof ApplicationException) {
            // Application errors pass through unchanged, so their own code is kept.
            return (ApplicationException) throwable;
        } else {
            // Anything else is wrapped as an unexpected error, with the original kept as the
            // cause.
            return new DefinitionServiceException(DefinitionServiceErrorCode.UNEXPECTED_ERROR, throwable);
        }
    }
}
