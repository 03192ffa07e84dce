/*
 * Implements ValueFactory for BooleanValue; create passes its doubleLink argument on as the new
 * boolean's value.
 */
package com.parse;

final class BooleanValueFactory implements ValueFactory {

    public BooleanValue newBoolean(boolean value) {
        return new BooleanValue(value);
    }

    @Override
    public Class getValueClass() {
        return BooleanValue.class;
    }

    @Override
    public ObjectController create(boolean doubleLink) {
        return newBoolean(doubleLink);
    }

}
