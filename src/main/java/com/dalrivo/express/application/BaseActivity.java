/*
 * Routes app-wide bus events to the activity on screen. Each subclass registers on the default bus
 * in onStart and leaves it in onStop, so only started activities receive events. A permission
 * event asks for storage write access, and each of the two error events shows a short toast.
 */
package com.dalrivo.express.application;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dalrivo.express.model.event.PermissionRequestEvent;
import com.dalrivo.express.model.event.RequestLimitEvent;
import com.dalrivo.express.model.event.UnauthorizedEvent;
import com.dalrivo.humblr.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered on the default bus while started, so the app-wide events reach whichever screen is
 * in front. The handler names are listed in EventSubscriberIndex.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // Registering after super.onStart and unregistering before super.onStop keeps the
        // subscription inside the started span; every activity registered at that moment gets each
        // event.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestPermissionEvent(PermissionRequestEvent event) {
        // Request code 0; the answer comes back to this activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unauthorizedError(UnauthorizedEvent event) {
        Toast.makeText(this, R.string.unauthorized_error, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestLimitError(RequestLimitEvent event) {
        Toast.makeText(this, R.string.request_limit_error, Toast.LENGTH_SHORT).show();
    }
}
