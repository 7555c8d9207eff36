/*
 * Tests the SDK's rating dialog, opened either by showRatingView directly or by the bridge's
 * review call. Each test starts from a fresh host activity and collects what the SDK reports:
 * ratings go into one list and Play review outcomes into another. show and tapStar run the main
 * looper after acting, so posted UI work finishes before the assertions read the latest dialog. A
 * four-star tap is expected to close the dialog and complete a Play review, a two-star tap only to
 * close it, and a direct-review parameter to skip the dialog and report a rating of 0.
 */
package ui.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.vellalia.sdk.LeyoBridgeUtil;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.rating.RatingParam;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.rating.custom.AndRatingBar;
import com.vellalia.sdk.abroad.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import support.SdkTestSupport;

/** Job 13: the rating dialog and the Play review. */
@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {
    private Activity activity;
    /**
     * Every rating the SDK hands to the ratings::add callback, in order, so a test can check both
     * the value and that it came only once.
     */
    private final List<Float> ratings = new ArrayList<>();
    /**
     * Play review outcomes in order: "complete", or "error " followed by the message.
     */
    private final List<String> reviews = new ArrayList<>();
    private final LeyoGooglePlayReviewListener listener = new LeyoGooglePlayReviewListener() {
        @Override
        public void OnCompleteListener() {
            reviews.add("complete");
        }

        @Override
        public void OnErrorListener(String msg) {
            reviews.add("error " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        // freshHost clears SDK singletons and bridge flags that an earlier test in the same
        // sandbox may have left behind.
        activity = SdkTestSupport.freshHost();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog show(RatingParam param) {
        LeyoGameSDK.getInstance().showRatingView(activity, param, ratings::add, listener);
        idle();
        // This is null when showRatingView opened no dialog, which directGoogleReviewSkipsDialog
        // relies on.
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(ResourceUtil.getId(activity, id))).getText().toString();
    }

    /** Taps the middle of the given star, as a user would. */
    private void tapStar(Dialog dialog, int star) {
        AndRatingBar bar = dialog.findViewById(ResourceUtil.getId(activity, "custom_rating_bar"));
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // This is the horizontal centre of the chosen star. For example, with 500 px of content,
        // no padding and 5 stars, star 4 gives 500 × 3.5 / 5 = 350.
        float x = bar.getPaddingLeft() + width * (star - 0.5f) / bar.getNumStars();
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The down and up events share one position and are 50 ms apart, so the bar sees a single
        // tap on that star.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void bridgeReviewOpensDialogWithTitleAndDescription() throws Exception {
        SdkTestSupport.backend();
        LeyoBridgeUtil.initSDK("Game", "OnInit", activity, "");
        LeyoBridgeUtil.review("Enjoying the game?", "Please rate us");
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enjoying the game?", text(dialog, "tv_rating_title"));
        assertEquals("Please rate us", text(dialog, "tv_rating_des"));
    }

    @Test
    public void highRatingClosesDialogAndOpensPlayReview() {
        Dialog dialog = show(new RatingParam.Builder().setTitle("t").setDescription("d").build());

        tapStar(dialog, 4);

        assertFalse(dialog.isShowing());
        // Exactly one rating of 4 arrives; a second entry would mean the tap was reported twice.
        assertEquals(Collections.singletonList(4f), ratings);
        assertEquals(Collections.singletonList("complete"), reviews);
    }

    @Test
    public void lowRatingOnlyClosesDialog() {
        Dialog dialog = show(new RatingParam.Builder().setTitle("t").setDescription("d").build());

        tapStar(dialog, 2);

        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList(2f), ratings);
        assertTrue(reviews.isEmpty());
    }

    @Test
    public void directGoogleReviewSkipsDialog() {
        Dialog dialog = show(new RatingParam.Builder().setDirectGoogleReview(true).build());

        assertNull(dialog);
        // Even with no dialog, the rating callback gets exactly one value, 0.
        assertEquals(Arrays.asList(0f), ratings);
        assertEquals(Collections.singletonList("complete"), reviews);
    }
}
