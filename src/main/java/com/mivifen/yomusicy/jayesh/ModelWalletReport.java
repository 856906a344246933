/*
 * Holder for one withdrawal-report row: requested amount, status and request date, all kept as
 * strings.
 */
package com.mivifen.yomusicy.jayesh;

public class ModelWalletReport {

    String req_amt;
    String status;
    String req_date;

    public String getReq_amt() {
        return req_amt;
    }

    public void setReq_amt(String req_amt) {
        this.req_amt = req_amt;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReq_date() {
        return req_date;
    }

    public void setReq_date(String req_date) {
        this.req_date = req_date;
    }
}
