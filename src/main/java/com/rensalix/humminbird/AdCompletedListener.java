/*
 * Callback reporting the end of an ad flow and whether an ad showed.
 */
package com.rensalix.humminbird;

public interface AdCompletedListener {

    public void onAdCompleted(boolean adShown);
}
