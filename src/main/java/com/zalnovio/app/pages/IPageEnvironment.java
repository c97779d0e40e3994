/*
 * An Action is made only through its Builder, which fills one Action and returns that same object
 * from build. Its package-private fields are read directly by the screen in this package.
 */
package com.zalnovio.app.pages;

import androidx.fragment.app.Fragment;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.AppSettings;

import java.util.Map;

/** What a page can ask of the screen that shows it: its actions, its Back handling, and opening another screen. */
public interface IPageEnvironment {

    interface BackListener {

        /**
         * Checked before handleBackPressed; false lets the screen handle Back as usual.
         */
        boolean hasBackAction();

        /**
         * Returns true when Back was handled; false lets the screen go back as usual.
         */
        boolean handleBackPressed();
    }

    interface ActionResponder {

        void onAction(Action invoker);
    }

    final class Action {

        /**
         * Passed to a menu item's setIcon, so it is a drawable resource id.
         */
        int mIcon;

        String mTitle;

        /**
         * Used as the menu item's order.
         */
        int mPriority;

        /**
         * The menu item's id and the screen's key for the action; a later action with the same id
         * replaces an earlier one.
         */
        int mId;

        ActionResponder mResponder;

        private Action() {
        }

        public static class Builder {

            private final Action mAction = new Action();

            public Builder setActionIcon(int icon) {
                mAction.mIcon = icon;
                return this;
            }

            /**
             * The title is translated right away, with no custom translation, so AppSettings must
             * already be registered.
             */
            public Builder setActionTitle(String translationKey, Map<String, String> replacements) {
                mAction.mTitle = Injector.getInstance().inject(AppSettings.class)
                        .translate(translationKey, null, replacements);
                return this;
            }

            public Builder setActionPriority(int priority) {
                mAction.mPriority = priority;
                return this;
            }

            public Builder setActionId(int id) {
                mAction.mId = id;
                return this;
            }

            public Builder setActionResponder(ActionResponder responder) {
                mAction.mResponder = responder;
                return this;
            }

            /**
             * Each call returns the same object, so setter calls after build change the built
             * action.
             */
            public Action build() {
                return mAction;
            }
        }
    }

    void addAction(Action action);

    void emptyActions();

    void openScreen(Fragment fragment);
}
