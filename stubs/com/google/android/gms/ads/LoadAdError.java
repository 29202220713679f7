// Stand-in for Google's mobile ads SDK: the error a failed ad load reports. The stand-in's
// AdView never fails to load, so nothing here makes one.
package com.google.android.gms.ads;

/**
 * Empty here; the SDK's error carries a code, a message and a domain.
 */
public class LoadAdError {
}
