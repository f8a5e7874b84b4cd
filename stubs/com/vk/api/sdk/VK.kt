// Stand-in for the VK SDK: asks the VK app for a token and keeps it until logout.
package com.vk.api.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthenticationResult
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.exceptions.VKAuthException

object VK {
    /**
     * The token lives only in this field, so a sign-in lasts for this process alone; the real VK
     * SDK stores the token so it survives a restart.
     */
    private var token: VKAccessToken? = null

    fun login(activity: ComponentActivity, callback: ActivityResultCallback<VKAuthenticationResult>):
            ActivityResultLauncher<Collection<VKScope>> =
        activity.registerForActivityResult(AuthContract) { result ->
            if (result is VKAuthenticationResult.Success) token = result.token
            callback.onActivityResult(result)
        }

    fun isLoggedIn() = token != null

    fun logout() {
        token = null
    }

    private object AuthContract : ActivityResultContract<Collection<VKScope>, VKAuthenticationResult>() {
        override fun createIntent(context: Context, input: Collection<VKScope>) =
            Intent("com.vkontakte.android.action.SDK_AUTH").setPackage("com.vkontakte.android")
                .putExtra("scope", input.joinToString(",") { it.name.lowercase() })

        override fun parseResult(resultCode: Int, intent: Intent?): VKAuthenticationResult {
            val accessToken = intent?.getStringExtra("access_token")
            if (resultCode != Activity.RESULT_OK || accessToken == null) {
                return VKAuthenticationResult.Failed(VKAuthException(intent?.getStringExtra("error")))
            }
            return VKAuthenticationResult.Success(
                VKAccessToken(accessToken, intent.getStringExtra("email"), intent.getStringExtra("phone")))
        }
    }
}
