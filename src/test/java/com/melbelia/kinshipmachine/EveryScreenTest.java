/*
 * Opens every activity declared in the app's manifest under Robolectric and collects each failure,
 * so one run names every screen that cannot be created.
 */
package com.melbelia.kinshipmachine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.melbelia.kinshipmachine.dto.ContactListDto;
import com.melbelia.kinshipmachine.dto.MachineSettingDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Build check: every activity of the manifest opens with the extras its callers pass, so a
 * missing view or resource fails the build.
 */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenTest extends AppRun {


    @Test
    public void everyActivityOpens() throws Exception {
        // Reads the activity list from the package's own manifest, so a newly declared screen is
        // covered without editing this test.
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // An explicit intent by class name; screens not matched below get no extras at all.
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), info.name);
            // These four screens are given extras of the types their callers pass: doubles and a
            // float for the map, Gson-built beans for the two settings screens, and an empty bean
            // for the contact editor.
            if (info.name.endsWith(".MapActivity")) {
                intent.putExtra("lat", 39.9).putExtra("lng", 116.4).putExtra("rank", 50f).putExtra("address", "");
            } else if (info.name.endsWith(".RingVibrateActivity")) {
                intent.putExtra("Dto", new Gson().fromJson("{vibration:'1',noticeSound:'1',keyPressSound:'1',"
                        + "voiceMsgNotice:'1',ringtone:''}", MachineSettingDto.RingAndVibBean.class));
            } else if (info.name.endsWith(".TipLightActivity")) {
                intent.putExtra("Dto", new Gson().fromJson("{missedCalls:'1',timedRemind:'1',voiceMsg:'1'}",
                        MachineSettingDto.CueLightBean.class));
            } else if (info.name.endsWith(".ContactEditActivity")) {
                intent.putExtra("Dto", new ContactListDto.ContactListBean());
            }
            try {
                // setup drives create, start, resume and visible, so layout inflation and view
                // lookups run here.
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
                e.printStackTrace();
            }
        }
        // Comparing with an empty list puts every failed name and its exception into the assertion
        // message.
        assertEquals(new ArrayList<String>(), failed);
    }
}
