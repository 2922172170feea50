/*
 * Stand-in for the SDK's recognition service (not served, not rebuilt here). b is the document
 * type, a_3 the service mode. Its binder a hands out the detected corners (a(FourLines)), the
 * light-spot check (a(), 0 when a spot is found) and the recognition (a(b)), all computed by the
 * stand-in engine in IDCardAPI from the last frame it loaded.
 */
package kernal.idcard.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.rallarex.passportreader.model.FourLines;

public class RecogService extends Service {
    public static int b;
    public static int a_3;

    @Override
    public IBinder onBind(Intent intent) {
        return new a();
    }

    public class a extends Binder {

        public void a(FourLines lines) {
            int[] card = IDCardAPI.card;
            lines.topLeftX = lines.bottomLeftX = card == null ? 0 : card[0];
            lines.topLeftY = lines.topRightY = card == null ? 0 : card[1];
            lines.topRightX = lines.bottomRightX = card == null ? 0 : card[2];
            lines.bottomRightY = lines.bottomLeftY = card == null ? 0 : card[3];
        }

        public int a() {
            return IDCardAPI.hasLightSpot() ? 0 : 1;
        }

        public c a(b parameters) {
            return IDCardAPI.recognize(parameters);
        }
    }
}
