package com.lorlarix.footprints.tool.translation;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;

/**
 * A derivative of ClassPathScanningCandidateComponentProvider that only considers top-level or nested independent 
 * classes to be candidates.
 */
public class TranslationClassPathScanningCandidateComponentProvider extends ClassPathScanningCandidateComponentProvider {
    public TranslationClassPathScanningCandidateComponentProvider(boolean useDefaultFilters) {
        super(useDefaultFilters);
    }

    /**
     * This replaces the default check, which also required a concrete class. Interfaces and
     * abstract classes now qualify, while non-static inner classes still do not.
     */
    @Override
    protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
        return beanDefinition.getMetadata().isIndependent();
    }
}
