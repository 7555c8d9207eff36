// Stand-in for the Play in-app review token: an opaque object from requestReviewFlow.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
