// Stand-in for the Unity game's own activity, which the Unity build supplies.
package com.evretro.unitysplashscreen;

import android.app.Activity;

public class GameActivity extends Activity {
}
