/*
 * Each helper first calls latest(), which lets the main thread run 300 ms so a dialog opened by
 * the previous tap has time to show, then takes Robolectric's most recent dialog and fails if it
 * is gone or dismissed. The helpers search that dialog's view tree depth-first, by exact text
 * (ignoring case) or by class. After a tap they let 300 ms pass again, so the app's reaction has
 * run before the test checks anything.
 */
package com.branelix.musicplayer.device;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/**
 * Works the dialogs that the app opens (options sheets, material dialogs) as a user does: by the
 * words on their items and buttons.
 */
public final class Dialogs {

    private Dialogs() {
    }

    public static Dialog latest() {
        Screens.pass(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog is showing");
        }
        return dialog;
    }

    /** Taps the list item that shows the text. */
    public static void pick(String text) {
        // Searches only the first AdapterView in the dialog and clicks the first item whose own
        // view holds the text; performItemClick passes the listener the same view, position and id
        // that a real tap would.
        AdapterView<?> list = find(latest().getWindow().getDecorView(), AdapterView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convert view makes the adapter build a fresh view for each position; that
            // view is used only to read its text and to hand to the click listener.
            View item = list.getAdapter().getView(i, null, list);
            if (find(item, text) != null) {
                list.performItemClick(item, i, list.getAdapter().getItemId(i));
                Screens.pass(300);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Taps the button (or any view) that shows the text. */
    public static void click(String text) {
        // The first matching view in tree order wins, so a title whose text equals the button's
        // would be clicked instead of the button.
        View view = find(latest().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no button " + text);
        }
        view.performClick();
        Screens.pass(300);
    }

    /** Types the text into the dialog's text field. */
    public static void type(String text) {
        // The text is set directly, not typed key by key, and only the first EditText in the tree
        // receives it.
        find(latest().getWindow().getDecorView(), EditText.class).setText(text);
    }

    /**
     * A parent is checked before its children, and only the whole text counts: "yes" matches "YES"
     * but not "Yes, remove".
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The root itself counts as a match, and null means no view of that type is found anywhere
     * under it.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
