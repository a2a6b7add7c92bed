// Stand-in for the AdMob SDK's AdError (a failure to show full-screen content); a type only.
package com.google.android.gms.ads;

public class AdError {
}
