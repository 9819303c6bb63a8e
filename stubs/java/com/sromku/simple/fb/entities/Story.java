/*
 * Stand-in for SimpleFacebook (not served): an open graph story, an action on an object.
 */
package com.sromku.simple.fb.entities;

public class Story {

    private final StoryObject object;
    private final StoryAction action;

    private Story(StoryObject object, StoryAction action) {
        this.object = object;
        this.action = action;
    }

    @Override
    public String toString() {
        return action.action + " " + object.noun + " " + object.url;
    }

    public static class Builder {
        private StoryObject object;
        private StoryAction action;

        public Builder setObject(StoryObject object) {
            this.object = object;
            return this;
        }

        public Builder setAction(StoryAction action) {
            this.action = action;
            return this;
        }

        public Story build() {
            return new Story(object, action);
        }
    }

    public static class StoryObject {
        private final String url;
        private final String noun;

        private StoryObject(String url, String noun) {
            this.url = url;
            this.noun = noun;
        }

        public static class Builder {
            private String url;
            private String noun;

            public Builder setUrl(String url) {
                this.url = url;
                return this;
            }

            public Builder setNoun(String noun) {
                this.noun = noun;
                return this;
            }

            public StoryObject build() {
                return new StoryObject(url, noun);
            }
        }
    }

    public static class StoryAction {
        private final String action;

        private StoryAction(String action) {
            this.action = action;
        }

        public static class Builder {
            private String action;

            public Builder setAction(String action) {
                this.action = action;
                return this;
            }

            public StoryAction build() {
                return new StoryAction(action);
            }
        }
    }
}
