/*
 * Declares a lookup of voting metadata, by item definition version and rule guid. It also declares
 * a duration computed for a schedule type from an item creation instant up to a current instant.
 */
package com.lorlarix.footprints.business.changemgmt;

import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import org.joda.time.DateTime;

public interface VotingDefinitionVersionHelper {

	VotingMetadataDefinitionVersion searchVotingMetadataDefinitionVersion(ItemDefinitionVersion itemDefinitionVersion, String ruleGuid);

	Long calculateActualDuration(DateTime ticketCreatedOnDate, DateTime currentTime, String scheduleType);

}
