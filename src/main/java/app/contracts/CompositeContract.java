/*
 * Empty interface joining BaseContract and CoreContract, so implementers must satisfy both.
 */
package app.contracts;

import core.CoreContract;

public abstract interface CompositeContract extends BaseContract, CoreContract {}
