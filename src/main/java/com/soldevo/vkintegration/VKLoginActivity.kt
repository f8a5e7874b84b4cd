/*
 * Runs a VK login screen, hands the outcome to the receiver stored in VKUnityBridge.UnityLink,
 * then closes itself. onCreate registers the result launcher through VK.login, which has to happen
 * before the activity starts. onPostCreate then launches it with the requested scopes. The
 * callback routes success to onLogin and failure to onLoginFailed; each calls the receiver if one
 * is set and then finishes the activity.
 */
package com.soldevo.vkintegration

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthenticationResult
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.exceptions.VKAuthException

class VKLoginActivity : ComponentActivity() {
    var scopes: ArrayList<VKScope> = arrayListOf(VKScope.EMAIL, VKScope.FRIENDS,
        VKScope.STATUS, VKScope.STATS, VKScope.PHONE);

    lateinit var authLauncher: ActivityResultLauncher<Collection<VKScope>>

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Launching only when there is no saved state keeps a recreated activity, such as after
        // rotation, from starting a second login while the first result is still pending.
        if (savedInstanceState == null) authLauncher.launch(scopes)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        authLauncher =
            VK.login(this, object : ActivityResultCallback<VKAuthenticationResult> {
                override fun onActivityResult(result: VKAuthenticationResult) {
                    if (result is VKAuthenticationResult.Success) {
                        onLogin(result.token)
                    } else if (result is VKAuthenticationResult.Failed) {
                        onLoginFailed(result.exception)
                    }
                }
            })
    }

    private fun onLoginFailed(exception: VKAuthException){
        var errorMessage = exception.localizedMessage
        if (errorMessage.isNullOrEmpty()) {
            errorMessage = "unknown"
        }

        VKUnityBridge.UnityLink.receiver?.onAuthFailed(errorMessage)
        finish()
    }

    private fun onLogin(token: VKAccessToken){
        // A missing email or phone is sent as an empty string, because the receiver takes non-null
        // values.
        val email = token.email ?: ""
        val phone = token.phone ?: ""

        VKUnityBridge.UnityLink.receiver?.onAuthSuccess(token.accessToken, email, phone)
        finish()
    }

}
