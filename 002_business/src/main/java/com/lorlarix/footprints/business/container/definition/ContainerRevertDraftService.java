/*
 * Declares snapshotting a container definition and checking whether its draft revert is running.
 */
package com.lorlarix.footprints.business.container.definition;



public interface ContainerRevertDraftService {

	void takeContainerSnapshot(long containerDefinitionId) throws Exception;

	boolean isRevertDraftInProgress(long containerDefinitionId);

}
