/*
 * Exposes BusinessPermissionsSearchQuery through the BusinessPermissionsSearchQueryDelegate
 * interface. At startup it places itself into the holder qualified
 * "businessPermissionsSearchQueryHolder", so code that only knows the holder can reach it. Each
 * call is passed to the injected query with its arguments unchanged.
 */
package com.lorlarix.footprints.business.container.search;

import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;
import com.lorlarix.footprints.core.search.BusinessCondition;
import com.lorlarix.footprints.core.search.BusinessPermissionsSearchQueryDelegate;

import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class BusinessPermissionsSearchQueryWrapper implements BusinessPermissionsSearchQueryDelegate {

  @Autowired
  @Qualifier("businessPermissionsSearchQueryHolder")
  private ExternalServiceHolder<BusinessPermissionsSearchQueryDelegate> _externalServiceHolder;
  @Autowired
  private BusinessPermissionsSearchQuery _businessPermissionsSearchQuery;

  /**
   * Runs after both fields are injected, so the holder only gets this bean once it can serve
   * calls.
   */
  @PostConstruct
  public void init() {
    _externalServiceHolder.setService(this);
  }

  @Override
  public List<Long> getDynamicItemsThatSatisfyBusinessConditions(List<BusinessCondition> businessCondition, Long itemDefnId, List<Long> dynamicItemId) {
    return _businessPermissionsSearchQuery.getDynamicItemsThatSatisfyBusinessConditions(businessCondition, itemDefnId, dynamicItemId);
  }
}
