/*
 * Entry activity that, after the base class's setup, starts an update check tied to itself for any
 * resulting dialog.
 */
package com.selveto.yicai;

import android.os.Bundle;

import io.dcloud.PandoraEntryActivity;

public class PandoraEntryAct extends PandoraEntryActivity {

    private CheckVersion checkVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("+++++++");
        checkVersion = new CheckVersion(this);
        checkVersion.check();
    }
}
