package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The splash_ad object of the user info response (User.splash_ad). The app only checks that it
 * is present and then stores the raw JSON of splash_ad, so none of its fields is read here.
 */
public class SplashAd implements Serializable {
}
