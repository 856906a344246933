/*
 * App-wide mutable settings held in static fields; the tests overwrite them to sign in and to
 * point the screens at a local backend.
 */
package com.mivifen.yomusicy.SimpleClasses;

public class Variables {

    // the signed-in user; sign-in itself is not part of this code
    public static String user_id;
    public static String user_name;

    // base addresses of the two backends that the wallet screens call
    public static String wallet_api = "https://wallet-api.example/";
    public static String app_backend = "https://app-backend.example/";
}
