/*
 * Exposes DynamicItemVotingService to the core rule layer as a VotingServiceDelegate. At startup
 * the bean places itself in the holder qualified as "votingServiceHolder", so code that reaches
 * the delegate through that holder calls this object. Each overridden method passes its arguments
 * unchanged to DynamicItemVotingService and returns its result.
 */
package com.lorlarix.footprints.business.changemgmt;

import com.lorlarix.footprints.core.rule.operation.VotingServiceDelegate;
import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class VotingServiceWrapper implements VotingServiceDelegate
{
    @Autowired
    @Qualifier("votingServiceHolder")
    private ExternalServiceHolder<VotingServiceDelegate> _externalServiceHolder;
    
    @Autowired
    private DynamicItemVotingService _dynamicItemVotingService;
    
    @PostConstruct
    public void init()
    {
        // This must run after injection; until then the holder is not given this delegate.
        _externalServiceHolder.setService(this);
    }

	@Override
	public void dropVotingProcesses(Long votingDefinitionId)
	{
		_dynamicItemVotingService.dropVotingProcesses(votingDefinitionId);
	}

	@Override
	public boolean isVotingInProgress(Long dynamicItemId, Long votingMetadataDefinitionId) 
	{
		return _dynamicItemVotingService.isVotingInProgress(dynamicItemId, votingMetadataDefinitionId);
	}

	@Override
	public boolean canVotingBeStarted(Long dynamicItemDefinitionId,
			Long dynamicItemId, Long votingMetadataDefinitionId) 
	{
		return _dynamicItemVotingService.canVotingBeStarted(dynamicItemDefinitionId, dynamicItemId, votingMetadataDefinitionId);
	}

	@Override
	public boolean canVotingBeSkipped(Long dynamicItemDefinitionId,	String fieldName, String stateName) 
	{
		return _dynamicItemVotingService.canVotingBeSkipped(dynamicItemDefinitionId, fieldName, stateName);
	}

@Override
public double getVotesCount(Long dynamicItemId, Long votingMetadataDefinitionId, String votingResult)
{
	return _dynamicItemVotingService.getVotesCount(dynamicItemId, votingMetadataDefinitionId, votingResult);
}	
	
}
