/*
 * Edits the custom name of one bookmark. The boolean "new" extra says whether it is a new bookmark
 * or an existing one, and the Bookmark itself comes from the "bookmark" parcelable extra. onCreate
 * reads both extras and fills the name field. Saving, from the button or the keyboard's Done or
 * Enter, writes the name into the bookmark and hands it to RadarViewModel as an add or an update,
 * then finishes with RESULT_OK. Delete removes only an existing bookmark, and cancel finishes with
 * RESULT_CANCELED.
 */
package com.brivivio.radar;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class EditBookmarkActivity extends androidx.appcompat.app.AppCompatActivity {

    private Bookmark bookmark;
    private boolean isNewBookmark;

    /**
     * The field text is stored as it stands, so clearing the field saves an empty string as the
     * custom name.
     */
    private void saveBookmark() {
        EditText nameField = findViewById(R.id.name_field);
        bookmark.setCustomName(nameField.getText().toString());

        // ViewModelProvider(this) gives the RadarViewModel scoped to this activity, not the one
        // held by the screen that opened it.
        RadarViewModel viewModel = new androidx.lifecycle.ViewModelProvider(this).get(RadarViewModel.class);
        if (isNewBookmark) {
            viewModel.addBookmark(bookmark);
        } else {
            viewModel.updateBookmark(bookmark);
        }
        setResult(RESULT_OK);
        finish();
    }

    public void onClickCancelButton(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onClickDeleteButton(View view) {
        RadarViewModel viewModel = new androidx.lifecycle.ViewModelProvider(this).get(RadarViewModel.class);

        // A new bookmark was never stored, so delete only closes the screen, and it still reports
        // RESULT_OK.
        if (!isNewBookmark)
            viewModel.removeBookmarks(bookmark);
        setResult(RESULT_OK);
        finish();
    }

    public void onClickSaveButton(View view) {
        saveBookmark();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bookmark);

        Intent intent = getIntent();

        isNewBookmark = intent.getBooleanExtra("new", false);
        bookmark = intent.getParcelableExtra("bookmark");

        // Only an edit with no bookmark is rejected, since an update needs the existing record to
        // change.
        if (!isNewBookmark && bookmark == null) {
            timber.log.Timber.e("Unable to load bookmark to edit");
            Toast.makeText(this, getString(R.string.edit_bookmark_missing_bookmark_message), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Load the title to display based on if a user is editing a bookmark or creating a new one
        int titleRes = isNewBookmark ? R.string.new_bookmark_title : R.string.edit_bookmark_title;
        setTitle(titleRes);
        if (getSupportActionBar() != null)
            getSupportActionBar().setSubtitle(bookmark.getSubtitle());

        EditText nameField = findViewById(R.id.name_field);
        nameField.setHint(bookmark.getTitle());
        String customName = bookmark.getCustomName();
        // A null custom name leaves the field empty, so the bookmark's title shows as the hint.
        if (customName != null)
            nameField.append(customName);
        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Soft keyboards report IME_ACTION_DONE, often with a null event, so the Enter key
                // check needs the null guard; for example, Done with a null event saves, and an
                // unrelated action returns false.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    saveBookmark();
                    handled = true;
                }
                return handled;
            }
        });
        nameField.requestFocus();

        if (isNewBookmark) // hide the delete button when it's a new bookmark
            findViewById(R.id.delete_button).setVisibility(View.GONE);
    }
}
