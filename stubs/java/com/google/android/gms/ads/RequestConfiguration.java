/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.RequestConfiguration (19.x):
 * an immutable set of the audience tags and content rating, copied through toBuilder().
 */
package com.google.android.gms.ads;

/**
 * Unlike the SDK's class, this one has no getters and no test device ids.
 */
public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;
    public static final String MAX_AD_CONTENT_RATING_G = "G";

    private final int childDirected;
    private final int underAgeOfConsent;
    private final String maxAdContentRating;

    private RequestConfiguration(Builder builder) {
        childDirected = builder.childDirected;
        underAgeOfConsent = builder.underAgeOfConsent;
        maxAdContentRating = builder.maxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder().setTagForChildDirectedTreatment(childDirected)
                .setTagForUnderAgeOfConsent(underAgeOfConsent).setMaxAdContentRating(maxAdContentRating);
    }

    @Override
    public String toString() {
        return "childDirected=" + childDirected + ", underAgeOfConsent=" + underAgeOfConsent
                + ", maxAdContentRating=" + maxAdContentRating;
    }

    public static class Builder {
        // -1 and "" mean "unspecified", as in the real SDK
        private int childDirected = -1;
        private int underAgeOfConsent = -1;
        private String maxAdContentRating = "";

        /**
         * Any int is kept here, whereas the SDK ignores values other than -1, 0 and 1.
         */
        public Builder setTagForChildDirectedTreatment(int tag) {
            childDirected = tag;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            underAgeOfConsent = tag;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
