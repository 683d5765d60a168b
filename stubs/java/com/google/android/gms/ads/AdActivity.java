// Stand-in for the ad SDK's activity that shows full-screen ads (the ad service can't be had
// here): no ad ever opens it.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
