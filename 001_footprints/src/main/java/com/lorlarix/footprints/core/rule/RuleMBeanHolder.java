package com.lorlarix.footprints.core.rule;

/**
 * Interface for setting the rule service Mbeans for jmx monitor control
 */
public interface RuleMBeanHolder {
    /**
     * Get ruleServiceMBean
     * @return ruleServiceMBean
     */
    RuleServiceMBean getRuleServiceMBean();

    /**
     * Set ruleServiceMBean
     *
     * @param ruleServiceMBean ruleServiceMBean
     */
    public void setRuleServiceMBean(RuleServiceMBean ruleServiceMBean);
}
