/*
 * Creates ObjectController values of one kind and reports their class.
 */
package com.parse;

interface ValueFactory {

    public abstract Class getValueClass();

    public abstract ObjectController create(boolean doubleLink);
}
