/*
 * Declares an empty interface with no methods, so implementing it adds only a type.
 */
package com.velremex.android.api;

public interface InstantRegistry {
}
