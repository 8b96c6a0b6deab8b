package els.android.asent.Activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/** Aktywność skanera kodów umożliwiająca dowolną orientację ekranu. */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}
