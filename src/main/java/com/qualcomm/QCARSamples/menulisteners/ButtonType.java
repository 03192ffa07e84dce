/*
 * Names the menu buttons that a menu can build click listeners for.
 */
package com.qualcomm.QCARSamples.menulisteners;

public enum ButtonType
{
    PREVIEW,
    SETTING,
    TWITTER,
    COLLECTION,
    WEB_BTN,
    DL_BTN,
}
