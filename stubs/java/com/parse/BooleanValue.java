package com.parse;

/**
 * Stand-in for one of the Parse client library's object kinds made by BooleanValueFactory; the
 * flag says whether its data is here.
 */
class BooleanValue extends ObjectController {

    BooleanValue(boolean value) {
        super("BooleanValue", value);
    }
}
