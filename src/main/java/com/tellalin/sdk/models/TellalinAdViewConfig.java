package com.tellalin.sdk.models;

/** How the app wants the ad player to behave: skip, mute, feedback and its texts. */
public class TellalinAdViewConfig {
    /**
     * 0 unless set.
     */
    private int defaultSkipTime;
    /**
     * By default audio, mute, skip and skip confirmation are on, and feedback collection is off.
     */
    private boolean audioEnabled = true;
    private boolean shouldAllowMute = true;
    private boolean shouldAllowSkip = true;
    private boolean shouldCollectFeedback;
    private boolean shouldSkipConfirm = true;
    /**
     * "##" stands for the number of seconds in this text. A custom message needs it to show the
     * count.
     */
    private String skipTimerMessage = "You can skip this video in ## seconds";
    private String skipConfirmMessage = "Skipping this video will earn you NO rewards. Are you sure?";
    private String skipConfirmYesLabel = "Yes";
    private String skipConfirmNoLabel = "No";
    private String incentiveMessage = "more seconds only for the reward!";

    public int getDefaultSkipTime() {
        return defaultSkipTime;
    }

    public void setDefaultSkipTime(int defaultSkipTime) {
        this.defaultSkipTime = defaultSkipTime;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public boolean getShouldAllowMute() {
        return shouldAllowMute;
    }

    public void setShouldAllowMute(boolean shouldAllowMute) {
        this.shouldAllowMute = shouldAllowMute;
    }

    public boolean getShouldAllowSkip() {
        return shouldAllowSkip;
    }

    public void setShouldAllowSkip(boolean shouldAllowSkip) {
        this.shouldAllowSkip = shouldAllowSkip;
    }

    public boolean getShouldCollectFeedback() {
        return shouldCollectFeedback;
    }

    public void setShouldCollectFeedback(boolean shouldCollectFeedback) {
        this.shouldCollectFeedback = shouldCollectFeedback;
    }

    public boolean getShouldSkipConfirm() {
        return shouldSkipConfirm;
    }

    public void setShouldSkipConfirm(boolean shouldSkipConfirm) {
        this.shouldSkipConfirm = shouldSkipConfirm;
    }

    public String getSkipTimerMessage() {
        return skipTimerMessage;
    }

    public void setSkipTimerMessage(String skipTimerMessage) {
        this.skipTimerMessage = skipTimerMessage;
    }

    public String getSkipConfirmMessage() {
        return skipConfirmMessage;
    }

    public void setSkipConfirmMessage(String skipConfirmMessage) {
        this.skipConfirmMessage = skipConfirmMessage;
    }

    public String getSkipConfirmYesLabel() {
        return skipConfirmYesLabel;
    }

    public void setSkipConfirmYesLabel(String skipConfirmYesLabel) {
        this.skipConfirmYesLabel = skipConfirmYesLabel;
    }

    public String getSkipConfirmNoLabel() {
        return skipConfirmNoLabel;
    }

    public void setSkipConfirmNoLabel(String skipConfirmNoLabel) {
        this.skipConfirmNoLabel = skipConfirmNoLabel;
    }

    public String getIncentiveMessage() {
        return incentiveMessage;
    }

    public void setIncentiveMessage(String incentiveMessage) {
        this.incentiveMessage = incentiveMessage;
    }
}
