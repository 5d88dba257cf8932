/*
 * Holds the home screen's UI state in a ViewModel, so the values outlive activity recreation such
 * as rotation but not process death. The values are plain fields with getters and setters and no
 * change notification, so screens read them when they need them.
 */
package com.ixralor.tenaliramanstories.util;

import androidx.lifecycle.ViewModel;

public class HomeActivityViewModel extends ViewModel {
    private int currentFragment = 0;
    /**
     * Starts true, so the splash animation plays until a caller sets it false.
     */
    private boolean playSplashAnimation = true;
    private boolean playBackgroundMusic = false;
    private boolean soundOn = true;
    private int soundCurrentPosition = 0;

    /**
     * Null until setCategoryName is called.
     */
    private String categoryName;
    /**
     * Defaults to false like any unset boolean field.
     */
    private boolean settingsVisibility;

    public int getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(int currentFragment) {
        this.currentFragment = currentFragment;
    }

    public boolean getPlaySplashAnimation() {
        return playSplashAnimation;
    }

    public void setPlaySplashAnimation(boolean playSplashAnimation) {
        this.playSplashAnimation = playSplashAnimation;
    }

    public boolean getPlayBackgroundMusic() {
        return playBackgroundMusic;
    }

    public void setPlayBackgroundMusic(boolean playBackgroundMusic) {
        this.playBackgroundMusic = playBackgroundMusic;
    }

    public boolean getSoundOn() {
        return soundOn;
    }

    public int getSoundCurrentPosition() {
        return soundCurrentPosition;
    }

    public void setSoundCurrentPosition(int soundCurrentPosition) {
        this.soundCurrentPosition = soundCurrentPosition;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean getSettingsVisibility() {
        return settingsVisibility;
    }

    public void setSettingsVisibility(boolean settingsVisibility) {
        this.settingsVisibility = settingsVisibility;
    }
}
