package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleScopeType;
import com.lorlarix.footprints.core.domain.business.rule.RuleTimeBasedJobsConstants;
import com.lorlarix.footprints.core.domain.business.rule.RuleTimeBasedTriggerOption;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.domain.core.TriggerType;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;
import com.lorlarix.footprints.core.rule.operation.ContainerDefinitionServiceHolder;
import com.lorlarix.footprints.core.rule.operation.RuleAction;
import com.lorlarix.footprints.core.rule.operation.VotingServiceHolder;
import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.kie.api.KieBase;
import org.drools.kiesession.rulebase.InternalKnowledgeBase;
import org.drools.kiesession.rulebase.KnowledgeBaseFactory;
import org.kie.api.io.ResourceType;
import org.kie.api.runtime.KieSession;
import org.kie.api.runtime.rule.AgendaFilter;
import org.kie.api.runtime.rule.AgendaGroup;
import org.kie.api.runtime.rule.Match;
import org.kie.internal.builder.KnowledgeBuilder;
import org.kie.internal.builder.KnowledgeBuilderFactory;
import org.kie.internal.io.ResourceFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * The rule engine on Drools. Rule specifications become Rules through the transformer of their
 * type; each Rule becomes one DRL rule in the agenda group of its item definition, whose pattern
 * binds the item rule context ($items) and its new, previous and linked items as the operations'
 * generated text names them, whose condition is the rule's condition text (an eval) and whose
 * consequence is the rule's action text (ruleActionService.run(...) calls). Publishing compiles
 * all published rules into one knowledge base and schedules the jobs of the time-based rules it is
 * given; firing runs a new session over it with the facts, with the agenda group in focus.
 */
@Service("droolsRuleService")
public class DroolsRuleService implements RuleService, RuleMBeanHolder, ExternalServiceHolder<RuleAdditionalFieldHelperDelegate> {

	private static final Log LOG = LogFactory.getLog();

	private static final String DRL_HEADER = "package com.lorlarix.footprints.rules;\n"
			+ "import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;\n"
			+ "import com.lorlarix.footprints.core.rule.MapAccessibleAggregateDynamicItem;\n"
			+ "import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;\n"
			+ "import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;\n"
			+ "import org.joda.time.DateTime;\n"
			+ "import org.joda.time.LocalDate;\n"
			+ "global com.lorlarix.footprints.core.rule.RuleActionService ruleActionService;\n"
			+ "global com.lorlarix.footprints.core.rule.operation.VotingServiceDelegate votingService;\n"
			// the side effects an action delays (DelayedActionsHolderArgument): to the end of the rules batch or of the transaction
			+ "global com.lorlarix.footprints.core.rule.DelayedActionsRepository delayedActionsHolder;\n";

	private static final String PATTERN = "    $items : AggregateDynamicItemRuleContext( newMapAccessibleAggregateDynamicItem : newMapAccessibleAggregateDynamicItem,"
			+ " prevMapAccessibleAggregateDynamicItem : prevMapAccessibleAggregateDynamicItem,"
			+ " linkedItemMapAccessibleAggregateDynamicItem : linkedItemMapAccessibleAggregateDynamicItem, newDynamicItem : newDynamicItem )\n";

	@Autowired
	@Lazy
	private RuleActionService _ruleActionService;

	@Autowired
	private VotingServiceHolder _votingServiceHolder;

	@Autowired
	private RuleOperationStorage _ruleOperationStorage;

	@Autowired
	private DataAccessService _dataAccessService;

	@Autowired
	@Lazy
	@Qualifier("ruleSpecificationLoaderDelegate")
	private RuleSpecificationLoader _ruleSpecificationLoaderDelegate;

	@Autowired(required = false)
	private List<RuleSpecificationTransformer> _ruleSpecificationTransformers = new ArrayList<RuleSpecificationTransformer>();

	private ContainerDefinitionServiceHolder _containerDefinitionService;

	private JobSchedulingService _jobSchedulingService;

	private RuleServiceMBean _ruleServiceMBean;

	private volatile RuleAdditionalFieldHelperDelegate _ruleAdditionalFieldHelper;

	/**
	 * The published rules by specification guid, and the knowledge base compiled from them.
	 */
	private final Map<String, List<Rule>> _rulesBySpecification = new LinkedHashMap<String, List<Rule>>();

	private volatile KieBase _kieBase;

	/**
	 * The published rules by their DRL rule name, for their scope types.
	 */
	private volatile Map<String, Rule> _publishedRulesByDrlName = new LinkedHashMap<String, Rule>();

