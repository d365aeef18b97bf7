/*
 * Holds app-wide static strings: the backend base and socket addresses, a payment order endpoint
 * and an app key code; none are final.
 */
package com.rendaza.milangames.Utility;

public class AppConstent {


    public static String baseUrl = "https://backend.example/MADMIN/";
    public static String SOCKET_URL = "https://backend.example";
    // the "bank" gateway's order address
    public static String ekqrOrderUrl = "https://api.ekqr.in/api/v2/create_order";

    //APPKeyCode
    public static String APPKeyCode = "all";
}
