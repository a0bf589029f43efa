/*
 * Maps each controller button to the name of its drawable and to the text spoken for it. The d-pad
 * entries serve both consoles; the other entries belong to one console, as the prefix of their
 * drawable name shows.
 */
package com.ralvolio.games.model;

/**
 * A controller button: the name of its drawable and the words the speech engine says for it.
 */
public enum ControllerButton {
    LEFT("dpad_left", "left"),
    RIGHT("dpad_right", "right"),
    DOWN("dpad_down", "down"),
    CROSS("ps4_cross", "cross"),
    CIRCLE("ps4_circle", "circle"),
    SQUARE("ps4_square", "square"),
    TRIANGLE("ps4_triangle", "triangle"),
    L1("ps4_l1", "L one"),
    L2("ps4_l2", "L two"),
    R1("ps4_r1", "R one"),
    R2("ps4_r2", "R two"),
    A("xbox_a", "ay"),
    B("xbox_b", "bee"),
    X("xbox_x", "ex"),
    Y("xbox_y", "why"),
    LB("xbox_lb", "left bumper"),
    LT("xbox_lt", "left trigger"),
    RB("xbox_rb", "right bumper"),
    RT("xbox_rt", "right trigger");

    private final String buttonResource;
    /**
     * Spelled as it should sound rather than as printed, e.g. "ay" for A and "why" for Y.
     * HomeActivityTest expects these exact strings, such as "L two", among the spoken words.
     */
    private final String buttonPhoneticText;

    ControllerButton(String buttonResource, String buttonPhoneticText) {
        this.buttonResource = buttonResource;
        this.buttonPhoneticText = buttonPhoneticText;
    }

    public String getButtonResource() {
        return buttonResource;
    }

    public String getButtonPhoneticText() {
        return buttonPhoneticText;
    }
}
