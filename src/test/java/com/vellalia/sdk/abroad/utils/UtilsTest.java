/*
 * Checks the rules of the static helpers in the utils package, one group per test: AES and RSA
 * round trips, date gaps and duration formatting, file storage, the saved user id, resource
 * lookups, typed SharedPreferences values, and debug-gated logging. Each test gets a fresh host
 * from setUp. Tests that change process-wide state, such as the default time zone or the debug
 * flag, restore it in finally so later tests see the usual settings.
 */
package com.vellalia.sdk.abroad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import support.SdkTestSupport;

/** Job 28: the utilities' rules. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        host = SdkTestSupport.freshHost();
    }

    @Test
    public void aesRoundTrip() throws Exception {
        // Non-ASCII characters in the text check that they survive the round trip.
        String text = "{\"uid\":\"玩家-1\",\"gold\":100}";
        // The key and the IV are both 16 characters long.
        String sealed = AESCBCUtil.AESCBCEncrypt(text, "0123456789abcdef", "fedcba9876543210");

        // The sealed text must hide the plaintext and fit on one line, with no line breaks in the
        // encoding.
        assertFalse(sealed.contains("gold") || sealed.contains("\n"));
        assertEquals(text, AESCBCUtil.AESCBCDecrypt(sealed, "0123456789abcdef", "fedcba9876543210"));
    }

    @Test
    public void rsaRoundTripOverSeveralBlocks() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
        String text = "sign-".repeat(60); // 300 bytes: three blocks of a 1024-bit key

        String sealed = RSAUtil.RSAEncrypt(text, RSAUtil.stringToPublicKey(publicKey));

        // A 1024-bit key gives 128-byte cipher blocks, so the three blocks decode to 384 bytes.
        assertEquals(3 * 128, Base64.decode(sealed, Base64.NO_WRAP).length);
        assertEquals(text, RSAUtil.RSADecrypt(sealed, RSAUtil.stringToPrivateKey(privateKey)));
    }

    @Test
    public void dateConversions() {
        Calendar from = Calendar.getInstance();
        from.set(2024, Calendar.FEBRUARY, 28, 23, 59);
        Calendar to = Calendar.getInstance();
        to.set(2024, Calendar.MARCH, 1, 0, 1);

        // The two times are a day and two minutes apart, yet the answer is 2. Days are counted by
        // calendar date, and the leap day between the two counts.
        assertEquals(2, DateUtil.getGapCount(from.getTime(), to.getTime()));
        assertEquals("45秒", DateUtil.getFormatTime(45));
        // 125 seconds is 2 minutes and 5 seconds.
        assertEquals("2分5秒", DateUtil.getFormatTime(125));
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds, but the seconds are dropped once hours
        // are shown.
        assertEquals("1小时2分", DateUtil.getFormatTime(3725));
        // Only the length is checked: exactly 14 digits.
        assertTrue(DateUtil.getCurrTimes().matches("\\d{14}"));
    }

    @Test
    public void gapCountSpansADaylightSavingChange() {
        TimeZone original = TimeZone.getDefault();
        // The default zone is changed so the interval contains a clock change, making the
        // noon-to-noon span 47 hours. The count must still be 2 days.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Calendar from = Calendar.getInstance();
            from.set(2024, Calendar.MARCH, 9, 12, 0);
            Calendar to = Calendar.getInstance();
            to.set(2024, Calendar.MARCH, 11, 12, 0);

            assertEquals(2, DateUtil.getGapCount(from.getTime(), to.getTime()));
        } finally {
            TimeZone.setDefault(original);
        }
    }

    @Test
    public void saveDataToSdReadsBackWhatItWrote() {
        assertTrue(SaveDataToSd.SaveDataInfo(host, "leyo_test.txt", "saved-line"));
        assertTrue(SaveDataToSd.SaveMapInfo(host, "10086", "secret"));

        assertTrue(SaveDataToSd.fileIsExists("leyo_test.txt"));
        assertEquals("saved-line", SaveDataToSd.GetDataInfo(host, "leyo_test.txt"));
        // The number and password saved by SaveMapInfo come back under the keys "number" and
        // "psw".
        assertEquals(Map.of("number", "10086", "psw", "secret"), SaveDataToSd.GetMapInfo(host));
        assertFalse(SaveDataToSd.fileIsExists("data.txt"));
        // Reading a file that does not exist gives null.
        assertNull(SaveDataToSd.GetDataInfo(host, "missing.txt"));
    }

    @Test
    public void userIdIsTheAndroidIdAndStaysOnceSaved() {
        // The first call saves the Android id, and later calls return the saved value even after
        // the system id changes.
        assertEquals(SdkTestSupport.ANDROID_ID, IDUtil.getUserId(host));
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "another-id");
        assertEquals(SdkTestSupport.ANDROID_ID, IDUtil.getUserId(host));

        // Removing the saved key and clearing the system id forces a generated id: 32 lowercase
        // hex characters. It is then kept and returned unchanged by the next call.
        SPUtil.remove(host, "leyo_user_id");
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        String generated = IDUtil.getUserId(host);
        assertTrue(generated, generated.matches("[0-9a-f]{32}"));
        assertEquals(generated, IDUtil.getUserId(host));
    }

    @Test
    public void resourceLookupsFindTheRatingView() {
        int layout = ResourceUtil.getLayoutId(host, "leyo_rating_view");
        int title = ResourceUtil.getId(host, "tv_rating_title");

        assertEquals("layout/leyo_rating_view", name(layout));
        assertEquals("id/tv_rating_title", name(title));
        // An unknown layout name gives 0.
        assertEquals(0, ResourceUtil.getLayoutId(host, "no_such_layout"));
    }

    private String name(int id) {
        return host.getResources().getResourceTypeName(id) + "/" + host.getResources().getResourceEntryName(id);
    }

    @Test
    public void spUtilKeepsEachType() {
        SPUtil.setStringSP(host, "s", "text");
        SPUtil.setIntSP(host, "i", 7);
        SPUtil.setLongSP(host, "l", 1L << 40);
        SPUtil.setFloatSP(host, "f", 0.25f);
        // 0.1 + 0.2 is not exactly 0.3 in double, so comparing it with zero tolerance below shows
        // the stored value comes back with no loss.
        SPUtil.setDoubleSP(host, "d", 0.1 + 0.2);
        SPUtil.setBooleanSP(host, "b", true);

        assertEquals("text", SPUtil.getStringSP(host, "s"));
        assertEquals(7, SPUtil.getIntSP(host, "i"));
        assertEquals(1L << 40, SPUtil.getLongSP(host, "l"));
        assertEquals(0.25f, SPUtil.getFloatSP(host, "f"), 0);
        assertEquals(0.1 + 0.2, SPUtil.getDoubleSP(host, "d"), 0);
        assertTrue(SPUtil.getBooleanSP(host, "b"));
        // Keys never set give null for strings and 0 for ints.
        assertNull(SPUtil.getStringSP(host, "unset"));
        assertEquals(0, SPUtil.getIntSP(host, "unset"));
    }

    @Test
    public void logUtilWritesOnlyInDebug() {
        // The debug flag is process-wide, so it is saved here and restored in finally.
        boolean before = LeyoLogUtil.isDebug();
        try {
            LeyoLogUtil.setDebug(false);
            LeyoLogUtil.logI("quiet info");
            LeyoLogUtil.logE("quiet error");
            assertTrue(ShadowLog.getLogsForTag("LeyoGameSDK_Log").isEmpty());

            LeyoLogUtil.setDebug(true);
            LeyoLogUtil.logI("loud info");
            LeyoLogUtil.logE("loud error");
        } finally {
            LeyoLogUtil.setDebug(before);
        }
        // Only the two lines written while debug was on reach the log, in the order they were
        // written.
        assertEquals(2, ShadowLog.getLogsForTag("LeyoGameSDK_Log").size());
        assertTrue(ShadowLog.getLogsForTag("LeyoGameSDK_Log").get(0).msg.contains("loud info"));
        assertTrue(ShadowLog.getLogsForTag("LeyoGameSDK_Log").get(1).msg.contains("loud error"));
    }
}
