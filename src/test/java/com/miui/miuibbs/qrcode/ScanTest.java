/*
 * Robolectric tests run the QR-code scan flow against a started test server. They cover a scan
 * from the my-space screen, a scan that reads nothing, a scan of plain text, and the Qrcode choice
 * on pictures inside a topic. CameraScanner.setNextResult primes what the next scan reads, so each
 * test calls it before the scan screen starts. Outcomes are read from the activity the screen
 * starts, the latest toast or the latest dialog. The upload helper draws codes into PNG files and
 * posts them, and the topic test embeds their attachment ids in a new topic.
 */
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
import android.net.Uri;
import android.view.View;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.ForumViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.miui.miuibbs.R;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.myspace.MySpaceActivity;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.HttpUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.widget.SegmentLinearView;
import com.miui.miuibbs.widget.UrlImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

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

        // Primed before the button is pressed. The asserts right after AppHost.next expect the
        // scan screen to have read this result already and be finishing.
        CameraScanner.setNextResult("http://www.forum.example/forum.php?mod=viewthread&tid=5004");
        // The camera is allowed already, so the scan button opens the scanner at once.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        mySpace.findViewById(R.id.image_action_view).performClick();
        Activity scan = AppHost.next(mySpace);
        assertEquals(ScanQrcodeActivity.class, scan.getClass());
        // The scan screen closes itself once it has handed on the link.
        assertTrue(scan.isFinishing());

        // The topic screen is started from the scan screen, so its intent is looked up on the scan
        // activity's shadow. The expected tid 5004 is the number at the end of the scanned link.
        Intent opened = shadowOf(scan).getNextStartedActivity();
        assertEquals(ForumViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5004", opened.getStringExtra("tid"));
    }

    @Test
    public void aScanThatReadsNothingSaysSoAndOpensNothing() {
        AppHost.startServer();
        // Null stands for a scan that decoded nothing.
        CameraScanner.setNextResult(null);
        // Started directly, without the my-space button or a camera grant.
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
        // Unlike the other cases, the screen stays open while the text is shown. Only the dialog's
        // positive button finishes it.
        assertFalse(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivity());
        dialog.findViewById(R.id.positive_button).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void qrcodeOnATopicPictureOpensItsLinkShowsItsTextOrSaysNoData() throws Exception {
        AppHost.startServer();
        Activity main = AppHost.mainScreen();
        AppHost.signIn("Bob", "secret");
        // Three pictures are uploaded: a code for a topic link, a code for plain text, and a blank
        // picture for null.
        String link = upload("http://www.forum.example/forum.php?mod=viewthread&tid=5004");
        String text = upload("Meet at the north pier at seven");
        String none = upload(null);
        // Each attachment id goes in its own [attach] tag, so the topic carries the three pictures
        // in this order.
        String answer = AppHost.postAs("Bob", Path.KEY_NEW_TOPIC, "fid", "31", "subject", "Three codes",
                "message", "[attach]" + link + "[/attach][attach]" + text + "[/attach][attach]" + none + "[/attach]");
        // The tid is read from the raw JSON answer, quoted or not. The assert message prints the
        // whole answer if it is missing.
        Matcher tid = Pattern.compile("\"tid\":\"?(\\d+)").matcher(answer);
        assertTrue(answer, tid.find());
        ActionUtil.viewTopic(main, tid.group(1), null);
        Activity topic = AppHost.next(main);
        AppHost.settle(3000);
        // The topic screen asks for the phone's state; what it starts after that is the code's doing.
        shadowOf(topic).clearNextStartedActivities();
        // Only image views inside SegmentLinearView posts are collected, so other image views on
        // the screen are not counted.
        List<UrlImageView> pictures = new ArrayList<>();
        for (SegmentLinearView post : AppHost.views(topic.getWindow().getDecorView(), SegmentLinearView.class)) {
            pictures.addAll(AppHost.views(post, UrlImageView.class));
        }
        // Three, one for each [attach] tag, in the order they were posted.
        assertEquals(3, pictures.size());

        // The first menu is kept so the text case can tell a newer dialog from it.
        Dialog menu = qrcode(pictures.get(0));
        // The result does not arrive at once after the menu click, so this polls for up to 10
        // seconds until something has been started.
        AppHost.settleUntil(() -> shadowOf(topic).peekNextStartedActivity() != null, 10000);
        Intent opened = shadowOf(topic).getNextStartedActivity();
        assertEquals(ForumViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5004", opened.getStringExtra("tid"));

        qrcode(pictures.get(1));
        // Waits for a dialog other than the first picture's menu, one that is showing, before
        // reading its texts.
        AppHost.settleUntil(() -> ShadowDialog.getLatestDialog() != menu && ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Meet at the north pier at seven"));

        qrcode(pictures.get(2));
        AppHost.settleUntil(() -> "No data".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("No data", ShadowToast.getTextOfLatestToast());
        // The link's intent was already taken, so any intent still queued would come from the
        // later two pictures.
        assertNull(shadowOf(topic).getNextStartedActivity());
    }

    /** Long-presses the picture and picks "Qrcode" in its menu; returns the menu. */
    private static Dialog qrcode(View picture) {
        // Checked first, so a picture without a long-press listener fails here rather than as a
        // missing menu.
        assertTrue(picture.isLongClickable());
        picture.performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // clickRow reports whether a row with that text was found and clicked.
        assertTrue(AppHost.clickRow(menu.getWindow().getDecorView(), "Qrcode"));
        return menu;
    }

    /** Uploads as the signed-in member a picture of a QR code of the text (a blank one for null); returns its id. */
    private static String upload(String text) throws Exception {
        // new BitMatrix(200) is 200 by 200 with every bit clear, so the picture is all white and
        // holds no code. The encode call is asked for the same 200 by 200 size.
        BitMatrix code = text == null ? new BitMatrix(200) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Set bits become black (0) and clear bits white (0xFFFFFF), read with the same x,
                // y order as the loops.
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // The picture goes through a temporary PNG file, because postAsFile takes a file Uri.
        File file = File.createTempFile("picture", ".png");
        ImageIO.write(image, "png", file);
        String answer = HttpUtil.postAsFile(AppHost.app(),
                UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_UPLOAD_FILE)).toString(), Uri.fromFile(file));
        // The attachment id is read from the JSON answer the same way the topic test reads the
        // tid.
        Matcher aid = Pattern.compile("\"aid\":\"?(\\d+)").matcher(answer);
        assertTrue(answer, aid.find());
        return aid.group(1);
    }
}
