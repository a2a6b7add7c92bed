// Stand-in for the AdMob SDK's AdRequest and its Builder, with the keywords and content URL that the targeting info sets.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    private final List<String> keywords;
    private final String contentUrl;

    private AdRequest(Builder builder) {
        keywords = new ArrayList<>(builder.keywords);
        contentUrl = builder.contentUrl;
    }

    public static class Builder {
        private final List<String> keywords = new ArrayList<>();
        private String contentUrl;

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder setContentUrl(String url) {
            contentUrl = url;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
