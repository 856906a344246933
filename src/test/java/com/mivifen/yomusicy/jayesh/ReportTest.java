/*
 * Robolectric tests of the withdrawal report screen against the in-memory backend. signIn seeds
 * three requests, two of them from user 1001, and signs in as 1001. The list shows a header row at
 * position 0 followed by the user's requests in server order. Status "1" is shown as Completed and
 * "0" as Pending, and the header has a colorPrimary background with white text.
 */
package com.mivifen.yomusicy.jayesh;

import static backend.WalletBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivifen.yomusicy.R;
import com.mivifen.yomusicy.SimpleClasses.Variables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.WalletBackend;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    WalletBackend backend = new WalletBackend();

    @Before
    public void signIn() throws Exception {
        backend.addRequest("1001", "100", "1", "2026-11-02");
        backend.addRequest("1002", "70", "0", "2026-12-03");
        backend.addRequest("1001", "60", "0", "2026-12-01");
        Variables.app_backend = backend.start();
        Variables.user_id = "1001";
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * findViewHolderForAdapterPosition gives null for rows that are not laid out, so this only
     * works for rows on screen.
     */
    static String row(RecyclerView rec, int position) {
        View row = rec.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.tv_req_amt)).getText() + " | "
                + ((TextView) row.findViewById(R.id.tv_status)).getText() + " | "
                + ((TextView) row.findViewById(R.id.tv_req_date)).getText();
    }

    @Test
    public void listsTheUsersRequestsUnderAHeader() throws Exception {
        Report report = Robolectric.setupActivity(Report.class);
        waitFor(() -> report.rv.getAdapter() != null);

        // Three items means the header plus 1001's two requests; the backend leaves out the
        // request from 1002.
        assertEquals(3, report.rv.getAdapter().getItemCount());
        assertEquals("Requested Amount | Status | Date", row(report.rv, 0));
        assertEquals("100 | Completed | 2026-11-02", row(report.rv, 1));
        assertEquals("60 | Pending | 2026-12-01", row(report.rv, 2));
        View header = report.rv.findViewHolderForAdapterPosition(0).itemView;
        int primary = report.getResources().getColor(R.color.colorPrimary);
        assertEquals(primary, ((ColorDrawable) header.getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) header.findViewById(R.id.tv_status)).getCurrentTextColor());

        report.Goback.performClick();
        assertTrue(report.isFinishing());
    }

    @Test
    public void rowsScrolledIntoTheHeadersViewLoseItsColours() throws Exception {
        // Forty more rows, with amounts "50" to "539", make the list taller than the screen.
        // Scrolling then recycles the header's view holder into ordinary rows.
        for (int i = 0; i < 40; i++) {
            backend.addRequest("1001", "5" + i, "0", "2026-12-10");
        }
        Report report = Robolectric.setupActivity(Report.class);
        waitFor(() -> report.rv.getAdapter() != null);
        report.rv.scrollBy(0, 5000);
        // The always-true condition just idles the main looper once, so the layout after the
        // scroll completes.
        waitFor(() -> true);

        assertNull(report.rv.findViewHolderForAdapterPosition(0));
        // Every visible row must have lost the header's colouring, including any row built from
        // the recycled header view.
        for (int i = 0; i < report.rv.getChildCount(); i++) {
            View row = report.rv.getChildAt(i);
            assertNull(row.getBackground());
            assertNotEquals(Color.WHITE, ((TextView) row.findViewById(R.id.tv_status)).getCurrentTextColor());
        }
    }

    @Test
    public void unreachableServerShowsErrorAndNoList() throws Exception {
        // With the backend stopped, the report request fails, so an "Error" toast shows and no
        // adapter is ever set.
        backend.stop();
        Report report = Robolectric.setupActivity(Report.class);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertNull(report.rv.getAdapter());
    }
}
