package com.lorlarix.footprints.business.container.search;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.definition.OrgUnitContactItemAssociation;
import com.lorlarix.footprints.business.orgunit.OrgUnitCachingHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionInfo;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds query conditions restricting items to the org unit of the current user.
 */
@Component
public class OrgUnitQueryHelper {

  private static final Log LOG = LogFactory.getLog();

  @Autowired
  private ContactSearchHelper _contactSearchHelper;
  @Autowired
  private OrgUnitCachingHelper _orgUnitCachingHelper;

  /**
   * Returns a list of {@link PersistableQueryCondition persistable query conditions} which represents an <em>assigned to my org unit</em> constraint for the given
   * {@link ItemDefinitionVersion item definition version}. The <b>negative</b> parameter inverts this constraint.
   * <p>
   * The contact lookup is executed in the system component context.
   * <p>
   * An always-{@code false} condition is returned when there is no user or impersonation session, or when no org unit value is found for the current user.
   *
   * @param item definition version for which a constraint is built
   * @param negative if set {@code true} the resulting constraints will be inverted
   * @return a list of query conditions matching the constraint
   */
  public List<PersistableQueryCondition> getAssignedToOrgUnitConditions(final ItemDefinitionVersion item, final boolean negative) {
    Validate.notNull(item, "item definition version should be set");
    // Without a valid session nothing is looked up, and the method falls through to the
    // always-false condition.
    if (SystemSessionContext.hasValidSession()) {
      final SystemSessionInfo sessionInfo = SystemSessionContext.getSessionInfo();
      if (sessionInfo.isUserSession() || sessionInfo.isImpersonationSession()) {
        final ApplicationUser currentUser = sessionInfo.getUser();
        // Associations are fetched for the current user and then narrowed to those whose item
        // definition version equals the given one.
        final List<OrgUnitContactItemAssociation> contactItemAssociations = _orgUnitCachingHelper.getOrgUnitAssociations(currentUser.getId());
        final List<OrgUnitContactItemAssociation> matchingAssociations =
            contactItemAssociations.stream().filter(cia -> item.equals(cia.getItemDefinitionVersion())).collect(Collectors.toList());
        // Associations are tried in list order. The first one whose contact carries a value in its
        // contact field decides the result, and any later associations are ignored.
        for (final OrgUnitContactItemAssociation association: matchingAssociations) {
          // The lookup runs under the SYSTEM component context rather than the caller's. The
          // impersonation flag is passed on so the search knows which kind of session started it.
          final AggregateDynamicItem contactByPrimaryKey = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM,
              () -> _contactSearchHelper.findOrgUnitContactByPrimaryKey(
                  association.getContactItemDefinitionVersion(), 
                  association.getContactFieldDefinitionVersion(), 
                  currentUser.getLogin(), 
                  DynamicItemDependencies.NO.getFilter(),
                  sessionInfo.isImpersonationSession()));
          LOG.debug("Contact primary key = " + contactByPrimaryKey);
          // A missing contact does not end the search; the next matching association is tried.
          if (contactByPrimaryKey == null) {
            continue;
          }
          final Map<String, Object> valuesByFieldName = contactByPrimaryKey.getDynamicFieldValuesByFieldName();
          final String fieldInternalName = association.getContactFieldDefinitionVersion().getInternalName();
          // A contact without the contact field is skipped the same way as a missing contact.
          if (valuesByFieldName.containsKey(fieldInternalName)) {
            final String val = valuesByFieldName.get(fieldInternalName).toString();
            // Only the conditions of the built query are returned; the query object itself is
            // discarded.
            final ItemQuery itemQuery = buildItemQueryForOrgUnitCondition(item, association.getItemFieldDefinitionVersion(), val, negative);
            return itemQuery.getConditions();
          }
        }
      }
    }
    // Fallback when no association yields a value: a single always-false condition, so the caller
    // gets a non-empty list that matches no items.
    final List<PersistableQueryCondition> conditions = Lists.newArrayList();
    conditions.add(FieldQueryCondition.buildFalseCondition());
    return conditions;
  }

  /**
   * Builds a one-condition query on the item's org unit field: EQUALS to the value, or NOT_EQUALS
   * when negative is true.
   */
  protected ItemQuery buildItemQueryForOrgUnitCondition(final ItemDefinitionVersion item,
                                                        final FieldDefinitionVersion orgUnitField,
                                                        final String orgUnitFieldValue,
                                                        final boolean negative) {
    final ItemQuery itemQuery = ItemQuery.build(item, -1);
    if (negative) {
      itemQuery.add(FieldQueryCondition.build(orgUnitField, ConstraintType.NOT_EQUALS, orgUnitFieldValue));
    } else {
      itemQuery.add(FieldQueryCondition.build(orgUnitField, ConstraintType.EQUALS, orgUnitFieldValue));
    }
    return itemQuery;
  }
}
