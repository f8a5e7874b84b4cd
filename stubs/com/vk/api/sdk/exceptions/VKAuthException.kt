// Stand-in for the VK SDK: a failed sign-in, with the VK app's error as its message.
package com.vk.api.sdk.exceptions

class VKAuthException(message: String?) : Exception(message)
