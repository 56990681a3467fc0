package com.lorlarix.footprints.core.translation;

/**
 * <p>The interface for any entities that should support
 * and have translations linked to it.</p>
 * 
 * <p>The intended workflow once entity has any {@link TranslatableSpecification}
 * and gets persisted is:
 * 
 * Entity is persisted, then its object id (unique id as numeric) gets passed to 
 * the {@link TranslationService} that persists any translations check on 
 * {@link TranslatableSpecification}s</p>
 * 
 * <p> If entity by someone else will get cloned, then persisted translations must 
 * be duplicated for the new entity.
 * </p>
 * 
 * 
 */
public interface Translatable {

}
