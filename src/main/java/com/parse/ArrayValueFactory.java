package com.parse;

/**
 * Factory for ArrayValue controllers; create forwards doubleLink unchanged to newArray.
 */
final class ArrayValueFactory implements ValueFactory {

    /**
     * Create a new ArrayValue with the given doubleLink value.
     */
    public ArrayValue newArray(boolean doubleLink) {
        return new ArrayValue(doubleLink);
    }

    @Override
    public Class getValueClass() {
        return ArrayValue.class;
    }

    @Override
    public ObjectController create(boolean doubleLink) {
        return newArray(doubleLink);
    }
}
