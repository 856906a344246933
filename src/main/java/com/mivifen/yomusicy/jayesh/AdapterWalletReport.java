/*
 * Shows withdrawal report rows in a RecyclerView, one single_report row per ModelWalletReport.
 * Position 0 is styled as a header, with the primary background and white text. Every other row
 * gets its background cleared and its text colors put back from the colors saved when its holder
 * was created. The status code "1" is shown as "Completed" and "0" as "Pending". Any other value
 * shows "Status", which is how the header row's own label comes through.
 */
package com.mivifen.yomusicy.jayesh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivifen.yomusicy.R;

import java.util.ArrayList;

public class AdapterWalletReport extends RecyclerView.Adapter<AdapterWalletReport.viewHolder> {

    Context context;
    /**
     * Held by reference, so items the caller adds to this list show once it rebinds; item 0 is
     * expected to be the header.
     */
    ArrayList<ModelWalletReport> list;

    public AdapterWalletReport(Context context, ArrayList<ModelWalletReport> list) {
        this.context=context;
        this.list=list;
    }

    @Override
    public AdapterWalletReport.viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated with no parent and is not attached here; RecyclerView attaches it
        // when it lays out the row.
        View convertView = inflater.inflate(R.layout.single_report, null);
        return new viewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(AdapterWalletReport.viewHolder holder, int position) {

        ModelWalletReport model = list.get(position);

        holder.tv_req_amt.setText(model.getReq_amt());


        // Views are recycled, so both branches must set the background and all three text colors;
        // otherwise a reused header view would carry its header colors into a data row.
        if (position==0){
            //setting color for header
            int bgcolor = context.getResources().getColor(R.color.colorPrimary);
            int txcolor = context.getResources().getColor(R.color.white);

            holder.itemView.setBackgroundColor(bgcolor);

            holder.tv_req_amt.setTextColor(txcolor);
            holder.tv_status.setTextColor(txcolor);
            holder.tv_req_date.setTextColor(txcolor);
        }
        else {
            // Clearing the background undoes the header color on a recycled view.
            holder.itemView.setBackground(null);

            holder.tv_req_amt.setTextColor(holder.txcolors);
            holder.tv_status.setTextColor(holder.txcolors);
            holder.tv_req_date.setTextColor(holder.txcolors);
        }

        // The header model's status is "Status", which matches neither code, so it reaches the
        // last branch and shows "Status".
        if (model.status.equals("1"))
        {
            holder.tv_status.setText("Completed");
        }
        else if (model.status.equals("0"))
        {
            holder.tv_status.setText("Pending");
        }
        else
        {
            holder.tv_status.setText("Status");
        }

        holder.tv_req_date.setText(model.getReq_date());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class viewHolder extends RecyclerView.ViewHolder{
       TextView tv_req_amt,tv_status,tv_req_date;
       ColorStateList txcolors;
        public viewHolder(View convertView) {
            super(convertView);
            tv_req_amt = convertView.findViewById(R.id.tv_req_amt);
            tv_status = convertView.findViewById(R.id.tv_status);
            tv_req_date = convertView.findViewById(R.id.tv_req_date);
            // Read right after inflation, before any header coloring, so this holds the layout's
            // own text colors used to restore data rows.
            txcolors = tv_req_amt.getTextColors();
        }
    }
}
