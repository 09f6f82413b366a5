/*
 * Round-trips the drafts the compose screen builds through an Android Parcel under Robolectric,
 * and checks what the copy keeps. appendPicture builds rich text in which each picture is a
 * UriImageSpan over ComposeEditText.ATTACHMENT_PLACEHOLDER. parcel writes a draft, rewinds the
 * parcel and reads it back with the class's CREATOR. The assertions then test the copy's fields,
 * its spans and the output of formatMessage.
 */
package com.miui.miuibbs.writing;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.miui.miuibbs.provider.PostDraft;
import com.miui.miuibbs.provider.ReplyDraft;
import com.miui.miuibbs.provider.TopicDraft;
import com.miui.miuibbs.widget.ComposeEditText;
import com.miui.miuibbs.widget.UriImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The drafts the compose screen hands to SyncService, as the service receives them. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    @Test
    public void topicDraftKeepsItsPicturesInOrderAndTheyBecomeAttachments() {
        // The pictures go in as b.jpg and then a.jpg, so the expected ids 7 and 8 below follow
        // each picture's place in the text, not its file name.
        SpannableStringBuilder text = new SpannableStringBuilder("Look\n");
        appendPicture(text, "file:///sdcard/Pictures/b.jpg");
        text.append("and\n");
        appendPicture(text, "file:///sdcard/Pictures/a.jpg");
        // Styling from the editor is not a picture and does not travel.
        text.setSpan(new StyleSpan(1), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TopicDraft draft = new TopicDraft("Subject", text, "11");
        draft.setTypeId("101");

        TopicDraft received = parcel(draft, TopicDraft.CREATOR);

        assertEquals("Subject", received.getSubject());
        assertEquals("11", received.getFid());
        assertEquals("101", received.getTypeId());
        List<Object> spans = received.getSpans();
        // Two spans, not three: the StyleSpan over 0..4 is expected to be dropped, and only the
        // two picture spans are kept.
        assertEquals(2, spans.size());
        assertEquals("Look\n[attach]7[/attach]\nand\n[attach]8[/attach]\n",
                received.formatMessage(Arrays.asList("7", "8")));
        // With fewer ids than pictures the text goes out as written.
        assertEquals(text.toString(), received.formatMessage(Arrays.asList("7")));
    }

    @Test
    public void replyDraftKeepsItsTopicAndPostAndPlainTextStaysPlain() {
        ReplyDraft received = parcel(new ReplyDraft(null, "Thanks", "5003", "9021"), ReplyDraft.CREATOR);
        assertEquals("5003", received.getTid());
        assertEquals("9021", received.getPid());
        // With no pictures, the message is expected back as a plain String rather than a Spanned,
        // and formatMessage then accepts a null id list.
        assertEquals(String.class, received.getMessage().getClass());
        assertEquals(0, received.getSpans().size());
        assertEquals("Thanks", received.formatMessage(null));
    }

    private static void appendPicture(SpannableStringBuilder text, String uri) {
        int start = text.length();
        text.append(ComposeEditText.ATTACHMENT_PLACEHOLDER);
        // A transparent ColorDrawable serves as the span's image, so nothing is decoded, and the
        // URIs name files that the test never creates.
        UriImageSpan span = new UriImageSpan(new android.graphics.drawable.ColorDrawable(0));
        span.setUri(Uri.parse(uri));
        text.setSpan(span, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append("\n");
    }

    private static <T extends PostDraft> T parcel(T draft, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        draft.writeToParcel(parcel, 0);
        // Rewind before reading: writeToParcel leaves the position at the end, where
        // createFromParcel would find nothing to read.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
