/*
 * PTZ camera commands. The order of the constants sets their ordinals, so Reset is 12.
 */
package com.fennoza.viewerbase;

public enum PtzCommand {
    Stop, // 0
    ZoomIn, // 1
    ZoomOut, // 2
    ToggleBacklight, // 3
    FocusNear, // 4
    FocusFar, // 5
    ToggleAutoFocus, // 6
    OpenIris, // 7
    CloseIris, // 8
    ToggleAutoIris, // 9
    CustomCommand, // 10
    AuxCommand, // 11
    Reset
}