	/**
	 * Actions run in the current batch (code, arguments and triggers), so that one is not run
	 * twice for the same triggers.
	 */
	private final ThreadLocal<Set<String>> _firedActions = new ThreadLocal<Set<String>>();

	/**
	 * The actions delayed to the end of the outermost rules batch of the thread, and its depth.
	 */
	private final ThreadLocal<DelayedActionsRepository> _delayedActions = new ThreadLocal<DelayedActionsRepository>();
	private final ThreadLocal<int[]> _batchDepth = new ThreadLocal<int[]>();

	@Override
	public void setDefinitionService(ContainerDefinitionServiceHolder containerDefinitionService) {
		_containerDefinitionService = containerDefinitionService;
	}

	@Override
	@Autowired
	public void setJobSchedulingService(JobSchedulingService jobSchedulingService) {
		_jobSchedulingService = jobSchedulingService;
	}

	public ContainerDefinitionServiceHolder getDefinitionService() {
		return _containerDefinitionService;
	}

	public JobSchedulingService getJobSchedulingService() {
		return _jobSchedulingService;
	}

	@Override
	public RuleServiceMBean getRuleServiceMBean() {
		return _ruleServiceMBean;
	}

	@Override
	public void setRuleServiceMBean(RuleServiceMBean ruleServiceMBean) {
		_ruleServiceMBean = ruleServiceMBean;
	}

	@Override
	public void setService(RuleAdditionalFieldHelperDelegate service) {
		_ruleAdditionalFieldHelper = service;
	}

	@Override
	public RuleAdditionalFieldHelperDelegate getService() {
		return _ruleAdditionalFieldHelper;
	}

	/**
	 * With wipeOut, all rules are built again from the loader's specifications and the given ones;
	 * else the given specifications' rules replace their earlier ones.
	 */
	@Override
	public synchronized void publish(Collection<RuleSpecification> specs, boolean wipeOutBeforeDeploying) {
		Map<String, List<Rule>> rules = new LinkedHashMap<String, List<Rule>>();
		if (!wipeOutBeforeDeploying) {
			rules.putAll(_rulesBySpecification);
		}
		List<RuleSpecification> all = new ArrayList<RuleSpecification>();
		if (wipeOutBeforeDeploying) {
			all.addAll(_ruleSpecificationLoaderDelegate.getRuleSpecifications());
		}
		if (specs != null) {
			all.addAll(specs);
		}
		for (RuleSpecification spec : all) {
			rules.put(key(spec), buildRules(spec));
		}
		List<Rule> published = allRules(rules);
		KieBase kieBase = compile(published);
		_rulesBySpecification.clear();
		_rulesBySpecification.putAll(rules);
		_publishedRulesByDrlName = byDrlName(published);
		_kieBase = kieBase;
		for (RuleSpecification spec : specs == null ? Collections.<RuleSpecification> emptyList() : specs) {
			scheduleTimeBasedRule(spec);
		}
		LOG.info("Published {0} rule specifications", rules.size());
	}

	/**
	 * An enabled time-based rule fires from its job (TimeBasedRulesJob: the job's name is the rule's agenda group, its
	 * third parameter the rule's version id), created or updated on the cron of the rule's trigger option and values.
	 */
	private void scheduleTimeBasedRule(RuleSpecification spec) {
		if (!(spec instanceof RuleDefinitionVersion) || !((RuleDefinitionVersion) spec).getTriggers().contains(RuleTrigger.TIME_BASED)
				|| !Boolean.TRUE.equals(((RuleDefinitionVersion) spec).getEnabled())) {
			return;
		}
		RuleDefinitionVersion rule = (RuleDefinitionVersion) spec;
		String name = RuleTimeBasedJobsConstants.JOB_NAME_PREFIX + rule.getId();
		String group = RuleTimeBasedJobsConstants.GROUP_NAME_PREFIX + rule.getParentItemDefinitionVersion().getContainerDefinitionVersion().getDefinition().getId();
		JobConfigurationDetail job = _jobSchedulingService.getJobConfiguration(name, group);
		boolean isNew = job == null;
		if (isNew) {
			job = new JobConfigurationDetail();
			job.setName(name);
			job.setGroupName(group);
			job.setJobClass(RuleTimeBasedJobsConstants.JOB_CLASS);
			job.setSchedulerInstance(_jobSchedulingService.getJobSchedulerInstance());
			job.setJobParameterValues(new String[] {name, group, String.valueOf(rule.getId())});
			job.setEnabled(true);
		}
		job.setTriggerType(TriggerType.CRON);
		job.setCron(RuleTimeBasedTriggerOption.getOptionById(rule.getFireTimeBasedOption().intValue()).getCronExpression(rule.getTimeBasedOptionMinute(),
				rule.getTimeBasedOptionHour(), rule.getTimeBasedOptionDay(), rule.getTimeBasedOptionMonth(), rule.getTimeBasedOptionWeek()));
		if (isNew) {
			_jobSchedulingService.createJob(job);
		} else {
			_jobSchedulingService.updateJob(job);
		}
	}

