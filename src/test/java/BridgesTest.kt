/*
 * Robolectric tests for the Custom Tabs, review-prompt and VK sign-in bridges, checked only
 * through what they start and report. Each test makes a fresh activity (in VK tests, in setUp),
 * sets it as UnityPlayer.currentActivity or passes it in, calls a bridge, then reads the intents
 * that activity started through its shadow. The handle helper tells the shadow package manager
 * that a package can answer an intent, which is how the tests control whether a store or the VK
 * app looks installed. VK sign-in runs in two hops: the bridge starts VKLoginActivity, and that
 * screen launches the VK auth request for a result that the test then feeds back.
 */
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import androidx.browser.customtabs.CustomTabsIntent
import com.privanix.customtabs.CustomTabsUnityBridge
import com.privanix.promptforreview.PromptForReviewBridge
import com.soldevo.vkintegration.IUnityAuthCallbackReceiver
import com.soldevo.vkintegration.VKLoginActivity
import com.soldevo.vkintegration.VKUnityBridge
import com.unity3d.player.UnityPlayer
import com.vk.api.sdk.VK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * setup() takes the activity through create, start and resume, so it is ready to start other
 * activities.
 */
private fun newActivity() = Robolectric.buildActivity(Activity::class.java).setup().get()

/**
 * Registers a resolve entry whose activity is "<app>.Main" (for example "browser.Main"), so
 * resolving this exact intent now finds that package.
 */
private fun handle(intent: Intent, app: String) =
    shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(intent,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = app; name = "$app.Main" } })

@RunWith(RobolectricTestRunner::class)
class CustomTabsUnityBridgeTest {
    @Test
    fun openStartsCustomTabWithUrl() {
        UnityPlayer.currentActivity = newActivity()
        CustomTabsUnityBridge.Open("https://example.com/page")
        val intent = shadowOf(UnityPlayer.currentActivity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/page", intent.dataString)
        // CustomTabsIntent.Builder always puts this extra, even with no session, so its presence
        // marks a Custom Tabs launch rather than a plain view intent.
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }
}

@RunWith(RobolectricTestRunner::class)
class PromptForReviewBridgeTest {
    /**
     * A package name ending in ".dev", used to check that the store link still names the package
     * without that suffix.
     */
    class DevActivity : Activity() {
        override fun getPackageName() = "com.privanix.logopedia.dev"
    }

    private fun openedPage(activity: Activity): String? {
        PromptForReviewBridge.promptForReview(activity)
        // Runs the tasks queued on the main looper, so anything the bridge posts there finishes
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Gives null when nothing was started.
        return shadowOf(activity).nextStartedActivity?.dataString
    }

    @Test
    fun failedReviewRequestOpensStorePageWithoutDevSuffix() {
        assertEquals("market://details?id=com.privanix.logopedia", openedPage(newActivity()))
        val dev = Robolectric.buildActivity(DevActivity::class.java).setup().get()
        assertEquals("market://details?id=com.privanix.logopedia", openedPage(dev))
    }

    @Test
    fun webStorePageOpensWhenNothingHandlesMarket() {
        val web = "https://play.google.com/store/apps/details?id=com.privanix.logopedia"
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        handle(Intent(Intent.ACTION_VIEW, Uri.parse(web)), "browser")
        assertEquals(web, openedPage(newActivity()))
    }
}

@RunWith(RobolectricTestRunner::class)
class VKUnityBridgeTest {
    private val calls = mutableListOf<String>()
    private val receiver = object : IUnityAuthCallbackReceiver {
        override fun onAuthFailed(reason: String) { calls += "failed:$reason" }
        override fun onAuthSuccess(token: String, email: String, phone: String) {
            calls += "success:$token,$email,$phone"
        }
    }
    /**
     * The auth intent that VKLoginActivity launched for a result; the tests check its action,
     * package and scope.
     */
    private lateinit var request: Intent

    @Before
    fun setUp() {
        // Both the bridge's receiver and the stub's token are static, so they are cleared to start
        // each test with no receiver and signed out.
        VKUnityBridge.receiver = null
        VK.logout()
        UnityPlayer.currentActivity = newActivity()
    }

    private fun answer(resultCode: Int, data: Intent, rotate: Boolean = false): VKLoginActivity {
        VKUnityBridge().login()
        val started = shadowOf(UnityPlayer.currentActivity).nextStartedActivity
        // Fails unless VKLoginActivity resolves as a declared activity.
        assertNotNull(UnityPlayer.currentActivity.packageManager.resolveActivity(started, 0))
        val screen = Robolectric.buildActivity(VKLoginActivity::class.java, started).setup()
        request = shadowOf(screen.get()).nextStartedActivityForResult.intent
        // With rotate, the screen is recreated as on a configuration change before the result
        // comes in; the next line checks that the new instance did not launch the auth request
        // again.
        val login = if (rotate) screen.recreate().get() else screen.get()
        assertNotEquals(request.action, shadowOf(login).nextStartedActivityForResult?.intent?.action)
        // Delivers the result to the launcher the login screen registered, which reaches the
        // bridge's receiver.
        shadowOf(login).receiveResult(request, resultCode, data)
        return login
    }

    @Test
    fun loginAsksVkAppAndReportsToken() {
        VKUnityBridge().setReceiver(receiver)
        val login = answer(Activity.RESULT_OK, Intent().putExtra("access_token", "t1").putExtra("email", "a@b.c"), rotate = true)
        assertEquals("com.vkontakte.android.action.SDK_AUTH", request.action)
        assertEquals("com.vkontakte.android", request.`package`)
        assertEquals("email,friends,status,stats,phone", request.getStringExtra("scope"))
        // No "phone" extra was sent, so the phone argument arrives as "" and the entry ends with a
        // comma.
        assertEquals(listOf("success:t1,a@b.c,"), calls)
        assertTrue(login.isFinishing)
    }

    @Test
    fun failedLoginReportsReasonOrUnknownAndFinishes() {
        // No receiver is set yet, so this sign-in adds nothing to calls, but the screen must still
        // finish.
        assertTrue(answer(Activity.RESULT_CANCELED, Intent()).isFinishing)
        VKUnityBridge().setReceiver(receiver)
        answer(Activity.RESULT_CANCELED, Intent().putExtra("error", "denied"))
        // No "error" extra, so the reason reported is "unknown".
        assertTrue(answer(Activity.RESULT_CANCELED, Intent()).isFinishing)
        // Two entries, not three, because the first answer ran without a receiver.
        assertEquals(listOf("failed:denied", "failed:unknown"), calls)
    }

    @Test
    fun logoutSignsOut() {
        answer(Activity.RESULT_OK, Intent().putExtra("access_token", "t1"))
        assertTrue(VK.isLoggedIn())
        VKUnityBridge().logout()
        assertFalse(VK.isLoggedIn())
    }

    @Test
    fun vkAppExistsOnlyForVkPackage() {
        val sdkAuth = Intent("com.vkontakte.android.action.SDK_AUTH")
        // Nothing resolves the action at first; a non-VK package answering it is still not enough;
        // only com.vkontakte.android makes it true.
        assertFalse(VKUnityBridge.VKAppExists())
        handle(sdkAuth, "com.other.app")
        assertFalse(VKUnityBridge.VKAppExists())
        handle(sdkAuth, "com.vkontakte.android")
        assertTrue(VKUnityBridge.VKAppExists())
    }
}
