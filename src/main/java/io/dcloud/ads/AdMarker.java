/*
 * Declares an empty interface with no methods, so implementing it adds no behavior.
 */
package io.dcloud.ads;

public interface AdMarker {
}
