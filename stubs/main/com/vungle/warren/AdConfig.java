// Stand-in for the Vungle SDK's AdConfig (play options; the app passes the defaults).
package com.vungle.warren;

public class AdConfig {
}
