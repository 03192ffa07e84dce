package com.parse;

/**
 * Implements ValueFactory for FlagValue; create forwards its doubleLink argument unchanged to a
 * new FlagValue.
 */
final class FlagValueFactory implements ValueFactory {

    public FlagValue newFlag(boolean doubleLink) {
        return new FlagValue(doubleLink);
    }

    @Override
    public Class getValueClass() {
        return FlagValue.class;
    }

    @Override
    public ObjectController create(boolean doubleLink) {
        return newFlag(doubleLink);
    }

}
