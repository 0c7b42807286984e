package unbalance;

import com.sample.android.trivialdrivesample.TrivialDriveApplication;

/**
 * Base of CAppData; PurchaseActivity reaches the billing repository through TrivialDriveApplication.
 */
public class AFApplication extends TrivialDriveApplication {
    // CAppData's listeners trace through this one.
    static void TRACE(String format, Object... args) { Util.TRACE(format, args); }
}
