// Stand-in for China Mobile one-key login's com.cmic.sso.sdk.auth.BackPressedListener: back on the login page.
package com.cmic.sso.sdk.auth;

public interface BackPressedListener {
    void onBackPressed();
}
