/*
 * Shows one switch for hiding reblog trails, backed by ImageDataManager. The switch is set from
 * the stored value before the listener is attached. Because of that order, opening the screen
 * neither writes the value nor posts a refresh; only a toggle by the user does both.
 */
package com.dalrivo.express.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.dalrivo.express.model.data.ImageDataManager;
import com.dalrivo.express.model.event.RefreshEvent;
import com.dalrivo.humblr.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The trail setting. A change asks the main screen, through a sticky RefreshEvent, to load its
 * pages again.
 */
public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.settings);
        }
        CompoundButton trailSwitch = findViewById(R.id.hide_trail);
        trailSwitch.setChecked(ImageDataManager.getInstance().isTrailHidden());
        trailSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ImageDataManager.getInstance().setTrailHidden(isChecked);
        // The event is sticky, so a main screen that is stopped while this screen is open still
        // finds it when it subscribes again. EventBus keeps one sticky event per class, so several
        // toggles leave only one event behind.
        EventBus.getDefault().postSticky(new RefreshEvent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, just finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
