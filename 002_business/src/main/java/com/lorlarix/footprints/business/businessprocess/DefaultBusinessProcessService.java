/*
 * Creates business processes from templates, and exports and imports business process template
 * files. Creation runs as a fixed pipeline. The template is unpacked into a BusinessProcessInfo.
 * Each container template becomes a container that is configured, saved and published.
 * Cross-container relationships are then built and the affected containers republished. Last, all
 * containers are grouped into a persisted BusinessProcess, with a progress percentage reported
 * along the way. The progress listener and step counters are instance fields shared by the private
 * creation methods, so creation enters only through the synchronized public method, which installs
 * the listener and later clears it. Export writes each active container as a template file and
 * merges them into one business process template plus per-container files; import reads those
 * files back, resolves their include elements and stores them as system template packages.
 */
package com.lorlarix.footprints.business.businessprocess;

import com.lorlarix.footprints.business.container.builder.DefaultContainerDefinitionBuilder;
import com.lorlarix.footprints.business.container.datamart.DefaultContainerDatamartService;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.TemplateHelper;
import com.lorlarix.footprints.business.container.definition.porting.SystemPortingHelper;
import com.lorlarix.footprints.business.rule.RuleArgumentValueHelper;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.DataAccessServiceException;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.dao.BusinessProcessDao;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionSubtypeDao;
import com.lorlarix.footprints.core.dataaccess.dao.TemplatePackageDao;
import com.lorlarix.footprints.core.dataaccess.lock.Lock;
import com.lorlarix.footprints.core.domain.LockState;
import com.lorlarix.footprints.core.domain.LockType;
import com.lorlarix.footprints.core.domain.TextValidationUtils;
import com.lorlarix.footprints.core.domain.business.BusinessProcess;
import com.lorlarix.footprints.core.domain.business.BusinessProcessLight;
import com.lorlarix.footprints.core.domain.business.BusinessProcessTemplate;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerL;
import com.lorlarix.footprints.core.domain.business.ContainerTemplate;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.TemplatePackage;
import com.lorlarix.footprints.core.domain.business.TemplatePackageType;
import com.lorlarix.footprints.core.domain.business.analytics.ReportDO;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;
import com.lorlarix.footprints.infrastructure.utility.common.SystemInstanceInfo;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.time.StopWatch;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of BusinessProcess service to create business processes,
 * including containers, and save them in FootPrints meta-model.
 *
 */
@Service
public class DefaultBusinessProcessService implements BusinessProcessService, Translatable {

    private static final Log LOG = LogFactory.getLog();

    /**
     * Progress labels below are translation keys in the container maintenance namespace;
     * updateBusinessProcessCreationStatus looks each one up and only then fills its %s or %d
     * placeholders with String.format, so a translation must keep the same placeholders in the
     * same order.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.CONTAINER_MAINTENANCE, element = "Creating business process %s", usageType = StringUsageType.LABEL)
    private static final String CREATING_BUSINESS_PROCESS = "Creating business process %s";
    @TranslatableSpecification(namespace = TranslationNamespace.CONTAINER_MAINTENANCE, element = "Finished creating business process %s", usageType = StringUsageType.LABEL)
    private static final String FINISHED_CREATING_BUSINESS_PROCESS = "Finished creating business process %s";
    @TranslatableSpecification(namespace = TranslationNamespace.CONTAINER_MAINTENANCE, element = "Failed to create business process %s", usageType = StringUsageType.LABEL)
    private static final String FAILED_TO_CREATE_BUSINESS_PROCESS = "Failed to create business process %s";
    /**
     * Filled with the one-based index and the total, e.g. "Creating container 2 of 4."
     */
    @TranslatableSpecification(namespace = TranslationNamespace.CONTAINER_MAINTENANCE, element = "Creating container %d of %d.", usageType = StringUsageType.LABEL)
    private static final String CREATING_CONTAINER = "Creating container %d of %d.";
    @TranslatableSpecification(namespace = TranslationNamespace.CONTAINER_MAINTENANCE, element = "Configuring containers.", usageType = StringUsageType.LABEL)
    private static final String CONFIGURING_CONTAINERS = "Configuring containers.";
    @TranslatableSpecification(namespace = TranslationNamespace.CONTAINER_MAINTENANCE, element = "Publishing containers.", usageType = StringUsageType.LABEL)
    private static final String PUBLISHING_CONTAINERS = "Publishing containers.";
    @TranslatableSpecification(namespace = TranslationNamespace.CONTAINER_MAINTENANCE, element = "Saving containers.", usageType = StringUsageType.LABEL)
    private static final String SAVING_CONTAINERS = "Saving containers.";
    @TranslatableSpecification(namespace = TranslationNamespace.CONTAINER_MAINTENANCE, element = "Building relationships.", usageType = StringUsageType.LABEL)
    private static final String BUILDING_RELATIONSHIPS = "Building relationships.";
    @TranslatableSpecification(namespace = TranslationNamespace.CONTAINER_MAINTENANCE, element = "Publishing container %d of %d.", usageType = StringUsageType.LABEL)
    private static final String PUBLISHING_CONTAINER = "Publishing container %d of %d.";
    /**
     * normalizeNameAndDescription passes this display text to the name validation; here the
     * display text and its translation element are the same string.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "New Name", usageType = StringUsageType.LABEL)
    public static final String BP_NAME_LABEL = "New Name";
    @TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "BP_DESCRIPTION_LABEL", usageType = StringUsageType.LABEL)
    public static final String BP_DESCRIPTION_LABEL = "Description";
    /**
     * Key passed to the description validation; it equals the element of the annotation on
     * BP_DESCRIPTION_LABEL, not that field's display text.
     */
    private static final String BP_DESCRIPTION_LABEL_KEY = "BP_DESCRIPTION_LABEL";

