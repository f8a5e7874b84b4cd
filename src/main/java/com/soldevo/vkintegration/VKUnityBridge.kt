/*
 * Entry points Unity calls to start and end VK login and to check whether the VK app is installed.
 * A receiver set through setReceiver is kept in the companion object, where VKLoginActivity reads
 * it. Results are dropped when no receiver is set, so it must be set before login is called. login
 * only starts that activity over Unity's current one.
 */
package com.soldevo.vkintegration

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.unity3d.player.UnityPlayer
import com.vk.api.sdk.VK

@Suppress("SpellCheckingInspection")
public class VKUnityBridge() {

    public fun setReceiver(receiver: IUnityAuthCallbackReceiver){
        UnityLink.receiver = receiver;
    }

    public fun login(){
        val intent = Intent(UnityPlayer.currentActivity, VKLoginActivity::class.java)
        UnityPlayer.currentActivity.startActivity(intent)
    }

    public fun logout(){
        if(VK.isLoggedIn()){
            VK.logout()
        }
    }

    companion object UnityLink {
        var receiver : IUnityAuthCallbackReceiver? = null;

        @JvmStatic
        fun VKAppExists() : Boolean {
            val context = UnityPlayer.currentActivity
            return isIntentAvailable(context,
                "com.vkontakte.android.action.SDK_AUTH", null,
                "com.vkontakte.android")
        }

        // True if an activity from allowedPackage can handle the given action and data.
        @JvmStatic
        fun isIntentAvailable(
            context: Context,
            action: String,
            data: Uri?,
            allowedPackage: String
        ): Boolean {
            val intent = Intent(action, data)
            // Returns true only if an activity that resolves the intent with default matching
            // belongs to allowedPackage; a null package manager yields false.
            return context.packageManager?.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )?.any { it.activityInfo.packageName == allowedPackage } ?: false
        }
    }

}
