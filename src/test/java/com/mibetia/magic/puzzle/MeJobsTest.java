/*
 * Drives the Me tab of the main screen and the screens it leads to under Robolectric against the
 * test server. It covers the shown details and photo, choosing a new head photo through the
 * permission prompt, the album pick and the camera, clearing the cache, about us, feedback and
 * binding a phone. openMe sets the shared main field by logging in, and the photo helpers act on
 * the activities that main starts. choose comes first and answerPrompt or answerPick follow, since
 * each takes entries off main's queue of activities started for a result. Photos are told apart by
 * their centre pixel alone, so the tests need the picked colour, the server's avatar and the
 * default drawable to differ there.
 */
package com.mibetia.magic.puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mibetia.magic.puzzle.activity.AboutUsActivity;
import com.mibetia.magic.puzzle.activity.BindPhoneActivity;
import com.mibetia.magic.puzzle.activity.CallbackActivity;
import com.mibetia.magic.puzzle.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Native graphics mode gives bitmaps real pixels, which the centre-pixel checks read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeJobsTest extends AppTestBase {
    private static final int SERVER_AVATAR = 0xff858585; // the seed's avatar.png
    /**
     * Fills the whole picture that answerPick returns, so the centre of the picture is this colour
     * however the photo view scales it.
     */
    private static final int PICKED = 0xff336699;
    /**
     * The two storage permissions in the order the album choice must request them, since
     * assertArrayEquals compares order too.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set by openMe, and replaced by each later openMe with the new login's activity; every helper
     * finds views and reads started activities through it.
     */
    private MainActivity main;

    /** Logs in and opens the Me tab, waiting for the server's details and the photo. */
    private void openMe(String account, String password) {
        main = login(account, password);
        main.findViewById(R.id.main_me_ll).performClick();
        // The nickname view exists only once the tab is shown, and it is filled only when the
        // server's details arrive, so the wait checks both.
        waitUntil(() -> main.findViewById(R.id.me_nick_name) != null && text(R.id.me_nick_name).length() > 0);
        // Also waits for the photo, whose drawable can be set after the texts; the returned pixel
        // is dropped.
        shownPhoto();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The centre pixel of the picture that the photo view shows. */
    private int shownPhoto() {
        ImageView photo = main.findViewById(R.id.me_head_photo);
        // Any drawable that is not a bitmap is waited past, so getBitmap is only ever called on a
        // BitmapDrawable.
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // For the 16 by 16 picked picture the centre is pixel (8, 8).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private int defaultPhoto() {
        // Decodes the app's default drawable tx itself, so the expected colour comes from the
        // resource and not from a copied constant.
        Bitmap b = BitmapFactory.decodeResource(main.getResources(), R.drawable.tx);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Taps the photo and picks the given item of the chooser. */
    private AlertDialog choose(String item) {
        // Empties main's queue of activities started for a result, so the reads after the tap see
        // only what this choice starts; the body is empty because each call already removes one
        // entry.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
        }
        main.findViewById(R.id.me_head_photo).performClick();
        // The chooser is found by its album item, the one text it always shows.
        AlertDialog dialog = (AlertDialog) waitForDialog("从相册选一张");
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                // Clicks each row whose text equals the item, passing its index as both position
                // and id; an item not in the list clicks nothing.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        waitUntil(() -> true);
        return dialog;
    }

    /** Answers the permission prompt that the app shows; gives the permissions it asked for. */
    private String[] answerPrompt(boolean grant) {
        ShadowActivity.IntentForResult prompt;
        do {
            prompt = shadowOf(main).getNextStartedActivityForResult();
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(prompt.intent.getAction()));
        String[] asked = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] answers = new int[asked.length];
        // Every asked permission gets the same answer.
        Arrays.fill(answers, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting in the shadow application makes the app's later permission checks pass; a
            // denial leaves them ungranted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // Hands the answers back the way the system's permission screen would, as the names and
        // results extras on the request's own intent.
        shadowOf(main).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answers));
        waitUntil(() -> true);
        return asked;
    }

    /** Answers the album pick that the app started with a small picture of one colour. */
    private File answerPick() throws Exception {
        // The next entry must be the album pick, so any earlier entries must already be taken, as
        // answerPrompt does.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PICKED);
        File png = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers with the picture as a file Uri, which is the data an album pick result carries.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        return png;
    }

    @Test
    public void meShowsTheServersDetailsAndTheStoredPhotoOrTheDefault() {
        openMe("xiaoming", "123456");
        assertEquals("小明", text(R.id.me_nick_name));
        assertEquals("实验小学", text(R.id.me_school_name));
        assertEquals("四年级（2班）", text(R.id.me_class_name));
        // This account's seed avatar comes from the server and is matched by its centre colour.
        assertEquals(SERVER_AVATAR, shownPhoto());

        // A second login replaces main; this account has no stored photo, so the default drawable
        // must be shown.
        openMe("xiaohong", "234567");
        assertEquals("小红", text(R.id.me_nick_name));
        assertEquals("四年级（1班）", text(R.id.me_class_name));
        assertEquals(defaultPhoto(), shownPhoto());
    }

    @Test
    public void avatarFromTheAlbumOnceTheUserGrantsIsUploadedSavedAndShown() throws Exception {
        openMe("xiaoming", "123456");
        // the camera asks for the camera too; refusing tells where to change it
        choose("拍照");
        // Denying returns the asked names, and the camera choice must include the camera among
        // them.
        assertTrue(Arrays.asList(answerPrompt(false)).contains(Manifest.permission.CAMERA));
        assertEquals("您选择了取消，您可以到设置里修改权限", ShadowToast.getTextOfLatestToast());
        // After the refusal nothing further is started, so no camera opens.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        choose("从相册选一张");
        // Granting the storage pair leads straight on to the album pick that is answered next.
        assertArrayEquals(STORAGE, answerPrompt(true));
        File png = answerPick();

        waitUntil(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        String icon = prefs.getPhoto();
        // The stored photo becomes the server's address for the upload, under its files/upload-
        // path.
        assertTrue(icon, icon.startsWith(server.url() + "/files/upload-"));
        try (InputStream in = new URL(icon).openStream()) {
            // The server serves back exactly the bytes of the picked file.
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }
        waitUntil(() -> shownPhoto() == PICKED);

        // the server keeps it as the user's head icon: the next login gives it
        prefs.setPhoto(null);
        login("xiaoming", "123456");
        assertEquals(icon, prefs.getPhoto());
    }

    @Test
    public void withPermissionsGrantedTheChooserGoesStraightOnAndAFailedSaveShowsTheDefaultPhoto() throws Exception {
        // Granted up front, so none of the choices below shows a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        openMe("xiaoming", "123456");
        // Kept to show that the failed save below leaves the stored photo as it was.
        String stored = prefs.getPhoto();

        AlertDialog dialog = choose("取消");
        // Cancel closes the chooser and starts nothing.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        choose("拍照");
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture is told to write to a content Uri, not a file Uri.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // A cancelled capture with no data must be handled without starting anything new.
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        waitUntil(() -> true);

        choose("从相册选一张");
        // No permission is asked, as both sets were granted.
        assertNull(shadowOf(main).getLastRequestedPermission());
        // A token the server rejects makes the upload after the pick fail.
        prefs.setAccessToken("expired");
        answerPick();
        waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed save the view falls back to the default picture, while the stored
        // address stays unchanged.
        assertEquals(defaultPhoto(), shownPhoto());
        assertEquals(stored, prefs.getPhoto());
    }

    @Test
    public void clearCacheAsksThenClearsAndShowsTheNewSize() throws Exception {
        // A 4096-byte file under the cache directory, so the shown size cannot read 0.0B.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "web/page.bin");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[4096]);
        openMe("xiaoming", "123456");
        assertFalse(text(R.id.me_cache_size).equals("0.0B"));

        main.findViewById(R.id.me_cache).performClick();
        AlertDialog dialog = (AlertDialog) waitForDialog("确定清理软件缓存吗?");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        // The confirm removes the file and the shown size is worked out again as 0.0B.
        assertFalse(cached.exists());
        assertEquals("0.0B", text(R.id.me_cache_size));
    }

    @Test
    public void aboutUsShowsTheAppAndItsVersion() {
        openMe("xiaoming", "123456");
        main.findViewById(R.id.me_aboutus).performClick();
        // Builds the about screen from the intent the tap started, since Robolectric only records
        // started activities and does not create them.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, nextStartedActivity()).setup().get();
        String shown = texts(about.getWindow().getDecorView());
        assertTrue(shown, shown.contains(about.getString(R.string.app_name)));
        assertTrue(shown, shown.contains("版本号：1.0.0"));
    }

    @Test
    public void feedbackIsStoredByTheServer() {
        login("xiaoming", "123456");
        // The feedback screen is built directly; the login before it supplies the user for the
        // request.
        CallbackActivity feedback = Robolectric.setupActivity(CallbackActivity.class);
        feedback.findViewById(R.id.callback_submit).performClick();
        // Submitting empty content is refused with a toast, and nothing reaches the server, as the
        // single stored entry below shows.
        assertEquals("请填写反馈内容！", ShadowToast.getTextOfLatestToast());

        // The spaces around the text must be trimmed before sending, so the server stores the text
        // without them.
        type(feedback, R.id.callback_content, "  希望多出几关四阶幻方  ");
        feedback.findViewById(R.id.callback_submit).performClick();
        // A successful submit finishes the screen.
        waitUntil(feedback::isFinishing);
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("希望多出几关四阶幻方"), server.feedbacks());
    }

    @Test
    public void bindPhoneBindsThePhoneByItsSmsCode() {
        login("xiaoli", "456789");
        BindPhoneActivity bind = Robolectric.setupActivity(BindPhoneActivity.class);
        // A seven-digit number is refused with a dialog when a code is asked for.
        type(bind, R.id.bind_phone_phone, "1390000");
        bind.findViewById(R.id.bind_phone_get_code).performClick();
        waitForDialog("请检查手机号填写是否正确!").dismiss();

        type(bind, R.id.bind_phone_phone, "13900000009");
        bind.findViewById(R.id.bind_phone_get_code).performClick();
        waitForDialog("验证码将发送至您的手机").dismiss();
        // Picks a code that cannot be the server's: 111111 if the server sent 000000, otherwise
        // 000000.
        type(bind, R.id.bind_phone_code, "000000".equals(server.lastCode("13900000009")) ? "111111" : "000000");
        bind.findViewById(R.id.bind_phone_bind).performClick();
        waitForDialog("验证码错误或已失效").dismiss();
        // A wrong code leaves the bind button enabled for another try.
        assertTrue(bind.findViewById(R.id.bind_phone_bind).isEnabled());

        // The code the server last sent for the number binds it.
        type(bind, R.id.bind_phone_code, server.lastCode("13900000009"));
        bind.findViewById(R.id.bind_phone_bind).performClick();
        waitUntil(bind::isFinishing);
        assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
        // the phone now logs the user in
        login("13900000009", "456789");
        // Logging in with the bound phone and the account's password leads to the same user name.
        assertEquals("xiaoli", prefs.getUserName());
    }
}
