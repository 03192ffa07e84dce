package com.parse;

/**
 * Stand-in for the Parse client library's object root: the pool whose entry a finished
 * operation releases (none unless set).
 */
class ParseObjectBase {

    SemaphorePool semaphorePool = null;
}