	/**
	 * Builds and compiles the specifications' rules without publishing them; a rule that cannot be
	 * built from its definition, or does not compile, is refused.
	 */
	@Override
	public <E extends RuleSpecification> void validateRules(Collection<E> rulesSpecificationToValidate) {
		List<Rule> rules = new ArrayList<Rule>();
		for (RuleSpecification spec : rulesSpecificationToValidate) {
			try {
				rules.addAll(buildRules(spec));
			} catch (RulesValidationException e) {
				throw e;
			} catch (RuntimeException e) {
				throw new RulesValidationException(RuleServiceErrorCode.FAILED_RULE_VALIDATION,
						new Object[] {spec.getExternalName() + ": " + e.getMessage()}, e);
			}
		}
		compile(rules);
	}

	@Override
	public RulesExecutionResult fireRules(RuleExecutionScope ruleExecutionScope, Set<RuleTrigger> fireTriggerForActions, String agendaGroup,
			List<?> facts) {
		return fireRulesAndGetMessages(ruleExecutionScope, fireTriggerForActions, agendaGroup, facts, false);
	}

	@Override
	public String generateAgendaGroup(Long dynamicModel) {
		return RULE_AGENDA_GROUP_PREFIX + dynamicModel;
	}

	/**
	 * Runs the rules of the agenda group over the facts (item rule contexts, which get the
	 * triggers and an execution holder), and gives the holders' messages and updated items.
	 */
	@Override
	public RulesExecutionResult fireRulesAndGetMessages(RuleExecutionScope ruleExecutionScope, Set<RuleTrigger> fireTriggerForActions,
			String agendaGroup, List<?> facts, boolean hasAggregatedItems) {
		Set<RuleExecutionMessage> messages = new LinkedHashSet<RuleExecutionMessage>();
		List<UpdatedAggregateDynamicItem> updated = new ArrayList<UpdatedAggregateDynamicItem>();
		KieBase kieBase = _kieBase;
		if (kieBase == null || facts == null || facts.isEmpty()) {
			return new RulesExecutionResult(messages, updated);
		}
		RuleServiceMBean mBean = _ruleServiceMBean;
		if (mBean != null) {
			mBean.incrementRulesEvaluationCounter();
		}
		boolean isOwnBatch = _firedActions.get() == null;
		if (isOwnBatch) {
			beginRulesBatchActivity();
		}
		KieSession session = kieBase.newKieSession();
		try {
			session.setGlobal("ruleActionService", _ruleActionService);
			session.setGlobal("votingService", _votingServiceHolder.getService());
			session.setGlobal("delayedActionsHolder", _delayedActions.get());
			for (Object fact : facts) {
				if (fact instanceof AggregateDynamicItemRuleContext) {
					AggregateDynamicItemRuleContext context = (AggregateDynamicItemRuleContext) fact;
					if (fireTriggerForActions != null) {
						context.setTriggers(fireTriggerForActions);
					}
					if (context.getRuleExecutionHolder() == null) {
						context.setRuleExecutionHolder(new RuleExecutionHolder());
					}
					prepareItems(context);
				}
				session.insert(fact);
			}
			// An item definition without rules has no agenda group in the knowledge base: nothing to focus.
			AgendaGroup group = session.getAgenda().getAgendaGroup(agendaGroup);
			if (group != null) {
				group.setFocus();
			}
			final Map<String, Rule> rulesByDrlName = _publishedRulesByDrlName;
			final Set<RuleScopeType> scope = ruleExecutionScope == null ? null : ruleExecutionScope.getRuleTypes();
			// Rules of a scope type outside the execution scope do not fire.
			int fired = session.fireAllRules(new AgendaFilter() {
				@Override
				public boolean accept(Match match) {
					Rule rule = rulesByDrlName.get(match.getRule().getName());
					return scope == null || rule == null || rule.getScopeTypes() == null || rule.getScopeTypes().isEmpty()
							|| !java.util.Collections.disjoint(rule.getScopeTypes(), scope);
				}
			});
			LOG.debug("{0} rules fired in agenda group {1} ({2})", fired, agendaGroup, ruleExecutionScope);
		} finally {
			session.dispose();
			if (isOwnBatch) {
				endRulesBatchActivity();
			}
		}
		for (Object fact : facts) {
			if (fact instanceof AggregateDynamicItemRuleContext) {
				RuleExecutionHolder holder = ((AggregateDynamicItemRuleContext) fact).getRuleExecutionHolder();
				messages.addAll(holder.getMessages());
				updated.addAll(holder.getUpdatedAggregateDynamicItems());
			}
		}
		return new RulesExecutionResult(messages, updated);
	}

