// Stand-in for the Batch push SDK (closed): edits the user's data; save() stores it.
package com.batch.android;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BatchUserDataEditor {
    private String identifier;
    private final Map<String, Object> attributes;
    private final Map<String, Set<String>> tags;
    private boolean clearAttributes;

    BatchUserDataEditor(Map<String, Object> attributes, Map<String, Set<String>> tags) {
        this.attributes = new HashMap<>(attributes);
        this.tags = new HashMap<>(tags);
    }

    public BatchUserDataEditor setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public BatchUserDataEditor setAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public BatchUserDataEditor setAttribute(String key, long value) {
        attributes.put(key, value);
        return this;
    }

    public BatchUserDataEditor setAttribute(String key, boolean value) {
        attributes.put(key, value);
        return this;
    }

    public BatchUserDataEditor setAttribute(String key, double value) {
        attributes.put(key, value);
        return this;
    }

    public BatchUserDataEditor removeAttribute(String key) {
        attributes.remove(key);
        return this;
    }

    public BatchUserDataEditor clearAttributes() {
        attributes.clear();
        return this;
    }

    public BatchUserDataEditor addTag(String collection, String tag) {
        Set<String> set = tags.get(collection);
        if (set == null) {
            set = new HashSet<>();
            tags.put(collection, set);
        }
        set.add(tag);
        return this;
    }

    public BatchUserDataEditor removeTag(String collection, String tag) {
        Set<String> set = tags.get(collection);
        if (set != null) {
            set.remove(tag);
        }
        return this;
    }

    public BatchUserDataEditor clearTagCollection(String collection) {
        tags.remove(collection);
        return this;
    }

    public void save() {
        Batch.User.store(identifier, attributes, tags);
    }
}
