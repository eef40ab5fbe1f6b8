/*
 * Handles a deep link that carries an authorization code and a state value, and passes both to the
 * screen recorded as having opened the login. The link is acted on only when its scheme matches
 * and EndpointUtil reports that a login is waiting. The waiting flag is cleared before forwarding,
 * so a repeated link is dropped.
 */
package com.epson.mtgolf.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.epson.mtgolflib.commons.util.EndpointUtil;
import com.epson.mtgolflib.dao.PreferenceAccessor;

/**
 * Endpoint通信共通モジュール向けにDeepLinkによるスキーマコールを受け取るActivity<br />
 */
public class DeepLinkReceiverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent receivedIntent = getIntent();
        String scheme = receivedIntent.getScheme();
        Uri uri = receivedIntent.getData();

        // A link with no data or with any other scheme closes this activity and forwards nothing.
        if (uri == null || scheme == null ||  "epsonmtracergolf".equals(scheme) == false) {
            finish();
        } else {
            Log.d("DeepLinkReceiverActivity","DeepLinkReceiverActivity");

            if (EndpointUtil.getIsWaiting() == false) {
                finish();
                return;
            } else {
                // Because the flag is cleared here, a second link for the same login takes the
                // early finish branch above.
                EndpointUtil.setIsWaiting(false);

                // getQueryParameter returns null for a missing parameter, and that null is passed
                // on as the extra unchanged.
                String authorizationCode = uri.getQueryParameter("code");
                String state = uri.getQueryParameter("state");

                int loginEndpoint = PreferenceAccessor.getLoginEndpointWhichOpened(this);

                Intent intentStartupMain;
                // A value of 1 routes to the main startup screen and 2 to the service license
                // agreement screen. Any other value starts nothing, and the activity just
                // finishes.
                switch (loginEndpoint) {
                    case 1:
                        intentStartupMain = new Intent();
                        intentStartupMain.setAction(
                                "com.epson.mtgolf.intent.action.STARTUP_MAIN");
                        intentStartupMain.putExtra("state", state);
                        intentStartupMain.putExtra("code", authorizationCode);
                        // If the target is already in the task, CLEAR_TOP with SINGLE_TOP removes
                        // the activities above it and gives it this intent through onNewIntent
                        // instead of creating a new instance.
                        intentStartupMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentStartupMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intentStartupMain);
                        break;
                    case 2:
                        intentStartupMain = new Intent();
                        intentStartupMain.setAction(
                                "com.epson.mtgolf.intent.action.STARTUP_SERVICE_LICENSE_AGREEMENT");
                        intentStartupMain.putExtra("state", state);
                        intentStartupMain.putExtra("code", authorizationCode);
                        intentStartupMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentStartupMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intentStartupMain);
                        break;
                }
            }
            finish();
        }
    }
}
