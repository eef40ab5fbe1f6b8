/*
 * Activity that only calls the base onCreate and sets no layout or behaviour of its own.
 */
package com.epson.mtgolf.activities;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
