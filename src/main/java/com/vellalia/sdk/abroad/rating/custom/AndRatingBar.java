/*
 * A RatingBar that takes its star colours from RatingDialogManager and forwards rating changes
 * through its own listener interface. Each constructor calls init, which reads the colours once,
 * so a colour set on the manager after a bar is built does not reach that bar.
 * setOnRatingChangeListener wraps the listener in the platform RatingBar listener.
 */
package com.vellalia.sdk.abroad.rating.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

import ui.rating.RatingDialogManager;

/**
 * RatingBar tinted with the star colours of the current RatingParam, reporting changes to an
 * OnRatingChangeListener.
 */
public class AndRatingBar extends RatingBar {

    public interface OnRatingChangeListener {
        void onRatingChanged(AndRatingBar andRatingBar, float rating, boolean fromUser);
    }

    public AndRatingBar(Context context) {
        super(context);
        init();
    }

    public AndRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AndRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Filled stars use the selected colour; the secondary progress and the background both use the
     * unselected colour.
     */
    private void init() {
        setProgressTintList(RatingDialogManager.getInstance().getSelectedStarColor());
        setSecondaryProgressTintList(RatingDialogManager.getInstance().getUnselectedStarColor());
        setProgressBackgroundTintList(RatingDialogManager.getInstance().getUnselectedStarColor());
    }

    /**
     * A null listener clears the platform listener; otherwise the lambda passes this AndRatingBar
     * in place of the platform bar argument.
     */
    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        setOnRatingBarChangeListener(listener == null ? null
                : (bar, rating, fromUser) -> listener.onRatingChanged(this, rating, fromUser));
    }
}
