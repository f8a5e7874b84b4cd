// Stand-in for Unity's UnityPlayer: only the activity that Unity runs in, set by whoever plays Unity.
package com.unity3d.player

import android.app.Activity

class UnityPlayer {
    companion object {
        lateinit var currentActivity: Activity
    }
}
