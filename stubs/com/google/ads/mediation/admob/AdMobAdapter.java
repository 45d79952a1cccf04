// Stand-in for the ad SDK's AdMob adapter: only its class names the extras of a request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
