// Kotlin's function of two arguments under a short name.
package u3

typealias p_2 = (Any?, Any?) -> Any?
