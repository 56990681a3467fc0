/*
 * A Spring component holding the VotingServiceDelegate passed to setService. getService returns
 * null until one is set, and each setService call replaces the previous delegate.
 */
package com.lorlarix.footprints.core.rule.operation;

import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;

import org.springframework.stereotype.Component;

@Component
public class VotingServiceHolder implements ExternalServiceHolder<VotingServiceDelegate> {

    private VotingServiceDelegate _votingServiceDelegate;

    @Override
    public void setService(VotingServiceDelegate service) {

        _votingServiceDelegate = service;
    }

    @Override
    public VotingServiceDelegate getService() {

        return _votingServiceDelegate;
    }
}
