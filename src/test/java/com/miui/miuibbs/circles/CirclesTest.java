/*
 * End-to-end tests of circles, plus helpers that CircleRulesTest reuses. openManager reaches
 * CircleManagerActivity from the My circles tab, and rowNames reads the tree's circle names from
 * its adapter. tapRowText clicks a label inside a freshly built row, and showFollowing picks
 * category 0, the Following group. Each test checks a change by starting a new screen afterwards,
 * so the values asserted there come from the server rather than from the screen that made the
 * change.
 */
package com.miui.miuibbs.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.R;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.business.circle.circlemanager.CircleCreateActivity;
import com.miui.miuibbs.business.circle.circlemanager.CircleCreateResultActivity;
import com.miui.miuibbs.business.circle.circlemanager.CircleManagerActivity;
import com.miui.miuibbs.business.circle.circlemanager.CircleTreeInfo;
import com.miui.miuibbs.business.maintab.fragmentpage.circlenewest.CircleNewestFragment;
import com.miui.miuibbs.business.maintab.fragmentpage.mycircle.MyCircleFragment;
import com.miui.miuibbs.business.circlerecommend.CircleRecommendView;
import com.miui.miuibbs.business.specificcircle.SpecificCircleActivity;
import com.miui.miuibbs.widget.RefreshListView;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CirclesTest {

    /** The circle manager as the My circles tab's "Categories" opens it. */
    static Activity openManager(Activity main) {
        // MyCircleFragment's page is tab 1. Categories is tapped on that page, and the activity it
        // starts is taken.
        View page = AppHost.tab(main, 1, MyCircleFragment.class);
        LaterMain.tapActionBarText(page, "Categories");
        Activity manager = AppHost.next(main);
        assertEquals(CircleManagerActivity.class, manager.getClass());
        return manager;
    }

    /**
     * Reads names from the adapter's CircleTreeInfo items, not from row views, so rows off screen
     * count too. The list follows the adapter's order, which the reorder checks rely on.
     */
    static List<String> rowNames(Activity manager) {
        ListAdapter a = ((ListView) manager.findViewById(R.id.circle_tree)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            names.add(((CircleTreeInfo) a.getItem(i)).getName());
        }
        return names;
    }

    static void tapRowText(Activity manager, String circle, String text) {
        ListView list = (ListView) manager.findViewById(R.id.circle_tree);
        // The row is built fresh from the adapter at the circle's index. An unlisted circle gives
        // index -1, which no row has.
        int position = rowNames(manager).indexOf(circle);
        View row = list.getAdapter().getView(position, null, list);
        AppHost.find(row, text).performClick();
        // The 1500 settle lets the follow or unfollow reach the server before the caller reads any
        // state.
        AppHost.settle(1500);
    }

    static void showFollowing(Activity manager) {
        ListView categories = (ListView) manager.findViewById(R.id.circle_category);
        // performItemClick takes a row view, a position and an id; here position 0 is passed as
        // both.
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
        AppHost.settle(1500);
    }

    @Test
    public void followTwoCirclesAndReorderThem() {
        Activity manager = openManager(AppHost.laterMainScreen("Dave"));
        // the tree: the sections of the forum with their circles, Dave following the Phones ones
        List<String> names = rowNames(manager);
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Phones", "Phone One", "System", "Tips and tricks", "Photography")));
        // Follow is the label on circles that Dave does not follow yet.
        tapRowText(manager, "Tips and tricks", "Follow");
        tapRowText(manager, "Photography", "Follow");

        showFollowing(manager);
        // The Following group lists the two Phones circles Dave already had, then the new ones in
        // the order they were followed.
        assertEquals(Arrays.asList("Phone One", "Phone Two", "Tips and tricks", "Photography"), rowNames(manager));
        // Starting from [Phone One, Phone Two, Tips and tricks, Photography], moving item 3 to 0
        // gives [Photography, Phone One, Phone Two, Tips and tricks]. Moving item 3 to 1 then
        // gives [Photography, Tips and tricks, Phone One, Phone Two], the order checked below.
        LaterMain.tapActionBarText(manager.getWindow().getDecorView(), "Sort");
        ((DragSortListView) manager.findViewById(R.id.circle_tree)).moveItem(3, 0);
        ((DragSortListView) manager.findViewById(R.id.circle_tree)).moveItem(3, 1);
        // Done ends sorting and confirms with the toast.
        LaterMain.tapActionBarText(manager.getWindow().getDecorView(), "Done");
        assertEquals("Order saved", ShadowToast.getTextOfLatestToast());

        // opened again from the My circles tab's manage tile: the server keeps the new order
        Activity again = AppHost.start(new Intent(manager, CircleManagerActivity.class).putExtra("is_my_circle", true));
        assertEquals(Arrays.asList("Photography", "Tips and tricks", "Phone One", "Phone Two"), rowNames(again));
    }

    @Test
    public void circlePageFollowsAndLikesTheMostLikedReply() {
        Activity manager = openManager(AppHost.laterMainScreen("Dave"));
        ListView tree = (ListView) manager.findViewById(R.id.circle_tree);
        int position = rowNames(manager).indexOf("Phone One");
        // The position doubles as the item id here.
        tree.performItemClick(tree.getAdapter().getView(position, null, tree), position, position);
        AppHost.settle(1000);
        // Tapping a circle row opens its SpecificCircleActivity.
        Activity circle = AppHost.next(manager);
        assertEquals(SpecificCircleActivity.class, circle.getClass());
        List<String> texts = AppHost.texts(circle);
        // header from CIRCLE_DISPLAY, then the circle's topics with their most liked reply
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Phone One", "5 members", "1 post", "Following",
                "Talk about Phone One", "First week with Phone One", "Thanks for the write-up.")));

        // the most liked reply's like: one like before Dave's
        View like = AppHost.find(circle, "Thanks for the write-up.");
        // The like control sits in the same parent as the reply's text, so it is found from there
        // by id.
        View likeBox = ((View) like.getParent()).findViewById(R.id.llLikePost);
        // With Dave's like the reply has 2 likes, which the reopened page checks.
        likeBox.performClick();
        AppHost.settle(1500);
        // unfollow from the header
        AppHost.find(circle, "Following").performClick();
        AppHost.settle(1500);

        // Reopening with id 11 reloads from the server. After the unfollow the member count falls
        // from 5 to 4 and the header offers Follow; the reply shows 2 likes.
        Activity again = AppHost.start(new Intent(manager, SpecificCircleActivity.class).putExtra("id", "11").putExtra("name", "Phone One"));
        texts = AppHost.texts(again);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("4 members", "Follow", "Thanks for the write-up.", "2")));
    }

    @Test
    public void followTappedSignedOutIsSentOnceSignedIn() {
        // Passing null brings up the main screen with no one signed in.
        Activity main = AppHost.laterMainScreen(null);
        Activity circle = AppHost.start(new Intent(main, SpecificCircleActivity.class).putExtra("id", "21").putExtra("name", "Tips and tricks"));
        // The Follow tap is made while signed out, and Dave's sign-in is answered only afterwards.
        AppHost.find(circle, "Follow").performClick();
        AppHost.settle(1000);
        LaterMain.answerSignIn("Dave", "secret");

        // A new page for circle 21 must show Following, which only holds if the follow reached the
        // server after the sign-in.
        Activity again = AppHost.start(new Intent(main, SpecificCircleActivity.class).putExtra("id", "21").putExtra("name", "Tips and tricks"));
        assertTrue(AppHost.texts(again).toString(), AppHost.texts(again).contains("Following"));
    }

    /** The Phone One circle's list as Dave sees it, after Bob has posted the given number of notes there. */
    private static RefreshListView phoneOneListWithNotes(int notes) throws IOException {
        // Each test that uses this helper gets its server started here, before any posts.
        AppHost.startServer();
        for (int i = 1; i <= notes; i++) {
            // Bob's notes are posted to forum 11 through the new-topic path before Dave opens the
            // circle, so they are the newest topics there.
            AppHost.postAs("Bob", Path.KEY_NEW_TOPIC, "fid", "11", "subject", "Phone One note " + i, "message", "Note " + i);
        }
        Activity main = AppHost.laterMainScreen("Dave");
        Activity circle = AppHost.start(new Intent(main, SpecificCircleActivity.class).putExtra("id", "11").putExtra("name", "Phone One"));
        // The first RefreshListView in the circle page's window is taken as its topic list.
        return AppHost.views(circle.getWindow().getDecorView(), RefreshListView.class).get(0);
    }

    @Test
    public void aCirclePageThatFailedIsAskedForAgainAtTheListsEnd() throws Exception {
        // With 10 new notes, the older First week with Phone One is no longer on the first page.
        RefreshListView list = phoneOneListWithNotes(10);
        // the oldest topic is the one on the second page
        assertFalse(AppHost.rowTexts(list.getRefreshableView()).contains("First week with Phone One"));
        // The first scroll to the end happens offline, so that page request fails. The second
        // scroll, online, must ask for the same page again.
        AppHost.offline(() -> AppHost.scrollToFoot(list));
        AppHost.scrollToFoot(list);
        assertTrue(AppHost.rowTexts(list.getRefreshableView()).contains("First week with Phone One"));
    }

    @Test
    public void aRecommendedCircleWhoseFollowFailsShowsFollowAgain() throws Exception {
        ListView rows = phoneOneListWithNotes(3).getRefreshableView();
        View card = null;
        // Builds rows from the adapter in order and stops at the first one that is a
        // CircleRecommendView card.
        for (int i = 0; card == null; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            card = row instanceof CircleRecommendView ? row : null;
        }
        // The settle lets the card's content load before its Follow label is looked up.
        AppHost.settle(2000);
        TextView follow = (TextView) AppHost.find(card, "Follow");
        // The tap and its settle both run offline, so the follow request fails, and the label must
        // read Follow again afterwards.
        AppHost.offline(() -> {
            follow.performClick();
            AppHost.settle(2000);
        });
        assertEquals("Follow", follow.getText().toString());
    }

    @Test
    public void createCircleOpensTheResult() {
        // Dave is signed in before the create form is opened.
        AppHost.laterMainScreen("Dave");
        Activity create = AppHost.start(new Intent(AppHost.app(), CircleCreateActivity.class));
        ((EditText) create.findViewById(R.id.circle_create_name)).setText("Night photos");
        ((EditText) create.findViewById(R.id.circle_create_description)).setText("Pictures after dark");
        // Submit sends the name and description. On success the form finishes and starts the
        // result screen.
        AppHost.find(create, "Submit").performClick();
        AppHost.settle(1000);
        assertTrue(create.isFinishing());
        Activity result = AppHost.next(create);
        assertEquals(CircleCreateResultActivity.class, result.getClass());
        assertTrue(AppHost.texts(result).contains("Your circle has been submitted for review"));
    }

    @Test
    public void myCirclesShowsFollowedCirclesAndNewestShowsAll() {
        Activity manager = openManager(AppHost.laterMainScreen("Dave"));
        // One extra follow gives Dave three followed circles: Phone One, Phone Two, and Tips and
        // tricks.
        tapRowText(manager, "Tips and tricks", "Follow");
        manager.finish();
        // A newly opened main screen loads the tab with the new follow in place.
        Activity main = AppHost.laterMainScreen();
        View mine = AppHost.tab(main, 1, MyCircleFragment.class);
        List<String> texts = LaterMain.listTexts(mine);
        // MY_FOLLOWS header, CIRCLE_THREADS of the followed circles, CIRCLE_RECOMMEND cards of the others
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Phone One", "Phone Two", "Tips and tricks",
                "First week with Phone One", "Three gestures worth knowing")));
        // Morning fog over the lake must not show in My circles, yet it must show on the Newest
        // tab below.
        assertFalse(texts.toString(), texts.contains("Morning fog over the lake"));

        // Tab 3 holds CircleNewestFragment, whose list has posts from circles Dave does not follow
        // as well.
        View newest = AppHost.tab(main, 3, CircleNewestFragment.class);
        texts = LaterMain.listTexts(newest);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Morning fog over the lake",
                "Three gestures worth knowing", "First week with Phone One")));
    }
}