    /**
     * A double so the step ratio is computed in floating point before rounding up; with long
     * arithmetic 2 * 100 / 15 would truncate to 13 before Math.ceil could round it up to 14.
     */
    private static final double ONE_HUNDRED = 100.0;
    /**
     * Written as the version attribute of the exported template's root element.
     */
    private static final String DEFAULT_TEMP_VERSION = "3.0";
    /**
     * Folder under the installation path that export writes custom.xml and its containers
     * subfolder into, and that import scans recursively.
     */
    private static final String BPT_TEMPLATE_OUTPUT_FILES_PATH = File.separator + "cust_BPT_template";
    /**
     * Scratch folder holding the per-container files written by createInputContainerTemplateFiles
     * and read back by exportBusinessProcess.
     */
    private static final String CONTAINER_TEMPLATE_FILES_PATH = File.separator + "tmp_containers" + File.separator;
    /**
     * Return codes of the template-building methods.
     */
    private static final int SUCCESS = 0;
    private static final int FAILURE = -1;
    /**
     * Page size for the single page of active containers fetched during export; containers beyond
     * the first 1000 are not written.
     */
    private static final int MAX_CONTAINERS = 1000;

    @Autowired
    private BusinessProcessDao _businessProcessDao;
    @Autowired
    private TemplatePackageDao _templatePackageDao;
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    @Autowired
    private DefaultContainerDefinitionBuilder _containerDefinitionBuilder;
    @Autowired
    private TemplateHelper _templateHelper;
    /**
     * Not required at injection time; the creation path calls _businessProcessHelper at every
     * stage, and _datamartService and _systemSessionService once creation has finished.
     */
    @Autowired(required = false)
    private BusinessProcessHelper _businessProcessHelper;
    @Autowired(required = false)
    private DefaultContainerDatamartService _datamartService;
    @Autowired(required = false)
    private SystemSessionService _systemSessionService;
    @Autowired
    private DefinitionSubtypeDao _definitionSubtypeDao;
    @Autowired
    private DataAccessService _dataAccessService;
    @Autowired
    private RuleArgumentValueHelper _ruleArgumentValueHelper;

    /**
     * Listener for progress events, set only for the duration of the synchronized public
     * createBusinessProcess; while it is null, status updates are formatted but not sent.
     */
    private BusinessProcessCreationStatusEvent _businessProcessCreationStatusEvent;
    /**
     * Total and completed progress steps of the creation in progress; the private creation methods
     * advance _currentCreationStep, and every status update turns the pair into a percentage.
     */
    private long _totalCreationSteps;
    private long _currentCreationStep;

    /**
     * Synchronized because the listener and step counters are instance fields, so concurrent
     * creations on this service would overwrite each other's progress. The finally block clears
     * the listener even when creation throws, so the event object is not kept after the call.
     */
    public synchronized BusinessProcess createBusinessProcess(BusinessProcessCreationInfo businessProcessCreationInfo, BusinessProcessCreationStatusEvent businessProcessCreationStatusEvent) {
        _businessProcessCreationStatusEvent = businessProcessCreationStatusEvent;
        try {
            return createBusinessProcess(businessProcessCreationInfo);
        } finally {
            _businessProcessCreationStatusEvent = null;
        }
    }

    /**
     * Wraps the pipeline with the first and last status events. Any Throwable, including errors,
     * is reported as FINISHED_ERROR and then rethrown wrapped in a
     * BusinessProcessServiceException.
     */
    private BusinessProcess createBusinessProcess(BusinessProcessCreationInfo businessProcessCreationInfo) {

        // Weights for the progress total: each container counts three times (created, published,
        // republished after relationships), and three stages count once each (configure,
        // relationships, save).
        int numberOfStepsPerContainer = 3;
        int numberOfAdditionalSteps = 3;

        // Read before normalization, so the start and final status messages show the name as
        // supplied, while later stages read the normalized name back from the info object.
        String businessProcessName = businessProcessCreationInfo.getName();
        try {
            //Truncate name and description if large
            normalizeNameAndDescription(businessProcessCreationInfo);
            //Reset creation status
            _currentCreationStep = 0;
            //Set creation steps
            _totalCreationSteps = businessProcessCreationInfo.getContainers().size() * numberOfStepsPerContainer + numberOfAdditionalSteps;

            // Sent while the step counter is 0, so it reports 0 percent.
            updateBusinessProcessCreationStatus(CREATING_BUSINESS_PROCESS, businessProcessName);
            BusinessProcess businessProcess = createBusinessProcessInternal(businessProcessCreationInfo);
            // Reported only after createBusinessProcessInternal returns, which has already sent
            // the same label with the in-progress status.
            updateBusinessProcessCreationStatus(BusinessProcessCreationStatus.FINISHED_SUCCESS, FINISHED_CREATING_BUSINESS_PROCESS, businessProcessName);
            return businessProcess;
        } catch (Throwable th) {
            updateBusinessProcessCreationStatus(BusinessProcessCreationStatus.FINISHED_ERROR, FAILED_TO_CREATE_BUSINESS_PROCESS, businessProcessName);
            throw new BusinessProcessServiceException(BusinessProcessServiceErrorCode.FAIED_TO_CREATE_BUSINESS_PROCESS, th);
        }
    }

