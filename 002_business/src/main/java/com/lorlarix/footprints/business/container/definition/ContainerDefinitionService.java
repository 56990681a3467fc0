/*
 * Declares the operations on definition versions of containers, items, link types, fields and the
 * tenant partition. These cover lookups by id, definition id, GUID, type, subtype and status;
 * pages chosen by offset and limit, with matching counts; add, update and delete; relationship
 * queries between item definitions; template building; and publish-state queries. A generic method
 * without a Class argument takes T from the caller's target type. If it returns a version of
 * another subclass, the ClassCastException is thrown at the call site, not inside the service.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.business.container.RelationshipInfo;
import com.lorlarix.footprints.core.domain.business.AssociationType;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerL;
import com.lorlarix.footprints.core.domain.business.ContainerTemplate;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.TenantPartitionDefinitionVersion;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ContainerDefinitionService {

	/**
	 * Returns a boxed Long, so assigning the result to a long throws NullPointerException when the
	 * result is null.
	 */
	Long getPublishedContainerDefinitionId();

	/**
	 * Each link type maps to a collection of Directionality values, so one link type can be listed
	 * with several directions for the same item version.
	 */
	Map<LinkTypeDefinitionVersion, Collection<Directionality>> findLinkTypesByItemDefinitionVersionId(Long itemVersionId);

	<T extends DefinitionVersion> T getById(long id, Class<T> definitionSubclass);

	/**
	 * Converts a definition version id into its definition id, the kind of id that the
	 * ByDefinitionId lookups take.
	 */
	Long findDefinitionIdByDefinitionVersionId(Long definitionVersionId);

	<T extends DefinitionVersion> T getDefinitionVersionByDefinitionIdAndStatus(long definitionId, Class<T> definitionSubclass, DefinitionVersionStatus status);

	<T extends DefinitionVersion> T findDefinitionVersionByDefinitionIdAndStatus(long definitionId, Class<T> definitionSubclass, DefinitionVersionStatus status);

	<T extends DefinitionVersion> List<T> getDefinitionVersionsByDefinitionIdsAndStatus(List<Long> definitionIds, Class<T> definitionSubclass, DefinitionVersionStatus status);

	<T extends DefinitionVersion> List<T> findDefinitionVersionsByDefinitionIdsAndStatus(Collection<Long> definitionIds, DefinitionVersionStatus status);

	ContainerDefinitionVersion getContainerDefinitionVersionById(long id);

	ContainerL findLightweightContainerById(long id);

	ItemDefinitionVersion getItemDefinitionVersionById(long id);

	TenantPartitionDefinitionVersion getTenantPartitionDefinitionVersion();

	DefinitionSubtype getDefinitionSubtypeByName(String definitionSubtypeName);

	<T extends DefinitionVersion> T add(T version);

	<T extends DefinitionVersion> T add(T version, DefinitionVersionStatus definitionVersionStatus);

	/**
	 * The container is identified by its version id, not its definition id; validateDefinition is
	 * chosen per call, as in update.
	 */
	ItemDefinitionVersion addItemToContainer(ItemDefinitionVersion itemDefinitionVersion, long containerDefinitionVersionId, boolean validateDefinition);

	<T extends DefinitionVersion> T update(T version, boolean validateDefinition);

	void delete(long definitionVersionId);

	/**
	 * offset and limit select one page. For example, offset 40 with limit 20 gives the third page
	 * of twenty. The other paged finders below take the same pair.
	 */
	List<ContainerL> findLightweightContainersWithItemsBySubtypeAndStatus(DefinitionSubtype subtype, DefinitionVersionStatus status, int offset, int limit);

	<T extends DefinitionVersion> List<T> findByTypeAndStatus(DefinitionType type, DefinitionVersionStatus status, int offset, int limit);

	<T extends DefinitionVersion> List<T> findByTypeAndSubtypeAndStatus(DefinitionType type, DefinitionSubtype subtype, DefinitionVersionStatus status, int offset, int limit);

	List<Long> findDefinitionIdByTypeAndSubtypeAndStatus(DefinitionType type, DefinitionSubtype subtype, DefinitionVersionStatus status, int offset, int limit);

	List<ContainerL> findLightweightContainersBySubtypeAndStatus(DefinitionSubtype subtype, DefinitionVersionStatus status, int offset, int limit);

	List<ContainerL> findAllActiveLightweightContainers(int offset, int limit);

	<T extends DefinitionVersion> T findActiveVersionByDefinitionId(long definitionId);

	List<DefinitionSubtype> findSubtypesByDefinitionType(DefinitionType definitionType);

	/**
	 * Pairs with findByTypeAndSubtypeAndStatus for paging: a count of 45 with limit 20 gives pages
	 * at offsets 0, 20 and 40.
	 */
	int countByTypeAndSubtypeAndStatus(DefinitionType type, DefinitionSubtype subtype, DefinitionVersionStatus status);

	int countByTypeAndStatus(DefinitionType definitionType, DefinitionVersionStatus status);

	void updateConfigurationValues(DefinitionVersion configurable);

	/**
	 * Each entry pairs a field of one item version with a field of the other, and the map holds at
	 * most one entry per key field.
	 */
	Map<FieldDefinitionVersion, FieldDefinitionVersion> matchCompatibleFields(long itemVersionId1, long itemVersionId2);

	List<RelationshipInfo> getRelatedItemDefinitions(long containerDefinitionVersionId, long linkTypeId);

	List<RelationshipInfo> getRelatedItemDefinitionsForAllLinkTypes(long containerDefinitionVersionId);

	String createRelationship(long linkType, long node1Id, long node2Id, String fromRoleName);

	/**
	 * This method is overloaded with a Set of link type ids. Passing a literal null as the second
	 * argument does not compile, because both Long and Set<Long> accept it.
	 */
	Set<ItemDefinitionVersion> getRelatedItemDefinitionVersions(Long itemDefinitionVersionId, Long linkTypeId);

	/**
	 * Takes an item definition id, while the overload above takes an item definition version id.
	 */
	Set<ItemDefinitionVersion> getRelatedItemDefinitionVersions(Long itemDefinitionId, Set<Long> linkTypeIds);

	ContainerL getLightweightContainerByDefinitionIdAndStatus(Long definitionId, DefinitionVersionStatus status);

	boolean isPublishingInProgress();

	ContainerTemplate buildContainerTemplate(Long id, DefinitionVersionStatus status);

	<T extends DefinitionVersion> T findDefinitionVersionByDefinitionGuidAndStatus(String fieldDefinitionGuid, DefinitionVersionStatus versionStatus);

	/**
	 * Paired with endMultipleContainerPublishing around the publishing of several containers; the
	 * argument is the total number of items across those containers.
	 */
	void beginMultipleContainerPublishing(int totalNumberOfItemsInContainersToBePublished);

	void endMultipleContainerPublishing();

	<T extends DefinitionVersion> List<T> findAssociatedDefinitionVersionsByAssociationType(DefinitionVersion definitionVersion, AssociationType associationType);

	<T extends DefinitionVersion> List<T> findFromAssociatedDefinitionVersionsByAssociationType(DefinitionVersion definitionVersion, AssociationType associationType, Class<T> clazz);

	boolean isCurrentThreadPublishing();

}
