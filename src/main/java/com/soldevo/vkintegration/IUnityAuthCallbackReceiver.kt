/*
 * Callback contract that the login activity uses to report authentication results back to Unity.
 */
package com.soldevo.vkintegration

interface IUnityAuthCallbackReceiver {
    fun onAuthFailed(reason: String)
    fun onAuthSuccess(token: String, email: String, phone: String)
}
