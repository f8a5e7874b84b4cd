/*
 * Acts as the Unity host: it sets the current activity, then drives the Custom Tab, the review
 * prompt and a full VK sign-in and logout in turn, printing what each produced instead of
 * asserting it.
 */
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.privanix.customtabs.CustomTabsUnityBridge
import com.privanix.promptforreview.PromptForReviewBridge
import com.soldevo.vkintegration.IUnityAuthCallbackReceiver
import com.soldevo.vkintegration.VKLoginActivity
import com.soldevo.vkintegration.VKUnityBridge
import com.unity3d.player.UnityPlayer
import com.vk.api.sdk.VK
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Plays Unity's part: sets the current activity and calls the bridges as the C# side does.
@RunWith(RobolectricTestRunner::class)
class UnityHostExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityPlayer.currentActivity = activity

        CustomTabsUnityBridge.Open("https://example.com")
        val tab = shadowOf(activity).nextStartedActivity
        println("Custom Tab: ${tab.action} ${tab.data}")

        PromptForReviewBridge.promptForReview(activity)
        // Runs the work the review bridge queued on the main looper, so the store page has been
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        println("Review: ${shadowOf(activity).nextStartedActivity.data}")

        println("VK app exists: ${VKUnityBridge.VKAppExists()}")

        val bridge = VKUnityBridge()
        bridge.setReceiver(object : IUnityAuthCallbackReceiver {
            override fun onAuthFailed(reason: String) = println("VK failed: $reason")
            override fun onAuthSuccess(token: String, email: String, phone: String) =
                println("VK signed in: $token $email $phone")
        })
        bridge.login()
        // The bridge only starts VKLoginActivity; building it from that intent plays the screen
        // Android would open.
        val login = Robolectric.buildActivity(VKLoginActivity::class.java,
            shadowOf(activity).nextStartedActivity).setup().get()
        val request = shadowOf(login).nextStartedActivityForResult.intent
        // Answers the VK auth request as the VK app would; with no "phone" extra the printed phone
        // is empty.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK,
            Intent().putExtra("access_token", "token-1").putExtra("email", "user@example.com"))
        println("VK logged in: ${VK.isLoggedIn()}")
        // Clears the stub's stored token, so the last line prints false.
        bridge.logout()
        println("VK logged in after logout: ${VK.isLoggedIn()}")
    }
}
