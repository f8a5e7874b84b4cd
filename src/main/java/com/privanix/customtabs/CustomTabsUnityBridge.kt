/*
 * Opens a URL in a Custom Tab over the activity Unity is currently showing, through a static
 * method Unity can call.
 */
package com.privanix.customtabs

import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.unity3d.player.UnityPlayer

public class CustomTabsUnityBridge(){
    companion object {
        @JvmStatic
        public fun Open(url: String){
            CustomTabsIntent.Builder().build()
                .launchUrl(UnityPlayer.currentActivity, Uri.parse(url));
        }
    }
}
