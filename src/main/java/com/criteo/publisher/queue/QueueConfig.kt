/*
 * Queue specification for QueueItem elements whose maximum size, batch size and file name all come
 * from BuildConfigWrapper.
 */
package com.criteo.publisher.queue

import com.criteo.publisher.config.BuildConfigWrapper

internal open class QueueConfig(private val buildConfigWrapper: BuildConfigWrapper) : QueueSpec<QueueItem> {

  override fun getMaxSize(): Int = buildConfigWrapper.csmQueueMaxSize()

  override fun getElementClass(): Class<QueueItem> = QueueItem::class.java

  /**
   * Read from the wrapper on each call, not cached.
   */
  override fun getBatchSize(): Int = buildConfigWrapper.csmQueueBatchSize()

  override fun getFilename(): String = buildConfigWrapper.csmQueueFilename
}
