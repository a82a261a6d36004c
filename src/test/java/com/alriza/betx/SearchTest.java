/*
 * Tests SearchActivitys through its search box. Typing text and firing the search editor action
 * fills the result list, and clicking a row starts CourseDtls with that course's id. A failed call
 * keeps the results already shown and toasts complain_error. An empty box starts nothing, and a
 * search with no match shows the service's own message.
 */
package com.alriza.betx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTestBase {

    @Test
    public void typedTextWithSearchActionListsMatchesAResultOpensTheCourseAndNoAnswerIsReported() throws Exception {
        final SearchActivitys search = Robolectric.buildActivity(SearchActivitys.class).setup().get();
        EditText box = search.findViewById(R.id.edt_search);
        box.setText("tennis");
        // IME_ACTION_SEARCH is the action the keyboard's search key fires.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView results = search.findViewById(R.id.cat_list_detail);
        waitUntil(() -> results.getAdapter() != null);
        assertEquals(2, results.getAdapter().getCount());
        // Position 1 is the second match, whose course id is expected to reach CourseDtls as the
        // string extra courseId.
        shadowOf(results).performItemClick(1);
        Intent course = nextStarted();
        assertEquals(CourseDtls.class.getName(), course.getComponent().getClassName());
        assertEquals("6", course.getStringExtra("courseId"));

        // The adapter is kept so the test can show that a failed search neither replaces nor
        // clears the shown results.
        final ListAdapter shown = results.getAdapter();
        service.stop();
        box.setText("swimming");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> search.getString(R.string.complain_error).equals(lastToast()));
        assertSame(shown, results.getAdapter());
    }

    @Test
    public void emptyTextSendsNothingAndNoMatchShowsTheServiceMessage() throws Exception {
        SearchActivitys search = Robolectric.buildActivity(SearchActivitys.class).setup().get();
        EditText box = search.findViewById(R.id.edt_search);
        // After the main looper idles no dialog exists, so an empty box opens no loading dialog.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        box.setText("cricket");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The toast carries the service's message for the text, and the list is left with no
        // adapter.
        waitUntil(() -> "No course matches cricket".equals(lastToast()));
        assertNull(((ListView) search.findViewById(R.id.cat_list_detail)).getAdapter());
    }
}
