// Stand-in for XPopup's SimpleCallback: popup lifecycle hooks with empty defaults.
package com.lxj.xpopup.interfaces;

public class SimpleCallback {

    /** After the popup's content was created (once, on its first show). */
    public void onCreated() {
    }

    /** After the popup was dismissed. */
    public void onDismiss() {
    }
}
