/*
 * Lists the signed-in user's withdrawal requests. onCreate puts a header model at index 0, then
 * getData posts the user id to the backend. The response's "data" array is turned into one model
 * per entry and appended after the header. A new adapter is attached once the response has been
 * handled, even if parsing failed partway. A network error only shows a toast and attaches no
 * adapter.
 */
package com.mivifen.yomusicy.jayesh;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mivifen.yomusicy.R;
import com.mivifen.yomusicy.SimpleClasses.Variables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Report extends AppCompatActivity {

    RecyclerView rv ;
    ImageButton Goback ;
    /**
     * Index 0 is always the header row, because the adapter styles position 0 as a header.
     */
    ArrayList<ModelWalletReport> list ;
    RequestQueue requestQueue ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        rv = findViewById(R.id.rec);
        Goback = findViewById(R.id.Goback);

        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(llm);
        list = new ArrayList<>();


        // The header row's labels.
        ModelWalletReport head = new ModelWalletReport();
        head.setReq_amt("Requested Amount");
        head.setStatus("Status");
        head.setReq_date("Date");
        list.add(head);

        Goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { finish(); }
        });

        getData();
    } // end of oncreate

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue is set in getData, which onCreate always calls, so it is non-null here;
        // stopping it halts its dispatchers when the screen closes.
        requestQueue.stop();
    }


    private void getData(){

        String url = Variables.app_backend + "coin_system/get_withrawal_report.php";


        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject mainObj = new JSONObject(response);

                    // getJSONArray throws JSONException if "data" is missing, and the catch below
                    // then leaves only the header.
                    JSONArray jsonArray = mainObj.getJSONArray("data");

                    for (int i = 0 ; i<jsonArray.length();i++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        ModelWalletReport model = new ModelWalletReport();

                        // A missing key throws and ends the loop; rows already added stay. For
                        // example, if entry 2 of 3 lacks "created", only the header and entry 0
                        // are shown.
                        model.setReq_amt(jsonObject.getString("req_amount"));
                        model.setStatus(jsonObject.getString("status"));
                        model.setReq_date(jsonObject.getString("created"));

                        list.add(model);


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached after the try/catch, so the adapter is set even when parsing fails. Two
                // good entries give a list of size 3: the header plus two rows.
                AdapterWalletReport adapterdata =new AdapterWalletReport(Report.this,list);
                rv.setAdapter(adapterdata);
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No adapter is attached on this path, so the list stays empty, without
                        // even the header.
                        Toast.makeText(Report.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                }


        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", Variables.user_id);
                return params;
            }
        };

        // A new queue is created on each getData call.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
}
