package com.alriza.betx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTestBase {

    @Test
    public void typedTextWithSearchActionListsMatchesAndAResultOpensTheCourse() throws Exception {
        SearchActivitys search = Robolectric.buildActivity(SearchActivitys.class).setup().get();
        EditText box = search.findViewById(R.id.edt_search);
        box.setText("tennis");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView results = search.findViewById(R.id.cat_list_detail);
        waitUntil(() -> results.getAdapter() != null);
        assertEquals(2, results.getAdapter().getCount());
        shadowOf(results).performItemClick(1);
        Intent course = nextStarted();
        assertEquals(CourseDtls.class.getName(), course.getComponent().getClassName());
        assertEquals("6", course.getStringExtra("courseId"));
    }

    @Test
    public void emptyTextSendsNothingAndNoMatchShowsTheServiceMessage() throws Exception {
        SearchActivitys search = Robolectric.buildActivity(SearchActivitys.class).setup().get();
        EditText box = search.findViewById(R.id.edt_search);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        box.setText("cricket");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> "No course matches cricket".equals(lastToast()));
        assertNull(((ListView) search.findViewById(R.id.cat_list_detail)).getAdapter());
    }
}
