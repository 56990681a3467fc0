package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.portal.ConsoleLwo;

import java.util.List;

public interface ConsoleLdao extends BaseDao<ConsoleLwo> {
    /**
     * Paged read of source consoles; countAllSource gives the total to page over.
     */
    List<ConsoleLwo> findAllSource(int firstResult, int maxResults);

    /**
     * Total behind findAllSource, for computing pages.
     */
    int countAllSource();

    /**
     * Retrieves the Console Item by its name.
     *
     * @param name
     *            non-null String
     *
     * @return
     *         Source Console item or null if not found
     */
    ConsoleLwo findByName(String name);

    /**
     * find User Specific console users with partial select user/source item data into ConsoleLwo
     * @return ConsoleLwo
     */
    List<ConsoleLwo> findUserSpecificBySource(long sourceItemId);

}
