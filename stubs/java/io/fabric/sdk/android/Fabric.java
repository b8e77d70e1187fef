// Stand-in for the Fabric SDK, which no registry serves: only the members this app calls. It starts
// nothing and sends nothing; it keeps the kits it is given in fields a test can read.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    public static Context context;
    public static final List<Kit> kits = new ArrayList<>();

    public static void with(Context ctx, Kit... withKits) {
        context = ctx;
        // Every call appends its kits, whereas Fabric initializes only once.
        kits.addAll(Arrays.asList(withKits));
    }
}
