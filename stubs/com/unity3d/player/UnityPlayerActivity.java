// Stand-in for the Unity engine's activity: no engine runs here, so the content is one plain solid
// view where the game would draw.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * Unity's activity also forwards lifecycle, key and touch calls to its player; this stub overrides
 * only onCreate.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View screen = new View(this);
        screen.setBackgroundColor(Color.rgb(40, 44, 52));
        setContentView(screen);
    }
}
