/*
 * Starts OneSignal, prepares shared preferences, and after three seconds routes to Home or
 * LoginAppActivity. The route depends only on whether SignInActivity saved a userid. On every
 * launch countdown is reset to "0", and player_id is written only when none is stored yet.
 */
package com.rendaza.milangames;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.onesignal.Continue;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;

public class SplashActivity extends AppCompatActivity {

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    SharedPreferences prefs;
    String userid,player_id,pinenter="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);



        // Verbose Logging set to help debug issues.
        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);

        // OneSignal Initialization
        OneSignal.initWithContext(this, ONESIGNAL_APP_ID);

        // requestPermission will show the native Android notification permission prompt.
        OneSignal.getNotifications().requestPermission(true, Continue.with(r -> {
            // The permission callback runs asynchronously; the routing below does not wait for the
            // user's answer.
            if (r.isSuccess()) {
                boolean accepted = r.getData();
            }
        }));


        prefs = getSharedPreferences("MilnGMMEsNSharePrfs", MODE_PRIVATE);
        userid =prefs.getString("userid",null);

        player_id =prefs.getString("player_id",null);
        pinenter =prefs.getString("pinenter",null);

        // The fixed player_id is written only on a launch that finds none stored. Both branches
        // set countdown to "0", so it is reset on every launch.
        if (prefs.getString("player_id",null)==null){


            player_id = "payerid123123";
            SharedPreferences.Editor editor = getSharedPreferences("MilnGMMEsNSharePrfs", MODE_PRIVATE).edit();
            editor.putString("player_id", player_id);
            editor.putString("countdown", "0");
            editor.apply();



        }else {

            SharedPreferences.Editor editor = getSharedPreferences("MilnGMMEsNSharePrfs", MODE_PRIVATE).edit();

            editor.putString("countdown", "0");
            editor.apply();

        }

        // The no-argument Handler posts to the current thread's looper, here the main thread,
        // after 3000 ms.
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a userid exists, Home replaces the splash. The login branch does not call
                // finish, so the splash stays on the back stack.
                if(userid != null) {

                    Intent i=new Intent(SplashActivity.this,Home.class);
                    startActivity(i);
                    finish();
                }
                else {
                    Intent intent = new Intent(SplashActivity.this,LoginAppActivity.class);
                    // LoginAppActivity receives the exact string "spalsh" under the key "val".
                    intent.putExtra("val","spalsh");
                    startActivity(intent);
                }
            }
        },3000);
    }
}
