// Stand-in for Google Play services' Task, which MainActivity only names as a field type.
package com.google.android.gms.tasks;

/**
 * No methods at all; the real Task offers getResult and listeners.
 */
public abstract class Task<TResult> {
}
