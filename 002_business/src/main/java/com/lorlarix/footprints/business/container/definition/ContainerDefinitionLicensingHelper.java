/*
 * Answers licensing queries about container definitions and registers itself in a shared service
 * holder once Spring has injected it. getCount reads a hierarchy whose type at position 0 names
 * the design kind and whose subtypes run from the innermost level outward, with "*" standing for
 * any subtype. Counts for full wildcards go straight to the service's count queries; narrower ones
 * load DRAFT container versions and walk their item and view definitions in memory. The remaining
 * overrides pass straight through to ContainerDefinitionService or ContainerRevertDraftService.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ViewDefinitionVersion;
import com.lorlarix.footprints.core.licensing.ContainerDefinitionHelperDelegate;
import com.lorlarix.footprints.core.licensing.LicenseItemHierarchy;
import com.lorlarix.footprints.core.licensing.LicenseItemType;
import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ContainerDefinitionLicensingHelper implements ContainerDefinitionHelperDelegate {

    private static final Log LOG    	= LogFactory.getLog();

    /**
     * Holder through which licensing code reaches this helper; it receives this instance in init.
     */
    @Autowired
    @Qualifier("containerDefinitionHelperHolder")
    private ExternalServiceHolder<ContainerDefinitionHelperDelegate> _externalServiceHolder;

    @Autowired
	private DefinitionSubtypeFinder _definitionSubtypeFinder;

    @Autowired
	private ContainerDefinitionService _containerDefinitionService;

    @Autowired
	private ContainerRevertDraftService _containerRevertService;

    /**
     * Runs after injection, so the holder only receives this bean once all its fields are set.
     */
    @PostConstruct
	public void init() {
		LOG.debug("ContainerDefinitionHelper postconstruct");
		_externalServiceHolder.setService(this);
	}

    @Override
	public Long getPublishedContainerDefinitionId() {
		return _containerDefinitionService.getPublishedContainerDefinitionId();
	}

    @Override
	public boolean isRevertDraftInProgress(Long containerDefinitionId) {
		return  _containerRevertService.isRevertDraftInProgress(containerDefinitionId);
	}

    @Override
	public long getCount(final String hierarchy) {
		// The string form is turned into a hierarchy and handled by the overload below, so both
		// entry points count the same way.
		LicenseItemHierarchy licenseItemHierarchy = LicenseItemHierarchy.getLicenseItemHierarchy(hierarchy);
		return getCount(licenseItemHierarchy);
	}
	
    @Override
	public long getCount(final LicenseItemHierarchy hierarchy) {

    	//get the first specifier (count items in all containers, for example).
    	LicenseItemType licenseItemType = hierarchy.getTypeAtPosition(0);
    	// The kind at position 0 picks the counter; any kind other than container, item or form
    	// design throws UnsupportedOperationException.
    	switch (licenseItemType) {
    		case CONTAINER_DESIGN:
    			return countContainers(hierarchy);

    		case ITEM_DESIGN:
    			return countItems(hierarchy);

    		case FORM_DESIGN:
    			return countForms(hierarchy);

    		default:
    			throw new UnsupportedOperationException();
    	}

	}

	private long countContainers(final LicenseItemHierarchy hierarchy) {
		// For a container design, position 0 holds the container subtype.
		String containerSubtype = hierarchy.getSubtypeAtPosition(0);
		if (containerSubtype.equals("*")) {
			return countAllContainers();
		}
		return countSpecificContainers(containerSubtype);
	}

	private long countItems(final LicenseItemHierarchy hierarchy) {
		// For an item design, position 0 is the item subtype and position 1 the container subtype.
		String itemSubtype = hierarchy.getSubtypeAtPosition(0);
		String containerSubtype = hierarchy.getSubtypeAtPosition(1);
		// All four wildcard combinations are handled: for example, item "X" with container "*"
		// counts items of subtype X across every draft container, and "*" with container "C"
		// counts all items in draft containers of subtype C.
		if (itemSubtype.equals("*") && containerSubtype.equals("*")) {
			return countAllItemsInAllContainers();
		}

		if (containerSubtype.equals("*")) {
			return countSpecificItemsInAllContainers(itemSubtype);
		}
		if (itemSubtype.equals("*")) {
			return countAllItemsInSpecificContainer(containerSubtype);
		}
		return countSpecificItemsInSpecificContainer(itemSubtype, containerSubtype);
	}

	private long countForms(final LicenseItemHierarchy hierarchy) {
		// For a form design, positions 0, 1 and 2 hold the form, item and container subtypes.
		String formSubtype = hierarchy.getSubtypeAtPosition(0);
		String itemSubtype = hierarchy.getSubtypeAtPosition(1);
		String containerSubtype = hierarchy.getSubtypeAtPosition(2);
		// Only the all-wildcard case uses a single count query; any other combination loads the
		// matching items first, so form "*" with item "*" and container "C" counts every view of
		// every item in draft containers of subtype C.
		if (containerSubtype.equals("*") && itemSubtype.equals("*") && formSubtype.equals("*")) {
			return countAllFormsInAllItemsInAllContainers();
		}
		Collection<ItemDefinitionVersion> items = findItems(itemSubtype, containerSubtype);
		long formsCount = 0;
		if (formSubtype.equals("*")) {
			for (ItemDefinitionVersion item : items) {
				formsCount = formsCount + item.findViewDefinitionVersions().size();
			}
		} else {
			for (ItemDefinitionVersion item : items) {
				List<ViewDefinitionVersion> views = item.findViewDefinitionVersions();
				for (ViewDefinitionVersion view : views) {
					// Form subtypes are matched against the view's name type name
					// case-sensitively, unlike item subtypes, which findSpecificItems matches
					// ignoring case.
					if (view.getNameType().getName().equals(formSubtype)) {
						formsCount++;
					}
				}
			}

		}
		return formsCount;
	}

	private long countAllItemsInAllContainers() {
		Collection<ItemDefinitionVersion> items = findAllItemsInAllContainers();
		return items.size();
	}

	private Collection<ItemDefinitionVersion> findAllItemsInAllContainers() {
		Collection<ContainerDefinitionVersion> allContainers = findAllContainers();
		return findAllItems(allContainers);
	}

	private long countSpecificItemsInAllContainers(String itemSubtype) {
		Collection<ItemDefinitionVersion> specificItems = findSpecificItemsInAllContainers(itemSubtype);
		return specificItems.size();
	}

	private Collection<ItemDefinitionVersion> findSpecificItemsInAllContainers(String itemSubtype) {

		Collection<ContainerDefinitionVersion> allContainers = findAllContainers();
		return findSpecificItems(itemSubtype, allContainers);
	}

	private long countAllItemsInSpecificContainer(String containerSubtype) {
		Collection<ItemDefinitionVersion> items = findAllItemsInSpecificContainer(containerSubtype);
		return items.size();
	}

	private Collection<ItemDefinitionVersion> findAllItemsInSpecificContainer(String containerSubtype) {
		Collection<ContainerDefinitionVersion> containers = findSpecificContainers(containerSubtype);
		return findAllItems(containers);
	}

	private long countSpecificItemsInSpecificContainer(String itemSubtype, String containerSubtype) {
		Collection<ItemDefinitionVersion> items = findSpecificItemInSpecificContainer(itemSubtype, containerSubtype);
		return items.size();
	}

	private long countAllContainers() {
		// Every count here works on DRAFT versions, whereas findContainerIdsBySubtype looks at
		// ACTIVE ones.
		return _containerDefinitionService.countByTypeAndStatus(DefinitionType.CONTAINER, DefinitionVersionStatus.DRAFT);
	}

	private long countSpecificContainers(String subtype) {
		DefinitionSubtype definitionSubtype = _definitionSubtypeFinder.getDefinitionSubtypeByName(subtype);
		return _containerDefinitionService.countByTypeAndSubtypeAndStatus(DefinitionType.CONTAINER, definitionSubtype, DefinitionVersionStatus.DRAFT);
	}

	private long countAllFormsInAllItemsInAllContainers() {
		// Counts all draft VIEW definitions in one query, without going through containers or
		// items.
		return _containerDefinitionService.countByTypeAndStatus(DefinitionType.VIEW, DefinitionVersionStatus.DRAFT);
	}

	private Collection<ContainerDefinitionVersion> findSpecificContainers(String containerSubtype) {
		DefinitionSubtype specificContainerSubtype = _definitionSubtypeFinder.getDefinitionSubtypeByName(containerSubtype);
		return _containerDefinitionService.findByTypeAndSubtypeAndStatus(DefinitionType.CONTAINER, specificContainerSubtype, DefinitionVersionStatus.DRAFT, -1, -1);
	}

	private Collection<ContainerDefinitionVersion> findAllContainers() {
		return _containerDefinitionService.findByTypeAndStatus(DefinitionType.CONTAINER, DefinitionVersionStatus.DRAFT, -1, -1);
	}

	private Collection<ItemDefinitionVersion> findSpecificItemInSpecificContainer(String itemSubtype, String containerSubtype) {
		Collection<ContainerDefinitionVersion> containers = findSpecificContainers(containerSubtype);
		return findSpecificItems(itemSubtype, containers);
	}

	private Collection<ItemDefinitionVersion> findSpecificItems(String itemSubtype, Iterable<ContainerDefinitionVersion> containers) {
		Collection<ItemDefinitionVersion> items = new ArrayList<ItemDefinitionVersion>();
		for (ContainerDefinitionVersion container : containers) {
			Collection<ItemDefinitionVersion> itemDefinitionVersions = container.findItemDefinitionVersions();
			for (ItemDefinitionVersion child : itemDefinitionVersions) {
				// Item subtypes are compared ignoring case, so "incident" and "Incident" match the
				// same items.
				if (child.getDefinition().getDefinitionSubtype().getName().equalsIgnoreCase(itemSubtype)) {
					items.add(child);
				}
			}
		}
		return items;
	}

	/**
	 * Concatenates the item versions of each container in iteration order.
	 */
	private Collection<ItemDefinitionVersion> findAllItems(Iterable<ContainerDefinitionVersion> containers) {
		Collection<ItemDefinitionVersion> items = new ArrayList<ItemDefinitionVersion>();
		for (ContainerDefinitionVersion container : containers) {
			Collection<ItemDefinitionVersion> itemDefinitionVersions = container.findItemDefinitionVersions();
			items.addAll(itemDefinitionVersions);
		}
		return items;
	}

	/**
	 * Makes the same four-way wildcard choice as countItems but returns the items so countForms
	 * can inspect their views.
	 */
	private Collection<ItemDefinitionVersion> findItems(String itemSubtype, String containerSubtype) {
		Collection<ItemDefinitionVersion> items;
		if (itemSubtype.equals("*") && containerSubtype.equals("*")) {
			items = findAllItemsInAllContainers();

		} else if (containerSubtype.equals("*")) {
			items = findSpecificItemsInAllContainers(itemSubtype);

		} else if (itemSubtype.equals("*")) {
			items = findAllItemsInSpecificContainer(containerSubtype);

		} else {
			items = findSpecificItemInSpecificContainer(itemSubtype, containerSubtype);
		}
		return items;
	}

	private Set<Long> findDefinitionIdsBySubtype(String subtypeName, DefinitionType type, DefinitionVersionStatus status) {
		Collection<DefinitionSubtype> subtypes = new ArrayList<DefinitionSubtype>();
		// "*" widens the search to every subtype of the given type; any other name resolves to a
		// single subtype.
		if (subtypeName.equals("*")) {
			subtypes.addAll( _containerDefinitionService.findSubtypesByDefinitionType(type) );
		} else {
			subtypes.add( _containerDefinitionService.getDefinitionSubtypeByName(subtypeName) );
		}
		// A set, so an id returned under several subtypes is kept once.
		Set<Long> definitionIds = new HashSet<Long>();
		for (DefinitionSubtype subtype : subtypes) {
			definitionIds.addAll( _containerDefinitionService.findDefinitionIdByTypeAndSubtypeAndStatus(type, subtype, status, -1, -1) );
		}
		return definitionIds;
	}

    @Override
	public DefinitionVersion findActiveVersionByDefinitionId( long definitionId ) {
		return _containerDefinitionService.findActiveVersionByDefinitionId(definitionId);
	}

    @Override
    public String getSubtypeByDefinitionVersionId( Long definitionVersionId ) {
        // Loads the version by id and follows its definition to the subtype name.
        DefinitionVersion definitionVersion = _containerDefinitionService.getById(definitionVersionId,
                                                                                  DefinitionVersion.class);
        return definitionVersion.getDefinition().getDefinitionSubtype().getName();
    }

	@Override
	public DefinitionVersion getDefinitionVersionByDefinitionVersionId(final Long definitionVersionId) {
		return _containerDefinitionService.getById(definitionVersionId,
												   DefinitionVersion.class);
	}

    @Override
    public Set<Long> findContainerIdsBySubtype( String containerSubtypeName ) {
        // Container ids are taken from ACTIVE versions here, not the DRAFT versions the counts
        // use.
        return findDefinitionIdsBySubtype( containerSubtypeName,
                                           DefinitionType.CONTAINER,
                                           DefinitionVersionStatus.ACTIVE );
    }

    @Override
	public DefinitionSubtype getDefinitionSubtypeByName(final String name) {
		return _containerDefinitionService.getDefinitionSubtypeByName(name);
	}

}