	/**
	 * The rules read the context's items as maps (item.field): the new item, the previous one and
	 * the linked item that triggered the rules, when there are.
	 */
	private void prepareItems(AggregateDynamicItemRuleContext context) {
		if (context.getNewMapAccessibleAggregateDynamicItem() == null && context.getNewDynamicItem() != null) {
			context.setNewMapAccessibleAggregateDynamicItem(mapAccessible(context.getNewDynamicItem(), context));
		}
		if (context.getPrevMapAccessibleAggregateDynamicItem() == null && context.getPrevDynamicItem() != null) {
			context.setPrevMapAccessibleAggregateDynamicItem(mapAccessible(context.getPrevDynamicItem(), context));
		}
		if (context.getLinkedItemMapAccessibleAggregateDynamicItem() == null && context.getLinkedItem() != null) {
			context.setLinkedItemMapAccessibleAggregateDynamicItem(mapAccessible(context.getLinkedItem(), context));
		}
	}

	private MapAccessibleAggregateDynamicItem mapAccessible(com.lorlarix.footprints.core.domain.AggregateDynamicItem item, AggregateDynamicItemRuleContext context) {
		MapAccessibleAggregateDynamicItem mapAccessible = new MapAccessibleAggregateDynamicItem(item, _ruleOperationStorage, context);
		mapAccessible.setDataAccessService(_dataAccessService);
		return mapAccessible;
	}

	@Override
	public void beginRulesBatchActivity() {
		_firedActions.set(new HashSet<String>());
		if (_batchDepth.get() == null) {
			_batchDepth.set(new int[1]);
			_delayedActions.set(new DelayedActionsRepository());
		}
		_batchDepth.get()[0]++;
	}

	/**
	 * At the end of the outermost batch, the actions delayed to it run.
	 */
	@Override
	public void endRulesBatchActivity() {
		_firedActions.remove();
		int[] depth = _batchDepth.get();
		if (depth != null && --depth[0] <= 0) {
			DelayedActionsRepository delayedActions = _delayedActions.get();
			_batchDepth.remove();
			_delayedActions.remove();
			delayedActions.runDelayedActions();
		}
	}

	/**
	 * True when the action ran with these arguments and triggers in the current batch; else it is
	 * noted as run.
	 */
	@Override
	public boolean hasActionAlreadyFiredWithTheseTriggers(RuleAction ruleAction, Object[] actionCodeArguments, Set<RuleTrigger> currentTriggers) {
		Set<String> fired = _firedActions.get();
		if (fired == null) {
			return false;
		}
		String key = ruleAction.getCode() + Arrays.deepToString(actionCodeArguments)
				+ (currentTriggers == null ? "" : new TreeSet<RuleTrigger>(currentTriggers).toString());
		return !fired.add(key);
	}

	private static String key(RuleSpecification spec) {
		return StringUtils.defaultString(spec.getGuid(), String.valueOf(spec.getId()));
	}

	private static List<Rule> allRules(Map<String, List<Rule>> rules) {
		List<Rule> all = new ArrayList<Rule>();
		for (List<Rule> specificationRules : rules.values()) {
			all.addAll(specificationRules);
		}
		return all;
	}

	/**
	 * The rules of the transformer that takes the specification's type; none without one.
	 */
	private List<Rule> buildRules(RuleSpecification spec) {
		List<Rule> rules = new ArrayList<Rule>();
		boolean isTransformed = false;
		for (RuleSpecificationTransformer transformer : _ruleSpecificationTransformers) {
			for (Class<? extends RuleSpecification> type : transformer.getAllowedTypes()) {
				if (!isTransformed && type.isInstance(spec)) {
					rules.addAll(transformer.buildRules(spec));
					isTransformed = true;
				}
			}
		}
		if (!isTransformed) {
			// Workflow and voting specifications have no transformer here: they give no rules.
			LOG.warn("No rules are built for the specification {0} of type {1}", spec.getExternalName(), spec.getClass().getSimpleName());
		}
		return rules;
	}

