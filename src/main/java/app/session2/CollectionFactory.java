/*
 * Static helpers that each return a new empty ConcurrentHashMap or LinkedList, typed only as Map
 * or List.
 */
package app.session2;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CollectionFactory {

	public static <K, V> Map<K, V> newConcurrentMap() { return new ConcurrentHashMap<>(); }

	public static <T> List<T> newLinkedList() { return new LinkedList<>(); }
}
