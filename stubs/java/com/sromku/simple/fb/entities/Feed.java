/*
 * Stand-in for SimpleFacebook (not served): a post for the user's feed.
 */
package com.sromku.simple.fb.entities;

import java.util.LinkedHashMap;
import java.util.Map;

public class Feed {

    private final Map<String, String> fields;

    private Feed(Map<String, String> fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return fields.toString();
    }

    public static class Builder {
        private final Map<String, String> fields = new LinkedHashMap<>();

        public Builder setName(String name) {
            fields.put("name", name);
            return this;
        }

        public Builder setCaption(String caption) {
            fields.put("caption", caption);
            return this;
        }

        public Builder setDescription(String description) {
            fields.put("description", description);
            return this;
        }

        public Builder setPicture(String picture) {
            fields.put("picture", picture);
            return this;
        }

        public Builder setLink(String link) {
            fields.put("link", link);
            return this;
        }

        public Feed build() {
            return new Feed(fields);
        }
    }
}
