/*
 * Runs a coin wallet screen backed by a remote server through HTTP POST requests. On open it asks
 * whether the user already redeemed a reference code, then chains a total-coins fetch into a rate
 * fetch that fills the coin, rate and cash-balance views. Separately, it loads the coin amount
 * given per referral. Entering another user's code runs a chain that validates the code, credits
 * coins, posts a credit for the current user, pushes a notification and restarts the screen. A
 * withdrawal amount is first checked by the server and only then recorded. Every call is
 * asynchronous, so shared fields such as ref_coins and reqAmt are set by one response and read by
 * later requests.
 */
package com.mivifen.yomusicy.CoinSystem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mivifen.yomusicy.R;
import com.mivifen.yomusicy.SimpleClasses.ApiRequest;
import com.mivifen.yomusicy.SimpleClasses.Functions;
import com.mivifen.yomusicy.SimpleClasses.Variables;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each network method builds its own request queue from this activity and reports transport
 * failures with a short "Error" toast. The swipe spinner is turned off only along the getData,
 * getCoinsAndRs and getRefCoins paths.
 */
public class WalletActivity extends AppCompatActivity {

    /**
     * Holds the last total_coins string from the server; the same text is written into totalCoins,
     * which is what the balance calculation reads.
     */
    String sTotalCoins;
    String sRewardCode;
    String rs;
    /**
     * Holds the withdrawal amount typed into the dialog. reqAmount() reads it from here later,
     * after checkReqAmount's response, instead of taking it as a parameter.
     */
    String reqAmt;
    /**
     * This panel holds the code entry and is hidden once check_id reports "same".
     */
    LinearLayout rlCode;
    String name;
    /**
     * Stays null until the getRefCoins response arrives. addCoins, addcoinstouserid and their
     * toast and push texts all read it at the moment they run.
     */
    String ref_coins;

    TextView tvMsg,totalCoins, tvCoinsFromServer, tvRefCode, tvRs;

    ImageButton Goback;
    Button btnShareReference, btnSubmitRewarCode, btnRequest;
    EditText edtRewardCode;
    SwipeRefreshLayout sl;

    /**
     * mId keeps the last "msg" answer from match_id_users; salreadyId keeps the "val" from
     * check_id that is shown in the already-gifted message.
     */
    String mId,salreadyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        totalCoins = findViewById(R.id.tvTotalCoins);
        tvCoinsFromServer = findViewById(R.id.tvCoinsFromServer);
        tvRefCode = findViewById(R.id.tvRefCode);
        tvRs = findViewById(R.id.tvRs);
        tvMsg = findViewById(R.id.tvMsg);

        Goback = findViewById(R.id.Goback);
        rlCode = findViewById(R.id.rlCode);

        edtRewardCode = findViewById(R.id.edtRewardCode);

        btnShareReference = findViewById(R.id.btnShareRef);
        btnSubmitRewarCode = findViewById(R.id.btnSubmitCode);
        btnRequest = findViewById(R.id.btnRequest);


        // The user's own id is shown as the reference code that others type in. The share text and
        // the self-code check use the same value.
        tvRefCode.setText(Variables.user_id);
        name= Variables.user_name;

        sl=findViewById(R.id.sl);
        // A swipe re-runs getData, which chains into getCoinsAndRs; the spinner stops when that
        // second request finishes or fails.
        sl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        // On a parsed answer checkId calls getData, so this one call also loads the balances.
        // getRefCoins is queued alongside it, and the two responses may arrive in either order.
        checkId();
        getRefCoins();

        Goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnShareReference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends plain text with the user's id appended as the reference code, letting the
                // user pick the target app from a chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                String ref_code= Variables.user_id;
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "Download Yo Musicy App from link and add reference code to get reward in wallet option.\n" + "\n" + "\n" + "https://play.google.com/store/apps/details?id=com.mivifen.yomusicy\n\nReference Code : "+ref_code);
                startActivity(Intent.createChooser(share, "Share Using..."));
            }
        });

        btnSubmitRewarCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means stray spaces neither hide a match with the user's own id nor turn
                // a blank entry into a non-empty code.
                sRewardCode = edtRewardCode.getText().toString().trim();

                // The own-code check comes before the empty check. Both are decided locally, so no
                // request is sent in either case.
                if (sRewardCode.equals(Variables.user_id)) {
                    Toast.makeText(WalletActivity.this, "You can not enter your code.", Toast.LENGTH_SHORT).show();
                } else if (sRewardCode.equals("")) {
                    Toast.makeText(WalletActivity.this, "Please enter valid code.", Toast.LENGTH_SHORT).show();
                } else {
                    // Both requests are queued at once and neither waits for the other. checkId
                    // re-reads the gifted state and balances, while matchId starts the credit
                    // chain.
                    matchId(sRewardCode);
                    checkId();
                }
            }
        });

        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, so the amount field starts empty each time.
                final Dialog dialog = new Dialog(WalletActivity.this);
                dialog.setContentView(R.layout.reward_dialog);
                dialog.setTitle("Title");

                Button btnSubmit = dialog.findViewById(R.id.btnSubmit);
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText edtWithAmount = dialog.findViewById(R.id.edtWithAmount);
                        // The amount is sent as typed. The only check on it is the server's yes/no
                        // answer in checkReqAmount.
                        reqAmt = edtWithAmount.getText().toString();

                        dialog.dismiss();

                        checkReqAmount(reqAmt);
                    }
                });

                dialog.show();
            }
        });

    }

    /**
     * Posts the given user id with ref_coins. The response body is ignored; success and failure
     * both only close the loader. Its only caller is addCoins, after an "ans" of "1".
     */
    private void addcoinstouserid(final String user_id) {
        Functions.Show_loader(WalletActivity.this, true, true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Variables.wallet_api + "coin_system/add_coins_userid.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Functions.cancel_loader();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(WalletActivity.this, "Error", Toast.LENGTH_SHORT).show();
                Functions.cancel_loader();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("coins", ref_coins);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(WalletActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the amount with the current user's id as fb_id. A "msg" of "yes" goes on to reqAmount,
     * and "no" shows the range hint. Any other value does nothing, and a body that is not JSON is
     * only logged.
     */
    private void checkReqAmount(final String req_amount) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Variables.wallet_api + "coin_system/check_req_amount.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String msg;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    msg = jsonObject.getString("msg").trim();
                    if (msg.equals("yes")) {
                        reqAmount();
                    } else if (msg.equals("no")) {
                        // The limits named in this text come from the server's decision; no bound
                        // is checked on the device.
                        Toast.makeText(WalletActivity.this, "Enter Amount greater then 50 and less then your reward amount.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(WalletActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("reqAmount", req_amount);
                params.put("fb_id", Variables.user_id);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(WalletActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Builds the JSON body with a fixed action_type of "wallet" and hands it to
     * ApiRequest.Call_Api with no callback. It is static, so it needs only an activity. A failed
     * put is logged and the partly filled object is still sent.
     */
    public static void SendPushNotification(final Activity activity, String title, String message, String pic,
                                            String receiveDeviceId, String receiverId, String senderId) {
        JSONObject post_dict = new JSONObject();
        try {
            post_dict.put("title", title);
            post_dict.put("message", message);
            post_dict.put("icon", pic);
            post_dict.put("senderid", senderId);
            post_dict.put("receiverid", receiverId);
            post_dict.put("action_type", "wallet");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Variables.wallet_api + "API/index.php?p=sendPushNotification";
        ApiRequest.Call_Api(activity, url, post_dict, null);
    }

    /**
     * Posts the stored reqAmt with status "0" for the current user. Any successful HTTP response
     * is treated as done without reading the body. It then starts a fresh WalletActivity and
     * finishes this one, so every view reloads through onCreate.
     */
    private void reqAmount() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Variables.wallet_api + "coin_system/insert_withrawal_details.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(WalletActivity.this, "Request done successfully to the admin.", Toast.LENGTH_SHORT).show();
                Intent in = new Intent(WalletActivity.this, WalletActivity.class);
                startActivity(in);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(WalletActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("fb_id", Variables.user_id);
                params.put("status", "0");
                params.put("req_amount", reqAmt);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(WalletActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Asks the server whether the entered code belongs to a user. On "yes" it passes the same code
     * to addCoins. The method returns right after queuing, before this request's answer has set
     * mId.
     */
    private String matchId(final String codes) {
        Functions.Show_loader(WalletActivity.this, true, true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Variables.wallet_api + "coin_system/match_id_users.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String msg;
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    msg = jsonObject.getString("msg").trim();
                    mId = msg;

                    if (msg.equals("yes")) {
                        addCoins(codes);
                    } else if (msg.equals("no")) {
                        Toast.makeText(WalletActivity.this, "Please Enter Valid Code.", Toast.LENGTH_SHORT).show();
                    }
                    // The loader is closed for "yes", "no" and any other answer alike. With "yes",
                    // addCoins runs without the loader.
                    Functions.cancel_loader();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(WalletActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    Functions.cancel_loader();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(WalletActivity.this, "Error", Toast.LENGTH_SHORT).show();
                Functions.cancel_loader();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", codes);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(WalletActivity.this);
        requestQueue.add(stringRequest);
        return mId;
    }

    /**
     * Posts the current user, ref_coins and the entered code as id_add. An "ans" of "1" triggers
     * the credit for the current user, the toast, the push and a restart. "0" or any other value
     * leaves the screen unchanged, and a parse error is only logged.
     */
    private void addCoins(final String codes) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Variables.wallet_api + "coin_system/add_coins.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String msg;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    msg = jsonObject.getString("ans").trim();

                    if (msg.equals("0")) {

                    } else if (msg.equals("1")) {
                        // The credit request and the push are queued before this activity
                        // finishes, and the toast is shown at the same moment. All three therefore
                        // use the ref_coins value held right now.
                        addcoinstouserid(Variables.user_id);
                        Toast.makeText(WalletActivity.this, "Congratulations you earned " + ref_coins + " coins. ", Toast.LENGTH_SHORT).show();

//====push notification===
                        SendPushNotification(WalletActivity.this,"Gift From "+name,"Congratulations You earned"
                                + " " + ref_coins + "  Coins.","u_pic","",codes, Variables.user_id);

                        // Restarting through a new instance repeats checkId. If the server now
                        // reports "same", the code panel is hidden in that new instance.
                        Intent in = new Intent(WalletActivity.this, WalletActivity.class);
                        startActivity(in);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(WalletActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Variables.user_id);
                params.put("add_coins", ref_coins);
                params.put("id_add", codes);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(WalletActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the current user's id. "same" hides the code panel and shows the message built from
     * "val"; any other msg leaves the panel visible. getData runs after every parsed answer. A
     * JSON error skips getData, so the balances are not loaded on that path.
     */
    private void checkId() {
        Functions.Show_loader(WalletActivity.this, true, true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Variables.wallet_api + "coin_system/check_id.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("msg");
                    salreadyId=jsonObject.getString("val");

                    if (msg.equals("same")) {
                        rlCode.setVisibility(View.GONE);
                        // salreadyId is joined to "this" with no space, so the text reads exactly
                        // as the server's "val" is appended.
                        tvMsg.setText("You already gifted coins to this"+salreadyId+" Code.");
                    }
                    getData();
                    Functions.cancel_loader();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(WalletActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    Functions.cancel_loader();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(WalletActivity.this, "Error", Toast.LENGTH_SHORT).show();
                Functions.cancel_loader();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Variables.user_id);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(WalletActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the user's coin rows. Each row overwrites sTotalCoins and the view, so the last row
     * wins. An empty array leaves the previous text in place but still moves on to getCoinsAndRs.
     */
    private void getData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Variables.wallet_api + "coin_system/get_total_coins.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        sTotalCoins = data.getString("total_coins");

                        totalCoins.setText(sTotalCoins);

                    }
                    // This step must follow the loop because getCoinsAndRs computes the balance
                    // from totalCoins' text. If it ran first, the balance would use the old or
                    // empty value.
                    getCoinsAndRs();
                } catch (JSONException e) {
                    e.printStackTrace();
                    sl.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(WalletActivity.this, "Error", Toast.LENGTH_SHORT).show();
                sl.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Variables.user_id);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(WalletActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * A POST with no parameters that fetches the server's conversion pair. Each row sets the coins
     * and rs views and recomputes the cash balance, so the last row decides what is shown.
     */
    private void getCoinsAndRs() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Variables.wallet_api + "coin_system/get_rs.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        tvCoinsFromServer.setText(data.getString("coins"));
                        rs = data.getString("rs");

                        tvRs.setText(data.getString("rs"));

                        // cash balance: total coins converted at the server's "rs per coins" rate
                        TextView tvBal = findViewById(R.id.tvBal);
                        // Multiplying before dividing keeps precision under integer division. For
                        // example, 250 total coins at rs 10 per 100 coins gives 250*10/100 = 25,
                        // while dividing first would give 250/100*10 = 20. Any fraction is
                        // dropped, so 255 coins also gives 25.
                        int val = Integer.parseInt(totalCoins.getText().toString().trim()) * Integer.parseInt(data.getString("rs").trim()) / Integer.parseInt(data.getString("coins").trim());
                        tvBal.setText(String.valueOf(val));
                    }
                    sl.setRefreshing(false);
                } catch (JSONException | NumberFormatException | ArithmeticException e) {
                    e.printStackTrace();
                    sl.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(WalletActivity.this, "Error", Toast.LENGTH_SHORT).show();
                sl.setRefreshing(false);
            }
        });

        RequestQueue requestQueue = Volley.newRequestQueue(WalletActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * A POST with no parameters. It stores the last row's ref_coins for later credits. An empty
     * array leaves ref_coins unchanged, which is null on first load.
     */
    private void getRefCoins() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Variables.wallet_api + "coin_system/get_ref_coins.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        ref_coins = data.getString("ref_coins");
                    }
                    // This also stops the spinner. getRefCoins runs only from onCreate, so there
                    // it clears a refresh state that getData normally handles.
                    sl.setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(WalletActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
        });

        RequestQueue requestQueue = Volley.newRequestQueue(WalletActivity.this);
        requestQueue.add(stringRequest);
    }
}
