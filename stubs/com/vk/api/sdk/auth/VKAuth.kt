// Stand-in for the VK SDK: the token, the result and the scopes of a sign-in.
package com.vk.api.sdk.auth

import com.vk.api.sdk.exceptions.VKAuthException

class VKAccessToken(val accessToken: String, val email: String?, val phone: String?)

sealed class VKAuthenticationResult {
    class Success(val token: VKAccessToken) : VKAuthenticationResult()
    class Failed(val exception: VKAuthException) : VKAuthenticationResult()
}

enum class VKScope { EMAIL, FRIENDS, STATUS, STATS, PHONE }
