// Stand-in for an outside library that the main screen initialises at start; it does nothing
// and nothing in it is decoded.
package gfhfgj.bbhnmjthyj.gjnryj.wd;

import android.content.Context;

public class ckb {
	public static void init(Context context) {
	}
}
