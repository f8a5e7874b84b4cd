/*
 * Asks Google Play for its in-app review flow and falls back to the app's store page when that
 * flow cannot run. promptForReview first requests a ReviewInfo asynchronously, then launches the
 * flow with it from inside the completion listener. A failure at either stage opens the store
 * listing instead. The store page is tried first through the market scheme and then through the
 * web URL if no activity handles that scheme.
 */
package com.privanix.promptforreview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.google.android.play.core.review.ReviewManagerFactory

class PromptForReviewBridge() {
    companion object {
        @JvmStatic
        fun promptForReview(activity: Activity) {
            val manager = ReviewManagerFactory.create(activity)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // We got the ReviewInfo object
                    val reviewInfo = task.result
                    val flow = manager.launchReviewFlow(activity, reviewInfo)
                    flow.addOnCompleteListener { reviewFlowTask ->
                        // Fall back to the store page if the review flow failed.
                        if (!reviewFlowTask.isSuccessful) {
                            openGooglePlayPage(activity);
                        }
                    }
                } else {
                    openGooglePlayPage(activity);
                }
            }
        }

        private fun openGooglePlayPage(activity: Activity) {
            // The .dev suffix is dropped, so a build with id com.example.app.dev opens the listing
            // of com.example.app.
            val appPackageName: String = activity.packageName.removeSuffix(".dev");
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")));
            } catch (e: ActivityNotFoundException) {
                activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")));
            };
        }
    }
}
