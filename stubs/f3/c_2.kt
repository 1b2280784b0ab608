// Guava's ListenableFuture under a short name.
package f3

typealias c_2<T> = com.google.common.util.concurrent.ListenableFuture<T>
