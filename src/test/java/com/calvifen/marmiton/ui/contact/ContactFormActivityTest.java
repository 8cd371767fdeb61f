package com.calvifen.marmiton.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.calvifen.marmiton.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import start.AppRunner;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ContactFormActivityTest {

    @Test
    public void contactDeepLinkSendsTheMessageByMail() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        ContactFormActivity activity = Robolectric.buildActivity(ContactFormActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://contact"))).setup().get();

        // Without a reason the form asks for one and sends nothing.
        ((EditText) activity.findViewById(R.id.message_edittext)).setText("The timer rings twice");
        shadowOf(activity).clickMenuItem(R.id.send_message);
        assertEquals(activity.getString(R.string.contact_error_no_reason), ShadowToast.getTextOfLatestToast());

        ((RadioButton) activity.findViewById(R.id.issue_radio)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.send_message);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("Contact: A problem", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT)).contains("The timer rings twice"));
    }

    @Test
    public void aPictureChosenInTheGalleryFillsTheFirstSlot() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppRunner.Run run = AppRunner.start(new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://contact")));

        // The gallery (AppRunner's) hands back its photo, decoded off the main thread and shown beside the button.
        run.front().findViewById(R.id.first_screen_capture_imagebutton).performClick();
        Activity activity = run.settle();
        ImageView first = activity.findViewById(R.id.first_screen_capture_imageview);
        assertTrue(first.getDrawable() instanceof BitmapDrawable);
        // Set on the main thread, the picture leaves the window free to lay itself out again.
        assertFalse(activity.getWindow().getDecorView().isLayoutRequested());
    }
}
