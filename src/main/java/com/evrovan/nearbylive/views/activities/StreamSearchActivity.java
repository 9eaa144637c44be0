/*
 * Hosts a stream search screen: a search field in the toolbar and one StreamFragment built from
 * the keyword extra. Typed text reaches the fragment only when the field loses focus, and both the
 * IME search action and a trailing newline clear focus to trigger that. The keyword is written to
 * the saved state bundle, and a restore rebuilds the fragment from it.
 */
package com.evrovan.nearbylive.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.fragments.StreamFragment;

@SuppressWarnings({"WeakerAccess", "Convert2Lambda", "unused"})
public class StreamSearchActivity extends BaseActivity implements IHasToolbar
{
    // Intent extra key read in onCreate; its value is also the literal key used for saved state
    // below.
    public static final String KEYWORD = "keyword";
    private String keyword;
    private EditText search;
    private StreamFragment fragment = null;
    private AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_stream);
        setSupportActionBar(findViewById(R.id.toolbar));

        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        search = findViewById(R.id.search);

        // Losing focus is the commit point. The fragment's hashtag is replaced only when the text
        // differs, so leaving the field without edits does not reset the search.
        search.setOnFocusChangeListener((v, hasFocus) ->
        {
            if( !hasFocus )
                if( fragment != null && !fragment.getHashtag().equals(search.getText().toString()) )
                    fragment.setHashtag(search.getText().toString());
        });

        search.setOnEditorActionListener((v, actionId, event) ->
        {
            // Returning true consumes the action. Clearing focus fires the focus listener above,
            // which pushes the text to the fragment.
            if( actionId == EditorInfo.IME_ACTION_SEARCH )
            {
                search.clearFocus();
                return true;
            }
            return false;
        });

        search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if( s.length() > 0 )
                {
                    // A newline typed at the end of the text is treated like the search action and
                    // commits through the focus listener.
                    if( s.charAt(s.length() - 1) == '\n' )
                    {
                        search.clearFocus();
                    }
                }
            }
        });

        // Get info (if any).
        Intent intent = getIntent();

        keyword = intent.getStringExtra(KEYWORD);

        // A keyword of zero or one character leaves the field empty and requests the soft keyboard
        // instead. The fragment still gets the keyword as given: "a" goes to the fragment while
        // the field stays blank.
        if( keyword.length() > 1 )
        {
            search.setText(keyword);
        }
        else
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            if( imm != null )
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }

        fragment = StreamFragment.newInstance(keyword);

        getSupportFragmentManager().beginTransaction()
          .replace(R.id.container, fragment, "search")
          .addToBackStack(null)
          .commit();
    }

    // Sets only the field text. The fragment sees the change later, when the field loses focus.
    public void updateSearch(String hashtag)
    {
        EditText search = findViewById(R.id.search);

        search.setText(hashtag);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Runs after onCreate, so the fragment created there is replaced by one built from the
        // saved keyword.
        keyword = savedInstanceState.getString("keyword");

        fragment = StreamFragment.newInstance(keyword);

        getSupportFragmentManager().beginTransaction()
          .replace(R.id.container, fragment, "search")
          .addToBackStack(null)
          .commit();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putString("keyword", keyword);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed()
    {
        // The superclass pops the fragment's back stack entry, and finish then closes the activity
        // in the same press.
        super.onBackPressed();
        this.finish();
    }

    @Override
    public Toolbar getToolbar()
    {
        return findViewById(R.id.toolbar);
    }

    @Override
    public AppBarLayout getAppBarLayout()
    {
        // Looked up once and cached for later calls.
        if( appBarLayout == null )
            appBarLayout = findViewById(R.id.appBarLayout);

        return appBarLayout;
    }
}