	/**
	 * Compiles the rules into a knowledge base; the compiler's errors refuse them.
	 */
	private KieBase compile(List<Rule> rules) {
		String drl = toDrl(rules);
		// The operations' text reads item fields as map properties (item.field), which MVEL resolves
		// only at run time, not in its strict mode.
		Properties properties = new Properties();
		properties.setProperty("drools.dialect.mvel.strict", "false");
		KnowledgeBuilder builder = KnowledgeBuilderFactory.newKnowledgeBuilder(
				KnowledgeBuilderFactory.newKnowledgeBuilderConfiguration(properties, getClass().getClassLoader()));
		builder.add(ResourceFactory.newByteArrayResource(drl.getBytes(StandardCharsets.UTF_8)), ResourceType.DRL);
		if (builder.hasErrors()) {
			LOG.debug("Rules that do not compile:\n{0}", drl);
			throw new RulesValidationException(RuleServiceErrorCode.RULE_UNABLE_COMPILE, new Object[] {builder.getErrors().iterator().next().getMessage()});
		}
		InternalKnowledgeBase kieBase = KnowledgeBaseFactory.newKnowledgeBase();
		kieBase.addPackages(builder.getKnowledgePackages());
		return kieBase;
	}

	private static Map<String, Rule> byDrlName(List<Rule> rules) {
		Map<String, Rule> byName = new LinkedHashMap<String, Rule>();
		int index = 0;
		for (Rule rule : rules) {
			if (!Boolean.FALSE.equals(rule.getEnabled())) {
				byName.put(drlName(rule, index++), rule);
			}
		}
		return byName;
	}

	private static String drlName(Rule rule, int index) {
		return StringUtils.defaultIfBlank(rule.getName(), "rule") + " #" + index;
	}

	/**
	 * The DRL of the rules: one rule per enabled Rule.
	 */
	public static String toDrl(List<Rule> rules) {
		StringBuilder drl = new StringBuilder(DRL_HEADER);
		int index = 0;
		for (Rule rule : rules) {
			if (Boolean.FALSE.equals(rule.getEnabled())) {
				continue;
			}
			String name = drlName(rule, index++);
			drl.append("\nrule \"").append(name.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"\n");
			drl.append("    dialect \"mvel\"\n");
			if (rule.getAgendaGroup() != null) {
				drl.append("    agenda-group \"").append(rule.getAgendaGroup()).append("\"\n");
			}
			if (rule.getRuleflowGroup() != null) {
				drl.append("    ruleflow-group \"").append(rule.getRuleflowGroup()).append("\"\n");
			}
			if (rule.getActivationGroup() != null) {
				drl.append("    activation-group \"").append(rule.getActivationGroup()).append("\"\n");
			}
			if (rule.getPriority() != null) {
				drl.append("    salience ").append(rule.getPriority()).append("\n");
			}
			if (!Boolean.TRUE.equals(rule.getAllowLoop())) {
				drl.append("    no-loop true\n");
			}
			drl.append("when\n").append(PATTERN);
			if (rule.getEvents() != null && !rule.getEvents().isEmpty()) {
				List<String> triggers = new ArrayList<String>();
				for (RuleTrigger trigger : new TreeSet<RuleTrigger>(rule.getEvents())) {
					triggers.add("RuleTrigger." + trigger.name());
				}
				drl.append("    eval( $items.triggerExist(java.util.Arrays.asList(").append(StringUtils.join(triggers, ", ")).append(")) )\n");
			}
			if (StringUtils.isNotBlank(rule.getCondition())) {
				drl.append("    eval( ").append(rule.getCondition()).append(" )\n");
			}
			drl.append("then\n");
			if (rule.getRuleGuid() != null) {
				// the context counts the activations of each rule (rule usage)
				drl.append("    $items.getActivationCounters().get(\"").append(rule.getRuleGuid()).append("\").incrementAndGet();\n");
			}
			if (StringUtils.isNotBlank(rule.getAction())) {
				drl.append("    ").append(rule.getAction()).append(";\n");
			}
			if (Boolean.TRUE.equals(rule.getAllowBreak())) {
				drl.append("    kcontext.getKieRuntime().halt();\n");
			}
			drl.append("end\n");
		}
		return drl.toString();
	}
}