    /**
     * Runs the stages in a fixed order. Containers must be saved and published before
     * relationships can be built from their definition ids. The business process is persisted
     * last, so it is only written once every earlier stage has succeeded.
     */
    private BusinessProcess createBusinessProcessInternal(BusinessProcessCreationInfo businessProcessCreationInfo) {

        StopWatch watch = new StopWatch();
        watch.start();

        String businessProcessName = businessProcessCreationInfo.getName();
        LOG.debug("=========================================================================");
        LOG.debug("Start creating business process {0}", businessProcessName);
        LOG.debug("=========================================================================");

        //Extract container templates and also extract required meta-data such as saved searches, translations, etc.
        BusinessProcessInfo businessProcessInfo = prepareBusinessProcessTemplate(businessProcessCreationInfo);

        //Announce the number of publishes that will be done while creating the containers
        int totalNumberOfItemsToPublish = getTotalNumberOfItemsToPublish(businessProcessCreationInfo);
        // Announces the expected publish count, twice the container count, before any publish
        // happens. The matching end call sits in the finally block, so it runs even if a stage
        // fails; a failure in template preparation above happens before this call and skips both.
        _containerDefinitionService.beginMultipleContainerPublishing(totalNumberOfItemsToPublish);

        try {

            //Create a container from each template
            createContainers(businessProcessInfo, businessProcessCreationInfo);

            //After all business process containers were created and persisted, but before their relationships exist.
            //This method will create translations, searches, reports
            afterContainersCreated(businessProcessInfo);

            //Activate containers.
            Iterable<Long> persistedBusinessProcessContainers = publishContainers(businessProcessInfo);

            //Create cross-container relationships and republish the affected containers
            createRelationships(businessProcessInfo, persistedBusinessProcessContainers);

            //Persist business process
            BusinessProcess businessProcess = persistBusinessProcess(businessProcessInfo.getContainers(), businessProcessCreationInfo);

            //Fire after created events
            onAfterCreated(businessProcessInfo.getContainers());

            // Sent with the in-progress status; the caller sends FINISHED_SUCCESS afterwards.
            updateBusinessProcessCreationStatus(FINISHED_CREATING_BUSINESS_PROCESS, businessProcessName);

            watch.stop();
            LOG.debug("========================================================================");
            LOG.debug(watch, "Finished creating Business Process '" + businessProcessName + "'.");
            LOG.debug("========================================================================");

            return businessProcess;

        } finally {
            // Closes the bracket opened by beginMultipleContainerPublishing on both success and
            // failure.
            _containerDefinitionService.endMultipleContainerPublishing();
        }
    }

    // Each container is published once after creation and once after building relationships.
    private int getTotalNumberOfItemsToPublish(BusinessProcessCreationInfo businessProcessCreationInfo) {
        // Example: 4 containers announce 4 + 4 = 8 publishes, one first publish plus one possible
        // republish each; createRelationships publishes only the ids the helper returns, so the
        // actual count can be lower.
        int numberOfContainersToCreate = businessProcessCreationInfo.getContainers().size();
        //Add the number of containers that may be republished with relationships.
        int numberOfPublishes = numberOfContainersToCreate;
        numberOfPublishes += numberOfContainersToCreate;

        return numberOfPublishes;
    }

    /**
     * Prepare business process template and extract all required information +
     * container templates from it
     */
    private BusinessProcessInfo prepareBusinessProcessTemplate(BusinessProcessCreationInfo businessProcessCreationInfo) {

        // The container templates, searches, reports, container files and relationship
        // associations are all pulled from this one template and stored on the returned info
        // object, which later stages read and extend.
        BusinessProcessTemplate template = _businessProcessHelper.getBusinessProcessTemplate(businessProcessCreationInfo);

        //Extract container templates from the package.
        Collection<ContainerTemplate> containerTemplates = _templateHelper.extractContainerTemplatesFromPackage(template);
        // The parsed template document is shared by the four extraction calls below.
        Document document = template.getDocument();

        //Extract searches from the template
        Collection<SearchQuery> searchQueries = _templateHelper.extractSearchQueriesFromTemplate(document);

        Collection<ReportDO> reports = _templateHelper.extractReportsFromTemplate(document);

        Collection<Pair<String, String>> files = _templateHelper.extractContainerFilesFromTemplate(document);

        Collection<Pair<String, String>> associations = _templateHelper.extractRelationshipAssociations(document);

        //Create the business process info
        BusinessProcessInfo info = new BusinessProcessInfo();
        info.setBusinessProcessName(businessProcessCreationInfo.getName());
        info.setSearchQueries(searchQueries);
        info.setReports(reports);
        info.setAssociations(associations);
        info.setFiles(files);
        // Templates are kept only until createContainers has turned them into container versions;
        // it then clears this collection.
        info.setTemplates(containerTemplates);

        return info;
    }

    /**
     * Create containers from container templates. Container templates contain
     * all required information for creating new containers.
     */
    private void createContainers(BusinessProcessInfo info, BusinessProcessCreationInfo businessProcessCreationInfo) {
        Collection<ContainerTemplate> containerTemplates = info.getTemplates();
        int numberOfContainersToCreate = containerTemplates.size();
        List<ContainerDefinitionVersion> newBusinessProcessContainers = new ArrayList<>(numberOfContainersToCreate);

        // One-based index used only for the progress text, e.g. "Creating container 1 of 4."
        int currentContainerIndex = 1;
        for (ContainerTemplate containerTemplate : containerTemplates) {
            // Counted before the container is built, so the percentage already includes the
            // container being worked on.
            _currentCreationStep++;
            updateBusinessProcessCreationStatus(CREATING_CONTAINER, currentContainerIndex, numberOfContainersToCreate);
            // The helper receives the whole info object, so it can read and add to the shared
            // data; containers are collected in template iteration order, which later stages keep.
            ContainerDefinitionVersion newContainer = _businessProcessHelper.createBusinessProcessContainer(businessProcessCreationInfo, info, containerTemplate);
            newBusinessProcessContainers.add(newContainer);
            currentContainerIndex++;
        }

        // Clears the collection held by the info, the same one just iterated, once the loop has
        // finished, and hands every later stage the created container versions instead.
        info.getTemplates().clear();
        info.setContainers(newBusinessProcessContainers);
    }

