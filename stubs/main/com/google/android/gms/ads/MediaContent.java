// Stand-in for the AdMob SDK's MediaContent (a native ad's main media); a type only.
package com.google.android.gms.ads;

public interface MediaContent {
}
