package com.criteo.publisher.queue

internal interface ItemList : ItemCollection<QueueItem> {

    /**
     * This class delegates all of its method to a delegate (in other words, a real list given at
     * construction). And because of this, it is a way to partially specialize [ItemCollection] as a
     * [ItemList].
     */
    class DelegatingItemList(private val delegate: ItemCollection<QueueItem>) : ItemList {

        override fun size(): Int {
            return delegate.size()
        }

        /**
         * Returns whatever the delegate returns for n; no bounds or count checks are added at this
         * level.
         */
        override fun get(n: Int): List<QueueItem> {
            return delegate.get(n)
        }

        override fun contains(item: QueueItem): Boolean {
            return delegate.contains(item)
        }
    }
}
