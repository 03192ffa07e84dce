package com.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Parse client library's installation object (class "_Installation"): its
 * "channels" list is what the push pieces sync. new ArrayValue() is this device's installation,
 * known by the objectId its last save left in CacheManager.
 */
class ArrayValue extends ObjectController {

    ArrayValue(boolean dataAvailable) {
        super("_Installation", dataAvailable);
    }

    ArrayValue() {
        this(false);
        objectId = CacheManager.getInstance().getObjectId(className);
    }

    /** The list under key (empty when unset). */
    List getList(String key) {
        Object value = get(key);
        // A missing or non-list key gives a new empty list here, whereas ParseObject.getList
        // returns null.
        return value instanceof List ? (List) value : new ArrayList();
    }

    void refresh() throws ParseException {
        fetch(false);
    }
}
