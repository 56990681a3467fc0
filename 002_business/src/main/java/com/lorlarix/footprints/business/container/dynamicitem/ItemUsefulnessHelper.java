package com.lorlarix.footprints.business.container.dynamicitem;

import com.lorlarix.footprints.core.dataaccess.dao.ItemUsefulnessSummaryDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.TextValidationUtils;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ItemUsefulnessDetail;
import com.lorlarix.footprints.core.domain.core.ItemUsefulnessSummary;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.domain.core.UsefulnessCode;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Class to help with persisting the usefullness of an item.
 */
@Component("itemUsefulnessHelper")
public class ItemUsefulnessHelper {
    /**
     * Logging mechanism
     */
    private static final Log LOG = LogFactory.getLog();

    /**
     * Localization label
     */
    @TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "Comment", usageType = StringUsageType.LABEL)
    public static final String COMMENT_LABEL = "Comment";

    /**
     * Service for updating ContainerDynamicItem
     */
    @Autowired
    private ContainerDynamicItemService _containerDynamicItemService;

    /**
     * Entity persistence class for ItemUsefulnessSummary entities
     */
    private ItemUsefulnessSummaryDao _itemUsefulnessSummaryDao;

    /**
     * This is called by the IOC controller to inject the ItemUsefulnessSummary entity persistence class for dependency injection support.
     *
     * @param itemUsefulnessSummaryDao ItemUsefulnessSummary entity persistence class for dependency injection support
     */
    @Autowired
    public void setItemUsefulnessSummaryDao(final ItemUsefulnessSummaryDao itemUsefulnessSummaryDao) {
        _itemUsefulnessSummaryDao = itemUsefulnessSummaryDao;
    }

    /**
     * Records one usefulness detail for an item.
     *
     * @param itemUsefulnessDetail  details of the new usefullness document
     * @param itemDefinitionVersion ItemDefinitionVersion whose DynamicItem is being used
     */
    public void add(final ItemUsefulnessDetail itemUsefulnessDetail, final ItemDefinitionVersion itemDefinitionVersion) {
        // Both arguments are required. A null usefulness code on the detail also fails, in
        // normalizeComment.
        Validate.notNull(itemUsefulnessDetail, "itemUsefulnessDetail cannot be null");
        Validate.notNull(itemDefinitionVersion, "itemDefinitionVersion cannot be null");

        if (LOG.isDebugEnabled()) {
            LOG.debug("Add usefullness detail to itemDefinitionVersionId = {0}, dynamicItemId = {1}", itemDefinitionVersion.getId(), itemUsefulnessDetail.getItemId());
        }

        // The comment must be normalized before the detail is attached to the summary, so the
        // summary holds the validated text.
        normalizeComment(itemUsefulnessDetail);

        ItemUsefulnessSummary itemUsefulnessSummary = this.getByItemDefinitionIdAndItemId(itemUsefulnessDetail.getItemDefinitionId(),
                itemUsefulnessDetail.getItemId());
        // The item is loaded once, before any counts change. It seeds a new summary's YES count
        // and then receives the recalculated popularity below.
        final AggregateDynamicItem oldAggregateDynamicItem = _containerDynamicItemService.getById(itemDefinitionVersion.getId(),
                itemUsefulnessDetail.getItemId(), DynamicItemDependencies.NO.getFilter());
        // First detail for this item: the new summary's YES count starts from the item's current
        // popularity value. Example: popularity 10 and a YES vote give a yesCount of 1 after
        // prepare, then 11 after seeding. The cast to int truncates values outside the int range.
        if (itemUsefulnessSummary == null) {
            itemUsefulnessSummary = new ItemUsefulnessSummary();
            prepareItemUsefulnessSummary(itemUsefulnessDetail, itemUsefulnessSummary);
            final FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion.findFieldByFieldRole(FieldRole.USEFULNESS_POPULARITY);
            if (fieldDefinitionVersion != null) {
                final String popularityFieldName = fieldDefinitionVersion.getDefinition().getName();
                final Long currentPopularity = oldAggregateDynamicItem.getNumberValueByName(popularityFieldName);
                if (currentPopularity != null) {
                    itemUsefulnessSummary.setYesCount((int) (currentPopularity + itemUsefulnessSummary.getYesCount()));
                }
            }
            // The returned summary is used from here on, because its yes count is written to the
            // item below.
            itemUsefulnessSummary = _itemUsefulnessSummaryDao.add(itemUsefulnessSummary);
        } else {
            prepareItemUsefulnessSummary(itemUsefulnessDetail, itemUsefulnessSummary);
            itemUsefulnessSummary = _itemUsefulnessSummaryDao.update(itemUsefulnessSummary);
        }

        // Only YES votes touch the item. The popularity field is set to the summary's total YES
        // count, not incremented. NO and YES_BUT_INACCURATE votes only change the summary.
        if (itemUsefulnessDetail.getUsefulnessCode() == UsefulnessCode.YES) {
            final FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion.findFieldByFieldRole(FieldRole.USEFULNESS_POPULARITY);
            if (fieldDefinitionVersion != null) {
                final String popularityFieldName = fieldDefinitionVersion.getDefinition().getName();
                oldAggregateDynamicItem.setDynamicFieldValue(popularityFieldName, (long) itemUsefulnessSummary.getYesCount());

                // The item update runs in the SYSTEM component context, not in the caller's.
                final SessionContextExecutionCallback<AggregateDynamicItem> callBack = new SessionContextExecutionCallback<AggregateDynamicItem>() {
                    @Override
                    public AggregateDynamicItem execute() {
                        return _containerDynamicItemService.update(itemUsefulnessDetail.getItemDefinitionVersionId(), oldAggregateDynamicItem,
                                DynamicItemDependencies.NO.getFilter());
                    }
                };
                SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, callBack);
            }
        }
    }

    /**
     * Locates the <code>ItemUsefulnessSummary</code> for the specified
     * item definition and item
     *
     * @param itemDefinitionId the id of the item definition whose
     *                         DynamicItem is being used
     * @param itemId           the id of the DynamicItem whose usefullness summary is being
     *                         requested
     * @return <code>ItemUsefulnessSummary</code> for the specified
     * item definition and item
     */
    public ItemUsefulnessSummary getByItemDefinitionIdAndItemId(final long itemDefinitionId, final long itemId) {
        // Returns null when no summary exists yet. add() relies on this to decide between add and
        // update.
        return _itemUsefulnessSummaryDao.getUsefulnessSummaryEntry(itemDefinitionId, itemId);
    }

    /**
     * The method prepares the ItemUsefulnessSummary instance passed to it with
     * all the updates needed when added an ItemUsefullnessDetail to it.
     * <p/>
     * These include setting the correct totals and updating the associations
     * with ItemUsefulnessDetails.
     *
     * @param itemUsefulnessDetail
     * @param itemUsefulnessSummary
     */
    private void prepareItemUsefulnessSummary(final ItemUsefulnessDetail itemUsefulnessDetail, final ItemUsefulnessSummary itemUsefulnessSummary) {
        // Counts are updated first, then the detail is appended to the summary's details, then the
        // detail is linked back to the summary.
        updateItemUsefulnessSummaryCounts(itemUsefulnessSummary, itemUsefulnessDetail.getUsefulnessCode());
        populateUsefulnessSummary(itemUsefulnessSummary, itemUsefulnessDetail);

        // maintain both sides of the relationship between ItemUsefulnessSummary
        // and ItemUsefulnessDetail
        itemUsefulnessDetail.setItemUsefulnessSummary(itemUsefulnessSummary);
    }

    /**
     * Updates the summary usefulness totals based on the usefulnessCode
     * associated to the ItemUsefulnessDetail that is being added.
     *
     * @param itemUsefulnessSummary
     * @param usefulnessCode
     */
    private void updateItemUsefulnessSummaryCounts(final ItemUsefulnessSummary itemUsefulnessSummary, final UsefulnessCode usefulnessCode) {
        // A code outside YES, NO and YES_BUT_INACCURATE leaves every count unchanged.
        switch (usefulnessCode) {
            case YES:
                itemUsefulnessSummary.setYesCount(itemUsefulnessSummary.getYesCount() + 1);
                break;
            case NO:
                itemUsefulnessSummary.setNoCount(itemUsefulnessSummary.getNoCount() + 1);
                break;
            case YES_BUT_INACCURATE:
                itemUsefulnessSummary.setYesButInnacurateCount(itemUsefulnessSummary.getYesButInnacurateCount() + 1);
                break;
            default: // NOP
                break;
        }
    }

    /**
     * Populate the totals and related details of the ItemUsefulnessSummary instance with those contained in the ItemUsefullnessDetail instance.
     *
     * @param itemUsefulnessSummary the ItemUsefulnessSummary instance which needs to be modified
     * @param usefulnessDetail      the details from the passed in ItemUsefulness would be added to the summary
     * @return the modified passed in ItemUsefulnessSummary instance
     */
    private ItemUsefulnessSummary populateUsefulnessSummary(final ItemUsefulnessSummary itemUsefulnessSummary, final ItemUsefulnessDetail usefulnessDetail) {
        // The summary's ids are overwritten from every detail added, so they always equal those of
        // the last detail.
        itemUsefulnessSummary.setItemDefinitionId(usefulnessDetail.getItemDefinitionId());
        itemUsefulnessSummary.setItemId(usefulnessDetail.getItemId());
        itemUsefulnessSummary.getItemUsefulnessDetails().add(usefulnessDetail);
        return itemUsefulnessSummary;
    }

    /**
     * Validates the user comment of a detail that is not a plain YES.
     *
     * @param usefulnessDetail the detail whose user comment is normalized
     */
    private void normalizeComment(final ItemUsefulnessDetail usefulnessDetail) {
        // Plain YES votes keep their comment unchanged. Any other code has the comment passed
        // through TextValidationUtils under the Comment label, and the result replaces it.
        if (!usefulnessDetail.getUsefulnessCode().equals(UsefulnessCode.YES)) {
            final String comments = TextValidationUtils.getValidString(usefulnessDetail.getUserComments(), true, COMMENT_LABEL);
            usefulnessDetail.setUserComments(comments);
        }
    }
}
