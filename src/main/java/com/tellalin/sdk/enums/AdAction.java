package com.tellalin.sdk.enums;

/** Click actions of a card, chosen from its URL scheme. */
public enum AdAction {
    ACTION_ADD_CALENDAR,
    ACTION_DIAL,
    ACTION_SMS,
    ACTION_MAIL_TO,
    ACTION_INTENT,
    ACTION_WHATSAPP,
    ACTION_SHARE,
    ACTION_VIEW
}
