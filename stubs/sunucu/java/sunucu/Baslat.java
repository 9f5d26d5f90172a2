// The start: brings the stub service up on 127.0.0.1 and starts the app the way Android would,
// under Robolectric (the app's host here): the Application named in the manifest, then the launcher
// activity, pointed at the service through AppController's "sunucu" setting. It prints the texts
// that the first screen shows. Only the host's part is set up here (a device id, the permissions
// the user grants); nothing of the app's.
package sunucu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class Baslat {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Baslat.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void calistir() {
        Sunucu sunucu = Sunucu.baslat(Integer.getInteger("port", 0));
        System.out.println("Sunucu " + sunucu.adres());
        Activity ekran = uygulamayiBaslat(sunucu.adres());
        System.out.println("İlk ekran: " + ekran.getClass().getSimpleName() + " - " + ekran.getTitle());
        yazdir(ekran.findViewById(android.R.id.content));
        sunucu.durdur();
    }

    /** Starts the launcher activity of the installed app against the service at adres. */
    public static Activity uygulamayiBaslat(String adres) {
        System.setProperty("sunucu", adres);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> sinif = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity ekran = Robolectric.buildActivity(sinif, launcher).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return ekran;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void yazdir(View v) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                yazdir(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
