/*
 * Shows a star-rating prompt and, for high ratings, the Google Play in-app review, through one
 * shared instance. show keeps the parameters and both listeners, then either goes straight to the
 * Play review, reporting a rating of 0 first, or builds a custom dialog sized to the screen
 * orientation. Picking a rating reports it, closes the dialog and requests the Play review when
 * the rating is 4 or more. The review request runs on the UI thread and reports either completion
 * or the request error to the review listener.
 */
package ui.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.vellalia.sdk.abroad.rating.RatingParam;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.rating.callback.LeyoRatingCallback;
import com.vellalia.sdk.abroad.rating.custom.AndRatingBar;
import com.vellalia.sdk.abroad.utils.DensityUtil;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.ResourceUtil;

public class RatingDialogManager {
    private static RatingDialogManager instance = null;
    private AlertDialog dialog = null;
    private LeyoRatingCallback ratingCallback;
    private LeyoGooglePlayReviewListener googleReviewListener;
    private RatingParam ratingParam;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static RatingDialogManager getInstance(){
        if (instance == null) {
            synchronized (RatingDialogManager.class) {
                instance = new RatingDialogManager();
            }
        }
        return instance;
    }

    /**
     * ratingParam is replaced before the null check, so a null param also clears the stored one;
     * the callbacks keep their earlier values in that case.
     */
    public void show(Activity activity, RatingParam rp, LeyoRatingCallback cb, LeyoGooglePlayReviewListener listener) {
        ratingParam = rp;
        if (ratingParam == null){
            LeyoLogUtil.logE("RatingParam is NULL");
            return;
        }
        ratingCallback = cb;
        googleReviewListener = listener;
        showRatingDialog(activity);
    }

    /**
     * Needs show to have stored a non-null RatingParam first.
     */
    public ColorStateList getSelectedStarColor() {
        return ColorStateList.valueOf(ratingParam.starColor);
    }

    public ColorStateList getUnselectedStarColor() {
        return ColorStateList.valueOf(Color.parseColor("#AFAEAE"));
    }

    private void showRatingDialog(Activity activity) {
        // 直接拉起 Google Play 评价，不展示自定义评分弹窗
        if (ratingParam.directGoogleReview) {
            if (ratingCallback != null) {
                ratingCallback.onRatingResult(0);
            }
            requestGoogleReview(activity);
        } else {
            dialog = new AlertDialog.Builder(activity, ResourceUtil.getStyleId(activity, "protocolDialog")).create();
            dialog.show();
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Layout and content are set on the window after show; the findViewById lookups below
            // depend on this layout.
            dialog.getWindow().setContentView(ResourceUtil.getLayoutId(activity, "leyo_rating_view"));
            dialog.setCanceledOnTouchOutside(false);
            // Returning true for the back key swallows it, and with outside touches disabled only
            // choosing a rating closes the dialog.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });

            RelativeLayout conten = dialog.findViewById(ResourceUtil.getId(activity, "rl_rating_view_conten"));
            Context ctx = activity.getApplicationContext();
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            RelativeLayout.LayoutParams contenLayoutParams = (RelativeLayout.LayoutParams) conten.getLayoutParams();
            // Portrait uses full width less 30dp and a third of the height, landscape half the
            // width and full height less 100dp; for example a 1080x2400 portrait screen gives
            // height 800.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
                contenLayoutParams.width = width - DensityUtil.dip2px(activity, 30);
                contenLayoutParams.height = height / 3;
            } else {
                contenLayoutParams.width = width / 2;
                contenLayoutParams.height = height - DensityUtil.dip2px(activity, 100);
            }
            conten.setLayoutParams(contenLayoutParams);

            TextView title = dialog.findViewById(ResourceUtil.getId(activity, "tv_rating_title"));
            title.setText(ratingParam.title);
            TextView rateRemark = dialog.findViewById(ResourceUtil.getId(activity, "tv_rating_des"));
            rateRemark.setText(ratingParam.description);
            AndRatingBar customBar = dialog.findViewById(ResourceUtil.getId(activity, "custom_rating_bar"));
            customBar.setOnRatingChangeListener(new AndRatingBar.OnRatingChangeListener() {
                @Override
                public void onRatingChanged(AndRatingBar andRatingBar, float rating, boolean fromUser) {
                    LeyoLogUtil.logI("rating num: " + rating);
                    if (ratingCallback != null) {
                        ratingCallback.onRatingResult(rating);
                    }

                    dialog.dismiss();
                    dialog = null;

                    // Ratings below 4 only close the dialog and report the value.
                    if (rating >= 4) {
                        requestGoogleReview(activity);
                    }
                }
            });
        }
    }

    /**
     * Two steps: requestReviewFlow obtains a ReviewInfo, which launchReviewFlow then uses to show
     * the review.
     */
    private void requestGoogleReview(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReviewManager manager = ReviewManagerFactory.create(activity);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(request_task -> {
                    if (request_task.isSuccessful()) {
                        // Got the request review info object, launch the Review Flow
                        ReviewInfo reviewInfo = request_task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                        // This listener runs whether or not the flow succeeded, so
                        // OnCompleteListener does not show that a review was left.
                        flow.addOnCompleteListener(flow_task -> {
                            LeyoLogUtil.logI("------->>>>>>>>review launchReviewFlow Complete...........isSuccessful: " + flow_task.isSuccessful());
                            LeyoLogUtil.logI("------->>>>>>>>review launchReviewFlow Complete...........isComplete: " + flow_task.isComplete());

                            if (googleReviewListener != null) {
                                googleReviewListener.OnCompleteListener();
                            }
                        });
                    } else {
                        // There was a problem, log the error
                        String msg = request_task.getException().getMessage();
                        // The exception message from the failed request is passed on to
                        // OnErrorListener.
                        LeyoLogUtil.logE("------->>>>>>>>review Exception...........msg: " + msg);
                        if (googleReviewListener != null) {
                            googleReviewListener.OnErrorListener(msg);
                        }
                    }
                });
            }
        });

    }
}
