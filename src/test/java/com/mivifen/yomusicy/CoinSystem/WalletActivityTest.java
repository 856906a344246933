/*
 * Robolectric tests of the wallet screen against an in-memory HTTP backend started for each test.
 * signIn seeds two users, points Variables.wallet_api at the backend and signs in as 1001, and
 * stopBackend shuts it down. Each test opens the activity and pumps the paused main looper with
 * waitFor until the Volley replies have been applied. It then checks views, toasts, started
 * intents and the backend's recorded state. The backend's settings are 100 coins to 10 rs and 50
 * coins per reference code, so 2500 coins show as a balance of 250.
 */
package com.mivifen.yomusicy.CoinSystem;

import static backend.WalletBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivifen.yomusicy.R;
import com.mivifen.yomusicy.SimpleClasses.Variables;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.WalletBackend;

@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own backend and no users,
     * gifts or requests carry over.
     */
    WalletBackend backend = new WalletBackend();

    @Before
    public void signIn() throws Exception {
        backend.addUser("1001", "Asha", 2500);
        backend.addUser("1002", "Ravi", 600);
        Variables.wallet_api = backend.start();
        Variables.user_id = "1001";
        Variables.user_name = "Asha";
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Balance and reference reward arrive in different replies, so waiting for only one of them
     * could check the screen before the other has landed.
     */
    WalletActivity open() throws InterruptedException {
        WalletActivity wallet = Robolectric.setupActivity(WalletActivity.class);
        waitFor(() -> wallet.ref_coins != null && text(wallet, R.id.tvBal).length() > 0);
        return wallet;
    }

    static String text(WalletActivity wallet, int id) {
        return ((TextView) wallet.findViewById(id)).getText().toString();
    }

    /**
     * Local refusals toast during the click itself; anything that reaches the server needs waitFor
     * before its result shows.
     */
    static void submitCode(WalletActivity wallet, String code) {
        wallet.edtRewardCode.setText(code);
        wallet.btnSubmitRewarCode.performClick();
    }

    /**
     * The withdrawal button opens a dialog, and the latest shown dialog is that one, so the amount
     * is typed into it and submitted there.
     */
    static void requestWithdrawal(WalletActivity wallet, String amount) {
        wallet.btnRequest.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtWithAmount)).setText(amount);
        dialog.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void opensWithTheUsersCodeAndFiguresFromTheServer() throws Exception {
        WalletActivity wallet = open();

        // The only dialog shown is the loader, and it must be dismissed once the replies are in.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1001", text(wallet, R.id.tvRefCode));
        assertEquals("2500", text(wallet, R.id.tvTotalCoins));
        assertEquals("100", text(wallet, R.id.tvCoinsFromServer));
        assertEquals("10", text(wallet, R.id.tvRs));
        // Balance is total coins times rs over coins: 2500 × 10 / 100 = 250.
        assertEquals("250", text(wallet, R.id.tvBal));
        assertEquals("50", wallet.ref_coins);
        // User 1001 has gifted no code yet, so check_id answers "new" and the code entry stays
        // visible.
        assertEquals(View.VISIBLE, wallet.rlCode.getVisibility());
    }

    @Test
    public void pullToRefreshReadsTheFiguresAgain() throws Exception {
        WalletActivity wallet = open();
        backend.totalCoins.put("1001", 3000);
        wallet.sl.setRefreshing(true);
        // The activity's refresh listener is held in SwipeRefreshLayout's private mListener field;
        // reflection reaches it so a refresh can be fired without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(wallet.sl)).onRefresh();
        // After raising 1001 to 3000 coins, the new balance is 3000 × 10 / 100 = 300.
        waitFor(() -> text(wallet, R.id.tvBal).equals("300"));

        assertEquals("3000", text(wallet, R.id.tvTotalCoins));
        assertFalse(wallet.sl.isRefreshing());
    }

    @Test
    public void aUserWithNoCoinsYetOpensWithoutABalance() throws Exception {
        // User 1003 is unknown to the backend, so get_total_coins answers an empty data array. The
        // test waits on the conversion figures instead, which are still filled in.
        Variables.user_id = "1003";
        WalletActivity wallet = Robolectric.setupActivity(WalletActivity.class);
        waitFor(() -> text(wallet, R.id.tvCoinsFromServer).length() > 0);

        assertEquals("", text(wallet, R.id.tvTotalCoins));
        assertEquals("", text(wallet, R.id.tvBal));
    }

    @Test
    public void sharesTheReferenceCode() throws Exception {
        WalletActivity wallet = open();
        wallet.btnShareReference.performClick();

        Intent chooser = shadowOf(wallet).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Reference Code : 1001"));
    }

    @Test
    public void refusesTheUsersOwnAnEmptyOrAnUnknownCode() throws Exception {
        WalletActivity wallet = open();
        // The user's own code and a blank code are refused on the screen without any request. The
        // unknown 4242 goes to match_id_users, which answers "no".
        submitCode(wallet, "1001");
        assertEquals("You can not enter your code.", ShadowToast.getTextOfLatestToast());
        submitCode(wallet, " ");
        assertEquals("Please enter valid code.", ShadowToast.getTextOfLatestToast());

        submitCode(wallet, "4242");
        waitFor(() -> "Please Enter Valid Code.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Please Enter Valid Code.", ShadowToast.getTextOfLatestToast());
        // A refused code leaves no gift record, no loader showing and 1001's coins untouched.
        assertTrue(backend.gifts.isEmpty());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
        assertEquals(2500, (int) backend.totalCoins.get("1001"));
    }

    @Test
    public void giftingAFriendsCodeCreditsBothOnceAndNotifiesTheFriend() throws Exception {
        WalletActivity wallet = open();
        submitCode(wallet, "1002");
        // Both sides gain refCoins: the friend 600 + 50 = 650 through add_coins, and the giver
        // 2500 + 50 = 2550 through add_coins_userid.
        waitFor(() -> backend.totalCoins.get("1001") == 2550 && !backend.pushes.isEmpty());

        assertEquals(650, (int) backend.totalCoins.get("1002"));
        assertEquals("Congratulations you earned 50 coins. ", ShadowToast.getTextOfLatestToast());
        JSONObject push = backend.pushes.get(0);
        assertEquals("Gift From Asha", push.getString("title"));
        assertEquals("1002", push.getString("receiverid"));
        assertEquals("1001", push.getString("senderid"));
        // On success the screen restarts itself, starting a new WalletActivity and finishing the
        // old one.
        assertEquals(WalletActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wallet.isFinishing());

        // On reopening, check_id answers "same" with 1002, so the code entry is hidden and the
        // message names the code already gifted.
        WalletActivity again = open();
        assertEquals(View.GONE, again.rlCode.getVisibility());
        assertTrue(text(again, R.id.tvMsg).contains("1002"));
        // The hidden button still runs its handler, but add_coins answers "0" because a gift is
        // recorded, so nothing is credited and no push is sent.
        submitCode(again, "1002");
        waitFor(() -> Collections.frequency(backend.served, "add_coins.php") == 2);
        // Gives any further request the screen might send time to reach the backend and be
        // answered before the totals are checked.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(2550, (int) backend.totalCoins.get("1001"));
        assertEquals(650, (int) backend.totalCoins.get("1002"));
        assertEquals(1, backend.pushes.size());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void withdrawalRequestIsCheckedThenStoredAsPending() throws Exception {
        WalletActivity wallet = open();
        // 300 exceeds the 250 balance, so check_req_amount answers "no" and nothing is stored.
        requestWithdrawal(wallet, "300");
        String refused = "Enter Amount greater then 50 and less then your reward amount.";
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests.isEmpty());

        // 200 lies above 50 and within 250, so it is accepted and stored with status "0", which
        // the report screen shows as Pending.
        requestWithdrawal(wallet, "200");
        waitFor(() -> wallet.isFinishing());
        assertEquals("Request done successfully to the admin.", ShadowToast.getTextOfLatestToast());
        String[] stored = backend.requests.get(0);
        assertEquals("1001 200 0 " + LocalDate.now(), String.join(" ", stored));
        assertEquals(WalletActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void gobackFinishesTheScreen() throws Exception {
        WalletActivity wallet = open();
        wallet.Goback.performClick();
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void unreachableServerShowsErrorAndDismissesTheLoader() throws Exception {
        // The backend is stopped before the screen opens, so every request fails; the error path
        // must toast "Error" and dismiss the loader.
        backend.stop();
        WalletActivity wallet = Robolectric.setupActivity(WalletActivity.class);
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());

        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(wallet, R.id.tvTotalCoins));
    }
}
