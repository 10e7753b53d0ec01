/*
 * Callback through which a screen handles a back press.
 */
package com.rensalix.humminbird;

public interface ScreenBackSupport {

    void onBackPressed();
}
