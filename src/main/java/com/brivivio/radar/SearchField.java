package com.brivivio.radar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * Route search field in which R and N act as mutually exclusive filter letters.
 */
public class SearchField extends androidx.appcompat.widget.AppCompatEditText {

    public SearchField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Removes the first occurrence of a single-character pattern in a line of text.
     * @param pattern The character to be removed.
     * @param text The string of text to look in.
     *
     * @return text with pattern removed.
     **/
    static String removeFromText(String pattern, String text) {
        // Only the first character of the match is cut, so pattern should be one character. For
        // example, removeFromText("R", "R99R") gives "99R".
        int index = text.indexOf(pattern);
        if (index == -1)
            return text;

        String before, after;
        // A match at the last index leaves nothing after it.
        after  = index < text.length() - 1 ? text.substring(index + 1) : "";
        before = text.substring(0, index);

        return before + after;
    }

    /** Turns a substring on when it is off in a line of text. Turns off when on.
     * @param pattern The string of characters to be toggled.
     * @param text The string of text to look in.
     *
     * @return text with pattern on or off.
     **/
    static String toggleInText(String pattern, String text) {
        // For empty text, the pattern alone becomes the whole text.
        if (text.length() == 0)
            return pattern;

        if (text.contains(pattern))
            return removeFromText(pattern, text);

        // Adds in front: toggleInText("N", "99") gives "N99", and toggling again gives "99".
        return pattern + text;
    }

    void removeLetter(String pattern) {
        String modified = removeFromText(pattern, getText() != null ? getText().toString() : "");
        setText(modified);
        // setText moves the cursor to the start, so it is moved back to the end.
        setSelection(getText().length());
    }

    void toggleLetter(String pattern) {
        String modified = toggleInText(pattern, getText() != null ? getText().toString() : "");
        setText(modified);
        setSelection(getText().length());
    }

    void filterRapid() {
        // Drops R first so R and N are not both set, then toggles N.
        removeLetter("R");
        toggleLetter("N");
    }

    void filterNonRapid() {
        removeLetter("N");
        toggleLetter("R");
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // When unfocused, the field is drawn at 65% opacity.
        setAlpha(focused ? 1f : 0.65f);
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * Removes focus from the search field when the user presses the Back button.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            clearFocus(); // removes focus from the search field
        }
        // The event still goes to super, so Back keeps its usual effect.
        return super.onKeyPreIme(keyCode, event);
    }
}
