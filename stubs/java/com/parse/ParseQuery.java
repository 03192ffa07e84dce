package com.parse;

import java.util.List;

/**
 * Stand-in for the Parse client library's query as the app calls it: find() is every row of the
 * class, run through QueryResultAdapter.
 */
public class ParseQuery extends QueryController {

    public ParseQuery(String className) {
        super(className);
    }

    public List find() throws ParseException {
        // Returns every row, unlike a library find, which defaults to 100.
        return (List) new QueryResultAdapter(this).fetch();
    }
}
