/*
 * Robolectric test of post search. A hashtag link in a post and the search field of
 * StreamSearchActivity each load matching posts into its StreamFragment tagged "search". The
 * h1200dp qualifier gives a tall screen so the lists lay out more rows at once. results() waits
 * until the fragment's refresh spinner stops before the rows are read.
 */
package com.evrovan.nearbylive.views.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.InternalURLSpan;
import com.evrovan.nearbylive.views.fragments.StreamFragment;
import com.evrovan.nearbylive.views.fragments.StreamFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

@Config(qualifiers = "h1200dp")
public class StreamSearchActivityTest extends AppTestBase {

    private static StreamFragment results(StreamSearchActivity search) {
        StreamFragment list = (StreamFragment) search.getSupportFragmentManager().findFragmentByTag("search");
        waitFor("the results", () -> !list.getSwipeRefreshLayout().isRefreshing());
        return list;
    }

    @Test
    public void tappingAHashtagSearchesItAndTheFieldSearchesAKeyword() {
        String bob = newUser("Bob", 2, 30, 51.51, -0.12);
        StreamFragmentTest.postAs(bob, "Run in the #Dunepark today");
        StreamFragmentTest.postAs(bob, "Lunch at Quillsby's");
        signIn(newUser("Ann", 3, 30, 51.5, -0.12));
        StreamFragment now = StreamFragmentTest.page(StreamFragmentTest.openMain(), 0);
        now.getView().findViewById(R.id.search).performClick();
        // The search button on the main stream starts a search whose keyword is a single space.
        assertEquals(" ", nextStarted().getStringExtra(StreamSearchActivity.KEYWORD));

        TextView text = StreamFragmentTest.rows(now).get(1).findViewById(R.id.text);
        // Clicks every clickable span except InternalURLSpan ones; in this row that is the
        // #Dunepark hashtag link.
        for (ClickableSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class))
            if (!(span instanceof InternalURLSpan)) span.onClick(text);
        Intent intent = nextStarted();
        assertEquals("#Dunepark", intent.getStringExtra(StreamSearchActivity.KEYWORD));

        StreamSearchActivity search = Robolectric.buildActivity(StreamSearchActivity.class, intent).setup().get();
        StreamFragment list = results(search);
        assertEquals(List.of("Run in the #Dunepark today"), StreamFragmentTest.shown(list));
        // The search results page shows no fab.
        assertEquals(View.GONE, list.getView().findViewById(R.id.fab).getVisibility());

        EditText field = search.findViewById(R.id.search);
        assertEquals("#Dunepark", field.getText().toString());
        field.requestFocus();
        // The lowercase "quillsby" still finds "Quillsby's", and the new results replace the
        // hashtag results in the same fragment.
        field.setText("quillsby");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the new results", () -> StreamFragmentTest.shown(list).equals(List.of("Lunch at Quillsby's")));
    }
}
