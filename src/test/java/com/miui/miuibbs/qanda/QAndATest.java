/*
 * Follows questions and answers through the app: asking with a reward or with a picture, listing
 * by chip, answering, choosing the best answer and deleting. Within one test the user is switched
 * with signOut and AppHost.signIn, so the same server state carries from the asker to the answerer
 * and back. open and rowOf find a question by its text among the rows the adapter builds, click
 * that row, and return the detail screen once it settles. chip does the same for the Ask everybody
 * tab's headers, and checks which pager page opened.
 */
package com.miui.miuibbs.qanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.R;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.business.maintab.fragmentpage.askeverybody.AskEverybodyFragment;
import com.miui.miuibbs.business.qanda.askquestion.AskQuestionActivity;
import com.miui.miuibbs.business.qanda.qandadetail.QAndADetailActivity;
import com.miui.miuibbs.business.qanda.qandalist.QAndAActivity;
import com.miui.miuibbs.business.qanda.qandalist.QAndAFragmentPagerAdapter;
import com.miui.miuibbs.myspace.MySpaceActivity;
import com.miui.miuibbs.widget.RefreshListView;
import com.miui.miuibbs.widget.UrlImageView;
import com.miui.miuibbs.writing.ComposeTest;
import com.miui.miuibbs.writing.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QAndATest {

    private static Activity questions() {
        // Each call starts a fresh list, so it shows what the server holds at that moment.
        return AppHost.start(new Intent().setClassName(AppHost.app(), QAndAActivity.class.getName()));
    }

    @Test
    public void questionWithRewardIsPostedAndListed() {
        AppHost.startServer();
        AppHost.mainScreen();
        // a later start (past the first-run prompt) learns the device's forum, where questions go
        AppHost.launch();
        AppHost.signIn("Alice", "secret");
        Activity list = questions();
        list.findViewById(R.id.floatingActionButton).performClick();
        Activity ask = AppHost.next(list);
        assertEquals(AskQuestionActivity.class, ask.getClass());

        // a subject under the minimum is refused and the screen stays
        ((EditText) ask.findViewById(R.id.etSubject)).setText("Hi");
        ask.findViewById(R.id.btnSend).performClick();
        // With the two-letter subject the send is refused and the screen does not finish.
        assertFalse(ask.isFinishing());

        ((EditText) ask.findViewById(R.id.etSubject)).setText("Best slim case?");
        ((EditText) ask.findViewById(R.id.cetMessage)).setText("Looking for a slim case that keeps the camera safe.");
        ask.findViewById(R.id.iBtnSelectWealth).performClick();
        View table = ask.findViewById(R.id.wealthTableLayout);
        // Alice holds 35 wealth: rewards up to 30 can be offered, 50 not
        assertTrue(AppHost.find(table, "30").isEnabled());
        assertFalse(AppHost.find(table, "50").isEnabled());
        AppHost.find(table, "30").performClick();
        assertEquals("Reward: 30 wealth", ((TextView) ask.findViewById(R.id.tvSelectedWealth)).getText().toString());
        // The settle of 3000 after a send with a valid subject and reward lets the post return
        // before the finishing check.
        ask.findViewById(R.id.btnSend).performClick();
        AppHost.settle(3000);
        assertTrue(ask.isFinishing());

        List<String> texts = AppHost.texts(questions());
        assertTrue(texts.toString(), texts.contains("Best slim case?"));
        // The reward shows in the question's row as its number.
        assertTrue(texts.toString(), texts.contains("30"));

        // Bob answers it
        signOut();
        AppHost.signIn("Bob", "secret");
        Activity detail = open("Best slim case?");
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).contains("Looking for a slim case that keeps the camera safe."));
        detail.findViewById(R.id.text_hint).performClick();
        ((EditText) detail.findViewById(R.id.edit_text)).setText("The clear slim case fits well.");
        // button3 sends the answer typed into the edit text that the tap on the hint revealed.
        detail.findViewById(android.R.id.button3).performClick();
        AppHost.settle(3000);

        // Alice chooses it as the best answer
        signOut();
        AppHost.signIn("Alice", "secret");
        detail = open("Best slim case?");
        ListView answers = ((RefreshListView) detail.findViewById(R.id.refreshListView)).getRefreshableView();
        // rowOf gives the adapter position, and both the long click and getView take that same
        // position.
        int row = rowOf(answers, "The clear slim case fits well.");
        View answer = answers.getAdapter().getView(row, null, answers);
        assertEquals(View.GONE, answer.findViewById(R.id.ivBestMark).getVisibility());
        // The long-press listener is called directly with the built row. The dialog it opens is
        // then searched for its "Best answer" row.
        answers.getOnItemLongClickListener().onItemLongClick(answers, answer, row, 0);
        assertTrue(AppHost.clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Best answer"));
        AppHost.settle(2000);
        // The row is built again through the adapter so its state is read after the update.
        answer = answers.getAdapter().getView(row, null, answers);
        assertEquals(View.VISIBLE, answer.findViewById(R.id.ivBestMark).getVisibility());
    }

    @Test
    public void eachChipOfAskEverybodyOpensItsListOfQuestions() throws IOException {
        AppHost.startServer();
        // The question is posted with the special and rewardprice fields; as asserted below, it
        // lists under "Top rewards" while the other question does not.
        AppHost.postAs("Alice", Path.KEY_NEW_TOPIC, "fid", "12", "typeid", "103", "special", "3", "rewardprice", "20",
                "subject", "Which charger is safe?", "message", "The one in the box broke.");
        Activity main = AppHost.laterMainScreen("Bob");
        View askEverybody = AppHost.tab(main, 2, AskEverybodyFragment.class);

        List<String> newest = chip(main, askEverybody, "Newest", 0);
        assertTrue(newest.toString(), newest.containsAll(Arrays.asList("Which charger is safe?", "How do I move apps to the SD card?")));
        List<String> rewards = chip(main, askEverybody, "Top rewards", 1);
        assertTrue(rewards.toString(), rewards.contains("Which charger is safe?"));
        assertFalse(rewards.toString(), rewards.contains("How do I move apps to the SD card?"));
    }

    /** Taps the chip of the tab's header, and gives the texts of the page that the Q&A list it opened shows. */
    private static List<String> chip(Activity main, View tab, String text, int page) {
        ((View) AppHost.find(tab, text).getParent()).performClick();
        AppHost.settle(1000);
        Activity list = AppHost.next(main);
        assertEquals(QAndAActivity.class, list.getClass());
        ViewPager pager = (ViewPager) list.findViewById(R.id.viewPager);
        assertEquals(page, pager.getCurrentItem());
        // The shown page's fragment view comes from the pager adapter, and its first ListView
        // holds the rows.
        View shown = ((QAndAFragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        return AppHost.rowTexts(AppHost.views(shown, ListView.class).get(0));
    }

    @Test
    public void aMemberDeletesTheirOwnQuestion() throws IOException {
        AppHost.startServer();
        AppHost.mainScreen();
        // The question is posted through postAs before the same member signs in, so the app opens
        // it as that member's own.
        AppHost.postAs("Alice", Path.KEY_NEW_TOPIC, "fid", "12", "typeid", "103", "special", "3",
                "subject", "Which charger is safe?", "message", "The one in the box broke.");
        AppHost.signIn("Alice", "secret");
        Activity detail = open("Which charger is safe?");
        detail.findViewById(R.id.image_action_view).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The delete item must be visible to the asker. Its listener is then invoked directly
        // through the menu's shadow.
        assertTrue(menu.getMenu().findItem(R.id.delete_topic).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_topic));
        AppHost.settle(500);
        // Choosing "Other" in the reason dialog is followed by a click on the latest dialog's
        // positive button, which carries out the delete.
        assertTrue(AppHost.clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Other"));
        AppHost.settle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        AppHost.settle(2000);
        // The detail finishes after the delete, and a fresh list no longer shows the question.
        assertTrue(detail.isFinishing());
        assertFalse(AppHost.texts(questions()).contains("Which charger is safe?"));
    }

    @Test
    public void questionAskedWithAPictureShowsItOnItsDetail() throws IOException {
        Gallery.install();
        // A 400 by 300 picture is put into the test gallery, ready for the picker below.
        Gallery.addPicture("owl.jpg", 400, 300, Color.DKGRAY);
        AppHost.startServer();
        AppHost.mainScreen();
        // a later start (past the first-run prompt) learns the device's forum, where questions go
        AppHost.launch();
        AppHost.signIn("Alice", "secret");
        Activity main = AppHost.laterMainScreen();
        ((View) AppHost.find(AppHost.tab(main, 2, AskEverybodyFragment.class), "Newest").getParent()).performClick();
        Activity list = AppHost.next(main);
        list.findViewById(R.id.floatingActionButton).performClick();
        Activity ask = AppHost.next(list);
        ((EditText) ask.findViewById(R.id.etSubject)).setText("Which clip-on lens suits owls at dusk?");
        ((EditText) ask.findViewById(R.id.cetMessage)).setText("Here is the owl I tried at dusk, blurred at every zoom.");
        Activity picker = ComposeTest.openPicker(ask, R.id.iBtnAttachImage);
        ((GridView) picker.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        // The picker's first grid cell is selected, then ComposeTest.done is called with the ask
        // screen, the picker, a count of 1 and the message field.
        ComposeTest.done(ask, picker, 1, R.id.cetMessage);
        ask.findViewById(R.id.btnSend).performClick();
        AppHost.settle(3000);
        Activity again = questions();
        // The new question may arrive after the first load, so the test waits up to 5000 ms for
        // it.
        AppHost.settleUntil(() -> AppHost.texts(again).contains("Which clip-on lens suits owls at dusk?"), 5000);

        Activity detail = open("Which clip-on lens suits owls at dusk?");
        View header = detail.findViewById(R.id.msgSegmentLinearView);
        assertTrue(AppHost.texts(header).toString(), AppHost.texts(header).contains("Here is the owl I tried at dusk, blurred at every zoom."));
        // One UrlImageView in the header stands for the picture sent with the question.
        assertEquals(1, AppHost.views(header, UrlImageView.class).size());
    }

    @Test
    public void answerSentOnAQuestionShowsThereAtOnce() {
        AppHost.startServer();
        AppHost.mainScreen();
        AppHost.signIn("Alice", "secret");
        // as the post detail opens the question it belongs to
        Activity detail = AppHost.start(new Intent(AppHost.app(), QAndADetailActivity.class).putExtra("tid", "5005"));
        detail.findViewById(R.id.text_hint).performClick();
        ((EditText) detail.findViewById(R.id.edit_text)).setText("Long-press the app, then Move to SD card.");
        detail.findViewById(android.R.id.button3).performClick();
        ListView answers = ((RefreshListView) detail.findViewById(R.id.refreshListView)).getRefreshableView();
        // The answer has to appear in the open list without the screen being reopened.
        AppHost.settleUntil(() -> AppHost.rowTexts(answers).contains("Long-press the app, then Move to SD card."), 5000);
        assertTrue(AppHost.rowTexts(answers).toString(), AppHost.rowTexts(answers).contains("Long-press the app, then Move to SD card."));
    }

    private static Activity open(String question) {
        Activity list = questions();
        // The first ListView under the window's decor view is the question list.
        ListView rows = AppHost.views(list.getWindow().getDecorView(), ListView.class).get(0);
        int row = rowOf(rows, question);
        // The click passes the built row, with the row's position used as both the position and
        // the id.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Activity detail = AppHost.next(list);
        assertEquals(QAndADetailActivity.class, detail.getClass());
        // Settling 2000 ms lets the detail load its question and answers before callers read them.
        AppHost.settle(2000);
        return detail;
    }

    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppHost.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        // The failure message is the text that no row contained.
        throw new AssertionError(text);
    }

    /** Signs out through the program's own "Sign out" row of its space screen. */
    private static void signOut() {
        Activity space = AppHost.start(new Intent(AppHost.app(), MySpaceActivity.class));
        assertTrue(AppHost.clickRow(space, "Sign out"));
        // The confirmation's positive button signs the user out, and settle lets that finish
        // before the next sign-in.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        AppHost.settle(2000);
    }
}
