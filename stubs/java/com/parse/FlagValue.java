package com.parse;

/**
 * Stand-in for one of the Parse client library's object kinds made by FlagValueFactory; the flag
 * says whether its data is here.
 */
class FlagValue extends ObjectController {

    FlagValue(boolean flag) {
        super("FlagValue", flag);
    }
}