    /**
     * One progress step covers the whole configuration stage. Order matters: helper
     * post-processing, then GUID fix-up, then rule-argument rewriting, then saving, so the saved
     * state contains every change made in memory.
     */
    private void afterContainersCreated(BusinessProcessInfo businessProcessInfo) {

        _currentCreationStep++;
        updateBusinessProcessCreationStatus(CONFIGURING_CONTAINERS);

        Iterable<ContainerDefinitionVersion> newBusinessProcessContainers = businessProcessInfo.getContainers();
        // Map read from the same info object that the helper received while each container was
        // created; the same map is applied to every container below.
        Map<String, String> guidsReplaceMap = businessProcessInfo.getGuidsReplaceMap();

        //Perform business process specific operations on the new containers.
        LOG.debug("Performing after container creation activities (process searches, reports and translations in the template).");
        _businessProcessHelper.afterBusinessProcessContainersPersisted(newBusinessProcessContainers, businessProcessInfo);
        LOG.debug("Finished performing after container creation activities.");

        //Fix GUID references in all containers
        LOG.debug("Fixing GUIDs in all containers");
        // Each container is rewritten in place with the same map; the loop runs only after all
        // containers exist.
        for (DefinitionVersion definitionVersion : newBusinessProcessContainers) {
            _containerDefinitionBuilder.fixGuidReferencesRecursivly(definitionVersion, guidsReplaceMap);
        }
        LOG.debug("Finished fixing GUIDs in all containers");

        LOG.debug("Replacing item definition GUID to item definition id in rule action arguments.");
        // Every rule action argument of every container goes through
        // replaceGuidByItemDefinitionId; this runs after the GUID fix-up, so it works on the
        // replaced GUIDs.
        newBusinessProcessContainers.forEach(container
                -> _ruleArgumentValueHelper.getRuleActionArgumentValues(container).forEach((RuleArgumentValueDefinitionVersion arg)
                        -> _ruleArgumentValueHelper.replaceGuidByItemDefinitionId(arg)));

        LOG.debug("Saving all containers");
        //Save all containers
        for (ContainerDefinitionVersion newBusinessProcessContainer : newBusinessProcessContainers) {
            // Saving comes after all in-memory changes above; an exception here propagates and
            // stops creation before any container is published.
            _businessProcessHelper.saveContainer(newBusinessProcessContainer);
        }

        LOG.debug("Finished saving all containers");
    }

    /**
     * Publish all containers.
     *
     * @return Ids of new containers (persisted containers).
     */
    private Iterable<Long> publishContainers(BusinessProcessInfo businessProcessInfo) {
        String businessProcessName = businessProcessInfo.getBusinessProcessName();
        Collection<ContainerDefinitionVersion> containers = businessProcessInfo.getContainers();
        LOG.debug("Publishing containers in Business Process {0}", businessProcessName);
        // Sent without advancing the step, so it repeats the current percentage.
        updateBusinessProcessCreationStatus(PUBLISHING_CONTAINERS);
        int numberOfContainersToPublish = containers.size();
        int currentContainerIndex = 1;

        // Collects the definition id of each published version, in container order; these are the
        // ids createRelationships passes to the helper.
        Collection<Long> containerDefinitionIds = new ArrayList<>(numberOfContainersToPublish);

        for (ContainerDefinitionVersion containerDefinitionVersion : containers) {

            //Increase creation status and provide feedback to user.
            _currentCreationStep++;
            updateBusinessProcessCreationStatus(PUBLISHING_CONTAINER, currentContainerIndex, numberOfContainersToPublish);

            LOG.debug("Publishing container {0}", containerDefinitionVersion.getExternalName());
            // Publishes by version id and reads the definition id from the returned version, not
            // from the input object.
            ContainerDefinitionVersion updatedContainerDefinitionVersion = _businessProcessHelper.publish(containerDefinitionVersion.getId(), false);
            containerDefinitionIds.add(updatedContainerDefinitionVersion.getDefinition().getId());
            LOG.debug("Finished publishing container {0}", containerDefinitionVersion.getExternalName());

            currentContainerIndex++;
        }
        LOG.debug("Finished publishing containers in Business Process {0}", businessProcessName);
        return containerDefinitionIds;
    }

    private void createRelationships(BusinessProcessInfo info, Iterable<Long> persistedBusinessProcessContainerDefinitionIds) {

        // One step for the relationship stage itself, plus one for each container republished
        // below.
        _currentCreationStep++;
        updateBusinessProcessCreationStatus(BUILDING_RELATIONSHIPS);

        String businessProcessName = info.getBusinessProcessName();
        LOG.debug("Creating relationships in Business Process {0}", businessProcessName);
        //Create relationships
        Collection<Long> updatedContainers = _businessProcessHelper.createCrossContainerRelationships(persistedBusinessProcessContainerDefinitionIds, info);
        int containersCount = updatedContainers.size();

        int currentContainerIndex = 1;
        for (Long containerVersionId : updatedContainers) {
            //Publish all containers that are affected by the relationship
            LOG.debug("Publishing container id={0}.", containerVersionId);
            _currentCreationStep++;
            updateBusinessProcessCreationStatus(PUBLISHING_CONTAINER, currentContainerIndex, containersCount);
            // Republished with the flag set to true, unlike the first publish in
            // publishContainers.
            _businessProcessHelper.publish(containerVersionId, true);
            currentContainerIndex++;
            LOG.debug("Finished publishing container id={0}.", containerVersionId);
        }
        LOG.debug("Finished creating relationships in Business Process {0}", businessProcessName);
    }

    private BusinessProcess persistBusinessProcess(Iterable<ContainerDefinitionVersion> newBusinessProcessContainers, BusinessProcessCreationInfo businessProcessCreationInfo) {
        //Persist business Process
        String businessProcessName = businessProcessCreationInfo.getName();
        // Built fresh for each creation; the template id links the process to the template it was
        // created from.
        BusinessProcess businessProcess = new BusinessProcess(businessProcessName);
        businessProcess.setDescription(businessProcessCreationInfo.getDescription());
        businessProcess.setBusinessProcessTemplateId(businessProcessCreationInfo.getBusinessProcessTemplateId());

        //Add containers to business process
        for (ContainerDefinitionVersion newContainer : newBusinessProcessContainers) {
            // Stores each container's Definition, not the version; getRemoveableContainers later
            // compares the ids of these definitions.
            businessProcess.getContainers().add(newContainer.getDefinition());
        }

        LOG.debug("Saving and refetching Business Process {0}", businessProcessName);
        //Persist business process
        _currentCreationStep++;
        // Last progress step of the pipeline.
        updateBusinessProcessCreationStatus(SAVING_CONTAINERS);
        // The instance returned by update replaces the local one, so the caller receives what the
        // DAO returned after saving.
        businessProcess = _businessProcessDao.update(businessProcess);
        return businessProcess;
    }

