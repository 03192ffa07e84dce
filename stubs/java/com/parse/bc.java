package com.parse;

import java.util.List;

/**
 * Stand-in for the Parse client library's query as the app calls it (short name bc):
 * b() is every row of the class, run through QueryResultAdapter.
 */
public class bc extends QueryController {

    public bc(String className) {
        super(className);
    }

    public List b() throws ParseException {
        return (List) new QueryResultAdapter(this).fetch();
    }
}
