package app.contracts;

/**
 * Root of the contracts; declares no members.
 */
public interface RootContract {}
