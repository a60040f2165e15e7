// Stand-in for the DCloud SDK's WebAppActivity (not served by any registry): where a stream app
// would run; there is no runtime behind it here.
package io.dcloud;

import android.app.Activity;

public class WebAppActivity extends Activity {
}
