package com.miui.miuibbs.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.ForumViewActivity;
import com.miui.miuibbs.R;
import com.miui.miuibbs.myspace.MySpaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qrcode.scanner.CameraScanner;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void aScannedForumLinkFromMySpaceOpensItsTopic() {
        AppHost.startServer();
        Activity main = AppHost.mainScreen();
        main.findViewById(android.R.id.home).performClick();
        Activity mySpace = AppHost.next(main);
        assertEquals(MySpaceActivity.class, mySpace.getClass());

        CameraScanner.setNextResult("http://www.forum.example/forum.php?mod=viewthread&tid=5004");
        // The camera is allowed already, so the scan button opens the scanner at once.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        mySpace.findViewById(R.id.image_action_view).performClick();
        Activity scan = AppHost.next(mySpace);
        assertEquals(ScanQrcodeActivity.class, scan.getClass());
        assertTrue(scan.isFinishing());

        Intent opened = shadowOf(scan).getNextStartedActivity();
        assertEquals(ForumViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5004", opened.getStringExtra("tid"));
    }

    @Test
    public void aScanThatReadsNothingSaysSoAndOpensNothing() {
        AppHost.startServer();
        CameraScanner.setNextResult(null);
        Activity scan = AppHost.start(new Intent(AppHost.app(), ScanQrcodeActivity.class));
        assertEquals("No data", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void aScannedPlainTextIsShownAndTheScreenLeavesWhenItCloses() {
        AppHost.startServer();
        CameraScanner.setNextResult("Meet at the north pier at seven");
        Activity scan = AppHost.start(new Intent(AppHost.app(), ScanQrcodeActivity.class));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("Meet at the north pier at seven"));
        assertFalse(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivity());
        dialog.findViewById(R.id.positive_button).performClick();
        assertTrue(scan.isFinishing());
    }
}
