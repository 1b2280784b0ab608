package core;

/**
 * Core contract; declares no members.
 */
public interface CoreContract {}
