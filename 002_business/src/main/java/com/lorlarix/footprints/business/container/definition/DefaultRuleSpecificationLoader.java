/*
 * Supplies the rule engine with rule specifications read from active definition versions, and
 * triggers an initial rule publish once the Spring context is ready. On the first
 * ContextRefreshedEvent it registers itself as the service on the qualified delegate loader. It
 * then calls RuleService.publish inside a RULE component session context, and only after that
 * marks itself initialized. getRuleSpecifications is the query side: it loads active definition
 * versions of six types and keeps those that are rule specifications.
 */
package com.lorlarix.footprints.business.container.definition;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.rule.RuleService;
import com.lorlarix.footprints.core.rule.RuleSpecification;
import com.lorlarix.footprints.core.rule.RuleSpecificationLoader;
import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
@DependsOn({ "staticSessionFactory", "rulesLoader" })
public class DefaultRuleSpecificationLoader implements RuleSpecificationLoader, ApplicationListener<ContextRefreshedEvent> {

    private static final Log LOG = LogFactory.getLog();

    @Autowired
    @Qualifier("ruleSpecificationLoaderDelegate")
    private RuleSpecificationLoader _ruleSpecificationLoaderDelegate;

    @Autowired
    private RuleService _ruleService;

    @Autowired
    private DefinitionVersionDao _definitionVersionDao;

    // ContextRefreshedEvent can arrive more than once, for example when the context is refreshed;
    // this flag limits the start-up publish to the first event this instance handles.
    private boolean _initialized;

    public DefaultRuleSpecificationLoader() {}

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        if (!_initialized) {
            NopUtils.unused(event);
            LOG.debug("Initializing default rule specication loader...");

            StopWatch sw = new StopWatch();
            sw.start();

            ((ExternalServiceHolder) _ruleSpecificationLoaderDelegate).setService(this);

            // publish runs inside the RULE component context set up by
            // SessionContextExecutionCallbackUtils, with an empty collection and true as its
            // arguments; the callback's null return value is not used.
            SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.RULE,
                    new SessionContextExecutionCallback<Object>() {
                        @Override
                        public Object execute() {
                            _ruleService.publish(CollectionUtils.EMPTY_COLLECTION, true);
                            return null;
                        }
                    });

            // Set only after publish returns; if publish throws, the flag stays false and the next
            // refresh event runs the whole start-up again.
            _initialized = true;

            LOG.debug(sw, "Default rule specification loader initialized!");
        }
    }

    // Builds a new list on each call. Field versions are kept only when not shared, while the
    // other types are kept whenever they implement RuleSpecification. For example, an active
    // shared field is left out, an active non-shared field is kept, and a version that does not
    // implement RuleSpecification is skipped whatever its type.
    public List<RuleSpecification> getRuleSpecifications() {

        StopWatch sw = new StopWatch();
        sw.start();

        List<RuleSpecification> ruleSpecifications = Lists.newArrayList();

        List<DefinitionVersion> findAllActive =
                _definitionVersionDao.findAllActive(Lists.newArrayList(DefinitionType.FIELD, DefinitionType.LINK_CONTROL,
                        DefinitionType.RULE, DefinitionType.VOTING_METADATA, DefinitionType.WORKFLOW, DefinitionType.ITEM));

        for (DefinitionVersion definitionVersion : findAllActive) {
            if (definitionVersion instanceof RuleSpecification) {
                if (definitionVersion instanceof FieldDefinitionVersion) {
                    if (!((FieldDefinitionVersion) definitionVersion).isShared()) {
                        ruleSpecifications.add((RuleSpecification) definitionVersion);
                    }
                } else {
                    ruleSpecifications.add((RuleSpecification) definitionVersion);
                }
            }
        }

        // The stopwatch is formatted into the {0} placeholder, so the log shows the time taken
        // since the start of the method.
        LOG.info("Rule specifications are retrieved. TIME: {0}", sw);

        return ruleSpecifications;
    }
}
