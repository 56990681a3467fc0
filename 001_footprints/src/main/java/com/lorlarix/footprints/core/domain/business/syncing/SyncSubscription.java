/*
 * Holds a subscription's type plus an id and a watermark string for each of three change kinds:
 * created, modified and deleted. Each of these values has its own getter and setter.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

public interface SyncSubscription {

    SubscriptionType getType();

    void setType(SubscriptionType type);

    String getCreatedId();

    void setCreatedId(String subscriptionId);

    String getCreatedWatermark();

    void setCreatedWatermark(String createdWatermark);

    String getModifedId();

    void setModifedId(String subscriptionId);

    String getModifiedWatermark();

    void setModifiedWatermark(String modifiedWatermark);

    String getDeletedId();

    void setDeletedId(String subscriptionId);

    String getDeletedWatermark();

    void setDeletedWatermark(String deletedWatermark);

}
