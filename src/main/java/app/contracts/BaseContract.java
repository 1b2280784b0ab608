/*
 * Empty interface that inherits RootContract and declares no members itself.
 */
package app.contracts;

public abstract interface BaseContract extends RootContract {}
