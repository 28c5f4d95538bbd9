package com.selmetra.kumpulanlagunickyastriaterbaik;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does, under Robolectric: the launcher activity that the manifest
 * names, with its services run by ServiceRunner; then prints what the screen shows. The README's
 * start command runs it: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts the manifest's launcher activity and waits until its list shows tracks. */
    static ActivityController<? extends Activity> launch(ServiceRunner runner) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        runner.serveBinds(AudioCacheService.class, AudioService.class);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names no launcher activity", launcher);
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launcher).setup();
        RecyclerView list = controller.get().findViewById(R.id.track_list);
        runner.until(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return controller;
    }

    /** The text of every shown text view, one a line, in the order the screen holds them. */
    static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                text.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    text.append(screenText(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return text.toString();
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch(new ServiceRunner()).get();
        System.out.println("The screen shows:\n" + screenText(screen.getWindow().getDecorView()));
    }
}
