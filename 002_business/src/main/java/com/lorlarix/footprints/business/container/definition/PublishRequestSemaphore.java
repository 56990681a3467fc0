/*
 * Holds the state of one running publish: requester, item count, holding thread, multi-container
 * flag, container definition id, and a start time fixed at construction. getRemainingTime uses
 * these to estimate how long the publish may still take. The class does no locking itself.
 */
package com.lorlarix.footprints.business.container.definition;

public class PublishRequestSemaphore
{
   /**
    * Both budgets are compared against elapsed milliseconds, so the base is 18000 ms, and each
    * item beyond the first adds 12000 ms.
    */
   private final static long INITIAL_PUBLISH_TIME = 5 * 60 * 60;
   private final static long EACH_ITEM_PUBLISH_TIME = 12000;
      
   private String _currentPublishRequestor;
   private long _startTimeMarker = System.currentTimeMillis();
   private int _itemsCount;
   private long _semaphoreHolderThreadId;
   private boolean _multipleContainerPublishing;
   private Long _containerDefinitionId; 

   public PublishRequestSemaphore()
   {
      setSemaphoreHolderThreadId(Thread.currentThread().getId());
   }

   public String getCurrentPublishRequestor()
   {
      return _currentPublishRequestor;
   }

   public void setCurrentPublishRequestor(String currentPublishRequestor)
   {
      _currentPublishRequestor = currentPublishRequestor;
   }

   public void setItemsCount(int itemsCount)
   {
      _itemsCount = itemsCount;
   }

   public int getItemsCount()
   {
      return _itemsCount;
   }
   
   public long getRemainingTime()
   {
      long timeToPublishContainer = INITIAL_PUBLISH_TIME;
      
      if (_itemsCount > 1)
      {
         timeToPublishContainer += EACH_ITEM_PUBLISH_TIME * (_itemsCount - 1);
      }
      
      // Example: 3 items give 18000 + 2 × 12000 = 42000 ms; after 10000 ms have elapsed, 32000 is
      // returned. Once the budget is spent, the result stays 0.
      long pastTime = System.currentTimeMillis() - _startTimeMarker;
      if ( timeToPublishContainer - pastTime > 0)
      {
         return timeToPublishContainer - pastTime;   
      }

      return 0;
   }
   
   public void setMultipleContainerPublishing(boolean multipleContainerPublishing)
   {
      _multipleContainerPublishing = multipleContainerPublishing;
   }
   
   public boolean getMultipleContainerPublishing()
   {
      return _multipleContainerPublishing;
   }

   public void setSemaphoreHolderThreadId(long semaphoreHolderThreadId)
   {
      _semaphoreHolderThreadId = semaphoreHolderThreadId;
   }

   public long getSemaphoreHolderThreadId()
   {
      return _semaphoreHolderThreadId;
   }

   public void setContainerDefinitionId(Long containerDefinitionId)
   {
      _containerDefinitionId = containerDefinitionId;
   }
   
   public Long getContainerDefinitionId()
   {
      return _containerDefinitionId;
   }
}
