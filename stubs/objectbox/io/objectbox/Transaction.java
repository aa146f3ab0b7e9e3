// Part of the stand-in for the ObjectBox database on Linux Arm, where no ObjectBox native library is
// served (see BoxStore): the same Java API over an in-memory store.
package io.objectbox;

/** Every write runs under the store's lock, which is all the isolation the stand-in has. */
public class Transaction {
}
