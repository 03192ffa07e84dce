package com.parse;

/**
 * Lifecycle states of a FileController, consulted and changed by its setState.
 */
enum FileState {

    DIRTY,
    SAVING,
    AWAITING_FETCH,
    FETCHING,
    DATA_AVAILABLE,
}
