/*
 * Options for the rating view, made through Builder: title, description, star colour as an Android
 * colour int, and whether to go straight to the Google Play review. The constructor copies them
 * into public fields once, and a built instance keeps no link to its builder.
 */
package com.vellalia.sdk.abroad.rating;

public class RatingParam {
    public String title;
    public String description;
    public int starColor;
    public boolean directGoogleReview;

    /**
     * Private, so instances come only from Builder.build.
     */
    private RatingParam(Builder builder){
        this.title = builder.title;
        this.description = builder.description;
        this.starColor = builder.starColor;
        this.directGoogleReview = builder.directGoogleReview;
    }

    /**
     * Defaults are empty strings, an amber star colour and the custom dialog (directGoogleReview
     * false).
     */
    public static class Builder{
        private String title = "";
        private String description = "";
        /**
         * An Android ARGB colour int, used as the selected star colour unless setStarColor
         * replaces it.
         */
        private int starColor = 0xFFFFC107;
        private boolean directGoogleReview = false;
        public Builder setTitle(String title){
            this.title = title;
            return this;
        }
        public Builder setDescription(String description){
            this.description = description;
            return this;
        }
        public Builder setStarColor(int starColor){
            this.starColor = starColor;
            return this;
        }
        /**
         * True asks for the Google Play review flow in place of the custom star dialog.
         */
        public Builder setDirectGoogleReview(boolean directGoogleReview){
            this.directGoogleReview = directGoogleReview;
            return this;
        }
        /**
         * Each call makes a new RatingParam from the builder's current values, so one builder can
         * make several.
         */
        public RatingParam build(){
            return new RatingParam(this);
        }
    }
}
