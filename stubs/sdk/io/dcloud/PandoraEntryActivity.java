// Stand-in for the DCloud SDK's PandoraEntryActivity (not served by any registry): the entry
// activity of a stand-alone app; there is no runtime behind it here.
package io.dcloud;

import android.app.Activity;

public class PandoraEntryActivity extends Activity {
}
