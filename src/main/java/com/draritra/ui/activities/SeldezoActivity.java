/*
 * Base activity that registers itself with the application as an event listener when created and
 * removes itself when destroyed. Subclasses override onEvent to react to ChannelEvents, since the
 * default ignores them. It also inflates the shared options menu, handles the up button and plays
 * slide transitions. enableHomeButton sets homeEnabled, which both the up-button handling and
 * finish read.
 */
package com.draritra.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.draritra.R;
import com.draritra.ui.SeldezoApplication;

import bus.EventObserver;
import events.ChannelEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base Seldezo Activity that provides common methods for activities.
 */
@SuppressLint("Registered")
public class SeldezoActivity extends AppCompatActivity implements EventObserver {
    /**
     * Set once by ensureRegistered so the listener is added at most once per instance.
     */
    public boolean registered;
    /**
     * Set on the first onCreate and cleared in onDestroy.
     */
    public boolean created;
    /**
     * True only if an action bar existed when enableHomeButton ran.
     */
    public boolean homeEnabled;

    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

    public final boolean ensureRegistered() {
        if (!this.registered) {
            this.registered = true;
            SeldezoApplication.Companion.addListener(this);
        }

        return this.registered;
    }

    /**
     * A null intent is ignored, and any throwable from starting is swallowed, so a failed start
     * leaves the user on this screen with no error.
     */
    public final void startActivityWithAnimation(Intent intent) {
        try {
            if (intent != null) {
                startActivity(intent);
                this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        } catch (Throwable th) {
            // Swallow.
        }
    }

    public final void enableHomeButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            homeEnabled = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!this.created) {
            this.created = true;
            ensureRegistered();
        }

        // Orientation follows the device sensor for every subclass.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onEvent(ChannelEvent event) {
        // Default handler ignores all events.
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Subclasses call this first so the menu items exist before they look them up.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This is to handle action bar home/up button.

        switch (item.getItemId()) {
            case android.R.id.home:
            {
                // Every item returns true, so selections are consumed here; the up button closes
                // the screen only when homeEnabled is set.
                if (homeEnabled)
                    finish();
                return true;
            }
            default: {
                return true;
            }
        }
    }

    public final void unregisterFromApp() {
        SeldezoApplication.Companion.removeListener(this);
    }

    @Override
    public void onDestroy() {
        // Removed from the application's listeners before the platform teardown.
        unregisterFromApp();
        super.onDestroy();
        this.created = false;
    }

    @Override
    public void finish() {
        super.finish();

        // Slide back when leaving through the home button.
        if (homeEnabled)
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