    /**
     * Called only after the process is persisted: each new container gets a datamart update
     * request, then user session permissions are marked stale once for the whole batch.
     */
    private void onAfterCreated(Iterable<ContainerDefinitionVersion> containers) {
        for (ContainerDefinitionVersion container : containers) {
            _datamartService.requestUpdateOfDatamartsInContainer(container);
        }
        _systemSessionService.markUserSessionsPermissionsAsStale();
    }

    /**
     * Extract all container information for a business process template.
     */
    public List<ContainerDefinitionVersion> extractContainersFromTemplate(BusinessProcessTemplate businessProcessTemplate) {
        // Unlike creation, this path parses the template's raw content into TemplateContent and
        // returns its containers without persisting anything.
        String content = businessProcessTemplate.getContent();
        TemplateContent templateContent = SystemPortingHelper.unmarshal(content, TemplateContent.class);
        return templateContent.getContainers();
    }

    /**
     * Get definitions (containers) of a business process that can be removed
     * or deleted, because they are not part of any other business process.
     */
    public List<Definition> getRemoveableContainers(BusinessProcess businessProcess) {

        //Get all other business processes (all containers in other business processes)
        Collection<Long> otherBusinessProcessContainers = new HashSet<>();
        // Container ids of every other business process go into a set, so each membership check
        // below is a hash lookup.
        List<BusinessProcess> allBusinessProcesses = _businessProcessDao.findAllBusinessProcesses();
        for (BusinessProcess bp : allBusinessProcesses) {
            // Whether a process is the one passed in is decided by equals.
            if (!bp.equals(businessProcess)) {
                for (Definition defn : bp.getContainers()) {
                    otherBusinessProcessContainers.add(defn.getId());
                }
            }
        }

        //Compute list of removable containers
        List<Definition> result = new ArrayList<>();
        // Example: if this process holds containers 1 and 2 and another holds 2 and 3, the result
        // is [1]; a container shared with any other process is never returned.
        for (Definition defn : businessProcess.getContainers()) {
            if (!otherBusinessProcessContainers.contains(defn.getId())) {
                result.add(defn);
            }
        }
        return result;
    }

    /**
     * Reads business process templates straight from the template package DAO; nothing is unpacked
     * here.
     */
    public List<BusinessProcessTemplate> findAllBusinessProcessTemplates() {
        return _templatePackageDao.findAllBusinessProcessTemplates();
    }

    /**
     * Update business process
     */
    public BusinessProcess updateBusinessProcess(BusinessProcess businessProcess) {
        return _businessProcessDao.update(businessProcess);
    }

    /**
     * Get business process based on id
     */
    @Override
    public BusinessProcess getBusinessProcess(Long id) {
        return _businessProcessDao.findById(id);
    }

    /**
     * Delete business process. Containers that are in other business
     * processes are kept; for the other containers the draft version is
     * deleted.
     */
    @Lock(type = LockType.CONTAINER, state = LockState.BACKGROUND_PROCESS, businessProcessIdExpression = "#id")
    public boolean deleteBusinessProcess(long id) {
        BusinessProcess businessProcess = getBusinessProcess(id);
        // An unknown id returns false without changing anything.
        if (businessProcess == null) {
            return false;
        }
        //Delete removable containers
        for (Definition defn : getRemoveableContainers(businessProcess)) {
            // Only the draft version of each removable container is looked up and deleted; without
            // a draft the container is left as it is, and no other version is touched here.
            ContainerDefinitionVersion cdvDraft = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(defn.getId(), ContainerDefinitionVersion.class, DefinitionVersionStatus.DRAFT);
            if (cdvDraft != null) {
                _containerDefinitionService.delete(cdvDraft.getId());
            }
        }
        //Delete business process
        _businessProcessDao.delete(businessProcess);

        return true;
    }

    public List<BusinessProcess> findBusinessProcess(int offset, int limit) {
        // Pages through business processes; offset and limit go to the DAO unchanged.
        return _businessProcessDao.findBusinessProcesses(offset, limit);
    }

    public int countBusinessProcess() {
        return _businessProcessDao.countBusinessProcesses();
    }

    public List<BusinessProcessLight> findAllBusinessProcessesLight() {
        return _businessProcessDao.findAllBusinessProcessesLight();
    }

    /**
     * Shorthand for progress messages sent while creation is still running.
     */
    private void updateBusinessProcessCreationStatus(String label, Object... params) {
        updateBusinessProcessCreationStatus(BusinessProcessCreationStatus.CREATION_INPROGRESS, label, params);
    }

    private void updateBusinessProcessCreationStatus(BusinessProcessCreationStatus status, String label, Object... params) {
        // The label is translated first and formatted second, so the parameters are inserted into
        // the translated text.
        String translatedLabel = TranslationHelper.getTranslatedLabel(TranslationNamespace.CONTAINER_MAINTENANCE, label);
        String statusMessage = String.format(translatedLabel, params);
        if (_businessProcessCreationStatusEvent != null) {
            // Percentage rounded up from the two step counters, e.g. 7 of 15 steps gives
            // ceil(46.67) = 47.
            long percentComplete = (long) Math.ceil(_currentCreationStep * ONE_HUNDRED / _totalCreationSteps);
            _businessProcessCreationStatusEvent.onBusinessProcessCreationStatusUpdate(percentComplete, statusMessage, status);
        }
    }

    /**
     * Replaces the name and description on the request object itself with the validated values, so
     * every later read of the request sees them.
     */
    private void normalizeNameAndDescription(BusinessProcessCreationInfo bpInfo) {

        String name = TextValidationUtils.getValidString(bpInfo.getName(), true, BP_NAME_LABEL);
        String description = TextValidationUtils.getValidText(bpInfo.getDescription(), BP_DESCRIPTION_LABEL_KEY);

        bpInfo.setName(name);
        bpInfo.setDescription(description);
    }

