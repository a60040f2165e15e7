/*
 * Checks where HomeAct forwards each kind of launch intent, and that PandoraEntryAct shows the
 * update dialog with the test server's remark.
 */
package com.selveto.yicai;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import io.dcloud.WebAppActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeAct, the entry of another version, and its update check in PandoraEntryAct. */
public class HomeActTest extends StubTest {

    /**
     * Builds HomeAct, runs 20 ms of tasks, and returns the activity it started before finishing.
     */
    private Intent route(Intent intent) {
        HomeAct act = Robolectric.buildActivity(HomeAct.class, intent).setup().get();
        idleFor(20);
        assertTrue(act.isFinishing());
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void routes() {
        // A plain intent goes to PandoraEntryAct with HomeAct in short_cut_class_name. The
        // stream-app flag goes to WebAppActivity, and __start_from_to_class__ names the target
        // itself.
        Intent plain = route(new Intent());
        assertEquals(PandoraEntryAct.class.getName(), plain.getComponent().getClassName());
        assertEquals(HomeAct.class.getName(), plain.getStringExtra("short_cut_class_name"));
        Intent stream = route(new Intent().putExtra("is_stream_app", true));
        assertEquals(WebAppActivity.class.getName(), stream.getComponent().getClassName());
        Intent target = route(new Intent().putExtra("__start_from_to_class__", H5Act.class.getName()));
        assertEquals(H5Act.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void pandoraEntryShowsUpdateDialog() {
        PandoraEntryAct act = Robolectric.setupActivity(PandoraEntryAct.class);
        // The update check answers asynchronously, so the test waits for a showing dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text is the server's remark, and its positive view opens the address through
        // ACTION_VIEW.
        assertEquals(server.appRemark, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positiveTextView1).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(act).getNextStartedActivity().getAction());
    }
}
