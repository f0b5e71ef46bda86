package com.ld.sport.ui.me.invite;

/**
 * EventBus event that keeps the invite tab row and the inner invite pager on the same page
 * (0 invitation bonus, 1 limited gift, 2 friend upgrade, 3 add account; -1 means no page).
 */
public class NormalEventBean {
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
