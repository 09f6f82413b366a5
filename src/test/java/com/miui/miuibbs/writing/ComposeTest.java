/*
 * Tests posting new topics, replies and pictures through the real screens. A set of helpers act as
 * a user would: sign in, open the composer from the main screen through the forum chooser, pick
 * the post type in its dialog, check pictures in the image picker, hand the picker's result back,
 * then press Post and wait. setUp starts the server and installs the gallery before each test, so
 * the pictures added with Gallery.addPicture are what the picker's grid shows. Results are checked
 * through toasts, the image spans in the message field, files on disk and the rows of forum and
 * topic lists loaded again from the server.
 */
package com.miui.miuibbs.writing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.ComposeActivity;
import com.miui.miuibbs.provider.ForumNode;
import com.miui.miuibbs.provider.ForumRecommendInfo;
import com.miui.miuibbs.ui.ImagePickerActivity;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.widget.ComposeEditText;
import com.miui.miuibbs.widget.UriImageSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

    @Before
    public void setUp() {
        AppHost.startServer();
        Gallery.install();
    }

    @Test
    public void newTopicWithTwoPicturesShowsInItsForumList() throws Exception {
        // One wide and one tall picture, 400 by 300 and 300 by 400, each a single colour.
        Gallery.addPicture("sea-1.jpg", 400, 300, Color.BLUE);
        Gallery.addPicture("sea-2.jpg", 300, 400, Color.CYAN);
        Activity main = AppHost.mainScreen();
        Activity compose = composeTopicFrom(main, "Phones", "Phone One");
        assertEquals(ComposeActivity.class, compose.getClass());
        assertTrue(AppHost.texts(compose).contains("New post"));

        // false leaves the original-size option off for the attached pictures.
        attachPictures(compose, false, 0, 1);
        chooseType(compose, "Sharing");
        ((EditText) compose.findViewById(R.id.subject)).setText("Two pictures of the sea");
        message(compose).getText().insert(0, "Taken this morning");
        // The file paths are taken while the message field still holds their spans, so the files
        // can be checked after the screen closes.
        List<File> copies = imageFiles(compose);
        AppHost.find(compose, "Post").performClick();
        // Five seconds cover the uploads of both pictures and the post itself.
        AppHost.settle(5000);

        assertTrue(compose.isFinishing());
        // The compressed copies that were uploaded are removed; the gallery keeps its pictures.
        for (File copy : copies) {
            assertFalse(copy.getPath(), copy.exists());
        }
        assertEquals("Posted", ShadowToast.getTextOfLatestToast());
        // The new topic is looked up in the list of forum 11, loaded again from the server.
        ActionUtil.viewForum(main, "11", null);
        Activity forum = AppHost.next(main);
        AppHost.settle(3000);
        List<String> texts = AppHost.texts(forum);
        assertTrue(texts.toString(), texts.contains("Two pictures of the sea"));
        assertTrue(texts.toString(), texts.contains("Taken this morning"));
        // The row's first post must list both uploaded images, and each must be fetchable with a
        // non-empty body.
        ForumRecommendInfo row = row(forum, "Two pictures of the sea");
        String[] images = row.getFirstPost().getImgUrls();
        assertEquals(2, images.length);
        for (String image : images) {
            assertTrue(image, fetch(image).length > 0);
        }
    }

    @Test
    public void repliesToTopicAndToPostShowUnderTheTopic() {
        Activity main = AppHost.mainScreen();
        // Replies are made by a different account from the one composeTopicFrom signs in.
        AppHost.signIn("Carol", "secret");
        ActionUtil.viewTopic(main, "5003", null);
        Activity topic = AppHost.next(main);
        // The reply helpers take the fragment shown in the topic's content pane.
        Fragment topicFragment = topic.getFragmentManager().findFragmentById(R.id.content_pane);

        ActionUtil.replyTopic(topicFragment, "5003", 1);
        Activity reply = AppHost.next(topic);
        assertTrue(AppHost.texts(reply).contains("Reply"));
        // A reply has no title, so its subject field is hidden.
        assertEquals(View.GONE, reply.findViewById(R.id.subject).getVisibility());
        message(reply).setText("Gesture two saved my day");
        AppHost.find(reply, "Post").performClick();
        AppHost.settle(3000);
        assertEquals("Replied", ShadowToast.getTextOfLatestToast());

        // Replying to post 9021 by Bob puts his name into the message field's hint.
        ActionUtil.replyPost(topicFragment, "5003", "9021", "Bob", 2);
        Activity comment = AppHost.next(topic);
        assertEquals("Reply to Bob", message(comment).getHint().toString());
        message(comment).setText("Which one is the third?");
        AppHost.find(comment, "Post").performClick();
        AppHost.settle(3000);
        assertEquals("Replied", ShadowToast.getTextOfLatestToast());

        ActionUtil.viewTopic(main, "5003", null);
        // rowTexts reads every row, so replies below the visible part are found too.
        List<String> texts = rowTexts(AppHost.next(main));
        assertTrue(texts.toString(), texts.contains("Gesture two saved my day"));
        assertTrue(texts.toString(), texts.contains("Which one is the third?"));
    }

    @Test
    public void pickerPreviewsCheckedPicturesAttachesThemFromThePreviewAndViewerPagesThroughThem() throws Exception {
        // Two pictures, so the grid is expected to have exactly two cells.
        Gallery.addPicture("a.jpg", 200, 200, Color.RED);
        Gallery.addPicture("b.jpg", 200, 200, Color.GREEN);
        Activity main = AppHost.mainScreen();
        Activity compose = composeTopicFrom(main, "Community", "Photography");
        Activity picker = openPicker(compose);
        GridView grid = (GridView) picker.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        // Cells are clicked by position, once each, to check both pictures.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertTrue(AppHost.texts(picker).contains("2 selected"));

        AppHost.find(picker, "Preview").performClick();
        AppHost.settle(500);
        // The preview opens at the first of the two checked pictures, shown as "1/2".
        assertTrue(AppHost.texts(picker).toString(), AppHost.texts(picker).contains("1/2"));
        CheckBox check = (CheckBox) picker.findViewById(R.id.checkbox);
        assertTrue(check.isChecked());
        // Unchecking in the preview drops the count to one, and only one picture is then expected
        // to be attached by Done.
        check.performClick();
        AppHost.settle(300);
        assertTrue(AppHost.texts(picker).contains("1 selected"));
        done(compose, picker, 1);

        // The viewer loads images from the local test server on its port.
        String host = "http://127.0.0.1:" + AppHost.sServer.getPort();
        ActionUtil.viewImageList(main, new ArrayList<>(Arrays.asList(
                host + "/static/forum-11.png", host + "/static/forum-12.png")), 1);
        // Index 1 opens the viewer at the second image; its title counts from one, giving "2/2".
        Activity viewer = AppHost.next(main);
        assertEquals("2/2", viewer.getTitle().toString());
        ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Paging back to the first image updates the title.
        assertEquals("1/2", viewer.getTitle().toString());
    }

    @Test
    public void pictureThatCannotBeUploadedIsSkippedAndOriginalsStay() throws Exception {
        // addPicture returns the file's path, used below to delete one picture and check that the
        // other remains.
        String kept = Gallery.addPicture("kept.jpg", 200, 150, Color.YELLOW);
        String gone = Gallery.addPicture("gone.jpg", 150, 200, Color.MAGENTA);
        Activity main = AppHost.mainScreen();
        Activity compose = composeTopicFrom(main, "System", "Tips and tricks");
        // true turns the original-size option on for both pictures.
        attachPictures(compose, true, 0, 1);
        chooseType(compose, "Tip");
        ((EditText) compose.findViewById(R.id.subject)).setText("Original size pictures");
        message(compose).getText().insert(0, "One of them was deleted");
        // The file is deleted after it is attached but before posting, so its upload cannot happen
        // while the rest of the post goes ahead.
        assertTrue(new File(gone).delete());
        AppHost.find(compose, "Post").performClick();
        AppHost.settle(5000);

        assertEquals("Posted", ShadowToast.getTextOfLatestToast());
        // The gallery file that was not deleted is still in place after posting.
        assertTrue(new File(kept).exists());
        ActionUtil.viewForum(main, "21", null);
        Activity forum = AppHost.next(main);
        AppHost.settle(3000);
        String[] images = row(forum, "Original size pictures").getFirstPost().getImgUrls();
        // Only the picture whose file still existed appears in the post.
        assertEquals(1, images.length);
    }

    @Test
    public void emptyOrShortFieldsAreRefusedAndNothingIsSent() {
        Activity main = AppHost.mainScreen();
        Activity compose = composeTopicFrom(main, "Phones", "Phone One");

        // Each press checks the type, title and content in that order and stops at the first one
        // that fails, so each step fixes one field and expects the next message.
        post(compose);
        assertEquals("Post type can't be empty", ShadowToast.getTextOfLatestToast());
        // "All" appears among the choices but is refused as a post type.
        chooseType(compose, "All");
        post(compose);
        assertEquals("Invalid Post type", ShadowToast.getTextOfLatestToast());
        chooseType(compose, "Question");
        post(compose);
        assertEquals("Title can't be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) compose.findViewById(R.id.subject)).setText("Battery life");
        post(compose);
        assertEquals("Content can't be empty", ShadowToast.getTextOfLatestToast());
        // Two characters are fewer than the shortest content the composer accepts.
        message(compose).setText("ok");
        post(compose);
        assertEquals("Content is too short", ShadowToast.getTextOfLatestToast());

        // After every refusal the screen stays open and no service was started, so nothing was
        // sent.
        assertFalse(compose.isFinishing());
        assertNull(shadowOf(AppHost.app()).getNextStartedService());
    }

    // ------------------------------------------------------------ steps a user takes

    /** Post button on the main screen, the forum picked in ChooseForumActivity, signed in first. */
    public static Activity composeTopicFrom(Activity main, String group, String forum) {
        // Every composer opened through this helper is signed in as Alice.
        AppHost.signIn("Alice", "secret");
        main.findViewById(R.id.compose_action_button).performClick();
        Activity choose = AppHost.next(main);
        // The group is picked first, then the forum within it, both by name.
        pick(choose, group);
        pick(choose, forum);
        choose.findViewById(R.id.submit_button).performClick();
        Activity compose = AppHost.next(choose);
        // One second lets the composer load after the chooser's submit.
        AppHost.settle(1000);
        return compose;
    }

    private static void pick(Activity choose, String name) {
        GridView grid = (GridView) choose.findViewById(R.id.show_forums);
        ListAdapter adapter = grid.getAdapter();
        // Items are matched by ForumNode name in adapter order, and the first match is clicked; a
        // missing name fails with the screen's texts.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((ForumNode) adapter.getItem(i)).getName())) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no forum " + name + " in " + AppHost.texts(choose));
    }

    static Activity openPicker(Activity compose) {
        return openPicker(compose, R.id.attach_image);
    }

    /** Opens the image picker through the screen's given attach button. */
    public static Activity openPicker(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // When allowPermissions returns true, the first press went to a permission request, so the
        // button is pressed again to reach the picker.
        if (AppHost.allowPermissions(screen)) {
            screen.findViewById(button).performClick();
        }
        // The picker must be the next activity the screen started.
        Activity picker = AppHost.next(screen);
        assertEquals(ImagePickerActivity.class, picker.getClass());
        // started for a result, as Android tells the picker
        shadowOf(picker).setCallingActivity(screen.getComponentName());
        return picker;
    }

    /** Checks the gallery pictures at the given places, presses Done and hands the result back. */
    public static void attachPictures(Activity compose, boolean originalSize, int... positions) {
        Activity picker = openPicker(compose);
        GridView grid = (GridView) picker.findViewById(R.id.grid_view);
        // Each position is clicked once, in the order given, to check that picture.
        for (int position : positions) {
            grid.performItemClick(null, position, position);
        }
        ((CheckBox) picker.findViewById(R.id.checkbox_original_size)).setChecked(originalSize);
        // The expected count is the number of positions, so 0 and 1 give 2.
        done(compose, picker, positions.length);
    }

    /** Presses the picker's Done, hands its result back and checks the pictures attached. */
    static void done(Activity compose, Activity picker, int count) {
        done(compose, picker, count, R.id.message);
    }

    /** As above, for a screen whose message field has the given id. */
    public static void done(Activity screen, Activity picker, int count, int message) {
        AppHost.find(picker, "Done").performClick();
        // The result is delivered to the screen by hand, with the picker's own intent as the
        // request and its result code and intent as the answer.
        shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        // Images may be attached some time after the result arrives, so this polls for up to five
        // seconds; the exact check after it also fails on too many.
        AppHost.settleUntil(() -> imageCount(screen, message) >= count, 5000);
        assertEquals(count, imageCount(screen, message));
    }

    static int imageCount(Activity screen, int message) {
        EditText text = (EditText) screen.findViewById(message);
        // Counts the UriImageSpan objects across the whole text, one per attached picture.
        return text.getText().getSpans(0, text.length(), UriImageSpan.class).length;
    }

    static void chooseType(Activity compose, String type) {
        compose.findViewById(R.id.type).performClick();
        // The type list sits in the latest dialog, the one the click just opened.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.bbs_spinner_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their toString text; a missing type fails the test.
            if (type.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
                AppHost.settle(200);
                return;
            }
        }
        throw new AssertionError("no type " + type);
    }

    static List<File> imageFiles(Activity compose) {
        ComposeEditText message = message(compose);
        List<File> files = new ArrayList<>();
        for (UriImageSpan span : message.getText().getSpans(0, message.length(), UriImageSpan.class)) {
            // Each span's URI path is taken as a file on disk.
            files.add(new File(span.getUri().getPath()));
        }
        return files;
    }

    private static void post(Activity compose) {
        AppHost.find(compose, "Post").performClick();
        // A short settle is enough for a refusal toast to appear.
        AppHost.settle(200);
    }

    static ComposeEditText message(Activity compose) {
        return (ComposeEditText) compose.findViewById(R.id.message);
    }

    public static ForumRecommendInfo row(Activity forum, String subject) {
        // Searches the first list that has rows and fails the test when no row carries the
        // subject.
        ForumRecommendInfo row = AppHost.topicRow(findList(forum.getWindow().getDecorView()), subject);
        if (row == null) throw new AssertionError("no row " + subject);
        return row;
    }

    /** The texts of every row of the screen's list, those scrolled out of sight included. */
    static List<String> rowTexts(Activity activity) {
        return AppHost.rowTexts(findList(activity.getWindow().getDecorView()));
    }

    private static ListView findList(View v) {
        for (ListView list : AppHost.views(v, ListView.class)) {
            // Lists with no adapter or no items are passed over; null is returned when no list has
            // rows.
            if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                return list;
            }
        }
        return null;
    }

    static byte[] fetch(String url) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        // The status must be 200 before the body is read; try-with-resources then closes the
        // stream.
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
