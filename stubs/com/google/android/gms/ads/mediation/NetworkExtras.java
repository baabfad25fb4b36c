/*
 * Stand-in for Google Play services' NetworkExtras: the extras of one ad network in a request.
 */
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