    /**
     * This service is used to export the existing containers as a Business
     * Process template.
     *
     * It writes container template files for all active containers under a
     * tmp_containers directory and then builds the business process template
     * from them.
     *
     */
    public void exportBusinessProcess() {

        LOG.debug("Creating business process templates.");
        // The files are written first because the merge step below reads them back from disk.
        this.createInputContainerTemplateFiles();

        //Get the container template files to build the business process template from.
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Accepts any .xml file in a readable folder, so files already present in
                // tmp_containers are merged along with the ones just written.
                return dir.canRead() && name.endsWith(".xml");
            }
        };
        File inputFolder = new File(SystemInstanceInfo.getInstallationFolderPath() + CONTAINER_TEMPLATE_FILES_PATH);
        final File[] inputFiles = inputFolder.listFiles(filter);
        // listFiles returns null when the folder is missing or unreadable; that and an empty
        // folder both end the export with a logged error.
        if (inputFiles == null || inputFiles.length == 0) {
            LOG.error("No container input files found.");
            return;
        }
        try {
            // Name, internal name and output file are fixed, so each export writes custom.xml at
            // the same place in the output folder.
            this.buildBusinessProcessTemplateFromContainerTemplates(
                    DEFAULT_TEMP_VERSION,
                    "Custom",
                    "custom",
                    SystemInstanceInfo.getInstallationFolderPath() + BPT_TEMPLATE_OUTPUT_FILES_PATH + File.separator + "custom.xml",
                    inputFiles);
        } catch (Throwable t) {
            // Any failure while building is logged here and not rethrown to the caller.
            LOG.error(t, "custombpt failed.");
        }

        LOG.debug("Finished creating business process templates.");
    }

    public void importBusinessProcess() {

        try {
            // Every file under the output folder is parsed, including the per-container files in
            // its containers subfolder; those have a containerDefinitionVersion root, are skipped
            // by the check below and reach the database only through the include elements of a
            // template file.
            for (final File xmlFile : this.listFilesRecursive(new File(SystemInstanceInfo.getInstallationFolderPath() + BPT_TEMPLATE_OUTPUT_FILES_PATH))) {

                Document xmlDocument = this.preprocessXml(xmlFile);
                Node rootElement = xmlDocument.getDocumentElement();

                if (rootElement.getNodeName().equals("template")) {

                    String definitionSubtypeName = XmlUtils.getAttributeValueFromNode(rootElement, "definitionSubtypeName");

                    DefinitionSubtype subtype = null;
                    // The subtype lookup is attempted only when the attribute value is non-null.
                    if (definitionSubtypeName != null) {
                        subtype = _definitionSubtypeDao.findByName(definitionSubtypeName);
                    }
                    TemplatePackage template = TemplatePackage.newTemplateFromXml(xmlDocument, subtype);
                    // Item and container templates require a resolved subtype; Validate.notNull
                    // throws NullPointerException otherwise, which the handler below does not
                    // catch, ending the import.
                    if (template.getType() == TemplatePackageType.ITEM || template.getType() == TemplatePackageType.CONTAINER) {
                        Validate.notNull(subtype);
                    }
                    // Every imported template is marked as a system template.
                    template.setSystemTemplate(true);

                    //check to see if a template with the same internal name already exists
                    if (!StringUtils.isEmpty(template.getInternalName())) {
                        List<TemplatePackage> templates = this.findTemplatesByInternalName(template.getInternalName());
                        // With exactly one existing template of this internal name, its id is
                        // copied so persistAndReload targets that template; with none or several,
                        // the template keeps the id it was built with.
                        if (templates.size() == 1) {
                            Long existingTemplateId = templates.get(0).getId();
                            template.setId(existingTemplateId);
                        }
                    }
                    _dataAccessService.persistAndReload(template);
                }
            }
        } catch (DataAccessServiceException ex) {
            // Only DataAccessServiceException is caught, and the catch is outside the loop, so one
            // failure also skips the remaining files.
            LOG.error("failure", ex);
        }

    }

    /**
     * This service is used to create container template files for all existing
     * active containers in FootPrints.
     *
     * The files will be created under a directory named tmp_containers, so the
     * business process template can be built out of all of the container
     * templates.
     */
    private void createInputContainerTemplateFiles() {
        //Get all existing container definitions
        List<ContainerL> allContainers = _containerDefinitionService.findAllActiveLightweightContainers(0, MAX_CONTAINERS);
        // Each template is built from the ACTIVE version of the container's definition, and only
        // the first page of up to MAX_CONTAINERS containers is exported.
        for (ContainerL container : allContainers) {
            //Create template for the container.
            ContainerTemplate containerTemplate = _containerDefinitionService.buildContainerTemplate(container.getDefinition().getId(), DefinitionVersionStatus.ACTIVE);

            //Get template content
            String docString = containerTemplate.getContent();

            // The template name becomes the file name, so two templates with the same name write
            // the same file and the later one replaces the earlier.
            String attachmentFileName = containerTemplate.getName();

            //Create the container template file inside the tmp_containers directory, named after the template.
            File inputFile = new File((SystemInstanceInfo.getInstallationFolderPath() + CONTAINER_TEMPLATE_FILES_PATH), attachmentFileName + ".xml");

            //Write the container template file.
            try {
                // Overwrites any existing file because append is false; commons-io creates missing
                // parent folders, so tmp_containers need not exist beforehand.
                FileUtils.writeStringToFile(inputFile, docString, StandardCharsets.UTF_8, false);
            } catch (Throwable t) {
                // A failed write is logged and the loop continues with the next container.
                LOG.error(t, "Failed to create input file : " + attachmentFileName);
            }
        }
    }

    /**
     * This service is used to create a business process template from the
     * given container template files.
     *
     * This service does the following:
     *
     * - Create the business process template file, including include file
     * instructions for all container template files.
     *
     * - Copy all saved searches, reports, and translations from all input
     * container template files to the BPT template file itself.
     *
     * - Write the container definition of each input file to the containers
     * directory next to the BPT template.
     *
     */
    private int buildBusinessProcessTemplateFromContainerTemplates(String businessProcessVersion,
            String businessProcessName, String businessProcessInternalName,
            String outputBusinessProcessFileName, File[] containerInputFiles) throws IOException {

        LOG.debug("Creating business process template: {0}", businessProcessName);

        //Create empty BPT DOM document.
        Document bptDocument = XmlUtils.createEmptyDocument();
        //Create BPT template: <template type="BUSINESS_PROCESS" version="3.0" name="My Buiness Process Template">
        Element bptTemplate = bptDocument.createElement("template");
        bptDocument.appendChild(bptTemplate);
        Attr typeAttr = bptDocument.createAttribute("type");
        typeAttr.setValue("BUSINESS_PROCESS");
        bptTemplate.setAttributeNode(typeAttr);
        Attr versionAttr = bptDocument.createAttribute("version");
        versionAttr.setValue(businessProcessVersion);
        bptTemplate.setAttributeNode(versionAttr);
        Attr nameAttr = bptDocument.createAttribute("name");
        nameAttr.setValue(businessProcessName);
        bptTemplate.setAttributeNode(nameAttr);
        Attr internalNameAttr = bptDocument.createAttribute("internalName");
        internalNameAttr.setValue(businessProcessInternalName);
        bptTemplate.setAttributeNode(internalNameAttr);

        //Create reports node: <reports></reports>
        Element reportsNode = bptDocument.createElement("reports");
        // Children are appended in the order reports, savedSearches, translations, containers, the
        // order they take in the written file.
        bptTemplate.appendChild(reportsNode);

        //Create saved searches node: <savedSearches></savedSearches>
        Node savedSearchesNode = bptDocument.createElement("savedSearches");
        bptTemplate.appendChild(savedSearchesNode);

        //Create container translations node: <translations></translations>
        Node translationsNode = bptDocument.createElement("translations");
        bptTemplate.appendChild(translationsNode);

        //Create container definitions node: <containers></containers>
        Node containersNode = bptDocument.createElement("containers");
        bptTemplate.appendChild(containersNode);

        //Copy reports, saved searches, and container translations from the container template to the BPT template.
        int result = this.populateBptDocument(containerInputFiles, bptDocument, reportsNode, savedSearchesNode, translationsNode, containersNode);
        // A non-SUCCESS result stops before any output file is created.
        if (result != SUCCESS) {
            return FAILURE;
        }

        LOG.debug("Creating BPT template: {0}", outputBusinessProcessFileName);
        File bptOutputFile = new File(outputBusinessProcessFileName);
        String bptOutputFileAbsolutePath = bptOutputFile.getAbsolutePath();
        // Parent folder of the output file, taken from the absolute path up to its last separator.
        String filePath = bptOutputFileAbsolutePath.substring(0, bptOutputFileAbsolutePath.lastIndexOf(File.separator));
        File bptOutputFilePath = new File(filePath);
        // mkdirs creates any missing folders and leaves existing ones untouched.
        bptOutputFilePath.mkdirs();

        //Convert the document to String.
        String bptTemplateNodeString = XmlUtils.convertDocumentToString(bptDocument);

        //Write the BPT node string to the output file.
        OutputStream bptOutputStream = new FileOutputStream(outputBusinessProcessFileName);
        Writer containerTemplateWriter = null;
        try {
            // The writer wraps the file stream, so closing it in the finally block also closes the
            // stream; an IOException from close leaves the method, which declares it.
            containerTemplateWriter = new OutputStreamWriter(bptOutputStream, StandardCharsets.UTF_8);
            containerTemplateWriter.write(bptTemplateNodeString);
        } catch (Throwable t) {
            LOG.error(t, "Failed to create BPT template.");
            // A write failure is logged and reported as FAILURE, and the finally block still
            // closes the writer.
            return FAILURE;
        } finally {
            if (containerTemplateWriter != null) {
                containerTemplateWriter.close();
            }
        }
        LOG.debug("Finished creating business process template: {0}", businessProcessName);
        return SUCCESS;
    }

    /**
     * For each container file, copies its report, searchQuery and translation elements into the
     * shared lists of the template. It also adds an include element for the file and writes the
     * file's containerDefinitionVersion element out as a file of its own under the containers
     * subfolder.
     */
    private int populateBptDocument(File[] containerInputFiles, Document bptDocument, Element reportsNode, Node savedSearchesNode, Node translationsNode, Node containersNode) {
        //Loop all input files to copy their reports, search queries, translations, and name them inside the BPT.
        for (File containerInputFile : containerInputFiles) {
            //Create the document.
            Document containerTemplate = XmlUtils.createDocument(containerInputFile);

            //Copy all reports and insert them into the BPT document at the end of the reports list.
            NodeList reportNodes = XmlUtils.queryMultipleNodes("//report", containerTemplate);
            // The //report query matches report elements at any depth. importNode with deep set to
            // true copies each one and its subtree into the template document; a node owned by
            // another document cannot be appended directly.
            for (int nodeIndex = 0; nodeIndex < reportNodes.getLength(); nodeIndex++) {
                Node nodeToCopy = reportNodes.item(nodeIndex);
                Node nodeCopy = bptDocument.importNode(nodeToCopy, true);
                reportsNode.appendChild(nodeCopy);
            }

            //Copy all saved searches and insert them into the BPT document at the end of the saved searches list.
            NodeList searchNodes = XmlUtils.queryMultipleNodes("//searchQuery", containerTemplate);
            for (int nodeIndex = 0; nodeIndex < searchNodes.getLength(); nodeIndex++) {
                Node nodeToCopy = searchNodes.item(nodeIndex);
                Node nodeCopy = bptDocument.importNode(nodeToCopy, true);
                savedSearchesNode.appendChild(nodeCopy);
            }

            //Copy all translations and insert them into the BPT document at the end of the translations list.
            NodeList translationNodes = XmlUtils.queryMultipleNodes("//translation", containerTemplate);
            for (int nodeIndex = 0; nodeIndex < translationNodes.getLength(); nodeIndex++) {
                Node nodeToCopy = translationNodes.item(nodeIndex);
                Node nodeCopy = bptDocument.importNode(nodeToCopy, true);
                translationsNode.appendChild(nodeCopy);
            }

            //Add the instructions to include the current container template file inside the BPT document at the end of the include list.
            Element containerTemplateIncludeNode = bptDocument.createElement("include");

            //Add the file attribute to the node to the container template: 
            //<include file="containers/containerTemplate.xml"/>
            Attr containerIncludeAttr = bptDocument.createAttribute("file");
            containerIncludeAttr.setValue("containers/" + containerInputFile.getName());
            containerTemplateIncludeNode.setAttributeNode(containerIncludeAttr);
            containersNode.appendChild(containerTemplateIncludeNode);

            //Create the template of the current container.
            Node containerTemplateNode = XmlUtils.querySingleNode("//containerDefinitionVersion", containerTemplate);
            // Only the first containerDefinitionVersion element is kept, as the root of a new
            // document of its own.
            Document containerTemplateDocument = XmlUtils.createEmptyDocument();
            Node containerTemplateNodeCopy = containerTemplateDocument.importNode(containerTemplateNode, true);

            containerTemplateDocument.appendChild(containerTemplateNodeCopy);
            // Uses the input file's name, so the include path written above points at this file.
            File containerTemplateOutputFile = new File(SystemInstanceInfo.getInstallationFolderPath() + BPT_TEMPLATE_OUTPUT_FILES_PATH + File.separator + "containers" + File.separator + containerInputFile.getName());
            String containerTemplateOutputFileAbsolutePath = containerTemplateOutputFile.getAbsolutePath();
            String filePath = containerTemplateOutputFileAbsolutePath.substring(0, containerTemplateOutputFileAbsolutePath.lastIndexOf(File.separator));
            File containerTemplateOutFilePath = new File(filePath);

            // Creates the containers subfolder on the first pass; later passes find it present.
            containerTemplateOutFilePath.mkdirs();

            //Convert the document to String.
            String contanierTemplateNodeString = XmlUtils.convertDocumentToString(containerTemplateDocument);

            //Write the container template node string to the output file.
            OutputStream contanierTemplateOutputStream;
            Writer contanierTemplateWriter = null;
            try {
                contanierTemplateOutputStream = new FileOutputStream(SystemInstanceInfo.getInstallationFolderPath() + BPT_TEMPLATE_OUTPUT_FILES_PATH + File.separator + "containers" + File.separator + containerInputFile.getName());
                contanierTemplateWriter = new OutputStreamWriter(contanierTemplateOutputStream, StandardCharsets.UTF_8);
                contanierTemplateWriter.write(contanierTemplateNodeString);
            } catch (Throwable t) {
                // A failed write is logged and the loop goes on to the next input file.
                LOG.error("Failure", t);
            } finally {
                if (contanierTemplateWriter != null) {
                    try {
                        // Closing the writer also closes the underlying file stream.
                        contanierTemplateWriter.close();
                    } catch (IOException ex) {
                        LOG.error("Failure", ex);
                    }
                }
            }
        }
        return SUCCESS;
    }

    // Lists all files below the given directory, including subdirectories.
    private List<File> listFilesRecursive(File dir) {

        List<File> result = new ArrayList<>();

        // listFiles returns null for a path that is not a readable folder; like an empty folder,
        // that gives an empty result.
        File[] listOfFiles = dir.listFiles();
        if (listOfFiles == null || listOfFiles.length == 0) {
            return result;
        }

        for (File file : listOfFiles) {
            // Depth-first: a subfolder's files are added where that subfolder appears in the
            // listing, whose order the platform does not fix. Only files are returned, never
            // folder entries.
            if (file.isDirectory()) {
                //Recursive call
                List<File> subDirFiles = this.listFilesRecursive(file);
                result.addAll(subDirFiles);
            } else {
                result.add(file);
            }
        }

        return result;
    }

    /**
     * Parses the file and replaces each include element with the root element of the referenced
     * file. That file is preprocessed first, so nested includes are resolved to any depth.
     */
    private Document preprocessXml(File xmlFile) {
        Document xmlDocument = XmlUtils.createDocument(xmlFile);

        //Replace each include node with the root element of the included file
        NodeList nodes = xmlDocument.getElementsByTagName("include");

        // getElementsByTagName returns a live list, so replacing an include removes it from the
        // list; walking from the last index backwards keeps the remaining indices valid.
        for (int i = nodes.getLength() - 1; i >= 0; i--) {
            Node node = nodes.item(i);
            String includeFileName = XmlUtils.getAttributeValueFromNode(node, "file");

            // Include paths are resolved against the folder of the file that contains them, not
            // the working directory.
            File includeFile = new File(xmlFile.getParentFile(), includeFileName);
            Document replaceDocument = this.preprocessXml(includeFile);
            // The included root is deep-copied into this document, since nodes from another
            // document cannot be inserted directly.
            Node replaceNode = xmlDocument.importNode(replaceDocument.getDocumentElement(), true);

            node.getParentNode().replaceChild(replaceNode, node);
        }
        return xmlDocument;
    }

    /**
     * Runs the named query TemplatePackage.getTemplatePackageByInternalName with the name bound to
     * templateInternalName; importBusinessProcess uses the result only when it holds exactly one
     * template.
     */
    private List<TemplatePackage> findTemplatesByInternalName(String name) {
        QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        criteria.addQueryParameter("templateInternalName", name);
        return _dataAccessService.executeNamedQuery("TemplatePackage.getTemplatePackageByInternalName", criteria);
    }
}
