/*
 * The start: the host's part for the wallet screens, and no more. It starts the backend stand-in with
 * the users and requests of stubs/users.csv, stands in for sign-in with -Duser (by default the first
 * user), points the app at the stand-in, opens WalletActivity (Report with -Dscreen=report) under
 * Robolectric, waits for the replies and prints what the screen shows. Run: mvn test -Dtest=WalletStart
 */
package backend;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivifen.yomusicy.CoinSystem.WalletActivity;
import com.mivifen.yomusicy.R;
import com.mivifen.yomusicy.SimpleClasses.Variables;
import com.mivifen.yomusicy.jayesh.Report;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletStart {

    @Test
    public void start() throws Exception {
        WalletBackend backend = new WalletBackend();
        String first = null;
        for (String line : Files.readAllLines(Paths.get("stubs/users.csv"))) {
            String[] f = line.split(",");
            if (f[0].equals("user")) {
                backend.addUser(f[1], f[2], Integer.parseInt(f[3]));
                first = first == null ? f[1] : first;
            } else if (f[0].equals("request")) {
                backend.addRequest(f[1], f[2], f[3], f[4]);
            }
        }
        Variables.wallet_api = Variables.app_backend = backend.start();
        Variables.user_id = System.getProperty("user", first);
        Variables.user_name = backend.names.get(Variables.user_id);

        boolean report = "report".equals(System.getProperty("screen"));
        Class<? extends Activity> shown = report ? Report.class : WalletActivity.class;
        Activity screen = Robolectric.setupActivity(shown);
        WalletBackend.waitFor(() -> ShadowToast.getLatestToast() != null || (report
                ? ((RecyclerView) screen.findViewById(R.id.rec)).getAdapter() != null
                : ((TextView) screen.findViewById(R.id.tvBal)).length() > 0));
        View content = screen.findViewById(android.R.id.content);
        System.out.println("== " + screen.getClass().getSimpleName() + " of user " + Variables.user_id);
        print(content);
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("push notifications received: " + backend.pushes);
        backend.stop();
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println(id + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (view instanceof RecyclerView) {
                    System.out.println("row " + i + ":");
                }
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
