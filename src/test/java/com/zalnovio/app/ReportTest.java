/*
 * Exercises the report page of MainActivity under Robolectric. Each test starts on the form with a
 * camera app installed, fills it through simulated taps, and checks both the screen and what the
 * CMS stub server stored under storage. takePhoto plays the whole camera round trip and blocks
 * until the slot's upload indicator hides; choose opens a combobox dialog, checks items by
 * position and confirms. The form and photos fields hold views of the current activity, so
 * openReportForm must run again after any new start().
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.IServices;
import com.zalnovio.app.core.services.Services;
import com.zalnovio.app.data.AppSettings;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.pages.MainActivity;
import com.zalnovio.stubs.CmsServer;

import java.io.File;
import java.io.OutputStream;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ReportTest extends AppTestBase {

    // where Android 15's createChooser keeps the IntentSender that it is given
    private static final String CHOOSER_RESULT_SENDER = "android.intent.extra.CHOOSER_RESULT_INTENT_SENDER";

    private MainActivity activity;

    /**
     * The form's root, two parents above the photo container. Tests address its controls by child
     * position: index 3 is the combobox whose value is sent as kind, index 5 is a combobox that
     * takes several items, and the last child is the send button.
     */
    private ViewGroup form;

    private ViewGroup photos;

    @Before
    public void startWithACamera() {
        activity = start();
        addCameraApp(activity);
        openReportForm();
    }

    private void openReportForm() {
        clickMenu(activity, "Report");
        photos = shown(activity.getWindow().getDecorView(), R.id.report_control_photo_container);
        form = (ViewGroup) photos.getParent().getParent();
    }

    /** Taps the empty slot, picks the camera, which takes a 1024x768 picture; meanwhile runs before the upload ends. */
    private void takePhoto(Runnable meanwhile) throws Exception {
        // The picture goes into the last slot, which then stays as that photo while a fresh empty
        // slot is appended; that is why one photo gives two children.
        View slot = photos.getChildAt(photos.getChildCount() - 1);
        slot.findViewById(R.id.report_control_photo_img).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        ((IntentSender) chooser.getParcelableExtra(CHOOSER_RESULT_SENDER)).sendIntent(activity, 0, null, null, null);
        // The camera intent inside the chooser names the output URI, and the test writes the
        // picture there as a camera app would. PNG is lossless, so the quality of 100 has no
        // effect.
        Uri output = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        // Runs after the result has started the upload but before the wait, so a caller can act
        // mid-upload, as the delete case does.
        meanwhile.run();
        View uploading = slot.findViewById(R.id.report_control_photo_img_uploading);
        waitFor(() -> uploading.getVisibility() != View.VISIBLE);
    }

    /**
     * Idling the main looper lets the dialog's commit run. The dialog is then found by the tag
     * combobox among the child fragments of the activity's last fragment, which is the page that
     * holds the form.
     */
    private DialogFragment openCombobox(int index) {
        form.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        return (DialogFragment) pages.get(pages.size() - 1).getChildFragmentManager().findFragmentByTag("combobox");
    }

    private void choose(int index, int... items) {
        DialogFragment dialog = openCombobox(index);
        ListView list = dialog.requireView().findViewById(R.id.list_view);
        for (int item : items) {
            list.performItemClick(null, item, item);
        }
        dialog.requireView().findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFormIsCheckedThenSentWithEachControlsResultAndCleared() throws Exception {
        View send = form.getChildAt(form.getChildCount() - 1);
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screenTexts(activity).contains("Please fill in the marked fields."));
        assertTrue(shown(photos, R.id.report_control_photo_img).getBackground() instanceof GradientDrawable);
        assertTrue(form.getChildAt(3).getBackground() instanceof GradientDrawable);

        takePhoto(() -> {});
        choose(3, 0);
        assertFalse(form.getChildAt(3).getBackground() instanceof GradientDrawable);
        send.performClick();
        waitFor(() -> screenTexts(activity).contains("Your report was sent."));
        File[] reports = new File(storage, "reports").listFiles();
        assertEquals(1, reports.length);
        // The \A delimiter makes Scanner return the whole file as one token. The stub stores each
        // field as text, so kind and places arrive as JSON array strings and photos holds the
        // upload URL.
        JSONObject report = new JSONObject(new Scanner(reports[0]).useDelimiter("\\A").next());
        assertEquals("[\"pothole\"]", report.getString("kind"));
        assertEquals("[]", report.getString("places"));
        assertTrue(new JSONArray(report.getString("photos")).getString(0).startsWith("http://localhost:8765/uploads/"));
        assertEquals(1, photos.getChildCount());
        assertEquals("…", ((TextView) form.getChildAt(3)).getText().toString());

        takePhoto(() -> {});
        choose(3, 0);
        // Points report sending at /files/none. The stub answers 404 there because no such file
        // exists, so this send fails.
        Injector.getInstance().register(IServices.class, new Services(new AppSettings(new JSONObject(
                "{services: {CMS_REPORTS_POST: 'http://localhost:8765/files/none'}}"))));
        send.performClick();
        waitFor(() -> screenTexts(activity).contains("Sending your report failed."));
        // This send is still in flight when the form's fragment is removed. The sleep and idle let
        // its answer be handled after the view is gone; the test only requires that nothing
        // throws.
        send.performClick();
        activity.getSupportFragmentManager().beginTransaction().remove(FragmentManager.findFragment(form)).commitNow();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePhotoControlTakesAPictureUploadsItSampledDownAndDeletesIt() throws Exception {
        photos.getChildAt(0).findViewById(R.id.report_control_photo_img).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        takePhoto(() -> {});
        File[] uploads = new File(storage, "uploads").listFiles();
        assertEquals(1, uploads.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the size. 512x384 is the 1024x768 picture halved on each
        // side, so the app sampled it down before uploading.
        BitmapFactory.decodeFile(uploads[0].getPath(), size);
        assertEquals(List.of(512, 384), List.of(size.outWidth, size.outHeight));
        assertEquals(2, photos.getChildCount());

        View uploaded = photos.getChildAt(0);
        uploaded.findViewById(R.id.report_control_selected_image).performClick();
        View delete = uploaded.findViewById(R.id.report_control_photo_img_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        takePhoto(delete::performClick);
        assertEquals(2, photos.getChildCount());

        // With the server stopped, the upload fails and the slot offers retry. After a restart on
        // the same folders, retrying makes three stored files, since the stub keeps the file of
        // the photo deleted earlier.
        server.stop();
        takePhoto(() -> {});
        View failed = photos.getChildAt(1);
        View retry = failed.findViewById(R.id.report_control_photo_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        failed.findViewById(R.id.report_control_selected_image).performClick();
        assertEquals(View.VISIBLE, failed.findViewById(R.id.report_control_photo_img_delete).getVisibility());
        server = CmsServer.start(albums, storage);
        retry.performClick();
        waitFor(() -> new File(storage, "uploads").listFiles().length == 3);

        // Before these calls the container holds two photos and the empty slot. Adding two and
        // deleting one leaves 3 + 2 - 1 = 4 children.
        takePhoto(() -> {});
        takePhoto(() -> {});
        photos.getChildAt(0).findViewById(R.id.report_control_photo_img_delete).performClick();
        assertEquals(4, photos.getChildCount());
    }

    @Test
    public void theComboboxDialogChecksOneOrManyItemsRightToLeftAndCancelChangesNothing() throws Exception {
        // A fresh activity lets the app.json settings, with rtl set to true, be registered before
        // openReportForm builds the form.
        activity = start();
        Injector.getInstance().register(IAppData.class, new AppSettings(new JSONObject(
                new Scanner(activity.getAssets().open("app.json")).useDelimiter("\\A").next()).put("rtl", true)));
        openReportForm();
        choose(3, 1);
        assertEquals("Broken light", ((TextView) form.getChildAt(3)).getText().toString());
        DialogFragment dialog = openCombobox(3);
        ListView list = dialog.requireView().findViewById(R.id.list_view);
        assertTrue(list.isItemChecked(1));
        list.performItemClick(null, 0, 0);
        CheckedTextView row = (CheckedTextView) list.getChildAt(0);
        assertEquals(List.of(View.LAYOUT_DIRECTION_RTL, View.LAYOUT_DIRECTION_RTL, View.LAYOUT_DIRECTION_RTL), List.of(form.getLayoutDirection(),
                dialog.requireView().findViewById(R.id.title).getLayoutDirection(), row.getLayoutDirection()));
        assertTrue("the radio button sits left of its text", row.getPaddingLeft() > row.getPaddingRight());
        dialog.requireView().findViewById(R.id.button_cancel).performClick();
        assertEquals("Broken light", ((TextView) form.getChildAt(3)).getText().toString());

        // Checking items 0 and 2 joins their labels with a comma and a space.
        choose(5, 0, 2);
        assertEquals("Street, School", ((TextView) form.getChildAt(5)).getText().toString());
    }
}
